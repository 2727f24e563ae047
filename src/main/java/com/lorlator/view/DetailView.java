package com.lorlator.view;

/**
 * The page showing the outcome of a piece of work in detail (a report that was run, for example).
 */
public interface DetailView extends View {
}
