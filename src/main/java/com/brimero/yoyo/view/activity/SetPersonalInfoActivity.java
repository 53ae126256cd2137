/*
 * Collects a new user's nickname, gender, intro, tag and avatar, then moves on to
 * MyCommunityListActivity. Name, intro and tag are edited in EditPersonalInfoActivity and come
 * back through onActivityResult under request code 0. Name and intro are also sent to the server
 * through LoginController. The avatar goes through a chain of results: the picker dialog starts
 * the camera or the gallery, the 1001 and 1005 branches start a 500 by 500 square crop into
 * output, and the 1006 branch decodes that file on a worker thread, uploads it and reports back
 * through handler. The fields uri, output, path and bitmap carry state between those steps.
 */
package com.brimero.yoyo.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.LoginController;
import com.brimero.yoyo.controller.utils.BitmapUtil;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.PictureTools;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.customview.CustomDialog;

public class SetPersonalInfoActivity extends BaseActivity {
    private NetworkImageView iv_head;
    private TextView tv_name;
    private TextView tv_gender;
    private TextView tv_intro;
    private TextView tv_tag;

    /**
     * One loading dialog is shared by the name, intro and avatar saves. It is created lazily in
     * showPicSelectDialog, saveName or saveIntro.
     */
    private Dialog loadingDialog;

    private LoginController controller;
    /**
     * Source image for cropping. It is set from the camera helper when that option is picked, or
     * from SendImageUtil in the 1005 branch.
     */
    private Uri uri;
    /**
     * Edge length passed as outputX and outputY of the crop, so with aspect 1:1 the cropped avatar
     * is 500 by 500.
     */
    private int avatarSize = 500;
    /**
     * Crop destination taken from PictureTools.getUri; the 1006 branch reads the cropped image
     * back from it.
     */
    private Uri output;

    /**
     * Temp file written by saveBitmap on the worker thread and read by saveAvatar as the upload
     * source.
     */
    private String path;
    /**
     * Decoded avatar, set on the worker thread and read later by handler's message 1 to show and
     * cache it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LoginController();
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_set_personal_info);
        String title = "完善个人资料";
        updateSubTitleBar(title, -1, null);

        // These rows share onClickListener, which branches on the clicked view's id.
        findViewById(R.id.ll_name).setOnClickListener(onClickListener);
        findViewById(R.id.ll_gender).setOnClickListener(onClickListener);
        findViewById(R.id.ll_intro).setOnClickListener(onClickListener);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_intro = (TextView) findViewById(R.id.tv_intro);

        View ll_tag = findViewById(R.id.ll_tag);
        ll_tag.setOnClickListener(onClickListener);

        iv_head = (NetworkImageView) findViewById(R.id.iv_head);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicSelectDialog();
            }
        });
        // The placeholder shows both while loading and on failure; the current avatar URL from
        // ConfigDao loads through the app's shared ImageLoader.
        iv_head.setErrorImageResId(R.drawable.personpic);
        iv_head.setDefaultImageResId(R.drawable.personpic);
        iv_head.setImageUrl(ConfigDao.getInstance().getAVATAR(), MainApplication.getImageLoader(), null);


        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_tag = (TextView) findViewById(R.id.tv_tag);

        //下一步
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and gender are required; intro may be empty and is stored as is.
                if (TextUtils.isEmpty(tv_name.getText())) {
                    ToastUtil.showShortToast("昵称不能为空");
                } else if (TextUtils.isEmpty(tv_gender.getText())) {
                    ToastUtil.showShortToast("性别不能为空");
                } else {
                    ConfigDao.getInstance().setUSERNAME(tv_name.getText().toString());
                    // Gender is stored as 1 only for the text 男 and as 0 otherwise, so 女 gives 0.
                    ConfigDao.getInstance().setGENDER(tv_gender.getText().toString().equals("男") ? 1 : 0);
                    ConfigDao.getInstance().setINTRO(tv_intro.getText().toString());
                    // finish is not called, so this screen stays on the back stack under the next
                    // one.
                    Intent intent = new Intent(SetPersonalInfoActivity.this, MyCommunityListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }



    /**
     * 启动头像选取对话框
     */
    public void showPicSelectDialog(){
        // Created here without being shown because handleBitmap later calls show on it with no
        // null check.
        if (loadingDialog== null){
            loadingDialog= CustomDialog.createCustomLoadingDialog(this);
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Index 0 takes a photo and index 1 opens the gallery; the order of items must match the
        // which checks below.
        CharSequence[] items={"拍照","从相册中选择"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which==0){
                    // The returned Uri is kept so the 1001 branch can check for the photo file and
                    // crop it.
                    uri = PictureTools.taskCameraPhoto2(SetPersonalInfoActivity.this, 12);
                }else if (which==1){
                    PictureTools.customGallery(SetPersonalInfoActivity.this);
                }
            }
        });
        builder.create().show();
    }

    /**
     * 选择性别
     */
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = {"男", "女"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any index other than 0 sets 女. The text is only displayed here and is written to
                // ConfigDao when Next is pressed.
                if (which == 0) {
                    tv_gender.setText("男");
                } else {
                    tv_gender.setText("女");
                }
            }
        });
        builder.show();
    }

    /**
     * Initialised with the instance, before onCreate, so initUI can attach it. The name, intro and
     * tag rows open EditPersonalInfoActivity with a type extra of 0, 1 or 2 and the current text,
     * all under request code 0; the gender row opens a dialog instead.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent = new Intent(SetPersonalInfoActivity.this, EditPersonalInfoActivity.class);
            if (id == R.id.ll_name) {
                intent.putExtra("type", 0);
                String text = tv_name.getText().toString();
                intent.putExtra("text", text);
                startActivityForResult(intent, 0);
            } else if (id == R.id.ll_gender) {
                showGenderDialog();
            } else if (id == R.id.ll_intro) {
                intent.putExtra("type", 1);
                String text = tv_intro.getText().toString();
                intent.putExtra("text", text);
                startActivityForResult(intent, 0);
            } else if (id == R.id.ll_tag) {
                intent.putExtra("type", 2);
                String text = tv_tag.getText().toString();
                intent.putExtra("text", text);
                startActivityForResult(intent, 0);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches test for returned data or an existing file rather than resultCode.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    // type falls back to 0, the name, if the extra is missing; empty text leaves
                    // every field unchanged.
                    int type = data.getIntExtra("type", 0);
                    String text = data.getStringExtra("text");
                    if (!StringUtil.isEmpty(text)) {
                        if (type == 0) {
                            // Name and intro go to the server while the view updates at once; the
                            // tag is only displayed, not saved.
                            saveName(text);
                            tv_name.setText(text);
                        } else if (type == 1) {
                            saveIntro(text);
                            tv_intro.setText(text);
                        } else if (type == 2) {
                            tv_tag.setText(text);
                        }
                    }
                }
                break;
            case 1001:
                // Works on uri from the camera choice. crop_type comes from
                // PictureTools.currentType, and the crop writes to a fresh output Uri.
                if(FileUtil.hasFile(uri.getPath())){
                    output = PictureTools.getUri();
                    int type = PictureTools.currentType;
                    Bundle bundle = new Bundle();
                    bundle.putInt("outputX", avatarSize);
                    bundle.putInt("outputY", avatarSize);
                    bundle.putInt("aspectX", 1);
                    bundle.putInt("aspectY", 1);
                    bundle.putInt("crop_type",type);
                    PictureTools.doCropPhoto(uri, this, bundle, output);
                }
                break;
            case 1005: {
                // The gallery pick is read back through SendImageUtil; a null Uri skips cropping.
                uri = SendImageUtil.getUri(this);
                if(uri!= null){
                    output = PictureTools.getUri();
                    int type = PictureTools.currentType;
                    Bundle bundle = new Bundle();
                    bundle.putInt("outputX", avatarSize);
                    bundle.putInt("outputY", avatarSize);
                    bundle.putInt("aspectX", 1);
                    bundle.putInt("aspectY", 1);
                    bundle.putInt("crop_type",type);
                    PictureTools.doCropPhoto(uri, this, bundle, output);
                }

            }
            break;
            case 1006:
                // Decoding and upload start only if the crop left a file at output.
                if(FileUtil.hasFile(output.getPath())){
                    handleBitmap(output);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog until the callback arrives. On a successful ResultEntity the name
     * is stored in ConfigDao and shown. The server's message is toasted either way, and any other
     * callback value shows the network error.
     */
    private void saveName(final String name) {
        if (loadingDialog == null) {
            loadingDialog = CustomDialog.createCustomLoadingDialog(this);
        }
        loadingDialog.show();
        controller.saveName(name, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                loadingDialog.dismiss();
                if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    if (resultEntity.isResult()) {
                        ConfigDao.getInstance().setUSERNAME(name);
                        tv_name.setText(name);
                    }
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

    /**
     * Same flow as saveName, for the intro field and ConfigDao's INTRO.
     */
    private void saveIntro(final String intro) {
        if (loadingDialog == null) {
            loadingDialog = CustomDialog.createCustomLoadingDialog(this);
        }
        loadingDialog.show();
        controller.saveIntro(intro, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                loadingDialog.dismiss();
                if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    if (resultEntity.isResult()) {
                        ConfigDao.getInstance().setINTRO(intro);
                        tv_intro.setText(intro);
                    }
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

    /**
     * Reads and decodes the image off the main thread. Outcomes reach the UI through handler: 2
     * means reading or decoding failed, and 0 or 1 come from the upload.
     */
    private void handleBitmap(final Uri uri) {
        // Relies on loadingDialog having been created by showPicSelectDialog, which starts the
        // avatar flow.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Uri is turned into a string and parsed back, and the whole file is read
                    // into memory before decoding.
                    byte[] cameraByte = PictureTools.streamToByteArray(getContentResolver().openInputStream(Uri.parse(uri.toString())));

                    Bitmap headBitmap = PictureTools.bytesToBitmap(cameraByte);
                    if (headBitmap == null){
                        handler.sendEmptyMessage(2);
                    }else {
                        bitmap =headBitmap;
                        // Saving and uploading continue on this worker thread; only the handler
                        // messages touch the UI.
                        saveBitmap(bitmap);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * The callback only posts to handler, so dialog and view updates run on the main thread. A
     * successful ResultEntity is reported as 1, and anything else as 0 (with a refusal attached).
     */
    private void saveAvatar() {
        controller.saveAvatar(path, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof ResultEntity && ((ResultEntity) data).isResult()) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, data));
                }
            }
        });
    }

    /**
     * Order matters: path must be written before saveAvatar, which uploads from that field.
     */
    private void saveBitmap(Bitmap bitmap) {
        path = saveAvatarTempBitmap(bitmap);
        BitmapUtil.getImage(path,path);
        saveAvatar();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the thread that creates the
     * activity, the main thread. It overrides dispatchMessage rather than handleMessage and still
     * calls super first; all three codes dismiss the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                loadingDialog.dismiss();
                if (msg.obj instanceof ResultEntity) {
                    ToastUtil.showShortToast(((ResultEntity) msg.obj).getMessage());
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            } else if (msg.what == 1) {
                loadingDialog.dismiss();
                // On success the decoded bitmap is cached under the current avatar URL and shown
                // directly, and then the URL is set on the view.
                saveAvatarBitmap(bitmap, ConfigDao.getInstance().getAVATAR());
                iv_head.setBitmap(bitmap);
                iv_head.setImageUrl(ConfigDao.getInstance().getAVATAR(), MainApplication.getImageLoader(), null);
            } else if (msg.what == 2){
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * The cache file name is the MD5 string of url plus .et, placed in the common file dir; the
     * url is then written back as the stored avatar.
     */
    private void saveAvatarBitmap(Bitmap bitmap, String url) {
        String name = StringUtil.getMD5Str(url);
        String name_avatar = name + ".et";
        String path = FileUtil.getCommonFileDir();
        PictureTools.saveBitmap(bitmap, path, name_avatar);
        ConfigDao.getInstance().setAVATAR(url);
    }

    /**
     * There is one temp file per user id, so repeated picks overwrite the same file. The returned
     * path joins the dir and the name with no separator added.
     */
    private String saveAvatarTempBitmap(Bitmap bitmap) {
        String path = FileUtil.getCommonFileDir();
        String name_avatar_temp = ConfigDao.getInstance().getUID() + "_avatar_temp" + ".et";
        PictureTools.saveBitmap(bitmap, path, name_avatar_temp);
        return path + name_avatar_temp;
    }

}
