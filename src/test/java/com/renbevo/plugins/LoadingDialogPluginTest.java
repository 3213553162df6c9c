/*
 * Checks the tap-for-credits overlay of LoadingDialogPlugin through its views and its
 * tap4CreditsPrefs store, which holds the saved tap credits and the lock time as a string. Each
 * Game.start rebuilds the plug-in, so preferences written just before it act as the state a
 * relaunch would find.
 */
package com.renbevo.plugins;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.renbevo.bigtwo.MainActivity;
import com.renbevo.bigtwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogPluginTest {
	private static final long HOUR = 60 * 60 * 1000;
	private MainActivity activity;

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("tap4CreditsPrefs", Context.MODE_PRIVATE);
	}

	private String reward() {
		return ((TextView) activity.findViewById(R.id.rewardText)).getText().toString();
	}

	private void tap() {
		activity.findViewById(R.id.tap).performClick();
	}

	@Test
	public void overlayShowsTheTapCountThenTheCountdownOnlyWhileTheLockHolds() throws Exception {
		activity = Game.start();
		assertEquals(activity.getString(R.string.loading_credits, 0), reward());

		// A lock set 8 hours and 1 second ago has expired, so the overlay shows the plain tap
		// count again.
		prefs().edit().putString("timeTapsLocked", (System.currentTimeMillis() - 8 * HOUR - 1000) + "").commit();
		activity = Game.start();
		assertEquals(activity.getString(R.string.loading_credits, 0), reward());

		// A lock set 2 hours ago leaves about 6 hours. The seconds that pass between writing and
		// reading take 6:00:00 down to somewhere in 5:59:50 to 5:59:59.
		prefs().edit().putString("timeTapsLocked", (System.currentTimeMillis() - 2 * HOUR) + "").commit();
		activity = Game.start();
		assertTrue(reward(), reward().matches("All Tapped Out: \nGet More in 5:59:5\\d hrs"));
	}

	@Test
	public void tapSavesTheCreditsAndLocksForEightHoursOnceTheSavedOnesExceedTheLimit() throws Exception {
		activity = Game.start();
		tap();
		assertEquals(0, prefs().getInt("creditsFromTaps", -1));
		assertNull(prefs().getString("timeTapsLocked", null));
		assertEquals(activity.getString(R.string.loading_credits, 0), reward());

		// With one credit already saved, the next tap finds the saved credits above the limit. It
		// resets them to 0, stamps the lock time as now, and shows the full 8:00:00.
		prefs().edit().putInt("creditsFromTaps", 1).commit();
		activity = Game.start();
		long before = System.currentTimeMillis();
		tap();
		assertEquals(0, prefs().getInt("creditsFromTaps", -1));
		assertTrue(Long.parseLong(prefs().getString("timeTapsLocked", "0")) >= before);
		assertEquals("All Tapped Out: \nGet More in 8:00:00 hrs", reward());
	}

	@Test
	public void getTapsReturnsTheSessionsTapsAndLaterTapsAreIgnored() throws Exception {
		prefs().edit().putInt("creditsFromTaps", 1).commit();
		activity = Game.start();
		// getTaps reports the session's taps, zero here, and ends tapping. The later tap therefore
		// stamps no lock, even though a saved credit would otherwise trigger one.
		assertEquals("0", LoadingDialogPlugin.instance().getTaps());
		tap();
		assertNull(prefs().getString("timeTapsLocked", null));
	}

	@Test
	public void hideRemovesTheOverlayOnceAndLaterTapsAreIgnored() throws Exception {
		prefs().edit().putInt("creditsFromTaps", 1).commit();
		activity = Game.start();
		View tapButton = activity.findViewById(R.id.tap);
		// A second hide is expected to do nothing, and the button kept from before the hide no
		// longer records taps.
		LoadingDialogPlugin.instance().hide();
		assertNull(LoadingDialogPlugin.instance().unityPlayer.findViewWithTag("loadingDialogView"));
		LoadingDialogPlugin.instance().hide();
		tapButton.performClick();
		assertNull(prefs().getString("timeTapsLocked", null));
	}
}
