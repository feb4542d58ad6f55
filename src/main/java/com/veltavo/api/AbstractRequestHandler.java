/*
 * Abstract TokenProvider base that adds no members of its own.
 */
package com.veltavo.api;

import com.veltavo.api.service.TokenProvider;

public abstract class AbstractRequestHandler implements TokenProvider
{
}
