package it.app3.android.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File log appender for android
 */
public class AndroidFileLogAppender implements ILogAppender {

    /**
     * Marks no line limit: the file is never trimmed.
     */
    public static final int INFINITE_MAX_LINES = -1;
    public static final int DEFAULT_MAX_LINES = 2000;
    /**
     * Number of oldest lines removed each time the limit is hit. With 2000 as the limit, 20 lines
     * go, 1980 are counted, and the append brings it to 1981.
     */
    public static final int LINES_BUFFER_SIZE = 20;

    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    protected final String fileName;
    protected String path;
    protected final WriteMode writeMode;

    protected final int maxLines;
    protected int linesCount = 0;

    public static enum WriteMode {
        Append, OverWrite
    }

    /**
     * Init the AndroidFileLogAppender
     *
     * @param FileName the name of log file
     * @param path     the path where is located the log file
     */
    public AndroidFileLogAppender(String FileName, String path) {
        fileName = FileName;
        writeMode = WriteMode.Append;
        maxLines = INFINITE_MAX_LINES;
        this.path = path;
    }

    /**
     * Init the AndroidFileLogAppender
     *
     * @param FileName the name of log file
     * @param path     the path where is located the log file
     * @param mode     the WriteMode of AndroidFileLogAppender
     */
    public AndroidFileLogAppender(String FileName, String path, WriteMode mode) {
        this(FileName, path, mode, INFINITE_MAX_LINES);
    }

    /**
     * Init the AndroidFileLogAppender
     *
     * @param FileName the name of log file
     * @param path     the path where is located the log file
     * @param mode     the WriteMode of AndroidFileLogAppender
     * @param maxLines the max number of lines kept in the log file
     */
    public AndroidFileLogAppender(String FileName, String path, WriteMode mode, int maxLines) {
        fileName = FileName;
        writeMode = mode;
        this.maxLines = maxLines;
        this.path = path;

        File file = new File(path, fileName);
        // OverWrite drops the old file at construction. Append counts its lines, so the limit
        // includes lines from earlier runs.
        if (mode.equals(WriteMode.OverWrite)) {
            if (file.exists())
                file.delete();
        } else {
            if (file.exists())
                countLines(file);
        }
    }

    /**
     * Get the WriteMode
     *
     * @return writeMode, can be equals to WriteMode.OverWrite or WriteMode.Append
     */
    public WriteMode getWriteMode() {
        return writeMode;
    }

    public int getLinesCount() {
        return linesCount;
    }

    /**
     * Get the path where is saved the file
     *
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Set the path where the log file will be saved
     *
     * @param path the path of the log file
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Delete the log file
     */
    public void delete() {
        File file = new File(path, fileName);
        if (file.exists())
            file.delete();
    }

    @Override
    public void log(int level, String key, String message) {
        // One line per message: timestamp, level tag, '/', key, ': ', message. An unknown level
        // gives the tag "null".
        append(dateFormat.format(getCurrentDate()) + " " + getLevelTag(level) + "/" + key + ": " + message);
    }

    protected Date getCurrentDate() {
        return new Date();
    }

    protected void append(String message) {
        File file = new File(path, fileName);

        if (file.exists()) {
            // Trimming happens only when a limit is set and reached. The count is then re-read
            // from the file rather than adjusted.
            if (maxLines != INFINITE_MAX_LINES && linesCount >= maxLines) {
                try {
                    removeLines(file, LINES_BUFFER_SIZE);
                    countLines(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        try {
            // A file removed since the last write, for example by delete(), restarts the count at
            // zero.
            if (!file.exists()) {
                file.createNewFile();
                linesCount = 0;
            }

            // The file is opened in append mode and closed for every message, so nothing stays
            // buffered between calls.
            OutputStream out = new FileOutputStream(file, true);
            try {
                // Encoded with the platform default charset; every entry ends in a newline, which
                // countLines relies on.
                out.write((message + "\n").getBytes());
            } finally {
                out.close();
            }

            linesCount++;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected void countLines(File file) {
        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(file));
            try {
                // Skipping to the end makes getLineNumber equal the number of line terminators
                // read.
                reader.skip(Long.MAX_VALUE);
                linesCount = reader.getLineNumber();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void removeLines(File file, int count) throws IOException {
        // The temp file sits next to the log; FileWriter truncates any leftover one.
        File tmp = new File(file.getAbsolutePath() + ".tmp");

        BufferedReader br = new BufferedReader(new FileReader(file));
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileWriter(tmp));

            String line = null;

            // Skip the first count lines
            for (int i = 0; i < count && br.readLine() != null; i++) {

            }
            while ((line = br.readLine()) != null) {
                pw.println(line);
                pw.flush();
            }
        } finally {
            // Both streams must be closed before the original is deleted and the temp file
            // renamed over it, and also when reading fails.
            if (pw != null) {
                pw.close();
            }
            br.close();
        }

        //Delete the original file
        file.delete();

        //Rename the new file to the filename the original file had.
        tmp.renameTo(file);
    }

    protected String getLevelTag(int level) {
        switch (level) {
            case Log.TRACE:
                return "T";
            case Log.DEBUG:
                return "D";
            case Log.INFORMATION:
                return "I";
            case Log.WARNING:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                // The null is concatenated into the log line as the text "null".
                return null;
        }
    }
}
