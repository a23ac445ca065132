package com.brilaRia.mohamedwardi;

final class Audioplayer_1588980662_d445e12bff$16
  implements MediaResolver.ResultListener
{
  final Audioplayer_1588980662_d445e12bff outer;
  final AudioItem item;
  
  Audioplayer_1588980662_d445e12bff$16(Audioplayer_1588980662_d445e12bff paramAudioplayer_1588980662_d445e12bff, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1588980662_d445e12bff;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResult(MediaResult paramMediaResult)
  {
    // Forwards the result together with the item captured when this callback was created.
    Audioplayer_1588980662_d445e12bff.access$3300(this.outer, this.item, paramMediaResult);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 update statusMessage. All other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.statusMessage = paramString;
    }
  }
}
