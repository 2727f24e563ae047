/*
 * Form section for the user's alternative mail address. render shows the current address as an
 * input, and applyUpdate checks the submitted values against the selected contact type before
 * storing anything. A non-zero code from validateMail becomes a localized error under the
 * ALTERNATIVE_MAIL key and leaves the user unchanged.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.ContactType;
import com.lorlator.appl.user.User;
import com.lorlator.tx.user.SetUser;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class AlternativeMailSection
    extends AbstractSection {

  public static final AlternativeMailSection INSTANCE = new AlternativeMailSection();

  private static final String cssClass;

  static {
    final String loggerBase = "".intern();
    cssClass = loggerBase;
  }

  @Override
  public void render(ViewContext viewContext, Element section, User user, boolean editable, Map<AttributeKey, Object> bindValues, Map<AttributeKey, String> errors) {
    FieldSet fieldSet = (FieldSet) section;
    ResourceBundle bundle = viewContext.getBundle();
    fieldSet.addElement(FormFields.createInput(editable, user.getContactInfo().getAlternativeMail(), 85, 50, cssClass, bundle.getString(AttributeKey.ALTERNATIVE_MAIL.getBundleKey())).toElement());
  }

  @Override
  public void applyUpdate(ActionContext actionContext) {
    User user = actionContext.getUser();
    String mail = actionContext.getAlternativeMail();

    int result = validateMail(user, actionContext.getContactType(), mail, actionContext.getEmail(), actionContext.getModem());

    String errorMessage;
    if (result != 0) {
      errorMessage = SetUser.getErrorMessage(result, actionContext.getLocale());
      actionContext.addError(AttributeKey.ALTERNATIVE_MAIL, errorMessage);

    } else {
      actionContext.getUser().getContactInfo().setAlternativeMail(mail);
    }
  }

  /**
   * A null contact type passes. E_MAIL needs a non-blank email (else 205), FAX a non-blank modem
   * (else 207), and MAIL a non-blank mail (else 206) that Validate.isEmail accepts (else 208).
   * Other types pass, so with E_MAIL a blank alternative address is still stored.
   */
  private int validateMail(User assignedTo, ContactType contactType, String mail, String email, String modem) {
    if (null != contactType)
      switch (contactType) {
        case E_MAIL: {
          if (Validate.isBlank(email)) {
            return 205;
          }
          break;
        }
        case FAX: {
          if (Validate.isBlank(modem)) {
            return 207;
          }
          break;
        }
        case MAIL: {
          if (Validate.isBlank(mail)) {
            return 206;
          }
          if (!Validate.isEmail(mail)) {
            return 208;
          }
        }
      }

    return 0;
  }
}
