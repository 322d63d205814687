/*
 * Shows a themed dialog listing the given strings and passes the tapped string to a callback
 * before closing. The constructor stores the items and listener, while onCreate builds the list
 * and adapter when the dialog is first shown.
 */
package com.lannonex.marcopolo.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannonex.marcopolo.customer.R;

public class CustomListDialog extends Dialog {

    public interface OnItemSelected {
        void onItemSelected(String item);
    }

    private final OnItemSelected mListener;
    private final String[] mItems;

    public CustomListDialog(Context context, String[] items, OnItemSelected listener) {
        super(context, R.style.CustomDlgTheme);
        mListener = listener;
        mItems = items;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_list);

        ListView listView = (ListView) findViewById(R.id.custom_dlg_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.custom_dialog_list_item, mItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position can index mItems directly because the adapter was built over that
                // same array. The listener is called without a null check, so a non-null listener
                // is required.
                mListener.onItemSelected(mItems[position]);
                dismiss();
            }
        });
    }

}
