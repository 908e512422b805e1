package com.britelio.view.logic;

import java.io.File;

/**
 * One saved shot of the shoot history: its file, size, effect and mode. The public fields are what
 * the history's Jackson mapper writes.
 */
public class ShootInfo {
    public final String url;
    public final int width;
    public final int height;
    public final EffectParameters effectParameters;
    public final boolean shootModeAuto;

    public ShootInfo(File destination, int width, int height, EffectParameters effectParameters, boolean shootModeAuto) {
        this.url = destination.getAbsolutePath();
        this.width = width;
        this.height = height;
        this.effectParameters = effectParameters;
        this.shootModeAuto = shootModeAuto;
    }

    public String getUrl() {
        return url;
    }
}
