package com.tortalin.taxido;

import com.tortalin.BookingHistoryJobs;
import com.tortalin.taxido.activity.BookingTravelActivity;
import com.tortalin.taxido.activity.HistoryMainActivity;
import com.tortalin.taxido.activity.MainMapNavigationActivity;

/**
 * Runs the shared booking and history checks against this app's booking, history and map screens.
 */
public class BookingHistoryTest extends BookingHistoryJobs {

    public BookingHistoryTest() {
        super(BookingTravelActivity.class, HistoryMainActivity.class, MainMapNavigationActivity.class);
    }
}
