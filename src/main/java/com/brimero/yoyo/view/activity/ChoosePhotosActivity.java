/*
 * Shows the photos of one album bucket in a grid and collects the user's picks into SendImageUtil.
 * AlbumHelper supplies the bucket selected by the "position" extra. checkedList starts from the
 * selection already held in SendImageUtil and is shared with AlbumGridViewAdapter, so the grid and
 * the title count read the same list. In single-select mode the first tap hands that photo over
 * and finishes; otherwise taps toggle photos up to maxNum and the finish button hands over the
 * list.
 */
package com.brimero.yoyo.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.album.AlbumHelper;
import com.brimero.yoyo.controller.utils.album.ImageBucket;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.view.adapter.AlbumGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册页面,显示指定相册中的照片
 */
public class ChoosePhotosActivity extends BaseActivity {

    private ArrayList<ImageItem> dataList = new ArrayList<>();

    private ArrayList<ImageItem> checkedList = new ArrayList<>();
    private AlbumGridViewAdapter gridImageAdapter;
    private String title;
    private boolean isSingleSelect;
    /**
     * Selection cap for multi-select mode; because it is static and not final, other code can
     * change it, and each tap reads the current value.
     */
    public static int maxNum = 9;
    public static final String ACTION_PHOTOS_CHANGED = "ACTION_PHOTOS_CHANGED";
    /**
     * Registered in init and unregistered in onDestroy; on any matching broadcast it only redraws
     * the grid from the adapter's current data.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();  //通知改变
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photos);
        
        Intent intent = getIntent();
        title = intent.getStringExtra("folderName");
        int position = intent.getIntExtra("position", 0);

        // 获取指定需要的图片集
        AlbumHelper albumHelper = AlbumHelper.getHelper();
        albumHelper.init(getApplicationContext());
        List<ImageBucket> contentList = albumHelper.getImages();


        // position picks a bucket from the helper's list and defaults to 0; dataList then refers
        // to that bucket's imageList instead of the empty list it was initialised with.
        dataList = contentList.get(position).imageList;
        isSingleSelect = SendImageUtil.isSingleSelect();

        // Titles over 9 characters keep their first 9 characters and gain "...". A 12-character
        // name shows 9 characters plus the dots, and a 9-character name is shown whole.
        if (title.length() > 9) {
            title = title.substring(0, 9) + "...";
        }

        if (isSingleSelect) {    // 单选模式下不显示完成按钮
            updateSubTitleBar(title, -1, null);
        } else {
            updateSubTitleTextBar(title, getString(R.string.finish), finishListener); //完成的监听器
        }

        init();
        initListener();
        isShowOkBt();
    }

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateRightTextBtn(false);   //完成按钮的状态变化
            sendPhotos();
        }
    };

    // 发送照片
    private void sendPhotos() {
        // The shared selection in SendImageUtil is replaced with checkedList, and RESULT_OK tells
        // the caller a selection is ready.
        SendImageUtil.clearAndAddAll(checkedList);
        setResult(RESULT_OK);    //返回
        finish();
    }
    private void init() {

        IntentFilter filter = new IntentFilter("ACTION_PHOTOS_CHANGED");   //注册本地广播
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        GridView gridView = (GridView) findViewById(R.id.showallphoto_myGrid);

        // Photos already in SendImageUtil start out checked, and a finish hands them back together
        // with any new picks.
        if (!SendImageUtil.isEmpty()) {
            checkedList.addAll(SendImageUtil.getItems());
        }
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList, checkedList);
        gridView.setAdapter(gridImageAdapter);

    }

    private void initListener() {


        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final ToggleButton toggleButton, int position,
                                    boolean isChecked, Button chooseBt) {
                // In single-select mode the tapped photo is added and sent at once, so the count
                // limit and finish button play no part.
                if (isSingleSelect) {       //如果是单独选取图片
                    chooseBt.setVisibility(View.VISIBLE);
                    checkedList.add(dataList.get(position));  //当被选中时，添加该图片的信息
                    sendPhotos();                                              //发送该图片
                } else {
                    // With maxNum at 9 and nine photos already checked, a tenth check is undone,
                    // its badge hidden and a toast shown. Returning here skips isShowOkBt, so the
                    // title and button stay as they were. Unchecking is never blocked.
                    if (checkedList.size() >= maxNum && isChecked) {   //大于要求选取的图片数目，提示信息
                        chooseBt.setVisibility(View.GONE);
                        toggleButton.setChecked(false);
                        ToastUtil.showShortToast(getString(R.string.only_choose_num));
                        return;
                    }
                    if (isChecked) {                                   //当被选中时
                        chooseBt.setVisibility(View.VISIBLE);
                        checkedList.add(dataList.get(position));  //当被选中时，添加该图片的信息
                        if (!isSingleSelect) {
                            updateTitleText(title + "(" + checkedList.size() + "/" + maxNum + ")");   //更新标题
                        }

                    } else {
                        chooseBt.setVisibility(View.GONE);      //未被选中时
                        // List.remove matches by equals, so the ImageItem taken from dataList must
                        // match the one added when the photo was checked.
                        checkedList.remove(dataList.get(position));
                        if (!isSingleSelect) {
                            updateTitleText(title + "(" + checkedList.size() + "/" + maxNum + ")");     //标题改变
                        }
                    }
                }

                isShowOkBt();          //完成按钮的显示
            }
        });

    }

    /**
     * In multi-select mode the title becomes the folder name plus (count/max): a folder named
     * Camera with 3 picks shows Camera(3/9). The finish button is enabled with black text only
     * when at least one photo is checked.
     */
    public void isShowOkBt() {
        if (!isSingleSelect) {
            updateTitleText(title + "(" + checkedList.size() + "/" + maxNum + ")");
        }
        if (checkedList.size() > 0) {
            updateRightTextBtn(true);         //如果大于0，启用完成按钮并改变文字颜色
            updateRightTextColor(R.color.black);
        } else {
            updateRightTextBtn(false);       //否则禁用完成按钮
            updateRightTextColor(R.color.albumback);
        }

    }

    @Override
    protected void onRestart() {
        // Refreshes the title count and finish button from checkedList whenever the activity
        // restarts after being stopped.
        isShowOkBt();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
