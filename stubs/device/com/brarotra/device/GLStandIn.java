/*
 * Every GL call lands in invoke through a dynamic proxy: glGen names come from one counter per
 * proxy, glBindTexture's name is kept whatever its target, and each draw reports that name.
 */
package com.brarotra.device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the phone's GPU: a GL10/GL11/GL11Ext object that draws nothing. glGen* hands out
 * fresh names, every other call returns the type's default (0, false, null). It keeps the bound
 * texture and reports each draw call to an optional listener, so the frame driver can tell what
 * a frame drew.
 */
public final class GLStandIn implements InvocationHandler
{
    /** Told of each draw call with the texture name bound at that moment. */
    public interface DrawListener
    {
        void onDraw(int textureName);
    }

    private int nextName = 1;
    private int boundTexture;
    private DrawListener listener;

    private GLStandIn()
    {
    }

    /** A new surface's GL: names start again from 1. */
    public static GL10 create()
    {
        return (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
                new Class[] { GL10.class, GL11.class, GL11Ext.class }, new GLStandIn());
    }

    public static void setDrawListener(GL10 gl, DrawListener listener)
    {
        ((GLStandIn) Proxy.getInvocationHandler(gl)).listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class)
        {
            if (name.equals("equals"))
                return proxy == args[0];
            if (name.equals("hashCode"))
                return System.identityHashCode(proxy);
            return "GL stand-in";
        }

        if (name.startsWith("glGen") && args.length >= 2)
        {
            int count = (Integer) args[0];
            if (args[1] instanceof int[])
            {
                int[] names = (int[]) args[1];
                int offset = (Integer) args[2];
                for (int i = 0; i < count; i++)
                    names[offset + i] = nextName++;
            }
            else if (args[1] instanceof IntBuffer)
            {
                IntBuffer names = (IntBuffer) args[1];
                for (int i = 0; i < count; i++)
                    names.put(names.position() + i, nextName++);
            }
        }
        else if (name.equals("glBindTexture"))
        {
            boundTexture = (Integer) args[1];
        }
        else if (name.startsWith("glDrawArrays") || name.startsWith("glDrawElements")
                || name.startsWith("glDrawTex"))
        {
            if (listener != null)
                listener.onDraw(boundTexture);
        }

        return defaultValue(method.getReturnType());
    }

    private static Object defaultValue(Class<?> type)
    {
        if (type == int.class)
            return 0;
        if (type == boolean.class)
            return false;
        if (type == float.class)
            return 0f;
        // glGetString gives an empty string here, where real GL returns the driver's text.
        if (type == String.class)
            return "";
        return null;
    }
}
