package com.seltanix.androidgames.framework;

public interface Graphics
{
	public static enum PixelmapFormat
	{
		ARGB8888, ARGB4444, RGB565
	}

	// reads the file nfile when it is given, else the asset fileName
	public Pixelmap newPixelmap(String fileName, PixelmapFormat format, String nfile);

	public void clear(int color);

	public void drawRect(int x, int y, int width, int height, int color);

	public void drawPixelmap(Pixelmap pixelmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

	public void drawText(String text, int x, int y, int color, int size);

	public int getWidth();

	public int getHeight();
}
