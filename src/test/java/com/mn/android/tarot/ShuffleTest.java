/*
 * Drives the shuffle screen with real touch events on its DealCardLayout. The main test shuffles
 * by dragging, waits out the countdown, gathers, cuts, deals, drags one card onto the bench and
 * opens the result. The layout runs its steps on Timer threads that post back to the main thread,
 * so waitFor sleeps and idles the main looper until a condition holds. Other tests cover the
 * single completion callback, drawing a turned card, the first-run guide and a tap in the bottom
 * quarter.
 */
package com.mn.android.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.mn.android.tarot.activity.ResultActivity;
import com.mn.android.tarot.activity.ShuffleActivity;
import com.mn.android.tarot.activity.callback.ShuffleCallback;
import com.mn.android.tarot.dealview.CardView;
import com.mn.android.tarot.dealview.DealCardLayout;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShuffleTest
{
	private static DealCardLayout deck(ShuffleActivity activity)
	{
		// The content frame's first child is the inflated root. The deck is the first
		// DealCardLayout among that root's direct children, or null when there is none.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++)
		{
			if (root.getChildAt(i) instanceof DealCardLayout)
			{
				return (DealCardLayout) root.getChildAt(i);
			}
		}
		return null;
	}

	private static void touch(View view, int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		// The event goes through the deck's own touch handling, with x and y in the deck's
		// coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static AbsoluteLayout.LayoutParams place(View card)
	{
		// Cards are placed with AbsoluteLayout params, so x and y are their offsets inside the
		// deck.
		return (AbsoluteLayout.LayoutParams) card.getLayoutParams();
	}

	/** Lets the layout's timers run, handling what they post, until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// The deadline uses wall-clock time because the layout's timers run in real time on their
		// own threads; Robolectric's clock does not drive them.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// The sleep lets the timer threads tick, and idling then runs whatever they posted to
			// the main thread.
			ShadowLooper.idleMainLooper();
		}
	}

	private static Set<Thread> timerThreads()
	{
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// java.util.Timer names its threads "Timer-" followed by a number, which is how the
			// layout's timers are found.
			if (thread.getName().startsWith("Timer-"))
			{
				timers.add(thread);
			}
		}
		return timers;
	}

	@Test
	public void shuffleCutDealAndPickOneCardOpensTheResult() throws InterruptedException
	{
		// Taken before the screen exists, so only timers that this screen starts are checked at
		// the end.
		Set<Thread> timersBefore = timerThreads();
		ActivityController<ShuffleActivity> controller = Robolectric.buildActivity(ShuffleActivity.class).setup();
		ShuffleActivity activity = controller.get();
		activity.findViewById(R.id.guide).performClick();
		DealCardLayout deck = deck(activity);
		Button next = (Button) activity.findViewById(R.id.btnNextstep);
		TextView text1 = (TextView) activity.findViewById(R.id.tvText1);
		View bench = deck.getChildAt(0);
		// Child 0 is the work bench and children 1 to 30 are the cards, with 30 drawn on top.
		CardView top = (CardView) deck.getChildAt(30);
		int startX = place(top).x, startY = place(top).y;

		// shuffle: the cards under the finger follow it and turn
		touch(deck, MotionEvent.ACTION_DOWN, startX + 30, startY + 50);
		for (int i = 1; i <= 5; i++)
		{
			touch(deck, MotionEvent.ACTION_MOVE, startX + 30 + 10 * i, startY + 50 + 6 * i);
		}
		touch(deck, MotionEvent.ACTION_UP, startX + 80, startY + 80);
		// The finger moves 5 times by 10 px from startX + 30 to startX + 80, so the top card ends
		// 50 px right. The UP event at the same point adds nothing.
		assertEquals(startX + 50, place(top).x);
		assertNotEquals(0, top.getCurrentDegrees());
		assertEquals(View.GONE, activity.findViewById(R.id.tvText2).getVisibility());
		// While the countdown runs, the button shows text ending in a number and stays disabled.
		// It turns on with shuffle_complete once the countdown ends.
		waitFor(() -> next.getText().toString().matches(".* \\d+"));
		assertFalse(next.isEnabled());
		waitFor(next::isEnabled);
		assertEquals(activity.getString(R.string.shuffle_complete), next.getText().toString());

		// gather: the 30 cards lie flat at the start point
		next.performClick();
		waitFor(() -> activity.getString(R.string.start_cur_card).equals(next.getText().toString()));
		for (int i = 1; i <= 30; i++)
		{
			CardView card = (CardView) deck.getChildAt(i);
			assertEquals(startX, place(card).x);
			assertEquals(startY, place(card).y);
			// Taking the angle modulo 180 accepts both 90 and 270 degrees, so every card lies
			// crosswise at the start point.
			assertEquals(90, card.getCurrentDegrees() % 180);
		}
		assertEquals(activity.getString(R.string.start_cur_card_text), text1.getText().toString());

		// cut: three piles, then the deck lines up at 45°
		next.performClick();
		waitFor(() -> activity.getString(R.string.start_deal_card).equals(next.getText().toString()));
		for (int i = 1; i <= 30; i++)
		{
			assertEquals(45, ((CardView) deck.getChildAt(i)).getCurrentDegrees());
			// After the cut, all 30 cards share x 0 and a 45-degree angle.
			assertEquals(0, place(deck.getChildAt(i)).x);
		}
		assertEquals(activity.getString(R.string.start_deal_card_text), text1.getText().toString());

		// deal: the fan is dealt and the work bench rises
		next.performClick();
		// Dealing hides the button, and the guide with guide3 appears once the deal has finished.
		assertEquals(View.GONE, next.getVisibility());
		View guide = activity.findViewById(R.id.guide);
		waitFor(() -> guide.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.guide3, shadowOf(guide.getBackground()).getCreatedFromResId());
		guide.performClick();
		// The bench rises to 40% of the screen height, with 5 px of slack; a 470 px high screen
		// gives 188.
		int benchY = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.4);
		assertTrue(place(bench).y <= benchY + 5);
		// Different x values for the first and last cards show that the fan has spread.
		assertNotEquals(place(deck.getChildAt(1)).x, place(deck.getChildAt(30)).x);

		// pick: drag the top-most card under the finger onto the bench's empty slot
		int fromX = 140, fromY = 150;
		CardView picked = null;
		// Searching from child 30 down picks the uppermost card under (140, 150), as a touch would
		// hit it.
		for (int i = 30; i >= 1 && picked == null; i--)
		{
			AbsoluteLayout.LayoutParams lp = place(deck.getChildAt(i));
			if (fromX >= lp.x && fromX <= lp.x + lp.width && fromY >= lp.y && fromY <= lp.y + lp.height)
			{
				picked = (CardView) deck.getChildAt(i);
			}
		}
		// The drag is sized so the picked card's corner ends at x 108, 20 px below the bench top,
		// where the empty slot is. For example, a card at (120, 100) with a bench at 188 gives dX
		// -12 and dY 108.
		int dX = 108 - place(picked).x, dY = benchY + 20 - place(picked).y;
		touch(deck, MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 10; i++)
		{
			// Ten equal steps with integer division; the tenth step reaches the full distance.
			touch(deck, MotionEvent.ACTION_MOVE, fromX + dX * i / 10, fromY + dY * i / 10);
		}
		touch(deck, MotionEvent.ACTION_UP, fromX + dX, fromY + dY);
		// The dropped card hides and ivDefaultCard shows in its place; tapping that card finishes
		// the screen and opens ResultActivity.
		assertEquals(View.GONE, picked.getVisibility());
		View defaultCard = activity.findViewById(R.id.ivDefaultCard);
		assertEquals(View.VISIBLE, defaultCard.getVisibility());

		defaultCard.performClick();
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());

		// the finished screen's timers end with it
		controller.destroy();
		Set<Thread> timers = timerThreads();
		timers.removeAll(timersBefore);
		for (Thread timer : timers)
		{
			timer.join(2000);
			assertFalse(timer.isAlive());
		}
	}

	@Test
	public void theCountdownReportsItsEndOnceEvenWhenTheScreenIsSlowToTakeIt() throws InterruptedException
	{
		ShuffleActivity activity = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
		DealCardLayout deck = deck(activity);
		// One-element arrays let the anonymous callback write results. Progress starts high, so
		// the first wait lasts until the countdown is nearly over.
		int[] progress = { 10000 }, completions = { 0 };
		// Replacing the callback sends the layout's events here instead of to the activity.
		deck.setInterface(new ShuffleCallback()
		{
			public void onShuffleStart() {}
			public void onShuffleComplete() { completions[0]++; }
			public void onDealStart() {}
			public void hideHints() {}
			public void onProgress(int milliseconds) { progress[0] = milliseconds; }
		});
		CardView top = (CardView) deck.getChildAt(30);
		touch(deck, MotionEvent.ACTION_DOWN, place(top).x + 30, place(top).y + 50);
		// A single move is enough to start the shuffle and its countdown.
		touch(deck, MotionEvent.ACTION_MOVE, place(top).x + 40, place(top).y + 56);
		waitFor(() -> progress[0] <= 300);
		// the screen is busy for a while as the countdown runs out
		Thread.sleep(1000);
		waitFor(() -> completions[0] > 0);
		assertEquals(1, completions[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCardTurnedCrosswiseIsDrawnWholeInItsSquare()
	{
		CardView card = new CardView(Robolectric.buildActivity(ShuffleActivity.class).setup().get());
		card.rotate(90);
		// measure(0, 0) passes UNSPECIFIED for both sides, so the card picks its own size; it is
		// then laid out as a square of its measured width.
		card.measure(0, 0);
		int side = card.getMeasuredWidth();
		card.layout(0, 0, side, side);
		Bitmap drawn = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(drawn));
		// the card lies across the middle, 100 px wide: both its ends show
		assertNotEquals(0, drawn.getPixel(side / 2 - 45, side / 2));
		assertNotEquals(0, drawn.getPixel(side / 2 + 45, side / 2));
	}

	@Test
	public void firstRunGuideIsStoredAndBackFinishes()
	{
		ShuffleActivity activity = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
		View guide = activity.findViewById(R.id.guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// no guide on the next visit, and showGuide has none to show
		activity = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
		// Once the guide is dismissed, the next screen has no guide view at all, and showGuide
		// must return without failing.
		assertNull(activity.findViewById(R.id.guide));
		activity.showGuide();

		// The left button finishes the screen.
		activity.findViewById(R.id.btnLeft).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void releaseInTheBottomQuarterOpensTheSocialPage()
	{
		ShuffleActivity activity = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
		DealCardLayout deck = deck(activity);
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The line is at three quarters of the screen height: a release 10 px above it starts
		// nothing, and one 10 px below opens the page. On a 470 px screen these are y 342 and 362.
		touch(deck, MotionEvent.ACTION_DOWN, 10, height * 3 / 4 - 10);
		touch(deck, MotionEvent.ACTION_UP, 10, height * 3 / 4 - 10);
		assertNull(shadowOf(activity).getNextStartedActivity());
		touch(deck, MotionEvent.ACTION_DOWN, 10, height * 3 / 4 + 10);
		touch(deck, MotionEvent.ACTION_UP, 10, height * 3 / 4 + 10);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://social.example/u/1000000000", intent.getDataString());
	}
}
