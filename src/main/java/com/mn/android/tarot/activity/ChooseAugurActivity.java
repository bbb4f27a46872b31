/*
 * Lets the user pick one of three augurs by tapping image buttons, tracks the pick as a type
 * number from 1 to 3, and then opens AugurDescribeActivity with that number in the "augur_type"
 * extra. Tapping a button swaps its image to the pressed variant and resets the other two, so only
 * one looks selected. This screen is not finished when moving on, so returning from the
 * description lands back here with the earlier pick kept.
 */
package com.mn.android.tarot.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mn.android.tarot.R;

/**
 * <p>
 * 占卜师选择界面
 * 
 */

public class ChooseAugurActivity extends Activity implements OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_augur);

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
		kittyButton = (ImageButton) findViewById(R.id.ibKetty);
		moneyButton = (ImageButton) findViewById(R.id.ibMoney);
		minaButton = (ImageButton) findViewById(R.id.ibMina);
		chooseButton = (Button) findViewById(R.id.btnChooseTarot);

		kittyButton.setOnClickListener(this);
		moneyButton.setOnClickListener(this);
		minaButton.setOnClickListener(this);
		chooseButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Buttons and types pair as kitty 1, money 2 and mina 3; the later screens use the same
		// numbers to choose the head and ball images.
		case R.id.ibKetty:
			augurType = 1;
			kittyButton.setImageResource(R.drawable.people_ketty_pressed);
			moneyButton.setImageResource(R.drawable.people_money_normal);
			minaButton.setImageResource(R.drawable.people_mina_normal);
			break;
		case R.id.ibMoney:
			augurType = 2;
			moneyButton.setImageResource(R.drawable.people_money_pressed);

			kittyButton.setImageResource(R.drawable.people_ketty_normal);
			minaButton.setImageResource(R.drawable.people_mina_normal);
			break;
		case R.id.ibMina:
			augurType = 3;
			minaButton.setImageResource(R.drawable.people_mina_pressed);

			moneyButton.setImageResource(R.drawable.people_money_normal);
			kittyButton.setImageResource(R.drawable.people_ketty_normal);
			break;
		case R.id.btnChooseTarot:
			// 0 is the initial value and means nothing has been tapped yet, so a short toast asks
			// for a choice instead of navigating.
			if (augurType == 0)
			{
				Toast.makeText(this, R.string.please_choose_tarot, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent intent = new Intent(this,AugurDescribeActivity.class);
				intent.putExtra("augur_type", augurType);
				startActivity(intent);
			}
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

	private ImageButton kittyButton;
	private ImageButton moneyButton;
	private ImageButton minaButton;

	private Button chooseButton;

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
