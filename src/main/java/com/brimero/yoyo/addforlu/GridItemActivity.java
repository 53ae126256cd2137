/*
 * Shows a paged, pull-to-refresh list of items for one category and opens a detail screen when a
 * row is tapped. onCreate reads classifyID, builds the views, then requests page 1 through
 * TypedetailController. Each callback appends its rows to typedetailList, which the adapter shares
 * by reference, and setUI then notifies the adapter and decides whether load-more stays on. The
 * flag field, set by onRefresh, makes the next page-1 result replace the list instead of extending
 * it. A tap copies that row's fields into an Intent for TypeDetailActivity and reports the click.
 */
package com.brimero.yoyo.addforlu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ClicknoticecountController;
import com.brimero.yoyo.controller.custom.TypedetailController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.TypedetailEntity;
import com.brimero.yoyo.model.entity.TypedetaillistEntity;
import com.brimero.yoyo.view.activity.BaseActivity;
import com.brimero.yoyo.view.customview.pulltorefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GridItemActivity extends BaseActivity {
	/**
	 * Single backing list for the screen; the adapter holds this same reference, so appends and
	 * clears here show once notifyDataSetChanged runs.
	 */
	private ArrayList<TypedetaillistEntity> typedetailList = new ArrayList<TypedetaillistEntity>();
	/**
	 * Last page asked for; onRefresh resets it to 1 and onLoadMore increments it before deciding
	 * whether to fetch.
	 */
	private int page = 1;
	private TypedetailController controller = new TypedetailController();
	/**
	 * 控制刷新事件
	 */
	private int flag = 0;
	/**
	 * True when the rows loaded so far exactly fill every page requested; set in setUI and read by
	 * onLoadMore.
	 */
	private boolean hasNest;
	/**
	 * Page size sent with each request and used again in the hasNest check.
	 */
	private int amount = 10;
	private RelativeLayout rl_loading;
	private XListView grid_item_listview;
	private int classifyID;
	private String temp;
	private String title;
	private String content;
	private String biaoti;
	private TypedetailEntity entity;
	private String tel;
	private String address;
	private String type;
	private MyListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 1 when the launching intent carries no classifyID.
		classifyID = getIntent().getIntExtra("classifyID", 1);
		// Views must exist before the first request, because its callback touches
		// grid_item_listview and rl_loading.
		initView();
		getTypedetail(1);
	}

	/**
	 * 获取分类详情列表
	 */
	private void getTypedetail(int page) {
		amount = 10;
		TypedetailController controller = new TypedetailController();
		
		// A fresh controller is used per call; the callback captures the page argument, so each
		// response is handled against the page it asked for.
		controller.getTypedetailParams(classifyID, amount, page, new SimpleCallback() {

			@Override
			public void onCallback(Object result) {
				if (result instanceof TypedetailEntity) {
					entity = (TypedetailEntity)result;
					// flag is 1 only after onRefresh, so the first page of a refresh replaces the
					// list instead of adding to it; a late load-more page leaves it for that first
					// page. Resetting flag to 0 lets later load-more pages append.
					if (flag == 1 && page == 1) {
						typedetailList.clear();
						flag = 0;
					}
					typedetailList.addAll(entity.data);
					setUI(page);
				} else if (result instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) result;
					// An error result on page 1 means there is nothing to page through, so
					// load-more is switched off silently; on later pages the message is shown as a
					// toast.
					if (page == 1) {
						grid_item_listview.setPullLoadEnable(false);
					} else {
						ToastUtil.showShortToast(resultEntity.getMessage());
					}
				}
				// Runs for either result type, so the loading overlay and the pull indicators are
				// turned off after every response.
				rl_loading.setVisibility(View.GONE);
				onLoad();
			}

		});
		
	}
	
	private void onLoad() {
		grid_item_listview.stopRefresh();
		grid_item_listview.stopLoadMore();
		// Stamps the list header with the current time as month-day hour:minute.
		SimpleDateFormat temp = new SimpleDateFormat("MM-dd HH:mm");
		String time = temp.format(new java.util.Date());
		grid_item_listview.setRefreshTime(time);
	}
	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_grid_item, null);
		setContentView(view);
		
		biaoti = getIntent().getStringExtra("type");
		updateSubTitleBar(biaoti, -1, null);
		grid_item_listview = (XListView) findViewById(R.id.grid_item_listview);
		// entity has not been set yet at this point; the rows shown come from typedetailList.
		adapter = new MyListAdapter(entity, typedetailList);
		grid_item_listview.setAdapter(adapter);
		grid_item_listview.setXListViewListener(ixListViewListener);
		// Load-more stays off until setUI sees a full page.
		grid_item_listview.setPullLoadEnable(false);

		grid_item_listview.setPullRefreshEnable(true);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		
		grid_item_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap at position p reads element p-1 of the list; nothing happens while the
				// list is empty.
				if (typedetailList.size() > 0) {
					int noticeId = typedetailList.get(position-1).id;
					String title = typedetailList.get(position-1).title;
					String content = typedetailList.get(position-1).content;
					String tel = typedetailList.get(position-1).tel;
					String address = typedetailList.get(position-1).address;
					String type = typedetailList.get(position-1).type;
					// Takes the first comma-separated entry of the image field after backslashes
					// are removed, e.g. "a.jpg,b.jpg" gives "a.jpg"; list thumbnails use the same
					// rule.
					String temp = typedetailList.get(position-1).image.replace("\\", "").split(",")[0];
					int praise = typedetailList.get(position-1).praise;
					int bad = typedetailList.get(position-1).bad;
					Intent  it= new Intent(GridItemActivity.this, TypeDetailActivity.class);
					
					it.putExtra("noticeId", noticeId);
					it.putExtra("title", title);
					it.putExtra("content",content);
					it.putExtra("tel",tel);
					it.putExtra("address", address);
					it.putExtra("type", type);
					it.putExtra("temp", temp);
					it.putExtra("praise", praise);
					it.putExtra("bad", bad);
					
					startActivity(it);
					// Runs after the detail screen is launched; it passes the tapped row's id on
					// for counting.
					ClickNoticeCount(typedetailList.get(position-1).id);
					
				}
				
			}
			
		});

	}
	
	/**
	 * Sends the notice id through ClicknoticecountController; the callback only casts a
	 * ResultEntity and leaves the screen unchanged.
	 */
	private void ClickNoticeCount(int noticeid){
		ClicknoticecountController controller = new ClicknoticecountController();
		controller.getClicknoticenumParams(noticeid, new SimpleCallback() {
			
			@Override
			public void onCallback(Object result) {
				if (result instanceof ResultEntity) {
					ResultEntity entity = (ResultEntity) result;
				}
			}
		});
	}

	/**
	 * Keeps one row's views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_new_title;
		TextView tv_new_content;
		TextView tv_new_classify;
		ImageView iv_news_imageview;
		
		public ViewHolder(View v){
			tv_new_title = (TextView) v.findViewById(R.id.tv_new_title);
			tv_new_content = (TextView) v.findViewById(R.id.tv_new_content);
			tv_new_classify = (TextView) v.findViewById(R.id.tv_new_classify);
			iv_news_imageview = (ImageView) v.findViewById(R.id.iv_news_imageview);
		}
	}

	private class MyListAdapter extends BaseAdapter {

		private ArrayList<TypedetaillistEntity> typedetailList;
		private ViewHolder mViewHolder;
		private TypedetailEntity entity;

		public MyListAdapter(TypedetailEntity entity, ArrayList<TypedetaillistEntity> typedetailList) {
			this.typedetailList = typedetailList;
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty.
			return typedetailList == null ? 0 : typedetailList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are returned as their index; getView reads row data directly from
			// typedetailList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			LayoutInflater li = getLayoutInflater();
			
			// Inflates and tags a new row only when no recycled view is offered; otherwise it
			// reuses the holder stored in the tag.
			if (convertView == null) {
				convertView = li.inflate(R.layout.grid_item_list, null);
				mViewHolder = new ViewHolder(convertView);
				convertView.setTag(mViewHolder);
				
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Writes into the activity's title, content and type fields, which are overwritten for
			// every row bound rather than kept per item.
			title = typedetailList.get(position).title;
			content = typedetailList.get(position).content;
			type = typedetailList.get(position).type;
			String temp = typedetailList.get(position).image.replace("\\", "").split(",")[0];/**临时图片变量*/
			mViewHolder.tv_new_title.setText(title);
			mViewHolder.tv_new_content.setText(content);
			mViewHolder.tv_new_classify.setText(type);
			load_image(temp,mViewHolder.iv_news_imageview);
			
			
			
			return convertView;
		}
		
	}
	
	/**
	 * 加载图片
	 */
	private void load_image(String image, ImageView iiv) {
		// Loads the image resized to 500 by 200 and caches both the original and the resized form
		// on disk; the target's overrides only defer to the default handling.
		Glide.with(GridItemActivity.this)
		.load(image)
		.override(500,200)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.into(new GlideDrawableImageViewTarget(iiv) {
			
			@Override
			public void onResourceReady(GlideDrawable drawable,
					GlideAnimation anim) {
				super.onResourceReady(drawable, anim);
			}
			
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
			}
		});
	}
	/**
	 * 控制上拉/下拉刷新
	 */
	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// flag 1 tells the callback to clear the list when this page-1 result arrives; passing
			// flag as the argument also requests page 1.
			flag = 1;
			page = 1;
			getTypedetail(flag);
		}

		@Override
		public void onLoadMore() {
			// Incremented even when no request follows.
			page++;
			// Without a full previous page there is nothing more to load, so the footer is
			// switched off instead.
			if (hasNest) {
				getTypedetail(page);
			} else {
				grid_item_listview.setPullLoadEnable(false);
			}

		}
	};
	
	private void setUI(int page) {
			// initView already creates the adapter, so normally only the notify branch runs.
			if (null == adapter) {
				adapter = new MyListAdapter(entity, typedetailList);
				grid_item_listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		

		// With amount 10: after page 2 holding 20 rows hasNest is true, with 17 rows it is false;
		// after a refresh page is 1 and the size is compared with 10.
		hasNest = typedetailList.size() == amount * page;
		Log.e("lyf", "hasNest:" + hasNest);
		grid_item_listview.setPullLoadEnable(hasNest);
	}
}
