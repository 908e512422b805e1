package com.britelio.view.logic;

/**
 * The value of one named effect parameter.
 */
public class EffectParameterValue {
    private float value;

    public EffectParameterValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
