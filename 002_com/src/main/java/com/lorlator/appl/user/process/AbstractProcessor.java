/*
 * Base class for user processors that keeps a ViewContext array in a static field, so one value is
 * shared by every subclass and instance. Subclasses must implement executeFull, which receives the
 * full set of service, logging, signature, workflow and criteria inputs. execute is an overridable
 * hook whose base body does nothing.
 */
package com.lorlator.appl.user.process;

import com.google.common.base.Optional;
import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataException;
import com.lorlator.logging.ProcessLog;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

public abstract class AbstractProcessor {

   /**
    * Static, so a value set through setRegistry is seen by every processor in the class loader.
    */
   private static ViewContext[] registry;

   static {
      if (getRegistry() != null) {
         AbstractProcessor.setRegistry(new ViewContext[4]);
      }
   }

   /**
    * The base body is empty, so a subclass that does not override it gets no effect from this
    * call.
    */
   protected void execute(ContextManager services, Connection connection, User userContext,
                          String context, String value, ApprovalWorkflow workflow,
                          boolean isValid) throws DataException {
   }

   protected abstract void executeFull(ContextManager services, Connection connection, User userContext,
                                       String context, String value, ContextManager appContext,
                                       ProcessLog log, SignatureContext signatureContext,
                                       boolean flag, boolean persist, boolean encounctered, boolean isValid,
                                       Optional<Boolean> invalid,
                                       ApprovalWorkflow workflow,
                                       List<Pair<String, String>> criteria);

   /**
    * Stores the given array reference as is, so later changes to that array's slots are visible
    * through getRegistry.
    */
   public static void setRegistry(ViewContext[] registry) {
      AbstractProcessor.registry = registry;
   }

   public static ViewContext[] getRegistry() {
      return registry;
   }

}
