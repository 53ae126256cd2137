/*
 * Shows a centered dialog with a title and a list built from a DoorEntity. Tapping a row passes
 * that row's floor_num to the registered OnListListener and closes the dialog. The layout is
 * inflated and wired in the constructor, so the title, listener and data can all be set before
 * show(). The window size is applied only when onCreate runs.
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

import java.util.List;

public class DialogeveList extends AlertDialog {
    private Context mContext;
    private ListView mlist;
    private TextView mTvTitle;
    private View view = null;
    private OnListListener onListListener;
    private Listaevedapter adapter;
    private List<DoorEntity> list;
    DoorEntity doorEntity;

    public DialogeveList(Context context) {
        super(context);
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog,
                null);
        init();
    }

    public DialogeveList(Context context, int theme) {
        super(context, R.style.customDialog);
        mContext = context;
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
        //设置高宽
        Resources resources = mContext.getResources();
        DisplayMetrics d = resources.getDisplayMetrics();
        // 获取屏幕宽、高用
        lp.height = (int) (d.heightPixels * 0.5); // 高度设置为屏幕的0.5
        lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
        lp.gravity = Gravity.CENTER; // 此处可以设置dialog显示的位置为居中
        dialogWindow.setAttributes(lp);

        // The background is set on the inflated content view, not on the window.
        view.setBackgroundResource(R.drawable.listdialogshape);
    }

    private void init() {
        // init runs from the constructor, so these views exist before onCreate and setTitleText
        // can be called before the dialog is shown.
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mlist = (ListView) view.findViewById(R.id.mylist);
        doorEntity = new DoorEntity();
        adapter = new Listaevedapter(doorEntity,mContext);
        mlist.setAdapter(adapter);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // doorEntity is read at tap time, so rows map to the entity that setShowValues
                // passed last, and row position i is used directly as an index into floors. With
                // no floors, the tap only closes the dialog.
                if (doorEntity.floors != null && doorEntity.floors.size() > 0) {
                    if (onListListener != null){
                        onListListener.onListListener(doorEntity.floors.get(i).floor_num);
                    }
                }
                // This runs for every tap, whether or not a listener is set.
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
    public void setShowValues(DoorEntity dataEntity) {
        // The click handler and the adapter are given the same entity, so tapped positions follow
        // what the adapter was given.
        this.doorEntity = dataEntity;
        adapter.setShowValues(doorEntity);
    }
    public interface OnListListener {
        void onListListener(int floorNum);

        void onListListener(DoorEntity dataEntity);

    }
}
