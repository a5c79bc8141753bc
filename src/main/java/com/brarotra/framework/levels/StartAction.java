/*
 * One no-argument void method, so an anonymous class can supply it.
 */
package com.brarotra.framework.levels;

/**
 * Builds a level; GameManager.startGame runs it once after resetting the game.
 */
public interface StartAction
{
    public void start();
}
