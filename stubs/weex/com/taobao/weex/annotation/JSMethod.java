// Stand-in for the Weex SDK's mark of a module method that page scripts may call.
package com.taobao.weex.annotation;

public @interface JSMethod {
    boolean uiThread() default true;
}
