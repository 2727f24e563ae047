package com.lorlator.util;

// marker type for the package-private constructors of PrependedIterable and ZippedIterable
class PredicateConstructorTag {
}
