/*
 * Exercises the result-and-share flow. ResultActivity shows one reading from the data.json asset.
 * Its close button saves a screenshot under external storage and starts ShareResultActivity,
 * passing the reading index and image id. That screen saves the image and sends it through a
 * dialog with two targets. closeResult mounts storage first. The failure test starts with storage
 * unmounted, then blocks the screenshot path with a folder.
 */
package com.mn.android.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.mn.android.tarot.activity.ResultActivity;
import com.mn.android.tarot.activity.ShareResultActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// insertImage decodes the screenshot with ImageDecoder, which needs the native graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ResultShareTest
{
	/** Checks that the screen shows reading index of data.json (found by its title when index is -1), and returns the index. */
	private static int assertShowsReading(Activity activity, int index) throws Exception
	{
		// Reads the same asset the app reads, so the expected title, text and image follow the
		// data and not fixed strings.
		JSONArray readings = new JSONArray(ResultActivity.readAssetText(activity, "data.json"));
		String title = ((TextView) activity.findViewById(R.id.tvSubTitle)).getText().toString();
		if (index < 0)
		{
			// The loop body is empty and only advances index until the titles match. The title
			// must be present, because past the last entry getJSONObject throws JSONException.
			for (index = 0; !readings.getJSONObject(index).getString("title").equals(title); index++);
		}
		JSONObject reading = readings.getJSONObject(index);
		assertEquals(reading.getString("title"), title);
		assertEquals(reading.getString("result"), ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
		// Images are named tl1, tl2 and so on, one per entry, offset by one from the zero-based
		// index. For example, index 4 looks up tl5.
		int image = activity.getResources().getIdentifier("tl" + (index + 1), "drawable", activity.getPackageName());
		assertEquals(image, ScreensTest.imageOf(activity, R.id.ivImage));
		return index;
	}

	private static Intent closeResult() throws Exception
	{
		// The failure test below runs with storage left unmounted, so this call is what lets the
		// close button take the saving path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		// The activity is built with no extras, so the test cannot know which reading it picked;
		// index -1 makes the helper find it by its title.
		int index = assertShowsReading(result, -1);
		result.findViewById(R.id.btnClose).performClick();
		assertTrue(result.isFinishing());
		Intent share = shadowOf(result).getNextStartedActivity();
		assertEquals(ShareResultActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries the reading index as "data" and the shown drawable id as
		// "tl_type"; the share test then checks that the same reading appears.
		assertEquals(index, share.getIntExtra("data", -1));
		assertEquals(ScreensTest.imageOf(result, R.id.ivImage), share.getIntExtra("tl_type", -1));
		return share;
	}

	@Test
	public void resultShowsAReadingAndCloseSavesTheScreenshotForSharing() throws Exception
	{
		closeResult();
		// The screenshot goes into a hidden .tarot folder at the storage root, next to a .nomedia
		// marker file.
		File folder = new File(Environment.getExternalStorageDirectory(), ".tarot");
		assertTrue(new File(folder, ".nomedia").exists());
		assertTrue(new File(folder, "crop_pic_name.png").length() > 0);
	}

	@Test
	public void closeWithoutStorageOrWhenTheWriteFailsSaysSo()
	{
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		result.findViewById(R.id.btnClose).performClick();
		// With unmounted storage the click shows a toast and creates no folder, but it still
		// starts ShareResultActivity, whose intent is used next.
		assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), ".tarot").exists());
		// with no screenshot, WeChat gets nothing
		ShareResultActivity share = Robolectric.buildActivity(ShareResultActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		share.findViewById(R.id.btnShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnShareToWeixinDialog).performClick();
		// With no screenshot on disk, clicking the dialog's first target starts no activity.
		assertNull(shadowOf(share).getNextStartedActivity());

		// a folder stands where the screenshot goes
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs makes a directory at the exact file path, so writing the PNG there fails and the
		// second toast text appears.
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".tarot/crop_pic_name.png").mkdirs());
		result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		result.findViewById(R.id.btnClose).performClick();
		assertEquals("截图保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareShowsTheSameReadingSavesAndSendsToWeixin() throws Exception
	{
		// Goes through closeResult so a real screenshot exists before the share screen opens.
		Intent intent = closeResult();
		ShareResultActivity share = Robolectric.buildActivity(ShareResultActivity.class, intent).setup().get();
		assertShowsReading(share, intent.getIntExtra("data", -1));

		share.findViewById(R.id.btnSave).performClick();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.btnShare).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel dismisses the dialog. The clicks in the loop call the buttons' listeners
		// directly, so the dialog does not have to be showing.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());

		int[] buttons = { R.id.btnShareToWeixinDialog, R.id.btnShareToWeixinFriends };
		// The index into buttons doubles as the expected scene extra: the first button sends scene
		// 0, the second scene 1.
		for (int scene = 0; scene < 2; scene++)
		{
			dialog.findViewById(buttons[scene]).performClick();
			Intent weixin = shadowOf(share).getNextStartedActivity();
			assertEquals("com.tencent.mm", weixin.getPackage());
			assertEquals(scene, weixin.getIntExtra("scene", -1));
			// Each send must point at the screenshot that close saved and carry a non-empty
			// thumbnail byte array.
			assertEquals(new File(Environment.getExternalStorageDirectory(), ".tarot/crop_pic_name.png").getPath(), weixin.getStringExtra("image_path"));
			assertTrue(weixin.getByteArrayExtra("thumb_data").length > 0);
		}

		share.findViewById(R.id.btnLeft).performClick();
		assertTrue(share.isFinishing());
	}
}
