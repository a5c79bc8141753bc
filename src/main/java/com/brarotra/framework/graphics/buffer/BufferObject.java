/*
 * Base for GPU buffers that register with BufferManager when constructed and unregister when run
 * as a one-shot task. Static helpers wrap glGenBuffers and glDeleteBuffers, and an array-buffer
 * upload that binds, fills and unbinds. Subclasses supply release and upload so the manager can
 * drop or restore them all.
 */
package com.brarotra.framework.graphics.buffer;

import com.brarotra.framework.tasks.OneShotTask;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

public abstract class BufferObject extends OneShotTask
{
    /**
     * One-element scratch array reused by createBuffer and deleteBuffer, so neither allocates.
     */
    private static int[] tempIds = new int[1];

    public BufferObject()
    {
        BufferManager.getInstance().register(this);
    }

    public static int createBuffer(GL11 gl11)
    {
        gl11.glGenBuffers(1, tempIds, 0);
        return tempIds[0];
    }

    public static void deleteBuffer(GL11 gl11, int bufferId)
    {
        // Ids of 0 or less are skipped, so releasing a buffer that was never created, or was
        // already released, makes no GL call.
        if (bufferId > 0)
        {
            tempIds[0] = bufferId;
            gl11.glDeleteBuffers(1, tempIds, 0);
        }
    }

    public static void uploadData(GL11 gl11, int bufferId, Buffer buffer, int byteSize, int usage)
    {
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, byteSize, buffer, usage);
        // Unbinding means no buffer is left bound to GL_ARRAY_BUFFER when this returns.
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
    }

    public abstract void release(GL11 gl11);
    public abstract void upload(GL11 gl11);

    @Override
    protected void onRun()
    {
        BufferManager.getInstance().unregister(this);
    }
}
