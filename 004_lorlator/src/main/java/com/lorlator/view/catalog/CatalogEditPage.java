package com.lorlator.view.catalog;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.catalog.access.ModuleEntry;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.control.RecordControlBuilder;
import com.lorlator.control.ControlBuilder;
import com.lorlator.control.ToggleControlBuilder;
import com.lorlator.newreports.reportOptionsKey.Organization;
import com.lorlator.screen.Layout;
import com.lorlator.screen.FieldRenderer;
import com.lorlator.objects.ObjectType;
import com.lorlator.html.HtmlHelper;
import com.lorlator.util.Messages;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.Values;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.form.SelectField;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.I;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

public final class CatalogEditPage extends CatalogItemPageBase
    {
     
     private boolean editable;
     private boolean sendNotices;
     private boolean notify;
     private boolean showOptions;
     
     private StringBuilder descriptionBuffer;
     
     private StringBuilder summaryBuffer;
     
     private String currentTitle;
     
     private final List<String> pendingIds = new ArrayList<>();

     private Map<String, String> userGroupLabels       = new HashMap<>();
     private Map<String, String> organizationLabels    = new HashMap<>();
     private Map<String, String> groupValues           = new HashMap<>();
     private Map<String, ModuleEntry> moduleEntries = new LinkedHashMap<>();
     private Map<String, String> moduleValues = new HashMap<>();
     private Map<String, String> moduleLabels = new HashMap<>();
     
     private String selectedType;

     private Map<String, UserName> userNames = new HashMap<>();
     
     private String description;

     private static final String[] STRING_DATA;
     private static final String[] STRING_CACHE;

     // Unpacks the masked string table in two passes, each with its own key.
     static
         {
          String[] unpacked = new String[171];
          int count = 0;
          String data = "";
          int dataLength = data.length();
          char chunkLength = '\u0015';
          int key = 70;
          int index = -1;
          boolean secondPart = false;
          while (true)
              {
               index++;
               char[] chars = data.substring(index, index + chunkLength).toCharArray();
               for (int k = 0; k < chars.length; k++)
                   {
                    int mask;
                    switch (k % 7)
                        {
                         case 0: mask = 136; break;
                         case 1: mask = 57; break;
                         case 2: mask = 73; break;
                         case 3: mask = 87; break;
                         case 4: mask = 198; break;
                         case 5: mask = 83; break;
                         default: mask = 216; break;
                        }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                   }
               unpacked[count++] = new String(chars).intern();
               index += chunkLength;
               if (index < dataLength)
                   {
                    chunkLength = data.charAt(index);
                    continue;
                   }
               if (secondPart)
                   {
                    break;
                   }
               secondPart = true;
               data = "";
               dataLength = data.length();
               chunkLength = '\u0004';
               key = 176;
               index = -1;
              }
          STRING_DATA = unpacked;
          STRING_CACHE = new String[171];
         }

     public CatalogEditPage( String menuPermission, Enrollment courseInfo,
          String sub, String page_navigation, boolean hasPermission )
         {
          super( menuPermission, courseInfo, sub, page_navigation, hasPermission );
         }

     public final void setDescriptionBuffer(final StringBuilder sb)
         {
          descriptionBuffer = sb;
         }
     
     public final void setSummaryBuffer( final StringBuilder bfr )
         {
          this.summaryBuffer = bfr;
         }

     public final void setCurrentTitle( final String title )
         {
          this.currentTitle = title;
         }

     public final void addPendingId( final String value )
         {
          this.pendingIds.add( value );
         }
     
     public final void setUserGroupLabels(final Map<String, String> values) 
         {
          this.userGroupLabels = values;
         }
     
     public final void setOrganizationLabels(final Map<String, String> values) 
         {
          this.organizationLabels = values;
         }
     
     public final void setGroupValues(final Map<String, String> values) 
         {
          this.groupValues = values;
         }

       public void setSendNotices(boolean value) {
           this.sendNotices = value;
       }
       
       public void setNotify(boolean value) {
           this.notify = value;
       }
       
       public void setShowOptions(boolean value) {
           this.showOptions = value;
       }
       public final void setModuleEntries(final Map<String, ModuleEntry> values) 
       {
        this.moduleEntries = values;
       }

       public final void setModuleValues(final Map<String, String> values) 
       {
        this.moduleValues = values;
       }

       public final void setModuleLabels(final Map<String, String> values) 
       {
        this.moduleLabels = values;
       }

       public final void setSelectedType(final String type) 
       {
        this.selectedType = type;
       }

     @Override
     protected void addFormFields( final ViewContext pctx, final Form form )
         {
           super.addFormFields( pctx, form );
           form.addElement( FormFields.flagField( decode( -11473, 7427 ) ) );
           form.addElement( FormFields.flagField( decode( -11389, 1369 ) ) );
           
           form.addElement( FormFields.flagField( decode( -11286, 14766 ) ) );

           form.addElement( FormFields.valueField( Organization.PREFIX + decode( -11517, -11465 ),
               summaryBuffer.toString() ) );
         }
     
     @Override
     public final void appendHeadScript(final StringBuilder bfr, final ResourceBundle bundle) {
      bfr.append(decode(-11303, 28139));
      bfr.append(decode(-11481, -22665) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-11340, -22098)))
          + decode(-11316, -28174));
      bfr.append(decode(-11342, -22604));
      bfr.append(decode(-11311, -24291) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(-11374, 6095)))
          + decode(-11316, -28174));
      bfr.append("");
      bfr.append(decode(-11485, 4190));
}
     
     @Override
     public final void writeHeader(final ViewContext pageContext) {
      final StringBuilder pageBuffer = pageContext.getPageBuffer();
      final Info info = pageContext.getContextManager().getInfo();
      final MessageBundle bundle = pageContext.getBundle();
      HtmlBuffer.appendScript(pageBuffer, decode(-11353, 626), bundle, info);
}
     
     @Override
     public final void writeBody(ViewContext pctx, StringBuilder bfr )
         {
          bfr.append( decode( -11329, 12666 ) );

          Module mode = Module.fromLabel( enrollment.getModule().getCode() );
          if( !mode.isDisabled() )
              {
               appendEnrollmentRows( bfr,
                   pctx.getBundle(), 1, pctx.getBaseUrl(), pctx.getUserSession(), pctx );
               
                   if (pctx.getUserSession().getAccessRights().has(MenuPermission.ENROLLMENT_POLICY_EDITOR)) 
                   {
                    this.appendGroupSection(bfr, pctx.getBundle(), pctx.getBaseUrl(), pctx.getUserSession());
                   }
              }

          appendSettingsRow( pctx.getBundle(), bfr );

          bfr.append( decode( -11383, -9139 ) );
         }

     private final void appendEnrollmentRows(final StringBuilder sb,
                                             final ResourceBundle bundle, 
                                             int offset,
                                             final String sub,
                                             final UserSession userSession, 
                                             final ViewContext pageContext)
     {
     boolean ld3 = true;
     String courseType = this.enrollment.getModule().getCode();
     sb.append(new TR(new TD(bundle.getString(decode(-11375, 24436))).setColSpan(2).setClass(decode(-11361, -25694))));
     Table t = new Table();
     t.addElement(new TR(new TD(new Em(bundle.getString(decode(-11371, -20199))))));
     t.addElement(new TR(new TD(new BR())));
     LabelledInput enabled = FormFields.checkbox(decode(-11307, 26741), "", this.enrollment.isPublic(), bundle.getString(decode(-11350, 28870)));
     t.addElement(new TR(new TD(enabled.getElement())));
     selfEnrollmentBlock:
     {
      if (this.enrollment.getModule().isComposite())
      {
       enabled = FormFields.checkbox(decode(-11386, -25410), "", ((CompositeEnrollment)this.enrollment).isOpen(), bundle.getString(decode(-11352, -13701)).replace("", ""));
       if (pageContext.getContextManager().getConfig().isFeatureEnabled())
       {
        this.addLabelledRow(bundle, t, enabled);
        if (ld3) {
         break selfEnrollmentBlock;
        }
       }
       t.addElement(new TR(new TD(enabled.getElement())));
      }
     }
     modeBlock:
     {
      if (courseType.equals(Module.LEARNING_PATH.getCode()))
      {
       enabled = FormFields.checkbox(decode(-11386, -25410), "", ((CourseContainer)this.enrollment).getOpen(), bundle.getString(decode(-11352, -13701)));
       selfEnrollmentRow:
       {
        if (pageContext.getContextManager().getConfig().isFeatureEnabled())
        {
         this.addLabelledRow(bundle, t, enabled);
         if (ld3) {
          break selfEnrollmentRow;
         }
        }
        t.addElement(new TR(new TD(enabled.getElement())));
       }
       enabled = FormFields.checkbox(decode(-11273, 6429), "", ((CourseContainer)this.enrollment).getSchedule().isEnabled(), bundle.getString(decode(-11297, 8368)));
       enabled.getInput().setOnClick(decode(-11292, 2378));
       t.addElement(new TR(new TD(enabled.getElement())));
       enabled = FormFields.checkbox(decode(-11331, -30849), "", ((CourseContainer)this.enrollment).getSeatsAvailable(), bundle.getString(decode(-11270, -21219)));
       enabled.getInput().setDisabled((!((CourseContainer)this.enrollment).getSchedule().isEnabled()) || (!pageContext.getContextManager().getConfig().getConfigSettings().isEnabled()));
       t.addElement(new TR(new TD(decode(-11290, 3415) + enabled.getElement())));
       LabelledInput enrollmentNotice = FormFields.checkboxWithDetail(decode(-11275, -15337), "", ((CourseContainer)this.enrollment).getSchedule().isApproved(), bundle.getString(decode(-11462, 4058)), pageContext.getUserSession().getAccessRights().isEnabled() ? bundle.getString(decode(-11293, 16765)) : null);
       t.addElement(new TR(new TD(enrollmentNotice.getElement())));
       LabelledInput apassword = FormFields.checkbox(decode(-11510, 9178), "", ((CourseContainer)this.enrollment).getSchedule().isPasswordEnabled(), bundle.getString(decode(-11336, 10807)));
       t.addElement(new TR(new TD(apassword.getElement())));
       if (ld3) {
        break modeBlock;
       }
      }
      LabelledInput activationKey = FormFields.checkbox(decode(-11273, 6429), "", ((CompositeEnrollment)this.enrollment).getGroupStatus().isEnabled(), bundle.getString(decode(-11297, 8368)));
      if (pageContext.getContextManager().getConfig().getConfigSettings().isEnabled()) {
       activationKey.getInput().setOnClick(decode(-11292, 2378));
      }
      t.addElement(new TR(new TD(activationKey.getElement())));
      LabelledInput activationDemo = FormFields.checkbox(decode(-11331, -30849), "", ((CompositeEnrollment)this.enrollment).getSeatsAvailable(), bundle.getString(decode(-11270, -21219)));
      activationDemo.getInput().setDisabled((!((CompositeEnrollment)this.enrollment).getGroupStatus().isEnabled()) || (!pageContext.getContextManager().getConfig().getConfigSettings().isEnabled()));
      t.addElement(new TR(new TD(decode(-11290, 3415) + activationDemo.getElement())));
      if (!Module.DEFAULT.equals(this.enrollment.getModule())) {
       LabelledInput enrollmentNotice = FormFields.checkboxWithDetail(decode(-11275, -15337), "", ((CompositeEnrollment)this.enrollment).getGroupStatus().isApproved(), bundle.getString(decode(-11462, 4058)), pageContext.getUserSession().getAccessRights().isEnabled() ? bundle.getString(decode(-11293, 16765)) : null);
       t.addElement(new TR(new TD(enrollmentNotice.getElement())));
      }
      LabelledInput apassword = FormFields.checkbox(decode(-11510, 9178), "", ((CompositeEnrollment)this.enrollment).getGroupStatus().isPasswordEnabled(), bundle.getString(decode(-11336, 10807)));
      t.addElement(new TR(new TD(apassword.getElement())));
      if (Module.isSecondaryPair(this.enrollment.getModule())) {
       LabelledInput acertRequired = FormFields.checkbox(decode(-11506, 11345), "", ((CompositeEnrollment)this.enrollment).isActivationRequired(), bundle.getString(decode(-11373, -18685)) + " " + createInfoIcon(Messages.getMessage(decode(-11265, -17589), pageContext.getLocale())));
       t.addElement(new TR(new TD(acertRequired.getElement())));
      }
     }
     sb.append(new TR(new TD(t).setColSpan(2)));
     sb.append(decode(-11479, 11456));
     sb.append(decode(-11381, -23411)).append(bundle.getString(decode(-11368, -3977))).append(decode(-11346, 2971));
     sb.append(decode(-11304, 21329));
     LabelledCheck capacity = FormFields.radio(decode(-11278, 32260), decode(-11459, 21452), "", !this.enrollment.getPolicy().isEnabled(), bundle.getString(decode(-11277, -20955)));
     Input unlim = capacity.getInput();
     unlim.setOnClick(decode(-11486, 30572));
     sb.append(unlim);
     sb.append(capacity.getLabel()).append(decode(-11466, -19674));
     sb.append(decode(-11304, 21329));
     CellPair capField = FormFields.textField(decode(-11511, 13830), Integer.toString(this.enrollment.getSeats()), "");
     capField.getInput().setMaxlength(5).setSize(5).setDisabled(!this.enrollment.getPolicy().isEnabled());
     String lowCapLabel = MessageFormat.format(bundle.getString(decode(-11308, 15164)), new Object[] { capField.getInput() });
     capacity = FormFields.radio(decode(-11343, 6640), decode(-11459, 21452), "", this.enrollment.getPolicy().isEnabled(), lowCapLabel);
     unlim = capacity.getInput();
     unlim.setOnClick(decode(-11324, -26323));
     sb.append(unlim);
     sb.append(capacity.getLabel()).append(decode(-11466, -19674));
     sb.append(decode(-11479, 11456));

     ControlBuilder targetForm = new ControlBuilder(offset);
     targetForm.setCategory(decode(-11282, 27085));
     targetForm.setFieldName(Organization.PREFIX + decode(-11517, -11465));
     targetForm.setDescriptionField(Organization.PREFIX + decode(-11465, 30765));
     targetForm.setMultiSelect(true);
     targetForm.setRequired(true);
     targetForm.setRows(4);
     targetForm.setLabels(this.pendingIds);
     userSession.addControl(targetForm, offset);

     if (courseType.equals(Module.LEARNING_PATH.getCode())) {
       sb.append(decode(-11381, -23411)).append(bundle.getString(decode(-11362, -14193)));
       sb.append(FormFields.formattedText(MessageFormat.format(pageContext.getBundle().getString(decode(-11279, 7209)), new Object[] { joinCourseNames(ImmutableSet.copyOf(CourseStatus.enrollingStatuses()), pageContext.getLocale()), joinCourseNames(CourseStatus.pendingStatuses(), pageContext.getLocale()) }))).append(decode(-11346, 2971));

       sb.append(decode(-11381, -23411)).append(bundle.getString(decode(-11327, -11289))).append(decode(-11346, 2971));
       sb.append(decode(-11304, 21329));
       capacity = FormFields.radio(decode(-11508, 8072), decode(-11289, -25498), "", this.enrollment.getPolicy().isApproved(), bundle.getString(decode(-11472, -21693)));
       unlim = capacity.getInput();
       unlim.setOnClick(decode(-11323, 6714));
       sb.append(unlim);
       sb.append(capacity.getLabel()).append(decode(-11466, -19674));
       sb.append(decode(-11304, 21329));

       LabelledCheck eachAccess = FormFields.radio(decode(-11365, -16334), decode(-11289, -25498), "", !this.enrollment.getPolicy().isApproved(), bundle.getString(decode(-11312, -5476)));
       unlim = eachAccess.getInput();
       unlim.setOnClick(decode(-11461, -6107));
       sb.append(unlim);
       capField = FormFields.textField(decode(-11309, 16906), Integer.toString(this.enrollment.getMaxWaitlist()), "");
       capField.getInput().setMaxlength(5).setSize(5).setDisabled(this.enrollment.getPolicy().isApproved());
       sb.append(eachAccess.getLabel()).append(decode(-11466, -19674));
       sb.append(decode(-11304, 21329));
       sb.append(MessageFormat.format(bundle.getString(decode(-11470, 598)), new Object[] { capField.getInput() })).append(decode(-11466, -19674));
       sb.append(decode(-11372, -121));
       sb.append(decode(-11479, 11456));
  }

     sb.append(decode(-11467, 32469)).append(bundle.getString(decode(-11272, -17548))).append(decode(-11505, -29146));
     sb.append(decode(-11326, -12463)).append(sub).append(decode(-11334, 30925)).append(offset).append(decode(-11321, 16429));
     sb.append(Values.nextSequence()).append(decode(-11482, -16625)).append(decode(-11310, -10702))
         .append(bundle.getString(decode(-11322, -345))).append(decode(-11463, 19960));

     TextArea summary = FormFields.textArea(Organization.PREFIX + decode(-11465, 30765), this.descriptionBuffer.toString(), 4, 30, "").getTextArea();
     summary.setStyle(decode(-11349, -31952));
     sb.append(decode(-11369, -8609)).append(summary).append(decode(-11466, -19674));

     offset++;

     ToggleControlBuilder userListForm = new ToggleControlBuilder(offset, decode(-11282, 27085), decode(-11344, 10553), decode(-11344, 10553), null, true, true);
     userListForm.setRequired(true);
     userSession.addControl(userListForm, offset);

     sb.append(decode(-11380, -32530)).append(bundle.getString(decode(-11471, -8901))).append(decode(-11505, -29146));
     sb.append(decode(-11509, -5497));
     sb.append(sub).append(decode(-11354, -17834)).append(offset).append(decode(-11321, 16429)).append(Values.nextSequence())
         .append(decode(-11482, -16625)).append(decode(-11310, -10702)).append(bundle.getString(decode(-11266, -25018)))
         .append(decode(-11463, 19960));

     List<Option> options = new ArrayList<>();
     for(String userId: enrollment.getSectionIds()) {
    	 UserName userName = userNames.get(userId);
 		NameFormat nameFormatter = pageContext.getContextManager().getNameFormat();
 		String userNameText = nameFormatter.formatNameAndPid(userName);
 		String tooltipText = nameFormatter.formatForTooltip(userName, bundle);
     Option opt = new Option().setValue(userId).addElement(userNameText != null?userNameText:bundle.getString(decode(-11464, -7721)));
     opt.setTitle(tooltipText);
     options.add(opt);
     if (!ld3) {
          break;
}
	}
     SelectField userSf = new SelectField(decode(-11370, -26662), "", decode(-11370, -26662), options, pageContext.getLocale());
     userSf.getSelect().setSize(5).setMultiple(true).setID(decode(-11267, -171));
     userSf.getSelect().setStyle(decode(-11349, -31952));
     sb.append(decode(-11280, -14697));
     sb.append(userSf.getSelect());
     sb.append(decode(-11358, -7186)).append(bundle.getString(decode(-11484, -8300))).append(decode(-11330, -23456));
 }

 private static final I createInfoIcon(final String detail) {
   final I info = new I();
   info.setTitle(decode(-11328, -20083));
   info.setClass(decode(-11468, 9178));
   info.addAttribute(decode(-11356, -8986), detail);
   info.addAttribute(decode(-11338, -31821), decode(-11357, 19864));
   return info;
}

 public final void setUserNames(Map<String, UserName> userNames2) {
     this.userNames = userNames2;
     
    }

 public final void setDescription(String description)
     {
      this.description = description;
     }
 private final void appendGroupSection(StringBuilder bfr, ResourceBundle bundle, String sub, UserSession userSession)
 {
	 bfr.append(decode(-11300, 6038))
	 .append(decode(-11361, -25694))
	 .append(decode(-11351, -6653))
	 .append(bundle.getString(decode(-11348, 21278)))
	 .append(decode(-11466, -19674));
	 boolean ld3 = true;
	 bfr.append(decode(-11314, -22403))
	 .append(bundle.getString(decode(-11382, -18619)))
	 .append(decode(-11346, 2971));

	 bfr.append(decode(-11476, 30700));
	 if (!Validate.isBlank(this.description)) {
	     bfr.append(decode(-11341, 32458));
	     BasePage.appendHelpText(bfr, this.description);
	     bfr.append(decode(-11337, 31928));
	    }

	 boolean enable = userSession.getAccessRights().isGranted(MenuPermission.MODULE_EDITOR) && userSession.getAccessRights().has(MenuPermission.ENROLLMENT_POLICY_EDITOR);
	 bfr.append(new TR(new TD(bundle.getString(decode(-11281, 30797)) + decode(-11363, 24599)
	         + createLabeledField(bundle, userSession.getLayout(), sub, decode(-11282, 27085), 
	         decode(-11392, -24293), this.currentTitle, decode(-11320, 15226), this.enrollment.getPolicyId(), enable, 50))
	         .setColSpan(2)));
	         bfr.append(new TR(new TD(new BR()).setColSpan(2)));
	         TR tr = new TR();
	         tr.addElement(new TD(new Em(bundle.getString(decode(-11284, -1733))))
	            .setColSpan(2));
	         bfr.append(tr);
	         bfr.append(new TR(new TD().setColSpan(2)));
	         LabelledCheck uchk = FormFields.radio(decode(-11347, 5544), decode(-11333, 13561), ObjectType.ORGANIZATION.getCode(), ObjectType.ORGANIZATION.getCode().equalsIgnoreCase(this.selectedType), bundle.getString(decode(-11287, 25279)));
	         uchk.getInput().setOnChange(decode(-11268, -29012));
	         LabelledCheck ochk = FormFields.radio(decode(-11384, -15870), decode(-11333, 13561), ObjectType.USER_GROUP.getCode(), ObjectType.USER_GROUP.getCode().equalsIgnoreCase(this.selectedType), bundle.getString(decode(-11488, -4545)));
	         ochk.getInput().setOnChange(decode(-11268, -29012));
	         bfr.append(decode(-11376, 7168));
	         bfr.append(uchk.getInput());
	         bfr.append(uchk.getLabel().setStyle(decode(-11487, -15997)));
	         bfr.append(ochk.getInput());
	         bfr.append(ochk.getLabel());
	         bfr.append(decode(-11360, -22137));
	         bfr.append(new TR(new TD(new BR()).setColSpan(2)));

	         Table grouptbl = new Table().setWidth(decode(-11325, -25669));
	         grouptbl.setID(decode(-11306, -7186));
	         grouptbl.addElement(new TR().addElement(new HeaderCell(bundle.getString(decode(-11488, -4545)))).addElement(new HeaderCell(bundle.getString(decode(-11281, 30797)))).addElement(new HeaderCell(bundle.getString(decode(-11291, -13570)))).addElement(new HeaderCell("")));
	         int moduleCounter = this.moduleEntries.size() > 0 ? this.moduleEntries.size() : 1;
	         grouptbl.addElement(new TR(new TD(FormFields.counterField(decode(-11477, 3629), moduleCounter)).setColSpan(3)));
	         grouptbl.addElement(new TR(new TD(FormFields.counterField(decode(-11283, 32218), moduleCounter)).setColSpan(3)));
	         grouptbl.addElement(createRow(bundle, sub, userSession, enable, 0, decode(-11339, -6764)).setStyle(decode(-11274, 24995)));
	         int counter = 1;
	         Input but;
	         TR tr2;

	         moduleRows:
	         {
	             if (this.moduleEntries.isEmpty()) {
	                 grouptbl.addElement(createRow(bundle, sub, userSession, enable, counter, decode(-11377, 13439)));
	                 if (!ld3) {
	                     break moduleRows;
	                    }
	                }
	             for(Map.Entry<String, ModuleEntry> entry: this.moduleEntries.entrySet()) {
	                 String key = entry.getKey();
	                 ModuleEntry value = entry.getValue();
	                 String moduleId = value.getLabel();
	                 int count = value.getSeats();
	                 tr2 = new TR();
	                 tr2.setID(decode(-11377, 13439) + counter);
	                 CellPair countField = FormFields.textField(decode(-11299, 4745) + counter, String.valueOf(count), String.valueOf(count));
	                 countField.getField().setID(decode(-11299, 4745) + counter);
	                 but = HtmlHelper.createOnClickInput(decode(-11367, -31922) + counter + decode(-11355, -18735), bundle.getString(decode(-11460, -9007)));
	                 grouptbl.addElement(tr2.addElement(new TD(createMapField(bundle, userSession.getLayout(), sub, userSession, decode(-11512, 27666) + counter, key, decode(-11288, 1265) + counter, this.moduleValues.get(key), counter)).setAlign(decode(-11478, -28688))).addElement(new TD(createLabeledField(bundle, userSession.getLayout(), sub, decode(-11282, 27085), decode(-11387, 23127) + counter, this.moduleLabels.get(moduleId), decode(-11480, -26713) + counter, moduleId, enable, 20)).setAlign(decode(-11478, -28688))).addElement(new TD(countField.getField().setStyle(decode(-11271, 3186))).setAlign(decode(-11478, -28688))).addElement(new TD(but)));
	                 counter++;
	                 if (ld3) {
	                     break;
	                    }
	                }
	            }
	         tr2 = new TR();
	         tr2.setClass(decode(-11366, 30310));
	         tr2.addElement(new TD(grouptbl).setColSpan(2));
	         if (!ObjectType.USER_GROUP.getCode().equals(this.selectedType)) {
	          tr2.setStyle(decode(-11274, 24995));
	         }
	         bfr.append(tr2);
	         but = HtmlHelper.createOnClickInput(decode(-11475, 774), bundle.getString(decode(-11332, -29989)));
	         tr2 = new TR();
	         tr2.setClass(decode(-11366, 30310));
	         if (!ObjectType.USER_GROUP.getCode().equals(this.selectedType)) {
	          tr2.setStyle(decode(-11274, 24995));
	         }
	         bfr.append(tr2.addElement(new TD(but).setColSpan(3)));

	         Table organizationTable = new Table().setWidth(decode(-11325, -25669));
	         organizationTable.setID(decode(-11385, 11275));
	         organizationTable.addElement(new TR().addElement(new HeaderCell(bundle.getString(decode(-11287, 25279)))).addElement(new HeaderCell(bundle.getString(decode(-11281, 30797)))).addElement(new HeaderCell("")));
	         int organizationCounter = this.userGroupLabels.size() > 0 ? this.userGroupLabels.size() : 1;
	         organizationTable.addElement(new TR(new TD(FormFields.counterField(decode(-11345, -26953), organizationCounter)).setColSpan(3)));
	         int rowCounter = 1;

	         organizationRows:
	         {
	             if (this.userGroupLabels.isEmpty()) {
	                 tr2 = new TR();
	                 tr2.setID(decode(-11317, 8058) + rowCounter);
	                 but = HtmlHelper.createOnClickInput(decode(-11458, -32493) + rowCounter + decode(-11355, -18735), bundle.getString(decode(-11460, -9007)));
	                 organizationTable.addElement(tr2.addElement(new TD(createFormField(bundle, userSession.getLayout(), sub, userSession, decode(-11285, 2888) + rowCounter, "", decode(-11518, -29754) + rowCounter, "", rowCounter)).setAlign(decode(-11478, -28688))).addElement(new TD(createLabeledField(bundle, userSession.getLayout(), sub, decode(-11282, 27085), decode(-11378, 27400) + rowCounter, "", decode(-11298, -30099) + rowCounter, "", enable, 20)).setAlign(decode(-11478, -28688))).addElement(new TD(but)));
	                 if (!ld3) {
	                     break organizationRows;
	                    }
	                }
	             for(Map.Entry<String, String> entry: this.userGroupLabels.entrySet()) {
	                 String key = entry.getKey();
	                 String value = entry.getValue();
	                 tr2 = new TR();
	                 tr2.setID(decode(-11317, 8058) + rowCounter);
	                 but = HtmlHelper.createOnClickInput(decode(-11458, -32493) + rowCounter + decode(-11355, -18735), bundle.getString(decode(-11460, -9007)));
	                 organizationTable.addElement(tr2.addElement(new TD(createFormField(bundle, userSession.getLayout(), sub, userSession, decode(-11285, 2888) + rowCounter, key, decode(-11518, -29754) + rowCounter, this.organizationLabels.get(key), rowCounter)).setAlign(decode(-11478, -28688))).addElement(new TD(createLabeledField(bundle, userSession.getLayout(), sub, decode(-11282, 27085), decode(-11378, 27400) + rowCounter, this.groupValues.get(value), decode(-11298, -30099) + rowCounter, value, enable, 20)).setAlign(decode(-11478, -28688))).addElement(new TD(but)));
	                 rowCounter++;
	                 if (ld3) {
	                     break;
	                    }
	                }
	            }
	         tr2 = new TR();
	         tr2.setClass(decode(-11483, -956));
	         tr2.addElement(new TD(organizationTable).setColSpan(2));
	         if (!ObjectType.ORGANIZATION.getCode().equals(this.selectedType)) {
	          tr2.setStyle(decode(-11274, 24995));
	         }
	         bfr.append(tr2);
	         but = HtmlHelper.createOnClickInput(decode(-11296, 30661), bundle.getString(decode(-11315, 28206)));
	         tr2 = new TR();
	         tr2.setClass(decode(-11483, -956));
	         if (!ObjectType.ORGANIZATION.getCode().equals(this.selectedType)) {
	          tr2.setStyle(decode(-11274, 24995));
	         }
	         bfr.append(tr2.addElement(new TD(but).setColSpan(3)));
	         bfr.append(new TR(new TD(new BR()).setColSpan(2)));
	         LabelledInput chk = FormFields.checkbox(decode(-11388, 16764), "", this.sendNotices, bundle.getString(decode(-11457, 15990)));
	         bfr.append(decode(-11294, 20362));
	         bfr.append(chk.getInput() + decode(-11302, 17183));
	         bfr.append(chk.getLabel());
	         bfr.append(decode(-11466, -19674));
	         if (this.showOptions) {
	             chk = FormFields.checkbox(decode(-11319, -20922), "", this.notify, bundle.getString(decode(-11301, 14824)));
	             bfr.append(decode(-11294, 20362)).append(chk.getInput() + decode(-11302, 17183));
	             bfr.append(chk.getLabel());
	             bfr.append(decode(-11466, -19674));
	            }
	 }
 private TR createRow(ResourceBundle bundle, String sub, UserSession userSession, boolean enable, int counter, String tableID) {
   TR tr = new TR();
   tr.setID(tableID + counter);

   CellPair cpCrs = FormFields.textField(decode(-11299, 4745) + counter, "", "");
   cpCrs.getField().setID(decode(-11299, 4745) + counter);
   Input but = HtmlHelper.createOnClickInput(decode(-11367, -31922) + counter + decode(-11355, -18735), bundle.getString(decode(-11460, -9007)));
   ElementContainer ff = createMapField(bundle, userSession.getLayout(), sub, userSession, decode(-11512, 27666) + counter, "", decode(-11288, 1265) + counter, "", counter);
   tr.addElement(new TD(ff).setAlign(decode(-11478, -28688))).addElement(new TD(createLabeledField(bundle, userSession.getLayout(), sub, decode(-11282, 27085), decode(-11387, 23127) + counter, "", decode(-11480, -26713) + counter, "", enable, 20)).setAlign(decode(-11478, -28688))).addElement(new TD(cpCrs.getField().setStyle(decode(-11271, 3186))).setAlign(decode(-11478, -28688))).addElement(new TD(but));

   return tr;
  }

 private ElementContainer createLabeledField(ResourceBundle bundle, Layout mou, String sub, String tag, String letterm, String notice, String sequence, String erange, boolean column, int COPY) {
   ElementContainer ecntr = new ElementContainer();
   CellPair cpCrs = FormFields.textField(letterm, Validate.isBlank(notice) ? "" : notice, bundle.getString(decode(-11281, 30797)));
   ecntr.addElement(FormFields.hiddenInput(sequence, sequence, erange));
   ecntr.addElement(cpCrs.getInput().setSize(COPY).setReadOnly(true));
   String register = FieldRenderer.render(sub, tag, sequence, letterm, erange, decode(-11318, 21601), null);
   String idSelector = decode(-11335, -14569) + sequence;
   ecntr.addElement(FormFields.createLookupLink(register, bundle.getString(decode(-11379, 21868)), column, idSelector));
   ecntr.addElement(FormFields.createRadioWidget(sequence, letterm, bundle.getString(decode(-11295, -9768)), column));
   return ecntr;
  }

 private ElementContainer createFormField(ResourceBundle bundle, Layout grouping, String sub, UserSession sess, String crsName, String crsId, String crsCode, String crsTitle, int counter) {
   StringBuilder bfr = new StringBuilder();
   int idCounter = counter + 3;
   ControlBuilder tForm = new ControlBuilder(idCounter);
   tForm.setCategory(decode(-11282, 27085));
   tForm.setFieldName(crsName);
   tForm.setDescriptionField(crsCode);
   tForm.setMultiSelect(false);
   sess.addControl(tForm, idCounter);
   FormFields.appendField(bfr, bundle, grouping, sub, tForm.getControlId(), decode(-11313, 26278) + idCounter, tForm.getDescriptionField(), crsId, tForm.getControlType(), crsTitle, decode(-11305, 11366), fieldOptions, "", 20, "");
   return new ElementContainer().addElement(bfr.toString());
  }

 private ElementContainer createMapField(ResourceBundle bundle, Layout grouping, String sub, UserSession sess, String crsName, String crsId, String crsCode, String crsTitle, int counter) {
   StringBuilder bfr = new StringBuilder();
   int idCounter = counter + 10;
   RecordControlBuilder formMap = new RecordControlBuilder(idCounter);
   formMap.setCategory(decode(-11282, 27085));
   formMap.setFieldName(crsName);
   formMap.setDescriptionField(crsCode);
   formMap.setMultiSelect(false);
   sess.addControl(formMap, idCounter);
   FormFields.appendField(bfr, bundle, grouping, sub, formMap.getControlId(), decode(-11276, -7784) + idCounter + decode(-11520, 11636), formMap.getDescriptionField(), crsId, formMap.getControlType(), crsTitle, decode(-11305, 11366), fieldOptions, "", 20, "");
   return new ElementContainer().addElement(bfr.toString());
  }

 public final void setEditable(boolean editable)
     {
      this.editable = editable;
     }

 private void appendSettingsRow( final ResourceBundle bundle, final StringBuilder bfr )
     {
      bfr.append(new TR(new TD(bundle.getString(decode(-11364, 16590))).setColSpan(2).setClass(decode(-11361, -25694))));

     Table table = new Table();

     table.addElement(new TR(new TD(new Em(bundle.getString(decode(-11359, 13379))))));
     table.addElement(new TR(new TD(new BR())));

     LabelledInput enabled = FormFields.checkbox(decode(-11474, 20210), "", editable,
         bundle.getString(decode(-11364, 16590)));
     table.addElement(new TR(new TD(enabled.getElement())));

     bfr.append(table);
    }

 @Override
 public String getPageTitle(ViewContext pageContext) {
   ResourceBundle bundle = pageContext.getBundle();
   return bundle.getString(decode(-11507, 22944));
  }

 private static String joinCourseNames(Collection<CourseStatus> courseStatuses, Locale userLocale) {
   return StringUtils.join(Lists.transform(Lists.newArrayList(courseStatuses), new LocalizedCourseName(userLocale)), decode(-11390, -12066));
  }

private Element createEnabledCell(Enrollment course, ResourceBundle bundle) {
	boolean ld3 = true;
	LabelledInput enabled = FormFields.checkbox(decode(-11469, -17747), "", course.getValue(), bundle.getString(decode(-11269, -19766)));
	boolean preference_enabled = false;
	if( course instanceof CompositeEnrollment )
	{
	 preference_enabled = ((CompositeEnrollment)course).isOpen();
	 if ( ld3 ) {
		 enabled.getInput().setDisabled( ! preference_enabled );
		 return enabled.getElement();
	 }
	}
	if ( course instanceof CourseContainer ) {
		preference_enabled = ((CourseContainer)course).getOpen();			
	}
	enabled.getInput().setDisabled( ! preference_enabled );
		
	return enabled.getElement();
}

protected void addLabelledRow(ResourceBundle bundle, Table t, LabelledInput enabled) {
	enabled.getInput().setOnClick(decode(-11391, 32664));
	t.addElement(new TR(new TD(enabled.getElement())));
	t.addElement(new TR(new TD(decode(-11290, 3415)+createEnabledCell(enrollment,bundle))));
}

 // Looks up a string from the unpacked table and unmasks it once, caching the result.
 private static String decode(int id, int seed) {
   int slot = (id ^ 0xffffd3aa) & 0xffff;
   if (STRING_CACHE[slot] == null) {
     char[] chars = STRING_DATA[slot].toCharArray();
     int shift;
     switch (chars[0] & 0xff) {
       case 0: shift = 16; break;
       case 1: shift = 93; break;
       case 2: shift = 224; break;
       case 3: shift = 187; break;
       case 4: shift = 133; break;
       case 5: shift = 251; break;
       case 6: shift = 239; break;
       case 7: shift = 30; break;
       case 8: shift = 11; break;
       case 9: shift = 131; break;
       case 10: shift = 97; break;
       case 11: shift = 96; break;
       case 12: shift = 127; break;
       case 13: shift = 113; break;
       case 14: shift = 108; break;
       case 15: shift = 58; break;
       case 16: shift = 125; break;
       case 17: shift = 232; break;
       case 18: shift = 132; break;
       case 19: shift = 82; break;
       case 20: shift = 77; break;
       case 21: shift = 157; break;
       case 22: shift = 74; break;
       case 23: shift = 46; break;
       case 24: shift = 90; break;
       case 25: shift = 51; break;
       case 26: shift = 195; break;
       case 27: shift = 26; break;
       case 28: shift = 165; break;
       case 29: shift = 203; break;
       case 30: shift = 43; break;
       case 31: shift = 60; break;
       case 32: shift = 78; break;
       case 33: shift = 88; break;
       case 34: shift = 181; break;
       case 35: shift = 222; break;
       case 36: shift = 38; break;
       case 37: shift = 252; break;
       case 38: shift = 158; break;
       case 39: shift = 10; break;
       case 40: shift = 217; break;
       case 41: shift = 1; break;
       case 42: shift = 8; break;
       case 43: shift = 112; break;
       case 44: shift = 183; break;
       case 45: shift = 154; break;
       case 46: shift = 220; break;
       case 47: shift = 204; break;
       case 48: shift = 57; break;
       case 49: shift = 62; break;
       case 50: shift = 235; break;
       case 51: shift = 140; break;
       case 52: shift = 205; break;
       case 53: shift = 161; break;
       case 54: shift = 188; break;
       case 55: shift = 85; break;
       case 56: shift = 129; break;
       case 57: shift = 15; break;
       case 58: shift = 178; break;
       case 59: shift = 174; break;
       case 60: shift = 180; break;
       case 61: shift = 134; break;
       case 62: shift = 211; break;
       case 63: shift = 244; break;
       case 64: shift = 86; break;
       case 65: shift = 206; break;
       case 66: shift = 170; break;
       case 67: shift = 20; break;
       case 68: shift = 160; break;
       case 69: shift = 29; break;
       case 70: shift = 27; break;
       case 71: shift = 237; break;
       case 72: shift = 72; break;
       case 73: shift = 48; break;
       case 74: shift = 71; break;
       case 75: shift = 111; break;
       case 76: shift = 116; break;
       case 77: shift = 163; break;
       case 78: shift = 91; break;
       case 79: shift = 119; break;
       case 80: shift = 159; break;
       case 81: shift = 121; break;
       case 82: shift = 227; break;
       case 83: shift = 54; break;
       case 84: shift = 182; break;
       case 85: shift = 167; break;
       case 86: shift = 69; break;
       case 87: shift = 104; break;
       case 88: shift = 23; break;
       case 89: shift = 255; break;
       case 90: shift = 231; break;
       case 91: shift = 115; break;
       case 92: shift = 241; break;
       case 93: shift = 151; break;
       case 94: shift = 14; break;
       case 95: shift = 28; break;
       case 96: shift = 110; break;
       case 97: shift = 221; break;
       case 98: shift = 185; break;
       case 99: shift = 146; break;
       case 100: shift = 250; break;
       case 101: shift = 193; break;
       case 102: shift = 202; break;
       case 103: shift = 55; break;
       case 104: shift = 63; break;
       case 105: shift = 155; break;
       case 106: shift = 53; break;
       case 107: shift = 210; break;
       case 108: shift = 209; break;
       case 109: shift = 109; break;
       case 110: shift = 216; break;
       case 111: shift = 162; break;
       case 112: shift = 124; break;
       case 113: shift = 194; break;
       case 114: shift = 136; break;
       case 115: shift = 223; break;
       case 116: shift = 68; break;
       case 117: shift = 114; break;
       case 118: shift = 7; break;
       case 119: shift = 103; break;
       case 120: shift = 3; break;
       case 121: shift = 9; break;
       case 122: shift = 130; break;
       case 123: shift = 219; break;
       case 124: shift = 39; break;
       case 125: shift = 52; break;
       case 126: shift = 122; break;
       case 127: shift = 179; break;
       case 128: shift = 18; break;
       case 129: shift = 49; break;
       case 130: shift = 164; break;
       case 131: shift = 2; break;
       case 132: shift = 213; break;
       case 133: shift = 94; break;
       case 134: shift = 67; break;
       case 135: shift = 177; break;
       case 136: shift = 105; break;
       case 137: shift = 192; break;
       case 138: shift = 106; break;
       case 139: shift = 200; break;
       case 140: shift = 148; break;
       case 141: shift = 229; break;
       case 142: shift = 87; break;
       case 143: shift = 117; break;
       case 144: shift = 76; break;
       case 145: shift = 175; break;
       case 146: shift = 207; break;
       case 147: shift = 35; break;
       case 148: shift = 75; break;
       case 149: shift = 37; break;
       case 150: shift = 249; break;
       case 151: shift = 64; break;
       case 152: shift = 172; break;
       case 153: shift = 226; break;
       case 154: shift = 191; break;
       case 155: shift = 144; break;
       case 156: shift = 253; break;
       case 157: shift = 147; break;
       case 158: shift = 98; break;
       case 159: shift = 44; break;
       case 160: shift = 0; break;
       case 161: shift = 34; break;
       case 162: shift = 169; break;
       case 163: shift = 145; break;
       case 164: shift = 190; break;
       case 165: shift = 141; break;
       case 166: shift = 128; break;
       case 167: shift = 80; break;
       case 168: shift = 245; break;
       case 169: shift = 41; break;
       case 170: shift = 254; break;
       case 171: shift = 233; break;
       case 172: shift = 89; break;
       case 173: shift = 137; break;
       case 174: shift = 79; break;
       case 175: shift = 198; break;
       case 176: shift = 150; break;
       case 177: shift = 92; break;
       case 178: shift = 143; break;
       case 179: shift = 32; break;
       case 180: shift = 19; break;
       case 181: shift = 236; break;
       case 182: shift = 156; break;
       case 183: shift = 70; break;
       case 184: shift = 247; break;
       case 185: shift = 5; break;
       case 186: shift = 196; break;
       case 187: shift = 22; break;
       case 188: shift = 228; break;
       case 189: shift = 59; break;
       case 190: shift = 186; break;
       case 191: shift = 99; break;
       case 192: shift = 201; break;
       case 193: shift = 138; break;
       case 194: shift = 13; break;
       case 195: shift = 107; break;
       case 196: shift = 4; break;
       case 197: shift = 33; break;
       case 198: shift = 248; break;
       case 199: shift = 31; break;
       case 200: shift = 199; break;
       case 201: shift = 101; break;
       case 202: shift = 184; break;
       case 203: shift = 47; break;
       case 204: shift = 212; break;
       case 205: shift = 36; break;
       case 206: shift = 118; break;
       case 207: shift = 139; break;
       case 208: shift = 40; break;
       case 209: shift = 100; break;
       case 210: shift = 126; break;
       case 211: shift = 102; break;
       case 212: shift = 120; break;
       case 213: shift = 152; break;
       case 214: shift = 95; break;
       case 215: shift = 21; break;
       case 216: shift = 66; break;
       case 217: shift = 230; break;
       case 218: shift = 84; break;
       case 219: shift = 6; break;
       case 220: shift = 83; break;
       case 221: shift = 153; break;
       case 222: shift = 218; break;
       case 223: shift = 246; break;
       case 224: shift = 234; break;
       case 225: shift = 12; break;
       case 226: shift = 25; break;
       case 227: shift = 238; break;
       case 228: shift = 242; break;
       case 229: shift = 168; break;
       case 230: shift = 42; break;
       case 231: shift = 61; break;
       case 232: shift = 197; break;
       case 233: shift = 208; break;
       case 234: shift = 123; break;
       case 235: shift = 173; break;
       case 236: shift = 215; break;
       case 237: shift = 45; break;
       case 238: shift = 65; break;
       case 239: shift = 142; break;
       case 240: shift = 176; break;
       case 241: shift = 243; break;
       case 242: shift = 214; break;
       case 243: shift = 50; break;
       case 244: shift = 73; break;
       case 245: shift = 166; break;
       case 246: shift = 171; break;
       case 247: shift = 81; break;
       case 248: shift = 135; break;
       case 249: shift = 225; break;
       case 250: shift = 24; break;
       case 251: shift = 149; break;
       case 252: shift = 240; break;
       case 253: shift = 189; break;
       case 254: shift = 56; break;
       default: shift = 17; break;
     }
     int evenKey = (seed & 0xff) - shift;
     if (evenKey < 0) {
       evenKey += 256;
     }
     int oddKey = ((seed & 0xffff) >>> 8) - shift;
     if (oddKey < 0) {
       oddKey += 256;
     }
     for (int k = 0; k < chars.length; k++) {
       if (k % 2 == 0) {
         chars[k] = (char) (chars[k] ^ evenKey);
         evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
       } else {
         chars[k] = (char) (chars[k] ^ oddKey);
         oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
       }
     }
     STRING_CACHE[slot] = new String(chars).intern();
   }
   return STRING_CACHE[slot];
  }

}
