package com.huawei.agconnect.apms.instrument.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read, and tells its listeners once: at the end of the stream or on close, or on
 * an I/O error. With buffering, the whole stream is read into memory first, so available() tells
 * what is left and the data outlives the connection.
 */
public class CountingInputStream extends InputStream {
    private final InputStream in;
    private final StreamCompleteNotifier notifier = new StreamCompleteNotifier();
    private long count;

    public CountingInputStream(InputStream in) {
        this.in = in;
    }

    public CountingInputStream(InputStream in, boolean enableBuffering) throws IOException {
        this.in = enableBuffering ? buffer(in) : in;
    }

    public void addStreamCompleteListener(StreamCompleteListener listener) {
        notifier.add(listener);
    }

    @Override
    public int read() throws IOException {
        int b;
        try {
            b = in.read();
        } catch (IOException e) {
            notifier.error(this, count, e);
            throw e;
        }
        if (b < 0) {
            notifier.complete(this, count);
        } else {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n;
        try {
            n = in.read(buffer, offset, length);
        } catch (IOException e) {
            notifier.error(this, count, e);
            throw e;
        }
        if (n < 0) {
            notifier.complete(this, count);
        } else {
            count += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        count += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        try {
            in.close();
        } catch (IOException e) {
            notifier.error(this, count, e);
            throw e;
        }
        notifier.complete(this, count);
    }

    private static InputStream buffer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
            out.write(chunk, 0, n);
        }
        in.close();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
