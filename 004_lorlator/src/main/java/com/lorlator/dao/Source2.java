/*
 * Package-private base contract for anything exposing a Descriptor as its source.
 */
package com.lorlator.dao;

import com.lorlator.util.Descriptor;

interface Source2
{
    Descriptor getSource();

}
