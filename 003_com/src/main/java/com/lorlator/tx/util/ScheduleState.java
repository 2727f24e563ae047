/*
 * Holds the state of one schedule selection: title, subtitle, selector view, option list, an index
 * and three SqlBuilder values. All access goes through static get and set methods that take the
 * instance as their first argument. The constructor is private, so instances can only be created
 * inside this class.
 */
package com.lorlator.tx.util;

import com.lorlator.db.SqlBuilder;
import com.lorlator.model.SelectOption;
import com.lorlator.view.selector.SelectorView;

import java.util.List;

final class ScheduleState {
    private String title;
    private String subtitle;
    private SelectorView view;
    private List<SelectOption> items;
    private int index;
    private SqlBuilder firstEntity;
    private SqlBuilder secondEntity;
    private SqlBuilder thirdEntity;

    /**
     * Each setter in this class returns the value it just stored, so setView(s, v) yields v and a
     * call can be used inline.
     */
    static SelectorView setView(ScheduleState state, SelectorView view1) {
        return (state.view = view1);
    }

    static SelectorView getView(ScheduleState state) {
        return state.view;
    }

    static SqlBuilder setFirstEntity(ScheduleState state,
            SqlBuilder e1) {
        return (state.firstEntity = e1);
    }

    static SqlBuilder setSecondEntity(ScheduleState state,
            SqlBuilder e2) {
        return (state.secondEntity = e2);
    }

    static SqlBuilder setThirdEntity(ScheduleState state,
            SqlBuilder e3) {
        return (state.thirdEntity = e3);
    }

    static SqlBuilder getFirstEntity(ScheduleState state) {
        return state.firstEntity;
    }

    static SqlBuilder getSecondEntity(ScheduleState state) {
        return state.secondEntity;
    }

    static String setTitle(ScheduleState state, String title) {
        return (state.title = title);
    }

    static String setSubtitle(ScheduleState state, String subtitle) {
        return (state.subtitle = subtitle);
    }

    static String getTitle(ScheduleState state) {
        return state.title;
    }

    static String getSubtitle(ScheduleState state) {
        return state.subtitle;
    }

    static SqlBuilder getThirdEntity(ScheduleState state) {
        return state.thirdEntity;
    }

    /**
     * Unlike the other fields, label is public and has no static accessor.
     */
    public String label;

    static int setIndex(ScheduleState state, int index) {
        return (state.index = index);
    }

    /**
     * getItems and setItems use the raw List type, so the compiler does not check that the stored
     * list holds SelectOption elements, although the field is declared that way.
     */
    static List getItems(ScheduleState state) {
        return state.items;
    }

    static List setItems(ScheduleState state, List list) {
        return (state.items = list);
    }

    static int getIndex(ScheduleState state) {
        return state.index;
    }

    private ScheduleState() {
    }

}
