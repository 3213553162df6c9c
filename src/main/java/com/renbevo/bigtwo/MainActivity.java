package com.renbevo.bigtwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renbevo.plugins.InstalledAppsPlugin;
import com.renbevo.plugins.IntentPlugin;
import com.renbevo.plugins.LoadingDialogPlugin;
import com.renbevo.plugins.LocalNotificationsPlugin;
import com.renbevo.plugins.UnityPlugin;
import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: shows the UnityPlayer view and hands it, with itself, to the plug-ins,
 * then forwards its lifecycle and clicks to them.
 */
public class MainActivity extends Activity {
	private UnityPlugin[] plugins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer unityPlayer = new UnityPlayer(this);
		setContentView(unityPlayer);
		plugins = new UnityPlugin[] { InstalledAppsPlugin.instance(), IntentPlugin.instance(),
				LoadingDialogPlugin.instance(), LocalNotificationsPlugin.instance() };
		for (UnityPlugin plugin : plugins)
			plugin.onCreate(this, unityPlayer);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (UnityPlugin plugin : plugins)
			plugin.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (UnityPlugin plugin : plugins)
			plugin.onResume();
	}

	@Override
	protected void onPause() {
		for (UnityPlugin plugin : plugins)
			plugin.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (UnityPlugin plugin : plugins)
			plugin.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (UnityPlugin plugin : plugins)
			plugin.onDestroy();
		super.onDestroy();
	}

	/** The layout's android:onClick: hands the clicked view to the plug-ins. */
	public void onClick(View v) {
		for (UnityPlugin plugin : plugins)
			plugin.onClick(v);
	}
}
