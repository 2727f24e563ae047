/*
 * Builds form inputs through FormFields.createInput with a fixed key, passing value before name.
 */
package com.lorlator.util;

import org.apache.ecs.html.Input;

final class DefaultInputFactory implements InputFactory
{
	final private static String KEY = "";//no key

	@Override
	public Input createInput(final String name,final String value)
	{
		return FormFields.createInput(KEY,value,name);
	}
}
