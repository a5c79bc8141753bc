/*
 * A unit of work with a run step and a completion check.
 */
package com.brarotra.framework.tasks;

public interface Task
{
	abstract void run();
	
	abstract boolean isDone();
}
