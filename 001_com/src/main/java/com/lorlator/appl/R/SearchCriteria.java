/*
 * Carries the filter settings for a search as public fields, with null-safe adders that build each
 * list on first use and eight numbered slots that hold extra value lists. A slot counts as set
 * only once a non-null value is added to it. Equality is compared field by field over most
 * settings; keyword and ownerId are not compared.
 */
package com.lorlator.appl.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public final class SearchCriteria {

    public boolean featured = false ;

    public List<String> notes;
    public boolean enabled = true ;
    /**
     * Every adder creates its list before checking the argument, so adding null turns a null list
     * into an empty one, and equals then treats two otherwise identical objects as different where
     * one list is null and the other empty.
     */
    public final void addNote(final String s) {  if (this.notes == null) {this.notes = new ArrayList<String>();} if (s == null) {return;}this.notes.add(s) ;  }

    private static final String DEFAULT_KEY;

    // each char is XORed with 90 and a key that cycles through seven values
    static {
        final char[] chars = "".toCharArray();
        final int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0: key = 57; break;
                case 1: key = 187; break;
                case 2: key = 176; break;
                case 3: key = 121; break;
                case 4: key = 113; break;
                case 5: key = 133; break;
                default: key = 128; break;
            }
            chars[index] = (char) (chars[index] ^ (90 ^ key));
            index++;
        } while (index < length);
        DEFAULT_KEY = new String(chars).intern();
    }

    /**
     * Starts from the shared interned constant built in the static block.
     */
    public String keyword = DEFAULT_KEY ;

    public long ownerId = 0L ;
    public boolean active = true ;
    public String label ;

    public Timestamp createdAfter ;
    public Timestamp createdBefore;

    public int limit = 0 ;
    public boolean includeDeleted = false ;

    public List<String> includedTags ;
    public final void addIncludedTag(final String s) {  if (this.includedTags == null) {this.includedTags = new ArrayList<String>();} if (s == null) {return;}this.includedTags.add(s) ;  }    

    public boolean requireAll = false;
    
    public List<String> excludedTags ;
    public final void addExcludedTag(final String s) {  if (this.excludedTags == null) {this.excludedTags = new ArrayList<String>();} if (s == null) {return;}this.excludedTags.add(s) ;  }    

   
    /**
     * Not set by addCategory; callers keep this flag and the categories list in step themselves.
     */
    public boolean hasCategories = false ;


    public List<String> categories ;
    public final void addCategory(final String s) {  if (this.categories == null) {this.categories = new ArrayList<String>();} if (s == null) {return;}this.categories.add(s) ;  }
    
    /**
     * Likewise independent of addAuthor.
     */
    public boolean hasAuthors = false ;

    public List<String> authors;
    /**
     * Slots are numbered 1 to 8 and stored at index id minus 1; an id outside that range throws
     * from the array or list.
     */
    private final boolean[] slotSet = new boolean[8];
    /**
     * Each slot list stays null until addSlotValue touches that slot, so getSlotValues can return
     * null.
     */
    private final List<List<String>> slotValues = new ArrayList<List<String>>(Collections.nCopies(8, null));

    public boolean flagR = false ;
    public boolean flagS = false ;

    public Timestamp updatedAt = null ;
    public Timestamp publishedAt = null ;
    public Timestamp expiresAt = null ;

    public String title = null ;

    public final boolean isSlotSet(final int channelId) {return slotSet[channelId - 1];
    }

    public final List<String> getSlotValues(final int channelId) {
        return slotValues.get(channelId - 1);
    }


    public final void addAuthor(final String s) {  if (this.authors == null) {this.authors = new ArrayList<String>();} if (s == null) {return;}this.authors.add(s) ;  }
    
    /**
     * addSlotValue(3, "x") creates the list at index 2 if needed, appends "x" and marks slot 3
     * set; a null value still creates the list but leaves the slot unset.
     */
    public final void addSlotValue(final int id, final String s) {
        if (slotValues.get(id - 1) == null) {
            slotValues.set(id - 1, new ArrayList<String>());
        }
        if (s == null) {
            return;
        }
        slotValues.get(id - 1).add(s);
        slotSet[id -1] = true ;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) { return false; }
        if (obj == this) { return true; }
        // The exact-class check means only another SearchCriteria can match.
        if (obj.getClass() != getClass()) {
            return false;
        }
        final SearchCriteria rhs = (SearchCriteria) obj;
        // EqualsBuilder compares the slotSet arrays element by element and the lists by their own
        // equals, so order inside each list matters.
        return new EqualsBuilder().append(this.active, rhs.active)
            .append(this.label, rhs.label)
            .append(this.createdAfter, rhs.createdAfter)
            .append(this.createdBefore, rhs.createdBefore)
            .append(this.limit, rhs.limit)
            .append(this.includeDeleted, rhs.includeDeleted)
            .append(this.includedTags, rhs.includedTags)
            .append(this.requireAll, rhs.requireAll)
            .append(this.excludedTags, rhs.excludedTags)
            .append(this.hasCategories, rhs.hasCategories)
            .append(this.categories, rhs.categories)
            .append(this.hasAuthors, rhs.hasAuthors)
            .append(this.authors, rhs.authors)
            .append(this.slotSet, rhs.slotSet)
            .append(this.slotValues, rhs.slotValues)
            .append(this.flagR, rhs.flagR)
            .append(this.flagS, rhs.flagS)
            .append(this.updatedAt, rhs.updatedAt)
            .append(this.publishedAt, rhs.publishedAt)
            .append(this.expiresAt, rhs.expiresAt)
            .append(this.title, rhs.title)
            .append(this.featured, rhs.featured)
            .append(this.notes, rhs.notes)
            .append(this.enabled, rhs.enabled)
            .isEquals();
    }
}
