/*
 * Accepts an Organization3 whose id equals the target's parent id. StringUtils.equals compares
 * null-safely, so a candidate with a null id matches a target with a null parent id.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Predicate;

import org.apache.commons.lang3.StringUtils;

class MatchingNamePredicate implements Predicate<Organization3> {

    MatchingNamePredicate(ColumnMapperFactory provider, Organization3 target) {
        super();
        this.provider = provider;
        this.target = target;
    }

    final ColumnMapperFactory provider;

    final Organization3 target;

    @Override
    public boolean apply(final Organization3 candidate) {
        return StringUtils.equals(candidate.getId(), target.getParentId());
    }
}
