/*
 * Combines a keyboard handler and a touch handler behind the Input interface, forwarding every
 * call to one of them. The constructor builds both on the same view, and TouchIm registers itself
 * as that view's touch listener, so touch events start queueing as soon as this object exists.
 */
package com.seltanix.androidgames.framework.impl;

import android.content.Context;
import android.view.View;

import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.Touch;

import java.util.List;

public class InputIm implements Input
{		
	KeyboardIm keyHandler;
	Touch touchHandler;
	
	
    public InputIm(Context context, View view, float sX, float sY, int tmaxy, int tmaxx, int swidth, int sheight, float ycoeff)
    {
    	keyHandler = new KeyboardIm(view);
    	// The scale, size and ycoeff arguments only configure touch mapping; tmaxy is passed
    	// before tmaxx to match the TouchIm parameter order.
    	touchHandler = new TouchIm(view, sX, sY, tmaxy, tmaxx, swidth, sheight, ycoeff);
    	
    }
    
    @Override
    public void setScale(float sX, float sY)
    {
    	touchHandler.setScale(sX, sY);
    }
    
    @Override
    public boolean keyPressed(int keyCode)
    {
        return keyHandler.keyPressed(keyCode);
    }
        
    @Override
    public boolean touchDown(int pointer)
    {
        return touchHandler.isTouchDown(pointer);
    }

    @Override
    public int getTouchX(int pointer)
    {
        return touchHandler.getTouchX(pointer);
    }
    
    @Override
    public int getTouchY(int pointer)
    {
        return touchHandler.getTouchY(pointer);
    }
    
    @Override
    public List<TouchEvent> getTouchEvents()
    {
        return touchHandler.getTouchEvents();
    }
    
    @Override
    public List<KeyEvent> getKeyEvents()
    {
        return keyHandler.getKeyEvents();
    }

	
}
