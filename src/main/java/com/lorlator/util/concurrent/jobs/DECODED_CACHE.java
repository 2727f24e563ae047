package com.lorlator.util.concurrent.jobs;

/**
 * What a job run by the {@link JobScheduler} gives back when it ends.
 */
public final class DECODED_CACHE
{
}
