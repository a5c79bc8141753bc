/*
 * Builds one TextureRegion per resource id on first request and reuses it afterwards, and maps a
 * region's resource id to its atlas texture through the resource name. setResourceClass must be
 * called before any region is built, and only its first call takes effect.
 */
package com.brarotra.framework.graphics.atlas;

import com.brarotra.framework.bitmap.Utils;
import com.brarotra.framework.graphics.sprite.TextureManager;

import java.util.HashMap;

public class TextureRegionCache {
	private static final TextureRegionCache INSTANCE = new TextureRegionCache();
	
	private boolean resourceClassSet;
	private Class resourceClass;
	private HashMap regions;

	private TextureRegionCache() {
		regions = new HashMap();
	}
	
	public static TextureRegionCache getInstance() {
		return INSTANCE;
	}	

	public TextureRegion getRegion(Integer resourceId) {
		if (!regions.containsKey(resourceId)) {
			TextureRegion region = new TextureRegion(resourceId);
			regions.put(resourceId, region);
		}
		
		return (TextureRegion) regions.get(resourceId);
	}
	
	public void setResourceClass(Class in) {
		if (!resourceClassSet) {
			resourceClass = in;
			resourceClassSet = true;
		}
	}
	
	// the texture name is the part of the resource name before the first '_'
	public Integer getTextureId(Integer resourceId) {
		String resourceName = Utils.getResourceName(resourceClass, resourceId.intValue());
		// A name such as hero_run gives hero; a name without '_' makes indexOf return -1 and
		// substring throw.
		int i = resourceName.indexOf('_');
		String textureName = resourceName.substring(0, i);
		return TextureManager.getInstance().getResourceId(textureName);
	}
}
