/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript is not served
 * and does not run here): a context object; the scripts run as plain Java copies.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
