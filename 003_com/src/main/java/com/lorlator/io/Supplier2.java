/*
 * One-method supplier whose get may throw IOException.
 */
package com.lorlator.io;

import java.io.IOException;

@Deprecated
public interface Supplier2<T> {

    T get() throws IOException;

}
