/*
 * Sets up a title-less, full-screen window, registers itself with ScreenUtils before inflating the
 * layout, and forwards pause and resume to the GL view. The menu key is not handled here: it is
 * queued into TouchManager for the game loop to read, and it is consumed so the system's own menu
 * handling never sees it. The handler is created while the activity is being constructed, on the
 * main thread, so work posted to it runs there.
 */
package com.brarotra.shootu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.framework.touch.TouchManager;
import com.brarotra.ragdollblaster.GLScreenView;

/**
 * Full-screen host of the GL game view and its two overlay views (game over, in-game menu). Work
 * for the views from the GL side is posted to getHandler().
 */
public class MainActivity extends Activity {
    private Handler handler = new Handler();
    private GLScreenView glView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Views built by the layout read screen sizes through ScreenUtils.
        ScreenUtils.setActivity(this);
        setContentView(R.layout.glview);
        // The cast requires gl_screen_view in the layout to be a GLScreenView; onPause and
        // onResume dereference this field.
        glView = (GLScreenView) findViewById(R.id.gl_screen_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            TouchManager.getInstance().queueEvent(keyCode);
            return true;
        }
        // Every other key, back included, keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public Handler getHandler() {
        return handler;
    }
}
