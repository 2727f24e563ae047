/*
 * Holds a competency's view and filter settings, its items by key, and the per-language Competency
 * bundles it implements BundledEntity for. Bundles only accumulate in a private list, which
 * callers read through a copied snapshot or by locale filter.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.BundledEntity;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.util.Converter;
import com.lorlator.view.assignment2.ViewCapabilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drill down data holding competency language bundles
 * 
 */
public class BundledDrillDownData implements BundledEntity<Competency>
{

    public String code;

    public String name;

    public boolean includeAll;

    public int level;

    public ViewCapabilities viewType;

    public boolean enabled;

    public Converter fromTime;

    public Converter toTime;

    public Map<String, CompetencyItem> itemsByKey = new HashMap<String, CompetencyItem>();

    public String sortKey;

    public String sortOrder;

    public Converter defaultTime = Converter.DEFAULT;

    public StatusFilter filterType;

    /**
     * Kept in insertion order and never removed from; duplicates are allowed.
     */
    private List<Competency> bundles = new ArrayList<Competency>();

    @Override
    public ImmutableList<Competency> getLanguageBundles()
    {
        // ImmutableList.copyOf takes a snapshot, so bundles added later do not show in a list
        // already returned, and a null bundle in the list makes it throw NullPointerException.
        return ImmutableList.copyOf(bundles);
    }

    @Override
    public Competency getPrimaryBundle()
    {
        // Iterables.find throws NoSuchElementException when no bundle passes the filter, including
        // when the list is empty.
        return Iterables.find(bundles, LocalizedEntity.SAME_LOCALE_FILTER);
    }

    @Override
    public void setLanguageBundle(String locale, Competency bundle)
    {
        // The locale argument is ignored and the bundle is appended, so a second call for the same
        // locale adds another entry rather than replacing one.
        bundles.add(bundle);
    }

    public void addLanguageBundles(Collection<Competency> languageBundles)
    {
        bundles.addAll(languageBundles);
    }

    public boolean isUpdatedAfter(CompetencyItem map, Timestamp time)
    {
        // Every condition must hold, and short-circuiting means convert only runs once fromTime is
        // present and valid and the item has an update time; e.g. a converted time of 10:05
        // against 10:00 gives true, equal times give false.
        return (map.included || includeAll) &&
               (map.updateTime != null) &&
               enabled &&
               (fromTime != null) &&
               fromTime.isValid() &&
               fromTime.convert(map.updateTime).after(time);
    }
}
