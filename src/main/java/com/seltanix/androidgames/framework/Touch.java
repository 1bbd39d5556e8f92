/*
 * Touch-listener contract for a view, exposing per-pointer touch state, coordinate scaling and the
 * queued touch events.
 */
package com.seltanix.androidgames.framework;

import android.view.View;

import java.util.List;

public interface Touch extends View.OnTouchListener
{
	public boolean isTouchDown(int pointer);
			
	public int getTouchX(int pointer);

	public int getTouchY(int pointer);
	
	public void setScale(float sX, float sY);
		
	public List<Input.TouchEvent> getTouchEvents();
		
}
