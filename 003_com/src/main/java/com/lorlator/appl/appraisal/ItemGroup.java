/*
 * A labelled, optionally keyed and ordered group of appraisal sections, with queries over its
 * entries: flag checks, type checks, lookup by id, and approver checks. Every query treats a null
 * entry list as empty. allowsAll and hasParticipant work together: a group is checked section by
 * section only when the active participant approves some section and the group holds at least one
 * entry, or when the caller marks it required.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.LabelValue;
import com.lorlator.util.Messages;
import com.lorlator.util.Predicates2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ItemGroup implements LabelValue {

	private final String label;
	
	private final String key;

	private final List<AppraisalSection> entries;
	private final int order;


	/**
	 * Empty group that can be filled 
	 * @param originalType label of the group
	 */
	public ItemGroup(String originalType) {
		// No key and order -1; the list is mutable so it can be filled later.
		this.key = null;
		this.entries = new ArrayList<AppraisalSection>();
		this.label = originalType;
		// -1 marks a group built without an explicit order.
		this.order = - 1;
	}

	public ItemGroup(String key, List<AppraisalSection> entries, String label) {
		super();
		this.entries = entries;
		this.label = label;
		this.key = key;
		this.order = -1;
	}
	
	public ItemGroup(String key, List<AppraisalSection> entries, String originalType,int order) {		
		this.entries = entries;
		this.label = originalType;
		this.key = key;
		this.order = order;
	}


	public List<AppraisalSection> getEntries() {
		return entries;
	}

	/* (non-Javadoc)
	 * @see com.lorlator.util.LabelValue#localize(java.util.Locale)
	 */
	public final String localize(Locale locale) {
		// The label is used as the message key and resolved for the locale.
		return  Messages.getMessage(label,locale);
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
	
	public boolean hasFlagged() {
		if(entries != null){
			for(AppraisalSection entry : entries){
				if(entry.getType().isFlagged()){
					return true;
				}
			}
		}
		return false;
	}

	public boolean needsAttention() {
		if(entries != null){
			for(AppraisalSection entry : entries){			
				// Types are compared by name. Each match is then cast to PastCompetencySection, so
				// that type must back every PAST_COMPETENCY entry.
				if(SectionType.PAST_COMPETENCY.name().equals(entry.getType().name())){
					PastCompetencySection history=(PastCompetencySection)entry;
					// A past-competency entry with history is decided only by needsReview. If it
					// needs no review, continue skips its flag check; without history, it falls
					// through to the flag check.
					if(history.hasHistory()) {	
						if(history.needsReview()){
							return true;
						}
						continue;
					}
				} 
				
				if(entry.getType().isFlagged()){
					return true;
				}
				
			}
		}
		return false;
	}

	public boolean hasAnyType(SectionType ...types){
		for(SectionType type:types ){
			if(hasType(type)){
				return true;
			}
		}
		return false;
	}
	
	public boolean hasType(SectionType type) {
		if(entries != null){
			for(AppraisalSection entry : entries){
				if(entry.getType() == type){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Groups are checked only for approvers, unless required is set. With hasApproverRole false
	 * and required false, the method returns true without looking at any entry.
	 */
	public boolean allowsAll(AppraisalContext2 context,boolean stopAtFirst,boolean required) {
		boolean hasApproverRole = hasParticipant(context.getActiveParticipant(), context);//for this workflow, is the current logged is user approver?
		if(hasApproverRole || required){
			if(entries != null){
				for(AppraisalSection  entry : entries){
					if(!entry.allows(context,stopAtFirst, required, hasApproverRole)){
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean hasParticipant(Participant participant,AppraisalContext2 context) {		
		if(entries != null){
			// An empty list counts as no participant.
			if(entries.size() == 0){
				return false;
			}
			for(AppraisalSection  entry : entries){
				if(entry.isApprover(participant)){
					// The inner loop checks every section in the group, not just the one this
					// participant approves. For example, if the participant approves section A and
					// only section B has an entry, the result is still true.
					boolean hasRatings = false;
					if(this.getEntries() != null){
						for(AppraisalSection entry2 : this.getEntries()){
							//Does this section has entry.
							if(entry2.hasEntry(context)){
								hasRatings = true;
							}
						}
					}
					if(hasRatings){									
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the first entry whose id equals sectionId, or null when there is none or the list is
	 * null.
	 */
	public AppraisalSection findEntry(String  sectionId) {
		if(entries == null){
			return null;
		}

		for(AppraisalSection entry:entries){
			if(entry.getId().equals(sectionId)){
				return entry;
			}
		}
		return null;


	}

	public int getOrder() {
		return order;
	}

	public Collection<? extends AppraisalSection> entriesOfType(final SectionType type) {
		if(entries != null){
		// The group is handed to the matcher, but the match depends only on the type. The result
		// is a filtered collection, and a null list gives a new empty list.
		return com.lorlator.util.CollectionFilter.filter(entries,Predicates2.of(new SectionTypeMatcher(this, type)));
		}else {
			return new ArrayList<AppraisalSection>();
		}
	}
	
	
	
}
