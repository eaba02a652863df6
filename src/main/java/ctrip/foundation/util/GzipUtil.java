/*
 * Gzips bytes in memory: compress writes an optional head and then the body into one stream, so
 * uncompress returns them joined with no marker between, and the caller must know the head length
 * to split them.
 */
package ctrip.foundation.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip for protocol payloads.
 */
public class GzipUtil {

    /**
     * One gzip stream holding the head followed by the body; a null head is left out.
     */
    public static byte[] compress(byte[] head, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        if (head != null) {
            gzip.write(head);
        }
        gzip.write(body);
        // Closing writes the gzip trailer, so the bytes must be read out only after this.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] uncompress(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        try {
            while ((count = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Closed in finally so that a corrupt stream's IOException still releases the
            // inflater.
            gzip.close();
        }
        return out.toByteArray();
    }
}
