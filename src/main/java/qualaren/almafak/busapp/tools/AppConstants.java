/*
 * Holds shared constants: the server base address and the endpoint paths joined onto it, the
 * address pieces for a directions request, student status codes, trip mode and member type
 * numbers, and a fixed student list as text.
 */
package qualaren.almafak.busapp.tools;

public class AppConstants {

    /**
     * TTHttpAsyncCall joins this directly with an endpoint such as LOGIN_API, so this ends in a
     * slash and those endpoints start without one.
     */
    public static String SERVER_URL_KEY = "https://busapp-server.example/";
    public static String GCMTOKEN = "GCM/";
    public static String LOGIN_API = "login/";

    public static String BUS_LOG_API = "buslog/";
    public static String STUDENT_LOG_API = "studentlog/";
    public static String SEND_NOTIFICATION_FROM_BUS = "sendfromBus/";
    /**
     * Appended to GOOGLE_URL, which has no trailing slash, this gives
     * .../maps/api/directions/json? with the query parameters following the question mark.
     */
    public static String GET_DIRECTIONS = "/directions/json?";
    public static String GOOGLE_URL = "https://maps.googleapis.com/maps/api";
    public static String STUDENTS = "/students/";
    public static String GET_BUS_STUDENTS = "/getAllBusStudents/";
    public static String GET_ALL_SONS = "/getAllSons/";


    /**
     * Status codes are the strings "1" to "6", not numbers, so compare them with equals rather
     * than ==.
     */
    public static String STUDENT_STATUS_PICKED_FROM_SCHOOL = "1";
    public static String STUDENT_STATUS_PICKED_FROM_HOME = "2";
    public static String STUDENT_STATUS_DROPPED_AT_HOME = "3";
    public static String STUDENT_STATUS_DROPPED_AT_SCHOOL = "4";
    public static String STUDENT_STATUS_ABSENT_FROM_HOME = "5";
    public static String STUDENT_STATUS_ABSENT_FROM_SCHOOL = "6";

    /**
     * Five student entries as a JSON-style array with single-quoted keys, each holding ID, Name,
     * Image, Phone1, Phone2 and numeric Latitude and Longitude.
     */
    public static String ALL_STUDENTS = "[{'ID':'0','Name':' KHBP','Image':'http://i.imgur.com/PURgCqt.jpg','Phone1':'0790000001','Phone2':'0790000002','Latitude':31.969526,'Longitude':35.841062},{'ID':'1','Name':' 8 circle','Image':'http://i.imgur.com/PURgCqt.jpg','Phone1':'0790000001','Phone2':'0790000002','Latitude':31.957341,'Longitude':35.846797},{'ID':'2','Name':'Nahda','Image':'http://i.imgur.com/bP4UnOk.jpg','Phone1':'0790000001','Phone2':'0790000002','Latitude':31.935318,'Longitude':35.853185},{'ID':'3','Name':'kharjeyyah','Image':'http://i.imgur.com/BUwvTpp.jpg','Phone1':'0790000001','Phone2':'0790000002','Latitude':31.924602,'Longitude':35.859866},{'ID':'4','Name':'Manaseer','Image':'http://i.imgur.com/VtJxoHH.jpg','Phone1':'0790000001','Phone2':'0790000002','Latitude':31.919515,'Longitude':35.859259}]";

    public static int MODE_PICK_UP = 2;
    public static int MODE_DROP_OFF = 1;

    public static int MEMBER_TYPE_ADMIN = 1;
    public static int MEMBER_TYPE_DRIVER = 2;
    public static int MEMBER_TYPE_PARENT = 3;

    public static String CURRENT_TRIP_TYPE_PICK="pickup";
    public static String CURRENT_TRIP_TYPE_DROP="drop";

}
