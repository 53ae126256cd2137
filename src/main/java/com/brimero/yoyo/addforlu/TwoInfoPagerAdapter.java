package com.brimero.yoyo.addforlu;

import android.content.Context;

import com.brimero.yoyo.model.entity.DetaillistEntity;

import java.util.ArrayList;

/**
 * The pictures of one notice: a page for each comma-separated name in the first entity's image,
 * the same split TypeDetailActivity makes for its dots. A name that is already an http URL is
 * used as it is; otherwise it is appended to the entity's url.
 */
public class TwoInfoPagerAdapter extends GlidePagerAdapter {
    private String[] urls = new String[0];

    public TwoInfoPagerAdapter(ArrayList<DetaillistEntity> detailList, Context context) {
        super(context);
        if (detailList != null && !detailList.isEmpty() && detailList.get(0).image != null) {
            DetaillistEntity detail = detailList.get(0);
            String prefix = detail.url == null ? "" : detail.url.replace("\\", "");
            String[] names = detail.image.replace("\\", "").split(",");
            urls = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                urls[i] = names[i].startsWith("http") ? names[i] : prefix + names[i];
            }
        }
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    protected String url(int position) {
        return urls[position];
    }
}
