package com.brilaRia.mohamedwardi;

final class Audioplayer_1603153051_77eafbdaa0$17 implements TrackInfoListener {

    final Audioplayer_1603153051_77eafbdaa0 this$0;
    final AudioItem val$item;

    Audioplayer_1603153051_77eafbdaa0$17(Audioplayer_1603153051_77eafbdaa0 audioplayer_1603153051_77eafbdaa, AudioItem audioitem)
    {
        this$0 = audioplayer_1603153051_77eafbdaa;
        val$item = audioitem;
    }

    /**
     * Fills the info fields and shows dialog 2. A null trackinfo gives empty strings for summary,
     * details and notes rather than null.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1603153051_77eafbdaa0.resetPlayback(this$0);
        this$0.infoTitle = val$item.title;
        if(trackinfo != null)
        {
            this$0.infoSummary = trackinfo.summary;
            this$0.infoDetails = trackinfo.details;
            this$0.infoNotes = trackinfo.notes;
        } else
        {
            this$0.infoSummary = "";
            this$0.infoDetails = "";
            this$0.infoNotes = "";
        }
        this$0.infoExtra = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1603153051_77eafbdaa0.updateDisplay(this$0);
        // Set before showDialog, so the flag is already true when dialog 2 is shown.
        this$0.infoDialogShown = true;
        Audioplayer_1603153051_77eafbdaa0.stopPlayback(this$0);
        this$0.showDialog(2);
    }
}
