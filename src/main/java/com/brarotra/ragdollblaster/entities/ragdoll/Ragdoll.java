/*
 * Builds and drives a jointed physics figure. A RagdollTemplate supplies one sprite spec per part,
 * and RagdollRig.build turns it into ten segments (head, torso, and an upper and lower segment for
 * each of two arms and two legs) tied by nine angle-limited joints. Ragdoll wraps the rig as a
 * scene actor. setPose places the figure upright around a point and rotates it, launch sets every
 * segment moving and marks it Flying, and update calls reset once the torso leaves the screen by
 * more than bound, which parks the rig off-screen, frozen and disabled. Torso collisions are
 * forwarded as BallCollide events carrying the other object's id.
 */
package com.brarotra.ragdollblaster.entities.ragdoll;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.physics.BodyJoint;
import com.brarotra.framework.events.CollideEvent;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.ValueEvent;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.Renderable;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.scene.PhysicsActor;

import javax.microedition.khronos.opengles.GL10;

public class Ragdoll extends PhysicsActor {
	/**
	 * StandTo is the initial state and the one reset returns to; launch switches to Flying, the
	 * only state in which update checks the torso against the screen edges.
	 */
	public enum Status {
		Flying, StandTo
	}
	
	private RagdollRig rig;
	/**
	 * Off-screen margin, twice the torso's width: update resets once the torso is past it, and
	 * reset parks the rig at twice this distance to the left.
	 */
	private float bound;
	private Status status = Status.StandTo;
	
	public static class RagdollTemplate {
		public static class PartSpec {
			private BaseSprite sprite = new BaseSprite();
			private float width;
			private float height;
			
			/**
			 * Loads the sprite region from a resource id and applies the scale; w and h are the
			 * box size RagdollLimb uses for its physics shape.
			 */
			public PartSpec(int regionId, int scale, float w, float h) {
				sprite.setRegionById(Integer.valueOf(regionId));
				sprite.setScale(scale);
				width = w;
				height = h;
			}
			
			public BaseSprite getSprite() {
				return sprite;
			}
			
			/**
			 * Segments read the sprite's region or texture in their constructor, so this must be
			 * called before a Ragdoll is built from the template for the new image to show.
			 */
			public void applySprite(BaseSprite baseSprite) {
				if (baseSprite.hasRegion())
					sprite.setRegion(baseSprite.getRegion());
				else
					sprite.setTexture(baseSprite.getTexture());
			}
			
			public float getWidth() {
				return width;
			}
			
			public float getHeight() {
				return height;
			}
		}

		public int imageId;
		public PartSpec[] parts;
		public PartSpec head;
		public PartSpec torso;
		
		/**
		 * The eight parts fill rig bodies 2 to 9 in pairs, giving each arm and leg an upper and a
		 * lower segment; arm1 and leg1 are the first of each pair and arm2 and leg2 the second, so
		 * both arms share specs and both legs share specs.
		 */
		public RagdollTemplate(int ragdollImageId, PartSpec headSpec,
				PartSpec bodySpec, PartSpec arm1, PartSpec arm2, PartSpec leg1,
				PartSpec leg2) {
			parts = new PartSpec[8];
			imageId = ragdollImageId;
			head = headSpec;
			torso = bodySpec;
			parts[0] = arm1;
			parts[1] = arm2;
			parts[2] = arm1;
			parts[3] = arm2;
			parts[4] = leg1;
			parts[5] = leg2;
			parts[6] = leg1;
			parts[7] = leg2;
		}
	}

	/**
	 * Owns the segments and joints: head at bodies[0], torso at bodies[1], arm pairs at 2–3 and
	 * 4–5, and leg pairs at 6–7 and 8–9. Every method except build needs build to have run,
	 * because bodies is null before it and after destroy.
	 */
	private static class RagdollRig {
		private BodyJoint[] joints;
		private RagdollSegment[] bodies;
		private RagdollTorso torso;
		private RagdollHead head;
		private float totalMass;
		private RagdollTemplate spec;

		public RagdollRig(RagdollTemplate template) {
			spec = template;
		}

		// The joint is anchored at the top centre of partB.
		private void linkJoint(BodyJoint joint, RagdollSegment partA,
				RagdollSegment partB, float lowerAngle, float upperAngle) {
			joint.init(partB.getBody(), partA.getBody(), partB.getX(), partB.getTop(),
					lowerAngle, upperAngle);
		}

		// Rotates the part around (originX, originY) by angle.
		private void placeBody(RagdollSegment part, float originX,
				float originY, float angle) {
			// The offset from the origin is rotated rather than the position itself, so the part
			// keeps its distance to the origin and swings around the torso instead of around (0,
			// 0).
			float[] relativePos = new float[] { part.getX() - originX, part.getY() - originY };
			MathUtils.rotateVector(relativePos, angle);
			part.setPosition(relativePos[0] + originX, relativePos[1] + originY);
			// The rotation is set absolutely through toBodyAngle, while the position is rotated
			// from wherever the part currently is.
			part.setRotation(MathUtils.toBodyAngle(angle));
		}

		// Places head, arms and legs relative to the torso centred at (centerX, centerY).
		private void layoutParts(float centerX, float centerY) {
			torso.setPosition(centerX, centerY);
			// Each placement reads edges of parts placed earlier in this method, so the order
			// matters; the 0.1 factors overlap neighbouring parts by a tenth of a height.
			head.setPositionBelow(centerX, torso.getTop() + 0.1f * torso.getHeight());
			// Upper arms sit a quarter of the torso width in from its left and right edges; thighs
			// sit half their own width in from those edges.
			bodies[2].setPositionAbove(torso.getLeft()
					+ 0.25f * torso.getWidth(), head.getBottom() + 0.1f
					* torso.getHeight());
			bodies[3].setPositionAbove(bodies[2].getX(),
					bodies[2].getBottom() - 0.1f * bodies[3].getHeight());
			bodies[4].setPositionAbove(torso.getRight()
					- 0.25f * torso.getWidth(), head.getBottom() + 0.1f
					* torso.getHeight());
			bodies[5].setPositionAbove(bodies[4].getX(),
					bodies[4].getBottom() - 0.1f * bodies[4].getHeight());
			bodies[6].setPositionAbove(torso.getLeft()
					+ 0.5f * bodies[6].getWidth(), torso.getBottom() - 0.1f
					* torso.getHeight());
			bodies[7].setPositionAbove(bodies[6].getX(),
					bodies[6].getBottom() - 0.1f * bodies[6].getHeight());
			bodies[8].setPositionAbove(torso.getRight()
					- 0.5f * bodies[8].getWidth(), torso.getBottom() - 0.1f
					* torso.getHeight());
			bodies[9].setPositionAbove(bodies[8].getX(),
					bodies[8].getBottom() - 0.1f * bodies[9].getHeight());
		}

		public void destroy() {
			// Unschedules every segment and then drops both arrays, which is how build tells a
			// first build from a rebuild.
			for (RagdollSegment body : bodies)
				body.unschedule();
			bodies = null;
			joints = null;
		}

		public void draw(GL10 gl, float displacement) {
			// Starts at 1 to skip the head in bodies[0], then draws the head last so it appears
			// over the torso and limbs.
			for (int i = 1; i < bodies.length; i++)
				bodies[i].render(gl, displacement);
			head.render(gl, displacement);
		}

		public void setEnabledAll(boolean enabled) {
			for (RagdollSegment body : bodies)
				body.setBodyEnabled(enabled);
		}

		public void setVisibleAll(boolean visible) {
			// Visibility goes through setEnabled on the sprite, while setEnabledAll toggles the
			// physics bodies instead.
			for (RagdollSegment body : bodies)
				body.setEnabled(visible);
		}

		public RagdollTorso getTorso() {
			return torso;
		}

		public void translate(float dx, float dy) {
			for (RagdollSegment body : bodies)
				body.translate(dx, dy);
		}

		public void refresh() {
			for (RagdollSegment body : bodies)
				body.resetVelocity();
		}

		public void setFrozen(boolean frozen) {
			for (RagdollSegment body : bodies)
				body.setSavePosition(frozen);
		}

		public void moveTo(float targetX, float targetY) {
			// Shifts all segments by the torso's offset from the target, so the pose is kept; for
			// example, a torso at (5, 3) and a target of (0, 0) translate everything by (-5, -3).
			translate(targetX - torso.getX(), targetY - torso.getY());
		}

		public boolean isSettled() {
			// Returns true only when every segment's physics body is active; a single inactive
			// body gives false.
			for (RagdollSegment body : bodies) {
				if (!body.getBody().isActive())
					return false;
			}
			return true;
		}

		public void setVelocity(float vx, float vy) {
			for (RagdollSegment body : bodies)
				body.setVelocity(vx, vy);
		}

		public void update(float bodyAngle) {
			// The torso centre is read once before the loop; the torso itself is in bodies and
			// stays in place because its offset is zero, but its rotation is still set.
			float centerX = torso.getX();
			float centerY = torso.getY();
			for (RagdollSegment body : bodies)
				placeBody(body, centerX, centerY, bodyAngle);
		}

		public float getTotalMass() {
			return totalMass;
		}

		public void build() {
			// Rebuilding destroys the old segments first, so the previous bodies are unscheduled
			// before being replaced.
			boolean rebuilding = bodies != null || joints != null;
			if (rebuilding)
				destroy();

			bodies = new RagdollSegment[10];
			joints = new BodyJoint[9];

			bodies[0] = head = new RagdollHead(spec.head);
			bodies[1] = torso = new RagdollTorso(spec.torso);
			for (int i = 2; i < bodies.length; i++)
				bodies[i] = new RagdollLimb(spec.parts[i - 2]);

			// Parts are laid out at the origin before the joints are linked, because linkJoint
			// reads partB's current position for each anchor.
			layoutParts(0, 0);

			// Limits: head to torso within about ±60 degrees; each upper arm to the torso over a
			// half-turn, one arm on the negative side and the other on the positive; each thigh
			// within ±90 degrees; each elbow and knee within about ±144 degrees.
			for (int i = 0; i < joints.length; i++)
				joints[i] = new BodyJoint();
			// Joint limits are in radians.
			linkJoint(joints[0], head, torso, -1.0471975F, 1.0471975F);
			linkJoint(joints[1], torso, bodies[2], -3.1415927F, 0);
			linkJoint(joints[2], bodies[2], bodies[3], -2.5132742F,
					2.5132742F);
			linkJoint(joints[3], torso, bodies[4], 0, 3.1415927F);
			linkJoint(joints[4], bodies[4], bodies[5], -2.5132742F,
					2.5132742F);
			linkJoint(joints[5], torso, bodies[6], -1.5707964F,
					1.5707964F);
			linkJoint(joints[6], bodies[6], bodies[7], -2.5132742F,
					2.5132742F);
			linkJoint(joints[7], torso, bodies[8], -1.5707964F,
					1.5707964F);
			linkJoint(joints[8], bodies[8], bodies[9], -2.5132742F,
					2.5132742F);

			// Summed from the built bodies, so it reflects the material values in RagdollSegment
			// at build time.
			totalMass = 0.0F;
			for (RagdollSegment body : bodies)
				totalMass += body.getBody().getMass();
		}
	}

	/**
	 * Builds the rig right away so the segments exist from construction, and bound is taken from
	 * the built torso; the actor subscribes to Collide events and renders at the highest priority.
	 */
	public Ragdoll(RagdollTemplate ragdollDescriptor) {
		rig = new RagdollRig(ragdollDescriptor);
		rig.build();
		bound = 2f * rig.getTorso().getWidth();

		addEventType(EventType.Collide);
		register();
		setRenderPriority(Renderable.PRIORITY.HIGHEST);
		setRegistered(true);
	}

	public void setPose(float centerX, float centerY, float bodyAngle) {
		// When any body is inactive, all segments are made visible first; the layout then places
		// the figure upright at (centerX, centerY), and update rotates the whole figure by
		// bodyAngle around the torso.
		if (!rig.isSettled())
			rig.setVisibleAll(true);
		rig.layoutParts(centerX, centerY);
		rig.update(bodyAngle);
	}

	@Override
	public void onEvent(Event e) {
		if (e.getType().equals(EventType.Collide)) {
			CollideEvent ce = (CollideEvent) e;
			// Only collisions involving the torso are forwarded; getOtherId is given the torso's
			// schedule id to find the other party.
			int ballId = ce.getOtherId(rig.getTorso().getScheduleId());
			// -100 is the no-match result
			if (ballId != -100)
				EventManager.getInstance().enqueue(
						new ValueEvent(EventType.BallCollide, ballId));
		}
	}

	@Override
	public void render(GL10 gl, float alpha) {
		rig.draw(gl, alpha);
	}

	@Override
	public void update(float delta) {
		// Example: a torso width of 20 gives bound 40, so on an 800-wide screen the ragdoll resets
		// when the torso's x drops below -40 or passes 840, or when its y passes the screen height
		// plus 40.
		if (status.equals(Status.Flying)) {
			float centerX = rig.getTorso().getX();
			float centerY = rig.getTorso().getY();
			if (centerX < -bound
					|| centerX > RenderContext.getInstance().getWidth()
							+ bound
					|| centerY > RenderContext.getInstance().getHeight()
							+ bound)
				reset();
		}
	}

	@Override
	protected void onRelease() {
		// Segments are unscheduled before the rig is dropped; any later call that uses rig fails,
		// because rig is null.
		rig.destroy();
		rig = null;
		super.onRelease();
	}

	public void launch(float vx, float vy) {
		// Unfreeze and enable come before refresh clears the velocities, and setVelocity comes
		// last so the launch speed is not wiped.
		rig.setFrozen(false);
		rig.setEnabledAll(true);
		rig.refresh();
		rig.setVelocity(vx, vy);
		status = Status.Flying;
		setRegistered(true);
	}

	public float getMass() {
		return rig.getTotalMass();
	}

	public void reset() {
		// Parking at -2 × bound puts the torso beyond the -bound limit that update checks, then
		// the bodies are frozen and disabled.
		rig.moveTo(-2 * bound, 0);
		rig.setFrozen(true);
		rig.setEnabledAll(false);
		setRegistered(false);
		status = Status.StandTo;
	}

}
