package com.lorlator.view.catalogviewer;

import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.view.ViewContext;
import com.lorlator.view.util.ButtonState;

import org.apache.ecs.html.A;

/**
 * Links of the catalog viewer.
 */
public final class CourseLinks {

	private CourseLinks() {
	}

	/**
	 * A link showing the given label to the learning object of the id on the page's own address;
	 * the label is written as given. The page's button state is accepted but not used.
	 */
	public static A learningLink(final ViewContext context, final String learningId, final String label, final ButtonState location) {
		// The link carries only the id parameter on the base address. No other request values of
		// the page are repeated in it.
		return new A(new UrlBuilder(context.getBaseUrl(), new NameValuePair("id", learningId)).toString(), label);
	}
}
