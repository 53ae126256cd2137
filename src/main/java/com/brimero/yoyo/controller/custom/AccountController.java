/*
 * Keeps the signed-in state stored in ConfigDao and moves the user between the main screen and the
 * re-login splash screen. A user counts as logged in while the stored UID is non-zero, and
 * quitLogin resets it to 0 along with cached lists and profile fields. Re-login first broadcasts
 * FINISH_ALL to close open screens, then clears the account, then starts SplashScreenActivity with
 * the ACTION_RE_LOGIN action.
 */
package com.brimero.yoyo.controller.custom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

import java.util.List;

/**
 * 用户登陆信息控制类
 * @ClassName: AccountController 
 */
public class AccountController {
    /**
     * 是否已登陆，当本地保存的用户id不等于0，返回true
     * @return boolean
     */
    public static boolean isLogin() {
        // Logout stores 0L, so this turns false right after quitLogin; any other UID, negative
        // ones included, counts as logged in.
        return ConfigDao.getInstance().getUID() != 0;
    }

    /**
     * 退出登陆，并清空参数信息
     * @return void
     */
    public static void quitLogin() {
        // Push work is stopped before the UID is cleared. Emptying the cached asset JSON also
        // leaves AssetsController.getMyAssets no offline copy to fall back on after logout.
        PushController.getInstance().stopWork();
        ConfigDao.getInstance().setUID(0L);
        ConfigDao.getInstance().setDoorListJson("");
        ConfigDao.getInstance().setMyAssetsJson("");
        ConfigDao.getInstance().setUSERNAME("");
        ConfigDao.getInstance().setGENDER(0);
        ConfigDao.getInstance().setINTRO("");
        ConfigDao.getInstance().setAVATAR("");
        ConfigDao.getInstance().setUserType(0);
    }

    /**
     * 发送FINISH_ALL广播，关闭所有界面
     * @return void
     */
    public static void finishAll() {
        Intent finishALL = new Intent("FINISH_ALL");
        // Local broadcasts reach only receivers registered inside this app's process, so only
        // screens listening for FINISH_ALL close.
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(finishALL);
    }

    /**
     * 跳转到登录界面
     * @return void
     */
    public static void gotoReLoginActivity() {
        finishAll();
        quitLogin();
        Intent splashScreenActivity = new Intent(MainApplication.getContext(), SplashScreenActivity.class);
        // NEW_TASK is needed because the application context, not an Activity, starts the screen;
        // CLEAR_TOP drops activities above an existing splash instance in its task.
        splashScreenActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same action and flags as getReLoginIntent, so both re-login overloads open the splash
        // screen the same way.
        splashScreenActivity.setAction("ACTION_RE_LOGIN");
        MainApplication.getContext().startActivity(splashScreenActivity);
    }

    public static void gotoReLoginActivity(String msg) {
        Context context = MainApplication.getContext();

        isCurrAppFirst(context);
        finishAll();
        quitLogin();
        context.startActivity(getReLoginIntent(context));
    }

    /**
     * 判断是否处于前台界面
     * @param context
     * @return boolean
     */
    public static boolean isCurrAppFirst(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        // 当前应用的包名
        String currClassName = context.getPackageName();
        // getRunningTasks(1) returns at most one task; an empty list gives false, otherwise both
        // the top and the base activity of that task must come from this package.
        return !runningTaskInfoList.isEmpty() && runningTaskInfoList.get(0).topActivity.getPackageName().equals(currClassName)
                && runningTaskInfoList.get(0).baseActivity.getPackageName().equals(currClassName);
    }
    
    /**
     * 跳转到重新登录SplashScreenActivity
     * @param context
     * @return Intent
     */
    public static Intent getReLoginIntent(Context context) {

        Intent i = new Intent(context, SplashScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("ACTION_RE_LOGIN");
        return i;
    }

    public static void gotoMainActivity(Context context, boolean isTramsitDoorFragment) {
        finishAll();
        Intent i = new Intent(context, MainTabActivity.class);
        // The flag travels under the key ACTION_NEED_CHECK_LOGIN; no NEW_TASK flag is added, so
        // context must be an Activity for startActivity to work.
        i.putExtra("ACTION_NEED_CHECK_LOGIN", isTramsitDoorFragment);
        context.startActivity(i);
    }

    public static void setAvatar(NetworkImageView niv, String imageurl) {
        if (niv != null) {
            // The same avatar drawable shows while loading and when the download fails; a null
            // view is ignored.
            niv.setDefaultImageResId(R.drawable.icon_avatar);
            niv.setErrorImageResId(R.drawable.icon_avatar);
            niv.setImageUrl(imageurl, MainApplication.getImageLoader(), null);
        }
    }

    public static void setAvatar(NetworkImageView niv, String imageurl, final long uid) {
        if (niv != null) {
            niv.setDefaultImageResId(R.drawable.icon_avatar);
            niv.setErrorImageResId(R.drawable.icon_avatar);
            niv.setImageUrl(imageurl, MainApplication.getImageLoader(), null);
            if (uid > 0) {
                niv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

}
