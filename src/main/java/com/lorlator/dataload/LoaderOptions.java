package com.lorlator.dataload;

/**
 * The options of one data load request.
 */
public class LoaderOptions {
}
