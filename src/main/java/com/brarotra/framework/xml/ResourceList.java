/*
 * Scans a class's public fields once, at construction. It keeps the int values of the fields named
 * prefix followed only by digits, in ascending numeric order.
 */
package com.brarotra.framework.xml;

import java.lang.reflect.Field;
import java.util.TreeMap;

/**
 * The ids of a resource class's fields named prefix + number, ordered by number. With prefix
 * "level", level2 comes before level10, and mediumlevel1 is not taken.
 */
public class ResourceList
{
    private final int[] ids;

    public ResourceList(Class<?> resourceClass, String prefix)
    {
        TreeMap<Integer, Integer> found = new TreeMap<Integer, Integer>();
        for (Field field : resourceClass.getFields())
        {
            String name = field.getName();
            if (!name.startsWith(prefix) || !name.substring(prefix.length()).matches("[0-9]+"))
                continue;
            try
            {
                // level01 and level1 share the key 1, so only one of them is kept; a digit run too
                // large for an int makes valueOf throw NumberFormatException.
                found.put(Integer.valueOf(name.substring(prefix.length())), field.getInt(null));
            }
            catch (IllegalAccessException e)
            {
                // A matching field that cannot be read stops construction.
                throw new IllegalStateException(e);
            }
        }

        ids = new int[found.size()];
        int i = 0;
        for (Integer id : found.values())
            ids[i++] = id;
    }

    public int getCount()
    {
        return ids.length;
    }

    public int[] getIds()
    {
        // Returns the held array, so changes the caller makes show in later calls.
        return ids;
    }
}
