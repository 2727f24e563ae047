/*
 * Collects optional meeting metadata and writes it into a CreateMeeting request. The constructor
 * and the setters fill the fields. applyTo adds one metadata element to the request and sets on it
 * only the fields that are non-null, so a null field leaves its element out.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.service.meeting.CreateMeeting;
import com.webex.schemas.x2002.x06.service.meeting.MetaDataType;

public class MeetingMetaDataBuilder
{

    /**
     * Every argument may be null. meetingType and nonMtOptions are boxed types, so null can mean
     * not given, which is kept apart from 0 or false.
     */
    public MeetingMetaDataBuilder( final String agenda,
		                           final String confName,
		                           final String greeting,
		                           final String invitation,
		                           final String location,
		                           final Long meetingType,
                                   final Boolean nonMtOptions )
    {
        this.agenda = agenda;
        this.confName = confName;
        this.greeting = greeting;
        this.invitation = invitation;
        this.location = location;
        this.meetingType = meetingType;
        this.nonMtOptions = nonMtOptions;
    }

    public String getAgenda()
    {
        return agenda;
    }

    public void setAgenda( String agenda )
    {
        this.agenda = agenda;
    }

    public String getConfName()
    {
        return confName;
    }

    public void setConfName( String confName )
    {
        this.confName = confName;
    }

    public String getGreeting()
    {
        return greeting;
    }

    public void setGreeting( String greeting )
    {
        this.greeting = greeting;
    }

    public String getInvitation()
    {
        return invitation;
    }

    public void setInvitation( String invitation )
    {
        this.invitation = invitation;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation( String location )
    {
        this.location = location;
    }

    public Long getMeetingType()
    {
        return meetingType;
    }

    public void setMeetingType( Long meetingType )
    {
        this.meetingType = meetingType;
    }

    public Boolean getNonMtOptions()
    {
        return nonMtOptions;
    }

    public void setNonMtOptions( Boolean nonMtOptions )
    {
        this.nonMtOptions = nonMtOptions;
    }

    private String agenda;
    private String confName;
    private String greeting;
    private String invitation;
    private String location;
    private Long meetingType;
    private Boolean nonMtOptions;
    /**
     * The metadata element is added before any check, so a builder whose fields are all null still
     * puts an empty metadata element into the request.
     */
    public void applyTo( final CreateMeeting meeting )
    {
        final MetaDataType metaData = meeting.addNewMetaData();

        // Only nullness is tested: no value is validated, so an empty string is written as an
        // element just like any other text.
        if ( getAgenda() != null )
        {
            metaData.setAgenda( getAgenda() );
        }
        if ( getConfName() != null )
        {
            metaData.setConfName( getConfName() );
        }
        if ( getGreeting() != null )
        {
            metaData.setGreeting( getGreeting() );
        }
        if ( getInvitation() != null )
        {
            metaData.setInvitation( getInvitation() );
        }
        if ( getLocation() != null )
        {
            metaData.setLocation( getLocation() );
        }
        if ( getMeetingType() != null )
        {
            metaData.setMeetingType( getMeetingType() );
        }
        // The field nonMtOptions feeds the setter named setSetNonMTOptions, so searching for
        // either name finds only one side of this link.
        if ( getNonMtOptions() != null )
        {
            metaData.setSetNonMTOptions( getNonMtOptions() );
        }

    }

}
