/*
 * Static checks that decide what a user may do with an appraisal, from the appraisal's lock state
 * and rules, the user's appraisal roles and their access rights. Methods that take a role list
 * test each role with a single-role check, and then most of them call canPerformAction. That
 * method picks a Permission from the mode and the appraisee status and asks the AccessRights for
 * read or unrestricted access. How far the role loops run depends on flags read from
 * AppraisalListing. No state is kept, and the private constructor means the class is used only
 * through its static methods.
 */
package com.lorlator.view.appraisal;

import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.appraisal.AccessScope;
import com.lorlator.appl.appraisal.AppraisalAction;
import com.lorlator.appl.appraisal.AppraisalContext2;
import com.lorlator.appl.appraisal.AppraisalMode;
import com.lorlator.appl.appraisal.AppraisalRecord2;
import com.lorlator.appl.appraisal.AppraisalStatus;
import com.lorlator.appl.appraisal.ActionPolicy;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.util.Validate;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class AppraisalPermissions {

  private AppraisalPermissions() {}

  public static boolean hasFullAccess(AppraisalRecord2 appraisal) {
    return appraisal.getAccess().isFullAccess();
  }

  /** Returns true if the rights include user appraisal administration. */
  public static boolean allowsAppraisalAdmin(AccessRights rights) {
    return rights.has(Permission.RO_ALLOW_USER_APPRAISAL_ADMIN);
  }

  public static boolean hasEntries(List<Entry> entries) {
    return !entries.isEmpty();
  }

  /**
   * A locked appraisal is always refused, even for an administrator; otherwise the administration
   * right or the appraisal rules allowing this role is enough.
   */
  public static boolean canAccessAsRole(AppraisalContext2 appraisal, AccessRights rights,
      AppraisalRole role) {
    return !appraisal.isLocked() && (allowsAppraisalAdmin(rights) || appraisal
        .getRules().allows(role));
  }

  public static boolean canAccessWithNameOrRoles(AppraisalContext2 appraisal,
      AccessRights rights, List<AppraisalRole> roles, String name) {
    boolean accessed = false;
    boolean stopOnFirst = AppraisalListing.stopOnFirstMatch();
    // The appraisee named by the caller gets access without the role checks
    if (!Validate.isBlank(name) && StringUtils.equals(appraisal.getAppraiseeName(), name)) {
      return true;
    }
    // A null list is refused only after the name shortcut, so a matching appraisee name still gets
    // access with null roles; an empty list leaves accessed false.
    if (roles == null) {
      return false;
    }
    // When stopOnFirstMatch is false the loop breaks after the first role, so only the first role
    // decides; when it is true every role is tried and any match sets accessed.
    for (AppraisalRole role2 : roles) {
      if (canAccessAsRole(appraisal, rights, role2)) {
        accessed = true;
      }
      if (!stopOnFirst) {
        break;
      }
    }

    // The flag passed is !roles.isEmpty(), so a non-empty list that contains APPRAISEE selects
    // PERFORMANCE_APPRAISAL for the OPEN check.
    return accessed
        && canPerformAction(AppraisalMode.OPEN, rights, !roles.isEmpty(), roles);
  }

  /**
   * Applies the same lock and rule test as canAccessAsRole; canViewCurrent uses it for each role.
   */
  public static boolean canAccessLocked(AppraisalContext2 appraisal, AccessRights rights,
      AppraisalRole role) {
    return !appraisal.isLocked() && (allowsAppraisalAdmin(rights) || appraisal
        .getRules().allows(role));
  }

  /**
   * Uses the same loop as canAccessWithNameOrRoles without the name shortcut, and then checks
   * CURRENT mode.
   */
  public static boolean canViewCurrent(AppraisalContext2 appraisal,
      List<AppraisalRole> roles, AccessRights rights) {
    boolean stopOnFirst = AppraisalListing.stopOnFirstMatch();
    boolean accessed = false;

    if (roles == null) {
      return false;
    } else {
      for (AppraisalRole role : roles) {
        if (canAccessLocked(appraisal, rights, role)) {
          accessed = true;
        }
        if (!stopOnFirst) {
          break;
        }
      }
    }
    return accessed
        && canPerformAction(AppraisalMode.CURRENT, rights, !roles.isEmpty(), roles);
  }

  public static boolean canPrintIntro(List<AppraisalRole> roles, AccessRights rights) {
    // A null or empty list makes the flag false, so canPerformAction falls back to
    // REVIEW_APPRAISAL unless the mode overrides it.
    boolean isAppraisee = roles != null && !roles.isEmpty();
    return canPerformAction(AppraisalMode.INTRO_PRINT, rights, isAppraisee, roles);
  }

  /**
   * All five conditions must hold: the rules allow the role, the role is in the CREATE_APPRAISAL
   * scope, the policy status is ACTIVE, and neither an appraiser nor a super appraiser is
   * assigned; the lock state is not checked here.
   */
  public static boolean canCreateAppraisal(AppraisalContext2 appraisalContext,
      AppraisalRole role) {
    AppraisalRecord2 appraisalRecord = appraisalContext.getRecord();
    return appraisalContext.getRules().allows(role)
        && appraisalRecord.getPolicy().getScope(AppraisalAction.CREATE_APPRAISAL).contains(role)
        && appraisalRecord.getPolicy().status == AppraisalStatus.ACTIVE
        && appraisalRecord.getAssignments().appraiser.orNull() == null
        && appraisalRecord.getAssignments().superAppraiser.orNull() == null;
  }

  /**
   * Uses the same role loop as canViewCurrent, with canCreateAppraisal as the per-role test and
   * CLONE as the mode.
   */
  public static boolean canClone(AppraisalContext2 appraisal, List<AppraisalRole> roles,
      AccessRights rights) {
    boolean stopOnFirst = AppraisalListing.stopOnFirstMatch();
    boolean accessed = false;

    if (roles == null) {
      return false;
    } else {
      for (AppraisalRole role : roles) {
        if (canCreateAppraisal(appraisal, role)) {
          accessed = true;
        }
        if (!stopOnFirst) {
          break;
        }
      }
    }
    return accessed
        && canPerformAction(AppraisalMode.CLONE, rights, !roles.isEmpty(), roles);
  }

  public static boolean canUpdateAppraisal(AppraisalContext2 appraisal,
      List<AppraisalRole> roles, AccessRights rights) {
    // Precondition: roles must not be null, because isEmpty is called on it directly.
    boolean hasRoles = !roles.isEmpty();
    return !appraisal.isLocked()
        && canPerformAction(AppraisalMode.UPDATE_APPRAISAL, rights, hasRoles, roles);
  }

  /**
   * Uses the context's own roles and the policy from its record.
   */
  public static boolean canManageAppraisal(AppraisalContext2 appraisal) {
    return canChangeAppraiser(appraisal.getRoles(), appraisal.getRecord().getPolicy());
  }

  public static boolean canChangeAppraiser(List<AppraisalRole> roles, ActionPolicy policy) {
    return anyRoleOrAdmin(roles, policy.getScope(AppraisalAction.CHANGE_APPRAISER));
  }

  /**
   * ADMINISTRATOR passes whatever the scope is; every other role must match the scope through
   * AppraisalRole.matches.
   */
  public static boolean hasRoleOrAdmin(AppraisalRole role, AccessScope scope) {
    return role == AppraisalRole.ADMINISTRATOR || AppraisalRole.matches(role, scope);
  }

  public static boolean anyRoleOrAdmin(List<AppraisalRole> roles, AccessScope scope) {
    boolean stopAtFirst = AppraisalListing.stopOnFirstRole();
    if (roles == null) {
      return false;
    }
    // When stopOnFirstRole is true only the first role is examined; when it is false the loop
    // returns true on the first role that passes.
    for (AppraisalRole role : roles) {
      if (hasRoleOrAdmin(role, scope)) {
        return true;
      }
      if (stopAtFirst) {
        break;
      }
    }
    return false;
  }

  public static boolean canManageSuperAppraisal(AppraisalContext2 appraisal) {
    return canChangeSuperAppraiser(appraisal.getRoles(), appraisal.getRecord());
  }

  public static boolean canChangeSuperAppraiser(List<AppraisalRole> roles,
      AppraisalRecord2 appraisalRecord) {
    // Follows the same scheme as canChangeAppraiser, but reads the CHANGE_SUPER_APPRAISER scope
    // from the record's policy.
    return anyUnrestrictedRole(roles, appraisalRecord.getPolicy().getScope(
        AppraisalAction.CHANGE_SUPER_APPRAISER));
  }

  public static boolean hasUnrestrictedRole(AppraisalRole role,
      AccessScope scope) {
    return role == AppraisalRole.ADMINISTRATOR || AppraisalRole.matches(role, scope);
  }

  public static boolean anyUnrestrictedRole(List<AppraisalRole> roles, AccessScope scope) {
    boolean stopAtFirst = AppraisalListing.stopOnFirstRole();
    if (roles == null) {
      return false;
    }
    for (AppraisalRole role : roles) {
      if (hasUnrestrictedRole(role, scope)) {
        return true;
      }
      if (stopAtFirst) {
        break;
      }
    }
    return false;
  }

  /**
   * Only the administration right counts here, and the appraisal rules are not consulted; a locked
   * appraisal is still refused.
   */
  public static boolean canAccessOpen(AppraisalContext2 appraisal, AccessRights rights) {
    return !appraisal.isLocked() && allowsAppraisalAdmin(rights);
  }

  /**
   * Returns true if the rights include user appraisal administration; the appraisal is not
   * consulted.
   */
  public static boolean canAccessAlways(AppraisalContext2 appraisal, AccessRights rights) {
    return allowsAppraisalAdmin(rights);
  }

  /**
   * Both must hold: the caller's flag is true and the roles contain APPRAISEE according to
   * matchesAny.
   */
  public static boolean isAppraisee(boolean isCurrentUser, List<AppraisalRole> roles) {
    if (!isCurrentUser) {
      return false;
    }
    return AppraisalRole.APPRAISEE.matchesAny(roles);
  }

  public static boolean canPerformAction(AppraisalMode mode, AccessRights rights,
      boolean isAppraisee, List<AppraisalRole> roles) {
    Permission permission =
        isAppraisee(isAppraisee, roles) ? Permission.PERFORMANCE_APPRAISAL
            : Permission.REVIEW_APPRAISAL;

    // PREVIEW always uses APPRAISAL_MANAGER, whatever the appraisee status.
    if (mode == AppraisalMode.PREVIEW) {
      permission = Permission.APPRAISAL_MANAGER;
    }

    // The read set is checked before the unrestricted set, so a mode found in both needs only read
    // access, and a mode found in neither is refused.
    if (AppraisalMode.NEED_READ_ACCESS_ACTIONS.contains(mode)) {
      return rights.allowsRead(permission);
    } else if (AppraisalMode.NEED_UNRESTRICTED_ACCESS_ACTIONS.contains(mode)) {
      return rights.allowsUnrestricted(permission);
    }
    return false;
  }
}
