package com.telberix.agreement.oss;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;

/**
 * A cloud-storage service that CloudAPIV2 hands each call to instead of its own V2 requests, when
 * one is set with CloudAPIV2.setCyCloudService. The calls and their replies are those of
 * CloudAPIV2.
 */
public interface CyCloudService {
    Observable<ApiResult<CloudToken>> loginRx(RequestBody body);

    Observable<ApiResult<CloudInfo>> getCloudInofRx(RequestBody body);

    Observable<ApiResult<List<Oss.VideoDay>>> getVideoDasRx(String plainText, String sn, String alias, long startTime, long endTime);

    Observable<ApiResult<String>> getPlayListByDate(String plainText, String sn, String alias, long startTime, long endTime, int timeZone);

    Observable<ApiResult<String>> getPlayListByDate(String plainText, String sn, String alias, long startTime, int timeZone);

    Observable<ApiResult<CloudStatus>> getOssOpenStatus(String plainText, String sn, String alias);

    Observable<ApiResult> setOssStatus(String plainText, String sn, int ntype, String alias, String finalAlias);

    Observable<ApiResult> delectSelectVideo(String plainText, String sn, String alias, long startTime, long endTime);
}
