/*
 * Declares a single no-argument action run through execute.
 */
package com.brarotra.framework.bitmap;

public interface Callback
{
	public void execute();
}
