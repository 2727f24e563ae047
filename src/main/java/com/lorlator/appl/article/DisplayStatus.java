package com.lorlator.appl.article;

/**
 * Whether an article is shown to its readers on its own, until it expires, or only when they
 * open it. The name is what is stored with the article.
 */
public enum DisplayStatus {
    /**
     * Stored by name, so renaming a constant breaks reading existing articles.
     */
    DO_NOT_AUTOMATICALLY_SHOW,
    AUTOMATICALLY_SHOW_UNTIL_EXPIRATION
}
