/*
 * Supplies the body gallery with one square image per provider that GameManager reports, scaled
 * from each provider's preview. Views built in getView are also kept in an array indexed by
 * position, and getItem reads them back from there.
 */
package com.brarotra.ragdollblaster.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.game.GameManager;

public class BodyAdapter extends BaseAdapter {
    /**
     * Computed once when the class loads, from screen height: 192 pixels on a 480-pixel-tall
     * screen. CustomiseActivity derives the body gallery's spacing and margins from it.
     */
    public static final int itemWidth = (int) (ScreenUtils.getScreenHeight() * 0.4f);
    public static final int itemHeight = itemWidth;
    private Context context;
    private ImageView[] imageViews;
    
    public BodyAdapter(Context context) {
        this.context = context;
        // Sized to the provider count at construction, so positions passed to getItem and getView
        // must stay below the count read here.
        imageViews = new ImageView[GameManager.getInstance().getProviderCount()];
    }

    @Override
    public int getCount() {
        return GameManager.getInstance().getProviderCount();
    }

    @Override
    public Object getItem(int position) {
        return imageViews[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView)convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setImageDrawable(ScreenUtils.createScaledDrawable(GameManager.getInstance().getPreviewId(position), itemWidth, itemHeight));
            imageViews[position] = imageView;
        }
        return imageView;
    }

}
