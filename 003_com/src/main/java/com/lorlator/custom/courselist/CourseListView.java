/*
 * Builds the HTML table that lists the current user's course transcript. The constructor takes the
 * user, transcript, access rights, locale and URL helpers from the TransactionContext. loadRows
 * then fills rows from the transcript through one shared EnrollmentState, and toElement turns
 * those rows into a header row plus one row per entry, with title link, dates, status and actions.
 * The view's text constants (bundle keys, CSS classes, URL pieces, the request parameter name) are
 * not literals: decode expands them lazily from the table built in the static initializer.
 * loadRows must run before toElement, or the table shows only the empty-list message.
 */
package com.lorlator.custom.courselist;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.enrollment.EnrollmentState;
import com.lorlator.error.ApiException2;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.util.ViewUrlHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * ElementBuilder subclass whose toElement result is an ECS Table, built fresh on each call from
 * the rows gathered by loadRows.
 */
public final class CourseListView extends ElementBuilder {
	
	/**
	 * Used only by EKPDate.showCourseDate for the start and end cells, together with
	 * calendarFactory.
	 */
	private Locale locale;
	private CalendarFactory calendarFactory;
	private final ResourceBundle bundle;
	private final ContextManager sessionContext;
	private final CourseTranscriptCache courseManager;
	private final AccessRights permissions;
	private final String baseUrl;
	/**
	 * Decoded prefix followed by the transcript id, appended as-is to every direct-launch URL in
	 * toElement.
	 */
	private final String idSuffix;
	/**
	 * Single instance shared by all courses in loadRows, so it must be reset before each course is
	 * loaded.
	 */
	private final EnrollmentState displayHelper;
	private final CourseActionBuilder actionBuilder;
	/**
	 * Stays null until loadRows receives a non-null entry list; toElement treats null the same as
	 * an empty list.
	 */
	private List<CourseSelection> rows;
	private final ViewUrlHelper urlHelper;
	private final TransactionContext transaction;

    /**
     * Raw per-slot text unpacked by the static initializer; decode reads a slot only the first
     * time its index is asked for.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled, index for index, with the decoded form of encodedStrings; a null slot means
     * not yet decoded.
     */
    private static final String[] decodedCache;
	
	// Unpacks the length-prefixed segments of two packed blocks, each segment
	// XOR-ed with its block key and a mask rotating over seven values.
	static {
	    // Holds 31 slots, the same size as decodedCache; outIdx keeps counting across both blocks,
	    // so second-block segments follow the first block's.
	    String[] decoded = new String[31];
	    int outIdx = 0;
	    String packed = "";
	    int len = packed.length();
	    // The first segment's length is given here; every later segment's length is read from the
	    // character just before that segment.
	    char segmentLength = '\u0013';
	    // Starts at -1 because the loop increments position before reading, which on later passes
	    // also steps over the length character.
	    int position = -1;
	    int key = 210;
	    boolean lastBlock = false;

	    while (true) {
	        position++;
	        // Copies exactly segmentLength characters starting right after the current length
	        // character.
	        char[] chars = packed.substring(position, position + segmentLength).toCharArray();
	        int index = 0;
	        do {
	            int mask;
	            switch (index % 7) {
	                case 0:
	                    mask = 144;
	                    break;
	                case 1:
	                    mask = 190;
	                    break;
	                case 2:
	                    mask = 123;
	                    break;
	                case 3:
	                    mask = 201;
	                    break;
	                case 4:
	                    mask = 31;
	                    break;
	                case 5:
	                    mask = 35;
	                    break;
	                default:
	                    mask = 223;
	                    break;
	            }
	            // The effective XOR per character is key ^ mask; for example, with key 210 at
	            // index 0 the mask is 144, so the character is XOR-ed with 66.
	            chars[index] = (char) (chars[index] ^ (key ^ mask));
	            index++;
	        } while (index < chars.length);
	        decoded[outIdx++] = new String(chars).intern();

	        // Moves past the segment; if text remains, the character there is the next length, and
	        // the increment at the top of the loop skips it.
	        if ((position += segmentLength) < len) {
	            segmentLength = packed.charAt(position);
	            continue;
	        }
	        // Runs out of text twice: the first time it switches to the second block, the second
	        // time it stops.
	        if (lastBlock) {
	            break;
	        }
	        // The second block starts over with its own text, an initial length of 21 (0x15) and
	        // key 100.
	        packed = "";
	        len = packed.length();
	        segmentLength = '\u0015';
	        position = -1;
	        key = 100;
	        lastBlock = true;
	    }

	    encodedStrings = decoded;
	    decodedCache = new String[31];
	}

	
	/**
	 * Resolves every collaborator once so toElement needs only the fields. Any ApiException2 from
	 * the context or the user is rethrown unchanged.
	 */
	public CourseListView(TransactionContext transaction, ContextManager sessionContext) {
		
		this.transaction = transaction;
		
		bundle = transaction.getBundle();
		this.sessionContext = sessionContext;
		baseUrl = transaction.getBaseUrl();
		User user = transaction.assignment().get();
		
		try {
			// When this yes/no request parameter is set, the user is reloaded and evicted from the
			// cache manager before the transcript is read below, so the transcript comes from the
			// reloaded user.
			if(transaction.getYnParameter(decode(-11978, -21524))) {
				user.reload(transaction.getContextManager(), transaction.getConnection());
				transaction.getContextManager().getCacheManager()
						.removeUser(transaction.getConnection(), user.getId());
			}
		}
		catch(ApiException2 e) {
			// wrapException returns the same exception object, so this rethrows the original with
			// its stack trace.
			throw wrapException(e);
		}
		
		try {
			// The transcript fetched here supplies both the entries for loadRows and the state
			// used by displayHelper.
			this.courseManager = user.getTranscript(transaction.getContextManager(), 
					transaction.getContextManager().getCourseScope());
			permissions = transaction.getUserSession().getAccessRights();
		
			// Calls getTranscript a second time with the same scope only to read its id for the
			// suffix.
			idSuffix = decode(-11990, -29698) + user
					.getTranscript(transaction.getContextManager(), 
					transaction.getContextManager().getCourseScope()).getId();
			
			this.displayHelper = new EnrollmentState(courseManager);
			this.actionBuilder = new CourseActionBuilder(transaction.getBaseUrl(),
					transaction.getBundle());
			this.locale = transaction.getLocale();
			this.calendarFactory = transaction.calendarFactory();
			this.urlHelper = new ViewUrlHelper(transaction);
			
			// Static call on CourseRow, made only when ViewContext reports a marker; otherwise
			// CourseRow is left untouched.
			if(ViewContext.getMarker() != null) {
				CourseRow.setMarker(decode(-11997, 12668));
			}
		}
		catch(ApiException2 e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Rebuilds rows from the transcript. The connection, context and bundle are passed through to
	 * each EnrollmentState load, and SQLException from getEntries reaches the caller.
	 */
	public final void loadRows(
			Connection conn, 
			ContextManager session, 
			ResourceBundle bundle) 
					throws SQLException {
		
		List<Course2> courses = courseManager.getEntries(conn, bundle);
		CourseSelection courseDisplay;
		
		// A null entry list leaves rows as it was, so an earlier result, or null, survives this
		// call.
		if(courses != null) {
			rows = new ArrayList<CourseSelection>();
			        
			for(Course2 ci : courses) {
			    
				// Clears what the previous course left in the shared helper, so a failed load
				// below cannot show the previous course's data.
				displayHelper.reset();
			
				try {
				    
					displayHelper.load(ci, conn, session, bundle);
				} 
				catch(ApiException2 e) {
					
					// A failed load is only logged at INFO, with the course code in the message;
					// the loop goes on and isActive is evaluated on whatever state the helper was
					// left in.
					BaseLogger.getDefaultLogger().log(
							LogLevel.INFO, decode(-11992, 17861) 
									+ ci.code + decode(-11999, 19906), e);
				}
				
				try {
					// Only entries the helper reports as active become rows, so the table can have
					// fewer rows than the transcript has entries.
					if(displayHelper.isActive()) {
						
						courseDisplay = new CourseSelection(
							ci,
							displayHelper.getCourse(),
							displayHelper.getDetail(),
							displayHelper.isFlagged());
						
						rows.add(courseDisplay);
					}
				}
				catch(ApiException2 e) {
					throw wrapException(e);
				}
				
			}
		}
	}
   
   /**
    * Builds the whole table on each call without changing rows, although courses in the rows can
    * be changed through setMasterId and setMarked.
    */
   @Override
   public final Element toElement() {
	   
	   Table table = new Table()
	   		.setWidth(decode(-11979, -20793));
	   
	   Element element;
	   // Carries grouping state from one iteration to the next: previousCourse is the last paired
	   // course without a module, and previousCourseId is the last row's master id.
	   Course2 previousCourse = null;
	   String previousCourseId = "";
	   String rowStyle = decode(-11989, 9531); 

	   try {
		   // An empty or null row list gives a single-cell table with a localized message and no
		   // header row.
		   if(null == rows || rows.isEmpty()) {
			   element = new Span().addElement(
					   bundle.getString(decode(-11994, 2245)))
					   	.setID(decode(-11996, 26479));
			   
			   table.addElement(new TR(new TD(
					   new P()
					   		.addElement(element)
					   		.setClass(decode(-12000, 14559)))));
			   // The same decoded raw markup is also appended after the last row at the end of the
			   // method.
			   table.addElement(decode(-11975, 7581));
			   
			   return table;
		   }   
	   }
	   catch(ApiException2 e) {
		   throw wrapException(e);
	   }
	   
	   // Lowercased so that later toggling, which compares case-insensitively and lowercases
	   // again, works on a single form of the name.
	   rowStyle = rowStyle.toLowerCase();
	   
	   table.addElement(buildHeader());
	   
 	   for(CourseSelection row : rows) {
		   
		   // The paired course supplies every displayed value; the row's own course is used only
		   // for the grouping checks.
		   Course2 newPair = row.getPairedCourse();
		   Course2 actual = row.getCourse();
		   StringBuilder builder = new StringBuilder(100);
		   StringBuilder href = new StringBuilder(200);
		   String name;
		   boolean isFlagged;
		   
		   // An entry with a module that is not its own master starts a new group when there is no
		   // previous course or its session differs. Setting its master id to its own id makes
		   // differsFromId below treat it as a group head.
		   if(differsFrom(actual, previousCourse)) {
			   previousCourse = null;
			   actual.setMasterId(actual.id);
		   }
		   
		   // Computed before previousCourseId is overwritten, so it compares against the previous
		   // row's master id.
		   boolean differs = differsFromId(actual, previousCourseId);
		   previousCourseId = row.getCourse().getMasterId();
		   
		   if(!differs) {
			   // Same group as the previous entry
			   try {
				   // For a visible follow-up entry of the same group whose pair is linked, the
				   // group's earlier module-less course is marked.
				   if(newPair.isLinked() && previousCourse != null
                		   && !actual.isHidden()) {
					   previousCourse.setMarked(true);
				   }
			   }
			   catch(ApiException2 e) {
				   throw wrapException(e);
			   }
		   }
		   else {
			   // A new group drops the remembered course, so marks never cross group boundaries.
			   previousCourse = null;
		   }
		   
		   // Only paired courses without a module are remembered for marking by later rows of the
		   // same group.
		   if(newPair.getModule() == Module.NONE) {			   
			   previousCourse = newPair;
		   }
		   
		   // Alternate the row style
		   if(rowStyle.equalsIgnoreCase(decode(-11984, 18535))) {
			   
			   rowStyle = decode(-11989, 9531).toLowerCase();
		   }
		   else {
			   // rowStyle starts as the first style name, so row 1 takes the second style, row 2
			   // the first, row 3 the second, and so on.
			   rowStyle = decode(-11984, 18535).toLowerCase();
		   }
		   
		   // Five cells in the same order as the five header names in buildHeader: title, start,
		   // end, status, action.
		   TR tr = new TR();
		   tr.setClass(rowStyle);
		   TD titleCell = new TD();
		   titleCell.setClass(rowStyle);
		   TD startCell = new TD();
		   startCell.setClass(rowStyle);
		   // Start, end, status and action cells share one decoded alignment; the title cell keeps
		   // the default.
		   startCell.setAlign(decode(-11976, -17314));
		   TD endCell = new TD();
		   endCell.setClass(rowStyle);
		   endCell.setAlign(decode(-11976, -17314));
		   TD statusCell = new TD();
		   statusCell.setClass(rowStyle);
		   statusCell.setAlign(decode(-11976, -17314));
		   TD actionCell = new TD();
		   actionCell.setClass(rowStyle);
		   actionCell.setAlign(decode(-11976, -17314));
		   
		   table.addElement(tr.addElement(titleCell).addElement(startCell)
				   .addElement(endCell).addElement(statusCell).addElement(actionCell));
		   
		   href.setLength(0);
		   
		   try {
			   // A direct launch needs all four: knowledge center enabled, the user holding the
			   // KNOWLEDGE_CENTER right, direct launch enabled in settings, and the catalog item
			   // set for direct launch.
			   if(sessionContext.getSettings().knowledgeCenter.isEnabled() 
					   && permissions
					   .hasPermission(Permissions.AccessRight.KNOWLEDGE_CENTER)
					   && sessionContext.getSettings().directLaunch.isEnabled() 
					   && row
					   		.getOptions()
					   		.getCatalogItem().getLaunchSettings().isDirectLaunch()) {
				   
				   // Direct-launch URL: base URL, decoded path and parameter, the paired course
				   // id, then idSuffix.
				   href.append(baseUrl + decode(-11970, -31919))
					   .append(decode(-11991, -4337)).append(newPair.id).append(idSuffix);
				   
				   // The label comes from the inherited label method; isFlagged is false for
				   // direct launches regardless of the course.
				   name = label(sessionContext.getSettings());
				   isFlagged = false;
			   }
			   else {
				   
				   // Detail URL built from decoded parameter names with the paired course's id, a
				   // fixed 0, its code and its instance id; numeric and code values are appended
				   // without escaping.
				   href.append(baseUrl + decode(-11993, -126)).append(
						   decode(-11985, 5883)).append(newPair.id);
				   
				   href.append(decode(-11995, -24084)).append(0);
				   
				   href.append(decode(-11973, 31353)).append(newPair.code);
				   
				   href.append(decode(-11977, -13666)).append(newPair.instanceId);
				   
				   href.append(decode(-11987, 2728))
				   		.append(UrlEscapers.urlFormParameterEscaper()
				   				.escape(Strings.nullToEmpty("")));
					
				   name = decode(-11971, -7478);
				   // Non-direct links carry the course's restricted flag into appendLaunchLink.
				   isFlagged = newPair.restricted;
			   }
			   
			   // A title becomes a link only for courses with a module, or for module-less courses
			   // when knowledge center is both enabled and licensed; otherwise it is plain text.
			   if(newPair.getModule() != Module.NONE || 
					   (newPair.getModule() == Module.NONE 
					   && sessionContext.getSettings().knowledgeCenter.isEnabled() 
					   && sessionContext.getLicense()
					   .isLicensed(Permissions.AccessRight.KNOWLEDGE_CENTER))) {
				   
				   // Only statuses accepted by the static isActive below get a link; inactive
				   // courses show plain text.
				   if(isActive(newPair)) {
					   
					   if(!differs) {
					   
						   // Follow-up rows of a group get an extra decoded style on the title
						   // cell.
						   titleCell.setStyle(decode(-11998, -28850));
					   }
					   
					   builder.setLength(0);
					   
					   // A blank name gives a plain anchor around the title; otherwise FormFields
					   // builds the launch link into builder using the options, module and
					   // settings.
					   if(Validate.isBlank(name)) {
						   
						   A link = new A();
						   
						   link.setHref(href.toString());
						   link.addElement(renderTitle(newPair));
						   builder.append(link);
					   }
					   else {
						   
						   FormFields.appendLaunchLink(builder, name, href.toString(), 
								   renderTitle(newPair), 
								   isFlagged, 
								   row.getOptions(), 
								   newPair.getModule(),
								   urlHelper.buildUrl(row.getOptions()), 
								   sessionContext.getSettings());
					   }
					   
					   // Added as a string, so the escaping done in renderTitle is what keeps
					   // course text from being read as markup.
					   titleCell.addElement(builder.toString());
				   }
				   else {
					   
					   // Inactive courses get the same group style only when they have a session
					   // id.
					   if(newPair.sessionId != null) {
						   titleCell.setStyle(decode(-11998, -28850));
					   }
					   
					   titleCell.addElement(renderTitle(newPair));
				   }
			   }
			   else {
				   titleCell.addElement(renderTitle(newPair));
			   }
			   
			   // A null start date leaves the cell empty. The to-be-confirmed text is used only
			   // for single-date modules; a to-be-confirmed date on any other module is passed to
			   // showCourseDate.
			   if(newPair.startDate != null) {
				   
				   if(newPair.startDate.equals(EKPDate.toBeConfirmed()) 
						   && newPair.getModule().isSingleDate()) {
					   
					   startCell.addElement(bundle.getString(decode(-11983, 3065)));
				   }
				   else {
					   
					   startCell.addElement(
							   EKPDate.showCourseDate(
							   newPair.startDate, 
							   null, 
							   newPair.getModule(), 
							   calendarFactory, locale));
				   }
			   }
			   
			   // End dates are shown only for modules that are not single-date and whose schedule
			   // has an end date; a to-be-confirmed end date shows localized text.
			   if(!newPair.getModule().isSingleDate() 
					   && newPair.getSchedule().endDate.orNull() != null)
			   {
			       if(newPair.getSchedule().endDate.orNull().equals(EKPDate.toBeConfirmed()))
			       {
			           endCell.addElement(bundle.getString(decode(-11988, -27041)));
			       }
			       else
			       {
			           endCell.addElement(EKPDate.showCourseDate(
                               newPair.getSchedule().endDate.orNull(), null, newPair.getModule(), calendarFactory, locale));
			       }
			   }

			   // Status label is localized with the bundle's locale, then uppercased and shown in
			   // bold.
			   statusCell.addElement(new B(newPair.getStatus().getLabel()
			           .localize(bundle.getLocale()).toUpperCase()));
			   // Actions are built per row by CourseActionBuilder from the transaction and the
			   // whole row.
			   actionCell.addElement(actionBuilder.build(transaction, row));
		   }
		   catch(ApiException2 e) {
			   throw wrapException(e);
		   }
	   }
	   
	   // Closing raw markup, the same decoded string the empty-list branch appends.
	   table.addElement(decode(-11975, 7581));
	   return table;
   }
   
   /**
    * Returns one header row of five localized names, all using the same decoded alignment and CSS
    * class, in the order the data cells are filled in toElement.
    */
   private final Element buildHeader() {

	   String[] names = {
			   bundle.getString(decode(-11981, 31798)),
			   bundle.getString(decode(-11974, -17262)),
			   bundle.getString(decode(-11972, -5123)),
			   bundle.getString(decode(-11980, -17569)),
			   bundle.getString(decode(-11982, -23864))};
	   TR row = new TR();
	   
	   for(String name : names) {
		   row.addElement(new HeaderCell(name)
				   .setAlign(decode(-11976, -17314))
				   .setClass(decode(-11969, 22053)));
	   }
	   
	   return row;
   }
   
   /**
    * Formats title and code with the transaction's TitleAndId format, HTML-escapes the result with
    * escapeHtml4, and wraps it in a Div serialized to a string.
    */
   private final String renderTitle(Course2 course) {
	   return new Div()
		   	.addElement(StringEscapeUtils.escapeHtml4(transaction
		   			.getTitleAndIdFormat()
		   			.format(new TitleAndId(course.title, 
		   					course.code))))
		   			.toString();
   }
   
   /**
    * True only when orig has a module, is not its own master, and alt is null or has a different
    * session id; every other case gives false.
    */
   private final boolean differsFrom(
		   Course2 orig, Course2 alt) {
	   try {
		   // Module-less courses and courses that are their own master never start a group here.
		   if(orig.getModule() == Module.NONE 
				   || orig.id.equals(orig.getMasterId())) {
			   return false;
		   }
		   else if(alt == null 
				   || !alt.sessionId.equals(orig.sessionId)) {
			   return true;
		   }
	   }
	   catch(ApiException2 e) {
		   throw wrapException(e);
	   }
	   return false;
   }
   
   /**
    * Active means not started, in process, self-asserted complete, or any status
    * CourseStatus.isCompleted accepts; anything else gives false.
    */
   private final static boolean isActive(Course2 entry) {
	   
       CourseStatus status = entry.getStatus();
       
	   try {
		   return (status == CourseStatus.NOT_STARTED || 
				   status == CourseStatus.IN_PROCESS || 
				   status == CourseStatus.COMPLETED_SELF_ASSERTED ||
				   CourseStatus.isCompleted(status));
	   }
	   catch(ApiException2 e) {
		   throw wrapException(e);
	   }
   }
   
   /**
    * True when orig is its own master or its master id differs from alt. Example: id 8 with master
    * 7 after a row whose master was 7 gives false; id 7 with master 7 always gives true.
    */
   private final boolean differsFromId(Course2 orig, String alt) {
	   try {
		   if(orig.id.equals(orig.getMasterId()) 
				   || !alt.equals(orig.getMasterId())) {
			   return true;
		   }
	   }
	   catch(ApiException2 e) {
		   throw wrapException(e);
	   }
	   
	   return false;
   }

   /**
    * Identity helper: returns its argument unchanged, so callers' throw statements rethrow the
    * original exception.
    */
   private static ApiException2 wrapException(ApiException2 e)
   {
       return e;
   }

    // Decodes an encoded string on first use and caches the result.
    private static String decode(int id, int mixedKey) {
        // Slot index from the id: the low 16 bits of id XOR 0xffffd131; for example, an id of
        // -11983 (0xffffd131) maps to slot 0.
        int index = (id ^ 0xffffd131) & 0xffff;
        // The cache is keyed by slot alone, so mixedKey matters only on the first call for a slot;
        // later calls return the cached string whatever key they pass.
        if (decodedCache[index] == null) {
            char[] encodedValue = encodedStrings[index].toCharArray();
            int seed;
            // The seed comes from a 256-entry lookup on the low byte of the first encoded
            // character; the default branch covers byte 255.
            switch (encodedValue[0] & 0xff) {
                case 0: seed = 155; break;
                case 1: seed = 211; break;
                case 2: seed = 255; break;
                case 3: seed = 182; break;
                case 4: seed = 109; break;
                case 5: seed = 107; break;
                case 6: seed = 10; break;
                case 7: seed = 151; break;
                case 8: seed = 197; break;
                case 9: seed = 1; break;
                case 10: seed = 234; break;
                case 11: seed = 250; break;
                case 12: seed = 81; break;
                case 13: seed = 99; break;
                case 14: seed = 232; break;
                case 15: seed = 39; break;
                case 16: seed = 156; break;
                case 17: seed = 27; break;
                case 18: seed = 65; break;
                case 19: seed = 112; break;
                case 20: seed = 230; break;
                case 21: seed = 248; break;
                case 22: seed = 7; break;
                case 23: seed = 118; break;
                case 24: seed = 187; break;
                case 25: seed = 19; break;
                case 26: seed = 208; break;
                case 27: seed = 185; break;
                case 28: seed = 189; break;
                case 29: seed = 229; break;
                case 30: seed = 179; break;
                case 31: seed = 79; break;
                case 32: seed = 58; break;
                case 33: seed = 102; break;
                case 34: seed = 34; break;
                case 35: seed = 70; break;
                case 36: seed = 20; break;
                case 37: seed = 50; break;
                case 38: seed = 209; break;
                case 39: seed = 152; break;
                case 40: seed = 144; break;
                case 41: seed = 243; break;
                case 42: seed = 143; break;
                case 43: seed = 167; break;
                case 44: seed = 169; break;
                case 45: seed = 252; break;
                case 46: seed = 31; break;
                case 47: seed = 104; break;
                case 48: seed = 133; break;
                case 49: seed = 203; break;
                case 50: seed = 35; break;
                case 51: seed = 100; break;
                case 52: seed = 23; break;
                case 53: seed = 55; break;
                case 54: seed = 43; break;
                case 55: seed = 210; break;
                case 56: seed = 78; break;
                case 57: seed = 6; break;
                case 58: seed = 38; break;
                case 59: seed = 41; break;
                case 60: seed = 108; break;
                case 61: seed = 68; break;
                case 62: seed = 57; break;
                case 63: seed = 181; break;
                case 64: seed = 24; break;
                case 65: seed = 190; break;
                case 66: seed = 237; break;
                case 67: seed = 5; break;
                case 68: seed = 198; break;
                case 69: seed = 96; break;
                case 70: seed = 192; break;
                case 71: seed = 158; break;
                case 72: seed = 84; break;
                case 73: seed = 228; break;
                case 74: seed = 71; break;
                case 75: seed = 51; break;
                case 76: seed = 2; break;
                case 77: seed = 121; break;
                case 78: seed = 0; break;
                case 79: seed = 126; break;
                case 80: seed = 157; break;
                case 81: seed = 134; break;
                case 82: seed = 56; break;
                case 83: seed = 132; break;
                case 84: seed = 87; break;
                case 85: seed = 59; break;
                case 86: seed = 114; break;
                case 87: seed = 91; break;
                case 88: seed = 140; break;
                case 89: seed = 220; break;
                case 90: seed = 163; break;
                case 91: seed = 146; break;
                case 92: seed = 253; break;
                case 93: seed = 40; break;
                case 94: seed = 4; break;
                case 95: seed = 165; break;
                case 96: seed = 61; break;
                case 97: seed = 110; break;
                case 98: seed = 204; break;
                case 99: seed = 116; break;
                case 100: seed = 202; break;
                case 101: seed = 174; break;
                case 102: seed = 30; break;
                case 103: seed = 184; break;
                case 104: seed = 97; break;
                case 105: seed = 125; break;
                case 106: seed = 76; break;
                case 107: seed = 239; break;
                case 108: seed = 85; break;
                case 109: seed = 92; break;
                case 110: seed = 120; break;
                case 111: seed = 47; break;
                case 112: seed = 14; break;
                case 113: seed = 164; break;
                case 114: seed = 117; break;
                case 115: seed = 148; break;
                case 116: seed = 122; break;
                case 117: seed = 200; break;
                case 118: seed = 17; break;
                case 119: seed = 223; break;
                case 120: seed = 194; break;
                case 121: seed = 12; break;
                case 122: seed = 240; break;
                case 123: seed = 205; break;
                case 124: seed = 172; break;
                case 125: seed = 196; break;
                case 126: seed = 72; break;
                case 127: seed = 177; break;
                case 128: seed = 183; break;
                case 129: seed = 13; break;
                case 130: seed = 11; break;
                case 131: seed = 90; break;
                case 132: seed = 225; break;
                case 133: seed = 141; break;
                case 134: seed = 36; break;
                case 135: seed = 238; break;
                case 136: seed = 64; break;
                case 137: seed = 131; break;
                case 138: seed = 207; break;
                case 139: seed = 119; break;
                case 140: seed = 161; break;
                case 141: seed = 130; break;
                case 142: seed = 80; break;
                case 143: seed = 249; break;
                case 144: seed = 191; break;
                case 145: seed = 218; break;
                case 146: seed = 82; break;
                case 147: seed = 213; break;
                case 148: seed = 222; break;
                case 149: seed = 26; break;
                case 150: seed = 201; break;
                case 151: seed = 3; break;
                case 152: seed = 160; break;
                case 153: seed = 101; break;
                case 154: seed = 244; break;
                case 155: seed = 216; break;
                case 156: seed = 188; break;
                case 157: seed = 195; break;
                case 158: seed = 226; break;
                case 159: seed = 22; break;
                case 160: seed = 29; break;
                case 161: seed = 142; break;
                case 162: seed = 162; break;
                case 163: seed = 83; break;
                case 164: seed = 241; break;
                case 165: seed = 139; break;
                case 166: seed = 145; break;
                case 167: seed = 94; break;
                case 168: seed = 128; break;
                case 169: seed = 25; break;
                case 170: seed = 28; break;
                case 171: seed = 235; break;
                case 172: seed = 214; break;
                case 173: seed = 242; break;
                case 174: seed = 86; break;
                case 175: seed = 154; break;
                case 176: seed = 103; break;
                case 177: seed = 52; break;
                case 178: seed = 129; break;
                case 179: seed = 16; break;
                case 180: seed = 124; break;
                case 181: seed = 231; break;
                case 182: seed = 245; break;
                case 183: seed = 247; break;
                case 184: seed = 49; break;
                case 185: seed = 45; break;
                case 186: seed = 69; break;
                case 187: seed = 168; break;
                case 188: seed = 74; break;
                case 189: seed = 149; break;
                case 190: seed = 32; break;
                case 191: seed = 62; break;
                case 192: seed = 123; break;
                case 193: seed = 66; break;
                case 194: seed = 42; break;
                case 195: seed = 224; break;
                case 196: seed = 176; break;
                case 197: seed = 88; break;
                case 198: seed = 48; break;
                case 199: seed = 178; break;
                case 200: seed = 105; break;
                case 201: seed = 15; break;
                case 202: seed = 159; break;
                case 203: seed = 135; break;
                case 204: seed = 93; break;
                case 205: seed = 77; break;
                case 206: seed = 147; break;
                case 207: seed = 166; break;
                case 208: seed = 54; break;
                case 209: seed = 227; break;
                case 210: seed = 63; break;
                case 211: seed = 150; break;
                case 212: seed = 173; break;
                case 213: seed = 73; break;
                case 214: seed = 9; break;
                case 215: seed = 111; break;
                case 216: seed = 236; break;
                case 217: seed = 18; break;
                case 218: seed = 67; break;
                case 219: seed = 113; break;
                case 220: seed = 37; break;
                case 221: seed = 60; break;
                case 222: seed = 246; break;
                case 223: seed = 217; break;
                case 224: seed = 251; break;
                case 225: seed = 136; break;
                case 226: seed = 98; break;
                case 227: seed = 193; break;
                case 228: seed = 153; break;
                case 229: seed = 46; break;
                case 230: seed = 254; break;
                case 231: seed = 212; break;
                case 232: seed = 206; break;
                case 233: seed = 21; break;
                case 234: seed = 127; break;
                case 235: seed = 53; break;
                case 236: seed = 89; break;
                case 237: seed = 33; break;
                case 238: seed = 175; break;
                case 239: seed = 219; break;
                case 240: seed = 138; break;
                case 241: seed = 199; break;
                case 242: seed = 115; break;
                case 243: seed = 75; break;
                case 244: seed = 44; break;
                case 245: seed = 233; break;
                case 246: seed = 171; break;
                case 247: seed = 137; break;
                case 248: seed = 180; break;
                case 249: seed = 170; break;
                case 250: seed = 106; break;
                case 251: seed = 95; break;
                case 252: seed = 221; break;
                case 253: seed = 8; break;
                case 254: seed = 186; break;
                default: seed = 215; break;
            }
            // Even-position key: low byte of mixedKey minus the seed, wrapped into 0..255. For
            // example, low byte 0x34 (52) with seed 32 gives 20.
            int xorKey0 = (mixedKey & 0xff) - seed;
            if (xorKey0 < 0) {
                xorKey0 += 256;
            }
            // Odd-position key: bits 8 to 15 of mixedKey minus the seed, wrapped the same way. For
            // example, 0x12 (18) with seed 32 gives -14, then 242.
            int xorKey1 = ((mixedKey & 0xffff) >>> 8) - seed;
            if (xorKey1 < 0) {
                xorKey1 += 256;
            }
            // Two independent key streams alternate by position parity; the first character is
            // XOR-ed too, after it has chosen the seed.
            for (int i = 0; i < encodedValue.length; i++) {
                if ((i % 2) == 0) {
                    encodedValue[i] = (char) (encodedValue[i] ^ xorKey0);
                    // Rotates the 8-bit key right by 3 and mixes in the just-decoded character.
                    // For example, key 1 rotates to 32 before the XOR, so each even character
                    // depends on the even characters decoded before it.
                    xorKey0 = ((xorKey0 >>> 3 | xorKey0 << 5) ^ encodedValue[i]) & 0xff;
                    continue;
                }
                encodedValue[i] = (char) (encodedValue[i] ^ xorKey1);
                // Same rolling update for the odd stream, using only odd-position characters.
                xorKey1 = ((xorKey1 >>> 3 | xorKey1 << 5) ^ encodedValue[i]) & 0xff;
            }
            // Interned, so repeated uses of a decoded constant share one String instance.
            decodedCache[index] = new String(encodedValue).intern();
        }
        return decodedCache[index];
    }
}
