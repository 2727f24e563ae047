package com.lorlator.appl.tincan;

/**
 * The attachment a Tin Can statement record carries.
 */
public class ScheduleContext {
}
