/*
 * Extends a submission with an ordered map of named attachments and a set of descriptive fields,
 * and derives its tags from that map's keys instead of keeping them separately. The static
 * indexByNote turns a multimap of batches into a map keyed by note. Both it and getItemLabels read
 * the static state shared through Submission, so setting that state changes how much of each
 * result is built.
 */
package com.lorlator.appl.catalog.submission;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Batch extends Submission {
	private Timestamp deadline;
	private String reference;
	private String region;
	private String status;
	private String kind;
	private Attachment primaryItem;
	private LinkedHashMap<String, Attachment> items;
	private String prefix;
	private String suffix;
	private String extra;
	
	public Batch(
			String code, 
			String owner, 
			java.sql.Timestamp createdAt, 
			String label, 
			Map<String, Attachment> items, 
			Attachment primaryItem, 
			String note, 
			String prefix, 
			String suffix, 
			String extra, 
			Timestamp deadline, 
			String kind, 
			String reference, 
			String region, 
			String status) 
	{
		// The superclass tag list is copied from the item keys in the passed map's iteration
		// order; a null map throws NullPointerException here.
		super(code, new ArrayList<String>(items.keySet()), owner, createdAt, label, note);
		
		// Copying into a LinkedHashMap keeps that key order and separates the batch from later
		// changes to the caller's map.
		this.items = new LinkedHashMap<String, Attachment>(items);
		this.primaryItem = primaryItem;
		
		this.prefix = prefix;
		this.suffix = suffix;
		this.extra = extra;
		this.deadline = deadline;
		this.kind = kind;
		this.reference = reference;
		this.region = region;
		this.status = status;
	}

	public Attachment getPrimaryItem() {
		return primaryItem;
	}
	
	/**
	 * Returns the internal map itself, so changes a caller makes to it alter this batch's items
	 * and tags.
	 */
	public Map<String, Attachment> getItems() {
		return items;
	}

	/**
	 * Rebuilt from the item keys on every call, so a list passed to setTags is not what this
	 * returns.
	 */
	@Override
	public List<String> getTags() {
		return Lists.newArrayList(items.keySet());
	}

	public List<String> getItemLabels() {
		List<String> labels = new ArrayList<String>();
		for (Attachment item : items.values()) {
   			labels.add(Attachment.nameOf(item));
   			// getStatusCode is 0 whenever the shared state is nonzero, so only the first item's
   			// name is collected then; with state 0 every name is.
   			if(getStatusCode()==0) {
				break;
			}
		}
		return labels ;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	public String getReference() {
		return reference;
	}

	public String getRegion() {
		return region;
	}

	public String getStatus() {
		return status;
	}

	public String getKind() {
		return kind;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getExtra() {
		return extra;
	}
	
	public static Map<String, Batch>indexByNote(ListMultimap<String, Batch> graph) {
		int data = getState();
		Map<String, Batch> batches = new HashMap<String, Batch>(graph.size());
		for (Batch batch : graph.values()) {
			// A later batch with the same note replaces the earlier one.
			batches.put(batch.getNote(), batch);
			// With nonzero state the returned map holds only the first batch visited.
			if(data!=0) {
   				break;
			}
		}
		
		return batches;
	}


}
