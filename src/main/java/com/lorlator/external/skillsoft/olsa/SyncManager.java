package com.lorlator.external.skillsoft.olsa;

/**
 * Owner of the report delete task (DeleteTask).
 */
public class SyncManager
{
}
