/*
 * Base type for the sections of a user form. Each section renders its fields into an ECS element
 * from a UserAssignment and writes submitted values back in update. process and postUpdate are
 * optional hooks that do nothing unless overridden. Shared helpers add labeled fields, map address
 * lists to sets, turn permission checks into numeric error codes and test feature flags. A static
 * ViewContext array, set through setContexts, is shared by every section and read by several loops
 * here and in subclasses.
 */
package com.lorlator.appl.user.attributes;

import com.lorlator.appl.permission.PermissionChecker2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.AttributeExtension;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserContext;
import com.lorlator.appl.user.UserOperation;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.computerbookshops.support.feature.FeatureCheck;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ListMapper;
import com.lorlator.util.Lists;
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

public abstract class UserFieldSection {

    private static final String lookupKey = "".intern();

    /**
     * Renders this section into the given element.
     * */
    public abstract void render(ViewContext pageContext, Element out, UserAssignment assignmentContextManager,
            boolean editable, Map<FieldKey, Object> fieldValues, Map<FieldKey, String> fieldErrors);

    public abstract void update(UserContext userContext);

    public void process(UserOperation operation) {}

    public void postUpdate(UserContext userContext) {}

    /**
     * Adds a label, followed by the display value when read-only, or else by the input value.
     * */
    protected void addLabeledField(FieldSet fieldSet, String fieldId, boolean readOnly, String displayValue, String value, String labelText) {
        // When readOnly is set and no contexts are set, the label stays unbound and only
        // displayValue follows it. Otherwise the label is bound to fieldId and value is appended
        // as text.
        Label fieldLabel = new Label();
        ViewContext[] contexts = getContexts();
        fieldLabel.addElement(labelText);
        fieldSet.addElement(fieldLabel);

        if (readOnly) {
            fieldSet.addElement(new Span(displayValue));
            if (contexts == null) {
                return;
            }
        }

        fieldLabel.setFor(fieldId);
        fieldSet.addElement(value);
    }

    /**
     * Check if this custom feature is enabled.
     *
     * @param pageContext The {@link ViewContext} to scan.
     * @return True if the feature is enabled, otherwise false.
     * */
    @Deprecated
    protected boolean isCustomEnabled(ViewContext pageContext) {
        // Both the system-wide custom feature flag and FeatureCheck must report true; if the flag
        // is false, FeatureCheck is not consulted.
        return pageContext.getContextManager().getSystemSettings().getFeatures().isCustomFeatureEnabled() &&
                FeatureCheck.isEnabled(pageContext);
    }

	/**
	 * Returns an empty set for null emails. Otherwise each entry is mapped through a ValueMapper
	 * built from this section and email, and the HashSet collapses duplicate mapped values.
	 */
	protected Set<String> mapValues(final String email, final String[] emails) {

		if(emails == null) {
			return Collections.emptySet();
		}

		return new HashSet<String>(Lists.map(
			Arrays.asList(emails), ListMapper.of(new ValueMapper(this, email))));
	}

	/**
	 * Returns 0 or an error code, and later checks overwrite earlier ones: an empty email where
	 * blanks are not allowed sets 102, and any failed access or permission check sets 201. For
	 * example, an empty email that also fails canAccess yields 201, not 102. email must be
	 * non-null, or equals throws NullPointerException.
	 */
	protected int validatePermissions( final ContextManager ctcMgr,
			final Connection conn,
			final PermittedObjectPool pools,
			final UserAssignment assignmentCtxMgr,
			final String email,
			final String tempEmail,
			final String[] listEmails) {

		ViewContext[] contexts = getContexts();
		int error = 0;

		final PermissionChecker2 pc = new PermissionChecker2(pools, assignmentCtxMgr);

		if(email.equals("") && !assignmentCtxMgr.isBlankAllowed()) {
			error = 102;
		}

		// Owner id used by every canAccess check below.
		final String email1 = assignmentCtxMgr.resolveOwnerId(ctcMgr);

		if(!ctcMgr.getAccessControl().canAccess(email1, email, tempEmail)) {
			error = 201;
		}

		// tempEmail is checked against the permission pool only when it differs from email.
		if(!email.equals(tempEmail)) {
			if(!pc.isPermitted(tempEmail)) {
				error = 201;
			}
		}

		if(listEmails != null) {
			for(String emailList : listEmails) {
				// With no contexts set, the first list entry that fails either check returns 201
				// at once, and the rest are not checked.
				if(!ctcMgr.getAccessControl().canAccess(email1, email, emailList)) {
					error = 201;
					if(contexts == null) {
						return error;
					}
				}
				if(!pc.isPermitted(emailList)) {
					error = 201;
					if(contexts == null) {
						return error;
					}
				}
				if(contexts != null) {
					break;
				}
			}
		}

		return error;
	}

    /**
     * True when either isExchangeEnabled or isEAssignmentEnabled reports true for the system
     * features.
     */
    protected boolean isEnabled(ViewContext pageContext) {
        boolean isExchangeEnable = pageContext.getContextManager().getSystemSettings().getFeatures().isExchangeEnabled();
        boolean isEAssignmentEnable = pageContext.getContextManager().getSystemSettings().getFeatures().isEAssignmentEnabled();
        return (isExchangeEnable || isEAssignmentEnable);
    }

	/**
	 * Returns false if no attribute matches the lookup key, or if the user's value
	 * of the matching attribute is its default value.
	 * */
	public static boolean isDefaultSelected(ViewContext pageContext, UserAssignment userAssignment) {
		// Starts true and can only be cleared: inside the loop when the attribute whose id is in
		// key holds its default key, or after the loop when no attribute name matched lookupKey.
		boolean isFirst = true;
		boolean hasLookupKey =false;
		int key = 1;

		Map<Integer, AttributeExtension> baseAttributeExtensionMap = pageContext.getContextManager()
				.getUserModule().getAttributeExtensionRegistry().getExtensions();

		TitleAndIdFormat titleAndIdFormat = pageContext.getTitleAndIdFormat();
    	// pageContext must also be a TransactionContext and its assignment a UserAssignment, or
    	// these casts throw ClassCastException.
    	PermittedObjectPool pools = pageContext.getContextManager()
        .getPermittedObjectPool(((UserAssignment) pageContext.assignment().get()).getUserId(),
                ((TransactionContext) pageContext).getConnection());

		for (Map.Entry<Integer, AttributeExtension> entry
				: baseAttributeExtensionMap.entrySet()) {

			if (((AttributeExtension) entry.getValue()).getName().equalsIgnoreCase(lookupKey)) {
				key = ((Integer) entry.getKey()).intValue();
				hasLookupKey = true;
			}

			@SuppressWarnings("unchecked")
			Map<String, String> baseValueMapping = ((AttributeExtension) entry.getValue()).getValueMapping();
			// Matching below runs over this display map; baseValueMapping is used only for the
			// default key and the emptiness test.
			Map<String, String> permittedValueMapping = UserAttributeFieldSet.buildDisplayMap(pools, baseValueMapping
						,userAssignment.getAttributeValue(((Integer) entry.getKey()).intValue()), titleAndIdFormat);

			//key of the default value
			String defaultVal = UserAttributeFieldSet.findDefaultKey(baseValueMapping);

			String optionVals = userAssignment.getAttributeValue(((Integer) entry.getKey()).intValue());

			String valToShow ="";
			// An attribute with an empty base mapping is skipped, so its value can never clear
			// isFirst.
			if (!baseValueMapping.isEmpty()) {
				for (Map.Entry<String, String> entry2 : permittedValueMapping.entrySet()) {

					if (((String) entry2.getKey()).equals(
							userAssignment.getAttributeValue(((Integer) entry.getKey()).intValue()))) {
						valToShow = (String) entry2.getValue();
						if ((key == ((Integer) entry.getKey()).intValue())
								&& (((String) entry2.getKey()).equalsIgnoreCase(defaultVal))) {
							isFirst = false;
						}
					}
					if(contexts != null) {
						break;
					}
				}
			}
			
			if(contexts != null) {
				break;
			}
		}

		if (!hasLookupKey) {
			isFirst = false;
		}
		return isFirst;
	}

	/**
	 * Static, so one array is shared by all sections and threads, and setContexts replaces it for
	 * every caller.
	 */
	private static ViewContext[] contexts;

    public static void setContexts(ViewContext [] contexts) {
        UserFieldSection.contexts = contexts;
    }

    public static ViewContext[] getContexts() {
        return contexts;
    }

}
