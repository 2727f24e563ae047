package com.lorlator.view.catalog;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.AudienceType;
import com.lorlator.appl.Course;
import com.lorlator.appl.ForumType;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.catalog.CatalogDateMode;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SectionEnrollment;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.library.StatusFlag;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.custom.porsche.catalog.attributes.AccessCheck;
import com.lorlator.custom.porsche.catalog.attributes.AttributeLists;
import com.lorlator.custom.porsche.catalog.attributes.AttributeResolver;
import com.lorlator.custom.porsche.view.catalog.attributes.AttributeSelectionView;
import com.lorlator.net.NameValuePair;
import com.lorlator.picker.ForumSelectField;
import com.lorlator.picker.Pickers;
import com.lorlator.picker.TopicSelectField;
import com.lorlator.picker.UserPicker;
import com.lorlator.tx.catalog.util.CatalogWriter;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.NoticeWriter;
import com.lorlator.util.OptionList;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogProvider;
import com.lorlator.util.table.TableHelper;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeRenderer;
import com.lorlator.view.component.ComponentGroup;
import com.lorlator.view.component.controls.ComponentCheck;
import com.lorlator.view.component.controls.ComponentRadio;
import com.lorlator.view.editor.TableEditor;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.fields.CheckField;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.language.LabelMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

public final class CatalogItemEditor extends BaseCatalogPage {
  public static final String NAME_KEY;
  public static final String ID_KEY;
  public static final int WIDTH_LIMIT = 150;

  private static final String LABEL_KEY;
  private static final String EMPTY_VALUE;
  private static final int TEXT_SIZE = 59;
  private static final int DEFAULT_SIZE = 60;

  private int maxLength;
  private boolean showExtras;
  private String defaultValue;
  private String clickUrl;
  private OptionList options = null;
  private final AttributeSet attributes;
  private final String footer;
  private final int count;
  private final boolean editable;
  private final Map<String, ObjectPermission> permissions;
  private final Map<String, String> values;
  private TableEditor tableEditor;
  private Collection<SystemLanguage> languages;
  private Collection<NameValuePair> choices;
  private static final String prefix;
  private Set<String> selectedUsers, selectedGroups, excludedIds;
  private static final String separator;

  public CatalogItemEditor(String title, Course course, String key,
      String helpText, boolean pageKey, AttributeSet attributes,
      String footer, int count, boolean editable,
      Map<String, ObjectPermission> permissions, Map<String, String> values,
      Collection<SystemLanguage> languages, 
      Collection<NameValuePair> choices, Set<String> selectedUsers, Set<String> selectedGroups, 
      Set<String> excludedIds) {
    super(title, course, key, helpText, pageKey);
    this.attributes = attributes;
    this.footer = footer;
    this.count = count;
    this.editable = editable;
    this.permissions = permissions;
    this.values = values;
    this.tableEditor = null;
    this.languages = languages;
    this.choices = choices;
    this.selectedUsers = selectedUsers;
    this.selectedGroups = selectedGroups;
    this.excludedIds = excludedIds;
  }
  
  @Override
  protected void addHeaderElements(ViewContext page, Form form) {
    super.addHeaderElements(page, form);
    form.addElement(FormFields.createHiddenInput(decode(-30811, -21219)));
    form.addElement(FormFields.createHiddenInput(decode(-30934, -5615)));
    form.addElement(FormFields.createHiddenInput(decode(-30736, -17603)));
  }
  
  public final void setMaxLength(final int value) {
    this.maxLength = value;
  }
  
  public final void setShowExtras(final boolean value) {
    this.showExtras = value;
  }
  
  @Override
  public final void render(final ViewContext context) {
      final StringBuilder buffer = context.getPageBuffer();
      final Info info = ContextManager.getInstance().getInfo();
      final MessageBundle bundle = context.getBundle();
      HtmlBuffer.appendScript(buffer, decode(-30793, -2850), bundle, info);
      AttributeRenderer.writeIncludes(buffer, decode(-30901, 29317), course, attributes.getAttributes(), false);
      if (Module.LAST.equals(course.getMode())) {
          HtmlBuffer.appendScript(buffer, decode(-30904, 1489), bundle, info);
          HtmlBuffer.appendScript(buffer, decode(-30874, 28110), bundle, info);
          HtmlBuffer.appendScript(buffer, decode(-30899, -4743), bundle, info);
      }
      writeBody(context, buffer, true);
  }
  
  @Override
  public final void writeScript(final StringBuilder buffer, final ResourceBundle bundle) {
    buffer.append(decode(-30854, 9151)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-30873, 22189)))).append(decode(-30721, -30140)).append('\n');
    if (course.getMode().isHidden())
      buffer.append(decode(-30786, 10539)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-30766, 24859)))).append(decode(-30721, -30140)).append('\n');
    buffer.append(decode(-30855, 27336)).append('\n');
  }

  @Override
  public final void writeDescription(final ViewContext page, final StringBuilder buffer) {
    ContextManager af = ContextManager.getInstance();
    ResourceBundle bundle = page.getBundle();
    buffer.append(FormFields.createValueField(decode(-30883, 24881), decode(-30733, 28987)));
    buffer.append(decode(-30790, -27046));
    writeGeneralFields(buffer, bundle, this.maxLength, af, page.calendarFactory(), page.timeZone(), page);    
    writeAudienceSection(page, buffer);
    writeAdministrationSection(page, buffer);
    writeSections(page, buffer);
    writeForumSection(page, buffer);
    writeAttachments(page, buffer);

    if (options != null) { 
      CatalogWriter.writeHeader(buffer, bundle.getString(decode(-30869, 3118)), 
          bundle.getString(decode(-30923, 5457)));
      buffer.append(decode(-30765, 3812));
      List<Pair> list = new LinkedList();
      if (course.getMode().isEnabled() || Module.SECONDARY.equals(course.getMode()) ||
          Module.PRIMARY.equals(course.getMode()))
        list.add(new Pair(bundle.getString(decode(-30959, 19168)), String.valueOf(count)));
      NoticeWriter.writeOptions(buffer, options, list, bundle);
      buffer.append(decode(-30796, -8807));
      CatalogWriter.writeFooter(buffer);
    }

    buffer.append(decode(-30758, -16963));
  }
  
  private final void writeAttachments(final ViewContext page, final StringBuilder buffer) {
    List selectable = new ArrayList();
    boolean readonly = BaseCatalogPage.isReadOnlyMode();
    ResourceBundle bundle = page.getBundle();
    CatalogWriter.writeHeader(buffer, bundle.getString(decode(-30739, -6674)), bundle.getString(decode(-30785, 10434)));
    AttributeSet n = attributes;
    ContextManager af = ContextManager.getInstance();
    boolean selects = af.getSettings().getPolicy().isSelectable();

    if (selects) {
      List list = new ArrayList(attributes.getAttributes());
      selectable = AttributeLists.filterSelectable(list);
      list.removeAll(selectable);
      n = new AttributeSet(list);
    }
    AttributeRenderer j = new AttributeRenderer(course, n);
    j.setKeyField(keyField);
    Element table = j.render(page, true, null, permissions, false, page.getDocumentRoot(), page.timeZone(), decode(-30901, 29317));
    if (table != null) buffer.append(table);

    if (selects && !selectable.isEmpty()) {
      buffer.append(decode(-30801, -14268));
      buffer.append(decode(-30976, 20996));
      StringBuilder selection = new StringBuilder();
      boolean restricted = AccessCheck.isRestricted(af);
      boolean editable = ! AttributeLists.isLocked(selectable);
      List limited = AttributeLists.limitToAllowed(selectable);
      
      Optional bom = Optional.absent();
      if (! restricted && ! editable) {
        bom = AttributeResolver.resolve(course.getItemId(), selectable, af, null);
      }
      AttributeSelectionView view = new AttributeSelectionView(attributes, bundle, limited, editable, restricted, bom);
      // without a selection the notice is shown, and in read-only mode the selection as well
      boolean showSelection = view.isSelectable();
      if (!showSelection) {
        buffer.append(view.getNotice());
        showSelection = readonly;
      }
      if (showSelection) {
        selection.append(decode(-30947, -27277));
        selection.append(decode(-30921, -27649) + bundle.getString(decode(-30907, -31419)) +
            decode(-30866, -5045));

        Element element = view.render();
        if (element != null)
          selection.append(element);
        selection.append(decode(-30728, 19956));
      }
      buffer.append(decode(-30893, -26931));
      buffer.append(selection);
    }

    CatalogWriter.writeFooter(buffer);
    if (StringUtils.isNotBlank(footer)) {
      HtmlBuffer.beginBlock(buffer);
      buffer.append(decode(-30915, -22337) + footer + decode(-30726, 7640));
      HtmlBuffer.endBlock(buffer);
    }
  }

  public final Select createLanguageSelect(ResourceBundle bundle) {
    return LabelMapper.build(bundle, languages, choices, decode(-30730, 6588), course.getLanguage(), true);
  }

  private final void writeGeneralFields(final StringBuilder buffer, final ResourceBundle bundle, final int limit, final ContextManager af, 
      final CalendarFactory ical, final TimeZone tz, final ViewContext page) {
    boolean readonly = BaseCatalogPage.isReadOnlyMode();
    CatalogWriter.writeHeader(buffer,
        course.isTemplate() ? bundle.getString(decode(-30748, 26307)) : bundle.getString(decode(-30859, 29672)),
            bundle.getString(decode(-30857, 32138)));
    buffer.append(new TR().
        addElement(new TD(bundle.getString(decode(-30912, -805)) + decode(-30935, -10132))).
        addElement(new TD(new B().addElement(course.getItemId())).setAlign(decode(-30799, 16769))));
    writeTextRow(buffer, bundle, limit);

    // Description
    String caption = course.getDescription() != null ? course.getDescription() : "";
    if (course.getMode().isHidden() && StringUtils.isBlank(caption))
      caption = bundle.getString(decode(-30800, -26971));
    LabelledTextArea label = FormFields.createTextArea(decode(-30749, -25807), caption, 10, 53, bundle.getString(decode(-30766, 24859)), keyField);
    TextArea field = label.getTextArea();
    if (keyField != null) field.setClass(decode(-30894, -2873));
    field.setWrap(decode(-30778, -8064));
    field.setStyle(decode(-30722, 22025));
    buffer.append(decode(-30742, -2111)).append(label.getLabel());
    buffer.append(decode(-30957, 22346));
    buffer.append(new TD(field).setVAlign(decode(-30781, 1632)).setAlign(decode(-30799, 16769)));
    buffer.append(decode(-30948, -3580));
    CellPair pair = FormFields.createField(decode(-30927, 6664),
        course.getKeywords(), bundle.getString(decode(-30745, -16733)));
    buffer.append(decode(-30765, 3812)).append(pair.getLabel()).append(decode(-30908, 15226));
    buffer.append(pair.getInput().setMaxlength(500).setSize(60));
    buffer.append(decode(-30796, -8807));
    
    // Language
    buffer.append(decode(-30765, 3812)).append(bundle.getString(decode(-30940, 17835))).append(decode(-30871, -17832));
    buffer.append(createLanguageSelect(bundle));
    buffer.append(decode(-30796, -8807));
 
    // Type
    if (!Module.ACCOUNT.equals(course.getMode()) &&
        !Module.DASHBOARD.equals(course.getMode())) {
      List<Option> list;
      if (af.getSettings().getPolicy().isDetailed()) {
        list = new ArrayList<Option>();
        list.add(new Option().setSelected(false).setValue(decode(-30838, 31123)).
            addElement(bundle.getString(decode(-30835, 13839))));
        list.addAll(HtmlFactory.createOptions(course.getType(),
            bundle, false, af.getTypes().getPolicy().getList()));
        if (readonly)
          list = HtmlFactory.createOptions(course.getType(),
              bundle, false, af.getTypes().getPolicy().getList());
      } else {
        list = HtmlFactory.createOptions(course.getType(),
            bundle, false, af.getTypes().getPolicy().getList());
      }
      SelectField selector = new SelectField(decode(-30777, -29877), bundle.getString(decode(-30789, 1331)),
          decode(-30777, -29877), list, bundle.getLocale());
      buffer.append(decode(-30886, -3)).append(new TD(
          selector.getLabel() + decode(-30935, -10132)));
      buffer.append(new TD(selector.getSelect()).setAlign(decode(-30799, 16769)));
      buffer.append(decode(-30948, -3580));
    }
    
    // Code
    String value = course.getCode();
    pair = FormFields.createField(decode(-30916, -14022),
        value, bundle.getString(decode(-30885, 31767)));
    LogProvider.getLogger().debug(decode(-30931, -30728) + value + "");
    buffer.append(decode(-30765, 3812)).append(pair.getLabel() + decode(-30935, -10132)).append(decode(-30771, 27583));
    buffer.append(pair.getInput().setMaxlength(100).setSize(40));
    buffer.append(decode(-30796, -8807));
    
    // Summary
    writeSummary(buffer, bundle);    
    buffer.append(buildEnabledRow(page));
    if (!Module.managedMode.equals(course.getMode()) &&
        !Module.ACCOUNT.equals(course.getMode()) &&
        !Module.SCHEDULE.equals(course.getMode()) &&
        !Module.DASHBOARD.equals(course.getMode()) &&
        !Module.EXTRA.equals(course.getMode()) && 
        !Module.COURSES.equals(course.getMode()) &&
        !Module.PROGRESS.equals(course.getMode())) {
      final ComponentCheck check = new ComponentCheck(decode(-30783, 1143), decode(-30783, 1143),
          "", course.isDateCommentEnabled(), bundle.getString(decode(-30852, 5140)));
      final boolean checked = course.isDateCommentEnabled() ? CatalogDateMode.DATE_COMMENT == course.getDateCommentMode() : true;
      final boolean off = course.isDateCommentEnabled() ? CatalogDateMode.COMMENT_ONLY == course.getDateCommentMode() : false;
      final ComponentRadio radio1 = new ComponentRadio(decode(-30969, 21843), decode(-30768, -18408),
          CatalogDateMode.DATE_COMMENT.toString(), checked,
          bundle.getString(decode(-30775, -32187)));
      final ComponentRadio radio2 = new ComponentRadio(decode(-30898, -4108), decode(-30768, -18408),
          CatalogDateMode.COMMENT_ONLY.toString(), off,
          bundle.getString(decode(-30882, 1630)));
      if (!course.isDateCommentEnabled()) {
        radio1.setDisabled(true);
        radio2.setDisabled(true);
      }
      final ComponentGroup g = new ComponentGroup();
      g.add(check);
      final ComponentGroup subgroup = new ComponentGroup();
      subgroup.add(radio1);
      subgroup.add(radio2);
      check.setGroup(subgroup);
      buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(g.render())));
    }
    if ((course instanceof com.lorlator.appl.course.Course) && af.getSession().getProfile().isEnabled()) {
      CheckField check = HtmlFactory.createCheckField(decode(-30737, -20681), Boolean.toString(true), ((com.lorlator.appl.course.Course)course).isFeatured(),
          bundle.getString(decode(-30803, -3388)));
      buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(check.render())));
    }
    if (af.getSettings().getPolicy().isHidden() &&
        Arrays.asList(Module.forView(af.getSession())).contains(course.getMode()) && !course.isTemplate()) {
      final CheckField check = HtmlFactory.createCheckField(decode(-30774, 7389), "",
          course.isExcluded(), bundle.getString(decode(-30905, -21055)));
      buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(check.getInput()).
          addElement(" " + check.getLabel())));
    }
    writeDateFields(buffer, bundle, af.getInfo().getDateFormat(), ical, tz);

    CatalogWriter.writeFooter(buffer);

    buffer.append(decode(-30937, 25119)).append(decode(-30788, 14200)).append(decode(-30762, -20696))
        .append(decode(-30892, 19370)).append(decode(-30901, 29317))
        .append(decode(-30743, 635) + course.getItemId() + decode(-30744, -23519)).append("")
        .append(decode(-30735, -167));
  }
  
  private Element buildEnabledRow(final ViewContext context) {
    if (! Module.ROOT.equals(course.getMode()))
      return new StringElement();
    final CourseCatalog course = (CourseCatalog)this.course;
    final CheckField check = FormFields.createCheckWithHelp(decode(-30794, 25599), "",
        (StatusFlag.ENABLED == course.getStatus()),
        context.getResourceString(decode(-30802, 13986)),
        context.getResourceString(decode(-30878, 32308)));
    return new TR().addElement(new TD().setColSpan(2).addElement(check.render()));
  }

  protected final void writeTextRow(final StringBuilder buffer,
      final ResourceBundle bundle, final int limit) {
    CellPair pair = FormFields.createEditableField(decode(-30851, -17016),
        course.getName(), bundle.getString(decode(-30873, 22189)), !editable);
    if (editable) {
      pair.getInput().setOnKeyUp(decode(-30881, -32537));
      pair.getInput().setMaxlength(limit).setSize(60).setID(decode(-30724, -31593));
      pair.attachCounter(bundle);
    }
    buffer.append(decode(-30886, -3)).append(new TD(
        pair.getLabel() + decode(-30935, -10132)).setVAlign(decode(-30781, 1632)));
    buffer.append(decode(-30961, -2273));
    buffer.append(pair.render());
    buffer.append(decode(-30796, -8807));
  }

  private final void writeSections(final ViewContext page,
      final StringBuilder buffer) {
    ResourceBundle bundle = page.getBundle();
    CatalogWriter.writeHeader(buffer, bundle.getString(decode(-30952, -25526)), 
        bundle.getString(decode(-30902, 23973)));
    boolean readonly = BaseCatalogPage.isReadOnlyMode();
    buffer.append(decode(-30732, 1580));
    Table table = new Table();
    table.setID(decode(-30759, -27510));
    
    int max = course.getSectionCount();
    // create one row for each existing section
    for (int i = 1; i < max + 1; i++) {
      CellPair cell = FormFields.createField(decode(-30939, -31048) + formatIndex(max, i),
          course.getSection(i - 1), bundle.getString(decode(-30779, -846)) + decode(-30895, 24179) + i);
      TR row = new TR();
      row.addElement(new TD(cell.getLabel() + ""));
      row.addElement(new TD(cell.getInput().setMaxlength(1200).setSize(59).setID(decode(-30939, -31048) + formatIndex(max, i))));
      table.addElement(row);
      if (readonly) break;
    }

    // create an empty row for a new section
    CellPair cell = FormFields.createField(decode(-30939, -31048) + formatIndex(max, max + 1),
        "", bundle.getString(decode(-30779, -846)));
    TR row = new TR();
    row.addElement(new TD(cell.getLabel() + ""));
    row.addElement(new TD(cell.getInput().setMaxlength(1200).setSize(59).setID(decode(-30939, -31048) + formatIndex(max, max + 1))));
    table.addElement(row);
    
    TableHelper helper = new TableHelper();
    TableHelper.prepare(table);
    helper.addInput(cell.getInput());
    helper.writeRow(buffer, row);
    
    buffer.append(table);
    buffer.append(decode(-30757, 14682));
    CatalogWriter.writeFooter(buffer);
  }

  private String formatIndex(int max, int value){
    String abs = max+"";
    String num = value+"";
    boolean rm = BaseCatalogPage.canEdit();
    int l1 = abs.length();
    int l2 = num.length();
    int diff = l1-l2;
    String result = value+"";
    for(int i =0; i < diff || result.length() < 5; i++){
      result = ""+result;
      if(!rm) break;
    }
    return result;
  }
  
  private final void writeForumSection(final ViewContext page,
      final StringBuilder buffer) {    
    ResourceBundle bundle = page.getBundle();
    CatalogWriter.writeHeader(buffer, bundle.getString(decode(-30741, -5947)), 
        bundle.getString(decode(-30972, -9430)));
    writeWikiMenu(page, buffer);
    writeForumTopic(page, buffer);
    writePeerComments(page, buffer);
    CatalogWriter.writeFooter(buffer);
  }
  
  private void writeWikiMenu(ViewContext page, final StringBuilder buffer) {
    ContextManager af = ContextManager.getInstance();
    boolean rm = BaseCatalogPage.canEdit();

    if (af.getPermissions().hasFeature(MenuPermission.WIKI_MENU)) {
      ResourceBundle bundle = page.getBundle();
      boolean systemOn = af.getSettings().isWikiEnabled();
      CheckField check = FormFields.createCheck(decode(-30924, 3110), decode(-30924, 3110),
          "", course.isWikiEnabled(),
          bundle.getString(decode(-30951, 19489)));
      if (course.isWikiEnabled())
        check.getInput().setOnChange(decode(-30795, 24307));
      buffer.append(new TR().
          addElement(new TD().setColSpan(2).addElement(check.render())));
      
      LabelledCheck suggested = FormFields.createRadio(
          decode(-30973, -5916), 
          decode(-30954, 21434),
          "",
          !StringUtils.isBlank(course.getWikiSpace()),
          bundle.getString(decode(-30970, 23135))
          );
      suggested.getInput().setDisabled(!systemOn);
      
      LabelledCheck custom = FormFields.createRadio(
          decode(-30751, -19206),
          decode(-30954, 21434),
          "",
          StringUtils.isBlank(course.getWikiSpace()),
          bundle.getString(decode(-30943, -23083))+""
       );
      
      Input wikiField = new Input().setType(decode(-30932, -3610)).setSize(20).setName(decode(-30809, 2568));
      wikiField.setID(decode(-30809, 2568));
      wikiField.setValue(StringUtils.defaultString(defaultValue));
      wikiField.setDisabled(!systemOn || course.getWikiSpace() != null);
      
      Input customField = new Input().setType(decode(-30932, -3610)).setSize(40).setName(decode(-30964, -31202));
      customField.setValue(StringUtils.defaultString(course.getCustomWikiUrl())).setMaxlength(100);
      
      Input createWikiBtn = FormFields.button(
          decode(-30860, 14448),
          bundle.getString(decode(-30740, -25614)));
      if (clickUrl != null) {
        createWikiBtn.setOnClick(decode(-30807, -1071) + clickUrl + decode(-30764, 16675));
        if (!rm) createWikiBtn.setDisabled(true);
      }else{
        createWikiBtn.setDisabled(true);
      }
      decode(-30814, 28360);
      TD tc = new TD().addElement(suggested.render());
      tc.setStyle(decode(-30814, 28360));
      buffer.append(new TR().
          addElement(tc).
          addElement(new TD(wikiField).addElement(decode(-30953, -6149)).addElement(createWikiBtn))
          );
      
      tc = new TD().addElement(custom.render());
      tc.setStyle(decode(-30814, 28360));
      buffer.append(new TR().
          addElement(tc).
          addElement(new TD(customField))
          );
      
      tc = new TD().
          addElement(bundle.getString(decode(-30839, 21212)));
      tc.setStyle(decode(-30814, 28360));
      LabelledCheck authenticatedUsersAccess = FormFields.createRadio(
          decode(-30849, 26977), 
          decode(-30856, -1743),
          WikiAccessMode.ENROLLED_USERS_ONLY.getValue(),
          course.getWikiAccess() == WikiAccessMode.ENROLLED_USERS_ONLY, bundle.getString(decode(-30761, 30336)));
      
      LabelledCheck confluenceUserAccess = FormFields.createRadio(
          decode(-30879, -24488),
          decode(-30856, -1743),
          WikiAccessMode.CONFLUENCE_USERS_ONLY.getValue(),
          course.getWikiAccess() == WikiAccessMode.CONFLUENCE_USERS_ONLY, bundle.getString(decode(-30760, -23387)));
      
      LabelledCheck publicAccess = FormFields.createRadio(
          decode(-30813, 9367), 
          decode(-30856, -1743),
          WikiAccessMode.PUBLIC.getValue(),
          course.getWikiAccess() == WikiAccessMode.PUBLIC, bundle.getString(decode(-30900, 10130)));
      buffer.append(new TR().
          addElement(tc).
          addElement(new TD(authenticatedUsersAccess.render()))
          );
      buffer.append(new TR().
          addElement(new TD(decode(-30953, -6149))).
          addElement(new TD(confluenceUserAccess.render()))
          );
      buffer.append(new TR().
          addElement(new TD(decode(-30953, -6149))).
          addElement(new TD(publicAccess.render()))
          );
    }
  }
  
  private void writeForumTopic(ViewContext page, final StringBuilder buffer) {            
    if (page.getUserSession().getRoles().hasPermission(MenuPermission.COM_FORUM)) {
      ResourceBundle bundle = page.getBundle();
      CheckField check = FormFields.createCheck(decode(-30727, 8876), decode(-30727, 8876),
          "", course.isForumEnabled(),
          bundle.getString(decode(-30773, -24447)));
      buffer.append(decode(-30765, 3812)).append(check.render()).append(decode(-30725, -18511));
      buffer.append(FormFields.createRadio(decode(-30763, 32719), 
          decode(-30967, -17499),
          ForumType.FORUM_CATEGORY.getValue(),
          course.isForumCategory(), 
          page.getBundle().getString(decode(-30863, -24572)))
           .render());
      buffer.append(decode(-30771, 27583));
      writeForumCategorySection(page, buffer);
    
      buffer.append(decode(-30968, -28723));
      buffer.append(FormFields.createRadio(decode(-30870, -30823),
          decode(-30967, -17499),
          ForumType.FORUM.getValue(),
          !course.isForumCategory(), 
          page.getBundle().getString(decode(-30909, 17203)))
          .render());
      buffer.append(decode(-30771, 27583));
      writeForumTopicSection(page, buffer);
      buffer.append(decode(-30796, -8807));
    }
  }

  private void writeForumTopicSection(ViewContext page, StringBuilder buffer) {
    ForumSelectField forum = new ForumSelectField(
        decode(-30913, -31995), 
        decode(-30901, 29317),
        decode(-30891, 10940),
        decode(-30975, -4159),
        page.getBundle().getString(decode(-30880, 15485)),
        false, true);
    if (course.isForumEnabled() && !course.isForumCategory())
      forum.setValues(ImmutableList.of(Integer.toString(course.getForumId())));
    page.getUserSession().register(forum, forum.getId());
    String selectedTopic = String.valueOf((course.isForumEnabled() && !course.isForumCategory()) ? course.getForumId() : "");
    String email = course.getForumContact().getEmail(false);
    FormFields.writeForumSelect(buffer,
        page.getBundle(),
        page.getLayout(), 
        page.getBaseUrl(),
        forum.getTitle(), 
        decode(-30770, -30439) + forum.getId(),
        forum.getName(),
        selectedTopic,
        forum.getDisplayField(),
        email,
        forum.getName(),
        fieldName,
        "",
        30,
        ""); 
  }

  private void writeForumCategorySection(ViewContext page, final StringBuilder buffer) {    
    TopicSelectField field = new TopicSelectField(decode(-30734, -20020), decode(-30901, 29317), decode(-30950, 20023), decode(-30971, 376), page.getBundle().getString(decode(-30928, 1951)), false, true);
    if (course.isForumEnabled() && course.isForumCategory())
      field.setValues(ImmutableList.of(Integer.toString(course.getForumId())));
    page.getUserSession().register(field, field.getId());
    String selectedTopic = String.valueOf((course.isForumEnabled() && course.isForumCategory()) ? course.getForumId() : "");
    String email = course.getForumContact().getEmail(true);
    FormFields.writeForumSelect(buffer, page.getBundle(), page.getLayout(), page.getBaseUrl(),
        field.getTitle(), decode(-30787, -7317) + field.getId(), field.getName(), selectedTopic, field.getDisplayField(), email,
            field.getName(), fieldName, "", 30, "");
  }
    
  private void writePeerComments(ViewContext page, final StringBuilder buffer) {
    if(ContextManager.getInstance().getPermissions().hasFeature(MenuPermission.PEER_COMMENTS)){
      ResourceBundle rb = page.getBundle();
      CheckField check = FormFields.createCheckbox(decode(-30782, -13923), "", course.isPeerCommentsEnabled(), rb.getString(decode(-30815, 17269)));
      buffer.append(new TR().addElement(new TD(check.render())).addElement(new TD(decode(-30953, -6149))));  
    }
  }

  private void writeSummary(final StringBuilder buffer, final ResourceBundle bundle) {
    LabelledTextArea label = FormFields.createTextArea(decode(-30938, -8002), course.getSummary(), 10, 53, bundle.getString(decode(-30816, -27686)) + "", keyField);
    TD cell = new TD(label.getLabel());
    TextArea field = label.getTextArea();
    if (keyField != null) field.setClass(decode(-30894, -2873));
    field.setWrap(decode(-30778, -8064));
    field.setStyle(decode(-30722, 22025));
    buffer.append(cell);
    buffer.append(new TD(field).setAlign(decode(-30799, 16769)));
  }

  private final void writeDateFields(final StringBuilder buffer, final ResourceBundle bundle, final String dateFormat,
      final CalendarFactory ical, final TimeZone tz) {
    if (!(course instanceof SectionEnrollment))
      return;
    Module mode = course.getMode();
    buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(new HR())));
    CellPair start = FormFields.createSizedField(decode(-30798, -9069), ((SectionEnrollment) course).getStartTime(), 50, 16,
        bundle.getString(decode(-30772, -29274)));
    buffer.append(decode(-30765, 3812)).append(start.getLabel()).append(decode(-30771, 27583));
    buffer.append(start.getInput());
    buffer.append(decode(-30796, -8807));
    CellPair end = FormFields.createSizedField(decode(-30922, -1412), ((SectionEnrollment) course).getEndTime(), 50, 16,
        bundle.getString(decode(-30755, -7563)));
    buffer.append(decode(-30765, 3812)).append(end.getLabel()).append(decode(-30771, 27583));
    buffer.append(end.getInput());
    buffer.append(decode(-30796, -8807));
    if (!Module.PROGRESS.equals(mode)) {
      CellPair location = FormFields.createSizedField(decode(-30897, -12972), ((SectionEnrollment) course).getLocation(), 255, 40,
          bundle.getString(decode(-30853, -29993)));
      buffer.append(decode(-30765, 3812)).append(location.getLabel()).append(decode(-30771, 27583));
      buffer.append(location.getInput().setStyle(decode(-30889, -21393)));
      buffer.append(decode(-30796, -8807));
      if (!Module.COURSES.equals(mode)) {
        CellPair room = FormFields.createSizedField(decode(-30965, -14203), ((SectionEnrollment) course).getRoom(), 40, 40,
            bundle.getString(decode(-30920, 25391)));
        buffer.append(decode(-30886, -3)).append(new TD(room.getLabel())).append(decode(-30723, 8396));
        buffer.append(room.getInput().setStyle(decode(-30889, -21393)));
        buffer.append(decode(-30796, -8807));
      }
    }
    if (Module.COURSES.equals(mode)) {
      buffer.append(decode(-30886, -3)).append(new TD(bundle.getString(decode(-30780, 11723)))).append(decode(-30723, 8396));
      buffer.append(EKPDate.dateSelectorAllowClear(bundle, decode(-30958, 8860), decode(-30901, 29317), 12,
          ((SectionEnrollment) course).getDeadline(), dateFormat, ical, true, tz));
      buffer.append(decode(-30796, -8807));
    }
  }

  private final void writeAudienceSection(final ViewContext page, final StringBuilder buffer) {
    boolean readonly = BaseCatalogPage.isReadOnlyMode();
    if (Module.LAST.equals(this.course.getMode())) {
      CourseDetails course = (CourseDetails) this.course;
      ResourceBundle bundle = page.getBundle();
      CatalogWriter.writeHeader(buffer, bundle.getString(decode(-30776, -18609)), null);
      Table table = new Table();
      table.addElement(new TR().addElement(new TD().addElement(bundle.getString(decode(-30850, -25271)))));
      AudienceType[] types = AudienceType.values();
      for (int i = 0; i < types.length; i++) {
        AudienceType type = types[i];
        if (!AudienceType.isHidden(page, type) || readonly) {
          TR row = new TR();
          table.addElement(row);
          TD cell = new TD();
          row.addElement(cell);
          cell.addElement(FormFields.createRadio(type.name(), decode(-30865, -16812), type.getValue(),
              type == course.getAudienceType(), bundle.getString(type.getLabelKey())).render());
          if (AudienceType.SELECTED_USER == course.getAudienceType() && type == AudienceType.SELECTED_USER) {
            Table users = tableEditor.buildTable(page, bundle, course.getUserIds(), null, !isViewOnly());
            Div div = new Div();
            div.setID(decode(-30810, -29144));
            div.addElement(users);
            div.setClass(decode(-30808, -28625));
            cell.addElement(div);
          }
        }
        if (readonly) break;
      }
      table.addElement(new TR()
          .addElement(new TD()
          .addElement(FormFields.createCheckbox(decode(-30746, -13969), "", course.isNotificationEnabled(),
          page.getBundle().getString(decode(-30903, 30691))).render())));
      buffer.append(decode(-30765, 3812)).append(table).append(decode(-30796, -8807));
      CatalogWriter.writeFooter(buffer);
    }
  }

  private final void writeAdministrationSection(final ViewContext page, final StringBuilder buffer) {
    ResourceBundle bundle = page.getBundle();
    CatalogWriter.writeHeader(buffer, page.getBundle().getString(decode(-30876, 29764)),
        page.getBundle().getString(decode(-30729, 25190)));
    CheckField check = FormFields.createCheckbox(decode(-30872, 11278), "", course.isApprovalRequired(),
        page.getBundle().getString(decode(-30890, 26736)));
    buffer.append(decode(-30886, -3)).append(new TD(page.getBundle().getString(decode(-30887, -28861))));
    buffer.append(new TD(check.render()).setAlign(decode(-30799, 16769)));
    buffer.append(decode(-30948, -3580));
    ContextManager af = ContextManager.getInstance();
    if (showExtras) {
      List categories = HtmlFactory.createCodeOptions(af.getTypes().getCategoryTable().getList(), course.getCategory(),
          page.getBundle(), selectedUsers);
      SelectField categorySelect = new SelectField(decode(-30867, -29036), page.getBundle().getString(decode(-30926, -28735)),
          decode(-30867, -29036), categories, page.getLocale());
      buffer.append(decode(-30886, -3)).append(new TD(categorySelect.getLabel() + decode(-30935, -10132)));
      TD cell = new TD();
      cell.addElement(categorySelect.getSelect());
      if (af.getSettings().getPolicy().isDetailed()) {
        cell.addElement("" + bundle.getString(decode(-30930, 19653)) + "");
      }
      buffer.append(cell);
      buffer.append(decode(-30886, -3));
      List levels = HtmlFactory.createCodeOptions(af.getTypes().getLevelTable().getList(), String.valueOf(course.getLevel()),
          page.getBundle(), selectedGroups);
      SelectField levelSelect = new SelectField(decode(-30941, -5270), page.getBundle().getString(decode(-30933, -20941)),
          decode(-30941, -5270), levels, page.getLocale());
      buffer.append(decode(-30886, -3)).append(new TD(levelSelect.getLabel() + decode(-30935, -10132))).append(new TD(levelSelect.getSelect()));
      buffer.append(decode(-30886, -3));
    }
    String pickerLabel = page.getBundle().getString(decode(-30914, 2966));
    String pickerTitle = page.getBundle().getString(decode(-30864, -5368)) + " " + course.getItemId();
    UserSession userSession = page.getUserSession();
    UserPicker picker = Pickers.createUserPicker(decode(-30901, 29317), pickerTitle, userSession, decode(-30966, -31352),
        course.getUserIds(), true, decode(-30966, -31352), false);
    picker.setEditable(false);
    org.apache.ecs.html.P empty = new org.apache.ecs.html.P().addElement(page.getBundle().getString(decode(-30738, -7029)));
    Pickers.writePicker(page, buffer, pickerLabel, picker, values, true,
        values.isEmpty() ? ((Object) empty.setClass(decode(-30791, -25029))).toString() : "");
    String imagePath = DefaultImageResolver.getImagePath(af, course.getImage());
    TR row = new TR();
    TD cell = new TD();
    cell.setColSpan(2);
    cell.addElement(new Label().addElement(bundle.getString(decode(-30925, 19001))));
    Div div = new Div();
    div.setClass(decode(-30808, -28625));
    div.addElement(ImageField.build(page, decode(-30956, 15524), imagePath, af.getSession().getMediaConfig().getBasePath(),
        fieldName, true, decode(-30901, 29317),
        ((UserProfile) page.assignment().get()).getUploadPolicy().isAllowed()));
    cell.addElement(div);
    row.addElement(cell);
    buffer.append(row);
    CatalogWriter.writeFooter(buffer);
  }

  public static void writeSelectorScript(ContextManager context, StringBuilder buffer, ResourceBundle bundle,
      String name, String label, String value, String id, int limit, boolean multiple) {
    writeSelectorScriptWithInfo(context.getInfo(), context.getSession().getMediaConfig().getBasePath(), buffer, bundle,
        name, label, value, id, limit, null, multiple);
  }

  public static void writeSelectorScriptWithInfo(Info info, String basePath, StringBuilder buffer, ResourceBundle bundle,
      String name, String label, String value, String id, int limit, String callback, boolean multiple) {
    HtmlBuffer.appendScript(buffer, decode(-30910, -4025), bundle, info);
    Script script = new Script();
    script.addElement(decode(-30805, 21739));
    script.addElement(decode(-30945, -4241) + id + decode(-30731, -2824) + name + decode(-30974, 6338) + decode(-30837, -9862)
        + decode(-30911, -19549) + value + decode(-30955, -7731) + decode(-30752, 16391) + decode(-30974, 6338) + decode(-30750, 1406)
        + decode(-30884, -26936) + label + decode(-30942, -616) + bundle.getString(decode(-30784, 30167)) + decode(-30840, 3073) + limit
        + decode(-30877, -4172) + decode(-30792, -23657) + decode(-30949, 17397) + decode(-30919, -20584) + decode(-30804, -9586)
        + decode(-30906, -21223) + decode(-30918, 26687) + decode(-30747, 9601) + decode(-30756, -24737) + decode(-30929, -18266)
        + decode(-30896, 28554) + "" + decode(-30962, -18735) + "" + decode(-30812, 24442) + decode(-30797, -491)
        + decode(-30868, -18830) + id + decode(-30888, -9838) + id + decode(-30946, -2324) + callback + decode(-30861, -28427)
        + decode(-30917, -22631) + decode(-30944, -3884) + limit + decode(-30963, 8002) + basePath + decode(-30767, -9484) + multiple
        + decode(-30753, 6365));
    script.addElement(decode(-30806, 19094));
    buffer.append(script);
  }

  public void setOptions(final OptionList value) {
    this.options = value;
  }

  public void setDefaultValue(final String value) {
    this.defaultValue = value;
  }

  public void setClickUrl(final String url) {
    this.clickUrl = url;
  }

  public TableEditor getTableEditor() {
    return tableEditor;
  }

  public void setTableEditor(TableEditor tableEditor) {
    this.tableEditor = tableEditor;
  }
  
  @Override
  public String getTitle(ViewContext context) {
    return context.getBundle().getString(decode(-30858, 23699));
  }

  private static final String[] strings;
  private static final String[] decodedCache;

  // Builds the encoded string table from two blocks of length-prefixed parts.
  static {
    String[] encoded = new String[229];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char partLength = '\u0016';
    int position = -1;
    int key = 218;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 33; break;
          case 1: mask = 88; break;
          case 2: mask = 57; break;
          case 3: mask = 57; break;
          case 4: mask = 91; break;
          case 5: mask = 174; break;
          default: mask = 60; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      encoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < dataLength) {
        partLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      partLength = '\u0004';
      position = -1;
      key = 113;
      lastBlock = true;
    }
    strings = encoded;
    decodedCache = new String[229];
    ID_KEY = decode(-30754, 9300);
    NAME_KEY = decode(-30794, 25599);
    separator = decode(-30792, -23657);
    prefix = decode(-30960, -20692);
    LABEL_KEY = decode(-30956, 15524);
    EMPTY_VALUE = decode(-30901, 29317);
  }

  // Decodes the table entry selected by code1 with the key pair in code2 and caches the result.
  private static String decode(int code1, int code2) {
    int idx = (code1 ^ 0xffff8769) & 0xffff;
    if (decodedCache[idx] == null) {
      char[] arr = strings[idx].toCharArray();
      int seed;
      switch (arr[0] & 0xff) {
        case 0: seed = 209; break;
        case 1: seed = 124; break;
        case 2: seed = 92; break;
        case 3: seed = 240; break;
        case 4: seed = 103; break;
        case 5: seed = 243; break;
        case 6: seed = 96; break;
        case 7: seed = 249; break;
        case 8: seed = 154; break;
        case 9: seed = 147; break;
        case 10: seed = 105; break;
        case 11: seed = 118; break;
        case 12: seed = 156; break;
        case 13: seed = 203; break;
        case 14: seed = 182; break;
        case 15: seed = 55; break;
        case 16: seed = 41; break;
        case 17: seed = 106; break;
        case 18: seed = 232; break;
        case 19: seed = 31; break;
        case 20: seed = 49; break;
        case 21: seed = 24; break;
        case 22: seed = 193; break;
        case 23: seed = 0; break;
        case 24: seed = 98; break;
        case 25: seed = 2; break;
        case 26: seed = 20; break;
        case 27: seed = 148; break;
        case 28: seed = 211; break;
        case 29: seed = 53; break;
        case 30: seed = 247; break;
        case 31: seed = 189; break;
        case 32: seed = 177; break;
        case 33: seed = 186; break;
        case 34: seed = 10; break;
        case 35: seed = 99; break;
        case 36: seed = 83; break;
        case 37: seed = 8; break;
        case 38: seed = 146; break;
        case 39: seed = 201; break;
        case 40: seed = 157; break;
        case 41: seed = 48; break;
        case 42: seed = 9; break;
        case 43: seed = 120; break;
        case 44: seed = 230; break;
        case 45: seed = 217; break;
        case 46: seed = 79; break;
        case 47: seed = 126; break;
        case 48: seed = 111; break;
        case 49: seed = 180; break;
        case 50: seed = 190; break;
        case 51: seed = 14; break;
        case 52: seed = 155; break;
        case 53: seed = 164; break;
        case 54: seed = 42; break;
        case 55: seed = 43; break;
        case 56: seed = 78; break;
        case 57: seed = 228; break;
        case 58: seed = 216; break;
        case 59: seed = 107; break;
        case 60: seed = 234; break;
        case 61: seed = 30; break;
        case 62: seed = 108; break;
        case 63: seed = 191; break;
        case 64: seed = 87; break;
        case 65: seed = 231; break;
        case 66: seed = 178; break;
        case 67: seed = 166; break;
        case 68: seed = 88; break;
        case 69: seed = 64; break;
        case 70: seed = 215; break;
        case 71: seed = 62; break;
        case 72: seed = 200; break;
        case 73: seed = 36; break;
        case 74: seed = 167; break;
        case 75: seed = 165; break;
        case 76: seed = 60; break;
        case 77: seed = 141; break;
        case 78: seed = 25; break;
        case 79: seed = 199; break;
        case 80: seed = 63; break;
        case 81: seed = 225; break;
        case 82: seed = 7; break;
        case 83: seed = 143; break;
        case 84: seed = 134; break;
        case 85: seed = 59; break;
        case 86: seed = 184; break;
        case 87: seed = 94; break;
        case 88: seed = 109; break;
        case 89: seed = 223; break;
        case 90: seed = 235; break;
        case 91: seed = 252; break;
        case 92: seed = 69; break;
        case 93: seed = 74; break;
        case 94: seed = 61; break;
        case 95: seed = 16; break;
        case 96: seed = 150; break;
        case 97: seed = 65; break;
        case 98: seed = 125; break;
        case 99: seed = 102; break;
        case 100: seed = 47; break;
        case 101: seed = 139; break;
        case 102: seed = 89; break;
        case 103: seed = 169; break;
        case 104: seed = 113; break;
        case 105: seed = 170; break;
        case 106: seed = 237; break;
        case 107: seed = 81; break;
        case 108: seed = 244; break;
        case 109: seed = 162; break;
        case 110: seed = 90; break;
        case 111: seed = 77; break;
        case 112: seed = 132; break;
        case 113: seed = 241; break;
        case 114: seed = 224; break;
        case 115: seed = 13; break;
        case 116: seed = 214; break;
        case 117: seed = 32; break;
        case 118: seed = 192; break;
        case 119: seed = 114; break;
        case 120: seed = 179; break;
        case 121: seed = 75; break;
        case 122: seed = 198; break;
        case 123: seed = 213; break;
        case 124: seed = 248; break;
        case 125: seed = 151; break;
        case 126: seed = 185; break;
        case 127: seed = 140; break;
        case 128: seed = 1; break;
        case 129: seed = 197; break;
        case 130: seed = 33; break;
        case 131: seed = 242; break;
        case 132: seed = 73; break;
        case 133: seed = 11; break;
        case 134: seed = 91; break;
        case 135: seed = 133; break;
        case 136: seed = 40; break;
        case 137: seed = 188; break;
        case 138: seed = 159; break;
        case 139: seed = 127; break;
        case 140: seed = 100; break;
        case 141: seed = 205; break;
        case 142: seed = 115; break;
        case 143: seed = 222; break;
        case 144: seed = 76; break;
        case 145: seed = 97; break;
        case 146: seed = 70; break;
        case 147: seed = 19; break;
        case 148: seed = 218; break;
        case 149: seed = 50; break;
        case 150: seed = 195; break;
        case 151: seed = 68; break;
        case 152: seed = 21; break;
        case 153: seed = 161; break;
        case 154: seed = 135; break;
        case 155: seed = 227; break;
        case 156: seed = 236; break;
        case 157: seed = 208; break;
        case 158: seed = 39; break;
        case 159: seed = 128; break;
        case 160: seed = 15; break;
        case 161: seed = 163; break;
        case 162: seed = 27; break;
        case 163: seed = 72; break;
        case 164: seed = 194; break;
        case 165: seed = 202; break;
        case 166: seed = 255; break;
        case 167: seed = 122; break;
        case 168: seed = 3; break;
        case 169: seed = 93; break;
        case 170: seed = 136; break;
        case 171: seed = 206; break;
        case 172: seed = 46; break;
        case 173: seed = 4; break;
        case 174: seed = 137; break;
        case 175: seed = 58; break;
        case 176: seed = 23; break;
        case 177: seed = 130; break;
        case 178: seed = 6; break;
        case 179: seed = 80; break;
        case 180: seed = 38; break;
        case 181: seed = 204; break;
        case 182: seed = 149; break;
        case 183: seed = 245; break;
        case 184: seed = 86; break;
        case 185: seed = 67; break;
        case 186: seed = 45; break;
        case 187: seed = 176; break;
        case 188: seed = 129; break;
        case 189: seed = 220; break;
        case 190: seed = 226; break;
        case 191: seed = 116; break;
        case 192: seed = 123; break;
        case 193: seed = 229; break;
        case 194: seed = 221; break;
        case 195: seed = 210; break;
        case 196: seed = 153; break;
        case 197: seed = 152; break;
        case 198: seed = 112; break;
        case 199: seed = 95; break;
        case 200: seed = 168; break;
        case 201: seed = 35; break;
        case 202: seed = 171; break;
        case 203: seed = 174; break;
        case 204: seed = 172; break;
        case 205: seed = 26; break;
        case 206: seed = 117; break;
        case 207: seed = 251; break;
        case 208: seed = 17; break;
        case 209: seed = 196; break;
        case 210: seed = 173; break;
        case 211: seed = 104; break;
        case 212: seed = 119; break;
        case 213: seed = 37; break;
        case 214: seed = 66; break;
        case 215: seed = 158; break;
        case 216: seed = 57; break;
        case 217: seed = 144; break;
        case 218: seed = 212; break;
        case 219: seed = 52; break;
        case 220: seed = 138; break;
        case 221: seed = 51; break;
        case 222: seed = 18; break;
        case 223: seed = 22; break;
        case 224: seed = 84; break;
        case 225: seed = 160; break;
        case 226: seed = 29; break;
        case 227: seed = 238; break;
        case 228: seed = 5; break;
        case 229: seed = 187; break;
        case 230: seed = 233; break;
        case 231: seed = 121; break;
        case 232: seed = 54; break;
        case 233: seed = 145; break;
        case 234: seed = 56; break;
        case 235: seed = 12; break;
        case 236: seed = 101; break;
        case 237: seed = 110; break;
        case 238: seed = 175; break;
        case 239: seed = 85; break;
        case 240: seed = 142; break;
        case 241: seed = 82; break;
        case 242: seed = 44; break;
        case 243: seed = 219; break;
        case 244: seed = 131; break;
        case 245: seed = 246; break;
        case 246: seed = 207; break;
        case 247: seed = 253; break;
        case 248: seed = 250; break;
        case 249: seed = 183; break;
        case 250: seed = 181; break;
        case 251: seed = 34; break;
        case 252: seed = 71; break;
        case 253: seed = 28; break;
        case 254: seed = 254; break;
        default: seed = 239; break;
      }
      int evenKey = (code2 & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((code2 & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < arr.length; i++) {
        if (i % 2 == 0) {
          arr[i] = (char) (arr[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ arr[i]) & 0xff;
        } else {
          arr[i] = (char) (arr[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ arr[i]) & 0xff;
        }
      }
      decodedCache[idx] = new String(arr).intern();
    }
    return decodedCache[idx];
  }
}
