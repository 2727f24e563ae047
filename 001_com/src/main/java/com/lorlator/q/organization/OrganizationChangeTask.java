/*
 * Runs an organization add, update or delete as a callback that is handed a database connection.
 * It reads the Condition flag state, prepares the handler, then builds an OrganizationService and
 * a Restriction from the shared ViewContext, user and handler. The handler's save action picks one
 * service call. A new organization's id is also registered in the context's permitted-object pool.
 * An action that is not handled ends in a LocalizedException.
 */
package com.lorlator.q.organization;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.organization.OrganizationService;
import com.lorlator.appl.organization.UserSelector;
import com.lorlator.appl.organization.SaveAction;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.service.ViewContext;
import com.lorlator.util.ErrorMessage;
import com.lorlator.view.ViewContext;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

class OrganizationChangeTask implements ConnectionCallback<Void> {
    /**
     * Message key for the exception thrown when no save action is handled; the static block sets
     * it once at class load.
     */
    private static final String identifier;

    /**
     * Stores the collaborators without checks; perform reads handler, context and user from them.
     */
    OrganizationChangeTask(OrganizationActionHandler parent, ItemCodeFunction handler, ViewContext context, UserAssignment user) {
        this.parent = parent;
        this.handler = handler;
        this.context = context;
        this.user = user;
    }

    @Override
    public Void perform(Connection connection) throws LocalizedException {
        // Read before any work; when this is null, every branch below falls through to the
        // exception.
        int[] flags = Condition.getFlags();
        // prepare runs before the Restriction wraps the handler and before its save action is read
        // below.
        this.handler.prepare(this.context.getOrganization(), this.context.getLocale(), new UserSelector(true, this.context.getLocale()));
        // The change callback is bound to the same context as the service, so both work on one
        // organization and locale.
        OrganizationService organizationService = new OrganizationService(this.context.getOrganization(), this.context.getLocale(), new OrganizationChangeCallback(this.context));
        Restriction restriction = new Restriction(this.context, this.user, this.handler);
        SaveAction saveAction = this.handler.getSaveAction();
        // Without the flag state an action falls through to the error below.
        done:
        {
            if (saveAction == SaveAction.ADD) {
                // The parent id comes from the context's organization; the returned id of the new
                // organization is what gets registered in the pool on the next line.
                String s = organizationService.addOrganization(restriction, this.context.getOrganization().getParentId(), this.context.getCurrentUser(), null);
                ((PermittedObjectPool) this.context.getPermittedObjectPool().get()).add(ObjectType.VISIBLE_ORG, s);
                // Leaving the block here skips the remaining checks and the throw.
                if (flags != null) {
                    break done;
                }
            }
            if (saveAction == SaveAction.UPDATE) {
                organizationService.updateOrganization(restriction, this.context.getCurrentUser(), null);
                if (flags != null) {
                    break done;
                }
            }
            if (saveAction == SaveAction.DELETE) {
                organizationService.deleteOrganization(restriction, this.context.getCurrentUser(), null);
                if (flags != null) {
                    break done;
                }
            }
            // Reached when the save action is none of ADD, UPDATE or DELETE, null included.
            throw new LocalizedException(new ErrorMessage(identifier));
        }
        // The flags are replaced with a zeroed four-element array only when a current ViewContext
        // exists.
        if (ViewContext.current() != null) {
            Condition.setFlags(new int[4]);
        }
        // The callback's type is Void, so there is no result to return.
        return null;
    }

    // Decodes the stored message text.
    static {
        // Each character is XORed in place, and the loop stops once index reaches the length.
        String s = "";
        char[] arr = s.toCharArray();
        int length = arr.length;
        char[] chars = arr;
        int index = 0;
        boolean decode = true;

        while (decode) {
            int position = index++;
            char current = chars[position];
            int key = -1;
            // The key depends on the position modulo 7, so the same seven keys repeat along the
            // text.
            switch (position % 7) {
            case 0:
                key = 233;
                break;
            case 1:
                key = 243;
                break;
            case 2:
                key = 125;
                break;
            case 3:
                key = 253;
                break;
            case 4:
                key = 200;
                break;
            case 5:
                key = 148;
                break;
            case 6:
                key = 158;
            }

            // XOR with the fixed mask 246 combined with the key; XOR undoes itself, so one pass
            // gives back the text.
            chars[position] = (char)(current ^ (246 ^ key));
            decode = length > index;
        }

        identifier = (new String(chars)).intern();
    }

    final ItemCodeFunction handler;
    final ViewContext context;
    final UserAssignment user;
    final OrganizationActionHandler parent;
}
