/*
 * Copies a Facility's fields one by one into a new FacilityView for display, and marks the view as
 * permitted when the given PermittedObjectPool allows the facility's training center. As a Guava
 * Function it can be passed to transform calls to convert whole collections of facilities.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.base.Function;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;

final class ResourceViewConverter implements Function<Facility, FacilityView>
{
	final PermittedObjectPool pool;

	ResourceViewConverter(PermittedObjectPool permittedObjectPool) {
		this.pool = permittedObjectPool;
	}

	@Override
	public FacilityView apply(Facility facility) {
		FacilityView loadView = new FacilityView();
		loadView.setName(facility.getName());
		// The id is written through a static FacilityView helper instead of an instance setter.
		FacilityView.setId(loadView, facility.id);
		loadView.setCode(facility.code);
		loadView.setCapacity(facility.capacity);
		loadView.setCost(facility.cost);
		loadView.setDescription(facility.description);
		loadView.setAddress(facility.address);
		loadView.setCity(facility.city);
		loadView.setState(facility.state);
		loadView.setCountry(facility.country);
		loadView.setPostalCode(facility.postalCode);
		loadView.setPhone(facility.phone);
		loadView.setContactName(facility.contactName);
		// Only the currency's code is copied, so a facility whose currency is null makes this line
		// throw NullPointerException.
		loadView.setCurrencyCode(facility.currency.getCode());
		loadView.setEmail(facility.email);
		loadView.setFax(facility.fax);
		loadView.setNotes(facility.notes);
		loadView.setStatus(facility.status);

		// Permission is decided at training-center level: the view is permitted exactly when the
		// pool permits the facility's training center id.
		loadView.setPermitted(
				pool.isPermitted(
						ObjectType.TRAINING_CENTER,
						facility.getTrainingCenterId()));			
		return loadView;
	}

}
