/*
 * Deprecated wrapper around a single account. TincanJsonStatement types its authority as an actor
 * instead of using this class.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

@Deprecated
@Serialization(format=SerializationFormat.JSON)
public class TincanJsonAuthority
{
   private TincanJsonAccount account;
   
   public TincanJsonAccount getAccount()
   {
      return account;
   }
   
   public void setAccount(TincanJsonAccount account)
   {
      this.account = account;
   }
}
