/*
 * Holds one language's title and body for a job profile under StudentRecord fields, and converts
 * them to and from a flat string map. asMap, isValid and fillFrom all use the TITLE and BODY
 * descriptor names, so a change to one of those names must be made in all three.
 */
package com.lorlator.dao.content;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class JobProfileContent extends LocalizedItem<StudentRecord> {

	private static final long serialVersionUID = 1506025712782752780L;
	
	/**
	 * A shared Guava function over job profiles, built once from JobProfileNameFunction.
	 */
	public static final Function<JobProfileContent, String> NAME_FUNCTION = new JobProfileNameFunction();
	
	public JobProfileContent(final String collection, final String key, final String language, final boolean fallback) {
		super(collection, key, ObjectType.JOB_PROFILE, language, fallback, null, null);

		// Title and body start as empty strings right after the base constructor runs.
		setTitle("");
		setBody("");
	}

	@Override
	public LinkedHashMap<String, String> asMap() {
		final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(StudentRecord.TITLE.descriptor().getName(), getTitle());
		map.put(StudentRecord.BODY.descriptor().getName(), getBody());
		return map;
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	public boolean isValid(final Map<String, String> params) {
		// The single keys are copied and passed for both single-key arguments; both list arguments
		// are empty because only title and body exist.
		return LanguageValidator.isValidTranslation(params, ImmutableList.copyOf(StudentRecord.singleKeys()),
				ImmutableList.copyOf(StudentRecord.singleKeys()),
				Collections.<String> emptyList(), Collections.<String> emptyList());
	}

	@Override
	public void fillFrom(final Map<String, String> values) {
		setTitle(values.get(StudentRecord.TITLE.descriptor().getName()));
		setBody(values.get(StudentRecord.BODY.descriptor().getName()));
	}

	@Override
	protected StudentRecord[] getFields() {
		return StudentRecord.fieldValues();
	}

	public String getTitle() {
		return firstValue(StudentRecord.TITLE);
	}

	/**
	 * Returns this so the setters can be chained.
	 */
	public JobProfileContent setTitle(final String title) {
		replaceValue(StudentRecord.TITLE, title, getKey());
		return this;
	}

	public String getBody() {
		return firstValue(StudentRecord.BODY);
	}

	public JobProfileContent setBody(final String value) {
		replaceValue(StudentRecord.BODY, value, getKey());
		return this;
	}
}
