/*
 * Runs WallPresenter against a local content server, recording every listener callback as a string
 * to check order and contents. Pages hold 3 items; the tests walk through a full page, a short
 * page, an empty page, a stopped server, a cached first page on a new presenter, and an unknown
 * list answered with 404.
 */
package com.common.wallpaper.module.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.common.wallpaper.module.data.WallpaperInfo;
import com.lantavel.common.remotemodule.core.network.RemoteUrlFactory;

import localserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallPresenterTest {
    @Rule
    public final ContentServerRule mServer = new ContentServerRule();

    /** Records what the presenter reports, in order. */
    static class Recorder implements WallPresenter.LoadDataListener {
        /**
         * Holds names such as "set3" or "success(cache)", so a whole sequence can be compared as
         * one string.
         */
        final List<String> events = new ArrayList<String>();
        final List<WallpaperInfo> shown = new ArrayList<WallpaperInfo>();

        public void loadingData() { events.add("loading"); }
        public void loadDataError() { events.add("error"); }
        public void loadDataSuccess(boolean isCache) { events.add("success" + (isCache ? "(cache)" : "")); }
        /**
         * setData replaces and addData appends, so shown always mirrors what the screen holds.
         */
        public void setData(ArrayList<WallpaperInfo> infos) { shown.clear(); shown.addAll(infos); events.add("set" + infos.size()); }
        public void addData(ArrayList<WallpaperInfo> infos) { shown.addAll(infos); events.add("add" + infos.size()); }

        /**
         * Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each time so
         * callbacks posted to it actually run.
         */
        void await(String event) throws InterruptedException {
            for (int i = 0; i < 200 && !events.contains(event); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(events + " lacks " + event, events.contains(event));
        }
    }

    private static WallPresenter presenter(String wallId, Recorder recorder) {
        WallPresenter presenter = new WallPresenter(RuntimeEnvironment.getApplication());
        presenter.setmWallId(wallId);
        // Page size 3: page 1 fills as "set3", page 2 adds 2 more for 5 in all, page 3 is empty.
        presenter.setmPageItemNum(3);
        presenter.setmLoadDataListener(recorder);
        return presenter;
    }

    @Test
    public void pagesLoadFromTheServerUntilThereAreNoMore() throws Exception {
        Recorder recorder = new Recorder();
        WallPresenter presenter = presenter("sms_wallpaper", recorder);
        presenter.startLoadData();
        recorder.await("set3");
        // No "(cache)" mark here because nothing has been cached yet on this first load.
        assertEquals("[loading, set3, success]", recorder.events.toString());
        assertEquals("wall.default", recorder.shown.get(0).getmPackage());
        // With no SIM, the requests carry the locale's country.
        String url = RemoteUrlFactory.assembleGetThemeListUrl("sms_wallpaper", 1, 3);
        assertTrue(url, url.contains("country=US"));

        presenter.nextLoadData();
        // Page 2 appends 2 items: 3 + 2 gives the 5 checked next.
        recorder.await("add2");
        assertEquals(5, recorder.shown.size());

        // Page 3 is empty: an error, and the next try asks for page 3 again.
        presenter.nextLoadData();
        recorder.await("error");
        // An empty page also shows a toast telling the user the list has ended.
        assertEquals("No more wallpapers", ShadowToast.getTextOfLatestToast());
        recorder.events.clear();
        presenter.nextLoadData();
        recorder.await("error");
        // The retry of page 3 added nothing, so the count stays 5.
        assertEquals(5, recorder.shown.size());

        // With the server gone, page 3 fails and nothing cached stands in for it.
        mServer.stop();
        recorder.events.clear();
        presenter.nextLoadData();
        recorder.await("error");
        // Exactly one event: no new "loading", and no set or add, since no cached data exists for
        // page 3.
        assertEquals("[error]", recorder.events.toString());
        assertEquals(5, recorder.shown.size());
        // Destroyed before a second presenter is created for the same list.
        presenter.destroy();

        // A second screen shows the cached page 1 while the server answers.
        Thread.sleep(200);
        Recorder again = new Recorder();
        presenter("sms_wallpaper", again).startLoadData();
        again.await("success(cache)");
        // The cached page 1 fills the screen first, and success is reported with the cache flag.
        assertEquals("[loading, set3, success(cache)]", again.events.toString());
    }

    @Test
    public void aFailingServerWithNoCacheReportsAnError() throws Exception {
        Recorder recorder = new Recorder();
        // The server has no list under this id and answers 404.
        WallPresenter presenter = presenter("no_such_list", recorder);
        presenter.startLoadData();
        recorder.await("error");
        assertEquals("[loading, error]", recorder.events.toString());
        // The toast carries the HTTP status code.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("error code: 404"));

        // The page was stepped back, so the next load asks for page 1 again.
        recorder.events.clear();
        presenter.nextLoadData();
        recorder.await("error");
        // Both failures left the screen empty.
        assertEquals(0, recorder.shown.size());
    }
}
