/*
 * Builds the session editor page of a catalog item as markup appended to the transaction's page
 * buffer. execute reads request parameters, stores the item and session ids in the user's
 * preferences, loads the item and writes header, styles, images, script and a navigation row. It
 * then hands over to writeRecordSessions for ROOT items or writeCourseSections for other kinds,
 * and those write the pickers, action links and a numbered menu. They record menu positions in
 * instance fields that writeNavigationLinks reads afterwards, so the section writers must run
 * first on the same instance. Fixed markup, parameter names and message keys all come from text(),
 * which fills a static cache lazily.
 */
package com.lorlator.tx.catalog;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.Course;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.catalog.access.CourseEditPermission;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.program.StatusTableBuilder;
import com.lorlator.appl.payment.PaymentStatusLookup;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.audit.AuditLogger;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.catalog.CatalogAction;
import com.lorlator.catalog.CourseFeatures;
import com.lorlator.catalog.DynamicAttributeMapper;
import com.lorlator.catalog.EditEnrollmentRestriction;
import com.lorlator.catalog.SessionAction;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.launcher.VirtualClassroomLauncherRegistry;
import com.lorlator.custom.porsche.tx.catalog.EditSessionAdditionalInfo;
import com.lorlator.dao.appl.course.CourseItemDao2;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.screen.Layout;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.catalog.SetCatalogEditor;
import com.lorlator.tx.catalog.util.EditorMenus;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.SessionView;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.PageWriter;
import com.lorlator.util.SessionPreferences;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.restriction.RestrictionTarget;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.form.SelectField;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Input;

/**
 * Editor page for the sessions of a catalog item: session pickers, session actions and the menu of session editors.
 */
public final class EditSessionDetails implements Transaction
{
	//menu position of a link, by page key
	private final Map<String, Integer> positionsByKey = Maps.newHashMap();
	/**
	 * Set to the number of the second of the two auto enrollment links, read before the increment,
	 * so it equals the number that link is written with.
	 */
	private int ixAutoEnrol = Integer.MAX_VALUE;  //stays MAX_VALUE while no auto enrollment link is written
	/**
	 * writeCourseSections overwrites this with the number of its first menu link;
	 * writeRecordSessions leaves it at 1, which is also the first number it hands out.
	 */
	private int ixDefault = 1;			//menu position selected by default
	/**
	 * Overwritten with the number of the editable-course link when writeCourseSections writes it;
	 * otherwise 2 is what writeNavigationLinks selects for the extra flag.
	 */
	private int ixExtra = 2;
	/**
	 * Assigned only for PRIMARY or SPECIAL kinds, which is why writeNavigationLinks tests
	 * ixSpecial > -1 before using it.
	 */
	private int ixSpecial = -1;			//-1 while no special link is written

	//first-stage strings and the cache of fully decoded strings
	private static final String[] encodedStrings;
	/**
	 * Indexed like encodedStrings; a null slot means text() has not yet produced that entry.
	 */
	private static final String[] decodedStrings;

	/**
	 * Runs once at class load: the first call fills slots from 0 and returns how many it wrote,
	 * and the second call continues from that count, so both blobs share one 210-slot array.
	 */
	static
	{
		String[] strings = new String[210];
		int count = decodeBlob( "", '\t', 165, strings, 0 );
		decodeBlob( "", '&', 81, strings, count );
		encodedStrings = strings;
		// Starts with every slot null, so each entry is computed on its first text() call and read
		// from this array afterwards.
		decodedStrings = new String[210];
	}

	/**
	 * Writes the page in one pass, and the order of appends is the order on the page; the section
	 * writer must finish before writeNavigationLinks, because it reads the positions that writer
	 * stores.
	 */
	@Override
	public final void execute( TransactionContext context )
	{
		// Every helper below appends to this same buffer taken from the context, rather than to a
		// buffer of its own.
		StringBuilder buffer = context.getPageBuffer();
		// Read once here for the navigation row and the section choice; the helpers read the
		// primary or secondary mode again for themselves.
		int primaryMode = SetCatalogEditor.getPrimaryMode();

		UserSession     userSession     = context.getUserSession();
		ResourceBundle  rb              = context.getBundle();
		Connection      catalogItemConn = context.getConnection();
		String          baseUrl         = context.getBaseUrl();
		String          sItemID         = context.getStringParameter( text( -20389, -2171 ) );
		String          pageId          = context.getStringParameter( text( -20362, 31695 ) );
		String          sCourseID       = context.getStringParameter( text( -20463, -14577 ) );
		// These three yes/no flags and sTab later decide which menu entry writeNavigationLinks
		// selects and which page writeActionBlock links to.
		boolean         autoReload      = context.getYnParameter( text( -20473, 836 ) );
		boolean         extra           = context.getYnParameter( text( -20379, -19350 ) );
		boolean         specialExist 	= context.getYnParameter( text( -20323, 30963 ) );
		String		sTab		= context.getStringParameter( text( -20472, 9231 ) );

		// Made of a fixed fragment plus the yes/no text of a fourth flag; it is appended to the
		// editor urls below so the flag is passed on to the next page.
		String  sSuffix = text( -20312, -31674 ) + BooleanStrings.toYesNo( context.getYnParameter( text( -20264, -24496 ) ) );

		SessionPreferences  userSettings  = userSession.getPreferences();
		Course       catalogItem   = null;

		// The ids are stored before the item is loaded; the section writers may later overwrite
		// the stored session id with the session they choose.
		userSettings.setCourseId( sItemID );
		userSettings.setSessionId( sCourseID );
		// Switches to the detail view when a session id is given or when the current view is not
		// the session list, so the list view is kept only for a blank session id while the list is
		// already shown.
		if( !Strings.isNullOrEmpty( sCourseID ) || !SessionView.SESSION_LIST.equals( userSession.getPreferences().getView() ) )
		{
			userSettings.setView( SessionView.SESSION_DETAIL );
		}
		// The loaded item supplies title, revision, kind and code to the page and decides below
		// which section writer runs.
		catalogItem = userSettings.loadCourse( catalogItemConn, sItemID );

		ContextManager cm = context.getContextManager();
		Layout layout = context.getLayout();
		layout.writeEditorHeader( text( -20444, 32592 ), context );

		// Only with a session id is the access recorded; recordAdministrativeEntry then narrows
		// this further to ROOT items.
		if( sCourseID != null )
		{
			// Passes the assignment id, or null when the context has none, so the access is
			// recorded even without an assignment.
			cm.getAssignmentService().recordCourseAccess
			(
				context.assignmentId().orNull(),
				sItemID,
				sCourseID,
				catalogItem.getTitle(),
				catalogItem.getRevision()
			);

			recordAdministrativeEntry( context, sItemID, sCourseID, catalogItem.getKind() );
		}

		// Styles, images, the page-name script and the toolbar share one block opened and closed
		// here.
		PageWriter.openBlock( buffer );
		writeEditorStyles( buffer );
		writeEditorImages( buffer, context.getLayout() );
		// The script receives a page name built from a fixed prefix, the item id and sSuffix.
		writeScriptBlock( buffer, text( -20345, 3409 ) + sItemID + sSuffix );
		EditorMenus.writeToolbar( buffer, userSession.getPreferences(), 16 );
		EditorMenus.closeToolbar( buffer );
		PageWriter.closeBlock( buffer );

		// A non-blank pageId must match a CatalogAction constant name, because Enum.valueOf throws
		// IllegalArgumentException for any other value.
		if( !Validate.isBlank( pageId ) ) {
			String sPageName = CatalogAction.valueOf( pageId ).getMessage( rb );
			buffer.append( text( -20408, -5666 ) ).append( sPageName ).append( text( -20410, -27216 ) );
		}

		buffer.append( text( -20261, -27809 ) );
		buffer.append( text( -20354, -543 ) );
		buffer.append( text( -20434, -23749 ) );

		//navigation row
		boolean show_multi_edit = context.getContextManager().getConfiguration().getFeatures().isMultiEditEnabled();
		// With multi edit on, the first link carries the session id and a nonzero primary mode
		// adds a second one without it; with multi edit off, only the link without the session id
		// is written.
		if( CourseEditPermission.canEditCourse( userSession, catalogItemConn, sItemID ) )
		{
			if( show_multi_edit ) {
				EditorMenus.writeNavLink( buffer, userSession.getPreferences(), rb.getString( text( -20384, -5190 ) ), baseUrl + text( -20314, -32229 ) + sItemID + sSuffix + text( -20287, -5477 ) + sCourseID );
				if( primaryMode != 0 ) {
					EditorMenus.writeNavLink( buffer, userSession.getPreferences(), rb.getString( text( -20384, -5190 ) ), baseUrl + text( -20314, -32229 ) + sItemID + sSuffix );
				}
			}
			else
				EditorMenus.writeNavLink( buffer, userSession.getPreferences(), rb.getString( text( -20384, -5190 ) ), baseUrl + text( -20314, -32229 ) + sItemID + sSuffix );
		}

		// Written as plain text rather than a link, and only when the user may edit this session.
		if( CatalogAccessChecker.canEditSession( userSession, catalogItemConn, sItemID, sCourseID ) )
			EditorMenus.writeNavText( buffer, userSession.getPreferences(), rb.getString( text( -20372, 16326 ) ) );

		// Writes the item's title and code between fixed fragments.
		buffer.append( text( -20454, -29644 ) ).append( catalogItem.getTitle() ).append( text( -20390, 9973 ) ).append( catalogItem.getCode() ).append( text( -20413, -10544 ) );
		buffer.append( text( -20298, 12444 ) );
		buffer.append( text( -20465, -19435 ) );

		//url parameters of the selected session
		String tgid2 = ( sCourseID == null ) ? "" : text( -20339, -2635 ) + sCourseID;
		// Session part, then item part, then sSuffix; this longer suffix is passed to the section
		// writers as their sSuffix, while the short one travels as sSuffix1.
		String sSuffix2 = tgid2 + text( -20416, 30609 ) + sItemID + sSuffix;
		String sForceTab = context.getStringParameter( text( -20462, -2254 ) );
		// The force-tab parameter is appended only when present, so every link built from sSuffix2
		// reopens that tab.
		if( sForceTab != null )
			sSuffix2 = sSuffix2 + text( -20399, 4170 ) + sForceTab;

		// ROOT items get the record sessions and, with a nonzero primary mode, the course sections
		// after them; every other kind gets only the course sections.
		if( catalogItem.getKind() == Module.ROOT ) {
			writeRecordSessions( catalogItem, context, sItemID, sCourseID, sSuffix2, sSuffix, autoReload, sTab, show_multi_edit );
			if( primaryMode != 0 )
				writeCourseSections( catalogItem, context, sItemID, sCourseID, sSuffix2, sSuffix, autoReload, extra, specialExist, sTab, show_multi_edit );
		}
		else
			writeCourseSections( catalogItem, context, sItemID, sCourseID, sSuffix2, sSuffix, autoReload, extra, specialExist, sTab, show_multi_edit );

		buffer.append( text( -20321, 9256 ) );
		buffer.append( text( -20336, -9706 ) );
		buffer.append( text( -20387, -30125 ) );
		// The fragment written two lines above is written again here to close the second part of
		// the layout.
		buffer.append( text( -20336, -9706 ) );
		buffer.append( text( -20302, -19564 ) );

		//write right menu
		writeNavigationLinks( buffer, autoReload, extra, specialExist, sTab );

		// Closing markup, written after the menu selection so it ends the page.
		buffer.append( text( -20400, -4532 ) );
	}


	/**
	 * Writes an administrative enrollment entry of the current user for a session of a record.
	 */
	private void recordAdministrativeEntry( TransactionContext context, String itemId, String courseId, Module navPage )
	{
		// execute already calls this only when a session id is given; this check limits it further
		// to ROOT items.
		if( navPage != Module.ROOT )
			return;

		TranscriptDao2 enrDao = new TranscriptDao2( context.getConnection(), context.getContextManager().getAssignmentService() );
		// context.assignmentId().get() needs an assignment to be present, since Guava's
		// Optional.get throws IllegalStateException when absent; the entry is created with the
		// ordinal of ADMINISTRATIVE_ENTRY as status.
		String sEntryID = enrDao.createAdministrativeEntry( context.assignmentId().get(),  itemId, courseId, navPage, CourseStatus.ADMINISTRATIVE_ENTRY.ordinal() );
		// A null id means no entry was created, so the status table and the assignment are left
		// untouched.
		if( sEntryID == null )
			return;

		// The logger is bound to the audit log and the assignment id and is handed to the status
		// table update that follows.
		AuditLogger lock = AuthSessionFactory.create( context.getContextManager().getAuditLog(), context.assignmentId().get() );
		StatusTableBuilder.update( null, context.getConnection(), itemId, courseId, sEntryID, lock );
		// Refreshes the assignment after the update so that the rest of the request sees the new
		// entry.
		context.assignment().get().refresh( context.getContextManager(), context.getConnection() );
	}

	/**
	 * Writes pickers and menu for a ROOT item, whose sessions are known by id through the record
	 * container; sSuffix already holds session, item and flag parts, while sSuffix1 holds only the
	 * flag part.
	 */
	private void writeRecordSessions( Course catalogItem, TransactionContext context, final String sItemID, String sCourseID, String sSuffix, String sSuffix1, boolean reload, String sTab, boolean showMulti )
	{
		MessageBundle rb = context.getBundle();
		Connection catalogfItemConn = context.getConnection();
		int primaryMode = SetCatalogEditor.getPrimaryMode();
		StringBuilder buffer = context.getPageBuffer();
		ContextManager cm = context.getContextManager();
		UserSession us = context.getUserSession();

		// Menu numbers start at 1 and every written link takes the next one, so numbers are
		// consecutive in page order.
		int actuIx = 1;

		//sessions the user may edit
		ImmutableList<String> userSessions;

		ContainerNode record = catalogItem.getSessionContainer();
		List<String> allSessions = record.getSessionIds( catalogfItemConn );

		// Users who may manage sessions of the item also get the add link and, in primary mode 0,
		// every session of the record.
		boolean hasOverall = CourseEditPermission.canManageSessions( cm.getSystemSettings(), us, catalogfItemConn, sItemID );
		PermittedObjectPool accessPool = context.getPermittedObjectPool();

		// Three cases: managers in primary mode 0 get all sessions; users with session editor
		// module access and a non-empty record get the sessions the permitted object pool allows,
		// or none in a nonzero primary mode; everyone else gets none.
		if( hasOverall && primaryMode == 0 )
			userSessions = ImmutableList.copyOf( allSessions );
		else if( us.getAccessRights().hasModuleAccess( AccessRight.MODULE_SESSION_EDITOR ) && !allSessions.isEmpty() )
		{
			// Both transform functions return their input unchanged, so the result is the
			// permitted ids copied into an ImmutableList.
			userSessions = FluentIterable
			.from
			(
				CatalogAccessChecker.filterPermitted
				(
					accessPool,
					FluentIterable
					.from( allSessions )
					.transform( new Function<String, String>()
					{
						@Override
						public String apply( String sessionId )
						{   return sessionId; }
					} )
					.toList()
				)
			)
			.transform
			(
				new Function<String, String>()
				{   @Override
					public String apply( String parentRight )
					{   return parentRight; }
				}
			)
			.toList();
			if( primaryMode != 0 )
				userSessions = ImmutableList.of();
		}
		else
			userSessions = ImmutableList.of();

		// With no editable sessions the no-sessions title is written; non-managers stop after the
		// reload block, and managers get the add link and stop only in primary mode 0.
		if( userSessions.isEmpty() )
		{
			writeTitledBlock( buffer, rb.getString( text( -20328, 9031 ) ), null );
			buffer.append( text( -20423, -20582 ) );

			if( hasOverall == false )
			{
				writeOptionalBlock( sSuffix1, reload, buffer, cm, sItemID );
				return;
			}
			buffer.append( text( -20326, -6625 ) );
			buffer.append( buildAddLink( context ) );
			buffer.append( text( -20387, -30125 ) );

			if( primaryMode == 0 )
			{
				writeOptionalBlock( sSuffix1, reload, buffer, cm, sItemID );
				return;
			}

		}

		if( !SessionView.SESSION_LIST.equals( us.getPreferences().getView() ) )
			us.getPreferences().setSessionId( sCourseID );

		// Taken from the request parameter if it parses as an integer, else from the selected
		// session, else null.
		Integer tmpConfigType = resolveSessionType( context, catalogfItemConn, sItemID, sCourseID );

		Map<Integer, List<String>> sessionsByTypeId   = new TreeMap<Integer, List<String>>();
		Map<String, String>      sessionNamesById    = new TreeMap<String, String>();
		// Groups the editable session ids by session type code and collects their display names.
		fillRecordMaps( record, userSessions, sessionsByTypeId, sessionNamesById );
		// Fallback when no type was resolved or no editable session has it: without a session id
		// the lowest type key wins (TreeMap order), or 0 for an empty map; with one, that
		// session's type code, else the same first key. Example: keys {2, 5}, no session id, gives
		// 2.
		if( tmpConfigType == null || sessionsByTypeId.get( tmpConfigType ) == null )
		{
			int firstType = sessionsByTypeId.isEmpty() ? 0 : sessionsByTypeId.keySet().iterator().next();
			tmpConfigType = sCourseID == null ? Integer.valueOf( firstType ) : record.findSession( sCourseID ).transform( new Function<CourseFilter, Integer>()
			{
				@Override
				public Integer apply( CourseFilter session ) {
					return session.getSessionType().getCode();
				}
			} ).or( Integer.valueOf( firstType ) );
		}

		//picking list for session
		List<String> tmpSessions = sessionsByTypeId.get( tmpConfigType );
		// Sized by the sessions of the chosen type, or 0 when that type has none; a nonzero
		// primary mode copies only the first entry and leaves the remaining slots null.
		String[] sessionsByType = new String[tmpSessions == null ? 0 : tmpSessions.size()];
		String[] sessionNameByType = new String[sessionsByType.length];
		int count = 0;
		while(count<sessionsByType.length)
		{
			String value = tmpSessions.get(count);
			sessionsByType[count] = value;
			sessionNameByType[count] = sessionNamesById.get(sessionsByType[count]);
			count++;
			if( primaryMode != 0 ) break;
		}

		// The script arrays of all types are written before the pickers, so a type change in the
		// browser can fill the session list without a new request.
		writeSessionRows( buffer, sessionsByTypeId, sessionNamesById );

		// Filled in ascending key order from the TreeMap; a nonzero primary mode fills only the
		// first slot.
		String[] sessionTypes       = new String[sessionsByTypeId.size()];
		String[] sessionTypesText   = new String[sessionsByTypeId.size()];
		{
			int i = 0;
			for( Integer e: sessionsByTypeId.keySet() )
			{
				sessionTypes[i] = String.valueOf( e );
				// The label comes from AudienceType.fromOrdinal of the type key in the user's
				// locale.
				sessionTypesText[i++] = AudienceType.fromOrdinal( e.intValue() ).getLabel( context.getLocale() );
				if( primaryMode != 0 ) break;
			}
		}
		// Type picker: the current type is selected, or the empty string when none was resolved,
		// and an onchange attribute is attached.
		pick_a_session_type
		(
			buffer,
			rb.getString( text( -20433, -8452 ) ),
			text( -20293, 9083 ),
			sessionTypes,
			sessionTypesText,
			tmpConfigType == null ? "" : tmpConfigType.toString(),
			text( -20303, -15023 ),
			context,
			sSuffix1,
			showMulti
		);

		// Session picker for the chosen type with the request's session selected; null attrs means
		// no onchange handler is set.
		pick_a_session_type
		(
			buffer,
			rb.getString( text( -20317, 22549 ) ),
			text( -20401, 18289 ),
			sessionsByType,
			sessionNameByType,
			sCourseID,
			null,
			context,
			sSuffix1,
			showMulti
		);

		buffer.append( text( -20300, -5328 ) );
		buffer.append( text( -20414, -23478 ) );
		writeBackButton( buffer, context );
		buffer.append( text( -20464, -32432 ) );

		//add link that creates a new session
		if( hasOverall )
			buffer.append( buildAddLink( context ) );

		buffer.append( text( -20424, 26568 ) );

		//links of the selected session
		if( sCourseID != null )
		{
			buffer.append( text( -20423, -20582 ) );
			EditorMenus.writeMenuTitle( buffer, rb.getString( text( -20420, 8754 ) ) );

			// First link of the menu, numbered 1, which matches the default ixDefault keeps for
			// ROOT items.
			EditorMenus.writeMenuLink( buffer, text( -20427, -21779 ) + sSuffix, actuIx++, rb.getString( text( -20442, -4039 ) ), context.getLayout() );
			// Enrollment restrictions are opened for the Session target through the shared link
			// prefix.
			EditorMenus.writeMenuLink( buffer, EditEnrollmentRestriction.LINK_PREFIX + sSuffix + text( -20461, -26916 ) + RestrictionTarget.Session.toString(), actuIx++, rb.getString( text( -20349, 25132 ) ), context.getLayout() );
			if (context.getContextManager().getConfiguration().getFeatures().isAdditionalInfoEnabled()){
				EditorMenus.writeMenuLink( buffer, EditSessionAdditionalInfo.LINK_PREFIX + sSuffix, actuIx++, rb.getString( text( -20449, -17569 ) ), context.getLayout() );
			}
			AccessRights accessRights = context.getUserSession().getAccessRights();
            if( accessRights.hasRight( AccessRight.RO_ALL_KINDS_OF_PAYMENT ) )
                EditorMenus.writeMenuLink( buffer, text( -20455, -19350 ) + sSuffix, actuIx++, rb.getString( text( -20459, 8141 ) ), context.getLayout() );

			// This link uses the short sSuffix1 plus the session id rather than the full suffix.
			if( catalogItem.getKind().isClassroomBased() )
                EditorMenus.writeMenuLink( buffer, text( -20452, 23640 ) + sSuffix1 + text( -20361, -29897 ) + sCourseID, actuIx++, rb.getString( text( -20363, -9326 ) ), context.getLayout() );
            EditorMenus.writeMenuLink( buffer, text( -20395, 26448 ) + sSuffix, actuIx++, rb.getString( text( -20411, -25326 ) ), context.getLayout() );

			// The number is taken before the increment and stored under the link's page key, so a
			// later request whose tab names this key selects it; after six links it is 7.
			int idxOfDtailsOfCourse = actuIx++;
			positionsByKey.put( text( -20396, -31633 ), idxOfDtailsOfCourse );
			EditorMenus.writeMenuLink( buffer, text( -20396, -31633 ) + sSuffix, idxOfDtailsOfCourse, rb.getString( text( -20270, 20248 ) ), context.getLayout() );
			EditorMenus.writeMenuLink( buffer, text( -20374, 13629 ) + sSuffix, actuIx++, rb.getString( text( -20267, 19009 ) ), context.getLayout() );
			EditorMenus.writeMenuLink( buffer, text( -20337, 10004 ) + sSuffix, actuIx++, rb.getString( text( -20476, -19553 ) ), context.getLayout() );

			// Written only when expenses are not hidden and the user holds COST_ACCOUNTING.
			if( !cm.getConfiguration().getFeatures().isExpenseHidden()
            && accessRights.hasRight( AccessRight.COST_ACCOUNTING ) )
				EditorMenus.writeMenuLink( buffer, text( -20301, 31709 ) + sSuffix, actuIx++, rb.getString( text( -20309, -16868 ) ), context.getLayout() );

			EditorMenus.writeMenuLink( buffer, text( -20268, -22058 ) + sSuffix, actuIx++, rb.getString( text( -20404, 11134 ) ), context.getLayout() );
			EditorMenus.writeMenuLink( buffer, text( -20397, -28666 ) + sSuffix, actuIx++, rb.getString( text( -20369, 12054 ) ), context.getLayout() );

			// Needs both the coupon setting enabled and the EDIT_COURSE_COUPON right.
			if( cm.getSystemSettings().couponConfig.isEnabled()
            && accessRights.hasRight( AccessRight.EDIT_COURSE_COUPON ) )
                EditorMenus.writeMenuLink( buffer, text( -20475, -9240 ) + sSuffix, actuIx++, rb.getString( text( -20333, 32526 ) ), context.getLayout() );

			EditorMenus.writeMenuLink( buffer, text( -20466, 18471 ) + sSuffix, actuIx++, rb.getString( text( -20373, 5103 ) ), context.getLayout() );
			EditorMenus.writeMenuLink( buffer, text( -20320, 27080 ) + sSuffix, actuIx++, rb.getString( text( -20305, 31413 ) ), context.getLayout() );
			EditorMenus.writeMenuLink( buffer, text( -20365, 25802 ) + sSuffix, actuIx++, rb.getString( text( -20398, -16029 ) ), context.getLayout() );

			buffer.append( text( -20423, -20582 ) );
			EditorMenus.writeMenuTitle( buffer, rb.getString( text( -20329, -288 ) ) );
			// Two links are written and ixAutoEnrol takes the second's number; starting at 15, the
			// first gets 15, ixAutoEnrol becomes 16, the second gets 16 and actuIx ends at 17.
			if( accessRights.hasRight( AccessRight.AUTO_ENROLL ) )
			{
				EditorMenus.writeMenuLink( buffer, text( -20437, 9637 ) + sSuffix, actuIx++, rb.getString( text( -20324, 12869 ) ), context.getLayout() );
				ixAutoEnrol = actuIx;
				EditorMenus.writeMenuLink( buffer, text( -20439, 19608 ) + sSuffix, actuIx++, rb.getString( text( -20307, 7095 ) ), context.getLayout() );
			}
			EditorMenus.writeMenuLink( buffer, text( -20331, 31339 ) + sSuffix, actuIx++, rb.getString( text( -20417, 15378 ) ), context.getLayout() );
			if( accessRights.hasRight( AccessRight.KNOWLEDGE_CENTER ) )
			{
				// Url carrying session id, the kind's url code and item id, written through
				// writeSectionIcon with its own menu number.
				StringBuilder addlink = new StringBuilder( 100 );
				addlink
				.append( cm.toUrl( text( -20386, 28956 ) ) )
				.append( text( -20377, 14962 ) )
				.append( sCourseID )
				.append( text( -20366, -13324 ) )
				.append( catalogItem.getKind().getUrlCode() )
				.append( text( -20416, 30609 ) )
				.append( sItemID )
				.append( text( -20310, -19739 ) );
				writeSectionIcon( buffer, addlink.toString(), actuIx++, 0, rb.getString( text( -20478, -8896 ) ), context.getLayout() );
			}

			// After the menu, a link block points to the auto enrollment page, the tab page or the
			// first menu page, as writeFallbackLink decides.
			writeFallbackLink( sSuffix, reload, buffer, cm, sTab );
		}

		// The reload script also follows a written menu; the early returns above write it
		// themselves before leaving.
		writeOptionalBlock( sSuffix1, reload, buffer, cm, sItemID );
	}


	/**
	 * Writes the session pickers, session actions and the menu of session editors of a course.
	 */
	private void writeCourseSections( Course catalogItem, TransactionContext context, String sItemID, String sCourseID, String sSuffix, String sSuffix1, boolean reload, boolean extra, boolean specialExist, String sTab, boolean showMulti )
	{
		MessageBundle rb = context.getBundle();
		Connection catalogfItemConn = context.getConnection();
		// Unlike writeRecordSessions, this method branches on the secondary mode.
		int secondaryMode = SetCatalogEditor.getSecondaryMode();

		StringBuilder           buffer  = context.getPageBuffer();
		ContextManager          cm      = context.getContextManager();
		UserSession				us      = context.getUserSession();
		StringBuilder			sSession= new StringBuilder( 100 );
		int 					actuIx  = 1;


		ContainerNode   course       = catalogItem.getSessionContainer();
		// Copies the session objects into a list so the first can be taken by position below.
		List<CourseFilter> mySessions  = new ArrayList<CourseFilter>( course.getSessions().values() );

		//the course has no sessions
		if( mySessions.isEmpty() )
		{
			writeTitledBlock( buffer, rb.getString( text( -20328, 9031 ) ), null );
			buffer.append( text( -20470, 15559 ) );

			if( !CourseEditPermission.canManageSessions( cm.getSystemSettings(), us, catalogfItemConn, sItemID ) )
			{
				writeOptionalBlock( sSuffix1, reload, buffer, cm, sItemID );
				return;
			}
			buffer.append( text( -20326, -6625 ) );
			// Only NEW_SESSION is offered, since there is no session to clone or delete.
			buffer.append( buildActionLinks( context, catalogItem, sCourseID, catalogfItemConn , EnumSet.of( SessionAction.NEW_SESSION ) ) );
			buffer.append( text( -20387, -30125 ) );

			if( secondaryMode != 0 )
			{
				writeOptionalBlock( sSuffix1, reload, buffer, cm, sItemID );
				return;
			}

		}

		// Classroom-based kinds get type and session pickers and the action links; other kinds
		// skip straight to selecting their first session.
		boolean adminType = catalogItem.getKind().isClassroomBased();
		if( adminType )
		{
			//session ids by audience type
			Map<Integer, List<String>> sessionsByTypeId   = new TreeMap<Integer, List<String>>();
			Map<String, String>      sessionNamesById    = new TreeMap<String, String>();
			// Passes a null time zone to the session labels and the context's permitted object
			// pool for the permission check.
			fillSessionMaps
			(
				mySessions,
				sessionsByTypeId,
				sessionNamesById,
				context.getLocale(),
				context.getConnection(),
				null,
				context.getPermittedObjectPool(),
				context.getContextManager()
			);

			Integer configType = resolveSessionType( context, catalogfItemConn, sItemID, sCourseID );

			//picking list for session types
			String[] sessionTypes       = new String[sessionsByTypeId.size()];
			String[] sessionTypesText   = new String[sessionTypes.length];
			{
				int i = 0;
				for( Integer e: sessionsByTypeId.keySet() )
				{
					sessionTypes[i] = e.toString();
					// The key is parsed back from its string form and used as an index into
					// AudienceType.values(), so it must be a valid ordinal.
					sessionTypesText[i] = AudienceType.values()[Integer.parseInt( sessionTypes[i] )].getLabel( context.getLocale() );
					i++;
					if( secondaryMode == 0 ) break;
				}
			}

			writeSessionRows( buffer, sessionsByTypeId, sessionNamesById );

			// Falls back to the first type in the picker when no type was resolved or no permitted
			// session has it.
			if( configType == null || sessionsByTypeId.get( configType ) == null )
				configType = Integer.valueOf( sessionTypes[0] );
			pick_a_session_type
			(
				buffer,
				rb.getString( text( -20433, -8452 ) ),
				text( -20293, 9083 ),
				sessionTypes,
				sessionTypesText,
				configType.toString(),
				text( -20303, -15023 ),
				context,
				sSuffix1,
				showMulti
			);

			List<String> tmpSessions = sessionsByTypeId.get( configType );
			if( tmpSessions != null )
			{
				//picking list for session
				String[] sessionsByType = new String[tmpSessions.size()];
				String[] sessionNameByType = new String[tmpSessions.size()];

				// Copies ids and names of the chosen type; secondary mode 0 stops after the first,
				// leaving later slots null.
				int count = 0;
				while(count<tmpSessions.size())
				{
					sessionsByType[count] = tmpSessions.get(count);
					sessionNameByType[count] = sessionNamesById.get(sessionsByType[count]);
					count++;
					if( secondaryMode == 0 ) break;
				}

				pick_a_session_type
				(
					buffer,
					rb.getString( text( -20317, 22549 ) ),
					text( -20401, 18289 ),
					sessionsByType,
					sessionNameByType,
					sCourseID,
					text( -20445, 2880 ),
					context,
					sSuffix1,
					showMulti
				);
				// Stores the first listed session of the type as the session in the user's
				// preferences, whatever session the picker selects.
				us.getPreferences().setSessionId( sessionsByType[0] );
			}
			buffer.append( text( -20300, -5328 ) );
			buffer.append( text( -20414, -23478 ) );
			writeBackButton( buffer, context );
			buffer.append( text( -20464, -32432 ) );

			// Managers get new and clone; delete is added on its own check, and buildActionLinks
			// writes them in a fixed order.
			EnumSet<SessionAction> sessionActions = EnumSet.noneOf( SessionAction.class );
			if( CourseEditPermission.canManageSessions( cm.getSystemSettings(), us, catalogfItemConn, sItemID ) )
			{
				sessionActions.add( SessionAction.NEW_SESSION );
				sessionActions.add( SessionAction.CLONE_SESSION );
			}
			if( CatalogAccessChecker.canDeleteSession( us, catalogfItemConn, sItemID, sCourseID ) )
				sessionActions.add( SessionAction.DELETE_SESSION );

			buffer.append( buildActionLinks( context, catalogItem, sCourseID, catalogfItemConn, sessionActions ) );
			buffer.append( text( -20424, 26568 ) );
		}
		// For non-classroom kinds, or in secondary mode 0, the first session becomes the selected
		// one and replaces the session id from the request.
		if( !adminType || secondaryMode == 0 )
		{
			//the first session becomes the selected one
			sCourseID = Iterables.getFirst( mySessions, null ).getId();
			us.getPreferences().setSessionId( sCourseID );
			// Rebuilt like execute's sSuffix2 with the new id: for session S1 and item I9 it is
			// the session fragment, S1, the item fragment, I9, then sSuffix1.
			sSuffix = ( sCourseID == null ?  "" : text( -20339, -2635 ) + sCourseID ) + text( -20416, 30609 ) + sItemID + sSuffix1;

			String sforceTab = context.getStringParameter( text( -20462, -2254 ) );
			if( sforceTab != null )
				sSuffix = sSuffix + text( -20399, 4170 ) + sforceTab;
			// The title links to the same page as the first menu link.
			writeTitledBlock( buffer, rb.getString( text( -20271, 21871 ) ), cm.toUrl( text( -20391, -28016 ) + sSuffix ) );
		}

		// Built before the null check, but used only by the knowledge center link inside the block
		// below.
		sSession.append( cm.toUrl( text( -20386, 28956 ) ) ).append( text( -20377, 14962 ) ).append( sCourseID ).append( text( -20366, -13324 ) ).append( catalogItem.getKind().getUrlCode() ).append( text( -20416, 30609 ) ).append( sItemID );

		//links of the selected session
		if( null != sCourseID )
		{
			buffer.append( text( -20423, -20582 ) );
			EditorMenus.writeMenuTitle( buffer, rb.getString( text( -20420, 8754 ) ) );
			// The first link of this menu becomes the default selection for writeNavigationLinks.
			ixDefault = actuIx;
			EditorMenus.writeMenuLink( buffer, text( -20391, -28016 ) + sSuffix, actuIx++, rb.getString( text( -20319, 25381 ) ), context.getLayout() );

			// For SECONDARY kinds, the launcher type of the container decides which virtual
			// classroom links are added; each test adds at most one link.
			if( catalogItem.getKind() == Module.SECONDARY
            && VirtualClassroomLauncherRegistry.isTypeFour( course.getLauncherType() ) )
			{
				EditorMenus.writeMenuLink( buffer, text( -20474, -21541 ) + sSuffix, actuIx++, rb.getString( text( -20346, -24720 ) ), context.getLayout() );
			}
			if( catalogItem.getKind() == Module.SECONDARY
			&& VirtualClassroomLauncherRegistry.isTypeFive( course.getLauncherType() ) )
			{
				EditorMenus.writeMenuLink( buffer, text( -20291, 22587 ) + sSuffix, actuIx++, rb.getString( text( -20428, -5145 ) ), context.getLayout() );
			}

			// The editable-course link's number is stored for the extra flag, which
			// writeNavigationLinks selects first.
			if( CourseFeatures.isEditable( course ) )
			{
				ixExtra = actuIx;
				EditorMenus.writeMenuLink( buffer, text( -20296, 1880 ) + sSuffix, actuIx++, rb.getString( text( -20469, -19785 ) ), context.getLayout() );
			}

			if( catalogItem.getKind() == Module.SECONDARY
			&& VirtualClassroomLauncherRegistry.isTypeThree( course.getLauncherType() ) )
			{
				EditorMenus.writeMenuLink( buffer, text( -20262, -25493 ) + sSuffix, actuIx++, rb.getString( text( -20378, -1864 ) ), context.getLayout() );
			}

			if( catalogItem.getKind() == Module.SECONDARY
			&& VirtualClassroomLauncherRegistry.isTypeOne( course.getLauncherType() ) )
			{
				EditorMenus.writeMenuLink( buffer, text( -20477, 24193 ) + sSuffix, actuIx++, rb.getString( text( -20402, 22781 ) ), context.getLayout() );
			}

			if( context.getContextManager().getConfiguration().getFeatures().isAdditionalInfoEnabled() ){
				EditorMenus.writeMenuLink( buffer, EditSessionAdditionalInfo.LINK_PREFIX + sSuffix, actuIx++, rb.getString( text( -20449, -17569 ) ), context.getLayout() );
			}
			EditorMenus.writeMenuLink( buffer, EditEnrollmentRestriction.LINK_PREFIX + sSuffix + text( -20461, -26916 ) + RestrictionTarget.Session.toString(), actuIx++, rb.getString( text( -20349, 25132 ) ), context.getLayout() );

			AccessRights accessRights = us.getAccessRights();
			// LAST kinds leave out the payment, expense, coupon and one further link.
			if( accessRights.hasRight( AccessRight.RO_ALL_KINDS_OF_PAYMENT )
            && !Module.LAST.equals( catalogItem.getKind() ) )
				EditorMenus.writeMenuLink( buffer, text( -20455, -19350 ) + sSuffix, actuIx++, rb.getString( text( -20459, 8141 ) ), context.getLayout() );

            if( catalogItem.getKind().isClassroomBased() )
                EditorMenus.writeMenuLink( buffer, text( -20452, 23640 ) + sSuffix1 + text( -20361, -29897 ) + sCourseID, actuIx++, rb.getString( text( -20363, -9326 ) ), context.getLayout() );

			// Same numbering and key as in writeRecordSessions, so the tab lookup works for both
			// kinds of item.
			int idxOfDtailsOfCourse = actuIx++;
			positionsByKey.put( text( -20396, -31633 ), idxOfDtailsOfCourse );
			EditorMenus.writeMenuLink( buffer, text( -20396, -31633 ) + sSuffix, idxOfDtailsOfCourse, rb.getString( text( -20270, 20248 ) ), context.getLayout() );
			EditorMenus.writeMenuLink( buffer, text( -20350, 3294 ) + sSuffix, actuIx++, rb.getString( text( -20418, -1808 ) ), context.getLayout() );
			EditorMenus.writeMenuLink( buffer, text( -20337, 10004 ) + sSuffix, actuIx++, rb.getString( text( -20476, -19553 ) ), context.getLayout() );

			if( !cm.getConfiguration().getFeatures().isExpenseHidden()
            &&  accessRights.hasRight( AccessRight.COST_ACCOUNTING )
            && !Module.LAST.equals( catalogItem.getKind() ) )
				EditorMenus.writeMenuLink( buffer, text( -20301, 31709 ) + sSuffix, actuIx++, rb.getString( text( -20309, -16868 ) ), context.getLayout() );

            if( !Module.LAST.equals( catalogItem.getKind() ) )
                EditorMenus.writeMenuLink( buffer, text( -20268, -22058 ) + sSuffix, actuIx++, rb.getString( text( -20404, 11134 ) ), context.getLayout() );

            // Left out only for ROOT kinds.
            if( !Module.ROOT.equals( catalogItem.getKind() ) )
                EditorMenus.writeMenuLink( buffer, text( -20397, -28666 ) + sSuffix, actuIx++, rb.getString( text( -20369, 12054 ) ), context.getLayout() );

			if( cm.getSystemSettings().getCouponSettings().isEnabled()
            && accessRights.hasRight( AccessRight.EDIT_COURSE_COUPON )
            && !Module.LAST.equals( catalogItem.getKind() ) )
                EditorMenus.writeMenuLink( buffer, text( -20475, -9240 ) + sSuffix, actuIx++, rb.getString( text( -20333, 32526 ) ), context.getLayout() );

			// Only PRIMARY and SPECIAL kinds get this link, and only then is ixSpecial set.
			if( catalogItem.getKind() == Module.PRIMARY
            ||  catalogItem.getKind() == Module.SPECIAL )
			{
				ixSpecial = actuIx;
				EditorMenus.writeMenuLink( buffer, text( -20344, 5836 ) + sSuffix, actuIx++, rb.getString( text( -20294, 5071 ) ), context.getLayout() );
			}
			EditorMenus.writeMenuLink( buffer, text( -20466, 18471 ) + sSuffix, actuIx++, rb.getString( text( -20373, 5103 ) ), context.getLayout() );
            EditorMenus.writeMenuLink( buffer, text( -20320, 27080 ) + sSuffix, actuIx++, rb.getString( text( -20305, 31413 ) ), context.getLayout() );
            EditorMenus.writeMenuLink( buffer, text( -20365, 25802 ) + sSuffix, actuIx++, rb.getString( text( -20398, -16029 ) ), context.getLayout() );

			buffer.append( text( -20423, -20582 ) );
			EditorMenus.writeMenuTitle( buffer, rb.getString( text( -20329, -288 ) ) );
			// Same pair as in writeRecordSessions; ixAutoEnrol takes the number of the second
			// link.
			if( accessRights.hasRight( AccessRight.AUTO_ENROLL ) )
			{
				EditorMenus.writeMenuLink( buffer, text( -20437, 9637 ) + sSuffix, actuIx++, rb.getString( text( -20324, 12869 ) ), context.getLayout() );
				ixAutoEnrol = actuIx;
				EditorMenus.writeMenuLink( buffer, text( -20439, 19608 ) + sSuffix, actuIx++, rb.getString( text( -20307, 7095 ) ), context.getLayout() );
			}
			if( accessRights.hasRight( AccessRight.REVIEW_TRAINING_PLAN ) )
				EditorMenus.writeMenuLink( buffer, text( -20289, -12212 ) + sSuffix, actuIx++, rb.getString( text( -20311, -30281 ) ), context.getLayout() );
			if( accessRights.hasRight( AccessRight.KNOWLEDGE_CENTER ) )
				writeSectionIcon( buffer, sSession.toString(), actuIx++, 0, rb.getString( text( -20478, -8896 ) ), context.getLayout() );
			buffer.append( text( -20435, 17265 ) );
			// The default target is a fixed page with the full suffix; sTab is passed as the page
			// to prefer.
			writeActionBlock( sSuffix, reload, extra, specialExist, buffer, cm, cm.toUrl( text( -20480, -26306 ) + sSuffix ), sTab );
		}

		// Written whether or not a session menu was produced.
		writeOptionalBlock( sSuffix1, reload, buffer, cm, sItemID );
	}

	/**
	 * Writes the menu position to select: the extra, special or auto enrollment link when requested,
	 * else the position stored for the page key, else the default position.
	 */
	private void writeNavigationLinks( StringBuilder buffer, boolean reqParams, boolean showExtra, boolean specialExist, String pageId )
	{
		// With a nonzero secondary mode the first matching choice is written and the method
		// returns; in mode 0 every matching choice is written in turn and the default always
		// follows. Example: mode 1, extra off, specialExist on, ixSpecial 9, gives 9 alone.
		int mode = SetCatalogEditor.getSecondaryMode();
		PageWriter.openBlock( buffer );

		if( showExtra )
		{
			buffer.append( text( -20375, -30398 ) +  ixExtra + text( -20457, -5432 ) );
			if( mode != 0 ) {
				PageWriter.closeBlock( buffer );
				return;
			}
		}

		// Needs both the flag and a number from writeCourseSections, since ixSpecial stays -1
		// otherwise.
		if( specialExist && ixSpecial > -1 ) {
			buffer.append( text( -20375, -30398 ) +  ixSpecial + text( -20457, -5432 ) );
			if( mode != 0 ) {
				PageWriter.closeBlock( buffer );
				return;
			}
		}

		// Needs the reload flag and a number other than MAX_VALUE, which is set only when auto
		// enrollment links were written.
		if( reqParams && ixAutoEnrol != Integer.MAX_VALUE ) {
			buffer.append( text( -20375, -30398 ) +  ixAutoEnrol + text( -20457, -5432 ) );
			if( mode != 0 ) {
				PageWriter.closeBlock( buffer );
				return;
			}
		}

		// The tab name is looked up among the positions stored by the section writers; an unknown
		// name falls through to the default.
		if( pageId != null && positionsByKey.get( pageId ) != null )
		{
			buffer.append( text( -20375, -30398 ) +  positionsByKey.get( pageId ) + text( -20457, -5432 ) );
			if( mode != 0 ) {

		        PageWriter.closeBlock( buffer );
		        return;
		      }
		}
		buffer.append( text( -20375, -30398 ) +  ixDefault + text( -20457, -5432 ) );
		PageWriter.closeBlock( buffer );
	}

	/**
	 * Writes a script block only when reload is set; its url holds a fixed page, the item id and
	 * the given suffix.
	 */
	private void writeOptionalBlock( String sSuffix, boolean reload, StringBuilder buffer, ContextManager cm, String sItemID )
	{
		if ( reload ) {
			PageWriter.openBlock( buffer );
			buffer.append( text( -20297, -32621 ) ).append( cm.toUrl( text( -20385, 23309 ) ) ).append( text( -20416, 30609 ) + sItemID ).append( sSuffix ).append( text( -20338, 1833 ) );
			PageWriter.closeBlock( buffer );
		}
	}

	/**
	 * Writes the link block pointing to the auto enrollment page, the given page or the default page.
	 */
	private void writeFallbackLink( String x_g, boolean reqParams, StringBuilder buffer, ContextManager cmAccess, String pageId )
	{
		// With a nonzero secondary mode the first matching choice is used; in mode 0 the links
		// computed in the first two branches are overwritten and only the default link is written.
		int mode = SetCatalogEditor.getSecondaryMode();
		String link;
		if( reqParams )
		{
			link = cmAccess.toUrl( text( -20439, 19608 ) + x_g );
			if( mode != 0 ) {
				writeLinkBlock2( buffer, link );
				return;
			}
		}
		if( pageId != null ){
			link = cmAccess.toUrl( pageId + x_g );
			if( mode != 0 ) {
				writeLinkBlock2( buffer, link );
				return;
			}
		}

		link = cmAccess.toUrl( text( -20427, -21779 ) + x_g );
		writeLinkBlock2( buffer, link );
  }

	/**
	 * Wraps the given url between fixed fragments in its own block; both link writers finish
	 * through here.
	 */
	private void writeLinkBlock2( StringBuilder buffer, String opt_str  )
	{
		PageWriter.openBlock( buffer );
		buffer.append( text( -20370, 10751 ) );
		buffer.append( text( -20412, -22816 ) ).append( opt_str ).append( text( -20338, 1833 ) );
		buffer.append( text( -20388, -29511 ) );
		PageWriter.closeBlock( buffer );
	}

	/**
	 * Writes the link block pointing to the requested editor page, or to the given link otherwise.
	 */
	private void writeActionBlock( String sSuffix1,boolean reload, boolean extra, boolean existSpecial,StringBuilder buffer, ContextManager cm, String link, String pageId )
	{
		// With a nonzero secondary mode the first of reload, extra or special wins; in mode 0 each
		// matching branch overwrites sLink, so the tab page wins over all of them and the given
		// link stays only when nothing matches.
		int mode = SetCatalogEditor.getSecondaryMode();
		String sLink = link;
		if( reload )
		{
			sLink = cm.toUrl( text( -20439, 19608 ) + sSuffix1 );
			if( mode != 0 ) {
				writeLinkBlock2( buffer, sLink );
				return;
			}
		}
		if( extra )
		{
			sLink = cm.toUrl( text( -20296, 1880 ) + sSuffix1 );
			if( mode != 0 ) {
				writeLinkBlock2( buffer, sLink );
				return;
			}
		}
		if(existSpecial){
			sLink = cm.toUrl( text( -20344, 5836 ) + sSuffix1 );
			if( mode != 0 ) {
				writeLinkBlock2( buffer, sLink );
				return;
			}
		}
		if( pageId != null )
			sLink = cm.toUrl( pageId + sSuffix1 );
		writeLinkBlock2( buffer, sLink );
	}

	/**
	 * Returns the session type given as request parameter, else the type of the given session, else null.
	 */
	private Integer resolveSessionType( TransactionContext context, Connection catalogfItemConn, String sCtlgItm, String sCrsId )
	{
		// Any failure in the lookup reaches the outer catch and leaves through sneakyThrow
		// unchanged.
		try
		{
			try
			{
				// Integer.parseInt throws NumberFormatException for a missing or non-numeric
				// parameter, which moves the lookup to the session.
				return Integer.parseInt( context.getStringParameter( text( -20315, -24914 ) ) );
			}
			catch( Exception e1 )
			{
				// Without a session id there is no session to read a type from.
				if( sCrsId == null )
					return null;
				// Looks the session up by site id, item id and session id on the given connection.
				CourseFilter course = new ConnectionProvider( catalogfItemConn ).findSession( context.getContextManager().getAssignmentService().getSiteId(), sCtlgItm, sCrsId );
				try
				{
					if( course != null )
						return course.getSessionType().ordinal();
					return null;
				}
				catch( Exception e )
				{
					// wrapException returns the same exception, so it is rethrown as it was.
					throw wrapException( e );
				}
			}
		}
		catch( Throwable thrown )
		{
			throw sneakyThrow( thrown );
		}
	}

	//write a title, linked when a url is given
	private void writeTitledBlock( StringBuilder buffer, String title, String url )
	{
	    // With a url, the title is written as a link; a nonzero primary mode appends the plain
	    // title again after the link.
	    int mode = SetCatalogEditor.getPrimaryMode();
	    buffer.append( text( -20300, -5328 ) );
	    if( url != null )
	    {   buffer.append( text( -20364, -18509 ) ).append( url ).append( text( -20295, 5371 ) ).append( title ).append( text( -20432, -3415 ) );
	        if( mode != 0 ) buffer.append( title );
	    }
	    else
	        buffer.append( title );
	    buffer.append( text( -20387, -30125 ) );
  }

	//creates html select lists
	private void pick_a_session_type
	(
		StringBuilder buffer,
		String description,
		String sPar,
		String[] sOpts,
		String[] sOpts2,
		String selected,
		String attrs,
		TransactionContext context,
		String type,
		boolean showSelect
	)
	{
		// Value and label arrays are paired by index, so they must have the same length; the
		// selected value is marked among the options.
		buffer.append( text( -20300, -5328 ) );

		List options = HtmlUtil.buildOptions( sOpts, sOpts2, selected );
		SelectField  field   = new SelectField( sPar, description, sPar, options, context.getLocale() );
		field.getSelect().setID( text( -20479, 21724 ) );
		// The onchange handler is set only when attributes are given, as for the type pickers.
		if( attrs != null )
			field.getSelect().setOnChange( attrs );

		if( showSelect == true && StringUtils.endsWithIgnoreCase( type, "" ) )
			field.setReadOnly( true );

		// Label first, then the select, each in its own part of the layout.
		buffer.append( field.getLabel() );
		buffer.append( text( -20447, 21578 ) );
		buffer.append( text( -20300, -5328 ) );
		buffer.append( field.getSelect() );
		buffer.append( text( -20306, 30125 ) );
	}

	private void writeEditorStyles( StringBuilder buffer )
	{
	    // Each fixed style line is followed by a newline.
	    buffer.append( text( -20316, -6752 ) ).append( '\n' );
	    buffer.append( text( -20383, -19742 ) ).append( '\n' );
	    buffer.append( text( -20360, -25206 ) ).append( '\n' );
	    buffer.append( text( -20440, 24714 ) ).append( '\n' );
	    buffer.append( text( -20405, 13207 ) ).append( '\n' );
	    buffer.append( text( -20426, -25256 ) ).append( '\n' );
	    buffer.append( text( -20332, -29179 ) );
	    buffer.append( "" ).append( '\n' );
	}

	private void writeEditorImages( StringBuilder buffer, Layout layout )
	{
		buffer.append( text( -20446, 3309 ) ).append( '\n' );
		// These two images come from the layout's disabled editor images.
		buffer.append( text( -20258, 23995 ) ).append( layout.getEditorDisabledImage( text( -20430, -6936 ) ) ).append( text( -20456, 7301 ) );
		buffer.append( text( -20340, -296 ) ).append( layout.getEditorDisabledImage( text( -20342, 30793 ) ) ).append( text( -20456, 7301 ) );
		buffer.append( text( -20357, -30716 ) );
		buffer.append( text( -20352, 9822 ) );
		buffer.append( text( -20318, 26540 ) );
		buffer.append( text( -20421, -8340 ) );
		buffer.append( text( -20367, -17741 ) );
		buffer.append( text( -20443, -6725 ) );
		buffer.append( text( -20304, 23186 ) );
		buffer.append( text( -20288, -25454 ) );
		buffer.append( text( -20299, 32495 ) );
		buffer.append( text( -20468, -18306 ) );
		buffer.append( text( -20343, 26321 ) );
		buffer.append( text( -20347, 6216 ) );
		buffer.append( text( -20357, -30716 ) );
	}

	private void writeScriptBlock( StringBuilder buffer, String pageName )
	{
	    buffer.append( text( -20382, 31520 ) ).append( '\n' );
	    buffer.append( text( -20265, 26635 ) ).append( '\n' );
	    buffer.append( text( -20453, 9055 ) ).append( '\n' );
	    // The page name is the only variable part of this script.
	    buffer.append( text( -20429, 32468 ) ).append( pageName ).append( text( -20313, -27556 ) ).append( '\n' );
	    buffer.append( text( -20441, 28628 ) ).append( '\n' );
	    buffer.append( text( -20403, 15752 ) ).append( '\n' );
	    buffer.append( "" ).append( '\n' );
	}

	//writes the session ids and names of each session type as script arrays
	private void writeSessionRows( StringBuilder buffer, Map<Integer, List<String>> sessionsByTypeId, Map<String, String> sessionNamesById  )
	{
        // Each type gets an index i from 0 in key order, not its type key; names are escaped for
        // ECMAScript. A nonzero primary mode writes only the first session of the first type.
        PageWriter.openBlock( buffer );
        buffer.append( text( -20259, -26123 ) ).append( '\n' );
	    int mode = SetCatalogEditor.getPrimaryMode();
	    buffer.append( text( -20358, -19092 ) ).append( '\n' );
		int i = 0;
		for( List<String> sessions: sessionsByTypeId.values() )
		{
			StringBuilder sIds  = new StringBuilder( 150 );
			StringBuilder sNms  = new StringBuilder( 150 );

			for( String s: sessions )
			{
				sIds.append( text( -20257, 2041 ) ).append( s ).append( "" );
				sNms.append( text( -20257, 2041 ) ).append( StringEscapeUtils.escapeEcmaScript( sessionNamesById.get( s ) ) ).append( "" );
				if( mode != 0 ) break;
			}
			// deleteCharAt(0) removes the first character of the joined text, where the first
			// separator fragment starts; with an empty list it would throw
			// StringIndexOutOfBoundsException.
			sIds.deleteCharAt( 0 );
			sNms.deleteCharAt( 0 );
		    buffer.append( text( -20436, -31325 ) ).append( i ).append( text( -20292, -24972 ) ).append( sIds ).append( text( -20376, -2279 ) ).append( '\n' );
		    buffer.append( text( -20266, 12009 ) ).append( i ).append( text( -20292, -24972 ) ).append( sNms ).append( text( -20376, -2279 ) ).append( '\n' );
		    i++;
			if( mode != 0 ) break;
		}
		PageWriter.closeBlock( buffer );
	}

    //groups the permitted sessions of a course by session type and collects their display names
    private void fillSessionMaps
	(
		List<CourseFilter> mySessions, Map<Integer, List<String>> sessionsByTypeId, Map<String, String> sessionNamesById
		, Locale locale
		, Connection _cn
		, TimeZone tz
		, PermittedObjectPool pp
		, ContextManager cm
		)
	{
		// A nonzero secondary mode skips sessions the pool does not permit; in mode 0 the first
		// session is kept without the check and the loop stops after it.
		int mode = SetCatalogEditor.getSecondaryMode();

        // Loaded once and passed to every session label below.
        Map titles = PaymentStatusLookup.load( _cn, cm );

		for( CourseFilter cs_k: mySessions )
		{
			if( !CatalogAccessChecker.isPermitted( pp, cs_k.getCourseId(), cs_k.getId() ) && mode != 0 ) {
				continue;
			}
			// Sessions are keyed by the ordinal of their session type.
			Integer formatType = cs_k.getSessionType().ordinal();
			List<String> allowedSession = sessionsByTypeId.get( formatType );
			// A list is created for the first session of a type and put back after each add, so
			// later sessions of that type join it.
			if( allowedSession == null )
				allowedSession = new ArrayList<String>();
			allowedSession.add( cs_k.getId() );
			sessionsByTypeId.put( formatType, allowedSession );
			// The display name depends on locale, connection, time zone and the titles loaded
			// above.
			sessionNamesById.put( cs_k.getId(), cs_k.getLabel( locale, _cn, tz, titles ) );
			if( mode == 0 ) break;
		}
	}

	//groups the given sessions of a record by session type and collects their display names
	private void fillRecordMaps
	(
			ContainerNode record
		, List<String> userSessions
		, Map<Integer, List<String>> sessionsByTypeId
		, Map<String, String> sessionNamesById
	)
	{
		// Keys are the session type codes, not ordinals; a nonzero secondary mode skips ids the
		// record does not know, and mode 0 handles only the first id.
		int mode = SetCatalogEditor.getSecondaryMode();
		for( String sId: userSessions )
		{
			Optional<CourseFilter> s = record.findSession( sId );
			if( s.isPresent() == false && mode != 0 ) continue;
			int formatType = s.get().getSessionType().getCode();
			List<String> allowedSession = sessionsByTypeId.get( formatType );
			if( allowedSession == null )
				allowedSession = new ArrayList<String>();
			allowedSession.add( sId );
			sessionsByTypeId.put( formatType, allowedSession );
			// Display name is the session title, a fixed separator and the id.
			sessionNamesById.put( sId, s.get().getTitle() + text( -20390, 9973 ) + sId + "" );
			if( mode == 0 ) break;

		}

	}

	/**
	 * Builds the links of the allowed session actions.
	 */
	private StringBuilder buildActionLinks( ViewContext context, Course catalogItem, String sessionId, Connection conn, EnumSet<SessionAction> enSessionActions )
	{
		StringBuilder links = new StringBuilder();

		// Checked only with assertions enabled; ROOT items reach their add link through
		// buildAddLink instead.
		assert catalogItem.getKind() != Module.ROOT;

		// Links are appended in the order new, clone, delete, whichever are in the set.
		if( enSessionActions.contains( SessionAction.NEW_SESSION ) )
			links.append( buildNewSessionLink( context, catalogItem.getItemId() ) );

		if( enSessionActions.contains( SessionAction.CLONE_SESSION ) )
			links.append( buildCloneLink( context, catalogItem, sessionId ) );

		if( enSessionActions.contains( SessionAction.DELETE_SESSION ) )
			links.append( buildDeleteLink( context, catalogItem, sessionId, conn ) );

		return links;

	}

	private StringBuilder buildAddLink( ViewContext context )
	{
        // Always enabled, since the disabled argument is false.
        return buildImageLink( text( -20407, 3124 ), text( -20409, 6821 ), text( -20290, -4437 ), false, context.getLayout(), context.getBundle(), text( -20348, -2476 ) );
	}

	private StringBuilder buildNewSessionLink( ViewContext context, String sItemID )
	{
		StringBuilder sb_o = new StringBuilder();

		// The onclick script embeds the escaped message and the item id between fixed fragments.
		sb_o.append( text( -20448, -30643 ) )
		.append( StringEscapeUtils.escapeEcmaScript( context.getBundle().getString( text( -20471, -27960 ) ) ) )
		.append( text( -20460, -24586 ) )
		.append( text( -20355, 20625 ) + sItemID + "" )
		.append( text( -20458, 21061 ) )
		.append( text( -20263, -4697 ) )
		.append( text( -20376, -2279 ) )
		.append( "" );
		// Enabled image link using the same image as the add link, with a different tooltip and
		// id.
		return buildImageLink( text( -20407, 3124 ), text( -20260, -7834 ), sb_o.toString(), false, context.getLayout(), context.getBundle(), text( -20327, -6122 ) );
	}


	private void writeBackButton( StringBuilder buffer, TransactionContext context )
	{
		// The onclick target is built around the context's base url.
		Input backButton = HtmlUtil.createButton( text( -20371, 29443 ), context.getBundle().getString( text( -20425, -25010 ) ) );
		backButton.setClass( text( -20406, 941 ) );
		backButton.setStyle( text( -20467, -9422 ) );
		backButton.setOnClick( text( -20353, -5044 ) + context.getBaseUrl() + text( -20419, -30469 ) );
		buffer.append( backButton );
	}

	//writes the enabled clone link, or the disabled image
	private StringBuilder buildCloneLink( ViewContext context, Course catalogItem, String sessionId )
	{
	    // Disabled for a blank session id or a ROOT item; otherwise for external or PAIRED kinds,
	    // and in a nonzero primary mode in all cases.
	    int mode = SetCatalogEditor.getPrimaryMode();
	    boolean disabled;
	    //no session yet
	    if( StringUtils.isNotBlank( sessionId ) == false || catalogItem.getKind() == Module.ROOT )
	        disabled = true;
	    else
	    {
	        disabled = catalogItem.getKind().isExternal() || catalogItem.getKind() == Module.PAIRED;
	        if  ( mode != 0 ) disabled = true;
	    }

	    StringBuilder sb_o = new StringBuilder();
	  sb_o
	  .append( text( -20438, 14812 ) )
	  .append( text( -20325, 2750 ) + catalogItem.getItemId() + text( -20339, -2635 ) + StringEscapeUtils.escapeEcmaScript( sessionId ) + "" )
	  .append( text( -20263, -4697 ) ).append( text( -20263, -4697 ) )
	  .append( text( -20263, -4697 ) )
	  .append( text( -20376, -2279 ) );
	    return buildImageLink( text( -20430, -6936 ), text( -20322, 29784 ), sb_o.toString(), disabled, context.getLayout(), context.getBundle(), text( -20269, 26618 ) );

	}

	//creates an image link, or the disabled image alone
	private StringBuilder buildImageLink
	(
		String   sImg
		, String sToolTip
		, String sOnClick
		, boolean mode
		, Layout ly
		, MessageBundle rb
		, String sID
		)
	{
		// The result starts with a single space before the image or anchor.
		StringBuilder link = new StringBuilder( " " );
		// Disabled: the disabled image with its tooltip is returned alone, with no anchor and no
		// onclick.
		if( mode == true )
		{
			ColoredLink img = new ColoredLink( ly.getEditorDisabledImage( sImg ), rb.getString( sToolTip ) );
			img.setTitle( rb.getString( sToolTip ) );
			link.append( img );
			return link;
		}

		org.apache.ecs.html.A a = new org.apache.ecs.html.A();
		// An empty href keeps the anchor clickable while the onclick script does the work.
		a.setHref( "" );
		a.setOnClick( sOnClick );
		a.setTitle( rb.getString( sToolTip ) );
		a.setID( sID );

		ColoredLink img = new ColoredLink( ly.getEditorImage( sImg ), rb.getString( sToolTip ) );
		// Mouse over shows the selected image and mouse out restores the normal one.
		img.setOnMouseOver( text( -20330, 13994 ) + ly.getEditorSelectedImage( sImg ) + text( -20338, 1833 ) );
		img.setOnMouseOut( text( -20330, 13994 ) + ly.getEditorImage( sImg ) + text( -20338, 1833 ) );
		img.setTitle( rb.getString( sToolTip ) );
		// The image id is the anchor id plus a fixed suffix, so the two ids differ.
		img.setID( sID + text( -20415, 21496 ) );
		a.addElement( img );

		link.append( a );
		return link;
	}

	//writes the enabled delete link, or the disabled image when the session has enrollments or posts
	private StringBuilder buildDeleteLink
	(
		ViewContext context
	, Course catItem
	, String sessionId
	, Connection cn
	)
	{
		// Disabled for a blank id or a ROOT item; in primary mode 0 also for a missing session or
		// external or PAIRED kinds; otherwise when the session has any enrollments or items. A
		// nonzero primary mode disables it in all cases.
		int ma_s = SetCatalogEditor.getPrimaryMode();
	    boolean disabled;
	        if( StringUtils.isNotBlank( sessionId ) == false || catItem.getKind() == Module.ROOT )
	            disabled = true;
	        else
	        {
	            ContainerNode anyCourse = catItem.getSessionContainer();
	            CourseFilter   session   = anyCourse.getSession( sessionId );
	            boolean locked = session == null || catItem.getKind().isExternal() || catItem.getKind() == Module.PAIRED;
	            if( locked && ma_s == 0 )
	            	disabled = true;
	            else
	            {
	                int sesEnrCnt = session.countEnrollments( context.getContextManager(), cn );
	                CourseItemDao2 cd = new CourseItemDao2( cn );
	                int sesFrmCnt = cd.countItems( session.getCourseId(), session.getId() );
	                disabled = (sesEnrCnt > 0)||(sesFrmCnt > 0);
	            }
	            if( ma_s != 0 ) disabled = true;
	        }

            StringBuilder sb_o = new StringBuilder();

	        // The confirm message is taken through getJavaScriptString, so it fits inside the
	        // script.
	        sb_o.append( text( -20393, -25405 ) ).append( context.getBundle().getJavaScriptString( text( -20380, -3344 ) ) ).append( text( -20451, -18554 ) );
	    sb_o
	    .append( text( -20335, -10092 ) + context.getResourceString( text( -20422, -417 ) ) + text( -20351, 14737 ) )
	    .append( text( -20438, 14812 ) )
	    .append( text( -20272, 4294 ) + catItem.getItemId() + text( -20339, -2635 ) + sessionId + text( -20368, 6629 ) + DynamicAttributeMapper.DELETE.getCode() + "" )
	    .append( text( -20376, -2279 ) ).append( text( -20392, -26652 ) ).append( "" );
	    return buildImageLink( text( -20342, 30793 ), text( -20422, -417 ), sb_o.toString(), disabled, context.getLayout(), context.getBundle(), text( -20394, 24759 ) );

	}

    /**
     * Writes an icon 17 high and 29 wide named after its number, then a link to the url that
     * passes icon number, spacing and text name.
     */
    private void writeSectionIcon( StringBuilder buffer, String url, int iconNumber, int spaceNumber, String textName, Layout layout )
	{
		buffer.append( text( -20300, -5328 ) );
		buffer.append( new ColoredLink( layout.getStyleFolder( text( -20334, -25065 ) ), iconNumber + "" ).setName( text( -20359, 17336 ) + iconNumber + "" ).setHeight( 17 ).setWidth(  29 ) );
		buffer.append( text( -20308, 6260 ) ).append( url ).append( text( -20368, 6629 ) ).append( text( -20450, -21767 ) )
		.append( text( -20431, 2011 ) ).append( iconNumber ).append( "" ).append( spaceNumber ).append( text( -20356, 10983 ) ).append( iconNumber )
		.append( text( -20341, 25672 ) ).append( textName ).append( text( -20381, 20739 ) );
	}


	/**
	 * Returns its argument unchanged, so the caller's throw rethrows the original exception.
	 */
	private static Exception wrapException( Exception e )
	{
		    return e;
	}

	//splits a blob into length-prefixed segments and unmasks each segment
	private static int decodeBlob( String blob, int firstLength, int seed, String[] target, int count )
	{
		// Reads the first segment with the given length; after each segment, the next character
		// holds the next segment's length and is skipped. With firstLength 3, characters 0 to 2
		// form one segment, character 3 is the next length and the next segment starts at 4.
		int length = firstLength;
		int pos = -1;
		while( true )
		{
			pos++;
			char[] chars = blob.substring( pos, pos + length ).toCharArray();
			int j = 0;
			do
			{
				// Each character is masked with seed XOR segmentKey(j % 7), so the key repeats
				// every seven characters of a segment.
				chars[j] = (char)( chars[j] ^ ( seed ^ segmentKey( j % 7 ) ) );
				j++;
			}
			while( j < chars.length );
			// Results are interned and written from count onward; the method returns the count
			// after the last segment.
			target[count++] = new String( chars ).intern();
			pos += length;
			if( pos >= blob.length() )
				return count;
			length = blob.charAt( pos );
		}
	}

	/**
	 * Seven positions, 0 to 6, match the j % 7 of decodeBlob; the default branch serves position
	 * 6.
	 */
	private static int segmentKey( int position )
	{
		switch( position )
		{
			case 0: return 203;
			case 1: return 252;
			case 2: return 51;
			case 3: return 16;
			case 4: return 72;
			case 5: return 54;
			default: return 128;
		}
	}

	//returns the decoded text of the given entry, decoding it on first use
	private static String text( int id, int seed )
	{
		// The index is the low 16 bits of id XOR 0xffffb010; for id -20389 (0xFFFFB05B) it is
		// 0x4B, index 75.
		int index = ( id ^ 0xffffb010 ) & 0xffff;
		if( decodedStrings[index] == null )
		{
			char[] chars = encodedStrings[index].toCharArray();
			// The key is chosen by the low byte of the entry's first character.
			int key = keyFor( chars[0] & 0xff );
			// The low byte of seed minus the key, wrapped into 0 to 255; for a low byte of 68 and
			// key 95, -27 becomes 229.
			int evenKey = ( seed & 0xff ) - key;
			if( evenKey < 0 )
				evenKey += 256;
			// The second byte of seed, less the same key, wrapped the same way.
			int oddKey = ( ( seed & 0xffff ) >>> 8 ) - key;
			if( oddKey < 0 )
				oddKey += 256;
			for( int i = 0; i < chars.length; i++ )
			{
				// Even positions use one running key and odd positions the other, so the two
				// halves are unmasked separately.
				if( i % 2 == 0 )
				{
					chars[i] = (char)( chars[i] ^ evenKey );
					// Rotates the 8-bit key right by 3 and mixes in the character just produced,
					// so every key depends on the output before it.
					evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xff;
				}
				else
				{
					chars[i] = (char)( chars[i] ^ oddKey );
					oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xff;
				}
			}
			// The result is interned and cached, so later calls return the same instance.
			decodedStrings[index] = new String( chars ).intern();
		}
		return decodedStrings[index];
	}

	/**
	 * Maps markers 0 to 254 to one key each, and any other value to the default.
	 */
	private static int keyFor( int marker )
	{
		switch( marker )
		{
			case 0: return 95;
			case 1: return 57;
			case 2: return 138;
			case 3: return 75;
			case 4: return 64;
			case 5: return 224;
			case 6: return 201;
			case 7: return 15;
			case 8: return 236;
			case 9: return 255;
			case 10: return 41;
			case 11: return 56;
			case 12: return 63;
			case 13: return 146;
			case 14: return 140;
			case 15: return 132;
			case 16: return 59;
			case 17: return 165;
			case 18: return 231;
			case 19: return 160;
			case 20: return 208;
			case 21: return 247;
			case 22: return 121;
			case 23: return 19;
			case 24: return 131;
			case 25: return 100;
			case 26: return 4;
			case 27: return 51;
			case 28: return 163;
			case 29: return 79;
			case 30: return 204;
			case 31: return 184;
			case 32: return 147;
			case 33: return 216;
			case 34: return 161;
			case 35: return 232;
			case 36: return 124;
			case 37: return 148;
			case 38: return 253;
			case 39: return 191;
			case 40: return 212;
			case 41: return 155;
			case 42: return 89;
			case 43: return 189;
			case 44: return 44;
			case 45: return 113;
			case 46: return 143;
			case 47: return 103;
			case 48: return 156;
			case 49: return 171;
			case 50: return 151;
			case 51: return 207;
			case 52: return 239;
			case 53: return 31;
			case 54: return 185;
			case 55: return 117;
			case 56: return 23;
			case 57: return 24;
			case 58: return 46;
			case 59: return 73;
			case 60: return 248;
			case 61: return 154;
			case 62: return 130;
			case 63: return 110;
			case 64: return 106;
			case 65: return 43;
			case 66: return 173;
			case 67: return 192;
			case 68: return 195;
			case 69: return 199;
			case 70: return 77;
			case 71: return 17;
			case 72: return 250;
			case 73: return 1;
			case 74: return 246;
			case 75: return 93;
			case 76: return 242;
			case 77: return 45;
			case 78: return 135;
			case 79: return 172;
			case 80: return 47;
			case 81: return 26;
			case 82: return 40;
			case 83: return 141;
			case 84: return 114;
			case 85: return 60;
			case 86: return 13;
			case 87: return 30;
			case 88: return 180;
			case 89: return 170;
			case 90: return 205;
			case 91: return 188;
			case 92: return 9;
			case 93: return 111;
			case 94: return 196;
			case 95: return 69;
			case 96: return 74;
			case 97: return 158;
			case 98: return 252;
			case 99: return 166;
			case 100: return 22;
			case 101: return 149;
			case 102: return 152;
			case 103: return 20;
			case 104: return 42;
			case 105: return 240;
			case 106: return 67;
			case 107: return 209;
			case 108: return 98;
			case 109: return 35;
			case 110: return 61;
			case 111: return 193;
			case 112: return 238;
			case 113: return 142;
			case 114: return 190;
			case 115: return 186;
			case 116: return 227;
			case 117: return 104;
			case 118: return 78;
			case 119: return 178;
			case 120: return 183;
			case 121: return 221;
			case 122: return 182;
			case 123: return 80;
			case 124: return 214;
			case 125: return 54;
			case 126: return 68;
			case 127: return 87;
			case 128: return 50;
			case 129: return 55;
			case 130: return 127;
			case 131: return 123;
			case 132: return 228;
			case 133: return 122;
			case 134: return 97;
			case 135: return 233;
			case 136: return 226;
			case 137: return 129;
			case 138: return 90;
			case 139: return 16;
			case 140: return 219;
			case 141: return 229;
			case 142: return 72;
			case 143: return 225;
			case 144: return 62;
			case 145: return 33;
			case 146: return 85;
			case 147: return 203;
			case 148: return 174;
			case 149: return 235;
			case 150: return 169;
			case 151: return 134;
			case 152: return 243;
			case 153: return 37;
			case 154: return 249;
			case 155: return 0;
			case 156: return 38;
			case 157: return 167;
			case 158: return 206;
			case 159: return 139;
			case 160: return 12;
			case 161: return 11;
			case 162: return 125;
			case 163: return 115;
			case 164: return 175;
			case 165: return 218;
			case 166: return 76;
			case 167: return 157;
			case 168: return 105;
			case 169: return 108;
			case 170: return 14;
			case 171: return 32;
			case 172: return 101;
			case 173: return 53;
			case 174: return 70;
			case 175: return 222;
			case 176: return 251;
			case 177: return 96;
			case 178: return 27;
			case 179: return 217;
			case 180: return 168;
			case 181: return 81;
			case 182: return 49;
			case 183: return 58;
			case 184: return 237;
			case 185: return 10;
			case 186: return 107;
			case 187: return 159;
			case 188: return 241;
			case 189: return 176;
			case 190: return 28;
			case 191: return 2;
			case 192: return 215;
			case 193: return 119;
			case 194: return 164;
			case 195: return 223;
			case 196: return 234;
			case 197: return 84;
			case 198: return 21;
			case 199: return 230;
			case 200: return 220;
			case 201: return 179;
			case 202: return 177;
			case 203: return 133;
			case 204: return 48;
			case 205: return 187;
			case 206: return 29;
			case 207: return 18;
			case 208: return 254;
			case 209: return 153;
			case 210: return 210;
			case 211: return 145;
			case 212: return 52;
			case 213: return 202;
			case 214: return 198;
			case 215: return 91;
			case 216: return 66;
			case 217: return 71;
			case 218: return 136;
			case 219: return 213;
			case 220: return 150;
			case 221: return 6;
			case 222: return 92;
			case 223: return 162;
			case 224: return 112;
			case 225: return 120;
			case 226: return 65;
			case 227: return 102;
			case 228: return 211;
			case 229: return 5;
			case 230: return 194;
			case 231: return 3;
			case 232: return 88;
			case 233: return 39;
			case 234: return 137;
			case 235: return 82;
			case 236: return 181;
			case 237: return 116;
			case 238: return 144;
			case 239: return 86;
			case 240: return 8;
			case 241: return 200;
			case 242: return 245;
			case 243: return 99;
			case 244: return 25;
			case 245: return 109;
			case 246: return 197;
			case 247: return 126;
			case 248: return 128;
			case 249: return 83;
			case 250: return 118;
			case 251: return 34;
			case 252: return 7;
			case 253: return 94;
			case 254: return 36;
			default: return 244;
		}
	}

	//rethrows any throwable without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// The cast to T is unchecked and erased, so any throwable, checked or not, leaves
		// unchanged; the declared return type lets callers write throw sneakyThrow(...), though
		// the method never returns.
		throw (T) thrown;
	}
}
