/*
 * Answers queries for its provider by parsing the query map with HandlerUtil.parseQuery and
 * passing the result, together with the provider context, to HandlerUtil.createResponse. It takes
 * its content type from DataUriEncoder and lists a single default field. Its name is a constant
 * fixed once, when the class initializes.
 */
package com.lorlator.util.csv;

import com.lorlator.api.query.FieldSelector;
import com.lorlator.net.DataUriEncoder;
import com.lorlator.net.Response2;
import com.lorlator.util.provider.ProviderContext;
import com.lorlator.util.provider.ResponseProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;

final class DefaultHandler implements ResponseProvider {
    @Override
    public String getName() {
        return providerName;
    }

    @Override
    public ContentType getContentType() {
        return DataUriEncoder.contentType();
    }

    @Override
    public Response2 createResponse(Map<String, String[]> query, ProviderContext data) {
        // The query is parsed again on each call, and nothing is kept between requests.
        return HandlerUtil.createResponse(data, HandlerUtil.parseQuery(query));
    }

    @Override
    public List<FieldSelector> getFields() {
        // singletonList is immutable, so callers cannot add fields to the returned list.
        return Collections.singletonList(HandlerUtil.DEFAULT_FIELD);
    }

    /**
     * Set only by the static initializer below.
     */
    private static final String providerName;

    // the name is stored XOR-encoded and decoded once on class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // The key is chosen by position modulo 7, so it repeats every seven characters; index
            // 8 uses the key of case 1.
            switch (index % 7) {
                case 0:
                    key = 148;
                    break;
                case 1:
                    key = 170;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 11;
                    break;
                case 4:
                    key = 110;
                    break;
                case 5:
                    key = 217;
                    break;
                default:
                    key = 67;
                    break;
            }
            // Each character is XORed with its key combined with 129, so applying the step twice
            // gives back the original character.
            chars[index] = (char) (chars[index] ^ (129 ^ key));
            index++;
        } while (index < chars.length);
        // Interning lets equal names share one String instance.
        providerName = new String(chars).intern();
    }
}
