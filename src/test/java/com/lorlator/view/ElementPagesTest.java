/*
 * Renders three page base classes through anonymous subclasses. Each subclass's formatBody appends
 * the output of one or two helpers to the test context's page buffer, and the test compares the
 * whole buffer to an exact HTML string. Each test builds a fresh TestPageContext with tx code
 * Home, so getUrl gives /lms/tx/Home. Attribute order in the expected strings must match exactly.
 */
package com.lorlator.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.apache.ecs.html.Option;
import org.junit.jupiter.api.Test;

/**
 * The pages that build their body from the element factory: each renders the elements its helpers make.
 */
class ElementPagesTest {

	@Test
	void htmlComponentWritesItsLinkAndField() {
		final ViewContext context = TestPageContext.create("Home", Map.of());
		final HtmlComponent page = new HtmlComponent(context) {
			@Override
			public void formatBody(final ViewContext c) {
				// The ampersand in the link text must come out as &amp;, and the hidden field gets
				// an empty value.
				c.getPageBuffer().append(linkElement("A & B", getUrl())).append(hiddenElement("id"));
			}
		};
		page.formatBody(context);
		assertEquals("<a href='/lms/tx/Home'>A &amp; B</a><input name='id' type='HIDDEN' value=''>",
				context.getPageBuffer().toString());
	}

	@Test
	void elementPageSelectsTheGivenOption() {
		final ViewContext context = TestPageContext.create("Home", Map.of());
		final ElementPage page = new ElementPage(context) {
			@Override
			public void formatBody(final ViewContext c) {
				// The third argument "fr" marks only that option as selected, and "en" stays
				// plain.
				c.getPageBuffer().append(newSelectElement("lang", new Option[] { new Option("en"), new Option("fr") }, "fr"));
			}
		};
		page.formatBody(context);
		assertEquals("<select name='lang'><option value='en'></option><option selected value='fr'></option></select>",
				context.getPageBuffer().toString());
	}

	@Test
	void elementViewWritesACheckedField() {
		final ViewContext context = TestPageContext.create("Home", Map.of());
		final ElementView page = new ElementView(context) {
			@Override
			public void formatBody(final ViewContext c) {
				// The true flag adds checked, the two 1s give maxlength and size, and formatValue
				// with false writes on=N.
				c.getPageBuffer().append(makeSizedFlaggedElement("checkbox", "on", "Y", 1, 1, true))
						.append(formatValue("on", false));
			}
		};
		page.formatBody(context);
		assertEquals("<input id='on' name='on' checked maxlength='1' value='Y' size='1' type='checkbox'>on=N",
				context.getPageBuffer().toString());
	}
}
