/*
 * Tests the static Log facade with its console and file appenders. It covers filtering by level,
 * how an exception is written, how the file appender trims to its line limit, and how it counts
 * lines already in a file.
 */
package it.app3.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Appenders and level are static, so they are reset here to keep one test from leaking into
     * the next.
     */
    @After
    public void tearDown() {
        Log.getAppenders().clear();
        Log.setLevel(Log.INFORMATION);
    }

    @Test
    public void consoleAppenderPassesMessagesAtOrAboveTheLevel() {
        Log.getAppenders().add(new AndroidConsoleLogAppender());
        Log.setLevel(Log.WARNING);
        // Information is below WARNING, so this message is dropped.
        Log.i("tag", "dropped");
        Log.w("tag", "warned");
        Log.e("tag", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("tag");
        assertEquals("warned", items.get(0).msg);
        assertEquals(android.util.Log.WARN, items.get(0).type);
        assertEquals("boom", items.get(1).msg);
        assertEquals(android.util.Log.ERROR, items.get(1).type);
        // The exception's message comes first, followed by further entries for its stack.
        assertTrue(items.size() > 2); // the stack frames follow
    }

    @Test
    public void fileAppenderTrimsTheOldestLinesAtItsLimit() throws Exception {
        File dir = folder.getRoot();
        AndroidFileLogAppender appender = new AndroidFileLogAppender("app.log", dir.getPath(),
                AndroidFileLogAppender.WriteMode.OverWrite, 30);
        Log.getAppenders().add(appender);
        for (int i = 0; i < 31; i++) {
            Log.i("k", "line " + i);
        }
        List<String> lines = Files.readAllLines(new File(dir, "app.log").toPath());
        assertEquals(11, lines.size());
        assertTrue(lines.get(0).endsWith(" I/k: line 20"));
        assertEquals(11, appender.getLinesCount());

        // Append mode counts the lines already there.
        assertEquals(11, new AndroidFileLogAppender("app.log", dir.getPath(),
                AndroidFileLogAppender.WriteMode.Append, 30).getLinesCount());
    }
}
