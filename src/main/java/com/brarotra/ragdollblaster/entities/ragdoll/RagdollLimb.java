/*
 * Limb segment whose physics body is a box sized by the spec's width and height.
 */
package com.brarotra.ragdollblaster.entities.ragdoll;

public class RagdollLimb extends RagdollSegment {

	public RagdollLimb(Ragdoll.RagdollTemplate.PartSpec spec) {
		super(spec.getSprite());
		createBox(spec.getWidth(), spec.getHeight());
		setFilter(0, 0, 1);
	}

}
