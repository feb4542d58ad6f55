/*
 * Consumer that casts each item to Video and appends it to the list given at creation. A wrong
 * type throws ClassCastException.
 */
package com.veltavo.api;

import com.annimon.stream.function.Consumer;
import com.veltavo.models.api.Video;

import java.util.List;

final class VideoListCollector3 implements Consumer
{
  private final List list;

  private VideoListCollector3( final List list )
  {
    this.list = list;
  }

  public static Consumer create( List list )
  {
    return new VideoListCollector3( list );
  }

  @Override
  public void accept( Object item )
  {
    this.list.add((Video)item);
  }
}
