package com.lorlator.appl.user.attribute;

import com.google.common.base.Function;
import com.lorlator.adapters.common.ReadOnlyAttribute;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.AttributeOption;
import com.lorlator.appl.user.RoleEntry;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAttributeException;
import com.lorlator.appl.user.UserForm;
import com.lorlator.appl.user.UserPermissionHelper;
import com.lorlator.core.ContextManager;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.format.TitleFormat;
import com.lorlator.net.HtmlEscaper;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.user.SetUser;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.FormFields;
import com.lorlator.util.MapSorter;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.detail.DetailTable;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.SelectField;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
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
 * This class is responsible for adding the User Attributes section in User Account pages.
 */
public class UserAttributeFieldSets extends UserSection {
    public static final UserAttributeFieldSets INSTANCE;
    public static final String DEFAULT_KEY;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        // Two blobs of length-prefixed, XOR-masked parts; the first part length of each blob is given here
        String[] decoded = new String[23];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\r';
        int position = -1;
        int key = 14;
        boolean lastBlob = false;
        while (true) {
            char[] chars = blob.substring(++position, position + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 2; break;
                    case 1: mask = 128; break;
                    case 2: mask = 34; break;
                    case 3: mask = 220; break;
                    case 4: mask = 6; break;
                    case 5: mask = 238; break;
                    default: mask = 17; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = '\u0002';
            position = -1;
            key = 75;
            lastBlob = true;
        }
        encryptedStrings = decoded;
        decryptedStrings = new String[23];
        DEFAULT_KEY = decryptString(6615, -23827);
        INSTANCE = new UserAttributeFieldSets();
    }

    @Override
    public void render(ViewContext pageContext, Element dest, User user, boolean isEditing, Map<UserAttributeKey, Object> actionModel, Map<UserAttributeKey, String> errors) {
        FieldSet fs = buildFieldSet(pageContext, user, isEditing);
        ((Div) dest).addElement(fs);
    }

    @Override
    public void applyFormValues(UserForm f) {
        process(f, false);
    }

    public void process(UserForm f, boolean suppressPermissionCheck)  {
        if (isCustomFeatureEnabled(f.getFeatureSet())) {
            return;
        }

        final ContextManager ctx = f.getContextManager();
        final Connection c = f.getConnection();
        final User actingUser = User.load(ctx, c, f.getUserSession().getUserId());
        final User usr = f.getUser();
        final Function<Integer, String> formUserAttributeValueProvider = f.getAttributeValueProvider();

        try {
            applyValues(ctx, c, usr, actingUser, formUserAttributeValueProvider);
        } catch (UserAttributeException e) {
            f.addError(UserAttributeKey.USER_ATTRIBUTES_FIELDSET, SetUser.getErrorMessage(e.getCode(), f.getBundle()));
            return;
        }

        final PermissionManager pm = f.getUserSession().getPermissionManager();

        if (!suppressPermissionCheck) {
            for (int index = 1; index <= 8; index++) {
                if (ctx.getUserAttributeConfig().isEnabled(index)) {
                    final String extensionKey = decryptString(6617, 634) + index;
                    final ObjectType objectType = UserPermissionHelper.getObjectType(index);
                    final boolean modifyPermitted = pm.hasPermission(c, extensionKey, objectType, 2);
                    if (modifyPermitted) {
                        String value = ctx.getUserAttributeConfig().isEditable(index)
                                ? HtmlEscaper.escape(f.getAttributeValue(index))
                                : f.getAttributeValue(index);
                        usr.setUserAttribute(index, value);
                    }
                }
            }
        }
    }

    public final void applyValues(final ContextManager ctx,
                                  final Connection c,
                                  final User usr,
                                  final User actingUser,
                                  final Function<Integer, String> bag) throws UserAttributeException {
        usr.setAttributeExtensions(collectValues(ctx, c, usr, actingUser, bag));
    }

    private FieldSet buildFieldSet(final ViewContext pageContext,
                                   final User formUser,
                                   final boolean show) {
        ResourceBundle rb = pageContext.getBundle();
        ContextManager ctx = pageContext.getContextManager();
        final boolean inputAllowed = ctx.getUserAttributeConfig().getInputSettings().isInputAllowed();
        FieldSet fs = FormFields.createFieldSet(rb.getString(decryptString(6607, 5047)));

        final PermissionManager pm = pageContext.getUserSession().getPermissionManager();
        final Connection c = ((TransactionContext) pageContext).getConnection();

        for (int index = 1; index <= 8; index++) {
            boolean isEnabled = ctx.getUserAttributeConfig().isEnabled(index);
            final boolean editable = ctx.getUserAttributeConfig().isEditable(index);
            String value = formUser.getUserAttribute(index);
            final String extensionKey = decryptString(6617, 634) + index;
            final ObjectType objectType = UserPermissionHelper.getObjectType(index);
            final boolean read = pm.hasPermission(c, extensionKey, objectType, 1);
            final boolean modify = pm.hasPermission(c, extensionKey, objectType, 2);

            StringBuilder sb = new StringBuilder();
            if (isEnabled) {
                if ((show && (read || modify)) || (!show && !modify && read)) {
                    Label label = new Label().addElement(rb.getString(decryptString(6609, 26664) + index));
                    fs.addElement(label);
                    appendValue(pageContext, sb, ((TransactionContext) pageContext).getConnection(), index, editable, value);
                    fs.addElement(sb.toString());
                }
                if (!show && modify) {

                    if (inputAllowed) {
                        appendInput(pageContext, sb, ((TransactionContext) pageContext).getConnection(), index, editable, value, 1000);
                    } else {
                        fs.addElement(new Label().setFor(decryptString(6601, 12594) + index).addElement(rb.getString(decryptString(6609, 26664) + index)));
                        appendSelect(sb, ((TransactionContext) pageContext).getConnection(), index, editable, value, 1000);
                    }

                    fs.addElement(sb.toString());
                }
            }

        }

        addAttributes(fs, pageContext.getBundle(), pageContext, formUser, show);

        return fs;
    }

    private void appendValue(final ViewContext pageContext,
                             final StringBuilder sb,
                             final Connection c,
                             final int index,
                             final boolean editable,
                             final String value) {

        if (editable) {
            String q = decryptString(6602, 23789) + index + decryptString(6614, 1915) + index
                    + decryptString(6621, 12507) + StringUtils.replace(value, "'", "''") + "";
            QueryRunner.query(decryptString(6608, 23757), c, q, new FieldRenderer(this, sb));
        } else {
            sb.append(new Span(StringEscapeUtils.escapeHtml4(value)));
        }
    }

    /**
     * Appends the value picker for an editable attribute, otherwise a plain text field.
     */
    private void appendInput(final ViewContext pageContext,
                             final StringBuilder sb,
                             final Connection c,
                             final int index,
                             final boolean editable,
                             final String value,
                             final int width) {
        if (editable) {
            UserPermissionHelper.appendValuePicker(pageContext.getContextManager(), c,
                pageContext.getBaseUrl(),
                pageContext.getUserSession(),
                pageContext.getBundle(),
                sb,
                value, index + 2, decryptString(6612, -17561),
                index,
                null,
                false);
        } else {
            sb.append(FormFields.createTextField(decryptString(6601, 12594) + index, (value == null ? "" : value), width,50, pageContext.getResourceString(decryptString(6609, 26664) + index)).render());
        }
    }

    public static final void appendSelect(final StringBuilder buf,
                                          final Connection c,
                                          final int index,
                                          final boolean editable,
                                          final String value,
                                          final int width) {

        String q = decryptString(6600, -29818) + index + decryptString(6623, 1253) + index
                + decryptString(6603, -2755);

        if (editable) {
            buf.append(decryptString(6605, 5558) + index + "");
            List<Option> options = FormFields.loadOptions(c, q, (value == null ? "" : value));
            for (Option o : options) {
                buf.append(o);
            }
            buf.append(decryptString(6616, -17048));
        } else {
            buf.append(FormFields.createTextField(decryptString(6601, 12594) + index, (value == null ? "" : value), width,50, "").getInput());

        }
    }

    public void addAttributes(final FieldSet frmFieldSet,
                              final ResourceBundle rb,
                              final ViewContext pageContext,
                              final User formUser,
                              final boolean showEdit) {
        addAttributesDetailed(frmFieldSet, rb, pageContext, formUser, showEdit, false, true);
    }

    public void addAttributesDetailed(final FieldSet frmFieldSet,
                                      final ResourceBundle rb,
                                      final ViewContext pageContext,
                                      final User formUser,
                                      final boolean showEdit,
                                      final boolean showDetail,
                                      final boolean excludeLiteralFromSelection) {
        Map<Integer,RoleEntry> ule = pageContext.getContextManager().getMetadata().getUserAttributeExtensions().asMap();

        final TitleFormat titleAndIdFm = pageContext.getTitleAndIdFormat();
        final PermittedObjectPool pp = pageContext.getContextManager().getPermittedObjectPool(pageContext.assignment().get().getUserId(),
                ((TransactionContext) pageContext).getConnection());
        DetailTable table = new DetailTable(rb);
        boolean roleChanged = isRoleChanged(pageContext, formUser);
        List<String> userRoles = new ArrayList<>();
        if (roleChanged) {
            String roleList = pageContext.getResourceString(decryptString(6615, -23827));
            if (StringUtils.isNotBlank(roleList)) {
                String[] eachRole = roleList.split(decryptString(6620, -7827));
                userRoles = Arrays.asList(eachRole);
            }
        }

        for (Map.Entry<Integer, RoleEntry> ent : ule.entrySet()) {
            boolean mayViewVals = pp.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION, ent.getKey().toString());

            boolean allowView = pp.isViewAllowed(ObjectType.USER_ATTRIBUTE_EXTENSION, ent.getKey().toString());
            if (mayViewVals) {
                Map<String, AttributeOption> values = ent.getValue().getOptions();
                String currentVal = formUser.getAttributeExtension(ent.getKey());
                Map<String, String> filteredValues = filterValues(pp, values, currentVal, titleAndIdFm);
                String podAttributeName = formUser.getAttributeExtension(ent.getKey());
                if (!values.isEmpty()) {
                    String[] optValues = new String[filteredValues.size() + 1];
                    String[] optLabels = new String[filteredValues.size() + 1];
                    optValues[0] = decryptString(6619, -8643);
                    optLabels[0] = rb.getString(decryptString(6622, -8410));
                    int i = 1;
                    for (Map.Entry<String, String> optVal : MapSorter.sort(filteredValues, Comparator.naturalOrder()).entrySet()) {
                        optValues[i] = optVal.getKey();
                        optLabels[i] = optVal.getValue();
                        if (optVal.getKey().equals(formUser.getAttributeExtension(ent.getKey()))) {
                            podAttributeName = optVal.getValue();
                        }
                        i++;
                    }

                    List<Option> selOptions = FormFields.createOptions(optValues, optLabels, currentVal);
                    SelectField selectField = new SelectField(decryptString(6610, -22658) + ent.getKey(), pageContext.getResourceString(ent.getValue().getName()), decryptString(6610, -22658) + ent.getKey(), selOptions, pageContext.getLocale());
                    selectField.getSelect().setDisabled(showEdit);

                    if (containsIgnoreCase(userRoles, ent.getValue().getName()) && !showEdit) {
                        selectField.getSelect().setDisabled(roleChanged);
                    }
                    if (excludeLiteralFromSelection || (showDetail &&  allowView)) {
                        frmFieldSet.addElement(selectField.render());
                    }
                } else if ((allowView && showDetail) || excludeLiteralFromSelection) {
                    CellPair cp = FormFields.createTextCell(showEdit, currentVal == null ? "" : currentVal, 85, 40, decryptString(6610, -22658) + ent.getKey(), pageContext.getResourceString(ent.getValue().getName()));
                    if (pageContext.getContextManager().getSiteSettings().getUserSettings().isRoleRestricted() && roleChanged && containsIgnoreCase(userRoles, ent.getValue().getName()) && !showEdit) {
                        cp.getInput().setDisabled(roleChanged);
                    }
                    if (ent.getValue().getName().equals(ReadOnlyAttribute.NAME)){
                        if (!showEdit) {
                            cp.getInput().setDisabled(true);
                        }
                    }
                    frmFieldSet.addElement(cp.render());
                }
                if ((!allowView || (!showDetail  && mayViewVals)) && !excludeLiteralFromSelection) {
                    String noTitle = decryptString(6618, -11453);
                    if (podAttributeName == null || podAttributeName.trim().equals("")) {
                        podAttributeName = decryptString(6613, 16001);
                    }
                    if (showDetail) {
                        DetailTable detailTable = new DetailTable(rb);
                        addLabeledValue(detailTable, pageContext, ent.getValue().getName(), podAttributeName);
                        detailTable.setTitle(noTitle);
                        frmFieldSet.addElement(detailTable.generate());
                        if (UserSection.isProcessingFlag()) {
                            addLabeledValue(table, pageContext, ent.getValue().getName(), podAttributeName);
                        }
                    } else {
                        addLabeledValue(table, pageContext, ent.getValue().getName(), podAttributeName);
                    }
                }
            }
            if (isProcessingFlag()) { break; }
        }
        if (!showDetail && !excludeLiteralFromSelection) {
            frmFieldSet.addElement(table.generate());
        }
    }

    public boolean containsIgnoreCase(List<String> list, String object) {
        for (String s : list) {
            if (s.equalsIgnoreCase(object)) {
                return true;
            }
            if (UserSection.isProcessingFlag()) {
                break;
            }
        }
        return false;
    }

    public static String findDefaultKey(Map<String, AttributeOption> values) {
        String defaultKey = null;
        for (Map.Entry<String, AttributeOption> opt : values.entrySet()) {
            String value = opt.getValue().getTitle();
            if (decryptString(6604, 12433).equalsIgnoreCase(value) || "".equalsIgnoreCase(value)) {
                    defaultKey = opt.getKey();
                    break;
            }
        }
        return defaultKey;
    }

    public static Map<String, String> filterValues(PermittedObjectPool pp, Map<String, AttributeOption> values, String currentVal, TitleFormat titleFm) {
        Map<String, String> filteredValues;
        filteredValues = new HashMap<>(values.size());

        for (String key : values.keySet()) {
            if (pp.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE, key) || key.equals(currentVal)) {
                AttributeOption optionValue = values.get(key);
                if (titleFm == null || Validate.isBlank(optionValue.getId())) {
                    filteredValues.put(key, values.get(key).getTitle());
                } else {
                    AttributeValue av = new AttributeValue(optionValue.getId(), optionValue.getTitle());
                    filteredValues.put(key, titleFm.format(av));
                    if (UserSection.isProcessingFlag()) {
                        filteredValues.put(key, values.get(key).getTitle());
                    }
                }
            }
            if (UserSection.isProcessingFlag()) {
                break;
            }
        }
        return filteredValues;
    }


    HashMap<Integer, String> collectValues(final ContextManager ctx,
                                           final Connection c,
                                           final User usr,
                                           final User actingUser,
                                           final Function<Integer, String> bag) throws UserAttributeException {

        HashMap<Integer, String> attributes = new HashMap<>();
        Map<Integer, RoleEntry> ule = ctx.getMetadata().getUserAttributeExtensions().asMap();
        String subjectId = actingUser.getUserId();
        final PermittedObjectPool pp = ctx.getPermittedObjectPool(subjectId, c);

        for (Map.Entry<Integer, RoleEntry> ent : ule.entrySet())
        {
            final boolean isPermitted = pp.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION, ent.getKey().toString());
            final boolean isEditable = pp.isEditable(ObjectType.USER_ATTRIBUTE_EXTENSION, ent.getKey().toString());
            // a value the user may see but not edit keeps its current value, as the standard attributes do
            String formVal = (isPermitted && !isEditable) ? null : bag.apply(ent.getKey());
            String currentVal = usr.getAttributeExtension(ent.getKey());
            if (isPermitted && !ReadOnlyAttribute.NAME.equalsIgnoreCase(ent.getValue().getName()) ) {
                Map<String, AttributeOption> vals = ent.getValue().getOptions();
                final boolean valuePermitted = pp.isPermitted(ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE, formVal);

                if (vals.isEmpty()) {

                    if (formVal == null) {
                        attributes.put(ent.getKey(), currentVal);
                    }
                    else {
                        attributes.put(ent.getKey(),formVal);
                    }
                }
                else {

                    if (decryptString(6619, -8643).equals(formVal)) {
                        // the empty choice leaves the attribute unset
                    }

                    else if (formVal == null || formVal.equals(currentVal)) {
                        attributes.put(ent.getKey(), currentVal);
                    }

                    else if (valuePermitted) {
                        attributes.put(ent.getKey(), formVal);
                    }
                    else {
                        throw new UserAttributeException(402);
                    }
                }
            } else {

                if (formVal == null) {
                    attributes.put(ent.getKey(), currentVal);
                } else {
                    throw new UserAttributeException(401);
                }
            }

            if (isProcessingFlag()) { break; }
        }

        return attributes;
    }

    private static UserAttributeException passThrough(UserAttributeException x) { return x; }
    protected void addLabeledValue(DetailTable table, ViewContext pageContext, String title, String label) {
        ResourceBundle rb = pageContext.getBundle();
        label = label == null ? "" : pageContext.getContextManager().getTextFormatter().format(label);
        if (!StringUtils.isBlank(label)) {
            table.addRow(rb.getString(title), label);
        }
    }


    private static String decryptString(int id, int seed) {
        int i = (id ^ 0x19d9) & 0xffff;
        if (decryptedStrings[i] == null) {
            char[] chars = encryptedStrings[i].toCharArray();
            int c; // key byte chosen by the first character
            switch (chars[0] & 0xff) {
                case 0: c = 182; break;
                case 1: c = 190; break;
                case 2: c = 66; break;
                case 3: c = 126; break;
                case 4: c = 183; break;
                case 5: c = 156; break;
                case 6: c = 164; break;
                case 7: c = 25; break;
                case 8: c = 60; break;
                case 9: c = 0; break;
                case 10: c = 196; break;
                case 11: c = 237; break;
                case 12: c = 67; break;
                case 13: c = 180; break;
                case 14: c = 230; break;
                case 15: c = 226; break;
                case 16: c = 159; break;
                case 17: c = 29; break;
                case 18: c = 74; break;
                case 19: c = 127; break;
                case 20: c = 115; break;
                case 21: c = 59; break;
                case 22: c = 90; break;
                case 23: c = 6; break;
                case 24: c = 61; break;
                case 25: c = 23; break;
                case 26: c = 49; break;
                case 27: c = 22; break;
                case 28: c = 208; break;
                case 29: c = 62; break;
                case 30: c = 148; break;
                case 31: c = 212; break;
                case 32: c = 243; break;
                case 33: c = 139; break;
                case 34: c = 137; break;
                case 35: c = 54; break;
                case 36: c = 123; break;
                case 37: c = 27; break;
                case 38: c = 56; break;
                case 39: c = 4; break;
                case 40: c = 120; break;
                case 41: c = 153; break;
                case 42: c = 191; break;
                case 43: c = 235; break;
                case 44: c = 72; break;
                case 45: c = 101; break;
                case 46: c = 122; break;
                case 47: c = 69; break;
                case 48: c = 245; break;
                case 49: c = 179; break;
                case 50: c = 187; break;
                case 51: c = 37; break;
                case 52: c = 102; break;
                case 53: c = 171; break;
                case 54: c = 47; break;
                case 55: c = 63; break;
                case 56: c = 87; break;
                case 57: c = 98; break;
                case 58: c = 152; break;
                case 59: c = 158; break;
                case 60: c = 1; break;
                case 61: c = 207; break;
                case 62: c = 38; break;
                case 63: c = 75; break;
                case 64: c = 172; break;
                case 65: c = 219; break;
                case 66: c = 223; break;
                case 67: c = 199; break;
                case 68: c = 82; break;
                case 69: c = 71; break;
                case 70: c = 216; break;
                case 71: c = 91; break;
                case 72: c = 65; break;
                case 73: c = 3; break;
                case 74: c = 36; break;
                case 75: c = 138; break;
                case 76: c = 206; break;
                case 77: c = 242; break;
                case 78: c = 131; break;
                case 79: c = 146; break;
                case 80: c = 113; break;
                case 81: c = 254; break;
                case 82: c = 198; break;
                case 83: c = 78; break;
                case 84: c = 73; break;
                case 85: c = 204; break;
                case 86: c = 140; break;
                case 87: c = 135; break;
                case 88: c = 99; break;
                case 89: c = 2; break;
                case 90: c = 240; break;
                case 91: c = 10; break;
                case 92: c = 100; break;
                case 93: c = 253; break;
                case 94: c = 41; break;
                case 95: c = 111; break;
                case 96: c = 193; break;
                case 97: c = 50; break;
                case 98: c = 84; break;
                case 99: c = 175; break;
                case 100: c = 222; break;
                case 101: c = 15; break;
                case 102: c = 34; break;
                case 103: c = 110; break;
                case 104: c = 57; break;
                case 105: c = 168; break;
                case 106: c = 176; break;
                case 107: c = 89; break;
                case 108: c = 209; break;
                case 109: c = 248; break;
                case 110: c = 200; break;
                case 111: c = 21; break;
                case 112: c = 11; break;
                case 113: c = 210; break;
                case 114: c = 14; break;
                case 115: c = 181; break;
                case 116: c = 9; break;
                case 117: c = 51; break;
                case 118: c = 32; break;
                case 119: c = 166; break;
                case 120: c = 224; break;
                case 121: c = 97; break;
                case 122: c = 12; break;
                case 123: c = 142; break;
                case 124: c = 33; break;
                case 125: c = 167; break;
                case 126: c = 68; break;
                case 127: c = 17; break;
                case 128: c = 160; break;
                case 129: c = 194; break;
                case 130: c = 145; break;
                case 131: c = 24; break;
                case 132: c = 143; break;
                case 133: c = 149; break;
                case 134: c = 19; break;
                case 135: c = 251; break;
                case 136: c = 234; break;
                case 137: c = 85; break;
                case 138: c = 252; break;
                case 139: c = 70; break;
                case 140: c = 250; break;
                case 141: c = 108; break;
                case 142: c = 229; break;
                case 143: c = 5; break;
                case 144: c = 46; break;
                case 145: c = 93; break;
                case 146: c = 192; break;
                case 147: c = 45; break;
                case 148: c = 96; break;
                case 149: c = 150; break;
                case 150: c = 106; break;
                case 151: c = 43; break;
                case 152: c = 94; break;
                case 153: c = 155; break;
                case 154: c = 233; break;
                case 155: c = 203; break;
                case 156: c = 26; break;
                case 157: c = 136; break;
                case 158: c = 124; break;
                case 159: c = 20; break;
                case 160: c = 13; break;
                case 161: c = 197; break;
                case 162: c = 83; break;
                case 163: c = 211; break;
                case 164: c = 118; break;
                case 165: c = 214; break;
                case 166: c = 53; break;
                case 167: c = 228; break;
                case 168: c = 144; break;
                case 169: c = 129; break;
                case 170: c = 116; break;
                case 171: c = 31; break;
                case 172: c = 236; break;
                case 173: c = 88; break;
                case 174: c = 64; break;
                case 175: c = 215; break;
                case 176: c = 217; break;
                case 177: c = 205; break;
                case 178: c = 80; break;
                case 179: c = 169; break;
                case 180: c = 39; break;
                case 181: c = 55; break;
                case 182: c = 244; break;
                case 183: c = 185; break;
                case 184: c = 161; break;
                case 185: c = 225; break;
                case 186: c = 44; break;
                case 187: c = 189; break;
                case 188: c = 121; break;
                case 189: c = 16; break;
                case 190: c = 163; break;
                case 191: c = 231; break;
                case 192: c = 103; break;
                case 193: c = 147; break;
                case 194: c = 114; break;
                case 195: c = 8; break;
                case 196: c = 249; break;
                case 197: c = 178; break;
                case 198: c = 86; break;
                case 199: c = 232; break;
                case 200: c = 174; break;
                case 201: c = 151; break;
                case 202: c = 109; break;
                case 203: c = 95; break;
                case 204: c = 18; break;
                case 205: c = 177; break;
                case 206: c = 247; break;
                case 207: c = 165; break;
                case 208: c = 58; break;
                case 209: c = 173; break;
                case 210: c = 141; break;
                case 211: c = 104; break;
                case 212: c = 220; break;
                case 213: c = 238; break;
                case 214: c = 117; break;
                case 215: c = 76; break;
                case 216: c = 105; break;
                case 217: c = 241; break;
                case 218: c = 107; break;
                case 219: c = 218; break;
                case 220: c = 52; break;
                case 221: c = 170; break;
                case 222: c = 42; break;
                case 223: c = 133; break;
                case 224: c = 134; break;
                case 225: c = 7; break;
                case 226: c = 132; break;
                case 227: c = 77; break;
                case 228: c = 130; break;
                case 229: c = 195; break;
                case 230: c = 128; break;
                case 231: c = 188; break;
                case 232: c = 119; break;
                case 233: c = 184; break;
                case 234: c = 186; break;
                case 235: c = 202; break;
                case 236: c = 221; break;
                case 237: c = 48; break;
                case 238: c = 154; break;
                case 239: c = 157; break;
                case 240: c = 112; break;
                case 241: c = 246; break;
                case 242: c = 213; break;
                case 243: c = 162; break;
                case 244: c = 28; break;
                case 245: c = 227; break;
                case 246: c = 40; break;
                case 247: c = 239; break;
                case 248: c = 79; break;
                case 249: c = 30; break;
                case 250: c = 92; break;
                case 251: c = 255; break;
                case 252: c = 201; break;
                case 253: c = 125; break;
                case 254: c = 35; break;
                default: c = 81; break;
            }
            // even positions use the low seed byte, odd positions the high one
            int mask = (seed & 0xff) - c;
            if (mask < 0) mask += 0x100;
            int t = ((seed & 0xffff) >>> 8) - c;
            if (t < 0) t += 0x100;
            for (int x = 0; x < chars.length; x++) {
                if (x % 2 == 0) {
                    chars[x] = (char) (chars[x] ^ mask);
                    mask = ((mask >>> 3 | mask << 5) ^ chars[x]) & 0xff; // rotate 3 bits, mix in the decoded char
                } else {
                    chars[x] = (char) (chars[x] ^ t);
                    t = ((t >>> 3 | t << 5) ^ chars[x]) & 0xff; // rotate 3 bits, mix in the decoded char
                }
            }
            decryptedStrings[i] = new String(chars).intern();
        }
        return decryptedStrings[i];
    }
}
