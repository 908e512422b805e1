/*
 * Adds a speed-dial floating button to a given root layout and sends its menu choices to
 * CameraBaseActivity. The constructor inflates fab_layout into the root and finds the dial through
 * the activity. It darkens the inflated overlay while the menu is open and clears it when the menu
 * closes or an item is chosen. A chosen item opens the camera activity at the matching fragment
 * position, tagged as coming from EditingActivity.
 */
package com.britelio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.internal.NavigationMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.britelio.R;
import com.britelio.camera.views.CameraBaseActivity;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

public class FloatingButtonMenuView {
    private FabSpeedDial  fab;

    Context mContext;

    public FloatingButtonMenuView(Context context, ViewGroup rootview) {

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Inflated without attaching so that the next line adds it to rootview explicitly.
        final View fabViews = inflater.inflate(R.layout.fab_layout, rootview, false);
        rootview.addView(fabViews);

        fab = (FabSpeedDial) ((Activity)context).findViewById(R.id.fabDial);
        fab.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // ARGB black at alpha 0xe6 (230 of 255), dimming the content behind the open menu.
                fabViews.setBackgroundColor(0xe6000000);
                return super.onPrepareMenu(navigationMenu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                Intent intent = new Intent(mContext, CameraBaseActivity.class);

                // Each item starts at its own fragment. Any other item sends no start_fragment_at
                // extra.
                if (menuItem.getItemId() == R.id.action_gallery)
                    intent.putExtra("start_fragment_at", CameraBaseActivity.GALLERY_FRAGMENT_POS);

                if (menuItem.getItemId() == R.id.action_camera)
                    intent.putExtra("start_fragment_at", CameraBaseActivity.CAMERA_FRAGMENT_POS);

                if (menuItem.getItemId() == R.id.action_britelio_kits)
                    intent.putExtra("start_fragment_at", CameraBaseActivity.KIT_FRAGMENT_POS);

                if (menuItem.getItemId() == R.id.action_web_search)
                    intent.putExtra("start_fragment_at", CameraBaseActivity.WEB_FRAGMENT_POS);

                // Tells the started activity which screen launched it.
                intent.putExtra("previousActivity", "EditingActivity");

                mContext.startActivity(intent);

                // Clears the dim overlay, since picking an item leaves the screen.
                fabViews.setBackgroundColor(0);
                return false;
            }

            @Override
            public void onMenuClosed() {

                fabViews.setBackgroundColor(0);
            }

        });

        // Set after the listener is registered; this still works because the listener reads
        // mContext only on later clicks.
        mContext = context;
    }




}
