package com.lorlator.appl.R;

/**
 * The selection of articles an article filter applies to.
 */
public class ArticleSelection {
}
