/*
 * An unchangeable booking as CountableItem presents it to a timeline: the constructor stores each
 * value once and the getters hand them back unchanged. The timeline reads the booked period
 * through getRange, whether the booking counts against the resource through isFixed, and whose it
 * is through matches. getMaxCount and getWeight give the capacity figures it is weighed by.
 */
package com.lorlator.appl.scheduling.items;

import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;

/**
 * A booking of a resource shown on a timeline: its time, what it is and who booked it, the units
 * it uses out of the resource's maximum, and the counts of its lead-in and wind-down.
 */
public class BaseItem
        implements CountableItem
{
    private final Timestamp start;
    private final Timestamp end;
    private final String name;
    private final String code;
    private final String description;
    private final String owner;
    private final int maxCount;
    private final int weight;
    private final UserName user;
    /**
     * The only field isFixed looks at; no other value changes that answer.
     */
    private final PromptMode promptMode;
    private final String label;
    private final String tag;
    private final String note;
    private final String kind;
    private final String group;
    private final String color;
    private final String order;
    /**
     * Plain counts: getRange does not widen start or end by these or by postCount.
     */
    private final int preCount;
    private final int postCount;

    public BaseItem(
        Timestamp start,
        Timestamp end,
        String name,
        String code,
        String description,
        String owner,
        int maxCount,
        int weight,
        UserName user,
        PromptMode promptMode,
        String label,
        String tag,
        String note,
        String kind,
        String group,
        String color,
        String order,
        int preCount,
        int postCount)
    {
        this.start = start;
        this.end = end;
        this.name = name;
        this.code = code;
        this.description = description;
        this.owner = owner;
        this.maxCount = maxCount;
        this.weight = weight;
        this.user = user;
        this.promptMode = promptMode;
        this.label = label;
        this.tag = tag;
        this.note = note;
        this.kind = kind;
        this.group = group;
        this.color = color;
        this.order = order;
        this.preCount = preCount;
        this.postCount = postCount;
    }

    @Override
    public DateRange<Timestamp> getRange()
    {
        // A new range is built from the stored start and end on each call; nothing here checks
        // that start comes before end or that either is set.
        return DateRange.of(start, end);
    }

    /**
     * A cancelled or retired booking holds no units of the resource.
     */
    @Override
    public boolean isFixed()
    {
        // Any other prompt mode, null included, gives false.
        return promptMode == PromptMode.CANCELLED || promptMode == PromptMode.RETIRED;
    }

    @Override
    public boolean matches(String ownerName)
    {
        // A null owner never matches, not even a null name; otherwise the match is exact and
        // case-sensitive, so an owner "Room A" does not match "room a".
        return owner != null && owner.equals(ownerName);
    }

    public Timestamp getStart()
    {
        return start;
    }

    public Timestamp getEnd()
    {
        return end;
    }

    public String getName()
    {
        return name;
    }

    public String getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    public String getOwner()
    {
        return owner;
    }

    @Override
    public int getMaxCount()
    {
        // Returned as given; nothing here keeps weight within 0 to maxCount.
        return maxCount;
    }

    @Override
    public int getWeight()
    {
        return weight;
    }

    public UserName getUser()
    {
        return user;
    }

    public PromptMode getPromptMode()
    {
        return promptMode;
    }

    public String getLabel()
    {
        return label;
    }

    public String getTag()
    {
        return tag;
    }

    public String getNote()
    {
        return note;
    }

    public String getKind()
    {
        return kind;
    }

    public String getGroup()
    {
        return group;
    }

    public String getColor()
    {
        return color;
    }

    public String getOrder()
    {
        return order;
    }

    /**
     * Both counts are returned exactly as the constructor received them, with no bounds applied.
     */
    public int getPreCount()
    {
        return preCount;
    }

    public int getPostCount()
    {
        return postCount;
    }
}
