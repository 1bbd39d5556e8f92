/*
 * Entry class on the framework's game base; it only supplies LoadingScreen, which then switches to
 * GameScreen.
 */
package com.seltanix.gs1825;

import com.seltanix.androidgames.framework.Screen;
import com.seltanix.androidgames.framework.impl.MainGameIm;

public class MainActivity extends MainGameIm 
{

	@Override
	public Screen getFirstScreen()  //here start Loading Screen
	{
		return new LoadingScreen(this);
	}

}
