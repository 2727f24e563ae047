package com.lorlator.appl.tincan;

/**
 * Owner of the string to JSON value function (StringToValueFunction).
 */
public class JsonValueBuilder
{
}
