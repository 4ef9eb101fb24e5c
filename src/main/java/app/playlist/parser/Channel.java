package app.playlist.parser;

/**
 * One track of a playlist: an #EXTINF entry with its url line, an XSPF track, or a favorites row.
 */
public class Channel {

    public int id;
    public String name;
    public int duration;
    public String logo;
    public String group;
    public String type;
    public String dlnaExtras;
    public String plugin;
    public String url;

    @Override
    public String toString() {
        return "Channel [name=" + name + ", duration=" + duration + ", logo=" + logo + ", group=" + group
                + ", type=" + type + ", dlnaExtras=" + dlnaExtras + ", plugin=" + plugin + ", url=" + url + "]";
    }
}
