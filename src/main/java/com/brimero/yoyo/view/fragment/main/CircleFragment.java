/*
 * Shows a paged feed of circle posts in a pull-to-refresh list, with a header banner for the count
 * of new messages. getData(startIndex) asks CircleController for one page; its callback either
 * replaces entity with a first page or appends a later page to it. setUI then pushes entity into
 * CircleAdapter, turns load-more on or off from hasNext and picks between the list and an empty
 * tip. Pulling down reloads from index 0 and pulling up continues from the number of posts held.
 * Local broadcasts refresh the banner count or reload the feed.
 */
package com.brimero.yoyo.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.custom.CircleController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.CircleEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.UserEntity;
import com.brimero.yoyo.view.activity.CircleMessageListActivity;
import com.brimero.yoyo.view.activity.CircleUpdateStatusActivity;
import com.brimero.yoyo.view.adapter.CircleAdapter;
import com.brimero.yoyo.view.customview.pulltorefresh.XListView;
import com.brimero.yoyo.view.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CircleFragment extends BaseFragment {
    private static CircleFragment sFragment;
    private XListView list_view;
    private CircleAdapter adapter;
    private CircleController controller;
    /**
     * The feed held so far: the newest first page plus any pages appended to its list, or null
     * until a page arrives. Both the adapter and the load-more offset read from it.
     */
    private CircleEntity entity;
    private View headerView;
    private LinearLayout ll_message;
    private NetworkImageView iv_my_avatar;
    private TextView tv_message;
    private RelativeLayout rl_loading;
    /**
     * Sent after each first page that carries a profile, and received by this fragment itself to
     * refresh the banner count.
     */
    public static final String ACTION_CIRCLE_MESSAGE_CHANGED = "ACTION_CIRCLE_MESSAGE_CHANGED";

    /**
     * 刷新/加载更多监听器
     */
    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            getData(0);
        }

        @Override
        public void onLoadMore() {
            // The next page starts after the posts already held: with 20 posts loaded the request
            // asks from index 20. With nothing held it starts at 0, like a refresh.
            int startIndex = 0;
            if (entity != null && entity.list != null) {
                startIndex = entity.list.size();
                Log.e("CircleFragment", "动态页：" + startIndex);
            }
            getData(startIndex);
        }

    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ll_message:
                    Intent intent = new Intent(getActivity(), CircleMessageListActivity.class);
                    intent.putExtra("title", "动态消息");
                    startActivity(intent);
                    // The banner is visible only after setMessageView found a profile with a
                    // positive count, so entity.profile is set whenever it can be clicked. Zeroing
                    // the count keeps the banner hidden until a new page or broadcast sets a count
                    // again.
                    entity.profile.messageCount = 0;
                    ll_message.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public static CircleFragment newInstance() {
        if (sFragment == null) {
            sFragment = new CircleFragment();
        }
        return sFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextView = inflater.inflate(R.layout.fragment_circle, container, false);
        initUI(contextView);
        // initUI must run before initData, because getData(0) calls the controller that initUI
        // creates.
        initData();
        registerNewReceivers();
        return contextView;
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public void onDestroy() {
        unregisterNewReceivers();
        controller = null;
        super.onDestroy();
    }

    @Override
    protected void initUI(View view) {
        list_view = (XListView) view.findViewById(R.id.list_view);
        list_view.setXListViewListener(ixListViewListener);
        // Load-more stays off until a page's hasNext turns it on in setUI.
        list_view.setPullLoadEnable(false);// 设置加载更多按钮不可用
        list_view.setPullRefreshEnable(true);// 设置刷新按钮可用

        // The header is added before setAdapter, the only order ListView accepts on older platform
        // versions.
        initHeader();

        // entity is still null here; the first page reaches the adapter later through setData in
        // setUI.
        adapter = new CircleAdapter(getActivity(), entity);
        list_view.setAdapter(adapter);

        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);

        controller = new CircleController();
    }

    private void getData() {
        // Sets the title bar each time initData runs. Its edit button stops visitors with a toast
        // and opens the post screen for any other user.
        updateSubTitleBar(contextView, "动态", R.drawable.icon_edit_forums, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserEntity.isVisitor()) {
                    ToastUtil.showShortToast("此功能仅对业主开放");
                    return;
                }
                showDialog();
            }
        });
        setleftTitleBarBtnVisable(contextView, View.INVISIBLE);
        getData(0);
    }

    private void initHeader() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_class_circle, null);

        ll_message = (LinearLayout) headerView.findViewById(R.id.ll_message);
        iv_my_avatar = (NetworkImageView) headerView.findViewById(R.id.iv_my_avatar);
        tv_message = (TextView) headerView.findViewById(R.id.tv_message);
        list_view.addHeaderView(headerView, null, false);

        ll_message.setOnClickListener(onClickListener);
    }

    /**
     * Does nothing while entity is null. startIndex 0 hands the new entity to the adapter with
     * setData; any other value only calls notifyDataSetChanged, because a later page is added to
     * entity's existing list in place.
     */
    private void setUI(int startIndex) {
        if (entity != null) {
            setMessageView();
            sendTabNewBroadcast();

            if (adapter == null) {
                adapter = new CircleAdapter(getActivity(), entity);
                list_view.setAdapter(adapter);
            } else {
                // 判断是点击刷新按钮，还是加载按钮
                if (startIndex == 0) {
                    adapter.setData(entity);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            // 判断是否有下一页
            list_view.setPullLoadEnable(entity.hasNext);

            // 判断是否有数据
            if (entity.list == null || entity.list.isEmpty()) {
                showTipsView(contextView, false, true, "一条动态也没有");
            } else {
                hideTipsView(contextView);
            }
        }
    }

    /**
     * Shows the banner, with the count text and the avatar from profile.messageAvatar, only when a
     * profile reports more than zero new messages; otherwise the banner is hidden.
     */
    private void setMessageView() {
        if (entity != null && entity.profile != null && entity.profile.messageCount > 0) {
            ll_message.setVisibility(View.VISIBLE);

            tv_message.setText(entity.profile.messageCount + "条新消息");
            AccountController.setAvatar(iv_my_avatar, entity.profile.messageAvatar);
        } else {
            ll_message.setVisibility(View.GONE);
        }

    }

    /**
     * 停止刷新加载
     */
    private void onLoad() {
        // Called after every reply, success or failure, so both the refresh and load-more
        // indicators stop. The refresh label gets the current month, day, hour and minute.
        list_view.stopRefresh();
        list_view.stopLoadMore();
        SimpleDateFormat temp = new SimpleDateFormat("MM-dd HH:mm");
        String time = temp.format(new Date());
        list_view.setRefreshTime(time);
    }

    /**
     * 获取数据
     *
     * @param startIndex
     */
    private void getData(final int startIndex) {
        // The page size is the R.string.size resource parsed as an integer; a non-numeric value
        // throws NumberFormatException here.
        int size = Integer.valueOf(getString(R.string.size));
        // held captures the feed as it was when the request went out, so the callback can tell
        // whether a refresh replaced entity while this page was loading.
        final CircleEntity held = entity;
        controller.getCircle(startIndex, size, new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                if (data instanceof CircleEntity) {
                    // The first page, or any page when nothing is held yet, replaces entity. Later
                    // pages are appended in place and take hasNext from the newest page; one
                    // asked after a list that a refresh has replaced since is dropped.
                    if (startIndex == 0 || entity == null) {
                        entity = (CircleEntity) data;

                        // 更新消息事件
                        if (entity != null && entity.profile != null) {
                            // The count is stored in UserConfigDao before the broadcast, because
                            // this fragment's receiver reads it back from there.
                            UserConfigDao.getInstance().setCircleMessageNew(entity.profile.messageCount);
                            Intent intent = new Intent(ACTION_CIRCLE_MESSAGE_CHANGED);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    } else if (entity == held) {
                        CircleEntity circleEntity = (CircleEntity) data;
                        entity.list.addAll(circleEntity.list);
                        entity.hasNext = circleEntity.hasNext;
                    }
                    setUI(startIndex);
                } else if (data instanceof ResultEntity) {
                    // A ResultEntity carries a server message: on the first page it becomes the
                    // tip and load-more is turned off; on later pages it is only toasted and the
                    // held list stays.
                    ResultEntity resultEntity = (ResultEntity) data;
                    if (startIndex == 0) {
                        showTipsView(contextView, false, true, resultEntity.getMessage());
                        list_view.setPullLoadEnable(false);
                        setMessageView();
                    } else {
                        ToastUtil.showShortToast(resultEntity.getMessage());
                    }
                } else {
                    // Any other reply, null included, counts as a network or server error, with
                    // the same split between first and later pages.
                    if (startIndex == 0) {
                        showTipsView(contextView, false, true, MainApplication.getContext().getString(R.string.network_or_server_error));
                        list_view.setPullLoadEnable(false);
                        setMessageView();
                    } else {
                        ToastUtil.showShortToast(R.string.network_or_server_error);
                    }
                }
                // Runs on every path, so the loading overlay and pull indicators never stay on
                // after a reply.
                rl_loading.setVisibility(View.GONE);
                onLoad();
            }
        });
    }

    private void showDialog() {
        Intent intent = new Intent(getActivity(), CircleUpdateStatusActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("title", "发布动态");
        startActivityForResult(intent, 0);
    }

    private void sendTabNewBroadcast() {
    }

    void registerNewReceivers() {
        // A view made again before onDestroy replaces the receiver of the last one.
        unregisterNewReceivers();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(ACTION_CIRCLE_MESSAGE_CHANGED);
        orderFilter.addAction("NEW_CIRCLE");
        orderFilter.addAction("UPDATE_COMMUNITY");
        newReceiver = new NewBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
    }

    /**
     * Exceptions from unregistering are ignored; clearing newReceiver afterwards makes a second
     * call do nothing.
     */
    void unregisterNewReceivers() {
        if (newReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
            } catch (Exception ex) {

            }
            newReceiver = null;
        }
    }

    private BroadcastReceiver newReceiver = null;

    /**
     * ACTION_CIRCLE_MESSAGE_CHANGED copies the stored count into the held profile and redraws the
     * banner. NEW_CIRCLE and UPDATE_COMMUNITY show the loading overlay and reload from index 0,
     * which replaces the feed. Other actions and a null intent do nothing.
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (ACTION_CIRCLE_MESSAGE_CHANGED.equals(action)) {
                    if (entity != null && entity.profile != null) {
                        entity.profile.messageCount = UserConfigDao.getInstance().getCircleMessageNew();
                    }
                    setMessageView();
                } else if ("NEW_CIRCLE".equals(action) || "UPDATE_COMMUNITY".equals(action)) {
                    rl_loading.setVisibility(View.VISIBLE);
                    getData(0);
                }

            }

        }

    }

}
