package com.lorlator.report.labels;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Translates fields to strings, and organizes them into maps
 * 
 */
public class LabelMapBuilder {
  private final NameCache nameCache;
  private final ContextManager context;
  private final ResourceBundle bundle;

  public LabelMapBuilder(final NameCache nc, final ContextManager context, final ResourceBundle b) {
    this.nameCache = nc;
    this.context = context;
    this.bundle = b;
  }

  private void addUserLabels(final Map<LabelKey<?, ?>, String> labels, final Enrollment enrollment,
      final ContextSettings config) {
    for (final UserLabel label : UserLabel.values()) {
      if (config.getSettings().isPublicAccessAllowed() || label != UserLabel.ALLOW_PUBLIC_ACCESS) {
        labels.put(label, label.label(context, bundle, enrollment, nameCache));
      }
    }
  }

  private void addTabLabels(final Map<LabelKey<?, ?>, String> labels, final CourseSession session) {
    for (final PermissionProvider provider : PermissionProvider.values()) {
      labels.put(provider, provider.label(context, bundle, session, nameCache));
    }
  }

  public Map<LabelKey<?, ?>, String> courseLabels(final CompositeEnrollment surveyGroup,
      final CourseSession session, final ContextSettings config) {
    final Map<LabelKey<?, ?>, String> labels = new LinkedHashMap<LabelKey<?, ?>, String>();

    addUserLabels(labels, surveyGroup, config);
    addTabLabels(labels, session);

    return labels;
  }

  public Map<LabelKey<?, ?>, String> userLabels(final Enrollment survey, final ContextSettings config) {
    final Map<LabelKey<?, ?>, String> labels = new LinkedHashMap<LabelKey<?, ?>, String>();

    addUserLabels(labels, survey, config);
    return labels;
  }
}
