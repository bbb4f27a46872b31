/*
 * Splash screen that first resizes the bottom image to the screen width. It then holds the logo
 * layout for two seconds before restarting TarotService and opening ChooseAugurActivity with a
 * slide-up transition. Finally it finishes itself, so back does not return to the splash.
 */
package com.mn.android.tarot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mn.android.tarot.R;
import com.mn.android.tarot.util.BitmapUtils;
import com.mn.android.tarot.service.TarotService;

/**
 * <p>
 * 启动界面
 * 
 */

public class LogoActivity extends Activity
{

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.logo);

		adjustBottomImage();

		// 开始Logo动画
		startLogoAnimation();
	}

	/**
	 * 播放Logo动画，结束后重启服务并进入占卜师选择界面
	 */
	private void startLogoAnimation()
	{
		FrameLayout parentView = (FrameLayout) findViewById(R.id.vParent);
		// Opacity goes from 1 to 1, so nothing visibly changes; the 2000 ms animation serves only
		// as a timer whose end triggers the navigation.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
		animation.setDuration(2000);

		parentView.startAnimation(animation);

		animation.setAnimationListener(new AnimationListener()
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

				// Stopping before starting means a running service instance is torn down and
				// created fresh, rather than just receiving another start request.
				stopService(new Intent(LogoActivity.this, TarotService.class));
				startService(new Intent(LogoActivity.this, TarotService.class));

				startActivity(new Intent(LogoActivity.this, ChooseAugurActivity.class));
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				finish();
			}
		});
	}

	/**
	 * 适配底部图片
	 */
	private void adjustBottomImage()
	{
		FrameLayout.LayoutParams bottomLayout = null;
		bottomImage = (ImageView) findViewById(R.id.ivBottom);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		float screenWidth = metric.widthPixels;

		int[] bottomSize = BitmapUtils.getBitmapSize(this, R.drawable.bottom_img_half_round);
		// Scales the height by the same factor that stretches the width to the screen width,
		// keeping the aspect ratio; screenWidth is a float, so the division is not truncated. A
		// 720x200 image on a 1080-pixel-wide screen gives 200 / (720 / 1080) = 300.
		int newHeight = (int) (bottomSize[1] / (bottomSize[0] / screenWidth));
		bottomLayout = (FrameLayout.LayoutParams) bottomImage.getLayoutParams();
		bottomLayout.height = newHeight;
	}

	private ImageView bottomImage;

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

}
