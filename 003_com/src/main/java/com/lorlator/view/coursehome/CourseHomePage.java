package com.lorlator.view.coursehome;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.html.HtmlEscapers;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.delivery.ContactType;
import com.lorlator.appl.course.delivery.CourseAttributes;
import com.lorlator.appl.course.delivery.CourseRunConfig;
import com.lorlator.appl.course.delivery.CourseLesson;
import com.lorlator.appl.course.delivery.DeliveryItem;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseBanner;
import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.html.HtmlHelper;
import com.lorlator.screen.HeadingLevel;
import com.lorlator.util.EKPDate;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.ProgressContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.PageType;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.component.fieldset.ComponentFieldSetBuilder;
import com.lorlator.view.component.popup.MessageBox;
import com.lorlator.view.component.widgets.ComponentSection;
import com.lorlator.view.component.widgets.ComponentType;
import com.lorlator.view.widget.ColumnCell;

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

/**
 * Course home page showing the course header, the section links and the selected section.
 */
public class CourseHomePage extends BasePage {
    
    public static final int imageWidth = 100;
    public static final int imageHeight = 100;

    private final CourseRunConfig courseState;
    private final StringUtil viewBuilder;
    private final com.lorlator.appl.progress.ProgressEntry progressEntry;
    private final boolean readOnly;
    private final ViewContext requestContext;
    
    /**
     * Initializes page
     * 
     * @param context request context
     * @param courseState course state object
     * @param viewBuilder view builder
     * @param progressEntry progress entry
     * @param readOnly read-only flag
     */
    public CourseHomePage(ViewContext context,
            CourseRunConfig courseState,
            StringUtil viewBuilder,
            com.lorlator.appl.progress.ProgressEntry progressEntry,
            boolean readOnly) {
        requestContext = context;
        this.courseState = courseState;
        this.viewBuilder = viewBuilder;       
        this.progressEntry = progressEntry;
        this.readOnly = readOnly;
        setFullPage(!courseState.isLocked());
    }

    @Override
    protected void appendCssFileNames(List<String> fileNames) {
    }

    private boolean isSectionVisible(com.lorlator.appl.course.delivery.ContactType type) {
        if ((courseState.getType() == com.lorlator.appl.course.delivery.ContactType.OVERVIEW) &&
                (courseState.getContext().getModule() == com.lorlator.appl.allocation.Module.LEARNING_PATH)) {
            return type.isVisibleTo(requestContext.getAccessControl(),
                    requestContext.getContextManager().getSiteSettings(),
                    requestContext.getContextManager().getSystemSettings());
            
        } else {
            return (type == courseState.getType());
        }
    }
    
    @Override
    protected void configureQuery(JQuery query, ViewContext context) {
        query.
            ui().dialog().
                messageBar(context).
            stickySidebar().
                jMessage(context).
            validation(context).
            shortDesc().
            eSign(context).
            justAnotherTooltip();

        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.FILE_SHARE_AREA)) {
            query.ajaxUpload();
        }
        
        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.PEER_COMMENTS)) {
            query.barRating();
        }
        
        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.RECORDS_TRANSCRIPTS)) {
            query.
                spinner().
                datePicker();
        }
    }

    @Override
    public void appendJavaScriptFileNames(List<String> fileNames) {
        fileNames.add(decodeString(-29568, -24113));
        fileNames.add(decodeString(-29563, -23737));
        fileNames.add(decodeString(-29441, -8346));
        fileNames.add(decodeString(-29485, -30214));
        fileNames.add(decodeString(-29490, -18793));
        fileNames.add(decodeString(-29469, 1814));

        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.OVERVIEW)) {
            fileNames.add(decodeString(-29551, -15982));
            fileNames.add(decodeString(-29453, -32387));
        }
        
        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.CONTACT_MY_INSTRUCTORS) ||
            isSectionVisible(com.lorlator.appl.course.delivery.ContactType.CONTACT_MY_LEARNING_GROUP)) {
            fileNames.add(decodeString(-29517, -8144));
        }

        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.FILE_SHARE_AREA)) {
            fileNames.add(decodeString(-29547, -9060));
            fileNames.add(decodeString(-29463, 31497));
        }
        
        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.OVERVIEW) ||
                isSectionVisible(com.lorlator.appl.course.delivery.ContactType.NEWS)) {
            fileNames.add(decodeString(-29504, 19898));
        }
        
        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.PEER_COMMENTS)) {
            fileNames.add(decodeString(-29447, 4186));
        }

        if (isSectionVisible(com.lorlator.appl.course.delivery.ContactType.RECORDS_TRANSCRIPTS)) {
            fileNames.add(decodeString(-29472, -1989));
            fileNames.add(decodeString(-29502, -30294));
        }
    }

    @Override
    protected void formatHTMLHeader(ViewContext context) {
        if (courseState.isLocked() == false) {
            super.formatHTMLHeader(context);
        }
        appendHeaderContent(context);
    }

    @Override
    protected boolean isHeadingEnabled() {
        return (courseState.isEnabled());
    }

    @Override
    protected PageType getPageType() {
        return PageType.KNOWLEDGE_CENTER;
    }

    @Override
    protected String getPageName() {
        return (decodeString(-29566, -4803));
    }

    @Override
    protected void formatHeading(ViewContext context) {
        if (courseState.isEnabled()) {
            context.getPageBuffer().append(new Span(getTitle(context)));
        }
    }

    @Override
    protected String getTitle(ViewContext context) {
        return context.getBundle().getString(decodeString(-29523, -31745));
    }

    @Override
    protected void formatBody(ViewContext context) {
        context.getPageBuffer().append(buildContent(context));
    }
    
    /**
     * builds content string
     * @param context Servlet context
     * @return content string
     */
    public String buildContent(ViewContext context) {
        StringBuilder sb = new StringBuilder();
        
        Div contentDiv = new Div();
        contentDiv.setClass(decodeString(-29480, -29236));
        contentDiv.addElement(FormFields.hiddenField(decodeString(-29535, -160), decodeString(-29535, -160), context.siteRootAbsoluteUrl().toString()));
        contentDiv.addElement(buildHeaderBlock(context));
        contentDiv.addElement(buildActionsList(context));
        contentDiv.addElement(buildStatusBlock(context));  
        contentDiv.addElement(buildRequestLinks(context));
        contentDiv.addElement(buildNoticeBox(context));
       
        sb.append(contentDiv);
        return sb.toString();
    }
    
    protected Element buildRequestLinks(ViewContext context) {

        Div tabWrapper = new Div();
        if (courseState.isReviewed()) {
            tabWrapper.setID(decodeString(-29538, -21311));
            tabWrapper.addElement(FormFields.element(decodeString(-29458, -23195), ""));
            tabWrapper.addElement(FormFields
                    .link(decodeString(-29507, 31371))
                    .addAttribute(
                            decodeString(-29466, 21154),
                            HtmlEscapers.htmlEscaper().escape(
                                    context.getTransactionUrl(decodeString(-29499, 7979)))));
            tabWrapper.addElement(FormFields.text(context.getBundle().getString(decodeString(-29497, 6297))));
            
            // certification
            com.lorlator.appl.certification.CertificationBinding binding = courseState.getReport();
            if (binding != null) {
                tabWrapper.addElement(FormFields
                    .link(decodeString(-29454, 3290))
                    .addAttribute(
                            decodeString(-29466, 21154),
                            HtmlEscapers.htmlEscaper().escape(
                                    context.getTransactionUrl(decodeString(-29479, -22458)))));
                
                tabWrapper.addElement(FormFields.text(context.getBundle().getString(decodeString(-29561, -27669))));
                
                SignatureRecord signature = binding.getSignature();
    
                com.lorlator.net.UrlBuilder url =
                    com.lorlator.view.assignment.links.AssignmentUrls.buildUrl(
                            false,
                            context.assignmentId().orNull(),
                            context.getUserSession().getAssignment(
                                    context.assignmentId().orNull()),
                                    signature,
                                    binding.getCertification());
                
                if (url != null) {
                    String signatureDesc = context.getTitleAndIdFormat().format(
                            new com.lorlator.util.TitleAndId(signature.getTitle(),
                                    signature.getId()));
                    
                    
                    ColumnCell iconCol =
                        new ColumnCell(
                                context.getDocumentRoot() + com.lorlator.util.file.FileTypes.FT_PDF.getIconPath(), "");
                    iconCol.setClass(decodeString(-29468, 5346));
    
                    A anchor = new A("", iconCol.toString() + signatureDesc);
                    anchor.setClass(decodeString(-29486, -10039));
                    anchor.setOnClick(
                            decodeString(-29528, -16249) + url.toString() +
                            decodeString(-29527, -14778));
    
                    Div contentDiv = new Div();
                    contentDiv.addElement(anchor);
                    contentDiv.setClass(decodeString(-29451, -11961));
                    tabWrapper.addElement(contentDiv);
                }
            }
        }        
        
        return tabWrapper;        
    }
    
    private Element buildHeaderBlock(ViewContext context) {
        Div headerBlock = new Div();
        headerBlock.addAttribute(decodeString(-29493, 11809), courseState.getContext().getId());

        boolean imageAdded = buildImageSection(headerBlock, context);
        addHeadingSection(headerBlock, context);
        addMetaSection(headerBlock, context);
        addCourseSection(headerBlock, context);
        addCategory(headerBlock, context);
        addActionSection(headerBlock, context);
        addComponents(headerBlock, context);
        headerBlock.setClass(decodeString(-29530, -18129) + (imageAdded ? "" : decodeString(-29461, 32556)));
        return headerBlock;
    }
    
    void addComponents(Div headerBlock, ViewContext context) {
        if (courseState.getContext().getImageOption().getDisplaySettings().showsFlags()) {
            Div row = new Div();
            row.setClass(decodeString(-29559, -7823));
            for (com.lorlator.view.course.items.CourseNoteItem item : FluentIterable.from(courseState.getFlags()).filter(com.lorlator.view.course.items.CourseNoteItem.class)) {
                String htmlState = item.render(context, new com.lorlator.appl.image.ImageContext());
                if (!StringUtils.isBlank(htmlState)) {
                    row.addElement(htmlState);
                }
            }
            headerBlock.addElement(row);
            return;
        }
        
        Optional<com.lorlator.view.course.items.CourseActionBlock> optAction =
                FluentIterable
                    .from(courseState.getFlags())
                    .filter(com.lorlator.view.course.items.CourseActionBlock.class)
                    .first();
        if (optAction.isPresent()) {
            if (optAction.get().isVisible()) {
                headerBlock.addElement(
                        optAction.get().render(
                                context,
                                courseState.getSecondarySetup().id));
            }
        }
    }
    
    
    /**
     * Shared resolution of course image
     * @param context View context
     * @param imageOption image options
     * @param imagePath image path
     * @return image URL
     */
    public static String resolveImage(ViewContext context,
            com.lorlator.appl.image.ImageOption imageOption,
            String imagePath) {
        return (imageOption.getDisplaySettings().getMode() ==
                    com.lorlator.appl.image.ImageMode.SHOW) ?
                    DefaultImageResolver.resolveCustom(context.getContextManager(),
                            imageOption.getImageSettings(),
                            imagePath) :
                    DefaultImageResolver.resolveDefault(context.getContextManager(),
                            imagePath);
    }
    
    
    protected boolean buildImageSection(Div headerBlock, ViewContext context) {
        com.lorlator.appl.image.ImageOption imageOption = courseState.getContext().getImageOption();
        if (imageOption.getDisplaySettings().getMode() == com.lorlator.appl.image.ImageMode.DO_NOT_SHOW) {
            return false;
        }
        
        Div imageCol = new Div();
        imageCol.setClass(decodeString(-29465, -5886));
        String imageUrl = resolveImage(
                context,
                imageOption,
                courseState.getContext().getImagePath());            
        
        ColumnCell imageImg = new ColumnCell(imageUrl, 0, "");
        imageImg.setWidth(imageWidth);
        imageImg.setHeight(imageHeight);
        imageCol.addElement(imageImg);
        headerBlock.addElement(imageCol);
        return true;
    }

    protected void addHeadingSection(Div element, ViewContext context) {
        String courseTitle = context.getTitleAndIdFormat().format(
                courseState.getPrimarySetup().getTitleItem());
        MultiPartElement hdg = context.getLayout().getHeadingElement(courseTitle, HeadingLevel.H3, HeadingLevel.H2);
        hdg.setClass(decodeString(-29474, -5077));
        element.addElement(hdg);
    }
    
    protected void addMetaSection(Div headerBlock, ViewContext context) {
        P metaBlock = HtmlHelper.createParagraph();
        metaBlock.setClass(decodeString(-29546, -4155));
        addStatus(metaBlock, context);
        metaBlock.addElement(decodeString(-29514, 10182));
        addOwnerSpan(metaBlock, context);
        metaBlock.addElement(decodeString(-29514, 10182));
        addProgressInfo(metaBlock, context);
        addPendingSpan(metaBlock, context);
        Integer cost = courseState.getPrimarySetup().cost;
        if ((cost != null) && (cost > 0)) {
            String displayText =
                    MessageFormat.format(
                            context.getBundle().getString(decodeString(-29542, -20011)),
                            cost);
            metaBlock.addElement(decodeString(-29514, 10182));
            metaBlock.addElement(
                    FormFields.iconLabel(
                            decodeString(-29487, 12229),
                            (ComponentType) null,
                            displayText,
                            (String) null));
        }
        headerBlock.addElement(metaBlock);
    }
    
    protected void addCourseSection(Div headerBlock, ViewContext context) {
        Div descBlock = new Div();
        
        String description;
        if (courseState.getPolicy() != null) {
            description = courseState.getPolicy().getDescription();
        } else if (courseState.isFinished()) {
            description = courseState.getContext().getDescription();
        } else {
            description = getCourseSettings().getDescription();        	
        }
        
        if (!Validate.isBlank(description)) {
            descBlock.setClass(decodeString(-29562, 25085));
            descBlock.addElement(
            		FormFields.formatText(description));
        } else {
            descBlock.setClass(decodeString(-29471, -9002));
            descBlock.addElement("");
        }
        headerBlock.addElement(descBlock);
    }
    
    protected void addStatus(P metaBlock, ViewContext context) {
        metaBlock.addElement(courseState.getPrimarySetup().getModule().getLabel(context.getLocale()));
    }   

    protected void addOwnerSpan(P metaBlock, ViewContext context) {
    	LearningObject moduleConfig = courseState.getPrimarySetup().getLearningObject();
        Span span = new Span(moduleConfig.getDisplayName(context.getContextManager()).localize(context.getLocale()));
        span.setClass(decodeString(-29515, 29695));
        metaBlock.addElement(span);
    }
    
    protected String formatDate(Timestamp date, Course2 config, ViewContext context) {
        return EKPDate.showDate(date, true, true, context.getLocale(), context.calendarFactory(), true);
    }
    
    protected String formatCourseDate(Timestamp date, Course2 config, ViewContext context) {
        return EKPDate.showCourseDate(
        		date,
        		config.getDateMode(),
        		config.getModule(),
        		context.calendarFactory(),
        		context.getLocale());
    }

    protected String formatCourseDateTime(Timestamp date, Course2 config, ViewContext context) {
        return EKPDate.showCourseDate(
        		date,
        		config.getDateMode(),
        		config.getModule(),
        		context.calendarFactory(),
        		context.getLocale());
    }
    
    void addProgressInfo(P metaBlock, ViewContext context) {
    	Course2 course = courseState.getSecondarySetup();
    	Span dueDateSpan = com.lorlator.view.course.CourseFormatter.buildDueDateSpan(
    			context,
    			course.getModule(),
    			course.getDueDate(),
    			context.timeZone().getID());
        if (dueDateSpan != null) {
        	metaBlock.addElement(dueDateSpan);
        	metaBlock.addElement(decodeString(-29514, 10182));
        }

        ProgressContext progress = new ProgressContext(progressEntry, course);
        String statusDate =
                progress.formatDate(
                        context.getBundle(),
                        context.getLocale(),
                        context.calendarFactory());
        Span statusSpan =
        		com.lorlator.view.progress.ProgressStatusFormatter.buildStatusSpan(
        				courseState.getPrimarySetup().id,
        				context,
                        statusDate, 
                        true,
                        progress.getState(),
                        readOnly);
        if (statusSpan != null) {
        	metaBlock.addElement(statusSpan);
        }

        Span completeDateSpan = com.lorlator.view.course.CourseFormatter.buildCompletionDateSpan(
        		context,
                course.getModule(),
                course.getCompletionDate(),
                course.getCompletionTime(),
                context.timeZone().getID());
        if (completeDateSpan != null) {
        	metaBlock.addElement(decodeString(-29514, 10182));
        	metaBlock.addElement(completeDateSpan);
        }
    }
    
    protected void addPendingSpan(P metaBlock, ViewContext context) {
    	if (!courseState.getPrimarySetup().isPendingApproval()) {
    		return;
    	}
    	
        Span approvalSpan = new Span();
        approvalSpan.setClass(decodeString(-29475, -13080));
        Span approvalImg = new Span();
        approvalImg.setClass(decodeString(-29518, 23703));
        approvalSpan.addElement(approvalImg);
        approvalSpan.addElement(context.getBundle().getString(decodeString(-29470, 5927)));
        metaBlock.addElement(decodeString(-29514, 10182));
        metaBlock.addElement(approvalSpan);
    }
    
    protected void addCategory(Div headerBlock, ViewContext context) {
        Div itemtypeDiv = new Div();
        itemtypeDiv.setClass(decodeString(-29505, -32376));
        Div typeDiv = new Div();
        typeDiv.setClass(decodeString(-29509, -15399));
        typeDiv.addElement(
        		com.lorlator.view.course.CourseFormatter.buildTypeElement(
        				courseState.getSecondarySetup().getDeliveryType(),
        				context.getBundle()));
        itemtypeDiv.addElement(typeDiv);
        headerBlock.addElement(itemtypeDiv);
    }
    
    protected void addActionSection(Div headerBlock, ViewContext context) {
        Div actionDiv = new Div();
        actionDiv.setClass(decodeString(-29537, 8967));

        addJoinButton(actionDiv, context);
        addInfoLink(context, actionDiv);
        addCourseLinks(context, actionDiv);
        addListLink(context, actionDiv);
        if (courseState.getSecondarySetup().showBanner) {
            actionDiv.addElement(
                    new CourseBanner(courseState.getSecondarySetup().id).render(context));
        }
        
        headerBlock.addElement(actionDiv);
    }
    
    private void addInfoLink(ViewContext requestContext, Div actionDiv) {
    	Div div = new Div();
    	div.setClass(decodeString(-29525, -28760));
        div.setTitle(requestContext.getBundle().getString(decodeString(-29519, 13742)));

    	A anchor = new A(decodeString(-29512, -26970));
        anchor.addAttribute(decodeString(-29557, -22267), decodeString(-29533, -11039));
        anchor.addAttribute(decodeString(-29459, -18292), false);
        anchor.setClass(decodeString(-29442, -22005));
        
        anchor.addElement(com.lorlator.view.component.widgets.ComponentType.INFO.element());
        anchor.addElement(
                com.lorlator.view.component.widgets.ComponentType.TRIANGLE_SOUTH.elementWithClass(decodeString(-29488, 8793)));
        anchor.addAttribute(
                decodeString(-29482, 31275),
                requestContext.getBundle().getString(decodeString(-29519, 13742)));
        
        div.addElement(anchor);
        addDetailsTable(div, requestContext);
        actionDiv.addElement(div);
    }
    
    private void addCourseLinks(ViewContext requestContext, Div actionDiv) {

        Enrollment enrollment = (courseState.getContext());
        if (enrollment.getModule().isComposite()) {
            com.lorlator.appl.allocation.CourseSession enrollmentWrapper =
                ((CompositeEnrollment) enrollment).findSession(courseState.getSecondarySetup().sessionId);
            actionDiv.addElement(
                com.lorlator.view.course.links.ElementBuilder.buildCourseLinks(
                    requestContext, courseState.getSecondarySetup().getModule(),
                    courseState.getSecondarySetup().getDeliveryType(),
                    courseState.getSecondarySetup().getDateMode(), courseState.getItems(),
                    com.lorlator.view.course.links.ElementBuilder.buildSessionLinks(requestContext, enrollmentWrapper,
                        courseState.getLabels(), true), courseState.getLabels()));
        }
    } 
    
    private void addListLink(ViewContext requestContext, Div parent) {
        if (!courseState.getItems().isEmpty()) {
        	Div div = new Div();
        	div.setClass(decodeString(-29540, 7719));
        	A anchor = new A(decodeString(-29512, -26970));
            anchor.setClass(decodeString(-29478, -17176));
            
            anchor.addElement(com.lorlator.view.component.widgets.ComponentType.ICON_LIST.elementWithClass(decodeString(-29532, -15209)));
            anchor.addAttribute(
                    decodeString(-29482, 31275),
                    requestContext.getBundle().getString(decodeString(-29552, -26680)));
            anchor.addElement(requestContext.getBundle().getString(decodeString(-29552, -26680)));
            anchor.addElement(
            		com.lorlator.view.component.widgets.ComponentType.TRIANGLE_SOUTH.elementWithClass(decodeString(-29488, 8793)));
            anchor.addAttribute(decodeString(-29557, -22267), decodeString(-29533, -11039));
            anchor.addAttribute(decodeString(-29459, -18292), false);
            div.addElement(anchor);

    		boolean allComplete = addPrerequisiteList(requestContext, div);
    		if (!allComplete) {
	            ColumnCell completeImage = new ColumnCell(requestContext
	            		.getLayout()
	            		.getDocumentRoot()
	                    + decodeString(-29491, 19413), 0, "");
	            completeImage.setClass(decodeString(-29531, 22171));
	            anchor.addElement(completeImage);
    		}
    		
    		parent.addElement(div);
        }
    }
    
    protected void addJoinButton(Div rightCol, ViewContext context) {
    	com.lorlator.appl.allocation.Module module = courseState.getPrimarySetup().getModule();
        if (!courseState.isPublished()) {
        	return;
        }
        String key = courseState.getSecondarySetup().id;
        String paramsStr = 
        		com.lorlator.view.course.links.ElementBuilder.buildLaunchParameters(
                        context.getBaseUrl(),
                        key,
                        module,
                        courseState.getPrimarySetup().sessionId,
                        courseState.getPrimarySetup().launchMode,
                        !courseState.isLocked(),
                        courseState.getPlan());
        Enrollment enrollment = courseState.getContext();

        String encodedKey = context.encryptStringParameter(key);

        String onClick = 
                com.lorlator.view.course.links.ElementBuilder.buildLaunchScript(
                        context.getContextManager(),
                        enrollment,
                        paramsStr,
                        encodedKey,
                        decodeString(-29543, 32081),
                        decodeString(-29444, -15834),
                        context.getBundle());
        Button button = new Button();
        button.setClass(decodeString(-29500, -24953));
        button.addElement(context.getBundle().getString(decodeString(-29549, 13657)));
        
        StringBuilder js = new StringBuilder();
        if (courseState.isHidden()) {
            String hidden = context.getBundle().getString(decodeString(-29443, -2481));
            if (context.getBundle().containsKey(decodeString(-29443, -2481)) && (!hidden.isEmpty())) {
	            js.append(decodeString(-29554, 8281));
	            js.append(hidden);
	            js.append(decodeString(-29483, -671));
	        }
        }
        js.append(onClick);
        button.setOnClick(js.toString());
        button.addAttribute(decodeString(-29448, 23161), enrollment.getId());
        button.addAttribute(
                decodeString(-29482, 31275), 
                context.getBundle().getString(decodeString(-29565, -12701)));
        rightCol.addElement(button);        
    }
    
    private void addDetailsTable(Div shadowBox, ViewContext context) {

    	boolean isExternal = context.getContextManager().getSiteSettings().getExternalOption().isEnabled();
    	
    	Div shadowContent = new Div();
        shadowContent.setClass(decodeString(-29473, 20262));
        shadowContent.setStyle(decodeString(-29560, -6184));

        Div courseDetailDiv = new Div();
        ResourceBundle bundle = context.getBundle();
        ComponentFieldSetBuilder tableBuilder = new ComponentFieldSetBuilder(bundle, "");

        tableBuilder.setLegend(decodeString(-29548, 20771));

        String displayDate =
        		formatDate(
        				courseState.getSecondarySetup().getDisplayDate(),
        				courseState.getSecondarySetup(),
        				context);
        tableBuilder.addRow(
                bundle.getString(decodeString(-29526, -7884)),
                displayDate);

        String createDate =
        		formatCourseDate(
        				courseState.getSecondarySetup().getCreateDate(),
        				courseState.getSecondarySetup(),
        				context);
        tableBuilder.addRow(
                bundle.getString(decodeString(-29524, -16386)),
                createDate);

        
        String regDate =
        		formatCourseDateTime(
        				(progressEntry != null) ? progressEntry.getDate() : courseState.getSecondarySetup().getRegistrationDate(),
	        			courseState.getSecondarySetup(),
	        			context);
        tableBuilder.addRow(
                bundle.getString(decodeString(-29536, -25602)),
                regDate);

        tableBuilder.addRow(
                bundle.getString(decodeString(-29534, 4961)),
                courseState.getPrimarySetup().reference.toString());

        addRowIfEnabled(tableBuilder, context, isExternal);
        
        String courseLength = getCourseSettings().getDisplayName(context.getContextManager()).localize(context.getLocale());
        tableBuilder.addRow(bundle.getString(decodeString(-29462, -3996)), courseLength);

        addSkinRow(tableBuilder, context);
        addCategoriesRow(tableBuilder, context);
        addDescriptionRow(tableBuilder, context);
        addKeywordsRow(tableBuilder, context);
        addLanguageRow(tableBuilder, context, isExternal);
        addWikiRow(tableBuilder, context, isExternal);
        addFooterRow(tableBuilder, context, isExternal);
        
        courseDetailDiv.addElement(tableBuilder.generate());
        addPeerComments(courseDetailDiv, context, bundle);
        shadowContent.addElement(courseDetailDiv);
        shadowBox.addElement(shadowContent);
    }

        private void addPeerComments(Div shadowContent,
                                                  ViewContext context,
                                                  ResourceBundle bundle) {
        if (hasEntry(com.lorlator.appl.course.delivery.ContactType.PEER_COMMENTS)) {
            Div peerCommets = new Div();
            peerCommets.setClass(decodeString(-29550, -2794));
            
            StringBuilder commentsStr = new StringBuilder();
            com.lorlator.tx.catalog1.CatalogTextBuilder.appendComments(
                    bundle,
                    commentsStr,
                    courseState.getComments(),
                    bundle.getString(decodeString(-29544, 28864)),
                    context.getDocumentRoot());
            
            P comments = HtmlHelper.createTextParagraph(commentsStr.toString());
            comments.setClass(decodeString(-29445, 16697));
            peerCommets.addElement(comments);
    
            String commentCount =
                    MessageFormat.format(
                            bundle.getString(decodeString(-29508, 25287)),
                            courseState.getComments().count);
            String altTitle = 
                    MessageFormat.format(
                            bundle.getString(decodeString(-29450, 5412)), 
                            bundle.getString(decodeString(-29484, 15031)));
            A anchor = new A(decodeString(-29512, -26970), commentCount);
            anchor.addAttribute(
                    decodeString(-29456, -13953), 
                    com.lorlator.appl.course.delivery.ContactType.PEER_COMMENTS.getTarget());
            anchor.addAttribute(decodeString(-29482, 31275), commentCount + " " + altTitle);
            peerCommets.addElement(HtmlHelper.wrapInParagraph(anchor));
            shadowContent.addElement(peerCommets);
        }
    }    
    
    protected void addRowIfEnabled(
    		ComponentFieldSetBuilder tableBuilder,
            ViewContext context,
            boolean isExternal) {
        
        if (context.getContextManager().getSiteSettings().getStatusOption().isEnabled()
                && (courseState.getContext().getStatus() != 0 || isExternal)) {
            String statusStr = "status." + courseState.getContext().getStatus();
            tableBuilder.addRow(
                    context.getBundle().getString(decodeString(-29495, -19242)),
                    context.getBundle().getString(statusStr));
        }
    }    
    
    protected void addSkinRow(ComponentFieldSetBuilder tableBuilder,
            ViewContext context) {
        String skin = courseState.getContext().getSkin();
        Module module =
                courseState.getContext().getModule();
        if (!StringUtils.isBlank(skin) &&
            (!skin.equals(decodeString(-29553, -8621)) ||
             context.getContextManager().getSiteSettings().getExternalOption().isEnabled()) &&
            !module.isClassroomBased()) {
            String skinStr = "skin." + skin;
            tableBuilder.addRow(
                    context.getBundle().getString(decodeString(-29503, -3792)),
                    context.getBundle().getString(skinStr));
        }
    }    
    
    protected void addLanguageRow(ComponentFieldSetBuilder tableBuilder,
                                               ViewContext context,
                                               boolean isExternal) {
        Enrollment enrollment = (courseState.getContext());
        com.lorlator.config.context.ContextSettings settings = context.getContextManager().getSystemSettings();
    	com.lorlator.view.util.WikiLinkBuilder
		factory = new com.lorlator.view.util.WikiLinkBuilder(
    			settings,
    			context.getBundle());
    	String language = factory.resolvePage(enrollment);
        if (context
        		.getUserSession()
        		.getPermissions()
        		.has(Permission.WIKI_MENU) &&
        	enrollment.getWikiAccessMode() != WikiAccessMode.CONFLUENCE_USERS_ONLY) {

            if ((!Strings.isNullOrEmpty(language)) || (isExternal)) {
                String wikiUrl = null;
                if (!Strings.isNullOrEmpty(language)) {
                	wikiUrl = factory.buildUrl(language, enrollment.getWikiSpace());
                }
                tableBuilder.addRow(
                        context.getBundle().getString(decodeString(-29501, -15203)),
                        wikiUrl);
            }
        }
    }    

    protected void addWikiRow(ComponentFieldSetBuilder tableBuilder,
            ViewContext context,
            boolean isExternal) {

        String wiki = (courseState.getPolicy() == null) ? 
                courseState.getContext().getWikiText() : courseState.getPolicy().getWikiText();
        if (!(Validate.isBlank(wiki) && !isExternal)) {
            
            tableBuilder.addRow(
                    context.getBundle().getString(decodeString(-29467, -29571)),
                    FormFields.formatText(wiki));
        }
    }

    protected void addCategoriesRow(ComponentFieldSetBuilder tableBuilder,
            ViewContext context) {
        
        String categories;
        if (courseState.isFinished()) {
            categories = courseState.getContext().getCategories();
        } else {
            categories = getCourseSettings().getCategories();        	
        }
        
        if (!Validate.isBlank(categories)) {
            tableBuilder.addRow(
                    context.getBundle().getString(decodeString(-29449, 4336)),
                    categories);
        }
    }

    protected void addDescriptionRow(ComponentFieldSetBuilder tableBuilder,
            ViewContext context) {
        List<String> description;
        if (courseState.getPolicy() != null) {
            description = courseState.getPolicy().getDescriptionLines();
        } else if (courseState.isFinished()){
            description = courseState.getContext().getDescriptionLines();
        } else {
            description = getCourseSettings().getDescriptionLines();
        }
        String[] courseDescription = description.toArray(new String[description.size()]);
        if ((courseDescription.length != 0 &&
                !Validate.isBlank(courseDescription[0]))) {
            tableBuilder.addRow(
                    context.getBundle().getString(decodeString(-29520, 7771)),
                    buildListElement(courseDescription).toString());
        }
    }
    
    private Element buildListElement(String[] itemArray) {
        ElementContainer ret = new ElementContainer();

        if (itemArray.length > 0) {
            UL keywordList = new UL();
            for (String keyword : itemArray) {
                if ((keyword != null) &&
                        (keyword.length() > 0)) {
                    keywordList.addElement(
                            new LI(keyword));
                }
            }
            ret.addElement(keywordList);
        }
        return ret;
    }
    
    protected void addKeywordsRow(ComponentFieldSetBuilder tableBuilder,
            ViewContext context) {
        Enrollment item = courseState.getContext();
        String[] keywords;
        if (courseState.getPolicy() != null) {
            keywords = courseState.getPolicy().getKeywords().toArray(
                    new String[courseState.getPolicy().getKeywords().size()]);
        } else if (courseState.isFinished()) {
            keywords = item.getKeywords();
        } else {
            keywords = getCourseSettings().getKeywords().toArray(
            		new String[getCourseSettings().getKeywords().size()]);
        }
        
        boolean isExternal = context.getContextManager().getSiteSettings().getExternalOption().isEnabled();
        
        if ((!item.getModule().isFolder()) && ((keywords.length != 0 &&
                (!Validate.isBlank(keywords[0]))) || isExternal)) {
            tableBuilder.addRow(
                    context.getBundle().getString(decodeString(-29489, -4388)),
                    buildListElement(keywords).toString());
        }
    }    

    protected void addFooterRow(ComponentFieldSetBuilder tableBuilder,
            ViewContext context, boolean isExternal) {
        String footer;
        if (courseState.isFinished()) {
            footer = courseState.getContext().getFooter();
        } else {
            footer = getCourseSettings().getFooter();
        }
        
        if ((!Validate.isNull(footer)) || isExternal) {
            tableBuilder.addRow(
                    context.getBundle().getString(decodeString(-29555, 24670)),
                    footer);
        }
    }    
    
    private boolean addPrerequisiteList(ViewContext context, Div parent) {

    	Div prerequisiteDiv = new Div();
        boolean allComplete = true;
        prerequisiteDiv.setClass(decodeString(-29477, -28245));
        prerequisiteDiv.setStyle(decodeString(-29560, -6184));
        
        UL prerequisiteList = new UL();
        prerequisiteList.setClass(decodeString(-29513, 24860));
        prerequisiteDiv.addElement(prerequisiteList);
        P prerequisiteLabel = HtmlHelper.createParagraph();
        prerequisiteLabel.addElement(context.getBundle().getString(decodeString(-29457, 1367)));
        prerequisiteList.addElement(prerequisiteLabel);
        
        for (CourseLesson item : courseState.getItems()) {
        	if (allComplete && !item.isFirst()) {
        		allComplete = false;
        	}
            
            LI lineItem = new LI();
            A link = new A();
            link.setClass(decodeString(-29481, 23402));
            link.setHref(decodeString(-29512, -26970));
            String onClickEvent = item.getNotes();
            if (Validate.isBlank(onClickEvent)) {
            	onClickEvent = wrapLabel(item.getId());
            }
            link.setOnClick(onClickEvent);
            link.addElement(item.getTitle(context.getLocale()));
            
            Span image = new Span();
            image.setClass(decodeString(-29452, 15698));
            if (item.isFirst()) {
                image.addElement(
                		com.lorlator.view.component.widgets.ComponentType.CHECK.element());
            } else {
            	String altText = String.valueOf(item.getOrder());
            	
            	if (CourseAttributes.PREREQUISITE.name().equals(item.getKind())) {
                    altText = ComponentType.WARNING.element().toString();
            	}
            	
            	allComplete = false;
                image.addElement(altText);
        	}
            link.addAttribute(
                    decodeString(-29482, 31275),
                    item.getDescription());
            link.addElement(image);
            lineItem.addElement(link);

            prerequisiteList.addElement(lineItem);
        }
        
        parent.addElement(prerequisiteDiv);
        return allComplete;
    }
    
    private Element buildActionsList(ViewContext stdRequestContext) {
        Div actionItemsDiv = new Div();
        actionItemsDiv.setClass(decodeString(-29516, -4904));
        actionItemsDiv.addAttribute(decodeString(-29493, 11809), courseState.getContext().getId());
        
        UL itemList = new UL();
        
        // Transactions
        if (!stdRequestContext.getYnParameter(decodeString(-29494, -2342))) {
            addTransactionItem(stdRequestContext, itemList);
        }
        
        // Course sections
        for (com.lorlator.appl.course.delivery.DeliveryItem section : DeliveryItem.values()) {
            addSectionItem(stdRequestContext, itemList, section);
        }
        
        actionItemsDiv.addElement(itemList);
        return actionItemsDiv;
    }

    private void addTransactionItem(ViewContext stdRequestContext, UL itemList) {
        
        LI item = new LI();

        A transactionURL = new A();
        transactionURL.setHref(stdRequestContext.getTransactionUrl(decodeString(-29499, 7979)));
        I img = new I();
        img.setClass(decodeString(-29498, -1027));
        transactionURL.addElement(img);
        String dependencyStatus = stdRequestContext.getBundle().getString(decodeString(-29564, -13929));
        if (dependencyStatus.length() > 30) {
            transactionURL.addElement(dependencyStatus.substring(0, 27) + decodeString(-29446, 18382));
            MessageBox statusPopup =
                    new MessageBox(decodeString(-29455, 15379));
            transactionURL.addElement(statusPopup.setText(dependencyStatus).generate());
        } else {
            transactionURL.addElement(dependencyStatus);
        }
        item.addElement(transactionURL);
        itemList.addElement(item);
    }    
    
    private Element addSectionItem(ViewContext stdRequestContext,
    								UL list,
    								DeliveryItem section) {
        LI ret = new LI();
        if (section.isAvailable(courseState.getTypeOverrides().keySet())) {
        	addSectionLabel(stdRequestContext, list, section);
        	addEntryItems(stdRequestContext, list, section.getTypes());
        }
        return (ret);
    }

    private void addSectionLabel(ViewContext stdRequestContext,
    		UL list,
    		DeliveryItem section) {
    	String title = section.getTitle(stdRequestContext.getBundle());
        if (!Validate.isBlank(title)) {
            LI listItem = new LI();
            listItem.addElement(title);
            listItem.setClass(decodeString(-29506, -23323));
            list.addElement(listItem);
        }        
    }
    
    private void addEntryItems(ViewContext stdRequestContext,
            UL list, ContactType... types) {
        
        for (ContactType type : types) {
            if (hasEntry(type)) {
                LI item = new LI();
                item.addElement(
                		buildEntryLink(stdRequestContext, type));
                list.addElement(item);
            }
        }
    }

	private A buildEntryLink(ViewContext stdRequestContext,
                            com.lorlator.appl.course.delivery.ContactType type) {
        A anchor = new A(decodeString(-29512, -26970));
        if (type.getTarget() != null) {
            anchor.addAttribute(
                    decodeString(-29545, -1909), getEntryUrl(type).toString());
            anchor.addAttribute(decodeString(-29456, -13953), type.getTarget());
        } else {
            anchor.setTarget(decodeString(-29522, 15619));
            anchor.setHref(getEntryUrl(type).toString());
        }

        if (type == courseState.getType()) {
            anchor.setClass(decodeString(-29521, -4902));
            anchor.addAttribute(decodeString(-29464, -19182),
                    decodeString(-29511, -17536));
        }
        
        anchor.addAttribute(decodeString(-29460, -12726), type.isPopup());
        
        anchor.setTagText(type.getLabel(stdRequestContext.getBundle()));
      
        anchor.addAttribute(
                decodeString(-29482, 31275),
                MessageFormat.format(
                		stdRequestContext.getBundle().getString(decodeString(-29450, 5412)),
                		type.getLabel(stdRequestContext.getBundle())));
        
        if (type.getIconClass() != null) {
            I itemIcon = new I();
            itemIcon.setClass(decodeString(-29558, -25247) + type.getIconClass());
            anchor.addElement(itemIcon);
        }
        return (anchor);
    }

    private Element buildStatusBlock(ViewContext stdRequestContext) {
        Div statusDiv = new Div();
        statusDiv.setClass(decodeString(-29476, 29842));

        if (hasEntry(courseState.getType())) {
            statusDiv.addElement(
            		buildViewerElement(stdRequestContext));
        }
        return statusDiv;
    }

    private String buildNoticeBox(ViewContext stdRequestContext) {
        ComponentSection info = new ComponentSection(stdRequestContext.getBundle());
        info.setHeading(decodeString(-29556, -11116));
        info.setContent(decodeString(-29539, -16285));
        return info.generate();
    }

    /* Private helpful methods */

    private Element buildViewerElement(ViewContext stdRequestContext) {
        return (viewBuilder.buildView(stdRequestContext));
    }

    /**
     * Returns entry URL
     * @param type entry type
     * @return entry URL
     */
    private com.lorlator.net.UrlBuilder getEntryUrl(
                                    com.lorlator.appl.course.delivery.ContactType type) {
        return courseState.getTypeOverrides().get(type);
    }

    /**
     * Indicates if specified entry type exists
     * @param type entry type
     * @return <code>true</code> if specified entry type exists
     */
    private boolean hasEntry(com.lorlator.appl.course.delivery.ContactType type) {
        return (courseState.getTypeOverrides().keySet().contains(type));
    }

    /**
     * Wraps given label
     * @param label label
     * @return wrapped label
     */
    private static String wrapLabel(String label) {
        if (Validate.isBlank(label)) {
            return null;
        } else {
            return decodeString(-29510, -20552) + label + decodeString(-29541, -21185);
        }
    }

    /**
     * Returns course settings
     * @return course settings
     */
    private LearningObject getCourseSettings(){
    	return courseState.getSecondarySetup().getLearningObject();
    }
    
    
    private static final String INTERNAL_NAME;
    public static final String EXPORTED_NAME;
    public static final String SHARED_NAME;
    // Builds the encoded string table: chunks of the first source use key 244, those of the second key 128.
    static {
        String[] strings = new String[127];
        int nextIndex = 0;
        String source = "";
        int length = "".length();
        char seed = '\u0007';
        int position = -1;
        int decodeKey = 244;
        boolean secondSource = false;
        while (true) {
            position++;
            String current = source.substring(position, position + seed);
            char[] chars = current.toCharArray();
            int i = 0;
            // the first character is decoded before the length is checked
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 150;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 143;
                    break;
                default:
                    mask = 44;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (decodeKey ^ mask));
                i++;
            } while (i < chars.length);
            strings[nextIndex++] = new String(chars).intern();
            if ((position += seed) < length) {
                seed = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            source = "";
            length = "".length();
            seed = '\u0011';
            position = -1;
            decodeKey = 128;
            secondSource = true;
        }
        decodedStrings = strings;
        decodedCache = new String[strings.length];
        EXPORTED_NAME = decodeString(-29496, -3606);
        INTERNAL_NAME = decodeString(-29567, -17637); 
        SHARED_NAME = decodeString(-29492, -9766);
    }

    private static final String[] decodedStrings;
    private static final String[] decodedCache;

    /** Decodes the table entry selected by the id, caching the result. */
    private static String decodeString(int stringId, int seedValue) {
        int decodedId = ((stringId ^ 0xffff8cd8) & 0xffff);
        if (decodedCache[decodedId] == null) {
            char[] str = decodedStrings[decodedId].toCharArray();
            int key1 = 0;
            
            switch (str[0] & 0xff) {
            case 0:
                key1 = 57;
                break;
            case 1:
                key1 = 178;
                break;
            case 2:
                key1 = 245;
                break;
            case 3:
                key1 = 165;
                break;
            case 4:
                key1 = 207;
                break;
            case 5:
                key1 = 9;
                break;
            case 6:
                key1 = 244;
                break;
            case 7:
                key1 = 214;
                break;
            case 8:
                key1 = 143;
                break;
            case 9:
                key1 = 177;
                break;
            case 10:
                key1 = 242;
                break;
            case 11:
                key1 = 35;
                break;
            case 12:
                key1 = 210;
                break;
            case 13:
                key1 = 37;
                break;
            case 14:
                key1 = 123;
                break;
            case 15:
                key1 = 62;
                break;
            case 16:
                key1 = 11;
                break;
            case 17:
                key1 = 172;
                break;
            case 18:
                key1 = 139;
                break;
            case 19:
                key1 = 23;
                break;
            case 20:
                key1 = 71;
                break;
            case 21:
                key1 = 17;
                break;
            case 22:
                key1 = 91;
                break;
            case 23:
                key1 = 86;
                break;
            case 24:
                key1 = 55;
                break;
            case 25:
                key1 = 138;
                break;
            case 26:
                key1 = 125;
                break;
            case 27:
                key1 = 5;
                break;
            case 28:
                key1 = 19;
                break;
            case 29:
                key1 = 237;
                break;
            case 30:
                key1 = 54;
                break;
            case 31:
                key1 = 117;
                break;
            case 32:
                key1 = 198;
                break;
            case 33:
                key1 = 112;
                break;
            case 34:
                key1 = 232;
                break;
            case 35:
                key1 = 225;
                break;
            case 36:
                key1 = 141;
                break;
            case 37:
                key1 = 98;
                break;
            case 38:
                key1 = 140;
                break;
            case 39:
                key1 = 227;
                break;
            case 40:
                key1 = 88;
                break;
            case 41:
                key1 = 31;
                break;
            case 42:
                key1 = 176;
                break;
            case 43:
                key1 = 77;
                break;
            case 44:
                key1 = 233;
                break;
            case 45:
                key1 = 201;
                break;
            case 46:
                key1 = 21;
                break;
            case 47:
                key1 = 7;
                break;
            case 48:
                key1 = 108;
                break;
            case 49:
                key1 = 204;
                break;
            case 50:
                key1 = 145;
                break;
            case 51:
                key1 = 33;
                break;
            case 52:
                key1 = 230;
                break;
            case 53:
                key1 = 175;
                break;
            case 54:
                key1 = 10;
                break;
            case 55:
                key1 = 224;
                break;
            case 56:
                key1 = 253;
                break;
            case 57:
                key1 = 67;
                break;
            case 58:
                key1 = 255;
                break;
            case 59:
                key1 = 87;
                break;
            case 60:
                key1 = 239;
                break;
            case 61:
                key1 = 167;
                break;
            case 62:
                key1 = 73;
                break;
            case 63:
                key1 = 163;
                break;
            case 64:
                key1 = 36;
                break;
            case 65:
                key1 = 179;
                break;
            case 66:
                key1 = 18;
                break;
            case 67:
                key1 = 168;
                break;
            case 68:
                key1 = 153;
                break;
            case 69:
                key1 = 52;
                break;
            case 70:
                key1 = 0;
                break;
            case 71:
                key1 = 223;
                break;
            case 72:
                key1 = 254;
                break;
            case 73:
                key1 = 184;
                break;
            case 74:
                key1 = 181;
                break;
            case 75:
                key1 = 63;
                break;
            case 76:
                key1 = 51;
                break;
            case 77:
                key1 = 24;
                break;
            case 78:
                key1 = 156;
                break;
            case 79:
                key1 = 209;
                break;
            case 80:
                key1 = 64;
                break;
            case 81:
                key1 = 157;
                break;
            case 82:
                key1 = 42;
                break;
            case 83:
                key1 = 75;
                break;
            case 84:
                key1 = 240;
                break;
            case 85:
                key1 = 161;
                break;
            case 86:
                key1 = 135;
                break;
            case 87:
                key1 = 120;
                break;
            case 88:
                key1 = 82;
                break;
            case 89:
                key1 = 41;
                break;
            case 90:
                key1 = 110;
                break;
            case 91:
                key1 = 65;
                break;
            case 92:
                key1 = 228;
                break;
            case 93:
                key1 = 229;
                break;
            case 94:
                key1 = 16;
                break;
            case 95:
                key1 = 32;
                break;
            case 96:
                key1 = 72;
                break;
            case 97:
                key1 = 122;
                break;
            case 98:
                key1 = 243;
                break;
            case 99:
                key1 = 132;
                break;
            case 100:
                key1 = 137;
                break;
            case 101:
                key1 = 96;
                break;
            case 102:
                key1 = 121;
                break;
            case 103:
                key1 = 111;
                break;
            case 104:
                key1 = 220;
                break;
            case 105:
                key1 = 216;
                break;
            case 106:
                key1 = 92;
                break;
            case 107:
                key1 = 126;
                break;
            case 108:
                key1 = 164;
                break;
            case 109:
                key1 = 251;
                break;
            case 110:
                key1 = 129;
                break;
            case 111:
                key1 = 252;
                break;
            case 112:
                key1 = 76;
                break;
            case 113:
                key1 = 61;
                break;
            case 114:
                key1 = 186;
                break;
            case 115:
                key1 = 171;
                break;
            case 116:
                key1 = 151;
                break;
            case 117:
                key1 = 20;
                break;
            case 118:
                key1 = 39;
                break;
            case 119:
                key1 = 195;
                break;
            case 120:
                key1 = 26;
                break;
            case 121:
                key1 = 53;
                break;
            case 122:
                key1 = 170;
                break;
            case 123:
                key1 = 150;
                break;
            case 124:
                key1 = 147;
                break;
            case 125:
                key1 = 131;
                break;
            case 126:
                key1 = 193;
                break;
            case 127:
                key1 = 248;
                break;
            case 128:
                key1 = 109;
                break;
            case 129:
                key1 = 159;
                break;
            case 130:
                key1 = 183;
                break;
            case 131:
                key1 = 142;
                break;
            case 132:
                key1 = 199;
                break;
            case 133:
                key1 = 134;
                break;
            case 134:
                key1 = 133;
                break;
            case 135:
                key1 = 192;
                break;
            case 136:
                key1 = 101;
                break;
            case 137:
                key1 = 235;
                break;
            case 138:
                key1 = 104;
                break;
            case 139:
                key1 = 114;
                break;
            case 140:
                key1 = 136;
                break;
            case 141:
                key1 = 144;
                break;
            case 142:
                key1 = 180;
                break;
            case 143:
                key1 = 81;
                break;
            case 144:
                key1 = 58;
                break;
            case 145:
                key1 = 246;
                break;
            case 146:
                key1 = 99;
                break;
            case 147:
                key1 = 194;
                break;
            case 148:
                key1 = 60;
                break;
            case 149:
                key1 = 236;
                break;
            case 150:
                key1 = 149;
                break;
            case 151:
                key1 = 205;
                break;
            case 152:
                key1 = 188;
                break;
            case 153:
                key1 = 249;
                break;
            case 154:
                key1 = 78;
                break;
            case 155:
                key1 = 1;
                break;
            case 156:
                key1 = 49;
                break;
            case 157:
                key1 = 13;
                break;
            case 158:
                key1 = 15;
                break;
            case 159:
                key1 = 191;
                break;
            case 160:
                key1 = 3;
                break;
            case 161:
                key1 = 128;
                break;
            case 162:
                key1 = 48;
                break;
            case 163:
                key1 = 196;
                break;
            case 164:
                key1 = 174;
                break;
            case 165:
                key1 = 22;
                break;
            case 166:
                key1 = 94;
                break;
            case 167:
                key1 = 200;
                break;
            case 168:
                key1 = 217;
                break;
            case 169:
                key1 = 146;
                break;
            case 170:
                key1 = 212;
                break;
            case 171:
                key1 = 100;
                break;
            case 172:
                key1 = 250;
                break;
            case 173:
                key1 = 148;
                break;
            case 174:
                key1 = 166;
                break;
            case 175:
                key1 = 215;
                break;
            case 176:
                key1 = 211;
                break;
            case 177:
                key1 = 66;
                break;
            case 178:
                key1 = 34;
                break;
            case 179:
                key1 = 231;
                break;
            case 180:
                key1 = 89;
                break;
            case 181:
                key1 = 119;
                break;
            case 182:
                key1 = 187;
                break;
            case 183:
                key1 = 85;
                break;
            case 184:
                key1 = 69;
                break;
            case 185:
                key1 = 107;
                break;
            case 186:
                key1 = 118;
                break;
            case 187:
                key1 = 93;
                break;
            case 188:
                key1 = 83;
                break;
            case 189:
                key1 = 226;
                break;
            case 190:
                key1 = 197;
                break;
            case 191:
                key1 = 14;
                break;
            case 192:
                key1 = 80;
                break;
            case 193:
                key1 = 30;
                break;
            case 194:
                key1 = 38;
                break;
            case 195:
                key1 = 106;
                break;
            case 196:
                key1 = 4;
                break;
            case 197:
                key1 = 40;
                break;
            case 198:
                key1 = 105;
                break;
            case 199:
                key1 = 160;
                break;
            case 200:
                key1 = 124;
                break;
            case 201:
                key1 = 43;
                break;
            case 202:
                key1 = 25;
                break;
            case 203:
                key1 = 154;
                break;
            case 204:
                key1 = 70;
                break;
            case 205:
                key1 = 103;
                break;
            case 206:
                key1 = 190;
                break;
            case 207:
                key1 = 218;
                break;
            case 208:
                key1 = 56;
                break;
            case 209:
                key1 = 95;
                break;
            case 210:
                key1 = 97;
                break;
            case 211:
                key1 = 219;
                break;
            case 212:
                key1 = 90;
                break;
            case 213:
                key1 = 45;
                break;
            case 214:
                key1 = 102;
                break;
            case 215:
                key1 = 113;
                break;
            case 216:
                key1 = 222;
                break;
            case 217:
                key1 = 59;
                break;
            case 218:
                key1 = 27;
                break;
            case 219:
                key1 = 208;
                break;
            case 220:
                key1 = 116;
                break;
            case 221:
                key1 = 2;
                break;
            case 222:
                key1 = 189;
                break;
            case 223:
                key1 = 46;
                break;
            case 224:
                key1 = 152;
                break;
            case 225:
                key1 = 173;
                break;
            case 226:
                key1 = 247;
                break;
            case 227:
                key1 = 130;
                break;
            case 228:
                key1 = 28;
                break;
            case 229:
                key1 = 47;
                break;
            case 230:
                key1 = 206;
                break;
            case 231:
                key1 = 127;
                break;
            case 232:
                key1 = 8;
                break;
            case 233:
                key1 = 29;
                break;
            case 234:
                key1 = 241;
                break;
            case 235:
                key1 = 221;
                break;
            case 236:
                key1 = 79;
                break;
            case 237:
                key1 = 213;
                break;
            case 238:
                key1 = 203;
                break;
            case 239:
                key1 = 12;
                break;
            case 240:
                key1 = 6;
                break;
            case 241:
                key1 = 162;
                break;
            case 242:
                key1 = 74;
                break;
            case 243:
                key1 = 185;
                break;
            case 244:
                key1 = 50;
                break;
            case 245:
                key1 = 155;
                break;
            case 246:
                key1 = 202;
                break;
            case 247:
                key1 = 182;
                break;
            case 248:
                key1 = 68;
                break;
            case 249:
                key1 = 115;
                break;
            case 250:
                key1 = 84;
                break;
            case 251:
                key1 = 234;
                break;
            case 252:
                key1 = 158;
                break;
            case 253:
                key1 = 44;
                break;
            case 254:
                key1 = 238;
                break;
            default:
                key1 = 169;
                break;
            }
            
            int key2 = seedValue & 0xff;
            key2 -= key1;
            if (key2 < 0) key2 += 0x100;
            int seedPart = (seedValue & 0xffff) >>> 8;
            seedPart -= key1;
            if (seedPart < 0) seedPart += 0x100;
            
            for (int i = 0; i < str.length; i++) {
                if (i % 2 == 0) {
                    str[i] ^= key2;
                    key2 = ((key2 >>> 3 | key2 << 5) ^ str[i]) & 0xff;
                } else {
                    str[i] ^= seedPart;
                    seedPart = ((seedPart >>> 3 | seedPart << 5) ^ str[i]) & 0xff;
                }
            }
            decodedCache[decodedId] = new String(str).intern();
        }
        return decodedCache[decodedId];
    }
}
