package com.lorlator.view.page;

/**
 * The view of a selection's results (SelectionState).
 */
public final class ResultView {
}
