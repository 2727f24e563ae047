/*
 * A predicate that accepts a participant only when its object type is ACTOR; the statement passed
 * in is stored but not consulted.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Predicate;

class StatementActorPredicate implements Predicate<TincanParticipant> {
    final TincanStatement statement;

    StatementActorPredicate(TincanStatement statement) {
        this.statement = statement;
    }

    @Override
    public boolean apply(TincanParticipant participant) {
        return ObjectType.ACTOR == participant.getObjectType();
    }
}
