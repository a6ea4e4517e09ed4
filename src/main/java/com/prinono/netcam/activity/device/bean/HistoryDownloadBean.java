package com.prinono.netcam.activity.device.bean;

/**
 * A recording downloaded from a camera's SD card: file name, path, and whether it is selected in
 * the download list's edit mode.
 */
public class HistoryDownloadBean {
    private String name;
    private String path;
    private boolean sel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
