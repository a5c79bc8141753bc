/*
 * Runs onRun at most once; done is set first, so nested run calls skip it.
 */
package com.brarotra.framework.tasks;

public abstract class OneShotTask implements Task
{
	private boolean done;
	
	@Override
	public void run()
	{
		if (!done)
		{
			done = true;
			onRun();
		}
	}
	
	protected abstract void onRun();
	
	@Override
	public boolean isDone()
	{
		return done;
	}
}
