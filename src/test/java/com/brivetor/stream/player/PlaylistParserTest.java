/*
 * Pins the PlaylistParser rules the loading tests depend on. These cover how an #EXTINF line
 * yields duration, attributes and name, which tracks are dropped, and how XSPF text is unescaped.
 * parse feeds content through a PlaylistLoadTask's listener and reads back the tracks collected in
 * its playlist. The file name's extension picks the format, and a.XSPF shows case does not matter.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.playlist.loader.PlaylistLoadTask;
import app.playlist.parser.Channel;
import app.playlist.parser.PlaylistParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The parser's rules that loading rests on. */
public class PlaylistParserTest extends AppTestBase {

    /**
     * The task is built only for its listener and playlist. Content is encoded as UTF-8 explicitly
     * so the bytes do not depend on the platform default.
     */
    public static List<Channel> parse(String name, String content) throws Exception {
        PlaylistLoadTask task = new PlaylistLoadTask(null, null, name, false, null,
                new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>());
        new PlaylistParser().parse(name, task.listener, RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(content.getBytes("UTF-8")));
        return task.playlist.tracks;
    }

    @Test
    public void durationIsTheLeadingNumberOrMinusOne() {
        PlaylistParser parser = new PlaylistParser();
        assertEquals(120, parser.parseTrackInfo("120 group-title=\"A\",Name").duration);
        assertEquals(-1, parser.parseTrackInfo("-1,Name").duration);
        assertEquals(-1, parser.parseTrackInfo("group-title=\"A\",Name").duration);
    }

    @Test
    public void quotedAndBareValuesAndTheNameAfterTheComma() {
        // A quoted value may contain commas. The first comma outside quotes ends the attributes,
        // and everything after it, later commas included, is stored under channel_name.
        Map<String, String> attrs = new PlaylistParser().parseAttributes("-1 type=bare tvg-name=\"Two, words\",Channel, name");
        assertEquals("bare", attrs.get("type"));
        assertEquals("Two, words", attrs.get("tvg-name"));
        assertEquals("Channel, name", attrs.get("channel_name"));
    }

    @Test
    public void lookupTriesKeyThenTvgPrefixThenTvgSuffix() {
        PlaylistParser parser = new PlaylistParser();
        // For logo the plain key wins over tvg-logo, and tvg-logo wins over logo-tvg; with none of
        // them the result is null, not empty.
        assertEquals("a", parser.parseTrackInfo("-1 logo=\"a\" tvg-logo=\"b\",N").logo);
        assertEquals("b", parser.parseTrackInfo("-1 tvg-logo=\"b\" logo-tvg=\"c\",N").logo);
        assertEquals("c", parser.parseTrackInfo("-1 logo-tvg=\"c\",N").logo);
        assertNull(parser.parseTrackInfo("-1,N").logo);
    }

    @Test
    public void trackWithoutUrlOrWithIgnoredLocationIsDropped() throws Exception {
        // The first #EXTINF is followed by another #EXTINF instead of a URL, and the second's URL
        // is the ignored location. Both are dropped, leaving only Kept.
        List<Channel> tracks = parse("a.m3u", "#EXTM3U\n#EXTINF:-1,No url\n#EXTINF:-1,Ignored\nhttp://0.0.0.0:1234\n"
                + "#EXTINF:-1,Kept\nhttp://127.0.0.1:1/k\n");
        assertEquals(1, tracks.size());
        assertEquals("Kept", tracks.get(0).name);
    }

    @Test
    public void xspfKeepsIgnoredLocationTrackWithEmptyUrl() throws Exception {
        // Unlike M3U, XSPF keeps a track whose location is the ignored one but blanks its URL to
        // an empty string.
        List<Channel> tracks = parse("a.xspf", "<playlist><trackList><track><title>T</title>"
                + "<location>http://0.0.0.0:1234</location></track></trackList></playlist>");
        assertEquals(1, tracks.size());
        assertEquals("", tracks.get(0).url);
    }

    @Test
    public void xspfTitleFallsBackToAnnotationAndAmpersandsAreKept() throws Exception {
        List<Channel> tracks = parse("a.XSPF", PlaylistLoadingTest.XSPF);
        assertEquals("BBC News", tracks.get(0).name);
        assertEquals("Only annotation", tracks.get(1).name);
        assertEquals("http://127.0.0.1:1/a?x=1&y=2", tracks.get(0).url);

        // Named (&amp;) and numeric (&#38;) entity references are both decoded, in the title as
        // well as the location.
        Channel escaped = parse("b.xspf", "<playlist><trackList><track><title>Tom &amp; Jerry</title>"
                + "<location>http://127.0.0.1:1/a?x=1&amp;y=2&#38;z=3</location></track></trackList></playlist>").get(0);
        assertEquals("Tom & Jerry", escaped.name);
        assertEquals("http://127.0.0.1:1/a?x=1&y=2&z=3", escaped.url);
    }
}
