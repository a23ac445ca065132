package com.brilaRia.mohamedwardi;

import android.widget.Toast;

final class Audioplayer_1588980662_d445e12bff$19
  implements Runnable
{
  final Audioplayer_1588980662_d445e12bff outer;
  
  Audioplayer_1588980662_d445e12bff$19(Audioplayer_1588980662_d445e12bff paramAudioplayer_1588980662_d445e12bff)
  {
    this.outer = paramAudioplayer_1588980662_d445e12bff;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
