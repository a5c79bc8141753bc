/*
 * Stands in for the native Box2D wrapper's contact, over a JBox2D Contact.
 * JBox2D reuses its contacts, so the two body ids are read when this is made.
 */
package com.box2d;

public class Contact
{
    private final int idA;
    private final int idB;

    public Contact(org.jbox2d.dynamics.contacts.Contact contact)
    {
        idA = idOf(contact.getFixtureA().getBody());
        idB = idOf(contact.getFixtureB().getBody());
    }

    private static int idOf(org.jbox2d.dynamics.Body body)
    {
        Object owner = body.getUserData();
        return owner instanceof Body ? ((Body) owner).id : -1;
    }

    /** Id of the first body, -1 when it has none. */
    public int getIdA()
    {
        return idA;
    }

    /** Id of the second body, -1 when it has none. */
    public int getIdB()
    {
        return idB;
    }
}
