/*
 * Builds the addresses of the web pages the app opens: help, more-services, assistant
 * introduction, OSS billing, data-card recharge and account-deletion pages. Most pages start from
 * the robot address given by RobotAddressV2, then add a path and token, language and account
 * parameters. The tokens are read from the Oss singleton each time a URL is built. OSS pages go
 * through getOssPageUrlByType, which maps a numeric id to a page type and hands it to getUrl. The
 * other pages depend on OEM configuration, the stored IP and country, or the default locale.
 */
package com.telberix.agreement.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telberix.agreement.msgpack.dp.RobotAddressV2;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.LanguageUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;

import java.util.Locale;

public class HtmlUrlGetter {
    static private final String TAG = "HtmlUrlGetter";

    /**
     * 帮助页面链接
     */
    public static final String HELP_ABOUT_AI = "#ai";
    /**
     * Each value starts with "#", so when passed as the type argument of getHelpPageUrlOpenFolder
     * it ends up after ".html" as a page anchor.
     */
    public static final String HELP_BIND_FAIL = "#bf";
    public static final String HELP_DEVICE_SCAN_FAIL = "#sf";

    //帮助页面
    public static String getHelpPageUrl(Context context) {
        // An empty type opens the plain help page with no anchor.
        final String TYPE_HELP = "";
        return getHelpPageUrlOpenFolder(context, TYPE_HELP);
    }

    //更多的页面
    public static String getMoreserviceUrl(Context context) {
        String userNumber = "";
        String language = LanguageUtils.getLanguageForOss();
        StringBuilder sb = new StringBuilder(RobotAddressV2.get().getFinalAddress());
        // If no total token is held, an empty token is sent and the URL is still built.
        userNumber = Oss.get().totalToken != null ? Oss.get().totalToken.token : "" ;
        sb.append("/appservice/v1/get_all_services?");
        sb.append("&token=").append(userNumber);
        sb.append("&lang=").append(language);
        sb.append("&account=").append(PreferenceUtil.getBindingPhone(context));

        return sb.toString();
    }
    //跳转到Alexa的功能介绍页
    public static String getAlexaPageUrl(Context context) {
        String language = LanguageUtils.getLanguageForOss();
        StringBuilder sb = new StringBuilder(RobotAddressV2.get().getFinalAddress());
        sb.append("/alexa/v4/introduction?");
        // A missing assistant token becomes an empty token parameter rather than an error.
        sb.append("&token="+(Oss.get().alexaToken == null ?"" : Oss.getInstance().alexaToken.token));
        sb.append("&lang=").append(language);
        sb.append("&productpage=alexa");
        sb.append("&account=").append(PreferenceUtil.getBindingPhone(context));

        return sb.toString();
    }

    public static String getHelpPageUrlOpenFolder(Context context, String type) {
        // OEM builds get one fixed page, which ignores type, the stored IP and the country.
        if (OEMConf.isGecurity()) {
            return "http://yun.brand.example/help/oem_kr.html";
        }
        // Type is concatenated to the format pattern, not to the result, so it follows ".html".
        // Placeholder 1 is the stored IP and placeholder 2 is the short country name. For example,
        // type "#bf" gives the country help page at that IP with the "#bf" anchor.
        return String.format("http://%1$s/help/%2$s.html" + type, PreferenceUtil.getIP(context), Utils.getShortCountryName(context));
    }

    public static String getUserPrivacy() {
        return OEMConf.showTreayUrl();
    }

    public static String getOfficeWeb(Context context) {
        return "www.vendor.example";
    }

    /**
     * 获取OSS其他页面
     */
    public static String getOssPageUrlByType(int id, String sn) {
        String lang = LanguageUtils.getLanguageForOss();
        String type = "";
        // Read from the cache for this serial number; only id 4 uses it.
        boolean needpay = Oss.getInstance().isOssNeedPayFromCache(sn);
        // Only ids 1, 3, 4 and 5 map to a page. Any other id, such as 2, leaves type empty, and
        // the method then returns about:blank. For example, id 4 with needpay false gives
        // get_service_status, and with needpay true gives get_price.
        switch (id) {
            case 1:
                type =  "device_list";
                break;
            case 3:
                type =  "get_price";
                break;
            case 4:
                type =  (!needpay ? "get_service_status" : "get_price");
                break;
            case 5:
                type =  "activity_list";
                break;
        }

        return TextUtils.isEmpty(type) ? "about:blank" : getUrl(type, sn, Oss.getInstance().cloudToken.token, lang);
    }

    public static String getUrl(String type, String sn, String token, String lang) {
        String userNumber = "";
        StringBuilder sb = new StringBuilder(RobotAddressV2.get().getFinalAddress());
        sb.append("/oss/");
        // The type chooses both the versioned path and the parameters. An unknown type returns
        // just the base address followed by "/oss/".
        switch (type) {
            case "get_price" :
                sb.append("v1/get_price");
                sb.append("?sn=").append(sn);
                sb.append("&token=").append(token);
                sb.append("&lang=").append(lang);
                break;
            case "get_service_status" :
                sb.append("v1/get_service_status");
                sb.append("?sn=").append(sn);
                sb.append("&token=").append(token);
                sb.append("&lang=").append(lang);
                break;
            case "device_list" :
                sb.append("v1/device_list");
                sb.append("?token=").append(token);
                sb.append("&lang=").append(lang);
                break;
            // The activity list sends neither sn nor lang. It adds a second token, aitoken, taken
            // from the total token, which is empty when that token is absent.
            case "activity_list" :
                sb.append("v1/oss_activity_list");
                sb.append("?act=list");
                sb.append("&token=").append(token);
                userNumber = Oss.get().totalToken != null ? Oss.get().totalToken.token : "";
                sb.append("&aitoken=").append(userNumber);
            default:
                break;
        }
        return sb.toString();
    }

    /**
     *
     * @param flow_provider 流量卡提供商
     * @param iccid 流量卡ICCID
     */
    public static String getFlowRecharge(int flow_provider, String iccid) {
        // Provider codes 22 or 26 and 24 or 27 pick one of two carrier query pages; every other
        // code gets the default page. The iccid is appended unencoded as the final query value.
        switch (flow_provider) {
            case 22:
            case 26:
                Log.e(TAG,"qwe...getFlowRecharge()...111."+"os="+flow_provider+" iccid::"+iccid);
                // 慕斯查询界面
                return "https://m2iot.musmoon.com/h5/index.html#/card?iccid=" + iccid;
            case 24:
            case 27:
                Log.e(TAG,"qwe...getFlowRecharge()...222."+"os="+flow_provider+" iccid::"+iccid);
                // 中电查询界面
                return "http://api.zdm2m.com/tWxCardInfoController.do?tWxMifiCardPackageInfo=&cardInfo=" + iccid;
            default:
                Log.e(TAG,"qwe...getFlowRecharge()...333."+"os="+flow_provider+" iccid::"+iccid);
                // 默认流量查询界面
                return "http://m2m.sznabao.cn/H5/User/querySim?iccid=" + iccid;
            }
    }

    /***********************************************注销账号**********************************************/

    public static String getLogoutAccountHtml(){
        Locale locale = Locale.getDefault();
        // Locale.toString joins language, country and script; zh_CN becomes "zh_cn", and
        // contains() also matches forms like "zh_cn_#hans". All other locales get the EN page.
        String language = locale.toString().toLowerCase();
        if(language.contains("zh_cn")){
            return "http://www.vendor.example/logoutagreement_zh-rCN.html";
        }else{
            return "http://www.vendor.example/logoutagreement_zh-rEN.html";
        }
    }

    private static final String LOGOUT_HTML_HEAD = "http://www.brand.example/app/lt/logoutfail";

    public static String getLogoutAccountFailHtml(){
        // The language code from LanguageUtils is appended straight after the fixed head, with no
        // separator, and then ".html" is added.
        return LOGOUT_HTML_HEAD + LanguageUtils.getLanguage() + ".html";
    }
}
