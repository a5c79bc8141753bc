/*
 * Keeps one shared list of buffer objects so that all of them can be released or re-uploaded
 * together against a GL11 context. BufferObject adds itself when constructed and removes itself
 * when its task runs. releaseAll and uploadAll walk the list in registration order and call each
 * buffer's own release or upload.
 */
package com.brarotra.framework.graphics.buffer;

import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL11;

public class BufferManager
{
    private static BufferManager INSTANCE = new BufferManager();
    /**
     * register keeps nulls and duplicates out of this list, so each buffer is visited once per
     * pass.
     */
    private LinkedList buffers = new LinkedList();

    private BufferManager()
    {
        
    }

    public static BufferManager getInstance()
    {
        return INSTANCE;
    }

    public void register(BufferObject buffer)
    {
        if (buffer != null && !buffers.contains(buffer))
        {
            buffers.add(buffer);
        }
    }

    public void releaseAll(GL11 gl11)
    {
        for (Iterator iterator = buffers.iterator(); iterator.hasNext();)
        {
            BufferObject buffer = (BufferObject)iterator.next();
            buffer.release(gl11);
        }
    }

    public void unregister(BufferObject buffer)
    {
        buffers.remove(buffer);
    }

    public void uploadAll(GL11 gl11)
    {
        for (Iterator iterator = buffers.iterator(); iterator.hasNext();)
        {
            BufferObject buffer = (BufferObject)iterator.next();
            buffer.upload(gl11);
        }   
    }
}
