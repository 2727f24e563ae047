package com.lorlator.appl;

import com.lorlator.util.Pair;

import java.util.HashMap;

/**
 * Maps a key to a pair of boolean flags.
 */
class FlagMap extends HashMap<String, Pair<Boolean,Boolean>> {

}
