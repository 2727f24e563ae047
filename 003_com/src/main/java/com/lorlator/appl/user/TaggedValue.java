/*
 * Immutable string value with an enabled flag and a package-visible owner; only code in this
 * package can build one.
 */
package com.lorlator.appl.user;

public
final class TaggedValue
{
   final ValueOwner owner;

   private final boolean enabled;
   private final String value;

   TaggedValue(final ValueOwner owner,
               final boolean enabled,
               final String value)
   {
        this.owner   = owner;
        this.enabled = enabled;
        this.value  = value;
	return;
   }

   public
   boolean isEnabled()
   {
      return this.enabled;
   }

   public
   String getValue()
   {
      return this.value;
   }
}
