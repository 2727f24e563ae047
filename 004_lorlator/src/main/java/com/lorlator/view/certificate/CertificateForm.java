package com.lorlator.view.certificate;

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
import com.lorlator.dao.order.DaoUtil;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureBuilder;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.certification.CertificatePreview;
import com.lorlator.appl.certification.CertificateStatus;
import com.lorlator.appl.certification.ExpirationType;
import com.lorlator.appl.certification.CertificateRecord;
import com.lorlator.appl.certification.ExpiryMode;
import com.lorlator.appl.certification.PermissionType;
import com.lorlator.appl.certification.CertificateInfo;
import com.lorlator.appl.signer.SignerDetails;
import com.lorlator.appl.signer.AuthorityType;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.EKPDate;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.BooleanText;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.AttributeValue;
import java.time.temporal.ChronoUnit;
import com.lorlator.util.upload.UploadSpec;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage2;
import com.lorlator.view.catalog.SignatureViewHelper;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.tooltip.HelpTip;
import com.lorlator.view.component.picker.OwnerPanel;
import com.lorlator.view.component.picker.CertificatePanel;
import com.lorlator.view.component.picker.FileFieldPanel;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.CellPair;
import com.lorlator.util.HtmlUtil;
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

public class CertificateForm extends BasePage2 {
	public CertificateForm(ViewContext pageContext2, CertificateRecord certificate2, FormMode mode,
			ImmutableMap<String, String> choices2, ImmutableMap<Integer, String> periodOptions,
			ImmutableMap<Integer, String> unitOptions2, SignerDetails signer2,
			SignerDetails approver2, String signatureName2, String uniqueId2, Assessment settings, Collection<SystemLanguage> languages,
			CertificateInfo esignSettings) {
		super();
		this.pageContext = pageContext2;
		this.choices = choices2;
		this.certificate = certificate2;
		this.mode = mode;
		this.periodOptions = periodOptions;
		this.unitOptions = unitOptions2;
		this.signer = signer2;
		this.approver = approver2;
		this.uniqueId = uniqueId2;
		this.signatureName = signatureName2;
		this.settings = settings;
		this.languages = languages;
		this.signatureSettings = esignSettings;
		if (esignSettings != null) {
			this.signatureWidget = //
			new SignatureViewHelper(esignSettings.getSignerName(), esignSettings.getSignerTitle(),
					esignSettings.getSignatureImage(), esignSettings.getCompanyName(),
					esignSettings.getLogoImage(), esignSettings.getFooterText(), null, null);
		}
	}

	@Override
	protected void setupPlugins(JQuery query, ViewContext pageContext2) {
		query.ui().justAnotherTooltip().messageBar(pageContext2).validation(pageContext2).eSign(
				pageContext2);
		signatureWidget.addInitScripts(query, pageContext2);
	}

	@Override
	public void appendJavaScriptFileNames(final List<String> jsfiles) {
		signatureWidget.appendJavaScriptFileNames(jsfiles);
		jsfiles.add(decodeString(16577, -25844));
		jsfiles.add(decodeString(16535, 18870));
	}

	private final ViewContext pageContext;
	private final CertificateRecord certificate;
	private final ImmutableMap<String, String> choices;
	private final ImmutableMap<Integer, String> unitOptions;
	private final ImmutableMap<Integer, String> periodOptions;
	private final SignerDetails signer;
	private final Assessment settings;
	private final FormMode mode;
	private final SignerDetails approver;
	private final String uniqueId;
	private String signatureName;
	private final CertificateInfo signatureSettings;
	private SignatureViewHelper signatureWidget;
	private final Collection<SystemLanguage> languages;

	@Override
	protected boolean isEditable() {
		return true;
	}

	@Override
	protected void formatHeading(ViewContext pageContext) {
		pageContext.getPageBuffer().append(this.getTitle(pageContext));
	}

	@Override
	protected String getTitle(ViewContext pageContext) {
		if (mode == FormMode.CREATE) {
			return pageContext.getResourceString(decodeString(16537, -8977));
		} else {
			return pageContext.getResourceString(new ErrorMessage(decodeString(16549, 23482),
					HtmlEscapers.htmlEscaper().escape(certificate.getName())));
		}
	}

	@Override
	protected void formatBody(ViewContext pageContext2) {
		pageContext2.getContextManager();
		StringBuilder buffer = pageContext2.getPageBuffer();
		Form form = pageContext2.newFormWithCsrfToken(pageContext2.getTransactionUrl(
				decodeString(16568, 25404)));
		form.setName(decodeString(16528, -21302));
		form.setClass(decodeString(16548, -22884));
		form.addElement(buildCertificateSection());
		form.addElement(buildValiditySection());
		form.addElement(buildSignatureSection());
		form.addElement(buildActionButtons());
		buffer.append(form);
	}

	Element buildCertificateSection() {
		String[] variables = FlowGuard.flags();
		FieldSet fieldSet = FormFields.fieldSet(pageContext.getResourceString(
				decodeString(16584, 15914)));
		fieldSet.addElement(FormFields.hidden(decodeString(16542, 11087), ""));

		modeFields: {
			if (mode == FormMode.CREATE) {
				fieldSet.addElement(FormFields.hidden(decodeString(16473, -3251), decodeString(16551, -4252)));
				if (variables == null) {
					break modeFields;
				}
			}
			if (mode == FormMode.EDIT) {
				fieldSet.addElement(FormFields.hidden(decodeString(16624, -6201), Integer.toString(certificate.getId().intValue())));
				fieldSet.addElement(FormFields.hidden(decodeString(16473, -3251), decodeString(16462, 14843)));
				fieldSet.addElement(buildPermissionSection());
				fieldSet.addElement(buildCreatedDateField());
				if (variables != null) {
					fieldSet.addElement(buildCreatedDateField());
				}
			} else {
				fieldSet.addElement(buildCreatedDateField());
			}
		}

		return fieldSet.addElement(buildUrlField()).addElement(buildTitleField()).addElement(buildUnitSelect()).addElement(buildYearSelect())
				.addElement(buildLanguageSelect()).addElement(buildActiveCheckbox()).addElement(buildSubjectField()).addElement(
						buildDescriptionField()).addElement(buildLocaleSection()).addElement(buildIdentityField()).addElement(
								buildSignerSection());
	}

	private Element buildValiditySection() {
		FieldSet fieldSet = FormFields.fieldSet(pageContext.getResourceString(
				decodeString(16550, 22833)));
		fieldSet.addElement(buildSignatureImageSection()).addElement(buildEnabledToggle()).addElement(buildSignerList());
		return fieldSet;
	}

	private Element buildSignatureSection() {
		FieldSet fieldSet = FormFields.fieldSet(pageContext.getResourceString(
				decodeString(16465, -19905)));
		fieldSet.addElement(buildExpirySection()).addElement(buildCodeField()).addElement(buildApproverField()).addElement(
				buildMainSection()).addElement(buildPrivacySection());
		return fieldSet;
	}

	private Element buildActionButtons() {
		String[] variables = FlowGuard.flags();
		List<Element> elements = new ArrayList<Element>();
		if (mode == FormMode.CREATE) {
			elements.add(buildActionInput(false, decodeString(16551, -4252), decodeString(
					16514, 20169), ""));
			if (variables == null)
				return FormFields.buttonRow(elements);
		}
		if (mode == FormMode.EDIT) {
			elements.add(buildActionInput(true, decodeString(16462, 14843), decodeString(
					16589, 25614), ""));
			elements.add(buildActionInput(true, decodeString(16468, 22178), decodeString(
					16573, 25413), ""));
		}
		return FormFields.buttonRow(elements);
	}

	private Element buildActionInput(boolean isEsigned, final String actionName,
			final String pageKey, final String action) {
		final Input input = FormFields.submitButton(actionName, pageContext.getResourceString(pageKey));
		if (isEsigned) {
			final ESignatureBuilder esignatureTag = new ESignatureBuilder(input);
			esignatureTag.setConfig(ESignatureConfig.CERTIFICATION_UPDATE_DELETE);
			esignatureTag.setSigners(new String[] { pageContext.assignmentId().orNull() });
			esignatureTag.setPrompt("", pageContext.getResourceString(pageKey));
			esignatureTag.setFormId(decodeString(16561, 15937) + action);
			esignatureTag.setOptions(decodeString(16524, 22986), new String[] {});
			return new ElementContainer().addElement(esignatureTag.build());
		}
		input.setOnClick(decodeString(16467, 29316) + action + decodeString(16623, 32507));
		return input;
	}

	private Element buildSignerSection() {
		String[] variables = FlowGuard.flags();
		ElementContainer elementContainer = new ElementContainer();
		ContextManager manager = pageContext.getContextManager();

		if (!manager.getConfiguration().getAssessmentSettings().isDisabled()) {
			String value = "";
			String name = "";
			if (settings != null) {
				value = settings.getId();
				name = settings.getCatalogTitle();
			}
			CertificatePanel userBrowser = new CertificatePanel(decodeString(16528, -21302), decodeString(16603, -19245), value,
					name, pageContext.getResourceString(decodeString(16613, -25815)),
					pageContext.getBaseUrl(), decodeString(16596, 8843));
			SelectionSettings signerSettings = userBrowser.getSelectionSettings();
			signerSettings.setAssessmentType(AssessmentType.CERTIFICATION);
			signerSettings.setMultiple(false);
			pageContext.getUserSession().registerSelection(signerSettings, signerSettings.getKey());
			final HashMap variableMap = new HashMap();

			Div signerDiv = FormFields.formRow();
			signerDiv.addElement(FormFields.hidden(decodeString(16518, 7925), ""));
			signerDiv.addElement(new Label().addElement(pageContext.getResourceString(
					decodeString(16588, -19379))));
			signerDiv.addElement(userBrowser.generate());
			if (manager.getSystemSettings().getCatalogSettings().isCatalogLinkEnabled()) {
				signerDiv.addElement(buildCatalogSelect(value));
			}
			signerDiv.addElement(FormFields.hint(pageContext.getResourceString(
					decodeString(16457, -21769)) + decodeString(16606,
					-10138) + pageContext.getResourceString(decodeString(16541, -21201))));

			// can be null
			Map<String, String> languageMap = null != settings ? DaoUtil.toLanguageMap(settings.getLanguageBundles()) : null;
			Div languageDiv = FormFields.formRow();
			languageDiv.setID(decodeString(16527, 14908));
			languageDiv.addElement(new Label().addElement(pageContext.getResourceString(decodeString(
					16592, -22256))).
					addElement(pageContext.processTemplate(decodeString(16579, -17616), variableMap)));

			if (languageMap != null && languageMap.size() >= 1) {
				SignerList languageSelector = new SignerList(pageContext, languageMap,
						certificate.getSelectedLanguages(), decodeString(16595, -9485), decodeString(16595, -9485));
				languageDiv.addElement(languageSelector.render());
				if (variables == null) {
					return elementContainer.addElement(signerDiv).addElement(languageDiv);
				}
			}
			languageDiv.setClass(decodeString(16475, 17117));
			languageDiv.addElement(new Span().setID(decodeString(16595, -9485)));
			return elementContainer.addElement(signerDiv).addElement(languageDiv);
		}
		return elementContainer;
	}

	private Element buildIdentityField() {
		FileFieldPanel signatureUserBrowser = new FileFieldPanel(decodeString(16528, -21302), decodeString(16581, -2677),
				certificate.getSignerId(), signer != null ? signer.getName() : "", pageContext.getResourceString(
						decodeString(16613, -25815)), pageContext.getBaseUrl());
		return FormFields.formRow().addElement(new Label().addElement(pageContext.getResourceString(
				decodeString(16453, -721))) + signatureUserBrowser.generate());
	}

	private Element buildDescriptionField() {
		LabelledTextArea description = FormFields.textArea(decodeString(
				16531, 29622), certificate.getDescription(), 4, 20, pageContext.getResourceString(decodeString(
						16629, -17176)));
		description.getTextArea().setClass(decodeString(16614, -24973));
		return description.render();
	}

	private Element buildLocaleSection() {
		Div div = new Div();
		div.addElement(CertificatePreview.render(pageContext.getBundle(), pageContext.getLocale(), certificate));
		Div p = new Div();
		p.addElement(new Label().addElement(pageContext.getResourceString(decodeString(
				16464, 25815))));
		p.addElement(div);
		return p;
	}

	private Element buildSubjectField() {
		CellPair certificateBox = FormFields.textField(decodeString(16470, 5657), certificate.getSubject(), 50, 50,
				pageContext.getResourceString(decodeString(16478, 28924)));
		certificateBox.getInput().setClass(decodeString(16614, -24973));
		return certificateBox.render();
	}

	private Element buildActiveCheckbox() {
		CheckboxField checkbox = new CheckboxField(decodeString(16598, -1943), decodeString(16598, -1943), BooleanText.toText(
				true), CertificateStatus.ACTIVE == certificate.getStatus(), pageContext.getResourceString(decodeString(
						16526, 11667)), pageContext.getResourceString(decodeString(16567, 389)));
		return checkbox.render();
	}

	private Element buildLanguageSelect() {
		final String selectedLanguage = certificate.getLanguage();
		Select select = LanguageSelects.create(pageContext.getBundle(), languages, selectedLanguage);
		final SelectField languageSelect = new SelectField(decodeString(16636, 4013), pageContext.getResourceString(
				decodeString(16625, 19669)), decodeString(16636, 4013), select, pageContext.getBundle());
		return languageSelect.render();
	}

	private Element buildYearSelect() {
		final SelectField yearSelect = new SelectField(decodeString(16536, 22136), pageContext.getResourceString(
				decodeString(16554, 3020)), decodeString(16536, 22136), toOptions(Integer.valueOf(
						certificate.getPeriodOption()), periodOptions));
		return yearSelect.render();
	}

	private Element buildUnitSelect() {
		final SelectField unitSelect = new SelectField(decodeString(16583, -8691), pageContext.getResourceString(
				decodeString(16591, -24273)), decodeString(16583, -8691), toOptions(Integer.valueOf(
						certificate.getUnitOption()), unitOptions));
		return unitSelect.render();
	}

	private Option[] toOptions(Integer selectedValue, ImmutableMap<Integer, String> map) {
		return FluentIterable.from(map.entrySet()) //
				.transform(new OptionMapper(this, selectedValue))
				.toArray(Option.class);
	}

	private Element buildTitleField() {
		CellPair titleBox = FormFields.textField(decodeString(16479, -12605), certificate.getName(), 1000, 50,
				pageContext.getResourceString(decodeString(16597, 17713)));
		titleBox.withBundle(pageContext.getBundle());
		titleBox.getInput().setClass(decodeString(16614, -24973));
		return titleBox.render();
	}

	private Element buildUrlField() {
		CellPair urlBox = FormFields.textField(decodeString(16628, -658), certificate.getUrl(), 85, 50,
				pageContext.getResourceString(decodeString(16476, 30641)));
		urlBox.withBundle(pageContext.getBundle());
		urlBox.getInput().setClass(decodeString(16614, -24973));
		return urlBox.render();
	}

	/*
	 * Builds a display of the object permissons.
	 */
	private Element buildPermissionSection() {
		Div permissionSection = FormFields.formRow();
		String permissions = PermissionChecker.getPermissionKey(ObjectType.CERTIFICATION,
				certificate.getId() == null ? 0 : certificate.getId().intValue());
		permissionSection.addElement(new Label().addElement(pageContext.getResourceString(
				decodeString(16587, 13897))));
		permissionSection.addElement(SignRequestHelper.createPermissionLink(pageContext.getBaseUrl(), pageContext.getUserSession(),
				ObjectType.CERTIFICATION, permissions, certificate.getName(),
				pageContext.getResourceString(decodeString(16609, -20675))));
		return permissionSection;
	}

	private Element buildCreatedDateField() {
		Div div = FormFields.formRow();
		div.addElement(new Label().addElement(pageContext.getResourceString(
				decodeString(16560, -12886))));
		div.addElement(EKPDate.showDate(certificate.getCreatedDate(), true, pageContext.getLocale(),
				pageContext.calendarFactory()));
		return div;
	}

	private String buildCatalogSelect(String currentId) {
		List<Option> options = new ArrayList<Option>();
		String[] variables = FlowGuard.flags();

		options.add(new Option().setValue(decodeString(16451, -14748)).addElement(
				pageContext.getResourceString(decodeString(16571, 23466))));
		String onChange = decodeString(16525, -24426);
		for (Map.Entry<String, String> entry : choices.entrySet()) {
			String id = entry.getKey();
			String name = entry.getValue();
			Option option = (new Option()).setValue(id);
			if (null != currentId) {
				option.setSelected(currentId.trim().equals(id.trim()));
			}
			if (name != null) {
				option.addElement(pageContext.getTitleAndIdFormat().format(new AttributeValue(name, id)));
				if (variables != null) {
					option.addElement(pageContext.getResourceString(decodeString(16590, -17159)));
				}
			} else {
				option.addElement(pageContext.getResourceString(decodeString(16590, -17159)));
			}
			options.add(option);

			if (variables != null) {
				break;
			}
		}
		final SelectField catalogSelect = new SelectField(decodeString(16585, -11641), pageContext.getResourceString(
				decodeString(16578, -27267)), decodeString(16585, -11641), options, pageContext.getLocale());
		catalogSelect.getSelect().setOnChange(onChange);
		return catalogSelect.render().toString();
	}

	public final String buildHelpLink() {
		ContextManager contextManager = pageContext.getContextManager();
		String contextPath = contextManager.getPaths().getImageBase();
		ResourceBundle resources = pageContext.getBundle();
		String helpImageResource = resources.getString(decodeString(16633, -4167));

		org.apache.ecs.html.A link = new org.apache.ecs.html.A();
		link.addElement(new IMG(contextPath + decodeString(16520, -30331), helpImageResource)
				.setClass(decodeString(16618, -19064)));
		link.setOnClick(decodeString(16594, 31778) + contextPath + decodeString(16513, -10963));
		link.setHref(decodeString(16565, 31903));
		return link.toString();
	}

	private final SelectField buildTypeSelect(ResourceBundle bundle,
			PermissionType selectedType) {
		String[] variables = FlowGuard.flags();

		List<Option> options = Lists.newLinkedList();
		PermissionType[] types = PermissionType.values();
		int typeCount = types.length;

		for (int index = 0; index < typeCount; ++index) {
			final PermissionType sharingType = types[index];
			if (sharingType.getLabelKey().equals("")) {
				options.add(newOption(selectedType == null ? "" : selectedType.getValue(), sharingType
						.getValue()));

				if (variables != null) {
					options.add(newOption(selectedType == null ? "" : selectedType.getValue(), sharingType
							.getValue(), pageContext
									.getResourceString(sharingType.getLabelKey())));
				}
			} else {
				options.add(newOption(selectedType == null ? "" : selectedType.getValue(), sharingType
						.getValue(), pageContext
								.getResourceString(sharingType.getLabelKey())));
			}
			if (variables != null)
				break;
		}

		return new SelectField(decodeString(16605, -13193), pageContext
				.getResourceString(decodeString(16639, 4751)), decodeString(16605, -13193), options,
				bundle.getLocale());
	}

	private final Option newOption(final String selectedValue, final String value,
			final String displayValue) {
		return new Option(value).addElement(displayValue).setSelected(value.equals(selectedValue));
	}

	private final Option newOption(final String selectedValue, final String value) {
		return new Option(value).addElement(value).setSelected(value.equals(selectedValue));
	}

	Element buildPrivacySection() {
		if (pageContext.getContextManager().getConfiguration().getSharingSettings().isEnabled()) {
			Div privacySection = FormFields.formRow();
			privacySection.addElement(new H4().addElement(pageContext.getResourceString(
					decodeString(16574, -12228))));

			P explanationTextP = new P();
			explanationTextP.setClass(decodeString(16544, 22255));
			explanationTextP.setNeedClosingTag(true);
			privacySection.addElement(explanationTextP.addElement(pageContext.getResourceString(
					decodeString(16521, 32378))));

			Div privacyShareSection = FormFields.formRow();
			privacyShareSection.addElement(buildTypeSelect(pageContext.getBundle(), certificate
					.getPermissionType()).render());
			privacyShareSection.addElement(buildHelpLink());
			privacySection.addElement(privacyShareSection);

			Div privacyPWSection = FormFields.formRow();
			CellPair passwdTextBox = FormFields.numberField(decodeString(16607, -28248), Integer.toString(
					certificate.getSharePeriod()), pageContext.getResourceString(decodeString(16463, 22161)));
			passwdTextBox.getInput().setClass(decodeString(16559, -17788));
			privacyPWSection.addElement(passwdTextBox.render());
			privacySection.addElement(privacyPWSection);

			Div privacyExternalSection = FormFields.formRow();
			CellPair certTextBox = FormFields.numberField(decodeString(16632, 23654), Integer.toString(
					certificate.getShareCount()), pageContext.getResourceString(decodeString(16455, -26130)));
			certTextBox.getInput().setClass(decodeString(16559, -17788));
			privacyExternalSection.addElement(certTextBox.render());
			privacySection.addElement(privacyExternalSection);

			return privacySection;
		} else {
			return new ElementContainer();
		}
	}

	Element buildMainSection() {
		Div div = FormFields.formRow();
		Div legend = new Div();
		legend.setClass(decodeString(16617, 30656));

		boolean esignIsRequiredToIssueSingedCertificate = !Validate.isBlank(uniqueId);
		legend.addElement(buildPrivacySection2(esignIsRequiredToIssueSingedCertificate));
		legend.addElement(buildIdentitySection());

		legend.addElement(buildComment());

		legend.addElement(buildDefinitionSection(esignIsRequiredToIssueSingedCertificate));
		div.addElement(legend);
		return div;
	}

	private String buildPrivacySection2(boolean esignIsRequiredToIssueSingedCertificate) {
		CheckboxField privacyCheckbox = new CheckboxField(
				decodeString(16461, -23186), decodeString(16461, -23186), "",
				esignIsRequiredToIssueSingedCertificate, pageContext.getBundle().getString(
						decodeString(16456, -325)));
		return privacyCheckbox.render().toString();
	}

	private Element buildIdentitySection() {
		Div divElement = new Div();
		divElement.setClass(decodeString(16522, 5346));
		String userId = certificate.getSignerUserId();
		String userName = certificate.getSignerUserName();
		String displayName = Validate.isBlank(userName) ? "" : userName + "" + userId;
		OwnerPanel identityUserBrowser = new OwnerPanel(decodeString(16528, -21302), decodeString(16610, 12499),
				displayName, uniqueId,
				pageContext.getResourceString(decodeString(16613, -25815)),
				pageContext.getBaseUrl(), decodeString(16575, 6432));
		identityUserBrowser.getSelectionSettings().setIncludeInactive(false);
		identityUserBrowser.getSelectionSettings().setSingleSelect(true);
		pageContext.getUserSession().registerSelection(identityUserBrowser.getSelectionSettings(),
				decodeString(16575, 6432));
		divElement.addElement(identityUserBrowser.generate());
		return divElement;
	}

	private Element buildComment() {
		P comment = new P();
		comment.addElement(pageContext.getBundle().getString(decodeString(16558, 2134)));
		comment.setID(decodeString(16631, -11623));
		comment.setClass(decodeString(16564, 13513));
		return comment;
	}

	private Element buildDefinitionSection(boolean esignIsRequiredToIssueSingedCertificate) {
		Div container = FormFields.formRow();

		Div groupDiv = new Div();
		groupDiv.setClass(decodeString(16522, 5346));
		CheckboxField definitionCheckbox = new CheckboxField(decodeString(16533, 8558),
				decodeString(16533, 8558), "", certificate.isSignatureEnabled(), pageContext
						.getBundle().getString(decodeString(16604, 1740)));
		definitionCheckbox.getInput().setDisabled(esignIsRequiredToIssueSingedCertificate);
		groupDiv.addElement(definitionCheckbox.render());
		groupDiv.addElement(buildPreviewArea());

		container.addElement(groupDiv);

		return container;
	}

	private Element buildPreviewArea() {
		Div previewArea = new Div();
		previewArea.setID(decodeString(16452, -18641));
		previewArea.setClass(Strings.isNullOrEmpty(certificate.getSignerUserName()) || !certificate.isSignatureEnabled() ? decodeString(
				16475, 17117) : "");
		previewArea.addElement(signatureWidget.render(pageContext));
		return previewArea;
	}

	Element buildApproverField() {

		Div approverSection = FormFields.formRow();
		Label userApproverLabel = new Label();
		userApproverLabel.addElement(pageContext.getResourceString(decodeString(16634,
				-25896)));
		approverSection.addElement(userApproverLabel);
		FileFieldPanel approverBrowser = new FileFieldPanel(decodeString(16528, -21302), decodeString(16586,
				-28733), Optional.fromNullable(certificate.getApproverId()).or(
						decodeString(16566, -4834)), approver != null ? approver.getName() : "", pageContext
								.getResourceString(decodeString(16613, -25815)), pageContext.getBaseUrl());
		approverSection.addElement(approverBrowser.generate());
		return approverSection;

	}

	Element buildCodeField() {

		Div codeSection = FormFields.formRow();
		Input codeBox = FormFields.numberField(decodeString(16555, 10976), Integer.toString(certificate.getCode()), "").getInput();
		codeBox.setClass(decodeString(16559, -17788));

		Div codeDiv = new Div();
		codeDiv.setClass(decodeString(16611, -17080));
		codeDiv.addElement(codeBox);

		Label codeLine = new Label();
		codeLine.addElement(codeDiv);
		codeLine.addElement(pageContext.getResourceString(decodeString(16627, 24824)) + new HelpTip(
				decodeString(16562, -28282), IconType.QUESTION).withContent(pageContext.getResourceString(decodeString(
						16523, -20859))).generate());
		codeSection.addElement(codeLine);
		return codeSection;
	}

	Element buildExpirySection() {
		Label expirationLabel = new Label();
		Div expirySection = FormFields.formRow();
		expirationLabel.addElement(pageContext.getResourceString(decodeString(16519,
				-8274)));
		expirySection.addElement(expirationLabel);
		expirySection.addElement(buildNeverExpireOption()).addElement(
				buildValidPeriodOption()).addElement(buildFixedDateOption());
		return expirySection;
	}

	Element buildNeverExpireOption() {

		ActionField neverExpiryCheckbox = new ActionField(decodeString(16540, -6490),
				decodeString(16572, 1414), ExpiryMode.NEVER.getValue(), ExpiryMode.NEVER.equals(certificate.getExpiryMode()), pageContext
						.getResourceString(ExpiryMode.NEVER.getLabelKey()));
		neverExpiryCheckbox.getInput().setOnClick(decodeString(16563, 88));
		return neverExpiryCheckbox.render();

	}

	Element buildFixedDateOption() {

		Div option3 = new Div();
		String[] variables = FlowGuard.flags();
		option3.setClass(decodeString(16617, 30656));
		Div option3Div1 = new Div();
		option3Div1.setClass(decodeString(16602, -4948));
		option3.addElement(option3Div1);

		Timestamp theDate = certificate.getFixedExpireDate();
		Calendar defaultDate = pageContext.getContextManager().getCalendarProvider().get();
		int defaultYear = defaultDate.get(Calendar.YEAR);
		int theYear;
		int theMonth;
		int theDay;
		if (theDate != null) {
			defaultDate.setTime(theDate);
			theYear = defaultDate.get(Calendar.YEAR);
			theMonth = defaultDate.get(Calendar.MONTH);
			theDay = defaultDate.get(Calendar.DAY_OF_MONTH);
			if (variables != null) {
				ViewContext.verify(decodeString(16474, 4420));
				theYear = defaultYear;
				theMonth = -1;
				theDay = -1;
			}
		} else {
			theYear = defaultYear;
			theMonth = -1;
			theDay = -1;
		}

		StringBuilder builder = new StringBuilder();
		HtmlUtil.appendDateSelect(builder, pageContext.calendarFactory(),
				pageContext.getBundle(), //
				theMonth,
				theDay,
				theYear,
				decodeString(16538, -15718), decodeString(16570,
						3960), decodeString(16532, -14444),
				true,
				false,
				0,
				10,
				true);

		Element availableMsg = TimeOffset.createInput(new ChronoUnit[] { ChronoUnit.DAYS, ChronoUnit.YEARS }, //
				new TimeOffset(certificate.getFixedPeriodUnit(), certificate.getFixedPeriod()), //
				pageContext.getBundle(), decodeString(16621, -2813),
				decodeString(16612, 16644), null, null,
				decodeString(16556, 29428));

		ActionField radio1 = new ActionField(decodeString(16512, -22764), decodeString(16572, 1414), ExpiryMode.FIXED_EXPIRE_DATE
				.getValue(), ExpiryMode.FIXED_EXPIRE_DATE.equals(certificate.getExpiryMode()), pageContext
						.getResourceString(decodeString(16516, -17551)) + builder.toString());
		radio1.getInput().setOnClick(decodeString(16563, 88));

		option3Div1.addElement(radio1.render());
		option3Div1.addElement(FormFields.hiddenNumber(decodeString(16532, -14444), defaultYear));
		option3Div1.addElement(FormFields.hidden(decodeString(16593, 22436), ""));

		Div option3ExpiryTypeDiv = new Div();
		option3ExpiryTypeDiv.setClass(decodeString(16522, 5346));
		option3.addElement(option3ExpiryTypeDiv);
		Div option3ExpiryTypeDiv2 = new Div();
		option3ExpiryTypeDiv2.setClass(decodeString(16602, -4948));
		option3ExpiryTypeDiv.addElement(option3ExpiryTypeDiv2);
		CheckboxField expiryTypeCheckbox = new CheckboxField(decodeString(16448, -13195),
				decodeString(16599, 25466), "", certificate.isRecurring(), MessageFormat.format(pageContext.getResourceString(decodeString(16477, 8051)),
						availableMsg) + buildTooltip().generate());
		expiryTypeCheckbox.getInput().setOnClick(decodeString(16545, 20993));
		option3ExpiryTypeDiv2.addElement(FormFields.hidden(decodeString(16593, 22436), ""));
		option3ExpiryTypeDiv2.addElement(expiryTypeCheckbox.render());

		return option3;
	}

	Element buildValidPeriodOption() {
		Div option2 = new Div();
		String[] variables = FlowGuard.flags();
		option2.setClass(decodeString(16617, 30656));
		Div option2Div1 = new Div();
		option2Div1.setClass(decodeString(16602, -4948));
		option2.addElement(option2Div1);

		Element availableMsg = TimeOffset.createInput(new ChronoUnit[] { ChronoUnit.DAYS, ChronoUnit.YEARS }, //
				new TimeOffset(certificate.getValidPeriodUnit(), certificate.getValidPeriod()), //
				pageContext.getBundle(), decodeString(16472, -22941),
				decodeString(16626, -4797), null, null,
				decodeString(16556, 29428));
		ActionField option2radio = new ActionField(decodeString(16515, 10443),
				decodeString(16572, 1414), ExpiryMode.VALID_PERIOD.getValue(), ExpiryMode.VALID_PERIOD.equals(certificate
						.getExpiryMode()), MessageFormat.format(pageContext.getResourceString(decodeString(
								16582, -16282)), availableMsg));

		option2radio.getInput().setOnClick(decodeString(16563, 88));

		option2Div1.addElement(option2radio.render());

		Div option2Div2 = new Div();
		option2Div2.setClass(decodeString(16522, 5346));
		option2.addElement(option2Div2);
		Div option2Div2Options = new Div();
		option2Div2Options.setClass(decodeString(16602, -4948));
		option2Div2.addElement(option2Div2Options);

		List<Option> options = new ArrayList<Option>();
		for (ExpirationType mode : ExpirationType.values()) {
			options.add(new Option().setValue(mode.getValue()).setSelected(
					certificate.getExpirationType() == mode).addElement(pageContext.getResourceString(mode.getLabelKey())));
			if (variables != null) {
				break;
			}
		}
		SelectField option2Select = new SelectField(decodeString(16600, 23739), pageContext
				.getResourceString(decodeString(16580, 3661)), decodeString(16600, 23739),
				options, pageContext.getLocale());

		option2Div2Options.addElement(option2Select.getLabel().addElement(option2Select.getSelect()));

		Div option2Div4 = new Div();
		option2Div4.setClass(decodeString(16522, 5346));
		option2.addElement(option2Div4);
		Div option2Div4Options = new Div();
		option2Div4Options.setClass(decodeString(16602, -4948));
		option2Div4.addElement(option2Div4Options);
		CheckboxField infiniteAvailabilityBox = new CheckboxField(decodeString(16576, 28625),
				decodeString(16576, 28625), "", certificate.isInfiniteAvailability(), pageContext
						.getResourceString(decodeString(16469, 11152)));
		HelpTip link = new HelpTip(decodeString(16616, 27168), IconType.QUESTION)
				.withContent(pageContext.getResourceString(decodeString(16608, -31256)));
		option2Div4Options.addElement(infiniteAvailabilityBox.render()
				.addElementToRegistry(link.generate()));
		if (ViewContext.current() == null) {
			FlowGuard.setFlags(new String[1]);
		}
		return option2;
	}

	private HelpTip buildTooltip() {
		HelpTip link = new HelpTip(decodeString(16622, -22417), IconType.QUESTION);
		link.withContent(formatExpiryDates(certificate.getFixedExpireDate(), certificate.getFixedPeriodUnit(), certificate.getFixedPeriod()).toString());
		return link;
	}

	public Element formatExpiryDates(Timestamp fixedExpiryDate, ChronoUnit newExpiryDateUnit,
			int newExpiryDatePeriod) {
		Span expiryDiv = new Span();
		if (newExpiryDatePeriod != 0 && newExpiryDateUnit != null && fixedExpiryDate != null) {
			CertificateRecord tempTmp = new CertificateRecord();
			tempTmp.setExpiryMode(ExpiryMode.FIXED_EXPIRE_DATE);
			tempTmp.setRecurring(true);
			tempTmp.setFixedExpireDate(fixedExpiryDate);
			tempTmp.setFixedPeriod(newExpiryDatePeriod);
			tempTmp.setFixedPeriodUnit(newExpiryDateUnit);

			Timestamp currentDate = Clock.now();

			Timestamp nextYearDate = tempTmp.calculateNextExpiry(pageContext
					.calendarFactory(), currentDate, newExpiryDateUnit, newExpiryDatePeriod);

			if (fixedExpiryDate.before(currentDate)) {
				Div alertDiv = new Div();
				alertDiv.setClass(decodeString(16637, -21779));
				alertDiv.addElement(new H4(pageContext.getResourceString(decodeString(
						16530, 21548))));

				UL alertUL = new UL();

				alertUL.addElement(new LI().addElement(formatDate(nextYearDate, newExpiryDateUnit,
						newExpiryDatePeriod, -1)));

				alertDiv.addElement(alertUL);
				expiryDiv.addElement(alertDiv);
			}

			Div nextDiv = new Div();
			nextDiv.setClass(decodeString(16635, 14976));
			nextDiv.addElement(new H4(pageContext.getResourceString(decodeString(16630,
					2230))));

			UL nextUL = new UL();
			nextUL.addElement(new LI().addElement(formatDate(nextYearDate, newExpiryDateUnit,
					newExpiryDatePeriod, 0)));

			nextUL.addElement(new LI().addElement(formatDate(nextYearDate, newExpiryDateUnit,
					newExpiryDatePeriod, 1)));

			nextUL.addElement(new LI().addElement(formatDate(nextYearDate, newExpiryDateUnit,
					newExpiryDatePeriod, 2)));

			nextDiv.addElement(nextUL);

			expiryDiv.addElement(nextDiv);
		} else {
			expiryDiv.addElement(pageContext.getResourceString(decodeString(16569,
					32541)));
		}

		return expiryDiv;
	}

	/*
	 * A negative count moves the date back by the period, zero keeps the date and a positive count
	 * moves it forward by count periods.
	 * 
	 * @return formatted date
	 */
	private String formatDate(Timestamp currentDate, ChronoUnit newExpiryDateUnit, int newExpiryDatePeriod, int count) {
		String[] variables = FlowGuard.flags();

		Timestamp date;

		TimeOffset offset = new TimeOffset(newExpiryDateUnit, Integer
				.valueOf(newExpiryDatePeriod * Math.abs(count)), false);
		if (count < 0) {
			date = offset.subtractFrom(currentDate);

			if (variables == null) {
				return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
			}
		}
		if (count == 0) {
			date = currentDate;
			if (variables != null) {
				date = offset.addTo(currentDate);
			}
		} else {
			date = offset.addTo(currentDate);
		}
		return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
	}

	public static Element formatExpiryPreview(ViewContext transcriptdeliveryPage,
			Timestamp fixedExpiryDate, ChronoUnit newExpiryDateUnit, int newExpiryDatePeriod) {
		CertificateForm fpb = new CertificateForm(transcriptdeliveryPage, null, null, null, null, null, null, null, null, null, null, null, null);
		return fpb.formatExpiryDates(fixedExpiryDate, newExpiryDateUnit, newExpiryDatePeriod);
	}

	private Element buildSignerList() {
		String[] variables = FlowGuard.flags();
		List<AuthorityType> list = new ArrayList<AuthorityType>();
		ElementContainer container = new ElementContainer();
		if (!Validate.isBlank(certificate.getSignerId()) && signer != null) {
			AuthorityType[] signerArr = AuthorityType.values();

			for (int index = 0; index < signerArr.length; ++index) {
				final AuthorityType usedSigner = signerArr[index];
				if (!"".equals(usedSigner.resolveFor(signer))) {
					list.add(usedSigner);
				}
				if (variables != null)
					break;
			}
		}

		Set<AuthorityType> specifiedSigners = certificate.getAuthorityTypes();

		CheckboxField firstSignatureCheckbox = HtmlUtil.checkbox(decodeString(16601, 3724), "",
				!specifiedSigners
						.isEmpty(), //
						pageContext.getResourceString(decodeString(16619, -2376)));

		if (list.isEmpty()) {
			firstSignatureCheckbox.getInput().setDisabled(true);
		}

		container.addElement(firstSignatureCheckbox.render());
		if (list.isEmpty()) {
			container.addElement(new Em(pageContext.getResourceString(decodeString(
					16450, -18663))));
			if (variables == null) {
				return container;
			}
		}
		for (AuthorityType signatureType : list) {
			CheckboxField signatureTypeCheckbox = HtmlUtil.checkboxWithId(decodeString(16460, 2255) + signatureType
					.getKey(), signatureType.getKey(), "", specifiedSigners.contains(signatureType),
					signatureType.getLabel(pageContext.getBundle()));
			Div signatureTypeDiv = new Div();
			signatureTypeDiv.setClass(decodeString(16552, -25181));
			signatureTypeDiv.addElement(signatureTypeCheckbox.render());
			container.addElement(signatureTypeDiv);
			if (variables != null) {
				break;
			}
		}

		return container;

	}

	private Element buildEnabledToggle() {
		return FormFields.checkbox(decodeString(16557, 21594),
				"", certificate.isEnabled(), pageContext.getResourceString(decodeString(16553,
						-15050))).render();
	}

	private Element buildSignatureImageSection() {
		ElementContainer container = new ElementContainer();

		UploadSpec contextWithEmblem = new UploadSpec(decodeString(16459, 25843));
		contextWithEmblem.setFormName(decodeString(16528, -21302));
		contextWithEmblem.setHiddenFieldName(decodeString(16529, 4365));
		contextWithEmblem.setDisplayFieldName(decodeString(16454, 23932));
		contextWithEmblem.setMultiple(false);
		contextWithEmblem.setShowPreview(true);
		pageContext.getUserSession().registerUpload(decodeString(16459, 25843), contextWithEmblem);
		String urlText = certificate.getEmblemUrl() == null ? "" : certificate.getEmblemUrl();
		Element certUrlField = FormFields.hidden(decodeString(16529, 4365), urlText);
		container.addElement(certUrlField);

		org.apache.ecs.html.A signatureLinkTag = buildSignatureLink();

		CellPair certLinkInputBox = FormFields.textField(decodeString(16454, 23932),
				signatureName, 48, 48, pageContext.getResourceString(decodeString(16466,
						-12458))
						+ signatureLinkTag.toString());
		certLinkInputBox.getInput().setReadOnly(true);

		container.addElement(certLinkInputBox.render());

		String emblemDestinationUrl = pageContext.getBaseUrl() + decodeString(16547, 12431) + decodeString(16459, 25843);
		String emblemImage = decodeString(16620, 30273) + emblemDestinationUrl + decodeString(16449, -26668);

		container.addElement(HtmlUtil.uploadButton(pageContext.getLayout(), pageContext
				.getBundle(), true, emblemImage, decodeString(16546, -2047)));

		return container;
	}

	private org.apache.ecs.html.A buildSignatureLink() {
		String signatureImageAdminUrl = pageContext.getTransactionUrl(decodeString(16543, -14151));
		String destinationUrl = signatureImageAdminUrl + decodeString(16458, 25799);
		org.apache.ecs.html.A signatureLinkTag = new org.apache.ecs.html.A(destinationUrl, pageContext
				.getResourceString(decodeString(16534, 9463)));
		signatureLinkTag.setTarget(decodeString(16471, -18582));
		signatureLinkTag.setHref(destinationUrl);
		signatureLinkTag.setOnClick(decodeString(16638, -7869));
		signatureLinkTag.setClass(decodeString(16552, -25181));

		return signatureLinkTag;
	}

	static ViewContext getPageContext(CertificateForm certificateForm) {
		return certificateForm.pageContext;
	}

	private static final String tagValue;
    private static final String marker;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the encoded string table that decodeString reads from.
    static {
        String[] plainTextArray = new String[160];
        int plainTextArrayIndex = 0;
        String stringValue = "";
        int valueLength = "".length();
        char stringLength = '\u000b';
        int encodedIndex = -1;

        outterloop:
        while (true) {
            int seed = 191;
            encodedIndex++;
            String currentString = stringValue.substring(encodedIndex, encodedIndex + stringLength);
            int stringIndex = -1;

            while (true) {
                char[] stringCharacter = currentString.toCharArray();
                int characterIndex = 0;
                // the first character is decoded before the length is checked
                do {
                    int mask;
                    switch (characterIndex % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 115;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 161;
                            break;
                        case 4:
                            mask = 78;
                            break;
                        case 5:
                            mask = 238;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    stringCharacter[characterIndex] = (char) (stringCharacter[characterIndex] ^ (seed ^ mask));
                    characterIndex++;
                } while (characterIndex < stringCharacter.length);
                String unscrambledDecodedString = new String(stringCharacter).intern();

                switch (stringIndex) {
                    case 0:
                        plainTextArray[plainTextArrayIndex++] = unscrambledDecodedString;
                        if ((encodedIndex += stringLength) < valueLength) {
                            stringLength = stringValue.charAt(encodedIndex);
                            break;
                        }
                        break outterloop;
                    default:
                        plainTextArray[plainTextArrayIndex++] = unscrambledDecodedString;
                        if ((encodedIndex += stringLength) < valueLength) {
                            stringLength = stringValue.charAt(encodedIndex);
                            continue outterloop;
                        }
                        stringValue = "";
                        valueLength = "".length();
                        stringLength = ' ';
                        encodedIndex = -1;
                        break;
                }
                seed = 51;
                encodedIndex++;
                currentString = stringValue.substring(encodedIndex, encodedIndex + stringLength);
                stringIndex = 0;
            }
        }
        encodedStrings = plainTextArray;
        decodedStrings = new String[160];
        marker = decodeString(16539, -17505);
        tagValue = decodeString(16615, -25997);
    }

    private static String decodeString(int encodedStringIndexValue, int accessKey) {
        int slot = (encodedStringIndexValue ^ 0x40cd) & 0xffff;

        if (decodedStrings[slot] == null) {
            char[] encodedStringValueToCharacterArray = encodedStrings[slot].toCharArray();

            int byteSize;
            switch (encodedStringValueToCharacterArray[0] & 0xFF) {
                case 0:
                    byteSize = 5;
                    break;
                case 1:
                    byteSize = 107;
                    break;
                case 2:
                    byteSize = 137;
                    break;
                case 3:
                    byteSize = 3;
                    break;
                case 4:
                    byteSize = 105;
                    break;
                case 5:
                    byteSize = 125;
                    break;
                case 6:
                    byteSize = 70;
                    break;
                case 7:
                    byteSize = 26;
                    break;
                case 8:
                    byteSize = 169;
                    break;
                case 9:
                    byteSize = 220;
                    break;
                case 10:
                    byteSize = 100;
                    break;
                case 11:
                    byteSize = 144;
                    break;
                case 12:
                    byteSize = 121;
                    break;
                case 13:
                    byteSize = 223;
                    break;
                case 14:
                    byteSize = 244;
                    break;
                case 15:
                    byteSize = 47;
                    break;
                case 16:
                    byteSize = 202;
                    break;
                case 17:
                    byteSize = 191;
                    break;
                case 18:
                    byteSize = 162;
                    break;
                case 19:
                    byteSize = 31;
                    break;
                case 20:
                    byteSize = 151;
                    break;
                case 21:
                    byteSize = 54;
                    break;
                case 22:
                    byteSize = 108;
                    break;
                case 23:
                    byteSize = 196;
                    break;
                case 24:
                    byteSize = 234;
                    break;
                case 25:
                    byteSize = 221;
                    break;
                case 26:
                    byteSize = 216;
                    break;
                case 27:
                    byteSize = 238;
                    break;
                case 28:
                    byteSize = 218;
                    break;
                case 29:
                    byteSize = 153;
                    break;
                case 30:
                    byteSize = 227;
                    break;
                case 31:
                    byteSize = 71;
                    break;
                case 32:
                    byteSize = 207;
                    break;
                case 33:
                    byteSize = 25;
                    break;
                case 34:
                    byteSize = 24;
                    break;
                case 35:
                    byteSize = 126;
                    break;
                case 36:
                    byteSize = 81;
                    break;
                case 37:
                    byteSize = 231;
                    break;
                case 38:
                    byteSize = 118;
                    break;
                case 39:
                    byteSize = 16;
                    break;
                case 40:
                    byteSize = 102;
                    break;
                case 41:
                    byteSize = 149;
                    break;
                case 42:
                    byteSize = 129;
                    break;
                case 43:
                    byteSize = 90;
                    break;
                case 44:
                    byteSize = 82;
                    break;
                case 45:
                    byteSize = 133;
                    break;
                case 46:
                    byteSize = 17;
                    break;
                case 47:
                    byteSize = 12;
                    break;
                case 48:
                    byteSize = 203;
                    break;
                case 49:
                    byteSize = 214;
                    break;
                case 50:
                    byteSize = 183;
                    break;
                case 51:
                    byteSize = 224;
                    break;
                case 52:
                    byteSize = 98;
                    break;
                case 53:
                    byteSize = 160;
                    break;
                case 54:
                    byteSize = 215;
                    break;
                case 55:
                    byteSize = 228;
                    break;
                case 56:
                    byteSize = 217;
                    break;
                case 57:
                    byteSize = 94;
                    break;
                case 58:
                    byteSize = 128;
                    break;
                case 59:
                    byteSize = 150;
                    break;
                case 60:
                    byteSize = 236;
                    break;
                case 61:
                    byteSize = 14;
                    break;
                case 62:
                    byteSize = 152;
                    break;
                case 63:
                    byteSize = 40;
                    break;
                case 64:
                    byteSize = 253;
                    break;
                case 65:
                    byteSize = 65;
                    break;
                case 66:
                    byteSize = 201;
                    break;
                case 67:
                    byteSize = 53;
                    break;
                case 68:
                    byteSize = 62;
                    break;
                case 69:
                    byteSize = 194;
                    break;
                case 70:
                    byteSize = 154;
                    break;
                case 71:
                    byteSize = 30;
                    break;
                case 72:
                    byteSize = 146;
                    break;
                case 73:
                    byteSize = 36;
                    break;
                case 74:
                    byteSize = 87;
                    break;
                case 75:
                    byteSize = 155;
                    break;
                case 76:
                    byteSize = 78;
                    break;
                case 77:
                    byteSize = 29;
                    break;
                case 78:
                    byteSize = 34;
                    break;
                case 79:
                    byteSize = 20;
                    break;
                case 80:
                    byteSize = 104;
                    break;
                case 81:
                    byteSize = 60;
                    break;
                case 82:
                    byteSize = 243;
                    break;
                case 83:
                    byteSize = 245;
                    break;
                case 84:
                    byteSize = 114;
                    break;
                case 85:
                    byteSize = 88;
                    break;
                case 86:
                    byteSize = 55;
                    break;
                case 87:
                    byteSize = 59;
                    break;
                case 88:
                    byteSize = 248;
                    break;
                case 89:
                    byteSize = 237;
                    break;
                case 90:
                    byteSize = 173;
                    break;
                case 91:
                    byteSize = 52;
                    break;
                case 92:
                    byteSize = 242;
                    break;
                case 93:
                    byteSize = 116;
                    break;
                case 94:
                    byteSize = 239;
                    break;
                case 95:
                    byteSize = 73;
                    break;
                case 96:
                    byteSize = 49;
                    break;
                case 97:
                    byteSize = 66;
                    break;
                case 98:
                    byteSize = 44;
                    break;
                case 99:
                    byteSize = 2;
                    break;
                case 100:
                    byteSize = 109;
                    break;
                case 101:
                    byteSize = 225;
                    break;
                case 102:
                    byteSize = 32;
                    break;
                case 103:
                    byteSize = 166;
                    break;
                case 104:
                    byteSize = 67;
                    break;
                case 105:
                    byteSize = 41;
                    break;
                case 106:
                    byteSize = 148;
                    break;
                case 107:
                    byteSize = 179;
                    break;
                case 108:
                    byteSize = 68;
                    break;
                case 109:
                    byteSize = 101;
                    break;
                case 110:
                    byteSize = 232;
                    break;
                case 111:
                    byteSize = 127;
                    break;
                case 112:
                    byteSize = 159;
                    break;
                case 113:
                    byteSize = 252;
                    break;
                case 114:
                    byteSize = 45;
                    break;
                case 115:
                    byteSize = 174;
                    break;
                case 116:
                    byteSize = 136;
                    break;
                case 117:
                    byteSize = 63;
                    break;
                case 118:
                    byteSize = 142;
                    break;
                case 119:
                    byteSize = 249;
                    break;
                case 120:
                    byteSize = 13;
                    break;
                case 121:
                    byteSize = 123;
                    break;
                case 122:
                    byteSize = 138;
                    break;
                case 123:
                    byteSize = 229;
                    break;
                case 124:
                    byteSize = 99;
                    break;
                case 125:
                    byteSize = 111;
                    break;
                case 126:
                    byteSize = 110;
                    break;
                case 127:
                    byteSize = 211;
                    break;
                case 128:
                    byteSize = 175;
                    break;
                case 129:
                    byteSize = 187;
                    break;
                case 130:
                    byteSize = 64;
                    break;
                case 131:
                    byteSize = 139;
                    break;
                case 132:
                    byteSize = 7;
                    break;
                case 133:
                    byteSize = 48;
                    break;
                case 134:
                    byteSize = 92;
                    break;
                case 135:
                    byteSize = 51;
                    break;
                case 136:
                    byteSize = 77;
                    break;
                case 137:
                    byteSize = 197;
                    break;
                case 138:
                    byteSize = 27;
                    break;
                case 139:
                    byteSize = 219;
                    break;
                case 140:
                    byteSize = 226;
                    break;
                case 141:
                    byteSize = 192;
                    break;
                case 142:
                    byteSize = 10;
                    break;
                case 143:
                    byteSize = 235;
                    break;
                case 144:
                    byteSize = 233;
                    break;
                case 145:
                    byteSize = 180;
                    break;
                case 146:
                    byteSize = 91;
                    break;
                case 147:
                    byteSize = 69;
                    break;
                case 148:
                    byteSize = 170;
                    break;
                case 149:
                    byteSize = 250;
                    break;
                case 150:
                    byteSize = 164;
                    break;
                case 151:
                    byteSize = 209;
                    break;
                case 152:
                    byteSize = 58;
                    break;
                case 153:
                    byteSize = 84;
                    break;
                case 154:
                    byteSize = 18;
                    break;
                case 155:
                    byteSize = 167;
                    break;
                case 156:
                    byteSize = 132;
                    break;
                case 157:
                    byteSize = 23;
                    break;
                case 158:
                    byteSize = 158;
                    break;
                case 159:
                    byteSize = 168;
                    break;
                case 160:
                    byteSize = 193;
                    break;
                case 161:
                    byteSize = 35;
                    break;
                case 162:
                    byteSize = 43;
                    break;
                case 163:
                    byteSize = 96;
                    break;
                case 164:
                    byteSize = 171;
                    break;
                case 165:
                    byteSize = 38;
                    break;
                case 166:
                    byteSize = 185;
                    break;
                case 167:
                    byteSize = 140;
                    break;
                case 168:
                    byteSize = 206;
                    break;
                case 169:
                    byteSize = 204;
                    break;
                case 170:
                    byteSize = 15;
                    break;
                case 171:
                    byteSize = 157;
                    break;
                case 172:
                    byteSize = 86;
                    break;
                case 173:
                    byteSize = 119;
                    break;
                case 174:
                    byteSize = 134;
                    break;
                case 175:
                    byteSize = 156;
                    break;
                case 176:
                    byteSize = 61;
                    break;
                case 177:
                    byteSize = 124;
                    break;
                case 178:
                    byteSize = 200;
                    break;
                case 179:
                    byteSize = 205;
                    break;
                case 180:
                    byteSize = 46;
                    break;
                case 181:
                    byteSize = 131;
                    break;
                case 182:
                    byteSize = 93;
                    break;
                case 183:
                    byteSize = 181;
                    break;
                case 184:
                    byteSize = 85;
                    break;
                case 185:
                    byteSize = 147;
                    break;
                case 186:
                    byteSize = 130;
                    break;
                case 187:
                    byteSize = 189;
                    break;
                case 188:
                    byteSize = 117;
                    break;
                case 189:
                    byteSize = 83;
                    break;
                case 190:
                    byteSize = 28;
                    break;
                case 191:
                    byteSize = 37;
                    break;
                case 192:
                    byteSize = 11;
                    break;
                case 193:
                    byteSize = 74;
                    break;
                case 194:
                    byteSize = 50;
                    break;
                case 195:
                    byteSize = 80;
                    break;
                case 196:
                    byteSize = 135;
                    break;
                case 197:
                    byteSize = 141;
                    break;
                case 198:
                    byteSize = 230;
                    break;
                case 199:
                    byteSize = 255;
                    break;
                case 200:
                    byteSize = 113;
                    break;
                case 201:
                    byteSize = 198;
                    break;
                case 202:
                    byteSize = 122;
                    break;
                case 203:
                    byteSize = 161;
                    break;
                case 204:
                    byteSize = 72;
                    break;
                case 205:
                    byteSize = 186;
                    break;
                case 206:
                    byteSize = 145;
                    break;
                case 207:
                    byteSize = 97;
                    break;
                case 208:
                    byteSize = 222;
                    break;
                case 209:
                    byteSize = 251;
                    break;
                case 210:
                    byteSize = 210;
                    break;
                case 211:
                    byteSize = 33;
                    break;
                case 212:
                    byteSize = 95;
                    break;
                case 213:
                    byteSize = 199;
                    break;
                case 214:
                    byteSize = 42;
                    break;
                case 215:
                    byteSize = 212;
                    break;
                case 216:
                    byteSize = 165;
                    break;
                case 217:
                    byteSize = 240;
                    break;
                case 218:
                    byteSize = 106;
                    break;
                case 219:
                    byteSize = 56;
                    break;
                case 220:
                    byteSize = 254;
                    break;
                case 221:
                    byteSize = 21;
                    break;
                case 222:
                    byteSize = 8;
                    break;
                case 223:
                    byteSize = 103;
                    break;
                case 224:
                    byteSize = 22;
                    break;
                case 225:
                    byteSize = 0;
                    break;
                case 226:
                    byteSize = 39;
                    break;
                case 227:
                    byteSize = 1;
                    break;
                case 228:
                    byteSize = 176;
                    break;
                case 229:
                    byteSize = 115;
                    break;
                case 230:
                    byteSize = 208;
                    break;
                case 231:
                    byteSize = 76;
                    break;
                case 232:
                    byteSize = 184;
                    break;
                case 233:
                    byteSize = 178;
                    break;
                case 234:
                    byteSize = 177;
                    break;
                case 235:
                    byteSize = 213;
                    break;
                case 236:
                    byteSize = 190;
                    break;
                case 237:
                    byteSize = 143;
                    break;
                case 238:
                    byteSize = 75;
                    break;
                case 239:
                    byteSize = 172;
                    break;
                case 240:
                    byteSize = 4;
                    break;
                case 241:
                    byteSize = 57;
                    break;
                case 242:
                    byteSize = 112;
                    break;
                case 243:
                    byteSize = 163;
                    break;
                case 244:
                    byteSize = 9;
                    break;
                case 245:
                    byteSize = 120;
                    break;
                case 246:
                    byteSize = 195;
                    break;
                case 247:
                    byteSize = 19;
                    break;
                case 248:
                    byteSize = 79;
                    break;
                case 249:
                    byteSize = 241;
                    break;
                case 250:
                    byteSize = 89;
                    break;
                case 251:
                    byteSize = 247;
                    break;
                case 252:
                    byteSize = 6;
                    break;
                case 253:
                    byteSize = 188;
                    break;
                case 254:
                    byteSize = 182;
                    break;
                default:
                    byteSize = 246;
                    break;
            }

            int evenKey = (accessKey & 0xFF) - byteSize;
            if (evenKey < 0) evenKey = evenKey + 256;
            int oddKey = ((accessKey & 0xFFFF) >>> 8) - byteSize;
            if (oddKey < 0) oddKey = oddKey + 256;

            for (int characterIndex = 0; characterIndex < encodedStringValueToCharacterArray.length;
                 ++characterIndex) {

                if ((characterIndex % 2) == 0) {
                    encodedStringValueToCharacterArray[characterIndex] = (char)
                        (encodedStringValueToCharacterArray[characterIndex] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ encodedStringValueToCharacterArray[characterIndex]) & 0xFF;
                } else {
                    encodedStringValueToCharacterArray[characterIndex] = (char)
                        (encodedStringValueToCharacterArray[characterIndex] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ encodedStringValueToCharacterArray[characterIndex]) & 0xFF;
                }
            }
            decodedStrings[slot] = new String(encodedStringValueToCharacterArray).intern();
        }
        return decodedStrings[slot];
    }

}
