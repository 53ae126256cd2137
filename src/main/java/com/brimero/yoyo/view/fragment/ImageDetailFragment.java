/*
 * Shows one full-size image in a fragment, loading it through NetworkImageView and the
 * application's shared image loader while a progress bar spins. Load callbacks do no UI work
 * themselves; they post to a Handler that either hides the progress bar or shows a blocking error
 * dialog that closes the activity. A single static listener, shared by every instance, receives
 * each loaded bitmap with its URL. Saving runs through a confirm dialog, a copy to storage, an
 * optional overwrite prompt and then a media-scan broadcast.
 */
package com.brimero.yoyo.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.io.File;

/**
 * fragment 单张图片显示*
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private NetworkImageView mImageView;
	private ProgressBar progressBar;
	private Dialog mSaveDialog;
	private Dialog mDialog;
	private Handler handler;
	/**
	 * Static, so the last listener registered receives loads from every instance of this fragment.
	 */
	private static LoadingComplete loadingComplete;
	
	
	/**
	 * imageUrl must be non-null. Every ".thumb.jpg" is removed so the full image loads; for
	 * example "a/b.jpg.thumb.jpg" becomes "a/b.jpg".
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		imageUrl = imageUrl.replace(".thumb.jpg", "");
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public void onDestroyView() {
		// With no handler, load callbacks that arrive after the view is gone post nothing, so no
		// dialog or progress-bar change follows.
		handler = null;
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onDestroyView drops the handler, and a view made again without onCreate needs a new one.
		initHandler();
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (NetworkImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The progress bar stays visible until the success callback posts message 1.
		progressBar.setVisibility(View.VISIBLE);
		mImageView.setImageUrl(mImageUrl, MainApplication.getImageLoader(), new NetworkImageView.NetworkImageViewLoaded() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				if (loadingComplete != null) {
					loadingComplete.onLoadingComplete(bitmap, mImageUrl);
				}
				if (handler != null) {
					handler.sendEmptyMessage(1);
				} 
			}

			@Override
			public void onBitmapLoadError(VolleyError error) {
				// The error text is chosen in this order: empty or null gives a generic list of
				// causes, "OutOfMemory" gives a memory hint, "UnknownHostException" gives a
				// network hint, and any other message is shown as it is.
				String strMsg = "";
				if (error != null) {
					strMsg = error.getMessage();
				}

				if (StringUtil.isEmpty(strMsg)) {
					strMsg = "图片载入失败，可能原因：\n1.图片不存在\n2.内存不足\n3.网络异常";
				} else if (strMsg.indexOf("OutOfMemory") >= 0) {
					strMsg = "手机内存不足啦，关闭一些其他应用再试试。";
				} else if (strMsg.indexOf("UnknownHostException") >= 0) {
					strMsg = "网络异常，请检查手机网络。";
				}
				if (handler != null) {
					// Message 0 carries the text in obj, which the handler casts back to String.
					handler.sendMessage(handler.obtainMessage(0, strMsg));
				}
			}
		});
	}

	/**
	 * The handler is created only when none exists, so calling this from both onCreate and
	 * onCreateView keeps one instance.
	 */
	private void initHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					// what 0 shows the error dialog and what 1 hides the progress bar; any other
					// value is ignored.
					switch (msg.what) {
					case 0:
						String strMsg = (String) msg.obj;
						Dialog dialog = CustomDialog.createCustomDialogCommon(getActivity(), strMsg, getString(R.string.ok), null,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										getActivity().finish();
									}
								});
						// The dialog cannot be cancelled or dismissed by touching outside it, so
						// OK is the only way out, and it finishes the activity.
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						break;
					case 1:
						progressBar.setVisibility(View.GONE);
						break;
					}
				}
			};
		}
	}

	public static void registerLoadingComplete(LoadingComplete loadingComplete) {
		ImageDetailFragment.loadingComplete = loadingComplete;
	}

	/** 保存图片 */
	private void canSavePicture() {
		if (mImageUrl == null || TextUtils.isEmpty(mImageUrl)) {
			return;
		}
		String tPath = FileUtil.getSDPath() + File.separator + "DCIM";
		// Passing false asks for no overwrite, so a same-named file comes back as -4 and leads to
		// the overwrite prompt.
		int iRet = FileUtil.checkAndCopyFile(FileUtil.getAsyncDiskPath(mImageUrl), false);
		switch (iRet) {
		// -5, -3 and -1 all show the same storage toast; any code not listed here does nothing.
		case -5:
		case -3:
		case -1:// SD卡检测失败
			ToastUtil.showShortToast("SD卡不存在或SD卡已满");
			break;
		case 1:// 文件拷贝成功
			ToastUtil.showShortToast("图片已保存到" + tPath);
			// The scan is sent for the DCIM directory path built above, not for the copied file
			// itself.
			updateMediaDb(tPath);
			break;
		case -4:// 文件拷贝失败--同名同后最
			confirmOverwritePicture();
			break;
		}
	}

	/** 确认是否要覆盖同名图片 */
	private void confirmOverwritePicture() {
		// The dialog is built once and then reused on each later call.
		if (mDialog == null) {
			mDialog = CustomDialog.createCustomDialogCommon(getActivity(), "保存图片", "有同名图片,是否要覆盖原图片?", "覆盖", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDialog.dismiss();
							// Only which == LEFT_BUTTON_CLICK overwrites; any other button just closes the
							// dialog.
							switch (which) {
							case CustomDialog.LEFT_BUTTON_CLICK:
								// The overwrite path takes its location from FileUtil.tPath, not
								// from the DCIM path that canSavePicture builds.
								String tPath = FileUtil.tPath;
								// Passing true allows overwriting, and the scan and toast follow
								// only when the copy returns 1.
								if (FileUtil.checkAndCopyFile(FileUtil.getAsyncDiskPath(mImageUrl), true) == 1) {
									updateMediaDb(tPath);
									ToastUtil.showShortToast("图片已保存到" + tPath);
								}
								break;
							}
						}
					});
		}
		mDialog.show();
	}

	/** 确认是否要保存图片 (ImagePagerActivity's save button) */
	public void confirmSavePicture() {
		if (mSaveDialog == null) {
			mSaveDialog = CustomDialog.createCustomDialogCommon(getActivity(), "保存图片", "是否要保存图片？", "保存", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSaveDialog.dismiss();
							switch (which) {
							case CustomDialog.LEFT_BUTTON_CLICK:
								canSavePicture();
								break;
							}
						}
					});
		}
		mSaveDialog.show();
	}

	/** 更新本地的媒体库 */
	private void updateMediaDb(String filePath) {
		// An empty path is skipped, so no broadcast is sent for it.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		// Uri.fromFile turns the path into a file: URI, which the scanner broadcast needs.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
		getActivity().sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The callback receives the decoded bitmap together with the URL after the thumbnail suffix
	 * was removed.
	 */
	public interface LoadingComplete {
		public void onLoadingComplete(Bitmap mImageBmp, String mCurrUrl);
	}

}
