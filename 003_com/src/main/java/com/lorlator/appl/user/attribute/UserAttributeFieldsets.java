package com.lorlator.appl.user.attribute;

import com.google.common.base.Function;
import com.lorlator.adapters.common.AdapterConstants;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.AttributeDefinition;
import com.lorlator.appl.user.AttributeFieldUtil;
import com.lorlator.appl.user.AttributeOption;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAttributeException;
import com.lorlator.core.ContextManager;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.format.Formatter;
import com.lorlator.net.UrlDecoder;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.user.SetUser;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.FormFields;
import com.lorlator.util.MapUtil;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.builder.ComponentFieldSetBuilder;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.SelectField;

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

public class UserAttributeFieldsets extends FormSection{
	
	public static final UserAttributeFieldsets INSTANCE;
	public static final String defaultText;
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	// unpacks the string table used by decodeString
	static {
		String[] strings = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		int seed = 142;
		boolean secondTable = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0: mask = 103; break;
					case 1: mask = 162; break;
					case 2: mask = 47; break;
					case 3: mask = 41; break;
					case 4: mask = 140; break;
					case 5: mask = 147; break;
					default: mask = 54; break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
			}
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondTable) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\f';
			offset = -1;
			seed = 141;
			secondTable = true;
		}
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[23];
		defaultText = decodeString(25598, 30515);
		INSTANCE = new UserAttributeFieldsets();
	}

	public UserAttributeFieldsets() {
		super();
	}

	@Override
	public void render(ViewContext viewContext, Element parent, User user, boolean isReadOnly,
			Map<FieldType, Object> changes, Map<FieldType, String> messages) {
		
		Div div = (Div) parent;
		
		FieldSet fieldset = this.buildFieldSet(viewContext, user, isReadOnly);

		div.addElement(fieldset);
		
	}

	/**
	 * Applies the submitted custom field and attribute extension values.
	 * 
	 * @param actionContext
	 */
	@Override
	public void applyValues(ActionContext actionContext) {
		
		renderFields(actionContext, false);
        
	}
	
	/**
	 * Stores the submitted attribute extension values and, unless read-only,
	 * the writable custom field values on the edited user.
	 * 
	 * @param actionContext  ActionContext
	 * @param isReadOnly  boolean
	 */
	public void renderFields(
			ActionContext actionContext,
			boolean isReadOnly){
		
		if (isExcluded(actionContext.getPageType()))
		{
			return;
		}
		
		final ContextManager context = actionContext.getAppContext();
        final Connection conn = actionContext.getConnection();
        String newAttVal;
        final User myUser = actionContext.getCurrentUser();
        final User otherUser = actionContext.getTargetUser();
        final Function<Integer, String> getAttribute = actionContext.getAttributeLookup();
        
        try
        {
        	loadAttributes(context, conn, otherUser, myUser, getAttribute);
        }
        catch (UserAttributeException e)
        {
        	actionContext.addMessage(
        			FieldType.USER_ATTRIBUTES_FIELDSET,
        			SetUser.getErrorMessage(e.getCode(), actionContext.getLocale()));
        	return;
        }
        
        final PermissionChecker permissionChecker = actionContext.getUserSession().getPermissionChecker();
        
        /** 
         * copies the submitted values of the enabled custom fields that may be
         * written onto the edited user.
         */
        if ( isReadOnly == false )
        {
        	for (int i = 1; i <= 8; i++)
            {
                if( context.getCustomFieldSettings().isEnabled(i) )
                {
                    if( permissionChecker
                        .hasPermission(
                            conn,
                            decodeString(25584, 25798) + i,
                            AttributeFieldUtil.getObjectType( i ),
                            2 ) )
                    {
                        if ( context.getCustomFieldSettings().hasValueList(i) )
                        {
                            newAttVal = UrlDecoder.decode(actionContext.getCustomFieldValue(i));
                        }
                        else
                        {
                            newAttVal = actionContext.getCustomFieldValue(i);
                        }
                        otherUser.setCustomField(
                        		i,
                            newAttVal );
                    }
                }
            }
        }
        
	}
	
	/**
	 * builds the attribute extension values of the user and stores them on it.
	 * 
	 * @param context       ContextManager
	 * @param conn          Connection
	 * @param otherUser     User that receives the values
	 * @param myUser   		User whose permissions apply
	 * @param getAttribute  Function<Integer, String>
	 * @throws              UserAttributeException
	 */
	public final void loadAttributes(
			ContextManager context,
			Connection conn,
			User otherUser,
			User myUser,
	        Function<Integer, String> getAttribute) throws UserAttributeException{
		
		HashMap<Integer, String> map = null;

		map = buildAttributeMap(context, conn, otherUser, myUser, getAttribute);

	    otherUser.setAttributeExtensions(map);
	}
	
	/**
	 * creates the field set of the custom fields and attribute extensions based on
	 * the setup preferences for custom fields (enabled, permissions, etc.)
	 * 
	 * @param viewContext `ViewContext`
	 * @param user        `User`
	 * @param isViewOnly  boolean
	 * @return FieldSet
	 */
	private FieldSet buildFieldSet(
			final ViewContext viewContext,
			final User user,
			final boolean isViewOnly)
	{
		final ResourceBundle bndl = viewContext.getBundle();
		final ContextManager context = viewContext.getContextManager();
		FieldSet set;
		boolean read = false;
		final boolean availabilityEnabled = context.getCustomFieldSettings().getAvailabilitySettings().isEnabled();
		
		set = FormFields.createFieldSet(bndl.getString(decodeString(25585, -1251)));
		
		final PermissionChecker permissionChecker = viewContext.getUserSession().getPermissionChecker();
		final Connection conn = ((TransactionContext) viewContext).getConnection();

		for( int i = 1; i <= 8; i++ )
		{
			final boolean enabled = context.getCustomFieldSettings().isEnabled( i );
			final boolean visible = context.getCustomFieldSettings().hasValueList( i );
			String key = user.getCustomField( i );
			final String feature = decodeString(25584, 25798) + i;
			final ObjectType objectType = AttributeFieldUtil.getObjectType( i );
			
			read = permissionChecker
				.hasPermission(
			        conn,
			        feature,
			        objectType,
			        1 );
			
			final boolean write = permissionChecker
				.hasPermission(
			        conn,
			        feature,
			        objectType,
			        2 );

			final StringBuilder html = new StringBuilder();
			
			if( enabled
				&& (
				    ( isViewOnly && ( read || write ) )
				    || ( ! isViewOnly && ! write && read )
				) )
			{
				set.addElement(
				    new Label()
				        .addElement( bndl.getString(decodeString(25594, -27376) + i) ) );

				appendValue(viewContext, html, ((TransactionContext) viewContext).getConnection(), i, visible, key);

				set.addElement( html.toString() );
			}
			if( enabled
				&& ! isViewOnly
				&& write )
			{
				
				if( availabilityEnabled )
				{
					appendInput(viewContext, html, ((TransactionContext) viewContext).getConnection(), i, visible, key, 1000);
				}
				else
				{
					set
						.addElement( 
						    new Label()
						        .setFor( decodeString(25588, -8957) + i )
						        .addElement( bndl.getString( decodeString(25594, -27376) + i ) ) );					
					appendSelect(html, ((TransactionContext) viewContext).getConnection(), i, visible, key, 1000);
				}
				
				set.addElement( html.toString() );
			}
		}
		
		addFields(set, viewContext.getBundle(), viewContext, user, isViewOnly);
		
		return set;
	}
	
	private void appendValue(ViewContext viewContext, StringBuilder html, Connection conn, int i, boolean visible, String key)
	{
		if(visible)
		{
			// the query result is written to html by the callback
			String sqlQuery = decodeString(25574, -5409) + i + decodeString(25568, 11737) + i + decodeString(25592, -930) + StringUtils.replace(key, "'", "''") + "";
			
			QueryRunner.query(
				decodeString(25597, -1021),
				conn,
				sqlQuery,
				new OutputCallback(this, html));
		}
		else
		{
			html.append(
					new Span(
							StringEscapeUtils.escapeHtml4( key )
					)
				);
		}
	}
	
	private void appendInput(ViewContext viewContext, StringBuilder html, Connection conn, int i, boolean visible, String key, int rowLimit)
	{
		String nameAndID;
		if(visible)
		{
			AttributeFieldUtil.appendAvailabilityInput(
					viewContext.getContextManager(),
					conn,
					viewContext.getBaseUrl(),
					viewContext.getUserSession(),
					viewContext.getBundle(),
					html,
					key,
					i + 2,
					decodeString(25586, -24636),
					i,
					null,
					false);
		}
		else
		{
			nameAndID = decodeString(25588, -8957) + i;
            html.append(
					FormFields.createTextField(
							nameAndID,
							key == null ? "" : key,
							rowLimit,
							50,
							viewContext.getResourceString(decodeString(25594, -27376) + i)
							).getElement());
		}
	}
	
	public final static void appendSelect(StringBuilder html, Connection conn, int i, boolean visible, String key, int rowLimit)
	{
		String sql = decodeString(25596, 9481) + i + decodeString(25591, 12197) + i + decodeString(25572, 2849);
		
		if(visible)
		{
			html.append(decodeString(25593, 7831) + i + "");
			for(Option opt : FormFields.getOptions(conn, sql, key == null ? "" : key))
			{
				html.append(opt);
			}
			html.append(decodeString(25589, -14255));
		}
		else
		{
			String fieldName = decodeString(25588, -8957) + i;
            html.append(
					FormFields.createTextField(
							fieldName,
							key == null ? "" : key,
							rowLimit,
							50,
							""
					).getInput());
		}
	}

	
	/**
	 * Adds the attribute extension fields to the FieldSet.
	 * 
	 * @param set          FieldSet
	 * @param bundle       ResourceBundle
	 * @param viewContext  ViewContext
	 * @param user         User
	 * 
	 */
	public void addFields(FieldSet set, ResourceBundle bundle, ViewContext viewContext,
			User user, boolean isViewOnly) {
		
		addFieldsWithOptions(set, bundle, viewContext, user, isViewOnly, false, true);
	}

        public void addFieldsWithOptions(FieldSet set, ResourceBundle bundle, ViewContext viewContext,
                        User user, boolean editable, boolean printFormat, boolean hideUnlessVisibleAttribute) {

                // Get the map of attribute extension definitions
                Map<Integer, AttributeDefinition> userAttributeMap = viewContext.getContextManager().getUserConfig().getAttributeExtensions().getDefinitions();
                final Formatter titleAndIdFormat = viewContext.getTitleAndIdFormat();
                PermittedObjectPool permittedObjectPool = viewContext.getContextManager()
                    .getPermittedObjectPool(
                        ((User) viewContext.assignment().get()).getId(),
                        ((TransactionContext) viewContext).getConnection() );

                final boolean isAddUser3OrEditProfile = this.isAddUser3OrEditProfile(viewContext, user);

                List<String> readOnlyAttributes = new ArrayList<>();

                if(isAddUser3OrEditProfile)
                {
                        // attributes listed in this resource are shown disabled
                        String readOnlyAttributesString = viewContext.getResourceString(decodeString(25595, -13665));

                        if(StringUtils.isNotBlank(readOnlyAttributesString))
                        {
                                readOnlyAttributes = Arrays.asList(readOnlyAttributesString.split(decodeString(25570, -15790)));
                        }

                }

                ComponentFieldSetBuilder printReadonlyFieldList = new ComponentFieldSetBuilder(bundle);

                for (Map.Entry<Integer, AttributeDefinition> entry : userAttributeMap.entrySet()) {

                	boolean isUserCustomAttrExtension = permittedObjectPool.contains( ObjectType.USER_ATTRIBUTE_EXTENSION, entry.getKey().toString() );
                	boolean isUserCustomAttrVisible = permittedObjectPool.isVisible( ObjectType.USER_ATTRIBUTE_EXTENSION, entry.getKey().toString() );

                	// For a user attribute that's allowed for display
                	if(isUserCustomAttrExtension)
                	{
                		Map<String, AttributeOption> valueMap = entry.getValue().getOptions();

                		String currentValue = user.getAttributeExtension(entry.getKey());
                		Map<String, String> displayValueMap = buildValueMap(permittedObjectPool, valueMap, currentValue, titleAndIdFormat);
                		String displayValue = user.getAttributeExtension(entry.getKey());

                		if ( !valueMap.isEmpty() )
                		{
                			// attributes with options are shown as a select
                			String[] emptyKeyValues_val = new String[displayValueMap.size()+1];
                			String[] emptyKeyValues_key = new String[displayValueMap.size()+1];

                			emptyKeyValues_val[0] = decodeString(25569, 29008);
                			emptyKeyValues_key[0] = bundle.getString(decodeString(25573, 22737));

                			int j=1;

                			for(Map.Entry<String, String> kvCTUserAttrib: MapUtil.sort(displayValueMap, Comparator.naturalOrder()).entrySet())
                			{
                				emptyKeyValues_val[j] = kvCTUserAttrib.getKey();
                				emptyKeyValues_key[j] = kvCTUserAttrib.getValue();

                				if(kvCTUserAttrib.getKey().equals( user.getAttributeExtension(entry.getKey()) ))
                				{
                					displayValue = kvCTUserAttrib.getValue();
                				}

                				++j;
                			}

                			List<Option> customOptions = FormFields.createOptions(
                					emptyKeyValues_val,
                					emptyKeyValues_key,
                					currentValue);

                			final SelectField selectField = new SelectField(decodeString(25575, 5245)+entry.getKey(),
                					viewContext.getResourceString(entry.getValue().getName()),
                					decodeString(25575, 5245)+entry.getKey(),
                					customOptions,
                					viewContext.getLocale());

                			selectField.getSelect().setDisabled( editable );

                			if(this.containsIgnoreCase(readOnlyAttributes, entry.getValue().getName()) && !editable)
                			{
                				selectField.getSelect().setDisabled( isAddUser3OrEditProfile );
                			}

                			if (hideUnlessVisibleAttribute || (printFormat && isUserCustomAttrVisible)) {

                				set.addElement(selectField.getElement());

                			}
                		}
                		else if( (isUserCustomAttrVisible && printFormat) || hideUnlessVisibleAttribute )
                		{
                			// attributes without options are shown as a text field
                			CellPair cellPair = FormFields.createCellPair(
                					editable,
                					currentValue == null ? "" : currentValue,
                					85,
                					40,
                					decodeString(25575, 5245)+entry.getKey(),
                					viewContext.getResourceString(entry.getValue().getName())
                					);

                			if(viewContext.getContextManager().getSystemSettings().getProfileSettings().isReadOnlyAttributesEnabled() && isAddUser3OrEditProfile && this.containsIgnoreCase(readOnlyAttributes, entry.getValue().getName())
                					&& !editable)
                			{
                				cellPair.getInput().setDisabled( isAddUser3OrEditProfile );
                			}
                			if(entry.getValue().getName().equals(AdapterConstants.MANAGED_ATTRIBUTE) && !editable) {
                				cellPair.getInput().setDisabled(true);
                			}
                			set.addElement(cellPair.getElement());
                		}

                		if( (!isUserCustomAttrVisible || (!printFormat && isUserCustomAttrExtension)) && !hideUnlessVisibleAttribute )
                		{
                			String cssClass = decodeString(25599, 23738);

                			if(displayValue == null || displayValue.trim().equals(""))
                			{
                				displayValue = decodeString(25587, -28845);
                			}

                			if(printFormat)
                			{
                				ComponentFieldSetBuilder fieldBuilder = new ComponentFieldSetBuilder(bundle);
                				addLabeledValue(fieldBuilder, viewContext, entry.getValue().getName(), displayValue);
                				fieldBuilder.setCssClass(cssClass);
                				set.addElement(fieldBuilder.generate());
                			} else {
                				addLabeledValue(printReadonlyFieldList, viewContext, entry.getValue().getName(), displayValue);
                			}
                		}
                	}
                }

                if (!printFormat && !hideUnlessVisibleAttribute) {
                        set.addElement(printReadonlyFieldList.generate());
                }

        }
	
	/**
	 * checks a string to see if it exists in a list without worrying about case
	 * sensitivity.
	 * 
	 * @param list                 List<String>
	 * @param valueToCheck         String
	 * @return                     boolean
	 */
	public boolean containsIgnoreCase(
			final List<String> list,
			final String valueToCheck){
		
		final Iterator<String> iterator = list.iterator();
		
		while(iterator.hasNext()) {

		      if(iterator.next().equalsIgnoreCase(valueToCheck)) {
		        return true;
		      }
		    }
		    return false;
	}
	
	/**
	 * Finds the key of the option whose title is empty or matches a fixed title
	 * and returns it.  If it is not found, null is returned instead.
	 * 
	 * @param emptyKeyValues  Map<String, AttributeOption>
	 * 
	 * @return emptyKey       String
	 */
	public static String findEmptyKey(
			final Map<String, AttributeOption> emptyKeyValues){
		
		String emptyKey = null;
		
		for (Map.Entry<String, AttributeOption> entry : emptyKeyValues.entrySet())
        {
    		String s = entry.getValue().getTitle();
			if (
    			decodeString(25590, -11486).equalsIgnoreCase( s )
    			|| "".equalsIgnoreCase( s )
    			)
			{
				emptyKey = entry.getKey();
				break;
			}						
        }
		
		return emptyKey;
	}
	
	/**
	 * maps the permitted attribute values to their display values, formatted
	 * with the titleAndId format if one is provided and the value has a code
	 * 
	 * @param permittedObjectPool       Permitted object pool, see PermittedObjectPool
	 * @param valueMap                  Map of extensions found for the attribute via attribute definition
	 * @param currentExtensionValue     current value for this attribute
	 * @param titleAndIdFormat      instance of the formatter 
	 * 
	 */
	public static Map<String, String> buildValueMap(PermittedObjectPool permittedObjectPool, final Map<String, AttributeOption> valueMap,
			String currentExtensionValue, final Formatter titleAndIdFormat){
		
		final Map<String,String> displayValue = new HashMap<String,String>(
				valueMap.size());

		for (final String key : valueMap.keySet())
		{
			if ( permittedObjectPool.contains( ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE, key )
					|| key.equals(currentExtensionValue) )
			{
				AttributeOption attributeOption = valueMap.get(key);
				if(titleAndIdFormat == null || Validate.isBlank(attributeOption.getCode()))
				{
					displayValue.put(
							key,
							valueMap.get(key).getTitle() );
				}
				else
				{
					displayValue.put(
							key, titleAndIdFormat.format(new ChoiceItem(attributeOption.getCode(), attributeOption.getTitle()))
							);
				}		
			}
		}
		
		return displayValue;
	}
	
	/**
	 * collects the submitted attribute extension values, checked against the
	 * values that myUser may set.
	 */
	HashMap<Integer, String> buildAttributeMap(ContextManager context,
		                final Connection conn,
		                final User otherUser,
		                final User myUser,
		                final Function<Integer,String> getAttribute ) throws UserAttributeException
	{
		HashMap<Integer, String> map = new HashMap<>();
	    
		final Map<Integer, AttributeDefinition> userAttributeMap = context.getUserConfig().getAttributeExtensions().getDefinitions();
		PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool( myUser.getId(), conn );
		
	    for (final Map.Entry<Integer, AttributeDefinition> entry : userAttributeMap.entrySet()) 
	    {
	    	boolean allowedAccess = permittedObjectPool.contains( ObjectType.USER_ATTRIBUTE_EXTENSION, entry.getKey().toString() );
	    	boolean editAccess = permittedObjectPool.isEditable( ObjectType.USER_ATTRIBUTE_EXTENSION, entry.getKey().toString() );
	    	// a value the user may see but not edit keeps its current value, as the standard attributes do
	    	String hiddenValue = (allowedAccess && !editAccess) ? null : getAttribute.apply( entry.getKey() );
	    	String currentExtensionValue = otherUser.getAttributeExtension(entry.getKey());
	    	if (allowedAccess && !AdapterConstants.MANAGED_ATTRIBUTE.equalsIgnoreCase(entry.getValue().getName()))
	    	{

	    		Map<String, AttributeOption> extensionsFound = entry.getValue().getOptions();

	    		boolean validExtensionValue = permittedObjectPool
		    		.contains(
		    			ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE,
		    			hiddenValue );

	    		if (extensionsFound.isEmpty() && hiddenValue == null ) {
	    			map.put(
	    				entry.getKey(),
	    				currentExtensionValue );
	    		} else if (extensionsFound.isEmpty() && hiddenValue != null ) {
	    			map.put(
	    				entry.getKey(),
	    				hiddenValue );
	    		} else if (decodeString(25569, 29008).equals( hiddenValue )) {
	    			// the select's leading option stores no value
	    		} else if (
	    				hiddenValue == null || hiddenValue.equals( currentExtensionValue )) {
	    			map.put(
	    				entry.getKey(),
	    				currentExtensionValue );
	    		} else if (validExtensionValue) {
	    			map.put(
	    				entry.getKey(),
	    				hiddenValue );
	    		} else {
	    			throw new UserAttributeException( 402 );
	    		}
	    	} else {
	    		if (hiddenValue != null) {
	    			throw new UserAttributeException( 401 );
	    		} else {
	    			map.put(
	    				entry.getKey(),
	    				currentExtensionValue );
	    		}	    		
	    	}
	    }	        

	    return map;
	}

	/**
	 * if the formatted value is not blank, then a new value is added
	 * to a ComponentFieldSetBuilder
	 * 
	 * @param builder       ComponentFieldSetBuilder
	 * @param viewContext   ViewContext
	 * @param bundleKey     String
	 * @param value         String
	 */
	protected void addLabeledValue(final ComponentFieldSetBuilder builder, final ViewContext viewContext, final String bundleKey, final String value) {
		
		final ResourceBundle bundle = viewContext.getBundle();
		
		final String stringValue = (value == null)
		    ? ""
		    : viewContext.getContextManager().getValueFormatter().format( value );
		
		if( !StringUtils.isBlank(stringValue) )
		{
			final String title = bundle.getString(bundleKey);
			
			builder.addField(
					title,
					stringValue );
		}
	}

	private static String decodeString(int id, int key) {
		int index = (id ^ 0x63f4) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int shift;
			switch (chars[0] & 0xff) {
				case 0: shift = 21; break;
				case 1: shift = 90; break;
				case 2: shift = 194; break;
				case 3: shift = 180; break;
				case 4: shift = 91; break;
				case 5: shift = 193; break;
				case 6: shift = 143; break;
				case 7: shift = 104; break;
				case 8: shift = 244; break;
				case 9: shift = 55; break;
				case 10: shift = 125; break;
				case 11: shift = 160; break;
				case 12: shift = 227; break;
				case 13: shift = 119; break;
				case 14: shift = 63; break;
				case 15: shift = 37; break;
				case 16: shift = 188; break;
				case 17: shift = 251; break;
				case 18: shift = 186; break;
				case 19: shift = 128; break;
				case 20: shift = 101; break;
				case 21: shift = 92; break;
				case 22: shift = 247; break;
				case 23: shift = 216; break;
				case 24: shift = 61; break;
				case 25: shift = 239; break;
				case 26: shift = 212; break;
				case 27: shift = 96; break;
				case 28: shift = 195; break;
				case 29: shift = 102; break;
				case 30: shift = 232; break;
				case 31: shift = 130; break;
				case 32: shift = 38; break;
				case 33: shift = 248; break;
				case 34: shift = 166; break;
				case 35: shift = 18; break;
				case 36: shift = 140; break;
				case 37: shift = 204; break;
				case 38: shift = 113; break;
				case 39: shift = 30; break;
				case 40: shift = 110; break;
				case 41: shift = 131; break;
				case 42: shift = 228; break;
				case 43: shift = 223; break;
				case 44: shift = 44; break;
				case 45: shift = 97; break;
				case 46: shift = 23; break;
				case 47: shift = 103; break;
				case 48: shift = 60; break;
				case 49: shift = 209; break;
				case 50: shift = 235; break;
				case 51: shift = 56; break;
				case 52: shift = 114; break;
				case 53: shift = 45; break;
				case 54: shift = 39; break;
				case 55: shift = 138; break;
				case 56: shift = 79; break;
				case 57: shift = 132; break;
				case 58: shift = 163; break;
				case 59: shift = 159; break;
				case 60: shift = 127; break;
				case 61: shift = 196; break;
				case 62: shift = 202; break;
				case 63: shift = 4; break;
				case 64: shift = 220; break;
				case 65: shift = 57; break;
				case 66: shift = 183; break;
				case 67: shift = 24; break;
				case 68: shift = 133; break;
				case 69: shift = 87; break;
				case 70: shift = 174; break;
				case 71: shift = 1; break;
				case 72: shift = 187; break;
				case 73: shift = 141; break;
				case 74: shift = 3; break;
				case 75: shift = 144; break;
				case 76: shift = 206; break;
				case 77: shift = 86; break;
				case 78: shift = 53; break;
				case 79: shift = 164; break;
				case 80: shift = 149; break;
				case 81: shift = 200; break;
				case 82: shift = 129; break;
				case 83: shift = 238; break;
				case 84: shift = 83; break;
				case 85: shift = 234; break;
				case 86: shift = 43; break;
				case 87: shift = 134; break;
				case 88: shift = 35; break;
				case 89: shift = 184; break;
				case 90: shift = 0; break;
				case 91: shift = 17; break;
				case 92: shift = 151; break;
				case 93: shift = 78; break;
				case 94: shift = 167; break;
				case 95: shift = 34; break;
				case 96: shift = 190; break;
				case 97: shift = 51; break;
				case 98: shift = 245; break;
				case 99: shift = 170; break;
				case 100: shift = 246; break;
				case 101: shift = 178; break;
				case 102: shift = 120; break;
				case 103: shift = 26; break;
				case 104: shift = 47; break;
				case 105: shift = 147; break;
				case 106: shift = 74; break;
				case 107: shift = 199; break;
				case 108: shift = 19; break;
				case 109: shift = 215; break;
				case 110: shift = 95; break;
				case 111: shift = 10; break;
				case 112: shift = 136; break;
				case 113: shift = 250; break;
				case 114: shift = 243; break;
				case 115: shift = 241; break;
				case 116: shift = 42; break;
				case 117: shift = 72; break;
				case 118: shift = 64; break;
				case 119: shift = 172; break;
				case 120: shift = 32; break;
				case 121: shift = 242; break;
				case 122: shift = 28; break;
				case 123: shift = 6; break;
				case 124: shift = 27; break;
				case 125: shift = 142; break;
				case 126: shift = 123; break;
				case 127: shift = 176; break;
				case 128: shift = 88; break;
				case 129: shift = 192; break;
				case 130: shift = 185; break;
				case 131: shift = 98; break;
				case 132: shift = 16; break;
				case 133: shift = 169; break;
				case 134: shift = 208; break;
				case 135: shift = 116; break;
				case 136: shift = 108; break;
				case 137: shift = 67; break;
				case 138: shift = 153; break;
				case 139: shift = 65; break;
				case 140: shift = 11; break;
				case 141: shift = 100; break;
				case 142: shift = 13; break;
				case 143: shift = 25; break;
				case 144: shift = 226; break;
				case 145: shift = 173; break;
				case 146: shift = 230; break;
				case 147: shift = 49; break;
				case 148: shift = 255; break;
				case 149: shift = 219; break;
				case 150: shift = 5; break;
				case 151: shift = 198; break;
				case 152: shift = 177; break;
				case 153: shift = 231; break;
				case 154: shift = 9; break;
				case 155: shift = 154; break;
				case 156: shift = 29; break;
				case 157: shift = 121; break;
				case 158: shift = 162; break;
				case 159: shift = 7; break;
				case 160: shift = 54; break;
				case 161: shift = 15; break;
				case 162: shift = 207; break;
				case 163: shift = 165; break;
				case 164: shift = 20; break;
				case 165: shift = 22; break;
				case 166: shift = 69; break;
				case 167: shift = 253; break;
				case 168: shift = 111; break;
				case 169: shift = 115; break;
				case 170: shift = 12; break;
				case 171: shift = 71; break;
				case 172: shift = 89; break;
				case 173: shift = 8; break;
				case 174: shift = 50; break;
				case 175: shift = 93; break;
				case 176: shift = 222; break;
				case 177: shift = 85; break;
				case 178: shift = 70; break;
				case 179: shift = 118; break;
				case 180: shift = 46; break;
				case 181: shift = 48; break;
				case 182: shift = 240; break;
				case 183: shift = 80; break;
				case 184: shift = 2; break;
				case 185: shift = 182; break;
				case 186: shift = 106; break;
				case 187: shift = 252; break;
				case 188: shift = 181; break;
				case 189: shift = 205; break;
				case 190: shift = 139; break;
				case 191: shift = 217; break;
				case 192: shift = 40; break;
				case 193: shift = 137; break;
				case 194: shift = 214; break;
				case 195: shift = 84; break;
				case 196: shift = 77; break;
				case 197: shift = 249; break;
				case 198: shift = 189; break;
				case 199: shift = 158; break;
				case 200: shift = 236; break;
				case 201: shift = 168; break;
				case 202: shift = 62; break;
				case 203: shift = 254; break;
				case 204: shift = 229; break;
				case 205: shift = 201; break;
				case 206: shift = 148; break;
				case 207: shift = 145; break;
				case 208: shift = 112; break;
				case 209: shift = 66; break;
				case 210: shift = 124; break;
				case 211: shift = 225; break;
				case 212: shift = 191; break;
				case 213: shift = 157; break;
				case 214: shift = 171; break;
				case 215: shift = 218; break;
				case 216: shift = 94; break;
				case 217: shift = 31; break;
				case 218: shift = 105; break;
				case 219: shift = 155; break;
				case 220: shift = 237; break;
				case 221: shift = 68; break;
				case 222: shift = 224; break;
				case 223: shift = 150; break;
				case 224: shift = 221; break;
				case 225: shift = 156; break;
				case 226: shift = 107; break;
				case 227: shift = 197; break;
				case 228: shift = 59; break;
				case 229: shift = 122; break;
				case 230: shift = 211; break;
				case 231: shift = 109; break;
				case 232: shift = 36; break;
				case 233: shift = 58; break;
				case 234: shift = 73; break;
				case 235: shift = 146; break;
				case 236: shift = 135; break;
				case 237: shift = 179; break;
				case 238: shift = 233; break;
				case 239: shift = 82; break;
				case 240: shift = 76; break;
				case 241: shift = 99; break;
				case 242: shift = 75; break;
				case 243: shift = 126; break;
				case 244: shift = 213; break;
				case 245: shift = 203; break;
				case 246: shift = 210; break;
				case 247: shift = 117; break;
				case 248: shift = 161; break;
				case 249: shift = 41; break;
				case 250: shift = 175; break;
				case 251: shift = 152; break;
				case 252: shift = 33; break;
				case 253: shift = 52; break;
				case 254: shift = 14; break;
				default: shift = 81; break;
			}
			int evenKey = (key & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int k = 0; k < chars.length; k++) {
				if (k % 2 == 0) {
					chars[k] = (char) (chars[k] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
				} else {
					chars[k] = (char) (chars[k] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

}
