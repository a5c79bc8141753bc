/*
 * Static helpers that check external storage, find or create files, and store one Java-serialized
 * object per file, optionally gzip-compressed. The zipped flag must match between writing and
 * reading, or the read fails and gives null.
 */
package com.brarotra.framework.bitmap;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * File helpers for saved objects. Failures give null or false rather than exceptions.
 */
public class FileUtils
{
    public static boolean isExternalStorageAvailable()
    {
        // Only MEDIA_MOUNTED counts; a read-only mount does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the file only if it exists.
     */
    public static File getFile(String path)
    {
        File file = new File(path);
        // isFile is false for directories as well as for missing paths.
        return file.isFile() ? file : null;
    }

    /**
     * Makes the missing parent folders and the file; returns null if that fails.
     */
    public static File createFile(String path)
    {
        File file = new File(path);
        try
        {
            File parent = file.getParentFile();
            // isDirectory is checked first because mkdirs returns false when the folders already
            // exist; a bare file name has no parent and skips this step.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs())
                return null;
            // An existing file is kept as it is, not emptied.
            if (!file.exists() && !file.createNewFile())
                return null;
        }
        catch (IOException e)
        {
            return null;
        }
        catch (SecurityException e)
        {
            return null;
        }
        return file;
    }

    /**
     * Reads one serialized object, gzip-compressed if zipped; null if it cannot be read.
     */
    public static Object readObject(File file, boolean zipped)
    {
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            // The file stream is assigned before it is wrapped, so if the gzip header cannot be
            // read, that stream is still closed in finally.
            if (zipped)
                in = new GZIPInputStream(in);
            return new ObjectInputStream(in).readObject();
        }
        catch (IOException e)
        {
            return null;
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        finally
        {
            close(in);
        }
    }

    /**
     * Replaces the file's content with the serialized object; returns false if that fails.
     */
    public static boolean writeObject(File file, Object object, boolean zipped)
    {
        OutputStream out = null;
        try
        {
            // Opening the stream truncates the file, so a failed write leaves it empty or partial.
            out = new FileOutputStream(file);
            if (zipped)
                out = new GZIPOutputStream(out);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            // Closing flushes the object stream and, when zipped, writes the gzip trailer; success
            // is reported only after that.
            oos.close();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            close(out);
        }
    }

    /**
     * Close errors are dropped, so they never change a result that is already decided.
     */
    private static void close(Closeable closeable)
    {
        if (closeable == null)
            return;
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
        }
    }
}
