/*
 * Callback for one item's track info. It clears dialog 3, fills the outer screen's info fields
 * from trackInfo and the item, refreshes the display, stops playback and shows dialog 2.
 */
package com.brilaRia.mohamedwardi;

/**
 * Fills the screen's info fields for the item once track info arrives.
 */
final class Audioplayer_1588982266_8630e0becd$17
  implements TrackInfoListener
{
  final Audioplayer_1588982266_8630e0becd outer;
  final AudioItem item;

  Audioplayer_1588982266_8630e0becd$17(Audioplayer_1588982266_8630e0becd outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1588982266_8630e0becd.resetPlayback(this.outer);
    this.outer.infoTitle = this.item.title;

    // A null trackInfo blanks artist, album and year rather than failing, so dialog 2 still opens
    // with the title and url.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }

    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.path;
    Audioplayer_1588982266_8630e0becd.updateDisplay(this.outer);
    this.outer.trackInfoRequested = true;
    Audioplayer_1588982266_8630e0becd.stopPlayback(this.outer);
    this.outer.showDialog(2);
  }
}
