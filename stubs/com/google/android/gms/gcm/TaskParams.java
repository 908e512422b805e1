/*
 * Stand-in for Google Play services' TaskParams (play-services-gcm is not served): the extras a
 * scheduled task was given.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {
    private final Bundle extras;

    public TaskParams(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
