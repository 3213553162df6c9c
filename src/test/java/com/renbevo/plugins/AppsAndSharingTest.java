/*
 * Drives the app-list and sharing plug-ins through a Robolectric-built MainActivity whose shadow
 * package manager is seeded with fake apps, so the plug-ins' queries see them. Every test starts
 * from Game.start, so each plug-in singleton is fresh and bound to the new activity. Launched
 * intents are read back from the activity's shadow queue in launch order, and a null from that
 * queue means nothing was started.
 */
package com.renbevo.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renbevo.bigtwo.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppsAndSharingTest {
	private MainActivity activity;
	/**
	 * Shadow of the activity's package manager. Packages added through it are what the plug-ins
	 * find when they look up installed or resolvable apps.
	 */
	private ShadowPackageManager packages;

	@Before
	public void start() throws Exception {
		activity = Game.start();
		packages = shadowOf(activity.getPackageManager());
	}

	/**
	 * Registers a fake package whose <package>.Main activity answers MAIN with the LAUNCHER
	 * category. That pair makes the package count as installed and gives openApp the class it is
	 * expected to launch.
	 */
	private void installLaunchable(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	private void installTwitterShare() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("*/*");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.twitter.android";
		info.activityInfo.name = "com.twitter.composer.Share";
		packages.addResolveInfoForIntent(share, info);
	}

	@Test
	public void startHandsActivityAndPlayerToEveryPluginAndShowsTheOverlay() {
		// The player is read from one plug-in and then compared with the content view's first
		// child and with every plug-in's stored copy, which shows that they all hold one shared
		// view.
		UnityPlayer player = (UnityPlayer) LoadingDialogPlugin.instance().unityPlayer;
		assertSame(player, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		for (UnityPlugin plugin : new UnityPlugin[] { InstalledAppsPlugin.instance(), IntentPlugin.instance(),
				LoadingDialogPlugin.instance(), LocalNotificationsPlugin.instance() }) {
			assertSame(activity, plugin.unityActivity);
			assertSame(player, plugin.unityPlayer);
		}
		// The overlay is looked up by its tag inside the player view, so the loading plug-in adds
		// it there rather than to the activity's layout.
		assertNotNull(player.findViewWithTag("loadingDialogView"));
	}

	@Test
	public void checkInstalledAppsFlagsEachName() {
		installLaunchable("com.example.game");
		// Results come back in input order: the unknown name maps to false and the seeded one to
		// true.
		assertArrayEquals(new boolean[] { false, true },
				InstalledAppsPlugin.instance().checkInstalledApps(new String[] { "com.example.missing", "com.example.game" }));
	}

	@Test
	public void openAppLaunchesAnInstalledAppByItsTrimmedName() {
		installLaunchable("com.example.game");
		// The spaces around the name are expected to be stripped before lookup, and the launch
		// intent must carry FLAG_ACTIVITY_NEW_TASK.
		InstalledAppsPlugin.instance().openApp(" com.example.game ", "");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.game.Main", started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void missingAppsOpenTheirStorePage() {
		InstalledAppsPlugin.instance().openApp("com.example.missing", "utm_source=a&b c");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The referrer is form-encoded into one query value: '=' becomes %3D, '&' becomes %26 and
		// the space becomes '+'. As a result, 'utm_source=a&b c' cannot add parameters of its own
		// to the store link.
		assertEquals(Uri.parse("market://details?id=com.example.missing&referrer=utm_source%3Da%26b+c"), market.getData());

		// A null referrer leaves the referrer parameter out entirely rather than writing it empty.
		InstalledAppsPlugin.instance().openApp("com.example.missing", null);
		assertEquals("market://details?id=com.example.missing", shadowOf(activity).getNextStartedActivity().getDataString());

		InstalledAppsPlugin.instance().openAppKindle("com.example.missing");
		assertEquals("amzn://apps/android?p=com.example.missing", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void showIntentSharesToTwitterOnlyWhenItIsInstalled() throws Exception {
		IntentPlugin plugin = IntentPlugin.instance();
		assertFalse(plugin.isTwitterInstalled());
		// Without a handler the share is dropped quietly: nothing is started and no exception
		// escapes.
		plugin.showIntent("TWITTER", "hello", null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		installTwitterShare();
		assertTrue(plugin.isTwitterInstalled());
		File image = File.createTempFile("shot", ".png");
		// A real temp file is used because the image is attached only when the path exists, as the
		// next test shows.
		plugin.showIntent("TWITTER", "hello", image.getPath());
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The intent is aimed explicitly at the resolved component, and the image travels as a
		// file Uri in EXTRA_STREAM.
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.composer.Share"), share.getComponent());
		assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void showIntentDropsAMissingImageAndSwallowsAnUnknownNetwork() {
		installTwitterShare();
		// The path does not exist, so the share still goes out, but with text only.
		IntentPlugin.instance().showIntent("TWITTER", "text only", "/no/such/file.png");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("text only", share.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(share.hasExtra(Intent.EXTRA_STREAM));

		// These networks start nothing here and throw nothing, so the activity's queue stays
		// empty.
		IntentPlugin.instance().showIntent("FACEBOOK", "text", null);
		IntentPlugin.instance().showIntent("GOOGLE_PLUS", "text", null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
