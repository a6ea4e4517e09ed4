/*
 * Normalizes an ICCID: null becomes an empty string, a value starting with one of the five listed
 * prefixes and longer than 19 characters is cut to its first 19, and any other value is returned
 * unchanged.
 */
package com.prinono.netcam.util;

public class IccidUtil {

    public static String getIccid(String iccid){

        if (iccid == null) {
            return "";
        }

        if ((iccid.startsWith("898601")
                        || iccid.startsWith("898606")
                        || iccid.startsWith("898609")
                        || iccid.startsWith("898603")
                        || iccid.startsWith("898611"))
                        //中文SIM卡
                        && iccid.length() > 19) {
            return iccid.substring(0, 19);
        }
        return iccid;
    }

}
