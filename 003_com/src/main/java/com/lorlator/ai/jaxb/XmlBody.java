/*
 * A UTF-8 Body built from an object and a root element name, both fixed at construction. Both
 * writeTo methods pass the same root name and value to XmlWriter, one for byte output and one for
 * character output, and the content type comes from ContentTypes2. The one-argument constructor
 * uses a root name computed once in the static initializer.
 */
package com.lorlator.ai.jaxb;

import com.lorlator.net.Body;
import com.lorlator.net.ContentTypes2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.ContentType;

public final class XmlBody extends Body {

	private final String rootName;
	private final Object value;
    private static final String defaultRootName;

    // The default root name is stored encoded and decoded when the class loads.
    // A string of at most one character is decoded before the length is checked.
    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                // The key repeats every seven characters; for example, index 8 gives 8 % 7 = 1, so
                // key 217, and that character is XORed with 204 ^ 217.
                switch (index % 7) {
                    case 0:
                        key = 158;
                        break;
                    case 1:
                        key = 217;
                        break;
                    case 2:
                        key = 252;
                        break;
                    case 3:
                        key = 191;
                        break;
                    case 4:
                        key = 241;
                        break;
                    case 5:
                        key = 42;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (204 ^ key));
                index++;
                decodeNext = false;
                continue;
            }
            // The loop stops once index reaches length; otherwise the next pass decodes
            // chars[index], so each character is decoded once, in order.
            if (length <= index) {
                defaultRootName = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

	public XmlBody(Object value) {
        // All instances made this way share the one root name computed at class load.
        this(defaultRootName, value);
    }

    public XmlBody(String rootName, Object value) {
        // rootName and value are stored unchecked, so a null reaches XmlWriter as is.
        super(StandardCharsets.UTF_8);
        this.rootName = rootName;
        this.value = value;
    }

    @Override
    public final void writeTo(OutputStream stream) {
        XmlWriter.write(this.rootName, this.value, stream);
    }

    @Override
    public final void writeTo(Writer writer) throws IOException {
        XmlWriter.write(this.rootName, this.value, writer);
    }

    @Override
    public final ContentType getContentType() {
        return ContentTypes2.xml();
    }
}
