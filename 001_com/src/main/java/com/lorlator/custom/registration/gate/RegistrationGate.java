package com.lorlator.custom.registration.gate;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.hierarchy.Clock;
import com.lorlator.payment.PaymentQuery;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;

public final class RegistrationGate
{
    private static int mode;
    private static final String decodedLabel;
    
    private RegistrationGate()
    {
        throw new AssertionError();
    }    
    
    static
    {
        setMode(0);
        final String s = decodeString("");
        decodedLabel = s.intern();        
    }

    //each character is XORed with 232 and a key that repeats every seven characters
    private static String decodeString(String encoded)
    {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 7)
            {
                case 0:
                    key = 197;
                    break;
                case 1:
                    key = 236;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 39;
                    break;
                case 4:
                    key = 39;
                    break;
                case 5:
                    key = 116;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (232 ^ key));
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
    
    public static final AudienceType defaultStatus = AudienceType.RETIRED;
    
    
    
    /**
     * Check to see if enrollment history Hold is applicable.
     * On the upcoming, scheduled and calendar pages a hold is applicable if any of the following are true:
     * 
     *    1. course status is pending approval OR
     *    2. course status is waitlisted OR
     *    3. assignment beginDate is null OR
     *    4. current date is before assignment begin date 
     * 
     * On other pages, or when the mode is not 0, a hold is applicable if the course status
     * is waitlisted, pending approval or not started.
     * 
     * In addition the user has to be payment exempt or not have paid.
     * 
     * Returns true if applicable false otherwise.
     */
    public static final boolean isHoldApplicable(Connection connection, String entityNo,NavPage navPage, CourseStatus status,
            Timestamp beginDateInFuture,UserAssignment user)
    {
        boolean hold;
        final int currentMode = getMode();
        if (navPage==NavPage.UPCOMING || navPage==NavPage.SCHEDULED || navPage==NavPage.CALENDAR)
        {//If UI is one of these, the course may have some begin date in future.
         //We will only apply holds when begin date is applicable
            final Timestamp now = Clock.now();
            
            hold = ((status == CourseStatus.WAITLISTED)
                    || (status == CourseStatus.PENDING_APPROVAL)
                    || (EKPDate.isNull(beginDateInFuture))
                    || (now.before(beginDateInFuture)));
                    
            if (currentMode != 0)
            {
                ViewContext.addMessage(decodedLabel);
                hold =  ((status == CourseStatus.WAITLISTED)
                        || (status == CourseStatus.PENDING_APPROVAL)
                        || (status == CourseStatus.NOT_STARTED) ) ;
            }
        }
        else
        {
            hold = ((status == CourseStatus.WAITLISTED)
                    || (status == CourseStatus.PENDING_APPROVAL)
                    || (status == CourseStatus.NOT_STARTED) ) ;
        }
        

        return hold
                && (user.isPaymentExempt() || 
                        !PaymentQuery.hasPaid(connection,entityNo,user.getUserId()));        
    }

    public static void setMode(int newMode)
    {
        mode = newMode;
    }
    
    public static int getMode()
    {
        return mode;
    }
    
    public static int getDefaultCode()
    {
        if(getMode() == 0)
            return 124;
        else
            return 0;   
    }
}
