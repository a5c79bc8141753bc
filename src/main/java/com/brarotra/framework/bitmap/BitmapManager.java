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

	public static int calculateSampleSize(BitmapFactory.Options options, int db, int max)
	{
		int res;
		int i = computeInitialSampleSize(options, db, max);
		if (i <= 8)
		{
			res = 1;
			while (res < i)
				res <<= 1;
		}
		else
		{
			res = (i + 7) / 8 * 8;
		}
		return res;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int db, int max)
	{
		int sampleSize = 0;
		double w = options.outWidth;
		double h = options.outHeight;
		int lowBound = (int) Math.ceil(Math.sqrt(w * h / max));
		int a = (int) Math.min(Math.floor(w / db), Math.floor(h / db));

		if (a < lowBound)
			sampleSize = lowBound;
		else
			sampleSize = a;
		return sampleSize;
	}

	public static Bitmap loadBitmap(Uri uri, ContentResolver r)
	{
		Bitmap bm = null;

		if (r == null)
			return null;

		ParcelFileDescriptor fd = null;
		try
		{
			fd = r.openFileDescriptor(uri, "r");
		}
		catch (FileNotFoundException e)
		{
			return null;
		}

		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			FileDescriptor filedescriptor = fd.getFileDescriptor();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(filedescriptor, null, opt);
			if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1)
				return null;
			opt.inSampleSize = calculateSampleSize(opt, 512, 2048 * 1024);
			opt.inJustDecodeBounds = false;
			opt.inDither = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Log.v("size", String.valueOf(opt.inSampleSize));
			return BitmapFactory.decodeFileDescriptor(filedescriptor, null, opt);
		}
		catch (OutOfMemoryError outofmemoryerror)
		{
			Log.e("BitmapManager", "Got out of mem exception ", outofmemoryerror);
		}
		finally
		{
			closeQuietly(fd);
		}
		return bm;
	}

	public static File saveBitmap(Bitmap bitmap, String name)
	{
		File file = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
		bitmap.recycle();
		byte[] bytearray = bos.toByteArray();
		try
		{
			file = new File(name + ".png");
			if (file.exists())
			{
				file.delete();
				file.createNewFile();
			}
			OutputStream outputstream = new FileOutputStream(file);
			try
			{
				outputstream.write(bytearray);
				outputstream.flush();
			}
			finally
			{
				outputstream.close();
			}
		}
		catch (IOException ioexception)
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
		return (width >= 130 && height >= 130);
	}
}
