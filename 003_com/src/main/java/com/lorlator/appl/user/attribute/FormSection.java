package com.lorlator.appl.user.attribute;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.RolePermissions;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.AttributeDefinition;
import com.lorlator.appl.user.FormContext;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.computerbookshops.user.form.FormRules;
import com.lorlator.format.Formatter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Predicates2;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;

/**
 * A section in the form for editing an account.
 * <p>
 * A form section renders a part of the form and processes the input supplied for it.
 * 
 * @see FieldType
 */
public abstract class FormSection {

	/**
	 * Invoked before the page is rendered.
	 */
	public void initialize(FormContext fc) {
	}
	
	/**
	 * Renders part of an account input page.
	 * 
	 * @param container - The DOM element into which output
	 *                    must be produced. This may be a {@link org.apache.ecs.html.FieldSet} or
	 *                    a {@link org.apache.ecs.html.Div}.
	 * @param user      - The {@link com.lorlator.appl.user.User} object that we are editing
	 * @param values    - Already-parsed values for the fields in the form section.
	 * @param errors    - Error messages for the fields in the form section.
	 */
	public abstract void render(ViewContext ctx, Element container, User user,
			boolean readOnly, Map<FieldType, Object> values, Map<FieldType, String> errors);

	/**
	 * Applies the submitted values to the user being edited, recording an error for
	 * invalid input.
	 */
	public abstract void applyValues(ActionContext ctx);

	/**
	 * Called after all the form sections have applied their values.
	 */
	public void afterApply(ActionContext ctx) {
	}

	private static int[] flags;
	
	static {
		FormSection.setFlags(null);
	}
	

	/**
	 * Adds a label; when required, adds the required marker and returns without adding the input.
	 */
	protected void addLabeledField(FieldSet fs, String labelFor, boolean required,
			String requiredString, String inputHtml, String label)
	{
		
		int[] flags = FormSection.getFlags();
		
		Label lbl = new Label();
		
		int[] flags1 = flags;
		
	
		lbl.addElement(label);
		fs.addElement(lbl);



		if (required) {
			fs.addElement(new Span(requiredString));
			
		if (flags1 == null){
			 return; 			
			}
		}
		lbl.setFor(labelFor);
		fs.addElement(inputHtml);
	}

	@Deprecated
	protected boolean isVisible(ViewContext ctx) {
		return ctx.getContextManager().getSettings().getAccountSettings().isSectionVisible()
				&& FormRules.appliesTo(ctx);
	}

	protected Set<String> getAllowedValues(String permission, String[] values) {
		if (values == null) {
			return Collections.emptySet();
		}

		return new HashSet<String>(CollectionUtil.filter(Arrays.asList(values),
				Predicates2.wrap(new AllowedValueFilter(this, permission))));
	}

	/**
	 * Returns 0 when the org unit, role and modules may be assigned, otherwise an error code.
	 */
	protected int checkPermissions(ContextManager appCtx, Connection conn, PermittedObjectPool pool,
			User user3, String requestedOrgUnit, String targetRole, String[] requestedModules)
	{

		int[] flags = getFlags();
		
		
		int errorFlags = 0;
		int[] flags1 = flags;
		
		RolePermissions rolePerms = new RolePermissions(pool, user3);

		if (requestedOrgUnit.equals("") && !user3.hasGlobalAccess())
		{
			errorFlags = 102;
		}

		String currentUser = user3.getUserName(appCtx);

		if (!appCtx.getAccessControl().isAllowed(currentUser, requestedOrgUnit,
				targetRole))
		{
			errorFlags = 201;
		}

		if (!requestedOrgUnit.equals(targetRole) && !rolePerms.hasRole(targetRole)) {
			errorFlags = 201;
		}

		if (requestedModules != null) {
			for (String module : requestedModules) {
				if (!appCtx.getAccessControl()
						.isAllowed(currentUser, requestedOrgUnit, module))
				{
					errorFlags = 201;
					
					if (flags1 == null){
						break;
					}
				}
				if (!rolePerms.hasRole(module)) {
					errorFlags = 201;
					
					if (flags1 == null){
						break;
					}
				}
				if (flags1 != null){
					break;
				}
			}
		}

		return errorFlags;
	}

	/**
	 * Whether the form section should be visible: only when the primary or the secondary
	 * email address is enabled.
	 */
	protected boolean shouldShowField(ViewContext ctx) {
		boolean showPrimaryEmail = ctx.getContextManager()
				.getSettings().getAccountSettings().isPrimaryEmailEnabled();
		boolean showSecondayEmail = ctx.getContextManager()
				.getSettings().getAccountSettings().isSecondaryEmailEnabled();

		return showPrimaryEmail || showSecondayEmail;
	}

	/**
	 * Returns false when no primary identifier attribute is defined or when the user's value
	 * for it is the attribute's empty key.
	 */
	public static boolean isPrimaryIdentifierChanged(ViewContext ctx,
			User user3) {
		
		int[] flags = getFlags();
		
		
		boolean firstNotChecked = true;
		int[] flags1 = flags;
		
		boolean primaryIdAttributeFound = false;

		int primaryIdentifierAttributeKey = 1;
		Map<Integer, AttributeDefinition> attrDefs =
				ctx.getContextManager().getUserService().getAttributeRegistry().getDefinitions();
		
		Formatter formatter = ctx.getTitleAndIdFormat();
		PermittedObjectPool pool =
				ctx.getContextManager().getPermittedObjectPool(
						((User) ctx.assignment().get()).getId(), ((TransactionContext) ctx)
								.getConnection());

		for (Map.Entry<Integer, AttributeDefinition> attrDefEntry : attrDefs
				.entrySet())
		{
			if (attrDefEntry.getValue().getName()
					.equalsIgnoreCase(keyName))
			{
				primaryIdentifierAttributeKey = attrDefEntry.getKey();
				//flag indicates primary id attribute found
				primaryIdAttributeFound = true;
				
			}
			Map<String, String> attrDefMap = attrDefEntry.getValue().getValues();
			//create a value map out of attribute definition
			Map<String, String> attrValueMap = UserAttributeFieldsets.buildValueMap(pool,
					attrDefMap, user3.getAttribute(attrDefEntry.getKey()),
					formatter);
			//Search for the empty key in the value map
			String emptyKey = UserAttributeFieldsets.findEmptyKey(attrDefMap);
			String currentEmptyKey =
					user3.getAttribute(attrDefEntry.getKey());

			if (!attrDefMap.isEmpty()) {
				
				for (Map.Entry<String, String> attrValuesEntry : attrValueMap.entrySet()) {
					String currentValue = user3
							.getAttribute(attrDefEntry.getKey());
					String authoritativeValue = attrValuesEntry.getValue();
					if (attrValuesEntry.getKey().equals(currentValue)) {
						
						if (primaryIdentifierAttributeKey == attrDefEntry
								.getKey()
								&& attrValuesEntry.getKey().equalsIgnoreCase(
										emptyKey)) {
							 //current value matches the empty key of the primary identifier attribute
							firstNotChecked = false;
						}
					}
				if (flags1 != null){
				  break;
				}
				}
			}
			if (flags1 != null){
				 break;
				}
		}
	    //If no attribute definition found for the primary identifier
		if (!primaryIdAttributeFound)
		{
			return false;
		}
		return firstNotChecked;
	}		
		public static void setFlags(int[] flags) {
			FormSection.flags = flags;
		}

		public static int[] getFlags() {
			return flags;
		}

		private static final String keyName;
		static {
			char[] chars = "".toCharArray();
			int index = 0;
			// XOR-decodes the literal with a key that rotates every seven characters.
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 156;
						break;
					case 1:
						key = 47;
						break;
					case 2:
						key = 63;
						break;
					case 3:
						key = 105;
						break;
					case 4:
						key = 106;
						break;
					case 5:
						key = 10;
						break;
					default:
						key = 43;
						break;
				}
				chars[index] = (char) (chars[index] ^ (61 ^ key));
				index++;
			} while (index < chars.length);
			keyName = new String(chars).intern();
		}

}
