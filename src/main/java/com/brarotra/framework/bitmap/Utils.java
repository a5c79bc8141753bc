/*
 * Static helpers that copy float and short arrays into direct buffers. They also use reflection
 * over a resource class's public static int fields to turn an id into a field name and back.
 */
package com.brarotra.framework.bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Buffers for GL pointer calls, and resource lookups by field name on an R inner class.
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * Direct, in native order and at position 0. It stays writable, so callers may rewrite it in
	 * place.
	 */
	public static FloatBuffer toFloatBuffer(float[] values)
	{
		// Four bytes per float, in a direct allocation so GL can read it in place.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		// put leaves the position at the end, and GL reads from the current position.
		buffer.position(0);
		return buffer;
	}

	public static ShortBuffer toShortBuffer(short[] values)
	{
		// Two bytes per short, built the same way as the float buffer.
		ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * The name of the static int field of resourceClass holding id, or null if none does.
	 */
	public static String getResourceName(Class resourceClass, int id)
	{
		for (Field field : resourceClass.getFields())
		{
			try
			{
				// getFields includes public fields inherited from supertypes, and the first match
				// found is returned.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class && field.getInt(null) == id)
					return field.getName();
			}
			catch (IllegalAccessException e)
			{
			}
		}
		return null;
	}

	/**
	 * The value of the static int field called name, or -1 if resourceClass has none.
	 */
	public static int getResourceId(Class resourceClass, String name)
	{
		try
		{
			// A missing field, a non-int field or an instance field each throws here, and each
			// gives -1.
			return resourceClass.getField(name).getInt(null);
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
