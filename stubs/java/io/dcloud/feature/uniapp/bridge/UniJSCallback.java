// Stand-in of the uni-app runtime's UniJSCallback: hands a module's result back to JavaScript.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
