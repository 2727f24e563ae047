package com.lorlator.view.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.equivalence.EnrollmentResolver;
import com.lorlator.appl.equivalence.Row2;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.progress.model.CompletionFilter;
import com.lorlator.appl.progress.CourseItemProgress;
import com.lorlator.appl.progress.model.CourseMode;
import com.lorlator.appl.progress.Outcome;
import com.lorlator.appl.progress.ProgressBuilder;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.progress.model.ProgressRequest;
import com.lorlator.appl.review.ReviewAccessChecker;
import com.lorlator.appl.transcript.Assignment;
import com.lorlator.appl.transcript.EvaluatedRecord;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.content.ContentSink;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.format.ProgressText;
import com.lorlator.html.HtmlHelper;
import com.lorlator.tx.mail.MailConfiguration;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.ProgressContext;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ViewToggle;
import com.lorlator.view.component.filter.FilterPanel;
import com.lorlator.view.component.icon.ComponentType;
import com.lorlator.view.component.select.SelectItem;
import com.lorlator.view.component.select.SelectList;
import com.lorlator.view.component.select.SelectOption;
import com.lorlator.view.ag.assignment.PageComponent;
import com.lorlator.view.ag.assignment.PageContext;
import com.lorlator.view.mail.DisplayMode;
import com.lorlator.view.mail.MailMergeDialog;
import com.lorlator.view.progress.ProgressRowRenderer;
import com.lorlator.view.util.ElementRenderer;
import com.lorlator.view.util.ViewUrlHelper;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.GenericElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.DD;
import org.apache.ecs.html.DL;
import org.apache.ecs.html.DT;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

/**
 * HTML page that displays the progress of a learner as a calendar.
 */
public class CourseCalendarPage
extends BasePage
implements PageComponent
{
  private static final int FIRST_INDEX = 0;

  /** The number of columns used for the calendar display. */
  private static final int COLUMN_SPAN = 4;

  private static final int LAST_MONTH_INDEX = 11;

  private static final String pageTitleKey;

  /** The format of the header for dates in the calendar view. */
  private static final String datePattern;

  private Timestamp[] monthBoundaries = new Timestamp[13];

  /** The renderer used for the detail panel. */
  private ElementRenderer headerPanel;
  
  /** The learner this page is for. */
  private ProgressRequest learner;
  private List<CourseItemProgress> learnerProgressItems;
  private MailMergeDialog mailMergeDialog;
  private Map<String, List<EvaluatedRecord>> assignmentsByCourse;

  /**
   * Create a new calendar page for the specified learner.
   * 
   * @param learner the learner to display the progress for
   * @param filteredItems the learning programs to display progress for
   */
  public CourseCalendarPage(ProgressRequest learner, List<CourseItemProgress> filteredItems)
  {
    this.learner = learner;
    this.learnerProgressItems = filteredItems;
    headerPanel = new ElementRenderer(
      learner.getLearnerKey(), decryptString(-4774, -19120),
      String.valueOf(decryptString(-4816, -31506)), decryptString(-4781, -8275)
    );
    MailConfiguration mailConfig = learner.getMailConfiguration();

    mailMergeDialog =
      new MailMergeDialog(mailConfig, mailConfig.getSender(),
        mailConfig.getSubject(), null, mailConfig.getMessage(), null,
        learner.getSession().getLanguageId(), "", learner.getMailContext(), false, "")
      .withDisplayMode(DisplayMode.DIALOG);
  }
  
  public CourseCalendarPage withAssignmentsByCourse(Map<String, List<EvaluatedRecord>> assignmentsByCourse)
  {
    this.assignmentsByCourse = assignmentsByCourse;
    return this;
  }

  /**
   * This page always displays the header of the HTML page.
   * 
   * @return <code>true</code>
   */
  @Override
  protected boolean isHeadingEnabled()
  {
    return true;
  }

  @Override
  public void initialize(ViewContext context)
  {
    super.initialize(context);

    if (mailMergeDialog != null)
    {
      mailMergeDialog.initialize(context);
      appendCssFileNames(mailMergeDialog.getCssFileNames());
    }
  }

  @Override
  public void decorate(JQuery jQuery, ViewContext context)
  {
    headerPanel.addScripts(jQuery);
    super.decorate(jQuery.jMessage(context).dialog(), context);
    
    if (mailMergeDialog != null)
    {
      mailMergeDialog.decorate(jQuery, context);
    }
  }

  @Override
  public void appendJavaScriptFileNames(List<String> jsFiles)
  {
    jsFiles.add(decryptString(-4820, -19479));
    jsFiles.add(decryptString(-4834, 27201));
    jsFiles.add(decryptString(-4822, 12956));
    jsFiles.add(decryptString(-4699, -29602));
  }

  @Override
  protected void formatHTMLHeader(ViewContext context)
  {
    super.formatHTMLHeader(context);
    appendHeaderContent(context);
  }

  /**
   * Determine what to include as the title in the header.
   *
   * @param context the view context wrapping the request that is used to
   * determine user and other personal information that affect the string
   * to use as title
   * @return the string to use as title of this page
   */
  @Override
  protected String getTitle(ViewContext context)
  {
    return context.getResourceString(decryptString(-4759, -28012));
  }

  /**
   * Format the page heading.
   * The current implementation will invoke {@link #getTitle(ViewContext)} to
   * get the title to be rendered.
   *
   * @param context the view context wrapping the request to format the
   * heading for
   * @see #getTitle(ViewContext)
   */
  @Override
  protected void formatHeading(ViewContext context)
  {
    context.getPageBuffer().append(getTitle(context));
  }

  /**
   * Builds an LI element holding an empty span element followed by the
   * localized text for the given key.
   *
   * @param liClass the class to use for the LI element
   * @param spanClass the class to use for the inner span element
   * @param key the key used for the text of the LI element
   * @param context the view context to use for retrieving the localized string
   */
  private Element buildListItem(
    String liClass, String spanClass, String key, ViewContext context)
  {
    LI li = new LI(new Span().setClass(spanClass));

    li.addElement(context.getResourceString(key));
    return li.setClass(liClass);
  }

  /**
   * Creates the body of the HTML page.
   *
   * @param context the context of the request to render the body for
   */
  @Override
  protected void formatBody(ViewContext context)
  {
    Element body = buildBody(context);

    context.getPageBuffer().append(body.toString());
  }

  private Element buildToolbar(
    ResourceBundle bundle, boolean sendEnabled)
  {
    Div toolbar = new Div();
    Span toolbarLeft = new Span();
 
    toolbarLeft.addElement(
      FormFields.createLink(
        decryptString(-4803, -14107), "", bundle.getString(decryptString(-4830, -32512))));
    toolbarLeft.setClass(decryptString(-4839, -20316));
    toolbar.addElement(toolbarLeft);

    Span toolbarRight = new Span();
    Button refreshButton = new Button();

    refreshButton.setClass(decryptString(-4737, -6873));

    Span buttonIcon = new Span();
  
    buttonIcon.setClass(decryptString(-4762, 24773));
    refreshButton.addElement(buttonIcon);
    refreshButton.addElement(bundle.getString(decryptString(-4746, -31271)));
    refreshButton.setOnClick(decryptString(-4772, 17047));
    toolbarRight.addElement(refreshButton);

    if (sendEnabled)
    {
      Button sendButton = new Button();

      sendButton.addElement(ComponentType.ENVELOPE_ALT.toElement());
      sendButton.addElement(bundle.getString(decryptString(-4808, -21060)));
      sendButton.setID(decryptString(-4848, 5344));
      sendButton.setClass(decryptString(-4737, -6873));
      toolbarRight.addElement(sendButton);
    }

    toolbarRight.addElement(new ViewToggle(
      bundle.getString(decryptString(-4766, 868)),
      decryptString(-4702, 17061)).generate());

    toolbarRight.addElement(
      buildStatusFilter(bundle, learner.getCompletionFilter().name()).generate());
    
    toolbar.addElement(toolbarRight.setClass(decryptString(-4784, 12284)));

    return toolbar.setClass(decryptString(-4801, -1218));
  }

  private SelectList buildStatusFilter(
    ResourceBundle bundle, String selectedName)
  {
    List<SelectItem> options = new ArrayList<SelectItem>();

    for (CompletionFilter completionStatus:
         CompletionFilter.values())
    {
      SelectOption option =
        new SelectOption(
          bundle.getString(completionStatus.getLabelKey()),
          completionStatus.name());

      options.add(option);

      if (option.getValue().equals(selectedName))
      {
        option.setSelected(true);
      }
    }

    SelectList status =
      new SelectList(
        options.toArray(new SelectOption[options.size()]));

    status.setName(decryptString(-4743, -4842));
    status.setId(decryptString(-4852, 24971));

    return status;
  }

  private void buildCalendarHeader(
    ProgressRequest s, Table table, ResourceBundle bundle)
  {
    THead calendarHeader = new THead();
    TR calendarHeaderRow1 = new TR();
    TH empty = new TH(
      bundle.getString(s.isTeamView() ?
        decryptString(-4770, 5384) : decryptString(-4815, 4188)));
    empty.setRowSpan(2);
    empty.setClass(decryptString(-4792, -17155));
    calendarHeaderRow1.addElement(empty);

    Calendar firstMonth = s.getToday();
    int startYear = firstMonth.get(Calendar.YEAR);
    Calendar lastMonth = s.getDisplayStart();
    int endYear = lastMonth.get(Calendar.YEAR);
    int endMonth = lastMonth.get(Calendar.MONTH);

    Button previousYear = new Button().addElement(
      new Span().setClass(decryptString(-4780, 14062)));

    Button nextYear = new Button().addElement(
      new Span().setClass(decryptString(-4741, -30251)));

    if (endYear > startYear - 3)
    {
      previousYear.setOnClick(s.getLoadScript(endYear - 1, endMonth, true));
    }
    else
    {
      previousYear.setDisabled(true);
    }

    if (endYear < startYear + 3)
    {
      nextYear.setOnClick(s.getLoadScript(endYear + 1, endMonth, true));
    }
    else
    {
      nextYear.setDisabled(true);
    }

    String startYearText = Integer.toString(endYear);

    if (endMonth != 0)
    {
      startYearText += 
        '/' + Integer.toString(endYear + 1);
    }

    TH calendarTitle = new TH()
      .addElement(previousYear.setClass(decryptString(-4753, -20992)))
      .addElement(
        MessageFormat.format(
          bundle.getString(decryptString(-4857, -22402)),
          startYearText))
      .addElement(nextYear.setClass(decryptString(-4784, 12284)));

    calendarTitle.setColSpan(COLUMN_SPAN * 3);
    calendarTitle.setClass(decryptString(-4855, -7686));

    calendarHeaderRow1.addElement(calendarTitle);
    SimpleDateFormat format =
      new SimpleDateFormat(datePattern, bundle.getLocale());
    format.setCalendar(lastMonth);

    StringBuilder classBuilder = new StringBuilder(decryptString(-4814, 19467));
    TR calendarHeaderRow2 = new TR();

    for (int i = 0; i <= LAST_MONTH_INDEX; i++)
    {
      int month = lastMonth.get(Calendar.MONTH);
      boolean currentMonth = false;

      classBuilder.setLength(5);

      if (month == FIRST_INDEX)
      {
        classBuilder.append(decryptString(-4802, 28534));
      }

      if (lastMonth.get(Calendar.YEAR) != startYear)
      {
        classBuilder.append(decryptString(-4838, 18141));
      }
      else if (month == firstMonth.get(Calendar.MONTH))
      {
        classBuilder.append(decryptString(-4835, -15370));
        currentMonth = true;
      }

      TH monthCell = new TH(format.format(lastMonth.getTime()));
      calendarHeaderRow2.addElement(monthCell.setClass(classBuilder.toString()));
      monthBoundaries[i] = new Timestamp(lastMonth.getTimeInMillis());
      monthCell.addAttribute(
        decryptString(-4749, 1752), Long.valueOf(currentMonth ?
          firstMonth.getTimeInMillis() : lastMonth.getTimeInMillis()));
      lastMonth.add(Calendar.MONTH, 1);
      monthCell.addAttribute(
        decryptString(-4788, -12506), Long.valueOf(lastMonth.getTimeInMillis()));
    }

    monthBoundaries[12] = new Timestamp(lastMonth.getTimeInMillis());

    calendarHeader.addElement(calendarHeaderRow1).addElement(
        calendarHeaderRow2);

    table.addElement(calendarHeader);
  }

  private void buildCalendarBody(
    ProgressRequest s, Table table, ResourceBundle bundle, 
    ViewContext context,
    List<CourseItemProgress> programs)
  {
    Course2 course = s.getCourse();
    Timestamp courseStartDate = getStartDate(course);
    boolean resetable = s.isResettable();
    ReviewAccessChecker accessChecker = new ReviewAccessChecker(
      s.getDataSource(), s.getSession(), s.getSite(), s.getEnvironment());
    TBody calendarBody = new TBody();
          
    for (CourseItemProgress program: programs)
    {
      Timestamp learnerStartTime = program.getEffectiveDate();

      if (learnerStartTime == null ||
          (courseStartDate != null && courseStartDate.before(learnerStartTime)))
      {
        learnerStartTime = courseStartDate;
      }

      TR row = new TR();

      row.addElement(buildRowHeader(
        context, bundle, program, accessChecker));

      Calendar fromCalendar = s.getToday();
      int startYear = fromCalendar.get(Calendar.YEAR);
      Timestamp now = s.getEnvironment().getCurrentTime();

      Pair<CalendarMarker, CalendarMarker> closestDates =
        findBoundingDates(
          monthBoundaries[FIRST_INDEX],
          monthBoundaries[12],
          new CalendarMarker(this, program.startTime, true),
          new CalendarMarker(this, program.earliestStart, true),
          new CalendarMarker(this, program.endTime, false),
          new CalendarMarker(this, program.latestEnd, false),
          new CalendarMarker(this, program.getEffectiveDate(), false),
          new CalendarMarker(this, courseStartDate, false));
      
      for (int monthIndex = 0;
           monthIndex <= LAST_MONTH_INDEX; monthIndex++)
      {
        TD cell = new TD();

        cell.addAttribute(decryptString(-4818, 2177), getCellClass(
          program, learnerStartTime, now, monthIndex, resetable));
        StringBuilder classBuilder = new StringBuilder(decryptString(-4814, 19467));

        if (isDueInMonth(program, monthIndex, now))
        {
          classBuilder.append(decryptString(-4767, 29080));
        }

        String leftMarker = getLeftMarker(program, monthIndex);
        
        if (leftMarker != null)
        {
          classBuilder.append(leftMarker);
          cell.addElement(new Span().setClass(decryptString(-4697, -29391)));
        }
        
        String rightMarker = getRightMarker(program, monthIndex);

        if (rightMarker != null)
        {
          classBuilder.append(rightMarker);
          cell.addElement(new Span().setClass(decryptString(-4807, -13670)));
        }

        if (monthIndex == FIRST_INDEX && closestDates.getFirst() != null)
        {
          fromCalendar.setTime(closestDates.getFirst().getDate());

          if (fromCalendar.get(Calendar.YEAR) > startYear - 4)
          {
            cell.addElement(
              buildMonthLink(closestDates.getFirst(),
                fromCalendar, decryptString(-4700, -19030), decryptString(-4795, 30071)));
          }
        }

        if (monthIndex == LAST_MONTH_INDEX && closestDates.getSecond() != null)
        {
          fromCalendar.setTime(closestDates.getSecond().getDate());

          if (fromCalendar.get(Calendar.YEAR) < startYear + 4)
          {
            cell.addElement(
              buildMonthLink(closestDates.getSecond(),
                fromCalendar, decryptString(-4704, 2649), decryptString(-4789, 18728)));
          }
        }
              
        boolean hasStartBound = isInMonth(program.getStartBound(), monthIndex);
        boolean startMonth = isInMonth(courseStartDate, monthIndex);
        boolean learnerStartMonth =
          isInMonth(program.getEffectiveDate(), monthIndex);
        
        if (startMonth)
        {
          classBuilder.append(decryptString(-4829, 3454));

          if (!hasStartBound)
          {
            cell.addElement(new Span().setClass(decryptString(-4807, -13670)));
          }

          fromCalendar.setTime(
            CourseItem.toLocalDate(courseStartDate,
            course.getDuration(), course.getTimeZone()));

          int courseStartDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
          String dateText = Integer.toString(courseStartDay);

          if (learnerStartMonth)
          {
            fromCalendar.setTime(program.getResolvedDate());

            int learnerStartDay = fromCalendar.get(Calendar.DAY_OF_MONTH);

            if (courseStartDay != learnerStartDay)
            {
              if (courseStartDate == learnerStartTime)
              {
                dateText = 
                  courseStartDay +
                  decryptString(-4777, 5996) +
                  learnerStartDay;
              }
              else
              {
                dateText = 
                  learnerStartDay +
                  decryptString(-4777, 5996) +
                  courseStartDay;
              }
            }                    
          }

          dateText = MessageFormat.format(bundle.getString(decryptString(-4790, -17837)), dateText);

          cell.addElement(new Span(dateText).setClass(decryptString(-4695, -30868)));
        }
        else if (learnerStartMonth)
        {
          classBuilder.append(decryptString(-4829, 3454));
          
          if (!hasStartBound)
          {
            cell.addElement(new Span().setClass(decryptString(-4807, -13670)));
          }

          fromCalendar.setTime(program.getResolvedDate());
          int learnerStartDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
          String dateText =
            MessageFormat.format(bundle.getString(decryptString(-4790, -17837)),
              learnerStartDay);

          cell.addElement(
            new Span(dateText).setClass(decryptString(-4695, -30868)));
        }

        row.addElement(cell.setClass(classBuilder.toString()));
      }
          
      calendarBody.addElement(row);
    }

    table.addElement(calendarBody);
  }

  private String getCellClass(
    CourseItemProgress program,
    Timestamp learnerStartTime, Timestamp now,
    int monthIndex, boolean resetable)
  {
    boolean filtered =
      !program.required && !learner.isTeamView();
 
    boolean notStartedYetForProgram =
      program.getFirstAccess() != null &&
      !program.getFirstAccess().before(monthBoundaries[monthIndex + 1]);

    boolean forgetable =
      program.required && !resetable &&
      CourseStatus.isStarted(program.activityStatus);

    boolean completed = program.getEndBound() == null ||
      program.getEndBound().before(monthBoundaries[monthIndex + 1]);

    if (filtered ||
        (notStartedYetForProgram &&
         !isWithinPeriod(learnerStartTime, now, monthIndex) &&
         !forgetable))
    {
      return "";
    }

    if (program.isComplete() && completed)
    {
      return decryptString(-4861, -8899);
    }
    else
    {
      return ((!forgetable &&
               !isWithinPeriod(learnerStartTime, now, monthIndex)) &&
              !program.hidden) ?
        decryptString(-4798, 30709) : decryptString(-4817, 23650);
    }
  }

  private boolean isWithinPeriod(
    Timestamp learnerStartTime, Timestamp now, int monthIndex)
  {
    if (learnerStartTime == null)
    {
      return false;
    }

    return ((isInMonth(now, monthIndex)) ?
      now :
      monthBoundaries[monthIndex]).after(learnerStartTime);
  }

  private TD buildRowHeader(
    ViewContext context,
    ResourceBundle bundle,
    CourseItemProgress program, ReviewAccessChecker accessChecker)
  {
    boolean reviewing =
            accessChecker.checkAccess(learner.getUser(), program.learningId, program.code);    
    List<EvaluatedRecord> assignments = assignmentsByCourse.get(program.learningId);
    boolean assigned = assignments != null && assignments.size() > 0;
    GenericElement status =
      buildStatusElement(
        bundle, program.activityStatus, program.getEntry(),
        assigned, reviewing, false);

    if (!learner.isTeamView())
    {
      String requiredText = bundle.getString(
        program.required ?
          decryptString(-4768, 9228) : decryptString(-4863, -11862));

      if (status == null)
      {
        status = new StringElement(requiredText);
      }
      else
      {
        status.setTagText(
          status.getTagText() + decryptString(-4777, 5996) + requiredText);
      }
    }

    return new TD()
      .addElement(program.rule.createSpan(
        bundle.getLocale(), "", false))
      .addElement(
        buildTitleLink(context, learner, program))
      .addElement(
        HtmlHelper.wrapInParagraph(status).setClass(decryptString(-4851, -15856)));
  }

  private static Element buildTitleLink(
    ViewContext context,
    ProgressRequest learner,
    CourseItemProgress program)
  {
    org.apache.ecs.html.A titleLink =
      new org.apache.ecs.html.A("",
      context.getTitleAndIdFormat().format(
        program.getAttempt()));

    if (program.title != null)
    {
      titleLink.setOnClick(
        decryptString(-4701, 11850) +
        context.encryptStringParameter(program.title) +
        decryptString(-4761, -10707) +
        learner.getId() + decryptString(-4785, -30255));
    }
    else
    {
      titleLink.setOnClick(
        decryptString(-4862, -20345) +
        program.learningId +
        decryptString(-4761, -10707) + program.code + decryptString(-4761, -10707) +
        learner.getId() + decryptString(-4785, -30255));
    }

    return titleLink;
  }

  public static GenericElement buildStatusElement(
    ResourceBundle bundle, CourseStatus activity, ProgressEntry entry,
    boolean assignments, boolean allowed, boolean includeIcon)
  {
    GenericElement status;

    if (activity != null)
    {
      if (allowed)
      {
        boolean substitutionAllowed =
          CourseStatus.canSubstitute(activity);

        String iconClass = substitutionAllowed ?
          decryptString(-4691, 22763) :
          decryptString(-4859, -25959);

        String reviewText = bundle.getString(
          substitutionAllowed ? decryptString(-4819, -1349) :
          decryptString(-4690, 26755));

        if (entry != null && entry.getStatus() ==
            Outcome.COMPLETED_BY_SUBSTITUTE)
        {
          reviewText = bundle.getString(decryptString(-4811, -14219));
          iconClass = decryptString(-4691, 22763);
        }

        if (includeIcon)
        {
          status = (GenericElement) FormFields.createIconLabel(
            iconClass, ComponentType.SIGN_BLANK,
            bundle.getString(reviewText), null);
        }
        else
        {
          status = new StringElement(reviewText);
        }
      }
      else
      {
        String state = activity.getLabel().localize(bundle.getLocale());
        String cssClass = activity.getCssClass();

        if (entry != null && entry.getStatus() ==
            Outcome.COMPLETED_BY_SUBSTITUTE)
        {
          state = bundle.getString(decryptString(-4811, -14219));
          cssClass = CourseStatus.COMPLETED.getCssClass();
        }
        else if (assignments)
        {
          state += ' ' + bundle.getString(decryptString(-4804, 10111));
        }

        if (includeIcon)
        {
          status = (GenericElement) FormFields.createIconLabel(
            decryptString(-4827, 998) + cssClass, ComponentType.SIGN_BLANK, state, null);
        }
        else
        {
          status = new StringElement(state);
        }
      }
    }
    else
    {
      status =
        new StringElement(bundle.getString(decryptString(-4693, -22675)));
    }

    return status;
  }

  public static Div buildDetailPanel(
    ProgressRequest learner, Course2 course,
    Transcript transcript, Transcript substitution,
    Enrollment learning,
    String allocationId, LearningObject learningObject,
    Map<String, ProgressEntry> progress,
    List<Pair<Transcript, Enrollment>> substitutions,
    Map<String, List<EvaluatedRecord>> assignmentsByCourse,
    Course2 totalCourse, boolean isTranscriptHeader)
  {
    ResourceBundle bundle = learner.getResourceBundle();

    Div detail = new Div();

    detail.addElement(
      new H4(StringEscapeUtils.escapeHtml4(learningObject.getTitle())));

    DL detailList = new DL();

    detailList.addElement(new DT(bundle.getString(
      decryptString(-4858, 25290)) + ':'));
    detailList.addElement(
      new DD().addElement(
        learning.getModule()
          .createSpan(bundle.getLocale(), "", true)));

    if (!Validate.isBlank(allocationId))
    {
      detailList.addElement(new DT(bundle.getString(
        decryptString(-4847, -30079)) + ':'));
      detailList.addElement(
        new DD().addElement(buildFieldValue(
          learner, learning, allocationId, substitution)));
    }

    boolean addReference = false;

    if (substitution != null)
    {
      boolean editable = new ReviewAccessChecker(
        learner.getDataSource(), learner.getSession(), learner.getSite(), learner.getEnvironment())
          .checkAccess(
            learner.getUser(),
            learning.getCode(), allocationId);

      ProgressEntry substitutionEntry =
        progress.get(transcript.getLearningId());
      List<EvaluatedRecord> assignedResources =
        assignmentsByCourse.get(transcript.getProgramCode());
      boolean assigned = assignedResources != null &&
                         assignedResources.size() > 0;

      detailList.addElement(new DT(bundle.getString(
        decryptString(-4775, -21711)) + ':'));
      detailList.addElement(
        new DD().addElement(buildStatusElement(
          bundle, substitution.getCompletionStatus(),
          substitutionEntry, assigned, editable, true)));

      String languageName = LanguageResolver.localize(
        learner.getEnvironment(), bundle,
        learningObject.getLocaleTag());
      detailList.addElement(new DT(bundle.getString(
        decryptString(-4747, -3026)) + ':'));
      detailList.addElement(new DD().addElement(languageName));

      if ((substitutionEntry != null && substitutionEntry.isCompleted()) ||
          CourseStatus.canSubstitute(substitution.getCompletionStatus()))
      {
        Timestamp date = getCompletionDate(substitution);

        if (date != null)
        {
          detailList.addElement(new DT(bundle.getString(
            decryptString(-4739, -18444)) + ""));
          detailList.addElement(
            new DD().addElement(
              EKPDate.dateFormat(
                false, learner.getLocale(), Calendar.getInstance())
              .format(date)));
        }
      }

      detailList.addElement(new DT(bundle.getString(
        decryptString(-4843, 15650)) + ':'));
      detailList.addElement(
        new DD().addElement(defaultIfBlank(
          learningObject.getDescription(), bundle)));

      if (substitutionEntry != null &&
          substitutionEntry.getStatus() == Outcome.COMPLETED_BY_SUBSTITUTE)
      {
        Element substitutionList =
          buildSubstitutionList(
            learner, substitutions, bundle, editable);

        if (substitutionList != null)
        {
          detailList.addElement(new DT(bundle.getString(
            decryptString(-4800, 24579)) + ':'));
          detailList.addElement(new DD().addElement(substitutionList));
        }
      }
      else if (assigned)
      {
        ViewUrlHelper urlHelper =
          new ViewUrlHelper(learner.getViewContext().getBaseUrl());
        UL assignmentList = new UL();

        for (EvaluatedRecord assignedProgram: assignedResources)
        {
          LI organization = new LI();

          for (Assignment assignment: assignedProgram.getAssignments())
          {
            if (!organization.isEmpty())
            {
              organization.addElement(decryptString(-4797, 1997));
            }

            Course2 organizationCourse =
              learner.findCourse(assignment.getCodeName());
            Enrollment program =
              learner.getEnvironment().getCacheManager().getEnrollmentCache().findEnrollment(
                learner.getSite(), assignment.getCodeName());

            if (organizationCourse == null || learner.isAdvisorMode())
            {
              LearningObject organizationObject =
                program.getLearningObject(assignment.getCode());
              organization.addElement(
                StringEscapeUtils.escapeHtml4(organizationObject.getTitle()));
            }
            else
            {
              organization.addElement(
                urlHelper.createLink(
                  organizationCourse, program, decryptString(-4773, -29957)
                ));
            }
          }

          assignmentList.addElement(organization);
        }

        detailList.addElement(new DT(bundle.getString(
          decryptString(-4849, -25286)) + ':'));

        detailList.addElement(
          new DD().addElement(
            assignmentList.setClass(decryptString(-4787, -3401))));
      }

      if (substitutionEntry != null && !substitutionEntry.isCompleted())
      {
        if (course != null)
        {
          Element courseSection = buildCourseSection(
            learner, progress, course, transcript, bundle, substitutionEntry);

          if (courseSection != null)
          {
            detailList.addElement(new DT(bundle.getString(
              decryptString(-4757, -24719)) + ':'));
            detailList.addElement(
              new DD().addElement(courseSection));
          }
        }
        else
        {
          addReference = isTranscriptHeader;
        }
      }
    }
    else
    {
      addReference = true;
    }

    if (addReference)
    {
      Element referenceSection =
        buildSubstitutionSection(
          learner, progress, bundle,
          totalCourse, learning, learningObject, allocationId);

      if (referenceSection != null)
      {
        detailList.addElement(new DT(bundle.getString(
          decryptString(-4757, -24719)) + ':'));
        detailList.addElement(
          new DD().addElement(referenceSection));
      }
    }

    Form detailForm = new Form();

    if (isEditable(learner, transcript, substitution, progress))
    {
      detailForm.setAction(learner.getActionUrl());
      detailForm.setID(decryptString(-4779, 6925));
      detailForm.addElement(
        FormFields.hiddenInput(decryptString(-4812, 19226), decryptString(-4786, 13214)));
      detailForm.addElement(FormFields.hiddenInput(
        decryptString(-4748, 2856), substitution.getLearningId()));

      addHiddenFields(learner, detailForm);
      
      detail.addElement(detailList).addElement(detailForm);
    }
    else
    {
      detailForm.setID(decryptString(-4837, -2967));
      detailForm.addElement(
         FormFields.hiddenInput(
           decryptString(-4678, -7548),
           learning.getCode()));
      detailForm.addElement(
        FormFields.hiddenInput(decryptString(-4796, 2981), learningObject.getLocaleTag()));
      addHiddenFields(learner, detailForm);

      detail.addElement(detailList).addElement(detailForm).addElement(
        FormFields.hiddenInput(decryptString(-4782, 27553),
          Values.asString(learner.isReadOnly())));
    }

    if (course != null && learning.getModule() ==
        Module.COURSE)
    {
      Form relevantForm = new Form();

      relevantForm.setID(decryptString(-4813, -28432));
      learner.copyParameter(
        relevantForm, decryptString(-4812, 19226));
      learner.copyParameter(
        relevantForm, decryptString(-4748, 2856));
      learner.copyParameter(
        relevantForm, decryptString(-4806, -23551));
      learner.copyParameter(
        relevantForm, decryptString(-4751, -18412));
      addHiddenFields(learner, relevantForm);

      detail.addElement(relevantForm);
    }

    return detail;
  }

  private static boolean isEditable(
    ProgressRequest sub, Transcript transcript,
    Transcript substitution,
    Map<String, ProgressEntry> progress)
  {
    if (substitution != null)
    {
      CourseStatus substitutionStatus = substitution.getCompletionStatus();
      ProgressEntry entry = progress.get(transcript.getLearningId());
      
      if (sub.isAdvisorMode())
      {
        return false;
      }

      return substitutionStatus != null &&
          CourseStatus.canSubstitute(substitutionStatus) &&
          entry != null &&
          !entry.isCompleted();
    }

    return false;
  }

  private static Timestamp getCompletionDate(Transcript transcript)
  {
    return transcript != null ? transcript.getEndDate() : null;
  }

  private static Element buildFieldValue(
    ProgressRequest learner, Enrollment learning, String allocationId, Transcript go)
  {
    CourseItem field =
        learning.getItems().get(allocationId);
    String callerID = learner.getGroupId();

    if (field.getEnrollmentStatus() == EnrollmentStatus.PROMPT_USER &&
        go != null && !learner.isAdvisorMode())
    {
      return learning.getModule().render(
        learner.getViewContext(),
        learner.getSite(),
        learning, 
        learner.getAdvisedUserId(),
        callerID,
        null, decryptString(-4677, 18943), 
        learner.getGroupId(),
        null);
    }
    else
    {
      return new StringElement(
        StringEscapeUtils.escapeHtml4(field.getDisplayName()));
    }
  }

  private static Element buildSubstitutionList(
    ProgressRequest learner,
    List<Pair<Transcript, Enrollment>> substitutions,
    ResourceBundle bundle,
    boolean allowed)
  {
    if (substitutions == null || substitutions.isEmpty())
    {
      return null;
    }

    UL substitutionList = new UL();
    
    for (Pair<Transcript, Enrollment> entry: substitutions)
    {
      LI line = new LI();
      Transcript substitutionTranscript = entry.getFirst();
      Enrollment program = entry.getSecond();
      LearningObject object =
        program.getLearningObject(substitutionTranscript.getLocator());
      line.addElement(
        substitutionTranscript.getKind()
          .createSpan(bundle.getLocale(), "", false));
      line.addElement(
        learner.getViewContext().getTitleAndIdFormat().format(
          new ChoiceItem(
            object.getTitle(), program.getDisplayId(), program.getCode())));
      GenericElement status =
        buildStatusElement(
          bundle,
          substitutionTranscript.getCompletionStatus(),
          null, false, allowed,
          false);
        
      line.addElement(decryptString(-4777, 5996) + status);
      substitutionList.addElement(line);
    }

    return substitutionList;
  }

  private static Element buildSubstitutionSection(
    ProgressRequest learner,
    Map<String, ProgressEntry> progress,
    ResourceBundle bundle,
    Course2 totalCourse,
    Enrollment learning,
    LearningObject learningObject,
    String allocationId)
  {
    EnrollmentResolver enrollmentResolver = learner.getEnrollmentResolver();
    ProgressEntry totalCourseEntry =
      progress.get(totalCourse.getLearningId());
    ProgressEntry outerEntry =
      ProgressBuilder.entryFor(
        totalCourseEntry, learning.getCode());
    
    if (outerEntry != null &&
        outerEntry.getEarliestDate() != null)
    {
      List<Row2> totalCourseModules =
        Lists.newArrayList(
          enrollmentResolver.makeRow(
            totalCourse,
            totalCourseEntry,
            outerEntry != null ? outerEntry.getEarliestDate() : null));

      CourseItem field =
        learning.getItems().get(allocationId);
      Attachment attachment = field.getAttachment();

      Row2 currentRow2 = new Row2(
        learningObject.getTitle(),
        field.getId(), null, true,
        learning.getModule(), learning.getCode(),
        null);

      ElementContainer container = new ElementContainer();
      Element row1 = ProgressRowRenderer.render(
        learner.getViewContext(),
        false,
        learning.getModule(),
        currentRow2, attachment, 
        outerEntry, Lists.newArrayList(),
        totalCourseModules);
      ProgressContext progressContext = new ProgressContext(
        outerEntry, null, null,
        outerEntry.getEarliestDate(),
        null, null,
        field.getDeadline(), field.getId());
      String status = ProgressText.PROGRESS_STATUS_DEADLINE.format(
        progressContext, bundle,
        learner.getLocale(), learner.getTimeZone());
      org.apache.ecs.html.A statusLink = new org.apache.ecs.html.A(
          "",
          !Validate.isBlank(status) ? status :
          bundle.getString(decryptString(-4756, 4587)));

      statusLink.setOnClick(decryptString(-4783, 22269));

      return container.addElement(
        statusLink.addElement(
          new UL().addElement(row1).setStyle(
            decryptString(-4842, 2676))));
    }

    return null;
  }

  private static Element buildCourseSection(
    ProgressRequest learner,
    Map<String, ProgressEntry> progress,
    Course2 course,
    Transcript transcript,
    ResourceBundle bundle,
    ProgressEntry substitutionEntry)
  {
    String courseDuration =
      EKPDate.showCourseDate(course.getSessionStart(), course.getTimeZone(),
      true, course.getDuration(), learner.getTimeZone(), learner.getLocale());
    String learningSelector = transcript.getLearningId();
    EnrollmentResolver modules = learner.getEnrollmentResolver();
    java.util.Collection<String> inProgressOrOverdue =
      modules.collectEnrollableKeys(learner.getSite(), learner.getScope(), progress);

    if (inProgressOrOverdue.contains(learningSelector))
    {
      ElementContainer container = new ElementContainer();

      if (!Validate.isBlank(courseDuration))
      {
        container.addElement(courseDuration + decryptString(-4777, 5996));
      }

      Attachment attachment =
        modules.deadlineFor(learner.getSite(), course.transcript);
      List<Row2> passed = modules.rowsForSubstitutes(learner.getSession(), learner.getScope(), transcript, progress);
      List<Row2> scheduled = modules.rowsForCourse(course.getKey(), learner.getScope(), progress);
      Element row = ProgressRowRenderer.render(learner.getViewContext(), false, course.transcript.getKind(),
        modules.transcriptToRow(course.transcript, learner.getScope()), attachment, 
        progress.get(transcript.getLearningId()), passed, scheduled);
      ProgressContext context = new ProgressContext(substitutionEntry, course);
      String status = ProgressText.PROGRESS_STATUS_DEADLINE.format(context, bundle, learner.getLocale(), learner.getTimeZone());
      org.apache.ecs.html.A statusLink = new org.apache.ecs.html.A("",
        !Validate.isBlank(status) ? status :
        bundle.getString(decryptString(-4756, 4587)));
      statusLink.setOnClick(decryptString(-4783, 22269));
      return container.addElement(statusLink.addElement(
        new UL().addElement(row).setStyle(decryptString(-4842, 2676))));
    }
    else if (!Validate.isBlank(courseDuration))
    {
      return new StringElement(courseDuration);
    }

    return null;
  }

  private static String defaultIfBlank(
    String s, ResourceBundle bundle)
  {
    return Validate.isBlank(s) ? bundle.getString(
      decryptString(-4703, -27788)) : s;
  }

  private boolean isInMonth(
    Timestamp time, int monthIndex)
  {
    return time == null ? false :
      !time.before(monthBoundaries[monthIndex]) &&
      time.before(monthBoundaries[monthIndex+1]);
  }

  /**
   * Render this page's HTML fragment; the content of the body tag.
   * @param context The page context.
   */
  @Override
  public Element renderElement(PageContext context)
  {
    return buildBody(context.getView());
  }

  @Override
  public void appendCssFileNames(List<String> cssFiles)
  {
    super.appendCssFileNames(cssFiles);
  }
    
  private Element buildBody(ViewContext context)
  {
    boolean emailAllowed = !context.getContextManager()
      .getConfiguration().getMailSettings().isDisabled();

    Div container = new Div();

    container.setClass(decryptString(-4744, 15540));

    MessageBundle bundle = context.getBundle();

    Div tabContent = new Div();

    tabContent.setClass(decryptString(-4824, 20286));

    Div header = new Div();

    header.setClass(decryptString(-4776, 32417));  
    
    Div listContainer = new Div();

    listContainer.addElement(
      new UL()
        .addElement(buildListItem(
          decryptString(-4845, 16556),
          decryptString(-4754, 4267), 
          decryptString(-4836, -26071), context))
        .addElement(buildListItem(
          decryptString(-4742, -16741),
          decryptString(-4771, -28511),
          decryptString(-4823, 14791), context))
        .addElement(buildListItem(
          decryptString(-4760, 27653),
          decryptString(-4853, -20181),
          decryptString(-4860, 10424), context)));
    listContainer.setClass(decryptString(-4738, -15444));
    header.addElement(listContainer);

    Element pageHeader = buildHeader(context);

    header.addElement(pageHeader);
    tabContent.addElement(header);

    tabContent.addElement(
          buildFilterPanel(context, decryptString(-4750, 5516)));
    tabContent.addElement(buildToolbar(bundle, emailAllowed));

    Div tableContainer = new Div();

    tableContainer.setID(decryptString(-4765, 10879));
    tableContainer.addElement(
      buildTable(learner, learnerProgressItems));
    tabContent.addElement(tableContainer);

    Div messageContainer = new Div();

    messageContainer.setID(decryptString(-4764, 9872));
    messageContainer.setStyle(decryptString(-4842, 2676));

    tabContent.addElement(messageContainer);

    if (mailMergeDialog != null)
    {
      tabContent.addElement(
        FormFields.createDiv(decryptString(-4791, -22798))
          .addElement(buildToolbarForm(context)));
    }

    Div detailContainer = new Div();

    detailContainer.setID(decryptString(-4698, -9825));
    detailContainer.setClass(decryptString(-4679, -2807));
    detailContainer.addAttribute(decryptString(-4752, 29502), Values.asString(true));
    tabContent.addElement(messageContainer);

    headerPanel.render(context, detailContainer, null);
    tabContent.addElement(detailContainer);
    container.addElement(tabContent);

    return container;
  }

  public static final String getFullName(User user)
  {
    StringBuilder nameBuffer = new StringBuilder(user.getFirstName());

    if (!Validate.isBlank(user.getMiddleName()))
    {
      nameBuffer.append(" " + user.getMiddleName());
    }

    nameBuffer.append(" " + user.getLastName());

    return nameBuffer.toString();
  }

  private Form buildToolbarForm(ViewContext context)
  {
    org.apache.ecs.html.P defaultInstruction =
      new org.apache.ecs.html.P();
    defaultInstruction.setID(decryptString(-4832, 20790));
    org.apache.ecs.html.A recipientsLink =
      new org.apache.ecs.html.A();
    recipientsLink.setID(decryptString(-4689, 3796));
    recipientsLink.addElementToRegistry(
      ComponentType.PLUS.toElement());
    recipientsLink.addElementToRegistry(
      context.getResourceString(decryptString(-4840, 22318)));
    defaultInstruction.addElement(recipientsLink);

    String currentUserName =
      StringEscapeUtils.escapeHtml4(getFullName(this.learner.getUser()));
    String title =
      context.getResourceString(decryptString(-4763, -21185)) +
      "" + currentUserName;
    org.apache.ecs.html.A profileLink =
      new org.apache.ecs.html.A();
    profileLink.setID(decryptString(-4850, -31976));
    profileLink.addAttribute(decryptString(-4825, -5176), title);
    profileLink.addElementToRegistry(
      ComponentType.PICTURE.toElement());
    profileLink.addElementToRegistry(
      title + decryptString(-4864, -11087));
    defaultInstruction.addElement(profileLink);

    org.apache.ecs.html.A removeLink =
      new org.apache.ecs.html.A();
    removeLink.setID(decryptString(-4821, -1602));
    removeLink.addElementToRegistry(
      ComponentType.CIRCLE_CLOSE.toElement());
    defaultInstruction.addElement(removeLink);

    mailMergeDialog.setInstruction(defaultInstruction);

    return mailMergeDialog.buildForm(context);
  }

  private Element buildHeader(ViewContext context)
  {
    H3 pageHeader = new H3();

    pageHeader.setClass(decryptString(-4828, -5242));

    pageHeader.addElement(
      new Span(
        learner.isTeamView() ?
          context.getResourceString(decryptString(-4833, -5894)) :
          StringEscapeUtils.escapeHtml4(learner.getLearnerName())).setClass(
            decryptString(-4794, -24181)));

    org.apache.ecs.html.A toggleLink =
      new org.apache.ecs.html.A();
    
    toggleLink.setOnClick(decryptString(-4778, -10550));
    toggleLink.setClass(decryptString(-4769, -1710));
    toggleLink.addElement("" +
      context.getResourceString(decryptString(-4745, -30601)) +
      "");

    Span linkSpan = new Span();

    linkSpan.addElement(toggleLink);
    linkSpan.setClass(decryptString(-4826, -6642));
    pageHeader.addElement(linkSpan);

    return pageHeader;
  }

  private static void addHiddenFields(
    ProgressRequest learner, Form form)
  {
    if (learner.isAdvisorMode())
    {
      form.addElement(
        FormFields.hiddenInput(
          decryptString(-4694, -30626), Values.asString(true)));
      form.addElement(
        FormFields.readOnlyInput(
          decryptString(-4809, -8009), learner.getUserDirectory()
            .getDisplayName(learner.getAdvisedUserId())));

      learner.copyParameter(
        form, decryptString(-4799, 25880));
    }
  }

  private Div buildFilterPanel(
    ViewContext context, String type)
  {
    Div container = new Div();
    ResourceBundle bundle = context.getBundle();

    FilterPanel panel =
      FilterPanel.create(
          decryptString(-4831, -26459), learner.getActionUrl(), bundle);

    panel.setView(type);
    panel.setExpanded(true);
    panel.setSubmitButton(true, null);
    panel.addHiddenField(decryptString(-4810, 4871), decryptString(-4810, 4871),
      learner.getLearnerKey());
    panel.addHiddenField(decryptString(-4748, 2856), learner.getId());
    panel.addHiddenField(
      decryptString(-4812, 19226), learner.getCourseFilter().toUpperCase());
    panel.addHiddenField(decryptString(-4743, -4842),
      learner.getCompletionFilter().name());

    if (learner.isAdvisorMode())
    {
      panel.addHiddenField(decryptString(-4694, -30626), Values.asString(true));
      panel.addHiddenField(decryptString(-4809, -8009), learner.getUserDirectory()
            .getDisplayName(learner.getAdvisedUserId()) + "");
      panel.addHiddenField(decryptString(-4799, 25880), learner.getAdvisedUserId());
    }

    ElementContainer courseSelector = new ElementContainer();
                
    Label label = new Label();

    label.addElement(
    bundle.getString(decryptString(-4755, 14510)));
    courseSelector.addElement(label);

    CourseMode selectedCourseMode =
      CourseMode.fromCode(learner.getCourseMode());
    List<SelectItem> courseModeOptions =
      new ArrayList<SelectItem>();

    for (CourseMode courseMode:
         CourseMode.values())
    {
      SelectOption option =
        new SelectOption(
          bundle.getString(courseMode.getLabelKey()),
          courseMode.getCode());

      if (courseMode == selectedCourseMode)
      {
        option.setSelected(true); 
      }

      courseModeOptions.add(option);
    }

    SelectList courseModes =
      new SelectList();

    courseModes.setItems(courseModeOptions);
    courseModes.setName(
      decryptString(-4740, -28605));
    courseSelector.addElement(courseModes.generate());

    panel.addSection(courseSelector);

    boolean necessary = learner.isRequiredOnly();
    panel.addHiddenField(decryptString(-4841, 15251), necessary ? "" : "");

    ElementContainer groupSelection = new ElementContainer();
                
    if (!Validate.isBlank(learner.getGroupId()))
    {
      groupSelection.addElement(
        FormFields.checkbox(decryptString(-4696, -12981), "", "", necessary,
          bundle.getString(decryptString(-4793, 32072))).toElement());
    }

    panel.addSection(groupSelection);

    container.addElement(panel.generate());
    return container;
  }

  public Table buildTable(
    ProgressRequest s, List<CourseItemProgress> learnerProgressItems)
  {
    ResourceBundle bundle = s.getResourceBundle();
    Table table = new Table();
    buildCalendarHeader(s, table, bundle);
    buildCalendarBody(
      s, table, bundle, s.getViewContext(),
      learnerProgressItems);
    table.setClass(decryptString(-4846, 4630));

    return table;
  }

  private Pair<CalendarMarker, CalendarMarker> findBoundingDates(
          Timestamp from, Timestamp to,
          CalendarMarker... dates)
  {
    List<CalendarMarker> filtered = Lists.newArrayList();

    for (CalendarMarker date: dates)
    {
      if (date.getDate() != null &&
          date.getDate().getTime() != 0)
      {
        filtered.add(date);
      }
    }

    List<CalendarMarker> ordered = Ordering.natural().onResultOf(
      new CalendarMarkerDateFunction(this))
        .sortedCopy(filtered);

    CalendarMarker leftMostRelevantDate = null;
    CalendarMarker rightMostRelevantDate = null;

    for (CalendarMarker date: ordered)
    {
      if (date.getDate().equals(to) ||
          date.getDate().after(to))
      {
        rightMostRelevantDate = date;
        break;
      }
    }

    for (int leftIndex = ordered.size() - 1;
         leftIndex >= 0; leftIndex--)
    {
      CalendarMarker date = ordered.get(leftIndex);

      if (date.getDate().before(from))
      {
        leftMostRelevantDate = date;
        break;
      }
    }

    return new Pair<CalendarMarker, CalendarMarker>(
            leftMostRelevantDate,
            rightMostRelevantDate);
  }

  private Timestamp getStartDate(Course2 course)
  {
    Timestamp courseStart =
      course == null ? null : learner.getCourse().getStartDate();
    ProgressEntry progressEntry =
      learner.getProgressEntry();
    Timestamp entryStartDate = null;

    if (progressEntry != null &&
        progressEntry.getStatus() !=
        Outcome.COMPLETED_BY_SUBSTITUTE)
    {
      entryStartDate = ProgressBuilder.earliestOf(
        progressEntry.getLastDate(),
        progressEntry.getDueDate());
    }

    return ProgressBuilder
      .earliestOf(courseStart, entryStartDate);
  }

  private boolean isDueInMonth(
    CourseItemProgress program,
    int monthIndex, Timestamp now)
  {
    boolean started = (
          program.getFirstAccess() != null &&
          program.getFirstAccess().getTime() != 0 &&
          program.getFirstAccess()
            .before(monthBoundaries[monthIndex + 1]) &&
          (program.getStartBound() != null
            && !program.getStartBound()
                    .before(monthBoundaries[monthIndex]) ||
           (program.getStartBound() == null &&
               monthBoundaries[monthIndex].before(now))));

    boolean notEnded = (
          program.getLastAccess() != null &&
          program.getLastAccess().getTime() != 0 &&
          program.getLastAccess().before(monthBoundaries[monthIndex + 1]) &&
          monthBoundaries[monthIndex].before(now));

    boolean inProgress = started || notEnded;

    return inProgress;
  }

  private String getLeftMarker(
    CourseItemProgress program, int monthIndex)
  {
    return isInMonth(program.startTime, monthIndex) ? decryptString(-4692, -633) :
      isInMonth(program.earliestStart, monthIndex) ? decryptString(-4856, -29578) : null;
  }

  private String getRightMarker(
    CourseItemProgress program, int monthIndex)
  {
    return isInMonth(program.endTime, monthIndex) ? decryptString(-4854, -17174) :
      isInMonth(program.latestEnd, monthIndex) ? decryptString(-4844, -4293) : null;
  }

  private org.apache.ecs.html.A buildMonthLink(
    CalendarMarker monthEnd, Calendar b, String aClass,
    String spanClass)
  {
    org.apache.ecs.html.A link = new org.apache.ecs.html.A(
      learner.getLoadScript(
       b.get(Calendar.YEAR), b.get(Calendar.MONTH) - 5,
       false), new Span().setClass(spanClass));

    link.setClass(aClass);

    return link;
  }

  @Override
  public void bind(ContentSink sink)
  {
  }

  @Override
  public String getTitle()
  {
    return null;
  }

  /**
   * Encoded string table.
   */
  private static final String[] encodedStrings;

  /**
   * Cache of decoded strings.
   */
  private static final String[] decodedStrings;

  static
  {
    String[] table = new String[148];
    int count = 0;
    String data = "";
    int dataLength = ""
            .length();
    char chunkLength = '\u000e';
    int position = -1;

    outer:
    while (true)
    {
      int seed = 5;
      position++;
      String chunk = data.substring(position, position + chunkLength);
      int stage = -1;

      while (true)
      {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int charIndex = 0;
        int limit = charCount;
        char[] target = chars;
        int mask = seed;
        int check;

        if (charCount <= 1)
        {
          check = 0;
        }
        else
        {
          check = 1;
        }

        while (true)
        {
          if (check != 0)
          {
            if (limit <= charIndex)
            {
              String decoded = new String(target).intern();

              switch (currentStage)
              {
                case 0:
                  table[count++] = decoded;

                  if ((position += chunkLength) < dataLength)
                  {
                    chunkLength = data.charAt(position);
                    break;
                  }

                  break outer;
                default:
                  table[count++] = decoded;

                  if ((position += chunkLength) < dataLength)
                  {
                    chunkLength = data.charAt(position);
                    continue outer;
                  }

                  data = "";
                  dataLength = ""
                          .length();
                  chunkLength = '"';
                  position = -1;
                  break;
              }

              seed = 213;
              position++;
              chunk = data.substring(position, position + chunkLength);
              stage = 0;
              break;
            }

            check = 0;
            continue;
          }

          int xorMask = mask;
          char[] buffer = target;
          int bufferIndex = charIndex;

          while (true)
          {
            char character = buffer[bufferIndex];
            int salt;

            switch (charIndex % 7)
            {
              case 0:
                salt = 220;
                break;
              case 1:
                salt = 38;
                break;
              case 2:
                salt = 61;
                break;
              case 3:
                salt = 34;
                break;
              case 4:
                salt = 147;
                break;
              case 5:
                salt = 168;
                break;
              default:
                salt = 133;
                break;
            }

            buffer[bufferIndex] = (char) (character ^ (xorMask ^ salt));
            charIndex++;

            if (mask != 0)
            {
              check = 1;
              break;
            }

            xorMask = mask;
            buffer = target;
            bufferIndex = mask;
          }
        }
      }
    }

    encodedStrings = table;
    decodedStrings = new String[148];
    datePattern = decryptString(-4758, -27429);
    pageTitleKey = decryptString(-4680, -27810);
  }

  /**
   * Decodes the string stored at the table slot derived from the given id,
   * using the given key, and caches the result.
   * 
   * @param id the encoded index of the string
   * @param key the key used for decoding the string
   * 
   * @return decoded String
   */
  private static String decryptString(int id, int key)
  {
    int index = (id ^ 0xffffed2a) & 0xffff;

    if (decodedStrings[index] == null)
    {
      char[] chars = encodedStrings[index].toCharArray();
      int seed;

      switch (chars[0] & 0xff)
      {
        case 0:
          seed = 58;
          break;
        case 1:
          seed = 18;
          break;
        case 2:
          seed = 231;
          break;
        case 3:
          seed = 217;
          break;
        case 4:
          seed = 57;
          break;
        case 5:
          seed = 253;
          break;
        case 6:
          seed = 221;
          break;
        case 7:
          seed = 189;
          break;
        case 8:
          seed = 119;
          break;
        case 9:
          seed = 20;
          break;
        case 10:
          seed = 19;
          break;
        case 11:
          seed = 53;
          break;
        case 12:
          seed = 94;
          break;
        case 13:
          seed = 127;
          break;
        case 14:
          seed = 251;
          break;
        case 15:
          seed = 164;
          break;
        case 16:
          seed = 73;
          break;
        case 17:
          seed = 43;
          break;
        case 18:
          seed = 184;
          break;
        case 19:
          seed = 147;
          break;
        case 20:
          seed = 208;
          break;
        case 21:
          seed = 192;
          break;
        case 22:
          seed = 41;
          break;
        case 23:
          seed = 76;
          break;
        case 24:
          seed = 183;
          break;
        case 25:
          seed = 124;
          break;
        case 26:
          seed = 9;
          break;
        case 27:
          seed = 79;
          break;
        case 28:
          seed = 56;
          break;
        case 29:
          seed = 201;
          break;
        case 30:
          seed = 126;
          break;
        case 31:
          seed = 47;
          break;
        case 32:
          seed = 120;
          break;
        case 33:
          seed = 36;
          break;
        case 34:
          seed = 145;
          break;
        case 35:
          seed = 202;
          break;
        case 36:
          seed = 225;
          break;
        case 37:
          seed = 81;
          break;
        case 38:
          seed = 176;
          break;
        case 39:
          seed = 210;
          break;
        case 40:
          seed = 61;
          break;
        case 41:
          seed = 212;
          break;
        case 42:
          seed = 111;
          break;
        case 43:
          seed = 11;
          break;
        case 44:
          seed = 67;
          break;
        case 45:
          seed = 166;
          break;
        case 46:
          seed = 179;
          break;
        case 47:
          seed = 180;
          break;
        case 48:
          seed = 25;
          break;
        case 49:
          seed = 226;
          break;
        case 50:
          seed = 24;
          break;
        case 51:
          seed = 245;
          break;
        case 52:
          seed = 158;
          break;
        case 53:
          seed = 143;
          break;
        case 54:
          seed = 82;
          break;
        case 55:
          seed = 142;
          break;
        case 56:
          seed = 8;
          break;
        case 57:
          seed = 85;
          break;
        case 58:
          seed = 68;
          break;
        case 59:
          seed = 5;
          break;
        case 60:
          seed = 66;
          break;
        case 61:
          seed = 159;
          break;
        case 62:
          seed = 117;
          break;
        case 63:
          seed = 90;
          break;
        case 64:
          seed = 88;
          break;
        case 65:
          seed = 122;
          break;
        case 66:
          seed = 38;
          break;
        case 67:
          seed = 154;
          break;
        case 68:
          seed = 65;
          break;
        case 69:
          seed = 50;
          break;
        case 70:
          seed = 146;
          break;
        case 71:
          seed = 152;
          break;
        case 72:
          seed = 44;
          break;
        case 73:
          seed = 78;
          break;
        case 74:
          seed = 107;
          break;
        case 75:
          seed = 223;
          break;
        case 76:
          seed = 247;
          break;
        case 77:
          seed = 12;
          break;
        case 78:
          seed = 220;
          break;
        case 79:
          seed = 74;
          break;
        case 80:
          seed = 216;
          break;
        case 81:
          seed = 37;
          break;
        case 82:
          seed = 204;
          break;
        case 83:
          seed = 28;
          break;
        case 84:
          seed = 218;
          break;
        case 85:
          seed = 222;
          break;
        case 86:
          seed = 193;
          break;
        case 87:
          seed = 104;
          break;
        case 88:
          seed = 132;
          break;
        case 89:
          seed = 214;
          break;
        case 90:
          seed = 138;
          break;
        case 91:
          seed = 194;
          break;
        case 92:
          seed = 205;
          break;
        case 93:
          seed = 40;
          break;
        case 94:
          seed = 197;
          break;
        case 95:
          seed = 213;
          break;
        case 96:
          seed = 134;
          break;
        case 97:
          seed = 135;
          break;
        case 98:
          seed = 52;
          break;
        case 99:
          seed = 128;
          break;
        case 100:
          seed = 178;
          break;
        case 101:
          seed = 49;
          break;
        case 102:
          seed = 13;
          break;
        case 103:
          seed = 236;
          break;
        case 104:
          seed = 133;
          break;
        case 105:
          seed = 102;
          break;
        case 106:
          seed = 157;
          break;
        case 107:
          seed = 39;
          break;
        case 108:
          seed = 45;
          break;
        case 109:
          seed = 109;
          break;
        case 110:
          seed = 182;
          break;
        case 111:
          seed = 186;
          break;
        case 112:
          seed = 42;
          break;
        case 113:
          seed = 87;
          break;
        case 114:
          seed = 233;
          break;
        case 115:
          seed = 100;
          break;
        case 116:
          seed = 200;
          break;
        case 117:
          seed = 177;
          break;
        case 118:
          seed = 59;
          break;
        case 119:
          seed = 129;
          break;
        case 120:
          seed = 3;
          break;
        case 121:
          seed = 108;
          break;
        case 122:
          seed = 121;
          break;
        case 123:
          seed = 187;
          break;
        case 124:
          seed = 21;
          break;
        case 125:
          seed = 83;
          break;
        case 126:
          seed = 198;
          break;
        case 127:
          seed = 27;
          break;
        case 128:
          seed = 209;
          break;
        case 129:
          seed = 77;
          break;
        case 130:
          seed = 141;
          break;
        case 131:
          seed = 0;
          break;
        case 132:
          seed = 148;
          break;
        case 133:
          seed = 191;
          break;
        case 134:
          seed = 34;
          break;
        case 135:
          seed = 118;
          break;
        case 136:
          seed = 254;
          break;
        case 137:
          seed = 110;
          break;
        case 138:
          seed = 241;
          break;
        case 139:
          seed = 17;
          break;
        case 140:
          seed = 149;
          break;
        case 141:
          seed = 7;
          break;
        case 142:
          seed = 203;
          break;
        case 143:
          seed = 196;
          break;
        case 144:
          seed = 224;
          break;
        case 145:
          seed = 199;
          break;
        case 146:
          seed = 230;
          break;
        case 147:
          seed = 80;
          break;
        case 148:
          seed = 125;
          break;
        case 149:
          seed = 89;
          break;
        case 150:
          seed = 51;
          break;
        case 151:
          seed = 151;
          break;
        case 152:
          seed = 163;
          break;
        case 153:
          seed = 250;
          break;
        case 154:
          seed = 235;
          break;
        case 155:
          seed = 113;
          break;
        case 156:
          seed = 75;
          break;
        case 157:
          seed = 162;
          break;
        case 158:
          seed = 60;
          break;
        case 159:
          seed = 211;
          break;
        case 160:
          seed = 106;
          break;
        case 161:
          seed = 165;
          break;
        case 162:
          seed = 92;
          break;
        case 163:
          seed = 98;
          break;
        case 164:
          seed = 181;
          break;
        case 165:
          seed = 140;
          break;
        case 166:
          seed = 114;
          break;
        case 167:
          seed = 153;
          break;
        case 168:
          seed = 33;
          break;
        case 169:
          seed = 160;
          break;
        case 170:
          seed = 31;
          break;
        case 171:
          seed = 32;
          break;
        case 172:
          seed = 70;
          break;
        case 173:
          seed = 93;
          break;
        case 174:
          seed = 96;
          break;
        case 175:
          seed = 244;
          break;
        case 176:
          seed = 195;
          break;
        case 177:
          seed = 15;
          break;
        case 178:
          seed = 175;
          break;
        case 179:
          seed = 206;
          break;
        case 180:
          seed = 156;
          break;
        case 181:
          seed = 174;
          break;
        case 182:
          seed = 103;
          break;
        case 183:
          seed = 54;
          break;
        case 184:
          seed = 232;
          break;
        case 185:
          seed = 99;
          break;
        case 186:
          seed = 139;
          break;
        case 187:
          seed = 167;
          break;
        case 188:
          seed = 137;
          break;
        case 189:
          seed = 215;
          break;
        case 190:
          seed = 234;
          break;
        case 191:
          seed = 123;
          break;
        case 192:
          seed = 4;
          break;
        case 193:
          seed = 131;
          break;
        case 194:
          seed = 207;
          break;
        case 195:
          seed = 155;
          break;
        case 196:
          seed = 170;
          break;
        case 197:
          seed = 239;
          break;
        case 198:
          seed = 30;
          break;
        case 199:
          seed = 23;
          break;
        case 200:
          seed = 168;
          break;
        case 201:
          seed = 22;
          break;
        case 202:
          seed = 173;
          break;
        case 203:
          seed = 64;
          break;
        case 204:
          seed = 242;
          break;
        case 205:
          seed = 130;
          break;
        case 206:
          seed = 144;
          break;
        case 207:
          seed = 248;
          break;
        case 208:
          seed = 112;
          break;
        case 209:
          seed = 150;
          break;
        case 210:
          seed = 55;
          break;
        case 211:
          seed = 161;
          break;
        case 212:
          seed = 10;
          break;
        case 213:
          seed = 46;
          break;
        case 214:
          seed = 97;
          break;
        case 215:
          seed = 6;
          break;
        case 216:
          seed = 35;
          break;
        case 217:
          seed = 136;
          break;
        case 218:
          seed = 240;
          break;
        case 219:
          seed = 238;
          break;
        case 220:
          seed = 16;
          break;
        case 221:
          seed = 249;
          break;
        case 222:
          seed = 190;
          break;
        case 223:
          seed = 14;
          break;
        case 224:
          seed = 255;
          break;
        case 225:
          seed = 101;
          break;
        case 226:
          seed = 171;
          break;
        case 227:
          seed = 86;
          break;
        case 228:
          seed = 116;
          break;
        case 229:
          seed = 71;
          break;
        case 230:
          seed = 63;
          break;
        case 231:
          seed = 243;
          break;
        case 232:
          seed = 2;
          break;
        case 233:
          seed = 1;
          break;
        case 234:
          seed = 237;
          break;
        case 235:
          seed = 29;
          break;
        case 236:
          seed = 91;
          break;
        case 237:
          seed = 72;
          break;
        case 238:
          seed = 246;
          break;
        case 239:
          seed = 185;
          break;
        case 240:
          seed = 252;
          break;
        case 241:
          seed = 169;
          break;
        case 242:
          seed = 188;
          break;
        case 243:
          seed = 229;
          break;
        case 244:
          seed = 48;
          break;
        case 245:
          seed = 105;
          break;
        case 246:
          seed = 228;
          break;
        case 247:
          seed = 69;
          break;
        case 248:
          seed = 95;
          break;
        case 249:
          seed = 26;
          break;
        case 250:
          seed = 227;
          break;
        case 251:
          seed = 84;
          break;
        case 252:
          seed = 115;
          break;
        case 253:
          seed = 172;
          break;
        case 254:
          seed = 62;
          break;
        default:
          seed = 219;
          break;
      }

      int k1 = (key & 0xff) - seed;

      if (k1 < 0)
      {
        k1 += 256;
      }

      int k2 = ((key & 0xffff) >>> 8) - seed;

      if (k2 < 0)
      {
        k2 += 256;
      }

      for (int i = 0; i < chars.length; i++)
      {
        if ((i % 2) == 0)
        {
          chars[i] = (char) (chars[i] ^ k1);
          k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xFF; 
        }
        else
        {
          chars[i] = (char) (chars[i] ^ k2);
          k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xFF;
        }
      }

      decodedStrings[index] = new String(chars).intern();
    }

    return decodedStrings[index];
  }
}
