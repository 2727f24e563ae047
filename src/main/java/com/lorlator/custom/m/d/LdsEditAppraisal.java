package com.lorlator.custom.m.d;

/**
 * The appraisal page an appraisal formatter is made for (AppraisalFormatter).
 */
class LdsEditAppraisal {
}
