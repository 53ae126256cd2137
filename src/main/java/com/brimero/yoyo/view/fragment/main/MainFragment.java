/*
 * Runs the home screen: an auto-advancing ad carousel, a header with community details, a fixed
 * grid of four door categories and a second grid of doors read from a local database for the
 * current community id. onCreateView loads data first, then builds the views, the pager and the
 * ads, and registers two receivers. onResume reloads all of these when the stored community id has
 * changed. Door lists come from MainController and are re-checked every 30 seconds through a
 * Handler that also shows and closes the loading dialog. A tap opens a single door directly,
 * offers a chooser when there are several, or asks for a floor for elevators, and each tap is
 * reported through FeedController; results come back as local broadcasts or callbacks that close
 * the dialog and clear the opening flag.
 */
package com.brimero.yoyo.view.fragment.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimero.yoyo.R;
import com.brimero.yoyo.addforlu.ChannelDragAdapter;
import com.brimero.yoyo.addforlu.ChannelItem;
import com.brimero.yoyo.addforlu.DBHelper;
import com.brimero.yoyo.addforlu.DialogList;
import com.brimero.yoyo.addforlu.DialogeveList;
import com.brimero.yoyo.addforlu.Main2DragAdapter;
import com.brimero.yoyo.addforlu.Main2DragGrid;
import com.brimero.yoyo.addforlu.MainDragAdapter;
import com.brimero.yoyo.addforlu.MainDragGrid;
import com.brimero.yoyo.controller.custom.AdvertismentController;
import com.brimero.yoyo.controller.custom.FeedController;
import com.brimero.yoyo.controller.custom.LoginController;
import com.brimero.yoyo.controller.custom.MainController;
import com.brimero.yoyo.controller.custom.NewsController;
import com.brimero.yoyo.controller.utils.DensityUtil;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AdListEntity;
import com.brimero.yoyo.model.entity.AdvertisementEntity;
import com.brimero.yoyo.model.entity.DoorEntity;
import com.brimero.yoyo.model.entity.DoorListEntity;
import com.brimero.yoyo.model.entity.NewsMainEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.activity.CommunityIntroActivity;
import com.brimero.yoyo.view.adapter.MyFragmentPagerAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.ValuesPickerDialog;
import com.brimero.yoyo.view.fragment.BaseFragment;
import com.brimero.yoyo.viewpageranim.ViewPagerCompat;
import com.brimero.yoyo.viewpageranim.ZoomOutPageTransformer;

import java.util.ArrayList;

public class MainFragment extends BaseFragment {
	private ViewPagerCompat main_pager;
	private ImageView imageView;
	private ImageView[] imageViews;
	private static MainFragment sFragment = null;
	/**
	 * Index of the next page autoplay will show; onPageScrolled resets it from the scroll
	 * position, and each autoplay step advances it by one.
	 */
	int currentPageindex = 0;
	/**
	 * Loop flag for the autoplay thread, cleared by onPause, onStop and onDestroy; the thread
	 * checks it once per DELAY cycle, so it stops up to 3 seconds later.
	 */
	boolean keeprunning = true;
	private Thread thread;
	public static final int DELAY = 3000;
	/**
	 * Created with the looper of the thread that builds the fragment; autoplay posts its page
	 * changes here so the pager is never touched from the background thread.
	 */
	Handler mHandler = new Handler();

	private MyFragmentPagerAdapter pagerAdapter;

	private LinearLayout mViewPoints;
	private ImageView img_def;

	/**
	 * Handed to the pager adapter once at creation and then only cleared and refilled in place,
	 * never reassigned, before the adapter is notified.
	 */
	private ArrayList<AdvertisementEntity> imageList = new ArrayList<AdvertisementEntity>();

	private Context context;
	private Dialog loadingDialog;
	/**
	 * Null until getAllDoors succeeds; open and confirmEvelavor return early while it is null, and
	 * the connectivity receiver fetches it again on reconnect.
	 */
	private DoorListEntity doorListEntity;

	private OpenDoorReceiver openDoorReceiver;
	private ConnectionStateChangedReceiver connectionStateChangedReceiver;

	/**
	 * Only decides whether the drag hint toast appears when edit mode is entered.
	 */
	private boolean isFirst;
	private boolean isChecked;
	private SharedPreferences collect;
	private RelativeLayout rl_loading;
	private TextView tv_title;
	private ScrollView main_scroll;
	private MainDragAdapter useradapter;
	private Main2DragAdapter smalladapter;
	private Vibrator vibrator;
	private MainDragGrid userGridView;
	private Main2DragGrid smallGridView;
	private ArrayList<ChannelItem> smallLists;
	/**
	 * The four fixed category tiles, in saved or default order.
	 */
	private ArrayList<ChannelItem> parkLists;

	private ImageView iv_guanli;
	private TextView tv_guanli;
	private LinearLayout ll_guanli;
	private ArrayList<DoorEntity> smalllist;
	private ArrayList<DoorEntity> dellist;
	private ArrayList<DoorEntity> addlist;
	/**
	 * Replaced on every initSmallGrid call; the small grid's click handler reads it by position.
	 */
	private ArrayList<DoorEntity> grid2list;
	private boolean isChanged;
	/**
	 * Keeps one instance in a static field, so every call after the first returns that same
	 * fragment.
	 */
	public static MainFragment newInstance() {
		if (sFragment == null) {
			sFragment = new MainFragment();
		}
		return sFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		setHideNetErrorTips(true);
		contextView = inflater.inflate(R.layout.fragment_main, container, false);
		// The starting community id is kept so that onResume can detect a switch and reload ads,
		// doors, the header and the favourites.
		currentCId = ConfigDao.getInstance().getCID();
		isFirst = ConfigDao.getInstance().isFirstStartApp();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	    // initData runs before the views exist so that the handler is ready before anything shows
	    // the loading dialog or starts the 30-second check.
	    initData();
		initUI(contextView);
		// The pager and its adapter must exist before getAd, because the ad callback notifies
		// pagerAdapter and sets a listener on main_pager.
		InitViewPager(contextView);
		getAd();
		registerOpenDoorReceiver();
		registerConnectionState();
		return contextView;

	}


	@Override
	protected void initUI(View contextView) {

		updateTitleText(contextView, getString(R.string.app_name));
		setleftTitleBarBtnVisable(contextView, View.GONE);
		mViewPoints = (LinearLayout) contextView.findViewById(R.id.view_group);
		img_def = (ImageView) contextView.findViewById(R.id.img_def);
		tv_tel = (TextView) contextView.findViewById(R.id.tv_tel);
		userGridView = (MainDragGrid) contextView.findViewById(R.id.userGridView);
		main_scroll = (ScrollView) contextView.findViewById(R.id.main_scroll);
		ll_guanli = (LinearLayout) contextView.findViewById(R.id.ll_guanli);
		tv_guanli = (TextView) contextView.findViewById(R.id.tv_guanli);
		iv_guanli = (ImageView) contextView.findViewById(R.id.iv_guanli);
		// Toggles edit mode: from normal, it shows the text label, hides the icon and sets
		// MODE_EDIT; from edit, it restores the icon and MODE_NORMAL. Both adapters then get the
		// new mode and redraw.
		ll_guanli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag == false) {
					tv_guanli.setVisibility(View.VISIBLE);
					iv_guanli.setVisibility(View.GONE);
					if (isFirst) {
						Toast.makeText(context, "长按可拖动",
								Toast.LENGTH_SHORT).show();
					}
					tv_guanli.setText("完成");
					click = ChannelDragAdapter.MODE_EDIT;
					flag = true;
				} else {
					tv_guanli.setVisibility(View.GONE);
					iv_guanli.setVisibility(View.VISIBLE);
					click = ChannelDragAdapter.MODE_NORMAL;
					flag = false;
				}
				useradapter.click(click);
				smalladapter.click(click);
				useradapter.notifyDataSetChanged();
				smalladapter.notifyDataSetChanged();
			}
		});
		//小区个人信息介绍
		contextView.findViewById(R.id.title_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Nothing opens until the header's reply has come.
						if (entity == null || entity.info == null) {
							return;
						}
						Intent intent = new Intent(context,
								CommunityIntroActivity.class);
						intent.putExtra("name", entity.info.full_name);
						intent.putExtra("intro", entity.info.intro);
						intent.putExtra("tel",entity.info.property_mobile);
						intent.putExtra("address", entity.info.property_address);
						intent.putExtra("time", entity.info.property_work_time);
						startActivity(intent);
					}
				});
		 
		parkLists = new ArrayList<ChannelItem>();
		// Tile order is kept in the "mainorder" preferences under mainId0..3, mainName0..3 and
		// mainImage0..3; a missing key gives id 0, an empty name and image 0.
		SharedPreferences pref = context.getSharedPreferences("mainorder",Context.MODE_PRIVATE);
		isChanged = pref.getBoolean("isChanged", false);
		// Four slots, matching the four entries of imgs and the four default names.
		int size = 4;
		if (isChanged) {
			for (int i = 0; i < size; i++) {
					int Id = pref.getInt("mainId" + i, 0);
					String Name = pref.getString("mainName" + i, "");
					int Image = pref.getInt("mainImage" + i, 0);
					ChannelItem item1 = new ChannelItem(Id, Name, Image, true);
					parkLists.add(item1);		
			}
		} else {
			// Defaults: slot i gets id i+1 and icon imgs[i]. For example, i = 2 gives id 3, the
			// unit door icon and the unit door name.
			for (int i = 0; i < 4; i++) {
				ChannelItem item = new ChannelItem(i+1, "item"+ (i + 1), imgs[i], true);
				switch (i) {
				case 0:
					item.setName("停车场");
				break;
				case 1:
					item.setName("大门");
				break;
				case 2:
					item.setName("单元门");
				break;
				case 3:
					item.setName("电梯");
				break;
				}
				parkLists.add(item);
			}
		}

		useradapter = new MainDragAdapter(context, parkLists);
		userGridView.setAdapter(useradapter);
		// Taps are dispatched by tile name, not by position, so each handler follows its tile
		// after a reorder. Every tap is also reported as position+1 with a category code (gate
		// "1", unit door "2", elevator "3", park "4"), even when the user has no door of that
		// kind.
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (useradapter.channelList.get(position).getName().equals("停车场")) {
					// Gives 60 ms of haptic feedback before anything else happens.
					vibrator.vibrate(60);
					if (park_doors != null) {
						if (park_doors.size() == 1) {
							// The loading dialog is shown before open, because open and the open
							// results are what close it.
							showLoadingDialog();
							DoorEntity doorEntity = park_doors.get(0);
							open(doorEntity);
						} else if (park_doors.size() > 1) {
							showDoorDialog(park_doors);
						} else if (park_doors.size() == 0) {
							// The category lists start empty rather than null, so a tap before the
							// first door load also ends up here.
							Toast.makeText(context,
									"抱歉，您暂无停车场的权限", Toast.LENGTH_SHORT).show();
						}
					}
					//统计停车场
					new FeedController().openDoorClick(""+(position+1), "4", new SimpleCallback() {
						
						@Override
						public void onCallback(Object data) {
						}
					});
				}
				else if (useradapter.channelList.get(position).getName().equals("大门")) {
					vibrator.vibrate(60);
					if (cell_doors != null) {
						if (cell_doors.size() == 1) {
							showLoadingDialog();
							DoorEntity doorEntity = cell_doors.get(0);
							open(doorEntity);
						} else if (cell_doors.size() > 1) {
							showDoorDialog(cell_doors);
						} else if (cell_doors.size() == 0) {
							Toast.makeText(context,
									"抱歉，您暂无大门的权限", Toast.LENGTH_SHORT).show();
						}
					}
					//统计大门
					new FeedController().openDoorClick(""+(position+1), "1", new SimpleCallback() {
						
						@Override
						public void onCallback(Object data) {
						}
					});
				}
				else if (useradapter.channelList.get(position).getName().equals("单元门")) {
					vibrator.vibrate(60);
					if (unit_doors != null) {
						if (unit_doors.size() == 1) {
							showLoadingDialog();
							DoorEntity doorEntity = unit_doors.get(0);
							open(doorEntity);
						} else if (unit_doors.size() > 1) {
							showDoorDialog(unit_doors);
						} else if (unit_doors.size() == 0) {
							Toast.makeText(context,
									"抱歉，您暂无单元门的权限", Toast.LENGTH_SHORT).show();
						}
					}
					//统计单元门
					new FeedController().openDoorClick(""+(position+1), "2", new SimpleCallback() {
						
						@Override
						public void onCallback(Object data) {
						}
					});
				}
				else if (useradapter.channelList.get(position).getName().equals("电梯")) {
					vibrator.vibrate(60);
					if (elevator_doors != null) {
						if (elevator_doors.size() == 1) {
							DoorEntity doorEntity = elevator_doors.get(0);
							// A single elevator goes straight to the floor dialog; the loading
							// dialog appears only once a floor or door is picked.
							confirmEvelavor(doorEntity);
						} else if (elevator_doors.size() > 1) {
							showEvelatorDialog(elevator_doors);
						} else if (elevator_doors.size() == 0) {
							Toast.makeText(context,
									"抱歉，您暂无电梯的权限", Toast.LENGTH_SHORT).show();
						}
					}
					//统计电梯
					new FeedController().openDoorClick(""+(position+1), "3", new SimpleCallback() {
						
						@Override
						public void onCallback(Object data) {
						}
					});
				}
			}
		});
		smallGridView = (Main2DragGrid) contextView.findViewById(R.id.smallGridView);
		initSmallGrid();
	}

	/**
	 * Rebuilds the second grid from the local database for the current community id; it runs at
	 * setup, on ACTION_UP_VIEW and after a community switch.
	 */
	private void initSmallGrid(){
		DBHelper dbHelper = new DBHelper(context);
		// Rows are filtered by the community id stored in ConfigDao.
		Cursor c=dbHelper.query(ConfigDao.getInstance().getCID());
		
		grid2list = new ArrayList<DoorEntity>();
		grid2list.clear();
		if (c != null) {
			c.getColumnNames();
			while (c.moveToNext()) {
				DoorEntity doorEntity = new DoorEntity();
				doorEntity._id = c.getInt(c.getColumnIndex("_id"));
				doorEntity.ssid = c.getString(c.getColumnIndex("ssid"));
				doorEntity.name = c.getString(c.getColumnIndex("name"));
				doorEntity.status = c.getInt(c.getColumnIndex("status"));
				doorEntity.type = c.getInt(c.getColumnIndex("type"));
				doorEntity.id = c.getInt(c.getColumnIndex("id"));
				doorEntity.end_time = c.getInt(c.getColumnIndex("end_time"));
				// time_out is stored as text: Boolean.parseBoolean gives true only for "true" in
				// any letter case, and false for anything else, including null.
				doorEntity.time_out = Boolean.parseBoolean(c.getString(c
						.getColumnIndex("time_out")));
				doorEntity.join_type = c.getInt(c.getColumnIndex("join_type"));
				doorEntity.floor_num = c
						.getInt(c.getColumnIndex("floor_num"));
				doorEntity.floor_name = c.getString(c
						.getColumnIndex("floor_name"));
				// The cid column is parsed as a long, so a non-numeric value throws
				// NumberFormatException.
				doorEntity.CID = Long.parseLong((c.getString(c
						.getColumnIndex("cid"))));
				grid2list.add(doorEntity);
				Log.e("lyf", "DB_CID:" + DB_CID);
			}
		}
		c.close();
		dbHelper.close();


		smalladapter = new Main2DragAdapter(context, grid2list);
		smallGridView.setAdapter(smalladapter);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Each cell is a quarter of the screen width, so the grid is as wide as its item count.
		// For example, a 1080 px screen with 3 items gives 3*1080/4 = 810 px, less 1 dp, and a
		// height of 270 px.
		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) smallGridView
				.getLayoutParams(); 
		linearParams.width = smalladapter.getCount() * width / 4 - DensityUtil.dip2px(context, 1) ;
		linearParams.height = width/4;
		smallGridView.setLayoutParams(linearParams); 
		// One column per item, so all items sit in a single row.
		smallGridView.setNumColumns(smalladapter.getCount());
		smalladapter.notifyDataSetChanged();
		smallGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Taps are reported as position+5, so they are numbered after the four fixed tiles
				// (1 to 4).
				if (grid2list != null && grid2list.size() > 0) {
					// Type 3 calls the lift directly with the floor stored in the row, so no floor
					// dialog appears.
					if (grid2list.get(position).type == 3) {
						final int floor = grid2list.get(position).floor_num;
						showLoadingDialog();
						MainController.getInstance().callLift(doorListEntity,
								grid2list.get(position), floor,
								grid2list.get(position).end_time,
								new SimpleCallback() {

									@Override
									public void onCallback(Object data) {
										dismissLoadingDialog();

										if (data instanceof ResultEntity) {
											ResultEntity entity = (ResultEntity) data;
											ToastUtil.showShortToast(entity
													.getMessage());
										} else {
											ToastUtil
													.showShortToast(R.string.network_or_server_error);
										}

									}
								});
						
						//统计电梯
						new FeedController().openDoorClick(""+(position+5), "3", new SimpleCallback() {
							
							@Override
							public void onCallback(Object data) {
							}
						});
					} else {
						// Unlike the fixed tiles, this path shows no loading dialog before open.
						open(grid2list.get(position));
						// Types 4, 1 and 2 are reported with the same codes as the fixed tiles;
						// any other type is opened but not reported.
						if (grid2list.get(position).type == 4) {//停车场
							new FeedController().openDoorClick(""+(position+5), "4", new SimpleCallback() {
								
								@Override
								public void onCallback(Object data) {
								}
							});
						} else if(grid2list.get(position).type == 1) {//大门
							new FeedController().openDoorClick(""+(position+5), "1", new SimpleCallback() {
								
								@Override
								public void onCallback(Object data) {
								}
							});
						} else if (grid2list.get(position).type == 2) {//单元门
							new FeedController().openDoorClick(""+(position+5), "2", new SimpleCallback() {
								
								@Override
								public void onCallback(Object data) {
								}
							});
						}
					}
				}
			}
		});
	}
	/**
	 * The community id is sent as text; of the returned ads, only entries whose type is 2 reach
	 * the carousel.
	 */
	private void getAd() {
		String CID = ConfigDao.getInstance().getCID()+"";
		new AdvertismentController().getAdvertisment(CID, 2,
				new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if (data instanceof AdListEntity) {
							// Both the list and the dots are cleared first, so a reload after a
							// community switch does not stack old entries.
							imageList.clear();
							mViewPoints.removeAllViews();
							for (int i = 0; i < ((AdListEntity) data).data
									.size(); i++) {
								if (((AdListEntity) data).data.get(i).type == 2) {
									imageList.add(((AdListEntity) data).data
											.get(i));
								}
							}
							pagerAdapter.notifyDataSetChanged();
							addPoint();
						} else if (data instanceof ResultEntity) {
							ResultEntity entity = (ResultEntity) data;
							ToastUtil.showShortToast((entity).getMessage());
						} else {
							ToastUtil
									.showShortToast(R.string.network_or_server_error);
						}
						
						// Runs after every branch: an error reply leaves imageList as it was, so
						// the placeholder reflects the last good load.
						if (imageList.size() == 0||imageList == null) {
							img_def.setVisibility(View.VISIBLE);
						} else {
							img_def.setVisibility(View.GONE);
						}

					}
				});
	}

	/**
	 * Builds one 15x15 px dot, with 4 px side margins, per ad and highlights the first; it does
	 * nothing when there are no ads.
	 */
	private void addPoint() {
		if (imageList.size() > 0) {
			imageViews = new ImageView[imageList.size()];
			for (int i = 0; i < imageList.size(); i++) {
				imageView = new ImageView(context);
				LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
						15, 15);
				LP.setMargins(4, 0, 4, 0);
				imageView.setLayoutParams(LP);

				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.icon_press);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.icon_nor);
				}

				mViewPoints.addView(imageViews[i]);
			}
			// Each call replaces the previous page listener, which stays tied to the current
			// imageViews array.
			main_pager
					.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {

							// Highlights the selected dot and resets every other dot to the normal
							// drawable.
							for (int i = 0; i < imageViews.length; i++) {
								imageViews[position]
										.setBackgroundResource(R.drawable.icon_press);

								if (position != i) {
									imageViews[i]
											.setBackgroundResource(R.drawable.icon_nor);
								}
							}
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
							// Tracks the scroll position so autoplay continues with the page after
							// the one in view, after an advance or a swipe.
							currentPageindex = position + 1;
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
			// Autoplay starts only once at least one ad has arrived.
			runabletask();
		}
	}

	private void InitViewPager(View v) {
		main_pager = (ViewPagerCompat) v.findViewById(R.id.main_pager);
		main_pager.setPageTransformer(true, new ZoomOutPageTransformer());
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				imageList, context);
		main_pager.setAdapter(pagerAdapter);
	}

	public void runabletask() {
		keeprunning = true;

		// A new thread starts only if none is alive. After a quick pause and resume, the old
		// thread is still sleeping, sees keeprunning set to true again and carries on.
		if (thread == null || !thread.isAlive()) {
			Runnable autoplay = new Runnable() {

				@Override
				public void run() {
					while (keeprunning) {
						try {

							mHandler.post(new Runnable() {

								@Override
								public void run() {

									// Wraps to the first page. For example, with 3 ads the index
									// runs 0, 1, 2, and on reaching 3 it resets, so page 0 shows
									// again.
									if (currentPageindex == imageList.size()) {
										currentPageindex = 0;
									}

									// The post-increment shows the current index, then moves it to
									// the next page.
									main_pager.setCurrentItem(
											currentPageindex++, true);

								}
							});

							// Any exception, including an interrupt, is swallowed and the loop
							// goes on while keeprunning is true.
							Thread.sleep(DELAY);
						} catch (Exception e) {
						}
					}
				}
			};
			thread = new Thread(autoplay);
			thread.start();
		}

	}

	@Override
	protected void initData() {
		// 更新用户信息
		new LoginController().getPersonalInfo(null);
		// The handler must exist before getAllDoors and checkDoorStatusDelayed, since both end up
		// sending messages to it.
		initHandler();
		getAllDoors();
		checkDoorStatusDelayed();
		getData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the handler stops the 30-second re-check chain, because checkDoorStatusDelayed
		// only schedules when handler is not null.
		MainController.getInstance().onDestroy();
		unregisterOpenDoorReceiver();
		unregisterConnectionState();
		keeprunning = false;
		handler = null;
	}

	/**
	 * Does nothing unless both the door list and the door are present. An expired door shows the
	 * timeout dialog instead. join_type 1 opens through MainController.open with the list's a..d
	 * values, and any other value uses the network call path. opening is cleared by the success or
	 * error broadcast, or by the network call's reply.
	 */
	private void open(DoorEntity doorEntity) {
		if (doorListEntity == null || doorEntity == null) {
			return;
		}

		if (doorEntity.time_out) {
			// Callers show the loading dialog before calling open, so an expired door has to close
			// it here.
			dismissLoadingDialog();

			showTimeOutDialog();
		} else {
			opening = true;
			if (doorEntity.join_type == 1) {
				MainController.getInstance().open(doorEntity.ssid,
						doorListEntity.a, doorListEntity.b,
						doorListEntity.c, doorListEntity.d,
						doorEntity.end_time);
			} else {
				openNetDoor(doorEntity);
			}
		}

	}

	/**
	 * Sends the open through callLift with floor 1; its reply closes the dialog and clears
	 * opening.
	 */
	private void openNetDoor(DoorEntity doorEntity) {
		MainController.getInstance().callLift(doorListEntity, doorEntity, 1,
				doorEntity.end_time, new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						dismissLoadingDialog();
						opening = false;

						if (data instanceof ResultEntity) {
							ResultEntity entity = (ResultEntity) data;
							ToastUtil.showShortToast(entity.getMessage());
						} else {
							ToastUtil
									.showShortToast(R.string.network_or_server_error);
						}

					}
				});
	}

	private void registerOpenDoorReceiver() {
		// A view made again before onDestroy replaces the receiver of the last one.
		unregisterOpenDoorReceiver();
		openDoorReceiver = new OpenDoorReceiver();
		IntentFilter orderFilter = new IntentFilter();
		orderFilter.addAction("ACTION_OPEN_DOOR_ERROR");
		orderFilter.addAction("ACTION_OPEN_DOOR_SUCCESS");
		orderFilter.addAction("ACTION_UP_VIEW");
		orderFilter.addAction("UPDATE_COMMUNITY");
		// Local broadcasts only; the four actions are handled in OpenDoorReceiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				openDoorReceiver, orderFilter);
	}

	/**
	 * Errors from unregistering are swallowed, and the field is cleared so a second call does
	 * nothing.
	 */
	private void unregisterOpenDoorReceiver() {
		if (openDoorReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(
						openDoorReceiver);
			} catch (Exception e) {
			}
			openDoorReceiver = null;
		}
	}

	/**
	 * Registered on the context rather than locally, because connectivity changes come from the
	 * system; any earlier receiver is removed first.
	 */
	private void registerConnectionState() {
		unregisterConnectionState();
		connectionStateChangedReceiver = new ConnectionStateChangedReceiver();
		IntentFilter orderFilter = new IntentFilter();
		orderFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectionStateChangedReceiver, orderFilter);
	}

	private void unregisterConnectionState() {
		if (connectionStateChangedReceiver != null) {
			try {
				context.unregisterReceiver(connectionStateChangedReceiver);
			} catch (Exception e) {
			}
			connectionStateChangedReceiver = null;
		}
	}

	/**
	 * 获取首页信息并刷新UI
	 */
	private void getData() {
		new NewsController().getNewsMain(new SimpleCallback() {

			@Override
			public void onCallback(Object data) {

				if (data instanceof NewsMainEntity) {
					// Stored in the field for the title click and setUI; the ResultEntity branch
					// below declares a local of the same name that shadows it.
					entity = (NewsMainEntity) data;
					setUI();
				} else if (data instanceof ResultEntity) {
					ResultEntity entity = (ResultEntity) data;
					ToastUtil.showShortToast(entity.getMessage());
				} else {
					ToastUtil
							.showShortToast(R.string.network_or_server_error);
				}
			}

		});

	}

	/**
	 * Header data from getNewsMain; null until the first good reply.
	 */
	private NewsMainEntity entity;
	private TextView tv_tel;
	int id;
	int type;
	int status;
	int join_type;
	int end_time;
	int size;
	String ssid;
	String name;
	boolean time_out;
	private RelativeLayout btn_door_cell;
	private RelativeLayout btn_door_unit;
	private RelativeLayout btn_door_elevator;
	private RelativeLayout btn_door_park;

	private TextView tv_door_cell_status;
	private TextView tv_door_unit_status;
	private TextView tv_door_elevator_status;
	private TextView tv_door_park_status;

	/**
	 * A missing message only triggers the toast and the header is still filled; a missing entity
	 * or info toasts and returns.
	 */
	private void setUI() {
		if (entity == null || entity.info == null || entity.message == null) {
			ToastUtil.showShortToast("敢不敢把数据弄对了再返回?");
			if (entity == null || entity.info == null) {
				return;
			}
		}
		// Shows the city, two spaces, then the community's full name.
		tv_tel.setText(entity.city + "  " + entity.info.full_name);
	}

	private void showLoadingDialog() {
		// Message 100 makes the handler create and show a new loading dialog.
		handler.sendEmptyMessage(100);
	}

	private void dismissLoadingDialog() {
		// onDestroy drops the handler: a door reply that lands after it has nothing to close.
		if (handler != null) {
			handler.sendEmptyMessage(101);
		}
	}

	private Handler handler;

	/**
	 * Message 100 shows a dialog, 101 closes it, and any other code (the 0 from
	 * checkDoorStatusDelayed) re-checks the doors and schedules the next check, forming a
	 * 30-second loop.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (msg.what == 100) {
					// Each show creates a new dialog and keeps only the latest one in
					// loadingDialog, and 101 closes that one.
					loadingDialog = CustomDialog.createCustomLoadingDialog(
							context);
					loadingDialog.show();
				} else if (msg.what == 101) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				} else {
					checkUI();
					checkDoorStatusDelayed();
				}

			}
		};
	}

	/**
	 * Passes the current list to MainController.checkDoorStatus and rebuilds the category lists
	 * from the result; a null result leaves them unchanged.
	 */
	private void checkUI() {
		DoorListEntity entity = MainController.getInstance().checkDoorStatus(
				doorListEntity);
		setUI(entity);
	}

	private void checkDoorStatusDelayed() {
		if (handler != null) {
			// 1000 * 30 = 30,000 ms between checks.
			handler.sendEmptyMessageDelayed(0, 1000 * 30);
		}
	}

	private void getAllDoors() {
		MainController.getInstance().getAllDoors(new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				// The stored list is what open and confirmEvelavor need; checkUI then rebuilds the
				// per-category lists from it.
				if (data instanceof DoorListEntity) {
					doorListEntity = (DoorListEntity) data;
					checkUI();
				} else if (data instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) data;
					ToastUtil.showShortToast(resultEntity.getMessage());
				} else {
					ToastUtil
							.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	public class OpenDoorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("ACTION_OPEN_DOOR_SUCCESS".equals(action)) {
					dismissLoadingDialog();

					// Re-checks the doors right after a successful open so the category lists stay
					// current.
					checkUI();
					opening = false;

				} else if ("ACTION_OPEN_DOOR_ERROR"
						.equals(action)) {
					dismissLoadingDialog();
					String msg = intent.getStringExtra("msg");
					ToastUtil.showShortToast(msg);
					opening = false;

				} 
				else if ("UPDATE_COMMUNITY".equals(action)) {

					// Only the personal info and the door list are refreshed here; the ads, the
					// header and the small grid are reloaded only when onResume sees a new
					// community id.
					new LoginController().getPersonalInfo(null);
					getAllDoors();
				} 
				else if ("ACTION_UP_VIEW".equals(action)) {

					// Reloads the small grid from the database and leaves edit mode, the same way
					// as the second branch of the edit toggle.
					initSmallGrid();
					tv_guanli.setVisibility(View.GONE);
					iv_guanli.setVisibility(View.VISIBLE);
					click = ChannelDragAdapter.MODE_NORMAL;
					flag = false;
					useradapter.click(click);
					smalladapter.click(click);
					useradapter.notifyDataSetChanged();
					smalladapter.notifyDataSetChanged();
				} 
			}
		}
	}

	private void showTimeOutDialog() {
		// A single-button notice for an expired door; the button only closes it.
		CustomDialog.createCustomDialogCommon(context,
				context.getString(R.string.time_out),
				context.getString(R.string.ok), null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}

	/**
	 * Lists several doors of one category; picking one shows the loading dialog, then opens it.
	 */
	private void showDoorDialog(ArrayList<DoorEntity> doors) {
		DialogList doorDialog = new DialogList(context);
		doorDialog.setTitleText("选择要开的门");
		doorDialog.setShowValues(doors);
		doorDialog.setOnListListener(new DialogList.OnListListener() {

			@Override
			public void onListListener(DoorEntity doorEntity) {
				showLoadingDialog();
				open(doorEntity);
			}

		});
		doorDialog.show();
	}

	/**
	 * Picking an elevator leads to the same floor dialog as a single elevator.
	 */
	private void showEvelatorDialog(ArrayList<DoorEntity> doors) {
		ValuesPickerDialog doorDialog = new ValuesPickerDialog(context);
		doorDialog.setTitleText("选择电梯");
		doorDialog.setShowValues(doors);
		doorDialog.setOnValuesPickerListener(new ValuesPickerDialog.OnValuesPickerListener() {

			@Override
			public void onPickerValues(DoorEntity doorEntity) {
				confirmEvelavor(doorEntity);

			}

		});

		doorDialog.show();
	}

	/**
	 * Expired elevators get the timeout notice; otherwise a floor dialog opens for this elevator.
	 */
	private void confirmEvelavor(final DoorEntity doorEntity) {
		if (doorListEntity == null || doorEntity == null) {
			return;
		}

		if (doorEntity.time_out) {
			showTimeOutDialog();
		} else {
			DialogeveList dooreveDialog = new DialogeveList(context);
			dooreveDialog.setTitleText("选择要到的楼层");
			dooreveDialog.setShowValues(doorEntity);
			// The dialog can return a door, which goes through open, or a floor number, which goes
			// straight to callLift with that floor.
			dooreveDialog.setOnListListener(new DialogeveList.OnListListener() {

				@Override
				public void onListListener(DoorEntity doorEntity) {
					showLoadingDialog();
					open(doorEntity);

				}

				@Override
				public void onListListener(int floor_num) {
					int floor = floor_num;
					showLoadingDialog();

					// This path does not set or clear opening; its reply only closes the dialog
					// and shows the result.
					MainController.getInstance().callLift(doorListEntity,
							doorEntity, floor, doorEntity.end_time,
							new SimpleCallback() {

								@Override
								public void onCallback(Object data) {
									dismissLoadingDialog();

									if (data instanceof ResultEntity) {
										ResultEntity entity = (ResultEntity) data;
										ToastUtil.showShortToast(entity
												.getMessage());
									} else {
										ToastUtil
												.showShortToast(R.string.network_or_server_error);
									}

								}
							});
				}

			});
			dooreveDialog.show();
		}

	}

	/**
	 * Rebuilds the four category lists with only the doors whose status is STATUS_ENABLE; a null
	 * or empty category becomes an empty list, which leads to the no-permission toast. A null
	 * argument leaves all four lists unchanged.
	 */
	private void setUI(DoorListEntity doorListEntity) {
		if (doorListEntity != null) {
			cell_doors = new ArrayList<DoorEntity>();
			if (doorListEntity.cell != null && !doorListEntity.cell.isEmpty()) {
				for (DoorEntity doorEntity : doorListEntity.cell) {
					if (doorEntity.status == DoorEntity.STATUS_ENABLE) {
						cell_doors.add(doorEntity);
					}
				}
			}

			unit_doors = new ArrayList<DoorEntity>();
			if (doorListEntity.unit != null && !doorListEntity.unit.isEmpty()) {
				for (DoorEntity doorEntity : doorListEntity.unit) {
					if (doorEntity.status == DoorEntity.STATUS_ENABLE) {
						unit_doors.add(doorEntity);
					}
				}
			}

			park_doors = new ArrayList<DoorEntity>();
			if (doorListEntity.park != null && !doorListEntity.park.isEmpty()) {
				for (DoorEntity doorEntity : doorListEntity.park) {
					if (doorEntity.status == DoorEntity.STATUS_ENABLE) {
						park_doors.add(doorEntity);
					}
				}
			}

			elevator_doors = new ArrayList<DoorEntity>();
			if (doorListEntity.elevator != null
					&& !doorListEntity.elevator.isEmpty()) {
				for (DoorEntity doorEntity : doorListEntity.elevator) {
					if (doorEntity.status == DoorEntity.STATUS_ENABLE) {
						elevator_doors.add(doorEntity);
					}
				}
			}

		}
		
	}

	/**
	 * True while the grids are in edit mode.
	 */
	private boolean flag = false;
	/**
	 * Current adapter mode, passed to both grids whenever edit mode changes.
	 */
	private int click = ChannelDragAdapter.MODE_NORMAL;

	/**
	 * Icon order matches the default tile names: park, gate, unit door, elevator.
	 */
	public int[] imgs = { R.drawable.icon_park, R.drawable.icon_door,
			R.drawable.icon_unitdoor, R.drawable.icon_elevator };
	private boolean notfirst;

	/**
	 * Start empty, not null, so taps before the first load reach the no-permission branch.
	 */
	private ArrayList<DoorEntity> cell_doors = new ArrayList<DoorEntity>();
	private ArrayList<DoorEntity> unit_doors = new ArrayList<DoorEntity>();
	private ArrayList<DoorEntity> elevator_doors = new ArrayList<DoorEntity>();
	private ArrayList<DoorEntity> park_doors = new ArrayList<DoorEntity>();

	long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
	/**
	 * Community id the screen last loaded for; onResume compares it with the stored id.
	 */
	long currentCId = 0;

	@Override
	public void onResume() {
		// A changed community reloads the ads, the door data, the header and the small grid.
		if (currentCId != ConfigDao.getInstance().getCID()) {
			currentCId = ConfigDao.getInstance().getCID();
			getAd();
			initData();
			getData();
			initSmallGrid();
		} else {
			// Restarts autoplay only when ads exist and it was stopped; runabletask reuses a
			// thread that is still alive.
			if (imageList.size() > 0 && !keeprunning) {
				keeprunning = true;
				runabletask();
			}
		}

		// Door categories are re-checked on every resume.
		checkUI();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Autoplay stops after its current sleep, at most 3 seconds later.
		keeprunning = false;
	}

	@Override
	public void onStop() {
		keeprunning = false;
		super.onStop();
	}

	public class ConnectionStateChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is true only when the system reports no connectivity at all.
			boolean isBreak = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			LinearLayout ll_network_error = (LinearLayout) contextView
					.findViewById(R.id.ll_network_error);

			if (isBreak) {
				// While a door is opening, the error banner is left as it is in both directions.
				if (ll_network_error != null && !opening) {
					ll_network_error.setVisibility(View.VISIBLE);
				}

			} else {
				if (ll_network_error != null && !opening) {
					ll_network_error.setVisibility(View.GONE);
				}

				// A reconnect retries the door load only if it never succeeded.
				if (doorListEntity == null) {
					getAllDoors();

				}

			}

		}

	}

	private Long DB_CID = 0L;
	/**
	 * Set by open and cleared by the success or error broadcast or by openNetDoor's reply; it
	 * holds the connectivity banner steady while set.
	 */
	private boolean opening = false;

}
