/*
 * Shows the chosen augur's portrait and an attention text for the type number passed in the
 * "augur_type" extra, then lets the user go back or continue. Back simply finishes, returning to
 * the screen that started it. Next starts MainActivity with the same type and finishes, so this
 * screen is left out of the back stack.
 */
package com.mn.android.tarot.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.android.tarot.R;

public class AugurDescribeActivity extends Activity implements OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.augur_describe);

		Intent intent = getIntent();
		// A missing extra gives 0, which matches no case in bindViews, so the layout's default
		// image and text stay in place.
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
		headImage = (ImageView) findViewById(R.id.ivHead);
		attentionText = (TextView) findViewById(R.id.tvAttection);
		String attention = getResources().getString(R.string.des_attection);

		// The template's "%s" is replaced literally rather than formatted, so every occurrence
		// becomes the augur name; type 2, for example, also selects the money head image.
		if (augurType == 1)
		{
			attention = attention.replace("%s", "kitty");
			headImage.setImageResource(R.drawable.head_img_kitty);
			attentionText.setText(attention);
		}
		else if (augurType == 2)
		{
			attention = attention.replace("%s", "钱骧");
			headImage.setImageResource(R.drawable.head_img_money);
			attentionText.setText(attention);
		}
		else if (augurType == 3)
		{
			attention = attention.replace("%s", "明娜");
			headImage.setImageResource(R.drawable.head_img_mina);
			attentionText.setText(attention);
		}

		prevButton = (Button) findViewById(R.id.btnUpstep);
		nextButton = (Button) findViewById(R.id.btnNextstep);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnUpstep:
			finish();
			break;
		case R.id.btnNextstep:
			Intent tarotIntent = new Intent(AugurDescribeActivity.this, MainActivity.class);
			tarotIntent.putExtra("augur_type", augurType);
			startActivity(tarotIntent);

			finish();
			break;

		default:
			break;
		}
	}

	private Button prevButton;
	private Button nextButton;

	private ImageView headImage;
	private TextView attentionText;

	// 选择占卜师
	private int augurType = 0;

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
