/*
 * Builds ordered maps from label keys to display text, formatting course fields and, for course
 * labels, charge permissions through the shared cache, context and resource bundle. Field labels
 * go in first and permission labels after, and LinkedHashMap keeps that enum order for callers.
 */
package com.lorlator.q.cache;

import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.config.app.AppSettings;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class LabelMapBuilder {
	private final DataCache cache;
	private final ContextManager context;
	private final ResourceBundle bundle;
	
	public LabelMapBuilder(DataCache cache, ContextManager context, ResourceBundle bundle) { 
		this.cache = cache;
		this.context = context;
		this.bundle = bundle;
	}
	
	private void fillFieldLabels(Map<LabelKey<?, ?>, String> labels, Course course, AppSettings settings) {
		for(ReportField field : ReportField.values()) {
			// The public-access field is left out unless the public access feature is on; every
			// other field is always added.
			if (settings.getFeatures().isPublicAccessEnabled() || field != ReportField.ALLOW_PUBLIC_ACCESS)
				labels.put(field, field.format(context, bundle, course, cache));
		}
		
	}
	
	private void fillDetailLabels(Map<LabelKey<?, ?>, String> labels, ChargeRecord charge) {
		for(PermissionProvider permission : PermissionProvider.values()) {
			labels.put(permission, permission.format(context, bundle, charge, cache));
		}
	}


	/**
	 * The record is passed as the Course for field formatting, and the detail supplies the
	 * permission labels.
	 */
	public Map<LabelKey<?, ?>, String> buildCourseLabels(CourseRecord record, ChargeRecord detail, AppSettings settings) {
		Map<LabelKey<?, ?>, String> labels = new LinkedHashMap<LabelKey<?, ?>, String>();
		fillFieldLabels(labels, record, settings);
		fillDetailLabels(labels, detail);
		return labels;
	}

	/**
	 * Work labels use the same field pass with no permission labels.
	 */
	public Map<LabelKey<?, ?>, String> buildWorkLabels(Course course, AppSettings settings){
		Map<LabelKey<?, ?>, String> labels = new LinkedHashMap<LabelKey<?, ?>, String>();
		fillFieldLabels(labels, course, settings);
		return labels;
	}
	
}
