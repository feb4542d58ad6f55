/*
 * Parses JSON through GsonUtility. fromJson2 with MediaContent.CollectionSerializer turns a mixed
 * array into MediaContent objects whose runtime class follows each item's "type" string, and a
 * type with no registered subtype raises JsonParseException. The Gson from getGson parses a
 * Preplay whose ad breaks come back sorted by start time. Truncated JSON given to fromJson2 yields
 * null instead of an exception. The @BeforeClass step builds a DiscoveryContainer once before any
 * parsing.
 */
package com.veltavo.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParseException;
import com.veltavo.DiscoveryConfig;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.GsonUtility;
import com.veltavo.api.service.Logger;
import com.veltavo.discoverygo.models.api.streams.Preplay;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.Event;
import com.veltavo.models.api.Limited;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.api.Preview;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Special;
import com.veltavo.models.api.Video;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A mixed JSON list of videos and shows, as the API sends it, parsed through GsonUtility into the
 * MediaContent runtime subtypes picked by the "type" label; a stream's preplay with its ad breaks.
 */
public class MediaContentSerializationTest
{
    /**
     * Six items in input order: episode, limited, event and preview, then series and special; the
     * first nests its show as an object with its own type.
     */
    private static final String MIXED_LIST = "["
            + "{\"id\":\"v1\",\"name\":\"Pilot\",\"type\":\"episode\",\"episodeNumber\":1,\"duration\":1260,"
            + "\"show\":{\"id\":\"s1\",\"name\":\"Gold Rush\",\"type\":\"series\"}},"
            + "{\"id\":\"v2\",\"type\":\"limited\"},"
            + "{\"id\":\"v3\",\"type\":\"event\"},"
            + "{\"id\":\"v4\",\"type\":\"preview\"},"
            + "{\"id\":\"s1\",\"name\":\"Gold Rush\",\"type\":\"series\",\"about\":\"Miners in Alaska\"},"
            + "{\"id\":\"s2\",\"type\":\"special\"}"
            + "]";

    @BeforeClass
    public static void setUpContainer()
    {
        // Built with a Logger binding and an error handler that ignores its argument; no test here
        // makes a request to the configured URL.
        new DiscoveryContainer(new DiscoveryConfig("http://localhost/unused").with(Logger.class, new CrashlyticsLogger()), e -> { });
    }

    @Test
    public void parsesEachItemAsTheSubtypeItsTypeNames()
    {
        // Copied into an ArrayList so items can be read by index in input order.
        List<MediaContent> items = new ArrayList<>(GsonUtility.fromJson2(MediaContent.CollectionSerializer.class, MIXED_LIST));

        assertEquals(6, items.size());
        assertEquals(Video.class, items.get(0).getClass());
        assertEquals(Limited.class, items.get(1).getClass());
        assertEquals(Event.class, items.get(2).getClass());
        assertEquals(Preview.class, items.get(3).getClass());
        // The type "series" gives Show and "special" gives Special, so show-like items split by
        // label too.
        assertEquals(Show.class, items.get(4).getClass());
        assertEquals(Special.class, items.get(5).getClass());

        Video episode = (Video) items.get(0);
        assertEquals(TypeEnum.EPISODE, episode.getTypeEnum());
        assertEquals(1, episode.getEpisodeNumber());
        // The episode's nested show object is parsed as well, giving id s1.
        assertEquals("s1", episode.getShow().getId());
        assertEquals("Miners in Alaska", ((Show) items.get(4)).getAbout());
        assertEquals(TypeEnum.SPECIAL, items.get(5).getTypeEnum());
    }

    @Test
    public void aPreplaysBreaksComeInTheOrderOfTheirStartTimes()
    {
        // The breaks are given out of order, midroll at 600 first and preroll at 0 second.
        String breaks = "{\"ads\":{\"breaks\":["
                + "{\"breakId\":\"midroll-600\",\"timeOffset\":600.0,\"duration\":30.0,\"position\":\"midroll\",\"type\":\"linear\",\"ads\":[],\"events\":{}},"
                + "{\"breakId\":\"preroll-0\",\"timeOffset\":0.0,\"duration\":30.0,\"position\":\"preroll\",\"type\":\"linear\",\"ads\":[],\"events\":{}}]}}";
        List<IAdBreak> adBreaks = GsonUtility.getGson().fromJson(breaks, Preplay.class).getAdBreaks();

        // getAdBreaks puts the break at 0.0 first and the one at 600.0 second, the reverse of the
        // input.
        assertEquals(0.0, adBreaks.get(0).getStartTime(), 0);
        assertEquals(600.0, adBreaks.get(1).getStartTime(), 0);
    }

    @Test(expected = JsonParseException.class)
    public void rejectsATypeWithNoRegisteredSubtype()
    {
        // "clip" has no registered subtype, so parsing throws JsonParseException.
        GsonUtility.fromJson2(MediaContent.CollectionSerializer.class, "[{\"id\":\"c1\",\"type\":\"clip\"}]");
    }

    @Test
    public void malformedJsonGivesNull()
    {
        // The JSON ends after "name":, and fromJson2 returns null for it.
        assertNull(GsonUtility.fromJson2(Show.class, "{\"id\":\"s1\",\"name\":"));
    }
}
