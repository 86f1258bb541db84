// Stand-in of the VMS OpenSDK's request listener: receives the answer of a req* call.
package com.jaltatia.vmsopensdk.openctx;

public interface VMSReqListener<T> {
    int callBack(VMSSDKResponse<T> response);
}
