/*
 * Renders a titled section of catalog items: a header built from the title, followed by the
 * section builder's output for one view per value in the item map. The hidden and read-only
 * inclusion flags are read from the catalog source on each render. They reach every view through
 * an AttributeViewFunction, together with the context's bundle and locale.
 */
package com.lorlator.view.course;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.cart.CatalogSource;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.view.section.CatalogItemView;
import com.lorlator.view.section.SectionBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;

public class AttributeSection {

	/**
	 * Header key, computed once at class load by decode and passed with the title to
	 * HtmlUtil.header on every render.
	 */
	private final static String titleKey = decode("");

	private final String title;
	private final CatalogSource catalogSource;
	/**
	 * Only the values are rendered, in this map's iteration order; the keys play no part in the
	 * output.
	 */
	private final Map<String, CatalogItem> catalogItems;	
	
	public AttributeSection(CatalogSource catalogSource, String title, Map<String, CatalogItem> catalogItems) {
		this.catalogSource = catalogSource;
		this.title = title;
		this.catalogItems = catalogItems;
	}
	
	/**
	 * Reverses the per-character masking of a stored literal.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		int i = 0;
		do {
			int mask;
			// The mask depends on the position modulo 7, so the pattern repeats every seven
			// characters; position 9, for example, uses the same mask as position 2.
			switch (i % 7) {
				case 0:
					mask = 141;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 138;
					break;
				case 4:
					mask = 224;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 155;
					break;
			}
			// Each character is XORed with 103 combined with the position's mask; XOR undoes
			// itself, so applying the same step twice returns the input.
			chars[i] = (char) (chars[i] ^ (103 ^ mask));
			i++;
		} while (i < chars.length);
		// intern returns the pooled instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}
	
	public Element render(ViewContext viewContext) {
		
		ElementContainer elementContainer = new ElementContainer();
		
		// render title		
		elementContainer.addElement( HtmlUtil.header(titleKey, title));
				
		// render attributes
		elementContainer.addElement(SectionBuilder.build(viewContext, toViews(catalogItems.values(), viewContext.getBundle(), viewContext.getLocale())));	
		
		return elementContainer;
	}
	
	private List<CatalogItemView> toViews(Collection<CatalogItem> attributeDefinitions,
			  final ResourceBundle resourceBundle,
			  final Locale locale) {
		// Both flags are read once per render, so every view built in that render sees the same
		// values.
		final boolean includeHidden = catalogSource.isIncludeHidden();
		final boolean includeReadOnly = catalogSource.isIncludeReadOnly();
		
		// Collections2.transform returns a lazy view; copying it into a new list applies the
		// function once per item here, so later reads of the list do not rebuild views.
		return Lists.newArrayList(Collections2.transform(attributeDefinitions, new AttributeViewFunction(this, resourceBundle, locale, includeHidden, includeReadOnly)));
	}
	
	/**
	 * Gives {@link AttributeViewFunction} access to the section's catalog source.
	 */
	static CatalogSource getCatalogSource(AttributeSection section) {
		return section.catalogSource;
	}
}
