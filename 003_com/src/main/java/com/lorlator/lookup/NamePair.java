/*
 * Holds two mutable strings, first and second, set together at construction.
 */
package com.lorlator.lookup;

final class NamePair
{
  String first;
  String second;
  
  NamePair(String first, String second)
  {
    this.first = first;
    this.second = second;
  }
}
