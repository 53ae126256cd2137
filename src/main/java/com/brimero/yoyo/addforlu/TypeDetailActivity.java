/*
 * Shows one notice's detail screen: a header with a paged, auto-advancing picture strip and shop
 * information, then a pull-to-refresh list of user comments fetched ten per page. onCreate reads
 * the notice id, asks for the header data through getAd, builds the list with its header, loads
 * comment page 1 and subscribes to the local new-comment broadcast. Comment replies flow through
 * getComment into the shared commentsList, then setUI, which decides whether more pages may be
 * loaded. The picture strip is advanced by a background thread that posts page changes to the main
 * thread while keeprunning is true, and the lifecycle methods stop or restart it.
 */
package com.brimero.yoyo.addforlu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CommentsController;
import com.brimero.yoyo.controller.custom.DetailController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.entity.AddCommentEntity;
import com.brimero.yoyo.model.entity.AdvertisementEntity;
import com.brimero.yoyo.model.entity.CommentPicEntity;
import com.brimero.yoyo.model.entity.CommentsEntity;
import com.brimero.yoyo.model.entity.CommentslistEntity;
import com.brimero.yoyo.model.entity.DetailEntity;
import com.brimero.yoyo.model.entity.DetaillistEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.TwoinfolistEntity;
import com.brimero.yoyo.model.entity.UserEntity;
import com.brimero.yoyo.view.activity.BaseActivity;
import com.brimero.yoyo.view.activity.ImagePagerActivity;
import com.brimero.yoyo.view.customview.pulltorefresh.XListView;
import com.brimero.yoyo.viewpageranim.ViewPagerCompat;
import com.brimero.yoyo.viewpageranim.ZoomOutPageTransformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TypeDetailActivity extends BaseActivity implements View.OnClickListener {
	private
	RelativeLayout rl_loading;
    private XListView type_detail_list;

    private ViewPagerCompat mypager;

    private TwoInfoPagerAdapter adapter;

    private TextView type_detail_tv_title;// 标题
    private TextView type_detail_tv_fenlei;// 分类
    private TextView type_detail_store_address;// 店铺地址
    private TextView type_detail_tv_store_tel;// 店铺电话
    private ImageView type_detail_tv_store_tel_call;// 店铺电话可以直接拨打
    private TextView type_detail_store_introduce;// 店铺介绍
    private TextView type_detail_im_dianzan_num;// 点赞的数量
    private TextView type_detail_im_cai_num;// 踩的数量
    private TextView type_detail_tv_iwanttosay;// 点击我要说说跳转到相应详情页
    private TextView type_detail_tv_usersaying;// 用户说说

    private LinearLayout see_all_comments;// 查看所有的评论

    private LinearLayout mViewPoints;
    private ImageView[] mBottomImages;
    private ImageView imageView;

    /**
     * Index of the page the auto-scroll will show next; the posted step wraps it back to 0 once it
     * reaches imgs.length, and onPageSelected moves it when the user swipes.
     */
    int currentPageindex = 0;

    private String[] imgs;
    private ArrayList<AdvertisementEntity> imageList = new ArrayList<AdvertisementEntity>();
    private ArrayList<TwoinfolistEntity> twoinfoList = new ArrayList<TwoinfolistEntity>();
    private ArrayList<DetaillistEntity> detailList = new ArrayList<DetaillistEntity>();
    private ArrayList<AddCommentEntity> AddCommentList = new ArrayList<AddCommentEntity>();
    private ArrayList<CommentslistEntity> commentsList = new ArrayList<CommentslistEntity>(); // MyListAdapter需要变量

    Context context;
    private String title;

    /**
     * Gate for the auto-scroll loop: onStop and onDestroy clear it, while onRestart and onResume
     * set it again.
     */
    boolean keeprunning = true;
    /** The auto-scroll thread now running; an older one ends at its next check. */
    private volatile Thread rotation;
    /**
     * Milliseconds the auto-scroll thread sleeps between page changes.
     */
    public final static int DELAY = 3500;
    /**
     * Created with the activity on the main thread, so the runnables the auto-scroll thread posts
     * here can touch the pager.
     */
    Handler mHandler = new Handler();
    private int noticeId;
    private String nickname;
    private String img;
    private String addtime;
    private String comment;
    /**
     * Action of the last broadcast received; getAd reads it to decide whether to add the indicator
     * dots.
     */
    private String action;
    private CommentsEntity entity;
    private MyListAdapter listadapter;
    private int count = 1;
    /**
     * When 1, the next comment reply replaces the list instead of being appended; onRefresh sets
     * it and getComment resets it to 0.
     */
    private int flag = 0;
    /**
     * Page size sent to the server and used by setUI to judge whether a full page came back.
     */
    private int amount = 10;
    private int page = 1;
    /**
     * Set by setUI after each reply and read by onLoadMore.
     */
    private boolean hasNext;
    private boolean seemore;
    private String saying;

    private String content;
    private String type;
    private String address;
    private String temp;

    private LinearLayout nocomments;
    private String tel;
    private int praise;
    private int bad;

    private int positionimpl;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Intent it = getIntent();
        title = it.getStringExtra("title");
        // Falls back to 88 when the starting intent carries no "noticeId" extra.
        noticeId = it.getIntExtra("noticeId", 88);
        positionimpl = it.getIntExtra("position", 0);
        getAd();

        initView();
        //初始化listview
        listadapter = new MyListAdapter(noticeId, commentsList);
        type_detail_list.setAdapter(listadapter);
       
        getComment(1);
        registerNewReceivers();
    }

    /**
     * Requests one page of comments for noticeId and handles the reply in the callback. A
     * CommentsEntity adds its rows, after clearing the list first if a refresh is pending, and
     * updates paging. A ResultEntity means no rows: on page 1 load-more is turned off, otherwise
     * its message is toasted. In every case the loading overlay is hidden and the list's refresh
     * indicators are stopped.
     */
    private void getComment(int page) {
        CommentsController commentsController = new CommentsController();
        commentsController.getCommentsParams(noticeId, amount, page, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {

                if (data instanceof CommentsEntity) {

                    entity = (CommentsEntity) data;
                    if (flag == 1) {
                        // 防止加载更多时候，又清空数据
                        commentsList.clear();
                        // 清空数据时，让adapter马上去刷新数据
                        listadapter.notifyDataSetChanged();
                        //清空后重置flag
                        flag = 0;
                    }
                    // Appends, so on load-more page 2 lands after page 1's ten rows.
                    commentsList.addAll(entity.data);
                    setUI(page);

                } else if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    // A ResultEntity on page 1 turns off pull-to-load; on later pages only its
                    // message is shown.
                    if (page == 1) {
                        type_detail_list.setPullLoadEnable(false);
                    } else {
                        ToastUtil.showShortToast(resultEntity.getMessage());
                    }
                }
                // Runs for both reply kinds, so the overlay shown by initView goes away even when
                // nothing loaded.
                rl_loading.setVisibility(View.GONE);

                //数据刷新
                onLoad();

            }
        });
    }

    /**
     * Inflates the screen, sets the title bar, attaches the header and listener to the list and
     * shows the loading overlay until the first comment reply arrives.
     */
    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_type_detail, null);
        setContentView(view);

        updateSubTitleBar(title, -1, null);
        
        type_detail_list = (XListView) findViewById(R.id.type_detail_list);
        this.initHeaderview();
        type_detail_list.setXListViewListener(ixListViewListener);
        // Load-more stays off until setUI finds a full first page.
        type_detail_list.setPullLoadEnable(false);
        type_detail_list.setPullRefreshEnable(true);

        
        rl_loading=(RelativeLayout)view.findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);
    }
  //监听器
    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
    	
        // Pull-down refresh: marks the list to be cleared by the next reply and asks for page 1
        // again.
        @Override
        public void onRefresh() {
        	flag = 1;
        	page=1;
        	// flag is 1 here, so this requests page 1.
        	getComment(flag);
        	type_detail_list.setPullLoadEnable(false);
        }

        @Override
        public void onLoadMore() {
            // page counts up before the check, so the request asks for the page after the last one
            // loaded.
            page = page + 1;//页面加1
            if (hasNext) {
                getComment(page);
            } else {
                type_detail_list.setPullLoadEnable(false);
            }
            
        }
    };

    /**
     * Inflates the header holding the picture pager, dot row and shop fields, wires the call icon
     * and the comment link to onClick, and adds it as a non-selectable list header.
     */
    private void initHeaderview() {
        View view = LayoutInflater.from(context).inflate(R.layout.type_detail_header, null);
        mypager = (ViewPagerCompat) view.findViewById(R.id.type_detail_viewpager);
        mypager.setPageTransformer(true, new ZoomOutPageTransformer());

        mViewPoints = (LinearLayout) view.findViewById(R.id.view_group);

        type_detail_tv_title = (TextView) view.findViewById(R.id.type_detail_tv_title);
        type_detail_tv_fenlei = (TextView) view.findViewById(R.id.type_detail_tv_fenlei);

        type_detail_store_address = (TextView) view.findViewById(R.id.type_detail_store_address);
        type_detail_tv_store_tel_call = (ImageView) view.findViewById(R.id.type_detail_tv_store_tel_call);
        type_detail_tv_store_tel_call.setOnClickListener(this);

        type_detail_store_introduce = (TextView) view.findViewById(R.id.type_detail_store_introduce);
        type_detail_im_dianzan_num = (TextView) view.findViewById(R.id.type_detail_im_dianzan_num);
        type_detail_im_cai_num = (TextView) view.findViewById(R.id.type_detail_im_cai_num);

        type_detail_tv_iwanttosay = (TextView) view.findViewById(R.id.type_detail_tv_iwanttosay);
        type_detail_tv_iwanttosay.setOnClickListener(this);

        type_detail_tv_usersaying = (TextView) view.findViewById(R.id.type_detail_tv_usersaying);

        type_detail_list.addHeaderView(view, null, false);

    }

    /**
     * Notifies the list of new rows, or creates and sets the adapter when none exists, and then
     * recomputes paging.
     */
    private void setUI(int page) {
        if (listadapter == null) {
            listadapter = new MyListAdapter(noticeId, commentsList);
            //把适配器传给listview
            type_detail_list.setAdapter(listadapter);
        } else {
            //加载更多时更新数据
            listadapter.setData();
        }
        // A full page for every page asked means more may exist: with amount 10 and page 2, 20
        // rows give true and 15 rows give false.
        hasNext = commentsList.size() == amount * page;
        type_detail_list.setPullLoadEnable(hasNext);

    }

    /**
     * Fetches the notice details and fills the header from them. The image field is split into
     * picture names, empty type and address get placeholder text, and a new pager adapter is set.
     * The dots and auto-scroll are started from here unless the reload came from the new-comment
     * broadcast.
     */
    private void getAd() {
        DetailController detailController = new DetailController();
        detailController.getTypeDetailParams(noticeId, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
            	
                detailList.clear();
            	//把DetailEntity的属性 data 赋值给实体类detailList
                detailList.add(((DetailEntity) data).data);
                // 截取图片地址
                imgs = detailList.get(0).image.replace("\\", "").split(",");

                praise = detailList.get(0).praise;
                bad = detailList.get(0).bad;
                tel = detailList.get(0).tel;
                address = detailList.get(0).address;
                content = detailList.get(0).content;
                type = detailList.get(0).type;
                Log.e("lyf", "praise:"+praise+"--bad:"+bad+"---tel:"+tel+"--add:"+address+"--type:"+type);
                // Missing or empty type and address show placeholder text instead of a blank
                // field.
                if (type == null || type.isEmpty() ) {
                    type = "暂无";
                }

                if (address == null || address.isEmpty() ) {
                    address = "暂无地址";
                }

                type_detail_tv_title.setText(title);
                type_detail_tv_fenlei.setText(type);
                type_detail_store_address.setText(address);

                type_detail_store_introduce.setText(content);
                // The leading space keeps the count apart from the icon beside it.
                type_detail_im_dianzan_num.setText(" "+praise);
                type_detail_im_cai_num.setText(" "+bad);

                // 设置广告栏的适配器
                adapter = new TwoInfoPagerAdapter(detailList, context);
                mypager.setAdapter(adapter);
                // addPoint only appends to mViewPoints and never clears it, so skipping it after a
                // broadcast reload keeps a second row of dots from being added.
                if(action !=CommentActivity.NEW_COMMENT){
                	addPoint();
                }
            }
        });
    }

    /**
     * Builds one indicator dot per picture, marks the first as pressed, shows page 0, listens for
     * page changes and starts the auto-scroll thread. With no picture names, nothing is added and
     * no thread starts.
     */
    private void addPoint() {
        if (imgs.length > 0) {

            mBottomImages = new ImageView[imgs.length];

            for (int i = 0; i < imgs.length; i++) {
                imageView = new ImageView(this);
                // Each dot is 15 by 15 pixels with 2 pixels of margin at its left and right.
                android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                layoutParams.setMargins(2, 0, 2, 0);
                imageView.setLayoutParams(layoutParams);
                mBottomImages[i] = imageView;

                // 初始化第一张图片位置为顶部图片的位置
                if (i == 0) {
                    mBottomImages[i].setBackgroundResource(R.drawable.icon_press);
                } else {
                    mBottomImages[i].setBackgroundResource(R.drawable.icon_nor);
                }
                mViewPoints.addView(mBottomImages[i]);

            }
            mypager.setCurrentItem(0);

            mypager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The auto-advance index goes on with the page after the one shown.
                    currentPageindex = position + 1;
                    // Stops the enclosing list from taking over the touch after a page change in
                    // the pager.
                    mypager.getParent().requestDisallowInterceptTouchEvent(true);
                    // 更新底部指示点
                    for (int i = 0; i < imgs.length; ++i) {
                        mBottomImages[position].setBackgroundResource(R.drawable.icon_press);

                        if (position != i) {
                            mBottomImages[i].setBackgroundResource(R.drawable.icon_nor);
                        }
                    }

                }

            });
            runabletask();
        }

    }

    // 处理图片自动切换
    public void runabletask() {

        // Starts a thread that posts one page step to the main thread and then sleeps DELAY,
        // looping while keeprunning is true and this thread is still the one stored in rotation.
        // Storing the new thread makes any older loop end at its next check.
        rotation = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends once keeprunning turns false, as onStop and onDestroy set it, or
                // once a newer thread has replaced this one.
                while (keeprunning && rotation == Thread.currentThread()) {
                    try {
                        // The first step is posted at once, so the pager moves as soon as the
                        // thread starts, then every 3.5 seconds.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Wraps the index so paging cycles; with 3 images the posts show
                                // pages 0, 1, 2, 0 and so on. currentPageindex is also moved by
                                // onPageSelected when the user swipes.
                                if (currentPageindex == imgs.length) {
                                    currentPageindex = 0;
                                }
                                mypager.setCurrentItem(currentPageindex++, true);
                            }
                        });
                        // Any exception, an interrupt included, is caught and the loop simply
                        // checks its condition again.
                        Thread.sleep(DELAY);
                    } catch (Exception e) {
                    }
                }
            }
        });
        rotation.start();
    }

    @Override
    public void onClick(View view) {

        // Handles the call icon and the comment link from the header.
        switch (view.getId()) {
            // 店铺电话直接拨打
            case R.id.type_detail_tv_store_tel_call:
            	// With no phone number a dialog says so; otherwise the number is dialled.
            	if (tel == null || tel.isEmpty() ) {
            		new AlertDialog.Builder(this)
            		.setTitle("提示")
            		.setMessage("抱歉，商家暂没有提供电话")
            		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
            				dialog.dismiss();
            			}
            		}).create().show();
            	} else{
            		Intent callIntent = new Intent();
            		// ACTION_CALL places the call directly rather than opening the dialer, which
            		// needs the CALL_PHONE permission.
            		callIntent.setAction(Intent.ACTION_CALL);
            		callIntent.setData(Uri.parse("tel:"+tel));
            		startActivity(callIntent);
            	}
            	break;
            // 点击我要说说跳转到相应说说详情
            case R.id.type_detail_tv_iwanttosay:
                // 游客模式不可操作
                if (UserEntity.isVisitor()) {
                    // Visitor accounts get a toast; others open CommentActivity for this notice.
                    ToastUtil.showShortToast("此功能仅对业主开放");
                } else {
                	Intent it = new Intent(TypeDetailActivity.this, CommentActivity.class);
                	it.putExtra("noticeId", noticeId);
                	startActivity(it);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Caches the views of one comment row, including nine picture slots that setPhotos fills or
     * hides.
     */
    static class ViewHolder {
        TextView type_detail_tv_username;
        TextView type_detail_tv_daytime;
        TextView type_detail_tv_usersaying;
        ImageView type_detail_im_uericon;

        NetworkImageView iv_photos[];

        public ViewHolder(View v) {
            iv_photos = new NetworkImageView[9];

            type_detail_tv_username = (TextView) v.findViewById(R.id.type_detail_tv_username);
            type_detail_tv_daytime = (TextView) v.findViewById(R.id.type_detail_tv_daytime);
            type_detail_tv_usersaying = (TextView) v.findViewById(R.id.type_detail_tv_usersaying);
            type_detail_im_uericon = (ImageView) v.findViewById(R.id.type_detail_im_uericon);

            iv_photos[0] = (NetworkImageView) v.findViewById(R.id.iv_photo_1);
            iv_photos[1] = (NetworkImageView) v.findViewById(R.id.iv_photo_2);
            iv_photos[2] = (NetworkImageView) v.findViewById(R.id.iv_photo_3);

            iv_photos[3] = (NetworkImageView) v.findViewById(R.id.iv_photo_4);
            iv_photos[4] = (NetworkImageView) v.findViewById(R.id.iv_photo_5);
            iv_photos[5] = (NetworkImageView) v.findViewById(R.id.iv_photo_6);

            iv_photos[6] = (NetworkImageView) v.findViewById(R.id.iv_photo_7);
            iv_photos[7] = (NetworkImageView) v.findViewById(R.id.iv_photo_8);
            iv_photos[8] = (NetworkImageView) v.findViewById(R.id.iv_photo_9);

        }

    }

    /**
     * Shows commentsList rows; the list is the activity's own object, so the activity adds and
     * clears rows and this adapter only reports and draws them.
     */
    private class MyListAdapter extends BaseAdapter {
        private ArrayList<CommentslistEntity> commentsList = new ArrayList<CommentslistEntity>();
        private int noticeId;

        public MyListAdapter(int noticeId, ArrayList<CommentslistEntity> commentsList) {

            this.commentsList = commentsList;
            this.noticeId = noticeId;
        }

        /**
         * Only notifies the list; the rows are already in the shared list.
         */
        public void setData() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return commentsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the comment row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ViewHolder myHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            LayoutInflater li = getLayoutInflater();

            // A recycled row reuses the ViewHolder stored in its tag; a new one is inflated and
            // tagged.
            if (convertView == null) {

                convertView = li.inflate(R.layout.layout_test, null);

                myHolder = new ViewHolder(convertView);

                convertView.setTag(myHolder);

            } else {
                myHolder = (ViewHolder) convertView.getTag();

            }

            setPhotos(myHolder, commentsList.get(position).images);

            // These values are written into activity fields before being placed in the row.
            nickname = commentsList.get(position).info.nick_name;
            img = commentsList.get(position).info.img;
            Log.e("lyf", "img:" + img);
            Log.e("lyf", "nickname:" + nickname);
            addtime = commentsList.get(position).addtime;
            comment = commentsList.get(position).content;
            myHolder.type_detail_tv_username.setText(nickname);
            myHolder.type_detail_tv_daytime.setText(addtime);
            myHolder.type_detail_tv_usersaying.setText(comment);
            load_view_image(img, myHolder.type_detail_im_uericon);

            return convertView;
        }

    }

    /**
     * Loads a picture into the given view with Glide, sized to 500 by 200 and cached on disk.
     */
    public void load_view_image(String image, ImageView imageView) {
        Glide.with(context).load(image).override(500, 200).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                        super.onResourceReady(drawable, anim);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                }
        );

    }

    /**
     * Fills a row's nine picture slots from the comment's picture list. Slots up to the picture
     * count are shown and loaded, and each opens ImagePagerActivity at its own index; the rest are
     * hidden. A null list counts as zero pictures, so every slot is hidden.
     */
    private void setPhotos(ViewHolder holder, ArrayList<CommentPicEntity> pics) {

        final String[] photos;
        int size = 0;
        if (pics != null) {
            size = pics.size();
            photos = new String[size];
            for (int j = 0; j < size; j++) {
                photos[j] = pics.get(j).getBigPic();
            }
        }else{
        	photos=null;
        }

        // At most nine slots exist: with 12 pictures, slots 0 to 8 show, while photos keeps all 12
        // for the viewer.
        for (int i = 0; i < 9; i++) {
            if (i < size) {
                // A final copy of the loop index is needed for the click listener to capture.
                final int index = i;
                holder.iv_photos[i].setVisibility(View.VISIBLE);
                holder.iv_photos[i].setDefaultImageResId(R.drawable.img_loading);
                holder.iv_photos[i].setErrorImageResId(R.drawable.img_load_error);
                holder.iv_photos[i].setImageUrl(pics.get(i).getBigPic(), MainApplication.getImageLoader(),

                        new NetworkImageView.NetworkImageViewLoaded() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                            }

                            @Override
                            public void onBitmapLoadError(VolleyError error) {
                            }
                        });
                holder.iv_photos[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        // The viewer gets every picture of this comment plus the tapped index.
                        intent.putExtra("image_urls", photos);
                        intent.putExtra("image_index", index);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.iv_photos[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * onStop ended the auto-scroll loop; the new thread replaces it once the dots exist.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        keeprunning = true;
        // onStop ended the auto-scroll; it starts again if the pictures had started it.
        if (mBottomImages != null) {
            runabletask();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only sets the flag; no thread is started here.
        keeprunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The running auto-scroll loop sees this and ends after its current sleep.
        keeprunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解绑定广播接收器
        unregisterNewReceivers();
        // Also ends the auto-scroll loop once the receiver is removed.
        keeprunning = false;
    }

    // 广播接收器
    private BroadcastReceiver newReceiver = null;

    /**
     * 注册消息通知接收器
     */
    void registerNewReceivers() {
        // Listens for the new-comment action so the screen reloads after a comment is posted.
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(CommentActivity.NEW_COMMENT);

        newReceiver = new NewBroadcastReceiver();

        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(newReceiver, orderFilter);
    }

    /**
     * 取消注册消息通知接收器
     */
    void unregisterNewReceivers() {
        // Errors from unregistering are ignored, and the field is cleared so a second call does
        // nothing.
        if (newReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(newReceiver);
            } catch (Exception e) {
            }
            newReceiver = null;
        }
    }

    /**
     * 广播接收器
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent!=null) {
        		action = intent.getAction();
        		// On a new comment, the action is stored before getAd runs, so the dots are not
        		// added again.
        		if (CommentActivity.NEW_COMMENT.equals(action)) {
        			listadapter.notifyDataSetChanged();
        			// Reloads page 1 through the refresh path, which clears the list when the
        			// reply arrives.
        			ixListViewListener.onRefresh();
        			getAd();
        		}
        		
			}
        }
    }
    
    //数据刷新
    private void onLoad() {
    	// Stops both list indicators after any reply and stamps the refresh time.
    	type_detail_list.stopRefresh();
    	type_detail_list.stopLoadMore();
    	// The time is shown as month-day hour:minute.
    	SimpleDateFormat temp=new SimpleDateFormat("MM-dd HH:mm");
		String time = temp.format(new Date());
    	type_detail_list.setRefreshTime(time);
    }
}
