/*
 * Runs the home-page transaction: it sets option 48 on the context settings, loads the current
 * user's home tabs and installs a HomeView built with an initialised ViewHandler. A static flag is
 * shared by all instances; the class initialiser sets it to true. Each execute reads the flag
 * before the view is built and writes that reading back when a ViewContext is current.
 */
package com.lorlator.custom.b.a.a;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.handler.ViewHandler;
import com.lorlator.view.ViewContext;

import java.util.List;

public final class MyHomeAts implements Transaction {
    /**
     * Shared by every instance and thread; the static block below runs after this initializer.
     */
    private static boolean enabled =
                  false;

    @Override
    public final void execute(TransactionContext context) {

        context.getContextManager().getSettings().setOption(48);
        // The context's assignment must be a UserAssignment, or the cast throws
        // ClassCastException.
        List tabs = ((UserAssignment) context.assignment().get()).getHomeTabs().load(context);
        // Captured before HomeView is created so the state from before the view can be restored
        // below.
        boolean hm = isDisabled();

        ViewHandler fileLocator = new ViewHandler();
        fileLocator.init(context);
        context.setView(new HomeView(this, fileLocator, tabs, context));

        if(ViewContext.current() != null){
            // Writes back the value read before the view was built, undoing any change made in
            // between.
            setEnabled(!hm);
        }

    }

    public static void setEnabled(boolean enabled) {
        MyHomeAts.enabled = enabled;
    }

    public static boolean isEnabled() {
        return MyHomeAts.enabled;
    }

    public static boolean isDisabled() {
        if(!isEnabled())
            return true;
        return false;
    }

    static {

        // The field initializer has already set false, so class loading always turns the flag on.
        if(!isEnabled())
            setEnabled(true);

    }

}
