/*
 * Full-screen pager over a list of image messages, one MsgImageDetailFragment per page. When a
 * fragment reports a loaded bitmap, the bitmap is cached under its URL as a soft reference and the
 * save button is shown. Saving runs on a worker thread. It finds the current message's image: the
 * local attPath if that file exists, otherwise the url with ".thumb.jpg" removed. It then takes
 * the cached bitmap, writes it as a PNG under "yoyo/" in external storage and asks the media
 * scanner to index it. A handler reports the outcome and closes the loading dialog.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.PictureTools;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.TMsg;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.HackyViewPager;
import com.brimero.yoyo.view.fragment.msg.MsgImageDetailFragment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息中，图片查看大图
 */
public class MsgImagePagerActivity extends FragmentActivity
{
	
	/**
	 * The extra holds a serializable ArrayList of TMsg, not strings.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";
	
	/**
	 * Page selected most recently, set in onPageSelected; saveBitmap saves this page's image.
	 */
	private int index;
	private int pagerPosition;
	private ArrayList<TMsg> msgs;
	private HackyViewPager mPager;
	private TextView indicator;
	private Dialog loadingDialog;
	
	/**
	 * Soft references let the collector reclaim bitmaps under memory pressure. The map is
	 * synchronized because saveBitmap reads it from a worker thread.
	 */
	private Map<String, SoftReference<Bitmap>> hashMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		
		updateSubTitleBar(getString(R.string.image_show), R.drawable.icon_account_save, onClickListener);
		
		// -1 when absent; the indicator then stays in its layout default state.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, -1);
		
		msgs = (ArrayList<TMsg>)getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), msgs);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);
		if (pagerPosition != -1) {
			indicator.setVisibility(View.VISIBLE);
		}
		
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) { }

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			@Override
			public void onPageSelected(int position) {
				index = position;
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}
		});
		// After recreation, the saved position takes priority over the intent extra.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// ViewPager clamps a negative position to 0.
		mPager.setCurrentItem(pagerPosition);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			saveBitmap();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
	
	/**
	 * Sets the title, makes the left area close the screen and wires the right button, which
	 * starts GONE. It also registers a load callback with MsgImageDetailFragment that shows the
	 * button and caches the bitmap.
	 */
	protected void updateSubTitleBar(String title, int rightIconResourceId,
			View.OnClickListener rightClickListener) {

		TextView tv = (TextView) findViewById(R.id.sub_title_bar_tv_title);
		if (tv != null) {
			tv.setText(title);
		}

		RelativeLayout leftLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_left);
		final RelativeLayout rightLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_right);
		ImageView rightIcon = (ImageView) findViewById(R.id.sub_title_bar_img_right);
		if (rightIcon != null) {
			if (rightIconResourceId != -1) {
				rightIcon.setBackgroundResource(rightIconResourceId);
			} else {
				if (rightLL != null) {
					rightLL.setVisibility(View.INVISIBLE);
				}
			}
		}
		BaseViews.showIconWord(getWindow().getDecorView(), rightIconResourceId);
		if (leftLL != null) {
			leftLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		if (rightLL != null) {
			rightLL.setOnClickListener(rightClickListener);
			rightLL.setVisibility(View.GONE);
		}
		
		MsgImageDetailFragment.registerLoadingComplete(new MsgImageDetailFragment.LoadingComplete() {
			
			@Override
			public void onLoadingComplete(Bitmap loadedImage, String url) {
				if(loadedImage != null){
					rightLL.setVisibility(View.VISIBLE);
					
					// saveBitmap looks up the string it derives itself, so a save succeeds only
					// when that string equals the url reported here.
					hashMap.put(url, new SoftReference<Bitmap>(loadedImage));
				}
			}
		});
	}
	
	private void saveBitmap(){
		if(loadingDialog == null){
			loadingDialog = CustomDialog.createCustomLoadingDialog(MsgImagePagerActivity.this);
		}
		
		loadingDialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String fileDir = "";
				File file = Environment.getExternalStorageDirectory();
				if(file != null){
					fileDir = file.getAbsolutePath() + "/yoyo/";
				}
				
				// A millisecond timestamp name keeps each save from overwriting an earlier one.
				String pngName = System.currentTimeMillis() + ".png";
				
				// For example, "x/a.thumb.jpg" becomes "x/a".
				String url = msgs.get(index).url.replace(".thumb.jpg", "");
				
				if(!StringUtil.isEmpty(msgs.get(index).attPath)){
					File attFile = new File(msgs.get(index).attPath);
					if(attFile.exists()){
						url = msgs.get(index).attPath;
					}
				}
				
				Bitmap bitmap = null;
				SoftReference<Bitmap> softReference = hashMap.get(url);
				if (softReference != null) {
					bitmap = softReference.get();
				}
				
				// A null bitmap means the image never loaded or the collector reclaimed it;
				// message 1 reports that.
				if(bitmap != null){
					PictureTools.saveBitmap(bitmap, fileDir, pngName);
					
					fileScan(fileDir+pngName);
					
					handler.sendEmptyMessage(0);
				} else{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * Broadcasts a media-scan request for the file so that gallery apps can list the saved image.
	 */
	public void fileScan(String file) {  
        Uri data = Uri.parse("file://" + file);  
        sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));  
    }  
	
	/**
	 * Handles both outcomes of saveBitmap: what 0 means saved, any other value means the image was
	 * missing. The dialog is dismissed either way.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what == 0){
				//保存图片成功
				ToastUtil.showShortToast(getString(R.string.tips_save_png));
			} else{
				//保存图片时，未找到图片准确路径
				ToastUtil.showShortToast("图片不存在");
			}
			loadingDialog.dismiss();
		}
	};

	/**
	 * Builds a detail fragment for each message. A null list gives zero pages.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<TMsg> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<TMsg> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return MsgImageDetailFragment.newInstance(fileList.get(position));
		}
	}
}
