/*
 * Handles a sync-time update request: the payload is parsed into an UpdateSyncTimeMessage, the
 * user id is resolved to a user name over the inherited connection, and the timestamp TaskManager
 * holds for that name is passed in milliseconds to MekpClientSyncManager.updateSyncTime. The
 * response is SUCCESSFUL unless an exception is raised after parsing, in which case it is FAILURE
 * and the exception text is logged after logPrefix.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.appl.user.UserHelper;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.MekpClientSyncManager;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.UpdateSyncTimeMessage;
import com.lorlator.util.cache.factory.TaskManager;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ResourceBundle;

/**
 * Updates the client sync time for the user named in the request, using the
 * timestamp recorded for that user.
 */
public class UpdateSyncTimeRequestHandler extends AbstractAuthenticatedRequestHandler
{
    /**
     * Computed once when the class loads and put in front of the error text logged by
     * processRequest.
     */
    private static final String logPrefix = decode( "" );

    /**
     * The parent keeps the connection and bundle that processRequest reads as inherited fields.
     */
    UpdateSyncTimeRequestHandler( Connection connection, ContextManager context, ResourceBundle bundle, boolean isSuper )
    {
        super( connection, context, bundle, isSuper );
    }   // end constructor

    // XOR-decodes an encoded string literal
    private static String decode( String encoded )
    {
        // Works on a copy of the characters; each one is XORed with 15 XOR a key picked by its
        // index modulo 7, so the key pattern repeats every seven characters.
        char[] chars = encoded.toCharArray();
        for( int index = 0; index < chars.length; index++ )
        {
            int key;
            switch( index % 7 )
            {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 196;
                    break;
                case 2:
                    key = 206;
                    break;
                case 3:
                    key = 192;
                    break;
                case 4:
                    key = 96;
                    break;
                case 5:
                    key = 158;
                    break;
                default:
                    key = 179;
                    break;
            }   // end switch
            chars[index] = (char)( chars[index] ^ ( 15 ^ key ));
        }   // end for

        // Interning returns the pooled instance shared by all equal strings.
        return new String( chars ).intern();
    }   // end decode

    @Override
    protected ResponseMessage processRequest( MekpRequest request, ContextManager appContext )
    {
        // Parsing sits outside the try, so an exception here is not turned into a FAILURE
        // response.
        UpdateSyncTimeMessage message = UpdateSyncTimeMessage.parse( request.getPayload(), bundle);
        ResponseMessage response = new ResponseMessage();
        try
        {
            // An invalid message skips the lookup and update but still gets a SUCCESSFUL response.
            if( message.isValid() )
            {
                String userName = UserHelper.INSTANCE.getUserName(connection, message.getUserId(), appContext );
                
                // The timestamp is fetched by user name, so it must be stored under the same name
                // UserHelper returns.
                Timestamp outboundMessageTimestamp = TaskManager.getInstance(  ).takeTimestamp( userName );
                
                try
                {
                    // With no timestamp nothing is updated, and the request still succeeds;
                    // otherwise the update gets an array holding only this user.
                    if( outboundMessageTimestamp != null )
                        MekpClientSyncManager.updateSyncTime(connection, outboundMessageTimestamp.getTime(), new String[]{ userName });
                    
                } catch( Exception exc )
                {
                    // The rethrown exception lands in the outer catch, which turns it into a
                    // FAILURE response.
                    throw unwrap( exc );
                }   // end try/catch

            }   // end if

            response.setResponseCode( MekpResponseCode.SUCCESSFUL );

        } catch( Exception exc )
        {
            // Only the exception's toString text is logged, not its stack trace.
            response.setResponseCode( MekpResponseCode.FAILURE);
            BaseLogger.getDefaultLogger().error( logPrefix + exc.toString(  ));
        }   // end try/catch

        return response;
    }   // end process

    private static Exception unwrap( Exception exc )
    {
        return exc;
    }   // end unwrap


}   // end UpdateSyncTimeRequestHandler
