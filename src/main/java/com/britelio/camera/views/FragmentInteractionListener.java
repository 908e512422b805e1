/*
 * Callbacks that let a hosted fragment install its toolbar and open other screens.
 */
package com.britelio.camera.views;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

public interface FragmentInteractionListener {
    void setToolbar(Toolbar tb);
    void goTo(Intent intent, boolean finish);
}
