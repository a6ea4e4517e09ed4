package com.telberix.agreement.liteOrm.entity;

/**
 * The OSS region the server reported for a device, kept so the cloud login does not ask again.
 * Stored by CountryForOssServiceImp.
 */
public class CountryForOss {
    public String cid;
    public int region;

    public CountryForOss() {
    }

    public CountryForOss(String cid, int region) {
        this.cid = cid;
        this.region = region;
    }
}
