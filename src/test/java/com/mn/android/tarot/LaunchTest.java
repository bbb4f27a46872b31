/*
 * Checks the app's start path under Robolectric. The manifest's launch intent must resolve to
 * LogoActivity. Setting that screen up must start TarotService, open ChooseAugurActivity with the
 * push-up enter animation, and leave the logo screen finishing.
 */
package com.mn.android.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mn.android.tarot.activity.ChooseAugurActivity;
import com.mn.android.tarot.activity.LogoActivity;
import com.mn.android.tarot.service.TarotService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherShowsLogoThenStartsServiceAndChooser()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric builds the application class that the manifest names, so this confirms that
		// the app's own class is in place before any screen is built.
		assertTrue(app instanceof CommonApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(LogoActivity.class.getName(), info.activityInfo.name);

		// setup() runs create, start, resume and visible, so the asserts below see what the logo
		// screen did during those steps.
		Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		// the 60 px high bottom image, scaled to the 320 px wide screen
		assertEquals(60, logo.findViewById(R.id.ivBottom).getLayoutParams().height);
		// getNextStartedService takes the oldest recorded service start from the queue, so
		// TarotService must be the first service the app asked for.
		assertEquals(TarotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(ChooseAugurActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.anim.push_up_in, shadowOf(logo).getPendingTransitionEnterAnimationResourceId());
		// Both the chooser start and the enter animation are checked on the logo activity, which
		// must also be finishing, so it leaves the back stack.
		assertTrue(logo.isFinishing());
	}
}
