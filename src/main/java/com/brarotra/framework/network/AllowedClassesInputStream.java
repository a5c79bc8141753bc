/*
 * A Java deserialization stream that checks every class descriptor it meets against a fixed list.
 * It resolves each match to the listed Class object itself.
 */
package com.brarotra.framework.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads only objects of the classes it is given: a stream that names any other class, or a proxy,
 * is refused with an InvalidClassException before anything of it is built.
 */
public class AllowedClassesInputStream extends ObjectInputStream
{
    private final Class<?>[] allowed;

    public AllowedClassesInputStream(InputStream in, Class<?>... allowed) throws IOException
    {
        // The superclass constructor reads the stream header, so a stream that is not serialized
        // data fails here.
        super(in);
        this.allowed = allowed;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        for (Class<?> type : allowed)
        {
            // Names must match exactly, so serializable supertypes and array types such as "[I"
            // need their own entries.
            if (type.getName().equals(desc.getName()))
                return type;
        }
        throw new InvalidClassException(desc.getName(), "not an allowed class");
    }

    @Override
    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
    {
        throw new InvalidClassException("proxy", "not an allowed class");
    }
}
