/*
 * Carries an address and a name, converted to and from bytes with Java serialization. getObject
 * reads only the classes listed and returns null on any failure, printing the stack trace. toBytes
 * serializes this object. If an IOException occurs, it returns whatever bytes were written before
 * it.
 */
package com.brarotra.framework.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class NetData implements Serializable
{
	public InetAddress IP = null;
	public String name = null;
	
	public static NetData getObject(byte[] bytes)
	{
		NetData state = null;
		try
		{
			ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
			// Only a NetData and the address it holds are read.
			ObjectInputStream objectInputStream = new AllowedClassesInputStream(arrayInputStream, NetData.class,
					InetAddress.class, Inet4Address.class, Inet6Address.class, byte[].class);
			// A stream that holds something other than a NetData fails the cast, and the catch
			// turns that into null.
			state = (NetData) objectInputStream.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return state;
	}
	
	public byte[] toBytes()
	{
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		try 
		{
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
			objectOutputStream.writeObject(this);
		} 
		catch (IOException e) 
		{
			
		}
		return arrayOutputStream.toByteArray();
	}
	
}
