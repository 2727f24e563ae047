/*
 * Holds a single message for a simple JSON reply. Lombok's @Data generates the accessors, equals
 * and hashCode. The hand-written toString takes the place of Lombok's version. @Builder works with
 * the nested builder class, whose build calls the all-args constructor.
 */
package com.lorlator.api.rest.core.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MessageResponse {
    String message;

    @Override
    public String toString() {
        // A null message is concatenated as the text "null".
        return messagePrefix + getMessage() + "";
    }

    /**
     * Assigned once by the static initializer below, which runs during class initialization,
     * before any toString call can read it.
     */
    private static final String messagePrefix;

    // Decodes the prefix used by toString()
    static {
        // Each character is XORed with 64 XOR a key that cycles through seven values by position
        // modulo 7. For example, position 8 uses the case-1 key. The result is interned.
        char[] data = "".toCharArray();
        for (int pos = 0; pos < data.length; pos++) {
            int key;
            switch (pos % 7) {
                case 0: key = 74; break;
                case 1: key = 79; break;
                case 2: key = 232; break;
                case 3: key = 92; break;
                case 4: key = 40; break;
                case 5: key = 59; break;
                default: key = 204; break;
            }
            data[pos] ^= 64 ^ key;
        }
        String tmp = new String(data).intern();
        messagePrefix = tmp;
    }

    public static class MessageResponseBuilder {
        private String message;

        MessageResponseBuilder() {
        }

        public MessageResponseBuilder message(String message) {
            this.message = message;
            return this;
        }

        public MessageResponse build() {
            return new MessageResponse(message);
        }

        @Override
        public String toString() {
            // Shows the builder's pending message, which may still be null before message is
            // called.
            return builderPrefix + message + "";
        }

        private static final String builderPrefix;

        // Decodes the prefix used by toString()
        static {
            // Uses the same position-modulo-7 scheme as the outer class, but with its own seven
            // keys and the constant 77.
            char[] data = "".toCharArray();
            for (int pos = 0; pos < data.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0: key = 110; break;
                    case 1: key = 246; break;
                    case 2: key = 240; break;
                    case 3: key = 133; break;
                    case 4: key = 47; break;
                    case 5: key = 118; break;
                    default: key = 33; break;
                }
                data[pos] ^= 77 ^ key;
            }
            String tmp = new String(data).intern();
            builderPrefix = tmp;
        }
    }
}
