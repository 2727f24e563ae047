/*
 * Builds the HTML for each section of an organization edit screen, from overview, access and
 * enrollment settings through contacts, templates and ownership, and returns each as a generated
 * Details string. Each public render method creates a Div, fills it through private builders that
 * wrap form controls in section divs, and puts it under an H3 heading whose text comes from the
 * caller's ResourceBundle. Bundle keys, element names and script snippets come from decodeString,
 * which reads a static table filled once by the static initializer. Pickers and upload settings
 * are registered on the user session while the HTML is built, so the session and the generated
 * markup share the same keys.
 */
package com.lorlator.view.organization;

import com.google.common.collect.Maps;
import com.lorlator.appl.billing.Ledger;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.model.Item2;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.esignature.ConfigEntry;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.organization.GroupOption;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.pricing.ShadowPriceSelect;
import com.lorlator.appl.template.TemplateMode;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.an.WidgetPageTemplate;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.clients.freelancers.MobileFreelancers;
import com.lorlator.html.HtmlFactory;
import com.lorlator.picker.UserPicker;
import com.lorlator.screen.ScreenUrls;
import com.lorlator.tx.user.UserRecord;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.upload.UploadSetting;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.SignatureSectionRenderer;
import com.lorlator.view.catalog.attributes.AttributeRenderer;
import com.lorlator.view.component.RadioGroup;
import com.lorlator.view.component.buttons.IconButton;
import com.lorlator.view.component.details.Details;
import com.lorlator.view.component.events.ClickEvent;
import com.lorlator.view.component.events.ClickHandler;
import com.lorlator.view.component.picker.PersonChooser;
import com.lorlator.view.component.picker.PickerSize;
import com.lorlator.view.component.picker.UserPickerField;
import com.lorlator.view.component.radio.RadioOption;
import com.lorlator.view.component.table.DetailTable;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.H5;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * Keeps no per-instance state; everything it reads comes from the method arguments or from the
 * static string tables, so one instance can serve any number of calls.
 */
public final class OrganizationDetailsRenderer implements RegradeEntry {

    /**
     * Set once, near the end of the static initializer, only after encodedStrings and
     * decodedStrings have been assigned, because decodeString reads both arrays.
     */
    private static final String HEADER_KEY;
    private static final String FOOTER_KEY;
    /**
     * Built from the same decodeString arguments as the id given to the template chooser div, so
     * it resolves to the same cached string.
     */
    private static final String DETAILS_ID;

    @Override
    public String renderOverview(ViewContext pageContext, Organization2 organization) {

        final ResourceBundle rb = pageContext.getBundle();
        final ContextManager contextManager = pageContext.getContextManager();
        final Div div = new Div();

        // Appended in this order: department heading first, then the name and email inputs, each
        // in its own section div.
        div.addElement(buildDepartmentLabel(rb, organization, contextManager));
        div.addElement(buildNameField(rb, organization));
        div.addElement(buildEmailField(rb, organization));
        // The H3 is turned into markup before it goes to Details, so Details gets the heading as a
        // string and the body as an element.
        return new Details(new H3(rb.getString(decodeString(22546, 20917))).toString(),
                div).generate();
    }

    @Override
    public String renderAccessSection(ResourceBundle rb, Organization2 organization, Organization2 parentOrg) {

        final Div div = new Div();
        // Group caption placed above the section div that holds the four checkbox rows.
        Label label = new Label();
        label.addElement(rb.getString(decodeString(22575, -5909)));
        label.setClass(decodeString(22617, 10097));
        div.addElement(label);
        // State, city, web and fax rows come back unwrapped from their builders, so this one
        // section div groups all four.
        Div divSection = createSectionDiv();

        divSection.addElement(buildStateField(rb, organization));
        divSection.addElement(buildCityField(rb, organization));
        divSection.addElement(buildWebField(rb, organization));
        divSection.addElement(buildFaxField(rb, organization));

        div.addElement(divSection);

        // Added after the checkbox section; parentOrg is needed only for the inherit option's
        // advice and subtitle, which are shown only for non-root organizations.
        div.addElement(buildGroupRadios(rb, organization, parentOrg));

        return new Details(new H3(rb.getString(decodeString(22645, 11931))).toString(), div).generate();
    }

    /**
     * Render the e-signature configuration dialog section.
     *
     * @param cm framework class.
     * @param rb locale-specific information.
     * @param orgToEdit The organization being edited.
     * @param parentOrg The parent.
     * @param configMap The signature config stuff.
     *
     * @return org signature config pane.
     */
    @Override
    public String renderSignatureSection(ContextManager cm, ResourceBundle rb, Organization2 orgToEdit,
            Organization2 parentOrg, Map<ESignatureConfig, ConfigEntry> configMap) {

        // Hands off all rendering to SignatureSectionRenderer; nothing is added here.
        return SignatureSectionRenderer.render(cm, rb, orgToEdit, parentOrg, configMap);
    }

    @Override
    public String renderEnrollmentSection(ViewContext pageContext, UserRecord userRecord) {

        final ResourceBundle rb = pageContext.getBundle();
        Organization2 organization = userRecord.getOrganization();
        final Div div = new Div();

        // The logo field depends on the signed-in user's own permissions, while the payment
        // selectors below depend on the installation's license; these are two separate checks.
        if (pageContext.getUserSession().getPermissions().allows(MenuPermission.ENROLLMENT_POLICY_EDITOR)) {
            div.addElement(buildLogoField(rb, pageContext, userRecord.getEnrollmentPolicy()));
        }

        // The item selector is always shown, whatever the permissions.
        div.addElement(buildItemSelector(rb, organization, userRecord.getItems()));

        // Both the shadow price selector and the ledger selector are shown only when the license
        // grants this permission.
        if (pageContext.getContextManager().getLicense().allows(MenuPermission.RO_ALL_KINDS_OF_PAYMENT)) {
            div.addElement(buildPairSelector(rb, organization, userRecord.getShadowPrices()));
            // Root organizations get the shadow price selector but no ledger selector.
            if (!organization.isRoot()) {
                div.addElement(buildOptionSelector(rb, organization, userRecord.getLedgers()));
            }
        }

        // The phone checkbox row is added last, after any selectors.
        div.addElement(buildPhoneField(rb, organization));

        return new Details(new H3(rb.getString(decodeString(22597, -11226))).toString(), div).generate();
    }

    @Override
    public String renderCompanySection(
        ViewContext pageContext, Organization2 organization, Map<String, UserName> companyDetails) {

        final ResourceBundle rb = pageContext.getBundle();
        final Div div = new Div();
        // A plain heading inside the body, separate from the H3 section title passed to Details.
        div.addElement(HtmlFactory.createHeading(rb.getString(decodeString(22637, 4561))));
        // companyDetails serves as the lookup map for preselecting the current company in the
        // picker.
        div.addElement(buildCompanyField(organization, pageContext, companyDetails));

        return new Details(new H3(rb.getString(decodeString(22579, -31523))).toString(),
                div).generate();
    }

    @Override
    public String renderDetailsSection(ViewContext pageContext, UserRecord userRecord) {

        final ResourceBundle rb = pageContext.getBundle();
        Organization2 organization = userRecord.getOrganization();
        final Div div = new Div();

        // The same check is made twice: here it adds the date checkbox before the contacts, and
        // below it adds four more contact pickers after the primary contact.
        if (MobileFreelancers.isEnabled(pageContext.getContextManager())) {
            div.addElement(buildDateField(rb, organization));
        }
        // Owner first, then secondary, then primary; moving these calls changes the order of
        // fields on screen.
        div.addElement(buildOwnerField(organization, pageContext, userRecord));
        div.addElement(buildSecondaryContactField(organization, pageContext, userRecord));
        div.addElement(buildPrimaryContactField(organization, pageContext, userRecord));
        if (MobileFreelancers.isEnabled(pageContext.getContextManager())) {
            div.addElement(buildMobileContactField(organization, pageContext, userRecord));
            div.addElement(buildFaxContactField(organization, pageContext, userRecord));
            div.addElement(buildEmailContactField(organization, pageContext, userRecord));
            div.addElement(buildWebContactField(organization, pageContext, userRecord));
        }
        // Note, title and description inputs close the section whether or not the mobile feature
        // is on.
        div.addElement(buildNoteField(rb, organization));
        div.addElement(buildTitleField(rb, organization));
        div.addElement(buildDescriptionField(rb, organization));

        return new Details(new H3(rb.getString(decodeString(22592, 11617))).toString(),
                div).generate();
    }

    @Override
    public String renderContactSection(ViewContext pageContext, UserRecord userRecord) {

        final ResourceBundle rb = pageContext.getBundle();
        Organization2 organization = userRecord.getOrganization();
        final Div div = new Div();

        div.addElement(buildUrlField(rb, organization, pageContext));
        div.addElement(buildDescriptionArea(rb, organization));
        div.addElement(buildTemplateSelector(rb, organization, userRecord.getWidgetTemplates()));

        return new Details(new H3(rb.getString(decodeString(22577, 28712))).toString(),
                div).generate();
    }

    @Override
    public String renderTemplateSectionPlaceholder(ViewContext pageContext, ResourceBundle rb, UserRecord userRecord) {
        Organization2 organization = userRecord.getOrganization();
        AttributeSet attributeList = userRecord.getAttributeList();
        // Built from the organization and its attribute set; the same attributeList later supplies
        // the attributes for the script output.
        AttributeRenderer ar = new AttributeRenderer(organization, attributeList);
        Map attributeValueMap = userRecord.getAttributeValues();
        final Div div = new Div();

        div.addElement(HtmlFactory.createHeading(rb.getString(decodeString(22610, 29944))));

        // Passes the page's document root and time zone through, plus the same decoded string used
        // as the action value elsewhere in this class.
        Element templateAttributes = ar.render(
                pageContext, true, null, attributeValueMap,
                false, pageContext.getDocumentRoot(), pageContext.timeZone(), decodeString(22604, 28291));

        // Scripts are written into the page buffer only when render returns an element, so no
        // attribute scripts are emitted for an empty result; the heading is added either way.
        if (templateAttributes != null) {
            AttributeRenderer.writeScripts(pageContext.getPageBuffer(),
                    decodeString(22604, 28291), null, attributeList.getAttributes(), false);

            div.addElement(templateAttributes);

        }

        return new Details(
                new H3(rb.getString(decodeString(22573, -9845))).toString(), div).generate();
    }

    @Override
    public String renderOwnerSection(ViewContext pageContext, UserRecord userRecord) {

        final ResourceBundle rb = pageContext.getBundle();
        Organization2 organization = userRecord.getOrganization();
        // The owner shown here is the organization's creator (getCreatedBy), not getOwnerId; the
        // map value is cast, so the map must hold UserName values.
        UserName owner =
                (UserName) userRecord.getUserNames().get(organization.getCreatedBy());
        String displayText = pageContext.getContextManager().getNameFormat().formatNameAndPid(owner);
        final Div div = new Div();
        DetailTable dt = new DetailTable(rb);
        // A null formatted name becomes an empty cell rather than a null argument.
        dt.addRow(rb.getString(decodeString(22626, 16505)), displayText == null ? "" : displayText);
        // The creation date is formatted with the page's locale and calendar factory; the true
        // flag is passed unchanged to EKPDate.showDate.
        dt.addRow(rb.getString(decodeString(22551, 9652)),
                EKPDate.showDate(organization.getCreatedOn(), true, pageContext.getLocale(), pageContext.calendarFactory()));
        div.addElement(dt.generate());

        return new Details(new H3(rb.getString(decodeString(22600, 29973))).toString(),
                div).generate();
    }

    @Override
    public Element buildActionButtons(ResourceBundle bundle) {

        // Cancel and save are plain inputs whose onclick handlers are decoded strings; the icon
        // button built from the bundle follows them in the same div.
        final Input cancelButton = FormFields.createInput(decodeString(22619, -12082),
                bundle.getString(decodeString(22583, 5539)));
        cancelButton.setOnClick(decodeString(22603, 20406));
        final Input saveButton = FormFields.createInput(decodeString(22538, -2232),
                bundle.getString(decodeString(22653, -23901)));
        saveButton.setOnClick(decodeString(22574, -4803));
        final Div div = new Div();
        div.setClass(decodeString(22549, -25105));
        div.addElement(cancelButton);
        div.addElement(saveButton);
        div.addElement(new IconButton(bundle).build());
        return div;
    }

    private Element buildTemplateSelector(
            ResourceBundle bundle, Organization2 organization, List<WidgetPageTemplate> otherTemplates) {

        // When FlowControl.isEnabled() returns false the loop below stops after adding the first
        // template, so the list shows the blank entry and at most one template.
        boolean done = FlowControl.isEnabled();
        Div div = createSectionDiv();
        Select select = new Select();
        select.setName(decodeString(22596, 10491));
        select.setClass(decodeString(22560, -32199));

        // The blank entry is selected when the organization has no template id, so an unset value
        // shows the placeholder text.
        select.addElement(new Option().setSelected(Validate.isBlank(organization.getTemplateId()))
                .setValue("").setTagText(bundle.getString(decodeString(22543, 32538))));
        for (WidgetPageTemplate template : otherTemplates) {
            // Compared by equals on the template's id, so a null organization template id never
            // matches and leaves only the blank entry selected.
            boolean isSelected = template.getId().equals(organization.getTemplateId());
            select.addElement(new Option().setSelected(isSelected)
                    .setValue(template.getId()).setTagText(template.getTemplateName()));
            if (!done) {
                break;
            }
        }

        // One decoded value serves as the select's name and as the field's name and id, so they
        // match what the form posts.
        SelectField templateSelector = new SelectField(decodeString(22596, 10491),
                bundle.getString(decodeString(22618, -30959)), decodeString(22596, 10491), select, bundle);

        div.addElement(templateSelector.toElement());
        // A literal string and then a bundle message are added after the selector as plain
        // content.
        div.addElement(decodeString(22649, -2283));
        div.addElement(bundle.getString(decodeString(22612, 28907)));
        return div;
    }

    private Element buildUrlField(ResourceBundle bundle, Organization2 organization, ViewContext pageContext) {

        // The upload key and the form id decode to the same value; it is used as the upload
        // setting key, the input name and the preview link suffix.
        String uniqueObjectIndex = decodeString(22586, -510);
        String formId = decodeString(22586, -510);
        String actionUrl = decodeString(22604, 28291);
        UploadSetting uu = new UploadSetting(uniqueObjectIndex);
        boolean isCopied = false;
        uu.setActionUrl(actionUrl);
        uu.setObjectIndex(uniqueObjectIndex);
        uu.setCopied(isCopied);
        uu.setActive(true);
        // Registered on the session before the markup is built, so the upload requested by the
        // button below can be matched to this setting by its key.
        pageContext.getUserSession().registerUpload(uniqueObjectIndex, uu);

        final Div div = createSectionDiv();

        // The current unique URL key is shown with 255 and 50 as the size arguments, with a label
        // and a help text from the bundle.
        CellPair cellPair = FormFields.createCellPair(
                uniqueObjectIndex,
                organization.getUniqueUrlKey(),
                255,
                50,
                bundle.getString(decodeString(22634, -6679)),
                bundle.getString(decodeString(22529, 23768)));
        cellPair.getInput().setReadOnly(true); // never can edit the url key
        div.addElement(cellPair.toElement());
        // The preview link is the base URL, a decoded path and the upload key joined together; the
        // true flag and decoded last argument go to createLinkButton unchanged.
        div.addElement(FormFields.createLinkButton(
                pageContext.getBaseUrl() + decodeString(22690, -8055) + uniqueObjectIndex,
                bundle.getString(decodeString(22620, -23466)),
                true,
                decodeString(22595, 18694)));
        // The button carries the form id, the upload key and the same action string as the upload
        // setting, so the session entry and the request agree.
        Button button = FormFields.createButton(formId, uniqueObjectIndex,
                bundle.getString(decodeString(22552, -13573)), true, actionUrl);
        button.setTitle(bundle.getString(decodeString(22627, 7094)));
        div.addElement(button);

        return div;
    }

    private Element buildDescriptionArea(
            ResourceBundle rb, Organization2 organization) {

        // Shows the organization's long description with 4 and 44 as the size arguments and a
        // label and help text from the bundle.
        LabelledTextArea description = FormFields.createLabelledTextArea(
                decodeString(22585, -10085),
                organization.getLongDescription(),
                4,
                44,
                rb.getString(decodeString(22621, -21806)),
                rb.getString(decodeString(22563, 21009)));
        // The CSS class is set on the inner text area, not on the wrapper.
        description.getTextArea().setClass(decodeString(22545, -3044));

        final Div div = createSectionDiv();
        div.addElement(description.toElement());
        return div;
    }


    private Element buildItemSelector(
            ResourceBundle rb, Organization2 organization, List<Item2> itemList) {

        Select select = new Select();
        select.setName(decodeString(22632, 14296));
        select.setClass(decodeString(22560, -32199));

        // Unlike the template selector, this blank option is never marked selected; if no item
        // matches, selection falls to the browser's default.
        Option option = new Option();
        option.setValue("");
        option.setTagText(rb.getString(decodeString(22543, 32538)));
        select.addElement(option);

        // When FlowControl.isEnabled() returns false the loop stops after the first item is added.
        boolean done = FlowControl.isEnabled();

        for (Item2 item : itemList) {
            option = new Option();
            // The item's id is the receiver of equals, so a null organization item id simply
            // leaves that item unselected.
            option.setSelected(item.getId().equals(
                    organization.getItemId()));
            option.setValue(item.getId());
            option.setTagText(item.getName());
            select.addElement(option);
            if (!done) {
                break;
            }
        }

        // The decoded name is used as the select name and as the field's name and id, matching the
        // select built above.
        SelectField itemSelector = new SelectField(decodeString(22632, 14296),
                                                   rb.getString(decodeString(22567, -10975)),
                                                   decodeString(22632, 14296),
                                                   select, rb);

        final Div div = createSectionDiv();
        div.addElement(itemSelector.toElement());
        return div;

    }

    private Element buildLogoField(ResourceBundle rb, ViewContext pageContext, EnrollmentPolicy enrollmentPolicy) {

        // With no enrollment policy, the logo id and timestamp are both null, so the input starts
        // empty and the preview URL gets a null timestamp.
        final String logoImageId = enrollmentPolicy == null ? null : enrollmentPolicy.getLogoImageId();
        final String logoImageTimestamp = enrollmentPolicy == null ? null : enrollmentPolicy.getLogoTimestamp();
        final CellPair cellPair = FormFields.createCellPair(
                decodeString(22564, 24510), logoImageId, 45, 45,
                rb.getString(decodeString(22566, 7445)), rb.getString(decodeString(22558, 23041)));
        // The logo id input is read-only; only the upload flow behind the button below sets it.
        cellPair.getInput().setReadOnly(true).setClass(decodeString(22581, -9541));
        // The preview URL is built from the base URL, several decoded parts and the logo
        // timestamp, so a new timestamp gives a new URL.
        final String previewUrl = ScreenUrls.build(
                pageContext.getBaseUrl(), decodeString(22604, 28291), decodeString(22650, 7300),
                decodeString(22564, 24510), logoImageTimestamp, decodeString(22557, -7314), null);

        final Div div = createSectionDiv();
        div.addElement(cellPair.toElement());
        div.addElement(FormFields.createLinkButton(previewUrl, rb.getString(decodeString(22556, 16)), true,
                decodeString(22595, 18694)));
        // Unlike buildUrlField, no UploadSetting is registered here and the button gets no title.
        div.addElement(FormFields.createButton(
                decodeString(22650, 7300), decodeString(22564, 24510), rb.getString(decodeString(22552, -13573)),
                true, decodeString(22604, 28291)));
        return div;
    }

    private Element buildPairSelector(ResourceBundle rb, Organization2 organization, List<Pair<String, String>> shadowPrices) {

        // ShadowPriceSelect builds the options and marks the organization's current shadow price;
        // only the CSS class is added here.
        final Select select = ShadowPriceSelect.create(shadowPrices, organization.getShadowPrice(), rb);

        select.setClass(decodeString(22560, -32199));

        // Passed empty strings for name and id, so the select keeps whatever name
        // ShadowPriceSelect gave it.
        SelectField shadowPriceSelector = new SelectField(
                "", rb.getString(decodeString(22629, 30360)), "", select, rb);

        final Div div = createSectionDiv();
        div.addElement(shadowPriceSelector.toElement());
        return div;
    }

    private Element buildOptionSelector(ResourceBundle rb, Organization2 organization, List<Ledger> ledgers) {

        // When this flag is false the ledger loop below stops after the first ledger.
        boolean h1 = FlowControl.isEnabled();

        Select select = new Select().setName(decodeString(22532, 31220));
        select.setClass(decodeString(22560, -32199));

        // The blank option carries its text as a child element rather than as tag text, and is not
        // marked selected.
        select.addElement(new Option().setValue("")
                .addElement(rb.getString(decodeString(22606, 32323))));

        for (Ledger ledger : ledgers) {
            // A ledger is selected when its id equals the organization's ledger id; a null ledger
            // id on the organization selects none.
            select.addElement(new Option().setValue(ledger.getId())
                    .setSelected(ledger.getId().equals(organization.getLedgerId()))
                    .addElement(ledger.getName()));
            if (!h1) {
                break;
            }
        }

        // Empty name and id are passed, so the select's own decoded name is the one posted.
        SelectField accountSelector =
                new SelectField("", rb.getString(decodeString(22599, 22976)), "", select, rb);

        final Div div = createSectionDiv();
        div.addElement(accountSelector.toElement());
        return div;
    }

    private Element buildGroupRadios(ResourceBundle rb, Organization2 organization, Organization2 parentOrg) {

        // True only for a non-null, non-root organization; it decides whether the inherit option
        // is offered.
        boolean isChild = organization != null && !organization.isRoot();

        final Div div = createSectionDiv();

        Label label = new Label();
        label.addElement(rb.getString(decodeString(22587, -8988)));
        label.setClass(decodeString(22617, 10097));
        div.addElement(label);

        // Read here without a null check, so the organization must be non-null even though isChild
        // allows for null.
        GroupOption group = organization.getGroupOption();

        RadioGroup radioGroup = new RadioGroup();

        // A root organization has no parent to inherit from, so only the reviewer option is built
        // for it.
        if (isChild) {
            // Both options share the same decoded group name, so the browser allows only one of
            // them to be selected.
            RadioOption inheritOption = new RadioOption(
                    GroupOption.INHERIT.name(),
                    decodeString(22584, -12389),
                    GroupOption.INHERIT.getValue(),
                    group == GroupOption.INHERIT,
                    GroupOption.INHERIT.getLabel(rb));
            inheritOption.addDescription(GroupOption.INHERIT.getAdvice(rb, parentOrg));
            inheritOption.addDescription(GroupOption.INHERIT.getSubtitle(rb, parentOrg));
            radioGroup.add(inheritOption);
        }

        // Checked when group.isReviewer() is true, which is tested separately from the equality
        // test used for the inherit option.
        RadioOption reviewerOption = new RadioOption(
                GroupOption.REVIEWER.name(),
                decodeString(22584, -12389),
                GroupOption.REVIEWER.getValue(),
                group.isReviewer(),
                GroupOption.REVIEWER.getLabel(rb));
        reviewerOption.addDescription(GroupOption.REVIEWER.getAdvice(rb, organization));
        // Registers a click handler for option changes whose script is a decoded string.
        reviewerOption.addHandler(new ClickHandler(ClickEvent.OPTION_CHANGE, decodeString(22622, -8099)));
        // For a root organization the reviewer option is shown but disabled, so the user cannot
        // change it.
        if (organization.isRoot()) {
            reviewerOption.setDisabled(true);
        }
        radioGroup.add(reviewerOption);
        // This subtitle is added after the option has been put into the group; the inherit option
        // gets both of its descriptions before it is added.
        reviewerOption.addDescription(GroupOption.REVIEWER.getSubtitle(rb, organization));

        div.addElement(radioGroup.generate());
        return div;
    }

    private Element buildDateField(ResourceBundle bundle, Organization2 organization) {

        // Builds a checkbox row through buildLink, passing the isDateShown flag as the second
        // argument, and returns it without a section div.
        Element row = buildLink(
                decodeString(22589, 16681),
                organization.isDateShown(),
                bundle.getString(decodeString(22647, -21965)));
        return row;
    }

    private Element buildDepartmentLabel(ResourceBundle bundle, Organization2 organization, ContextManager contextManager) {

        // The department is looked up by the organization's department id and its name is read
        // directly.
        String nameOfDepartment = contextManager.getDepartments().get(organization.getDepartmentId()).getName();

        ElementContainer ec = new ElementContainer();
        // The department name is put into a localized message pattern using the bundle's locale
        // and shown as an H5.
        ec.addElement(new H5(LocaleMessages.getFormattedString(decodeString(22569, 6017),
                                                               bundle.getLocale(),
                                                               nameOfDepartment)));

        return ec;
    }

    private Element buildNameField(ResourceBundle bundle, Organization2 organization) {

        // The name becomes read-only when the parent id equals either of two decoded values;
        // email, note and title check only the second of these.
        final boolean root = organization.getParentId().equals(decodeString(22542, 20025)) ||
                organization.getParentId().equals(decodeString(22562, -22514));

        CellPair cellPair = FormFields.createCellPair(
                decodeString(22580, 25138),
                organization.getName(),
                255,
                255,
                bundle.getString(decodeString(22544, 24196)),
                bundle.getString(decodeString(22639, -31051)));
        // setReadOnly returns the input, so the class is set on the same element in one chain.
        cellPair.getInput().setReadOnly(root).setClass(decodeString(22581, -9541));
        cellPair.localize(bundle);
        final Div div = createSectionDiv();
        div.addElement(cellPair.toElement());
        return div;
    }

    private Element buildEmailField(ResourceBundle bundle, Organization2 organization) {

        // Only one parent id value makes the email read-only, unlike the two checked for the name.
        final boolean rootOrganization = organization.getParentId().equals(decodeString(22562, -22514));
        CellPair cellPair = FormFields.createCellPair(
                decodeString(22537, -8075), organization.getEmail(), 255, 255,
                bundle.getString(decodeString(22608, -10614)),
                bundle.getString(decodeString(22614, -8731)));
        cellPair.getInput().setReadOnly(rootOrganization).setClass(decodeString(22581, -9541));
        cellPair.localize(bundle);
        final Div div = createSectionDiv();
        div.addElement(cellPair.toElement());
        return div;
    }

    /**
     * Unlike the state, city, web and fax rows, the phone row is wrapped in its own section div
     * because it is placed directly in the enrollment section.
     */
    private Element buildPhoneField(ResourceBundle bundle, Organization2 organization) {

        Element row = buildLink(
                decodeString(22540, 31949),
                organization.isPhoneShown(),
                bundle.getString(decodeString(22559, -17831)));
        final Div div = createSectionDiv();
        div.addElement(row);
        return div;
    }

    /**
     * Returned without a wrapper; renderAccessSection puts it into a shared section div.
     */
    private Element buildFaxField(ResourceBundle bundle, Organization2 organization) {

        Element row = buildLink(
                decodeString(22554, 15736),
                organization.isFaxShown(),
                bundle.getString(decodeString(22625, -29953)));
        return row;
    }

    private Element buildWebField(ResourceBundle bundle, Organization2 organization) {

        Element row = buildLink(
                decodeString(22547, 9804),
                organization.isWebShown(),
                bundle.getString(decodeString(22642, 10261)));
        return row;
    }

    private Element buildCityField(ResourceBundle bundle, Organization2 organization) {

        Element row = buildLink(
                decodeString(22613, -27600),
                organization.isCityShown(),
                bundle.getString(decodeString(22624, -14630)));
        return row;
    }

    private Element buildStateField(ResourceBundle bundle, Organization2 organization) {

        Element row = buildLink(
                decodeString(22607, -25023),
                organization.isStateShown(),
                bundle.getString(decodeString(22623, -11395)));
        return row;
    }

    /**
     * Every builder wraps its controls in this div, so changing the class here restyles every
     * section at once.
     */
    private Div createSectionDiv() {

        final Div div = new Div();
        div.setClass(decodeString(22652, -1688));
        return div;
    }

    /**
     * Builds a checkbox field, not a link: the first argument goes to createCheckboxField as its
     * value, the flag as its disabled argument and the bundle text as its id argument.
     */
    private Element buildLink(String value, boolean disabled, String id) {

        Element html = HtmlFactory.createCheckboxField(value, disabled, id).toElement();
        return html;
    }

    private Element buildCompanyField(
            Organization2 organization,
            ViewContext pageContext,
            Map<String, UserName> companyDetails) {

        // Passes decoded window name, field key and title key, and the organization's company id
        // as the value to preselect.
        Element companyField = buildUserPicker(
                pageContext,
                decodeString(22561, -27512),
                decodeString(22548, -10491),
                organization.getCompanyId(),
                decodeString(22648, 12328),
                companyDetails);
        return companyField;
    }

    private Element buildUserPicker(
            ViewContext pageContext,
            String windowName,
            String fieldKey,
            String pkValue,
            String title,
            Map<String, UserName> userTeamLeaders) {

        // The display field name is the field key plus a decoded suffix, so each picker gets a
        // pair of field names derived from one key.
        UserPicker partnerPicker = new UserPicker(
                windowName,
                decodeString(22604, 28291),
                fieldKey,
                fieldKey + decodeString(22572, 28340),
                null,
                false,
                true);

        // A fresh map holding at most one entry, the current selection, is given to the picker
        // field instead of the whole lookup map.
        Map<String, UserName> partnerNames = Maps.newHashMap();
        // A blank id or an id missing from the map leaves the picker without a selection and with
        // an empty names map.
        if (!Validate.isBlank(pkValue)) {
            UserName pn = userTeamLeaders.get(pkValue);
            if (pn != null) {
                partnerPicker.setSelectedIds(Collections.singletonList(pkValue));
                partnerNames.put(pkValue, pn);
            }
        }
        // Registered under the window name so the session can find this picker when its popup
        // posts back.
        pageContext.getUserSession().registerPicker(partnerPicker, windowName);

        // Built from the user service, session, bundle, name format and the one-entry names map,
        // then set to medium size.
        UserPickerField p = new UserPickerField(
                pageContext.getContextManager().getUserService(),
                pageContext.getUserSession(),
                pageContext.getBundle(),
                partnerPicker,
                pageContext.getContextManager().getNameFormat(),
                partnerNames)
                                               .withSize(PickerSize.MEDIUM);
        // The title argument is a bundle key, not display text; it is resolved here.
        p.setLabel(pageContext.getBundle().getString(title));

        return createSectionDiv().addElement(p.generate());
    }

    private Element buildOwnerField(
            Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        ResourceBundle rb = pageContext.getBundle();

        // A configuration setting chooses between a hand-built form row with its own UserPicker
        // and the shared buildUserPicker path.
        if (pageContext.getContextManager().getConfiguration().getOrganizationSettings().isOwnerFormRowEnabled()) {

            // Registered under the same decoded window name as the else branch uses, so either
            // path puts a picker under the same session key.
            UserPicker picker = new UserPicker(
                    decodeString(22628, 15444),
                    decodeString(22604, 28291),
                    decodeString(22550, 583),
                    decodeString(22593, -7899),
                    rb.getString(decodeString(22611, 4284)),
                    false,
                    false);
            pageContext.getUserSession().registerPicker(picker, decodeString(22628, 15444));
            NameFormat nameFormat = pageContext.getContextManager().getNameFormat();
            // Returns an empty name when the record has no name map; otherwise the owner id is
            // looked up and formatted.
            String displayName = userRecord.getUserNames() != null
                    ? nameFormat.formatNameAndPid((UserName) userRecord.getUserNames().get(organization.getOwnerId()))
                    : "";

            StringBuilder formRow = new StringBuilder();

            // When no name could be formatted, the raw owner id is shown instead; the remaining
            // arguments, including 45 and the flags, go to appendFormRow unchanged.
            FormFields.appendFormRow(formRow,
                    pageContext.getBaseUrl(),
                    picker.getScreenName(),
                    decodeString(22530, -26538),
                    picker.getFieldName(),
                    "",
                    picker.getDisplayFieldName(),
                    Validate.isBlank(displayName) ? organization.getOwnerId() : displayName,
                    "",
                    true,
                    rb.getString(decodeString(22611, 4284)),
                    45,
                    false);

            // The label text is the same bundle message passed to the picker as its title.
            final Div ownerContainer = new Div();
            ownerContainer.addElement(new Label().addElement(rb.getString(decodeString(22611, 4284))));
            // The appended form row is placed in the div as raw HTML text.
            final Div ownerData = new Div(formRow.toString());
            ownerContainer.addElement(ownerData);

            return ownerContainer;
        } else {

            // Same window name as the branch above, but the title is passed as a key, which
            // buildUserPicker resolves itself.
            return buildUserPicker(
                    pageContext,
                    decodeString(22628, 15444),
                    decodeString(22593, -7899),
                    organization.getOwnerId(),
                    decodeString(22611, 4284),
                    userRecord.getUserNames());
        }
    }


    /**
     * pkFieldName receives the contact id value itself; it also serves as the key into the
     * record's display names.
     */
    private Element buildPersonField(
            ViewContext pageContext,
            String regularFieldLabel,
            String regularFieldName,
            String pkFieldName,
            UserRecord userRecord) {

        final ResourceBundle rb = pageContext.getBundle();

        Div div = createSectionDiv();
        div.addElement(new Label().addElement(rb.getString(regularFieldLabel)));

        // A blank id gives an empty display name; otherwise the value from getDisplayNames is cast
        // to String.
        PersonChooser partnerTeamLeader = new PersonChooser(
                decodeString(22604, 28291),
                regularFieldName,
                pkFieldName,
                Validate.isBlank(pkFieldName) ? "" : (String) userRecord.getDisplayNames().get(pkFieldName),
                rb.getString(decodeString(22654, -20596)),
                pageContext.getBaseUrl());

        div.addElement(partnerTeamLeader.generate());

        return div;
    }

    private Element buildPrimaryContactField(
            Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        // Each contact builder differs only in its decoded label key, decoded field name and the
        // contact id it reads.
        Element contact = buildPersonField(
                pageContext,
                decodeString(22528, -30525),
                decodeString(22535, 31537),
                organization.getPrimaryContactId(),
                userRecord);
        return contact;
    }

    private Element buildSecondaryContactField(
            Organization2 organization,
            ViewContext pageContext,
            UserRecord userRecord) {

        Element contact = buildPersonField(
                pageContext,
                decodeString(22570, 4807),
                decodeString(22644, -12824),
                organization.getSecondaryContactId(),
                userRecord);
        return contact;
    }

    private Element buildNoteField(ResourceBundle rb, Organization2 organization) {

        final boolean rootOrganization = organization.getParentId().equals(decodeString(22562, -22514));
        // The note input becomes read-only under the same parent id test as email and title; 85 is
        // passed as the size argument.
        CellPair note = FormFields.createCellPair(
                decodeString(22635, 1773),
                organization.getNote(),
                85,
                rb.getString(decodeString(22588, 16488)));
        note.getInput().setReadOnly(rootOrganization).setClass(decodeString(22581, -9541));
        return createSectionDiv().addElement(note.toElement());
    }

    private Element buildTitleField(ResourceBundle rb, Organization2 organization) {

        final boolean rootOrganization = organization.getParentId().equals(decodeString(22562, -22514));
        CellPair title = FormFields.createCellPair(
                decodeString(22568, -2937),
                organization.getTitle(),
                255,
                rb.getString(decodeString(22646, 5333)));
        title.getInput().setReadOnly(rootOrganization).setClass(decodeString(22581, -9541));
        return createSectionDiv().addElement(title.toElement());
    }

    private Element buildDescriptionField(ResourceBundle rb, Organization2 organization) {

        // Unlike note and title, the description input is never made read-only.
        final CellPair description = FormFields.createCellPair(decodeString(22601, -30094),
                organization.getDescription(), 200,
                rb.getString(decodeString(22576, 13654)));
        description.getInput().setClass(decodeString(22581, -9541));
        return createSectionDiv().addElement(description.toElement());
    }

    private Element buildMobileContactField(
            Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        // Shown only when the mobile feature check in renderDetailsSection passes, as are the fax,
        // email and web contact pickers.
        Element contact = buildPersonField(
                pageContext,
                decodeString(22605, 29233),
                decodeString(22591, 7619),
                organization.getMobileContactId(),
                userRecord);
        return contact;
    }

    private Element buildFaxContactField(
            Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        Element contact = buildPersonField(
                pageContext,
                decodeString(22594, -20479),
                decodeString(22616, -7714),
                organization.getFaxContactId(),
                userRecord);
        return contact;
    }

    private Element buildEmailContactField(
            Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        Element contact = buildPersonField(
                pageContext,
                decodeString(22691, -257),
                decodeString(22631, -7214),
                organization.getEmailContactId(),
                userRecord);
        return contact;
    }

    private Element buildWebContactField(
            Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        Element contact = buildPersonField(
                pageContext,
                decodeString(22534, 9828),
                decodeString(22533, -11175),
                organization.getWebContactId(),
                userRecord);
        return contact;
    }

    @Override
    public String renderEnrollmentPolicySection(ViewContext pageContext, UserRecord userRecord) {

        Organization2 organization = userRecord.getOrganization();
        ResourceBundle rb = pageContext.getBundle();
        Div div = new Div();

        Label label = new Label();
        label.addElement(rb.getString(decodeString(22553, 9829)));
        label.setClass(decodeString(22617, 10097));
        div.addElement(label);

        RadioGroup logoRadios = new RadioGroup();

        // The inherit option is offered only to non-root organizations; all three options share
        // one decoded group name.
        if (!organization.isRoot()) {
            logoRadios.add(
                    new RadioOption(
                            decodeString(22602, -25582),
                            decodeString(22615, 15432),
                            TemplateMode.Inherit.getValue(),
                            organization.getTemplateMode().equals(TemplateMode.Inherit),
                            pageContext.getBundle().getString(decodeString(22640, -16822))));
        }

        // A root organization whose mode is Inherit has no inherit option to show, so the
        // no-template option is checked in its place.
        boolean noTemplate = organization.getTemplateMode().equals(TemplateMode.NoTemplate);
        if (organization.isRoot() && organization.getTemplateMode().equals(TemplateMode.Inherit)) {
            noTemplate = true;
        }

        // In every other case this option is checked only when the mode is NoTemplate.
        logoRadios.add(
                new RadioOption(
                        decodeString(22638, 26724),
                        decodeString(22615, 15432),
                        TemplateMode.NoTemplate.getValue(),
                        noTemplate,
                        pageContext.getBundle().getString(decodeString(22582, -28942))));

        logoRadios.add(
                new RadioOption(
                        decodeString(22636, 4086),
                        decodeString(22615, 15432),
                        TemplateMode.ApplyTemplate.getValue(),
                        organization.getTemplateMode().equals(TemplateMode.ApplyTemplate),
                        pageContext.getBundle().getString(decodeString(22536, 29229))));

        // The radios come before the template chooser, whose visibility depends on whether the
        // mode is ApplyTemplate.
        div.addElement(logoRadios.generate());
        div.addElement(buildTemplateChooser(rb, organization, pageContext, userRecord));

        Details dialog = new Details(
                new H3(rb.getString(decodeString(22641, 14156))).toString(),
                div);
        return dialog.generate();
    }

    private Element buildTemplateChooser(ResourceBundle rb, Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        Div templateDiv = createSectionDiv();

        // Uses the same decoded id as DETAILS_ID.
        templateDiv.setID(decodeString(22633, -7017));
        // A decoded format string is filled with one of two decoded values, picked by whether the
        // mode is ApplyTemplate, and set as an attribute; this is where the initial state of the
        // chooser is set.
        templateDiv.addAttribute(decodeString(22655, 18610),
                String.format(decodeString(22651, -3969),
                organization.getTemplateMode().equals(TemplateMode.ApplyTemplate)
                        ? decodeString(22609, 7665) : decodeString(22541, -4120)));

        Element logo = buildLogoUploadField(rb, organization, pageContext, userRecord);
        // The upload field is added as markup text rather than as an element.
        templateDiv.addElement(logo.toString());

        Div identifierField = createSectionDiv();
        CellPair cellPair = FormFields.createCellPair(
                decodeString(22571, -26278),
                organization.getLogoIdentifier(),
                200,
                rb.getString(decodeString(22643, -2885)));
        // The logo identifier input is left editable, unlike the read-only upload inputs.
        cellPair.getInput().setReadOnly(false).setClass(decodeString(22581, -9541));

        identifierField.addElement(cellPair.toElement());
        templateDiv.addElement(identifierField);

        return templateDiv;
    }

    private Element buildLogoUploadField(ResourceBundle rb, Organization2 organization, ViewContext pageContext, UserRecord userRecord) {

        // The upload key and form id decode to the same value, as in buildUrlField, but from a
        // different slot, so the two upload settings have different session keys.
        String uniqueObjectIndex = decodeString(22539, -10290);
        String formId = decodeString(22539, -10290);
        String actionUrl = decodeString(22604, 28291);
        UploadSetting uu = new UploadSetting(uniqueObjectIndex);
        boolean isCopied = false;

        uu.setActionUrl(actionUrl);
        // The target field is the hidden input built below, which has the same decoded name and
        // id, so an upload can write the new logo image id into it.
        uu.setTargetField(decodeString(22598, 4893));
        uu.setObjectIndex(uniqueObjectIndex);
        uu.setCopied(isCopied);
        uu.setActive(true);
        // Registered before the markup is built so the button's request can find this setting by
        // its key.
        pageContext.getUserSession().registerUpload(uniqueObjectIndex, uu);

        Div div = createSectionDiv();

        // A null logo image id is written as an empty value so the hidden input is present in
        // every case.
        Input logoImageId = FormFields.createHiddenInput(
                decodeString(22598, 4893),
                organization.getLogoImageId() == null ? "" : organization.getLogoImageId());

        logoImageId.setID(decodeString(22598, 4893));
        div.addElement(logoImageId);

        // The file name input shows the record's logo file name, or empty when null, and passes
        // null help text.
        CellPair cellPair = FormFields.createCellPair(
                uniqueObjectIndex,
                userRecord.getLogoFileName() == null ? "" : userRecord.getLogoFileName(),
                255, 50,
                rb.getString(decodeString(22630, 7265)),
                (String) null);
        cellPair.getInput().setReadOnly(true);
        div.addElement(cellPair.toElement());
        div.addElement(FormFields.createLinkButton(
                pageContext.getBaseUrl() + decodeString(22690, -8055) + uniqueObjectIndex,
                rb.getString(decodeString(22620, -23466)),
                true,
                decodeString(22555, -1935)));

        // Built the same way as the upload button in buildUrlField, but given a decoded id so
        // scripts can find it.
        Button button = FormFields.createButton(
                formId,
                uniqueObjectIndex,
                rb.getString(decodeString(22552, -13573)),
                true,
                actionUrl);
        button.setTitle(rb.getString(decodeString(22627, 7094)));
        button.setID(decodeString(22565, -15640));
        div.addElement(button);

        return div;
    }

    // Decodes the string at the slot derived from id, caching the result
    private static String decodeString(int id, int seed) {
        // Maps an id to a table slot by XOR with 0x5822 and keeping the low 16 bits; for example
        // id 22546 is 0x5812, and 0x5812 ^ 0x5822 gives slot 0x30, which is 48. The slot must be
        // below 130, the size of both tables.
        int slot = (id ^ 0x5822) & 0xffff;
        // Each slot is decoded only once; later calls reuse the cached string, so the seed matters
        // only on the first call for that slot.
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int shift;
            // The low byte of the first encoded character selects a shift from this table; the
            // default branch covers the one value left, 255.
            switch (chars[0] & 0xff) {
                case 0: shift = 77; break;
                case 1: shift = 111; break;
                case 2: shift = 196; break;
                case 3: shift = 26; break;
                case 4: shift = 216; break;
                case 5: shift = 152; break;
                case 6: shift = 171; break;
                case 7: shift = 219; break;
                case 8: shift = 182; break;
                case 9: shift = 139; break;
                case 10: shift = 76; break;
                case 11: shift = 167; break;
                case 12: shift = 213; break;
                case 13: shift = 32; break;
                case 14: shift = 19; break;
                case 15: shift = 68; break;
                case 16: shift = 211; break;
                case 17: shift = 131; break;
                case 18: shift = 41; break;
                case 19: shift = 104; break;
                case 20: shift = 0; break;
                case 21: shift = 97; break;
                case 22: shift = 145; break;
                case 23: shift = 21; break;
                case 24: shift = 240; break;
                case 25: shift = 12; break;
                case 26: shift = 249; break;
                case 27: shift = 40; break;
                case 28: shift = 94; break;
                case 29: shift = 234; break;
                case 30: shift = 90; break;
                case 31: shift = 221; break;
                case 32: shift = 112; break;
                case 33: shift = 220; break;
                case 34: shift = 165; break;
                case 35: shift = 209; break;
                case 36: shift = 138; break;
                case 37: shift = 159; break;
                case 38: shift = 59; break;
                case 39: shift = 79; break;
                case 40: shift = 47; break;
                case 41: shift = 244; break;
                case 42: shift = 118; break;
                case 43: shift = 193; break;
                case 44: shift = 114; break;
                case 45: shift = 226; break;
                case 46: shift = 53; break;
                case 47: shift = 247; break;
                case 48: shift = 51; break;
                case 49: shift = 28; break;
                case 50: shift = 161; break;
                case 51: shift = 95; break;
                case 52: shift = 241; break;
                case 53: shift = 175; break;
                case 54: shift = 14; break;
                case 55: shift = 191; break;
                case 56: shift = 103; break;
                case 57: shift = 148; break;
                case 58: shift = 173; break;
                case 59: shift = 2; break;
                case 60: shift = 113; break;
                case 61: shift = 238; break;
                case 62: shift = 96; break;
                case 63: shift = 242; break;
                case 64: shift = 31; break;
                case 65: shift = 233; break;
                case 66: shift = 224; break;
                case 67: shift = 212; break;
                case 68: shift = 188; break;
                case 69: shift = 117; break;
                case 70: shift = 250; break;
                case 71: shift = 228; break;
                case 72: shift = 110; break;
                case 73: shift = 253; break;
                case 74: shift = 52; break;
                case 75: shift = 5; break;
                case 76: shift = 61; break;
                case 77: shift = 78; break;
                case 78: shift = 24; break;
                case 79: shift = 6; break;
                case 80: shift = 101; break;
                case 81: shift = 245; break;
                case 82: shift = 1; break;
                case 83: shift = 198; break;
                case 84: shift = 45; break;
                case 85: shift = 72; break;
                case 86: shift = 129; break;
                case 87: shift = 239; break;
                case 88: shift = 127; break;
                case 89: shift = 164; break;
                case 90: shift = 98; break;
                case 91: shift = 30; break;
                case 92: shift = 248; break;
                case 93: shift = 199; break;
                case 94: shift = 223; break;
                case 95: shift = 183; break;
                case 96: shift = 172; break;
                case 97: shift = 251; break;
                case 98: shift = 232; break;
                case 99: shift = 123; break;
                case 100: shift = 184; break;
                case 101: shift = 137; break;
                case 102: shift = 210; break;
                case 103: shift = 236; break;
                case 104: shift = 169; break;
                case 105: shift = 33; break;
                case 106: shift = 180; break;
                case 107: shift = 214; break;
                case 108: shift = 254; break;
                case 109: shift = 176; break;
                case 110: shift = 91; break;
                case 111: shift = 154; break;
                case 112: shift = 230; break;
                case 113: shift = 49; break;
                case 114: shift = 235; break;
                case 115: shift = 63; break;
                case 116: shift = 64; break;
                case 117: shift = 229; break;
                case 118: shift = 16; break;
                case 119: shift = 206; break;
                case 120: shift = 69; break;
                case 121: shift = 100; break;
                case 122: shift = 186; break;
                case 123: shift = 102; break;
                case 124: shift = 8; break;
                case 125: shift = 163; break;
                case 126: shift = 23; break;
                case 127: shift = 170; break;
                case 128: shift = 62; break;
                case 129: shift = 157; break;
                case 130: shift = 22; break;
                case 131: shift = 120; break;
                case 132: shift = 10; break;
                case 133: shift = 109; break;
                case 134: shift = 58; break;
                case 135: shift = 153; break;
                case 136: shift = 37; break;
                case 137: shift = 48; break;
                case 138: shift = 93; break;
                case 139: shift = 44; break;
                case 140: shift = 57; break;
                case 141: shift = 150; break;
                case 142: shift = 136; break;
                case 143: shift = 143; break;
                case 144: shift = 106; break;
                case 145: shift = 190; break;
                case 146: shift = 105; break;
                case 147: shift = 84; break;
                case 148: shift = 9; break;
                case 149: shift = 205; break;
                case 150: shift = 56; break;
                case 151: shift = 140; break;
                case 152: shift = 125; break;
                case 153: shift = 177; break;
                case 154: shift = 231; break;
                case 155: shift = 185; break;
                case 156: shift = 178; break;
                case 157: shift = 134; break;
                case 158: shift = 108; break;
                case 159: shift = 187; break;
                case 160: shift = 194; break;
                case 161: shift = 158; break;
                case 162: shift = 151; break;
                case 163: shift = 82; break;
                case 164: shift = 201; break;
                case 165: shift = 89; break;
                case 166: shift = 42; break;
                case 167: shift = 227; break;
                case 168: shift = 115; break;
                case 169: shift = 107; break;
                case 170: shift = 144; break;
                case 171: shift = 38; break;
                case 172: shift = 54; break;
                case 173: shift = 166; break;
                case 174: shift = 179; break;
                case 175: shift = 181; break;
                case 176: shift = 218; break;
                case 177: shift = 168; break;
                case 178: shift = 130; break;
                case 179: shift = 202; break;
                case 180: shift = 141; break;
                case 181: shift = 133; break;
                case 182: shift = 200; break;
                case 183: shift = 192; break;
                case 184: shift = 67; break;
                case 185: shift = 119; break;
                case 186: shift = 255; break;
                case 187: shift = 121; break;
                case 188: shift = 149; break;
                case 189: shift = 29; break;
                case 190: shift = 25; break;
                case 191: shift = 215; break;
                case 192: shift = 75; break;
                case 193: shift = 34; break;
                case 194: shift = 15; break;
                case 195: shift = 20; break;
                case 196: shift = 203; break;
                case 197: shift = 88; break;
                case 198: shift = 3; break;
                case 199: shift = 87; break;
                case 200: shift = 35; break;
                case 201: shift = 116; break;
                case 202: shift = 246; break;
                case 203: shift = 208; break;
                case 204: shift = 217; break;
                case 205: shift = 142; break;
                case 206: shift = 126; break;
                case 207: shift = 80; break;
                case 208: shift = 55; break;
                case 209: shift = 207; break;
                case 210: shift = 243; break;
                case 211: shift = 43; break;
                case 212: shift = 146; break;
                case 213: shift = 122; break;
                case 214: shift = 73; break;
                case 215: shift = 174; break;
                case 216: shift = 66; break;
                case 217: shift = 85; break;
                case 218: shift = 13; break;
                case 219: shift = 147; break;
                case 220: shift = 92; break;
                case 221: shift = 18; break;
                case 222: shift = 71; break;
                case 223: shift = 135; break;
                case 224: shift = 99; break;
                case 225: shift = 128; break;
                case 226: shift = 189; break;
                case 227: shift = 70; break;
                case 228: shift = 81; break;
                case 229: shift = 252; break;
                case 230: shift = 132; break;
                case 231: shift = 36; break;
                case 232: shift = 204; break;
                case 233: shift = 162; break;
                case 234: shift = 27; break;
                case 235: shift = 17; break;
                case 236: shift = 195; break;
                case 237: shift = 46; break;
                case 238: shift = 225; break;
                case 239: shift = 222; break;
                case 240: shift = 160; break;
                case 241: shift = 83; break;
                case 242: shift = 124; break;
                case 243: shift = 65; break;
                case 244: shift = 155; break;
                case 245: shift = 60; break;
                case 246: shift = 39; break;
                case 247: shift = 11; break;
                case 248: shift = 237; break;
                case 249: shift = 86; break;
                case 250: shift = 74; break;
                case 251: shift = 197; break;
                case 252: shift = 50; break;
                case 253: shift = 156; break;
                case 254: shift = 7; break;
                default: shift = 4; break;
            }
            // The seed's low byte, less the shift and wrapped into 0 to 255, starts the key for
            // even positions; a seed is masked first, so negatives work, and seed -256 gives
            // 0xFF00, a low byte of 0 and a high byte of 255.
            int low = (seed & 0xff) - shift;
            if (low < 0) {
                low += 256;
            }
            // The second byte of the seed's low 16 bits, less the shift and wrapped the same way,
            // starts the key for odd positions.
            int high = ((seed & 0xffff) >>> 8) - shift;
            if (high < 0) {
                high += 256;
            }
            // Even and odd positions use separate keys; after each character the key is rotated
            // right by 3 within eight bits and XORed with the decoded character, so a key of 6
            // rotates to 192 before the XOR.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interned so that repeated keys and names share one String instance.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    // Builds the encoded string table from the packed chunks
    static {
        // Builds up to 130 encoded entries; more chunks than that would run past the end of the
        // array.
        String[] table = new String[130];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each chunk is preceded by one character that gives its length; the first length is given
        // here and the rest are read from the data.
        char chunkLength = '\n';
        // Starts at -1 so the increment before each substring steps past the length character to
        // the chunk's first character.
        int index = -1;
        label1:
        while (true) {
            // Chunks read in the first pass are unmasked with this key; chunks in the second pass
            // use 169.
            int key = 193;
            index++;
            String chunk = data.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    // The mask depends on position modulo 7 and is XORed with the pass key, so
                    // each chunk is unmasked with a repeating seven-value pattern.
                    switch (pos % 7) {
                        case 0: mask = 115; break;
                        case 1: mask = 182; break;
                        case 2: mask = 250; break;
                        case 3: mask = 51; break;
                        case 4: mask = 6; break;
                        case 5: mask = 105; break;
                        default: mask = 70; break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String decoded = new String(chars).intern();
                // Stage -1 handles the first data string and stage 0 the second; the stage decides
                // what happens when the data runs out.
                switch (stage) {
                    case 0:
                        // Second pass: the entry is stored, and while data remains the next length
                        // is read and the switch breaks to the line that reads the next chunk with
                        // key 169.
                        table[count++] = decoded;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            break;
                        }
                        // When the second data string is used up, the tables are published and the
                        // three constants are decoded; this must happen after both arrays are
                        // assigned.
                        encodedStrings = table;
                        decodedStrings = new String[130];
                        HEADER_KEY = decodeString(22578, -11152);
                        FOOTER_KEY = decodeString(22590, -15644);
                        DETAILS_ID = decodeString(22633, -7017);
                        break label1;
                    default:
                        // First pass: while data remains, the next length is read and the outer
                        // loop restarts with key 193 and stage -1.
                        table[count++] = decoded;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            continue label1;
                        }
                        // When the first data string runs out, the second one is loaded with a
                        // starting chunk length of 33 ('!'), and control falls through to the
                        // second-pass read.
                        data = "";
                        dataLength = data.length();
                        chunkLength = '!';
                        index = -1;
                        break;
                }
                // Reached after the first pass ends or after each stored second-pass chunk; it
                // moves past the length character and reads the next chunk in stage 0.
                key = 169;
                index++;
                chunk = data.substring(index, index + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Holds the encoded entries, indexed by the slot computed in decodeString.
     */
    private static final String[] encodedStrings;

    /**
     * Filled lazily by decodeString, one slot at a time, as each string is first needed.
     */
    private static final String[] decodedStrings;

}
