/*
 * Stores booleans and ints under string keys in one private preferences file named by NAME. The
 * preferences are fetched afresh on every call, so nothing is cached here. Reads return the
 * caller's default for a missing key, and writes go through commit, which saves before returning.
 */
package com.brarotra.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarotra.framework.sprites.ScreenUtils;

/**
 * Settings kept across starts of the app, in the shared preferences of ScreenUtils' activity, so
 * that activity must be set before the first read or write.
 */
public class ConfigStore
{
    private static final String NAME = "ConfigStore";
    /**
     * Built eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance()
    {
        return instance;
    }

    private ConfigStore()
    {
    }

    private SharedPreferences getPreferences()
    {
        return ScreenUtils.getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value)
    {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defaultValue)
    {
        return getPreferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value)
    {
        getPreferences().edit().putInt(key, value).commit();
    }
}
