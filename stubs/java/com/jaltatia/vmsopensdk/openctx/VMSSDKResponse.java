// Stand-in of the VMS OpenSDK's response: an error code (0 = success) and the data.
package com.jaltatia.vmsopensdk.openctx;

public class VMSSDKResponse<T> {
    private final int mErrCode;
    private final T mData;

    public VMSSDKResponse(int errCode, T data) {
        mErrCode = errCode;
        mData = data;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public T getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "VMSSDKResponse{errCode=" + mErrCode + ", data=" + mData + "}";
    }
}
