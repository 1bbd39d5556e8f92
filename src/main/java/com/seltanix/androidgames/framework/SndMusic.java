/*
 * A piece of music or sound that can play, loop, pause and be released.
 */
package com.seltanix.androidgames.framework;

public interface SndMusic
{
	public void play();

	public void setLooping(boolean looping);

	public boolean isPlaying();

	public void pause();

	public void dispose();
}
