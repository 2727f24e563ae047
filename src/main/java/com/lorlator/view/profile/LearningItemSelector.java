/*
 * Builds one ECS container of escaped text for a profile page: a div with the profile's display
 * name, a list of its learning items' titles, and a list of the features. The three parts are
 * added in that order, and build can be called again to produce a fresh container.
 */
package com.lorlator.view.profile;

import com.google.common.html.HtmlEscapers;
import com.lorlator.core.Feature;
import com.lorlator.dao.competency.LearningItem2;
import com.lorlator.reminder.mail.Assignment;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/** The selection part of a profile page: the profile's name, the titles of its learning items, and the licensed features. */
class LearningItemSelector {

	private final Set<Feature> features;
	private final Assignment profile;
	private final List<LearningItem2> learningItems;

	LearningItemSelector(final Set<Feature> features, final ResourceBundle bundle, final Assignment profile, final List<LearningItem2> learningItems,
			final String filter) {
		this.features = features;
		this.profile = profile;
		this.learningItems = learningItems;
	}

	ElementContainer build() {
		final ElementContainer container = new ElementContainer();
		container.addElement(new Div().addElement(escape(profile.getDisplayName())));
		final UL items = new UL();
		// A null item list still adds an empty list, and the feature list below works the same
		// way. So the container always holds the name div and exactly two lists.
		if (learningItems != null) {
			for (final LearningItem2 item : learningItems) {
				items.addElement(new LI().addElement(escape(item.getTitle())));
			}
		}
		container.addElement(items);
		final UL featureList = new UL();
		if (features != null) {
			for (final Feature feature : features) {
				// Each feature shows as its string form, escaped like the titles.
				featureList.addElement(new LI().addElement(escape(String.valueOf(feature))));
			}
		}
		container.addElement(featureList);
		return container;
	}

	/**
	 * Null text becomes empty rather than failing, and Guava's HTML escaper turns markup
	 * characters into entities; for example, "A & B" becomes "A &amp; B".
	 */
	private static String escape(final String text) {
		return HtmlEscapers.htmlEscaper().escape(text == null ? "" : text);
	}
}
