package com.lorlator.view.knowledgecenter;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.html.HtmlEscapers;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.appl.certification.CertificationBinding;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseBanner;
import com.lorlator.appl.course.delivery.ContactType;
import com.lorlator.appl.course.delivery.CourseRunConfig;
import com.lorlator.appl.course.delivery.DeliveryItem;
import com.lorlator.appl.course.delivery.CourseLesson;
import com.lorlator.appl.course.delivery.CourseAttributes;
import com.lorlator.appl.image.ImageContext;
import com.lorlator.appl.image.ImageOption;
import com.lorlator.appl.image.ImageMode;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.config.app.AppSettings;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.net.UrlBuilder;
import com.lorlator.screen.HeadingLevel;
import com.lorlator.tx.catalog1.CatalogTextBuilder;
import com.lorlator.util.ProgressContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.file.FileTypes;
import com.lorlator.view.BasePage;
import com.lorlator.view.PageType;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.component.widgets.ComponentType;
import com.lorlator.view.component.widgets.ComponentSection;
import com.lorlator.view.component.fieldset.ComponentFieldSetBuilder;
import com.lorlator.view.component.popup.MessageBox;
import com.lorlator.view.course.CourseFormatter;
import com.lorlator.view.course.links.ElementBuilder;
import com.lorlator.view.course.items.CourseNoteItem;
import com.lorlator.view.course.items.CourseActionBlock;
import com.lorlator.view.assignment.links.AssignmentUrls;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.progress.ProgressStatusFormatter;
import com.lorlator.view.util.WikiLinkBuilder;
import com.lorlator.view.coursehome.StringUtil;
import com.lorlator.ui.HtmlHelper;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.I;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.UL;

public class CourseHomePage extends BasePage {
	
	private static final String INTERNAL_ID;
	public static final String PAGE_ID;
	public static final String PAGE_CODE;
	
	public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_HEIGHT = 100;
	
	private final CourseRunConfig courseContext;
	private final StringUtil sidebarRenderer;
	private final ViewContext renderContext;
	private final ProgressEntry userRole;
	private final boolean compactMode;

	public CourseHomePage(ViewContext context, CourseRunConfig courseContext, StringUtil sidebarRenderer,
	        ProgressEntry userRole, boolean compactMode) {
		this.renderContext = context;
		this.courseContext = courseContext;
		this.sidebarRenderer = sidebarRenderer;
		this.userRole = userRole;
		this.compactMode = compactMode;
		setFullPage(!courseContext.isLocked());
	}

	@Override
	protected void appendCssFileNames(List<String> list) {
	}
	
	private boolean isEntryEnabled(ContactType entry) {
		if (courseContext.getType() == ContactType.OVERVIEW
		        && courseContext.getContext().getModule() == Module.LEARNING_PATH) {
			return entry.isVisibleTo(renderContext.getAccessControl(),
			        renderContext.getContextManager().getSiteSettings(),
			        renderContext.getContextManager().getSystemSettings());
		} else {
			return entry == courseContext.getType();
		}
	}

	@Override
	protected void configureQuery(JQuery jq, ViewContext context) {
		jq.ui().dialog().messageBar(context).stickySidebar().jMessage(context)
                .validation(context)
		        .shortDesc().eSign(context).justAnotherTooltip(); // always needed
		
		if (isEntryEnabled(ContactType.FILE_SHARE_AREA)) {
			jq.ajaxUpload();
		}
		
		if (isEntryEnabled(ContactType.PEER_COMMENTS)) {
			jq.barRating();
		}
		
		if (isEntryEnabled(ContactType.RECORDS_TRANSCRIPTS)) {
			jq.spinner().datePicker();
		}
	}
	
	@Override
	public void appendJavaScriptFileNames(List<String> files) {
	    files.add(decodeString(23730, 24412));
	    files.add(decodeString(23735, -14116));
        files.add(decodeString(23788, 9530));
        files.add(decodeString(23683, -8702));
        files.add(decodeString(23747, 972));
        files.add(decodeString(23762, -21592));
		
		if (isEntryEnabled(ContactType.OVERVIEW)) {
			files.add(decodeString(23783, 11632));
			files.add(decodeString(23694, -5874));
		}

		if (isEntryEnabled(ContactType.CONTACT_MY_INSTRUCTORS)
		        || isEntryEnabled(ContactType.CONTACT_MY_LEARNING_GROUP)) {
		    files.add(decodeString(23794, -2245));
		}
		
		if (isEntryEnabled(ContactType.FILE_SHARE_AREA)) {
		    files.add(decodeString(23801, 21459));
			files.add(decodeString(23723, -4009));
		}

		if (isEntryEnabled(ContactType.OVERVIEW) || isEntryEnabled(ContactType.NEWS)) {
		    files.add(decodeString(23746, 4602));
		}

		if (isEntryEnabled(ContactType.PEER_COMMENTS)) {
			files.add(decodeString(23684, 18204));
		}

		if (isEntryEnabled(ContactType.RECORDS_TRANSCRIPTS)) {
		    files.add(decodeString(23706, -7383));
		    files.add(decodeString(23691, 23782));
		}

	}
	
	@Override
	protected void formatHTMLHeader(ViewContext context) {
		if (!courseContext.isLocked()) {
			super.formatHTMLHeader(context);
		}
		appendHeaderContent(context);
	}
	
	@Override
	protected boolean isHeadingEnabled() {
		return courseContext.isEnabled();
	}
	
	@Override
	protected PageType getPageType() {
		return PageType.KNOWLEDGE_CENTER;
	}

	@Override
	protected String getPageName() {
		return decodeString(23733, -5932);
	}

	@Override
	protected void formatHeading(ViewContext context) {
		if (courseContext.isEnabled()) {
			context.getPageBuffer().append(new Span(getTitle(context)));
		}
	}
	
	@Override
	protected String getTitle(ViewContext context) {
		return context.getBundle().getString(decodeString(23756, -30684));
	}

	@Override
	protected void formatBody(ViewContext context) {
		context.getPageBuffer().append(renderContent(context));
	}
	
	public String renderContent(ViewContext renderContext) {
		StringBuilder sb = new StringBuilder();
		Div root = new Div();
        root.setClass(decodeString(23784, -15343));
		root.addElement(FormFields.hiddenInput(decodeString(23732, -22988), decodeString(23732, -22988),
		        renderContext.siteRootAbsoluteUrl().toString()));
		root.addElement(buildHeader(renderContext));
		root.addElement(buildActionList(renderContext));
		root.addElement(buildSupportSection(renderContext));
        root.addElement(buildAssignmentSection(renderContext));
		root.addElement(buildFooter(renderContext));
		sb.append(root);
		return sb.toString();
	}

    protected Element buildAssignmentSection(ViewContext renderContext) {
        Div assignmentRoot = new Div();
        if (courseContext.isReviewed()) {
            // the course has an assignment so create assignment section
            assignmentRoot.setID(decodeString(23779, 3613));
            assignmentRoot.addElement(FormFields.element(decodeString(23752, -3436), ""));
            assignmentRoot.addElement(FormFields.link(decodeString(23772, 5944))
                    .addAttribute(decodeString(23685, 19709),
                            HtmlEscapers.htmlEscaper().escape(renderContext.getTransactionUrl(decodeString(23768, 6004)))));

            assignmentRoot.addElement(FormFields.heading(renderContext.getBundle().getString(decodeString(23761, -3155))));
            CertificationBinding assignmentRef = courseContext.getReport();
            if (assignmentRef != null) {
                assignmentRoot.addElement(FormFields.link(decodeString(23807, -839))
                        .addAttribute(decodeString(23685, 19709),
                                HtmlEscapers.htmlEscaper().escape(renderContext.getTransactionUrl(decodeString(23753, 16607)))));
                assignmentRoot.addElement(FormFields.heading(renderContext.getBundle().getString(decodeString(23686, 32313))));

                // build assignment link
                SignatureRecord assignment = assignmentRef.getSignature();
                UrlBuilder builder = AssignmentUrls.buildUrl(false, renderContext
                        .assignmentId().orNull(), renderContext.getUserSession().getAssignment(renderContext.assignmentId().orNull()), assignment, assignmentRef.getCertification());
                if (builder != null) {
                    String linkDisplay = renderContext.getTitleAndIdFormat().format(new TitleAndId(assignment.getTitle(),
                            assignment.getId()));
                    ColumnCell image = new ColumnCell(renderContext.getDocumentRoot()
                            + FileTypes.FT_PDF.getIconPath(), "");
                    image.setClass(decodeString(23705, -602));
                    A a = new A("", image.toString() + linkDisplay);
                    a.setClass(decodeString(23718, -18420));
                    a.setOnClick(decodeString(23707, -7839) + builder.toString() + decodeString(23726, -14771));
                    Div openLearning = new Div();
                    openLearning.addElement(a);
                    openLearning.setClass(decodeString(23711, 16953));
                    assignmentRoot.addElement(openLearning);
                }
            }
        }
        return assignmentRoot;
    }

	private Element buildHeader(ViewContext vc) {
		Div courseInfo = new Div();
		courseInfo.addAttribute(decodeString(23806, 19102), courseContext.getContext().getId());

		boolean hasImage = addCourseImage(courseInfo, vc);
		addHeading(courseInfo, vc);
		addDatesParagraph(courseInfo, vc);
		addDescription(courseInfo, vc);
		addCourseType(courseInfo, vc);
		addActions(courseInfo, vc);
		addOptionalSection(courseInfo, vc);

		// classes to handle if course has image or not
		courseInfo.setClass(decodeString(23805, 2503)
		        + (hasImage ? "" : decodeString(23774, 5167)));

		return courseInfo;
	}

	void addOptionalSection(Div courseInfo, ViewContext vc) {
        if (courseContext.getContext().getImageOption().getDisplaySettings().showsFlags()) {
		    Div rightCol = new Div();
		    rightCol.setClass(decodeString(23781, -25853));
		    for (CourseNoteItem section : FluentIterable.from(courseContext.getFlags()).filter(CourseNoteItem.class)) {
		        String html = section.render(vc, new ImageContext());
		        if (!StringUtils.isBlank(html)) {
		            rightCol.addElement(html);
		        }
		    }
			courseInfo.addElement(rightCol);
			return;
		}
        {
            Optional<CourseActionBlock> enrollNotice = FluentIterable.from(courseContext.getFlags()).filter(
                    CourseActionBlock.class).first();
            if (enrollNotice.isPresent() && enrollNotice.get().isVisible()) {
                courseInfo.addElement(enrollNotice.get().render(vc, courseContext.getSecondarySetup().id));
            }
        }
	}
	
	public static String resolveImage(ViewContext vc, ImageOption ic, String image) {
		return ic.getDisplaySettings().getMode() == ImageMode.SHOW
				? DefaultImageResolver.resolveCustom(vc.getContextManager(), ic.getImageSettings(), image)
				: DefaultImageResolver.resolveDefault(vc.getContextManager(), image);
	}

	/**
	 * @return true if image was added 
	 */
	protected boolean addCourseImage(Div courseInfo, ViewContext vc) {
	    ImageOption ic = courseContext.getContext().getImageOption();
		if (ic.getDisplaySettings().getMode() == ImageMode.DO_NOT_SHOW) return false;
		Div imageCol = new Div();
        imageCol.setClass(decodeString(23722, -13924));
        String imageUrl = resolveImage(vc, ic,
            courseContext.getContext().getImagePath());
        ColumnCell image = new ColumnCell(imageUrl, 0, "");
        image.setWidth(DEFAULT_WIDTH);
        image.setHeight(DEFAULT_HEIGHT);
		imageCol.addElement(image);
		courseInfo.addElement(imageCol);
		return true;
	}

	protected void addHeading(Div controls, ViewContext vc) {
		String title = vc.getTitleAndIdFormat().format(
		        courseContext.getPrimarySetup().getTitleItem());
		MultiPartElement h2 = vc.getLayout().getHeadingElement(title,
		        HeadingLevel.H3, HeadingLevel.H2);
		h2.setClass(decodeString(23715, -688));
		controls.addElement(h2);
	}

	protected void addDatesParagraph(Div controls, ViewContext vc) {
		P p = HtmlHelper.createParagraph();
		p.setClass(decodeString(23797, 17847));

		addNameText(p, vc);
		p.addElement(decodeString(23767, 27194));

        addCourseLabel(p, vc);
        p.addElement(decodeString(23767, 27194));

		addProgress(p, vc);
		addStatusSpan(p, vc);

		Integer waitList = courseContext.getPrimarySetup().cost;
		if (waitList != null && waitList.intValue() > 0) {
			String messageFormat = vc.getBundle().getString(
			        decodeString(23800, 9369));
			String message = MessageFormat.format(messageFormat, waitList);
			p.addElement(decodeString(23767, 27194));
			p.addElement(FormFields.iconLabel(decodeString(23786, 11905),
			        (ComponentType) null, message, (String) null));
		}

		controls.addElement(p);
	}
	
	protected void addDescription(Div controls, ViewContext vc) {
        Div desc = new Div();
        String text = "";
        if (courseContext.getPolicy() != null) {
            text = courseContext.getPolicy().getDescription();
        } else if (courseContext.isFinished()) {
            text = courseContext.getContext().getDescription();
        } else {
            text = getCourseInfo().getDescription();
        }

        if (!Validate.isBlank(text)) {
			desc.setClass(decodeString(23687, -1115));
            desc.addElement(FormFields.formatText(text));
        } else {
			desc.setClass(decodeString(23682, 9987));
            desc.addElement("");
        }
        controls.addElement(desc);
	}
	
	protected void addNameText(P p, ViewContext vc) {
	    p.addElement(courseContext.getPrimarySetup().getModule().getLabel(vc.getLocale()));
	}
	
	protected void addCourseLabel(P p, ViewContext vc) {
	    LearningObject label = courseContext.getPrimarySetup().getLearningObject();
	    
	    Span span = new Span(
	            label.getDisplayName(vc.getContextManager()).localize(vc.getLocale()));
        span.setClass(decodeString(23766, 23708));
        p.addElement(span);
	}

	protected String formatStartDate(Timestamp ts, Course2 course, ViewContext context) {
		return EKPDate.showDate(ts, true, true, context.getLocale(),
		        context.calendarFactory(), true);
	}

	protected String formatEndDate(Timestamp ts, Course2 course, ViewContext context) {
		return EKPDate.showCourseDate(ts, course.getDateMode(), course.getModule(), context.calendarFactory(),
		        context.getLocale());
	}
	
	protected String formatDueDate(Timestamp ts, Course2 course, ViewContext context) {
		return EKPDate.showCourseDate(ts, course.getDateMode(), course.getModule(), context.calendarFactory(),
		        context.getLocale());
	}

	void addProgress(P p, ViewContext context) {
		Course2 course = courseContext.getSecondarySetup();
		Span catchUp = CourseFormatter.buildDueDateSpan(context, course.getModule(), course.getDueDate(),
		        context.timeZone().getID());
		if (catchUp != null) {
			p.addElement(catchUp);
			p.addElement(decodeString(23767, 27194));
		}
		
		ProgressContext cp = new ProgressContext(userRole, course);
		String progress = cp.formatDate(
		        context.getBundle(), context.getLocale(), context.calendarFactory());
		Span progressSpan = ProgressStatusFormatter.buildStatusSpan(
		        courseContext.getPrimarySetup().id, context, progress, true, cp.getState(), compactMode);
		if (progressSpan != null) {
			p.addElement(progressSpan);
		}
		
        Span dueSpan = CourseFormatter.buildCompletionDateSpan(context, course.getModule(), course.getCompletionDate(),
                course.getCompletionTime(), context.timeZone().getID());
		if (dueSpan != null) {
			p.addElement(decodeString(23767, 27194));
			p.addElement(dueSpan);
		}
	}

	protected void addStatusSpan(P p, ViewContext vc) {
	    if (!courseContext.getPrimarySetup().isPendingApproval()) return;
		Span status = new Span();
        status.setClass(decodeString(23720, -32469));

		Span i = new Span();
		i.setClass(decodeString(23700, 10318));
		status.addElement(i);

		status.addElement(vc.getBundle().getString(decodeString(23727, 10603)));
        p.addElement(decodeString(23767, 27194));
        p.addElement(status);
	}
	
	protected void addCourseType(Div col, ViewContext context) {
		Div courseTypeDiv = new Div();
		courseTypeDiv.setClass(decodeString(23782, -16509));
		Div imgParent = new Div();
		imgParent.setClass(decodeString(23719, -19121));
		
		Span courseType = CourseFormatter.buildTypeElement(courseContext.getSecondarySetup().getDeliveryType(),
		        context.getBundle());
		imgParent.addElement(courseType);
		
		courseTypeDiv.addElement(imgParent);
		col.addElement(courseTypeDiv);
	}

	protected void addActions(Div col, ViewContext context) {
		Div actionDiv = new Div();
        actionDiv.setClass(decodeString(23745, -4281));

		addEnterButton(actionDiv, context);
		addInfoLink(context, actionDiv);
		addCourseLinks(context, actionDiv);
		addPrerequisiteList(context, actionDiv);

		if (courseContext.getSecondarySetup().showBanner) { // Course Toolbar
			actionDiv.addElement(new CourseBanner(courseContext.getSecondarySetup().id)
			        .render(context));
		}
		
		col.addElement(actionDiv);
	}

	private void addInfoLink(ViewContext context, Div actionDiv) {
		Div info = new Div();
        info.setClass(decodeString(23701, 4107));
		info.setTitle(context.getBundle()
		        .getString(decodeString(23721, -28795)));
        A button = new A(decodeString(23778, -24372));
		button.addAttribute(decodeString(23739, 9656), decodeString(23802, -27385));
		button.addAttribute(decodeString(23728, 13027), Boolean.valueOf(false));
		button.setClass(decodeString(23776, 19201));
		button.addElement(ComponentType.INFO.element());
		button.addElement(ComponentType.TRIANGLE_SOUTH.elementWithClass(decodeString(23736, -29640)));
		button.addAttribute(decodeString(23741, 25926),
		        context.getBundle().getString(decodeString(23721, -28795)));
		
		info.addElement(button);
		addDetailsTable(info, context);
		
		actionDiv.addElement(info);
	}
	
	private void addCourseLinks(ViewContext context, Div controls) {
	    Enrollment course = courseContext.getContext();
		if (course.getModule().isComposite()) {
			CompositeEnrollment cr = (CompositeEnrollment) course;
			CourseSession cc = cr.findSession(courseContext.getSecondarySetup().sessionId);
			
			Element links = ElementBuilder.buildCourseLinks(context, courseContext.getSecondarySetup()
			        .getModule(), courseContext.getSecondarySetup().getDeliveryType(),
			        courseContext.getSecondarySetup().getDateMode(), courseContext.getItems(),
					ElementBuilder.buildSessionLinks(context, cc, courseContext.getLabels(), true),
					courseContext.getLabels());
			controls.addElement(links);
		}
	}

	private void addPrerequisiteList(ViewContext context, Div controls) {
		if (!courseContext.getItems().isEmpty()) {
			Div prereqDiv = new Div();
			prereqDiv.setClass(decodeString(23750, -8246));
            A button = new A(decodeString(23778, -24372));
            button.setClass(decodeString(23765, 29591));
			button.addElement(ComponentType.ICON_LIST
			        .elementWithClass(decodeString(23764, 27351)));
			button.addAttribute(decodeString(23741, 25926), context
			        .getBundle().getString(decodeString(23743, 7724)));
			button.addElement(context.getBundle().getString(
			        decodeString(23743, 7724)));
			button.addElement(ComponentType.TRIANGLE_SOUTH
			        .elementWithClass(decodeString(23736, -29640)));
			button.addAttribute(decodeString(23739, 9656), decodeString(23802, -27385));
			button.addAttribute(decodeString(23728, 13027), Boolean.valueOf(false));
			prereqDiv.addElement(button);

			boolean allPassed = addPrerequisiteItems(context, prereqDiv);

			if (!allPassed) {
				ColumnCell img = new ColumnCell(context.getLayout().getDocumentRoot()
				        + decodeString(23713, -22518), 0, "");
                img.setClass(decodeString(23777, 3629));
                button.addElement(img);
			}
			controls.addElement(prereqDiv);
		}
	}

	protected void addEnterButton(Div actionDiv, ViewContext context) {
	    Module ni = courseContext.getPrimarySetup().getModule();
        if (!courseContext.isPublished()) {
            return;
        }
        
        String courseId = courseContext.getSecondarySetup().id;
        String action = ElementBuilder.buildLaunchParameters(context
                .getBaseUrl(), courseId, ni, courseContext.getPrimarySetup().sessionId,
                courseContext.getPrimarySetup().launchMode, !courseContext.isLocked(),
                courseContext.getPlan());
        
        Enrollment course = courseContext.getContext();
        String encCourseId = context.encryptStringParameter(courseId);

        String onclick = ElementBuilder.buildLaunchScript(
                context.getContextManager(), course, action, encCourseId,
                decodeString(23737, 10589), decodeString(23796, 26337), context.getBundle());
        Button enterButton = new Button();
        enterButton.setClass(decodeString(23769, 17460));
        enterButton
                .addElement(context.getBundle().getString(decodeString(23771, -29458)));
        
        StringBuilder enterButtonHandler = new StringBuilder();
        if (courseContext.isHidden()) {
            String confirmKey = decodeString(23712, -32204);
            // look the message up only when the bundle has it
            String message = context.getBundle().containsKey(confirmKey)
                    ? context.getBundle().getString(confirmKey) : "";
            if (context.getBundle().containsKey(confirmKey) && !message.isEmpty()) {
                enterButtonHandler.append(decodeString(23787, -24743)
                        + message + decodeString(23690, -31222));
            }
        }
        enterButtonHandler.append(onclick);
        
        enterButton.setOnClick(enterButtonHandler.toString());
        enterButton.addAttribute(decodeString(23780, 9549), course.getId());
        enterButton.addAttribute(decodeString(23741, 25926),
                context.getBundle().getString(
                        decodeString(23734, -10438)));
        actionDiv.addElement(enterButton);
	}

	private void addDetailsTable(Div infoGroup, ViewContext request) {
	    boolean showEmptyValue = request.getContextManager().getSiteSettings().getExternalOption().isEnabled();
	    
		Div detailsDiv = new Div();
        detailsDiv.setClass(decodeString(23689, -11598));
		detailsDiv.setStyle(decodeString(23695, -26746));

		Div authors = new Div();
		ResourceBundle bundle = request.getBundle();
		ComponentFieldSetBuilder authorsTable = new ComponentFieldSetBuilder(bundle, "");
        authorsTable.setLegend(decodeString(23792, 12622));
		String date = formatStartDate(courseContext.getSecondarySetup().getDisplayDate(),
		        courseContext.getSecondarySetup(), request);
		authorsTable.addRow(bundle.getString(decodeString(23699, 10276)), date);
		
		date = formatEndDate(courseContext.getSecondarySetup().getCreateDate(),
		        courseContext.getSecondarySetup(), request);
		authorsTable.addRow(bundle.getString(decodeString(23708, 32622)), date);
		date = formatDueDate(
		        userRole != null ? userRole.getDueDate() : courseContext.getSecondarySetup().getRegistrationDate(),
		        courseContext.getSecondarySetup(), request);
		authorsTable.addRow(bundle.getString(decodeString(23749, 4138)), date);

		authorsTable.addRow(bundle.getString(decodeString(23704, 1599)),
		        courseContext.getPrimarySetup().reference.toString());

		addLanguageRow(authorsTable, request, showEmptyValue);

		String courseCode = getCourseInfo().getDisplayName(request.getContextManager()).localize(request.getLocale());
		authorsTable.addRow(bundle.getString(decodeString(23738, -11666)), courseCode);
		
		addDeliveryRow(authorsTable, request);
		addVenueRow(authorsTable, request);
		addListRow(authorsTable, request);
		addTagRow(authorsTable, request);
		addWikiRow(authorsTable, request, showEmptyValue);
		addUrlRow(authorsTable, request, showEmptyValue);
		addCodeRow(authorsTable, request, showEmptyValue);

		authors.addElement(authorsTable.generate());
		addPeerCommentsBlock(authors, request, bundle);
		detailsDiv.addElement(authors);

		infoGroup.addElement(detailsDiv);
	}
	
	private void addPeerCommentsBlock(Div authors, ViewContext request,
	        ResourceBundle bundle) {
		if (containsEntry(ContactType.PEER_COMMENTS)) {
			Div c = new Div();
            c.setClass(decodeString(23744, 18064));
			StringBuilder contentRating = new StringBuilder();
			CatalogTextBuilder.appendComments(bundle, contentRating, courseContext
			        .getComments(), bundle.getString(decodeString(23775, 22367)),
			        request.getDocumentRoot());
			P content = HtmlHelper.createTextParagraph(contentRating.toString());
			content.setClass(decodeString(23696, -23386));
			c.addElement(content);
			String numComments = MessageFormat.format(
			        bundle.getString(decodeString(23680, -9558)), courseContext
			                .getComments().count);
			String contentLabel = MessageFormat.format(
			        bundle.getString(decodeString(23688, 9373)), bundle
			                .getString(decodeString(23742, 14613)));

			A comments = new A(decodeString(23778, -24372), numComments);
			comments.addAttribute(decodeString(23804, 26545), ContactType.PEER_COMMENTS.getTarget());
			comments.addAttribute(decodeString(23741, 25926), numComments + " " + contentLabel);
			c.addElement(HtmlHelper.createLinkCell(comments));

			authors.addElement(c);
		}
	}
	
	protected void addLanguageRow(ComponentFieldSetBuilder table, ViewContext context, boolean showEmptyValue) {
	    if (!context.getContextManager().getSiteSettings().getStatusOption().isEnabled()) {
	        return;
	    }

	    if (courseContext.getContext().getStatus() == 0 && !showEmptyValue) {
	        return;
	    }
	    String text = "status." + courseContext.getContext().getStatus();
	    table.addRow(context.getBundle()
                .getString(decodeString(23751, -7627)),
                context.getBundle().getString(text));
	}
	
	protected void addDeliveryRow(ComponentFieldSetBuilder table, ViewContext context) {
	    String delivery = courseContext.getContext().getSkin();
	    Module ni = courseContext.getContext().getModule();
	    if (StringUtils.isBlank(delivery)
	            || (delivery.equals(decodeString(23724, -16464))
	                    && !context.getContextManager().getSiteSettings().getExternalOption().isEnabled())
	            || ni.isClassroomBased()) {
	        return;
	    }

        String mode = "skin." + delivery;
        table.addRow(context.getBundle().getString(
                decodeString(23758, -9790)),
                context.getBundle().getString(mode));
	}
	
	protected void addWikiRow(ComponentFieldSetBuilder table, ViewContext vc, boolean showEmptyValue) {
	    Enrollment course = courseContext.getContext();
        // wiki row
        com.lorlator.config.context.ContextSettings appSettings = vc.getContextManager().getSystemSettings();
        WikiLinkBuilder wikiLinks = new WikiLinkBuilder(appSettings, vc.getBundle());
        String wikiInfo = wikiLinks.resolvePage(course);
        
        if (vc.getUserSession()
                .getPermissions().has(Permission.WIKI_MENU)
                && course.getWikiAccessMode() != WikiAccessMode.CONFLUENCE_USERS_ONLY
                && (!Strings.isNullOrEmpty(wikiInfo) || showEmptyValue)) {
            
            String link = null;
            if (!Strings.isNullOrEmpty(wikiInfo)) {
                link = wikiLinks.buildUrl(
                        wikiInfo, course.getWikiSpace());
            }
                        
            table.addRow(vc.getBundle()
            .getString(decodeString(23693, -17345)),
                    link);
        }
	}
	
	protected void addUrlRow(ComponentFieldSetBuilder table, ViewContext context, boolean showEmptyValue) {
	    String link = courseContext.getPolicy() == null
                ? courseContext.getContext().getWikiText() : courseContext.getPolicy().getWikiText();
        if (Validate.isBlank(link) && !showEmptyValue) {
        	return;	
        }
        link = FormFields.formatText(link);
        table.addRow(context.getBundle().getString(decodeString(23716, 11884)), link);
	}
	
	protected void addVenueRow(ComponentFieldSetBuilder table, ViewContext context) {
        String venue = "";

        if (courseContext.isFinished()) {
            venue = courseContext.getContext().getCategories();
        } else {
            venue = getCourseInfo().getCategories();
        }

        if (!Validate.isBlank(venue)) {
            table.addRow(context.getBundle().getString(decodeString(23748, 23930)), venue);
        }

	}

	protected void addListRow(ComponentFieldSetBuilder table, ViewContext vc) {
        List<String> authorsList;
        if (courseContext.getPolicy() != null) {
            authorsList = courseContext.getPolicy().getDescriptionLines();
        } else if (courseContext.isFinished()) {
            authorsList = courseContext.getContext().getDescriptionLines();
        } else {
            authorsList = getCourseInfo().getDescriptionLines();
        }

        String[] authors = authorsList.toArray(new String[authorsList.size()]);

        if (authors.length != 0
                && !Validate.isBlank(authors[0])) {
            table.addRow(vc.getBundle().getString(decodeString(23760, 14190)),
                    buildStringList(authors).toString());
        }
	}
	
    private Element buildStringList(String[] elements) {
        ElementContainer buf = new ElementContainer();

        if (elements.length > 0) {
            UL list = new UL();
            for (String element : elements) {
                if (element != null && element.length() > 0) {
                    list.addElement(new LI(element));
                }
            }
            buf.addElement(list);
        }
        return buf;
    }
    
    protected void addTagRow(ComponentFieldSetBuilder table, ViewContext vc) {
        String[] tags;
        Enrollment course = courseContext.getContext();
        if (courseContext.getPolicy() != null) {
            tags = courseContext.getPolicy().getKeywords()
                    .toArray(new String[courseContext.getPolicy().getKeywords()
                            .size()]);
        } else if (courseContext.isFinished()) {
            tags = course.getKeywords();
        } else {
            tags = getCourseInfo().getKeywords().toArray(
                    new String[getCourseInfo().getKeywords().size()]);
        }
        
        boolean showEmptyValue = vc.getContextManager()
                .getSiteSettings().getExternalOption().isEnabled();

        if (!course.getModule().isFolder()
                && (tags.length != 0
                        && !Validate.isBlank(tags[0])
                        || showEmptyValue)) {
            table.addRow(vc.getBundle()
                    .getString(decodeString(23681, -7428)),
                    buildStringList(tags).toString());
        }
    }
    
    protected void addCodeRow(ComponentFieldSetBuilder table, ViewContext context, boolean showEmptyValue) {
        String link = courseContext.isFinished()
                ? courseContext.getContext().getFooter() : getCourseInfo().getFooter();
        if (Validate.isNull(link) && !showEmptyValue) {
            return;
        }
        table.addRow(context.getBundle().getString(decodeString(23740, -21754)), link);
    }
	
	private boolean addPrerequisiteItems(ViewContext context, Div controls) {
		Div prereqInfo = new Div();
		prereqInfo.setClass(decodeString(23799, 525));
		prereqInfo.setStyle(decodeString(23695, -26746));
		
		boolean allPassed = true;
		
		UL ul = new UL();
		ul.setClass(decodeString(23754, 8861));
		prereqInfo.addElement(ul);
		
		P item = HtmlHelper.createParagraph();
		item.addElement(context.getBundle().getString(decodeString(23703, -15294)));
		ul.addElement(item);

		for (CourseLesson p2 : courseContext.getItems()) {
			if (p2.isFirst() == false) {
				allPassed = false;
			}
			
			LI li = new LI();
			A link = new A();
			link.setClass(decodeString(23789, 23013));
			link.setHref(decodeString(23778, -24372));
			
			String onclick = p2.getNotes();
			if (Validate.isBlank(onclick)) {
				onclick = toScriptCall(p2.getId());
			}
			link.setOnClick(onclick);
			
			link.addElement(p2.getTitle(context.getLocale()));
			Span img = new Span();
            img.setClass(decodeString(23692, 10763));
			if (p2.isFirst()) {
				img.addElement(ComponentType.CHECK.element());
			}
			else {
				String media = String.valueOf(p2.getOrder());
				// only prerequisites show a warning icon
				if (CourseAttributes.PREREQUISITE.name().equals(p2.getKind())) {
					media = ComponentType.WARNING.element().toString();
				}
				
				img.addElement(media);
				
				allPassed = false;
			}
			link.addAttribute(decodeString(23741, 25926),
			        p2.getDescription());
			link.addElement(img);
			li.addElement(link);
			ul.addElement(li);
		}
		
		controls.addElement(prereqInfo);
		
		return allPassed;
	}

	private Element buildActionList(ViewContext context) {
		Div div = new Div();
		div.setClass(decodeString(23697, 21104));
		div.addAttribute(decodeString(23806, 19102), courseContext.getContext().getId());

		UL ul = new UL();
		if (!context.getYnParameter(decodeString(23773, 13756))) {
			addLoginItem(context, ul);
		}
		for (DeliveryItem group : DeliveryItem.values()) {
			addMenuItem(context, ul, group);
		}
		
		div.addElement(ul);
		return div;
	}
	
	private void addLoginItem(ViewContext context, UL ul) {
	    LI li = new LI();
        A a = new A();
            a.setHref(context.getTransactionUrl(decodeString(23768, 6004)));
        {
            a.addElement(new I().setClass(decodeString(23803, -31063)));
            int maxLength = 30;
            String loginText = context.getBundle()
                    .getString(decodeString(23763, -7931));
            if (loginText.length() > maxLength) {
                a.addElement(
                    loginText.substring(0, maxLength - 3) + decodeString(23790, -11176));
                String dialog = new MessageBox(decodeString(23729, 8952))
                        .setText(loginText)
                        .generate();
                a.addElement(dialog);
            }
            else {
                a.addElement(loginText);
            }
        }
        li.addElement(a);
        ul.addElement(li);
	}

	private Element addMenuItem(ViewContext context, UL ul, DeliveryItem group) {
		final LI li = new LI();
		if (group.isAvailable(courseContext.getTypeOverrides().keySet())) {
			addMenuHeading(context, ul, group);
			addEntryItems(context, ul, group.getTypes());
		}
		
		return li;
	}

	private void addMenuHeading(ViewContext context, UL ul, DeliveryItem group) {
		String heading = group.getTitle(context.getBundle());
		if (!Validate.isBlank(heading)) {
			LI li = new LI();
			li.addElement(heading);
			li.setClass(decodeString(23755, -30311));
			ul.addElement(li);
		}
	}

	private void addEntryItems(ViewContext context, UL ul, ContactType... entries) {
		for (ContactType entry : entries) {
			if (containsEntry(entry)) {
				LI li = new LI();
				li.addElement(buildEntryLink(context, entry));
				ul.addElement(li);
			}
		}
	}

	private A buildEntryLink(ViewContext context, ContactType entry) {
		A a = new A(decodeString(23778, -24372));
		
		if (entry.getTarget() != null) {
			a.addAttribute(decodeString(23770, 9903), getEntryUrl(entry).toString());
			a.addAttribute(decodeString(23804, 26545), entry.getTarget());
		} else {
			a.setTarget(decodeString(23714, 2314));
			a.setHref(getEntryUrl(entry).toString());
			
		}
		
		if (entry == courseContext.getType()) {
			a.setClass(decodeString(23791, 816));
			a.addAttribute(decodeString(23793, 25632), decodeString(23717, -26060));
		}
		
		a.addAttribute(decodeString(23698, -26934), Boolean.valueOf(entry.isPopup()));
		a.setTagText(entry.getLabel(context.getBundle()));
		a.addAttribute(decodeString(23741, 25926), MessageFormat.format(context.getBundle().getString(decodeString(23688, 9373)),
				entry.getLabel(context.getBundle())));
		
		// add the icon
		if (entry.getIconClass() != null) {
            I i = new I();
            i.setClass(decodeString(23759, 26919) + entry.getIconClass());
			a.addElement(i);
		}
		
		return a;
	}

	private Element buildSupportSection(ViewContext context) {
		Div support = new Div();
		support.setClass(decodeString(23757, 15473));
		
		if (containsEntry(courseContext.getType())) {
			support.addElement(buildSidebar(context));
		}
		return support;
	}

	private String buildFooter(ViewContext context) {
		ComponentSection footer = new ComponentSection(context.getBundle());
		footer.setHeading(decodeString(23795, 14929));
		footer.setContent(decodeString(23798, -30802));
		return footer.generate();
	}
	
	private Element buildSidebar(ViewContext context) {
		return sidebarRenderer.buildView(context);
	}

	private UrlBuilder getEntryUrl(ContactType entry) {
		return courseContext.getTypeOverrides().get(entry);
	}

	private boolean containsEntry(ContactType entry) {
		return courseContext.getTypeOverrides().keySet().contains(entry);
	}

	private static String toScriptCall(String functionName) {
		if (Validate.isBlank(functionName)) {
			return null;
		}
		
		return decodeString(23702, -15229) + functionName + decodeString(23709, -6586);
	}
	
	private LearningObject getCourseInfo() {
	    return courseContext.getSecondarySetup().getLearningObject();
	}

	private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the encoded string table from two packed sources.
    static {
        final String[] bucket = new String[127];
        int bucketIndex = 0;
        String start = "";
        int length = start.length();
        char buffer = '\u0011';
        int index = -1;
        int key = 218;
        boolean lastPart = false;
        for (;;) {
            index++;
            String part = start.substring(index, index + buffer);
            char[] chars = part.toCharArray();
            int i = 0;
            do {
                int salt;
                switch (i % 7) {
                    case 0: salt = 22; break;
                    case 1: salt = 76; break;
                    case 2: salt = 38; break;
                    case 3: salt = 103; break;
                    case 4: salt = 184; break;
                    case 5: salt = 138; break;
                    default: salt = 221; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ salt));
                i++;
            } while (i < chars.length);
            bucket[bucketIndex++] = new String(chars).intern();
            index += buffer;
            if (index < length) {
                buffer = start.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            start = "";
            length = start.length();
            buffer = '\u000f';
            index = -1;
            key = 205;
            lastPart = true;
        }
        encodedStrings = bucket;
        decodedStrings = new String[127];
        PAGE_CODE = decodeString(23785, 22725);
        INTERNAL_ID = decodeString(23731, 30984);
        PAGE_ID = decodeString(23725, 1368);
    }

    private static String decodeString(int code, int k) {
        int i = (code ^ 0x5CE1) & 0xFFFF;
        if (decodedStrings[i] == null) {
            char[] chars = encodedStrings[i].toCharArray();

            int mask = 0;
            switch (chars[0] & 0xFF) {
            case 0:
                mask = 252;
                break;
            case 1:
                mask = 123;
                break;
            case 2:
                mask = 18;
                break;
            case 3:
                mask = 184;
                break;
            case 4:
                mask = 21;
                break;
            case 5:
                mask = 73;
                break;
            case 6:
                mask = 161;
                break;
            case 7:
                mask = 213;
                break;
            case 8:
                mask = 187;
                break;
            case 9:
                mask = 60;
                break;
            case 10:
                mask = 45;
                break;
            case 11:
                mask = 1;
                break;
            case 12:
                mask = 235;
                break;
            case 13:
                mask = 251;
                break;
            case 14:
                mask = 255;
                break;
            case 15:
                mask = 82;
                break;
            case 16:
                mask = 89;
                break;
            case 17:
                mask = 8;
                break;
            case 18:
                mask = 207;
                break;
            case 19:
                mask = 37;
                break;
            case 20:
                mask = 126;
                break;
            case 21:
                mask = 6;
                break;
            case 22:
                mask = 79;
                break;
            case 23:
                mask = 87;
                break;
            case 24:
                mask = 34;
                break;
            case 25:
                mask = 130;
                break;
            case 26:
                mask = 186;
                break;
            case 27:
                mask = 218;
                break;
            case 28:
                mask = 57;
                break;
            case 29:
                mask = 216;
                break;
            case 30:
                mask = 178;
                break;
            case 31:
                mask = 38;
                break;
            case 32:
                mask = 62;
                break;
            case 33:
                mask = 97;
                break;
            case 34:
                mask = 237;
                break;
            case 35:
                mask = 148;
                break;
            case 36:
                mask = 221;
                break;
            case 37:
                mask = 208;
                break;
            case 38:
                mask = 11;
                break;
            case 39:
                mask = 110;
                break;
            case 40:
                mask = 233;
                break;
            case 41:
                mask = 19;
                break;
            case 42:
                mask = 7;
                break;
            case 43:
                mask = 174;
                break;
            case 44:
                mask = 185;
                break;
            case 45:
                mask = 52;
                break;
            case 46:
                mask = 188;
                break;
            case 47:
                mask = 137;
                break;
            case 48:
                mask = 154;
                break;
            case 49:
                mask = 98;
                break;
            case 50:
                mask = 100;
                break;
            case 51:
                mask = 10;
                break;
            case 52:
                mask = 47;
                break;
            case 53:
                mask = 168;
                break;
            case 54:
                mask = 240;
                break;
            case 55:
                mask = 163;
                break;
            case 56:
                mask = 80;
                break;
            case 57:
                mask = 156;
                break;
            case 58:
                mask = 65;
                break;
            case 59:
                mask = 22;
                break;
            case 60:
                mask = 131;
                break;
            case 61:
                mask = 55;
                break;
            case 62:
                mask = 93;
                break;
            case 63:
                mask = 74;
                break;
            case 64:
                mask = 81;
                break;
            case 65:
                mask = 127;
                break;
            case 66:
                mask = 212;
                break;
            case 67:
                mask = 25;
                break;
            case 68:
                mask = 30;
                break;
            case 69:
                mask = 214;
                break;
            case 70:
                mask = 236;
                break;
            case 71:
                mask = 199;
                break;
            case 72:
                mask = 59;
                break;
            case 73:
                mask = 191;
                break;
            case 74:
                mask = 56;
                break;
            case 75:
                mask = 114;
                break;
            case 76:
                mask = 17;
                break;
            case 77:
                mask = 106;
                break;
            case 78:
                mask = 150;
                break;
            case 79:
                mask = 9;
                break;
            case 80:
                mask = 115;
                break;
            case 81:
                mask = 152;
                break;
            case 82:
                mask = 176;
                break;
            case 83:
                mask = 83;
                break;
            case 84:
                mask = 194;
                break;
            case 85:
                mask = 2;
                break;
            case 86:
                mask = 5;
                break;
            case 87:
                mask = 16;
                break;
            case 88:
                mask = 4;
                break;
            case 89:
                mask = 209;
                break;
            case 90:
                mask = 254;
                break;
            case 91:
                mask = 135;
                break;
            case 92:
                mask = 160;
                break;
            case 93:
                mask = 243;
                break;
            case 94:
                mask = 138;
                break;
            case 95:
                mask = 66;
                break;
            case 96:
                mask = 181;
                break;
            case 97:
                mask = 119;
                break;
            case 98:
                mask = 211;
                break;
            case 99:
                mask = 159;
                break;
            case 100:
                mask = 210;
                break;
            case 101:
                mask = 200;
                break;
            case 102:
                mask = 196;
                break;
            case 103:
                mask = 13;
                break;
            case 104:
                mask = 23;
                break;
            case 105:
                mask = 157;
                break;
            case 106:
                mask = 217;
                break;
            case 107:
                mask = 234;
                break;
            case 108:
                mask = 229;
                break;
            case 109:
                mask = 134;
                break;
            case 110:
                mask = 205;
                break;
            case 111:
                mask = 125;
                break;
            case 112:
                mask = 61;
                break;
            case 113:
                mask = 245;
                break;
            case 114:
                mask = 108;
                break;
            case 115:
                mask = 222;
                break;
            case 116:
                mask = 29;
                break;
            case 117:
                mask = 15;
                break;
            case 118:
                mask = 70;
                break;
            case 119:
                mask = 94;
                break;
            case 120:
                mask = 147;
                break;
            case 121:
                mask = 50;
                break;
            case 122:
                mask = 95;
                break;
            case 123:
                mask = 197;
                break;
            case 124:
                mask = 28;
                break;
            case 125:
                mask = 46;
                break;
            case 126:
                mask = 102;
                break;
            case 127:
                mask = 33;
                break;
            case 128:
                mask = 227;
                break;
            case 129:
                mask = 203;
                break;
            case 130:
                mask = 101;
                break;
            case 131:
                mask = 201;
                break;
            case 132:
                mask = 179;
                break;
            case 133:
                mask = 250;
                break;
            case 134:
                mask = 39;
                break;
            case 135:
                mask = 63;
                break;
            case 136:
                mask = 226;
                break;
            case 137:
                mask = 32;
                break;
            case 138:
                mask = 167;
                break;
            case 139:
                mask = 230;
                break;
            case 140:
                mask = 31;
                break;
            case 141:
                mask = 164;
                break;
            case 142:
                mask = 68;
                break;
            case 143:
                mask = 91;
                break;
            case 144:
                mask = 118;
                break;
            case 145:
                mask = 224;
                break;
            case 146:
                mask = 175;
                break;
            case 147:
                mask = 96;
                break;
            case 148:
                mask = 172;
                break;
            case 149:
                mask = 129;
                break;
            case 150:
                mask = 88;
                break;
            case 151:
                mask = 140;
                break;
            case 152:
                mask = 26;
                break;
            case 153:
                mask = 86;
                break;
            case 154:
                mask = 0;
                break;
            case 155:
                mask = 239;
                break;
            case 156:
                mask = 173;
                break;
            case 157:
                mask = 153;
                break;
            case 158:
                mask = 69;
                break;
            case 159:
                mask = 116;
                break;
            case 160:
                mask = 202;
                break;
            case 161:
                mask = 58;
                break;
            case 162:
                mask = 193;
                break;
            case 163:
                mask = 215;
                break;
            case 164:
                mask = 219;
                break;
            case 165:
                mask = 195;
                break;
            case 166:
                mask = 228;
                break;
            case 167:
                mask = 151;
                break;
            case 168:
                mask = 182;
                break;
            case 169:
                mask = 107;
                break;
            case 170:
                mask = 162;
                break;
            case 171:
                mask = 145;
                break;
            case 172:
                mask = 92;
                break;
            case 173:
                mask = 189;
                break;
            case 174:
                mask = 249;
                break;
            case 175:
                mask = 204;
                break;
            case 176:
                mask = 238;
                break;
            case 177:
                mask = 109;
                break;
            case 178:
                mask = 144;
                break;
            case 179:
                mask = 136;
                break;
            case 180:
                mask = 77;
                break;
            case 181:
                mask = 120;
                break;
            case 182:
                mask = 146;
                break;
            case 183:
                mask = 76;
                break;
            case 184:
                mask = 155;
                break;
            case 185:
                mask = 3;
                break;
            case 186:
                mask = 248;
                break;
            case 187:
                mask = 170;
                break;
            case 188:
                mask = 190;
                break;
            case 189:
                mask = 247;
                break;
            case 190:
                mask = 244;
                break;
            case 191:
                mask = 49;
                break;
            case 192:
                mask = 223;
                break;
            case 193:
                mask = 112;
                break;
            case 194:
                mask = 78;
                break;
            case 195:
                mask = 128;
                break;
            case 196:
                mask = 51;
                break;
            case 197:
                mask = 99;
                break;
            case 198:
                mask = 24;
                break;
            case 199:
                mask = 72;
                break;
            case 200:
                mask = 192;
                break;
            case 201:
                mask = 105;
                break;
            case 202:
                mask = 139;
                break;
            case 203:
                mask = 54;
                break;
            case 204:
                mask = 124;
                break;
            case 205:
                mask = 42;
                break;
            case 206:
                mask = 177;
                break;
            case 207:
                mask = 242;
                break;
            case 208:
                mask = 103;
                break;
            case 209:
                mask = 149;
                break;
            case 210:
                mask = 12;
                break;
            case 211:
                mask = 67;
                break;
            case 212:
                mask = 183;
                break;
            case 213:
                mask = 35;
                break;
            case 214:
                mask = 232;
                break;
            case 215:
                mask = 84;
                break;
            case 216:
                mask = 165;
                break;
            case 217:
                mask = 44;
                break;
            case 218:
                mask = 166;
                break;
            case 219:
                mask = 142;
                break;
            case 220:
                mask = 113;
                break;
            case 221:
                mask = 132;
                break;
            case 222:
                mask = 104;
                break;
            case 223:
                mask = 141;
                break;
            case 224:
                mask = 14;
                break;
            case 225:
                mask = 36;
                break;
            case 226:
                mask = 40;
                break;
            case 227:
                mask = 133;
                break;
            case 228:
                mask = 43;
                break;
            case 229:
                mask = 122;
                break;
            case 230:
                mask = 41;
                break;
            case 231:
                mask = 53;
                break;
            case 232:
                mask = 225;
                break;
            case 233:
                mask = 246;
                break;
            case 234:
                mask = 85;
                break;
            case 235:
                mask = 231;
                break;
            case 236:
                mask = 121;
                break;
            case 237:
                mask = 117;
                break;
            case 238:
                mask = 71;
                break;
            case 239:
                mask = 171;
                break;
            case 240:
                mask = 241;
                break;
            case 241:
                mask = 253;
                break;
            case 242:
                mask = 206;
                break;
            case 243:
                mask = 158;
                break;
            case 244:
                mask = 48;
                break;
            case 245:
                mask = 75;
                break;
            case 246:
                mask = 180;
                break;
            case 247:
                mask = 111;
                break;
            case 248:
                mask = 220;
                break;
            case 249:
                mask = 143;
                break;
            case 250:
                mask = 90;
                break;
            case 251:
                mask = 64;
                break;
            case 252:
                mask = 198;
                break;
            case 253:
                mask = 20;
                break;
            case 254:
                mask = 169;
                break;
            default:
                mask = 27;
                break;
            }
            
            int k0 = (k & 0xFF) - mask;
            if (k0 < 0) k0 += 256;
            int k1 = ((k & 0xFFFF) >>> 8) - mask;
            if (k1 < 0) k1 += 256;
            
            for (int p = 0; p < chars.length; p++) {
                if (p % 2 == 0) {
                    chars[p] = (char) (chars[p] ^ k0);
                    k0 = ((k0 >>> 3) | (k0 << 5)) ^ (chars[p]);
                    k0 = k0 & 0xFF;
                }
                else {
                    chars[p] = (char) (chars[p] ^ k1);
                    k1 = ((k1 >>> 3) | (k1 << 5)) ^ (chars[p]);
                    k1 = k1 & 0xFF;
                }
            }
            decodedStrings[i] = new String(chars).intern();
        }
        return decodedStrings[i];
    }

}
