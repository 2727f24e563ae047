package com.lorlator.view.appraisal;

/**
 * Owner of the list limiters of this package.
 */
class AppraisalListing {
}
