package com.lorlator.dao.appl.catalog;

/**
 * The kinds of search whose filters users save.
 */
public final class SearchFilterFactory {

	/** The search of the learning module manager. */
	public static final String LEARNING_MODULE_SEARCH_PARAMETERS = "learningModuleSearch";

	/** The settings of the resource planner. */
	public static final String RESOURCE_PLANNER_SETTING_PARAMETERS = "resourcePlannerSetting";

	private SearchFilterFactory() {
	}

	/**
	 * The control that saves the filters of the given search under a name the user gives (the given
	 * name, if any, filled in).
	 */
	public static org.apache.ecs.html.Div generateSaveDiv(final com.lorlator.view.ViewContext context, final String search, final String name) {
		final org.apache.ecs.html.Div div = new org.apache.ecs.html.Div();
		div.setClass("save-filter");
		div.addAttribute("data-search", search);
		// The field id is the search plus "FilterName" and the button id is the search plus
		// "FilterSave", so each kind of search gets its own ids. A null name shows as an empty
		// field.
		div.addElement(new org.apache.ecs.html.Input(org.apache.ecs.html.Input.TEXT, search + "FilterName", name == null ? "" : name));
		final org.apache.ecs.html.Button save = new org.apache.ecs.html.Button();
		save.setType("button");
		save.setID(search + "FilterSave");
		// The resource text is escaped so that any markup in it shows as text.
		save.addElement(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(context.getResourceString("button.save")));
		div.addElement(save);
		return div;
	}
}
