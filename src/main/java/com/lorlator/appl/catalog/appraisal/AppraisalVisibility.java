package com.lorlator.appl.catalog.appraisal;

/**
 * Which appraisal items a viewer sees: all of them, those of the direct appraiser, or those of the
 * direct appraiser together with the ones delegated by another appraiser.
 */
public enum AppraisalVisibility
{
   SHOW_ALL,
   DIRECT_APPRAISER,
   /**
    * Delegated items are seen only together with the direct appraiser's own.
    */
   DIRECT_APPRAISER_DELEGATED
}
