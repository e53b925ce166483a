package com.tortalin.taxido;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.Host;
import com.tortalin.taxido.activity.AirPortActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AirPortTest {

    private AirPortActivity airport;
    private ListView list;

    @Before
    public void setUp() {
        Host.freshServer();
    }

    private void start() {
        airport = Host.start(AirPortActivity.class, new Intent());
        list = airport.findViewById(R.id.airport_lv);
    }

    /**
     * sweep picks the tab: "0" rows appear under the first tab and "1" rows under the second, with
     * source and destination swapped.
     */
    private static void addRow(String sweep, String name, String phone) {
        Host.server().addRow("airport", "sweep", sweep, "id", name, "drivername", name, "drivercode", "7",
                "drivercar", "Pride", "price", "150", "date", "1403/2/15", "phone", phone);
    }

    /**
     * A null convertView makes the adapter build a fresh row. Every text is followed by '|', e.g.
     * "Karim|150 هزار تومان|...|".
     */
    private String shown(int position, int... ids) {
        View item = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(((TextView) item.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    private void awaitRows(int count) {
        // The adapter stays null until the first load finishes.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private void tap(int position) {
        // The row id passed to the click is its position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void listsBothDirectionsReloadsAndDials() {
        addRow("0", "Karim", "09150000001");
        addRow("1", "Reza", "09150000002");
        start();
        // The first tab lists only sweep "0" rows, so Reza is not counted.
        awaitRows(1);
        int[] ids = {R.id.airport_drivername_tv, R.id.airport_price_tv, R.id.airport_source_tv, R.id.airport_dest_tv};
        assertEquals("Karim|150 هزار تومان|چابهار|فرودگاه|", shown(0, ids));

        ViewGroup navigation = airport.findViewById(R.id.navigation);
        navigation.getChildAt(1).performClick();
        awaitRows(1);
        assertEquals("Reza|150 هزار تومان|فرودگاه|چابهار|", shown(0, ids));
        TextView notice = airport.findViewById(R.id.airport_monitor);
        assertEquals("ما در محوطه فرودگاه منتظر شما هستیم ", notice.getText().toString());
        navigation.getChildAt(0).performClick();
        // Both tabs hold one row each, so the wait checks the content rather than the count.
        Host.await(() -> list.getAdapter() != null && shown(0, ids).startsWith("Karim"));
        assertEquals(airport.getString(R.string.airport_deatil), notice.getText().toString());

        addRow("0", "Hamid", "09150000003");
        View pull = airport.findViewById(R.id.airport_pulltoref);
        // A drag from y=10 to y=200 (190 px) triggers the refresh. All three events share one
        // timestamp.
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 200, 0));
        // Hamid is appended after Karim, so position 1 below dials Hamid's phone.
        awaitRows(2);

        tap(1);
        Intent dial = Host.nextActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:09150000003", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void nullPhoneAndMissingFieldShowErrors() {
        // The phone is the text "null", and tapping the row must show the call error toast.
        addRow("0", "Karim", "null");
        // This row lacks drivercar, price, date and phone, so loading the second tab must end in a
        // parsing error toast.
        Host.server().addRow("airport", "sweep", "1", "id", "9", "drivername", "Reza");
        start();
        awaitRows(1);
        tap(0);
        assertEquals("خطا در برقراری تماس !", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) airport.findViewById(R.id.navigation)).getChildAt(1).performClick();
        Host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Json parsing error: "));
    }
}
