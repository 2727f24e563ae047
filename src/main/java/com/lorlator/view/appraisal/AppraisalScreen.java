package com.lorlator.view.appraisal;

/**
 * Owner of the appraisal comparators of this package.
 */
class AppraisalScreen {
}
