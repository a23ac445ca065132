package com.brilaRia.mohamedwardi;

/**
 * Fills the activity's info fields for val$a once track info arrives.
 */
final class Audioplayer_1588982266_8630e0becd$17
  implements TrackInfoListener
{
  final Audioplayer_1588982266_8630e0becd this$0;
  final AudioItem val$a;

  Audioplayer_1588982266_8630e0becd$17(Audioplayer_1588982266_8630e0becd activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$a = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown at the end.
    this.this$0.removeDialog(3);
    Audioplayer_1588982266_8630e0becd.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$a.title;

    // Without track info, artist, album and year are blanked so values from an earlier track are
    // not shown.
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoYear = trackInfo.year;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }

    // The comment is cleared on both paths.
    this.this$0.infoComment = "";
    this.this$0.infoUrl = this.val$a.path;
    Audioplayer_1588982266_8630e0becd.access$5100(this.this$0);
    // Set before showDialog(2).
    this.this$0.trackInfoRequested = true;
    Audioplayer_1588982266_8630e0becd.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
