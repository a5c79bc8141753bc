/*
 * Static helpers that keep the current Activity and its default Display. They use them to turn
 * screen fractions into pixels, place and size RelativeLayout children, build a one-button dialog,
 * and make scaled or cropped copies of TextureManager bitmaps. setActivity must run before any
 * method that reads display or activity, because both fields start null. The layout helpers
 * measure views against the full screen size and then write into the view's existing layout
 * params.
 */
package com.brarotra.framework.sprites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarotra.framework.graphics.sprite.TextureManager;

public class ScreenUtils {
    private static Display display;
    private static Activity activity;

    public static int getScaledDiagonal(float d) {
        // Adds width and height rather than taking the true diagonal. An 800x480 display with d
        // 0.1 gives 128.
        return (int) ((display.getWidth() + display.getHeight()) * d);
    }

    public static int getScaledWidth(float d) {
        // The cast cuts toward zero, so 800 times 0.333 gives 266.
        return (int) (display.getWidth() * d);
    }

    public static int getScaledHeight(float d) {
        return (int) (display.getHeight() * d);
    }

    public static int getScreenWidth() {
        return getScaledWidth(1);
    }

    public static int getScreenHeight() {
        return getScaledHeight(1);
    }

    public static Resources getResources() {
        return activity.getResources();
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ScreenUtils.activity = activity;
        display = ScreenUtils.activity.getWindowManager().getDefaultDisplay();
    }

    public static void centerView(View view, float cx, float cy) {
        view.measure(getScreenWidth(), getScreenHeight());

        // The view's params must be RelativeLayout.LayoutParams, or the cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        int width = resolveWidth(view, lp);
        int height = resolveHeight(view, lp);

        // cx and cy are fractions of the screen where the view's center should go. An 800-pixel
        // screen, cx 0.5 and width 200 give leftMargin 300.
        lp.leftMargin = (int) (getScreenWidth() * cx - width * 0.5f);
        lp.topMargin = (int) (getScreenHeight() * cy - height * 0.5f);
        view.requestLayout();
    }

    public static int resolveWidth(View view, RelativeLayout.LayoutParams lp) {
        int width = lp.width;
        // FILL_PARENT and WRAP_CONTENT are negative markers, and an explicit pixel size passes
        // through as it is. WRAP_CONTENT reads the measured size, which is why centerView measures
        // first.
        if (lp.width == RelativeLayout.LayoutParams.FILL_PARENT) {
            width = getScreenWidth();
        } else if (lp.width == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            width = view.getMeasuredWidth();
        }
        return width;
    }

    public static int resolveHeight(View view, RelativeLayout.LayoutParams lp) {
        int height = lp.height;
        if (lp.height == RelativeLayout.LayoutParams.FILL_PARENT) {
            height = getScreenHeight();
        } else if (lp.height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            height = view.getMeasuredHeight();
        }
        return height;
    }

    public static void fitViewToHeight(View view, int height) {
        view.measure(getScreenWidth(), getScreenHeight());
        int h = view.getMeasuredHeight();
        int w = view.getMeasuredWidth();
        // Keeps the aspect ratio. A view measured 200 wide and 100 high, fitted to 50, gets scale
        // 0.5 and width 100. A measured height of 0 makes scale infinite.
        float scale = height / (float) h;
        setViewSize(view, (int) (scale * w), height);
    }

    public static void measureAndFitHeight(View view, int height, int widthSpec, int heightSpec) {
        // Same as fitViewToHeight, but the caller supplies the measure specs.
        view.measure(widthSpec, heightSpec);
        int h = view.getMeasuredHeight();
        int w = view.getMeasuredWidth();
        float scale = height / (float) h;
        setViewSize(view, (int) (scale * w), height);
    }

    public static void setViewSize(View view, int width, int height) {
        // Writes into the existing params object without requestLayout, so the new size takes
        // effect at the next layout pass.
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    public static Dialog createDialog(Context context, int msgId, DialogInterface.OnClickListener listener) {
        // The title comes from the message resource id, and the single OK button calls the given
        // listener.
        return new AlertDialog.Builder(context).setIcon(android.R.drawable.arrow_up_float).setTitle(msgId).setPositiveButton(
                android.R.string.ok, listener).create();
    }

    public static BitmapDrawable createScaledDrawable(int resId, int width, int height) {
        BitmapDrawable drawable = TextureManager.getInstance().getDrawable(resId);
        // Returns null when TextureManager has no drawable for resId or the drawable has no
        // bitmap. Passing false turns off filtering while scaling.
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, false));
            }
        }
        return null;
    }

    public static BitmapDrawable createCroppedDrawable(int resId, int x, int y, int width, int height) {
        BitmapDrawable drawable = TextureManager.getInstance().getDrawable(resId);
        return cropDrawable(drawable, x, y, width, height);
    }

    public static BitmapDrawable cropDrawable(BitmapDrawable drawable, int x, int y, int width, int height) {
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                // Bitmap.createBitmap throws IllegalArgumentException if the rectangle runs past
                // the source bitmap.
                return new BitmapDrawable(Bitmap.createBitmap(bitmap, x, y, width, height));
            }
        }
        return null;
    }
}
