/*
 * Checks that ZipUtils round-trips a Chinese string, and that unzipString returns null, within
 * five seconds, both for zipString(null) and for the zipped payload cut to its first 10 decoded
 * bytes and re-encoded.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellarex.job.util.Base64Utils;
import com.wellarex.job.util.ZipUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ZipUtilsTest {

    @Test
    public void anEmptyOrCutPayloadIsCorruptAndEnds() throws Exception {
        String zipped = ZipUtils.zipString("简历写多长合适？应届生，项目不多");
        assertEquals("简历写多长合适？应届生，项目不多", ZipUtils.unzipString(zipped));
        String cut = Base64Utils.encode(Arrays.copyOf(Base64Utils.decodeToBytes(zipped), 10));
        for (String payload : new String[]{ZipUtils.zipString(null), cut}) {
            // A daemon thread keeps a hung unzip from holding the JVM open; get then throws
            // TimeoutException and fails the test.
            FutureTask<String> unzip = new FutureTask<>(() -> ZipUtils.unzipString(payload));
            Thread thread = new Thread(unzip);
            thread.setDaemon(true);
            thread.start();
            assertNull(unzip.get(5, TimeUnit.SECONDS));
        }
    }
}
