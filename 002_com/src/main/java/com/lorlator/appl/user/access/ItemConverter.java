/*
 * Acts as a Guava Function that turns each CourseEntry into a new TargetItem. Name, status and
 * date are copied from the entry, the owner id is resolved through ItemHelper from the entry, and
 * the owner and due-date fields come from the user given at construction. The services, connection
 * and user are fixed per instance and reused by every apply call.
 */
package com.lorlator.appl.user.access;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.exchangecalendar.ItemHelper;
import com.lorlator.appl.target.model.TargetItem;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

class ItemConverter implements Function<CourseEntry, TargetItem> {

   final ContextManager services;
   final Connection connection;
   final User userContext;
   final UserCollector owner;



   ItemConverter( UserCollector owner, ContextManager services, Connection connection, User userContext ) {
      this.owner = owner;
      this.services = services;
      this.connection = connection;
      this.userContext = userContext;
   }



   @Override
   public TargetItem apply( CourseEntry input ) {

      TargetItem target = new TargetItem();
      // Resolution uses the stored services and connection, so every item converted by one
      // instance resolves against the same connection.
      target.setOwnerId(ItemHelper.resolve(services, connection, input));
      target.setName(input.getName());
      target.setStatus(input.getStatus());
      target.setDate(input.getDate());
      target.setDueDate(userContext.getLocale());
      target.setOwner(userContext.getId());
      return target;
   }

}
