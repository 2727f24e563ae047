/*
 * Renders the HTML for a course catalog enrollment page. renderCatalogPage writes the heading,
 * dates, seat notice, hidden form fields and buttons into a caller's buffer, and for ordinary
 * users also calls writePageWithIds, which appends the page built by buildPageHtml to the
 * transaction context's page buffer. buildPageHtml loads transcript- and session-scope attributes
 * with their permissions and values, then hands them to appendSectionBlock, appendAttributeFields,
 * appendEnrollmentSection and appendButtons. All of these read the Enrollment held in course, so
 * setCourse must be called before any of them runs. Fixed markup, keys and field names come from
 * decode, which unmasks and caches strings that the static initializer splits out. A shared static
 * counter, read through getCounter and getLayoutOffset, decides which branch many labelled blocks
 * take.
 */
package com.lorlator.view.catalog.page;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Property;
import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.AttributeField;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCatalog;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.appl.catalog.policy.CatalogSettings;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.policy.Section;
import com.lorlator.appl.catalog.state.CatalogState;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CheckType;
import com.lorlator.appl.course.CourseOperation;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Enrollment;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.ExternalRegistration;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.PrerequisiteKey;
import com.lorlator.appl.course.ScheduledCourse;
import com.lorlator.appl.course.StatusFormatter;
import com.lorlator.appl.course.section.SectionFinder;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.user.User;
import com.lorlator.cart.PurchaseInfo;
import com.lorlator.cart.Action;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.commerce.order.OrderActions;
import com.lorlator.custom.porsche.attribute.model.codes.AttributeCodes;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LearningObjectContentDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.html.HtmlFactory;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.SetSessionSelection;
import com.lorlator.tx.review.cdc.ReviewSetSessionSelection;
import com.lorlator.tx.schedule.ScheduleRenderer;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.ObjectUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.permission.PermissionRecord;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.catalog.attributes.AttributeRenderer;
import com.lorlator.view.catalogviewer.DateDisplay;
import com.lorlator.view.course.AttributeAccess;
import com.lorlator.view.course.CourseAttributes;
import com.lorlator.view.course.CourseInfoView;
import com.lorlator.view.course.CourseSummaryView;
import com.lorlator.view.course.SourceTagView;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.table.TableAdapter;
import com.lorlator.view.util.PageAttributes;

import java.sql.Connection;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Center;
import org.apache.ecs.html.DD;
import org.apache.ecs.html.DL;
import org.apache.ecs.html.DT;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.TextArea;
import org.apache.ecs.html.UL;

/**
 * Each instance holds one transaction, its catalog state and a mutable course. counter,
 * encodedStrings and decodedStrings are static, so every instance and thread shares them.
 */
public class CatalogPageView
{
    /**
     * Set once by the static initializer with the same decode arguments that createTextArea and
     * appendEnrollmentSection pass, so it holds the text area's name and id.
     */
    private static final String TEXT_AREA_NAME;
    /**
     * Set with the same decode arguments that appendSectionBlock uses for its spacer fragment.
     */
    private static final String SECTION_SPACER;
    private final TransactionContext context;
    private final CatalogState catalogState;
    /**
     * The enrollment being rendered, null until setCourse is called. getTermCode, buildPageHtml,
     * appendEnrollmentSection and appendButtons dereference it directly.
     */
    private Enrollment course;
    /**
     * Shared by all instances. The static initializer sets it to 27 and buildPageHtml raises it by
     * one when no ViewContext is current. getCounter and getLayoutOffset turn it into the
     * dummy_count values that steer the labelled blocks.
     */
    private static int counter;
    /**
     * One masked string per chunk, filled by the static initializer and indexed by the slot decode
     * computes.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache parallel to encodedStrings; a null slot means that entry has not been
     * unmasked yet.
     */
    private static final String[] decodedStrings;

    /**
     * Seven keys cycled by chunk position. The char at position i is XORed with the part key XOR
     * CHUNK_KEYS[i % 7], so position 8 uses CHUNK_KEYS[1].
     */
    private static final int[] CHUNK_KEYS = { 47, 162, 143, 12, 158, 101, 105 };

    /**
     * 256-entry lookup used by decode: the low byte of a masked string's first char selects the
     * offset subtracted from both seed bytes.
     */
    private static final int[] SEED_TABLE = {
            231, 244, 153, 195, 181, 220, 221, 140, 125, 196, 38, 129, 108, 252, 239, 165,
            139, 184, 114, 250, 187, 126, 15, 208, 112, 218, 5, 0, 96, 186, 151, 85,
            73, 202, 21, 152, 137, 80, 163, 169, 138, 166, 145, 177, 223, 225, 69, 203,
            36, 124, 107, 13, 182, 66, 23, 37, 175, 162, 171, 236, 199, 11, 159, 56,
            81, 170, 118, 57, 158, 31, 209, 180, 179, 103, 255, 40, 210, 248, 141, 71,
            92, 143, 216, 8, 205, 160, 45, 3, 215, 109, 12, 98, 136, 173, 19, 172,
            243, 130, 233, 176, 214, 51, 84, 102, 122, 249, 32, 237, 54, 241, 217, 224,
            229, 70, 251, 55, 116, 74, 7, 48, 27, 91, 148, 60, 228, 52, 76, 78,
            242, 46, 200, 10, 219, 82, 142, 113, 26, 154, 77, 106, 17, 134, 131, 146,
            164, 93, 2, 156, 115, 132, 211, 64, 253, 89, 50, 188, 234, 168, 226, 41,
            72, 119, 65, 147, 128, 157, 230, 185, 190, 254, 35, 104, 232, 75, 117, 204,
            18, 194, 14, 9, 206, 39, 86, 127, 97, 149, 222, 111, 213, 161, 59, 135,
            197, 28, 189, 62, 42, 79, 198, 207, 49, 83, 20, 155, 29, 144, 95, 94,
            87, 178, 6, 63, 58, 16, 105, 235, 191, 47, 99, 53, 61, 227, 101, 88,
            110, 34, 192, 43, 100, 240, 120, 246, 201, 121, 22, 90, 245, 68, 167, 174,
            183, 67, 30, 33, 247, 150, 193, 44, 238, 24, 212, 133, 123, 1, 4, 25 };

    // Splits the two packed data strings into length-prefixed chunks and unmasks each chunk.
    static {
        // Room for 231 chunks across both parts. decodedStrings has the same size, so every slot
        // decode computes must be below 231.
        String[] strings = new String[231];
        int count = 0;
        // Starts the shared counter at a non-zero value. From then on getLayoutOffset returns 0
        // and the getCounter-based switches are non-zero, until something stores 0.
        setCounter(27);
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk of the first part. Each later length is read from the char
        // that follows the previous chunk.
        int chunkLength = 12;
        // Starts at -1 because the loop increments before reading. The first chunk therefore
        // begins at 0, and each later chunk begins one past its length char.
        int position = -1;
        // Part-wide key, combined with the per-position CHUNK_KEYS value; the second part switches
        // it to 175.
        int xorKey = 7;
        boolean lastPart = false;
        while (true) {
            position++;
            // Copies chunkLength chars starting at position. A length char that reaches past the
            // end of data makes substring throw StringIndexOutOfBoundsException.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // XOR is its own inverse, so applying the same combined key unmasks the chunk.
                chars[index] = (char) (chars[index] ^ (xorKey ^ CHUNK_KEYS[index % 7]));
                index++;
            } while (index < chars.length);
            // Interning lets equal strings share one instance.
            strings[count++] = new String(chars).intern();
            // Moves past the chunk; while data remains, the char found there becomes the next
            // length. For example, a 12-char chunk starting at 0 puts the next length char at 12.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // Ends only once the second part is exhausted; count then holds the total number of
            // chunks.
            if (lastPart) {
                break;
            }
            // Switches to the second part with its own first length and key, and resets position
            // so the next increment lands on 0.
            data = "";
            dataLength = data.length();
            chunkLength = 6;
            position = -1;
            xorKey = 175;
            lastPart = true;
        }
        // decode reads both arrays, so they must be assigned before the two decode calls below.
        encodedStrings = strings;
        decodedStrings = new String[231];
        TEXT_AREA_NAME = decode(-10768, 8047);
        SECTION_SPACER = decode(-10779, 27356);
    }

    /**
     * Builds a new CatalogState from the transaction, so the bundle, connection and flags come
     * from that new state.
     */
    public CatalogPageView(TransactionContext context)
    {
        this.context = context;
        catalogState = new CatalogState(context);
    }

    /**
     * Reuses an existing state and takes the transaction from it.
     */
    public CatalogPageView(CatalogState catalogState)
    {
        this.context = catalogState.getContext();
        this.catalogState = catalogState;
    }

    /**
     * True only when the viewer is neither a supervisor nor a platform admin. renderCatalogPage
     * stores it as isRealNormalUser and uses it to decide whether the full page is also written.
     */
    private boolean canEdit(CatalogState catalogState)
    {
        boolean supervisor = catalogState.isSupervisor();
        boolean platformAdmin = catalogState.isPlatformAdmin();
        return !supervisor && !platformAdmin;
    }

    /**
     * Writes the enrollment form for the course named by catalogState.getCode() into sb. The
     * hidden fields and buttons depend on the role: supervisor, platform admin, or anyone else.
     */
    public void renderCatalogPage(StringBuilder sb, AttributeOptions attributeOptions, boolean showNotRequiredAttribute, List<ErrorMessage> errors)
    {
        ResourceBundle bundle = catalogState.getBundle();
        Connection con = catalogState.getConnection();
        ContextManager cm = catalogState.getContextManager();
        boolean isRealNormalUser = canEdit(catalogState);
        boolean review = catalogState.isReview();
        boolean online = catalogState.isOnline();
        String session = catalogState.getSession();
        String profileId = catalogState.getProfileId();
        String code = catalogState.getCode();
        String title = catalogState.getTitle();
        boolean supervisor = catalogState.isSupervisor();
        String userName = catalogState.getUserName();
        boolean loggedIn = catalogState.isLoggedIn();
        Module courseMode = catalogState.getMode();
        // Zero while the static counter is non-zero and 30 when it is 0. dummy_count2 copies it,
        // and every labelled block below tests it.
        int dummy_count = getLayoutOffset();
        boolean isRealUser = catalogState.isRealUser();
        int supervisorModeRowId = catalogState.getSupervisorModeRowId();
        int dummy_count2 = dummy_count;
        Course ocourse = catalogState.getCourse(code);
        String courseTitle = catalogState.getCourseTitle(code);
        boolean platformAdmin = catalogState.isPlatformAdmin();
        String overrideTitle = catalogState.getOverrideTitle();
        // An override title replaces the course title with the matching localized content title
        // from getFormattedTitle.
        if (overrideTitle!=null) {
            courseTitle = getFormattedTitle(overrideTitle, ocourse);
        }
        boolean retake = false;
        boolean isDualcart = catalogState.isDualCart();
        // Only a dual cart resolves the code through OrderActions. retake becomes true when the
        // resolved value matches either of two fixed values, ignoring case; it later adds a retake
        // notice and the details block.
        if (isDualcart) {
            String catalogCodeWithSellableItem = OrderActions.resolve(con, code);
            if (decode(-10782, 18270).equalsIgnoreCase(catalogCodeWithSellableItem) || decode(-10781, 4820).equalsIgnoreCase(catalogCodeWithSellableItem)) {
                retake = true;
            }
        }
        // A trial course needs review mode and a course kind of Module.TAIL. Because &&
        // short-circuits, ocourse.getKind() is only called in review mode.
        boolean isTrialCourse = review && Module.TAIL.equals(ocourse.getKind());
        appendInfoSections(catalogState, sb,retake, isTrialCourse);
        sb.append(decode(-10783, -25433));
        sb.append(new H2(bundle.getString(decode(-10924, -23227))));
        // Assignee names are joined with a separator written only between names, so three
        // assignees give name, separator, name, separator, name. With dummy_count2 non-zero the
        // loop writes a trace and stops after the first name.
        if (review) {
            StringBuilder sb1 = new StringBuilder();
            for (String assignment : catalogState.getAssignments()) {
                User uassignment = User.find(cm, con, assignment);
                if (sb1.length() > 0) {
                    sb1.append(decode(-10860, -14844));
                }
                sb1.append(uassignment.getName().format(true, false));
                if (dummy_count2!=0) {
                    ViewContext.trace(decode(-10896, -12011));
                    break;
                }
            }
            sb.append(" ").append(sb1).append(decode(-10936, -3395));
        }
        // The H3 heading, formatted from the course title, version and code, is written only
        // outside the alternate layout; the alternate layout writes a bundle string after the
        // dates instead.
        if (!cm.getConfiguration().getFeatures().isAlternateLayout())
        {
            sb.append(new H3(LocaleMessages.format(decode(-10915, 15331), context.getLocale(), catalogState.getTitleFormat().format(new AttributeValue(courseTitle, String.valueOf(ocourse.getVersion()), code)))));
        }

        String startDate = "";
        String endDate = "";
        // Dates exist only outside ROOT mode. There the course is cast to ScheduledCourse, and the
        // selected session supplies the range and its time zone. In ROOT mode both dates stay
        // empty, so the block below falls through to the title.
        if (!Module.ROOT.equals(courseMode))
        {
            AssessmentItem sessionItem = ((ScheduledCourse)ocourse).getSession(session);
            startDate = DateDisplay.format(catalogState.getDateContext(), sessionItem, sessionItem.getDateRange().start.orNull(), true, !review, sessionItem.getTimeZone());
            endDate = DateDisplay.format(catalogState.getDateContext(), sessionItem, sessionItem.getDateRange().end.orNull(), true, !review, sessionItem.getTimeZone());
        }
        // With dummy_count2 at 0 only the first matching case is written: both dates as a range,
        // else the start date alone, else the title. With dummy_count2 non-zero the cases fall
        // through and several may be written.
        dates:
        {
            if (!Validate.isBlank(endDate) && !Validate.isBlank(startDate)) {
                // In the alternate layout the range gets a bundle label and no closing fragment;
                // otherwise it is wrapped in the fragments at the next step.
                if (cm.getConfiguration().getFeatures().isAlternateLayout()) {
                    sb.append(decode(-10936, -3395)).append(bundle.getString(decode(-10996, 24581)) + decode(-10759, 1021));
                    sb.append(startDate).append(decode(-10878, -28910)).append(endDate);
                    if (dummy_count2 == 0) {
                        break dates;
                    }
                }
                sb.append(decode(-10997, -2282)).append(startDate).append(decode(-10878, -28910)).append(endDate).append(decode(-10926, 1641));
                if (dummy_count2 == 0) {
                    break dates;
                }
            }
            if (!Validate.isBlank(startDate))
            {
                sb.append(decode(-10839, -24485)).append(startDate);
                if (dummy_count2 == 0) {
                    break dates;
                }
            }
            if (!Validate.isBlank(title)) {
                // The title is escaped with escapeHtml4, so for example & becomes &amp; and markup
                // shows as text.
                sb.append(decode(-10929, -17747)).append(StringEscapeUtils.escapeHtml4(title)).append("");
            }
        }
        if (cm.getConfiguration().getFeatures().isAlternateLayout()) {
            sb.append(decode(-10820, 13513));
            sb.append(bundle.getString(decode(-10837, -13103)));
        }
        // Writes catalogState.getActionUrl() between two fixed fragments; the hidden fields and
        // buttons below follow it.
        sb.append(decode(-10953, 23536)).append(catalogState.getActionUrl()).append(decode(-10823, -7009));
        // Only ordinary users get this step. course is registered in the enrollment cache under
        // the assignment id, where appendEnrollmentSection later looks it up. writePageWithIds
        // then writes to context.getPageBuffer(), not to sb, with requestError false, so
        // buildPageHtml skips its request-error parts.
        if (isRealNormalUser)
        {
            cm.getEnrollmentCache().register(context.assignmentId().orNull(),course);
            writePageWithIds(catalogState.getComments(), "", "", attributeOptions,showNotRequiredAttribute, errors, false, decode(-10927, -18817));
        }
        boolean canEnroll =true;
        int visibleSeats = 0;
        boolean registration_enabled_with_waitlist = false;
        // Seat data also comes from the selected session. In ROOT mode enrollment stays allowed,
        // with no seat count and no waitlist.
        if (!Module.ROOT.equals(courseMode))
        {
            AssessmentItem sessionItem = ((ScheduledCourse)ocourse).getSession(session);
            // Enrollment is blocked when 0 or fewer seats are available. For example, 0 available
            // with 1500 visible writes the seat message with 1500 formatted for the locale, such
            // as 1,500. The submit label then becomes the one the default button shows for a
            // waitlist-all policy.
            canEnroll = sessionItem.getAvailableSeats(con)>0;
            visibleSeats = sessionItem.getVisibleSeatCount(con, session);
            registration_enabled_with_waitlist = WaitlistPolicy.WAITLIST_ALL_LEARNERS.equals(sessionItem.getWaitlistPolicy());
        }
        // Supervisors get a different submit label from everyone else; a full session overrides
        // both.
        String enrollmentSubmitButtonText = supervisor ? bundle.getString(decode(-10829, -22044)) : bundle.getString(decode(-10957, 12170));
        if (!canEnroll){
            sb.append(decode(-10780, 5763));
            sb.append(MessageFormat.format(bundle.getString(decode(-10975, 7507)), NumberFormat.getIntegerInstance(catalogState.getLocale()).format(visibleSeats)));
            sb.append(decode(-10893, -30921));
            enrollmentSubmitButtonText= bundle.getString(decode(-10857, 26197));

        }
        // A retake adds a labelled notice and two fixed fragments before the form fields.
        if(retake){
            sb.append(decode(-10936, -3395)).append(bundle.getString(decode(-10993, -23136))).append(" ");
            sb.append(decode(-11008, 17744));
            sb.append(decode(-10820, 13513));
        }
        sb.append(decode(-10899, 10315));
        // Trial courses add two labelled inputs whose required flags come from the course, a
        // button with fixed click script, a hidden number 2, and a table rendered under the same
        // key the supervisor-assessment form uses below.
        if (isTrialCourse) {
            sb.append(buildLabeledRow(decode(-10892, -13338), bundle.getString(decode(-11002, 20369)), ocourse.isFirstTrialFieldRequired()));
            sb.append(buildLabeledRow(decode(-10945, -5657), bundle.getString(decode(-10763, -4252)), ocourse.isSecondTrialFieldRequired()));
            Input reg = FormFields.button(decode(-10916, 3983), catalogState.getBundle().getString(decode(-11004, -11680)));
            reg.setOnClick(decode(-10992, -5724));
            sb.append(new TR().addElement(new TD().setColSpan(2).addElement(reg).addElement(new BR()).addElement(new BR())));
            sb.append(FormFields.hiddenNumber(decode(-10994, -5786), 2));
            sb.append(TableAdapter.render(decode(-10884, -32291), false, false, "", 2));
        }
        // With dummy_count2 at 0 only the first role that applies writes its fields: supervisor,
        // then platform admin, then the default path with the security token and the bundle or
        // transaction fields.
        hiddenFields:
        {
            if (supervisor)
            {
                // This field name is the one that elsewhere carries
                // ReviewSetSessionSelection.TX_CODE or SetSessionSelection.TX_CODE, so it names
                // the transaction the post runs.
                sb.append(FormFields.hidden(decode(-10821, 28409), decode(-10995, -10774)));
                sb.append(FormFields.hiddenNumber(decode(-10844, 17592), supervisorModeRowId));
                if (dummy_count2 == 0) {
                    break hiddenFields;
                }
            }
            if (platformAdmin)
            {
                sb.append(FormFields.hidden(decode(-10821, 28409), decode(-10921, -17918)));
                sb.append(FormFields.hidden(decode(-10789, 32288), session));
                // Selected items default to an empty string when null. They are then cleared in
                // the state, so a later render of the same state starts with no selection.
                sb.append(FormFields.hidden(decode(-10864, 676), ObjectUtil.defaultIfNull(catalogState.getSelection().getSelectedItems(), "")));
                catalogState.getSelection().setSelectedItems(new ArrayList<>());
                if (dummy_count2 == 0) {
                    break hiddenFields;
                }
            }
            sb.append(FormFields.securityToken(context));
            // With a bundle selected, a session-selection transaction is added only if the state
            // requires one: review mode posts the review variant with its submission, other modes
            // the plain one. The primary bundle and the selection parameter are always written.
            if (catalogState.isBundleSelected())
            {
                if (catalogState.requiresSessionSelection()) {
                    if (review) {
                        sb.append(FormFields.hidden(decode(-10821, 28409), ReviewSetSessionSelection.TX_CODE));
                        sb.append(FormFields.hidden(decode(-10989, 5337), catalogState.getReviewSubmission()));
                        if (dummy_count2!=0){
                            sb.append(FormFields.hidden(decode(-10821, 28409), SetSessionSelection.TX_CODE));
                        }
                    }else {
                        sb.append(FormFields.hidden(decode(-10821, 28409), SetSessionSelection.TX_CODE));
                    }
                }
                sb.append(FormFields.hidden(decode(-10904, -16406), catalogState.getPrimaryBundle()));
                sb.append(FormFields.hidden(decode(-10778, 12833), ""));
                sb.append(FormFields.hidden(decode(-10931, 12897), catalogState.getSelection().toParameter(review)));
                // In the bundle branch these two fields appear only when dummy_count2 is non-zero;
                // without a selected bundle they are always written.
                if (dummy_count2!=0){
                    sb.append(FormFields.hidden(decode(-10821, 28409), decode(-10790, -29519)));
                    sb.append(FormFields.hidden(decode(-10865, 32580), decode(-10773, -15423)));
                }

            }else{
                sb.append(FormFields.hidden(decode(-10821, 28409), decode(-10790, -29519)));
                sb.append(FormFields.hidden(decode(-10865, 32580), decode(-10773, -15423)));

            }
        }
        // Page attributes and the common identifying fields are written for every role.
        sb.append(catalogState.getPageAttributes().toHtml());
        sb.append(FormFields.hidden(decode(-10958, -26119), BooleanText.toText(loggedIn)));
        sb.append(FormFields.hidden(decode(-10964, -17677), courseMode.getKey()));
        sb.append(FormFields.hidden(decode(-10771, 17330), session));
        sb.append(FormFields.hidden(decode(-10969, 18135), userName));
        sb.append(FormFields.hidden(decode(-10789, 32288), profileId));
        sb.append(FormFields.hidden(decode(-10843, -30197), BooleanText.toText(review)));
        sb.append(FormFields.hidden(decode(-10955, 18939), code));

        // Two request parameters are echoed back unchanged; the second defaults to empty when
        // absent.
        sb.append(FormFields.hidden(decode(-10923, 6262), context.getStringParameterIgnoreCase(decode(-10923, 6262))));
        sb.append(FormFields.hidden(decode(-11005, 26137), context.getStringParameterIgnoreCase(decode(-11005, 26137), "")));
        // If the request already carries a selection parameter, it and its companion are echoed
        // under the same names the bundle branch uses, so the page may hold both the computed and
        // the echoed values.
        if (context.getStringParameterIgnoreCase(decode(-10931, 12897), null) != null)
        {
            sb.append(FormFields.hidden(decode(-10931, 12897), context.getStringParameterIgnoreCase(decode(-10931, 12897))));
            sb.append(FormFields.hidden(decode(-10989, 5337), context.getStringParameterIgnoreCase(decode(-10989, 5337))));
        }
        if (overrideTitle != null){
            sb.append(FormFields.hidden(decode(-10867, -3505), overrideTitle));
        }
        // Supervisors get a plain button and platform admins a submit button, both with the
        // computed label. Everyone else gets an input whose label depends only on the waitlist
        // policy, not on seat availability.
        submitButtons:
        {
            if (supervisor){
                sb.append(FormFields.button(decode(-10972, 26931), enrollmentSubmitButtonText));
                if (dummy_count2 == 0) {
                    break submitButtons;
                }
            }
            if (platformAdmin)
            {
                sb.append(FormFields.submitButton(decode(-10950, 16917), enrollmentSubmitButtonText));
                if (dummy_count2 == 0) {
                    break submitButtons;
                }
            }
            Input button = new Input();
            button.setName(decode(-10786, 30188));
            button.setType(decode(-10775, -10018));
            button.setValue(registration_enabled_with_waitlist ? bundle.getString(decode(-10857, 26197)) : bundle.getString(decode(-10957, 12170)));
            button.setClass(decode(-10971, 25723));
            button.setOnClick(decode(-10840, -19630));
            sb.append(button);
        }
        // Online sessions get one button that shares the back label but uses its own action.
        // Otherwise real users get a main-menu button, plus a back button only when dummy_count2
        // is non-zero, and everyone else gets only the back button. All of them share one CSS
        // class.
        returnLinks:
        {
            if (online) {
                Input mainmenu = HtmlFactory.actionButton(decode(-10859, -10230), bundle.getString(decode(-10830, -8463)));
                mainmenu.setClass(decode(-10971, 25723));
                sb.append(mainmenu);
                if (dummy_count2 == 0) {
                    break returnLinks;
                }
            }
            if(isRealUser)
            {
                Input mainmenu = HtmlFactory.actionButton(decode(-10817, 24849), bundle.getString(decode(-10838, -23980)));
                mainmenu.setClass(decode(-10971, 25723));
                sb.append(mainmenu);
                if (dummy_count2 != 0) {
                    Input back = HtmlFactory.actionButton(decode(-10917, -6585), bundle.getString(decode(-10830, -8463)));
                    back.setClass(decode(-10971, 25723));
                    sb.append(back);
                }
            }else {
                Input back = HtmlFactory.actionButton(decode(-10917, -6585), bundle.getString(decode(-10830, -8463)));
                back.setClass(decode(-10971, 25723));
                sb.append(back);
            }
        }

        // A second security token follows the buttons; the default hidden-field path already wrote
        // one.
        sb.append(FormFields.securityToken(context));
        sb.append(decode(-10886, 29535));
        // For trial courses, a permission record for a supervisor assessment on this course is
        // stored in the selection under the key the table renders with. A separate form then posts
        // a fixed transaction code, a hidden number 2 and that table to the action URL.
        if (isTrialCourse)
        {
            PermissionRecord pr = new PermissionRecord(decode(-10884, -32291));
            pr.setObjectId(ocourse.getId());
            pr.setBundleId(ocourse.getLanguageId());
            pr.setType(ObjectType.SUPERVISOR_ASSESSMENT);
            pr.setParentId(ocourse.getId());
            pr.setParentType(ObjectType.LEARNING_OBJECT);
            pr.setLabel(bundle.getString(ObjectType.SUPERVISOR_ASSESSMENT.getLabelKey()));
            catalogState.getSelection().putPermission(decode(-10884, -32291),pr);
            sb.append(new Form().setName(decode(-10991, 19548)).setAction(catalogState.getActionUrl()).setTarget(decode(-10872, -1069)).setMethod(decode(-10890, -4562)).addElement(
                    FormFields.hidden(decode(-10821, 28409), decode(-10910, 25518))).addElement(FormFields.hiddenNumber(decode(-10994, -5786), 2)).addElement(TableAdapter.render(decode(-10884, -32291), true, false, "", 2)));
        }
        sb.append(decode(-10962, -3781));
    }

    /**
     * Falls back to a fixed default when the enrollment's term code is null, empty or whitespace.
     * buildPageHtml uses the result to fetch catalog settings and the enrollment policy.
     */
    private final String getTermCode(){
        String termCode = course.getTermCode();
        if (StringUtils.isBlank(termCode)){
            termCode=decode(-10966, -22979);
        }
        return termCode;
    }

    /**
     * Wraps fixed markup in a buffer block. With banners enabled it writes the HTML-escaped term
     * code and a bundle text between fragments; otherwise it writes the spacer fragment also held
     * in SECTION_SPACER. While the counter is non-zero, the banner branch leaves out the extra
     * spacer.
     */
    private final void appendSectionBlock(StringBuilder sb,MessageBundle bundle,  String termCode,CatalogSettings catalogSettings) {
        HtmlBuffer.beginBlock(sb);
        int dummy_count=getCounter();
        sb.append(decode(-10784, -17466));
        int dummy_count3=dummy_count;
        if (catalogSettings.isBannerEnabled()) {
            sb.append(decode(-10976, -17739) + StringEscapeUtils.escapeHtml4(termCode) + decode(-10770, 23343));
            sb.append(decode(-10855, -31679) + bundle.getText(decode(-10863, -8721)) + decode(-10906, 31408));
            sb.append(decode(-10757, -19657));
            sb.append(decode(-10753, -5701)).append(decode(-10905, -18386));
            if (dummy_count3==0){
                sb.append(decode(-10779, 27356)).append(decode(-10905, -18386));
            }
        }else {
            sb.append(decode(-10779, 27356)).append(decode(-10905, -18386));
        }
        sb.append(decode(-10907, -3910));
        HtmlBuffer.endBlock(sb);
    }

    /**
     * Writes catalog attribute markup and the client script for transcript attribute fields. Only
     * present, enabled fields whose permission in objectpermmap is granted get script, shaped by
     * the attribute type. The key holding the primary code and the keys holding the two dependent
     * codes from AttributeCodes are recorded, and further script ties the dependents to the
     * primary field's id.
     */
    private final void appendAttributeFields(StringBuilder sb, MessageBundle bundle,  String termCode,CatalogSettings catalogoptions,
                                             Map<String, AttributeField> assignmentAttrvalues, AttributeSet attributes, SourceTagView catalogSettingSettings,boolean isShowattribute, Map<String , ObjectPermission> objectpermmap) {
        HtmlBuffer.beginBlock(sb);
        // Non-zero while the counter is; it switches the continue and break statements below on or
        // off.
        int dummy_count=getCounter();
        // Catalog items are passed to AttributeRenderer by name only; null options or an empty
        // item list skip this step.
        if (catalogoptions != null && CollectionUtils.isNotEmpty(catalogoptions.getItems())) {
            AttributeRenderer.appendCatalogAttributes(sb,termCode, null,
                    catalogoptions.getItems().stream().
                            map(CatalogAttribute::getName).collect(Collectors.toList()), true);
        }
        sb.append(decode(-10981, -9418));
        sb.append(decode(-10776, -6974));
        // The loop fills these: the key with the primary code, the keys with the first and second
        // dependent codes, the value of a choice with an empty label, and a map from each
        // dependent key to its JavaScript-escaped label.
        String trainingPlanAttribute = "";
        String reTakeFromNotRequiredAttribute = "";
        String reTakeFromNotRequiredAttribute_Value ="";
        String trainingPlanCodeNotRequiredAttributeValue = "";
        Map<String, String> reTakeFromNotRequiredAttributeCode=new HashMap<>();
        // Looked up once before the loop and again after it, when trainingPlanAttribute may be
        // known.
        AttributeField attributeValue = assignmentAttrvalues.get(trainingPlanAttribute);

        // All attribute scripting happens only when the attribute-access feature is enabled.
        if (context.getContextManager().getConfiguration().getFeatures().isAttributeAccessEnabled()) {
            AttributeCodes portalAttribute = AttributeAccess.getInstance().getAttributeCodes(bundle);
            for (String attCode : assignmentAttrvalues.keySet()) {
                // When the viewer may not see attributes, dependent-code keys are skipped, and so
                // is the primary-code key while dummy_count is non-zero. Codes are compared
                // ignoring case.
                if ((!isShowattribute) && ((attributes.getAttribute(attCode).getCode().equalsIgnoreCase(portalAttribute.getFirstDependentCode()) ||
                        attributes.getAttribute(attCode).getCode().equalsIgnoreCase(portalAttribute.getSecondDependentCode())) ||
                        (attributes.getAttribute(attCode).getCode().equalsIgnoreCase(portalAttribute.getPrimaryCode()) && dummy_count != 0))) continue;
                // Every key whose code matches the primary code overwrites trainingPlanAttribute,
                // so the last match in key-set order wins.
                if (attributes.getAttribute(attCode).getCode().equalsIgnoreCase(portalAttribute.getPrimaryCode())) {
                    trainingPlanAttribute = attCode;
                }
                // Dependent keys are stored with their escaped label and, while dummy_count is
                // non-zero, get no field script of their own.
                if (attributes.getAttribute(attCode).getCode().equalsIgnoreCase(portalAttribute.getFirstDependentCode()) || attributes.getAttribute(attCode).getCode().equalsIgnoreCase(portalAttribute.getSecondDependentCode())) {
                    reTakeFromNotRequiredAttributeCode.put(attCode, StringEscapeUtils.escapeEcmaScript(bundle.getString(attributes.getAttribute(attCode).getLabelKey())));
                    if(dummy_count != 0){
                        continue;
                    }
                }
                attributeScripts:
                {
                    // objectpermmap must hold an entry for every key that reaches this test;
                    // otherwise get(attCode).isGranted() throws NullPointerException.
                    if (assignmentAttrvalues.get(attCode) != null && (assignmentAttrvalues.get(attCode).isEnabled() && objectpermmap.get(attCode).isGranted())) {
                        String attributeKey = StringEscapeUtils.escapeEcmaScript(bundle.getString(attributes.getAttribute(attCode).getLabelKey()));
                        // DATE and DROP_DOWN attributes get their own script and, with dummy_count
                        // non-zero, stop there. Other types get a generic script plus a
                        // type-specific line for TEXT_AREA, NUMERIC or FREE_TEXT.
                        if (attributes.getAttribute(attCode).getType().equals(AttributeType.DATE)) {
                            sb.append(decode(-10879, 6247) + assignmentAttrvalues.get(attCode).getFieldId() + decode(-10758, 28689));
                            sb.append(decode(-10836, -32367) + attributeKey + decode(-10897, 21763));
                            sb.append(decode(-11001, -2979));
                            sb.append(decode(-10871, -1697));
                            if(dummy_count != 0){
                                break attributeScripts;
                            }
                        }
                        if (Boolean.valueOf((attributes.getAttribute(attCode).getType().equals(AttributeType.DROP_DOWN)))) {
                            sb.append(decode(-10879, 6247) + assignmentAttrvalues.get(attCode).getFieldId() + decode(-10835, 20096));
                            sb.append(decode(-10836, -32367) + attributeKey + decode(-10897, 21763));
                            sb.append(decode(-11001, -2979));
                            sb.append(decode(-10871, -1697));
                            if(dummy_count != 0){
                                break attributeScripts;
                            }
                        }
                        sb.append(decode(-10877, -24786) + assignmentAttrvalues.get(attCode).getFieldId() + decode(-10875, 19165));
                        sb.append(decode(-10836, -32367) + attributeKey + decode(-10897, 21763));
                        sb.append(decode(-11001, -2979));
                        sb.append(decode(-10871, -1697));
                        if (attributes.getAttribute(attCode).getType().equals(AttributeType.TEXT_AREA)) {
                            // The TEXT_AREA and NUMERIC lines use the field id and FREE_TEXT uses
                            // the attribute id. Each embeds the attribute's localized text,
                            // escaped for JavaScript.
                            sb.append(decode(-10900, -11989) + assignmentAttrvalues.get(attCode).getFieldId() + decode(-10914, 930) + StringEscapeUtils.escapeEcmaScript(attributes.getAttribute(attCode).localize(bundle.getLocale())) + decode(-10766, -29812));
                            if(dummy_count != 0){
                                break attributeScripts;
                            }
                        }
                        if (attributes.getAttribute(attCode).getType().equals(AttributeType.NUMERIC)) {
                            sb.append(decode(-10942, -29101) + assignmentAttrvalues.get(attCode).getFieldId() + decode(-10914, 930) + StringEscapeUtils.escapeEcmaScript(attributes.getAttribute(attCode).localize(bundle.getLocale())) + decode(-10891, -11867));
                            if(dummy_count != 0){
                                break attributeScripts;
                            }
                        }
                        if(attributes.getAttribute(attCode).getType().equals(AttributeType.FREE_TEXT)){
                            sb.append(decode(-10825, -2082) + attributes.getAttribute(attCode).getAttributeId() + decode(-10914, 930) + StringEscapeUtils.escapeEcmaScript(attributes.getAttribute(attCode).localize(bundle.getLocale())) + decode(-10891, -11867));
                        }
                    }
                }
                // With dummy_count at 0 the loop handles only the first key.
                if(dummy_count == 0){
                    break; }
            }

            attributeValue = assignmentAttrvalues.get(trainingPlanAttribute);
            // Dependent script is written only when attributes are shown, a primary key was found,
            // at least one dependent exists and the primary has a value entry.
            if (isShowattribute && (!Validate.isBlank(trainingPlanAttribute) && !reTakeFromNotRequiredAttributeCode.isEmpty() && attributeValue != null )) {
                // Choices come from the attribute found by the primary field's id. A choice with
                // an empty label supplies the value, and since the loop doesn't break while
                // dummy_count is non-zero, the last such choice wins.
                for(AttributeChoice act : attributes.getAttribute(attributeValue.getFieldId()).getChoices()){
                    if ("".equalsIgnoreCase(act.getLabel())) {
                        trainingPlanCodeNotRequiredAttributeValue = act.getValue();
                    }
                    if(dummy_count == 0){break;}
                }

                // Each dependent key is classed as first or second dependent; while dummy_count is
                // non-zero, the first match ends the labelled block.
                for (String reTakeAttribute : reTakeFromNotRequiredAttributeCode.keySet()) {
                    dependentCode:
                    {
                        if ((attributes.getAttribute(reTakeAttribute).getCode().equalsIgnoreCase(portalAttribute.getFirstDependentCode()))) {
                            reTakeFromNotRequiredAttribute = reTakeAttribute;
                            if(dummy_count != 0){
                                break dependentCode;
                            }
                        }
                        if ((attributes.getAttribute(reTakeAttribute).getCode().equalsIgnoreCase(portalAttribute.getSecondDependentCode()))) {
                            reTakeFromNotRequiredAttribute_Value = reTakeAttribute;
                        }
                    }
                    // Shown dependents get script keyed on the primary field id and the
                    // not-required value. Enabled, granted ones also get lines with a DATE-type
                    // flag, their field id and their label. Every shown dependent then gets four
                    // statements on its field id.
                    if (assignmentAttrvalues.get(reTakeAttribute) != null && assignmentAttrvalues.get(reTakeAttribute).isShown()) {
                        sb.append(decode(-10852, -26354) + attributeValue.getFieldId() + decode(-10963, 4594) + trainingPlanCodeNotRequiredAttributeValue + decode(-10785, -9172));
                        if (assignmentAttrvalues.get(reTakeAttribute).isEnabled() && objectpermmap.get(reTakeAttribute).isGranted()) {
                            sb.append(decode(-10908, 15163) + attributes.getAttribute(reTakeAttribute).getType().equals(AttributeType.DATE) + decode(-10968, 8573));
                            sb.append(decode(-10762, 23262) + assignmentAttrvalues.get(reTakeAttribute).getFieldId() + decode(-10887, 7614));
                            sb.append(decode(-10978, -24400) + reTakeFromNotRequiredAttributeCode.get(reTakeAttribute) + decode(-10897, 21763));
                            sb.append(decode(-10874, 3606));
                            sb.append(decode(-10982, 16876));
                        }
                        sb.append(decode(-10876, 16446));
                        sb.append(decode(-10920, 25871) + assignmentAttrvalues.get(reTakeAttribute).getFieldId() + decode(-10847, 11330));
                        sb.append(decode(-10920, 25871) + assignmentAttrvalues.get(reTakeAttribute).getFieldId() + decode(-10849, 17684));
                        sb.append(decode(-10920, 25871) + assignmentAttrvalues.get(reTakeAttribute).getFieldId() + decode(-10961, -11745));
                        sb.append(decode(-10920, 25871) + assignmentAttrvalues.get(reTakeAttribute).getFieldId() + decode(-10980, 32051));
                        sb.append(decode(-10987, -23486));
                    }
                    if(dummy_count == 0){
                        break;}
                }
            }
        }

        // Fixed closing and helper fragments; the only value inserted among them is
        // trainingPlanCodeNotRequiredAttributeValue.
        sb.append(decode(-10755, -14566));
        sb.append(decode(-10907, -3910));
        sb.append(decode(-10845, 17461));
        sb.append(decode(-10832, 19210));
        sb.append(decode(-10880, -20971));
        sb.append(decode(-10937, -19735) + trainingPlanCodeNotRequiredAttributeValue + decode(-10856, -24997));
        sb.append(decode(-11007, 22452));
        sb.append(decode(-10944, 8881));
        sb.append(decode(-10895, -4419));
        sb.append(decode(-10901, 3095));
        sb.append(decode(-10970, 31431));
        sb.append(decode(-10944, 8881));
        sb.append(decode(-10907, -3910));
        sb.append(decode(-10873, 6259));
        if (!Validate.isBlank(reTakeFromNotRequiredAttribute) && !Validate.isBlank(reTakeFromNotRequiredAttribute_Value) && isShowattribute && !Validate.isBlank(trainingPlanAttribute) && !reTakeFromNotRequiredAttributeCode.isEmpty()) {
            for (String visitorAttributeCode : reTakeFromNotRequiredAttributeCode.keySet()) {
                if(dummy_count == 0){
                    break;}
            }
        }
        sb.append(decode(-10861, -12927));
        sb.append(decode(-10885, -9534));
        // A second script for the primary field also needs the feature and a primary value entry
        // that is both shown and enabled. It adds one fragment per dependent label, or only the
        // first while dummy_count is 0.
        if ((context.getContextManager().getConfiguration().getFeatures().isAttributeAccessEnabled()) && (isShowattribute && (!Validate.isBlank(trainingPlanAttribute) && !reTakeFromNotRequiredAttributeCode.isEmpty() && attributeValue != null && (attributeValue.isShown() && attributeValue.isEnabled()) ) )) {
            sb.append(decode(-10852, -26354) + attributeValue.getFieldId() + decode(-10935, -2557) + trainingPlanCodeNotRequiredAttributeValue + decode(-10785, -9172));
            for (String reTakeAttribute : reTakeFromNotRequiredAttributeCode.keySet()) {
                sb.append(decode(-10828, 947));
                sb.append(decode(-10941, -6596) + reTakeFromNotRequiredAttributeCode.get(reTakeAttribute) + decode(-10897, 21763));
                sb.append(decode(-10918, 847));
                if(dummy_count == 0){
                    break;
                }
            }
            sb.append(decode(-10907, -3910));
        }
        sb.append(decode(-10788, -17386));
        sb.append(decode(-10907, -3910));
        HtmlBuffer.endBlock(sb);
        // The footer comes after the closed block and uses the context manager's skin.
        AttributeRenderer.appendFooter(sb,bundle,context.getContextManager().getSkin());
    }

    /**
     * Builds a titled Div holding a bundle paragraph, an empty Div with its own id, and a centred
     * button with fixed style and click script; buildPageHtml appends it after the attribute
     * fields.
     */
    private Div buildHelpPanel(ResourceBundle bundle) {
        Div help = new Div();
        help.setID(decode(-10983, 28127));
        help.setClass(decode(-10767, 15478));
        help.setTitle(bundle.getString(decode(-10792, -30406)));
        help.addElement(new P().addElement(bundle.getString(decode(-10868, 13506))));
        help.addElement(new Div().setID(decode(-10974, 7476)));
        Input input = FormFields.button(decode(-10948, 11343), bundle.getString(decode(-10954, 12570)));
        input.setStyle(decode(-10979, 28272));
        input.setOnClick(decode(-10764, -10202));
        help .addElement(new Center().addElement(input));
        return help;
    }

    /**
     * Formats with the transaction locale and no fraction digits, so 1234 becomes 1,234 in English
     * or 1.234 in German.
     */
    private final String formatNumber(TransactionContext context, int number) {
        return NumberFormat.getIntegerInstance(context.getLocale()).format(number);
    }

    /**
     * The name and id share the value held in TEXT_AREA_NAME, so the label made with that value in
     * appendEnrollmentSection points at this area. The content is HTML-escaped, so <b> shows as
     * text, and the area is 10 rows by 85 columns.
     */
    public static final TextArea createTextArea(String textAreaValue){
        TextArea ta = new TextArea().setName(decode(-10768, 8047));
        ta.setRows(10);
        ta.setCols(85);
        ta.setID(decode(-10768, 8047));
        ta.addElement(StringEscapeUtils.escapeHtml4(textAreaValue));
        return ta;
    }

    /**
     * Appends a fieldset with the approver line, the required comment text area holding source
     * and, for online payment, a price summary. The enrollment must be in the cache under the
     * current assignment id, as renderCatalogPage registers it, because the lookup result is used
     * directly.
     */
    protected void appendEnrollmentSection(TransactionContext context, String source, StringBuilder sb, String displayName, boolean requestError)
    {

        MessageBundle bundle = context.getBundle();
        // Zero while the counter is non-zero, so the approver block stops after the no-appraiser
        // message.
        int dummy_count=getLayoutOffset();
        ContextManager cm = context.getContextManager();
        Connection con = context.getConnection();
        EnrollmentOutcome courseStatus = course.getOutcome();
        int dummy_count2=dummy_count;
        FieldSet registerFieldset = FormFields.fieldSet(bundle.getString(decode(-10998, 10941)));
        Div registrationspecial = new Div();
        registrationspecial.setClass(decode(-10881, 14615));
        registerFieldset.addElement(registrationspecial);
        StringBuilder userSb = new StringBuilder();
        approver:
        {
            // With no appraiser only a message is shown. Otherwise the approver is displayName
            // when given, else the enrollment's approver id, formatted by formatUserName.
            if (courseStatus == EnrollmentOutcome.PENDING_APPROVAL_NO_APPRAISER) {
                userSb.append(HtmlFactory.paragraph(bundle.getString(decode(-11000, -31994))));
                if (dummy_count2 == 0) {
                    break approver;
                }
            }
            String Supervisor;
            if(displayName!= null){
                Supervisor= displayName;
            }else{
                Supervisor = course.getApproverId(context.getConnection());
            }
            userSb.append(HtmlFactory.paragraph(formatUserName(context, Supervisor)).toString());
        }
        registrationspecial.addElement(userSb.toString());
        registrationspecial.addElement(new Label(decode(-10768, 8047))
        .addElement(bundle.getString(decode(-10940, -3793)))
        .addElement(FormFields.requiredMarker()));

        // The length error appears only when requestError is set, and then source must be
        // non-null. It shows when the length falls outside the configured range, with both ends
        // formatted for the locale, so 10 to 2000 shows 10 and 2,000.
        if (requestError && !cm.getConfiguration().getCommentLengthRange().contains(source.length())) {
            registrationspecial.addElement(HtmlFactory.wrapErrorBlock(HtmlFactory.toErrorElement(new ErrorMessage(decode(-10999, -26338),
                    formatNumber(context, cm.getConfiguration().getCommentLengthRange().lowerEndpoint()),
                    formatNumber(context, cm.getConfiguration().getCommentLengthRange().upperEndpoint())).localize(context.getLocale()))));
        }

        registrationspecial.addElement(createTextArea(source));
        Enrollment enrollment = context.getContextManager().getEnrollmentCache().lookup(context.assignmentId().orNull());
        CatalogEntry catalogentry;
        // ROOT mode uses the guest catalog entry; other modes use the normal entry.
        Module coursemode = enrollment.getMode();
        if (Module.ROOT.equals(coursemode)) {
            catalogentry = enrollment.getGuestCatalogEntry(con);
        } else {
            catalogentry = enrollment.getCatalogEntry(con);
        }
        ChargeType chargeType = catalogentry.getChargeType();
        // USE_MODULE_SETTING defers to the enrollment module's charge type; pricing is shown only
        // for ONLINE_PAYMENT.
        if (chargeType == ChargeType.USE_MODULE_SETTING) {
            chargeType = enrollment.getModule(con).getChargeType();
        }
        if (chargeType == ChargeType.ONLINE_PAYMENT) {
            Map priceMap = catalogentry.getPriceMap(con, course.getModule(con));
            Property cost = catalogentry.getMaximumCost(cm, con);
            boolean cost_max_uncertainty = false;

            // The uncertainty flag is true only when a maximum cost with text exists and its
            // amount is above 0.0.
            if (cost != null && cost.getText() != null){
                cost_max_uncertainty = (cost.getText().getAmount() > 0.0);
            }
            // A summary is rendered only when the price map has entries. It is built from a
            // PurchaseInfo with the maximum and minimum costs and Action.APPROVE.
            if (!priceMap.isEmpty()) {
                LocalizedText minCharge = catalogentry.getMinimumCost(cm, con).getText();
                PurchaseInfo cart = PurchaseInfo.create(catalogentry, enrollment.getItemId(), catalogentry.getMaximumCost(cm, con).getText(), 0.0, Action.APPROVE, null, minCharge, cost_max_uncertainty, null);
                CourseSummaryView summary = new CourseSummaryView(cart, catalogentry.getCode(), priceMap);
                registrationspecial.addElement(summary.render(context));
            }
        }
        // Written last, after every element has been added to the fieldset.
        sb.append(registerFieldset.toString());
    }

    /**
     * Writes the submit area: hidden fields identifying the enrollment, the page attributes and a
     * token, then launch and cancel buttons. isRetake picks the launch label key, and
     * buildPageHtml passes refreshFlag as isShowattribute.
     */
    private void appendButtons(TransactionContext context, PageAttributes attributes, StringBuilder sb, boolean online, boolean isShowattribute, boolean isRetake) {
        MessageBundle bundle =context.getBundle();
        // Non-zero while the counter is. That ends the button block after the attribute button,
        // and returns right after the registration cancel button.
        int dummy_count=getCounter();
        ContextManager cm = context.getContextManager();
        int dummy_count2=dummy_count;
        sb.append(decode(-10984, -28218));
        sb.append(FormFields.hidden(decode(-10821, 28409), decode(-10889, 17476)));
        sb.append(FormFields.hidden(decode(-10955, 18939), course.getCourseCode()));
        // Uses the field name renderCatalogPage gives the review flag, but carries the online flag
        // here.
        sb.append(FormFields.hidden(decode(-10843, -30197), BooleanText.toText(online)));
        sb.append(FormFields.hidden(decode(-10964, -17677), course.getMode().getKey()));
        sb.append(FormFields.hidden(decode(-10771, 17330), course.getSessionId()));
        sb.append(FormFields.hidden(decode(-10969, 18135), course.getUserName()));
        sb.append(FormFields.hidden(decode(-10858, 9294),BooleanText.toText(context.getYnParameter(decode(-10977, -13789)))));
        sb.append(attributes.toHtml());
        sb.append(FormFields.securityToken(context));
        String launchButtonKey = isRetake ? decode(-10833, 30455) : decode(-10831, -16901);
        buttons:
        {
            // With attributes shown, one button with its own click script is written, and nothing
            // else while dummy_count2 is non-zero. Otherwise a button with the shared click script
            // and a submit button both carry the launch label.
            if (isShowattribute) {
                Input reg = FormFields.button(decode(-10950, 16917), bundle.getString(launchButtonKey));

                reg.setOnClick(decode(-10824, 8504));
                sb.append(reg);
                if(dummy_count2!=0){
                    break buttons;
                }
            }
            Input input = FormFields.button(decode(-10786, 30188), bundle.getString(launchButtonKey));
            input.setClass(decode(-10777, -29366));
            input.setOnClick(decode(-10840, -19630));
            sb.append(input);
            Input input2 =FormFields.submitButton(decode(-10869, -15553), bundle.getString(launchButtonKey));
            input2.setClass(decode(-10990, -21131));
            sb.append(input2);
        }
		sb.append(decode(-10866, 1694));
        // When site settings allow cancellation, a cancel button is added; with dummy_count2
        // non-zero the area is then closed and the method returns before the cancel-URL test.
        if (cm.getSiteSettings().isRegistrationCancelAllowed()) {
            Input reg = FormFields.button(decode(-10947, 15395), bundle.getString(decode(-10930, 7414)));
            reg.setOnClick(decode(-10756, -23734));
            sb.append(reg);
            if (dummy_count2!=0){
                sb.append(decode(-10898, -31000));
                return;
            }
        }if ((!Validate.isBlank(course.getCancelUrl())) || (course.isCancellable() && !attributes.isEmpty())) {
            Input reg = FormFields.button(decode(-10952, 5064), bundle.getString(decode(-10830, -8463)));
            reg.setOnClick(decode(-10756, -23734));
            sb.append(reg);
            if (dummy_count2==0) {
                sb.append(FormFields.cancelLink(bundle.getString(decode(-10830, -8463)), (String)null, false));
            }
        }else {
            sb.append(FormFields.cancelLink(bundle.getString(decode(-10830, -8463)), (String)null, false));
        }
        sb.append(decode(-10898, -31000));
    }

    /**
     * True only for MANAGER_ASSIGNED; writePageWithIds combines it with review mode to form the
     * online flag.
     */
    private final boolean isAvailable(CourseOperation operation){
        return CourseOperation.MANAGER_ASSIGNED == operation;
    }

    /**
     * Same as writePageWithIds with empty primary bundle profile and version ids.
     */
    public final void writePage(String a01, AttributeOptions attributeOptions, boolean showNotRequiredAttribute, List<ErrorMessage> errors, boolean requestError, String overrideTitle) {
        writePageWithIds(a01, "", "", attributeOptions,showNotRequiredAttribute, errors, requestError, overrideTitle);
    }
    /**
     * Appends two script includes and the built page to context.getPageBuffer().
     * contentPackageType is passed to buildPageHtml as a01, the text put in the comment area when
     * requestError is set.
     */
    public final void writePageWithIds(String contentPackageType, String primaryBundleProfileId, String primaryBundleVersionId, AttributeOptions attributeOptions, boolean showNotRequiredAttribute, List<ErrorMessage> errors, boolean requestError, String overrideTitle) {
        StringBuilder sb = context.getPageBuffer();
        HtmlBuffer.appendScript(sb, decode(-10760, 13380), context.getBundle(), context.getContextManager().getInfo());
        HtmlBuffer.appendScript(sb, decode(-10850, -8551), context.getBundle(), context.getContextManager().getInfo());
        String result = buildPageHtml(isAvailable(course.getOrigin()) || catalogState.isReview(),
                contentPackageType, primaryBundleProfileId, primaryBundleVersionId, attributeOptions, showNotRequiredAttribute, errors, requestError, overrideTitle);
        sb.append(result);

    }

    /**
     * Builds and returns the page body without writing to any page buffer. requestError adds the
     * heading, prerequisite count, enrollment section, schedule and buttons; the attribute fields
     * and help panel are written in every case.
     */
    public String buildPageHtml(boolean online, String a01, String primaryBundleProfileId, String primaryBundleVersionId, AttributeOptions attributeOptions, boolean showNotRequiredAttribute, List<ErrorMessage> errors, boolean requestError, String overrideTitle) {

        PageAttributes attributes = new PageAttributes(context);
        // Non-zero while the counter is, so every error is listed and isShowattribute keeps
        // canView's answer.
        int dummy_count=getCounter();
        MessageBundle bundle =context.getBundle();
        int dummy_count2=dummy_count;
        StringBuilder sb = new StringBuilder();
        Connection con = context.getConnection();
        String termCode = getTermCode();
        // Settings are fetched for the enrollment's term code. refreshFlag needs both the feature
        // switch and valid settings; it decides the section block and later the attribute button.
        CatalogSettings catalogoptions = CatalogSettings.fetch(context.getConnection(), termCode);
        ContextManager cm = context.getContextManager();
        boolean refreshFlag = (cm.getConfiguration().getFeatures().isCatalogSettingsEnabled() && catalogoptions.isValid());
        boolean isRetake = false;
        Course ocourse = catalogState.getCourse(catalogState.getCode());
        String custCode = "";
        CatalogEntry catalogentry = null;
        Module coursemode = course.getMode();
        // custCode stays empty when the mode has no catalog entry; catalogentry is reused for the
        // cost test further down.
        if (coursemode.equals(Module.ROOT)) {
            catalogentry = course.getGuestCatalogEntry(con);
            if (catalogentry != null) {
                custCode = catalogentry.getCode();
            }
        } else {
            catalogentry = course.getCatalogEntry(con);
            if (catalogentry != null) {
                custCode =catalogentry.getCode();
            }
        }
        TimeZone timeZone = context.timeZone();

        // Two scopes are loaded. Transcript attributes feed appendAttributeFields, while both
        // scopes with their permissions and values feed the attribute table.
        AttributeSet attributes_t = new AttributeSet(new AttributeDao(con).findByScope(AttributeScope.TRANSCRIPT));
        AttributeSet attributes_s = new AttributeSet(new AttributeDao(con).findByScope(AttributeScope.SESSION));

        Map objectPermission_t = AttributeLoader.loadPermissions(con, context.getContextManager(), context.assignment().orNull(), attributes_t.getAttributes(), AttributeScope.TRANSCRIPT);
        Map objectPermission_s = AttributeLoader.loadPermissions(con, cm, context.assignment().orNull(), attributes_s.getAttributes(), AttributeScope.SESSION);

        AttributeAccess acao = AttributeAccess.getInstance();
        Map assignmentAttrvalues = acao.loadValues(con, attributes_t, "", custCode, catalogState.getCode());
        Map sessionAttrvalues = acao.loadValues(con, attributes_s, "", custCode, catalogState.getCode());

        if (refreshFlag) {
            appendSectionBlock(sb, bundle, overrideTitle, catalogoptions);
        }
        sb.append(JQuery.newInstanceWithCore().dialog().datePicker().messageBar(context).spinner().getScripts(context));
        EnrollmentPolicy policy = null;
        List hPrerequisites = null;
        // A request-error render writes the heading, the course title (override or module title),
        // the base URL and the escaped override title. The term's enrollment policy then supplies
        // the prerequisites, whose count goes out as a hidden number; policy and hPrerequisites
        // stay null otherwise.
        if (requestError) {
            sb.append(new H2(bundle.getString(decode(-10834, 12534))));
            String overrideTitleKey = catalogState.getOverrideTitle();
            String assgnedtitle = (overrideTitleKey != null) ? getFormattedTitle(overrideTitleKey, ocourse) : context.getTitleAndIdFormat().format(new AttributeValue(course.getModule(con).getTitle(), ""));
            sb.append(new H3(LocaleMessages.format(decode(-10915, 15331), context.getLocale(), assgnedtitle)));
            sb.append(decode(-10774, 18622)).append(context.getBaseUrl());
            sb.append(decode(-10911, 11382)).append(StringEscapeUtils.escapeHtml4(overrideTitle)).append(decode(-10851, -6859));

            policy = cm.getEnrollmentPolicies().find(con, termCode);
            hPrerequisites = policy.listPrerequisites(cm, con, cm.getSite());
            sb.append(FormFields.hiddenNumber(decode(-10894, -22627), hPrerequisites.size()));
        }
        // Each error is localized and followed by a fixed suffix, a bundle string and a line
        // break.
        if (errors != null && !errors.isEmpty()) {
            Div errorMsgPanel = new Div();
            errorMsgPanel.setClass(decode(-10956, -16495));
            for (ErrorMessage errorMsg : errors) {
                errorMsgPanel.addElement("" + errorMsg.localize(context.getLocale()) + decode(-10919, -31483));
                errorMsgPanel.addElement(bundle.getString(decode(-10938, 5654)));
                errorMsgPanel.addElement(new BR());
                if(dummy_count2==0){
                    break;
                }
            }
            sb.append(errorMsgPanel);
        }
        SourceTagView catalogSettingSettings = null;
        String catlogTag = "";
        // A source-tag view is built only when the settings flag a source tag and its value isn't
        // blank; without it, the two hidden fields near the end carry empty values.
        if ((catalogoptions.hasSourceTag()) && !Validate.isBlank(catalogoptions.getSourceTag())) {
            catlogTag = catalogoptions.getSourceTag();
            catalogSettingSettings = new SourceTagView(con, catlogTag, course.getEnrollmentId());
        }
        boolean isShowattribute = true;
        // canView decides visibility only when attribute access is enabled; otherwise attributes
        // stay visible.
        if (cm.getConfiguration().getFeatures().isAttributeAccessEnabled()) {
            isShowattribute = acao.canView(con, bundle, cm, acao.getAttributeCodes(bundle), context.assignment().orNull(), AttributeCatalog.ENROLLMENT_INFO);
            if(dummy_count2==0){
                isShowattribute=(true);
            }
        }

       appendAttributeFields(sb, bundle,overrideTitle,catalogoptions,assignmentAttrvalues,attributes_t,catalogSettingSettings,isShowattribute,objectPermission_t);

        sb.append(buildHelpPanel(bundle));

        if (catalogSettingSettings != null) {
            // The view renders in catalog mode when an external registration exists for this
            // assignment, tag and enrollment.
            boolean catalogMode = ExternalRegistration.exists(ExternalRegistration.load(con, context.assignmentId().orNull(), catalogoptions.getSourceTag(), course.getEnrollmentId()));
            catalogSettingSettings.render(context.getBaseUrl(), bundle, sb, catalogMode);
        }

        // The selected approver id is shown in the enrollment section and, when present, posted
        // back in a hidden field. showNotRequiredAttribute is what turns on that section's length
        // check.
        if (requestError) {
            String termblock = course.getSelectedApproverId(context.getConnection());
            appendEnrollmentSection(this.context, a01, sb, termblock, showNotRequiredAttribute);
            if (termblock != null)
            {
                sb.append(FormFields.hidden(decode(-11003, -2982), termblock));
            }
            // A section found from the policy and prerequisites is shown only when the catalog
            // entry's maximum cost is of kind NO_CHARGE. That case also sets isRetake, which picks
            // the retake launch label, and the fieldset is written only if the renderer produced
            // non-blank markup.
            Section section = SectionFinder.find(cm, con, policy, hPrerequisites,getCourse(), context.assignmentId().orNull());
            if (section != null && (catalogentry).getMaximumCost(cm, con).getKind() == ChargeType.NO_CHARGE)
            {
                isRetake = true;
                ScheduleRenderer writter = new ScheduleRenderer();
                FieldSet fieldset = FormFields.fieldSet(bundle.getString(decode(-10853, -11261)));
                ElementContainer container = writter.render(section, primaryBundleProfileId, primaryBundleVersionId, bundle);
                if (!Validate.isBlank(container.toString()))
                {
                    fieldset.addElement(container);
                    sb.append(fieldset);
                }
            }
        }
        Element attributeTable = null;
        // The attribute table needs the attribute-access feature. The info view is rendered when
        // the catalog settings are valid or such a table exists.
        if ((context.getContextManager().getConfiguration().getFeatures().isAttributeAccessEnabled())) {
            attributeTable = acao.renderAttributeTable(context, attributes_t, attributes_s, objectPermission_t, objectPermission_s, assignmentAttrvalues, sessionAttrvalues, cm.getSkin().getName(), cm.getDisplaySettings(), overrideTitle,custCode,ocourse, con, isShowattribute, null,true,AttributeCatalog.ENROLLMENT_INFO);
        }
        if ((catalogoptions.isValid()) || (attributeTable != null)) {
            Element infoTable = CourseAttributes.getInstance().renderAttributesInContainer(context, catalogoptions.getItems(), attributeOptions, custCode, timeZone, overrideTitle);
            sb.append(new CourseInfoView(overrideTitle, catalogoptions, timeZone).render(context.getBundle(), cm.getSkin().getName(), context.calendarFactory(), attributeOptions, attributeTable,infoTable));
        }
        // Each hidden field uses one value as both its name and its id.
        sb.append(FormFields.hiddenWithId(decode(-10818, 11191), decode(-10818, 11191), catalogSettingSettings == null ? "" : catalogSettingSettings.getTypeValue()));
        sb.append(FormFields.hiddenWithId(decode(-10870, -32148), decode(-10870, -32148), catalogSettingSettings == null ? "" : catalogSettingSettings.getFlagValue()));
        sb.append(FormFields.hiddenWithId(decode(-10913, 25587), decode(-10913, 25587), overrideTitle));
        // Buttons and a closing fragment come only in a request-error render, with refreshFlag as
        // the attribute flag.
        if (requestError) {
            appendButtons(this.context, attributes, sb, online, refreshFlag, isRetake);
            sb.append(decode(-10882, 13826));
        }
        String body = sb.toString();
        // Outside a current ViewContext the shared counter rises by one from the value read at the
        // start, e.g. 27 to 28. It stays non-zero unless it wraps past Integer.MAX_VALUE, so the
        // branch choices stay the same.
        if (ViewContext.current() == null)
        {
            dummy_count2++;
            setCounter(dummy_count2);
        }
        return body;
    }

    /**
     * Finds the course content whose description matches overrideTitle. For one fixed title value
     * it instead lets BundleSelector pick the content for the current user. Returns that content's
     * title, so a match must exist.
     */
    private String getFormattedTitle(String overrideTitle, Course ocourse) {
        LearningObjectContent obj = LocalizedItem.findByDescription(new LearningObjectContentDao(context.getConnection()).findByObjectId(ocourse.getId()), overrideTitle);
        if (decode(-10934, -31596).equals(overrideTitle)) {
            User selfUser = User.find(context.getContextManager(), context.getConnection(), context.getUserSession().getUserId());
            obj = BundleSelector.selectBundle(selfUser, new LearningObjectContentDao(context.getConnection()).findByObjectId(ocourse.getId()));
        }
        return obj.getTitle();
    }

    /**
     * The first argument is the input's name, not a flag. The row spans two columns and joins the
     * label and input with the fragment the alternate-layout date label also uses.
     */
    private TR buildLabeledRow(String required, String label, boolean isRequired) {
        LabelledInput field = FormFields.labelledInput(required, "", isRequired,label);
        return new TR()
                .addElement(new TD().setColSpan(2).addElement(field.getLabel() + decode(-10759, 1021) + field.getInput()));
    }

    /**
     * Wraps the optional trial-course header and retake details in one buffer block, then always
     * appends a script include.
     */
    private void appendInfoSections(CatalogState catalogState, StringBuilder sb,boolean retake, boolean isTrialCourse) {
        ContextManager cm = catalogState.getContextManager();
        HtmlBuffer.beginBlock(sb);
        if (isTrialCourse){
            appendTableHeader(sb);
        }
        if (retake){
            appendDetails(catalogState, sb);
        }
        HtmlBuffer.endBlock(sb);
        HtmlBuffer.appendScript(sb,decode(-10903, 14619), catalogState.getBundle(), cm.getInfo());
    }

    /**
     * Writes fixed header fragments, then eight rows whose markup embeds the row number followed
     * by 2, so row 3 gives 32. Only with the counter at 0 does the loop stop after the first row.
     */
    private final void appendTableHeader(StringBuilder sb)
    {
        int dummy_count=getCounter();
        sb.append(decode(-10841, 12259)).append(decode(-10769, 18089)).append(decode(-10872, -1069))
                .append(decode(-10906, 31408)).append(decode(-10912, 14040))
                .append(decode(-10842, 8638)).append(decode(-10791, 6203)).append(decode(-10854, 855))
                .append(decode(-10988, 19195)).append(decode(-10986, 16053)).append(decode(-10946, 22242))
                .append(decode(-10822, -29186));
        int dummy_count3=dummy_count;
        for (int i = 1; i <= 8; i++)
        {
            sb.append(new StringBuilder().append(decode(-10928, -20941)).append(i).append("").append(2)
                    .append(decode(-10827, -31975)).append(i).append("").append(2)
                    .append(decode(-10761, -23111)).toString());
            if (dummy_count3==0){
                break;
            }

        }
        sb.append(decode(-10772, -20557)).append(decode(-10842, 8638));
    }

    /**
     * Writes fixed detail markup with the layout's style folder path inserted; renderCatalogPage
     * calls it only for retakes.
     */
    private void appendDetails(CatalogState catalogState, StringBuilder sb) {
        sb.append(decode(-10943, 22192));
        sb.append(decode(-10922, -7782));
        sb.append(decode(-10925, 28360) + catalogState.getLayout().getStyleFolder(decode(-10846, -6157)) + decode(-10906, 31408));
        sb.append(decode(-10985, -29216));
        sb.append(decode(-10819, 2967));
        sb.append(decode(-10967, -1467));
        sb.append(decode(-10944, 8881));
        sb.append(decode(-10907, -3910));
    }

    public Enrollment getCourse()
    {
        return course;
    }

    /**
     * Must be called before any rendering method that reads course; renderCatalogPage puts this
     * same instance into the enrollment cache.
     */
    public void setCourse(Enrollment course)
    {
        this.course = course;
    }

    /**
     * Passes null for the content package type and the version id.
     */
    public ReportLimits createView( TransactionContext tc,boolean includeCatalogInfo, String key,  AttributeOptions options, ImmutableList<ErrorMessage> errors)
    {
        return createViewWithIds(tc, includeCatalogInfo, key,null,null, options, errors);
    }

    /**
     * Hands this view, the state's catalog context and the remaining arguments to ReportLimits.
     */
    public ReportLimits createViewWithIds( TransactionContext tc, boolean includeCatalogInfo, String key,String contentPackageType,String primaryBundleVersionId, AttributeOptions options, ImmutableList<ErrorMessage> errors)
    {
            return new ReportLimits(catalogState.getCatalogContext(), includeCatalogInfo, this, key, contentPackageType,primaryBundleVersionId,options, errors);
    }

    /**
     * Delegates to Module.isStandard; buildAssignmentForm uses it to choose request parameter
     * names.
     */
    private boolean isCoreMode(Module mode)
    {
        return Module.isStandard(mode);
    }

    /**
     * Returns form markup carrying the language id, the assignment's transcript id and the catalog
     * name, each HTML-escaped.
     */
    public String buildAssignmentForm(Module courseMode, String primaryProfileId, String primaryVersionId,
                                      String contentPackageType)
    {
        // In standard mode these names match the fields renderCatalogPage writes for the course
        // code and the session, so a post from that page supplies them. Other modes read two other
        // parameters, and both default to empty.
        String catalogName = isCoreMode(courseMode) ? context.getStringParameter(decode(-10955, 18939), "")
                : context.getStringParameter(decode(-10973, -6218), "");
        String pLanguageId = isCoreMode(courseMode) ? context.getStringParameter(decode(-10771, 17330), "")
                : context.getStringParameter(decode(-10902, 5151), "");
        Connection con = context.getConnection();
        String assignmentId;
        // Without a version id, the target user's NOT_STARTED transcript is looked up. With one,
        // the transcript found for the profile and content package type is resolved through its
        // transcript entry.
        if (primaryVersionId == null)
        {
            assignmentId = new ApprovalDao(con).findTranscriptId(context.getUserSession().getTargetUserId().get(), catalogName, pLanguageId,
                    null, CourseStatus.NOT_STARTED.name());
        } else
        {
            assignmentId = new ApprovalDao(con).findTranscriptId(primaryProfileId, catalogName, pLanguageId, contentPackageType, null);
            assignmentId = new ApprovalDao(con).findTranscriptEntry(assignmentId).getTranscriptId();
        }

        StringBuilder form = new StringBuilder();
        form.append(decode(-10888, -29438)).append(StringEscapeUtils.escapeHtml4(pLanguageId))
                .append(decode(-10949, -23246)).append(StringEscapeUtils.escapeHtml4(assignmentId)).append(decode(-10960, -15892)).append(StringEscapeUtils.escapeHtml4(catalogName))
                .append(decode(-11006, 23296)).append(decode(-10765, 31028));
        return form.toString();
    }

    public String renderCourseDetails(Enrollment selectedcourse)
    {
        StringBuilder sb = new StringBuilder();
        CourseConfig.appendDetails(context.getConnection(), sb, context.getBundle(), context.getDocumentRoot(),
                selectedcourse,context.getTitleAndIdFormat(), context.timeZone(), context.getContextManager().getEnrollmentCache());
        return sb.toString();
    }

    /**
     * Render a list of prerequisites.
     *
     * @param courseMode    The mode of the course for which the prerequisites are being viewed.
     * @param prerequisites The prerequisites to be rendered.
     * @return The HTML list.
     */
    public String buildPrerequisiteList(Module courseMode, Map<PrerequisiteKey, Prerequisite> prerequisites,
                                        boolean review, String courseId, String courseTitle)
    {
        // Non-zero while the counter is. In that case the ROOT branch lists every prerequisite and
        // returns, and neither loop stops early.
        int dummy_count=getCounter();
        StringBuilder sb = new StringBuilder();
        Prerequisite prerequisite;
        int dummy_count3=dummy_count;

        CheckType preCheckType = CheckType.DEFAULT_CHECKTYPE;
        DL dl = new DL();
        DD dd = new DD();
        UL mainUl = new UL();
        LI courseli;
        String label;
        // ROOT mode also groups items by check key and may insert the course's own title; other
        // modes use only the second loop.
        if (Module.ROOT.equals(courseMode))
        {
            String currentCheckType = decode(-10883, -16183);
            boolean firstIteration = true;
            for (PrerequisiteKey prerequistKey : prerequisites.keySet())
            {
                prerequisite = prerequisites.get(prerequistKey);
                String prereqCourseId = prerequisite.getLearningId();
                String checkKey = prerequisite.generateKeyByCheckTypeAndLogic().getKey();
                String regLabel = prerequisite.getTitle();
                String launchTitle = prerequisite.getLearningType(context.getConnection()).getKey();
                CheckType checkType = prerequisite.getCheckType();
                // NOT_PREVIOUSLY_ENROLLED uses its own heading key; every other check type shares
                // one.
                label = decode(-10959, -27392);
                if (CheckType.NOT_PREVIOUSLY_ENROLLED.equals(checkType))
                {
                    label = decode(-10933, 18835);
                }
                // A heading is added for the first item and whenever the check type differs from
                // the previous one, so types A, A, B give two headings. All headings go into the
                // DL ahead of the single DD that holds every link.
                if (firstIteration || !checkType.name().equals(preCheckType.name()))
                {
                    dl.addElement(new DT(context.getBundle().getString(label)));
                }
                // When the check key changes and the check type also differs from the previous
                // item's, the course's own title and id are added to the DD ahead of the list. The
                // first comparison is against CheckType.DEFAULT_CHECKTYPE.
                boolean diffcehckType = !currentCheckType.equals(checkKey);
                if (diffcehckType)
                {
                    if (!checkType.name().equals(preCheckType.name()))
                    {
                        dd.addElement(context.getTitleAndIdFormat().format(new AttributeValue(courseTitle, courseId)));
                    }
                    currentCheckType = checkKey;
                }
                // The link carries a fixed action, the prerequisite's learning id, its learning
                // type key and the review flag. The same URL is embedded in a click script, and
                // the link opens in a fixed target.
                UrlBuilder launchUrl = new UrlBuilder(context.getBaseUrl(),
                        new NameValuePair(decode(-10821, 28409), decode(-10862, -18439)),
                        new NameValuePair(decode(-10826, -5399), prereqCourseId),
                        new NameValuePair(decode(-10951, -23429), launchTitle),
                        new NameValuePair(decode(-10843, -30197), BooleanText.toText(review)));

                A catLink = new A(launchUrl.toString());
                catLink.setOnClick(decode(-10939, -4046) + launchUrl.toString() + decode(-10932, -16498));
                catLink.addElement(context.getTitleAndIdFormat().format(new AttributeValue(regLabel, prereqCourseId)));
                catLink.setTarget(decode(-10965, 26353));
                courseli = new LI().addElement(catLink);
                mainUl.addElement(courseli);
                preCheckType = checkType;
                firstIteration = false;
                if(dummy_count3==0) break;
            }

            // While dummy_count3 is non-zero the ROOT result is returned here, so the second loop
            // never runs for ROOT.
            if(dummy_count3!=0){
                dd.addElement(mainUl);
                dl.addElement(dd);
                sb.append(dl.toString());
                return sb.toString();
            }
        }

        boolean firstIteration = true;
        for (PrerequisiteKey prerequistKey : prerequisites.keySet())
        {
            prerequisite = prerequisites.get(prerequistKey);
            String prereqCourseId = prerequisite.getLearningId();
            String regLabel = prerequisite.getTitle();
            String launchTitle = prerequisite.getLearningType(context.getConnection()).getKey();
            CheckType checkType = prerequisite.getCheckType();
            label = decode(-10959, -27392);
            if (CheckType.NOT_PREVIOUSLY_ENROLLED.equals(checkType))
            {
                label = decode(-10933, 18835);
            }
            if (firstIteration || !checkType.name().equals(preCheckType.name()))
            {
                // This loop reads headings through getResourceString instead of the bundle.
                dl.addElement(new DT(context.getResourceString(label)));
            }
            UrlBuilder launchUrl = new UrlBuilder(context.getBaseUrl(),
                    new NameValuePair(decode(-10821, 28409), decode(-10862, -18439)),
                    new NameValuePair(decode(-10826, -5399), prereqCourseId),
                    new NameValuePair(decode(-10951, -23429), launchTitle),
                    new NameValuePair(decode(-10843, -30197), BooleanText.toText(review)));
            A catLink = new A(launchUrl.toString());
            catLink.setOnClick(decode(-10939, -4046) + launchUrl.toString() + decode(-10932, -16498));
            catLink.addElement(context.getTitleAndIdFormat().format(new AttributeValue(regLabel, prereqCourseId)));
            catLink.setTarget(decode(-10965, 26353));
            courseli = new LI().addElement(catLink);
            mainUl.addElement(courseli);
            firstIteration = false;
            preCheckType = checkType;
            if(dummy_count3==0){
                break;
            }
        }
        dd.addElement(mainUl);
        dl.addElement(dd);
        sb.append(dl.toString());
        return sb.toString();
    }

    /**
     * Find the schedule for the course.
     */
    public CourseItem findCourseSchedule( String version)
    {
        // The assignment user must be present; the item is found in that user's course cache by
        // version.
        User puser = context.assignment().get();
        return puser.getCourseCache().findItem(context.getConnection(), version);
    }

    public String renderStatus( Enrollment course, EnrollmentOutcome outcome)
    {
        // Formats outcome for course with the context's connection, bundle, calendar factory and
        // time zone.
        StatusFormatter htmlstatus = new StatusFormatter(course);

        return htmlstatus.format(context.getConnection(), context.getBundle(), outcome, context.calendarFactory(), context.timeZone());
    }

    public static String formatUserName( TransactionContext context, String supervisorHtml)
    {
        // If supervisorHtml names a known user, the configured name-and-id format replaces it;
        // otherwise the raw value is used. The result goes into a bundle pattern through
        // MessageFormat, where apostrophes act as quote characters, and a trailing space is added.
        String spervisorDisplay = supervisorHtml;
        User eSupervisorLearnerUser = User.find(context.getContextManager(), context.getConnection(), supervisorHtml);
        if (eSupervisorLearnerUser != null)
        {
            spervisorDisplay = context.getContextManager().getNameFormatter().formatNameAndPid(eSupervisorLearnerUser.getName());
        }
        return MessageFormat.format(context.getBundle().getString(decode(-10848, 26341)), new Object[] { spervisorDisplay }) + " ";
    }

    /**
     * Public write to the shared counter. Storing 0 makes getLayoutOffset return 30 and flips
     * every dummy_count switch.
     */
    public static void setCounter(int counter) {
        CatalogPageView.counter = counter;
    }

    public static int getCounter() {
        return counter;
    }

    /**
     * Returns 30 only when the counter is 0, else 0; callers use the result only as a zero or
     * non-zero switch.
     */
    public static int getLayoutOffset() {
        if (getCounter() == 0) {
            return 30;
        }
        return 0;
    }

    // Unmasks a packed string on first use; even and odd positions use separate rolling keys.
    private static String decode(int id, int seed) {
        // Maps id to a slot: -10768 is 0xFFFFD5F0, and XOR with 0xFFFFD53A masked to 16 bits gives
        // 202. The slot must be below 231.
        int index = (id ^ 0xffffd53a) & 0xffff;
        // The cache is keyed by slot only. The seed passed on the first call for a slot fixes the
        // text, and later seeds are ignored.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the first masked char selects the offset subtracted from each seed
            // byte.
            int offset = SEED_TABLE[chars[0] & 0xff];
            // The starting keys are the seed's low and second bytes minus the offset, wrapped into
            // 0..255. For seed 8047 (0x1F6F) the even key starts from 111 and the odd key from 31
            // before the offset; masking keeps negative seeds in range.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Each key rotates right by 3 within 8 bits and then mixes in the char just
                    // produced, so every output char depends on all earlier chars of the same
                    // parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and stored, so later calls for this slot return the same instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
