package com.lorlator.custom.enrollment;

/**
 * The appraisal page an appraisal formatter is made for.
 */
class LdsEditAppraisal {
}
