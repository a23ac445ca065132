/*
 * Runnable that shows dialog 2 for one item using only its title and description. It clears the
 * summary, details, notes and extra fields.
 */
package com.brilaRia.mohamedwardi;

final class Audioplayer_1603153051_77eafbdaa0$18
    implements Runnable
{

    final Audioplayer_1603153051_77eafbdaa0 outer;
    final AudioItem item;

    Audioplayer_1603153051_77eafbdaa0$18(Audioplayer_1603153051_77eafbdaa0 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1603153051_77eafbdaa0.resetPlayback(outer);
        // Playback is stopped here before the fields are set, while the track-info listener stops
        // it only after updating the display.
        Audioplayer_1603153051_77eafbdaa0.stopPlayback(outer);
        outer.infoTitle = item.title;
        // Empty strings rather than null are stored, the same values the listener stores when no
        // track info comes back.
        outer.infoSummary = "";
        outer.infoDetails = "";
        outer.infoNotes = "";
        outer.infoExtra = "";
        outer.infoDescription = item.description;
        Audioplayer_1603153051_77eafbdaa0.updateDisplay(outer);
        outer.infoDialogShown = true;
        outer.showDialog(2);
    }
}
