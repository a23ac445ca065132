/*
 * Shows dialog 2 for one item with only its title and path filled in and artist, album, genre and
 * comment blank. It follows the same steps as the track-info listener, except that playback is
 * stopped before the fields are filled.
 */
package com.brilaRia.mohamedwardi;

final class Audioplayer_1588980662_d445e12bff$18
  implements Runnable
{
  final Audioplayer_1588980662_d445e12bff outer;
  final AudioItem item;
  
  Audioplayer_1588980662_d445e12bff$18(Audioplayer_1588980662_d445e12bff outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1588980662_d445e12bff.resetPlayback(this.outer);
    Audioplayer_1588980662_d445e12bff.stopPlayback(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    Audioplayer_1588980662_d445e12bff.updateDisplay(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
