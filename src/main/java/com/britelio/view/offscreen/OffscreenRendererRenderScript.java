/*
 * Applies RenderScript effects to a bitmap in place: the built-in blur, and two custom scripts for
 * exposure and motion blur. Each method makes its own RenderScript context and copies the bitmap
 * into an input allocation. It then runs the effect into an output allocation of the same type,
 * copies the result back over the bitmap and destroys what it made. No state is kept between
 * calls, and the returned bitmap is the one passed in.
 */
package com.britelio.view.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RSInvalidStateException;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.Type;

import com.britelio.ScriptC_exposure;
import com.britelio.ScriptC_motionblur;

public class OffscreenRendererRenderScript {
    public static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
        // The blur takes radii in (0, 25] only: none or less leaves the bitmap as it is.
        if (radius <= 0) {
            return bitmap;
        }
        RenderScript rsContext = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rsContext, bitmap);

        Type t = input.getType();
        // Same type as the input, so the result can be copied straight back into the bitmap.
        Allocation inAlloc = Allocation.createTyped(rsContext, t);

        // Four unsigned bytes per pixel.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext));
        // Radii above 25 are replaced by 25.
        if(radius>0 && radius<=25.0F )   theIntrinsic.setRadius(radius);
        else    theIntrinsic.setRadius(25.0F);
        theIntrinsic.setInput(input);
        theIntrinsic.forEach(inAlloc);
        inAlloc.copyTo(bitmap);

        // освобождаем созданные ресурсы
        input.destroy();
        inAlloc.destroy();
        theIntrinsic.destroy();
        // Destroying the type can throw RSInvalidStateException; it is ignored so that the context
        // is still destroyed.
        try {
            t.destroy();
        } catch (RSInvalidStateException e) {
            // не имеет значения
        }
        rsContext.destroy();

        return bitmap;
    }


    public static Bitmap ExposureBitmap (Bitmap bitmap, float exposureValue, Context context) {
        RenderScript mRenderScript = RenderScript.create(context);

        Allocation mInAllocation = Allocation.createFromBitmap(mRenderScript, bitmap);

        Type t = mInAllocation.getType();
        Allocation mOutAllocation = Allocation.createTyped(mRenderScript, t);

        ScriptC_exposure mScriptC = new ScriptC_exposure(mRenderScript);
        // The script reads this global when filter runs, so it has to be set before the invoke.
        mScriptC.set_exposureValue(exposureValue);

        mScriptC.invoke_filter(mScriptC, mInAllocation, mOutAllocation);

        mOutAllocation.copyTo(bitmap);

        // освобождаем созданные ресурсы
        mInAllocation.destroy();
        mScriptC.destroy();
        try {
            t.destroy();
        } catch (RSInvalidStateException e) {
            // ignore
        }
        mRenderScript.destroy();

        return bitmap;
    }

    public static Bitmap ShutterBitmap (Bitmap bitmap, float ShutterValue, Context context) {
        RenderScript mRenderScript = RenderScript.create(context);

        Allocation mInAllocation = Allocation.createFromBitmap(mRenderScript, bitmap);

        Type t = mInAllocation.getType();
        Allocation mOutAllocation = Allocation.createTyped(mRenderScript, t);

        ScriptC_motionblur mScriptC = new ScriptC_motionblur(mRenderScript);
        mScriptC.set_blurValue(ShutterValue);
        // The bitmap's dimensions are handed to the script along with the blur strength.
        mScriptC.set_height(bitmap.getHeight());
        mScriptC.set_width(bitmap.getWidth());

        mScriptC.invoke_filter(mScriptC, mInAllocation, mOutAllocation);

        // Overwrites the caller's bitmap, so a copy is needed to keep the original.
        mOutAllocation.copyTo(bitmap);

        // освобождаем созданные ресурсы
        mInAllocation.destroy();
        mScriptC.destroy();
        try {
            t.destroy();
        } catch (RSInvalidStateException e) {
            //ignore
        }
        mRenderScript.destroy();

        return bitmap;
    }
}
