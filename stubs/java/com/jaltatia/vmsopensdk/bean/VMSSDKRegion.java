// Stand-in of the VMS OpenSDK's region bean (Parcelable: passed as an Intent extra). The demo
// reads no parent or project from it, so they are not kept.
package com.jaltatia.vmsopensdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSSDKRegion implements Parcelable {
    private String mID;
    private String mName;
    private int mLevel;

    public VMSSDKRegion(String id, String name, String parentID, String projectID, int level) {
        mID = id;
        mName = name;
        mLevel = level;
    }

    protected VMSSDKRegion(Parcel in) {
        this(in.readString(), in.readString(), null, null, in.readInt());
    }

    public String getID() { return mID; }
    public String getName() { return mName; }
    public int getLevel() { return mLevel; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(mName);
        dest.writeInt(mLevel);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VMSSDKRegion> CREATOR = new Creator<VMSSDKRegion>() {
        @Override
        public VMSSDKRegion createFromParcel(Parcel in) { return new VMSSDKRegion(in); }
        @Override
        public VMSSDKRegion[] newArray(int size) { return new VMSSDKRegion[size]; }
    };
}
