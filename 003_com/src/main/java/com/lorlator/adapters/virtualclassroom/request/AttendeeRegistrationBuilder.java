/*
 * Turns an array of SessionGroup objects into attendee entries on a RegisterMeetingAttendee
 * request. For each group, applyTo adds one attendee element, then adds a person with address and
 * phone data for each of the group's Meeting objects, and finally copies group values onto the
 * attendee. The static mode held by UserUpdate decides whether every group and meeting is
 * processed or only the first of each.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.Meeting;
import com.lorlator.adapters.virtualclassroom.session.SessionGroup;
import com.webex.schemas.x2002.x06.common.AddressType;
import com.webex.schemas.x2002.x06.common.PersonType;
import com.webex.schemas.x2002.x06.common.PhonesType;
import com.webex.schemas.x2002.x06.service.attendee.RegisterAttendeeType;
import com.webex.schemas.x2002.x06.service.attendee.RegisterMeetingAttendee;

public class AttendeeRegistrationBuilder
{

    /**
     * The array reference is stored as given. A null array would make applyTo throw when the
     * for-each loop starts.
     */
    public AttendeeRegistrationBuilder( final SessionGroup[] attendees )
    {
        this.attendees = attendees;
    }

    public SessionGroup[] getAttendees()
    {
        return attendees;
    }

    private SessionGroup[] attendees;
    public void applyTo( final RegisterMeetingAttendee registerMeetingAttendee )
    {
        final SessionGroup[] sessionGroups = getAttendees();
        // The mode is read once before the loops. The static initialiser of UserUpdate sets it to
        // 8, so it is 0 only after a call to setMode(0). In that case both loops stop after their
        // first pass: 3 groups of 2 meetings each yield one attendee with one person, instead of
        // three attendees with two persons each.
        final int mode = UserUpdate.getMode();
        for ( SessionGroup sessionGroup : sessionGroups )
        {
            final RegisterAttendeeType registerAttendeeType = registerMeetingAttendee.addNewAttendees();

            {
                final Meeting[] meetings = sessionGroup.getMeetings();
                // Each meeting adds its own person element to the same attendee. getDetails,
                // getRoster and getAddressType results are used without null checks, so a null in
                // any of them throws.
                for ( Meeting m : meetings )
                {
                    final PersonType personType = registerAttendeeType.addNewPerson();
                    final PhonesType phonesType = personType.addNewPhones();


                    final AddressType addressType = personType.addNewAddress();
                    addressType.setAddress1( m.getDetails().getAddress1() );
                    addressType.setAddress2( m.getDetails().getAddress2() );
                    addressType.setAddressType( m.getDetails().getAddressType().toAddressType() );
                    addressType.setCity( m.getDetails().getCity() );
                    addressType.setCountry( m.getDetails().getCountry() );
                    addressType.setState( m.getDetails().getState() );
                    addressType.setZipCode( m.getDetails().getZipCode() );


                    phonesType.setFax( m.getRoster().getFax() );
                    phonesType.setMobilePhone( m.getRoster().getMobilePhone() );
                    phonesType.setPhone( m.getRoster().getPhone() );

                    if ( mode == 0 )
                    {
                        break;
                    }
                }
            }

            // Group values are set after the meeting loop, so they are written even when that loop
            // breaks early. They map as they stand: offset to conf ID, enabled to email
            // invitations, owner to join status, settings to role, and timeout to session key.
            registerAttendeeType.setConfID( sessionGroup.getOffset() );
            registerAttendeeType.setEmailInvitations( sessionGroup.getEnabled() );
            registerAttendeeType.setJoinStatus( sessionGroup.getOwner().toJoinStatus() );
            registerAttendeeType.setRole( sessionGroup.getSettings().toRoleType() );
            registerAttendeeType.setSessionKey( sessionGroup.getTimeout() );

            if ( mode == 0 )
            {
                break;
            }

        }
    }
}
