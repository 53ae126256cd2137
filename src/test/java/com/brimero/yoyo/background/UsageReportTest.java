/*
 * Checks usage hits stored locally in t_report and their upload by the alarm the app schedules
 * with the REPORT_ACTION intent. fireReportAlarm finds that alarm, fires it, runs the main looper
 * and joins the upload thread, so each test can read the remaining row count and the server's
 * usage log right after. The second test points the server property at an unreachable port for one
 * firing and restores it in finally.
 */
package com.brimero.yoyo.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.tabs.TabsTestBase;
import com.brimero.yoyo.usage.ReportEntity;
import com.brimero.yoyo.usage.UsageConstant;
import com.brimero.yoyo.usage.UsageReportDao;
import com.brimero.yoyo.usage.UsageReportManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Usage hits in t_report, uploaded to the usage log by the report alarm. */
public class UsageReportTest extends TabsTestBase {

    /** Fires the report alarm the app set at its start and waits for the upload to end. */
    static void fireReportAlarm() throws InterruptedException {
        AlarmManager alarms = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm report = null;
        // Each scheduled alarm's pending intent is inspected, and the loop keeps the last one
        // whose action is REPORT_ACTION.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && "REPORT_ACTION".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                report = alarm;
            }
        }
        shadowOf(alarms).fireAlarm(report);
        shadowOf(Looper.getMainLooper()).idle();
        // The upload runs on a thread named reportThread; each such thread is joined for up to 20
        // seconds, so counts are read after it ends or the wait runs out.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("reportThread".equals(thread.getName())) {
                thread.join(20000);
            }
        }
    }

    /**
     * The number of rows still waiting in t_report, as counted by the DAO.
     */
    static int pending() {
        return new UsageReportDao().getSurplusNum();
    }

    @Test
    public void aLoginHitIsUploadedByTheReportAlarmAndThenDeleted() throws Exception {
        // A first firing drains rows left over from earlier steps, so the count starts at zero.
        fireReportAlarm();
        assertEquals(0, pending());
        ConfigDao.getInstance().setLatitude("41.80");
        ConfigDao.getInstance().setLongitude("123.43");
        login(OWNER);
        List<ReportEntity> rows = new UsageReportDao().peekHit(40);
        assertEquals(1, rows.size());
        // A limit of -1 keeps trailing empty strings, so blank fields at the end still count
        // toward the 12; field 0 is the hit id, and fields 7 and 8 carry the latitude and
        // longitude set above.
        String[] fields = rows.get(0).reportContent.split("\\|", -1);
        assertEquals(12, fields.length);
        assertEquals("1001", fields[0]);
        assertEquals("41.80", fields[7]);
        assertEquals("123.43", fields[8]);

        fireReportAlarm();
        assertEquals(0, pending());
        List<String> log = SERVER.usageLog();
        // The uploaded line must equal the stored content exactly and be the newest entry in the
        // server's log.
        assertEquals(rows.get(0).reportContent, log.get(log.size() - 1));
    }

    @Test
    public void rowsGoUpInBatchesOfTenAndStayWhileTheLogIsUnreachable() throws Exception {
        fireReportAlarm();
        for (int i = 0; i < 12; i++) {
            UsageReportManager.getInstance().putHit(UsageConstant.ID_OPEN_DOOR);
        }
        String server = System.getProperty("yoyo.server");
        // Nothing listens on port 1 of the loopback address, so this firing fails and all 12 rows
        // must stay.
        System.setProperty("yoyo.server", "http://127.0.0.1:1");
        try {
            fireReportAlarm();
        } finally {
            System.setProperty("yoyo.server", server);
        }
        assertEquals(12, pending());

        // The batch count before the firing, so only the batches sent by this firing are compared.
        int batches = SERVER.usageBatches().size();
        fireReportAlarm();
        assertEquals(0, pending());
        List<Integer> sent = SERVER.usageBatches();
        // Twelve rows go up as a batch of 10 followed by one of the remaining 2.
        assertEquals(Arrays.asList(10, 2), sent.subList(batches, sent.size()));
    }
}
