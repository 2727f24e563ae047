/*
 * Immutable value object pairing a ResolverHub kind with a name, a value string, a long timestamp
 * and an optional detail string; every field is final, set once by the constructor and exposed
 * through getters, with no setters.
 */
package com.lorlator.appl.metrics;

import com.lorlator.db.ResolverHub;

import java.util.Optional;

public class EventRecord
{
    private final ResolverHub kind;
    private final String name;
    private final String value;
    private final long timestamp;
    private final Optional<String> detail;

    public EventRecord(ResolverHub kind, String name, String value, long timestamp, Optional<String> detail)
    {
        this.kind = kind;
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
        this.detail = detail;
    }

    public ResolverHub getKind()
    {
        return kind;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Optional<String> getDetail()
    {
        return detail;
    }
}
