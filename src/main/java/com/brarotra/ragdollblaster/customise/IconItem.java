/*
 * Holds a name and drawable for one icon entry and orders entries by name with String.compareTo,
 * so a list of them sorts case-sensitively by name.
 */
package com.brarotra.ragdollblaster.customise;

import android.graphics.drawable.Drawable;

public class IconItem implements Comparable
{
	private String name = "";
	private boolean visible = true;
	private Drawable icon;

	public IconItem(String name, Drawable icon)
	{
		this.icon = icon;
		this.name = name;
	}

	public int compareByName(IconItem other)
	{
		// A null own name throws IllegalArgumentException instead of comparing.
		if (name != null)
			return name.compareTo(other.getName());
		else
			throw new IllegalArgumentException();
	}

	public String getName()
	{
		return name;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	@Override
	public int compareTo(Object o)
	{
		return this.compareByName((IconItem) o);
	}

}
