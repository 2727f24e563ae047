/*
 * Identifies one timing bucket by job type, request source type and source name, and renders a
 * readable label for it. The constructor trims and lower-cases the name, so names that differ only
 * in case or surrounding whitespace give keys that compare equal and hash alike. equals and
 * hashCode cover the same three fields, which lets instances serve as map keys for the tracker's
 * counters.
 */
package com.lorlator.util.tracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlator.editor.RoleType;
import com.lorlator.core.ContextManager;
import com.lorlator.util.LocaleMessages;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class TrackingKey
{

    public final JobType taskKey;
    public final TxCategory requestSourceType;
    public final String requestSourceName;

    public TrackingKey(
        @JsonProperty("taskKey") final JobType taskKey,
        @JsonProperty("requestSourceType") final TxCategory requestSourceType,
        @JsonProperty("requestSourceName") final String requestSourceName)
    {
        this.taskKey = taskKey;
        this.requestSourceType = requestSourceType;
        // A null name becomes an empty string; lower-casing uses the default locale, so "  Nightly
        // " is stored as "nightly".
        this.requestSourceName = StringUtils.trimToEmpty(requestSourceName).toLowerCase();
    }

    /**
     * Assigned once in the static block below and used as the format pattern in getDisplayName.
     */
    private static final String displayFormat;

    static
    {
        // the literal is kept encoded and decoded once when the class loads
        final char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            final int mask;
            switch(index % 7)
            {
            case 0:
                mask = 163;
                break;
            case 1:
                mask = 211;
                break;
            case 2:
                mask = 78;
                break;
            case 3:
                mask = 97;
                break;
            case 4:
                mask = 124;
                break;
            case 5:
                mask = 157;
                break;
            default:
                mask = 201;
                break;
            }
            chars[index] = (char) (chars[index] ^ (254 ^ mask));
            index++;
        }
        while(index < chars.length);
        displayFormat = new String(chars).intern();
    }

    public String getDisplayName(final ContextManager manager)
    {
        // The task label is always read from the English bundle, found through the given manager,
        // under the job type's displayNameKey.
        final String first = LocaleMessages.getBundle(RoleType.ENGLISH.getLocale(), manager)
            .getString(taskKey.displayNameKey);

        switch(requestSourceType)
        {
        // Untracked keys show the task label alone, without name or source type.
        case UNTRACKED:
            return first;

        default:
            // Every other source type passes the name, the source type's displayKey and the task
            // label, in that order, as the three format arguments.
            return String.format(displayFormat, requestSourceName, requestSourceType.displayKey, first);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Hashes exactly the fields that equals compares, so equal keys always share a hash.
        return Objects.hash(
            this.taskKey,
            this.requestSourceType,
            this.requestSourceName);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Comparing runtime classes means an instance of a subclass never equals a plain
        // TrackingKey.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final TrackingKey other = (TrackingKey) obj;
        // The name was already normalized in the constructor, so this plain comparison is in
        // effect case- and whitespace-insensitive.
        return new EqualsBuilder()
            .append(this.taskKey, other.taskKey)
            .append(this.requestSourceType, other.requestSourceType)
            .append(this.requestSourceName, other.requestSourceName)
            .build();
    }
}
