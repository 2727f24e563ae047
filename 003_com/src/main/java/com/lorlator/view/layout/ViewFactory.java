/*
 * Builds a view object (Row2) for a numeric classId. The long overload packs its arguments into a
 * ViewOptions together with the result of PermissionCheck.isAllowed for the view name, then picks
 * the view class by classId. For tree and detail views it also loads extra state through a DAO on
 * the given Connection. The overload with an extra exception flag calls that one and then sets the
 * flag on ExpandableView results. Arguments are matched by position, not by name, so every call
 * must keep the order.
 */
package com.lorlator.view.layout;

import com.lorlator.appl.access.checks.PermissionCheck;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.PageLookup;
import com.lorlator.appl.layout.page.PageLayout;
import com.lorlator.view.layout.ReviewStateMap;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.dao.appl.rowmapping.ItemDao;
import com.lorlator.dao.appl.attributes.state.tree.ReviewDao;
import com.lorlator.util.HeaderRenderer;
import com.lorlator.view.Row2;
import com.lorlator.view.layout.views.ChartView;
import com.lorlator.view.layout.views.DetailView;
import com.lorlator.view.layout.views.EditView;
import com.lorlator.view.layout.views.FormView;
import com.lorlator.view.layout.views.GridView;
import com.lorlator.view.layout.views.ListView;
import com.lorlator.view.layout.views.MapView;
import com.lorlator.view.layout.views.PrintView;
import com.lorlator.view.layout.views.ReadOnlyView;
import com.lorlator.view.layout.views.TreeView;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

// Factory for view descriptors.
public final class ViewFactory {

	// Prefix of the message for an unsupported view type; stored XOR-encoded and decoded at class load.
	private static final String errorPrefix;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 92;
				break;
			case 4:
				key = 44;
				break;
			case 5:
				key = 70;
				break;
			default:
				key = 77;
				break;
			}
			chars[index] = (char) (chars[index] ^ (22 ^ key));
			index++;
		} while (index < chars.length);
		errorPrefix = new String(chars).intern();
	}

	/**
	 * Creates the view and, for expandable views, applies the exception flag.
	 */
	public static Row2 createView(Connection c,
			String name,
			 boolean itemQueried,
			 AttributeCategory type,
			 boolean readOnly,
			 boolean mobile,
			 boolean isForm,
			 int classId,
			 int lengthD,
			 float lengthX,
			 float lengthY,
			 int bodyId,
			 int position,
			 String story,
			 boolean enabled,
			 int flags,
			 PageLookup data,
			 List<String> children,
			 HeaderRenderer container,
			 String headerTitle,
			 String footerTitle,
			 List<String> countedBy,
			 Collection<SystemLanguage> columnLabel,
			 String link,
			 boolean includeHeader,
			 boolean includeFooter,
			 final boolean exception,
			 String expressionString,
			 boolean buttons,
			 boolean rowStyle,
			 PageLookup parent) {

		// Arguments go by position into the other overload, so rowStyle lands in its opener slot
		// and buttons in queryMode; the exception flag is not passed and is applied only below.
		Row2 v = createView(c, name,  itemQueried,  type,  readOnly,  mobile,  isForm,  classId,  lengthD,  lengthX,  lengthY,  bodyId,  position,  story, enabled, flags,  data,  children, container,  headerTitle,  footerTitle,  countedBy,  columnLabel,  link, includeHeader, includeFooter, expressionString,  buttons,  rowStyle,  parent);
		
		try {
			// Only ExpandableView instances take the flag; any other view type is returned without
			// it.
			if (v instanceof ExpandableView) {
				((ExpandableView) v).setException(exception);
			}
			return v;
		} catch (IllegalArgumentException e) {
			// wrapError returns the same exception, so the original IllegalArgumentException
			// reaches the caller.
			throw wrapError(e);
		}
	}

	// Creates a descriptor for the requested view type from the given construction options.
	public static Row2 createView(final Connection c,
			final String name, final boolean detail, final AttributeCategory status,
			final boolean maximized,
			final boolean file,
			final boolean isForm,
			final int classId,
			final int lengthD,
			final float rows,
			final float columns,
			final int repeats,
			final int tabIndex,
			final String parentKey,
			final boolean visible,
			final int flags,
			final PageLookup data,
			final List<String> children,
			final HeaderRenderer container,
			final String story,
			final String defaultValue, final List<String> bodyValue, final Collection<SystemLanguage> languages,
			final String URLreference,
			final boolean repeats2,
			final boolean prompting,
			final String sourceId,
			final boolean queryMode,
			final boolean opener,
			final PageLookup parent) {

		// Assigned in every case of the switch, and the default case throws instead, so row is
		// always set once control passes the try.
		final Row2 row;

		// The permission check runs before classId is examined, so it queries the connection even
		// for an unsupported type; its result fills the rowStyle slot of ViewOptions, stored as
		// cached.
		final ViewOptions p = new ViewOptions(name, detail, status,
				maximized, file, isForm, classId, lengthD, 
				rows, columns, 
				repeats, tabIndex, parentKey, visible, flags, data, children,
				story, defaultValue, bodyValue, languages, URLreference, repeats2, prompting,
				sourceId, queryMode,
				PermissionCheck.isAllowed(c, name),
				opener, parent);

		try {
			// Values 1 to 8, 10 and 11 each map to one view class; 9 and every other value reach
			// the default branch.
			switch (classId) {
			case 1:
				row = new ListView(p);
				break;
			case 2:
				row = new ChartView(p);
				break;
			case 3:
				row = new PrintView(p);
				break;
			case 4:
				row = new GridView(p);
				break;
			case 5:
				row = new ReadOnlyView(p);
				break;
			case 6:
				row = new FormView(p);
				break;
			case 7:
				row = new EditView(p);
				break;
			case 8:
				row = new MapView(p);
				break;
			case 10:
				final TreeView tv = new TreeView(p);
				// The parent's review state wins over the one looked up by name.
				if (opener && parent != null) {
					// With opener true and a non-null parent, state is loaded under the parent's
					// name even if data is non-null; with opener false and data null, no review
					// state is set.
					final ReviewStateMap r2 = new ReviewDao(c).load(parent
							.getName());
					tv.setReviewState(r2);
				} else if (data != null) {
					final ReviewStateMap r2 = new ReviewDao(
							c).load(name);
					tv.setReviewState(r2);
				}
				row = tv;
				break;
			case 11:
				final DetailView dv = new DetailView(p);
				// The parent's layout wins over the one looked up by name.
				if (opener && parent != null) {
					// Same selection as the tree case: the parent's name when opener and parent
					// are set, else the view's own name when data is non-null, else no layout.
					final PageLayout item2 = new ItemDao(c)
					.load(parent.getName());
					dv.setPageLayout(item2);
				} else if (data != null) {
					final PageLayout item2 = new ItemDao(c).load(name);
					dv.setPageLayout(item2);
				}
				row = dv;
				break;

			default:
				// The message is errorPrefix followed by the number, so classId 9 ends the message
				// with 9.
				throw new IllegalArgumentException(errorPrefix + classId);
			}
			
		} catch (IllegalArgumentException e) {
			// Also catches an IllegalArgumentException thrown by a view constructor or DAO call
			// and rethrows it unchanged.
			throw wrapError(e);
		}
		// ViewOptions has no slot for the header renderer, so it is set on the finished row.
		row.setHeaderRenderer(container);
		return row;
	}

	/**
	 * Returns its argument as is; both overloads throw what it returns.
	 */
	private static IllegalArgumentException wrapError(
			IllegalArgumentException e) {
		return e;
	}

}
