/*
 * Renders the HTML for a page that edits one pool of permission-controlled objects and writes the
 * result messages for such edits. An instance is set up through its setters, addInputField and
 * addHiddenField, and then buildForm writes the whole form into a StringBuilder. While doing so it
 * runs dbStatement through buildSelector to fill a select list, keeping only rows the current user
 * holds permissions for, and stores a PermissionRecord in the user session for the
 * view-permissions button. The static buildResponse writes the message that matches a VALIDATE_
 * code. Every literal text comes from decodeString, which decodes entries of static tables built
 * once in the static initializer.
 */
package com.lorlator.form;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.TemplateWriter;
import com.lorlator.util.Validate;
import com.lorlator.util.permission.PermissionRecord;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;

/**
 * Common code for permission forms.
 */
public final class PermissionForm {

    /**
     * Assigned at the end of the static initializer from the same table entry that buildForm uses
     * as the name of the hidden input carrying the feature id.
     */
    public static final String PARAM_EKPF;
    /**
     * These codes are the type argument of buildResponse, where each picks a bundle key. Codes 4
     * and 14 write a script block instead of a message; no case exists for 5, so it falls to the
     * default message.
     */
    public static final int VALIDATE_0001_SUCCESSFUL = 0;
    public static final int VALIDATE_0002_DUPLICATE = 1;
    public static final int VALIDATE_0003_IN_USE = 2;
    public static final int VALIDATE_0004_RESERVED = 3;
    public static final int VALIDATE_0005_BLANK = 4;
    public static final int VALIDATE_0006_INVALID_ID = 6;
    public static final int VALIDATE_0007_NOT_SUCCESSFUL = 7;
    public static final int VALIDATE_0008_NO_KEY_UPDATE = 8;
    public static final int VALIDATE_0009_DUPLICATE_ID = 9;
    public static final int VALIDATE_0010_INVALID_ATTRIBUTE = 10;
    public static final int VALIDATE_0011_FIELD_TOO_LARGE = 11;
    public static final int VALIDATE_0012_NO_UPDATE = 12;
    public static final int VALIDATE_0013_BLANK_ID = 13;
    public static final int VALIDATE_0014_BLANK_FILE = 14;
    /**
     * Values of permissionType. Codes 1 to 6 each pick an object type for permission filtering and
     * a view-permissions control in buildForm; 0 and any other value filter nothing and add no
     * such control.
     */
    public static final int SHOW_NO_PERMISSIONS_BUTTON = 0;
    public static final int SHOW_TESTPOOL_PERMISSIONS = 1;
    public static final int SHOW_QUESTPOOL_PERMISSIONS = 2;
    public static final int SHOW_CERT_POOL_PERMISSIONS = 3;
    public static final int SHOW_JOBPROFILE_POOL_PERMISSIONS = 4;
    public static final int SHOW_COMPETENCY_POOL_PERMISSIONS = 5;
    public static final int SHOW_NEWS_CATEGORY_POOL_PERMISSIONS = 6;
    public static final int TEST_STYLE = 5;
    public static final int TEST_POOL = 6;
    public static final int QUESTION_POOL = 7;
    public static final int BULLETIN_BOARD = 12;
    public static final int NEWS_CATEGORY = 26;
    public static final int CERTIFICATION_PROGRAM = 31;
    public static final int COMPETENCY_LEVEL = 34;
    public static final int CERTIFICATION_POOL = 50;
    public static final int CERTIFICATION_TYPE = 53;

    /**
     * Public and mutable; it gates the certification-pool permission link, the action buttons and
     * the assignments button. Only the three-argument constructor sets it, so the two-argument one
     * keeps true.
     */
    public boolean canEdit = true;
    /**
     * The capacity of the three arrays below, though addInputField and addHiddenField test against
     * the literal 10; calls past ten entries are dropped without error.
     */
    private static final int MAX_FIELDS = 10;
    /**
     * Number of filled slots in the parallel fieldLabel and fieldInput arrays; slot i of both
     * describes the same row.
     */
    private int nFields = 0;
    private final String fieldLabel[] = new String[10];
    private final String fieldInput[] = new String[10];
    /**
     * Number of filled slots in hidden. Its entries are raw HTML strings that buildForm appends
     * verbatim after the standard hidden inputs, in insertion order.
     */
    private int nHidden = 0;
    private final String hidden[] = new String[10];
    /**
     * When set, buildSelector appends the raw key after each option's label.
     */
    private boolean showField1;
    /**
     * When set, buildSelector adds an attribute carrying the row's second column to each option.
     */
    private boolean includeDescAttr;

    /**
     * One of the SHOW_ constants; defaults to 0 in both constructors.
     */
    private int permissionType;
    /**
     * Final, and written into the form twice under two different input names.
     */
    private final String editTx;
    private String title;
    /**
     * True by default; it enables an extra block of output at the start of the form and, with
     * canEdit, the submit buttons.
     */
    private boolean dropDown;
    private String description;
    /**
     * SQL run without parameters by buildSelector: column 1 is the option key and column 2 is a
     * resource-bundle key for its label. When null, no selector is drawn and a bundle text stands
     * in for listLabel.
     */
    private String dbStatement;
    /**
     * Compared with a fixed text in buildSelector to choose the longer option label.
     */
    private String returnTransaction;
    /**
     * Required: buildForm throws NullPointerException at its start if this is still null.
     */
    private String actionUrl;
    private String actionTransaction;
    private String formName;
    private final int feature;
    private String listLabel;
    /**
     * Key to preselect. buildForm overwrites it with a request parameter, and buildSelector
     * replaces an empty value with the first key it keeps.
     */
    private String selectedKey;
    private String selectedName;
    /**
     * Adds a third submit button when the action buttons are drawn.
     */
    private boolean clone;
    /**
     * Static, so shared by all instances. The static initializer stores a one-element array, and
     * the three-argument constructor may replace it with a two-element one.
     */
    private static ViewContext[] viewCache;

    static {
        // Fills strings with 94 entries in two passes over two packed tables. The first chunk
        // length of each pass is fixed (22, then 13), and each later chunk's length is read from
        // the character just before it.
        String strings[] = new String[94];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setViewCache(new ViewContext[1]);
        // Each character of a chunk is XORed with key ^ mask, where mask cycles through seven
        // fixed values by position; for example position 9 gives 9 % 7 = 2, mask 75, so the
        // character is XORed with 177 ^ 75 = 250 in the first pass.
        int chunkLength = 22;
        int offset = -1;
        int key = 177;
        boolean secondPart = false;
        // the packed tables hold length-prefixed chunks, each xor-masked with a rolling key
        while(true)
        {
            // Starting at -1 makes the first chunk begin at 0; for later chunks offset points at
            // the length character, and this increment steps past it.
            offset++;
            char chars[] = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0: // '\0'
                    mask = 161;
                    break;

                case 1: // '\001'
                    mask = 112;
                    break;

                case 2: // '\002'
                    mask = 75;
                    break;

                case 3: // '\003'
                    mask = 112;
                    break;

                case 4: // '\004'
                    mask = 88;
                    break;

                case 5: // '\005'
                    mask = 20;
                    break;

                default:
                    mask = 65;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            // Chunks are stored in the order they are read, and that order is the index
            // decodeString later reaches.
            strings[count++] = (new String(chars)).intern();
            // After a chunk the offset lands on the next length character; when the table is used
            // up, control falls through to the pass switch.
            if((offset += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The loop ends only after the second table has been read; the first exhaustion resets
            // offset, length and key for the second pass.
            if(secondPart)
                break;
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 13;
            offset = -1;
            key = 135;
        }
        // decodedStrings starts empty and is filled lazily, one index at a time, by decodeString.
        encodedStrings = strings;
        decodedStrings = new String[94];
        // Must come after both arrays are assigned, because decodeString reads them.
        PARAM_EKPF = decodeString(-2961, 16195);
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setPermissionType(int permissionType)
    {
        this.permissionType = permissionType;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setDbStatement(String dbStatement)
    {
        this.dbStatement = dbStatement;
    }

    public final void setReturnTransaction(String returnTransaction)
    {
        this.returnTransaction = returnTransaction;
    }

    public final void setActionUrl(String actionUrl)
    {
        this.actionUrl = actionUrl;
    }

    public final void setActionTransaction(String actionTransaction)
    {
        this.actionTransaction = actionTransaction;
    }

    public final void setFormName(String formName)
    {
        this.formName = formName;
    }

    public void setIncludeDescAttr(boolean includeDescAttr)
    {
        this.includeDescAttr = includeDescAttr;
    }

    public final int getFeatureId()
    {
        return feature;
    }

    /**
     * Shown as the label of the selector row only when dbStatement is set.
     */
    public final void setListLabel(String listLabel)
    {
        this.listLabel = listLabel;
    }

    /**
     * buildForm writes this value into its first hidden form and then replaces it with the request
     * parameter.
     */
    public final void setSelectedKey(String selectedKey)
    {
        this.selectedKey = selectedKey;
    }

    public final void setClone(boolean clone)
    {
        this.clone = clone;
    }

    public boolean isDropDown()
    {
        return dropDown;
    }

    public void setDropDown(boolean dropDown)
    {
        this.dropDown = dropDown;
    }

    /**
     * Writes the complete form: hidden state, title, optional selector, a view-permissions control
     * picked by permissionType, the caller's input fields and the action buttons. A blank onChange
     * or onClick is replaced with a fixed handler, and viewAssignmentsButton may be null.
     */
    public final void buildForm(TransactionContext pageContext, StringBuilder writer, Connection conn, Locale objUserLocale, Input viewAssignmentsButton, String onChange, String onClick)
    {
        // actionUrl is the only setting checked up front; the others default when unset.
        if(actionUrl == null)
            throw new NullPointerException(decodeString(-3021, 29263));
        ResourceBundle res = LocaleMessages.getMessagesFor(objUserLocale, pageContext.getContextManager());
        // The first form carries editTx, the feature id and the selectedKey and selectedName held
        // before this call, so it echoes the incoming values.
        Form form = (new Form()).setName(decodeString(-3020, 9509)).setMethod(decodeString(-3059, -1707)).setAction(pageContext.getBaseUrl()).addElement(FormFields.hiddenInput(decodeString(-3025, 19476), editTx).addElement(FormFields.hiddenInput(decodeString(-2961, 16195), Integer.toString(feature))).addElement(FormFields.hiddenInput(decodeString(-3064, 9612), selectedKey)));
        form.addElement(FormFields.hiddenInput(decodeString(-2947, 11960), selectedName));
        writer.append(form);
        // From here on the request parameters take over, with "" meaning nothing was chosen; both
        // the selector's preselection and the PermissionRecord below use these values.
        selectedKey = pageContext.getStringParameter(decodeString(-3064, 9612), "");
        selectedName = pageContext.getStringParameter(decodeString(-2947, 11960), "");
        if(title != null)
            writer.append(pageContext.getLayout().getPageTitleElement(title));
        if(description != null)
            writer.append((new BR()) + description);
        // An unset formName is treated as empty so the markup built next does not contain the text
        // null.
        if(formName == null)
            formName = "";
        if(dropDown)
            writer.append(decodeString(-3012, 16479));
        writer.append(decodeString(-3014, 18334));
        writer.append(decodeString(-3029, 9234)).append(decodeString(-3055, -21954)).append(decodeString(-3067, 5429)).append(formName).append(decodeString(-3036, -18787)).append(decodeString(-3063, -5339));
        writer.append(decodeString(-3040, -2526)).append(actionUrl);
        writer.append(decodeString(-2956, 3849));
        // The context fields come first, then the action transaction, the feature id, editTx and
        // finally the caller's hidden fields in the order they were added.
        writer.append(FormFields.contextFields((ViewContext)pageContext));
        writer.append(FormFields.hiddenInput(decodeString(-3025, 19476), actionTransaction));
        writer.append(FormFields.hiddenInput(decodeString(-2961, 16195), Integer.toString(feature)));
        writer.append(FormFields.hiddenInput(decodeString(-3038, -9029), editTx));
        for(int k = 0; k < nHidden; k++)
            writer.append(hidden[k]);

        // With a query the row is labelled by listLabel; without one, a bundle text is used.
        if(dbStatement != null)
            writer.append(decodeString(-3065, -11527)).append(listLabel).append(decodeString(-3017, 32746));
        else
            writer.append(decodeString(-2972, -31846)).append(res.getString(decodeString(-3071, 29138))).append(decodeString(-3056, 29125));
        UserSession userSession = pageContext.getUserSession();
        // In assignment mode nothing is filtered: permMap stays null and the object type is
        // UNKNOWN, so buildSelector keeps every row.
        boolean isAssign = pageContext.assignment().isPresent() ? ((User)pageContext.assignment().get()).isAssignMode() : false;
        ObjectType objectType;
        Map permMap;
        if(isAssign)
        {
            objectType = ObjectType.UNKNOWN;
            permMap = null;
        } else
        {
            PermissionManager pm = userSession.getPermissionManager();
            // For pool types 1 to 6 the PermissionManager is asked for that object type's
            // permissions (passing 2), and the result is turned into a map whose keys are prefixed
            // object keys; buildSelector only tests whether a key is present.
            switch(permissionType)
            {
            case 1: // '\001'
                objectType = ObjectType.TEST_POOL;
                permMap = pm.toPermissionMap((Collection) null, pm.getPermissions(conn, objectType, 2));
                break;

            case 2: // '\002'
                objectType = ObjectType.QUESTION_POOL;
                permMap = pm.toPermissionMap((Collection) null, pm.getPermissions(conn, objectType, 2));
                break;

            case 3: // '\003'
                objectType = ObjectType.CERTIFICATION_POOL;
                permMap = pm.toPermissionMap((Collection) null, pm.getPermissions(conn, objectType, 2));
                break;

            case 4: // '\004'
                objectType = ObjectType.JOB_PROFILE_CATALOG;
                permMap = pm.toPermissionMap((Collection) null, pm.getPermissions(conn, objectType, 2));
                break;

            case 5: // '\005'
                objectType = ObjectType.COMPETENCY_CATALOG;
                permMap = pm.toPermissionMap((Collection) null, pm.getPermissions(conn, objectType, 2));
                break;

            case 6: // '\006'
                objectType = ObjectType.NEWS_CATEGORY;
                permMap = pm.toPermissionMap((Collection) null, pm.getPermissions(conn, objectType, 2));
                break;

            // permissionType 0 or an unknown value means no filtering, just as in assignment mode.
            default:
                objectType = ObjectType.UNKNOWN;
                permMap = null;
                break;
            }
        }
        // Without a caller handler, a script block is written first and a fixed handler that
        // relies on it is wired to the selector.
        if(Validate.isBlank(onChange))
        {
            HtmlBuffer.openScript(writer);
            writer.append(decodeString(-2951, 22898)).append(decodeString(-3015, -29954)).append(decodeString(-2965, -2478)).append(decodeString(-3052, 18885)).append(decodeString(-3070, 27798));
            HtmlBuffer.closeScript(writer);
            onChange = decodeString(-3023, -31514);
        }
        if(dbStatement != null)
        {
            // buildSelector may change selectedKey to the first visible key, and the
            // PermissionRecord built below sees that change.
            writer.append(buildSelector(conn, permMap, objectType, res, onChange));
            writer.append(decodeString(-3027, 29847));
        }
        writer.append(decodeString(-3027, 29847));
        // Each case stores a PermissionRecord in the session under a transaction name and adds a
        // button that opens the base URL with that name, so the opened page can find the record.
        // The key is the object-type prefix plus selectedKey, so selectedKey "42" becomes prefix +
        // "42".
        switch(permissionType)
        {
        case 1: // '\001'
            PermissionRecord testPoolPr = new PermissionRecord(decodeString(-2975, -24805));
            testPoolPr.setKey(ObjectType.TEST_POOL.getPrefix() + selectedKey);
            testPoolPr.setName(selectedName);
            testPoolPr.setObjectType(ObjectType.TEST_POOL);
            pageContext.getUserSession().setAttribute(decodeString(-2975, -24805), testPoolPr);
            writer.append(decodeString(-2962, -23655));
            Input viewTestPoolPermButton = FormFields.button(decodeString(-2959, 3960), res.getString(decodeString(-3057, -3232)));
            viewTestPoolPermButton.setOnClick(decodeString(-3048, -24556) + pageContext.getBaseUrl() + decodeString(-3031, 3695) + decodeString(-2975, -24805) + decodeString(-2950, 11523));
            writer.append(viewTestPoolPermButton);
            writer.append(decodeString(-3056, 29125));
            break;

        case 2: // '\002'
            PermissionRecord qPoolPr = new PermissionRecord(decodeString(-3039, 19618));
            qPoolPr.setKey(ObjectType.QUESTION_POOL.getPrefix() + selectedKey);
            qPoolPr.setName(selectedName);
            qPoolPr.setObjectType(ObjectType.QUESTION_POOL);
            pageContext.getUserSession().setAttribute(decodeString(-3039, 19618), qPoolPr);
            writer.append(decodeString(-2962, -23655));
            Input viewQuestPoolPermButton = FormFields.button(decodeString(-2963, 29379), res.getString(decodeString(-3057, -3232)));
            viewQuestPoolPermButton.setOnClick(decodeString(-3048, -24556) + pageContext.getBaseUrl() + decodeString(-3031, 3695) + decodeString(-3039, 19618) + decodeString(-2950, 11523));
            writer.append(viewQuestPoolPermButton);
            writer.append(decodeString(-3056, 29125));
            break;

        // Only the certification pool checks canEdit; the other pool types draw their link
        // whatever canEdit is.
        case 3: // '\003'
            if(canEdit)
                showPermissionsLink(writer, pageContext, decodeString(-3035, 12431), ObjectType.CERTIFICATION_POOL);
            break;

        case 4: // '\004'
            showPermissionsLink(writer, pageContext, decodeString(-3033, 15563), ObjectType.JOB_PROFILE_CATALOG);
            break;

        case 5: // '\005'
            showPermissionsLink(writer, pageContext, decodeString(-2960, 14001), ObjectType.COMPETENCY_CATALOG);
            break;

        case 6: // '\006'
            showPermissionsLink(writer, pageContext, decodeString(-3045, 26520), ObjectType.NEWS_CATEGORY);
            break;
        }
        writer.append(decodeString(-3053, -22228));
        // Rows follow the order in which they were added. A separator goes after every row but the
        // last, which gets the closing text instead, so with three rows the separator follows rows
        // 0 and 1. With no rows nothing is written.
        for(int l = 0; l < nFields; l++)
        {
            writer.append(decodeString(-3060, -4265)).append(fieldLabel[l]).append(decodeString(-2957, 7517));
            writer.append(fieldInput[l]);
            if(l != nFields - 1)
                writer.append(decodeString(-3036, -18787));
            else
                writer.append(decodeString(-3056, 29125));
        }

        writer.append(decodeString(-3053, -22228));
        writer.append(decodeString(-2955, -9179));
        writer.append(decodeString(-3009, 13176));
        // Two submit buttons, a third when clone is set, then the save-permissions button, whose
        // onClick is the caller's handler or a fixed one when that is blank.
        if(dropDown && canEdit)
        {
            writer.append(decodeString(-3037, 24081));
            writer.append(FormFields.submitButton(decodeString(-3042, 30539), res.getString(decodeString(-3051, -23942))));
            writer.append(decodeString(-3056, 29125));
            writer.append(decodeString(-3037, 24081));
            writer.append(FormFields.submitButton(decodeString(-2966, -30202), res.getString(decodeString(-2970, 16225))));
            writer.append(decodeString(-3056, 29125));
            if(clone)
            {
                writer.append(decodeString(-3037, 24081));
                writer.append(FormFields.submitButton(decodeString(-3049, -31634), res.getString(decodeString(-2946, 27465))));
                writer.append(decodeString(-3056, 29125));
            }
            if(Validate.isBlank(onClick))
                onClick = decodeString(-3041, 4440);
            writer.append(decodeString(-3037, 24081));
            Input savePermsButton = FormFields.submitButton(decodeString(-3046, -23124), res.getString(decodeString(-2958, 30934)));
            savePermsButton.setOnClick(onClick);
            writer.append(savePermsButton);
            writer.append(decodeString(-3056, 29125));
        }
        // The caller's button goes into its own table cell with a fixed vertical alignment.
        if(viewAssignmentsButton != null && canEdit)
        {
            TD pane = new TD();
            pane.setVAlign(decodeString(-3043, -25609));
            pane.addElement(viewAssignmentsButton);
            writer.append(pane);
        }
        writer.append(decodeString(-3061, -22119));
        writer.append(decodeString(-3013, -32534));
    }

    /**
     * Runs dbStatement and returns either the HTML of a select built from the rows the user may
     * see or, when the query returns no rows, a bundle message. If rows exist but every one is
     * filtered out, an empty select is still returned.
     */
    private final String buildSelector(Connection conn, Map<String, String> permMap, ObjectType objectType, ResourceBundle res, String onChange)
    {
        try
        {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try
            {
                stmt = conn.prepareStatement(dbStatement);
                rs = stmt.executeQuery();
                if(rs.next())
                {
                    Select select = new Select(decodeString(-3034, 369));
                    select.setStyle(decodeString(-2969, 10157));
                    select.setOnChange(onChange);
                    do
                    {
                        // The key is trimmed before it is prefixed, compared and shown; a null
                        // first column would throw NullPointerException here.
                        String v = rs.getString(1).trim();
                        // A null second column becomes "" so trim cannot fail.
                        String d = StringUtils.defaultString(rs.getString(2)).trim();
                        String pk = objectType.getPrefix() + v;
                        // Rows whose prefixed key is not in the permission map are skipped. Inside
                        // a do-while, continue jumps to the rs.next() test, so the remaining rows
                        // are still read.
                        if(permMap != null && permMap.get(pk) == null)
                            continue;
                        // The first row that passes the filter becomes the selection when the
                        // request chose nothing. This updates the field, so later code in
                        // buildForm uses this key.
                        if(selectedKey.equals(""))
                            selectedKey = v;
                        Option option = (new Option(v)).setSelected(v.equals(selectedKey));
                        // For one fixed return transaction the label also shows an extra bundle
                        // text and the key. Column 2 is always used as a bundle key, so a value
                        // missing from the bundle makes getString throw MissingResourceException.
                        if(decodeString(-3069, 21820).equals(returnTransaction))
                            option.addElement(res.getString(d)).addElement(decodeString(-3022, -29467)).addElement(res.getString(decodeString(-3018, -9308))).addElement(decodeString(-3032, 12113)).addElement(v).addElement("");
                        else
                            option.addElement(res.getString(d));
                        if(showField1)
                            option.addElement(decodeString(-3022, -29467)).addElement(v).addElement("");
                        if(includeDescAttr)
                            option.addAttribute(decodeString(-3062, 19281), d);
                        select.addElement(option);
                    } while(rs.next());
                    return select.toString();
                }
                return res.getString(decodeString(-3072, 2566));
            }
            finally
            {
                // Closed in finally so the result set and statement are released on both the
                // return paths and on exceptions.
                JdbcUtils.closeQuietly(rs);
                JdbcUtils.closeQuietly(stmt);
            }
        }
        catch(SQLException e)
        {
            // SQL failures are rethrown unchecked, so buildForm gives no partial selector;
            // whatever it had already appended stays in the writer.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the same defaults as the two-argument constructor and also stores canEdit.
     */
    public PermissionForm(int feature, String editTx, boolean canEdit)
    {
        showField1 = false;
        includeDescAttr = false;
        permissionType = 0;
        dropDown = true;
        clone = false;
        this.feature = feature;
        this.editTx = editTx;
        this.canEdit = canEdit;
        // The test reads ViewContext's own cache, but the value stored goes into this class's
        // static field, replacing the one-element array from the static initializer.
        if(ViewContext.getViewCache() == null)
            setViewCache(new ViewContext[2]);
    }

    /**
     * canEdit keeps its field initializer value, true.
     */
    public PermissionForm(int feature, String editTx)
    {
        showField1 = false;
        includeDescAttr = false;
        permissionType = 0;
        dropDown = true;
        clone = false;
        this.feature = feature;
        this.editTx = editTx;
    }

    /**
     * label and input are HTML appended verbatim by buildForm. Once ten rows exist, further calls
     * change nothing.
     */
    public final void addInputField(String label, String input)
    {
        if(nFields < 10)
        {
            fieldLabel[nFields] = label;
            fieldInput[nFields] = input;
            nFields++;
        }
    }

    /**
     * Writes the outcome page for a save or import. When keys is non-null, it first builds an
     * inner fragment with the keys, a hidden import mode, a submit button and hidden fields taken
     * from messages, and passes it to appendMessage; in that case importMode must also be
     * non-null, since equals is called on it.
     */
    public static final void buildResponse(StringBuilder writer, UserSession userSession, int type, String keys, String importMode, Map<String, String> messages, String type1, ContextManager cm, TransactionContext pageContext, boolean template)
    {
        String message = null;
        ResourceBundle res = userSession.getBundle();
        if(keys != null)
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(decodeString(-3054, 22614)).append(keys).append("");
            sb.append(FormFields.hiddenInput(decodeString(-3025, 19476), importMode));
            // The button label depends on whether importMode equals a fixed value.
            sb.append(FormFields.submitButton(decodeString(-3050, 29638), importMode.equals(decodeString(-2968, -29499)) ? res.getString(decodeString(-3010, -18786)) : res.getString(decodeString(-3047, -22799))));
            FormFields.appendHiddenFields(sb, messages);
            sb.append(decodeString(-3013, -32534));
            message = sb.toString();
        }
        // The template is written before anything else, so the extra text in type1 and the message
        // follow it.
        if(template)
            TemplateWriter.writeTemplate(writer, cm, pageContext);
        if(type1 != null)
            writer.append(type1);
        writer.append(new BR());
        writer.append(new BR());
        // Each code picks a bundle key. Code 0 passes false as the fifth argument of appendMessage
        // and the other message cases pass true; codes 4 and 14 write a script block and ignore
        // the inner fragment.
        switch(type)
        {
        case 0: // '\0'
            FormFields.appendMessage(writer, res.getString(decodeString(-2976, 26149)), false, message, false, userSession);
            break;

        case 10: // '\n'
            FormFields.appendMessage(writer, res.getString(decodeString(-2948, -14785)), false, message, true, userSession);
            break;

        case 1: // '\001'
            FormFields.appendMessage(writer, res.getString(decodeString(-3058, 31988)), false, message, true, userSession);
            break;

        case 2: // '\002'
            FormFields.appendMessage(writer, res.getString(decodeString(-2952, -10011)), false, message, true, userSession);
            break;

        case 3: // '\003'
            FormFields.appendMessage(writer, res.getString(decodeString(-3011, -18288)), false, message, true, userSession);
            break;

        case 14: // '\016'
            HtmlBuffer.openScript(writer);
            writer.append(decodeString(-3028, -26073));
            // The message is escaped for ECMAScript so quotes or line breaks in the bundle text
            // cannot end the script's string literal.
            writer.append(StringEscapeUtils.escapeEcmaScript(res.getString(decodeString(-3016, -26152))));
            writer.append(decodeString(-2964, -10179));
            writer.append(decodeString(-3030, 29414));
            HtmlBuffer.closeScript(writer);
            break;

        case 6: // '\006'
            FormFields.appendMessage(writer, res.getString(decodeString(-3026, 29026)), false, message, true, userSession);
            break;

        case 13: // '\r'
            FormFields.appendMessage(writer, res.getString(decodeString(-3066, -26520)), false, message, true, userSession);
            break;

        case 11: // '\013'
            FormFields.appendMessage(writer, res.getString(decodeString(-3024, -13971)), false, message, true, userSession);
            break;

        case 12: // '\f'
            FormFields.appendMessage(writer, res.getString(decodeString(-2971, 16311)), false, message, true, userSession);
            break;

        case 9: // '\t'
            FormFields.appendMessage(writer, res.getString(decodeString(-3044, -21309)), false, message, true, userSession);
            break;

        case 7: // '\007'
            FormFields.appendMessage(writer, res.getString(decodeString(-3068, -24633)), false, message, true, userSession);
            break;

        case 8: // '\b'
            FormFields.appendMessage(writer, res.getString(decodeString(-2945, 14475)), false, message, true, userSession);
            break;

        case 4: // '\004'
            HtmlBuffer.openScript(writer);
            writer.append(decodeString(-3028, -26073));
            writer.append(StringEscapeUtils.escapeEcmaScript(res.getString(decodeString(-2954, 30089))));
            writer.append(decodeString(-2964, -10179));
            writer.append(decodeString(-3030, 29414));
            HtmlBuffer.closeScript(writer);
            break;

        default:
            // Covers code 5 and every code not listed above.
            FormFields.appendMessage(writer, res.getString(decodeString(-2953, -9757)), false, message, true, userSession);
            break;
        }
    }

    /**
     * Same as the full overload with the template written first.
     */
    public static final void buildResponse(StringBuilder writer, UserSession userSession, int type, String keys, String importMode, Map<String, String> messages, String type1, ContextManager cm, TransactionContext pageContext)
    {
        buildResponse(writer, userSession, type, keys, importMode, messages, type1, cm, pageContext, true);
    }

    /**
     * field is raw HTML appended by buildForm; once ten fields exist, further calls are ignored.
     */
    public final void addHiddenField(String field)
    {
        if(nHidden < 10)
        {
            hidden[nHidden] = field;
            nHidden++;
        }
    }

    public final void setShowField1(boolean showField1)
    {
        this.showField1 = showField1;
    }

    /**
     * Displays the transaction and button for viewing permissions for users, groups, and managers.
     */
    public final void showPermissionsLink(StringBuilder writer, TransactionContext pageContext, String transaction, ObjectType objectType)
    {
        // The record's key joins objectType's string form with selectedKey, so it should be called
        // after buildForm has read the request parameters. The record is stored under the
        // transaction name that the button then passes.
        PermissionRecord pr = new PermissionRecord(transaction);
        pr.setKey(objectType + selectedKey);
        pr.setName(selectedName);
        pr.setObjectType(objectType);
        pageContext.getUserSession().setAttribute(transaction, pr);
        writer.append(decodeString(-2962, -23655));
        // The button label comes from the page context's bundle rather than from the locale bundle
        // that buildForm loads.
        Input viewPermButton = FormFields.button(decodeString(-3019, -29743), pageContext.getBundle().getString(decodeString(-3057, -3232)));
        viewPermButton.setOnClick(decodeString(-3048, -24556) + pageContext.getBaseUrl() + decodeString(-3031, 3695) + transaction + decodeString(-2950, 11523));
        writer.append(viewPermButton);
        writer.append(decodeString(-3056, 29125));
    }

    public static void setViewCache(ViewContext cache[])
    {
        viewCache = cache;
    }

    public static ViewContext[] getViewCache()
    {
        return viewCache;
    }

    /**
     * Maps key to a table index with (key ^ 0xfffff43d) & 0xffff. For example, -3072 is
     * 0xfffff400, giving 0x3d = 61, and -3011 gives 0. The result must lie in 0 to 93, or the
     * array access throws. Only the first call for an index decodes; later calls return the cached
     * string whatever string_id they pass.
     */
    private static String decodeString(int key, int string_id)
    {
        int s_idx = (key ^ 0xfffff43d) & 0xffff;
        if(decodedStrings[s_idx] == null)
        {
            char chars[] = encodedStrings[s_idx].toCharArray();
            // the first character selects the base offset for both rolling keys
            int offset;
            switch(chars[0] & 0xff)
            {
            case 0: offset = 14; break;
            case 1: offset = 232; break;
            case 2: offset = 33; break;
            case 3: offset = 147; break;
            case 4: offset = 177; break;
            case 5: offset = 29; break;
            case 6: offset = 99; break;
            case 7: offset = 42; break;
            case 8: offset = 211; break;
            case 9: offset = 3; break;
            case 10: offset = 188; break;
            case 11: offset = 240; break;
            case 12: offset = 222; break;
            case 13: offset = 7; break;
            case 14: offset = 254; break;
            case 15: offset = 35; break;
            case 16: offset = 88; break;
            case 17: offset = 229; break;
            case 18: offset = 233; break;
            case 19: offset = 25; break;
            case 20: offset = 244; break;
            case 21: offset = 107; break;
            case 22: offset = 151; break;
            case 23: offset = 116; break;
            case 24: offset = 105; break;
            case 25: offset = 210; break;
            case 26: offset = 230; break;
            case 27: offset = 208; break;
            case 28: offset = 137; break;
            case 29: offset = 131; break;
            case 30: offset = 37; break;
            case 31: offset = 144; break;
            case 32: offset = 28; break;
            case 33: offset = 109; break;
            case 34: offset = 110; break;
            case 35: offset = 219; break;
            case 36: offset = 202; break;
            case 37: offset = 40; break;
            case 38: offset = 218; break;
            case 39: offset = 119; break;
            case 40: offset = 250; break;
            case 41: offset = 120; break;
            case 42: offset = 174; break;
            case 43: offset = 64; break;
            case 44: offset = 79; break;
            case 45: offset = 6; break;
            case 46: offset = 161; break;
            case 47: offset = 50; break;
            case 48: offset = 70; break;
            case 49: offset = 152; break;
            case 50: offset = 77; break;
            case 51: offset = 85; break;
            case 52: offset = 36; break;
            case 53: offset = 44; break;
            case 54: offset = 180; break;
            case 55: offset = 122; break;
            case 56: offset = 189; break;
            case 57: offset = 89; break;
            case 58: offset = 132; break;
            case 59: offset = 115; break;
            case 60: offset = 68; break;
            case 61: offset = 142; break;
            case 62: offset = 237; break;
            case 63: offset = 56; break;
            case 64: offset = 23; break;
            case 65: offset = 27; break;
            case 66: offset = 158; break;
            case 67: offset = 201; break;
            case 68: offset = 67; break;
            case 69: offset = 246; break;
            case 70: offset = 239; break;
            case 71: offset = 91; break;
            case 72: offset = 190; break;
            case 73: offset = 32; break;
            case 74: offset = 199; break;
            case 75: offset = 154; break;
            case 76: offset = 175; break;
            case 77: offset = 167; break;
            case 78: offset = 39; break;
            case 79: offset = 245; break;
            case 80: offset = 76; break;
            case 81: offset = 108; break;
            case 82: offset = 139; break;
            case 83: offset = 63; break;
            case 84: offset = 45; break;
            case 85: offset = 248; break;
            case 86: offset = 207; break;
            case 87: offset = 138; break;
            case 88: offset = 2; break;
            case 89: offset = 194; break;
            case 90: offset = 49; break;
            case 91: offset = 153; break;
            case 92: offset = 195; break;
            case 93: offset = 140; break;
            case 94: offset = 95; break;
            case 95: offset = 57; break;
            case 96: offset = 165; break;
            case 97: offset = 172; break;
            case 98: offset = 213; break;
            case 99: offset = 203; break;
            case 100: offset = 101; break;
            case 101: offset = 53; break;
            case 102: offset = 97; break;
            case 103: offset = 46; break;
            case 104: offset = 65; break;
            case 105: offset = 66; break;
            case 106: offset = 72; break;
            case 107: offset = 157; break;
            case 108: offset = 126; break;
            case 109: offset = 73; break;
            case 110: offset = 127; break;
            case 111: offset = 255; break;
            case 112: offset = 206; break;
            case 113: offset = 141; break;
            case 114: offset = 225; break;
            case 115: offset = 243; break;
            case 116: offset = 93; break;
            case 117: offset = 235; break;
            case 118: offset = 216; break;
            case 119: offset = 13; break;
            case 120: offset = 148; break;
            case 121: offset = 186; break;
            case 122: offset = 52; break;
            case 123: offset = 236; break;
            case 124: offset = 183; break;
            case 125: offset = 220; break;
            case 126: offset = 184; break;
            case 127: offset = 181; break;
            case 128: offset = 241; break;
            case 129: offset = 252; break;
            case 130: offset = 90; break;
            case 131: offset = 16; break;
            case 132: offset = 231; break;
            case 133: offset = 92; break;
            case 134: offset = 251; break;
            case 135: offset = 15; break;
            case 136: offset = 100; break;
            case 137: offset = 20; break;
            case 138: offset = 215; break;
            case 139: offset = 125; break;
            case 140: offset = 197; break;
            case 141: offset = 124; break;
            case 142: offset = 146; break;
            case 143: offset = 247; break;
            case 144: offset = 1; break;
            case 145: offset = 5; break;
            case 146: offset = 74; break;
            case 147: offset = 205; break;
            case 148: offset = 155; break;
            case 149: offset = 94; break;
            case 150: offset = 8; break;
            case 151: offset = 12; break;
            case 152: offset = 223; break;
            case 153: offset = 106; break;
            case 154: offset = 196; break;
            case 155: offset = 128; break;
            case 156: offset = 104; break;
            case 157: offset = 71; break;
            case 158: offset = 130; break;
            case 159: offset = 176; break;
            case 160: offset = 58; break;
            case 161: offset = 82; break;
            case 162: offset = 249; break;
            case 163: offset = 114; break;
            case 164: offset = 221; break;
            case 165: offset = 48; break;
            case 166: offset = 59; break;
            case 167: offset = 217; break;
            case 168: offset = 19; break;
            case 169: offset = 4; break;
            case 170: offset = 118; break;
            case 171: offset = 24; break;
            case 172: offset = 168; break;
            case 173: offset = 200; break;
            case 174: offset = 17; break;
            case 175: offset = 191; break;
            case 176: offset = 136; break;
            case 177: offset = 86; break;
            case 178: offset = 228; break;
            case 179: offset = 11; break;
            case 180: offset = 18; break;
            case 181: offset = 0; break;
            case 182: offset = 78; break;
            case 183: offset = 113; break;
            case 184: offset = 10; break;
            case 185: offset = 123; break;
            case 186: offset = 135; break;
            case 187: offset = 51; break;
            case 188: offset = 60; break;
            case 189: offset = 62; break;
            case 190: offset = 253; break;
            case 191: offset = 179; break;
            case 192: offset = 166; break;
            case 193: offset = 87; break;
            case 194: offset = 159; break;
            case 195: offset = 21; break;
            case 196: offset = 84; break;
            case 197: offset = 163; break;
            case 198: offset = 81; break;
            case 199: offset = 129; break;
            case 200: offset = 224; break;
            case 201: offset = 169; break;
            case 202: offset = 98; break;
            case 203: offset = 83; break;
            case 204: offset = 162; break;
            case 205: offset = 111; break;
            case 206: offset = 43; break;
            case 207: offset = 47; break;
            case 208: offset = 178; break;
            case 209: offset = 54; break;
            case 210: offset = 117; break;
            case 211: offset = 214; break;
            case 212: offset = 193; break;
            case 213: offset = 80; break;
            case 214: offset = 121; break;
            case 215: offset = 41; break;
            case 216: offset = 182; break;
            case 217: offset = 227; break;
            case 218: offset = 160; break;
            case 219: offset = 61; break;
            case 220: offset = 170; break;
            case 221: offset = 171; break;
            case 222: offset = 150; break;
            case 223: offset = 143; break;
            case 224: offset = 103; break;
            case 225: offset = 96; break;
            case 226: offset = 198; break;
            case 227: offset = 26; break;
            case 228: offset = 9; break;
            case 229: offset = 55; break;
            case 230: offset = 75; break;
            case 231: offset = 238; break;
            case 232: offset = 102; break;
            case 233: offset = 204; break;
            case 234: offset = 112; break;
            case 235: offset = 34; break;
            case 236: offset = 38; break;
            case 237: offset = 134; break;
            case 238: offset = 209; break;
            case 239: offset = 226; break;
            case 240: offset = 30; break;
            case 241: offset = 234; break;
            case 242: offset = 185; break;
            case 243: offset = 31; break;
            case 244: offset = 173; break;
            case 245: offset = 22; break;
            case 246: offset = 133; break;
            case 247: offset = 192; break;
            case 248: offset = 242; break;
            case 249: offset = 164; break;
            case 250: offset = 156; break;
            case 251: offset = 212; break;
            case 252: offset = 145; break;
            case 253: offset = 149; break;
            case 254: offset = 69; break;
            default: offset = 187; break;
            }
            // Both starting keys are bytes of string_id minus the offset, wrapped into 0 to 255.
            // For string_id 16195 (0x3f43) and offset 70, the even key is 0x43 - 70 = -3, so 253,
            // and the odd key is 0x3f - 70 = -7, so 249.
            int evenKey = (string_id & 0xff) - offset;
            if(evenKey < 0)
                evenKey += 256;
            int oddKey = ((string_id & 0xffff) >>> 8) - offset;
            if(oddKey < 0)
                oddKey += 256;
            // Even and odd positions use separate keys. After each XOR, that key is rotated right
            // by 3 within a byte and mixed with the decoded character, so every character depends
            // on the earlier ones of the same parity and decoding must run from left to right.
            for(int i = 0; i < chars.length; i++)
                if(i % 2 == 0)
                {
                    chars[i] = (char)(chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else
                {
                    chars[i] = (char)(chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }

            // Interned and cached, so repeated lookups return the same String instance.
            decodedStrings[s_idx] = (new String(chars)).intern();
        }
        return decodedStrings[s_idx];
    }

    /**
     * Filled once by the static initializer and indexed by decodeString.
     */
    private static final String encodedStrings[];
    /**
     * Same length as encodedStrings; a null slot means that index has not been decoded yet.
     */
    private static final String decodedStrings[];
}
