package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the plug-ins: keeps the game's Activity and its UnityPlayer view, and receives the
 * activity's lifecycle and clicks.
 */
public class UnityPlugin {
	protected String TAG = "UnityPlugin";
	protected Activity unityActivity;
	protected UnityPlayer unityPlayer;

	public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
		Log.i(TAG, "onCreate");
		this.unityActivity = unityActivity;
		this.unityPlayer = unityPlayer;
	}

	public void onStart() {}

	public void onStop() {}

	public void onPause() {}

	public void onResume() {}

	public void onDestroy() {}

	public void onClick(View v) {}

	protected Context getRootContext() {
		return unityActivity.getApplicationContext();
	}
}
