/*
 * Holds a ShortBuffer of indices in a GL buffer object. The GL id is created on the first update,
 * and the data and usage are kept so that upload can resend them after the id was released.
 * Running it as a task deletes the GL buffer, drops the data and unregisters it.
 */
package com.brarotra.framework.graphics.buffer;

import com.brarotra.framework.graphics.RenderContext;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public class IndexBuffer extends BufferObject
{
    private int bufferId;
    private int usage = GL11.GL_STATIC_DRAW;
    private ShortBuffer buffer;

    public void update(GL11 gl11, ShortBuffer buffer, int usage)
    {
        // A null buffer is ignored, so upload does nothing before the first update or after the
        // task has run.
        if (buffer != null)
        {
            if (bufferId <= 0)
            {
                bufferId = createBuffer(gl11);
            }
            this.buffer = buffer;
            this.usage = usage;
            // Two bytes per short: a capacity of 6 gives 12 bytes.
            uploadData(gl11, bufferId, buffer, buffer.capacity() * 2, usage);
        }
    }

    @Override
    public void release(GL11 gl11)
    {
        deleteBuffer(gl11, bufferId);
        bufferId = 0;
    }

    @Override
    protected void onRun()
    {
        release(RenderContext.getInstance().getGl11());
        buffer = null;
        super.onRun();
    }

    @Override
    public void upload(GL11 gl11)
    {
        update(gl11, buffer, usage);
    }
}
