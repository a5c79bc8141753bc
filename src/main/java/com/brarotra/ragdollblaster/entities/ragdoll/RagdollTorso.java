/*
 * Torso segment: a circle whose radius scales with the render context's dimension sum, set as a
 * bullet and awake, which also sets the effect manager's mass limit to twice its own mass.
 */
package com.brarotra.ragdollblaster.entities.ragdoll;

import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.graphics.RenderContext;

public class RagdollTorso extends RagdollSegment {
	/**
	 * For example, a dimension sum of 2000 gives a radius of 32.
	 */
	public static final float RADIUS = 0.016f * RenderContext.getDimensionSum();
	
	public RagdollTorso(Ragdoll.RagdollTemplate.PartSpec spec) {
		super(spec.getSprite());
		initBody(RADIUS);
		setFilter(1, 3, 2);
	}
	
	private void initBody(float radius) {
		createCircle(radius);
		getBody().setBullet(true);
		getBody().setAwake(true);
		// This is a global setting, so each new torso overwrites it.
		EffectManager.getInstance().setMassLimit(getBody().getMass() * 2.0f);
	}
}
