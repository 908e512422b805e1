/*
 * Stand-in for RenderScript's ScriptIntrinsicBlur: the input goes to the output unblurred.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Ignored in this stub. The real blur uses the radius and rejects values outside (0, 25].
     */
    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        System.arraycopy(input.pixels, 0, output.pixels, 0, output.pixels.length);
    }

    public void destroy() {
    }
}
