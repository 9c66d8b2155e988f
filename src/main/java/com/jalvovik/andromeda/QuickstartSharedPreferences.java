/*
 * Collects the key names used in the default SharedPreferences. MainActivity and SendMessage read
 * several of these keys as literal strings, such as "databaseCreated", "registrationComplete" and
 * "feedbackSent", so renaming a constant's value means changing those literals too.
 */
package com.jalvovik.andromeda;

public class QuickstartSharedPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String GET_JSON_DATA_FROM_URL = "getJsonDataFromUrl";
    public static final String DATE_CHECK_FOR_ALARM = "dateCheckForAlarm";
    public static final String ALARM_MANAGER = "alarmManager";
    public static final String MAC_ID = "macId";
    public static final String DATABASE_CREATED = "databaseCreated";
    public static final String FEEDBACK_SENT = "feedbackSent";
    public static final String APP_OPEN_RESULT = "appOpenResult";
    public static final String APP_OPEN_COUNTER = "appOpenCounter";
    public static final String NO_OF_ACCESS = "noOfAccess";
    public static final String ClearMessageDuration = "ClearMessageDuration";

}
