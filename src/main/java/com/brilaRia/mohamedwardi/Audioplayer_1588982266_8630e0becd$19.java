/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brilaRia.mohamedwardi;

import android.widget.Toast;

final class Audioplayer_1588982266_8630e0becd$19
  implements Runnable
{
  final Audioplayer_1588982266_8630e0becd outer;

  Audioplayer_1588982266_8630e0becd$19(Audioplayer_1588982266_8630e0becd outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
