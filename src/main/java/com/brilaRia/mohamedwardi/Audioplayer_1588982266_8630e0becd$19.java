package com.brilaRia.mohamedwardi;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1588982266_8630e0becd$19
  implements Runnable
{
  final Audioplayer_1588982266_8630e0becd this$0;

  Audioplayer_1588982266_8630e0becd$19(Audioplayer_1588982266_8630e0becd activity)
  {
    this.this$0 = activity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
