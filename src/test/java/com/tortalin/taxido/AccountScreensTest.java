package com.tortalin.taxido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortalin.AccountJobs;
import com.tortalin.Host;
import com.tortalin.taxido.activity.AirPortActivity;
import com.tortalin.taxido.activity.ChooseLoginPlanActivity;
import com.tortalin.taxido.activity.FastTravel;
import com.tortalin.taxido.activity.HistoryMainActivity;
import com.tortalin.taxido.activity.LoginActivity;
import com.tortalin.taxido.activity.MainMapNavigationActivity;
import com.tortalin.taxido.activity.VerficationActivity;

import java.util.Map;

import org.junit.Test;

public class AccountScreensTest extends AccountJobs {

    public AccountScreensTest() {
        super("09120000001", "tx1", LoginActivity.class, VerficationActivity.class, ChooseLoginPlanActivity.class);
    }

    @Test
    public void knownPhoneLogsInAndLaterStartsSkipTheForm() {
        // The user's name comes from the login reply, and the phone is stored in the "email"
        // field.
        login(phone);
        opened(MainMapNavigationActivity.class);
        assertEquals(phone, Host.posted("login").get(0).get("phone"));
        Map<String, String> user = db.getUserDetails();
        assertEquals("Sara", user.get("name"));
        assertEquals(phone, user.get("email"));
        assertEquals("tx1", user.get("uid"));
        // A later start finishes without inflating the form, so the phone field is absent.
        LoginActivity again = Host.start(LoginActivity.class, null);
        assertNull(again.findViewById(R.id.login_phone_edt));
        assertTrue(again.isFinishing());
        opened(MainMapNavigationActivity.class);
    }

    @Test
    public void mapButtonsOpenAirportFastTravelAndHistory() {
        // The map is opened here without any login.
        MainMapNavigationActivity map = Host.start(MainMapNavigationActivity.class, null);
        map.findViewById(R.id.main_airport_btn).performClick();
        opened(AirPortActivity.class);
        map.findViewById(R.id.main_fast_travel_btn).performClick();
        opened(FastTravel.class);
        map.findViewById(R.id.main_history_btn).performClick();
        opened(HistoryMainActivity.class);
    }
}
