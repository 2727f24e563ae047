package com.lorlator.appl.user.search;

/**
 * Owner of the request parameter helpers (SingleParamMapper, RequestExtractor).
 */
public class ParamContext
{
}
