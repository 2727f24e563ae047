/*
 * Edits one localized translation of a catalog course item, taking nearly all input from request
 * parameters whose names come from a string table built in the static initializer and decoded on
 * demand by decryptString. Catalog items are looked up in the session bundle cache first, then the
 * catalog repository, then Course.fetch, and most methods re-read the entry id parameter to find
 * the same item again. Validation methods check field lengths and catalog or language-service
 * permissions, and throw LocalizedException on the first failure. processActions, submitEdit and
 * cancelEdit hand work to the EditMode resolved from the request. saveFields copies posted values
 * onto ItemFields and may switch its handler and launcher, while formatLabel renders the matching
 * HTML fragment. The request, session, connection and permissions fields belong to the superclass
 * and are shared by every method here.
 */
package com.lorlator.moduleeditor;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.catalog.CatalogSecurity;
import com.lorlator.appl.catalog.ErrorMessageBuilder;
import com.lorlator.appl.catalog.WarningMessageBuilder;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.repository.CatalogRepository;
import com.lorlator.content.Bucket;
import com.lorlator.content.Content;
import com.lorlator.core.ContextManager;
import com.lorlator.core.handler.ItemHandlerRegistry;
import com.lorlator.dao.appl.course.CourseInfoLoader;
import com.lorlator.dao.appl.course.CourseLoader;
import com.lorlator.dao.order.FieldLimits;
import com.lorlator.dao.order.ItemFields;
import com.lorlator.dao.order.LearningObjectTranslation;
import com.lorlator.launch.ContentLauncher;
import com.lorlator.launch.FieldDefinition;
import com.lorlator.launch.FieldHandler;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.ContextHelper;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.PaymentForm;
import com.lorlator.view.edit.ActionItem;
import com.lorlator.view.edit.EditView;
import com.lorlator.view.edit.EditViewImpl;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Module editor.
 */
public class ModuleEditor extends AbstractEditor<LearningObjectTranslation, LanguageBundleService> {

    /**
     * Built once per editor. canEdit checks in the validate methods and isAllowed, and the
     * listener lookup in getActions, all go through this instance.
     */
    private final LanguageBundleService languageManager;

    /**
     * super(context) runs before the field is built, so getUserContext() sees an initialized
     * superclass when its result is passed to the service.
     */
    public ModuleEditor(final TransactionContext context) {
        super(context);
        languageManager = new LanguageBundleService(context.getConnection(), context.getIDManager(),
                context.getContextManager().getCatalogService(), context.getUserSession(), context.getContextManager()
                        .getBundleService(), getUserContext());
    }

    @Override
    public LanguageBundleService getLanguageManager() {
        return languageManager;
    }

    /**
     * isAllowed also checks MODULE_EDITOR directly, but only on the path where isNotBlankEntry()
     * is true.
     */
    @Override
    public AccessRight getAccessRight() {
        return AccessRight.MODULE_EDITOR;
    }

    /**
     * The requested id decides which constructor argument is filled. "42" gives entryId 42 and
     * courseId null, while "abc" gives courseId "abc" and entryId null.
     */
    @Override
    public LearningObjectTranslation createEntry() throws LocalizedException {

        // The flag is read once on entry, so a change during the loop below has no effect on it.
        final boolean enabled = FlowFlags.isHalted();
        boolean newEnabled = enabled;

        String courseId = null;
        Integer entryId = null;
        // isNotNumeric relies on Integer.parseInt, so "12.5", null, or a value past
        // Integer.MAX_VALUE counts as non-numeric and is kept as a course id string.
        if (isNotNumeric(getRequestedId())) {
            courseId = getRequestedId();
        } else {
            // This parse cannot fail, because isNotNumeric has just parsed the same string
            // successfully.
            entryId = Integer.parseInt(getRequestedId());
        }

        final LearningObjectTranslation entry = new LearningObjectTranslation(null,
                getEntryId(), courseId, false, entryId, getCurrentUser());

        entry.setDisplayTitle(getTitleParam());
        final Course catalogItem = findCatalogItem(getEntryId());
        // Listeners are told about the new translation only for items on the home page. Other
        // pages get the entry with no notification.
        if (catalogItem.getNavPage() == NavPage.homePage) {
            for (final CourseItem listener : catalogItem.getListenerMap().values()) {
                listener.translationsAdded(Collections.singletonList(entry));
                // When the halted flag was true on entry, only the first listener in the map's
                // iteration order is notified.
                if (newEnabled) break;
            }
        }

        return entry;

    }

    /**
     * Goes straight to the course's own translation for the current locale. Unlike findLocalized,
     * it does not look in the session bundle cache first.
     */
    @Override
    public LearningObjectTranslation findEntry() {

        final Course c = findCatalogItem(getEntryId());
        final LearningObjectTranslation entry = c.getTranslation(getLocaleId());
        return entry;

    }

    /**
     * The result always has ten buckets: baseParam first, then text for heading, summary, details
     * and notes, lists for keywords and links via toParamSet, maps for field and option values via
     * toParams, and the catalog id last.
     */
    @Override
    public Bucket[] buildParams(final LearningObjectTranslation entry) {
        final boolean newEnabled = FlowFlags.isHalted();
        final Bucket[] buckets = new Bucket[]{
                baseParam,
                new Bucket(decryptString(5944, 882), Content.text(entry.getHeading())),
                new Bucket(decryptString(5935, 18117), Content.text(entry.getSummary())),
                new Bucket(decryptString(5936, -195), Content.text(entry.getDetails())),
                new Bucket(decryptString(5919, -13460), Content.text(entry.getNotes())),
                new Bucket(decryptString(5932, 30914), toParamSet(entry.getKeywords())),
                new Bucket(decryptString(5934, 24739), toParamSet(entry.getLinks())),
                new Bucket(decryptString(5931, 12924), toParams(entry.getFieldValues())),
                new Bucket(decryptString(5913, -28017), toParams(entry.getOptionValues())),
                new Bucket(decryptString(5899, 26439), Content.text(entry.getCatalogId()))
        };
        // The trace is written only when FlowFlags.isHalted() was true at the start of the call.
        // The buckets are identical either way.
        if (newEnabled) {
            ViewContext.trace(decryptString(5920, -32599));
        }
        return buckets;
    }

    @Override
    public EditView<LearningObjectTranslation, LanguageBundleService, ModuleEditor> createView(final LearningObjectTranslation entry) {
        final Course catalogItem = findCatalogItem(getEntryId());
        return new EditViewImpl(entry, catalogItem, getEditMode(), isAllowed(entry), this);
    }

    @Override
    public boolean processActions(final LearningObjectTranslation entry) throws LocalizedException {
        boolean result = false;
        final boolean inverseEnabled = FlowFlags.isHalted();
        boolean mangledInverse = inverseEnabled;
        // Walks the EditMode constants to find the one equal to the mode resolved from the
        // request. A null mode matches nothing, and no mode is applied.
        for (final EditMode mode : EditMode.values()) {
            if (getEditMode() != null && getEditMode().equals(mode)) {
                // When the flag parameter is set, the mode's reset is skipped and apply works on
                // the state as it stands.
                if (!isFlagSet()) {
                    mode.reset(this);
                }
                // apply reports whether it changed anything, and only the matched mode can make
                // the result true.
                if (mode.apply(this, entry)) {
                    result = true;
                }
                break;
            }
            // When the halted flag was true on entry, the scan stops after the first constant
            // whether or not it matched.
            if (mangledInverse) {
                break;
            }
        }
        // The modifying user is recorded even when no mode matched and the result is false.
        entry.setModifiedBy(getCurrentUser());
        return result;
    }

    /**
     * Only the session bundle cache is updated, keyed by the entry id parameter. Nothing is
     * written to the database here.
     */
    @Override
    public void setTitle(final String newTitle) {
        getSession().getBundleCache().updateTitle(getEntryId(), newTitle);
    }

    /**
     * Relies on getEditMode() resolving to a mode for the current request parameters.
     */
    @Override
    public void submitEdit() throws LocalizedException {
        getEditMode().submit(this);
    }

    @Override
    public void cancelEdit() throws LocalizedException {
        // Uses the same mode that processActions calls reset on when the flag parameter is absent.
        getEditMode().reset(this);
    }

    /**
     * Returns null unless isNotBlankEntry() is false. Otherwise returns the part of the stored
     * value before the first separator, or the whole value if there is no separator. String.split
     * treats the separator as a regular expression.
     */
    public String getSplitKey() {
        String result = null;
        if (!isNotBlankEntry()) {
            final String[] parts = getStoredValue().split(decryptString(5928, -241));
            result = parts[0];
        }
        return result;
    }

    /**
     * Runs two checks. When the item requires a title, the field must be present and no longer
     * than getMaxLength(). Then, whether or not it is required, a present field must fit
     * FieldLimits.FIELD. For example, with a configured maximum of 100 and a FIELD limit of 255, a
     * 150-character value fails only when a title is required, and 300 characters always fails.
     */
    public void validateTitle() throws LocalizedException {
        final Course catalogItem = findCatalogItem(getEntryId());
        // The split key names the field parameter. It may be null, in which case getFieldParam
        // looks up the prefix followed by the text null.
        final String key = getSplitKey();
        if (catalogItem.isTitleRequired()) {
            if (Validate.isNull(getFieldParam(key))) {
                throw new LocalizedException(decryptString(5914, -17859));
            }
            if (getFieldParam(key).length() > getMaxLength()) {
                // The bundle pattern receives the configured maximum as its first argument.
                throw new LocalizedException(MessageFormat
                        .format(
                                getPage().getBundle().getString(decryptString(5933, -11226)),
                                getMaxLength()));
            }
        }

        final Integer maxLength = FieldLimits.FIELD.getLimit();
        if (!Validate.isNull(getFieldParam(key))) {
            if (getFieldParam(key).length() > maxLength) {
                throw new LocalizedException(decryptString(5891, 30209));
            }
        }
    }

    public void validateCatalog() throws LocalizedException {
        // The check uses a null name, so it covers the catalog entry as a whole.
        // validateCatalogName repeats it with the split key.
        final boolean access = CatalogSecurity.CatalogPermissionChecker.isPermitted(
                getUserContext(), getEntryId(), null);
        if (!access) {
            throw new LocalizedException(decryptString(5902, -16468));
        }
    }

    public void validateCatalogName() throws LocalizedException {
        // Same permission check as validateCatalog, narrowed by the key taken from the stored
        // value.
        final boolean access = CatalogSecurity.CatalogPermissionChecker.isPermitted(
                getUserContext(), getEntryId(), getSplitKey());
        if (!access) {
            throw new LocalizedException(decryptString(5975, 23666));
        }
    }

    public void validateEntry() throws LocalizedException {
        // Checks edit rights on the current locale's translation with no name. isAllowed makes the
        // same call on its non-blank path.
        final boolean access = getLanguageManager().canEdit(findEntry(),
                null);
        if (!access) {
            throw new LocalizedException(decryptString(5930, 25385));
        }
    }

    public void validateEntryName() throws LocalizedException {
        // Same as validateEntry but scoped to the split key, matching the check isAllowed makes on
        // its other path.
        final boolean access = getLanguageManager().canEdit(findEntry(),
                getSplitKey());
        if (!access) {
            throw new LocalizedException(decryptString(5948, -1640));
        }
    }

    public void validateLengths() throws LocalizedException {
        final boolean enabled = FlowFlags.isRunning();
        // validateCommon runs first, so its errors take precedence over the length errors below.
        validateCommon();

        boolean newEnabled = enabled;
        final Integer keyMax = FieldLimits.DESCRIPTION.getLimit();
        if (!Validate.isNull(getDescription())) {
            if (getDescription().length() > keyMax) {
                throw new LocalizedException(decryptString(5943, 26504));
            }
        }

        final Integer valueMax = FieldLimits.SUBTITLE.getLimit();
        if (!Validate.isNull(getSubtitle())) {
            if (getSubtitle().length() > valueMax) {
                // Uses the same message entry as the FieldLimits.FIELD check in validateTitle.
                throw new LocalizedException(decryptString(5891, 30209));
            }
        }

        final Integer localeMax = FieldLimits.LOCALE.getLimit();
        // Each submitted locale value is checked against the LOCALE limit, and null values are
        // skipped.
        for (final String locale : getLocaleValues()) {
            if (!Validate.isNull(locale)) {
                if (locale.length() > localeMax) {
                    throw new LocalizedException(decryptString(5949, 4054));
                }
            }
            // When FlowFlags.isRunning() was false on entry, only the first locale value is
            // checked.
            if (!newEnabled) break;
        }
    }

    /**
     * Checks every submitted link value against the LINK limit and throws on the first one that is
     * too long.
     */
    public void validateValues() throws LocalizedException {
        final boolean enabled = FlowFlags.isHalted();
        final Integer maxLength = FieldLimits.LINK.getLimit();
        boolean newEnabled = enabled;
        for (final String val : getLinkValues()) {
            if (!Validate.isNull(val)) {
                if (val.length() > maxLength) {
                    throw new LocalizedException(decryptString(5910, 16951));
                }
            }
            // When the halted flag was true on entry, only the first link value is checked.
            if (newEnabled) break;
        }
    }

    public ViewMode getViewMode() {
        String vm = request.getStringParameter(decryptString(5941, 31370));
        // A missing or blank parameter falls back to VIEW.
        if (Validate.isBlank(vm)) {
            vm = ViewMode.VIEW.name();
        }
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name that is
        // not a ViewMode constant.
        return ViewMode.valueOf(vm);
    }

    public String getFieldParam(final String name) {
        // The parameter name is a fixed prefix followed by the given name. A null name is
        // concatenated as the text null.
        return request.getStringParameter(decryptString(5917, -27758) + name);
    }

    public String getOptionParam(final String name) {
        // Works like getFieldParam, but with a different prefix for option parameters.
        return request.getStringParameter(decryptString(5915, -28031) + name);
    }

    @Override
    public String getTitleParam() {
        return request.getStringParameter(decryptString(5903, -5052));
    }

    public String getCourseId() {
        return request.getStringParameter(decryptString(5974, 2251));
    }

    public String getDescription() {
        return request.getStringParameter(decryptString(5922, -22354));
    }

    public String getSubtitle() {
        return request.getStringParameter(decryptString(5938, -21492));
    }

    public List<String> getLocaleValues() {
        // Copies the values into a new mutable ArrayList, so callers can change the list without
        // touching the request.
        return Lists.newArrayList(request.getUtf8ParameterValues(decryptString(5950, -5551)));
    }

    public List<String> getLinkValues() {
        // Copies the link values into a new ArrayList. validateValues checks this list against the
        // LINK limit.
        return Lists.newArrayList(request.getUtf8ParameterValues(decryptString(5889, -4268)));
    }

    @SuppressWarnings("unchecked")
    public List<String> filterItems(final List<String> rawList) {
        // The filter is given this editor, so it can read the same request state as the other
        // methods.
        return CollectionUtil.filter(rawList, new ModuleTitleFilter(this));
    }

    @Override
    public int getMaxLength() {
        // Read from application configuration on every call. validateTitle uses it only for items
        // that require a title.
        return getApplication().getConfiguration().getModuleConfiguration().getMaxTitleLength();
    }

    @Override
    public ContextHelper getRequestHelper() {
        return ContextHelper.of(request);
    }

    public String getEntryId() {
        // Read from the request on every call. Because so many methods call it, they all resolve
        // the same catalog item within one request.
        return request.getStringParameter(decryptString(5940, -17203));
    }

    /**
     * The session cache is tried only when a session exists. Any miss, including a missing
     * session, falls through to loadCatalogItem.
     */
    public Course findCatalogItem(final String id) {
        Course catalogItem = null;
        if (session != null) {
            catalogItem = session.getBundleCache().getItem(connection, id);
        }
        if (catalogItem == null) {
            catalogItem = loadCatalogItem(id);
        }
        return catalogItem;
    }

    /**
     * Tries the application's catalog repository when one is configured, then falls back to
     * Course.fetch on the same connection.
     */
    public Course loadCatalogItem(final String id) {
        Course catalogItem = null;
        final CatalogRepository catalog = getApplication().getCatalogRepository();
        if (catalogItem == null && catalog != null) {
            catalogItem = catalog.findItem(connection, id);
        }
        if (catalogItem == null) {
            catalogItem = Course.fetch(connection, id);
        }
        return catalogItem;
    }

    public CourseInfoLoader createCourseReader() {
        // Returns a new loader on the database connection each time.
        return new CourseInfoLoader(getDbConnection());
    }

    /**
     * These are the same two parameters that saveFields reads as the minimum and maximum.
     */
    public void validateNumericParams() throws LocalizedException {
        validatePositiveInt(decryptString(5945, -25254));
        validatePositiveInt(decryptString(5894, -8334));
    }

    /**
     * An absent or blank parameter is accepted. "7" passes, "0" or "-3" raises the first message,
     * and "abc" raises the second.
     */
    private void validatePositiveInt(final String param) throws LocalizedException {
        final String val = request.getStringParameter(param);
        if (StringUtils.isNotBlank(val)) {
            if (NumberUtils.isNumber(val)) {
                if (Integer.parseInt(val) <= 0) {
                    throw new LocalizedException(decryptString(5888, 11736));
                }
            } else {
                throw new LocalizedException(decryptString(5924, -27745));
            }
        }
    }

    /**
     * Returns false straight away unless the catalog item is a CourseDetails. Otherwise it copies
     * posted values onto origFields and ORs each difference into the result. Each request value
     * defaults to the current field value, so an absent parameter leaves that field unchanged. For
     * example, with a current minimum of 1, no posted minimum keeps 1 with no change, while a
     * posted 3 sets 3 and makes the result true.
     */
    public boolean saveFields(final ItemFields origFields,
                              final boolean updateCourseDetails) throws LocalizedException {
        final boolean enabled = FlowFlags.isHalted();
        final Course catalogItem = findCatalogItem(getEntryId());
        boolean saveEnabled = enabled;
        if (!(catalogItem instanceof CourseDetails)) {
            return false;
        }
        boolean result = false;

        final CourseDetails courseDetails = (CourseDetails) catalogItem;
        final boolean regFlag = request.getYnParameter(decryptString(5926, -7137));
        final boolean certFlag = request.getYnParameter(decryptString(5937, -25548));
        // Defaults to the current URL, so the null-safe comparison below sees a change only when a
        // different URL was posted.
        final String def = request.getStringParameter(decryptString(5918, -10829),
                origFields.getDefinition().url);
        final int min = request.getIntParameter(decryptString(5945, -25254),
                origFields.getMinimum());
        final int max = request.getIntParameter(decryptString(5894, -8334),
                origFields.getMaximum());
        final boolean paymentFlag = request.getYnParameter(decryptString(5916, 10500));

        result |= origFields.isRegistrationRequired() != regFlag;
        origFields.setRegistrationRequired(regFlag);

        result |= origFields.isCertificateEnabled() != certFlag;
        origFields.setCertificateEnabled(certFlag);

        if (!StringUtils.equals(def, origFields.getDefinition().url)) {
            final FieldDefinition oldDef = origFields.getDefinition();
            // Builds a replacement definition that copies every attribute from the old one except
            // the URL. Later type assignments then go to this new object.
            origFields.setDefinition(new FieldDefinition(def, oldDef.title, oldDef.width,
                    oldDef.height, oldDef.windowOptions, oldDef.parameters, oldDef.target, oldDef.mode,
                    oldDef.version, oldDef.type));
            result = true;
        }

        result |= origFields.getMinimum() != min;
        origFields.setMinimum(min);

        result |= origFields.getMaximum() != max;
        origFields.setMaximum(max);

        // defType defaults to the current definition type, and requestType defaults to defType.
        // When neither parameter is posted, no type change is detected.
        final int defType = request.getIntParameter(decryptString(5929, 24158),
                origFields.getDefinition().type);
        final ItemHandlerRegistry registry = CourseDetails.getHandlerRegistry(courseDetails.getNavPage());
        final int requestType = request.getIntParameter(decryptString(5939, 4124),
                defType);
        // The handler belongs to the type posted as defType, not to the requested type.
        final FieldHandler handler = registry.getHandler(defType);
        final boolean typeChanged = defType != requestType;
        ContentLauncher launcher = null;
        boolean paymentHandler = false;
        result |= typeChanged;
        final ContextManager contextManager = request.getContextManager();
        // The type is switched only when course details are being updated, the current handler is
        // selectable or external, the type actually differs, and the item is not on the catalog
        // page. Every other case takes the else branch.
        if (updateCourseDetails && (handler.isSelectable() || handler.isExternal())
                && requestType != defType && courseDetails.getNavPage() != NavPage.catalogPage) {
            final FieldHandler newHandler = registry.getHandler(requestType);
            // The new handler must be selectable, or the requested type must be 14. Any other
            // handler raises IllegalArgumentException.
            if (newHandler.isSelectable()
                    || requestType == 14) {
                final ContentLauncher newLauncher = newHandler
                        .createLauncher(contextManager.getLaunchSettings().getLaunchContext());
                // The definition type changes only after the new launcher reports itself available
                // for this connection and object pool. The setters above have already modified
                // origFields before either exception is thrown.
                if (newLauncher.isAvailable(request.getConnection(),
                        request.getPermittedObjectPool())) {
                    origFields.getDefinition().type = requestType;
                    launcher = newLauncher;
                    paymentHandler = newHandler.supportsPayment();
                } else {
                    throw new LocalizedException(
                            new ErrorMessageBuilder().build(getMessageContext()));
                }
            } else {
                throw new IllegalArgumentException(decryptString(5946, -794));
            }
        } else {
            // Loads the original launcher for the current type before the type is overwritten, so
            // the comparison below measures against the launcher in use.
            if (origFields.getLauncher() == null) {
                origFields.setLauncher(CourseDetails.getFieldHandler(origFields.getDefinition().type, catalogItem.getNavPage())
                        .loadLauncher(getDbConnection(), getEntryId(), origFields.getDefinition()));
            }
            origFields.getDefinition().type = requestType;
            launcher = handler.createCourseLauncher(request, courseDetails.getId());
            // Whether the launcher changed is judged by the parameter text that each launcher
            // renders.
            result |= saveFieldChanged(courseDetails, origFields.getLauncher(), launcher);
            paymentHandler = handler.supportsPayment();
        }

        // The payment flag is compared and stored only when the chosen handler supports payment.
        // The course details are updated as well only when updateCourseDetails is true.
        if (paymentHandler) {
            result |= origFields.isPaymentRequired(getDbConnection()) != paymentFlag;
            origFields.setPaymentRequired(paymentFlag);
            if (updateCourseDetails) {
                courseDetails.setPaymentEnabled(paymentFlag);
            }
        }

        // The new launcher is stored only if it accepts the course. The result is returned only
        // when the halted flag was false on entry. Every other outcome ends in the warning
        // exception.
        if (launcher.checkCourse(request, courseDetails)) {
            origFields.setLauncher(launcher);
            if (!saveEnabled) {
                return result;
            }
        }
        throw new LocalizedException(new WarningMessageBuilder().create(getMessageContext()));
    }

    /**
     * Both launchers render their parameters with the same trailing argument into separate
     * builders. Any textual difference counts as a change, including a difference only in
     * parameter order.
     */
    private boolean saveFieldChanged(final CourseDetails courseDetails,
                                     final ContentLauncher origLauncher,
                                     final ContentLauncher newLauncher) {
        final StringBuilder origParams = new StringBuilder();
        origLauncher.appendParams(request, courseDetails, origParams,
                decryptString(5921, 31166));
        final StringBuilder newParams = new StringBuilder();
        newLauncher.appendParams(request, courseDetails, newParams,
                decryptString(5921, 31166));
        return !StringUtils.equals(origParams.toString(), newParams.toString());
    }

    public CourseLoader getCourseLoader(final String courseId) {
        // Returns a new loader on the database connection each call.
        return new CourseLoader(getDbConnection());
    }

    public String getStoredValue() {
        // Falls back to the entry id parameter when no stored value is posted.
        final String storedUrl = request.getStringParameter(decryptString(5925, -17370),
                getEntryId());
        return storedUrl;
    }

    public boolean isNotBlankEntry() {
        // Reads the same parameter, with the same default, as getStoredValue.
        return !request.getStringParameter(decryptString(5925, -17370), getEntryId())
                .contains("");
    }

    public List<ActionItem> getViewActions(final NavPage position) {
        // Passes the blank flag, the current translation, the language service and the split key,
        // so the action list follows the same two-path rules as isAllowed.
        return ActionItem.forPosition(position, isNotBlankEntry(),
                findEntry(), getLanguageManager(), getSplitKey());
    }

    public EditMode getEditMode() {
        // Resolved again from the mode parameter and the blank flag on every call, so repeated
        // calls during one request give the same mode only while those inputs stay the same.
        return EditMode.resolve(request.getStringParameter(decryptString(5927, 8565)),
                isNotBlankEntry(), this);
    }

    /**
     * Builds an HTML fragment for the entry's launch settings. The item must be a CourseDetails,
     * because the cast raises ClassCastException for any other Course type. saveFields reads the
     * hidden type field written first as defType.
     */
    public String formatLabel(final LearningObjectTranslation entry, final ViewContext page, final Course c) {
        final StringBuilder label = new StringBuilder();
        label.append(HtmlUtil.hiddenInput(decryptString(5929, 24158), entry.getFields().getDefinition().type));
        label.append(decryptString(5909, 28348));
        final CourseDetails courseDetails = (CourseDetails) c;
        final FieldHandler handler = CourseDetails
                .getFieldHandler(entry.getFields().getDefinition().type, courseDetails.getNavPage());
        final ContextManager contextManager = page.getContextManager();
        // Creates the launcher when it has not been loaded yet. The appendParams call below needs
        // a launcher in every case.
        if (entry.getFields().getLauncher() == null) {
            entry.getFields().setLauncher(
                    createFieldLauncher(getDbConnection(), entry.getFields().getDefinition(), getEntryId(),
                            c.getNavPage()));
        }

        // The editor section is shown for selectable handlers, and for external handlers only when
        // an external provider is configured.
        if (handler.isSelectable()
                || (handler.isExternal() && contextManager.getSettings().getExternalProvider().isPresent())) {
            final String courseId = request.getStringParameter(decryptString(5908, 9705));
            CourseDetails
                    .getHandlerRegistry(c.getNavPage())
                    .appendEditor(label, page.getLocale(), contextManager,
                            entry.getFields(),
                            page.getContextManager().getAssignment(page.assignmentId().orNull(), request.getConnection()),
                            courseDetails.getNavPage(), courseId);
            label.append(headerRow(formatCourseMessage(c, page.getLocale())));
            label.append(decryptString(5895, 11340));
        }
        // Launcher parameters are always rendered, using the same trailing argument that
        // saveFieldChanged uses, so the form and the change check produce the same text.
        entry.getFields().getLauncher().appendParams(request, courseDetails, label,
                decryptString(5921, 31166));
        // The payment section appears only for handlers that support payment. Its form spans both
        // columns, like headerRow.
        if (handler.supportsPayment()) {
            final Boolean paid = entry.getFields().isPaymentRequired(connection);
            final PaymentForm paymentForm = new PaymentForm(courseDetails,
                    request.getContextManager().getCurrencyFormat(),
                    page.getBundle(), request.getContextManager().getSiteSettings());
            label.append(headerRow(page
                    .getResourceString(decryptString(5897, -11882))));
            final Element paymentFormContent = paymentForm.render(paid);
            final TR paymentRow = new TR(new TD(paymentFormContent).setColSpan(2));
            label.append(paymentRow);
        }
        label.append(decryptString(5907, -8445));
        return label.toString();
    }

    public LearningObjectTranslation findLocalized(final Course catalogItem,
                                                   final String locale) {
        // The session cache's translation for the locale takes precedence. The course's own
        // translation is used only when the cache has none.
        LearningObjectTranslation localizable = getSession().getBundleCache().getTranslations(catalogItem
                .getId()).get(locale);
        if (localizable == null) {
            localizable = catalogItem.getTranslation(locale);
        }
        return localizable;
    }

    private String formatCourseMessage(final Course catalogItem, final Locale locale) {
        // The bundle is loaded for the given locale, and the course title for that locale fills
        // the first placeholder. A missing title is formatted as the text null.
        final ResourceBundle bundle = BundleLoader.load(locale);
        final CourseDetails course = (CourseDetails) catalogItem;
        final String courseTitle = course.getLocalizedTitle().get(locale);
        final String result = MessageFormat.format(
                bundle.getString(decryptString(5896, -31110)),
                courseTitle);
        return result;
    }

    private TR headerRow(final String label) {
        // Header cells span two columns, matching the payment row in formatLabel.
        return new TR(new TD(label).setColSpan(2).setClass(
                decryptString(5890, 7058)));
    }

    /**
     * Turns each map entry into a text bucket, in the map's iteration order. An empty map gives an
     * empty Content map.
     */
    public Content toParams(final Map<String, String> urlValues) {
        final boolean enabled = FlowFlags.isRunning();
        final List<Bucket> buckets = Lists.newArrayList();
        boolean newEnabled = enabled;
        for (final Map.Entry<String, String> keyVal : urlValues.entrySet()) {
            buckets.add(new Bucket(keyVal.getKey(), Content
                    .text(keyVal.getValue())));
            // When FlowFlags.isRunning() was false on entry, only the first map entry is
            // converted.
            if (!newEnabled) break;
        }
        return Content.map(buckets);
    }

    private Content toParamSet(final List<String> urls) {
        // Lists.transform returns a lazy view, so the transformer runs whenever an element is
        // read, not once here.
        return Content.list(Lists.transform(urls,
                new ParamTransformer(this)));
    }

    private boolean isNotNumeric(final String value) {
        // Any string that Integer.parseInt accepts counts as numeric, including a leading sign.
        try {
            Integer.parseInt(value);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public boolean isFlagSet() {
        // When this flag is set, processActions skips the mode's reset before applying it.
        return request.getYnParameter(decryptString(5893, 16892));
    }

    public ContentLauncher createFieldLauncher(final Connection conn,
                                               final FieldDefinition fieldDef, final String courseId,
                                               final NavPage nodePosition) {
        // The handler is chosen by the definition's type and the navigation page, which is the
        // same lookup saveFields uses to load the original launcher.
        return CourseDetails.getFieldHandler(fieldDef.type, nodePosition).loadLauncher(
                conn, courseId, fieldDef);
    }

    @Override
    public void updateBundle(final LearningObjectTranslation entry) {
        // Does nothing when the session cache already holds a translation for this item and
        // locale, so an existing cached translation is never replaced.
        if (getSession().getBundleCache().getTranslations(entry.getItemId()).get(entry.getLocaleCode()) == null) {
            final Course catalogItem = session.getBundleCache().getItem(connection, entry.getItemId());
            // The item comes only from the session cache. A cache miss leaves the bundle
            // unchanged, with no fallback to the repository.
            if (catalogItem != null) {
                catalogItem.setLanguageBundle(entry.getLocaleCode(), entry);
            }
        }
    }

    @Override
    public boolean isAllowed(final LearningObjectTranslation entry) {
        // The blank-entry flag selects the rule. One path needs MODULE_EDITOR plus edit rights
        // with no name. The other needs MODULE_SESSION_EDITOR plus edit rights scoped to the split
        // key, which getSplitKey computes only on this path.
        if (isNotBlankEntry()) {
            if (!permissions.hasAccess(AccessRight.MODULE_EDITOR)) {
                return false;
            }
            final boolean allowed = getLanguageManager().canEdit(entry, null);
            if (!allowed) {
                return false;
            }
        } else {
            if (!permissions.hasAccess(AccessRight.MODULE_SESSION_EDITOR)) {
                return false;
            }
            final boolean allowed = getLanguageManager().canEdit(entry,
                    getSplitKey());
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    public List<CourseItem> getActions(
            final LearningObjectTranslation entry) {
        // Delegates to the language service, which returns the listeners for the given
        // translation.
        return getLanguageManager().getListeners(entry);
    }

    /**
     * Decodes an entry of the string table, caching the result.
     */
    private static String decryptString(
            final int stringKey,
            final int seed
    ) {
        // The table index is the key XORed with a fixed constant and kept to 16 bits. The first
        // call for an index decodes and interns the text, and later calls return the cached copy.
        final int sk = (stringKey ^ 0x1717) & 0xffff;
        if (STRING_CACHE[sk] == null) {

            final char[] src = STRING_TABLE[sk].toCharArray();

            int magic = 60;
            // The low byte of the first encoded character selects a starting value. All 256 byte
            // values have a case.
            switch (src[0] & 0xff) {
                case 0:
                    magic = 94;
                    break;
                case 1:
                    magic = 134;
                    break;
                case 2:
                    magic = 136;
                    break;
                case 3:
                    magic = 215;
                    break;
                case 4:
                    magic = 116;
                    break;
                case 5:
                    magic = 24;
                    break;
                case 6:
                    magic = 148;
                    break;
                case 7:
                    magic = 76;
                    break;
                case 8:
                    magic = 95;
                    break;
                case 9:
                    magic = 32;
                    break;
                case 10:
                    magic = 50;
                    break;
                case 11:
                    magic = 112;
                    break;
                case 12:
                    magic = 20;
                    break;
                case 13:
                    magic = 19;
                    break;
                case 14:
                    magic = 13;
                    break;
                case 15:
                    magic = 123;
                    break;
                case 16:
                    magic = 59;
                    break;
                case 17:
                    magic = 205;
                    break;
                case 18:
                    magic = 179;
                    break;
                case 19:
                    magic = 207;
                    break;
                case 20:
                    magic = 171;
                    break;
                case 21:
                    magic = 128;
                    break;
                case 22:
                    magic = 177;
                    break;
                case 23:
                    magic = 161;
                    break;
                case 24:
                    magic = 57;
                    break;
                case 25:
                    magic = 212;
                    break;
                case 26:
                    magic = 75;
                    break;
                case 27:
                    magic = 254;
                    break;
                case 28:
                    magic = 91;
                    break;
                case 29:
                    magic = 119;
                    break;
                case 30:
                    magic = 84;
                    break;
                case 31:
                    magic = 221;
                    break;
                case 32:
                    magic = 66;
                    break;
                case 33:
                    magic = 201;
                    break;
                case 34:
                    magic = 114;
                    break;
                case 35:
                    magic = 176;
                    break;
                case 36:
                    magic = 139;
                    break;
                case 37:
                    magic = 183;
                    break;
                case 38:
                    magic = 100;
                    break;
                case 39:
                    magic = 166;
                    break;
                case 40:
                    magic = 61;
                    break;
                case 41:
                    magic = 10;
                    break;
                case 42:
                    magic = 153;
                    break;
                case 43:
                    magic = 216;
                    break;
                case 44:
                    magic = 121;
                    break;
                case 45:
                    magic = 127;
                    break;
                case 46:
                    magic = 101;
                    break;
                case 47:
                    magic = 237;
                    break;
                case 48:
                    magic = 133;
                    break;
                case 49:
                    magic = 40;
                    break;
                case 50:
                    magic = 214;
                    break;
                case 51:
                    magic = 165;
                    break;
                case 52:
                    magic = 80;
                    break;
                case 53:
                    magic = 15;
                    break;
                case 54:
                    magic = 9;
                    break;
                case 55:
                    magic = 17;
                    break;
                case 56:
                    magic = 46;
                    break;
                case 57:
                    magic = 18;
                    break;
                case 58:
                    magic = 118;
                    break;
                case 59:
                    magic = 196;
                    break;
                case 60:
                    magic = 106;
                    break;
                case 61:
                    magic = 174;
                    break;
                case 62:
                    magic = 8;
                    break;
                case 63:
                    magic = 39;
                    break;
                case 64:
                    magic = 142;
                    break;
                case 65:
                    magic = 240;
                    break;
                case 66:
                    magic = 180;
                    break;
                case 67:
                    magic = 158;
                    break;
                case 68:
                    magic = 228;
                    break;
                case 69:
                    magic = 150;
                    break;
                case 70:
                    magic = 157;
                    break;
                case 71:
                    magic = 16;
                    break;
                case 72:
                    magic = 6;
                    break;
                case 73:
                    magic = 152;
                    break;
                case 74:
                    magic = 45;
                    break;
                case 75:
                    magic = 67;
                    break;
                case 76:
                    magic = 225;
                    break;
                case 77:
                    magic = 244;
                    break;
                case 78:
                    magic = 69;
                    break;
                case 79:
                    magic = 31;
                    break;
                case 80:
                    magic = 126;
                    break;
                case 81:
                    magic = 103;
                    break;
                case 82:
                    magic = 172;
                    break;
                case 83:
                    magic = 51;
                    break;
                case 84:
                    magic = 200;
                    break;
                case 85:
                    magic = 151;
                    break;
                case 86:
                    magic = 26;
                    break;
                case 87:
                    magic = 217;
                    break;
                case 88:
                    magic = 235;
                    break;
                case 89:
                    magic = 137;
                    break;
                case 90:
                    magic = 185;
                    break;
                case 91:
                    magic = 140;
                    break;
                case 92:
                    magic = 163;
                    break;
                case 93:
                    magic = 55;
                    break;
                case 94:
                    magic = 102;
                    break;
                case 95:
                    magic = 78;
                    break;
                case 96:
                    magic = 236;
                    break;
                case 97:
                    magic = 68;
                    break;
                case 98:
                    magic = 195;
                    break;
                case 99:
                    magic = 29;
                    break;
                case 100:
                    magic = 145;
                    break;
                case 101:
                    magic = 238;
                    break;
                case 102:
                    magic = 52;
                    break;
                case 103:
                    magic = 109;
                    break;
                case 104:
                    magic = 219;
                    break;
                case 105:
                    magic = 192;
                    break;
                case 106:
                    magic = 48;
                    break;
                case 107:
                    magic = 47;
                    break;
                case 108:
                    magic = 155;
                    break;
                case 109:
                    magic = 107;
                    break;
                case 110:
                    magic = 43;
                    break;
                case 111:
                    magic = 138;
                    break;
                case 112:
                    magic = 198;
                    break;
                case 113:
                    magic = 34;
                    break;
                case 114:
                    magic = 44;
                    break;
                case 115:
                    magic = 223;
                    break;
                case 116:
                    magic = 213;
                    break;
                case 117:
                    magic = 30;
                    break;
                case 118:
                    magic = 182;
                    break;
                case 119:
                    magic = 234;
                    break;
                case 120:
                    magic = 83;
                    break;
                case 121:
                    magic = 144;
                    break;
                case 122:
                    magic = 22;
                    break;
                case 123:
                    magic = 162;
                    break;
                case 124:
                    magic = 65;
                    break;
                case 125:
                    magic = 25;
                    break;
                case 126:
                    magic = 38;
                    break;
                case 127:
                    magic = 131;
                    break;
                case 128:
                    magic = 73;
                    break;
                case 129:
                    magic = 77;
                    break;
                case 130:
                    magic = 247;
                    break;
                case 131:
                    magic = 0;
                    break;
                case 132:
                    magic = 186;
                    break;
                case 133:
                    magic = 168;
                    break;
                case 134:
                    magic = 2;
                    break;
                case 135:
                    magic = 167;
                    break;
                case 136:
                    magic = 187;
                    break;
                case 137:
                    magic = 124;
                    break;
                case 138:
                    magic = 245;
                    break;
                case 139:
                    magic = 56;
                    break;
                case 140:
                    magic = 211;
                    break;
                case 141:
                    magic = 160;
                    break;
                case 142:
                    magic = 11;
                    break;
                case 143:
                    magic = 251;
                    break;
                case 144:
                    magic = 87;
                    break;
                case 145:
                    magic = 135;
                    break;
                case 146:
                    magic = 58;
                    break;
                case 147:
                    magic = 71;
                    break;
                case 148:
                    magic = 242;
                    break;
                case 149:
                    magic = 202;
                    break;
                case 150:
                    magic = 146;
                    break;
                case 151:
                    magic = 204;
                    break;
                case 152:
                    magic = 93;
                    break;
                case 153:
                    magic = 218;
                    break;
                case 154:
                    magic = 27;
                    break;
                case 155:
                    magic = 203;
                    break;
                case 156:
                    magic = 72;
                    break;
                case 157:
                    magic = 250;
                    break;
                case 158:
                    magic = 178;
                    break;
                case 159:
                    magic = 36;
                    break;
                case 160:
                    magic = 41;
                    break;
                case 161:
                    magic = 4;
                    break;
                case 162:
                    magic = 98;
                    break;
                case 163:
                    magic = 53;
                    break;
                case 164:
                    magic = 233;
                    break;
                case 165:
                    magic = 125;
                    break;
                case 166:
                    magic = 248;
                    break;
                case 167:
                    magic = 105;
                    break;
                case 168:
                    magic = 147;
                    break;
                case 169:
                    magic = 154;
                    break;
                case 170:
                    magic = 190;
                    break;
                case 171:
                    magic = 111;
                    break;
                case 172:
                    magic = 54;
                    break;
                case 173:
                    magic = 249;
                    break;
                case 174:
                    magic = 159;
                    break;
                case 175:
                    magic = 70;
                    break;
                case 176:
                    magic = 1;
                    break;
                case 177:
                    magic = 42;
                    break;
                case 178:
                    magic = 14;
                    break;
                case 179:
                    magic = 89;
                    break;
                case 180:
                    magic = 74;
                    break;
                case 181:
                    magic = 206;
                    break;
                case 182:
                    magic = 252;
                    break;
                case 183:
                    magic = 141;
                    break;
                case 184:
                    magic = 224;
                    break;
                case 185:
                    magic = 246;
                    break;
                case 186:
                    magic = 226;
                    break;
                case 187:
                    magic = 120;
                    break;
                case 188:
                    magic = 28;
                    break;
                case 189:
                    magic = 169;
                    break;
                case 190:
                    magic = 63;
                    break;
                case 191:
                    magic = 130;
                    break;
                case 192:
                    magic = 253;
                    break;
                case 193:
                    magic = 96;
                    break;
                case 194:
                    magic = 79;
                    break;
                case 195:
                    magic = 97;
                    break;
                case 196:
                    magic = 173;
                    break;
                case 197:
                    magic = 7;
                    break;
                case 198:
                    magic = 117;
                    break;
                case 199:
                    magic = 99;
                    break;
                case 200:
                    magic = 82;
                    break;
                case 201:
                    magic = 197;
                    break;
                case 202:
                    magic = 170;
                    break;
                case 203:
                    magic = 81;
                    break;
                case 204:
                    magic = 164;
                    break;
                case 205:
                    magic = 175;
                    break;
                case 206:
                    magic = 86;
                    break;
                case 207:
                    magic = 64;
                    break;
                case 208:
                    magic = 5;
                    break;
                case 209:
                    magic = 220;
                    break;
                case 210:
                    magic = 21;
                    break;
                case 211:
                    magic = 222;
                    break;
                case 212:
                    magic = 184;
                    break;
                case 213:
                    magic = 33;
                    break;
                case 214:
                    magic = 229;
                    break;
                case 215:
                    magic = 90;
                    break;
                case 216:
                    magic = 104;
                    break;
                case 217:
                    magic = 85;
                    break;
                case 218:
                    magic = 188;
                    break;
                case 219:
                    magic = 210;
                    break;
                case 220:
                    magic = 149;
                    break;
                case 221:
                    magic = 231;
                    break;
                case 222:
                    magic = 3;
                    break;
                case 223:
                    magic = 199;
                    break;
                case 224:
                    magic = 230;
                    break;
                case 225:
                    magic = 129;
                    break;
                case 226:
                    magic = 110;
                    break;
                case 227:
                    magic = 132;
                    break;
                case 228:
                    magic = 115;
                    break;
                case 229:
                    magic = 122;
                    break;
                case 230:
                    magic = 232;
                    break;
                case 231:
                    magic = 35;
                    break;
                case 232:
                    magic = 191;
                    break;
                case 233:
                    magic = 241;
                    break;
                case 234:
                    magic = 227;
                    break;
                case 235:
                    magic = 108;
                    break;
                case 236:
                    magic = 181;
                    break;
                case 237:
                    magic = 113;
                    break;
                case 238:
                    magic = 194;
                    break;
                case 239:
                    magic = 239;
                    break;
                case 240:
                    magic = 243;
                    break;
                case 241:
                    magic = 143;
                    break;
                case 242:
                    magic = 156;
                    break;
                case 243:
                    magic = 193;
                    break;
                case 244:
                    magic = 12;
                    break;
                case 245:
                    magic = 49;
                    break;
                case 246:
                    magic = 62;
                    break;
                case 247:
                    magic = 189;
                    break;
                case 248:
                    magic = 92;
                    break;
                case 249:
                    magic = 23;
                    break;
                case 250:
                    magic = 88;
                    break;
                case 251:
                    magic = 208;
                    break;
                case 252:
                    magic = 37;
                    break;
                case 253:
                    magic = 209;
                    break;
                case 254:
                    magic = 255;
                    break;
                case 255:
                    magic = 60;
                    break;
            }

            // The two running keys start as the seed's low and high bytes minus the starting
            // value, wrapped into 0 to 255. For example, a byte of 10 minus 20 gives -10, which
            // becomes 246.
            int b = (seed & 0xff) - magic;
            if (b < 0) {
                b += 256;
            }
            int e = ((seed & 0xffff) >>> 8) - magic;
            if (e < 0) {
                e += 256;
            }
            // Even positions use the first key and odd positions the second. After each XOR, that
            // key is rotated right by three bits within a byte and mixed with the character just
            // produced, so every output depends on the earlier ones in its lane.
            for (int i = 0; i < src.length; i++) {
                if (i % 2 == 0) {
                    src[i] = (char) (src[i] ^ b);
                    b = (((b >>> 3) | (b << (8 - 3))) ^ src[i]) & 0xff;
                } else {
                    src[i] = (char) (src[i] ^ e);
                    e = (((e >>> 3) | (e << (8 - 3))) ^ src[i]) & 0xff;
                }
            }

            // Interning lets equal parameter names share one String instance across callers.
            STRING_CACHE[sk] = new String(src).intern();
        }
        return STRING_CACHE[sk];
    }

    /**
     * Each public constant is decoded with the same key and seed as the getter that reads the
     * matching parameter, so the constants and the getters always name the same parameters.
     */
    public static final String STORED_VALUE_PARAM;
    public static final String LANGUAGE_PARAM;
    public static final String ENTRY_ID_PARAM;
    public static final String TITLE_PARAM;
    public static final String SECTION_PARAM;
    public static final String MODE_PARAM;
    public static final String COURSE_ID_PARAM;
    public static final String ACTION_PARAM;
    public static final String SUBTITLE_PARAM;
    public static final String SESSION_PARAM;
    public static final String LINK_PARAM;
    public static final String FLAG_PARAM;
    public static final String RETURN_PARAM;
    /**
     * Holds 66 encoded entries, filled once by the static initializer.
     */
    private static final String[] STRING_TABLE;
    /**
     * Sized like the table and indexed the same way. Each slot stays null until decryptString
     * first decodes that entry.
     */
    private static final String[] STRING_CACHE;

    // Decodes the string table: segments of the encoded text, each prefixed by its length.
    static {
        // There are two passes with different masks and initial segment lengths, 3 for the first
        // and the character code of '=' for the second. Each decoded segment becomes the next
        // table entry.
        final String[] table = new String[66];
        int idx = 0;
        String encoded = "";
        int length = ""
                .length();
        int segment = 3;
        int position = -1;
        int mask = 127;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + segment).toCharArray();
            int index = 0;
            do {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 150;
                        break;
                    case 1:
                        key = 237;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 235;
                        break;
                    case 4:
                        key = 67;
                        break;
                    case 5:
                        key = 220;
                        break;
                    default:
                        key = 117;
                        break;
                }
                // Each character is XORed with the pass mask combined with one of seven keys,
                // chosen by the character's position within its segment.
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            table[idx++] = new String(chars).intern();
            // After a segment, the character at the next position gives the length of the
            // following segment. The pass ends when the position reaches the end of the text.
            if ((position += segment) < length) {
                segment = encoded.charAt(position);
                continue;
            }
            // The second pass sets lastPart, so the loop ends after it.
            if (lastPart) {
                break;
            }
            encoded = "";
            length = ""
                    .length();
            segment = '=';
            position = -1;
            mask = 34;
            lastPart = true;
        }
        // Both arrays must be assigned before the decryptString calls below, because decryptString
        // reads them and would fail on null arrays.
        STRING_TABLE = table;
        STRING_CACHE = new String[66];
        COURSE_ID_PARAM = decryptString(5974, 2251);
        ACTION_PARAM = decryptString(5923, 16587);
        SUBTITLE_PARAM = decryptString(5938, -21492);
        SECTION_PARAM = decryptString(5951, -6559);
        TITLE_PARAM = decryptString(5903, -5052);
        STORED_VALUE_PARAM = decryptString(5925, -17370);
        LINK_PARAM = decryptString(5889, -4268);
        MODE_PARAM = decryptString(5900, 17298);
        SESSION_PARAM = decryptString(5901, 3972);
        LANGUAGE_PARAM = decryptString(5912, 30252);
        FLAG_PARAM = decryptString(5893, 16892);
        RETURN_PARAM = decryptString(5892, 19650);
        ENTRY_ID_PARAM = decryptString(5940, -17203);
    }

}
