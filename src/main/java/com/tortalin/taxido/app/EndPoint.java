/*
 * Holds the server base address and the full address of each server script. Every script address
 * except URL_GET_PRICE is built once, when the class loads, by joining SERVER_URL, SERVER_FOLDER
 * and a script name. The helper tasks read these static fields directly: InsertUserDataToServer
 * posts to URL_INSERT_DATA, InsertUserReserveToServer to URL_INSERT_RESERVE and
 * SendPushNotification to URL_PUSH_NOTIF.
 */
package com.tortalin.taxido.app;

public class EndPoint {
    public static String SERVER_CITY = "chabahar/";
    /**
     * SERVER_URL ends with a slash, and each script name below starts with one, so the result is
     * SERVER_URL + "app" + "/login.php", with no doubled or missing separators.
     */
    public static String SERVER_URL = "http://city.taxi-service.example/";
    /**
     * Static initializers run in textual order. SERVER_URL and SERVER_FOLDER must stay declared
     * above the fields that use them, because a simple-name forward reference in an initializer
     * does not compile.
     */
    public static String SERVER_FOLDER = "app";
    /**
     * Each address is computed only once. Because these fields are not final, a later assignment
     * to SERVER_URL or SERVER_FOLDER leaves the addresses already built unchanged.
     */
    public static String URL_LOGIN = SERVER_URL.concat(SERVER_FOLDER + "/login.php");
    public static String URL_REGISTER = SERVER_URL.concat(SERVER_FOLDER + "/register.php");
    public static String URL_DELETE_DATA = SERVER_URL.concat(SERVER_FOLDER + "/DeleteData.php");
    public static String URL_INSERT_DATA = SERVER_URL.concat(SERVER_FOLDER + "/SendToServer.php");
    public static String URL_INSERT_RESERVE = SERVER_URL.concat(SERVER_FOLDER + "/ReserveToServer.php");
    public static String URL_SHOW_CAR = SERVER_URL.concat(SERVER_FOLDER + "/ShowOnlineCar.php");
    public static String URL_CANCEL_NOTIF = SERVER_URL.concat(SERVER_FOLDER + "/SendCancelNotif.php");
    public static String URL_PUSH_NOTIF = SERVER_URL.concat(SERVER_FOLDER + "/SendPushNotifDriver.php");
    public static String URL_UPDATE_USER = SERVER_URL.concat(SERVER_FOLDER + "/UpdateUserStatus.php");
    /**
     * Unlike its neighbours, this address is a fixed literal rather than being built from
     * SERVER_URL and SERVER_FOLDER, so changing the base address does not affect it.
     */
    public static String URL_GET_PRICE = "http://city.taxi-service.example/prices";
    public static String URL_SEND_CONTACT = SERVER_URL.concat(SERVER_FOLDER + "/SendContactUs.php");
    public static String URL_GET_OFFER = SERVER_URL.concat(SERVER_FOLDER + "/GetOffer.php");
    public static String URL_AIRPORT_PRICE = SERVER_URL.concat(SERVER_FOLDER + "/GetAirPort.php");
    public static String URL_SEND_LOG_CALL = SERVER_URL.concat(SERVER_FOLDER + "/SendCallLog.php");
    public static String URL_GET_TOURISM = SERVER_URL.concat(SERVER_FOLDER + "/GetTourism.php");
    public static String URL_UPDATE_TRAVEL = SERVER_URL.concat(SERVER_FOLDER + "/UpdateUserTravel.php");
    public static String URL_GET_USER_RATE = SERVER_URL.concat(SERVER_FOLDER + "/GetUserRate.php");
    public static String URL_GET_FAST_TRAVEL = SERVER_URL.concat(SERVER_FOLDER + "/GetFastcode.php");
    public static String URL_SEND_RATE = SERVER_URL.concat(SERVER_FOLDER + "/SendRate.php");
    public static String URL_SEND_SELL = SERVER_URL.concat(SERVER_FOLDER + "/SendSell.php");
    public static String URL_GET_RATING = SERVER_URL.concat(SERVER_FOLDER + "/GetRate.php");
    public static String URL_USER_CANCEL = SERVER_URL.concat(SERVER_FOLDER + "/SendCancel.php");
    public static String URL_GET_CURRENT_TRV = SERVER_URL.concat(SERVER_FOLDER + "/GetCurrentTravel.php");
    public static String URL_UPDATE_TRAVEL_STATUS = SERVER_URL.concat(SERVER_FOLDER + "/UpdateCurrentTravel.php");
    public static String URL_DELETE_TRAVEL = SERVER_URL.concat(SERVER_FOLDER + "/DeleteCurrentTravel.php");
    public static String URL_SEND_SMS = SERVER_URL.concat(SERVER_FOLDER + "/SendSms.php");

}
