/*
 * Turns each result-set row into a catalog item view from its first two columns, id and title, and
 * sets its editable flag for the given user. A full-access user gets every view editable;
 * otherwise a view is editable only if its id is in the editable set. For example, without full
 * access and with the set {"a"}, row "a" is editable and row "b" is not.
 */
package com.lorlator.catalog;

import com.lorlator.appl.user.UserProfile;
import com.lorlator.db.RowMapper;
import com.lorlator.view.catalog.CatalogItemView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

final class AccessRowMapper implements RowMapper<CatalogItemView> {
		
		final UserProfile user;
		
		final Set editableViews;
		
		AccessRowMapper(
				UserProfile user,
				Set editable) {
			this.user = user;
			this.editableViews = 
					editable;
		}
		
		@Override
		public CatalogItemView mapRow(ResultSet r) throws SQLException {
			String id = r.getString(1);
			String title = r.getString(2);
			CatalogItemView view = 
					new CatalogItemView(id, title);
			boolean editable = user.hasFullAccess() || 
					editableViews.contains(id);
			view.setEditable(editable);
			return view;
		}
	}
