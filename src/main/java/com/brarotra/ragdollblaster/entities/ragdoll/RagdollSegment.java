/*
 * Base for ragdoll parts: takes its size and image from a BaseSprite, and lets subclasses replace
 * the physics body with a circle or a box built from the shared material values.
 */
package com.brarotra.ragdollblaster.entities.ragdoll;

import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.update.Sprite;

public abstract class RagdollSegment extends Sprite {
	/**
	 * Public and mutable; these are read each time a shape is created, so a change applies only to
	 * bodies built afterwards.
	 */
	public static float friction = 0.3f;
	public static float restitution = 0.8f;
	public static float density = 1f;

	public RagdollSegment(BaseSprite baseSprite) {
		super(baseSprite.getWidth(), baseSprite.getHeight());
		// Uses the sprite's region when it has one; otherwise the segment is tagged with the
		// sprite's texture id.
		if (baseSprite.hasRegion())
			setRegion(baseSprite.getRegion());
		else
			setTag(baseSprite.getTexture().intValue());
	}
	
	protected void createCircle(float radius) {
		recreateBody();
		EffectManager.getInstance().addCircle(getBody(), radius, density, friction, restitution);
	}
	
	protected void createBox(float width, float height) {
		recreateBody();
		EffectManager.getInstance().addRect(getBody(), width, height,  density, friction, restitution);
	}
}
