/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brilaRia.mohamedwardi;

import android.widget.Toast;

final class Audioplayer_1603153051_77eafbdaa0$19
    implements Runnable
{

    final Audioplayer_1603153051_77eafbdaa0 outer;

    Audioplayer_1603153051_77eafbdaa0$19(Audioplayer_1603153051_77eafbdaa0 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The outer player is passed as the toast's Context.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
