package com.renbevo.plugins;

import com.renbevo.bigtwo.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Starts the game as a new process would: the plug-in singletons are made anew. */
final class Game {
	static MainActivity start() throws Exception {
		for (Class<?> plugin : new Class<?>[] { InstalledAppsPlugin.class, IntentPlugin.class,
				LoadingDialogPlugin.class, LocalNotificationsPlugin.class }) {
			Field instance = plugin.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		LocalNotificationsPlugin.instance().enableNotifications();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
