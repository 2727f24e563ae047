/*
 * Holds fifteen optional schedule settings for a new meeting and writes the non-null ones into a
 * CreateMeeting request. Every field is final and there are no setters, so the values are fixed at
 * construction and a different schedule needs a new builder. applyTo adds one schedule element and
 * copies each field onto it behind its own null check, taking the fields in alphabetical order of
 * their names.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.common.TimeZoneType;
import com.webex.schemas.x2002.x06.service.meeting.CreateMeeting;
import com.webex.schemas.x2002.x06.service.meeting.ScheduleType;

import java.math.BigInteger;

public final class MeetingScheduleBuilder
{

    /**
     * Any argument may be null, and a null leaves its schedule element out. startDate is passed on
     * as a string with no format check. timeZone uses the schema's enum type, so only the values
     * that enum defines can be given.
     */
    public MeetingScheduleBuilder( final Long duration,
                                   final Long entryExitTone,
                                   final BigInteger extNotifyTime,
                                   final String extUrl,
                                   final String hostWebExId,
                                   final String joinNotifyUrl,
                                   final Boolean joinTeleconfBeforeHost,
                                   final Long openTime,
                                   final Boolean showFileContPlayFlag,
                                   final Long showFileInterval,
                                   final String showFilePath,
                                   final Boolean showFileStartMode,
                                   final String startDate,
                                   final String templateFilePath,
                                   final TimeZoneType.Enum timeZone )
    {
        this.duration = duration;
        this.entryExitTone = entryExitTone;
        this.extNotifyTime = extNotifyTime;
        this.extUrl = extUrl;
        this.hostWebExId = hostWebExId;
        this.joinNotifyUrl = joinNotifyUrl;
        this.joinTeleconfBeforeHost = joinTeleconfBeforeHost;
        this.openTime = openTime;
        this.showFileContPlayFlag = showFileContPlayFlag;
        this.showFileInterval = showFileInterval;
        this.showFilePath = showFilePath;
        this.showFileStartMode = showFileStartMode;
        this.startDate = startDate;
        this.templateFilePath = templateFilePath;
        this.timeZone = timeZone;
    }

    public final Long getDuration()
    {
        return duration;
    }

    public final Long getEntryExitTone()
    {
        return entryExitTone;
    }

    public final BigInteger getExtNotifyTime()
    {
        return extNotifyTime;
    }

    public final String getExtUrl()
    {
        return extUrl;
    }

    public final String getHostWebExId()
    {
        return hostWebExId;
    }

    public final String getJoinNotifyUrl()
    {
        return joinNotifyUrl;
    }

    public final Long getOpenTime()
    {
        return openTime;
    }

    public final Long getShowFileInterval()
    {
        return showFileInterval;
    }

    public final String getShowFilePath()
    {
        return showFilePath;
    }

    public final String getStartDate()
    {
        return startDate;
    }

    public final String getTemplateFilePath()
    {
        return templateFilePath;
    }

    public final TimeZoneType.Enum getTimeZone()
    {
        return timeZone;
    }

    private final Long duration;
    private final Long entryExitTone;
    private final BigInteger extNotifyTime;
    private final String extUrl;
    private final String hostWebExId;
    private final String joinNotifyUrl;
    private final Long openTime;
    private final Long showFileInterval;
    private final String showFilePath;
    private final String startDate;
    private final String templateFilePath;
    private final TimeZoneType.Enum timeZone;
    /**
     * The three flags are boxed Booleans, so null can stand for not set, kept apart from false.
     * They are declared after the other fields, together with their getters.
     */
    private final Boolean joinTeleconfBeforeHost;
    private final Boolean showFileContPlayFlag;
    private final Boolean showFileStartMode;

    public final Boolean getJoinTeleconfBeforeHost()
    {
        return this.joinTeleconfBeforeHost;
    }

    public final Boolean getShowFileContPlayFlag()
    {
        return showFileContPlayFlag;
    }

    public final Boolean getShowFileStartMode()
    {
        return showFileStartMode;
    }

    /**
     * The schedule element is added unconditionally, so a builder whose fields are all null still
     * yields an empty schedule. Nothing is read back from the request.
     */
    public final void applyTo( final CreateMeeting meeting )
    {
        final ScheduleType schedule = meeting.addNewSchedule();

        if ( getDuration() != null )
        {
            schedule.setDuration( getDuration() );
        }

        if ( getEntryExitTone() != null )
        {
            schedule.setEntryExitTone( getEntryExitTone() );
        }

        if ( getExtNotifyTime() != null )
        {
            // extNotifyTime is the only BigInteger field and is passed on as it is, with no range
            // check.
            schedule.setExtNotifyTime( getExtNotifyTime() );
        }

        if ( getExtUrl() != null )
        {
            // Several schedule setters spell names differently from the getters: setExtURL,
            // setHostWebExID, setJoinNotifyURL and setShowFileInterVal. A rename must follow the
            // schema names, not the field names.
            schedule.setExtURL( getExtUrl() );
        }

        if ( getHostWebExId() != null )
        {
            schedule.setHostWebExID( getHostWebExId() );
        }

        if ( getJoinNotifyUrl() != null )
        {
            schedule.setJoinNotifyURL( getJoinNotifyUrl() );
        }

        if ( getJoinTeleconfBeforeHost() != null )
        {
            schedule.setJoinTeleconfBeforeHost( getJoinTeleconfBeforeHost() );
        }

        if ( getOpenTime() != null )
        {
            schedule.setOpenTime( getOpenTime() );
        }

        if ( getShowFileContPlayFlag() != null )
        {
            schedule.setShowFileContPlayFlag( getShowFileContPlayFlag() );
        }

        if ( getShowFileInterval() != null )
        {
            // showFileInterval, showFilePath, showFileStartMode and showFileContPlayFlag are each
            // checked on their own. Setting one of them does not bring in the others.
            schedule.setShowFileInterVal( getShowFileInterval() );
        }

        if ( getShowFilePath() != null )
        {
            schedule.setShowFilePath( getShowFilePath() );
        }

        if ( getShowFileStartMode() != null )
        {
            schedule.setShowFileStartMode( getShowFileStartMode() );
        }

        if ( getStartDate() != null )
        {
            schedule.setStartDate( getStartDate() );
        }

        if ( getTemplateFilePath() != null )
        {
            schedule.setTemplateFilePath( getTemplateFilePath() );
        }

        // No default is applied: a null time zone simply means the schedule carries no time zone
        // element.
        if ( getTimeZone() != null )
        {
            schedule.setTimeZone( getTimeZone() );
        }

    }
}
