/*
 * Wraps a Bitmap for GraphicsIm, which reads the field directly when drawing. dispose recycles the
 * Bitmap, so it cannot be drawn afterwards.
 */
package com.seltanix.androidgames.framework.impl;

import android.graphics.Bitmap;

import com.seltanix.androidgames.framework.Pixelmap;

public class PixelmapIm implements Pixelmap
{
	Bitmap bitmap;

	public PixelmapIm(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	@Override
	public int getWidth()
	{
		return bitmap.getWidth();
	}

	@Override
	public int getHeight()
	{
		return bitmap.getHeight();
	}

	@Override
	public void dispose()
	{
		bitmap.recycle();
	}
}
