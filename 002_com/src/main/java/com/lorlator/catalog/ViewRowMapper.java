/*
 * Maps a row to a catalog item view whose constructor depends on the column count and on whether
 * SetCatalogEditor currently returns view contexts. The editable flag of every returned view is
 * set from includeDetail.
 */
package com.lorlator.catalog;

import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.CatalogItemView;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

final class ViewRowMapper implements RowMapper<CatalogItemView> {
		
		final boolean includeDetail;
		
		ViewRowMapper(boolean includeDetail) {
			this.includeDetail = includeDetail;
		}
		
		@Override
		public CatalogItemView mapRow(ResultSet r) throws SQLException {
			String id = r.getString(1);
			String title = r.getString(2);
			ViewContext[] contexts = SetCatalogEditor.getViewContexts();
			ResultSetMetaData meta = 
					r.getMetaData();
			// Trace with non-null contexts: four or more columns give a view with description and
			// the fourth column, three columns give id, title and description, and two columns
			// fall through to id and title only.
			if (meta.getColumnCount() > 2) {
				String description = 
					r.getString(3);
				CatalogItemView view = null;
				if (meta.getColumnCount() > 3) {
					view = new CatalogItemView(id, title,
							description,
						r.getString(4));
				}
				// With null contexts, the view built here is never returned, because control falls
				// through to the id-and-title view below whatever the column count.
				if (view == null || contexts == null) {
					view = new CatalogItemView(
								id, 
								title, 
								description);
				}
				if (contexts != null) {
					view.setEditable(
						includeDetail);
					return view;
				}
			}
			CatalogItemView v = 
					new CatalogItemView(id, title);
			v.setEditable(includeDetail);
			return v;
		}
	}
