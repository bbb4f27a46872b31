/*
 * Shows one tarot result (an image plus a title and text taken from a bundled JSON array) and lets
 * the user save or share a cropped picture kept on external storage. onCreate reads two intent
 * extras and creates the WeChat API handle, then wires the views before loadResultData fills them.
 * One onClick serves both the screen's buttons and the share dialog's buttons, dispatching by view
 * id. Saving and sharing read the same fixed file path.
 */
package com.mn.android.tarot.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mn.android.tarot.R;
import com.mn.android.tarot.util.DeviceUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareResultActivity extends Activity implements OnClickListener {

	private static final String WEBSITE = "http://profile.example/u/1000000000";
	// To be replaced by the app id that WeChat registered for this app.
	private static final String WEIXIN_APP_ID = "wx0000000000000000";
	/**
	 * Set once in onCreate; dataIndex is the position in the data.json array whose title and
	 * result are shown.
	 */
	private int imageId;
	private int dataIndex;
	
	private ImageView backView;
	private Button saveButton;
	private Button shareButton;
	private Dialog shareDialog;
	
	private Button weiboButton;
	private Button weixinFriendsButton;
	private Button weixinDialogButton;
	private Button cancelButton;
	
	private TextView subTitleView;
	private TextView contentView;
	
	private ImageView imageView;
	
	private IWXAPI wxApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_result);
		
		// Both extras fall back to -1 when absent. imageId is passed straight to setImageResource
		// as a drawable id.
		imageId = getIntent().getIntExtra("tl_type", -1);
		dataIndex = getIntent().getIntExtra("data", -1);
		wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
		
		initViews();
		loadResultData();
	}
	
	/**
	 * Reads data.json through ResultActivity.readAssetText and expects an array of objects with
	 * optional "title" and "result" strings. The image is set before the element lookup, so it
	 * shows even when the index is bad. With the default dataIndex of -1, getJSONObject throws
	 * JSONException, which is swallowed and leaves both text views as the layout had them.
	 */
	private void loadResultData(){
		String value = ResultActivity.readAssetText(this, "data.json");
		if (value != null && !"".equals(value)){

			try {
				JSONArray array = new JSONArray(value);
				if (array != null && array.length() > 0) {

					// A zero or negative imageId leaves the layout's own image in place.
					if (imageId > 0){
						imageView.setImageResource(imageId);
					}
					
					JSONObject json = array.getJSONObject(dataIndex);
					if (json != null){
						if (json.has("title")){
							String title = json.getString("title");
							subTitleView.setText(title);
						}
						if (json.has("result")){
							String result = json.getString("result");
							contentView.setText(result);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}
	
	private void initViews(){
		backView = (ImageView)findViewById(R.id.btnLeft);
		backView.setOnClickListener(this);
		
		saveButton = (Button)findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		
		shareButton = (Button)findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);
		
		// Built once here and reused; its buttons report back to this activity's onClick.
		shareDialog = this.createShareDialog();
		
		subTitleView = (TextView)findViewById(R.id.tvSubTitle);
		contentView = (TextView)findViewById(R.id.tvContent);
		imageView = (ImageView)findViewById(R.id.ivImage);
	}

	@Override
	public void onClick(View view) {
		// Ids from the dialog and from the main layout share this switch; any id without a case
		// does nothing.
		switch (view.getId()) {
		case R.id.btnCancel:
			if (shareDialog != null){
				shareDialog.dismiss();
			}
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSave:
			saveImage();
			break;
		case R.id.btnShare:
			if (shareDialog != null){
				shareDialog.show();
			}
			break;
		case R.id.btnShareToWeixinDialog:
			// The two WeChat buttons differ only in the scene value, 0 or 1, copied into the
			// request.
			shareToWeixin(0);
			break;
		case R.id.btnShareToWeixinFriends:
			shareToWeixin(1);
			break;

		default:
			break;
		}
	}
	
	public Dialog createShareDialog(){
		Dialog dialog = new Dialog(this, R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.share_dialog, null);
		weiboButton = (Button)view.findViewById(R.id.btnShareToWeibo);
		weixinFriendsButton = (Button)view.findViewById(R.id.btnShareToWeixinFriends);
		weixinDialogButton = (Button)view.findViewById(R.id.btnShareToWeixinDialog);
		cancelButton = (Button)view.findViewById(R.id.btnCancel);
		
		weiboButton.setOnClickListener(this);
		weixinDialogButton.setOnClickListener(this);
		weixinFriendsButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		dialog.setContentView(view);
		return dialog;
	}
	
	/**
	 * Sends the cropped PNG as an image message: the path goes in the media object and a 150x150
	 * scaled copy becomes the thumbnail bytes. Returns silently if the file is absent. The full
	 * bitmap is recycled right after scaling, since only the thumbnail is used afterwards.
	 */
	private void shareToWeixin(int scene){
		
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tarot/crop_pic_name.png";
		File file = new File(filePath);
		if (!file.exists()){
			return;
		}
		
		WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(filePath);
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.createTransaction("img");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
	}
	
	/**
	 * Joins the type and the current time in milliseconds: "img" at 12345 ms gives "img12345"; a
	 * null type yields just the digits.
	 */
	private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	/**
	 * Copies the PNG into the system image store with title "tarotshare", then shows a toast. If
	 * the insert throws, for instance on a missing file, the stack trace is printed and no toast
	 * appears. With storage unmounted nothing happens.
	 */
	private void saveImage(){
		if (DeviceUtils.isExternalStorageMounted()){
			String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tarot/crop_pic_name.png";
			
			try {
				MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, "tarotshare", "");
				Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
			} catch (Exception e){
				e.printStackTrace();
			}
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
	
	/**
	 * Opens WEBSITE through an ACTION_VIEW intent.
	 */
	public void adclick(View v) {

		Uri uri = Uri.parse(WEBSITE);
		
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		
		startActivity(it);
	}
}
