/*
 * Shows a community tab with three parts: an auto-rotating ad pager with one dot per ad, a header
 * line with the city and community name, and a four-item drag grid. The grid's order comes from
 * the "linlisorder" SharedPreferences, or from built-in defaults. onCreateView builds the views,
 * binds the pager adapter to imageList, then fetches the ads and the header. The ad reply refills
 * imageList, rebuilds the dots and starts a background loop that advances the pager. That loop,
 * the page listener and the lifecycle methods share imageList, currentPageindex and keeprunning.
 * onPause and onStop stop the loop, and onResume refetches data when the community id has changed
 * and restarts the loop.
 */
package com.brimero.yoyo.view.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.addforlu.ChannelDragAdapter;
import com.brimero.yoyo.addforlu.ChannelItem;
import com.brimero.yoyo.addforlu.DelItem;
import com.brimero.yoyo.addforlu.LinliDragAdapter;
import com.brimero.yoyo.addforlu.LinliDragGrid;
import com.brimero.yoyo.controller.custom.AdvertismentController;
import com.brimero.yoyo.controller.custom.NewsController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AdListEntity;
import com.brimero.yoyo.model.entity.AdvertisementEntity;
import com.brimero.yoyo.model.entity.NewsMainEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.activity.CommunityIntroActivity;
import com.brimero.yoyo.view.adapter.MyFragmentPagerAdapter;
import com.brimero.yoyo.view.fragment.BaseFragment;
import com.brimero.yoyo.viewpageranim.ViewPagerCompat;
import com.brimero.yoyo.viewpageranim.ZoomOutPageTransformer;

import java.util.ArrayList;

public class LingliFragment extends BaseFragment {

    /**
     * Holds the one instance that newInstance hands out, so every caller gets the same fragment
     * object.
     */
    private static LingliFragment sFragment;
    private AdvertisementEntity advertisementEntity;
    private ViewPagerCompat mypager; // 广告ViewPager
    private MyFragmentPagerAdapter pagerAdapter; // 广告Adapter
    private ArrayList<AdvertisementEntity> imageList = new ArrayList<AdvertisementEntity>(); // 广告列表
    private AdvertismentController controller;

    /**
     * Index of the page the rotation loop shows next; both the page listener and the posted UI
     * runnable write it.
     */
    int currentPageindex = 0;
    /**
     * Loop flag for the rotation thread: cleared in onPause and onStop, and set again in onResume
     * when there are ads.
     */
    boolean keeprunning = true;
    private Thread thread;
    Handler mHandler = new Handler();
    LinearLayout mViewPoints; // 广告点控件
    private ImageView[] imageViews;
    private ImageView imageView;
    private ImageView img_def;// 广告位没有广告时显示默认图片
    private Context context;
    public static final int DELAY = 3500;
    /**
     * Community id the current ads and header were loaded for; onResume compares it with ConfigDao
     * to decide whether to reload.
     */
    long currentCId = 0L;
    private ImageView iv_news_new;
    private TextView tv_title;
    private NewsMainEntity entity;
    private TextView tv_tel;
    private LinearLayout ll_guanli;
    private TextView tv_guanli;
    private Button groupchat;

    public static final String UPDATE_NEWS_DOT = "UPDATE_NEWS_DOT";
    public static final String HAS_NEW_NEWS = "HAS_NEW_NEWS";

    /**
     * Icons for the four default grid items, indexed by position 0 to 3 when the defaults are
     * built in initUI.
     */
    public int[] imgs = { R.drawable.lingli1,
    R.drawable.lingli2, R.drawable.lingli3, R.drawable.lingli4 };

    /**
     * 拖动变化的GridView
     */
    private LinliDragGrid dragGrid;
    /**
     * 第一个GRIDVIEW的数据
     */
    private ArrayList<ChannelItem> List1;
    private ArrayList<ChannelItem> List2;
    private ArrayList<ChannelItem> List3;
    private ArrayList<ChannelItem> dragLists;
    private ArrayList<DelItem> delLists;
    private ChannelItem item1;
    private DelItem item2;
    /**
     * 排序的GridView
     */
    private LinliDragAdapter dragAdapter;

    private LinearLayout drawer_left;

    /**
     * 判断是否第一次启动应用
     */
    private boolean isFist;

    private boolean notfirst;

    /**
     * Grid mode handed to dragAdapter by the 管理/完成 toggle; it starts in normal mode.
     */
    private int click = ChannelDragAdapter.MODE_NORMAL; // 管理

    public static LingliFragment newInstance() {
        if (sFragment == null) {
            sFragment = new LingliFragment();
        }
        return sFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: initUI sets context and the dot container, which InitViewPager and
        // getAd rely on, and the pager adapter must exist before the ad reply can notify it.
        contextView = inflater.inflate(R.layout.fragment_lingli, container, false);
        controller = new AdvertismentController();
        currentCId = ConfigDao.getInstance().getCID();
        isFist = ConfigDao.getInstance().isFirstStartApp();
        // 控件初始化
        initUI(contextView);
        // 广告初始化
        InitViewPager(contextView);
        // 获取广告数据
        getAd();
        initData();
        return contextView;
    }

    // 查询广告列表
    private void getAd() {
        // The community id is sent as its decimal string, e.g. 12 becomes "12".
        String CID = ConfigDao.getInstance().getCID() + "";
        new AdvertismentController().getAdvertisment(CID, 1, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof AdListEntity) {
                    // The list and the old dots are cleared before refilling, so a refetch in
                    // onResume doesn't leave dots from the last load next to the new ones.
                    imageList.clear();
                    mViewPoints.removeAllViews();
                    imageList.addAll(((AdListEntity) data).data);
                    pagerAdapter.notifyDataSetChanged();
                    addPoint();
                } else if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
                // A failed reply leaves imageList as it was, so the default image shows only when
                // no ads have been loaded at all.
                if (imageList.size() == 0 || imageList == null) {
                    img_def.setVisibility(View.VISIBLE);
                } else {
                    img_def.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 为每条广告添加指示点，并开始自动轮播
     */
    private void addPoint() {
        if (imageList.size() > 0) {
            // Builds one dot per ad; for three ads the array has three dots, with dot 0 pressed
            // and dots 1 and 2 normal.
            imageViews = new ImageView[imageList.size()];
            for (int i = 0; i < imageList.size(); i++) {
                imageView = new ImageView(context);
                // The size and margins are in pixels: each dot is 15 by 15 with 2 px of space on
                // its left and right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                layoutParams.setMargins(2, 0, 2, 0);
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;
                if (i == 0) {
                    // 默认选中第一张图片
                    imageViews[i].setBackgroundResource(R.drawable.icon_press);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.icon_nor);
                }
                mViewPoints.addView(imageViews[i]);
            }

            // Each call sets a new listener, replacing the one from any earlier load.
            mypager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Marks the selected dot pressed and every other dot normal; for position 2 of
                    // 3, dot 2 is pressed and dots 0 and 1 are normal.
                    for (int i = 0; i < imageViews.length; i++) {
                        imageViews[position].setBackgroundResource(R.drawable.icon_press);
                        if (position != i) {
                            imageViews[i].setBackgroundResource(R.drawable.icon_nor);
                        }
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Every scroll callback, an advance's or a swipe's, sets the index that
                    // runabletask shows next to the page after the one in view.
                    currentPageindex = position + 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Starts from the first ad before rotation begins, to match dot 0 being pressed.
            mypager.setCurrentItem(0);
            runabletask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initUI(View view) {
        // context must be set first: the grid adapters and InitViewPager's pager adapter are built
        // with it.
        context = getActivity();
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_tel = (TextView) view.findViewById(R.id.tv_tel);
        mViewPoints = (LinearLayout) view.findViewById(R.id.view_group);
        img_def = (ImageView) view.findViewById(R.id.img_def);
        dragGrid = (LinliDragGrid) view.findViewById(R.id.userGridView);
        dragGrid.setAdapter(new LinliDragAdapter(context, dragLists));

        ll_guanli = (LinearLayout) view.findViewById(R.id.ll_guanli);
        tv_guanli = (TextView) view.findViewById(R.id.tv_guanli); // 管理按钮
        ll_guanli.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label's text is the state: 管理 switches to edit mode and shows 完成, and 完成
                // switches back. The new mode is then pushed to the adapter, and the grid is
                // redrawn.
                if (tv_guanli.getText().toString().equals("管理")) {
                    tv_guanli.setText("完成");
                    click = ChannelDragAdapter.MODE_EDIT;
                } else if (tv_guanli.getText().toString().equals("完成")) {
                    tv_guanli.setText("管理");
                    click = ChannelDragAdapter.MODE_NORMAL;
                }
                dragAdapter.click(click);
                dragAdapter.notifyDataSetChanged();

            }
        });
        dragGrid = (LinliDragGrid) view.findViewById(R.id.userGridView);

        // 小区简介
        view.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing opens until the header's reply has come.
                if (entity == null || entity.info == null) {
                    return;
                }
                Intent intent = new Intent(context, CommunityIntroActivity.class);
                intent.putExtra("name", entity.info.full_name);
                intent.putExtra("intro", entity.info.intro);
                intent.putExtra("tel", entity.info.property_mobile);
                intent.putExtra("address", entity.info.property_address);
                intent.putExtra("time", entity.info.property_work_time);
                startActivity(intent);
            }
        });

        // 判断应用界面显示的数据有几项
        List1 = new ArrayList<ChannelItem>();
        List3 = new ArrayList<ChannelItem>();
        delLists = new ArrayList<DelItem>();

        // isChanged decides whether the grid uses the stored order or the four defaults.
        SharedPreferences linlisorder = context.getSharedPreferences("linlisorder", Context.MODE_PRIVATE);
        Boolean isChanged = linlisorder.getBoolean("isChanged", false);

        if (!isChanged) {
            for (int i = 0; i < 4; i++) {
                //临里界面的数据
                ChannelItem item = new ChannelItem(i + 1, "", imgs[i], true);
                switch (i) {
                    case 0:
                        item.setName("业主委员会");
                        break;
                    case 1:
                        item.setName("召集令");
                        break;
                    case 2:
                        item.setName("广场舞");
                        break;
                    case 3:
                        item.setName("遛孩子");
                        break;
                    default:
                        break;
                }
                List1.add(item);
            }
            List3.addAll(List1);

        }
        else {
            // Exactly four entries are read, under keys suffixed 0 to 3; for i = 2 that is
            // "linliId2", "linliName2", "linliImage2" and "linliVisible2". A missing key gives id
            // 0, an empty name, image 0 and visible true.
            int size = 4;
            for (int i = 0; i < size; i++) {
                int Id = linlisorder.getInt("linliId" + i, 0);
                String Name = linlisorder.getString("linliName" + i, "");
                int Image = linlisorder.getInt("linliImage" + i, 0);
                Boolean visible = linlisorder.getBoolean("linliVisible" + i, true);
                item1 = new ChannelItem(Id, Name, Image, visible);
                List1.add(item1);
            }
            List3.addAll(List1);
        }

        // The adapter gets List3, a separate list that holds the same items as List1.
        dragAdapter = new LinliDragAdapter(context, List3);

        dragGrid.setAdapter(dragAdapter);

    }

    @Override
    protected void initData() {
        // The reply is stored in entity even when its info is null; the intro click checks both
        // before opening.
        new NewsController().getNewsMain(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof NewsMainEntity) {
                    entity = (NewsMainEntity) data;
                    if (entity.info != null) {
                        // Shows the city and full name separated by two spaces.
                        tv_tel.setText(entity.city + "  " + entity.info.full_name);
                    }
                } else if (data instanceof ResultEntity) {
                    ToastUtil.showShortToast(((ResultEntity) data).getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

    private void InitViewPager(View parentView) {
        mypager = (ViewPagerCompat) parentView.findViewById(R.id.News_pager);
        // Each page swap is drawn with the zoom-out transformer; true draws pages in reverse
        // order.
        mypager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The adapter reads imageList itself, so getAd only has to refill that list and call
        // notifyDataSetChanged.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), imageList, context);
        mypager.setAdapter(pagerAdapter);
    }

    // 广告自动轮播
    public void runabletask() {
        // Background loop that posts one page advance to the UI thread every DELAY (3500) ms while
        // keeprunning is true. A stop is only noticed after the current sleep ends, and a loop
        // still sleeping then carries on, so only one runs at a time.
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (keeprunning) {
                    try {
                        mHandler.post(new Runnable() { // UI线程
                            @SuppressWarnings("rawtypes")
                            @Override
                            public void run() {
                                // Wraps to the first page after the last; with three ads, an index
                                // of 3 becomes 0, page 0 is shown and the index moves to 1.
                                if (currentPageindex == imageList.size()) {
                                    currentPageindex = 0;
                                }
                                // The post-increment moves the index past the page being shown;
                                // onPageScrolled then sets it again from the scroll position.
                                mypager.setCurrentItem(currentPageindex++, true);
                            }
                        });
                        // An interrupted sleep is caught with everything else, and the loop goes
                        // on while keeprunning is true.
                        Thread.sleep(DELAY);
                    } catch (Exception e) {
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void onPause() {
        // Ends the rotation loop after its current sleep while the tab is not in front; onResume
        // restarts it if there are ads.
        keeprunning = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        keeprunning = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        // Ads and the header are fetched again only when the community id changed since the last load.
        if (currentCId != ConfigDao.getInstance().getCID()) {
            currentCId = ConfigDao.getInstance().getCID();
            getAd();
            initData();
        }
        // Rotation restarts only if ads were loaded and the loop was stopped; with no ads the loop
        // stays off.
        if (imageList.size() > 0 && !keeprunning) {
            keeprunning = true;
            runabletask();
        }
        super.onResume();
    }

}
