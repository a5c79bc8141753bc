/*
 * Shows one grid row as a horizontal layout, with the item's icon on the left and its name beside
 * it, both sized to their content; setIcon and setText change either part later.
 */
package com.brarotra.ragdollblaster.customise;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconifiedTextView extends LinearLayout
{
    private ImageView mIcon;

    private TextView mText;

    public IconifiedTextView(Context context, IconItem item)
    {
        super(context);
        this.setOrientation(HORIZONTAL);

        mIcon = new ImageView(context);
        mIcon.setImageDrawable(item.getIcon());
        // Adds 2 pixels above the icon and 5 to its right, keeping the text off it.
        mIcon.setPadding(0, 2, 5, 0);
        addView(mIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mText = new TextView(context);
        mText.setText(item.getName());
        addView(mText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(Drawable bullet)
    {
        mIcon.setImageDrawable(bullet);
    }

    public void setText(String words)
    {
        mText.setText(words);
    }

}
