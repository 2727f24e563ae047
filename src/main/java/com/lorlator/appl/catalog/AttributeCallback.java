package com.lorlator.appl.catalog;

/**
 * Told of what happened to an attribute value while a form's values were read.
 */
public interface AttributeCallback {

	/**
	 * Takes Object, so implementations check the event's type, as with AttributeErrorEvent.
	 */
	void onEvent(Object event);
}
