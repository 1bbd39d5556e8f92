/*
 * Plays one sound through a MediaPlayer that each constructor prepares at once, from a range of an
 * asset file or from a whole file descriptor, so play can start straight away. play and pause
 * check isPlaying first, so calling either one twice has no further effect. dispose stops playback
 * before releasing the player.
 */
package com.seltanix.androidgames.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.seltanix.androidgames.framework.SndMusic;

import java.io.FileDescriptor;
import java.io.IOException;

public class SndMusicIm implements SndMusic
{
	MediaPlayer mediaPlayer;

	public SndMusicIm(AssetFileDescriptor afd) throws IOException
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		mediaPlayer.prepare();
	}

	public SndMusicIm(FileDescriptor fd) throws IOException
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(fd);
		mediaPlayer.prepare();
	}

	@Override
	public void play()
	{
		if (!mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	@Override
	public void setLooping(boolean looping)
	{
		mediaPlayer.setLooping(looping);
	}

	@Override
	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}

	@Override
	public void pause()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	@Override
	public void dispose()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		mediaPlayer.release();
	}
}
