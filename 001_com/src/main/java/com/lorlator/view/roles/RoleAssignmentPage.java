package com.lorlator.view.roles;

import com.lorlator.editor.Language;
import com.lorlator.selector.UserSelector;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.display2.placeholder.Placeholder;
import com.lorlator.appl.display2.ReportStrings;
import com.lorlator.appl.display2.Assignee;
import com.lorlator.appl.display2.MessageRouter;
import com.lorlator.appl.display2.TemplateText;
import com.lorlator.appl.display2.RecipientType;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.core.UserSession;
import com.lorlator.html.HtmlFactory;
import com.lorlator.config.app.AppSettings;
import com.lorlator.screen.FieldRenderer;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.FormFields;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.NoticeWriter;
import com.lorlator.util.RecipientSet;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.PageWriter;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.HtmlText;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.session.PermissionRecord;
import com.lorlator.util.session.SessionEditor;
import com.lorlator.util.session.ListSelection;
import com.lorlator.util.view.PageSections;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ContentPage;
import com.lorlator.view.widget.CheckboxField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

public final class RoleAssignmentPage extends ContentPage {
  static final boolean ENABLED = true;;
  
  private final com.lorlator.appl.keyfunctions.Permission data;
  private final boolean showHeader;
  private final String domainKey;
  private final ObjectPermission permissions;
  private final int selectedType;
  private final RecipientSet template;
  private final List<ReportStrings> entries;
  private final boolean isNew;
  private final boolean isBulk;
  private final boolean isGlobal;
  private final int targetId;
  private final boolean isDefault;
  private final List<Placeholder> rules;
  
  public static final int MODE_SINGLE = 1;
  public static final int MODE_MULTIPLE = 2;
  public static final int MODE_DEFAULT = 3;
  private static final RecipientType[] roles;
  
  public RoleAssignmentPage(com.lorlator.appl.keyfunctions.Permission signatureData, ObjectPermission perms, boolean isNew, boolean showHeader, String domainKey, int mode, RecipientSet context, List<ReportStrings> entries, boolean isGlobal, boolean isBulk, int targetId, List<Placeholder> rules) {
    super(isGlobal?"":decodeString(-24960, 3926),decodeString(-25043, 3774),decodeString(-24985, 2515));
    this.data = signatureData;
    this.isDefault = !isGlobal && targetId == Language.DEFAULT.getId();
    this.permissions = perms;
    this.isNew = isNew;
    this.showHeader = showHeader;
    this.domainKey = domainKey;
    this.selectedType = normalizeMode(mode);
    this.template = context;
    this.entries = entries;
    this.isBulk = isBulk;
    this.isGlobal = isGlobal;
    this.targetId = targetId;
    this.rules = rules;
  }

  private static final int normalizeMode(int mode) {
    switch(mode) {
    case MODE_SINGLE: return MODE_SINGLE;
    case MODE_MULTIPLE: return MODE_MULTIPLE;
    case MODE_DEFAULT: default: return MODE_DEFAULT;
    }
  }

  @Override
  protected void formatHTMLHeader(ViewContext c) {
    super.formatHTMLHeader(c);
    StringBuilder buf = c.getPageBuffer();
    buf.append(getComponents().dialog().getScriptsElement(c));
    this.addHeaderInclude(c, decodeString(-25039, -18004));
    boolean topShell = !c.getContextManager().getSession().getRole().equals(decodeString(-24978, 26641)) && this.contextDialog!=null;
    if(topShell) {
      String html = DocumentRenderer.render(c.getDocumentRoot(),c.getLayout(),c.getLocale(),false,false,false,null,true,false);
      buf.append(html);
    }
  }
  
  public static final String buildStyleBlock() {
    StringBuilder buf = new StringBuilder();
    PageWriter.open(buf);
    buf.append(decodeString(-24935, -3624));
    buf.append(decodeString(-24945, 21797)).append(decodeString(-25051, 13408)).append(decodeString(-25030, -10903));
    buf.append(decodeString(-25051, 13408)).append(decodeString(-25040, -30378));
    PageWriter.close(buf);
    return buf.toString();
  }
  
  private Div buildHelpDiv(ResourceBundle msg) {
    Div elem = new Div();
    elem.setID(decodeString(-25088, 32591));
    elem.setStyle(decodeString(-25015, 31908));
    elem.setTitle(msg.getString(decodeString(-24965, -16344)));
    elem.addElement(HtmlFactory.textParagraph(msg.getString(decodeString(-25060, -28956))));
    return elem;
  }
  
  @Override
  protected final void formatContent(ViewContext c) {
  	final boolean debugMode = isDebugMode();
    ResourceBundle msg = c.getBundle();
	StringBuilder buf = c.getPageBuffer();
	final boolean topShell = !c.getContextManager().getSession().getRole().equals(decodeString(-24978, 26641)) && this.contextDialog!=null;
	if(this.showHeader) {
		buf.append(buildStyleBlock());
	}
	Object html = null;
	String submitCommand;
	if(isNew) submitCommand = decodeString(-24913, -5367);
	else if(isBulk||this.isGlobal) {
      submitCommand = decodeString(-25079, -3476);
    } else submitCommand = decodeString(-24920, -20477);
	
    buf.append(HtmlUtil.contextFields(c));
    buf.append(new Input().setType(decodeString(-25027, -20244)).setName(decodeString(-24996, -6806)).setValue(submitCommand));
    buf.append(new Input().setType(decodeString(-25027, -20244)).setName(decodeString(-24999, 718)).setValue(selectedType));
    {
      Input in = new Input();
      in.setName(decodeString(-24988, -4553))
      .setType(decodeString(-25027, -20244));
      String v = data.getId();
      if(v != null) {
        in.setValue(v);
      }
      buf.append(in.toString());
    }
    buf.append(new Input().setName(decodeString(-25036, -11018)).setType(decodeString(-25027, -20244)).toString());
    buf.append(new Input().setName(decodeString(-25011, 12004)).setType(decodeString(-25027, -20244)).toString());

    Table t = new Table().setBorder(0).setWidth(decodeString(-24906, -24529)).setCellPadding(0).setCellSpacing(0);
    t.setClass(decodeString(-25046, 25242));
    if(!isGlobal) {
      TR row1 = new TR();
      TR row2 = new TR();
      TR row3 = new TR();
      TD cel1 = new TD().setWidth(decodeString(-24906, -24529));
      TD cel2 = new TD().setWidth(decodeString(-24906, -24529));
      TD cel3 = new TD().setWidth(decodeString(-24906, -24529));
      addScopeRow(cel3,cel1,cel2,msg);
      row1.addElement(cel3);
      row2.addElement(cel1);
      row3.addElement(cel2);
      t.addElement(row1);
      t.addElement(row2);
      t.addElement(row3);
      
      //user profile
      TR row4 = new TR();
      TR row5 = new TR();
      TD cel4 = new TD().setWidth(decodeString(-24906, -24529));
      TD cel5 = new TD().setWidth(decodeString(-24906, -24529));
      addUserRow(cel4,cel5,msg,c);
      row4.addElement(cel4);
      row5.addElement(cel5);
      t.addElement(row4);
      t.addElement(row5);
      
      TR row6 = new TR();
      TR row7 = new TR();
      TD cel6 = new TD().setWidth(decodeString(-24906, -24529));
      TD cel7 = new TD().setWidth(decodeString(-24906, -24529));
      addRoleRow(cel6,cel7,msg);
      row6.addElement(cel6);
      row7.addElement(cel7);
      t.addElement(row6);
      t.addElement(row7);
  
      //Role matrix
      TR row8 = new TR();
      TR row9 = new TR();
      TD cel8 = new TD().setWidth(decodeString(-24906, -24529));
      TD cel9 = new TD().setWidth(decodeString(-24906, -24529));
      addRoleMatrixRow(cel8,cel9,msg,c);
      row8.addElement(cel8);
      row9.addElement(cel9);
      t.addElement(row8).addElement(row9).setBorder(0);
    }
      
	  TR row10 = new TR();
	  TR row11 = new TR();
	  TD cel10 = new TD().setWidth(decodeString(-24906, -24529));
	  TD cel11 = new TD().setWidth(decodeString(-24906, -24529));
      //Name
    addNameRow(cel10,cel11,c.getContextManager().getSettings(),msg,true,topShell,c.getLocale());
    row10.addElement(cel10);
    row11.addElement(cel11);
    t.addElement(row10);
    t.addElement(row11);
    
    if(!isGlobal) {
      //directory row
      TR row12 = new TR();
      TR row13 = new TR().setVAlign(decodeString(-25065, -1753));
      TD cel12 = new TD().setWidth(decodeString(-24906, -24529));
      TD cel13 = new TD().setWidth(decodeString(-24906, -24529));
      addDirectoryRow(cel12,cel13,msg,c);
      row12.addElement(cel12);
      row13.addElement(cel13);
      t.addElement(row12);
      t.addElement(row13);
      
      //email
      TR row14 = new TR();
      TR row15 = new TR().setVAlign(decodeString(-25065, -1753));
      TD cel14 = new TD().setWidth(decodeString(-24906, -24529));
      TD cel15 = new TD().setWidth(decodeString(-24906, -24529));
      addEmailRow(cel14,cel15,msg,c);
      row14.addElement(cel14);
      row15.addElement(cel15);
      
      TR row16 = new TR();
      TD cel16 = new TD().setWidth(decodeString(-24906, -24529));
      Table tb2 = new Table();
      TR row17 = new TR();
      TD cel17 = new TD();
      cel17.addElement(msg.getString(decodeString(-25014, 29038))+decodeString(-25070, 3393));
      row17.addElement(cel17);
      TD cel18 = new TD();
      String chid = isNew? c.getLogicalDomain().getId() : data.getDomainId();
      boolean isDomainOwner = c.assignment().isPresent()?c.assignment().get().isRestricted():false;
      ownerLink: {
        if(isDomainOwner) {
          cel18.addElement(c.getContextManager().getDomainDirectory().render(chid,false));
          if(debugMode) {
            break ownerLink;
          }
          ViewContext.logWarning(decodeString(-24922, 4503));
        }
        cel18.addElement(c.getContextManager().getDomainDirectory().find(chid).getDisplayName());
        cel18.addElement(new Input().setType(decodeString(-24998, 28613)).setName(decodeString(-24937, 5364)).setValue(chid));
      }
      row17.addElement(cel18);
      tb2.addElement(row17);
      cel16.addElement(tb2);
      row16.addElement(cel16);
      t.addElement(row14).addElement(row15).addElement(row16);
    
      //template
      if(template != null) {
        TR row18 = new TR();
        TR row19 = new TR().setVAlign(decodeString(-25065, -1753));
        TD cel20 = new TD().setWidth(decodeString(-24906, -24529));
        TD cel21 = new TD().setWidth(decodeString(-24906, -24529));
        addBlockRow(cel20,cel21,msg);
        row18.addElement(cel20);
        row19.addElement(cel21);
        t.addElement(row18).addElement(row19);
      }
    }
    buf.append(t);
    buf.append(this.buildHelpDiv(msg));
  }

  @Override
  protected final void formatHeading(ViewContext c) {
    StringBuilder buf = c.getPageBuffer();
    buf.append(getTitle(c));
  }

  @Override
  protected String getTitle(ViewContext c) {
    return c.getResourceString(decodeString(-25061, -3849));
  }

  @Override
  protected boolean hasNoEntries() {
    return this.entries == null;
  }

  @Override
  protected final void formatActionBar(ViewContext c) {
    ResourceBundle msg = c.getBundle();
    Table mainTable;
    TR buttonRow;
    Input button;
    final boolean devMode = isDebugDisabled();
    
    AccessRights accessRights = c.getUserSession().getAccessRights();
    boolean isEditor = accessRights.can(AccessRight.EMAIL_TEMPLATE_EDITOR) && permissions.canModify();
    boolean isAdmin = accessRights.canEdit(AccessRight.EMAIL_TEMPLATE_EDITOR) && permissions.canDelete();
    
    mainTable = new Table().setWidth(decodeString(-24906, -24529)).setBorder(0).setCellPadding(0).setCellSpacing(0);
    buttonRow = new TR();
    
    addAccessRow(buttonRow,decodeString(-24995, -17138),decodeString(-24865, 14992),msg.getString(decodeString(-25004, -27455)),decodeString(-24903, 7460),isEditor);
    if(!isGlobal) {
      addAccessRow(buttonRow,decodeString(-24995, -17138),decodeString(-24930, -9792),msg.getString(decodeString(-24970, -9535)),decodeString(-24903, 7460),isEditor);
    }
    addAccessRow(buttonRow,decodeString(-24993, 10839),decodeString(-24909, 4198),msg.getString(decodeString(-25016, -4435)),decodeString(-25034, -15692)+c.getBaseUrl()+decodeString(-25083, 5105)+decodeString(-25081, -32310)+decodeString(-24987, -2353),isAdmin);
    if(!isGlobal) {
      addAccessRow(buttonRow,decodeString(-24993, 10839),decodeString(-25069, -13458),msg.getString(decodeString(-24994, 10108)),decodeString(-24866, -16634)+c.getBaseUrl()+decodeString(-25083, 5105)+decodeString(-24961, -13577)+""+decodeString(-24988, -4553)+""+data.getId()+decodeString(-24987, -2353),isAdmin);
    }

    //submit button
    TD submitCol = new TD().setAlign(decodeString(-24901, 8428)).setWidth(decodeString(-25024, 5530));
    submit: {
      if((!isDefault || data.isReadOnly()) && (isGlobal || entries!=null && entries.get(0).languageId != targetId)) {
        button = new Input().setName(decodeString(-25062, -2214)).setType(decodeString(-24993, 10839)).setValue(msg.getString(decodeString(-25041, -29309)));
        button.setOnClick(decodeString(-24902, 18682));
        button.setClass(decodeString(-24993, 10839));
        button.setDisabled(isNew || isBulk || !isEditor || isDefault && data.isReadOnly());
        submitCol.addElement(button);
        if(!devMode) {
          break submit;
        }
      }
      button = new Input().setName(decodeString(-25028, -19654))
          .setType(decodeString(-24993, 10839)).setValue(msg.getString(decodeString(-25052, -7343)));
      button.setOnClick(decodeString(-24991, 2785));
      button.setClass(decodeString(-24993, 10839));
      button.setDisabled(isNew||isBulk||!isEditor||data.isReadOnly());
      submitCol.addElement(button);
    }
    
    buttonRow.addElement(submitCol);
    mainTable.addElement(buttonRow);
    c.getPageBuffer().append(mainTable);
    if(ViewContext.getMarker() != null)this.setDebugMode(!devMode);
  }
  
  private final void addRoleRow(TD c1, TD c2, ResourceBundle msg) {
    c1.addElement(msg.getString(decodeString(-24966, -29057))).setWidth(decodeString(-24906, -24529)).setClass(decodeString(-24921, -23049));
    CheckboxField role = HtmlUtil.checkboxField(decodeString(-25019, 5246), BooleanStrings.toYesNo(true), data.getSystemOnly().booleanValue(), msg.getString(decodeString(-24928, -822)));
    role.input().setOnChange(decodeString(-24955, -6059));
    c2.addElement(role.element());
  }
  
  private final void addUserRow(TD c1, TD c2, ResourceBundle msg, ViewContext c) {
    c1.addElement(msg.getString(decodeString(-24948, -1287))).setWidth(decodeString(-24906, -24529)).setClass(decodeString(-24921, -23049));
    c2.addElement(msg.getString(decodeString(-24868, -28451)));
    c2.addElement(new BR());
    Table nestUsr = new Table();
    nestUsr.setBorder(0);
    nestUsr.setWidth(decodeString(-24906, -24529));
    TR nestTr = new TR().setVAlign(decodeString(-25065, -1753));
    nestUsr.addElement(nestTr);
    TD nestTd = new TD().setColSpan(5).setVAlign(decodeString(-25065, -1753));
    nestTr.addElement(nestTd);
    String userId = data.getUserListId();
    String userValue = data.getUserListDescription();
    UserName uData = data.getUserListName();
    UserSelector form = new UserSelector(decodeString(-24989, 20238), decodeString(-25038, -15483), decodeString(-24943, 32362), decodeString(-24967, -13163), msg.getString(decodeString(-24871, -1723)), false, true);
    c.getUserSession().putSelector(form, decodeString(-24989, 20238));
    StringBuilder buf = new StringBuilder();
    FormFields.appendUserSelector(buf, msg, "", form, decodeString(-25003, -1424), userValue, userId, userValue, true, decodeString(-24901, 8428), c, null, decodeString(-24952, 19210), c.getContextManager().getNameFormatter().formatForTooltip(uData, msg));
    nestTd.addElement(buf.toString());
    c2.addElement(nestUsr);
  }
  
  private final void addRoleMatrixRow(TD c1, TD c2, ResourceBundle msg, ViewContext c) {
    boolean demo = isDebugMode();
    c1.addElement(msg.getString(decodeString(-24986, -9740))).setWidth(decodeString(-24906, -24529)).setClass(decodeString(-24921, -23049));
    c2.addElement(msg.getString(decodeString(-25032, 5369)));
    c2.addElement(new BR());
    Table nestUsrMatrix = new Table();
    nestUsrMatrix.setBorder(0);
    nestUsrMatrix.setWidth(decodeString(-24906, -24529));
    TR nestTrMatrix = new TR();
    TD cMatrix1 = new TD();
    cMatrix1.setWidth(decodeString(-24907, -795)).setAlign(decodeString(-24983, 19413));
    TD cMatrix2 = new TD();
    cMatrix2.setWidth(decodeString(-24947, -24529)).addElement(msg.getString(decodeString(-25056, 30122))).setAlign(decodeString(-24983, 19413));
    TD cMatrix3 = new TD();
    cMatrix3.setWidth(decodeString(-24947, -24529)).addElement(msg.getString(decodeString(-24974, -16030))).setAlign(decodeString(-24983, 19413));
    TD cMatrix4 = new TD();
    cMatrix4.setWidth(decodeString(-24947, -24529)).addElement(msg.getString(decodeString(-25010, 10452))).setAlign(decodeString(-24983, 19413));
    TD cMatrix5 = new TD();
    cMatrix5.setWidth(0);
    
    nestTrMatrix.addElement(cMatrix1);
    nestTrMatrix.addElement(cMatrix2);
    nestTrMatrix.addElement(cMatrix3);
    nestTrMatrix.addElement(cMatrix4);
    nestTrMatrix.addElement(cMatrix5);
    nestUsrMatrix.addElement(nestTrMatrix);

    for(RecipientType t: roles) {
        addRoleMatrixEntry(nestUsrMatrix
                ,t.getLabel(msg)
                ,t.getFieldName()
                ,t.getSetting(data)
                ,null);
      if(!demo) break;
    }
  

    addRoleMatrixEntry(nestUsrMatrix
        ,msg.getString(decodeString(-24923, -19389))
        ,RecipientType.SPECIFIC_USER.getFieldName()
        ,data.getSpecificUserSetting()
        ,null);
  
    //group
    TR specGroupRow = new TR().setVAlign(decodeString(-25065, -1753));
    nestUsrMatrix.addElement(specGroupRow);
    TD specGroupCol = new TD().setColSpan(5).setVAlign(decodeString(-25065, -1753));
    specGroupRow.addElement(specGroupCol);
    String grpId = data.getRecipientListId();
    String grpValue = data.getRecipientListDescription();
    UserName gData = data.getRecipientListName();
    UserSelector groupForm = new UserSelector(decodeString(-24944, 21635), decodeString(-25038, -15483), decodeString(-24990, 2246), decodeString(-24956, 22806), msg.getString(decodeString(-24871, -1723)), false, true);
    c.getUserSession().putSelector(groupForm, decodeString(-24944, 21635));
    StringBuilder grpBuf = new StringBuilder();
    FormFields.appendUserSelector(grpBuf, msg, "", groupForm, decodeString(-25071, -25217), grpValue, grpId, grpValue, true, decodeString(-24901, 8428), c, null, decodeString(-24908, 22881), c.getContextManager().getNameFormatter().formatForTooltip(gData, msg));
    
    Table tmpTb = new Table();
    tmpTb.addElement(grpBuf.toString());
    specGroupCol.addElement(tmpTb);
    
    addRoleMatrixEntry(nestUsrMatrix
        ,msg.getString(decodeString(-25080, -11184))
        ,RecipientType.EXTERNAL_EMAILS.getFieldName()
        ,data.getExternalEmailSetting()
        ,null);
  
    TR tr9 = new TR();
    TD cel18 = new TD().setColSpan(5);
    tr9.addElement(cel18);
    Input ip3 = new Input();
    ip3.setType(decodeString(-24870, -10731)).setName(decodeString(-24997, -9166)).setSize(70).setMaxlength(85);
    String emailAddress = StringEscapeUtils.escapeHtml4(data.getExternalEmails());
    if(emailAddress != null) {
      ip3.setValue(emailAddress);
    }
    cel18.addElement(msg.getString(decodeString(-25007, -1196)));
    cel18.addElement(new BR());
    cel18.addElement(ip3);
    nestUsrMatrix.addElement(tr9);
    
    c2.addElement(nestUsrMatrix);
  }
  
  private final void addRoleMatrixEntry(Table t,String label,String key,String value,Element tipElem) {
    TR tr = new TR();
    TD tmpCol1 = new TD().setNoWrap(true);
    tmpCol1.addElement(label);
    TD tmpCol2 = new TD();
    tmpCol2.addElement(new Input().setType(decodeString(-24933, -26549)).setName(key).setValue("").setChecked("".equals(value))).setAlign(decodeString(-24983, 19413));
    TD tmpCol3 = new TD();
    tmpCol3.addElement(new Input().setType(decodeString(-24933, -26549)).setName(key).setValue("").setChecked("".equals(value)).setDisabled(data.getSystemOnly().booleanValue())).setAlign(decodeString(-24983, 19413));
    TD tmpCol6 = new TD();
    tmpCol6.addElement(new Input().setType(decodeString(-24933, -26549)).setName(key).setValue("").setChecked("".equals(value))).setAlign(decodeString(-24983, 19413));
    TD tmpCol4 = new TD();
    tmpCol4.addElement(tipElem);
    
    tr.addElement(tmpCol1);
    tr.addElement(tmpCol2);
    tr.addElement(tmpCol3);
    tr.addElement(tmpCol6);
    tr.addElement(tmpCol4);
    t.addElement(tr);
  }
  
  private final void addScopeRow(TD c1, TD c2, TD contentCell, ResourceBundle msg) {
    c1.addElement(domainKey == null?null:msg.getString(domainKey)).addElement(decodeString(-25009, 24910));
    c1.setClass(decodeString(-24925, -5401));
    c2.addElement(decodeString(-25009, 24910)).setClass(decodeString(-24921, -23049));
    Table detailsTable = new Table();
    TR detailsRow = new TR();
    TD detailsCell = new TD().addElement(msg.getString(decodeString(-25044, 16768)));
    TD detailsData = new TD().setAlign(decodeString(-24901, 8428));
    Input nameEntry = new Input().setType(decodeString(-24870, -10731)).setName(decodeString(-25048, -8890)).setMaxlength(100).setSize(50);
    nameEntry.setReadOnly(data.isReadOnly());
    String name = StringEscapeUtils.escapeHtml4(data.getName());
    if(name != null) {
      nameEntry.setValue(name);
    }
    detailsData.addElement(nameEntry);
    detailsData.addElement(new BR());
    detailsRow.addElement(detailsCell);
    detailsRow.addElement(detailsData);
    detailsTable.addElement(detailsRow);
    contentCell.addElement(detailsTable);
  }
  
  private final void addNameRow(TD c1, TD c2, AppSettings ctx, ResourceBundle msg, boolean isShown, boolean isTopFrame, Locale locale) {
    TemplateText slot = null;
    final boolean demo = isDebugMode();
    if(isBulk) {
      slot = data.createText();
      if(targetId != 0) {
        slot.setLanguageId(targetId);
        if(!demo) { slot.useDefaultLanguage(); }
      } else {
        slot.useDefaultLanguage();
      }
    } else {
      if(targetId != 0) {
        slot = data.getText(targetId);
      }
      if(slot == null) {
        Collection col = data.getTexts();
        if(col == null || col.isEmpty()) {
          slot = data.createText();
          slot.useDefaultLanguage();
        } else {
          slot = (TemplateText)col.iterator().next();
          if(!demo) {
            slot = data.createText();
            slot.useDefaultLanguage();
          }
        }
      }
    }


    c1.addElement(msg.getString(decodeString(-25054, 31887))).setClass(decodeString(-24921, -23049));
    c2.addElement(msg.getString(decodeString(-24916, 17864)));
    c2.addElement(new BR());
    Table tab5 = new Table().setWidth(decodeString(-24906, -24529)).setBorder(0);
    final MessageBundle bundle = new MessageBundle(Language.forId(targetId).getLocale(), null);
    legacyName: {
      if(isShown) {
        TR oldRole = new TR();
        TD oldRoleLabel = new TD().addElement(msg.getString(decodeString(-25012, -24026)));
        if(!isBulk && isGlobal) {
          oldRole.addElement(new Input().setType(decodeString(-25027, -20244)).setName(decodeString(-25022, 4539)).setValue(slot.getLanguageId()));
        }
        if(isDefault) {
          c2.addElement(new Input().setType(decodeString(-25027, -20244)).setName(decodeString(-25022, 4539)).setValue(slot.getLanguageId()));
        }
        TD oldRoleVal = new TD().setAlign(decodeString(-24901, 8428)).addElement(buildOptionsScript(bundle, isTopFrame));
        rendered: {
          if(isBulk) {
            oldRoleVal.addElement(BundleLookup.languageSelect(slot.getLanguageId(), slot.getAvailableLanguages(), msg.getLocale(),isDefault,false,false,false,data.getLanguages()));
            if(demo) {
              break rendered;
            }
          }
          oldRoleVal.addElement(BundleLookup.languageField(slot.getLanguageId(),msg.getLocale(),!isBulk && isGlobal || isDefault, isBulk?data.getLanguages():null));
        }
        oldRole.addElement(oldRoleLabel).addElement(oldRoleVal);
        tab5.addElement(oldRole);
        if(demo) {
          break legacyName;
        }
      }
      c2.addElement(new Input().setType(decodeString(-25027, -20244)).setName(decodeString(-25022, 4539)).setValue(slot.getLanguageId()));
    }

    
    TR nRole = new TR();
    TD nRoleLabel = new TD().addElement(msg.getString(decodeString(-25073, -29923)));
    TD nRoleVal = new TD().setAlign(decodeString(-24901, 8428)).addElement(buildOptionsScript(bundle, isTopFrame));

    Select customCombo = new Select().addElement(buildRoleOptions(msg)).setMultiple(false);
    customCombo.setOnChange(isTopFrame?decodeString(-24977, 4420):decodeString(-24950, -10101));
    customCombo.setName(decodeString(-24957, -7897));
    nRoleVal.addElement(customCombo);
    nRole.addElement(nRoleLabel).addElement(nRoleVal);
    TR nwRole = new TR();
    TD nwRoleLabel = new TD().addElement(msg.getString(decodeString(-25053, -6759)));
    TD nwRoleVal = new TD().setAlign(decodeString(-24901, 8428));
    Input name = (Input)new Input().setName(decodeString(-25074, 23836)).setSize(50).setMaxlength(255).setType(decodeString(-24910, -17394)).setID(decodeString(-24962, 22816));
    String subject = StringEscapeUtils.escapeHtml4(slot.getSubject());
    if(subject != null) {
      name.setValue(subject);
    }
    nwRoleVal.addElement(name);
    nwRole.addElement(nwRoleLabel).addElement(nwRoleVal);

    //notes
    TR r5 = new TR();
    TD notesCell = new TD().setColSpan(2);
    TextArea notes = FormFields.textArea(decodeString(-25008, -30104), StringEscapeUtils.escapeHtml4(slot.getBody()), 15, 57, "").getTextArea();
    notes.setID(decodeString(-25008, -30104));
    notes.setClass(decodeString(-24905, -31378));
    notes.setStyle(decodeString(-25058, -21200));
    notes.setOnSelect(decodeString(-25057, -22973));
    notes.setOnClick(decodeString(-25057, -22973));
    notes.setOnKeyUp(decodeString(-25057, -22973));
    Div r5div = new Div();
    r5div.setStyle(decodeString(-25047, -11363));
    r5div.addElement(msg.getString(decodeString(-24917, -14869)));
    notesCell.addElement(new BR()).addElement(r5div);
    notesCell.addElement(notes);
    TR r6 = new TR();
    addTemplateSelectRow(r6, ctx, msg,locale);
    
    r5.addElement(notesCell);
    tab5.addElement(nRole).addElement(nwRole).addElement(r5).addElement(r6);
    c2.addElement(tab5);
  }
  
  private Element buildSpacer(ResourceBundle msg) {
  	String spacer = "";
  	return HtmlUtil.emptyElement(spacer);
  }
  
  private final Option[] buildRoleOptions(ResourceBundle msg) {
    boolean demo = isDebugDisabled();
    Option opts[] = new Option[MessageRouter.getValues().length];
    for(int i=0;i<MessageRouter.getValues().length;i++) {
      Option op = new Option(MessageRouter.getValues()[i]).addElement(StringEscapeUtils.escapeHtml4(msg.getString(MessageRouter.getLabelKeys()[i])));
      opts[i]=op;
      if(demo) break;
    }
    
    return opts;
  }
  
  private final String buildOptionsScript(ResourceBundle msg,boolean isTopFrame) {
    boolean demo = isDebugMode();
    StringBuilder buf = new StringBuilder();
    PageWriter.open(buf);
    buf.append(decodeString(-24984, -29719));
    for(int j=0;j<MessageRouter.getValues().length;j++) {
      if(j>0) buf.append("");
      buf.append("");
      buf.append(HtmlText.replace(HtmlText.escape(msg.getString(MessageRouter.getValues()[j])),"\n",isTopFrame?decodeString(-24900, 30816):decodeString(-25029, 20475)));
      buf.append("");
      if(!demo) break;
    }
    buf.append(decodeString(-24931, -18531));
    PageWriter.close(buf);
    return buf.toString();
  }
  
  private final void addTemplateSelectRow(TR row, AppSettings context, ResourceBundle msg, Locale locale) {
    TD temp1 = new TD().setColSpan(3);
    row.addElement(temp1);
    temp1.addElement(msg.getString(decodeString(-25059, -11449))).addElement(decodeString(-25009, 24910));
    Option[] opts = buildTemplateOptions(context,msg,locale);
    Select drop = new Select().addElement(opts).setMultiple(false).setName(decodeString(-25068, 10945));
    Input button = new Input().setType(decodeString(-25001, -20090)).setValue(msg.getString(decodeString(-24924, -9155)));
    button.setClass(decodeString(-24993, 10839));
    button.setOnClick(decodeString(-24927, 8579));
    temp1.addElement(drop).addElement(buildSpacer(msg)).addElement(decodeString(-25009, 24910)).addElement(button);
  }
  
  private final void addDirectoryRow(TD c1, TD c2, ResourceBundle msg, ViewContext c) {
    c1.addElement(msg.getString(decodeString(-24975, 10854))).setClass(decodeString(-24921, -23049));
    c2.addElement(msg.getString(decodeString(-24869, -28908)));
    c2.addElement(new BR());
    String tu_uploadKey = decodeString(-24939, 7494);
    ListSelection multiUpload = new ListSelection(tu_uploadKey);
    multiUpload.setKind(decodeString(-25038, -15483));
    multiUpload.setSourceField(decodeString(-25050, 9281));
    multiUpload.setTargetField(decodeString(-25050, 9281));
    multiUpload.setMultiple(true);
    multiUpload.setSortable(true);
    multiUpload.setEnabled(true);
    c.getUserSession().putEditor(tu_uploadKey,multiUpload);
    c2.addElement(new Input().setType(decodeString(-24998, 28613)).setName(decodeString(-25050, 9281)));
    
    Table sharingOpts = new Table().setWidth(decodeString(-24906, -24529));
    TR optsRow1 = new TR().setVAlign(decodeString(-25065, -1753));
    TD linkCell = new TD().setVAlign(decodeString(-25065, -1753));
    TD dirColumn = new TD().setWidth(decodeString(-24953, 6034));

	String userScript = new StringBuilder(decodeString(-24992, -28316))
		.append(c.getBaseUrl())
		.append(decodeString(-24980, -27662))
		.append(decodeString(-24897, 29005))
		.append(decodeString(-24919, 1718))
		.append(decodeString(-24949, 29072)).toString();
  	A userLookup = new A().setHref(decodeString(-24946, 19939)).addElement(msg.getString(decodeString(-24934, 32756)));
  	userLookup.setOnClick(userScript);
  	
  	linkCell.addElement(userLookup);

  	A groupLookup = new A().setHref(decodeString(-24946, 19939)).addElement(msg.getString(decodeString(-25005, -20095)));
  	groupLookup.setOnClick(decodeString(-24969, -7601));
  	
  	linkCell.addElement(new BR()).addElement(new BR());
  	linkCell.addElement(groupLookup);
    
    optsRow1.addElement(linkCell).addElement(dirColumn);
    
    Select listWidget = new Select().setName(decodeString(-24918, -24475)).setMultiple(true).setSize(7);
    listWidget.setStyle(decodeString(-25058, -21200));
    listWidget.addElement(buildOwnerOptions());
    dirColumn.addElement(listWidget);
    
    sharingOpts.addElement(optsRow1);
    
    TR optsRow2 = new TR().setVAlign(decodeString(-25065, -1753));
    TD optRow2Col1 = new TD();
    optRow2Col1.setColSpan(2);
    optRow2Col1.addElement(HtmlUtil.checkboxField(decodeString(-24899, 21806), BooleanStrings.toYesNo(true), data.isNotifyEnabled(), msg.getString(decodeString(-24964, -19446))).element());
    optsRow2.addElement(optRow2Col1);
    sharingOpts.addElement(optsRow2);
    
    TR optsRow3 = new TR();
    optsRow3.setVAlign(decodeString(-25065, -1753));
    TD optsRow3Col1 = new TD();
    optsRow3Col1.setColSpan(2);
    optsRow3Col1.addElement(HtmlUtil.checkboxField(decodeString(-25086, -9061), BooleanStrings.toYesNo(true), data.isReminderEnabled(), msg.getString(decodeString(-24872, 19100))).element());
    optsRow3.addElement(optsRow3Col1);
    sharingOpts.addElement(optsRow3);
    c2.addElement(sharingOpts);
  }
  
  private final Option[] buildOwnerOptions() {
    boolean demo = isDebugMode();
    List<Assignee> targets = data.getAssignees();
    if(targets == null) { return new Option[0]; };
    Option opts[] = new Option[targets.size()];
    int index=0;
    for(Assignee indexRecord:targets) {
      Option record = new Option(indexRecord.getId()).addElement(StringEscapeUtils.escapeHtml4(indexRecord.getUser().getDisplayName()));
      opts[index++]=record;
      if(!demo) break;
    }
    return opts;
  }
  
  private final void addEmailRow(TD c1, TD c2, ResourceBundle msg, ViewContext c) {
    c1.addElement(msg.getString(decodeString(-24940, 14492))).setClass(decodeString(-24921, -23049));
    final boolean demoMode = isDebugDisabled();
    UserSession session = c.getUserSession();
    boolean allowed = session.getAccessRights().can(AccessRight.EMAIL_TEMPLATE_EDITOR) && permissions.canModify();
    session.putEditor(decodeString(-24938, 11399), (SessionEditor)null);
    if(allowed) {
      newEntry: {
        if(isNew) {
          c2.addElement(msg.getString(decodeString(-24904, 22140)));
          if(!demoMode) {
            break newEntry;
          }
        }
      
        c2.addElement(msg.getString(decodeString(-25045, 5086))+" ");
    	PermissionRecord link = new PermissionRecord(decodeString(-24938, 11399));
    	link.setTarget(data);
    	link.setName(data.getName());
        c.getUserSession().putEditor(decodeString(-24938, 11399), link);
        StringBuilder linkBuf = new StringBuilder();
        HtmlUtil.appendLinks(msg, linkBuf, c.getBaseUrl(), decodeString(-24942, 2603), decodeString(-24940, 14492));
        c2.addElement(linkBuf.toString());
        
        if(demoMode) {
          c2.addElement(msg.getString(decodeString(-25000, -1906)));
        }
      }
    } else {
      c2.addElement(msg.getString(decodeString(-25000, -1906)));
    }
    c2.addElement(new BR()).addElement(new BR());
  }
  
  @Override
  protected final void formatClosing(ViewContext c) {
    final StringBuilder buf = c.getPageBuffer();
    addScript(buf,c.getBundle());
    buf.append(decodeString(-25031, 3189))
    .append(decodeString(-25067, 5695))
    .append(c.getBaseUrl())
    .append(decodeString(-24941, -19386));
  }

  @Override
  protected final void formatScripts(ViewContext c) {
    final StringBuilder buf = c.getPageBuffer();
    buf.append(decodeString(-25035, 19056));
  }

  @Override
  protected void formatEntries(ViewContext c) {
  	final boolean demo = isDebugDisabled();
    final StringBuilder buf = c.getPageBuffer();
    final ResourceBundle msg = c.getBundle();
    if(this.entries == null) {
      buf.append(msg.getString(decodeString(-24914, 15689))).append(decodeString(-24973, 7164));
      if(!demo) return;
    }
    if(entries.get(0).languageId == Language.DEFAULT.getId()) {
      ReportStrings workflowHeading = entries.get(0);
      String headingText = workflowHeading.text;
      workflowHeading.text = new StringBuilder().append(headingText).append(decodeString(-24982, 15563)).append(msg.getString(decodeString(-24951, -8807))).append("").toString();
    }
    PageSections.writeTemplateList(c, this.targetId, this.entries);
  }

  public static String buildLink(String origId,String targetId,String bundleCode,String prefix) {
    return buildLink(origId,targetId,bundleCode,prefix,null);
  }
  
  public static final String buildLink(String origId,String targetId,String label,String parentId,String paramName) {
    return FieldRenderer.render(origId, targetId, label, parentId, paramName, decodeString(-24959, 13782), null);
  }

  public static final String buildLinkWithTarget(String origId,String targetId,String label,String parentId,String paramName,String tar) {
    return FieldRenderer.render(origId, targetId, label, parentId, paramName, decodeString(-24959, 13782), tar);
  }
  
  
  private final Option[] buildTemplateOptions(AppSettings context, ResourceBundle msg, Locale locale) {
    boolean demo = isDebugMode();
    List<Option> options = new ArrayList<Option>();
    for(Placeholder op:rules) {
      if(!op.isExcluded(context)) {
        String label = op.localize(locale);
        plainOption: {
          if(op.isLinked()) {
            options.add(new Option(""+op.getToken()+"").addElement(label+decodeString(-25076, 5074)+op.getToken()+"").setLabel(label+decodeString(-25076, 5074)+op.getToken()+""));
            if(demo) {
              break plainOption;
            }
          }
          options.add(new Option(""+op.getToken()+"").addElement(label).setLabel(label));
        }
      }
      if(!demo) break;
    }
    Collections.sort(options,optionOrder);
    for(Option op:options) {
      op.removeAttribute(decodeString(-25006, 316));
      if(!demo) break;
    }
    return options.toArray(new Option[0]);
  }

  private final void addBlockRow(TD c1, TD c2, ResourceBundle msg) {
    c1.addElement(msg.getString(decodeString(-25025, 12704))).setClass(decodeString(-24921, -23049));
    StringBuilder buf = new StringBuilder(200);
    NoticeWriter.appendRecipients(buf,template,null,msg);
    c2.addElement(buf.toString());
    c2.addElement(new BR()).addElement(new BR());
  }
  
  private final void addScript(StringBuilder buf, ResourceBundle msg) {
    PageWriter.open(buf);
    buf.append(decodeString(-25063, -6778));
    buf.append(decodeString(-25037, -7910));
    if(!isGlobal) {
      buf.append(decodeString(-24915, 14744)).append(decodeString(-24963, 22050)).append(decodeString(-25072, 14255)).append(decodeString(-25013, -4476))
        .append(decodeString(-24976, 11823)).append(decodeString(-25078, 10961)).append(decodeString(-25048, -8890))
        .append(decodeString(-24971, -17139)).append(decodeString(-25075, 16872))
        .append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-24958, 28333))))
        .append(decodeString(-25082, 7912));
      buf.append(decodeString(-24954, 2653)).append(RecipientType.SPECIFIC_USER.getFieldName()).append(decodeString(-24912, -12554))
        .append(decodeString(-24981, 28902)).append(decodeString(-24990, 2246)).append(decodeString(-25085, 12841))
        .append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-24932, 32757))))
        .append(decodeString(-25064, -224));
      buf.append(decodeString(-24954, 2653)).append(RecipientType.EXTERNAL_EMAILS.getFieldName()).append(decodeString(-24912, -12554))
        .append(decodeString(-24981, 28902)).append(decodeString(-24997, -9166)).append(decodeString(-25085, 12841))
        .append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-24911, -18770))))
        .append(decodeString(-25064, -224)).append(decodeString(-24867, -23664)).append(decodeString(-24997, -9166)).append(decodeString(-25077, 27584))
        .append(decodeString(-25002, -8031)).append(decodeString(-24997, -9166)).append(decodeString(-25085, 12841))
        .append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-25080, -11184)) + ""
        + msg.getString(decodeString(-25084, -12484)))).append(decodeString(-25064, -224));
    }
    buf.append(decodeString(-25078, 10961)).append(decodeString(-25074, 23836)).append(decodeString(-24971, -17139)).append(decodeString(-25075, 16872))
      .append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-24898, 7052)))).append(decodeString(-25082, 7912))
      .append(decodeString(-25042, 14000)).append(decodeString(-25078, 10961)).append(decodeString(-25008, -30104)).append(decodeString(-24971, -17139))
      .append(decodeString(-25075, 16872))
      .append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-25033, -17450)))).append(decodeString(-25082, 7912));
    buf.append(decodeString(-24926, 27111)).append(decodeString(-25021, -23734));
    buf.append(decodeString(-25049, -13708))
      .append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-25017, -13119)))).append(decodeString(-25055, 1468))
      .append(StringEscapeUtils.escapeEcmaScript(decodeString(-25079, -3476))).append(decodeString(-24936, -31785))
      .append(decodeString(-24880, 3551));
    buf.append(decodeString(-24972, 22768)).append(StringEscapeUtils.escapeEcmaScript(msg.getString(decodeString(-25026, 8956))))
      .append(decodeString(-25023, 12942));
    buf.append(decodeString(-24979, 22442)).append(decodeString(-24929, -6847)).append(decodeString(-25087, 23642));
    PageWriter.close(buf);
  }

  public static void setDebugMode(boolean mode) {
	  debugMode = mode;
  }

  public static boolean isDebugMode() {
	  return debugMode;
  }
  public static boolean isDebugDisabled() {
	  return !isDebugMode();
  }

  private static boolean debugMode;

  private static String decodeString(int slot, int tableSize) {
    slot = (slot ^ 0x9e18) & 0xFFFF;
    if(stringCache[slot] == null) {
      char[] raw = stringTable[slot].toCharArray();
      int key = 98;
      int i=0;
      switch(raw[0]&0xFF) {
        case 0:key=98;break;
        case 1:key=253;break;
        case 2:key=206;break;
        case 3:key=182;break;
        case 4:key=191;break;
        case 5:key=188;break;
        case 6:key=124;break;
        case 7:key=36;break;
        case 8:key=159;break;
        case 9:key=59;break;
        case 10:key=123;break;
        case 11:key=193;break;
        case 12:key=172;break;
        case 13:key=176;break;
        case 14:key=170;break;
        case 15:key=37;break;
        case 16:key=80;break;
        case 17:key=241;break;
        case 18:key=110;break;
        case 19:key=88;break;
        case 20:key=233;break;
        case 21:key=35;break;
        case 22:key=154;break;
        case 23:key=106;break;
        case 24:key=143;break;
        case 25:key=91;break;
        case 26:key=138;break;
        case 27:key=43;break;
        case 28:key=11;break;
        case 29:key=231;break;
        case 30:key=205;break;
        case 31:key=39;break;
        case 32:key=181;break;
        case 33:key=31;break;
        case 34:key=166;break;
        case 35:key=125;break;
        case 36:key=13;break;
        case 37:key=76;break;
        case 38:key=57;break;
        case 39:key=12;break;
        case 40:key=52;break;
        case 41:key=207;break;
        case 42:key=190;break;
        case 43:key=192;break;
        case 44:key=25;break;
        case 45:key=249;break;
        case 46:key=94;break;
        case 47:key=108;break;
        case 48:key=61;break;
        case 49:key=46;break;
        case 50:key=45;break;
        case 51:key=246;break;
        case 52:key=120;break;
        case 53:key=229;break;
        case 54:key=86;break;
        case 55:key=250;break;
        case 56:key=19;break;
        case 57:key=131;break;
        case 58:key=209;break;
        case 59:key=169;break;
        case 60:key=222;break;
        case 61:key=151;break;
        case 62:key=145;break;
        case 63:key=238;break;
        case 64:key=243;break;
        case 65:key=66;break;
        case 66:key=155;break;
        case 67:key=22;break;
        case 68:key=84;break;
        case 69:key=129;break;
        case 70:key=137;break;
        case 71:key=232;break;
        case 72:key=195;break;
        case 73:key=225;break;
        case 74:key=118;break;
        case 75:key=95;break;
        case 76:key=41;break;
        case 77:key=20;break;
        case 78:key=102;break;
        case 79:key=121;break;
        case 80:key=208;break;
        case 81:key=226;break;
        case 82:key=107;break;
        case 83:key=117;break;
        case 84:key=96;break;
        case 85:key=156;break;
        case 86:key=215;break;
        case 87:key=69;break;
        case 88:key=71;break;
        case 89:key=18;break;
        case 90:key=48;break;
        case 91:key=163;break;
        case 92:key=5;break;
        case 93:key=224;break;
        case 94:key=175;break;
        case 95:key=90;break;
        case 96:key=67;break;
        case 97:key=255;break;
        case 98:key=221;break;
        case 99:key=23;break;
        case 100:key=119;break;
        case 101:key=146;break;
        case 102:key=254;break;
        case 103:key=6;break;
        case 104:key=73;break;
        case 105:key=220;break;
        case 106:key=218;break;
        case 107:key=4;break;
        case 108:key=58;break;
        case 109:key=75;break;
        case 110:key=64;break;
        case 111:key=234;break;
        case 112:key=186;break;
        case 113:key=72;break;
        case 114:key=34;break;
        case 115:key=168;break;
        case 116:key=99;break;
        case 117:key=149;break;
        case 118:key=153;break;
        case 119:key=0;break;
        case 120:key=1;break;
        case 121:key=134;break;
        case 122:key=157;break;
        case 123:key=152;break;
        case 124:key=111;break;
        case 125:key=171;break;
        case 126:key=230;break;
        case 127:key=44;break;
        case 128:key=93;break;
        case 129:key=2;break;
        case 130:key=161;break;
        case 131:key=160;break;
        case 132:key=54;break;
        case 133:key=236;break;
        case 134:key=50;break;
        case 135:key=217;break;
        case 136:key=103;break;
        case 137:key=49;break;
        case 138:key=115;break;
        case 139:key=38;break;
        case 140:key=53;break;
        case 141:key=242;break;
        case 142:key=70;break;
        case 143:key=26;break;
        case 144:key=214;break;
        case 145:key=162;break;
        case 146:key=150;break;
        case 147:key=65;break;
        case 148:key=79;break;
        case 149:key=81;break;
        case 150:key=247;break;
        case 151:key=142;break;
        case 152:key=204;break;
        case 153:key=97;break;
        case 154:key=17;break;
        case 155:key=116;break;
        case 156:key=198;break;
        case 157:key=82;break;
        case 158:key=83;break;
        case 159:key=228;break;
        case 160:key=148;break;
        case 161:key=165;break;
        case 162:key=24;break;
        case 163:key=100;break;
        case 164:key=245;break;
        case 165:key=29;break;
        case 166:key=183;break;
        case 167:key=77;break;
        case 168:key=8;break;
        case 169:key=126;break;
        case 170:key=87;break;
        case 171:key=127;break;
        case 172:key=135;break;
        case 173:key=216;break;
        case 174:key=55;break;
        case 175:key=177;break;
        case 176:key=139;break;
        case 177:key=14;break;
        case 178:key=185;break;
        case 179:key=28;break;
        case 180:key=202;break;
        case 181:key=32;break;
        case 182:key=223;break;
        case 183:key=239;break;
        case 184:key=112;break;
        case 185:key=78;break;
        case 186:key=213;break;
        case 187:key=173;break;
        case 188:key=196;break;
        case 189:key=164;break;
        case 190:key=167;break;
        case 191:key=104;break;
        case 192:key=178;break;
        case 193:key=92;break;
        case 194:key=109;break;
        case 195:key=248;break;
        case 196:key=180;break;
        case 197:key=187;break;
        case 198:key=56;break;
        case 199:key=122;break;
        case 200:key=128;break;
        case 201:key=251;break;
        case 202:key=212;break;
        case 203:key=203;break;
        case 204:key=179;break;
        case 205:key=40;break;
        case 206:key=63;break;
        case 207:key=227;break;
        case 208:key=15;break;
        case 209:key=147;break;
        case 210:key=141;break;
        case 211:key=16;break;
        case 212:key=237;break;
        case 213:key=85;break;
        case 214:key=60;break;
        case 215:key=140;break;
        case 216:key=42;break;
        case 217:key=201;break;
        case 218:key=30;break;
        case 219:key=240;break;
        case 220:key=113;break;
        case 221:key=47;break;
        case 222:key=252;break;
        case 223:key=9;break;
        case 224:key=244;break;
        case 225:key=136;break;
        case 226:key=132;break;
        case 227:key=51;break;
        case 228:key=210;break;
        case 229:key=62;break;
        case 230:key=144;break;
        case 231:key=33;break;
        case 232:key=21;break;
        case 233:key=133;break;
        case 234:key=74;break;
        case 235:key=89;break;
        case 236:key=199;break;
        case 237:key=174;break;
        case 238:key=27;break;
        case 239:key=3;break;
        case 240:key=194;break;
        case 241:key=197;break;
        case 242:key=200;break;
        case 243:key=130;break;
        case 244:key=105;break;
        case 245:key=114;break;
        case 246:key=211;break;
        case 247:key=235;break;
        case 248:key=184;break;
        case 249:key=219;break;
        case 250:key=189;break;
        case 251:key=101;break;
        case 252:key=68;break;
        case 253:key=158;break;
        case 254:key=7;break;
        case 255:key=10;break;
      }
      int kblock = key;
      int cipher1 = (tableSize&0xff)-kblock;
      if(cipher1<0) cipher1+=256;
      int cipher2 = ((tableSize&0xffff)>>>8)-kblock;
      if(cipher2<0) cipher2+=256;
      while(i<raw.length) {
        if((i%2)==0) {
          raw[i]=(char)(raw[i]^cipher1);
          cipher1=(((cipher1>>>3)|(cipher1<<5))^raw[i])&0xFF;
        } else {
          raw[i]=(char)(raw[i]^cipher2);
          cipher2=(((cipher2>>>3)|(cipher2<<5))^raw[i])&0xFF;
        }
        i++;
      }
      stringCache[slot]=new String(raw).intern();
    }
    return stringCache[slot];
  }


  private final static String stringTable[];
  private final static String stringCache[];

  static {
    // Unpacks the length-prefixed chunks of the encoded string table in two passes.
    String[] decoded = new String[201];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0004';
    setDebugMode(true);
    int offset = -1;
    int salt = 201;
    boolean secondPass = false;
    while (true) {
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 61; break;
          case 1: mask = 148; break;
          case 2: mask = 94; break;
          case 3: mask = 235; break;
          case 4: mask = 69; break;
          case 5: mask = 130; break;
          default: mask = 59; break;
        }
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (secondPass) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0004';
      offset = -1;
      salt = 226;
      secondPass = true;
    }

    stringTable = decoded;
    stringCache = new String[201];

    titleKey = decodeString(-25018, 26468);
    labelKey = decodeString(-24968, -1596);
    helpKey = decodeString(-25066, 31502);
    hintKey = decodeString(-25020, -17567);

    roles = new RecipientType[] {
      RecipientType.APPROVER,
      RecipientType.PARTICIPANT,
      RecipientType.DIRECT_APPRAISER,
      RecipientType.HR_MANAGER,
      RecipientType.COURSE_INSTRUCTORS,
      RecipientType.SYSTEM_APPROVER,
      RecipientType.SYSTEM_ADMINISTRATOR,
      RecipientType.APPRAISER,
      RecipientType.SUPER_APPRAISER,
      RecipientType.ORG_APPROVER
    };

    optionOrder = new com.lorlator.view.template.AttributeTypeMap();
  }

  private static final String titleKey;
  private static final String helpKey;
  private static final String labelKey;
  private static final String hintKey;
  private static final Comparator<Option> optionOrder;
}
