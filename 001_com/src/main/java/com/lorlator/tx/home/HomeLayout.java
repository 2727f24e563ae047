/*
 * Plain holder of public, mutable header, footer, link and text fields; its package-private
 * constructor limits creation to this package.
 */
package com.lorlator.tx.home;

import com.lorlator.view.widget.ColoredLink;

import org.apache.ecs.html.A;

public final class HomeLayout {
	
	public String headerText = null;
	public String footerText = null;

	HomeLayout() {
		super();
	}

	public A titleLink = null;
	public A moreLink = null;
	public String channel = null;
	public ColoredLink view = null;
	public String subtitle;
	public String caption;
}
