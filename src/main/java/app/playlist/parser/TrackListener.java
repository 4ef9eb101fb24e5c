package app.playlist.parser;

/**
 * Receives each track as PlaylistParser reads it.
 */
public interface TrackListener {

    void onTrack(Channel item);
}
