package com.lorlator.tx.comp.models;

/**
 * The browser of the competency models.
 */
public class CompetencyModelBrowser {

	/** The model choice that stands for all models: a search in it is not limited to a model. */
	public static final Integer ALL_MODELS_ID = Integer.valueOf(-1);
}
