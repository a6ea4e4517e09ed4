package com.prinono.netcam.activity.device.addDevice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of camera being added: its type id (the add screens change a few texts by it) and the
 * picture shown with the bind result.
 */
public class DevType implements Parcelable {
    private final int typeId;
    private final int bindResultIcon;

    public DevType(int typeId, int bindResultIcon) {
        this.typeId = typeId;
        this.bindResultIcon = bindResultIcon;
    }

    protected DevType(Parcel in) {
        typeId = in.readInt();
        bindResultIcon = in.readInt();
    }

    public int getTypeId() {
        return typeId;
    }

    public int getBindResultIcon() {
        return bindResultIcon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeInt(bindResultIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevType> CREATOR = new Creator<DevType>() {
        @Override
        public DevType createFromParcel(Parcel in) {
            return new DevType(in);
        }

        @Override
        public DevType[] newArray(int size) {
            return new DevType[size];
        }
    };

    @Override
    public String toString() {
        return "DevType{typeId=" + typeId + ", bindResultIcon=" + bindResultIcon + "}";
    }
}
