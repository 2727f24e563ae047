/*
 * Resolves every request, primary or alternate, to one fixed directory whose name is built once in
 * the static initializer; both resolve methods ignore their root, name and create arguments.
 */
package com.lorlator.io;

import java.io.File;

/**
 * {@link FileResolver} implementation that always returns the same default file.
 */
public final class CacheDirResolver
    implements FileResolver {
    /**
     * Assigned only by the static block at class load, so every call in the process resolves from
     * the same name.
     */
    private static final String directoryName;

    @Override
    public final File resolve(String root, String name, boolean create) {
        return defaultDirectory();
    }

    /**
     * Builds the File anew on each call through FileUtils2.toFile from the same stored name.
     */
    private static final File defaultDirectory() {
        return FileUtils2.toFile(directoryName);
    }

    @Override
    public final File resolveAlternate(String root, String name, boolean create) {
        return defaultDirectory();
    }

    static {
        // decodes the obfuscated literal
        int i = 0;
        char ac[] = "".toCharArray();
        int j = ac.length;
        // Each character is XORed with a key picked by its index modulo 7 and combined with the
        // constant 78; index 9 takes the case-2 key, since 9 % 7 == 2.
        for (; j > i; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 211;
                    break;
                case 3:
                    key = 172;
                    break;
                case 4:
                    key = 65;
                    break;
                case 5:
                    key = 175;
                    break;
                default:
                    key = 195;
                    break;
            }
            ac[i] ^= 78 ^ key;
        }

        // Interning makes this name share one instance with any equal interned string.
        directoryName = (new String(ac)).intern();
    }
}
