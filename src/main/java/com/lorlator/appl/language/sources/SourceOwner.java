package com.lorlator.appl.language.sources;

/**
 * Owner of the resource source function (ResourceSourceFunction).
 */
public class SourceOwner
{
}
