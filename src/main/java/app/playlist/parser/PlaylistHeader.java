/*
 * Plain holder for the name, type, dlnaExtras and plugin attributes, with a toString that lists
 * all four.
 */
package app.playlist.parser;

/**
 * The attributes of a playlist's #EXTM3U line.
 */
public class PlaylistHeader {

    public String name;
    public String type;
    public String dlnaExtras;
    public String plugin;

    @Override
    public String toString() {
        return "PlaylistHeader [name=" + name + ", type=" + type + ", dlnaExtras=" + dlnaExtras
                + ", plugin=" + plugin + "]";
    }
}
