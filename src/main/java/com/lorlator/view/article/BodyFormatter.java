/*
 * Writes the article editor's form fields into the page buffer from the article's data and the
 * option lists given to the constructor. The date filter is read only as a flag, so setDateFilter
 * must be called before formatBody for the datePicker field to say Y. Null text values are written
 * as empty strings through text.
 */
package com.lorlator.view.article;

import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.NumberedLabel;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.util.DateFilter;
import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TextArea;

/**
 * Writes the body fields of the article editor: the article's id, title, teaser and text, its
 * category among those the user may use, its language among those offered, and its test (which
 * can't be changed where the test is locked; left empty where it no longer exists; none where scoring
 * can't be set).
 */
public class BodyFormatter {

	private final Article article;
	private final boolean copy;
	private final boolean scoringEnabled;
	private final boolean testMissing;
	private final boolean testLocked;
	private final List<NumberedLabel> categories;
	private final Collection<SystemLanguage> languages;
	/**
	 * Not final and not set by the constructor, so it stays null unless setDateFilter is called.
	 */
	private DateFilter dateFilter;

	public BodyFormatter(Article article, boolean copy, boolean scoringEnabled, boolean testMissing, boolean testLocked,
			List<NumberedLabel> categories, Collection<SystemLanguage> languages) {
		this.article = article;
		this.copy = copy;
		this.scoringEnabled = scoringEnabled;
		this.testMissing = testMissing;
		this.testLocked = testLocked;
		this.categories = categories;
		this.languages = languages;
	}

	public void setDateFilter(DateFilter dateFilter) {
		this.dateFilter = dateFilter;
	}

	public void formatBody(ViewContext context) {
		final StringBuilder out = context.getPageBuffer();
		final ArticleData data = article.getArticleData();
		// A copy gets an empty article id but keeps the source article's other fields.
		out.append(new Input(Input.HIDDEN, "articleId", copy ? "" : article.getArticleId()));
		out.append(new Input(Input.HIDDEN, "datePicker", dateFilter != null ? "Y" : "N"));
		out.append(new Input(Input.TEXT, "title", text(data.getTitle())));
		out.append(new TextArea("teaser", 3, 60).addElement(StringEscapeUtils.escapeHtml4(text(data.getTeaser()))));
		out.append(new TextArea("text", 10, 60).addElement(StringEscapeUtils.escapeHtml4(text(data.getText()))));
		final Select category = new Select("newsCatId");
		for (final NumberedLabel label : categories) {
			// Each option's value is the category number. Only a label whose number is non-null
			// and equal to the article's category id is selected.
			category.addElement(new Option(String.valueOf(label.getNumber())).addElement(StringEscapeUtils.escapeHtml4(text(label.getLabel())))
					.setSelected(label.getNumber() != null && label.getNumber().intValue() == data.getNewsCatId()));
		}
		out.append(category);
		final Select language = new Select("primaryBundleLocale");
		for (final SystemLanguage each : languages) {
			language.addElement(new Option(each.getId()).addElement(StringEscapeUtils.escapeHtml4(each.getId()))
					.setSelected(each.getId().equals(data.getPrimaryBundleLocale())));
		}
		out.append(language);
		if (scoringEnabled) {
			// A locked test sends its id in a hidden field and then shows it as plain text, so it
			// can't be edited. A missing test gives the field an empty value.
			final Input test = new Input(testLocked ? Input.HIDDEN : Input.TEXT, "testId", testMissing ? "" : text(data.getTestId()));
			out.append(test);
			if (testLocked) {
				out.append(StringEscapeUtils.escapeHtml4(text(data.getTestId())));
			}
		}
	}

	/**
	 * Maps null to an empty string so that no field shows the word null.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}
}
