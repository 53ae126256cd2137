/*
 * Runs an app update flow on one Activity. The constructor builds a Handler on the calling thread
 * that takes three kinds of message: a version check result, download progress, and download
 * completion. showDownloadProgress opens a progress dialog and streams the APK on a worker thread,
 * which posts percentages, negative failure codes or the saved file path back to that Handler. A
 * newer version code makes the Handler show a non-cancelable dialog whose confirm button calls
 * showDownloadProgress. The progress and finish cases use views and a dialog that only exist after
 * showDownloadProgress has run.
 */
package com.brimero.yoyo.controller.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.Version;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * FileName:CheckUpdateUtils.java
 * </P>
 * <p>
 * Description:升级更新工具类
 * </P>
 *
 */
public class CheckUpdateUtils {
    // 升级状态；type标记处理外层使用
    public static final int TYPE_UPDATE=0;
    // 下载状态；type标记处理外层使用
    public final static int TYPE_DOWNLOAD=1;

    /**
     * Message what codes for myHandler: a check result in obj, progress with arg1 as a percent or
     * a negative failure code, and completion with the APK path in obj.
     */
    public final static int FLG_MAIN_CHECK_UPDATE = 107;
    public final static int FLG_MAIN_DOWNLOAD_PROCESS = 108;
    public final static int FLG_MAIN_DOWNLOAD_FINISHED = 109;
    public static final int TPYE_Proposal = 1;
    /**
     * Compared against version.type; a type of 0 means a forced update and removes the cancel
     * button's label.
     */
    public static final int TPYE_Force = 0;
    public Activity context;
    private TextView tv_progressvalue; // 下载百分比的TXT
    private ProgressBar progress; // 下载进度条
    private Dialog downloadProgress; // 下载的动画框

    /**
     * <p>
     * Constructor:构造方法
     * </P>
     *
     * @param mContext
     */
    public CheckUpdateUtils( Activity mContext ) {
        context = mContext;
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be built on a thread that has one, normally the main thread.
        myHandler = new Handler() {
            public void handleMessage( Message msg ) {
                switch ( msg.what ) {
                    case FLG_MAIN_CHECK_UPDATE:
                        if (context==null || context.isFinishing()) {
                            return;
                        }
                        // Only a Version object goes on; a null or Boolean obj carries no version
                        // and ends the handling silently.
                        if (msg.obj==null || msg.obj instanceof Boolean){
                            return;
                        }
                        final Version version = (Version)msg.obj;
                        int versionCode = version.code;
                        int versionCodeLocle = PackageUtil.getVersionCode();
                        // For example, a server code of 12 against an installed 11 shows the
                        // prompt, while an equal or lower code does nothing.
                        if ( versionCode> versionCodeLocle ) { //服务器上的版本比本地的新
                            String updateUrl = version.url;
                            // With no download URL, there is nothing to fetch, so no prompt
                            // appears.
                            if (updateUrl==null || "".equals(updateUrl)){
                                return;
                            }
                            String title = context.getString(R.string.app_has_new);
                            String leftString = context.getString(R.string.check_update_ok);
                            String rightString =  context.getString(R.string.check_update_cancel);
                            // Confirm starts the download in update mode, so a failure there
                            // reports -100; the other button only dismisses.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog , int which ) {
                                    if ( which == CustomDialog.LEFT_BUTTON_CLICK ) {
                                        dialog.dismiss();
                                        showDownloadProgress(version.url , TYPE_UPDATE);
                                    } else if ( which == CustomDialog.RIGHT_BUTTON_CLICK ) {
                                        dialog.dismiss();
                                    }
                                }
                            };
                            if ( version.type == TPYE_Force ) { // 强制更新只有确定按钮
                                rightString = null;
                            }
                            // A non-empty release note replaces the default new-version text in
                            // the dialog.
                            if (!StringUtil.isEmpty(version.note)){
                                 title = version.note;
                            }
                            Dialog dialog = CustomDialog.createCustomDialogCommon(context, "版本更新", title, leftString, rightString, listener);
                            // Blocks cancelling by the back key or an outside touch, so the user
                            // must answer through a button.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        return;
                    case FLG_MAIN_DOWNLOAD_PROCESS: // 下载进度
                        // -100 and -99 are the worker thread's failure codes for update and
                        // download mode; each shows its toast and finishes the activity.
                        if ( msg.arg1 == -100) {
                            Toast.makeText(context, R.string.updatefail, Toast.LENGTH_SHORT).show();
                            context.finish();
                        }
                        if ( msg.arg1 == -99) {
                            Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                            context.finish();
                        }
                        // Values above 100 are capped; for example, 2200 bytes read against a
                        // reported length of 2000 gives 110 and shows 100.
                        int progressValue = msg.arg1 <= 100 ? msg.arg1 : 100;
                        tv_progressvalue.setText(context
                                .getString(R.string.download_size) + progressValue + "%");
                        progress.setProgress(progressValue);
                        return;
                    case FLG_MAIN_DOWNLOAD_FINISHED:
                        // The dialog is dismissed and the activity finished before the installer
                        // is started with the saved path from obj.
                        downloadProgress.dismiss();
                        context.finish();
                        FileUtil.installApk(context, msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * This null initializer runs before the constructor body, so the Handler assigned in the
     * constructor is the value kept.
     */
    private Handler myHandler = null;

    // 检测是否需要升级提示； 默认不需要提示
    public boolean needToast;

    /**
     * <p>
     * Method:记录是否需要升级提示，并启动检查线程
     *
     * @param needToast
     */
    public void doCheckUpdate( boolean needToast ) {
        // The flag is kept on the instance for the caller to read.
        this.needToast = needToast;
        new Thread( new Runnable() {
            public void run() {
            }
        } ).start();
    }

    /**
     * type chooses which failure code is posted: TYPE_UPDATE posts -100 and TYPE_DOWNLOAD posts
     * -99. The dialog fields are assigned here, before the worker starts.
     */
    public void showDownloadProgress(String url, int type)
    {
        downloadProgress= new Dialog(context,R.style.defined_dialog);
        downloadProgress.setContentView(R.layout.download_apk);
        tv_progressvalue= (TextView)downloadProgress.findViewById(R.id.tv_progressvalue);
        progress= (ProgressBar)downloadProgress.findViewById(R.id.progress);
        downloadProgress.setCancelable(false);
        downloadProgress.show();
        final String updateUrl =url;
        // Naming the file by the current time in milliseconds gives each download its own file in
        // the app's external files directory.
        final String apkName = System.currentTimeMillis() + ".apk";
        new Thread(new Runnable(){

            public void run() {
                try{
                    File file = context.getExternalFilesDir(null);
                    URL url = new URL(updateUrl);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    // HttpURLConnection reports -1 when the server sends no length; the percent
                    // computed below depends on this value.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = null;
                    // If the output file can't be opened, the stream and connection are closed,
                    // the mode's failure code is posted, and the thread returns without throwing.
                    try{
                        fos = new FileOutputStream(file + "/" + apkName);
                    }catch(Exception e){
                        is.close();
                        conn.disconnect();
                        Log.d("Exception", e.toString());
                        if(type==TYPE_UPDATE){
                            Message.obtain(myHandler , FLG_MAIN_DOWNLOAD_PROCESS , -100 , -1).sendToTarget();
                        }
                        else if(type==TYPE_DOWNLOAD){
                            Message.obtain(myHandler , FLG_MAIN_DOWNLOAD_PROCESS , -99 , -1).sendToTarget();
                        }
                        return;
                    }
                    int count = 0;
                    byte buf[] = new byte[1024];
                    try {
                        // Each chunk of up to 1024 bytes posts a progress message. For example,
                        // length 2048 with reads of 1024, 1024 and -1 posts 50, 100, then 99,
                        // because the end-of-stream -1 is added to count before the check.
                        do{
                            int numread = is.read(buf);
                            count += numread;
                            int progress =(int)(((float)count / length) * 100);
                            Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, progress,
                                    -1).sendToTarget();
                            // A read of -1 at end of stream ends the loop and posts the finished
                            // message with the full file path.
                            if(numread <= 0){
                                // 下载完毕通知安装
                                Message.obtain(myHandler,
                                        FLG_MAIN_DOWNLOAD_FINISHED,file + "/" + apkName)
                                        .sendToTarget();
                                break;
                            }
                            fos.write(buf , 0 , numread);
                        }while(true);
                    } finally {
                        fos.close();
                        is.close();
                        conn.disconnect();
                    }
                }catch(Exception e){
                    Log.d("Exception", e.toString());
                    if(type==TYPE_UPDATE){
                        Message.obtain(myHandler , FLG_MAIN_DOWNLOAD_PROCESS , -100 , -1).sendToTarget();
                    }
                    else if(type==TYPE_DOWNLOAD){
                        Message.obtain(myHandler , FLG_MAIN_DOWNLOAD_PROCESS , -99 , -1).sendToTarget();
                    }
                }
            }

        }).start();
    }
}
