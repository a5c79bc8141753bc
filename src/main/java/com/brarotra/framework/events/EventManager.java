/*
 * Singleton event bus that queues events and delivers each one, in registration order, to the
 * listeners registered for its type. Listener additions and removals wait in pending lists and are
 * applied only at the start of process, so a listener list never changes while an event is being
 * dispatched. Two queues alternate: enqueue writes to the current one, and process switches the
 * current index before draining the other, so events posted by listeners wait for the next process
 * call. Delivery of an event ends early once a listener marks it handled.
 */
package com.brarotra.framework.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public final class EventManager
{
	/**
	 * Maps each EventType to an ArrayList of listeners, without duplicates, filled by registerNow.
	 */
	private HashMap listeners = new HashMap();
	private LinkedList[] queues;
	private int currentQueue; 
    private final int queueCount = 2;
    private static EventManager instance = new EventManager();

    /**
     * Parallel lists: index i of types pairs with index i of pendingListeners. add skips
     * duplicate pairs, and remove drops the first match.
     */
    private static class PendingChanges
    {
    	public LinkedList types = new LinkedList();
    	public LinkedList pendingListeners = new LinkedList();
    	
    	public void clear()
    	{
    		types.clear();
    		pendingListeners.clear();
    	}
    	
    	public void add(EventType type, Listener listener)
    	{
			for (int i = 0; i < types.size(); i++)
			{
				if (((EventType)types.get(i)).equals(type) && ((Listener) pendingListeners.get(i)).equals(listener))
					return;
			}
    		types.add(type);
    		pendingListeners.add(listener);
    	}
    	
    	public void remove(EventType type, Listener listener)
    	{
			for (int i = 0; i < types.size(); i++)
			{
				if (((EventType)types.get(i)).equals(type) && ((Listener) pendingListeners.get(i)).equals(listener))
				{
					types.remove(i);
					pendingListeners.remove(i);
					break;
				}
			}
    	}
    };
    
    private PendingChanges pendingAdds = new PendingChanges();;
    private PendingChanges pendingRemoves = new PendingChanges();
    
    private EventManager()
    {
    	queues = new LinkedList[queueCount];
    	for (int i = 0; i < queueCount; i++)
    	{
    		queues[i] = new LinkedList();
    	}
    }
    
    public static EventManager getInstance()
    {
    	return instance;
    }
    
    private void dispatch(Event event)
    {
    	// An event whose type was never registered has no list and is dropped.
    	ArrayList<Listener> eventList = (ArrayList<Listener>) listeners.get(event.getType());
    	if (eventList != null)
    	{ 
			// The handled check runs before each call, so an event already handled, for example by
			// markAllHandled, reaches no listener.
			for (int i = 0; i < eventList.size() && !event.isHandled(); i++) 
				eventList.get(i).onEvent(event);
    	}
    }
    
    private void registerNow(EventType type, Listener listener) 
    {
    	if (listeners.containsKey(type) == true)
	    {
	    	if (((ArrayList) listeners.get(type)).contains(listener) == false)
	    		((ArrayList) listeners.get(type)).add(listener);
	    }
    	else
    	{
    		listeners.put(type, new ArrayList());
    		((ArrayList) listeners.get(type)).add(listener);
    	} 
    }
    
    private void flushPending() 
    {
    	if (!pendingAdds.types.isEmpty()) 
    	{
    		for (int i = 0 ; i < pendingAdds.types.size(); i++) 
    		{
    			// Adds run before removes; addListener and removeListener each cancel the opposite
    			// pending entry, so a pair sits in at most one list.
    			registerNow((EventType)pendingAdds.types.get(i), (Listener)pendingAdds.pendingListeners.get(i));
    		}
    		
    		pendingAdds.clear();
    	}
    	
    	if (!pendingRemoves.types.isEmpty()) 
    	{
    		for (int i = 0 ; i < pendingRemoves.types.size(); i++) 
    		{
    			unregisterNow((EventType)pendingRemoves.types.get(i), (Listener)pendingRemoves.pendingListeners.get(i));
    		}
    		
    		pendingRemoves.clear();
    	}
    }
    
    private void unregisterNow(EventType type, Listener listener) 
    {
    	if (listeners.containsKey(type))
    	{
    		((ArrayList) listeners.get(type)).remove(listener);
    	}
    }
    
    public void post(EventType type)
    {
    	enqueue(new Event(type));
    }
    
    public void addListener(EventType type, Listener listener)
    {
    	pendingAdds.add(type, listener);
    	// Cancels an unflushed removeListener for the same pair, so the last call before process
    	// wins.
    	pendingRemoves.remove(type, listener);
    }
    
    public void enqueue(Event event)
    {
    	queues[currentQueue].add(event);
    }
    
    public void process() 
    {
    	flushPending();
    	int processingQueue = this.currentQueue;
    	// events posted while dispatching go to the other queue
    	this.currentQueue = (this.currentQueue + 1) % queueCount;
    	
    	LinkedList queue = queues[processingQueue];
    	Event event = (Event)queue.poll();
    	while (event != null)
    	{
        	dispatch(event);
        	event = (Event)queue.poll();	
    	}
    }
    
    public void removeListener(EventType type, Listener listener)
    {
    	pendingRemoves.add(type, listener);
    	pendingAdds.remove(type, listener);
    }
    
    /**
     * Only events still waiting in either queue are marked; process still polls and discards them
     * without reaching listeners.
     */
    public void markAllHandled()
    {
    	for (LinkedList queue : queues)
    	{
    		for (Object o : queue)
    			((Event)o).setHandled(true);
    	}
    }
}
