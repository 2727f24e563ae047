/*
 * Mutable holder for one home tab. Key and label are set by the caller, and the title, subtitle,
 * links, icon URL and panel stay null until assigned.
 */
package com.lorlator.tx.home;

import com.lorlator.view.widget.ColumnCell;

import org.apache.ecs.html.A;

public final class HomeTabModel {
    public String key;
    public String label;
    public String title = null;
    public String subtitle = null;
    public A titleLink = null;
    public A moreLink = null;
    public String iconUrl = null;
    public ColumnCell panel = null;

    HomeTabModel() {}
}
