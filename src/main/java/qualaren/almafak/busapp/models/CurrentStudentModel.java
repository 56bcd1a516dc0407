/*
 * Holds one student record parsed from a server JSON object, read once in the constructor and then
 * exposed through getters and setters. Text fields, coordinates included, keep the raw strings
 * from the JSON. The two home-coordinate getters parse their strings into Double on each call,
 * while the current-position getters return the strings unchanged.
 */
package qualaren.almafak.busapp.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import qualaren.almafak.busapp.tools.AppConstants;

public class CurrentStudentModel implements Serializable {
    /**
     * Stored exactly as the JSON gave them, so any numeric parsing happens only when a getter
     * needs it.
     */
    private String id;
    private String studentname;
    private String studentid;
    private String busid;
    private String homelatitude;
    private String homelongitude;
    private String parentnumber;
    private String parentid;
    private String imageurl;
    private String studentstatus;
    private String timestamp;
    private String currentlatitude;
    private String currentlongitude;
    /**
     * Set from optBoolean, so each is non-null after construction. A setter can still assign null.
     */
    private Boolean isChecked;
    private Boolean isNotified;
    private Boolean isCloseToHome;
    /**
     * Filled by optInt, which yields 0 when the key is absent or its value cannot be read as a
     * number.
     */
    private int TimeToReachFromFirstNode;
    private int TimeToReachFromPreviousNode;

    /**
     * The opt* calls return a fallback instead of throwing on a missing key: "" for strings, false
     * for flags, 0 for ints.
     */
    public CurrentStudentModel(JSONObject record) throws JSONException{
        this.id = record.optString("id");
        this.studentname = record.optString("studentname");
        this.studentid = record.optString("studentid");
        this.busid = record.optString("busid");
        this.homelatitude = record.optString("homelatitude");
        this.homelongitude = record.optString("homelongitude");
        this.parentnumber = record.optString("parentnumber");
        this.parentid = record.optString("parentid");
        this.imageurl = record.optString("imageurl");
        // A record without studentstatus starts as AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL
        // rather than "".
        this.studentstatus = record.optString("studentstatus", AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL);
        this.timestamp = record.optString("timestamp");
        this.currentlongitude = record.optString("currentlongitude");
        this.currentlatitude = record.optString("currentlatitude");
        this.isChecked = record.optBoolean("ischecked");
        this.isNotified = record.optBoolean("isnotified");
        // The key here is "isCloseToHome" while the other two flags use all-lower-case keys, so
        // the server field names must match exactly as written.
        this.isCloseToHome = record.optBoolean("isCloseToHome");
        this.TimeToReachFromFirstNode = record.optInt("TimeToReachFromFirstNode");
        this.TimeToReachFromPreviousNode = record.optInt("TimeToReachFromPreviousNode");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * getName and setName read and write the studentname field.
     */
    public String getName() {
        return studentname;
    }

    public void setName(String name) {
        this.studentname = name;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getBusid() {
        return busid;
    }

    public void setBusid(String busid) {
        this.busid = busid;
    }

    /**
     * Parses on every call. A missing or non-numeric value such as "" or "abc" prints the stack
     * trace and returns 0.0.
     */
    public Double getHomeLatitude() {
        Double temp = 0.0;
        try {
            temp = Double.parseDouble(homelatitude);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return temp;
    }

    public void setHomeLatitude(String homelatitude) {
        this.homelatitude = homelatitude;
    }

    /**
     * Same parse-and-fallback as getHomeLatitude: "" gives 0.0.
     */
    public Double getHomeLongitude() {
        Double temp = 0.0;
        try {
            temp = Double.parseDouble(homelongitude);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return temp;
    }

    public void setHomeLongitude(String homelongitude) {
        this.homelongitude = homelongitude;
    }

    public String getParentnumber() {
        return parentnumber;
    }

    public void setParentnumber(String parentnumber) {
        this.parentnumber = parentnumber;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    /**
     * getCurrentstatus and setCurrentstatus read and write the studentstatus field.
     */
    public String getCurrentstatus() {
        return studentstatus;
    }

    public void setCurrentstatus(String Currentstatus) {
        this.studentstatus = Currentstatus;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public Boolean getNotified() {
        return isNotified;
    }

    public void setNotified(Boolean notified) {
        isNotified = notified;
    }

    public Boolean getCloseToHome() {
        return isCloseToHome;
    }

    public void setCloseToHome(Boolean closeToHome) {
        isCloseToHome = closeToHome;
    }

    public int getTimeToReachFromFirstNode() {
        return TimeToReachFromFirstNode;
    }

    public void setTimeToReachFromFirstNode(int timeToFirstNode) {
        TimeToReachFromFirstNode = timeToFirstNode;
    }

    public int getTimeToReachFromPreviousNode() {
        return TimeToReachFromPreviousNode;
    }

    public void setTimeToReachFromPreviousNode(int timeToPreviousNode) {
        TimeToReachFromPreviousNode = timeToPreviousNode;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returned as the raw string, unlike the home coordinates. FullChildrenListActivity puts it
     * straight into a geo URI.
     */
    public String getCurrentlongitude() {
        return currentlongitude;
    }

    public void setCurrentlongitude(String currentlongitude) {
        this.currentlongitude = currentlongitude;
    }

    public String getCurrentlatitude() {
        return currentlatitude;
    }

    public void setCurrentlatitude(String currentlatitude) {
        this.currentlatitude = currentlatitude;
    }
}
