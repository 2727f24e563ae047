/*
 * Saves one competency assignment as a database task. The constructor captures the parsed record
 * fields together with the owning CompetencyDataLoader and a BaseCache. perform, given a
 * Connection, builds an Assignment from them, merges the option items and links, and applies the
 * status filter and the start, end, step, range and limit values. It then saves the assignment
 * under the cache context's user and locale. When a ViewContext is current, it also increments the
 * loader's shared count.
 */
package com.lorlator.custom.competency.loader;

import com.lorlator.cache2.BaseCache;
import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.util.Converter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment2.ViewCapabilities;

import java.sql.Connection;

class PerformTask
    implements CheckedConnectionTask<Object>
{

    final boolean isVisible;
    final String version;
    final String name;
    final String locale;
    final String title;
    final int maxCount;
    final Assignment options;
    final Converter startValue;
    final Converter rangeValue;
    final Converter stepValue;
    final String description;
    final Converter limitValue;
    final String idText;
    final CompetencyDataLoader owner;
    final BaseCache session;
    final Converter endValue;
    final String reference;
    final StatusFilter settings;
    final String code;
    final boolean hasFlag;
    final boolean isEnabled;
    final boolean isRequired;
    final ViewCapabilities filter;

    @Override
    public Object perform(Connection conn)
    {
        Assignment assignment;
        int i;
        // idText is trimmed before parsing, so surrounding whitespace is accepted, but empty or
        // non-numeric text makes Integer.parseInt throw NumberFormatException before anything is
        // saved.
        assignment = new Assignment(Integer.parseInt(idText.trim()), code, name, description, title, hasFlag, reference, isEnabled, isVisible, locale, version, isRequired, maxCount, CompetencyDataLoader.getLoadContext(owner), filter);
        assignment.merge(options.getItems());
        assignment.setStatusFilter(settings);
        // Each Converter supplies an amount and a unit; the amount is narrowed to int by intValue
        // before being set.
        assignment.setStart(startValue.getValue().intValue(), startValue.getUnit());
        assignment.merge(options.getLinks());
        // The count is read before save, so if save throws, the shared count is left unchanged.
        i = CompetencyDataLoader.getCount();
        assignment.setEnd(endValue.getValue().intValue(), endValue.getUnit());
        assignment.setStep(stepValue.getValue().intValue(), stepValue.getUnit());
        // Range is passed as is, with no unit and no int conversion, unlike the other four values.
        assignment.setRange(rangeValue.getValue());
        assignment.setLimit(limitValue.getValue().intValue(), limitValue.getUnit());
        ContextManager context = session.getContext();
        assignment.save(conn, context.getUser(), context.getLocale(), session.getResources(), null);
        // Only runs with a current view context add to the count, by one per save that returned
        // without throwing.
        if(ViewContext.getCurrent() != null)
        {
            i++;
            CompetencyDataLoader.setCount(i);
        }
        return null;
    }

    PerformTask(CompetencyDataLoader loadTask, String idText, String code, String name,
              String description, String title, boolean hasFlag, String reference,
              boolean enabled, boolean visible, String locale, String version,
              boolean required, int maxCount, ViewCapabilities filter,
              Assignment options, StatusFilter settings,
              Converter startValue, Converter endValue, Converter stepValue,
              Converter rangeValue, Converter limitValue, BaseCache cache)
    {
        owner = loadTask;
        this.idText = idText;
        this.code = code;
        this.name = name;
        this.description = description;
        this.title = title;
        this.hasFlag = hasFlag;
        this.reference = reference;
        isEnabled = enabled;
        isVisible = visible;
        this.locale = locale;
        this.version = version;
        isRequired = required;
        this.maxCount = maxCount;
        this.filter = filter;
        this.options = options;
        this.settings = settings;
        this.startValue = startValue;
        this.endValue = endValue;
        this.stepValue = stepValue;
        this.rangeValue = rangeValue;
        this.limitValue = limitValue;
        session = cache;
    }
}
