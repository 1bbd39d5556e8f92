package com.seltanix.androidgames.framework.impl;

import android.content.Context;
import android.view.View;

import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.Touch;

import java.util.List;

public class InputIm implements Input
{		
	KeyboardIm keyHandler;
	Touch TouchIm;
	
	
    public InputIm(Context context, View view, float sX, float sY, int tmaxy, int tmaxx, int swidth, int sheight, float ycoeff)
    {
    	keyHandler = new KeyboardIm(view);
    	TouchIm = new TouchIm(view, sX, sY, tmaxy, tmaxx, swidth, sheight, ycoeff);
    	
    }
    
    @Override
    public void TouchImCh(float sX, float sY)
    {
    	TouchIm.TouchImChng(sX, sY);
    }
    
    @Override
    public boolean keyPressed(int keyCode)
    {
        return keyHandler.keyPressed(keyCode);
    }
        
    @Override
    public boolean touchDown(int pointer)
    {
        return TouchIm.isTouchDown(pointer);
    }

    @Override
    public int getTouchX(int pointer)
    {
        return TouchIm.getTouchX(pointer);
    }
    
    @Override
    public int getTouchY(int pointer)
    {
        return TouchIm.getTouchY(pointer);
    }
    
    @Override
    public List<TouchEvent> getTouchEvents()
    {
        return TouchIm.getTouchEvents();
    }
    
    @Override
    public List<KeyEvent> getKeyEvents()
    {
        return keyHandler.getKeyEvents();
    }

	
}
