package com.lorlator.external.skillsoft.olsa.event;

/**
 * Follows the progress of an import of the content provider's reports; the tasks of a report run
 * reach it through their task context.
 */
public class ImportProgressMonitor {
}
