/*
 * Checks, outside the screen flows, the rules the screens rely on. They are the Korean date to
 * yyyymmdd conversion in two screens, how RxObservable turns a server reply into a bus event, and
 * that each image upload posts its own result. They also cover the codes ScreenShot reports and
 * how a photo is resized. Private methods are reached through reflection. Bus output is captured
 * by registering a collector on BusProvider's instance and unregistering it in finally. Results
 * arrive asynchronously, so the tests wait for them before asserting.
 */
package com.rendanix.dautomallsellcontract;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.BusProvider;
import com.rendanix.dautomallsellcontract.util.SendImage;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;

/** 화면들이 기대는 규칙: 날짜 바꾸기, 서버 답 나누기, 이미지 업로드 결과, 화면 저장, 사진 줄이기 */
public class RulesTest extends AppTestBase {

    /**
     * Calls the private dateFormating on an activity from buildActivity without starting it, so
     * neither a layout nor the lifecycle is involved.
     */
    static String dateFormating(Class<? extends Activity> type, String date) throws Exception {
        Method method = type.getDeclaredMethod("dateFormating", String.class);
        method.setAccessible(true);
        return (String) method.invoke(Robolectric.buildActivity(type).get(), date);
    }

    @Test
    public void dateFormatingPadsMonthAndDayAndKeepsTheEmptyDateAsZero() throws Exception {
        // Each screen declares its own dateFormating, so both are run against the same cases.
        for (Class<? extends Activity> type : Arrays.asList(Act4_MainContract.class, Act5_CheckCar.class)) {
            // Month and day get a leading zero, so 2027년 1월 5일 becomes 20270105, and the
            // empty-date string from resources becomes 0.
            assertEquals("20270105", dateFormating(type, "2027년 1월 5일"));
            assertEquals("20261231", dateFormating(type, "2026년 12월 31일"));
            assertEquals("0", dateFormating(type, app.getString(R.string.input_contractDate_empty)));
        }
    }

    /** 버스에 실린 것을 모으는 구독자 */
    static Object collector(List<HashMap<String, ArrayList>> events) {
        // Otto finds the @Subscribe method on this anonymous object when it is registered, and
        // each event's map is appended in the order it arrives.
        return new Object() {
            @Subscribe
            public void onBusEvent(BusEvent event) {
                events.add(event.object);
            }
        };
    }

    @Test
    public void replyIsPassedWholeOnRtnOrErrorAndSplitIntoTableRowsOtherwise() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<HashMap<String, ArrayList>> events = new ArrayList<>();
        Object listener = collector(events);
        HashMap<String, String> keys = new HashMap<>();
        keys.put("sA", "");
        keys.put("sB", "");
        ArrayList<String> object = new ArrayList<>(Arrays.asList("전달"));
        BusProvider.getInstance().register(listener);
        try {
            // A reply under the key rtn or error is posted whole, as a one-element list holding a
            // map with the key STRING.
            RxObservable.ExecuteObservable(Observable.just("<rtn>NO</rtn>"), keys, "rtn", null, screen);
            waitUntil("rtn", () -> events.size() == 1);
            RxObservable.ExecuteObservable(Observable.just("ERROR"), keys, "error", null, screen);
            waitUntil("error", () -> events.size() == 2);
            // Otherwise both the Table and Table1 elements become rows holding every requested
            // key. A missing key gives an empty string, the unrequested sC is dropped and values
            // are trimmed, so " 1 " becomes "1". The extra list comes back under the key plus
            // _object.
            RxObservable.ExecuteObservable(Observable.just("<NewDataSet><Table><sA> 1 </sA><sC>x</sC></Table>"
                    + "<Table1><sB>2</sB></Table1></NewDataSet>"), keys, "rows", object, screen);
            waitUntil("rows", () -> events.size() == 3);
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
        assertEquals("[{STRING=<rtn>NO</rtn>}]", events.get(0).get("rtn").toString());
        assertEquals("[{STRING=ERROR}]", events.get(1).get("error").toString());
        List<HashMap<String, String>> rows = events.get(2).get("rows");
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0).get("sA"));
        assertEquals("", rows.get(0).get("sB"));
        assertEquals("", rows.get(1).get("sA"));
        assertEquals("2", rows.get(1).get("sB"));
        assertEquals(object, events.get(2).get("rows_object"));
    }

    @Test
    public void eachImageUploadReportsItsOwnResult() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<HashMap<String, ArrayList>> events = new ArrayList<>();
        Object listener = collector(events);
        AtomicBoolean failed = new AtomicBoolean();
        PublishSubject<String> endOfFailed = PublishSubject.create();
        BusProvider.getInstance().register(listener);
        try {
            // The failed upload emits -1 at once, but its stream stays open until endOfFailed
            // completes.
            RxObservable.ExecuteObservableImage(Observable.just("-1").doOnNext(r -> failed.set(true))
                    .concatWith(endOfFailed), "failed", screen);
            waitUntil("실패 답", failed::get);
            // The pause and settle give an early posting of the failed reply a chance to appear
            // before the second upload starts.
            Thread.sleep(100);
            settle();
            // The second upload's 0 must be posted first and -1 only after the first stream
            // completes, so each upload reports on its own rather than in start order.
            RxObservable.ExecuteObservableImage(Observable.just("0"), "sent", screen);
            waitUntil("성공한 업로드", () -> events.size() == 1);
            endOfFailed.onComplete();
            waitUntil("실패한 업로드", () -> events.size() == 2);
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
        assertEquals("[{STRING=0}]", events.get(0).get("sent").toString());
        assertEquals("[{STRING=-1}]", events.get(1).get("failed").toString());
    }

    @Test
    public void screenShotReplacesAnOldFileAndReportsFailuresAsMinusOne() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(screen.getCacheDir(), "shots");
        folder.mkdirs();
        File png = new File(folder, "a.png");
        // a.png starts out holding text, so decoding a 40-pixel-wide image from it later proves
        // the capture replaced it.
        Files.write(png.toPath(), "old".getBytes());
        View view = new View(screen);
        // Laying the view out at 40 by 30 gives it a size to draw.
        view.layout(0, 0, 40, 30);
        List<Integer> results = new ArrayList<>();
        // The callback gets code 1 for this save, -1 when the folder path is really a file, and -1
        // for a view that was never laid out.
        new ScreenShot(screen, (code, name) -> results.add(code), 1, folder.getPath(), "a.png").ScreenShot(view);
        waitUntil("저장", () -> results.size() == 1);
        new ScreenShot(screen, (code, name) -> results.add(code), 1, png.getPath(), "b.png").ScreenShot(view);
        waitUntil("저장 실패", () -> results.size() == 2);
        new ScreenShot(screen, (code, name) -> results.add(code), 1, folder.getPath(), "c.png").ScreenShot(new View(screen));
        waitUntil("크기 없는 화면", () -> results.size() == 3);
        assertEquals(Arrays.asList(1, -1, -1), results);
        assertEquals(40, BitmapFactory.decodeFile(png.getPath()).getWidth());
    }

    @Test
    public void resizedPhotoKeepsItsShape() {
        File folder = new File(app.getCacheDir(), "resize");
        // A 1600 by 900 bitmap comes out 720 by 405: the shape is kept, since 900 × 720 / 1600 =
        // 405.
        SendImage.createThumbnail(Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888), folder.getPath(), "car.jpg", 90);
        Bitmap resized = BitmapFactory.decodeFile(new File(folder, "car.jpg").getPath());
        assertEquals(720, resized.getWidth());
        assertEquals(405, resized.getHeight());
    }
}
