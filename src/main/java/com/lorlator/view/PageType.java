package com.lorlator.view;

/**
 * The kind of page a {@link BasePage} is, which decides the frame it is shown in.
 */
public enum PageType {
	/** An ordinary page of the application. */
	STANDARD,
	/** A page of the self registration, shown before the user signs in. */
	SELF_REG,
	/** A page of the knowledge center. */
	KNOWLEDGE_CENTER
}
