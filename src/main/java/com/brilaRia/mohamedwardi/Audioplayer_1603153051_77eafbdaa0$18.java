package com.brilaRia.mohamedwardi;

final class Audioplayer_1603153051_77eafbdaa0$18
    implements Runnable
{

    final Audioplayer_1603153051_77eafbdaa0 this$0;
    final AudioItem val$item;

    Audioplayer_1603153051_77eafbdaa0$18(Audioplayer_1603153051_77eafbdaa0 audioplayer_1603153051_77eafbdaa, AudioItem audioitem)
    {
        this$0 = audioplayer_1603153051_77eafbdaa;
        val$item = audioitem;
    }

    /**
     * Shows the info dialog with only the item's own title and description. The other fields are
     * emptied so that nothing from an earlier item remains.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1603153051_77eafbdaa0.resetPlayback(this$0);
        Audioplayer_1603153051_77eafbdaa0.stopPlayback(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoSummary = "";
        this$0.infoDetails = "";
        this$0.infoNotes = "";
        this$0.infoExtra = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1603153051_77eafbdaa0.updateDisplay(this$0);
        this$0.infoDialogShown = true;
        this$0.showDialog(2);
    }
}
