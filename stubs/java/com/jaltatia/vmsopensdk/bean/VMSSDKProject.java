// Stand-in of the VMS OpenSDK's project bean (Parcelable: passed as an Intent extra).
package com.jaltatia.vmsopensdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSSDKProject implements Parcelable {
    private String mID;
    private String mName;
    private int mLevel;
    private boolean mHasChildren;

    public VMSSDKProject(String id, String name, int level, boolean hasChildren) {
        mID = id;
        mName = name;
        mLevel = level;
        mHasChildren = hasChildren;
    }

    protected VMSSDKProject(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt() == 1);
    }

    public String getID() { return mID; }
    public String getName() { return mName; }
    public int getLevel() { return mLevel; }
    public boolean isHasChildren() { return mHasChildren; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(mName);
        dest.writeInt(mLevel);
        dest.writeInt(mHasChildren ? 1 : 0);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VMSSDKProject> CREATOR = new Creator<VMSSDKProject>() {
        @Override
        public VMSSDKProject createFromParcel(Parcel in) { return new VMSSDKProject(in); }
        @Override
        public VMSSDKProject[] newArray(int size) { return new VMSSDKProject[size]; }
    };
}
