package com.lorlator.appl.esignature;

/**
 * Owner of the location code function (LocationCodeFunction).
 */
public class ESignatureBuilder
{
}
