/*
 * Builds the learning-path view for the transaction's current assignment and sets it on the
 * context. Tasks loaded by TaskSource feed a ConditionTypeMap that is checked by an
 * ESignatureChecker. The map's path id and the button state go into a RequestContext, which a
 * LearningPathView combines with the map and a yes/no request parameter. EntryComparator's static
 * cache is read first, and a null result makes execute set ViewContext's flags.
 */
package com.lorlator.tx.learningpath;

import com.lorlator.appl.learningpath.ConditionTypeMap;
import com.lorlator.appl.learningpath.TaskSource;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ESignatureChecker;
import com.lorlator.view.ViewContext;
import com.lorlator.view.learningpath.LearningPathView;
import com.lorlator.view.learningpath.RequestContext;
import com.lorlator.view.util.ButtonState;

public class DisplayLearningPath implements Transaction {
    /**
     * Name of the yes/no request parameter passed to the view, computed once at class load and
     * shared by every execute call.
     */
    private static final String ynParameterName;

    static {
        // The parameter name is stored XOR-encoded with a rotating seven-value key.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character position, so index 8 gives 8 % 7 = 1 and key 132.
            switch (index % 7) {
                case 0:
                    key = 241;
                    break;
                case 1:
                    key = 132;
                    break;
                case 2:
                    key = 134;
                    break;
                case 3:
                    key = 20;
                    break;
                case 4:
                    key = 242;
                    break;
                case 5:
                    key = 244;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (93 ^ key));
        }
        ynParameterName = new String(chars).intern();
    }

    @Override
    public final void execute(TransactionContext ctx) {
        // Read before any work; the null check at the end tests this snapshot, not the cache's
        // later value.
        String[] flags = EntryComparator.getCache();
        ButtonState buttonState = new ButtonState(ctx);

        String name = ctx.assignmentId().get();
        ESignatureChecker eSignatureChecker = new ESignatureChecker(ctx.getConnection(), ctx.getContextManager());
        ConditionTypeMap conditionTypeMap = new ConditionTypeMap(eSignatureChecker,
                TaskSource.load(ctx.getContextManager(), ctx.getConnection(), ctx.assignment().get(), name, false),
                false);

        RequestContext requestContext = new RequestContext(ctx, false, buttonState.getState(),
                conditionTypeMap.path.id, 0, name);

        LearningPathView jspData = new LearningPathView(requestContext, conditionTypeMap, ctx.assignment().get(),
                0, ctx.getYnParameter(ynParameterName), buttonState.getState(), false);

        ctx.setView(jspData);
        if (flags == null) {
            ViewContext.setFlags(new String[1]);
        }
    }
}
