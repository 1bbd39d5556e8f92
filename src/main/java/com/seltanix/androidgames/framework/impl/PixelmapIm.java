package com.seltanix.androidgames.framework.impl;

import android.graphics.Bitmap;

import com.seltanix.androidgames.framework.Graphics.PixelmapFormat;
import com.seltanix.androidgames.framework.Pixelmap;

public class PixelmapIm implements Pixelmap
{
	Bitmap bitmap;
	PixelmapFormat format;

	public PixelmapIm(Bitmap bitmap, PixelmapFormat format)
	{
		this.bitmap = bitmap;
		this.format = format;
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
