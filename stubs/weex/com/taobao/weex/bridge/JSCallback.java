// Stand-in for the Weex SDK's callback that hands a module's reply back to the page script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
