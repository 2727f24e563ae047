/*
 * Decides whether a catalog view is visible to a user. A view passes if the user has full access,
 * or if its id is in either the authorized set or the editable set. CatalogManager applies it to
 * views that were already mapped.
 */
package com.lorlator.catalog;

import com.lorlator.appl.user.UserProfile;
import com.lorlator.util.ItemFilter;
import com.lorlator.view.catalog.CatalogItemView;

import java.util.Set;

class AccessibleViewFilter implements 
			ItemFilter<CatalogItemView> {
		
		final UserProfile user;
		
		final Set authorizedViews;
		
		final Set editableViews;
		
		final CatalogManager catalogManager;
		
		AccessibleViewFilter(
				CatalogManager manager,
				UserProfile user, 
				Set authorizedViews, 
				Set editableViews) {
			catalogManager = manager;
			this.user = user;
			this.authorizedViews = 
					authorizedViews;
			this.editableViews = 
					editableViews;
		}
		
		@Override
		public Boolean apply(CatalogItemView view) {
			// An id that is only in the editable set still passes, so edit permission is enough
			// for visibility.
			return user.hasFullAccess() || 
					authorizedViews.contains(view.getId()) ||
					editableViews.contains(view.getId());
		}
	}
