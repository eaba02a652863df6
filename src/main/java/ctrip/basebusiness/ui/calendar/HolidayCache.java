package ctrip.basebusiness.ui.calendar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ctrip.foundation.util.LogUtil;

/**
 * The holiday data kept on disk as a serialized object.
 */
public class HolidayCache {

    /** The object in the file, or null when it is missing or unreadable. */
    public static Object read(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtil.e("HolidayCache", "read " + path, e);
            return null;
        }
    }

    public static void write(Object data, String path) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(data);
        } catch (Exception e) {
            LogUtil.e("HolidayCache", "write " + path, e);
        }
    }
}
