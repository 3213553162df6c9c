/*
 * Stand-in for the Unity host's player view, not Unity itself: a plain FrameLayout that the
 * plug-ins can add their views to, so that they run without the engine.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
	}

	public View getView() {
		return this;
	}
}
