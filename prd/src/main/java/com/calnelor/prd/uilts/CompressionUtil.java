/*
 * Deflate-compresses and inflates report file bytes with java.util.zip, and each call returns a
 * new byte array. Both methods drain the codec in 4096-byte chunks into a growing
 * ByteArrayOutputStream. Both call end() in finally to free the codec's native memory, so a codec
 * never outlives its call.
 */
package com.calnelor.prd.uilts;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 报表文件的压缩与解压 (Deflater / Inflater)
 */
public abstract class CompressionUtil {

    private static final int BUFFER_SIZE = 4096;

    /**
     * 压缩级别
     */
    public enum Level {
        BEST_COMPRESSION(Deflater.BEST_COMPRESSION);

        private final int value;

        Level(int value) {
            this.value = value;
        }
    }

    public static byte[] compress(byte[] data, Level level) {
        Deflater deflater = new Deflater(level.value);
        try {
            deflater.setInput(data);
            // finish() marks the input as complete, which is what lets finished() turn true. Each
            // deflate call may fill less than the buffer, so only count bytes are copied.
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /**
     * @throws DataFormatException 数据不是 Deflater 压缩的格式, 或者不完整
     */
    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // A zero-byte inflate with the input exhausted means the stream stopped before its
                // end marker, for example a truncated file. Without this check the loop would spin
                // forever. A stream that asks for a preset dictionary is rejected the same way,
                // since none is supplied.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("压缩数据不完整");
                }
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            inflater.end();
        }
    }
}
