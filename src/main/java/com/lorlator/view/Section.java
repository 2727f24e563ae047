package com.lorlator.view;

/**
 * A part of a page that a transaction shows in answer to a request, written into the page
 * buffer like any view.
 */
public interface Section extends View {
}
