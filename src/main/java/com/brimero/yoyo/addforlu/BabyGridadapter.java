/*
 * Grid adapter that shows one image per entry of an array of drawable resource ids, recycling item
 * views through a view holder. The cell count and every image come from baby alone. getItem offers
 * no model object, so click handling has to work from the position.
 */
package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.EighticonlistEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BabyGridadapter extends BaseAdapter {
    public Context context;
    public ArrayList<EighticonlistEntity> iconList;
    /**
     * Holder of the view bound last in getView; each call overwrites it, and it carries no state
     * from one call to the next.
     */
    ViewHolder mViewHolder;
    private List<Map<String, Object>> data_list;
    int[] baby;
    ArrayList<String> alist;

    public BabyGridadapter(Context context, int[] baby, ArrayList<String> alist) {
        this.context = context;
        this.baby = baby;
        this.alist = alist;

    }

    @Override
    public int getCount() {
        // One cell per resource id, so an array of six ids gives six cells.
        return baby.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns null for every position, so listeners must rely on the position or id instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A view is inflated only when the grid has none to recycle. Its holder is stored as the
        // tag, so a recycled view skips the findViewById lookups.
        if (convertView == null) {
            convertView = li.inflate(R.layout.baby_grid_item, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Each entry of baby must be a drawable resource id, because it goes straight to
        // setImageResource.
        mViewHolder.baby_img.setImageResource(baby[position]);
        return convertView;

    }

    private void loadimage(String imageurl, ImageView image) {
        Glide.with(context).load(imageurl)
                .override(500, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new GlideDrawableImageViewTarget(image) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable,
                                                GlideAnimation anim) {
                        super.onResourceReady(drawable, anim);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

    /**
     * Caches the child views of one baby_grid_item, so binding a recycled view does not search the
     * view tree again.
     */
    static class ViewHolder {
        ImageView baby_img;

        TextView baby_detail;
        TextView baby_price;
        TextView baby_like;
        TextView baby_addr;

        public ViewHolder(View view) {
            baby_img = (ImageView) view.findViewById(R.id.baby_img);

            baby_detail = (TextView) view.findViewById(R.id.baby_detail);
            baby_price = (TextView) view.findViewById(R.id.baby_price);
            baby_like = (TextView) view.findViewById(R.id.baby_like);
            baby_addr = (TextView) view.findViewById(R.id.baby_addr);

        }
    }

}
