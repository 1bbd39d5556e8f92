/*
 * Defines the polling contract a game uses for input: current key and touch state by pointer, a
 * scale setter for touch coordinates, and lists of queued key and touch events, each event a small
 * mutable record whose type is one of its constants.
 */
package com.seltanix.androidgames.framework;

import java.util.List;

public interface Input
{
	public static class KeyEvent
	{
		public static final int KEY_DOWN = 0;
		public static final int KEY_UP = 1;
		public int type;
		public int keyCode;
		public char keyChr;
	}

    public static class TouchEvent
	{
		public static final int TOUCH_DOWN = 0;
		public static final int TOUCH_UP = 1;
		public static final int TOUCH_DRAGGED = 2;
		public int type;
		public int x, y;
		public int pointer;
	}

	public boolean keyPressed(int keycode);
	
	public boolean touchDown(int pointer);
	
	public int getTouchX(int pointer);

	public int getTouchY(int pointer);
	
	public void setScale(float sX, float sY);
	
	public List<KeyEvent> getKeyEvents();
	
	public List<TouchEvent> getTouchEvents();
	
    
}
