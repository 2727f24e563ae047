package com.lorlator.api;

/**
 * One catalog item as the API lists and renders it.
 */
public class ScheduleContext
{
}
