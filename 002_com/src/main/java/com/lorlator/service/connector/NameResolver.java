/*
 * A Guava Function that maps a key to the value field of the entry the Course returns from lookup.
 */
package com.lorlator.service.connector;

import com.google.common.base.Function;
import com.lorlator.appl.Course;

class NameResolver implements Function<String, String> {
   final Course service;
   final ServiceConfig context;

   NameResolver(ServiceConfig context, Course service) {
      this.context = context;
      this.service = service;
   }

   @Override
   public String apply(String key) {
      // Each apply performs a fresh lookup; nothing is cached between calls.
      return this.service.lookup(key).value;
   }
}
