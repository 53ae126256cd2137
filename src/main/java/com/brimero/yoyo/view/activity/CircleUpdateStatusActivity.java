/*
 * Builds a new circle status from typed text and picked photos, then posts it. Picked photos live
 * in the static SendImageUtil store, which the grid adapter renders. The album screen
 * (REQUEST_IMAGE) fills that store, and so does a camera shot whose file path is kept in path and
 * added when result 1001 arrives. To send, the screen checks that there is text or a photo, shows
 * a loading dialog and has BitmapController process the images. The resulting paths and text go
 * through the handler to CircleController.updateStatus, and onCallBack then broadcasts NEW_CIRCLE
 * and closes the screen on success.
 */
package com.brimero.yoyo.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ActivityController;
import com.brimero.yoyo.controller.custom.BitmapController;
import com.brimero.yoyo.controller.custom.CircleController;
import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.PictureTools;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.StatusPhotosGridAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.io.IOException;
import java.util.Date;

public class CircleUpdateStatusActivity extends BaseActivity {

	/**
	 * Action of the local broadcast sent after a status has been posted successfully.
	 */
	public static final String NEW_CIRCLE = "NEW_CIRCLE";
	private final static int REQUEST_IMAGE = 1;
	/**
	 * Static so it outlives the activity instance. It is set in onSaveInstanceState, cleared in
	 * onResume and read in onDestroy, so the picked images are kept when the screen is only being
	 * recreated.
	 */
	private static boolean hasOnSaveInstanceState = false;
	private Dialog dialog;
	private Dialog loadingDialog;
	private EditText et_status;
	private GridView gv_photos;
	private StatusPhotosGridAdapter adapter;
	private Intent intent;
	private String title, path;
	private CircleController controller;
	// 图片处理完成后发送动态
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// onDestroy nulls the controller, so a post whose images finish after the screen has
			// gone is not sent.
			if (controller == null) {
				return;
			}
			
			// Each message is expected to carry a MyMessageEntity built in updateStatus, with the
			// processed paths in its data field.
			MyMessageEntity entity = (MyMessageEntity)msg.obj;
			// 处理后的图片路径
			String paths[] = (String[])entity.data;
			Log.e("lyf", "发动态的paths:" + paths);
			controller.updateStatus(entity.message, paths, new SimpleCallback() {
				@Override
				public void onCallback(Object entity) {
					onCallBack(entity);
				}
			});
		};
	};
	
	/**
	 * Text captured by hasMessage, which updateStatus then wraps together with the processed
	 * images.
	 */
	private String message;
	
	/**
	 * Pairs the image-processing result with the status text for their trip through the handler.
	 */
	class MyMessageEntity {
		Object data;
		String message;
		
		public MyMessageEntity(Object data, String message) {
			super();
			this.data = data;
			this.message = message;
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showPicSelectDialog(position);
		}
	};
	private ImageItem imageItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initData runs first because initUI uses the title read from the intent.
		initData();
		initUI();
	}

	private void initData() {
		intent = getIntent();
		title = intent.getStringExtra("title");
	}

	private void initUI() {
		setContentView(R.layout.activity_circle_update_status);
		
		// 初始化标题栏
		updateSubTitleBar(title, R.drawable.ic_menu_set_as, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateStatus();
			}
		});
		
		// 控制器
		controller = new CircleController();
		
		resetLeftBtn();
		
		// 录入消息
		et_status = (EditText) findViewById(R.id.et_status);

		gv_photos = (GridView) findViewById(R.id.gv_photos);
		adapter = new StatusPhotosGridAdapter(this, hasOnSaveInstanceState);
		gv_photos.setAdapter(adapter);
		gv_photos.setOnItemClickListener(listener);
		gv_photos.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 是否有可发送的文字或图片
	 */
	private boolean hasMessage(boolean needToast) {
		message = et_status.getText().toString();

		boolean result = true;
		// Sending is refused only when the text is empty and no image is picked; either one alone
		// is enough.
		if (StringUtil.isEmpty(message) && SendImageUtil.isEmpty()) {
			if (needToast) 
				ToastUtil.showShortToast(getString(R.string.tip_please_input_status));
			result = false;
		}
		return result;
	}
	private void updateStatus() {
		if (hasMessage(true)) {
			showLoadingDialog();
			// The BitmapController callback posts to the handler instead of calling the controller
			// directly.
			BitmapController.getInstance().handleBitmaps(SendImageUtil.getItems(), new SimpleCallback() {
				@Override
				public void onCallback(Object data) {
					handler.sendMessage(handler.obtainMessage(0, new MyMessageEntity(data, message)));
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The grid is refreshed and resized on every return from the album, whatever the result
		// code.
		case REQUEST_IMAGE:
			try {
					adapter.notifyDataSetChanged();
					// 根据子项重新计算GridView高度
					ActivityController.setGridViewHeightBasedOnChildren(gv_photos);

			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}
			break;
			
		case 1001:
			if (resultCode == RESULT_OK) {
				ExifInterface exif = null;
				try {
					// The EXIF data of the shot at path gives its orientation; if reading it
					// fails, the photo is not added.
					exif = new ExifInterface(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (exif != null) {
					// -1 is stored when the file has no orientation tag.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
					imageItem = new ImageItem("111", path, new Date(System.currentTimeMillis()), orientation);
					SendImageUtil.addItem(imageItem);
					if (adapter != null && gv_photos != null) {
						adapter.notifyDataSetChanged();
						ActivityController.setGridViewHeightBasedOnChildren(gv_photos);
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void showPicSelectDialog(int position) {
		hideSoftKeyBoard(this);
		// A tap at the index equal to the image count, or any tap while nothing is picked, opens
		// the picker; other cells open the viewer. With 3 images, position 3 opens the picker and
		// position 1 shows image 1 full screen.
		if (SendImageUtil.isEmpty() || position == SendImageUtil.getItemSize()) {
			// When the store is full, the picker is not shown and a toast names the limit of 9.
			if (SendImageUtil.isFull()) {
				String size = "9";
				String message = getString(R.string.tip_task_photo_too_long, size);
				ToastUtil.showShortToast(message);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				CharSequence[] items = { "拍照", "从相册中选择" };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if(which == 0){
							// The returned path is kept so that the 1001 result can find the shot.
							path = PictureTools.taskCameraPhotoForCircle(CircleUpdateStatusActivity.this, 12);
						}else if (which == 1) {
							Intent intent = new Intent(CircleUpdateStatusActivity.this, ImageFolderActivity.class);
							SendImageUtil.setIsSingleSelect(false);
							startActivityForResult(intent, REQUEST_IMAGE);
						}
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
		} else {
			showPhotos(position);
		}
	}
	
	/**
	 * 查看大图
	 * @param position
	 */
	private void showPhotos(int position) {
		Intent intent = new Intent(this, LocalImagePagerActivity.class);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * 加载提示
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = CustomDialog.createCustomLoadingDialog(this);
		}
		loadingDialog.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// path is saved so that a camera result can still be matched after the activity is
		// recreated.
		outState.putString("path", path);
		hasOnSaveInstanceState = true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		path = savedInstanceState.getString("path");
		if (adapter != null && gv_photos != null) {
			adapter.notifyDataSetChanged();
			ActivityController.setGridViewHeightBasedOnChildren(gv_photos);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Cleared here so that a later real exit does clear the image store in onDestroy.
		hasOnSaveInstanceState = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips clearing while state was saved, so the picked images survive recreation.
		if (!hasOnSaveInstanceState) {
			SendImageUtil.clear();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		controller = null;
	}
	
	private void onCallBack(Object entity) {
		loadingDialog.dismiss();
		if (entity != null) {
			ResultEntity result = (ResultEntity) entity;
			ToastUtil.showShortToast(result.getMessage());
			// Only a successful result broadcasts and closes; a failed one keeps the draft open
			// after showing the server's message.
			if(result.isResult()){
				Intent rIntent = new Intent(NEW_CIRCLE);
				LocalBroadcastManager.getInstance(this).sendBroadcast(rIntent);
				finish();
			}
		} else {
			ToastUtil.showShortToast(R.string.network_or_server_error);
		}
	}

	@Override
	public void onBackPressed() {
		// With unsent text or images, back asks for confirmation instead of leaving.
		if (hasMessage(false)) {
			showFinishDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void showFinishDialog() {
		if (dialog == null) {
			dialog = CustomDialog.createCustomDialogCommon(
					this, 
					"退出本次编辑 ？", 
					"退出",
					"取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							if (which == CustomDialog.LEFT_BUTTON_CLICK) {
								finish();
							}
						}
					});
		}
		dialog.show();
	}
	
	private void resetLeftBtn() {
		// The title bar's left button gets the same discard check as the back key.
		findViewById(R.id.sub_title_bar_ll_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hasMessage(false)) {
					showFinishDialog();
				} else {
					finish();
				}
			}
		});
	}
}
