package com.lorlator.mekp.host.handler;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.dao.NodeActivationDao;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.Validate;

import java.sql.Timestamp;

/**
 * Answers a ping and reports whether the activation named in the request has
 * expired, i.e. is older than the configured number of days.
 */
public class PingRequestHandler implements RequestHandler
{
    private ContextManager context;
    private NodeActivationDao nodeActivationDao;
    
    PingRequestHandler( ContextManager context, NodeActivationDao nodeActivationDao )
    {
        this.context = context;
        this.nodeActivationDao = nodeActivationDao;
    }
    
    @Override
    public ResponseMessage handle( MekpRequest request, ContextManager appContext )
    {
        String activationId = request.getActivationId();
        ResponseMessage message = new ResponseMessage();
        
        if( !Validate.isBlank( activationId ))
        {
            int interval = context.getSyncInterval();
            if( interval > 0 )
            {
                Timestamp activationTime = nodeActivationDao.getActivationTime( activationId );
                if( activationTime != null )
                {
                    // interval is given in days
                    Timestamp keyExpiration = new Timestamp( activationTime.getTime() + (86400000L * interval ));
                    
                    if( new Timestamp( System.currentTimeMillis()).after( keyExpiration ))
                    {
                        message.setResponseCode( MekpResponseCode.ACTIVATION_HAS_EXPIRED );
                        return message;
                    }   // end if
                }   // end if
            }   // end if
        }   // end if
        
        message.setResponseCode(MekpResponseCode.SUCCESSFUL );
        return message;
    }   // end handle

}   // end PingRequestHandler
