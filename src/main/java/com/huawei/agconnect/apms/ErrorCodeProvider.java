package com.huawei.agconnect.apms;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

/**
 * Cleans URLs before they are recorded, and gives each failed request the code that ties its event
 * to its error.
 */
public final class ErrorCodeProvider {
    private ErrorCodeProvider() {
    }

    /**
     * The URL without user info or fragment; null for a null, relative or malformed URL.
     */
    public static String sanitizeUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getRawAuthority() == null || uri.getHost() == null) {
                return null;
            }
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort())
                    + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * A new code for each call.
     */
    public static String getErrorCode() {
        return UUID.randomUUID().toString();
    }
}
