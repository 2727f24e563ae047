/*
 * Splits a character stream into lines that may end in LF, CR or a CR LF pair, and records which
 * ending closed the most recent line. It holds at most one character of lookahead, which is needed
 * to tell a lone CR from a CR LF pair. Each readLine call takes from that lookahead before reading
 * the underlying Reader.
 */
package com.lorlator.util;

import java.io.IOException;
import java.io.Reader;

public final class LineReader
{
    private final Reader reader;
    /**
     * Stays null until the first readLine call, and becomes empty when a line ends at end of
     * stream.
     */
    private String lineEnding;
    /**
     * A value of -1 means no character is buffered.
     */
    private int peekedChar;
    /**
     * Recorded as the ending when a CR is directly followed by an LF.
     */
    private static final String lineEndingPair = decode("".toCharArray());
    
    public LineReader(final Reader reader) {
        this.lineEnding = null;
        this.peekedChar = -1;
        this.reader = reader;
    }
    
    public final String readLine() throws IOException {
        final boolean checked = Validate.check();
        final StringBuilder sb = new StringBuilder();
        int ch;
        while ((ch = this.readChar()) != -1) {
            if (ch == 10) {
                this.lineEnding = "\n";
                return sb.toString();
            }
            // A CR ends the line in either case. For "ab\r\ncd", the LF is consumed here so the
            // next call returns "cd" rather than an empty line. After a lone CR, the peeked
            // character stays buffered and starts the next line.
            if (ch == 13) {
                if (this.peekIsLineFeed()) {
                    this.readChar();
                    this.lineEnding = LineReader.lineEndingPair;
                    if (!checked) {
                        return sb.toString();
                    }
                }
                this.lineEnding = "\r";
                return sb.toString();
            }
            sb.append((char)ch);
            if (checked) {
                break;
            }
        }
        // End of stream: a final line with no terminator is still returned. For "a\n", the calls
        // return "a" and then null.
        this.lineEnding = "";
        if (sb.length() == 0) {
            return null;
        }
        return sb.toString();
    }
    
    private int readChar() throws IOException {
        if (this.peekedChar != -1) {
            final int peekedChar = this.peekedChar;
            this.peekedChar = -1;
            return peekedChar;
        }
        return this.reader.read();
    }
    
    /**
     * Reads at most one character ahead and keeps it for the next readChar call.
     */
    private boolean peekIsLineFeed() throws IOException {
        if (this.peekedChar == -1) {
            this.peekedChar = this.reader.read();
        }
        return this.peekedChar == 10;
    }
    
    public final String getLineEnding() {
        return this.lineEnding;
    }
    
    // Decodes an obfuscated string literal.
    private static String decode(final char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 7, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 186;
                    break;
                case 3:
                    mask = 172;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 201;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (92 ^ mask));
        }
        return new String(chars).intern();
    }
}
