/*
 * Runnable that shows the item's info without track details. It clears dialog 3, resets and stops
 * playback, fills only the title and url, and opens dialog 2.
 */
package com.brilaRia.mohamedwardi;

/**
 * Shows dialog 2 for the item with every field except title and url blank.
 */
final class Audioplayer_1588982266_8630e0becd$18
  implements Runnable
{
  final Audioplayer_1588982266_8630e0becd outer;
  final AudioItem item;

  Audioplayer_1588982266_8630e0becd$18(Audioplayer_1588982266_8630e0becd outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1588982266_8630e0becd.resetPlayback(this.outer);
    // Unlike the track-info callback, playback stops before the fields are filled. Every metadata
    // field is set to an empty string so nothing is left over from a previous item.
    Audioplayer_1588982266_8630e0becd.stopPlayback(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.path;
    Audioplayer_1588982266_8630e0becd.updateDisplay(this.outer);
    this.outer.trackInfoRequested = true;
    this.outer.showDialog(2);
  }
}
