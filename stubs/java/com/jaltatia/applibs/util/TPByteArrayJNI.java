// Stand-in of the VMS SDK's applibs: TPByteArrayJNI, a handle on a native byte array. The demo only
// receives it in PlayerCallback.onDataRecv and reads nothing from it; the stand-in player sends none.
package com.jaltatia.applibs.util;

public class TPByteArrayJNI {
}
