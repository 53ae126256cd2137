/*
 * Shows one picked photo full size with pinch zoom. onCreate reads the position that newInstance
 * stored in the arguments. onCreateView inflates the image and progress bar and attaches
 * PhotoViewAttacher. onActivityCreated decodes the SendImageUtil item at that position on a new
 * thread and posts the bitmap to handler. onDestroyView nulls the image view, so a decode that
 * finishes late is dropped.
 */
package com.brimero.yoyo.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One picked photo full size: the SendImageUtil item at the given position, decoded off the main
 * thread, with pinch zoom.
 */
public class LocalImageDetailFragment extends Fragment {

	private int position;
	private ImageView mImageView;
	private ProgressBar progressBar;
	private PhotoViewAttacher mAttacher;

	/**
	 * Built with the creating thread's looper, so handleMessage runs there rather than on the
	 * decoding thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This is null once onDestroyView has run, so a result arriving after the view is gone
			// is ignored.
			if (mImageView == null) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			// A null bitmap only hides the spinner and leaves the image empty.
			if (msg.obj != null) {
				mImageView.setImageBitmap((Bitmap) msg.obj);
				// update makes the attacher recompute its zoom for the new drawable's size.
				mAttacher.update();
			}
		}
	};

	public static LocalImageDetailFragment newInstance(int position) {
		LocalImageDetailFragment f = new LocalImageDetailFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, position 0 is shown.
		position = getArguments() != null ? getArguments().getInt("position") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.local_image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.iv_local_image);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_local_image);
		mAttacher = new PhotoViewAttacher(mImageView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An out-of-range position, e.g. 5 when five items are picked, hides the spinner and
		// starts no thread.
		if (position < 0 || position >= SendImageUtil.getItemSize()) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		final ImageItem item = SendImageUtil.getItems().get(position);
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// The bitmap travels as the message's obj; what is 0 and is not read.
				handler.sendMessage(handler.obtainMessage(0, item.getBigBitmap()));
			}
		}.start();
	}

	@Override
	public void onDestroyView() {
		// Releases the attacher's hold on the image view before the view is dropped.
		mAttacher.cleanup();
		mImageView = null;
		super.onDestroyView();
	}
}
