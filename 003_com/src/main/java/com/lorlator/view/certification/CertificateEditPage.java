/*
 * Renders the HTML form used to create or edit a certification record. It assembles four fieldsets
 * into one form that is created with a CSRF token and appended to the page buffer in formatBody:
 * record details, attachments, signer and validity settings, and the action buttons. The
 * constructor captures the record, the form mode, label maps, neighbouring certificate details and
 * optional e-signature form data, and most builders read those fields plus the shared view context
 * instead of taking arguments. Several builders also register selection or upload settings in the
 * user session while they render. Literal names, ids, classes and script fragments come from a
 * static string table that decryptString decodes lazily and caches.
 */
package com.lorlator.view.certification;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.lorlator.selection.SelectionSettings;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.SignRequestHelper;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.esignature.ESignatureBuilder;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.certification.PermissionType;
import com.lorlator.appl.certification.CertificatePreview;
import com.lorlator.appl.certification.CertificateStatus;
import com.lorlator.appl.certification.ExpirationType;
import com.lorlator.appl.certification.CertificateRecord;
import com.lorlator.appl.certification.CertificateInfo;
import com.lorlator.appl.certification.ExpiryMode;
import com.lorlator.appl.signer.SignerDetails;
import com.lorlator.appl.signer.AuthorityType;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.objects.ObjectType;
import java.time.temporal.ChronoUnit;
import com.lorlator.util.EKPDate;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.Values;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.upload.UploadSpec;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.dao.order.DaoUtil;
import com.lorlator.view.certificate.OptionMapper;
import com.lorlator.view.widget.LanguageSelects;
import com.lorlator.view.widget.SignerList;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.catalog.SignatureViewHelper;
import com.lorlator.view.certificate.FormMode;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.tooltip.HelpTip;
import com.lorlator.view.component.picker.CertificatePanel;
import com.lorlator.view.component.picker.FileFieldPanel;
import com.lorlator.view.component.picker.OwnerPanel;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;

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
import org.apache.ecs.html.A;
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
        Creates an HTML form page for object creation and editing.  Intended
        to be used in two contexts:  to create a certificate, and to
        edit an existing certificate.
 */
public class CertificateEditPage extends BasePage
{
        /** Decoded string constant. */
        private static final String decodedConstant;

        /** Session attribute key. */
        private static final String sessionAttributeKey;

        /** The certificate. */
        private final CertificateRecord certificate;
        /** Options for the company select. */
        private final ImmutableMap<String, String> optionMap;
        /** Labels for the certificate statuses. */
        private final ImmutableMap<Integer, String> statusLabels;
        /** Labels for the certificate types. */
        private final ImmutableMap<Integer, String> typeLabels;
        /** Previous certificate data. */
        private final SignerDetails previousCertificate;
        /** The user's profile. */
        private final Assessment userProfile;
        /** Collection of languages to select from. */
        private final Collection<SystemLanguage> languages;
        /** The application environment. */
        private final ViewContext page;
        /** The view mode of this page. */
        private final FormMode mode;
        /** Next certificate data. */
        private final SignerDetails pendingCertificate;
        /** The token. */
        private final String token;
        /** Name of the uploaded file. */
        private String fileName;
        /** The form data. */
        private final CertificateInfo formData;
        /** E-signature block. */
        private SignatureViewHelper signatureBlock;

        /** Encoded string table and its decoded cache. */
        private static final String[] decodedStrings;
        /**
         * One slot per entry of decodedStrings. A slot stays null until decryptString first
         * resolves that index. After that, the stored interned string is returned for every later
         * call that maps to the same slot, so each entry is computed at most once per slot fill.
         */
        private static final String[] decodedCache;

        /**
         * The table has to be filled before any decryptString call, because decryptString indexes
         * both decodedStrings and decodedCache. That is why decodedConstant and
         * sessionAttributeKey are assigned only at the very end of this block. Moving those two
         * calls above the array assignments would read arrays that do not exist yet.
         */
        static
        {
                // The size 160 bounds every index that decryptString can use. For example, hint
                // -13345 maps to slot 154, near the top of the range.
                final String[] strings = new String[160];
                int count = 0;
                String data = "";
                int dataLength = data.length();
                // Only the first chunk's length comes from this constant. Every later chunk takes
                // its length from the data character that sits just before it.
                int chunkLength = 19;
                // Starting at -1 lets the increment at the top of the loop land on index 0 for the
                // first chunk. For later chunks, the same increment steps over the length
                // character that was just read.
                int position = -1;
                // The per-block mask is XOR-ed with the per-position cycle value. In the first
                // block, position 0 of a chunk is XOR-ed with 28 ^ 118 = 106.
                int mask = 28;
                // Marks that the second data block is being processed, so running out of data ends
                // the loop instead of starting another block.
                boolean secondChunk = false;
                while (true)
                {
                        position++;
                        // Example trace: the first pass reads characters 0 to 18 (length 19). Then
                        // position becomes 19, the character there becomes the next length, and
                        // the following pass begins at 20.
                        final char[] chars =
                                data.substring(position, position + chunkLength).toCharArray();
                        // Each character is XOR-ed with the chunk mask and a seven-step key cycle.
                        int index = 0;
                        do
                        {
                                final int cycle;
                                // The cycle depends only on the index within the current chunk,
                                // taken modulo 7. So characters 0, 7, 14 and so on in a chunk all
                                // use the same cycle value.
                                switch (index % 7)
                                {
                                        case 0:
                                                cycle = 118;
                                                break;
                                        case 1:
                                                cycle = 218;
                                                break;
                                        case 2:
                                                cycle = 168;
                                                break;
                                        case 3:
                                                cycle = 148;
                                                break;
                                        case 4:
                                                cycle = 42;
                                                break;
                                        case 5:
                                                cycle = 88;
                                                break;
                                        default:
                                                cycle = 64;
                                                break;
                                }
                                // Because XOR is its own inverse, applying this step again with
                                // the same mask and cycle would give back the stored character.
                                chars[index] = (char) (chars[index] ^ (mask ^ cycle));
                                index++;
                        }
                        while (index < chars.length);
                        // Each processed chunk fills the next slot in order. The n-th chunk across
                        // both blocks therefore becomes entry n, which decryptString later reaches
                        // through its hint arithmetic.
                        strings[count++] = new String(chars).intern();
                        position += chunkLength;
                        // While data remains, the character at the new position is read as the
                        // length of the next chunk. The loop then continues; the increment at its
                        // top skips that length character.
                        if (position < dataLength)
                        {
                                chunkLength = data.charAt(position);
                                continue;
                        }
                        // The first block ending switches to the second block. The second block
                        // ending finishes table construction.
                        if (secondChunk)
                        {
                                break;
                        }
                        // Reset for the second block: position returns to -1, the first chunk
                        // length becomes 28 and the mask becomes 173. For example, position 0 of a
                        // chunk is now XOR-ed with 173 ^ 118 = 219.
                        data = "";
                        dataLength = data.length();
                        chunkLength = 28;
                        position = -1;
                        mask = 173;
                        secondChunk = true;
                }
                // The filled table is published to the static field. The cache array is created
                // with the same 160 slots so that every index valid for one is valid for the
                // other.
                decodedStrings = strings;
                decodedCache = new String[160];
                // Index trace for this call: -13479 is 0xFFFFCB59 as an int. XOR with 0xFFFFCB45
                // gives 0x1C, and masking to 16 bits leaves slot 28.
                decodedConstant = decryptString(-13479, 1667);
                // Resolves the same table entry that buildUploadLink2 later uses as the upload
                // name, session registration key and URL suffix.
                sessionAttributeKey = decryptString(-13517, -10655);
        }

		/**
            Makes a detail page.
                @param pp Environment.
                @param cert Certificate record to display.
                @param mode Form edit mode.
                @param optionMap Map of company options.
                @param typeLabels Map of certificate type labels.
                @param statusLabels Map of certificate status labels.
                @param attendeeData Previous certificate data.
                @param nextAttendeeData Next certificate data.
                @param previousFileName Previous file name.
                @param token Token.
                @param exam User profile record.
                @param languages Languages to choose from.
                @param randomForm Form data for the e-signature block.
         */
        public CertificateEditPage(final ViewContext pp,
                                   final CertificateRecord cert,
                                   final FormMode mode,
                                   final ImmutableMap<String, String> optionMap,
                                   final ImmutableMap<Integer, String> typeLabels,
                                   final ImmutableMap<Integer, String> statusLabels,
                                   final SignerDetails attendeeData,
                                   final SignerDetails nextAttendeeData,
                                   final String previousFileName,
                                   final String token,
                                   final Assessment exam,
                                   final Collection<SystemLanguage> languages,
                                   final CertificateInfo randomForm)
        {
                // Stores every argument as given, with no null checks. createExpirationPreview
                // relies on this to build an instance whose only non-null field is the context.
                this.page = pp;
                this.optionMap = optionMap;
                this.certificate = cert;
                this.mode = mode;
                this.typeLabels = typeLabels;
                this.statusLabels = statusLabels;
                this.previousCertificate = attendeeData;
                this.pendingCertificate = nextAttendeeData;
                this.token = token;
                this.fileName = previousFileName;
                this.userProfile = exam;
                this.languages = languages;
                this.formData = randomForm;

                // The signature helper exists only when form data was supplied. configureQuery,
                // appendJavaScriptFileNames and buildSignatureBlockDiv all call it, so full page
                // rendering needs non-null form data. The expiration preview path never touches
                // it.
                if (formData != null)
                {
                        // The helper receives the form name, field name, title, description, URL
                        // and key from the form data, followed by two null arguments.
                        this.signatureBlock = new SignatureViewHelper(
                                formData.getFormName(),
                                formData.getFieldName(),
                                formData.getTitle(),
                                formData.getDescription(),
                                formData.getUrl(),
                                formData.getKey(),
                                                                        null, null);
                }
        }

        /** {@inheritDoc} */
        @Override
        protected void configureQuery(final JQuery jQuery, 
                                final ViewContext pp)
        {
                // Registers the UI, tooltip, message bar, validation and e-sign script features on
                // the page's jQuery builder. The signature block's own init scripts are added
                // afterwards, so they are queued behind these features.
                jQuery.ui()
                        .justAnotherTooltip()
                        .messageBar(pp)
                        .validation(pp)
                        .eSign(pp);

                signatureBlock.addInitScripts(jQuery, pp);
        }

        /** {@inheritDoc} */
        @Override
        public void appendJavaScriptFileNames(final List<String> jsFileNames)
        {
                // Adds the signature block's script files to the shared list first, then two
                // page-specific script names. The list keeps that order for whatever consumes it.
                signatureBlock.appendJavaScriptFileNames(jsFileNames);
                jsFileNames.add(decryptString(-13472, -12515));
                jsFileNames.add(decryptString(-13467, 13629));
        }

        /** {@inheritDoc} */
        @Override
	protected boolean isEditable()
	{
		// Always true: both creating and editing present writable fields.
		return true;
	}

        /** {@inheritDoc} */
        @Override
        protected void formatHeading(final ViewContext pp)
        {
		// The heading is the same text that getTitle returns, written straight into the page
		// buffer.
		pp.getPageBuffer().append(getTitle(pp));
        }

        /** {@inheritDoc} */
        @Override
        protected String getTitle(final ViewContext pp)
        {
                // In create mode the title is a fixed resource string and does not touch the
                // record. Every other mode reads the certificate's name, so those modes need a
                // non-null certificate.
                if (mode == FormMode.CREATE)
                {
                        return pp.getResourceString(decryptString(-13552, -9571));
                }
                else
                {
                        // The record name is HTML-escaped before it is placed into the message. A
                        // name containing markup characters is shown as text rather than
                        // interpreted as HTML.
                        final ErrorMessage lm =
                                new ErrorMessage(decryptString(-13491, -16500),
                                                     HtmlEscapers
                                                    .htmlEscaper()
                                                    .escape(certificate.getName()));
                        return pp.getResourceString(lm);
                }
        }

        /** {@inheritDoc} */
        @Override
        protected void formatBody(final ViewContext pp)
        {
                final ContextManager contextManager = pp.getContextManager();
                final StringBuilder formBuf = pp.getPageBuffer();

                // Builds the form through the context so that it carries a CSRF token, with its
                // action pointing at a transaction URL.
                final Form form =
                        pp.newFormWithCsrfToken(
                                pp.getTransactionUrl(
                                                decryptString(-13541, -18800)));
                // This form name is the same string that the certificate, owner, file and upload
                // widgets receive as their form name, so those widgets can find this form by name.
                form.setName(decryptString(-13516, 1838));
                form.setClass(decryptString(-13471, 13283));

                // The fieldsets appear in the page in this order: record details, attachments,
                // signer and validity settings, then the button bar. The whole form is then
                // appended to the page buffer once.
                form.addElement(buildCertificateFieldSet());
                form.addElement(buildAttachmentsFieldSet());
                form.addElement(buildSignerFieldSet());
                form.addElement(buildActionButtons());

                formBuf.append(form);
        }

        /**
                Builds the certificate form fieldset.
                    @return Element.
         */
        Element buildCertificateFieldSet()
        {
                // The fieldset's legend comes from the resource bundle. What is added after the
                // first hidden field depends on the form mode.
                final FieldSet fs = FormFields.fieldSet(page.getResourceString(
                                                decryptString(-13366, -6649)));

                // An empty hidden field added in every mode before the mode-specific content.
                fs.addElement(
                        FormFields.hidden(decryptString(-13545, -31964), ""));

                // In create mode there is no record id yet. The hidden action field carries the
                // same string that names the create button in buildActionButtons.
                if (mode == FormMode.CREATE)
                {
                        fs.addElement(
                                FormFields.hidden(decryptString(-13454, -28612), decryptString(-13465, 23792)));
                }
                else if (mode == FormMode.EDIT)
                {
                        // Edit mode sends the record id so the submission updates the existing
                        // record. The hidden action field takes the same string as the name of the
                        // first edit button, and the permission link and creation date follow.
                        fs.addElement(
                                FormFields.hidden(decryptString(-13368, 27165),
                                              Integer.toString(
                                                        certificate.getId())));
                        // The hidden field name here is the same one used in create mode; only the
                        // value changes with the mode.
                        fs.addElement(
                                FormFields.hidden(decryptString(-13454, -28612), decryptString(-13469, 32218)));
                        fs.addElement(buildIconLink2());
                        fs.addElement(buildDateDiv());
                }
                else
                {
                        // Modes other than create and edit show the creation date but add no id or
                        // action field, and no permission link.
                        fs.addElement(buildDateDiv());
                }

                // The remaining fields are shared by all modes and appear in this fixed order,
                // ending with the certification panel. That panel may render as nothing when
                // assessments are disabled.
                fs.addElement(buildSecondarySection())
                  .addElement(buildTitleInput())
                  .addElement(buildStatusSelect())
                  .addElement(buildTypeSelect())
                  .addElement(buildLanguageSelect())
                  .addElement(buildActiveCheckbox())
                  .addElement(buildShortNameInput())
                  .addElement(buildDescriptionField())
                  .addElement(buildNoteArea())
                  .addElement(buildOwnerSection())
                  .addElement(buildCertificationPanel());
		
                return fs;
        }

        /**
                Builds the attachments form fieldset.
                    @return Element.
         */
        private Element buildAttachmentsFieldSet()
        {
                // Groups the attachment upload, the sharing checkbox and the recipient-role
                // checkboxes under one legend.
                final FieldSet fs =
                        FormFields.fieldSet(
                                page.getResourceString(decryptString(-13349, 2587)));

                // The upload field is registered in the session inside buildUploadLink2, so this
                // ordering also decides when that registration happens during rendering.
                fs.addElement(buildUploadLink2())
                  .addElement(buildPermissionCheckboxes()).addElement(
                          buildUploadSection());
                return fs;
        }

        /**
                Builds the Certifier form fieldset.
                    @return Element.
         */
        private Element buildSignerFieldSet()
        {
                // Collects the validity choices, duration, next-certificate reference, signature
                // preview and the optional language section under one legend.
                final FieldSet fs =
                        FormFields.fieldSet(page.getResourceString(
                                        decryptString(-13371, -15367)));

                // The language section is last and renders as an empty container when its setting
                // is off, so the fieldset then ends with the preview section.
                fs.addElement(buildValiditySection())
                	.addElement(buildDurationInput())
                	.addElement(buildSignatureInput())
                		.addElement(buildPreviewSection())
                		.addElement(buildLanguageSection());
                return fs;
        }

        /**
                Builds the button group; its buttons depend on the mode.
                    @return Element.
         */
        private Element buildActionButtons()
        {
                // Create mode yields a single button without a signature prompt. Edit mode yields
                // two buttons, each behind an e-signature prompt. Any other mode produces a button
                // bar with no buttons.
                final List<Element> elements = new ArrayList<Element>();

                if (mode == FormMode.CREATE)
                {
                        // The button name matches the hidden action value written in
                        // buildCertificateFieldSet for create mode. The buttonType suffix is
                        // empty.
                        elements.add(buildButton(false,
                                                 decryptString(-13465, 23792),
                                                 decryptString(-13559, 28833),
                                                 ""));
                        return HtmlUtil.buttonBar(elements);
                }

                if (mode == FormMode.EDIT)
                {
                        // The first edit button's name matches the hidden action value written for
                        // edit mode. The second button has a different name and label, and both
                        // require an e-signature.
                        elements.add(buildButton(true,
				decryptString(-13469, 32218), decryptString(-13536, -12029), ""));
                        elements.add(buildButton(true,
				decryptString(-13352, -18120), decryptString(-13464, 19119), ""));
                }

                return HtmlUtil.buttonBar(elements);
        }
        
        
        /**
         * Returns either the plain submit button with a click script, or a container holding the
         * e-signature wrapper built around that button. Callers must therefore treat the result as
         * a generic element.
         */
        private Element buildButton(boolean requiresSignature, 
                                    String name, 
                                    String labelName,
                                    String buttonType) 
        {
                // The name goes into the submit input unchanged, while labelName is looked up in
                // the resource bundle for the visible caption.
                final Input button =
                                FormFields.submitButton(name, 
                                              page.getResourceString(labelName));
           
                if (requiresSignature) {
                  ESignatureBuilder e = new ESignatureBuilder(button);
                  e.setConfig(ESignatureConfig.CERTIFICATION_UPDATE_DELETE);
                  // The signer list holds exactly one entry: the context's assignment id, or null
                  // when it has none.
                  e.setSigners(new String[]{page.assignmentId().orNull()});
                  // The prompt reuses the button's caption, so the signature dialog and the button
                  // show the same text.
                  e.setPrompt("", page.getResourceString(labelName));
                  // The form id and the click script both end with buttonType. Every caller here
                  // passes an empty string, so each gets the bare prefix.
                  e.setFormId(decryptString(-13544, 24467) + buttonType);
                  e.setOptions(decryptString(-13531, -26341), new String[0]);
                  return new ElementContainer().addElement(e.build());
                } else {
                  // Without a signature, the click script is two fixed fragments joined around
                  // buttonType, and the button itself is returned.
                  button.setOnClick(
                                        decryptString(-13553, 17001) + buttonType + decryptString(-13446, -5348));
                }

                return button;
        }
        
        /**
                Builds the Certification panel element.
                    @return Element.
         */
	private Element buildCertificationPanel()
	{
		// Rendering this panel registers its selection settings in the user session. That side
		// effect is skipped entirely when assessment settings are disabled.
		final ContextManager contextManager = page.getContextManager();

                ElementContainer certificationValidationPanelContainer = new ElementContainer();
		
                // With assessments disabled, an empty container is returned, so the certificate
                // fieldset simply ends after the owner section.
                if (contextManager.getConfiguration().getAssessmentSettings().isDisabled())
                {
                        return certificationValidationPanelContainer;
                }
		
                // The name values default to empty strings, so the panel and company select still
                // render when no user profile was given.
                String individualName = "";
                String companyName = "";
                if (userProfile != null)
                {
                        individualName = userProfile.getIndividualName();
                        companyName = userProfile.getCompanyName();
                }
                // The panel takes this page's form name, its own field name, the profile's
                // individual and company names, a localized label, the base URL and one further
                // identifier.
                final CertificatePanel recordEditor =
                        new CertificatePanel(decryptString(-13516, 1838), decryptString(-13538, -15765),
                                                              individualName,
							      companyName,
                                                              page.getResourceString(decryptString(-13548, 9903)),
                                                              page.getBaseUrl(),
                                                              decryptString(-13565, 11555));
		
                // The selection is fixed to certification assessments and made read-only before it
                // is stored in the session under the panel's own key.
                final SelectionSettings formRecord = recordEditor.getSelectionSettings();
                formRecord.setAssessmentType(AssessmentType.CERTIFICATION);
                formRecord.setEditable(false);
		
                page.getUserSession().registerSelection(formRecord, formRecord.getKey());

                // This map stays empty; it is only passed to the template call for the locales
                // label.
                Map<String, String> valueMap = new HashMap<String, String>();
                Div individualContainer = HtmlUtil.div();
		
                individualContainer.addElement(FormFields.hidden(decryptString(-13470, -8604), ""));
		
                individualContainer.addElement(new Label().addElement(
                        page.getResourceString(decryptString(-13480, -19532))));

                individualContainer.addElement(recordEditor.generate());

                  // The company select appears only on multi-company sites. The individual name is
                  // passed as the value to preselect, so a company option is selected when its key
                  // equals that name after trimming.
                  if (contextManager.getSiteConfig().getOrganizationSettings().isMultiCompany())
                  {
                        individualContainer.addElement(
                                  buildCompanySelect(individualName));
                  }
                
                individualContainer.addElement(
                HtmlUtil.helpText(page.getResourceString(decryptString(-13542, -9961)) 
                + decryptString(-13486, -27235) + page.getResourceString(decryptString(-13529, 24055))));
		
                // No profile means no language map, which sends rendering into the branch without
                // the language table.
                Map<String, String> locMap;
                if (userProfile == null)
                {
                        locMap = null;
                }
                else
                {
                        locMap =
                                DaoUtil.toLanguageMap(
                                        userProfile.getLanguageBundles());
                }

                final Div localesContainer = HtmlUtil.div();
                localesContainer.setID(decryptString(-13445, -8088));
                localesContainer.addElement(new Label().addElement(
                        page.getResourceString(decryptString(-13543, -9974)))
			.addElement(page.processTemplate(decryptString(-13375, 29460), valueMap)));

		
		// A table of languages is drawn only when the profile has at least one language bundle.
		// The current record's selected languages are passed along for marking, and the same id
		// string is given twice.
		if ((locMap != null) && (locMap.size() >= 1))
		{
			SignerList tableView =
                           new SignerList(page, locMap,
                                                                certificate.getSelectedLanguages(),
                                                                decryptString(-13456, -4501), 
								decryptString(-13456, -4501));
			localesContainer.addElement(tableView.render());

                	// Both branches add the individual container before the locales container, so
                	// the page layout does not depend on which branch ran.
                	certificationValidationPanelContainer.addElement(individualContainer)
				.addElement(localesContainer);
		}
		else
		{
			// With no languages, the locales container gets the same class string that
			// buildSignatureBlockDiv uses for its hidden state. It receives an empty span carrying
			// the id that the table would otherwise use.
			localesContainer.setClass(decryptString(-13348, 21891));
			localesContainer.addElement(new Span().setID(decryptString(-13456, -4501)));

                	certificationValidationPanelContainer.addElement(individualContainer)
				.addElement(localesContainer);
		}

                return certificationValidationPanelContainer;
        }

        /**
                Gets the owner reference section.
                    @return Element.
         */
        private Element buildOwnerSection()
        {
                // Offers a reference to the previous certificate: the record's previous id is the
                // stored value and the previous certificate's title is the display text. The title
                // is empty when no previous details were loaded.
                final FileFieldPanel field =
                        new FileFieldPanel(decryptString(-13516, 1838),
                			decryptString(-13554, -10265),
                                      certificate.getPreviousCertificateId(),
                                      previousCertificate == null ?
                                      "" : previousCertificate.getTitle(),
				      page.getResourceString(decryptString(-13548, 9903)),
                                      page.getBaseUrl());

                final Div div = HtmlUtil.div();
                // The label element is joined to the generated widget markup with string
                // concatenation, so the div receives one string holding both, not two separate
                // elements.
                div.addElement(new Label().addElement(
                        page.getResourceString(decryptString(-13499, -334))) + field.generate());
                return div;
        }

        /**
                Builds the description field element.
                    @return Element.
         */
        private Element buildDescriptionField()
        {
                // The area is filled from the record's description and uses the shared text-input
                // class that the title, tag and short name fields also use.
                final LabelledTextArea textArea =
                        FormFields.textArea(decryptString(-13512, -8759),
				certificate.getDescription(),
				4, 20,
				page.getResourceString(decryptString(-13520, -26449)));
                textArea.getTextArea().setClass(decryptString(-13492, -15541));
                return textArea.toElement();
        }

        /**
                Gets the note section.
                    @return Element.
         */
        private Element buildNoteArea()
        {
                // The preview is rendered from the whole record with the page's bundle and locale,
                // so it shows the record as it was loaded, not any values edited in the form.
                final Div div = new Div();
                div.addElement(
                    CertificatePreview.render(page.getBundle(),
                                                      page.getLocale(),
                                                      certificate));

                final Div noteSection = new Div();
                noteSection.addElement(new Label().addElement(
                 		 page.getResourceString(decryptString(-13485, -11039))));
                noteSection.addElement(div);
        	
                return noteSection;
        }

        /**
                Builds the short name input element.
                    @return Element.
         */
        private Element buildShortNameInput()
        {
        	// The alias field uses 50 for both numeric size arguments and the shared text-input
        	// class.
        	final CellPair shortName =
                        FormFields.textField(decryptString(-13353, 6746),
				certificate.getAlias(),
				50, 50,
				page.getResourceString(decryptString(-13524, 5273)));
	        shortName.getInput().setClass(decryptString(-13492, -15541));
	
		return shortName.toElement();
        }

        /**
                Builds the active-checkbox element
                    @return Element.
         */
        private Element buildActiveCheckbox()
        {
		// The same string serves as the checkbox name and id. The box is checked only when the
		// record's status is ACTIVE, so any other status, including null, leaves it unchecked.
		CheckboxField activeCheckbox = new CheckboxField(decryptString(-13458, 26813),
				decryptString(-13458, 26813), 
				BooleanStrings.valueOf(true),
                                CertificateStatus.ACTIVE == certificate.getStatus(), 
				page.getResourceString(decryptString(-13504, 32084)),
                                page.getResourceString(decryptString(-13449, -25289)));
		
		return activeCheckbox.toElement();
        }

        /**
                Builds the language select element
                    @return Element.
         */
	private Element buildLanguageSelect()
	{
                // The record's current language is passed as the selection, so the matching entry
                // of the supplied language collection starts out chosen.
                final String selectedLanguage = certificate.getLanguage();
                final Select select =
                        LanguageSelects.create(page.getBundle(),
                                                 languages, selectedLanguage);
		
		// The same string is given as both the field name and the id of the select wrapper.
		return new SelectField(decryptString(-13507, -23207),
				page.getResourceString(decryptString(-13500, -25844)),
				decryptString(-13507, -23207), 
				select, page.getBundle()).toElement();
	}
		
        /**
                Builds the type select element.
                    @return Element.
         */
        private Element buildTypeSelect()
        {
		// Type options come from typeLabels, and the option whose code equals the record's type is
		// selected.
		return new SelectField(decryptString(-13452, -5634),
			page.getResourceString(decryptString(-13509, 24571)),
			decryptString(-13452, -5634),
                        buildOptions(certificate.getType(), typeLabels)).toElement();
        }

        /**
                Builds the status select element.
                    @return Element.
         */
        private Element buildStatusSelect()
        {
		// Status options come from statusLabels and are matched against the record's status id,
		// which is a different value from the status checked by buildActiveCheckbox.
		return new SelectField(decryptString(-13490, -18954),
			page.getResourceString(decryptString(-13367, -22985)),
			decryptString(-13490, -18954),
                        buildOptions(certificate.getStatusId(), statusLabels)).toElement();
        }

        /**
                Converts a map of integer values to labels to a list
                of options, each option selected according to whether
                its key matches the value passed in.
                    @param key Key to match.
                    @param optionMap Map of numeric codes to labels.
                    @return Collection of options.
         */
        private Option[] buildOptions(
		final Integer key, 
		final ImmutableMap<Integer, String> optionMap)
        {
                // One option per map entry, in the map's iteration order; Guava's ImmutableMap
                // keeps insertion order. An empty map gives an empty array, and the selected flag
                // is decided by OptionMapper from this page and the key.
                return FluentIterable.from(optionMap.entrySet())
                             .transform(new OptionMapper(this, key))
                             .toArray(Option.class);
        }

        /**
                Builds the title input element.
                    @return Element.
         */
	private Element buildTitleInput()
	{
                // The title field allows 1000 as its first size argument, larger than the other
                // text fields, and is given the bundle so it can localize its messages.
                final CellPair title =
                        FormFields.textField(decryptString(-13358, -1911), certificate.getName(), 1000, 50,
                                                 page
                            .getResourceString(decryptString(-13361, 18209)));
                title.withBundle(page.getBundle());
                title.getInput().setClass(decryptString(-13492, -15541));
		
		return title.toElement();
	}

        /**
                Builds the secondary certificate section.
                    @return Element.
         */
        private Element buildSecondarySection()
        {
        	// The tag field uses 85 and 50 as its size arguments, is given the bundle like the
        	// title field, and shares the common text-input class.
        	final CellPair certificateTag =
			FormFields.textField(decryptString(-13376, -8293), certificate.getTag(), 85, 50,
				page.getResourceString(decryptString(-13540, 12261)));
        	
        	certificateTag.withBundle(page.getBundle());
        	certificateTag.getInput().setClass(decryptString(-13492, -15541));
        		
        	return certificateTag.toElement();
        }

        /**
                Builds the object link section.
                    @return Element.
         */
        private Element buildIconLink2()
        {
        	final Div divElement = HtmlUtil.div();
		
        	// A record without an id, which is always the case before it is saved, produces the
        	// permission key for id 0 instead of failing on the null unboxing.
        	final String objectId =
        			PermissionChecker.getPermissionKey(ObjectType.CERTIFICATION,
        		                                     certificate.getId() == null ? 0 :
                                                     certificate.getId());

                divElement.addElement(new Label().addElement(
                        page.getResourceString(decryptString(-13488, 16362))));
                // The link combines the base URL, the session, the object type, the computed key,
                // the raw record name and a localized caption.
                divElement.addElement(
                       SignRequestHelper.createPermissionLink(page.getBaseUrl(),
                                                 page.getUserSession(),
                                                 ObjectType.CERTIFICATION,
                                                 objectId,
                                                 certificate.getName(),
                                                 page.getResourceString(decryptString(-13518, 7065))));
        	return divElement;
        }

        /**
                Builds the date div.
                    @return Element.
         */
        private Element buildDateDiv()
        {
        	// Shows the record's creation date through the page locale and calendar factory. The
        	// true flag is passed straight to EKPDate.showDate.
        	final Div divElement = HtmlUtil.div();
        	
        	divElement.addElement(new Label().addElement(
        		page.getResourceString(decryptString(-13525, -18575))));
        	divElement.addElement(EKPDate.showDate(certificate.getCreatedDate(), true,
                                                               page.getLocale(),
                                                               page.calendarFactory()));
        	return divElement;
        }

        /**
                Builds the company select.
                    @param defaultValue Default value.
                    @return Rendered select.
         */
        private String buildCompanySelect(final String defaultValue)
        {
                // The first option is always a fixed default entry, added before any company, so
                // it heads the list even when the map is empty.
                final List<Option> list = new ArrayList<>();
                final Option defaultOption =
                        new Option().setValue(decryptString(-13443, 10969))
                                             .addElement(page
                                .getResourceString(decryptString(-13534, 9603)));
                list.add(defaultOption);

                String name;
                String companyName;
                Option option;
                
                // This initial value is overwritten on the first loop pass. The same string is
                // reused below as the select's change script.
                name = decryptString(-13475, 15187);
                
                for (final Map.Entry<String, String> entry : optionMap
                             .entrySet())
                {
                	
                        companyName = entry.getKey();
                        name = entry.getValue();
                        
                        option = new Option().setValue(companyName);
                        
                        // Both sides are trimmed before comparing. For example, a default of "c1 "
                        // selects the option keyed "c1". A null default leaves every company
                        // option unselected, and keys that differ only by surrounding spaces would
                        // both be selected.
                        if (defaultValue != null)
                        {
                                option.setSelected(
                                        defaultValue.trim().equals(
                                                        companyName.trim()));
                        }
                        
                        // A company with a label is shown through the context's title-and-id
                        // format. A null label falls back to a fixed resource string while keeping
                        // the key as the option value.
                        if (name != null)
                        {
                                option.addElement(page.getTitleAndIdFormat()
                                        .format(new TitleAndId(name, companyName)));
                        } else {
                        	option.addElement(page.getResourceString(decryptString(-13351, 23067)));
                        }
                        
                        list.add(option);
                }

                final SelectField selectField =
                	new SelectField(decryptString(-13453, -18945),
                                               page.getResourceString(decryptString(-13505, -25785)),
                                               decryptString(-13453, -18945),
                                               list,
                                               page.getLocale());
                selectField.getSelect().setOnChange(decryptString(-13475, 15187));
                
                // Returns rendered markup as a string rather than an element, because the caller
                // adds it to a container alongside other elements.
                return selectField.toElement().toString();
        }

        /**
                Builds the icon link.
                    @return String.
         */
	public final String buildIconLink()
        {
        
        	// The image URL and the click script both embed the image base path, so moving images
        	// under another base changes the icon and the script together.
        	final String contextPath =
                	page.getContextManager().getPaths().getImageBase();
                // The title comes straight from the bundle with getString, which throws
                // MissingResourceException when the key is absent, unlike the context's resource
                // lookups used elsewhere.
                final String titleAttr = page.getBundle().getString(decryptString(-13447, -21299));
                final org.apache.ecs.html.A link = new org.apache.ecs.html.A();

		link.addElement(new IMG(contextPath + decryptString(-13360, -3955), titleAttr)
				.setClass(decryptString(-13561, -32492)));
                link.setOnClick(
                	decryptString(-13482, 2315) + contextPath + decryptString(-13487, 16513));
                
                // The href is fixed, so the link's behaviour comes from its click script.
                link.setHref(decryptString(-13502, -4563));
                return link.toString();
        
        }
	
	/**
                Builds an assignment select element.  Each option
                is the value of the assignment kind, followed by
                its presentation to the user.
                    @param bundle Resource bundle.
                    @param kind the assignment kind
                    @return SelectField that can further be modified.
         */
        private SelectField buildAssignmentSelect(
                final ResourceBundle bundle,
                final PermissionType kind)
        {
                // Builds one option per PermissionType value in enum declaration order, so the
                // select always lists every permission type.
                final List<Option> options =
                        Lists.newLinkedList();
		
		for (final PermissionType ak : PermissionType.values())
		{
			// A type with an empty label key shows its own value as its text; every other type
			// shows its localized label.
			if (ak.getLabelKey().equals(""))
			{
                        	// With no current permission type the selected value is the empty
                        	// string, so no option matches unless a type's own value is empty.
                        	options.add(buildValueOption(kind == null ?
                                                        "" : kind.getValue(),
					ak.getValue()));
			}
			else
			{
                        	options.add(buildOption(kind == null ? "" : kind.getValue(), 
					ak.getValue(), page.getResourceString(ak.getLabelKey())));
			}
		}

                // The bundle is used only for its locale; labels are resolved through the page
                // context.
                return new SelectField(decryptString(-13528, 21459),
                                               	page.getResourceString(decryptString(-13495, -29919)),
                                               	decryptString(-13528, 21459),
                                               	options,
                                               	bundle.getLocale());
        }

        /**
                Builds an assignment select element option.
                    @param selectedValue Currently selected value.
                    @param value Option value.
                    @param text Text to display to the user.
                    @return Option element.
         */
        private Option buildOption(
                final String selectedValue,
                final String value,
                final String text)
        {
                // Selection is a plain equality test of value against the selected value, so value
                // must be non-null.
                return new Option(value)
			.addElement(text)
			.setSelected(value.equals(selectedValue));
        }

        /**
                Builds an assignment select element option that
                displays its own value.
                    @param selectedValue Currently selected value.
                    @param value Option value, also displayed to the user.
                    @return Option element.
         */
        private Option buildValueOption(
                final String selectedValue,
                final String value)
        {
                // Same selection rule as buildOption, but the value itself is the visible text.
                return new Option(value)
			.addElement(value)
			.setSelected(value.equals(selectedValue));
        }
	
	
	Element buildLanguageSection() {
                // The whole section depends on a certification setting; when it is off, an empty
                // container is returned and nothing is added to the fieldset.
                if (page.getContextManager().getSettings().getCertificationSettings().isLanguageSectionEnabled())
                {
                        final Div innerDiv = HtmlUtil.div();
                        innerDiv.addElement(new H4()
                                        .addElement(page.getResourceString(decryptString(-13556, 17167))));

                        final P helpText = new P();
                        helpText.setClass(decryptString(-13450, 6151));
                        // The help paragraph is told to emit its closing tag so it is always
                        // written as a full element.
                        helpText.setNeedClosingTag(true);
                        innerDiv.addElement(helpText.addElement(
                            page.getResourceString(decryptString(-13515, -16896))));

                        final Div certAssignSection = HtmlUtil.div();
                        // The permission select preselects the record's permission type, and the
                        // icon link built by buildIconLink follows it inside the same div.
                        certAssignSection.addElement(
				buildAssignmentSelect(page.getBundle(), certificate.getPermissionType()).toElement());
                        certAssignSection.addElement(buildIconLink());
                        innerDiv.addElement(certAssignSection);

                        final Div certRequiredStudentsSection = HtmlUtil.div();
                        // The required-attendee count is shown through Integer.toString, so a
                        // stored zero appears as "0" rather than an empty box. The input uses the
                        // shared number-field class.
                        final CellPair certRequiredStudentsWidget =
                        FormFields.numberField(
                                                        decryptString(-13551, -18332),
                                                        Integer.toString(certificate.getRequiredAttendees()),
                                                        page.getResourceString(decryptString(-13562, -19868)));
                        certRequiredStudentsWidget.getInput().setClass(decryptString(-13489, 4333));
                        certRequiredStudentsSection.addElement(
                                certRequiredStudentsWidget.toElement());
                        innerDiv.addElement(certRequiredStudentsSection);

                        final Div certRequiredCertificatesSection = HtmlUtil.div();
                        // Mirrors the attendee field for the required-certificate count, with the
                        // same class and the same zero handling.
                        final CellPair certRequiredCertificatesWidget =
                        FormFields.numberField(
                                                        decryptString(-13493, 32325),
                                                        Integer.toString(certificate.getRequiredCertificates()),
                                                        page.getResourceString(decryptString(-13497, 15740)));
                        certRequiredCertificatesWidget.getInput().setClass(decryptString(-13489, 4333));
                        certRequiredCertificatesSection.addElement(
                                        certRequiredCertificatesWidget.toElement());
                        innerDiv.addElement(certRequiredCertificatesSection);

                        return innerDiv;
                }
                else
                {
                        return new ElementContainer();
                }
        }
	
        /**
                Builds a Preview section.
                    @return Element
         */
        Element buildPreviewSection()
        {
        	final Div rootElement = HtmlUtil.div();
        	
        	final Div divElement = new Div();
        	
        	divElement.setClass(decryptString(-13478, 17623));
        	
        	// A blank token disables the signature-upload checkbox in buildCheckboxSection and
        	// leaves the required checkbox unchecked. A non-blank token enables the first and
        	// checks the second.
        	final boolean enabled = !Validate.isBlank(token);
        	// The child order is fixed: required checkbox, signature file field, help text, then
        	// the checkbox section holding the signature block.
        	divElement.addElement(buildRequiredCheckbox(enabled));
        	divElement.addElement(buildUploadLink());
        	
        	divElement.addElement(buildHelpParagraph());
        	
        	divElement.addElement(buildCheckboxSection(enabled));
        	
        	rootElement.addElement(divElement);
        	
        	return rootElement;
        
        }

        /**
                Builds the required checkbox.
                    @param enabledFlag Checked state of the checkbox.
                    @return Element.
         */
        private String buildRequiredCheckbox(final boolean enabledFlag)
        {
                // The same string is used as name and id. The value is empty, the checked state
                // comes from the token test, and the label is read with getString, which throws if
                // the key is missing.
                final CheckboxField field =
                	new CheckboxField(decryptString(-13444, -32080),
                                                       decryptString(-13444, -32080), 
                                                       "", 
                                                       enabledFlag,
                                                       page
				.getBundle().getString(decryptString(-13539, -7903)));

                // Returns rendered markup, which buildPreviewSection adds as a string child.
                return field.render().toString();
        }
        
        /**
                Builds the signature file field.
                    @return Element
         */
        private Element buildUploadLink()
        {
        	final Div rootElement = new Div();
        	
        	rootElement.setClass(decryptString(-13549, -31134));
		
		// The local fileName declared below shadows the field of the same name. This method uses
		// only the record's signature path and name and never the uploaded file name held by the
		// page.
		String name = certificate.getSignatureFileName();
		String mark = certificate.getSignaturePath();
		
		String fileName = "";
		
		// The path and name are joined only when a path is set. For example, a path "p/" and name
		// "s.png" give "p/s.png", while a blank path leaves the value empty even if a name exists.
		if (!Validate.isBlank(mark))
			fileName = mark + "" + name;
		
        
        	// The panel also receives this page's form name and the token. Its last argument is
        	// the same string used below as the session registration key.
        	final OwnerPanel copyLinkField =
                	new OwnerPanel(decryptString(-13516, 1838), decryptString(-13560, -9789), fileName,
							token,
			                               	page.getResourceString(decryptString(-13548, 9903)),
                                                       	page.getBaseUrl(), 
							decryptString(-13546, 26283));
	
		// Single selection, bound to the current user and marked required; these settings are
		// changed before they are registered, so the session stores the configured version.
		copyLinkField.getSelectionSettings().setMultiple(false);
		copyLinkField.getSelectionSettings().setCurrentUser(page.getUserSession().getUser());
		copyLinkField.getSelectionSettings().setRequired(true);
		
		// The registration key equals the identifier handed to the panel, which ties the session
		// entry to this widget.
		page.getUserSession().registerSelection(copyLinkField.getSelectionSettings(), decryptString(-13546, 26283));
		
		rootElement.addElement(copyLinkField.generate());
		
		return rootElement;
        }
        
        /**
                Builds a help paragraph
                    @return Element
         */
        private Element buildHelpParagraph()
        {
        	final P helpText = new P();
        	
		// The paragraph text is read with getString, so a missing key raises
		// MissingResourceException instead of falling back.
		helpText.addElement(page.getBundle().getString(decryptString(-13532, 14819)));
		
		helpText.setID(decryptString(-13519, -2279));
		
		helpText.setClass(decryptString(-13530, -9110));
    
        	return helpText;
        }

        /**
                Builds the Checkbox section.
                    @return Element.
         */
        private Element buildCheckboxSection(final boolean enabled)
        {
        	final Div divElement2 = HtmlUtil.div();
	
        	final Div divElement3 = new Div();
        	divElement3.setClass(decryptString(-13549, -31134));
		
		// The same string is used as name and id. The box is checked from the record's
		// signature-upload flag, and its label comes straight from the bundle.
		final CheckboxField baseCheckboxField =
                	new CheckboxField(decryptString(-13350, -18398), decryptString(-13350, -18398),
                                                       	"", 
							certificate.isSignatureUploadEnabled(),
                                                       	page .getBundle()
							.getString(decryptString(-13363, -28058)));
		// The box stays visible but is disabled when the token is blank. Browsers do not submit
		// disabled inputs, so its value is not sent in that case.
		baseCheckboxField.getInput().setDisabled(!enabled);
		
                divElement3.addElement(baseCheckboxField.toElement());
        	
        	// The signature block is placed inside the same container as the checkbox that governs
        	// it.
        	divElement3.addElement(buildSignatureBlockDiv());
        	
        	divElement2.addElement(divElement3);
        	
        	return divElement2;
        }
        
        /**
                Builds the signature block div; it is hidden unless a
                signature path is set and the signature upload is enabled.
                    @return Element
         */
        private Element buildSignatureBlockDiv()
        {
        	final Div attachmentsContainer = new Div();
        	attachmentsContainer.setID(decryptString(-13496, -6117));
        	
        	final String className;
        	// The block is hidden when there is no signature path or uploading is switched off.
        	// For example, a path with uploading disabled is still hidden, and it is shown only
        	// when both conditions hold.
        	if (Strings.isNullOrEmpty(certificate.getSignaturePath())
                || !certificate.isSignatureUploadEnabled())
                {
                       className = decryptString(-13348, 21891);
                }
                else
                {
                       className = "";
                }
        	
        	attachmentsContainer.setClass(className);
        	
        	// Renders the e-signature helper created in the constructor, so this part needs the
        	// page to have been given form data.
        	attachmentsContainer.addElement(signatureBlock.render(page));
        	
        	return attachmentsContainer;
        }
        
        /**
                Builds the Certifier reference input.
                    @return Element.
         */
	Element buildSignatureInput()
	{
        	final Div divElement = HtmlUtil.div();
        	
        	Label temp = new Label();
        	
		temp.addElement(page.getResourceString(decryptString(-13370, -31591)));
		
		divElement.addElement(temp);
		
		// A record with no next-certificate id falls back to a fixed string as the panel's stored
		// value instead of null.
		final Optional<String> defaultValue =
                	Optional.fromNullable(certificate.getNextCertificateId());
                // The display title comes from the pending certificate details and is empty when
                // none were loaded.
                final FileFieldPanel ownerField =
                	new FileFieldPanel(decryptString(-13516, 1838), 
				decryptString(-13441, 27946),
                                               	defaultValue.or(
			decryptString(-13364, -5036)),
                                               	pendingCertificate == null ?
						"" : pendingCertificate.getTitle(),
				               	page.getResourceString(decryptString(-13548, 9903)),
                                               	page.getBaseUrl());
        	
		divElement.addElement(ownerField.generate());
        	
        	return divElement;
	}
	
	/**
        	Builds the Duration Div.
        	    @return Element.
        */
	Element buildDurationInput()
	{
		final Div divEl = HtmlUtil.div();
		
		// The duration is written through Integer.toString, so zero shows as "0". The number
		// field's own label is empty because the visible text is added to the enclosing label
		// instead.
		final Input durationBaseField =
                	FormFields
                	.numberField(decryptString(-13369, -30974), Integer.toString(certificate.getDuration()), "")
                	.getInput();
		
		
		durationBaseField.setClass(decryptString(-13489, 4333));
		
		Div durationContainer = new Div();
		durationContainer.setClass(decryptString(-13448, 32132));

		durationContainer.addElement(durationBaseField);
		
		Label durationLabel = new Label();
		
		// The input sits inside the label, followed by the caption text and the help tip markup,
		// so clicking the caption focuses the input.
		durationLabel.addElement(durationContainer);
		
		final HelpTip msgBox =
                        new HelpTip(decryptString(-13481, 23414), IconType.QUESTION);
                msgBox.withContent(
                	page.getResourceString(decryptString(-13513, -15218)));
		
		String durationString = page.getResourceString(decryptString(-13514, 2034)) +
			msgBox.generate();
		
		durationLabel.addElement(durationString);
		
		divEl.addElement(durationLabel);
		
		
		return divEl;
	}

        /**
                Builds the 'Validity' section.
                    @return Element.
         */
        Element buildValiditySection()
        {
        	// A single label heads three choices that share one radio group: never, valid period
        	// and fixed expiry date.
        	final Div superiorComponents = HtmlUtil.div();
		
        	final Label label = new Label();
        	
		label.addElement(page.getResourceString(decryptString(-13511, 14785)));
		
		superiorComponents.addElement(label);

		
                // The three builders are called in this order, which is the order the radios
                // appear on the page.
                superiorComponents.addElement(buildNeverRadio())
                .addElement(buildValidPeriodSection())
                .addElement(buildFixedExpireSection());
		
		return superiorComponents;
        }
        
        Element buildNeverRadio()
        {
		// Every expiry radio shares this group name and the same click script, so choosing one
		// clears the others. The radio is checked only when the record's expiry mode is NEVER.
		final ActionField neverRadio =
                	new ActionField(decryptString(-13359, 6437), 
				decryptString(-13563, 26912),
                                      	ExpiryMode.NEVER.getValue(),
                                        ExpiryMode.NEVER.equals(
                                                        certificate.getExpiryMode()),
					page.getResourceString(ExpiryMode.NEVER.getLabelKey()));
                neverRadio.getInput().setOnClick(decryptString(-13535, 31717));
		
		return (neverRadio).toElement();
        }
            
        /**
                Builds the Fixed Expiration section.
                    @return Element
         */
        Element buildFixedExpireSection()
        {
        	// The outer div uses the same class as the preview and valid-period sections. The
        	// radio sits in the first inner div; the recurrence checkbox sits in a second, nested
        	// pair.
        	final Div rootElement2 = new Div();
                rootElement2.setClass(decryptString(-13478, 17623));

        	final Div subsectionContainerA = new Div();
        	
        	subsectionContainerA.setClass(decryptString(-13345, -13740));
        	
        	rootElement2.addElement(subsectionContainerA);
        	
        	final Timestamp expirationDate =
                	certificate.getFixedExpireDate();
        	// A fresh calendar from the provider gives the current year before it is moved to the
        	// stored date, which is why currentYear is read first.
        	final Calendar cal =
                        page.getContextManager().getCalendarProvider().get();
        	
		// Without a stored fixed date, month and day stay at -1 and the year is the current year,
		// which the date select receives as its initial values.
		int month = -1;
                int day = -1;
                final int currentYear = cal.get(Calendar.YEAR);
                int year = currentYear;
        	
		if (expirationDate != null)
		{
                        cal.setTime(expirationDate);
                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH);
                        day = cal.get(Calendar.DAY_OF_MONTH);
			
		}

		final StringBuilder temp = new StringBuilder();
		
		// The date select is written into a builder and later joined to the radio caption. Its
		// third name argument is the same string used for the hidden current-year field added
		// below.
		HtmlUtil.appendDateSelect(temp, page.calendarFactory(),
				page.getBundle(),
				month, day, year,
                              	decryptString(-13533, -1698),
	                       	decryptString(-13362, 28452), 
				decryptString(-13522, 14012), 
				true,
				false, 0, 10, true);
		
        	// Lets the fixed period be entered in days or years, starting from the record's stored
        	// unit and amount. Its last argument is the same string passed by the valid-period
        	// section.
        	final Element durationField = 
        		TimeOffset.createInput(new ChronoUnit[] {
	                                        ChronoUnit.DAYS,
	                                        ChronoUnit.YEARS
					}, 
					new TimeOffset(
                                                        certificate.getFixedPeriodUnit(),
                                                        certificate.getFixedPeriod()),
                                                        page.getBundle(),
                                                        decryptString(-13521, 19475),
							decryptString(-13354, 25294),
                                                        null, null,
						decryptString(-13462, -23458));
        	
		// The radio caption is the localized text followed by the date select markup, so the date
		// controls appear inside the radio's label. It is checked only in fixed-date mode.
		final ActionField fixedDateSelectableRadio =
                       new ActionField(
                       	decryptString(-13451, 1013), 
				decryptString(-13563, 26912),
                               	ExpiryMode.FIXED_EXPIRE_DATE.getValue(),
                               	ExpiryMode.FIXED_EXPIRE_DATE.equals(
                                                       	certificate.getExpiryMode()),
					       	page.getResourceString(decryptString(-13356, 27881)) + temp
							.toString());
				
                fixedDateSelectableRadio.getInput().setOnClick(decryptString(-13535, 31717));
	
        	subsectionContainerA.addElement(fixedDateSelectableRadio.toElement());
        	
        	// The hidden year field always carries the current year.
        	subsectionContainerA.
			addElement(FormFields.hiddenNumber(decryptString(-13522, 14012), currentYear));
        	
        	// An empty hidden field; the same name appears again inside the nested container
        	// further down.
        	subsectionContainerA.addElement(
			FormFields.hidden(decryptString(-13468, -16475), ""));
        
        	final Div subsectionContainerB = new Div();
        	subsectionContainerB.setClass(decryptString(-13549, -31134));
        	
        	rootElement2.addElement(subsectionContainerB);
        	
        	final Div subsectionContainerC = new Div();
        	subsectionContainerC.setClass(decryptString(-13345, -13740));
        	
        	subsectionContainerB.addElement(subsectionContainerC);
        	
        	// The recurrence checkbox is checked from the record's recurring flag. Its caption is
        	// a MessageFormat pattern with the period input as argument 0, followed by the preview
        	// help tip. Apostrophes in that resource text must be doubled, because MessageFormat
        	// treats single quotes as quoting.
        	final CheckboxField downloadCheckbox =
                	new CheckboxField(decryptString(-13460, -10695), 
				decryptString(-13365, -7111), 
				"", 
				certificate.isRecurring(), MessageFormat.format(page
				.getResourceString(decryptString(-13355, -13949)), durationField) + this
				.buildDownloadDialog().generate());
                                          	
        	// The recurrence checkbox has its own click script, separate from the script shared by
        	// the expiry radios.
        	downloadCheckbox.getInput().setOnClick(decryptString(-13501, 14225));
        	
        	subsectionContainerC.addElement(
			FormFields.hidden(decryptString(-13468, -16475), ""));
        	
        	subsectionContainerC.addElement(
			downloadCheckbox.toElement());
        	
        	return rootElement2;
        }
	
	Element buildValidPeriodSection()
        {
        	final Div rootElement = new Div();
        
        	rootElement.setClass(decryptString(-13478, 17623));
        	
        	final Div subsectionContainerA = new Div();
        	
        	subsectionContainerA.setClass(decryptString(-13345, -13740));
        	
        	rootElement.addElement(subsectionContainerA);
        	
        	// Lets the valid period be entered in days or years, starting from the record's stored
        	// valid-period unit and amount.
        	final Element validPeriodField = 
        		TimeOffset.createInput(new ChronoUnit[] {
                                                        ChronoUnit.DAYS,
                                                        ChronoUnit.YEARS
                                }, 
                                new TimeOffset(
                                                        certificate.getValidPeriodUnit(),
                                                        certificate.getValidPeriod()),
                                                        page.getBundle(),
                                                        decryptString(-13523, 7265),
							decryptString(-13537, -4816), 
							null, null,
						decryptString(-13462, -23458));
		
		// Same radio group and click script as the other expiry choices. The caption is a
		// MessageFormat pattern with the period input inserted as argument 0.
		final ActionField validPeriodRadio =
                       new ActionField(
                       	decryptString(-13373, 21073), 
				decryptString(-13563, 26912),
                               	ExpiryMode.VALID_PERIOD.getValue(),
                               	ExpiryMode.VALID_PERIOD.equals(
                                                       	certificate.getExpiryMode()),			
                               		MessageFormat.format(
                                	page.getResourceString(decryptString(-13474, -16742)),
                               	validPeriodField));
	
		validPeriodRadio.getInput().setOnClick(decryptString(-13535, 31717));
	
		subsectionContainerA.addElement(validPeriodRadio.toElement());
		
		final Div timePeriodContainer = new Div();
		
		timePeriodContainer.setClass(decryptString(-13549, -31134));
        	
		rootElement.addElement(timePeriodContainer);
		
		final Div timePeriodSubDiv = new Div();
		timePeriodSubDiv.setClass(decryptString(-13345, -13740));
		
		timePeriodContainer.addElement(timePeriodSubDiv);
		
		final List<Option> times = new ArrayList<>();
		
		// One option per ExpirationType in declaration order. The option matching the record's
		// expiration type by identity is selected, and a null type selects none.
		for (final ExpirationType pu : ExpirationType.values())
		{
			times.add(new Option().setValue(pu.getValue())
				.setSelected(certificate.getExpirationType() == pu)
				.addElement(page.getResourceString(pu.getLabelKey())));
		}
        
        	final SelectField timePeriodSelectField =
        		new SelectField(decryptString(-13357, -13008), 
				page.getResourceString(decryptString(-13347, 16801)),
				decryptString(-13357, -13008), 
				times, 
				page.getLocale());		

		// The select is appended into its own label element, and only that label is added, so the
		// label wraps the control.
		timePeriodSubDiv.addElement(
			                (timePeriodSelectField)
                        .getLabel()
                        .addElement(
                                timePeriodSelectField
				.getSelect()));
		
		final Div attachmentContainer = new Div();
                attachmentContainer.setClass(decryptString(-13549, -31134));
        	
        	rootElement.addElement(attachmentContainer);
	
        	final Div subContainer = new Div();
        	subContainer.setClass(decryptString(-13345, -13740));
        	
        	attachmentContainer.addElement(subContainer);
        	
		// Checked from the record's notify-on-expiry flag; the same string is used as name and id.
		final CheckboxField downloadCheckbox =
                	new CheckboxField(decryptString(-13442, -21267), 
				decryptString(-13442, -21267), "", 
				certificate.isNotifyOnExpiry(), 
				page.getResourceString(decryptString(-13510, 20193)));
		
		        	
		final HelpTip msgBox =
                        new HelpTip(decryptString(-13506, 18019), IconType.QUESTION);
                msgBox.withContent(
                	page.getResourceString(decryptString(-13461, -8952)));
	
		// The help tip markup is attached to the checkbox's element, so the tip appears next to
		// the checkbox.
		subContainer.addElement(
			downloadCheckbox
			.toElement()
			.addElementToRegistry(msgBox.generate()));
	
		return rootElement;
        }
	
	/**
		Builds the expiration preview dialog.
		    @return HelpTip.
	 */
	private HelpTip buildDownloadDialog()
	{
		// The tooltip content is the expiration preview for the record's stored fixed date and
		// period, converted to markup when the form is built.
		final HelpTip msgBox =
                        new HelpTip(decryptString(-13503, -6324), IconType.QUESTION);
		
		msgBox.withContent(
                	buildExpirationPreview(certificate.getFixedExpireDate(),
				certificate.getFixedPeriodUnit(),
				certificate.getFixedPeriod()).toString());
		return msgBox;
	}
	
	/**
                Builds a preview of the Certification expiration
                dates that result from the given expiration period.
                    @param date Current Certificate expiration date.
                    @param period Time units for the new expiration date.
                    @param delta Number of units for the new expiration
                date.
                    @return Element to deliver back to the client.
         */
        public Element buildExpirationPreview(
                final Timestamp date,
                final ChronoUnit period,
                final int delta)
        {
                final Span span = new Span();

                // Any missing input gives only a fixed message. For example, a zero period amount,
                // a null unit or no stored date all skip the date calculation.
                if ( (delta == 0) ||
                     (period == null) ||
                     (date == null))
                {
                        span.addElement(
                                page.getResourceString(
				decryptString(-13526, 13801)));
                        return span;
                }
                else
                {
                        // A throwaway record set to a recurring fixed-date expiry carries the
                        // inputs into calculateNextExpiry; nothing here stores it.
                        final CertificateRecord certModel =
                                new CertificateRecord();
                        certModel.setExpiryMode(
                                ExpiryMode.FIXED_EXPIRE_DATE);
                        certModel.setRecurring(true);
                        certModel.setFixedExpireDate(date);
                        certModel.setFixedPeriod(delta);
                        certModel.setFixedPeriodUnit(period);

                        // The current time from Clock is both the calculation start and the
                        // reference for the warning below.
                        final Timestamp startDate = Clock.now();

                        final Timestamp expirationDate =
                        certModel.calculateNextExpiry(
                           		    page.calendarFactory(),
                                       	startDate, period, delta);

                        // A stored date already in the past adds a warning block with one entry:
                        // the computed next expiry moved back by one period.
                        if (date.before(startDate))
                        {
                                final Div warningDiv = new Div();
                                warningDiv.setClass(decryptString(-13455, 25450));
                                warningDiv.addElement(
                           	         new H4(page.getResourceString(
				decryptString(-13494, -13062))));

                                final UL warningList = new UL();
                                warningList.addElement(new LI().addElement(
                                        formatPreviewDate(expirationDate,
                                                          period,
                                                          delta,
							  						  -1)));
				
                                warningDiv.addElement(warningList);

                                span.addElement(warningDiv);
                        }

                        final Div previewDiv = new Div();
                        previewDiv.setClass(decryptString(-13557, 22920));
                        previewDiv.addElement(
                             new H4(page.getResourceString(
			decryptString(-13483, 9762))));
			
                        // The preview lists the next expiry and then one and two periods after it.
                        // For example, with delta 1 in YEARS the entries are the next expiry, one
                        // year later and two years later.
                        final UL previewList = new UL();
                        previewList.addElement(new LI().addElement(
                                formatPreviewDate(expirationDate,
                                                  period,
                                                  delta,
						  0)));
                                                                                    
                        previewList.addElement(new LI().addElement(
                                formatPreviewDate(expirationDate,
                                                  period,
                                                  delta, 
						  1)));
                                                                                   
                        previewList.addElement(new LI().addElement(
                                formatPreviewDate(expirationDate,
                                                  period,
                                                  delta, 
						  2)));
                                                                                          
                        previewDiv.addElement(previewList);

                        span.addElement(previewDiv);

	
                        return span;
                }
        }
	
	/**
                Formats a preview date.  Used by the certification
                expiration preview dialog.
                    @param startDate Current expiration date.
                    @param period Expiration period (days or
                years).
                    @param addend Expiration period number of units.
                    @param multiplier Number of periods to move the date;
                negative values move it back.
                    @return Date string in medium format.
         */
	private String formatPreviewDate(
                final Timestamp startDate,
                final ChronoUnit period,
                final int addend,
                final int multiplier)
        {
                // The shift is addend times the absolute multiplier, and its direction comes from
                // the multiplier's sign. For example, addend 30 DAYS with multiplier 2 moves 60
                // days forward, while multiplier -1 moves 30 days back.
                final TimeOffset calTime =
                        new TimeOffset(period,
                                          addend * Math.abs(multiplier),
                                        false);
                final Timestamp time;
                // Negative multipliers subtract and return at once, zero keeps the start date, and
                // positive values add.
                if (multiplier < 0)
                {
                        time = calTime.subtractFrom(startDate);
                        return DateFormat.getDateInstance(
                                                DateFormat.MEDIUM,
                                                Locale.getDefault())
                                                .format(time);
                }
                else if (multiplier == 0)
                {
                        time = startDate;
                }
                else
                {
                        time = calTime.addTo(startDate);
                }

                // Dates are formatted in medium style with the JVM default locale rather than the
                // page's locale, so the preview language follows the server setting.
                return DateFormat.getDateInstance(
                                        DateFormat.MEDIUM,
                                        Locale.getDefault())
                                        .format(time);
        }

        
        /**
                Makes a Certificate Expiration Preview Element.
                    @param context Context.
                    @param expirationDate Current certification
                expiration date.
                    @param period Units for the addend (days
                or years).
                    @param addend Number of units to add.
                    @return Element.
         */
        public static Element createExpirationPreview(
                final ViewContext context,
                final Timestamp expirationDate,
                final ChronoUnit period,
                final int addend)
        {
                // Builds a page whose only non-null field is the context. Because no form data is
                // given, no signature helper is created, and only buildExpirationPreview runs,
                // which reads nothing but the context.
                return new CertificateEditPage(
                                context,
                                null, null, null, null, null, null, null, null, null, null, null, null)
                                .buildExpirationPreview(
                                        expirationDate, period, addend);
        }
	

        /**
                Builds the recipient roles section of the form.
                    @return Element.
         */
        private Element buildUploadSection()
        {
                // A role counts as valid only when the record names a previous certificate and its
                // details were loaded. Each role then qualifies when resolving it against those
                // details gives anything other than an empty string, including null.
                final List<AuthorityType> validRoles = new ArrayList<>();
                final ElementContainer container = new ElementContainer();

                if (!Validate.isBlank(certificate.getPreviousCertificateId())
                    && previousCertificate != null)
                {
                        for (final AuthorityType role : AuthorityType.values())
                        {
                                if (!"".equals(role.resolveFor(
                    previousCertificate
                				)))
                                {
                                        validRoles.add(role);
                                }
                        }
                }

                // The master checkbox is checked when the record already has any authority type.
                // This calls isEmpty, so the record must return a non-null set.
                final Set<AuthorityType> activeRoles =
                	certificate.getAuthorityTypes();
                final CellWidget manualNotestField =
                        FormFields.checkbox(decryptString(-13346, -7031), "",
                                                   !activeRoles.isEmpty(),
					       page.getResourceString(decryptString(-13374, 13407)));
	
                // Without valid roles the master checkbox is disabled, and an explanatory note
                // replaces the per-role list.
                if (validRoles.isEmpty())
                {
                        manualNotestField.getInput().setDisabled(true);
                }

                container.addElement(manualNotestField.toElement());

                if (validRoles.isEmpty())
                {
                        container.addElement(
				new Em(page.getResourceString(decryptString(-13558, 7057))));
                        return container;
                }

                for (final AuthorityType role : validRoles)
                {
                        // Each valid role gets a checkbox whose id is a fixed prefix plus the role
                        // key and whose name is the bare key. It is checked when the record
                        // already holds that role.
                        final CheckboxField roleField =
                                HtmlUtil.checkboxWithId(decryptString(-13566, 31739) + role.getKey(),
						role.getKey(), "",
                                                           activeRoles.contains(role),
                                                           role.getLabel(page.getBundle()));

                        final Div container2 = new Div();
                        // Each role checkbox sits in its own div, using the same class as the
                        // download link.
                        container2.setClass(decryptString(-13459, -290));
                        container2.addElement(roleField.toElement());
                        container.addElement(container2);
                }

                return container;
        }

        /**
                Builds the permission checkbox of the form.
                    @return Element.
         */
        private Element buildPermissionCheckboxes()
        {
                // A single checkbox with an empty value, checked from the record's shared flag.
                return FormFields.checkbox(decryptString(-13564, 7084), "",
                                               certificate.isShared(),
                                               page.getResourceString(decryptString(-13567, -21882))).toElement();
        }

        /**
                Builds the upload field to attach files to a Certification.
                    @return Element.
         */
        private Element buildUploadLink2()
        {
                final ElementContainer container =
                        new ElementContainer();

                // The upload name, the session registration key and the URL suffix are all the
                // same string as sessionAttributeKey, so the upload handler and this form refer to
                // one entry.
                final UploadSpec formSettings =
                                new UploadSpec(decryptString(-13517, -10655));

                // Targets the form named in formatBody, so the upload widget writes into this
                // page's fields.
                formSettings.setFormName(decryptString(-13516, 1838));
		
		// The hidden field name is kept in a variable because the spec and the hidden input below
		// must use the same name.
		String file = decryptString(-13463, 12015);
                formSettings.setHiddenFieldName(file);

                formSettings.setDisplayFieldName(decryptString(-13372, 27252));
                formSettings.setMultiple(false);
                formSettings.setEnabled(true);
		
                // Registration happens while rendering; the spec has to be fully configured before
                // this call because it is stored as configured here.
                page.getUserSession().registerUpload(decryptString(-13517, -10655), formSettings);
		
                // The hidden field carries the record's attachment id, or an empty string when
                // there is none.
                container.addElement(FormFields.hidden(file,
                                        certificate.getAttachmentId() == null ?
                                        "" : certificate.getAttachmentId()));

		final String contextPath = page.getBaseUrl() + decryptString(-13498, 17191);

		String base1 = 
			contextPath 
					+ decryptString(-13517, -10655);
                // The upload button's script is two fixed fragments wrapped around the upload URL,
                // which is the base URL, a fixed path and the upload key.
                final String body = 
				decryptString(-13466, -2556) 
					+ base1 + decryptString(-13457, 4020);
		
		final String buttonText = decryptString(-13484, -19191);
		
                final A link = buildDownloadLinkElement();
                // The read-only display field shows the file name given to the constructor, not
                // the signature file used elsewhere. Its label has the download link markup
                // appended.
                final CellPair pair =
                 FormFields.textField(decryptString(-13372, 27252), fileName,
						48, 48,
                                                   page
				.getResourceString(decryptString(-13550, 23191))
                                  + link.toString());
			pair.getInput().setReadOnly(true);
		
		container.addElement(pair.toElement());
	
                // The button is built from the page layout and bundle with the script body and
                // caption above.
                final Element fullButtonText =
                	HtmlUtil.uploadButton(page.getLayout(), page
				.getBundle(), true, body, buttonText);
                container.addElement(fullButtonText);

                return container;
        }

        /**
                Builds the download file link.
                    @return Link element.
         */
        private A buildDownloadLinkElement()
        {
                // The link target is a transaction URL plus a fixed suffix, used for both the
                // element's constructor and its href.
                final String base2 = page.getTransactionUrl(decryptString(-13527, 20535));
		
		String someField = decryptString(-13473, -27560);
		
		String something = base2 + someField;
        
        	A link = new A(something, 
			page.getResourceString(decryptString(-13508, 4328)));
		
                // The link opens in a named target and also runs a fixed click script. It shares
                // its class with the role checkbox containers.
                link.setTarget(decryptString(-13555, 17493));
		
                link.setHref(something);
		
                link.setOnClick(
                	decryptString(-13568, -1415));
                link.setClass(
                        decryptString(-13459, -290));
        	
                return link;
        }

	/**
		Gives helper classes of this package access to the page context.
	 */
	static ViewContext getPage(CertificateEditPage shell)
	{
        	// Exposes the context of the given page to package-level helpers without making the
        	// field public.
        	return shell.page;
        }

    /**
        Decodes the string table entry selected by the hint and caches it.
     */
    private static String decryptString(final int hint, final int key)
    {
        // The hint is XOR-ed with a fixed value and cut to 16 bits to get the slot. For example,
        // -13479 (0xFFFFCB59) gives 0x1C, slot 28. The result must be below 160, the table size.
        final int dataIndex = (hint ^ 0xFFFFCB45) & 0xFFFF;
        // The first call for a slot decodes the stored characters; later calls skip straight to
        // the cached string.
        if (decodedCache[dataIndex] == null)
        {
            final char[] decodeBuffer = decodedStrings[dataIndex].toCharArray();
            int nxt;
            // The low byte of the entry's first character selects an offset from a fixed table
            // covering 0 to 254, with 255 handled by the default case. That offset is then
            // subtracted from both key bytes.
            switch (((int) decodeBuffer[0]) & 0xFF)
            {
                case 0:
                    nxt = 83;
                    break;
                case 1:
                    nxt = 7;
                    break;
                case 2:
                    nxt = 185;
                    break;
                case 3:
                    nxt = 127;
                    break;
                case 4:
                    nxt = 226;
                    break;
                case 5:
                    nxt = 200;
                    break;
                case 6:
                    nxt = 14;
                    break;
                case 7:
                    nxt = 72;
                    break;
                case 8:
                    nxt = 94;
                    break;
                case 9:
                    nxt = 2;
                    break;
                case 10:
                    nxt = 68;
                    break;
                case 11:
                    nxt = 194;
                    break;
                case 12:
                    nxt = 209;
                    break;
                case 13:
                    nxt = 24;
                    break;
                case 14:
                    nxt = 191;
                    break;
                case 15:
                    nxt = 52;
                    break;
                case 16:
                    nxt = 192;
                    break;
                case 17:
                    nxt = 6;
                    break;
                case 18:
                    nxt = 54;
                    break;
                case 19:
                    nxt = 242;
                    break;
                case 20:
                    nxt = 197;
                    break;
                case 21:
                    nxt = 13;
                    break;
                case 22:
                    nxt = 76;
                    break;
                case 23:
                    nxt = 208;
                    break;
                case 24:
                    nxt = 67;
                    break;
                case 25:
                    nxt = 172;
                    break;
                case 26:
                    nxt = 81;
                    break;
                case 27:
                    nxt = 134;
                    break;
                case 28:
                    nxt = 98;
                    break;
                case 29:
                    nxt = 157;
                    break;
                case 30:
                    nxt = 92;
                    break;
                case 31:
                    nxt = 244;
                    break;
                case 32:
                    nxt = 90;
                    break;
                case 33:
                    nxt = 201;
                    break;
                case 34:
                    nxt = 99;
                    break;
                case 35:
                    nxt = 128;
                    break;
                case 36:
                    nxt = 64;
                    break;
                case 37:
                    nxt = 62;
                    break;
                case 38:
                    nxt = 101;
                    break;
                case 39:
                    nxt = 167;
                    break;
                case 40:
                    nxt = 115;
                    break;
                case 41:
                    nxt = 71;
                    break;
                case 42:
                    nxt = 186;
                    break;
                case 43:
                    nxt = 158;
                    break;
                case 44:
                    nxt = 187;
                    break;
                case 45:
                    nxt = 249;
                    break;
                case 46:
                    nxt = 4;
                    break;
                case 47:
                    nxt = 30;
                    break;
                case 48:
                    nxt = 146;
                    break;
                case 49:
                    nxt = 175;
                    break;
                case 50:
                    nxt = 44;
                    break;
                case 51:
                    nxt = 137;
                    break;
                case 52:
                    nxt = 189;
                    break;
                case 53:
                    nxt = 11;
                    break;
                case 54:
                    nxt = 205;
                    break;
                case 55:
                    nxt = 34;
                    break;
                case 56:
                    nxt = 100;
                    break;
                case 57:
                    nxt = 161;
                    break;
                case 58:
                    nxt = 216;
                    break;
                case 59:
                    nxt = 228;
                    break;
                case 60:
                    nxt = 1;
                    break;
                case 61:
                    nxt = 47;
                    break;
                case 62:
                    nxt = 85;
                    break;
                case 63:
                    nxt = 60;
                    break;
                case 64:
                    nxt = 70;
                    break;
                case 65:
                    nxt = 97;
                    break;
                case 66:
                    nxt = 241;
                    break;
                case 67:
                    nxt = 173;
                    break;
                case 68:
                    nxt = 153;
                    break;
                case 69:
                    nxt = 177;
                    break;
                case 70:
                    nxt = 107;
                    break;
                case 71:
                    nxt = 27;
                    break;
                case 72:
                    nxt = 5;
                    break;
                case 73:
                    nxt = 17;
                    break;
                case 74:
                    nxt = 37;
                    break;
                case 75:
                    nxt = 165;
                    break;
                case 76:
                    nxt = 42;
                    break;
                case 77:
                    nxt = 233;
                    break;
                case 78:
                    nxt = 133;
                    break;
                case 79:
                    nxt = 190;
                    break;
                case 80:
                    nxt = 184;
                    break;
                case 81:
                    nxt = 16;
                    break;
                case 82:
                    nxt = 166;
                    break;
                case 83:
                    nxt = 41;
                    break;
                case 84:
                    nxt = 118;
                    break;
                case 85:
                    nxt = 147;
                    break;
                case 86:
                    nxt = 58;
                    break;
                case 87:
                    nxt = 224;
                    break;
                case 88:
                    nxt = 32;
                    break;
                case 89:
                    nxt = 23;
                    break;
                case 90:
                    nxt = 33;
                    break;
                case 91:
                    nxt = 28;
                    break;
                case 92:
                    nxt = 96;
                    break;
                case 93:
                    nxt = 223;
                    break;
                case 94:
                    nxt = 126;
                    break;
                case 95:
                    nxt = 159;
                    break;
                case 96:
                    nxt = 156;
                    break;
                case 97:
                    nxt = 140;
                    break;
                case 98:
                    nxt = 79;
                    break;
                case 99:
                    nxt = 112;
                    break;
                case 100:
                    nxt = 232;
                    break;
                case 101:
                    nxt = 239;
                    break;
                case 102:
                    nxt = 73;
                    break;
                case 103:
                    nxt = 229;
                    break;
                case 104:
                    nxt = 240;
                    break;
                case 105:
                    nxt = 237;
                    break;
                case 106:
                    nxt = 162;
                    break;
                case 107:
                    nxt = 243;
                    break;
                case 108:
                    nxt = 3;
                    break;
                case 109:
                    nxt = 129;
                    break;
                case 110:
                    nxt = 113;
                    break;
                case 111:
                    nxt = 236;
                    break;
                case 112:
                    nxt = 61;
                    break;
                case 113:
                    nxt = 105;
                    break;
                case 114:
                    nxt = 40;
                    break;
                case 115:
                    nxt = 254;
                    break;
                case 116:
                    nxt = 39;
                    break;
                case 117:
                    nxt = 222;
                    break;
                case 118:
                    nxt = 152;
                    break;
                case 119:
                    nxt = 182;
                    break;
                case 120:
                    nxt = 171;
                    break;
                case 121:
                    nxt = 121;
                    break;
                case 122:
                    nxt = 102;
                    break;
                case 123:
                    nxt = 176;
                    break;
                case 124:
                    nxt = 217;
                    break;
                case 125:
                    nxt = 253;
                    break;
                case 126:
                    nxt = 231;
                    break;
                case 127:
                    nxt = 12;
                    break;
                case 128:
                    nxt = 181;
                    break;
                case 129:
                    nxt = 111;
                    break;
                case 130:
                    nxt = 49;
                    break;
                case 131:
                    nxt = 174;
                    break;
                case 132:
                    nxt = 8;
                    break;
                case 133:
                    nxt = 35;
                    break;
                case 134:
                    nxt = 202;
                    break;
                case 135:
                    nxt = 36;
                    break;
                case 136:
                    nxt = 124;
                    break;
                case 137:
                    nxt = 109;
                    break;
                case 138:
                    nxt = 43;
                    break;
                case 139:
                    nxt = 103;
                    break;
                case 140:
                    nxt = 183;
                    break;
                case 141:
                    nxt = 131;
                    break;
                case 142:
                    nxt = 114;
                    break;
                case 143:
                    nxt = 122;
                    break;
                case 144:
                    nxt = 196;
                    break;
                case 145:
                    nxt = 211;
                    break;
                case 146:
                    nxt = 82;
                    break;
                case 147:
                    nxt = 230;
                    break;
                case 148:
                    nxt = 50;
                    break;
                case 149:
                    nxt = 245;
                    break;
                case 150:
                    nxt = 220;
                    break;
                case 151:
                    nxt = 38;
                    break;
                case 152:
                    nxt = 225;
                    break;
                case 153:
                    nxt = 227;
                    break;
                case 154:
                    nxt = 193;
                    break;
                case 155:
                    nxt = 80;
                    break;
                case 156:
                    nxt = 130;
                    break;
                case 157:
                    nxt = 63;
                    break;
                case 158:
                    nxt = 207;
                    break;
                case 159:
                    nxt = 21;
                    break;
                case 160:
                    nxt = 48;
                    break;
                case 161:
                    nxt = 45;
                    break;
                case 162:
                    nxt = 89;
                    break;
                case 163:
                    nxt = 178;
                    break;
                case 164:
                    nxt = 132;
                    break;
                case 165:
                    nxt = 141;
                    break;
                case 166:
                    nxt = 69;
                    break;
                case 167:
                    nxt = 213;
                    break;
                case 168:
                    nxt = 238;
                    break;
                case 169:
                    nxt = 199;
                    break;
                case 170:
                    nxt = 221;
                    break;
                case 171:
                    nxt = 149;
                    break;
                case 172:
                    nxt = 168;
                    break;
                case 173:
                    nxt = 93;
                    break;
                case 174:
                    nxt = 155;
                    break;
                case 175:
                    nxt = 210;
                    break;
                case 176:
                    nxt = 55;
                    break;
                case 177:
                    nxt = 0;
                    break;
                case 178:
                    nxt = 255;
                    break;
                case 179:
                    nxt = 206;
                    break;
                case 180:
                    nxt = 138;
                    break;
                case 181:
                    nxt = 145;
                    break;
                case 182:
                    nxt = 19;
                    break;
                case 183:
                    nxt = 22;
                    break;
                case 184:
                    nxt = 110;
                    break;
                case 185:
                    nxt = 53;
                    break;
                case 186:
                    nxt = 57;
                    break;
                case 187:
                    nxt = 150;
                    break;
                case 188:
                    nxt = 26;
                    break;
                case 189:
                    nxt = 29;
                    break;
                case 190:
                    nxt = 10;
                    break;
                case 191:
                    nxt = 179;
                    break;
                case 192:
                    nxt = 84;
                    break;
                case 193:
                    nxt = 219;
                    break;
                case 194:
                    nxt = 169;
                    break;
                case 195:
                    nxt = 125;
                    break;
                case 196:
                    nxt = 218;
                    break;
                case 197:
                    nxt = 91;
                    break;
                case 198:
                    nxt = 235;
                    break;
                case 199:
                    nxt = 86;
                    break;
                case 200:
                    nxt = 188;
                    break;
                case 201:
                    nxt = 77;
                    break;
                case 202:
                    nxt = 59;
                    break;
                case 203:
                    nxt = 204;
                    break;
                case 204:
                    nxt = 88;
                    break;
                case 205:
                    nxt = 215;
                    break;
                case 206:
                    nxt = 248;
                    break;
                case 207:
                    nxt = 212;
                    break;
                case 208:
                    nxt = 144;
                    break;
                case 209:
                    nxt = 106;
                    break;
                case 210:
                    nxt = 119;
                    break;
                case 211:
                    nxt = 56;
                    break;
                case 212:
                    nxt = 160;
                    break;
                case 213:
                    nxt = 234;
                    break;
                case 214:
                    nxt = 143;
                    break;
                case 215:
                    nxt = 78;
                    break;
                case 216:
                    nxt = 251;
                    break;
                case 217:
                    nxt = 15;
                    break;
                case 218:
                    nxt = 195;
                    break;
                case 219:
                    nxt = 246;
                    break;
                case 220:
                    nxt = 135;
                    break;
                case 221:
                    nxt = 104;
                    break;
                case 222:
                    nxt = 154;
                    break;
                case 223:
                    nxt = 148;
                    break;
                case 224:
                    nxt = 164;
                    break;
                case 225:
                    nxt = 95;
                    break;
                case 226:
                    nxt = 120;
                    break;
                case 227:
                    nxt = 163;
                    break;
                case 228:
                    nxt = 180;
                    break;
                case 229:
                    nxt = 214;
                    break;
                case 230:
                    nxt = 123;
                    break;
                case 231:
                    nxt = 75;
                    break;
                case 232:
                    nxt = 9;
                    break;
                case 233:
                    nxt = 139;
                    break;
                case 234:
                    nxt = 136;
                    break;
                case 235:
                    nxt = 170;
                    break;
                case 236:
                    nxt = 31;
                    break;
                case 237:
                    nxt = 151;
                    break;
                case 238:
                    nxt = 74;
                    break;
                case 239:
                    nxt = 20;
                    break;
                case 240:
                    nxt = 87;
                    break;
                case 241:
                    nxt = 203;
                    break;
                case 242:
                    nxt = 116;
                    break;
                case 243:
                    nxt = 250;
                    break;
                case 244:
                    nxt = 198;
                    break;
                case 245:
                    nxt = 142;
                    break;
                case 246:
                    nxt = 51;
                    break;
                case 247:
                    nxt = 66;
                    break;
                case 248:
                    nxt = 247;
                    break;
                case 249:
                    nxt = 18;
                    break;
                case 250:
                    nxt = 25;
                    break;
                case 251:
                    nxt = 252;
                    break;
                case 252:
                    nxt = 65;
                    break;
                case 253:
                    nxt = 46;
                    break;
                case 254:
                    nxt = 117;
                    break;
                default:
                    nxt = 108;
                    break;
            }
            // The key's low byte minus the offset becomes the seed for even positions, wrapped
            // into 0 to 255. For example, key 1667 (0x683) has low byte 131.
            int check = key & 0xFF;
            int aux = (check - nxt);
            if (aux < 0) aux += 256;
            // The key's second byte minus the same offset seeds the odd positions. For example,
            // key 1667 gives 6, and key -12515 (0xCF1D after masking) gives 207.
            check = (key & 0xFFFF) >>> 8;
            int lock = (check - nxt);
            if (lock < 0) lock += 256;
            // Even and odd positions use separate running keys, so each half of the string forms
            // its own chain and every character depends on the previous one in its chain.
            for (int ct = 0; ct < decodeBuffer.length; ct++)
            {
                int pos = (ct % 2);
                if (pos == 0)
                {
                    // Only the low eight bits change, because the running key stays between 0 and
                    // 255; higher character bits pass through.
                    decodeBuffer[ct] ^= aux;
                    // The running key is rotated right by three within eight bits and combined
                    // with the character just produced. For example, a key of 8 rotates to 1, and
                    // the mask drops the bit shifted past position 7.
                    int rud = (((aux >>> 3) | (aux << 5)) ^ decodeBuffer[ct]) & 0xFF;
                    aux = rud;
                }
                else
                {
                    // Odd positions follow the same steps as even ones with their own running key.
                    decodeBuffer[ct] ^= lock;
                    int rud = (((lock >>> 3) | (lock << 5)) ^ decodeBuffer[ct]) & 0xFF;
                    lock = rud;
                }
            }
            // The result is interned and cached, so repeated lookups return the same String
            // instance.
            decodedCache[dataIndex] = new String(decodeBuffer).intern();
        }
        return decodedCache[dataIndex];
    }
}
