package com.brimero.yoyo.tabs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;

/** The main tabs' steps: a tile of a grid, a tab's dot, a server row. The screen is tall enough for every tile of the tabs' grids. */
@Config(qualifiers = "w400dp-h900dp")
public abstract class TabsTestBase extends AppTestBase {

    /** 张业主 of the seed: owner of room 1101 and garage A-001 in 阳光花园. */
    public static final String OWNER = "13800000001";

    /** Taps the tile of a tab's grid that shows the name. */
    protected static void clickTile(View page, String name) {
        GridView grid = (GridView) page.findViewById(R.id.userGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.text_item)).getText().toString())) {
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no tile " + name + " in " + visibleTexts(grid));
    }

    /** The new-things dot of a tab of the main screen (0 物业 ... 4 动态, 5 聊天, 6 我的). */
    protected static View dot(MainTabActivity main, int tab) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabs);
        return tabs.getChildAt(tab).findViewById(R.id.iv_tab_new);
    }

    /** A state row for the stand-in server (SERVER.addRow): keys and values in turn. */
    protected static JsonObject row(Object... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        return row;
    }
}
