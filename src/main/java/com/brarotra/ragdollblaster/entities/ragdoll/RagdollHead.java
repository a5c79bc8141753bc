/*
 * Head segment: a circular physics body of radius 4, whatever size the spec gives.
 */
package com.brarotra.ragdollblaster.entities.ragdoll;

public class RagdollHead extends RagdollSegment {

	public RagdollHead(Ragdoll.RagdollTemplate.PartSpec spec) {
		super(spec.getSprite());
		createCircle(4);
		setFilter(0, 0, 1);
	}
}
