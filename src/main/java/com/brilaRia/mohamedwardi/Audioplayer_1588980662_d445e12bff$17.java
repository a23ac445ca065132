package com.brilaRia.mohamedwardi;

final class Audioplayer_1588980662_d445e12bff$17
  implements TrackInfoListener
{
  final Audioplayer_1588980662_d445e12bff outer;
  final AudioItem item;
  
  Audioplayer_1588980662_d445e12bff$17(Audioplayer_1588980662_d445e12bff paramAudioplayer_1588980662_d445e12bff, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1588980662_d445e12bff;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this.outer.removeDialog(3);
    Audioplayer_1588980662_d445e12bff.access$5300(this.outer);
    this.outer.infoTitle = this.item.title;
    // A null TrackInfo leaves artist, album and genre empty rather than keeping the previous
    // track's values.
    if (paramTrackInfo != null)
    {
      this.outer.infoArtist = paramTrackInfo.artist;
      this.outer.infoAlbum = paramTrackInfo.album;
      this.outer.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    Audioplayer_1588980662_d445e12bff.access$5100(this.outer);
    // All info fields and this flag are set before showDialog(2), so the dialog reads the new
    // values.
    this.outer.showingTrackInfo = true;
    Audioplayer_1588980662_d445e12bff.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
