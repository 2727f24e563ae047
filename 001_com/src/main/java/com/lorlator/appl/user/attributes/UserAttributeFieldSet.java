package com.lorlator.appl.user.attributes;

import com.google.common.base.Function;
import com.lorlator.adapters.common.AdapterConstants;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.AttributeHelper;
import com.lorlator.appl.user.AttributeExtension;
import com.lorlator.appl.user.AttributeValue;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserContext;
import com.lorlator.appl.user.UserException;
import com.lorlator.core.ContextManager;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.objects.ObjectType;
import com.lorlator.net.ParameterFilter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.user.SetUser;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.MapUtil;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.form.FormBuilder;
import com.lorlator.view.widget.AttributeWidget;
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

public class UserAttributeFieldSet extends UserFieldSection
{
    public static final UserAttributeFieldSet INSTANCE; 

    @Override
    public void render(ViewContext pageContext, Element parent, UserAssignment assignment, boolean readOnly, Map<FieldKey, Object> errors, Map<FieldKey, String> inputValues) 
    {
        FieldSet fieldset = buildFieldSet(pageContext, assignment, readOnly);
        
        Div controlCol = (Div)parent;
        controlCol.addElement(fieldset);
    }
    
    @Override
    public void update(UserContext userContext)
    {
        populateUser(userContext, false); 
    }
    
    public void populateUser(UserContext pageContext, boolean populateDefaults)
    {
        if (isSkipped(pageContext.getSkippedSections()))
        {
            return;
        }
        final String accessPrefix = decrypt(-30526, 15877);
        ContextManager       m = pageContext.getContextManager(); 
        Connection          tx = pageContext.getConnection();
        UserAssignment   delta = pageContext.getEditor();
        UserAssignment stateT0 = pageContext.getEditedUser();
        Function<Integer, String> transform = pageContext.getAttributeExtensionValues();
        try
        {
            storeAttributes(m, tx, stateT0, delta, transform);
        } 
        catch (UserException exception) 
        {
            pageContext.addError(FieldKey.USER_ATTRIBUTES_FIELDSET, SetUser.errorMessage(exception.getCode(), pageContext.getResources()));
            return;
        } 
        PermissionChecker ac = pageContext.getUserSession().getPermissionChecker();
        if (!populateDefaults)
        {
            for (Integer indx = 1; indx <= 8; indx++) 
            {
                if (m.getUserAttributeSettings().isEnabled(indx.intValue()))           
                {
                    if (ac.hasAccess(tx, accessPrefix + indx, AttributeHelper.getObjectType(indx.intValue()), 2))
                    {
                        if (m.getUserAttributeSettings().isAdminDeclared(indx.intValue()))
                        {
                            stateT0.setAttribute(indx, ParameterFilter.filter(pageContext.getAttributeParameter(indx)));
                        }
                        else
                        {
                            stateT0.setAttribute(indx, pageContext.getAttributeParameter(indx));               
                        }
                    }
                }  
            }
        }
    }

    public final void storeAttributes(ContextManager applicationScope, Connection tx, UserAssignment stateT0, UserAssignment delta, Function<Integer, String> transform) 
        throws UserException
    {
        HashMap<Integer, String> map = buildValueMap(applicationScope, tx, stateT0, delta, transform);
        stateT0.setAttributeExtensions(map);
    }

    private FieldSet buildFieldSet(ViewContext pageContext, UserAssignment assignment, boolean forDisplay)
    {
    	final String legendKey = decrypt(-30498, 26660),
        accessPrefix = decrypt(-30526, 15877),
    	labelPrefix = decrypt(-30504, -7641),
    	fieldPrefix = decrypt(-30497, 23216);
    	
        ResourceBundle bundle = pageContext.getBundle();
        ContextManager appScope = pageContext.getContextManager();
        boolean es = appScope.getUserAttributeSettings().getDisplayOptions().isSelectorEnabled();
        FieldSet fieldSet = HtmlUtil.createFieldSet(bundle.getString(legendKey));

        PermissionChecker authorizationContext = pageContext.getUserSession().getPermissionChecker();
        java.sql.Connection tx = ((TransactionContext)pageContext).getConnection();
        for (int i = 1; i <= 8; i++)
        {
            boolean enabled = appScope.getUserAttributeSettings().isEnabled(i);
            boolean adminDeclared = appScope.getUserAttributeSettings().isAdminDeclared(i);
            String value = assignment.getAttribute(i);
            String accessCode = accessPrefix + i;
            ObjectType objectType = AttributeHelper.getObjectType(i);
            boolean showStatic = authorizationContext.hasAccess(tx, accessCode, objectType, 1);
            boolean showEdit =   authorizationContext.hasAccess(tx, accessCode, objectType, 2);
            StringBuilder sb = new StringBuilder();
            if (enabled)
            {
                if ((forDisplay && (showEdit || showStatic)) || 
                   (!forDisplay && !showEdit && showStatic))                        
                {
                    fieldSet.addElement(new Label().addElement(bundle.getString(labelPrefix + i)));
                    appendAttribute(pageContext, sb, ((TransactionContext)pageContext).getConnection(), i, adminDeclared, value);
                    fieldSet.addElement(sb.toString());
                }
            
                if (!forDisplay && showEdit)
                {

                    if (es)
                    {
                        appendAttributeWithWidth(pageContext, sb, ((TransactionContext)pageContext).getConnection(), i, adminDeclared, value, 1000);
                    }
                    else
                    {   
                        fieldSet.addElement(new Label().setFor(fieldPrefix + i).addElement(bundle.getString(labelPrefix + i)));
                        appendOptions(sb, ((TransactionContext)pageContext).getConnection(), i, adminDeclared, value, 1000);
                    }
                    fieldSet.addElement(sb.toString());
                }
            }
        }
        
        addFields(fieldSet, pageContext.getBundle(), pageContext, assignment, forDisplay);
        
        return fieldSet;
    }
    
    private void appendAttribute(ViewContext pageContext, StringBuilder sb, java.sql.Connection tx, int i, boolean adminDeclared, String value)
    {
    	final String queryStart = decrypt(-30522, 11817),
    			queryMiddle = decrypt(-30506, -9461),
    			queryEnd = decrypt(-30528, -6495);
    	final String queryName = decrypt(-30499, 9669);
        if (adminDeclared)
        {
            // single quotes are doubled so the value cannot break out of the SQL literal
            String query = queryStart + i + queryMiddle + i + queryEnd + StringUtils.replace(value, "'", "''") + "";
            QueryExecutor.execute(queryName, tx, query, new DisplayValueHandler(this, sb));
        }
        else 
        {
            sb.append(new Span(StringEscapeUtils.escapeHtml4(value)));
        }
    }
    
    private void appendAttributeWithWidth(ViewContext pageContext, StringBuilder sb, java.sql.Connection tx, int i, boolean adminDeclared, String value, int width)
    {
    	final String selectorKey = decrypt(-30512, -10504),
    			fieldPrefix  = decrypt(-30497, 23216);
        if (adminDeclared)
        {
            AttributeHelper.appendSelector(pageContext.getContextManager(), tx, pageContext.getBaseUrl(), pageContext.getUserSession(), pageContext.getBundle(), sb, value, i + 2, selectorKey, i, null, false);
        }
        else 
        {
            sb.append(HtmlUtil.textField(fieldPrefix + i, (value == null ? "" : value), width, 50,  pageContext.getResourceString(decrypt(-30504, -7641) + i)).toElement());
        }
    }
    
    public static final void appendOptions(StringBuilder sb, Connection tx, int i, boolean adminDeclared, String value, int size)
    {
    	final String fieldPrefix = decrypt(-30497, 23216),
                queryStart = decrypt(-30527, 3360),
    			queryMiddle = decrypt(-30501, 16740),
    			queryEnd = decrypt(-30500, 30137),
    			selectStart = decrypt(-30503, 3787),
    			selectEnd = decrypt(-30523, -27507);
        String query = queryStart + i + queryMiddle + i + queryEnd;
        if (adminDeclared)
        {
            sb.append(selectStart + i + "");
            for (Option option : HtmlUtil.queryOptions(tx, query, value == null ? "" : value))
            {
                sb.append(option);
            }
            sb.append(selectEnd);
        }
        else 
        {
        	String name = fieldPrefix + i;
        	String content = value == null ? "" : value;

            sb.append(HtmlUtil.textField(name, content, size, 50, "").getInput());
        }
    }    

    public void addFields(FieldSet fieldSet, ResourceBundle bundle, ViewContext context, UserAssignment assignment, boolean readOnly) 
    {
        addFieldsWithFlags(fieldSet, bundle, context, assignment, readOnly, false, true);
    }

    public void addFieldsWithFlags(FieldSet fieldSet, ResourceBundle bundle, ViewContext context, UserAssignment assignment, boolean readOnly, final boolean hideAllFields, final boolean showAllFields)
    {    
        Map<Integer, AttributeExtension> userAttributeExtensionMap = context.getContextManager().getConfiguration().getUserAttributeExtensions().asMap();
        TitleAndIdFormat format = context.getTitleAndIdFormat();
        PermittedObjectPool permittedObjectPool = 
            context.getContextManager().getPermittedObjectPool(((UserAssignment)context.assignment().get()).getUserId(), ((TransactionContext)context).getConnection());
        
        FormBuilder fb = new FormBuilder(bundle); 
        boolean impersonating = isImpersonating(context, assignment);
        List<String> validImpersinatedUserAttrExt = new ArrayList<>();
        
        if (impersonating)
        {
        	String listData = context.getResourceString(decrypt(-30521, -29407));           
        	
        	if (StringUtils.isNotBlank(listData))
        	{
        	    validImpersinatedUserAttrExt = Arrays.asList(listData.split(decrypt(-30507, 6309)));
        	}
        }

        for (Map.Entry<Integer, AttributeExtension> attributeEntry : userAttributeExtensionMap.entrySet())
        {
            boolean show = permittedObjectPool.isVisible(ObjectType.USER_ATTRIBUTE_EXTENSION, attributeEntry.getKey().toString());        
            boolean write = permittedObjectPool.isEditable(ObjectType.USER_ATTRIBUTE_EXTENSION, attributeEntry.getKey().toString());
            if (show)
            {
                Map<String, AttributeValue> attributeValue = attributeEntry.getValue().getValues();
                String computedValue = assignment.getAttributeExtension(attributeEntry.getKey().intValue());
                Map<String, String> computedDisplayValueMap = buildDisplayMap(permittedObjectPool, attributeValue, computedValue, format);
                 
                String computedDisplayValue = assignment.getAttributeExtension(attributeEntry.getKey().intValue());
                if (!(attributeValue.isEmpty()))
                {
                    String[] optValues = new String[computedDisplayValueMap.size() + 1];
                    String[] optDisplayValues = new String[computedDisplayValueMap.size() + 1];
                    optValues[0] = decrypt(-30511, -18817);
                    optDisplayValues[0] = bundle.getString(decrypt(-30505, -3567));
                    int index = 1;
                    Map<String, String> sortedMap = MapUtil.sort(computedDisplayValueMap, Comparator.<String>naturalOrder());
                    for (Map.Entry<String,String> entry : sortedMap.entrySet())
                    {
                        optValues[index] = entry.getKey();
                        optDisplayValues[index] = entry.getValue();
                        if (entry.getKey().equals(assignment.getAttributeExtension(attributeEntry.getKey().intValue())))
                        {
                            computedDisplayValue = entry.getValue();
                        }
                        index++;
                    }
                    List<Option> options = HtmlUtil.buildOptions(optValues, optDisplayValues, computedValue);
                    SelectField selectField = new SelectField(decrypt(-30502, 11870) + attributeEntry.getKey(),
                                                                                                context.getResourceString(attributeEntry.getValue().getName()),
                                                                                                decrypt(-30502, 11870) + attributeEntry.getKey(),
                                                                                                options, 
                                                                                                context.getLocale());

                    selectField.getSelect().setDisabled(readOnly);
                                        
                    if (containsIgnoreCase(validImpersinatedUserAttrExt,attributeEntry.getValue().getName()) && !readOnly)
                    {
                        selectField.getSelect().setDisabled(impersonating);
                    }
                    if  (showAllFields || (hideAllFields && write))
                    {
                        fieldSet.addElement(selectField.toElement());
                    }
                }
                else if ((write && hideAllFields) || showAllFields)
                {
                    AttributeWidget field = HtmlUtil.attributeTextField(readOnly, (computedValue == null ? "" : computedValue),
                                                                        85, 40,
                                                                        decrypt(-30502, 11870) + attributeEntry.getKey(),
                                                                        context.getResourceString(attributeEntry.getValue().getName()));
                                
                    if(context.getContextManager().getSettings().getImpersonation().isRestrictAttributeExtensions() && impersonating && containsIgnoreCase(validImpersinatedUserAttrExt,attributeEntry.getValue().getName()) && !readOnly)
                    {
                        field.getInput().setDisabled(impersonating);
                    }
                    
                    if(attributeEntry.getValue().getName().equals(AdapterConstants.RESERVED_ATTRIBUTE) && !readOnly)
                    {
                        field.getInput().setDisabled(true);
                    }
                    fieldSet.addElement(field.toElement());
                }
                            
                if ((!write || (!hideAllFields && show)) && !showAllFields)
                {
                    String header = decrypt(-30509, -23586);
                    String value = computedDisplayValue;
                    if (value == null || value.trim().equals ("")) value = decrypt(-30510, -9980); 
                    if (hideAllFields)
                    {
                        FormBuilder fb2 = new FormBuilder(bundle);
                        addValueField(fb2, context, attributeEntry.getValue().getName(), value);
                        
                        fb2.setHeader(header);
                        fieldSet.addElement(fb2.generate());
                    }
                    else
                    {
                        addValueField(fb, context, attributeEntry.getValue().getName(), value);
                    }
                }
            }
        }
            
        if (!hideAllFields && !showAllFields) 
        {   
            fieldSet.addElement(fb.generate());    
        }
    }
    
    public boolean containsIgnoreCase(List<String> list, String element)
    {
        for(String str : list)
        {
            if(str.equalsIgnoreCase(element))
            {
                return true;
            }
        }
        return false;
    }

    public static String findDefaultKey(Map<String, AttributeValue> attributeValue)
    {
        String defaultKey = null;
        for (Map.Entry<String, AttributeValue> entry : attributeValue.entrySet())
        {
            String displayValue = entry.getValue().getLabel();
            if (decrypt(-30508, 5331).equalsIgnoreCase(displayValue) || "".equalsIgnoreCase(displayValue))
            {
                defaultKey = entry.getKey();
                break;
            }
        }
        return defaultKey;
    }
    
    public static Map<String, String> buildDisplayMap(PermittedObjectPool objectPool, Map<String, AttributeValue> attributeValue, String defaultKey, TitleAndIdFormat format)
    {
        Map<String, String> computedDisplayValues = new HashMap<>(attributeValue.size());
        for (String key : attributeValue.keySet())
        {
            if (objectPool.isVisible(ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE, key) || key.equals(defaultKey))
            { 
                AttributeValue val = attributeValue.get(key);
                if (format == null || Validate.isBlank(val.getCode()))
                    computedDisplayValues.put(key, attributeValue.get(key).getLabel());
                else
                    computedDisplayValues.put(key, format.format(new TitleAndId(val.getCode(), val.getLabel())));
            }
        }
        
        return computedDisplayValues;
    }

    HashMap<Integer, String> buildValueMap(ContextManager appScope, Connection tx, UserAssignment stateT0, UserAssignment delta, Function<Integer, String> transform) throws UserException
    {
        Map<Integer, AttributeExtension> attributeExtensions = appScope.getConfiguration().getUserAttributeExtensions().asMap();
        HashMap<Integer, String> newValueMap = new HashMap<>();

        PermittedObjectPool permittedObjectPool = 
            appScope.getPermittedObjectPool(delta.getUserId(), tx);           
        for (Map.Entry<Integer, AttributeExtension> entry : attributeExtensions.entrySet())
        {   
            boolean show = permittedObjectPool.isVisible(ObjectType.USER_ATTRIBUTE_EXTENSION, entry.getKey().toString());
            boolean write = permittedObjectPool.isEditable(ObjectType.USER_ATTRIBUTE_EXTENSION, entry.getKey().toString());
            // a value the user may see but not edit keeps its current value, as the standard attributes do
            String defaultDisplayValue = (show && !write) ? null : transform.apply(entry.getKey());
            String computedValue = stateT0.getAttributeExtension(entry.getKey().intValue());
            if (show && !(AdapterConstants.RESERVED_ATTRIBUTE.equalsIgnoreCase(entry.getValue().getName()))) 
            { 
                Map<String, AttributeValue> attributeValue = entry.getValue().getValues();
                boolean isDigestAuthorized = permittedObjectPool.isVisible(ObjectType.USER_ATTRIBUTE_EXTENSION_VALUE, defaultDisplayValue);
                if (attributeValue.isEmpty())
                {
                    if (defaultDisplayValue == null)
                        newValueMap.put(entry.getKey(), computedValue);
                    else
                        newValueMap.put(entry.getKey(), defaultDisplayValue);
                }
                else if (!decrypt(-30511, -18817).equals(defaultDisplayValue))
                {
                    if (defaultDisplayValue == null || defaultDisplayValue.equals(computedValue))
                        newValueMap.put(entry.getKey(), computedValue);
                    else if (isDigestAuthorized)
                        newValueMap.put(entry.getKey(), defaultDisplayValue);
                    else
                        throw new UserException(402);
                }
            }
            else if (defaultDisplayValue != null)
            {
                throw new UserException(401);
            }
            else
            {
                newValueMap.put(entry.getKey(), computedValue);
            }
        }
        return newValueMap;
    }
    
    protected void addValueField(FormBuilder fb, ViewContext context, String header, String value)
    {
        ResourceBundle bundle = context.getBundle();
        String displayValue = value == null ? "" : context.getContextManager().getValueFormatter().format(value);
        
        if (!StringUtils.isBlank(displayValue))
        {
            fb.addRow(bundle.getString(header), displayValue);
        }
    }
    
	private static final String[] encodedStrings, decodedStrings;
	public static final String SECTION_KEY;
	
    private static String decrypt(int offset, int keySplitter) {
		
		int index = (offset ^ 0xFFFF88D4) & 0xFFFF;
		
		if (decodedStrings[index] != null) {
			return decodedStrings[index];
		}
		
		char[] chars = (encodedStrings[index]).toCharArray();
		
		int heystack = chars[0] & 0xFF;
		int key;
		
		switch (heystack) {
		case 0:
			key = 91;
			break;
		case 1:
			key = 88;
			break;
		case 2:
			key = 43;
			break;
		case 3:
			key = 221;
			break;
		case 4:
			key = 75;
			break;
		case 5:
			key = 226;
			break;
		case 6:
			key = 5;
			break;
		case 7:
			key = 17;
			break;
		case 8:
			key = 190;
			break;
		case 9:
			key = 123;
			break;
		case 10:
			key = 161;
			break;
		case 11:
			key = 125;
			break;
		case 12:
			key = 28;
			break;
		case 13:
			key = 188;
			break;
		case 14:
			key = 92;
			break;
		case 15:
			key = 225;
			break;
		case 16:
			key = 250;
			break;
		case 17:
			key = 148;
			break;
		case 18:
			key = 11;
			break;
		case 19:
			key = 167;
			break;
		case 20:
			key = 73;
			break;
		case 21:
			key = 2;
			break;
		case 22:
			key = 85;
			break;
		case 23:
			key = 158;
			break;
		case 24:
			key = 102;
			break;
		case 25:
			key = 209;
			break;
		case 26:
			key = 177;
			break;
		case 27:
			key = 241;
			break;
		case 28:
			key = 207;
			break;
		case 29:
			key = 48;
			break;
		case 30:
			key = 89;
			break;
		case 31:
			key = 120;
			break;
		case 32:
			key = 180;
			break;
		case 33:
			key = 131;
			break;
		case 34:
			key = 111;
			break;
		case 35:
			key = 49;
			break;
		case 36:
			key = 203;
			break;
		case 37:
			key = 141;
			break;
		case 38:
			key = 165;
			break;
		case 39:
			key = 66;
			break;
		case 40:
			key = 181;
			break;
		case 41:
			key = 83;
			break;
		case 42:
			key = 151;
			break;
		case 43:
			key = 222;
			break;
		case 44:
			key = 210;
			break;
		case 45:
			key = 121;
			break;
		case 46:
			key = 65;
			break;
		case 47:
			key = 172;
			break;
		case 48:
			key = 20;
			break;
		case 49:
			key = 97;
			break;
		case 50:
			key = 63;
			break;
		case 51:
			key = 197;
			break;
		case 52:
			key = 39;
			break;
		case 53:
			key = 130;
			break;
		case 54:
			key = 149;
			break;
		case 55:
			key = 19;
			break;
		case 56:
			key = 215;
			break;
		case 57:
			key = 242;
			break;
		case 58:
			key = 244;
			break;
		case 59:
			key = 22;
			break;
		case 60:
			key = 93;
			break;
		case 61:
			key = 58;
			break;
		case 62:
			key = 206;
			break;
		case 63:
			key = 69;
			break;
		case 64:
			key = 235;
			break;
		case 65:
			key = 147;
			break;
		case 66:
			key = 166;
			break;
		case 67:
			key = 40;
			break;
		case 68:
			key = 183;
			break;
		case 69:
			key = 59;
			break;
		case 70:
			key = 175;
			break;
		case 71:
			key = 140;
			break;
		case 72:
			key = 96;
			break;
		case 73:
			key = 224;
			break;
		case 74:
			key = 54;
			break;
		case 75:
			key = 16;
			break;
		case 76:
			key = 23;
			break;
		case 77:
			key = 0;
			break;
		case 78:
			key = 162;
			break;
		case 79:
			key = 192;
			break;
		case 80:
			key = 118;
			break;
		case 81:
			key = 79;
			break;
		case 82:
			key = 36;
			break;
		case 83:
			key = 127;
			break;
		case 84:
			key = 72;
			break;
		case 85:
			key = 32;
			break;
		case 86:
			key = 50;
			break;
		case 87:
			key = 51;
			break;
		case 88:
			key = 56;
			break;
		case 89:
			key = 202;
			break;
		case 90:
			key = 8;
			break;
		case 91:
			key = 246;
			break;
		case 92:
			key = 164;
			break;
		case 93:
			key = 236;
			break;
		case 94:
			key = 24;
			break;
		case 95:
			key = 117;
			break;
		case 96:
			key = 129;
			break;
		case 97:
			key = 38;
			break;
		case 98:
			key = 230;
			break;
		case 99:
			key = 61;
			break;
		case 100:
			key = 80;
			break;
		case 101:
			key = 47;
			break;
		case 102:
			key = 193;
			break;
		case 103:
			key = 143;
			break;
		case 104:
			key = 3;
			break;
		case 105:
			key = 245;
			break;
		case 106:
			key = 116;
			break;
		case 107:
			key = 171;
			break;
		case 108:
			key = 208;
			break;
		case 109:
			key = 86;
			break;
		case 110:
			key = 189;
			break;
		case 111:
			key = 95;
			break;
		case 112:
			key = 213;
			break;
		case 113:
			key = 238;
			break;
		case 114:
			key = 239;
			break;
		case 115:
			key = 134;
			break;
		case 116:
			key = 13;
			break;
		case 117:
			key = 240;
			break;
		case 118:
			key = 170;
			break;
		case 119:
			key = 135;
			break;
		case 120:
			key = 179;
			break;
		case 121:
			key = 57;
			break;
		case 122:
			key = 187;
			break;
		case 123:
			key = 21;
			break;
		case 124:
			key = 178;
			break;
		case 125:
			key = 138;
			break;
		case 126:
			key = 64;
			break;
		case 127:
			key = 234;
			break;
		case 128:
			key = 154;
			break;
		case 129:
			key = 122;
			break;
		case 130:
			key = 113;
			break;
		case 131:
			key = 237;
			break;
		case 132:
			key = 60;
			break;
		case 133:
			key = 145;
			break;
		case 134:
			key = 243;
			break;
		case 135:
			key = 247;
			break;
		case 136:
			key = 185;
			break;
		case 137:
			key = 14;
			break;
		case 138:
			key = 168;
			break;
		case 139:
			key = 104;
			break;
		case 140:
			key = 231;
			break;
		case 141:
			key = 41;
			break;
		case 142:
			key = 9;
			break;
		case 143:
			key = 186;
			break;
		case 144:
			key = 220;
			break;
		case 145:
			key = 174;
			break;
		case 146:
			key = 68;
			break;
		case 147:
			key = 1;
			break;
		case 148:
			key = 10;
			break;
		case 149:
			key = 229;
			break;
		case 150:
			key = 139;
			break;
		case 151:
			key = 62;
			break;
		case 152:
			key = 211;
			break;
		case 153:
			key = 216;
			break;
		case 154:
			key = 37;
			break;
		case 155:
			key = 198;
			break;
		case 156:
			key = 84;
			break;
		case 157:
			key = 200;
			break;
		case 158:
			key = 77;
			break;
		case 159:
			key = 105;
			break;
		case 160:
			key = 27;
			break;
		case 161:
			key = 87;
			break;
		case 162:
			key = 228;
			break;
		case 163:
			key = 218;
			break;
		case 164:
			key = 12;
			break;
		case 165:
			key = 196;
			break;
		case 166:
			key = 142;
			break;
		case 167:
			key = 94;
			break;
		case 168:
			key = 150;
			break;
		case 169:
			key = 152;
			break;
		case 170:
			key = 70;
			break;
		case 171:
			key = 6;
			break;
		case 172:
			key = 133;
			break;
		case 173:
			key = 81;
			break;
		case 174:
			key = 232;
			break;
		case 175:
			key = 132;
			break;
		case 176:
			key = 248;
			break;
		case 177:
			key = 191;
			break;
		case 178:
			key = 160;
			break;
		case 179:
			key = 26;
			break;
		case 180:
			key = 108;
			break;
		case 181:
			key = 71;
			break;
		case 182:
			key = 169;
			break;
		case 183:
			key = 98;
			break;
		case 184:
			key = 30;
			break;
		case 185:
			key = 78;
			break;
		case 186:
			key = 214;
			break;
		case 187:
			key = 194;
			break;
		case 188:
			key = 253;
			break;
		case 189:
			key = 124;
			break;
		case 190:
			key = 195;
			break;
		case 191:
			key = 204;
			break;
		case 192:
			key = 106;
			break;
		case 193:
			key = 110;
			break;
		case 194:
			key = 119;
			break;
		case 195:
			key = 205;
			break;
		case 196:
			key = 31;
			break;
		case 197:
			key = 136;
			break;
		case 198:
			key = 137;
			break;
		case 199:
			key = 182;
			break;
		case 200:
			key = 33;
			break;
		case 201:
			key = 156;
			break;
		case 202:
			key = 128;
			break;
		case 203:
			key = 254;
			break;
		case 204:
			key = 45;
			break;
		case 205:
			key = 201;
			break;
		case 206:
			key = 217;
			break;
		case 207:
			key = 173;
			break;
		case 208:
			key = 153;
			break;
		case 209:
			key = 52;
			break;
		case 210:
			key = 101;
			break;
		case 211:
			key = 82;
			break;
		case 212:
			key = 103;
			break;
		case 213:
			key = 100;
			break;
		case 214:
			key = 67;
			break;
		case 215:
			key = 107;
			break;
		case 216:
			key = 76;
			break;
		case 217:
			key = 251;
			break;
		case 218:
			key = 29;
			break;
		case 219:
			key = 155;
			break;
		case 220:
			key = 223;
			break;
		case 221:
			key = 255;
			break;
		case 222:
			key = 114;
			break;
		case 223:
			key = 176;
			break;
		case 224:
			key = 249;
			break;
		case 225:
			key = 115;
			break;
		case 226:
			key = 126;
			break;
		case 227:
			key = 144;
			break;
		case 228:
			key = 157;
			break;
		case 229:
			key = 42;
			break;
		case 230:
			key = 15;
			break;
		case 231:
			key = 25;
			break;
		case 232:
			key = 112;
			break;
		case 233:
			key = 227;
			break;
		case 234:
			key = 18;
			break;
		case 235:
			key = 4;
			break;
		case 236:
			key = 146;
			break;
		case 237:
			key = 212;
			break;
		case 238:
			key = 53;
			break;
		case 239:
			key = 109;
			break;
		case 240:
			key = 46;
			break;
		case 241:
			key = 219;
			break;
		case 242:
			key = 233;
			break;
		case 243:
			key = 184;
			break;
		case 244:
			key = 163;
			break;
		case 245:
			key = 34;
			break;
		case 246:
			key = 35;
			break;
		case 247:
			key = 99;
			break;
		case 248:
			key = 74;
			break;
		case 249:
			key = 90;
			break;
		case 250:
			key = 55;
			break;
		case 251:
			key = 44;
			break;
		case 252:
			key = 7;
			break;
		case 253:
			key = 252;
			break;
		case 254:
			key = 159;
			break;
		default:
			key = 199;
		}
		
		int keyBot = (keySplitter & 0xFF) - key;
		if (keyBot < 0) {
			keyBot += 256;
		}

		int keyTop = ((keySplitter & 0xFFFF) >>> 8) - key;
		if (keyTop < 0) {
			keyTop += 256;
		}

		int i = 0;

		for (char c : chars) {
			switch (i % 2) {
			case 0:
				chars[i] = (char) (c ^ keyBot);
				keyBot = ((keyBot >>> 3) | (keyBot << 5));
				keyBot ^= chars[i];
				keyBot &= 0xFF;
				break;
			case 1:
				chars[i] = (char) (c ^ keyTop);
				keyTop = ((keyTop >>> 3) | (keyTop << 5));
				keyTop ^= chars[i];
				keyTop &= 0xFF;
			}
			i++;
		}

		decodedStrings[index] = new String(chars).intern();

		return decodedStrings[index];
	}
    
	// unpacks the length-prefixed string table, first part with key 10, second part with key 12
	static {
		String[] stringArray = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		int key = 10;
		boolean secondPart = false;
		
		while (true) {
			position++;
			char[] c = packed.substring(position, position + chunkLength).toCharArray();
			int i6 = 0;
			do {
				int mask;
				switch (i6 % 7) {
				case 0:
					mask = 232;
					break;
				case 1:
					mask = 143;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 168;
				}
				c[i6] = (char) (c[i6] ^ (key ^ mask));
				i6++;
			} while (i6 < c.length);
			
			stringArray[count++] = new String(c).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000f';
			position = -1;
			key = 12;
			secondPart = true;
		}

		encodedStrings = stringArray;
		decodedStrings = new String[23];
		SECTION_KEY = decrypt(-30524, -867);
		INSTANCE = new UserAttributeFieldSet();
	}

}
