/*
 * Builds one exam section as an ordered list of PageItem pages, then saves, renders and grades
 * those pages. createSections walks the exam's section specs with one shared Random, and
 * buildSection fills each PageSet from loaded questions (loadItems), from the section's answer
 * rows, or from both. Answer rows are placed either in row order or shuffled within lineCount
 * groups, and a section that ends up with no pages is rejected. renderPages, renderToBuffer and
 * evaluate all address pages by a 1-based page number and map it to list index pageNum - 1. Time
 * spent grows in memory through addTime and is written out only when saveTimeSpent is called.
 */
package com.lorlator.appl.assessment;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.lorlator.appl.ar.assessment.Assessment;
import com.lorlator.appl.ar.assessment.PdfRow;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.assessment.permissions.StudentRecord;
import com.lorlator.appl.assessment.permissions.TimeSpentStore;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.ad.TemplateUtil;
import com.lorlator.appl.ad.grading.AnswerChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.assessment.RegradeParams;
import com.lorlator.dao.content.ArchiveRecord;
import com.lorlator.dao.content.TestContent;
import com.lorlator.hierarchy.Clock;
import com.lorlator.scoring.model.status.SuccessStatus;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.settings.system.UserContext;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.ecs.html.BR;

/**
 * One section of an exam. Page order in the pages list is the page order everywhere else: list
 * index i is page number i + 1 for saving, rendering, view recording and grading.
 */
public class PageSet implements Serializable {
    private static final long serialVersionUID = -2128825094852529214L;
    /**
     * Final, so setPages refills this same list instead of swapping it. Insertion order is the
     * page order.
     */
    private final List<PageItem> pages;
    private final String name;
    /**
     * Running total kept in memory. addTime only ever increases it, and saveTimeSpent persists the
     * current value without resetting it.
     */
    private long timeSpent;
    /**
     * Taken from the section spec's position in buildSection. renderToBuffer passes it to the view
     * recorder through the pageSet argument.
     */
    private final int sequenceNumber;
    /**
     * Filled once by the static initializer and read by decryptString by slot index.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings. Each slot stays null until decryptString first fills it.
     */
    private static final String[] decodedStrings;

    /**
     * Starts with an empty page list and zero time spent. Pages arrive later through loadItems,
     * buildSection or setPages.
     */
    public PageSet(int anSeqNumber, String aName) {
        this.timeSpent = 0;
        this.pages = new ArrayList();
        this.sequenceNumber = anSeqNumber;
        this.name = aName;
    }

    /**
     * Replaces every page with the given list in its order and returns this so calls can be
     * chained. Any earlier pages are discarded, and timeSpent is left as it is.
     */
    public PageSet setPages(ImmutableList<PageItem> aPages) {
        this.pages.clear();
        this.pages.addAll(aPages);
        return this;
    }

    /**
     * Produces one PageSet from a section spec. An enabled section first pulls its questions
     * through loadItems. Answer rows then become pages: a non-required section appends them in row
     * order, while a required one groups them by lineCount and appends them through
     * shuffleWithinGroups. The result must hold at least one page, or EmptySectionException is
     * thrown with the section position.
     */
    private static PageSet buildSection(Question aSection, ImmutableList<String> aLangs, Connection aCon, Random aRg, boolean isPracticeExam) throws AssessmentException {
        // Control flag shared with the other loops of this class.
        boolean z = Exam.getDepth() == 0;
        PageSet section = new PageSet(aSection.getPosition(), aSection.getCode());
        fill: {
            if (aSection.isEnabled()) {
                section.loadItems(aCon, aSection.getName(), aSection.getPosition(), aRg, isPracticeExam, aSection.getWeightMode(), aLangs);
                if (z) {
                    break fill;
                }
            }
            ListMultimap<Integer, PageItem> map = ArrayListMultimap.create();
            for (PdfRow pdfRow : aSection.getAnswers()) {
                // Maps a row to a page: the label becomes the id, leftMargin the first float, the
                // negated rightMargin the second, and indent and count are copied. The content
                // comes from the bundle picked for the requested languages, so a row with no
                // matching language fails the whole section with ValidationException.
                PageItem item = new PageItem(pdfRow.getLabel(), pdfRow.leftMargin, 0.0f, -pdfRow.rightMargin, pdfRow.indent, "", "", pdfRow.getCount(), "", null, false, 0L, selectByLanguage(pdfRow.getItems(), aLangs).getContent(), null);
                add: {
                    if (!aSection.isRequired()) {
                        section.pages.add(item);
                        if (z) {
                            break add;
                        }
                    }
                    // Rows are keyed by lineCount so that a later shuffle only reorders rows that
                    // share a lineCount value.
                    map.put(pdfRow.lineCount, item);
                }
                if (!z) {
                    break;
                }
            }
            // Only required sections take their answer pages from the multimap. Non-required
            // sections have already added theirs directly in row order.
            if (aSection.isRequired()) {
                section.pages.addAll(shuffleWithinGroups(map, aRg));
            }
        }
        // Checked after both sources, so a disabled section with no answer rows, or an enabled one
        // whose loader returned nothing and which has no rows, ends here.
        if (section.pages.isEmpty()) {
            throw new EmptySectionException(aSection.getPosition());
        }
        return section;
    }

    /**
     * Asks BundleSelector for the first match between the ordered bundle ids and the candidate
     * records. A missing match is an error (ValidationException) rather than a null, so callers
     * can call getContent on the result directly.
     */
    private static ArchiveRecord selectByLanguage(Collection<ArchiveRecord> items, ImmutableList<String> bundleIds) throws ValidationException {
        Optional<ArchiveRecord> bundle = BundleSelector.findFirstMatch(bundleIds, items);
        if (bundle.isPresent()) {
            return bundle.get();
        }
        throw new ValidationException();
    }

    /**
     * Loads the section's question rows from AnswerLoader for the exam id and page, passing the
     * current Clock time and the same Random as the rest of the section. Each row is then appended
     * as a PageItem with localized content.
     */
    private void loadItems(Connection con, String examId, int page, Random rand, boolean isPracticeExam, ScoringMode grading, ImmutableList<String> langs) throws AssessmentException {
        List<PdfRow> questions = AnswerLoader.load(con, examId, page, rand, isPracticeExam, Clock.now(), langs);
        boolean z = Exam.computeFlag() == 0;
        for (PdfRow question : questions) {
            PageItem question2;
            String key = question.key;
            int indent = question.indent;
            int count = question.getCount();
            // Under SAME_WEIGHT every question is worth 1.0 point; under any other mode the row's
            // leftMargin is the weight. For example, a row with leftMargin 2.5 scores 2.5 under
            // another mode but 1.0 under SAME_WEIGHT.
            float points = ScoringMode.SAME_WEIGHT.equals(grading) ? 1.0f : question.leftMargin;
            question2 = new PageItem(key, points, 0.0f, 0.0f, indent, "", "", count, "", null, false, 0L, selectByLanguage(question.getItems(), langs).getContent(), null);
            this.pages.add(question2);
            if (z) {
                return;
            }
        }
    }

    public final long getTimeSpent() {
        return this.timeSpent;
    }

    public PageSet setTimeSpent(long aTimeSpent) {
        this.timeSpent = aTimeSpent;
        return this;
    }

    /**
     * Negative amounts are ignored, so the total cannot go down. For example, with 30 already
     * counted, addTime(-5) leaves 30 and addTime(12) makes 42. Zero is accepted and changes
     * nothing.
     */
    final void addTime(long time) {
        if (time >= 0) {
            this.timeSpent += time;
        }
    }

    /**
     * Writes the current in-memory total for this student and assessment code through
     * TimeSpentStore. Calling it repeatedly writes the accumulated total each time, not the
     * increment.
     */
    final void saveTimeSpent(Connection con, String uid, int assessCode, SignatureContext aCtx) {
        TimeSpentStore.save(con, uid, assessCode, this.timeSpent, aCtx);
    }

    public static List<PageSet> createSections(Connection con, Exam exam, boolean isPracticeExam, ImmutableList<String> langs) throws AssessmentException {
        boolean pagesPresent = Exam.getDepth() == 0;
        List<Question> sectionSpecs = exam.getSections();
        List<PageSet> list = new ArrayList(sectionSpecs.size());
        Random aRg = new Random();
        if (sectionSpecs.isEmpty()) {
            throw new NoSectionsException();
        }
        for (Question next : sectionSpecs) {
            list.add(buildSection(next, langs, con, aRg, isPracticeExam));
            if (!pagesPresent) {
                break;
            }
        }
        return list;
    }

    /**
     * Returns a new array in page order. Reordering or replacing entries in the array does not
     * affect the list, but the PageItem objects themselves are shared.
     */
    public PageItem[] toPageArray() {
        return this.pages.toArray(new PageItem[0]);
    }

    /**
     * Linear search by page id that returns the first page whose getId equals pageId, or null when
     * none matches. pageId must be non-null, because equals is called on it.
     */
    public final PageItem findPage(String pageId) {
        boolean z = Exam.computeFlag() == 0;
        for (PageItem next : this.pages) {
            if (pageId.equals(next.getId())) {
                return next;
            }
            if (z) {
                break;
            }
        }
        return null;
    }

    /**
     * Same as the six-argument form with isPracticeExam set to false.
     */
    public final void renderPages(Connection con, String examId, int sequenceIndex, ContextManager appCtx, ESignatureContext assessCtx) throws SQLException {
        renderPages(con, examId, sequenceIndex, appCtx, assessCtx, false);
    }

    /**
     * Persists each page with its 1-based page number: the first list entry is saved as page 1,
     * the second as page 2, and so on, so the stored numbering follows the current list order.
     */
    public void renderPages(Connection con, String examId, int sequenceIndex, ContextManager appCtx, ESignatureContext assessCtx, boolean isPracticeExam) throws SQLException {
        boolean z = Exam.getDepth() == 0;
        for (int pageNum = 1; pageNum <= this.pages.size(); pageNum++) {
            this.pages.get(pageNum - 1).save(con, examId, sequenceIndex, pageNum, appCtx, assessCtx, isPracticeExam);
            if (!z) {
                return;
            }
        }
    }

    /**
     * Appends the HTML for each page to the transaction's shared page buffer. For every page, the
     * item is looked up in the repository by id and turned into a template using the session's
     * license number (or null), the page content and the bundle. The template is rendered with the
     * 1-based page number, and two BR elements separate consecutive pages.
     */
    public final void renderToBuffer(TransactionContext ctx, boolean isExamTimed, boolean isValidation, boolean isPrintMode, boolean showOverallStats, String studentUid, PageSet pageSet) {
        boolean recursing = Exam.getDepth() == 0;
        StringBuilder sb = ctx.getPageBuffer();
        ContextManager aCtx = ContextManager.getInstance();
        for (int pageNum = 1; pageNum <= this.pages.size(); pageNum++) {
            PageItem pageItem = this.pages.get(pageNum - 1);
            TemplateUtil templateCtx = aCtx.getItemRepository().find(ctx.getConnection(), pageItem.getId()).toPage(ctx.getUserSession().getLicenseNumber().orNull(), pageItem.getContent(), ctx.getBundle());
            // A view is recorded only when a student uid is present and this is not a validation
            // render. The sequence number comes from the pageSet argument, not from this instance.
            if (!(studentUid == null | isValidation)) {
                templateCtx.getTracker().getRecorder().record(ctx.getConnection(), studentUid, pageSet.getSequenceNumber(), pageNum);
            }
            sb.append(templateCtx.render(ctx, pageNum, ctx.getLocale(), isValidation, aCtx.getSettings(), isPrintMode, pageItem.getId(), showOverallStats, ctx.getBundle(), UserContext.getInstance().getThemeSettings().getTheme().getName(), null));
            // Timed exams also let the page item write its own output into the context after the
            // template HTML.
            if (isExamTimed) {
                pageItem.render(ctx);
            }
            sb.append(new BR());
            sb.append(new BR());
            if (!recursing) {
                return;
            }
        }
    }

    /**
     * Converts a 1-based page number to a list index. A value of 0, or one above the page count,
     * throws IndexOutOfBoundsException.
     */
    private PageItem getPage(int pageNum) {
        return this.pages.get(pageNum - 1);
    }

    /**
     * Grades one page for a student. It loads the student's accessible items to find the
     * assessment, reads the student's status, then chooses a grading path from the page's own
     * type, not from the questionType argument.
     */
    public final boolean evaluate(Connection con, String studentUid, int pageNum, int questionType) {
        boolean z = Exam.getDepth() == 0;
        AccessibleItems attempt = new StudentRepository().getAccessibleItems(con, studentUid);
        Assessment assessment = Assessment.load(con, attempt.getAssessmentId());
        SuccessStatus success;
        try {
            SuccessStatus isSuspended = StudentRecord.getStatus(con, studentUid);
            // The page's stored type selects the branch below. The questionType argument is only
            // forwarded to AnswerChecker.
            int qType = getPage(pageNum).getType();
            String itemId = getPage(pageNum).getId();
            resolved: {
                checked: {
                    switch (qType) {
                        case 1:
                        case 2:
                        case 7:
                            // Types 1, 2 and 7 compare the stored response against a reference.
                            // When the student status is known, the page's stored answer is used
                            // directly. Otherwise the reference value is read from the database by
                            // lookupResult using the item id. The response must be non-null,
                            // because equals is called on it.
                            String selected = getPage(pageNum).getResponse();
                            String hidden = getPage(pageNum).getAnswer();
                            if (isSuspended.isKnown()) {
                                success = resultOf(selected.equals(hidden));
                            } else {
                                success = lookupResult(con, qType, selected, itemId);
                            }
                            if (!z) {
                                break;
                            }
                            break resolved;
                        case 5:
                            break;
                        default:
                            break checked;
                    }
                    // Type 5 is delegated to AnswerChecker with a fresh RegradeParams on the same
                    // connection, the item id, the student, the caller's questionType and the page
                    // number.
                    success = AnswerChecker.evaluate(new RegradeParams(con), itemId, studentUid, questionType, pageNum);
                    if (z) {
                        break resolved;
                    }
                }
                // Any type not listed above grades as UNKNOWN.
                success = SuccessStatus.UNKNOWN;
            }
        } catch (SQLException e) {
            // Database failures from the status read or the lookup are rethrown unchecked, so
            // callers see a RuntimeException wrapping the SQLException.
            throw new RuntimeException(e);
        }
        if (assessment.tag.equals("")) {
            return true;
        }
        if (!assessment.tag.equals("") || success.equals(SuccessStatus.PASSED)) {
            if (!assessment.tag.equals("") || success.equals(SuccessStatus.FAILED)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Maps a comparison result to PASSED or FAILED. It never returns UNKNOWN.
     */
    private static SuccessStatus resultOf(boolean correct) {
        return correct ? SuccessStatus.PASSED : SuccessStatus.FAILED;
    }

    /**
     * Looks up a reference value and compares it with the given value. The statement text is built
     * from two table strings with the question type inserted between them, and the item id is
     * bound as parameter 1. Column 1 of the first row is compared with hiddenValue. When no row
     * comes back, the result is UNKNOWN rather than FAILED.
     */
    private static SuccessStatus lookupResult(Connection con, int questionType, String hiddenValue, String correctAnswer) throws SQLException {
        String sql = decryptString(-15884, -7703);
        // The extra 11 characters of capacity cover any int in decimal, since the longest form,
        // -2147483648, is exactly 11 characters long.
        String sql2 = new StringBuilder(String.valueOf(sql).length() + 11).append(sql).append(questionType).append(decryptString(-15883, -10662)).toString();
        try (PreparedStatement statement = con.prepareStatement(sql2)) {
            statement.setString(1, correctAnswer);
            try (ResultSet result = statement.executeQuery()) {
                SuccessStatus success = SuccessStatus.UNKNOWN;
                if (result.next()) {
                    success = resultOf(hiddenValue.equals(result.getString(1)));
                }
                return success;
            }
        }
    }

    /**
     * Flattens the grouped rows into one list: each key's items are copied, shuffled with the
     * shared Random and appended. Items never move between groups, and groups appear in the
     * multimap's key iteration order. For example, group 1 holding A and B and group 2 holding C
     * yield either A,B,C or B,A,C when group 1 comes first.
     */
    private static List<PageItem> shuffleWithinGroups(ListMultimap<Integer, PageItem> rows, Random rand) {
        boolean z = Exam.getDepth() == 0;
        List<PageItem> shuffled = new ArrayList(rows.size());
        Iterator<Integer> it = rows.keySet().iterator();
        while (it.hasNext()) {
            // The group is copied first because shuffling the multimap's own view would reorder
            // the backing data.
            List<PageItem> group = new ArrayList(rows.get(it.next()));
            Collections.shuffle(group, rand);
            shuffled.addAll(group);
            if (!z) {
                break;
            }
        }
        return shuffled;
    }

    /**
     * Uses the section name as the lookup key for its localized title in the given content.
     */
    public String localizeName(TestContent info) {
        return info.getItemTitle(this.name);
    }

    /**
     * Same key as localizeName, but reads the item's value text instead of its title.
     */
    public String localizeDescription(TestContent info) {
        return info.getItemValue(this.name);
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public String getName() {
        return this.name;
    }

    // Unpacks the encoded string table; each entry is decoded lazily by decryptString.
    static {
        String[] strArr = new String[2];
        int strIdx = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = ' ';
        int offset = -1;
        while (true) {
            offset++;
            char[] data = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 204;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 111;
                        break;
                    case 4:
                        key = 27;
                        break;
                    case 5:
                        key = 93;
                        break;
                    default:
                        key = 229;
                        break;
                }
                data[pos] = (char) (data[pos] ^ (101 ^ key));
                pos++;
            } while (pos < data.length);
            strArr[strIdx++] = new String(data).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        // The cache array matches the table's two slots. Its entries start as null, so the first
        // decryptString call for each slot does the work.
        encodedStrings = strArr;
        decodedStrings = new String[2];
    }

    // Decodes one entry of the string table on first use and caches the result.
    private static String decryptString(int encryptedString, int sequence) {
        // The low 16 bits of the first argument, after an XOR with a fixed mask, pick the slot. An
        // out-of-range result would throw ArrayIndexOutOfBoundsException, so callers must pass
        // matching constants.
        int slot = (encryptedString ^ 0xffffc1f4) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] encrypted = encodedStrings[slot].toCharArray();
            int shift;
            switch (encrypted[0] & 0xff) {
                case 0: shift = 85; break;
                case 1: shift = 170; break;
                case 2: shift = 22; break;
                case 3: shift = 176; break;
                case 4: shift = 143; break;
                case 5: shift = 225; break;
                case 6: shift = 9; break;
                case 7: shift = 171; break;
                case 8: shift = 68; break;
                case 9: shift = 105; break;
                case 10: shift = 61; break;
                case 11: shift = 221; break;
                case 12: shift = 238; break;
                case 13: shift = 151; break;
                case 14: shift = 142; break;
                case 15: shift = 155; break;
                case 16: shift = 165; break;
                case 17: shift = 56; break;
                case 18: shift = 21; break;
                case 19: shift = 150; break;
                case 20: shift = 133; break;
                case 21: shift = 245; break;
                case 22: shift = 149; break;
                case 23: shift = 141; break;
                case 24: shift = 254; break;
                case 25: shift = 50; break;
                case 26: shift = 75; break;
                case 27: shift = 251; break;
                case 28: shift = 90; break;
                case 29: shift = 17; break;
                case 30: shift = 92; break;
                case 31: shift = 7; break;
                case 32: shift = 169; break;
                case 33: shift = 77; break;
                case 34: shift = 232; break;
                case 35: shift = 49; break;
                case 36: shift = 138; break;
                case 37: shift = 125; break;
                case 38: shift = 65; break;
                case 39: shift = 83; break;
                case 40: shift = 103; break;
                case 41: shift = 179; break;
                case 42: shift = 123; break;
                case 43: shift = 89; break;
                case 44: shift = 204; break;
                case 45: shift = 132; break;
                case 46: shift = 230; break;
                case 47: shift = 55; break;
                case 48: shift = 147; break;
                case 49: shift = 4; break;
                case 50: shift = 118; break;
                case 51: shift = 200; break;
                case 52: shift = 136; break;
                case 53: shift = 185; break;
                case 54: shift = 44; break;
                case 55: shift = 48; break;
                case 56: shift = 59; break;
                case 57: shift = 25; break;
                case 58: shift = 183; break;
                case 59: shift = 162; break;
                case 60: shift = 23; break;
                case 61: shift = 72; break;
                case 62: shift = 195; break;
                case 63: shift = 114; break;
                case 64: shift = 42; break;
                case 65: shift = 80; break;
                case 66: shift = 100; break;
                case 67: shift = 242; break;
                case 68: shift = 243; break;
                case 69: shift = 117; break;
                case 70: shift = 13; break;
                case 71: shift = 62; break;
                case 72: shift = 121; break;
                case 73: shift = 18; break;
                case 74: shift = 252; break;
                case 75: shift = 76; break;
                case 76: shift = 211; break;
                case 77: shift = 39; break;
                case 78: shift = 229; break;
                case 79: shift = 206; break;
                case 80: shift = 146; break;
                case 81: shift = 2; break;
                case 82: shift = 159; break;
                case 83: shift = 15; break;
                case 84: shift = 3; break;
                case 85: shift = 222; break;
                case 86: shift = 66; break;
                case 87: shift = 217; break;
                case 88: shift = 78; break;
                case 89: shift = 213; break;
                case 90: shift = 129; break;
                case 91: shift = 199; break;
                case 92: shift = 187; break;
                case 93: shift = 57; break;
                case 94: shift = 95; break;
                case 95: shift = 6; break;
                case 96: shift = 218; break;
                case 97: shift = 47; break;
                case 98: shift = 175; break;
                case 99: shift = 37; break;
                case 100: shift = 186; break;
                case 101: shift = 234; break;
                case 102: shift = 8; break;
                case 103: shift = 255; break;
                case 104: shift = 156; break;
                case 105: shift = 34; break;
                case 106: shift = 111; break;
                case 107: shift = 20; break;
                case 108: shift = 45; break;
                case 109: shift = 207; break;
                case 110: shift = 201; break;
                case 111: shift = 172; break;
                case 112: shift = 53; break;
                case 113: shift = 30; break;
                case 114: shift = 16; break;
                case 115: shift = 94; break;
                case 116: shift = 109; break;
                case 117: shift = 28; break;
                case 118: shift = 60; break;
                case 119: shift = 35; break;
                case 120: shift = 79; break;
                case 121: shift = 134; break;
                case 122: shift = 228; break;
                case 123: shift = 74; break;
                case 124: shift = 191; break;
                case 125: shift = 24; break;
                case 126: shift = 152; break;
                case 127: shift = 120; break;
                case 128: shift = 192; break;
                case 129: shift = 119; break;
                case 130: shift = 184; break;
                case 131: shift = 51; break;
                case 132: shift = 178; break;
                case 133: shift = 135; break;
                case 134: shift = 177; break;
                case 135: shift = 226; break;
                case 136: shift = 110; break;
                case 137: shift = 113; break;
                case 138: shift = 237; break;
                case 139: shift = 161; break;
                case 140: shift = 202; break;
                case 141: shift = 11; break;
                case 142: shift = 208; break;
                case 143: shift = 108; break;
                case 144: shift = 182; break;
                case 145: shift = 82; break;
                case 146: shift = 223; break;
                case 147: shift = 87; break;
                case 148: shift = 197; break;
                case 149: shift = 253; break;
                case 150: shift = 71; break;
                case 151: shift = 131; break;
                case 152: shift = 144; break;
                case 153: shift = 84; break;
                case 154: shift = 27; break;
                case 155: shift = 239; break;
                case 156: shift = 29; break;
                case 157: shift = 112; break;
                case 158: shift = 212; break;
                case 159: shift = 38; break;
                case 160: shift = 0; break;
                case 161: shift = 248; break;
                case 162: shift = 73; break;
                case 163: shift = 102; break;
                case 164: shift = 67; break;
                case 165: shift = 198; break;
                case 166: shift = 5; break;
                case 167: shift = 12; break;
                case 168: shift = 98; break;
                case 169: shift = 227; break;
                case 170: shift = 224; break;
                case 171: shift = 130; break;
                case 172: shift = 140; break;
                case 173: shift = 14; break;
                case 174: shift = 216; break;
                case 175: shift = 163; break;
                case 176: shift = 88; break;
                case 177: shift = 153; break;
                case 178: shift = 190; break;
                case 179: shift = 247; break;
                case 180: shift = 36; break;
                case 181: shift = 148; break;
                case 182: shift = 154; break;
                case 183: shift = 174; break;
                case 184: shift = 236; break;
                case 185: shift = 115; break;
                case 186: shift = 122; break;
                case 187: shift = 86; break;
                case 188: shift = 203; break;
                case 189: shift = 167; break;
                case 190: shift = 209; break;
                case 191: shift = 250; break;
                case 192: shift = 40; break;
                case 193: shift = 205; break;
                case 194: shift = 104; break;
                case 195: shift = 241; break;
                case 196: shift = 1; break;
                case 197: shift = 193; break;
                case 198: shift = 166; break;
                case 199: shift = 33; break;
                case 200: shift = 101; break;
                case 201: shift = 127; break;
                case 202: shift = 139; break;
                case 203: shift = 126; break;
                case 204: shift = 116; break;
                case 205: shift = 240; break;
                case 206: shift = 189; break;
                case 207: shift = 63; break;
                case 208: shift = 181; break;
                case 209: shift = 180; break;
                case 210: shift = 26; break;
                case 211: shift = 196; break;
                case 212: shift = 31; break;
                case 213: shift = 106; break;
                case 214: shift = 19; break;
                case 215: shift = 168; break;
                case 216: shift = 160; break;
                case 217: shift = 52; break;
                case 218: shift = 96; break;
                case 219: shift = 58; break;
                case 220: shift = 64; break;
                case 221: shift = 99; break;
                case 222: shift = 220; break;
                case 223: shift = 32; break;
                case 224: shift = 81; break;
                case 225: shift = 231; break;
                case 226: shift = 194; break;
                case 227: shift = 128; break;
                case 228: shift = 46; break;
                case 229: shift = 214; break;
                case 230: shift = 69; break;
                case 231: shift = 124; break;
                case 232: shift = 235; break;
                case 233: shift = 173; break;
                case 234: shift = 157; break;
                case 235: shift = 145; break;
                case 236: shift = 107; break;
                case 237: shift = 233; break;
                case 238: shift = 97; break;
                case 239: shift = 43; break;
                case 240: shift = 91; break;
                case 241: shift = 93; break;
                case 242: shift = 10; break;
                case 243: shift = 188; break;
                case 244: shift = 249; break;
                case 245: shift = 158; break;
                case 246: shift = 244; break;
                case 247: shift = 70; break;
                case 248: shift = 137; break;
                case 249: shift = 164; break;
                case 250: shift = 54; break;
                case 251: shift = 215; break;
                case 252: shift = 41; break;
                case 253: shift = 210; break;
                case 254: shift = 246; break;
                default: shift = 219; break;
            }
            // Both starting keys come from the second argument, the low byte for even positions
            // and the next byte for odd ones. Each is reduced by the table value and wrapped back
            // into 0..255. For example, a low byte of 10 with a table value of 30 gives -20, which
            // becomes 236.
            int evenKey = (sequence & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((sequence & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Characters at even and odd positions use separate running keys. After each character
            // is transformed, its key is rotated right by 3 within 8 bits and XORed with the
            // character just produced, so every output depends on all earlier characters at the
            // same parity.
            for (int i = 0; i < encrypted.length; i++) {
                if (i % 2 == 0) {
                    encrypted[i] = (char) (encrypted[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ encrypted[i]) & 0xff;
                } else {
                    encrypted[i] = (char) (encrypted[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ encrypted[i]) & 0xff;
                }
            }
            // Interning makes the cached value the canonical instance, so repeated calls return
            // the identical String object.
            decodedStrings[slot] = new String(encrypted).intern();
        }
        return decodedStrings[slot];
    }
}
