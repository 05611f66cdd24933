/*
 * Checks that WallDataDecoder turns a server list JSON into WallpaperInfo objects, dropping bad
 * entries, and that a colour theme JSON decodes, survives a round trip through dataToJsonStr, and
 * fails when colours are missing.
 */
package com.common.wallpaper.module.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallDataDecoderTest {

    private static String item(String pkg) {
        return "{\"title\":\"T " + pkg + "\",\"package\":\"" + pkg + "\",\"desc\":\"d\",\"rank\":\"1\",\"smallpreview\":\"http://127.0.0.1/p/" + pkg + ".png\"}";
    }

    @Test
    public void decodesTheServerListAndRejectsABadOne() throws Exception {
        ArrayList<WallpaperInfo> out = new ArrayList<WallpaperInfo>();
        // A stale entry is put in first; expecting 2 results from two items (not 3) shows decoding
        // replaces the list's contents rather than appending.
        out.add(new WallpaperInfo());
        assertTrue(WallDataDecoder.decodeSmsThemeRaw(out, new JSONObject("{\"data\":[" + item("a") + "," + item("b") + "]}")));
        assertEquals(2, out.size());
        assertEquals("b", out.get(1).getmPackage());
        assertEquals("http://127.0.0.1/p/a.png", out.get(0).getmSmallpreview());

        // An entry without "rank" is dropped and makes the result false; the good ones stay.
        String bad = "{\"title\":\"x\",\"package\":\"c\",\"desc\":\"d\",\"smallpreview\":\"s\"}";
        // The list had 2 entries before this call and ends with 1, the good "a", so the
        // replacement also happens when the result is false.
        assertFalse(WallDataDecoder.decodeSmsThemeRaw(out, new JSONObject("{\"data\":[" + item("a") + "," + bad + "]}")));
        assertEquals(1, out.size());

        // No "data": output is left as it was.
        assertFalse(WallDataDecoder.decodeSmsThemeRaw(out, new JSONObject("{\"list\":[]}")));
        assertEquals(1, out.size());
    }

    @Test
    public void themeInfoRoundTripsAndNeedsEveryColour() {
        WallpaperThemeInfo info = WallDataDecoder.getWallpaperThemeInfo("{\"action_bar_icon_color\":\"ffffff\","
                + "\"action_bar_text_color\":\"#000000\",\"list_drvider\":\"#111111\",\"pressed_bk\":\"#222222\","
                + "\"sub_text_color\":\"#333333\",\"text_color\":\"#444444\",\"title_text_color\":\"#555555\"}");
        // The stored "ffffff" comes back as "#ffffff", so a missing leading "#" is added on
        // decode.
        assertEquals("#ffffff", info.getmActionBarIconColor());
        // Encodes and decodes again; the title colour must survive unchanged.
        WallpaperThemeInfo again = WallDataDecoder.getWallpaperThemeInfo(WallDataDecoder.dataToJsonStr(info));
        assertEquals("#555555", again.getmTitleTextColor());
        // Only one of the seven colour keys is present, so decoding yields null.
        assertNull(WallDataDecoder.getWallpaperThemeInfo("{\"text_color\":\"#444444\"}"));
    }
}
