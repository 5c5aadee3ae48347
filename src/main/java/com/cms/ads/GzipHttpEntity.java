/*
 * Decompresses a gzip response body on read and reports its length as unknown (-1), since the
 * inflated size differs from the one in the header.
 */
package com.cms.ads;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipHttpEntity extends HttpEntityWrapper {

    public GzipHttpEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException {
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public long getContentLength() {
        return -1;
    }
}
