/*
 * Draws into one off-screen Bitmap through a Canvas built on it, so every clear, rectangle,
 * picture and text call lands in that frame buffer, whose size getWidth and getHeight report.
 * newPixelmap decodes a picture from a file path or an asset into a PixelmapIm. drawPixelmap reads
 * the Bitmap straight out of that class, so it accepts only PixelmapIm pictures such as
 * newPixelmap returns. The Paint and both Rects are shared by all drawing calls.
 */
package com.seltanix.androidgames.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Pixelmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GraphicsIm implements Graphics
{
	AssetManager assets;
	Bitmap frameBuffer;
	Canvas canvas;
	Paint paint = new Paint();
	/**
	 * Reused by each drawPixelmap call, so drawing makes no new rectangles.
	 */
	Rect srcRect = new Rect();
	Rect dstRect = new Rect();

	public GraphicsIm(AssetManager assets, Bitmap frameBuffer)
	{
		this.assets = assets;
		this.frameBuffer = frameBuffer;
		canvas = new Canvas(frameBuffer);
		paint.setAntiAlias(true);
	}

	@Override
	public Pixelmap newPixelmap(String fileName, PixelmapFormat format, String nfile)
	{
		Bitmap.Config config;
		// Formats map one to one onto Bitmap configs; any other value, null included, falls to
		// ARGB_8888.
		if (format == PixelmapFormat.RGB565)
			config = Bitmap.Config.RGB_565;
		else if (format == PixelmapFormat.ARGB4444)
			config = Bitmap.Config.ARGB_4444;
		else
			config = Bitmap.Config.ARGB_8888;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;

		String name = nfile != null ? nfile : fileName;
		Bitmap bitmap;
		try (InputStream in = nfile != null ? new FileInputStream(nfile) : assets.open(fileName))
		{
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load pixelmap '" + name + "'", e);
		}
		// decodeStream returns null instead of throwing when it cannot read the data, so that case
		// needs its own error.
		if (bitmap == null)
			throw new RuntimeException("Couldn't decode pixelmap '" + name + "'");
		return new PixelmapIm(bitmap);
	}

	@Override
	public void clear(int color)
	{
		canvas.drawColor(color);
	}

	@Override
	public void drawRect(int x, int y, int width, int height, int color)
	{
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		// Canvas takes the right and bottom edges, so x 5 with width 10 covers 5 up to 15.
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	@Override
	public void drawPixelmap(Pixelmap pixelmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int dstWidth, int dstHeight)
	{
		// srcX 32 with srcWidth 16 selects 32 up to 48, and that part is scaled to fill dstWidth
		// by dstHeight.
		srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
		dstRect.set(x, y, x + dstWidth, y + dstHeight);
		canvas.drawBitmap(((PixelmapIm) pixelmap).bitmap, srcRect, dstRect, null);
	}

	@Override
	public void drawText(String text, int x, int y, int color, int size)
	{
		paint.setColor(color);
		paint.setTextSize(size);
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public int getWidth()
	{
		return frameBuffer.getWidth();
	}

	@Override
	public int getHeight()
	{
		return frameBuffer.getHeight();
	}
}
