package com.renbevo.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms of LocalNotificationsPlugin and posts their notification under the request
 * code (the type extra). A tap opens the game's activity, handing on gameData.
 */
public class NotificationPoster extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = Integer.parseInt(intent.getStringExtra("type"));
		Intent open = new Intent().setClassName(context, intent.getStringExtra("activity"));
		if (intent.hasExtra("gameData"))
			open.putExtra("gameData", intent.getStringExtra("gameData"));
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
