/*
 * Serializable description of an object: number, label, type, display name, key, and optional
 * extra text and category. The with-methods change this instance in place and return it, so copy
 * is the way to derive a variant without altering the original. The key has no setter and keeps
 * its constructed value. matching and ID_FUNCTION plug descriptors into Guava filtering and
 * transforming by key and by display name.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.lorlator.objects.ObjectType;

import java.io.Serializable;

public class ObjectDescriptor implements Serializable {
    private static final long serialVersionUID = 1037630030086779624L;
    /**
     * Maps a descriptor to its display name, not its key or number, so ids produced through it
     * come from displayName.
     */
    public static final Function<ObjectDescriptor, String> ID_FUNCTION = new ObjectIdFunction();
    private int number;
    private String label;
    private ObjectType type;
    private String displayName;
    private String key;
    private String extra;
    private ObjectCategory category;

    /**
     * The match is exact and case-sensitive; the key passed here is the receiver of equals, so it
     * must not be null.
     */
    public static Predicate<ObjectDescriptor> matching(String key) {
        return new KeyPredicate(key);
    }

    public ObjectDescriptor(int number, String label, ObjectType type, String displayName, String key, String extra, ObjectCategory category) {
        this.number = number;
        this.label = label;
        this.type = type;
        this.displayName = displayName;
        this.key = key;
        this.extra = extra;
        this.category = category;
    }

    public ObjectDescriptor(int number, String label, ObjectType type, String displayName, String key) {
        // The short form leaves extra and category null.
        this(number, label, type, displayName, key, null, null);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getKey() {
        return this.key;
    }

    public String getLabel() {
        return this.label;
    }

    public ObjectType getType() {
        return this.type;
    }

    public int getNumber() {
        return this.number;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * Unlike the with-methods, this setter returns nothing and cannot be chained.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ObjectCategory getCategory() {
        return this.category;
    }

    public ObjectDescriptor withLabel(String label) {
        this.label = label;
        return this;
    }

    public ObjectDescriptor withType(ObjectType type) {
        this.type = type;
        return this;
    }

    public ObjectDescriptor withNumber(int number) {
        this.number = number;
        return this;
    }

    public ObjectDescriptor withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ObjectDescriptor withCategory(ObjectCategory category) {
        this.category = category;
        return this;
    }

    /**
     * A shallow copy: the new descriptor shares the same ObjectType and ObjectCategory references,
     * but later with-calls on either descriptor do not change the other.
     */
    public ObjectDescriptor copy() {
        return new ObjectDescriptor(this.number, this.label, this.type, this.displayName, this.key, this.extra, this.category);
    }
}
