/*
 * Holds one message's subject, body, send time, recipient and signature as mutable fields with
 * plain getters and setters. A static block runs once when the class loads. It resets a counter
 * shared by every instance to zero and builds BASE_TOKEN by XOR-transforming the characters of a
 * literal, then interning the result. getCheckValue reads that shared counter, so its answer
 * depends on whatever setCounter last stored, not on any instance.
 */
package com.lorlator.custom.porsche.message;

public class Message {
    private String subject;
    private String body;
    private java.sql.Timestamp sentAt;
    private String recipient;
    private String signature;

    /**
     * Static, so one value is shared by all Message instances; only setCounter writes it, and the
     * static block sets it to 0 at class load.
     */
    private static int counter;
    public static final String EMPTY_SIGNATURE = "";
    public static final String EMPTY_BODY = "";

    /**
     * Final and assigned exactly once, at the end of the static block below.
     */
    public static final String BASE_TOKEN;

    static {
        setCounter(0);
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR-decodes the literal; the first character is always processed
        do {
            int mask;
            // The mask depends on the position modulo 7, so it repeats every seven characters; for
            // example index 9 gives 9 % 7 = 2 and mask 41, the same as index 2.
            switch (index % 7) {
                case 0:
                    mask = 128;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 242;
                    break;
                default:
                    mask = 10;
                    break;
            }
            // The key applied is 154 XOR the position's mask, not the mask alone; because XOR
            // undoes itself, running the same loop over the output would give back the input.
            chars[index] = (char) (chars[index] ^ (154 ^ mask));
            index++;
        } while (index < length);
        // intern() returns the pooled canonical instance, so BASE_TOKEN is the same reference as
        // any equal interned string.
        BASE_TOKEN = new String(chars).intern();
        String token = BASE_TOKEN;
    }

    /**
     * Stores every argument exactly as given, with no null checks, and leaves the shared counter
     * untouched.
     */
    public Message(String subject, String body, java.sql.Timestamp sentAt, String recipient, String signature) {
        this.subject = subject;
        this.body = body;
        this.sentAt = sentAt;
        this.recipient = recipient;
        this.signature = signature;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public java.sql.Timestamp getSentAt() {
        return sentAt;
    }

    public void setSentAt(java.sql.Timestamp sentAt) {
        this.sentAt = sentAt;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public static void setCounter(int counter) {
        Message.counter = counter;
    }

    public static int getCounter() {
        return counter;
    }

    /**
     * Returns 79 only while the counter is 0, which holds right after class load; after
     * setCounter(5) or setCounter(-1) it returns 0.
     */
    public static int getCheckValue(){
        return (getCounter() == 0)? 79 : 0;
    }
}
