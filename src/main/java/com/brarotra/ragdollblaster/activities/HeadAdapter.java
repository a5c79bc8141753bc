/*
 * Supplies the head gallery with square thumbnails of each head GameManager holds, all scaled to
 * one fixed size. As in BodyAdapter, views built in getView are cached by position for getItem.
 * CustomiseActivity builds a fresh adapter whenever the head list changes.
 */
package com.brarotra.ragdollblaster.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.game.GameManager;

public class HeadAdapter extends BaseAdapter {
    /**
     * 0.15 of screen height: 72 pixels on a 480-pixel-tall screen, which gives a head spacing of
     * 18 in CustomiseActivity.
     */
    public static final int itemWidth = (int) (ScreenUtils.getScreenHeight() * 0.15f);
    public static final int itemHeight = itemWidth;
    private Context context;
    private ImageView[] imageViews;
    
    public HeadAdapter(Context context) {
        this.context = context;
        imageViews = new ImageView[GameManager.getInstance().getHeadCount()];
    }

    @Override
    public int getCount() {
        return GameManager.getInstance().getHeadCount();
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
            Bitmap bitmap = GameManager.getInstance().getThumbnail(position);
            // The final false turns off filtering when the thumbnail is scaled.
            imageView.setImageDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, itemWidth, itemHeight, false)));
            imageViews[position] = imageView;
        }
        return imageView;
    }

}
