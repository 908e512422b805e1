package com.britelio.social.activities.user;

import android.content.Context;
import android.util.AttributeSet;

import com.britelio.searchengine.googleimages.ui.views.HeightImageView;

/**
 * The mark over a private video tile, as tall as the tile: the width times the given ratio.
 */
public class PrivateView extends HeightImageView {

    public PrivateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
