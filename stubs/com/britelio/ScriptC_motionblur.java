/*
 * Stand-in for the class that the RenderScript compiler generates from motionblur.rs (RenderScript does
 * not run here): the filter hands its input on unchanged.
 */
package com.britelio;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

public class ScriptC_motionblur {

    public ScriptC_motionblur(RenderScript rs) {
    }

    public void set_blurValue(float value) {
    }

    public void set_height(int height) {
    }

    public void set_width(int width) {
    }

    public void invoke_filter(ScriptC_motionblur script, Allocation in, Allocation out) {
        in.copyTo(out);
    }

    public void destroy() {
    }
}
