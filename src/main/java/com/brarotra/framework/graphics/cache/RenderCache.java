/*
 * Holds one process-wide list, reached through getInstance, that callers can empty with clear.
 */
package com.brarotra.framework.graphics.cache;

import java.util.ArrayList;

public class RenderCache {
    private static RenderCache instance = new RenderCache();
    private ArrayList items = new ArrayList();

    public static RenderCache getInstance() {
        return instance;
    }

    private RenderCache() {

    }

    public void clear() {
        items.clear();
    }
}
