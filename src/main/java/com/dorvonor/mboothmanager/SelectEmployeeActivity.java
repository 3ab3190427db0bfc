/*
 * Lets the user pick an employee by name from those stored in the local employee table and saves
 * the choice to preferences. onCreate loads the table through the content provider into two
 * parallel lists, one of names and one of Employee objects, and feeds the names to an autocomplete
 * field. Choosing a suggestion sets the selected employee. The button then writes that employee's
 * code, type and name under TEMP_SELECTED_* keys and closes, or shows a toast if nothing has been
 * chosen.
 */
package com.dorvonor.mboothmanager;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectEmployeeActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private Button selectemployee;
    /**
     * Names in the same order as employeearrayList, so an index into one identifies the same
     * employee in the other.
     */
    ArrayList<String> tempEmployeelist = new ArrayList<String>();
    ArrayList<Employee> employeearrayList = new ArrayList<Employee>();
    private AutoCompleteTextView actv;

    private Employee selectedEmployee;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_employee);

        selectemployee = findViewById(R.id.selectemployee);
        selectemployee.setOnClickListener(this);

        // Must run before the adapter is built, because the names array is copied from
        // tempEmployeelist at that point; later additions would not appear in the suggestions.
        GetEmployeeListFromDB();

        String[] employees = tempEmployeelist.toArray(new String[tempEmployeelist.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,android.R.layout.select_dialog_item,employees);
        actv =findViewById(R.id.autoCompleteTextView);
        // 1 will start the autocompletion
        // when the user type at least 1 letter in the text area
        actv.setThreshold(1);
        actv.setAdapter(adapter);
        actv.setTextColor(getResources().getColor(R.color.colorAccent));
        actv.setOnItemClickListener(this);
    }

    private void GetEmployeeListFromDB(){
        ContentResolver cr = getContentResolver() ;
        String[] projection = new String[] {Constants.EMPLOYEE_NAME,Constants.EMPLOYEE_TYPE,Constants.EMPLOYEE_CODE};
        Cursor cursor = cr.query(Constants.CONTENT_URI_EMPLOYEE, projection,null,null,null);

        // An empty cursor reports isAfterLast as true, so the loop is skipped and both lists stay
        // empty.
        if(!cursor.isAfterLast())
        {
            cursor.moveToFirst() ;
            while(!cursor.isAfterLast())
            {
                String name = cursor.getString(cursor.getColumnIndex(Constants.EMPLOYEE_NAME));
                String code = cursor.getString(cursor.getColumnIndex(Constants.EMPLOYEE_CODE));
                String type = cursor.getString(cursor.getColumnIndex(Constants.EMPLOYEE_TYPE));
                // The row's values are read before moving, so each row is taken exactly once.
                cursor.moveToNext();

                employeearrayList.add(new Employee(code,type,name));
                tempEmployeelist.add(name);
            }
        }
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        if (selectedEmployee!=null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TEMP_SELECTED_EMP_CODE",selectedEmployee.getEmpCode());
            editor.putString("TEMP_SELECTED_EMP_TYPE",selectedEmployee.getEmpType());
            editor.putString("TEMP_SELECTED_EMP_NAME",selectedEmployee.getEmpName());
            // commit writes synchronously, so the values are stored before the activity finishes.
            editor.commit();
            finish();
        }else{
            Toast.makeText(this,"कृपया कर्मचारी निवडा",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The given position indexes the filtered suggestions, not the full list, so it is
        // recomputed from the chosen text; with duplicate names, indexOf returns the first match.
        position = tempEmployeelist.indexOf(actv.getText().toString());
        selectedEmployee = employeearrayList.get(position);
    }
}
