/*
 * Lets the user rate a notice with a like or a dislike, write a comment of up to 500 characters,
 * attach photos and submit everything together. Photos from the camera or album are held in
 * SendImageUtil's shared store, which the grid adapter reads. That store survives a recreation but
 * is cleared when the activity really ends. On submit, BitmapController prepares the stored images
 * and its callback is posted to a Handler, which sends the notice id, text, rating and image paths
 * through AddCommentController. The result reaches onCallBack, which on success broadcasts
 * NEW_COMMENT locally and closes the screen.
 */
package com.brimero.yoyo.addforlu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ActivityController;
import com.brimero.yoyo.controller.custom.AddCommentController;
import com.brimero.yoyo.controller.custom.BitmapController;
import com.brimero.yoyo.controller.utils.PictureTools;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AddCommentlistEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.activity.BaseActivity;
import com.brimero.yoyo.view.activity.ImageFolderActivity;
import com.brimero.yoyo.view.activity.LocalImagePagerActivity;
import com.brimero.yoyo.view.adapter.StatusPhotosGridAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    public static final String NEW_COMMENT = "NEW_COMMENT";
    /**
     * Request code for the album picker; camera returns are matched on 1001 in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1;
    /**
     * Static so it outlives the activity instance. It is true from onSaveInstanceState until the
     * next onResume, and onDestroy reads it to decide whether the picked photos may be cleared.
     */
    private static boolean hasOnSaveInstanceState = false;
    /**
     * Rating chosen with the radio buttons: 0 until one is tapped, 1 for like, 2 for dislike.
     * Submit refuses 0.
     */
    int flag;
    /**
     * Camera output file recorded when the camera is launched and read back when it returns. It is
     * saved in the instance state so a recreated activity still finds it.
     */
    private String path;
    private int limit = 500;
    /**
     * Current length of the comment, kept up to date by the text watcher.
     */
    private int num = 0;
    private EditText comment_say;
    private String comment;
    private TextView num_limit;
    private RadioButton type_detail_im_diancai;
    private RadioButton type_detail_im_dianzan;
    private Button comment_commit;
    private ArrayList<AddCommentlistEntity> AddCommentlist;
    private int NoticeID;
    private Dialog loadingDialog;
    private GridView gv_photos;
    private StatusPhotosGridAdapter adapter;
    private ImageItem imageItem;
    /**
     * Moves the step after image processing onto the thread that created this handler, the main
     * thread here, whatever thread handleBitmaps calls back on. msg.obj must be a MyMessageEntity
     * whose data is a String array of image paths.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            MyMessageEntity myMessageEntity = (MyMessageEntity) msg.obj;
            String[] paths = (String[]) myMessageEntity.data;
            Log.e("lyf", "paths:" + paths);
            Intent it = getIntent();
            // The notice id comes from the launching intent and falls back to 88 when the extra is
            // absent.
            NoticeID = it.getIntExtra("noticeId", 88);
            String id = "" + ConfigDao.getInstance().getUID();
            // Sends the comment field that onClick set before processing began, the rating flag of
            // 1 or 2, and the processed paths.
            new AddCommentController().getAddCommentParams(NoticeID + "", comment, flag, paths, new SimpleCallback() {

                @Override
                public void onCallback(Object data) {
                    onCallBack(data);
                }
            });
        }
    };
    /**
     * Every grid cell, whether a photo or the add slot, goes to showPicSelectDialog with its
     * position.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            showPicSelectDialog(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddCommentlist = new ArrayList<AddCommentlistEntity>();
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_comment, null);
        setContentView(view);
        updateSubTitleBar("评论", -1, null);
        comment_commit = (Button) findViewById(R.id.comment_commit);// 评论提交按钮

        comment_commit.setOnClickListener(this);
        type_detail_im_dianzan = (RadioButton) findViewById(R.id.type_detail_im_dianzan);// 点赞
        type_detail_im_dianzan.setOnClickListener(this);
        type_detail_im_diancai = (RadioButton) findViewById(R.id.type_detail_im_cai);// 点踩
        type_detail_im_diancai.setOnClickListener(this);

        comment_say = (EditText) findViewById(R.id.comment_say);// 评论内容
        num_limit = (TextView) findViewById(R.id.num_limit);// 评论字数限制
        // 设置评论字数限制
        comment_say.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        comment_say.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                num = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // onTextChanged sees the new text, so this length replaces the one taken before
                // the change.
                num = charSequence.length();
                num_limit.setText("(" + num + "/" + limit + ")");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Above 480 characters the counter turns red as a warning: 481 characters shows
                // red, 480 shows black.
                if (num > 480) {
                    num_limit.setTextColor(Color.RED);// 变红
                } else if (num <= 480) {
                    num_limit.setTextColor(Color.BLACK);// 变黑
                }
            }
        });

        gv_photos = (GridView) findViewById(R.id.gv_photos);
        adapter = new StatusPhotosGridAdapter(this, hasOnSaveInstanceState);
        gv_photos.setAdapter(adapter);
        gv_photos.setOnItemClickListener(listener);
        gv_photos.setVisibility(View.VISIBLE);
    }

    /**
     * 处理提交评论的回调数据
     */
    private void onCallBack(Object data) {
        // showLoadingDialog runs before image processing starts, so the dialog exists by the time
        // this callback arrives.
        loadingDialog.dismiss();
        // A null result is treated as a network or server failure.
        if (data != null) {
            ResultEntity resultEntity = (ResultEntity) data;
            //data是返回的结果
            ToastUtil.showShortToast(resultEntity.getMessage());
            // Only a success result broadcasts NEW_COMMENT and closes the screen. On failure the
            // text stays in place so the user can submit again.
            if (resultEntity.isResult()) {
                Intent rIntent = new Intent(NEW_COMMENT);
                LocalBroadcastManager
                        .getInstance(CommentActivity.this).sendBroadcast(rIntent);

                finish();
            }
        } else {
            ToastUtil.showShortToast(R.string.network_or_server_error);
        }

    }

    // 点赞点踩及提交事件判断
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.type_detail_im_dianzan:
                // The isChecked test leaves flag as it was if the click left the button unchecked.
                if (type_detail_im_dianzan.isChecked()) {
                    flag = 1;

                }
                break;
            case R.id.type_detail_im_cai:
                if (type_detail_im_diancai.isChecked()) {
                    flag = 2;

                }
                break;

            case R.id.comment_commit:

                // Both checks run before any image work, so an unrated or empty comment never
                // shows the loading dialog.
                if (flag == 0) {
                    ToastUtil.showShortToast("您没点赞或踩，不能提交评论");
                    return;
                }

                if (comment_say.getText().toString() == null || comment_say.getText().toString().equals("")) {
                    ToastUtil.showShortToast("您没有发表任何评论");
                    return;
                }
                comment = comment_say.getText().toString();

                // The dialog goes up before processing starts and is dismissed only in onCallBack.
                showLoadingDialog();
                // Processes every item now in SendImageUtil. The callback only posts a message,
                // and the handler then builds the request on its own thread.
                BitmapController.getInstance().handleBitmaps(SendImageUtil
                        .getItems(), new SimpleCallback() {
                            @Override
                            public void onCallback(Object data) {
                                Log.e("lyf", "data:" + data);
                                handler.sendMessage(handler.obtainMessage(
                                        0, new MyMessageEntity(data, comment)));
                            }
                        }
                );


                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_IMAGE is handled whatever the result code. Only the grid is redrawn here;
        // nothing is read from the returned intent.
        switch (requestCode) {
            case REQUEST_IMAGE: {
                try {
                    adapter.notifyDataSetChanged();
                    // The grid's height is recomputed from its children so that a new row becomes
                    // visible.
                    ActivityController.setGridViewHeightBasedOnChildren(gv_photos);
                } catch (Exception e) {
                    com.brimero.yoyo.controller.utils.Log.d("Exception", e.toString());
                }
                break;
            }
            // 拍照返回
            case 1001: {
                // A cancelled camera adds nothing.
                if (resultCode == RESULT_OK) {
                    ExifInterface exifInterface = null;
                    try {
                        // Reading the EXIF header fails for a missing or unreadable file. In that
                        // case exifInterface stays null and the photo is skipped.
                        exifInterface = new ExifInterface(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (exifInterface != null) {
                        // -1 stands in when the photo has no orientation tag; the value is stored
                        // with the item.
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                        // The item is appended to the shared store that both the grid adapter and
                        // the submit step read.
                        imageItem = new ImageItem("111", path, new Date(System.currentTimeMillis()),
                                orientation);
                        SendImageUtil.addItem(imageItem);
                        if (adapter != null && gv_photos != null) {
                            adapter.notifyDataSetChanged();
                            ActivityController.setGridViewHeightBasedOnChildren(gv_photos);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showPicSelectDialog(int position) {
        hideSoftKeyBoard(this);
        // The grid has one cell beyond the stored photos. With 3 photos, positions 0 to 2 open the
        // viewer, while position 3, equal to the item count, offers to add a photo. With an empty
        // store, every position goes to the add branch.
        if (!SendImageUtil.isEmpty() && position != SendImageUtil.getItemSize()) {
            showPhotos(position);
        } else {


            if (SendImageUtil.isFull()) {
                String maxPicStr = "9";
                String confirmStr = getString(R.string.tip_task_photo_too_long, maxPicStr);
                ToastUtil.showShortToast(confirmStr);
            } else {

                AlertDialog.Builder ad = new AlertDialog.Builder(this);

                CharSequence[] singleChoiceIitem = new CharSequence[]{"拍照", "从相册中选择"};

                ad.setItems(singleChoiceIitem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            // The returned file path is kept so the camera return under case 1001
                            // can find the photo.
                            path = PictureTools.taskCameraPhotoForCircle(CommentActivity.this, 12);

                        } else if (i == 1) {

                            Intent intent = new Intent(CommentActivity.this, ImageFolderActivity.class);
                            // Multiple selection is switched on before the album picker opens.
                            SendImageUtil.setIsSingleSelect(false);
                            startActivityForResult(intent, REQUEST_IMAGE);

                        }
                    }
                });
                ad.create().show();
            }
        }
    }

    private void showPhotos(final int position) {
        Intent intent = new Intent(this, LocalImagePagerActivity.class);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        // Marks the coming destroy as part of a recreation, so onDestroy keeps the picked photos.
        hasOnSaveInstanceState = true;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending camera path so a camera result that arrives after recreation can
        // still be read.
        path = savedInstanceState.getString("path");
        // The adapter reads the shared store, so redrawing it brings back the photos kept across
        // recreation.
        if (adapter != null && gv_photos != null) {
            adapter.notifyDataSetChanged();
            ActivityController.setGridViewHeightBasedOnChildren(gv_photos);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws from the shared store so changes made while another screen was on top show
            // up.
            adapter.notifyDataSetChanged();
        }
        // Resetting the flag here means a later destroy with no new save will clear the photos.
        hasOnSaveInstanceState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Photos are dropped only when the activity ends for good; after a state save they are
        // kept for the recreated instance.
        if (!hasOnSaveInstanceState) {
            SendImageUtil.clear();
        }
    }


    private void showLoadingDialog() {
        // Created on the first submission and reused for later ones.
        if (loadingDialog == null) {
            loadingDialog = CustomDialog.createCustomLoadingDialog(
                    this);
        }
        loadingDialog.show();
    }

    /**
     * Carries the processed image data and the comment text from the processing callback to the
     * handler.
     */
    class MyMessageEntity {

        public MyMessageEntity(Object data, String message) {
            super();
            this.data = data;
            this.message = message;
        }

        Object data;
        String message;
    }

}
