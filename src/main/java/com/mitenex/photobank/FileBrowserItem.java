package com.mitenex.photobank;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Models each item in the file list.
 */
class FileBrowserItem implements Parcelable {

    /**
     * Parcelable requires this static CREATOR field to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new FileBrowserItemCreator();

    private String name;
    private int itemCount;
    private boolean selected;
    private String detail;
    private boolean upEntry = false;

    public FileBrowserItem(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Booleans travel as
        // bytes, 1 for true and 0 for false.
        this.name = in.readString();
        this.itemCount = in.readInt();
        this.selected = in.readByte() == 1;
        this.detail = in.readString();
        this.upEntry = in.readByte() == 1;
    }

    /**
     * The up entry keeps itemCount 0, selected false and detail null.
     */
    public FileBrowserItem(String upLabel) {
        name = upLabel;
        upEntry = true;
    }


    public FileBrowserItem(String name, Integer itemCount, boolean selected, String detail) {
        super();
        this.name = name;
        // A null Integer throws NullPointerException when it is unboxed here.
        this.itemCount = itemCount;
        this.selected = selected;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public int getItemCount() {
        return itemCount;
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
        // ArrayAdapter shows the name as the default row text.
        return name;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(itemCount);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(detail);
        dest.writeByte((byte) (upEntry ? 1 : 0));
    }
}
