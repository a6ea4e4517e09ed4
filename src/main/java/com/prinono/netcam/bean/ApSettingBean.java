package com.prinono.netcam.bean;

/**
 * Settings of a camera reached directly over its own Wi-Fi (AP mode), as P2PMgt last read or set
 * them: cmd 1018 fills the settings, cmd 1016 the SD card figures and cmd 1015 the format status.
 */
public class ApSettingBean {
    public int pirenable;
    public int pirlevel;
    public int irmode;
    public int recordmode;
    public int ledmode;
    public int mirrflip;
    public int zone;
    public int time;
    public int dst;
    public String zone_id;

    public int formatstatus;

    public int sd_status;
    public int sd_total;
    public int sd_free;
}
