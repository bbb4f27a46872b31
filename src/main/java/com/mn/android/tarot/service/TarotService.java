/*
 * Posts a reminder notification from a background service on set weekday mornings. onCreate starts
 * a thread that checks the hour and weekday about once a minute. When a reminder is due, it skips
 * days whose weekday already matches the one PrefsUtils stored, then stores today's weekday after
 * notifying. onDestroy cancels the notification and releases the latch that ends the thread.
 */
package com.mn.android.tarot.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.mn.android.tarot.R;
import com.mn.android.tarot.util.PrefsUtils;
import com.mn.android.tarot.util.TimeUtils;
import com.mn.android.tarot.activity.MainActivity;

public class TarotService extends Service {
	private final IBinder binder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	/**
	 * Static and never changed, so each reminder replaces the earlier one under id 1, and
	 * onDestroy cancels that same id.
	 */
	private static int notificationId = 1;
	private Notification notification;
	private NotificationManager notificationManager;
	private Intent launchIntent;
	private PendingIntent contentIntent;
	// Counted down by onDestroy to end the check loop. An interrupt would not do: a wait inside
	// SharedPreferences can swallow it, and the loop would sleep on.
	private final CountDownLatch destroyed = new CountDownLatch(1);

	@Override
	public void onCreate() {
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = getString(R.string.app_name);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		launchIntent = new Intent(this, MainActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
		// checks once a minute whether today's reminder is due
		new Thread() {
			@Override
			public void run() {
				// The loop runs until onDestroy counts down destroyed.
				while (true) {
					int noticeValue = PrefsUtils.getNoticeValue(TarotService.this);
					// The window is hour 9 only, using Calendar weekday constants: a Wednesday at
					// 09:30 passes, but 10:00 fails because the upper bound is exclusive.
					if(TimeUtils.getCurrentHour() >= 9 && TimeUtils.getCurrentHour() < 10 &&
							(TimeUtils.getCurrentWeekday() == Calendar.SUNDAY || TimeUtils.getCurrentWeekday() == Calendar.MONDAY
							 ||	TimeUtils.getCurrentWeekday() == Calendar.WEDNESDAY || TimeUtils.getCurrentWeekday() == Calendar.FRIDAY)){
							// Example: the stored value is Calendar.MONDAY and it is now
							// Wednesday, so the reminder is shown and WEDNESDAY is stored. Checks
							// later that hour then match and skip.
							if(noticeValue != TimeUtils.getCurrentWeekday()){
								showNotification("今天不忙的时候记得玩明娜塔罗哦～");
								PrefsUtils.setNoticeValue(TarotService.this, TimeUtils.getCurrentWeekday());
							}
						}
					try {
						// await returns true only after countDown. A 60-second timeout returns
						// false, so the loop checks again.
						if (destroyed.await(60000, TimeUnit.MILLISECONDS)) {
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		super.onCreate();
	}

	private void showNotification(String text) {
		Intent intent = new Intent(this, MainActivity.class);
		// FLAG_ONE_SHOT lets this PendingIntent be sent once.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		 // build notification
		 notification  = new Notification.Builder(this)
		    .setAutoCancel(true)
		    .setContentTitle("明娜塔罗")
		    .setContentText(text)
		    .setContentIntent(pIntent)
		    .setSmallIcon(R.drawable.ic_launcher)
		    .setWhen(System.currentTimeMillis())
		    .build();
		notificationManager.notify(notificationId, notification);
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Runs before the latch is released, so the last reminder is removed even while the thread
		// is still waiting.
		notificationManager.cancel(notificationId);
		destroyed.countDown();
		super.onDestroy();
	}
}
