/*
 * Crystal-ball screen reached with the augur type in the "augur_type" extra: the type picks the
 * ball colour, and a guide button is shown until the user dismisses it once. Tapping the ball or
 * its frame disables both and slides the ball down for two seconds. A halo then fades in for one
 * second, and only when that second animation ends does the screen open ShuffleActivity and
 * finish.
 */
package com.mn.android.tarot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.mn.android.tarot.R;
import com.mn.android.tarot.util.DeviceUtils;
import com.mn.android.tarot.util.PrefsUtils;

/**
 * <p>
 * 抽牌首页
 * 
 */

public class MainActivity extends Activity implements OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent intent = getIntent();
		augurType = intent.getIntExtra("augur_type", 0);

		bindViews();
		initData();
	}

	public void initData()
	{

	}

	/**
	 * 视图控件初始化
	 */
	public void bindViews()
	{
		ballImage = (ImageView) findViewById(R.id.ivBall);
		haloImage = (ImageView) findViewById(R.id.ivHalo);
		haloSecondImage = (ImageView) findViewById(R.id.ivHalo2);

		// Types 1, 2 and 3 map to red, blue and yellow ball images; any other value keeps the
		// layout's image.
		if (augurType == 1)
		{
			ballImage.setImageResource(R.drawable.red_pressed);
		}
		else if (augurType == 2)
		{
			ballImage.setImageResource(R.drawable.blue_pressed);
		}
		else if (augurType == 3)
		{
			ballImage.setImageResource(R.drawable.yellow_pressed);
		}

		ballImage.setOnClickListener(this);
		
		findViewById(R.id.ballframe).setOnClickListener(this);

		guideButton = (Button) findViewById(R.id.guide);

		// Shown only while the "guid1" preference is missing or false; the click handler sets it
		// to true, so the guide is seen until it is dismissed once.
		if (PrefsUtils.getBooleanPref(MainActivity.this, "guid1") == false)
		{
			guideButton.setVisibility(View.VISIBLE);
		}
		guideButton.setOnClickListener(this);
	}

	/**
	 * 水晶球及引导点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.guide:
			guideButton.setVisibility(View.GONE);
			PrefsUtils.setBooleanPref(MainActivity.this, "guid1");
			break;
		case R.id.ivBall:
		case R.id.ballframe:
			// start animation
			findViewById(R.id.ballframe).setEnabled(false);
			// Both the frame and the ball are disabled, so further taps cannot start a second
			// animation chain while this one runs.
			ballImage.setEnabled(false);

			if (augurType == 1)
			{
				ballImage.setImageResource(R.drawable.red_pressed);
			}
			else if (augurType == 2)
			{
				ballImage.setImageResource(R.drawable.blue_pressed);
			}
			else if (augurType == 3)
			{
				ballImage.setImageResource(R.drawable.yellow_pressed);
			}

			int[] location = new int[2];
			ballImage.getLocationOnScreen(location);

			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			float screenHeight = metric.heightPixels;
			float scale = DeviceUtils.getScreenDensity(this);

			// 85 -> 上偏移间隔
			// 135 -> ball图像高度
			// 25下偏移间隔
			int transHeight = (int) (screenHeight - 85 * scale - 135 * scale - 25 * scale);
			// The drop distance is the screen height minus the three spacings, each scaled by
			// density. On a 1920-pixel-high screen with density 3 that is 1920 - 255 - 405 - 75 =
			// 1185 pixels, measured down from the ball's laid-out position.
			TranslateAnimation translateAnimation = new TranslateAnimation(0f,
					0f, 0f, transHeight);
			translateAnimation.setAnimationListener(new AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// 水晶球移到最底部
					AlphaAnimation animationHalo = new AlphaAnimation(0.0f,1.0f);
					animationHalo.setDuration(1000);
					animationHalo.setAnimationListener(new AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}
						
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							animation.setFillAfter(true);
							Intent intent = new Intent(MainActivity.this,ShuffleActivity.class);
							// ShuffleActivity gets no extras, so the augur type is not carried any
							// further from here.
							startActivity(intent);
							finish();
						}
					});
					haloImage.startAnimation(animationHalo);
				}
			});
			translateAnimation.setDuration(2000);
			// Fill-after keeps the ball drawn at its end position instead of snapping back while
			// the halo fades in.
			translateAnimation.setFillAfter(true);

			ballImage.startAnimation(translateAnimation);
			break;

		default:
			break;
		}
	}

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

	// 选择占卜师
	private int augurType = 0;

	// 水晶球图像
	private ImageView ballImage;

	// 光环图像
	private ImageView haloImage;

	// 第二光环图像
	private ImageView haloSecondImage;

	private Button guideButton;

}
