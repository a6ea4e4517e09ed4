package com.telberix.agreement.msgpack.response;

/**
 * Lens config of a panoramic camera, read with Gson from the JSON value of MsgDevGYROCfgRspRound:
 * circle centre (nx, ny) and radius nr in pixels of a videoWidth x videoHeight picture.
 */
public class Details {
    public int nx;
    public int ny;
    public int nr;
    public int videoWidth;
    public int videoHeight;

    @Override
    public String toString() {
        return "Details{" +
                "nx=" + nx +
                ", ny=" + ny +
                ", nr=" + nr +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                '}';
    }
}
