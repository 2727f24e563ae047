package com.lorlator.menu;

/**
 * A bookmark of the menu, kept in the cache as a list (BookmarkListTypeToken).
 */
public class Bookmark {
}
