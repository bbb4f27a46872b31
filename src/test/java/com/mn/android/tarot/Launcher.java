package com.mn.android.tarot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does, on Robolectric: the launcher activity that the manifest
 * names, then each service and activity that the app asks for. It prints each screen's activity
 * and visible texts. It is no test: run it with mvn -B -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null)
		{
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null)
			{
				System.out.println("No activity handles " + intent);
				return;
			}
			Class<?> type = Class.forName(info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
			System.out.println("== " + type.getSimpleName());
			printTexts(activity.getWindow().getDecorView());
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null)
			{
				Class<?> serviceType = Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(serviceType.asSubclass(Service.class), service).create().startCommand(0, 1);
				System.out.println("service " + serviceType.getSimpleName() + " started");
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void printTexts(View view)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
		{
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
