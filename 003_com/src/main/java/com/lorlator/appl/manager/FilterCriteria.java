/*
 * Carries list filter settings: a comma-separated id text with its parsed id set, a start code,
 * category, status and type codes, and an only-mine flag. setIdsText keeps idsText and selectedIds
 * in step, while getTypeCodes and toPair read idsText directly.
 */
package com.lorlator.appl.manager;

import com.bamboo.util.Validate;
import com.lorlator.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FilterCriteria
{

	public static final FilterCriteria INSTANCE = new FilterCriteria();
	private String idsText;
	private String startCode;
	private String categoryCode;
	private String statusCode;
	private String typeCode;
	private boolean onlyMine;
	private Set<String> selectedIds = new HashSet<>();

	/**
	 * Blank text keeps the previous selectedIds; otherwise "a,b,a" becomes the set {a, b}. split
	 * does not trim, so "a, b" yields "a" and " b".
	 */
	public void setIdsText(String idsText)
	{
		this.idsText = idsText;

		if (!StringUtils.isBlank(idsText))
		{
			this.selectedIds = new HashSet<>(Arrays.asList(idsText.split(",")));
		}
	}

	public String getCategoryCode()
	{
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode)
	{
		this.categoryCode = categoryCode;
	}

	public String getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}

	public String getTypeCode()
	{
		return typeCode;
	}

	public void setTypeCode(String typeCode)
	{
		this.typeCode = typeCode;
	}

	public boolean isOnlyMine()
	{
		return onlyMine;
	}

	public void setOnlyMine(boolean onlyMine)
	{
		this.onlyMine = onlyMine;
	}

	public Pair<String, String> toPair()
	{
		return new Pair<>(idsText, startCode);
	}

	public String getIdsText()
	{
		return idsText;
	}

	public void setStartCode(String startCode)
	{
		this.startCode = startCode;
	}

	/**
	 * Ignores startCode, onlyMine and selectedIds; only the four text fields count.
	 */
	public boolean isEmpty()
	{
		return idsText == null && categoryCode == null && statusCode == null && typeCode == null;
	}

	public Set<String> getSelectedIds()
	{
		return selectedIds;
	}

	public void setSelectedIds(Set<String> selectedIds)
	{
		this.selectedIds = selectedIds;
	}
	
	/**
	 * Splits idsText, not typeCode, on commas; Arrays.asList gives a fixed-size list, and blank
	 * text gives an empty list.
	 */
	public List<String> getTypeCodes(){
		if(Validate.isBlank(getIdsText())) return Collections.emptyList();
		
		return Arrays.asList(getIdsText().split(","));
	}
	
	
	
	
}
