/*
 * An executable service command that hands all of its work to the ActionHandler component resolved
 * for the session context. It reports a fixed label built in its static initializer, a priority of
 * 0, and is always enabled.
 */
package com.lorlator.service.command;

import com.lorlator.service.BaseService;
import com.lorlator.service.SessionContext;
import com.lorlator.service.ServiceException2;
import com.lorlator.exception.ValidationException;
import com.lorlator.service.Executable;

public class ProxyCommand extends BaseService implements Executable {
   private static final String LABEL;

   @Override
   public String getLabel() {
      return LABEL;
   }

   @Override
   public void execute(SessionContext context) throws ServiceException2, ValidationException {
      // The handler is looked up on each call rather than cached, so it is resolved against the
      // context passed in.
      try {
         ((ActionHandler)this.getComponent(context, ActionHandler.class)).handle(context);
      } catch (ServiceException2 e) {
         // Only the message of the caught exception is passed to the new ServiceException2; the
         // original is not given to the constructor.
         throw new ServiceException2(e.getMessage());
      }
   }

   @Override
   public int getPriority() {
      return 0;
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   static {
      char[] chars = "".toCharArray();
      int index = 0;

      // each character is XORed with the key 83 and a mask that repeats every seven characters
      do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 38;
            break;
         case 1:
            mask = 79;
            break;
         case 2:
            mask = 159;
            break;
         case 3:
            mask = 187;
            break;
         case 4:
            mask = 76;
            break;
         case 5:
            mask = 89;
            break;
         default:
            mask = 39;
         }

         chars[index] = (char)(chars[index] ^ (83 ^ mask));
         index++;
      } while(index < chars.length);

      // Interning makes LABEL the canonical String instance for its text.
      LABEL = (new String(chars)).intern();
   }
}
