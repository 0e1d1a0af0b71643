package com.miviza.securitytaxialpha.enums;

public enum JsonServiceHTTP {

    /**
     * SERVICE_URL_BASE must stay the first constant. Enum constants are built in declaration
     * order, so every URL below reads its value while being constructed. Declared later, it would
     * still be null at that point and the first getString() call would throw a
     * NullPointerException.
     */
    SERVICE_URL_BASE("http://www.app-backend.example"),
    SERVICE_USER_EMAIL_VALIDATE(SERVICE_URL_BASE.getString()+"/ws/validar_usuario"),
    SERVICE_USER_SIGNUP(SERVICE_URL_BASE.getString()+"/ws/registro"),
    SERVICE_USER_GET_LIST_COUNTRY(SERVICE_URL_BASE.getString()+"/ws/lista/paises"),
    SERVICE_USER_GET_LIST_CITY(SERVICE_URL_BASE.getString()+"/ws/lista/ciudades"),
    SERVICE_USER_LOGIN(SERVICE_URL_BASE.getString()+"/ws/login"),
    SERVICE_USER_SEARCH_FOR_FAVORITES(SERVICE_URL_BASE.getString()+"/ws/favoritos/posibles"),
    SERVICE_USER_LOGIN_FB(SERVICE_URL_BASE.getString()+"/ws/loginfb"),
    SERVICE_CAB_SEARCH(SERVICE_URL_BASE.getString()+"/ws/vehiculo/calificacion"),
    SERVICE_CREATE_NEW_ROUTE(SERVICE_URL_BASE.getString()+"/ws/ruta/nueva"),
    SERVICE_REQUEST_MONITOR(SERVICE_URL_BASE.getString()+"/ws/solicitudes/enviar"),
    SERVICE_GET_LIST_REQUEST(SERVICE_URL_BASE.getString()+"/ws/solicitudes/lista"),
    SERVICE_ADD_ONE_FAVORITE(SERVICE_URL_BASE.getString()+"/ws/favoritos/agregar"),
    SERVICE_REPLACE_FAVORITES_LIST(SERVICE_URL_BASE.getString()+"/ws/favoritos/reemplazar"),
    SERVICE_REMOVE_ONE_FAVORITE(SERVICE_URL_BASE.getString()+"/ws/favoritos/eliminar"),
    SERVICE_GET_LIST_FAVORITES(SERVICE_URL_BASE.getString()+"/ws/favoritos/lista"),
    SERVICE_ADD_ANGEL(SERVICE_URL_BASE.getString()+"/ws/angelitos/agregar"),
    SERVICE_REMOVE_ANGEL(SERVICE_URL_BASE.getString()+"/ws/angelitos/eliminar"),
    SERVICE_GOOGLE_REGISTER_DEVICE(SERVICE_URL_BASE.getString()+"/push/android/registro"),
    SERVICE_SEND_CAB_QUALIF(SERVICE_URL_BASE.getString()+"/ws/vehiculo/calificar"),
    SERVICE_SEND_QUEUE_COORD(SERVICE_URL_BASE.getString()+"/nodejs/ruta/guardar_ubicaciones"),
    SERVICE_GET_TERMS(SERVICE_URL_BASE.getString()+"/ws/terminos-y-condiciones"),
    SERVICE_PUBLISH_URL_MAP(SERVICE_URL_BASE.getString()+"/monitoreo/"),
    SERVICE_SEND_USER_IN_DANGER(SERVICE_URL_BASE.getString()+"/ws/alerta/activar"),
    SERVICE_URL_FORGOT_PASS(SERVICE_URL_BASE.getString()+"/reset-request"),
    /**
     * These two hold complete URLs and are not built from SERVICE_URL_BASE, so changing the base
     * does not move them.
     */
    SERVICE_VERSION_VALID("http://vendor.example/update/android.json"),
    SERVICE_GET_SPONSOR_START("http://app-backend.example/publicidad_splash.json"),
    /**
     * This constant uses the no-argument constructor, so getString() returns null until setString
     * is called on it.
     */
    SERVICE_ACTIVATE_FB_POST,
    VAR_IN_APP_VERSION("security_taxi"),
    VAR_IN_SPONSOR_URL("url"),
    VAR_IN_SPONSOR_IMAGE_URL("image"),
    URL_DOWNLOAD_PIC(""),

    //input vars for validate email of user
    VAR_OUT_VALIDATE_EMAIL("validar[email]"),

    //variables for sign up service
    VAR_OUT_SIGNUP_EMAIL("st_user[email]"),
    VAR_OUT_SIGNUP_PASS("st_user[password]"),
    VAR_OUT_SIGNUP_FIRST_NAME("st_user[nombre]"),
    VAR_OUT_SIGNUP_SECOND_NAME("st_user[apellido]"),
    VAR_OUT_SIGNUP_TEL("st_user[telefono]"),
    VAR_OUT_SIGNUP_GENDER("st_user[genero]"),
    VAR_OUT_SIGNUP_COUNTRY("st_user[pais]"),
    VAR_OUT_SIGNUP_CITY("st_user[ciudad]"),
    VAR_OUT_SIGNUP_CITY_ID("st_user[ciudad_id]"),
    VAR_OUT_SIGNUP_BORN_DATE("st_user[fecha_nacimiento]"),
    VAR_OUT_SIGNUP_DEVICE_OS("st_user[dispositivo]"),

    //variables for get list of city
    VAR_OUT_GET_CITY_ID_COUNTRY("lista_ciudades[pais_id]"),

    //variables for get login service
    VAR_OUT_LOGIN_EMAIL("st_login[email]"),
    VAR_OUT_LOGIN_PASS("st_login[password]"),
    VAR_OUT_LOGIN_DEVICE("st_login[dispositivo]"),

    //variables for get login with facebook service
    VAR_OUT_FACEBOOK_ID("st_user[facebook_id]"),

    //variables for get list for possible favorites service
    VAR_OUT_EMAIL_SEARCH_FOR_FAVORITES("token[email]"),
    VAR_OUT_TOKEN_SEARCH_FOR_FAVORITES("token[token]"),

    //variables for get login with facebook login service
    VAR_OUT_LOGIN_FACEBOOK_ID("st_fblogin[facebook_id]"),
    VAR_OUT_LOGIN_FACEBOOK_DEVICE("st_fblogin[dispositivo]"),

    //variables for get cab detailed service
    VAR_OUT_SEARCH_CAB_EMAIL("token[email]"),
    VAR_OUT_SEARCH_CAB_TOKEN("token[token]"),
    VAR_OUT_SEARCH_CAB_ID("st_ver_calificacion[placa]"),

    //variables of create new route service
    VAR_OUT_CREATE_NEW_ROUTE_EMAIL("token[email]"),
    VAR_OUT_CREATE_NEW_ROUTE_TOKEN("token[token]"),
    VAR_OUT_CREATE_NEW_ROUTE_CAB_ID("st_crear_ruta[placa]"),

    //variables for get login with facebook login service
    VAR_OUT_LOGIN_BY_FACEBOOK_ID("st_fblogin[facebook_id]"),
    VAR_OUT_LOGIN_BY_FACEBOOK_DEVICE("st_fblogin[dispositivo]"),

    //variables for request of monitoring service
    VAR_OUT_REQUEST_MONITOR_EMAIL_TO_MONITOR("token[email]"),
    VAR_OUT_REQUEST_MONITOR_TOKEN_TO_MONITOR("token[token]"),
    VAR_OUT_REQUEST_MONITOR_EMAIL_MONITOR("enviar_solicitud_monitoreo[email_invitado]"),
    VAR_OUT_REQUEST_MONITOR_TOKEN_ROUTE("enviar_solicitud_monitoreo[token_ruta]"),

    //variables for edit a favorite service
    VAR_OUT_EDIT_FAVORITE_EMAIL("token[email]"),
    VAR_OUT_EDIT_FAVORITE_TOKEN("token[token]"),
    VAR_OUT_EDIT_FAVORITE_ADD_ID("fav_agregar[fav_id]"),
    VAR_OUT_EDIT_FAVORITE_REMOVE_ID("fav_eliminar[fav_id]"),

    //variables for replace favorites list service
    VAR_OUT_LIST_FAVORITES_REPLACE("fav_reemplazar[fav_ids]"),

    //output vars for get list of favorites service
    VAR_OUT_GET_LIST_FAVORITES_EMAIL("token[email]"),
    VAR_OUT_GET_LIST_FAVORITES_TOKEN("token[token]"),
    VAR_IN_FAVORITES_LIST("favoritos"),

    //output vars for request monitoring service
    VAR_OUT_GET_REQUEST_MONITOR_EMAIL("token[email]"),
    VAR_OUT_GET_REQUEST_MONITOR_TOKEN("token[token]"),
    VAR_IN_REQUEST_LIST("solicitudes"),
    VAL_IN_MONITOR_REQUEST_EMAIL("email"),
    VAL_IN_MONITOR_REQUEST_FULL_NAME("nombre_completo"),
    VAL_IN_MONITOR_REQUEST_TELEPHONE("telefono"),
    VAL_IN_MONITOR_CAB_ID("placa"),
    VAL_IN_MONITOR_REQUEST_TOKEN_ROUTE("token_ruta"),

    //output vars for filter search in possible favorite service
    VAR_OUT_FILTER_SEARCH_FOR_FAVORITES("search"),

    //output vars for add a new angel service
    VAR_OUT_ADD_ANGEL_EMAIL("token[email]"),
    VAR_OUT_ADD_ANGEL_TOKEN("token[token]"),
    VAR_OUT_ADD_ANGEL_NAME("ang_agregar[nombre]"),
    VAR_OUT_ADD_ANGEL_MOBILE("ang_agregar[celular]"),
    VAR_OUT_ADD_ANGEL_EMAIL_ANGEL("ang_agregar[email]"),
    VAR_OUT_ADD_ANGEL_NUMBER("ang_agregar[num_angelito]"),

    //output vars for register device in Google service
    VAR_OUT_GOOGLE_EMAIL_REGISTER_DEVICE("token[email]"),
    VAR_OUT_GOOGLE_TOKEN_REGISTER_DEVICE("token[token]"),
    VAR_OUT_GOOGLE_ID_REGISTER_DEVICE("android_push_registro[token_android]"),

    //output vars for make a note at taxi service
    VAR_OUT_QUALIFIY_EMAIL("token[email]"),
    VAR_OUT_QUALIFIY_TOKEN("token[token]"),
    VAR_OUT_QUALIFIY_CAB_ID("st_calificar[placa]"),
    VAR_OUT_QUALIFIY_STATE("st_calificar[estado_vehiculo]"),
    VAR_OUT_QUALIFIY_COURTESY("st_calificar[amabilidad]"),
    VAR_OUT_QUALIFIY_DRIVING("st_calificar[conduccion]"),
    VAR_OUT_QUALIFIY_CHARGE("st_calificar[cobro]"),

    //output vars for delete an angel
    VAR_OUT_DELETE_ANGEL_EMAIL("token[email]"),
    VAR_OUT_DELETE_ANGEL_TOKEN("token[token]"),
    VAR_OUT_DELETE_ANGEL_ID("ang_eliminar[num_angelito]"),

    //output vars for send queue of coords in queueSend
    VAR_OUT_SAVE_QUEUE_COORD_EMAIL("token[email]"),
    VAR_OUT_SAVE_QUEUE_COORD_TOKEN("token[token]"),
    VAR_OUT_SAVE_QUEUE_COORD_TOKEN_ROUTE("guardar_ubicaciones[token_ruta]"),
    VAR_OUT_SAVE_QUEUE_COORD_LIST("guardar_ubicaciones[ubicacionesJSON]"),

    //output vars for send a danger action
    VAR_OUT_SEND_DANGER_TOKEN("token[token]"),
    VAR_OUT_SEND_DANGER_EMAIL("token[email]"),
    VAR_OUT_SEND_DANGER_TOKEN_ROUTE("activar_alerta_roja[token_ruta]"),

    //import vars for general management into the json requests
    VAR_IN_JSON_ERROR("error"),
    VAR_IN_JSON_MESSAGE("message"),

    //varialbles for get data from login service
    VAR_IN_JSON_TOKEN("token"),
    VAR_IN_JSON_USER("usuario"),
    VAR_IN_JSON_EMAIL("email"),

    //variables for get list country service
    VAR_IN_JSON_COUNTRY("paises"),
    VAR_IN_JSON_CITIES("ciudades"),
    VAR_IN_JSON_ID("id"),

    //variables for get user data
    VAR_IN_JSON_FIRST_NAME("nombre"),
    VAR_IN_JSON_SECOND_NAME("apellido"),
    VAR_IN_JSON_TELEPHONE("telefono"),
    VAR_IN_JSON_GENDER("genero"),
    VAR_IN_JSON_FULL_NAME("nombre_completo"),

    VAR_IN_JSON_FB_FIRST_NAME("first_name"),
    VAR_IN_JSON_FB_SECOND_NAME("last_name"),
    VAR_IN_JSON_("username"),
    VAR_IN_JSON_FB_MAIL("email"),
    VAR_IN_JSON_FB_BIRTHDAY("birthday"),
    VAR_IN_JSON_FB_GENDER("gender"),
    VAR_IN_JSON_FB_ID_USER("id"),

    VAR_IN_JSON_CAB_QUALIF("calificacion"),
    VAR_IN_JSON_CAB_QUALIF_AMOUNT("cobro"),
    VAR_IN_JSON_CAB_QUALIF_DRIVING("conduccion"),
    VAR_IN_JSON_CAB_QUALIF_KINDNESS("amabilidad"),
    VAR_IN_JSON_CAB_QUALIF_STATE_USERS("estado_usuarios"),
    VAR_IN_JSON_CAB_QUALIF_STATE("estado"),
    VAR_IN_JSON_CAB_QUALIF_GENERAL("general"),

    VAR_IN_JSON_TOKEN_ROUTE("token_ruta"),

    //util var to conver iformation into different variable
    VAL_IN_JSON_FB_MALE("male"),
    VAL_IN_JSON_FB_FEMALE("female"),

    VAR_IN_POSSIBLE_FAV("favoritos_posibles"),

    VAL_IN_SOCKET_MESSAGE_TYPE("type"),

    VAL_OUT_ANDROID("android"),

    /**
     * The value is the string "0", not a number, so it is meant to be compared with the text of a
     * response field, for example with equals.
     */
    VAL_NO_ERROR("0");

    /**
     * Leaves the field null, so getString() returns null until setString is called.
     */
    private JsonServiceHTTP(){

    }

    /**
     * Stores the literal as given. Derived URLs arrive here already joined to the base.
     */
    private JsonServiceHTTP(String str){
        string = str;
    }

    /**
     * The field is not final, which is why setString can change a constant's value at runtime.
     */
    private String string;

    public String getString() {
        return string;
    }

    /**
     * Each constant is a single instance shared across the whole process, so this changes the
     * value for every caller that reads it. There is no synchronisation, and the change lasts
     * until the process ends or the value is set again.
     */
    public void setString(String string) {
        this.string = string;
    }
}
