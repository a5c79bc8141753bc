package com.brarotra.ragdollblaster.images;

import com.brarotra.framework.bitmap.BitmapHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class ImageFiles extends BitmapHelper
{
    /**
     * Appends to the caller's lists rather than replacing them. Returns true only if at least one
     * entry was added.
     */
    public static boolean scanImages(String path, ArrayList<String> names, ArrayList<File> files)
    {
        boolean found = false;

        File myDirectory = new File(path);
        if (myDirectory.exists())
        {
            FileFilter fileFilter = new FileFilter()
            {
                @Override
                public boolean accept(File file)
                {
                    String fileName = file.getName();
                    // A folder is no picture, whatever its name.
                    if (file.isDirectory())
                        return false;

                    // A name with no dot makes lastIndexOf return -1, so the whole name is taken
                    // as the extension. For example, "photo" yields "photo", which then fails the
                    // match.
                    String ext = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
                    if (ext == null || ext.length() == 0)
                        return false;

                    return ext.equals("jpg") || ext.equals("bmp") || ext.equals("png");
                }
            };

            // A path that is no readable folder lists nothing.
            File[] bitmapFiles = myDirectory.listFiles(fileFilter);
            for (File bitmapFile : bitmapFiles != null ? bitmapFiles : new File[0])
            {
                files.add(bitmapFile);
                names.add(fileNameWithoutExtension(bitmapFile.getName()));
                found = true;
            }
        }

        return found;
    }

    /**
     * Drops any path up to the last '/' and everything from the last '.', so "dir/cat.png" gives
     * "cat". A name with no dot after the last '/' is kept whole.
     */
    public static String fileNameWithoutExtension(String name)
    {
        int start = name.lastIndexOf('/') + 1;
        int end = name.lastIndexOf('.');
        return name.substring(start, end < start ? name.length() : end);
    }
}
