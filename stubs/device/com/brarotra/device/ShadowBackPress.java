/*
 * Unlike Android, back here pops no fragment back stack before finishing.
 */
package com.brarotra.device;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the phone's back key handling: back calls the activity's own finish(), as the
 * phone does for a screen above another, so an overridden finish() sets its result. (Robolectric's
 * own shadow only marks the activity finished.) Everything else stays Robolectric's.
 */
@Implements(Activity.class)
public class ShadowBackPress extends ShadowActivity
{
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed()
    {
        activity.finish();
    }
}
