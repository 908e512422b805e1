/*
 * Stand-in for the class that the RenderScript compiler generates from exposure.rs (RenderScript does
 * not run here): the filter hands its input on unchanged.
 */
package com.britelio;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

public class ScriptC_exposure {

    public ScriptC_exposure(RenderScript rs) {
    }

    public void set_exposureValue(float value) {
    }

    public void invoke_filter(ScriptC_exposure script, Allocation in, Allocation out) {
        in.copyTo(out);
    }

    public void destroy() {
    }
}
