/*
 * Renders and validates the alternative mail address of a user assignment. render shows the stored
 * address as a text input in the given fieldset. update checks the submitted value against the
 * user's mail type through alternativeMailError, then either records a localized error for the
 * field or stores the address on the assignment's mail settings.
 */
package com.lorlator.appl.user.attributes;

import com.lorlator.appl.user.MailType;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserContext;
import com.lorlator.tx.user.SetUser;
import com.lorlator.util.FormHelper;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class AlternativeMailSection extends UserFieldSection {

    private static final String fieldClass = "".intern();

    @Override
    public void render(ViewContext pageContext, Element out, UserAssignment assignmentContextManager,
            boolean editable, Map<FieldKey, Object> fieldValues, Map<FieldKey, String> fieldErrors) {

        FieldSet set = (FieldSet) out;
    	ResourceBundle bundle = pageContext.getBundle();
        String mail = assignmentContextManager.getMailSettings().getAlternativeMail();
        set.addElement(FormHelper.createTextInput(editable, mail, 85, 50, fieldClass, bundle.getString(FieldKey.ALTERNATIVE_MAIL.getBundleKey())).getLabeledElement());
    }

    @Override
    public void update(UserContext userContext) {
        UserAssignment assignmentCtxMgr = userContext.getUserAssignment();
        String alternativemail = userContext.getAlternativeMail();

        // Zero means valid; any other code is turned into a message by SetUser.getErrorMessage in
        // the user's locale.
        int error = alternativeMailError(assignmentCtxMgr, userContext.getMailType(), alternativemail, userContext.getDomainName(), userContext.getDomain());
        if (error != 0) {
            // On error the stored alternative address is left as it was.
            userContext.addError(FieldKey.ALTERNATIVE_MAIL, SetUser.getErrorMessage(error, userContext.getLocale()));
        }
        else {
            userContext.getUserAssignment().getMailSettings().setAlternativeMail(alternativemail);
        }
    }

    /**
     * Returns 0 when the mail type is null, is EXCHANGE_MAIL or passes its check. Otherwise it
     * returns the first failing code: STANDALONE_MAIL needs a non-blank domainName (205), OUR_MAIL
     * needs a non-blank domain (207), and THEIR_MAIL needs a non-blank address (206) that also
     * passes Validate.isEmail (208).
     */
    private int alternativeMailError(UserAssignment assignmentCtxMgr, MailType mailType, String emailName, String domainName, String domain) {
        if (mailType != null) {
            switch (mailType) {
                case EXCHANGE_MAIL:
                {
                    return 0;
                }
                // Only THEIR_MAIL inspects the address itself; the other types test a domain value
                // and accept any address.
                case STANDALONE_MAIL: {
                    if (Validate.isBlank(domainName)) {
                        return 205;
                    }
                    break;
                }
                case THEIR_MAIL: {
                    // Blankness is tested first, so a blank address gives 206, never 208; a
                    // non-blank value that isEmail rejects gives 208.
                    if (Validate.isBlank(emailName)) {
                        return 206;
                    }
                    if (!Validate.isEmail(emailName)) {
                        return 208;
                    }
                    break;
                }
                case OUR_MAIL: {
                    if (Validate.isBlank(domain)) {
                        return 207;
                    }
                    break;
                }
            }
        }
        return 0;
    }

    public static final AlternativeMailSection instance = new AlternativeMailSection();

}
