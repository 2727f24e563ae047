/*
 * Writes the options step of the report wizard as a list of three items: the report's title,
 * subtitle and footer, in that order.
 */
package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.Arrays;

/**
 * The options of the report: its title, subtitle and footer.
 */
public class OptionsView implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;

	public OptionsView(ReportWizardDAO dao, boolean showAll, String errorMessage) {
		this.dao = dao;
		this.errorMessage = errorMessage;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "options", errorMessage);
		// A null option shows as the text "null", because list writes each item with
		// String.valueOf.
		WizardPage.list(page, Arrays.asList(dao.getTitle(), dao.getSubtitle(), dao.getFooter()));
		WizardPage.end(page);
	}
}
