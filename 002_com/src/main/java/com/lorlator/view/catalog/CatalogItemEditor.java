/*
 * Renders the HTML edit form for a catalog item. writePage loads scripts and calls writeForm, and
 * writeBody then writes the details, license, owner, entries, collaboration and attributes
 * sections in that order, followed by an attachments block when a source model was set. Each
 * section writer appends to one shared StringBuilder between SectionWriter.open and
 * SectionWriter.close, reading this.item from CatalogPageBase along with the data given to the
 * constructor. The setters for page index, extras, wiki link, attachments and user selector must
 * run before rendering, because the section writers read those fields as they write. Every
 * literal, resource key and field name comes from decode, which reads and caches entries of a
 * string table that the static initializer builds.
 */
package com.lorlator.view.catalog;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.AccessScope;
import com.lorlator.appl.Course;
import com.lorlator.appl.ForumLinkType;
import com.lorlator.appl.WikiAccess;
import com.lorlator.appl.catalog.CommentMode;
import com.lorlator.appl.catalog.dynamicattributes.AttributeIdList;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.LicensedCourse;
import com.lorlator.appl.feature.Permission;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.StandardItem;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.custom.porsche.appl.attributes.AttributeAccess;
import com.lorlator.custom.porsche.appl.attributes.AttributeDefaults;
import com.lorlator.custom.porsche.appl.attributes.AttributeFilter;
import com.lorlator.custom.porsche.view.catalog.attributes.RestrictedAttributePanel;
import com.lorlator.net.NameValuePair;
import com.lorlator.selector.ConditionCombinator;
import com.lorlator.selector.ForumCategorySelector;
import com.lorlator.selector.ForumSelector;
import com.lorlator.config.SessionOptions;
import com.lorlator.tx.catalog.util.SectionWriter;
import com.lorlator.ui.OptionFactory;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.BodyRenderer;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogManager;
import com.lorlator.util.table.RowSpanHelper;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.DynamicAttributeRenderer;
import com.lorlator.view.component.ComponentGroup;
import com.lorlator.view.component.choice.RadioOption;
import com.lorlator.view.component.choice.ToggleCheckbox;
import com.lorlator.view.form.AccessibleRow;
import com.lorlator.view.form.CheckBox;
import com.lorlator.view.form.FormField;
import com.lorlator.view.form.LabeledControl;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.language.BundleMapper;
import com.lorlator.view.user.UserSelector;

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

/**
 * Final page class built on CatalogPageBase, from which it takes item, editorKey, currentLanguage
 * and writeForm.
 */
public final class CatalogItemEditor extends CatalogPageBase {
   /**
    * Assigned in the static initializer from the same decode arguments that buildEnabledRow uses
    * for its checkbox name, so the two always hold the same string.
    */
   public static final String nameLabelKey;
   public static final String helpLabelKey;
   public static final int DEFAULT_MAX_LENGTH = 150;
   private static final String titleKey;
   private static final String descriptionKey;
   private static final int SIZE_SHORT = 59;
   private static final int SIZE_LONG = 60;
   /**
    * Carried by writeBody into writeDetails and then into writeNameRow, where it becomes the
    * maxlength of the editable name input; it stays 0 until setPageIndex is called.
    */
   private int pageIndex;
   /**
    * When true, writeOwnerSection also writes the group and organization selects.
    */
   private boolean showExtras;
   /**
    * Prefills the wiki space name input; a null value is written as an empty value through
    * StringUtils.defaultString.
    */
   private String linkName;
   /**
    * When null, the wiki button is disabled; otherwise it is placed inside the button's click
    * handler between two decoded fragments.
    */
   private String linkUrl;
   /**
    * A non-null value makes writeBody add the attachments block; null leaves that block out
    * completely.
    */
   private AttachmentList sourceModel = null;
   private final AttributeIdList attributes;
   private final String footerNote;
   /**
    * Shown as a labelled value in the attachments block, but only for item types that support
    * attachment limits, or that are GUEST or ADMIN.
    */
   private final int maxCount;
   /**
    * When false, the name field is rendered read-only and gets no key-up handler, maxlength or id.
    */
   private final boolean allowEdit;
   /**
    * Handed unchanged to DynamicAttributeRenderer.render when the attribute section is written.
    */
   private final Map<String, PermissionRecord> permissionMap;
   /**
    * Passed to the owner selector in writeOwnerSection; it must not be null, because isEmpty is
    * called on it, and an empty map adds a hint paragraph under the selector.
    */
   private final Map<String, String> extraParams;
   /**
    * Builds the selected-user table in the license section; it stays null until setChildComponent
    * is called.
    */
   private UserSelector childComponent;
   /**
    * Together with fieldValues, feeds BundleMapper.buildSelect in createLanguageSelect.
    */
   private Collection<SystemLanguage> languages;
   private Collection<NameValuePair> fieldValues;
   private static final String tableId;
   /**
    * Passed to the group lookup options in writeOwnerSection.
    */
   private Set<String> selectedUserIds;
   /**
    * Passed to the organization lookup options in writeOwnerSection.
    */
   private Set<String> selectedCategoryIds;
   private Set<String> excludedIds;
   private static final String styleClass;
   /**
    * Encoded entries that the static initializer unpacks; decode indexes into this array by slot.
    */
   private static final String[] encodedStrings;
   /**
    * Cache parallel to encodedStrings with 229 slots; each slot fills the first time decode reads
    * it and is reused on later calls.
    */
   private static final String[] decodedStrings;

   /**
    * Stores the arguments by position, and the parameter names do not match the fields they fill:
    * comment becomes attributes, banner becomes footerNote, policyName becomes maxCount,
    * pageSpecifier becomes allowEdit and catalogId becomes selectedUserIds.
    */
   public CatalogItemEditor(String query, Course data, String accessURI, String title, boolean isValue, AttributeIdList comment, String banner, int policyName, boolean pageSpecifier, Map<String, PermissionRecord> description, Map<String, String> publisher, Collection<SystemLanguage> publisherName, Collection<NameValuePair> model, Set<String> catalogId, Set<String> selectedCategoryIds, Set<String> excludedIds) {
      super(query, data, accessURI, title, isValue);
      this.attributes = comment;
      this.footerNote = banner;
      this.maxCount = policyName;
      this.allowEdit = pageSpecifier;
      this.permissionMap = description;
      this.extraParams = publisher;
      // Left null here, so setChildComponent has to run before a LICENSE item whose scope is
      // SELECTED_USER is written, or writeLicenseSection throws a NullPointerException.
      this.childComponent = null;
      this.languages = publisherName;
      this.fieldValues = model;
      this.selectedUserIds = catalogId;
      this.selectedCategoryIds = selectedCategoryIds;
      this.excludedIds = excludedIds;
   }

   @Override
   protected void addFormElements(ViewContext publisherName, Form model) {
      // The base class adds its elements first, and the three hidden inputs below are appended
      // after them.
      super.addFormElements(publisherName, model);
      model.addElement(FormFields.hiddenInput(decode(-13087, -17875)));
      model.addElement(FormFields.hiddenInput(decode(-13139, 19698)));
      model.addElement(FormFields.hiddenInput(decode(-13073, -11071)));
   }

   public final void setPageIndex(int index) {
      this.pageIndex = index;
   }

   public final void setShowExtras(boolean showExtras) {
      this.showExtras = showExtras;
   }

   @Override
   public final void writePage(ViewContext publisherName) {
      // All scripts go into the page buffer before the form, so they appear ahead of the form
      // markup that writeForm produces.
      StringBuilder bundle = publisherName.getPageBuffer();
      Info description = ContextManager.getInstance().getInfo();
      MessageBundle catalogId = publisherName.getBundle();
      HtmlWriter.includeScript(bundle, decode(-13170, -25211), catalogId, description);
      // The attribute scripts get the full id list, including the restricted ids that
      // writeAttributesSection later separates out.
      DynamicAttributeRenderer.writeScripts(bundle, decode(-13226, 24961), this.item, this.attributes.getIds(), false);
      // Only LICENSE items load these three extra scripts, which matches writeLicenseSection
      // writing markup for that type alone.
      if(NavItem.LICENSE.equals(this.item.getType())) {
         HtmlWriter.includeScript(bundle, decode(-13219, 16396), catalogId, description);
         HtmlWriter.includeScript(bundle, decode(-13066, -22921), catalogId, description);
         HtmlWriter.includeScript(bundle, decode(-13233, -31793), catalogId, description);
      }

      // Hands control to the inherited writeForm, which is expected to call addFormElements,
      // writeScriptHeader and writeBody.
      this.writeForm(publisherName, bundle, true);
   }

   @Override
   public final void writeScriptHeader(StringBuilder sb, ResourceBundle dateSelectorToString) {
      // escapeEcmaScript keeps quotes or backslashes in a translated message from closing the
      // script string early; the key matches the name label used in writeNameRow.
      sb.append(decode(-13164, 24136)).append(StringEscapeUtils.escapeEcmaScript(dateSelectorToString.getString(decode(-13163, -16644)))).append(decode(-13171, 30002)).append('\n');
      // The second message uses the same key as the description label in writeDetails, and it is
      // emitted only for types that require a description, matching the defaulting done there.
      if(this.item.getType().isDescriptionRequired()) {
         sb.append(decode(-13198, -20267)).append(StringEscapeUtils.escapeEcmaScript(dateSelectorToString.getString(decode(-13179, 21447)))).append(decode(-13171, 30002)).append('\n');
      }

      sb.append(decode(-13282, 3641)).append('\n');
   }

   @Override
   public final void writeBody(ViewContext publisherName, StringBuilder bundle) {
      ContextManager description = ContextManager.getInstance();
      ResourceBundle catalogId = publisherName.getBundle();
      // Opens the outer block that the final append of writeBody closes, so every section must be
      // written between these two appends.
      bundle.append(FormFields.startBlock(decode(-13306, 31192), decode(-13196, -28082)));
      bundle.append(decode(-13106, -1503));
      // pageIndex is passed as the int argument and ends up as the name field's maxlength.
      this.writeDetails(bundle, catalogId, this.pageIndex, description, publisherName.calendarFactory(), publisherName.timeZone(), publisherName);
      this.writeLicenseSection(publisherName, bundle);
      this.writeOwnerSection(publisherName, bundle);
      this.writeEntriesSection(publisherName, bundle);
      this.writeCollaborationSection(publisherName, bundle);
      this.writeAttributesSection(publisherName, bundle);
      if(this.sourceModel != null) {
         SectionWriter.open(bundle, catalogId.getString(decode(-13308, 18810)), catalogId.getString(decode(-13293, -24024)));
         bundle.append(decode(-13210, 21600));
         // Rows of label and value pairs that BodyRenderer shows above the attachment list; the
         // list stays without rows for types that have no attachment limit.
         List catalogId1 = new LinkedList<>();
         // GUEST and ADMIN are listed separately from supportsAttachmentLimit, so those two types
         // always show maxCount.
         if(this.item.getType().supportsAttachmentLimit() || this.item.getType() == NavItem.GUEST || this.item.getType() == NavItem.ADMIN) {
            catalogId1.add(new Pair(catalogId.getString(decode(-13240, -18303)), String.valueOf(this.maxCount)));
         }

         // Renders the attachments set through setSourceModel, together with the optional limit
         // row built above.
         BodyRenderer.render(bundle, this.sourceModel, catalogId1, catalogId);
         bundle.append(decode(-13189, -21989));
         SectionWriter.close(bundle);
      }

      bundle.append(decode(-13123, -16234));
   }

   private final void writeAttributesSection(ViewContext publisherName, StringBuilder bundle) {
      // Holds the restricted attribute ids; it stays without entries when the feature is off, so
      // the restricted panel further down is skipped.
      List catalogId = new ArrayList<>();
      int description = CatalogPageBase.branchFlag();
      ResourceBundle publisher = publisherName.getBundle();
      SectionWriter.open(bundle, publisher.getString(decode(-13247, -17958)), publisher.getString(decode(-13286, 2944)));
      // Defaults to the full attribute list and is replaced below only when restricted attributes
      // are enabled.
      AttributeIdList publisherName1 = this.attributes;
      ContextManager description1 = ContextManager.getInstance();
      boolean model = description1.getConfig().getSettings().isRestrictedAttributesEnabled();
      // When restricted attributes are on, the ids are split so each attribute is rendered exactly
      // once, either by the generic renderer or by the restricted panel.
      if(model) {
         // restricted attributes are rendered in their own block below
         List isValue = new ArrayList<>(this.attributes.getIds());
         catalogId = AttributeFilter.extractRestricted(isValue);
         // removeAll leaves only the unrestricted ids in the copy; for example, ids [a, b, c] with
         // restricted [b] leave [a, c] for the generic renderer.
         isValue.removeAll(catalogId);
         publisherName1 = new AttributeIdList(isValue);
      }

      DynamicAttributeRenderer value = new DynamicAttributeRenderer<>(this.item, publisherName1);
      value.setEditorKey(this.editorKey);
      // The decoded last argument is the same entry passed to
      // DynamicAttributeRenderer.writeScripts in writePage, which ties the rendered fields to the
      // scripts loaded there.
      Element comment = value.render(publisherName, true, null, this.permissionMap, false, publisherName.getDocumentRoot(), publisherName.timeZone(), decode(-13226, 24961));
      if(comment != null) {
         bundle.append(comment);
      }

      if(model && !catalogId.isEmpty()) {
         bundle.append(decode(-13113, 14503));
         bundle.append(decode(-13180, -21992));
         StringBuilder banner = new StringBuilder();
         // The panel is read-only when access settings say so or when AttributeFilter reports the
         // restricted ids as not editable.
         boolean policyName = AttributeAccess.isReadOnly(description1);
         boolean pageSpecifier = !AttributeFilter.isEditable(catalogId);
         List description2 = AttributeFilter.toDisplayList(catalogId);
         Optional allowEdit = Optional.absent();
         // Defaults are looked up only when both read-only flags are false; otherwise the panel
         // gets Optional.absent().
         if(!policyName && !pageSpecifier) {
            allowEdit = AttributeDefaults.lookup(this.item.getCode(), catalogId, description1, null);
         }

         // The panel takes the full attribute list, the display list and both read-only flags, and
         // decides isEditable from them.
         RestrictedAttributePanel permissionMap = new RestrictedAttributePanel(this.attributes, publisher, description2, pageSpecifier, policyName, allowEdit);
         editorBlock: {
            // A non-editable panel writes its read-only view straight to the page; the editor
            // markup that follows is skipped when branchFlag returned 0 and written as well
            // otherwise.
            if(!permissionMap.isEditable()) {
               bundle.append(permissionMap.renderReadOnly());
               if(description == 0) {
                  break editorBlock;
               }
            }

            // The editor markup is collected in its own builder so it can be appended after the
            // marker strings written below.
            banner.append(decode(-13281, 32561));
            banner.append(decode(-13176, -1084) + publisher.getString(decode(-13202, -29235)) + decode(-13284, -25049));
            Element extraParams = permissionMap.renderEditor();
            if(extraParams != null) {
               banner.append(extraParams);
            }

            banner.append(decode(-13128, -4990));
         }

         // The collected editor markup goes after the read-only view, so when both are written the
         // read-only view comes first.
         bundle.append(decode(-13197, 17100));
         bundle.append(banner);
      }

      SectionWriter.close(bundle);
      // The footer note is boxed after the section closes, and it is left out when it is null,
      // empty or whitespace.
      if(StringUtils.isNotBlank(this.footerNote)) {
         HtmlWriter.openBox(bundle);
         bundle.append(decode(-13059, -20592) + this.footerNote + decode(-13218, 11740));
         HtmlWriter.closeBox(bundle);
      }

   }

   public final Select createLanguageSelect(ResourceBundle isValue) {
      // Preselects the item's current language; languages and fieldValues come straight from the
      // constructor.
      return BundleMapper.buildSelect(isValue, this.languages, this.fieldValues, decode(-13131, 22811), this.item.getLanguage(), true);
   }

   private final void writeDetails(StringBuilder sb, ResourceBundle bundle, int catalogId, ContextManager description, CalendarFactory builder, TimeZone metaType, ViewContext publisherName) {
      // Read here and used only to decide whether the type select below drops its leading blank
      // option.
      int name = CatalogPageBase.branchFlag();
      // Template items get a different section title resource from ordinary items.
      SectionWriter.open(sb, this.item.isTemplate()?bundle.getString(decode(-13094, 15519)):bundle.getString(decode(-13153, 8456)), bundle.getString(decode(-13227, 8945)));
      // The item code is shown in bold as plain text rather than an input, so this form never
      // edits it.
      sb.append((new TR()).addElement((new TD(bundle.getString(decode(-13114, 4418)) + decode(-13156, -22023)))).addElement((new TD((new org.apache.ecs.html.B()).addElement(this.item.getCode()))).setAlign(decode(-13081, -15484))));
      this.writeNameRow(sb, bundle, catalogId);
      // A null description is treated as an empty string, so the blank check below never sees
      // null.
      String isValue = this.item.getDescription() != null?this.item.getDescription():"";
      // For types that require a description, a blank one is replaced by a resource text; for
      // example, "  " on such a type shows that text instead.
      if(this.item.getType().isDescriptionRequired() && StringUtils.isBlank(isValue)) {
         isValue = bundle.getString(decode(-13311, -31208));
      }

      // Builds a 10-row, 53-column text area labelled with the same key that writeScriptHeader
      // uses for its description message.
      FormField formdata = FormFields.textArea(decode(-13222, 24664), isValue, 10, 53, bundle.getString(decode(-13179, 21447)), this.editorKey);
      TextArea request = formdata.getTextArea();
      // The extra CSS class is added only when the base class has an editor key; otherwise the
      // text area keeps the default class.
      if(this.editorKey != null) {
         request.setClass(decode(-13092, 8411));
      }

      request.setWrap(decode(-13069, -10421));
      request.setStyle(decode(-13295, 29143));
      sb.append(decode(-13245, 10733)).append(formdata.getLabel());
      sb.append(decode(-13187, 413));
      sb.append((new TD(request)).setVAlign(decode(-13225, -12210)).setAlign(decode(-13081, -15484)));
      sb.append(decode(-13297, -9231));
      // The keywords input is capped at 500 characters and displayed 60 characters wide.
      CheckBox checkbox = FormFields.textField(decode(-13079, 31873), this.item.getKeywords(), bundle.getString(decode(-13294, -5018)));
      sb.append(decode(-13210, 21600)).append(checkbox.getLabel()).append(decode(-13243, -30049));
      sb.append(checkbox.getInput().setMaxlength(500).setSize(60));
      sb.append(decode(-13189, -21989));
      sb.append(decode(-13210, 21600)).append(bundle.getString(decode(-13215, 1305))).append(decode(-13291, 4089));
      // The language select is built by createLanguageSelect, which is public so callers outside
      // this class can build the same control.
      sb.append(this.createLanguageSelect(bundle));
      sb.append(decode(-13189, -21989));
      // USERS and ALERTS items get no type select.
      if(this.item.getType() != NavItem.USERS && this.item.getType() != NavItem.ALERTS) {
         List options;
         // With the blank option setting on, the list starts with an unselected option whose label
         // comes from a resource, followed by the type options.
         if(description.getConfig().getSettings().isBlankOptionEnabled()) {
            options = new ArrayList<>();
            options.add((new Option()).setSelected(false).setValue(decode(-13207, 10812)).addElement(bundle.getString(decode(-13178, 17068))));
            options.addAll(OptionFactory.typeOptions(this.item.getCategory(), bundle, false, description.getLookups().getTypeLookup().getValues()));
            // When branchFlag returned non-zero, the list is rebuilt from the type options alone,
            // so the blank option is dropped again.
            if(name != 0) {
               options = OptionFactory.typeOptions(this.item.getCategory(), bundle, false, description.getLookups().getTypeLookup().getValues());
            }
         } else {
            options = OptionFactory.typeOptions(this.item.getCategory(), bundle, false, description.getLookups().getTypeLookup().getValues());
         }

         // The same decoded entry serves as both the select's name and its id.
         SelectField model = new SelectField(decode(-13120, -9933), bundle.getString(decode(-13101, 2547)), decode(-13120, -9933), options, bundle.getLocale());
         sb.append(decode(-13130, 9788)).append((new TD(model.getLabel() + decode(-13156, -22023))));
         sb.append((new TD(model.getSelect())).setAlign(decode(-13081, -15484)));
         sb.append(decode(-13297, -9231));
      }

      String model1 = this.item.getReference();
      // The reference input is capped at 100 characters and displayed 40 wide.
      CheckBox checkbox1 = FormFields.textField(decode(-13075, 9835), model1, bundle.getString(decode(-13116, -7323)));
      // The raw reference value is written to the debug log on every render.
      LogManager.getLogger().debug(decode(-13088, -28210) + model1 + "");
      sb.append(decode(-13210, 21600)).append(checkbox1.getLabel() + decode(-13156, -22023)).append(decode(-13093, 250));
      sb.append(checkbox1.getInput().setMaxlength(100).setSize(40));
      sb.append(decode(-13189, -21989));
      this.writeDescription(sb, bundle);
      // buildEnabledRow returns an empty element for every type except HOME, so this append adds
      // nothing for other items.
      sb.append(this.buildEnabledRow(publisherName));
      // The comment controls are left out for MONITOR, USERS, SEARCH, ALERTS, AUDIT, SETTINGS and
      // LOG items.
      if(this.item.getType() != NavItem.MONITOR && this.item.getType() != NavItem.USERS && this.item.getType() != NavItem.SEARCH && this.item.getType() != NavItem.ALERTS && this.item.getType() != NavItem.AUDIT && this.item.getType() != NavItem.SETTINGS && this.item.getType() != NavItem.LOG) {
         ToggleCheckbox codedata = new ToggleCheckbox(decode(-13206, -13750), decode(-13206, -13750), "", this.item.isCommentEnabled(), bundle.getString(decode(-13230, 26235)));
         // When comments are off, the date-comment radio is still preselected so a mode is ready
         // once the toggle is switched on; when they are on, the radio that matches the stored
         // mode is checked.
         boolean dataorder = this.item.isCommentEnabled()?CommentMode.DATE_COMMENT == this.item.getCommentMode():true;
         // For example, comments enabled with COMMENT_ONLY give false and true for the two radios,
         // while comments disabled give true and false.
         boolean contextManager = this.item.isCommentEnabled()?CommentMode.COMMENT_ONLY == this.item.getCommentMode():false;
         RadioOption portable = new RadioOption(decode(-13143, 6155), decode(-13115, 9585), CommentMode.DATE_COMMENT.toString(), dataorder, bundle.getString(decode(-13063, 28396)));
         RadioOption tabledata = new RadioOption(decode(-13203, -13332), decode(-13115, 9585), CommentMode.COMMENT_ONLY.toString(), contextManager, bundle.getString(decode(-13174, 14930)));
         // With comments off, both radios are disabled; setDependents below links them to the
         // toggle checkbox.
         if(!this.item.isCommentEnabled()) {
            portable.setDisabled(true);
            tabledata.setDisabled(true);
         }

         ComponentGroup formdata1 = new ComponentGroup();
         formdata1.add(codedata);
         ComponentGroup fieldset = new ComponentGroup();
         fieldset.add(portable);
         fieldset.add(tabledata);
         codedata.setDependents(fieldset);
         sb.append((new TR()).addElement((new TD()).setColSpan(2).addElement(formdata1.render())));
      }

      // The featured checkbox appears only for CourseRecord items, and only when course settings
      // are enabled; its submitted value is the text "true".
      if(this.item instanceof CourseRecord && description.getSystemSettings().getCourseSettings().isEnabled()) {
         AccessibleRow model2 = OptionFactory.checkbox(decode(-13238, -26824), Boolean.toString(true), ((CourseRecord)this.item).isFeatured(), bundle.getString(decode(-13186, 10455)));
         sb.append((new TR()).addElement((new TD()).setColSpan(2).addElement(model2.render())));
      }

      // The option checkbox needs three things at once: the setting on, the item's type among
      // NavItem.filteredItems, and an item that is not a template.
      if(description.getConfig().getSettings().isItemOptionEnabled() && Arrays.asList(NavItem.filteredItems(description.getSystemSettings())).contains(this.item.getType()) && !this.item.isTemplate()) {
         AccessibleRow model3 = OptionFactory.checkbox(decode(-13099, -2717), "", this.item.isOptionEnabled(), bundle.getString(decode(-13234, -14356)));
         sb.append((new TR()).addElement((new TD()).setColSpan(2).addElement(model3.getInput()).addElement(" " + model3.getLabel())));
      }

      // Passes the configured date format along, because writeStandardFields may render a date
      // selector for SETTINGS items.
      this.writeStandardFields(sb, bundle, description.getInfo().getDateFormat(), builder, metaType);
      SectionWriter.close(sb);
      // The trailing markup embeds the item code between decoded fragments after the details
      // section has closed.
      sb.append(decode(-13133, -14436)).append(decode(-13086, -150)).append(decode(-13082, -8151)).append(decode(-13298, -27184))
            .append(decode(-13226, 24961)).append(decode(-13191, -5636) + this.item.getCode() + decode(-13223, 3023)).append("")
            .append(decode(-13287, -20611));
   }

   private Element buildEnabledRow(ViewContext publisherName) {
      // Only HOME items get the enabled checkbox, and those are cast to ContainerNode, so a HOME
      // item of any other class would throw ClassCastException.
      if(this.item.getType() != NavItem.HOME) {
         return new StringElement();
      } else {
         ContainerNode catalogId = (ContainerNode)this.item;
         // The box is checked only when the node status is ENABLED; the label and help text come
         // through getResourceString.
         AccessibleRow fieldValues = FormFields.checkboxWithHelp(decode(-13195, 1643), "", NodeStatus.ENABLED == catalogId.getStatus(), publisherName.getResourceString(decode(-13151, -26063)), publisherName.getResourceString(decode(-13213, -10332)));
         return (new TR()).addElement((new TD()).setColSpan(2).addElement(fieldValues.render()));
      }
   }

   protected final void writeNameRow(StringBuilder sb, ResourceBundle bundle, int catalogId) {
      // The last argument marks the field read-only when editing is not allowed.
      CheckBox codedata = FormFields.textField(decode(-13237, 9804), this.item.getName(), bundle.getString(decode(-13163, -16644)), !this.allowEdit);
      if(this.allowEdit) {
         codedata.getInput().setOnKeyUp(decode(-13085, -31769));
         // catalogId is the pageIndex passed down from writeBody, so the name input's maxlength
         // equals the page index; with the default of 0, the field gets a maxlength of 0.
         codedata.getInput().setMaxlength(catalogId).setSize(60).setID(decode(-13304, 18744));
         codedata.applyBundle(bundle);
      }

      sb.append(decode(-13130, 9788)).append((new TD(codedata.getLabel() + decode(-13156, -22023))).setVAlign(decode(-13225, -12210))).append(decode(-13058, 26482));
      sb.append(codedata.render());
      sb.append(decode(-13189, -21989));
   }

   private final void writeEntriesSection(ViewContext publisherName, StringBuilder bundle) {
      ResourceBundle catalogId = publisherName.getBundle();
      SectionWriter.open(bundle, catalogId.getString(decode(-13084, -9325)), catalogId.getString(decode(-13160, -18608)));
      bundle.append(decode(-13077, -21616));
      Table fieldValues = new Table();
      int model = CatalogPageBase.loopFlag();
      fieldValues.setID(decode(-13303, -13408));
      // Entries are numbered from 1 on the page, while getEntry takes a zero-based index.
      int description = this.item.getEntryCount();

      // With 3 entries the loop writes rows 1, 2 and 3, each reading getEntry(0) to getEntry(2);
      // the loop stops after the first row when loopFlag returned 0.
      for(int description1 = 1; description1 < description + 1; ++description1) {
         CheckBox publisher = FormFields.textField(decode(-13157, -28089) + this.formatIndex(description, description1), this.item.getEntry(description1 - 1), catalogId.getString(decode(-13212, -25885)) + decode(-13089, -16909) + description1);
         TR permissionMap = new TR();
         permissionMap.addElement(new TD(publisher.getLabel() + ""));
         // The input's id repeats its name, so the row script can find each input by id.
         permissionMap.addElement(new TD(publisher.getInput().setMaxlength(1200).setSize(59)
             .setID(decode(-13157, -28089) + this.formatIndex(description, description1))));
         fieldValues.addElement(permissionMap);
         if(model == 0) {
            break;
         }
      }

      // trailing empty row used as the template for rows added on the page
      CheckBox formdata = FormFields.textField(decode(-13157, -28089) + this.formatIndex(description, description + 1), "", catalogId.getString(decode(-13212, -25885)));
      TR codedata = new TR();
      codedata.addElement(new TD(formdata.getLabel() + ""));
      codedata.addElement(new TD(formdata.getInput().setMaxlength(1200).setSize(59).setID(decode(-13157, -28089) + this.formatIndex(description, description + 1))));
      fieldValues.addElement(codedata);
      // prepare runs on the finished table, and the template input is set before writeScript so
      // the generated script can clone the last row.
      RowSpanHelper codedata1 = new RowSpanHelper();
      RowSpanHelper.prepare(fieldValues);
      codedata1.setTemplateInput(formdata.getInput());
      codedata1.writeScript(bundle, codedata);
      // The table is appended after the row script, so the script text comes before the table
      // markup.
      bundle.append(fieldValues);
      bundle.append(decode(-13138, 13602));
      SectionWriter.close(bundle);
   }

   /**
    * catalogId is the total entry count and value is the row number; padding is the difference in
    * their digit counts, for example 3 digits of 120 minus 1 digit of 7 gives 2.
    */
   private String formatIndex(int catalogId, int value) {
      String fieldValues = "" + catalogId;
      int description = CatalogPageBase.branchFlag();
      String model = "" + value;
      int padding = fieldValues.length() - model.length();
      String publisher = "" + value;
      int count = 0;

      while(count < padding || publisher.length() < 5) {
         publisher = "" + publisher;
         ++count;
         if(description != 0) {
            break;
         }
      }

      return publisher;
   }

   private final void writeCollaborationSection(ViewContext publisherName, StringBuilder bundle) {
      ResourceBundle catalogId = publisherName.getBundle();
      // Groups the wiki, forum and peer comment controls in one section; each of the three writers
      // checks its own feature or permission and may write nothing.
      SectionWriter.open(bundle, catalogId.getString(decode(-13134, -30346)), catalogId.getString(decode(-13182, 23388)));
      this.writeWikiSection(publisherName, bundle);
      this.writeForumSection(publisherName, bundle);
      this.writePeerComments(publisherName, bundle);
      SectionWriter.close(bundle);
   }

   private void writeWikiSection(ViewContext publisherName, StringBuilder bundle) {
      int catalogId = CatalogPageBase.loopFlag();
      ContextManager fieldValues = ContextManager.getInstance();
      // The whole wiki block depends on the WIKI_MENU feature.
      if(fieldValues.getFeatures().isEnabled(Permission.WIKI_MENU)) {
         ResourceBundle model = publisherName.getBundle();
         // When the wiki link is not editable, the existing-space radio and the space name input
         // are disabled.
         boolean permissionMap = fieldValues.getConfig().isWikiLinkEditable();
         AccessibleRow formdata = FormFields.checkbox(decode(-13096, -26578), decode(-13096, -26578), "", this.item.isWikiEnabled(), model.getString(decode(-13159, -23028)));
         // The change handler is attached only when the wiki is already enabled on the item.
         if(this.item.isWikiEnabled()) {
            formdata.getInput().setOnChange(decode(-13283, -1434));
         }

         bundle.append((new TR()).addElement((new TD()).setColSpan(2).addElement(formdata.render())));
         // The two radios share one group and are checked by opposite tests on the wiki space: a
         // non-blank space checks the first radio and a blank space checks the second.
         LabeledControl portable = FormFields.radio(decode(-13204, 17435), decode(-13078, 16247), "", !StringUtils.isBlank(this.item.getWikiSpace()), model.getString(decode(-13214, 5733)));
         portable.getInput().setDisabled(!permissionMap);
         LabeledControl tabledata = FormFields.radio(decode(-13104, -1327), decode(-13078, 16247), "", StringUtils.isBlank(this.item.getWikiSpace()), model.getString(decode(-13095, 18969)) + "");
         Input value = (new Input()).setType(decode(-13201, 15526)).setSize(20).setName(decode(-13068, 10318));
         value.setID(decode(-13068, 10318));
         value.setValue(StringUtils.defaultString(this.linkName));
         // The name input is disabled whenever any space is set; it checks for null, while the
         // radios check for blank.
         value.setDisabled(!permissionMap || this.item.getWikiSpace() != null);
         Input data = (new Input()).setType(decode(-13201, 15526)).setSize(40).setName(decode(-13310, -11006));
         // The page input is capped at 100 characters and shows the stored wiki page, or nothing
         // when that is null.
         data.setValue(StringUtils.defaultString(this.item.getWikiPage())).setMaxlength(100);
         Input publisher = FormFields.button(decode(-13185, 14702), model.getString(decode(-13288, -17270)));
         // Without a link URL the button is always disabled; with one, it is disabled only when
         // loopFlag returned 0.
         if(this.linkUrl != null) {
            publisher.setOnClick(decode(-13276, -12484) + this.linkUrl + decode(-13076, 6933));
            if(catalogId == 0) {
               publisher.setDisabled(true);
            }
         } else {
            publisher.setDisabled(true);
         }

         decode(-13071, -32016);
         TD filelist = (new TD()).addElement(portable.render());
         filelist.setStyle(decode(-13071, -32016));
         bundle.append((new TR()).addElement(filelist).addElement((new TD(value)).addElement(decode(-13109, -10455)).addElement(publisher)));
         TD permissionMap1 = (new TD()).addElement(tabledata.render());
         permissionMap1.setStyle(decode(-13071, -32016));
         bundle.append((new TR()).addElement(permissionMap1).addElement((new TD(data))));
         TD pageSpecifier = (new TD()).addElement(model.getString(decode(-13301, 21413)));
         pageSpecifier.setStyle(decode(-13071, -32016));
         // The three access radios share one group, and the one whose WikiAccess matches the item
         // is checked; an item with none of these values checks none of them.
         LabeledControl formdata1 = FormFields.radio(decode(-13224, 19266), decode(-13305, 22341), WikiAccess.ENROLLED_USERS_ONLY.getCode(), this.item.getWikiAccess() == WikiAccess.ENROLLED_USERS_ONLY, model.getString(decode(-13135, -19806)));
         LabeledControl codedata1 = FormFields.radio(decode(-13193, 19299), decode(-13305, 22341), WikiAccess.CONFLUENCE_USERS_ONLY.getCode(), this.item.getWikiAccess() == WikiAccess.CONFLUENCE_USERS_ONLY, model.getString(decode(-13273, 19274)));
         LabeledControl codedata2 = FormFields.radio(decode(-13242, -4468), decode(-13305, 22341), WikiAccess.PUBLIC.getCode(), this.item.getWikiAccess() == WikiAccess.PUBLIC, model.getString(decode(-13166, 26396)));
         bundle.append((new TR()).addElement(pageSpecifier).addElement((new TD(formdata1.render()))));
         bundle.append((new TR()).addElement((new TD(decode(-13109, -10455)))).addElement((new TD(codedata1.render()))));
         bundle.append((new TR()).addElement((new TD(decode(-13109, -10455)))).addElement((new TD(codedata2.render()))));
      }

   }

   private void writeForumSection(ViewContext publisherName, StringBuilder bundle) {
      // The forum controls are written only when the session's permissions grant COM_FORUM.
      if(publisherName.getUserSession().getPermissions().hasAccess(Permission.COM_FORUM)) {
         ResourceBundle fieldValues = publisherName.getBundle();
         AccessibleRow model = FormFields.checkbox(decode(-13221, 16442), decode(-13221, 16442), "", this.item.isForumEnabled(), fieldValues.getString(decode(-13057, 15503)));
         bundle.append(decode(-13210, 21600)).append(model.render()).append(decode(-13121, 25287));
         // Both radios share one group: the category radio is checked when isForumCategory is true
         // and the forum radio otherwise, so exactly one is checked.
         bundle.append(FormFields.radio(decode(-13290, 21309), decode(-13070, -20896), ForumLinkType.FORUM_CATEGORY.getCode(), this.item.isForumCategory(), publisherName.getBundle().getString(decode(-13103, 26994))).render());
         bundle.append(decode(-13093, 250));
         // Each radio is followed by its own picker, with the category picker written after the
         // first radio and the forum picker after the second.
         this.writeForumReplies(publisherName, bundle);
         bundle.append(decode(-13126, 117));
         bundle.append(FormFields.radio(decode(-13074, 24888), decode(-13070, -20896), ForumLinkType.FORUM.getCode(), !this.item.isForumCategory(), publisherName.getBundle().getString(decode(-13155, 17681))).render());
         bundle.append(decode(-13093, 250));
         this.writeForumSearch(publisherName, bundle);
         bundle.append(decode(-13189, -21989));
      }

   }

   private void writeForumSearch(ViewContext publisherName, StringBuilder bundle) {
      ForumSelector codedata = new ForumSelector(decode(-13275, 1895), decode(-13226, 24961), decode(-13274, 210), decode(-13208, 7162), publisherName.getBundle().getString(decode(-13119, -5569)), false, true);
      if(this.item.isForumEnabled() && !this.item.isForumCategory()) {
         // The stored forum id is preselected only when forums are enabled and the link is to a
         // single forum rather than a category.
         codedata.setSelectedIds(ImmutableList.of(Integer.toString(this.item.getForumId())));
      }

      // The selector is registered in the user session under its key, the same key that is
      // appended to the picker id below.
      publisherName.getUserSession().registerSelector(codedata, codedata.getKey());
      // The conditional yields an Integer or "" before String.valueOf, so forum id 42 becomes "42"
      // and any other case becomes "".
      String permissionMap = String.valueOf(this.item.isForumEnabled() && !this.item.isForumCategory()?Integer.valueOf(this.item.getForumId()):"");
      // describe(false) gives the text for a single forum, and writeForumReplies passes true for a
      // category.
      String publisher = this.item.getForumInfo().describe(false);
      FormFields.writePicker(bundle, publisherName.getBundle(), publisherName.getLayout(), publisherName.getBaseUrl(), codedata.getUrl(), decode(-13183, 17035) + codedata.getKey(), codedata.getFieldName(), permissionMap, codedata.getTitle(), publisher, codedata.getFieldName(), this.currentLanguage, "", 30, "");
   }

   private void writeForumReplies(ViewContext publisherName, StringBuilder bundle) {
      ForumCategorySelector codedata = new ForumCategorySelector(decode(-13127, 10572), decode(-13226, 24961), decode(-13122, 4001), decode(-13244, -22013), publisherName.getBundle().getString(decode(-13152, -1492)), false, true);
      // This mirrors writeForumSearch with the condition reversed: the id is preselected only when
      // the link points to a forum category.
      if(this.item.isForumEnabled() && this.item.isForumCategory()) {
         codedata.setSelectedIds(ImmutableList.of(Integer.toString(this.item.getForumId())));
      }

      publisherName.getUserSession().registerSelector(codedata, codedata.getKey());
      String code = String.valueOf(this.item.isForumEnabled() && this.item.isForumCategory()?Integer.valueOf(this.item.getForumId()):"");
      String formdata = this.item.getForumInfo().describe(true);
      FormFields.writePicker(bundle, publisherName.getBundle(), publisherName.getLayout(), publisherName.getBaseUrl(), codedata.getUrl(), decode(-13137, 5055) + codedata.getKey(), codedata.getFieldName(), code, codedata.getTitle(), formdata, codedata.getFieldName(), this.currentLanguage, "", 30, "");
   }

   private void writePeerComments(ViewContext publisherName, StringBuilder bundle) {
      ContextManager catalogId = ContextManager.getInstance();
      // The peer comment checkbox is written only when the PEER_COMMENTS feature is enabled, and
      // its second cell holds only a decoded fragment.
      if(catalogId.getFeatures().isEnabled(Permission.PEER_COMMENTS)) {
         ResourceBundle fieldValues = publisherName.getBundle();
         AccessibleRow model = FormFields.simpleCheckbox(decode(-13142, 15590), "", this.item.isPeerCommentsEnabled(), fieldValues.getString(decode(-13154, -22799)));
         TD permissionMap = new TD(model.render());
         TD publisher = new TD(decode(-13109, -10455));
         bundle.append((new TR()).addElement(permissionMap).addElement(publisher));
      }

   }

   private void writeDescription(StringBuilder sb, ResourceBundle bundle) {
      // Builds a notes text area with the same 10-by-53 size and editor class rule as the
      // description area in writeDetails.
      FormField formdata = FormFields.textArea(decode(-13312, -8374), this.item.getNotes(), 10, 53, bundle.getString(decode(-13061, -25227)) + "", this.editorKey);
      TD tabledata = new TD(formdata.getLabel());
      TextArea publisher = formdata.getTextArea();
      if(this.editorKey != null) {
         publisher.setClass(decode(-13092, 8411));
      }

      publisher.setWrap(decode(-13069, -10421));
      publisher.setStyle(decode(-13295, 29143));
      // No row-opening markup is written here; writeDetails places the two cells after the
      // reference row.
      sb.append(tabledata);
      sb.append((new TD(publisher)).setAlign(decode(-13081, -15484)));
   }

   private final void writeStandardFields(StringBuilder bundle, ResourceBundle catalogId, String fieldValues, CalendarFactory model, TimeZone value) {
      // Only StandardItem instances get these fields, so the casts below cannot fail.
      if(!(this.item instanceof StandardItem)) {
         return;
      }

      NavItem isValue = this.item.getType();
      bundle.append((new TR()).addElement((new TD()).setColSpan(2).addElement(new HR())));
      // The vendor code and version inputs both use 50 and 16 as the size arguments of
      // FormFields.textField.
      CheckBox permissionMap = FormFields.textField(decode(-13285, -13997), ((StandardItem)this.item).getVendorCode(), 50, 16, catalogId.getString(decode(-13211, -5006)));
      bundle.append(decode(-13210, 21600)).append(permissionMap.getLabel()).append(decode(-13093, 250));
      bundle.append(permissionMap.getInput());
      bundle.append(decode(-13189, -21989));
      CheckBox publisher = FormFields.textField(decode(-13216, -10314), ((StandardItem)this.item).getVendorVersion(), 50, 16, catalogId.getString(decode(-13188, 19153)));
      bundle.append(decode(-13210, 21600)).append(publisher.getLabel()).append(decode(-13093, 250));
      bundle.append(publisher.getInput());
      bundle.append(decode(-13189, -21989));
      CheckBox publisherName;
      // LOG items show only code and version, while every other type also gets the URL field.
      if(isValue != NavItem.LOG) {
         publisherName = FormFields.textField(decode(-13194, -29627), ((StandardItem)this.item).getVendorUrl(), 255, 40, catalogId.getString(decode(-13097, 24639)));
         bundle.append(decode(-13210, 21600)).append(publisherName.getLabel()).append(decode(-13093, 250));
         bundle.append(publisherName.getInput().setStyle(decode(-13200, 12668)));
         bundle.append(decode(-13189, -21989));
         // SETTINGS items skip the vendor name, so they show code, version, URL and the expiry
         // date below.
         if(isValue != NavItem.SETTINGS) {
            publisherName = FormFields.textField(decode(-13118, -25027), ((StandardItem)this.item).getVendorName(), 40, 40, catalogId.getString(decode(-13299, -5057)));
            bundle.append(decode(-13130, 9788)).append((new TD(publisherName.getLabel()))).append(decode(-13150, 28098));
            bundle.append(publisherName.getInput().setStyle(decode(-13200, 12668)));
            bundle.append(decode(-13189, -21989));
         }
      }

      if(isValue == NavItem.SETTINGS) {
         bundle.append(decode(-13130, 9788)).append((new TD(catalogId.getString(decode(-13181, -21942))))).append(decode(-13150, 28098));
         // The expiry date selector allows clearing and uses the passed date format, calendar
         // factory and time zone.
         bundle.append(EKPDate.dateSelectorAllowClear(catalogId, decode(-13220, 25254), decode(-13226, 24961), 12, ((StandardItem)this.item).getExpiryDate(), fieldValues, model, true, value));
         bundle.append(decode(-13189, -21989));
      }

   }

   private final void writeLicenseSection(ViewContext publisherName, StringBuilder bundle) {
      int catalogId = CatalogPageBase.loopFlag();
      // The section is written only for LICENSE items, which are cast to LicensedCourse.
      if(this.item.getType() == NavItem.LICENSE) {
         LicensedCourse fieldValues = (LicensedCourse)this.item;
         ResourceBundle model = publisherName.getBundle();
         SectionWriter.open(bundle, model.getString(decode(-13108, -2276)), null);
         Table formdata = new Table();
         formdata.addElement((new TR()).addElement((new TD()).addElement(model.getString(decode(-13165, -25068)))));
         AccessScope[] permissionMap = AccessScope.values();
         int length = permissionMap.length;

         // Each AccessScope becomes a radio in one shared group, checked when it equals the item's
         // scope; hidden scopes are skipped unless loopFlag returned 0, and in that case the loop
         // stops after the first scope.
         for(int index = 0; index < length; ++index) {
            AccessScope publisher = permissionMap[index];
            if(!AccessScope.isHidden(publisherName, publisher) || catalogId == 0) {
               TR codedata = new TR();
               formdata.addElement(codedata);
               TD tabledata = new TD();
               codedata.addElement(tabledata);
               tabledata.addElement(FormFields.radio(publisher.name(), decode(-13105, -26343), publisher.getCode(), publisher == fieldValues.getAccessScope(), model.getString(publisher.getLabelKey())).render());
               // The user table is nested under the SELECTED_USER radio only when that scope is
               // the current one; it relies on childComponent being set and is read-only when the
               // page is.
               if(AccessScope.SELECTED_USER == fieldValues.getAccessScope() && publisher == AccessScope.SELECTED_USER) {
                  Table portable = this.childComponent.buildTable(publisherName, model, fieldValues.getUserIds(), null, !this.isReadOnly());
                  Div tabledata1 = new Div();
                  // Uses the same decoded id as the static tableId field.
                  tabledata1.setID(decode(-13296, 20935));
                  tabledata1.addElement(portable);
                  tabledata1.setClass(decode(-13158, -24861));
                  tabledata.addElement(tabledata1);
               }
            }

            if(catalogId == 0) {
               break;
            }
         }

         // The auto-assign checkbox comes after the scope rows, and the whole table is placed in a
         // single row of the section.
         formdata.addElement((new TR()).addElement((new TD()).addElement(FormFields.simpleCheckbox(decode(-13307, -14701), "", fieldValues.isAutoAssign(), publisherName.getBundle().getString(decode(-13239, -9607))).render())));
         bundle.append(decode(-13210, 21600)).append(formdata).append(decode(-13189, -21989));
         SectionWriter.close(bundle);
      }

   }

   private final void writeOwnerSection(ViewContext publisherName, StringBuilder bundle) {
      ResourceBundle catalogId = publisherName.getBundle();
      SectionWriter.open(bundle, publisherName.getBundle().getString(decode(-13184, -32652)), publisherName.getBundle().getString(decode(-13060, 26862)));
      // The shared checkbox reflects item.isShared and sits in a row labelled by its own resource.
      AccessibleRow fieldValues = FormFields.simpleCheckbox(decode(-13147, 7765), "", this.item.isShared(), publisherName.getBundle().getString(decode(-13236, 9321)));
      bundle.append(decode(-13130, 9788)).append((new TD(publisherName.getBundle().getString(decode(-13144, 14131)))));
      bundle.append((new TD(fieldValues.render())).setAlign(decode(-13081, -15484)));
      bundle.append(decode(-13297, -9231));
      ContextManager model = ContextManager.getInstance();
      // The group and organization selects appear only after setShowExtras(true); their options
      // are narrowed by the two id sets from the constructor.
      if(this.showExtras) {
         List formdata = OptionFactory.lookupOptions(model.getLookups().getGroupLookup().getValues(), this.item.getGroupId(), publisherName.getBundle(), this.selectedUserIds);
         SelectField codedata = new SelectField(decode(-13190, -24345), publisherName.getBundle().getString(decode(-13090, 23890)), decode(-13190, -24345), formdata, publisherName.getLocale());
         bundle.append(decode(-13130, 9788)).append(new TD(codedata.getLabel() + decode(-13156, -22023)));
         TD tabledata = new TD();
         tabledata.addElement(codedata.getSelect());
         // With the blank option setting on, a resource text is placed after the group select.
         if(model.getConfig().getSettings().isBlankOptionEnabled()) {
            tabledata.addElement("" + catalogId.getString(decode(-13205, -5511)) + "");
         }

         bundle.append(tabledata);
         bundle.append(decode(-13130, 9788));
         // The organization id is turned into a String so it can be compared with the lookup
         // values.
         List publisher = OptionFactory.lookupOptions(model.getLookups().getOrganizationLookup().getValues(), String.valueOf(this.item.getOrganizationId()), publisherName.getBundle(), this.selectedCategoryIds);
         SelectField permissionMap = new SelectField(decode(-13140, 92), publisherName.getBundle().getString(decode(-13162, -23067)), decode(-13140, 92), publisher, publisherName.getLocale());
         bundle.append(decode(-13130, 9788)).append(new TD(permissionMap.getLabel() + decode(-13156, -22023))).append(new TD(permissionMap.getSelect()));
         bundle.append(decode(-13130, 9788));
      }

      String formdata1 = publisherName.getBundle().getString(decode(-13161, 28032));
      String bundle1 = publisherName.getBundle().getString(decode(-13062, -21047)) + " " + this.item.getCode();
      UserSession fieldValues1 = publisherName.getUserSession();
      // The owner selector is preselected with the item's user ids, and its title combines a
      // resource text with the item code.
      SessionOptions tabledata1 = ConditionCombinator.createOwnerSelector(decode(-13226, 24961), bundle1, fieldValues1, decode(-13246, 9170), this.item.getUserIds(), true, decode(-13246, 9170), false);
      // Popups are switched off, so the selector is rendered inline on this page.
      tabledata1.setPopupEnabled(false);
      org.apache.ecs.html.P codedata1 = (new org.apache.ecs.html.P()).addElement(publisherName.getBundle().getString(decode(-13172, 619)));
      // The hint paragraph is passed only when extraParams is empty; otherwise an empty string is
      // passed.
      ConditionCombinator.writeSelector(publisherName, bundle, formdata1, tabledata1, this.extraParams, true, this.extraParams.isEmpty()?codedata1.setClass(decode(-13148, -17986)).toString():"");
      // The item's image is resolved through DefaultImageResolver before it is handed to the
      // picker.
      String imagePath = DefaultImageResolver.resolve(model, this.item.getImage());
      TR tabledata2 = new TR();
      TD tabledata3 = new TD();
      tabledata3.setColSpan(2);
      tabledata3.addElement((new Label()).addElement(catalogId.getString(decode(-13141, 30720))));
      Div permissionMap1 = new Div();
      permissionMap1.setClass(decode(-13158, -24861));
      // Upload is allowed only when the current user's role permits it; assignment().get() is
      // assumed to hold a User.
      permissionMap1.addElement(ImagePicker.render(publisherName, decode(-13231, -20460), imagePath, model.getSystemSettings().getServerSettings().getBaseUrl(), this.currentLanguage, true, decode(-13226, 24961), ((User)publisherName.assignment().get()).getRole().canUploadImages()));
      tabledata3.addElement(permissionMap1);
      tabledata2.addElement(tabledata3);
      bundle.append(tabledata2);
      SectionWriter.close(bundle);
   }

   public static void writeEditorScript(ContextManager bundle, StringBuilder catalogId, ResourceBundle fieldValues, String model, String value, String portable, String region, int tabledata, boolean permissionMap) {
      // Reads the base URL from server settings and passes null as the permissionMap argument of
      // writeScriptBlock.
      writeScriptBlock(bundle.getInfo(), bundle.getSystemSettings().getServerSettings().getBaseUrl(), catalogId, fieldValues, model, value, portable, region, tabledata, null, permissionMap);
   }

   public static void writeScriptBlock(Info bundle, String fieldId, StringBuilder catalogId, ResourceBundle fieldValues, String model, String value, String portable, String region, int tabledata, String permissionMap, boolean publisher) {
      // The editor script file is included before the inline script block that follows.
      HtmlWriter.includeScript(catalogId, decode(-13232, -13599), fieldValues, bundle);
      Script name = new Script();
      name.addElement(decode(-13146, 10011));
      // Builds the inline script by joining decoded fragments with the arguments: region appears
      // twice and tabledata twice, followed by fieldId and the boolean flag.
      name.addElement(decode(-13064, -20673) + region + decode(-13169, 25330) + model + decode(-13124, -28108) + decode(-13111, 24875)
            + decode(-13302, -6023) + portable + decode(-13300, 5865) + decode(-13107, 25839) + decode(-13124, -28108) + decode(-13136, 12440)
            + decode(-13279, -6725) + value + decode(-13292, -17953) + fieldValues.getString(decode(-13167, -29401)) + decode(-13168, -19863)
            + tabledata + decode(-13102, 2096) + decode(-13125, -5372) + decode(-13145, 7842) + decode(-13117, 2929) + decode(-13112, -206)
            + decode(-13192, 13656) + decode(-13067, 19468) + decode(-13235, -10253) + decode(-13083, -22674) + decode(-13228, -27941)
            + decode(-13132, -6383) + "" + decode(-13199, 28405) + "" + decode(-13149, 10658) + decode(-13289, 3265)
            + decode(-13173, -8456) + region + decode(-13229, -563) + region + decode(-13065, -18489) + permissionMap + decode(-13177, -3786)
            + decode(-13241, 498) + decode(-13080, 10956) + tabledata + decode(-13309, 17063) + fieldId + decode(-13100, -18602) + publisher
            + decode(-13209, 17930));
      // The closing fragment is added as its own element after the script body.
      name.addElement(decode(-13091, 83));
      catalogId.append(name);
   }

   public void setSourceModel(AttachmentList sourceModel) {
      // Setting a non-null list makes writeBody add the attachments block.
      this.sourceModel = sourceModel;
   }

   public void setLinkName(String linkName) {
      this.linkName = linkName;
   }

   public void setLinkUrl(String link) {
      this.linkUrl = link;
   }

   public UserSelector getChildComponent() {
      return this.childComponent;
   }

   public void setChildComponent(UserSelector publisherName) {
      this.childComponent = publisherName;
   }

   @Override
   public String getPageTitle(ViewContext publisherName) {
      // The page title is a resource string and does not depend on the item.
      return publisherName.getBundle().getString(decode(-13110, 18561));
   }

   /** Decodes an entry of the string table and caches the result. */
   private static String decode(int index, int seed) {
      // XOR with 0xffffccc5 and a 16-bit mask turns the index into a slot; index -13115, the int
      // value of that constant, maps to slot 0.
      int slot = (index ^ 0xffffccc5) & 0xffff;
      // Only a slot that has not been filled yet is decoded, so each entry is worked out once and
      // every later call returns the cached string.
      if(decodedStrings[slot] == null) {
         char[] chars = encodedStrings[slot].toCharArray();
         int key;
         // The low byte of the first encoded character picks one of 256 keys; 255 falls through to
         // the default case.
         switch(chars[0] & 0xff) {
            case 0: key = 231; break;
            case 1: key = 120; break;
            case 2: key = 199; break;
            case 3: key = 54; break;
            case 4: key = 27; break;
            case 5: key = 204; break;
            case 6: key = 160; break;
            case 7: key = 232; break;
            case 8: key = 22; break;
            case 9: key = 71; break;
            case 10: key = 180; break;
            case 11: key = 234; break;
            case 12: key = 122; break;
            case 13: key = 213; break;
            case 14: key = 245; break;
            case 15: key = 250; break;
            case 16: key = 9; break;
            case 17: key = 8; break;
            case 18: key = 13; break;
            case 19: key = 90; break;
            case 20: key = 140; break;
            case 21: key = 7; break;
            case 22: key = 12; break;
            case 23: key = 129; break;
            case 24: key = 109; break;
            case 25: key = 253; break;
            case 26: key = 208; break;
            case 27: key = 50; break;
            case 28: key = 106; break;
            case 29: key = 48; break;
            case 30: key = 236; break;
            case 31: key = 40; break;
            case 32: key = 47; break;
            case 33: key = 242; break;
            case 34: key = 116; break;
            case 35: key = 184; break;
            case 36: key = 126; break;
            case 37: key = 143; break;
            case 38: key = 5; break;
            case 39: key = 229; break;
            case 40: key = 212; break;
            case 41: key = 173; break;
            case 42: key = 62; break;
            case 43: key = 210; break;
            case 44: key = 113; break;
            case 45: key = 17; break;
            case 46: key = 172; break;
            case 47: key = 131; break;
            case 48: key = 178; break;
            case 49: key = 246; break;
            case 50: key = 35; break;
            case 51: key = 72; break;
            case 52: key = 149; break;
            case 53: key = 205; break;
            case 54: key = 228; break;
            case 55: key = 145; break;
            case 56: key = 150; break;
            case 57: key = 125; break;
            case 58: key = 147; break;
            case 59: key = 14; break;
            case 60: key = 168; break;
            case 61: key = 238; break;
            case 62: key = 202; break;
            case 63: key = 175; break;
            case 64: key = 108; break;
            case 65: key = 112; break;
            case 66: key = 33; break;
            case 67: key = 191; break;
            case 68: key = 138; break;
            case 69: key = 79; break;
            case 70: key = 98; break;
            case 71: key = 31; break;
            case 72: key = 252; break;
            case 73: key = 240; break;
            case 74: key = 127; break;
            case 75: key = 86; break;
            case 76: key = 41; break;
            case 77: key = 196; break;
            case 78: key = 226; break;
            case 79: key = 57; break;
            case 80: key = 75; break;
            case 81: key = 118; break;
            case 82: key = 165; break;
            case 83: key = 66; break;
            case 84: key = 103; break;
            case 85: key = 93; break;
            case 86: key = 49; break;
            case 87: key = 124; break;
            case 88: key = 64; break;
            case 89: key = 254; break;
            case 90: key = 209; break;
            case 91: key = 96; break;
            case 92: key = 239; break;
            case 93: key = 83; break;
            case 94: key = 63; break;
            case 95: key = 148; break;
            case 96: key = 55; break;
            case 97: key = 218; break;
            case 98: key = 241; break;
            case 99: key = 29; break;
            case 100: key = 38; break;
            case 101: key = 206; break;
            case 102: key = 6; break;
            case 103: key = 195; break;
            case 104: key = 181; break;
            case 105: key = 139; break;
            case 106: key = 183; break;
            case 107: key = 107; break;
            case 108: key = 233; break;
            case 109: key = 78; break;
            case 110: key = 201; break;
            case 111: key = 158; break;
            case 112: key = 11; break;
            case 113: key = 24; break;
            case 114: key = 19; break;
            case 115: key = 85; break;
            case 116: key = 102; break;
            case 117: key = 52; break;
            case 118: key = 2; break;
            case 119: key = 80; break;
            case 120: key = 43; break;
            case 121: key = 248; break;
            case 122: key = 16; break;
            case 123: key = 25; break;
            case 124: key = 235; break;
            case 125: key = 224; break;
            case 126: key = 32; break;
            case 127: key = 95; break;
            case 128: key = 188; break;
            case 129: key = 193; break;
            case 130: key = 137; break;
            case 131: key = 164; break;
            case 132: key = 94; break;
            case 133: key = 39; break;
            case 134: key = 123; break;
            case 135: key = 135; break;
            case 136: key = 21; break;
            case 137: key = 216; break;
            case 138: key = 154; break;
            case 139: key = 142; break;
            case 140: key = 18; break;
            case 141: key = 136; break;
            case 142: key = 192; break;
            case 143: key = 4; break;
            case 144: key = 133; break;
            case 145: key = 170; break;
            case 146: key = 177; break;
            case 147: key = 156; break;
            case 148: key = 163; break;
            case 149: key = 70; break;
            case 150: key = 162; break;
            case 151: key = 187; break;
            case 152: key = 87; break;
            case 153: key = 230; break;
            case 154: key = 215; break;
            case 155: key = 89; break;
            case 156: key = 46; break;
            case 157: key = 81; break;
            case 158: key = 121; break;
            case 159: key = 76; break;
            case 160: key = 225; break;
            case 161: key = 179; break;
            case 162: key = 1; break;
            case 163: key = 10; break;
            case 164: key = 26; break;
            case 165: key = 198; break;
            case 166: key = 144; break;
            case 167: key = 189; break;
            case 168: key = 194; break;
            case 169: key = 197; break;
            case 170: key = 82; break;
            case 171: key = 220; break;
            case 172: key = 186; break;
            case 173: key = 104; break;
            case 174: key = 167; break;
            case 175: key = 56; break;
            case 176: key = 36; break;
            case 177: key = 146; break;
            case 178: key = 100; break;
            case 179: key = 251; break;
            case 180: key = 99; break;
            case 181: key = 30; break;
            case 182: key = 161; break;
            case 183: key = 111; break;
            case 184: key = 28; break;
            case 185: key = 51; break;
            case 186: key = 53; break;
            case 187: key = 69; break;
            case 188: key = 132; break;
            case 189: key = 97; break;
            case 190: key = 73; break;
            case 191: key = 61; break;
            case 192: key = 68; break;
            case 193: key = 114; break;
            case 194: key = 34; break;
            case 195: key = 58; break;
            case 196: key = 23; break;
            case 197: key = 244; break;
            case 198: key = 249; break;
            case 199: key = 60; break;
            case 200: key = 42; break;
            case 201: key = 152; break;
            case 202: key = 84; break;
            case 203: key = 203; break;
            case 204: key = 67; break;
            case 205: key = 15; break;
            case 206: key = 117; break;
            case 207: key = 221; break;
            case 208: key = 223; break;
            case 209: key = 20; break;
            case 210: key = 134; break;
            case 211: key = 105; break;
            case 212: key = 59; break;
            case 213: key = 37; break;
            case 214: key = 171; break;
            case 215: key = 207; break;
            case 216: key = 157; break;
            case 217: key = 174; break;
            case 218: key = 219; break;
            case 219: key = 166; break;
            case 220: key = 176; break;
            case 221: key = 128; break;
            case 222: key = 115; break;
            case 223: key = 200; break;
            case 224: key = 182; break;
            case 225: key = 155; break;
            case 226: key = 151; break;
            case 227: key = 222; break;
            case 228: key = 214; break;
            case 229: key = 169; break;
            case 230: key = 77; break;
            case 231: key = 101; break;
            case 232: key = 44; break;
            case 233: key = 45; break;
            case 234: key = 255; break;
            case 235: key = 65; break;
            case 236: key = 227; break;
            case 237: key = 159; break;
            case 238: key = 141; break;
            case 239: key = 153; break;
            case 240: key = 91; break;
            case 241: key = 247; break;
            case 242: key = 110; break;
            case 243: key = 0; break;
            case 244: key = 130; break;
            case 245: key = 217; break;
            case 246: key = 119; break;
            case 247: key = 243; break;
            case 248: key = 88; break;
            case 249: key = 190; break;
            case 250: key = 74; break;
            case 251: key = 92; break;
            case 252: key = 237; break;
            case 253: key = 185; break;
            case 254: key = 3; break;
            default: key = 211; break;
         }

         // The even-position key is the seed's low byte minus the table key, wrapped into 0 to
         // 255; for example, a low byte of 10 and a key of 20 give 246.
         int evenKey = (seed & 0xff) - key;
         if(evenKey < 0) {
            evenKey += 256;
         }

         // The odd-position key uses bits 8 to 15 of the seed with the same subtraction and wrap.
         int oddKey = ((seed & 0xffff) >>> 8) - key;
         if(oddKey < 0) {
            oddKey += 256;
         }

         // Even and odd positions each use their own running key, so the two halves of the string
         // are decoded as independent streams.
         for(int i = 0; i < chars.length; i++) {
            if(i % 2 == 0) {
               chars[i] = (char)(chars[i] ^ evenKey);
               // Since the key stays within 0 to 255, the shift pair rotates it right by 3 bits in
               // 8 bits; XOR with the just-decoded character makes each key depend on every
               // earlier character of the same parity.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
            } else {
               chars[i] = (char)(chars[i] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
            }
         }

         // Interning returns the shared String instance, so equal decoded entries compare equal
         // with == as well as equals.
         decodedStrings[slot] = new String(chars).intern();
      }

      return decodedStrings[slot];
   }

   static {
      // unpacks the length-prefixed segments of the two packed tables
      String[] strings = new String[229];
      // Counts the entries written so far, and it keeps counting across both packed tables.
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // The first segment length is fixed at 22; every later length is read from the character
      // that follows the previous segment.
      int segmentLength = 22;
      // Starting at -1 lets ++position start the first substring at 0; with length 22 that is
      // characters 0 to 21, the next length sits at index 22 and the next segment starts at 23.
      int position = -1;

      outer:
      while(true) {
         // The first table is unpacked with key 40 and the second with key 188.
         int key = 40;
         String segment = packed.substring(++position, position + segmentLength);
         int pass = -1;

         while(true) {
            char[] chars = segment.toCharArray();
            int charIndex = 0;

            do {
               int mask;
               // The mask cycles through seven values by character position and repeats from the
               // start every seven characters.
               switch(charIndex % 7) {
                  case 0: mask = 34; break;
                  case 1: mask = 165; break;
                  case 2: mask = 45; break;
                  case 3: mask = 84; break;
                  case 4: mask = 25; break;
                  case 5: mask = 45; break;
                  default: mask = 161; break;
               }

               // Each character is XORed with key XOR mask; at position 0 of the first table that
               // is 40 XOR 34, which is 10.
               chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
               ++charIndex;
            } while(charIndex < chars.length);

            String value = new String(chars).intern();
            // pass stays -1 while the first table is being read and is set to 0 for the second,
            // which decides where to go once a table runs out.
            switch(pass) {
               case 0:
                  strings[count++] = value;
                  // Within the second table, reading continues with key 188 until the position
                  // passes its end, and then break outer ends unpacking.
                  if((position += segmentLength) < packedLength) {
                     segmentLength = packed.charAt(position);
                     break;
                  }

                  break outer;
               default:
                  strings[count++] = value;
                  // Within the first table, the loop reads the next length and carries on from the
                  // outer loop with key 40.
                  if((position += segmentLength) < packedLength) {
                     segmentLength = packed.charAt(position);
                     continue outer;
                  }

                  // When the first table runs out, unpacking switches to the second packed string,
                  // with a first segment length of 15 and the position reset to -1.
                  packed = "";
                  packedLength = packed.length();
                  segmentLength = 15;
                  position = -1;
                  break;
            }

            key = 188;
            segment = packed.substring(++position, position + segmentLength);
            pass = 0;
         }
      }

      // Both arrays must be assigned before the decode calls below, because decode reads them and
      // would throw NullPointerException otherwise.
      encodedStrings = strings;
      decodedStrings = new String[229];
      // The static key fields are decoded last, after the tables exist; tableId matches the id
      // used in writeLicenseSection, and descriptionKey matches the entry passed in many calls
      // above.
      nameLabelKey = decode(-13195, 1643);
      helpLabelKey = decode(-13217, -30590);
      styleClass = decode(-13175, -3934);
      tableId = decode(-13296, 20935);
      titleKey = decode(-13098, -31229);
      descriptionKey = decode(-13226, 24961);
   }
}
