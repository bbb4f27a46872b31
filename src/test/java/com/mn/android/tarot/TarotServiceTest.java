/*
 * Tests the reminder service. On a reminder weekday in the 9 o'clock hour it posts one
 * notification that opens MainActivity and stores that weekday through PrefsUtils. Destroying the
 * service cancels the notification and ends its checking thread. The tests move the local time by
 * swapping the default time zone, not the clock, and restoreZone puts the zone back after each
 * test.
 */
package com.mn.android.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mn.android.tarot.activity.MainActivity;
import com.mn.android.tarot.service.TarotService;
import com.mn.android.tarot.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TarotServiceTest
{
	/**
	 * Captured when the test instance is created, before any setClock call changes the zone.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();

	/**
	 * The shadow counts the notifications the service has posted and not cancelled.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
			RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

	@After
	public void restoreZone()
	{
		TimeZone.setDefault(savedZone);
	}

	/** Sets the default time zone so that the local time is now hour:30 on the given weekday. */
	private static void setClock(int weekday, int hour)
	{
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar local = (Calendar) now.clone();
		local.set(Calendar.HOUR_OF_DAY, hour);
		local.set(Calendar.MINUTE, 30);
		while (local.get(Calendar.DAY_OF_WEEK) != weekday)
		{
			local.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The zone offset is the gap between the wanted local time and UTC now. For example, at
		// Monday 14:00 UTC, asking for Wednesday at 9 gives Monday 09:30, then Wednesday 09:30, an
		// offset of +43.5 h, so local time reads Wednesday 09:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (local.getTimeInMillis() - now.getTimeInMillis()), "test"));
	}

	/** Starts the service, whose loop checks the time at once, and gives that check two seconds. */
	private ServiceController<TarotService> startService() throws InterruptedException
	{
		ServiceController<TarotService> service = Robolectric.buildService(TarotService.class).create();
		// Polls up to 100 times at 20 ms, about 2 s, and stops early once a notification appears;
		// in the no-reminder cases it waits the full time.
		for (int i = 0; i < 100 && notifications.size() == 0; i++)
		{
			Thread.sleep(20);
		}
		return service;
	}

	/** The service's checking threads that are alive now. */
	private static List<Thread> checkThreads()
	{
		List<Thread> threads = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
		{
			for (StackTraceElement frame : thread.getValue())
			{
				// A name-prefix match also catches TarotService's inner and anonymous classes, so
				// any thread running the service's code is counted.
				if (frame.getClassName().startsWith(TarotService.class.getName()))
				{
					threads.add(thread.getKey());
					break;
				}
			}
		}
		return threads;
	}

	@Test
	public void remindsOnceOnAReminderMorningAndCancelsOnDestroy() throws InterruptedException
	{
		setClock(Calendar.WEDNESDAY, 9);
		List<Thread> threadsBefore = checkThreads();
		ServiceController<TarotService> service = startService();
		List<Thread> threads = checkThreads();
		// Removing the threads that were alive earlier leaves only the ones this start created,
		// and there must be exactly one.
		threads.removeAll(threadsBefore);
		assertEquals(1, threads.size());
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("今天不忙的时候记得玩明娜塔罗哦～", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The stored value is the weekday of the reminder.
		assertEquals(Calendar.WEDNESDAY, PrefsUtils.getNoticeValue(RuntimeEnvironment.getApplication()));

		service.destroy();
		assertEquals(0, notifications.size());
		// its checking thread ends with it
		threads.get(0).join(2000);
		assertFalse(threads.get(0).isAlive());
		// a later check on the same day
		startService();
		assertEquals(0, notifications.size());
	}

	@Test
	public void nothingOutsideTheNineOClockHourOrOnATuesday() throws InterruptedException
	{
		// Tuesday at 9, Sunday at 8 and Friday at 10 must all stay silent; afterwards the stored
		// weekday is still 0, because none of them recorded one.
		int[][] clocks = { { Calendar.TUESDAY, 9 }, { Calendar.SUNDAY, 8 }, { Calendar.FRIDAY, 10 } };
		for (int[] clock : clocks)
		{
			setClock(clock[0], clock[1]);
			startService();
			assertEquals(0, notifications.size());
		}
		assertEquals(0, PrefsUtils.getNoticeValue(RuntimeEnvironment.getApplication()));
	}
}
