package com.lorlator.appl.user;

import com.lorlator.appl.report.wizard.criteria.UserAttr;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * The users' part of the application: the user attributes it defines.
 */
public class UserModule {

	private final Attributes attributes = new Attributes();

	public Attributes getAttributeManager() {
		return attributes;
	}

	/** The eight numbered user attributes. */
	public static class Attributes {

		/**
		 * Built once and immutable, so callers cannot change the numbering. Keys run 1 to 8, and
		 * there is no attribute 0.
		 */
		private static final Map<Integer, UserAttr> BY_ID = ImmutableMap.<Integer, UserAttr>builder()
				.put(1, UserAttr.ATTR_1).put(2, UserAttr.ATTR_2).put(3, UserAttr.ATTR_3).put(4, UserAttr.ATTR_4)
				.put(5, UserAttr.ATTR_5).put(6, UserAttr.ATTR_6).put(7, UserAttr.ATTR_7).put(8, UserAttr.ATTR_8).build();

		/** The user attributes by their number. */
		public Map<Integer, UserAttr> getAttributesById() {
			return BY_ID;
		}
	}
}
