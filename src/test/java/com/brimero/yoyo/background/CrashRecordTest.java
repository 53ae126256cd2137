/*
 * Checks that the application's crash handling writes a record and still passes the exception on.
 * A collecting default handler is installed, then the application's onCreate runs and a named
 * thread throws. The test checks both the hand-off to the collector and the single file written
 * under the crash folder in the app's files directory. The handler that was installed before the
 * test is restored in finally so later tests keep it.
 */
package com.brimero.yoyo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.MainApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception is written to the crash folder, then handed to the handler there before. */
public class CrashRecordTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionIsRecordedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before onCreate, so the handler the app sets up there has this collector as
        // the previous handler it forwards to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            app.onCreate();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("门禁线程崩溃");
            }, "crashing");
            crashing.start();
            // join makes sure the uncaught-exception path has finished on the crashing thread
            // before anything is asserted.
            crashing.join();

            assertEquals(1, handedOn.size());
            assertEquals("门禁线程崩溃", handedOn.get(0).getMessage());
            File[] records = new File(app.getFilesDir(), "crash").listFiles();
            // Exactly one record is expected, so the crash folder must hold nothing from earlier
            // runs.
            assertEquals(1, records.length);
            assertTrue(records[0].getName().startsWith("crash-"));
            String record = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
            // The record text is passed as the assertion message so a failure shows the whole
            // file.
            assertTrue(record, record.contains("thread=crashing"));
            assertTrue(record, record.contains("java.lang.IllegalStateException: 门禁线程崩溃"));
            assertTrue(record, record.contains("versionName=1.0 versionCode=1"));
        } finally {
            // Restoring in finally keeps the collector from swallowing exceptions in tests that
            // run after this one, even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}
