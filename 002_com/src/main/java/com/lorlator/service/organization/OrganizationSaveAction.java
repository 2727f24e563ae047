/*
 * Applies one organization change (add, update or delete) as a database task for the session's
 * user. perform first checks access, then builds an OrganizationManager and an OrganizationRequest
 * and dispatches on the operation's ChangeType. Resolver flags are read once before dispatch and
 * decide whether a finished branch leaves the labeled block or falls through to the next check.
 * Any path that reaches the end of the block throws a LocalizedException with the
 * unsupported-change message.
 */
package com.lorlator.service.organization;

import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.organization.ChangeType;
import com.lorlator.appl.organization.OrganizationAccessRule;
import com.lorlator.appl.organization.OrganizationManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.db.CheckedTask;
import com.lorlator.objects.ObjectType;
import com.lorlator.service.SessionContext;
import com.lorlator.util.ErrorMessage;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

class OrganizationSaveAction implements CheckedTask<Void> {
   final Operation operation;
   final SessionContext context;
   /**
    * The user the change is about, used to build the request. The acting user is read from the
    * context.
    */
   final User user;
   final Dispatcher helper;
   private static final String UNSUPPORTED_CHANGE_MESSAGE;

   OrganizationSaveAction(final Dispatcher helper, final Operation operation, final SessionContext context, final User user) {
      this.helper = helper;
      this.operation = operation;
      this.context = context;
      this.user = user;
   }

   @Override
   public Void perform(final Connection connection) throws LocalizedException {
      // The access check runs before any change, so a refused operation modifies nothing.
      this.operation.checkAccess(this.context.getUser(), this.context.getLocale(), new OrganizationAccessRule(true, this.context.getLocale()));
      // Read once, so every branch below decides with the same value.
      final int[] flags = Resolver.getFlags();
      OrganizationManager manager = new OrganizationManager(this.context.getUser(), this.context.getLocale(), new SessionSource(this.context));
      OrganizationRequest organizationRequest = new OrganizationRequest(this.context, this.user, this.operation);
      ChangeType changeType = this.operation.getChangeType();

      // A non-null flag array makes a finished branch fall through to the next check
      saved: {
         if(changeType == ChangeType.ADD) {
            // The new organization is created under the acting user's organization id.
            String organizationId = manager.addOrganization(organizationRequest, this.context.getUser().getOrganizationId(), this.context.getAuditInfo(), null);

            try {
               ((PermittedObjectPool)this.context.getPermittedObjects().get()).add(ObjectType.VISIBLE_ORG, organizationId);
            } catch (LocalizedException e) {
               throw passThrough(e);
            }

            // With null flags the block ends here. Otherwise control goes on to the UPDATE and
            // DELETE checks, which do not match ADD, and then to the throw.
            if(flags == null) {
               break saved;
            }
         }

         try {
            if(changeType == ChangeType.UPDATE) {
               manager.updateOrganization(organizationRequest, this.context.getAuditInfo(), null);
               if(flags == null) {
                  break saved;
               }
            }
         } catch (LocalizedException e) {
            throw passThrough(e);
         }

         // For example, DELETE with null flags runs deleteOrganization and breaks out. With
         // non-null flags it reaches the unsupported-change throw.
         if(changeType == ChangeType.DELETE) {
            manager.deleteOrganization(organizationRequest, this.context.getAuditInfo(), null);
            if(flags == null) {
               break saved;
            }
         }

         try {
            // Reached when the ChangeType matches none of the three cases, or when a matched
            // branch did not break out.
            throw new LocalizedException(new ErrorMessage(UNSUPPORTED_CHANGE_MESSAGE));
         } catch (LocalizedException e) {
            throw passThrough(e);
         }
      }

      // Only reached after a break, which happens only while flags are null. With no current view,
      // flags are then set to a new zero-filled array of five ints.
      if(ViewContext.getCurrent() == null) {
         Resolver.setFlags(new int[5]);
      }

      return null;
   }

   /**
    * Returns its argument unchanged, so each throw passThrough(e) rethrows the same exception
    * object.
    */
   private static LocalizedException passThrough(LocalizedException exception) {
      return exception;
   }

   static {
      char[] chars = "".toCharArray();
      int index = 0;

      // each character is XORed with the key 93 and a mask that repeats every seven characters
      do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 248;
            break;
         case 1:
            mask = 152;
            break;
         case 2:
            mask = 11;
            break;
         case 3:
            mask = 101;
            break;
         case 4:
            mask = 90;
            break;
         case 5:
            mask = 121;
            break;
         default:
            mask = 89;
         }

         chars[index] = (char)(chars[index] ^ (93 ^ mask));
         index++;
      } while(index < chars.length);

      UNSUPPORTED_CHANGE_MESSAGE = (new String(chars)).intern();
   }
}
