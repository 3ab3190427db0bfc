/*
 * Renders each string of a shared list as one row and highlights the rows whose positions appear
 * in a second shared list of indices. The caller keeps both lists and changes them in place, then
 * calls notifyDataSetChanged so the adapter redraws from their current contents.
 */
package com.dorvonor.mboothmanager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BoothListAdapter extends ArrayAdapter<String> {
    public Activity context;
    public ArrayList<String> arrayList;
    public ArrayList<Integer> colorindexlist;
    public BoothListAdapter(Context context, ArrayList<String> arrayList,
                          ArrayList<Integer> colorindexList) {
        super(context, android.R.layout.simple_list_item_1);
        // The cast requires an Activity, whose layout inflater getView uses; any other Context
        // throws ClassCastException here.
        this.context = (Activity) context;
        this.arrayList = arrayList;
        this.colorindexlist = colorindexList;
    }
    @Override
    public int getCount() {
        // The superclass was built with no items, so the count comes from the shared list.
        return arrayList.size();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String precinct = arrayList.get(position);
        LinearLayout row = null;
        if(convertView==null) {
            row = (LinearLayout) context.getLayoutInflater().inflate(
                    R.layout.activity_village_list_item, null);
        }
        else {
            row = (LinearLayout)convertView;
        }
        TextView nameView = row.findViewById(R.id.list_item_booth);
        nameView.setText(precinct);
        if(colorindexlist.contains(position))
        {
            nameView.setBackgroundResource(R.color.colorPrimaryDark);
        }
        else
        {
            // Clearing the background matters for recycled rows, which would otherwise keep the
            // highlight of the position they last showed.
            nameView.setBackgroundResource(0);
        }
        return row;
    }
}
