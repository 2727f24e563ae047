/*
 * Loads catalog item views through a ResultQuery, either as plain views or filtered by the user's
 * permissions. It also records a new catalog relationship as a pending update on the response's
 * catalog session. loadAccessibleViews fetches two permitted-id sets before running the query.
 * Rows are mapped with their editable flag already set, then filtered in memory to those the user
 * may see. addEntry reports its outcome only through the response object.
 */
package com.lorlator.catalog;

import com.lorlator.appl.ResponseConstants;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.dao.appl.course.ResultQuery;
import com.lorlator.db.RowMapper;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.ComparatorFactory;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.ListUtils;
import com.lorlator.util.catalog.CatalogItemUpdate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.CatalogItemView;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class CatalogManager {
	
	/**
	 * Text of the error that addEntry adds to the response whenever it does not return early.
	 */
	private static final String errorMessage;
	static {
		char[] chars = ""
				.toCharArray();
		// decodes the text in place; the XOR key depends on the position
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 96;
				break;
			case 2:
				key = 162;
				break;
			case 3:
				key = 41;
				break;
			case 4:
				key = 168;
				break;
			case 5:
				key = 47;
				break;
			default:
				key = 237;
				break;
			}
			chars[i] = (char) (chars[i] ^ (158 ^ key));
			i++;
		} while (i < chars.length);
		errorMessage = new String(chars).intern();
	}
	

	
	/**
	 * The relationship is added first. Only if that reports true is a CatalogItemUpdate keyed by
	 * catalogId stored in the session and success set on the response. The method returns without
	 * adding an error only when the relationship was added and SetCatalogEditor returned non-null
	 * view contexts. In every other case errorMessage is added, even after setSuccess.
	 */
	public static void addEntry(Connection conn, 
									String userId, 
									String courseId,
									ResponseConstants response, 
									ObjectType type,
									String catalogId) {
		ViewContext[] contexts = SetCatalogEditor.getViewContexts();
		boolean relationshipAdded = response.getCatalogSession()
				.getRelationships().addRelationship(
						conn,
						userId, type);
		if (relationshipAdded) {
			CatalogItemUpdate update = new 
					CatalogItemUpdate(catalogId);
			update.setUserId(userId);
			update.setCourseId(courseId);
			update.setObjectType(type);
			response.getCatalogSession()
				.putUpdate(catalogId, update);
			response.setSuccess();
			if (contexts != null) {
				return;
			}
		}
		response.addError(new ErrorMessage(
				errorMessage));
	}
		
	public List<CatalogItemView> loadViews(
				Connection conn,
				ResultQuery<?> query,
				boolean content) {
		RowMapper<CatalogItemView> mapper = 
				createViewRowMapper(content);
		return query.list(conn,
				mapper);
	}
	
	public List<CatalogItemView> loadAccessibleViews(PermissionManager permissionManager,
			Connection conn,
			ResultQuery<?> query, 
			UserProfile user,
					ObjectType objectType) {
		// The ids fetched with 1 become the authorized set and those fetched with 2 become the
		// editable set. Both sets are read before the rows so that the mapper and the filter share
		// them.
		Set<String> authorizedViews = 
				permissionManager.getPermittedIds(conn,
						objectType, 1);
		Set<String> editableViews = 
				permissionManager.getPermittedIds(conn,
						objectType, 2);
		RowMapper<CatalogItemView> mapper = createAccessRowMapper(
				user,
				editableViews);
		// Every row is mapped first and then filtered. A row whose id is in neither set is dropped
		// unless the user has full access.
		List<CatalogItemView> views = 
				query.list(conn, mapper);
		return ListUtils.filter(views, 					ComparatorFactory.fromFilter(
					new AccessibleViewFilter(this,
							user,
							authorizedViews,
							editableViews)));
	}	

	
	/**
	 * includeDetail becomes the editable flag that ViewRowMapper sets on every view it returns.
	 */
	public static RowMapper<CatalogItemView> 
		createViewRowMapper(
			boolean includeDetail) {
		return new ViewRowMapper(
				includeDetail);
	}
	
	public static RowMapper<CatalogItemView> 
		createAccessRowMapper(
				UserProfile user,
				Set<String> editable) {
		return new AccessRowMapper(
				user,
				editable);
	}


}
