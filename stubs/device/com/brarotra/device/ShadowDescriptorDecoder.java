/*
 * Rewinds the descriptor's channel to zero, ignoring failure, and wraps the stream so no close
 * reaches the descriptor.
 */
package com.brarotra.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's decoder of file descriptors: like the phone, it reads the descriptor
 * from its start and leaves it open, so a second decode of the same descriptor (BitmapManager)
 * gets the picture again. Every other decoder stays Robolectric's.
 */
@Implements(BitmapFactory.class)
public class ShadowDescriptorDecoder extends ShadowBitmapFactory
{
    @Implementation
    protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts)
    {
        FileInputStream in = new FileInputStream(fd);
        try
        {
            in.getChannel().position(0);
        }
        catch (IOException e)
        {
        }
        return decodeStream(new FilterInputStream(in)
        {
            @Override
            public void close()
            {
            }
        }, outPadding, opts);
    }
}
