package com.tortalin.TaxTapPassenger;

import com.tortalin.BookingHistoryJobs;
import com.tortalin.TaxTapPassenger.activity.BookingTravelActivity;
import com.tortalin.TaxTapPassenger.activity.HistoryMainActivity;
import com.tortalin.TaxTapPassenger.activity.MainMapNavigationActivity;

/**
 * Runs the shared booking and history checks against this app's booking, history and map screens.
 */
public class BookingHistoryTest extends BookingHistoryJobs {

    public BookingHistoryTest() {
        super(BookingTravelActivity.class, HistoryMainActivity.class, MainMapNavigationActivity.class);
    }
}
