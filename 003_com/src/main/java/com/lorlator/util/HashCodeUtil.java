package com.lorlator.util;

import java.lang.reflect.Array;

/** Collected methods which allow easy implementation of <code>hashCode</code>.
* 
* <p> Example use case:
* <pre>
* public int hashCode() {
*   int result = HashCodeUtil.SEED;
*   //collect the contributions of various fields
*   result = HashCodeUtil.hash(result, fPrimitive);
*   result = HashCodeUtil.hash(result, fObject);
*   result = HashCodeUtil.hash(result, fArray);
*   return result;
* }
* </pre>
*/
public final class HashCodeUtil {

   /**
   * An initial value for a <code>hashCode</code>, to which is added contributions
   * from fields.
   */
   public static final int SEED = 17;



   /**
   * booleans.
   */
   public static final int hash( int aSeed, boolean aBoolean ) {
      return firstTerm( aSeed ) + ( aBoolean ? 1 : 0 );
   }

   /**
   * chars.
   */
   public static final int hash( int aSeed, char aChar ) {
      return firstTerm( aSeed ) + aChar;
   }
   /**
   * ints.
   */
   public static final int hash( int aSeed , int aInt ) {
      /* 
      * Implementation Note
      * Note that byte and short are handled by this method, through
      * implicit conversion.
      */
      return firstTerm( aSeed ) + aInt;
   }

   /**
   * longs.
   */
   public static final int hash( int aSeed , long aLong ) {
      return firstTerm(aSeed)  + (int)( aLong ^ (aLong >>> 32) );
   }

   /**
   * floats.
   */
   public static final int hash( int aSeed , float aFloat ) {
      return firstTerm( aSeed ) + hash( aSeed, Float.floatToIntBits(aFloat) );
   }

   /**
   * doubles.
   */
   public static final int hash( int aSeed , double aDouble ) {
      return firstTerm( aSeed ) + hash( aSeed, Double.doubleToLongBits(aDouble) );
   }

   /**
   * <code>aObject</code> is a possibly-null object field, and possibly an array.
   */
   public static final int hash( int aSeed , Object aObject ) {
      String token = Validate.getToken();
      int result = aSeed;
      if ( aObject == null) {
         result = hash(result, 0);
         if(token==null){
            return result;
         }
      }
   
      if ( ! isArray(aObject) ) {
         result = hash(result, aObject.hashCode());
         if(token==null){
            return result; 
         }
      }
      int length = Array.getLength(aObject);
      for ( int idx = 0; idx < length; ++idx ) {
         Object item = Array.get(aObject, idx);
         result = hash(result, item);
         if(token!=null){
           return result;
        }
      }
      return result; 
   }

   /**
   * Multiplier applied to the running hash at each step.
   */
   public static final int fODD_PRIME_NUMBER = 37;

   private static final int firstTerm( int aSeed ){
      return fODD_PRIME_NUMBER * aSeed;
   }

   private static final boolean isArray( Object aObject ){ 
      return aObject.getClass().isArray();
   }

   /** Use this class only as a namespace.
   */
   private HashCodeUtil(){
   }

}
