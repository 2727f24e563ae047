/*
 * Guava function that maps a raw id to the id of a PermissionKey built with the type and level
 * fixed at construction; PermissionTemplateSync uses it to turn deleted template ids into
 * permission ids in bulk.
 */
package com.lorlator.core.dbtasks;

import com.google.common.base.Function;

import com.lorlator.appl.permission.key.PermissionKey;
import com.lorlator.objects.ObjectType;

class PermissionIdFunction implements Function<String, String> {
  final ObjectType permissionType;
  
  final int permissionLevel;
  
  final PermissionTemplateSync owner;
  
  PermissionIdFunction(PermissionTemplateSync permissionTemplateSync, ObjectType type, int level) {
    this.owner = permissionTemplateSync;
    this.permissionType = type;
    this.permissionLevel = level;
  }
  
  @Override
  public String apply(String id) {
    return (new PermissionKey(id, this.permissionType, this.permissionLevel)).toId();
  }
}
