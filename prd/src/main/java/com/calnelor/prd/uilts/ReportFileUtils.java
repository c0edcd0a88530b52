/*
 * Converts report content between compressed bytes and files: one method reads a stream fully and
 * compresses it at the best level, the other decompresses blob bytes and writes them to a path.
 */
package com.calnelor.prd.uilts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

import org.apache.commons.io.IOUtils;

public abstract class ReportFileUtils {

    /**
     * 以最高压缩级别压缩报表流
     *
     * @param report 报表流
     * @return 报表字节数组
     */
    public static byte[] toCompressedBytes(InputStream report) throws IOException {
      // The whole stream is read into memory first and is not closed here, so the caller still
      // owns it.
      return CompressionUtil.compress(
              IOUtils.toByteArray(report),CompressionUtil.Level.BEST_COMPRESSION);
    }

    /**
     * 解压缩blob数据并写入目标文件
     */
    public static  void pullFileFromBlob(byte[] blobBytes, String targetPath) throws IOException, DataFormatException {

        FileOutputStream out = null;
        try {
            byte[] decompressedBytes = CompressionUtil.decompress(blobBytes);
            // The file is opened only after decompression succeeds, so corrupt blob bytes never
            // create or truncate the target file; closeQuietly ignores the still-null stream in
            // that case.
            out = new FileOutputStream(new File(targetPath));
            IOUtils.write(decompressedBytes, out);
        } catch (Exception e) {
            throw e;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
