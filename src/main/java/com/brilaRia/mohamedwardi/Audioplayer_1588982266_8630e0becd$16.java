package com.brilaRia.mohamedwardi;

/**
 * Result callback bound to the screen and the item it was made for.
 */
final class Audioplayer_1588982266_8630e0becd$16
  implements MediaResolver.ResultListener
{
  final Audioplayer_1588982266_8630e0becd outer;
  final AudioItem item;

  Audioplayer_1588982266_8630e0becd$16(Audioplayer_1588982266_8630e0becd outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only UNREACHABLE and NO_SOURCE record the message. Other codes are ignored.
    if ((code == MediaResolver.UNREACHABLE) || (code == MediaResolver.NO_SOURCE))
      this.outer.errorMessage = message;
  }

  @Override
  public final void onResult(MediaResult result)
  {
    // Forwards the result together with the captured item.
    Audioplayer_1588982266_8630e0becd.handleItemResult(this.outer, this.item, result);
  }
}
