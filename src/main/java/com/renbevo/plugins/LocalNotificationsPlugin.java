/*
 * Schedules and cancels local notification alarms for Unity through AlarmManager, each delivered
 * as a broadcast to NotificationPoster. A numeric type becomes a request code, and each alarm's
 * PendingIntent is identified by that code together with the action "actionName" plus the code;
 * cancelling rebuilds the same pair. The code of each post is saved in shared preferences so a
 * single alarm can be found again, while repeating and bulk cancels sweep whole code ranges.
 * onCreate must run before any other call, because it sets the context every method uses.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotificationsPlugin extends UnityPlugin {
    private static LocalNotificationsPlugin _instance = null;
    /**
     * This static flag is shared by every caller. disableNotifications clears it, and
     * postNotification then does nothing until enableNotifications sets it again. The flag is not
     * saved, so it starts as true again whenever the class is loaded anew.
     */
    private static boolean notificationsEnabled = true;
    public static int singleInstancedMax = 9003; 
    protected static String TAG = "GB: LocalNotifications";
    // Keeps each posted alarm's request code by type, title and message, so a single cancel finds it.
    private static final String CODES_PREFERENCES = "notificationCodes";
    private Context theContext;
    
    public static LocalNotificationsPlugin instance(){
        if(_instance == null)
            _instance = new LocalNotificationsPlugin();      
        
        return _instance;
    }

    private LocalNotificationsPlugin(){
    }

    
    @Override
    public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
        super.onCreate(unityActivity, unityPlayer);
        _instance.setTheContext(getRootContext());
    }
    
    @Override public void onDestroy(){
        
    }
    
    @Override
    public void onPause(){
        
        
    }

    @Override
    public void onResume(){
        
    }

    /**
     * All numeric arguments arrive as strings and go through Integer.parseInt, so a non-numeric
     * value throws NumberFormatException. seconds is the delay from now, and interval is the
     * repeat period in seconds.
     */
    public void postNotification(String tipo, String title, String message, String seconds, String withInterval, String interval, String gameData){
    	if(notificationsEnabled){
    		Log.i(TAG, "before anything else");
    		AlarmManager alarmManager = (AlarmManager) this.theContext.getSystemService(Context.ALARM_SERVICE);
    		Calendar calendar = Calendar.getInstance();
    		int delaySecs = Integer.parseInt(seconds);
    		int mtype = Integer.parseInt(tipo);
    		boolean repeatNotif = Boolean.parseBoolean(withInterval);
    		// Converts seconds to milliseconds for setRepeating; for example, interval 86400 gives
    		// 86,400,000 ms, which is one day. interval must be at most 2147483 for the product to
    		// fit in an int.
    		int dayInterval = Integer.parseInt(interval)*1000;
    		mtype = processType(mtype);     		
    		// The key uses the raw type string, the title and the message; for example, "4/Hi/Come
    		// back" might map to code 1073. Posting the same triple again overwrites the stored
    		// code.
    		this.theContext.getSharedPreferences(CODES_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(tipo + "/" + title + "/" + message, mtype).apply();
    		calendar.add(Calendar.SECOND, delaySecs);
            
            Intent intent = new Intent(this.theContext, NotificationPoster.class);
            intent.putExtra("type", mtype+"");
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("activity", unityActivity.getClass().getName());
            if(gameData != null){
            	intent.putExtra("gameData", gameData);
            }
            // PendingIntents match on action and request code, not on extras, so a distinct action
            // per code keeps alarms apart. FLAG_UPDATE_CURRENT replaces the extras of an existing
            // PendingIntent that has the same code.
            intent.setAction("actionName"+mtype);
            PendingIntent pIntent = PendingIntent.getBroadcast(unityActivity.getApplicationContext(), mtype, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            if(repeatNotif){
            	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), dayInterval, pIntent);
            }
            else{
	    		// From KitKat on, set may deliver late, so setExact keeps one-shot alarms on time.
	    		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    		    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
	    		} else {
	    		    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
	    		} 
            }	               
    	}
    }
    
    /**
     * Types 2 and 3 get the fixed codes 8002 and 7003. Types 1, 4, 5, 6 and 8 get a random code
     * from their base to base+149; for example, type 4 gives 1000 to 1149. Any other type, 7
     * included, yields 0.
     */
    private int processType(int tipo){
		int returnParam = 0;
		
		//------- NOTIFICATION TYPE SELECTION -------//
		// some types get a random request code within a 150 wide range
		switch(tipo){
		case 1:
			returnParam = (int)(Math.random() * 150) + 9000;
			break;
		case 2:
			returnParam = 8002;
			break;
		case 3:
			returnParam = 7003;
			break;
		case 4:
			returnParam = (int)(Math.random() * 150) + 1000;
			break;
		case 5:
			returnParam = (int)(Math.random() * 150) + 2000;
			break;
		case 6:
			returnParam = (int)(Math.random() * 150) + 3000;
	    	break;
		case 8:
			returnParam = (int)(Math.random() * 150) + 5000;
			break;
		}	
		
		return returnParam;
    }
    
    /**
     * If repeats is above 0, the whole code range of the type is cancelled. Otherwise the intent
     * is rebuilt with the code saved when it was posted, to find the single alarm.
     */
    public void cancelNotification(String type, String title, String message, String repeats){
    	int mtype = Integer.parseInt(type);
    	int repeatNotif = Integer.parseInt(repeats);
		//Check if type is a repeating one or not
		if(repeatNotif > 0)
        {
        	this.cancelMultiple(mtype);
        }
		else{
			// When no code was saved for this triple, this falls back to processType's result for
			// the type.
			mtype = this.theContext.getSharedPreferences(CODES_PREFERENCES, Context.MODE_PRIVATE).getInt(type + "/" + title + "/" + message, processType(mtype));
	        
			//Create pending intent to cancel
	        Intent intent = new Intent(this.theContext, NotificationPoster.class);
	        intent.putExtra("type", mtype+"");
	        intent.putExtra("title", title);
	        intent.putExtra("message", message);
	        intent.putExtra("activity", unityActivity.getClass().getName());
	        intent.setAction("actionName"+mtype);
	        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent when no
	        // matching one exists, and nothing is cancelled in that case.
	        PendingIntent displayIntent = PendingIntent.getBroadcast(this.theContext, mtype, intent, PendingIntent.FLAG_NO_CREATE);
	        if(displayIntent != null){
	        	//Retrieve alarm manager service
	            AlarmManager alarmManager = (AlarmManager) this.theContext.getSystemService(Context.ALARM_SERVICE);
	            alarmManager.cancel(displayIntent);
	            // Also cancelling the PendingIntent makes later FLAG_NO_CREATE lookups for this
	            // code return null.
	            displayIntent.cancel();
	        }
		}
    }
    
    /**
     * Upper bounds are exclusive in cancelIntervalNotifications. For example, 9000,9151 covers
     * codes 9000 to 9150, which includes every code from 9000 to 9149 that type 1 can get. Any
     * type not listed cancels nothing.
     */
    public void cancelMultiple(int tipo){
	
	        // Types 2 and 3 cancel their fixed code, the others their whole range.
	        switch(tipo){
			case 2:
				cancelIntervalNotifications(8002,8003);
				break;
			case 3:
				cancelIntervalNotifications(7003,7004);
				break;
			case 1:
				cancelIntervalNotifications(9000,9151);
				break;
			case 4:
				cancelIntervalNotifications(1000,1151);
				break;
			case 5:
				cancelIntervalNotifications(2000,2151);
				break;
			case 6:
				cancelIntervalNotifications(3000,3151);
		    	break;
			case 8:
				cancelIntervalNotifications(5000,5151);
				break;
			}
    }
    
    public void disableNotifications(){
    	notificationsEnabled = false;
    	Log.i(TAG, "Disabling all notifications");
    	NotificationManager mNotificationManager = (NotificationManager)this.theContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	
        // Clears shown notifications posted with ids 8002 and 7003; the calls below only cancel
        // scheduled alarms.
        mNotificationManager.cancel(8002);
        mNotificationManager.cancel(7003);
        //Cancel all pending intents
        	cancelIntervalNotifications(1000,1151);
        	cancelIntervalNotifications(2000,2151);
        	cancelIntervalNotifications(5000,5151);
        	cancelIntervalNotifications(9000,9150);
        	cancelIntervalNotifications(3000,3150);
        	cancelIntervalNotifications(8002,8003);
        	cancelIntervalNotifications(7003,7004);
        	
        Log.i(TAG, "Finished disabling all notifications");
    }
    
    private void cancelIntervalNotifications(int rangeMin, int rangeMax){
    	//Cancel the alarm for every request code in the range
        for(int i=rangeMin; i<rangeMax; i++){
        	Intent intentstop = new Intent(this.theContext, NotificationPoster.class);
            intentstop.setAction("actionName"+i);
            PendingIntent senderstop = PendingIntent.getBroadcast(unityActivity.getApplicationContext(),
            		i, intentstop,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            AlarmManager alarmManagerstop = (AlarmManager) this.theContext.getSystemService(Context.ALARM_SERVICE);
            alarmManagerstop.cancel(senderstop);
        }
    }
    
    public void enableNotifications(){
    	notificationsEnabled = true;
    }
    
    private void setTheContext(Context ctx){
    	this.theContext = ctx;
    }
}
