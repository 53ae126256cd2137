/*
 * Shows a web page whose address and title come from the launching Intent, and saves files the
 * page offers for download into external storage behind a progress dialog. Only when a url is
 * given does initView load it, keep link clicks inside the WebView and register a download
 * listener. showDownloadProgress derives a file name, shows the dialog and runs the HTTP transfer
 * on a new thread. That thread reports progress, failure and completion only as Messages to
 * myHandler, which updates the dialog on the main thread and opens the saved file. Back presses
 * walk page history before leaving.
 */
package com.brimero.yoyo.view.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.WebViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通用Web浏览
 */
public class WebViewActivity extends BaseActivity {
	private String url;
	private String urlTitle;
	private String title;
	Dialog downloadProgress;
	/**
	 * Message codes shared by the download thread and myHandler; a progress message whose arg1 is
	 * -100 means the download failed.
	 */
	public static final int FLG_MAIN_DOWNLOAD_PROCESS = 108;
	public static final int FLG_MAIN_DOWNLOAD_FINISHED = 109;
	private WebView web_view;
	/**
	 * Set on the main thread before the download thread starts, then read by that thread and by
	 * myHandler to write and open the same file.
	 */
	private String path;
	private ProgressBar progress;
	private TextView tv_progressvalue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_web_view, null);
		setContentView(view);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		updateSubTitleBar(title, -1, null);
		url = intent.getStringExtra("url");
		web_view= (WebView) findViewById(R.id.web_view);
		WebViewUtil.initSettings(web_view);
		if (!StringUtil.isEmpty(url)) {
			// With a url present, the title passed in is replaced by an empty one.
			updateSubTitleBar("", -1, null);
			web_view.loadUrl(url);
			final RelativeLayout rl_loading=(RelativeLayout)findViewById(R.id.rl_loading);
			rl_loading.setVisibility(View.GONE);
			web_view.setWebViewClient(new WebViewClient() {
				// Loading the url here and returning true keeps every followed link inside this
				// WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				public void onLoadResource(WebView view, String url) {
					rl_loading.setVisibility(View.GONE);
					super.onLoadResource(view, url);
				}

				public void onPageFinished(WebView view, String url) {
					rl_loading.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}

			});
			// A loaded page swaps the back controls for the close icon.
			findViewById(R.id.sub_title_bar_img_left).setVisibility(View.GONE);
			findViewById(R.id.tv_back).setVisibility(View.GONE);
			findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
			setWebChromeClient();
			web_view.setDownloadListener(new DownloadListener() {

				public void onDownloadStart(String url, String userAgent, String contentDisposition,
						String mimetype, long contentLength) {
					showDownloadProgress(url, contentDisposition);
				}
			});
		}
	}

	private void setWebChromeClient() {
		WebChromeClient webChromeClient = new WebChromeClient();
		web_view.setWebChromeClient(webChromeClient);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		if (web_view != null) {
			web_view.onResume();
		}
		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPause() {
		if (web_view != null) {
			web_view.onPause();
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Hidden and destroyed before super.onDestroy.
		if (web_view != null) {
			web_view.setVisibility(View.GONE);
			web_view.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The empty branch consumes the press when page history was navigated; otherwise the
		// activity handles it.
		if (web_view != null && checkAndGoBack()) {
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Returns true only when the WebView has an earlier history entry. It skips back past untitled
	 * entries: at index 3 with empty titles at 2 and 1, steps grows to 3 and the jump lands on
	 * entry 0. The loop stops at entry 0 even if its title is empty.
	 */
	private boolean checkAndGoBack() {
		WebBackForwardList mWebBackForwardList;
		boolean needGo = false;
		if (web_view.canGoBack()) {

			mWebBackForwardList = web_view.copyBackForwardList();
			int index = mWebBackForwardList.getCurrentIndex();
			int steps = 1;
			urlTitle = mWebBackForwardList.getItemAtIndex(index - 1).getTitle();
			// 上一页没有标题时继续后退 (goBack is asynchronous, so the list is walked here)
			while (TextUtils.isEmpty(urlTitle) && index - steps > 0) {
				urlTitle = mWebBackForwardList.getItemAtIndex(index - ++steps).getTitle();
			}
			web_view.goBackOrForward(-steps); // 后退

			needGo = true;
		}
		return needGo;
	}
	private void showDownloadProgress(String url,String contentDisposition) {
		final String updateUrl = url;
		// Takes the text after the last '=', or the whole header when there is none; getName then
		// keeps only the final path segment, so "attachment; filename=a.apk" gives "a.apk".
		int index = contentDisposition.lastIndexOf("=");
		String apkDesc = new File(contentDisposition.substring(index + 1, contentDisposition.length())).getName();
		// An empty, "." or ".." name, or an empty url, returns before any dialog is shown.
		if (StringUtil.isEmpty(apkDesc) || StringUtil.isEmpty(url)
				|| ".".equals(apkDesc) || "..".equals(apkDesc)) {
			return;
		}
		downloadProgress = new Dialog(WebViewActivity.this, R.style.defined_dialog);
		downloadProgress.setContentView(R.layout.download_apk);
		tv_progressvalue = (TextView) downloadProgress.findViewById(R.id.tv_progressvalue);
		progress = (ProgressBar) downloadProgress.findViewById(R.id.progress);
		// Not cancelable, so only myHandler's dismiss closes it.
		downloadProgress.setCancelable(false);
		downloadProgress.show();
		File fileDirectory = Environment.getExternalStorageDirectory();
		 path = fileDirectory + "/" + apkDesc;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(updateUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// With a length of 2048, the first 1024-byte read gives count 1024 and
					// progressVal 50.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = null;
					try {
						// If the file cannot be opened, a -100 progress message makes the handler
						// report failure.
						fos = new FileOutputStream(path);
					} catch (Exception e) {
						Log.d("Exception", e.toString());
						conn.disconnect();
						Message myMessage = Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, -100, -1);
						myMessage.sendToTarget();
						return;
					}

					byte[] buf = new byte[1024];
					int count = 0;
					int progressVal = 0;

					do{
						int numread=is.read(buf);
						count+=numread;
						progressVal = (int)(((float)count/length)*100);
						// 更新进度条
						Message myMessage = Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, progressVal, -1);
						myMessage.sendToTarget();
						// read returns -1 at end of stream; the finished message is sent before
						// the loop breaks.
						if(numread <=0){
							// 下载完成
							Message message = Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_FINISHED, path);
							message.sendToTarget();
							break;
						}
						fos.write(buf,0,numread);
					}while(true);
					fos.close();
					is.close();
				} catch (Exception e) {
					Log.d("Exception", e.toString());
					Message myMessage = Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, -100, -1);
					myMessage.sendToTarget();
				}

			}
		}).start();
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the dialog views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FLG_MAIN_DOWNLOAD_FINISHED:
					downloadProgress.dismiss();
					// 下载完毕后打开文件
					Intent intent = FileUtil.openFile(path);
					startActivityForResult(intent, 0);
					break;
				case FLG_MAIN_DOWNLOAD_PROCESS:
					if (msg.arg1 == -100) {
						// 下载失败
						ToastUtil.showShortToast("下载失败，请检查网络。");
						downloadProgress.dismiss();
					} else {
						// 更新下载进度
						int progressValue = msg.arg1 > 100 ? 100 : msg.arg1;
						tv_progressvalue.setText(getString(R.string.download_size) + progressValue + "%");
						progress.setProgress(progressValue);
					}
					break;
			}
		}
	};
}
