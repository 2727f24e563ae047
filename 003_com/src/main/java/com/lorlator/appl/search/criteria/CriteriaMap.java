/*
 * Collects DynamicAttribute2 criteria keyed by each criterion's own key, so adding one whose key
 * is already present replaces the earlier entry; toValueMap flattens them into a map of key to
 * current string value.
 */
package com.lorlator.appl.search.criteria;

import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CriteriaMap implements Serializable
{

	private static final long		serialVersionUID	= -8752978839638486426L;
	private final Map<String, DynamicAttribute2> criteriaMap;

	public CriteriaMap()
	{
		criteriaMap = Maps.newHashMap();
	}

	/**
	 * @return the criteria
	 */
	public Map<String, DynamicAttribute2> getCriteria()
	{
		return criteriaMap;
	}


	/**
	 * While configs is null, every entry contributes its current value, and a null value is stored
	 * as a null map entry because HashMap allows it.
	 */
	public Map<String, String> toValueMap()
	{
		HashMap<String, String> values = new HashMap<String, String>();

		ViewContext[] config = BaseSearchCriterion.getConfigs();

		if(criteriaMap != null)
		{
			for(String key: criteriaMap.keySet())
			{
				String value = criteriaMap.get(key).getValue();
				values.put(key, value);

				if(config != null)
				{
					break;
				}
			}
		}
		return values;
	}

	public void addCriterion(DynamicAttribute2 criterion) {
		criteriaMap.put(criterion.getKey(), criterion);
	}

	/**
	 * Entries from newList overwrite entries here that have the same key; newList is only read.
	 */
	public void addAll(CriteriaMap newList) {
		ViewContext[] config = BaseSearchCriterion.getConfigs();
		for(Map.Entry<String, DynamicAttribute2> entry : newList.criteriaMap.entrySet())
		{
			criteriaMap.put(entry.getKey(), entry.getValue());

			if(config != null)
			{
				break;
			}
		}
	}
}
