package com.brimero.yoyo.usage;

import com.brimero.yoyo.model.dao.DBHelper;

/**
 * The usage-report database "yoyo_usage.db" with t_report, one row per report line waiting to
 * be sent. Failures are logged and reported through the return values, never thrown.
 */
public class UsageDBHelper extends DBHelper {

    private static UsageDBHelper instance;

    private UsageDBHelper() {
        super("yoyo_usage.db", "CREATE TABLE IF NOT EXISTS " + UsageReportDao.TB_NAME + " ("
                + UsageReportDao.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UsageReportDao.COL_REPORT_CONTENT + " TEXT)");
    }

    public static synchronized UsageDBHelper getInstance() {
        if (instance == null) {
            instance = new UsageDBHelper();
        }
        return instance;
    }
}
