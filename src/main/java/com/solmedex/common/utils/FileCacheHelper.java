/*
 * A process-wide helper: write() asks the given writer for text, saves it and reports the result
 * to that same writer. read() hands the file's text, or null when the file is missing or
 * unreadable, to the listener last set, first to parse and then to receive the parsed value.
 * Without a listener, read() reads the file and does nothing else.
 */
package com.solmedex.common.utils;

import java.io.File;

/**
 * Writes a listener's text to a file and reads it back through the listener that setListener
 * named.
 */
public class FileCacheHelper {
    private static final FileCacheHelper instance = new FileCacheHelper();
    private ReadListener listener;

    public static FileCacheHelper getInstance() {
        return instance;
    }

    public void setListener(ReadListener listener) {
        this.listener = listener;
    }

    public void write(String path, WriteListener writer) {
        File file = new File(path);
        boolean ok = FileUtils.writeBytesToFile(file, writer.toWriteString().getBytes());
        writer.onWriteResult(ok, path);
    }

    public void read(String path) {
        File file = new File(path);
        String text = file.exists() ? FileUtils.readFileText(file) : null;
        if (listener != null) {
            // parseData must accept null text.
            listener.onReadResult(listener.parseData(text));
        }
    }

    public interface WriteListener {
        String toWriteString();

        void onWriteResult(boolean ok, String path);
    }

    public interface ReadListener {
        Object parseData(String text);

        void onReadResult(Object data);
    }
}
