package com.lorlator.tx.test.deliver;

import org.apache.ecs.html.Script;

/**
 * The script an exam page gets when the exam allows more than the plain delivery.
 */
public final class DeliveryExtras {

	private DeliveryExtras() {
	}

	public static String create() {
		// The path is relative, so it resolves against the page's own URL.
		return new Script().setSrc("scripts/delivery-extras.js").setType("text/javascript").toString();
	}
}
