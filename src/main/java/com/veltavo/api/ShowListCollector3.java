/*
 * Consumer that appends each Show it receives to the list passed at creation, mutating that list
 * in place. Non-Show items fail the cast.
 */
package com.veltavo.api;

import com.annimon.stream.function.Consumer;
import com.veltavo.models.api.Show;

import java.util.List;

final class ShowListCollector3 implements Consumer
{
  private final List list;

  private ShowListCollector3( final List list )
  {
    this.list = list;
  }

  public static Consumer create( List list )
  {
    return new ShowListCollector3( list );
  }

  @Override
  public void accept( Object item )
  {
    this.list.add((Show)item);
  }
}
