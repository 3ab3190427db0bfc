/*
 * Shows the voter list for the employee saved in preferences and lets the user mark voters as
 * having voted, reporting each mark to the server. onResume reloads the saved village, booth and
 * employee values. The refresh button clears the marks and runs a background task that fetches and
 * parses the voter list; its names are then copied into the list the adapter displays. Tapping a
 * row asks for confirmation, highlights the row at once and runs a second background task that
 * submits that voter's code, removing the highlight if the server does not reply "0". voterlist
 * and colorindexList are shared with BoothListAdapter, so changes to them are followed by
 * notifyDataSetChanged.
 */
package com.dorvonor.mboothmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ImageButton settingbtn;
    private ImageButton refreshbutton;
    private ListView candidateList;
    private BoothListAdapter adapter;

    ArrayList<String> tempboothlist = new ArrayList<String>();
    /**
     * Names shown by the adapter, kept index-aligned with voterArraylist so a tapped row position
     * selects the matching Voter.
     */
    ArrayList<String> voterlist = new ArrayList<String>();
    private ArrayList<Voter> voterArraylist;
    /**
     * Positions of rows marked as voted; the adapter highlights these.
     */
    ArrayList<Integer> colorindexList = new ArrayList<Integer>();

    private String SELECTED_VILLAGE;
    private String SELECTED_BOOTH;
    private String SELECTED_EMP_CODE;
    private String SELECTED_EMP_TYPE;
    private String SELECTED_EMP_NAME;
    /**
     * The voter whose submission is in progress; the submit task reads its code and later looks up
     * its index to undo the highlight.
     */
    private Voter selectedVoter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        InitView();
        voterArraylist = new ArrayList<Voter>();
    }

    private void InitView(){
        settingbtn 			= 	findViewById(R.id.settingbutton);
        settingbtn.setOnClickListener(this);
        refreshbutton 		= 	findViewById(R.id.refreshbutton);
        refreshbutton.setOnClickListener(this);
        candidateList 		= 	findViewById(R.id.candidatelist);
        candidateList.setOnItemClickListener(this);

        // The adapter keeps references to these list objects, so they are cleared and refilled
        // rather than replaced.
        adapter = new BoothListAdapter(this, voterlist,colorindexList);
        candidateList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each value defaults to "0" when nothing has been saved, and the voter list request then
        // uses "0" as the employee code and type.
        SELECTED_VILLAGE = prefs.getString("SELECTED_VILLAGE","0");
        SELECTED_BOOTH = prefs.getString("SELECTED_BOOTH","0");
        SELECTED_EMP_CODE = prefs.getString("SELECTED_EMP_CODE","0");
        SELECTED_EMP_TYPE = prefs.getString("SELECTED_EMP_TYPE","0");
        SELECTED_EMP_NAME = prefs.getString("SELECTED_EMP_NAME","0");
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        alertDialogBuilder.setMessage("\nआपण बाहेर पडु इच्छिता ?");

        alertDialogBuilder.setPositiveButton("होय",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        colorindexList.add(arg1);
                        MainActivity.this.finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("नाही",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) { }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // getButton returns null until the dialog has been shown, so the button and title styling
        // must come after show().
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorred));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorgreen));

        // The title view is looked up through the framework identifier android:id/alertTitle,
        // since AlertDialog has no getter for it.
        TextView textView = alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        textView.setTextColor(getResources().getColor(R.color.colorred));
        textView.setTextSize(20);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.settingbutton){
            startActivity(new Intent(MainActivity.this,SettingsActivity.class));
        }else if(v.getId()==R.id.refreshbutton){
            OnRefreshList();
        }
    }

    private void OnRefreshList(){
        // Marks are cleared before fetching because the positions they hold belong to the previous
        // list.
        colorindexList.clear();
        new ShowBusyIndicatorWhileVoterList().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
        // The row position indexes voterArraylist directly, which works only while voterlist was
        // filled from it in the same order.
        selectedVoter = voterArraylist.get(position);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(voterArraylist.get(position).firstName);
        alertDialogBuilder.setMessage("\nयांनी मतदान केले आहे का ?");

        alertDialogBuilder.setPositiveButton("होय",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The row is highlighted before the server confirms; the submit task
                        // removes the mark again if saving fails.
                        colorindexList.add(position);
                        adapter.notifyDataSetChanged();
                        new ShowBusyIndicatorWhileSubmitting().execute();
                    }
                });
        alertDialogBuilder.setNegativeButton("नाही",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) { }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorred));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorgreen));

        TextView textView = alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        textView.setTextColor(getResources().getColor(R.color.colorred));
        textView.setTextSize(20);
    }

    private ByteArrayOutputStream getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        if(is instanceof ByteArrayInputStream){
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer,0,size);
        }
        else{
            // Other streams are read in chunks of up to 1024 bytes until read returns -1, and only
            // len bytes are appended each time, so a short final read adds no stale data.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while((len = is.read(buffer, 0, bufferSize)) != -1){
                byteBuffer.write(buffer, 0, len);
            }
        }
        return byteBuffer;
    }

    public String PingServerForVoterList() {
        // Stays "0" unless both the request and the parsing complete, which sets it to "1".
        String msg = "0";
        // Substitutes the saved code and type into the placeholders: code E12 and type B turn
        // ...GEMVL~EMPCODE~EMPTYPE into ...GEMVL~E12~B. Spaces are then encoded as %20.
        String url = Constants.VOTER_LIST_API.replaceAll("EMPCODE",SELECTED_EMP_CODE);
        url = url.replaceAll("EMPTYPE", SELECTED_EMP_TYPE);
        url = url.replaceAll(" ", "%20");
        Log.e("Url",url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            ByteArrayOutputStream baos = getBytes(connection.getInputStream());
            byte[] response = baos.toByteArray();
            String data = new String(response);
            JSONReader jsonReader = new JSONReader();
            // voterArraylist is replaced only after parsing returns; if anything throws, it keeps
            // its previous contents.
            voterArraylist = jsonReader.ReadVoterJson(data);
            msg="1";
            Log.e("SerVer Result",msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    private void UpdateListView(ArrayList<Voter> voters){
        // Cleared and refilled in place so the adapter, which holds this list, sees the new names.
        voterlist.clear();
        for (int i=0;i<voters.size();i++){
            voterlist.add(voters.get(i).getFirstName());
        }
    }

    public String PingServerToSubmit() {
        // The default "1" is what the submit task treats as failure, so a network or read
        // exception is reported as not saved; otherwise the response body is returned as is.
        String msg = "1";
        String url = Constants.VOTER_SELECTION_API+selectedVoter.getVoterCode();
        url = url.replaceAll(" ", "%20");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            ByteArrayOutputStream baos = getBytes(connection.getInputStream());
            byte[] response = baos.toByteArray();
            msg = new String(response);
            Log.e("SerVer Result",msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    private class ShowBusyIndicatorWhileVoterList extends AsyncTask<String, Void, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected String doInBackground(String... arg0) {

            // An empty result fails the "1" check in onPostExecute, so it is reported like any
            // failed fetch.
            String result = "";
            try
            {
                result = PingServerForVoterList();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("माहिती मिळवत आहे..\nप्रतीक्षा करा..");
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Any result other than "1" shows an error toast, but the list is still rebuilt from
            // voterArraylist, which then holds the last successfully parsed list or is empty.
            if (result.compareToIgnoreCase("1")!=0){
                Toast.makeText(MainActivity.this, "Something went wrong!!",Toast.LENGTH_LONG).show();
            }
            UpdateListView(voterArraylist);
            adapter.notifyDataSetChanged();
        }
    }

    private class ShowBusyIndicatorWhileSubmitting extends AsyncTask<String, Void, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected String doInBackground(String... arg0) {
            // An exception outside the request's own try block, such as while building the URL,
            // leaves "", which onPostExecute treats as a failed save.
            String result = "";
            try
            {
                result = PingServerToSubmit();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("सेव्ह करत आहे..\nप्रतीक्षा करा..");
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // A reply of "0" means saved; anything else, including the default "1" from a failed
            // request, undoes the mark.
            if (result.compareToIgnoreCase("0")==0){
                Toast.makeText(MainActivity.this, "सेव्ह झाले!!",Toast.LENGTH_LONG).show();
            }
            else{
                // Boxing the index makes remove delete by value: for a voter in row 3,
                // remove(Integer.valueOf(3)) drops the entry 3, while remove(3) would drop the
                // fourth entry. If selectedVoter is no longer in the list, indexOf gives -1 and
                // nothing is removed.
                colorindexList.remove(Integer.valueOf(voterArraylist.indexOf(selectedVoter)));
                adapter.notifyDataSetChanged();
                Toast.makeText(MainActivity.this, "सेव्ह नाही झाले.\nपुन्हा प्रयत्न करा!!",Toast.LENGTH_LONG).show();
            }
        }
    }
}
