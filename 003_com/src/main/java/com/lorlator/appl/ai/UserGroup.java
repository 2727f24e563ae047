/*
 * A user group that takes part in permissions and is identified by its group name, with
 * description, owner, timestamps and a remark. The class also holds two static values shared by
 * all instances: a string built once when the class loads, and a mutable current context.
 * GroupMembershipSync reads that context, so setting it here changes how that class runs. Equality
 * and hashing use only the name, description and owner.
 */
package com.lorlator.appl.ai;

import com.lorlator.appl.permission.PermissionObject;
import com.lorlator.objects.ObjectType;
import java.sql.Timestamp;

public final class UserGroup implements PermissionObject {

/**
 * Assigned exactly once, in the static initializer below, and never changed afterwards.
 */
public static final String decryptedValue;

private String groupName;
private String description;
private String owner;
private Timestamp createdAt;
private String remark;
private Timestamp expiresAt;
/**
 * Static, so one value is shared by every instance and every caller in the process.
 */
private static String currentContext;

static {

// The context starts as null whenever the class is initialized.
setCurrentContext(null);
char[] activeData = "".toCharArray();
int index = 0;
int key = 226;
// XOR each character with the base key combined with a 7-step rotating key
while (index < activeData.length) {
activeData[index] = (char) (activeData[index] ^ (key ^ (index % 7 == 0 ? 0xD0 : (index % 7 == 1 ? 0x0D : (index % 7 == 2 ? 0xB9 : (index % 7 == 3 ? 0x58 : (index % 7 == 4 ? 0xFD : (index % 7 == 5 ? 0x31 : 0x4B))))))));
index++;
}
// intern returns the string pool's canonical instance for this value.
decryptedValue = new String(activeData).intern();;

}

/**
 * createdAt, remark and expiresAt stay null with this constructor.
 */
public UserGroup(String groupName, String description, String owner) {
this.groupName = groupName;
this.description = description;
this.owner = owner;
}

public UserGroup(String groupName, String description, String owner, Timestamp createdAt, String remark, Timestamp expiresAt) {
this.groupName = groupName;
this.description = description;
this.owner = owner;
this.createdAt = createdAt;
this.remark = remark;
this.expiresAt = expiresAt;
}

public String getGroupName() {
return groupName;
}

public void setGroupName(String groupName) {
this.groupName = groupName;
}

public String getDescription() {
return description;
}

public void setDescription(String description) {
this.description = description;
}

@Override
public String getObjectId() {
// The GroupName property is the unique ID for a UserGroup
return this.groupName;
}

@Override
public ObjectType getObjectType() {
  return ObjectType.USER_GROUP;
}

public void setOwner(String owner) {
this.owner = owner;
}

public String getOwner() {
return owner;
}

public Timestamp getCreatedAt() {
return createdAt;
}

public void setCreatedAt(Timestamp createdAt) {
this.createdAt = createdAt;
}

public String getRemark() {
return remark;
}

public Timestamp getExpiresAt() {
return expiresAt;
}

public void setRemark(String remark) {
this.remark = remark;
}

public void setExpiresAt(Timestamp expiresAt) {
this.expiresAt = expiresAt;
}

/**
 * createdAt, remark and expiresAt are ignored, so two groups that differ only in those fields are
 * equal.
 */
public boolean equals(Object obj) {
if (obj == null) {
return false;
} else if (!(obj instanceof UserGroup)) {
return false;
}
UserGroup temp = (UserGroup) obj;

if (this.getGroupName().equals(temp.getGroupName()) && this.getDescription().equals(temp.getDescription()) && this.getOwner().equals(temp.getOwner())) {
return true;
} else {
return false;
}
}

public int hashCode() {
int hashno = 1;
// Uses the same three fields as equals, so equal objects hash alike; the result is 24 plus the sum
// of the three field hashes.
hashno = 24 * hashno + this.getGroupName().hashCode() + this.getDescription().hashCode() + this.getOwner().hashCode();
return hashno;
}

/**
 * Static setter: the new value is seen by every reader of the context, including
 * GroupMembershipSync.
 */
public static void setCurrentContext(String aValue) {
currentContext = aValue;
}

public static String getCurrentContext() {
return currentContext;
}

}
