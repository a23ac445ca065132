package com.brilaRia.mohamedwardi;

import android.widget.Toast;

final class Audioplayer_1603153051_77eafbdaa0$19
    implements Runnable
{

    final Audioplayer_1603153051_77eafbdaa0 this$0;

    Audioplayer_1603153051_77eafbdaa0$19(Audioplayer_1603153051_77eafbdaa0 audioplayer_1603153051_77eafbdaa)
    {
        this$0 = audioplayer_1603153051_77eafbdaa;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Dialog 3 is removed first. The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
