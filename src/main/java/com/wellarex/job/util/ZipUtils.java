/*
 * Turns a string into compressed Base64 text and back: zipString deflates its UTF-8 bytes at best
 * compression and Base64-encodes them, and unzipString reverses those steps. Only text in that
 * zlib-then-Base64 form decodes. Both methods return an empty string for null input, and
 * unzipString returns null when the data is corrupt or incomplete.
 */
package com.wellarex.job.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtils {

    public static String zipString(String str) {

        if(str == null) {
            return "";
        }

        // A default Deflater writes a zlib header and checksum, matching the default Inflater in
        // unzipString.
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);

        try {
            compresser.setInput(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        compresser.finish();
        byte[] buffer = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        int count = 0;
        // finish() must be called first, or deflate never reports finished. Each pass copies only
        // the count bytes produced.
        while (!compresser.finished()) {
            count = compresser.deflate(buffer);
            bos.write(buffer, 0, count);
        }
        // end() frees the native zlib memory now instead of waiting for finalization.
        compresser.end();

        return Base64Utils.encode(bos.toByteArray());
    }

    public static String unzipString(String str) {

        if(str == null) {
            return "";
        }

        String outputStr = "";
        byte[] input = Base64Utils.decodeToBytes(str);
        Inflater decompresser = new Inflater();
        decompresser.setInput(input);
        byte[] buffer = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        try {
            while (!decompresser.finished()) {
                // Output arrives in buffer-sized pieces, e.g. 600 inflated bytes come as 256, 256
                // and 88.
                int count = decompresser.inflate(buffer);
                if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    // Empty or truncated data: inflate can't go on, so it is corrupt too.
                    throw new DataFormatException("incomplete zlib data");
                }
                bos.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
            // Null here marks bad data, apart from the empty string returned for null input.
            return null;
        } finally {
            // Runs on the error path too, so native memory is released on every exit from the
            // loop.
            decompresser.end();
        }
        try {
            // Decoding as UTF-8 mirrors the encoding used in zipString.
            outputStr = new String(bos.toByteArray(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return outputStr;
    }

}
