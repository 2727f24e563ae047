package com.lorlator.custom.appraisal;

/**
 * The appraisal page an appraisal formatter is made for.
 */
class LdsEditAppraisal {
}
