/*
 * Runs the game loop on its own thread: each pass updates and presents the current screen, then
 * draws the frame buffer scaled onto the surface, letterboxed when ycoeff is far from 1. resume
 * starts a new thread and pause stops and joins it, so the two must alternate, beginning with
 * resume.
 */
package com.seltanix.androidgames.framework.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RenderViewIm extends SurfaceView implements Runnable
{
	MainGameIm game;	
    Bitmap frameBuff;
    SurfaceHolder sfHolder;
    Thread rThread = null;
	volatile boolean running = false;
	float ycoeff;

    public RenderViewIm(MainGameIm game, Bitmap frameBuff, float ycoeff)
    {
        super(game);
        this.game = game;
        this.frameBuff = frameBuff;
        this.ycoeff = ycoeff;
        sfHolder = getHolder();
    }
    
        
    public void resume()
    {
        running = true;
        rThread = new Thread(this);
        rThread.start();  
    }
    
    public void run()
    {
        Rect dstRect = new Rect();
        long startTime = System.nanoTime();
        while(running)
        {
        	// Spins without sleeping until the surface is valid.
        	if(!sfHolder.getSurface().isValid())
                continue;
        	
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();
        	
            // A true return restarts the clock, so time spent inside update is left out of the
            // next deltaTime.
            if(game.getCurrentScreen().update(deltaTime))
            {
                startTime = System.nanoTime();
            }            
            game.getCurrentScreen().present(deltaTime);            
            
            Canvas canvas = null;
        	
        	try
			{
				canvas = sfHolder.lockCanvas();
				if(canvas != null)
				{
					canvas.getClipBounds(dstRect);
					// Above 1.3 the height shrinks: with a 0..1000 clip and ycoeff 2, top = 250
					// and bottom = 750; below 0.75 the width shrinks by ycoeff itself, so 0.5 also
					// gives 250..750.
					if(ycoeff > 1.3)
					{
						dstRect.top = Math.round(((dstRect.bottom - dstRect.top) * (1.0f - 1.0f/ycoeff))/2.0f);
						dstRect.bottom = dstRect.top + Math.round(dstRect.bottom/ycoeff);
					}
					else if(ycoeff < 0.75)
					{
						dstRect.left = Math.round(((dstRect.right - dstRect.left) * (1.0f - ycoeff))/2.0f);
						dstRect.right = dstRect.left + Math.round(dstRect.right*ycoeff);
					}
					canvas.drawColor(0xff000000);
					canvas.drawBitmap(frameBuff, null, dstRect, null);
				}
			}
        	catch (Exception e)
			{}
        	finally
			{
				if(canvas != null)
				{
					sfHolder.unlockCanvasAndPost(canvas);
				}
			}
        }
    }

    public void pause()
    {
        running = false;
        while(true)
        {
            try
            {
                // Retries after interrupts until the thread has ended, so no frame is drawn after
                // pause returns.
                rThread.join();
                return;
            }
            catch (InterruptedException e)
            {
                
            }
        }
    }
}
