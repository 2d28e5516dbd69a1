package com.huawei.agconnect.apms.instrument.okhttp2;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * A response body already read into a buffer: the original's content type, served from the buffer.
 */
public class PrebufferedResponseBody extends ResponseBody {
    private final ResponseBody impl;
    private final Buffer buffer;

    public PrebufferedResponseBody(ResponseBody impl, Buffer buffer) {
        this.impl = impl;
        this.buffer = buffer;
    }

    @Override
    public MediaType contentType() {
        return impl.contentType();
    }

    @Override
    public long contentLength() {
        return buffer.size();
    }

    @Override
    public BufferedSource source() {
        return buffer;
    }
}
