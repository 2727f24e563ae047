package com.lorlator.appl.appraisal;

import java.util.List;

/**
 * An appraisal section made of item groups, with its title and kind.
 */
public class BaseSection
{
    private final List<ItemGroup> groups;
    private final String title;
    private final RecordKind kind;
    private final boolean flag;

    public BaseSection(List<ItemGroup> groups, String title, RecordKind kind, boolean flag)
    {
        this.groups = groups;
        this.title = title;
        this.kind = kind;
        this.flag = flag;
    }

    public List<ItemGroup> getGroups()
    {
        return groups;
    }

    /** The group with the given key, or null. */
    public ItemGroup getGroup(String key)
    {
        for (ItemGroup group : groups)
        {
            if (key.equals(group.getKey()))
                return group;
        }
        return null;
    }
}
