package com.lorlator.rusticiengine;

/**
 * Owner of the JSON deserializers of this package.
 */
class ClientOwner {
}
