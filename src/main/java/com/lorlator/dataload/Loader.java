package com.lorlator.dataload;

/**
 * The loader a loader definition creates for one data load request.
 */
public interface Loader {
}
