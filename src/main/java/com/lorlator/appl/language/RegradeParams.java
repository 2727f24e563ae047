package com.lorlator.appl.language;

/**
 * Options of a save of language bundles (LanguageBundleService): a turbo save stores the bundle's texts
 * alone (no option and field entries, no bundle metadata); with skip indexing the search index is left as it is.
 */
public enum RegradeParams
{
   TURBO_SAVE,
   SKIP_INDEXING
}
