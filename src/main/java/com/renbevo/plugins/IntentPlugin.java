package com.renbevo.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

/*
 * IntentPlugin
 * ユニティで Intent を投げるためのプラグイン.現在 twitter のみしかサポートしていない.
 */
public class IntentPlugin extends UnityPlugin {
	private static IntentPlugin _instance = null;
	
	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static IntentPlugin instance(){
		if(_instance == null)
			_instance = new IntentPlugin();		
		
		return _instance;
	}
	
	private IntentPlugin(){
		TAG = "GB: [IntentPlugin]";
	}

	public enum Network {
	   TWITTER, GOOGLE_PLUS;
	}

	@Override public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
		super.onCreate(unityActivity, unityPlayer);
	}
	
	@Override public void onStart() {
		super.onStart();
	}
	
	@Override public void onStop() {
		super.onStop();
	}

	/*
	 * 
	 * ソーシャルネットワークの Intent を投げるメソッド
	 * currently TWITTER のみサポート
	 */
	public void showIntent(String network, String text, String img){
		// Any exception is only logged, so the caller gets no error. This includes the
		// IllegalArgumentException that Network.valueOf throws for a name other than TWITTER or
		// GOOGLE_PLUS.
		try{
			Log.i(TAG, "showIntent <network: " + network + ", text:"+ text +", img:"+ img +" >");
			if (network != null) {
				File file = img == null ? null : new File(img);
				if(file != null && !file.exists()){
					Log.i(TAG, "File doesn't exists <" + img + ">");
					file = null;
				}
				Network socialNetwork = Network.valueOf(network);
				// GOOGLE_PLUS parses but takes no branch here, so it does nothing.
				if(socialNetwork == Network.TWITTER && isTwitterInstalled() == true) {
					showTwitterIntent(text, file);
				}
			}
		}catch(Exception ex){
			Log.i(TAG, ex.toString());
		}
	}
	
	/*
	 * Twitter の ShareIntent が利用できるか
	 */
	public boolean isTwitterInstalled(){
		return isPackageInstalled(getPackageName(Network.TWITTER));
	}

	/*
	 * Network(twitter とか) からパッケージ名を取得
	 */
	private String getPackageName(Network network){
		
		// Every network other than TWITTER maps to an empty string, which the contains checks
		// below match against any package name.
		return network == Network.TWITTER ? 
				"com.twitter.android" : 
				"";
	}

	/*
	 * Network(twitter とか) からのパッケージ名から
	 * アクティビティ名を取得
	 */
	private String getActivityName(Network network){
		String packageName= getPackageName(network);
		String activityName = "";
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("*/*");
		List<ResolveInfo> resolveList = unityActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo resolveInfo:resolveList){
			// This is a substring match, so a package whose name contains the Twitter package name
			// also matches. The first match in resolve order wins, and an empty string is returned
			// when none matches.
			if(resolveInfo.activityInfo.packageName.contains(packageName)){
				Log.i(TAG, "resolveInfo.activityInfo.packageName: "+resolveInfo.activityInfo.packageName);
				Log.i(TAG, "resolveInfo.activityInfo.name: "+resolveInfo.activityInfo.name);
				activityName = resolveInfo.activityInfo.name;
				break;
			}
		}
		
		return activityName;
	}
	
	private void showTwitterIntent(String text, File file){
		Log.i(TAG, "begin showTwitterIntent!!");
		startActivity(text, file, getPackageName(Network.TWITTER), getActivityName(Network.TWITTER));
		Log.i(TAG, "end showTwitterIntent!!");		
	}	
		
	private void startActivity(String text, File file, String packageName,  String name){
		// shareIntent
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("*/*");
		i.putExtra(Intent.EXTRA_TEXT, text);
		if(file != null)
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		
		// setClassName makes the intent explicit, so no chooser appears and the intent goes
		// straight to the named activity.
		i.setClassName(packageName, name);		
		unityActivity.startActivity(i);		
	}

	/*
	 *  その package 名を持つアプリがインストールされているか
	 */
	private boolean isPackageInstalled(String packageName){		
		boolean result = false;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("*/*");
		List<ResolveInfo> resolveList = unityActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo resolveInfo:resolveList){
			if(resolveInfo.activityInfo.packageName.contains(packageName)){
				Log.i(TAG, "resolveInfo.activityInfo.packageName: "+resolveInfo.activityInfo.packageName);
				Log.i(TAG, "resolveInfo.activityInfo.name: "+resolveInfo.activityInfo.name);
				result = true;
				break;
			}
		}
		
		return result;
		
	}
}
