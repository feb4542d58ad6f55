package com.veltavo.models.enums;

/**
 * Kind of an access token; None when it was never set.
 */
public enum AccessTokenType
{
    None
}
