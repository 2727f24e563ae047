/*
 * Builds the HTML for an exam-management screen. execute either redirects users who hold one of
 * two menu permissions or renders navigation. buildExamFilterForm assembles three cascading
 * selects, an assignment list, a date range, an optional supervisor list and a generate button.
 * renderExamStatus reports the outcome named by a request status parameter. The filter selects
 * share a per-user FilterSettings object whose slots 1 to 3 hold the chosen values, and each
 * validated value becomes the parent of the next select. Parameter names, markup fragments and
 * most bundle keys come from decrypt, which decodes the static string tables on first use and
 * caches the result.
 */
package com.lorlator.tx.exam;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.assessment.ExamLink;
import com.lorlator.appl.assessment.GradeType;
import com.lorlator.appl.assessment.PermissionChecker;
import com.lorlator.appl.ar.assessment.PdfRow;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.PermissionSet;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.ad.QuestionPoolUtil;
import com.lorlator.X.RandomCodeGenerator;
import com.lorlator.core.ContextManager;
import com.lorlator.core.FilterSettings;
import com.lorlator.dao.appl.signoff.question.ExpiredQuestionDao;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.util.view.NavigationItems;
import com.lorlator.view.component.grid.GridLayout;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.HtmlCell;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Iterator;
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
 * Holds no instance state. Everything apart from execute is static and works only on the
 * TransactionContext it is given, plus the shared string tables.
 */
public final class ExamManagerFront implements Transaction {
   // per-position mask applied while unpacking the encrypted string blocks
   private static final int[] SEGMENT_MASK = {74, 174, 147, 45, 72, 203, 71};

   // seed lookup indexed by the first character of an encrypted string
   private static final int[] SEED_TABLE = {
            153, 191, 56, 209, 195, 31, 143, 99, 118, 116,
            210, 219, 51, 241, 185, 229, 46, 213, 139, 190,
            7, 1, 242, 178, 181, 102, 177, 66, 53, 28,
            52, 23, 109, 197, 15, 222, 91, 201, 84, 112,
            129, 119, 236, 136, 120, 132, 50, 127, 36, 214,
            146, 70, 101, 81, 155, 14, 250, 90, 246, 17,
            204, 227, 240, 2, 238, 16, 4, 73, 205, 154,
            48, 61, 95, 221, 234, 13, 63, 55, 145, 164,
            30, 176, 165, 131, 188, 217, 82, 226, 235, 196,
            245, 244, 24, 8, 161, 34, 211, 12, 232, 237,
            98, 255, 49, 38, 206, 141, 121, 5, 230, 157,
            57, 138, 212, 166, 253, 113, 71, 144, 193, 199,
            80, 32, 111, 104, 151, 37, 41, 125, 115, 35,
            29, 122, 62, 192, 182, 114, 107, 147, 124, 169,
            67, 6, 173, 254, 77, 207, 148, 72, 220, 156,
            44, 58, 228, 224, 26, 183, 128, 168, 170, 3,
            39, 59, 134, 86, 60, 174, 186, 171, 167, 249,
            11, 78, 89, 105, 162, 10, 100, 133, 175, 140,
            243, 251, 194, 93, 96, 137, 85, 159, 22, 97,
            123, 160, 88, 163, 19, 18, 106, 87, 184, 110,
            43, 231, 218, 0, 150, 25, 215, 20, 79, 189,
            198, 247, 152, 239, 142, 33, 208, 68, 21, 103,
            74, 94, 135, 54, 180, 216, 200, 202, 47, 117,
            187, 252, 203, 233, 45, 225, 76, 108, 172, 69,
            83, 42, 27, 40, 64, 158, 130, 179, 9, 92,
            149, 248, 126, 65, 75, 223};

   /**
    * Filled once by the static initializer; decrypt indexes it by slot and reads each entry's
    * first char to pick a seed.
    */
   private static final String[] ENCRYPTED_STRINGS;
   /**
    * Lazily filled cache, parallel to ENCRYPTED_STRINGS. A null entry means that slot has not been
    * decoded yet.
    */
   private static final String[] DECRYPTED_STRINGS;

   static {
        // Sized to the number of slots decrypt may address; count must never exceed 102 or the
        // store throws ArrayIndexOutOfBoundsException.
        final String[] strings = new String[102];
        int count = 0;
        // each block is a run of segments; every segment after the first is preceded by its length
        final String[] blocks = {"", ""};
        // Length of each block's first segment; later segment lengths are read from the packed
        // text itself.
        final int[] firstLengths = {7, 4};
        // One XOR key per block, combined with the positional SEGMENT_MASK for every char of that
        // block.
        final int[] blockKeys = {110, 51};
        for (int block = 0; block < blocks.length; block++) {
            final String packed = blocks[block];
            int segmentLength = firstLengths[block];
            int position = 0;
            while (true) {
                // substring throws StringIndexOutOfBoundsException if a declared segment length
                // runs past the end of the packed block.
                final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    // The mask index i % 7 restarts at zero for each segment, so the segment
                    // boundaries must match how the text was packed.
                    chars[i] ^= blockKeys[block] ^ SEGMENT_MASK[i % 7];
                }
                // Segments are stored in reading order across both blocks, so a string's slot is
                // its running position over all blocks.
                strings[count++] = new String(chars).intern();
                position += segmentLength;
                // Reaching the exact end of the block ends it; otherwise the char at position is
                // taken as the next length.
                if (position >= packed.length()) {
                    break;
                }
                // The length is the raw char code, so one char can describe a segment of up to
                // 65535 chars.
                segmentLength = packed.charAt(position);
                position++;
            }
        }
        ENCRYPTED_STRINGS = strings;
        // Created empty, so every slot is decoded only on its first decrypt call.
        DECRYPTED_STRINGS = new String[102];
    }

   @Override
   public final void execute(final TransactionContext context) {
      final ContextManager contextManager = context.getContextManager();
      // Module flag from getExamModule, which is distinct from the configuration flag read by
      // isFeatureEnabled.
      final boolean featureEnabled = contextManager.getExamModule().isEnabled();

      if (context.getAccessControl().isAllowed(MenuPermission.EXAM_CRITERIA_EDITOR)) {
            context.setRedirectQueryString(decrypt(21765, 5010));
            return;
        }

        if (context.getAccessControl().isAllowed(MenuPermission.EXAM_GENERATOR)) {
            context.setRedirectQueryString(decrypt(21761, 23294));
            return;
        }

        final MessageBundle bundle = context.getBundle();
        // The constant 7 and the module flag are passed through to NavigationItems.build as they
        // stand.
        NavigationItems.render(context, NavigationItems.build(bundle, context.getUserSession().getUser(), 7,
                context.getBaseUrl(), featureEnabled), null);
    }

   /**
    * Reads the exam settings in the configuration, not the exam module used elsewhere in this
    * class.
    */
   private static boolean isFeatureEnabled(TransactionContext context) {
        return context.getContextManager().getConfiguration().getExamSettings().isFeatureEnabled();
    }

   /**
    * The order of the three fillSelect calls matters. Each one is given the previous select's
    * validated value as its parent, and each writes its result back into the FilterSettings slot
    * it read from. The main table is built only when the first filter value is not one of the
    * sentinels -997, -998 or -999. Its content also depends on the list-display setting, the
    * single-option check and PermissionChecker.
    */
   public static final Element buildExamFilterForm(final TransactionContext context) {
      final AccessRights accessControl = context.getAccessControl();
        final CalendarFactory calendarFactory = context.calendarFactory();
        final boolean hasUpperRestriction = false;
        final ResourceBundle bundle = context.getBundle();
        final ContextManager contextManager = context.getContextManager();
        final boolean displayExamList = contextManager.getSystemSettings().examListDisplay.isOn();
        final PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();
        final Connection connection = context.getConnection();

        // Only test-pool objects permitted to the current user feed the three fillSelect calls.
        final PermissionSet permissions = context.getUserSession().getPermissionManager()
                .getPermissions(permittedObjectPool, connection, ObjectType.TEST_POOL, true);

        final boolean supervisorView =
                context.getYnParameter(decrypt(21840, 28647));

        final String logicalGroup =
                context.getStringParameter(decrypt(21797, -9081), "");

        // Cached filter values are loaded per user id; orNull yields null when the session has no
        // user id.
        final FilterSettings cachedFilterValues = context.getContextManager()
                .getDataManager()
                .loadFilterSettings(context.getConnection(), (String) context.getUserSession().getUserId().orNull());
        final boolean featureEnabled = contextManager.getExamModule().isEnabled();
        final GridLayout gridLayout = GridLayout
                .create(decrypt(21829, 7956), context.getBaseUrl(), bundle);

        // When the configured feature is on, the default ignores slot 1 and becomes -997. With
        // list display on and no request parameter, filterValue then stays -997 and the main table
        // is left empty.
        final int cachedValue = isFeatureEnabled(context)
                ? -997
                : cachedFilterValues.get(1);
        int filterValue = context.getIntParameter(decrypt(21789, -3930), cachedValue);

        boolean skipViewSelection = false;

        // Without list display, the first select is built here and fillSelect may replace the
        // requested value. The result is what decides whether the main table is built.
        if (!displayExamList) {
            final Select selectField = new Select().setName(decrypt(21789, -3930));
            selectField.setOnChange(decrypt(21874, -4356));
            final String optionAllLabel =
                    featureEnabled ? bundle.getString(decrypt(21843, 13488)) : "";

            // The parent argument is -1 and the flag is false for this top-level select; the
            // returned value is the validated choice.
            filterValue = (cachedFilterValues.fillSelect(connection, permissions, selectField, filterValue,
                    -1, false, optionAllLabel,
                    bundle.getString(decrypt(21774, 30346)),
                    isFeatureEnabled(context)));

            cachedFilterValues.set(1, filterValue);
            gridLayout
                    .add((Element) new Label().setTagText(bundle.getString(decrypt(21768, 5717))));
            gridLayout.newLine();
            gridLayout.add(selectField);

            // Computed only in this branch; with list display on it stays false.
            skipViewSelection = (hasSingleOption(selectField));
        }

        // The request parameter overrides slot 2 of the cached filter settings.
        final int examFilterValue = context.getIntParameter(decrypt(21875, -26298),
                cachedFilterValues.get(2));
        final int viewSlot = 1;
        final Select examSelect = new Select().setName(decrypt(21875, -26298));
        examSelect.setOnChange(decrypt(21880, -201));
        final java.lang.String optionAllLabel2 =
                featureEnabled ? bundle.getString(decrypt(21843, 13488)) : "";
        // filterValue is passed as parent, so the exam list depends on the first select. viewSlot
        // is the constant 1, so the flag argument is always true.
        final int validatedExamValue =
                (cachedFilterValues.fillSelect(connection, permissions, examSelect, examFilterValue,
                        filterValue, viewSlot != 0, optionAllLabel2, null,
                        isFeatureEnabled(context)));

        cachedFilterValues.set(2, validatedExamValue);

        // With list display on, the label is placed before the exam select instead of before the
        // first select.
        if (displayExamList) {
            gridLayout
                    .add((Element) new Label().setTagText(bundle.getString(decrypt(21768, 5717))));
            gridLayout.newLine();
        }

        gridLayout.add(examSelect);

        final int storedValue = cachedFilterValues.get(3);
        // Status defaults to slot 3 of the cached settings; its parent is the validated exam
        // value.
        final int filterStatus = context.getIntParameter(decrypt(21766, -11453), storedValue);
        final Select statusSelect = new Select().setName(decrypt(21766, -11453));
        statusSelect.setOnChange(decrypt(21760, 32087));

        final int updatedStatus = cachedFilterValues.fillSelect(connection, permissions, statusSelect,
                filterStatus, validatedExamValue, viewSlot != 0,
                (featureEnabled) ? bundle.getString(decrypt(21833, 29780)) : "",
                null, isFeatureEnabled(context));

        cachedFilterValues.set(3, updatedStatus);

        gridLayout.add(statusSelect);

        gridLayout.newLine();
        // hasUpperRestriction is the constant false here.
        gridLayout.finish(hasUpperRestriction);

        decrypt(21879, 24375);

        final Table mainTable = new Table();

        final TR searchCriteriaRow = new TR();
        final TR controlsRow = new TR();
        // Example: a first filter of 12 passes this check, while -997, -998 or -999 skip straight
        // to the form with an empty main table.
        if (filterValue != -998 && filterValue != -997
                && filterValue != -999) {
            // Without list display, a first select holding exactly one option also suppresses the
            // table.
            if (displayExamList || !skipViewSelection) {
                // If PermissionChecker refuses the cached filter values, a single row with a
                // message replaces the whole table.
                if (PermissionChecker.isPermitted(context, cachedFilterValues)) {
                    final TD examHeaderCell =
                            new TD().setColSpan(2).addElement(bundle.getString(decrypt(21787, 9065)));
                    examHeaderCell.addElement(new BR());

                    // The select box containing a list of Assignments
                    final Select assignmentSelect = new Select().setName(decrypt(21797, -9081));
                    // Skills access means any level above NO_ACCESS; it controls whether the
                    // skills exam type is added to the assignment query text.
                    final boolean skillsAccessAllowed =
                            accessControl.getAccessLevel(MenuPermission.SKILLS.getId()) > AccessLevel.NO_ACCESS
                                    .ordinal();

                    // get() on the optional assignment id is called unguarded here.
                    final String assignmentTxId = (String) context.assignmentId().get();
                    final PermittedObjectPool currentAssignments =
                            context.getContextManager().getPermittedObjectPool(assignmentTxId,
                                    context.getConnection());
                    final String addLabel = bundle.getString(decrypt(21775, -245));

                    // The select is filled from the most specific of the three validated filter
                    // values; see populateSelect.
                    populateSelect(currentAssignments, assignmentSelect, logicalGroup, filterValue,
                            validatedExamValue, updatedStatus, addLabel, skillsAccessAllowed);
                    examHeaderCell.addElement(assignmentSelect);
                    searchCriteriaRow.addElement(examHeaderCell);
                    mainTable.addElement(searchCriteriaRow);

                    // The student code echoes the request value, escaped with HtmlEscapers before
                    // it is used as the input value.
                    final String selectedStudentCode =
                            context.getStringParameter(decrypt(21854, 11066), "");
                    // The input is added only when the exam settings enable student codes.
                    final boolean hasPermission =
                            (context.getContextManager().getConfiguration().getExamSettings()
                                    .isStudentCodeEnabled());

                    if (hasPermission) {
                        final TR studentCodeRow = new TR();
                        final TD studentCodeCell = new TD().addElement(bundle.getString(decrypt(21842, -21707)));
                        studentCodeCell.addElement(new BR())
                                .addElement(new Input().setType(decrypt(21864, 9872))
                                        .setName(decrypt(21854, 11066)).setValue(HtmlEscapers.htmlEscaper().escape(selectedStudentCode)));
                        studentCodeRow.addElement(studentCodeCell);
                        mainTable.addElement(studentCodeRow);
                    }

                    mainTable.addElement(new TR(new TD(new BR())));

                    mainTable.addElement(new TR(new TD(buildSearchFields(bundle, featureEnabled,
                            contextManager.getSystemSettings().examStartAllowed.isOn()))));

                    mainTable.addElement(new TR(new TD(new BR())));

                    StringBuilder dateFields = new StringBuilder();

                    // Blank dates become null. A non-blank value must match the Timestamp.valueOf
                    // pattern yyyy-[m]m-[d]d hh:mm:ss[.f...], otherwise IllegalArgumentException
                    // propagates out of this method.
                    final String startDateStr = context.getStringParameter(decrypt(21828, 19383));
                    final Timestamp startTimestamp =
                            Validate.isBlank(startDateStr) ? null : Timestamp.valueOf(startDateStr);

                    final String endDateStr = context.getStringParameter(decrypt(21826, 31945));
                    final Timestamp endTimestamp =
                            Validate.isBlank(endDateStr) ? null : Timestamp.valueOf(endDateStr);

                    // Add the date fields to the exam table
                    dateFields.append(decrypt(21860, -15994));
                    // The start and end inputs share the form name, the calendar factory and a
                    // bundle-derived key. They differ in field names and in the numeric arguments
                    // 9 and 18.
                    dateFields.append(FormFields.dateInput(bundle, contextManager.getFormatSettings().getDateFormat(),
                            startTimestamp, decrypt(21879, 24375), decrypt(21767, 24176), calendarFactory,
                            9, context.timeZone()));
                    dateFields.append(new Span(bundle.getString(decrypt(21865, 5202))).setClass(
                            decrypt(21838, 24854)));
                    dateFields.append(FormFields.endDateInput(bundle,
                            contextManager.getFormatSettings().getDateFormat(), endTimestamp,
                            decrypt(21879, 24375),
                            decrypt(21798, 24380), calendarFactory, 18, decrypt(21767, 24176),
                            context.timeZone()));
                    dateFields.append(decrypt(21885, 19941));

                    // The date markup is added as a raw string; only the label text comes from the
                    // bundle.
                    controlsRow.addElement(new TD()
                            .addElement(
                                    bundle.getString(decrypt(21855, 15434)))
                            .addElement(new BR()).addElement(dateFields.toString()).setNoWrap(true)
                            .setColSpan(""));

                    mainTable.addElement(controlsRow);

                    // The supervisor row is present only when the Y/N parameter is set. Its cell
                    // spans 99 columns so it stretches across the table.
                    if (supervisorView) {
                        final TR supervisorRow = new TR();

                        final TD supervisorCell = new TD().setColSpan(99);
                        supervisorCell.addElement(buildAssignedUsersHtml(context, logicalGroup));

                        supervisorRow.addElement(supervisorCell);
                        mainTable.addElement(supervisorRow);
                    }

                    final TR filterRow = new TR();
                    final boolean canGenerateExams =
                            accessControl.isAllowed(MenuPermission.RO_ALLOW_EXAM_GENERATION);

                    // The generate button appears only with the RO_ALLOW_EXAM_GENERATION
                    // permission; without it the filter row stays empty but is still added.
                    if (canGenerateExams) {
                        final Input button = FormFields.button(decrypt(21835, 7166), bundle
                                .getString(decrypt(21878, 5942)));
                        button.setOnClick(
                                decrypt(21839, 26840));

                        final TD cell = new TD().setAlign(decrypt(21845, -11148))
                                .addElement(new BR()).addElement(button);
                        filterRow.addElement(cell);
                    }

                    mainTable.addElement(filterRow);
                } else {
                    // Message cell shown in place of the assignment table when PermissionChecker
                    // refuses.
                    final TD invalidCell = new TD().setColSpan(2).addElement(new BR());
                    final TR invalidRow = new TR();
                    invalidCell.addElement(decrypt(21867, 25678)
                            + context.getBundle().getString(decrypt(21862, -25575)) + decrypt(21773, -19767));

                    invalidRow.addElement(invalidCell);
                    mainTable.addElement(invalidRow);
                }
            }
        }

        // The hidden inputs reuse the parameter names of the three filter selects with empty
        // values, and sit inside the form that wraps mainTable. The grid holding the visible
        // selects is placed before the form in the div.
        final Div div = new Div()
                .addElement(gridLayout.generate())
                .addElement(
                        new Form()
                                .setName(decrypt(21879, 24375))
                                .setMethod(decrypt(21793, 16154))
                                .setAction(context.getBaseUrl())
                                .addElement(
                                        FormFields.hidden(decrypt(21859, 18234),
                                                decrypt(21831, 14901)))
                                .addElement(
                                        FormFields.hidden(decrypt(21789, -3930),
                                                ""))
                                .addElement(FormFields.hidden(decrypt(21875, -26298), ""))
                                .addElement(FormFields.hidden(decrypt(21766, -11453), ""))
                                .addElement(mainTable));

        return div;
    }

   /**
    * Wraps FormFields.selectPair with true as its boolean argument and the given markup as
    * content. It then applies a cell style and the caller's change handler.
    */
   public static CellPair createAssignmentSelect(String currentSelQuery, String onChangeAction) {

        CellPair toRetPair =
                FormFields.selectPair(decrypt(21884, 29203),
                        decrypt(21869, 18188), decrypt(21791, 1828), true, currentSelQuery);

        toRetPair.getCell().setStyle(decrypt(21781, 29421));
        toRetPair.getField().setOnChange(onChangeAction);

        return (toRetPair);
    }

   /**
    * Same as createAssignmentSelect, but with false as the boolean and a bundle string as content.
    */
   public static CellPair createOptionSelect(ResourceBundle bundle_p, String onChangeAction) {

        CellPair toRetPair =
                FormFields.selectPair(decrypt(21852, -7492),
                        decrypt(21869, 18188), decrypt(21784, -11131), false,
                        bundle_p.getString(decrypt(21799, 50)));
        toRetPair.getField().setOnChange(onChangeAction);

        return (toRetPair);
    }

   /**
    * The input's name is random: RandomCodeGenerator.generate(6, suffix), with the suffix chosen
    * by permittedToStartExams. Its label prefix depends on isLearningMode. The input's markup
    * string is then embedded as the content of the assignment select pair.
    */
   public static Div buildSearchFields(ResourceBundle in_bundle, boolean isLearningMode,
                                       boolean permittedToStartExams) {

        Div toRetDiv = new Div();
        toRetDiv.addElement(in_bundle.getString(decrypt(21796, 14543))).addElement(new BR());

        final String onChangeAction1 = decrypt(21851, -15526);
        final String randCodeSuffix = permittedToStartExams
                ? decrypt(21764, 25470)
                : decrypt(21873, -31878);
        final String randInputName =
                RandomCodeGenerator.generate(6, randCodeSuffix);

        final String leftModeTxtPrefx = isLearningMode
                ? in_bundle.getString(decrypt(21856, -25955))
                : in_bundle.getString(decrypt(21762, 15938));
        final String leftModeTxt = leftModeTxtPrefx + decrypt(21834, -3689);

        // The same decoded string is used for both of the first two arguments of inputPair.
        final CellPair typePair =
                FormFields.inputPair(onChangeAction1, onChangeAction1, randInputName, leftModeTxt);

        typePair.getCell().setStyle(decrypt(21781, 29421));
        // Input length is capped at 20 chars.
        typePair.getField().setMaxlength(20);

        toRetDiv.addElement(
                (createAssignmentSelect(((Object) (typePair.getElement())).toString(), decrypt(21853, -7158)))
                        .getElement()).addElement(new BR());
        toRetDiv.addElement((createOptionSelect(in_bundle, decrypt(21780, -1988)))
                .getElement());

        return toRetDiv;
    }

   /**
    * Consumes the first element and reports whether nothing follows, so it is true for exactly one
    * option. An empty select makes nextElement throw NoSuchElementException.
    */
   private final static boolean hasSingleOption(Select select_p) {
        final Enumeration e = select_p.elements();
        e.nextElement();
        return !e.hasMoreElements();
    }

   /**
    * Returns an empty string when the status parameter is absent or unknown. SUCCESS gets one
    * prefix and any other status another, followed by that status's own bundle message.
    * EXPIRED_QUESTIONS adds a table of expired questions, and TOO_FEW_QUESTIONS adds nothing more.
    * Any other status adds exam details and a button, but only when an exam code was given.
    */
   public static final String renderExamStatus(TransactionContext context) {
        StringBuilder result = new StringBuilder();

        final RegradeParams examStatus = parseExamStatus(context);
        final String examCode = context.getStringParameter(decrypt(21785, -25972));
        final String endDateStr = context.getStringParameter(decrypt(21826, 31945));
        // The same Timestamp.valueOf rule applies here as in the filter form: a blank value gives
        // null, and a malformed one throws IllegalArgumentException.
        final Timestamp endTimestamp = (Validate.isBlank(endDateStr) ? null
                : Timestamp.valueOf(endDateStr));
        final MessageBundle bundle = context.getBundle();

        if (examStatus != null) {

            result.append(examStatus.equals(RegradeParams.SUCCESS)
                    ? decrypt(21824, 12480)
                    : decrypt(21777, -17991));

            result.append(bundle.getString(examStatus.getMessageKey()));
            if (examStatus.equals(RegradeParams.EXPIRED_QUESTIONS)) {

                final Connection connection = context.getConnection();

                // Expired questions are looked up by exam code and end date; the list is read
                // below as PdfRow items.
                final List pdfRowArray =
                        ExpiredQuestionDao.findExpired(connection, examCode, endTimestamp);

                final Table retErrorTable = new Table();
                retErrorTable.setBorder(0);
                retErrorTable.setCellPadding(3);
                retErrorTable.setWidth(decrypt(21770, -26211));

                // header
                final TR headerRow = new TR();
                headerRow.addElement(new HtmlCell(bundle.getString(decrypt(21872, -18450))));
                headerRow.addElement(new HtmlCell(bundle.getString(decrypt(21871, 8622))));
                headerRow.addElement(new HtmlCell(bundle.getString(decrypt(21876, -6087))));

                retErrorTable.addElement(headerRow);

                Iterator iter = pdfRowArray.iterator();
                while (iter.hasNext()) {
                    // Each row shows the item key, the pool label resolved from lineCount through
                    // the data manager, and createdAt formatted for the request locale.
                    PdfRow pdf = (PdfRow) iter.next();
                    TR row = new TR();

                    row.addElement(new TD().addElement(pdf.key));

                    row.addElement(new TD().addElement(QuestionPoolUtil.getPoolLabel(context.getContextManager()
                            .getDataManager(), connection, pdf.lineCount)));
                    row.addElement(new TD().addElement(EKPDate.showDate(pdf.createdAt,
                            true, false, context.getLocale(), context.calendarFactory(),
                            true)));

                    retErrorTable.addElement(row);
                }

                result.append(retErrorTable);
            } else if (examStatus.equals(RegradeParams.TOO_FEW_QUESTIONS)) {
            } else {

                // A null exam code skips the details entirely, leaving only the prefix and the
                // message.
                if (examCode != null) {
                    final Exam exam = Exam.load(context.getConnection(), examCode);

                    result.append(decrypt(21849, 5640));
                    // The header columns depend on the module flag: four cells when the module is
                    // off, five bundle headers when it is on.
                    if (!context.getContextManager().getExamModule().isEnabled()) {
                        result.append(decrypt(21886, -10305))
                                .append(
                                        new HtmlCell(decrypt(21763, 23368))
                                                .setVAlign(decrypt(21870, 13071)));
                        result.append(new HtmlCell(bundle.getString(decrypt(21776, 25434))).setVAlign(
                                decrypt(21870, 13071)));
                        result.append(new HtmlCell(bundle.getString(decrypt(21858, 18146))).setVAlign(
                                decrypt(21870, 13071)));
                        result.append(new HtmlCell(bundle.getString(decrypt(21779, -4921)))
                                .setVAlign(decrypt(21870, 13071)));
                        result.append(decrypt(21825, 3848));
                    } else {
                        result.append(decrypt(21886, -10305));
                        result.append(new HtmlCell(bundle.getString(decrypt(21771, 8386)))
                                .setVAlign(decrypt(21870, 13071)));
                        result.append(new HtmlCell(bundle.getString(decrypt(21837, -26406)))
                                .setVAlign(decrypt(21870, 13071)));
                        result.append(new HtmlCell(bundle.getString(decrypt(21792, -29767)))
                                .setVAlign(decrypt(21870, 13071)));
                        result.append(new HtmlCell(bundle.getString(decrypt(21786, -20487)))
                                .setVAlign(decrypt(21870, 13071)));
                        result.append(decrypt(21825, 3848));
                    }
                    result.append(decrypt(21827, 32406))
                            .append(decrypt(21844, -1057))
                            .append(decrypt(21883, -13509))
                            .append(decrypt(21844, -1057))
                            .append(decrypt(21850, -17419));
                    // Editors of exam criteria get a link built by ExamLink; everyone else sees
                    // the code HTML-escaped.
                    final String examLink =
                            context.getAccessControl().isAllowed(MenuPermission.EXAM_CRITERIA_EDITOR)
                                    ? ExamLink.build(examCode, context.getBaseUrl(), examCode)
                                    : HtmlEscapers.htmlEscaper().escape(examCode);
                    result.append(examLink);
                    result.append(decrypt(21881, -9171))
                            .append(decrypt(21844, -1057))
                            .append(decrypt(21841, 2464));
                    result.append(HtmlEscapers.htmlEscaper().escape(exam.code));
                    result.append(decrypt(21881, -9171))
                            .append(decrypt(21844, -1057))
                            .append(decrypt(21861, 32500));
                    // Start and end dates are both formatted with the same EKPDate flags and the
                    // request locale.
                    result.append(EKPDate.showDate(exam.getStartDate(), true, false, context.getLocale(),
                            context.calendarFactory(), true));
                    result.append(decrypt(21881, -9171))
                            .append(decrypt(21844, -1057))
                            .append(decrypt(21861, 32500));
                    result.append(EKPDate.showDate(exam.getEndDate(), true, false, context.getLocale(),
                            context.calendarFactory(), true));
                    result.append(decrypt(21783, -32658));

                    result.append(decrypt(21846, 7756));
                    result.append(decrypt(21830, -3806));

                    // The exam code is form-escaped before being placed into the button URL.
                    final String url =
                            decrypt(21877, -6203)
                                    + context.getBaseUrl()
                                    + decrypt(21836, 25812)
                                    + UrlEscapers.urlFormParameterEscaper().escape(
                                            Strings.nullToEmpty(examCode)) + decrypt(21772, 2525);

                    final Input button =
                            HtmlFactory.createButton(url, LocaleMessages
                                    .getString(decrypt(21847, -28476), context.getLocale()));
                    result.append(HtmlFactory.toHtml(new Form(button)));

                }

            }
        }
        return result.toString();
    }

   /**
    * Maps the status parameter to a RegradeParams constant by exact name. A missing parameter is
    * never passed to valueOf, and an unknown name raises IllegalArgumentException, which is
    * swallowed so null is returned.
    */
   private static RegradeParams parseExamStatus(TransactionContext context) {
        final String examStatusStr = context.getStringParameter(decrypt(21868, -4719));
        RegradeParams examStatus = null;
        if (examStatusStr != null) {
            try {
                examStatus = RegradeParams.valueOf(examStatusStr);
            } catch (IllegalArgumentException x) {
                // an unknown status name leaves the status unset
            }
        }
        return examStatus;
    }

   /**
    * Builds the query text in groupList from decoded fragments and GradeType ids. It adds a
    * preselected empty-valued option labelled with all, then runs the query with viewFilter as the
    * int parameter. ReportLimits receives the permitted TEST objects, the logical group and the
    * select, and handles the rows.
    */
   public final static void populateSelect(PermittedObjectPool permittedObjectPool,
                                           Select assignmentSelect,
                                           String logicalGroup,
                                           int currentFilter,
                                           int currentExam,
                                           int currentStatus,
                                           String all,
                                           boolean skillsAccessAllowed) {
        int viewFilter = currentFilter;

        final StringBuilder groupList = new StringBuilder(100);
        groupList.append(decrypt(21832, -30577));
        // The skills exam id is added to the text only when skills access is missing; the
        // supervisor assessment id is always added.
        if (skillsAccessAllowed == false) {
            groupList.append(decrypt(21882, 1629) + GradeType.SKILLS_EXAM.id + " ");
        }
        groupList.append(decrypt(21887, 8741) + GradeType.SUPERVISOR_ASSESSMENT.id + " ");

        // the most specific selected filter decides which assignments are listed
        if (currentExam != -999) {
            // Example: filter 5, exam -999 uses 5; exam 12 with status -999 uses 12; exam 12 with
            // status 30 uses 30. A status is never used when no exam is chosen.
            viewFilter = currentExam;

            if (currentStatus != -999) {
                viewFilter = currentStatus;
            }
        }
        groupList.append(decrypt(21788, -16239));

        // Empty-valued first option, marked selected; any selection made later by the row handler
        // is up to ReportLimits.
        assignmentSelect.addElement(new Option().setValue("").addElement(all)
                .setSelected(true));
        final Set permittedPojos = permittedObjectPool.getPermittedObjects(ObjectType.TEST);
        QueryRunner.execute(decrypt(21782, 27891), permittedObjectPool.getConnection(),
                groupList.toString(), new ReportLimits(permittedPojos, logicalGroup, assignmentSelect),
                new IntValue(viewFilter));
    }

   /**
    * Runs one query with the logical group id as a string parameter. SupervisorOptionsCollector
    * appends option markup into a buffer. If any options were produced they are wrapped with a
    * bundle label; otherwise only a bundle message follows the opening markup.
    */
   public final static String buildAssignedUsersHtml(final TransactionContext context,
                                                     String logicalGroupId) {
        final String query = decrypt(21848, 25474);

        final StringBuilder html = new StringBuilder(500);

        final StringBuilder options = new StringBuilder(500);

        QueryRunner.execute(decrypt(21769, -12838), context.getConnection(), decrypt(21848, 25474),
                new SupervisorOptionsCollector(context, options), new StringParameter(logicalGroupId));

        html.append(decrypt(21778, -9188));

        // An empty buffer means the query produced no option markup.
        if (options.length() > 0) {
            html.append(
                    decrypt(21863, -14161))
                    .append(context.getBundle().getString(decrypt(21790, 6851))).append(
                            decrypt(21866, 8480)).append(options)
                    .append(decrypt(21846, 7756));

        } else {
            html
                    .append(context.getBundle().getString(decrypt(21857, 30557)));

        }

        return html.toString();

    }

   // strings are kept encrypted and decoded once, on first use
   private static String decrypt(int index, int key) {
        final int slot = (index ^ 0x5545) & 0xffff;
        if (DECRYPTED_STRINGS[slot] == null) {
            final char[] chars = ENCRYPTED_STRINGS[slot].toCharArray();
            final int seed = SEED_TABLE[chars[0] & 0xff];
            // Example: key 5010 is 0x1392, so the even key starts from 0x92 = 146 and the odd key
            // from 0x13 = 19, each minus the seed.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] ^= evenKey;
                    // The key is rotated right by 3 within 8 bits and mixed with the just-decoded
                    // char. Each position therefore depends on all earlier ones at the same
                    // parity, and chars must be processed in order.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] ^= oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned so repeated lookups of a slot return the same instance, matching the
            // strings stored by the static initializer.
            DECRYPTED_STRINGS[slot] = new String(chars).intern();
        }
        return DECRYPTED_STRINGS[slot];
    }

}
