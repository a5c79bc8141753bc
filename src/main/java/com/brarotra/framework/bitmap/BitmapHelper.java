package com.brarotra.framework.bitmap;

/**
 * Base of the game's image file helpers (ImageFiles), which add static methods only.
 */
public class BitmapHelper
{
}
