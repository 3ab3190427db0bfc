/*
 * Lets the user choose a village, a booth and an employee, and saves that choice to the default
 * shared preferences. On creation it loads village names from the content provider. Unless a flag
 * already reads YES, it also runs a background task that fetches employee and village JSON over
 * HTTP, stores it through the content provider, sets the flag and restarts the activity so the
 * lists then load from the database. Picking a village reloads the booth list, and picking an
 * employee keeps the chosen Employee in selectedEmployee. onResume restores either a one-time
 * employee pick stored under TEMP_ keys or the last saved selection, and the set-data button
 * writes the selection and closes the screen.
 */
package com.dorvonor.mboothmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private Button selectvillage, selectbooth, setVillage,selectemployee, setdata;
    /**
     * villageArrayList is refilled from the village JSON during download. The temp lists hold the
     * plain strings shown in the pick dialogs.
     */
    ArrayList<Village> villageArrayList =new ArrayList<>();
    ArrayList<String > tempvillagelist =new ArrayList<>();
    ArrayList<String > tempboothlist =new ArrayList<>();
    /**
     * tempEmployeelist and employeearrayList are filled in the same loop, so index i names the
     * same employee in both. SelectEmployee depends on this when it maps a dialog index to an
     * Employee.
     */
    ArrayList<String > tempEmployeelist =new ArrayList<>();
    ArrayList<Employee > employeearrayList =new ArrayList<>();
    /**
     * Stays null until an employee is loaded or picked, and SetData refuses to save while it is
     * null.
     */
    private  Employee selectedEmployee =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        InitView();
    }

    /**
     * The village list is loaded before the employee check, which may start the download task and
     * leave the employee list empty until the activity restarts.
     */
    private void InitView()
    {
        selectvillage =findViewById(R.id.selectvillage);
        selectvillage.setOnClickListener(this);

        selectbooth =findViewById(R.id.selectbooth);
        selectbooth.setOnClickListener(this);

        selectemployee =findViewById(R.id.selectemployee);
        selectemployee.setOnClickListener(this);


        // Nothing here makes the booth button visible again, yet its text is still kept in step
        // with the booth list and the saved selection.
        selectbooth.setVisibility(View.GONE);
        setdata =findViewById(R.id.setdata);
        setdata.setOnClickListener(this);
        GetVillageListFromDB();
        CheckForEmployeeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(SettingsActivity.this);

        String  utemp_selected_emp_code=pref.getString("TEMP_SELECTED_EMP_CODE", "0");
        String  utemp_selected_emp_type=pref.getString("TEMP_SELECTED_EMP_TYPE", "0");
        String  utemp_selected_emp_name=pref.getString("TEMP_SELECTED_EMP_NAME", "0");

        // "0" is the default returned for an absent key, so a stored name that is literally "0" is
        // treated the same as no pick.
        if(utemp_selected_emp_name.compareToIgnoreCase("0")!=0)
        {
            selectedEmployee=new Employee(utemp_selected_emp_code,utemp_selected_emp_type,utemp_selected_emp_name);
            selectemployee.setText(selectedEmployee.getEmpName());


            // The TEMP_ keys are removed so a one-time pick is not applied again on the next
            // resume. The saved SELECTED_ keys are left untouched until SetData.
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("TEMP_SELECTED_EMP_CODE");
            editor.remove("TEMP_SELECTED_EMP_TYPE");
            editor.remove("TEMP_SELECTED_EMP_NAME");
            editor.commit();
        }
        else
        {

            String  selected_emp_code=pref.getString("SELECTED_EMP_CODE", "0");
            String  selected_emp_type=pref.getString("SELECTED_EMP_TYPE", "0");
            String  selected_emp_name=pref.getString("SELECTED_EMP_NAME", "0");
            String  selected_village=pref.getString("SELECTED_VILLAGE", "0");
            String  selected_booth=pref.getString("SELECTED_BOOTH", "0");

            // Village and booth text are restored only when a saved employee name is present.
            if(selected_emp_name.compareToIgnoreCase("0")!=0)
            {
                selectedEmployee=new Employee(selected_emp_code,selected_emp_type,selected_emp_name);
                selectemployee.setText(selectedEmployee.getEmpName());
                selectvillage.setText(selected_village);
                selectbooth.setText(selected_booth);

            }
        }

    }

    private void CheckForEmployeeData()
    {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(SettingsActivity.this);
        String isDownloaded=sharedPref.getString("IS_EMPLOYEE_DATA_DOWNLOADED", "0");
        // Any value other than YES, compared case-insensitively and including the default "0",
        // starts the download.
        if(isDownloaded.compareToIgnoreCase("YES")!=0) {
            new ShowBusyIndicatorWhileRestoring().execute();
        }
        else
        {
            GetEmployeeListFromDB();
        }
    }

    /**
     * Appends to both employee lists without clearing them, so it expects to run once per activity
     * instance.
     */
    private void GetEmployeeListFromDB() {
        ContentResolver cr=getContentResolver();
        String[] projection=new String[]{Constants.EMPLOYEE_NAME,Constants.EMPLOYEE_TYPE,
                Constants.EMPLOYEE_CODE};

        Cursor c=cr.query(Constants.CONTENT_URI_EMPLOYEE, projection,null,null,
                null );
        // For an empty cursor, isAfterLast is already true before the first move, so the loop is
        // skipped and both lists stay empty.
        if(c.isAfterLast()==false)
        {
            c.moveToFirst();
            while(c.isAfterLast()==false)
            {
                String name=c.getString(c.getColumnIndex(Constants.EMPLOYEE_NAME));
                String code=c.getString(c.getColumnIndex(Constants.EMPLOYEE_CODE));
                String type=c.getString(c.getColumnIndex(Constants.EMPLOYEE_TYPE));
                // The row's values are read before the cursor advances, so moving first does not
                // lose the current row.
                c.moveToNext();
                employeearrayList.add(new Employee(code,type,name));
                tempEmployeelist.add(name);
            }
        }
        c.close();

        if(tempEmployeelist.size()>0)
        {
            // The first employee becomes the default only when nothing was chosen yet. For
            // example, with rows A and B and no pick, A is shown and selected.
            if(selectedEmployee==null) {
                selectemployee.setText(tempEmployeelist.get(0));
                selectedEmployee = employeearrayList.get(0);
            }
        }
    }


    private void SelectVillage()
    {
        final String[] villages = tempvillagelist.toArray(new String[tempvillagelist.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("गाव निवडा");
        builder.setItems(villages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in villages, the same order as tempvillagelist.
                String villageName=Arrays.asList(villages).get(which);
                selectvillage.setText(villageName);

                // Also sets the booth text to the first booth of the chosen village, if it has
                // any.
                GetBoothListFromDB(villageName);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * tempboothlist is empty until a village or an employee has been picked, in which case the
     * dialog shows no items.
     */
    private void SelectBooth()
    {
        final String[] booths = tempboothlist.toArray(new String[tempboothlist.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("बुथ निवडा");
        builder.setItems(booths, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String boothNo =Arrays.asList(booths).get(which);
                selectbooth.setText(boothNo);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void SelectEmployee()
    {
        final String[] employees = tempEmployeelist.toArray(new String[tempEmployeelist.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("कर्मचारी निवडा");
        builder.setItems(employees, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String employeeName =Arrays.asList(employees).get(which);
                selectemployee.setText(employeeName);

                // Picking an employee also refreshes the booth list for whichever village the
                // button currently shows.
                GetBoothListFromDB(selectvillage.getText().toString());

                // Uses the same index as the dialog, relying on employeearrayList matching
                // tempEmployeelist.
                selectedEmployee=employeearrayList.get(which);
            }
        });
        builder.setPositiveButton("शोधा", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Opens a search screen. When this activity comes back to the front, onResume
                // checks the TEMP_SELECTED_ keys for a pick.
                Intent intent=new Intent(SettingsActivity.this,SelectEmployeeActivity.class);
                startActivity(intent);


            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog creates its buttons only in show(), so the positive button is styled after
        // the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextSize(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.colorred));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.selectvillage)
        {
            SelectVillage();
        }
        if(v.getId()==R.id.selectbooth)
        {
            SelectBooth();
        }
        if(v.getId()==R.id.selectemployee)
        {
            SelectEmployee();
        }
        if(v.getId()==R.id.setdata)
        {
            SetData();
        }
    }

    /**
     * Reads one name per village-table row. Each row also carries a booth number, so a village
     * with several booths may appear more than once.
     */
    private void GetVillageListFromDB() {
        ContentResolver cr=getContentResolver();
        String[] projection=new String[]{Constants.VILLAGE_NAME};

        Cursor c=cr.query(Constants.CONTENT_URI_VILLAGE, projection,null,null,
                null );
        if(c.isAfterLast()==false)
        {
            c.moveToFirst();
            while(c.isAfterLast()==false)
            {
                String name=c.getString(c.getColumnIndex(Constants.VILLAGE_NAME));

                c.moveToNext();
                tempvillagelist.add(name);
            }
        }
        c.close();

        if(tempvillagelist.size()>0)
        {
            // Only the button text is defaulted here. The booth list is not loaded for this
            // village until a pick is made.
            selectvillage.setText(tempvillagelist.get(0));
        }
    }

    private void GetBoothListFromDB(String villageName) {
        // Clearing first keeps the previous village's booths out of the new list.
        tempboothlist.clear();
        ContentResolver cr=getContentResolver();
        String[] projection=new String[]{Constants.BOOTH_NO};

        String selectionClause2 = Constants.VILLAGE_NAME+"=?";
        // Booth numbers come from rows of the village table whose name equals villageName. The name is
        // bound through "?" rather than concatenated into the clause.
        Cursor c=cr.query(Constants.CONTENT_URI_VILLAGE, projection,selectionClause2,new String[]{villageName},
                null );
        if(c.isAfterLast()==false)
        {
            c.moveToFirst();
            while(c.isAfterLast()==false)
            {
                String name=c.getString(c.getColumnIndex(Constants.BOOTH_NO));

                c.moveToNext();
                tempboothlist.add(name);
            }
        }
        c.close();

        // When the village has no rows, the booth text keeps its previous value.
        if(tempboothlist.size()>0)
        {
            selectbooth.setText(tempboothlist.get(0));
        }
    }

    public void SetData()
    {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(SettingsActivity.this);

        if(selectedEmployee==null)
        {
            Toast.makeText(this,"कृपया कर्मचारी निवडा",Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        // Village and booth are stored as the trimmed button text, whatever it currently shows.
        editor.putString("SELECTED_VILLAGE",selectvillage.getText().toString().trim());
        editor.putString("SELECTED_BOOTH",selectbooth.getText().toString().trim());

        editor.putString("SELECTED_EMP_CODE",selectedEmployee.getEmpCode().trim());
        editor.putString("SELECTED_EMP_TYPE",selectedEmployee.getEmpType().trim());
        editor.putString("SELECTED_EMP_NAME",selectedEmployee.getEmpName().trim());

        editor.commit();
        // Closing returns to the previous screen. The next onResume of a new instance restores
        // these saved values.
        finish();
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte body
     * is written as 1024, 1024 and then 452 bytes.
     */
    private ByteArrayOutputStream getBytes(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        if ( ! (inputStream instanceof ByteArrayInputStream) )
        {
            int buffersize = 1024;
            int bytesRead = 0;
            byte[] b = new byte[buffersize];
            while ((bytesRead = inputStream.read(b, 0, buffersize)) != -1)
            {
                byteBuffer.write(b, 0, bytesRead);
            }
        }
        else
        {
            // In-memory streams are drained but their bytes are not copied
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
        }

        return byteBuffer;
    }

    /**
     * Both fields are written on the background thread. statusres is then read in onPostExecute on
     * the UI thread.
     */
    private String responseString;
    private Boolean statusres;

    /**
     * Called from doInBackground because Android rejects network access on the main thread. It
     * fetches employees first, replaces the employee rows, and then fetches and inserts villages.
     */
    public Boolean PingMyServer() {
        Boolean status=false;
        String workingurl = Constants.EMPLOYEE_API;
        // Only spaces are escaped, and only in the employee URL.
        workingurl = workingurl.replaceAll(" ", "%20");
        try {

            URL url = new URL(workingurl);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.setRequestProperty("Accept", "application/json");

            InputStream in=urlConnection.getInputStream();
            ByteArrayOutputStream baos = getBytes(in);

            responseString=new String(baos.toByteArray());

            JSONReader jsr=new JSONReader();
            ArrayList<Employee> employeeArrayList =jsr.ReadEmployeeJson(responseString);
            InsertIntoDatabase(employeeArrayList);

            // The village request sets no method, so HttpURLConnection uses its default of GET.
            urlConnection = (HttpURLConnection) new URL(Constants.VILLAGE_API).openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            villageArrayList = jsr.ReadVillageJson(new String(getBytes(urlConnection.getInputStream()).toByteArray()));
            // Each Village becomes one row holding its code, name and booth number, which is the
            // shape GetBoothListFromDB filters by name.
            for (Village village : villageArrayList) {
                ContentValues values = new ContentValues();
                values.put(Constants.VILLAGE_CODE, village.getVillageCode());
                values.put(Constants.VILLAGE_NAME, village.getVillageName());
                values.put(Constants.BOOTH_NO, village.getBoothNo());
                getContentResolver().insert(Constants.CONTENT_URI_VILLAGE, values);
            }
            // The result becomes true only after every employee and village has been inserted. A
            // failure partway through still returns false even though some rows may already be stored.
            status=true;

            Log.e("SerVer Result", responseString);

            System.out.println(responseString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * cr and values are reassigned for each employee inside the loop.
     */
    private void InsertIntoDatabase(ArrayList<Employee> employeeArrayList)
    {
        ContentResolver cr;
        ContentValues values;

        // Each employee is inserted as its own row, with code, type and name trimmed, in place of
        // the rows that an earlier, failed import left.
        getContentResolver().delete(Constants.CONTENT_URI_EMPLOYEE, null, null);
        for(int i=0;i<employeeArrayList.size();i++)
        {
            cr=getContentResolver();
            values = new ContentValues();
            values.put(Constants.EMPLOYEE_CODE,employeeArrayList.get(i).getEmpCode().trim());
            values.put(Constants.EMPLOYEE_TYPE,employeeArrayList.get(i).getEmpType().trim());
            values.put(Constants.EMPLOYEE_NAME,employeeArrayList.get(i).getEmpName().trim());
            // Logs the URI returned for each inserted row.
            Uri uri=cr.insert(Constants.CONTENT_URI_EMPLOYEE, values);
            Log.e("Index at:- ", uri.toString());
        }
    }


    /**
     * Shows a spinner on the UI thread while PingMyServer runs in the background, then records
     * success or reports failure.
     */
    private class ShowBusyIndicatorWhileRestoring extends AsyncTask<String, Void, String> {

        private ProgressDialog mProgressDialog ;

        /**
         * The returned string is ignored, and the outcome travels through statusres instead.
         */
        protected String doInBackground(String... arg0) {
                try {
                    statusres = PingMyServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return "";
        }

        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(SettingsActivity.this);
            mProgressDialog.setMessage("माहिती मिळवत आहे..\nप्रतीक्षा करा..");
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }

        protected void onPostExecute(String result) {

            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            mProgressDialog.dismiss();
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(SettingsActivity.this);

            // Auto-unboxes statusres. PingMyServer catches its own exceptions and returns a
            // non-null Boolean.
            if(statusres)
            {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("IS_EMPLOYEE_DATA_DOWNLOADED", "YES");
                editor.commit();

                // Starting a fresh instance re-runs onCreate with the flag now YES, so the
                // employee list is read from the database.
                Intent intent=new Intent(SettingsActivity.this,SettingsActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                // The flag is not set on failure, so the next creation of this activity retries
                // the download.
                Toast.makeText(SettingsActivity.this,"Something went wrong!!",Toast.LENGTH_LONG).show();
            }
        }
    }
}
