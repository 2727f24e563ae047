/*
 * Renders the HTML form for creating or editing a certificate record, built from Apache ECS
 * elements. The constructor only stores the record, the form mode, the option maps, the signer
 * details and the settings. formatBody then assembles one CSRF-protected form that posts to a
 * transaction URL, made of details, summary, access and button fieldsets. Each fieldset comes from
 * a chain of private builders that read the record and the shared ViewContext, and several
 * builders also register selection or upload settings in the user session as they render. Every
 * literal string comes from decode, which decrypts an entry of a static table on first use and
 * caches it.
 */
package com.lorlator.view.certificate;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.lorlator.appl.SignRequestHelper;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.certification.CertificateInfo;
import com.lorlator.appl.certification.CertificatePreview;
import com.lorlator.appl.certification.CertificateRecord;
import com.lorlator.appl.certification.CertificateStatus;
import com.lorlator.appl.certification.ExpirationType;
import com.lorlator.appl.certification.ExpiryMode;
import com.lorlator.appl.certification.PermissionType;
import com.lorlator.appl.esignature.ESignatureBuilder;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.signer.AuthorityType;
import com.lorlator.appl.signer.SignerDetails;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.order.DaoUtil;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.selection.SelectionSettings;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.TimeOffset;
import java.time.temporal.ChronoUnit;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.util.upload.UploadSpec;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.SignatureViewHelper;
import com.lorlator.view.component.picker.CertificatePanel;
import com.lorlator.view.component.picker.FileFieldPanel;
import com.lorlator.view.component.picker.OwnerPanel;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.tooltip.HelpTip;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.FormField;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.widget.LanguageSelects;
import com.lorlator.view.widget.SignerList;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.UL;

/**
 * Each instance renders one page. All fields are fixed at construction except certificateCode and
 * detailsHelper, and detailsHelper is only assigned when certificate info is supplied.
 */
public class CertificateEditPage extends BasePage2 {

    /**
     * Set once in the static initializer, after both string tables exist, because decode reads
     * those tables.
     */
    private static final String fileParamName;
	/**
	 * Key under which buildUploadSection registers its UploadSpec in the session. The same key is
	 * appended to the upload URL, so the page and the upload handler refer to the same spec.
	 */
	private static final String uploadSpecKey;
		
    /**
     * Source of the initial value of almost every field. buildTips passes null here, so on that
     * path only buildExpirationTips, which never reads this field, may run.
     */
    private final CertificateRecord record;
    /**
     * Type ids mapped to labels. toOptions turns them into the type select, with record.getType()
     * as the current value.
     */
    private final ImmutableMap<Integer, String> typeOptions;
    /**
     * Signer keys mapped to display names. buildSignerOptions shows a resource fallback label for
     * any entry whose name is null.
     */
    private final ImmutableMap<String, String> signerOptions;
    private final ViewContext page;
    /**
     * Key sizes mapped to labels, rendered by buildKeySizeSelect with record.getKeySize() as the
     * current value.
     */
    private final ImmutableMap<Integer, String> keySizeOptions;
    /**
     * Chooses the hidden fields in buildDetailsSection and the buttons in buildActionButtons.
     * CREATE and EDIT are handled explicitly, and any other value gets the read-only branches.
     */
    private final FormMode mode;    
    /**
     * Used for the primary file picker's name and as the subject of AuthorityType.resolveFor. When
     * it is null, buildAuthorityOptions offers no authority types.
     */
    private final SignerDetails signer;
    /**
     * A non-blank value sets onSale in buildMainPanel, which both checks the main checkbox and
     * enables the signature-required checkbox.
     */
    private final String assignmentName;
    /**
     * The value shown in the read-only code field of the upload section. It is separate from
     * record.getCertificateCode(), which fills the hidden field.
     */
    private  String certificateCode;
	private final CertificateInfo certificateInfo;
	/**
	 * Stays null when no CertificateInfo is given. setupPlugins, appendJavaScriptFileNames and
	 * buildSignatureBox all call it.
	 */
	private SignatureViewHelper detailsHelper;
	/**
	 * Only its name is read, as the display name of the secondary file picker in
	 * buildOrganizationSection. It falls back to an empty string when null.
	 */
	private final SignerDetails coSigner;
	/**
	 * May be null. When present, its id and legacy name prefill the certificate panel and its
	 * language bundles feed the signer list.
	 */
	private final Assessment formSettings;
	/**
	 * Languages offered by buildLanguageSelect. LanguageSelects builds the select from them.
	 */
	private final Collection<SystemLanguage> languages;

    /**
     * Only assigns fields and builds the signature helper. All HTML is produced later by the
     * overridden page hooks, so the constructor is cheap even when buildTips passes nulls.
     */
    public CertificateEditPage(ViewContext pageContext, CertificateRecord record, FormMode formMode,
			ImmutableMap<String, String> signerOptions, ImmutableMap<Integer, String> keySizeOptions,
			ImmutableMap<Integer, String> typeOptions, SignerDetails signerDetails, SignerDetails coSigner,
			String certificateCode, String assignmentName, Assessment formSettings,
			Collection<SystemLanguage> languageOptions, CertificateInfo certificateInfo) {

		this.page = pageContext;
		this.signerOptions = signerOptions;
		this.record = record;
		this.mode = formMode;
		this.keySizeOptions = keySizeOptions;
		this.typeOptions = typeOptions;
		this.signer = signerDetails;
		this.coSigner = coSigner;
		this.assignmentName = assignmentName;
		this.certificateCode = certificateCode;
		this.formSettings = formSettings;
		this.languages = languageOptions;
		this.certificateInfo = certificateInfo;

		// The helper takes signer name, title, signature image and text, and seal image and text
		// from the certificate info, with its last two arguments left null. Without certificate
		// info, no helper exists for the signature-related hooks.
		if (certificateInfo != null) {
			detailsHelper = new SignatureViewHelper(certificateInfo.getSignerName(),
												certificateInfo.getSignerTitle(),
												certificateInfo.getSignatureImage(),
												certificateInfo.getSignatureText(),
												certificateInfo.getSealImage(),
												certificateInfo.getSealText(),
												null,
												null);
		}
	}

	/**
	 * Chains the tooltip, message bar, validation and e-signature plugins, then lets the signature
	 * helper add its own init scripts. The e-sign plugin backs the update and delete buttons built
	 * by buildSignButton.
	 */
	@Override
    protected void setupPlugins(JQuery jQuery, ViewContext pageContext) {
		jQuery.ui().justAnotherTooltip().messageBar(pageContext).validation(pageContext).eSign(pageContext);
		detailsHelper.addInitScripts(jQuery, pageContext);
	}

	/**
	 * The helper's script names are added before the page's two script names. If the page scripts
	 * use what the helper loads, this order matters.
	 */
	@Override
	public void appendJavaScriptFileNames(List<String> names) {
		detailsHelper.appendJavaScriptFileNames(names);
		names.add(decode(-8031, 3312));
		names.add(decode(-8124, 13240));
	}

	/**
	 * Always reports the page as editable, whatever the form mode.
	 */
	@Override
	protected boolean isEditable() {
		return true;
	}

	/**
	 * Writes the same text getTitle returns straight into the page buffer as the heading.
	 */
	@Override
	protected void formatHeading(ViewContext pageContext)  {
		 StringBuilder pageBuffer = pageContext.getPageBuffer();
		 pageBuffer.append(getTitle(pageContext));
	}

	/**
	 * CREATE uses one fixed resource string. Every other mode formats a message with the record
	 * name, which is HTML-escaped first so that a name containing markup shows as text in the
	 * title.
	 */
	@Override
	protected String getTitle(ViewContext pageContext) {

		if (mode == FormMode.CREATE) {
			return pageContext.getResourceString(decode(-8083, -23656));
		}

		return pageContext.getResourceString(new ErrorMessage(decode(-8158, 5198),
			HtmlEscapers.htmlEscaper().escape(record.getName()))
		);
	}

	/**
	 * Assembles the whole form and appends its rendered HTML to the page buffer. The sections
	 * appear on the page in the order they are added.
	 */
	@Override
	protected void formatBody(ViewContext pageContext) {
		pageContext.getContextManager();
		
		StringBuilder pageBuffer = pageContext.getPageBuffer();
		// The form comes from newFormWithCsrfToken, so it carries the CSRF token, and it posts to
		// the transaction URL built from a decoded action name.
		Form form = pageContext.newFormWithCsrfToken(pageContext.getTransactionUrl(decode(-8145, -10473)));
 		 
		// The same decoded form name is passed to the certificate, file and owner pickers and to
		// the UploadSpec, which tie their inputs to this form.
		form.setName(decode(-8089, 5402));
		form.setClass(decode(-8084, 6884));
		form.addElement(buildDetailsSection());
		form.addElement(buildSummarySection());
		form.addElement(buildAccessSection());
		form.addElement(buildActionButtons());

		pageBuffer.append(form);
	}

	/**
	 * Builds the first fieldset. Which hidden fields, permission link and issued date appear
	 * depends on the mode, and every mode then gets the same editable fields in the same order.
	 */
	Element buildDetailsSection() {
		FieldSet fieldSet = HtmlUtil.fieldSet(page.getResourceString(decode(-8146, 13663)));
		
		// An empty hidden field is added in every mode, ahead of the mode-specific ones.
		fieldSet.addElement(HtmlUtil.hidden(decode(-8177, -27966), ""));
		// In CREATE the action hidden field gets the same decoded string that names the create
		// button, and in EDIT it gets the string that names the update button. The form therefore
		// carries a default action even without a button click.
		if (mode == FormMode.CREATE) {
			fieldSet.addElement(HtmlUtil.hidden(decode(-8076, 21532), decode(-8077, 23693)));
		} else if (mode == FormMode.EDIT) {			
			// Only EDIT sends the record id back. It uses Integer.toString, so a null id would
			// fail here, unlike buildPermissionSection, which maps null to 0.
			fieldSet.addElement(HtmlUtil.hidden(decode(-8154, 18007), Integer.toString(record.getId()))); 			
			fieldSet.addElement(HtmlUtil.hidden(decode(-8076, 21532), decode(-8107, -30927)));	
			fieldSet.addElement(buildPermissionSection());
			fieldSet.addElement(buildIssuedDateSection());
			
		} else {
			// Modes other than CREATE and EDIT get only the issued date, with no id or action
			// hidden field.
			fieldSet.addElement(buildIssuedDateSection());
		}

		// The chain works because each addElement returns the fieldset. Reordering it changes the
		// visual order of the fields.
		fieldSet.addElement(buildSubjectField())
				.addElement(buildCommentField())
				.addElement(buildTypeSelect())
				.addElement(buildKeySizeSelect())
				.addElement(buildLanguageSelect())										
				.addElement(buildStatusCheckbox())
				.addElement(buildAliasField())
			 	.addElement(buildDescriptionField())	
			 	.addElement(buildPreviewSection())			 		
			 	.addElement(buildFileSection())
			 	.addElement(buildCertificateSection());

		return fieldSet;
	}

	/**
	 * Holds the upload controls, the enabled checkbox and the authority checkboxes, in that order.
	 */
	private Element buildSummarySection() {
		FieldSet fieldSet = HtmlUtil.fieldSet(page.getResourceString(decode(-8113, 6001)));		
		fieldSet.addElement(buildUploadSection())
				.addElement(buildEnabledField())
				.addElement(buildAuthorityOptions());
		
		return fieldSet;
	}

	/**
	 * Holds expiry options, serial number, the organization file picker, the owner and visibility
	 * panel and the optional advanced block.
	 */
	private Element buildAccessSection() {
		FieldSet fieldSet = HtmlUtil.fieldSet(page.getResourceString(decode(-8024, -15589)));		
		
		fieldSet.addElement(buildExpiryOptions())
				.addElement(buildSerialSection())
				.addElement(buildOrganizationSection())				
				.addElement(buildMainPanel())
				.addElement(buildAdvancedSection());
		
		return fieldSet;
	}
	
	/**
	 * CREATE gets one plain button, and EDIT gets update and delete buttons, both wrapped for
	 * e-signature. Any other mode passes an empty list, so the button bar has no buttons.
	 */
	private Element buildActionButtons() {

		List<Element> buttons = new ArrayList<Element>();

		// Create
		if (mode == FormMode.CREATE) {
			buttons.add(buildSignButton(false, decode(-8077, 23693), decode(-8100, 3560), ""));
		}

		// Update or Delete
		if (mode == FormMode.EDIT) {
			buttons.add(buildSignButton(true, decode(-8107, -30927), decode(-8112, 13860), ""));
			buttons.add(buildSignButton(true, decode(-8098, -13159), decode(-8152, -26475), ""));
		}

		return HtmlUtil.buttonBar(buttons);
	}

	/**
	 * Wraps the button in an ESignatureBuilder when isESignature is true, and otherwise attaches a
	 * plain onclick script. isActive is spliced into the form id or the script, and every shown
	 * caller passes an empty string.
	 */
	private Element buildSignButton(boolean isESignature,
			String name, String label, String isActive)
	{
		Input input = HtmlUtil.button(name, page.getResourceString(label));
		
		if (isESignature) {
		    // The builder reuses the same input element, so the name and localized label set above
		    // carry into the signed button.
		    ESignatureBuilder signButton = new ESignatureBuilder(input);

		    signButton.setConfig(ESignatureConfig.CERTIFICATION_UPDATE_DELETE);
		    // The only signer is the current assignment id. When it is absent, orNull puts a
		    // single null element in the array rather than leaving it empty.
		    signButton.setSigners(new String[] { page.assignmentId().orNull() });
		    // The prompt repeats the button's localized label, so the signature dialog names the
		    // action being confirmed.
		    signButton.setPrompt("", page.getResourceString(label));
		    signButton.setFormId(decode(-8162, 8027) + isActive);
		    signButton.setOptions(decode(-8106, -23645), new String[0]);

		    // The built element is wrapped in a container so that both branches return a plain
		    // Element.
		    return new ElementContainer().addElement(signButton.build());
		}
		
		// Non-signed buttons submit through this script, built from two decoded fragments with
		// isActive in between.
		input.setOnClick(decode(-8065, 6903) + isActive + decode(-8161, -6819));
		
		return input;
	}
	
    /**
     * Returns an empty container when assessment settings are disabled. Otherwise it returns the
     * certificate picker block followed by the signer language list.
     */
    private Element buildCertificateSection() {
		
    	ContextManager contextManager = page.getContextManager();
    	
    	ElementContainer holders = new ElementContainer();
    	
		if (!contextManager.getConfiguration().getAssessmentSettings().isDisabled()) {
			
	    		// Both values default to empty when no form settings exist, so the picker starts
	    		// with no selection.
	    		String tabNo = "";
	    		String alias = "";

	    		if (formSettings != null) {
	    			tabNo = formSettings.getId();
	    			alias = formSettings.getLegacyName();
	    		}
	    		
	    	CertificatePanel assignmentPanel = new CertificatePanel(
	    			decode(-8089, 5402), 
	    			decode(-8004, -13147), 
	    			tabNo,
	    			alias,
	    			page.getResourceString(decode(-8108, -7343)),
	    			page.getBaseUrl(),
	    			decode(-8027, 25282));

	    	// The picker is limited to a single certification assessment. Its settings are
	    	// registered in the session under their own key so that later picker requests can look
	    	// them up.
	    	SelectionSettings partSelectionTab = assignmentPanel.getSelectionSettings();
	    	partSelectionTab.setAssessmentType(AssessmentType.CERTIFICATION);
	    	partSelectionTab.setMultiple(false);
	    	page.getUserSession().registerSelection(partSelectionTab, 
	    			partSelectionTab.getKey());

	    	// An empty map is passed to the template, so the template can only use values it finds
	    	// elsewhere.
	    	Map context = new HashMap();

	    	Div ownerContainer = HtmlUtil.div();
	    	ownerContainer.addElement(HtmlUtil.hidden(decode(-8180, 12926), ""));
	    	ownerContainer.addElement(new Label().addElement(page.getResourceString(decode(-8118, -5938))));
	    	ownerContainer.addElement(assignmentPanel.generate());

            // The signer dropdown appears only when configuration enables signer selection. tabNo,
            // the form settings id, becomes the preselected signer key.
            if (contextManager.getConfiguration().getCertificationConfig().isSignerSelectionEnabled()) {
                ownerContainer.addElement(buildSignerOptions(tabNo));
            }
			ownerContainer.addElement(HtmlUtil.helpText(page.getResourceString(decode(-8184, 11622)) + decode(-8178, -5596) + page.getResourceString(decode(-8013, -6419))));

	    	// lookup is null when there are no form settings, and otherwise holds the language
	    	// bundles mapped by DaoUtil.
	    	Map lookup = formSettings == null 
	    		? null 
	    		: DaoUtil.toLanguageMap(formSettings.getLanguageBundles());

	    	Div ownerList = HtmlUtil.div();
	    		ownerList.setID(decode(-8094, -25926));
			
				ownerList.addElement(new Label().addElement(page.getResourceString(decode(-8114, 5192)))
						.addElement(page.processTemplate(decode(-8012, -19860), context)));		    	

	    	        // A null map and an empty map are treated the same way. The list gets the same
	    	        // class and an empty span whose id matches the id given to SignerList, so that
	    	        // element exists in every case.
	    	        if ((lookup == null)) {
	    	        	ownerList.setClass(decode(-8101, 715));
	    	        	ownerList.addElement(new Span().setID(decode(-8185, -14310)));	    	        	
	    	        } else if (lookup.size() < 1) {
	    	        	ownerList.setClass(decode(-8101, 715));
	    	        	ownerList.addElement(new Span().setID(decode(-8185, -14310)));
	    	        } else {
	    	        	// SignerList renders the languages in lookup and marks those in
	    	        	// record.getSelectedLanguages().
	    	        	ownerList.addElement(
							new SignerList(page, lookup, record.getSelectedLanguages(), decode(-8185, -14310), decode(-8185, -14310))
								.render());	    	        	
	    	        }

	    	holders
	    		.addElement(ownerContainer)
	    		.addElement(ownerList);
		}
		
    	return holders;
	}
    
	/**
	 * File picker prefilled with the record's file path. The signer's name is shown when a signer
	 * exists, and an empty string otherwise.
	 */
	private Element buildFileSection() {
			
		FileFieldPanel certificate 
			= new FileFieldPanel(
					decode(-8089, 5402), 
					decode(-8020, -30431), 
					record.getFilePath(),
					signer != null ? signer.getName() : "",
					page.getResourceString(decode(-8108, -7343)),
					page.getBaseUrl());
		
		Div filePathContainer = HtmlUtil.div();
		// The label's HTML is joined as a string with the picker's generated HTML, and the result
		// is added as one string element.
		filePathContainer.addElement(
				new Label()
					.addElement(page.getResourceString(decode(-8120, 345))) + certificate.generate());
		
		return filePathContainer;
	}

    /**
     * The text area is prefilled with the record description and labelled from a resource. It
     * shares its CSS class with the alias, comment and subject inputs.
     */
    private Element buildDescriptionField() {
    	  FormField descriptionField = HtmlUtil.textArea(decode(-8169, -5743), 
    		record.getDescription(),	
    		4,
    		20,
    		page.getResourceString(decode(-8092, -13907)));
    	
    	  descriptionField.getTextArea().setClass(decode(-8141, -4455));
		
		return descriptionField.render();
	}	
	
	/**
	 * CertificatePreview renders the preview from the bundle, the locale and the whole record. It
	 * is wrapped in its own div under a label.
	 */
	private Element buildPreviewSection() {						

		Div previewImage = new Div();
		previewImage.addElement(
				CertificatePreview.render(page.getBundle(), page.getLocale(), record));
				
		Div preview = new Div();						
		preview.addElement(new Label().addElement(page.getResourceString(decode(-8008, -22409))));						
		preview.addElement(previewImage);
		
		return preview;
	}

	/**
	 * Text input for the record alias, styled with the same class as the other text inputs of the
	 * details section.
	 */
	private Element buildAliasField() {
			
		AttributeWidget aliasField = HtmlUtil.textField(decode(-8095, -7806), 
			record.getAlias(),
			50, 
			50,
			page.getResourceString(decode(-8133, -3451)));

		aliasField.getInput().setClass(decode(-8141, -4455));
		return aliasField.render();
	}

	/**
	 * Checked only when the record status is exactly ACTIVE. When checked it submits
	 * BooleanStrings.valueOf(true), and the same decoded string serves as both name and id.
	 */
	private Element buildStatusCheckbox() {

		return new CheckboxField(decode(-8009, -25497), decode(-8009, -25497), 
				BooleanStrings.valueOf(true), CertificateStatus.ACTIVE == record.getStatus(), 
				page.getResourceString(decode(-8010, 23100)), 
				page.getResourceString(decode(-8157, 30752)))
				.render();
	}


	/**
	 * LanguageSelects builds the select from the available languages with the record's language
	 * preselected. SelectField adds the label and the name.
	 */
	private Element buildLanguageSelect() {
		String selectedLanguage = record.getLanguage();		
		Select languageSelect = LanguageSelects.create(page.getBundle(), languages, selectedLanguage);
		return new SelectField(decode(-8081, -2796), page.getResourceString(decode(-8019, 14497)), decode(-8081, -2796),
				languageSelect, page.getBundle()).render();
	}

	/**
	 * Boxes the record's key size so it can be matched against the Integer keys of keySizeOptions.
	 */
	private Element buildKeySizeSelect() {
        return new SelectField(decode(-8070, -635), page.getResourceString(decode(-8001, 31818)), decode(-8070, -635),
                toOptions(Integer.valueOf(record.getKeySize()), keySizeOptions)).render();
	}	
	
	/**
	 * Same pattern as the key size select, with the record type as the current value and
	 * typeOptions as the source.
	 */
	private Element buildTypeSelect() {

		return new SelectField(
				decode(-8005, 4173), page.getResourceString(decode(-8011, -15935)), decode(-8005, 4173),
				toOptions(Integer.valueOf(record.getType()), typeOptions)).render();

	}
	
	/**
	 * Each map entry goes through OptionMapper together with the current value. The options keep
	 * the map's insertion order, which ImmutableMap preserves.
	 */
	private Option[] toOptions(Integer value, ImmutableMap<Integer, String> options) {
		return FluentIterable.from(options.entrySet())
				.transform(new OptionMapper(this, value))
				.toArray(Option.class);
	}
	
	/**
	 * Despite the method name, the input is prefilled with record.getName(). Its bundle is set,
	 * like the subject field's.
	 */
	private Element buildCommentField() {
		
		AttributeWidget commentField = HtmlUtil.textField(decode(-8182, 19901), 
				record.getName(), 
				1000, 
				50, 
				page.getResourceString(decode(-8142, -11122)));

		commentField.setBundle(page.getBundle());
		commentField.getInput().setClass(decode(-8141, -4455));
		return commentField.render();
	}	

	/**
	 * Text input prefilled with the record subject, given the page bundle and the shared input
	 * class.
	 */
	private Element buildSubjectField() {

		AttributeWidget subjectField = HtmlUtil.textField(decode(-8188, 4534), record.getSubject(), 85, 50, 
				page.getResourceString(decode(-8171, 14285)));

		subjectField.setBundle(page.getBundle());
		subjectField.getInput().setClass(decode(-8141, -4455));

		return subjectField.render();
	}

	/**
	 * A null record id is mapped to 0 before building the permission key, so the link can still be
	 * built for an unsaved record. Only EDIT mode calls this method.
	 */
	private Element buildPermissionSection() {
		
		Div renderPermission = HtmlUtil.div();
		
		String objectPermissions = PermissionChecker.getPermissionKey(ObjectType.CERTIFICATION, record.getId() == null ? 0 : record.getId());
		 
		renderPermission.addElement(new Label().addElement(
				page.getResourceString(decode(-8023, 22057))));
		
		// SignRequestHelper builds the link from the base URL, the session, the object type, the
		// permission key and the record name, with a localized label.
		Element apssPermission = SignRequestHelper.createPermissionLink(
				page.getBaseUrl(), 
				page.getUserSession(), 
				ObjectType.CERTIFICATION, 
				objectPermissions, 
				record.getName(), 
				page.getResourceString(decode(-8117, -29933)));

		renderPermission.addElement(apssPermission);
		
		return renderPermission;
	}

	/**
	 * EKPDate formats the issued date with the page locale and calendar factory. The boolean flag
	 * is passed as true, and the result is added as a plain string.
	 */
	private Element buildIssuedDateSection() {
		
		Div issuedElement = HtmlUtil.div();
		
		issuedElement.addElement(
				new Label().addElement(
						page.getResourceString(decode(-8159, 32753))));
	
		String element = EKPDate.showDate(
				record.getIssuedDate(), 
				true, 
				page.getLocale(), 
				page.calendarFactory());
		
		issuedElement.addElement(element);
		
		return issuedElement;
	}
	
    /**
     * The first option is a placeholder with a resource label, followed by one option per signer
     * in map order. An option is selected when its key equals value after both are trimmed, so "
     * 12" matches "12", and a null value leaves nothing selected.
     */
    private String buildSignerOptions(String value) {

        List<Option> signerElements = new ArrayList<Option>();
        final String onChangeDirective = decode(-8002, 16985);

        signerElements.add(
				new Option()
	        			.setValue(decode(-8175, 23480))
	        			.addElement(page.getResourceString(decode(-8025, 27536)))
        			);
		
		for (Map.Entry<String, String> entry : signerOptions.entrySet()) {

			final String key = entry.getKey();
			String signerName = entry.getValue();

			Option signerOption = new Option().setValue(key);

			if (value != null) {
				signerOption.setSelected(value.trim().equals(key.trim()));
			}

			if (signerName != null) {
				// Named signers are shown through the page's TitleAndId format, which combines the
				// name with its key.
				signerOption.addElement(page.getTitleAndIdFormat()
						.format(new TitleAndId(
								signerName, 
								key)));
			} else {
				// A signer with a null name still gets an option, labelled with a resource
				// fallback instead of its key.
				signerOption.addElement(page.getResourceString(decode(-8018, 11931)));
			}
			signerElements.add(signerOption);
		}

		SelectField ownerList = new SelectField(decode(-8136, 31103), page.getResourceString(decode(-8021, 9086)),
                decode(-8136, 31103), signerElements, page.getLocale());
        // The onchange script is attached to the select itself, so changing the signer runs it.
        ownerList.getSelect().setOnChange(onChangeDirective);

        // Returns rendered HTML text rather than an Element, and the caller adds that text to the
        // owner container.
        return ownerList.render().toString();
	}

	/**
	 * Builds an image link whose icon and onclick script both use the image base path. It is
	 * returned as an HTML string.
	 */
	public final String buildResetLink() {

		ContextManager contextManger = page.getContextManager();
		String tabSelect = contextManger.getPaths().getImageBase();
		String title = page.getBundle().getString(decode(-8085, -29031));
		IMG img = (IMG) new IMG(tabSelect + decode(-8110, -15586), title).setClass(decode(-8032, 12515));

		org.apache.ecs.html.A resetTab = new org.apache.ecs.html.A();
		resetTab.addElement(img);
		// The image base path is inserted between two decoded script fragments.
		resetTab.setOnClick(decode(-8126, 21462) + tabSelect + decode(-8155, -28149));
		resetTab.setHref(decode(-8143, 27908));

		return resetTab.toString(); 
	}
	
	/**
	 * One option per PermissionType, in enum order. Types with an empty label key show their raw
	 * value as text, and the others show a localized label. An option is selected when its value
	 * equals the sharing mode's value, and a null sharing mode is compared as an empty string.
	 */
	private final SelectField buildPermissionSelect(ResourceBundle bundle, PermissionType sharingMode)
	{
		List<Option> options;
		
		options = Lists.newLinkedList();
		
		for (PermissionType type : PermissionType.values()) {

			if (type.getLabelKey().equals("")) {
				
				options.add(newOption((
					sharingMode == null ? "" : sharingMode.getValue()), 
					type.getValue()));
				
			} else {
				options.add(newOption(sharingMode == null ? "" : sharingMode.getValue(), 
						type.getValue(),
						page.getResourceString(type.getLabelKey())));
			}
		}
		
		// The select's locale comes from the bundle passed in, not from page.getLocale().
		return new SelectField(decode(-8164, -14986), 
				page.getResourceString(decode(-8090, -18575)), 
				decode(-8164, -14986), 
				options, 
				bundle.getLocale());
		
	}
	
    /**
     * Shows the given description as text and selects the option when its value equals remember.
     */
    private final Option newOption(String remember, String mode, String description) {
    	 return (new Option(mode)).addElement(description).setSelected(mode.equals(remember));
    }

    /**
     * Same selection rule as the three-argument overload, but the value is also used as the
     * visible text.
     */
    private final Option newOption(String remember, String value) {
    	  return (new Option(value)).addElement(value).setSelected(value.equals(remember));
    }
    
	/**
	 * Returns an empty container when advanced certification settings are off. Otherwise it
	 * returns a block with a heading, a subtitle, the permission select with its reset link, and
	 * view and download count inputs.
	 */
	Element buildAdvancedSection() {

        ElementContainer container = new ElementContainer();
		
        if (page.getContextManager().getSettings().getCertificationSettings().isAdvancedEnabled()) {

    		Div advancedContainer = HtmlUtil.div();

    		advancedContainer.addElement(new H4().addElement(page.getResourceString(decode(-8082, 4320))));    	

    		P subtitle = new P();
    		subtitle.setClass(decode(-8137, -14063));
    		
    		// The paragraph is told to render its closing tag explicitly.
    		subtitle.setNeedClosingTag(true);
    		advancedContainer.addElement(
    				subtitle.addElement(page.getResourceString(decode(-8125, -19124))));

    		    	
			// sharingMode selector
			Div sharingMode = HtmlUtil.div();

			// The select is preselected from the record's permission type. A null type leaves only
			// a matching empty value selected.
			sharingMode.addElement(buildPermissionSelect(page.getBundle(), record.getPermissionType()).render());

			sharingMode.addElement(buildResetLink());			
    		advancedContainer.addElement(sharingMode);

    		Div viewCount = HtmlUtil.div();
    		// The view count is converted to text for a number input. The view and download inputs
    		// share one CSS class.
    		AttributeWidget impressionField = HtmlUtil.numberField(decode(-8022, -3977), 
    				Integer.toString(record.getViewCount()), 
    				page.getResourceString(decode(-8071, 22758)));
    		
    		impressionField.getInput().setClass(decode(-8128, -26396));
    		viewCount.addElement(
    				impressionField.render());
    		
    		advancedContainer.addElement(viewCount);
    		
    		Div downloadCount = HtmlUtil.div();
    		AttributeWidget downloadField = HtmlUtil.numberField(decode(-8127, 8776), 
    				Integer.toString(record.getDownloadCount()), 
    				page.getResourceString(decode(-8030, -4940)));

    		downloadField.getInput().setClass(decode(-8128, -26396));
    		downloadCount.addElement(
    				downloadField.render());
    		
    		advancedContainer.addElement(downloadCount);
    		return advancedContainer;

        }

		return container;
	}

	/**
	 * onSale is true when assignmentName is not blank. It checks the top checkbox and enables the
	 * signature-required checkbox, so both follow the same value.
	 */
	Element buildMainPanel() {
		
		Div visibilityElement = HtmlUtil.div();
		Div mainPanel = new Div();
		mainPanel.setClass(decode(-8156, 4493));
		
		boolean onSale = !Validate.isBlank(assignmentName);
		
		mainPanel.addElement(renderCheckbox(onSale));

		mainPanel.addElement(buildOwnerSection());

		mainPanel.addElement(buildHelpParagraph());

		mainPanel.addElement(buildValidityPanel(onSale));
		
		visibilityElement.addElement(mainPanel);
		
		return visibilityElement;
	}
	
	/**
	 * The checkbox submits an empty value and is labelled from the bundle directly. A missing key
	 * makes ResourceBundle.getString throw MissingResourceException rather than fall back.
	 */
	private String renderCheckbox(boolean activeMode)	{
	
		CheckboxField checkbox = new CheckboxField(decode(-8189, 29876), decode(-8189, 29876), "", activeMode,
                page.getBundle().getString(decode(-8067, 9602)));
		
		return checkbox.render().toString();
	}

	/**
	 * The owner picker's initial value is the owner name directly followed by the email, or empty
	 * when the name is blank. Its selection excludes inactive users, allows a single choice, knows
	 * the current user, and is registered in the session under the same key given to the panel.
	 */
	private Element buildOwnerSection() {
		
		Div ownerContainer = new Div();
		ownerContainer.setClass(decode(-8003, 6776));
		
		String mail = record.getOwnerEmail();
		String name = record.getOwnerName();
		String assignment = Validate.isBlank(name) ? "" : name + "" + mail;
		
		OwnerPanel ownerPanel = new OwnerPanel(
				decode(-8089, 5402), 
				decode(-8192, 13939), 
				assignment,
				assignmentName,
				page.getResourceString(decode(-8108, -7343)),
				page.getBaseUrl(),
                decode(-8087, 14715));
		
		ownerPanel.getSelectionSettings().setIncludeInactive(false);
		ownerPanel.getSelectionSettings().setCurrentUser(page.getUserSession().getUser());
		ownerPanel.getSelectionSettings().setSingleSelect(true);
		page.getUserSession().registerSelection(ownerPanel.getSelectionSettings(), decode(-8087, 14715));

		ownerContainer.addElement(
				ownerPanel.generate());
		
		return ownerContainer;
	}

	/**
	 * The paragraph text comes straight from the bundle, so a missing key throws. Its id and class
	 * are decoded strings.
	 */
	private Element buildHelpParagraph() {
		
		P paragraph = new P();
		
		paragraph.addElement(
				page.getBundle().getString(decode(-8132, -4460)));
		
		paragraph.setID(decode(-8148, 21905));
		paragraph.setClass(decode(-8149, -27730));
		
		return paragraph;
	}
	
	/**
	 * Holds the signature-required checkbox, which is disabled when onSale is false, and the
	 * signature box below it.
	 */
	private Element buildValidityPanel(boolean onSale) {

		Div validityPanel = HtmlUtil.div();
		
		Div container = new Div();
		container.setClass(decode(-8003, 6776));

		CheckboxField permissionComponent = new CheckboxField(decode(-8088, 17382), 
				decode(-8088, 17382), "",
				record.isSignatureRequired(),
				page.getBundle().getString(decode(-8167, 30871)));

		permissionComponent.getInput().setDisabled(!onSale);
		// toElement is used here rather than render.
		container.addElement(permissionComponent.toElement());	
		container.addElement(buildSignatureBox());
		
		validityPanel.addElement(container);

		return validityPanel;
	}

	/**
	 * The box gets the same decoded class that the certificate section uses for an absent signer
	 * list when the owner name is empty or no signature is required. Otherwise its class is empty.
	 */
	private Element buildSignatureBox() {
		
		Div signatureBox = new Div();
		signatureBox.setID(decode(-8150, 10116));
		
		signatureBox.setClass(
				Strings.isNullOrEmpty(record.getOwnerName()) || !record.isSignatureRequired() ?
						decode(-8101, 715)
						: "");
		
		// This uses detailsHelper, so rendering it needs certificate info to have been passed to
		// the constructor.
		signatureBox.addElement(
				this.detailsHelper.render(page));
		
		return signatureBox;
	}
	
	/**
	 * Secondary file picker. When the record has no secondary path,
	 * Optional.fromNullable(...).or(...) puts a decoded default in its place, and the co-signer
	 * name falls back to an empty string.
	 */
	Element buildOrganizationSection() {

		Div organization = HtmlUtil.div();
		Label sectionTitle = new Label();

		sectionTitle.addElement(
				page.getResourceString(decode(-8096, -4602)));

		organization.addElement(sectionTitle);

		FileFieldPanel filePanel = new FileFieldPanel(
				decode(-8089, 5402), 
				decode(-8016, -8433), 
				Optional.fromNullable(record.getSecondaryFilePath()).or(decode(-8068, -11026)),
				coSigner != null ? coSigner.getName() : "", 
				page.getResourceString(decode(-8108, -7343)),
				page.getBaseUrl());

		organization.addElement(filePanel.generate());
		return organization;
	}

	/**
	 * Number input for the serial number, with no label of its own. Its text and a help tip are
	 * added next to it inside one label wrapping the input's container.
	 */
	Element buildSerialSection() {

		Div serialSection = HtmlUtil.div();

		Input serialField = HtmlUtil.numberField(decode(-8066, -9300), 
				Integer.toString(record.getSerialNumber()), "")
				.getInput();

		serialField.setClass(decode(-8128, -26396));

		Div serialContainer = new Div();
		serialContainer.setClass(decode(-8028, -7239));
		serialContainer.addElement(serialField);

		Label label = new Label();
		label.addElement(serialContainer);

		// The help tip's generated HTML is joined as a string to the localized description.
		String serialDescription = page.getResourceString(decode(-8147, 6567))
				+ new HelpTip(decode(-8138, -15908), IconType.QUESTION)
				.withContent(page.getResourceString(decode(-8080, 10453)))
				.generate();

		label.addElement(serialDescription);
		serialSection.addElement(label);

		return serialSection;
	}	
	
	/**
	 * Three choices share the same decoded group name, so only one expiry mode can be selected.
	 * Each is checked only when it equals record.getExpiryMode().
	 */
	Element buildExpiryOptions() {
			
		Label expiryMode = new Label();
		Div expiryOptions = HtmlUtil.div();
		expiryMode.addElement(page.getResourceString(decode(-8122, 23707)));
		
		expiryOptions.addElement(expiryMode);		
		expiryOptions
			.addElement(buildNeverOption())
			.addElement(buildValidPeriodSection())
			.addElement(buildFixedExpireSection());

		return expiryOptions;
	}
	
	/**
	 * The never option is checked only when the record's expiry mode is NEVER, and it uses the
	 * same onclick script as the other two modes.
	 */
	Element buildNeverOption()	{

		ActionField neverOption = new ActionField(decode(-8102, 8933), 
				decode(-8139, -12906), ExpiryMode.NEVER.getValue(), ExpiryMode.NEVER.equals(record.getExpiryMode()), 
                page.getResourceString(ExpiryMode.NEVER.getLabelKey()));
		
		neverOption.getInput().setOnClick(decode(-8187, -9652));
		return neverOption.render();
	}
	
	/**
	 * Builds the fixed-expiry row, with the radio, the date selects and hidden fields, followed by
	 * the recurrence row, with the checkbox, a period input and a help tip listing dates.
	 */
	Element buildFixedExpireSection(){
		
		Div validPeriodWrapper = new Div();
		validPeriodWrapper.setClass(decode(-8156, 4493));
		
		Div fixedExpire = new Div();
		fixedExpire.setClass(decode(-8111, 13558));
		validPeriodWrapper.addElement(fixedExpire);

		Timestamp savedDate = record.getFixedExpireDate();
		// The calendar is read for the current year before setTime replaces it with the saved
		// date. Swapping these steps would make currentYear the saved year.
		Calendar currentDate = page.getContextManager().getCalendarProvider().get();
		int currentYear = currentDate.get(Calendar.YEAR);
		int yearValue = currentYear;
		// Without a saved date, month and day are -1 and the year is the current one.
		int monthValue = -1;
		int dayValue = -1;
		if (savedDate != null) {
			currentDate.setTime(savedDate);
			yearValue = currentDate.get(Calendar.YEAR);
			monthValue = currentDate.get(Calendar.MONTH);
			dayValue = currentDate.get(Calendar.DAY_OF_MONTH);
		}

		StringBuilder expireParams = new StringBuilder();
		// The HTML is appended into expireParams, which later becomes part of the fixed-date
		// radio's label.
		HtmlUtil.appendDateSelect(expireParams, 
				page.calendarFactory(), 
				page.getBundle(), 
				monthValue, 
				dayValue, 
				yearValue,
                decode(-8069, 23796), 
				decode(-8015, -15136), 
				decode(-8129, -4832),
				true,
				false,
				0,
				10,
				true);
		
		// The period input offers only days and years, prefilled from the record's fixed period
		// and unit. MessageFormat places it into the recurrence label below.
		Element unitField = TimeOffset.createInput(
			    new ChronoUnit[] { ChronoUnit.DAYS, ChronoUnit.YEARS}, 
				new TimeOffset(
						record.getFixedPeriodUnit(),
						record.getFixedPeriod()),					
						page.getBundle(),
                decode(-8091, -26151), decode(-8135, 20889),
				null, null, decode(-8075, 18720));
		
		// The fixed-date choice joins the same radio group as the other expiry modes. Its label is
		// a localized string followed by the date select HTML.
		ActionField fixedExpiryDate = new ActionField(decode(-8131, -5419), decode(-8139, -12906), 
				ExpiryMode.FIXED_EXPIRE_DATE.getValue(), ExpiryMode.FIXED_EXPIRE_DATE.equals(record.getExpiryMode()), 
				page.getResourceString(decode(-8007, 24628)) + expireParams.toString());
		
		fixedExpiryDate.getInput().setOnClick(decode(-8187, -9652));
		fixedExpire.addElement(fixedExpiryDate.render());
		
		// Sends the current year under the same decoded name passed to appendDateSelect as its
		// year argument.
		fixedExpire.addElement(
				HtmlUtil.hiddenNumber(decode(-8129, -4832), currentYear));
		
		fixedExpire.addElement(
				HtmlUtil.hidden(decode(-8173, -9726), ""));
		
		
		Div additionalRow = new Div();
		additionalRow.setClass(decode(-8003, 6776));
		
		validPeriodWrapper.addElement(additionalRow);
		
		Div options = new Div();
		options.setClass(decode(-8111, 13558));
		
		additionalRow.addElement(options);
		
		// The recurrence checkbox is checked from record.isRecurring(). MessageFormat inserts the
		// period input's text for the {0} placeholder, and the date help tip is appended after it.
		CheckboxField notifyField = new CheckboxField(decode(-8144, -23561), decode(-8186, 22814), "",
				record.isRecurring(), 
				MessageFormat.format(page.getResourceString(decode(-8078, 13673)), unitField)  
				+ buildDateExplanation().generate());		
					
		// The recurrence checkbox has its own onclick script, separate from the expiry-mode
		// radios.
		notifyField.getInput().setOnClick(decode(-8163, -14480));
		
		options.addElement(HtmlUtil.hidden(decode(-8173, -9726), ""));
		options.addElement(notifyField.render());
		
		return validPeriodWrapper;		
	}
	
	/**
	 * @return a wrapper containing a valid period text field, a unit combo box and
	 * a corresponding checkbox.
	 */
	Element buildValidPeriodSection() {
	
		// The outer wrapper has three rows: the valid-period radio with its unit input, the
		// expiration type select, and the cross-check checkbox with a help tip.
		Div validPeriodWrapper = new Div();
		validPeriodWrapper.setClass(decode(-8156, 4493));

		Div validPeriod = new Div();
		validPeriod.setClass(decode(-8111, 13558));
		validPeriodWrapper.addElement(validPeriod);

		// Days and years only, prefilled from the record's valid period and unit. MessageFormat
		// inserts it into the radio label.
		Element unitBox = TimeOffset.createInput(
			    new ChronoUnit[] { ChronoUnit.DAYS, ChronoUnit.YEARS}, 
				new TimeOffset(
						record.getValidPeriodUnit(),
						record.getValidPeriod()),					
						page.getBundle(),
						decode(-8093, -1243), decode(-8006, 3663),
				null, null, decode(-8075, 18720));

		// Checked only when the record's mode is VALID_PERIOD, so at most one of the three expiry
		// radios starts checked.
		ActionField validPeriodField = new ActionField(decode(-8151, -31606), 
				decode(-8139, -12906), 
				ExpiryMode.VALID_PERIOD.getValue(),
				ExpiryMode.VALID_PERIOD.equals(record.getExpiryMode()),
				MessageFormat.format(page.getResourceString(decode(-8086, -9091)), unitBox));

		validPeriodField.getInput().setOnClick(decode(-8187, -9652));
		validPeriod.addElement(validPeriodField.render());
		
		// second row
		Div timeOptions = new Div();
		timeOptions.setClass(decode(-8003, 6776));
		validPeriodWrapper.addElement(timeOptions);
		Div optionHolder = new Div();
		
		optionHolder.setClass(decode(-8111, 13558));
		timeOptions.addElement(optionHolder);
		List<Option> periodOptions = new ArrayList<Option>();

		// One option per ExpirationType in enum order. The option whose constant is identical to
		// the record's expiration type is selected.
		for (ExpirationType value : ExpirationType.values()) {
			periodOptions.add(
					new Option().setValue(value.getValue())
						.setSelected(record.getExpirationType() == value)
						.addElement(page.getResourceString(value.getLabelKey())));
		}

		SelectField periods = new SelectField(decode(-8134, 18034), page.getResourceString(decode(-8119, -22355)),
                decode(-8134, 18034), periodOptions, page.getLocale());
		// Only the label and the select are used, with the select nested inside the label, not
		// SelectField's full render.
		optionHolder.addElement(periods.getLabel().addElement(periods.getSelect()));
		
		// third row
		Div additionalRow = new Div();
		additionalRow.setClass(decode(-8003, 6776));

		validPeriodWrapper.addElement(additionalRow);
		
		Div checkboxHolder = new Div();
		checkboxHolder.setClass(decode(-8111, 13558));
		additionalRow.addElement(checkboxHolder);
		
		CheckboxField enableCrossCheck = new CheckboxField(decode(-8029, -12132), decode(-8029, -12132),
                "", record.isCrossCheckEnabled(), page.getResourceString(decode(-8172, 20435)));
		
		HelpTip notifyHelp = 
				new HelpTip(decode(-8170, -30932), IconType.QUESTION).withContent(
					page.getResourceString(decode(-8160, 23820)));

        // The help tip's HTML is added into the rendered checkbox element through
        // addElementToRegistry, so both go in as one element.
        checkboxHolder.addElement(enableCrossCheck.render().addElementToRegistry(notifyHelp.generate()));
	
		return validPeriodWrapper;		
	}

	/**
	 * @return a help tip listing the expiration dates for the fixed expire settings.
	 */
	private HelpTip buildDateExplanation(){
		// The help tip needs a decoded id before content is added.
		HelpTip helpTip = new HelpTip(decode(-8123, -11726), IconType.QUESTION);
		// Passes the record's fixed expire date, unit and period, and stores the result's HTML
		// string as the tip content.
		helpTip.withContent(this.buildExpirationTips(record.getFixedExpireDate(), record.getFixedPeriodUnit(), record.getFixedPeriod()).toString());
		return helpTip;
	}

	/**
	 * Returns html for building date information.
	 *
	 * @param start            fixed expire date
	 * @param expirePeriodUnit DAYS or YEARS
	 * @param validPeriod      length of the period in units
	 * @return html
	 */
	public Element buildExpirationTips(Timestamp start, ChronoUnit expirePeriodUnit, int validPeriod)
	{
		// Builds the dates only from its arguments and page, so it works on the null-filled
		// instance created by buildTips.
		Span container = new Span();
		// Any of zero period, null unit or null start yields only a localized message, with no
		// dates listed.
		if (validPeriod == 0 || expirePeriodUnit == null || start == null) {
			container.addElement(page.getResourceString(decode(-8115, 11142)));
			return container;
		}

		// A temporary record marked recurring with a fixed expiry date is built only to call
		// calculateNextExpiry. The page's own record is never touched.
		CertificateRecord certRecord = new CertificateRecord();
		certRecord.setExpiryMode(ExpiryMode.FIXED_EXPIRE_DATE);
		certRecord.setRecurring(true);
		certRecord.setFixedExpireDate(start);
		certRecord.setFixedPeriod(validPeriod);
		certRecord.setFixedPeriodUnit(expirePeriodUnit);

		// now is read once, so the next-expiry calculation and the past-start check use the same
		// instant.
		final Timestamp nowTime = Clock.now();
		Timestamp next = certRecord.calculateNextExpiry(page.calendarFactory(), nowTime, expirePeriodUnit, validPeriod);

		// When the start lies in the past, one earlier date is listed as well: next minus one
		// period. For a 2-year period, offset -1 gives next minus 2 years.
		if (start.before(nowTime)) {
			Div alreadyNotified = new Div();
			alreadyNotified.setClass(decode(-8109, -9620));
			alreadyNotified.addElement(new H4(page.getResourceString(decode(-8116, -7145))));
			UL ul = new UL();
			ul.addElement(new LI().addElement(formatDate(next, expirePeriodUnit, validPeriod, -1)));
			alreadyNotified.addElement(ul);
			container.addElement(alreadyNotified);
		}

		Div notificationDate = new Div();
		notificationDate.setClass(decode(-8166, 15720));
		notificationDate.addElement(new H4(page.getResourceString(decode(-8121, -18503))));
		UL ul = new UL();
		// Offsets 0, 1 and 2 list the next expiry and the two after it. With a 30-day period they
		// are next, next plus 30 days and next plus 60 days.
		ul.addElement(new LI().addElement(formatDate(next, expirePeriodUnit, validPeriod, 0)));
		ul.addElement(new LI().addElement(formatDate(next, expirePeriodUnit, validPeriod, 1)));
		ul.addElement(new LI().addElement(formatDate(next, expirePeriodUnit, validPeriod, 2)));
		notificationDate.addElement(ul);
		container.addElement(notificationDate);
		return container;
	}

	/**
	 * The magnitude is |offset| times the length and the sign selects subtract, none or add. For
	 * example, offset -1 with length 2 and unit YEARS subtracts 2 years. The result is formatted
	 * in MEDIUM style with the JVM default locale, not the page locale.
	 */
	private String formatDate(Timestamp next, ChronoUnit expirePeriodUnit, int length, int offset) {

		TimeOffset td = new TimeOffset(expirePeriodUnit, Math.abs(offset) * length, false);

		Timestamp date = null;
		if (offset < 0) {
			date = td.subtractFrom(next);
		} else if (offset == 0) {
			date = next;
		} else {
			date = td.addTo(next);
		}

		return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
	}

	/**
	 * Builds a throwaway page with only the context set, so code outside the page can get the same
	 * expiry tips. No certificate info is passed, so no signature helper is created.
	 */
	public static Element buildTips(ViewContext requestContext, Timestamp start, ChronoUnit expirePeriodUnit,
			int validPeriod) {
		CertificateEditPage p = new CertificateEditPage(requestContext, null, null, null, null, null, null,
				null, null, null, null, null, null);
		return p.buildExpirationTips(start, expirePeriodUnit, validPeriod);
	}

	/**
	 * Authority types are offered only when the record has a non-blank file path and a signer
	 * exists. Each type must not resolve to exactly the empty string for that signer, and a null
	 * result still counts as available.
	 */
	private Element buildAuthorityOptions() {

		List<AuthorityType> availableAuthorites = new ArrayList<AuthorityType>();
		Set<AuthorityType> certificateSettings = record.getAuthorityTypes();
		ElementContainer elementContainer = new ElementContainer();

		if (!Validate.isBlank(record.getFilePath()) && signer != null) {

			for (AuthorityType entry : AuthorityType.values()) {
				if (!"".equals(entry.resolveFor(signer))) {
					availableAuthorites.add(entry);
				}
			}
		}

		// The top checkbox reflects whether the record has any authority types at all, including
		// types not offered now.
		boolean checkedByDefault = !certificateSettings.isEmpty();
		CheckboxField topLevelElement = HtmlUtil.checkbox(decode(-8140, -19119), "", 
				checkedByDefault, page.getResourceString(decode(-8079, -16607)));
		
		// With nothing offered, the top checkbox is disabled and a localized warning is added in
		// place of the per-type boxes.
		if (availableAuthorites.isEmpty()) {
			topLevelElement.getInput().setDisabled(true);
		}
	
		elementContainer.addElement(topLevelElement.render());

		if (availableAuthorites.isEmpty()) {
			String warning = page.getResourceString(decode(-8097, 2127));			
			elementContainer.addElement(new Em(warning));
			return elementContainer;
		}

		for (AuthorityType type : availableAuthorites) {			
		    // Each checkbox id is a decoded prefix plus the type key. The box is checked when the
		    // record already contains that type.
		    CheckboxField certificationOption = HtmlUtil.checkboxWithId(decode(-8072, 26249) + type.getKey(),
					type.getKey(), 
					"", 
					certificateSettings.contains(type),
					type.getLabel(page.getBundle()));

			Div container = new Div();
			container.setClass(decode(-8179, 29594));
			container.addElement(certificationOption.render());
			
			elementContainer.addElement(container);
		}

		return elementContainer;
	}

	
	/**
	 * Checkbox checked from record.isEnabled() and submitted with an empty value.
	 */
	private Element buildEnabledField() {
		return HtmlUtil.checkbox(decode(-8168, -12642), "", 
				record.isEnabled(),
				page.getResourceString(decode(-8103, 12059)))	
				.render();
	}

	/**
	 * Registers a single, required UploadSpec in the session before rendering the fields it refers
	 * to. Its hidden field name and display field name are the same decoded names used by the
	 * inputs below, so an upload can fill both.
	 */
	private Element buildUploadSection() {
		ElementContainer uploadContainer  = new ElementContainer();
		UploadSpec uploadSpec = new UploadSpec(uploadSpecKey);

		uploadSpec.setFormName(decode(-8089, 5402));
		uploadSpec.setHiddenFieldName(decode(-8181, -29275));
		uploadSpec.setDisplayFieldName(decode(-8174, 12824));
		uploadSpec.setMultiple(false);
		uploadSpec.setRequired(true);			

		// Registration happens on every render under the same key, replacing or adding the spec
		// for this session.
		page.getUserSession().registerUpload(uploadSpecKey, uploadSpec);	

		// hidden input field
		uploadContainer.addElement(
				HtmlUtil.hidden(decode(-8181, -29275), record.getCertificateCode() == null ? "" : record.getCertificateCode()));

		org.apache.ecs.html.A downloadAnchor = buildDownloadAnchor();

		// certificate code + download (anchor)
		AttributeWidget certificateCodeField = HtmlUtil.textField(decode(-8174, 12824), certificateCode, 48, 48,
				page.getResourceString(decode(-8026, -17039)) + downloadAnchor.toString());

		// The displayed code is read-only, so it is changed only through the upload or script.
		certificateCodeField.getInput().setReadOnly(true);
		uploadContainer.addElement(certificateCodeField.render());

		// Upload URL is the base URL, a decoded path and the spec key. It is placed between two
		// decoded script fragments to make the upload button's action.
		String uploadUrl = page.getBaseUrl() + decode(-8104, 11299) + uploadSpecKey;
		String javascript = decode(-8014, 8001) + uploadUrl + decode(-8073, -27365);

		String errorMessage = decode(-8176, 31212);
		uploadContainer.addElement(
				HtmlUtil.uploadButton(page.getLayout(),
						page.getBundle(),
						true,
						javascript,
						errorMessage));

		return uploadContainer;
	}	
	
	/**
	 * Download link to a transaction URL with a decoded suffix. It opens in a decoded target
	 * window and has an onclick script.
	 */
	private org.apache.ecs.html.A buildDownloadAnchor() {

		String downloadUrl = page.getTransactionUrl(decode(-8190, -3072));
		downloadUrl = downloadUrl + decode(-8017, 12074);

		org.apache.ecs.html.A downloadLink = new org.apache.ecs.html.A(downloadUrl, 
				page.getResourceString(decode(-8105, -1295)));

		downloadLink.setTarget(decode(-8183, -17013));
		downloadLink.setHref(downloadUrl);
		
		downloadLink.setOnClick(decode(-8191, -20281));
		downloadLink.setClass(decode(-8179, 29594));
	
		return downloadLink;
	}	

    /**
     * @return the page context of the given page
     */
    static ViewContext getPageContext(CertificateEditPage model) {
        // Static accessor for the page context of a given instance.
        return model.page;
    }

	/**
	 * Filled by the static initializer with 160 entries, in chunk order. decode reads an entry by
	 * index.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache that decode fills one slot at a time. A null slot means that entry has not been
	 * decrypted yet.
	 */
	private static final String[] decodedStrings;

	// Splits the encoded string pools into chunks and applies the first decryption layer.
	static {
		// A chunk's length comes first from chunkLength, and later from the char stored right
		// after each chunk. Each char is XORed with poolKey XOR one of seven offsets chosen by
		// position mod 7. For example, with key 160 the masks at positions 0 and 1 are 248 and
		// 170, and with key 18 the first is 74.
		String[] backingStrings = new String[160];
		int currentIndex = 0;
		String accumulator = "";
		int accumulatorLength = "".length();
		int chunkLength = '\u0016';
		int limit = -1;
		int poolKey = 160;
		boolean secondPool = false;
		while (true) {
			limit++;
			String chunk = accumulator.substring(limit, limit + chunkLength);
			char[] chunkChars = chunk.toCharArray();
			int position = 0;
			do {
				int offset;
				switch (position % 7) {
					case 0:
						offset = 88;
						break;
					case 1:
						offset = 10;
						break;
					case 2:
						offset = 100;
						break;
					case 3:
						offset = 42;
						break;
					case 4:
						offset = 200;
						break;
					case 5:
						offset = 84;
						break;
					default:
						offset = 206;
						break;
				}
				chunkChars[position] = (char) (chunkChars[position] ^ (poolKey ^ offset));
				position++;
			} while (position < chunkChars.length);
			backingStrings[currentIndex++] = new String(chunkChars).intern();
			limit += chunkLength;
			if (limit < accumulatorLength) {
				chunkLength = accumulator.charAt(limit);
				continue;
			}
			// After the first pool, the loop resets the cursor, uses key 18 and a first chunk
			// length of 21, and keeps appending to the same array. It stops after the second pool.
			if (secondPool) {
				break;
			}
			accumulator = "";
			accumulatorLength = "".length();
			chunkLength = '\u0015';
			limit = -1;
			poolKey = 18;
			secondPool = true;
		}
		// Both tables are assigned before the two static string fields are decoded, because decode
		// reads them.
		encodedStrings = backingStrings;
		decodedStrings = new String[160];
		fileParamName = decode(-8165, 23650);
		uploadSpecKey = decode(-8099, -29283);
	}

	// Returns the string with the given id, decrypting and caching it on first use.
	private static String decode(int id, int seed) {
		// The mask keeps the low 16 bits of id XOR 0xffffe027. For example, -8031 (0xFFFFE0A1)
		// gives 0x86, which is 134, and -8192 gives 39.
		int index = (id ^ 0xffffe027) & 0xffff;
		if (decodedStrings[index] == null) {
			int cryptKey3;
			char[] cryptCharArray = encodedStrings[index].toCharArray();
			// The low byte of the entry's first char picks a value from a fixed 256-case
			// substitution table.
			switch (cryptCharArray[0] & 255) {
				case 0:
					cryptKey3 = 163;
					break;
				case 1:
					cryptKey3 = 3;
					break;
				case 2:
					cryptKey3 = 45;
					break;
				case 3:
					cryptKey3 = 39;
					break;
				case 4:
					cryptKey3 = 48;
					break;
				case 5:
					cryptKey3 = 28;
					break;
				case 6:
					cryptKey3 = 7;
					break;
				case 7:
					cryptKey3 = 86;
					break;
				case 8:
					cryptKey3 = 15;
					break;
				case 9:
					cryptKey3 = 38;
					break;
				case 10:
					cryptKey3 = 120;
					break;
				case 11:
					cryptKey3 = 182;
					break;
				case 12:
					cryptKey3 = 62;
					break;
				case 13:
					cryptKey3 = 32;
					break;
				case 14:
					cryptKey3 = 49;
					break;
				case 15:
					cryptKey3 = 47;
					break;
				case 16:
					cryptKey3 = 165;
					break;
				case 17:
					cryptKey3 = 31;
					break;
				case 18:
					cryptKey3 = 14;
					break;
				case 19:
					cryptKey3 = 158;
					break;
				case 20:
					cryptKey3 = 114;
					break;
				case 21:
					cryptKey3 = 211;
					break;
				case 22:
					cryptKey3 = 186;
					break;
				case 23:
					cryptKey3 = 213;
					break;
				case 24:
					cryptKey3 = 149;
					break;
				case 25:
					cryptKey3 = 60;
					break;
				case 26:
					cryptKey3 = 89;
					break;
				case 27:
					cryptKey3 = 245;
					break;
				case 28:
					cryptKey3 = 117;
					break;
				case 29:
					cryptKey3 = 204;
					break;
				case 30:
					cryptKey3 = 191;
					break;
				case 31:
					cryptKey3 = 235;
					break;
				case 32:
					cryptKey3 = 50;
					break;
				case 33:
					cryptKey3 = 130;
					break;
				case 34:
					cryptKey3 = 115;
					break;
				case 35:
					cryptKey3 = 73;
					break;
				case 36:
					cryptKey3 = 150;
					break;
				case 37:
					cryptKey3 = 255;
					break;
				case 38:
					cryptKey3 = 170;
					break;
				case 39:
					cryptKey3 = 214;
					break;
				case 40:
					cryptKey3 = 42;
					break;
				case 41:
					cryptKey3 = 154;
					break;
				case 42:
					cryptKey3 = 188;
					break;
				case 43:
					cryptKey3 = 153;
					break;
				case 44:
					cryptKey3 = 242;
					break;
				case 45:
					cryptKey3 = 164;
					break;
				case 46:
					cryptKey3 = 134;
					break;
				case 47:
					cryptKey3 = 26;
					break;
				case 48:
					cryptKey3 = 123;
					break;
				case 49:
					cryptKey3 = 74;
					break;
				case 50:
					cryptKey3 = 76;
					break;
				case 51:
					cryptKey3 = 18;
					break;
				case 52:
					cryptKey3 = 147;
					break;
				case 53:
					cryptKey3 = 66;
					break;
				case 54:
					cryptKey3 = 207;
					break;
				case 55:
					cryptKey3 = 80;
					break;
				case 56:
					cryptKey3 = 34;
					break;
				case 57:
					cryptKey3 = 56;
					break;
				case 58:
					cryptKey3 = 75;
					break;
				case 59:
					cryptKey3 = 65;
					break;
				case 60:
					cryptKey3 = 107;
					break;
				case 61:
					cryptKey3 = 69;
					break;
				case 62:
					cryptKey3 = 195;
					break;
				case 63:
					cryptKey3 = 137;
					break;
				case 64:
					cryptKey3 = 10;
					break;
				case 65:
					cryptKey3 = 0;
					break;
				case 66:
					cryptKey3 = 124;
					break;
				case 67:
					cryptKey3 = 6;
					break;
				case 68:
					cryptKey3 = 81;
					break;
				case 69:
					cryptKey3 = 119;
					break;
				case 70:
					cryptKey3 = 111;
					break;
				case 71:
					cryptKey3 = 197;
					break;
				case 72:
					cryptKey3 = 219;
					break;
				case 73:
					cryptKey3 = 77;
					break;
				case 74:
					cryptKey3 = 223;
					break;
				case 75:
					cryptKey3 = 205;
					break;
				case 76:
					cryptKey3 = 176;
					break;
				case 77:
					cryptKey3 = 41;
					break;
				case 78:
					cryptKey3 = 156;
					break;
				case 79:
					cryptKey3 = 216;
					break;
				case 80:
					cryptKey3 = 61;
					break;
				case 81:
					cryptKey3 = 19;
					break;
				case 82:
					cryptKey3 = 251;
					break;
				case 83:
					cryptKey3 = 13;
					break;
				case 84:
					cryptKey3 = 189;
					break;
				case 85:
					cryptKey3 = 148;
					break;
				case 86:
					cryptKey3 = 113;
					break;
				case 87:
					cryptKey3 = 144;
					break;
				case 88:
					cryptKey3 = 231;
					break;
				case 89:
					cryptKey3 = 96;
					break;
				case 90:
					cryptKey3 = 253;
					break;
				case 91:
					cryptKey3 = 167;
					break;
				case 92:
					cryptKey3 = 16;
					break;
				case 93:
					cryptKey3 = 23;
					break;
				case 94:
					cryptKey3 = 128;
					break;
				case 95:
					cryptKey3 = 212;
					break;
				case 96:
					cryptKey3 = 145;
					break;
				case 97:
					cryptKey3 = 139;
					break;
				case 98:
					cryptKey3 = 108;
					break;
				case 99:
					cryptKey3 = 240;
					break;
				case 100:
					cryptKey3 = 155;
					break;
				case 101:
					cryptKey3 = 103;
					break;
				case 102:
					cryptKey3 = 30;
					break;
				case 103:
					cryptKey3 = 131;
					break;
				case 104:
					cryptKey3 = 248;
					break;
				case 105:
					cryptKey3 = 244;
					break;
				case 106:
					cryptKey3 = 46;
					break;
				case 107:
					cryptKey3 = 40;
					break;
				case 108:
					cryptKey3 = 177;
					break;
				case 109:
					cryptKey3 = 11;
					break;
				case 110:
					cryptKey3 = 72;
					break;
				case 111:
					cryptKey3 = 224;
					break;
				case 112:
					cryptKey3 = 135;
					break;
				case 113:
					cryptKey3 = 84;
					break;
				case 114:
					cryptKey3 = 201;
					break;
				case 115:
					cryptKey3 = 202;
					break;
				case 116:
					cryptKey3 = 127;
					break;
				case 117:
					cryptKey3 = 71;
					break;
				case 118:
					cryptKey3 = 97;
					break;
				case 119:
					cryptKey3 = 94;
					break;
				case 120:
					cryptKey3 = 236;
					break;
				case 121:
					cryptKey3 = 190;
					break;
				case 122:
					cryptKey3 = 243;
					break;
				case 123:
					cryptKey3 = 102;
					break;
				case 124:
					cryptKey3 = 225;
					break;
				case 125:
					cryptKey3 = 152;
					break;
				case 126:
					cryptKey3 = 112;
					break;
				case 127:
					cryptKey3 = 17;
					break;
				case 128:
					cryptKey3 = 68;
					break;
				case 129:
					cryptKey3 = 193;
					break;
				case 130:
					cryptKey3 = 171;
					break;
				case 131:
					cryptKey3 = 230;
					break;
				case 132:
					cryptKey3 = 161;
					break;
				case 133:
					cryptKey3 = 228;
					break;
				case 134:
					cryptKey3 = 64;
					break;
				case 135:
					cryptKey3 = 184;
					break;
				case 136:
					cryptKey3 = 162;
					break;
				case 137:
					cryptKey3 = 98;
					break;
				case 138:
					cryptKey3 = 174;
					break;
				case 139:
					cryptKey3 = 44;
					break;
				case 140:
					cryptKey3 = 100;
					break;
				case 141:
					cryptKey3 = 175;
					break;
				case 142:
					cryptKey3 = 121;
					break;
				case 143:
					cryptKey3 = 110;
					break;
				case 144:
					cryptKey3 = 250;
					break;
				case 145:
					cryptKey3 = 33;
					break;
				case 146:
					cryptKey3 = 226;
					break;
				case 147:
					cryptKey3 = 53;
					break;
				case 148:
					cryptKey3 = 22;
					break;
				case 149:
					cryptKey3 = 180;
					break;
				case 150:
					cryptKey3 = 106;
					break;
				case 151:
					cryptKey3 = 118;
					break;
				case 152:
					cryptKey3 = 218;
					break;
				case 153:
					cryptKey3 = 99;
					break;
				case 154:
					cryptKey3 = 12;
					break;
				case 155:
					cryptKey3 = 239;
					break;
				case 156:
					cryptKey3 = 52;
					break;
				case 157:
					cryptKey3 = 249;
					break;
				case 158:
					cryptKey3 = 185;
					break;
				case 159:
					cryptKey3 = 151;
					break;
				case 160:
					cryptKey3 = 90;
					break;
				case 161:
					cryptKey3 = 132;
					break;
				case 162:
					cryptKey3 = 196;
					break;
				case 163:
					cryptKey3 = 29;
					break;
				case 164:
					cryptKey3 = 88;
					break;
				case 165:
					cryptKey3 = 105;
					break;
				case 166:
					cryptKey3 = 95;
					break;
				case 167:
					cryptKey3 = 159;
					break;
				case 168:
					cryptKey3 = 221;
					break;
				case 169:
					cryptKey3 = 109;
					break;
				case 170:
					cryptKey3 = 8;
					break;
				case 171:
					cryptKey3 = 35;
					break;
				case 172:
					cryptKey3 = 24;
					break;
				case 173:
					cryptKey3 = 169;
					break;
				case 174:
					cryptKey3 = 54;
					break;
				case 175:
					cryptKey3 = 67;
					break;
				case 176:
					cryptKey3 = 43;
					break;
				case 177:
					cryptKey3 = 37;
					break;
				case 178:
					cryptKey3 = 241;
					break;
				case 179:
					cryptKey3 = 138;
					break;
				case 180:
					cryptKey3 = 210;
					break;
				case 181:
					cryptKey3 = 122;
					break;
				case 182:
					cryptKey3 = 222;
					break;
				case 183:
					cryptKey3 = 199;
					break;
				case 184:
					cryptKey3 = 36;
					break;
				case 185:
					cryptKey3 = 208;
					break;
				case 186:
					cryptKey3 = 173;
					break;
				case 187:
					cryptKey3 = 87;
					break;
				case 188:
					cryptKey3 = 59;
					break;
				case 189:
					cryptKey3 = 142;
					break;
				case 190:
					cryptKey3 = 187;
					break;
				case 191:
					cryptKey3 = 227;
					break;
				case 192:
					cryptKey3 = 141;
					break;
				case 193:
					cryptKey3 = 25;
					break;
				case 194:
					cryptKey3 = 93;
					break;
				case 195:
					cryptKey3 = 116;
					break;
				case 196:
					cryptKey3 = 20;
					break;
				case 197:
					cryptKey3 = 220;
					break;
				case 198:
					cryptKey3 = 183;
					break;
				case 199:
					cryptKey3 = 63;
					break;
				case 200:
					cryptKey3 = 233;
					break;
				case 201:
					cryptKey3 = 254;
					break;
				case 202:
					cryptKey3 = 215;
					break;
				case 203:
					cryptKey3 = 2;
					break;
				case 204:
					cryptKey3 = 181;
					break;
				case 205:
					cryptKey3 = 203;
					break;
				case 206:
					cryptKey3 = 4;
					break;
				case 207:
					cryptKey3 = 57;
					break;
				case 208:
					cryptKey3 = 146;
					break;
				case 209:
					cryptKey3 = 9;
					break;
				case 210:
					cryptKey3 = 246;
					break;
				case 211:
					cryptKey3 = 133;
					break;
				case 212:
					cryptKey3 = 101;
					break;
				case 213:
					cryptKey3 = 179;
					break;
				case 214:
					cryptKey3 = 21;
					break;
				case 215:
					cryptKey3 = 58;
					break;
				case 216:
					cryptKey3 = 85;
					break;
				case 217:
					cryptKey3 = 91;
					break;
				case 218:
					cryptKey3 = 82;
					break;
				case 219:
					cryptKey3 = 192;
					break;
				case 220:
					cryptKey3 = 55;
					break;
				case 221:
					cryptKey3 = 232;
					break;
				case 222:
					cryptKey3 = 160;
					break;
				case 223:
					cryptKey3 = 166;
					break;
				case 224:
					cryptKey3 = 143;
					break;
				case 225:
					cryptKey3 = 237;
					break;
				case 226:
					cryptKey3 = 126;
					break;
				case 227:
					cryptKey3 = 83;
					break;
				case 228:
					cryptKey3 = 136;
					break;
				case 229:
					cryptKey3 = 104;
					break;
				case 230:
					cryptKey3 = 51;
					break;
				case 231:
					cryptKey3 = 178;
					break;
				case 232:
					cryptKey3 = 157;
					break;
				case 233:
					cryptKey3 = 168;
					break;
				case 234:
					cryptKey3 = 78;
					break;
				case 235:
					cryptKey3 = 252;
					break;
				case 236:
					cryptKey3 = 27;
					break;
				case 237:
					cryptKey3 = 125;
					break;
				case 238:
					cryptKey3 = 172;
					break;
				case 239:
					cryptKey3 = 140;
					break;
				case 240:
					cryptKey3 = 206;
					break;
				case 241:
					cryptKey3 = 238;
					break;
				case 242:
					cryptKey3 = 5;
					break;
				case 243:
					cryptKey3 = 79;
					break;
				case 244:
					cryptKey3 = 129;
					break;
				case 245:
					cryptKey3 = 217;
					break;
				case 246:
					cryptKey3 = 198;
					break;
				case 247:
					cryptKey3 = 70;
					break;
				case 248:
					cryptKey3 = 234;
					break;
				case 249:
					cryptKey3 = 209;
					break;
				case 250:
					cryptKey3 = 200;
					break;
				case 251:
					cryptKey3 = 194;
					break;
				case 252:
					cryptKey3 = 92;
					break;
				case 253:
					cryptKey3 = 1;
					break;
				case 254:
					cryptKey3 = 229;
					break;
				default:
					cryptKey3 = 247;
					break;
			}
			// Each key is a seed byte minus the table value, brought back into 0..255. For seed
			// 3312 (0x0CF0) with a table value of 163, key1 is 240 - 163 = 77 and key2 is 12 - 163
			// + 256 = 105.
			int cryptKey1 = (seed & 0xff) - cryptKey3;
			if (cryptKey1 < 0) {
				cryptKey1 += 256;
			}
			// seed & 0xffff lets negative seeds work. For example, -23656 becomes 41880 (0xA398),
			// whose high byte is 163 and low byte is 152.
			int cryptKey2 = ((seed & 0xffff) >>> 8) - cryptKey3;
			if (cryptKey2 < 0) {
				cryptKey2 += 256;
			}
			// Even positions use key1 and odd positions key2. After each char its key is rotated
			// right by 3 within 8 bits and XORed with the decrypted char, so every char depends on
			// the earlier chars of the same parity. Rotating 0x01 gives 0x20.
			for (int c = 0; c < cryptCharArray.length; c++) {
				if (c % 2 == 0) {
					cryptCharArray[c] = (char) (cryptCharArray[c] ^ cryptKey1);
					cryptKey1 = ((cryptKey1 >>> 3 | cryptKey1 << 5) ^ cryptCharArray[c]) & 0xff;
				} else {
					cryptCharArray[c] = (char) (cryptCharArray[c] ^ cryptKey2);
					cryptKey2 = ((cryptKey2 >>> 3 | cryptKey2 << 5) ^ cryptCharArray[c]) & 0xff;
				}
			}
			// The result is interned and cached, so later calls with the same id skip decryption
			// and return the same instance.
			decodedStrings[index] = new String(cryptCharArray).intern();
		}
		return decodedStrings[index];
	}
}
