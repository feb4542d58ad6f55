/*
 * Abstract base giving subclasses a Logger resolved from the container at construction.
 */
package com.veltavo.api;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.Logger;

public abstract class LoggingService
{
  protected Logger _log = DiscoveryContainer.resolve(Logger.class);

  LoggingService()
  {
  }
}
