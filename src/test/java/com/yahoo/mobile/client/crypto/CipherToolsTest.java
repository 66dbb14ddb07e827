/*
 * Round-trips a plaintext through CipherTools. It writes the text through the cipher output stream
 * into memory, checks the stored bytes do not start with the plaintext, then reads them back
 * through the cipher input stream and expects the original bytes.
 */
package com.yahoo.mobile.client.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CipherToolsTest {

    @Test
    public void whatTheOutputStreamEncryptsTheInputStreamDecrypts() throws Exception {
        ICipherTools tools = new CipherTools();
        byte[] plain = "cached page: item 1234, price 56".getBytes("UTF-8");

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        OutputStream out = tools.getCipherOutputStream(sink);
        out.write(plain);
        // The stream is closed before the sink is read, so anything it holds back until close is
        // included in stored.
        out.close();
        byte[] stored = sink.toByteArray();
        // Only the first plain.length bytes are compared because stored can be a different length.
        // If stored is shorter, copyOf pads it with zeros.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(stored, plain.length)));

        InputStream in = tools.getCipherInputStream(new ByteArrayInputStream(stored));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        int b;
        // Reads one byte at a time until -1, so this also covers the stream's single-byte read
        // path.
        while ((b = in.read()) != -1) {
            read.write(b);
        }
        assertArrayEquals(plain, read.toByteArray());
    }
}
