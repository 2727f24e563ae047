/*
 * Maps each result row to a CourseLocation, attaching a UserName built from columns 10 to 12 and a
 * parent name looked up by the row's status, then appends it to the caller's rows list if it
 * passes any of three ownership rules. The list is shared and filled row by row, so callers read
 * it after the query finishes.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.CourseLocation;
import com.lorlator.appl.course.ItemType;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

class CourseRowProcessor implements RowProcessor
{
    CourseRowProcessor(AbstractAccess access, boolean allowAll, boolean strict, List rows, Set allowedIds)
    {
        this.access = access;
        this.allowAll = allowAll;
        this.strict = strict;
        this.rows = rows;
        this.allowedIds = allowedIds;
    }

    @Override
    public void processRow(ResultSet resultSet)
        throws SQLException
    {
        // Column 7 must hold an exact ItemType constant name; valueOf throws for any other text or
        // null.
        CourseLocation cl = new CourseLocation(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getTimestamp(6), ItemType.valueOf(resultSet.getString(7)), resultSet.getString(8), resultSet.getString(9));
        cl.setChild(new UserName(resultSet.getString(10), resultSet.getString(11), resultSet.getString(12)));
        // Read again for every row, so a changed flag affects only later rows.
        int ctntBrdOnly = CourseFlags.current();
        cl.setParent(UserName.lookup(AbstractAccess.getNameSource(access), cl.getStatus()));
        // A non-zero mode lets a row that matched one rule go on to the next ones
        if(allowAll || ItemType.SHARED == cl.getOwner() || strict)
        {
            rows.add(cl);
            if(ctntBrdOnly == 0)
                return;
        }
        // With a non-zero flag and allowAll set, an allowed INSTRUCTOR row is added twice.
        if(ItemType.INSTRUCTOR == cl.getOwner() && allowedIds.contains(cl.getStatus()))
        {
            rows.add(cl);
            if(ctntBrdOnly == 0)
                return;
        }
        if(ItemType.STUDENT != cl.getOwner())
            return;
        // Students are matched by section id, not by status.
        if(!allowedIds.contains(cl.getSectionId()))
            return;
        rows.add(cl);
    }

    final boolean allowAll;
    final boolean strict;
    /**
     * Owned by the caller and only appended to here.
     */
    final List rows;
    final Set allowedIds;
    final AbstractAccess access;
}
