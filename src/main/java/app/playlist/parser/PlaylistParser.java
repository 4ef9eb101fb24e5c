/*
 * Turns an XSPF or M3U playlist into Channel objects and passes them one by one to the load task's
 * TrackCollector. The input is read from a given stream, or else from the file at url. XSPF input
 * is read whole, has bare ampersands escaped and is walked as a DOM. M3U input is read line by
 * line: an #EXTINF line opens pendingTrack, the next non-comment line gives its url, and the next
 * #EXTINF or the end of input emits it. Attribute text goes through the state machine in
 * parseAttributes. Because pendingTrack is instance state, one instance must not parse two
 * playlists at once.
 */
package app.playlist.parser;

import android.content.Context;

import app.playlist.loader.PlaylistLoadTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses playlist files into a structured representation
 *
 */
public class PlaylistParser {

    /**
     * Shared instance, created lazily by the load task.
     */
    public static PlaylistParser instance;
    /**
     * Track whose #EXTINF line was read last, still waiting for its url or for emission.
     */
    public Channel pendingTrack = null;

    //states of parsing an attribute / parameter
    public enum ParseState {
        READY,
        READING_KEY,
        KEY_READY,
        READING_VALUE
    }

    /**
     * Parses an XSPF or M3U playlist file, passing each track to the listener
     */
    public void parse(String url, TrackListener listener, Context context, InputStream inputStream) throws Exception {
        // With no listener nothing is read, and a supplied stream is left open.
        if (listener == null) {
            return;
        }
        if (url.toLowerCase().endsWith(".xspf")) {
            try {
                // Parsing a XSPF file
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                // read raw file, replace each bare ampersand with '&amp;' ("&" not allowed in XML!)
                String fileStr;
                if (inputStream != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int count;
                    try {
                        while ((count = inputStream.read(buf)) != -1) out.write(buf, 0, count);
                        fileStr = out.toString("UTF-8");
                    } finally {
                        inputStream.close();
                    }
                }
                else {
                    // Without a stream the file goes in one read into a buffer of its length. It
                    // is then decoded with the platform default charset, whereas a stream is
                    // decoded as UTF-8.
                    File file = new File(url);
                    byte[] b = new byte[(int) file.length()];
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        fis.read(b);
                    } finally {
                        fis.close();
                    }
                    fileStr = new String(b);
                }
                // Escapes each & that does not start a named or numeric entity: "a & b &amp; c
                // &#38;" becomes "a &amp; b &amp; c &#38;", which the DOM parser accepts.
                String newXml = fileStr.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");

                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(newXml));
                Document doc = dBuilder.parse(is);
                doc.getDocumentElement().normalize();

                // Only the first trackList is used, and its track elements are found at any depth.
                // A document without a trackList fails inside the generic catch below and is
                // rethrown.
                Element trackList = (Element) doc.getElementsByTagName("trackList").item(0);

                NodeList tracks = trackList.getElementsByTagName("track");
                for (int i = 0; i < tracks.getLength(); i++) {

                    Node nNode = tracks.item(i);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element track = (Element) nNode;

                        // Create new channel/track
                        Channel channel = new Channel();
                        // XSPF tracks start with empty strings and duration 0, whereas M3U tracks
                        // get -1 for a missing duration and null for missing text fields.
                        channel.name = "";
                        channel.duration = 0;
                        channel.logo = "";
                        channel.group = "";
                        channel.type = "";
                        channel.dlnaExtras = "";
                        channel.plugin = "";
                        channel.url = "";

                        // The name comes from title, falling back to annotation, and is trimmed
                        // either way.
                        String title = getXmlText("title", track);
                        if (title != null && !title.isEmpty()) channel.name = title.trim();
                        else {
                            String annotation = getXmlText("annotation", track);
                            if (annotation != null && !annotation.isEmpty()) channel.name = annotation.trim();
                        }
                        String image = getXmlText("image", track);
                        if (image != null && !image.isEmpty()) channel.logo = image.trim();
                        String location = getXmlText("location", track);
                        if (location != null && !location.isEmpty()) {
                            String loc = location.trim();
                            // A location equal to this exact string leaves url empty; applyUrl
                            // ignores the same string for M3U.
                            if (!"http://0.0.0.0:1234".equals(loc)) channel.url = loc;
                        }

                        ((PlaylistLoadTask.TrackCollector) listener).onTrack(channel);
                    }
                }
            } catch (FileNotFoundException e) {
                throw new FileNotFoundException(e.getMessage());
            } catch (SAXException e) {
                throw new SAXException(e.getMessage());
            } catch (IOException e) {
                throw new IOException(e.getMessage());
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return;
        }

        // a load that failed midway may have left its last track pending
        pendingTrack = null;
        InputStream stream = null;
        try {
            // The file at url is opened only when no stream was given; the finally block closes
            // whichever stream is in use.
            stream = (inputStream == null) ? new FileInputStream(url) : inputStream;
            // Decoded with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));

            // for each line in the stream, parse the M3U tags into structures for our program
            String line = trimOrNull(br.readLine());
            while (line != null) {
                if (line.startsWith("#EXTM3U")) {
                    // The header goes straight onto the task's playlist through the collector, so
                    // a later #EXTM3U line replaces it.
                    PlaylistHeader h = parseHeader(trimOrNull(line.replaceFirst("#EXTM3U", "")));
                    ((PlaylistLoadTask.TrackCollector) listener).outer.playlist.header = h;
                }
                else if (line.startsWith("#EXTINF:")) {
                    // when we encounter an EXTINF tag, it signals a new channel
                    emitPendingTrack(listener);
                    // The previous pending track is emitted first, so each #EXTINF line closes the
                    // one before it.
                    pendingTrack = parseTrackInfo(trimOrNull(line.replaceFirst("#EXTINF:", "")));
                }
                else if (!line.startsWith("#") && !line.equals("")) {
                    // when we encounter a non-EXT line preceding a new EXTINF, it signals the stream url
                    applyUrl(line);
                }

                // Lines are trimmed, so leading spaces do not hide a tag; a null from readLine
                // ends the loop at end of input.
                line = trimOrNull(br.readLine());
            }

            // if there's still a pending track after we finish processing the file, emit it as well
            emitPendingTrack(listener);

            br.close();

        } catch (FileNotFoundException e) {
            throw new FileNotFoundException(e.getMessage());
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            if (stream != null) stream.close();
        }
    }

    /**
     * Passes the pending track on only when its url is non-null, then clears it either way. A
     * track whose url was never set is therefore dropped, and no track is emitted twice.
     */
    public final void emitPendingTrack(TrackListener listener) {
        if (pendingTrack != null) {
            //ensure a url was actually received
            if (pendingTrack.url != null) {
                ((PlaylistLoadTask.TrackCollector) listener).onTrack(pendingTrack);
            }

            //clean up
            pendingTrack = null;
        }
    }

    /**
     * Splits the text after #EXTINF: or #EXTM3U into a key-value map. For example, -1 tvg-id="abc"
     * group-title="News",Channel One yields duration "-1", tvg-id "abc", group-title "News" and
     * channel_name "Channel One". Null or empty input gives an empty map, and a repeated key keeps
     * its last value.
     */
    public final Map<String, String> parseAttributes(String line) {

        // data contained in & passed by line fragments e.g. tvg-id="id" group-title="group" ...
        Map<String, String> attrMap = new HashMap<String, String>();
        ParseState state = ParseState.READY;
        
        if (line == null || line.equals("")) {
            return attrMap;
        }
        
        int i = 0;
        String currentKey = "";
        StringBuilder q = new StringBuilder();
        boolean insideQuotes = false;
        
        // A leading number is the track duration
        if (line.charAt(0) == '-' || Character.isDigit(line.charAt(0))) {
            // Minus, digital symbols and etc
            q.append(line.charAt(0));
            i++;
            for (; i < line.length(); i++) {
                if (Character.isDigit(line.charAt(i))) {
                    q.append(line.charAt(i));
                } else {
                    break;
                }
            }
            attrMap.put("duration", q.toString());
            // replaceFirst reads the duration as a regular expression; for text such as "-1" or
            // "10" that matches the same characters at the start. A lone "-" is stored as the
            // duration, and parseTrackInfo turns it into -1.
            line = line.replaceFirst(q.toString(), "");
            line = trimOrNull(line);
            clearBuilder(q);
        }
        
        
        // i restarts at zero because the duration was cut off and line was trimmed.
        for (i = 0; i < line.length(); i++) {
            char c = line.charAt(i);

            switch (state) {
                case READY:
                    if (!Character.isWhitespace(c)) {
                        if (c == ',') {
                            // Default channel name
                            attrMap.put("channel_name", line.substring(++i));
                            // A comma seen in READY ends parsing: everything after it, untrimmed,
                            // is the channel name. A comma inside an unquoted value stays part of
                            // that value instead.
                            i = line.length();
                        } else {    // new key
                            q.append(c);
                            state = ParseState.READING_KEY;
                        }
                    }
                    break;
                case READING_KEY:
                    if (c == '=') {   // end of key
                        // Keys are trimmed, so spaces before '=' are dropped; a key still without
                        // '=' when the line ends is never stored.
                        currentKey = trimOrNull(currentKey.concat(q.toString()));
                        clearBuilder(q);
                        state = ParseState.KEY_READY;
                    } else {
                        q.append(c);
                    }
                    break;
                case KEY_READY:
                    // Whitespace between '=' and the value is skipped.
                    if (!Character.isWhitespace(c)) {
                        if (c == '"') { // value is wrapped in quotes
                            insideQuotes = true;
                        } else {
                            // Start builds a value when we didn't expect quotes
                            q.append(c);
                        }
                        state = ParseState.READING_VALUE;
                    }
                    break;
                case READING_VALUE:
                    if (insideQuotes) {
                        // The value runs to the next quote, or to the end of the line when none is
                        // left. For an empty pair "" the quote is found at i, so an empty value is
                        // stored.
                        int lastQuote = line.indexOf("\"", i);
                        lastQuote = lastQuote == -1 ? line.length() : lastQuote;

                        if (i < lastQuote) {
                            q.append(line.substring(i, lastQuote));
                        } else {
                            q.append("");
                        }

                        attrMap.put(currentKey, q.toString());
                        clearBuilder(q);

                        // reset state
                        currentKey = "";
                        insideQuotes = false;
                        state = ParseState.READY;

                        // The loop's i++ then steps past the closing quote.
                        i = lastQuote;  // move the character counter to the ending quote
                    } else {    // else the value is a single word
                        if (Character.isWhitespace(c)) {    // whitespace signals end of value
                            if (q.length() > 0) {
                                attrMap.put(currentKey, q.toString());
                                clearBuilder(q);
                            }

                            // reset state
                            currentKey = "";
                            state = ParseState.READY;
                            break;
                        } else {
                            q.append(c);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        
        // store a trailing unquoted value that was not followed by whitespace
        if (!currentKey.equals("") && q.length() > 0) {
            // For example, a line ending in type=stream stores type as "stream" here.
            attrMap.put(currentKey, q.toString());
            clearBuilder(q);
        }

        return attrMap;
    }

    /**
     * Header fields use the same lookup as tracks, so name may also arrive as tvg-name or
     * name-tvg; absent fields stay null.
     */
    public final PlaylistHeader parseHeader(String headerLine) {
        Map<String, String> attrMap = parseAttributes(headerLine);
        PlaylistHeader header = new PlaylistHeader();

        header.name = lookupAttribute(attrMap, "name");
        header.type = lookupAttribute(attrMap, "type");
        header.dlnaExtras = lookupAttribute(attrMap, "dlna_extras");
		header.plugin = lookupAttribute(attrMap, "plugin");

        return header;
    }

    /**
     * The name comes only from text after the first attribute-level comma. Integer.parseInt throws
     * on a null or non-numeric duration, so such a track keeps -1.
     */
    public final Channel parseTrackInfo(String trackLine) {
        Map<String, String> attrMap = parseAttributes(trackLine);
        Channel track = new Channel();

        track.name = lookupAttribute(attrMap, "channel_name");

        int duration = -1;
        try {
            String durationParam = lookupAttribute(attrMap, "duration");
            duration = Integer.parseInt(durationParam);
        } catch (Exception e) {
            // keep -1 when there is no numeric value
        }
        track.duration = duration;

        track.logo = lookupAttribute(attrMap, "logo");
        // The group is read from group-title, tvg-group-title or group-title-tvg, and
        // TrackCollector groups tracks by it.
        track.group = lookupAttribute(attrMap, "group-title");
        track.type = lookupAttribute(attrMap, "type");
        track.dlnaExtras = lookupAttribute(attrMap, "dlna_extras");
		track.plugin = lookupAttribute(attrMap, "plugin");

        return track;
    }
    
    /**
     * Only a line after an #EXTINF sets a url, and with several such lines the last one wins.
     * Lines before any #EXTINF are ignored, since pendingTrack is null then.
     */
    public final void applyUrl(String url) {
        if (pendingTrack != null) {
            if (!"http://0.0.0.0:1234".equals(url)) {
                pendingTrack.url = url.trim();
            }
        }
    }

    /**
     * Returns the value of the first child of the first element with that tag anywhere under
     * element; for example, <title>News</title> gives "News". A missing tag or an empty element
     * throws inside the try, which turns into null.
     */
    public static String getXmlText(String tagName, Element element) {
        try {
            Node node = element.getElementsByTagName(tagName).item(0);
            return node.getChildNodes().item(0).getNodeValue();
        }
        catch (Exception e) {
            return null;
        }
    }

    // look up key, "tvg-" + key or key + "-tvg" in the map; null if none is present
    public final String lookupAttribute(Map<String, String> attrMap, String key) {
        // With only tvg-logo present, key "logo" still finds its value on the second lookup.
        String resultValue = attrMap.get(key);
        if (resultValue == null) {
            resultValue = attrMap.get("tvg-" + key);
            if (resultValue == null) {
                resultValue = attrMap.get(key + "-tvg");
            }
        }

        return resultValue;
    }
    
    //clears a stringbuilder
    public final void clearBuilder(StringBuilder sb) {
        sb.delete(0, sb.length());
    }
    
    //trims a string or returns null if the string was null to begin with
    public final String trimOrNull(String str) {
        return (str == null) ? null : str.trim();
    }

}
