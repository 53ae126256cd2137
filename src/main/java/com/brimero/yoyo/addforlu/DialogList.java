/*
 * A centred dialog listing doors, built in the constructor from activity_dialog. Call
 * setShowValues, and setTitleText if needed, before showing it; onCreate only sets the content and
 * sizes the window. Tapping a row hands that row's DoorEntity to the OnListListener, if one is
 * set, and then always dismisses.
 */
package com.brimero.yoyo.addforlu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.DoorEntity;

import java.util.ArrayList;

/**
 * Lists doors to pick one to open. Each row also has the favourite checkbox of Listadapter.
 */
public class DialogList extends AlertDialog {
    private Context mContext;
    private ListView mlist;
    private TextView mTvTitle;
    private View view = null;
    private OnListListener onListListener;
    /**
     * Starts empty, so a tap before setShowValues only dismisses.
     */
    private ArrayList<DoorEntity> list = new ArrayList<DoorEntity>();

    public DialogList(Context context) {
        super(context);
        mContext = context;
        // Inflated here rather than in onCreate, so init and the setters can find tv_title and
        // mylist before show().
        view = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog,
                null);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Resources resources = mContext.getResources();
        DisplayMetrics d = resources.getDisplayMetrics();
        // On a 1080x1920 screen this gives 960 px high and 972 px wide.
        lp.height = (int) (d.heightPixels * 0.5);
        lp.width = (int) (d.widthPixels * 0.9);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        view.setBackgroundResource(R.drawable.listdialogshape);
    }

    private void init() {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mlist = (ListView) view.findViewById(R.id.mylist);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The size check skips rows past the end of list, such as a header or footer row.
                if (onListListener != null && i < list.size()) {
                    onListListener.onListListener(list.get(i));
                }
                dismiss();
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitleText(String str) {
        mTvTitle.setText(str);
    }

    /**
     * 设置监听器
     */
    public void setOnListListener(OnListListener _onListListener) {
        this.onListListener = _onListListener;
    }

    public void setShowValues(ArrayList<DoorEntity> doors) {
        // A null argument becomes an empty list. The same list object goes to the adapter and the
        // click handler, so row i matches list.get(i).
        this.list = doors == null ? new ArrayList<DoorEntity>() : doors;
        mlist.setAdapter(new Listadapter(list, mContext));
    }

    public interface OnListListener {
        void onListListener(DoorEntity doorEntity);
    }
}
