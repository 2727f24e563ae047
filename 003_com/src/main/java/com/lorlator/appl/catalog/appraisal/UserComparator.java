/*
 * Compares users by names. With ascending set it orders by last name and then first name.
 * Otherwise it orders by first name and then last name, still in natural string order rather than
 * reversed.
 */
package com.lorlator.appl.catalog.appraisal;

import com.lorlator.appl.user.User;

import java.util.Comparator;

class UserComparator implements Comparator<User>
{

   final SortContext        parent;
   private final boolean      ascending;

   public UserComparator(SortContext parent, boolean ascending)
   {
      this.parent = parent;
      this.ascending = ascending;
   }

   /**
    * For "Ann Smith" and "Bob Smith", ascending compares last names, which are equal, so the
    * result comes from the first names: negative, since "Ann" sorts before "Bob".
    */
   @Override
   public int compare(User user1, User user2)
   {
      if (ascending) {
         int result = user1.getLastName().compareTo(user2.getLastName());
         if (result == 0) {
            return user1.getFirstName().compareTo(user2.getFirstName());
         }
         return result;
      }
      int result = user1.getFirstName().compareTo(user2.getFirstName());
      if (result == 0) {
         return user1.getLastName().compareTo(user2.getLastName());
      }
      return result;
   }

}
