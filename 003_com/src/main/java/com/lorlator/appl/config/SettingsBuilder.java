/*
 * Holds the settings for one query against a ConfigSource. The source is fixed when the builder is
 * created and has no setter. Options, limit, offset, label, mode and note stay null until filled
 * in through chained setters, each of which stores its value and returns the same builder. The
 * static getGson hands back the serializer from GsonProvider.
 */
package com.lorlator.appl.config;

import com.google.gson.Gson;
import com.lorlator.json.GsonProvider;

public class SettingsBuilder {
    private ConfigSource source;
    private QueryOptions options;
    /**
     * Boxed Integer and Long let null stand for a limit or offset that was never set, which is
     * distinct from zero.
     */
    private Integer limit;
    private Long offset;
    private String label;
    private QueryMode mode;
    private String note;

    public SettingsBuilder(ConfigSource source) {
        this.source = source;
    }

    public ConfigSource getSource() {
        return this.source;
    }

    public QueryOptions getOptions() {
        return this.options;
    }

    public SettingsBuilder setOptions(QueryOptions options) {
        this.options = options;
        return this;
    }

    public Integer getLimit() {
        return this.limit;
    }

    public SettingsBuilder setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public Long getOffset() {
        return this.offset;
    }

    public SettingsBuilder setOffset(Long offset) {
        this.offset = offset;
        return this;
    }

    public String getLabel() {
        return this.label;
    }

    public SettingsBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public QueryMode getMode() {
        return this.mode;
    }

    public SettingsBuilder setMode(QueryMode mode) {
        this.mode = mode;
        return this;
    }

    public String getNote() {
        return this.note;
    }

    public SettingsBuilder setNote(String note) {
        this.note = note;
        return this;
    }

    public static Gson getGson() {
        return GsonProvider.getGson();
    }
}
