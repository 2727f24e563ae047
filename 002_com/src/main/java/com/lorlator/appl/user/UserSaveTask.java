/*
 * Saves one user as a checked task run on a database connection. It prepares the user, stores its
 * value, applies an update for each context attribute that has a new value, applies each added
 * pair, then records a grant and commits. Exceptions from each step go through wrapError before
 * being thrown.
 */
package com.lorlator.appl.user;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.grant.GrantDao;
import com.lorlator.db.CheckedTask;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Map;

class UserSaveTask implements CheckedTask<Void>
{
   final UserRef user;
   final ContextManager context;
   final UserOwner owner;

   UserSaveTask( UserOwner owner, UserRef user, ContextManager context )
   {
      this.owner = owner;
      this.user = user;
      this.context = context;
   }

   @Override
   public Void perform( Connection dbconn ) throws Exception
   {
      int id = user.getId();
      // a null view list makes the attribute loops stop after their first pass
      ViewContext[] views = ViewRegistry.getViews();
      // The attribute names looped over below come from the context's task entry keyed by the
      // user's id, not from the user itself.
      Map<String, String> attrs = context.getGoals().getTasks().getMap().get( id ).getValues();
      // A non-null value with views present breaks out here and skips setKey; in every other case
      // setKey runs.
      saveValue:
      {
         try
         {
            user.prepare( dbconn );
            if ( !Validate.isNull( user.getValue() ) )
            {
               UserAttributeStore.save( dbconn, user.getId(), user.getValue(), user.getContext().getGoals().getTasks() );
               if ( views != null )
               {
                  break saveValue;
               }
            }
         }
         catch ( Exception e )
         {
            throw wrapError( e );
         }
         try
         {
            user.setKey( keyName );
         }
         catch ( Exception e )
         {
            throw wrapError( e );
         }
      }
      for ( String name : attrs.keySet() )
      {
         // An attribute is updated only when it has a new value; the old value is passed along
         // with it.
         String uri = user.getNewValue( name ), value = user.getOldValue( name );
         try
         {
            if ( uri != null )
            {
               user.update( name, uri, value );
               ChangeType.UPDATE.apply( user );
            }
         }
         catch ( Exception e )
         {
            throw wrapError( e );
         }
         if ( views == null )
         {
            break;
         }
      }
      for ( Pair pair : user.getAddedPairs() )
      {
         // Added pairs carry no attribute name, and both halves are cast to String.
         user.update( null, (String) pair.first, (String) pair.second );
         ChangeType.ADD.apply( user );
         if ( views == null )
         {
            break;
         }
      }
      try
      {
         GrantDao gdao = new GrantDao( dbconn );
         gdao.grant( user.getId(), user.getGrantTarget() );
         user.commit();
         // perform returns normally only when the user is neither dirty nor changed after commit;
         // otherwise control reaches the throw below.
         if ( !user.isDirty() && !user.isChanged() )
         {
            return null;
         }
      }
      catch ( Exception e )
      {
         throw wrapError( e );
      }
      throw wrapError( new Exception() );
   }

   /**
    * Returns the exception it is given unchanged, so callers rethrow the original exception.
    */
   private static Exception wrapError( Exception e )
   {
      return e;
   }

   private static final String keyName = "".intern();
}
