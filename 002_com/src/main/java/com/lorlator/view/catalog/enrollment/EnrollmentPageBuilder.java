/*
 * Builds the HTML for a course enrollment page as text in StringBuilders. writeEnrollmentPage
 * assembles the course summary, dates, seat status, hidden form state and submit and cancel
 * buttons from an EnrollmentState. renderPage, reached through writePage and writePageContent,
 * assembles attribute fields, review, payment, schedule and section panels from the current
 * AssignmentRecord. Every markup fragment, parameter name and resource key comes from decode,
 * which works on the string tables filled in the static initializer. Most methods read the static
 * pageHolder first: while it is null, labeled blocks exit after their first matching branch.
 * setAssignment must run before any method that reads the assignment field.
 */
package com.lorlator.view.catalog.enrollment;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.PaymentConfig;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.WaitlistOption;
import com.lorlator.appl.catalog.AttributeValue;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCategory;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCategory2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeIdList;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.enrollment.EnrollmentState;
import com.lorlator.appl.catalog.model.CatalogContext;
import com.lorlator.appl.catalog.model.CatalogRecord2;
import com.lorlator.appl.catalog.model.CourseSection;
import com.lorlator.appl.catalog.model.SessionLink;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.AssignmentRecord;
import com.lorlator.appl.course.AssignmentRenderer;
import com.lorlator.appl.course.AssignmentStatus;
import com.lorlator.appl.course.CourseAssignment;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.LearningObjectKey;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.PrerequisiteCheckType;
import com.lorlator.appl.course.PrerequisiteResolver;
import com.lorlator.appl.course.enrollment.SessionLinkResolver;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.permission.PermissionRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.enrollment.attribute.model.AttributeCodeMapping;
import com.lorlator.custom.report.export.CustomReport;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.dao.enrollment.EnrollmentDao;
import com.lorlator.dao.label.User2Label;
import com.lorlator.learning.ObjectType;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.order.PaymentAction;
import com.lorlator.payment.PaymentContext;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.SetSessionSelection;
import com.lorlator.tx.review.cdc.ReviewSetSessionSelection;
import com.lorlator.tx.schedule.ScheduleBuilder;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.BillingCalendar;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.StringUtil;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.assessment.CatalogItemUpdate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.button.ButtonFactory;
import com.lorlator.view.catalog.attributes.CatalogAttributeView;
import com.lorlator.view.catalog.attributes.CatalogDataLoader;
import com.lorlator.view.catalogviewer.TimestampFormatter;
import com.lorlator.view.course.AttributeMapLoader;
import com.lorlator.view.course.CatalogAttributeViews;
import com.lorlator.view.course.CatalogItemsView;
import com.lorlator.view.course.ReviewStatus;
import com.lorlator.view.course.SectionPanel;
import com.lorlator.view.layout.AccessibleRow;
import com.lorlator.view.util.ButtonState;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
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

public class EnrollmentPageBuilder {

	/**
	 * Gets the same decoded entry that createTextArea uses for the text area's name and id, and
	 * that writePaymentSection uses as its label target. It is assigned at the end of the static
	 * initializer because decode needs both string tables to exist first.
	 */
	private static final String TEXT_AREA_NAME;

	/**
	 * Decoded from its table slot once both tables exist, in the last steps of the static
	 * initializer.
	 */
	private static final String PRELOADED_TEXT;

	/**
	 * Request-scoped source of the connection, bundle, locale, request parameters, base URL and
	 * the page buffer that writePageContent appends to.
	 */
	private final TransactionContext context;
	/**
	 * Either built from the context or passed in; the constructor taking it reads the context back
	 * from it, so both fields always describe the same request.
	 */
	private final EnrollmentState enrollment;
	/**
	 * Stays null until setAssignment is called. getAssignmentId, writePaymentSection,
	 * writeButtons, writePageContent and renderPage all dereference it, so it must be set before
	 * any of them runs.
	 */
	private AssignmentRecord assignment;

	// Flow-control holder; the branches that test it expect it to be null.
	private static ViewContext[] pageHolder;

	/**
	 * Holds 230 entries filled by the static initializer, indexed by the slot that decode computes
	 * from an id. The entries stay in transformed form until decode turns them into text.
	 */
	private static final String[] encryptedStrings;

	/**
	 * Parallel cache for encryptedStrings with the same 230 slots. A null slot means the entry has
	 * not been decoded yet; decode fills each slot at most once and interns the result.
	 */
	private static final String[] decodedStrings;

	// Builds the encrypted string table.
	static {
		// The table has room for 230 entries and count is the next free slot. Each chunk read from
		// the data source fills exactly one slot, in order.
		String[] table = new String[230];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk. Later chunk lengths are not fixed: after each chunk the
		// character that follows it is read as the length of the next one.
		char chunkLength = '\f';
		int index = -1;
		setPageHolder((ViewContext[]) null);
		// Each pass of the outer loop takes one chunk. The index++ steps past the length character
		// that precedes every chunk except the first, whose length came from chunkLength directly.
		chunks: while (true) {
			int key = 47;
			index++;
			String chunk = data.substring(index, index + chunkLength);
			// The mode tells the end-of-chunk switch which data source is in use: -1 for the first
			// source and 0 for the second, which starts with a different key.
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int limit = charCount;
				char[] buffer = chars;
				int currentKey = key;
				// For chunks longer than one character the end test runs before any character is
				// transformed. A one-character chunk skips the test and is transformed once first.
				boolean checkEnd = charCount > 1;
				while (true) {
					if (checkEnd) {
						if (limit <= position) {
							String decoded = new String(buffer).intern();
							// Mode -1 stores the chunk and either continues with the next chunk
							// or, when the first source is used up, resets index, length and data
							// to start the second source. Mode 0 stores the chunk and leaves the
							// whole loop when the second source is used up.
							switch (currentMode) {
							case 0:
								table[count++] = decoded;
								if ((index += chunkLength) < dataLength) {
									chunkLength = data.charAt(index);
									break;
								}
								break chunks;
							default:
								table[count++] = decoded;
								if ((index += chunkLength) < dataLength) {
									chunkLength = data.charAt(index);
									continue chunks;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\r';
								index = -1;
								break;
							}
							// Reached when the second source starts or continues. Setting key 119
							// and mode 0 before breaking out of the character loop makes the next
							// chunk run in mode 0 without going back to the labeled outer loop.
							key = 119;
							index++;
							chunk = data.substring(index, index + chunkLength);
							mode = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int xorKey = currentKey;
					char[] target = buffer;
					int offset = position;
					while (true) {
						char current = target[offset];
						int mask;
						// The mask repeats every seven characters, so positions 0 and 7 share the
						// same mask. Each character is XORed with both the source key and the mask
						// for its position.
						switch (position % 7) {
						case 0:
							mask = 22;
							break;
						case 1:
							mask = 202;
							break;
						case 2:
							mask = 243;
							break;
						case 3:
							mask = 185;
							break;
						case 4:
							mask = 119;
							break;
						case 5:
							mask = 26;
							break;
						default:
							mask = 24;
							break;
						}
						target[offset] = (char) (current ^ (xorKey ^ mask));
						position++;
						// The key is always 47 or 119 here, so this branch is always taken. The
						// loop returns to the end test after every character, which moves through
						// the chunk one position at a time.
						if (currentKey != 0) {
							checkEnd = true;
							break;
						}
						xorKey = currentKey;
						target = buffer;
						offset = currentKey;
					}
				}
			}
		}
		// decodedStrings is created with the same size as the table so that any slot index valid
		// for one is valid for the other.
		encryptedStrings = table;
		decodedStrings = new String[230];
		// These two constants must be assigned after both arrays exist, because decode reads
		// encryptedStrings and writes decodedStrings.
		PRELOADED_TEXT = decode(8802, -18164);
		TEXT_AREA_NAME = decode(8813, 23611);
	}

	/**
	 * Creates a fresh EnrollmentState from the request context. The assignment field still has to
	 * be supplied through setAssignment.
	 */
	public EnrollmentPageBuilder(TransactionContext context) {
		this.context = context;
		enrollment = new EnrollmentState(context);
	}

	/**
	 * Reuses an existing EnrollmentState and takes the request context from it.
	 */
	public EnrollmentPageBuilder(EnrollmentState enrollment) {
		context = enrollment.getContext();
		this.enrollment = enrollment;
	}

	/**
	 * A state counts as editable only when it is neither disabled nor locked. writeEnrollmentPage
	 * uses this to decide whether to save the assignment and render the full page content.
	 */
	private boolean isEditable(EnrollmentState state) {
		boolean disabled = state.isDisabled();
		boolean locked = state.isLocked();
		return !disabled && !locked;
	}

	/**
	 * Writes the enrollment form into builder in a fixed order: the details block, heading,
	 * attendees, title, dates, the embedded page when editable, the seat status, the
	 * supervisor-assessment controls, hidden state fields, the buttons, and finally the separate
	 * supervisor-assessment form. Hidden inputs round-trip the course key, session, navigation
	 * item and transcript flag, so the handler that receives the post sees the same values.
	 */
	public void writeEnrollmentPage(StringBuilder builder, CatalogContext catalogContext,
			boolean buttonsEnabled, List<ErrorMessage> errors) {
		ResourceBundle bundle = enrollment.getBundle();
		Connection connection = enrollment.getConnection();
		ContextManager contextManager = enrollment.getContextManager();
		boolean editable = isEditable(enrollment);
		boolean transcript = enrollment.isTranscript();
		boolean supervised = enrollment.isSupervised();
		String sessionId = enrollment.getSessionId();
		String courseId = enrollment.getCourseId();
		String courseKey = enrollment.getCourseKey();
		String note = enrollment.getNote();
		ViewContext[] flags = getPageHolder();
		boolean disabled = enrollment.isDisabled();
		String title = enrollment.getTitle();
		boolean requestable = enrollment.isRequestable();
		NavItem navItem = enrollment.getNavItem();
		boolean alternateAllowed = enrollment.isAlternateAllowed();
		int rowCount = enrollment.getRowCount();
		Course course = enrollment.getCourse(courseKey);
		String label = enrollment.getLabelFor(courseKey);
		boolean locked = enrollment.isLocked();
		String overrideName = enrollment.getOverrideName();

		// An override name replaces the course's usual label through getDisplayName. The name is
		// also echoed back as a hidden input further down so the next request keeps it.
		if (overrideName != null) {
			label = getDisplayName(overrideName, course);
		}

		// Export controls appear only when custom features are enabled and the course's export
		// type matches one of two decoded type names. The match ignores case.
		boolean exportEnabled = false;
		if (enrollment.isCustomEnabled()) {
			String exportType = CustomReport.getExportType(connection, courseKey);
			if (decode(8774, 30706).equalsIgnoreCase(exportType)
					|| decode(8926, 19013).equalsIgnoreCase(exportType)) {
				exportEnabled = true;
			}
		}

		// Supervisor-assessment controls appear only on the transcript view of a course whose
		// delivery type is NavItem.HELP.
		boolean supervisorAssessment = transcript && course.getDeliveryType() == NavItem.HELP;

		writeDetails(enrollment, builder, exportEnabled, supervisorAssessment);
		builder.append(decode(8724, 21876));

		builder.append(new H2(bundle.getString(decode(8809, -26503))));

		if (transcript) {
			StringBuilder attendees = new StringBuilder();

			// Names are joined with the decoded separator, which is placed only between names,
			// never before the first one. With the holder set, the flags are replaced and the list
			// stops after the first attendee.
			for (String attendeeKey : enrollment.getAttendeeKeys()) {
				User attendee = User.find(contextManager, connection, attendeeKey);

				if (attendees.length() > 0) {
					attendees.append(decode(8933, 21569));
				}

				attendees.append(attendee.getNameInfo().format(true, false));
				if (flags != null) {
					ViewContext.setFlags(new String[1]);
					break;
				}
			}

			builder.append(" ").append(attendees).append(decode(8879, -29038));
		}

		// The title heading is written only for the classic layout. With the redesign enabled, the
		// title is left to the redesigned page.
		if (!contextManager.getConfig().getFeatures().isRedesignEnabled()) {
			builder.append(new H3(LocaleMessages.getFormattedString(decode(8767, 21712),
					context.getLocale(), enrollment.getTitleFormat()
							.format(new TitleAndId(label, course.getStartDate(), courseKey)))));
		}

		String startText = "";
		String endText = "";

		// Start and end dates exist only for session-based navigation. For NavItem.HOME both stay
		// empty, and the course must be a CourseRecord here for the cast to succeed.
		if (navItem != NavItem.HOME) {
			ChargeRecord record = ((CourseRecord) course).getTranscript(sessionId);
			startText = TimestampFormatter.format(enrollment.getFormatSettings(), record,
					(Timestamp) record.getDates().startDate.orNull(), true);
			endText = TimestampFormatter.format(enrollment.getFormatSettings(), record,
					(Timestamp) record.getDates().endDate.orNull(), true);
		}

		// With the holder null, exactly one line is written: a range when both dates are present,
		// the start alone when only the start is present, or else the note. For example, a start
		// with no end shows just the start, and the note is shown only when there is no start
		// date.
		dates: {
			if (!Validate.isBlank(endText) && !Validate.isBlank(startText)) {
				// In the redesign, the range gets a bundle-labelled prefix instead of the classic
				// wrapper, and the block exits before the classic format is appended.
				if (contextManager.getConfig().getFeatures().isRedesignEnabled()) {
					builder.append(decode(8879, -29038))
							.append(bundle.getString(decode(8952, -20653)) + decode(8722, -24090));
					builder.append(startText).append(decode(8943, -7573)).append(endText);
					if (flags == null) {
						break dates;
					}
				}
				builder.append(decode(8953, -5313)).append(startText).append(decode(8943, -7573))
						.append(endText).append(decode(8936, -13627));
				if (flags == null) {
					break dates;
				}
			}

			if (!Validate.isBlank(startText)) {
				builder.append(decode(8771, 7117)).append(startText);
				if (flags == null) {
					break dates;
				}
			}

			if (!Validate.isBlank(note)) {
				builder.append(decode(8779, 22766)).append(note).append("");
			}
		}

		if (contextManager.getConfig().getFeatures().isRedesignEnabled()) {
			builder.append(decode(8934, -6803));
			builder.append(bundle.getString(decode(8932, -26061)));
		}

		builder.append(decode(8716, 12671)).append(enrollment.getActionPath()).append(decode(8863, -11626));

		// An editable page first saves the assignment under the context's assignment id. It then
		// renders the full page content into the context's page buffer rather than into builder,
		// so that part is emitted separately from the rest of this method's output.
		if (editable) {
			contextManager.getAssignmentService().saveAssignment((String) context.assignmentId().orNull(),
					assignment);
			writePageContent(enrollment.getCurrentSessionKey(), "", "", catalogContext, buttonsEnabled, errors,
					false, decode(8706, -6729));
		}

		// These defaults apply to NavItem.HOME: seats count as available, nobody is waiting, and
		// the waitlist option is not applied to every learner.
		boolean seatsAvailable = true;
		int waitingCount = 0;
		boolean waitlistAll = false;

		if (navItem != NavItem.HOME) {
			ChargeRecord record = ((CourseRecord) course).getTranscript(sessionId);
			// Seats count as available only when countEntries returns a positive number, so a
			// count of 0 switches the page to waitlist wording.
			seatsAvailable = record.countEntries(connection) > 0;
			waitingCount = record.countForKey(connection, sessionId);
			waitlistAll = WaitlistOption.WAITLIST_ALL_LEARNERS.equals(record.getWaitlistOption());
		}

		String submitLabel = disabled ? bundle.getString(decode(8820, -28294))
				: bundle.getString(decode(8941, -24698));

		// When no seat is left, the waiting count is formatted with locale grouping, so 1234 shows
		// as "1,234" in US English. The label for a disabled or locked submit button then becomes
		// the same one the plain submit button uses when every learner is waitlisted.
		if (!seatsAvailable) {
			builder.append(decode(8930, 25025));
			builder.append(MessageFormat.format(bundle.getString(decode(8719, 193)),
					NumberFormat.getIntegerInstance(enrollment.getLocale()).format(waitingCount)));
			builder.append(decode(8717, -26968));
			submitLabel = bundle.getString(decode(8801, -23508));
		}

		if (exportEnabled) {
			builder.append(decode(8879, -29038)).append(bundle.getString(decode(8835, 31217))).append(" ");
			builder.append(decode(8939, 2464));
			builder.append(decode(8934, -6803));
		}

		builder.append(decode(8752, -354));

		// Writes two checkbox rows that reflect whether supervisor assessment is enabled and
		// whether it is required. They are followed by a submit button spanning both columns, a
		// spacer and a button keyed by the same decoded name the later CatalogItemUpdate registers
		// under.
		if (supervisorAssessment) {
			builder.append(createRow(decode(8786, -17102), bundle.getString(decode(8836, 2662)),
					course.isSupervisorAssessmentEnabled()));
			builder.append(createRow(decode(8795, -28541), bundle.getString(decode(8793, -13828)),
					course.isSupervisorAssessmentRequired()));

			Input input = FormFields.createSubmitButton(decode(8909, -9384),
					enrollment.getBundle().getString(decode(8858, -12934)));
			input.setOnClick(decode(8917, -9474));
			builder.append(new TR().addElement(
					new TD().setColSpan(2).addElement(input).addElement(new BR()).addElement(new BR())));

			builder.append(FormFields.createSpacer(decode(8803, 20311), 2));
			builder.append(ButtonFactory.createButton(decode(8822, -25095), false, false, "", 2));
		}

		// With the holder null, exactly one branch runs. A disabled state posts a fixed action. A
		// locked state posts its action, the session id and the pending messages. Otherwise the
		// footer and the session-selection fields are written.
		actions: {
			if (disabled) {
				builder.append(FormFields.createHiddenInput(decode(8841, 28534), decode(8899, 31695)));
				builder.append(FormFields.createSpacer(decode(8736, 4045), rowCount));
				if (flags == null) {
					break actions;
				}
			}

			if (locked) {
				builder.append(FormFields.createHiddenInput(decode(8841, 28534), decode(8860, 8235)));
				builder.append(FormFields.createHiddenInput(decode(8784, -23338), sessionId));
				// The pending messages are joined into one hidden value and then replaced with an
				// empty list, so they are carried by the form only and not rendered again on this
				// page.
				builder.append(FormFields.createHiddenInput(decode(8931, -31539),
						StringUtil.join(enrollment.getEnrollmentFields().getMessages(), "")));
				enrollment.getEnrollmentFields().setMessages(new ArrayList());
				if (flags == null) {
					break actions;
				}
			}

			builder.append(FormFields.createFooter((ViewContext) context));

			// When the form is enabled and a session may be set, the transcript view posts the
			// review action together with the current selection, while the normal view posts only
			// the plain set-session action. A disabled form instead gets a fixed action and value
			// pair.
			if (enrollment.isFormEnabled()) {
				if (enrollment.isSetSessionAllowed()) {
					if (transcript) {
						builder.append(FormFields.createHiddenInput(decode(8841, 28534),
								ReviewSetSessionSelection.ACTION));
						builder.append(FormFields.createHiddenInput(decode(8777, 23381),
								enrollment.getSessionSelection()));
						if (flags != null) {
							builder.append(FormFields.createHiddenInput(decode(8841, 28534),
									SetSessionSelection.ACTION));
						}
					} else {
						builder.append(FormFields.createHiddenInput(decode(8841, 28534),
								SetSessionSelection.ACTION));
					}
				}

				builder.append(FormFields.createHiddenInput(decode(8914, 27212), enrollment.getHiddenValue()));
				builder.append(FormFields.createHiddenInput(decode(8709, 13195), ""));
				builder.append(FormFields.createHiddenInput(decode(8844, -9578),
						enrollment.getEnrollmentFields().getSubmitValue(transcript)));

				if (flags != null) {
					builder.append(FormFields.createHiddenInput(decode(8841, 28534), decode(8766, 29353)));
					builder.append(FormFields.createHiddenInput(decode(8859, -17101), decode(8710, 4394)));
				}
			} else {
				builder.append(FormFields.createHiddenInput(decode(8841, 28534), decode(8766, 29353)));
				builder.append(FormFields.createHiddenInput(decode(8859, -17101), decode(8710, 4394)));
			}
		}

		builder.append(enrollment.getMessagePanel().toHtml());

		builder.append(FormFields.createHiddenInput(decode(8754, 21042), BooleanStrings.format(requestable)));
		builder.append(FormFields.createHiddenInput(decode(8855, -15981), navItem.getId()));
		builder.append(FormFields.createHiddenInput(decode(8797, -7170), sessionId));
		builder.append(FormFields.createHiddenInput(decode(8944, 5699), title));
		builder.append(FormFields.createHiddenInput(decode(8784, -23338), courseId));
		builder.append(FormFields.createHiddenInput(decode(8958, -24343), BooleanStrings.format(transcript)));
		builder.append(FormFields.createHiddenInput(decode(8741, 7362), courseKey));
		// Echoes two request parameters back into the form unchanged. The second one falls back to
		// an empty string when the parameter is missing.
		builder.append(FormFields.createHiddenInput(decode(8828, 29643),
				context.getStringParameterIgnoreCase(decode(8828, 29643))));
		builder.append(FormFields.createHiddenInput(decode(8772, -6025),
				context.getStringParameterIgnoreCase(decode(8772, -6025), "")));

		// Passing null as the default is what tells an absent parameter apart from an empty one.
		// The submit value and the selection are echoed only when the request actually carried the
		// submit value.
		if (context.getStringParameterIgnoreCase(decode(8844, -9578), null) != null) {
			builder.append(FormFields.createHiddenInput(decode(8844, -9578),
					context.getStringParameterIgnoreCase(decode(8844, -9578))));
			builder.append(FormFields.createHiddenInput(decode(8777, 23381),
					context.getStringParameterIgnoreCase(decode(8777, 23381))));
		}

		if (overrideName != null) {
			builder.append(FormFields.createHiddenInput(decode(8764, -14162), overrideName));
		}

		// A disabled state gets a plain submit button and a locked state gets an image button,
		// both using submitLabel. Otherwise the button is built by hand, and its label depends
		// only on whether the waitlist covers all learners, not on submitLabel.
		submit: {
			if (disabled) {
				builder.append(FormFields.submitButton(decode(8817, -28384), submitLabel));
				if (flags == null) {
					break submit;
				}
			}

			if (locked) {
				builder.append(FormFields.createImageButton(decode(8903, 28847), submitLabel));
				if (flags == null) {
					break submit;
				}
			}

			Input input = new Input();
			input.setName(decode(8861, 18133));
			input.setType(decode(8826, 6136));
			input.setValue(waitlistAll ? bundle.getString(decode(8801, -23508))
					: bundle.getString(decode(8941, -24698)));
			input.setClass(decode(8872, -29403));
			input.setOnClick(decode(8840, -31041));
			builder.append(input);
		}

		// A supervised enrollment gets a single click button with the cancel label. Otherwise,
		// with the holder null, the alternate button replaces the cancel button when alternates
		// are allowed, and the cancel button is shown when they are not.
		cancel: {
			if (supervised) {
				Input input = HtmlHelper.createClickInput(decode(8946, 8865), bundle.getString(decode(8923, 1058)));
				input.setClass(decode(8872, -29403));
				builder.append(input);
				if (flags == null) {
					break cancel;
				}
			}

			Input input;
			if (alternateAllowed) {
				Input alternateInput = HtmlHelper.createClickInput(decode(8825, -24136),
						bundle.getString(decode(8732, 32695)));
				alternateInput.setClass(decode(8872, -29403));
				builder.append(alternateInput);
				if (flags != null) {
					input = HtmlHelper.createClickInput(decode(8808, 25860), bundle.getString(decode(8923, 1058)));
					input.setClass(decode(8872, -29403));
					builder.append(input);
				}
			} else {
				input = HtmlHelper.createClickInput(decode(8808, 25860), bundle.getString(decode(8923, 1058)));
				input.setClass(decode(8872, -29403));
				builder.append(input);
			}
		}

		builder.append(FormFields.createFooter((ViewContext) context));

		builder.append(decode(8725, -18212));

		// Registers an update describing the supervisor assessment under the same decoded key as
		// the button created earlier. The object and its parent both use the course code, with
		// different object types. It then writes a separate form that posts to the action path
		// with its own hidden action.
		if (supervisorAssessment) {
			CatalogItemUpdate update = new CatalogItemUpdate(decode(8822, -25095));
			update.setObjectId(course.getCode());
			update.setObjectTitle(course.getPrimaryBundle().getText());
			update.setObjectType(ObjectType.SUPERVISOR_ASSESSMENT);
			update.setParentId(course.getCode());
			update.setParentType(ObjectType.LEARNING_OBJECT);
			update.setLabel(bundle.getString(ObjectType.SUPERVISOR_ASSESSMENT.getLabelKey()));

			enrollment.getEnrollmentFields().put(decode(8822, -25095), update);

			builder.append(new Form().setName(decode(8938, -10590)).setAction(enrollment.getActionPath())
					.setTarget(decode(8957, 10370)).setMethod(decode(8924, -25631))
					.addElement(FormFields.createHiddenInput(decode(8841, 28534), decode(8833, -21851)))
					.addElement(FormFields.createSpacer(decode(8803, 20311), 2))
					.addElement(ButtonFactory.createButton(decode(8822, -25095), true, false, "", 2)));
		}

		builder.append(decode(8857, 32331));
	}

	/**
	 * Uses the assignment's record id, or a fixed decoded id when that id is null, empty or
	 * whitespace only, as judged by StringUtils.isBlank.
	 */
	private final String getAssignmentId() {
		String id = assignment.getRecordId();
		if (StringUtils.isBlank(id)) {
			id = decode(8940, 29575);
		}
		return id;
	}

	/**
	 * Wraps the header markup between HtmlBuffer.begin and end. When the banner is shown, the page
	 * key and a bundle string escaped for JavaScript are embedded; otherwise only the plain
	 * fragment pair is written.
	 */
	private final void writeHeaderSection(StringBuilder output, MessageBundle bundle, String pageKey,
			CatalogRecord2 catalog) {
		ViewContext[] flags = getPageHolder();

		HtmlBuffer.begin(output);
		output.append(decode(8916, 23974));

		if (catalog.isBannerShown()) {
			output.append(decode(8734, -2709) + pageKey + decode(8733, 20725));
			output.append(decode(8807, -17061) + bundle.getJsString(decode(8762, -12418)) + decode(8798, -2143));
			output.append(decode(8950, -19423));
			output.append(decode(8913, 18165)).append(decode(8815, -1731));
			if (flags != null) {
				output.append(decode(8708, -29172)).append(decode(8815, -1731));
			}
		} else {
			output.append(decode(8708, -29172)).append(decode(8815, -1731));
		}

		output.append(decode(8804, 24685));
		HtmlBuffer.end(output);
	}

	/**
	 * Writes the script and markup for enrollment attributes in two phases. The first loop renders
	 * each editable field by type and collects the labels of charge and student fields. The second
	 * phase, for controlled activities only, ties those collected fields to the reason code field
	 * and its chosen study id. The attribute footer is written last, after HtmlBuffer.end.
	 */
	private final void writeAttributeFields(StringBuilder pageBuffer, MessageBundle bundle, String sessionKey,
			CatalogRecord2 catalog, Map<String, AttributeValue> recommended, AttributeIdList fieldIds,
			ReviewStatus review, boolean isControlledActivity, Map<String, PermissionRecord> permissions) {
		ViewContext[] flags = getPageHolder();

		HtmlBuffer.begin(pageBuffer);

		// Catalog entries are written ahead of the attribute script, and only when the catalog has
		// at least one entry.
		if (catalog != null && CollectionUtils.isNotEmpty(catalog.getEntries())) {
			CatalogAttributeView.writeAttributes(pageBuffer, sessionKey, null,
					catalog.getEntries().stream().map(CatalogEntry2::getEntry).collect(Collectors.toList()), true);
		}

		pageBuffer.append(decode(8874, -14001));
		pageBuffer.append(decode(8898, -31310));

		String reason_id = "";
		String charge_id = "";
		String student_id = "";
		String study_id = "";
		Map<String, String> coReadlist = new HashMap<>();

		AttributeValue codeModel = recommended.get(reason_id);

		if (context.getContextManager().getConfig().getFeatures().isAttributesEnabled()) {
			AttributeCodeMapping mapping = AttributeMapLoader.getInstance().getCodeMapping(bundle);

			// In this skip test, && binds tighter than ||. With the holder null, a non-controlled
			// activity skips fields whose code matches the charge, student or reason mapping, and
			// a controlled activity skips none.
			for (String fieldId : recommended.keySet()) {
				if (!isControlledActivity
						&& (fieldIds.getAttribute(fieldId).getCode().equalsIgnoreCase(mapping.getChargeCode())
								|| fieldIds.getAttribute(fieldId).getCode().equalsIgnoreCase(mapping.getStudentCode())
								|| fieldIds.getAttribute(fieldId).getCode().equalsIgnoreCase(mapping.getReasonCode())
										&& flags == null)) {
					continue;
				}

				if (fieldIds.getAttribute(fieldId).getCode().equalsIgnoreCase(mapping.getReasonCode())) {
					reason_id = fieldId;
				}

				// Charge and student fields are only recorded, with their labels escaped for
				// JavaScript. They are left out of the per-field rendering below because the
				// second phase renders them.
				if (fieldIds.getAttribute(fieldId).getCode().equalsIgnoreCase(mapping.getChargeCode())
						|| fieldIds.getAttribute(fieldId).getCode().equalsIgnoreCase(mapping.getStudentCode())) {
					coReadlist.put(fieldId, StringEscapeUtils
							.escapeEcmaScript(bundle.getString(fieldIds.getAttribute(fieldId).getLabelKey())));
					if (flags == null) {
						continue;
					}
				}

				// A field is rendered only when it has a value, the value is editable and the
				// permission for that field id is granted. The permissions map must therefore hold
				// an entry for every such field. DATE and DROP_DOWN fields get their own markup
				// and leave the block.
				field: {
					if (recommended.get(fieldId) != null && recommended.get(fieldId).isEditable()
							&& permissions.get(fieldId).isGranted()) {
						String desc = StringEscapeUtils
								.escapeEcmaScript(bundle.getString(fieldIds.getAttribute(fieldId).getLabelKey()));

						if (fieldIds.getAttribute(fieldId).getType().equals(AttributeType.DATE)) {
							pageBuffer.append(decode(8721, 10893) + recommended.get(fieldId).getAttributeId()
									+ decode(8770, -17124));
							pageBuffer.append(decode(8948, 30112) + desc + decode(8773, -18089));
							pageBuffer.append(decode(8723, -7747));
							pageBuffer.append(decode(8746, 18876));
							if (flags == null) {
								break field;
							}
						}

						if (fieldIds.getAttribute(fieldId).getType().equals(AttributeType.DROP_DOWN)) {
							pageBuffer.append(decode(8721, 10893) + recommended.get(fieldId).getAttributeId()
									+ decode(8875, 17494));
							pageBuffer.append(decode(8948, 30112) + desc + decode(8773, -18089));
							pageBuffer.append(decode(8723, -7747));
							pageBuffer.append(decode(8746, 18876));
							if (flags == null) {
								break field;
							}
						}

						// Every remaining type gets the generic markup first. TEXT_AREA, NUMERIC
						// and FREE_TEXT then add a localized, JavaScript-escaped extra part.
						// FREE_TEXT takes its attribute id from the field definition rather than
						// from the value.
						pageBuffer.append(decode(8929, -10936) + recommended.get(fieldId).getAttributeId()
								+ decode(8728, -20408));
						pageBuffer.append(decode(8948, 30112) + desc + decode(8773, -18089));
						pageBuffer.append(decode(8723, -7747));
						pageBuffer.append(decode(8746, 18876));

						if (fieldIds.getAttribute(fieldId).getType().equals(AttributeType.TEXT_AREA)) {
							pageBuffer.append(decode(8726, -11116) + recommended.get(fieldId).getAttributeId()
									+ decode(8827, -22698)
									+ StringEscapeUtils.escapeEcmaScript(
											fieldIds.getAttribute(fieldId).localize(bundle.getLocale()))
									+ decode(8850, 29677));
							if (flags == null) {
								break field;
							}
						}

						if (fieldIds.getAttribute(fieldId).getType().equals(AttributeType.NUMERIC)) {
							pageBuffer.append(decode(8811, -14948) + recommended.get(fieldId).getAttributeId()
									+ decode(8827, -22698)
									+ StringEscapeUtils.escapeEcmaScript(
											fieldIds.getAttribute(fieldId).localize(bundle.getLocale()))
									+ decode(8830, -2929));
							if (flags == null) {
								break field;
							}
						}

						if (fieldIds.getAttribute(fieldId).getType().equals(AttributeType.FREE_TEXT)) {
							pageBuffer.append(decode(8758, -23967) + fieldIds.getAttribute(fieldId).getAttributeId()
									+ decode(8827, -22698)
									+ StringEscapeUtils.escapeEcmaScript(
											fieldIds.getAttribute(fieldId).localize(bundle.getLocale()))
									+ decode(8830, -2929));
						}
					}
				}

				if (flags != null) {
					break;
				}
			}

			// The second phase runs only for a controlled activity that has a reason field, at
			// least one collected charge or student field and a code value. study_id takes the
			// choice id of the last matching choice, or of the first choice only when the holder
			// is set.
			if (isControlledActivity && !Validate.isBlank(reason_id) && !coReadlist.isEmpty() && codeModel != null) {
				for (AttributeChoice choiceModel : fieldIds.getAttribute(codeModel.getAttributeId()).getChoices()) {
					if ("".equalsIgnoreCase(choiceModel.getCode())) {
						study_id = choiceModel.getChoiceId();
					}
					if (flags != null) {
						break;
					}
				}

				// Each collected field is classified as the charge or the student field. A visible
				// one writes markup linking the code attribute to study_id, and a field that is
				// also editable and granted adds input markup.
				for (String attrValue : coReadlist.keySet()) {
					code: {
						if (fieldIds.getAttribute(attrValue).getCode().equalsIgnoreCase(mapping.getChargeCode())) {
							charge_id = attrValue;
							if (flags == null) {
								break code;
							}
						}
						if (fieldIds.getAttribute(attrValue).getCode().equalsIgnoreCase(mapping.getStudentCode())) {
							student_id = attrValue;
						}
					}

					if (recommended.get(attrValue) != null && recommended.get(attrValue).isVisible()) {
						pageBuffer.append(decode(8927, 32210) + codeModel.getAttributeId() + decode(8796, 9772)
								+ study_id + decode(8951, -27334));

						if (recommended.get(attrValue).isEditable() && permissions.get(attrValue).isGranted()) {
							// Concatenating the boolean writes the literal text true or false into
							// the markup, depending on whether the field is a DATE.
							pageBuffer.append(decode(8904, -1852)
									+ fieldIds.getAttribute(attrValue).getType().equals(AttributeType.DATE)
									+ decode(8908, -26064));
							pageBuffer.append(decode(8823, 31748) + recommended.get(attrValue).getAttributeId()
									+ decode(8781, 23197));
							pageBuffer.append(decode(8780, 31783) + coReadlist.get(attrValue) + decode(8773, -18089));
							pageBuffer.append(decode(8846, 10337));
							pageBuffer.append(decode(8810, -1113));
						}

						pageBuffer.append(decode(8911, -996));
						pageBuffer.append(decode(8873, -10856) + recommended.get(attrValue).getAttributeId()
								+ decode(8847, -32443));
						pageBuffer.append(decode(8873, -10856) + recommended.get(attrValue).getAttributeId()
								+ decode(8834, 5314));
						pageBuffer.append(decode(8873, -10856) + recommended.get(attrValue).getAttributeId()
								+ decode(8756, 14340));
						pageBuffer.append(decode(8873, -10856) + recommended.get(attrValue).getAttributeId()
								+ decode(8720, -7017));
						pageBuffer.append(decode(8897, -8285));
					}

					if (flags != null) {
						break;
					}
				}
			}
		}

		pageBuffer.append(decode(8749, 30236));
		pageBuffer.append(decode(8804, 24685));
		pageBuffer.append(decode(8745, -11189));
		pageBuffer.append(decode(8743, -572));
		pageBuffer.append(decode(8816, 11737));

		// study_id is still empty here unless the second phase found a matching choice.
		pageBuffer.append(decode(8791, -16787) + study_id + decode(8862, 28633));

		pageBuffer.append(decode(8900, 30382));
		pageBuffer.append(decode(8915, 27717));
		pageBuffer.append(decode(8740, 16982));
		pageBuffer.append(decode(8763, -17569));
		pageBuffer.append(decode(8945, -26771));
		pageBuffer.append(decode(8915, 27717));
		pageBuffer.append(decode(8804, 24685));

		pageBuffer.append(decode(8790, 31803));
		if (!Validate.isBlank(charge_id) && !Validate.isBlank(student_id) && isControlledActivity
				&& !Validate.isBlank(reason_id) && !coReadlist.isEmpty()) {
			for (String attributeId : coReadlist.keySet()) {
				if (flags != null) {
					break;
				}
			}
		}

		pageBuffer.append(decode(8956, 5458));
		pageBuffer.append(decode(8851, -7761));

		// This block repeats the second-phase preconditions and also requires the code value to be
		// visible and editable. It then writes one entry per collected field, each with its
		// escaped label.
		if (context.getContextManager().getConfig().getFeatures().isAttributesEnabled() && isControlledActivity
				&& !Validate.isBlank(reason_id) && !coReadlist.isEmpty() && codeModel != null
				&& codeModel.isVisible() && codeModel.isEditable()) {
			pageBuffer.append(decode(8927, 32210) + codeModel.getAttributeId() + decode(8910, -11935) + study_id
					+ decode(8951, -27334));
			for (String attributeId : coReadlist.keySet()) {
				pageBuffer.append(decode(8761, -835));
				pageBuffer.append(decode(8757, 6622) + coReadlist.get(attributeId) + decode(8773, -18089));
				pageBuffer.append(decode(8760, -24691));
				if (flags != null) {
					break;
				}
			}

			pageBuffer.append(decode(8804, 24685));
		}

		pageBuffer.append(decode(8955, -11620));

		pageBuffer.append(decode(8804, 24685));

		HtmlBuffer.end(pageBuffer);
		// The footer is written after HtmlBuffer.end, so it sits outside the wrapped section.
		CatalogAttributeView.writeAttributeFooter(pageBuffer, bundle,
				context.getContextManager().getLocaleSettings());
	}

	/**
	 * Builds a hidden search dialog container with an id, a class and a localized title. It holds
	 * a prompt paragraph, an empty placeholder div with its own id for results, and a centered
	 * submit button that has an inline style and an onclick handler.
	 */
	private Div createSearchBlock(ResourceBundle bundle) {
		Div div = new Div();
		div.setID(decode(8821, -9823));
		div.setClass(decode(8799, -26807));
		div.setTitle(bundle.getString(decode(8737, -1616)));
		div.addElement(new P().addElement(bundle.getString(decode(8818, 29286))));
		div.addElement(new Div().setID(decode(8731, -4652)));

		Input input = FormFields.submitButton(decode(8788, -28670), bundle.getString(decode(8805, -27114)));

		input.setStyle(decode(8794, -22516));
		input.setOnClick(decode(8738, -25872));

		div.addElement(new Center().addElement(input));
		return div;
	}

	/**
	 * Formats the number with the context locale's integer grouping, so 1000 becomes "1,000" for
	 * US English and "1.000" for German.
	 */
	private final String formatNumber(TransactionContext context, int number) {
		return NumberFormat.getIntegerInstance(context.getLocale()).format(number);
	}

	/**
	 * Escapes the text with escapeHtml4, so "<b>" is displayed literally as "&lt;b&gt;" rather
	 * than as markup. The area is 10 rows by 85 columns, and its name and id are the same decoded
	 * value.
	 */
	public static final TextArea createTextArea(String text) {
		TextArea area = new TextArea().setName(decode(8813, 23611));
		area.setRows(10);
		area.setCols(85);
		area.setID(decode(8813, 23611));
		area.addElement(StringEscapeUtils.escapeHtml4(text));
		return area;
	}

	/**
	 * Writes a fieldset with the approval text, the comment label and box, an optional length
	 * error and, for online payment, the list of charges. approverId may be null, in which case it
	 * is looked up from the assignment.
	 */
	protected void writePaymentSection(TransactionContext context, String comment, StringBuilder builder,
			String approverId, boolean validateComment) {
		MessageBundle bundle = context.getBundle();
		ContextManager contextManager = context.getContextManager();
		Connection connection = context.getConnection();
		ActionOutcome approvalState = assignment.getApprovalState();
		FieldSet set = FormFields.createFieldSet(bundle.getString(decode(8856, -14794)));

		Div div = new Div();
		div.setClass(decode(8832, 6395));
		set.addElement(div);

		ViewContext[] flags = getPageHolder();

		StringBuilder text = new StringBuilder();

		// With the holder null, a pending approval that has no appraiser shows only its message.
		// Any other state shows the approver's formatted name, which is looked up first when
		// approverId is null.
		approval: {
			if (approvalState == ActionOutcome.PENDING_APPROVAL_NO_APPRAISER) {
				text.append(HtmlHelper.createTextParagraph(bundle.getString(decode(8789, -6186))));
				if (flags == null) {
					break approval;
				}
			}

			if (approverId == null) {
				approverId = assignment.getTitleId(context.getConnection());
			}

			text.append(HtmlHelper.createTextParagraph(formatTitle(context, approverId)).toString());
		}

		div.addElement(text.toString());
		div.addElement(new Label(decode(8813, 23611)).addElement(bundle.getString(decode(8705, -17953)))
				.addElement(FormFields.createEmptyCell()));

		// The comment must be non-null when validateComment is true. Its length is checked against
		// the configured range, and the error shows both bounds with locale grouping. For example,
		// with a range of 10 to 500, a 3-character comment reports "10" and "500".
		if (validateComment && !contextManager.getConfig().getValidRange().contains(comment.length())) {
			div.addElement(HtmlHelper.createLinkCell(HtmlHelper.createErrorBox(new ErrorMessage(
					decode(8845, 11778),
					formatNumber(context,
							((Integer) contextManager.getConfig().getValidRange().lowerEndpoint()).intValue()),
					formatNumber(context,
							((Integer) contextManager.getConfig().getValidRange().upperEndpoint()).intValue()))
									.localize(context.getLocale()))));
		}

		div.addElement(createTextArea(comment));

		// Loads a separate copy of the assignment by the context's assignment id. The filter and
		// the charge type come from that copy, while the charges themselves come from the
		// assignment field.
		AssignmentRecord record = context.getContextManager().getAssignmentService()
				.loadAssignment((String) context.assignmentId().orNull());
		CourseFilter filter = record.getNavItem() == NavItem.HOME ? record.loadHomeFilter(connection)
				: record.loadDefaultFilter(connection);

		// USE_MODULE_SETTING defers to the record's own charge type. Charges are listed only when
		// the resulting type is ONLINE_PAYMENT and at least one charge exists.
		if ((filter.getChargeType() == ChargeType.USE_MODULE_SETTING
				? record.getCharge(connection).getChargeType()
				: filter.getChargeType()) == ChargeType.ONLINE_PAYMENT) {
			Map charges = filter.getCharges(assignment.getCharge(connection));
			PaymentConfig paymentConfig = filter.getPaymentConfig(contextManager, connection);

			boolean hasAmount = false;
			// hasAmount is true only when a payment config with amount information exists and its
			// amount is strictly above 0.0.
			if (paymentConfig != null && paymentConfig.getAmountInfo() != null) {
				hasAmount = paymentConfig.getAmountInfo().amount > 0.0;
			}

			if (!charges.isEmpty()) {
				BillingCalendar calendar = filter.getBillingSettings(contextManager, connection).getBillingCalendar();

				// The payment context is built for the APPROVE action with a discount of 0.0, the
				// filter's billing calendar and the hasAmount flag. CatalogItemsView then renders
				// the charges from it.
				PaymentContext paymentContext = PaymentContext.create(filter, record.getCourseKey(),
						filter.getPaymentConfig(contextManager, connection).getAmountInfo(), 0.0,
						PaymentAction.APPROVE, null, calendar, hasAmount, null);

				div.addElement(new CatalogItemsView(paymentContext, filter.getCode(), charges).render(context));
			}
		}

		builder.append(set.toString());
	}

	/**
	 * Writes hidden fields that carry the assignment's session key, navigation item, course
	 * reference, category and transcript flag, then the button state and footer. The submit
	 * buttons and the payment and cancel buttons follow. noCharge selects a different resource key
	 * for the submit label.
	 */
	private void writeButtons(TransactionContext context, ButtonState buttons, StringBuilder builder,
			boolean transcriptMode, boolean extended, boolean noCharge) {
		ViewContext[] flags = getPageHolder();
		MessageBundle bundle = context.getBundle();
		ContextManager contextManager = context.getContextManager();

		builder.append(decode(8905, -6008));

		builder.append(FormFields.createHiddenInput(decode(8841, 28534), decode(8735, -24280)));
		builder.append(FormFields.createHiddenInput(decode(8741, 7362), assignment.getSessionKey()));
		builder.append(FormFields.createHiddenInput(decode(8958, -24343), BooleanStrings.format(transcriptMode)));
		builder.append(FormFields.createHiddenInput(decode(8855, -15981), assignment.getNavItem().getId()));
		builder.append(FormFields.createHiddenInput(decode(8797, -7170), assignment.getCourseRef()));
		builder.append(FormFields.createHiddenInput(decode(8944, 5699), assignment.getCategory()));
		builder.append(FormFields.createHiddenInput(decode(8848, 18127),
				BooleanStrings.format(context.getYnParameter(decode(8819, -18104)))));
		builder.append(buttons.toHtml());
		builder.append(FormFields.createFooter((ViewContext) context));

		String labelKey = noCharge ? decode(8714, -14018) : decode(8954, 696);

		// With the holder null, the extended layout gets a single submit button with its own
		// onclick. Otherwise a styled submit button and an image button are both written with the
		// same label.
		submit: {
			if (extended) {
				Input input = FormFields.submitButton(decode(8903, 28847), bundle.getString(labelKey));
				input.setOnClick(decode(8831, -29176));
				builder.append(input);
				if (flags == null) {
					break submit;
				}
			}

			Input input = FormFields.submitButton(decode(8861, 18133), bundle.getString(labelKey));
			input.setClass(decode(8712, 5649));
			input.setOnClick(decode(8840, -31041));
			builder.append(input);

			Input imageInput = FormFields.createImageButton(decode(8920, 23702), bundle.getString(labelKey));
			imageInput.setClass(decode(8843, -24156));
			builder.append(imageInput);
		}

		builder.append(decode(8937, -29272));

		// When payment is allowed, a button is added and, with the holder null, the closing markup
		// is written before the early return. The cancel button is then never written.
		if (contextManager.getSettings().getPaymentSettings().getFlags().isAllowed()) {
			Input input = FormFields.submitButton(decode(8949, -17089), bundle.getString(decode(8704, 32012)));
			input.setOnClick(decode(8800, -12803));
			builder.append(input);
			if (flags == null) {
				builder.append(decode(8878, -18182));
				return;
			}
		}

		// Because && binds tighter than ||, the cancel button appears when the assignment has an
		// owner, or when a manager approval is pending and the button state has no messages.
		// Otherwise only a text row with the cancel label is written.
		if (!Validate.isBlank(assignment.getOwnerUid()) || assignment.isManagerPending() && !buttons.hasMessages()) {
			Input input = FormFields.submitButton(decode(8778, -7769), bundle.getString(decode(8923, 1058)));
			input.setOnClick(decode(8800, -12803));
			builder.append(input);
			if (flags != null) {
				builder.append(FormFields.createTextRow(bundle.getString(decode(8923, 1058)), (String) null, false));
			}
		} else {
			builder.append(FormFields.createTextRow(bundle.getString(decode(8923, 1058)), (String) null, false));
		}

		builder.append(decode(8878, -18182));
	}

	private final boolean isManagerAssigned(AssignmentStatus status) {
		return AssignmentStatus.MANAGER_ASSIGNED == status;
	}

	/**
	 * Same as writePageContent with empty session range bounds.
	 */
	public final void writePage(String sessionKey, CatalogContext catalogContext, boolean buttonsEnabled,
			List<ErrorMessage> errors, boolean setupOnly, String pageKey) {
		writePageContent(sessionKey, "", "", catalogContext, buttonsEnabled, errors, setupOnly, pageKey);
	}

	/**
	 * Appends two info messages and then the rendered page to the context's page buffer.
	 * renderPage receives sessionKey in its comment position and buttonsEnabled as
	 * validateComment. Transcript mode applies when the assignment is manager-assigned or the
	 * enrollment is a transcript.
	 */
	public final void writePageContent(String sessionKey, String sessionFrom, String sessionTo,
			CatalogContext catalogContext, boolean buttonsEnabled, List<ErrorMessage> errors, boolean setupOnly,
			String pageKey) {
		StringBuilder pageBuffer = context.getPageBuffer();
		HtmlBuffer.appendMessage(pageBuffer, decode(8839, -19249), context.getBundle(),
				context.getContextManager().getInfo());
		HtmlBuffer.appendMessage(pageBuffer, decode(8782, 2130), context.getBundle(),
				context.getContextManager().getInfo());
		pageBuffer.append(renderPage(isManagerAssigned(assignment.getAssignmentStatus()) || enrollment.isTranscript(),
				sessionKey, sessionFrom, sessionTo, catalogContext, buttonsEnabled, errors, setupOnly, pageKey));
	}

	/**
	 * Renders the page body in this order: header, scripts, setup heading, errors, attribute
	 * fields, search block, review, payment and schedule, section panel, hidden review fields and
	 * buttons. setupOnly adds the heading, the payment and schedule sections and the buttons,
	 * which the non-setup view leaves out.
	 */
	public String renderPage(boolean transcriptMode, String comment, String sessionFrom, String sessionTo,
			CatalogContext catalogContext, boolean validateComment, List<ErrorMessage> errors, boolean setupOnly,
			String pageKey) {
		ButtonState buttons = new ButtonState(context);
		MessageBundle bundle = context.getBundle();
		ViewContext[] flags = getPageHolder();
		StringBuilder builder = new StringBuilder();
		Connection connection = context.getConnection();
		String assignmentId = getAssignmentId();
		CatalogRecord2 catalog = CatalogRecord2.load(context.getConnection(), assignmentId);
		ContextManager contextManager = context.getContextManager();
		// The extended layout needs both the feature switch and a catalog that shows its section
		// panel. It controls the header section and which submit buttons writeButtons writes.
		boolean extended = contextManager.getConfig().getFeatures().isExtended() && catalog.isSectionPanelShown();
		boolean noCharge = false;
		Course course = enrollment.getCourse(enrollment.getCourseKey());
		String filterCode = "";
		CourseFilter filter;

		// HOME assignments use the home filter and others use the default filter. filterCode stays
		// empty when no filter is found, and the attribute values below are loaded with that code.
		if (assignment.getNavItem().equals(NavItem.HOME)) {
			filter = assignment.loadHomeFilter(connection);
			if (filter != null) {
				filterCode = filter.getCode();
			}
		} else {
			filter = assignment.loadDefaultFilter(connection);
			if (filter != null) {
				filterCode = filter.getCode();
			}
		}

		TimeZone zone = context.timeZone();

		// Attribute definitions, permissions and values are loaded separately for the transcript
		// and session categories. The permission maps use the context's assigned user, which may
		// be null.
		AttributeIdList transcriptFields = new TranscriptDao2(connection).loadAttributes(AttributeCategory2.TRANSCRIPT);
		AttributeIdList sessionFields = new TranscriptDao2(connection).loadAttributes(AttributeCategory2.SESSION);

		Map transcriptPermissions = CatalogDataLoader.loadMap(connection, context.getContextManager(),
				(User) context.assignment().orNull(), (Collection) transcriptFields.getAttributeIds(),
				AttributeCategory2.TRANSCRIPT);
		Map sessionPermissions = CatalogDataLoader.loadMap(connection, contextManager,
				(User) context.assignment().orNull(), (Collection) sessionFields.getAttributeIds(),
				AttributeCategory2.SESSION);

		AttributeMapLoader loader = AttributeMapLoader.getInstance();
		Map transcriptValues = loader.loadValues(connection, transcriptFields, "", filterCode,
				enrollment.getCourseKey());
		Map sessionValues = loader.loadValues(connection, sessionFields, "", filterCode, enrollment.getCourseKey());

		if (extended) {
			writeHeaderSection(builder, bundle, pageKey, catalog);
		}

		builder.append(JQuery.newInstanceWithCore().dialog().datePicker().messageBar(context).spinner()
				.getScripts(context));

		CourseSection policy = null;
		List entries = null;

		// The setup view shows the display name, a link built from the base URL and page key, and
		// a spacer sized to the number of policy entries. policy and entries are set only here,
		// and SessionLinkResolver reads them later.
		if (setupOnly) {
			builder.append(new H2(bundle.getString(decode(8824, 10763))));
			String overrideName = enrollment.getOverrideName();
			String displayName = overrideName != null ? getDisplayName(overrideName, course)
					: context.getTitleAndIdFormat().format(assignment.getCharge(connection).getTitleArgs());
			builder.append(new H3(LocaleMessages.getFormattedString(decode(8767, 21712), context.getLocale(),
					displayName)));
			builder.append(decode(8806, -7260)).append(context.getBaseUrl());
			builder.append(decode(8912, 16096)).append(pageKey).append(decode(8785, -28375));

			policy = contextManager.getPolicyService().loadPolicy(connection, assignmentId);
			entries = policy.buildEntries(contextManager, connection, contextManager.getSettings());
			builder.append(FormFields.createSpacer(decode(8753, 23132), entries.size()));
		}

		// Each error is localized and followed by the same shared bundle text and a line break.
		// With the holder set, only the first error is shown.
		if (errors != null && !errors.isEmpty()) {
			Div div = new Div();
			div.setClass(decode(8921, 14337));

			for (ErrorMessage error : errors) {
				div.addElement("" + error.localize(context.getLocale()) + decode(8935, 14318));
				div.addElement(bundle.getString(decode(8730, 22990)));
				div.addElement(new BR());
				if (flags != null) {
					break;
				}
			}

			builder.append(div);
		}

		ReviewStatus review = null;

		// A review section exists only when the catalog enables reviews and names a non-blank
		// review id. The hidden review fields at the end are empty when it does not.
		if (catalog.isReviewEnabled() && !Validate.isBlank(catalog.getReviewId())) {
			String reviewId = catalog.getReviewId();
			review = new ReviewStatus(connection, reviewId, assignment.getPolicyId());
		}

		// attributesVisible is passed to writeAttributeFields as its controlled-activity flag.
		// With the attributes feature off it is always true.
		boolean attributesVisible;
		if (contextManager.getConfig().getFeatures().isAttributesEnabled()) {
			attributesVisible = loader.hasAttributes(connection, bundle, contextManager,
					loader.getCodeMapping(bundle), (User) context.assignment().orNull(),
					AttributeCategory.ENROLLMENT_INFO);
			if (flags != null) {
				attributesVisible = true;
			}
		} else {
			attributesVisible = true;
		}

		writeAttributeFields(builder, bundle, pageKey, catalog, transcriptValues, transcriptFields, review,
				attributesVisible, transcriptPermissions);

		builder.append(createSearchBlock(bundle));

		if (review != null) {
			boolean satisfied = PrerequisiteResolver.isSatisfied(PrerequisiteResolver.resolve(connection,
					(String) context.assignmentId().orNull(), catalog.getReviewId(), assignment.getPolicyId()));
			review.writeSection(context.getBaseUrl(), bundle, builder, satisfied);
		}

		if (setupOnly) {
			String approverId = assignment.getLocation(context.getConnection());

			writePaymentSection(context, comment, builder, approverId, validateComment);

			// The approver id is echoed as a hidden input only when the assignment has a location.
			if (approverId != null) {
				builder.append(FormFields.createHiddenInput(decode(8751, 31614), approverId));
			}

			SessionLink link = SessionLinkResolver.resolve(contextManager, connection, policy, entries,
					getAssignment(), (String) context.assignmentId().orNull());

			// noCharge, which later changes the submit label, becomes true only when a session
			// link is resolved and the filter's payment config has NO_CHARGE. The schedule
			// fieldset is added only when its rendered content is not blank.
			if (link != null
					&& filter.getPaymentConfig(contextManager, connection).getChargeType() == ChargeType.NO_CHARGE) {
				noCharge = true;

				ScheduleBuilder scheduleBuilder = new ScheduleBuilder();

				FieldSet set = FormFields.createFieldSet(bundle.getString(decode(8849, 29048)));

				ElementContainer container = scheduleBuilder.build(link, sessionFrom, sessionTo, bundle);

				if (!Validate.isBlank(container.toString())) {
					set.addElement(container);
					builder.append(set);
				}
			}
		}

		Element attributesElement = null;
		if (context.getContextManager().getConfig().getFeatures().isAttributesEnabled()) {
			attributesElement = loader.renderAttributes(context, transcriptFields, sessionFields,
					transcriptPermissions, sessionPermissions, transcriptValues, sessionValues,
					contextManager.getLocaleSettings().getZone(), contextManager.getCalendarFactory(), pageKey,
					filterCode, course, connection, attributesVisible, null, true,
					AttributeCategory.ENROLLMENT_INFO);
		}

		// The section panel is written when the catalog shows it or when attribute markup was
		// rendered. It combines the attributes and the rendered catalog entries in the context's
		// zone.
		if (catalog.isSectionPanelShown() || attributesElement != null) {
			Element catalogElement = CatalogAttributeViews.getInstance().renderInContainer(context,
					catalog.getEntries(), catalogContext, contextManager.getLocaleSettings().getZone(),
					contextManager.getCalendarFactory(), pageKey);

			builder.append(new SectionPanel(pageKey, catalog, zone).render(context.getBundle(),
					contextManager.getLocaleSettings().getZone(), context.calendarFactory(), catalogContext,
					attributesElement, catalogElement));
		}

		builder.append(FormFields.createHiddenInputWithId(decode(8902, -9416), decode(8902, -9416),
				review == null ? "" : review.getLabelHtml()));
		builder.append(FormFields.createHiddenInputWithId(decode(8747, 42), decode(8747, 42),
				review == null ? "" : review.getActionPath()));
		builder.append(FormFields.createHiddenInputWithId(decode(8853, 20280), decode(8853, 20280), pageKey));

		if (setupOnly) {
			writeButtons(context, buttons, builder, transcriptMode, extended, noCharge);
			builder.append(decode(8814, -25582));
		}

		String page = builder.toString();
		// Once a page has been rendered and ViewContext has no flags, a two-slot holder is
		// installed. From then on, later calls on any instance see a non-null holder.
		if (ViewContext.getFlags() == null) {
			setPageHolder(new ViewContext[2]);
		}

		return page;
	}

	/**
	 * Takes the course's label for the given name. One decoded name instead resolves a language
	 * bundle for the current session's user and course, replacing that label.
	 */
	private String getDisplayName(String name, Course course) {
		User2Label label = (User2Label) course.getLabelFor(name).orNull();

		if (decode(8768, 22492).equals(name)) {
			label = LanguageBundleResolver.resolveBundleFor(User.find(context.getContextManager(),
					context.getConnection(), context.getUserSession().getUserId()), course);
		}

		return label.getText();
	}

	/**
	 * Builds a row spanning two columns that holds the checkbox's label and input with a decoded
	 * separator between them.
	 */
	private TR createRow(String name, String label, boolean checked) {
		AccessibleRow row = FormFields.createAccessibleRow(name, "", checked, label);
		return new TR().addElement(new TD().setColSpan(2)
				.addElement(row.getLabelHtml() + decode(8722, -24090) + row.getInputHtml()));
	}

	/**
	 * Writes the optional style header and title block between HtmlBuffer.begin and end, then
	 * appends an info message after the wrapped section.
	 */
	private void writeDetails(EnrollmentState state, StringBuilder builder, boolean exportEnabled,
			boolean supervisorAssessment) {
		ContextManager contextManager = state.getContextManager();

		HtmlBuffer.begin(builder);
		if (supervisorAssessment) {
			writeStyleHeader(builder);
		}

		if (exportEnabled) {
			writeTitleBlock(state, builder);
		}

		HtmlBuffer.end(builder);

		HtmlBuffer.appendMessage(builder, decode(8739, 16940), state.getBundle(), contextManager.getInfo());
	}

	/**
	 * Writes a block of style rules whose middle part repeats for rows 1 through 8. Each pass
	 * appends the row number followed by the digit 2 in two places. With the holder set, only row
	 * 1 is written.
	 */
	private final void writeStyleHeader(StringBuilder builder) {
		builder.append(decode(8727, -19725)).append(decode(8959, 13784)).append(decode(8957, 10370))
				.append(decode(8798, -2143)).append(decode(8918, -26788)).append(decode(8928, 11178))
				.append(decode(8765, -27076)).append(decode(8812, 13852)).append(decode(8711, 31937))
				.append(decode(8907, 26760)).append(decode(8919, -10819)).append(decode(8947, -10500));

		ViewContext[] flags = getPageHolder();

		int row = 1;
		while (row <= 8) {
			builder.append(new StringBuilder().append(decode(8852, 8717)).append(row).append("").append(2)
					.append(decode(8748, -7508)).append(row).append("").append(2).append(decode(8755, -876))
					.toString());
			row++;
			if (flags != null) {
				break;
			}
		}

		builder.append(decode(8896, 23834)).append(decode(8928, 11178));
	}

	/**
	 * Writes the export title block, with a bundle string escaped for JavaScript between the
	 * decoded fragments.
	 */
	private void writeTitleBlock(EnrollmentState state, StringBuilder builder) {
		builder.append(decode(8942, -19637));
		builder.append(decode(8713, 11973));
		builder.append(decode(8744, 20220) + state.getMessageBundle().getJsString(decode(8901, -24042))
				+ decode(8798, -2143));
		builder.append(decode(8906, 2243));
		builder.append(decode(8718, -126));
		builder.append(decode(8829, 18398));
		builder.append(decode(8915, 27717));
		builder.append(decode(8804, 24685));
	}

	public AssignmentRecord getAssignment() {
		return assignment;
	}

	public void setAssignment(AssignmentRecord assignment) {
		this.assignment = assignment;
	}

	/**
	 * Same as createCourseViewWithLinks with null session range bounds.
	 */
	public CourseEnrollmentView createCourseView(TransactionContext context, boolean enabled, String sessionKey,
			CatalogContext catalogContext, ImmutableList<ErrorMessage> errors) {
		return createCourseViewWithLinks(context, enabled, sessionKey, null, null, catalogContext, errors);
	}

	/**
	 * The created view receives this builder, so it renders through this instance and its
	 * assignment.
	 */
	public CourseEnrollmentView createCourseViewWithLinks(TransactionContext context, boolean enabled,
			String sessionKey, String sessionFrom, String sessionTo, CatalogContext catalogContext,
			ImmutableList<ErrorMessage> errors) {
		return new CourseEnrollmentView(enrollment.getContextProvider(), enabled, this, sessionKey, sessionFrom,
				sessionTo, catalogContext, errors);
	}

	private boolean isSelfEnrollment(NavItem navItem) {
		return NavItem.isAdminItem(navItem);
	}

	/**
	 * Admin navigation items read the course key and id from one pair of request parameters and
	 * other items from another pair. Both default to empty strings.
	 */
	public String buildSessionLink(NavItem navItem, String userId, String sessionRef, String status) {
		String courseKey = isSelfEnrollment(navItem) ? context.getStringParameter(decode(8741, 7362), "")
				: context.getStringParameter(decode(8838, -1703), "");
		String courseId = isSelfEnrollment(navItem) ? context.getStringParameter(decode(8797, -7170), "")
				: context.getStringParameter(decode(8925, -13601), "");
		Connection connection = context.getConnection();
		String linkId;
		// Without a session reference, the transcript is found for the current user, which must be
		// present, in the NOT_STARTED state, matched by ordinal. Otherwise the transcript key is
		// looked up for the given user, course and status, and its link id is loaded.
		if (sessionRef == null) {
			linkId = new EnrollmentDao(connection).findTranscriptId(
					(String) context.getUserSession().getCurrentUserId().get(), courseKey, courseId,
					CourseStatus.NOT_STARTED.ordinal());
		} else {
			String transcriptKey = new EnrollmentDao(connection).findTranscriptKey(userId, courseKey, courseId,
					status);
			linkId = new EnrollmentDao(connection).loadTranscript(transcriptKey).getLinkId();
		}

		StringBuilder builder = new StringBuilder();
		// The course id and key are HTML-escaped before being placed between the decoded
		// fragments.
		builder.append(decode(8759, -1083)).append(StringEscapeUtils.escapeHtml4(courseId)).append(decode(8787, -9855)).append(linkId)
				.append(decode(8729, -15458)).append(StringEscapeUtils.escapeHtml4(courseKey)).append(decode(8854, 19538))
				.append(decode(8775, 8139));
		return builder.toString();
	}

	/**
	 * Delegates to ActionOutcome.write with the context's connection, bundle, document root, title
	 * format, time zone and assignment service.
	 */
	public String renderAssignmentDocument(AssignmentRecord record) {
		StringBuilder builder = new StringBuilder();
		ActionOutcome.write(context.getConnection(), builder, context.getBundle(), context.getDocumentRoot(), record,
				context.getTitleAndIdFormat(), context.timeZone(), context.getContextManager().getAssignmentService());
		return builder.toString();
	}

	/**
	 * Lists the prerequisites as links inside one definition list. A heading is added whenever the
	 * check type changes from the previous item, and NOT_PREVIOUSLY_ENROLLED uses its own heading
	 * key. All links share one list in a single definition at the end, so for check types A, A, B
	 * the output has two headings followed by one definition holding three links.
	 */
	public String renderPrerequisites(NavItem navItem, Map<LearningObjectKey, Prerequisite> prerequisites,
			boolean transcriptMode, String courseId, String courseTitle) {
		StringBuilder builder = new StringBuilder();

		ViewContext[] flags = getPageHolder();

		PrerequisiteCheckType previousType = PrerequisiteCheckType.DEFAULT_CHECKTYPE;

		DL dl = new DL();
		DD dd = new DD();
		UL ul = new UL();

		// For NavItem.HOME, the course title is also written when both the logic key and the check
		// type change. With the holder null, the method returns here and the general loop below
		// does not run.
		if (navItem == NavItem.HOME) {
			String previousKey = decode(8750, 4836);
			boolean first = true;
			for (LearningObjectKey key : prerequisites.keySet()) {
				Prerequisite prerequisite = prerequisites.get(key);
				String learningId = prerequisite.getLearningId();
				String logicKey = prerequisite.generateKeyByCheckTypeAndLogic().getKey();
				String title = prerequisite.getTitle();
				String learningType = prerequisite.getLearningType().getId();
				PrerequisiteCheckType checkType = prerequisite.getCheckType();
				boolean notPreviouslyEnrolled = PrerequisiteCheckType.NOT_PREVIOUSLY_ENROLLED.equals(checkType);
				String headingKey = decode(8922, 397);
				if (notPreviouslyEnrolled) {
					headingKey = decode(8842, 7002);
				}

				if (first || !checkType.name().equals(previousType.name())) {
					dl.addElement(new DT(context.getBundle().getString(headingKey)));
				}

				if (!previousKey.equals(logicKey)) {
					if (!checkType.name().equals(previousType.name())) {
						dd.addElement(context.getTitleAndIdFormat().format(new TitleAndId(courseTitle, courseId)));
					}
					previousKey = logicKey;
				}

				// Each link points at the base URL with the action, learning id, learning type and
				// transcript flag. Its onclick wraps the same URL, and it opens in a decoded
				// target.
				UrlBuilder url = new UrlBuilder(context.getBaseUrl(),
						new NameValuePair(decode(8841, 28534), decode(8769, -24029)),
						new NameValuePair(decode(8707, 7027), learningId),
						new NameValuePair(decode(8783, 15695), learningType),
						new NameValuePair(decode(8958, -24343), BooleanStrings.format(transcriptMode)));

				A link = new A(url.toString());
				link.setOnClick(decode(8715, 7188) + url.toString() + decode(8742, -26267));
				link.addElement(context.getTitleAndIdFormat().format(new TitleAndId(title, learningId)));
				link.setTarget(decode(8776, 31957));
				ul.addElement(new LI().addElement(link));
				previousType = checkType;
				first = false;
				if (flags != null) {
					break;
				}
			}
			if (flags == null) {
				dd.addElement(ul);
				dl.addElement(dd);
				builder.append(dl.toString());
				return builder.toString();
			}
		}

		// The general path has no logic-key grouping and reads the heading through
		// getResourceString instead of the bundle.
		boolean first = true;
		for (LearningObjectKey key : prerequisites.keySet()) {
			Prerequisite prerequisite = prerequisites.get(key);
			String learningId = prerequisite.getLearningId();
			String title = prerequisite.getTitle();
			String learningType = prerequisite.getLearningType().getId();
			PrerequisiteCheckType checkType = prerequisite.getCheckType();
			boolean notPreviouslyEnrolled = PrerequisiteCheckType.NOT_PREVIOUSLY_ENROLLED.equals(checkType);
			String headingKey = decode(8922, 397);
			if (notPreviouslyEnrolled) {
				headingKey = decode(8842, 7002);
			}

			if (first || !checkType.name().equals(previousType.name())) {
				dl.addElement(new DT(context.getResourceString(headingKey)));
			}

			UrlBuilder url = new UrlBuilder(context.getBaseUrl(),
					new NameValuePair(decode(8841, 28534), decode(8769, -24029)),
					new NameValuePair(decode(8707, 7027), learningId),
					new NameValuePair(decode(8783, 15695), learningType),
					new NameValuePair(decode(8958, -24343), BooleanStrings.format(transcriptMode)));

			A link = new A(url.toString());
			link.setOnClick(decode(8715, 7188) + url.toString() + decode(8742, -26267));
			link.addElement(context.getTitleAndIdFormat().format(new TitleAndId(title, learningId)));
			link.setTarget(decode(8776, 31957));
			ul.addElement(new LI().addElement(link));
			first = false;
			previousType = checkType;
			if (flags != null) {
				break;
			}
		}

		dd.addElement(ul);
		dl.addElement(dd);
		builder.append(dl.toString());
		return builder.toString();
	}

	/**
	 * Requires the context to hold an assigned user, because the Optional is read with get. The
	 * entry is then looked up in that user's catalog.
	 */
	public CourseAssignment findAssignment(String id) {
		return ((User) context.assignment().get())
				.getCatalog(context.getContextManager(), context.getContextManager().getCatalogSettings())
				.findEntry(context.getConnection(), id, context.getBundle());
	}

	public String renderEvaluation(AssignmentRecord record, ActionOutcome approvalState) {
		return new AssignmentRenderer(record).render(context.getConnection(), context.getBundle(), approvalState,
				context.calendarFactory(), context.timeZone());
	}

	/**
	 * Falls back to the raw user id when no user is found. The formatted message always ends with
	 * one extra space.
	 */
	public static String formatTitle(TransactionContext context, String userId) {
		String name = userId;
		User user = User.find(context.getContextManager(), context.getConnection(), userId);

		if (user != null) {
			name = context.getContextManager().getNameFormatter().formatNameAndPid(user.getNameInfo());
		}

		return MessageFormat.format(context.getBundle().getString(decode(8837, 29529)), name) + " ";
	}

	/**
	 * The holder is static, so setting it affects every instance and every later call.
	 */
	public static void setPageHolder(ViewContext[] holder) {
		pageHolder = holder;
	}

	public static ViewContext[] getPageHolder() {
		return pageHolder;
	}

	// Decodes and caches the string table entry selected by the id.
	private static String decode(int id, int seed) {
		// The slot is the low 16 bits of id XOR 0x224a. For example, 8802 is 0x2262, and 0x2262
		// XOR 0x224a gives 0x28, which is slot 40.
		int slot = (id ^ 0x224a) & 0xffff;

		// Each slot is decoded only on first use and then served from the cache. The seed
		// therefore only matters on that first call for a given id.
		if (decodedStrings[slot] == null) {
			char[] chars = encryptedStrings[slot].toCharArray();
			int offset;

			// The low byte of the first stored character selects an offset from a fixed 256-entry
			// table. The offset is subtracted from both halves of the seed.
			switch (chars[0] & 0xff) {
			case 0:
				offset = 144;
				break;
			case 1:
				offset = 201;
				break;
			case 2:
				offset = 167;
				break;
			case 3:
				offset = 156;
				break;
			case 4:
				offset = 34;
				break;
			case 5:
				offset = 30;
				break;
			case 6:
				offset = 102;
				break;
			case 7:
				offset = 146;
				break;
			case 8:
				offset = 57;
				break;
			case 9:
				offset = 168;
				break;
			case 10:
				offset = 74;
				break;
			case 11:
				offset = 107;
				break;
			case 12:
				offset = 169;
				break;
			case 13:
				offset = 6;
				break;
			case 14:
				offset = 23;
				break;
			case 15:
				offset = 195;
				break;
			case 16:
				offset = 230;
				break;
			case 17:
				offset = 71;
				break;
			case 18:
				offset = 254;
				break;
			case 19:
				offset = 126;
				break;
			case 20:
				offset = 59;
				break;
			case 21:
				offset = 164;
				break;
			case 22:
				offset = 3;
				break;
			case 23:
				offset = 36;
				break;
			case 24:
				offset = 219;
				break;
			case 25:
				offset = 32;
				break;
			case 26:
				offset = 77;
				break;
			case 27:
				offset = 157;
				break;
			case 28:
				offset = 182;
				break;
			case 29:
				offset = 208;
				break;
			case 30:
				offset = 73;
				break;
			case 31:
				offset = 162;
				break;
			case 32:
				offset = 184;
				break;
			case 33:
				offset = 244;
				break;
			case 34:
				offset = 68;
				break;
			case 35:
				offset = 106;
				break;
			case 36:
				offset = 76;
				break;
			case 37:
				offset = 79;
				break;
			case 38:
				offset = 120;
				break;
			case 39:
				offset = 228;
				break;
			case 40:
				offset = 82;
				break;
			case 41:
				offset = 140;
				break;
			case 42:
				offset = 212;
				break;
			case 43:
				offset = 197;
				break;
			case 44:
				offset = 193;
				break;
			case 45:
				offset = 78;
				break;
			case 46:
				offset = 224;
				break;
			case 47:
				offset = 18;
				break;
			case 48:
				offset = 173;
				break;
			case 49:
				offset = 100;
				break;
			case 50:
				offset = 61;
				break;
			case 51:
				offset = 198;
				break;
			case 52:
				offset = 97;
				break;
			case 53:
				offset = 16;
				break;
			case 54:
				offset = 7;
				break;
			case 55:
				offset = 58;
				break;
			case 56:
				offset = 123;
				break;
			case 57:
				offset = 48;
				break;
			case 58:
				offset = 215;
				break;
			case 59:
				offset = 136;
				break;
			case 60:
				offset = 134;
				break;
			case 61:
				offset = 183;
				break;
			case 62:
				offset = 93;
				break;
			case 63:
				offset = 50;
				break;
			case 64:
				offset = 62;
				break;
			case 65:
				offset = 15;
				break;
			case 66:
				offset = 114;
				break;
			case 67:
				offset = 232;
				break;
			case 68:
				offset = 63;
				break;
			case 69:
				offset = 216;
				break;
			case 70:
				offset = 14;
				break;
			case 71:
				offset = 150;
				break;
			case 72:
				offset = 31;
				break;
			case 73:
				offset = 27;
				break;
			case 74:
				offset = 242;
				break;
			case 75:
				offset = 119;
				break;
			case 76:
				offset = 138;
				break;
			case 77:
				offset = 127;
				break;
			case 78:
				offset = 56;
				break;
			case 79:
				offset = 220;
				break;
			case 80:
				offset = 209;
				break;
			case 81:
				offset = 11;
				break;
			case 82:
				offset = 227;
				break;
			case 83:
				offset = 160;
				break;
			case 84:
				offset = 111;
				break;
			case 85:
				offset = 214;
				break;
			case 86:
				offset = 42;
				break;
			case 87:
				offset = 85;
				break;
			case 88:
				offset = 8;
				break;
			case 89:
				offset = 139;
				break;
			case 90:
				offset = 236;
				break;
			case 91:
				offset = 67;
				break;
			case 92:
				offset = 40;
				break;
			case 93:
				offset = 203;
				break;
			case 94:
				offset = 186;
				break;
			case 95:
				offset = 226;
				break;
			case 96:
				offset = 54;
				break;
			case 97:
				offset = 19;
				break;
			case 98:
				offset = 75;
				break;
			case 99:
				offset = 0;
				break;
			case 100:
				offset = 47;
				break;
			case 101:
				offset = 153;
				break;
			case 102:
				offset = 149;
				break;
			case 103:
				offset = 53;
				break;
			case 104:
				offset = 122;
				break;
			case 105:
				offset = 45;
				break;
			case 106:
				offset = 35;
				break;
			case 107:
				offset = 103;
				break;
			case 108:
				offset = 117;
				break;
			case 109:
				offset = 231;
				break;
			case 110:
				offset = 81;
				break;
			case 111:
				offset = 121;
				break;
			case 112:
				offset = 129;
				break;
			case 113:
				offset = 70;
				break;
			case 114:
				offset = 104;
				break;
			case 115:
				offset = 252;
				break;
			case 116:
				offset = 86;
				break;
			case 117:
				offset = 176;
				break;
			case 118:
				offset = 84;
				break;
			case 119:
				offset = 180;
				break;
			case 120:
				offset = 29;
				break;
			case 121:
				offset = 83;
				break;
			case 122:
				offset = 205;
				break;
			case 123:
				offset = 12;
				break;
			case 124:
				offset = 52;
				break;
			case 125:
				offset = 243;
				break;
			case 126:
				offset = 194;
				break;
			case 127:
				offset = 94;
				break;
			case 128:
				offset = 22;
				break;
			case 129:
				offset = 191;
				break;
			case 130:
				offset = 13;
				break;
			case 131:
				offset = 172;
				break;
			case 132:
				offset = 178;
				break;
			case 133:
				offset = 118;
				break;
			case 134:
				offset = 116;
				break;
			case 135:
				offset = 196;
				break;
			case 136:
				offset = 253;
				break;
			case 137:
				offset = 234;
				break;
			case 138:
				offset = 206;
				break;
			case 139:
				offset = 10;
				break;
			case 140:
				offset = 87;
				break;
			case 141:
				offset = 28;
				break;
			case 142:
				offset = 151;
				break;
			case 143:
				offset = 235;
				break;
			case 144:
				offset = 2;
				break;
			case 145:
				offset = 5;
				break;
			case 146:
				offset = 211;
				break;
			case 147:
				offset = 166;
				break;
			case 148:
				offset = 128;
				break;
			case 149:
				offset = 255;
				break;
			case 150:
				offset = 229;
				break;
			case 151:
				offset = 223;
				break;
			case 152:
				offset = 222;
				break;
			case 153:
				offset = 110;
				break;
			case 154:
				offset = 200;
				break;
			case 155:
				offset = 249;
				break;
			case 156:
				offset = 91;
				break;
			case 157:
				offset = 115;
				break;
			case 158:
				offset = 239;
				break;
			case 159:
				offset = 179;
				break;
			case 160:
				offset = 99;
				break;
			case 161:
				offset = 251;
				break;
			case 162:
				offset = 92;
				break;
			case 163:
				offset = 80;
				break;
			case 164:
				offset = 237;
				break;
			case 165:
				offset = 20;
				break;
			case 166:
				offset = 125;
				break;
			case 167:
				offset = 154;
				break;
			case 168:
				offset = 175;
				break;
			case 169:
				offset = 26;
				break;
			case 170:
				offset = 192;
				break;
			case 171:
				offset = 9;
				break;
			case 172:
				offset = 1;
				break;
			case 173:
				offset = 145;
				break;
			case 174:
				offset = 17;
				break;
			case 175:
				offset = 141;
				break;
			case 176:
				offset = 142;
				break;
			case 177:
				offset = 88;
				break;
			case 178:
				offset = 250;
				break;
			case 179:
				offset = 233;
				break;
			case 180:
				offset = 49;
				break;
			case 181:
				offset = 112;
				break;
			case 182:
				offset = 174;
				break;
			case 183:
				offset = 190;
				break;
			case 184:
				offset = 43;
				break;
			case 185:
				offset = 199;
				break;
			case 186:
				offset = 101;
				break;
			case 187:
				offset = 33;
				break;
			case 188:
				offset = 46;
				break;
			case 189:
				offset = 55;
				break;
			case 190:
				offset = 187;
				break;
			case 191:
				offset = 37;
				break;
			case 192:
				offset = 90;
				break;
			case 193:
				offset = 181;
				break;
			case 194:
				offset = 152;
				break;
			case 195:
				offset = 161;
				break;
			case 196:
				offset = 124;
				break;
			case 197:
				offset = 170;
				break;
			case 198:
				offset = 159;
				break;
			case 199:
				offset = 131;
				break;
			case 200:
				offset = 24;
				break;
			case 201:
				offset = 185;
				break;
			case 202:
				offset = 158;
				break;
			case 203:
				offset = 64;
				break;
			case 204:
				offset = 213;
				break;
			case 205:
				offset = 218;
				break;
			case 206:
				offset = 133;
				break;
			case 207:
				offset = 240;
				break;
			case 208:
				offset = 95;
				break;
			case 209:
				offset = 165;
				break;
			case 210:
				offset = 202;
				break;
			case 211:
				offset = 109;
				break;
			case 212:
				offset = 137;
				break;
			case 213:
				offset = 210;
				break;
			case 214:
				offset = 177;
				break;
			case 215:
				offset = 148;
				break;
			case 216:
				offset = 69;
				break;
			case 217:
				offset = 163;
				break;
			case 218:
				offset = 89;
				break;
			case 219:
				offset = 241;
				break;
			case 220:
				offset = 96;
				break;
			case 221:
				offset = 245;
				break;
			case 222:
				offset = 147;
				break;
			case 223:
				offset = 188;
				break;
			case 224:
				offset = 246;
				break;
			case 225:
				offset = 217;
				break;
			case 226:
				offset = 113;
				break;
			case 227:
				offset = 171;
				break;
			case 228:
				offset = 4;
				break;
			case 229:
				offset = 25;
				break;
			case 230:
				offset = 51;
				break;
			case 231:
				offset = 44;
				break;
			case 232:
				offset = 41;
				break;
			case 233:
				offset = 207;
				break;
			case 234:
				offset = 132;
				break;
			case 235:
				offset = 221;
				break;
			case 236:
				offset = 248;
				break;
			case 237:
				offset = 155;
				break;
			case 238:
				offset = 247;
				break;
			case 239:
				offset = 143;
				break;
			case 240:
				offset = 65;
				break;
			case 241:
				offset = 225;
				break;
			case 242:
				offset = 98;
				break;
			case 243:
				offset = 72;
				break;
			case 244:
				offset = 204;
				break;
			case 245:
				offset = 39;
				break;
			case 246:
				offset = 238;
				break;
			case 247:
				offset = 189;
				break;
			case 248:
				offset = 105;
				break;
			case 249:
				offset = 135;
				break;
			case 250:
				offset = 38;
				break;
			case 251:
				offset = 60;
				break;
			case 252:
				offset = 108;
				break;
			case 253:
				offset = 130;
				break;
			case 254:
				offset = 66;
				break;
			default:
				offset = 21;
				break;
			}

			// The even key is the seed's low byte minus the offset, wrapped into 0 to 255. For
			// example, seed -18164 is 0xB90C in 16 bits, so its low byte is 12, and with an offset
			// of 30 the key is 12 - 30 + 256 = 238.
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}

			// The odd key comes from the seed's high byte, which masking to 16 bits keeps valid
			// for negative seeds. For -18164 that byte is 0xB9, or 185.
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}

			// Even and odd positions each use their own key. After each character is turned back
			// into text, its key is rotated right by 3 within 8 bits and XORed with the resulting
			// character, so every character depends on the ones before it at the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}

			decodedStrings[slot] = new String(chars).intern();
		}

		return decodedStrings[slot];
	}
}
