/*
 * Shows the logged-in member's page: on create it reads the stored uid, fills the name from local
 * user data, fetches coin balance and VIP level over the network, and loads the avatar. Tapping
 * the avatar starts a chain through the gallery or camera, the system crop screen and
 * onActivityResult, ending in a Base64 JPEG upload. A successful upload stores its time, which
 * getDate later reads to decide whether to bypass the cached avatar. Other taps open web pages,
 * the download list, account screens or a logout dialog that clears the uid and WebView cookies.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.PathUtils;
import biz.source_code.base64Coder.Base64Coder;
import cn.xs8.app.utils.FileUtil;
import cn.xs8.app.utils.GeneralUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Xs8_UserInfoActivity extends Xs8_BaseActivity implements
		View.OnClickListener {
	private TextView userName, userCoin,userGrade;
	private String uid;
	/**
	 * Time of the last successful avatar upload in epoch milliseconds; set by the upload listener
	 * and reloaded from storage in getDate.
	 */
	long avatarTime;
	long now;
	private User userInfo;
	private String coin = "";
	/**
	 * These request codes tell onActivityResult which step returned: 0 is a gallery pick, 1 a
	 * camera shot and 2 a finished crop.
	 */
	private final static int CAMERA_REQUEST_CODE = 1;
	private final static int IMAGE_REQUEST_CODE = 0;
	private final static int RESULT_REQUEST_CODE = 2;
	/**
	 * Camera shots are written to, and later cropped from, this name under
	 * PathUtils.getDownloadPath().
	 */
	private static String IMAGE_FILE_NAME = "faceImage.jpg";
	DisplayImageOptions avatar = GlobalValues.avatar;
	/**
	 * Choices of the avatar dialog; index 0 opens the gallery and index 1 the camera in
	 * showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * Handles the balance query started by getDate: on success it fills the coin text and VIP
	 * label, and on failure it clears both.
	 */
	HttpInterfaceListener getUserCoinlistener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent bean) {
			User result = (User) bean;
			if (result.isErr()) {
				int err_code = result.getErr_code();
				// Only codes -1 and -2000 get a timeout toast; other errors just clear the fields.
				if (err_code == -1 || err_code == -2000) {
					ToastUtil.showToast(getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
				}
				userCoin.setText("");
				userGrade.setText("");
			}else{
				userCoin.setText("  " + result.getCoin());
				// setBackgroundResource can replace the view's padding with the new background's
				// own padding, so the four values are read first and put back after each
				// background change.
				int l = userGrade.getPaddingLeft();
				int r = userGrade.getPaddingRight();
				int t = userGrade.getPaddingTop();
				int b = userGrade.getPaddingBottom();
				// vip_level arrives as a string; 0, 1, 2 and 10 each set their own text, icon and
				// background, while any other level leaves the label as it was. Level 10 reuses
				// the level-1 icon and background.
				int vip = Integer.valueOf(result.getVip_level());
				if (vip==0) {
					userGrade.setText(R.string.user_vip_level_0);
					// Passing nulls removes any icon left by an earlier, higher level.
					userGrade.setCompoundDrawables(null, null, null, null);
					userGrade.setBackgroundResource(R.drawable.user_vip_no);
					userGrade.setPadding(l, t, r, b);
				} else
				if (vip==1) {
					userGrade.setText(R.string.user_vip_level_1);
					userGrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_vip_nomal),null, null, null);
					userGrade.setBackgroundResource(R.drawable.user_vip_nomal);
					userGrade.setPadding(l, t, r, b);
				} else
				if (vip==2) {
					userGrade.setText(R.string.user_vip_level_2);
					userGrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_vip_high),null, null, null);
					userGrade.setBackgroundResource(R.drawable.user_vip_high);
					userGrade.setPadding(l, t, r, b);
				} else
				if (vip==10) {
					userGrade.setText(R.string.user_vip_level_10);
					userGrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_vip_nomal),null, null, null);
					userGrade.setBackgroundResource(R.drawable.user_vip_nomal);
					userGrade.setPadding(l, t, r, b);
				}
			}
		}
	};
	/**
	 * Handles the avatar upload reply; on success it records the current time through
	 * GeneralUtil.savetime so a later getDate can tell that an upload was recent.
	 */
	HttpInterfaceListener getUserUploadAvatarlistener = new HttpInterfaceListener() {
		@Override
		public void onResult(BeanParent result) {
			if (result.isErr()) {
				int err_code = result.getErr_code();
				if (err_code == -1 || err_code == -2000) {
					ToastUtil.showToast(getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
				}

			} else {
				ToastUtil.showToast(getBaseContext(), "头像更新成功！", Toast.LENGTH_SHORT);
				avatarTime = System.currentTimeMillis();
				GeneralUtil.savetime(getBaseContext(), avatarTime);
			}
		}
	};

	/**
	 * Loads everything the page shows for uid; an empty uid leaves the page untouched. Called from
	 * onCreate and again by the refresh button.
	 */
	private void getDate() {
		if (uid.equals("")) {
		} else {
			userInfo = DataCenterHelper.getUserInfo(this, uid);
			if (userInfo != null && !userInfo.equals("")) {
				// With a connection the balance arrives later in getUserCoinlistener; without one
				// the coin is cleared and the label is reset to level 0 at once.
				if (Network.IsHaveInternet(this)) {
					new HttpInterfaceTask(this, this.getUserCoinlistener)
							.setMessage("查询余额中...").execute(
									new String[] {
											HttpInterface.TASK_USER_COIN_STRING,
											uid });
				} else {
					Toast.makeText(
							this,
							"余额未获取到，" + getString(R.string.toast_please_opennet),
							Toast.LENGTH_SHORT).show();
					userCoin.setText("");
					int l = userGrade.getPaddingLeft();
					int r = userGrade.getPaddingRight();
					int t = userGrade.getPaddingTop();
					int b = userGrade.getPaddingBottom();
					userGrade.setText(R.string.user_vip_level_0);
					userGrade.setCompoundDrawables(null, null, null, null);
					userGrade.setBackgroundResource(R.drawable.user_vip_no);
					userGrade.setPadding(l, t, r, b);
				}
				userName.setText(userInfo.getUsername());
			} else {
				// No locally stored user for this uid, so the user is sent to login and this page
				// closes.
				Toast.makeText(this, "账户信息未获取到，请重新登录", Toast.LENGTH_SHORT)
						.show();
				ActivityM.toLoginActivity(this, null);
				finish();
				ActivityAnimation.defaultAnimation(this);
			}
			now = System.currentTimeMillis();
			AppConfig.getUserAvatar(uid);
			String urlString = "";
			String time = GeneralUtil.getTime(getBaseContext());
			// A null time means no upload has been recorded, so the plain avatar URL is used.
			if (time != null) {
				avatarTime = Long.valueOf(time);
				// within 12 hours of an upload, bypass the cached avatar
				if (now - avatarTime > 1000 * 60 * 60 * 12) {
					urlString = AppConfig.getUserAvatar(uid);
				} else {
					// Math.random() makes each query string differ, so the URL never matches a
					// cached one. For example, an upload 2 hours ago gives a difference of
					// 7,200,000 ms, which is not above 43,200,000, so this branch runs.
					urlString = AppConfig.getUserAvatar(uid) + "?"
							+ Math.random();
				}
			} else {
				urlString = AppConfig.getUserAvatar(uid);
			}
			// The avatar view is optional in the layout, so both loading and its click listener
			// check for it.
			if (findViewById(R.id.user_avatar) != null) {
				imageLoader.displayImage(urlString,
						(ImageView) findViewById(R.id.user_avatar), avatar);
			}
		}
	}

	/**
	 * Takes the cropped bitmap from the "data" extra, which startPhotoZoom asked for with
	 * return-data. It compresses the bitmap to JPEG at quality 60, Base64-encodes it in lines and
	 * sends it with uid to the upload task.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			BitmapDrawable drawableBitmap = new BitmapDrawable(bitmap);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			byte[] bytes = baos.toByteArray();
			String imgString = new String(Base64Coder.encodeLines(bytes));
			if (Network.IsHaveInternet(this)) {
				if (uid != null) {
					new HttpInterfaceTask(this,
							this.getUserUploadAvatarlistener).setMessage(
							"上传头像中...").execute(
							new String[] {
									HttpInterface.TASK_USER_UPLOAD_AVATAR,
									uid, imgString });
					// The new picture is shown at once, before the upload reply arrives; a failed
					// upload leaves it on screen until the next load.
					ImageView imageView = (ImageView) findViewById(R.id.user_avatar);
					imageView.setImageDrawable(drawableBitmap);
				}
			} else {
				ToastUtil.showToast(getBaseContext(), "上传头像失败，请联网重试！", Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * Binds the views and registers this activity as the click listener; it must run after the
	 * layout is set and before getDate, which writes into these views.
	 */
	private void init() {
		userName = (TextView) findViewById(R.id.user_username);
		userCoin = (TextView) findViewById(R.id.user_coin);
		userGrade = (TextView) findViewById(R.id.use_vip);
		if (findViewById(R.id.user_avatar) != null) {
			findViewById(R.id.user_avatar).setOnClickListener(this);
		}
		// Made visible here because this page uses refresh to rerun getDate.
		findViewById(R.id.refresh).setVisibility(View.VISIBLE);
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.change_user).setOnClickListener(this);
		findViewById(R.id.user_xiaofei).setOnClickListener(this);
		findViewById(R.id.user_recharge).setOnClickListener(this);
		findViewById(R.id.user_mobile).setOnClickListener(this);
		findViewById(R.id.user_pw_change).setOnClickListener(this);
		findViewById(R.id.user_download).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.xs8_user_userinfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, shot or crop ends the chain; super.onActivityResult is still called in
		// every case.
		if (resultCode == RESULT_CANCELED) {
		} else {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// For a gallery result, the picked content Uri goes straight to the crop screen.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// For a camera result, the photo went to the file set as EXTRA_OUTPUT in
				// showDialog, so that same path is cropped.
				if (FileUtil.hasSdcard()) {
					startPhotoZoom(Uri.fromFile(new File(PathUtils
							.getDownloadPath() + IMAGE_FILE_NAME)));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// For a crop result, the returned bitmap goes to getImageToView for display and
				// upload.
				if (data != null) {
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first; then each id is tested by a separate if, and at most one
		// matches.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.recharge) {
			to_pay();
		}
		if (id == R.id.user_xiaofei) {
			ActivityM.toOtherWebView(this, AppConfig.getUserConsumption());
			ActivityAnimation.animation_SlideInRight(this);
		}
		if (id == R.id.user_recharge) {
			ActivityM.toOtherWebView(this, AppConfig.getUserRecharge());
			ActivityAnimation.animation_SlideInRight(this);
		}
		if (id == R.id.user_mobile) {
			// Binding a phone and changing the password both need a uid; without one only a toast
			// is shown.
			if (uid != null) {
				ActivityM.toBindMobile(this);
				ActivityAnimation.animation_SlideInRight(this);
			} else {
				ToastUtil.showToast(getBaseContext(), "用户登录出现错误，请重新登录！", Toast.LENGTH_SHORT);
			}
		}
		if (id == R.id.user_pw_change) {
			if (uid != null) {
				ActivityM.toChangePassWord(this);
				ActivityAnimation.animation_SlideInRight(this);
			} else {
				ToastUtil.showToast(getBaseContext(), "用户登录出现错误，请重新登录！", Toast.LENGTH_SHORT);
			}
		}
		if (id == R.id.refresh) {
			getDate();
		}
		if (id == R.id.change_user) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("退出登录");
			ad.setMessage("是否要退出登录?");
			ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout clears the saved uid and removes every WebView cookie before going to
					// login with the "userInfo" tag.
					GeneralUtil.saveUid(Xs8_UserInfoActivity.this, null);
					CookieSyncManager
							.createInstance(Xs8_UserInfoActivity.this.getApplicationContext());
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					ActivityM.toLoginActivity(Xs8_UserInfoActivity.this,
							"userInfo");
					finish();
					ActivityAnimation.defaultAnimation(Xs8_UserInfoActivity.this);
				}
			});
			ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			ad.show();
		}
		if (id == R.id.user_avatar) {
			showDialog();
		}
		if (id == R.id.user_download) {
			ActivityM.toDownLoad(this);
			ActivityAnimation.animation_SlideInRight(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before the content view is set, so it precedes
		// super.onCreate; init then binds views before uid is read and getDate fills them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		init();
		uid = GeneralUtil.getUid(this);
		getDate();
	}

	/**
	 * Back closes the page with the default animation and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.defaultAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		setNavTitle("会员中心");
		super.onResume();
	}

	/**
	 * Opens Xs8_BookShopActivity on the pay URL passed in the "url" extra; to_pay routes the
	 * recharge button here.
	 */
	protected void pay_by_site() {
		Intent intent = new Intent(this, Xs8_BookShopActivity.class);
		intent.putExtra("url", AppConfig.getUrlPay());
		startActivity(intent);
		ActivityAnimation.defaultAnimation(this);
	}

	/**
	 * Launches the system crop screen for uri with a 1:1 ratio and an 80x80 output. return-data
	 * asks for the bitmap in the result extras rather than in a file, and it comes back under
	 * RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	protected void to_pay() {
		pay_by_site();
	}

	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							// Without a storage card no EXTRA_OUTPUT is set, yet the camera still
							// launches; its result then only produces a toast in onActivityResult.
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (FileUtil.hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(PathUtils
												.getDownloadPath()
												+ IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
}
