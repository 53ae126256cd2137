/*
 * Checks the server for a newer app version, asks the user, then downloads and installs the APK.
 * doCheckUpdate calls checkUpdate, which parses the response into a Version and posts it to
 * myHandler. The handler compares version codes, stores the new-version flag, broadcasts
 * CHECK_UPDATE_OVER and shows the prompt. Accepting it calls showDownloadProgress, whose thread
 * streams the file and posts progress and finished messages back to myHandler. The handler then
 * updates the progress views, or finishes the activity and installs the APK. The dialog and views
 * created in showDownloadProgress are shared state that the handler's progress and finish cases
 * rely on.
 */
package com.brimero.yoyo.controller.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.AppUtils;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.Version;
import com.brimero.yoyo.view.activity.AboutActivity;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateController extends BaseController {
    /**
     * Message codes handled by myHandler. The first comes from doCheckUpdate and the other two
     * from the download thread.
     */
    public static final int FLG_MAIN_CHECK_UPDATE = 107;// 检查是否需要更新
    public static final int FLG_MAIN_DOWNLOAD_PROCESS = 108;// 下载进度
    public static final int FLG_MAIN_DOWNLOAD_FINISHED = 109;// 下载完成
    private Handler myHandler = null;

    /**
     * Values for Version.type. checkUpdate always sets TPYE_Proposal.
     */
    public static final int TPYE_Force = 1;// 强制更新
    public static final int TPYE_Proposal = 2;// 建议更新

    public Activity context;

    /**
     * These stay null until showDownloadProgress runs. Only the thread it starts sends progress
     * and finish messages, so the handler finds them set.
     */
    private TextView tv_progressvalue = null;
    private ProgressBar progress = null;
    private Dialog downloadProgress;

    public CheckUpdateController(Activity mContext) {
        this.context = mContext;
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the constructor must run on a thread that has one, such as the main thread.
        myHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case FLG_MAIN_CHECK_UPDATE:
                        // The activity is gone, so no dialog or broadcast is attempted.
                        if (context == null || context.isFinishing())
                            return;

                        // The object should be the Version posted by doCheckUpdate. Boolean
                        // payloads are skipped.
                        if (msg.obj != null && !(msg.obj instanceof Boolean)) {

                            Version version = (Version) msg.obj;
                            int versionCode = version.code;
                            int code = AppUtils.getVersionCode();
                            // Example: server code 12 with installed code 12 means no update. The
                            // flag is cleared, listeners are told the check is over, and the toast
                            // shows only when needToast is set.
                            if (versionCode <= code) {
                                if (needToast) {
                                    ToastUtil.showShortToast(R.string.checked);
                                }
                                ConfigDao.getInstance().setHasNewVersion(false);
                                Intent intent = new Intent(AboutActivity.CHECK_UPDATE_OVER);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                return;
                            }
                            // The flag is set before prompting and cleared again only if the user
                            // accepts the download.
                            ConfigDao.getInstance().setHasNewVersion(true);
                            Intent intent = new Intent(AboutActivity.CHECK_UPDATE_OVER);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            String updateUrl = version.url;

                            String title = null;
                            String leftString = null;
                            String rightString = null;
                            // Without a URL there is no prompt, even though the new-version flag
                            // stays true.
                            if (updateUrl == null || "".equals(updateUrl)) {
                                return;
                            }

                            title = context.getString(R.string.app_has_new);
                            leftString = context.getString(R.string.check_update_ok);
                            rightString = context.getString(R.string.check_update_cancel);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == CustomDialog.LEFT_BUTTON_CLICK) {
                                        ConfigDao.getInstance().setHasNewVersion(false);
                                        dialog.dismiss();
                                        showDownloadProgress(version);
                                    } else if (which == CustomDialog.RIGHT_BUTTON_CLICK) {
                                        dialog.dismiss();
                                    }
                                }
                            };
                            // Forced updates pass no right-button label to the dialog.
                            if (version.type == TPYE_Force) {
                                rightString = null;
                            }
                            // A non-empty release note replaces the default title.
                            if (!TextUtils.isEmpty(version.note)) {
                                title = version.note;
                            }
                            Dialog dialog = CustomDialog.createCustomDialogCommon(context, title, leftString, rightString,
                                    listener);
                            // The prompt can't be dismissed with the back button and must be
                            // answered through its buttons.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        break;
                    case FLG_MAIN_DOWNLOAD_PROCESS:
                        // The download thread sends -100 as its failure marker. The user sees a
                        // failure toast and the activity is finished.
                        if (msg.arg1 == -100) {
                            Toast.makeText(context, R.string.updatefail, Toast.LENGTH_SHORT).show();
                            context.finish();
                        }
                        int t;
                        // Progress is capped at 100. For example, an arg1 of 103 shows 100%.
                        if (msg.arg1 > 100)
                            t = 100;
                        else
                            t = msg.arg1;
                        tv_progressvalue.setText(context.getString(R.string.download_size) + t + "%");
                        progress.setProgress(t);
                        break;

                    case FLG_MAIN_DOWNLOAD_FINISHED:
                        // msg.obj is the full path of the saved APK, built in the download thread.
                        downloadProgress.dismiss();
                        context.finish();
                        FileUtil.installApk(context, msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * Read when handling FLG_MAIN_CHECK_UPDATE, and only affects the "already latest" toast.
     */
    public boolean needToast;

    public void doCheckUpdate(boolean toast) {
        this.needToast = toast;
        // Only Version results are posted. A null result from a failed check ends silently here.
        checkUpdate(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                if (data instanceof Version) {
                    Version version = (Version) data;
                    Message.obtain(myHandler, FLG_MAIN_CHECK_UPDATE, version).sendToTarget();

                }
            }
        });
    }

    /**
     * Success is decided by isSuccess on the response text. Any missing field in data makes
     * version null, and a network error also gives null. The type is always set to TPYE_Proposal.
     */
    public void checkUpdate(final SimpleCallback callback) {
        mCoreEngine.checkUpdate(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("vvvvv", response.toString());
                if (isSuccess(response.toString())) {
                    Version version = new Version();
                    try {
                        version.url = response.getJSONObject("data").getString("url");
                        version.note = response.getJSONObject("data").getString("content");
                        version.code = response.getJSONObject("data").getInt("code");
                        version.type = TPYE_Proposal;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        version = null;
                    }

                    onCallback(callback, version);
                } else
                    onCallback(callback, null);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    private void showDownloadProgress(Version version) {
        // The dialog and its views are built on the calling thread before the worker starts, so
        // the handler can use them as soon as messages arrive.
        downloadProgress = new Dialog(context, R.style.defined_dialog);
        downloadProgress.setContentView(R.layout.download_apk);
        tv_progressvalue = (TextView) downloadProgress.findViewById(R.id.tv_progressvalue);
        progress = (ProgressBar) downloadProgress.findViewById(R.id.progress);
        downloadProgress.setCancelable(false);
        downloadProgress.show();

        final String updateUrl = version.url;
        // A timestamp file name gives each download its own file in the app's external files
        // directory.
        final String apkName = System.currentTimeMillis() + ".apk";
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    File file = context.getExternalFilesDir(null);
                    URL url = new URL(updateUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    conn.setReadTimeout(30000);
                    // Progress is count divided by this length. For example, 512 bytes of 2048
                    // gives 25.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file + "/" + apkName);
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                        is.close();
                        // A file that can't be opened is reported with the same -100 failure
                        // marker.
                        Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, -100, -1).sendToTarget();
                        return;
                    }

                    int count = 0;
                    byte buf[] = new byte[1024];

                    // Each read posts a progress message. A read of zero or less ends the loop,
                    // posts the finished message with the path and closes both streams. Only
                    // positive reads are written to the file.
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        int downloadProgressValue = (int) (((float) count / length) * 100);
                        // 下载进度
                        Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, downloadProgressValue, -1).sendToTarget();
                        if (numread <= 0) {
                            // 下载完成通知安装
                            Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_FINISHED, file + "/" + apkName).sendToTarget();
                            fos.close();
                            is.close();

                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (true);

                } catch (Exception e) {
                    // Any exception from connecting, reading or writing is reported as -100, which
                    // the handler treats as failure.
                    Log.d("Exception", e.toString());
                    Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, -100, -1).sendToTarget();
                }
            }
        }).start();
    }
}
