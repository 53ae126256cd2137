/*
 * Shows a splash image that fades in, then decides where the user goes next. On a normal start the
 * image address comes from the server through FirstimageController, is loaded with Glide and is
 * saved in shared preferences. On an ACTION_RE_LOGIN start the saved address is shown instead and
 * routing begins at once. Routing always passes through the handler's MSG_SPLASH_OVER message,
 * which either reveals the three-page first-start guide or calls changView to open personal-info
 * setup, open the main tabs, or reveal the login button. onCreate also stores screen metrics in
 * static fields and fires a login-count request.
 */
package com.brimero.yoyo.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.custom.FirstimageController;
import com.brimero.yoyo.controller.custom.LogincountController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.FirstimageEntity;
import com.brimero.yoyo.model.entity.FirstimageList;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.customview.ScrollLayout;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SplashScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent action that skips the server fetch: initView then routes immediately and shows the
     * image address saved by the last normal start.
     */
    public final static String ACTION_RE_LOGIN = "ACTION_RE_LOGIN";
    /**
     * Filled by getWidth during onCreate and read as statics; they stay 0 until this activity has
     * been created once.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int taskWidth = 0;
    public static float xdpi = 0;
    private static final int MSG_SPLASH_OVER = 1;
    /**
     * Window in milliseconds in which a second back press exits, checked in isNeedQuit.
     */
    private static final long QUIT_DUR = 3000;
    /**
     * Set in onDestroy so that splash messages still queued with a 2000 ms delay do nothing once
     * the activity is gone.
     */
    private boolean isDestroy = false;
    private ImageView splashRoot;
    /**
     * Filled from the server reply in getSplashImage; only the first entry is shown.
     */
    ArrayList<FirstimageList> imgPathList = new ArrayList<>();
    String imagePath = "";

    private ImageView[] smileImgCur;
    private Button btn_login;
    private FrameLayout scroll_layout;
    private Context context;


    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            // Delayed messages can arrive after onDestroy; checking the flag keeps them from
            // touching views or starting activities.
            if (!isDestroy) {

                switch (msg.what) {
                    case MSG_SPLASH_OVER:
                        // While the first-start guide flag is set, only the guide is shown;
                        // btn_start later clears the flag and reveals the login button, so this
                        // branch never calls changView.
                        if (ConfigDao.getInstance().isFirstStartGuide()) {
                            scroll_layout.setVisibility(View.VISIBLE);

                        } else {

                            changView();
                        }
                        break;
                }
            }

        }
    };

    /**
     * A positive UID with CID 0 opens SetPersonalInfoActivity without finishing this screen; a
     * positive UID with any other CID opens the main tabs and finishes; a UID of 0 or less keeps
     * the user here with the login button visible.
     */
    private void changView() {
        scroll_layout.setVisibility(View.GONE);
        if (ConfigDao.getInstance().getUID() > 0) {
            if (ConfigDao.getInstance().getCID() == 0) {
                Intent intent = new Intent(SplashScreenActivity.this, SetPersonalInfoActivity.class);
                SplashScreenActivity.this.startActivity(intent);
            } else {
                SplashScreenActivity.this.toMainActivity();
            }
        } else {
            btn_login.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before content is set, so it comes before initView, which
        // calls setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Passing 0 and 0 suppresses the enter transition so the splash appears without animation.
        this.overridePendingTransition(0, 0);
        initView();
        getWidth();
        Logincount();


    }

    /**
     * 获取启动图
     */
    private void getSplashImage() {
        // Every branch of this callback leads to MSG_SPLASH_OVER, either directly after 2000 ms or
        // through loadImg's ready and failure callbacks, so routing still happens when the request
        // or the image fails.
        new FirstimageController().getFristimageParams(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof FirstimageEntity) {
                    FirstimageEntity firstimageEntity = (FirstimageEntity) data;
                    imgPathList.addAll(firstimageEntity.data);
                    if (imgPathList.isEmpty()) {
                        handler.sendEmptyMessageDelayed(MSG_SPLASH_OVER, 2000);
                        return;
                    }
                    // Backslashes are stripped from the address before use, so a value such as
                    // a\/b becomes a/b.
                    imagePath = imgPathList.get(0).image.replace("\\", "");
                    loadImg(imagePath);

                    // Saved under the same name that the ACTION_RE_LOGIN branch in initView reads
                    // back; commit writes it synchronously.
                    SharedPreferences pref = context.getSharedPreferences("SplashImage", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("SplashImage", imagePath);
                    editor.commit();

                } else if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                    handler.sendEmptyMessageDelayed(MSG_SPLASH_OVER, 2000);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_SPLASH_OVER, 2000);
                }
            }
        });

    }

    // 图片信息Bitmap形式
    public Bitmap getBitmap(String url) {
        // Downloads an image over HTTP and decodes it; any exception is only printed, so the
        // caller gets null on failure.
        URL iconUrl = null;
        URLConnection conn = null;
        int length = 0;   //图片长度

        Bitmap bm = null;

        try {
            iconUrl = new URL(url);
            conn = iconUrl.openConnection();
            // The cast expects an http or https URL; any other scheme throws ClassCastException,
            // caught below, giving null.
            HttpURLConnection http = (HttpURLConnection) conn;

            length = http.getContentLength();   //图片长度

            conn.connect();

            // 获得图像的字符流
            InputStream is = conn.getInputStream();

            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);

            // decodeStream returns null for data it cannot decode, and that null is returned
            // unchanged.
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();//关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;

    }

    /**
     * Starts the login-count request; the callback takes no action on the reply, so nothing on
     * this screen waits for it.
     */
    private void Logincount() {
        new LogincountController().getLogincountParams(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;


                }
            }


        });

    }


    private void initView() {

        setContentView(R.layout.activity_splash);
        // Must be set before getSplashImage or the re-login branch reach shared preferences
        // through it.
        context = this;
        splashRoot = (ImageView) findViewById(R.id.splash_root);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        splashRoot.setAnimation(animation);


        isDestroy = false;
        scroll_layout = (FrameLayout) findViewById(R.id.scroll_layout);

        btn_login = (Button) findViewById(R.id.btn_login);
        // Stays hidden until routing decides the user must log in, via changView or btn_start.
        btn_login.setVisibility(View.GONE);
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toLoginActivity();
            }
        });

        ImageButton btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        Intent intent = getIntent();
        String action = intent.getAction();

        if (ACTION_RE_LOGIN.equals(action)) {
            // Routing is queued before the saved image is requested, so this path does not wait
            // the 2000 ms used after a server fetch.
            handler.sendEmptyMessage(MSG_SPLASH_OVER);
            SharedPreferences pref = context.getSharedPreferences("SplashImage", MODE_PRIVATE);
            final String localpath = pref.getString("SplashImage", "");
            // Not loadImg, whose callbacks would route a second time.
            Glide.with(this).load(localpath).override(500, 200).diskCacheStrategy(DiskCacheStrategy.ALL).into(splashRoot);

        } else {
            getSplashImage();
        }

        initScrollLayout();

    }

    /**
     * Loads at a 500 by 200 override size and schedules MSG_SPLASH_OVER 2000 ms after the image
     * either appears or fails, so the splash stays up at least that long.
     */
    private void loadImg(final String url) {
        Glide.with(this).load(url).override(500, 200).diskCacheStrategy(DiskCacheStrategy.ALL).
                into(new GlideDrawableImageViewTarget(splashRoot) {

                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                        super.onResourceReady(drawable, anim);
                        handler.sendEmptyMessageDelayed(MSG_SPLASH_OVER, 2000);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        handler.sendEmptyMessageDelayed(MSG_SPLASH_OVER, 2000);
                    }
                });
    }


    private void toMainActivity() {

        Intent intent = new Intent(this, MainTabActivity.class);
        this.startActivity(intent);
        // Finishing keeps the splash out of the back stack; toLoginActivity and the personal-info
        // path leave it open.
        this.finish();

    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        this.startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so pending handler messages see it.
        isDestroy = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_start:
                // Clears the flag so later starts skip the guide; this tap shows the login button
                // directly instead of calling changView.
                ConfigDao.getInstance().setFirstStartGuide(false);

                btn_login.setVisibility(View.VISIBLE);
                scroll_layout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    private void initScrollLayout() {
        ScrollLayout smileCurPage = (ScrollLayout) this.findViewById(R.id.scr_education);
        int maxCurPage = 3;
        // The count of 3 must match the three indicator views in setSmileCurPage, which indexes 0
        // to 2.
        smileCurPage.setPageCount(maxCurPage);
        smileCurPage.setPageListener(new ScrollLayout.PageListener() {

            @Override
            public void page(int page) {
                setSmileCurPage(page);
            }
        });
    }

    /**
     * Looks up the three indicators once, then highlights the one at page and resets the rest; a
     * page outside 0 to 2 leaves all three in the normal state.
     */
    private void setSmileCurPage(int page) {
        if (smileImgCur == null) {
            smileImgCur = new ImageView[3];
            smileImgCur[0] = (ImageView) findViewById(R.id.face_iamge_button0);
            smileImgCur[1] = (ImageView) findViewById(R.id.face_iamge_button1);
            smileImgCur[2] = (ImageView) findViewById(R.id.face_iamge_button2);
        }

        for (int i = 0; i < smileImgCur.length; i++) {
            if (i == page) {
                smileImgCur[i].setBackgroundResource(R.drawable.icon_press);
            } else {
                smileImgCur[i].setBackgroundResource(R.drawable.icon_nor);

            }

        }
    }


    private void getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        xdpi = dm.xdpi;

        float density = dm.density;
        // Usable width in dp after a 30 dp margin; for example 1080 px at density 3 gives (1080 -
        // 90) / 3 = 330.
        taskWidth = (int) ((screenWidth - 30 * density) / density); //screenWidth是px, to dp
    }

    private long quitTime;

    /**
     * Exits only on a second press within QUIT_DUR, closing the activities AccountController
     * tracks before finishing this one.
     */
    @Override
    public void onBackPressed() {
        if (isNeedQuit()) {
            AccountController.finishAll();
            super.onBackPressed();
        }
    }

    private boolean isNeedQuit() {
        boolean needQuit;
        // quitTime starts at 0, so the first press falls into the else branch, records the time
        // and asks for another press; a second press 2000 ms later returns true, one 4000 ms later
        // starts over.
        if ((System.currentTimeMillis() - quitTime) < QUIT_DUR) {
            needQuit = true;
        } else {
            quitTime = System.currentTimeMillis();
            ToastUtil.showShortToast("再按一次退出程序");
            needQuit = false;
        }
        return needQuit;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation right after finishing, which covers every finish call,
        // including the one in toMainActivity.
        overridePendingTransition(R.anim.anim_activity_stay, R.anim.anim_activity_main_out);
    }


}
