/*
 * Files each result row into the row map of the course, or of one of its sections, that the row's
 * course and section keys name, looking the course up in a shared map keyed by course key. A row
 * whose section is not found, or whose course is of neither handled kind, is dropped. While no
 * ViewContext is current, a static count in QueryContext goes up by one per row.
 */
package com.lorlator.dao.rowmap;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.StandardCourse;
import com.lorlator.db.RowProcessor;
import com.lorlator.data.ResultRow;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class MapRowHandler implements RowProcessor {
	final Map rowMaps;
	final QueryContext context;

	MapRowHandler(QueryContext ctx, Map rowMaps) {
		this.context = ctx;
		this.rowMaps = rowMaps;
	}
	
	@Override
	public final void processRow(ResultSet rs) throws SQLException {
		final int count = QueryContext.getCount();
		final ResultRow rowData = ResultRow.from(rs);
		String courseKey = rowData.getCourseKey();
		String sectionKey = rowData.getSectionKey();
		Course course = (Course)this.rowMaps.get(courseKey);
		Map<String, ResultRow> rowMap = findRowMap(course, sectionKey);
		if (rowMap != null) {
			// A later row with the same key replaces an earlier one in this map.
			rowMap.put(rowData.getKey(), rowData);
		}
		// Counting is skipped while a ViewContext is current.
		if (ViewContext.current() == null) {
			QueryContext.setCount(count + 1);
		}
	}
	
	private Map<String, ResultRow> findRowMap(Course course, String sectionKey) {
		if (course instanceof StandardCourse) {
			StandardCourse realCourse = (StandardCourse)course;
			if (rootKey.equals(sectionKey)) {
				return realCourse.getRows();
			}
			// Any other section key is looked up among the course's entries; an unknown key yields
			// null, so the row is not stored.
			CatalogEntry section = (CatalogEntry)realCourse.getEntries().get(sectionKey);
			return (section == null)? null: section.getRows();
		}
		// Courses whose type is the root module type take the same two paths, reached through the
		// CourseCatalog cast.
		if (Module.ROOT.equals(course.getType())) {
			CourseCatalog realCourse = (CourseCatalog)course;
			if (rootKey.equals(sectionKey)) {
				return realCourse.getRows();
			}
			CatalogEntry section = (CatalogEntry)realCourse.getEntries().get(sectionKey);
			return (section == null)? null: section.getRows();
		}
		return null;
	}

	// Section key that addresses the course's own rows rather than a section's.
	private static final String rootKey = "";

}
