/*
 * Represents one entry of a JSON error body built through fluent calls. A static factory fixes the
 * HTTP status, and chained with-methods or putMeta add the other fields. titleKey and titleArgs
 * are never serialized; translate uses them to fill title from a ResourceBundle before the entry
 * is written out.
 */
package com.lorlator.api.rest.core.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

/**
 * With NON_NULL, code, title and meta are left out of the JSON until set, but status is a
 * primitive int and is always written.
 */
@JsonInclude(Include.NON_NULL)
public class Error {
    private int status;
    private String code;
    @JsonIgnore
    private String titleKey;
    @JsonIgnore
    private List<String> titleArgs;
    private String title;
    private Map<String, Object> meta;

    /**
     * Returns this unchanged when titleKey is null, empty or whitespace, so a title set by
     * withTitle is kept. Otherwise the title is overwritten from the bundle, which throws
     * MissingResourceException if the key is absent. With no args the bundle text is used raw.
     * With args it goes through MessageFormat: "Item {0} missing" with ["42"] gives "Item 42
     * missing".
     */
    public Error translate(ResourceBundle bundle) {
        if (!StringUtils.isNotBlank(titleKey)) {
            return this;
        }

        if (CollectionUtils.isEmpty(titleArgs)) {
            title = bundle.getString(titleKey);
        } else {
            title = MessageFormat.format(bundle.getString(titleKey), titleArgs.toArray(new Object[0]));
        }

        return this;
    }

    /**
     * Private, so code outside this class gets instances only through the four factories, each
     * turning an HttpStatus into its numeric code, such as 404 for notFound.
     */
    private Error(HttpStatus status) {
        this.status = status.value();
    }

    public Error withCode(String code) {
        this.code = code;
        return this;
    }

    public Error withTitleKey(String titleKey) {
        this.titleKey = titleKey;
        return this;
    }

    public Error withTitleArgs(List<String> titleArgs) {
        this.titleArgs = titleArgs;
        return this;
    }

    public Error withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Creates the map on first use, so meta stays null and is left out of the JSON until an entry
     * exists. A repeated key replaces the earlier value.
     */
    public Error putMeta(String key, Object value) {
        if (meta == null) {
            meta = new HashMap<>();
        }
        meta.put(key, value);
        return this;
    }

    public static Error notFound() {
        return new Error(HttpStatus.NOT_FOUND);
    }

    public static Error badRequest() {
        return new Error(HttpStatus.BAD_REQUEST);
    }

    public static Error internalServerError() {
        return new Error(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    public static Error forbidden() {
        return new Error(HttpStatus.FORBIDDEN);
    }

    public int getStatus() {
        return this.status;
    }

    public String getCode() {
        return this.code;
    }

    public String getTitleKey() {
        return this.titleKey;
    }

    public List<String> getTitleArgs() {
        return this.titleArgs;
    }

    public String getTitle() {
        return this.title;
    }

    public Map<String, Object> getMeta() {
        return this.meta;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public void setTitleArgs(List<String> titleArgs) {
        this.titleArgs = titleArgs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMeta(Map<String, Object> meta) {
        this.meta = meta;
    }
}
