/*
 * Describes one party in a statement: its object type, participant kind, identifier, optional
 * group name, and an optional id and display name. The constructors store their arguments without
 * checks. The setters reject null, and the string setters also reject empty text, using Guava
 * Preconditions. An object can therefore hold nulls or empty strings only when they come in
 * through a constructor.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public class TincanParticipant {
    private String id;
    private String displayName;
    private ObjectType objectType;
    private ParticipantKind kind;
    private String identifier;
    private Optional<String> groupName;

    /**
     * Leaves id and displayName null; a caller that needs them must use the six-argument form or
     * the setters.
     */
    public TincanParticipant(ObjectType objectType, ParticipantKind kind, String identifier, Optional<String> groupName) {
        this.objectType = objectType;
        this.kind = kind;
        this.identifier = identifier;
        this.groupName = groupName;
    }

    public TincanParticipant(String id, String displayName, ObjectType objectType, ParticipantKind kind, String identifier,
                             Optional<String> groupName) {
        // Delegates first so that the shared fields are set before id and displayName are added.
        this(objectType, kind, identifier, groupName);
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // checkNotNull throws NullPointerException and checkArgument throws
        // IllegalArgumentException, so "" is rejected while " " is accepted.
        Preconditions.checkNotNull(id);
        Preconditions.checkArgument(!id.isEmpty());
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        Preconditions.checkNotNull(displayName);
        Preconditions.checkArgument(!displayName.isEmpty());
        this.displayName = displayName;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        Preconditions.checkNotNull(objectType);
        this.objectType = objectType;
    }

    public ParticipantKind getKind() {
        return kind;
    }

    public void setKind(ParticipantKind kind) {
        Preconditions.checkNotNull(kind);
        this.kind = kind;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        Preconditions.checkNotNull(identifier);
        Preconditions.checkArgument(!identifier.isEmpty());
        this.identifier = identifier;
    }

    public Optional<String> getGroupName() {
        return groupName;
    }

    /**
     * Takes Optional.absent() to clear the group name; a plain null is refused.
     */
    public void setGroupName(Optional<String> groupName) {
        Preconditions.checkNotNull(groupName);
        this.groupName = groupName;
    }
}
