/*
 * Event kinds as enum constants, whose declared order gives their ordinals.
 */
package com.brarotra.framework.events;

public enum EventType
{
	SingleTap,
	DoubleTap,
	Collide,
	SensorContact,
	BallCollide,
	JointCreated,
	LoadLevel,
	LevelUp,
	LevelDown,
	LevelFinished,
	Restart,
	MainMenu,
	GameBegin,
	Shoot,
	SoundOn,
	SoundOff
}
