package com.lorlator.adapters.virtualclassroom.vitero;

/**
 * The error a failed virtual classroom service call reports.
 */
public class ErrorCode {
}
