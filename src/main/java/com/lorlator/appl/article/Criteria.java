package com.lorlator.appl.article;

/**
 * The criteria an article filter was built from.
 */
public class Criteria {
}
