/*
 * Renders the HTML form for creating or editing a certificate: formatBody builds one
 * CSRF-protected form from four sections (general fields, electronic signature, details, action
 * buttons), each assembled by small builder methods that read the CertificateData and the label
 * maps given to the constructor. The mode field chooses between create and edit, which changes the
 * hidden fields, the buttons and whether the creation date and permission link appear. Every label
 * key, field name, CSS class and script fragment comes from decode, which turns an entry of a
 * static string table into text on first use and caches it. Pickers, the subject search and the
 * signature uploader register their settings in the user session while the form is built, so
 * building the page has side effects. Several builders also read or set the static ContextHolder
 * contexts and ViewContext arguments, so the order in which sections are built changes later
 * branches.
 */
package com.lorlator.view.certificate;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.lorlator.config.PickerSettings;
import com.lorlator.db.Clock2;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.ExamType;
import com.lorlator.appl.PermissionLinks;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureWidget;
import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.keyfunctions.RecipientRole;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.certification.CertificateData;
import com.lorlator.appl.certification.CertificateInfo;
import com.lorlator.appl.certification.CertificateMethod;
import com.lorlator.appl.certification.CertificateNotices;
import com.lorlator.appl.certification.CertificateStatus;
import com.lorlator.appl.certification.CertificateValidity;
import com.lorlator.appl.certification.ExpirationMode;
import com.lorlator.appl.certification.ViewContextHolder;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.LocalizedEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.DurationUnit;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.TimeSpan;
import com.lorlator.util.TitleArgs;
import com.lorlator.util.Validate;
import com.lorlator.util.upload.UploaderImage;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.CatalogWidget;
import com.lorlator.view.component.ViewComponent;
import com.lorlator.view.component.checkbox.ToggleCheckbox;
import com.lorlator.view.component.picker.CertificatePicker;
import com.lorlator.view.component.picker.ExamPicker;
import com.lorlator.view.component.picker.SubjectPicker;
import com.lorlator.view.component.text.CollapsibleText;
import com.lorlator.view.form.AccessibleRow;
import com.lorlator.view.form.LabeledControl;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.form.TextArea;
import com.lorlator.view.form.TextField;
import com.lorlator.view.language.BundleMapper;
import com.lorlator.view.language.LanguageSelector;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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
 * Fills the BasePage hooks for one view context and one certificate; apart from serviceName and
 * catalogWidget, all instance state is fixed at construction.
 */
public class CertificateEditPage extends BasePage {

    /**
     * Set once in the static initializer from the same table entry that decode(10905, -13513)
     * returns elsewhere; the form itself and every picker and uploader that refers to the form by
     * name use that entry, so they stay in step.
     */
    private static final String FORM_NAME;
    private static final String AUXILIARY_KEY;
    /**
     * Source of every prefilled value; it is null only on the static buildExpiryNotice path, which
     * never reads it.
     */
    private final CertificateData certificate;
    /**
     * Type code to type title, iterated in map order to build the type select; ImmutableMap keeps
     * insertion order, so the option order is the caller's.
     */
    private final ImmutableMap<String, String> typeLabels;
    /**
     * Integer codes to labels for the validity and unit selects; the certificate's current code
     * picks the selected option.
     */
    private final ImmutableMap<Integer, String> periodLabels;
    private final ImmutableMap<Integer, String> unitLabels;
    /**
     * Read for its title in the parent picker and, together with the parent id, to decide which
     * recipient roles can be offered; null means no parent was loaded.
     */
    private final Permission parentCertificate;
    /**
     * Exam whose title, code and language bundles prefill the template section; null leaves the
     * picker empty and suppresses the language selector.
     */
    private final ExamDefinition signerInfo;
    private final Collection<SystemLanguage> languages;
    private final ViewContext context;
    /**
     * Compared by identity with CREATE and EDIT; any other value, null included, takes the
     * non-edit paths.
     */
    private final DynamicAttributeMapper mode;
    private final Permission previousCertificate;
    /**
     * A non-blank value counts as having a parent: it checks the toggle in buildContentSection,
     * enables the access checkbox and is passed to the subject picker.
     */
    private final String uniqueId;
    /**
     * Shown as the starting value of the read-only text field next to the signature uploader.
     */
    private String serviceName;
    private final CertificateInfo certificateInfo;
    /**
     * Created only in the constructor and only when certificateInfo is given; the script hooks and
     * buildUploadPanel delegate to it.
     */
    private CatalogWidget catalogWidget;
    /**
     * ENCODED holds the 159 unmasked table entries in the order they were read; DECODED caches the
     * final strings at the same indexes, starts all null and is filled lazily by decode.
     */
    private static final String[] ENCODED;
    private static final String[] DECODED;

    // The string table is stored as masked, length-prefixed chunks in two sequences.
    static {
        // The first pass reads chunks from the first sequence: the first chunk is 17 chars long,
        // and after each chunk the next char gives the length of the following one, so the loop
        // ends once position reaches the end. Each chunk is unmasked with key 246 and stored in
        // order, and count carries on into the second pass.
        String[] encoded = new String[159];
        int count = 0;
        String table = "";
        int chunkLength = 17;
        int position = 0;
        while (true) {
            encoded[count++] = unmask(table.substring(position, position + chunkLength), 246);
            position += chunkLength;
            if (position >= table.length()) {
                break;
            }
            chunkLength = table.charAt(position);
            position++;
        }
        // The second pass reads the rest the same way, starting with a 4-char chunk and unmasking
        // with key 88, so its entries follow the first pass's entries in ENCODED.
        table = "";
        chunkLength = 4;
        position = 0;
        while (true) {
            encoded[count++] = unmask(table.substring(position, position + chunkLength), 88);
            position += chunkLength;
            if (position >= table.length()) {
                break;
            }
            chunkLength = table.charAt(position);
            position++;
        }
        // DECODED has to exist before the two decode calls below, because decode stores its result
        // there; that is why these two constants are assigned last.
        ENCODED = encoded;
        DECODED = new String[159];
        FORM_NAME = decode(10905, -13513);
        AUXILIARY_KEY = decode(10788, 27190);
    }

    /**
     * Stores the collaborators unchanged and validates nothing; only the static buildExpiryNotice
     * passes null for everything except the context.
     */
    public CertificateEditPage(final ViewContext context, final CertificateData certificate, final DynamicAttributeMapper mode,
                               final ImmutableMap<String, String> typeLabels, final ImmutableMap<Integer, String> unitLabels,
                               final ImmutableMap<Integer, String> periodLabels, final Permission parentCertificate, final Permission previousCertificate,
                               final String serviceName, final String uniqueId, final ExamDefinition signerInfo, final Collection<SystemLanguage> langs,
                               CertificateInfo certificateInfo) {
        super();
        this.context = context;
        this.typeLabels = typeLabels;
        this.certificate = certificate;
        this.mode = mode;
        this.unitLabels = unitLabels;
        this.periodLabels = periodLabels;
        this.parentCertificate = parentCertificate;
        this.previousCertificate = previousCertificate;
        this.uniqueId = uniqueId;
        this.serviceName = serviceName;
        this.signerInfo = signerInfo;

        this.languages = langs;
        this.certificateInfo = certificateInfo;
        // The catalog widget is built from the certificate info's item id, item type, title, code,
        // url and description, with its last two arguments passed as null.
        if (this.certificateInfo != null) {
            catalogWidget = new CatalogWidget(this.certificateInfo.getItemId(), this.certificateInfo.getItemType(), this.certificateInfo.getTitle(), this.certificateInfo.getCode(), this.certificateInfo.getUrl(),
                    this.certificateInfo.getDescription(), null, null);

        }
    }

    @Override
    protected void addPageScripts(final JQuery query, final ViewContext viewContext) {
        // Chains the jQuery plugins the form relies on (tooltip, message bar, validation,
        // e-signature), then lets the catalog widget add its own scripts.
        query.ui().justAnotherTooltip().messageBar(viewContext).validation(viewContext).eSign(viewContext);
        catalogWidget.addPageScripts(query, viewContext);
    }

    @Override
    protected void appendJavaScriptFileNames(final List<String> jsFiles) {
        // Catalog widget files are added before the two page scripts, so the list order follows
        // these calls.
        catalogWidget.appendJavaScriptFileNames(jsFiles);
        jsFiles.add(decode(10773, 717));
        jsFiles.add(decode(10771, 10074));
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected void formatHeading(final ViewContext viewContext) {
        // The heading is the same text getTitle returns, appended straight to the page buffer.
        viewContext.getPageBuffer().append(getTitle(viewContext));
    }

    @Override
    protected String getTitle(final ViewContext viewContext) {
        // Create mode uses a fixed resource string; otherwise the certificate name is HTML-escaped
        // before it becomes the message argument, so markup in a stored name shows as text in the
        // heading. The edit branch needs a non-null certificate.
        if (mode == DynamicAttributeMapper.CREATE) {
            return viewContext.getResourceString(decode(10857, -9984));
        } else {
            return viewContext.getResourceString(new ErrorMessage(decode(10820, 23504), HtmlEscapers.htmlEscaper().escape(certificate.getName())));
        }
    }

    @Override
    protected void formatBody(final ViewContext viewContext) {
        viewContext.getContextManager();
        final StringBuilder sb = viewContext.getPageBuffer();
        // One form posts to a transaction URL with a CSRF token and carries the shared form name
        // the pickers target; the sections are added in display order and the whole form is
        // written to the page buffer in a single append.
        final Form form = viewContext.newFormWithCsrfToken(viewContext.getTransactionUrl(decode(10813, -20311)));
        form.setName(decode(10905, -13513));
        form.setClass(decode(10910, -10752));
        form.addElement(buildGeneralSection());
        form.addElement(buildSigningSection());
        form.addElement(buildDetailsSection());
        form.addElement(buildActionButtons());

        sb.append(form);
    }

    /**
     * @return Component for main Editing of this Certificate
     */
    Element buildGeneralSection() {
        // Every form starts with an empty hidden input. The mode hidden field holds the same
        // string the matching submit button in buildActionButtons is named with: the create value
        // in CREATE mode, the edit value in EDIT mode. EDIT also adds the numeric id, so getId
        // must be non-null there, plus the permission link and the creation date. The labelled
        // block is left early in CREATE mode when ContextHolder.getContexts() is null, so no
        // creation date is added then; a mode that is neither gets only the date.
        final ViewContext[] contexts = ContextHolder.getContexts();
        final ViewContext c = context;
        final FieldSet result = FormFields.createFieldSet(c.getResourceString(decode(10804, 29754)));

        result.addElement(FormFields.createHiddenInput(decode(10777, 811), ""));
        modeFields:
        {
            if (mode == DynamicAttributeMapper.CREATE) {
                result.addElement(FormFields.createHiddenInput(decode(10870, -15352), decode(10876, 12719)));
                if (contexts == null) {
                    break modeFields;
                }
            }
            if (mode == DynamicAttributeMapper.EDIT) {
                result.addElement(FormFields.createHiddenInput(decode(10901, -8148), Integer.toString(certificate.getId().intValue())));
                result.addElement(FormFields.createHiddenInput(decode(10870, -15352), decode(10906, -24874)));
                result.addElement(buildPermissionSection());
                result.addElement(buildDateSection());
                if (contexts != null) {
                    result.addElement(buildDateSection());
                }
            } else {
                result.addElement(buildDateSection());
            }
        }
        // The chain fixes the on-screen order of the remaining fields: code, name, validity and
        // unit selects, language select, active checkbox, label, comment, notices, parent
        // certificate picker and exam template section.
        result.addElement(buildCodeField()).addElement(buildNotesField()).addElement(buildValiditySelect())
                .addElement(buildUnitSelect()).addElement(buildLanguageSelect()).addElement(buildActiveCheckbox())
                .addElement(buildTitleField()).addElement(buildCommentField()).addElement(buildNoticeSection())
                .addElement(buildCsrSection()).addElement(buildTemplateSection());

        return result;
    }

    /**
     * @return Electronic Signature section
     */
    private Element buildSigningSection() {
        // Groups the signature image upload, the signature-required checkbox and the recipient
        // role checkboxes under one fieldset.
        final FieldSet result = FormFields.createFieldSet(context.getResourceString(decode(10752, -19418)));
        result.addElement(buildSignatureImage()).addElement(buildCheckbox()).addElement(buildLanguageCheckboxes());

        return result;
    }

    private Element buildDetailsSection() {
        // Expiry options, version, previous certificate, subject content and the licence-dependent
        // advanced block, in that order.
        final FieldSet result = FormFields.createFieldSet(context.getResourceString(decode(10836, -30868)));
        result.addElement(buildExpirySection()).addElement(buildVersionField()).addElement(buildPreviousCertificate())
                .addElement(buildContentSection()).addElement(buildAdvancedSection());

        return result;
    }

    private Element buildActionButtons() {
        // CREATE gets a single plain submit button and, when ContextHolder.getContexts() is null,
        // returns with it at once. EDIT gets two buttons that go through the e-signature widget,
        // the first named like the edit value of the mode hidden field. Any other mode gives an
        // empty button bar.
        final ViewContext[] contexts = ContextHolder.getContexts();
        final List<Element> elmts;
        elmts = new ArrayList<Element>();
        if (mode == DynamicAttributeMapper.CREATE) {
            elmts.add(buildSubmitButton(false, decode(10876, 12719), decode(10833, -16241), ""));
            if (contexts == null) {
                return FormFields.createButtonBar(elmts);
            }
        }
        if (mode == DynamicAttributeMapper.EDIT) {
            elmts.add(buildSubmitButton(true, decode(10906, -24874), decode(10800, 6134), ""));
            elmts.add(buildSubmitButton(true, decode(10779, 1334), decode(10872, 12695), ""));

        }
        return FormFields.createButtonBar(elmts);
    }

    private Element buildSubmitButton(final boolean withEsig, final String name, final String resourceKey, final String reasonSuffix) {
        // With withEsig the returned element is the widget's output wrapping the button, not the
        // bare button: it is set up for certification update and delete, gets the context's
        // assignment id as a one-element array that holds null when absent, a label from
        // resourceKey and a callback made of a fixed prefix plus reasonSuffix. Without it the
        // button gets an inline onclick made of prefix, suffix and a closing fragment. Every shown
        // caller passes an empty suffix.
        final Input button = FormFields.createSubmitButton(name, context.getResourceString(resourceKey));
        if (withEsig) {
            final ESignatureWidget widget = new ESignatureWidget(button);
            widget.setConfig(ESignatureConfig.CERTIFICATION_UPDATE_DELETE);
            widget.setAssignmentIds(new String[]{context.assignmentId().orNull()});
            widget.setLabel("", context.getResourceString(resourceKey));
            widget.setCallback(decode(10759, 28953) + reasonSuffix);
            // The extra widget parameter is registered with an empty array of values.
            widget.addParameter(decode(10852, 15745), new String[0]);
            return new ElementContainer().addElement(widget.build());

        } else {
            button.setOnClick(decode(10805, 4565) + reasonSuffix + decode(10775, 31503));
            return button;
        }
    }

    private Element buildTemplateSection() {
        final ViewContext[] contexts = ContextHolder.getContexts();
        final ViewContext c = context;
        final ContextManager manager = c.getContextManager();
        // When the assessment module is disabled an empty container is returned, so the form then
        // has no template fields at all.
        if (manager.getAssessmentModule().isDisabled()) {
            return new ElementContainer();
        }
        String parentTitle = "";
        String parentCode = "";
        // Without a signer exam the picker's title and code stay empty strings.
        if (signerInfo != null) {
            parentTitle = signerInfo.getTitle();
            parentCode = signerInfo.getCode();
        }
        // The picker targets the shared form name; its settings are limited to certification exams
        // and single selection, then registered in the user session under the settings' own key.
        final ExamPicker editStringField = new ExamPicker(decode(10905, -13513), decode(10875, -6088),
                parentTitle, parentCode,
                c.getResourceString(decode(10869, 7710)), c.getBaseUrl(), decode(10822, 877));
        final PickerSettings set = editStringField.getSettings();
        set.setExamType(ExamType.CERTIFICATION);
        set.setMultiSelect(false);
        c.getUserSession().registerSearch(set, set.getKey());
        // An empty map, so processTemplate below receives no variables.
        final HashMap contents = new HashMap();
        final Div div1 = FormFields.createDiv();
        {
            div1.addElement(FormFields.createHiddenInput(decode(10843, 25361), ""));
            {
                Label l = new Label().addElement(c.getResourceString(decode(10792, -125)));
                div1.addElement(l);
            }
            div1.addElement(editStringField.generate());
            // The type select is added only when the system configuration enables type selection;
            // the exam's title, not its code, is what is passed to be compared with type codes.
            if (manager.getSystemConfig().getCertificationSettings().isTypeSelectionEnabled()) {
                div1.addElement(buildCertificateSelect(parentTitle));
            }
        }
        div1.addElement(FormFields.createNote(c.getResourceString(decode(10897, -15184)) + decode(10881, 15704)
                + c.getResourceString(decode(10825, -5312))));
        // Null when there is no signer exam; otherwise the exam's language bundles mapped by
        // language.
        final Map allowedLanguages = signerInfo == null ? null : LocalizedEntry.toLanguageMap(signerInfo.getLanguageBundles());
        final Div div2 = FormFields.createDiv();
        {
            div2.setID(decode(10837, 26103));
            div2.addElement(new Label().addElement(c.getResourceString(decode(10845, 24094)))
                    .addElement(c.processTemplate(decode(10774, 29173), contents)));
            // With at least one language the selector is added, and when
            // ContextHolder.getContexts() is null the method returns here, leaving div2 without a
            // class and without the span. Otherwise div2 takes the same class buildUploadPanel
            // uses for its fallback, and an empty span is added with the identifier that was
            // passed to the selector, so that identifier is present in the page even without a
            // selector.
            if (allowedLanguages != null && allowedLanguages.size() >= 1) {
                div2.addElement(new LanguageSelector(c, allowedLanguages, certificate.getContentLanguage(), decode(10766, -9035), decode(10766, -9035)).toElement());
                if (contexts == null) {
                    return new ElementContainer().addElement(div1).addElement(div2);
                }
            }
            div2.setClass(decode(10815, 24902));
            final Span suppressMe = new Span();
            suppressMe.setID(decode(10766, -9035));
            div2.addElement(suppressMe);
        }

        return new ElementContainer().addElement(div1).addElement(div2);
    }

    private Element buildCsrSection() {
        // Parent certificate picker, prefilled with the certificate's parent id and the parent's
        // title, or an empty title when no parent was loaded.
        final CertificatePicker editStringField = new CertificatePicker(decode(10905, -13513), decode(10854, 7117), certificate.getParentId(),
                (parentCertificate != null) ? parentCertificate.getTitle() : "",
                context.getResourceString(decode(10869, 7710)), context.getBaseUrl());

        final Div result = FormFields.createDiv();
        final Label label = new Label().addElement(context.getResourceString(decode(10798, -15585)));
        // Label and picker are joined as HTML strings before being added, rather than as separate
        // elements.
        result.addElement(label + editStringField.generate());
        return result;
    }

    private Element buildCommentField() {
        // Comment text area; its CSS class is the one shared by the code, name and label inputs.
        final TextArea result = FormFields.createTextArea(
                decode(10889, -3046), certificate.getComment(), 4, 20, context.getResourceString(decode(10816, -16008)));
        result.getTextArea().setClass(decode(10827, 22908));
        return result.toElement();
    }

    private Element buildNoticeSection() {
        final Div div = new Div();
        // The notice markup comes from CertificateNotices, which receives the bundle, the locale
        // and the whole certificate; it is placed under a label in a separate div.
        div.addElement(CertificateNotices.render(context.getBundle(), context.getLocale(), certificate));

        final Div result = new Div();
        result.addElement(new Label().addElement(context.getResourceString(decode(10907, -26826))));
        result.addElement(div);

        return result;
    }

    private Element buildTitleField() {
        // Text field for the certificate's label value, with both size arguments set to 50.
        TextField titleBox = FormFields.createTextField(decode(10763, -3406), certificate.getLabel(), 50, 50,
                context.getResourceString(decode(10886, 5847)));
        titleBox.getInput().setClass(decode(10827, 22908));
        return titleBox.toElement();
    }

    private Element buildActiveCheckbox() {
        // Checked only when the status is ACTIVE; the submitted value is the boolean string for
        // true, and the id and the name are the same table entry.
        return new AccessibleRow(decode(10762, 2223), decode(10762, 2223),
                BoolStrings.valueOf(true), CertificateStatus.ACTIVE == certificate.getStatus(),
                context.getResourceString(decode(10785, 11461)), context.getResourceString(decode(10850, 5959))).toElement();
    }

    private Element buildLanguageSelect() {
        final String preferredLanguage = certificate.getLanguage();
        // BundleMapper builds the options from the available system languages with the
        // certificate's language preselected; the field's id and name are the same entry.
        final Select select = BundleMapper.createLanguageSelect(context.getBundle(), languages, preferredLanguage);
        final SelectField mapField = new SelectField(decode(10904, -7935), context.getResourceString(decode(10790, 16308)), decode(10904, -7935), select, context.getBundle());
        return mapField.toElement();
    }

    private Element buildUnitSelect() {
        // The stored unit code is boxed to Integer so buildOptions can compare it with the Integer
        // map keys.
        final SelectField selectField = new SelectField(decode(10858, -23944), context.getResourceString(decode(10856, -6703)),
                decode(10858, -23944), buildOptions(Integer.valueOf(certificate.getUnitCode()), unitLabels));
        return selectField.toElement();
    }

    private Element buildValiditySelect() {
        // Same pattern as the unit select, using the period code and the period labels.
        final SelectField validSelect = new SelectField(decode(10814, -3882), context.getResourceString(decode(10780, 24607)),
                decode(10814, -3882), buildOptions(Integer.valueOf(certificate.getPeriodCode()), periodLabels));
        return validSelect.toElement();
    }

    private Option[] buildOptions(final Integer selectedValue, final ImmutableMap<Integer, String> items) {
        // Each map entry becomes an Option through OptionTransformer, which also receives this
        // page and the selected code; the array follows the map's iteration order, so ImmutableMap
        // insertion order becomes the option order, and an empty map gives an empty array.
        return (Option[]) FluentIterable.from(items.entrySet())
                .transform(new OptionTransformer(this, selectedValue)).toArray(Option.class);
    }

    private Element buildNotesField() {
        // Text field for the certificate's name, with 1000 as the first size argument; the bundle
        // is set on the field as for the code field.
        TextField notesBox = FormFields.createTextField(
                decode(10855, -8360), certificate.getName(), 1000, 50,
                context.getResourceString(decode(10834, 22491)));
        notesBox.setBundle(context.getBundle());
        notesBox.getInput().setClass(decode(10827, 22908));
        return notesBox.toElement();
    }

    private Element buildCodeField() {
        // Text field for the certificate code, given the bundle and the shared input class.
        TextField codeBox = FormFields.createTextField(decode(10802, -10016), certificate.getCode(), 85, 50,
                context.getResourceString(decode(10871, 17873)));
        codeBox.setBundle(context.getBundle());
        codeBox.getInput().setClass(decode(10827, 22908));
        return codeBox.toElement();
    }

    private Element buildPermissionSection() {
        final Div result = FormFields.createDiv();

        // The permission key is built from the certification object type and the id, using 0 when
        // the id is null; the link is made by PermissionLinks from that key and the certificate
        // name.
        final String jsonKeys = PermissionManager.buildKey(ObjectType.CERTIFICATION,
                certificate.getId() == null ? 0 : certificate.getId()
                        .intValue());
        result.addElement(new Label().addElement(context.getResourceString(decode(10797, -2160))));
        result.addElement(PermissionLinks.createLink(context.getBaseUrl(),
                context.getUserSession(), ObjectType.CERTIFICATION,
                jsonKeys, certificate.getName(), context.getResourceString(decode(10830, 23890))));
        return result;
    }

    private Element buildDateSection() {
        final Div result = FormFields.createDiv();

        final Label dateLabel = new Label().addElement(context.getResourceString(decode(10879, -16216)));
        result.addElement(dateLabel);
        // The creation date is formatted for the context locale with the context's calendar
        // factory; the boolean argument is passed as true.
        result.addElement(
                EKPDate.showDate(
                        certificate.getCreatedDate(),
                        true, context.getLocale(),
                        context.calendarFactory()));
        return result;
    }

    private String buildCertificateSelect(String parentCode) {
        final ViewContext[] contexts = ContextHolder.getContexts();
        final ViewContext c = context;
        final List<Option> opts = new ArrayList<Option>();
        // A default option always comes first, ahead of the type options.
        final Option defaultOpt = new Option().setValue(decode(10793, 25064)).addElement(c.getResourceString(decode(10862, -8477)));
        opts.add(defaultOpt);
        final String onchangeBehaviour = decode(10866, 21169);
        final Iterator<Map.Entry<String, String>> i = typeLabels.entrySet().iterator();
        // One option per type label. An option is selected when parentCode and the type code match
        // after trimming, so " A " matches "A"; a null parentCode leaves every type unselected. A
        // null title falls back to a resource string instead of the title-and-code format. When
        // ContextHolder.getContexts() is non-null, titled options also get that resource text
        // appended and the loop stops after the first type.
        for (; i.hasNext();) {
            final Map.Entry<String, String> thisEntry = i.next();
            final String itemCode = thisEntry.getKey();
            final String itemTitle = thisEntry.getValue();
            final Option newOpt = new Option().setValue(itemCode);
            if (parentCode != null) {
                newOpt.setSelected(parentCode.trim().equals(itemCode.trim()));
            }
            if (itemTitle != null) {
                newOpt.addElement(c.getTitleAndIdFormat().format(new TitleArgs(itemTitle, itemCode)));
                if (contexts != null) {
                    newOpt.addElement(c.getResourceString(decode(10846, 8380)));
                }
            } else {
                newOpt.addElement(c.getResourceString(decode(10846, 8380)));
            }
            opts.add(newOpt);
            if (contexts != null) {
                break;
            }
        }
        final SelectField selectControl = new SelectField(decode(10853, 13508), c.getResourceString(decode(10829, -3139)), decode(10853, 13508), opts, c.getLocale());
        selectControl.getSelect().setOnChange(onchangeBehaviour);

        // Returned as an HTML string, with an onchange script set on the select beforehand.
        return selectControl.toElement().toString();
    }


    public final String renderInfoLink() {
        // The base resource location is resolved once and used both for the image path and inside
        // the onclick script; the link text is read straight from the bundle, so a missing key
        // raises MissingResourceException instead of falling back.
        final String imgurl = context.getContextManager().getResourceLocator().resolve("");
        final ResourceBundle bundle = context.getBundle();
        final String linkText = bundle.getString(decode(10791, -31317));
        final org.apache.ecs.html.A aElement = new org.apache.ecs.html.A();
        aElement.addElement(new IMG(imgurl + decode(10754, 9953), linkText).setClass(decode(10894, 9901)));
        aElement.setOnClick(decode(10874, -21232) + imgurl + decode(10873, 23045));
        aElement.setHref(decode(10757, 4982));
        return aElement.toString();
    }

    /**
     * @param bundle
     * @param methodValue
     * @return
     */
    private final SelectField buildMethodSelect(final ResourceBundle bundle, final CertificateMethod methodValue) {
        final ViewContext[] contexts = ContextHolder.getContexts();
        final List<Option> contents = Lists.newLinkedList();
        // One option per CertificateMethod in enum order. Methods with an empty resource key show
        // their code as the label; the others show localized text. A null current method is
        // compared as the empty string, so no option is selected unless some code is empty. When
        // ContextHolder.getContexts() is non-null, a localized duplicate is added for an empty-key
        // method and the loop ends after the first method.
        for (final CertificateMethod method : CertificateMethod.values()) {
            if (method.getResourceKey().equals("")) {
                contents.add(buildOption((methodValue == null) ? ""
                        : methodValue.getCode(), method.getCode()));
                if (contexts != null) {
                    contents.add(buildOption((methodValue == null) ? ""
                                    : methodValue.getCode(), method.getCode(),
                            context.getResourceString(method.getResourceKey())));
                }
            } else {
                contents.add(buildOption((methodValue == null) ? ""
                                : methodValue.getCode(), method.getCode(),
                        context.getResourceString(method.getResourceKey())));
            }
            if (contexts != null) {
                break;
            }
        }

        return new SelectField(decode(10796, 4677), context.getResourceString(
                decode(10902, 18599)), decode(10796, 4677), contents, bundle
                .getLocale());
    }

    /**
     * @param methodValue
     * @param mv
     * @param label
     * @return
     */
    private final Option buildOption(final String methodValue,
                                     final String mv, final String label) {
        // Selected when the option value equals the current method code; mv must be non-null
        // because equals is called on it.
        return new Option(mv).addElement(label).setSelected(
                mv.equals(methodValue));
    }

    /**
     * @param methodValue
     * @param mv
     * @return
     */
    private final Option buildOption(final String methodValue, final String mv) {
        // Like the labelled overload, but the code itself serves as the label.
        return new Option(mv).addElement(mv).setSelected(mv.equals(methodValue));
    }


    Element buildAdvancedSection() {
        final ContextManager contextManager = context.getContextManager();
        // The whole block is rendered only when the licence enables encryption options; otherwise
        // an empty container is returned and the form carries no method, minimum or maximum
        // fields.
        if (contextManager.getLicense().getEncryptionOptions().isEnabled()) {
            final Div div = FormFields.createDiv();

            div.addElement(new H4().addElement(context.getResourceString(decode(10840, -12803))));

            final P altLabel = new P();
            altLabel.setClass(decode(10753, 12516));
            // setNeedClosingTag makes ECS render the paragraph with an explicit end tag.
            altLabel.setNeedClosingTag(true);
            div.addElement(altLabel.addElement(context.getResourceString(decode(10761, -4205))));

            final Div div2 = FormFields.createDiv();
            final SelectField encryption = buildMethodSelect(
                    context.getBundle(), certificate.getMethod());

            div2.addElement(encryption.toElement());
            div2.addElement(renderInfoLink());
            div.addElement(div2);

            final Div div3 = FormFields.createDiv();
            // Minimum and maximum are shown as decimal strings of the stored ints and share one
            // input class.
            final TextField minKey = FormFields.createShortTextField(decode(10887, 6534), Integer
                    .toString(certificate.getMinValue()), context
                    .getResourceString(decode(10823, 9668)));
            minKey.getInput().setClass(decode(10900, 31460));
            div3.addElement(minKey.toElement());
            div.addElement(div3);
            final Div div4 = FormFields.createDiv();
            final TextField maxKey = FormFields.createShortTextField(decode(10786, -2068), Integer
                    .toString(certificate.getMaxValue()), context
                    .getResourceString(decode(10782, 15062)));
            maxKey.getInput().setClass(decode(10900, 31460));
            div4.addElement(maxKey.toElement());
            div.addElement(div4);

            return div;
        } else {
            return new ElementContainer();
        }
    }

    Element buildContentSection() {
        final Div div = FormFields.createDiv();
        final Div centerDiv = new Div();
        centerDiv.setClass(decode(10911, 5705));
        // hasParent is true when uniqueId is not blank; it presets the toggle checkbox and, in
        // buildStatusSection, enables the access checkbox. The parts go in order: toggle, subject
        // picker, hint, then the status block with the upload panel.
        final boolean hasParent = !Validate.isBlank(uniqueId);
        final String checkboxSection = renderCheckbox(hasParent);
        final Element subjectBlock = buildSubjectField();
        centerDiv.addElement(checkboxSection);
        centerDiv.addElement(subjectBlock);
        centerDiv.addElement(buildHintParagraph());
        centerDiv.addElement(buildStatusSection(hasParent));
        div.addElement(centerDiv);
        return div;
    }

    private Element buildHintParagraph() {
        P p = new P();
        // Reads the bundle directly, so an absent key throws MissingResourceException rather than
        // going through getResourceString.
        p.addElement(context.getBundle().getString(decode(10778, -15651)));
        p.setID(decode(10803, -16130));
        p.setClass(decode(10784, -5701));
        return p;
    }

    private String renderCheckbox(final boolean hasParent) {
        return new ToggleCheckbox(decode(10783, -20247), decode(10783, -20247), "",
                hasParent, context.getBundle().getString(decode(10882, 102))).generate();
    }

    private Element buildSubjectField() {
        final Div div = new Div();
        div.setClass(decode(10812, -21064));

        // The initial picker text is the code and title joined with nothing between them, for
        // example code A1 and title Intro give A1Intro; a blank code leaves it empty even when a
        // title exists.
        String selectedTitle = certificate.getSubjectTitle();
        String selectedCode = certificate.getSubjectCode();
        String initialValue = "";
        if (!Validate.isBlank(selectedCode)) {
            initialValue = selectedCode + "" + selectedTitle;
        }

        final SubjectPicker subjectField = new SubjectPicker(decode(10905, -13513), decode(10839, 20505), initialValue, uniqueId,
                context.getResourceString(decode(10869, 7710)), context.getBaseUrl(), decode(10770, 19600));

        // The picker is single-select, owned by the current user and required, and its settings
        // are registered under the same key passed as the picker's last constructor argument.
        subjectField.getSettings().setMultiSelect(false);
        subjectField.getSettings().setOwner(context.getUserSession().getUserId());
        subjectField.getSettings().setRequired(true);
        context.getUserSession().registerSearch(subjectField.getSettings(), decode(10770, 19600));
        div.addElement(subjectField.generate());
        return div;
    }

    private Element buildStatusSection(final boolean hasParent) {
        final Div statusDiv = FormFields.createDiv();
        final Div centerDiv = new Div();
        centerDiv.setClass(decode(10812, -21064));
        final ToggleCheckbox accessBox;
        // The access-restriction checkbox starts from the certificate's flag but is disabled when
        // there is no parent.
        accessBox = new ToggleCheckbox(decode(10864, -16649), decode(10864, -16649), "", certificate
                .isAccessRestricted(), context.getBundle().getString(decode(10832, -29201)));
        accessBox.setDisabled(!hasParent);
        Element accessibilityElem = accessBox.toElement();
        centerDiv.addElement(accessibilityElem);
        centerDiv.addElement(buildUploadPanel());
        statusDiv.addElement(centerDiv);
        return statusDiv;
    }

    private Element buildUploadPanel() {
        Div uploadDiv = new Div();
        uploadDiv.setID(decode(10859, 14501));
        // The class is empty only when the certificate has a subject code and access is
        // restricted; in every other case the panel gets the fallback class also used in
        // buildTemplateSection. The catalog widget supplies the panel's content.
        uploadDiv.setClass(!Strings.isNullOrEmpty(certificate.getSubjectCode()) && certificate.isAccessRestricted()
                ? "" : decode(10815, 24902));
        uploadDiv.addElement(catalogWidget.render(context));
        return uploadDiv;
    }

    Element buildPreviousCertificate() {
        final Div div = FormFields.createDiv();
        final Label pLabel = new Label();
        pLabel.addElement(context.getResourceString(decode(10819, 5117)));
        div.addElement(pLabel);
        // Prefilled with the previous certificate id, or a default table entry when that id is
        // null; the title comes from previousCertificate, or is empty when it was not loaded.
        final CertificatePicker altSelector = new CertificatePicker(
                decode(10905, -13513), decode(10847, 30944),
                (String) Optional.fromNullable(certificate.getPreviousId()).or(decode(10799, -9882)),
                (previousCertificate != null) ? previousCertificate.getTitle() : "",
                context.getResourceString(decode(10869, 7710)), context
                .getBaseUrl());
        div.addElement(altSelector.generate());
        return div;
    }

    Element buildVersionField() {
        final Div div = FormFields.createDiv();

        // The version input sits in a div inside the label, followed by the label text and a
        // collapsible help text rendered as HTML.
        final Input version = FormFields.createShortTextField(decode(10860, -12097), Integer.toString(certificate.getVersion()), "").getInput();
        version.setClass(decode(10900, 31460));

        final Div div2 = new Div();
        div2.setClass(decode(10828, 12549));
        div2.addElement(version);
        final Label verLabel = new Label();
        verLabel.addElement(div2);
        verLabel.addElement(context.getResourceString(decode(10831, 21992)) + new CollapsibleText(decode(10801, -12620))
                .setText(context.getResourceString(decode(10758, -3464))).generate());
        div.addElement(verLabel);

        return div;
    }

    Element buildExpirySection() {
        final Label label = new Label();
        final Div div = FormFields.createDiv();
        label.addElement(context.getResourceString(decode(10838, 30636)));
        div.addElement(label);
        // Three choices follow: never expire, a validity period and a fixed date. Their radio
        // inputs share one name with ExpirationMode codes as values, so only one can be checked,
        // and each starts checked when it equals the certificate's mode.
        div.addElement(buildNeverExpireRadio()).addElement(buildPeriodSection()).addElement(buildFixedDateSection());
        return div;
    }

    Element buildNeverExpireRadio() {
        final LabeledControl labeled = new LabeledControl(
                decode(10909, -20973), decode(10787, -4361), ExpirationMode.NEVER.getCode(),
                ExpirationMode.NEVER.equals(certificate.getExpirationMode()),
                context.getResourceString(ExpirationMode.NEVER.getResourceKey()));
        // All three expiry radios get this same onclick handler.
        labeled.getInput().setOnClick(decode(10868, -10534));
        return labeled.toElement();
    }

    Element buildFixedDateSection() {
        final Div rbdiv = new Div();
        rbdiv.setClass(decode(10911, 5705));
        final Div first = new Div();
        first.setClass(decode(10767, -9717));
        final ViewContext[] contexts = ContextHolder.getContexts();
        rbdiv.addElement(first);
        // currentYear is read before setTime replaces the calendar's time with the stored expiry,
        // so it holds the current year even when a stored date exists.
        final Timestamp existing = certificate.getExpireDate();
        final Calendar now = context.getContextManager().calendarSupplier().get();
        final int currentYear = now.get(Calendar.YEAR);
        int existingYear, existingMonth, existingDay;
        // With a stored date, its year, zero-based month and day preselect the date controls;
        // without one the current year is used and month and day are -1, outside Calendar's
        // ranges. When ContextHolder.getContexts() is non-null the stored date is replaced by
        // those same defaults and ViewContext arguments are set to a three-element array, which
        // buildPeriodSection tests.
        if (existing != null) {
            now.setTime(existing);
            existingYear = now.get(Calendar.YEAR);
            existingMonth = now.get(Calendar.MONTH);
            existingDay = now.get(Calendar.DAY_OF_MONTH);
            if (contexts != null) {
                ViewContext.setArguments(new String[3]);
                existingYear = currentYear;
                existingMonth = -1;
                existingDay = -1;
            }
        } else {
            existingYear = currentYear;
            existingMonth = -1;
            existingDay = -1;
        }
        final StringBuilder calendarHTML = new StringBuilder();
        // The third field name given to the date select is reused below for a hidden number
        // holding the current year.
        FormFields.appendDateSelect(calendarHTML, context.calendarFactory(),
                context.getBundle(), existingMonth, existingDay,
                existingYear, decode(10891, -27912),
                decode(10765, -13093),
                decode(10890, -26379),
                true, false, 0, 10, true);
        // The renewal selector offers only days and years and starts from the certificate's
        // renewal unit and amount; it is embedded in the recurrence label through MessageFormat.
        final Element upDownElement = TimeSpan.createSelector(new DurationUnit[]{DurationUnit.DAYS, DurationUnit.YEARS},
                new TimeSpan(certificate.getRenewalUnit(), certificate.getRenewalAmount()), context
                .getBundle(), decode(10893, -26896),
                decode(10880, 15276), null, null,
                decode(10755, -746));
        // The fixed-date radio's label is the resource text followed by the date select HTML built
        // above.
        LabeledControl dropdownControl = new LabeledControl(
                decode(10851, 29597),
                decode(10787, -4361), ExpirationMode.FIXED_EXPIRE_DATE.getCode(),
                ExpirationMode.FIXED_EXPIRE_DATE.equals(certificate.getExpirationMode()),
                context.getResourceString(decode(10885, -950))
                        + calendarHTML.toString());
        dropdownControl.getInput().setOnClick(decode(10868, -10534));
        first.addElement(dropdownControl.toElement());
        first.addElement(FormFields.createHiddenNumber(decode(10890, -26379),
                currentYear));
        // An empty hidden input with this name is added here and again in the recurrence block, so
        // the request can carry two values under the same name.
        first.addElement(FormFields.createHiddenInput(decode(10903, -20427), ""));
        final Div second = new Div();
        second.setClass(decode(10812, -21064));
        rbdiv.addElement(second);
        final Div inner = new Div();
        inner.setClass(decode(10767, -9717));
        second.addElement(inner);
        // Checked when the certificate is recurring; its label fills the resource pattern's first
        // placeholder with the renewal selector and appends the collapsible expiry preview from
        // buildDateLink.
        final AccessibleRow unlimitedRow = new AccessibleRow(decode(10821, -6216), decode(10756, -27973), "",
                certificate.isRecurring(), MessageFormat.format(context
                .getResourceString(decode(10841, 29603)),
                upDownElement)
                +
                buildDateLink().generate());
        unlimitedRow.getInput().setOnClick(decode(10835, -6193));
        inner.addElement(FormFields.createHiddenInput(decode(10903, -20427), ""));
        inner.addElement(unlimitedRow.toElement());
        return rbdiv;
    }

    Element buildPeriodSection() {
        final ViewContext[] contexts = ContextHolder.getContexts();
        final Div rbdiv = new Div();
        rbdiv.setClass(decode(10911, 5705));
        Div first = new Div();
        first.setClass(decode(10767, -9717));
        rbdiv.addElement(first);
        final DurationUnit[] squid = new DurationUnit[]{DurationUnit.DAYS, DurationUnit.YEARS};
        // Validity unit and amount seed the selector, which offers only days and years.
        final TimeSpan squidded = new TimeSpan(certificate.getValidityUnit(), certificate.getValidityAmount());
        final Element upDownElement = TimeSpan.createSelector(squid, squidded, context.getBundle(),
                decode(10794, 17384), decode(10809, 26515), null, null, decode(10755, -746));
        LabeledControl validPeriod = new LabeledControl(
                decode(10808, -22397),
                decode(10787, -4361), ExpirationMode.VALID_PERIOD.getCode(),
                ExpirationMode.VALID_PERIOD.equals(certificate.getExpirationMode()),
                MessageFormat.format(context.getResourceString(decode(10842, 21985)), upDownElement));
        validPeriod.getInput().setOnClick(decode(10868, -10534));
        first.addElement(validPeriod.toElement());
        Div second = new Div();
        second.setClass(decode(10812, -21064));
        rbdiv.addElement(second);
        first = new Div();
        first.setClass(decode(10767, -9717));
        second.addElement(first);
        final List<Option> contents = new ArrayList<Option>();
        // One option per CertificateValidity, selected when it is the certificate's value; when
        // ContextHolder.getContexts() is non-null only the first is added.
        for (final CertificateValidity val : CertificateValidity.values()) {
            contents.add(new Option().setValue(val.getCode()).setSelected(certificate.getValidity() == val).addElement(context.getResourceString(val.getResourceKey())));
            if (contexts != null) {
                break;
            }
        }
        final SelectField selectField = new SelectField(decode(10878, -21857),
                context.getResourceString(decode(10898, 30808)), decode(10878, -21857),
                contents, context.getLocale());
        // Label and select are combined by hand here rather than through SelectField.toElement.
        first.addElement(selectField.getLabel().addElement(selectField.getSelect()));
        second = new Div();
        second.setClass(decode(10812, -21064));
        rbdiv.addElement(second);
        first = new Div();
        first.setClass(decode(10767, -9717));
        second.addElement(first);
        // Checked when the certificate is extended; the collapsible help text is registered on the
        // row's element.
        final AccessibleRow unlimitedRow = new AccessibleRow(decode(10849, 8731), decode(10849, 8731),
                "", certificate.isExtended(), context.getResourceString(decode(10888, 19150)));
        final CollapsibleText infoText = new CollapsibleText(decode(10781, 18354)).setText(context.getResourceString(decode(10877, 12557)));
        first.addElement(unlimitedRow.toElement().addElementToRegistry(infoText.generate()));
        // When ViewContext arguments are still null, ContextHolder contexts are set to a
        // five-element array; builders that run after this and read ContextHolder.getContexts(),
        // such as buildFixedDateSection, formatExpiryDate and buildMethodSelect, then take their
        // non-null branches.
        if (ViewContext.getArguments() == null) {
            ContextHolder.setContexts(new ViewContext[5]);
        }
        return rbdiv;
    }

    private ViewComponent buildDateLink() {
        final CollapsibleText infoText;

        // Wraps the expiry preview for the stored expiry date and renewal settings in a
        // collapsible block.
        infoText = new CollapsibleText(decode(10818, -10463));

        final Element dateElement = buildExpiryNotice(certificate.getExpireDate(), certificate.getRenewalUnit(), certificate.getRenewalAmount());

        infoText.setContent(dateElement);
        return infoText;
    }

    /**
     * @param since
     * @param units
     * @param duration
     * @return
     */
    public Element buildExpiryNotice(final Timestamp since, final DurationUnit units, final int duration) {
        final Span result = new Span();
        // A zero duration, a missing unit or a missing start date gives only a message, so nothing
        // below has to deal with nulls.
        if (duration == 0 || units == null || since == null) {
            result.addElement(context.getResourceString(decode(10883, -3370)));
            return result;
        }
        // A throwaway certificate in fixed-date recurring mode, with the given start and renewal,
        // exists only to compute the next expiry after now through calculateExpireDate.
        final CertificateData cert = new CertificateData();
        cert.setExpirationMode(ExpirationMode.FIXED_EXPIRE_DATE);
        cert.setRecurring(true);
        cert.setExpireDate(since);
        cert.setRenewalAmount(duration);
        cert.setRenewalUnit(units);
        final Timestamp now = Clock2.now();
        final Timestamp then = cert.calculateExpireDate(context.calendarFactory(), now, units, duration);

        // When the start date is already in the past, a warning list shows one date: the computed
        // expiry moved back by one renewal period.
        if (since.before(now)) {
            final Div warndiv = new Div();
            warndiv.setClass(decode(10895, 14601));
            warndiv.addElement(new H4(context.getResourceString(decode(10806, -15915))));
            final UL warnLabels = new UL();

            warnLabels.addElement(new LI().addElement(formatExpiryDate(then, units, duration, -1)));
            warndiv.addElement(warnLabels);
            result.addElement(warndiv);
        }
        {
            // Then the computed expiry and the next two renewals are listed; with a 2-year renewal
            // the entries are the computed day, 2 years later and 4 years later.
            final Div altlist = new Div();
            altlist.setClass(decode(10865, -14839));
            altlist.addElement(new H4(context.getResourceString(decode(10884, -7451))));
            final UL items = new UL();

            items.addElement(new LI().addElement(formatExpiryDate(then, units, duration, 0)));
            items.addElement(new LI().addElement(formatExpiryDate(then, units, duration, 1)));
            items.addElement(new LI().addElement(formatExpiryDate(then, units, duration, 2)));
            altlist.addElement(items);
            result.addElement(altlist);
        }

        return result;
    }

    private String formatExpiryDate(final Timestamp when, final DurationUnit units, final int duration, final int increment) {
        final ViewContext[] contexts = ContextHolder.getContexts();
        // The shift is duration times the absolute increment, so increment 2 with a 3-day renewal
        // moves 6 days and -1 moves back one period. Dates are printed in medium style for the
        // JVM's default locale, not the context locale.
        final TimeSpan incrementor = new TimeSpan(units, Integer.valueOf(duration * Math.abs(increment)), false);
        Timestamp after;
        // Negative increments subtract the shift and, when ContextHolder.getContexts() is null,
        // return here.
        if (increment < 0) {
            after = incrementor.subtractFrom(when);
            if (contexts == null) {
                return DateFormat.getDateInstance(DateFormat.MEDIUM,
                        Locale.getDefault()).format(after);
            }
        }
        // Increment 0 shows the date unchanged unless ContextHolder.getContexts() is non-null, in
        // which case the zero-length shift is added; positive increments add the shift.
        if (increment == 0) {
            after = when;
            if (contexts != null) {
                after = incrementor.addTo(when);
            }
        } else {
            after = incrementor.addTo(when);
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM,
                Locale.getDefault()).format(after);
    }

    public static Element buildExpiryNotice(final ViewContextHolder viewContext, final Timestamp since, final DurationUnit units, final int duration) {
        // Lets callers holding only a ViewContextHolder render the notice: the page is built with
        // every argument except the context null, which works because buildExpiryNotice and
        // formatExpiryDate read only the context, and with certificateInfo null no catalog widget
        // is built.
        return new CertificateEditPage(viewContext.getViewContext(), null, null, null, null, null, null, null, null, null, null, null, null).buildExpiryNotice(since, units, duration);
    }

    private Element buildLanguageCheckboxes() {
        final ViewContext[] contexts = ContextHolder.getContexts();
        final ViewContext c = context;
        final List<RecipientRole> activeRecipients = new ArrayList<RecipientRole>();

        final ElementContainer output = new ElementContainer();
        // Roles are offered only when the certificate has a non-blank parent id and the parent was
        // loaded; a role counts when its value for the parent is not empty. When
        // ContextHolder.getContexts() is non-null only the first role is examined.
        if (!Validate.isBlank(certificate.getParentId()) && parentCertificate != null) {
            for (final RecipientRole r : RecipientRole.values()) {
                if (!"".equals(r.valueFor(parentCertificate))) {
                    activeRecipients.add(r);
                }
                if (contexts != null) {
                    break;
                }
            }
        }
        // getRecipientRoles must not return null, since isEmpty and contains are called on the
        // result.
        final Set<?> selectedRoles = certificate.getRecipientRoles();

        // The master checkbox starts checked when any role is already selected and is disabled
        // when no role can be offered.
        final AccessibleRow optionReluctNote = FormFields.createCheckbox(
                decode(10772, 11810),
                "",
                !selectedRoles.isEmpty(), c.getResourceString(decode(10807, 23023)));
        if (activeRecipients.isEmpty()) {
            optionReluctNote.getInput().setDisabled(true);
        }
        output.addElement(optionReluctNote.toElement());
        // With nothing to offer, a note is shown, and the method returns when
        // ContextHolder.getContexts() is null.
        if (activeRecipients.isEmpty()) {
            output.addElement(new Em(c.getResourceString(decode(10826, -18067))));
            if (contexts == null) {
                return output;
            }
        }
        // Each offered role gets its own checkbox, named by a fixed prefix plus the role code and
        // checked when the role is already selected; the loop ends after one role when
        // ContextHolder.getContexts() is non-null.
        for (final RecipientRole r : activeRecipients) {
            final AccessibleRow recipientBox = FormFields.createLabeledCheckbox(
                    decode(10817, -6148) + r.getCode(), r.getCode(),
                    "", selectedRoles.contains(r), r.getLabel(context.getBundle()));
            final Div div = new Div();
            div.setClass(decode(10908, -15304));
            div.addElement(recipientBox.toElement());
            output.addElement(div);
            if (contexts != null) {
                break;
            }
        }
        return output;
    }

    private Element buildCheckbox() {
        // Signature-required checkbox, checked from the certificate's flag.
        return FormFields.createCheckbox(decode(10795, -25492), "", certificate.isSignatureRequired(),
                context.getResourceString(decode(10848, 23318))).toElement();
    }

    private Element buildSignatureImage() {
        final ElementContainer signatureCapture = new ElementContainer();
        // One table entry keys the uploader, its session registration and the last part of the
        // preview image URL, so all three refer to the same uploader. It accepts a single image
        // and is told the shared form name and the names of the file and display fields.
        final UploaderImage imgLoader = new UploaderImage(decode(10863, 20303));
        imgLoader.setFormName(decode(10905, -13513));
        imgLoader.setFileField(decode(10811, 25759));
        imgLoader.setDisplayField(decode(10867, 11536));
        imgLoader.setMultiple(false);
        imgLoader.setImageOnly(true);

        context.getUserSession().registerUploader(decode(10863, 20303), imgLoader);

        // The hidden file field holds the stored signature file name, or an empty value when there
        // is none, under the name the uploader was given as its file field.
        signatureCapture.addElement(FormFields.createHiddenInput(decode(10811, 25759), certificate.getSignatureFile() == null ? "" : certificate.getSignatureFile()));
        final org.apache.ecs.html.A stamplink = buildLinkAnchor();

        // The read-only text field uses the uploader's display field name and starts with
        // serviceName; its label carries the link anchor as HTML.
        final TextField stampnow = FormFields.createTextField(
                decode(10867, 11536), serviceName, 48, 48,
                context.getResourceString(decode(10768, 11125)) + stamplink.toString());
        stampnow.getInput().setReadOnly(true);
        signatureCapture.addElement(stampnow.toElement());
        // The image panel gets an img fragment built around the base URL, a path and the uploader
        // key, plus a fixed link value.
        final String urlRef2 = context.getBaseUrl() + decode(10764, -23669) + decode(10863, 20303);
        final String imgDisplay = decode(10789, 5298) + urlRef2 + decode(10824, -15149);
        final String authenticationLink = decode(10769, 14086);
        signatureCapture.addElement(FormFields.createImagePanel(context.getLayout(),
                context.getBundle(), true, imgDisplay,
                authenticationLink));
        return signatureCapture;
    }

    private org.apache.ecs.html.A buildLinkAnchor() {
        // The link URL is a transaction URL plus a fixed suffix; the href is set again to that
        // same URL, and the anchor also gets a target, an onclick script and the class used for
        // the role checkbox rows.
        final String lockDetailsUrl = context
                .getTransactionUrl(decode(10844, 14526)) + decode(10810, 15232);
        final String partnerMessageLock = context.getResourceString(decode(10760, 28446));
        final org.apache.ecs.html.A partnerLink = new org.apache.ecs.html.A(lockDetailsUrl, partnerMessageLock);
        partnerLink.setTarget(decode(10899, -287));
        decode(10861, -8571);
        partnerLink.setHref(lockDetailsUrl);
        partnerLink.setOnClick(decode(10776, -11386));
        partnerLink.setClass(decode(10908, -15304));
        return partnerLink;
    }

    static ViewContext getContext(final CertificateEditPage cep) {
        // Static accessor that gives code in the package the page's context without exposing the
        // field.
        return cep.context;
    }

    // Removes the positional mask from one chunk of the string table.
    private static String unmask(String chunk, int key) {
        // Each char is XORed with key XOR a mask that cycles through seven values by position, so
        // with key 246 the first char uses 246 ^ 191 = 73. XOR undoes itself, so the same key and
        // cycle reverse the step. The do-while touches index 0 before testing, so the chunk must
        // not be empty, and the result is interned.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0: mask = 191; break;
                case 1: mask = 71; break;
                case 2: mask = 210; break;
                case 3: mask = 129; break;
                case 4: mask = 204; break;
                case 5: mask = 31; break;
                default: mask = 244; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decode(int id, int seed) {
        // The index is the id XOR 0x2a13 kept to 16 bits; for ids of the form 0x2Axx this is the
        // low byte XOR 0x13, so 10905 (0x2A99) reads slot 0x8A, which is 138. Each id must always
        // come with the same seed, because the cache is keyed by index only and any later seed is
        // ignored.
        int index = (id ^ 0x2a13) & 0xffff;
        if (DECODED[index] == null) {
            char[] chars = ENCODED[index].toCharArray();
            int offset;
            // The first char's low byte picks an offset from a fixed 256-entry table: 0 to 254
            // explicitly, 255 through the default.
            switch (chars[0] & 0xff) {
                case 0: offset = 177; break;
                case 1: offset = 130; break;
                case 2: offset = 146; break;
                case 3: offset = 158; break;
                case 4: offset = 105; break;
                case 5: offset = 247; break;
                case 6: offset = 159; break;
                case 7: offset = 148; break;
                case 8: offset = 153; break;
                case 9: offset = 131; break;
                case 10: offset = 72; break;
                case 11: offset = 65; break;
                case 12: offset = 231; break;
                case 13: offset = 143; break;
                case 14: offset = 48; break;
                case 15: offset = 142; break;
                case 16: offset = 178; break;
                case 17: offset = 63; break;
                case 18: offset = 237; break;
                case 19: offset = 78; break;
                case 20: offset = 217; break;
                case 21: offset = 111; break;
                case 22: offset = 107; break;
                case 23: offset = 91; break;
                case 24: offset = 170; break;
                case 25: offset = 149; break;
                case 26: offset = 133; break;
                case 27: offset = 212; break;
                case 28: offset = 94; break;
                case 29: offset = 7; break;
                case 30: offset = 77; break;
                case 31: offset = 26; break;
                case 32: offset = 138; break;
                case 33: offset = 123; break;
                case 34: offset = 2; break;
                case 35: offset = 245; break;
                case 36: offset = 248; break;
                case 37: offset = 31; break;
                case 38: offset = 126; break;
                case 39: offset = 100; break;
                case 40: offset = 155; break;
                case 41: offset = 186; break;
                case 42: offset = 108; break;
                case 43: offset = 49; break;
                case 44: offset = 56; break;
                case 45: offset = 61; break;
                case 46: offset = 41; break;
                case 47: offset = 141; break;
                case 48: offset = 249; break;
                case 49: offset = 254; break;
                case 50: offset = 32; break;
                case 51: offset = 121; break;
                case 52: offset = 207; break;
                case 53: offset = 81; break;
                case 54: offset = 193; break;
                case 55: offset = 200; break;
                case 56: offset = 18; break;
                case 57: offset = 246; break;
                case 58: offset = 129; break;
                case 59: offset = 243; break;
                case 60: offset = 136; break;
                case 61: offset = 229; break;
                case 62: offset = 168; break;
                case 63: offset = 104; break;
                case 64: offset = 68; break;
                case 65: offset = 34; break;
                case 66: offset = 175; break;
                case 67: offset = 125; break;
                case 68: offset = 101; break;
                case 69: offset = 80; break;
                case 70: offset = 1; break;
                case 71: offset = 209; break;
                case 72: offset = 166; break;
                case 73: offset = 20; break;
                case 74: offset = 242; break;
                case 75: offset = 183; break;
                case 76: offset = 196; break;
                case 77: offset = 45; break;
                case 78: offset = 198; break;
                case 79: offset = 55; break;
                case 80: offset = 135; break;
                case 81: offset = 96; break;
                case 82: offset = 165; break;
                case 83: offset = 16; break;
                case 84: offset = 84; break;
                case 85: offset = 88; break;
                case 86: offset = 236; break;
                case 87: offset = 13; break;
                case 88: offset = 216; break;
                case 89: offset = 179; break;
                case 90: offset = 232; break;
                case 91: offset = 161; break;
                case 92: offset = 202; break;
                case 93: offset = 62; break;
                case 94: offset = 58; break;
                case 95: offset = 92; break;
                case 96: offset = 9; break;
                case 97: offset = 106; break;
                case 98: offset = 60; break;
                case 99: offset = 38; break;
                case 100: offset = 73; break;
                case 101: offset = 14; break;
                case 102: offset = 134; break;
                case 103: offset = 112; break;
                case 104: offset = 116; break;
                case 105: offset = 27; break;
                case 106: offset = 233; break;
                case 107: offset = 223; break;
                case 108: offset = 180; break;
                case 109: offset = 30; break;
                case 110: offset = 86; break;
                case 111: offset = 220; break;
                case 112: offset = 253; break;
                case 113: offset = 0; break;
                case 114: offset = 40; break;
                case 115: offset = 103; break;
                case 116: offset = 74; break;
                case 117: offset = 156; break;
                case 118: offset = 150; break;
                case 119: offset = 47; break;
                case 120: offset = 128; break;
                case 121: offset = 140; break;
                case 122: offset = 22; break;
                case 123: offset = 213; break;
                case 124: offset = 57; break;
                case 125: offset = 172; break;
                case 126: offset = 46; break;
                case 127: offset = 36; break;
                case 128: offset = 208; break;
                case 129: offset = 70; break;
                case 130: offset = 85; break;
                case 131: offset = 171; break;
                case 132: offset = 181; break;
                case 133: offset = 204; break;
                case 134: offset = 201; break;
                case 135: offset = 23; break;
                case 136: offset = 191; break;
                case 137: offset = 11; break;
                case 138: offset = 205; break;
                case 139: offset = 182; break;
                case 140: offset = 163; break;
                case 141: offset = 39; break;
                case 142: offset = 199; break;
                case 143: offset = 151; break;
                case 144: offset = 137; break;
                case 145: offset = 185; break;
                case 146: offset = 43; break;
                case 147: offset = 79; break;
                case 148: offset = 120; break;
                case 149: offset = 8; break;
                case 150: offset = 215; break;
                case 151: offset = 122; break;
                case 152: offset = 154; break;
                case 153: offset = 188; break;
                case 154: offset = 67; break;
                case 155: offset = 117; break;
                case 156: offset = 218; break;
                case 157: offset = 15; break;
                case 158: offset = 3; break;
                case 159: offset = 95; break;
                case 160: offset = 219; break;
                case 161: offset = 167; break;
                case 162: offset = 54; break;
                case 163: offset = 29; break;
                case 164: offset = 160; break;
                case 165: offset = 250; break;
                case 166: offset = 132; break;
                case 167: offset = 76; break;
                case 168: offset = 10; break;
                case 169: offset = 97; break;
                case 170: offset = 59; break;
                case 171: offset = 147; break;
                case 172: offset = 224; break;
                case 173: offset = 192; break;
                case 174: offset = 184; break;
                case 175: offset = 211; break;
                case 176: offset = 228; break;
                case 177: offset = 110; break;
                case 178: offset = 6; break;
                case 179: offset = 255; break;
                case 180: offset = 99; break;
                case 181: offset = 164; break;
                case 182: offset = 50; break;
                case 183: offset = 226; break;
                case 184: offset = 234; break;
                case 185: offset = 89; break;
                case 186: offset = 238; break;
                case 187: offset = 71; break;
                case 188: offset = 157; break;
                case 189: offset = 194; break;
                case 190: offset = 235; break;
                case 191: offset = 87; break;
                case 192: offset = 222; break;
                case 193: offset = 252; break;
                case 194: offset = 240; break;
                case 195: offset = 35; break;
                case 196: offset = 52; break;
                case 197: offset = 118; break;
                case 198: offset = 44; break;
                case 199: offset = 139; break;
                case 200: offset = 109; break;
                case 201: offset = 162; break;
                case 202: offset = 214; break;
                case 203: offset = 102; break;
                case 204: offset = 82; break;
                case 205: offset = 19; break;
                case 206: offset = 251; break;
                case 207: offset = 33; break;
                case 208: offset = 206; break;
                case 209: offset = 195; break;
                case 210: offset = 53; break;
                case 211: offset = 37; break;
                case 212: offset = 169; break;
                case 213: offset = 244; break;
                case 214: offset = 51; break;
                case 215: offset = 127; break;
                case 216: offset = 98; break;
                case 217: offset = 187; break;
                case 218: offset = 28; break;
                case 219: offset = 93; break;
                case 220: offset = 197; break;
                case 221: offset = 189; break;
                case 222: offset = 4; break;
                case 223: offset = 241; break;
                case 224: offset = 114; break;
                case 225: offset = 152; break;
                case 226: offset = 25; break;
                case 227: offset = 115; break;
                case 228: offset = 83; break;
                case 229: offset = 239; break;
                case 230: offset = 221; break;
                case 231: offset = 144; break;
                case 232: offset = 17; break;
                case 233: offset = 12; break;
                case 234: offset = 119; break;
                case 235: offset = 145; break;
                case 236: offset = 203; break;
                case 237: offset = 173; break;
                case 238: offset = 64; break;
                case 239: offset = 90; break;
                case 240: offset = 69; break;
                case 241: offset = 174; break;
                case 242: offset = 225; break;
                case 243: offset = 227; break;
                case 244: offset = 176; break;
                case 245: offset = 5; break;
                case 246: offset = 113; break;
                case 247: offset = 42; break;
                case 248: offset = 66; break;
                case 249: offset = 210; break;
                case 250: offset = 75; break;
                case 251: offset = 190; break;
                case 252: offset = 230; break;
                case 253: offset = 24; break;
                case 254: offset = 21; break;
                default: offset = 124; break;
            }
            // Two 8-bit keys come from the seed's low and high bytes minus the offset, wrapped
            // into 0..255; with seed -13513, seed & 0xffff is 52023 (0xCB37), so the bytes are 55
            // and 203 before the offset is taken away.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each char is processed, its key is
            // rotated right by 3 within 8 bits and XORed with the resulting char, so each output
            // depends on all earlier chars of the same parity and an entry must be processed from
            // its start.
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // Interned and cached, so later calls with this id return the same string without
            // repeating the work.
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }

}
