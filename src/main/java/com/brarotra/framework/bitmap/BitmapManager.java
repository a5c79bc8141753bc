/*
 * Decodes images from a content URI at a reduced size, writes bitmaps out as PNG files and closes
 * file descriptors without throwing. loadBitmap opens one descriptor and decodes it twice: first
 * only the bounds, then the pixels at a sample size chosen by calculateSampleSize, which rounds
 * the factor from computeInitialSampleSize. closeQuietly releases that descriptor on every exit
 * path.
 */
package com.brarotra.framework.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.WeakHashMap;

public class BitmapManager
{
	private final WeakHashMap cache;
	private static BitmapManager instance;

	private BitmapManager()
	{
		cache = new WeakHashMap();
	}

	/**
	 * Rounds the initial factor up to a power of two when it is at most 8, otherwise up to a
	 * multiple of 8. For example, 5 becomes 8, 10 becomes (10 + 7) / 8 * 8 = 16, and 0 stays at 1
	 * because the loop never runs.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels)
	{
		int res;
		int initialSize = computeInitialSampleSize(options, minSideLength, maxPixels);
		if (initialSize <= 8)
		{
			res = 1;
			while (res < initialSize)
				res <<= 1;
		}
		else
		{
			res = (initialSize + 7) / 8 * 8;
		}
		return res;
	}

	/**
	 * Returns the larger of two bounds. lowBound is the smallest factor that keeps the pixel count
	 * within maxPixels. upperBound is the largest factor that keeps the shorter side at least
	 * minSideLength. For a 4000×3000 image with 512 and 2097152, lowBound is ceil(sqrt(5.72)) = 3
	 * and upperBound is min(7, 5) = 5, so the result is 5. An image smaller than minSideLength
	 * gives an upperBound of 0, so lowBound wins.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels)
	{
		int sampleSize = 0;
		double w = options.outWidth;
		double h = options.outHeight;
		int lowBound = (int) Math.ceil(Math.sqrt(w * h / maxPixels));
		int upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowBound)
			sampleSize = lowBound;
		else
			sampleSize = upperBound;
		return sampleSize;
	}

	public static Bitmap loadBitmap(Uri uri, ContentResolver resolver)
	{
		if (resolver == null)
			return null;

		ParcelFileDescriptor fd = null;
		try
		{
			fd = resolver.openFileDescriptor(uri, "r");
		}
		catch (FileNotFoundException e)
		{
			return null;
		}

		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			FileDescriptor descriptor = fd.getFileDescriptor();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(descriptor, null, opt);
			// The bounds pass leaves the width and height at -1 when the header cannot be decoded,
			// so no second pass is tried.
			if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1)
				return null;
			// Aims for a shorter side near 512 and about 2 megapixels.
			opt.inSampleSize = calculateSampleSize(opt, 512, 2048 * 1024);
			opt.inJustDecodeBounds = false;
			opt.inDither = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Log.v("size", String.valueOf(opt.inSampleSize));
			return BitmapFactory.decodeFileDescriptor(descriptor, null, opt);
		}
		catch (OutOfMemoryError error)
		{
			Log.e("BitmapManager", "Got out of mem exception ", error);
		}
		finally
		{
			// Runs on every exit from the decode, including the out-of-memory path and the early
			// null return.
			closeQuietly(fd);
		}
		return null;
	}

	/**
	 * The bitmap is recycled right after compressing, so the caller must not draw it again. PNG is
	 * lossless and ignores the quality value. ".png" is appended to name, and an IOException gives
	 * null.
	 */
	public static File saveBitmap(Bitmap bitmap, String name)
	{
		File file = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
		bitmap.recycle();
		byte[] bytes = bos.toByteArray();
		try
		{
			file = new File(name + ".png");
			if (file.exists())
			{
				file.delete();
				file.createNewFile();
			}
			OutputStream stream = new FileOutputStream(file);
			try
			{
				stream.write(bytes);
				stream.flush();
			}
			finally
			{
				stream.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return file;
	}

	public static void closeQuietly(ParcelFileDescriptor fd)
	{
		if (fd == null)
			return;
		try
		{
			fd.close();
		}
		catch (Throwable t)
		{
			// Do nothing
		}
	}

	public static boolean isLargeEnough(int width, int height)
	{
		// Both sides must be at least 130.
		return (width >= 130 && height >= 130);
	}
}
