/*
 * Base class for manage-center transactions. The final execute always sets a TopMenuView built
 * from getTopMenu() on the context. When ManageTopMenu reports the normal flow, execute stops
 * there; otherwise it goes on to the subclass's executeManageCenter. The same useManageCenterView
 * result is also passed to the breadcrumb builder, so the view choice and the breadcrumb flag
 * agree.
 */
package com.lorlator.menu;

import com.lorlator.X.ProcessingException;
import com.lorlator.breadcrumb.BreadcrumbBuilder;
import com.lorlator.breadcrumb.BreadcrumbCustomization;
import com.lorlator.breadcrumb.BreadcrumbCustomizer;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.topmenu.TopMenuView;

import java.io.IOException;
import java.sql.SQLException;

public abstract class ManageCenterMenuTransaction implements ManageCenterTransaction, BreadcrumbCustomizer {

  protected ManageCenterMenuTransaction() {
    super();
  }

  @Override
  public final void execute(TransactionContext context) throws IOException, SQLException,
      ProcessingException, AuthenticationRequiredException {
    // The flag is read once, before the view is set, so the early return below uses that single
    // value.
    boolean normalFlow = ManageTopMenu.isNormalFlow();

    if (useManageCenterView(context)) {
      context.setView(new TopMenuView(getTopMenu()));
      if (normalFlow) {
        return;
      }
    }

    executeManageCenter(context);

  }

  /**
   * Ignores the context and returns true, so execute always installs the top menu view and
   * breadcrumbs are always marked as manage-center view.
   */
  private boolean useManageCenterView(TransactionContext context) {
    return true;
  }

  /**
   * Called only outside the normal flow, when the context already holds the TopMenuView, which the
   * subclass may replace.
   */
  protected abstract void executeManageCenter(TransactionContext context) throws IOException,
      SQLException, ProcessingException, AuthenticationRequiredException;

  @Override
  public BreadcrumbCustomization getBreadcrumbCustomization(TransactionContext context,
      BreadcrumbBuilder builder) {
    boolean manageCenterView = useManageCenterView(context);
    builder.setManageCenterView(manageCenterView);
    return new BreadcrumbCustomization(builder);
  }

  @Override
  public String getParentTxCode(TransactionContext context) {
    // No parent transaction code is reported.
    return null;
  }

}
