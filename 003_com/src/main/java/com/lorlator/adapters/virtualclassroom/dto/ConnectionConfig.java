/*
 * Mutable holder for the key, host and path of a connection, each readable and replaceable through
 * its getter and setter.
 */
package com.lorlator.adapters.virtualclassroom.dto;

public class ConnectionConfig {

    private String host;
    private String path;
    private String key;

    /**
     * Arguments run key, host, path, not the field order, and all three are Strings, so a swapped
     * call still compiles.
     */
    public ConnectionConfig(String key, String host, String path) {
        this.host = host;
        this.path = path;
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
