/*
 * A loaded picture whose size can be read and whose memory dispose releases.
 */
package com.seltanix.androidgames.framework;

public interface Pixelmap
{
	public int getWidth();

	public int getHeight();

	public void dispose();
}
