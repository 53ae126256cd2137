/*
 * Reads AlbumHelper's bucket list once in onCreate into buckets, which both the adapter and the
 * row click handler index by position. Each row shows a bucket's name, its count in brackets and
 * its first image as cover, loaded through the small local image loader. A successful result from
 * ChoosePhotosActivity is passed up and closes this screen.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.album.AlbumHelper;
import com.brimero.yoyo.controller.utils.album.ImageBucket;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.view.adapter.DataListAdapter;

import java.util.List;

/**
 * 相册列表: the albums of AlbumHelper. A row opens ChoosePhotosActivity on that album (its index in
 * AlbumHelper's list); photos chosen there end this screen with RESULT_OK, the choice being in
 * SendImageUtil.
 */
public class ImageFolderActivity extends BaseActivity {

	/**
	 * Tells the choose-photos result apart in onActivityResult.
	 */
	private static final int REQUEST_CHOOSE_PHOTOS = 1;

	private List<ImageBucket> buckets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_folder);
		// An icon of -1 leaves the right side hidden; the left area finishes the screen.
		updateSubTitleBar("相册", -1, null);

		AlbumHelper albumHelper = AlbumHelper.getHelper();
		albumHelper.init(getApplicationContext());
		// ChoosePhotosActivity reads the same list back through getImages, so positions match.
		buckets = albumHelper.getImagesBucketList();

		ListView lv_image_folder = (ListView) findViewById(R.id.lv_image_folder);
		// An empty list still gets its adapter; only the tips text shows.
		if (buckets.isEmpty()) {
			showTipsView(false, true, "暂无图片");
		}
		lv_image_folder.setAdapter(new FolderAdapter());
		lv_image_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageFolderActivity.this, ChoosePhotosActivity.class);
				intent.putExtra("folderName", buckets.get(position).bucketName);
				intent.putExtra("position", position);
				startActivityForResult(intent, REQUEST_CHOOSE_PHOTOS);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps this screen open so another album can be chosen.
		if (requestCode == REQUEST_CHOOSE_PHOTOS && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private class FolderAdapter extends DataListAdapter<ImageBucket> {

		FolderAdapter() {
			super(ImageFolderActivity.this, buckets);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; name, count and cover are all set again below, so nothing
			// from an earlier bucket stays.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_image_folder, parent, false);
			}
			ImageBucket bucket = buckets.get(position);
			((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.tv_folder_count)).setText("(" + bucket.count + ")");
			NetworkImageView cover = (NetworkImageView) convertView.findViewById(R.id.iv_folder_cover);
			// An empty bucket gives a null path instead of reading index 0 of an empty list.
			String coverPath = bucket.imageList.isEmpty() ? null : bucket.imageList.get(0).imagePath;
			// That loader keeps bitmaps at half the requested size.
			cover.setImageUrl(coverPath, MainApplication.getSmallLocalImageLoader(), null);
			return convertView;
		}
	}
}
