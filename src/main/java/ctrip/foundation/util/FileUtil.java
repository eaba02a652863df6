package ctrip.foundation.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ctrip.foundation.FoundationContextHolder;

/**
 * File and folder helpers.
 */
public class FileUtil {

    /**
     * Copies everything under src into dst, sub-folders included, replacing files of the same
     * name. Returns false when src is not a folder or a copy fails.
     */
    public static boolean copyFolder(String src, String dst) {
        File srcDir = new File(src);
        File[] children = srcDir.listFiles();
        if (children == null) {
            return false;
        }
        File dstDir = new File(dst);
        dstDir.mkdirs();
        boolean success = true;
        for (File child : children) {
            File target = new File(dstDir, child.getName());
            if (child.isDirectory()) {
                success &= copyFolder(child.getAbsolutePath(), target.getAbsolutePath());
            } else {
                success &= copyFile(child, target);
            }
        }
        return success;
    }

    private static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtil", "copy failed: " + src, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Deletes the folder (or file) at path with all it holds. Returns true when nothing is left.
     */
    public static boolean delDir(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * A Uri another app may read: from Android 7 on through the app's FileProvider, whose
     * authority is "<package>.fileprovider"; before that the plain file Uri.
     */
    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = FoundationContextHolder.getContext();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
