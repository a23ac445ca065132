/*
 * Forwards resolver results for one audio item to the outer player's static handler. It keeps the
 * status message on the outer player only for two error codes.
 */
package com.brilaRia.mohamedwardi;

final class Audioplayer_1603153051_77eafbdaa0$16 implements MediaResolver.ResultListener {

    final Audioplayer_1603153051_77eafbdaa0 outer;
    final AudioItem item;

    Audioplayer_1603153051_77eafbdaa0$16(Audioplayer_1603153051_77eafbdaa0 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(MediaResult result)
    {
        // The item captured at construction is passed along, so the handler knows which entry this
        // result belongs to.
        Audioplayer_1603153051_77eafbdaa0.handleItemResult(outer, item, result);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Only UNREACHABLE and NO_SOURCE keep the message; every other error code is dropped.
        if(code == MediaResolver.UNREACHABLE || code == MediaResolver.NO_SOURCE)
        {
            // A later matching status overwrites any message stored earlier.
            outer.lastErrorMessage = message;
        }
    }
}
