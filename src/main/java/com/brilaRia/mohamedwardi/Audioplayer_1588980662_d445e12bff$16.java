/*
 * Listens for the MediaResolver result for one AudioItem and hands it, with that item, to the
 * outer class's handleItemResult; status callbacks only record the message text on the outer
 * object.
 */
package com.brilaRia.mohamedwardi;

final class Audioplayer_1588980662_d445e12bff$16
  implements MediaResolver.ResultListener
{
  final Audioplayer_1588980662_d445e12bff outer;
  final AudioItem item;
  
  Audioplayer_1588980662_d445e12bff$16(Audioplayer_1588980662_d445e12bff outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onResult(MediaResult result)
  {
    // Passes the item captured at construction, so the outer class knows which item the result
    // belongs to.
    Audioplayer_1588980662_d445e12bff.handleItemResult(this.outer, this.item, result);
  }
  
  @Override
  public final void onStatus(String message, int code)
  {
    // Only UNREACHABLE and NO_SOURCE update statusMessage. All other codes are ignored.
    if ((code == MediaResolver.UNREACHABLE) || (code == MediaResolver.NO_SOURCE)) {
      this.outer.statusMessage = message;
    }
  }
}
