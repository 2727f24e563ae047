/*
 * Mutable holder for one selection pass: a result view, a list of key-value pairs with a current
 * index, a title and URL, and three buffers for text, HTML and summary output. All access goes
 * through static accessors that take the state as their first argument. Each setter returns the
 * value it stored, so a caller can assign and use it in one expression. No field is initialised,
 * so getters return null, or zero for the index, until set.
 */
package com.lorlator.tx.util;

import com.lorlator.util.KeyValue;
import com.lorlator.view.page.ResultView;

import java.util.List;

final class SelectionState {

    private ResultView view;
    private List<KeyValue> pairs;
    /**
     * Position within pairs; nothing here keeps it inside the list's bounds.
     */
    private int index;
    private String title;
    private String url;
    /**
     * Buffers are held by reference, so a caller's appends show through the getters.
     */
    private StringBuilder textBuffer;
    private StringBuilder htmlBuffer;
    private StringBuilder summaryBuffer;

    static ResultView setView(final SelectionState state, final ResultView r) {
        return state.view = r;
    }

    static ResultView getView(final SelectionState state) {
        return state.view;
    }

    static StringBuilder setTextBuffer(final SelectionState state, final StringBuilder stringBuilder) {
        return state.textBuffer = stringBuilder;
    }

    static StringBuilder setHtmlBuffer(final SelectionState state, final StringBuilder stringBuilder) {
        return state.htmlBuffer = stringBuilder;
    }

    static StringBuilder setSummaryBuffer(final SelectionState state, final StringBuilder stringBuilder) {
        return state.summaryBuffer = stringBuilder;
    }

    static StringBuilder getTextBuffer(final SelectionState state) {
        return state.textBuffer;
    }

    static String setTitle(final SelectionState state, final String s) {
        return state.title = s;
    }

    static String setUrl(final SelectionState state, final String s) {
        return state.url = s;
    }

    static String getTitle(final SelectionState state) {
        return state.title;
    }

    static String getUrl(final SelectionState state) {
        return state.url;
    }

    static StringBuilder getHtmlBuffer(final SelectionState state) {
        return state.htmlBuffer;
    }

    static StringBuilder getSummaryBuffer(final SelectionState state) {
        return state.summaryBuffer;
    }

    static int setIndex(final SelectionState state, final int index) {
        return state.index = index;
    }

    static List getPairs(final SelectionState state) {
        return state.pairs;
    }

    static List setPairs(final SelectionState state, final List pairs) {
        return state.pairs = pairs;
    }

    static int getIndex(final SelectionState state) {
        return state.index;
    }
}
