/*
 * Builds the exam generator page. execute sets a redirect from the user's exam rights and then
 * writes the page's menu links. buildGeneratorForm renders three cascading selects (test pool,
 * content pool, test), followed by skill, option, date and generate controls. Each select's value
 * comes from the request or else from a selection slot kept by a CourseRecordBuilder; the value
 * populateSelect settles on is written back to that slot and passed as the parent of the next
 * level. buildStatusMessage turns a status parameter into a result message, an expired-question
 * table or an assessment summary with a button. Most literal text comes from decode, which reads a
 * table that the static initializer fills once at class initialization.
 */
package com.lorlator.tx.exam;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.AssessmentChecks;
import com.lorlator.appl.assessment.AssessmentLinks;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.question.ExpiredQuestion;
import com.lorlator.appl.lookup.ObjectNames;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PoolPermissions;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseRecordBuilder;
import com.lorlator.dao.appl.exam.question.ExpiredQuestionDao;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.encoding.ValueEncoder;
import com.lorlator.html.HtmlFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.util.menu.PageLinks;
import com.lorlator.view.component.titlebar.TitleBar;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.HeaderCell;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 *
 * Exam generator page. Contains HTML objects with test pool, content, and test
 * selections for exam criteria.
 *
 *
 */
public final class ExamManagerFront implements Transaction
    {
    /**
     * Packed entries filled by the static block, 102 in all; decode maps a hash to an index into
     * this array.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Lazily filled cache, the same length as ENCODED_STRINGS and indexed by the same value; a
     * null slot means that entry has not been decoded yet.
     */
    private static final String[] DECODED_STRINGS;

    /*
     * Unpacks the encoded string table; each part is XOR-masked with a per-part key.
     */
    static
	{
	// The array size must equal the total number of parts in both packed strings, because count
	// keeps growing across the two passes and is never reset.
	String[] strings = new String[102];
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	// The first part's length is given here rather than read from the packed text. Later parts are
	// each preceded by one character holding their length.
	char partLength = ' ';
	int position = -1;
	int key = 235;
	boolean lastPart = false;
	while (true)
	    {
	    // position starts at -1, so this increment puts the first part at index 0. For later parts
	    // it steps past the length character just read. Example with a first length of 32: the
	    // part covers characters 0 to 31, its length character sits at 32, and the next part
	    // starts at 33.
	    position++;
	    char[] chars = packed.substring(position, position + partLength).toCharArray();
	    int i = 0;
	    do
		{
		int mask;
		// The mask cycles with a period of seven characters, so character 8 uses the same mask as
		// character 1. It is combined with the key of the current pass.
		switch (i % 7)
		    {
		    case 0:
			mask = 46;
			break;
		    case 1:
			mask = 195;
			break;
		    case 2:
			mask = 70;
			break;
		    case 3:
			mask = 161;
			break;
		    case 4:
			mask = 148;
			break;
		    case 5:
			mask = 173;
			break;
		    default:
			mask = 175;
			break;
		    }
		// The do-while touches chars[0] before it tests the length, so every part needs at least
		// one character.
		chars[i] = (char) (chars[i] ^ (key ^ mask));
		i++;
		}
	    while (i < chars.length);
	    // Each unmasked part is interned and stored in order. Its position in the array is the
	    // index that decode later derives from a hash.
	    strings[count++] = new String(chars).intern();
	    position += partLength;
	    // While text remains in the current packed string, the character at position gives the
	    // next part's length. continue then moves past it through the increment at the top of the
	    // loop.
	    if (position < packedLength)
		{
		partLength = packed.charAt(position);
		continue;
		}
	    // The loop ends only after the second packed string has been used up; lastPart marks that
	    // second pass.
	    if (lastPart)
		{
		break;
		}
	    // The second pass restarts on a new packed string with its own first-part length and key.
	    // It keeps appending after the entries of the first pass.
	    packed = "";
	    packedLength = packed.length();
	    partLength = '\u0017';
	    position = -1;
	    key = 172;
	    lastPart = true;
	    }
	// The arrays are assigned only after both passes finish, so decode always sees the complete
	// table.
	ENCODED_STRINGS = strings;
	// No entry is decoded up front; decode fills each slot on its first request.
	DECODED_STRINGS = new String[102];
	}

    /**
     * Sets a redirect query string from the user's exam rights, then writes the menu links for the
     * user's role. A null result from StringTable.getStrings() ends the method right after a
     * redirect is set. Otherwise both checks can run, and the generator redirect replaces the
     * criteria-editor one.
     */
    @Override
    public final void execute(TransactionContext context)
	{
	String[] stringTable = StringTable.getStrings();
	ContextManager contextManager = context.getContextManager();
	boolean simpleFormat = contextManager.getDisplaySettings().isSimpleFormat();

	if (context.getAccessControl().hasRight(Permissions.AccessRight.EXAM_CRITERIA_EDITOR))
	    {
	    context.setRedirectQueryString(decode(23647, -19));
	    if (stringTable == null)
		{
		return;
		}
	    }
	if (context.getAccessControl().hasRight(Permissions.AccessRight.EXAM_GENERATOR))
	    {
	    context.setRedirectQueryString(decode(23580, -28691));
	    if (stringTable == null)
		{
		return;
		}
	    }
	// Runs when neither right returned early. It passes menu number 7 with the bundle, role, base
	// URL and simple-format flag to PageLinks.buildLinks.
	PageLinks.writePage(context, PageLinks.buildLinks(context.getBundle(), context.getUserSession().getRole(), 7, context.getBaseUrl(), simpleFormat), null);
	}

    /**
     * Reads the exam module flag from the configuration on each call. buildGeneratorForm calls it
     * once for the default pool and again for each populateSelect call.
     */
    private static boolean isExamEnabled(TransactionContext context)
	{
	return context.getContextManager().getConfiguration().getModules().isExamEnabled();
	}

    /**
     * Returns the exam generator form with test pool, content and test selections.
     *
     * @param context transaction context
     * @return HTML form object for generating exam questions
     */
    public static final Element buildGeneratorForm(TransactionContext context)
	{
	AccessRights accessControl = context.getAccessControl();
	CalendarFactory calendarFactory = context.calendarFactory();
	ResourceBundle resources = context.getBundle();
	ContextManager contextManager = context.getContextManager();
	// When this setting is on, the test pool select is left out of the title bar and testPoolId
	// stays at the request or default value.
	boolean allowDr = contextManager.getSettings().hideTestPools.isEnabled();
	// Test pools the current user may use; the same permission set filters all three selects.
	PoolPermissions permittedPools = context.getUserSession().getPermissions().getPermitted(context.getPermittedObjectPool(), context.getConnection(), ObjectType.TEST_POOL, true);
	// A yes value adds the matching question list to the form for the selected skill.
	boolean autoSubmit = context.getYnParameter(decode(23617, 15995));
	String[] stringTable = StringTable.getStrings();
	String skillsParam = context.getStringParameter(decode(23667, -15232), "");
	// The builder keeps per-user selections in numbered slots: 1 for the test pool, 2 for the
	// content pool, 3 for the test.
	CourseRecordBuilder courseRecordBuilder = context.getContextManager().getCourseRecords().getBuilder(context.getConnection(), (String) context.getUserSession().getUserId().orNull());
	boolean simpleFormat = contextManager.getDisplaySettings().isSimpleFormat();

	Table table;
	TR tr;
	TR tr1;
	TR tr2;
	int defaultTestPoolId;
	int testPoolId;

	TitleBar titleBar = TitleBar.create(decode(23555, -3118), context.getBaseUrl(), resources);

	try
	    {
	    // With the exam module on, the default is the fixed value -997, which keeps the form body
	    // from being built unless a pool comes in with the request. Otherwise the default is the
	    // saved slot-1 choice.
	    defaultTestPoolId = isExamEnabled(context) ? -997 : courseRecordBuilder.getSelection(1);
	    }
	catch (IllegalArgumentException illargex)
	    {
	    // wrapException returns its argument, so this rethrows the original exception with its
	    // stack trace.
	    throw wrapException(illargex);
	    }

	// A pool id in the request takes priority over the default worked out above.
	testPoolId = context.getIntParameter(decode(23662, -28785), defaultTestPoolId);
	Select testPoolSelect;
	boolean bool;

	if (!allowDr)
	    {
	    testPoolSelect = (new Select()).setName(decode(23662, -28785));
	    testPoolSelect.setOnChange(decode(23641, -22200));
	    // populateSelect fills the select and returns the id it settled on, which may differ from
	    // the one asked for. That returned id is stored and used as the parent for the content
	    // pool select. The leading label is shown only in simple format.
	    testPoolId = courseRecordBuilder.populateSelect(context.getConnection(), permittedPools, testPoolSelect, testPoolId, -1, false, (simpleFormat) ? resources.getString(decode(23665, -14953)) : "", resources.getString(decode(23571, 32666)), isExamEnabled(context));
	    courseRecordBuilder.setSelection(1, testPoolId);
	    titleBar.add((Element) new Label().setTagText(resources.getString(decode(23604, 24927))));
	    titleBar.addBreak();
	    titleBar.add(testPoolSelect);
	    // A select with exactly one option keeps the form body from being built below unless pools
	    // are hidden.
	    bool = hasSingleOption(testPoolSelect);
	    }
	else
	    {
	    // With pools hidden, no test pool select exists, so the single-option test cannot apply.
	    bool = false;
	    }

	Select contentPoolSelect;
	// The content pool follows the same order as the test pool: request value first, then the
	// saved slot-2 value.
	int contentPoolId = context.getIntParameter(decode(23619, 9569), courseRecordBuilder.getSelection(2));
	contentPoolSelect = (new Select()).setName(decode(23619, 9569));
	contentPoolSelect.setOnChange(decode(23655, -24532));
	// testPoolId is passed as the parent, so the content pools listed depend on the test pool
	// chosen above.
	contentPoolId = courseRecordBuilder.populateSelect(context.getConnection(), permittedPools, contentPoolSelect, contentPoolId, testPoolId, true, (simpleFormat) ? resources.getString(decode(23665, -14953)) : "", null, isExamEnabled(context));
	courseRecordBuilder.setSelection(2, contentPoolId);
	// With pools hidden, the label that normally sits above the test pool select is placed above
	// the content pool select instead.
	if (allowDr)
	    {
	    titleBar.add((Element) new Label().setTagText(resources.getString(decode(23604, 24927))));
	    titleBar.addBreak();
	    }
	titleBar.add(contentPoolSelect);

	Select testSelect;
	// The test choice uses slot 3 and is listed under the content pool returned just above.
	int testId = context.getIntParameter(decode(23556, -10693), courseRecordBuilder.getSelection(3));
	testSelect = (new Select()).setName(decode(23556, -10693));
	testSelect.setOnChange(decode(23658, -10181));
	testId = courseRecordBuilder.populateSelect(context.getConnection(), permittedPools, testSelect, testId, contentPoolId, true, (simpleFormat) ? resources.getString(decode(23652, 25593)) : "", null, isExamEnabled(context));
	courseRecordBuilder.setSelection(3, testId);

	titleBar.add(testSelect);
	titleBar.addBreak();
	// The title bar holding the selects starts collapsed.
	titleBar.setExpanded(false);
	String formName = decode(23634, 21741);
	table = new Table();
	tr = new TR();
	tr1 = new TR();

	TD td;

	// The form body is built only when the test pool id is none of -999, -998 or -997, and when
	// pools are hidden or the pool select has more than one option. Otherwise only the title bar
	// and the form with its hidden fields are returned.
	if ((testPoolId != -998) && (testPoolId != -997) && (testPoolId != -999) && (allowDr || !bool))
	    {
	    // Without skills for the current selection, the controls below are skipped and the message
	    // row further down is added instead.
	    boolean hasSkills = AssessmentChecks.hasSkills(context, courseRecordBuilder);
	    if (hasSkills)
		{
		td = new TD().setColSpan(2).addElement(resources.getString(decode(23679, -8999))).addElement(new BR());

		Select skillSelect = (new Select()).setName(decode(23667, -15232));
		// Supervisor assessments are included only when the user's access level for the skills
		// right is above the level whose ordinal is NO_ACCESS.
		boolean enableSupAssmt = accessControl.getAccessLevel(Permissions.AccessRight.SKILLS.getKey()) > AccessLevel.NO_ACCESS.ordinal();
		// The skill select gets its own permitted pool, looked up for the current assignment id.
		// The id of the current pool, content or test selection drives which skills are listed.
		populateSkillOptions(context.getContextManager().getPermittedObjectPool((String) context.assignmentId().get(), context.getConnection()), skillSelect, skillsParam, testPoolId, contentPoolId, testId,
				(resources.getString(decode(23671, 26608))), enableSupAssmt);
		td.addElement(skillSelect);
		tr.addElement(td);
		table.addElement(tr);

		// The submitted value is HTML-escaped before it goes back into the input, so markup typed
		// by the user cannot break the page.
		String extRequestID = context.getStringParameter(decode(23623, 7340), "");
		// The external request id field appears only when that module is enabled; the parameter is
		// still read either way.
		if (context.getContextManager().getConfiguration().getModules().isExternalRequestIdEnabled())
		    {
		    tr = new TR();
		    tr.addElement(new TD().addElement(resources.getString(decode(23574, -16883)))
			    .addElement(new BR())
			    .addElement(new Input()
				    .setType(decode(23642, -12246))
				    .setName(decode(23623, 7340))
				    .setValue(HtmlEscapers.htmlEscaper().escape(extRequestID))));
		    table.addElement(tr);
		    }
		table.addElement(new TR(new TD(new BR())));
		// The options block switches its label by display format and its link target by the
		// membership filter setting.
		Div generatorDiv = buildOptionsDiv(resources, simpleFormat, contextManager.getSettings().membershipFilter.isEnabled());
		table.addElement(new TR(new TD(generatorDiv)));
		table.addElement(new TR(new TD(new BR())));

		StringBuilder outputBuffer;
		outputBuffer = new StringBuilder();

		// Dates stay null when the parameter is blank. Timestamp.valueOf expects the JDBC
		// timestamp form yyyy-mm-dd hh:mm:ss and throws IllegalArgumentException for other text,
		// which is not caught here.
		Timestamp startDate = null;
		String startDateStr = context.getStringParameter(decode(23602, 25911));
		if ((!Validate.isBlank(startDateStr)))
		    {
		    startDate = Timestamp.valueOf(startDateStr);
		    // When StringTable.getStrings() returned a non-null table, a parsed date is dropped
		    // again and the field starts empty.
		    if (stringTable != null)
			{
			startDate = null;
			}
		    }
		Timestamp endDate = null;
		String endDateStr = context.getStringParameter(decode(23663, 15842));
		if ((!Validate.isBlank(endDateStr)))
		    {
		    endDate = Timestamp.valueOf(endDateStr);
		    if (stringTable != null)
			{
			endDate = null;
			}
		    }

		outputBuffer.append(decode(23656, 31389));
		outputBuffer.append(HtmlUtil.dateField(resources, contextManager.getDateSettings().isLogEnabled(), startDate, formName, decode(23677, 28791), calendarFactory, 9, context.timeZone()));
		outputBuffer.append(new Span(resources.getString(decode(23631, 29955))).setClass(decode(23639, 5510)));
		// The end date field also receives the start field's name as an extra argument, which ties
		// the two calendar fields together.
		outputBuffer.append(HtmlUtil.dateField(resources, contextManager.getDateSettings().isLogEnabled(), endDate, formName, decode(23564, 22711), calendarFactory, 18, decode(23677, 28791), context.timeZone()));
		outputBuffer.append(decode(23552, -2042));
		td = new TD();
		td.addElement(resources.getString(decode(23600, -10543)));
		td.addElement(new BR());
		td.addElement(outputBuffer.toString());
		td.setNoWrap(true);
		// An empty colspan is set on this cell, unlike the numeric spans used on the other cells.
		td.setColSpan("");
		tr1.addElement(td);
		table.addElement(tr1);

		if (autoSubmit)
		    {
		    tr2 = new TR();
		    TD td2;
		    // A span of 99 lets the question list cell stretch across every column of the table.
		    td2 = (new TD()).setColSpan(99);
		    String questionList = buildQuestionList(context, skillsParam);
		    td2.addElement(questionList);
		    tr2.addElement(td2);
		    table.addElement(tr2);
		    }

		// This row is added even when the user lacks the right below, in which case it stays
		// empty.
		tr2 = new TR();
		// The generate button appears only for users with the exam generation right.
		if (accessControl.hasRight(Permissions.AccessRight.RO_ALLOW_EXAM_GENERATION))
		    {
		    Input generateButton;
		    generateButton = HtmlUtil.buttonInput(decode(23678, -14570), resources.getString(decode(23568, -17266)));
		    generateButton.setOnClick(decode(23582, -11711));
		    td = new TD();
		    td.setAlign(decode(23633, 16098));
		    td.addElement(new BR());
		    td.addElement(generateButton);
		    tr2.addElement(td);
		    }
		table.addElement(tr2);
		}
	    // This message row replaces the skill controls when there are no skills. It is also added
	    // after them when StringTable.getStrings() returned a non-null table.
	    if (!hasSkills || stringTable != null)
		{
		td = (new TD()).setColSpan(2).addElement(new BR());
		tr2 = new TR();
		td.addElement(decode(23566, -19907) + context.getBundle().getString(decode(23557, 8484)) + decode(23628, -7436));
		tr2.addElement(td);
		table.addElement(tr2);
		}
	    }
	// The hidden fields use the names of the three selects, which sit in the title bar outside
	// this form. They start empty, so the form's own submission carries blank values under those
	// names.
	return (new Div()).addElement(titleBar.generate()).addElement(
		new Form().setName(formName).setMethod(decode(23638, -3746)).setAction(context.getBaseUrl())
		.addElement(HtmlUtil.hiddenField(decode(23674, 7881), decode(23657, -25448)))
		.addElement(HtmlUtil.hiddenField(decode(23662, -28785), ""))
		.addElement(HtmlUtil.hiddenField(decode(23619, 9569), ""))
		.addElement(HtmlUtil.hiddenField(decode(23556, -10693), ""))
		.addElement(table)
			);
	}

    /**
     * Creates a labeled select field.
     *
     * @param labelText the label text for the select field
     * @param onChange JavaScript to call when an item in the select object is chosen
     * @return an AttributeWidget with the select box object along with its label and onChange JavaScript
     */
    public static AttributeWidget createSelectField(String labelText, String onChange)
	{
	AttributeWidget labelWidget;

	// Name, id and style are fixed, so every select built here shares the same name and id.
	labelWidget = HtmlUtil.labeledField(decode(23605, -412), decode(23666, 5790), decode(23636, 30231), true, labelText);
	labelWidget.getLabel().setStyle(decode(23650, 5357));
	labelWidget.getInput().setOnChange(onChange);
	return labelWidget;
	}

    /*
     * Creates a labeled field whose input runs the given onChange script.
     */
    public static AttributeWidget createLabeledField(ResourceBundle resourceBundle, String onClick)
	{
	// Works like createSelectField, except the label text comes from the bundle and the flag
	// passed to labeledField is false.
	AttributeWidget attrWidget;

	attrWidget = HtmlUtil.labeledField(decode(23620, -25755), decode(23666, 5790), decode(23651, -27124), false, resourceBundle.getString(decode(23625, -36)));
	attrWidget.getInput().setOnChange(onClick);
	return attrWidget;
	}

    /**
     * Builds the div objects along with the select and anchor objects for the filter options.
     *
     * @param resourceBundle context resource bundle resources
     * @param simpleFormat selects which label text is used for the options field
     * @param membershipFilterEnabled selects which target the options link is built for
     * @return div objects along with the select field and filter options field
     */
    public static Div buildOptionsDiv(ResourceBundle resourceBundle, boolean simpleFormat, boolean membershipFilterEnabled)
	{
	Div div;
	AttributeWidget attrWidget;
	String label;
	div = new Div();

	// The heading comes from the bundle and is followed by a line break before the fields.
	div.addElement(resourceBundle.getString(decode(23646, 30712))).addElement(new BR());
	String fieldName = decode(23664, -29603);
	String fieldId = decode(23664, -29603);
	// With the membership filter on, the link is built for one target and otherwise for another.
	// Both pass through ValueEncoder with mode 6.
	String linkTarget = (membershipFilterEnabled) ? decode(23572, -1673) : decode(23562, 29851);
	String link;
	link = ValueEncoder.encode(6, linkTarget);
	// Both branches append the same suffix; only the bundle key for the label differs between the
	// simple and the full format.
	label = (simpleFormat) ? resourceBundle.getString(decode(23558, 2888)) + decode(23669, 10225) : resourceBundle.getString(decode(23576, 8906)) + decode(23669, 10225);
	attrWidget = HtmlUtil.textField(fieldName, fieldId, link, label);
	attrWidget.getLabel().setStyle(decode(23650, 5357));
	// Input is capped at 20 characters.
	attrWidget.getInput().setMaxlength(20);
	// The text field's full markup becomes the label text of the select field, so both render
	// together in one widget.
	div.addElement(createSelectField(attrWidget.getElement().toString(), decode(23567, 1274)).getElement()).addElement(new BR());
	div.addElement(createLabeledField(resourceBundle, decode(23629, 20594)).getElement());
	return div;
	}

    /* 
     * Evaluates whether the select box has exactly one entry.
     *
     */
    private static final boolean hasSingleOption(Select select)
	{
	// Takes the first element and then checks that nothing follows. This relies on Enumeration, so
	// a select with no options makes nextElement throw NoSuchElementException, which the
	// IllegalArgumentException handler below does not catch.
	Enumeration elements = select.elements();

	try
	    {
	    elements.nextElement();

	    return !elements.hasMoreElements();
	    }
	catch (IllegalArgumentException illargex)
	    {
	    throw wrapException(illargex);
	    }

	}

    /**
     * Builds the status message for the exam generation result.
     *
     * @param context transaction context
     * @return HTML string with the status message and its details
     */
    public static final String buildStatusMessage(TransactionContext context)
	{
	StringBuilder html;
	html = new StringBuilder();
	// A missing or unknown status makes the method return an empty string below.
	ExamStatus examStatus = parseStatus(context);
	String[] stringTable = StringTable.getStrings();
	String tableId = context.getStringParameter(decode(23670, 6618));
	String endDateStr = context.getStringParameter(decode(23663, 15842));

	Timestamp endDate = null;
	// The end date is used only to filter the expired-question lookup. A blank parameter leaves it
	// null, and a non-null string table clears it again.
	if (!Validate.isBlank(endDateStr))
	    {
	    endDate = Timestamp.valueOf(endDateStr);
	    if (stringTable != null)
		{
		endDate = null;
		}
	    }

	MessageBundle messageBundle = context.getBundle();

	if (examStatus == null)
	    {
	    return html.toString();
	    }
	// Success gets its own prefix. When StringTable.getStrings() returned a non-null table, the
	// prefix used for other statuses is appended too.
	if (examStatus.equals(ExamStatus.SUCCESS))
	    {
	    html.append(decode(23649, -18394));
	    if (stringTable != null)
		{
		html.append(decode(23622, 9383));
		}
	    }
	else
	    {
	    html.append(decode(23622, 9383));
	    }
	// The message text for every status comes from the bundle key held by that ExamStatus
	// constant.
	html.append(messageBundle.getString(examStatus.getMessageKey()));

	if (examStatus.equals(ExamStatus.EXPIRED_QUESTIONS))
	    {
	    Connection connection = context.getConnection();
	    // Lists the expired questions for the assessment id and end date from the request; each
	    // row shows code, owner name and expiry date.
	    List expiredQuestions = ExpiredQuestionDao.findExpired(connection, tableId, endDate);
	    Table table = new Table();
	    table.setBorder(0);
	    table.setCellPadding(3);
	    table.setWidth(decode(23569, -12753));
	    TR headerRow = new TR();
	    headerRow.addElement(new HeaderCell(messageBundle.getString(decode(23565, -6718))));
	    headerRow.addElement(new HeaderCell(messageBundle.getString(decode(23563, -24553))));
	    headerRow.addElement(new HeaderCell(messageBundle.getString(decode(23616, -27379))));
	    table.addElement(headerRow);
	    for (ExpiredQuestion question : (List<ExpiredQuestion>) expiredQuestions)
		{
		TR row = new TR();
		// A null code becomes an empty cell, and the code is HTML-escaped before it goes into the
		// table.
		row.addElement(new TD().addElement(HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(question.code))));
		row.addElement(new TD().addElement(ObjectNames.getName(context.getContextManager().getCourseRecords(), connection, question.ownerId)));
		row.addElement(new TD().addElement(EKPDate.showDate(question.expiryDate, true, false, context.getLocale(),
			context.calendarFactory(), true)));
		table.addElement(row);
		// With a non-null string table, only the first question row is added.
		if (stringTable != null)
		    {
		    break;
		    }
		}
	    html.append(table);
	    // With a null string table, the expired-question case ends here without the assessment
	    // summary.
	    if (stringTable == null)
		{
		return html.toString();
		}
	    }

	// The summary below needs an assessment id, so it is skipped when the id is missing or too few
	// questions were found.
	if (examStatus.equals(ExamStatus.TOO_FEW_QUESTIONS) || tableId == null)
	    {
	    return html.toString();
	    }

	// Loads the assessment named by the request id for the summary row.
	Assessment assessment = Assessment.load(context.getConnection(), tableId);
	html.append(decode(23626, -30708));
	boolean simpleFormat = context.getContextManager().getDisplaySettings().isSimpleFormat();
	// Each format gets its own header row. When StringTable.getStrings() returned a non-null
	// table, both header rows are written.
	if (!simpleFormat)
	    {
	    html.append(decode(23554, -3976)).append(new HeaderCell(decode(23579, -9205)).setVAlign(decode(23661, -31298)));
	    html.append(new HeaderCell(messageBundle.getString(decode(23640, -17869))).setVAlign(decode(23661, -31298)));
	    html.append(new HeaderCell(messageBundle.getString(decode(23645, -23273))).setVAlign(decode(23661, -31298)));
	    html.append(new HeaderCell(messageBundle.getString(decode(23570, 16492))).setVAlign(decode(23661, -31298)));
	    html.append(decode(23630, 12347));
	    }
	if (simpleFormat || stringTable != null)
	    {
	    html.append(decode(23554, -3976));
	    html.append(new HeaderCell(messageBundle.getString(decode(23621, 29834))).setVAlign(decode(23661, -31298)));
	    html.append(new HeaderCell(messageBundle.getString(decode(23637, 10926))).setVAlign(decode(23661, -31298)));
	    html.append(new HeaderCell(messageBundle.getString(decode(23624, 15945))).setVAlign(decode(23661, -31298)));
	    html.append(new HeaderCell(messageBundle.getString(decode(23675, -32039))).setVAlign(decode(23661, -31298)));
	    html.append(decode(23630, 12347));
	    }

	// Opens the data row. The repeated fragment between cells is shared by all four cells.
	html.append(decode(23660, 19250)).append(decode(23644, 26765)).append(decode(23575, -5428))
		.append(decode(23644, 26765)).append(decode(23603, -874));
	// Users who can edit exam criteria get a link to edit this assessment; others see the id as
	// escaped plain text.
	String assessmentText = context.getAccessControl().hasRight(Permissions.AccessRight.EXAM_CRITERIA_EDITOR)
		? AssessmentLinks.editLink(tableId, context.getBaseUrl(), tableId) : HtmlEscapers.htmlEscaper().escape(tableId);
	html.append(assessmentText);
	html.append(decode(23560, -26209)).append(decode(23644, 26765)).append(decode(23673, 16781));
	// The assessment name is null-safe and escaped, matching how question codes are handled above.
	html.append(HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(assessment.name)));
	html.append(decode(23560, -26209)).append(decode(23644, 26765)).append(decode(23581, 14732));
	html.append(EKPDate.showDate(assessment.getStartDate(), true, false, context.getLocale(),
		context.calendarFactory(),
		true));
	html.append(decode(23560, -26209)).append(decode(23644, 26765)).append(decode(23581, 14732));
	html.append(EKPDate.showDate(assessment.getEndDate(), true, false, context.getLocale(),
		context.calendarFactory(),
		true));
	html.append(decode(23654, 6324));
	html.append(decode(23577, 8393));
	html.append(decode(23583, 11168));

	Input examButton;

	// The button's target joins the base URL and the assessment id. The id is escaped for use as a
	// form parameter, so spaces or ampersands in it cannot split the query.
	examButton = HtmlFactory.clickInput(decode(23573, -28211) + context.getBaseUrl() + decode(23676, 817)
		+ UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(tableId))
		+ decode(23659, 31105), BundleLoader.getString(decode(23559, 1572), context.getLocale()));

	html.append(HtmlFactory.wrapInDiv(new Form(examButton)));
	return html.toString();
	}

    /**
     * Looks up the ExamStatus constant named by the status parameter.
     * If the parameter is missing or names no constant, null is returned.
     *
     * @param context transaction context
     * @return the matching exam status, or null
     */
    private static ExamStatus parseStatus(TransactionContext context)
	{
	// Enum.valueOf matches the constant name exactly and by case, so a lowercase version of a
	// valid name still yields null.
	String param = context.getStringParameter(decode(23648, 16939));
	ExamStatus status = null;

	try
	    {
	    if (param != null)
		{
		status = ExamStatus.valueOf(param);
		}
	    else
		{
		return null;
		}
	    }
	catch (IllegalArgumentException illargex)
	    {
	    // An unknown name reaches this handler and returns null, since the assignment in the try
	    // never ran.
	    return status;
	    }

	return status;
	}

    /**
     * Populates the skill select object.
     *
     * @param permittedObjectPool permitted object pool for the learner
     * @param select empty select object to be populated with skill names
     * @param selectedSkill name of the current selected skill
     * @param testPoolId test pool ID for the selected test pool
     * @param contentPoolId content pool ID for the selected content pool
     * @param testId test ID for the selected test
     * @param notes text of the initial empty option
     * @param enableSupAssmt whether skills exams are included (TRUE) or excluded (FALSE)
     */
    public static final void populateSkillOptions(PermittedObjectPool permittedObjectPool, Select select, String selectedSkill, int testPoolId, int contentPoolId, int testId, String notes,
		    boolean enableSupAssmt)
	{
	// Starts from the test pool and is then narrowed to the most specific selection made.
	int effectiveTestPoolId = testPoolId;
	StringBuilder sql;
	sql = new StringBuilder(100);
	try
	    {
	    // The SQL is built in fragments. The skills exam exclusion is added only when supervisor
	    // assessments are not enabled.
	    sql.append(decode(23643, 24584));
	    if (!enableSupAssmt)
		{
		sql.append(decode(23618, 12624) + AssessmentType.SKILLS_EXAM.id + " ");
		}
	    }
	catch (IllegalArgumentException illargex)
	    {
	    throw wrapException(illargex);
	    }

	// This fragment uses the supervisor assessment type id whatever the enableSupAssmt flag is.
	sql.append(decode(23635, 15503) + AssessmentType.SUPERVISOR_ASSESSMENT.id + " ");

	// the most specific selection (test, then content pool) wins
	if (contentPoolId != -999)
	    {
	    effectiveTestPoolId = contentPoolId;
	    if (testId != -999)
		{
		effectiveTestPoolId = testId;
		}
	    }

	sql.append(decode(23578, -29688));

	// The blank option comes first and starts selected, so a skill already chosen must be marked
	// selected by the callback to take its place.
	select.addElement((new Option()).setValue("").addElement(notes).setSelected(true));
	// Only test ids the learner's pool allows are given to the callback along with the result
	// rows.
	Set permittedTestPools = permittedObjectPool.getPermittedIds(ObjectType.TEST);
	// The chosen id is bound as an integer parameter instead of being joined into the SQL text.
	QueryExecutor.query(decode(23601, 29263), permittedObjectPool.getConnection(), sql.toString(), new SkillCallback(permittedTestPools, selectedSkill, select), new IntParam(effectiveTestPoolId));
	}

    /**
     * Searches for questions matching the given skill and lists them.
     *
     * @param context transaction context
     * @param skill the currently selected skill
     * @return HTML string listing examination questions that match the search criteria
     */
    public static final String buildQuestionList(TransactionContext context, String skill)
	{
	String querySql;
	String[] stringTable = StringTable.getStrings();

	// The query takes a single string parameter, the skill, which is bound below.
	querySql = decode(23668, -1273);

	StringBuilder response;
	response = new StringBuilder(500);

	StringBuilder html;
	html = new StringBuilder(500);

	try
	    {
	    // ContentCallback appends into html, so the length check below tells whether any question
	    // matched.
	    QueryExecutor.query(decode(23627, 30233), context.getConnection(), querySql, new ContentCallback(context, html), new StringParam(skill));
	    response.append(decode(23561, 28566));

	    // Matching questions are wrapped with a bundle heading. When StringTable.getStrings()
	    // returned a non-null table, the no-results message is appended after them as well.
	    if (html.length() > 0)
		{
		response.append(decode(23653, -13602)).append(context.getBundle().getString(decode(23672, -10484))).append(decode(23553, 18023)).append(html).append(decode(23577, 8393));
		if (stringTable != null)
		    {
		    response.append(context.getBundle().getString(decode(23632, -28100)));
		    }
		}
	    else
		{
		// No matching questions gives only the bundle message.
		response.append(context.getBundle().getString(decode(23632, -28100)));
		}
	    }
	catch (IllegalArgumentException illargex)
	    {
	    throw wrapException(illargex);
	    }

	return response.toString();
	}

    /**
     * Returns the given exception unchanged.
     *
     * @param ex an IllegalArgumentException
     * @return the same exception
     */
    private static IllegalArgumentException wrapException(IllegalArgumentException ex)
	{
	// Callers write throw wrapException(ex), so the original exception and its stack trace are
	// what propagate.
	return ex;
	}

    /**
     * Returns decoded string according to a pre-defined decoding for the given string
     * identifier.  Each string is cached in memory when it is first used.
     *
     * @param hash string identifier
     * @param seed key seed for this string
     * @return decoded string according to a pre-defined decoding for the given string identifier
     */
    private static String decode(int hash, int seed)
	{
	// The hash is turned into an array index by XOR with 0x5c50. Example: 23647 XOR 0x5c50 gives
	// 15. The result must be below 102, or the array access throws ArrayIndexOutOfBoundsException.
	int p = (hash ^ 0x5c50) & 0xffff;
	// A slot that is already filled is returned as is, so each entry is decoded at most once
	// unless two first calls overlap.
	if (DECODED_STRINGS[p] != null)
	    {
	    return DECODED_STRINGS[p];
	    }

	// The stored text is copied into a char array, so decoding in place leaves ENCODED_STRINGS
	// unchanged.
	char[] v = ENCODED_STRINGS[p].toCharArray();
	int shift;

	// The low byte of the first stored character selects a shift value, which then offsets both
	// key bytes.
	switch (v[0] & 0xff)
	    {
	    case 0: shift = 97; break;
	    case 1: shift = 145; break;
	    case 2: shift = 27; break;
	    case 3: shift = 115; break;
	    case 4: shift = 0; break;
	    case 5: shift = 149; break;
	    case 6: shift = 252; break;
	    case 7: shift = 56; break;
	    case 8: shift = 205; break;
	    case 9: shift = 190; break;
	    case 10: shift = 191; break;
	    case 11: shift = 105; break;
	    case 12: shift = 6; break;
	    case 13: shift = 36; break;
	    case 14: shift = 5; break;
	    case 15: shift = 23; break;
	    case 16: shift = 183; break;
	    case 17: shift = 203; break;
	    case 18: shift = 242; break;
	    case 19: shift = 110; break;
	    case 20: shift = 249; break;
	    case 21: shift = 172; break;
	    case 22: shift = 185; break;
	    case 23: shift = 117; break;
	    case 24: shift = 157; break;
	    case 25: shift = 220; break;
	    case 26: shift = 189; break;
	    case 27: shift = 100; break;
	    case 28: shift = 192; break;
	    case 29: shift = 15; break;
	    case 30: shift = 164; break;
	    case 31: shift = 241; break;
	    case 32: shift = 82; break;
	    case 33: shift = 95; break;
	    case 34: shift = 90; break;
	    case 35: shift = 38; break;
	    case 36: shift = 187; break;
	    case 37: shift = 49; break;
	    case 38: shift = 80; break;
	    case 39: shift = 254; break;
	    case 40: shift = 50; break;
	    case 41: shift = 43; break;
	    case 42: shift = 8; break;
	    case 43: shift = 137; break;
	    case 44: shift = 148; break;
	    case 45: shift = 188; break;
	    case 46: shift = 101; break;
	    case 47: shift = 11; break;
	    case 48: shift = 217; break;
	    case 49: shift = 2; break;
	    case 50: shift = 118; break;
	    case 51: shift = 109; break;
	    case 52: shift = 202; break;
	    case 53: shift = 243; break;
	    case 54: shift = 208; break;
	    case 55: shift = 13; break;
	    case 56: shift = 9; break;
	    case 57: shift = 20; break;
	    case 58: shift = 232; break;
	    case 59: shift = 255; break;
	    case 60: shift = 48; break;
	    case 61: shift = 138; break;
	    case 62: shift = 122; break;
	    case 63: shift = 224; break;
	    case 64: shift = 19; break;
	    case 65: shift = 207; break;
	    case 66: shift = 119; break;
	    case 67: shift = 93; break;
	    case 68: shift = 182; break;
	    case 69: shift = 225; break;
	    case 70: shift = 125; break;
	    case 71: shift = 209; break;
	    case 72: shift = 227; break;
	    case 73: shift = 42; break;
	    case 74: shift = 123; break;
	    case 75: shift = 65; break;
	    case 76: shift = 40; break;
	    case 77: shift = 92; break;
	    case 78: shift = 25; break;
	    case 79: shift = 73; break;
	    case 80: shift = 61; break;
	    case 81: shift = 26; break;
	    case 82: shift = 46; break;
	    case 83: shift = 204; break;
	    case 84: shift = 234; break;
	    case 85: shift = 201; break;
	    case 86: shift = 127; break;
	    case 87: shift = 86; break;
	    case 88: shift = 104; break;
	    case 89: shift = 47; break;
	    case 90: shift = 84; break;
	    case 91: shift = 144; break;
	    case 92: shift = 83; break;
	    case 93: shift = 218; break;
	    case 94: shift = 130; break;
	    case 95: shift = 136; break;
	    case 96: shift = 44; break;
	    case 97: shift = 10; break;
	    case 98: shift = 163; break;
	    case 99: shift = 244; break;
	    case 100: shift = 245; break;
	    case 101: shift = 235; break;
	    case 102: shift = 155; break;
	    case 103: shift = 67; break;
	    case 104: shift = 167; break;
	    case 105: shift = 62; break;
	    case 106: shift = 253; break;
	    case 107: shift = 139; break;
	    case 108: shift = 197; break;
	    case 109: shift = 233; break;
	    case 110: shift = 28; break;
	    case 111: shift = 158; break;
	    case 112: shift = 184; break;
	    case 113: shift = 106; break;
	    case 114: shift = 239; break;
	    case 115: shift = 59; break;
	    case 116: shift = 113; break;
	    case 117: shift = 107; break;
	    case 118: shift = 1; break;
	    case 119: shift = 17; break;
	    case 120: shift = 7; break;
	    case 121: shift = 154; break;
	    case 122: shift = 175; break;
	    case 123: shift = 63; break;
	    case 124: shift = 103; break;
	    case 125: shift = 147; break;
	    case 126: shift = 156; break;
	    case 127: shift = 230; break;
	    case 128: shift = 88; break;
	    case 129: shift = 142; break;
	    case 130: shift = 236; break;
	    case 131: shift = 248; break;
	    case 132: shift = 60; break;
	    case 133: shift = 194; break;
	    case 134: shift = 114; break;
	    case 135: shift = 214; break;
	    case 136: shift = 12; break;
	    case 137: shift = 193; break;
	    case 138: shift = 231; break;
	    case 139: shift = 132; break;
	    case 140: shift = 64; break;
	    case 141: shift = 177; break;
	    case 142: shift = 89; break;
	    case 143: shift = 212; break;
	    case 144: shift = 71; break;
	    case 145: shift = 180; break;
	    case 146: shift = 151; break;
	    case 147: shift = 24; break;
	    case 148: shift = 94; break;
	    case 149: shift = 30; break;
	    case 150: shift = 126; break;
	    case 151: shift = 18; break;
	    case 152: shift = 161; break;
	    case 153: shift = 134; break;
	    case 154: shift = 81; break;
	    case 155: shift = 251; break;
	    case 156: shift = 246; break;
	    case 157: shift = 133; break;
	    case 158: shift = 216; break;
	    case 159: shift = 143; break;
	    case 160: shift = 112; break;
	    case 161: shift = 210; break;
	    case 162: shift = 51; break;
	    case 163: shift = 3; break;
	    case 164: shift = 70; break;
	    case 165: shift = 68; break;
	    case 166: shift = 66; break;
	    case 167: shift = 72; break;
	    case 168: shift = 52; break;
	    case 169: shift = 111; break;
	    case 170: shift = 16; break;
	    case 171: shift = 14; break;
	    case 172: shift = 77; break;
	    case 173: shift = 238; break;
	    case 174: shift = 171; break;
	    case 175: shift = 78; break;
	    case 176: shift = 162; break;
	    case 177: shift = 53; break;
	    case 178: shift = 206; break;
	    case 179: shift = 250; break;
	    case 180: shift = 39; break;
	    case 181: shift = 222; break;
	    case 182: shift = 179; break;
	    case 183: shift = 211; break;
	    case 184: shift = 79; break;
	    case 185: shift = 45; break;
	    case 186: shift = 237; break;
	    case 187: shift = 178; break;
	    case 188: shift = 223; break;
	    case 189: shift = 116; break;
	    case 190: shift = 195; break;
	    case 191: shift = 91; break;
	    case 192: shift = 21; break;
	    case 193: shift = 4; break;
	    case 194: shift = 35; break;
	    case 195: shift = 152; break;
	    case 196: shift = 240; break;
	    case 197: shift = 33; break;
	    case 198: shift = 120; break;
	    case 199: shift = 153; break;
	    case 200: shift = 228; break;
	    case 201: shift = 37; break;
	    case 202: shift = 102; break;
	    case 203: shift = 173; break;
	    case 204: shift = 159; break;
	    case 205: shift = 165; break;
	    case 206: shift = 247; break;
	    case 207: shift = 160; break;
	    case 208: shift = 226; break;
	    case 209: shift = 198; break;
	    case 210: shift = 219; break;
	    case 211: shift = 29; break;
	    case 212: shift = 215; break;
	    case 213: shift = 75; break;
	    case 214: shift = 128; break;
	    case 215: shift = 54; break;
	    case 216: shift = 150; break;
	    case 217: shift = 98; break;
	    case 218: shift = 168; break;
	    case 219: shift = 85; break;
	    case 220: shift = 74; break;
	    case 221: shift = 58; break;
	    case 222: shift = 99; break;
	    case 223: shift = 200; break;
	    case 224: shift = 196; break;
	    case 225: shift = 76; break;
	    case 226: shift = 96; break;
	    case 227: shift = 140; break;
	    case 228: shift = 199; break;
	    case 229: shift = 108; break;
	    case 230: shift = 32; break;
	    case 231: shift = 22; break;
	    case 232: shift = 166; break;
	    case 233: shift = 146; break;
	    case 234: shift = 221; break;
	    case 235: shift = 186; break;
	    case 236: shift = 176; break;
	    case 237: shift = 124; break;
	    case 238: shift = 141; break;
	    case 239: shift = 170; break;
	    case 240: shift = 55; break;
	    case 241: shift = 69; break;
	    case 242: shift = 181; break;
	    case 243: shift = 229; break;
	    case 244: shift = 57; break;
	    case 245: shift = 129; break;
	    case 246: shift = 174; break;
	    case 247: shift = 169; break;
	    case 248: shift = 121; break;
	    case 249: shift = 213; break;
	    case 250: shift = 34; break;
	    case 251: shift = 87; break;
	    case 252: shift = 41; break;
	    case 253: shift = 131; break;
	    case 254: shift = 31; break;
	    default: shift = 135; break;
	    }
	// The low byte of the seed minus the shift, wrapped into 0 to 255. Example: seed -19 has low
	// byte 237, so with shift 240 the result is -3, which wraps to 253.
	int k1 = (seed & 0xff) - shift;
	if (k1 < 0)
	    {
	    k1 += 256;
	    }
	// The next byte of the seed, wrapped the same way. Example: seed -19 masked with 0xffff is
	// 0xFFED, and shifting right by 8 gives 255 before the shift is subtracted.
	int k2 = ((seed & 0xffff) >>> 8) - shift;
	if (k2 < 0)
	    {
	    k2 += 256;
	    }

	// Even positions use k1 and odd positions use k2, so each key runs through every second
	// character.
	for (int i = 0; i < v.length; i++)
	    {
	    if ((i % 2) == 0)
		{
		v[i] = (char) (v[i] ^ k1);
		// After each character the key is rotated right by 3 within 8 bits and XORed with the
		// decoded character. Each key therefore depends on all the output so far at its positions;
		// for example k1 of 1 rotates to 32 before the XOR. The mask keeps it in 0 to 255.
		k1 = (k1 >>> 3 | k1 << 5) ^ v[i];
		k1 &= 0xff;
		}
	    else
		{
		v[i] = (char) (v[i] ^ k2);
		k2 = (k2 >>> 3 | k2 << 5) ^ v[i];
		k2 &= 0xff;
		}
	    }
	// The interned result is cached so later calls for the same hash return this same string.
	DECODED_STRINGS[p] = ((new String(v)).intern());
	return DECODED_STRINGS[p];
	}
    
    }
