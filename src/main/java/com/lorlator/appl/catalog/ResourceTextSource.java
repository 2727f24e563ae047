package com.lorlator.appl.catalog;

import java.util.ResourceBundle;

/**
 * A text read out of a resource bundle, with the namespace its keys belong to.
 */
public interface ResourceTextSource {

    /** The text, read from the given bundle. */
    String resolve(ResourceBundle resources);

    /** The namespace of the keys; empty when the keys stand in no namespace. */
    String getNamespace();
}
