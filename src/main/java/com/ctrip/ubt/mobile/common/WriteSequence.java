/*
 * Hands out counters kept in four files under the app's files directory: message, monitor and
 * hybrid sequence numbers, and a session id for page views. sequenceFileInit must run first, since
 * every other method dereferences the fields it sets. The three sequence generators take the file
 * lock, read, add one, write back and unlock, under a class-wide synchronized lock. The session id
 * also copies its value and the last action time into DispatcherContext config.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.MsgSequenceNumFile;

import java.io.File;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

public class WriteSequence {
    private static final String LOG_TAG = "UBTMobileAgent-WriteSequence";

    public static MsgSequenceNumFile msgSequenceNumFile;//消息sequence
    public static MsgSequenceNumFile monitorSequenceNumFile;//性能指标sequence
    public static MsgSequenceNumFile hybridSequenceNumFile;//Hybrid sequence
    public static MsgSequenceNumFile sidSequenceNumFile;//SID sequence

    public static void sequenceFileInit(Context context){
        msgSequenceNumFile = new MsgSequenceNumFile(context.getFilesDir().getPath() + File.separator + "msg_sequence_num_file");
        monitorSequenceNumFile = new MsgSequenceNumFile(context.getFilesDir().getPath() + File.separator + "monitor_sequence_num_file");
        hybridSequenceNumFile = new MsgSequenceNumFile(context.getFilesDir().getPath() + File.separator + "hybrid_sequence_num_file");
        sidSequenceNumFile = new MsgSequenceNumFile(context.getFilesDir().getPath() + File.separator + "sid_sequence_num_file");
    }

    public static void sequenceFileClose(){
        msgSequenceNumFile.close();
        monitorSequenceNumFile.close();
        hybridSequenceNumFile.close();
        sidSequenceNumFile.close();
    }

    /**
     * Returns the stored counter plus one and stores it, so a file holding 41 yields and keeps 42.
     * When read gives -1 it calls getNewChannel, writes nothing and returns 0. If locking or
     * reading throws, 0 is returned; if only the write fails, the incremented value is still
     * returned.
     */
    public synchronized static long createMsgSequenceNum() {
        FileLock lock = null;
        long newSeqNum = 0;

        try {
            lock = msgSequenceNumFile.lock();
            long seqNumber = msgSequenceNumFile.read();
            newSeqNum = seqNumber + 1;
            LogCatUtil.i(LOG_TAG, Thread.currentThread().getName() + " createMsgSequenceNum: " + newSeqNum + "\n");
            if (seqNumber == -1) {
                msgSequenceNumFile.getNewChannel();
            } else {
                msgSequenceNumFile.write(newSeqNum);
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            msgSequenceNumFile.unLock(lock);
        }

        return newSeqNum;
    }

    /**
     * Same read, increment and write steps as createMsgSequenceNum, on the monitor counter file.
     */
    public synchronized static long createMonitorSequenceNum() {
        FileLock lock = null;
        long newSeqNum = 0;

        try {
            lock = monitorSequenceNumFile.lock();
            long seqNumber = monitorSequenceNumFile.read();
            newSeqNum = seqNumber + 1;
            LogCatUtil.i(LOG_TAG, Thread.currentThread().getName() + " createMonitorSequenceNum: " + newSeqNum + "\n");
            if (seqNumber == -1) {
                monitorSequenceNumFile.getNewChannel();
            } else {
                monitorSequenceNumFile.write(newSeqNum);
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            monitorSequenceNumFile.unLock(lock);
        }

        return newSeqNum;
    }

    public synchronized static long createHybridSequenceNum() {
        FileLock lock = null;
        long newSeqNum = 0;

        try {
            lock = hybridSequenceNumFile.lock();
            long seqNumber = hybridSequenceNumFile.read();
            newSeqNum = seqNumber + 1;
            LogCatUtil.i(LOG_TAG, Thread.currentThread().getName() + " createHybridSequenceNum: " + newSeqNum + "\n");
            if (seqNumber == -1) {
                hybridSequenceNumFile.getNewChannel();
            } else {
                hybridSequenceNumFile.write(newSeqNum);
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            hybridSequenceNumFile.unLock(lock);
        }

        return newSeqNum;
    }

    /**
     * A stored 0 falls back to the UBT_SID config value (default 0); a stored -1 also takes that
     * value but returns it at once after getNewChannel, with no write and no session update.
     */
    public synchronized static long createSidNumForPV() {
        FileLock lock = null;
        long newSeqNum = 0;

        try {
            newSeqNum = sidSequenceNumFile.read();
            if (newSeqNum == 0 || newSeqNum == -1) {
                long configSid = DispatcherContext.getInstance().getConfigInt("UBT_SID", 0);
                // 文件中没有缓存值
                if (newSeqNum == -1) {
                    sidSequenceNumFile.getNewChannel();
                    return configSid;
                }
                newSeqNum = configSid;
            }

            // Only the main process advances the session: a zero id or an expired session adds one
            // and saves it, e.g. stored 3, last action 31 minutes ago, default expiry gives 4.
            // Other processes never write and turn 0 into 1.
            if (UBTMobileAgent.getInstance().isRunInMainProcess()) {
                if (newSeqNum == 0 || sessionExpired()) {
                    newSeqNum++;

                    // The file lock covers only this write; the read above runs without it.
                    lock = sidSequenceNumFile.lock();
                    sidSequenceNumFile.write(newSeqNum);
                }

                // Must come after the expiry check, since sessionExpired measures from the
                // previous lastActionTime; refreshing it first would make every session look
                // fresh.
                UBTMobileAgent.getInstance().lastActionTime = System.currentTimeMillis();
                updateSessionInfo(UBTMobileAgent.getInstance().lastActionTime, newSeqNum);
            } else {
                newSeqNum = (newSeqNum == 0 ? 1 : newSeqNum);
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            sidSequenceNumFile.unLock(lock);
        }

        return newSeqNum;
    }

    /**
     * Reads the current session id without advancing, locking or saving it; 0 or -1 falls back to
     * UBT_SID config with default 1, and a read failure returns 0.
     */
    public static long getSidSequenceNum() {
        long newSeqNum = 0;

        try {
            newSeqNum = sidSequenceNumFile.read();
            if (newSeqNum == 0 || newSeqNum == -1) {
                newSeqNum = DispatcherContext.getInstance().getConfigInt("UBT_SID", 1);
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }

        return newSeqNum;
    }

    /**
     * True when more than SESSION_EXPIRY milliseconds (default 1800000, thirty minutes) have
     * passed since lastActionTime; an exactly equal gap counts as not expired.
     */
    private static boolean sessionExpired() {
        return (System.currentTimeMillis() - UBTMobileAgent.getInstance().lastActionTime)
                > DispatcherContext.getInstance().getConfigInt("SESSION_EXPIRY", 1800000);
    }

    /**
     * Writes both values as strings, the session id under the same UBT_SID key the fallbacks above
     * read.
     */
    private static void updateSessionInfo(long lastActionTime, long sequence) {
        Map<String, String> configMap = new HashMap<String, String>(4);
        configMap.put("UBT_LAST_ACTIONTIME", String.valueOf(lastActionTime));
        configMap.put("UBT_SID", String.valueOf(sequence));
        DispatcherContext.getInstance().updateConfig(configMap);
    }
}
