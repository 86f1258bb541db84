// Stand-in of the uni-app runtime's UniModule: the base class of a plug-in module the host creates
// and calls from JavaScript.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    /** The host sets the instance the module runs in before calling its methods. */
    public UniSDKInstance mUniSDKInstance;

    /** The host hands activity results on to its modules; the base takes none of them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
