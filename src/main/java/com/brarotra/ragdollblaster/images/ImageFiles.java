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
                    // Directories pass the filter, so they are added to files and names just like
                    // images.
                    if (file.isDirectory())
                        return true;

                    // A name with no dot makes lastIndexOf return -1, so the whole name is taken
                    // as the extension. For example, "photo" yields "photo", which then fails the
                    // match.
                    String ext = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
                    if (ext == null || ext.length() == 0)
                        return false;

                    return ext.equals("jpg") || ext.equals("bmp") || ext.equals("png");
                }
            };

            for (File bitmapFile : myDirectory.listFiles(fileFilter))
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
     * "cat". The name must contain a dot after any slash, or substring throws.
     */
    public static String fileNameWithoutExtension(String name)
    {
        return name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf('.'));
    }
}
