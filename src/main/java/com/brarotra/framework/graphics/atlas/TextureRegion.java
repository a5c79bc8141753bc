/*
 * Describes a pixel rectangle {x, y, width, height} inside an atlas texture, read from an int
 * array resource, and precomputes texture coordinates in the same corner order as
 * RenderContext.QUAD_VERTICES.
 */
package com.brarotra.framework.graphics.atlas;

import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.sprites.ScreenUtils;

public class TextureRegion {
	private final Integer textureKey;
	
	private final float[] uvCoords;
	private final int[] rect;
	
	public TextureRegion(int resourceId) {
		rect = ScreenUtils.getResources().getIntArray(resourceId);		
		textureKey = TextureRegionCache.getInstance().getTextureId(resourceId);
		
		// The texture size must be known here, since every coordinate divides by it.
		Vector2 size = getTextureSize();
		// A half-texel inset keeps sampling inside the region: x 0 and width 64 on a 256-wide
		// texture give u0 = 0.5 / 256 and u1 = 63.5 / 256.
		float u0 = (rect[0] + 0.5f) / size.x;
		float v0 = (rect[1] + 0.5f) / size.y;
		float u1 = (rect[0] + rect[2] - 0.5f) / size.x;
		float v1 = (rect[1] + rect[3] - 0.5f) / size.y;
		
		uvCoords = new float[8];
		uvCoords[0] = u0;
		uvCoords[1] = v0;
		uvCoords[2] = u0;
		uvCoords[3] = v1;
		uvCoords[4] = u1;
		uvCoords[5] = v0;
		uvCoords[6] = u1;
		uvCoords[7] = v1;
	}
	
	public Vector2 getTextureSize() {
		return TextureManager.getInstance().getSize(textureKey);
	}
	
	public Integer getTextureKey() {
		return textureKey;
	}
	
	public float[] getUvCoords() {
		return uvCoords;
	}
	
	public int getX() {
		return rect[0];
	}
	
	public int getY() {
		return rect[1];
	}
	
	public int getWidth() {
		return rect[2];
	}
	
	public int getHeight() {
		return rect[3];
	}
	
	/**
	 * Height over width, so 64 wide and 32 high gives 0.5.
	 */
	public float getAspectRatio() {
		return (float) getHeight() / getWidth();
	}
}
