package com.lorlator.appl.catalog.appraisal;

import com.lorlator.appl.user.User3;

import java.util.Comparator;

class UserComparator implements Comparator<User3>
{

   final SortContext        parent;
   private final boolean      ascending;

   public UserComparator(SortContext parent, boolean ascending)
   {
      this.parent = parent;
      this.ascending = ascending;
   }

   @Override
   public int compare(User3 user1, User3 user2)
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
