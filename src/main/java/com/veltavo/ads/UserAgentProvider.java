package com.veltavo.ads;

/**
 * Supplies the User-Agent header value every SDK request carries.
 */
public interface UserAgentProvider {
    String getUserAgent();
}
