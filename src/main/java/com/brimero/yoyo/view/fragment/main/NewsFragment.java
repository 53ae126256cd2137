/*
 * Builds a home screen from three sources: a draggable grid of six service tiles, an ad carousel
 * filled by AdvertismentController, and a header filled by NewsController. The tile order comes
 * either from built-in defaults or from the "newsorder" preferences. onCreateView runs the steps
 * in a fixed order: header request, view binding and grid setup, pager setup, ad request, a second
 * header request, then receiver registration. Network replies arrive through SimpleCallback and
 * write into shared fields (entity, imageList), which the click handlers, the pager adapter and
 * the autoplay loop read. A background thread posts a page advance to mHandler every DELAY ms
 * while keeprunning is true, and the lifecycle callbacks clear or set that flag.
 */
package com.brimero.yoyo.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimero.yoyo.R;
import com.brimero.yoyo.addforlu.ChannelDragAdapter;
import com.brimero.yoyo.addforlu.ChannelItem;
import com.brimero.yoyo.addforlu.DelItem;
import com.brimero.yoyo.addforlu.WuyeDragAdapter;
import com.brimero.yoyo.addforlu.WuyeDragGrid;
import com.brimero.yoyo.controller.custom.AdvertismentController;
import com.brimero.yoyo.controller.custom.NewsController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AdListEntity;
import com.brimero.yoyo.model.entity.AdvertisementEntity;
import com.brimero.yoyo.model.entity.NewsMainEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.UserEntity;
import com.brimero.yoyo.view.activity.CommunityIntroActivity;
import com.brimero.yoyo.view.activity.NewsListActivity;
import com.brimero.yoyo.view.activity.RepairListActivity;
import com.brimero.yoyo.view.adapter.MyFragmentPagerAdapter;
import com.brimero.yoyo.view.fragment.BaseFragment;
import com.brimero.yoyo.viewpageranim.ViewPagerCompat;
import com.brimero.yoyo.viewpageranim.ZoomOutPageTransformer;

import java.util.ArrayList;

/**
 * Instances come from newInstance, which hands back one cached fragment for the whole process.
 */
public class NewsFragment extends BaseFragment{


    /**
     * Action registered in registerChangeReceiver, together with UPDATE_NEWS_DOT and
     * "UPDATE_COMMUNITY".
     */
    public static final String HAS_NEW_NEWS = "HAS_NEW_NEWS";

    public static final String UPDATE_NEWS_DOT ="UPDATE_NEWS_DOT";

    /**
     * Milliseconds the autoplay thread sleeps between two page advances.
     */
    public static final int DELAY =3000;

    private Context context;

    private static NewsFragment sFragment;

    private TextView tv_tel;
    /**
     * List1 is filled from defaults or saved preferences and then copied into List3, which backs
     * the grid adapter and the click lookups.
     */
    private ArrayList<ChannelItem> List1,List2,List3;
    private ArrayList<DelItem> delLists;
    private ChannelItem item1;
    private DelItem item2;
    private LinearLayout ll_guanli;
    private ImageView iv_guanli;
    private TextView tv_guanli;

    private ImageView iv_guide_new;
    private ImageView img_def;
    /**
     * 网格
     */
    private WuyeDragGrid dragGrid;
    /**
     * 网格适配器
     */
    private WuyeDragAdapter dragAdapter;
    /**
     * Read from ConfigDao when the view is made; when true, entering edit mode shows the
     * long-press drag hint.
     */
    private boolean isFirst;
    private boolean notfirst;
    private MyFragmentPagerAdapter pagerAdapter;
    private NetworkImageView ni_image;
    private LinearLayout mViewPoints;
    /**
     * Current grid mode passed to the adapter; the manage button switches it between MODE_NORMAL
     * and MODE_EDIT, and flag mirrors the same toggle.
     */
    private int click = ChannelDragAdapter.MODE_NORMAL;
    /**
     * One indicator dot per ad in imageList, rebuilt by addPoint after each ad reply.
     */
    private ImageView[] imageViews;
    /**
     * Holds only the ads of type 1 from the latest successful ad reply, in reply order.
     */
    private ArrayList<AdvertisementEntity> imageList = new ArrayList<AdvertisementEntity>();
    private ImageView imageView;
    /**
     * Index of the next page the autoplay loop will show.
     */
    int currentPageindex = 0;
    private NewsMainEntity entity;
    /**
     * Loop condition of the autoplay thread; onPause, onStop and onDestroy set it to false.
     */
    boolean keeprunning = true;
    private  Thread thread;
    private AdvertismentController controller;
    private boolean  flag = false;
    private ViewPagerCompat news_pager;

    private ImageView iv_news_new;
    private ImageView iv_notice_new;
    private ImageView iv_repair_new;

    private TextView tv_notice_title;
    private TextView tv_notice_date;
    private TextView tv_title;
    private TextView tv_notice_content;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, so posted
     * page changes run there.
     */
    Handler mHandler = new Handler();
    /**
     * Community id seen last; onResume compares it with ConfigDao to decide whether to reload ads
     * and header.
     */
    long currentCId=0l;
    private ChangeReceiver receiver;


    /**
     * Icons for the six default tiles, indexed by tile position 0 to 5.
     */
    public int[] imgs = {R.drawable.wuye1, R.drawable.wuye2,
            R.drawable.wuye3, R.drawable.wuye4,
            R.drawable.wuye5, R.drawable.icon_translate};

    public static NewsFragment newInstance() {
        if (sFragment == null) {
            sFragment =  new NewsFragment();
        }
        return sFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_news, container, false);
        context=getActivity();
        isFirst = ConfigDao.getInstance().isFirstStartApp();
        getData();
        initUI(contextView);
        InitViewPager(contextView);
        getAd();
        initData();
        registerChangeReceiver();
        return contextView;
    }

    @Override
    protected void initUI(View view) {
        context=getActivity();
        tv_tel=(TextView)view.findViewById(R.id.tv_tel);
        mViewPoints = (LinearLayout) view.findViewById(R.id.view_group);
        img_def=(ImageView)view.findViewById(R.id.img_def);
        ll_guanli=(LinearLayout)view.findViewById(R.id.ll_guanli);
        tv_guanli=(TextView)view.findViewById(R.id.tv_guanli);
        iv_guanli=(ImageView)view.findViewById(R.id.iv_guanli);
        // First tap enters edit mode and shows the "完成" (done) label; the next tap restores the
        // icon and normal mode.
        ll_guanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!flag){
                    tv_guanli.setVisibility(View.VISIBLE);
                    iv_guanli.setVisibility(View.GONE);
                    if(isFirst){
                        Toast.makeText(context,"长按可拖动",Toast.LENGTH_SHORT).show();
                    }
                    tv_guanli.setText("完成");
                    click=ChannelDragAdapter.MODE_EDIT;
                    flag= true;
                }else{
                    tv_guanli.setVisibility(View.GONE);
                    iv_guanli.setVisibility(View.VISIBLE);
                    click= ChannelDragAdapter.MODE_NORMAL;
                    flag=false;
                }
                // The adapter gets the new mode first and then redraws, so every tile reflects it.
                dragAdapter.click(click);
                dragAdapter.notifyDataSetChanged();
            }
        });
        dragGrid = (WuyeDragGrid) view.findViewById(R.id.userGridView);
        view.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until the header's reply has come.
                if (entity == null || entity.info == null) {
                    return;
                }
                Intent intent=new Intent(context,CommunityIntroActivity.class);
                intent.putExtra("name",entity.info.full_name);
                intent.putExtra("intro",entity.info.intro);
                intent.putExtra("tel",entity.info.property_mobile);
                intent.putExtra("address",entity.info.property_address);
                intent.putExtra("time",entity.info.property_work_time);
                startActivity(intent);

            }
        });
        iv_news_new=(ImageView)view.findViewById(R.id.iv_news_new);
        controller = new AdvertismentController();

        // Stored so that onResume can detect a community switch made elsewhere.
        currentCId = ConfigDao.getInstance().getCID();

        List1 = new ArrayList<ChannelItem>();
        List3 = new ArrayList<ChannelItem>();
        delLists = new ArrayList<DelItem>();
        // When "isChanged" is false or missing, the defaults are built; otherwise the six tiles
        // are read back from saved keys.
        SharedPreferences newsorder = context.getSharedPreferences("newsorder", Context.MODE_PRIVATE);
        boolean isChanged = newsorder.getBoolean("isChanged", false);
        if (isChanged == false) {
            // Each default tile gets id i + 1 and icon imgs[i]; for example, i = 2 gives id 3,
            // name "报修" (repair) and icon wuye3.
            for (int i = 0; i < 6; i++) {
                ChannelItem item = new ChannelItem(i + 1, "", imgs[i], true);

                switch (i) {
                    case 0:
                        item.setName("社区公告");
                        break;
                    case 1:
                        item.setName("物业管家");
                        break;
                    case 2:
                        item.setName("报修");
                        break;
                    case 3:
                        item.setName("投诉");
                        break;
                    case 4:
                        item.setName("缴费");
                        break;
                    case 5:
                        // The sixth tile has an empty name, and the click handler ignores position
                        // 5.
                        item.setName("");
                        break;
                }
                List1.add(item);

                notfirst = true;
            }
            List3.addAll(List1);
            // The editor is committed with no puts, so the stored preferences stay as they were.
            SharedPreferences.Editor editor = newsorder.edit();
            editor.commit();
        } else {
            // Reads keys newsId0 to newsId5 and the matching name, image and visibility keys; a
            // missing key yields id 0, name "", image 0 and visible true.
            int size = 6;
            for (int i = 0; i < size; i++) {
                int Id = newsorder.getInt("newsId" + i, 0);
                String Name = newsorder.getString("newsName" + i, "");
                int Image = newsorder.getInt("newsImage" + i, 0);
                Boolean visible = newsorder.getBoolean("newsVisible" + i, true);
                item1 = new ChannelItem(Id, Name, Image, visible);
                List1.add(item1);

            }
            List3.addAll(List1);

        }

        dragAdapter = new WuyeDragAdapter(context, List3);

        dragGrid.setAdapter(dragAdapter);
        // Tiles are matched by name rather than position, so a reordered notice or repair tile
        // still opens its own screen.
        dragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (List3.get(position).getName().equals("社区公告")) {
                    Intent intent=new Intent(context,NewsListActivity.class);
                    intent.putExtra("type",2);
                    intent.putExtra("title","社区公告");
                    startActivity(intent);
                }else if(List3.get(position).getName().equals("报修")) {

                    // Visitors get a toast saying the feature is for owners only, and
                    // RepairListActivity is not opened.
                    if (UserEntity.isVisitor()) {
                        ToastUtil.showShortToast("此功能仅对业主开放");
                    } else {
                        Intent intent = new Intent(context, RepairListActivity.class);
                        startActivity(intent);
                    }
                }else {
                    if (position != 5) {
                        Toast.makeText(context, "正在开发中", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


    }



    private void getAd() {

        String CID = ConfigDao.getInstance().getCID() + "";
        // Requests ads for the stored community id; the reply may be an AdListEntity, a
        // ResultEntity with a message, or anything else, which is treated as a network or server
        // error.
        new AdvertismentController().getAdvertisment(CID, 1, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if(data instanceof AdListEntity){

                    // Clearing the old ads and dots first keeps repeated calls from onResume from
                    // stacking duplicates.
                    imageList.clear();
                    imageViews = null;
                    mViewPoints.removeAllViews();
                    // 初始化图片资源
                    for(int i=0;i<((AdListEntity)data).data.size();i++) {
                        // Only entries whose type is 1 go into the carousel; the others are
                        // skipped.
                        if(((AdListEntity)data).data.get(i).type==1){
                            imageList.add(((AdListEntity) data).data.get(i));
                        }
                    }


                    // The pager is refreshed before the dots are built, so the dot count matches
                    // the page count.
                    pagerAdapter.notifyDataSetChanged();
                    //添加指示点
                    addPoint();
                }else if(data instanceof ResultEntity){

                    ResultEntity resultEntity = (ResultEntity)data;
                    ToastUtil.showShortToast(resultEntity.getMessage());

                }else{
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }

                // On an error reply imageList keeps its earlier ads, so the default image stays
                // hidden if ads were loaded before.
                if(imageList.size()==0||imageList==null){
                    img_def.setVisibility(View.VISIBLE);
                }else {
                    img_def.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Builds one dot per ad with the first one highlighted, attaches the page listener that moves
     * the highlight, and starts autoplay; with no ads it does nothing.
     */
    private void addPoint(){

        if(imageList.size()>0){
            imageViews = new ImageView[imageList.size()];
            for (int i = 0; i < imageList.size(); i++) {
                imageView = new ImageView(context);
                // LinearLayout.LayoutParams takes pixels, so each dot is 15 by 15 px with 4 px on
                // the left and right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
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

            //设置监听
            news_pager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // This fires for swipes and for the animated scrolls that autoplay starts.
                    currentPageindex = position + 1;

                }

                @Override
                public void onPageSelected(int position) {

                    // Highlights the dot at the selected position and resets every other dot to
                    // the normal icon.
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

            // 在线程中通过handler发送消息来切换图片
            runabletask();
        }

    }


    /**
     * Has to run before any ad reply arrives, because that callback notifies pagerAdapter and
     * attaches a listener to news_pager.
     */
    private void InitViewPager(View parentView) {
        news_pager = (ViewPagerCompat) parentView.findViewById(R.id.News_pager);
        news_pager.setPageTransformer(true,new ZoomOutPageTransformer());
        // imageList is passed in here; getAd later refills that same field and then calls
        // notifyDataSetChanged.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),imageList,context);
        news_pager.setAdapter(pagerAdapter);
    }

    /**
     * Sets keeprunning and starts a new thread only if none is alive, so a call while the loop
     * runs leaves it running.
     */
    public void runabletask(){
        keeprunning = true;
        if (thread==null||!thread.isAlive()){

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked once per cycle, so after it is cleared the thread ends
                    // after at most one more DELAY sleep.
                    while(keeprunning){                //keeprunning为false时停止循环
                        try {
                            // The page change is posted to mHandler so that the pager is touched
                            // on the handler's thread, not on this worker thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Wraps to the first ad once the index runs past the last one.
                                    // With 3 ads the pages go 0, 1, 2, then back to 0. The
                                    // post-increment shows the current index and then advances it.
                                    // onPageScrolled sets currentPageindex to the page after the
                                    // one in view, so autoplay goes on from an advance or a swipe.
                                    if(currentPageindex==imageList.size()){
                                        currentPageindex=0;
                                    }

                                    news_pager.setCurrentItem(currentPageindex++,true);
                                }
                            });
                            // Any exception, including an interrupt, is swallowed and the loop
                            // carries on while keeprunning holds.
                            Thread.sleep(DELAY);
                        }
                        catch (Exception e) {
                        }
                    }

                }
            });

            thread.start();

        }

    }

    @Override
    protected void initData() {

        // The header is requested again here, after the one issued at the start of onCreateView.
        getData();
    }


    /**
     * On success, stores the reply in entity, fills the header, and passes the message title to
     * the grid adapter before redrawing it.
     */
    private void getData() {
        NewsController controller = new NewsController();

        controller.getNewsMain(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {

                if (data instanceof NewsMainEntity) {
                    entity = (NewsMainEntity) data;
                    setUI();
                    // The title is passed only when a message is present, so a reply without one
                    // leaves the adapter's title unchanged.
                    if (entity.message != null) {
                        dragAdapter.sendTitle(entity.message.title);
                    }
                    dragAdapter.notifyDataSetChanged();
                } else if (data instanceof ResultEntity) {
                    ResultEntity entity = (ResultEntity) data;
                    ToastUtil.showShortToast(entity.getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });

    }

    /**
     * A reply missing info or message triggers an error toast; if only message is missing, the
     * header text is still set.
     */
    private void setUI(){
        if(entity==null||entity.info==null||entity.message==null){
            ToastUtil.showShortToast("敢不敢把数据弄对了再返回?");
            if (entity == null || entity.info == null) {
                return;
            }
        }

        // For example, a city of "A" and a full_name of "B" show as "A  B", with two spaces
        // between.
        tv_tel.setText(entity.city+"  "+entity.info.full_name);

    }

    private void registerChangeReceiver() {
        // A view made again before onDestroy replaces the receiver of the last one.
        unregisterChangeReceiver();
        receiver = new ChangeReceiver();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(HAS_NEW_NEWS);
        orderFilter.addAction("UPDATE_COMMUNITY");
        orderFilter.addAction(UPDATE_NEWS_DOT);

        // Local broadcasts stay inside this process. The last receiver is removed in onDestroy
        // through the same context.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, orderFilter);
    }


    private void unregisterChangeReceiver() {

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


    private class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }



    @Override
    public void onResume() {

        // A different community id means a full reload: getAd rebuilds the ads and dots and
        // restarts autoplay, and getData refreshes the header.
        if(currentCId!=ConfigDao.getInstance().getCID()){

            currentCId = ConfigDao.getInstance().getCID();

            getAd();

            getData();
        }else {
            // With the same community, autoplay is restarted only when ads exist and the loop was
            // stopped by onPause or onStop.
            if(imageList.size()>0&&!keeprunning){
                keeprunning=true;
                runabletask();
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the autoplay loop while the fragment is not in the foreground.
        keeprunning = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops autoplay and removes the receiver registered through the same context.
        keeprunning = false;
        unregisterChangeReceiver();

    }

    @Override
    public void onStop() {
        // Clearing the flag here as well means the loop ends even when only onStop runs.
        keeprunning = false;

        super.onStop();

    }
}
