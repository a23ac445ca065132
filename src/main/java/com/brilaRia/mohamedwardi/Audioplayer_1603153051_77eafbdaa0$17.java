/*
 * Waits for track info about one item. When the info arrives, it fills the outer player's info
 * fields from that info and the item, refreshes the display, stops playback and shows dialog 2.
 */
package com.brilaRia.mohamedwardi;

final class Audioplayer_1603153051_77eafbdaa0$17 implements TrackInfoListener {

    final Audioplayer_1603153051_77eafbdaa0 outer;
    final AudioItem item;

    Audioplayer_1603153051_77eafbdaa0$17(Audioplayer_1603153051_77eafbdaa0 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Fills the info fields and shows dialog 2. A null trackInfo gives empty strings for summary,
     * details and notes rather than null.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed first, so it is gone before dialog 2 is shown at the end of this
        // method.
        outer.removeDialog(3);
        Audioplayer_1603153051_77eafbdaa0.resetPlayback(outer);
        outer.infoTitle = item.title;
        if(trackInfo != null)
        {
            outer.infoSummary = trackInfo.summary;
            outer.infoDetails = trackInfo.details;
            outer.infoNotes = trackInfo.notes;
        } else
        {
            outer.infoSummary = "";
            outer.infoDetails = "";
            outer.infoNotes = "";
        }
        // The extra field is cleared on both branches, so no value from an earlier item is left in
        // it.
        outer.infoExtra = "";
        outer.infoDescription = item.description;
        Audioplayer_1603153051_77eafbdaa0.updateDisplay(outer);
        // The flag is set before showDialog(2) runs, so the outer player sees it as set once the
        // dialog is up.
        outer.infoDialogShown = true;
        Audioplayer_1603153051_77eafbdaa0.stopPlayback(outer);
        outer.showDialog(2);
    }
}
