/*
 * Guava predicate that narrows catalog items by appraisal visibility for one user. The filter's
 * own visibility picks the rule. SHOW_ALL and DIRECT_APPRAISER_DELEGATED keep only delegated items
 * that someone other than userId appraises. DIRECT_APPRAISER keeps every item, and any other value
 * fails with an AssertionError.
 */
package com.lorlator.appl.catalog.appraisal;

import com.google.common.base.Predicate;

class AppraiserVisibilityFilter implements Predicate<CatalogItem>
{
   final AppraisalVisibility visibility;

   final String               userId;

   final AppraisalRules       parent;

   /**
    * Text of the AssertionError thrown by apply for an unhandled visibility; it is built and
    * interned once, when the class loads.
    */
   private static final String failureMessage;

   static {
      // decodes the message text stored in the literal
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      boolean decodeFirst = length <= 1;
      while (decodeFirst || index < length) {
         decodeFirst = false;
         int key;
         switch (index % 7) {
            case 0:
               key = 19;
               break;
            case 1:
               key = 77;
               break;
            case 2:
               key = 113;
               break;
            case 3:
               key = 88;
               break;
            case 4:
               key = 115;
               break;
            case 5:
               key = 28;
               break;
            default:
               key = 46;
               break;
         }
         chars[index] = (char) (chars[index] ^ (65 ^ key));
         index++;
      }
      failureMessage = new String(chars).intern();
   }

   AppraiserVisibilityFilter(AppraisalRules parent,
         AppraisalVisibility visibility, String userId)
   {
      this.parent = parent;
      this.visibility = visibility;
      this.userId = userId;
   }

   /**
    * With userId "u1" and a DIRECT_APPRAISER_DELEGATED filter, an item of that visibility
    * appraised by "u2" passes. The same item appraised by "u1" is dropped, and an item of any
    * other visibility is dropped too. Items are compared by appraiser user id, so getAppraiser()
    * must return a user for items tested on this branch.
    */
   @Override
   public boolean apply(CatalogItem catalogItem)
   {
      if (visibility == AppraisalVisibility.SHOW_ALL
            || visibility == AppraisalVisibility.DIRECT_APPRAISER_DELEGATED) {
         return catalogItem.getVisibility() == AppraisalVisibility.DIRECT_APPRAISER_DELEGATED
               && !userId.equals(catalogItem.getAppraiser().getUserId());
      } else if (visibility == AppraisalVisibility.DIRECT_APPRAISER) {
         return true;
      }
      throw new AssertionError(failureMessage);
   }
}
