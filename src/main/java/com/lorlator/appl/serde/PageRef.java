package com.lorlator.appl.serde;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A tagged position sent through a topic: a page number and the tag it carries.
 */
public class PageRef {
    private final int page;
    private final String tag;

    /**
     * Jackson creates the object through this constructor, because the fields are final and have
     * no setters.
     */
    @JsonCreator
    public PageRef(@JsonProperty("page") int page, @JsonProperty("tag") String tag) {
        this.page = page;
        this.tag = tag;
    }

    public int getPage() {
        return page;
    }

    public String getTag() {
        return tag;
    }
}
