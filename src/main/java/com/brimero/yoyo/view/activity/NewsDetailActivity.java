/*
 * Shows one news item fetched by id. onCreate creates a NewsController, then initView reads the
 * "title", "id" and "type" extras, and getData requests the detail while the loading overlay is
 * visible. The callback renders the title, the formatted time and the HTML body through setView,
 * or shows a toast when there is no item. The lifecycle overrides forward resume and pause to the
 * WebView and destroy it with the activity. When opened with type 2 it also clears the notice flag
 * and sends two local broadcasts.
 */
package com.brimero.yoyo.view.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.NewsController;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.WebViewUtil;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.NewsEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

/**
 * 资讯详情
 *
 */
public class NewsDetailActivity extends BaseActivity {
    private NewsController controller;
    private long newsId;
    private RelativeLayout rl_loading;
    private TextView tv_title, tv_time;
    private WebView web_view;
    private NewsEntity entity;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new NewsController();
        // initView must run first because getData uses rl_loading and newsId, which are set there.
        initView();
        getData();
    }

    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_news_detail, null);
        setContentView(view);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A missing "id" extra gives 0, and that id is still sent to the controller.
        newsId = intent.getLongExtra("id", 0);
        type = intent.getIntExtra("type", 0);
        updateSubTitleBar(title, -1, null);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        web_view = (WebView) findViewById(R.id.tv_content);
        // Only type 2 clears the "notice new" flag and sends ACTION_TAB_NEW and UPDATE_NEWS_DOT.
        // Any other type, including the default 0, leaves both untouched.
        if (type == 2) {
            UserConfigDao.getInstance().setNoticeNew(false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_TAB_NEW"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATE_NEWS_DOT"));
        }
    }

    private void setView(NewsEntity entity) {
        if (entity != null) {
            tv_title.setText(entity.title);
            // create_time is in seconds and is scaled to milliseconds, e.g. 1500000000 becomes
            // 1500000000000. The L literal makes the product a long.
            tv_time.setText(DateUtil.formatTime(entity.create_time * 1000L));
            WebViewUtil.setWebView(web_view, entity.message);
        }
    }

    private void getData() {
        rl_loading.setVisibility(View.VISIBLE);
        controller.getNewsDetail(newsId, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // The overlay is hidden first, so it disappears on every outcome.
                rl_loading.setVisibility(View.GONE);
                if (data instanceof NewsEntity) {
                    entity = (NewsEntity) data;
                    setView(entity);
                } else if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    // A ResultEntity means the server replied without a news item. Its string form
                    // is toasted and the content area stays visible.
                    ToastUtil.showShortToast(resultEntity.toString());
                } else {
                    // Any other result, including null, hides the whole content area before
                    // showing the generic network error toast.
                    findViewById(R.id.rl_content).setVisibility(View.GONE);
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        // Resuming the WebView together with the activity restarts the page's processing that
        // onPause stopped.
        if (web_view != null) {
            web_view.onResume();
        }
        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        if (web_view != null) {
            web_view.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden and destroyed before super.onDestroy, so it must not be touched
        // after this point.
        if (web_view != null) {
            web_view.setVisibility(View.GONE);
            web_view.destroy();
        }
        controller = null;
        super.onDestroy();
    }

}
