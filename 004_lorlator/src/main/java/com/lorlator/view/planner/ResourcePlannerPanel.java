package com.lorlator.view.planner;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.planner.display.Enrollment;
import com.lorlator.appl.planner.display.PlannerSection;
import com.lorlator.appl.planner.display.ResourceType;
import com.lorlator.appl.planner.display.TranscriptRecord;
import com.lorlator.appl.resource.ReportStrings;
import com.lorlator.appl.search.SearchHit;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.notification.delivery.ConflictPolicy;
import com.lorlator.dao.appl.catalog.SearchFilterFactory;
import com.lorlator.html.HtmlFactory;
import com.lorlator.session.ListForm;
import com.lorlator.session.SessionChoice;
import com.lorlator.session.SessionDefinition;
import com.lorlator.session.SessionGroup;
import com.lorlator.session.SessionItem;
import com.lorlator.session.SessionValue;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tx.catalog.session.SessionOptions;
import com.lorlator.tx.catalog.session.SessionRecord;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.CollectionText;
import com.lorlator.util.DateRange;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Pair;
import com.lorlator.util.date.DatePickers;
import com.lorlator.util.date.TimestampControl;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.Renderable;
import com.lorlator.view.component.action.ActionBar;
import com.lorlator.view.component.action.ActionButton;
import com.lorlator.view.component.action.ButtonIcon;
import com.lorlator.view.component.editor.EditorSize;
import com.lorlator.view.component.editor.ListEditor;
import com.lorlator.view.component.editor.OptionEditor;
import com.lorlator.view.component.editor.SessionEditor;
import com.lorlator.view.component.editor.ValueEditor;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;
import org.joda.time.DateTime;

public class ResourcePlannerPanel implements Renderable
{
  protected final DateTime  dateTime;
  protected final ViewContext context;
  protected final String    containerId;
  private boolean           addAllowed;
  private ReportStrings     resourceType;
  private Enrollment      scheduleType;
  private final boolean     showAll;
  
  public final static String ROW_ID_KEY;
  public final static String LIST_CLASS;
  private final static String FORM_NAME;
  private final static String ITEM_NAME_KEY;
  public final static String ID_KEY;
  public final static String FIELD_KEY;
  private final static String CLASS_FIELD;
  public final static String PRIMARY_KEY;
  public final static String SUPER_KEY;
  public final static String SPAN_CLASS;
  public final static String FORM_METHOD;
  private final static String CONTENT_CLASS;
  public final static String HEADER_CLASS;
  public final static String DIV_ID;
  public final static String MAIN_ID;  
  public final static String STYLE_CLASS;
  public final static String IDS_FIELD;
  public final static String SPACER_CLASS;
  public final static String SIDE_ID;
  public final static String TABLE_CLASS;
  public final static String SLOT_ID;
  public final static String SUFFIX;

  private static final String PRIVATE_KEY;
  
  private static ViewContext [] contextStore = new ViewContext[1];

  public ResourcePlannerPanel (ViewContext context,
    String containerId, DateTime dateTime, boolean addAllowed, ReportStrings resourceType,
    Enrollment scheduleType, boolean showAll)
  {
    this.dateTime = dateTime;
    this.context = context;
    this.containerId = containerId;
    this.addAllowed = addAllowed;
    this.resourceType = resourceType;
    this.scheduleType = scheduleType;
    this.showAll = showAll;
  }

  protected Div buildHeader ()
  {
    Div panel = FormFields.newDiv(decode(-13569,-8252));  
    panel.addElement(buildPlaceholder());
    return panel;
  }

  private Div buildPlaceholder ()
  {
    return FormFields.newDiv(decode(-13795,-10732));
  }

  private Div buildTabBar ()
  {
    Div panel = FormFields.newDiv(decode(-13669,-11629));
    panel.setID(decode(-13738,9360));
    return panel;
  }

  protected Div buildSelectorTabs ()
  {
    Div panel = FormFields.newDiv(decode(-13669,-11629));
    panel.setID(decode(-13575,-30969));

    Div tabDiv = new Div();
    tabDiv.setID(decode(-13612,23195));

    final ViewContext [] pageContexts = getContextStore();

    tabDiv.setClass(decode(-13668,18114));

    UL ul = new UL();
    ul.setClass(decode(-13824,29973));
    tabDiv.addElement(ul);
    
    for (PlannerSection section : PlannerSection.values())
    {
      final LI li = new LI();
      li.addAttribute(decode(-13804,-18211), section.name());
      Span l = new Span();
      l.addElement(section.getLabel(context.getBundle()));
      li.addElement(l);
      if (section == PlannerSection.SELECT_EVENT_TYPE)
        li.setClass(decode(-13661,-6948));
      ul.addElement(li);

      if (pageContexts == null)
        break;
    }

    Div scheduleTypePanel = new Div();
    scheduleTypePanel.setID(decode(-13658,-6110));
    scheduleTypePanel.addElement(
      buildScheduleTypeRadios(context, TranscriptRecord.SCHEDULE_CLASS));

    Div content = new Div();
    content.setID(decode(-13576,-13688));
    scheduleTypePanel.addElement(content);

    panel.addElement(tabDiv);
    panel.addElement(scheduleTypePanel);
    panel.addAttribute(decode(-13613,-31013), BooleanText.toText(addAllowed));
    return panel;
  }

  public static Form buildSearchForm (ViewContext context,
    Map<String, SearchHit> formOptions, Map<String,UserName> statuses,
    Map<String,SearchHit> templates, boolean viewMode)
  {
    Div panel = new Div();
    panel.setID(decode(-13582,3755));
    panel.addElement(
      buildSearchFields(context, formOptions, statuses,
        templates, viewMode));

    Form form = new Form();
    form.setName(decode(-13682,18279));
    form.setClass(decode(-13671,5992));
    form.addElement(panel);
    return form;
  }

  public static Form buildSessionForm (ResourceBundle bundle, 
    ViewContext page, SessionOptions options)
  {
    Div panel = new Div();
    panel.setID(decode(-13582,3755));
    panel.addElement(
      buildSessionFields(bundle, page, options));

    Form form = new Form();
    form.setName(decode(-13682,18279));
    form.setClass(decode(-13671,5992));
    form.addElement(panel);
    return form;
  }

  public static Form buildSessionFormWithPool (ResourceBundle bundle, 
    ViewContext page, SessionOptions options, PermittedObjectPool pool)
  {
    Div panel = new Div();
    panel.setID(decode(-13582,3755));
    panel.addElement(
      buildResourceFields(bundle, page, options, pool));

    Form form = new Form();
    form.setName(decode(-13682,18279));
    form.setClass(decode(-13671,5992));
    form.addElement(panel);
    return form;
  }

  protected static Div buildSearchFields (
    ViewContext context, Map<String, SearchHit> formOptions,
    Map<String,UserName> statuses, 
    Map<String,SearchHit> templates, boolean viewMode)
  {
    Div panel = new Div();
    panel.setID(decode(-13746,-29960));
    panel.setClass(decode(-13744,-8746));

    panel.addElement(buildValueEditor(context, FORM_NAME, formOptions, false));
    panel.addElement(buildListEditor(context, FORM_NAME, statuses, false));
    panel.addElement(buildOptionEditorElement(context, FORM_NAME, templates, false));
    panel.addElement(
      FormFields.hiddenField(decode(-13610,180),BooleanText.toText(!viewMode)));
    return panel;
  }

  public static Div buildSessionFields(ResourceBundle bundle, 
    ViewContext context, SessionOptions options)
  {
    Div panel = new Div();
    panel.setID(decode(-13713,-31890));
    panel.setClass(decode(-13796,30710));

    Map<String, String> yearHours = buildYearHourMap();

    addSelectRow(yearHours, decode(-13574,23344), bundle.getString(decode(-13685,21036)),
      options.getHour(true), panel);
    addSelectRow(yearHours, decode(-13814,23636), bundle.getString(decode(-13797,5982)),
      options.getHour(false), panel);
    addLabelRow(bundle, decode(-13731,7411), 
      bundle.getString(decode(-13702,-23073)), options.getFirstCount(), panel);
    addLabelRow(bundle, decode(-13700,22650), 
      bundle.getString(decode(-13626,-9214)), options.getSecondCount(), panel);

    return panel;
  }
  
  public static void addResourceSection(Div panel, ResourceType resource, 
    List<SessionRecord> sessions, ResourceBundle bundle, ViewContext context,
    PermittedObjectPool pool, String fieldName)
  {
    Collection<String> values = new ArrayList<String>();
    Div div = new Div();
    
    final ViewContext [] pageContext = getContextStore();
    
    div.setClass(decode(-13607,19652) + resource.name().toLowerCase() + decode(-13734,20816));
    div.setID(resource.code + decode(-13739,27453));
    
    H3 h3 = new H3();
    h3.addElement(MessageFormat.format(
      bundle.getString(decode(-13808,-30164)), 
      bundle.getString(resource.label)));
    
    div.addElement(h3);
    
    /* Table */
    
    Table table = new Table();
    table.setClass(decode(-13648,6229));
    table.addAttribute(decode(-13750,21596), decode(-13577,16941));
    table.addAttribute(decode(-13571,17809), 0);
    

    TBody tBody = new TBody();
    table.addElement(tBody);
    
    div.addElement(table);

    for (SessionRecord session : sessions)
    {
      if (session.isPermitted(context.getContextManager().getUser(), pool))
      {
        TR tr = new TR();
        tr.setStyle(decode(-13667,-16101));
        
        TD td = new TD();
        tr.addElement(td);
   
        td.addElement(
          new LabelledInput(session.getId(), 
            BooleanText.toText(session.isSelected()), session.isSelected(), 
            bundle.getString(session.getLabelKey()))
          .toElement());

        tBody.addElement(tr);
        values.add(session.getId());
      }
      
      if (pageContext == null)
        break;
    }
    
    panel.addElement(div);
    panel.addElement(FormFields.hiddenInput(fieldName, fieldName, CollectionText.join(values)));
  }
  
  public static Div buildResourceFields(ResourceBundle bundle, 
    ViewContext context, SessionOptions options, PermittedObjectPool pool)
  {
    Div panel = new Div();
    panel.setID(decode(-13778,10574));
    panel.setClass(decode(-13796,30710));

    Div resourceDiv = FormFields.newDiv(decode(-13721,-17807));

    addResourceSection(resourceDiv, ResourceType.FACILITY, 
      options.getFacilities(), bundle, context, pool, decode(-13763,-716));
    addResourceSection(resourceDiv, ResourceType.INSTRUCTOR, 
      options.getInstructors(), bundle, context, pool, decode(-13664,2285));
    addResourceSection(resourceDiv, ResourceType.TRAINING_RESOURCE, 
      options.getTrainingResources(), bundle, context, pool, decode(-13774,14954));
    
    panel.addElement(resourceDiv);

    return panel;
  }
  
  public static Element buildScheduleEditor(ViewContext context, 
    String name, 
    Map<String, SearchHit> options,
    RegradeEntry oldSchedule)
  {
    String id = name + decode(-13636,28727);
    SessionDefinition definition = new SessionDefinition(
      id, name, decode(-13809,-29132), decode(-13809,-29132), null, false, true);
    
    definition.setIntegrated(true);
    context.getUserSession().storeByName(definition, id);

    final ViewContext [] pageContext = getContextStore();
    
    SessionEditor editor = new SessionEditor(
      context.getContextManager().getUser(), 
      context.getUserSession(), 
      context.getBundle(), 
      definition, options);

    boolean integrate = options != null && !options.isEmpty();
    editor.setExpanded(integrate);
    
    ResourceBundle bundle = context.getBundle();
    
    Div locationDiv = new Div().addElement(editor.getSelector()
      .setStyle(decode(-13655,342)));
    
    Div scheduleDiv = new Div();
    scheduleDiv.setClass(decode(-13600,-31348));
    
    scheduleDiv.addElement(FormFields.choiceField(decode(-13784,12882), decode(-13764,2485),
      decode(-13646,31529), !integrate, bundle.getString(decode(-13706,-3589))).toElement());
    
    Div integrateDiv = new Div();
    integrateDiv.setClass(decode(-13600,-31348));
    
    integrateDiv.addElement(FormFields.choiceField(decode(-13629,-19115), decode(-13764,2485),
      decode(-13809,-29132), integrate, bundle.getString(decode(-13793,29049))).toElement());

    Div facilityScheduleDiv = new Div();
    facilityScheduleDiv.setClass(decode(-13600,-31348));
    
    boolean conflict = oldSchedule != null && decode(-13636,28727).equals(oldSchedule.getState());
    facilityScheduleDiv.addElement(FormFields.choiceField(decode(-13599,2663), decode(-13764,2485),
      decode(-13726,25751), conflict, bundle.getString(decode(-13603,31100))).toElement());
    
    Div facilityConflictDiv = new Div();
    facilityConflictDiv.setClass(decode(-13600,-31348));
    
    String id1 = conflict && oldSchedule != null ?
        oldSchedule.getStartLabel() : "";
    String id2 = conflict && oldSchedule != null ?
        oldSchedule.getEndLabel() : "";
    
    addReadonlyField(facilityConflictDiv, decode(-13742,-1695),
      bundle.getString(decode(-13578,-23167)), id1);
    addReadonlyField(facilityConflictDiv, decode(-13769,18951),
      bundle.getString(decode(-13819,-20988)), id2);
    
    Element root = new Div()   
      .addElement(new Label().setTagText(bundle.getString(decode(-13786,-5547))))
      .addElement(scheduleDiv)
      .addElement(integrateDiv
        .addElement(locationDiv.setClass(decode(-13820,4782))))
      .addElement(facilityScheduleDiv
        .addElement(facilityConflictDiv.setClass(decode(-13820,4782))))
     .setClass(decode(-13683,-15726));
    
    if (pageContext == null)
      ViewContext.report(decode(-13724,834));
    
    return root;
  }

  private static void addReadonlyField(Div panel, String name,
     String label, String value)
  {
    Input input = new Input(decode(-13672,-10761), name);
    input.setClass(decode(-13670,5094));
    input.setDisabled(true);
    
    if(value != null)
      input.setValue(value);
    
    input.setID(name);
    
    panel.addElement(
      new Label(name).setTagText(label))
      .addElement(input);
  }
  
  public static String buildSearchEditor (ViewContext context,
    String formName,
    Map<String, SearchHit> formOptions, Map<String, Integer> hitCounts, boolean viewMode)
  {
    Div panel = new Div();
    panel.setClass(decode(-13600,-31348));
    
    ResourceBundle bundle = context.getBundle();

    SessionChoice option = createOptionModel(context, formName);
    option.setOptions(formOptions);
    option.setIntegrated(true);
    
    OptionEditor editor = new OptionEditor(
      context.getContextManager().getUser(),
      context.getUserSession(),
      context.getBundle(), option)
      .withSize(EditorSize.MEDIUM);
    editor.setTitle(bundle.getString(decode(-13640,-885)));

    panel.addElement(editor.generate());
    panel.addElement(buildSearchTable(context, formOptions, hitCounts));
    
    return panel.toString();
  }

  protected static String buildSearchTable(ViewContext context, Map<String, SearchHit> formOptions,
    Map<String, Integer> hitCounts)
  {
    Div container = new Div();
    container.setID(decode(-13733,16053));
    container.setStyle(decode(-13630,-12026));
    container.setClass(decode(-13600,-31348));

    Table table = new Table();
    table.setClass(decode(-13645,-4087));
 
    THead tHead = new THead();
    TBody tBody = new TBody();
    table.addElement(tHead);
    table.addElement(tBody);

    TR headRow = new TR();
    TH nameHeader = new TH();
    nameHeader.setClass(decode(-13649,-12061));
    TH hitsHeader = new TH();
    hitsHeader.setClass(decode(-13679,-31797));
    TH available = new TH();
    available.setClass(decode(-13679,-31797));
    TH permittedHeader = new TH();
    permittedHeader.setClass(decode(-13649,-12061)); 
    headRow.addElement(new TH());
    headRow.addElement(nameHeader.addElement(context.getBundle().getString(decode(-13756,-29256))));
    headRow.addElement(hitsHeader.addElement(context.getBundle().getString(decode(-13818,29029))));
    
    final ViewContext [] contexts = getContextStore();
    
    headRow.addElement(available.addElement(context.getBundle().getString(decode(-13570,-6148))));
    headRow.addElement(permittedHeader.addElement(context.getBundle().getString(decode(-13751,-31695))));
    
    tHead.addElement(headRow);
    
    container.addElement(table);
    
    /* Fields */
    if (formOptions != null)
    {
      for (String id : formOptions.keySet())
      {
        Input input = FormFields.hiddenInput(id, id,
          (hitCounts.isEmpty()? Integer.valueOf(1): hitCounts.get(id)).toString());
        
        input.addAttribute(decode(-13776,28110), formOptions.get(id).getLabel());
        container.addElement(input);
        if (contexts == null)
          break;
      }
    }

    return container.toString();
  }

  protected static SessionChoice createSessionOptions(ViewContext context, 
    int randomInt, String name)
  {
    SessionChoice options = new SessionChoice(randomInt);
    options.setFieldName(name);
    options.setKeyField(name + decode(-13743,11254));
    options.setLabelField(name + decode(-13743,11254));
    options.setRequired(true);
    options.setVisible(true);
    options.setMultiple(true);
    options.setTitle(context.getBundle().getString(decode(-13753,-11594)));
    context.getUserSession().storeById(options, randomInt);
    return options;
  }
  
  public static String buildListEditor(ViewContext context, 
    String name, Map<String, UserName> statuses, boolean viewMode)
  {
    return buildListEditor(context, name, statuses, viewMode, true, null);
  }
  
  public static String buildListEditor(ViewContext context, 
    String name, Map<String, UserName> statuses, boolean viewMode, boolean isRequired,
    String title)
  {
    SessionValue values = createSessionValue(context,
      new Random().nextInt(), name,isRequired);
    
    ValueEditor manager = new ValueEditor(
      context.getContextManager().getUser(),
      context.getUserSession(),
      context.getBundle(), values,
      context.getContextManager().getNameFormat(),
      statuses);

    manager.setTitle(context.getBundle().getString(
      StringUtils.isNotBlank(title)? title: decode(-13720,-14754)));
    manager.setReadOnly(viewMode);

    return manager.generate();
  }
  
  private static SessionChoice createOptionModel(ViewContext context,
    String name)
  {
    ResourceBundle bundle = context.getBundle();
    SessionChoice option =
        new SessionChoice(new Random().nextInt(),
          name, name + decode(-13663,-24056),
          name + decode(-13663,-24056), bundle.getString(decode(-13640,-885)), true, true);
    
    return option;
  }
  
  public static Element buildOptionEditorElement(ViewContext context,
    String name, Map<String, SearchHit> formOptions, boolean viewMode)
  {
    ResourceBundle bundle = context.getBundle();
    ElementContainer root = new ElementContainer();

    SessionChoice option = createOptionModel(context, name);
    option.setOptions(formOptions);

    OptionEditor editor = new OptionEditor(
          context.getContextManager().getUser(),
          context.getUserSession(),
          context.getBundle(), option)
          .withSize(EditorSize.MEDIUM);

    editor.setTitle(bundle.getString(decode(-13640,-885)));
    editor.setReadOnly(viewMode);
    root.addElement(editor.generate());

    return root;
  }
  
  public static String buildValueEditor(ViewContext context,
    String name, Map<String, SearchHit> formOptions, boolean viewMode)
  {
    SessionDefinition definition = createSessionDefinition(
        context,
        new Random().nextInt(),
        name);
    
    SessionEditor manager = new SessionEditor(
      context.getContextManager().getUser(),
      context.getUserSession(),
      context.getBundle(),        
      definition,
      formOptions);
    
    manager.setTitle(context.getBundle().getString(decode(-13624,-166)));
    manager.setReadOnly(viewMode);

    return manager.generate();
  }

  /* Schedule Type Radios */

  public static Div buildScheduleTypeRadios (ViewContext context,
    TranscriptRecord scheduleType)
  {
    final ViewContext[] pageContext = getContextStore();
    
    final Div panel = new Div();
    panel.setClass(decode(-13792,17758));
    panel.setID(decode(-13673,-14573));
    
    for (TranscriptRecord type : TranscriptRecord.values())
    {
      LabelledCheck check = FormFields.choiceField(
        type.name(), decode(-13761,-4393), 
        type.name(), scheduleType == type, 
        type.getLabel(context.getBundle()));
      
      check.getLabel().setStyle(decode(-13759,-6021));
      panel.addElement(check.toElement());
      
      if (pageContext == null)
        break;
    }
    
    panel.addElement(FormFields.textElement(decode(-13620,19222)));
    panel.addElement(FormFields.textElement(decode(-13690,13990)));
    panel.addElement(FormFields.textElement(decode(-13625,6935)));
    panel.addElement(FormFields.textElement(decode(-13730,17679)));

    return panel;
  }
  
  public static Form buildEnrollmentForm (ViewContext context,
    DocumentRenderer renderer,
    Map<String, SearchHit> formOptions,
    Map<String, UserName> statuses,
    Map<String, SearchHit> templates,
    Map<String, Integer> hitCounts,
    Date dateScheduled,
    Course course, AssessmentItem assessment,
    RegradeEntry oldSchedule,
    List<String> instructorIds
    )
  {
    ResourceBundle bundle = context.getBundle();
    Form form = new Form();

    getContextStore();
    
    form.setName(decode(-13650,15426));
    form.setMethod(decode(-13703,-16228));
    form.addElement(FormFields.contextFields((ViewContext) context));
    form.addElement(FormFields.hiddenField(decode(-13642,-14019),
      course == null? "" : course.getId()));
    form.addElement(FormFields.hiddenField(decode(-13653,-29141),
      course == null? "" : Joiner.on("").skipNulls().join(instructorIds)));
    
    form.setClass(decode(-13659,21633));
    
    final FieldSet eventSection = new FieldSet();
    
    eventSection.addElement(new Legend(bundle.getString(decode(-13715,15293))));
    eventSection.addElement(buildCourseSection(context, course));
    eventSection.addElement(buildNameField(bundle, assessment));
    eventSection.addElement(buildCodeField(bundle, assessment));
    
    DateRange<Date> dateRange = computeDateRange(dateScheduled, assessment, oldSchedule);
    
    eventSection.addElement(buildDateRangeField(context, dateRange.start.orNull(), dateRange.end.orNull()));
    eventSection.addElement(buildDescriptionField(context, renderer, assessment));
    eventSection.addElement(buildTypeField(bundle, context.getLocale(), assessment));

    form.addElement(eventSection);    

    final FieldSet scheduleSection = new FieldSet();
    
    scheduleSection.addElement(new Legend(bundle.getString(decode(-13678,-22484))));
    
    scheduleSection.addElement(buildScheduleEditor(context, decode(-13650,15426), formOptions, oldSchedule));
    scheduleSection.addElement(buildListEditor(context, decode(-13650,15426), statuses, false));
    scheduleSection.addElement(buildSearchEditor(context, decode(-13650,15426), templates, hitCounts, false));

    form.addElement(scheduleSection);
    
    if (ViewContext.activeContexts() == null)
      setContextStore(new ViewContext[5]);
    
    return form;
  }

  private static DateRange<Date> computeDateRange(Date dateScheduled,
    CatalogEntry assessment, RegradeEntry oldSchedule)
  {   
    Date beginDate = dateScheduled;
    Date endDate = dateScheduled;
    
    if (oldSchedule != null)
    {
      DateRange<Timestamp> range = Clock.toZone(new DateRange<Timestamp>(
        oldSchedule.getStartTime(), oldSchedule.getEndTime()), assessment.getTimeZone());
      
      beginDate = range.start.orNull();
      endDate = range.end.orNull();
    }
    
    DateRange<Date> dateRange = new DateRange<Date>(beginDate, endDate);
    return dateRange;
  }
  
  public static Element buildCreateForm (ViewContext context,
    DocumentRenderer renderer, Map<String, SearchHit> options,
    Pair<String,UserName> minimumStatus,
    Date dateScheduled)
  {
    Form form = context.newFormWithCsrfToken(context.getBaseUrl());
    form.setName(decode(-13650,15426));
    form.setClass(decode(-13659,21633));

    String codeInput = buildTextInput(context, decode(-13650,15426), "", 
      40, 85, true);
    form.addElement(codeInput);
    
    form.addElement(buildListEditor(context, decode(-13650,15426),
      ImmutableMap.of(minimumStatus.first, minimumStatus.second), true, false, decode(-13616,-21959)));

    String formInput = 
        buildValueEditor(context, decode(-13650,15426), options, true);
    
    form.addElement(formInput);

    Element dateInput = buildDateField(context, dateScheduled);
    form.addElement(dateInput);
    
    form.addElement(buildCheckInput(context, decode(-13650,15426), ""));
    
    return form;
  }
  
  public static Element buildCreateFormWithCounts (ViewContext context,
      DocumentRenderer renderer, Map<String, SearchHit> options,
      Map<String, Integer> hitCounts,
      Pair<String,UserName> minimumStatus,
      Date dateScheduled)
    {
      Form form = context.newFormWithCsrfToken(context.getBaseUrl());
      form.setName(decode(-13650,15426));
      form.setClass(decode(-13659,21633));

      String codeInput = buildTextInput(context, decode(-13650,15426), "", 
        40, 85, true);
      form.addElement(codeInput);
      
      form.addElement(buildListEditor(context, decode(-13650,15426),
        ImmutableMap.of(minimumStatus.first, minimumStatus.second), true, false, decode(-13616,-21959)));

      Element formInput = 
          buildOptionEditorElement(context, decode(-13650,15426), options, true);
      
      form.addElement(formInput);

      /* Table */
      
      form.addElement(buildSearchTable(context, options, hitCounts));

      Element dateInput = buildDateField(context, dateScheduled);
      form.addElement(dateInput);
      
      form.addElement(buildCheckInput(context, decode(-13650,15426), ""));
      
      return form;
    }

  public static Div buildTabList (AccessRights accessRights, 
    ResourceBundle bundle, Set<String> programPermittedIds, 
    Date dateScheduled,    
    TranscriptRecord mode, String personId, String permissionId)
  {
    final ViewContext [] pageContext = getContextStore();
    
    Div panel = new Div();
    panel.setClass(decode(-13687,29740));
    UL tabList = new UL();
    
    for (TranscriptRecord itemMode : TranscriptRecord.values())
    {
      A anchor = itemMode.createLink(bundle,
        programPermittedIds, dateScheduled, personId, permissionId);
      
      if (itemMode == mode)
        anchor.setClass(decode(-13601,-27882));
      
      tabList.addElement(
        new LI().addElement(anchor));
      
      if (pageContext == null)
        break;
    }

    panel.addElement(tabList);
    return panel;
  }

  protected static Element buildCourseSection (ViewContext context, Course course)
  {
    Div panel = new Div();
    panel.setClass(decode(-13600,-31348));
    panel.addElement(buildCourseFields(context,
      decode(-13642,-14019), decode(-13735,13360), decode(-13650,15426), decode(-13650,15426),
      decode(-13752,16775), decode(-13717,2312), decode(-13752,16775), course));
    return panel;
  }
  
  protected static Element buildCourseFields (
    ViewContext context, String action,
    String focusName, String formName, String partnerFormName,
    String popupWindow, String searchName,
    String sessionName, Course course)
  {
    List<Module> modes = Lists.newArrayList(Module.PRIMARY,
      Module.SPECIAL, Module.SECONDARY);

    if (course == null)
    {
      ListForm list = new ListForm(formName);

      list.setModes(modes);
      list.setFieldName(partnerFormName);
      list.setKeyField(action);
      list.setLabelField(focusName);
      list.setRequired(false);
      list.setVisible(true);
      list.setEditable(true);
      list.initialize();
      list.setTarget(decode(-13604,6878));

      context.getUserSession().storeByName(list, formName);
    }

    Element bodyElement = buildCourseInput(
      context, action, focusName, formName, searchName, sessionName, course);

    return bodyElement;
  }

  protected static Element buildCourseInput (ViewContext context, String action,
    String focusName, String formName,
    String searchName, String sessionName, Course course)
  {
    ResourceBundle bundle = context.getBundle();

    Div container = new Div();
    container.setClass(decode(-13815,12257));

    CellPair fieldPair =
        FormFields.textInputPair(
          focusName, "",
          500, 40,
          context.getResourceString(searchName)).required(true).localize(bundle);

    if (course != null)
    {
      String identifier = context.getTitleAndIdFormat().format(
        new AttributeValue(course.getPrimaryBundle().getTitle(), 
            course.getDisplayCode()));
      
      fieldPair.getInput().setValue(identifier);
      fieldPair.getInput().setDisabled(true);
    }

    container.addElement(fieldPair.toElement());

    if (course == null)
    {
      Button button = FormFields.newButton(
        bundle.getString(decode(-13711,8124)),
        true,
        decode(-13617,23269));

      button.addAttribute(decode(-13639,-19826), sessionName);
      button.addAttribute(decode(-13728,-27314), formName);
      container.addElement(button);
    }

    return container;
  }
  
  protected static String buildNameField (ResourceBundle bundle, CatalogEntry entry)
  {
    String name = entry == null ? "" : entry.getName();

    CellPair classPair =
      FormFields.textPair(decode(-13676,-30522), name,
        bundle.getString(decode(-13727,6086)));

    classPair.getInput().setSize(40);
    classPair.getInput().setMaxlength(255);

    Div panel = new Div();
    panel.setClass(decode(-13600,-31348));
    panel.addElement(classPair.toElement());

    return panel.toString();
  }

  protected static String buildCodeField (ResourceBundle bundle, CatalogEntry entry)
  {
    String code = entry == null ? "" : entry.getCode();

    CellPair classPair =
      FormFields.textPair(decode(-13680,696), code,
        bundle.getString(decode(-13777,-2052)));

    classPair.getInput().setSize(40);
    classPair.getInput().setMaxlength(85);
    classPair.localize(bundle);
    

    Div panel = new Div();
    panel.setClass(decode(-13600,-31348));
    panel.addElement(classPair.toElement());

    return panel.toString();
  }

  protected static String buildDescriptionField (ViewContext context, DocumentRenderer renderer, 
      CatalogEntry course)
  {
    String description = course == null? "": course.getDescription();

    LabelledTextArea descriptionPair =
        FormFields.textAreaPair(
          decode(-13705,-1165), description, 
          10, 45, 
          context.getBundle().getString(decode(-13791,6612)),
          renderer);
    
    if (renderer != null)
      descriptionPair.getTextArea().setClass(decode(-13712,14323));

    Div panel = new Div();
    panel.setClass(decode(-13600,-31348));
    panel.addElement(descriptionPair.toElement());

    return panel.toString();
  }

  protected static String buildTypeField (ResourceBundle bundle, Locale locale, 
    CatalogEntry course)
  {
    List types = 
        FormFields.typeOptions(course == null? null: course.getType(), 
          locale, Module.PRIMARY, false);
    
    SelectField input = new SelectField(
      decode(-13694,32758), bundle.getString(decode(-13692,-30873)),
      decode(-13694,32758), types, locale);
    
    Div panel = new Div();
    panel.setClass(decode(-13600,-31348));
    panel.addElement(input.toElement());

    return panel.toString();
  }
  

  protected static Element buildDateField (ViewContext context, Date dateScheduled)
  {
    return buildDateRangeField(context, dateScheduled, dateScheduled);
  }
  
  protected static Element buildDateRangeField (ViewContext context, Date beginDateScheduled, 
      Date endDateScheduled)
  {
    Element dateInput =
      DatePickers.dateRangeField(context,
        decode(-13650,15426), decode(-13614,15839), decode(-13614,15839),  
        beginDateScheduled, endDateScheduled, true);

    return dateInput;
  }

  protected static String buildTextInput (ViewContext context, String formName,
    String text, int width, int length, boolean viewMode)
  {
    CellPair pair =
        FormFields.textPair(
          formName + "" + decode(-13631,13208), text,
          context.getResourceString(decode(-13798,16229)));

    pair.getInput().setSize(width);
    pair.getInput().setMaxlength(length);
    
    if (viewMode)
      pair.localize(context.getBundle());
    
    return FormFields.newRow().addElement(pair.toElement()).toString();
  }

  protected static String buildCheckInput (ViewContext context, String formName, String checks)
  {
    LabelledTextArea pair = FormFields.plainTextAreaPair(formName + "" + decode(-13583,-7156), checks, 3, 30,
      context.getResourceString(decode(-13608,8392)));

    return FormFields.newRow()
      .addElement(pair.toElement())
      .toString();
  }
  
  protected Div buildEmptyMessage ()
  {
    Div messageDiv = FormFields.newDiv(decode(-13669,-11629));
    messageDiv.setID(decode(-13686,5423));
    messageDiv.addElement(context.getBundle().getString(decode(-13698,25662)));
    return messageDiv;
  }


  protected static Map<String, String> buildYearHourMap ()
  {
    final ViewContext[] pageContext = getContextStore();
    
    Map<String, String> values = new LinkedHashMap<String, String>();

    for (int i = 0; i < 24; i++)
    {
      StringBuilder hourBuilder = new StringBuilder();
      
      if (i < 10)
      {
        hourBuilder.append("" + String.valueOf(i));
        if (pageContext == null)
          hourBuilder.append(String.valueOf(i));
      }
      else
        hourBuilder.append(String.valueOf(i));

      String dayTime = hourBuilder.toString() + decode(-13684,9498);
      values.put(dayTime, dayTime);
      String nightTime = hourBuilder.toString() + decode(-13760,-22233);
      values.put(nightTime, nightTime);
      
      if (pageContext == null)
        break;
    }

    return values;
  }


  protected static void addSelectRow (Map<String, String> map, String fieldName, String labelText,
    String selectedValue, Div panel)
  {
    Div rowDiv = new Div();
    rowDiv.setClass(decode(-13600,-31348));
    SelectField selectPanel =
      new SelectField(fieldName, labelText, fieldName, map, selectedValue);
    rowDiv.addElement(selectPanel.getLabel());
    rowDiv.addElement(selectPanel.getSelect());
    panel.addElement(rowDiv);
  }


  protected static void addLabelRow (ResourceBundle bundle, String fieldName, 
    String labelText, int value, Div panel)
  {
    Div rowDiv = new Div();
    rowDiv.setClass(decode(-13600,-31348));
    Label cellLabel = new Label(fieldName).addElement(labelText);
    Element input = FormFields.numberField(bundle, fieldName,
      value, 1, 7, null, true);
    rowDiv.addElement(cellLabel);
    rowDiv.addElement(input);
    panel.addElement(rowDiv);
  }
  
  protected Div buildSubheader ()
  {
    Div panel = FormFields.newDiv(decode(-13622,-22771));
    panel.addElement(
      FormFields.newDiv(decode(-13729,-30359)));
    return panel;
  }

  protected Div buildNavigation ()
  {
    Div panel = FormFields.newDiv(decode(-13813,-31126));

    Div navControls = FormFields.newDiv(decode(-13762,-13201));
    panel.addElement(navControls);

    navControls.addElement(buildDateSelector());

    final Div linkDiv = FormFields.newDiv(decode(-13704,16925));
    navControls.addElement(linkDiv);
    
    linkDiv.addElement(buildNavLink(ButtonIcon.ARROW_LEFT, prefixId(decode(-13660,2217)), decode(-13740,19904)));

    final Span currentDiv = new Span();
    currentDiv.setClass(decode(-13643,7940));
    currentDiv.setID(prefixId(decode(-13615,13949)));
    linkDiv.addElement(currentDiv);

    linkDiv.addElement(buildNavLink(ButtonIcon.ARROW_RIGHT, prefixId(decode(-13654,-8722)), decode(-13656,32639)));
    
    final Div rightDiv = FormFields.newDiv(decode(-13775,-11047));
    
    if (ReportStrings.INTEGRATED_INSTRUCTOR.equals(resourceType))
    {
      final List<ComponentActionItem> items = Lists.newArrayList();
      
      items.add(new ComponentActionItem(
        context.getResourceString(decode(-13816,-22588)), decode(-13732,1867)));
      
      final ComponentActionItem action = new ComponentActionItem(
        context.getResourceString(decode(-13584,-23536)), decode(-13677,14055));
      
      action.setDisplayHrUnderAction(true);
      items.add(action);
      items.add(new ComponentActionItem(
        context.getResourceString(decode(-13788,-21136)), decode(-13699,-13594)));
      items.add(new ComponentActionItem(
        context.getResourceString(decode(-13681,23939)), decode(-13799,-12710)));
      
      ActionBar dropdownBar = ActionBar.dropdown(
        decode(-13632,10141), items.toArray(new ComponentActionItem[items.size()]));
      
      dropdownBar.setCompact(true);
      rightDiv.addElement(dropdownBar.generate());
      
      rightDiv.addElement(new Div().setID(decode(-13782,-2425)));  
      rightDiv.addElement(SearchFilterFactory.generateSaveDiv(context,
          SearchFilterFactory.RESOURCE_PLANNER_SETTING_PARAMETERS, null));
    }
    
    navControls.addElement(rightDiv);
    
    if (resourceType.isIntegrated() && scheduleType != null)
      panel.addElement(FormFields.hiddenField(decode(-13773,-29766),
        scheduleType.name()));
    
    return panel;
  }
  
  protected Div buildDateSelector ()
  {
    Div container = FormFields.newDiv(decode(-13580,5638));
    
    Div dateDiv = FormFields.newDiv(decode(-13581,-2025));
    container.addElement(dateDiv);

    Div optionsDiv = FormFields.newDiv(decode(-13723,12530));
    
    optionsDiv.addElement(
      EKPDate.dateSelectorAllowClearWithCallback(
        context.getBundle(), decode(-13623,3785),
        "", 20, new java.sql.Timestamp(dateTime.getMillis()), context.getContextManager().getSettings().getDatePattern(),
        context.calendarFactory(), true, 
        decode(-13697,6743), context.timeZone()));
    
    dateDiv.addElement(optionsDiv);

    dateDiv.addElement(FormFields.newDiv(decode(-13662,-5958)));

    final Div buttonDiv = FormFields.newDiv(decode(-13772,-27099));
    container.addElement(buttonDiv);
    buttonDiv.addElement(
      ActionButton.textButton(prefixId(decode(-13634,-15441)), 
          context.getResourceString(decode(-13651,-26981)))
        .withStyle(decode(-13821,20351))
        .generate());

    return container;
  }
  

  protected String prefixId (String id)
  {
    return containerId + id;
  }

  protected A buildNavLink (ButtonIcon icon, String id, String key)
  {
    A iconButton = new A();
    iconButton.addAttribute(decode(-13621,25660), decode(-13807,4688));
    iconButton.setHref(decode(-13725,-16543));
    iconButton.setID(id);
    iconButton.addElement(icon.toElement());
    iconButton.addAttribute(decode(-13745,4428), context.getResourceString(key));
    return iconButton;
  }
  
  protected static SessionValue createSessionValue(ViewContext context,
    int randomId, String name, boolean isRequired)
  {
    SessionValue value = new SessionValue(randomId);
    value.setFieldName(name);
    value.setKeyField(name + decode(-13800,22602));
    value.setLabelField(name + decode(-13800,22602));
    value.setRequired(isRequired);
    value.setMultiple(true);
    value.setVisible(true);
    context.getUserSession().storeById(value, randomId);
    return value;
  }
  
  protected static SessionDefinition createSessionDefinition(ViewContext context,
    int randomId, String name)
  {
    final SessionDefinition definition = 
      new SessionDefinition(randomId, name, name + decode(-13707,3261),
        name + decode(-13707,3261), null, true, true);
    
    definition.setMultiple(true);
    context.getUserSession().storeById(definition, randomId);
    return definition;
  }
  
  /**
   * @see com.lorlator.view.component.Renderable#generate()
   */
  @Override
  public String generate ()
  {
    final String id = resourceType.isIntegrated()? 
        decode(-13657,-29985): decode(-13611,-6284);
    final Div container = FormFields.newDiv(id);
    
    if (!resourceType.isIntegrated())
      container.addElement(FormFields.newDiv(decode(-13710,-5369)));

    container.addElement(buildBody());
    container.addElement(buildFooter());
    
    return container.toString();
  }

  protected Div buildBody ()
  {
    Div panel = FormFields.newDiv(decode(-13665,-26762));
    panel.addAttribute(decode(-13572,4472), 
      decode(-13602,6161));
    panel.addAttribute(decode(-13787,-18875), 
      decode(-13817,16873));
    
    Div tempPanel = FormFields.newDiv(decode(-13696,-19122));
    panel.addElement(tempPanel);
    
    if (resourceType.hasToolbar())
      tempPanel.addElement(buildToolbar());
    
    tempPanel.addElement(buildColumns());
    
    return panel;
  }

  protected Div buildColumns ()
  {
    Div panel = FormFields.newDiv(decode(-13618,-26435));
    
    panel.addElement(buildMainColumn());
    panel.addElement(buildContentRow());
    
    return panel;
  }
  

  protected Div buildContentRow ()
  {
    Div panel = FormFields.newDiv(decode(-13644,21643));

    Div sidebarDiv = FormFields.newDiv(decode(-13722,2231));

    panel.addElement(buildNavigation());
    panel.addElement(sidebarDiv);
    return panel;
  }
  

  protected Div buildMainColumn ()
  {
    Div panel = FormFields.newDiv(decode(-13749,15861));
 
    if (resourceType.isIntegrated())
      panel.addElement(buildSummaryPanel());
    
   panel.addElement(buildTabBar());
   panel.addElement(buildSelectorTabs());
   panel.addElement(buildEmptyMessage());
  
    return panel;
  }
  
  protected Div buildSummaryPanel()
  {
    Div container = FormFields.newDiv(decode(-13691,2211));
    List<SessionItem> items = buildSampleItems();

    SessionGroup group = new SessionGroup(decode(-13619,23707), decode(-13682,18279), 
      decode(-13619,23707), decode(-13619,23707), null, items, false, true);
    
    ListEditor editor = new ListEditor(context.getContextManager().getUser(), 
      context.getUserSession(), context.getBundle(), group);
    
    editor.setCollapsible(true);
    editor.setFormName(decode(-13678,-22484));
    editor.setHandler(decode(-13638,5624));
    editor.setStyleClass(decode(-13606,9315));
    
    group.register(context.getUserSession());
    container.addElement(editor.generate());
    
    return container;
  }
  
  private List<SessionItem> buildSampleItems()
  {
    final List<SessionItem> items = Lists.newArrayList();
    
    final SessionDefinition entity = new SessionDefinition(decode(-13748,-31038), decode(-13682,18279),
      decode(-13748,-31038), decode(-13748,-31038), null, false, true);
    
    final SessionValue value = new SessionValue(decode(-13790,11542), decode(-13682,18279),
      decode(-13790,11542), decode(-13790,11542), "", false, true);
    
    final SessionChoice option = new SessionChoice(decode(-13693,31852), decode(-13682,18279),
      decode(-13693,31852), decode(-13693,31852), "", false, true);
   
    items.add(entity);
    items.add(value);
    items.add(option);
    
    return items;
  }

  protected Div buildToolbar ()
  {
    /* Toolbar */
    
    Div toolbar = FormFields.newDiv(decode(-13762,-13201));

    final ViewContext [] contextStore = getContextStore();
    
    if (ReportStrings.INTEGRATED_INSTRUCTOR.equals(resourceType))
    {
      // refreshButton
      toolbar.addElement(
        ActionButton.iconButton(
          decode(-13805,1657),
            context.getResourceString(decode(-13635,29878)),
            ButtonIcon.REFRESH)
          .withStyle(decode(-13647,30339)).generate());

      // addButton1
      
      if (addAllowed)
        toolbar.addElement(
          ActionButton.iconButton(prefixId(decode(-13758,21991)),
            context.getResourceString(decode(-13768,150)),
            ButtonIcon.PLUS)
            .withStyle(decode(-13647,30339)).generate());
  
      toolbar.addElement(
        ActionButton.compactButton(
          prefixId(decode(-13811,523)), 
            "", 
            ButtonIcon.RESIZE_SMALL)
          .showLabel(false)
              .withTooltip(context.getResourceString(decode(-13812,-28296)))
          .withStyle(decode(-13647,30339))
          .generate());
      
      toolbar.addElement(
        FormFields.hiddenInput(decode(-13708,10320), decode(-13708,10320), BooleanText.toText(showAll)));
      
      // checkboxes
      
      Span checkDiv1 = new Span();
      checkDiv1.setClass(decode(-13714,22030));
      
      LabelledCheck check1 = FormFields.choiceField(
        decode(-13766,-5582), decode(-13637,23429), null, false, 
        context.getResourceString(decode(-13757,16684)));
      
      checkDiv1.addElement(check1.getInput());
      checkDiv1.addElement(check1.getLabel());
      
      Span checkDiv2 = new Span();
      checkDiv2.setClass(decode(-13714,22030));
      
      LabelledCheck check2 = FormFields.choiceField(
        decode(-13781,-7077), decode(-13637,23429), null, false, 
        context.getResourceString(decode(-13736,-6129)));
      
      checkDiv2.addElement(check2.getInput());
      checkDiv2.addElement(check2.getLabel());
      
      Span checkDiv3 = new Span();
      checkDiv3.setClass(decode(-13714,22030));
      
      LabelledCheck check3 = FormFields.choiceField(
        decode(-13755,22201), decode(-13637,23429), null, false, 
        context.getResourceString(decode(-13785,12555)));
      
      checkDiv3.addElement(check3.getInput());
      checkDiv3.addElement(check3.getLabel());
          
      Span checkDiv = new Span();
      checkDiv.setClass(decode(-13637,23429));
      
      checkDiv.addElement(checkDiv1);
      checkDiv.addElement(checkDiv2);
      checkDiv.addElement(checkDiv3);
      
      toolbar.addElement(checkDiv);
      
      if (contextStore != null)
        return toolbar;
    }
    
    if (ReportStrings.FACILITY.equals(resourceType)
      || ReportStrings.TRAINING_RESOURCE.equals(resourceType)) 
    {
      if (addAllowed)
        toolbar.addElement(
          ActionButton.iconButton(
            decode(-13771,13060),  
              context.getResourceString(decode(-13768,150)), 
              ButtonIcon.PLUS)
          .withStyle(decode(-13647,30339)).generate());
      
      if (contextStore != null)
        return toolbar;
    }
    
    if (ReportStrings.INSTRUCTOR.equals(resourceType))
    {
      if (addAllowed)
        toolbar.addElement(
          ActionButton.iconButton(
            prefixId(decode(-13758,21991)),
          context.getResourceString(decode(-13768,150)), 
              ButtonIcon.PLUS)
          .withStyle(decode(-13647,30339))
          .generate());
    }
    
    return toolbar;
  } 
  
  protected Div buildFooter()
  {
    final ViewContext[] contextStore = getContextStore();
    
    final Div container = new Div();
    
    container.setID(containerId);
    
    if (resourceType.isIntegrated())
    {
      container.setClass(decode(-13801,-28117));
      container.addElement(FormFields.newDiv(decode(-13710,-5369)));
      
      if (contextStore == null)
        container.setClass(decode(-13741,26532));
    }
    else
    {
      container.setClass(decode(-13741,26532));
    }
    
    container.addElement(buildHeader());
    container.addElement(buildSubheader());
    
    TimestampControl dateControl = new TimestampControl(context, decode(-13779,29154));
    dateControl.setEditable(false).setAddable(addAllowed);  
    
    container.addElement(dateControl.render(true,dateTime.toDate()));
    
  
    return container;
  }
 
  public static Div buildSessionTypeSection(ResourceBundle bundle, boolean addTemplate, 
    boolean isSchedulePage, boolean addScheduleType, TranscriptRecord scheduleType)
  {
    Div tempDiv = new Div();
    
    final ViewContext [] contextStore = getContextStore();
    
    if (addScheduleType && TranscriptRecord.SCHEDULE_CLASS.equals(scheduleType))
    {
      LabelledCheck idCheck = FormFields.checkField(
        decode(-13579,-26124), null,
        addTemplate, 
        bundle.getString(decode(-13695,11423)));
      
      tempDiv.addElement(idCheck.toElement());
    }
    
    if (isSchedulePage)
    {
      Div timeZoneDiv = new Div();
      timeZoneDiv.setID(decode(-13627,31442));
      
      if (addScheduleType)
      {
        timeZoneDiv.addElement(
          HtmlFactory.textBlock(bundle.getString(decode(-13716,24397))));
        if (contextStore == null)
          timeZoneDiv.addElement(
            HtmlFactory.textBlock(bundle.getString(decode(-13737,28517))));
      }
      else
        timeZoneDiv.addElement(
          HtmlFactory.textBlock(bundle.getString(decode(-13737,28517))));
      
      Div tzSectionDiv = new Div();
      tzSectionDiv.setClass(decode(-13600,-31348));
      
      CellPair zoneRadio1 = FormFields.choiceField
        (decode(-13573,-10693),
        decode(-13780,-10225), 
        ConflictPolicy.SEND_PER_SESSION.name(),
        ConflictPolicy.DEFAULT == (ConflictPolicy.SEND_PER_SESSION),
        bundle.getString(decode(-13674,2990)));
      
      CellPair zoneRadio2 = FormFields.choiceField
        (decode(-13765,-28510), decode(-13780,-10225), ConflictPolicy.NOT_SEND.name(),
        ConflictPolicy.DEFAULT == ConflictPolicy.NOT_SEND,
        bundle.getString(decode(-13675,13655)));
      
      tzSectionDiv.addElement(zoneRadio1.toElement());
      tzSectionDiv.addElement(zoneRadio2.toElement());
      
      timeZoneDiv.addElement(tzSectionDiv);
      tempDiv.addElement(timeZoneDiv);
    }
    
    if (tempDiv.isEmpty())
    {
      tempDiv.setStyle(decode(-13609,-17779));
      tempDiv.setClass(decode(-13605,-8936));
      tempDiv.addElement(
        HtmlFactory.textBlock(bundle.getString(decode(-13688,-20646))));
    }
    
    return tempDiv;
  }

  /**
   * @param contextStore the contextStore
   */
  public static void setContextStore(ViewContext [] contextStore)
  {
    ResourcePlannerPanel.contextStore = contextStore;
  }

  /**
   * @return the contextStore
   */
  public static ViewContext [] getContextStore()
  {
    return contextStore;
  }

  private static final String ENCODED_STRINGS[];

  private static final String DECODED_STRINGS[];

  // Unpacks the masked string table: each chunk is XOR-masked with a seed and
  // a repeating pattern, and is followed by the length of the next chunk.
  static
  {
    String[] strings = new String[242];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\u0006';
    int position = -1;
    int seed = 41;
    boolean lastPart = false;

    while (true)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;

      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: mask = 50; break;
        case 1: mask = 167; break;
        case 2: mask = 173; break;
        case 3: mask = 247; break;
        case 4: mask = 159; break;
        case 5: mask = 15; break;
        default: mask = 15; break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      }
      while (index < chars.length);

      strings[count++] = new String(chars).intern();
      position += chunkLength;

      if (position < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }

      if (lastPart)
        break;

      data = "";
      dataLength = data.length();
      chunkLength = '\n';
      position = -1;
      seed = 179;
      lastPart = true;
    }

    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[242];
    SUFFIX = decode(-13583,-7156);
    ID_KEY = decode(-13730,17679);
    SPACER_CLASS = decode(-13719,-2599);
    FIELD_KEY = decode(-13701,-32533);
    DIV_ID = decode(-13666,9854);
    MAIN_ID = decode(-13652,27783);
    LIST_CLASS = decode(-13806,-6696);
    SLOT_ID = decode(-13633,-19992);
    CLASS_FIELD = decode(-13673,-14573);
    PRIMARY_KEY = decode(-13754,-5829);
    TABLE_CLASS = decode(-13689,-18771);
    STYLE_CLASS = decode(-13642,-14019);
    SUPER_KEY = decode(-13767,11998);
    ROW_ID_KEY = decode(-13770,26268);
    HEADER_CLASS = decode(-13783,-21784);
    FORM_METHOD = decode(-13694,32758);
    ITEM_NAME_KEY = decode(-13761,-4393);
    FORM_NAME = decode(-13682,18279);
    IDS_FIELD = decode(-13653,-29141);
    PRIVATE_KEY = decode(-13641,13690);
    SPAN_CLASS = decode(-13705,-1165);
    SIDE_ID = decode(-13822,-12420);
    CONTENT_CLASS = decode(-13650,15426);
  }

    // Decodes the table entry selected by the first argument and caches it.
    private static String decode (int index, int key)
    {
      int slot = (index ^ 0xffffca11) & 0xffff;
      if (DECODED_STRINGS[slot] == null)
      {
        char[] chars = ENCODED_STRINGS[slot].toCharArray();
        
        int offset;
        switch (chars[0] & 0xff)
        {
        case 0: offset = 104; break;
        case 1: offset = 90; break;
        case 2: offset = 157; break;
        case 3: offset = 37; break;
        case 4: offset = 14; break;
        case 5: offset = 60; break;
        case 6: offset = 199; break;
        case 7: offset = 45; break;
        case 8: offset = 148; break;
        case 9: offset = 2; break;
        case 10: offset = 78; break;
        case 11: offset = 160; break;
        case 12: offset = 180; break;
        case 13: offset = 126; break;
        case 14: offset = 139; break;
        case 15: offset = 250; break;
        case 16: offset = 219; break;
        case 17: offset = 56; break;
        case 18: offset = 121; break;
        case 19: offset = 143; break;
        case 20: offset = 81; break;
        case 21: offset = 51; break;
        case 22: offset = 239; break;
        case 23: offset = 116; break;
        case 24: offset = 67; break;
        case 25: offset = 33; break;
        case 26: offset = 195; break;
        case 27: offset = 190; break;
        case 28: offset = 172; break;
        case 29: offset = 237; break;
        case 30: offset = 82; break;
        case 31: offset = 163; break;
        case 32: offset = 140; break;
        case 33: offset = 235; break;
        case 34: offset = 194; break;
        case 35: offset = 75; break;
        case 36: offset = 137; break;
        case 37: offset = 119; break;
        case 38: offset = 9; break;
        case 39: offset = 11; break;
        case 40: offset = 211; break;
        case 41: offset = 128; break;
        case 42: offset = 50; break;
        case 43: offset = 1; break;
        case 44: offset = 32; break;
        case 45: offset = 173; break;
        case 46: offset = 142; break;
        case 47: offset = 54; break;
        case 48: offset = 207; break;
        case 49: offset = 130; break;
        case 50: offset = 220; break;
        case 51: offset = 24; break;
        case 52: offset = 13; break;
        case 53: offset = 225; break;
        case 54: offset = 84; break;
        case 55: offset = 227; break;
        case 56: offset = 152; break;
        case 57: offset = 122; break;
        case 58: offset = 187; break;
        case 59: offset = 38; break;
        case 60: offset = 188; break;
        case 61: offset = 125; break;
        case 62: offset = 240; break;
        case 63: offset = 29; break;
        case 64: offset = 182; break;
        case 65: offset = 155; break;
        case 66: offset = 156; break;
        case 67: offset = 96; break;
        case 68: offset = 113; break;
        case 69: offset = 43; break;
        case 70: offset = 62; break;
        case 71: offset = 70; break;
        case 72: offset = 185; break;
        case 73: offset = 31; break;
        case 74: offset = 209; break;
        case 75: offset = 36; break;
        case 76: offset = 99; break;
        case 77: offset = 177; break;
        case 78: offset = 108; break;
        case 79: offset = 247; break;
        case 80: offset = 203; break;
        case 81: offset = 94; break;
        case 82: offset = 236; break;
        case 83: offset = 114; break;
        case 84: offset = 216; break;
        case 85: offset = 214; break;
        case 86: offset = 242; break;
        case 87: offset = 147; break;
        case 88: offset = 120; break;
        case 89: offset = 162; break;
        case 90: offset = 79; break;
        case 91: offset = 168; break;
        case 92: offset = 186; break;
        case 93: offset = 183; break;
        case 94: offset = 212; break;
        case 95: offset = 129; break;
        case 96: offset = 41; break;
        case 97: offset = 206; break;
        case 98: offset = 134; break;
        case 99: offset = 202; break;
        case 100: offset = 184; break;
        case 101: offset = 244; break;
        case 102: offset = 21; break;
        case 103: offset = 0; break;
        case 104: offset = 102; break;
        case 105: offset = 252; break;
        case 106: offset = 165; break;
        case 107: offset = 204; break;
        case 108: offset = 40; break;
        case 109: offset = 42; break;
        case 110: offset = 83; break;
        case 111: offset = 111; break;
        case 112: offset = 26; break;
        case 113: offset = 179; break;
        case 114: offset = 52; break;
        case 115: offset = 88; break;
        case 116: offset = 18; break;
        case 117: offset = 205; break;
        case 118: offset = 12; break;
        case 119: offset = 72; break;
        case 120: offset = 48; break;
        case 121: offset = 118; break;
        case 122: offset = 131; break;
        case 123: offset = 10; break;
        case 124: offset = 7; break;
        case 125: offset = 223; break;
        case 126: offset = 249; break;
        case 127: offset = 192; break;
        case 128: offset = 34; break;
        case 129: offset = 215; break;
        case 130: offset = 5; break;
        case 131: offset = 222; break;
        case 132: offset = 68; break;
        case 133: offset = 19; break;
        case 134: offset = 193; break;
        case 135: offset = 101; break;
        case 136: offset = 20; break;
        case 137: offset = 154; break;
        case 138: offset = 93; break;
        case 139: offset = 46; break;
        case 140: offset = 248; break;
        case 141: offset = 105; break;
        case 142: offset = 4; break;
        case 143: offset = 245; break;
        case 144: offset = 253; break;
        case 145: offset = 25; break;
        case 146: offset = 221; break;
        case 147: offset = 107; break;
        case 148: offset = 95; break;
        case 149: offset = 169; break;
        case 150: offset = 200; break;
        case 151: offset = 231; break;
        case 152: offset = 146; break;
        case 153: offset = 69; break;
        case 154: offset = 71; break;
        case 155: offset = 123; break;
        case 156: offset = 89; break;
        case 157: offset = 110; break;
        case 158: offset = 149; break;
        case 159: offset = 178; break;
        case 160: offset = 189; break;
        case 161: offset = 16; break;
        case 162: offset = 153; break;
        case 163: offset = 210; break;
        case 164: offset = 100; break;
        case 165: offset = 28; break;
        case 166: offset = 91; break;
        case 167: offset = 198; break;
        case 168: offset = 145; break;
        case 169: offset = 174; break;
        case 170: offset = 66; break;
        case 171: offset = 106; break;
        case 172: offset = 251; break;
        case 173: offset = 224; break;
        case 174: offset = 254; break;
        case 175: offset = 57; break;
        case 176: offset = 175; break;
        case 177: offset = 228; break;
        case 178: offset = 64; break;
        case 179: offset = 86; break;
        case 180: offset = 136; break;
        case 181: offset = 47; break;
        case 182: offset = 230; break;
        case 183: offset = 124; break;
        case 184: offset = 65; break;
        case 185: offset = 76; break;
        case 186: offset = 191; break;
        case 187: offset = 243; break;
        case 188: offset = 176; break;
        case 189: offset = 171; break;
        case 190: offset = 170; break;
        case 191: offset = 44; break;
        case 192: offset = 141; break;
        case 193: offset = 135; break;
        case 194: offset = 150; break;
        case 195: offset = 196; break;
        case 196: offset = 92; break;
        case 197: offset = 144; break;
        case 198: offset = 98; break;
        case 199: offset = 73; break;
        case 200: offset = 158; break;
        case 201: offset = 58; break;
        case 202: offset = 23; break;
        case 203: offset = 208; break;
        case 204: offset = 109; break;
        case 205: offset = 234; break;
        case 206: offset = 181; break;
        case 207: offset = 97; break;
        case 208: offset = 55; break;
        case 209: offset = 133; break;
        case 210: offset = 226; break;
        case 211: offset = 161; break;
        case 212: offset = 164; break;
        case 213: offset = 17; break;
        case 214: offset = 229; break;
        case 215: offset = 138; break;
        case 216: offset = 246; break;
        case 217: offset = 77; break;
        case 218: offset = 74; break;
        case 219: offset = 27; break;
        case 220: offset = 22; break;
        case 221: offset = 115; break;
        case 222: offset = 87; break;
        case 223: offset = 255; break;
        case 224: offset = 15; break;
        case 225: offset = 63; break;
        case 226: offset = 217; break;
        case 227: offset = 241; break;
        case 228: offset = 61; break;
        case 229: offset = 218; break;
        case 230: offset = 132; break;
        case 231: offset = 8; break;
        case 232: offset = 49; break;
        case 233: offset = 233; break;
        case 234: offset = 151; break;
        case 235: offset = 80; break;
        case 236: offset = 127; break;
        case 237: offset = 201; break;
        case 238: offset = 112; break;
        case 239: offset = 59; break;
        case 240: offset = 103; break;
        case 241: offset = 166; break;
        case 242: offset = 167; break;
        case 243: offset = 232; break;
        case 244: offset = 6; break;
        case 245: offset = 39; break;
        case 246: offset = 30; break;
        case 247: offset = 53; break;
        case 248: offset = 117; break;
        case 249: offset = 197; break;
        case 250: offset = 213; break;
        case 251: offset = 35; break;
        case 252: offset = 159; break;
        case 253: offset = 85; break;
        case 254: offset = 238; break;
        default: offset = 3; break;
        }
  
        int chKey = (key & 0xff) - offset;
        if (chKey < 0)
          chKey += 256;
        int loKey = ((key & 0xffff)>>>8) - offset;
        if (loKey < 0)
          loKey += 256;
        
        for (int i0 = 0; i0 < chars.length; i0++)
        {
          if ((i0 % 2) == 0)
          {
            chars[i0] ^= chKey;
            chKey = ((chKey>>>3)|(chKey<<5))^chars[i0];
            chKey &= 0xff;
          }
          else
          {
            chars[i0] ^= loKey;
            loKey = ((loKey>>>3)|(loKey<<5))^chars[i0];
            loKey &= 0xff;
          }
        }
        
        DECODED_STRINGS[slot] = (new String(chars)).intern();
      }
      return DECODED_STRINGS[slot];
    }

}
