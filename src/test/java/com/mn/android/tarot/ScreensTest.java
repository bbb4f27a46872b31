/*
 * Checks the screens between the chooser and the shuffle. ChooseAugurActivity keeps a single
 * portrait pressed and passes its type on. AugurDescribeActivity shows that augur and goes forward
 * or back. MainActivity shows a first-run guide, and the dropped ball leads to ShuffleActivity.
 * The banners on two screens open a profile page. start() builds a screen the way an earlier one
 * would, and imageOf, which ResultShareTest also uses, compares images by resource id.
 */
package com.mn.android.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.android.tarot.activity.AugurDescribeActivity;
import com.mn.android.tarot.activity.ChooseAugurActivity;
import com.mn.android.tarot.activity.MainActivity;
import com.mn.android.tarot.activity.ShuffleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	static int imageOf(Activity activity, int id)
	{
		// Robolectric's drawable shadow records the resource id a drawable was created from, so a
		// pressed or normal image is told apart by id alone.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static <T extends Activity> T start(Class<T> type, int augurType)
	{
		// The screen gets an explicit intent with augur_type, as if the screen before it had
		// started it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("augur_type", augurType);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void choosingAnAugurPressesOnlyItsPortraitAndPassesItsType()
	{
		ChooseAugurActivity activity = Robolectric.buildActivity(ChooseAugurActivity.class).setup().get();
		activity.findViewById(R.id.btnChooseTarot).performClick();
		assertEquals(activity.getString(R.string.please_choose_tarot), ShadowToast.getTextOfLatestToast());
		// Without a chosen portrait, the button only shows the please_choose_tarot toast and
		// starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.ibMina).performClick();
		// Mina is tapped and then Money: the last tap wins, so Money is pressed and Mina is back
		// to normal.
		activity.findViewById(R.id.ibMoney).performClick();
		assertEquals(R.drawable.people_money_pressed, imageOf(activity, R.id.ibMoney));
		assertEquals(R.drawable.people_ketty_normal, imageOf(activity, R.id.ibKetty));
		assertEquals(R.drawable.people_mina_normal, imageOf(activity, R.id.ibMina));
		activity.findViewById(R.id.btnChooseTarot).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AugurDescribeActivity.class.getName(), next.getComponent().getClassName());
		// The types used across these tests are 1 for the kitty head, 2 for the money portrait and
		// 3 for the mina head.
		assertEquals(2, next.getIntExtra("augur_type", 0));
	}

	@Test
	public void descriptionShowsTheAugurAndMovesOnOrBack()
	{
		AugurDescribeActivity activity = start(AugurDescribeActivity.class, 3);
		assertEquals(R.drawable.head_img_mina, imageOf(activity, R.id.ivHead));
		String text = ((TextView) activity.findViewById(R.id.tvAttection)).getText().toString();
		// des_attection holds a %s that the screen fills with the type-3 name. The expected text
		// is built by the same replacement, and the next line makes sure no placeholder is left.
		assertEquals(activity.getString(R.string.des_attection).replace("%s", "明娜"), text);
		assertFalse(text.contains("%s"));
		activity.findViewById(R.id.btnNextstep).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("augur_type", 0));
		assertTrue(activity.isFinishing());

		activity = start(AugurDescribeActivity.class, 1);
		assertEquals(R.drawable.head_img_kitty, imageOf(activity, R.id.ivHead));
		activity.findViewById(R.id.btnUpstep).performClick();
		assertTrue(activity.isFinishing());
		// Going back only finishes the screen and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void crystalBallGuideShowsUntilTappedAndTheDroppedBallOpensShuffle()
	{
		MainActivity activity = start(MainActivity.class, 2);
		// For type 2 the ball starts as blue_pressed.
		assertEquals(R.drawable.blue_pressed, imageOf(activity, R.id.ivBall));
		View guide = activity.findViewById(R.id.guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// A dismissed guide stays dismissed: a fresh MainActivity for the same type comes up with
		// it gone.
		assertEquals(View.GONE, start(MainActivity.class, 2).findViewById(R.id.guide).getVisibility());

		activity.findViewById(R.id.ivBall).performClick();
		// The tap disables the ball frame while the ball drops, so further taps on the frame do
		// nothing.
		assertFalse(activity.findViewById(R.id.ballframe).isEnabled());
		assertTrue(activity.findViewById(R.id.ivBall).getAnimation() instanceof TranslateAnimation);
		// The halo fade and the ShuffleActivity start appear only after the main looper runs its
		// queued work.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.findViewById(R.id.ivHalo).getAnimation() instanceof AlphaAnimation);
		assertEquals(ShuffleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannersOpenTheProfilePage()
	{
		// An augur description screen and the shuffle screen both carry the banner, and each must
		// open the same page.
		Activity[] screens = { start(AugurDescribeActivity.class, 1), Robolectric.buildActivity(ShuffleActivity.class).setup().get() };
		for (Activity screen : screens)
		{
			screen.findViewById(R.id.image_banner).performClick();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://profile.example/u/1000000000", intent.getDataString());
		}
	}
}
