/*
 * A screen of convenience services, with an auto-scrolling advert pager, a header with the
 * community name, and a reorderable grid of six service categories. onCreateView builds the views,
 * then starts three requests whose callbacks fill them in later: category news for the grid
 * captions, adverts for the pager, and the header info. Adverts and the dot indicator are rebuilt
 * on each ad reply, and a background thread posts page advances to a Handler every few seconds
 * while keeprunning is true. The lifecycle methods clear that flag on pause and stop, and onResume
 * either reloads everything after a community change or restarts the timer.
 */
package com.brimero.yoyo.view.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimero.yoyo.R;
import com.brimero.yoyo.addforlu.BianminDragAdapter;
import com.brimero.yoyo.addforlu.BianminDragGrid;
import com.brimero.yoyo.addforlu.ChannelDragAdapter;
import com.brimero.yoyo.addforlu.ChannelItem;
import com.brimero.yoyo.addforlu.DelItem;
import com.brimero.yoyo.addforlu.GridItemActivity;
import com.brimero.yoyo.controller.custom.AdvertismentController;
import com.brimero.yoyo.controller.custom.FeedController;
import com.brimero.yoyo.controller.custom.NewsController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AdListEntity;
import com.brimero.yoyo.model.entity.AdvertisementEntity;
import com.brimero.yoyo.model.entity.NewsClassifysListEntity;
import com.brimero.yoyo.model.entity.NewsMainEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.activity.CommunityIntroActivity;
import com.brimero.yoyo.view.adapter.MyFragmentPagerAdapter;
import com.brimero.yoyo.view.fragment.BaseFragment;
import com.brimero.yoyo.viewpageranim.ViewPagerCompat;
import com.brimero.yoyo.viewpageranim.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 便民界面
 */
public class BianminFragment extends BaseFragment {


    public static final String UPDATE_NEWS_DOT = "UPDATE_NEWS_DOT";
    public static final String HAS_NEW_NEWS = "HAS_NEW_NEWS";
    /**
     * The one instance handed out by newInstance; it is created on the first call and returned on
     * every later one.
     */
    private static  BianminFragment sFragment;
    private NetworkImageView ni_image;
    private TextView tv_notice_title,tv_notice_date,tv_notice_content,tv_tel,tv_title;
    private ImageView iv_news_new, iv_repair_new, iv_people_new, iv_notice_new;
    /**
     * Read once per view creation; when true, entering edit mode shows a long-press-to-drag hint.
     */
    private boolean isFirst;
    /**
     * Header data from getNewsMain; it stays null until that reply arrives, and the title click
     * and setUI both check it.
     */
    private NewsMainEntity entity;
    private LinearLayout drawer_left;
    private ImageView iv_guide_new;
    private Context context;
    private ArrayList<ChannelItem> List1,List2,List3;
    private MyFragmentPagerAdapter  pagerAdapter;
    /**
     * The list object passed to the pager adapter; getAd clears and refills it in place and then
     * notifies the adapter, so the pager sees the new pages.
     */
    private ArrayList<AdvertisementEntity> imageList= new ArrayList<> ();
    private AdvertismentController controller;
    private ViewPagerCompat bm_pager;
    private ImageView[] imageViews;
    /**
     * Milliseconds the autoscroll thread sleeps between page advances.
     */
    public static final int DELAY = 3000;
    private ImageView img_def,iv_guanli;
    private ImageView imageView;
    /**
     * Index of the next page the autoscroll will show; the posted task wraps it to 0 once it
     * reaches the ad count.
     */
    int currentPageindex = 0;
    /**
     * Loop condition for the autoscroll thread; clearing it ends the loop after the current sleep,
     * and it is not an immediate interrupt.
     */
    boolean keeprunning = true;
    private Thread thread;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that builds the
     * fragment; page switches posted here run on that thread instead of the timer thread.
     */
    Handler mHandler = new Handler();
    LinearLayout mViewPoints;
    private int currentPage;
    private TextView tv_guanli;
    private LinearLayout ll_guanli;
    /**
     * Community id the current ads and header belong to; onResume compares it with the stored id
     * to decide whether to reload.
     */
    long currentCId = 0;
    private BianminDragGrid dragGrid;
    private BianminDragAdapter dragAdapter;
    private ArrayList<ChannelItem> dragLists;
    private ArrayList<DelItem> delLists;
    private ChannelItem item1;
    private DelItem item2;
    private boolean notfirst;
    /**
     * Current grid mode passed to the drag adapter; it changes only together with flag, which is
     * true while in edit mode.
     */
    private int click = ChannelDragAdapter.MODE_NORMAL;
    private boolean flag = false;
    /**
     * Maps a category name to the content of its first news item; categories with no news get no
     * entry.
     */
    private HashMap<String,String> map = new HashMap<>();
    /**
     * Returns the cached instance if there is one, so repeated calls give the same fragment and
     * its fields persist across view recreation.
     */
    public static BianminFragment newInstance() {
        if (sFragment == null) {
            sFragment = new BianminFragment();
        }
        return sFragment;
    }
    /**
     * Default icons for the six service items; index i is the icon of default item i built in
     * initUI.
     */
    public int[] imgs = {R.drawable.bianmin1,R.drawable.bianmin2,R.drawable.bianmin3,R.drawable.bianmin4,R.drawable.bianmin5,R.drawable.bianmin6};

    /**
     * Builds the views with an empty caption map first, then replaces the grid adapter when
     * category news arrives; ads and header data are requested last and fill their views from
     * their callbacks.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,  final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextView = inflater.inflate(R.layout.fragment_bianmin, container, false);
        controller = new AdvertismentController();
        // Remembered so onResume can tell whether the user switched community while away.
        currentCId = ConfigDao.getInstance().getCID();
        isFirst = ConfigDao.getInstance().isFirstStartApp();
        dragLists = new ArrayList<>();
        initUI(contextView);
        InitViewPager(contextView);
        // On success this replaces the grid adapter with one built from the same List3 but with
        // captions; the mode set earlier through dragAdapter.click was applied to the old adapter.
        new FeedController().newsClassifys(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof NewsClassifysListEntity) {
                    NewsClassifysListEntity entity = (NewsClassifysListEntity) data;
                    map = new HashMap<>();
                    // Only the first news item of each category is used; for example, a category
                    // with three items maps its name to item 0's content.
                    for (int i=0;i<entity.data.size();i++){
                        if (entity.data.get(i).news.size()>0){
                            map.put(entity.data.get(i).name,entity.data.get(i).news.get(0).content);
                        }
                    }
                    dragAdapter = new BianminDragAdapter(context,List3,map);
                    dragGrid.setAdapter(dragAdapter);
                    } else if(data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                    }
                }
        });

        getAd();
        initData();
        return  contextView;
    }

    /**
     * Fetches ads for the stored community, keeps only entries of type 3, refreshes the pager and
     * rebuilds the dots; the default image shows whenever no ad was kept, including after an error
     * reply.
     */
    private void getAd() {
        String CID = ConfigDao.getInstance().getCID()+"";
        AdvertismentController controller =
                new AdvertismentController();
        controller.getAdvertisment(CID,3, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof AdListEntity) {
                    // The old pages and dots are dropped before refilling, so a second reply does
                    // not append to the first.
                    imageList.clear();
                    imageViews=null;
                    mViewPoints.removeAllViews();
                    for (int i = 0; i < ((AdListEntity) data).data.size(); i++) {
                        if(((AdListEntity) data).data.get(i).type == 3) {
                            imageList.add(((AdListEntity) data).data.get(i));
                        }
                    }
                    // The adapter is notified before the dots are built, and addPoint then starts
                    // the timer only if at least one ad was kept.
                    pagerAdapter.notifyDataSetChanged();
                    addPoint();
                } else if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else {
                    ToastUtil
                            .showShortToast(R.string.network_or_server_error);
                }
                if (imageList.size() == 0 ||imageList == null) {
                    img_def.setVisibility(View.VISIBLE);
                } else {
                    img_def.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates one 15-by-15 dot per ad with the first one highlighted, attaches the page listener
     * that moves the highlight, and starts autoscroll; with no ads it does nothing, leaving the
     * timer off.
     */
    private void addPoint() {
        if (imageList.size() > 0) {
            imageViews = new ImageView[imageList.size()];
            for (int i = 0; i < imageList.size(); i++) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15,15);
                layoutParams.setMargins(4, 0, 4, 0);
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.icon_press);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.icon_nor);
                }
                mViewPoints.addView(imageViews[i]);
            }
            // Set each time ads reload; the listener reads the imageViews array of the latest
            // reload, which has one entry per current page.
            bm_pager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Keeps the autoscroll index on the page after the one in view, after an
                    // advance or a manual swipe alike.
                    currentPageindex = position + 1;
                }
                @Override
                public void onPageSelected(int position) {
                    // After the loop, only the dot at position has the pressed background; for
                    // example, selecting page 2 of 4 leaves dots 0, 1 and 3 normal.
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
                public void onPageScrollStateChanged(int state) {
                }
            });
            runabletask();
        }
    }

    /**
     * Binds the views and the two click handlers, then builds the six grid items either from
     * defaults or from the saved order; List3 is the list both adapters show and the item click
     * reads.
     */
    @Override
    protected void initUI(View v) {
            context = getActivity();
            tv_tel = (TextView) v.findViewById(R.id .tv_tel);
            mViewPoints = (LinearLayout)  v.findViewById(R.id.view_group);
            img_def = (ImageView)  v.findViewById(R.id.img_def);
            dragGrid= (BianminDragGrid) v.findViewById(R.id.userGridView);
        ll_guanli = (LinearLayout)v.findViewById(R.id.ll_guanli);
        tv_guanli = (TextView)v.findViewById(R.id.tv_guanli);
        iv_guanli = (ImageView)v.findViewById(R.id.iv_guanli);
        // Toggles between edit and normal mode: edit shows the done text and hides the icon,
        // normal reverses that, and either way the adapter is told the mode and redrawn.
        ll_guanli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!flag){
                        tv_guanli.setVisibility(View.VISIBLE);
                        iv_guanli.setVisibility(View.GONE);
                        if(isFirst){
                            Toast.makeText(context,"长按可拖动",Toast.LENGTH_SHORT).show();
                        }
                        tv_guanli.setText("完成");
                        click = ChannelDragAdapter.MODE_EDIT;
                        flag =true;
                    }else {
                        tv_guanli.setVisibility(View.GONE);
                        iv_guanli.setVisibility(View.VISIBLE);
                        click = ChannelDragAdapter.MODE_NORMAL;
                        flag =false;
                    }
                    dragAdapter.click(click);
                    dragAdapter.notifyDataSetChanged();
                }
            });
            v.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing opens until the header's reply has come.
                    if (entity == null || entity.info == null) {
                        return;
                    }
                    Intent intent=new Intent(context, CommunityIntroActivity.class);
                    intent.putExtra("name",entity.info.full_name);
                    intent.putExtra("intro",entity.info.intro);
                    intent.putExtra("tel",entity.info.property_mobile);
                    intent.putExtra("address",entity.info.property_address);
                    intent.putExtra("time",entity.info.property_work_time);
                    startActivity(intent);
                }
            });
            List1 =new ArrayList<>();
            List3 = new ArrayList<>();
            delLists = new ArrayList<>();
            // When the saved order has been flagged as changed, the six items are read back from
            // this preference file; otherwise the built-in defaults are used.
            SharedPreferences bianminsorder=context.getSharedPreferences("bianminorder", Context.MODE_PRIVATE);
            boolean isChanged=bianminsorder.getBoolean("isChanged",false);
            if(isChanged==false){
                // Default items get ids 6 to 11, the icon at the same index of imgs, and a name
                // chosen by position, all visible.
                for (int i=0;i<6;i++){
                     ChannelItem item=new ChannelItem(i+6,"",imgs[i],true);
                    switch (i){
                        case 0:
                            item.setName("二手宝贝");
                            break;
                        case 1:
                            item.setName("家政");
                            break;
                        case 2:
                            item.setName("周边商圈");
                            break;
                        case 3:
                            item.setName("装修");
                            break;
                        case 4:
                            item.setName("优选商品");
                            break;
                        case 5:
                            item.setName("搬家");
                            break;

                    }
                    notfirst =true;
                    List1.add(item);
                }
                List3.addAll(List1);
            }else {
                int size=6;
                for (int i=0;i<size;i++){
                    // Each of the six slots is read by suffix 0 to 5; a missing slot gives id 0,
                    // an empty name and icon 0, and visible defaults to true.
                    int Id=bianminsorder.getInt("bianminId"+i,0);
                    String Name=bianminsorder.getString("bianminName"+i,"");
                    int Image=bianminsorder.getInt("bianminImage"+i,0);
                    Boolean visible = bianminsorder.getBoolean("bianminVisible" + i, true);
                    item1 =new ChannelItem(Id,Name,Image,visible);
                    List1.add(item1);
                }
                List3.addAll(List1);
            }
            // This first adapter gets the map as it stands now, usually empty until the category
            // request returns.
            dragAdapter = new BianminDragAdapter(context,List3,map);
            dragGrid.setAdapter(dragAdapter);
        // Dispatch goes by the item's name, not its position, so a reordered grid still opens the
        // right category; each name sends its own classify id from 1 to 6, and a name matching
        // none of the six does nothing.
        dragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?>parent, android.view.View view,int
            position, long id){
                if (List3.get(position).getName().equals("二手宝贝")) {
                    currentPage = position;
                    Intent it = new Intent(context, GridItemActivity.class);
                    it.putExtra("type", "二手宝贝");
                    it.putExtra("classifyID",1);
                    startActivity(it);
                } else if (List3.get(position).getName().equals("家政")) {
                    Intent it = new Intent(context, GridItemActivity.class);
                    it.putExtra("type", "家政");
                    it.putExtra("classifyID",2);
                    startActivity(it);
                } else if (List3.get(position).getName().equals("周边商圈")) {
                    Intent it = new Intent(context, GridItemActivity.class);
                    it.putExtra("type", "周边商圈");
                    it.putExtra("classifyID",3);
                    startActivity(it);
                } else if (List3.get(position).getName().equals("装修")) {
                    Intent it = new Intent(context, GridItemActivity.class);
                    it.putExtra("type", "装修");
                    it.putExtra("classifyID",4);
                    startActivity(it);
                } else if(List3.get(position).getName().equals("优选商品")){
                    Intent it = new Intent(context, GridItemActivity.class);
                    it.putExtra("type", "优选商品");
                    it.putExtra("classifyID",5);
                    startActivity(it);
                } else if(List3.get(position).getName().equals("搬家")){
                    Intent it = new Intent(context, GridItemActivity.class);
                    it.putExtra("type", "搬家");
                    it.putExtra("classifyID",6);
                    startActivity(it);
                }
            }
        });
    }
    /**
     * Attaches the zoom-out transformer and an adapter over imageList; the list is empty here and
     * fills when getAd's reply comes.
     */
    private void InitViewPager(View view) {
        bm_pager =(ViewPagerCompat)  view.findViewById(R.id.bm_pager);
        bm_pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),imageList,context);
        bm_pager.setAdapter(pagerAdapter);
    }
    /**
     * Sets the run flag and starts a timer thread only if none is alive; if the old thread is
     * still sleeping after a pause, it sees the flag set again and keeps going, so no second
     * thread is started.
     */
    public void runabletask() {
        keeprunning = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (keeprunning) {
                        try {
                            // The page change is posted instead of made here, because views must
                            // not be changed from this background thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // With 3 ads the advances go to pages 0, 1, 2, then the index
                                    // hits 3 and wraps to 0; the page listener also resets the
                                    // index to position plus one after a swipe.
                                    if (currentPageindex==imageList.size()) {
                                        currentPageindex=0;
                                    }
                                    bm_pager.setCurrentItem(currentPageindex++, true);
                                }
                            });
                            // The first advance is posted before the first sleep, so the pager
                            // moves as soon as the timer starts; any exception, including an
                            // interrupt, is swallowed and the loop checks its flag again.
                            Thread.sleep(DELAY);
                        } catch (Exception e) {

                        }
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    protected void initData() {
        getData();
    }

    /**
     * Requests the header data; a NewsMainEntity is kept in entity and shown, while an error reply
     * or an unknown result only shows a toast.
     */
    private void getData() {
        NewsController controller = new NewsController();
        controller.getNewsMain(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                if (data instanceof NewsMainEntity) {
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
     * Shows a toast when entity, its info or its message is missing, but stops only when entity or
     * info is null; a missing message alone still lets the header text be set.
     */
    private void setUI() {
        if(entity==null||entity.info==null||entity.message==null){
            ToastUtil.showShortToast("敢不敢把数据弄对了再返回?");
            if (entity == null || entity.info == null) {
                return;
            }
        }
        // The header reads the city, two spaces, and then the community's full name.
        tv_tel.setText(entity.city+"  "+entity.info.full_name);
    }
    /**
     * Stops the autoscroll loop after its current sleep; the thread reference is kept, so
     * runabletask can reuse the thread if it is still alive.
     */
    @Override
    public void onStop() {
        keeprunning=false;
        Log.e("fff","onStop"+keeprunning);
        super.onStop();
    }
    /**
     * A changed community reloads ads and header, and the ad reply restarts the timer through
     * addPoint; with the same community, autoscroll restarts only when there are ads and it had
     * been stopped.
     */
    @Override
    public void onResume(){
        if (currentCId != ConfigDao.getInstance().getCID()) {
            currentCId = ConfigDao.getInstance().getCID();
            getAd();
            getData();
        } else if(imageList.size() > 0 && !keeprunning) {
            keeprunning =true;
            runabletask();

        }
        super.onResume();
        Log.e("fff","onResume"+keeprunning);
    }

    /**
     * Clears the run flag so no page advances are posted while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        keeprunning=false;
        Log.e("fff","onPause"+keeprunning);
    }

    /**
     * Clears the run flag so the timer thread ends its loop after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        keeprunning = false;
        Log.e("fff","onDestroy"+keeprunning);
    }
}
