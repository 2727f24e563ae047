package com.lorlator.dataload;

/**
 * Handles the records of one data load request.
 */
public interface Record {
}
