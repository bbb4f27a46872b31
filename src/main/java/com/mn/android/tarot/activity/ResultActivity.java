/*
 * Shows one random tarot result read from the "data.json" asset, a JSON array whose entries may
 * carry "title" and "result" strings. Each entry is paired by position with a drawable named "tl"
 * plus its 1-based index. Closing captures the window below the status bar to a PNG on external
 * storage. It then passes the image id and entry index to ShareResultActivity and finishes.
 */
package com.mn.android.tarot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mn.android.tarot.R;
import com.mn.android.tarot.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 抽牌结果展现
 * 
 */

public class ResultActivity extends Activity implements OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		bindViews();

		loadResult();
	}

	/**
	 * 加载结果
	 */
	private void loadResult()
	{

		// readAssetText returns an empty string when the asset cannot be read, so this check and
		// the size check below leave the views as laid out when there is nothing to show.
		String jsonData = readAssetText(this, "data.json");
		if (null != jsonData && !"".equals(jsonData))
		{

			JSONArray jsonArray = null;
			try
			{
				jsonArray = new JSONArray(jsonData);
				if (null != jsonArray)
				{
					int size = jsonArray.length();
					if (size > 0)
					{
						dataIndex = randomIndex(size);
						// Resource names are 1-based while the array is 0-based, so index 4 looks
						// up drawable tl5 in the app's own package; getIdentifier returns 0 when
						// no such drawable exists, and then the image is not set.
						imageId = getResources().getIdentifier(this.getPackageName()
								+ ":" + "drawable/" + "tl" + (dataIndex + 1), null, null);

						if (imageId > 0)
						{
							resultImage.setImageResource(imageId);
						}

						// 匹配的Position里面检索，然后显示出来
						JSONObject dataObject = jsonArray.getJSONObject(dataIndex);
						// A missing key leaves its text view unchanged, and a JSONException at any
						// step abandons the rest of the load.
						if (dataObject != null)
						{
							if (dataObject.has("title"))
							{
								String title = dataObject.getString("title");
								titleText.setText(title);
							}

							if (dataObject.has("result"))
							{
								String result = dataObject.getString("result");
								contentText.setText(result);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{

			}
		}
	}

	/**
	 * 控件视图初始化
	 */
	private void bindViews()
	{
		closeButton = (Button) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tvSubTitle);
		contentText = (TextView) findViewById(R.id.tvContent);
		resultImage = (ImageView) findViewById(R.id.ivImage);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnClose:
			// The capture runs before the next activity starts and this one finishes, while the
			// decor view still shows the result.
			captureScreen();

			Intent share = new Intent(ResultActivity.this, ShareResultActivity.class);
			// imageId is 0 if no drawable matched, and dataIndex stays 0 if data.json had no
			// entries.
			share.putExtra("tl_type", imageId);
			share.putExtra("data", dataIndex);
			startActivity(share);

			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 截取当前窗口（去掉状态栏）并保存
	 */
	private void captureScreen()
	{

		View cv = this.getWindow().getDecorView();

		cv.setDrawingCacheEnabled(true);

		cv.buildDrawingCache();

		Bitmap bmp = cv.getDrawingCache();

		Rect frame = new Rect();

		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// The top of the visible display frame is taken as the status bar height, and the crop
		// starts that many rows down. With a 1920-pixel display height and a 75-pixel status bar,
		// the saved bitmap is 1845 pixels tall.
		int statusBarHeight = frame.top;

		Log.i("TAG", "" + statusBarHeight);

		int width = getWindowManager().getDefaultDisplay().getWidth();

		int height = getWindowManager().getDefaultDisplay().getHeight();

		Bitmap tmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height
				- statusBarHeight);

		saveScreenshot(tmp);

		cv.destroyDrawingCache();
	}

	/**
	 * 将当前布局的屏幕保存图片到SD卡中
	 * 
	 * @param bitmap
	 */
	private void saveScreenshot(Bitmap bitmap)
	{

		if (DeviceUtils.isExternalStorageMounted() == true)
		{

			try
			{
				// image naming and path to include sd card appending name you
				// choose for file
				String mPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + ".tarot";

				// Files go to a hidden ".tarot" folder at the external storage root; the empty
				// ".nomedia" file inside tells the Android media scanner not to index that folder.
				File sdPathFile = new File(mPath);
				if (!sdPathFile.exists())
				{

					sdPathFile.mkdirs();
				}

				File mediaFile = new File(mPath + "/" + ".nomedia");
				if (!mediaFile.exists())
				{

					mediaFile.createNewFile();
				}

				// create bitmap screen capture
				try (FileOutputStream fos = new FileOutputStream(mPath + "/"
						+ "crop_pic_name.png"))
				{

					// Each capture overwrites the same crop_pic_name.png; PNG is lossless, so the
					// quality value 90 is ignored.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

					fos.flush();
				}
			}
			catch (Exception e)
			{

				// Any failure while creating the folder, the marker file or the image ends here
				// with a short toast.
				Toast.makeText(this, "截图保存失败", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{

			Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 读取assets中文件的文本内容
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String readAssetText(Context context, String fileName)
	{
		// Reads the asset in 1 KB chunks into memory and decodes it with the platform default
		// charset. On an IOException it returns whatever was read so far, which is empty if the
		// file could not be opened.
		ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		try
		{
			InputStream in = context.getAssets().open(fileName);
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				dataBuf.write(buffer, 0, read);
			}

			dataBuf.close();
			in.close();
		}
		catch (IOException ex)
		{
		}

		return dataBuf.toString();
	}

	/**
	 * 结果随机num
	 * 
	 * @return
	 */
	private int randomIndex(int bound)
	{
		// Returns 0 to bound-1. bound must be positive, and loadResult checks this before calling.
		Random random = new Random();
		return random.nextInt(bound);
	}

	private Button closeButton;

	private TextView titleText;
	private TextView contentText;

	private ImageView resultImage;

	private int imageId;
	private int dataIndex;

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * 广告点击
	 * 
	 * @param v
	 */
	public void adclick(View v)
	{
		Uri uri = Uri.parse("http://profile.example/u/1000000000");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
