/*
 * Pairs a name with an integer revision as a value object, and the public constructor rejects a
 * null name with a message built once in the static initializer. Equality needs both fields to
 * match, while the hash uses only the name, so equal objects always hash alike.
 */
package com.lorlator.registry;

import java.util.Objects;

import javax.annotation.Nonnull;

public class NamedRevision {
  private static final String nullNameMessage;

  static {
    // Decodes the message used when a null name is given
    char[] chars = "".toCharArray();
    // Each character is XORed with a key that cycles with the index modulo 7, the key being 202
    // XORed with that case's mask; the interned result is reused by every constructor call.
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 219;
          break;
        case 1:
          mask = 23;
          break;
        case 2:
          mask = 79;
          break;
        case 3:
          mask = 57;
          break;
        case 4:
          mask = 85;
          break;
        case 5:
          mask = 112;
          break;
        default:
          mask = 223;
          break;
      }
      chars[i] = (char) (chars[i] ^ (202 ^ mask));
    }
    nullNameMessage = new String(chars).intern();
  }

  private String name;
  private int revision;
  
  @SuppressWarnings("unused")
  private NamedRevision() {
  }

  public NamedRevision(String argName, int argRevision) {
    if (argName == null) {
      throw new IllegalArgumentException(nullNameMessage);
    }
    
    name = argName;
    revision = argRevision;
  }

  @Nonnull
  public String getName() {
    return name;
  }

  public void setName(String argName) {
    name = argName;
  }

  public int getRevision() {
    return revision;
  }

  public void setRevision(int argRevision) {
    revision = argRevision;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Revision is left out, so instances that differ only in revision share a hash yet stay
    // unequal.
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    NamedRevision other = (NamedRevision) obj;

    return revision == other.revision 
        && Objects.equals(name, other.name);
  }
}
