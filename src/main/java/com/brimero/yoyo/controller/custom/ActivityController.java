/*
 * Sets a GridView's height to fit all of its rows at four items per row, taking every row as tall
 * as the first item plus 20 pixels.
 */
package com.brimero.yoyo.controller.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ActivityController {
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int rows;
        // 计算所有子项的高度
        int totalHeight = 0;
        int count = gridView.getCount();
        // Rows round up: 10 items give 10 / 4 = 2, plus one for the remainder, so 3 rows; with a
        // measured item height of 100 the grid gets (100 + 20) * 3 = 360 plus its top and bottom
        // padding.
        rows = count / 4;
        // 四个为一行
        if (count % 4 > 0) {
            rows++;
        }
        View listItem = listAdapter.getView(0, null, gridView);
        if (null != listItem) {
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight = (listItem.getMeasuredHeight() + 20) * rows; // 统计所有子项的总高度
        }

        int bottom = gridView.getPaddingBottom();
        int top = gridView.getPaddingTop();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + bottom + top;
        gridView.setLayoutParams(params);
        // gridView.setLayoutParams(params)一句不能少，这里是注册一下上面设置的params，相当于信息更改确认
    }
}
