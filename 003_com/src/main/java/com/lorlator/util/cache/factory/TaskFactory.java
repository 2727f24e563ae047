/*
 * Supplies a package-level factory, held as a JsonMapper, and every call through it goes to
 * createTask. That method ignores its arguments and always throws UnsupportedOperationException
 * carrying a message string built once in the static block.
 */
package com.lorlator.util.cache.factory;

import com.lorlator.util.cache.AbstractTask;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;

class TaskFactory {

    final static JsonMapper factory;

    private static final String message;

    static {
        // Decodes the stored message text
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 148;
                    break;
                case 1:
                    key = 236;
                    break;
                case 2:
                    key = 234;
                    break;
                case 3:
                    key = 188;
                    break;
                case 4:
                    key = 237;
                    break;
                case 5:
                    key = 197;
                    break;
                default:
                    key = 243;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (70 ^ key));
            index++;
        } while (index < chars.length);
        // Interning stores the resulting text as the pooled canonical instance.
        message = new String(chars).intern();
        // The method reference is assigned after message is set, so any call through factory
        // already sees it.
        factory = TaskFactory::createTask;
    }

    private static AbstractTask createTask(final ContextManager app, final String type, final String taskId, final JsonObject params) {

        throw new  UnsupportedOperationException(message);
    }
}
