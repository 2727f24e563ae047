/*
 * Mutable record of one participant's login, display name, retry count, notes, last update time,
 * active flag and label.
 */
package com.lorlator.tx.test.manage;

import java.sql.Timestamp;

public final class ParticipantDetails
{
    public String loginName;

    public String displayName;

    public int retryCount;

    public String note;

    public Timestamp lastUpdated;

    public String comment;

    public boolean active;

    public String label;
}
