/*
 * Renders a back-end HTML form that lists rows from a configured SQL query in a select box, with
 * optional permission buttons, extra input rows and action buttons, and also renders status pages
 * after a save. Callers configure an instance through the setters, addInputField and
 * addHiddenField, then call buildForm once. buildForm reads the selected key and name from the
 * request, works out a permission filter for the current user, and passes it to buildSelector,
 * which may pick a default selection that the permission step then reuses. All fixed markup and
 * resource keys come from decodeString, which fills a per-class cache from tables built in the
 * static initializer. The static guard array is shared by every instance.
 */
package com.lorlator.form;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.catalog.CatalogItemUpdate;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;

/**
 * View builder class for forms in the back-end that present the user with an HTML selection box to choose
 * from a list of items with a few basic operation buttons for that list.
 */
public final class FormBuilder {

	/**
	 * Name of the form parameter that carries the feature id.
	 */
	public static final String PARAM_EKPF;

	/**
	 * Validate status code indicating that a test or questionnaire name entered by
	 * a user was valid and unique.
	 */
	public static final int VALIDATE_0001_SUCCESSFUL = 0;

	/**
	 * Validate status code indicating that a test or questionnaire name entered by
	 * a user was a duplicate.
	 */
	public static final int VALIDATE_0002_DUPLICATE = 1;

	/**
	 * Validate status code indicating that a test or questionnaire key entered by
	 * a user was already in use.
	 */
	public static final int VALIDATE_0003_IN_USE = 2;

	/**
	 * Validate status code indicating that a test or questionnaire key/id entered by
	 * a user was invalid reserved word.
	 */
	public static final int VALIDATE_0004_RESERVED = 3;

	/**
	 * Validate status code indicating that a test or questionnaire key/id entered by
	 * a user was blank.
	 */
	public static final int VALIDATE_0005_BLANK = 4;

	/**
	 * Validate status indicating an invalid ID (for a question)
	 */
	public static final int VALIDATE_0006_INVALID_ID = 6;

	/**
	 * Validate status indicating failure-not successful
	 */
	public static final int VALIDATE_0007_NOT_SUCCESSFUL = 7;

	/**
	 * Validate status indicating no key update returned
	 */
	public static final int VALIDATE_0008_NO_KEY_UPDATE = 8;

	/**
	 * Validate status indicating a duplicate ID (for a question)
	 */
	public static final int VALIDATE_0009_DUPLICATE_ID = 9;

	/**
	 * Validate status indicating an invalid attribute
	 */
	public static final int VALIDATE_0010_INVALID_ATTRIBUTE = 10;

	/**
	 * Validate status code indicating that a test or questionnaire key/id entered by
	 * a user was too large
	 */
	public static final int VALIDATE_0011_FIELD_TOO_LARGE = 11;

	/**
	 * Validate status code indicating no update loaded.
	 */
	public static final int VALIDATE_0012_NO_UPDATE = 12;

	/**
	 * Validate status indicating a blank ID (for a question)
	 */
	public static final int VALIDATE_0013_BLANK_ID = 13;

	/**
	 * Validate status indicating a blank file (for a question)
	 */
	public static final int VALIDATE_0014_BLANK_FILE = 14;

	/**
	 * Permission type that shows no "Permissions" button.
	 */
	public static final int SHOW_NO_PERMISSIONS_BUTTON = 0;

	/**
	 * Flag to show the "Permissions" button.
	 */
	public static final int SHOW_TESTPOOL_PERMISSIONS = 1;

	/**
	 * Flag to show the "Permissions" button.
	 */
	public static final int SHOW_QUESTPOOL_PERMISSIONS = 2;

	/**
	 * Flag to show the "Permissions" button.
	 */
	public static final int SHOW_CERT_POOL_PERMISSIONS = 3;

	/**
	 * Flag to show the "Permissions" button.
	 */
	public static final int SHOW_JOBPROFILE_POOL_PERMISSIONS = 4;

	/**
	 * Flag to show the "Permissions" button.
	 */
	public static final int SHOW_COMPETENCY_POOL_PERMISSIONS = 5;

	/**
	 * Flag to show the "Permissions" button.
	 */
	public static final int SHOW_NEWS_CATEGORY_POOL_PERMISSIONS = 6;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int TEST_STYLE = 5;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int TEST_POOL = 6;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int QUESTION_POOL = 7;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int BULLETIN_BOARD = 12;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int NEWS_CATEGORY = 26;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int CERTIFICATION_PROGRAM = 31;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int COMPETENCY_LEVEL = 34;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int CERTIFICATION_POOL = 50;

	/**
	 * Object Type By The Feature ID
	 */
	public static final int CERTIFICATION_TYPE = 53;

	/**
	 * Static array shared by all instances. The initializer sets it to four slots, the
	 * three-argument constructor can replace it with a two-slot array, and setGuard can replace it
	 * from outside.
	 */
	private static int[] guard;

	static {
		// Starts at -1 because the loop increments before reading, so the first chunk begins at
		// offset 0.
		int offset = -1;

		// Holds one entry per chunk; its 93 slots match decodedStrings, and decodeString indexes
		// both arrays with the same slot number.
		String[] tempData = new String[93];

		int index = 0;

		String data = "";

		int length = data.length();

		// Length of the next chunk to read. The first chunk of each part has a fixed length, and
		// each later length is read from the character that follows the previous chunk.
		char digit1 = 3;

		// Key shared by the whole part; it is XORed with the per-position key below, and the
		// second part uses a different value.
		int n = 26;

		boolean secondPart = false;

		FormBuilder.setGuard(new int[4]);

		// Decodes the string table in two parts, each part with its own key.
		while (true) {
			// Steps past the length character, so the substring starts at the first character of
			// the chunk.
			offset++;

			char[] bytes = data.substring(offset, offset + digit1).toCharArray();

			int start = 0;

			do {
				char encodedByte = bytes[start];
				int charKey;
				// The per-position key cycles every seven characters, so position 7 uses the same
				// key as position 0.
				switch (start % 7) {
					case 0:
						charKey = 15;
						break;
					case 1:
						charKey = 223;
						break;
					case 2:
						charKey = 47;
						break;
					case 3:
						charKey = 78;
						break;
					case 4:
						charKey = 14;
						break;
					case 5:
						charKey = 73;
						break;
					default:
						charKey = 169;
						break;
				}
				// For example, in the first part n is 26, so position 0 uses 26 ^ 15 = 21, and
				// that character is XORed with 21.
				bytes[start] = (char) (encodedByte ^ (n ^ charKey));
				start++;
			} while (start < bytes.length);

			// Interned so that equal table entries share one String instance.
			tempData[index++] = ((new String(bytes)).intern());

			// Moves past the chunk. If more data remains, the character at the new offset holds
			// the next chunk length, and the next loop pass steps over it.
			if ((offset += digit1) < length) {
				digit1 = data.charAt(offset);
			} else if (!secondPart) {
				data = "";
				length = data.length();
				digit1 = 20;
				offset = -1;
				n = 159;
				secondPart = true;
			} else {
				// Leaves the loop when the second part is also used up, so tempData holds
				// first-part chunks followed by second-part chunks.
				break;
			}
		}

		// Assigning these static finals before their declaration is legal because the left side is
		// a plain name; decodeString reads them only after this block has set them.
		encodedStrings = tempData;

		// Empty cache of the same size, filled one slot at a time when decodeString first asks for
		// that slot.
		decodedStrings = new String[93];

		// Must come after both arrays are assigned, because decodeString reads them.
		PARAM_EKPF = decodeString(31702, -8611);
	}

	/**
	 * Transaction value sent as a hidden input in both the outer form and the inner form.
	 */
	private final String editTx;

	private final int feature;

	/**
	 * Public and mutable. When false, buildForm writes no action buttons and no icon cell, and
	 * skips the certification-pool permission button.
	 */
	public boolean canEdit = true;

	/**
	 * Capacity of the input-row and hidden-field arrays; the add methods silently ignore entries
	 * past this count.
	 */
	private static final int MAX_FIELDS = 10;

	/**
	 * Number of filled slots in fieldLabel and fieldInput; these three always advance together.
	 */
	private int nFields = 0;

	private final String[] fieldLabel = new String[MAX_FIELDS];

	private final String[] fieldInput = new String[MAX_FIELDS];

	/**
	 * Number of filled slots in hidden.
	 */
	private int nHidden = 0;

	private final String[] hidden = new String[MAX_FIELDS];

	/**
	 * When true, each option label also shows its raw key.
	 */
	private boolean showField1 = false;

	private boolean includeDescAttr = false;

	/**
	 * Should be one of the SHOW_* constants. Any other value takes the default branches, which
	 * show no permission button and apply no permission filter.
	 */
	private int permissionType = SHOW_NO_PERMISSIONS_BUTTON;

	private String title = null;

	/**
	 * Controls the leading markup fragment and whether any action buttons are written.
	 */
	private boolean dropDown = true;

	private String description = null;

	/**
	 * SQL run with no parameters by buildSelector. When null, no selector is built and a localized
	 * message is shown in place of the list label.
	 */
	private String dbStatement = null;

	/**
	 * Compared with a fixed transaction name in buildSelector to choose the longer option label.
	 */
	private String returnTransaction = null;

	/**
	 * Required: buildForm throws NullPointerException at once if this is still null.
	 */
	private String actionUrl = null;

	private String actionTransaction = null;

	private String formName = null;

	private String listLabel = null;

	/**
	 * Replaced with a request parameter in buildForm and may be defaulted by buildSelector, so
	 * setSelectedKey only affects the first hidden form.
	 */
	private String selectedKey = null;

	private String selectedName = null;

	/**
	 * When true, a fourth submit button is added among the action buttons.
	 */
	private boolean clone = false;

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * Decides both how the selector is filtered and which permission button buildForm writes.
	 */
	public final void setPermissionType(int permissionType) {
		this.permissionType = permissionType;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setDbStatement(String statement) {
		this.dbStatement = statement;
	}

	public final void setReturnTransaction(String tx) {
		this.returnTransaction = tx;
	}

	public final void setActionUrl(String url) {
		this.actionUrl = url;
	}

	public final void setActionTransaction(String tx) {
		this.actionTransaction = tx;
	}

	public final void setFormName(String name) {
		this.formName = name;
	}

	/**
	 * In some cases, we can include descriptive text as an attribute in each option.
	 */
	public void setIncludeDescAttr(boolean t) {
		includeDescAttr = t;
	}

	public final int getFeatureId() {
		return feature;
	}

	public final void setListLabel(String label) {
		this.listLabel = label;
	}

	public final void setSelectedKey(String key) {
		this.selectedKey = key;
	}

	public final void setClone(boolean clone) {
		this.clone = clone;
	}

	public boolean isDropDown() {
		return dropDown;
	}

	public void setDropDown(boolean dropDown) {
		this.dropDown = dropDown;
	}

	/**
	 * Writes the whole page fragment into out in a fixed order: outer form, title, description,
	 * inner form header, hidden inputs, list label, optional script, selector, permission button,
	 * extra input rows, action buttons and icon. It reads request parameters into selectedKey and
	 * selectedName and may change formName and selectedKey, so calling it twice on one instance
	 * can give different output.
	 */
	public final void buildForm(final TransactionContext ctx, final StringBuilder out, final Connection conn,
			final Locale locale, final Input key007icon, String selectAllFunction, String onSubmitFunction) {

		try {
			// wrapException returns its argument unchanged, so the catch rethrows the same
			// NullPointerException; the method fails before writing anything.
			if (this.actionUrl == null) {
				throw new NullPointerException(decodeString(31711, 6573));
			}
		} catch (NullPointerException e1) {
			throw wrapException(e1);
		}

		final ResourceBundle bundles = LocaleMessages.getBundle(locale, ctx.getContextManager());

		try {
			// This first form carries selectedKey and selectedName as they stood before the
			// request values are read on the next lines.
			out.append(new Form().setName(decodeString(31738, 18764)).setMethod(decodeString(31683, -20997))
					.setAction(ctx.getBaseUrl()).addElement(FormFields.hiddenInput(decodeString(31694, 23363), this.editTx)
							.addElement(FormFields.hiddenInput(decodeString(31702, -8611), Integer.toString(feature)))
							.addElement(FormFields.hiddenInput(decodeString(31737, 10393), selectedKey))).addElement(
									FormFields.hiddenInput(decodeString(31671, 23253), selectedName)));
			// Read with an empty-string default, so buildSelector can test selectedKey with
			// equals("") when it picks a default row.
			this.selectedKey = ctx.getStringParameter(decodeString(31737, 10393), "");
			this.selectedName = ctx.getStringParameter(decodeString(31671, 23253), "");

			if (title != null) {
				out.append(ctx.getLayout().getPageTitleElement(title));
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		try {
			if (description != null) {
				out.append(new BR() + this.description);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		try {
			// A null form name becomes empty, so the append below never writes the text "null".
			if (formName == null) {
				this.formName = "";
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		try {
			if (dropDown) {
				out.append(decodeString(31669, 13040));
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}
		out.append(decodeString(31656, -3428));
		out.append(decodeString(31698, 14867));

		out.append(decodeString(31650, -28765));

		out.append(decodeString(31726, -25921));

		out.append(this.formName);

		out.append(decodeString(31717, -22765));
		out.append(decodeString(31718, 23177));

		out.append(decodeString(31707, 11436));
		out.append(this.actionUrl);
		out.append(decodeString(31657, 31733));

		// Adds the hidden inputs for the transaction context ahead of the form's own hidden
		// fields.
		out.append(FormFields.hiddenContext(ctx));

		// The inner form sends actionTransaction, while the outer form sends editTx under the same
		// parameter name; editTx is also written under a second name.
		out.append(FormFields.hiddenInput(decodeString(31694, 23363), this.actionTransaction));
		out.append(FormFields.hiddenInput(decodeString(31702, -8611), Integer.toString(feature)));

		out.append(FormFields.hiddenInput(decodeString(31662, -29202), this.editTx));

		// Raw markup lines from addHiddenField, written in the order they were added.
		for (int i = 0; i < this.nHidden; i++) {
			out.append(this.hidden[i]);
		}

		try {
			// With a query, the caller's list label is shown; without one, a localized message is
			// shown and no selector follows.
			if (dbStatement != null) {
				out.append(decodeString(31652, -9714)).append(listLabel).append(decodeString(31693, -22308));
			} else {
				out.append(decodeString(31706, -29116)).append(bundles.getString(decodeString(31710, -26951)))
						.append(decodeString(31675, 25972));
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		final UserSession u = ctx.getUserSession();

		ObjectType t = null;

		Map<String, String> map = null;

		// The user from the optional assignment, or null when there is none.
		final User assignment = ctx.assignment().isPresent() ? ctx.assignment().get() : null;

		// System administrators get no permission map, so buildSelector lists every row.
		if ((assignment != null && assignment.isSystemAdministrator())) {

			t = ObjectType.UNKNOWN;

		} else {

			// Each permission type picks an object type and builds a map of the ids the session
			// user may see, fetched with the argument 2; buildSelector shows only rows whose
			// prefixed key is in that map.
			final PermissionManager pm = new PermissionManager(u);

			switch (permissionType) {
			case SHOW_TESTPOOL_PERMISSIONS:
				t = ObjectType.TEST_POOL;
				map = pm.buildMap(null, pm.fetchIds(conn, t, 2));
				break;

			case SHOW_QUESTPOOL_PERMISSIONS:
				t = ObjectType.QUESTION_POOL;
				map = pm.buildMap(null, pm.fetchIds(conn, t, 2));
				break;

			case SHOW_CERT_POOL_PERMISSIONS:
				t = ObjectType.CERTIFICATION_POOL;
				map = pm.buildMap(null, pm.fetchIds(conn, t, 2));
				break;

			case SHOW_JOBPROFILE_POOL_PERMISSIONS:
				t = ObjectType.JOB_PROFILE_CATALOG;
				map = pm.buildMap(null, pm.fetchIds(conn, t, 2));
				break;

			case SHOW_COMPETENCY_POOL_PERMISSIONS:
				t = ObjectType.COMPETENCY_CATALOG;
				map = pm.buildMap(null, pm.fetchIds(conn, t, 2));
				break;

			case SHOW_NEWS_CATEGORY_POOL_PERMISSIONS:
				t = ObjectType.NEWS_CATEGORY;
				map = pm.buildMap(null, pm.fetchIds(conn, t, 2));
				break;

			// Unknown permission types leave map null, which turns off filtering as it does for
			// administrators.
			default:
				t = ObjectType.UNKNOWN;
				map = null;
			}
		}

		// When the caller gives no select handler, a default script is written and its function
		// name is used as the selector's onchange handler.
		if (Validate.isBlank(selectAllFunction)) {
			HtmlBuffer.openScript(out);
			out.append(decodeString(31708, 25423));
			out.append(decodeString(31655, 28452));
			out.append(decodeString(31714, 19017));
			out.append(decodeString(31648, 3333));
			out.append(decodeString(31659, -27828));
			HtmlBuffer.closeScript(out);

			selectAllFunction = decodeString(31667, 16533);
		}

		try {
			// Runs the query only when one is set; buildSelector may set selectedKey, which the
			// permission branches below then use.
			if (dbStatement != null) {
				out.append(buildSelector(conn, map, t, bundles, selectAllFunction));
				out.append(decodeString(31666, -27016));
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		out.append(decodeString(31666, -27016));

		// Test-pool and question-pool buttons are built inline; the other pool types use
		// showPermissionsLink. The certification-pool button appears only when editing is allowed.
		switch (permissionType) {
		case SHOW_TESTPOOL_PERMISSIONS:
			// Stores a catalog update in the user session under the permission transaction name,
			// keyed by the object-type prefix plus the selected key, so the permission page opened
			// by the button can find it.
			final CatalogItemUpdate cu = new CatalogItemUpdate(decodeString(31724, -27531));
			cu.setKey(ObjectType.TEST_POOL.getPrefix() + selectedKey);
			cu.setName(selectedName);
			cu.setType(ObjectType.TEST_POOL);
			ctx.getUserSession().putUpdate(decodeString(31724, -27531), cu);

			out.append(decodeString(31691, -20030));
			final Input permissionsButton = FormFields.buttonInput(decodeString(31713, -418),
					bundles.getString(decodeString(31681, -22243)));

			// The click handler is built from a fixed prefix, the base URL, a path fragment, the
			// permission transaction name and a fixed suffix.
			permissionsButton.setOnClick(
					decodeString(31705, 20828) + ctx.getBaseUrl() + decodeString(31653, 26467)
							+ decodeString(31724, -27531) + decodeString(31740, 11950));

			out.append(permissionsButton);
			out.append(decodeString(31675, 25972));
			break;

		case SHOW_QUESTPOOL_PERMISSIONS:
			final CatalogItemUpdate cu2 = new CatalogItemUpdate(decodeString(31687, 31845));
			cu2.setKey(ObjectType.QUESTION_POOL.getPrefix() + selectedKey);
			cu2.setName(selectedName);
			cu2.setType(ObjectType.QUESTION_POOL);
			ctx.getUserSession().putUpdate(decodeString(31687, 31845), cu2);

			out.append(decodeString(31691, -20030));
			final Input permissionsButton2 = FormFields.buttonInput(decodeString(31735, -704),
					bundles.getString(decodeString(31681, -22243)));

			permissionsButton2.setOnClick(
					decodeString(31705, 20828) + ctx.getBaseUrl() + decodeString(31653, 26467)
							+ decodeString(31687, 31845) + decodeString(31740, 11950));

			out.append(permissionsButton2);
			out.append(decodeString(31675, 25972));
			break;

		case SHOW_CERT_POOL_PERMISSIONS:

			try {
				if (canEdit) {
					this.showPermissionsLink(out, ctx, decodeString(31697, -9878), ObjectType.CERTIFICATION_POOL);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case SHOW_JOBPROFILE_POOL_PERMISSIONS:
			// Unlike the certification case, these branches do not check canEdit.
			this.showPermissionsLink(out, ctx, decodeString(31678, -6847), ObjectType.JOB_PROFILE_CATALOG);
			break;

		case SHOW_COMPETENCY_POOL_PERMISSIONS:
			this.showPermissionsLink(out, ctx, decodeString(31734, -15792), ObjectType.COMPETENCY_CATALOG);
			break;

		case SHOW_NEWS_CATEGORY_POOL_PERMISSIONS:
			this.showPermissionsLink(out, ctx, decodeString(31722, -6106), ObjectType.NEWS_CATEGORY);
			break;

		default:
			break;
		}

		out.append(decodeString(31658, 25504));
		// Each input row is written as label, separator, then input. Rows between are joined by
		// one fragment and the last row is closed by another; with no rows, nothing is written.
		for (int f = 0; f < this.nFields; f++) {
			out.append(decodeString(31732, 3196)).append(this.fieldLabel[f]).append(decodeString(31723, 4586));

			out.append(this.fieldInput[f]);
			if (f != this.nFields - 1) {
				out.append(decodeString(31717, -22765));
			} else {
				out.append(decodeString(31675, 25972));
			}
		}

		out.append(decodeString(31658, 25504));
		out.append(decodeString(31668, 2653));
		out.append(decodeString(31680, 17518));

		try {
			// Buttons appear only when dropDown and canEdit are both true: two submit buttons, an
			// optional clone button, and a final button whose click runs the submit handler.
			if (dropDown) {
				if (canEdit) {
					out.append(decodeString(31686, 25400));
					out.append(FormFields.submitButton(decodeString(31719, 5717),
							bundles.getString(decodeString(31743, 31855))));
					out.append(decodeString(31675, 25972));

					out.append(decodeString(31686, 25400));
					out.append(FormFields.submitButton(decodeString(31665, 24782),
							bundles.getString(decodeString(31731, -1893))));
					out.append(decodeString(31675, 25972));

					if (this.clone) {
						out.append(decodeString(31686, 25400));
						out.append(FormFields.submitButton(decodeString(31721, -2181),
								bundles.getString(decodeString(31699, 32022))));
						out.append(decodeString(31675, 25972));
					}

					// A blank handler is replaced with a default function name before it is
					// attached to the last button.
					if (Validate.isBlank(onSubmitFunction)) {
						onSubmitFunction = decodeString(31688, 28718);
					}
					out.append(decodeString(31686, 25400));
					final Input cc = FormFields.submitButton(decodeString(31728, 20399),
							bundles.getString(decodeString(31736, -7306)));

					cc.setOnClick(onSubmitFunction);
					out.append(cc);
					out.append(decodeString(31675, 25972));
				}
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		try {
			// The icon cell is added only when an icon is given and editing is allowed.
			if (key007icon != null && canEdit) {
				final TD td = new TD();
				td.setVAlign(decodeString(31727, 16723));
				td.addElement(key007icon);
				out.append(td);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}
		// Closes the inner table and the form opened above.
		out.append(decodeString(31651, -21303));
		out.append(decodeString(31689, 10616));
	}

	/**
	 * Runs dbStatement and returns a select element's markup, or a localized message when the
	 * query returns no rows. Rows are filtered by map, and the first visible row becomes selected
	 * when no key was chosen. This sets the selectedKey field, not only the returned markup.
	 */
	private final String buildSelector(final Connection conn, final Map<String, String> map,
			final ObjectType type, final ResourceBundle bundles, final String onChangeFunction) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			// The query takes no bind parameters, so dbStatement must be complete SQL.
			stmt = conn.prepareStatement(dbStatement);

			rs = stmt.executeQuery();

			// Checks for a first row before creating the select, so an empty result gives the
			// message string and no empty select box.
			if (rs.next()) {

				final Select s = new Select(decodeString(31654, -3402));
				s.setStyle(decodeString(31690, -2821));

				s.setOnChange(onChangeFunction);
				do {
					// Column 1 is the option value. It is trimmed, so a key stored as " 12 "
					// becomes "12" both for matching and for output.
					final String key = rs.getString(1).trim();
					// Column 2 is the name. A null becomes an empty string before trimming, and
					// the name is then used as a resource-bundle key for the label.
					final String name = StringUtils.defaultString(rs.getString(2)).trim();
					final String tempKey = type.getPrefix() + key;
					// The map is keyed by type prefix plus key, so with prefix P and key 12 the
					// row is shown only if the map has a non-null value for "P12". A null map
					// shows every row.
					if (map == null || map.get(tempKey) != null) {
						// Only the first row that passes the filter is auto-selected; later rows
						// are compared with that key.
						if (selectedKey.equals("")) {
							selectedKey = key;
						}

						// Marks the option selected when its trimmed key equals selectedKey.
						final Option o = new Option(key).setSelected(key.equals(selectedKey));
						// For one particular return transaction, the label is followed by a
						// localized word and the key.
						if (decodeString(31685, -26718).equals(returnTransaction)) {
							o.addElement(bundles.getString(name)).addElement(decodeString(31695, -29665))
									.addElement(bundles.getString(decodeString(31742, 7595)))
									.addElement(decodeString(31725, -20818)).addElement(key)
									.addElement("");
						} else {
							o.addElement(bundles.getString(name));
						}

						if (showField1) {
							o.addElement(decodeString(31695, -29665)).addElement(key).addElement("");
						}
						if (includeDescAttr) {
							o.addAttribute(decodeString(31677, 11571), name);
						}
						s.addElement(o);
					}
				} while (rs.next());

				// Reached only when at least one row existed, but the select may still have no
				// options if the map filtered every row out.
				return s.toString();
			} else {
				return bundles.getString(decodeString(31741, 22714));
			}
		} catch (final SQLException e) {
			// SQL failures are rethrown unchecked, so buildForm's callers see a RuntimeException.
			throw new RuntimeException(e);
		} finally {
			// Closes the result set before the statement, on both the success path and the failure
			// path.
			JdbcUtils.close(rs);
			JdbcUtils.close(stmt);
		}

	}

	/**
	 * Unlike the two-argument constructor, this one sets canEdit, and it replaces the shared guard
	 * array with a two-slot one when no view context is current.
	 */
	public FormBuilder(final int feat, final String editTx, final boolean canEdit) {
		this.feature = feat;
		this.editTx = editTx;
		this.canEdit = canEdit;
		if (ViewContext.current() == null) {
			FormBuilder.setGuard(new int[2]);
		}
	}

	/**
	 * canEdit keeps its default of true.
	 */
	public FormBuilder(final int feat, final String editTx) {
		this.feature = feat;
		this.editTx = editTx;
	}

	/**
	 * Calls beyond MAX_FIELDS, ten rows, are ignored without error.
	 */
	public final void addInputField(final String label, final String input) {
		if (this.nFields < MAX_FIELDS) {
			this.fieldLabel[nFields] = label;
			this.fieldInput[nFields] = input;
			this.nFields++;
		}
	}

	/**
	 * Writes a status page: an optional header, caller blocks, two line breaks, then one message
	 * chosen by status. When name is non-null, a details block with a hidden key and a submit
	 * button is built and passed along with each message. Status 0 is shown as a success message;
	 * 4 and 14 produce a script instead; any unlisted value, such as 5, gets a generic message.
	 */
	public final static void buildResponse(final StringBuilder out, final UserSession u, final int status,
			final String name, final String newKey, final Map<String, String> details, final String additionalBlocks,
			final ContextManager cm, final TransactionContext ctx, final boolean includeHeader) {

		String details_s = null;
		final ResourceBundle bundles = u.getBundle();

		// When name is set, newKey must be non-null, because equals is called on it below.
		if (name != null) {
			final StringBuilder buf = new StringBuilder(100);

			buf.append(decodeString(31704, 9133)).append(name).append("").append(
					FormFields.hiddenInput(decodeString(31694, 23363), newKey));

			String key;

			// The button label key depends on whether newKey equals one fixed value.
			if (newKey.equals(decodeString(31700, -17029))) {
				key = decodeString(31703, 10422);
			} else {
				key = decodeString(31676, -17344);
			}

			buf.append(FormFields.submitButton(decodeString(31720, 23266), bundles.getString(key)));

			// Appends the details map as hidden fields inside the block.
			FormFields.appendHiddenFields(buf, details);

			buf.append(decodeString(31689, 10616));

			details_s = buf.toString();

		}

		try {
			// The header comes before the additional blocks, so their order in out is fixed.
			if (includeHeader) {
				LayoutUtil.addHeader(out, cm, ctx);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		try {
			if (additionalBlocks != null) {
				out.append(additionalBlocks);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}

		out.append(new BR());
		out.append(new BR());

		// Every message branch except success passes true as the fifth argument to appendMessage;
		// the two script branches ignore details_s.
		switch (status) {
		case VALIDATE_0001_SUCCESSFUL:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31712, 1015)), false, details_s,
							false, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;
		case VALIDATE_0002_DUPLICATE:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31661, 16475)), false, details_s,
							true, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0003_IN_USE:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31679, 1907)), false, details_s,
							true, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0004_RESERVED:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31730, -20597)), false,
							details_s, true, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		// The localized text is escaped for JavaScript before it is placed inside the script, so
		// quotes in translations cannot end the string early.
		case VALIDATE_0005_BLANK:

			try {
				try {
					HtmlBuffer.openScript(out);
					out.append(decodeString(31716, 15169));
					out.append(
							StringEscapeUtils.escapeEcmaScript(bundles.getString(decodeString(31682, 29231))));
					out.append(decodeString(31729, -1312));
					out.append(decodeString(31663, -2428));
					HtmlBuffer.closeScript(out);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0006_INVALID_ID:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31709, 28156)), false, details_s,
							true, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0007_NOT_SUCCESSFUL:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31660, -8853)), false, details_s,
							true, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0008_NO_KEY_UPDATE:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31696, 24140)),
							false, details_s, true, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0009_DUPLICATE_ID:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(decodeString(31692, -27432)), false,
							details_s, true, u);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0010_INVALID_ATTRIBUTE:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(
							decodeString(31670, 24061)), false, details_s, true, u);

				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0011_FIELD_TOO_LARGE:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(
							decodeString(31739, -31185)), false, details_s, true, u);

				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0012_NO_UPDATE:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(
							decodeString(31701, -7988)), false, details_s, true, u);

				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0013_BLANK_ID:

			try {
				try {
					FormFields.appendMessage(out, bundles.getString(
							decodeString(31649, 19702)), false, details_s, true, u);

				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		case VALIDATE_0014_BLANK_FILE:

			try {
				try {
					HtmlBuffer.openScript(out);
					out.append(decodeString(31716, 15169));
					out.append(
							StringEscapeUtils.escapeEcmaScript(bundles.getString(decodeString(31733, -28922))));
					out.append(decodeString(31729, -1312));
					out.append(decodeString(31663, -2428));
					HtmlBuffer.closeScript(out);
				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			break;

		// Also reached for status 5, which has no constant, and for any other unknown code.
		default:

			try {
				try {
					FormFields.appendMessage(out,
							bundles.getString(decodeString(31715, 21656)), false,
							details_s, true, u);

				} catch (NullPointerException e) {
					throw wrapException(e);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
		}
	}

	/**
	 * Same as the full overload with the header turned on.
	 */
	public final static void buildResponse(final StringBuilder out, final UserSession u, final int status,
			final String name, final String newKey, final Map<String, String> details, final String additionalBlocks,
			final ContextManager cm, final TransactionContext ctx) {
		buildResponse(out, u, status, name, newKey, details, additionalBlocks, cm, ctx, true);
	}

	/**
	 * Takes a complete markup line that buildForm writes verbatim; calls beyond ten lines are
	 * ignored.
	 */
	public final void addHiddenField(final String fullLine) {
		if (this.nHidden < MAX_FIELDS) {
			this.hidden[this.nHidden] = fullLine;
			this.nHidden++;
		}
	}

	public final void setShowField1(final boolean set) {
		this.showField1 = set;
	}

	/**
	 * Stores a catalog update in the session under permissionTx, then writes a button that opens
	 * that transaction. The key joins the object type's string form with selectedKey, so it should
	 * run after buildForm has set selectedKey.
	 */
	public final void showPermissionsLink(final StringBuilder out, final TransactionContext ctx,
			final String permissionTx, final ObjectType objectType) {

		final CatalogItemUpdate cu = new CatalogItemUpdate(permissionTx);
		cu.setKey(objectType + this.selectedKey);
		cu.setName(this.selectedName);
		cu.setType(objectType);
		ctx.getUserSession().putUpdate(permissionTx, cu);

		out.append(decodeString(31691, -20030));
		final Input permissionsButton = FormFields.buttonInput(decodeString(31664, -27181),
				ctx.getBundle().getString(decodeString(31681, -22243)));

		// Built from the same fixed fragments as the inline test-pool and question-pool buttons,
		// so all permission buttons share one URL pattern.
		permissionsButton.setOnClick(decodeString(31705, 20828) + ctx.getBaseUrl()
				+ decodeString(31653, 26467) + permissionTx + decodeString(31740, 11950));

		out.append(permissionsButton);
		out.append(decodeString(31675, 25972));
	}

	/**
	 * Replaces the static array for all instances; no synchronization is used.
	 */
	public static void setGuard(final int[] guard) {
		FormBuilder.guard = guard;
	}

	public static int[] getGuard() {
		return guard;
	}

	/**
	 * Returns its argument unchanged, so throw wrapException(e) rethrows the original exception
	 * with its original stack trace.
	 */
	private static <T extends Exception> T wrapException(final T t) {
		return t;
	}

	/**
	 * Table filled once by the static initializer and indexed by slot number.
	 */
	private static final String[] encodedStrings;

	/**
	 * Per-slot cache; a slot stays null until decodeString first asks for it.
	 */
	private static final String[] decodedStrings;

	/**
	 * Returns the cached text for a slot, building it on first use. The index selects the slot and
	 * the key seeds two running byte keys, so callers must always pass the same pair for the same
	 * text.
	 */
	private static String decodeString(final int index, final int key) {
		// For example, 31702 ^ 31719 = 49, so decodeString(31702, ...) reads slot 49. The result
		// must stay below 93.
		int stringIndex = (index ^ 31719) & 0xFFFF;
		// The check and the store are not synchronized, so two threads may both build a slot. Both
		// store an interned string built from the same input.
		if (null == decodedStrings[stringIndex]) {
			char[] pChars = encodedStrings[stringIndex].toCharArray();
			int otKey = key;
			// The low byte of the first encoded character picks a substitution value; input bytes
			// that have no case get the default value.
			int tmp = (pChars[0] & 0xFF);
			switch(tmp) {
				case 0: tmp = 195; break;
				case 1: tmp = 87; break;
				case 2: tmp = 247; break;
				case 3: tmp = 76; break;
				case 4: tmp = 139; break;
				case 5: tmp = 245; break;
				case 6: tmp = 128; break;
				case 7: tmp = 180; break;
				case 8: tmp = 176; break;
				case 9: tmp = 120; break;
				case 10: tmp = 102; break;
				case 11: tmp = 187; break;
				case 12: tmp = 117; break;
				case 13: tmp = 167; break;
				case 14: tmp = 227; break;
				case 15: tmp = 174; break;
				case 16: tmp = 127; break;
				case 17: tmp = 182; break;
				case 18: tmp = 235; break;
				case 19: tmp = 192; break;
				case 20: tmp = 34; break;
				case 21: tmp = 216; break;
				case 22: tmp = 26; break;
				case 23: tmp = 18; break;
				case 24: tmp = 134; break;
				case 25: tmp = 215; break;
				case 26: tmp = 114; break;
				case 27: tmp = 133; break;
				case 28: tmp = 11; break;
				case 29: tmp = 204; break;
				case 30: tmp = 236; break;
				case 31: tmp = 8; break;
				case 32: tmp = 179; break;
				case 33: tmp = 219; break;
				case 34: tmp = 73; break;
				case 35: tmp = 23; break;
				case 36: tmp = 72; break;
				case 37: tmp = 137; break;
				case 38: tmp = 132; break;
				case 39: tmp = 243; break;
				case 40: tmp = 221; break;
				case 41: tmp = 178; break;
				case 42: tmp = 123; break;
				case 43: tmp = 93; break;
				case 44: tmp = 131; break;
				case 45: tmp = 166; break;
				case 46: tmp = 113; break;
				case 47: tmp = 95; break;
				case 48: tmp = 125; break;
				case 49: tmp = 105; break;
				case 50: tmp = 143; break;
				case 51: tmp = 109; break;
				case 52: tmp = 118; break;
				case 53: tmp = 75; break;
				case 54: tmp = 19; break;
				case 55: tmp = 242; break;
				case 56: tmp = 250; break;
				case 57: tmp = 156; break;
				case 58: tmp = 82; break;
				case 59: tmp = 124; break;
				case 60: tmp = 88; break;
				case 61: tmp = 30; break;
				case 62: tmp = 142; break;
				case 63: tmp = 246; break;
				case 64: tmp = 37; break;
				case 65: tmp = 108; break;
				case 66: tmp = 56; break;
				case 67: tmp = 253; break;
				case 68: tmp = 116; break;
				case 69: tmp = 152; break;
				case 70: tmp = 228; break;
				case 71: tmp = 252; break;
				case 72: tmp = 190; break;
				case 73: tmp = 92; break;
				case 74: tmp = 165; break;
				case 75: tmp = 110; break;
				case 76: tmp = 1; break;
				case 77: tmp = 198; break;
				case 78: tmp = 77; break;
				case 79: tmp = 212; break;
				case 80: tmp = 237; break;
				case 81: tmp = 67; break;
				case 82: tmp = 148; break;
				case 83: tmp = 158; break;
				case 84: tmp = 222; break;
				case 85: tmp = 209; break;
				case 86: tmp = 210; break;
				case 87: tmp = 223; break;
				case 88: tmp = 99; break;
				case 89: tmp = 224; break;
				case 90: tmp = 251; break;
				case 91: tmp = 63; break;
				case 92: tmp = 248; break;
				case 93: tmp = 48; break;
				case 94: tmp = 194; break;
				case 95: tmp = 160; break;
				case 96: tmp = 159; break;
				case 97: tmp = 255; break;
				case 98: tmp = 22; break;
				case 99: tmp = 225; break;
				case 100: tmp = 147; break;
				case 101: tmp = 149; break;
				case 102: tmp = 101; break;
				case 103: tmp = 254; break;
				case 104: tmp = 43; break;
				case 105: tmp = 150; break;
				case 106: tmp = 50; break;
				case 107: tmp = 33; break;
				case 108: tmp = 44; break;
				case 109: tmp = 249; break;
				case 110: tmp = 35; break;
				case 111: tmp = 5; break;
				case 112: tmp = 106; break;
				case 113: tmp = 96; break;
				case 114: tmp = 138; break;
				case 115: tmp = 10; break;
				case 116: tmp = 70; break;
				case 117: tmp = 205; break;
				case 118: tmp = 85; break;
				case 119: tmp = 135; break;
				case 120: tmp = 207; break;
				case 121: tmp = 107; break;
				case 122: tmp = 39; break;
				case 123: tmp = 25; break;
				case 124: tmp = 84; break;
				case 125: tmp = 129; break;
				case 126: tmp = 32; break;
				case 127: tmp = 98; break;
				case 128: tmp = 6; break;
				case 129: tmp = 15; break;
				case 130: tmp = 53; break;
				case 131: tmp = 172; break;
				case 132: tmp = 239; break;
				case 133: tmp = 231; break;
				case 134: tmp = 79; break;
				case 135: tmp = 68; break;
				case 136: tmp = 238; break;
				case 137: tmp = 69; break;
				case 138: tmp = 184; break;
				case 139: tmp = 9; break;
				case 140: tmp = 163; break;
				case 141: tmp = 112; break;
				case 142: tmp = 218; break;
				case 143: tmp = 36; break;
				case 144: tmp = 41; break;
				case 145: tmp = 17; break;
				case 146: tmp = 66; break;
				case 147: tmp = 119; break;
				case 148: tmp = 29; break;
				case 149: tmp = 60; break;
				case 150: tmp = 146; break;
				case 151: tmp = 59; break;
				case 152: tmp = 62; break;
				case 153: tmp = 161; break;
				case 154: tmp = 91; break;
				case 155: tmp = 126; break;
				case 156: tmp = 211; break;
				case 157: tmp = 226; break;
				case 158: tmp = 217; break;
				case 159: tmp = 208; break;
				case 160: tmp = 7; break;
				case 161: tmp = 12; break;
				case 162: tmp = 197; break;
				case 163: tmp = 202; break;
				case 164: tmp = 80; break;
				case 165: tmp = 100; break;
				case 166: tmp = 13; break;
				case 167: tmp = 78; break;
				case 168: tmp = 81; break;
				case 169: tmp = 71; break;
				case 170: tmp = 90; break;
				case 171: tmp = 111; break;
				case 172: tmp = 28; break;
				case 173: tmp = 203; break;
				case 174: tmp = 47; break;
				case 175: tmp = 104; break;
				case 176: tmp = 115; break;
				case 177: tmp = 140; break;
				case 178: tmp = 97; break;
				case 179: tmp = 214; break;
				case 180: tmp = 2; break;
				case 181: tmp = 57; break;
				case 182: tmp = 3; break;
				case 183: tmp = 241; break;
				case 184: tmp = 144; break;
				case 185: tmp = 16; break;
				case 186: tmp = 54; break;
				case 187: tmp = 240; break;
				case 188: tmp = 45; break;
				case 189: tmp = 175; break;
				case 190: tmp = 89; break;
				case 191: tmp = 153; break;
				case 192: tmp = 31; break;
				case 193: tmp = 46; break;
				case 194: tmp = 58; break;
				case 195: tmp = 94; break;
				case 196: tmp = 173; break;
				case 197: tmp = 230; break;
				case 198: tmp = 171; break;
				case 199: tmp = 193; break;
				case 200: tmp = 49; break;
				case 201: tmp = 213; break;
				case 202: tmp = 220; break;
				case 203: tmp = 151; break;
				case 204: tmp = 51; break;
				case 205: tmp = 170; break;
				case 206: tmp = 4; break;
				case 207: tmp = 206; break;
				case 208: tmp = 234; break;
				case 209: tmp = 86; break;
				case 210: tmp = 24; break;
				case 211: tmp = 155; break;
				case 212: tmp = 154; break;
				case 213: tmp = 42; break;
				case 214: tmp = 168; break;
				case 215: tmp = 169; break;
				case 216: tmp = 122; break;
				case 217: tmp = 199; break;
				case 218: tmp = 186; break;
				case 219: tmp = 136; break;
				case 220: tmp = 233; break;
				case 221: tmp = 191; break;
				case 222: tmp = 201; break;
				case 223: tmp = 232; break;
				case 224: tmp = 145; break;
				case 225: tmp = 103; break;
				case 226: tmp = 188; break;
				case 227: tmp = 185; break;
				case 228: tmp = 181; break;
				case 229: tmp = 183; break;
				case 230: tmp = 55; break;
				case 231: tmp = 27; break;
				case 232: tmp = 14; break;
				case 233: tmp = 130; break;
				case 234: tmp = 20; break;
				case 235: tmp = 200; break;
				case 236: tmp = 40; break;
				case 237: tmp = 121; break;
				case 238: tmp = 52; break;
				case 239: tmp = 177; break;
				case 240: tmp = 83; break;
				case 241: tmp = 21; break;
				case 242: tmp = 189; break;
				case 243: tmp = 38; break;
				case 244: tmp = 64; break;
				case 245: tmp = 162; break;
				case 246: tmp = 196; break;
				case 247: tmp = 0; break;
				case 248: tmp = 244; break;
				case 249: tmp = 61; break;
				case 250: tmp = 141; break;
				case 251: tmp = 157; break;
				case 252: tmp = 164; break;
				case 253: tmp = 74; break;
				case 254: tmp = 65; break;
				default: tmp = 229;
			}
			int rot1 = tmp;
			int rot2 = rot1;
			// First key: the low byte of key minus the substitution value, wrapped into 0 to 255.
			// With low byte 10 and value 200, 10 - 200 = -190, and adding 256 gives 66.
			tmp = ((otKey & 0xFF) - rot2);
			if (tmp < 0) {
				tmp = (tmp + 256);
			}
			int decodedKey1 = tmp;
			// Second key: the high byte of the low 16 bits of key, minus the same value and
			// wrapped the same way.
			tmp = ((((otKey & 0xFFFF) >>> 8) - rot1));
			if (tmp < 0) {
				tmp = (tmp + 256);
			}
			int decodedKey2 = tmp;
			// Even positions use the first key and odd positions the second. After each character,
			// its key is rotated left by five bits within a byte and XORed with the output
			// character, so every output depends on the characters before it at the same parity.
			for (int i=0; i < pChars.length; ++i) {
				if ((i % 2) == 0) {
					pChars[i] ^= decodedKey1;
					decodedKey1 = ((decodedKey1 << 5 | (decodedKey1>>>3)) ^ pChars[i]) & 0xFF;
				} else {
					pChars[i] ^= decodedKey2;
					decodedKey2 = ((decodedKey2 << 5 | (decodedKey2>>>3)) ^ pChars[i]) & 0xFF;
				}
			}
			// Interned and cached, so later calls for this slot return the same instance without
			// recomputing it.
			decodedStrings[stringIndex] = new String(pChars).intern();
		}
		return decodedStrings[stringIndex];
	} // decodeString()

} // FormBuilder class
