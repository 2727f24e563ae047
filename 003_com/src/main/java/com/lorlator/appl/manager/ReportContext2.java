/*
 * Carries the inputs a report needs: a Formatter, the Enrollment settings, an optional course
 * context, a view model, enrollments grouped by course status, the course list and the columns.
 * The constructor translates the report title once, so getTitle returns a stored string rather
 * than formatting on each call. The translate overloads wrap their arguments in a ChoiceItem and
 * pass it to the formatter. Report code can use them for further labels.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Multimap;
import com.lorlator.ae.Formatter;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.ChoiceItem;
import com.lorlator.view.util.ViewModel;

import java.util.List;

public class ReportContext2 {
	private final Formatter translator;
	private final Enrollment settings;
	private final CourseItem context;
	private final String title;
	private final boolean hidden;
	private final String label;
	private final ViewModel viewModel;
	private final Multimap<CourseStatus, CourseEnrollment> enrollments;
	private final List<CourseStatus> courses;
	private final List<IndexedName> columns;

	/**
	 * Leaves context, label, viewModel, enrollments and courses null and hidden false, so callers
	 * of those getters must handle null.
	 */
	public ReportContext2(Formatter translator, Enrollment settings,
			List<IndexedName> columns) {
		this(translator, settings, null, false, null, null, null, null, columns);
	}

	public ReportContext2(Formatter translator, Enrollment settings,
			CourseItem context, boolean hidden, String label,
			ViewModel viewModel,
			Multimap<CourseStatus, CourseEnrollment> enrollments,
			List<CourseStatus> courses, List<IndexedName> columns) {
		this.translator = translator;
		this.settings = settings;
		// Settings must be non-null here. The three-part ChoiceItem is built from the module, key
		// and default text the settings supply.
		this.title = translate(settings.getTitleModule(), settings.getTitleKey(),
				settings.getTitleDefault());
		this.context = context;
		this.hidden = hidden;
		this.label = label;
		this.viewModel = viewModel;
		this.enrollments = enrollments;
		this.courses = courses;
		this.columns = columns;
	}

	/**
	 * Builds a two-part ChoiceItem, unlike the three-part one the constructor uses for the title.
	 */
	public String translate(String s, String s1) {
		return this.translator.format(new ChoiceItem(s, s1));
	}

	public String translate(String s, String s1, String s2) {
		return this.translator.format(new ChoiceItem(s, s1, s2));
	}

	public Enrollment getSettings() {
		return settings;
	}

	public CourseItem getContext() {
		return context;
	}

	public String getTitle() {
		return title;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getLabel() {
		return label;
	}

	public ViewModel getViewModel() {
		return viewModel;
	}

	public Multimap<CourseStatus, CourseEnrollment> getEnrollments() {
		return enrollments;
	}

	public List<CourseStatus> getCourses() {
		return courses;
	}

	public List<IndexedName> getColumns() {
		return columns;
	}
	
	public Formatter getTranslator() {
		return translator;
	}
}
