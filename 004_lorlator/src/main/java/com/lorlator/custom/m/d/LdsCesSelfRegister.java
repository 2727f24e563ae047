/*
 * Handles a self-registration request. When registration is enabled in the context's settings, it
 * builds an account and shows a birth-year registration form for it. The account is blank when no
 * login name is configured; otherwise it is the stored account for that name, or a new one with
 * that name if none is found. Its personal fields are then cleared. When registration is disabled,
 * or the control flag is nonzero, the view is a message built from failureView, which the static
 * initializer prepares once at class load.
 */
package com.lorlator.custom.m.d;

import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings.RegistrationSettings;
import com.lorlator.custom.form.BirthYearField;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.BundleLookup;
import com.lorlator.view.MessageView;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ResourceBundle;

import org.joda.time.Instant;

public final class LdsCesSelfRegister
  implements Transaction
{
  private static final String failureView;
  
  @Override
  public final void execute(TransactionContext context)
    throws SQLException
  {
    // The flag is read first; a nonzero value lets even the enabled path end on the failure
    // message, replacing the form view set just before.
    int flag = LdsSearchResult.controlFlag();
    
    if (getSettings(context).isEnabled())
    {
      User account;
      // A blank configured login name skips the database lookup and starts from an unnamed account
      // on the current connection.
      if (Validate.isBlank(getLoginName(context))) {
        account = new User("", context.getConnection());
      } else {
        account = loadAccount(context);
      }
      // Clearing also runs on loaded accounts, so the form never shows their stored name, contact,
      // address or time values.
      resetFields(account, true);
      context.setView(new BirthYearField(context.getContextManager().getConfiguration().getRegistrationSettings(), account, null, false, getResourceBundle(context)));
      if (flag == 0) {
        return;
      }
    }
    // Reached when registration is disabled or the flag is set
    context.setView(MessageView.create(failureView, false));
  }
  
  public static final ResourceBundle getResourceBundle(TransactionContext context)
  {
    return BundleLookup.getBundle(context);
  }
  
  private static final User loadAccount(TransactionContext context)
  {
    User account = User.loadByLogin(context.getContextManager(), context.getConnection(), getLoginName(context));
    // When the lookup returns null, a new account carrying the configured login name is used, so
    // callers always get an account.
    return account == null ? new User(getLoginName(context), context.getConnection()) : account;
  }
  
  private static final String getLoginName(TransactionContext context)
  {
    return getSettings(context).getLoginName();
  }
  
  private static final RegistrationSettings getSettings(TransactionContext context)
  {
    return context.getContextManager().getConfiguration().getRegistrationSettings();
  }
  
  /**
   * With clear false the account is left unchanged.
   */
  private final void resetFields(User account, boolean clear)
  {
    if (clear)
    {
      account.setFirstName("");
      account.setLastName("");
      account.setEmail("");
      account.setPhone("");
      account.setAddress("");
      account.setTimestamp((Timestamp)null);
      account.setInstant((Instant)null);
    }
  }
  
  // Decodes the stored message text at class load
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    int key = 11;
    int mode;
    // Mode 1 checks whether every character has been handled, and mode 0 transforms one character
    // and then hands back to mode 1.
    if (length <= 1) {
      mode = 0;
    } else {
      mode = 1;
    }
    String decoded;
    for (;;)
    {
      if (mode == 0)
      {
        int mask;
        // The mask repeats every seven positions, and each character is XORed with the key
        // combined with its position's mask.
        switch (index % 7)
        {
        default: 
          mask = 235;
          break;
        case 0: 
          mask = 111;
          break;
        case 1: 
          mask = 165;
          break;
        case 2: 
          mask = 114;
          break;
        case 3: 
          mask = 60;
          break;
        case 4: 
          mask = 60;
          break;
        case 5: 
          mask = 139;
          break;
        }
        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
        index++;
        mode = 1;
      }
      else
      {
        if (length <= index)
        {
          // The finished text is interned and assigned once to the final failureView field below.
          decoded = new String(chars).intern();
          break;
        }
        mode = 0;
      }
    }
    failureView = decoded;
  }
}
