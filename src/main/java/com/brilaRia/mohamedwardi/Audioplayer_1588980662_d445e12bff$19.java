/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.brilaRia.mohamedwardi;

import android.widget.Toast;

final class Audioplayer_1588980662_d445e12bff$19
  implements Runnable
{
  final Audioplayer_1588980662_d445e12bff outer;
  
  Audioplayer_1588980662_d445e12bff$19(Audioplayer_1588980662_d445e12bff outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // The outer object is the Context for the toast, so this must run on the UI thread.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
