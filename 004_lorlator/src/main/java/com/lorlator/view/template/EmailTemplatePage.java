/*
 * Renders the HTML page that views, edits or creates a notice template. It is a ContentPage whose
 * format hooks (header, heading, content, entries, action bar, scripts, closing) each append to
 * the page buffer of the given ViewContext. The constructor fixes all state in final fields.
 * formatContent writes the hidden form state and then generateEditTable, which stacks label and
 * content row pairs filled by the add...Row helpers; compact mode keeps only the template rows.
 * Several helpers also register selectors and editors in the user session under fixed names, and
 * every literal comes from lookupString, which resolves and caches entries of a static table built
 * in the static initializer.
 */
package com.lorlator.view.template;

import com.lorlator.editor.Language;
import com.lorlator.selector.UserSelector;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.display2.placeholder.Placeholder;
import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.display2.ReportStrings;
import com.lorlator.appl.display2.Assignee;
import com.lorlator.appl.display2.MessageRouter;
import com.lorlator.appl.display2.RecipientType;
import com.lorlator.appl.display2.TemplateText;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.UserSession;
import com.lorlator.html.HtmlFactory;
import com.lorlator.config.app.AppSettings;
import com.lorlator.util.FormFields;
import com.lorlator.util.NoticeWriter;
import com.lorlator.util.BooleanText;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.HtmlText;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.RecipientSet;
import com.lorlator.util.session.ListSelection;
import com.lorlator.util.session.PermissionRecord;
import com.lorlator.util.session.SessionEditor;
import com.lorlator.util.view.PageSections;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ContentPage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.CheckboxField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/**
 * A page that is used to edit and create new notice templates.
 */
public final class EmailTemplatePage extends ContentPage
{
	static final boolean						 	ENABLED = true;
	/**
	 * Recipient types shown as rows in addBodyRow, in this order. Each one supplies the label, the
	 * field name and the current setting read from the template data for one role row.
	 */
	private static final RecipientType[]			RECIPIENT_TYPES =
	{
		RecipientType.APPROVER,
		RecipientType.PARTICIPANT,
		RecipientType.DIRECT_APPRAISER,
		RecipientType.HR_MANAGER,
		RecipientType.COURSE_INSTRUCTORS,
		RecipientType.SYSTEM_APPROVER,
		RecipientType.SYSTEM_ADMINISTRATOR,
		RecipientType.APPRAISER,
		RecipientType.SUPER_APPRAISER,
		RecipientType.ORG_APPROVER
	};
	/**
	 * Editor modes. normalizeMode keeps VIEW (1) and EDIT (2) and maps every other value to CREATE
	 * (3), so 0, negatives and 7 all become 3.
	 */
	public final static int				 MODE_VIEW = 1;
	public final static int				 MODE_EDIT = 2;
	public final static int				 MODE_CREATE = 3;
	/**
	 * Form and selector names. They are declared without initializers because their values come
	 * from lookupString, which can only run after the static initializer has built the string
	 * tables, so they are assigned at the end of that block.
	 */
	private static final String              NAME_FIELD;
	private static final String              SELECTOR_NAME;
	private static final String              ID_FIELD;
	private static final String              PARAM_FIELD;
	/**
	 * Sorts the token options in buildTokenOptions before the array is returned.
	 */
	private static final Comparator<Option> OPTION_COMPARATOR = new AttributeTypeMap();

	/**
	 * Source of every value the form shows: name, user list, recipient settings, texts, assignees,
	 * domain, read-only and system-only flags.
	 */
	private final Permission                  	templateData;
	/**
	 * When true, formatContent writes scriptBlock() ahead of the hidden fields and the table.
	 */
	private final boolean                   			showScripts;
	/**
	 * Bundle key of the heading written by addNameRow; when null, no bundle lookup is made for the
	 * heading.
	 */
	private final String                    			labelKey;
	/**
	 * Object-level rights on the template. formatActionBar and addEditorRow allow an action only
	 * when both these rights and the session's menu rights for the template editor allow it.
	 */
	private final ObjectPermission                    	permissions;
	private final int                        	        mode;
	/**
	 * Optional recipient set; when non-null and the page is not compact, addRoleMatrix writes it
	 * below the domain row.
	 */
	private final RecipientSet                    	recipients;
	/**
	 * Template texts for formatEntries. Null means no entries (see hasNoEntries), and element 0 is
	 * compared by language id in formatActionBar and formatEntries.
	 */
	private final List<ReportStrings>         	templates;
	private final boolean                   			isNew;
	/**
	 * Makes addTemplateRows build a fresh text instead of loading one, and disables the primary
	 * and secondary buttons of the action bar.
	 */
	private final boolean                   			forceNew;
	/**
	 * Compact mode leaves out the name, user list, sender, recipient, workflow, editor, domain and
	 * role matrix sections; only the template rows remain.
	 */
	private final boolean                   			isCompact;
	/**
	 * Holds the language id passed to the constructor. It selects the text in addTemplateRows, the
	 * locale of the role script bundle and the marked entry in formatEntries.
	 */
	private final int                       			templateId;
	/**
	 * True only for a non-compact page whose language id equals Language.DEFAULT's id.
	 */
	private final boolean                   			isDefaultTemplate;
	/**
	 * Iterated by buildTokenOptions with no null check, so it must be non-null whenever the
	 * template rows are rendered, which is in every mode.
	 */
	private final List<Placeholder>             	placeholders;

	/**
	 * Returns the script block used by the notice editor.
	 */
	public final static String scriptBlock()
	{
		// Wraps a fixed sequence of looked-up strings between HtmlBuffer's script start and end
		// markers. It reads no instance state, so it is static and public and needs no page
		// instance.
		final StringBuilder buffer = new StringBuilder();
		HtmlBuffer.beginScript(buffer);
		buffer.append( lookupString( -11174, 96 ) );
		buffer.append( lookupString( -11097, 14911 ) ).append( lookupString( -11047, -8222 ) ).append( lookupString( -11125, 17657 ) ).append( lookupString( -11047, -8222 ) )
			.append( lookupString( -11128, 18803 ) );
		HtmlBuffer.endScript(buffer);
		return buffer.toString();
	}

	/**
	 * Creates the page.
	 *
	 * @param p_templateData the template data
	 * @param p_permissions ObjectPermission on this DTO
	 * @param p_isNew whether the template is new
	 * @param p_showScripts whether the script block is written with the body
	 * @param p_labelKey key of the label of the form, may be null
	 * @param p_mode the editor mode
	 * @param p_recipients the recipients, may be null
	 * @param p_templates the template texts, may be null
	 * @param p_isCompact whether only the compact form is shown
	 * @param p_forceNew whether a new text is always created
	 * @param p_languageId the language id
	 * @param p_placeholders the placeholders
	 */
	public EmailTemplatePage
	(
		Permission        	p_templateData,
		ObjectPermission         	p_permissions,
		boolean                    	p_isNew,
		boolean                    	p_showScripts,
		String                     	p_labelKey,
		int                        	p_mode,
		RecipientSet             	p_recipients,
		List<ReportStrings>        	p_templates,
		boolean                    	p_isCompact,
		boolean                    	p_forceNew,
		int                        	p_languageId,
		List<Placeholder> 	p_placeholders
	)
	{
		// In compact mode the first argument handed to ContentPage is the empty string instead of
		// a looked-up value; the other two arguments are the same in every mode.
		super
		(
			p_isCompact ? "" : lookupString( -11031, -21045 ),
			lookupString( -11121, -15941 ),
			lookupString( -11123, 23987 )
		);
		templateData = p_templateData;
		permissions = p_permissions;
		isNew = p_isNew;
		
		showScripts = p_showScripts;
		
		labelKey = p_labelKey;
		// Out-of-range modes are folded to MODE_CREATE here, so the mode field always holds 1, 2
		// or 3 and formatContent posts only those values.
		mode = normalizeMode(p_mode);
		
		recipients = p_recipients;
		templates = p_templates;
		isCompact = p_isCompact;
		forceNew = p_forceNew;
		// The language id is stored under the name templateId; every later language-based choice
		// reads this field.
		templateId = p_languageId;
		
		placeholders = p_placeholders;
		// Computed last because it reads isCompact and templateId, which are assigned above.
		// Example: not compact and the language id equals the default language's id, so true;
		// compact, so always false.
		isDefaultTemplate = isCompact ? false : (templateId == Language.DEFAULT.getId());
	}

	/**
	 * normalize mode
	 * 
	 * @param p_mode
	 * @return int
	 */
	private final static int normalizeMode( int p_mode )
	{
		switch( p_mode )
		{
			case MODE_VIEW:
			case MODE_EDIT:
				return p_mode;
			default:
				return MODE_CREATE;
		}
	}
	
	/**
	 * Extends the inherited header. super runs first, so the dialog scripts, the extra header
	 * include and the optional smart-link document follow whatever the inherited header wrote.
	 */
	@Override
	protected void formatHTMLHeader(final ViewContext p_context)
	{
		super.formatHTMLHeader(p_context);
		final StringBuilder buffer = p_context.getPageBuffer();
		
		// Insert the contents of the jscript block
		buffer.append(getComponents().dialog().getScriptsElement(p_context));
		addHeaderInclude(p_context, lookupString( -11149, 10831 ));
		
		// Smart links are needed when the settings mode differs from a fixed looked-up value and
		// the inherited contextDialog is non-null. formatContent evaluates the same condition
		// again for the edit table.
		final boolean needSmartLinks = 
			(!p_context.getContextManager().getSettings().getMode().equals(lookupString( -11035, -15401 )) && (contextDialog != null));
		
		if (needSmartLinks)
		{
			// Renders the context's document root with its layout and locale. The positional
			// boolean flags and the null argument go to DocumentRenderer unchanged.
			buffer.append( DocumentRenderer.render( 
				p_context.getDocumentRoot(), 
				p_context.getLayout(), 
				p_context.getLocale(),
				false, false, false, null, true, false ));
		}	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void formatContent( final ViewContext pageData )
	{
		// The static guard is read once and passed on to generateEditTable, so the edit table sees
		// one consistent value for the whole call.
		final int[] guardState = getGuard();
		final ResourceBundle bundle = pageData.getBundle();
		final StringBuilder buffer = pageData.getPageBuffer();

		final boolean needSmartLinks = (!pageData.getContextManager().getSettings().getMode().equals( lookupString( -11035, -15401 ) ) && (contextDialog != null));

		// The static script block is written only when requested, ahead of everything else this
		// method appends.
		if (showScripts)
		{
			buffer.append( scriptBlock() );
		}
		
		// Set up the editor operating state.
		final String operationName;
		// Picks the operation name posted with the form. isNew wins over the other flags, so a new
		// compact page gets the first value; forceNew or compact pages get the second; all others
		// get the third.
		if (isNew)
		{
			operationName = lookupString( -11032, -15892 );
		}
		else if (forceNew || isCompact)
		{
			operationName = lookupString( -11176, 7185 );
		}
		else
		{
			operationName = lookupString( -11064, -21544 );
		}
		
		// Action and state
		buffer.append( FormFields.hiddenFields( pageData ));
		buffer.append( new Input().setType( lookupString( -11059, 4460 ) ).setName( lookupString( -11084, 23096 ) ).setValue( operationName ));
		buffer.append( new Input().setType( lookupString( -11059, 4460 ) ).setName( lookupString( -11074, -23902 ) ).setValue( mode ));
		
		{
			final Input inputElement = new Input().setName( lookupString( -11152, -12581 ) ).setType( lookupString( -11059, 4460 ) );
			// A template with no id, such as a new one, gets the id field without a value
			// attribute instead of a null value.
			final String id = templateData.getId();
			if (id != null)
			{
				inputElement.setValue( id );
			}
			buffer.append( inputElement.toString() );
		}
		
		// These two inputs are written with no value; their names are still part of the submitted
		// form.
		buffer.append( new Input().setName( lookupString( -11053, -31608 ) ).setType( lookupString( -11059, 4460 ) ).toString() );
		
		buffer.append( new Input().setName( lookupString( -11114, -8113 ) ).setType( lookupString( -11059, 4460 ) ).toString() );

		// Build and insert the notice table
		
		final Table editorTable = generateEditTable( needSmartLinks, pageData, bundle, guardState );
		buffer.append( editorTable );
		
		// Help box
		
		final Div helpDiv = buildHelpBox( bundle );
		buffer.append( helpDiv );
	}
	
	/** Generate the edit table. */
	private Table generateEditTable( final boolean needSmartLinks, final ViewContext pageData, final ResourceBundle bundle, final int[] guardState )
	{
		// Every section adds a label row and a content row, both filled by one add...Row helper
		// that receives the two cells. In compact mode only the template rows are added, so the
		// table holds just the language, role, subject, body and token rows.
		final Table table = new Table().setBorder( 0 ).setWidth( lookupString( -11093, 14366 ) ).setCellPadding( 0 ).setCellSpacing( 0 );
		table.setClass( lookupString( -11164, -27862 ) ) ;
		
		// Name section with three rows: heading, filler, name field. addNameRow receives the cells
		// in the order (col3, col1, col2), so col3 gets the heading, col1 the filler text and col2
		// the name table. That matches the rows row, row2, row3 added in that order.
		if (!isCompact)
		{
			final TR row = new TR();
			final TR row2 = new TR();
			final TR row3 = new TR();
			final TD col1 = new TD().setWidth( lookupString( -11093, 14366 ) ); 
			final TD col2 = new TD().setWidth( lookupString( -11093, 14366 ) );
			final TD col3 = new TD().setWidth( lookupString( -11093, 14366 ) );
			addNameRow( col3, col1, col2, bundle );
			row2.addElement( col1 );
			row3.addElement( col2 );
			row.addElement( col3 );
			table.addElement( row ).addElement( row2 ).addElement( row3 );
		}
		
		// User list section: a label cell above the selector cell built by addUserListRow.
		if (!isCompact)
		{
			final TR row = new TR();
			final TR row2 = new TR();
			
			final TD col1 = new TD().setWidth( lookupString( -11093, 14366 ) );
			final TD col2 = new TD().setWidth( lookupString( -11093, 14366 ) );
			
			addUserListRow( col1, col2, bundle, pageData );
			row.addElement( col1 );
			row2.addElement( col2 );
	
			table.addElement( row ).addElement( row2 );
		}
	
		// Sender section: a label above the system-only checkbox. The same flag later disables the
		// middle input of every role row.
		if (!isCompact)
		{
			final TR row = new TR();
			final TR row2 = new TR();
			
			final TD col1 = new TD().setWidth( lookupString( -11093, 14366 ) );
			final TD col2 = new TD().setWidth( lookupString( -11093, 14366 ) );
			
			addSenderRow( col1, col2, bundle );
			row.addElement( col1 );
			row2.addElement( col2 );
	
			table.addElement( row ).addElement( row2 );
		}
		
		// Recipient section built by addBodyRow. The call to setBorder(0) on the outer table
		// repeats the border set when the table was created.
		if (!isCompact)
		{
			final TR row = new TR();
			final TR rowBody = new TR();
			
			final TD col1 = new TD().setWidth( lookupString( -11093, 14366 ) );
			final TD colBody = new TD().setWidth( lookupString( -11093, 14366 ) );
			
			addBodyRow( col1, colBody, bundle, pageData );
				
			row.addElement( col1 );
			rowBody.addElement( colBody );
			
			table.addElement( row ).addElement( rowBody ).setBorder( 0 );
		}
		
		// Editor menu bar - common to all tabs
		{
			// Template rows are added in every mode. allowLanguages is always true here, and
			// needSmartLinks is passed on as supportsExpressions for the role script and the role
			// list handler.
			final TR row = new TR();
			final TR rowBody = new TR();
			
			final TD col1 = new TD().setWidth( lookupString( -11093, 14366 ) );
			final TD colBody = new TD().setWidth( lookupString( -11093, 14366 ) );
	
			addTemplateRows( col1, colBody, pageData.getContextManager().getSettings(), bundle, true, needSmartLinks, pageData.getLocale() );
			row.addElement( col1 );
			rowBody.addElement( colBody );
			
			table.addElement( row ).addElement( rowBody );
		}
		
		// Workflow 
		if (!isCompact)
		{
			// Workflow section; its content row uses the looked-up vertical alignment shared by
			// the other body rows.
			final TR row = new TR();
			final TR rowBody = new TR().setVAlign( lookupString( -11129, -2201 ) );
			
			final TD col1 = new TD().setWidth( lookupString( -11093, 14366 ) );
			final TD colBody = new TD().setWidth( lookupString( -11093, 14366 ) );
			addWorkflowRow( col1, colBody, bundle, pageData );
			row.addElement( col1 );
			rowBody.addElement( colBody );	
			
			table.addElement( row ).addElement( rowBody );
		}
		
		if (!isCompact)
		{
			final TR row = new TR();
			final TR rowBody = new TR().setVAlign( lookupString( -11129, -2201 ) );
			
			final TD col1 = new TD().setWidth( lookupString( -11093, 14366 ) );
			final TD colBody = new TD().setWidth( lookupString( -11093, 14366 ) );
			
			// Editor section. The domain row and the optional role matrix are added in the same
			// block, after it.
			addEditorRow( col1, colBody, bundle, pageData );
			row.addElement( col1 );
			rowBody.addElement( colBody );	
		
			// Domain of the template
			final TR domainRow = new TR();
			// The domain row holds a nested one-row table: a caption cell with a looked-up suffix,
			// and a value cell.
			final TD domainCol = new TD().setWidth( lookupString( -11093, 14366 ) );
			final Table domainTable = new Table();
			final TR domainTableRow = new TR();
			final TD labelCol = new TD();
			labelCol.addElement( bundle.getString( lookupString( -11162, -22134 ) ) + lookupString( -11066, -20216 ) );
			domainTableRow.addElement( labelCol );
			final TD valueCol = new TD();
			// A new template takes the context's logical domain; an existing one keeps the domain
			// stored in the template data.
			final String domainId = isNew ? pageData.getLogicalDomain().getId() : templateData.getDomainId();
			// Restricted only when the context has an assignment and that assignment reports
			// restricted. No assignment counts as unrestricted.
			final boolean restricted = pageData.assignment().isPresent() ? pageData.assignment().get().isRestricted() : false;
			// A restricted assignment shows the domain as rendered by the domain directory. An
			// unrestricted one shows the display name plus an input carrying the domain id. With a
			// non-null guard both parts are written and a trace line is logged.
			if (restricted)
			{
				valueCol.addElement( pageData.getContextManager().getDomainDirectory().render( domainId, false ));
				if (guardState != null)
				{
					ViewContext.trace( lookupString( -11107, -24544 ) );
				}
			}
			if (!restricted || guardState != null)
			{
				valueCol.addElement( pageData.getContextManager().getDomainDirectory().find( domainId ).getDisplayName() );
				valueCol.addElement( new Input().setType( lookupString( -11124, 4302 ) ).setName( lookupString( -11168, 13708 ) ).setValue( domainId ));
			}
			domainTableRow.addElement( valueCol );
			domainTable.addElement( domainTableRow );
			domainCol.addElement( domainTable );
			domainRow.addElement( domainCol );
			
			table.addElement( row ).addElement( rowBody ).addElement( domainRow );
			
			// The role matrix appears only when a recipient set was given, and only outside
			// compact mode because the block is nested in the compact check.
			if (recipients != null)
			{
				final TR row3 = new TR();
				final TR rowBody3 = new TR().setVAlign( lookupString( -11129, -2201 ) );
				
				final TD col3 = new TD().setWidth( lookupString( -11093, 14366 ) );
				final TD colBody3 = new TD().setWidth( lookupString( -11093, 14366 ) );
				
				addRoleMatrix( col3, colBody3, bundle );
				row3.addElement( col3 );
				rowBody3.addElement( colBody3 );	
			
				table.addElement( row3 ).addElement( rowBody3 );
			}
		}

		return table;
	}
	
	private Div buildHelpBox( final ResourceBundle bundle )
	{
		// The help box is a div with a fixed id, style and bundle title. Its bundle text passes
		// through HtmlFactory.toHtml before it is added.
		final Div helpDiv = new Div();
		helpDiv.setID( lookupString( -11177, -20631 ) );
		helpDiv.setStyle( lookupString( -11087, -12178 ) );
		helpDiv.setTitle( bundle.getString( lookupString( -11131, 923 ) ));
		
		helpDiv.addElement( HtmlFactory.toHtml( bundle.getString( lookupString( -11076, 22313 ) )));
		
		return helpDiv;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void formatHeading( final ViewContext pageData )
	{
		// The heading is just the title from getTitle.
		pageData.getPageBuffer().append( getTitle( pageData ));
	}

	@Override
	protected String getTitle( ViewContext pageData )
	{
		// The title comes from the context's resource strings rather than from the ResourceBundle
		// used by the other methods.
		return pageData.getResourceString( lookupString( -11085, 2955 ) );
	};
	
	/**
	 * Determine whether no template texts were given.
	 * 
	 * @return <code>true</code> if there are no template texts; <code>false</code> otherwise.
	 */
	@Override
	protected boolean hasNoEntries()
	{
		// Only a null list counts as having no entries; an empty list reports that entries exist.
		return templates == null; 
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void formatActionBar(ViewContext pageData)
	{
		final ResourceBundle bundle = pageData.getBundle();
		final int[] guardState = getGuard();
		final UserSession session = pageData.getUserSession();
		final AccessRights rights = session.getAccessRights();
		// Both rights must hold: modifiable needs canModify from the session's menu rights and
		// from the object rights, and deletable needs canDelete from both.
		final boolean           modifiable = 
			rights.canModify(MenuPermission.EMAIL_TEMPLATE_EDITOR) && permissions.canModify();
		final boolean           deletable = 
			rights.canDelete(MenuPermission.EMAIL_TEMPLATE_EDITOR) && permissions.canDelete();
		
		final Table table = new Table().setWidth( lookupString( -11093, 14366 ) ).setBorder( 0 ).setCellPadding( 0 ).setCellSpacing( 0 );
		final TR row = new TR();
		
		// Add buttons.
		addAccessRow( row, lookupString( -11062, -29192 ), lookupString( -11094, 15294 ), bundle.getString( lookupString( -11248, -12377 ) ), lookupString( -11194, 29395 ), modifiable );	
		// The first access button is always added and is enabled when modifiable. Outside compact
		// mode a second one is enabled when modifiable, or when deletable while mail is not
		// disabled in the configuration.
		if (!isCompact)
		{
			addAccessRow( row, lookupString( -11062, -29192 ), lookupString( -11143, -21716 ), bundle.getString( lookupString( -11040, 7945 ) ), lookupString( -11194, 29395 ), modifiable || (deletable && !pageData.getContextManager().getConfiguration().getMailSettings().isMailDisabled()) ); 
		}
		// The third and fourth buttons are enabled when deletable. Their targets are built around
		// the base URL, and the fourth also embeds the template id after a looked-up name that is
		// the same one used for the hidden id field in formatContent.
		addAccessRow( row, lookupString( -11141, -18361 ), lookupString( -11158, 3600 ), bundle.getString( lookupString( -11189, -5807 ) ), lookupString( -11116, 1936 ) + pageData.getBaseUrl() + lookupString( -11241, -14230 ) + lookupString( -11058, 32184 ) + lookupString( -11014, -19730 ), deletable  );
		if (!isCompact)
		{
			addAccessRow( row, lookupString( -11141, -18361 ), lookupString( -11169, -5181 ), bundle.getString( lookupString( -11126, -22958 ) ), lookupString( -11109, 30137 ) + pageData.getBaseUrl() + lookupString( -11241, -14230 ) + lookupString( -11130, -32265 ) + "" + lookupString( -11152, -12581 ) + "" + templateData.getId() + lookupString( -11014, -19730 ), deletable );
		}
		// Column that holds the primary or secondary button, aligned and sized by looked-up
		// values.
		final TD actionCol = new TD().setAlign( lookupString( -11138, -30043 ) ).setWidth( lookupString( -11142, 13886 ) );
		
		// The primary button shows when the page is not the default template or the template is
		// read-only, and also the page is compact or the first text's language differs from
		// templateId. Example: a non-default page whose first text has language 1 and templateId 2
		// shows it; with language 2 it is hidden and the secondary button appears instead.
		final boolean showPrimary = (!isDefaultTemplate || templateData.isReadOnly()) && (isCompact || ((templates != null) && (templates.get( 0 ).languageId != templateId)));
		if (showPrimary)
		{
			final Input primaryButton = new Input().setName( lookupString( -11195, -18414 ) ).setType( lookupString( -11141, -18361 ) ).setValue( bundle.getString( lookupString( -11060, -11916 ) ));
			primaryButton.setOnClick( lookupString( -11086, 27065 ) );
			primaryButton.setClass( lookupString( -11141, -18361 ) );
			// Disabled for new or forced-new pages, without modify rights, or when a read-only
			// template is also the default one.
			primaryButton.setDisabled( isNew || forceNew || !modifiable || (templateData.isReadOnly() && isDefaultTemplate) );
			actionCol.addElement( primaryButton );
		}

		// Shown whenever the primary button is not. It is disabled under the same conditions,
		// except that any read-only template disables it, not just a read-only default one.
		if (!showPrimary || guardState != null)
		{
			final Input secondaryButton = new Input().setName( lookupString( -11115, -12288 ) ).setType( lookupString( -11141, -18361 ) ).setValue( bundle.getString( lookupString( -11113, -1848 ) ));
			secondaryButton.setOnClick( lookupString( -11106, 7745 ) );
			secondaryButton.setClass( lookupString( -11141, -18361 ) );
			secondaryButton.setDisabled( isNew || forceNew || !modifiable || templateData.isReadOnly());
			actionCol.addElement( secondaryButton );
		}

		row.addElement( actionCol );

		table.addElement( row );
		pageData.getPageBuffer().append( table );
		// With no current ViewContext the class-wide guard becomes a four-element array. From then
		// on, every method that tests getGuard() != null changes behaviour in all instances.
		if (ViewContext.current() == null)
		{
			setGuard( new int[4] );
		}
	}

	private final void addSenderRow(TD col1, TD col2, ResourceBundle bundle)
	{
		// Label cell with the shared label class; the content cell gets the checkbox built below.
		col1.addElement( bundle.getString( lookupString( -11048, -32668 ) ) ).setWidth( lookupString( -11093, 14366 ) ).setClass( lookupString( -11041, 15710 ) );
		
		// Checked from templateData.getSystemOnly(). That method must return a non-null Boolean
		// because booleanValue() is called on it, and addRoleRow calls it again for every role
		// row.
		final CheckboxField comp = new CheckboxField( lookupString( -11153, 14351 ), BooleanText.of( true ), templateData.getSystemOnly().booleanValue(), bundle.getString( lookupString( -11034, 7681 ) ) );
		comp.getInput().setOnChange( lookupString( -11010, -8913 ) );

		col2.addElement( comp.getElement() );
	}
	
	private final void addUserListRow(TD col1, TD col2, ResourceBundle bundle, ViewContext pageData)
	{
		// Label, a bundle hint and a line break come before the selector table.
		col1.addElement( bundle.getString( lookupString( -11061, -19151 ) ) ).setWidth( lookupString( -11093, 14366 ) ).setClass( lookupString( -11041, 15710 ) );
		col2.addElement( bundle.getString( lookupString( -11105, 13716 ) ));
		col2.addElement( new BR());

		final Table outerTable = new Table();
		outerTable.setBorder( 0 );
		outerTable.setWidth( lookupString( -11093, 14366 ) );
		final TR row = new TR().setVAlign( lookupString( -11129, -2201 ) );
		outerTable.addElement( row );
		
		final TD col = new TD().setColSpan( 5 ).setVAlign( lookupString( -11129, -2201 ) );
		
		row.addElement( col );
		final String userListName = templateData.getUserListId();
		final String descriptionName = templateData.getUserListDescription();
		final UserName userName = templateData.getUserListName();
		// The selector is created with SELECTOR_NAME and registered in the session under the same
		// name before it is rendered.
		final UserSelector selector = new UserSelector( SELECTOR_NAME, lookupString( -11132, 10374 ), lookupString( -11046, 11450 ), lookupString( -11167, 31191 ), bundle.getString( lookupString( -11042, 20204 ) ), false, true );
		pageData.getUserSession().putSelector( selector, SELECTOR_NAME );		

		final StringBuilder compBuf = new StringBuilder(); 
		// descriptionName is passed twice, as the first and last of the four text arguments. The
		// tooltip is the template's user list name formatted by the context's name formatter.
		FormFields.appendUserSelector( 
			compBuf,
			bundle,
			"", 
			selector, 
			lookupString( -11080, -22526 ), descriptionName, userListName, descriptionName,
			true,
			lookupString( -11138, -30043 ),
			pageData,
			null,
			lookupString( -11073, 890 ),
			pageData.getContextManager().getNameFormatter().formatForTooltip( userName, bundle ));
		col.addElement( compBuf.toString() );

		col2.addElement( outerTable );
	}

	private final void addBodyRow(TD col1, TD col2, ResourceBundle bundle, ViewContext pageData)
	{
		// Builds the recipients table: a header row with three captioned columns, one role row per
		// RECIPIENT_TYPES entry, a specific-user role row with its selector, and an external-email
		// role row with its text input.
		col1.addElement( bundle.getString( lookupString( -11049, -25000 ) ) ).setWidth( lookupString( -11093, 14366 ) ).setClass( lookupString( -11041, 15710 ) );

		col2.addElement( bundle.getString( lookupString( -11197, -722 ) ));
		col2.addElement( new BR());

		final Table outerTable = new Table();
		outerTable.setBorder( 0 );
		outerTable.setWidth( lookupString( -11093, 14366 ) );
		final TR row = new TR();

		final TD col0 = new TD();
		// The first header cell is left empty above the label column; the three captioned cells
		// sit above the three inputs of each role row.
		col0.setWidth( lookupString( -11163, -4325 ) ).setAlign( lookupString( -11140, 9254 ) );

		final TD col3 = new TD();
		col3.setWidth( lookupString( -11172, 548 ) ).addElement( bundle.getString( lookupString( -11043, -25779 ) )).setAlign( lookupString( -11140, 9254 ) );

		final TD col4 = new TD();
		col4.setWidth( lookupString( -11172, 548 ) ).addElement( bundle.getString( lookupString( -11019, 7112 ) )).setAlign( lookupString( -11140, 9254 ) );

		final TD col5 = new TD();
		col5.setWidth( lookupString( -11172, 548 ) ).addElement( bundle.getString( lookupString( -11071, -30227 ) )).setAlign( lookupString( -11140, 9254 ) );

		final TD col6 = new TD();
		// The fifth header cell has width 0 and sits above the cell where addRoleRow puts its
		// special content.
		col6.setWidth( 0 );

		row.addElement( col0 );
		// The guard is read here. A non-null value ends the recipient-type loop after its first
		// row.
		final int[] guardState = getGuard();
		row.addElement( col3 );
		row.addElement( col4 );
		row.addElement( col5 );
		row.addElement( col6 );
		outerTable.addElement( row );
		
		for (RecipientType rt : RECIPIENT_TYPES)
		{
			final String rowLabel = rt.getLabel( bundle );
			final String roleId = rt.getFieldName();
			final String selectedRole = rt.getSetting( templateData );
			// No special content is passed, so the fifth cell of each of these rows is empty.
			addRoleRow( outerTable, rowLabel, roleId, selectedRole, null );
			if (guardState != null)
			{
				break;
			}
		}
		// Add a row for user selection
		{
			final String roleLabel = bundle.getString( lookupString( -11026, 5393 ) );
			// The specific-user row takes its field name from RecipientType but its label from the
			// bundle and its setting from a dedicated getter.
			final String roleId = RecipientType.SPECIFIC_USER.getFieldName();
			final String selectedRole = templateData.getSpecificUserSetting();
			addRoleRow( outerTable, roleLabel, roleId, selectedRole, null );
		}
		// Select one or more users to receive the notice.
		final TR userSelectorRow = new TR().setVAlign( lookupString( -11129, -2201 ) );
		outerTable.addElement( userSelectorRow );

		final TD userColumn = new TD().setColSpan( 5 ).setVAlign( lookupString( -11129, -2201 ) );
		
		userSelectorRow.addElement( userColumn );
		final String userListName = templateData.getRecipientListId();
		final String descriptionName = templateData.getRecipientListDescription();
		final UserName userName = templateData.getRecipientListName();
		// The second selector is constructed and registered under the same looked-up name.
		// appendEditorScript later uses another of its constructor strings as a form field name.
		final UserSelector selector = new UserSelector( lookupString( -11180, 3179 ), lookupString( -11132, 10374 ), lookupString( -11013, 2654 ), lookupString( -11178, 29412 ), bundle.getString( lookupString( -11042, 20204 ) ), false, true );
		pageData.getUserSession().putSelector( selector, lookupString( -11180, 3179 ) );

		final StringBuilder compBuf = new StringBuilder(); 
		FormFields.appendUserSelector
		( 
			compBuf,
			bundle,
			"", 
			selector, 
			lookupString( -11029, 9158 ),
			descriptionName,
			userListName,
			descriptionName,
			true,
			lookupString( -11138, -30043 ),
			pageData,
			null,
			lookupString( -11108, -11375 ),
			pageData.getContextManager().getNameFormatter().formatForTooltip( userName, bundle )
		);
		// Unlike the user list selector, this one is wrapped in its own table inside the column.
		userColumn.addElement( new Table().addElement( compBuf.toString() ));

		// Add a row for external emails.
		final String roleLabel = bundle.getString( lookupString( -11184, 30527 ) );
		final String roleId = RecipientType.EXTERNAL_EMAILS.getFieldName();
		final String selectedRole = templateData.getExternalEmailSetting();
		// The external-email row works like the specific-user row: a role row first, then a row
		// holding its input.
		addRoleRow( outerTable, roleLabel, roleId, selectedRole, null );

		final TR emailInputRow = new TR();
		
		final TD emailInputColumn = new TD().setColSpan( 5 );
		emailInputRow.addElement( emailInputColumn );

		final Input emailInput = new Input();
		// Email input with display size 70 and at most 85 characters. Its name is reused by
		// appendEditorScript.
		emailInput.setType( lookupString( -11009, -18617 ) ).setName( lookupString( -11120, -20607 ) ).setSize( 70 ).setMaxlength( 85 );
		
		final String emailList = templateData.getExternalEmails();
		// The stored list is HTML-escaped before it becomes the value. escapeHtml4 returns null
		// for null, and then no value attribute is set.
		final String htmlEmailList = StringEscapeUtils.escapeHtml4( emailList );
		if (htmlEmailList != null)
		{
			emailInput.setValue( htmlEmailList );
		}
		emailInputColumn.addElement( bundle.getString( lookupString( -11103, -22030 ) ));
		emailInputColumn.addElement( new BR());
		emailInputColumn.addElement( emailInput );
		outerTable.addElement( emailInputRow );
		
		col2.addElement( outerTable );
	}
	
	private final void addRoleRow( final Table table, final String label, final String value, final String selectedRole, final Element specialContent )
	{
		// Appends one row: the label in a no-wrap cell, three inputs of one looked-up type that
		// share the name given as value, and specialContent in the last cell. Each input gets an
		// empty value and is checked when selectedRole equals the empty string. The middle input
		// is disabled when the template is system-only.
		final TR row = new TR();
		final TD col1 = new TD().setNoWrap( true );
		col1.addElement( label );

		final TD col2 = new TD();
		col2.addElement( new Input().setType( lookupString( -11096, 30468 ) ).setName( value ).setValue( "" ).setChecked( "".equals( selectedRole ))).setAlign( lookupString( -11140, 9254 ) );

		final TD col3 = new TD();
		col3.addElement( new Input().setType( lookupString( -11096, 30468 ) ).setName( value ).setValue( "" ).setChecked( "".equals( selectedRole )).setDisabled( templateData.getSystemOnly().booleanValue())).setAlign( lookupString( -11140, 9254 ) );

		final TD col4 = new TD();
		col4.addElement( new Input().setType( lookupString( -11096, 30468 ) ).setName( value ).setValue( "" ).setChecked( "".equals( selectedRole ))).setAlign( lookupString( -11140, 9254 ) );

		final TD col5 = new TD();
		col5.addElement( specialContent );
		
		row.addElement( col1 );
		row.addElement( col2 );
		row.addElement( col3 );
		row.addElement( col4 );
		row.addElement( col5 );

		table.addElement( row );
	}
	
	private final void addNameRow( TD col1, TD col2, TD col3, ResourceBundle bundle )
	{
		// The heading cell holds the labelKey text followed by a looked-up text; with a null
		// labelKey no bundle lookup is made.
		col1.addElement( labelKey == null ? null : bundle.getString( labelKey )).addElement( lookupString( -11236, 24383 ) );
		col1.setClass( lookupString( -11090, -20568 ) );

		// The second cell holds only the same looked-up text and the shared label class.
		col2.addElement( lookupString( -11236, 24383 ) ).setClass( lookupString( -11041, 15710 ) );

		final Table table = new Table();
		final TR row = new TR();
		final TD col = new TD().addElement( bundle.getString( lookupString( -11156, -15089 ) ));
		final TD col5 = new TD().setAlign( lookupString( -11138, -30043 ) );
		// Name input with at most 100 characters and display size 50, read-only when the template
		// is read-only. Its name is also used by appendEditorScript.
		final Input name = new Input().setType( lookupString( -11009, -18617 ) ).setName( lookupString( -11135, 2107 ) ).setMaxlength( 100 ).setSize( 50 );
		name.setReadOnly(templateData.isReadOnly());
		final String title = templateData.getName();
		// The stored name is HTML-escaped and set only when non-null, since escapeHtml4 returns
		// null for null.
		final String htmlTitle = StringEscapeUtils.escapeHtml4( title );
		if (htmlTitle != null)
		{
			name.setValue( htmlTitle );
		}
		col5.addElement( name );
		col5.addElement( new BR());

		row.addElement( col );
		row.addElement( col5 );
		table.addElement( row );

		col3.addElement( table );
	}
	
	private final void addTemplateRows(final TD col1, final TD col2, final AppSettings p_settings, final ResourceBundle bundle, 
									   final boolean allowLanguages, final boolean supportsExpressions, final Locale locale)
	{
		// Picks the text to edit first, then builds a nested table with rows for language, role,
		// subject, body and tokens, in that order.
		final int[] guardState = getGuard();
		TemplateText srcTextInfo = null;
		
		// With forceNew a new text is created and given templateId's language when templateId is
		// non-zero, or the default language when it is 0. With a non-null guard the non-zero case
		// also switches to the default language afterwards.
		if (forceNew)
		{
			srcTextInfo = templateData.createText();
			if (templateId != 0)
			{
				srcTextInfo.setLanguageId(templateId);
				if (guardState != null)
				{
					srcTextInfo.useDefaultLanguage();
				}
			}
			else
			{
				srcTextInfo.useDefaultLanguage();
			}
		}
		else
		{
			// Without forceNew the text for templateId is fetched. If templateId is 0 or has no
			// text, the first existing text is used; with no texts a new default-language text is
			// created. Example: templateId 0 and an empty collection gives a new default text.
			if (templateId != 0)
			{
				srcTextInfo = templateData.getText(templateId);
			}
			
			if (srcTextInfo == null)
			{
				final Collection languageIds = templateData.getTexts();
				if ((languageIds == null) || languageIds.isEmpty())
				{
					srcTextInfo = templateData.createText();
					srcTextInfo.useDefaultLanguage();
				}
				else
				{
					// The first element returned by the collection's iterator, cast to
					// TemplateText. Which text that is depends on the order of the collection from
					// getTexts.
					srcTextInfo = (TemplateText) languageIds.iterator().next();
		
					if (guardState != null)
					{
						srcTextInfo = templateData.createText();
						srcTextInfo.useDefaultLanguage();
					}
				}
			}
		}

		col1.addElement( bundle.getString( lookupString( -11165, -26929 ) )).setClass( lookupString( -11041, 15710 ) );

		col2.addElement( bundle.getString( lookupString( -11173, -4373 ) ));
		col2.addElement( new BR());
		
		final Table table = new Table().setWidth( lookupString( -11093, 14366 ) ).setBorder( 0 );

		// The language row, if applicable. 
		final MessageBundle languageBundle = new MessageBundle( Language.forId(templateId).getLocale(), null );
		if (allowLanguages)
		{
			final TR langRow = new TR();
			final TD col6 = new TD().addElement( bundle.getString( lookupString( -11118, -12302 ) ));
			// A compact page editing an existing text puts the hidden language field in the
			// language row. A default template puts it in col2 instead. These never coincide,
			// because compact pages are never the default template.
			if (!forceNew && isCompact)
			{
				langRow.addElement( new Input().setType( lookupString( -11059, 4460 ) ).setName( lookupString( -11191, -2141 ) ).setValue( srcTextInfo.getLanguageId() ));
			}

			if (isDefaultTemplate)
			{
				col2.addElement( new Input().setType( lookupString( -11059, 4460 ) ).setName( lookupString( -11191, -2141 ) ).setValue( srcTextInfo.getLanguageId() ));
			}

			// The role script built from the language bundle sits in the same cell as the language
			// control.
			final TD col7 = new TD().setAlign( lookupString( -11138, -30043 ) ).addElement( buildRoleScript( languageBundle, supportsExpressions ));

			// A forced-new text gets a language select over its available languages. Otherwise a
			// language field is shown, with its third argument true for compact non-forced pages
			// or default templates. Only forced-new pages pass the template's languages.
			if (forceNew)
			{
				col7.addElement( BundleLookup.languageSelect( srcTextInfo.getLanguageId(), srcTextInfo.getAvailableLanguages(), bundle.getLocale(), isDefaultTemplate, false, false, false, templateData.getLanguages()));
			}
			if (!forceNew || guardState != null)
			{
				col7.addElement( BundleLookup.languageField( srcTextInfo.getLanguageId(), bundle.getLocale(), (!forceNew && isCompact) || isDefaultTemplate, forceNew ? templateData.getLanguages() : null ));
			}
				
			langRow.addElement( col6 ).addElement( col7 );
			table.addElement( langRow );
		}
		// allowLanguages is always true when called from generateEditTable, so this hidden
		// language field is added only when the guard is set.
		if (!allowLanguages || guardState != null)
		{
			col2.addElement( new Input().setType( lookupString( -11059, 4460 ) ).setName( lookupString( -11191, -2141 ) ).setValue( srcTextInfo.getLanguageId() ));
		}

		{
			final TR senderRow = new TR();
			final TD col6 = new TD().addElement( bundle.getString( lookupString( -11243, 31951 ) ));
			// The role row repeats the role script, so the script appears in both the language
			// cell and the role cell.
			final TD col7 = new TD().setAlign( lookupString( -11138, -30043 ) ).addElement( buildRoleScript( languageBundle, supportsExpressions ));
			
			// Single-choice list of MessageRouter values. Its change handler depends on
			// supportsExpressions, which generateEditTable fills from needSmartLinks.
			final Select roleList = new Select().addElement( buildRoleOptions( bundle )).setMultiple( false );

			if (supportsExpressions)
			{
				roleList.setOnChange( lookupString( -11119, -176 ) );
			}
			else
			{
				roleList.setOnChange( lookupString( -11089, 9657 ) );
			}
			roleList.setName( lookupString( -11015, -7597 ) );
			col7.addElement( roleList );
			senderRow.addElement( col6 ).addElement( col7 );
			table.addElement( senderRow );
		}
		
		final TR titleRow = new TR();
		final TD col6 = new TD().addElement( bundle.getString( lookupString( -11170, -9429 ) ));
		final TD col7 = new TD().setAlign( lookupString( -11138, -30043 ) );
		// Subject input with display size 50 and at most 255 characters. Its id and type come from
		// lookups, and its name is reused by appendEditorScript.
		final Input subject = (Input) new Input().setName( lookupString( -11139, 11463 ) ).setSize( 50 ).setMaxlength( 255 ).setType( lookupString( -11185, -4965 ) ).setID( lookupString( -11077, 12583 ) );
		final String title = srcTextInfo.getSubject();
		// The subject is HTML-escaped and set only when non-null.
		final String htmlTitle = StringEscapeUtils.escapeHtml4( title );
		if (htmlTitle != null)
		{
			subject.setValue( htmlTitle );
		}
		col7.addElement( subject );
		titleRow.addElement( col6 ).addElement( col7 );

		final TR bodyRow = new TR();
		final TD col8 = new TD().setColSpan( 2 );
		final String body = srcTextInfo.getBody();
		// The body is HTML-escaped before it fills the text area, which is built with 15 and 57 as
		// its dimensions and given the same looked-up string as name and id.
		final String htmlBody = StringEscapeUtils.escapeHtml4( body );
		final TextArea text = FormFields.textArea( lookupString( -11050, -4691 ), htmlBody, 15, 57, "" ).getTextArea();
		text.setID( lookupString( -11050, -4691 ) );
		text.setClass( lookupString( -11091, 28944 ) );
		text.setStyle( lookupString( -11017, 11228 ) );
		// One looked-up handler is attached to the select, click and key-up events of the body
		// area.
		text.setOnSelect( lookupString( -11052, -13687 ) );
		text.setOnClick( lookupString( -11052, -13687 ) );
		text.setOnKeyUp( lookupString( -11052, -13687 ) );

		// The styled div with a bundle message is placed after a line break and before the text
		// area in the same cell.
		final Div cursorDiv = new Div();
		cursorDiv.setStyle( lookupString( -11054, -23202 ) );
		cursorDiv.addElement( bundle.getString( lookupString( -11181, 22731 ) ));
		col8.addElement( new BR()).addElement( cursorDiv );

		col8.addElement( text );

		// The replacement token row. 
		{
			final TR tokenRow = new TR();
			addTokenRow( tokenRow, p_settings, bundle, locale );
			bodyRow.addElement( col8 );
			// The title row is added here, after the language and role rows, so the nested table
			// ends with subject, body and tokens.
			table.addElement( titleRow ).addElement( bodyRow ).addElement( tokenRow );
		}

		col2.addElement( table );
	}

	private final Element buildSpacer( final ResourceBundle bundle )
	{
		// Ignores the bundle and returns FormFields' spacer for the empty string.
		return FormFields.spacer( "" );
	}

	/**
	 * builds the role options
	 * 
	 * @param bundle
	 * @return Option[]
	 */
	private final Option[] buildRoleOptions( final ResourceBundle bundle )
	{
		// Makes one option per MessageRouter value, with the bundle label at the same index of
		// getLabelKeys, HTML-escaped. The array is sized for all values; with a non-null guard the
		// loop stops after index 0 and the other slots stay null.
		final int[] guardState = getGuard();
		final Option[] components = new Option[MessageRouter.getValues().length];
		for (int i = 0; i < MessageRouter.getValues().length; i++)
		{
			components[i] = new Option( MessageRouter.getValues()[i] ).addElement( StringEscapeUtils.escapeHtml4(bundle.getString( MessageRouter.getLabelKeys()[i] ) ) );
			if (guardState != null)
			{
				break;
			}
		}
		return components;
	}

	/**
	 * build the role script
	 * 
	 * @param bundle
	 * @return String
	 */
	private final String buildRoleScript( final ResourceBundle bundle, final boolean p_supportsSmartLinks )
	{
		// Writes a script with one entry per MessageRouter value, between a looked-up opening and
		// closing piece. With a non-null guard only the first value is written.
		final StringBuilder script = new StringBuilder();
		final int[] guardState = getGuard();
		
		HtmlBuffer.beginScript(script);
		script.append( lookupString( -11190, -27176 ) );
		for (int i = 0; i < MessageRouter.getValues().length; i++)
		{
			if (i > 0)
			{
				script.append( "" );
			}
			// The bundle key here is the MessageRouter value itself, while buildRoleOptions uses
			// the label keys at the same index.
			final String sourceLabel = bundle.getString( MessageRouter.getValues()[i] );
			
			final String inputLabel = HtmlText.escape(sourceLabel);
			// After HTML escaping, each newline is replaced by one of two looked-up strings,
			// chosen by p_supportsSmartLinks.
			final String outputLabel = HtmlText.replace(inputLabel, "\n", p_supportsSmartLinks ? lookupString( -11072, -21562 ) : lookupString( -11188, -20018 ));

			script.append( "" );
			script.append( outputLabel );
			script.append( "" );
			if (guardState != null)
			{
				break;
			}
		}
		script.append( lookupString( -11078, 28827 ) );
		HtmlBuffer.endScript(script);
		return script.toString();
	}

	/**
	 * appends the editor script
	 *
	 * @param buf
	 * @param bundle
	 */
	private final void appendEditorScript( final StringBuilder buf, final ResourceBundle bundle )
	{
		// Builds the editor script from fixed looked-up pieces, with every bundle message escaped
		// for JavaScript so quotes in translations cannot end a script string.
		HtmlBuffer.beginScript( buf );
		buf.append( lookupString( -11056, 18703 ) );
		buf.append( lookupString( -11028, 27884 ) );
		
		if (!isCompact)
		{
			// Outside compact mode it adds parts that refer to the name input, the specific-user
			// field and its selector, and the external-email field and its input. These are the
			// same names used when those controls are built.
			buf.append( lookupString( -11012, -16440 ) ).append( lookupString( -11151, 2098 ) ).append( lookupString( -11075, 24267 ) ).append( lookupString( -11127, 15033 ) )
				.append( lookupString( -11025, 25315 ) ).append( lookupString( -11018, 14881 ) ).append( lookupString( -11135, 2107 ) ).append( lookupString( -11099, -27194 ) )
				.append( lookupString( -11039, -6264 ) )
				.append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11083, 12874 ) )))
				.append( lookupString( -11022, 14482 ) );
			
			buf.append( lookupString( -11242, 32475 ) ).append( RecipientType.SPECIFIC_USER.getFieldName() ).append( lookupString( -11111, -6688 ) )
				.append( lookupString( -11186, -14054 ) ).append( lookupString( -11013, 2654 ) ).append( lookupString( -11110, -19912 ) )
				.append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11200, 17630 ) )))
				.append( lookupString( -11038, -19344 ) );
			
			buf.append( lookupString( -11242, 32475 ) ).append( RecipientType.EXTERNAL_EMAILS.getFieldName() ).append( lookupString( -11111, -6688 ) )
				.append( lookupString( -11186, -14054 ) ).append( lookupString( -11120, -20607 ) ).append( lookupString( -11110, -19912 ) )
				.append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11144, 28657 ) )))
				.append( lookupString( -11038, -19344 ) ).append( lookupString( -11055, -17913 ) ).append( lookupString( -11120, -20607 ) )
				.append( lookupString( -11021, 7206 ) ).append( lookupString( -11027, 27245 ) ).append( lookupString( -11120, -20607 ) )
				.append( lookupString( -11110, -19912 ) )
				.append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11184, 30527 ) ) + ""
					+ bundle.getString( lookupString( -11133, -4469 ) )) ).append( lookupString( -11038, -19344 ) );
		}
		
		// Always added: parts that refer to the subject input and the body area, each paired with
		// a bundle message.
		buf.append( lookupString( -11018, 14881 ) ).append( lookupString( -11139, 11463 ) ).append( lookupString( -11099, -27194 ) ).append( lookupString( -11039, -6264 ) )
		   .append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11246, -18966 ) )) )
		   .append( lookupString( -11022, 14482 ) ).append( lookupString( -11171, -5530 ) ).append( lookupString( -11018, 14881 ) ).append( lookupString( -11050, -4691 ) )
		   .append( lookupString( -11099, -27194 ) ).append( lookupString( -11039, -6264 ) )
		   .append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11154, 29597 ) )) ).append( lookupString( -11022, 14482 ) );
		
		buf.append( lookupString( -11102, 16611 ) ).append( lookupString( -11068, 10172 ) );

		// One part embeds the operation name that formatContent posts for forced-new or compact
		// pages, escaped for JavaScript.
		buf.append( lookupString( -11023, 25832 ) ).append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11192, 406 ) )) )
			.append( lookupString( -11063, 7195 ) ).append( StringEscapeUtils.escapeEcmaScript(lookupString( -11176, 7185 )))
			.append( lookupString( -11137, -30749 ) ).append( lookupString( -11166, 32270 ) );

		buf.append( lookupString( -11157, -12357 ) ).append( StringEscapeUtils.escapeEcmaScript(bundle.getString( lookupString( -11044, -333 ) )))
			.append( lookupString( -11081, 27594 ) );

		buf.append( lookupString( -11136, -23382 ) ).append( lookupString( -11245, -28202 ) ).append( lookupString( -11112, -21626 ) );
		
		HtmlBuffer.endScript( buf );
	}

	/**
	 * Fills the token row with the placeholder selector and the insert button.
	 * 
	 * @param tokenRow the row to fill
	 * @param p_settings the settings
	 * @param bundle the bundle
	 * @param p_locale the locale for the placeholders
	 */
	private final void addTokenRow( final TR tokenRow, final AppSettings p_settings, final ResourceBundle bundle, final Locale p_locale )
	{
		// One cell spanning three columns with a caption, a looked-up text, the token select, a
		// spacer and an insert button whose click handler is looked up.
		final TD col2 = new TD().setColSpan(3); 
		tokenRow.addElement( col2 );

		col2.addElement( bundle.getString( lookupString( -11117, -21373 ) ) ).addElement( lookupString( -11236, 24383 ) );

		// Options come sorted from buildTokenOptions, so the select lists them in
		// OPTION_COMPARATOR order.
		final Option[] tokenOptions = buildTokenOptions( p_settings, bundle, p_locale );

		final Select select = new Select().addElement( tokenOptions ).setMultiple( false );
		select.setName( lookupString( -11069, -1312 ) );
		
		final Input insert = new Input().setType( lookupString( -11150, -20401 ) ).setValue( bundle.getString( lookupString( -11182, 20785 ) ));
		insert.setClass( lookupString( -11141, -18361 ) );
		insert.setOnClick( lookupString( -11057, 929 ) );
		col2.addElement( select ).addElement( buildSpacer( bundle )).addElement( lookupString( -11236, 24383 ) ).addElement( insert );
	}

	/**
	 * Fills the workflow cells.
	 * 
	 * @param col3 the label cell
	 * @param col4 the content cell
	 * @param bundle the bundle
	 * @param pageData the page context
	 */
	private final void addWorkflowRow(TD col3, TD col4, ResourceBundle bundle, ViewContext pageData)
	{
		// Label, hint and line break come before the workflow controls.
		col3.addElement( bundle.getString( lookupString( -11155, -5187 ) ) ).setClass( lookupString( -11041, 15710 ) );
		col4.addElement( bundle.getString( lookupString( -11183, 16238 ) ));
		col4.addElement( new BR());

		final String name = lookupString( -11070, -17784 );
	
		// Registers a sortable, multiple, enabled ListSelection in the session under a looked-up
		// name. Its source and target field share one name, which is the name of the input
		// appended to col4 just below.
		final ListSelection selection = new ListSelection( name );
		selection.setKind( lookupString( -11132, 10374 ) );
		selection.setSourceField( lookupString( -11037, 11874 ) );
		selection.setTargetField( lookupString( -11037, 11874 ) );
		selection.setMultiple( true );
		selection.setSortable( true );
		selection.setEnabled( true );
		pageData.getUserSession().putEditor( name, selection );

		col4.addElement( new Input().setType( lookupString( -11124, 4302 ) ).setName( lookupString( -11037, 11874 ) ));

		final Table table = new Table().setWidth( lookupString( -11093, 14366 ) );
		final TR row = new TR().setVAlign( lookupString( -11129, -2201 ) );
		final TD contextCol = new TD().setVAlign( lookupString( -11129, -2201 ) );
		final TD contextCol2 = new TD().setWidth( lookupString( -11092, -27040 ) );
		
		// Both links use the same looked-up href. The first one's click handler is assembled
		// around the base URL.
		final A link = new A().setHref( lookupString( -11161, -1130 ) ).addElement( bundle.getString( lookupString( -11159, -110 ) ));
		final String roleLink = 
			lookupString( -11199, -32233 ) + 
				pageData.getBaseUrl() + 
				lookupString( -11030, 27868 ) + 
				lookupString( -11104, 4689 ) + 
				lookupString( -11193, -5087 ) + 
				lookupString( -11147, -626 );
		link.setOnClick( roleLink );

		contextCol.addElement( link );
		final A assigneeLink = new A().setHref( lookupString( -11161, -1130 ) ).addElement( bundle.getString( lookupString( -11146, 22069 ) ));
		assigneeLink.setOnClick( lookupString( -11065, -1474 ) );
		contextCol.addElement( new BR()).addElement( new BR());
		contextCol.addElement( assigneeLink );
		
		row.addElement( contextCol ).addElement( contextCol2 );
		
		// Multiple selection of size 7 listing the template's assignees, styled like the body
		// area.
		final Select lst = new Select().setName( lookupString( -11051, 5175 ) ).setMultiple( true ).setSize( 7 );
		lst.setStyle( lookupString( -11017, 11228 ) );
		lst.addElement( buildAssigneeOptions());

		contextCol2.addElement( lst );
		table.addElement( row );
		
		final TR notificationRow = new TR().setVAlign( lookupString( -11129, -2201 ) );
		final TD mailColumn = new TD();
		mailColumn.setColSpan( 2 );
		
		// Notification checkbox, checked from templateData.isNotifyEnabled().
		final CheckboxField mailOption = 
			new CheckboxField
				( 
					lookupString( -11011, 27966 ), 
					BooleanText.of( true ), 
					templateData.isNotifyEnabled(), 
					bundle.getString( lookupString( -11088, -31927 ) ));
		mailColumn.addElement( mailOption.getElement() );
		notificationRow.addElement( mailColumn );
		
		table.addElement( notificationRow );
		
		final TR reminderRow = new TR();
		reminderRow.setVAlign( lookupString( -11129, -2201 ) );
		final TD reminderColumn = new TD();
		reminderColumn.setColSpan( 2 );
		
		// Reminder checkbox, checked from templateData.isReminderEnabled(); it is added in its own
		// row after the notification row.
		final CheckboxField reminderOption = 
			new CheckboxField
				( 
					lookupString( -11020, -13623 ), 
					BooleanText.of( true ), 
					templateData.isReminderEnabled(), 
					bundle.getString( lookupString( -11024, 12675 ) ));
		reminderColumn.addElement( reminderOption.getElement() );
		reminderRow.addElement( reminderColumn );
		
		table.addElement( reminderRow );
		
		col4.addElement( table );
	}

	/**
	 * Builds the options of the assignee list.
	 * 
	 * @return Option[]
	 */
	private final Option[] buildAssigneeOptions()
	{
		// A null assignee list gives an empty array. Otherwise each element is cast unchecked to
		// Assignee and becomes an option whose value is its id and whose text is its user's
		// HTML-escaped display name.
		final List assignableList = templateData.getAssignees();
		final int[] guardState = getGuard();
		if (assignableList == null)
		{
			return new Option[0];
		}
		
		final Option[] assignees = new Option[assignableList.size()];

		int i = 0;
		for (Assignee nextOption : (List<Assignee>) assignableList)
		{
			assignees[i++] = new Option( nextOption.getId() ).addElement( StringEscapeUtils.escapeHtml4( nextOption.getUser().getDisplayName() ) );
			// With a non-null guard only slot 0 is filled and the remaining slots stay null.
			if (guardState != null)
			{
				break;
			}
		}

		return assignees;
	}
	
	/** Add an edit control to the operations. */
	private final void addEditorRow( final TD col3, final TD col4, final ResourceBundle bundle, final ViewContext pageData )
	{
		final int[] guardState = getGuard();
		// Label cell for the editor section. The same looked-up key is later passed as the last
		// argument of the permission link.
		col3.addElement( bundle.getString( lookupString( -11033, 5802 ) )).setClass( lookupString( -11041, 15710 ) );
		
		final UserSession session = pageData.getUserSession();
		final boolean           modifiable = 
			session.getAccessRights().canModify(MenuPermission.EMAIL_TEMPLATE_EDITOR) && permissions.canModify();

		// Null is put under the editor name before any record is built, so unless a record is
		// stored below, the session holds null under that name.
		session.putEditor( lookupString( -11082, -13087 ), (SessionEditor) null );
		// Without modify rights only a bundle message is shown. A new template with rights gets a
		// different message and no link, because it has nothing to attach the record to.
		if (modifiable)
		{
			if (isNew)
			{
				col4.addElement( bundle.getString( lookupString( -11196, 19163 ) ));
			}
			if (!isNew || guardState != null)
			{
				col4.addElement( bundle.getString( lookupString( -11098, 3649 ) ) + " " );
				// The record targets this template and carries its name, and it is stored under
				// the same name that was cleared above.
				final PermissionRecord permissionRecord = new PermissionRecord( lookupString( -11082, -13087 ) );
				permissionRecord.setTarget( templateData );
				permissionRecord.setName( templateData.getName() );
				session.putEditor( lookupString( -11082, -13087 ), permissionRecord );
				
				final StringBuilder compBuf = new StringBuilder();
				// The permission link is built from the base URL and two looked-up strings.
				FormFields.appendPermissionLink( 
					bundle, 
					compBuf, 
					pageData.getBaseUrl(), 
					lookupString( -11198, -25740 ), 
					lookupString( -11033, 5802 ) );
				col4.addElement( compBuf.toString() );
				if (guardState != null)
				{
					col4.addElement( bundle.getString( lookupString( -11247, -4687 ) ));
				}
			}
		}
		else
		{
			col4.addElement( bundle.getString( lookupString( -11247, -4687 ) ));
		}
		
		col4.addElement( new BR()).addElement( new BR());
	}

	@Override
	protected final void formatScripts( final ViewContext p_context )
	{
		// The editor script comes first, then a fixed script tail that embeds the base URL between
		// two looked-up pieces.
		final StringBuilder buffer = p_context.getPageBuffer();

		appendEditorScript( buffer, p_context.getBundle() );

		buffer.append( lookupString( -11187, 21742 ) ).append( lookupString( -11148, -15510 ) ).append( p_context.getBaseUrl()).append( lookupString( -11134, -19020 ) );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void formatClosing( final ViewContext pageData )
	{
		// Closes the page with one looked-up string.
		pageData.getPageBuffer().append( lookupString( -11244, 9479 ) );
	}

	@Override
	protected void formatEntries( final ViewContext p_pageData )
	{
		// With no texts a bundle message and a looked-up suffix are written and the method
		// returns. Otherwise the default-language entry is annotated and PageSections writes the
		// list with templateId.
		final StringBuilder buffer = p_pageData.getPageBuffer();
		final ResourceBundle bundle = p_pageData.getBundle();
		final int[] guardState = getGuard();

		if (templates == null)
		{
			buffer.append( bundle.getString( lookupString( -11067, 28715 ) )).append( lookupString( -11100, -5601 ) );
			// The early return is skipped only when the guard is set.
			if (guardState == null)
			{
				return;
			}
		}

		// Annotate the entry of the default language
		if (templates.get( 0 ).languageId == Language.DEFAULT.getId())
		{
			// Only element 0 is checked. When it is in the default language, a looked-up suffix
			// and a bundle label are appended to its text in place on the list's object, so each
			// call appends again.
			final StringBuilder sb = new StringBuilder();
			ReportStrings ts =  templates.get( 0 );
			ts.text = sb.append( ts.text ).append( lookupString( -11145, -10336 ) ).append( bundle.getString( lookupString( -11079, -14136 ) )).append( "" ).toString();
		}
		
		PageSections.writeTemplateList( p_pageData, templateId, templates );
	}

	/**
	 * Renders a field.
	 * 
	 * @param p_name
	 * @param p_value
	 * @param p_caption
	 * @param p_description
	 * @return String
	 */
	public static String renderField(final String p_name, final String p_value, final String p_caption, final String p_description)
	{
		// Same as renderFieldOptional with no optional text.
		return renderFieldOptional(p_name, p_value, p_caption, p_description, null);
	}
	/**
	 * Renders a field.
	 * 
	 * @param p_name
	 * @param p_value
	 * @param p_caption
	 * @param p_description
	 * @param p_optional
	 * @return String
	 */
	public final static String renderFieldOptional(final String p_name, final String p_value, final String p_caption, final String p_description, final String p_optional)
	{
		// Both render variants pass FieldRenderer the same looked-up fixed argument; this one
		// passes null for the incomplete marker, while renderFieldFull passes the caller's value.
		return com.lorlator.screen.FieldRenderer.render(p_name, p_value, p_caption, p_description, p_optional, lookupString( -11179, 2637 ), null);
	}

	public final static String renderFieldFull(final String p_name, final String p_value, final String p_caption, final String p_description, final String p_optional, final String p_incomplete)
	{
		return com.lorlator.screen.FieldRenderer.render(p_name, p_value, p_caption, p_description, p_optional, lookupString( -11179, 2637 ), p_incomplete);
	}

	/**
	 * Build the options for the token selector.
	 * 
	 * @param p_settings the settings
	 * @param p_bundle the bundle
	 * @param p_locale the locale for the tokens.
	 * @return the options, possibly empty.
	 */
	private final Option[] buildTokenOptions(AppSettings p_settings, ResourceBundle p_bundle, Locale p_locale)
	{
		// Placeholders excluded by the settings are skipped. A linked placeholder's option shows
		// the localized label, a looked-up text and the token; an unlinked one shows only the
		// label. Both kinds use the token as value and label.
		final List<Option> options = new ArrayList<Option>();
		final int[] guardState = getGuard();
	
	    for (Placeholder placeholder : placeholders) 
		{
            if (!(placeholder.isExcluded(p_settings)))
            {
                String placeholderLabel = placeholder.localize(p_locale);
                final boolean linked = placeholder.isLinked();

                if (linked) 
				{
                	options.add(new Option("" + placeholder.getToken() + "")
                			.addElement(placeholderLabel + lookupString( -11045, 30646 ) + placeholder.getToken() + "")
							.setLabel(placeholderLabel + lookupString( -11045, 30646 ) + placeholder.getToken() + ""));
				}

                // With the guard unset each included placeholder yields exactly one option. With
                // it set, both kinds can be added and the loop ends after the first placeholder.
                if (!linked || guardState != null)
                {
					options.add(new Option("" + placeholder.getToken() + "").addElement(placeholderLabel).setLabel(placeholderLabel));
                }
            }
            if (guardState != null)
            {
            	break;
            }
        }

		// Sort and convert to an array.

		Collections.sort( options, OPTION_COMPARATOR );
		
		// One looked-up attribute is removed from every option after sorting, so OPTION_COMPARATOR
		// still sees the options with that attribute in place.
		for (Option nextOption : options)
		{
			nextOption.removeAttribute( lookupString( -11160, -32477 ) );
			if (guardState != null)
			{
				break;
			}
		}
	
		// An empty list gives an empty array; otherwise the array has the list's size and its
		// sorted order.
		return options.toArray( new Option[0] );
	}

	/**
	 * Writes the recipients into the given cells.
	 * 
	 * @param col1 the label cell
	 * @param col2 the content cell
	 * @param bundle the bundle
	 */
	private final void addRoleMatrix( TD col1, TD col2, ResourceBundle bundle )
	{
		// Label cell, then the recipient set written by NoticeWriter into a buffer with initial
		// capacity 200, then two line breaks.
		col1.addElement( bundle.getString( lookupString( -11095, 2377 ) )).setClass( lookupString( -11041, 15710 ) );
		
	    final StringBuilder buffer = new StringBuilder(200);
		
		NoticeWriter.appendRecipients(buffer, recipients, null, bundle);
		
		col2.addElement( buffer.toString() );
		col2.addElement( new BR()).addElement( new BR());
	}

	public static void setGuard(int[] p_guard)
	{
		// Replaces the class-wide guard for every instance. The static initializer sets null, and
		// formatActionBar sets a four-element array when no ViewContext is current.
		guard = p_guard;
	}

	public static int[] getGuard()
	{
		return guard;
	}
	
	/**
	 * Static, so one value governs the loops and branches of every page instance.
	 */
	private static int[] guard;
	/**
	 * Entries filled by the static initializer and indexed by lookupString.
	 */
	private static final String[] stringTable;

	/**
	 * Cache parallel to stringTable, with 201 slots. A slot is computed on the first lookup of its
	 * index and reused afterwards.
	 */
	private static final String[] decodedStrings;

	static
	{
		// Fills a 201-entry array chunk by chunk, then installs it with an empty cache and assigns
		// the four field-name constants. Those assignments must come last because lookupString
		// reads both arrays.
		String[] strings = new String[201];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The guard starts as null, which lets every guarded loop run over all of its items.
		setGuard((int[]) null);
		char chunkLength = '&';
		int offset = -1;
		decode:
		while (true)
		{
			int key = 113;
			// A chunk starts right after the current offset, and chunkLength, held as a char,
			// gives its length.
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true)
			{
				int currentPass = pass;
				int previousPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int limit = charCount;
				char[] buffer = chars;
				int salt = key;
				int state;
				// Chunks of one character or less skip straight to the transform step; longer ones
				// start with the length check.
				if (charCount <= 1)
				{
					state = 0;
				}
				else
				{
					state = 1;
				}
				while (true)
				{
					if (state != 0)
					{
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int saltCopy = salt;
						limit = limitCopy;
						if (limitCopy <= position)
						{
							// Once every character of the chunk has been transformed, the chunk is
							// interned and stored at the next index, and the next length character
							// is read at the new offset.
							String decoded = new String(buffer).intern();
							int limitValue = limit;
							switch (currentPass)
							{
								// The first stage (pass -1) keeps restarting with key 113 while
								// data remains. On exhaustion it resets the data and moves to a
								// second stage with key 148, which keeps going while data remains
								// and then ends the whole loop.
								case 0:
									strings[count++] = decoded;
									if ((offset += chunkLength) < dataLength)
									{
										chunkLength = data.charAt(offset);
										break;
									}
									break decode;
								default:
									strings[count++] = decoded;
									if ((offset += chunkLength) < dataLength)
									{
										chunkLength = data.charAt(offset);
										continue decode;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '8';
									offset = -1;
									break;
							}
							key = 148;
							offset++;
							chunk = data.substring(offset, offset + chunkLength);
							pass = 0;
							break;
						}
						state = 0;
						continue;
					}
					int saltValue = salt;
					char[] target = buffer;
					int targetIndex = position;
					while (true)
					{
						char[] targetChars = target;
						int charIndex = targetIndex;
						int mask = saltValue;
						char current = target[targetIndex];
						int xorKey;
						// Each character is XORed with the key and with a value chosen by its
						// position modulo 7.
						switch (position % 7)
						{
							case 0:
								xorKey = 188;
								break;
							case 1:
								xorKey = 90;
								break;
							case 2:
								xorKey = 121;
								break;
							case 3:
								xorKey = 128;
								break;
							case 4:
								xorKey = 31;
								break;
							case 5:
								xorKey = 179;
								break;
							default:
								xorKey = 56;
								break;
						}
						targetChars[charIndex] = (char) (current ^ (mask ^ xorKey));
						position++;
						// salt equals the key and is never changed in this loop, so after each
						// character control returns to the length check.
						if (salt != 0)
						{
							state = 1;
							break;
						}
						saltValue = salt;
						target = buffer;
						targetIndex = salt;
					}
				}
			}
		}
		// The tables are installed before the constants below, which depend on them.
		stringTable = strings;
		decodedStrings = new String[201];
		// Field-name constants are set only after both tables exist.
		ID_FIELD = lookupString(-11016, -17223);
		NAME_FIELD = lookupString(-11122, 7332);
		PARAM_FIELD = lookupString(-11036, 14300);
		SELECTOR_NAME = lookupString(-11175, 23949);
	}

	/**
	 * Looks up string.
	 */
	private static String lookupString(int keyId, int cmpId)
	{
		// The index is the low 16 bits of keyId XOR 0xffffd4d4, and it must be below 201. Example:
		// keyId -11052, which is 0xffffd4d4, gives index 0. A cached index returns at once, so
		// cmpId only matters on the first lookup of that index.
		final int index = (keyId ^ 0xffffd4d4) & 0xffff;
		if (decodedStrings[index] == null)
		{
			final char[] data = stringTable[index].toCharArray();
			int rot;
			// The low byte of the entry's first character selects a rotation amount from a fixed
			// table.
			switch (data[0] & 0xff)
			{
				case 0: rot = 202; break;
				case 1: rot = 189; break;
				case 2: rot = 68; break;
				case 3: rot = 173; break;
				case 4: rot = 32; break;
				case 5: rot = 160; break;
				case 6: rot = 246; break;
				case 7: rot = 222; break;
				case 8: rot = 2; break;
				case 9: rot = 93; break;
				case 10: rot = 36; break;
				case 11: rot = 193; break;
				case 12: rot = 205; break;
				case 13: rot = 0; break;
				case 14: rot = 119; break;
				case 15: rot = 140; break;
				case 16: rot = 152; break;
				case 17: rot = 243; break;
				case 18: rot = 20; break;
				case 19: rot = 81; break;
				case 20: rot = 199; break;
				case 21: rot = 150; break;
				case 22: rot = 155; break;
				case 23: rot = 132; break;
				case 24: rot = 54; break;
				case 25: rot = 235; break;
				case 26: rot = 213; break;
				case 27: rot = 100; break;
				case 28: rot = 159; break;
				case 29: rot = 95; break;
				case 30: rot = 138; break;
				case 31: rot = 23; break;
				case 32: rot = 5; break;
				case 33: rot = 21; break;
				case 34: rot = 107; break;
				case 35: rot = 25; break;
				case 36: rot = 15; break;
				case 37: rot = 97; break;
				case 38: rot = 249; break;
				case 39: rot = 221; break;
				case 40: rot = 67; break;
				case 41: rot = 225; break;
				case 42: rot = 172; break;
				case 43: rot = 51; break;
				case 44: rot = 38; break;
				case 45: rot = 157; break;
				case 46: rot = 82; break;
				case 47: rot = 90; break;
				case 48: rot = 28; break;
				case 49: rot = 194; break;
				case 50: rot = 73; break;
				case 51: rot = 61; break;
				case 52: rot = 9; break;
				case 53: rot = 215; break;
				case 54: rot = 104; break;
				case 55: rot = 3; break;
				case 56: rot = 208; break;
				case 57: rot = 251; break;
				case 58: rot = 76; break;
				case 59: rot = 196; break;
				case 60: rot = 217; break;
				case 61: rot = 200; break;
				case 62: rot = 133; break;
				case 63: rot = 120; break;
				case 64: rot = 169; break;
				case 65: rot = 16; break;
				case 66: rot = 255; break;
				case 67: rot = 190; break;
				case 68: rot = 167; break;
				case 69: rot = 22; break;
				case 70: rot = 137; break;
				case 71: rot = 239; break;
				case 72: rot = 229; break;
				case 73: rot = 29; break;
				case 74: rot = 121; break;
				case 75: rot = 12; break;
				case 76: rot = 242; break;
				case 77: rot = 55; break;
				case 78: rot = 75; break;
				case 79: rot = 162; break;
				case 80: rot = 19; break;
				case 81: rot = 147; break;
				case 82: rot = 142; break;
				case 83: rot = 56; break;
				case 84: rot = 17; break;
				case 85: rot = 163; break;
				case 86: rot = 86; break;
				case 87: rot = 240; break;
				case 88: rot = 135; break;
				case 89: rot = 201; break;
				case 90: rot = 216; break;
				case 91: rot = 88; break;
				case 92: rot = 219; break;
				case 93: rot = 146; break;
				case 94: rot = 98; break;
				case 95: rot = 191; break;
				case 96: rot = 178; break;
				case 97: rot = 4; break;
				case 98: rot = 83; break;
				case 99: rot = 151; break;
				case 100: rot = 181; break;
				case 101: rot = 226; break;
				case 102: rot = 111; break;
				case 103: rot = 128; break;
				case 104: rot = 168; break;
				case 105: rot = 118; break;
				case 106: rot = 234; break;
				case 107: rot = 31; break;
				case 108: rot = 78; break;
				case 109: rot = 52; break;
				case 110: rot = 182; break;
				case 111: rot = 40; break;
				case 112: rot = 139; break;
				case 113: rot = 102; break;
				case 114: rot = 253; break;
				case 115: rot = 46; break;
				case 116: rot = 250; break;
				case 117: rot = 177; break;
				case 118: rot = 1; break;
				case 119: rot = 127; break;
				case 120: rot = 115; break;
				case 121: rot = 238; break;
				case 122: rot = 143; break;
				case 123: rot = 103; break;
				case 124: rot = 124; break;
				case 125: rot = 174; break;
				case 126: rot = 209; break;
				case 127: rot = 130; break;
				case 128: rot = 45; break;
				case 129: rot = 195; break;
				case 130: rot = 154; break;
				case 131: rot = 179; break;
				case 132: rot = 105; break;
				case 133: rot = 158; break;
				case 134: rot = 39; break;
				case 135: rot = 123; break;
				case 136: rot = 72; break;
				case 137: rot = 62; break;
				case 138: rot = 92; break;
				case 139: rot = 134; break;
				case 140: rot = 149; break;
				case 141: rot = 35; break;
				case 142: rot = 80; break;
				case 143: rot = 203; break;
				case 144: rot = 223; break;
				case 145: rot = 156; break;
				case 146: rot = 145; break;
				case 147: rot = 122; break;
				case 148: rot = 176; break;
				case 149: rot = 186; break;
				case 150: rot = 187; break;
				case 151: rot = 60; break;
				case 152: rot = 244; break;
				case 153: rot = 129; break;
				case 154: rot = 48; break;
				case 155: rot = 84; break;
				case 156: rot = 192; break;
				case 157: rot = 10; break;
				case 158: rot = 87; break;
				case 159: rot = 237; break;
				case 160: rot = 230; break;
				case 161: rot = 18; break;
				case 162: rot = 197; break;
				case 163: rot = 247; break;
				case 164: rot = 71; break;
				case 165: rot = 94; break;
				case 166: rot = 136; break;
				case 167: rot = 171; break;
				case 168: rot = 96; break;
				case 169: rot = 117; break;
				case 170: rot = 91; break;
				case 171: rot = 231; break;
				case 172: rot = 99; break;
				case 173: rot = 69; break;
				case 174: rot = 112; break;
				case 175: rot = 207; break;
				case 176: rot = 148; break;
				case 177: rot = 33; break;
				case 178: rot = 11; break;
				case 179: rot = 108; break;
				case 180: rot = 218; break;
				case 181: rot = 110; break;
				case 182: rot = 125; break;
				case 183: rot = 59; break;
				case 184: rot = 161; break;
				case 185: rot = 153; break;
				case 186: rot = 212; break;
				case 187: rot = 101; break;
				case 188: rot = 228; break;
				case 189: rot = 79; break;
				case 190: rot = 53; break;
				case 191: rot = 26; break;
				case 192: rot = 206; break;
				case 193: rot = 50; break;
				case 194: rot = 227; break;
				case 195: rot = 126; break;
				case 196: rot = 106; break;
				case 197: rot = 245; break;
				case 198: rot = 89; break;
				case 199: rot = 236; break;
				case 200: rot = 166; break;
				case 201: rot = 30; break;
				case 202: rot = 254; break;
				case 203: rot = 183; break;
				case 204: rot = 164; break;
				case 205: rot = 47; break;
				case 206: rot = 116; break;
				case 207: rot = 232; break;
				case 208: rot = 220; break;
				case 209: rot = 175; break;
				case 210: rot = 184; break;
				case 211: rot = 24; break;
				case 212: rot = 77; break;
				case 213: rot = 63; break;
				case 214: rot = 37; break;
				case 215: rot = 58; break;
				case 216: rot = 188; break;
				case 217: rot = 49; break;
				case 218: rot = 204; break;
				case 219: rot = 224; break;
				case 220: rot = 170; break;
				case 221: rot = 74; break;
				case 222: rot = 41; break;
				case 223: rot = 57; break;
				case 224: rot = 131; break;
				case 225: rot = 42; break;
				case 226: rot = 65; break;
				case 227: rot = 6; break;
				case 228: rot = 85; break;
				case 229: rot = 113; break;
				case 230: rot = 70; break;
				case 231: rot = 7; break;
				case 232: rot = 64; break;
				case 233: rot = 13; break;
				case 234: rot = 210; break;
				case 235: rot = 114; break;
				case 236: rot = 165; break;
				case 237: rot = 252; break;
				case 238: rot = 43; break;
				case 239: rot = 185; break;
				case 240: rot = 44; break;
				case 241: rot = 66; break;
				case 242: rot = 211; break;
				case 243: rot = 233; break;
				case 244: rot = 214; break;
				case 245: rot = 8; break;
				case 246: rot = 248; break;
				case 247: rot = 180; break;
				case 248: rot = 241; break;
				case 249: rot = 27; break;
				case 250: rot = 141; break;
				case 251: rot = 34; break;
				case 252: rot = 109; break;
				case 253: rot = 144; break;
				case 254: rot = 198; break;
				default: rot = 14; break;
			}
			// The low byte and the next byte of cmpId, each reduced by rot modulo 256, seed two
			// running keys. Example: a low byte of 10 with rot 20 gives 10 - 20 + 256 = 246.
			int trgId = (cmpId & 0xff) - rot;
			if (trgId < 0)
			{
				trgId += 256;
			}
			int srcId = ((cmpId & 0xffff) >>> 8) - rot;
			if (srcId < 0)
			{
				srcId += 256;
			}
			// Even positions use the first key and odd positions the second. After each character
			// its key is rotated right by 3 within 8 bits and XORed with the character just
			// produced.
			for (int i = 0; i < data.length; i++)
			{
				final int pos = i % 2;
				if (pos == 0)
				{
					data[i] ^= trgId;
					trgId = (((trgId >>> 3) | (trgId << 5)) ^ data[i]) & 0xff;
				}
				else
				{
					data[i] ^= srcId;
					srcId = (((srcId >>> 3) | (srcId << 5)) ^ data[i]) & 0xff;
				}
			}
			// The result is interned and cached before it is returned, so later calls share one
			// String instance.
			decodedStrings[index] = new String(data).intern();
		}
		return decodedStrings[index];
	}
}
