/*
 * Shows a paged list of news of one type in an XListView that supports pull-to-refresh and
 * load-more. getNewsList(index) requests a page of R.string.size items starting at index, and its
 * callback passes the result to setListUI. setListUI either rebuilds the adapter for a first page
 * or appends to the accumulated entity list. The field entity is shared by the load-more offset,
 * the empty-state check and the item clicks. Opening the screen clears a per-type "new" flag and
 * always sends two local broadcasts.
 */
package com.brimero.yoyo.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.NewsController;
import com.brimero.yoyo.controller.custom.StatusBarController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.NewsListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.NewsListAdapter;
import com.brimero.yoyo.view.customview.pulltorefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsListActivity extends BaseActivity {
    private NewsController controller;
    private Context context;
    private RelativeLayout rl_loading;
    private XListView lv_school_news;
    private NewsListAdapter adapter;
    private NewsListEntity entity;
    private String title;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new NewsController();
        initView();
        getData();
    }

    private void getData() {
        getNewsList(0);
    }

    private void getNewsList(final int index) {
        // The page size comes from a string resource. Integer.valueOf throws NumberFormatException
        // if that string is not numeric.
        int size = Integer.valueOf(getString(R.string.size));
        controller.getNewsList(type, index, size, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof NewsListEntity) {
                    // index is passed through so setListUI can tell a fresh first page from an
                    // appended one.
                    setListUI((NewsListEntity) data, index);
                } else if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
                // This runs on every outcome, so the refresh and load-more indicators stop even
                // after an error. On success, setListUI also calls it.
                onLoaded();
                rl_loading.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        context = this;
        View view = LayoutInflater.from(this).inflate(R.layout.activity_news_list, null);
        setContentView(view);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 0);
        updateSubTitleBar(title, -1, null);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        lv_school_news = (XListView) findViewById(R.id.lv_school_news);
        lv_school_news.setOnItemClickListener(listener);
        // Load-more stays off until a page reports hasNext.
        lv_school_news.setPullLoadEnable(false);
        lv_school_news.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNewsList(0);
            }

            @Override
            public void onLoadMore() {
                // The offset equals the number of items already held, e.g. 20 loaded rows make the
                // next request start at 20. With no data it falls back to 0, which setListUI
                // treats as a first page.
                int index = 0;
                if (entity != null && entity.list != null) {
                    index = entity.list.size();
                }
                getNewsList(index);
            }
        });
        // Type 2 clears the notice flag and cancels its status-bar notification, type 3 clears the
        // guide flag, and type 4 clears the news flag. Other types change no flag, but both
        // broadcasts are still sent.
        if (type == 2) {
            UserConfigDao.getInstance().setNoticeNew(false);
            StatusBarController.getInstance().cancelNoticeNotification();
        } else if (type == 3) {
            UserConfigDao.getInstance().setGuideNew(false);
        } else if (type == 4) {
            UserConfigDao.getInstance().setNewsNew(false);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_TAB_NEW"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATE_NEWS_DOT"));
    }

    private void onLoaded() {
        lv_school_news.stopRefresh();
        lv_school_news.stopLoadMore();
        // The refresh time is shown in month-day hour:minute form, using the device's current
        // time.
        SimpleDateFormat temp = new SimpleDateFormat("MM-dd HH:mm");
        String time = temp.format(new Date());
        lv_school_news.setRefreshTime(time);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.clear();
        }
        controller = null;
        super.onDestroy();
    }

    private void setListUI(NewsListEntity entity, int startIndex) {
        if (entity != null) {
            // Index 0 comes from the first load or a pull-to-refresh. It discards the accumulated
            // list and installs a new adapter.
            if (startIndex == 0) {
                this.entity = entity;
                adapter = new NewsListAdapter(entity.list, context);
                lv_school_news.setAdapter(adapter);
            } else {
                // An appended page that arrives before any adapter exists is handled like a first
                // page.
                if (null == adapter) {
                    this.entity = entity;
                    adapter = new NewsListAdapter(entity.list, context);
                    lv_school_news.setAdapter(adapter);
                } else {
                    // The new rows are appended to this.entity.list, so the stored entity keeps
                    // the full concatenated list while its other fields stay those of the first
                    // page.
                    this.entity.list.addAll(entity.list);
                    adapter.setDataList(this.entity.list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // The empty-state tip appears whenever nothing has accumulated, including a first page
        // with an empty list.
        if (this.entity == null || this.entity.list == null || this.entity.list.size() == 0) {
            showTipsView(false, true, "一条信息也没有\n换个时间再来吧");
        } else {
            hideTipsView();
        }
        // Load-more follows the latest page's hasNext, so it switches off once the server reports
        // no further page.
        lv_school_news.setPullLoadEnable(entity.hasNext);
        onLoaded();
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
            Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
            // The row id is used as an index into the accumulated list to get the news id. No
            // "type" extra is sent, so the detail screen gets 0 and skips its flag clearing.
            intent.putExtra("id", entity.list.get((int) id).id);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    };
}
