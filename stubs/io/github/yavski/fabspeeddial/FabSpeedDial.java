/*
 * Stand-in for yavski's FabSpeedDial (not served by any registry here): a floating button that
 * shows the picture named by its fabDrawable attribute and the view's content description, opens
 * the menu named by its fabMenu attribute as a column of labelled buttons, and tells its listener
 * when the menu opens, when an item is chosen and when it closes.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.SupportMenuInflater;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;

public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private MenuListener menuListener;
    private final NavigationMenu menu;
    private final LinearLayout items;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        menu = new NavigationMenu(context);
        // This stub reads only fabMenu and fabDrawable, so any other FabSpeedDial attribute set in
        // a layout has no effect.
        int menuAttr = context.getResources().getIdentifier("fabMenu", "attr", context.getPackageName());
        int drawableAttr = context.getResources().getIdentifier("fabDrawable", "attr", context.getPackageName());
        int[] attrIds = {menuAttr, drawableAttr};
        Arrays.sort(attrIds);
        TypedArray a = context.obtainStyledAttributes(attrs, attrIds);
        int menuRes = a.getResourceId(Arrays.binarySearch(attrIds, menuAttr), 0);
        Drawable drawable = a.getDrawable(Arrays.binarySearch(attrIds, drawableAttr));
        a.recycle();
        if (menuRes != 0) {
            new SupportMenuInflater(context).inflate(menuRes, menu);
        }
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setVisibility(GONE);
        addView(items);
        FloatingActionButton button = new FloatingActionButton(context);
        button.setImageDrawable(drawable);
        button.setContentDescription(getContentDescription());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.getVisibility() == VISIBLE) {
                    close();
                } else {
                    open();
                }
            }
        });
        addView(button);
    }

    private void open() {
        if (menuListener != null && !menuListener.onPrepareMenu(menu)) {
            return;
        }
        items.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Each item is a plain Button in this stub, where the library shows a small floating
            // button with a label.
            Button choice = new Button(getContext());
            choice.setText(item.getTitle());
            choice.setId(item.getItemId());
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    if (menuListener != null) {
                        menuListener.onMenuItemSelected(item);
                    }
                }
            });
            items.addView(choice);
        }
        // The items appear at once, without the library's opening animation.
        items.setVisibility(VISIBLE);
    }

    private void close() {
        items.setVisibility(GONE);
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
