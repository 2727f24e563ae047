/*
 * Mutable holder for search data, with the same fields as SearchState plus a third SqlBuilder
 * choice, a summary and a public hint, but with the ListView kept private. Each private field has
 * a static getter and setter pair that takes the instance first, and each setter returns what it
 * stored. Code outside the class can create an instance only through the constructor that takes an
 * AccessMarker. No field is checked on write.
 */
package com.lorlator.tx.util;

import com.lorlator.graph.SqlBuilder;
import com.lorlator.model.ListItem;
import com.lorlator.view.catalogtree.ListView;

import java.util.List;

/**
 * Encapsulates search state, accessed through static accessors.
 */
final class SearchStateBuilder {
    private SqlBuilder primaryChoice;
    private ListView listView;
    private SqlBuilder secondaryChoice;
    private SqlBuilder tertiaryChoice;
    private String name;
    private String summary;
    /**
     * Public and without accessors, unlike every other field here.
     */
    public String hint;
    private int selectedIndex;
    private List<ListItem> options;

    /**
     * Private, so code outside this class needs an AccessMarker to create an instance.
     */
    private SearchStateBuilder() {
    }

    /**
     * The marker is never read; it only selects this constructor, which delegates to the private
     * one and leaves every field at its default, null or 0 for selectedIndex.
     */
    SearchStateBuilder(AccessMarker marker) {
        this();
    }

    static ListView setListView(SearchStateBuilder state, ListView view) {
        state.listView = view;
        return view;
    }

    static SqlBuilder getPrimaryChoice(SearchStateBuilder state) {
        return state.primaryChoice;
    }

    static SqlBuilder setPrimaryChoice(SearchStateBuilder state, SqlBuilder build) {
        state.primaryChoice = build;
        return build;
    }

    static ListView getListView(SearchStateBuilder state) {
        return state.listView;
    }

    /**
     * The first parameter is the target instance whatever its name; other accessors here use
     * state, name or persistenceBuilder for the same role.
     */
    static SqlBuilder setSecondaryChoice(SearchStateBuilder _this, SqlBuilder value) {
        _this.secondaryChoice = value;
        return value;
    }

    static SqlBuilder getSecondaryChoice(SearchStateBuilder state) {
        return state.secondaryChoice;
    }

    static String setName(SearchStateBuilder name, String value) {
        name.name = value;
        return value;
    }

    static String getName(SearchStateBuilder name) {
        return name.name;
    }

    static SqlBuilder getTertiaryChoice(SearchStateBuilder name) {
        return name.tertiaryChoice;
    }

    static SqlBuilder setTertiaryChoice(SearchStateBuilder persistenceBuilder, SqlBuilder sqlBuilder) {
        persistenceBuilder.tertiaryChoice = sqlBuilder;
        return sqlBuilder;
    }

    static int getSelectedIndex(SearchStateBuilder persistenceBuilder) {
        return persistenceBuilder.selectedIndex;
    }

    /**
     * No bounds check, so any int, negative included, is stored and returned unchanged.
     */
    static int setSelectedIndex(SearchStateBuilder persistenceBuilder, int i) {
        persistenceBuilder.selectedIndex = i;
        return i;
    }

    static List getOptions(SearchStateBuilder persistenceBuilder) {
        return persistenceBuilder.options;
    }

    /**
     * The raw List is stored by reference, so later changes by the caller show through getOptions.
     */
    static List setOptions(SearchStateBuilder persistenceBuilder, List list) {
        persistenceBuilder.options = list;
        return list;
    }

    static String setSummary(SearchStateBuilder searchStateBuilder, String summary) {
        searchStateBuilder.summary = summary;
        return summary;
    }

    static String getSummary(SearchStateBuilder searchStateBuilder) {
        return searchStateBuilder.summary;
    }
}
