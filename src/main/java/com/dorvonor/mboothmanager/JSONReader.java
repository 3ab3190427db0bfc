/*
 * Turns JSON text into lists of Employee, Voter and Village objects. Each method parses the whole
 * text as one array, reads every element as an object and copies named string fields into a new
 * model object, keeping array order. No state is kept between calls.
 */
package com.dorvonor.mboothmanager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class JSONReader {

    public ArrayList<Employee> ReadEmployeeJson(String json) throws JSONException {
        ArrayList<Employee> employees = new ArrayList<>();
        // If the text is not a JSON array, this throws JSONException and nothing is returned; an
        // empty array "[]" gives an empty list.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // getJSONObject throws if an element is not an object, and getString throws if a key
            // such as "EmpCode" is missing, so one bad element fails the whole list.
            employees.add(new Employee(o.getString("EmpCode"), o.getString("EmpType"), o.getString("EmpName")));
        }
        return employees;
    }

    public ArrayList<Voter> ReadVoterJson(String json) throws JSONException {
        ArrayList<Voter> voters = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Only VoterCode and FirstName are read; any other keys in the object are ignored.
            voters.add(new Voter(o.getString("VoterCode"), o.getString("FirstName")));
        }
        return voters;
    }

    public ArrayList<Village> ReadVillageJson(String json) throws JSONException {
        ArrayList<Village> villages = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // BoothNo stays a string, for example "101", and is never parsed as a number.
            villages.add(new Village(o.getString("VillageCode"), o.getString("VillageName"), o.getString("BoothNo")));
        }
        return villages;
    }
}
