package com.lorlator.appl.manager;

/**
 * Owner of the name predicate (ExcludeCurrentNamePredicate): the course whose current name is left out.
 */
public class CourseContext
{
    /**
     * Fixed at construction. Nothing checks it for null.
     */
    private final String name;

    public CourseContext(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
