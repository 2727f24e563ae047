package com.lorlator.tx.test.deliver;

import org.apache.ecs.html.Script;

/**
 * The script an exam page is delivered with, loaded from the site.
 */
public final class DeliveryScripts {

	private DeliveryScripts() {
	}

	public static String create(String baseUrl) {
		// A baseUrl ending in a slash yields a double slash in the script path.
		return new Script().setSrc(baseUrl + "/scripts/delivery.js").setType("text/javascript").toString();
	}
}
