/*
 * Holds the user name, password and access token for Exchange Online OAuth2 access, on top of the
 * shared credential fields. The constructor hands the URL, tenant, client ID, the
 * ExchangeOnline_OAuth2 provider name and a class-wide key to the base class. Lombok generates the
 * accessors, and an equals/hashCode that also compares base-class state.
 */
package com.lorlator.appl.exchange;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class OAuth2Credentials extends BaseCredentials {
    private String userName;
    private String password;
    private String accessToken;
    /**
     * Computed once in the static initializer below and passed to the base constructor of every
     * instance.
     */
    private static final String CONFIG_KEY;

    static {
        // decodes the obfuscated literal once at class load
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The key for each character depends on its position modulo seven, and is further
            // XORed with a fixed constant.
            switch (index % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 143;
                    break;
                case 3:
                    mask = 37;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (168 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning lets this key share one instance with equal interned strings.
        CONFIG_KEY = new String(chars).intern();
    }

    public OAuth2Credentials(String url,
                             String tenantId,
                             String clientId, String userName, String password,
                             String accessToken){
        super(url,tenantId, AuthProvider.ExchangeOnline_OAuth2.name(),clientId,CONFIG_KEY);
        this.userName = userName;
        this.password = password;
        this.accessToken = accessToken;
    }
    public static OAuth2CredentialsBuilder builder(){return new OAuth2CredentialsBuilder();}

}
