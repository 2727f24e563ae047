/*
 * Carries out one organization save inside a database connection. The operation is first prepared
 * with the cache's session, request and an accessible-id collector. Its save mode then selects
 * add, update or delete on an OrganizationService built from the same session and request. Each
 * call applies to the cache's organization within one Scope of cache, user and operation. An added
 * organization's returned id is also registered in the cache's permitted object pool. When no
 * branch leaves the block, a MessageException with a localized message is thrown.
 */
package com.lorlator.organization.sync;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.organization.AccessibleIdCollector;
import com.lorlator.appl.organization.OrganizationService;
import com.lorlator.appl.organization.SaveMode;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.objects.ObjectType;
import com.lorlator.cache2.BaseCache;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

class OrganizationSyncTask implements CheckedConnectionTask<Void> {

  final BaseCache context;

  final SyncHelper helper;

  final User user;

  final OrganizationOperation organizationOperation;

  /**
   * Text of the localized message thrown when the save mode is not handled; set once when the
   * class loads.
   */
  private static final String INVALID_MODE_MESSAGE;

  static {
    // each char is XOR-ed with 145 and a mask rotating over seven values
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 72;
          break;
        case 1:
          mask = 246;
          break;
        case 2:
          mask = 69;
          break;
        case 3:
          mask = 233;
          break;
        case 4:
          mask = 36;
          break;
        case 5:
          mask = 26;
          break;
        default:
          mask = 226;
          break;
      }
      chars[index] = (char) (chars[index] ^ (145 ^ mask));
      index++;
    } while (index < chars.length);
    INVALID_MODE_MESSAGE = new String(chars).intern();
  }

  OrganizationSyncTask(
    final SyncHelper helper,
    final OrganizationOperation organizationOperation,
    final BaseCache context,
    final User user) {
    this.helper = helper;
    this.organizationOperation = organizationOperation;
    this.context = context;
    this.user = user;
  }

  @Override
  public Void perform(final Connection connection) throws MessageException {

    // The operation is prepared before its save mode is read below, so the mode is taken from the
    // prepared operation.
    organizationOperation.prepare(
      context.getSession(),
      context.getRequest(),
      new AccessibleIdCollector(true, context.getRequest()));

    final ViewContext[] flags = ViewContextHolder.getViewContexts();

    final OrganizationService organizationService =
      new OrganizationService(
        context.getSession(),
        context.getRequest(),
        new ContextProvider(context));

    // One Scope is built per perform call and shared by whichever service call runs.
    final Scope scope = new Scope(context, user, organizationOperation);

    final SaveMode mode = organizationOperation.getSaveMode();

    // while flags is set, each handled mode falls through to the following checks
    handled:
    {
      if (mode == SaveMode.ADD) {
        // add returns the new organization's identifier, which is then stored in the pool under
        // VISIBLE_ORG; the pool's get result is cast to PermittedObjectPool, so a pool of another
        // type fails with ClassCastException.
        final String visibleOrDigestoid =
          organizationService.add(
            scope,
            context.getSession().getUserId(),
            context.getOrganization(), null);
        ((PermittedObjectPool) context
          .getPool()
          .get())
          .add(
            ObjectType.VISIBLE_ORG,
            visibleOrDigestoid);
        if (flags == null) {
          break handled;
        }
      }

      if (mode == SaveMode.UPDATE) {
        organizationService.update(scope, context.getOrganization(), null);
        if (flags == null) {
          break handled;
        }
      }

      if (mode == SaveMode.DELETE) {
        organizationService.delete(scope, context.getOrganization(), null);
        if (flags == null) {
          break handled;
        }
      }

      // With flags null, this is reached only when the mode is none of ADD, UPDATE or DELETE,
      // including a null mode, because every handled mode breaks out above.
      throw new MessageException(new LocalizedMessage(INVALID_MODE_MESSAGE));
    }

    if (ViewContext.getCurrent() != null) {
      ViewContextHolder.setViewContexts(new ViewContext[3]);
    }
    return null;
  }
}
