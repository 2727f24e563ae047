/*
 * Builds the HTML for administration pages that list rows from a database query in a select list,
 * with a title, description text, hidden context fields, optional pool-permission buttons, extra
 * input fields and Save/Delete/Clone/Add buttons. A caller creates a FormBuilder for a feature and
 * edit transaction, sets the title, SQL statement, action URL and other options through the
 * setters, adds input and hidden fields, and then calls buildForm once to append the whole page to
 * a StringBuilder. buildForm reads the selected key and name from the request, works out which
 * pools the user may see through the session's PermissionChecker, and passes that map to
 * buildSelector, which filters the query rows. The static buildResponse methods are used on their
 * own to append a result message for a validation code. Literal text is kept in an encoded string
 * table that the static initializer fills and decode expands on first use.
 */
package com.lorlator.ad;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.PageWriter;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.Messages;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.action.PendingAction;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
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

/**A form building class used for the administration pages.	This class builds pages that have descriptive
 * text on top, a list of elements from a database query below and the action buttons at the bottom.
 * It can also include the links to the pool permissions screens.
 */
public final class FormBuilder
{
	/**
	 * Request parameter name used for the feature number in the hidden fields; it is assigned last
	 * in the static initializer because decode needs the string tables set up first.
	 */
	public static final String	PARAM_EKPF;

	/**
	 * Validation result codes used by buildResponse().
	 */
	public static final int		VALIDATE_0001_SUCCESSFUL			= 0;
	/**
	 * The codes are not contiguous; buildResponse selects its message by exact value, and any
	 * value without a case gets the default message.
	 */
	public static final int		VALIDATE_0002_DUPLICATE				= 1;
	public static final int		VALIDATE_0003_IN_USE				= 2;
	public static final int		VALIDATE_0004_RESERVED				= 3;
	public static final int		VALIDATE_0005_BLANK					= 4;
	public static final int		VALIDATE_0006_INVALID_ID			= 6;
	public static final int		VALIDATE_0007_NOT_SUCCESSFUL		= 7;
	public static final int		VALIDATE_0008_NO_KEY_UPDATE			= 8;
	public static final int		VALIDATE_0009_DUPLICATE_ID			= 9;
	public static final int		VALIDATE_0010_INVALID_ATTRIBUTE		= 10;
	public static final int		VALIDATE_0011_FIELD_TOO_LARGE		= 11;
	public static final int		VALIDATE_0012_NO_UPDATE				= 12;
	public static final int		VALIDATE_0013_BLANK_ID				= 13;
	public static final int		VALIDATE_0014_BLANK_FILE			= 14;

	/**
	 * Values for different permission types.	They select which permissions button buildForm() shows.
	 */
	public static final int		SHOW_NO_PERMISSIONS_BUTTON			= 0;
	/**
	 * Pool types 1 and 2 get a button built inline in buildForm, types 3 to 6 go through
	 * showPermissionsLink, and type 3 is shown only when canEdit is true.
	 */
	public static final int		SHOW_TESTPOOL_PERMISSIONS			= 1;
	public static final int		SHOW_QUESTPOOL_PERMISSIONS			= 2;
	public static final int		SHOW_CERT_POOL_PERMISSIONS			= 3;
	public static final int		SHOW_JOBPROFILE_POOL_PERMISSIONS	= 4;
	public static final int		SHOW_COMPETENCY_POOL_PERMISSIONS	= 5;
	public static final int		SHOW_NEWS_CATEGORY_POOL_PERMISSIONS	= 6;

	/**
	 * Feature numbers.
	 */
	public static final int		TEST_STYLE							= 5;
	/**
	 * Stored in the feature field and written into the form as the PARAM_EKPF hidden value.
	 */
	public static final int		TEST_POOL							= 6;
	public static final int		QUESTION_POOL						= 7;
	public static final int		BULLETIN_BOARD						= 12;
	public static final int		NEWS_CATEGORY						= 26;
	public static final int		CERTIFICATION_PROGRAM				= 31;
	public static final int		COMPETENCY_LEVEL					= 34;
	public static final int		CERTIFICATION_POOL					= 50;
	public static final int		CERTIFICATION_TYPE					= 53;

	/**
	 * Flag to indicate whether the user can edit any of the data on the form.	It controls whether the
	 * action buttons and the extra input cell are displayed.
	 */
	public boolean		canEdit		= true;

	/**
	 * Maximum number of input fields and of hidden fields.
	 */
	private static final int	MAX_FIELDS			= 10;
	/**
	 * Count of used slots in fieldLabel and fieldInput; the two arrays are filled in step, so
	 * index i of each belongs to the same field.
	 */
	private int				nFields				= 0;
	/**
	 * Label text for each input field, written before its input markup in buildForm.
	 */
	private final String[]	fieldLabel			= new String[MAX_FIELDS];
	/**
	 * Ready-made input markup, appended to the page as given.
	 */
	private final String[]	fieldInput			= new String[MAX_FIELDS];
	/**
	 * Count of used slots in hidden; both counts stay between 0 and MAX_FIELDS.
	 */
	private int				nHidden				= 0;
	/**
	 * Ready-made hidden field markup, appended in the order added.
	 */
	private final String[]	hidden				= new String[MAX_FIELDS];

	/**
	 * Flag to indicate whether or not to show the Field 1 output.
	 */
	private boolean				showField1			= false;

	/**
	 * Flag to indicate whether or not include the description attribute.
	 */
	private boolean				includeDescAttr		= false;

	/**
	 * Indicates the type of permissions to show (one of the SHOW_ constants).
	 */
	private int					permissionType		= 0;

	/**
	 * Transaction used for the edit request.
	 */
	private final String	editTx;

	/**
	 * Title of the form
	 */
	private String				title				= null;
	/**
	 * When true, buildForm adds extra opening markup and the action buttons; when false neither is
	 * written.
	 */
	private boolean				dropDown			= true;

	/**
	 * Description String of the form
	 */
	private String				description			= null;

	/**
	 * SQL statement String for use with the data list element.
	 */
	private String				dbStatement			= null;

	/**
	 * Return Transaction String; selects the extended option label in the data list.
	 */
	private String				returnTransaction	= null;

	/**
	 * Action URL String for the Form.
	 */
	private String				actionUrl			= null;

	/**
	 * Action Transaction String for the Form.
	 */
	private String				actionTransaction	= null;

	/**
	 * Form Name String for the Form.
	 */
	private String				formName			= null;

	/**
	 * Feature number used to identify the feature instance for which this form is being built.
	 */
	private final int			feature;

	/**
	 * Label String for the data list.
	 */
	private String				listLabel			= null;

	/**
	 * Selected Key, used to indicate which row is selected in the list.
	 */
	private String				selectedKey			= null;

	/**
	 * Selected Name, used to indicate which row is selected in the list.
	 */
	private String				selectedName		= null;

	/**
	 * Flag indicating whether the clone button is displayed.
	 */
	private boolean				clone				= false;

	/**
	 * Title passed to the layout's page title element; a null title writes no title.
	 */
	public final void setTitle(final String value)
	{
		title = value;
	}	// end setTitle

	/**
	 * Returns the title last set, or null when none was set.
	 */
	public final String getTitle(){
		return title;
	}

	/**
	 * Takes one of the SHOW_ constants; it drives both the pool filtering and the permissions
	 * button in buildForm.
	 */
	public final void setPermissionType(final int value)
	{
		permissionType = value;
	}	// end setPermissionType

	/**
	 * Description written under a line break after the title; null writes nothing.
	 */
	public final void setDescription(final String value)
	{
		description = value;
	}	// end setDescription

	/**
	 * SQL run by buildSelector; the first column must hold the key and the second the
	 * resource-bundle key of the display name, and a null statement leaves the list out.
	 */
	public final void setDbStatement(final String value)
	{
		dbStatement = value;
	}	// end setDbStatement

	/**
	 * Compared against one fixed value in buildSelector to decide whether options get the longer
	 * label.
	 */
	public final void setReturnTransaction(final String value)
	{
		returnTransaction = value;
	}	// end setReturnTransaction

	/**
	 * Required before buildForm, which throws NullPointerException when it is still null.
	 */
	public final void setActionUrl(final String value)
	{
		actionUrl = value;
	}	// end setActionUrl

	/**
	 * Written as the transaction hidden field inside the form built by buildForm.
	 */
	public final void setActionTransaction(final String value)
	{
		actionTransaction = value;
	}	// end setActionTransaction

	/**
	 * A null name is replaced by an empty string in buildForm.
	 */
	public final void setFormName(final String value)
	{
		formName = value;
	}	// end setFormName

	/**
	 * When true, each option gets an extra attribute holding the row's raw name.
	 */
	public void setIncludeDescAttr(final boolean includeDescAttr)
	{
		this.includeDescAttr = includeDescAttr;
	}	// end setIncludeDescAttr

	/**
	 * Returns the feature number given to the constructor.
	 */
	public final int getFeatureId()
	{
		return feature;
	}	// end getFeatureId

	/**
	 * Label written above the select list when a DB statement is set.
	 */
	public final void setListLabel(final String value)
	{
		listLabel = value;
	}	// end setListLabel

	/**
	 * Key of the row to select; buildForm replaces it with the request parameter before the list
	 * is built.
	 */
	public final void setSelectedKey(final String value)
	{
		selectedKey = value;
	}	// end setSelectedKey

	/**
	 * When true, buildForm adds a clone submit button among the edit buttons.
	 */
	public final void setClone(final boolean value)
	{
		clone = value;
	}

	/**
	 * Returns whether the drop-down layout with action buttons is on; it defaults to true.
	 */
	public boolean isDropDown()
	{
		return dropDown;
	}

	/**
	 * Turns the drop-down layout, and with it the action buttons, on or off.
	 */
	public void setDropDown(final boolean dropDown)
	{
		this.dropDown = dropDown;
	}

	/**
	 * Appends the complete page to html. textButton, if non-null, goes in its own cell when
	 * canEdit is true. A blank specifiedSelectOnChange makes the method emit its own script and
	 * default handler for the list, and a blank specifiedOnChange gives the Add button a default
	 * click handler. The method changes selectedKey, selectedName and formName on this object, so
	 * later calls such as showPermissionsLink see the request values.
	 */
	public final void buildForm(final TransactionContext transactionContext, final StringBuilder html, final Connection conn,
			final Locale locale, final Input textButton, final String specifiedSelectOnChange, final String specifiedOnChange)
	{
		String selectOnChange = specifiedSelectOnChange;
		String onChange = specifiedOnChange;

		// Checked before anything is appended, so a missing action URL leaves html untouched.
		if (actionUrl == null)
		{
			throw new NullPointerException(decode(-4386, 29659));
		}
		// Get the locale specific bundle object from request context.
		final ResourceBundle bundle = Messages.getBundle(locale, transactionContext.getContextManager());

		// These hidden fields carry selectedKey and selectedName as they are before the next two
		// lines overwrite them with request values.
		html.append(new Form().setName(decode(-4444, -3339)).setMethod(decode(-4421, 10946)).setAction(transactionContext.getBaseUrl())
				.addElement(FormFields.hiddenField(decode(-4455, 17540), editTx).addElement(FormFields.hiddenField(PARAM_EKPF, Integer.toString(feature)))
						.addElement(FormFields.hiddenField(decode(-4463, -7444), selectedKey))).addElement(FormFields.hiddenField(decode(-4412, 19072), selectedName)));

		// Defaulting to an empty string keeps selectedKey non-null; buildSelector calls
		// selectedKey.equals and treats an empty key as "select the first row shown".
		selectedKey = transactionContext.getStringParameter(decode(-4463, -7444), "");
		selectedName = transactionContext.getStringParameter(decode(-4412, 19072), "");

		if (title != null)
		{
			html.append(transactionContext.getLayout().getPageTitleElement(title));
		}

		if (description != null)
		{
			html.append(new BR() + description);
		}

		// StringBuilder would write the text "null" for a null name, so an empty string is used.
		if (formName == null)
		{
			formName = "";
		}	// end if

		if (dropDown)
		{
			html.append(decode(-4478, -5156));
		}	// end if

		html.append(decode(-4459, 7331));
		html.append(decode(-4443, 6393)).append(decode(-4400, -21272)).append(decode(-4395, 9181)).append(formName)
				.append(decode(-4464, 4113)).append(decode(-4457, 9778));
		html.append(decode(-4385, 27719)).append(actionUrl);
		html.append(decode(-4391, -8049));

		// Begin building the form with all hidden web elements.
		html.append(FormFields.contextFields((ViewContext) transactionContext));
		// Context fields come first, then the action transaction, feature number and edit
		// transaction, then the caller's hidden fields.
		html.append(FormFields.hiddenField(decode(-4455, 17540), actionTransaction));
		html.append(FormFields.hiddenField(PARAM_EKPF, Integer.toString(feature)));
		html.append(FormFields.hiddenField(decode(-4465, -25491), editTx));

		// Add the hidden fields to the form.
		for (int i = 0; i < nHidden; i++)
		{
			html.append(hidden[i]);
		}	// end for

		// Check to see if there is a data list element.	If so, draw its label, else draw the default header.
		if (dbStatement != null)
		{
			html.append(decode(-4432, 29954)).append(listLabel).append(decode(-4409, 10751));
		}
		else
		{
			html.append(decode(-4453, -2004)).append(bundle.getString(decode(-4388, 15268))).append(decode(-4418, -11777));
		}	// end if

		// Determine which pools the user may see; no filtering is done when the assigned user has full access.
		final UserSession userSession = transactionContext.getUserSession();
		// A missing assignment counts as not an administrator, so pool filtering applies.
		final boolean isAdmin = transactionContext.assignment().isPresent()
				? ((User) transactionContext.assignment().get()).isAdministrator() : false;
		// Stays UNKNOWN with a null map for administrators and for permission types without pools;
		// a null map makes buildSelector show every row.
		ObjectType poolType = ObjectType.UNKNOWN;
		Map<String, String> permittedPools = null;

		if (!isAdmin)
		{
			final PermissionChecker permissionChecker = userSession.getPermissionChecker();
			// Each pool type asks the checker for permitted keys of that object type with the same
			// numeric argument and turns them into a map keyed by prefixed pool key, which
			// buildSelector checks for each row.
			switch (permissionType)
			{
				case SHOW_TESTPOOL_PERMISSIONS:
					poolType = ObjectType.TEST_POOL;
					permittedPools = permissionChecker.toKeyMap((Collection) null, permissionChecker.getPermittedKeys(conn, poolType, 2));
					break;
				case SHOW_QUESTPOOL_PERMISSIONS:
					poolType = ObjectType.QUESTION_POOL;
					permittedPools = permissionChecker.toKeyMap((Collection) null, permissionChecker.getPermittedKeys(conn, poolType, 2));
					break;
				case SHOW_CERT_POOL_PERMISSIONS:
					poolType = ObjectType.CERTIFICATION_POOL;
					permittedPools = permissionChecker.toKeyMap((Collection) null, permissionChecker.getPermittedKeys(conn, poolType, 2));
					break;
				case SHOW_JOBPROFILE_POOL_PERMISSIONS:
					poolType = ObjectType.JOB_PROFILE_CATALOG;
					permittedPools = permissionChecker.toKeyMap((Collection) null, permissionChecker.getPermittedKeys(conn, poolType, 2));
					break;
				case SHOW_COMPETENCY_POOL_PERMISSIONS:
					poolType = ObjectType.COMPETENCY_CATALOG;
					permittedPools = permissionChecker.toKeyMap((Collection) null, permissionChecker.getPermittedKeys(conn, poolType, 2));
					break;
				case SHOW_NEWS_CATEGORY_POOL_PERMISSIONS:
					poolType = ObjectType.NEWS_CATEGORY;
					permittedPools = permissionChecker.toKeyMap((Collection) null, permissionChecker.getPermittedKeys(conn, poolType, 2));
					break;
				default:
					break;
			}

		}	// end if

		// Default script and onChange for the select list.
		if (Validate.isBlank(selectOnChange))
		{
			HtmlBuffer.openScript(html);
			html.append(decode(-4393, 24642)).append(decode(-4429, 31689)).append(decode(-4430, 31921)).append(decode(-4436, -20913))
					.append(decode(-4413, -17436));
			HtmlBuffer.closeScript(html);
			selectOnChange = decode(-4422, -7123);
		}	// end if

		// The select list and its closing markup are written only when a query is set.
		if (dbStatement != null)
		{
			html.append(buildSelector(conn, permittedPools, poolType, bundle, selectOnChange));
			html.append(decode(-4414, -18212));
		}	// end if

		html.append(decode(-4414, -18212));

		// Permission buttons depend on selectedKey and selectedName as just read from the request.
		switch (permissionType)
		{
			case SHOW_TESTPOOL_PERMISSIONS:
				// The same name is the session key of the pending action and part of the button's
				// click URL.
				final PendingAction pendingAction1 = new PendingAction(decode(-4387, -11413));
				// The key is the pool type's prefix followed by the selected row key.
				pendingAction1.setKey(ObjectType.TEST_POOL.getPrefix() + selectedKey);
				pendingAction1.setName(selectedName);
				pendingAction1.setObjectType(ObjectType.TEST_POOL);
				transactionContext.getUserSession().putPendingAction(decode(-4387, -11413), pendingAction1);
				html.append(decode(-4407, -1458));

				// The button label comes from the bundle loaded at the start of this method.
				final Input button1 = FormFields.button(decode(-4472, 32028), bundle.getString(decode(-4399, -16186)));
				button1.setOnClick(decode(-4408, -21108) + transactionContext.getBaseUrl() + decode(-4410, 13011) + decode(-4387, -11413)
						+ decode(-4466, 15471));
				html.append(button1);
				html.append(decode(-4418, -11777));
				break;

			case SHOW_QUESTPOOL_PERMISSIONS:
				final PendingAction pendingAction2 = new PendingAction(decode(-4438, 25651));
				pendingAction2.setKey(ObjectType.QUESTION_POOL.getPrefix() + selectedKey);
				pendingAction2.setName(selectedName);
				pendingAction2.setObjectType(ObjectType.QUESTION_POOL);
				transactionContext.getUserSession().putPendingAction(decode(-4438, 25651), pendingAction2);
				html.append(decode(-4407, -1458));

				final Input button2 = FormFields.button(decode(-4404, 25509), bundle.getString(decode(-4399, -16186)));
				button2.setOnClick(decode(-4408, -21108) + transactionContext.getBaseUrl() + decode(-4410, 13011) + decode(-4438, 25651)
						+ decode(-4466, 15471));
				html.append(button2);
				html.append(decode(-4418, -11777));
				break;

			// Certification pools show the link only to users who may edit; the remaining pool
			// types show it regardless of canEdit.
			case SHOW_CERT_POOL_PERMISSIONS:
				if (canEdit)
				{
					showPermissionsLink(html, transactionContext, decode(-4423, -3576), ObjectType.CERTIFICATION_POOL);
				}
				break;

			case SHOW_JOBPROFILE_POOL_PERMISSIONS:
				showPermissionsLink(html, transactionContext, decode(-4396, -15798), ObjectType.JOB_PROFILE_CATALOG);
				break;

			case SHOW_COMPETENCY_POOL_PERMISSIONS:
				showPermissionsLink(html, transactionContext, decode(-4394, 6697), ObjectType.COMPETENCY_CATALOG);
				break;

			case SHOW_NEWS_CATEGORY_POOL_PERMISSIONS:
				showPermissionsLink(html, transactionContext, decode(-4424, 25678), ObjectType.NEWS_CATEGORY);
				break;

			default:
				// SHOW_NO_PERMISSIONS_BUTTON
				break;
		}	// end switch

		// OK now list the form elements from the instance variables.
		html.append(decode(-4445, -9344));
		// Each field is its label then its input; a separator follows every field but the last,
		// which gets the closing markup instead. With nFields 3, separators follow fields 0 and 1
		// and the closing follows field 2; with nFields 0 nothing is written.
		for (int i = 0; i < nFields; i++)
		{
			html.append(decode(-4439, -22194)).append(fieldLabel[i]).append(decode(-4428, -4690));
			html.append(fieldInput[i]);
			if (i != (nFields - 1))
			{
				html.append(decode(-4464, 4113));
			}
			else
			{
				html.append(decode(-4418, -11777));
			}	// end if
		}	// end for

		html.append(decode(-4445, -9344));
		html.append(decode(-4458, -3492));
		html.append(decode(-4473, -24560));

		// Display the action buttons.
		if (dropDown)
		{
			if (canEdit)
			{
				html.append(decode(-4425, 27688));
				html.append(FormFields.submitButton(decode(-4454, -2903), bundle.getString(decode(-4468, -29715))));
				html.append(decode(-4418, -11777));
				html.append(decode(-4425, 27688));
				html.append(FormFields.submitButton(decode(-4476, -6129), bundle.getString(decode(-4449, 31406))));
				html.append(decode(-4418, -11777));
				if (clone)
				{
					html.append(decode(-4425, 27688));
					html.append(FormFields.submitButton(decode(-4480, 25817), bundle.getString(decode(-4416, -24501))));
					html.append(decode(-4418, -11777));
				}	// end if

				// A blank caller handler is replaced only here, so specifiedOnChange affects only
				// the Add button.
				if (Validate.isBlank(onChange))
				{
					onChange = decode(-4403, -6739);
				}	// end if

				html.append(decode(-4425, 27688));
				final Input addButton = FormFields.submitButton(decode(-4417, -26938), bundle.getString(decode(-4447, -27576)));
				addButton.setOnClick(onChange);
				html.append(addButton);
				html.append(decode(-4418, -11777));
			}	// end if canEdit
		}	// end if

		// The text button is shown only to users who may edit, in a cell aligned by the value set
		// on the next lines.
		if ((textButton != null) && canEdit)
		{
			final TD textButtonCell = new TD();
			textButtonCell.setVAlign(decode(-4479, 16859));
			textButtonCell.addElement(textButton);
			html.append(textButtonCell);
		}	// end if

		html.append(decode(-4434, 10361));

		html.append(decode(-4462, -32365));
	}

	/**
	 * Runs dbStatement and returns the markup of a select element holding one option per permitted
	 * row, or a bundle message when the query returns no rows. A row is skipped when
	 * permittedPools is non-null and has no entry for the pool type prefix plus the row key. It
	 * may change selectedKey to the first row shown. SQLException is rethrown as RuntimeException,
	 * and the result set and statement are closed in every case.
	 */
	private final String buildSelector(final Connection conn, final Map<String, String> permittedPools, final ObjectType poolType,
			final ResourceBundle bundle, final String onChange)
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Select selector;

		try
		{
			pstmt = conn.prepareStatement(dbStatement);
			rs = pstmt.executeQuery();
			// The select element is created only after a first row is found, so an empty result
			// returns the message text in its place.
			if (rs.next())
			{
				selector = new Select(decode(-4427, 8484));
				selector.setStyle(decode(-4475, -32377));
				selector.setOnChange(onChange);

				do
				{
					// The key is trimmed; a null name becomes an empty string before trimming, and
					// it is then used as a bundle key.
					final String key = rs.getString(1).trim();
					final String name = StringUtils.defaultString(rs.getString(2)).trim();
					final String poolString = poolType.getPrefix() + key;

					// With a null map every row passes, which is the administrator and no-pool
					// case from buildForm.
					if ((permittedPools != null) && (permittedPools.get(poolString) == null))
					{
						continue;
					}

					// When no row was requested, the first row that passes the filter becomes the
					// selected one, and it stays selected for later rows.
					if (selectedKey.equals(""))
					{
						selectedKey = key;
					}

					final Option option = new Option(key).setSelected(key.equals(selectedKey));

					// For the one matching return transaction the option text is the translated
					// name followed by a translated label and the key; otherwise it is the
					// translated name alone.
					if (decode(-4415, -11058).equals(returnTransaction))
					{
						option.addElement(bundle.getString(name)).addElement(decode(-4440, 258)).addElement(bundle.getString(decode(-4477, 23196)))
								.addElement(decode(-4448, 13036)).addElement(key).addElement("");
					}
					else
					{
						option.addElement(bundle.getString(name));
					}

					// showField1 adds the key again after the label.
					if (showField1)
					{
						option.addElement(decode(-4440, 258)).addElement(key).addElement("");
					}

					if (includeDescAttr)
					{
						option.addAttribute(decode(-4401, 3430), name);
					}

					selector.addElement(option);
				}
				while (rs.next());
			}
			else
			{
				return bundle.getString(decode(-4450, 7494));
			}
		}
		catch (final SQLException e)
		{
			// Wrapping lets callers skip SQLException handling; the finally block still closes the
			// result set and statement.
			throw new RuntimeException(e);
		}
		finally
		{
			ResourceUtil.close(rs);
			ResourceUtil.close(pstmt);
		}	// end try/catch/finally

		return selector.toString();
	}	// end buildSelector

	/**
	 * Sets canEdit from useCanEdit. When a current ViewContext exists, the static views array is
	 * replaced with a new empty five-slot array, which is shared by every FormBuilder.
	 */
	public FormBuilder(final int theFeature, final String aEditTx, final boolean useCanEdit)
	{
		feature = theFeature;
		editTx = aEditTx;
		canEdit = useCanEdit;
		if (ViewContext.current() != null)
		{
			setViews(new ViewContext[5]);
		}
	}	// end constructor() with a third parameter

	/**
	 * Leaves canEdit at its default of true.
	 */
	public FormBuilder(final int theFeature, final String aEditTx)
	{
		feature = theFeature;
		editTx = aEditTx;
	}	// end constructor()

	/**
	 * s1 is the label and s2 the input markup. Calls after the tenth field are ignored, with no
	 * error.
	 */
	public final void addInputField(final String s1, final String s2)
	{
		if (nFields < MAX_FIELDS)
		{
			fieldLabel[nFields] = s1;
			fieldInput[nFields] = s2;
			nFields++;
		}	// end if
	}	// end addInputField

	/**
	 * Appends an optional submenu, the body and two line breaks, then one result message chosen by
	 * resultType. When featureTitle is non-null a small form is built first, with the transaction
	 * as a hidden field, a submit button whose label depends on whether the transaction matches
	 * one fixed value, and params as hidden fields; this markup is passed to each message call.
	 * Only the success code passes false as the fifth argument to appendMessage; all other
	 * messages pass true.
	 */
	public static final void buildResponse(final StringBuilder html, final UserSession userSession, final int resultType,
			final String featureTitle, final String transaction, final Map<String, String> params, final String body,
			final ContextManager appContext, final TransactionContext transactionContext, final boolean showSubMenu)
	{
		final ResourceBundle bundle = userSession.getBundle();
		String resultPage = null;

		if (featureTitle != null)
		{
			final StringBuilder buf = new StringBuilder(100);
			buf.append(decode(-4426, -20365)).append(featureTitle).append("");
			buf.append(FormFields.hiddenField(decode(-4455, 17540), transaction));
			final String buttonLabelKey = (transaction.equals(decode(-4467, -13885)) ? decode(-4397, -23860)
					: decode(-4474, -2683));
			buf.append(FormFields.submitButton(decode(-4456, 2949), bundle.getString(buttonLabelKey)));

			// params are written as hidden fields so the follow-up request carries them.
			FormFields.appendHiddenFields(buf, params);
			buf.append(decode(-4462, -32365));
			resultPage = buf.toString();
		}
		if (showSubMenu)
		{
			PageWriter.appendMenu(html, appContext, transactionContext);
		}

		if (body != null)
		{
			html.append(body);
		}
		html.append(new BR());
		html.append(new BR());

		switch (resultType)
		{

			case (VALIDATE_0002_DUPLICATE):
				FormFields.appendMessage(html, bundle.getString(decode(-4461, -32264)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0001_SUCCESSFUL):
				FormFields.appendMessage(html, bundle.getString(decode(-4446, -1290)), false, resultPage, false, userSession);
				break;
			case (VALIDATE_0003_IN_USE):
				FormFields.appendMessage(html, bundle.getString(decode(-4420, -16526)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0004_RESERVED):
				FormFields.appendMessage(html, bundle.getString(decode(-4419, -8416)), false, resultPage, true, userSession);
				break;
			// The blank-input code writes a script with the message escaped for ECMAScript instead
			// of calling appendMessage, so resultPage is not used in this case.
			case (VALIDATE_0005_BLANK):
				HtmlBuffer.openScript(html);
				html.append(decode(-4390, 26502));
				html.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-4398, -1344))));
				html.append(decode(-4470, 11704));
				html.append(decode(-4460, 11789));
				HtmlBuffer.closeScript(html);
				break;
			case (VALIDATE_0006_INVALID_ID):
				FormFields.appendMessage(html, bundle.getString(decode(-4411, 10225)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0012_NO_UPDATE):
				FormFields.appendMessage(html, bundle.getString(decode(-4451, -23361)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0013_BLANK_ID):
				FormFields.appendMessage(html, bundle.getString(decode(-4431, 20856)), false, resultPage, true, userSession);
				break;
			// Handled the same way as a blank input, with a different message key.
			case (VALIDATE_0014_BLANK_FILE):
				HtmlBuffer.openScript(html);
				html.append(decode(-4390, 26502));
				html.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-4441, 4417))));
				html.append(decode(-4470, 11704));
				html.append(decode(-4460, 11789));
				HtmlBuffer.closeScript(html);
				break;
			case (VALIDATE_0010_INVALID_ATTRIBUTE):
				FormFields.appendMessage(html, bundle.getString(decode(-4389, -13452)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0011_FIELD_TOO_LARGE):
				FormFields.appendMessage(html, bundle.getString(decode(-4433, 24367)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0008_NO_KEY_UPDATE):
				FormFields.appendMessage(html, bundle.getString(decode(-4437, 13065)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0009_DUPLICATE_ID):
				FormFields.appendMessage(html, bundle.getString(decode(-4469, -7795)), false, resultPage, true, userSession);
				break;
			case (VALIDATE_0007_NOT_SUCCESSFUL):
				FormFields.appendMessage(html, bundle.getString(decode(-4435, -14437)), false, resultPage, true, userSession);
				break;
			// Any code without its own case, including values such as 5 that no constant uses,
			// gets the generic message.
			default:
				FormFields.appendMessage(html, bundle.getString(decode(-4442, 26291)), false, resultPage, true, userSession);
		}	// end switch
	}	// end buildResponse

	/**
	 * Same as the full method with the submenu shown.
	 */
	public static final void buildResponse(final StringBuilder html, final UserSession userSession, final int resultType,
			final String featureTitle, final String transaction, final Map<String, String> params, final String body,
			final ContextManager appContext, final TransactionContext transactionContext)
	{
		buildResponse(html, userSession, resultType, featureTitle, transaction, params, body, appContext, transactionContext, true);
	}

	/**
	 * Markup is stored as given and written inside the form; calls after the tenth hidden field
	 * are ignored.
	 */
	public final void addHiddenField(final String s)
	{
		if (nHidden < MAX_FIELDS)
		{
			hidden[nHidden] = s;
			nHidden++;
		}	// end if
	}	// end addHiddenField

	/**
	 * When true, option labels in the list also show the row key.
	 */
	public final void setShowField1(final boolean showTheField)
	{
		showField1 = showTheField;
	}	// end setShowField1

	/**
	 * The permissionType parameter is a name, not the field of the same name: it keys the pending
	 * action in the session and is built into the button's click URL. The key is the object type's
	 * string form followed by selectedKey, and the label comes from the context's bundle. It uses
	 * selectedKey and selectedName as they stand, so it reflects request values only when called
	 * from buildForm or after it.
	 */
	public final void showPermissionsLink(final StringBuilder html, final TransactionContext transactionContext, final String permissionType,
			final ObjectType objectType)
	{

		final PendingAction pendingAction = new PendingAction(permissionType);
		pendingAction.setKey(objectType + selectedKey);
		pendingAction.setName(selectedName);
		pendingAction.setObjectType(objectType);
		transactionContext.getUserSession().putPendingAction(permissionType, pendingAction);
		html.append(decode(-4407, -1458));
		final Input button = FormFields.button(decode(-4452, 11882), transactionContext.getBundle().getString(decode(-4399, -16186)));
		button.setOnClick(decode(-4408, -21108) + transactionContext.getBaseUrl() + decode(-4410, 13011) + permissionType + decode(-4466, 15471));
		html.append(button);
		html.append(decode(-4418, -11777));

	}

	/**
	 * Static and shared by all instances; the static initializer and the three-argument
	 * constructor each replace it with a new five-slot array.
	 */
	private static ViewContext[] views;

	public static void setViews(final ViewContext[] views) {
		FormBuilder.views = views;
	}

	public static ViewContext[] getViews() {
		return views;
	}

	/**
	 * Holds one encoded entry per index; decode reads it and fills the matching slot of
	 * decodedStrings.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled cache; a null slot means the entry at that index has not been decoded yet.
	 */
	private static final String[] decodedStrings;

	static
	{
		// Both blocks together fill the entries in order, and count tracks the next free slot.
		final String[] strings = new String[94];
		int count = 0;
		setViews(new ViewContext[5]);

		// First block of length-prefixed chunks.
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 20;
		// Starting at -1 lets the first increment point at index 0. After each chunk, position
		// sits on the character that holds the next chunk's length, and the next increment skips
		// it.
		int position = -1;
		while (true)
		{
			position++;
			// Each chunk is unscrambled with this block's key before it is stored.
			strings[count++] = unscramble(packed.substring(position, position + chunkLength), 195);
			position += chunkLength;
			if (position >= packedLength)
			{
				break;
			}
			// The length character is read as a number; for example a character with value 12
			// makes the next chunk 12 characters long.
			chunkLength = packed.charAt(position);
		}

		// Second block of length-prefixed chunks.
		packed = "";
		packedLength = packed.length();
		chunkLength = 25;
		position = -1;
		while (true)
		{
			position++;
			// This block uses its own starting length and key but the same chunk layout.
			strings[count++] = unscramble(packed.substring(position, position + chunkLength), 8);
			position += chunkLength;
			if (position >= packedLength)
			{
				break;
			}
			chunkLength = packed.charAt(position);
		}

		// Both arrays must be assigned before the first decode call, which is why PARAM_EKPF is
		// set after them.
		encodedStrings = strings;
		decodedStrings = new String[94];
		PARAM_EKPF = decode(-4402, -948);
	}

	/**
	 * XORs each character with key XOR a mask that cycles through seven values by position, so
	 * positions 0, 7, 14 use the same mask. Because XOR is applied twice with the same value,
	 * applying it again with the same key would restore the input. The result is interned.
	 */
	private static String unscramble(final String chunk, final int key)
	{
		final char[] chars = chunk.toCharArray();
		int pos = 0;
		do
		{
			int mask;
			switch (pos % 7)
			{
				case 0: mask = 255; break;
				case 1: mask = 207; break;
				case 2: mask = 178; break;
				case 3: mask = 33; break;
				case 4: mask = 66; break;
				case 5: mask = 224; break;
				default: mask = 77; break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);
		return new String(chars).intern();
	}

	private static String decode(final int pindex, final int key)
	{
		// The XOR and the 16-bit mask turn pindex into a table index, so every call site passes a
		// pindex that lands inside the 94 entries; the key is used only on the first decode of
		// each index, since later calls return the cached string.
		final int index = (pindex ^ 0xffffee94) & 0xffff;
		if (decodedStrings[index] == null)
		{
			final char[] data = encodedStrings[index].toCharArray();
			int seed;
			// The low byte of the first character picks a seed from a table of 256 cases.
			switch (data[0] & 0xff)
			{
				case 0: seed = 236; break;
				case 1: seed = 39; break;
				case 2: seed = 164; break;
				case 3: seed = 245; break;
				case 4: seed = 211; break;
				case 5: seed = 167; break;
				case 6: seed = 4; break;
				case 7: seed = 32; break;
				case 8: seed = 172; break;
				case 9: seed = 249; break;
				case 10: seed = 253; break;
				case 11: seed = 170; break;
				case 12: seed = 33; break;
				case 13: seed = 8; break;
				case 14: seed = 129; break;
				case 15: seed = 204; break;
				case 16: seed = 243; break;
				case 17: seed = 9; break;
				case 18: seed = 46; break;
				case 19: seed = 7; break;
				case 20: seed = 206; break;
				case 21: seed = 173; break;
				case 22: seed = 86; break;
				case 23: seed = 121; break;
				case 24: seed = 21; break;
				case 25: seed = 192; break;
				case 26: seed = 223; break;
				case 27: seed = 37; break;
				case 28: seed = 84; break;
				case 29: seed = 105; break;
				case 30: seed = 238; break;
				case 31: seed = 187; break;
				case 32: seed = 104; break;
				case 33: seed = 156; break;
				case 34: seed = 157; break;
				case 35: seed = 123; break;
				case 36: seed = 139; break;
				case 37: seed = 96; break;
				case 38: seed = 117; break;
				case 39: seed = 63; break;
				case 40: seed = 226; break;
				case 41: seed = 225; break;
				case 42: seed = 125; break;
				case 43: seed = 191; break;
				case 44: seed = 239; break;
				case 45: seed = 233; break;
				case 46: seed = 179; break;
				case 47: seed = 51; break;
				case 48: seed = 213; break;
				case 49: seed = 48; break;
				case 50: seed = 78; break;
				case 51: seed = 227; break;
				case 52: seed = 94; break;
				case 53: seed = 91; break;
				case 54: seed = 24; break;
				case 55: seed = 214; break;
				case 56: seed = 194; break;
				case 57: seed = 165; break;
				case 58: seed = 128; break;
				case 59: seed = 28; break;
				case 60: seed = 109; break;
				case 61: seed = 59; break;
				case 62: seed = 127; break;
				case 63: seed = 246; break;
				case 64: seed = 65; break;
				case 65: seed = 133; break;
				case 66: seed = 64; break;
				case 67: seed = 41; break;
				case 68: seed = 153; break;
				case 69: seed = 168; break;
				case 70: seed = 6; break;
				case 71: seed = 177; break;
				case 72: seed = 100; break;
				case 73: seed = 142; break;
				case 74: seed = 189; break;
				case 75: seed = 116; break;
				case 76: seed = 212; break;
				case 77: seed = 221; break;
				case 78: seed = 137; break;
				case 79: seed = 42; break;
				case 80: seed = 26; break;
				case 81: seed = 228; break;
				case 82: seed = 155; break;
				case 83: seed = 131; break;
				case 84: seed = 111; break;
				case 85: seed = 77; break;
				case 86: seed = 151; break;
				case 87: seed = 113; break;
				case 88: seed = 126; break;
				case 89: seed = 251; break;
				case 90: seed = 53; break;
				case 91: seed = 115; break;
				case 92: seed = 181; break;
				case 93: seed = 45; break;
				case 94: seed = 82; break;
				case 95: seed = 47; break;
				case 96: seed = 199; break;
				case 97: seed = 103; break;
				case 98: seed = 185; break;
				case 99: seed = 23; break;
				case 100: seed = 80; break;
				case 101: seed = 130; break;
				case 102: seed = 143; break;
				case 103: seed = 55; break;
				case 104: seed = 25; break;
				case 105: seed = 93; break;
				case 106: seed = 205; break;
				case 107: seed = 122; break;
				case 108: seed = 20; break;
				case 109: seed = 13; break;
				case 110: seed = 210; break;
				case 111: seed = 38; break;
				case 112: seed = 112; break;
				case 113: seed = 107; break;
				case 114: seed = 132; break;
				case 115: seed = 182; break;
				case 116: seed = 148; break;
				case 117: seed = 97; break;
				case 118: seed = 161; break;
				case 119: seed = 134; break;
				case 120: seed = 163; break;
				case 121: seed = 85; break;
				case 122: seed = 138; break;
				case 123: seed = 69; break;
				case 124: seed = 188; break;
				case 125: seed = 66; break;
				case 126: seed = 237; break;
				case 127: seed = 230; break;
				case 128: seed = 3; break;
				case 129: seed = 160; break;
				case 130: seed = 146; break;
				case 131: seed = 89; break;
				case 132: seed = 81; break;
				case 133: seed = 22; break;
				case 134: seed = 106; break;
				case 135: seed = 56; break;
				case 136: seed = 154; break;
				case 137: seed = 197; break;
				case 138: seed = 114; break;
				case 139: seed = 12; break;
				case 140: seed = 88; break;
				case 141: seed = 31; break;
				case 142: seed = 30; break;
				case 143: seed = 147; break;
				case 144: seed = 68; break;
				case 145: seed = 11; break;
				case 146: seed = 120; break;
				case 147: seed = 17; break;
				case 148: seed = 241; break;
				case 149: seed = 5; break;
				case 150: seed = 220; break;
				case 151: seed = 152; break;
				case 152: seed = 79; break;
				case 153: seed = 209; break;
				case 154: seed = 95; break;
				case 155: seed = 108; break;
				case 156: seed = 67; break;
				case 157: seed = 49; break;
				case 158: seed = 217; break;
				case 159: seed = 234; break;
				case 160: seed = 144; break;
				case 161: seed = 54; break;
				case 162: seed = 224; break;
				case 163: seed = 102; break;
				case 164: seed = 61; break;
				case 165: seed = 193; break;
				case 166: seed = 74; break;
				case 167: seed = 43; break;
				case 168: seed = 14; break;
				case 169: seed = 222; break;
				case 170: seed = 248; break;
				case 171: seed = 58; break;
				case 172: seed = 98; break;
				case 173: seed = 60; break;
				case 174: seed = 15; break;
				case 175: seed = 57; break;
				case 176: seed = 200; break;
				case 177: seed = 75; break;
				case 178: seed = 19; break;
				case 179: seed = 231; break;
				case 180: seed = 10; break;
				case 181: seed = 169; break;
				case 182: seed = 166; break;
				case 183: seed = 184; break;
				case 184: seed = 34; break;
				case 185: seed = 50; break;
				case 186: seed = 202; break;
				case 187: seed = 71; break;
				case 188: seed = 135; break;
				case 189: seed = 250; break;
				case 190: seed = 235; break;
				case 191: seed = 201; break;
				case 192: seed = 171; break;
				case 193: seed = 190; break;
				case 194: seed = 180; break;
				case 195: seed = 174; break;
				case 196: seed = 118; break;
				case 197: seed = 119; break;
				case 198: seed = 162; break;
				case 199: seed = 203; break;
				case 200: seed = 244; break;
				case 201: seed = 183; break;
				case 202: seed = 16; break;
				case 203: seed = 218; break;
				case 204: seed = 0; break;
				case 205: seed = 36; break;
				case 206: seed = 158; break;
				case 207: seed = 72; break;
				case 208: seed = 136; break;
				case 209: seed = 90; break;
				case 210: seed = 175; break;
				case 211: seed = 101; break;
				case 212: seed = 149; break;
				case 213: seed = 83; break;
				case 214: seed = 216; break;
				case 215: seed = 208; break;
				case 216: seed = 62; break;
				case 217: seed = 110; break;
				case 218: seed = 178; break;
				case 219: seed = 35; break;
				case 220: seed = 186; break;
				case 221: seed = 70; break;
				case 222: seed = 247; break;
				case 223: seed = 242; break;
				case 224: seed = 215; break;
				case 225: seed = 140; break;
				case 226: seed = 240; break;
				case 227: seed = 2; break;
				case 228: seed = 124; break;
				case 229: seed = 252; break;
				case 230: seed = 196; break;
				case 231: seed = 18; break;
				case 232: seed = 1; break;
				case 233: seed = 219; break;
				case 234: seed = 232; break;
				case 235: seed = 52; break;
				case 236: seed = 150; break;
				case 237: seed = 76; break;
				case 238: seed = 229; break;
				case 239: seed = 44; break;
				case 240: seed = 141; break;
				case 241: seed = 207; break;
				case 242: seed = 27; break;
				case 243: seed = 145; break;
				case 244: seed = 254; break;
				case 245: seed = 195; break;
				case 246: seed = 255; break;
				case 247: seed = 198; break;
				case 248: seed = 92; break;
				case 249: seed = 29; break;
				case 250: seed = 40; break;
				case 251: seed = 99; break;
				case 252: seed = 159; break;
				case 253: seed = 87; break;
				case 254: seed = 73; break;
				default: seed = 176; break;
			}
			// The even mask starts as the key's low byte minus the seed, kept in 0 to 255 by
			// adding 256 when negative; for example a low byte of 16 and a seed of 40 give -24,
			// which becomes 232.
			int evenMask = (key & 0xff) - seed;
			if (evenMask < 0)
			{
				evenMask += 256;
			}
			// The odd mask does the same with the key's second byte.
			int oddMask = ((key & 0xffff) >>> 8) - seed;
			if (oddMask < 0)
			{
				oddMask += 256;
			}
			// Even and odd positions use separate masks, and the first character is decoded along
			// with the rest.
			for (int j = 0; j < data.length; j++)
			{
				if (j % 2 == 0)
				{
					data[j] = (char) (data[j] ^ evenMask);
					// After each character the mask is rotated right by three bits within a byte
					// and XORed with the decoded character, so each output depends on all earlier
					// ones at the same parity; for example a mask of 1 rotates to 32 before the
					// XOR.
					evenMask = ((evenMask >>> 3 | evenMask << 5) ^ data[j]) & 0xff;
				}
				else
				{
					data[j] = (char) (data[j] ^ oddMask);
					oddMask = ((oddMask >>> 3 | oddMask << 5) ^ data[j]) & 0xff;
				}
			}

			// Stored in the cache so each entry is decoded only once; later calls return the same
			// interned string.
			decodedStrings[index] = new String(data).intern();
		}
		return decodedStrings[index];
	}
}	// end class FormBuilder
