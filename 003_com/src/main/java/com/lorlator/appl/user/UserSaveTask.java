/*
 * Writes a UserRecord with its attributes and properties on one connection. perform writes the
 * record, saves or replaces the secondary id, reapplies stored attribute values and then the new
 * attribute pairs, firing an AttributeChange event per change, and finally updates properties
 * through UserPropertyDao. After reset an error or rejection makes the task throw. Both attribute
 * loops depend on the control flag read first.
 */
package com.lorlator.appl.user;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.UserPropertyDao;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

class UserSaveTask implements CheckedConnectionTask<Void>
{
 final            UserRecord user;
 final            ContextManager context;
 final            UserManager owner;

 /**
  * Set as the secondary id when that id is null, or after saving it when the control flag is
  * nonzero.
  */
 private static final String lookupKey = decode("".toCharArray());

 UserSaveTask(UserManager owner, UserRecord user, ContextManager context)
 {
  this.owner = owner;
  this.user = user;
  this.context = context;
 }

 @Override
 public Void perform(Connection connection)
  throws Exception
 {
  int flag = User.controlFlag();
  int userId = this.user.getId();
  ContextManager appContext = this.context;
  Map definitions = appContext.getSite().getConfig().getAttributeDefinitions();

  // The definition found under the user's id supplies the attribute keys walked below.
  Map attributes = ((AttributeDefinition)definitions.get(userId)).getAttributes();

  try
  {
   this.user.write(connection);
   if (!Validate.isNull(this.user.getSecondaryId()))
   {
    UserRecordStore.save(connection, this.user.getId(), this.user.getSecondaryId(), this.user.getContext().getSite().getConfig());
    if (flag != 0) {
     this.user.setSecondaryId(lookupKey);
    }
   }
   else
   {
    this.user.setSecondaryId(lookupKey);
   }

   Object iterator = ((Map)attributes).keySet().iterator();
   // With flag 0 this visits every key; otherwise the loop ends after the first key.
   do
   {
    if (!((Iterator)iterator).hasNext()) {
     break;
    }
    String key = (String)((Iterator)iterator).next();

    String value = this.user.getAttributeValue(key);
    String label = this.user.getAttributeLabel(key);

    // Keys with no value are skipped and fire no UPDATE event.
    if (value != null)
    {
     this.user.setAttribute(key, value, label);
     AttributeChange.UPDATE.fire(this.user);
    }
   }
   while (flag == 0);


   iterator = this.user.getNewAttributes().iterator();
   do
   {
    if (!((Iterator)iterator).hasNext()) {
     break;
    }
    Pair pair = (Pair)((Iterator)iterator).next();


    // A new attribute has no key; the pair gives its value and label.
    this.user.setAttribute(null, (String)pair.first, (String)pair.second);
    AttributeChange.ADD.fire(this.user);
   }
   while (flag == 0);



   UserPropertyDao propertyDao = new UserPropertyDao(connection);
   propertyDao.update(this.user.getId(), this.user.getProperties());
   // The check comes after properties are written, so they are stored even when the task then
   // throws.
   this.user.reset();
   if ((this.user.hasErrors()) || (this.user.isRejected())) {
    throw new Exception();
   }
  }   catch (Exception e) { throw wrapException(e); }

  return null;
 }

 /**
  * Returns the exception unchanged, so callers see its original type.
  */
 private static Exception wrapException(Exception exception) { return exception; }

 // XOR-decodes an obfuscated string constant in place
 private static String decode(char[] chars)
 {
  int index = 0;
  do
  {
   int mask;
   switch (index % 7)
   {
    case 0:
     mask = 0xBB;
     break;
    case 1:
     mask = 0x24;
     break;
    case 2:
     mask = 0x61;
     break;
    case 3:
     mask = 0xA5;
     break;
    case 4:
     mask = 0xF3;
     break;
    case 5:
     mask = 0x22;
     break;
    default:
     mask = 0x9D;
   }
   chars[index] = (char)(chars[index] ^ (0x79 ^ mask));
   index++;
  }
  while (index < chars.length);
  return new String(chars).intern();
 }
}
