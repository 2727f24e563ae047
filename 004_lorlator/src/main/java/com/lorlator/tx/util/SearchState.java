/*
 * Mutable holder for one search: a name, an option list, two SqlBuilder choices, a ListView and a
 * selected index. Fields are read and written through static accessors that take the instance as
 * their first argument. Each setter returns the value it stored, so a call can sit inside an
 * expression. No value is validated.
 */
package com.lorlator.tx.util;

import com.lorlator.graph.SqlBuilder;
import com.lorlator.model.ListItem;
import com.lorlator.view.catalogtree.ListView;

import java.util.List;

final class SearchState {
    private String name;
    private List<ListItem> options;
    private SqlBuilder primaryChoice;
    /**
     * Package-visible and without accessors, so same-package code reads and writes it directly.
     */
    ListView listView;
    private SqlBuilder secondaryChoice;
    /**
     * Stays 0 until setSelectedIndex is called, and is never checked against the size of options.
     */
    private int selectedIndex;

    static SqlBuilder setPrimaryChoice(SearchState searchState, SqlBuilder sqlBuilder) {
        searchState.primaryChoice = sqlBuilder;
        return sqlBuilder;
    }

    static SqlBuilder getPrimaryChoice(SearchState searchState) {
        return searchState.primaryChoice;
    }

    static String setName(SearchState searchState, String name) {
        searchState.name = name;
        return name;
    }

    static String getName(SearchState searchState) {
        return searchState.name;
    }

    static SqlBuilder getSecondaryChoice(SearchState searchState) {
        return searchState.secondaryChoice;
    }

    static SqlBuilder setSecondaryChoice(SearchState searchState, SqlBuilder sqlBuilder) {
        searchState.secondaryChoice = sqlBuilder;
        return sqlBuilder;
    }

    static int setSelectedIndex(SearchState searchState, int i) {
        searchState.selectedIndex = i;
        return i;
    }

    /**
     * The raw List parameter accepts any list despite the ListItem field type, and the reference
     * is stored as given.
     */
    static List setOptions(SearchState searchState, List list) {
        searchState.options = list;
        return list;
    }

    static List getOptions(SearchState searchState) {
        return searchState.options;
    }

    static int getSelectedIndex(SearchState searchState) {
        return searchState.selectedIndex;
    }
}
