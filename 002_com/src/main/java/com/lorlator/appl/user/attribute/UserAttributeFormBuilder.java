/*
 * Builds the user-form field set holding up to eight configurable user fields and the
 * attribute-extension fields, and writes submitted values back into the edited user. On display,
 * render calls buildFieldSet, which checks each field index from 1 to 8 against visibility
 * settings and read/write permissions to pick a read-only value, a lookup or text input, or an
 * option list, then appends attribute fields through addAttributeFieldsFull. On submit,
 * applyUpdate calls fillUser, which runs writeAttributes and buildValueMap to check each extension
 * value against the permitted-object pool, raising UserException codes 401 or 402, and then copies
 * writable user fields. Resource keys, SQL fragments and input-name prefixes come from a string
 * table that decodeString decodes lazily, so the static initializer must fill encodedStrings and
 * decodedCache before it sets defaultText and INSTANCE.
 */
package com.lorlator.appl.user.attribute;

import com.google.common.base.Function;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.AttributeDefinition;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAttributeValue;
import com.lorlator.appl.user.UserException;
import com.lorlator.appl.user.UserFieldUtils;
import com.lorlator.adapters.content.ContentConstants;
import com.lorlator.database.QueryExecutor;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.net.UrlDecoder;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.user.SetUser;
import com.lorlator.util.MapUtils;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.ViewContext;
import com.lorlator.view.field.CheckBox;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.component.detail.DetailTable;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Span;

/**
 * Helper class for the user fields and user attribute extensions of user forms.
 */
public class UserAttributeFormBuilder extends AbstractSection {
    /**
     * Shared instance, created as the last step of the static initializer, after the string tables
     * it depends on are ready.
     */
    public static final UserAttributeFormBuilder INSTANCE;

    /**
     * Set during class initialization from table entry 16, which decodeString reaches from the id
     * -16561.
     */
    public static final String defaultText;

    /**
     * Holds the 23 still-encoded entries produced by the static initializer; decodeString indexes
     * it by a value derived from its first argument.
     */
    private static final String[] encodedStrings;
    /**
     * Same 23 slots as encodedStrings; a slot stays null until decodeString first decodes that
     * entry and stores the interned result.
     */
    private static final String[] decodedCache;

    // Unpacks the encoded string table from two length-prefixed blocks.
    static {
        // The loop writes one entry per chunk; together the two blocks must yield no more than 23
        // chunks, or this array overflows.
        String[] strings = new String[23];
        int count = 0;
        String packed = "";
        int length = packed.length();
        // The first chunk is 13 characters long. Each later chunk length is read from the
        // character just before that chunk, and the position++ at the top of the loop skips over
        // that length character.
        char chunkLength = '\r';
        int position = -1;
        // The first block is XORed with key 15 and the second with key 1, each combined with the
        // position-based mask below.
        int key = 15;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters. For example, index 8 gives 8 % 7 = 1,
                // so the mask is 164, and with key 15 the character is XORed with 15 ^ 164 = 171.
                switch (index % 7) {
                    case 0:
                        mask = 201;
                        break;
                    case 1:
                        mask = 164;
                        break;
                    case 2:
                        mask = 235;
                        break;
                    case 3:
                        mask = 206;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 205;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded entries share one String instance.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // There are three outcomes: read the next chunk length, stop after the second block,
            // or switch to the second block.
            if (position < length) {
                chunkLength = packed.charAt(position);
            } else if (lastBlock) {
                break;
            } else {
                // The second block starts again at position -1, with a fixed chunk length of 8 and
                // key 1. lastBlock makes the loop end once this block is used up.
                packed = "";
                length = packed.length();
                chunkLength = '\b';
                position = -1;
                key = 1;
                lastBlock = true;
            }
        }
        // Both arrays must be assigned before decodeString runs on the next line, since it reads
        // them directly.
        encodedStrings = strings;
        decodedCache = new String[23];
        defaultText = decodeString(-16561, -14277);
        // Created last so that the constructor and anything it calls can already use decodeString
        // and defaultText.
        INSTANCE = new UserAttributeFormBuilder();
    }

    /**
     * Wraps the field set from buildFieldSet around pojo. node is cast to Div, so any other
     * element type throws ClassCastException.
     */
    @Override
    public void render(ViewContext context, Element node, User pojo, boolean creating, Map<AttributeKey, Object> params, Map<AttributeKey, String> titles) {
        FieldSet fieldSet = buildFieldSet(context, pojo, creating);
        ((Div) node).addElement(fieldSet);
    }

    /**
     * Editing an existing user always uses the non-creating path, so user fields are copied as
     * well as attributes.
     */
    @Override
    public void applyUpdate(ActionContext context) {
        fillUser(context, false);
    }

    /**
     * Updates the edited user from the request: attribute-extension values first, then, only when
     * not creating, the user fields 1 to 8 that are visible and writable.
     */
    public void fillUser(ActionContext context, boolean creating) {
        // Nothing is written when isDisplayable reports true for the current view mode.
        if (isDisplayable(context.getViewMode())) {
            return;
        }
        ContextManager cm = context.getContextManager();
        Connection conn = context.getConnection();
        User currentUser = context.getCurrentUser();
        User updateBean = context.getEditedUser();
        Function<Integer, String> userValueSupplier = context.getAttributeValueSupplier();
        try {
            writeAttributes(cm, conn, updateBean, currentUser, userValueSupplier);
        } catch (UserException ex) {
            // The error is attached to the attribute field set, with a message looked up by the
            // exception code. Returning here leaves the user fields unchanged whenever attribute
            // validation fails.
            context.addError(AttributeKey.USER_ATTRIBUTES_FIELDSET, SetUser.getErrorMessage(ex.getCode(), context.getBundle()));
            return;
        }

        PermissionManager permissionManager = context.getUserSession().getPermissionManager();

        if (!creating) {
            // The permission name is a decoded prefix followed by the field number. Level 2 is the
            // same level buildFieldSet checks as its write permission, so only fields that were
            // shown as inputs get copied.
            for (int i = 1; i <= 8; i++) {
                if (cm.getSettings().isUserFieldVisible(i)) {
                    boolean canUpdate = permissionManager.hasPermission(conn, decodeString(-16545, 14907) + i, UserFieldUtils.getObjectType(i), 2);
                    if (canUpdate) {
                        String data;
                        // When id lookup is enabled, the submitted value is URL-decoded before it
                        // is stored; otherwise the raw request value is stored.
                        if (cm.getSettings().isUserFieldIdEnabled(i)) {
                            data = UrlDecoder.decode(context.getUserField(i));
                        } else {
                            data = context.getUserField(i);
                        }
                        updateBean.setUserField(i, data);
                    }
                }
            }
        }
    }

    /**
     * Replaces all attribute values in one call. If buildValueMap throws, setAttributeValues is
     * never reached and updateBean keeps its previous attribute values.
     */
    public final void writeAttributes(ContextManager cm, Connection conn,
                                 User updateBean, User currentUser, Function<Integer, String> userValueSupplier) throws UserException {
        updateBean.setAttributeValues(buildValueMap(cm, conn, updateBean, currentUser, userValueSupplier));
    }

    /**
     * For each field index, a shared StringBuilder collects the markup of one of two blocks. In
     * edit mode the first block needs !canWrite and the second needs canWrite, so at most one of
     * them runs. In creation mode only the first block can run.
     */
    private FieldSet buildFieldSet(ViewContext context, User data, boolean creation) {
        ResourceBundle bundle = context.getBundle();
        ContextManager cm = context.getContextManager();
        boolean enablePrimaryOrganization = cm.getSettings().getOrganizationSettings().isPrimaryOrganizationEnabled();

        FieldSet fs = FormFields.createFieldSet(bundle.getString(decodeString(-16546, -25837)));
        PermissionManager permissionManager = context.getUserSession().getPermissionManager();
        Connection conn = ((TransactionContext) context).getConnection();

        for (int i = 1; i <= 8; i++) {
            boolean fieldVisible = cm.getSettings().isUserFieldVisible(i);
            boolean fieldIdEnabled = cm.getSettings().isUserFieldIdEnabled(i);
            String currentFieldValue = data.getUserField(i);
            // The permission name is built from the same decoded prefix and index that fillUser
            // uses, so display and update check the same permissions.
            String name = decodeString(-16545, 14907) + i;
            ObjectType objectType = UserFieldUtils.getObjectType(i);
            boolean canRead = permissionManager.hasPermission(conn, name, objectType, 1);
            boolean canWrite = permissionManager.hasPermission(conn, name, objectType, 2);
            StringBuilder append = new StringBuilder();
            // Example: when editing with canRead true and canWrite false, the label and read-only
            // value are shown. When editing with canWrite true, this block is skipped and the
            // input block below runs. When creating, either permission is enough for the read-only
            // view.
            if (fieldVisible && ((creation && (canRead || canWrite)) || (!creation && !canWrite && canRead) )) {
                // The label text is a resource key made of a decoded prefix plus the field number.
                fs.addElement(new Label().addElement(bundle.getString(decodeString(-16557, 29845) + i)));

                appendValue(context, append, ((TransactionContext) context).getConnection(), i, fieldIdEnabled, currentFieldValue);
                fs.addElement(append.toString());
            }
            if (fieldVisible && !creation && canWrite) {
                // With primary organization enabled, appendInput renders the input and this branch
                // adds no label. Otherwise the label's for attribute uses the same name prefix
                // plus index as the text input in appendOptions, so it targets that input.
                if (enablePrimaryOrganization) {
                    appendInput(context, append, ((TransactionContext) context).getConnection(), i, fieldIdEnabled, currentFieldValue, 1000);

                } else {
                    fs.addElement(new Label().setFor(decodeString(-16549, -11716) + i).addElement(bundle.getString(decodeString(-16557, 29845) + i)));
                    appendOptions(append, ((TransactionContext) context).getConnection(), i, fieldIdEnabled, currentFieldValue, 1000);
                }

                fs.addElement(append.toString());
            }

        }
        // Attribute fields come after the eight user fields. The creation flag is passed on as the
        // edit argument.
        addAttributeFields(fs, context.getBundle(), context, data, creation);
        return fs;
    }

    /**
     * Appends a read-only rendering of one user-field value. With id lookup enabled, a query built
     * from decoded fragments, the field id and the value finds the display text, and
     * ResultCallback writes it into buffer. Otherwise the value is HTML-escaped inside a span.
     */
    private void appendValue(ViewContext context, StringBuilder buffer, Connection connection, int fieldId, boolean fieldIdEnabled, String value) {
        if (fieldIdEnabled) {
            // Each single quote in value is doubled so that the value stays inside a quoted SQL
            // literal.
            String sql = decodeString(-16551, -29450) + fieldId + decodeString(-16567, 9955) + fieldId + decodeString(-16556, -29690) + StringUtils.replace(value, "'", "''") + "";
            QueryExecutor.execute(decodeString(-16550, 28245), connection, sql, new ResultCallback(this, buffer));
        } else {
            buffer.append(new Span(StringEscapeUtils.escapeHtml4(value)));
        }
    }

    /**
     * Appends an editable control for one user field: the lookup input from UserFieldUtils when id
     * lookup is enabled, or else a text field.
     */
    private void appendInput(ViewContext context, StringBuilder buffer, Connection connection, int fieldId, boolean fieldIdEnabled, String value, int width) {
        if (fieldIdEnabled) {
            UserFieldUtils.appendLookupInput(context.getContextManager(), connection,
                    context.getBaseUrl(), context.getUserSession(),
                    context.getBundle(), buffer, value, fieldId + 2,  decodeString(-16566, 7257)
                    , fieldId, null, false);
        } else {
            // The input name is the decoded prefix plus the field id, matching the name the label
            // in buildFieldSet points at. A null value becomes an empty field, and the resource
            // key for the label uses the same prefix as buildFieldSet.
            buffer.append(FormFields.createTextField(decodeString(-16549, -11716) + fieldId, value == null ? "" : value, width, 50, context.getResourceString(decodeString(-16557, 29845) + fieldId)).getElement());
        }
    }

    /**
     * Appends either a select-style list or a plain text input for one user field. The query is
     * built in both cases but is used only when enabled is true.
     */
    public static final void appendOptions(StringBuilder buffer, Connection connection, int fieldId, boolean enabled, String value, int width) {
        String sql = decodeString(-16558, 12693) + fieldId + decodeString(-16563, 26623) + fieldId + decodeString(-16560, 15762);
        if (enabled) {
            // The option markup from queryOptions is placed between decoded opening text, which
            // ends with the field id, and decoded closing text. A null value is passed as an empty
            // string when marking the selected option.
            buffer.append(decodeString(-16553, -22836) + fieldId + "");
            for (Option o : FormFields.queryOptions(connection, sql, value == null ? "" : value)) {
                buffer.append(o);
            }
            buffer.append(decodeString(-16547, -20150));
        } else {
            // When disabled, only the bare input element is appended, with an empty label and the
            // same name prefix as appendInput.
            buffer.append(FormFields.createTextField(decodeString(-16549, -11716) + fieldId, value == null ? "" : value, width, 50, "").getInput());
        }
    }

    /**
     * Delegates with isReadOnly false and isShowAll true. As a result, each permitted attribute is
     * shown as a select or checkbox, and the summary detail table is never generated.
     */
    public void addAttributeFields(FieldSet fs, ResourceBundle bundle, ViewContext context, User data, boolean edit) {
        addAttributeFieldsFull(fs, bundle, context, data, edit, false, true);
    }

    /**
     * Adds one control per attribute extension the assigned user is permitted to see. Extensions
     * with options become selects, those without become checkboxes. Depending on isReadOnly and
     * isShowAll, detail-table rows are added as well.
     */
    public void addAttributeFieldsFull(FieldSet fs, ResourceBundle bundle, ViewContext context, User data, boolean edit, boolean isReadOnly, boolean isShowAll) {
        Map<Integer, UserAttributeValue> values = context.getContextManager().getUserManager().getAttributeExtensionManager().getExtensions();
        TitleAndIdFormat titleFormat = context.getTitleAndIdFormat();
        // The permission pool is built for the user returned by context.assignment(), which is
        // cast to User, not for the edited data user.
        PermittedObjectPool allowedObjects = context.getContextManager().getPermittedObjectPool(((User) context.assignment().get()).getId(), ((TransactionContext) context).getConnection());

        DetailTable detailTable = new DetailTable(bundle);

        boolean disablePrimaryFields = isPrimaryChanged(context, data);
        List<String> primaryFieldIds = new ArrayList<String>();
        // The primary-field titles are read only when isPrimaryChanged is true. Otherwise the list
        // stays empty and the primary-field checks below never match.
        if (disablePrimaryFields) {
            String t = context.getResourceString(decodeString(-16565, -682));
            if (StringUtils.isNotBlank(t)) {
                // The resource string is split on a decoded separator pattern into titles, which
                // are later compared case-insensitively with each extension's title.
                primaryFieldIds = Arrays.asList(t.split(decodeString(-16552, 4322)));
            }
        }

        for (Map.Entry<Integer, UserAttributeValue> value : values.entrySet()) {
            boolean listContent = allowedObjects.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION, value.getKey().toString());
            boolean isReadOnlyField = allowedObjects.isReadOnly(ObjectType.USER_ATTRIBUTE_EXTENSION, value.getKey().toString());
            if (listContent) {
                Map<String, AttributeDefinition> attributes = value.getValue().getOptions();
                String currentValue = data.getAttributeValue(value.getKey());
                // Includes only permitted values, plus the current value, so the stored selection
                // always appears as an option.
                Map<String, String> vals = collectValues(allowedObjects, attributes, currentValue, titleFormat);
                String displayValue = data.getAttributeValue(value.getKey());
                if (!attributes.isEmpty()) {
                    // Each array is one longer than vals because slot 0 holds a fixed leading
                    // option. For example, two permitted values give arrays of length 3, with the
                    // sorted entries in slots 1 and 2.
                    String[] titles = new String[vals.size() + 1];
                    String[] values2 = new String[vals.size() + 1];
                    titles[0] = decodeString(-16559, 31722);
                    values2[0] = bundle.getString(decodeString(-16555, 20063));
                    int c = 1;
                    for (Map.Entry<String, String> e: MapUtils.sort(vals, Comparator.naturalOrder()).entrySet()) {
                        titles[c] = e.getKey();
                        values2[c] = e.getValue();
                        // When the stored key matches an entry, displayValue becomes the formatted
                        // label, so the detail row shows the label rather than the raw key.
                        if (e.getKey().equals(data.getAttributeValue(value.getKey()))) {
                            displayValue = e.getValue();
                        }
                        c++;
                    }

                    List<Option> options = FormFields.createOptions(titles, values2, currentValue);
                    SelectField selectField = new SelectField(
                            decodeString(-16562, -31672) + value.getKey(),
                            context.getResourceString(value.getValue().getTitle()),
                            decodeString(-16562, -31672) + value.getKey(),
                            options, context.getLocale());
                    // The select is disabled whenever edit is true.
                    selectField.getSelect().setDisabled(edit);
                    // When edit is false, the primary-field lock can still disable the select.
                    // primaryFieldIds is filled only when disablePrimaryFields is true, so a match
                    // here always disables it. For example, with edit false and a matching title,
                    // the select becomes disabled.
                    if (containsIgnoreCase(primaryFieldIds, value.getValue().getTitle()) && !edit) {
                        selectField.getSelect().setDisabled(disablePrimaryFields);
                    }
                    // The select is added in show-all mode, or when both the caller's isReadOnly
                    // and the field's read-only flag are set.
                    if (isShowAll || (isReadOnly && isReadOnlyField)) {
                        fs.addElement(selectField.getElement());
                    }
                } else if ((isReadOnlyField && isReadOnly) || isShowAll) {
                    CheckBox checkBox = FormFields.createCheckBox(edit,
                            currentValue == null ? "" : currentValue,
                            85, 40,
                            decodeString(-16562, -31672) + value.getKey(),
                            context.getResourceString(value.getValue().getTitle())
                    );
                    // Unlike the select, the checkbox is locked only when the configuration's
                    // primary-field lock setting is also enabled.
                    if (context.getContextManager().getConfiguration().getUserEditSettings().isPrimaryFieldLockEnabled() && disablePrimaryFields && containsIgnoreCase(primaryFieldIds, value.getValue().getTitle()) && !edit) {
                        checkBox.getInput().setDisabled(disablePrimaryFields);
                    }
                    // A checkbox whose title equals the protected-attribute title is always
                    // disabled when edit is false.
                    if (value.getValue().getTitle().equals(ContentConstants.PROTECTED_ATTRIBUTE_TITLE) && !edit) {
                        checkBox.getInput().setDisabled(true);
                    }
                    fs.addElement(checkBox.getElement());
                }

                // listContent is always true inside this block, so the condition reduces to
                // (!isReadOnlyField || !isReadOnly) && !isShowAll.
                if ((!isReadOnlyField || (!isReadOnly && listContent)) && !isShowAll) {
                    String name = decodeString(-16554, 1822);
                    // A blank or null display value is replaced with decoded placeholder text
                    // before it becomes a detail row.
                    if (displayValue == null || displayValue.trim().equals("")) {
                        displayValue = decodeString(-16548,  4706);
                    }

                    // In read-only mode, each attribute gets its own named table added right away.
                    // Otherwise rows collect in the shared detailTable, which is added after the
                    // loop.
                    if (isReadOnly) {
                        DetailTable localDetailTable = new DetailTable(bundle);

                        setFieldValue(localDetailTable, context, value.getValue().getTitle(), displayValue);
                        localDetailTable.setName(name);

                        fs.addElement(localDetailTable.generate());
                    } else {
                        setFieldValue(detailTable, context, value.getValue().getTitle(), displayValue);
                    }
                }
            }
        }
        // The shared table is only filled in this mode, so it is generated only when neither flag
        // is set.
        if (!isReadOnly && !isShowAll) {
            fs.addElement(detailTable.generate());
        }
    }

    /**
     * Linear, case-insensitive search. An empty list or a null searched value returns false.
     */
    public boolean containsIgnoreCase(List<String> list, String searched) {
        Iterator<String> listIter = list.iterator();
        while (listIter.hasNext()) {
            String currentId = listIter.next();
            if (currentId.equalsIgnoreCase(searched)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the key of the first option whose title matches the decoded text case-insensitively,
     * or whose title is empty. The result depends on the map's iteration order. It returns null
     * when the map is empty or nothing matches, and entries with a null title never match.
     */
    public static String findDefaultKey(Map<String, AttributeDefinition> attributes) {
        String defaultKey = null;
        for (Map.Entry<String, AttributeDefinition> value : attributes.entrySet()) {
            String currentTitle = value.getValue().getTitle();
            if (decodeString(-16564, 15400).equalsIgnoreCase(currentTitle) || "".equalsIgnoreCase(currentTitle)) {
                defaultKey = value.getKey();
                break;
            }
        }
        return defaultKey;
    }

    /**
     * Maps each option key the pool permits, plus the key equal to defaultValue, to its display
     * label. The result is a HashMap with no defined order, so callers sort it before building
     * options.
     */
    public static Map<String, String> collectValues(PermittedObjectPool allowedObjects, Map<String, AttributeDefinition> attributes, String defaultValue, TitleAndIdFormat titleFormat) {
        Map<String, String> vals = new HashMap<String, String>(attributes.size());
        for (String key : attributes.keySet()) {
            if (allowedObjects.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE, key) || key.equals(defaultValue)) {
                AttributeDefinition attribute = attributes.get(key);
                // The label comes from titleFormat when one is given and the option has a
                // non-blank id; otherwise the plain title is used.
                if (titleFormat != null && !Validate.isBlank(attribute.getId())) {
                    vals.put(key, titleFormat.format(new TitleAndId(attribute.getId(), attribute.getTitle())));
                } else {
                    vals.put(key, attributes.get(key).getTitle());
                }
            }
        }
        return vals;
    }

    /**
     * Builds the new attribute map from submitted values. Unchanged or non-writable values fall
     * back to the value currently in updateBean. A changed value that is not permitted throws 402.
     * Any submitted value for a hidden or protected attribute throws 401. An extension that gets
     * no entry, such as one left on the first option, is absent from the returned map.
     */
    HashMap<Integer, String> buildValueMap(ContextManager cm, Connection conn, User updateBean, User currentUser, Function<Integer, String> userValueSupplier) throws UserException {
        HashMap<Integer, String> values = new HashMap<>();

        Map<Integer, UserAttributeValue> attrValues = cm.getUserManager().getAttributeExtensionManager().getExtensions();
        PermittedObjectPool allowedObjects = cm.getPermittedObjectPool(currentUser.getId(), conn);

        for (Map.Entry<Integer, UserAttributeValue> value : attrValues.entrySet()) {
            // Visibility uses isPermitted and writability uses isEditable. Both are looked up with
            // the extension key as a string.
            boolean editable = allowedObjects.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION, value.getKey().toString());
            boolean writable = allowedObjects.isEditable(ObjectType.USER_ATTRIBUTE_EXTENSION, value.getKey().toString());

            // a value the user may see but not edit keeps its current value, as the standard attributes do
            String editedValue = (editable && !writable) ? null : (String) userValueSupplier.apply(value.getKey());
            String currentValue = updateBean.getAttributeValue(value.getKey());

            // An extension with the protected-attribute title is never written from input, even
            // when it is permitted. It falls through to the branch that accepts only a null
            // submitted value.
            if (editable && !ContentConstants.PROTECTED_ATTRIBUTE_TITLE.equalsIgnoreCase(value.getValue().getTitle())) {
                Map<String, AttributeDefinition> attributes = value.getValue().getOptions();
                // Checks whether the submitted value itself is a permitted extension value. This
                // matters only in the options branch, for a changed value.
                boolean hasDefault = allowedObjects.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE, editedValue);

                // Free-text extensions without options take the submitted value when there is one,
                // and otherwise keep the current value.
                if (attributes.isEmpty()) {
                    if (editedValue != null) {
                        values.put(value.getKey(), editedValue);
                    } else {
                        values.put(value.getKey(), currentValue);
                    }
                } else {
                    // the first option of the select list puts no value into the map
                    if (!decodeString(-16559, 31722).equals(editedValue)) {
                        // Example: with current value a, submitting a or nothing keeps a.
                        // Submitting b keeps b only if the pool permits b, and otherwise throws
                        // 402.
                        if (editedValue == null || editedValue.equals(currentValue)) {
                            values.put(value.getKey(), currentValue);
                        } else if (hasDefault) {
                            values.put(value.getKey(), editedValue);
                        } else {
                            throw new UserException(402);
                        }
                    }
                }
            } else {
                // Reached for attributes that are not permitted or carry the protected title.
                // There, editable is false or the protected check failed. A hidden attribute
                // therefore always uses the supplier's value, and any non-null value throws 401.
                if (editedValue == null) {
                    values.put(value.getKey(), currentValue);
                } else {
                    throw new UserException(401);
                }
            }
        }
        return values;
    }

    /**
     * Adds one detail row when the value, after formatting with the context's value formatter, is
     * not blank. A null value is treated as empty and adds nothing. title is used as a resource
     * key, so ResourceBundle.getString throws if the key is missing.
     */
    protected void setFieldValue(DetailTable table, ViewContext context, String title, String value) {
        ResourceBundle bundle = context.getBundle();
        String displayValue = (value == null) ? "" : context.getContextManager().getValueFormatter().format(value);
        if (!StringUtils.isBlank(displayValue)) {
            table.addRow(bundle.getString(title), displayValue);
        }
    }

    // Decodes an entry of the string table once and caches it.
    private static String decodeString(int stringId, int neverGonnaGiveYouUp) {
        // Maps the id onto a table index. Example: -16561 is 0xFFFFBF4F, and XOR with 0xFFFFBF5F
        // gives 0x10, which is index 16. -16545 gives index 0. The result must be below 23, or the
        // array access throws.
        int s = (stringId ^ 0xFFFFBF5F) & 0xFFFF;
        if (decodedCache[s] == null) {
            String codedString = encodedStrings[s];
            char[] neverGonnaLetYouDown = codedString.toCharArray();
            int seed;
            // The seed is looked up from the low byte of the entry's first encoded character.
            // Values above 254 use the default.
            switch (neverGonnaLetYouDown[0] & 0xFF) {
                case 0: seed = 95; break;
                case 1: seed = 16; break;
                case 2: seed = 38; break;
                case 3: seed = 22; break;
                case 4: seed = 87; break;
                case 5: seed = 185; break;
                case 6: seed = 119; break;
                case 7: seed = 151; break;
                case 8: seed = 64; break;
                case 9: seed = 216; break;
                case 10: seed = 118; break;
                case 11: seed = 230; break;
                case 12: seed = 196; break;
                case 13: seed = 229; break;
                case 14: seed = 222; break;
                case 15: seed = 249; break;
                case 16: seed = 188; break;
                case 17: seed = 29; break;
                case 18: seed = 27; break;
                case 19: seed = 162; break;
                case 20: seed = 49; break;
                case 21: seed = 143; break;
                case 22: seed = 107; break;
                case 23: seed = 80; break;
                case 24: seed = 165; break;
                case 25: seed = 187; break;
                case 26: seed = 184; break;
                case 27: seed = 103; break;
                case 28: seed = 106; break;
                case 29: seed = 171; break;
                case 30: seed = 223; break;
                case 31: seed = 35; break;
                case 32: seed = 70; break;
                case 33: seed = 25; break;
                case 34: seed = 90; break;
                case 35: seed = 24; break;
                case 36: seed = 96; break;
                case 37: seed = 99; break;
                case 38: seed = 207; break;
                case 39: seed = 4; break;
                case 40: seed = 26; break;
                case 41: seed = 254; break;
                case 42: seed = 17; break;
                case 43: seed = 32; break;
                case 44: seed = 203; break;
                case 45: seed = 58; break;
                case 46: seed = 192; break;
                case 47: seed = 215; break;
                case 48: seed = 169; break;
                case 49: seed = 14; break;
                case 50: seed = 168; break;
                case 51: seed = 31; break;
                case 52: seed = 146; break;
                case 53: seed = 77; break;
                case 54: seed = 178; break;
                case 55: seed = 9; break;
                case 56: seed = 244; break;
                case 57: seed = 8; break;
                case 58: seed = 1; break;
                case 59: seed = 152; break;
                case 60: seed = 245; break;
                case 61: seed = 98; break;
                case 62: seed = 145; break;
                case 63: seed = 52; break;
                case 64: seed = 155; break;
                case 65: seed = 234; break;
                case 66: seed = 121; break;
                case 67: seed = 158; break;
                case 68: seed = 105; break;
                case 69: seed = 19; break;
                case 70: seed = 219; break;
                case 71: seed = 75; break;
                case 72: seed = 23; break;
                case 73: seed = 54; break;
                case 74: seed = 44; break;
                case 75: seed = 213; break;
                case 76: seed = 12; break;
                case 77: seed = 147; break;
                case 78: seed = 36; break;
                case 79: seed = 136; break;
                case 80: seed = 251; break;
                case 81: seed = 43; break;
                case 82: seed = 100; break;
                case 83: seed = 205; break;
                case 84: seed = 228; break;
                case 85: seed = 34; break;
                case 86: seed = 101; break;
                case 87: seed = 211; break;
                case 88: seed = 60; break;
                case 89: seed = 134; break;
                case 90: seed = 125; break;
                case 91: seed = 68; break;
                case 92: seed = 114; break;
                case 93: seed = 144; break;
                case 94: seed = 108; break;
                case 95: seed = 200; break;
                case 96: seed = 189; break;
                case 97: seed = 210; break;
                case 98: seed = 91; break;
                case 99: seed = 191; break;
                case 100: seed = 186; break;
                case 101: seed = 67; break;
                case 102: seed = 218; break;
                case 103: seed = 177; break;
                case 104: seed = 214; break;
                case 105: seed = 190; break;
                case 106: seed = 253; break;
                case 107: seed = 72; break;
                case 108: seed = 50; break;
                case 109: seed = 82; break;
                case 110: seed = 170; break;
                case 111: seed = 41; break;
                case 112: seed = 42; break;
                case 113: seed = 110; break;
                case 114: seed = 180; break;
                case 115: seed = 130; break;
                case 116: seed = 109; break;
                case 117: seed = 208; break;
                case 118: seed = 69; break;
                case 119: seed = 232; break;
                case 120: seed = 198; break;
                case 121: seed = 139; break;
                case 122: seed = 21; break;
                case 123: seed = 6; break;
                case 124: seed = 79; break;
                case 125: seed = 193; break;
                case 126: seed = 57; break;
                case 127: seed = 236; break;
                case 128: seed = 112; break;
                case 129: seed = 235; break;
                case 130: seed = 39; break;
                case 131: seed = 153; break;
                case 132: seed = 127; break;
                case 133: seed = 238; break;
                case 134: seed = 231; break;
                case 135: seed = 242; break;
                case 136: seed = 123; break;
                case 137: seed = 225; break;
                case 138: seed = 63; break;
                case 139: seed = 66; break;
                case 140: seed = 28; break;
                case 141: seed = 166; break;
                case 142: seed = 53; break;
                case 143: seed = 76; break;
                case 144: seed = 241; break;
                case 145: seed = 5; break;
                case 146: seed = 243; break;
                case 147: seed = 163; break;
                case 148: seed = 154; break;
                case 149: seed = 224; break;
                case 150: seed = 252; break;
                case 151: seed = 209; break;
                case 152: seed = 181; break;
                case 153: seed = 33; break;
                case 154: seed = 137; break;
                case 155: seed = 126; break;
                case 156: seed = 93; break;
                case 157: seed = 30; break;
                case 158: seed = 237; break;
                case 159: seed = 138; break;
                case 160: seed = 115; break;
                case 161: seed = 65; break;
                case 162: seed = 3; break;
                case 163: seed = 2; break;
                case 164: seed = 157; break;
                case 165: seed = 156; break;
                case 166: seed = 94; break;
                case 167: seed = 150; break;
                case 168: seed = 48; break;
                case 169: seed = 206; break;
                case 170: seed = 250; break;
                case 171: seed = 59; break;
                case 172: seed = 202; break;
                case 173: seed = 88; break;
                case 174: seed = 120; break;
                case 175: seed = 10; break;
                case 176: seed = 122; break;
                case 177: seed = 45; break;
                case 178: seed = 116; break;
                case 179: seed = 13; break;
                case 180: seed = 204; break;
                case 181: seed = 61; break;
                case 182: seed = 227; break;
                case 183: seed = 246; break;
                case 184: seed = 212; break;
                case 185: seed = 174; break;
                case 186: seed = 140; break;
                case 187: seed = 55; break;
                case 188: seed = 176; break;
                case 189: seed = 78; break;
                case 190: seed = 161; break;
                case 191: seed = 195; break;
                case 192: seed = 73; break;
                case 193: seed = 167; break;
                case 194: seed = 92; break;
                case 195: seed = 197; break;
                case 196: seed = 239; break;
                case 197: seed = 56; break;
                case 198: seed = 182; break;
                case 199: seed = 124; break;
                case 200: seed = 179; break;
                case 201: seed = 71; break;
                case 202: seed = 175; break;
                case 203: seed = 183; break;
                case 204: seed = 247; break;
                case 205: seed = 128; break;
                case 206: seed = 74; break;
                case 207: seed = 47; break;
                case 208: seed = 0; break;
                case 209: seed = 86; break;
                case 210: seed = 240; break;
                case 211: seed = 141; break;
                case 212: seed = 159; break;
                case 213: seed = 83; break;
                case 214: seed = 62; break;
                case 215: seed = 194; break;
                case 216: seed = 217; break;
                case 217: seed = 51; break;
                case 218: seed = 173; break;
                case 219: seed = 18; break;
                case 220: seed = 220; break;
                case 221: seed = 20; break;
                case 222: seed = 201; break;
                case 223: seed = 11; break;
                case 224: seed = 221; break;
                case 225: seed = 135; break;
                case 226: seed = 133; break;
                case 227: seed = 199; break;
                case 228: seed = 113; break;
                case 229: seed = 46; break;
                case 230: seed = 104; break;
                case 231: seed = 111; break;
                case 232: seed = 85; break;
                case 233: seed = 233; break;
                case 234: seed = 40; break;
                case 235: seed = 15; break;
                case 236: seed = 226; break;
                case 237: seed = 97; break;
                case 238: seed = 131; break;
                case 239: seed = 7; break;
                case 240: seed = 149; break;
                case 241: seed = 160; break;
                case 242: seed = 148; break;
                case 243: seed = 172; break;
                case 244: seed = 84; break;
                case 245: seed = 129; break;
                case 246: seed = 248; break;
                case 247: seed = 37; break;
                case 248: seed = 89; break;
                case 249: seed = 117; break;
                case 250: seed = 255; break;
                case 251: seed = 102; break;
                case 252: seed = 132; break;
                case 253: seed = 142; break;
                case 254: seed = 81; break;
                default: seed = 164; break;
            }

            // The first key is the second argument's low byte minus the seed, wrapped into 0 to
            // 255. Example: 14907 is 0x3A3B, so the low byte is 59, and with seed 95 this gives 59
            // - 95 + 256 = 220.
            int neverGonnaRunAroundAndDesertYou = (neverGonnaGiveYouUp & 0xFF) - seed;

            if (neverGonnaRunAroundAndDesertYou < 0) {
                neverGonnaRunAroundAndDesertYou += 256;
            }

            // The second key comes from the high byte of the argument's low 16 bits, minus the
            // seed. Masking first gives negative arguments a high byte in range too: -14277 &
            // 0xFFFF is 0xC83B, so the high byte is 200.
            neverGonnaGiveYouUp = ((neverGonnaGiveYouUp & 0xFFFF) >>> 8) - seed;

            if (neverGonnaGiveYouUp < 0) {
                neverGonnaGiveYouUp += 256;
            }

            // Even positions use the first key and odd positions the second. After each character,
            // its key is rotated right by 3 within 8 bits and then XORed with the character just
            // produced, so each key depends on the earlier output in its half.
            for(int neverGonnaMakeYouCry = 0; neverGonnaMakeYouCry < neverGonnaLetYouDown.length; ++neverGonnaMakeYouCry) {
                if (neverGonnaMakeYouCry % 2 == 0) {
                    neverGonnaLetYouDown[neverGonnaMakeYouCry] = (char)(neverGonnaLetYouDown[neverGonnaMakeYouCry] ^ neverGonnaRunAroundAndDesertYou);

                    // Rotates right by 3 within 8 bits. Example: 220 (11011100) becomes 10011011,
                    // which is 155, once the mask on the next line drops the bits shifted above
                    // bit 7.
                    neverGonnaRunAroundAndDesertYou = neverGonnaRunAroundAndDesertYou >>> 3 | neverGonnaRunAroundAndDesertYou << 5;

                    neverGonnaRunAroundAndDesertYou = neverGonnaRunAroundAndDesertYou & 0xFF;
                    neverGonnaRunAroundAndDesertYou ^= neverGonnaLetYouDown[neverGonnaMakeYouCry];

                    // Decoded characters can exceed 255, so the key is masked again to stay a
                    // single byte.
                    neverGonnaRunAroundAndDesertYou = neverGonnaRunAroundAndDesertYou & 0xFF;
                } else {
                    neverGonnaLetYouDown[neverGonnaMakeYouCry] = (char)(neverGonnaLetYouDown[neverGonnaMakeYouCry] ^ neverGonnaGiveYouUp);

                    neverGonnaGiveYouUp = neverGonnaGiveYouUp >>> 3 | neverGonnaGiveYouUp << 5;

                    neverGonnaGiveYouUp = neverGonnaGiveYouUp & 0xFF;
                    neverGonnaGiveYouUp ^= neverGonnaLetYouDown[neverGonnaMakeYouCry];

                    neverGonnaGiveYouUp = neverGonnaGiveYouUp & 0xFF;
                }
            }

            // Stored interned so that later calls with the same index skip decoding entirely.
            decodedCache[s] = new String(neverGonnaLetYouDown).intern();
        }
        return decodedCache[s];
    }

}
