package com.lorlator.page;

/**
 * One step of the trail of pages a page shows above its content.
 */
public interface BreadcrumbBuilder {
}
