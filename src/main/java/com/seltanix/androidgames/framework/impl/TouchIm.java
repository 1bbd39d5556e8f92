/*
 * Turns raw touch events on a view into single-pointer events in game coordinates. onTouch runs on
 * the UI thread, maps each event, updates the latest touch state and appends the event to a
 * buffer; getTouchEvents, called from the game loop, recycles the previously returned events into
 * the pool and hands back the buffered ones. Every access holds the object's lock because both
 * threads share the lists and state.
 */
package com.seltanix.androidgames.framework.impl;

import android.view.MotionEvent;
import android.view.View;

import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.ObjectsMem;
import com.seltanix.androidgames.framework.Touch;

import java.util.ArrayList;
import java.util.List;

public class TouchIm implements Touch
{	
	/**
	 * List handed to the caller; its events stay valid only until the next getTouchEvents call,
	 * which returns them to the pool and refills this same list.
	 */
	List<Input.TouchEvent> touchEvents = new ArrayList<Input.TouchEvent>();
	/**
	 * Collects events from onTouch between two getTouchEvents calls.
	 */
	List<Input.TouchEvent> touchEventsBuff = new ArrayList<Input.TouchEvent>();
	ObjectsMem<Input.TouchEvent> touchEventsPool;
	boolean isTouched;
	int touchX;
	int touchY;
	int tmaxx;
	int tmaxy;
	float scaleX;
	float scaleY;
	int scrWidth;
	int scrHeight;
	float coeff;
	
    public TouchIm(View view, float sX, float sY, int tmaxy, int tmaxx, int swidth, int sheight, float ycoeff)
    {
    	ObjectsMem.MemObjects<Input.TouchEvent> factory = new ObjectsMem.MemObjects<Input.TouchEvent>() {
            @Override
            public Input.TouchEvent createObject() {
                return new Input.TouchEvent();
            }
        };
        touchEventsPool = new ObjectsMem<Input.TouchEvent>(factory, 100);
        view.setOnTouchListener(this);
        
        scaleX = sX;
        scaleY = sY;
        this.tmaxy = tmaxy;
        this.tmaxx = tmaxx;
        scrWidth = swidth;
        scrHeight = sheight;
        coeff = ycoeff;        
    }
    
    @Override
    public void setScale(float sX, float sY)
    {
    	scaleX = sX;
    	scaleY = sY;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
    	int viewX, viewY;
    	int[] ipos;
    	ipos = new int[2];
        // The view's own screen offset is subtracted from the raw coordinates so positions are
        // relative to the view.
        v.getLocationOnScreen(ipos);
        viewX = ipos[0];
        viewY = ipos[1];
        synchronized(this)
        {        	
        	Input.TouchEvent touchEvent = touchEventsPool.newObject();
        	// Any action other than down, move, up or cancel, including a second finger's press,
        	// goes back to the pool and is ignored.
        	switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                	touchEvent.type = Input.TouchEvent.TOUCH_DOWN;
                    isTouched = true;
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                	touchEvent.type = Input.TouchEvent.TOUCH_DRAGGED;
                    isTouched = true;
                    break;
                    
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                	touchEvent.type = Input.TouchEvent.TOUCH_UP;
                    isTouched = false;
                    break;

                default:
                	touchEventsPool.free(touchEvent);
                	return true;
            }
        	// Below 0.75 the picture has side bars, so they are cut off and the remaining width is
        	// scaled to 0..tmaxx; e.g. scrWidth 1000 and coeff 0.5 give xExtra 250 and width 500,
        	// so a raw x of 500 on a view at 0 maps to tmaxx/2.
        	if(coeff < 0.75)
        	{
        		int xExtra = Math.round ((scrWidth * (1.0f - coeff))/2.0f);
        		int xNewWdth = scrWidth - xExtra*2;
        		touchEvent.x = touchX = (int) (tmaxx * ((event.getRawX() - xExtra - viewX) / xNewWdth));        		
        	}
        	else
        	{
        		touchEvent.x = touchX = (int) (scaleX * (event.getRawX() - viewX));
        	}
        	// Same for top and bottom bars when coeff exceeds 1.3, using 1/coeff as the visible
        	// fraction.
        	if(coeff > 1.3)
        	{
        		int yExtra = Math.round((scrHeight * (1.0f - 1.0f/coeff))/2.0f);
        		int yNewHght = scrHeight - yExtra*2;   
        		touchEvent.y = touchY = (int) (tmaxy * ((event.getRawY() - viewY - yExtra) / yNewHght));  
        	}
        	else
        	{                            
        		touchEvent.y = touchY = (int) (scaleY * (event.getRawY() - viewY)); 
        	}
        	
            // Touches in the bars or beyond the game area fall outside 0..tmax-1 and are not
            // queued, though touchX, touchY and isTouched have already changed.
            if(touchY < 0 || touchY >= tmaxy || touchX < 0 || touchX >= tmaxx) 
            	return true;
            touchEventsBuff.add(touchEvent);            
        }
        return true;
    }

    @Override
    public boolean isTouchDown(int pointer)
    {
        synchronized(this)
        {
            // Only pointer 0 is tracked; getTouchX and getTouchY ignore their argument and report
            // the last mapped position.
            if(pointer == 0)
                return isTouched;
            else
                return false;
        }
    }

    @Override
    public int getTouchX(int pointer)
    {
        synchronized(this)
        {
            return touchX;
        }
    }
    
    @Override
    public int getTouchY(int pointer)
    {
        synchronized(this)
        {
            return touchY;
        }
    }
    
    @Override
    public List<Input.TouchEvent> getTouchEvents()
    {
        synchronized(this)
        {
            int len = touchEvents.size();
            for( int i = 0; i < len; i++)
                touchEventsPool.free(touchEvents.get(i));
            touchEvents.clear();
            touchEvents.addAll(touchEventsBuff);
            touchEventsBuff.clear();
            return touchEvents;
        }
    }
    
}
