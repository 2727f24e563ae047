/*
 * Transaction that wraps the incoming context in a ViewContext2 set to ViewMode.ADMIN. It then
 * lets that context's own handler process it. A public tag string is built once at class load by
 * XORing each character of a literal with a key that cycles through seven masks.
 */
package com.lorlator.tx.tincan;

import com.lorlator.appl.tincan.ViewContext2;
import com.lorlator.appl.tincan.ViewMode;
import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class AdminTincanStatementLogBrowser implements Transaction
{
    public static final String tag;
    static
    {
        char[] chars = "".toCharArray();
        int len = chars.length;
        int i = 0;
        // Rotating XOR decode; the first character is always processed
        do
        {
            int mask;
            // The key for position i is 40 XOR the mask chosen by i % 7, so positions 0, 7 and 14
            // share mask 247.
            switch (i % 7)
            {
                case 0:
                    mask = 247;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 184;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 189;
                    break;
                default:
                    mask = 249;
                    break;
            }
            // XORing twice with the same key restores the character, so this loop is its own
            // inverse.
            chars[i] = (char) (chars[i] ^ (40 ^ mask));
            i++;
        }
        while (i < len);
        // Interning makes tag the same instance as any equal string constant.
        tag = new String(chars).intern();
    }
    @Override
    public void execute(TransactionContext context)
        throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException,
            CalendarAccessException
    {
        // The mode is fixed here, so this transaction always builds its view context in admin
        // mode, whatever the caller passes.
        ViewContext2 ctx = new ViewContext2(context, ViewMode.ADMIN);
        // The handler is taken from the new context and given that same context back; its
        // exceptions leave execute as declared.
        ctx.getHandler().handle(ctx);
    }

}
