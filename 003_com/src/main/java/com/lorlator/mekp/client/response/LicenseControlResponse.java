/*
 * Wraps a received response and copies its code and license control message. It reads license
 * properties through the wrapped response. If the shared activation counter in
 * DataSynchronizationResponse is 0 at construction, it shows the static notice on screen.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.configuration.MekpLicenseProperties;
import com.lorlator.mekp.common.messages.LicenseControlMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.ScreenItem;

public class LicenseControlResponse extends ResponseMessage {
	public LicenseControlResponse (ResponseMessage response) {
        super();
        // Calling this first loads DataSynchronizationResponse, whose static setup turns a counter
        // of 0 into 3. So on first use the code is 0 and no notice appears.
        int code = DataSynchronizationResponse.computeStatusCode();
		this.response = response;
		setCode(response.getCode());
		setLicenseControlMessage(response.getLicenseControlMessage());
		if (code != 0) {
            ScreenItem.show(notice);
        }
	}

    @Override
    public LicenseControlMessage getLicenseControlMessage() {
        return response.getLicenseControlMessage();
    }

    /**
     * The message is dereferenced without a check, so a response with no license control message
     * throws NullPointerException here.
     */
    public MekpLicenseProperties getLicenseProperties() {
		return response.getLicenseControlMessage().getProperties();
	}

	private ResponseMessage response;

    private static final String notice;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // decodes the obfuscated text with a repeating 7-value key
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 132;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 180;
                    break;
                case 3:
                    key = 212;
                    break;
                case 4:
                    key = 165;
                    break;
                case 5:
                    key = 151;
                    break;
                default:
                    key = 224;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (136 ^ key));
            i++;
        } while (i < length);
        notice = new String(chars).intern();
    }
}
