/*
 * Shows the signed-in user's profile and lets them edit their real name, ID number and address and
 * change their avatar. Saving runs validPost and then doSubmit, which posts through
 * WebAPI.updateInfo; on success the returned fields are stored under "USERINFO" and the screen
 * closes. A new avatar comes back in onActivityResult from PhotoPopupWindow. savaAndUpload turns
 * it into a 160x160 PNG, and uploadFile posts it on a worker thread. InnerHandler receives the raw
 * response on the main thread, updates and stores the photo, and posts UPLOAD_IMAGE_SUCCESS.
 * onCreate must create mHandler, bind views and load userInfo before any click or result can
 * arrive.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ApiRequset;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.BitmapUtil;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.IdentityUtils;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.CircleBitmapDisplayer;
import com.norsaro.wedgets.popwindow.PhotoPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sz12308.R;
import com.sz12308.BuildConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;

public class AccountActivity extends BaseActivity {
	private ImageView img_change, img_uerhead;
	private FrameLayout layout_uerhead;
	DisplayImageOptions options;
	private TextView etNickName, tvRegistDate;
	private EditText etFullname, etIdentitycard, etAddress;
	private Button btnSave;
	/**
	 * validPost fills realname and address, and doSubmit reads them again; cardid is set only by
	 * validPost, so doSubmit depends on validPost having run just before it.
	 */
	String realname, address;
	private String cardid;
	/**
	 * These request codes pick the onActivityResult branch: 2 resolves a content URI to a file
	 * path, and 4 builds the path from photoWindow's file name.
	 */
	private static int RESULT_LOAD_IMAGE = 2, RESULT_LOAD_PICTURE = 4;
	/**
	 * Path of the scaled PNG that savaAndUpload writes and the upload thread reads, so it must be
	 * set before uploadFile starts.
	 */
	String localPath = "";
	PhotoPopupWindow photoWindow;
	InnerHandler mHandler;

	/**
	 * Keeps only a weak reference to the activity, so a pending upload result does not keep a
	 * destroyed screen in memory; a message that arrives after the activity is gone is ignored.
	 */
	static class InnerHandler extends Handler {
		WeakReference<AccountActivity> activityWeakReference;
		boolean isRefresh = false;

		public InnerHandler(AccountActivity activity) {
			this.activityWeakReference = new WeakReference<AccountActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AccountActivity activity = this.activityWeakReference.get();
			if (activity != null) {
				// 1 is the only message code that uploadFile sends, and it carries the raw server
				// reply under "content".
				if (msg.what == 1) {
					String content = msg.getData().getString("content");
					// The dialog is dismissed before the response is read, so a failure result or an
					// unreadable response also clears the progress shown in onActivityResult.
					if (activity.mDialog != null) {
						activity.mDialog.dissmissDialog();
					}
					try {
						ObjectMapper mapper = new ObjectMapper();
						JsonParser parser = new JsonFactory()
								.createParser(content);
						WebResult<UserInfo> result = mapper.readValue(parser,
								new TypeReference<WebResult<UserInfo>>() {
								});
						if ("0000".equals(result.getResultCode())) {
							UserInfo temp = result.getObject();
							// Only the photo URL is taken from the reply; the other local fields
							// are kept, and the whole object is then written back to the
							// "USERINFO" store.
							if (temp != null && activity.userInfo != null) {
								activity.userInfo.setPhoto(temp.getPhoto());
								new BaseConfig<UserInfo>(activity, "USERINFO")
										.updateObject(activity.userInfo);
							}
							ImageLoader.getInstance().displayImage(
									activity.userInfo.getPhoto(),
									activity.img_uerhead, activity.options);
							CommonUtil.showToast(activity, "头像上传成功");
							EventBus.getDefault().post(
									new BaseEvent(BaseEvent.UPLOAD_IMAGE_SUCCESS));
						} else {
							CommonUtil.showToast(activity, result.getResultMsg());
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						CommonUtil.showToast(activity, R.string.server_error);
					} catch (JsonMappingException e) {
						e.printStackTrace();
						CommonUtil.showToast(activity, R.string.server_error);
					} catch (IOException e) {
						e.printStackTrace();
						CommonUtil.showToast(activity, R.string.server_error);
					}

				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		dialogTag = "ACCOUNTACTIVITY";
		mHandler = new InnerHandler(this);
		bindTitleViews();
		// getUserInfo fills userInfo, which the title-bar check, initData and every request read,
		// so it has to run before them.
		getUserInfo();
		mTvTitle.setText(R.string.account_info);
		// Only type 0 accounts get the change-password entry; a click on layout_right opens
		// ModifyPwdActivity.
		if (userInfo!=null&&userInfo.getType() == 0) {
			mTvRight.setText(R.string.modify_password);
		} else {
			mTvRight.setVisibility(View.GONE);
		}
		bindViews();
		initImg();
		initData();
		mWebAPI = new WebAPI();
	}

	private void initImg() {
		// Circular avatar with my_pic as the loading, empty and failure image, cached on disk
		// only; RGB_565 uses 2 bytes per pixel instead of 4, and sampled decoding also keeps
		// memory low.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_pic)
				.showImageForEmptyUri(R.drawable.my_pic)
				.showImageOnFail(R.drawable.my_pic)
				.resetViewBeforeLoading(false).delayBeforeLoading(1000)
				.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
	}

	private void bindViews() {
		layout_uerhead = (FrameLayout) findViewById(R.id.layout_uerhead);
		img_uerhead = (ImageView) findViewById(R.id.img_uerhead);
		img_change = (ImageView) findViewById(R.id.img_change);
		etNickName = (TextView) findViewById(R.id.etNickName);
		tvRegistDate = (TextView) findViewById(R.id.tvRegistDate);
		etFullname = (EditText) findViewById(R.id.etFullname);
		etIdentitycard = (EditText) findViewById(R.id.etIdentitycard);
		etAddress = (EditText) findViewById(R.id.etAddress);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		img_uerhead.setOnClickListener(this);
		layout_uerhead.setOnClickListener(this);
		photoWindow = new PhotoPopupWindow(this, img_uerhead);

	}

	private void initData() {
		if (userInfo != null) {
			etNickName.setText(userInfo.getUserName());
			// Only the first ten characters of the registration time are shown; a shorter value
			// leaves the view blank.
			if (userInfo.getRegisterTime().length() >= 10) {
				tvRegistDate.setText(userInfo.getRegisterTime().substring(0, 10));
			}
			try {
				// Real name and address are stored URL-encoded (doSubmit encodes the name before
				// saving it), so they are trimmed and decoded for display.
				if (!StringUtils.isNullOrEmpty(userInfo.getRealName()))
					etFullname.setText((URLDecoder.decode(userInfo.getRealName().trim(), "utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			etIdentitycard.setText(userInfo.getCertificateNo());
			try {
				if (!StringUtils.isNullOrEmpty(userInfo.getAddress()))
					etAddress.setText(URLDecoder.decode(userInfo.getAddress().trim(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (!StringUtils.isNullOrEmpty(userInfo.getPhoto())) {
				ImageLoader.getInstance().displayImage(userInfo.getPhoto(),
						img_uerhead, options);
				// The "change" badge is hidden once an avatar URL exists.
				img_change.setVisibility(View.GONE);
			} else {
				img_change.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_uerhead:
		case R.id.img_uerhead:
			// Both avatar paths write into bitmapUtil.getSavePath(), so the popup opens only when
			// storage is available.
			if (new BitmapUtil(this).isHasSdcard()) {
				photoWindow.show();
			} else {
				Toast.makeText(this, "请安装内存卡", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnSave:
			// validPost also sets cardid, realname and address as a side effect, and doSubmit
			// reads those values.
			if (validPost()) {
				try {
					doSubmit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.layout_right:
			startActivityWithAnim(ModifyPwdActivity.class);
			break;
		default:
			break;
		}
	}

	private void doSubmit() throws UnsupportedEncodingException {
		Map<String,String> params=new HashMap<>();
		params.put("userId", userInfo.getUserId());
		if(!StringUtils.isNullOrEmpty(userInfo.getUserName()))
			params.put("userName", userInfo.getUserName());
		if(!StringUtils.isNullOrEmpty(cardid)){
			params.put("certificateNo", cardid);
			// userInfo changes in memory here, but it reaches the USERINFO store only in
			// parseResponse after a "0000" result.
			userInfo.setCertificateNo(cardid);
		}
		realname = etFullname.getText().toString();
		if (!StringUtils.isNullOrEmpty(realname)) {
			// URLEncoder turns spaces into "+" and non-ASCII characters into %XX escapes, so "Li
			// Ming" is sent and stored as "Li+Ming".
			params.put("realName", URLEncoder.encode(realname,"utf-8").trim());
			userInfo.setRealName(URLEncoder.encode(realname,"utf-8").trim());
		}
		address = etAddress.getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(address)) {
			// The address is sent encoded but kept raw in memory; on success the server's value
			// replaces it.
			params.put("address", URLEncoder.encode(address,"utf-8"));
			userInfo.setAddress(address);
		}
		mWebAPI.updateInfo(params,dialogTag,new ResponseFactory<UserInfo>(new TypeReference<WebResult<UserInfo>>() {}) {
			
			@Override
			public void parseResponse(WebResult<UserInfo> response) {
				if("0000".equals(response.getResultCode())){
					CommonUtil.showToast(AccountActivity.this, "修改成功");
					UserInfo temp =response.getObject();
					// The screen closes only when the reply carries an object; a "0000" reply
					// without one shows the toast but stays open.
					if(temp!=null&&userInfo!=null){
						userInfo.setCertificateNo(temp.getCertificateNo());
						userInfo.setAddress(temp.getAddress());
						userInfo.setRealName(temp.getRealName());
						new BaseConfig<UserInfo>(AccountActivity.this, "USERINFO").updateObject(userInfo);
						finish();
					}
				}else{
					CommonUtil.showToast(AccountActivity.this, response.getResultMsg());
				}
				
			}
		});
	}
	

	/**
	 * 校验身份证号、真实姓名和联系地址是否合法
	 */
	public boolean validPost() {
		// Checks run in order: the ID number, which is optional but checked with IdentityUtils
		// when given, then the real name, then the address. Name and address must be non-empty and
		// pass stringFormat_one. The first failure shows its toast and returns false.
		boolean valid = false;
		cardid = etIdentitycard.getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(cardid)&&!IdentityUtils.checkIDCard(cardid)) {
			CommonUtil.showToast(this, R.string.credentials_no_required);
		}else{
			realname = etFullname.getText().toString();
			if(StringUtils.isNullOrEmpty(realname)){
				CommonUtil.showToast(this, "请输入您的真实姓名");
			}else if(!StringUtils.stringFormat_one(realname)){
				CommonUtil.showToast(this, "您的输入带有无效字符,请重新输入");
			}else{
				address = etAddress.getText().toString().trim();
				if(StringUtils.isNullOrEmpty(address)){
					CommonUtil.showToast(this, "请输入您的联系地址");
				}else if (!StringUtils.stringFormat_one( address)) {
	                CommonUtil.showToast(this, "您的输入带有无效字符,请重新输入");
	            } else
	                valid = true;
			}
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BitmapUtil bitmapUtil = new BitmapUtil(this);
		// A cancelled picker or camera returns a result other than RESULT_OK and is ignored.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
			try {
				// data.getData() is called before the null check on data, so a null intent throws
				// and is reported by the catch below.
				if (data.getData() != null && data != null) {
					Uri selectedImage = data.getData();
					String[] PathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							PathColumn, null, null, null);
					// Reads the DATA column of the first row as a file path; a null path asks the
					// user to choose again.
					cursor.moveToFirst();
					int index = cursor.getColumnIndex(PathColumn[0]);
					String imagePath = cursor.getString(index);
					cursor.close();
					if (imagePath == null) {
						CommonUtil.showToast(this, "请重新选择图片");
					} else {
						// The progress dialog stays open until InnerHandler receives the reply or
						// the catch below dismisses it.
						mDialog.showProgressDialog(R.string.uploading);
						savaAndUpload(imagePath);
					}
				}
			} catch (Exception e) {
				mDialog.dissmissDialog();
				CommonUtil.showToast(this, "头像上传失败");
			}

		} else if (requestCode == RESULT_LOAD_PICTURE && resultCode == RESULT_OK) {

			String fileName = photoWindow.getFileName();
			try {
				mDialog.showProgressDialog(R.string.uploading);
				// The camera file is read from the save directory under the name photoWindow
				// chose.
				savaAndUpload(bitmapUtil.getSavePath() + fileName);
			} catch (Exception e) {
				mDialog.dissmissDialog();
				CommonUtil.showToast(this, "头像上传失败");
			}
		}
	}

	public void savaAndUpload(String fileName) {
		BitmapUtil bitmapUtil = new BitmapUtil(this);
		Bitmap bitmap = bitmapUtil.getBitmap(fileName, 400, 800);
		// extractThumbnail centre-crops to 160x160, and OPTIONS_RECYCLE_INPUT recycles the decoded
		// source bitmap.
		Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, 160, 160,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		long time = System.currentTimeMillis();
		// The random part is always four digits: Math.random()*9+1 lies in [1,10), so times 1000
		// and cast to int gives 1000 to 9999; for example, 0.5 gives 5.5*1000 = 5500.
		String imgName = time + String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
				+ ".png";// 用时间和随机数生成文件名称
		localPath = bitmapUtil.getSavePath() + imgName;
		bitmapUtil.creatLocalFile(thumbBitmap, localPath);
		if (bitmap != null && !bitmap.isRecycled()) {
		}
		// uploadFile reads localPath, which was assigned just above.
		uploadFile();

	}

	private void uploadFile() {
		// The network post runs off the main thread, and the reply goes back through mHandler so
		// that views are touched only on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = upLoadFile(
						userInfo.getUserId(),
						localPath);
				Bundle bunle = new Bundle();
				bunle.putString("content", result);
				Message message = new Message();
				message.what = 1;
				message.setData(bunle);
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds a multipart body with userId and, when a path is given, imgFile; an error while
	 * adding parts is only logged, and the post still goes out.
	 */
	public String upLoadFile(String userId, String imgPath) {
		MultipartEntity multObj = new MultipartEntity();

		try {
			multObj.addPart("userId", new StringBody(userId));
			if (imgPath != null && !imgPath.equals("")) {
				File file = new File(imgPath);
				ContentBody cb = new FileBody(file);
				multObj.addPart("imgFile", cb);
			}
		} catch (Exception e1) {
			Log.e("", e1.getMessage());
		}
		// The returned string is whatever postFile gives back; InnerHandler parses it as
		// WebResult<UserInfo>.
		return ApiRequset.postFile(BuildConfig.APIHOST + "/user/updateUserPhoto.srv", multObj, getHeaders());
	}

	public Header[] getHeaders() {
		// auth is the MD5 of the fixed key string followed by this same timestamp, which is also
		// sent in the time header.
		String time = System.currentTimeMillis() + "";
		// the fourth slot stays null unless an access token is present
		Header[] header = new BasicHeader[] {
				new BasicHeader("source", "Android"),
				new BasicHeader("time", time),
				new BasicHeader("auth", StringUtils.getMD5Str("API_KEY_PLACEHOLDER"
						+ time)), null, };
		if (userInfo != null
				&& !StringUtils.isNullOrEmpty(userInfo.getAccToken())) {
			header[3] = new BasicHeader("accToken", userInfo.getAccToken());
		}

		return header;
	}
	
	@Override
	protected void onDestroy() {
		if(mHandler!=null){
			// Drops any queued upload message so it is not handled after destroy; the worker
			// thread itself still runs to completion.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
