/*
 * Holds one parsed playlist, an optional header plus its tracks in the order they were added;
 * toString prints the header, or "No header", and then one track per line.
 */
package app.playlist.parser;

import java.util.LinkedList;
import java.util.List;

/**
 * An object-based representation of a playlist, its tracks, and any relevant information
 *
 */
public class Playlist {

    public PlaylistHeader header;
    public List<Channel> tracks = new LinkedList<Channel>();

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        
        result.append((header != null) ? header.toString() : "No header");
        result.append('\n');
        
        for (Channel channel : tracks) {
            result.append(channel.toString());
            result.append('\n');
        }
        
        return result.toString();
    }
}
