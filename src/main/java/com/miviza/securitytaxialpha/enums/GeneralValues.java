/*
 * Named constants that each hold a string, an integer or nothing, depending on which constructor
 * built them. getString and getInteger return null when the constant has no value of that kind:
 * USER_EMAIL gives "user_email" and null, while REQUEST_CODE_LOGIN_FACEBOOK gives null and 10.
 * Valueless constants such as POST are used by name: HttpServiceSimple sends method.toString() as
 * the HTTP method, and FacebookActivity passes FACEBOOK_READY_AUTH itself as an intent extra.
 */
package com.miviza.securitytaxialpha.enums;

public enum GeneralValues {

    //http methods and response kinds of the http services
    POST,
    RESPONSE_BITMAP,

    //scaling logic of ScalingUtilities
    FIT,

    //name of the preferences file and keys stored in it
    SECURITYTAXY_PREFS("securitytaxy_prefs"),
    /**
     * The keys below are looked up in the SECURITYTAXY_PREFS file, which FacebookActivity opens in
     * private mode. The same USER_* strings also name intent extras.
     */
    REQUIRE_RESET_DATA("require_reset_data"),
    USER_TOKEN("user_token"),
    USER_EMAIL("user_email"),
    USER_PASS("user_pass"),
    USER_ID_APP("user_id_app"),
    USER_ID_FACEBOOK("user_id_facebook"),
    USER_SESSION_FACEBOOK("user_session_facebook"),
    USER_FIRST_NAME("user_first_name"),
    USER_SECOND_NAME("user_second_name"),
    USER_GENDER("user_gender"),
    USER_MOBILE_NUMBER("user_mobile_number"),
    /**
     * As an extra from FacebookActivity it carries d/M/yyyy, so a Graph 03/07/1990 becomes
     * 7/3/1990, or empty text when the birthday does not parse.
     */
    USER_BORN_DATE("user_born_date"),
    USER_SIGNUP_COMPLETE("user_signup_complete"),
    USER_COUNTRY_ID_SELECTED("user_country_id_selected"),
    USER_COUNTRY_NAME_SELECTED("user_country_name_selected"),
    USER_CITY_ID_SELECTED("user_city_id_selected"),
    USER_CITY_NAME_SELECTED("user_city_name_selected"),
    USER_ANGEL_ACTIVE_1("user_angel_active_1"),
    USER_ANGEL_ACTIVE_2("user_angel_active_2"),
    /**
     * A prefix, not a full key: AngelSecurity appends its innerId, so angel 2 is written to the
     * file angel_serialized_2.
     */
    ANGEL_SERIALIZED("angel_serialized_"),
    /**
     * Built without a string, so getString() returns null here and for the other valueless
     * constants.
     */
    GOOGLE_GCM_RECEIVE_ID,
    GOOGLE_GCM_SAVED_IN_SERVER,
    TWITTER_KEY_OAUTH_TOKEN("twitter_key_oauth_token"),
    TWITTER_KEY_OAUTH_SECRET("twitter_key_oauth_secret"),
    TWITTER_READY_AUTH("twitter_ready_auth"),
    TWITTER_POST_ACTIVATED("twitter_post_activated"),
    /**
     * When no caller waits for a result, FacebookActivity stores under this key whether the
     * sign-in returned a profile.
     */
    FACEBOOK_READY_AUTH("facebook_ready_auth"),
    FACEBOOK_POST_ACTIVATED("facebook_post_activated"),
    SHOWCASE_START_HOME("showcase_start_home"),
    SHOWCASE_START_PITS("showcase_start_pits"),
    SHOWCASE_START_MY_MAP("showcase_start_my_map"),
    SHOWCASE_START_MONITOR("showcase_start_monitor"),

    //keys of intent extras
    FB_ACTION,
    TAXIMETER_USED,
    VAL_SPONSOR_SPLASH_IMG,
    SERIALIZABLE_MONITOR("serializable_monitor"),
    VAL_CAB_ID("val_cab_id"),
    VAL_ROUTE_TOKEN("token_ruta"),
    VAL_START_ASK_REQUEST("val_start_ask_request"),
    VAL_TYPE_SIGNUP_FACEBOOK("val_type_signup_facebook"),
    /**
     * Its value can be a GeneralValues constant itself, as when FacebookActivity sends
     * FACEBOOK_READY_AUTH; enums are Serializable, so that extra can travel in the intent.
     */
    VAL_ON_NEW_INTENT_FROM("val_on_new_intent_from"),
    VAL_NAME_TO_MONITOR("val_name_to_monitor"),
    VAL_USER_REQUEST_OBJ("val_user_request_obj"),
    VAL_PUBLIC_STATE("val_public_state"),
    VAL_MESSAGE_FROM_SOCKET("val_message_from_socket"),

    //actions of the app's broadcasts
    VAL_BROADCAST_INTENT_NOTIFY("com.miviza.securitytaxialpha.NOTIFY"),
    /**
     * Broadcast actions are spelled out in full under the app's package name, so a receiver must
     * match the exact string.
     */
    VAL_BROADCAST_INTENT_NOTIFY_HOME("com.miviza.securitytaxialpha.NOTIFY_HOME"),
    VAL_BROADCAST_INTENT_GPS("com.miviza.securitytaxialpha.GPS"),

    //facebook actions
    FB_LOGIN_SIGNUP,

    //request codes, dialog ids and notification ids
    REQUEST_CODE_LOGIN_FACEBOOK(10),
    /**
     * The codes 10 to 18 are all different, so a result handler can tell them apart. Dialog ids 1
     * to 3 and the notification id 1 form their own separate ranges.
     */
    REQUEST_CODE_OPEN_SPONSOR_SPLASH(11),
    REQUEST_CODE_SIGNUP_SUCESS(12),
    VAL_CODE_START_FROM_WELCOME(13),
    VAL_CODE_START_NEW_ROUTE(14),
    VAL_CODE_REQUEST_SEARCH_FOR_MONITOR(15),
    VAL_CODE_SEARCH_MONITOR_FROM_MAP(16),
    VAL_CODE_PICK_CONTACT(17),
    VAL_CODE_FROM_NOTIFICATION_BAR(18),
    DIALOG_ID_SELECT_BIRTHDAY(1),
    DIALOG_TELEPHONE_HINT(2),
    DIALOG_TERMS_SIGNUP(3),
    VAL_NOTIFY_MONITOR_REQUEST(1),

    //user data
    VAL_GENDER_MALE("M"),
    /**
     * FacebookActivity maps the Graph gender to these values, and to empty text for any other
     * gender.
     */
    VAL_GENDER_FEMALE("F"),
    VAL_USER_DEVICE_ANDROID("android"),
    VAL_NUMBER_LENGTH_COL(10),
    VAL_TYPE_SIGNUP_MANUAL,

    //taximeter of Bogota, in pesos and units
    VAL_CURRENCY("$"),
    VAL_UNIT_TAXIM_BOGOTA(80),
    VAL_MIN_UNITS_BOGOTA(50),
    VAL_MIN_PRICE_BOGOTA(4000),
    VAL_TAX_SUNDAY_BOGOTA(1900),
    VAL_TAX_TELEPHONE_BOGOTA(700),
    VAL_TAX_TERMINAL_BOGOTA(700),
    VAL_TAX_AIRPORT_BOGOTA(3900),
    VAL_TAXIMETER_BOGOTA_ON,
    VAL_TAXIMETER_OFF,

    //states of the route
    VAL_STATE_ROUTE_1(1),
    VAL_STATE_ROUTE_2(2),
    VAL_STATE_ROUTE_3(3),
    VAL_STATE_ROUTE_4(4),
    VAL_SLEEP_THREAD_UI_DANGER(4000),

    //socket server, its events and the keys of their data
    URL_SOCKET_URL_PORT("http://www.app-backend.example:8080"),
    /**
     * If the address above is given to IOSocket as its url, it must begin with http, since
     * IOSocket swaps that prefix for ws.
     */
    SOCKET_EVENT_START_ROUTE("start_route"),
    SOCKET_EVENT_MONITOR_START("monitor_start"),
    SOCKET_EVENT_REPORT_GPS("report_gps"),
    SOCKET_EVENT_FINISH_ROUTE("finish_route"),
    SOCKET_EVENT_UPDATE_USERS("update_users"),
    SOCKET_VAL_MONITOR_LIST("monitors"),
    SOCKET_VAL_FINISH_ARRIVE_ROUTE(1),
    SOCKET_VAL_FINISH_CANCEL_ROUTE(2),
    SOCKET_VAL_FINISH_TIME_OUT_ROUTE(3),
    VAL_TOKEN("token"),
    VAL_LATITUDE("latitude"),
    VAL_LONGITUDE("longitude"),
    VAL_STATE("state"),
    VAL_TIMESTAMP("timestamp"),
    VAL_REASON("reason"),

    //public states of the routes
    STATE_PUBLIC_SEND_NO_ONE_MONITOR,
    STATE_PUBLIC_SEND_ONE_MONITOR,
    STATE_PUBLIC_SEND_MONITOR_MORE,
    STATE_PUBLIC_SEND_RECONNECTING,
    STATE_PUBLIC_SEND_START_CANCELED,
    STATE_PUBLIC_SEND_START_CONFIRM,
    STATE_PUBLIC_TIME_OUT_FROM_SERVER,
    STATE_PUBLIC_TIME_OUT_LOCAL,
    STATE_PUBLIC_CONNECTING_SERVICE,
    STATE_PUBLIC_SERVICE_CONNECTED,
    STATE_PUBLIC_MONITORING,
    STATE_PUBLIC_CONNECT_LOST_SEARCHING_NETWORK,
    STATE_PUBLIC_ERROR_IN_SERVICE,
    STATE_PUBLIC_FALSE_START_MONITORING_ACK,
    STATE_PUBLIC_USER_FINISH_ARRIVE,
    STATE_PUBLIC_USER_FINISH_CLOSE,
    PUBLIC_COLOR_YELLOW,
    PUBLIC_COLOR_PURPLE,

    //results of saving the pits
    INDICATE_SAVE_PITS_NO_STARTED,
    INDICATE_SAVE_PITS_SUCCESS,
    INDICATE_SAVE_PITS_SOME_FAIL,
    INDICATE_SAVE_PITS_ALL_FAILED,

    //navigation between screens and dialogs
    VAL_NAVIGATION_ROOT,
    VAL_NAVIGATION_CLOSE_DIALOG,
    VAL_NAVIGATION_HOME_TERMS,
    VAL_NAVIGATION_HOME_SPONSORS,
    VAL_NAVIGATION_PITS_SEARCH_RESULT,
    VAL_NAVIGATION_DIALOG_SEL_PHONE,
    VAL_NAVIGATION_SEARCH_MONITOR_RESULT,
    VAL_NAVIGATION_GO_TO_HOME,
    VAL_NAVIGATION_GO_TO_MAP,
    VAL_NAVIGATION_GO_TO_FRIENDS,
    VAL_NAVIGATION_GO_TO_MONITOR,
    VAL_NAVIGATION_GO_TO_QUALIF,
    VAL_NAVIGATION_GO_TO_FINISH,
    VAL_NAVIGATION_FINISH_QUALIF,
    VAL_NAVIGATION_CANCEL_EXIT_QUALIF,
    VAL_CLOSE_REAR_ONLY,
    VAL_CLOSE_REAR_SIGNOUT,
    VAL_CLOSE_REAR_SPONSORS,
    VAL_CLOSE_REAR_TERMS,

    //steps of the tutorials
    SHOWCASE_HOME_PITS,
    SHOWCASE_HOME_MONITOR,
    SHOWCASE_HOME_NEW_ROUTE,
    SHOWCASE_PITS_ANGEL,
    SHOWCASE_MY_ROUTE_MY_STATE,
    SHOWCASE_MY_ROUTE_RED_BUTTON,
    SHOWCASE_MY_ROUTE_ASK_MONITOR,
    SHOWCASE_MY_ROUTE_ARRIVE,
    SHOWCASE_MONITOR_STATE,
    SHOWCASE_MONITOR_CALL,

    //google analytics
    TRACK_ANALYTICS_CATEG_REGISTER("register"),
    TRACK_ANALYTICS_CATEG_SPONSOR("sponsor"),
    TRACK_ANALYTICS_CATEG_HOME("home"),
    TRACK_ANALYTICS_CATEG_PITS("pits"),
    TRACK_ANALYTICS_CATEG_NEW_ROUTE("new_route"),
    TRACK_ANALYTICS_CATEG_MONITOR("monitor"),
    TRACK_ANALYTICS_ACTION_BUTTON_PRESS("button_press"),
    TRACK_ANALYTICS_ACTION_USER_ON_SCREEN("user_on_screen"),
    TRACK_ANALYTICS_ACTION_PAUSE_ACTIVITY("pause_activity"),
    TRACK_ANALYTICS_ACTION_RESUME_ACTIVITY("resume_activity"),

    //accounts of the outside services
    ADS_ID("ads-placeholder-id"),
    GOOGLE_PROYECT_ID("000000000000"),
    TWITTER_CONSUMER_KEY("consumer-key-placeholder"),
    TWITTER_CONSUMER_SECRET("consumer-secret-placeholder"),
    TWITTER_SCHEMA("securitytaxi-twitter://callback"),
    TWITTER_KEY_OAUTH_VERIFIER("oauth_verifier"),

    //font of the taximeter and the public states
    FONT_PATH("fonts/DejaVuSansMono-Bold.ttf");

    /**
     * Leaves both values null.
     */
    private GeneralValues(){

    }

    /**
     * Sets only the string; getInteger stays null.
     */
    private GeneralValues(String str){
        string = str;
    }

    /**
     * Sets only the number, boxed; getString stays null.
     */
    private GeneralValues(int value){
        integer = value;
    }

    private String string;

    /**
     * A boxed Integer, so a constant without a number yields null instead of a misleading 0.
     */
    private Integer integer;

    public String getString() {
        return string;
    }

    public Integer getInteger() {
        return integer;
    }
}
