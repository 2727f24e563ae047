package com.lorlator.view.catalog;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.CourseStatus;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.ForumType;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SectionItem;
import com.lorlator.appl.catalog.CommentMode;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.EnrollmentState;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.custom.porsche.attributes.AttributeGroup;
import com.lorlator.custom.porsche.model.attributes.AttributeSupport;
import com.lorlator.custom.porsche.attributes.Sentinel;
import com.lorlator.custom.porsche.ui.catalog.editor.GroupEditor;
import com.lorlator.html.HtmlHelper;
import com.lorlator.link.LinkEdit;
import com.lorlator.link.LinkHelper;
import com.lorlator.link.LinkState;
import com.lorlator.link.LinkStateDesc;
import com.lorlator.net.NameValuePair;
import com.lorlator.tx.catalog.util.SectionUtil;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.AttachmentRenderer;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.table.TableEditor;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attribute.AttributeRenderer;
import com.lorlator.view.component.ControlGroup;
import com.lorlator.view.component.choice.CheckboxOption;
import com.lorlator.view.component.choice.RadioOption;
import com.lorlator.view.user.FormControlFactory;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.widget.ChoiceControl;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.select.SelectBuilder;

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
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

public final class CatalogItemPage extends CatalogItemPageBase {

  public static final String ENABLED_CHECKBOX_ID;
  public static final String DISABLED_CHECKBOX_ID;

  public static final int MAX_LENGTH = 150;

  private static final String SELECT_ID;
  private static final String SHARED_VALUE;

  private static final int TABLE_INPUT_SIZE = 59;

  private static final int INPUT_SIZE = 60;

  private int maxLength;

  // show metadata selectors?
  private boolean showSelectors;

  private AttachmentList options = null;

  private final AttributeDefinition attributes;

  private String wikiName;
  private String scriptUrl;

  private final String customHtml;

  private final int sequence;

  private final boolean editable;

  private final Map<String,AccessFlags> permissions;

  private final Map<String,String> errors;

  private FormControlFactory selector;

  private Collection<SystemLanguage> languages;
  private Collection<NameValuePair> choices;
  
  private static final String SELECTED_USER_ID;

  private Set<String> excludedUsers;
  private Set<String> excludedGroups;
  private Set<String> hiddenFields;

  private static final String ROW_CLASS;

  // packed, scrambled string table and the lazily filled cache of decoded strings
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  static {
    // unpack the length-prefixed chunks of both data parts
    final String[] encoded = new String[229];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0003';
    int position = -1;
    int key = 154;
    boolean secondPart = false;
    while (true) {
      position++;
      final char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        final int mask;
        switch (index % 7) {
          case 0:
            mask = 116;
            break;
          case 1:
            mask = 188;
            break;
          case 2:
            mask = 1;
            break;
          case 3:
            mask = 59;
            break;
          case 4:
            mask = 55;
            break;
          case 5:
            mask = 11;
            break;
          default:
            mask = 245;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      encoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0007';
      position = -1;
      key = 77;
      secondPart = true;
    }
    ENCODED_STRINGS = encoded;
    DECODED_STRINGS = new String[229];
    SHARED_VALUE = decrypt(4420, -239);
    ENABLED_CHECKBOX_ID = decrypt(4537, -12139);
    ROW_CLASS = decrypt(4455, 8209);
    SELECTED_USER_ID = decrypt(4545, -15376);
    SELECT_ID = decrypt(4363, 6334);
    DISABLED_CHECKBOX_ID = decrypt(4513, 6156);
  }
  
  public CatalogItemPage(final String title,
                   final Enrollment item,
                   final String parentTitle,
                   final String forumTitle,
                   final boolean forumAllowed,
                   final AttributeDefinition attributes,
                   final String customHtml,
                   final int sequence,
				   final boolean editable,
                   final Map<String, AccessFlags> permissions,
                   final Map<String,String>errors,
                   final Collection<SystemLanguage> languages,
                   final Collection<NameValuePair> choices,
    final Set<String>excludedUsers,
    final Set<String> excludedGroups,final Set<String> hiddenFields) {

    super(title, item, parentTitle, forumTitle, forumAllowed);

    this.attributes = attributes;
    this.customHtml = customHtml;
    this.sequence = sequence;
    this.editable = editable;
    this.permissions = permissions;
    this.errors = errors;
    this.selector = null;
    this.languages = languages;
    this.choices = choices;
    this.excludedUsers = excludedUsers;
    this.excludedGroups = excludedGroups;
      this.hiddenFields=hiddenFields;
  }

  @Override
  protected void addFormFields(final ViewContext context, final Form form) {
    super.addFormFields(context, form);
    form.addElement(FormFields.createElement(decrypt(4543, -24449)));
    form.addElement(FormFields.createElement(decrypt(4587, -26899)));
    form.addElement(FormFields.createElement(decrypt(4452, -26034)));
  }

  public final void setMaxLength(final int maxLength) {this.maxLength = maxLength;}

  public final void setShowSelectors(final boolean showSelectors) {
    this.showSelectors = showSelectors;
  }

  @Override
  public final void writeHeader(final ViewContext context) {
	    final StringBuilder buffer = context.getPageBuffer();
	    final Info info = context.getContextManager().getInfo();
        final MessageBundle bundle = context.getBundle();
        
        HtmlBuffer.appendMessage(buffer,decrypt(4419, 17422),bundle,info);
        if(Module.COURSE_SELECTOR.equals(this.enrollment.getModule())){
        	HtmlBuffer.appendMessage(buffer,decrypt(4578, 8015),bundle,info);
            HtmlBuffer.appendMessage(buffer,decrypt(4519, -20959),bundle,info);
            HtmlBuffer.appendMessage(buffer,decrypt(4447, 1683),bundle,info);           
        }
        writeEditor(context,buffer,true);
  }

  @Override
  public final void appendHeadScript(final StringBuilder buffer,
                                           final ResourceBundle bundle) {
    buffer.append(decrypt(4589, -25329)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decrypt(4523, -12959))));
    buffer.append(decrypt(4467, 26602)).append('\n');
    if (this.enrollment.getModule().isNoteRequired()) {
      buffer.append(decrypt(4571, -9474)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decrypt(4450, 10448))));
      buffer.append(decrypt(4467, 26602)).append('\n');
    }
    buffer.append(decrypt(4356, -12809)).append('\n');
  }

  @Override
  public final void writeBody(final ViewContext context,final StringBuilder buffer){
	  final ContextManager appContext = context.getContextManager();
	  final ResourceBundle bundle=context.getBundle();
	  
	  buffer.append(FormFields.element(decrypt(4569, -13612),decrypt(4581, 15223)));
	  buffer.append(decrypt(4524, -18114));
	  writeCommonFields(buffer,bundle,maxLength,appContext,context.calendarFactory(),context.timeZone(),context);
	  writeAccessLevels(context,buffer);
	  writeAccessSection(context,buffer);
	  writeNumberedFields(context,buffer);
	  writeLinkSection(context,buffer);
	  writeDynamicAttributes(context,buffer);
	  
	  if (options != null) {
	      SectionUtil.startSection(buffer,bundle.getString(decrypt(4410, 17006)),
	                               bundle.getString(decrypt(4403, -7546)));
	      buffer.append(decrypt(4528, 24037));

	      final List<Pair>labels=new java.util.LinkedList<Pair>();
	      if (this.enrollment.getModule().isFixed() || this.enrollment.getModule() == Module.SEQUENCED_ITEM || this.enrollment.getModule() == Module.SEQUENCED_GROUP) {
	        labels.add(new Pair(bundle.getString(decrypt(4514, 1178)),String.valueOf(sequence)));
	      }
	      
	      AttachmentRenderer.renderLabelled(buffer,options,labels,bundle);
	      
	      buffer.append(decrypt(4541, 25685));
	      SectionUtil.endSection(buffer);
	  }
	 
	    buffer.append(decrypt(4599, -27527));
	  }
  

  private final void writeDynamicAttributes(final ViewContext context,
		  									final StringBuilder buffer) {

    List<DynamicAttribute>supportedAttrs=new ArrayList<DynamicAttribute>();
    final MessageBundle bundle=context.getBundle();
    SectionUtil.startSection(buffer,bundle.getString(decrypt(4451, 24048)),
                             bundle.getString(decrypt(4435, -6720)));

    final int[]defaults=CatalogItemPageBase.getDefaults();

    AttributeDefinition definition=attributes;
    final boolean restricted=context.getContextManager().getSession().getSettings().isRestricted();

    if (restricted){
      final List<DynamicAttribute>unsupportedAttrs=new ArrayList<DynamicAttribute>(attributes.getAttributes(context.getLocale()));       
      supportedAttrs=AttributeGroup.supportedAttributes(unsupportedAttrs);
      unsupportedAttrs.removeAll(supportedAttrs);
      definition=new AttributeDefinition(unsupportedAttrs);
    }

    final AttributeRenderer render=new AttributeRenderer(this.enrollment,definition);
    render.setTarget(this.editorClass);
    final Element element=render.render(context,true,null,permissions,
          false,context.getDocumentRoot(),context.timeZone(),decrypt(4420, -239));


    if (element != null)buffer.append(element);

    if (restricted&&!supportedAttrs.isEmpty()) {     

        buffer.append(decrypt(4547, 26757));
        buffer.append(decrypt(4580, 29353));
        final StringBuilder builder=new StringBuilder();
        final boolean enabled=AttributeSupport.isEnabledFor(context.getContextManager());
        final boolean missing=!AttributeGroup.allDropDownsSupported(supportedAttrs);
        final List<String>missingAttributes=AttributeGroup.missingLabels(supportedAttrs);
      

      Optional cheatSheet;
      cheatSheet=Optional.absent();

      final boolean unfocused=!enabled&&!missing;
      if (unfocused){

        cheatSheet=Sentinel.resolve(CatalogItemPage.this.enrollment.getDisplayName(),supportedAttrs,
                                    context.getContextManager(),null);
      }

      final GroupEditor editor=new GroupEditor(CatalogItemPage.this.attributes,bundle,missingAttributes,missing,enabled,cheatSheet);

      editorSection: {
        if (!editor.isEmpty()) {
          buffer.append(editor.getHtml());
          if (defaults!=null) break editorSection;
        }

        builder.append(decrypt(4353, -10308));
        builder.append(decrypt(4437, -11126) + bundle.getString(decrypt(4358, 1377)) + decrypt(4573, 25359));
        final Element appended=editor.getElement();

        if (appended != null)builder.append(appended);

        builder.append(decrypt(4453, -10035));
      }

      buffer.append(decrypt(4604, 25536)).append(builder);
     
    }
    SectionUtil.endSection(buffer);

    if (!Validate.isBlank(customHtml)){
      HtmlBuffer.openBlock(buffer);
      buffer.append(decrypt(4500, -9978)+customHtml+
                        decrypt(4445, -32397));
      HtmlBuffer.closeBlock(buffer);
    }

  }


  public final Select createLanguageSelect(final ResourceBundle bundle) {
      return SelectBuilder.createSelect(bundle,languages,choices,
              decrypt(4413, -10264),this.enrollment.getLanguageId(),true);
    }

  private final void writeCommonFields(final StringBuilder buffer, final ResourceBundle bundle,
                                       final int maxLength, final ContextManager context,
                                       final CalendarFactory calendar, final TimeZone timeZone,final ViewContext viewContext) {

    final int[] defaults = CatalogItemPageBase.getDefaults();

	SectionUtil.startSection(buffer,this.enrollment.isNewItem() ? bundle.getString(decrypt(4361, 5055)) :
        						   bundle.getString(decrypt(4529, 4754)),bundle.getString(decrypt(4406, -21932)));
    buffer.append(new TR()
      .addElement(new TD(bundle.getString(decrypt(4607, -2658))+ 
                         decrypt(4389, -18370)))
      .addElement(new TD(new org.apache.ecs.html.B()
      		  				 .addElement(StringEscapeUtils.escapeHtml4(this.enrollment.getDisplayName()))).setAlign( decrypt(4394, 21388)))
    );


    writeTitleField(buffer,bundle,maxLength);

    final String comments = (this.enrollment.getNote() != null) ? this.enrollment.getNote() : "";

    final String comments_title= this.enrollment.getModule().isNoteRequired() && Validate.isBlank(comments)?
                                    bundle.getString(decrypt(4595, 10869)):comments;
    
    final LabelledTextArea area=FormFields.createLabelledTextArea(decrypt(4461, -2368),comments_title,10,53,
    		bundle.getString(decrypt(4450, 10448)));

    final TextArea textArea = area.getTextArea();

    if (this.editorClass !=null) textArea.setClass(decrypt(4570, -1141));

    textArea.setWrap(decrypt(4585, 8665));
    textArea.setStyle(decrypt(4374, -9935));
    buffer.append(decrypt(4370, 8653)).append(area.getLabel());
    buffer.append(decrypt(4449, 414));
    buffer.append(new TD(textArea).setVAlign(decrypt(4548, -19220)).setAlign( decrypt(4394, 21388)));
    buffer.append(decrypt(4550, -17178));
        
    final CellPair pair=FormFields.createField(decrypt(4468, -21356),this.enrollment.getLink(),bundle.getString(decrypt(4539, 5931)));

    buffer.append(decrypt(4528, 24037)).append(pair.getLabel())
            .append(decrypt(4522, -26508));
    buffer.append(pair.getInput().setMaxlength(500).setSize(INPUT_SIZE));
    buffer.append(decrypt(4541, 25685));
    buffer.append(decrypt(4528, 24037));
    buffer.append(bundle.getString(decrypt(4575, -11357)))
            .append(decrypt(4371, -154));
    buffer.append(createLanguageSelect(bundle));

    buffer.append(decrypt(4541, 25685));

    if(this.enrollment.getModule() != Module.UNCATEGORIZED_ITEM && this.enrollment.getModule() != Module.UNCATEGORIZED_GROUP){

        List<Option>options;

        if(context.getSession().getSettings().isCatalogWide()){
           options = new java.util.ArrayList<Option>();        
           options.add(new Option().setSelected(false).setValue(decrypt(4557, -24800))
                          .addElement(bundle.getString(decrypt(4427, -25250))));
           options.addAll(HtmlHelper.createOptions(this.enrollment.getCategories(),bundle,false,

                          context.getUserInfo().getSettings().getOptions()));

           if(defaults == null){
        	   options = HtmlHelper.createOptions(this.enrollment.getCategories(),bundle,false,

        			   						      context.getUserInfo().getSettings().getOptions());
                      }
            }else{
                options = HtmlHelper.createOptions(this.enrollment.getCategories(),bundle,false,
                		
                		context.getUserInfo().getSettings().getOptions());
            
            }

        final SelectField f=new SelectField(decrypt(4526, -13653),bundle.getString(decrypt(4472, -5214)),
                decrypt(4526, -13653),options, bundle.getLocale());
        buffer.append(decrypt(4393, 8645))
                  .append(new TD(f.getLabel()+decrypt(4389, -18370)));    
        buffer.append(new TD(f.getSelect()).setAlign(decrypt(4394, 21388)));
        buffer.append(decrypt(4550, -17178));
    }

    final String wiki=this.enrollment.getAltName();
    final CellPair altNameField=FormFields.createField(decrypt(4499, 3407),wiki,bundle.getString(decrypt(4357, -16326)));

    BaseLogger.getDefaultLogger().debug(decrypt(4355, 6887)+wiki+"");

    buffer.append(decrypt(4528, 24037)).append(altNameField.getLabel()+ 
                                decrypt(4389, -18370))           
                                .append(decrypt(4369, -28380));
    buffer.append(altNameField.getInput().setMaxlength(100).setSize(40));
    buffer.append(decrypt(4541, 25685));
    

    writeDescriptionArea(buffer,bundle);
    buffer.append(createEnabledRow(viewContext));

    if (this.enrollment.getModule() != Module.UNDATED_ITEM && this.enrollment.getModule() != Module.UNCATEGORIZED_ITEM 
            && this.enrollment.getModule() != Module.UNDATED_GROUP && this.enrollment.getModule() != Module.UNCATEGORIZED_GROUP
            && this.enrollment.getModule() != Module.UNDATED_ENTRY && this.enrollment.getModule() != Module.DATED_SECTION
            && this.enrollment.getModule() != Module.SHORT_SECTION)
    {

        final CheckboxOption attribute = new CheckboxOption(decrypt(4378, 7488),decrypt(4378, 7488),
                "",this.enrollment.hasDates(),
                bundle.getString(decrypt(4598, -30165)));
        
        
        boolean isDefaultChecked = this.enrollment.hasDates() ? CommentMode.DATE_COMMENT==this.enrollment.getDateMode() : true;
        boolean isCommentChecked = this.enrollment.hasDates() ? CommentMode.COMMENT_ONLY==this.enrollment.getDateMode() : false;
        
        final RadioOption defaultCb=new RadioOption(decrypt(4382, -9705),decrypt(4432, 2606),
                CommentMode.DATE_COMMENT.toString(),isDefaultChecked,bundle.getString(decrypt(4383, -8130)));
        final RadioOption commentCb=new RadioOption(decrypt(4424, -9086),decrypt(4432, 2606),
                CommentMode.COMMENT_ONLY.toString(),isCommentChecked,bundle.getString(decrypt(4384, -26222)));
        
        if(!this.enrollment.hasDates()) {          
            defaultCb.setDisabled(true);
            commentCb.setDisabled(true);
            
        }
    
        final ControlGroup radioGroup = new ControlGroup();
        radioGroup.add(attribute);

        final ControlGroup children =new ControlGroup();
        children.add(defaultCb);
        children.add(commentCb);
        attribute.setChildren(children);
        
        buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(radioGroup.render())));
    }

    if (this.enrollment instanceof CompositeEnrollment &&
    context.getSystem().getFlags().isEnabled()) {
    final CompositeEnrollment class_item = (CompositeEnrollment)this.enrollment;

    final CellWidget group = HtmlHelper.createCheckbox(
      decrypt(4373, -8146), Boolean.toString(true), class_item.getVisibleFlag(),
        bundle.getString(decrypt(4584, 10079))
      );
      buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(group.getElement())));
    }

    
    if (context.getSession().getSettings().isPeerEnabled()){              
      
      final Module[] types=Module.forLayout(context.getSystem());
       
      if(Arrays.asList(types).contains(this.enrollment.getModule()) && !this.enrollment.isNewItem()){
          final CellWidget peerWidget=HtmlHelper.createCheckbox(

                       decrypt(4354, 15450),"",

                       this.enrollment.isPeerReviewEnabled(),bundle.getString(decrypt(4428, -5587)));
          buffer.append(new TR().addElement(new TD().setColSpan(2)
                          .addElement(peerWidget.getControl())
                          .addElement(" "+peerWidget.getLabel())));
        }
    }

    writeDateFields(buffer,bundle,context.getLocale(),calendar,timeZone);

    SectionUtil.endSection(buffer);
    buffer.append(decrypt(4502, -32649)).
    	   append(decrypt(4376, 8181)).
    	   append(decrypt(4400, 18547)).
    	   append(decrypt(4454, -12277)).
    	   append(decrypt(4420, -239)).
    	   append(decrypt(4368, -9225)+StringEscapeUtils.escapeHtml4(this.enrollment.getDisplayName())+
                  decrypt(4515, 11485)).
    	   append("").
    	   append(decrypt(4402, 11057));
  }

  private Element createEnabledRow(final ViewContext context) {
      
      if (this.enrollment.getModule()!=Module.CONTAINER){
        return new StringElement();

      }else{

        final CourseContainer container=(CourseContainer)this.enrollment;
        final CellWidget widget=FormFields.createCheckboxWidget(decrypt(4537, -12139),"",

                                                              EnrollmentState.ENABLED==container.getEnrollmentState(),
                                                              context.getResourceString(decrypt(4533, -1531)),
                                                              context.getResourceString(decrypt(4605, 8407)));
        return new TR().addElement(new TD().setColSpan(2).addElement(widget.getElement()));
      }
  }

  protected final void writeTitleField(final StringBuilder buffer,
                                       final ResourceBundle bundle,
                                       final int maxLength) {

    final CellPair pair = FormFields.createEditableField(decrypt(4593, 14361),
    							this.enrollment.getTitleText(),
    							bundle.getString(decrypt(4523, -12959)),
    							!editable);

    if (editable) {
        pair.getInput().setOnKeyUp(decrypt(4574, -1179));
        pair.getInput().setMaxlength(maxLength).setSize(INPUT_SIZE).setID(decrypt(4551, 30149));
        pair.withBundle(bundle);
    }

       
    buffer.append(decrypt(4393, 8645)).
           append(new TD(pair.getLabel() + (decrypt(4389, -18370))).setVAlign(decrypt(4548, -19220))).
           append(decrypt(4415, 2702));
    buffer.append(pair.getContent());
    buffer.append(decrypt(4541, 25685));
  }

  private final void writeNumberedFields(final ViewContext context,
      final StringBuilder buffer) {
    final ResourceBundle bundle = context.getBundle();
    SectionUtil.startSection(
      buffer,
      bundle.getString(decrypt(4474, 26960)),
      bundle.getString(decrypt(4555, 30458)));
    buffer.append(decrypt(4429, -4477));

    final Table table = new Table();
    table.setID(decrypt(4572, 24866));

    final int[] defaults = CatalogItemPageBase.getDefaults();
    final int rows = this.enrollment.getObjectives().length;

    for (int current = 1; current < rows + 1; current++) {
      final CellPair pair = FormFields.createField(
        decrypt(4399, -3646) + this.padIndex(rows, current),
        this.enrollment.getObjective(current - 1),
        bundle.getString(decrypt(4534, -17744)) + decrypt(4352, -2453) + current);
      final TR tr = new TR();

      tr.addElement(new TD(pair.getLabel() + ""));
      tr.addElement(new TD(pair.getInput().setMaxlength(
        1200).setSize(
          CatalogItemPage.TABLE_INPUT_SIZE).setID(
            decrypt(4399, -3646) + this.padIndex(rows, current))));
      table.addElement(tr);
      if (defaults == null) {
        break;
      }
    }

    final CellPair pair = FormFields.createField(
      decrypt(4399, -3646)
          + this.padIndex(rows, rows + 1),
      "",
      bundle.getString(decrypt(4534, -17744)));
    final TR tr = new TR();
    tr.addElement(new TD(pair.getLabel() + ""));
    tr.addElement(new TD(pair.getInput().setMaxlength(
      1200).setSize(
        CatalogItemPage.TABLE_INPUT_SIZE).setID(
          decrypt(4399, -3646)
              + this.padIndex(rows, rows + 1))));
    table.addElement(tr);

    final TableEditor editor = new TableEditor();


    TableEditor.attachTable(table);
    editor.bindField(pair.getInput());
    editor.renderRow(buffer, tr);
    buffer.append(table);

    buffer.append(decrypt(4367, 3016));
    SectionUtil.endSection(buffer);
  }

  private String padIndex(final int maxRows, final int index) {
    final int[] defaults = CatalogItemPageBase.getDefaults();

    final int paddingLength = ("" + maxRows).length()
        - ("" + index).length();

    String padded = "" + index;
    for (int offset = 0; offset < paddingLength || padded.length() < 5; offset++) {
      padded = "" + padded;
      if (defaults == null) {
        break;
      }
    }

    return padded;
  }

  private final void writeLinkSection(final ViewContext context,
                                      final StringBuilder buffer) {
    final ResourceBundle bundle = context.getBundle();
    SectionUtil
      .startSection(buffer, bundle.getString(decrypt(4525, -1752)),
        bundle.getString(decrypt(4398, -12055)));

    writeWikiSection(context,buffer);

    writeForumSection(context,buffer);
    writePeerCommentsSection(context,buffer);

    SectionUtil.endSection(buffer);
  }

  private void writeWikiSection(ViewContext context, StringBuilder buffer) {
    
      final int[] defaults = CatalogItemPageBase.getDefaults();

     
      
    if (context.getUserSession().getPermissions().hasPermission(Permission.WIKI_MENU)) {
      final ResourceBundle resources = context.getBundle();

      
      final boolean enabled = context.getContextManager().getSession().isEditingAllowed();

       
      final CellWidget preWiki=FormFields.checkbox(decrypt(4552, -12514),
                          decrypt(4552, -12514),
                          "",this.enrollment.isWikiEnabled(),resources.getString(decrypt(4418, 20932)));
      if(this.enrollment.isWikiEnabled()) preWiki.getControl().setOnChange(decrypt(4530, -9892));
             buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(preWiki.getElement())));

      final ChoiceControl selectWiki=FormFields.createRadioChoice(decrypt(4601, 15084),
              decrypt(4386, 21886),"",
              !StringUtils.isBlank(this.enrollment.getWikiSpace()),
              resources.getString(decrypt(4556, 20994)));
        selectWiki.getControl().setDisabled(!enabled);

        final ChoiceControl createWiki=FormFields.createRadioChoice(decrypt(4596, -25643),
                                                       decrypt(4386, 21886),"",
                                                       StringUtils.isBlank(this.enrollment.getWikiSpace()),
                                                       resources.getString(decrypt(4442, -13813)) + "");

       
        final Input wiki=new Input().setType(decrypt(4540, 8605))
			  					  .setSize(20)
			  					  .setName(decrypt(4462, 878));
        wiki.setID(decrypt(4462, 878));
        wiki.setValue(StringUtils.defaultString(wikiName));
        wiki.setDisabled(!enabled || this.enrollment.getWikiSpace() != null);

        
        final Input title=new Input().setType(decrypt(4540, 8605))
			   						 .setSize(40)
			   						 .setName(decrypt(4577, 13694));

  	
        title.setValue(StringUtils.defaultString(this.enrollment.getWikiText()))
		 .setMaxlength(100);

        final Input show=FormFields.createButton(decrypt(4416, 24894),
                                                           resources.getString(decrypt(4470, 1341)));

        if (scriptUrl != null) {
          show.setOnClick(decrypt(4588, -10189) +
                          scriptUrl + decrypt(4535, 29735));
          if(defaults == null){show.setDisabled(true);} 
        }else{show.setDisabled(true);}

        decrypt(4421, 27009);
        final TD space=new TD();space.addElement(selectWiki.getElement());space.setStyle(decrypt(4421, 27009));
        buffer.append(new TR().addElement(space)
        						.addElement(new TD(wiki).addElement(decrypt(4594, 28085)).
        											   	 addElement(show)
        							)
      );

      final TD def=new TD();def.addElement(createWiki.getElement());def.setStyle(decrypt(4421, 27009));
      buffer.append(new TR().addElement(def)
        .addElement(new TD(title)));

      final TD key=new TD();
      key.addElement(resources.getString(decrypt(4473, 26467)));
      key.setStyle(decrypt(4421, 27009));

      final ChoiceControl groupWiki=FormFields.createRadioChoice(decrypt(4568, -21095),
                                                  decrypt(4422, -12646),
                                                  WikiAccessMode.ENROLLED_USERS_ONLY.getCode(),
                                                  this.enrollment.getWikiAccessMode() == WikiAccessMode.ENROLLED_USERS_ONLY,
                                                  resources.getString(decrypt(4476, 26456)));

        final ChoiceControl userWiki=FormFields.createRadioChoice(decrypt(4518, -16916),
                                                    decrypt(4422, -12646),
                                                    WikiAccessMode.CONFLUENCE_USERS_ONLY.getCode(),
                                                    this.enrollment.getWikiAccessMode() == WikiAccessMode.CONFLUENCE_USERS_ONLY,
                                                    resources.getString(decrypt(4582, 8498)));

        final ChoiceControl publicWiki=FormFields.createRadioChoice(decrypt(4431, -17694),
                                                      decrypt(4422, -12646),
                                                      WikiAccessMode.ALL_USERS.getCode(),
                                                      this.enrollment.getWikiAccessMode() == WikiAccessMode.ALL_USERS,
                                                      resources.getString(decrypt(4469, -5621)));

       buffer.append(
          new TR().addElement(key)
            .addElement(new TD(groupWiki.getElement())));

        buffer.append(
          new TR().addElement(
            new TD(decrypt(4594, 28085)))

            .addElement(new TD(userWiki.getElement())));

        buffer.append(
            new TR().addElement(
              new TD(decrypt(4594, 28085)))

              .addElement(new TD(publicWiki.getElement())));
    }// end test for wiki menu
    
}

private void writeForumSection(ViewContext context, StringBuilder buffer) {
  
  if (context.getUserSession().getPermissions()
      .isAllowed(Permission.COM_FORUM)) {
    final ResourceBundle resources = context.getBundle();

    final CellWidget prepareMessage=FormFields
            .checkbox(decrypt(4360, 1477), 
                          decrypt(4360, 1477),
                          "",
                          this.enrollment.hasForum(),
                          resources.getString(decrypt(4591, -12330)));

    buffer.append(decrypt(4528, 24037))
          .append(prepareMessage.getElement()).append(decrypt(4448, 16103));
    
   
   final ChoiceControl enableComment = FormFields.createRadioChoice(decrypt(4387, 18101),
                                                             decrypt(4390, -2219),
                                                              ForumType.FORUM_CATEGORY.getCode(),
                                                              this.enrollment.isCommentsOnly(),
                                                              context.getBundle().getString(decrypt(4381, -4368)));
     


     buffer.append(enableComment.getElement());
     buffer.append(decrypt(4369, -28380));
     this.writeForumFlagField(context, buffer);
     buffer.append(decrypt(4546, -10821));

     final ChoiceControl enableForum = FormFields.createRadioChoice(decrypt(4586, -9085),
    		 														 decrypt(4390, -2219),
    		 														 ForumType.FORUM.getCode(),
    		 														 !this.enrollment.isCommentsOnly(),
    		 														 context.getBundle().getString(decrypt(4521, -29501)));
     
     buffer.append(enableForum.getElement());
     
     buffer.append(decrypt(4369, -28380));
     this.writeForumCategoryField(context, buffer);
     buffer.append(decrypt(4541, 25685));
  }
 
}

private void writeForumCategoryField(ViewContext context, StringBuilder buffer) {

  final LinkState state = new LinkState(decrypt(4423, 28843),
                                        decrypt(4420, -239),
                                        decrypt(4414, -9257),
                                        decrypt(4459, -31904),
                                        context.getBundle().getString(decrypt(4425, -30280)),
                                        false,true);    
  
  
   
  if (this.enrollment.hasForum() && !this.enrollment.isCommentsOnly()) {
    state.setDefaults(ImmutableList.of(Integer.toString(this.enrollment.getForumId())));
  }

  
  context.getUserSession().registerSelection(state, state.getKey());

  final String action = this.enrollment.hasForum() && !this.enrollment.isCommentsOnly() ? String.valueOf(this.enrollment.getForumId()) : "";
  final String target=this.enrollment.getLinkFlags().format(false);
  
  
  FormFields.appendField(buffer, context.getBundle(), context.getLayout(),
      context.getBaseUrl(), state.getField(),
      decrypt(4554, 19564) + state.getKey(), state.getValue(), action,
      state.getFilter(), target, state.getValue(), this.formName, "",
      30,"");

}

private void writeForumFlagField(final ViewContext context, final StringBuilder buffer){

 
  final LinkStateDesc state=new LinkStateDesc(decrypt(4440, 7230),
                                                decrypt(4420, -239),
                                                decrypt(4542, 31852),
                                                decrypt(4576, 24530),
                                                context.getBundle().getString(decrypt(4597, 17234)),
                                                false, true);
  
  
  if (this.enrollment.hasForum() && this.enrollment.isCommentsOnly()) state.setDefaults(ImmutableList.of(Integer.toString(this.enrollment.getForumId())));

  context.getUserSession().registerSelection(state, state.getKey());
  
  final String action=this.enrollment.hasForum() && this.enrollment.isCommentsOnly()? String.valueOf(this.enrollment.getForumId()) : "";
  final String target=this.enrollment.getLinkFlags().format(true);

  FormFields.appendField(buffer,
                              context.getBundle(),
                              context.getLayout(),
                              context.getBaseUrl(),
                              state.getField(),
                              decrypt(4417, -7314)+ state.getKey(),
                              state.getValue(),
                              action,
                              state.getFilter(),
                              target,
                              state.getValue(),
                              this.formName,
                              "",30,
                              "");
  
}


private void writePeerCommentsSection(ViewContext context, StringBuilder buffer){

  if(context.getUserSession().getPermissions().hasPermission(Permission.PEER_COMMENTS)){
    final ResourceBundle resources = context.getBundle();
    final CellWidget w = FormFields
        .createCheckboxWidget(decrypt(4561, -21786),
            "", this.enrollment.allowsPeerComments(),
            resources.getString(decrypt(4365, 23153)));        
    
    final TD box2=new TD(w.getElement());
    final TD placeholder=new TD(decrypt(4594, 28085));
    buffer.append(new TR().addElement(box2).addElement(placeholder));
  }
}


private void writeDescriptionArea(final StringBuilder builder,
                                  final ResourceBundle bundle){

  final LabelledTextArea area=FormFields.createLabelledTextArea(decrypt(4366, -27615),this.enrollment.getComments(),10,53,
                                                     bundle.getString(decrypt(4549, -2977))+"");

  final TD empty=new TD(area.getLabel());
  final TextArea textArea=area.getTextArea();
  if (this.editorClass!=null) textArea.setClass(decrypt(4570, -1141));
  textArea.setWrap(decrypt(4585, 8665));
  textArea.setStyle(decrypt(4374, -9935));
  builder.append(empty);
  builder.append(new TD(textArea).setAlign(decrypt(4394, 21388)));
}

  private final void writeDateFields(final StringBuilder buffer,
                                     final ResourceBundle bundle,
                                     final java.util.Locale timeZone,
                                     final CalendarFactory factory,
                                     final TimeZone zone) {

	if (!(this.enrollment instanceof SectionItem)) {
      return;
    }

    final Module type = this.enrollment.getModule();

    buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(
      new HR())));

    final CellPair primary = FormFields.createTextField(decrypt(4559, 742),
      ((SectionItem) this.enrollment).getSource(), 50, 16,
      bundle.getString(decrypt(4544, 30262)));

    buffer.append(decrypt(4528, 24037)).append(primary.getLabel()).append(decrypt(4369, -28380));
    buffer.append(primary.getInput());
    buffer.append(decrypt(4541, 25685));

    CellPair secondary = FormFields.createTextField(decrypt(4412, 12309),
      ((SectionItem) this.enrollment).getProvider(), 50, 16,
      bundle.getString(decrypt(4441, 6764)));

    buffer.append(decrypt(4528, 24037)).append(secondary.getLabel()).append(
      decrypt(4369, -28380));
    buffer.append(secondary.getInput());
    buffer.append(decrypt(4541, 25685));

    if (type != Module.SHORT_SECTION) {
      final CellPair tertiary = FormFields.createTextField(decrypt(4426, -31513),
        ((SectionItem) this.enrollment).getLocation(), 255, 40,
        bundle.getString(decrypt(4478, 31352)));
      buffer.append(decrypt(4528, 24037)).append(tertiary.getLabel()).append(
        decrypt(4369, -28380));
      buffer.append(tertiary.getInput().setStyle(decrypt(4538, -12086)));
      buffer.append(decrypt(4541, 25685));

      if (type != Module.DATED_SECTION) {
        CellPair footer = FormFields.createTextField(decrypt(4404, -29682),
          ((SectionItem) this.enrollment).getEdition(), 40, 40,
          bundle.getString(decrypt(4564, 15584)));

        buffer.append(decrypt(4393, 8645)).append(new TD(footer.getLabel())).append(decrypt(4466, 30183));
        buffer.append(footer.getInput().setStyle(decrypt(4538, -12086)));
        buffer.append(decrypt(4541, 25685));
      }
    }

    if (type == Module.DATED_SECTION) {

      buffer.append(decrypt(4393, 8645)).append(new TD(bundle.getString(decrypt(4558, -9517)))).append(decrypt(4466, 30183));
      buffer.append(EKPDate.dateSelectorAllowClear(bundle,
        decrypt(4463, 22512), decrypt(4420, -239), 12,
        ((SectionItem) this.enrollment).getDateValue(), timeZone, factory, true, zone));
      buffer.append(decrypt(4541, 25685));
    }
  }

  private final void writeAccessLevels(final ViewContext context,
      final StringBuilder buffer) {

    final int[] defaults = CatalogItemPageBase.getDefaults();

    if (this.enrollment.getModule() == Module.COURSE_SELECTOR) {
      final Enrollment details = this.enrollment;
      final ResourceBundle bundle = context.getBundle();
      SectionUtil.startSection(buffer,
        bundle.getString(decrypt(4536, -16156)), null);

      final Table table = new Table();
      table.addElement(new TR().addElement(new TD().addElement(bundle.getString(decrypt(4479, -9226)))));

      for (final CourseStatus status : CourseStatus.values()) {
        if (CourseStatus.isHiddenFrom(context, status)
            && (defaults!=null))
          continue;
        final TR tr = new TR();
        table.addElement(tr);

        final TD label = new TD();
        tr.addElement(label);

        final ChoiceControl group = FormFields.createRadioChoice(
          status.name(), decrypt(4602, 2299), 
          status.getCode(), status == details.getSelectorStatus(),
          bundle.getString(status.getLabelKey()));
        label.addElement(group.getElement());

        if (CourseStatus.SELECTED_USER == details.getSelectorStatus()
            && status == CourseStatus.SELECTED_USER) {
          final Table value = this.selector.createUserTable(context, bundle,
            details.getSelectedUser(), null, !this.isRestricted());
          final Div div = new Div();

          div.setID(decrypt(4545, -15376));
          div.addElement(value);
          div.setClass(decrypt(4512, -21930));

          label.addElement(div);
        }
        if (defaults == null) {
          break;
        }
      }

      final CellWidget group = FormFields.createCheckboxWidget(
        decrypt(4590, 658), "", details
            .getSelectorId(), context.getBundle().getString(decrypt(4430, -24702)));
      table.addElement(new TR().addElement(new TD().addElement(group
        .getElement())));

      buffer.append(decrypt(4528, 24037)).append(table).append(decrypt(4541, 25685));

      SectionUtil.endSection(buffer);
    }
  }

  private final void writeAccessSection(final ViewContext context,
      final StringBuilder buffer) {

    final ResourceBundle bundle=context.getBundle();
    SectionUtil.startSection(buffer,context.getBundle().getString(decrypt(4385, -4809)),
                             context.getBundle().getString(decrypt(4600, 18070)));

    final CellWidget promoteWidget=FormFields.createCheckboxWidget(decrypt(4565, 12525),
                                                   "",
                                                   this.enrollment.isPublic(),
                                                   context.getBundle().getString(decrypt(4603, 19285)));
    buffer.append(decrypt(4393, 8645)).append(new TD(context.getBundle()
     .getString(decrypt(4560, 7265)))); 
    buffer.append(new TD(promoteWidget.getElement())
                 .setAlign(decrypt(4394, 21388)));
    buffer.append(decrypt(4550, -17178));
    
    if(showSelectors){
      final List<Option>groupOptions=HtmlHelper.createOptions(context.getContextManager().getUserInfo().getGroups().getEntries(),
                                                                this.enrollment.getGroupIds(),
                                                               context.getBundle(),this.excludedUsers);  

      final SelectField group=new SelectField(decrypt(4563, 14191),context.getBundle().getString(decrypt(4465, 9986)),
    		  decrypt(4563, 14191),groupOptions,context.getLocale());
      buffer.append(decrypt(4393, 8645))
              .append(new TD(group.getLabel() + decrypt(4389, -18370)));
      final TD target=new TD();
      target.addElement(group.getSelect());

      if(context.getContextManager().getSession().getSettings().isCatalogWide()){
        target.addElement("" + bundle.getString(decrypt(4375, -11076)) + "");
      }
      buffer.append(target);
      buffer.append(decrypt(4393, 8645));
      final List<Option>targetOptions=HtmlHelper.createOptions(context.getContextManager().getUserInfo().getUsers().getEntries(),
                                                                java.util.Collections.singleton(this.enrollment.getGroupId()),context.getBundle(),this.excludedGroups);

      final SelectField controlRender=new SelectField(decrypt(4583, -11390),context.getBundle().getString(decrypt(4372, 29646)),
                                                      decrypt(4583, -11390),targetOptions,context.getLocale());

      buffer.append(decrypt(4393, 8645)).append(
        new TD(controlRender.getLabel() + decrypt(4389, -18370)))
                .append(new TD(controlRender.getSelect()));
      buffer.append(decrypt(4393, 8645));

    }

    final String key=context.getBundle().getString(decrypt(4446, -620));
    final String desc=context.getBundle().getString(decrypt(4579, -18837)) + " " +
                      this.enrollment.getDisplayName();

    final UserSession session=context.getUserSession();

    final LinkEdit form = LinkHelper.createEditLink(
        decrypt(4420, -239), desc, 
        session,
        decrypt(4531, -14433),
        this.enrollment.getSelectedUser(), true,
        decrypt(4531, -14433), false);

      form.setHidden(false);
      final P p = new P()
          .addElement(context.getBundle().getString(
            decrypt(4377, 23223)));
      
      LinkHelper.writeEditLink(context,buffer, key, form,errors, true,
          errors.isEmpty() ? p.setClass(decrypt(4434, -4508)).toString() : "");

      final String file = DefaultImageResolver.getImageUrl(context.getContextManager(), this.enrollment.getImageName());

      final TR tr = new TR();
      final TD td=new TD();
      td.setColSpan(2);
      td.addElement(new Label().addElement(bundle.getString(decrypt(4516, -30355))));
      final Div div = new Div();

      div.setClass(decrypt(4512, -21930));
      div.addElement(EntryTransform.transform(
          context,
          decrypt(4363, 6334),
          file,
          context.getContextManager().getSystem().getDefaults().getValue(),

          this.formName,
          true,
          decrypt(4420, -239),

          context.assignment().get().getId()));
      td.addElement(div);
      tr.addElement(td);
      buffer.append(tr);

      SectionUtil.endSection(buffer);

  }

  public static void writeAjaxScript(final ContextManager context,
      final StringBuilder buffer, final ResourceBundle resources,
      final String property, final String group, final String url,
      final String userId, final int index, final boolean editing) {

    CatalogItemPage.writeAjaxScript(context.getInfo(), context.getSystem()
      .getDefaults().getValue(), buffer, resources, property, group,
      url, userId, index, null, editing);

  }

  public static void writeAjaxScript(final Info info,
      final String timeZone, final StringBuilder buffer,
      final ResourceBundle resources, final String property,
      final String group, final String url, final String userId,
      final int index, final String script, final boolean editing) {

    HtmlBuffer.appendMessage(buffer, decrypt(4359, -9195), resources, info);

    final Script target=new Script();

    target.addElement(decrypt(4408, -25419));

    target.addElement(decrypt(4532, -10923) + userId + decrypt(4392, 1762) + property
        + decrypt(4409, -16342) + decrypt(4405, -10252) + decrypt(4436, 11499) + url
        + decrypt(4520, 28108) + decrypt(4562, 5843) + decrypt(4409, -16342)
        + decrypt(4379, -19698) + decrypt(4395, -12352) + group + decrypt(4407, 7915)
        + resources.getString(decrypt(4444, -28322)) + decrypt(4397, 21582) + index
        + decrypt(4503, 10203) + decrypt(4364, -24611) + decrypt(4411, 18509)
        + decrypt(4567, 11166) + decrypt(4396, -434) + decrypt(4438, 19688)
        + decrypt(4517, -32317) + decrypt(4553, -2695) + decrypt(4464, -2539)
        + decrypt(4527, -21881) + decrypt(4566, 28916) + "" + decrypt(4401, -31604) + ""
        + decrypt(4457, 22877) + decrypt(4477, -5335) + decrypt(4606, 13039) + userId
        + decrypt(4362, -30350) + userId + decrypt(4439, -6201) + script
        + decrypt(4433, 7762) + decrypt(4592, -20829) + decrypt(4388, 30072) + index
        + decrypt(4501, -20613) + timeZone + decrypt(4443, 25183) + editing
        + decrypt(4460, -784));

    target.addElement(decrypt(4458, 6502));
    buffer.append(target);
  }

  public void setOptions(final AttachmentList contentTypes) {
    this.options = contentTypes;
  }

  public void setWikiName(final String name) {
    wikiName = name;
  }

  public void setScriptUrl(final String url) {
    scriptUrl = url;
  }

  public FormControlFactory getSelector() {
    return this.selector;
  }

  public void setSelector(final FormControlFactory selector) {
    this.selector = selector;
  }

  @Override
  public String getTitle(final ViewContext context) {
    return context.getBundle().getString(decrypt(4380, -27039));
  }

  // decodes and caches an entry of the string table
  private static String decrypt(final int id, final int seed) {
    final int slot = (id ^ 0x1177) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      final char[] chars = ENCODED_STRINGS[slot].toCharArray();
      final int offset;
      switch (chars[0] & 0xff) {
        case 0: offset = 58; break;
        case 1: offset = 24; break;
        case 2: offset = 138; break;
        case 3: offset = 179; break;
        case 4: offset = 102; break;
        case 5: offset = 165; break;
        case 6: offset = 211; break;
        case 7: offset = 160; break;
        case 8: offset = 104; break;
        case 9: offset = 192; break;
        case 10: offset = 166; break;
        case 11: offset = 181; break;
        case 12: offset = 170; break;
        case 13: offset = 82; break;
        case 14: offset = 89; break;
        case 15: offset = 240; break;
        case 16: offset = 87; break;
        case 17: offset = 124; break;
        case 18: offset = 7; break;
        case 19: offset = 172; break;
        case 20: offset = 202; break;
        case 21: offset = 8; break;
        case 22: offset = 118; break;
        case 23: offset = 152; break;
        case 24: offset = 70; break;
        case 25: offset = 250; break;
        case 26: offset = 187; break;
        case 27: offset = 64; break;
        case 28: offset = 20; break;
        case 29: offset = 85; break;
        case 30: offset = 66; break;
        case 31: offset = 19; break;
        case 32: offset = 17; break;
        case 33: offset = 113; break;
        case 34: offset = 117; break;
        case 35: offset = 225; break;
        case 36: offset = 30; break;
        case 37: offset = 100; break;
        case 38: offset = 12; break;
        case 39: offset = 156; break;
        case 40: offset = 180; break;
        case 41: offset = 216; break;
        case 42: offset = 213; break;
        case 43: offset = 208; break;
        case 44: offset = 91; break;
        case 45: offset = 249; break;
        case 46: offset = 128; break;
        case 47: offset = 28; break;
        case 48: offset = 158; break;
        case 49: offset = 22; break;
        case 50: offset = 183; break;
        case 51: offset = 111; break;
        case 52: offset = 83; break;
        case 53: offset = 194; break;
        case 54: offset = 220; break;
        case 55: offset = 253; break;
        case 56: offset = 185; break;
        case 57: offset = 119; break;
        case 58: offset = 209; break;
        case 59: offset = 153; break;
        case 60: offset = 230; break;
        case 61: offset = 198; break;
        case 62: offset = 167; break;
        case 63: offset = 5; break;
        case 64: offset = 41; break;
        case 65: offset = 49; break;
        case 66: offset = 145; break;
        case 67: offset = 61; break;
        case 68: offset = 212; break;
        case 69: offset = 110; break;
        case 70: offset = 13; break;
        case 71: offset = 74; break;
        case 72: offset = 50; break;
        case 73: offset = 246; break;
        case 74: offset = 38; break;
        case 75: offset = 142; break;
        case 76: offset = 244; break;
        case 77: offset = 62; break;
        case 78: offset = 78; break;
        case 79: offset = 52; break;
        case 80: offset = 21; break;
        case 81: offset = 137; break;
        case 82: offset = 1; break;
        case 83: offset = 94; break;
        case 84: offset = 127; break;
        case 85: offset = 206; break;
        case 86: offset = 55; break;
        case 87: offset = 81; break;
        case 88: offset = 144; break;
        case 89: offset = 151; break;
        case 90: offset = 116; break;
        case 91: offset = 229; break;
        case 92: offset = 239; break;
        case 93: offset = 132; break;
        case 94: offset = 217; break;
        case 95: offset = 103; break;
        case 96: offset = 196; break;
        case 97: offset = 112; break;
        case 98: offset = 200; break;
        case 99: offset = 221; break;
        case 100: offset = 223; break;
        case 101: offset = 34; break;
        case 102: offset = 71; break;
        case 103: offset = 238; break;
        case 104: offset = 222; break;
        case 105: offset = 0; break;
        case 106: offset = 43; break;
        case 107: offset = 233; break;
        case 108: offset = 171; break;
        case 109: offset = 40; break;
        case 110: offset = 69; break;
        case 111: offset = 6; break;
        case 112: offset = 195; break;
        case 113: offset = 93; break;
        case 114: offset = 228; break;
        case 115: offset = 203; break;
        case 116: offset = 182; break;
        case 117: offset = 157; break;
        case 118: offset = 59; break;
        case 119: offset = 131; break;
        case 120: offset = 243; break;
        case 121: offset = 150; break;
        case 122: offset = 75; break;
        case 123: offset = 199; break;
        case 124: offset = 143; break;
        case 125: offset = 65; break;
        case 126: offset = 115; break;
        case 127: offset = 188; break;
        case 128: offset = 161; break;
        case 129: offset = 168; break;
        case 130: offset = 204; break;
        case 131: offset = 101; break;
        case 132: offset = 174; break;
        case 133: offset = 26; break;
        case 134: offset = 16; break;
        case 135: offset = 155; break;
        case 136: offset = 32; break;
        case 137: offset = 197; break;
        case 138: offset = 247; break;
        case 139: offset = 237; break;
        case 140: offset = 254; break;
        case 141: offset = 139; break;
        case 142: offset = 23; break;
        case 143: offset = 47; break;
        case 144: offset = 108; break;
        case 145: offset = 173; break;
        case 146: offset = 184; break;
        case 147: offset = 86; break;
        case 148: offset = 54; break;
        case 149: offset = 231; break;
        case 150: offset = 219; break;
        case 151: offset = 15; break;
        case 152: offset = 53; break;
        case 153: offset = 191; break;
        case 154: offset = 67; break;
        case 155: offset = 193; break;
        case 156: offset = 159; break;
        case 157: offset = 214; break;
        case 158: offset = 109; break;
        case 159: offset = 176; break;
        case 160: offset = 84; break;
        case 161: offset = 148; break;
        case 162: offset = 134; break;
        case 163: offset = 241; break;
        case 164: offset = 14; break;
        case 165: offset = 35; break;
        case 166: offset = 56; break;
        case 167: offset = 9; break;
        case 168: offset = 136; break;
        case 169: offset = 141; break;
        case 170: offset = 79; break;
        case 171: offset = 45; break;
        case 172: offset = 177; break;
        case 173: offset = 80; break;
        case 174: offset = 105; break;
        case 175: offset = 106; break;
        case 176: offset = 245; break;
        case 177: offset = 242; break;
        case 178: offset = 120; break;
        case 179: offset = 98; break;
        case 180: offset = 11; break;
        case 181: offset = 25; break;
        case 182: offset = 96; break;
        case 183: offset = 205; break;
        case 184: offset = 164; break;
        case 185: offset = 90; break;
        case 186: offset = 190; break;
        case 187: offset = 135; break;
        case 188: offset = 147; break;
        case 189: offset = 51; break;
        case 190: offset = 29; break;
        case 191: offset = 130; break;
        case 192: offset = 201; break;
        case 193: offset = 125; break;
        case 194: offset = 129; break;
        case 195: offset = 2; break;
        case 196: offset = 252; break;
        case 197: offset = 149; break;
        case 198: offset = 27; break;
        case 199: offset = 227; break;
        case 200: offset = 39; break;
        case 201: offset = 57; break;
        case 202: offset = 68; break;
        case 203: offset = 97; break;
        case 204: offset = 146; break;
        case 205: offset = 42; break;
        case 206: offset = 189; break;
        case 207: offset = 218; break;
        case 208: offset = 178; break;
        case 209: offset = 114; break;
        case 210: offset = 232; break;
        case 211: offset = 123; break;
        case 212: offset = 77; break;
        case 213: offset = 210; break;
        case 214: offset = 72; break;
        case 215: offset = 255; break;
        case 216: offset = 73; break;
        case 217: offset = 3; break;
        case 218: offset = 37; break;
        case 219: offset = 46; break;
        case 220: offset = 60; break;
        case 221: offset = 186; break;
        case 222: offset = 133; break;
        case 223: offset = 18; break;
        case 224: offset = 236; break;
        case 225: offset = 76; break;
        case 226: offset = 88; break;
        case 227: offset = 234; break;
        case 228: offset = 154; break;
        case 229: offset = 226; break;
        case 230: offset = 207; break;
        case 231: offset = 99; break;
        case 232: offset = 44; break;
        case 233: offset = 92; break;
        case 234: offset = 4; break;
        case 235: offset = 175; break;
        case 236: offset = 169; break;
        case 237: offset = 33; break;
        case 238: offset = 121; break;
        case 239: offset = 10; break;
        case 240: offset = 107; break;
        case 241: offset = 162; break;
        case 242: offset = 224; break;
        case 243: offset = 63; break;
        case 244: offset = 140; break;
        case 245: offset = 126; break;
        case 246: offset = 248; break;
        case 247: offset = 31; break;
        case 248: offset = 215; break;
        case 249: offset = 122; break;
        case 250: offset = 163; break;
        case 251: offset = 95; break;
        case 252: offset = 48; break;
        case 253: offset = 251; break;
        case 254: offset = 235; break;
        default: offset = 36; break;
      }
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int index = 0; index < chars.length; index++) {
        if (index % 2 == 0) {
          chars[index] = (char) (chars[index] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
        } else {
          chars[index] = (char) (chars[index] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
        }
      }
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }

}
