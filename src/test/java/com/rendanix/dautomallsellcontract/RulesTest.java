package com.rendanix.dautomallsellcontract;

import android.app.Activity;

import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;

/** 화면들이 기대는 규칙: 날짜 바꾸기, 서버 답 나누기 */
public class RulesTest extends AppTestBase {

    static String dateFormating(Class<? extends Activity> type, String date) throws Exception {
        Method method = type.getDeclaredMethod("dateFormating", String.class);
        method.setAccessible(true);
        return (String) method.invoke(Robolectric.buildActivity(type).get(), date);
    }

    @Test
    public void dateFormatingPadsMonthAndDayAndKeepsTheEmptyDateAsZero() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(Act4_MainContract.class, Act5_CheckCar.class)) {
            assertEquals("20270105", dateFormating(type, "2027년 1월 5일"));
            assertEquals("20261231", dateFormating(type, "2026년 12월 31일"));
            assertEquals("0", dateFormating(type, app.getString(R.string.input_contractDate_empty)));
        }
    }

    @Test
    public void replyIsPassedWholeOnRtnOrErrorAndSplitIntoTableRowsOtherwise() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<HashMap<String, ArrayList>> events = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onBusEvent(BusEvent event) {
                events.add(event.object);
            }
        };
        HashMap<String, String> keys = new HashMap<>();
        keys.put("sA", "");
        keys.put("sB", "");
        ArrayList<String> object = new ArrayList<>(Arrays.asList("전달"));
        BusProvider.getInstance().register(listener);
        try {
            RxObservable.ExecuteObservable(Observable.just("<rtn>NO</rtn>"), keys, "rtn", null, screen);
            waitUntil("rtn", () -> events.size() == 1);
            RxObservable.ExecuteObservable(Observable.just("ERROR"), keys, "error", null, screen);
            waitUntil("error", () -> events.size() == 2);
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
}
