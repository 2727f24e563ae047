/*
 * Fills a RegisterMeetingAttendee request from an array of ClassRoster entries, one attendee entry
 * per roster. Each roster's members become persons that carry only an address and phones. The
 * roster's own start time, enabled flag, owner status, seating value and expiry then fill the
 * entry's confID, email-invitation flag, join status, role and session key. It reads UserBuilder's
 * guard once and stops each loop after its first element when that is null.
 */
package com.lorlator.adapters.virtualclassroom.request.builder;

import com.lorlator.adapters.virtualclassroom.meeting.MeetingRecord;
import com.lorlator.adapters.virtualclassroom.request.builder.attendee.ClassRoster;
import com.webex.schemas.x2002.x06.common.AddressType;
import com.webex.schemas.x2002.x06.common.PersonType;
import com.webex.schemas.x2002.x06.common.PhonesType;
import com.webex.schemas.x2002.x06.service.attendee.RegisterAttendeeType;
import com.webex.schemas.x2002.x06.service.attendee.RegisterMeetingAttendee;

public class RegisterAttendeeBuilder {
	/**
	 * Holds the caller's array itself, not a copy, so later changes to it show up in
	 * populateAttendees.
	 */
	private ClassRoster[] attendees;
	
	// constructors
	public RegisterAttendeeBuilder (ClassRoster[] roster) { attendees = roster; }
	
	// getters
	public ClassRoster[] getAttendees() { return attendees; }
	
	// method to load RegisterAttendee object
	public void populateAttendees(RegisterMeetingAttendee register) {
		// <attendees>
		String[] config = UserBuilder.getGuard();
		// A null roster array or null members array throws NullPointerException in the for-each;
		// an empty one adds nothing.
		for (ClassRoster classRoster : getAttendees()) {
			RegisterAttendeeType subform = register.addNewAttendees();
			PersonType person = null;
			PhonesType phonesType = null;
			AddressType address = null;

			// Every member adds another person to the same entry; for example, a roster with three
			// members yields one attendee entry holding three persons.
			for (MeetingRecord meeting : classRoster.getMembers()) {
				person = subform.addNewPerson();
                
				// Phones
                phonesType = person.addNewPhones();
                
                // Address
                address = person.addNewAddress();
                
                address.setAddress1(meeting.getDetails().getAddress1());
                address.setAddress2(meeting.getDetails().getAddress2());
                address.setAddressType(meeting.getDetails().getAddressType().getValue());
                address.setCity(meeting.getDetails().getCity());
                address.setCountry(meeting.getDetails().getCountry());
                address.setState(meeting.getDetails().getState());
                address.setZipCode(meeting.getDetails().getZipCode());
                
                // Phones
                phonesType.setFax(meeting.getPhones().getFax());
                phonesType.setMobilePhone(meeting.getPhones().getMobilePhone());
                phonesType.setPhone(meeting.getPhones().getPhone());
                
                if(config == null)
                	break;
			}
				// maps to startTime
	            subform.setConfID(classRoster.getStartTime());
	           
	            // maps to enabled
            	subform.setEmailInvitations(classRoster.isEnabled());
	        
		            // maps to owner
		            subform.setJoinStatus(classRoster.getOwner().getStatus());
		        				            
		            // maps to seating
		            subform.setRole(classRoster.getSeating().getValue()); 
		            
		            // maps to expiry
		            subform.setSessionKey(classRoster.getExpiry());
				
		            // The current entry is complete by this point, so a null guard leaves exactly
		            // one fully populated attendee entry.
		            if (config == null)
		            	break;
		}
	}
}
