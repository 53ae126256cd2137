package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimero.yoyo.model.entity.DetaillistEntity;

import java.util.ArrayList;

/**
 * The pictures of one notice: a page for each comma-separated name in the first entity's image,
 * the same split TypeDetailActivity makes for its dots. A name that is already an http URL is
 * used as it is; otherwise it is appended to the entity's url.
 */
public class TwoInfoPagerAdapter extends PagerAdapter {
    private String[] urls = new String[0];
    private Context context;

    public TwoInfoPagerAdapter(ArrayList<DetaillistEntity> detailList, Context context) {
        this.context = context;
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
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(urls[position])
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
