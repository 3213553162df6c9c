package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/*
 * InstalledAppsPlugin
 * ユニティで任意のアプリの存在の確認を取れるようにするプラグイン
 */
public class InstalledAppsPlugin extends UnityPlugin {
	private static InstalledAppsPlugin _instance = null;
	
	/**
	 * Creates the single instance on the first call and returns that same object afterwards; the
	 * constructor is private, so this is the only way to obtain one.
	 */
	public static InstalledAppsPlugin  instance() {
		if(_instance == null)
			_instance = new InstalledAppsPlugin();
		return _instance;
	}

	private InstalledAppsPlugin()
	{
		TAG = "InstalledAppsPlugin"; 
	}
	
	@Override
	public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
		Log.i(TAG, "InstalledAppsPlugin::onCreate");
		super.onCreate(unityActivity, unityPlayer);			
	}
	
	/**
	 * The result lines up with listOfGames by index: entry i is true when package i appears among
	 * the installed applications, and false otherwise. With a duplicated name only its first
	 * position is set, because indexOf returns the first match.
	 */
	public boolean[] checkInstalledApps(String[] listOfGames) 
	{
		Log.i(TAG, "InstalledAppsPlugin::getInstalledApps");
		List<String> packagesToCheck = Arrays.asList(listOfGames);
		Context theContext = unityActivity.getApplicationContext();
		PackageManager pm = theContext.getPackageManager();		
		boolean[] gamesInstalledStatus = new boolean[listOfGames.length];
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		
		for (ApplicationInfo packageInfo : packages) {
			String packageName = packageInfo.packageName;
			boolean gameInstalled = packagesToCheck.contains(packageName);
			if(gameInstalled){
				int index = packagesToCheck.indexOf(packageName);
				gamesInstalledStatus[index] = true;
				Log.i(TAG, "-----> Game: " + packageName	+ " - installed");		
			}
		}
		
		return gamesInstalledStatus;
	}
	
	public void openApp(String packageName, String referrerMarket) {

		String s = packageName.trim();
		Context theContext = unityActivity.getApplicationContext();
		PackageManager pm = theContext.getPackageManager();		
		// A non-null launch intent means the package is installed and launchable; the new-task
		// flag is added in both branches.
		Intent intent = pm.getLaunchIntentForPackage(s);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String  myUrl = "market://details?id=" + s;
			if( referrerMarket != null && referrerMarket.length() > 0 ){
				try {
					myUrl += "&referrer="+URLEncoder.encode(referrerMarket,"UTF-8");
				} catch (UnsupportedEncodingException e) {}
			}
			Log.i(TAG, "OpenApp market uri:" +Uri.parse( myUrl ));
			intent.setData(Uri.parse( myUrl ));
		}
		unityActivity.startActivity(intent);
	}

	public void openAppKindle(String packageName) {
		Context theContext = unityActivity.getApplicationContext();
		PackageManager pm = theContext.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("amzn://apps/android?p="+packageName));
		}
		unityActivity.startActivity(intent);
	}
}
