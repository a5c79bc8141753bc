/*
 * Singleton that updates registered Updatables in insertion order and defers membership changes.
 * schedule assigns an id and queues the object, unschedule queues its id, and flushPending applies
 * both at the start of the next update. Ids come from a pool of freed ids, smallest first, or else
 * from a counter starting at 1; -1 means no id. Removing an object calls its run, which for
 * ScheduledObject is its release.
 */
package com.brarotra.framework.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

public final class UpdateScheduler
{
    public static UpdateScheduler getInstance()
    {
        return instance;
    }

    private UpdateScheduler()
    {
    }

    private void freeId(int id)
    {
        // -1 is never pooled, so objects without an id free nothing.
        if (id != -1)
        {
            freeIds.add(id);
        }
    }

    private Updatable removeUpdatable(int id)
    {
        // byId is a raw map, hence the cast; removal from the ArrayList is a linear search.
        Updatable removed = (Updatable) byId.remove(id);
        if (removed != null)
        {
            updatables.remove(removed);
        }

        return removed;
    }

    private boolean isRegistered(Updatable updatable)
    {
        return byId.containsKey(updatable.getScheduleId());
    }

    private void addUpdatable(Updatable updatable)
    {
        // An object whose id is already mapped is skipped, so a duplicate in addQueue is added
        // once.
        if (updatable == null || byId.containsKey(updatable.getScheduleId()))
        {
            return;
        }

        updatables.add(updatable);
        byId.put(updatable.getScheduleId(), updatable);
    }

    private void flushPending()
    {
        if (!addQueue.isEmpty())
        {
            for (Updatable updatable : addQueue)
            {
                addUpdatable(updatable);
            }

            addQueue.clear();
        }

        if (!removeIds.isEmpty())
        {
            // Entries here are dropped and have their id freed without calling run, unlike
            // removeQueue entries.
            for (int id : removeIds)
            {
                Updatable updatable = removeUpdatable(id);
                if (updatable != null)
                {
                    updatable.setScheduleId(-1);
                }

                freeId(id);
            }

            removeIds.clear();
        }

        while (removeQueue.size() > 0)
        {
            int id = removeQueue.poll();
            // The object leaves byId before run is called, so an unschedule made during run takes
            // the immediate path and is not queued again. Freeing the same id twice leaves one
            // entry in the TreeSet.
            Updatable updatable = removeUpdatable(id);
            if (updatable != null)
            {
                updatable.run();
                updatable.setScheduleId(-1);
                freeId(id);
            }
        }
    }

    public Updatable getUpdatable(int id)
    {
        return (Updatable) byId.get(id);
    }

    public void update(float dt)
    {
        flushPending();

        // The size is re-read on each pass. schedule and unschedule only queue changes, so they do
        // not change this list during the loop.
        for (int i = 0; i < updatables.size(); ++i)
        {
            updatables.get(i).update(dt);
        }
    }

    public void schedule(Updatable updatable)
    {
        // Done objects and objects already holding an id are refused, so each object is assigned
        // at most one id at a time.
        if (updatable == null || updatable.isDone() || updatable.getScheduleId() != -1)
        {
            return;
        }

        if (isRegistered(updatable) || addQueue.contains(updatable))
        {
            return;
        }

        // Example: with freeIds {3, 7} and nextId 9, the object gets 3; with an empty pool it gets
        // 9 and nextId becomes 10.
        int id = obtainId();
        updatable.setScheduleId(id);
        addQueue.add(updatable);
    }

    public void pause()
    {
        if (!paused)
        {
            paused = true;
        }
    }

    public void unschedule(Updatable updatable)
    {
        int id = updatable.getScheduleId();
        // A registered object waits for the next flush. An object that is pending or unknown, and
        // whose id is not already queued, is released right away and pulled from addQueue. For
        // example, scheduling and then unscheduling before the next update calls run without ever
        // calling update.
        if (byId.containsKey(id))
        {
            removeQueue.add(id);
        }
        else if (!removeQueue.contains(id))
        {
            updatable.run();
            updatable.setScheduleId(-1);
            addQueue.remove(updatable);
            freeId(id);
        }
    }

    /**
     * Flushes first, so queued adds are released too, and each active object runs once and gives
     * its id back, so it can be scheduled again.
     */
    public void clear()
    {
        flushPending();

        for (int i = 0; i < updatables.size(); ++i)
        {
            Updatable updatable = updatables.get(i);
            updatable.run();
            // The id is freed before being reset, so it can be handed out again.
            freeId(updatable.getScheduleId());
            updatable.setScheduleId(-1);
        }

        updatables.clear();
        byId.clear();
        addQueue.clear();
        removeIds.clear();
        removeQueue.clear();
    }

    public int obtainId()
    {
        if (freeIds.size() > 0)
        {
            // TreeSet.first gives the smallest freed id, so low ids are reused first.
            int result = freeIds.first();
            freeIds.remove(result);
            return result;
        }
        else
        {
            return nextId++;
        }
    }

    private boolean paused;
    private int nextId = 1;
    private LinkedList<Updatable> addQueue = new LinkedList<Updatable>();
    private LinkedList<Integer> removeQueue = new LinkedList<Integer>();
    private LinkedList<Integer> removeIds = new LinkedList<Integer>();
    private TreeSet<Integer> freeIds = new TreeSet<Integer>();
    /**
     * Maps schedule id to the registered object.
     */
    private HashMap byId = new HashMap();
    private ArrayList<Updatable> updatables = new ArrayList<Updatable>();

    private static UpdateScheduler instance = new UpdateScheduler();
}
