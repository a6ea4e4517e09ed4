/*
 * Holds a PresetCollect list that is null until setData is called; getData hands back that same
 * list object, not a copy.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取所有的点信息
 */
public class PresetCollectList implements Serializable {
    private List<PresetCollect> data;

    public List<PresetCollect> getData() {
        return data;
    }

    public void setData(List<PresetCollect> data) {
        this.data = data;
    }
}
