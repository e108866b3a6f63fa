/*
 * Holds one row of the directory list: either a named entry with icon resource, readable flag and
 * detail text, or an up entry that carries only a label. writeToParcel and the Parcel constructor
 * write and read the five fields in one fixed order (name, icon, readable byte, detail, up byte),
 * and CREATOR is the field Android looks up to rebuild items. toString returns the name.
 */
package com.mitenex.photobank;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Models each item in the file list.
 */
class FileBrowserItem implements Parcelable {

    /**
     * Android finds this public static CREATOR field by name when it rebuilds items from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new FileBrowserItemCreator();

    private String name;
    private int iconResId;
    private boolean readable;
    private String detail;
    private boolean upEntry = false;

    public FileBrowserItem(Parcel in) {
        this.name = in.readString();
        this.iconResId = in.readInt();
        // Only a byte of 1 reads as true; every other value gives false.
        this.readable = in.readByte() == 1;
        this.detail = in.readString();
        this.upEntry = in.readByte() == 1;
    }

    /**
     * The up entry keeps iconResId 0, readable false and detail null.
     */
    public FileBrowserItem(String upLabel) {
        name = upLabel;
        upEntry = true;
    }


    /**
     * iconResId is unboxed when assigned, so passing null throws NullPointerException.
     */
    public FileBrowserItem(String name, Integer iconResId, boolean readable, String detail) {
        super();
        this.name = name;
        this.iconResId = iconResId;
        this.readable = readable;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isUpEntry() {
        return upEntry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return name;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, or fields are read into the wrong
        // members.
        dest.writeString(name);
        dest.writeInt(iconResId);
        dest.writeByte((byte) (readable ? 1 : 0));
        dest.writeString(detail);
        dest.writeByte((byte) (upEntry ? 1 : 0));
    }
}
