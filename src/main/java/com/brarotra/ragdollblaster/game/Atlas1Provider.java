/*
 * Built-in ragdoll choice backed by one set of atlas resources: a preview image, a head region for
 * thumbnails, and a template with a 16×16 head, a 10×20 torso and 2×10 limb parts. The second arm
 * region is drawn at scale 20, while the other limbs use 10.
 */
package com.brarotra.ragdollblaster.game;

import com.brarotra.ragdollblaster.entities.ragdoll.Ragdoll;
import com.brarotra.shootu.R;

class Atlas1Provider implements GameManager.RagdollProvider {
    final GameManager manager;

    Atlas1Provider(GameManager manager) {
        this.manager = manager;
    }

    @Override
    public int getPreviewResId() {
        return R.drawable.a_whole;
    }

    @Override
    public int getHeadResId() {
        return R.array.altas1_head;
    }

    @Override
    public Ragdoll.RagdollTemplate createRagdoll() {
        // A new template with new sprites is built on every call, so a caller can replace its head
        // image without affecting other templates.
        Ragdoll.RagdollTemplate.PartSpec head = new Ragdoll.RagdollTemplate.PartSpec(R.array.altas1_head, 20, 16f, 16f);
        Ragdoll.RagdollTemplate.PartSpec body = new Ragdoll.RagdollTemplate.PartSpec(R.array.altas1_body, 20, 10F, 20F);
        Ragdoll.RagdollTemplate.PartSpec arm1 = new Ragdoll.RagdollTemplate.PartSpec(R.array.altas1_arm1, 10, 2F, 10F);
        Ragdoll.RagdollTemplate.PartSpec arm2 = new Ragdoll.RagdollTemplate.PartSpec(R.array.altas1_arm2, 20, 2F, 10F);
        Ragdoll.RagdollTemplate.PartSpec leg1 = new Ragdoll.RagdollTemplate.PartSpec(R.array.altas1_leg1, 10, 2F, 10F);
        Ragdoll.RagdollTemplate.PartSpec leg2 = new Ragdoll.RagdollTemplate.PartSpec(R.array.altas1_leg2, 10, 2F, 10F);
        return new Ragdoll.RagdollTemplate(R.drawable.a_whole, head, body, arm1, arm2, leg1, leg2);
    }
}
