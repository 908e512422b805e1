/*
 * Single-method callback interface whose onFinish() takes no arguments and returns nothing.
 */
package com.britelio.listeners;

public interface OnFragmentFinishLoad {
    void onFinish();
}
