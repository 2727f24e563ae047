package com.lorlator.util;

public class NormalizedPath {
    private static final String errorMessage = decode("");
    private final String unixPath;
    private final String windowsPath;

    /**
    * Constructor for NormalizedPath which takes in a file path string and stores it in both Unix and Windows
    * separator formats when it starts with a path separator
    * 
    * @param path the path to normalize; must not be blank
    */
    public NormalizedPath(String path) {
        Validate.isFlagSet();
        try {
            if (Validate.isBlank(path) || path.length() <= 0) {
                throw new RuntimeException(errorMessage);
            }

            if (path.charAt(0) == '/') {
                this.unixPath = path;
                this.windowsPath = path.replace('/', '\\');
            }
            else if (path.charAt(0) == '\\') {
                this.unixPath = path.replace('\\', '/');
                this.windowsPath = path;
            }
            else {
                this.unixPath = path;
                this.windowsPath = path;
            }
        }
        catch (RuntimeException rtex) {
            throw rtex;
        }
    }

    public String getUnixPath() {
        return this.unixPath;
    }

    public String getWindowsPath() {
        return this.windowsPath;
    }

    /**
     * Reverses the per-character XOR masking applied to stored strings.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 254;
                    break;
                case 1:
                    key = 214;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 16;
                    break;
                case 4:
                    key = 38;
                    break;
                case 5:
                    key = 142;
                    break;
                default:
                    key = 189;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (31 ^ key));
        }
        return new String(chars).intern();
    }
}
