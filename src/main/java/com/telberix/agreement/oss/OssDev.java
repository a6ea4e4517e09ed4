package com.telberix.agreement.oss;

/**
 * A device taking part in a cloud-storage or AI login: cid, alias and model (os), plus the OSS
 * region the server reported for it (0 until known).
 */
public class OssDev {
    public String cid;
    public String alias;
    public int os;
    private int region;

    public OssDev(String cid, String alias, int os) {
        this.cid = cid;
        this.alias = alias;
        this.os = os;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    /**
     * The region sent as "country" in the login data.
     */
    public int getAreaCode() {
        return region;
    }
}
