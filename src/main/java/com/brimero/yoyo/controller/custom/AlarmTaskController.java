/*
 * Schedules and cancels broadcasts to AlarmTaskReceiver through AlarmManager, with one shared
 * instance per process. Each method builds an intent for the receiver with the given action and
 * request code 0, so alarms are told apart by action alone. Adding a task whose action is already
 * in use updates that PendingIntent, and deleteRepeatTask cancels whichever alarm has that action.
 * First trigger times are measured on the elapsedRealtime clock, which the ELAPSED_REALTIME types
 * read.
 */
package com.brimero.yoyo.controller.custom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.controller.receiver.AlarmTaskReceiver;

public class AlarmTaskController {
    private static AlarmTaskController instance = null;

    /**
     * Reporting interval in milliseconds: 1000*5*60 = 300,000 ms (5 minutes) on the test service,
     * otherwise 1000*60*60*5 = 18,000,000 ms (5 hours); both products fit in int before widening
     * to long.
     */
    public long report_time;

    public static AlarmTaskController getInstance() {
        if (null == instance) {
            // The outer test skips locking once the instance exists; the inner test inside the
            // lock stops two threads that both saw null from each building one.
            synchronized (AlarmTaskController.class) {
                if (null == instance) {
                    instance = new AlarmTaskController();
                }
            }
        }
        return instance;
    }

    private AlarmTaskController() {
        if (MainConfig.isTestService) {
            report_time = 1000 * 5 * 60 * 1;
        } else {
            report_time = 1000 * 60 * 60 * 5;
        }
    }

    /**
     * 添加重复工作定时任务
     * @param action 定时任务要执行的动作
     * @param type 类型
     * @param interval 间隔时间
     * AlarmManager.RTC_WAKEUP
     * AlarmManager.RTC
     * AlarmManager.ELAPSED_REALTIME_WAKEUP
     * AlarmManager.ELAPSED_REALTIME
     */
    public void addRepeatTask(String action, int type, long interval) {
        Intent sender = new Intent();
        sender.setClass(MainApplication.getContext(), AlarmTaskReceiver.class);
        sender.setAction(action);
        // Request code 0, as in the other methods, so deleteRepeatTask cancels this alarm too.
        PendingIntent pi = PendingIntent.getBroadcast(MainApplication.getContext(), 0, sender, PendingIntent.FLAG_UPDATE_CURRENT); 

        AlarmManager am = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires interval ms after now and then about every interval; the inexact
        // variant lets the system shift firings to batch them. For example, interval = report_time
        // in production first fires roughly 5 hours from now.
        am.setInexactRepeating(type, SystemClock.elapsedRealtime() + interval,
                interval, pi);
    }

    /**
     * 添加定时任务
     * @param action 定时任务要执行的动作
     * @param type 类型
     * @param triggerAtTime 触发时间
     * @param interval 间隔时间
     * AlarmManager.RTC_WAKEUP
     * AlarmManager.RTC
     * AlarmManager.ELAPSED_REALTIME_WAKEUP
     * AlarmManager.ELAPSED_REALTIME
     */
    public void addRepeatTask(String action, int type, long triggerAtTime, long interval) {
        Intent sender = new Intent();
        sender.setClass(MainApplication.getContext(), AlarmTaskReceiver.class);
        sender.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(MainApplication.getContext(), 0, sender, PendingIntent.FLAG_UPDATE_CURRENT); 

        AlarmManager am = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        // Unlike the three-argument overload, the delay before the first firing, triggerAtTime, is
        // set apart from the repeat interval.
        am.setInexactRepeating(type, SystemClock.elapsedRealtime() + triggerAtTime,
                interval, pi);
    }

    /**
     * 添加定时任务
     * @param action 定时任务要执行的动作
     * @param type 类型
     * @param runTimes 多久后执行
     * @param interval 间隔时间
     * AlarmManager.RTC_WAKEUP
     * AlarmManager.RTC
     * AlarmManager.ELAPSED_REALTIME_WAKEUP
     * AlarmManager.ELAPSED_REALTIME
     */
    public void addRepeatTaskAtFixedRate(String action, int type, long runTimes, long interval) {
        Intent sender = new Intent();
        sender.setClass(MainApplication.getContext(), AlarmTaskReceiver.class);
        sender.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(MainApplication.getContext(), 0, sender, PendingIntent.FLAG_UPDATE_CURRENT); 

        AlarmManager am = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        // setRepeating asks for exact repeats, and runTimes is the delay before the first run.
        am.setRepeating(type, SystemClock.elapsedRealtime() + runTimes,
                interval, pi);
    }

    /**
     * 删除定时重复工作任务
     * @param action 定时任务对应的动作
     * @return void
     */
    public void deleteRepeatTask(String action) {
        Intent sender = new Intent();
        sender.setClass(MainApplication.getContext(), AlarmTaskReceiver.class);
        sender.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(MainApplication.getContext(), 0, sender, PendingIntent.FLAG_UPDATE_CURRENT); 
        AlarmManager am = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is rebuilt just as when adding. It matches the scheduled one because
        // intent matching compares action and component and ignores extras, so cancel finds it.
        am.cancel(pi);
    }

    /**
     * 添加指定时间执行的定时任务
     * @param action 定时任务要执行的动作
     * @param type 类型
     * @param specificTime 执行的时间点（毫秒）
     * @param extra 附带的数据
     * @return void
     */
    public void addSpecificTimeTask(String action, int type, long specificTime, String extra) {
        Intent sender = new Intent();
        sender.setClass(MainApplication.getContext(), AlarmTaskReceiver.class);
        sender.setAction(action);
        sender.putExtra("EXTRA_VALUE", extra);
        // FLAG_UPDATE_CURRENT replaces EXTRA_VALUE on a pending alarm that has the same action.
        PendingIntent pi = PendingIntent.getBroadcast(MainApplication.getContext(), 0, sender, PendingIntent.FLAG_UPDATE_CURRENT); 
        // The wall-clock target becomes a delay from now, added to elapsedRealtime: a target
        // 60,000 ms ahead fires 60 s later on the elapsed clock. A target already past gives a
        // trigger time in the past.
        long spentTimeMillion = specificTime - System.currentTimeMillis();
        AlarmManager am = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);

        am.set(type, SystemClock.elapsedRealtime() + spentTimeMillion, pi);
    }

}
