/*
 * Records key presses from a View. onKey runs on the UI thread, updates a table of held keys and
 * queues a pooled event. getKeyEvents hands back every event queued since its previous call. Both
 * lock on this object. The events in the list from the previous getKeyEvents call go back to the
 * pool on the next call, so a caller must be finished with one list before asking for the next.
 */
package com.seltanix.androidgames.framework.impl;

import android.view.View;

import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.ObjectsMem;

import java.util.ArrayList;
import java.util.List;

public class KeyboardIm implements View.OnKeyListener
{
	/**
	 * Indexed by key code; only codes 1 to 127 are tracked, and keyPressed answers false for codes
	 * outside 0 to 127.
	 */
	boolean[] pressedKeys = new boolean[128];
	ObjectsMem<Input.KeyEvent> keyEventPool;
	List<Input.KeyEvent> keyEventsBuff = new ArrayList<Input.KeyEvent>();
	List<Input.KeyEvent> keyEvents = new ArrayList<Input.KeyEvent>();

	public KeyboardIm(View view)
	{
		ObjectsMem.MemObjects<Input.KeyEvent> factory = new ObjectsMem.MemObjects<Input.KeyEvent>() {
			@Override
			public Input.KeyEvent createObject() {
				return new Input.KeyEvent();
			}
		};
		keyEventPool = new ObjectsMem<Input.KeyEvent>(factory, 100);
		view.setOnKeyListener(this);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public boolean onKey(View v, int keyCode, android.view.KeyEvent event)
	{
		// Batches of repeated keys are left unhandled so the view passes them on.
		if (event.getAction() == android.view.KeyEvent.ACTION_MULTIPLE)
			return false;
		synchronized(this)
		{
			Input.KeyEvent keyEvent = keyEventPool.newObject();
			keyEvent.keyCode = keyCode;
			keyEvent.keyChr = (char) event.getUnicodeChar();
			if (event.getAction() == android.view.KeyEvent.ACTION_DOWN)
			{
				keyEvent.type = Input.KeyEvent.KEY_DOWN;
				if (keyCode > 0 && keyCode < 128)
					pressedKeys[keyCode] = true;
			}
			else
			{
				keyEvent.type = Input.KeyEvent.KEY_UP;
				if (keyCode > 0 && keyCode < 128)
					pressedKeys[keyCode] = false;
			}
			keyEventsBuff.add(keyEvent);
		}
		return true;
	}

	public boolean keyPressed(int keyCode)
	{
		if (keyCode < 0 || keyCode > 127)
			return false;
		return pressedKeys[keyCode];
	}

	public List<Input.KeyEvent> getKeyEvents()
	{
		synchronized(this)
		{
			int len = keyEvents.size();
			for (int i = 0; i < len; i++)
				keyEventPool.free(keyEvents.get(i));
			keyEvents.clear();
			keyEvents.addAll(keyEventsBuff);
			keyEventsBuff.clear();
			return keyEvents;
		}
	}
}
