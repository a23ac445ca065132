package com.brilaRia.mohamedwardi;

/**
 * Shows dialog 2 for val$a with every field except title and url blank.
 */
final class Audioplayer_1588982266_8630e0becd$18
  implements Runnable
{
  final Audioplayer_1588982266_8630e0becd this$0;
  final AudioItem val$a;

  Audioplayer_1588982266_8630e0becd$18(Audioplayer_1588982266_8630e0becd activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$a = item;
  }

  @Override
  public final void run()
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this.this$0.removeDialog(3);
    Audioplayer_1588982266_8630e0becd.access$5300(this.this$0);
    Audioplayer_1588982266_8630e0becd.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoComment = "";
    this.this$0.infoUrl = this.val$a.path;
    Audioplayer_1588982266_8630e0becd.access$5100(this.this$0);
    // Set before showDialog(2), as in $17.
    this.this$0.trackInfoRequested = true;
    this.this$0.showDialog(2);
  }
}
