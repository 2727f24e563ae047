/*
 * Declares the lookups an enrollment step needs for one course reference: its sections,
 * eligibility, holds and attribute keys.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.dao.reference.EntityRef;

import java.util.List;

public interface CourseDataSource<Ref extends EntityRef> {
    List<Section> fetchSections(Ref courseRef);
    boolean isEligible(Ref courseRef);
    List<Hold> fetchHolds(Ref courseRef);
    List<AttributeKey> fetchAttributes(Ref courseRef);
}
