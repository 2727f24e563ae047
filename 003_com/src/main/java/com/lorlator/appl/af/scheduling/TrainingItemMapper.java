/*
 * Converts a Facility into a ScreenItem for display by copying its descriptive, address and
 * contact fields. It also records whether the pool given at construction permits access.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;

final class TrainingItemMapper implements Function<Facility, ScreenItem> {
    final PermittedObjectPool pool;
    
    @Override
    public ScreenItem apply(final Facility item) {
        final ScreenItem dataItem = new ScreenItem();
        dataItem.setId(item.getId());
        ScreenItem.applyName(dataItem, item.name);
        dataItem.setDescription(item.description);
        dataItem.setCapacity(item.capacity);
        dataItem.setLocation(item.location);
        dataItem.setAddress(item.address);
        dataItem.setCity(item.city);
        dataItem.setState(item.state);
        dataItem.setCountry(item.country);
        dataItem.setPostalCode(item.postalCode);
        dataItem.setPhone(item.phone);
        dataItem.setFax(item.fax);
        dataItem.setEmail(item.email);
        // The facility's type must be set, because its label is read without a check.
        dataItem.setTypeLabel(item.type.getLabel());
        dataItem.setContactName(item.contactName);
        dataItem.setNotes(item.notes);
        dataItem.setUrl(item.url);
        dataItem.setActive(item.active);
        // Permission is checked under TRAINING_CENTER against the facility's training center id,
        // not against the facility's own id.
        dataItem.setPermitted(this.pool.isPermitted(ObjectType.TRAINING_CENTER, item.getTrainingCenterId()));
        return dataItem;
    }
    
    TrainingItemMapper(final PermittedObjectPool pool) {
        this.pool = pool;
    }
}
