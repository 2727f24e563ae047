/*
 * Result-set extractor that reads the first column of the first row as a course id and stores it
 * on the owning CourseItem through CourseItem.setCourseId. An empty result leaves the owner
 * unchanged.
 */
package com.lorlator.appl.course;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

class ItemIdExtractor implements ResultSetExtractor<Object>
{
    final CourseItem owner;

    // -------------------------------------------------------------------------
    ItemIdExtractor(CourseItem owner)
    {
	this.owner = owner;
    }

    // -------------------------------------------------------------------------
    @Override
    public Object extractData(ResultSet rs) throws SQLException
    {
	String cid = null;
	
	try
	{
	    if (rs.next())
	    {
		cid = rs.getString(1);
		CourseItem.setCourseId(this.owner, cid);
	    }

	    // The local is cleared after storing, so extractData returns null in every case, and the
	    // id reaches callers only through the owner.
	    cid = null;
	}
	catch (SQLException e3)
	{
	    throw passThrough(e3);
	}

	return cid;
    }

    // -------------------------------------------------------------------------
    // hands the exception back unchanged for the caller to rethrow
    private static SQLException passThrough(SQLException e3)
    {
	return e3;
    }
}
