package com.brilaRia.mohamedwardi;

/**
 * Result callback bound to the activity this$0 and the item val$a.
 */
final class Audioplayer_1588982266_8630e0becd$16
  implements MediaResolver.ResultListener
{
  final Audioplayer_1588982266_8630e0becd this$0;
  final AudioItem val$a;

  Audioplayer_1588982266_8630e0becd$16(Audioplayer_1588982266_8630e0becd activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$a = item;
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only codes -3 and -1 record the message. Other codes are ignored.
    if ((code == -3) || (code == -1))
      this.this$0.errorMessage = message;
  }

  @Override
  public final void onResult(MediaResult result)
  {
    // Forwards the result together with the captured item.
    Audioplayer_1588982266_8630e0becd.access$3300(this.this$0, this.val$a, result);
  }
}
