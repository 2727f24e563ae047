/*
 * Submits a competency data load for one course key when opened. open wraps the key in a
 * CompetencyDataLoadTask, builds a DataLoadRequest from the given content, the shared textKey, the
 * label, callback and async flag, and submits it through the HttpClient2 with the current
 * ESignature. textKey is computed once in the static initializer, before any instance is used.
 */
package com.lorlator.custom.competency.loader;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.cache2.ResponseState;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.io.Content;
import com.lorlator.io.Opener;

/**
 * Opener that submits a competency data load request.
 */
public class LoadTask implements Opener
{
    private final HttpClient2 context;
    private final String label;
    private final String path;
    private final AccessChecker callback;
    private final boolean async;
    /**
     * Set once by the static initializer below and passed with every request this class submits.
     */
    private static final String textKey;

    public LoadTask(HttpClient2 context, String label, String courseKey, AccessChecker callback,
              boolean async)
    {
        this.context = context;
        this.label = label;
        // The constructor's courseKey is kept here and handed to each CompetencyDataLoadTask that
        // open creates.
        path = courseKey;
        this.callback = callback;
        this.async = async;
    }

    @Override
    public final com.lorlator.net.Content open(Content content)
    {
        CompetencyDataLoadTask loader;
        loader = new CompetencyDataLoadTask(path);
        context.submit(new DataLoadRequest(content, textKey, label, loader, null, null,
                                           callback,
                                           async), ESignature.current());
        // open returns null, so callers get no content back; its only effect is submitting the
        // request.
        return null;
    }

    @Override
    public final ResponseState newState()
    {
        // Each call returns a new ResponseState; this object keeps none itself.
        return new ResponseState();
    }

    static
    {
        // Decodes the key passed with each load request
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char buffer[] = chars;
        int seed = 114;
        int state;
        String decoded;
        // State 0 transforms the character at index, and state 1 either finishes once index
        // reaches limit or switches back to state 0.
        if(length <= 1)
            state = 0;
        else
            state = 1;
        while(true)
        {
            if(state == 0)
            {
                int key = seed;
                char target[] = buffer;
                int position = index;
                while(true)
                {
                    char ch = target[position];
                    int mask;
                    switch(index % 7)
                    {
                    case 0:
                        mask = 96;
                        break;

                    case 1:
                        mask = 212;
                        break;

                    case 2:
                        mask = 51;
                        break;

                    case 3:
                        mask = 172;
                        break;

                    case 4:
                        mask = 40;
                        break;

                    case 5:
                        mask = 144;
                        break;

                    default:
                        mask = 13;
                        break;
                    }
                    // Each character is XORed with the seed combined with a mask chosen by
                    // position modulo 7, so position 7 reuses the mask of position 0.
                    target[position] = (char)(ch ^ (key ^ mask));
                    index++;
                    if(seed != 0)
                        break;
                    key = seed;
                    target = buffer;
                    position = seed;
                }
                state = 1;
                continue;
            }
            if(limit <= index)
            {
                // Interning makes textKey the pooled String instance for its text.
                decoded = (new String(buffer)).intern();
                break;
            }
            state = 0;
        }
        textKey = decoded;
    }
}
