package com.ctrip.ubt.mobile.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * One counter kept in a file that the app's processes share: an 8-byte long, or nothing yet.
 */
public class MsgSequenceNumFile {
    private static final String LOG_TAG = "UBTMobileAgent-MsgSequenceNumFile";
    private RandomAccessFile file;

    public MsgSequenceNumFile(String path) {
        try {
            file = new RandomAccessFile(path, "rw");
        } catch (IOException e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public FileLock lock() throws IOException {
        return file.getChannel().lock();
    }

    /**
     * The stored value, or -1 when the file holds none.
     */
    public long read() throws IOException {
        if (file.length() < 8) {
            return -1;
        }
        file.seek(0);
        return file.readLong();
    }

    public void write(long value) throws IOException {
        file.seek(0);
        file.writeLong(value);
    }

    /**
     * Starts an empty file at 0, so the next read gives 0 and the next count 1.
     */
    public void getNewChannel() throws IOException {
        if (file.length() < 8) {
            write(0);
        }
    }

    public void unLock(FileLock lock) {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (IOException e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }
}
