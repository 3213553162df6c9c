package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevo.bigtwo.R;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Loading overlay added over the Unity view, with a tap-for-credits button. Taps earned in the
 * session are handed to Unity through getTaps.
 */
public class LoadingDialogPlugin extends UnityPlugin{
	private String gameObjectName = "NativeCallbacks";
	AnimationDrawable animacion;
	
	//Logic for TAP4Points
	private int userTaps = 0;
	
	private int creditsFromTaps = 0; 
	private long millis = 0; 
	private boolean hidden = false;
	private boolean claimed = false;

	private boolean tapLocked = false;

	private static LoadingDialogPlugin _instance = null;
	
	public static LoadingDialogPlugin  instance(){
		if(_instance == null)
			_instance = new LoadingDialogPlugin();
		return _instance;
	}
	
	/*
	 * Use this for reading and saving key values in device
	 * */
	private SharedPreferences sharedpreferences;
	public final String TAPS_PREFERENCES = "tap4CreditsPrefs";
	public final String NUM_OF_TAPS_KEY = "creditsFromTaps";
	public final String TIME_TAPS_LOCKED = "timeTapsLocked";
	private int credits = 0;
	private int limitOfCredits = 0;
	private boolean hideForThisGame = true;

	private LoadingDialogPlugin(){
		TAG = "LoadingDialog";
	}
	
	@Override
	public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
		super.onCreate(unityActivity, unityPlayer);
		
		// Preferences are read before the view is built because isLocked decides whether the
		// button shows, and it also sets millis for the countdown.
		sharedpreferences = getRootContext().getSharedPreferences(TAPS_PREFERENCES, Context.MODE_PRIVATE);
		creditsFromTaps = sharedpreferences.getInt(NUM_OF_TAPS_KEY, 0);
		tapLocked = isLocked();

		final View loadingDialogView = unityActivity.getLayoutInflater().inflate(R.layout.activity_loading_dialog, null);
		final UnityPlayer uPlayer = unityPlayer;
		loadingDialogView.setTag("loadingDialogView");
		// addView must run on the UI thread.
		unityActivity.runOnUiThread(new Runnable() {      
			public void run() {
				uPlayer.addView(loadingDialogView);        
			}
		});

		//SetupImageAnimation
		ImageView imagen = (ImageView) unityActivity.findViewById(R.id.imageView);
		animacion = (AnimationDrawable) imagen.getDrawable();
		// post defers start until the view is attached, since an AnimationDrawable started earlier
		// does not animate.
		imagen.post(new Runnable(){
			public void run() {
				animacion.start();
			}
			});
		
		//support link on claim tap4points
		TextView t = (TextView) unityActivity.findViewById(R.id.helpTextView);
		t.setMovementMethod(LinkMovementMethod.getInstance());

		//Handles the tap button when credits have been earned
		TextView reward = (TextView) unityActivity.findViewById(R.id.rewardText); 
		String tap = unityActivity.getResources().getString(R.string.loading_credits);
		if(tapLocked)
		{
			Button tapButton = (Button) unityActivity.findViewById(R.id.tap); 
			tapButton.setVisibility(View.INVISIBLE);
			DecimalFormat f = new DecimalFormat("00");

			long millisFromTimeLocked = this.millis;
			// 8 hours is 28,800,000 ms, which fits in an int.
			long eightHoursInMillis = 1000 * 60 * 60 * 8;
			long targetTimeInMillis = millisFromTimeLocked + eightHoursInMillis;
			long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
			// Time left on the lock. For example, a lock set 2 hours ago leaves 21,600,000 ms,
			// shown as 6:00:00.
			long difference = targetTimeInMillis - currentTimeMillis;
			long seconds = difference / 1000  % 60;
			long minutes = difference / (1000 * 60) % 60;
			long hours = difference / (1000 * 60 * 60);

			reward.setText("All Tapped Out: \nGet More in " + hours + ":" + f.format(minutes) + ":" 
					+ f.format(seconds) + " hrs");
			
		}else
			reward.setText(String.format(tap, userTaps));
		
		// The animation, reward text and button are hidden on Amazon devices or when
		// hideForThisGame is set. That field is only ever true in this class.
		if(shouldHide()){
			try {
				imagen.setVisibility(View.INVISIBLE);
				reward.setVisibility(View.INVISIBLE);
				Button tapButton = (Button) unityActivity.findViewById(R.id.tap); 
				tapButton.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				// N/A
			}
		}
	}
	
	private boolean shouldHide(){
		return android.os.Build.MANUFACTURER.equals("Amazon") || hideForThisGame; 
	}

	public void hide(){
		// The hidden guard makes the removal happen once, and later addCredits calls do nothing.
		if(!hidden){
			final View loadingDialogView = unityPlayer.getView().findViewWithTag("loadingDialogView");
			unityActivity.runOnUiThread(new Runnable() {      
				public void run() {
					unityPlayer.removeView(loadingDialogView);
				}
			});
			hidden = true;
		}
	}

	public String getTaps() { 
		// claimed is set before returning, so further taps are ignored at once. The button hide is
		// queued to the UI thread.
		claimed = true;
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {

				//once claimed, no more taps can be added to user taps
				Button tapB = (Button)unityActivity.findViewById(R.id.tap);
				if(tapB != null){
					tapB.setVisibility(View.INVISIBLE);
				}
			}
		});
		return userTaps+"";
	}

	/* Called on the tap button's onClick event
	* Controller of TAP4Credits logic
	*/
	public void addCredits() {
		// No credits are added once the dialog is hidden or the taps have been claimed.
		if(!hidden && !claimed){
			
			TextView reward = (TextView) unityActivity.findViewById(R.id.rewardText);
			String tap = unityActivity.getResources().getString(R.string.loading_credits);
			SharedPreferences.Editor editor = sharedpreferences.edit();

			//Handles and Saves tap for credits logic
			if(creditsFromTaps > limitOfCredits){
				final Button tapButton = (Button) unityActivity.findViewById(R.id.tap);
				tapButton.setVisibility(View.INVISIBLE);
				editor.putInt(NUM_OF_TAPS_KEY, 0);
				editor.putString(TIME_TAPS_LOCKED, Calendar.getInstance().getTimeInMillis()+"");
				editor.commit();
				tapLocked = true;

				DecimalFormat f = new DecimalFormat("00");
				// The lock was just set, so this countdown always shows 8:00:00.
				long targetTimeInMillis = Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 60 * 8);
				long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
				long difference = targetTimeInMillis - currentTimeMillis;
				long seconds = difference / 1000  % 60;
				long minutes = difference / (1000 * 60) % 60;
				long hours = difference / (1000 * 60 * 60);
				reward.setText("All Tapped Out: \nGet More in " + hours + ":" + f.format(minutes) + ":" 
						+ f.format(seconds) + " hrs");
			}
			else{
				userTaps += credits;

				saveTapCredits(editor, credits);
				reward.setText(String.format(tap, userTaps));
			}
		}
	}


	/*
	 * Saves the user's accumulated tap credits so the credit
	 * limit can be applied before the user has to wait 8 hours
	 * for the tap points.
	 */
	private void saveTapCredits(SharedPreferences.Editor editor, int userTapData){

		// Adds one tap's credits. With credits 5, three taps give userTaps 5, 10, 15 and a stored
		// total of 5, 10, 15 above what was saved before.
		creditsFromTaps += userTapData;
		editor.putInt(NUM_OF_TAPS_KEY, creditsFromTaps);
		editor.commit();
	}

	/*
	 * Tells whether the tap button is locked.
	 * Once the credit limit is exceeded the tap button is locked
	 * for 8 hours. Once the 8 hours have passed, credits can be 
	 * earned again using the tap button.
	 */
	private boolean isLocked(){
		boolean locked = false;
		// The lock time is stored as a string of epoch milliseconds. If it is absent, the button
		// was never locked.
		String data = sharedpreferences.getString(TIME_TAPS_LOCKED, null);

		if(data == null)
			return false;

		//get difference of time and time saved
		long timeDifference = (Calendar.getInstance().getTimeInMillis() - Long.parseLong(data)) / 1000;
		// The lock lasts 28,800 s after the saved time. Long.parseLong throws if the stored value
		// is not numeric.
		if(timeDifference < 28800){ //28800 = 8 hours in seconds
			this.millis = Long.parseLong(data);
			locked = true;
		}

		return locked;
	} 
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tap:
			// addCredits also sets tapLocked, so clicks after locking are ignored.
			if(!tapLocked)
				addCredits();
			break;
		}
	}
}
