// Stand-in for the Weex SDK's engine (no registry serves Weex): the module base that the app calls.
package com.taobao.weex;

public class WXSDKEngine {
    /**
     * In Weex this class extends WXModule; here it extends nothing.
     */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
