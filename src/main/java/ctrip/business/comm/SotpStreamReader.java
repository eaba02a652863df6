/*
 * Reads SOTP packet framing from a stream: an 8-byte length header decoded by
 * SerializeReader.readInt(8), then exactly that many body bytes. readPacketLength returns -1 only
 * when the stream ends before any header byte arrives. Both methods throw on a short read.
 */
package ctrip.business.comm;

import ctrip.business.handle.SerializeReader;

import java.io.InputStream;
import java.util.Arrays;

public class SotpStreamReader {


    /** SOTP时,读取数据前8位拿到数据总长度 */
    public static int readPacketLength(InputStream inputStream) throws Exception {
        byte[] byteSize = new byte[8];
        // Reads repeatedly until all 8 header bytes have arrived or the stream ends.
        int recordRead = inputStream.read(byteSize);//1.读取长度
        // A first read that returns 0 skips this loop and throws below with readByteSize=0.
        while (recordRead > 0 && recordRead < 8) {
            int n = inputStream.read(byteSize, recordRead, 8 - recordRead);
            if (n == -1) {
                break;
            }
            recordRead += n;
        }
        // Only a first read of -1 gives -1; a stream that ends partway through the header leaves a
        // count between 1 and 7.
        if (recordRead == -1) {
            //已经EOF

           return -1;
        }

        // Any other count, such as a stream ending partway through the header, throws.
        if (recordRead != 8) {
            throw new RuntimeException("readByteSize="+recordRead+",should be 8");
        }

        SerializeReader reader = new SerializeReader(byteSize);
        int packetLength = reader.readInt(8);//2.转化为长度
        return packetLength;
    }

    /** SOTP时,读取数据后面的数据,每次读取readSize长度的数据,直到读完needLength指定的数据长度 */
    public static byte[] readFully(InputStream inputStream,int needLength,int readSize) throws Exception{

        // A negative length is rejected, and a length of 0 returns an empty array without reading.
        if (needLength < 0) {
            throw new RuntimeException("invalid needLength=" + needLength);
        }
        // A minimum chunk of 1 prevents zero-length reads, which would make no progress and loop
        // forever.
        int chunkSize = Math.max(readSize, 1);
        int totalLength = 0;//总长度
        //缓冲区随实际收到的数据增长,不预先按needLength整块分配
        byte[] dataBytes = new byte[Math.min(needLength, chunkSize)];
        int eachReadLength = -1;
        int offset = 0;//偏移
        while (offset < needLength) {//没读够
            if (offset == dataBytes.length) {//缓冲区已满,扩容
                // Doubling is done in long and capped at needLength; for needLength 3000 and chunk
                // 1024 the buffer grows 1024, 2048, 3000, so the returned array has exactly
                // needLength bytes.
                int newCapacity = (int) Math.min((long) needLength, (long) dataBytes.length * 2);
                dataBytes = Arrays.copyOf(dataBytes, newCapacity);
            }
            int tempNeedLength = dataBytes.length - offset;//缓冲区剩余多少没读取
            //大于预设值,用预设值去读;不然直接读剩余内容
            eachReadLength = inputStream.read(dataBytes, offset, Math.min(tempNeedLength, chunkSize));
            // On early end of stream the loop stops, and the length check below throws.
            if (eachReadLength == -1) {
                break;
            }
            offset += eachReadLength;
            totalLength += eachReadLength;
        }

        if(totalLength != needLength)
        {
            throw new RuntimeException("totalLength!=needLength : needLength="+needLength+",totalLength="+totalLength);
        }

        return dataBytes;
    }



}
