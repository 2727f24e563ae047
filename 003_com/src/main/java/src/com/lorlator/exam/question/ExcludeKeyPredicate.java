/*
 * Filters participant rows by their code: a row passes only when its code is not in the excluded
 * set given to the constructor.
 */
package com.lorlator.exam.question;

import com.google.common.base.Predicate;
import com.lorlator.tx.test.manage.ParticipantRow;

import java.util.Set;

class ExcludeKeyPredicate implements Predicate<ParticipantRow> {
    final Set excludedKeys;
    final SetPoolDefaults defaults;

    ExcludeKeyPredicate(SetPoolDefaults defaults, Set excludedKeys) {
        this.defaults = defaults;
        this.excludedKeys = excludedKeys;
    }

    @Override
    public boolean apply(ParticipantRow row) {
        // The set is a raw type, so codes are matched by equals against whatever objects it holds.
        return !excludedKeys.contains(row.getCode());
    }
}
