package com.prinono.netcam.util;

import android.content.Context;

import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.prinono.netcam.widget.VideoViewFactory;

public class VideoViewFactoryUtil {
    /**
     * Chooses the player view shape from the product's "VIEW" property: "鱼缸" selects RS_2, "圆形"
     * selects ROUND_1, and any other value, null included, selects the rectangle.
     */
    public static VideoViewFactory getPlayView(Context mContext, int pid) {
        String property = DeviceParamUtil.loader.property(pid, "VIEW");
        if ("鱼缸".equals(property)) {
            return new VideoViewFactory(mContext, VideoViewFactory.VIEW_TYPE_RS_2);
        } else if ("圆形".equals(property)) {
            return new VideoViewFactory(mContext, VideoViewFactory.VIEW_TYPE_ROUND_1);
        } else {
            return new VideoViewFactory(mContext, VideoViewFactory.VIEW_TYPE_RECTANGLE_0);
        }
    }
}
