/*
 * Holds the content provider authority, the table and column names shared by the database helper
 * and the provider, and the server endpoint URLs the activities call. Each content URI joins the
 * authority with a table name, so the village URI ends in /VillageTable.
 */
package com.dorvonor.mboothmanager;

import android.net.Uri;

public class Constants {
    public static final String AUTHORITY = "com.mboothmanagerContentProvider";
    public static String	VILLAGE_ID 	= "VillageId";
    public static String	VILLAGE_CODE= "VillageCode";
    public static String	VILLAGE_NAME= "VillageName";
    public static String	BOOTH_NO 	= "BoothNo";
    public static String	EMPLOYEE_ID 	= "empId";
    public static String	EMPLOYEE_CODE	= "empCode";
    public static String	EMPLOYEE_TYPE= "empType";
    public static String	EMPLOYEE_NAME= "empName";
    public static final int IS_BOOKMARKED = 0;

    public static String	VILLAGE_TABLE 	= 	"VillageTable";
    public static String	EMPLOYEE_TABLE 	= 	"empTable";
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY);
    public static final Uri CONTENT_URI_VILLAGE = Uri.parse("content://"+AUTHORITY+"/"+ VILLAGE_TABLE);
    public static final Uri CONTENT_URI_EMPLOYEE = Uri.parse("content://"+AUTHORITY+"/"+ EMPLOYEE_TABLE);

    // host:port of the booth server, set by the system property mboothmanager.server
    public static String SERVER = "http://" + System.getProperty("mboothmanager.server", "203.0.113.10:8286");
    /**
     * The endpoints are concatenated when the class initializes, so changing SERVER afterwards
     * does not change URLs already built.
     */
    public static String VILLAGE_API = SERVER + "/home/index/VBL";
    public static String EMPLOYEE_API = SERVER + "/home/index/EL";
    /**
     * EMPCODE and EMPTYPE are placeholders that MainActivity replaces with the saved employee code
     * and type before the request.
     */
    public static String VOTER_LIST_API = SERVER + "/home/index/GEMVL~EMPCODE~EMPTYPE";
    /**
     * The voter code is appended after the trailing tilde when a vote is submitted.
     */
    public static String VOTER_SELECTION_API = SERVER + "/home/index/VDBE~";
    public static String PASSWORD_API = SERVER + "/home/index/PWINFO";
    public static String CHECK_FOR_UPDATE_API = SERVER + "/home/index/GETAPPVERSION~Booth Manager";

}
