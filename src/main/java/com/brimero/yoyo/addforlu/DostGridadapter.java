/*
 * Adapter for a grid of icons with names, over a list of EighticonlistEntity. getView reuses
 * recycled cells through a ViewHolder stored in the view's tag. It sets the name, strips
 * backslashes from imageurl and has Glide load the icon into the cell.
 */
package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.EighticonlistEntity;

import java.util.ArrayList;

/**
 * The classify grid of the guide screen: each classify's icon (from imageurl) and name.
 */
public class DostGridadapter extends BaseAdapter {
    private ArrayList<EighticonlistEntity> iconList;
    private Context context;

    public DostGridadapter(ArrayList<EighticonlistEntity> iconList, Context context) {
        this.iconList = iconList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return iconList == null ? 0 : iconList.size();
    }

    @Override
    public Object getItem(int position) {
        return iconList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A new cell finds its two child views once and keeps them in the tag. A recycled cell
        // reads them back from the tag, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dost_grid, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        EighticonlistEntity icon = iconList.get(position);
        mViewHolder.dost_name.setText(icon.name);
        // The server escapes slashes in URLs ("http:\/\/..."), as in the other image URLs here.
        String url = icon.imageurl == null ? null : icon.imageurl.replace("\\", "");
        // The load is started on every bind, so a recycled cell gets the new icon.
        // DiskCacheStrategy.ALL keeps both the downloaded image and the resized image on disk.
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mViewHolder.dost_icon);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        ImageView dost_icon;
        TextView dost_name;

        public ViewHolder(View view) {
            dost_icon = (ImageView) view.findViewById(R.id.dost_icon);
            dost_name = (TextView) view.findViewById(R.id.dost_name);
        }
    }
}
