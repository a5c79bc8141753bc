/*
 * Stands in for the obfuscated native Box2D wrapper's contact (com.box2d.d), over a JBox2D
 * Contact. JBox2D reuses its contacts, so the two body ids are read when this is made.
 */
package com.box2d;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.contacts.Contact;

public class d
{
    private final int idA;
    private final int idB;

    public d(Contact contact)
    {
        idA = idOf(contact.getFixtureA().getBody());
        idB = idOf(contact.getFixtureB().getBody());
    }

    private static int idOf(Body body)
    {
        Object owner = body.getUserData();
        return owner instanceof a ? ((a) owner).id : -1;
    }

    /** Id of the first body, -1 when it has none. */
    public int b()
    {
        return idA;
    }

    /** Id of the second body, -1 when it has none. */
    public int c()
    {
        return idB;
    }
}
