/*
 * Collects physics actors by group id while a level is built. connectAll joins consecutive members
 * of each group with joints. LevelManager clears the groups before each load so that groups do not
 * span levels.
 */
package com.brarotra.ragdollblaster.level.item;

import com.brarotra.framework.physics.BodyJoint;
import com.brarotra.framework.scene.PhysicsActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GroupManager {
    private static GroupManager instance = new GroupManager();

    public static GroupManager getInstance() {
        return instance;
    }

    /**
     * Maps a boxed group id to a list of actors in registration order.
     */
    private HashMap groups = new HashMap();

    private GroupManager() {

    }

    // Joins each member of the group to the next one at their midpoint.
    private void connectChain(ArrayList chain) {
        // A group of one member gets no joint.
        if (chain.size() < 2)
            return;

        // A group of n actors gets n - 1 joints; actors at x = 0 and x = 4 are joined at x = 2.
        for (int i = 0; i < chain.size() - 1; ++i) {
            PhysicsActor a1 = (PhysicsActor) chain.get(i);
            PhysicsActor a2 = (PhysicsActor) chain.get(i + 1);
            float cx = 0.5f * (a1.getX() + a2.getX());
            float cy = 0.5f * (a1.getY() + a2.getY());

            new BodyJoint().init(a1.getBody(), a2.getBody(), cx, cy, 0, 0.001f);

        }
    }

    public void register(int groupId, PhysicsActor physicsActor) {
        // The first registration for an id creates the list, and later ones append, so
        // registration order is chain order.
        if (!groups.containsKey(groupId))
            groups.put(groupId, new ArrayList());
        ((ArrayList) groups.get(groupId)).add(physicsActor);

    }

    public void clear() {
        groups.clear();
    }

    public void connectAll() {
        // Groups are visited in HashMap order, which is unspecified; only the order within a group
        // is kept.
        for (Iterator it = groups.values().iterator(); it.hasNext(); ) {
            ArrayList list = (ArrayList) it.next();
            connectChain(list);
        }
    }
}
