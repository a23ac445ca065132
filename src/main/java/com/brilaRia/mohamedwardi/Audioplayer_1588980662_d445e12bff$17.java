/*
 * When track info for one item arrives, closes dialog 3, resets playback and fills the outer
 * object's info fields from the item and the track info. It then refreshes the display, marks
 * track info as shown, stops playback and opens dialog 2.
 */
package com.brilaRia.mohamedwardi;

final class Audioplayer_1588980662_d445e12bff$17
  implements TrackInfoListener
{
  final Audioplayer_1588980662_d445e12bff outer;
  final AudioItem item;
  
  Audioplayer_1588980662_d445e12bff$17(Audioplayer_1588980662_d445e12bff outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1588980662_d445e12bff.resetPlayback(this.outer);
    this.outer.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    // The comment field is blank whether or not track info was found.
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    Audioplayer_1588980662_d445e12bff.updateDisplay(this.outer);
    this.outer.showingTrackInfo = true;
    Audioplayer_1588980662_d445e12bff.stopPlayback(this.outer);
    this.outer.showDialog(2);
  }
}
