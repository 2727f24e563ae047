/*
 * Renders a course home page as HTML for the BasePage2 lifecycle. The constructor captures the
 * course view data, a helper that renders the active section's widget, progress data and a preview
 * flag, and the overridden hooks (header, heading, title, body, script list, widget setup) read
 * these. formatBody hands off to buildPage, which stacks a summary panel, side menu, action
 * section, transaction panel and footer tab in that order inside one div. Which scripts and
 * widgets load follows isSectionEnabled, while menu entries and the action widget follow the keys
 * of the course's section-link map. Markup strings, CSS classes, attribute names and bundle keys
 * come from decryptString, which reads a table built by the static initializer and caches each
 * entry.
 */
package com.lorlator.view.coursehome;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.html.HtmlEscapers;
import com.lorlator.appl.Course;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseNoticePanel;
import com.lorlator.appl.course.EnrollmentAction.CourseMenuGroup;
import com.lorlator.appl.course.EnrollmentAction.CourseRequirement;
import com.lorlator.appl.course.EnrollmentAction.CourseSectionType;
import com.lorlator.appl.course.EnrollmentAction.CourseViewData;
import com.lorlator.appl.course.EnrollmentAction.RequirementType;
import com.lorlator.appl.display.DisplayOptions;
import com.lorlator.appl.display.ImageConfig;
import com.lorlator.appl.display.ImageDisplayMode;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.ab.progress.Progress;
import com.lorlator.appl.transcriptdelivery.AssignmentDetails;
import com.lorlator.appl.transcriptdelivery.AssignmentInfo;
import com.lorlator.config.features.FeatureSet;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.html.HtmlFactory;
import com.lorlator.net.QueryUrl;
import com.lorlator.screen.HeadingLevel;
import com.lorlator.tx.catalog1.CatalogTextWriter;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.ProgressInfo;
import com.lorlator.util.Validate;
import com.lorlator.util.file.FileType;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.PageType;
import com.lorlator.view.assignment.link.AssignmentLinks;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.component.dialog.Dialog;
import com.lorlator.view.component.table.DetailTable;
import com.lorlator.view.component.widget.ButtonIcon;
import com.lorlator.view.component.widget.TabBuilder;
import com.lorlator.view.course.CourseFormatter;
import com.lorlator.view.course.elements.CourseElements;
import com.lorlator.view.course.extension.CourseExtension;
import com.lorlator.view.course.extension.CourseItemExtension;
import com.lorlator.view.form.HtmlLink;
import com.lorlator.view.progress.ProgressFormatter;
import com.lorlator.view.util.WikiLinkBuilder;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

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

public class CourseHomePage extends BasePage2 {
   /**
    * Set in the static initializer, after the string table exists, because decryptString reads
    * that table.
    */
   private static final String PAGE_CONSTANT;
   public static final String SHARED_CONSTANT;
   /**
    * Uses the same key pair that addEnrollButton passes to buildEnrollAction, so both refer to one
    * cached table entry.
    */
   public static final String ENROLL_CONSTANT;
   /**
    * addCourseBanner sizes the banner image at 100 by 100, the same values as this pair.
    */
   public static final int DEFAULT_WIDTH = 100;
   public static final int DEFAULT_HEIGHT = 100;
   /**
    * Source of every course fact used here: the course, its item and content, the overrides,
    * requirements, extensions, section type and the map of section links.
    */
   private final CourseViewData courseInfo;
   /**
    * Used only by buildWidget, which renders the content area of the current section.
    */
   private final SectionEnrollment pageHelper;
   /**
    * May be null; addDetailsTable then takes the due time from the course item's fallback time
    * instead of getEarliestTime. It is also passed into ProgressInfo for the progress span.
    */
   private final Progress accessPolicy;
   private final boolean showPreview;
   /**
    * Kept for isSectionEnabled. The page hooks receive their own ViewContext argument, which
    * shadows this field inside them.
    */
   private final ViewContext pageContext;
   /**
    * Filled once by the static initializer with 127 slots; decryptString reads one slot per call.
    */
   private static final String[] encryptedStrings;
   /**
    * Parallel to encryptedStrings and the same size; each slot stays null until decryptString
    * first resolves it.
    */
   private static final String[] decryptCache;

   public CourseHomePage(ViewContext pageContext, CourseViewData courseInfo, SectionEnrollment pageHelper, Progress accessPolicy, boolean showPreview) {
      this.pageContext = pageContext;
      this.courseInfo = courseInfo;
      this.pageHelper = pageHelper;
      this.accessPolicy = accessPolicy;
      this.showPreview = showPreview;
      // A standalone page shows no page header, and formatHTMLHeader skips the parent header for
      // the same flag.
      this.setHeaderVisible(!courseInfo.isStandalone());
   }

   /**
    * Adds no support files; the list passes through unchanged.
    */
   @Override
   protected void appendSupportFiles(List<String> pages) {
   }

   /**
    * Decides whether a section's scripts and widgets are needed. On the overview of a ROOT-mode
    * course, every section that passes its permission check counts, so that page can host any
    * permitted section. Elsewhere only the section being viewed counts: viewing NEWS makes
    * isSectionEnabled(NEWS) true and isSectionEnabled(PEER_COMMENTS) false.
    */
   private boolean isSectionEnabled(CourseSectionType section) {
      if(this.courseInfo.getSectionType() == CourseSectionType.OVERVIEW && Module.ROOT.equals(this.courseInfo.getCourse().getMode())) {
         return section.isPermitted(this.pageContext.getAccessControl(), this.pageContext.getContextManager().getSystemSettings(), this.pageContext.getContextManager().getFeatureSet());
      } else {
         return section == this.courseInfo.getSectionType();
      }
   }

   @Override
   protected void initWidgets(JQuery utils, ViewContext pageContext) {
      // This chain of base widgets runs on every page; the checks below only add to it.
      utils.ui().dialog().messageBar(pageContext).stickySidebar().jMessage(pageContext).validation(pageContext).shortDesc().eSign(pageContext).justAnotherTooltip();
      // Upload support is set up only when the file share area can appear.
      if(this.isSectionEnabled(CourseSectionType.FILE_SHARE_AREA)) {
         utils.ajaxUpload();
      }

      if(this.isSectionEnabled(CourseSectionType.PEER_COMMENTS)) {
         utils.barRating();
      }

      if(this.isSectionEnabled(CourseSectionType.RECORDS_TRANSCRIPTS)) {
         utils.spinner().datePicker();
      }

   }

   /**
    * Lists the page's script files in load order: six base entries first, then entries for each
    * enabled section. OVERVIEW and NEWS share one entry, and the two contact sections share
    * another, so a script is listed once even when both of its sections are enabled.
    */
   @Override
   protected void appendJavaScriptFileNames(List<String> javaScript) {
      javaScript.add(decryptString(-5991, -28102));
      javaScript.add(decryptString(-5892, 3794));
      javaScript.add(decryptString(-5894, 7730));
      javaScript.add(decryptString(-5940, -2586));
      javaScript.add(decryptString(-5891, 28856));
      javaScript.add(decryptString(-5923, -27455));
      if(this.isSectionEnabled(CourseSectionType.OVERVIEW)) {
         javaScript.add(decryptString(-6004, 16586));
         javaScript.add(decryptString(-5928, 24879));
      }

      if(this.isSectionEnabled(CourseSectionType.CONTACT_MY_INSTRUCTORS) || this.isSectionEnabled(CourseSectionType.CONTACT_MY_LEARNING_GROUP)) {
         javaScript.add(decryptString(-5966, -9654));
      }

      if(this.isSectionEnabled(CourseSectionType.FILE_SHARE_AREA)) {
         javaScript.add(decryptString(-5944, 21360));
         javaScript.add(decryptString(-5901, -30731));
      }

      if(this.isSectionEnabled(CourseSectionType.OVERVIEW) || this.isSectionEnabled(CourseSectionType.NEWS)) {
         javaScript.add(decryptString(-5919, -17383));
      }

      if(this.isSectionEnabled(CourseSectionType.PEER_COMMENTS)) {
         javaScript.add(decryptString(-5957, -11948));
      }

      if(this.isSectionEnabled(CourseSectionType.RECORDS_TRANSCRIPTS)) {
         javaScript.add(decryptString(-5897, -20169));
         javaScript.add(decryptString(-5975, 32550));
      }

   }

   @Override
   protected void formatHTMLHeader(ViewContext pageContext) {
      // Standalone pages skip the parent header markup but still receive the header block below.
      if(!this.courseInfo.isStandalone()) {
         super.formatHTMLHeader(pageContext);
      }

      this.addHeaderBlock(pageContext);
   }

   @Override
   protected boolean showHeading() {
      // Same flag that formatHeading checks, so the heading area and its content appear together.
      return this.courseInfo.isHeadingEnabled();
   }

   @Override
   protected PageType getPageType() {
      return PageType.KNOWLEDGE_CENTER;
   }

   @Override
   protected String getPageKey() {
      return decryptString(-5987, -12936);
   }

   @Override
   protected void formatHeading(ViewContext pageContext) {
      // The title is wrapped in a span only when the heading is enabled; otherwise nothing is
      // written.
      if(this.courseInfo.isHeadingEnabled()) {
         pageContext.getPageBuffer().append(new Span(this.getTitle(pageContext)));
      }

   }

   @Override
   protected String getTitle(ViewContext pageContext) {
      // ResourceBundle.getString throws MissingResourceException when the key is absent from the
      // bundle.
      return pageContext.getBundle().getString(decryptString(-5976, 31801));
   }

   @Override
   protected void formatBody(ViewContext pageContext) {
      // All body markup comes from buildPage as one string.
      pageContext.getPageBuffer().append(this.buildPage(pageContext));
   }

   /**
    * Builds the whole body as a single div. The hidden field, with the same name and id, carries
    * the absolute site root URL for the page. Children are added in DOM order: summary panel,
    * menu, action section, transaction panel, footer.
    */
   public String buildPage(ViewContext pageContext) {
      StringBuilder html = new StringBuilder();
      Div mainDiv = new Div();
      mainDiv.setClass(decryptString(-5925, -6570));
      mainDiv.addElement(FormFields.hiddenField(decryptString(-6008, 7131), decryptString(-6008, 7131), pageContext.siteRootAbsoluteUrl().toString()));
      mainDiv.addElement(this.buildSummaryPanel(pageContext));
      mainDiv.addElement(this.buildMenu(pageContext));
      mainDiv.addElement(this.buildActionSection(pageContext));
      mainDiv.addElement(this.buildTransactionPanel(pageContext));
      mainDiv.addElement(this.buildFooter(pageContext));
      html.append(mainDiv);
      return html.toString();
   }

   /**
    * Returns an empty div when the course has no transactions, so buildPage can add its result
    * unconditionally. Otherwise it adds a text field, a form element and a message, then an
    * assignment form, message and a link to the assignment document when an assignment exists and
    * a link for it resolves.
    */
   protected Element buildTransactionPanel(ViewContext pageContext) {
      Div div = new Div();
      if(this.courseInfo.hasTransactions()) {
         div.setID(decryptString(-5936, -5417));
         div.addElement(FormFields.textField(decryptString(-5917, 7547), ""));
         // The transaction URL goes into an attribute, so it is HTML-escaped first; the assignment
         // form below is handled the same way.
         div.addElement(FormFields.formElement(decryptString(-5943, 17109)).addAttribute(decryptString(-5908, -22430), HtmlEscapers.htmlEscaper().escape(pageContext.getTransactionUrl(decryptString(-6001, 31675)))));
         div.addElement(FormFields.messageElement(pageContext.getBundle().getString(decryptString(-5948, -7959))));
         AssignmentInfo assignment = this.courseInfo.getAssignment();
         if(assignment != null) {
            div.addElement(FormFields.formElement(decryptString(-5921, -10049)).addAttribute(decryptString(-5908, -22430), HtmlEscapers.htmlEscaper().escape(pageContext.getTransactionUrl(decryptString(-6010, -22555)))));
            div.addElement(FormFields.messageElement(pageContext.getBundle().getString(decryptString(-5993, 771))));
            AssignmentDetails details = assignment.getDetails();
            // The optional assignment id is passed as null when absent, both as the id and as the
            // key for the session lookup. A null result means no link can be offered, and then
            // only the form and message are added.
            QueryUrl assignmentLink = AssignmentLinks.resolve(false, (String)pageContext.assignmentId().orNull(), pageContext.getUserSession().getSessionKey((String)pageContext.assignmentId().orNull()), details, assignment.getSubmitter());
            if(assignmentLink != null) {
               // The label combines the assignment title and id through the context's title-and-id
               // format.
               String label = pageContext.getTitleAndIdFormat().format(new AttributeValue(details.getTitle(), details.getId()));
               // A PDF file-type icon from the document root is placed before the label inside the
               // anchor.
               HtmlLink link = new HtmlLink(pageContext.getDocumentRoot() + FileType.FT_PDF.getIconPath(), "");
               link.setClass(decryptString(-5972, -2815));
               A element = new A("", link.toString() + label);
               element.setClass(decryptString(-5958, -24841));
               // The click handler is a table prefix, then the assignment URL, then a table
               // suffix, joined as plain strings.
               element.setOnClick(decryptString(-5934, 29012) + assignmentLink.toString() + decryptString(-6013, 20410));
               Div container = new Div();
               container.addElement(element);
               container.setClass(decryptString(-5910, 24627));
               div.addElement(container);
            }
         }
      }

      return div;
   }

   /**
    * Builds the top panel in order: banner, heading, summary line, description, course type,
    * details block, extensions. The course id is stored as a data attribute. The class is set last
    * from a base class plus a suffix that is added only when no banner was shown.
    */
   private Element buildSummaryPanel(ViewContext pageContext) {
      Div div = new Div();
      div.addAttribute(decryptString(-5931, 25189), this.courseInfo.getCourse().getId());
      boolean hasBanner = this.addCourseBanner(div, pageContext);
      this.addHeading(div, pageContext);
      this.addCourseSummary(div, pageContext);
      this.addDescription(div, pageContext);
      this.addCourseTypeBlock(div, pageContext);
      this.addDetailsBlock(div, pageContext);
      this.addExtensionItems(div, pageContext);
      div.setClass(decryptString(-5985, -32135) + (hasBanner?"":decryptString(-5903, -12341)));
      return div;
   }

   /**
    * Adds rendered extension content. When image settings enable extensions, a wrapper div is
    * filled with each non-blank rendering. If SectionEnrollment.flag() returns non-null, every
    * extension is rendered and the method returns right after. If it returns null, the loop stops
    * after the first extension and the item extension step below still runs.
    */
   void addExtensionItems(Div div, ViewContext pageContext) {
      String displayOptions = SectionEnrollment.flag();
      if(this.courseInfo.getCourse().getImageConfig().getSettings().isExtensionsEnabled()) {
         Div extDiv = new Div();
         extDiv.setClass(decryptString(-5971, -14965));

         for(CourseExtension ext : this.courseInfo.getExtensions()) {
            String content = ext.render(pageContext, new DisplayOptions());
            if(!StringUtils.isBlank(content)) {
               extDiv.addElement(content);
            }

            if(displayOptions == null) {
               break;
            }
         }

         div.addElement(extDiv);
         if(displayOptions != null) {
            return;
         }
      }

      // Takes the first extension that is a CourseItemExtension. It is rendered for the course
      // item's code only when present and visible.
      Optional itemExtension = FluentIterable.from(this.courseInfo.getExtensions()).filter(CourseItemExtension.class).first();
      if(itemExtension.isPresent() && ((CourseItemExtension)itemExtension.get()).isVisible()) {
         div.addElement(((CourseItemExtension)itemExtension.get()).renderForItem(pageContext, this.courseInfo.getCourseItem().code));
      }

   }

   /**
    * In SHOW mode the image path is resolved against the config's image root; in every other mode
    * the default resolver is used with the path alone.
    */
   public static String resolveImage(ViewContext pageContext, ImageConfig config, String imagePath) {
      return config.getSettings().getDisplayMode() == ImageDisplayMode.SHOW?DefaultImageResolver.resolveWithRoot(pageContext.getContextManager(), config.getImageRoot(), imagePath):DefaultImageResolver.resolveDefault(pageContext.getContextManager(), imagePath);
   }

   /**
    * Returns true when a banner image was added, which buildSummaryPanel uses to choose its class.
    * Any mode other than DO_NOT_SHOW adds the banner, so modes besides SHOW get the
    * default-resolved image from resolveImage.
    */
   protected boolean addCourseBanner(Div div, ViewContext pageContext) {
      ImageConfig config = this.courseInfo.getCourse().getImageConfig();
      if(config.getSettings().getDisplayMode() != ImageDisplayMode.DO_NOT_SHOW) {
         Div imageDiv = new Div();
         imageDiv.setClass(decryptString(-5907, -9490));
         String imagePath = resolveImage(pageContext, config, this.courseInfo.getCourse().getImagePath());
         HtmlLink link = new HtmlLink(imagePath, 0, "");
         link.setWidth(100);
         link.setHeight(100);
         imageDiv.addElement(link);
         div.addElement(imageDiv);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The course title goes through the title-and-id format; the layout picks the heading element
    * from the H3 and H2 levels given.
    */
   protected void addHeading(Div div, ViewContext pageContext) {
      String title = pageContext.getTitleAndIdFormat().format(this.courseInfo.getCourseData().getTitle());
      MultiPartElement heading = pageContext.getLayout().getHeadingElement(title, HeadingLevel.H3, HeadingLevel.H2);
      heading.setClass(decryptString(-5974, 5941));
      div.addElement(heading);
   }

   /**
    * Builds the summary line: course name, type, date spans, status badge and an optional pending
    * badge. The same table entry is placed between each pair of parts.
    */
   protected void addCourseSummary(Div div, ViewContext pageContext) {
      P para = HtmlFactory.createParagraph();
      para.setClass(decryptString(-5895, 11852));
      this.addCourseName(para, pageContext);
      para.addElement(decryptString(-5927, 9973));
      this.addCourseType(para, pageContext);
      para.addElement(decryptString(-5927, 9973));
      this.addDateSpans(para, pageContext);
      this.addStatusBadge(para, pageContext);
      Integer pendingCount = this.courseInfo.getCourseData().pendingCount;
      // A null or zero pending count adds nothing. A count of 3 fills the bundle pattern's {0}
      // with 3 and shows it in a badge after one more separator.
      if(pendingCount != null && pendingCount.intValue() > 0) {
         String countText = MessageFormat.format(pageContext.getBundle().getString(decryptString(-5902, 19971)), new Object[]{pendingCount});
         para.addElement(decryptString(-5927, 9973));
         para.addElement(FormFields.badge(decryptString(-5916, 22576), (ButtonIcon)null, countText, (String)null));
      }

      div.addElement(para);
   }

   /**
    * Picks the description text, then renders it. With an override and a non-null
    * SectionEnrollment.flag(), the override's description is used. Otherwise an overridden course
    * uses its location when the flag is non-null and getDescription5 from the course settings when
    * it is null; a course that is not overridden uses getDescription5.
    */
   protected void addDescription(Div div, ViewContext pageContext) {
      Div detailsDiv = new Div();
      String descParts = SectionEnrollment.flag();
      String desc;
      chooseDescription: {
         if(this.courseInfo.getOverride() != null) {
            desc = this.courseInfo.getOverride().getDescription();
            if(descParts != null) {
               break chooseDescription;
            }
         }

         if(this.courseInfo.isOverridden()) {
            desc = this.courseInfo.getCourse().getLocation();
            if(descParts == null) {
               desc = this.getCourseSettings().getDescription5();
            }
         } else {
            desc = this.getCourseSettings().getDescription5();
         }
      }

      // Non-blank text is passed through the context renderer. When the flag is null, the class is
      // then replaced by the empty-state class and an empty element is appended after the rendered
      // text.
      if(!Validate.isBlank(desc)) {
         detailsDiv.setClass(decryptString(-5973, -22083));
         detailsDiv.addElement(pageContext.getContextManager().getRenderer().render(desc));
         if(descParts == null) {
            detailsDiv.setClass(decryptString(-5947, 3231));
            detailsDiv.addElement("");
         }
      } else {
         // Blank or null text leaves an empty placeholder div with its own class, so the panel
         // structure stays the same.
         detailsDiv.setClass(decryptString(-5947, 3231));
         detailsDiv.addElement("");
      }

      div.addElement(detailsDiv);
   }

   protected void addCourseName(P para, ViewContext pageContext) {
      // The course mode builds its own span for the user's locale.
      para.addElement(this.courseInfo.getCourseData().getMode().createSpan(pageContext.getLocale(), "", true));
   }

   protected void addCourseType(P para, ViewContext pageContext) {
      LearningObjectContent content = this.courseInfo.getCourseData().getContent();
      // The owner is resolved from the course content and localized for the user.
      Span label = new Span(content.resolveOwner(pageContext.getContextManager()).localize(pageContext.getLocale()));
      label.setClass(decryptString(-5981, 29983));
      para.addElement(label);
   }

   /**
    * Protected so subclasses can change how the start date is formatted. This version passes fixed
    * true flags to showDate and does not read the CourseItem argument.
    */
   protected String formatStartDate(Timestamp startTime, CourseItem date, ViewContext pageContext) {
      return EKPDate.showDate(startTime, true, true, pageContext.getLocale(), pageContext.calendarFactory(), true);
   }

   /**
    * Honors the item's all-day flag and key. It has the same body as formatCourseEndDate;
    * addDetailsTable uses this one for the end row and the other for the due row.
    */
   protected String formatCourseDate(Timestamp startTime, CourseItem date, ViewContext pageContext) {
      return EKPDate.showCourseDate(startTime, date.isAllDay(), date.getKey(), pageContext.calendarFactory(), pageContext.getLocale());
   }

   protected String formatCourseEndDate(Timestamp endTime, CourseItem date, ViewContext pageContext) {
      return EKPDate.showCourseDate(endTime, date.isAllDay(), date.getKey(), pageContext.calendarFactory(), pageContext.getLocale());
   }

   /**
    * Adds up to three spans. The start span is followed by a separator only when present, and the
    * due span is preceded by one only when present. A course with no start or due date therefore
    * gets no stray separators.
    */
   void addDateSpans(P para, ViewContext pageContext) {
      CourseItem courseData = this.courseInfo.getCourseItem();
      Span startSpan = CourseFormatter.formatStartSpan(pageContext, courseData.getKey(), courseData.getStartDate(), pageContext.timeZone().getID());
      if(startSpan != null) {
         para.addElement(startSpan);
         para.addElement(decryptString(-5927, 9973));
      }

      // accessPolicy may be null; ProgressInfo receives it as is together with the course item.
      ProgressInfo progress = new ProgressInfo(this.accessPolicy, courseData);
      // The overridden flag changes how the progress date is formatted.
      String progressDate = pageContext.getProgressDateDisplayFormat().format(progress, pageContext.getBundle(), pageContext.getLocale(), pageContext.calendarFactory(), this.courseInfo.isOverridden());
      Span progressSpan = ProgressFormatter.formatProgress(this.courseInfo.getCourseData().code, pageContext, progressDate, true, progress.getStatus(), this.showPreview);
      if(progressSpan != null) {
         para.addElement(progressSpan);
      }

      Span dueSpan = CourseFormatter.formatEndSpan(pageContext, courseData.getKey(), courseData.getEndDate(), courseData.getEndLabel(), pageContext.timeZone().getID());
      if(dueSpan != null) {
         para.addElement(decryptString(-5927, 9973));
         para.addElement(dueSpan);
      }

   }

   /**
    * The badge is added only for courses marked deletable: an icon span and a bundle text inside a
    * styled span, placed after a separator.
    */
   protected void addStatusBadge(P para, ViewContext pageContext) {
      if(this.courseInfo.getCourseData().isDeletableCourse()) {
         Span line = new Span();
         line.setClass(decryptString(-5911, 25281));
         Span icon = new Span();
         icon.setClass(decryptString(-5889, 28606));
         line.addElement(icon);
         line.addElement(pageContext.getBundle().getString(decryptString(-5977, -23301)));
         para.addElement(decryptString(-5927, 9973));
         para.addElement(line);
      }
   }

   /**
    * Wraps the section label of the course item in two nested divs, each with its own class.
    */
   protected void addCourseTypeBlock(Div div, ViewContext pageContext) {
      Div detailsDiv = new Div();
      detailsDiv.setClass(decryptString(-5956, 12589));
      Div details = new Div();
      details.setClass(decryptString(-5989, -26258));
      details.addElement(CourseFormatter.formatSectionLabel(this.courseInfo.getCourseItem().getSection(), pageContext.getBundle()));
      detailsDiv.addElement(details);
      div.addElement(detailsDiv);
   }

   /**
    * Fills the details block in this order: enroll button, info tooltip with details table,
    * assessment section links, topics list, notice panel. The notice panel is added only when the
    * course item enables it.
    */
   protected void addDetailsBlock(Div div, ViewContext pageContext) {
      Div detailsDiv = new Div();
      detailsDiv.setClass(decryptString(-5905, -3946));
      this.addEnrollButton(detailsDiv, pageContext);
      this.addInfoTooltip(pageContext, detailsDiv);
      this.addCourseLinks(pageContext, detailsDiv);
      this.addTopicsLink(pageContext, detailsDiv);
      if(this.courseInfo.getCourseItem().noticeEnabled) {
         detailsDiv.addElement((new CourseNoticePanel(this.courseInfo.getCourseItem().code)).render(pageContext));
      }

      div.addElement(detailsDiv);
   }

   /**
    * Builds a toggle link with an info icon and a down-triangle icon. The same bundle text serves
    * as the div title and as a link attribute. The details table is placed in the same div so the
    * link can reveal it.
    */
   private void addInfoTooltip(ViewContext pageContext, Div detailsDiv) {
      Div outerDiv = new Div();
      outerDiv.setClass(decryptString(-5930, -14014));
      outerDiv.setTitle(pageContext.getBundle().getString(decryptString(-5893, -5328)));
      // This href entry is shared with the topics, comments and menu links.
      A detailsLink = new A(decryptString(-5961, 865));
      detailsLink.addAttribute(decryptString(-5898, 29088), decryptString(-5970, -16691));
      // The attribute starts as false, the collapsed state of the toggle.
      detailsLink.addAttribute(decryptString(-5946, 21989), Boolean.valueOf(false));
      detailsLink.setClass(decryptString(-6014, -18686));
      detailsLink.addElement(ButtonIcon.INFO.render());
      detailsLink.addElement(ButtonIcon.TRIANGLE_SOUTH.renderWithClass(decryptString(-5929, -14899)));
      detailsLink.addAttribute(decryptString(-5942, 20028), pageContext.getBundle().getString(decryptString(-5893, -5328)));
      outerDiv.addElement(detailsLink);
      this.addDetailsTable(outerDiv, pageContext);
      detailsDiv.addElement(outerDiv);
   }

   /**
    * Adds an assessment section element only when the course mode enables assessment. The course
    * must then be the com.lorlator.appl.course.Course subtype, or the cast throws
    * ClassCastException.
    */
   private void addCourseLinks(ViewContext pageContext, Div detailsDiv) {
      Course course = this.courseInfo.getCourse();
      if(course.getMode().isAssessmentEnabled()) {
         AssessmentItem assess = ((com.lorlator.appl.course.Course)course).getAssessment(this.courseInfo.getCourseItem().assessmentKey);
         detailsDiv.addElement(CourseElements.buildSectionElement(pageContext, this.courseInfo.getCourseItem().getKey(), this.courseInfo.getCourseItem().getSchedule(), this.courseInfo.getCourseItem().getSection(), this.courseInfo.getCourseItem().isAllDay(), this.courseInfo.getHeaderData(), CourseElements.buildSectionSummary(pageContext, assess, this.courseInfo.getAccessInfo(), true), this.courseInfo.getAccessInfo(), false));
      }

   }

   /**
    * Shown only when the course has requirements. The link reuses the toggle attributes from
    * addInfoTooltip. An extra list image is added to the link when addCompletionList reports that
    * not every requirement is satisfied.
    */
   private void addTopicsLink(ViewContext pageContext, Div detailsDiv) {
      if(!this.courseInfo.getRequirements().isEmpty()) {
         Div topicsDiv = new Div();
         topicsDiv.setClass(decryptString(-5937, -22926));
         A topicsLink = new A(decryptString(-5961, 865));
         topicsLink.setClass(decryptString(-5968, 9224));
         topicsLink.addElement(ButtonIcon.ICON_LIST.renderWithClass(decryptString(-5997, -8763)));
         topicsLink.addAttribute(decryptString(-5942, 20028), pageContext.getBundle().getString(decryptString(-6005, -737)));
         topicsLink.addElement(pageContext.getBundle().getString(decryptString(-6005, -737)));
         topicsLink.addElement(ButtonIcon.TRIANGLE_SOUTH.renderWithClass(decryptString(-5929, -14899)));
         topicsLink.addAttribute(decryptString(-5898, 29088), decryptString(-5970, -16691));
         topicsLink.addAttribute(decryptString(-5946, 21989), Boolean.valueOf(false));
         topicsDiv.addElement(topicsLink);
         if(!this.addCompletionList(pageContext, topicsDiv)) {
            HtmlLink listImg = new HtmlLink(pageContext.getLayout().getDocumentRoot() + decryptString(-5964, 11747), 0, "");
            listImg.setClass(decryptString(-5914, 8757));
            topicsLink.addElement(listImg);
         }

         detailsDiv.addElement(topicsDiv);
      }

   }

   /**
    * Adds the enroll button only for enrollable courses. The enroll URL is built from the base
    * URL, item code, mode, offering and group ids, the non-standalone flag and the view mode. The
    * action handler receives the code already passed through encryptStringParameter.
    */
   protected void addEnrollButton(Div details, ViewContext pageContext) {
      Module mode = this.courseInfo.getCourseData().getMode();
      if(this.courseInfo.isEnrollable()) {
         String code = this.courseInfo.getCourseItem().code;
         String url = CourseElements.buildEnrollLink(pageContext.getBaseUrl(), code, mode, this.courseInfo.getCourseData().offeringId, this.courseInfo.getCourseData().groupId, !this.courseInfo.isStandalone(), this.courseInfo.getViewMode());
         Course course = this.courseInfo.getCourse();
         String encryptedCode = pageContext.encryptStringParameter(code);
         String actionHandler = CourseElements.buildEnrollAction(pageContext.getContextManager(), course, url, encryptedCode, decryptString(-5960, -21793), decryptString(-5978, 1492), pageContext.getBundle());
         Button enrollButton = new Button();
         enrollButton.setClass(decryptString(-5952, -31733));
         enrollButton.addElement(pageContext.getBundle().getString(decryptString(-5992, -23660)));
         StringBuilder onClick = new StringBuilder();
         // A confirmation prefix comes before the action only for labelled courses whose bundle
         // has a non-empty confirmation text for that key. The handler follows it in the same
         // click script.
         if(this.courseInfo.isLabelled()) {
            String confirmationDialog = pageContext.getBundle().getString(decryptString(-5951, 17921));
            if(pageContext.getBundle().containsKey(decryptString(-5951, 17921)) && !confirmationDialog.isEmpty()) {
               onClick.append(decryptString(-5920, -29405) + confirmationDialog + decryptString(-6011, 766));
            }
         }

         onClick.append(actionHandler);
         enrollButton.setOnClick(onClick.toString());
         // The course id is stored on the button as an attribute.
         enrollButton.addAttribute(decryptString(-5982, 29703), course.getId());
         enrollButton.addAttribute(decryptString(-5942, 20028), pageContext.getBundle().getString(decryptString(-5963, -12836)));
         details.addElement(enrollButton);
      }

   }

   /**
    * Builds the collapsible details table. Rows appear in the order of the calls below. The master
    * flag from the system feature set makes several optional rows appear even when their value is
    * empty.
    */
   private void addDetailsTable(Div detailsDiv, ViewContext pageContext) {
      boolean master = pageContext.getContextManager().getSystemSettings().getFeatures().isEnabled();
      Div container = new Div();
      container.setClass(decryptString(-5899, 1600));
      container.setStyle(decryptString(-5962, 5029));
      Div shiftRight = new Div();
      ResourceBundle bundle = pageContext.getBundle();
      // The table starts with its own class and a shared style entry, which addCompletionList also
      // uses for its container.
      DetailTable table = new DetailTable(bundle, "");
      table.setTableClass(decryptString(-5939, 10443));
      String startText = this.formatStartDate(this.courseInfo.getCourseItem().getStartTime(), this.courseInfo.getCourseItem(), pageContext);
      table.addRow(bundle.getString(decryptString(-5998, 27240)), startText);
      String endText = this.formatCourseDate(this.courseInfo.getCourseItem().getEndTime(), this.courseInfo.getCourseItem(), pageContext);
      table.addRow(bundle.getString(decryptString(-5965, 5352)), endText);
      // The due time comes from the progress data's earliest time when accessPolicy is set,
      // otherwise from the course item's fallback time.
      String dueText = this.formatCourseEndDate(this.accessPolicy != null?this.accessPolicy.getEarliestTime():this.courseInfo.getCourseItem().getFallbackTime(), this.courseInfo.getCourseItem(), pageContext);
      table.addRow(bundle.getString(decryptString(-5995, 7417)), dueText);
      table.addRow(bundle.getString(decryptString(-5915, 3833)), this.courseInfo.getCourseData().detail.toString());
      this.addLanguageRow(table, pageContext, master);
      // The owner row uses the course settings content, not the course data content that
      // addCourseType reads.
      String ownerText = this.getCourseSettings().resolveOwner(pageContext.getContextManager()).localize(pageContext.getLocale());
      table.addRow(bundle.getString(decryptString(-5890, 28648)), ownerText);
      this.addCatalogRow(table, pageContext);
      this.addAuthorRow(table, pageContext);
      this.addTagRow(table, pageContext);
      this.addKeywordRow(table, pageContext);
      this.addWikiRow(table, pageContext, master);
      this.addUrlRow(table, pageContext, master);
      this.addContactRow(table, pageContext, master);
      // The generated table comes first in the inner div, followed by the optional peer comments
      // block.
      shiftRight.addElement(table.generate());
      this.addPeerComments(shiftRight, pageContext, bundle);
      container.addElement(shiftRight);
      detailsDiv.addElement(container);
   }

   /**
    * Added only when the peer comments section has a link. CatalogTextWriter writes the catalog
    * text into the builder. The link label formats the catalog's count into the bundle pattern,
    * and the link carries the section code in the same attribute the menu links use.
    */
   private void addPeerComments(Div shiftRight, ViewContext pageContext, ResourceBundle bundle) {
      if(this.hasSection(CourseSectionType.PEER_COMMENTS)) {
         Div outerDiv = new Div();
         outerDiv.setClass(decryptString(-5913, -16342));
         StringBuilder sb = new StringBuilder();
         CatalogTextWriter.write(bundle, sb, this.courseInfo.getCatalog(), bundle.getString(decryptString(-5949, 6521)), pageContext.getDocumentRoot());
         P para = HtmlFactory.createTextParagraph(sb.toString());
         para.setClass(decryptString(-5912, -21493));
         outerDiv.addElement(para);
         // With a count of 5, the pattern's {0} becomes 5.
         String reviewsLabel = MessageFormat.format(bundle.getString(decryptString(-5959, -2184)), new Object[]{Integer.valueOf(this.courseInfo.getCatalog().count)});
         String sectionTitle = MessageFormat.format(bundle.getString(decryptString(-6002, 26869)), new Object[]{bundle.getString(decryptString(-5909, 15724))});
         A commentsLink = new A(decryptString(-5961, 865), reviewsLabel);
         commentsLink.addAttribute(decryptString(-5986, -8532), CourseSectionType.PEER_COMMENTS.getCode());
         commentsLink.addAttribute(decryptString(-5942, 20028), reviewsLabel + " " + sectionTitle);
         outerDiv.addElement(HtmlFactory.wrapElement(commentsLink));
         shiftRight.addElement(outerDiv);
      }
   }

   /**
    * Needs the system option enabled and either a non-zero type index or the master flag. The type
    * name at that index in the configured list is then used as a bundle key for the shown value.
    */
   protected void addLanguageRow(DetailTable table, ViewContext pageContext, boolean master) {
      if(pageContext.getContextManager().getSystemSettings().getOptions().isEnabled() && (this.courseInfo.getCourse().getTypeIndex() != 0 || master)) {
         String typeKey = (String)pageContext.getContextManager().getLists().getTypes().getNames().get(this.courseInfo.getCourse().getTypeIndex());
         table.addRow(pageContext.getBundle().getString(decryptString(-5983, 16157)), pageContext.getBundle().getString(typeKey));
      }

   }

   /**
    * Needs a non-blank author value, and the course mode must be neither ACCOUNT nor DASHBOARD.
    * The value must also differ from one table entry unless system features are enabled. The value
    * is then mapped through the configured field map to a bundle key.
    */
   protected void addCatalogRow(DetailTable table, ViewContext pageContext) {
      String catalog = this.courseInfo.getCourse().getAuthor();
      Module mode = this.courseInfo.getCourse().getMode();
      if(!StringUtils.isBlank(catalog) && (!catalog.equals(decryptString(-5941, 11563)) || pageContext.getContextManager().getSystemSettings().getFeatures().isEnabled()) && !Module.ACCOUNT.equals(mode) && !Module.DASHBOARD.equals(mode)) {
         String fieldKey = (String)pageContext.getContextManager().getLists().getFields().getMap().get(catalog);
         table.addRow(pageContext.getBundle().getString(decryptString(-5979, -31572)), pageContext.getBundle().getString(fieldKey));
      }

   }

   /**
    * Needs the user's wiki menu permission and a wiki access mode other than the one excluded in
    * the condition. The link must also be non-empty unless the master flag is set.
    */
   protected void addWikiRow(DetailTable table, ViewContext pageContext, boolean master) {
      Course course = this.courseInfo.getCourse();
      FeatureSet ecSettings = pageContext.getContextManager().getFeatureSet();
      WikiLinkBuilder builder = new WikiLinkBuilder(ecSettings, pageContext.getBundle());
      String link = builder.buildLink(course);
      if(pageContext.getUserSession().getOptions().isAllowed(MenuPermission.WIKI_MENU) && course.getWikiAccess() != WikiAccessMode.CONFLUENCE_USERS_ONLY && (!Strings.isNullOrEmpty(link) || master)) {
         // Stays null when no link was built, so with the master flag the row shows a null value.
         String title = null;
         if(!Strings.isNullOrEmpty(link)) {
            title = builder.buildTitle(link, course.getWikiTitle());
         }

         table.addRow(pageContext.getBundle().getString(decryptString(-5994, 12598)), title);
      }

   }

   protected void addUrlRow(DetailTable table, ViewContext pageContext, boolean master) {
      // An override's URL takes precedence over the course URL. The row is shown when the URL is
      // non-blank or the master flag is set.
      String url = this.courseInfo.getOverride() == null?this.courseInfo.getCourse().getUrl():this.courseInfo.getOverride().getUrl();
      if(!Validate.isBlank(url) || master) {
         table.addRow(pageContext.getBundle().getString(decryptString(-6000, 18579)), FormFields.link(url));
      }

   }

   /**
    * An overridden course uses its author display text when SectionEnrollment.flag() is non-null
    * and the settings' support contact when it is null. A course that is not overridden uses the
    * support contact. Blank results add no row.
    */
   protected void addAuthorRow(DetailTable table, ViewContext pageContext) {
      String displayOptions = SectionEnrollment.flag();
      String content;
      if(this.courseInfo.isOverridden()) {
         content = this.courseInfo.getCourse().getAuthorDisplay();
         if(displayOptions == null) {
            content = this.getCourseSettings().getSupportContact();
         }
      } else {
         content = this.getCourseSettings().getSupportContact();
      }

      if(!Validate.isBlank(content)) {
         table.addRow(pageContext.getBundle().getString(decryptString(-5955, 28257)), content);
      }

   }

   /**
    * Chooses the tag list with the same branching as addDescription. Override tags are used with a
    * non-null flag; otherwise an overridden course uses its tags or, when the flag is null, the
    * settings' audiences; otherwise the audiences are used.
    */
   protected void addTagRow(DetailTable table, ViewContext pageContext) {
      String displayOptions = SectionEnrollment.flag();
      List items;
      chooseTags: {
         if(this.courseInfo.getOverride() != null) {
            items = this.courseInfo.getOverride().getTags();
            if(displayOptions != null) {
               break chooseTags;
            }
         }

         if(this.courseInfo.isOverridden()) {
            items = this.courseInfo.getCourse().getTags();
            if(displayOptions == null) {
               items = this.getCourseSettings().getAudiences();
            }
         } else {
            items = this.getCourseSettings().getAudiences();
         }
      }

      String[] tags = (String[])items.toArray(new String[items.size()]);
      // The row is added only when the first tag is non-blank, so a list that starts with a blank
      // entry adds no row.
      if(tags.length != 0 && !Validate.isBlank(tags[0])) {
         table.addRow(pageContext.getBundle().getString(decryptString(-5933, -22065)), this.buildList(tags).toString());
      }
   }

   /**
    * Returns an empty container for an empty array, otherwise a UL in a container. Null or empty
    * entries are skipped. When SectionEnrollment.flag() returns null, only the first entry is
    * examined.
    */
   private Element buildList(String[] tags) {
      String displayOptions = SectionEnrollment.flag();
      ElementContainer list = new ElementContainer();
      if(tags.length > 0) {
         UL ul = new UL();
         String[] values = tags;
         int count = values.length;
         int index = 0;

         while(index < count) {
            String tag = values[index];
            if(tag != null && tag.length() > 0) {
               ul.addElement(new LI(tag));
            }

            ++index;
            if(displayOptions == null) {
               break;
            }
         }

         list.addElement(ul);
         return list;
      } else {
         return list;
      }
   }

   /**
    * Chooses keywords with the same branching as addTagRow, using the settings' objectives in
    * place of audiences. A list's toArray converts both the override keywords and the objectives
    * into arrays.
    */
   protected void addKeywordRow(DetailTable table, ViewContext pageContext) {
      String displayOptions = SectionEnrollment.flag();
      Course course = this.courseInfo.getCourse();
      String[] keywords;
      chooseKeywords: {
         if(this.courseInfo.getOverride() != null) {
            keywords = (String[])this.courseInfo.getOverride().getKeywords().toArray(new String[this.courseInfo.getOverride().getKeywords().size()]);
            if(displayOptions != null) {
               break chooseKeywords;
            }
         }

         if(this.courseInfo.isOverridden()) {
            keywords = course.getKeywords();
            if(displayOptions == null) {
               keywords = (String[])this.getCourseSettings().getObjectives().toArray(new String[this.getCourseSettings().getObjectives().size()]);
            }
         } else {
            keywords = (String[])this.getCourseSettings().getObjectives().toArray(new String[this.getCourseSettings().getObjectives().size()]);
         }
      }

      boolean master = pageContext.getContextManager().getSystemSettings().getFeatures().isEnabled();
      // The row needs a deletable course mode and either a non-blank first keyword or the master
      // flag. With master and no keywords, buildList yields an empty container.
      if(course.getMode().isDeletable() && (keywords.length != 0 && !Validate.isBlank(keywords[0]) || master)) {
         table.addRow(pageContext.getBundle().getString(decryptString(-5969, 22744)), this.buildList(keywords).toString());
      }

   }

   protected void addContactRow(DetailTable table, ViewContext pageContext, boolean master) {
      // The contact comes from the course for an overridden course and from the course settings
      // otherwise. Unlike most rows this checks Validate.isNull rather than isBlank, so the master
      // flag or a non-null value adds the row.
      String contact = this.courseInfo.isOverridden()?this.courseInfo.getCourse().getContactName():this.getCourseSettings().getContact();
      if(!Validate.isNull(contact) || master) {
         table.addRow(pageContext.getBundle().getString(decryptString(-5945, 8877)), contact);
      }

   }

   /**
    * Builds the requirement checklist under the topics link and returns true only if every
    * requirement it processed is satisfied. Each item's click script is the requirement URL, or
    * wrapLabel of its message key when the URL is blank. The status span shows a check icon when
    * satisfied, otherwise the count, or a warning icon for PREREQUISITE.
    */
   private boolean addCompletionList(ViewContext pageContext, Div topicsDiv) {
      Div list = new Div();
      list.setClass(decryptString(-5896, -14781));
      list.setStyle(decryptString(-5962, 5029));
      UL ul = new UL();
      ul.setClass(decryptString(-5980, -22567));
      list.addElement(ul);
      P instructions = HtmlFactory.createParagraph();
      String displayOptions = SectionEnrollment.flag();
      instructions.addElement(pageContext.getBundle().getString(decryptString(-5967, -31076)));
      ul.addElement(instructions);
      boolean allChecked = true;
      String acctAccessInfo = displayOptions;

      // When SectionEnrollment.flag() returns null, only the first requirement is processed.
      for(CourseRequirement requirement : this.courseInfo.getRequirements()) {
         if(!requirement.isSatisfied()) {
            allChecked = false;
         }

         LI li = new LI();
         A completionItem = new A();
         completionItem.setClass(decryptString(-5954, -13721));
         completionItem.setHref(decryptString(-5961, 865));
         String onClick = requirement.getUrl();
         if(Validate.isBlank(onClick)) {
            onClick = wrapLabel(requirement.getMessageKey());
         }

         completionItem.setOnClick(onClick);
         completionItem.addElement(requirement.getLabel(pageContext.getLocale()));
         Span itemStatus = new Span();
         itemStatus.setClass(decryptString(-6007, 24021));
         // With a non-null flag, a satisfied requirement shows only the check. With a null flag,
         // it falls through, also gets the count text, and clears allChecked.
         addStatus: {
            if(requirement.isSatisfied()) {
               itemStatus.addElement(ButtonIcon.CHECK.render());
               if(acctAccessInfo != null) {
                  break addStatus;
               }
            }

            // A requirement with count 2 shows "2" unless its type is PREREQUISITE, which shows
            // the warning icon instead.
            String countText = String.valueOf(requirement.getCount());
            if(RequirementType.PREREQUISITE.name().equals(requirement.getType())) {
               countText = ButtonIcon.WARNING.render().toString();
            }

            itemStatus.addElement(countText);
            allChecked = false;
         }

         // The attribute text comes from the requirement's own renderer.
         completionItem.addAttribute(decryptString(-5942, 20028), requirement.getRenderer().render(pageContext, requirement));
         completionItem.addElement(itemStatus);
         li.addElement(completionItem);
         ul.addElement(li);
         if(acctAccessInfo == null) {
            break;
         }
      }

      topicsDiv.addElement(list);
      return allChecked;
   }

   /**
    * Builds the side menu. The overview entry is skipped when the yes/no request parameter is set.
    * Groups are added in CourseMenuGroup enum order; when SectionEnrollment.flag() returns null,
    * only the first group is added.
    */
   private Element buildMenu(ViewContext pageContext) {
      Div menuDiv = new Div();
      menuDiv.setClass(decryptString(-5990, -23838));
      menuDiv.addAttribute(decryptString(-5931, 25189), this.courseInfo.getCourse().getId());
      String groups = SectionEnrollment.flag();
      UL ul = new UL();
      if(!pageContext.getYnParameter(decryptString(-5906, 372))) {
         this.addOverviewItem(pageContext, ul);
      }

      CourseMenuGroup[] groupValues = CourseMenuGroup.values();
      int count = groupValues.length;

      for(int index = 0; index < count; ++index) {
         CourseMenuGroup group = groupValues[index];
         this.addMenuGroup(pageContext, ul, group);
         if(groups == null) {
            break;
         }
      }

      menuDiv.addElement(ul);
      return menuDiv;
   }

   /**
    * Adds the overview link to the transaction URL with an icon. A label of at most 30 characters
    * is shown whole when the flag is non-null. Otherwise the first 27 characters plus a suffix are
    * shown, and the full text goes into a dialog; a 40-character label shows characters 0 to 26
    * and then the suffix.
    */
   private void addOverviewItem(ViewContext pageContext, UL ul) {
      LI item = new LI();
      String displayLabel = SectionEnrollment.flag();
      A link = new A();
      link.setHref(pageContext.getTransactionUrl(decryptString(-6001, 31675)));
      link.addElement((new I()).setClass(decryptString(-5935, -3903)));
      String entityType = pageContext.getBundle().getString(decryptString(-5938, -4710));
      int maxLen = 30;
      if(entityType.length() <= 30) {
         link.addElement(entityType);
         if(displayLabel != null) {
            item.addElement(link);
            ul.addElement(item);
            return;
         }
      }

      link.addElement(entityType.substring(0, 27) + decryptString(-5984, 26351));
      Dialog dialog = new Dialog(decryptString(-6016, 1210));
      link.addElement(dialog.withText(entityType).generate());
      item.addElement(link);
      ul.addElement(item);
   }

   /**
    * Adds the group's label and sections only when at least one of its sections has a link. The
    * returned LI is never attached to the list.
    */
   private Element addMenuGroup(ViewContext pageContext, UL ul, CourseMenuGroup group) {
      LI item = new LI();
      if(group.hasAny(this.courseInfo.getSectionLinks().keySet())) {
         this.addMenuGroupLabel(pageContext, ul, group);
         this.addMenuSections(pageContext, ul, group.getSections());
      }

      return item;
   }

   private void addMenuGroupLabel(ViewContext pageContext, UL ul, CourseMenuGroup group) {
      String label = group.getLabel(pageContext.getBundle());
      // Groups whose label is blank get no heading item, but their sections are still listed.
      if(!Validate.isBlank(label)) {
         LI item = new LI();
         item.addElement(label);
         item.setClass(decryptString(-6015, -18571));
         ul.addElement(item);
      }

   }

   /**
    * Adds a menu item for each given section that has a link. When SectionEnrollment.flag()
    * returns null, only the first section is examined.
    */
   private void addMenuSections(ViewContext pageContext, UL ul, CourseSectionType... sections) {
      String displayOptions = SectionEnrollment.flag();
      CourseSectionType[] sectionValues = sections;
      int count = sectionValues.length;

      for(int index = 0; index < count; ++index) {
         CourseSectionType section = sectionValues[index];
         if(this.hasSection(section)) {
            LI item = new LI();
            item.addElement(this.buildMenuLink(pageContext, section));
            ul.addElement(item);
         }

         if(displayOptions == null) {
            break;
         }
      }

   }

   /**
    * Builds one menu anchor. A section with a code keeps the placeholder href and stores its link
    * and code in attributes; a section without a code gets a real href and target. When the flag
    * is null, a coded section also gets the real href and target.
    */
   private A buildMenuLink(ViewContext pageContext, CourseSectionType section) {
      String displayOptions = SectionEnrollment.flag();
      A link = new A(decryptString(-5961, 865));
      if(section.getCode() != null) {
         // lookupLink returns null for a section without a link; this method is reached only
         // through addMenuSections after hasSection succeeds, so toString has a value.
         link.addAttribute(decryptString(-5953, -7881), this.lookupLink(section).toString());
         link.addAttribute(decryptString(-5986, -8532), section.getCode());
         if(displayOptions == null) {
            link.setTarget(decryptString(-5932, 1671));
            link.setHref(this.lookupLink(section).toString());
         }
      } else {
         link.setTarget(decryptString(-5932, 1671));
         link.setHref(this.lookupLink(section).toString());
      }

      // The section being viewed gets the active class and one extra attribute.
      if(section == this.courseInfo.getSectionType()) {
         link.setClass(decryptString(-6012, -20136));
         link.addAttribute(decryptString(-5922, -24330), decryptString(-5924, 23702));
      }

      // Availability is written as a boolean attribute for each section.
      link.addAttribute(decryptString(-6009, 15375), Boolean.valueOf(section.isAvailable()));
      link.setTagText(section.getLabel(pageContext.getBundle()));
      // The tooltip attribute formats the section label into the bundle pattern's {0};
      // addPeerComments uses the same pattern.
      link.addAttribute(decryptString(-5942, 20028), MessageFormat.format(pageContext.getBundle().getString(decryptString(-6002, 26869)), new Object[]{section.getLabel(pageContext.getBundle())}));
      if(section.getIconClass() != null) {
         I icon = new I();
         // The icon class is a table prefix followed by the section's own icon class.
         icon.setClass(decryptString(-6006, 26329) + section.getIconClass());
         link.addElement(icon);
      }

      return link;
   }

   /**
    * The action widget is rendered only when the current section has a link; otherwise the div
    * stays empty.
    */
   private Element buildActionSection(ViewContext pageContext) {
      Div actionDiv = new Div();
      actionDiv.setClass(decryptString(-5988, -24659));
      if(this.hasSection(this.courseInfo.getSectionType())) {
         actionDiv.addElement(this.buildWidget(pageContext));
      }

      return actionDiv;
   }

   /**
    * The footer is a single tab with fixed content from the table.
    */
   private String buildFooter(ViewContext pageContext) {
      TabBuilder tabs = new TabBuilder(pageContext.getBundle());
      tabs.addTab(decryptString(-5926, -6091));
      tabs.setContent(decryptString(-5904, 4830));
      return tabs.generate();
   }

   private Element buildWidget(ViewContext pageContext) {
      return this.pageHelper.render(pageContext);
   }

   /**
    * Returns null when the section has no link in the map.
    */
   private QueryUrl lookupLink(CourseSectionType section) {
      return (QueryUrl)this.courseInfo.getSectionLinks().get(section);
   }

   /**
    * A section counts as present only when it is a key of the section-link map; this gates menu
    * entries, peer comments and the action widget.
    */
   private boolean hasSection(CourseSectionType section) {
      Set sectionSet = this.courseInfo.getSectionLinks().keySet();
      return sectionSet.contains(section);
   }

   /**
    * Returns null for a blank key, so the item gets a null click script. Otherwise the key sits
    * between two table entries.
    */
   private static String wrapLabel(String key) {
      return Validate.isBlank(key)?null:decryptString(-5996, -25348) + key + decryptString(-6003, 30189);
   }

   /**
    * Content of the course item, used for descriptions, owner, support contact, audiences,
    * objectives and contact.
    */
   private LearningObjectContent getCourseSettings() {
      return this.courseInfo.getCourseItem().getContent();
   }

   // Decodes one entry of the string table on first use and caches it.
   private static String decryptString(int key1, int key2) {
      // The slot index comes from key1 XOR -5906, masked to 16 bits, and must be below 127, the
      // table size. A key1 of -5905 differs from -5906 only in the lowest bit, so it maps to slot
      // 1.
      int id = key1 ^ -5906;
      id &= '\uffff';
      // The cache is keyed only by slot, so key2 matters only on the first call for a slot; later
      // calls return the cached string.
      if(decryptCache[id] == null) {
         char[] data = encryptedStrings[id].toCharArray();
         int rot;
         // The low byte of the entry's first char selects a rotation value from this table; any
         // byte not listed falls to the default.
         switch(data[0] & 255) {
         case 0:
            rot = 7;
            break;
         case 1:
            rot = 159;
            break;
         case 2:
            rot = 119;
            break;
         case 3:
            rot = 245;
            break;
         case 4:
            rot = 197;
            break;
         case 5:
            rot = 105;
            break;
         case 6:
            rot = 3;
            break;
         case 7:
            rot = 67;
            break;
         case 8:
            rot = 207;
            break;
         case 9:
            rot = 195;
            break;
         case 10:
            rot = 146;
            break;
         case 11:
            rot = 218;
            break;
         case 12:
            rot = 134;
            break;
         case 13:
            rot = 154;
            break;
         case 14:
            rot = 205;
            break;
         case 15:
            rot = 220;
            break;
         case 16:
            rot = 137;
            break;
         case 17:
            rot = 160;
            break;
         case 18:
            rot = 21;
            break;
         case 19:
            rot = 92;
            break;
         case 20:
            rot = 167;
            break;
         case 21:
            rot = 184;
            break;
         case 22:
            rot = 9;
            break;
         case 23:
            rot = 5;
            break;
         case 24:
            rot = 111;
            break;
         case 25:
            rot = 26;
            break;
         case 26:
            rot = 165;
            break;
         case 27:
            rot = 224;
            break;
         case 28:
            rot = 84;
            break;
         case 29:
            rot = 179;
            break;
         case 30:
            rot = 189;
            break;
         case 31:
            rot = 239;
            break;
         case 32:
            rot = 180;
            break;
         case 33:
            rot = 45;
            break;
         case 34:
            rot = 238;
            break;
         case 35:
            rot = 215;
            break;
         case 36:
            rot = 71;
            break;
         case 37:
            rot = 48;
            break;
         case 38:
            rot = 225;
            break;
         case 39:
            rot = 150;
            break;
         case 40:
            rot = 127;
            break;
         case 41:
            rot = 117;
            break;
         case 42:
            rot = 79;
            break;
         case 43:
            rot = 66;
            break;
         case 44:
            rot = 249;
            break;
         case 45:
            rot = 75;
            break;
         case 46:
            rot = 244;
            break;
         case 47:
            rot = 178;
            break;
         case 48:
            rot = 130;
            break;
         case 49:
            rot = 108;
            break;
         case 50:
            rot = 101;
            break;
         case 51:
            rot = 59;
            break;
         case 52:
            rot = 90;
            break;
         case 53:
            rot = 29;
            break;
         case 54:
            rot = 97;
            break;
         case 55:
            rot = 161;
            break;
         case 56:
            rot = 229;
            break;
         case 57:
            rot = 70;
            break;
         case 58:
            rot = 34;
            break;
         case 59:
            rot = 219;
            break;
         case 60:
            rot = 152;
            break;
         case 61:
            rot = 116;
            break;
         case 62:
            rot = 236;
            break;
         case 63:
            rot = 81;
            break;
         case 64:
            rot = 65;
            break;
         case 65:
            rot = 144;
            break;
         case 66:
            rot = 112;
            break;
         case 67:
            rot = 113;
            break;
         case 68:
            rot = 164;
            break;
         case 69:
            rot = 157;
            break;
         case 70:
            rot = 85;
            break;
         case 71:
            rot = 196;
            break;
         case 72:
            rot = 185;
            break;
         case 73:
            rot = 177;
            break;
         case 74:
            rot = 46;
            break;
         case 75:
            rot = 122;
            break;
         case 76:
            rot = 192;
            break;
         case 77:
            rot = 163;
            break;
         case 78:
            rot = 155;
            break;
         case 79:
            rot = 0;
            break;
         case 80:
            rot = 200;
            break;
         case 81:
            rot = 104;
            break;
         case 82:
            rot = 140;
            break;
         case 83:
            rot = 30;
            break;
         case 84:
            rot = 129;
            break;
         case 85:
            rot = 57;
            break;
         case 86:
            rot = 43;
            break;
         case 87:
            rot = 31;
            break;
         case 88:
            rot = 246;
            break;
         case 89:
            rot = 6;
            break;
         case 90:
            rot = 181;
            break;
         case 91:
            rot = 100;
            break;
         case 92:
            rot = 110;
            break;
         case 93:
            rot = 91;
            break;
         case 94:
            rot = 212;
            break;
         case 95:
            rot = 253;
            break;
         case 96:
            rot = 118;
            break;
         case 97:
            rot = 139;
            break;
         case 98:
            rot = 133;
            break;
         case 99:
            rot = 193;
            break;
         case 100:
            rot = 126;
            break;
         case 101:
            rot = 4;
            break;
         case 102:
            rot = 49;
            break;
         case 103:
            rot = 141;
            break;
         case 104:
            rot = 80;
            break;
         case 105:
            rot = 206;
            break;
         case 106:
            rot = 35;
            break;
         case 107:
            rot = 243;
            break;
         case 108:
            rot = 41;
            break;
         case 109:
            rot = 175;
            break;
         case 110:
            rot = 72;
            break;
         case 111:
            rot = 95;
            break;
         case 112:
            rot = 213;
            break;
         case 113:
            rot = 8;
            break;
         case 114:
            rot = 168;
            break;
         case 115:
            rot = 228;
            break;
         case 116:
            rot = 198;
            break;
         case 117:
            rot = 13;
            break;
         case 118:
            rot = 223;
            break;
         case 119:
            rot = 194;
            break;
         case 120:
            rot = 87;
            break;
         case 121:
            rot = 68;
            break;
         case 122:
            rot = 217;
            break;
         case 123:
            rot = 103;
            break;
         case 124:
            rot = 232;
            break;
         case 125:
            rot = 115;
            break;
         case 126:
            rot = 50;
            break;
         case 127:
            rot = 237;
            break;
         case 128:
            rot = 28;
            break;
         case 129:
            rot = 131;
            break;
         case 130:
            rot = 136;
            break;
         case 131:
            rot = 2;
            break;
         case 132:
            rot = 176;
            break;
         case 133:
            rot = 23;
            break;
         case 134:
            rot = 174;
            break;
         case 135:
            rot = 186;
            break;
         case 136:
            rot = 172;
            break;
         case 137:
            rot = 247;
            break;
         case 138:
            rot = 120;
            break;
         case 139:
            rot = 17;
            break;
         case 140:
            rot = 214;
            break;
         case 141:
            rot = 171;
            break;
         case 142:
            rot = 211;
            break;
         case 143:
            rot = 199;
            break;
         case 144:
            rot = 10;
            break;
         case 145:
            rot = 94;
            break;
         case 146:
            rot = 1;
            break;
         case 147:
            rot = 47;
            break;
         case 148:
            rot = 32;
            break;
         case 149:
            rot = 202;
            break;
         case 150:
            rot = 63;
            break;
         case 151:
            rot = 173;
            break;
         case 152:
            rot = 138;
            break;
         case 153:
            rot = 55;
            break;
         case 154:
            rot = 182;
            break;
         case 155:
            rot = 149;
            break;
         case 156:
            rot = 204;
            break;
         case 157:
            rot = 69;
            break;
         case 158:
            rot = 12;
            break;
         case 159:
            rot = 221;
            break;
         case 160:
            rot = 15;
            break;
         case 161:
            rot = 83;
            break;
         case 162:
            rot = 61;
            break;
         case 163:
            rot = 203;
            break;
         case 164:
            rot = 58;
            break;
         case 165:
            rot = 38;
            break;
         case 166:
            rot = 147;
            break;
         case 167:
            rot = 124;
            break;
         case 168:
            rot = 151;
            break;
         case 169:
            rot = 230;
            break;
         case 170:
            rot = 254;
            break;
         case 171:
            rot = 22;
            break;
         case 172:
            rot = 88;
            break;
         case 173:
            rot = 98;
            break;
         case 174:
            rot = 74;
            break;
         case 175:
            rot = 222;
            break;
         case 176:
            rot = 62;
            break;
         case 177:
            rot = 201;
            break;
         case 178:
            rot = 73;
            break;
         case 179:
            rot = 109;
            break;
         case 180:
            rot = 121;
            break;
         case 181:
            rot = 93;
            break;
         case 182:
            rot = 142;
            break;
         case 183:
            rot = 248;
            break;
         case 184:
            rot = 170;
            break;
         case 185:
            rot = 231;
            break;
         case 186:
            rot = 14;
            break;
         case 187:
            rot = 227;
            break;
         case 188:
            rot = 252;
            break;
         case 189:
            rot = 241;
            break;
         case 190:
            rot = 135;
            break;
         case 191:
            rot = 102;
            break;
         case 192:
            rot = 190;
            break;
         case 193:
            rot = 25;
            break;
         case 194:
            rot = 53;
            break;
         case 195:
            rot = 216;
            break;
         case 196:
            rot = 208;
            break;
         case 197:
            rot = 158;
            break;
         case 198:
            rot = 188;
            break;
         case 199:
            rot = 52;
            break;
         case 200:
            rot = 56;
            break;
         case 201:
            rot = 78;
            break;
         case 202:
            rot = 64;
            break;
         case 203:
            rot = 96;
            break;
         case 204:
            rot = 209;
            break;
         case 205:
            rot = 143;
            break;
         case 206:
            rot = 89;
            break;
         case 207:
            rot = 156;
            break;
         case 208:
            rot = 148;
            break;
         case 209:
            rot = 240;
            break;
         case 210:
            rot = 107;
            break;
         case 211:
            rot = 51;
            break;
         case 212:
            rot = 191;
            break;
         case 213:
            rot = 123;
            break;
         case 214:
            rot = 125;
            break;
         case 215:
            rot = 54;
            break;
         case 216:
            rot = 106;
            break;
         case 217:
            rot = 44;
            break;
         case 218:
            rot = 226;
            break;
         case 219:
            rot = 27;
            break;
         case 220:
            rot = 18;
            break;
         case 221:
            rot = 210;
            break;
         case 222:
            rot = 153;
            break;
         case 223:
            rot = 36;
            break;
         case 224:
            rot = 33;
            break;
         case 225:
            rot = 19;
            break;
         case 226:
            rot = 255;
            break;
         case 227:
            rot = 250;
            break;
         case 228:
            rot = 169;
            break;
         case 229:
            rot = 42;
            break;
         case 230:
            rot = 99;
            break;
         case 231:
            rot = 234;
            break;
         case 232:
            rot = 39;
            break;
         case 233:
            rot = 183;
            break;
         case 234:
            rot = 82;
            break;
         case 235:
            rot = 145;
            break;
         case 236:
            rot = 114;
            break;
         case 237:
            rot = 86;
            break;
         case 238:
            rot = 128;
            break;
         case 239:
            rot = 40;
            break;
         case 240:
            rot = 37;
            break;
         case 241:
            rot = 24;
            break;
         case 242:
            rot = 162;
            break;
         case 243:
            rot = 166;
            break;
         case 244:
            rot = 242;
            break;
         case 245:
            rot = 20;
            break;
         case 246:
            rot = 60;
            break;
         case 247:
            rot = 132;
            break;
         case 248:
            rot = 76;
            break;
         case 249:
            rot = 77;
            break;
         case 250:
            rot = 235;
            break;
         case 251:
            rot = 11;
            break;
         case 252:
            rot = 233;
            break;
         case 253:
            rot = 16;
            break;
         case 254:
            rot = 251;
            break;
         default:
            rot = 187;
         }

         // The even-position key is key2's low byte minus the rotation, wrapped into 0..255. A low
         // byte of 10 with rotation 30 gives -20, which becomes 236.
         int evenKey = (key2 & 255) - rot;
         if(evenKey < 0) {
            evenKey += 256;
         }

         // The odd-position key is bits 8 to 15 of key2, masked first so a negative key2 does not
         // bring in sign bits, minus the rotation and wrapped the same way. A key2 of -1 yields
         // 255 before the subtraction.
         int oddKey = ((key2 & '\uffff') >>> 8) - rot;
         if(oddKey < 0) {
            oddKey += 256;
         }

         // Characters at even and odd positions use separate running keys, each advanced after
         // every character it handles.
         for(int index = 0; index < data.length; ++index) {
            if(index % 2 == 0) {
               data[index] = (char)(data[index] ^ evenKey);
               // The key is rotated right by 3 within 8 bits, XORed with the just-decoded char and
               // masked to a byte. A key of 1 rotates to 32 before the XOR.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ data[index]) & 255;
            } else {
               data[index] = (char)(data[index] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ data[index]) & 255;
            }
         }

         // The result is interned and stored, so every later lookup of this slot returns the same
         // instance.
         decryptCache[id] = (new String(data)).intern();
      }

      return decryptCache[id];
   }

   // Splits the two length-prefixed blobs into the string table read by decryptString.
   static {
      // The table is sized for 127 entries, matching decryptCache.
      String[] strings = new String[127];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      // The first part of each blob has a fixed length: 9 for the first blob, 14 for the second.
      // Each later part's length is the char just before it.
      int partLength = 9;
      int position = -1;
      // The XOR mask is 246 for the first blob and 66 for the second.
      int mask = 246;
      boolean lastBlob = false;

      while(true) {
         ++position;
         // position starts one before the part, so the increment above steps past the length char,
         // or to 0 for the first part.
         char[] part = blob.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int salt;
            // The salt cycles with period 7 over each part's char index, restarting at 0 for each
            // part. For index 8 the salt is 110, and with mask 246 the char is XORed with 152.
            switch(index % 7) {
            case 0:
               salt = 170;
               break;
            case 1:
               salt = 110;
               break;
            case 2:
               salt = 45;
               break;
            case 3:
               salt = 53;
               break;
            case 4:
               salt = 239;
               break;
            case 5:
               salt = 227;
               break;
            default:
               salt = 66;
            }

            part[index] = (char)(part[index] ^ (mask ^ salt));
            ++index;
         } while(index < part.length);

         // Parts are stored in read order, so the first part of the first blob is slot 0.
         strings[count++] = (new String(part)).intern();
         position += partLength;
         // While the current blob has more chars, the char at position gives the next part's
         // length.
         if(position < blobLength) {
            partLength = blob.charAt(position);
         } else if(!lastBlob) {
            blob = "";
            blobLength = "".length();
            partLength = 14;
            position = -1;
            mask = 66;
            lastBlob = true;
         } else {
            break;
         }
      }

      // Both arrays must be assigned before the constants below, because decryptString reads them.
      encryptedStrings = strings;
      decryptCache = new String[127];
      PAGE_CONSTANT = decryptString(-5918, -18085);
      SHARED_CONSTANT = decryptString(-5950, -7495);
      ENROLL_CONSTANT = decryptString(-5978, 1492);
   }
}
