package com.brilaRia.mohamedwardi;

/**
 * Receives the resolver's result for one item on behalf of Audioplayer_1603153051_77eafbdaa0.
 */
final class Audioplayer_1603153051_77eafbdaa0$16 implements MediaResolver.ResultListener {

    final Audioplayer_1603153051_77eafbdaa0 this$0;
    final AudioItem val$item;

    Audioplayer_1603153051_77eafbdaa0$16(Audioplayer_1603153051_77eafbdaa0 audioplayer_1603153051_77eafbdaa, AudioItem audioitem)
    {
        this$0 = audioplayer_1603153051_77eafbdaa;
        val$item = audioitem;
    }

    @Override
    public final void onResult(MediaResult itemresult)
    {
        Audioplayer_1603153051_77eafbdaa0.handleItemResult(this$0, val$item, itemresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only codes -3 and -1 keep the message; every other error code is dropped.
        if(i == -3 || i == -1)
        {
            this$0.lastErrorMessage = s;
        }
    }
}
