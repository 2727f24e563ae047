/*
 * Mutable holder of an enabled flag, a scope, a label and a TaggedValue binding, all starting as
 * false or null. Setters are package-private and getters public, so only code in this package
 * changes the state.
 */
package com.lorlator.appl.user;

public
final class ContextState
{

   private boolean enabled = false;
   private UserScope scope = null;
   private String label = null;

   /**
    * Package-visible, so code in this package can also assign it directly without the setter.
    */
   TaggedValue binding = null;

   void setEnabled(final boolean enabled)
   {
      this.enabled = enabled;
   }

   void setScope(final UserScope scope)
   {
      this.scope = scope;
   }

   void setLabel(final String label)
   {
      this.label = label;
   }
       
   void setBinding(final TaggedValue binding)
   {
      this.binding = binding;
   }

   public
   boolean isEnabled()
   {
      return this.enabled;
   }

   public
   UserScope getScope()
   {
      return this.scope;
   }

   public
   String getLabel()
   {
      return this.label;
   }

   public
   TaggedValue getBinding()
   {
      return this.binding;
   }

}
