/*
 * Renders an HTML page for viewing and editing one external transcript record, with approval and
 * e-signature actions. renderElement does the work: it writes an inline script through
 * appendScripts, then a form with hidden state fields, then a table of labelled rows, then
 * permission-gated e-signature buttons, a second small form and the script from buildScript. Three
 * values steer which parts appear: the readOnly flag, whether the approval settings are disabled,
 * and whether ApprovalStatus.getAllCodes() returns null. writeContent is the framework entry
 * point, and checkAccess, allowNavigation and getPageTitle answer the framework's questions about
 * the same record. Every literal string comes from decodeString, which reads a table that the
 * static initializer fills before any instance or constant can use it.
 */
package com.lorlator.training.transcript;

import com.bamboo.util.Validate;
import com.google.common.collect.Lists;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.esignature.ESignatureBuilder;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.transcript.MeasureUnit;
import com.lorlator.appl.transcript.TranscriptKind;
import com.lorlator.appl.transcript.ExternalTranscriptRecord;
import com.lorlator.content.ContentSink;
import com.lorlator.core.ContextManager;
import com.lorlator.ui.NewsTargetsHelp;
import com.lorlator.html.HtmlHelper;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.DateField;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.Values;
import com.lorlator.util.page.PageRenderer;
import com.lorlator.view.PageTarget;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.view.ag.assignment.PageComponent;
import com.lorlator.view.ag.assignment.PageContext;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.I;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/**
 * 
 * This class prodcuces the form for editing the content a transcript record.
 * 
 */
public final class TranscriptPage extends PageTarget implements PageComponent 
{
	/**
	 * If access to this transcript view is limited by the containing page.
	 */
	final boolean pageLevelAccess;
	
	/**
	 * Object used to made access decisions for this transcript view.
	 */
	final AssignmentAccessChecker accessChecker;
	
	/**
	 * If an approval option is to be provided. 
	 */
	final boolean approvalMode;
	
	/**
	 * The transcript record to be edited in this view.
	 */
	final ExternalTranscriptRecord record;
	
	/**
	 * The e-signature builders in renderElement call decodeString with these same arguments, so
	 * they get the same cached string and point at this form.
	 */
	private final String formId=decodeString(-27859, -4311);
	
	/**
	 * Only checked through pc.getAccessControl().hasPermission(user), which decides whether any
	 * e-signature button is rendered.
	 */
	private final Permission user;
	
	/**
	 * Passed to pc.newForm when the main form is created.
	 */
	private final String formName;
	
	/**
	 * Feeds isEditable and is also sent back to the server as a hidden text flag.
	 */
	private final boolean allowEdit;
	
	private final String trainingId;
	
	/**
	 * Sent as a hidden flag, and also decides in allowNavigation whether the inherited navigation
	 * check is consulted at all.
	 */
	private final boolean navigable;
	
	private final boolean printable;
	
	/**
	 * When true, text inputs and text areas become read-only and select lists become disabled, and
	 * each disabled control gets a hidden copy of its value.
	 */
	private final boolean readOnly;
	
	/**
	 * Passed to HtmlHelper.createFilteredOptions so that the matching grade-scale entries are left
	 * out of the score list.
	 */
	private final Set<String> excludedIds;
	/**
	 * 
	 * Constructor
	 * 
	 *
	 * @param accessChecker determines access.
	 * @param pageLevelAccess if access to this transcript view is handled by
	 *  code external to this target.
	 * @param approvalMode if an approval option should be provided.
	 * @param record the transcript record.
	 * @param allowEdit if this record can be edited.
	 * @param navigable if navigation elements are available through the URL.
	 * @param printable if printer friendly option is available through the URL.
	 */
	public TranscriptPage(AssignmentAccessChecker accessChecker, boolean pageLevelAccess, boolean approvalMode,ExternalTranscriptRecord record,
				boolean allowEdit,Permission user,String formName,String trainingId,boolean navigable,
			boolean printable,boolean readOnly,Set<String> excludedIds) 
	{
		// Each argument is stored as given, without checks. record may be null, and renderElement,
		// allowNavigation and getPageTitle each handle that case.
		this.pageLevelAccess=pageLevelAccess; 
		this.accessChecker=accessChecker;
		this.approvalMode=approvalMode;
		this.record=record;
		this.allowEdit=allowEdit;
		this.user=user;
		this.formName=formName;
		this.trainingId=trainingId;
		this.navigable=navigable;
		this.printable=printable;
		this.readOnly=readOnly;
		this.excludedIds=excludedIds;
	}
	
	/**
	 * The page needs no stylesheet files of its own.
	 */
	@Override
	public void appendCssFileNames(List<String> out) 
	{
	}

	/**
	 * Registers one script file that the page's client-side behaviour depends on.
	 */
	@Override
	public void appendJavaScriptFileNames(List<String> out) 
	{
		out.add(decodeString(-27818,-22881));
	}

	/**
	 * Nothing is bound to the sink; all output goes through writeContent.
	 */
	@Override
	public void bind(ContentSink sink) 
	{
	}

	/**
	 * Returns null, so the title comes from getPageTitle instead.
	 */
	@Override
	public String getTitle14() 
	{
		return null;
	}	

	/**
	 * The message support is set up first, then the UI chain. That chain includes the e-signature
	 * and date-picker behaviour used by the buttons and date selectors renderElement emits.
	 */
	@Override
	public void decorate(JQuery root,ViewContext vc) 
	{
		root.jMessage(vc);
		root.ui().sortable().keyboardSortable().messageBar(vc).eSign(vc).datePicker();
	}
	
	/**
	 * 
	 * @return if record can or cannot be edited.
	 */
	@Override
	protected boolean isEditable() 
	{
		// Either flag is enough. For example, pageLevelAccess=false gives true whatever allowEdit
		// is, and pageLevelAccess=true with allowEdit=false gives false.
		return allowEdit ||  (!pageLevelAccess);
	}	

	/**
	 * 
	 * @return default implementation unless read-only mode, in which case some 
	 * corresponding styling is used.
	 */
	@Override
	protected String getStyleSheet() 
	{
		// Pages that are not editable switch to a separate stylesheet. Editable pages keep the
		// inherited one.
		return isEditable() ? super.getStyleSheet() : decodeString(-27783,907);
	}
	
	/**
	 * 
	 * @param pc the page context
	 * @return a top-level element for the transcript record page.
	 */
	@Override
	public  Element renderElement(PageContext pc) 
	{
		// Whether this array is null changes several branches below. When it is non-null, the
		// grade list keeps at most one kind, approval mode adds the encrypted identifier, the
		// action row appears even when a location exists, a hidden status field is written, and a
		// message table is appended at the end.
		String[] statusCodes=ApprovalStatus.getAllCodes();
		ContextManager			ac=pc.getContextManager();
		// cc decides whether approval is disabled and which transcript kinds apply. lc feeds the
		// scripts, the default currency and the approval select.
		ContextSettings cc=ac.getConfigContext(); 
		ContextSettings lc=ac.getLayoutConfig();
	
		ResourceBundle rb=pc.getBundle();
		// True when the config settings are not enabled. It gates the grade, score, comment,
		// position and status-select rows, and it is passed to appendScripts as that method's
		// isLocalEntityUser argument.
		boolean isApprovalDisabled=!cc.getSettings().isEnabled();
		StringBuilder html=new StringBuilder();
		// With no record, no form is built, and the output is only the message block appended
		// further down.
		if(record!=null) 
		{	
			// The script block is written before the form, so the form's handlers can refer to
			// what it defines. Passing true as the isApproved argument requires the record's
			// source to be exactly ApprovalStatus.APPROVED.
			HtmlBuffer.start(html);
			appendScripts(html,rb,record.getSource()==ApprovalStatus.APPROVED,isApprovalDisabled,lc);
			HtmlBuffer.end(html);
			// The label is reused as a hidden value, as the key for the session id lookup and as
			// the signer of the e-signature buttons.
			String uid=record.getLabel();
			Form fm=pc.newForm(formName);
			fm.setEncType(decodeString(-27701,-27431));
			fm.setMethod(decodeString(-27840,-8590));
			fm.setName(decodeString(-27796,1349));
			fm.setID(formId);
			// Boolean state is sent as text through Values.booleanToText, so the server can read
			// it back from the request.
			fm.addElement(FormFields.createHiddenInput(decodeString(-27692,21456),Values.booleanToText(allowEdit)));
				// Both inputs start empty. An input with the same name as the second one is added
				// again after the table.
				fm.addElement(FormFields.createHiddenInput(decodeString(-27892,-1823),""));
				fm.addElement(FormFields.createHiddenInput(decodeString(-27832,-24142),""));
			fm.addElement(FormFields.createHiddenInput(decodeString(-27788,27139),uid));
			fm.addElement(FormFields.createHiddenInput(decodeString(-27709,-9648),Values.booleanToText(pageLevelAccess)));
			// Stores the number the session holds for this record's label, next to the label
			// itself.
			fm.addElement(FormFields.hiddenNumber(decodeString(-27710,18487),pc.getIdFromSession(uid)));
			fm.addElement(FormFields.createHiddenInput(decodeString(-27656,-12344),trainingId));
			fm.addElement(FormFields.createHiddenInput(decodeString(-27780,85),Values.booleanToText(navigable)));
			fm.addElement(FormFields.createHiddenInput(decodeString(-27856,19840),Values.booleanToText(printable)));
			// In approval mode, one hidden input gets the first action value. The encrypted
			// identifier, plus a second input with the same name and another value, are added only
			// when statusCodes is non-null. Outside approval mode, the identifier and that other
			// value are always added.
			if(approvalMode)
			{
				fm.addElement(FormFields.createHiddenInput(decodeString(-27869,19717),decodeString(-27822,-22567)));
				if(statusCodes!=null)
				{
					// The record identifier goes into the page only after pc.encrypt has run.
					fm.addElement(FormFields.createHiddenInput(decodeString(-27786,-2666),pc.encrypt(record.getIdentifier())));
					fm.addElement(FormFields.createHiddenInput(decodeString(-27869,19717),decodeString(-27858,-9459)));
				}
			}
			else
			{
				fm.addElement(FormFields.createHiddenInput(decodeString(-27786,-2666),pc.encrypt(record.getIdentifier())));
				fm.addElement(FormFields.createHiddenInput(decodeString(-27869,19717),decodeString(-27858,-9459)));
			}
			Table tb=new Table();
			// Heading row spanning all three columns. Field rows below use one label cell plus a
			// two-column field cell.
			tb.addElement(new TR(new TD(rb.getString(decodeString(-27891,-24600))).setColSpan(3)));
			tb.addElement(new TR(new TD(new BR())));
			CellPair sigPair=FormFields.createTextField(false,record.getLevel(),80,50,
					decodeString(-27838,-15099),decodeString(-27838,-15099),
					rb.getString(decodeString(-27800,9842)));
			// Text fields use setReadOnly rather than setDisabled, so browsers still submit their
			// values and no hidden copy is needed.
			tb.addElement(new TR().addElement(new TD(new B(sigPair.getLabel()+decodeString(-27873,19745))))
					.addElement(new TD(sigPair.getField().setReadOnly(readOnly)).setColSpan(2)));
			
			// [[ GRADE
			if(isApprovalDisabled)
			{
				// Linked lists collect codes and labels in parallel, and they must stay the same
				// length for createOptions. The first entry is a fixed code with a localized
				// label.
				List<String> options=Lists.newLinkedList();
				List<String> labels=Lists.newLinkedList();
				options.add(decodeString(-27863,26168));
				labels.add(rb.getString(decodeString(-27694,1649)));
				// Adds each applicable kind in order, but the break stops after the first kind
				// when statusCodes is non-null. With three applicable kinds that gives four
				// options, or two when the break fires.
				for(TranscriptKind kind : TranscriptKind.getApplicableKinds(cc))
				{
					options.add(kind.getCode());
					labels.add(kind.getLocalizedLabel(rb.getLocale()));
					if(statusCodes!=null) break;
				}
	
				// The record's current grade is passed so that the matching option is preselected.
				List opts=FormFields.createOptions(
						options.toArray(new String[0]),labels.toArray(new String[0]),record.getGrade());
				 SelectField sel=new SelectField(
						 decodeString(-27698,-8264),rb.getString(decodeString(-27697,18692)),
						 decodeString(-27698,-8264),opts,rb);
				tb.addElement(new TR().addElement(new TD(new B(sel.getLabel()+""))) .addElement(
						new TD(sel.getField().setDisabled(readOnly)).setColSpan(2)));
				// Disabled selects are not submitted, so in read-only mode a hidden input with the
				// same name carries the grade back instead.
				if(readOnly)
				{
					tb.addElement(FormFields.createHiddenInput(decodeString(-27698,-8264),record.getGrade()));
				}

			}
			// ]] GRADE
			// [[ SCORE
			if(isApprovalDisabled)
			{
				// Options come from the configured grade-scale map, with entries matching
				// excludedIds removed and the record's score preselected.
				List scoreOptions=
						HtmlHelper.createFilteredOptions(
									ac.getSystemConfig().getGradeConfig().getGradeScaleMap(),
									record.getScore(),pc.getBundle(),excludedIds);
				SelectField sel=new SelectField(
						decodeString(-27817,28470),rb.getString(decodeString(-27894,17785)),
								decodeString(-27817,28470),scoreOptions,rb);
				tb.addElement(new TR().addElement(new TD(new B(sel.getLabel()+""))) .addElement(
						new TD(sel.getField().setDisabled(readOnly)).setColSpan(2)));
				if(readOnly)
				{
					// Hidden copy of the score for the read-only case, for the same reason as the
					// grade.
					tb.addElement(FormFields.createHiddenInput(decodeString(-27817,28470),record.getScore()));
				}
	
			}
			// ]] SCORE
			Timestamp ts=record.getStartDate();
			// The label gets its own id, and the selector allows clearing. The selector is
			// interactive only when readOnly is false.
			tb.addElement(new TR().addElement(new TD(new B(new Label().addElement(rb.getString(decodeString(-27813,-21678)))
					.setID(decodeString(-27893,16832))+decodeString(-27873,19745))))
					.addElement(new TD(EKPDate.dateSelectorAllowClear(
							rb,decodeString(-27875,-4275),decodeString(-27796,1349),12,ts,ac.getUserSettings()
							.getLocale(),pc.getContextManager().getCalendarFactory(),!readOnly,pc.getTimeZone())).setColSpan(2)));
			// In read-only mode the start date is also sent as hidden year, month and day fields,
			// built with a fresh calendar from the context's factory.
			if(readOnly)
			{
				Calendar cal=pc.getContextManager().getCalendarFactory().get();
				tb.addElement(buildDateSelectors(decodeString(-27875,-4275),ts,cal));
			}
			// There is only one clear button, and it sits next to the end-date selector. It is
			// disabled in read-only mode, and an extra attribute carries a localized text.
			Input clearButton=FormFields.button("",rb.getString(decodeString(-27862,-3799)));
			clearButton.setOnClick(decodeString(-27682,-15382));
			clearButton.setDisabled(readOnly).addAttribute(decodeString(-27824,6615),rb.getString(decodeString(-27842,15842)));
			// ts is reused for the end date, so the start date's value is no longer available past
			// this point.
			ts=record.getEndDate();
			tb.addElement(new TR().addElement(new TD(new B(new Label().addElement(rb.getString(decodeString(-27653,-19340)))
					.setID(decodeString(-27663,-11146))+decodeString(-27873,19745)))).addElement(
					new TD(EKPDate.dateSelectorAllowClear(rb,decodeString(-27712,-7160),decodeString(-27796,1349),12,ts,ac.getUserSettings()
							.getLocale(),pc.getContextManager().getCalendarFactory(),!readOnly,pc.getTimeZone())+decodeString(-27651,28952)+clearButton)
							.setColSpan(2)));
			if(readOnly)
			{
				Calendar cal=pc.getContextManager().getCalendarFactory().get();
				tb.addElement(buildDateSelectors(decodeString(-27712,-7160),ts,cal));
			}
			
			// The comment and position rows appear only when approval is disabled.
			if(isApprovalDisabled)
			{
				CellPair commentPair=FormFields.createTextField(false,record.getComment(),80,50,
						decodeString(-27895,9414),decodeString(-27895,9414),rb.getString(decodeString(-27785,4609)));
				tb.addElement(new TR().addElement(new TD(new B(commentPair.getLabel()+"")))
						.addElement(new TD(commentPair.getField().setReadOnly(readOnly)).setColSpan(2)));
				// The position select receives readOnly directly. When read-only, a hidden field
				// built with createHidden still submits the value.
				Element valueField=BundleLookup.buildSelect(record.getPosition(),rb.getLocale(),readOnly,false,true,false);
				tb.addElement(new TR().addElement(new TD(new B(new Label(decodeString(-27803,-28760)).addElement(
						rb.getString(decodeString(-27843,10764))) +"")))
						
					.addElement(new TD(valueField).setColSpan(2)));
				if(readOnly)
				{
					tb.addElement(FormFields.createHidden(decodeString(-27803,-28760),record.getPosition()));
				}
			}
			// Float.toString decides the shown text, so 2.5f gives "2.5" and a whole value of 3
			// gives "3.0".
			CellPair labelPair=FormFields.createTextField(false,Float.toString(record.getCredits()),10,10,
					decodeString(-27654,-26680),decodeString(-27654,-26680),rb.getString(decodeString(-27705,-7128)));
	
			// Unit codes and labels come from MeasureUnit, with the record's unit preselected. The
			// unit select has an empty label because it shares the credits row.
			List unitOpts=FormFields.createOptions(MeasureUnit.getCodes(),
					MeasureUnit.getLabels(rb),record.getUnitCode());
			 SelectField unitField=new SelectField(
					 decodeString(-27702,10834),"",decodeString(-27702,10834),unitOpts,rb);
			tb.addElement(new TR().addElement(new TD(new B(labelPair.getLabel()+""))).addElement(
					new TD().addElement(labelPair.getField().setReadOnly(readOnly)).addElement(
							decodeString(-27651,28952))
									.addElement(unitField.getField().setDisabled(readOnly)).setColSpan(2)));
			if(readOnly)
			{
				tb.addElement(FormFields.createHiddenInput(decodeString(-27702,10834),record.getUnitCode()));
			}
			
			// labelPair is reused for the weight field, then for the next two text fields.
			labelPair=FormFields.createTextField(false,Float.toString(record.getWeight()),10,10,
					decodeString(-27784,-28273),decodeString(-27784,-28273),rb.getString(decodeString(-27826,3611)));
			// A blank or null status falls back to the layout's currency. For example, a status of
			// "  " preselects the configured currency.
			InvoiceKey defaultIfBlank=new InvoiceKey(StringUtils.defaultIfBlank(
					record.getStatus(),lc.currency().get()));
			List catOpts=InvoiceKey.options(rb.getLocale(),defaultIfBlank);
			 SelectField catField=new SelectField(
					 decodeString(-27696,-8355),"",decodeString(-27696,-8355),catOpts,rb);
			tb.addElement(new TR().addElement(new TD(new B(labelPair.getLabel()+"")))
					.addElement(new TD().addElement(labelPair.getField().setReadOnly(readOnly)).addElement(
							decodeString(-27651,28952))
									.addElement(catField.getField().setDisabled(readOnly)).setColSpan(2)));
			if(readOnly)
			{
				// The hidden copy carries the raw status, so it stays blank when the select shows
				// the currency default.
				tb.addElement(FormFields.createHiddenInput(decodeString(-27696,-8355),record.getStatus()));
			}
	
			labelPair=FormFields.createTextField(false,record.getClassification(),30,30,
					decodeString(-27779,3060),decodeString(-27779,3060),rb.getString(decodeString(-27683,30753)));
			tb.addElement(new TR().addElement(new TD(new B(labelPair.getLabel()+""))).addElement(
					new TD(labelPair.getField().setReadOnly(readOnly)).setColSpan(2)));
			labelPair=FormFields.createTextField(false,record.getRemarks(),30,30,
					decodeString(-27814,23243),decodeString(-27814,23243),rb.getString(decodeString(-27848,-29555)));
			tb.addElement(new TR().addElement(new TD(new B(labelPair.getLabel()+""))).addElement(
					new TD(labelPair.getField().setReadOnly(readOnly)).setColSpan(2)));
			// Text areas are set read-only, not disabled, so their content is still submitted.
			LabelledTextArea field=FormFields.createTextArea(
					decodeString(-27849,14420),record.getCategory(),4,50,rb.getString(decodeString(-27703,28788)));
			TextArea ta=field.area();
			ta.setWrap(decodeString(-27839,-29704));
			ta.setReadOnly(readOnly);
			tb.addElement(new TR().addElement(new TD(new B(field.getLabel()+""+decodeString(-27651,28952))))
					.addElement(new TD(ta).setColSpan(2)));
			field=FormFields.createTextArea(decodeString(-27787,-22775),record.getSubject(),4,50,rb.getString(decodeString(-27792,110)));
			ta=field.area();
			ta.setWrap(decodeString(-27839,-29704));
			ta.setReadOnly(readOnly);
			tb.addElement(new TR().addElement(new TD(new B(field.getLabel()+""))) .addElement(
					new TD(ta).setColSpan(2)));
			// The action field is built once and placed in whichever row or rows the conditions
			// below select.
			LabelledCheck af=FormFields.createActionField(decodeString(-27871,21500),rb.getString(decodeString(-27829,9710)));
			// A location counts only when it is not blank, so whitespace alone leaves hasLocation
			// false.
			boolean hasLocation=!Validate.isBlank(record.getLocation());
			if(hasLocation)
			{
				// The link target is built from the record identifier placed between two
				// fragments, and the link text is the issuer.
				A anchor=HtmlHelper.createAnchorTarget(decodeString(-27900,31084)+record.getIdentifier()+decodeString(-27861,-10132),
						decodeString(-27652,32602),record.getIssuer());
				Button btn=new Button();
				btn.setClass(decodeString(-27658,-31740));
				btn.addElement(decodeString(-27876,-16894));
				btn.setDisabled(readOnly);
				TD data=new TD();
				data.setColSpan(2);
				// The italic note holds the localized text, the link and a button. The action
				// field and an empty input follow on the next line.
				data.addElement(new I(""+rb.getString(decodeString(-27795,27291))+" "+anchor+
						decodeString(-27890,-2254)).addElement(btn).setID(decodeString(-27689,-21757)))
						.addElement(new BR()).addElement(af.getField().setDisabled(readOnly));
				data.addElement(FormFields.createInput(
						decodeString(-27870,-13951),decodeString(-27870,-13951),""));
				tb.addElement(new TR().addElement(new TD(new B(af.getLabel())))
					.addElement(data));
			}
			// When a location exists and statusCodes is non-null, this row is added as well, so
			// the action field appears twice.
			if(!hasLocation || statusCodes!=null)
			{
				tb.addElement(new TR().addElement(new TD(new B(af.getLabel()+""))).addElement(new TD(
					af.getField().setDisabled(readOnly)).setColSpan(2)));
			}
			ApprovalStatus status;
			if(isApprovalDisabled)
			{
				// The approval select is offered with wider choice when access is page-level or
				// the assignment user is an administrator.
				SelectField status2=ApprovalSelects.createApprovalSelect(rb,record.getSource(),
						pageLevelAccess || pc.getAssignment().isAdministrator(),approvalMode,lc);
				// The onChange handler embeds the ordinal of PENDING_APPROVAL and an escaped
				// message. escapeEcmaScript keeps quotes in a translation from ending the script
				// string early.
				status2.getField().setOnChange(decodeString(-27684,-22011)
						+ApprovalStatus.PENDING_APPROVAL.ordinal()+decodeString(-27903,30508)+
						StringEscapeUtils.escapeEcmaScript(
						rb.getString(decodeString(-27865,-28635)))
						+decodeString(-27861,-10132));
				TD cell=new TD();
				cell.addElement(status2.getField());
				cell.setColSpan(2).setWidth(decodeString(-27901,16225));
				// Adds a help link next to the status select, built from the base URL and the
				// user's locale.
				cell.addElement(NewsTargetsHelp.EXT_TRAINING_HIST_STAT_HELP.helpLink(pc.getBaseUrl(),
						ac.getUserSettings().getLocale(),decodeString(-27860,14251)));
				tb.addElement(new TR().addElement(new TD(new org.apache.ecs.html.B(
						status2.getLabel()+""))).addElement(cell));
				if(statusCodes!=null)
				{
					// A record with no source is submitted as OPEN_FOR_EDITING. Because the field
					// holds an ordinal, reordering ApprovalStatus changes the submitted number.
					status=record.getSource()==null ? ApprovalStatus.OPEN_FOR_EDITING : record.getSource(); 
					tb.addElement(FormFields.createHidden(
							decodeString(-27874,-14587),status.ordinal()));		
				}
			}
			else
			{
				// Same fallback as above. When approval is enabled, this hidden field replaces the
				// status select.
				status=record.getSource()==null ? ApprovalStatus.OPEN_FOR_EDITING : record.getSource(); 
				tb.addElement(FormFields.createHidden(
						decodeString(-27874,-14587),status.ordinal()));		
			}
			tb.addElement(new TR(new TD(new BR())));
			tb.addElement(new TR(new TD(rb.getString(decodeString(-27812,26729))).setColSpan(1)));
			fm.addElement(tb);
					// Added after the table, so the form contains two inputs with this name.
					fm.addElement(FormFields.createHiddenInput(decodeString(-27832,-24142),""));
			html.append(new BR());
			// Appending an ECS element to the StringBuilder renders it to text at once, so later
			// changes to fm or its fields would not show.
			html.append(fm);
			html.append(new BR());

			// The button area opens here and is closed by the fragment appended after the
			// permission block.
			html.append(decodeString(-27898,9483));
			// Without the permission, no e-signature button is rendered, though the surrounding
			// markup still is.
			if(pc.getAccessControl().hasPermission(user))
			{
				if(approvalMode)
				{
					// The approval button's value matches the value written to the hidden action
					// input in approval mode. Its signer is the record label, and it targets the
					// main form.
					Input target=FormFields.button(decodeString(-27822,-22567),rb.getString(decodeString(-27815,-14669)));
					String plugin=decodeString(-27872,24244);
					ESignatureBuilder builder=new ESignatureBuilder(target);
					builder.setSigners(new String[]{uid});
					builder.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
					builder.setPrompt(null,rb.getString(decodeString(-27834,3571)));
					builder.setFormId(decodeString(-27859,-4311));
					builder.setOptions(plugin,new String[0]);
					target.setAttributeQuoteChar('\'');
					html.append(new TD(builder.build()));
				}
				// This button appears outside approval mode, or in approval mode when statusCodes
				// is non-null.
				if(!approvalMode || statusCodes!=null)
				{
					Input target=FormFields.button(decodeString(-27858,-9459),rb.getString(decodeString(-27799,24659)));
					String plugin=decodeString(-27806,-16102);
					ESignatureBuilder builder=new ESignatureBuilder(target);
					builder.setSigners(new String[]{uid});
					builder.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
					builder.setOptions(plugin,new String[0]);
					builder.setPrompt(null,rb.getString(decodeString(-27868,-16093)));
					builder.setFormId(decodeString(-27859,-4311));
					target.setAttributeQuoteChar('\'');
					// Disabled only when both conditions hold. A read-only record in any other
					// state, or a pending record that is not read-only, keeps the button active.
					target.setDisabled(readOnly && record.getSource()==ApprovalStatus.PENDING_APPROVAL);
					html.append(new TD(builder.build()));	
					// Administrators get a third button with its own title and plug-in option. Its
					// signer is the record label, the same value as uid.
					if(pc.getAssignment().isAdministrator())
					{
						Input target2=FormFields.button(decodeString(-27879,-10161),rb.getString(decodeString(-27778,-16319)));
						target2.setDisabled(readOnly && record.getSource()==ApprovalStatus.PENDING_APPROVAL);
						ESignatureBuilder builder2=new ESignatureBuilder(target2);
						builder2.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
						builder2.setTitle(decodeString(-27695,7511));
						builder2.setSigners(new String[]{record.getLabel()});
						builder2.setOptions(decodeString(-27896,1643),new String[0]);
						builder2.setFormId(decodeString(-27859,-4311));
						html.append(new TD(builder2.build()));	
					}

				}
			}
			html.append(decodeString(-27899,-10134));
			html.append(decodeString(-27711,18458));
			// A second, separate form posts to the base URL plus a fixed suffix and carries a
			// single empty input.
			Form fm2=new Form(pc.getBaseUrl()+decodeString(-27833,11372));
			fm2.setName(decodeString(-27867,-5912));
			fm2.addElement(FormFields.createInput(decodeString(-27857,-32552),decodeString(-27857,-32552),""));
			html.append(fm2);
			// The script from buildScript is appended last, after every form it may refer to
			// exists in the markup.
			html.append(buildScript(rb));
		}
		// Runs when there is no record, and also after a full form whenever statusCodes is
		// non-null.
		if(record==null || statusCodes!=null)
		{
			html.append(new BR());
			html.append(pc.getBundle().getString(decodeString(-27809,8593)));
			html.append(new BR());
			Table tb=new Table();
			tb.setClass(decodeString(-27690,-13650));
			TR tr=new TR();
			tb.addElement(tr);
			TD td=new TD();
			tr.addElement(td);
			td.addElement(FormFields.createMessage(rb.getString(decodeString(-27844,-12598))));
			html.append(tb);
		}	
		// Everything is returned as one pre-rendered string inside a container, not as a tree of
		// elements.
		return new ElementContainer().addElement(html.toString());
	}

	/**
	 * Writes the date as hidden year, month and day numbers under names derived from baseName.
	 * Calendar.MONTH is zero-based, so a date in March is written as 2.
	 */
	private ElementContainer buildDateSelectors(String baseName,Timestamp ts,Calendar cal) 
	{
		String[] statusCodes=ApprovalStatus.getAllCodes();
		ElementContainer html=new ElementContainer();
		if(ts!=null)
		{
			// The calendar is reused as given and moved to the timestamp, so callers must not rely
			// on its previous time.
			cal.setTimeInMillis(ts.getTime());
			html.addElement(FormFields.hiddenNumber(baseName+decodeString(-27805,2428),cal.get(Calendar.YEAR)));
			html.addElement(FormFields.hiddenNumber(baseName+decodeString(-27807,7129),cal.get(Calendar.MONTH)));
			html.addElement(FormFields.hiddenNumber(baseName+decodeString(-27655,3645),cal.get(Calendar.DAY_OF_MONTH)));
			// Returns early only when statusCodes is null. Otherwise the UNSET fields below are
			// added too, giving six inputs for three names.
			if(statusCodes==null) return html;
		}
	
		// Without a timestamp, each of the three parts is sent as DateField.UNSET, so the server
		// sees an unset date.
		html.addElement(FormFields.createHidden(baseName+decodeString(-27805,2428),DateField.UNSET));
		html.addElement(FormFields.createHidden(baseName+decodeString(-27807,7129),DateField.UNSET));
		html.addElement(FormFields.createHidden(baseName+decodeString(-27655,3645),DateField.UNSET));
		return html;
	}


	@Override
	protected final void writeContent(ViewContext context) 
	{
		// Builds a fresh PageContext over the view context for every write and appends the
		// rendered element to the page buffer.
		context.getPageBuffer().append(renderElement(new PageContext(context)));
	}

	/**
	 * Builds the inline script from fixed fragments and localized messages, and every message is
	 * escaped with escapeEcmaScript before it goes in. The second flag adds one block on its own,
	 * and adds another only together with isApproved.
	 */
	private static final void appendScripts(StringBuilder html,ResourceBundle rb,boolean isApproved,
			boolean isLocalEntityUser,ContextSettings lc) 
	{
		// MessageFormat formats the number with the default locale, so 1024 can come out as
		// "1,024". The text-area message uses 255 instead.
		String txtFldMsg=MessageFormat.format(
				rb.getString(decodeString(-27801,12727)),
				rb.getString(decodeString(-27706,14713)),
				1024);
		String txtAreaMsg=MessageFormat.format(
				rb.getString(decodeString(-27801,12727)),
				rb.getString(decodeString(-27703,28788)),255);
		html.append(decodeString(-27851,11584)).append(
			decodeString(-27693,29195)).append(
			decodeString(-27798,9412))
		.append(decodeString(-27881,-769)).append(decodeString(
					-27902,-16647)).append(
				decodeString(-27845,8715))
		.append(StringEscapeUtils.escapeEcmaScript(
				rb.getString(decodeString(-27687,11399))))
		.append(
				decodeString(-27649,9702)).append(decodeString(
					-27878,-3322)).append(decodeString(-27850,30247)).append(
							decodeString(-27816,-19431));
		html.append(decodeString(-27897,-6271)).append(decodeString(
					-27823,-21033));
	
		html.append(decodeString(-27704,3091)+
				StringEscapeUtils.escapeEcmaScript(txtFldMsg)+
				decodeString(-27861,-10132)).append(
						decodeString(-27802,-3065)).append(
								decodeString(-27883,5655));
		html.append(decodeString(-27777,4098)).append(
				decodeString(-27877,-12397)).append(
					decodeString(-27782,11849)+
					StringEscapeUtils.escapeEcmaScript(txtAreaMsg)+
					decodeString(-27861,-10132)).append(
					decodeString(-27885,-27880)).append(
						decodeString(-27883,5655));
		html.append(decodeString(-27686,1272)).append(
			decodeString(-27877,-12397)).append(
				decodeString(-27782,11849)+
				StringEscapeUtils.escapeEcmaScript(
						rb.getString(decodeString(-27828,4433)))+
				decodeString(-27861,-10132)).append(
				decodeString(-27885,-27880)).append(
						decodeString(-27883,5655));
		html.append(decodeString(-27793,-20056)).append(
				decodeString(-27877,-12397)).append(decodeString(-27782,11849)+
					StringEscapeUtils.escapeEcmaScript(
							rb.getString(decodeString(-27688,29784)))+
							decodeString(-27861,-10132)).append(
							decodeString(-27885,-27880)).append(
									decodeString(-27883,5655));

		if(isLocalEntityUser)
		{
			// The literal 999 is written straight into the script, between two fragments, when the
			// flag is set.
			html.append(decodeString(-27707,24548)).append(999).append(decodeString(					-27819,1988))
			 .append(decodeString(-27782,11849))
					.append(StringEscapeUtils.escapeEcmaScript(
							rb.getString(decodeString(-27831,-23714))))
							.append(decodeString(-27708,9127))
							.append(decodeString(-27850,30247)).append(decodeString(-27816,-19431));
		}
	
		// The start-date message joins the start-date label and a second localized text with one
		// space. The end-date block below repeats the same pattern.
		html.append(decodeString(-27835,27517)).append(
			decodeString(-27664,-12525))
		.append(StringEscapeUtils.escapeEcmaScript(
				rb.getString(decodeString(-27813,-21678)))).append(
						" "+StringEscapeUtils.escapeEcmaScript(
								rb.getString(decodeString(-27657,27360)))).append(
										decodeString(-27708,9127)).append(
												decodeString(-27662,-9990)).append(
														decodeString(-27789,-62));
	
		html.append(decodeString(-27685,15295)).append(
			decodeString(-27664,-12525))
		.append(StringEscapeUtils.escapeEcmaScript(
				rb.getString(decodeString(-27653,-19340)))).append(" "+
						StringEscapeUtils.escapeEcmaScript(
								rb.getString(decodeString(-27657,27360)))).append(
										decodeString(-27708,9127)).append(
												decodeString(-27662,-9990)).append(
														decodeString(-27789,-62));
	
		// Adds three more message blocks, the last of which embeds the ordinal of COMPLETED.
		// ApprovalStatus ordinals therefore have to match between this script and the hidden
		// status field.
		html.append(decodeString(-27804,-13221)).append(decodeString(
			-27782,11849))
			.append(StringEscapeUtils.escapeEcmaScript(rb.getString(
					decodeString(-27866,28212)))).append(decodeString(-27708,9127))
					.append(decodeString(-27850,30247)).append(decodeString(-27816,-19431))
		.append(decodeString(-27853,-6489)).append(decodeString(-27782,11849))
		.append(StringEscapeUtils.escapeEcmaScript(rb.getString(
				decodeString(-27660,19553)))).append(decodeString(-27708,9127))
				.append(decodeString(-27850,30247)).append(decodeString(-27816,-19431))
			.append(decodeString(-27836,2371)).append(decodeString(-27781,-6995))
			.append(decodeString(-27700,-2413)).append(decodeString(
		    		-27782,11849))
		    		.append(StringEscapeUtils.escapeEcmaScript(rb.getString(decodeString(-27810,2298))))
		    		.append(decodeString(-27691,9364)).append(decodeString(-27821,12036)+
					ApprovalStatus.COMPLETED.ordinal()+
					decodeString(-27888,-8420)).append(decodeString(-27794,30105)+
							StringEscapeUtils.escapeEcmaScript(rb.getString(decodeString(-27884,24224)))+decodeString(-27708,9127))
		    		.append(decodeString(-27661,-19559)).append(decodeString(
					-27887,-8378));
		// This block is added only for an approved record when the flag is also set, and it embeds
		// the ordinal of APPROVED.
		if(isApproved && isLocalEntityUser)
		{
			html.append(decodeString(-27820,-5468)+
					ApprovalStatus.APPROVED.ordinal()+
					decodeString(-27827,17431));
		}
	
		// Embeds the ordinal of PENDING_APPROVAL, the same value the status select's onChange
		// handler uses.
		html.append(decodeString(-27886,7513)).
			append(ApprovalStatus.PENDING_APPROVAL.ordinal()+decodeString(-27889,-28647)).
			append(decodeString(-27650,-22000)+
					StringEscapeUtils.escapeEcmaScript(
							rb.getString(decodeString(-27904,17429)))).
			append(decodeString(-27882,-20521)).append(decodeString(-27841,-13698)).append(decodeString(
					-27811,6293));
	
		html.append(decodeString(-27855,-14641));
	
		// The last two fragments close the script text that appendScripts started.
		html.append(decodeString(-27852,17421));
		html.append(decodeString(-27883,5655));
	}

	/**
	 * Joins fourteen fixed fragments in order into a single Script element.
	 */
	private static Script buildScript(ResourceBundle rb)
	{
		StringBuilder builder=new StringBuilder();
		builder.append(decodeString(-27847,20268)).append(decodeString(-27791,-15078)).
				append(decodeString(-27808,19649)).append(decodeString(-27846,-31992)).
				append(decodeString(-27790,-2483)).append(decodeString(-27864,798)).
				append(decodeString(-27880,-17051)).append(decodeString(-27659,-11294)).
				append(decodeString(-27681,232)).append(decodeString(-27668,16834));
		builder.append(decodeString(-27837,8189)).append(decodeString(-27854,16883)).
				append(decodeString(-27699,18495)).append(decodeString(-27825,7967));
		return new Script(builder.toString());
	}
	
	@Override
	protected boolean checkAccess(ViewContext context, String targetId) 
	{
		// With page-level access, the decision is delegated to PageRenderer.renderStringList.
		// Otherwise the access checker alone decides.
		if(pageLevelAccess)
		{
			return PageRenderer.renderStringList(context,targetId,false,false);
		}	
		return accessChecker.canAccess(context,targetId);
	}
	
	@Override
	protected boolean allowNavigation(ViewContext context)
	{
		// No record means no navigation.
		if(record==null) return false;
		// The ternary binds looser than the ||, so the test is (no configured menu) or
		// pageLevelAccess. If a menu exists and access is not page-level, the result is false.
		// With no menu and navigable true, the inherited check decides.
		return ! context.getLayout().getNavigations(context.getContextManager()).isConfiguredMenuExist() || pageLevelAccess
				? (navigable ? super.allowNavigation(context) : false) : false;
	}
	
	@Override
	protected String getPageTitle(ViewContext context) 
	{
		// The title is a resource string that exists only when a record is present.
		return record==null ? null : context.getResourceString(decodeString(-27830,-25140));
	}

	/**
	 * Looks up entry idx of the string table, decodes it in place on first use and caches the
	 * result. Each call with the same id therefore returns the same interned instance.
	 */
	private static String decodeString(int id,int salt)
	{
		// Only the low 16 bits select the slot. For example, id -27859 is 0xFFFF932D, and XOR with
		// 0xFFFF935C leaves 0x71, which is slot 113.
		int idx=(id^0xffff935c) & 0xffff;
		if(stringCache[idx]==null)
		{
			// Decoding works on a copy of the characters, so the stored table entry is never
			// changed.
			char[] c=strings[idx].toCharArray();
			int magic;
			// The low byte of the first stored character selects a fixed byte from this table, and
			// both keys are derived from it.
			switch(c[0] & 0xff)
			{
				case 0:
					magic=199;
					break;
				case 1:
					magic=243;
					break;
				case 2:
					magic=88;
					break;
				case 3:
					magic=7;
					break;
				case 4:
					magic=42;
					break;
				case 5:
					magic=131;
					break;
				case 6:
					magic=246;
					break;
				case 7:
					magic=22;
					break;
				case 8:
					magic=168;
					break;
				case 9:
					magic=201;
					break;
				case 10:
					magic=24;
					break;
				case 11:
					magic=212;
					break;
				case 12:
					magic=13;
					break;
				case 13:
					magic=146;
					break;
				case 14:
					magic=221;
					break;
				case 15:
					magic=158;
					break;
				case 16:
					magic=61;
					break;
				case 17:
					magic=29;
					break;
				case 18:
					magic=34;
					break;
				case 19:
					magic=176;
					break;
				case 20:
					magic=120;
					break;
				case 21:
					magic=202;
					break;
				case 22:
					magic=5;
					break;
				case 23:
					magic=241;
					break;
				case 24:
					magic=8;
					break;
				case 25:
					magic=163;
					break;
				case 26:
					magic=46;
					break;
				case 27:
					magic=77;
					break;
				case 28:
					magic=138;
					break;
				case 29:
					magic=132;
					break;
				case 30:
					magic=215;
					break;
				case 31:
					magic=1;
					break;
				case 32:
					magic=250;
					break;
				case 33:
					magic=175;
					break;
				case 34:
					magic=123;
					break;
				case 35:
					magic=21;
					break;
				case 36:
					magic=209;
					break;
				case 37:
					magic=0;
					break;
				case 38:
					magic=189;
					break;
				case 39:
					magic=223;
					break;
				case 40:
					magic=222;
					break;
				case 41:
					magic=210;
					break;
				case 42:
					magic=69;
					break;
				case 43:
					magic=35;
					break;
				case 44:
					magic=144;
					break;
				case 45:
					magic=48;
					break;
				case 46:
					magic=150;
					break;
				case 47:
					magic=47;
					break;
				case 48:
					magic=33;
					break;
				case 49:
					magic=237;
					break;
				case 50:
					magic=137;
					break;
				case 51:
					magic=89;
					break;
				case 52:
					magic=15;
					break;
				case 53:
					magic=124;
					break;
				case 54:
					magic=238;
					break;
				case 55:
					magic=187;
					break;
				case 56:
					magic=226;
					break;
				case 57:
					magic=220;
					break;
				case 58:
					magic=4;
					break;
				case 59:
					magic=99;
					break;
				case 60:
					magic=169;
					break;
				case 61:
					magic=214;
					break;
				case 62:
					magic=174;
					break;
				case 63:
					magic=3;
					break;
				case 64:
					magic=204;
					break;
				case 65:
					magic=95;
					break;
				case 66:
					magic=96;
					break;
				case 67:
					magic=12;
					break;
				case 68:
					magic=116;
					break;
				case 69:
					magic=162;
					break;
				case 70:
					magic=53;
					break;
				case 71:
					magic=129;
					break;
				case 72:
					magic=192;
					break;
				case 73:
					magic=18;
					break;
				case 74:
					magic=233;
					break;
				case 75:
					magic=56;
					break;
				case 76:
					magic=234;
					break;
				case 77:
					magic=66;
					break;
				case 78:
					magic=166;
					break;
				case 79:
					magic=115;
					break;
				case 80:
					magic=167;
					break;
				case 81:
					magic=207;
					break;
				case 82:
					magic=16;
					break;
				case 83:
					magic=242;
					break;
				case 84:
					magic=148;
					break;
				case 85:
					magic=147;
					break;
				case 86:
					magic=229;
					break;
				case 87:
					magic=73;
					break;
				case 88:
					magic=9;
					break;
				case 89:
					magic=179;
					break;
				case 90:
					magic=140;
					break;
				case 91:
					magic=23;
					break;
				case 92:
					magic=83;
					break;
				case 93:
					magic=67;
					break;
				case 94:
					magic=198;
					break;
				case 95:
					magic=197;
					break;
				case 96:
					magic=157;
					break;
				case 97:
					magic=211;
					break;
				case 98:
					magic=249;
					break;
				case 99:
					magic=219;
					break;
				case 100:
					magic=251;
					break;
				case 101:
					magic=32;
					break;
				case 102:
					magic=255;
					break;
				case 103:
					magic=97;
					break;
				case 104:
					magic=152;
					break;
				case 105:
					magic=30;
					break;
				case 106:
					magic=161;
					break;
				case 107:
					magic=172;
					break;
				case 108:
					magic=149;
					break;
				case 109:
					magic=213;
					break;
				case 110:
					magic=75;
					break;
				case 111:
					magic=85;
					break;
				case 112:
					magic=82;
					break;
				case 113:
					magic=245;
					break;
				case 114:
					magic=196;
					break;
				case 115:
					magic=203;
					break;
				case 116:
					magic=216;
					break;
				case 117:
					magic=155;
					break;
				case 118:
					magic=194;
					break;
				case 119:
					magic=160;
					break;
				case 120:
					magic=92;
					break;
				case 121:
					magic=17;
					break;
				case 122:
					magic=253;
					break;
				case 123:
					magic=184;
					break;
				case 124:
					magic=78;
					break;
				case 125:
					magic=225;
					break;
				case 126:
					magic=143;
					break;
				case 127:
					magic=142;
					break;
				case 128:
					magic=218;
					break;
				case 129:
					magic=178;
					break;
				case 130:
					magic=151;
					break;
				case 131:
					magic=170;
					break;
				case 132:
					magic=239;
					break;
				case 133:
					magic=113;
					break;
				case 134:
					magic=121;
					break;
				case 135:
					magic=37;
					break;
				case 136:
					magic=188;
					break;
				case 137:
					magic=106;
					break;
				case 138:
					magic=90;
					break;
				case 139:
					magic=60;
					break;
				case 140:
					magic=173;
					break;
				case 141:
					magic=247;
					break;
				case 142:
					magic=195;
					break;
				case 143:
					magic=62;
					break;
				case 144:
					magic=20;
					break;
				case 145:
					magic=59;
					break;
				case 146:
					magic=190;
					break;
				case 147:
					magic=74;
					break;
				case 148:
					magic=193;
					break;
				case 149:
					magic=25;
					break;
				case 150:
					magic=26;
					break;
				case 151:
					magic=114;
					break;
				case 152:
					magic=135;
					break;
				case 153:
					magic=38;
					break;
				case 154:
					magic=110;
					break;
				case 155:
					magic=45;
					break;
				case 156:
					magic=57;
					break;
				case 157:
					magic=244;
					break;
				case 158:
					magic=252;
					break;
				case 159:
					magic=154;
					break;
				case 160:
					magic=183;
					break;
				case 161:
					magic=230;
					break;
				case 162:
					magic=91;
					break;
				case 163:
					magic=76;
					break;
				case 164:
					magic=224;
					break;
				case 165:
					magic=63;
					break;
				case 166:
					magic=205;
					break;
				case 167:
					magic=98;
					break;
				case 168:
					magic=11;
					break;
				case 169:
					magic=112;
					break;
				case 170:
					magic=141;
					break;
				case 171:
					magic=87;
					break;
				case 172:
					magic=182;
					break;
				case 173:
					magic=180;
					break;
				case 174:
					magic=231;
					break;
				case 175:
					magic=118;
					break;
				case 176:
					magic=248;
					break;
				case 177:
					magic=122;
					break;
				case 178:
					magic=64;
					break;
				case 179:
					magic=217;
					break;
				case 180:
					magic=145;
					break;
				case 181:
					magic=133;
					break;
				case 182:
					magic=191;
					break;
				case 183:
					magic=117;
					break;
				case 184:
					magic=103;
					break;
				case 185:
					magic=181;
					break;
				case 186:
					magic=111;
					break;
				case 187:
					magic=44;
					break;
				case 188:
					magic=127;
					break;
				case 189:
					magic=19;
					break;
				case 190:
					magic=52;
					break;
				case 191:
					magic=80;
					break;
				case 192:
					magic=125;
					break;
				case 193:
					magic=236;
					break;
				case 194:
					magic=228;
					break;
				case 195:
					magic=101;
					break;
				case 196:
					magic=186;
					break;
				case 197:
					magic=41;
					break;
				case 198:
					magic=54;
					break;
				case 199:
					magic=206;
					break;
				case 200:
					magic=177;
					break;
				case 201:
					magic=185;
					break;
				case 202:
					magic=200;
					break;
				case 203:
					magic=165;
					break;
				case 204:
					magic=171;
					break;
				case 205:
					magic=128;
					break;
				case 206:
					magic=58;
					break;
				case 207:
					magic=240;
					break;
				case 208:
					magic=28;
					break;
				case 209:
					magic=208;
					break;
				case 210:
					magic=39;
					break;
				case 211:
					magic=102;
					break;
				case 212:
					magic=227;
					break;
				case 213:
					magic=49;
					break;
				case 214:
					magic=68;
					break;
				case 215:
					magic=50;
					break;
				case 216:
					magic=51;
					break;
				case 217:
					magic=119;
					break;
				case 218:
					magic=27;
					break;
				case 219:
					magic=36;
					break;
				case 220:
					magic=232;
					break;
				case 221:
					magic=93;
					break;
				case 222:
					magic=71;
					break;
				case 223:
					magic=159;
					break;
				case 224:
					magic=108;
					break;
				case 225:
					magic=70;
					break;
				case 226:
					magic=105;
					break;
				case 227:
					magic=134;
					break;
				case 228:
					magic=126;
					break;
				case 229:
					magic=139;
					break;
				case 230:
					magic=84;
					break;
				case 231:
					magic=10;
					break;
				case 232:
					magic=156;
					break;
				case 233:
					magic=94;
					break;
				case 234:
					magic=40;
					break;
				case 235:
					magic=130;
					break;
				case 236:
					magic=43;
					break;
				case 237:
					magic=65;
					break;
				case 238:
					magic=72;
					break;
				case 239:
					magic=2;
					break;
				case 240:
					magic=136;
					break;
				case 241:
					magic=254;
					break;
				case 242:
					magic=55;
					break;
				case 243:
					magic=79;
					break;
				case 244:
					magic=6;
					break;
				case 245:
					magic=153;
					break;
				case 246:
					magic=109;
					break;
				case 247:
					magic=100;
					break;
				case 248:
					magic=31;
					break;
				case 249:
					magic=235;
					break;
				case 250:
					magic=107;
					break;
				case 251:
					magic=86;
					break;
				case 252:
					magic=81;
					break;
				case 253:
					magic=164;
					break;
				case 254:
					magic=104;
					break;
				case 255:
				default:
					magic=14;
						break;	
			}	
			// The low byte of salt minus that byte, wrapped into 0 to 255, keys the even
			// positions. For salt -4311 (low byte 41) and a table byte of 42, the result is
			// 41-42+256=255.
			int k1=(salt & 0xff)-magic;
			if(k1<0) k1 +=256;
			// Bits 8 to 15 of salt, minus the same byte, key the odd positions. For -4311 these
			// bits are 239, so the result is 239-42=197.
			int k2=((salt & 0xffff)>>>8)-magic;
			if(k2<0) k2 +=256;
			for(int x=0;x<c.length;x++)
			{
				// Even and odd positions use separate keys, so each key advances only on its own
				// positions.
				if(x%2==0)
				{
					c[x]=(char)(c[x] ^ k1);
					// The key is rotated right by 3 within eight bits, then mixed with the
					// character just decoded. Each character therefore depends on those before it,
					// and decoding must run left to right.
					k1=(((k1>>>3) | (k1<<5)) ^ c[x])&0xff;
				}
				else
				{
					c[x]=(char)(c[x] ^ k2);
					k2=(((k2>>>3) | (k2<<5)) ^ c[x])&0xff;
				}
			}	
			// The result is interned and stored, so later calls skip decoding entirely.
			stringCache[idx]=new String(c).intern();
		}
		return stringCache[idx];
	}
	/**
	 * Holds the entries that decodeString reads, filled in order by the static initializer below.
	 */
	private static final String strings[]=new String[177];
	/**
	 * Same length as strings and filled lazily, slot by slot, by decodeString.
	 */
	private static final String stringCache[];
	/**
	 * Fills strings from two packed tables, allocates the cache, then computes defaultName. That
	 * order matters, because decodeString needs stringCache to exist.
	 */
	static
	{
		String s=
		"";
		int len=s.length();
		// The first entry's length is given here, 0x1d or 29. Each later entry's length is read
		// from the character just before it.
		char j=(char)Integer.parseInt("1d",16);
		int i=-1;
		int k=0;
		// The per-entry key is kind XOR a byte that cycles with position mod 7. At position 8, for
		// example, the byte is 182, and the key is 69^182=243.
		int kind=69;
		boolean secondPart=false;
		while(true)
		{
			// ++i runs before i+j is evaluated, so the substring starts just past the length
			// character. The first entry is read from i=-1 as positions 0 to 28.
			String str=s.substring(++i,i+j);
			char [] buf=str.toCharArray();
			// the first character is always decoded, also for one-character entries
			for(int l=0;l==0 || l<buf.length;l++)
			{
				int m;
				switch(l%7)
				{
					case 0:
						m=50;
						break;
					case 1:
						m=182;
						break;
					case 2:
						m=73;
						break;
					case 3:
						m=9;
						break;
					case 4:
						m=14;
						break;
					case 5:
						m=68;
						break;
					case 6:
					default:
						m=136;
						break;
				}
				buf[l]=(char)(buf[l]^(kind^m));
			}
			// k counts entries across both tables, so the two tables together must not exceed the
			// 177 slots.
			strings[k++]=new String(buf).intern();
			// After the entry, i points at the next length character. Once the first table runs
			// out, the second table is read with kind 193 and a first length of 0x14, or 20.
			if((i+=j)<len)
			{
				j=s.charAt(i);	
			}
			else if(!secondPart)
			{
				// the remaining entries come from a second table with another key
				s="";
				len=s.length();
				j=(char)Integer.parseInt("14",16);
				i=-1;
				kind=193;
				secondPart=true;
			}
			else
			{
				break;
			}
		}
		// Allocated only after strings is complete, so that the decodeString call below can cache
		// its result.
		stringCache=new String[strings.length];
		// Computed here, after the cache exists. Reading defaultName from elsewhere triggers this
		// whole initializer first.
		defaultName=decodeString(-27797,-22524);
	}
	
	/**
	 * Public constant whose value comes from the string table during class initialization.
	 */
	public static final String defaultName;
}
