/*
 * Handles a self-registration request. When registration is disabled in the configured settings,
 * it shows a message view. Otherwise it loads the user named by the settings' login name, or
 * starts a new one, clears that user's personal fields, and shows a locale form page built from
 * the settings, the user and the request's resource bundle.
 */
package com.lorlator.custom.enrollment;

import com.lorlator.appl.user.User;
import com.lorlator.custom.datefield.LocaleFormPage;
import com.lorlator.config.context.ContextSettings.RegistrationSettings;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.BundleLookup;
import com.lorlator.view.MessageView;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ResourceBundle;

import java.time.Instant;

public final class LdsCesSelfRegister
implements Transaction
{
  @Override
  public final void execute(TransactionContext ctx)
  throws SQLException
  {
    RegistrationSettings              session    = ctx.getContextManager().getConfiguration().getRegistrationSettings();
    
    final boolean editable = true;
    // The flag just mirrors isEnabled. When it is false, the early return skips user lookup
    // entirely.
    final boolean loadPhoto = session.isEnabled();
    
    if (!loadPhoto)
    {
      ctx.setView(MessageView.create(fallbackViewName, false));
      return;
    }

    // A blank login name gives a new User with an empty id and no database query. Otherwise
    // findOrCreateUser looks the login up.
    final User user =
      Validate.isBlank(getUserId(ctx))
        ? new User("", ctx.getConnection())
        : findOrCreateUser(ctx);

    // Because editable is always true here, every user is cleared, so the form opens with empty
    // name, contact and password fields and null timestamps, even for an existing account.
    resetUser(user, editable);

    LocaleFormPage lfp =
      new LocaleFormPage
        (session, user, null, false, getResourceBundle(ctx));

    ctx.setView(lfp);
    
    return;
  }
  
  public static final ResourceBundle getResourceBundle
    (TransactionContext ctx)
  {
    return BundleLookup.getBundle(ctx);
  }
  
  private static final User findOrCreateUser
  (TransactionContext ctx)
  throws SQLException
  {
    // A null result means no account has this login. A new, unsaved User is then built with the
    // same login name.
    User user =
      User.loadByLogin
        (ctx.getContextManager(), ctx.getConnection(), getUserId(ctx));
            
    if(user == null)
      //--------------------------------------------------------------
      //  User does not exist... create new person.
      //--------------------------------------------------------------
      return new User(getUserId(ctx), ctx.getConnection());
    else
      return user;
  }
  
  private static final String getUserId(final TransactionContext ctx)
  {
    return getSession(ctx).getLoginName();
  }
  
  private static final RegistrationSettings getSession
  (final TransactionContext ctx)
  {
    return ctx.getContextManager().getConfiguration().getRegistrationSettings();
  }
  
  /**
   * When editable is false, the user is left unchanged.
   */
  private final void resetUser(User user, boolean editable)
  {
    if (editable)
    {
      user.setFirstName("");
      user.setLastName("");
      user.setEmail("");
      user.setPassword("");
      user.setPhone("");
      user.setLastLoginTime((Timestamp)null);
      user.setPasswordChangedAt((Instant)null);
    }
    return;
  }

  private static final String fallbackViewName;

  /**
   * Each character is XORed with 192 XOR a key picked by its index modulo 7, so the keys repeat
   * every seven characters. For example, index 8 uses case 1, giving mask 192^124 = 188. The
   * result is interned once at class load.
   */
  static
  {
    // the text is stored XOR-masked and unmasked once on class load
    char[] chars = "".toCharArray();
    int index = 0;
    do
    {
      int key;
      switch (index % 7)
      {
        case 0:
          key = 25;
          break;
        case 1:
          key = 124;
          break;
        case 2:
          key = 229;
          break;
        case 3:
          key = 5;
          break;
        case 4:
          key = 142;
          break;
        case 5:
          key = 107;
          break;
        default:
          key = 31;
          break;
      }
      chars[index] ^= (char) (192 ^ key);
      index++;
    }
    while (index < chars.length);
    fallbackViewName = new String(chars).intern();
  }

}
