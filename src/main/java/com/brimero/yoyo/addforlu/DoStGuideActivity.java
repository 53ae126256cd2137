/*
 * Builds a screen with an auto-rotating advertisement pager and its indicator dots, a grid of
 * category icons, a fixed grid of sample goods and a list of entries. Each section is filled by
 * its own controller callback, started from onCreate. initView must run first because the
 * callbacks write into the views it looks up, and myList must run before getTwoinfo because that
 * callback sets the adapter on mylist. Once ads arrive, addPoint builds the dots and starts a
 * thread that posts a page change to mHandler every DELAY milliseconds. keeprunning and the
 * rotation field end that thread when the activity stops and let onRestart start a fresh one.
 */
package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AdvertismentController;
import com.brimero.yoyo.controller.custom.EighticonController;
import com.brimero.yoyo.controller.custom.TwoinfoController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AdListEntity;
import com.brimero.yoyo.model.entity.AdvertisementEntity;
import com.brimero.yoyo.model.entity.BabyinfoEntity;
import com.brimero.yoyo.model.entity.CommentsInfolistEntity;
import com.brimero.yoyo.model.entity.CommentslistEntity;
import com.brimero.yoyo.model.entity.EighticonEntity;
import com.brimero.yoyo.model.entity.EighticonlistEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.TwoinfoEntity;
import com.brimero.yoyo.model.entity.TwoinfolistEntity;
import com.brimero.yoyo.view.activity.BaseActivity;
import com.brimero.yoyo.viewpageranim.ViewPagerCompat;
import com.brimero.yoyo.viewpageranim.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DoStGuideActivity extends BaseActivity {
    Context context;
    private GridView gview;
    private DostGridadapter gridadapter;
    private int currentPage;
    private String title, img, biaoti;
    private int type;
    private LinearLayout mViewPoints;
    private MyPagerAdapter adapter;
    private ImageView imageView;
    private ImageView[] mBottomImages;
    private ViewPagerCompat mypager;
    /**
     * Index of the next page the rotation will show. onPageSelected sets it to the shown page plus
     * one, and each rotation tick wraps it to 0 when it reaches the ad count.
     */
    private int currentPageindex = 0;
    /**
     * Time between rotation ticks, in milliseconds.
     */
    public static final int DELAY = 3500;
    private ListView mylist;
    private ArrayList<CommentslistEntity> commentsList = new ArrayList<CommentslistEntity>();
    private ArrayList<AdvertisementEntity> imageList = new ArrayList<AdvertisementEntity>();
    private ArrayList<EighticonlistEntity> iconList = new ArrayList<EighticonlistEntity>();
    private ArrayList<TwoinfolistEntity> twoinfoList = new ArrayList<TwoinfolistEntity>();
    private ImageView img_def;
    private int noticeId;
    private RelativeLayout rl_loading, rl_close;
    private ArrayList<CommentsInfolistEntity> commentsInfolist = new ArrayList<CommentsInfolistEntity>();
    /**
     * Cleared in onStop and onDestroy so the rotation loop ends at its next check; onRestart and
     * onResume set it again.
     */
    boolean keeprunning = true;
    /** The rotation thread now running; an older one ends at its next check. */
    private volatile Thread rotation;
    Handler mHandler = new Handler();
    private GridView babys;
    private BabyGridadapter babyadapter;
    /**
     * Drawable resources handed, together with alist1, to the goods grid adapter.
     */
    int[] baby = {R.drawable.baby1, R.drawable.baby2};
    private ArrayList<BabyinfoEntity> babylist;
    private String nickname;


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        getAd();
        getIcon();
        myList();
        getTwoinfo();
    }

    private void getTwoinfo() {
        // The list is refilled in place because the adapter built below and the click handler in
        // myList both read this same twoinfoList by position.
        new TwoinfoController().getTwoParams(2, new SimpleCallback() {
            @Override
            public void onCallback(Object o) {
                twoinfoList.clear();
                // The callback object is cast without a check, so it must be a TwoinfoEntity.
                twoinfoList.addAll(((TwoinfoEntity) o).data);
                ListAdapter adapter = new new_viwe_listAdapter(twoinfoList);
                mylist.setAdapter(adapter);

            }
        });
    }

    private void getIcon() {
        new EighticonController().getIconParams(new SimpleCallback() {
            @Override
            public void onCallback(Object o) {
                iconList.clear();
                iconList.addAll(((EighticonEntity) o).data);
                // Sorts ascending by sortid, so sortids 3, 1, 2 become 1, 2, 3. Collections.sort
                // is stable, so equal sortids keep the server's order. Grid position p then
                // matches iconList index p, which the grid click handler relies on.
                Collections.sort(iconList, new Comparator<EighticonlistEntity>() {
                    @Override
                    public int compare(EighticonlistEntity o1, EighticonlistEntity o2) {
                        return o1.sortid > o2.sortid ? 1 : o1.sortid < o2.sortid ? -1 : 0;
                    }
                });
                // The loading overlay hides once at least one icon has arrived and stays visible
                // for an empty result.
                if (iconList != null && iconList.size() != 0) {
                    //加载成功之后隐藏进度条
                    rl_loading.setVisibility(View.GONE);
                } else {
                    rl_loading.setVisibility(View.VISIBLE);
                }
                gridadapter = new DostGridadapter(iconList, context);
                gview.setAdapter(gridadapter);

            }
        });
    }

    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_dost_guide, null);
        setContentView(view);
        Intent intent = getIntent();
        // The title is fixed text and is not taken from the intent.
        title = "二手宝贝";
        type = intent.getIntExtra("type", 0);
        updateSubTitleBar(title, -1, null);
        img_def = (ImageView) findViewById(R.id.img_def);
        rl_close = (RelativeLayout) findViewById(R.id.rl_close);
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mypager = (ViewPagerCompat) findViewById(R.id.new_view_viewpager);
        mypager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPoints = (LinearLayout) findViewById(R.id.view_group);
        myViewPager();
        // The overlay stays visible until getIcon's callback decides whether to hide it.
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);//默认开始加载
        // grid展示内容
        gview = (GridView) findViewById(R.id.gview);
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The eighth cell, position 7, only shows a not-yet-available toast. Every other
                // cell opens GridItemActivity with the icon's name and classifyID position + 1, so
                // position 0 sends classifyID 1.
                if (position == 7) {
                    ToastUtil.showShortToast("功能尚未开放，敬请期待");
                } else {
                    currentPage = position;
                    biaoti = iconList.get(currentPage).name;
                    Intent it = new Intent(DoStGuideActivity.this, GridItemActivity.class);
                    it.putExtra("type", biaoti);
                    it.putExtra("classifyID", position + 1);
                    startActivity(it);
                }

            }

        });
        babys = (GridView) findViewById(R.id.babys);
        ArrayList<String> alist = new ArrayList<String>();
        alist.add("飞利浦电动牙刷HX9372 声波震动牙刷");
        alist.add("688.00");
        alist.add("24");
        alist.add("沈阳|铁西区");
        ArrayList<String> alist1 = new ArrayList<String>();
        alist1.add("攀高PG-2601B26颈椎按摩器 升级多功能电极片 3D贴");
        alist1.add("68.00");
        alist1.add("12");
        alist1.add("沈阳|大东区");
        // The goods grid gets the two drawables and alist1's four strings: name, price, a count
        // and place.
        babyadapter = new BabyGridadapter(context, baby, alist1);
        babys.setAdapter(babyadapter);

    }

    private void myList() {
        mylist = (ListView) findViewById(R.id.new_view_listview);
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i indexes twoinfoList directly, which is the same list the list adapter
                // draws from.
                noticeId = twoinfoList.get(i).id;
                String title = twoinfoList.get(i).title;
                String content = twoinfoList.get(i).content;
                String tel = twoinfoList.get(i).tel;
                String address = twoinfoList.get(i).address;
                String type = twoinfoList.get(i).type;
                // Backslashes are stripped, the image field is split on commas, and the first
                // entry is appended to the cleaned url. For example, url "p\/" with image
                // "a.jpg,b.jpg" gives "p/a.jpg". This matches the URL the list row loads.
                String[] imageUrl = twoinfoList.get(i).image.replace("\\", "").split(",");
                String temp = twoinfoList.get(i).url.replace("\\", "") + imageUrl[0];
                int praise = twoinfoList.get(i).praise;
                int bad = twoinfoList.get(i).bad;
                noticeId = twoinfoList.get(i).id;
                Intent it = new Intent(DoStGuideActivity.this, TypeDetailActivity.class);
                it.putExtra("title", title);
                it.putExtra("content", content);
                it.putExtra("tel", tel);
                it.putExtra("address", address);
                it.putExtra("type", type);
                it.putExtra("temp", temp);
                it.putExtra("praise", praise);
                it.putExtra("bad", bad);
                it.putExtra("noticeId", noticeId);
                // Besides the entry's fields, the row position is passed on as well.
                it.putExtra("position", i);
                startActivity(it);
            }
        });

    }

    /**
     * new_view_listAdapter组件
     */
    private class new_viwe_listAdapter extends BaseAdapter {
        ArrayList<TwoinfolistEntity> twoinfoList;
        ViewHolder mViewHolder;
        String[] imagePath = null;

        public new_viwe_listAdapter(ArrayList<TwoinfolistEntity> twoinfoList) {
            this.twoinfoList = twoinfoList;
        }

        @Override
        public int getCount() {
            return twoinfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater li = getLayoutInflater();
            // A new row stores its holder in the view tag, so recycled rows reuse the holder
            // instead of repeating findViewById.
            if (convertView == null) {
                convertView = li.inflate(R.layout.item_dost_guide, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.tv_new_title.setText(twoinfoList.get(position).title);
            mViewHolder.tv_new_content.setText(twoinfoList.get(position).content);
            mViewHolder.tv_new_classify.setText(twoinfoList.get(position).type);
            // The image URL is built the same way as in the list click handler: the first
            // comma-separated image after the url, with backslashes removed.
            imagePath = twoinfoList.get(position).image.replace("\\", "").split(",");
            String temp = twoinfoList.get(position).url.replace("\\", "") + imagePath[0];
            load_view_image(temp, mViewHolder.iv_news_imageview);
            return convertView;
        }
    }

    /**
     * 列表项控件持有类
     */
    class ViewHolder {
        TextView tv_new_title, tv_new_content, tv_new_classify;
        ImageView iv_news_imageview;

        public ViewHolder(View v) {
            tv_new_title = (TextView) v.findViewById(R.id.tv_new_title);
            tv_new_content = (TextView) v.findViewById(R.id.tv_new_content);
            tv_new_classify = (TextView) v.findViewById(R.id.tv_new_classify);
            iv_news_imageview = (ImageView) v.findViewById(R.id.iv_news_imageview);
        }
    }

    public void load_view_image(String image, final ImageView iv) {
        // Glide.with(context) ties the request to this activity's lifecycle. The image is resized
        // to 500 by 200 and cached on disk at all stages. The target's overrides only pass through
        // to the default behaviour.
        Glide.with(context)
                .load(image)
                .override(500, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new GlideDrawableImageViewTarget(iv) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                        super.onResourceReady(drawable, anim);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

    /**
     * 加载广告轮播图
     */
    private void getAd() {
        // The empty-string concatenation turns whatever getCID returns into the String the
        // controller takes.
        String CID = "" + ConfigDao.getInstance().getCID();
        new AdvertismentController().getAdvertisment(CID, 1, new SimpleCallback() {
            @Override
            public void onCallback(Object o) {
                // There are three outcomes: ad data rebuilds the pager and starts dots and
                // rotation, a ResultEntity shows its message, and anything else shows the generic
                // network or server error.
                if (o instanceof AdListEntity) {
                    imageList.clear();
                    imageList.addAll(((AdListEntity) o).data);
                    adapter = new MyPagerAdapter(imageList, context);
                    mypager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Each successful response starts a new rotation thread through addPoint. The
                    // rotation field then makes the previous thread leave its loop at its next
                    // check.
                    addPoint();

                } else if (o instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) o;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
                // The error branches leave imageList as it was. After a failure that follows a
                // success, the old ads stay listed and the default image stays hidden. It shows
                // only while no ads have been loaded.
                if (imageList.size() != 0 && imageList != null) {
                    //有图片时隐藏默认图
                    img_def.setVisibility(View.GONE);

                } else {
                    img_def.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * 轮播图添加指示点
     */
    private void addPoint() {
        // 根据轮播图片的张数产生底下的轮播点
        if (imageList.size() > 0) {
            // 加载点
            mBottomImages = new ImageView[imageList.size()];
            // 初始化
            for (int i = 0; i < imageList.size(); i++) {
                // Each dot is 15 by 15 pixels with 2 pixels of margin on the left and right, and
                // only the first starts in the pressed state.
                imageView = new ImageView(this);
                //设置布局管理器
                LinearLayout.LayoutParams layoutParams;
                layoutParams = new LinearLayout.LayoutParams(
                        15, 15);
                //设置间距
                layoutParams.setMargins(2, 0, 2, 0);
                imageView.setLayoutParams(layoutParams);
                // 为数组内的每组件赋值
                mBottomImages[i] = imageView;
                if (i == 0) {// 初始化第一项
                    mBottomImages[i].setBackgroundResource(
                            R.drawable.icon_press);
                } else {
                    mBottomImages[i].setBackgroundResource(
                            R.drawable.icon_nor);
                }
                //添加圆点
                mViewPoints.addView(mBottomImages[i]);
            }
            // This runs before the listener below is attached, so it does not trigger
            // onPageSelected.
            mypager.setCurrentItem(0);
            mypager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the auto-advance index in step with the page shown (also one the user
                    // dragged to), so rotation continues with the page after it.
                    currentPageindex = position + 1;
                    mypager.getParent().requestDisallowInterceptTouchEvent(true);
                    // Marks the selected dot as pressed and all others as normal. With three ads
                    // and position 1, dot 1 is pressed and dots 0 and 2 are normal.
                    for (int i = 0; i < imageList.size(); i++) {
                        mBottomImages[position].setBackgroundResource(R.drawable.icon_press);
                        if (position != i) {
                            mBottomImages[i].setBackgroundResource(R.drawable.icon_nor);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Rotation starts only when there is at least one ad, because of the size check above.
            runabletask();
        }
    }

    /**
     * 触摸轮播图时禁止父控件拦截事件：getParent().requestDisallowInterceptTouchEvent(true)
     */
    private void myViewPager() {
        mypager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the pager's own handling; the call only
                // stops ancestors from taking the gesture.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * 定时改变图片的显示
     */
    public void runabletask() {
        // The background thread only sleeps and posts. setCurrentItem runs on the thread that
        // created mHandler, which is the thread that built this activity. keeprunning is checked
        // once per DELAY cycle, and a thread that a newer one has replaced ends there.
        rotation = new Thread(new Runnable() {
            @Override
            public void run() {
                while (keeprunning && rotation == Thread.currentThread()) {
                    try {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The wrap happens before the post-increment. With three ads the
                                // shown pages run 0, 1, 2, then the index resets at 3 and page 0
                                // shows again.
                                if (currentPageindex == imageList.size()) {
                                    currentPageindex = 0;
                                }
                                mypager.setCurrentItem(currentPageindex++, true);
                            }
                        });
                        // Each cycle posts first and then sleeps, so the first page change is
                        // queued as soon as the thread starts.
                        Thread.sleep(DELAY);
                    } catch (Exception e) {
                    }
                }
            }
        });
        rotation.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is set before runabletask so the new thread's loop condition holds from its
        // first check.
        keeprunning = true;
        // onStop ended the rotation; it starts again if the ads had started it.
        if (mBottomImages != null) {
            runabletask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only sets the flag; a rotation thread is started only by addPoint and onRestart.
        keeprunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The thread leaves its loop when it next wakes, at most DELAY later, without posting
        // again. If onRestart comes within that time, keeprunning is true again, and only the
        // rotation check makes the old thread exit.
        keeprunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keeprunning = false;
    }

}
