package com.lorlator.custom.module.appraisal.handler;

import com.lorlator.appl.copy.DefaultAppraisalHandler;

/**
 * The appraisals of the site's custom appraisal form (the feature "customAppraisal"): they are kept,
 * found and shown as those of the standard form.
 */
public class CustomAppraisalHandler extends DefaultAppraisalHandler {
}
