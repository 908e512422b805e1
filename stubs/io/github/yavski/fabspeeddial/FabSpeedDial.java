/*
 * Stand-in for yavski's FabSpeedDial (not served by any registry here): a floating button that
 * tells its listener when the menu is about to open.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private MenuListener menuListener;
    private final NavigationMenu menu;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new NavigationMenu(context);
        FloatingActionButton button = new FloatingActionButton(context);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onPrepareMenu(menu);
                }
            }
        });
        addView(button);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
