/*
 * Builds its layout in code: a padded title above a ListView of plain text rows. setShowValues
 * fills two parallel lists, the doors in mValues and their names in the adapter, so a row's
 * position indexes the door it shows. A tap dismisses the dialog and passes that door to the
 * listener if one is set. Touching outside the dialog cancels it.
 */
package com.brimero.yoyo.view.customview;

import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.model.entity.DoorEntity;

import java.util.ArrayList;

/**
 * A dialog listing doors by name under a title; tapping one closes the dialog and hands that
 * door to the listener.
 */
public class ValuesPickerDialog extends Dialog {

    public interface OnValuesPickerListener {
        void onPickerValues(DoorEntity doorEntity);
    }

    private final TextView mTitleView;
    private final ArrayAdapter<String> mAdapter;
    /**
     * Kept in step with mAdapter: same order and same length, one door for each shown name.
     */
    private final ArrayList<DoorEntity> mValues = new ArrayList<DoorEntity>();
    private OnValuesPickerListener mListener;

    public ValuesPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16 dp turned into pixels for the title padding, e.g. 32 px at density 2.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mTitleView = new TextView(context);
        mTitleView.setPadding(padding, padding, padding, padding);
        mTitleView.setTextSize(18);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes on any tap, even when no listener is set.
                dismiss();
                // The bounds check skips any position that has no door behind it.
                if (mListener != null && position >= 0 && position < mValues.size()) {
                    mListener.onPickerValues(mValues.get(position));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public void setShowValues(ArrayList<DoorEntity> values) {
        mValues.clear();
        // Both lists are cleared first, so a second call replaces the rows instead of appending to
        // them.
        mAdapter.clear();
        if (values != null) {
            for (DoorEntity door : values) {
                // Null doors are left out of both lists, which keeps positions aligned; a null
                // name shows as an empty row.
                if (door != null) {
                    mValues.add(door);
                    mAdapter.add(door.name == null ? "" : door.name);
                }
            }
        }
    }

    public void setOnValuesPickerListener(OnValuesPickerListener listener) {
        mListener = listener;
    }
}
