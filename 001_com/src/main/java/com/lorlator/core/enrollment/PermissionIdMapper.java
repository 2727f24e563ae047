/*
 * Maps a target id to a permission key id for the object type and level fixed at construction;
 * PermissionTemplateUpdater uses it to build permission ids from template ids.
 */
package com.lorlator.core.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.permission.key.PermissionKey;
import com.lorlator.objects.ObjectType;

class PermissionIdMapper implements Function<String, String> {
  final ObjectType permissionType;
  final int level;
  final PermissionTemplateUpdater updater;

  PermissionIdMapper(PermissionTemplateUpdater owner, ObjectType type, int permissionLevel) {
    updater = owner;
    permissionType = type;
    level = permissionLevel;
  }

  @Override
  public String apply(String targetId) {
    return new PermissionKey(targetId, permissionType, level).toId();
  }
}
