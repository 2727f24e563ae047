/*
 * Splits one scheduled item into up to three timeline items, one for each phase. The optional
 * pre-processing item sits at the item's start and carries its pre count. The event period always
 * spans start to end and carries no counts. The optional post-processing item sits at the item's
 * end and carries its post count. Every other attribute is copied from the source, and each phase
 * item keeps its phase and a link back to the source. PHASE_FILTER later picks out the phase items
 * whose phase is enabled.
 */
package com.lorlator.view.catalog.timeline;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.scheduling.items.BaseItem;
import com.lorlator.appl.scheduling.items.CountableItem;
import com.lorlator.appl.scheduling.items.ReportItem;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;
import java.util.List;

class PhaseItem
        extends BaseItem
{
    public Phase getPhase()
    {
        return phase;
    }

    /**
     * The field is a BaseItem but is returned as a CountableItem, so this only compiles because
     * BaseItem is a CountableItem.
     */
    public CountableItem getSource()
    {
        return source;
    }
    
    private final Phase phase;
    private final BaseItem source;
    

    /**
     * Returns an immutable list ordered pre, event, post; the pre and post items appear only when
     * their count is above zero. For example, pre count 2 and post count 0 gives two items: a
     * zero-length item with lead count 2, then the event period.
     */
    static List<ReportItem> buildPhases(BaseItem source)
    {
        ImmutableList.Builder<ReportItem> builder = ImmutableList.builder();

        // Begin and end are both the source start, so this item has zero length; lead count is the
        // pre count and trail count is 0.
        if( source.getPreCount() > 0 )
        {
            builder.add(
                    new PhaseItem(
                        source.getStart(),
                        source.getStart(),
                        source.getName(),
                        source.getCode(),
                        source.getDescription(),
                        source.getOwner(),
                        source.getMaxCount(),
                        source.getWeight(),
                        source.getUser(),
                        source.getPromptMode(),
                        source.getLabel(),
                        source.getTag(),
                        source.getNote(),
                        source.getKind(),
                        source.getGroup(),
                        source.getColor(),
                        source.getOrder(),
                        source.getPreCount(),
                        0,
                        Phase.PRE_PROCESSING,
                        source));
        }

        // Always added. Lead and trail counts are zeroed so the pre and post counts are held only
        // by their own phase items and are not counted twice.
        builder.add(
            new PhaseItem(
                source.getStart(),
                source.getEnd(),
                source.getName(),
                source.getCode(),
                source.getDescription(),
                source.getOwner(),
                source.getMaxCount(),
                source.getWeight(),
                source.getUser(),
                source.getPromptMode(),
                source.getLabel(),
                source.getTag(),
                source.getNote(),
                source.getKind(),
                source.getGroup(),
                source.getColor(),
                source.getOrder(),
                0,
                0,
                Phase.EVENT_PERIOD,
                source));

        // Begin and end are both the source end; the post count goes into the trail-count slot.
        if( source.getPostCount() > 0 )
        {
            builder.add(
                    new PhaseItem(
                        source.getEnd(),
                        source.getEnd(),
                        source.getName(),
                        source.getCode(),
                        source.getDescription(),
                        source.getOwner(),
                        source.getMaxCount(),
                        source.getWeight(),
                        source.getUser(),
                        source.getPromptMode(),
                        source.getLabel(),
                        source.getTag(),
                        source.getNote(),
                        source.getKind(),
                        source.getGroup(),
                        source.getColor(),
                        source.getOrder(),
                        0,
                        source.getPostCount(),
                        Phase.POST_PROCESSING,
                        source));
        }

        return builder.build();
    }

    
    /**
     * Private, so phase items are only made by buildPhases. buildPhases fills these parameters by
     * position from the source's getters, so their order must match there exactly.
     */
    private PhaseItem(
        Timestamp begin,
        Timestamp end,
        String name,
        String code,
        String description,
        String owner,
        int maxCount,
        int weight,
        UserName user,
        PromptMode prompt,
        String label,
        String tag,
        String url,
        String kind,
        String group,
        String color,
        String rawColor,
        int leadCount,
        int trailCount,
        Phase phase,
        BaseItem source)
    {
        super(begin, end, name, code, description, owner, maxCount, weight, user, prompt, label, tag, url, kind, group, color, rawColor, leadCount, trailCount);
        this.phase = phase;
        this.source = source;
    }


    /**
     * A single shared filter instance, needed because PhaseFilter holds no state.
     */
    static final Predicate<ReportItem> PHASE_FILTER = new PhaseFilter();
}
