package com.lorlator.util;

// marker type for the package-private constructors of EmptyMap, IntegerRangeList and SubList
class ConstructorTag {
}
