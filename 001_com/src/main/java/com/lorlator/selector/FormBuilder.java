/*
 * Renders an HTML selector screen into a caller-supplied StringBuilder, and separately renders the
 * message shown after the screen's action has run. A caller configures an instance through the
 * setters, addInputField and addHiddenField, then calls buildForm once. buildForm writes, in this
 * order, the form header, the hidden fields, a drop-down filled from dbStatement and filtered by
 * the user's permitted keys, an optional permission button, the input fields and the action
 * buttons. buildForm reads selectedKey and selectedName from the request, and buildSelector may
 * default selectedKey to the first listed row, so the permission link written afterwards points at
 * the row shown as selected. Every literal comes from decode, which unpacks a string table built
 * in the static initializer and caches each entry after its first use.
 */
package com.lorlator.selector;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.ContentWriter;
import com.lorlator.util.PageWriter;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.link.PermissionLink;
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
 * <p>
 * <b><i>Description</i></b><br>
 * Builds selector screens made of:<br>
 * 1.a drop-down list filled from a database statement<br>
 * 2.a set of input fields and action buttons and<br>
 * 3.a response message after the action was processed.<br>
 * Note:- The order of calling methods affects order of writing their output,
 * it is expected that methods are called as per order of output to be written.
 * </p>
 */

public final class FormBuilder
{

    // Request parameter that carries the feature id
    public static final String PARAM_EKPF;

    // Validation result codes
    public static final int VALIDATE_0001_SUCCESSFUL       = 0;
    public static final int VALIDATE_0002_DUPLICATE        = 1;
    public static final int VALIDATE_0003_IN_USE           = 2;
    public static final int VALIDATE_0004_RESERVED         = 3;
    public static final int VALIDATE_0005_BLANK            = 4;
    /**
     * The values skip 5, since 6 follows 4, so an errorCode of 5 has no case of its own and
     * reaches the default message in buildResponse.
     */
    public static final int VALIDATE_0006_INVALID_ID       = 6;
    public static final int VALIDATE_0007_NOT_SUCCESSFUL   = 7;
    public static final int VALIDATE_0008_NO_KEY_UPDATE    = 8;
    public static final int VALIDATE_0009_DUPLICATE_ID     = 9;
    public static final int VALIDATE_0010_INVALID_ATTRIBUTE= 10;
    public static final int VALIDATE_0011_FIELD_TOO_LARGE  = 11;
    public static final int VALIDATE_0012_NO_UPDATE        = 12;
    public static final int VALIDATE_0013_BLANK_ID         = 13;
    public static final int VALIDATE_0014_BLANK_FILE       = 14;

    // Permission constants
    // These values are passed to setPermissionType() and evaluated in buildForm().
    public static final int SHOW_NO_PERMISSIONS_BUTTON              = 0;
    /**
     * Any value outside 1 to 6, including the default 0, leaves permittedObjs null in buildForm.
     * The list is then unfiltered and no permission button is written.
     */
    public static final int SHOW_TESTPOOL_PERMISSIONS               = 1;
    public static final int SHOW_QUESTPOOL_PERMISSIONS              = 2;
    public static final int SHOW_CERT_POOL_PERMISSIONS              = 3;
    public static final int SHOW_JOBPROFILE_POOL_PERMISSIONS        = 4;
    public static final int SHOW_COMPETENCY_POOL_PERMISSIONS        = 5;
    public static final int SHOW_NEWS_CATEGORY_POOL_PERMISSIONS     = 6;
    
    // Item types
    public static final int TEST_STYLE                 =  5;
    public static final int TEST_POOL                  =  6;
    public static final int QUESTION_POOL              =  7;
    public static final int BULLETIN_BOARD             = 12;
    public static final int NEWS_CATEGORY              = 26;
    public static final int CERTIFICATION_PROGRAM      = 31;
    public static final int COMPETENCY_LEVEL           = 34;
    public static final int CERTIFICATION_POOL         = 50;
    public static final int CERTIFICATION_TYPE         = 53;
    /**
     * When false, buildForm writes no action buttons, no extra header cell and no
     * certification-pool permission button. It is set by the three-argument constructor, and can
     * also be set directly because the field is public.
     */
    public boolean canEdit                             = true;


    /* **********************************************************************************************************************
     * 
     * Members and supporting methods
     * 
     * *********************************************************************************************************************/

    private static final int   MAX_FIELDS = 10;

    /**
     * Count of filled slots in fieldLabel and fieldInput. addInputField stops at MAX_FIELDS, so an
     * eleventh field is dropped without any error.
     */
    private int nFields = 0;

    /**
     * Parallel arrays: slot i holds the label and the ready-made input markup of the i-th added
     * field, and buildForm writes them in that order.
     */
    private final String fieldLabel [] = new String [MAX_FIELDS];
    private final String fieldInput [] = new String [MAX_FIELDS];

    /**
     * Count of filled slots in hidden, capped at MAX_FIELDS in the same way as the input fields.
     */
    private int nHidden = 0;
    private final String hidden [] = new String [MAX_FIELDS];
    /**
     * When true, buildSelector appends each row's id to the text of its option.
     */
    private boolean showField1 = false; 

    /**
     * When true, buildSelector adds an attribute to each option holding the trimmed description as
     * read from the database, without bundle lookup.
     */
    private boolean includeDescAttr = false;

    /**
     * Picks both the object type used to filter the list and which permission button buildForm
     * writes.
     */
    private int permissionType = SHOW_NO_PERMISSIONS_BUTTON;

    public final void setTitle( String title )
    {
        this.title = title;
    };


    public final String getTitle(){
        return title ;
    }

    private String title = null;

    /**
     * The flag also adds one extra fragment before the form header. The edit buttons additionally
     * need canEdit.
     */
    private boolean dropDown = true; // true shows the action buttons below the input fields

    /**
     * Written into the leading Form element and again as a separate hidden field in the main form.
     */
    private final String editTx;


    public final void setPermissionType( int permissionType )
    {
        this.permissionType = permissionType;
    }

    public final void setDescription( String description )
    {
        this.description = description;
    };


    /**
     * Null skips the text; otherwise it follows a line break after the title.
     */
    private String description = null;

    public final void setDbStatement( String dbStatement )
    {
        this.dbStatement = dbStatement;
    };


    /**
     * SQL run by buildSelector without parameters. Column 1 must give the id and column 2 the
     * description. Null skips the query and shows a bundle heading in place of the list label.
     */
    private String dbStatement = null;


    public final void setReturnTransaction( String returnTransaction )
    {
        this.returnTransaction = returnTransaction;
    };


    /**
     * Compared with one fixed value in buildSelector; on a match, each option also shows a
     * labelled id.
     */
    private String returnTransaction = null;

    public final void setActionUrl( String actionUrl )
    {
        this.actionUrl = actionUrl;
    };


    /**
     * Required: buildForm throws NullPointerException before appending anything when this is null.
     */
    private String actionUrl = null;

    public final void setActionTransaction( String tx )
    {
        this.actionTransaction = tx;
    };


    /**
     * Value of the transaction hidden field in the main form, kept separate from editTx.
     */
    private String actionTransaction = null;

    public final void setFormName( String name )
    {
        this.formName = name;
    };


    /**
     * buildForm replaces null with an empty string before writing it into the form header.
     */
    private String formName = null;

    public void setIncludeDescAttr( boolean includeDescAttr )
    {
        this.includeDescAttr = includeDescAttr;
    }

    public final int getFeatureId()
    {
        return feature;
    }

    /**
     * Fixed at construction and written as a hidden field into both form blocks.
     */
    private final int feature;

    public final void setListLabel( String label )
    {
        this.listLabel = label;
    }

    /**
     * Written before the list only when dbStatement is set.
     */
    private String listLabel = null;

    public final void setSelectedKey( String key )
    {
        this.selectedKey = key;
    }

    /**
     * A value set here reaches only the leading Form element. buildForm then overwrites the field
     * from the request, with an empty string when the parameter is absent.
     */
    private String selectedKey = null;

    public final void setClone( boolean clone )
    {
        this.clone = clone;
    }

    /**
     * Filled only from the request in buildForm and then passed to the permission link.
     */
    private String selectedName;

    /**
     * When true, buildForm adds a clone submit button between the second and last edit buttons.
     */
    private boolean clone = false;

    public boolean isDropDown()
    {
        return dropDown;
    }


    public void setDropDown( boolean dropDown )
    {
        this.dropDown = dropDown;
    }

    /**
     * Writes the whole screen in call order, so it must be called after all setters and add
     * methods. The Locale is named bundle, and headerOfFirstColumnOfButtons, processingMsg and
     * onClick are each optional.
     */
    public final void buildForm( TransactionContext context,
                                 StringBuilder      stringBuilder,
                                 Connection         conn,
                                 Locale             bundle,
                                 Input              headerOfFirstColumnOfButtons,
                                 String             processingMsg,
                                 String             onClick )
    {
        // Checked first, so a missing action URL leaves stringBuilder untouched.
        if ( actionUrl == null )
        {
            throw new NullPointerException( decode( -13107, -18889 ) );
        }

        // The Locale and the context manager select the ResourceBundle that supplies every label
        // below.
        ResourceBundle rb = BundleLoader.getBundle( bundle, context.getContextManager() );
        // This element carries editTx, feature, and the selectedKey and selectedName held before
        // the request is read, because the next two lines overwrite those fields.
        stringBuilder.append( new Form().setName( decode( -13153, 3792 ) ).setMethod( decode( -13145, -6645 ) ).setAction( context.getBaseUrl() )
                                        .addElement( HtmlUtil.hiddenField( decode( -13124, 17347 ), editTx )
                                                             .addElement( HtmlUtil.hiddenField( decode( -13109, 1924 ), feature + "" ) )
                                                             .addElement( HtmlUtil.hiddenField( decode( -13126, -21338 ), selectedKey ) ) )
                                        .addElement( HtmlUtil.hiddenField( decode( -13166, -4211 ), selectedName ) ) );

        // From here on selection comes from the request. An absent parameter gives an empty
        // string, which buildSelector treats as no selection.
        selectedKey  = context.getStringParameter( decode( -13126, -21338 ), "" );
        selectedName = context.getStringParameter( decode( -13166, -4211 ), "" );

        if ( title != null )
        {
            stringBuilder.append( context.getLayout().getPageTitleElement( title ) );
        }


        if ( description != null )
        {
            stringBuilder.append( new BR().toString() + description );
        }


        // Normalised here because formName is concatenated into the header markup and a null would
        // print as text.
        if ( formName == null )
        {
            formName = "";
        }

        if ( dropDown )
        {
            stringBuilder.append( decode( -13099, -6150 ) );
        }

        stringBuilder.append( decode( -13132, 13671 ) );
        stringBuilder.append( decode( -13115, 3130 ) ).append( decode( -13139, 683 ) ).append( decode( -13128, -15924 ) ).append( formName )
                     .append( decode( -13094, -31389 ) ).append( decode( -13155, -15606 ) );
        stringBuilder.append( decode( -13165, -16482 ) ).append( actionUrl );
        stringBuilder.append( decode( -13167, 17573 ) );

        stringBuilder.append( HtmlUtil.contextFields( (ViewContext) context ) );
        stringBuilder.append( HtmlUtil.hiddenField( decode( -13124, 17347 ), actionTransaction ) );
        stringBuilder.append( HtmlUtil.hiddenField( decode( -13109, 1924 ), feature + "" ) );
        stringBuilder.append( HtmlUtil.hiddenField( decode( -13180, -5093 ),  editTx ) );

        // Hidden fields are written in the order addHiddenField received them.
        for ( int i = 0; i < nHidden; ++i )
        {
            stringBuilder.append( hidden [ i ] );
        }

        // With a statement the caller's list label is shown; without one, a bundle text takes its
        // place.
        if ( dbStatement != null )
        {
            stringBuilder.append( decode( -13095, -2977 ) ).append( listLabel ).append( decode( -13152, 15738 ) );
        }
        else
        {
            stringBuilder.append( decode( -13096, 25593 ) ).append( rb.getString( decode( -13163, 12387 ) ) ).append( decode( -13113, 26915 ) );
        }

        UserSession userSession = context.getUserSession();

        Map<String,String> permittedObjs;
        ObjectType permissionObjType;

        boolean manuallyAssigned;

        // is it manually assigned?
        if ( context.assignment().isPresent() )
        {
            // Assumes the assignment object is a UserAssignment, since the cast fails otherwise.
            manuallyAssigned = ( (UserAssignment) context.assignment().get() ).isManuallyAssigned();
        }
        else
        {
            manuallyAssigned = false;
        }

        // A manual assignment sees every row: a null permittedObjs makes buildSelector keep all
        // rows, whatever permissionType is.
        if ( manuallyAssigned )
        {
            permissionObjType = ObjectType.UNKNOWN;
            permittedObjs = null;
        }
        else
        {
            // Determine object type and user permissions for selected object type
            PermissionChecker pc = userSession.getPermissionChecker();

            // Each pool type asks the checker for the user's permitted keys of that object type
            // with the argument 2, and turns them into a map. buildSelector keeps a row only when
            // the map has an entry for the type's key prefix followed by the row id.
            switch ( permissionType )
            {
                case SHOW_TESTPOOL_PERMISSIONS:

                    permissionObjType = ObjectType.TEST_POOL;
                    permittedObjs     = pc.toPermissionMap( (Collection) null, (Collection) pc.getPermittedKeys( conn, permissionObjType, 2 ) );

                    break;

                case SHOW_QUESTPOOL_PERMISSIONS:

                    permissionObjType = ObjectType.QUESTION_POOL;
                    permittedObjs     = pc.toPermissionMap( (Collection) null, (Collection) pc.getPermittedKeys( conn, permissionObjType, 2 ) );

                    break;

                case SHOW_CERT_POOL_PERMISSIONS:

                    permissionObjType = ObjectType.CERTIFICATION_POOL;
                    permittedObjs     = pc.toPermissionMap( (Collection) null, (Collection) pc.getPermittedKeys( conn, permissionObjType, 2 ) );

                    break;

                case SHOW_JOBPROFILE_POOL_PERMISSIONS:

                    permissionObjType = ObjectType.JOB_PROFILE_CATALOG;
                    permittedObjs     = pc.toPermissionMap( (Collection) null, (Collection) pc.getPermittedKeys( conn, permissionObjType, 2 ) );

                    break;

                case SHOW_COMPETENCY_POOL_PERMISSIONS:

                    permissionObjType = ObjectType.COMPETENCY_CATALOG;
                    permittedObjs     = pc.toPermissionMap( (Collection) null, (Collection) pc.getPermittedKeys( conn, permissionObjType, 2 ) );

                    break;

                case SHOW_NEWS_CATEGORY_POOL_PERMISSIONS:

                    permissionObjType = ObjectType.NEWS_CATEGORY;
                    permittedObjs     = pc.toPermissionMap( (Collection) null, (Collection) pc.getPermittedKeys( conn, permissionObjType, 2 ) );

                    break;

                default:

                    // Zero or unknown types get no filter and UNKNOWN as the object type.
                    permissionObjType = ObjectType.UNKNOWN;
                    permittedObjs     = null;
            }
        }


        // default change handler for the selector list
        if ( Validate.isBlank( processingMsg ) )
        {
            // A blank processingMsg makes this method write a default script block once. A default
            // handler string then takes its place, so the select element always gets an onChange
            // value.
            PageWriter.openBlock( stringBuilder );

            stringBuilder.append( decode( -13100, 23466 ) )
                          .append( decode( -13116, -14648 ) )
                          .append( decode( -13160, 9079 ) )
                          .append( decode( -13177, -18186 ) )
                          .append( decode( -13144, -21106 ) );

            PageWriter.closeBlock( stringBuilder );

            processingMsg = decode( -13102, -900 );
        }

        // buildSelector must run before the permission switch below, because it may set
        // selectedKey to the first row and the stored permission link has to use that key.
        if ( dbStatement != null )
        {
            stringBuilder.append( buildSelector( conn, permittedObjs, permissionObjType, rb, processingMsg ) );
            stringBuilder.append( decode( -13173, 13157 ) );
        }

        stringBuilder.append( decode( -13173, 13157 ) );

        // The test and question pool cases build the link inline with the type's key prefix. The
        // other pool types go through showPermissionsLink, and the certification pool also
        // requires canEdit.
        switch ( permissionType )
        {
            case SHOW_TESTPOOL_PERMISSIONS:
                PermissionLink permLink = new PermissionLink( decode( -13127, -6925 ) );
                permLink.setObjectKey( ObjectType.TEST_POOL.getKeyPrefix() + selectedKey );
                permLink.setObjectName( selectedName );
                permLink.setObjectType( ObjectType.TEST_POOL );

                // The link is stored in the session under the transaction name, and the button
                // script embeds that same name, so the two must match.
                context.getUserSession().storePermissionLink( decode( -13127, -6925 ),
                                                      permLink );

                stringBuilder.append( decode( -13137, 14299 ) );

                Input permissionButton = HtmlUtil.button( decode( -13111, 9470 ), rb.getString( decode( -13147, 27646 ) ) );
                permissionButton.setOnClick( decode( -13136, 13402 ) + context.getBaseUrl() + decode( -13121, -13695 ) +
                                             decode( -13127, -6925 ) +
                                             decode( -13176, 22035 ) );
                stringBuilder.append( permissionButton );
                stringBuilder.append( decode( -13113, 26915 ) );

                break;

            case SHOW_QUESTPOOL_PERMISSIONS:

                permLink = new PermissionLink( decode( -13125, -5892 ) );
                permLink.setObjectKey( ObjectType.QUESTION_POOL.getKeyPrefix() + selectedKey );
                permLink.setObjectName( selectedName );
                permLink.setObjectType( ObjectType.QUESTION_POOL );

                context.getUserSession().storePermissionLink( decode( -13125, -5892 ),
                                                      permLink );

                stringBuilder.append( decode( -13137, 14299 ) );

                permissionButton = HtmlUtil.button( decode( -13154, -24881 ), rb.getString( decode( -13147, 27646 ) ) );
                permissionButton.setOnClick( decode( -13136, 13402 ) + context.getBaseUrl() + decode( -13121, -13695 ) +
                                             decode( -13125, -5892 ) +
                                             decode( -13176, 22035 ) );
                stringBuilder.append( permissionButton );
                stringBuilder.append( decode( -13113, 26915 ) );

                break;

            case SHOW_CERT_POOL_PERMISSIONS:

                if ( canEdit )
                {
                    showPermissionsLink( stringBuilder, context, decode( -13179, -8832 ),
                                         ObjectType.CERTIFICATION_POOL );
                }

                break;

            case SHOW_JOBPROFILE_POOL_PERMISSIONS:

                showPermissionsLink( stringBuilder, context, decode( -13092, 10876 ),
                                     ObjectType.JOB_PROFILE_CATALOG );

                break;

            case SHOW_COMPETENCY_POOL_PERMISSIONS:

                showPermissionsLink( stringBuilder, context, decode( -13110, 13929 ),
                                     ObjectType.COMPETENCY_CATALOG );

                break;

            case SHOW_NEWS_CATEGORY_POOL_PERMISSIONS:

                showPermissionsLink( stringBuilder, context, decode( -13093, 11197 ),
                                     ObjectType.NEWS_CATEGORY );

                break;

            default:
        }

        stringBuilder.append( decode( -13089, 25358 ) );

        // Each field is written as label then input, with a separator after every field except the
        // last, which gets the closing fragment instead. For three fields: label0 input0
        // separator, label1 input1 separator, label2 input2 closing. With no fields, only the
        // surrounding fragments appear.
        for ( int i = 0; i < nFields; ++i )
        {
            stringBuilder.append( decode( -13141, 12398 ) ).append( fieldLabel [ i ] ).append( decode( -13168, 101 ) );
            stringBuilder.append( fieldInput [ i ] );

            if ( i != ( nFields - 1 ) )
            {
                stringBuilder.append( decode( -13094, -31389 ) );
            }
            else
            {
                stringBuilder.append( decode( -13113, 26915 ) );
            }
        }

        stringBuilder.append( decode( -13089, 25358 ) );
        stringBuilder.append( decode( -13146, -23265 ) );
        stringBuilder.append( decode( -13150, -25891 ) );

        // Edit buttons need both dropDown and canEdit. Each button is wrapped in the same opening
        // and closing fragments.
        if ( dropDown && canEdit )
        {
            stringBuilder.append( decode( -13108, -24793 ) );

            Input okButton = HtmlUtil.submitButton( decode( -13098, -1960 ), rb.getString( decode( -13161, -7058 ) ) );

            stringBuilder.append( okButton );
            stringBuilder.append( decode( -13113, 26915 ) );

            stringBuilder.append( decode( -13108, -24793 ) );

            okButton = HtmlUtil.submitButton( decode( -13157, 12792 ), rb.getString( decode( -13172, 29800 ) ) );

            stringBuilder.append( okButton );
            stringBuilder.append( decode( -13113, 26915 ) );

            // clone button
            if ( clone )
            {
                stringBuilder.append( decode( -13108, -24793 ) );
                okButton = HtmlUtil.submitButton( decode( -13101, 18450 ), rb.getString( decode( -13104, 2465 ) ) );

                stringBuilder.append( okButton );
                stringBuilder.append( decode( -13113, 26915 ) );
            }

            // A blank onClick is replaced by a default script for the last button only. The
            // earlier buttons carry no handler.
            if ( Validate.isBlank( onClick ) )
            {
                onClick = decode( -13112, 7937 );
            }

            stringBuilder.append( decode( -13108, -24793 ) );

            okButton = HtmlUtil.submitButton(     decode( -13123, 2652 ), rb.getString( decode( -13162, -16189 ) ) );
            okButton.setOnClick( onClick );
            stringBuilder.append( okButton );

            stringBuilder.append( decode( -13113, 26915 ) );
        }

        // A caller-supplied element gets its own top-aligned cell after the buttons, and only when
        // editing is allowed.
        if ( null != headerOfFirstColumnOfButtons && canEdit )
        {
            TD td = new TD();
            td.setVAlign( decode( -13178, 10122 ) );
            td.addElement( headerOfFirstColumnOfButtons );

            stringBuilder.append( td );
        }
        // These two fragments close what the header and the button section opened, so they are
        // written on every path.
        stringBuilder.append( decode( -13135, -24971 ) );
        stringBuilder.append( decode( -13164, 15442 ) );
    };


    /**
     * Runs dbStatement and returns select markup as a string, or a bundle message when the query
     * yields no rows at all. If rows exist but the permission filter drops every one, an empty
     * select is returned rather than the message.
     */
    private final String buildSelector( Connection conn, Map<String,String> permittedObjs, ObjectType objType, ResourceBundle rb, String javScript )
    {
        PreparedStatement  stmt = null;
        ResultSet          rset = null;

        try
        {
            // The statement and result set are closed in finally on every path, including both
            // returns and the exception.
            stmt = conn.prepareStatement( dbStatement );
            rset = stmt.executeQuery();

            // This first next() both tests for rows and moves onto row one, so the do-while
            // handles that row before advancing again.
            if ( rset.next() )
            {

                Select select     = new Select( decode( -13170, 9767 ) );
                select.setStyle( decode( -13181, -21572 ) );
                select.setOnChange( javScript );

                do
                {
                    // Ids are trimmed before the permission lookup and the selection comparison,
                    // so padded column values still match.
                    String id   = rset.getString( 1 ).trim();
                    // A null description becomes an empty string before trimming.
                    String desc = StringUtils.defaultString( rset.getString( 2 ) ).trim();

                    // filter out objects which the user doesn't have permission to select
                    if ( ( permittedObjs == null ) || ( permittedObjs.get( objType.getKeyPrefix() + id ) != null ) )
                    {
                        // When no selection came from the request, the first permitted row becomes
                        // it. With rows A1 and B2 and an empty selectedKey, A1 is stored, its
                        // option is marked selected, and A1 later goes into the permission link
                        // key.
                        if ( selectedKey.equals( "" ) )
                        {
                            selectedKey = id;
                        }

                        Option option = new Option( id ).setSelected( id.equals( selectedKey ) );

                        if ( decode( -13090, -1841 ).equals( returnTransaction ) )
                        {
                            // The description is used as a bundle key rather than shown directly,
                            // so a description with no bundle entry makes getString throw
                            // MissingResourceException.
                            option.addElement( rb.getString( desc ) )
                                  .addElement( decode( -13097, -14156 ) )
                                  .addElement( rb.getString( decode( -13169, -13527 ) ) )
                                  .addElement( decode( -13174, 1405 ) )
                                  .addElement( id )
                                  .addElement( "" );
                        }
                        else
                        {
                            option.addElement( rb.getString( desc ) );
                        }

                        // This applies in addition to the id suffix above, so a matching
                        // returnTransaction together with showField1 shows the id twice.
                        if ( showField1 )
                        {
                            option.addElement( decode( -13097, -14156 ) ).addElement( id ).addElement( "" );
                        }

                        if ( includeDescAttr )
                        {
                            // The attribute keeps the raw description, while the visible text is
                            // its bundle translation.
                            option.addAttribute( decode( -13138, -18881 ), desc );
                        }

                        select.addElement( option );
                    }
                }
                while ( rset.next() );

                return select.toString();
            }
            else
            {
                return rb.getString( decode( -13119, -23240 ) );
            }

        }
        catch ( SQLException sqle )
        {
            // SQL errors are rethrown unchecked, so buildForm declares no checked exception.
            throw new RuntimeException( sqle );
        }
        finally
        {
            ResourceUtil.closeResultSet( rset );
            ResourceUtil.closeStatement( stmt );
        }

    }


    /**
     * canEdit keeps its default of true with this constructor.
     */
    public FormBuilder( final int feature, final String editTx )
    {

        this.feature    = feature;
        this.editTx     = editTx;

    };

    /**
     * Besides setting canEdit, this replaces the static guard with a new five-element array
     * whenever a ViewContext is current. Because guard is static, the change is seen by every
     * instance.
     */
    public FormBuilder( final int feature, final String editTx, boolean canEdit )
    {

        this.feature    = feature;
        this.editTx     = editTx;
        this.canEdit    = canEdit;

        if ( ViewContext.current() != null )
        {
          setGuard(new int[5]);
        }

    };

    /**
     * Takes finished markup for the input. Once MAX_FIELDS fields are held, further calls are
     * ignored.
     */
    public final void addInputField( String label, String input )
    {
        if ( nFields < MAX_FIELDS )
        {
            fieldLabel [ nFields ] = label;
            fieldInput [ nFields ] = input;
            ++nFields;
        }

    };

    /**
     * Writes an action's outcome: optional content, optional extra markup, two line breaks, then
     * one message chosen by errorCode. When errorMsg is non-null it is wrapped with a hidden
     * returnTx field, a submit button and the error parameters, and that markup is passed with the
     * message. returnTx must then be non-null, because equals is called on it.
     */
    public static final void buildResponse( StringBuilder stringBuilder, UserSession userSession, int errorCode, String errorMsg, String returnTx,
                                            Map<String,String> errorParameters, String additionalContent, ContextManager contextManager, TransactionContext context,
                                            boolean addImageContent )
    {
        String message = null;

        ResourceBundle rb = userSession.getBundle();

        if ( errorMsg != null )
        {
            StringBuilder muRes = new StringBuilder( 100 );

            muRes.append( decode( -13114, -21305 ) ).append( errorMsg ).append( "" );
            muRes.append( HtmlUtil.hiddenField( decode( -13124, 17347 ),  returnTx ) );

            // The button label key depends on whether returnTx equals one fixed transaction value.
            String buttonKey = (returnTx.equals( decode( -13131, 22184 ) ))?decode( -13140, -11021 ):decode( -13133, -9271 );
            muRes.append( HtmlUtil.submitButton( decode( -13130, 10588 ), rb.getString( buttonKey ) ) );

            HtmlUtil.appendHiddenFields( muRes, errorParameters );

            muRes.append( decode( -13164, 15442 ) );

            message = muRes.toString();
        }


        // The overload without this flag passes true, so content is added unless the caller opts
        // out.
        if ( addImageContent )
        {
            ContentWriter.appendContent( stringBuilder, contextManager, context );
        }

        if ( additionalContent != null )
        {
            stringBuilder.append( additionalContent );
        }

        stringBuilder.append( new BR() ); // blank lines before the message
        stringBuilder.append( new BR() );

        // Success passes false as the fifth argument to appendMessage, while every error code
        // passes true. Codes 4 and 14 write a script block with the bundle text escaped for
        // ECMAScript and ignore message.
        switch ( errorCode )
        {

            case FormBuilder.VALIDATE_0001_SUCCESSFUL:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13134, -21970 ) ) , false, message, false, userSession );
                break;

            case FormBuilder.VALIDATE_0002_DUPLICATE:
                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13106, -9312 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0003_IN_USE:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13151, 10457 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0004_RESERVED:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13149, 4860 ) ), false, message,  true, userSession );

                break;

            case FormBuilder.VALIDATE_0005_BLANK:

                PageWriter.openBlock( stringBuilder );
                stringBuilder.append( decode( -13182, 2362 ) ).append( StringEscapeUtils.escapeEcmaScript( rb.getString( decode( -13122, -12267 ) ) ) ).append( decode( -13142, 4610 ) ).append( decode( -13159, -8406 ) );
                PageWriter.closeBlock( stringBuilder );

                break;

            case FormBuilder.VALIDATE_0006_INVALID_ID:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13103, -1487 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0007_NOT_SUCCESSFUL:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13129, -8549 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0008_NO_KEY_UPDATE:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13183, 30086 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0009_DUPLICATE_ID:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13184, 7515 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0010_INVALID_ATTRIBUTE:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13091, 24572 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0011_FIELD_TOO_LARGE:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13171, 15898 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0012_NO_UPDATE:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13158, 9817 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0013_BLANK_ID:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13105, 10739 ) ), false, message,  true, userSession );
                break;

            case FormBuilder.VALIDATE_0014_BLANK_FILE:

                PageWriter.openBlock( stringBuilder );
                stringBuilder.append( decode( -13182, 2362 ) ).append( StringEscapeUtils.escapeEcmaScript( rb.getString( decode( -13120, 29013 ) ) ) ).append( decode( -13142, 4610 ) ).append( decode( -13159, -8406 ) );
                PageWriter.closeBlock( stringBuilder );

                break;

            // Any code without a case, such as 5 or a negative value, gets a generic bundle
            // message.
            default:

                HtmlUtil.appendMessage( stringBuilder, rb.getString( decode( -13156, 17882 ) ), false, message,  true, userSession );
                break;
        }

    };

    /**
     * Same as the full overload with addImageContent set to true.
     */
    public static final void buildResponse( StringBuilder stringBuilder, UserSession userSession, int errorCode, String errorMsg, String returnTx,
                                            Map<String,String> errorParameters, String additionalContent, ContextManager contextManager, TransactionContext context )
    {
        FormBuilder.buildResponse( stringBuilder, userSession, errorCode, errorMsg, returnTx, errorParameters, additionalContent, contextManager, context, true );
    }

    /**
     * Takes finished hidden-field markup. Beyond MAX_FIELDS entries the field is dropped silently.
     */
    public final void addHiddenField( String field )
    {
        if ( nHidden < MAX_FIELDS )
        {
            hidden [ nHidden ] = field;
            ++nHidden;
        }

    };

    /**
     * Read by buildSelector for every option it writes.
     */
    public final void setShowField1( boolean showField1 )
    {
        this.showField1 = showField1;
    };

    /** Registers a permission link for the selected object in the session and appends a button for it. */
    public final void showPermissionsLink( StringBuilder stringBuilder, TransactionContext context, String transaction, ObjectType objType )
    {
        // The object key joins the string value of objType with selectedKey. Call this after
        // buildSelector has run, so that selectedKey holds the final selection.
        PermissionLink permLink = new PermissionLink( transaction );
        permLink.setObjectKey( objType + selectedKey );
        permLink.setObjectName( selectedName );
        permLink.setObjectType( objType );

        context.getUserSession().storePermissionLink( transaction, permLink );

        stringBuilder.append( decode( -13137, 14299 ) );
        // The label comes from the context's own bundle, not from the Locale-based bundle that
        // buildForm uses.
        Input permissionButton = HtmlUtil.button( decode( -13175, 9318 ), context.getBundle().getString( decode( -13147, 27646 ) ) );
        permissionButton.setOnClick( decode( -13136, 13402 ) + context.getBaseUrl() + decode( -13121, -13695 ) + transaction + decode( -13176, 22035 ) );
        stringBuilder.append( permissionButton );
        stringBuilder.append( decode( -13113, 26915 ) );
    }

    /* **********************************************************************************************************************
     * 
     * String table
     * 
     * *********************************************************************************************************************/

    private static int[] guard;

    /**
     * Raw entries filled by the static initializer; decode reads them by index.
     */
    private static final String[] ENCODED_STRINGS;

    /**
     * Lazy cache the same size as the table; a null slot means that entry has not been decoded
     * yet.
     */
    private static final String[] DECODED_STRINGS;

    // per-position keys used while unpacking the string table
    private static final int[] MASK_KEYS = { 226, 27, 33, 52, 180, 90, 57 };

    // offset selected by the first character of an encoded string
    private static final int[] DECODE_OFFSETS = {
         88,  47, 222,  51, 101, 131, 120, 123, 223, 231,  43, 159, 121,  87, 201, 148,
        192,  63, 196,  65, 214, 124, 238,  79, 251,  21, 169, 195,  48,  54, 233,  71,
        221,  52, 181,   4, 207, 174,  91,  29, 107, 244,  60, 130, 247, 204, 164, 165,
         58, 126, 136,  20, 161,  78, 155, 110, 187, 147, 180, 243,  11, 220,  94,  31,
        127, 193,  23,  12, 143, 213, 163,  22, 150, 210, 189, 125, 175,  83, 190,  24,
         50,  80, 253, 184, 151,  85, 109,  40, 168,  53,   8, 230, 133, 135,  46,   2,
        182, 250, 208,  18, 167,  34,  97,  32,  33,  82,  44, 255,  69, 158, 137,   3,
         35,  98, 145, 154, 112,  92,  45, 229,  25,  26, 179,  39, 234,  90, 228, 186,
        211,  41, 142, 232, 236, 215, 200, 146, 162, 239, 254,  49, 111, 105, 170,  89,
        104, 194, 140, 172, 246, 205,  10,  30,  19,  67, 106,  59,  72,   7, 173,  70,
        116, 185,  61,   5, 138,  13, 241,  15, 235,  68, 248, 144, 240, 118, 160,  56,
         38,  27, 102, 166, 242, 218, 206,  57,  17, 199, 153, 129, 149, 183,  66, 224,
        191, 212, 252,  75, 171, 114,  16,  37, 132, 134,  95, 108, 176, 117,  36, 203,
        198, 197,  76, 226,   6, 216, 178, 227,  42, 249,  14,  77, 202, 113, 157,  99,
        139,  84,  73, 103,   1,  81, 141, 115, 217, 209,  74, 188,  64, 152, 128,  62,
        122,  96, 219,   0,   9, 237, 245,  28, 119,  93,  55, 100, 156, 225, 177,  86
    };

    /**
     * Runs after MASK_KEYS and DECODE_OFFSETS are set, because their declarations come earlier in
     * the class. Moving this block above them would leave unmask reading a null array.
     */
    static
    {
        // Both segments fill one 94-slot array; the second segment continues at the count the
        // first one reached.
        String[] strings = new String[ 94 ];
        int count = 0;
        // The guard starts as a two-element array, and the three-argument constructor may later
        // replace it.
        setGuard( new int[ 2 ] );

        // first packed segment, chunks prefixed by their length
        String packed = "";
        int packedLength = "".length();
        // Layout: the first chunk starts at offset 0 with the fixed length 18, and every later
        // chunk is preceded by one character giving its length. For example, chunk one spans 0 to
        // 17, the length char sits at 18, and a length of 5 puts the next chunk at 19 to 23.
        int chunkLength = 18;
        int position = -1;
        while ( true )
        {
            position++;
            // Each chunk is unmasked with segment key 24 before it is stored.
            strings[ count++ ] = unmask( packed.substring( position, position + chunkLength ), 24 );
            position += chunkLength;
            // The loop stops once position reaches the end, so the last chunk must end exactly at
            // the segment end.
            if ( position >= packedLength )
            {
                break;
            }
            chunkLength = packed.charAt( position );
        }

        // second packed segment
        packed = "";
        packedLength = "".length();
        // Same layout as the first segment, with a first chunk length of 24 and segment key 250.
        chunkLength = 24;
        position = -1;
        while ( true )
        {
            position++;
            strings[ count++ ] = unmask( packed.substring( position, position + chunkLength ), 250 );
            position += chunkLength;
            if ( position >= packedLength )
            {
                break;
            }
            chunkLength = packed.charAt( position );
        }

        // decode reads both arrays, so both are assigned before any decode call.
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[ 94 ];
        // Assigned last because decode needs both tables in place. It uses the same id and key
        // pair as the feature hidden fields in buildForm, so it names that same parameter.
        PARAM_EKPF = decode( -13109, 1924 );
    }

    /**
     * XORs each character with segmentKey combined with the MASK_KEYS entry at its position modulo
     * 7. For segment key 24 at position 8, MASK_KEYS[1] is 27, so the character is XORed with 24 ^
     * 27 = 3.
     */
    private static String unmask( String chunk, int segmentKey )
    {
        char[] chars = chunk.toCharArray();
        int i = 0;
        // The do-while touches index 0 before checking the length, so the chunk must not be empty.
        do
        {
            chars[ i ] = (char) ( chars[ i ] ^ ( segmentKey ^ MASK_KEYS[ i % 7 ] ) );
            i++;
        }
        while ( i < chars.length );
        // Interned, so equal decoded strings share one instance.
        return new String( chars ).intern();
    }

    /**
     * Static and shared by all instances; both the static initializer and the three-argument
     * constructor replace it.
     */
    public static void setGuard( int[] guard )
    {
        FormBuilder.guard = guard;
    }

    public static int[] getGuard()
    {
        return guard;
    }

    /**
     * Returns the table entry that id selects, decoding it on first use with masks derived from
     * key and caching the result.
     */
    private static String decode( int id, int key )
    {
        // The index is the low 16 bits of id XOR 0xffffcc9c. For example, id -13184 is 0xffffcc80,
        // and 0xffffcc80 ^ 0xffffcc9c = 0x1c = 28.
        int index = ( id ^ 0xffffcc9c ) & 0xffff;
        // The cache is keyed by index only, so the key given on the first call for an index fixes
        // the cached text and later calls ignore their key.
        if ( DECODED_STRINGS[ index ] == null )
        {
            char[] chars = ENCODED_STRINGS[ index ].toCharArray();
            // The low byte of the entry's first character picks one of the 256 offsets.
            int offset = DECODE_OFFSETS[ chars[ 0 ] & 0xff ];

            // Each mask is one byte of key minus the offset, wrapped into 0 to 255. Key 1924 is
            // 0x0784, so with an offset of 100 the even mask is 132 - 100 = 32 and the odd mask is
            // 7 - 100 + 256 = 163.
            int evenMask = ( key & 0xff ) - offset;
            if ( evenMask < 0 )
            {
                evenMask += 256;
            }
            int oddMask = ( ( key & 0xffff ) >>> 8 ) - offset;
            if ( oddMask < 0 )
            {
                oddMask += 256;
            }

            // Even and odd positions use separate masks. After each character, the mask of that
            // parity is rotated right by 3 within 8 bits and XORed with the decoded character, so
            // each output character shapes the next one of the same parity.
            for ( int i = 0; i < chars.length; i++ )
            {
                if ( i % 2 == 0 )
                {
                    chars[ i ] = (char) ( chars[ i ] ^ evenMask );
                    evenMask = ( ( evenMask >>> 3 | evenMask << 5 ) ^ chars[ i ] ) & 0xff;
                }
                else
                {
                    chars[ i ] = (char) ( chars[ i ] ^ oddMask );
                    oddMask = ( ( oddMask >>> 3 | oddMask << 5 ) ^ chars[ i ] ) & 0xff;
                }
            }
            // Interned and stored, so later calls for this index skip the loop.
            DECODED_STRINGS[ index ] = new String( chars ).intern();
        }
        return DECODED_STRINGS[ index ];
    }

}
