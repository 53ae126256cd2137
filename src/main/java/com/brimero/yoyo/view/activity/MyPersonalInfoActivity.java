/*
 * Shows and edits the signed-in user's profile: name, gender, intro and avatar, all read from
 * ConfigDao when the views are built. Name and intro are edited in EditPersonalInfoActivity and
 * come back through request 0. Gender is picked from a dialog. Each change goes through
 * LoginController and reaches ConfigDao and the screen only when the reply's isResult() is true.
 * The avatar goes camera or gallery, then crop, then handleBitmap on a worker thread, which saves,
 * processes and uploads the image and reports back through handler. The single loadingDialog is
 * shared by all of these flows. The button asks for confirmation before sending the user to
 * re-login.
 */
package com.brimero.yoyo.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.custom.LoginController;
import com.brimero.yoyo.controller.utils.BitmapUtil;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.PictureTools;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.customview.CustomDialog;

public class MyPersonalInfoActivity extends BaseActivity {
	private Dialog loadingDialog;

	private Dialog backDialog;
	private TextView tv_name, tv_gender, tv_intro;
	private NetworkImageView iv_avatar;
	/**
	 * Holds the picked gender code: 1 for 男, 0 for 女. This matches initUI, where a stored 0 shows
	 * 女 and any other value shows 男.
	 */
	private int gander;
	private LoginController controller;
	/**
	 * Requested as both crop width and height with a 1:1 aspect, so a cropped avatar comes out 500
	 * by 500.
	 */
	private int avatarSize = 500;
	/**
	 * uri is the camera target or the gallery pick that gets cropped, and output is where the crop
	 * writes. Both are fields because they must survive across the chained requests 1001 or 1005
	 * and then 1006.
	 */
	private Uri output, uri;
	/**
	 * Path of the temporary upload file. saveBitmap sets it on the worker thread and saveAvatar
	 * reads it.
	 */
	private String path;
	/**
	 * The last decoded avatar, kept so handler can cache it and show it once the upload succeeds.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		controller = new LoginController();
	}

	private void initUI() {
		setContentView(R.layout.activity_my_personal_info);
		updateSubTitleBar("账号信息", -1, null);

		findViewById(R.id.btn_next).setOnClickListener(onClickListener);

		findViewById(R.id.ll_name).setOnClickListener(onClickListener);
		findViewById(R.id.ll_gender).setOnClickListener(onClickListener);

		findViewById(R.id.ll_intro).setOnClickListener(onClickListener);
		findViewById(R.id.ll_avatar).setOnClickListener(onClickListener);

		iv_avatar = (NetworkImageView) findViewById(R.id.iv_avatar);
		// icon_avatar is shown while the stored URL loads and again if loading fails.
		iv_avatar.setErrorImageResId(R.drawable.icon_avatar);
		iv_avatar.setDefaultImageResId(R.drawable.icon_avatar);
		iv_avatar.setImageUrl(ConfigDao.getInstance().getAVATAR(), MainApplication.getImageLoader(), null);
		Log.e("lyf", "pic:"+ConfigDao.getInstance().getAVATAR());
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_intro = (TextView) findViewById(R.id.tv_intro);

		tv_name.setText(ConfigDao.getInstance().getUSERNAME());
		String gander = "男";
		if (ConfigDao.getInstance().getGENDER() == 0) {
			gander = "女";
		}
		tv_gender.setText(gander);
		tv_intro.setText(ConfigDao.getInstance().getINTRO());
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent(MyPersonalInfoActivity.this,
					EditPersonalInfoActivity.class);
			String text;
			if (id == R.id.ll_name) {
				// Type 0 means name and 1 means intro. onActivityResult reads the same "type" and
				// "text" keys from the returned Intent under request code 0 to choose saveName or
				// saveIntro.
				intent.putExtra("type", 0);
				text = tv_name.getText().toString();
				intent.putExtra("text", text);
				startActivityForResult(intent, 0);
			} else if (id == R.id.ll_gender) {
				showGenderDialog();
			} else if (id == R.id.ll_intro) {
				intent.putExtra("type", 1);
				text = tv_intro.getText().toString();
				intent.putExtra("text", text);
				startActivityForResult(intent, 0);
			} else if (id == R.id.ll_avatar) {
				showPicSelectDialog();
			} else if (id == R.id.btn_next) {
				showDialog();
			}
		}
	};

	private void showGenderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new CharSequence[] { "男", "女" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The order of the items sets the codes: tapping item 0 (男) stores 1, and
						// tapping item 1 (女) stores 0.
						if (which == 0)
							gander = 1;
						else
							gander = 0;
						saveGander();
					}
				});
		builder.show();
	}

	private void saveGander() {
		// Created on first use and then reused by the three save methods and by the avatar flow.
		if (loadingDialog == null) {
			loadingDialog = CustomDialog
					.createCustomLoadingDialog(MyPersonalInfoActivity.this);
		}
		loadingDialog.show();
		controller.saveGander(gander, new SimpleCallback() {

			@Override
			public void onCallback(Object o) {
				loadingDialog.dismiss();
				if (o instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) o;
					if (resultEntity.isResult()) {
						// Only a true isResult() updates ConfigDao and the label. The server
						// message is toasted either way, so a refused change shows its reason and
						// the old value stays.
						ConfigDao.getInstance().setGENDER(gander);

						if (gander == 1) {
							tv_gender.setText("男");
						} else {
							tv_gender.setText("女");
						}
					}
					ToastUtil.showShortToast(resultEntity.getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private void saveName(final String name) {
		if (loadingDialog == null) {
			loadingDialog = CustomDialog
					.createCustomLoadingDialog(MyPersonalInfoActivity.this);
		}
		loadingDialog.show();
		controller.saveName(name, new SimpleCallback() {

			@Override
			public void onCallback(Object o) {
				loadingDialog.dismiss();
				if (o instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) o;
					if (resultEntity.isResult()) {
						ConfigDao.getInstance().setUSERNAME(name);
						tv_name.setText(name);
					}
					ToastUtil.showShortToast(resultEntity.getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private void saveIntro(final String intro) {
		if (loadingDialog == null) {
			loadingDialog = CustomDialog
					.createCustomLoadingDialog(MyPersonalInfoActivity.this);
		}
		loadingDialog.show();
		controller.saveIntro(intro, new SimpleCallback() {

			@Override
			public void onCallback(Object o) {
				loadingDialog.dismiss();
				if (o instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) o;
					if (resultEntity.isResult()) {
						ConfigDao.getInstance().setINTRO(intro);
						tv_intro.setText(intro);
					}
					ToastUtil.showShortToast(resultEntity.getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private void showDialog() {
		// Built once and reused. Only CustomDialog.LEFT_BUTTON_CLICK leads to
		// AccountController.gotoReLoginActivity; any other button just closes the dialog.
		if (backDialog == null) {
			backDialog = CustomDialog.createCustomDialogCommon(this, "您确定退出登录状态?",
					getString(R.string.ok), getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backDialog.dismiss();
							if (which == CustomDialog.LEFT_BUTTON_CLICK) {
								AccountController.gotoReLoginActivity();
							}
						}
					});
		}
		backDialog.show();
	}
	
	public void showPicSelectDialog() {
		// Creating the dialog here means handleBitmap, which is reached through the camera or
		// gallery results this dialog starts, has a loadingDialog to show.
		if(loadingDialog == null)
			loadingDialog = CustomDialog.createCustomLoadingDialog(MyPersonalInfoActivity.this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] items = { "拍照", "从相册中选择" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == 0) {
					// The camera target is kept in uri so that request 1001 can check the photo
					// file exists before cropping.
					uri = PictureTools.taskCameraPhoto2(
							MyPersonalInfoActivity.this,
							12);

				} else if (which == 1) {
					PictureTools.customGallery(MyPersonalInfoActivity.this);
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Request 0 returns edited text. resultCode is not consulted. A null Intent saves
			// nothing, and empty text returns early, which also skips super.onActivityResult.
			if (data != null) {
				int type = data.getIntExtra("type", 0);
				String text = data.getStringExtra("text");
				if (!StringUtil.isEmpty(text)) {
					if (type == 0)
						saveName(text);
					else if (type == 1)
						saveIntro(text);
				} else {
					return;
				}
			}
			break;
		case 1001:// 相机拍照回调
			// The photo is found by checking uri's file on disk, not through data. The crop asks
			// for avatarSize by avatarSize at 1:1, is tagged with PictureTools.currentType, and
			// writes to a fresh output Uri.
			if (FileUtil.hasFile(uri.getPath())) {
				output = PictureTools.getUri();
				int type = PictureTools.currentType;
				Bundle bundleA = new Bundle();
				bundleA.putInt("outputX", avatarSize);
				bundleA.putInt("outputY", avatarSize);
				bundleA.putInt("aspectX", 1);
				bundleA.putInt("aspectY", 1);
				bundleA.putInt("crop_type", type);
				PictureTools.doCropPhoto(uri, this, bundleA, output);
			}
			else
				return;
			break;
		case 1005:// 系统相册回调
			// The picked image is taken from SendImageUtil rather than from data. A null uri stops
			// the flow before super is called.
			uri = SendImageUtil.getUri(this);
			if (uri != null) {
				output = PictureTools.getUri();
				Log.e("lyf", "获取本地头像的路径：" + output);
				int type = PictureTools.currentType;
				Bundle bundleA = new Bundle();
				bundleA.putInt("outputX", avatarSize);
				bundleA.putInt("outputY", avatarSize);
				bundleA.putInt("aspectX", 1);
				bundleA.putInt("aspectY", 1);
				bundleA.putInt("crop_type", type);
				PictureTools.doCropPhoto(uri, this, bundleA, output);
			} else
				return;
			break;
		case 1006:// 图片截取回调
			// The crop result is recognised by output's file existing; only then do decoding and
			// upload begin.
			if (FileUtil.hasFile(output.getPath())) {
				handleBitmap(output);
			}
			else
				return;
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleBitmap(final Uri uri) {
		loadingDialog.show();
		// Reading and decoding run off the main thread. Results go back through handler: 0 upload
		// failed or was refused, 1 upload succeeded, 2 reading or decoding failed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					byte[] cameraByte = PictureTools
							.streamToByteArray(getContentResolver()
									.openInputStream(
											Uri.parse(uri.toString())));
					Bitmap bitmap = PictureTools.bytesToBitmap(cameraByte);
					if (bitmap == null)
						handler.sendEmptyMessage(2);
					else {
						// Stored in the field so handler's success branch caches and shows this
						// same bitmap. saveBitmap then runs on this worker thread, so file writes
						// and the upload start off the main thread.
						MyPersonalInfoActivity.this.bitmap = bitmap;
						saveBitmap(MyPersonalInfoActivity.this.bitmap);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void saveAvatar() {
		// Called from the worker thread. The callback only posts to handler, which was created
		// during construction on the main thread, so the dialog and views are touched there.
		controller.saveAvatar(path, new SimpleCallback() {
			@Override
			public void onCallback(Object c) {
				if (c instanceof ResultEntity && ((ResultEntity) c).isResult()) {
					// A successful ResultEntity posts 1; every other value, including null and a
					// refusal (attached for its message), posts 0.
					handler.sendEmptyMessage(1);
				} else {
					handler.sendMessage(handler.obtainMessage(0, c));
				}
			}
		});
	}

	private void saveBitmap(final Bitmap bitmap) {
		// BitmapUtil.getImage gets the same path for source and destination, so whatever it writes
		// replaces the file that saveAvatar uploads.
		path = saveAvatarTempBitmap(bitmap);
		Log.e("lyf", "压缩前头像path:" + path);
		BitmapUtil.getImage(path, path);
		saveAvatar();
	}

	private Handler handler = new Handler() {
		// super.dispatchMessage runs first. Every known code then dismisses loadingDialog. On 1
		// the bitmap is cached under the avatar URL, shown at once, and the URL is set again on
		// the view.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			int what = msg.what;
			if (what == 0) {
				loadingDialog.dismiss();
				if (msg.obj instanceof ResultEntity) {
					ToastUtil.showShortToast(((ResultEntity) msg.obj).getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			} else if (what == 1) {
				loadingDialog.dismiss();
				saveAvatarBitmap(bitmap, ConfigDao.getInstance().getAVATAR());
				iv_avatar.setBitmap(bitmap);
				iv_avatar.setImageUrl(ConfigDao.getInstance().getAVATAR(), MainApplication.getImageLoader(), null);
				Log.e("lyf", "picc:"+ConfigDao.getInstance().getAVATAR());
			} else if (what == 2) {
				loadingDialog.dismiss();
			}
		}
	};

	// 存储头像
	private void saveAvatarBitmap(Bitmap bitmap, String url) {
		// The file name is the MD5 string of the URL plus ".et", so each avatar URL maps to one
		// file in the common directory. url must be non-null because url.toString() is logged
		// below.
		String url_md5 = StringUtil.getMD5Str(url);
		String fileName = url_md5 + ".et";
		String fileDir = FileUtil.getCommonFileDir();
		PictureTools.saveBitmap(bitmap, fileDir, fileName);
		ConfigDao.getInstance().setAVATAR(url);
		Log.e("lyf", "存头像的URL：" + url.toString());
		Log.e("lyf", "fileName：" + fileName);
		Log.e("lyf", "fileDir：" + fileDir);
	}

	// 存储要上传的Bitmap
	private String saveAvatarTempBitmap(Bitmap bitmap) {
		String fileDir = FileUtil.getCommonFileDir();
		// The name depends only on the UID, so each upload overwrites that user's previous temp
		// file. The returned path joins the directory and name directly, with no separator added
		// here.
		String fileName = ConfigDao.getInstance().getUID() + "_avatar_temp.et";
		PictureTools.saveBitmap(bitmap, fileDir, fileName);
		Log.e("lyf", "存头像的BITMAP：" + fileDir + fileName);
		return fileDir + fileName;
	}
}
