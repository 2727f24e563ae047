/*
 * Holds one article's fixed text fields, its tag list and a status that can change. resolve builds
 * a localized copy: it keeps this record's label and category, localizes the tag names through the
 * translation's lookup, and takes the source, summary, link and status from the lookup and the
 * translation.
 */
package com.lorlator.appl.R;

import com.google.common.collect.Lists;
import com.lorlator.appl.model.ArticleTag;
import com.lorlator.dao.order.QuestionTranslation;
import com.lorlator.dao.order.RecordLookup;

import java.util.List;

public class ArticleRecord {

    private final String label;
    private final String category;
    private final String source;
    private final List<ArticleTag> items;
    private final String summary;
    private final String link;
    /**
     * The only field that can change after construction, through setStatus.
     */
    private String status;

    public ArticleRecord(String label, String category, String source, List<ArticleTag> items,
                          String summary, String link, String status) {
        this.label = label;
        this.category = category;
        this.source = source;
        // Stores the caller's list reference as given, so later changes to that list show through
        // getItems and drive the loop in resolve.
        this.items = items;
        this.summary = summary;
        this.link = link;
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public String getSource() {
        return source;
    }

    public List<ArticleTag> getItems() {
        return items;
    }

    public String getSummary() {
        return summary;
    }

    public String getLink() {
        return link;
    }

    /**
     * Builds a localized copy of this record from the given translation.
     * Stops after the first tag when ArticleData.getContextTag() returns null.
     */
    public ArticleRecord resolve(QuestionTranslation t) {
        List<ArticleTag> resolvedTags = Lists.newArrayList();
        String ctxTag = ArticleData.getContextTag();

        RecordLookup lookup = t.getLookup();
        // An empty items list gives an empty tag list in the copy; otherwise each tag becomes a
        // new ArticleTag built from its localized name.
        for (ArticleTag tag : items) {
            // Localize the tag using the provided lookup
            ArticleTag resolved = new ArticleTag(lookup.localize(tag.getName()));
            resolvedTags.add(resolved);

            if (ctxTag == null) break;
        }
        String srcText = lookup.getSource();
        return new ArticleRecord(label, category, srcText, resolvedTags,
                lookup.getSummary(), lookup.getLink(), t.getStatus());
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
