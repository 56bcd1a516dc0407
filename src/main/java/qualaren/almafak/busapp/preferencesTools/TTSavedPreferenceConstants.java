/*
 * Holds the string keys of stored values. They are not final, so any code can reassign one, and a
 * key whose text changes no longer finds values saved under the old text.
 */
package qualaren.almafak.busapp.preferencesTools;

public class TTSavedPreferenceConstants {

    public static String CHILDREN_IDS = "ChildrenIds";
    public static String SCHOOL_LOCATION = "SchoolLocation";
    public static String BUS_ID = "BusId";
    public static String EMAIL = "Email";
    public static String USER_ID = "UserId";
    public static String NAME = "Name";
    public static String MEMBER_TYPE = "MemberType";

    public static String CURRENT_TRIP_TYPE = "CurrentTripType";
    public static String CURRENT_STUDENTS = "CurrentStudents";
    public static String CURRENT_TRIP_STATUS = "CurrentTripStatus";
    public static String TIME_BETWEEN_HOMES = "TimeBetweenHomes";

    public static String GCM_TOKEN = "GCMToken";
    public static String GCM_TOKEN_SENT = "GCMTokenSent";
}
