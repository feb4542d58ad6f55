/*
 * Holds the settings for A9 ad calls: an on/off switch, an app id, a call timeout, four ad pattern
 * strings, genre and category values, and a server-to-server flag. Instances are filled through
 * the setters or built by defaultConfig, which gives a disabled configuration. toString joins most
 * of the values into one line of text.
 */
package com.veltavo.models.api;

public class A9ServiceConfig {

    /**
     * Milliseconds. defaultConfig sets 1000, which is one second.
     */
    private int         callTimeoutInMs;
    private boolean     enabled;
    private String      a9AppId;
    /**
     * The four pattern fields are kept as raw text; this class never parses them.
     */
    private String      shortAdPattern;
    private String      midAdPattern;
    private String      longAdPattern;
    private String      longLongAdPattern;
    private String      networkImdbGenre;
    private String      networkIabCategory;
    // a9 server to server flag
    private boolean     a9s2s;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The accessor names use a9s2sEnabled, while the field itself is named a9s2s.
     */
    public boolean isA9s2sEnabled() {
        return a9s2s;
    }

    public void setA9s2sEnabled(boolean a9s2s) {
        this.a9s2s = a9s2s;
    }

    public String getA9AppId() {
        return a9AppId;
    }

    public void setA9AppId(String a9AppId) {
        this.a9AppId = a9AppId;
    }

    public String getShortAdPattern() {
        return shortAdPattern;
    }

    public void setShortAdPattern(String shortAdPattern) {
        this.shortAdPattern = shortAdPattern;
    }

    public String getMidAdPattern() {
        return midAdPattern;
    }

    public void setMidAdPattern(String midAdPattern) {
        this.midAdPattern = midAdPattern;
    }

    public String getLongAdPattern() {
        return longAdPattern;
    }

    public void setLongAdPattern(String longAdPattern) {
        this.longAdPattern = longAdPattern;
    }

    public String getLongLongAdPattern() {
        return longLongAdPattern;
    }

    public void setLongLongAdPattern(String longLongAdPattern) {
        this.longLongAdPattern = longLongAdPattern;
    }

    public String getNetworkImdbGenre() {
        return networkImdbGenre;
    }

    public void setNetworkImdbGenre(String networkImdbGenre) {
        this.networkImdbGenre = networkImdbGenre;
    }

    public String getNetworkIabCategory() {
        return networkIabCategory;
    }

    public void setNetworkIabCategory(String networkIabCategory) {
        this.networkIabCategory = networkIabCategory;
    }

    public int getCallTimeoutInMs() {
        return callTimeoutInMs;
    }

    public void setCallTimeoutInMs(int callTimeoutInMs) {
        this.callTimeoutInMs = callTimeoutInMs;
    }

    @Override
    public String toString() {
        // Lists every setting except the server-to-server flag, starting with enabled and a9AppId
        // and ending with the timeout.
        StringBuilder out = new StringBuilder();
        out.append("enabled = ").append(enabled)
                .append(", a9AppId = ").append(a9AppId)
                .append("shortAdPattern = ").append(shortAdPattern)
                .append("midAdPattern = ").append(midAdPattern)
                .append("longAdPattern = ").append(longAdPattern)
                .append("longLongAdPattern = ").append(longLongAdPattern)
                .append("networkImdbGenre = ").append(networkImdbGenre)
                .append("networkIabCategory = ").append(networkIabCategory)
                .append("callTimeoutInMs = ").append(callTimeoutInMs);

        return out.toString();
    }

    /**
     * Gives a disabled configuration with empty strings in place of nulls, a 1000 ms timeout and
     * server-to-server off. Callers can therefore read any string field without a null check.
     */
    public static A9ServiceConfig defaultConfig(){
        A9ServiceConfig config = new A9ServiceConfig();
        config.setEnabled(false);
        config.setA9AppId("");
        config.setCallTimeoutInMs(1000);
        config.setShortAdPattern("");
        config.setMidAdPattern("");
        config.setLongAdPattern("");
        config.setLongLongAdPattern("");
        config.setNetworkIabCategory("");
        config.setNetworkImdbGenre("");
        config.setA9s2sEnabled(false);
        return config;
    }
}
