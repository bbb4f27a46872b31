/*
 * Walks the user through shuffling, cutting and dealing cards in a DealCardLayout, with one next
 * button whose action depends on the step field. The card view reports progress through the
 * ShuffleCallback built in initCallbacks. Those callbacks change the button text, enable the
 * button and advance step, while button clicks tell the card view to start the next phase. A guide
 * overlay appears until dismissed once, remembered by the "guid2" preference.
 */
package com.mn.android.tarot.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mn.android.tarot.R;
import com.mn.android.tarot.util.DeviceUtils;
import com.mn.android.tarot.util.PrefsUtils;
import com.mn.android.tarot.activity.callback.ShuffleCallback;
import com.mn.android.tarot.dealview.DealCardLayout;

public class ShuffleActivity extends Activity implements OnClickListener {
	
	// 1 = shuffle, 2 = cut, 3 = deal
	private int step = 1;
	private Button nextButton;
	
	private DealCardLayout cardView;
	private ShuffleCallback listener;
	private ImageView backView;
	
	private TextView text1View;
	private TextView text2View;
	private TextView text3View;
	
	private Button guideButton;
	
	private float density;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback must exist before setupLayout hands it to the card view through
		// setInterface; in the other order the view would receive null.
		initCallbacks();
		setupLayout();
		initData();
	}
	
	public void setupLayout(){
		
		density = DeviceUtils.getScreenDensity(this);
		
		RelativeLayout layout = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.shuffle, null);
		setContentView(layout);
		
		backView = (ImageView)layout.findViewById(R.id.btnLeft);
		backView.setOnClickListener(this);
		
		layout.findViewById(R.id.image_banner).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("=====onClick======", "ad_click");
				
				Uri uri = Uri.parse("http://profile.example/u/1000000000");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				
				startActivity(it);
			}
		});
		
		cardView = new DealCardLayout(this);
		int[] size = cardView.getSize();
		// Height is the difference of the two values from getSize. The 65 dp top margin is scaled
		// by density, so at density 2 it is 130 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, size[1]-size[0]);
		params.topMargin = (int)(65*density);
		cardView.setLayoutParams(params);
		cardView.setClickable(true);
		
		cardView.setInterface(listener);
		layout.addView(cardView);
		
		text1View = (TextView)this.findViewById(R.id.tvText1);
		text2View = (TextView)this.findViewById(R.id.tvText2);
		text3View = (TextView)this.findViewById(R.id.tvText3);
		
		View btnLayout = this.getLayoutInflater().inflate(R.layout.common_button, null);
		nextButton = (Button)btnLayout.findViewById(R.id.btnNextstep);
		nextButton.setOnClickListener(this);
		// Starts disabled; onShuffleComplete is what enables it.
		nextButton.setEnabled(false);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// Pins the button 90 dp above the bottom edge, e.g. 270 px at density 3.
		params.bottomMargin = (int)(90*density);
		btnLayout.setLayoutParams(params);
		
		layout.addView(btnLayout);
		
		// The overlay is added only while the preference is false, so guideButton stays null once
		// it has been dismissed; showGuide checks for that.
		if (!PrefsUtils.getBooleanPref(this, "guid2")){
			View view = this.getLayoutInflater().inflate(R.layout.guid, null);
			guideButton = (Button)view.findViewById(R.id.guide);
			guideButton.setTag(1);
			guideButton.setVisibility(View.VISIBLE);
			guideButton.setOnClickListener(this);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			layout.addView(view);
		}

	}
	
	public void initData(){}

	public void initCallbacks(){
		
		listener = new ShuffleCallback() {
			
			@Override
			public void onShuffleStart() {
				text1View.setText(R.string.start_cur_card_text);
				text1View.setVisibility(View.VISIBLE);
				nextButton.setText(R.string.start_cur_card);
				
				// Moves to the cut step, so the next button click enables cutting.
				step = 2;
			}
			
			@Override
			public void onShuffleComplete() {
				String buttonText = getString(R.string.shuffle_complete);
				nextButton.setText(buttonText);
				nextButton.setEnabled(true);
				nextButton.setBackgroundResource(R.drawable.bg_btn_red_selector);
				nextButton.setPadding((int)(density*30), (int)(density*10), (int)(density*30), (int)(density*10));
			}
			
			@Override
			public void onDealStart() {
				text1View.setText(R.string.start_deal_card_text);
				text1View.setVisibility(View.VISIBLE);
				nextButton.setText(R.string.start_deal_card);
				
				step = 3;
			}
			
			@Override
			public void hideHints() {
				text1View.setVisibility(View.GONE);
				text2View.setVisibility(View.GONE);
				text3View.setVisibility(View.GONE);
			}
			
			// Shows whole seconds plus one: 2500 ms gives 2 and displays 3, and 999 ms gives 0 and
			// displays 1.
			@Override
			public void onProgress(int milliseconds) {
				String buttonText = getString(R.string.shuffle_complete);
				int seconds = milliseconds / 1000;
				nextButton.setText(buttonText+" "+(seconds+1));
			}
		};
	}

	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnNextstep:
			// Each step enables one phase on the card view. Step 1 only starts the shuffle timer;
			// step changes come from the callbacks, not from here. Step 3 also hides the button so
			// it cannot be pressed again.
			switch (step) {
			case 1:
				cardView.startAnimationTimer();
				break;
			case 2:
				text1View.setVisibility(View.GONE);
				cardView.setCanCutCard(true);
				break;
			case 3:
				text1View.setVisibility(View.GONE);
				cardView.setCanDealCard(true);
				nextButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			break;
		case R.id.guide:
			// A click while the tag is 1 stores the preference so the overlay never returns. The
			// tag 2 set here makes later clicks, such as after showGuide, only hide the button.
			if ((Integer)guideButton.getTag() == 1){
				guideButton.setTag(2);
				guideButton.setVisibility(View.GONE);
				PrefsUtils.setBooleanPref(this, "guid2");
			} else {
				guideButton.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reuses the guide button with another image; does nothing when the overlay was never added.
	 */
	public void showGuide(){
		if (guideButton != null){
			guideButton.setBackgroundResource(R.drawable.guide3);
			guideButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
