/*
 * Shows one advertisement image in a page built from its argument bundle and turns a tap into
 * navigation plus a click report. onCreateView reads the image address, link, position and ad id
 * from the arguments, chooses the tap action by whether a link is present, and loads the image
 * with Glide. Each tap starts its activity first and then calls ClickAdCount, which reports adid
 * through ClickadcountController and toasts any ResultEntity message.
 */
package com.brimero.yoyo.view.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ClickadcountController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.activity.ShowPicActivity;

public class HomeFragment_1 extends Fragment {

    /**
     * Filled in onCreateView from the arguments "address", "url", "pos" and "adid"; the tap
     * handlers read them later.
     */
    public String imgPath;
    public String linkurl;
    public int position;
    public int adid;
    public ImageView img;
    private Context context;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_home_1, null);
        img = (ImageView)view.findViewById(R.id.img);
        // getArguments must be set before the view is built; a missing key gives null for the
        // strings and 0 for the ints.
        imgPath=getArguments().getString("address");
        linkurl=getArguments().getString("url");
        position=getArguments().getInt("pos");
        adid=getArguments().getInt("adid");
        context=getActivity();
        // A link opens in a viewer, as http when it names no scheme. Without one, a tap shows the
        // image full screen. Both paths count the click after starting the activity.
        if(linkurl !=null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(linkurl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri.getScheme() == null ? Uri.parse("http://" + uri) : uri);
                    startActivity(intent);
                    ClickAdCount();
                }
            });
        } else {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, ShowPicActivity.class);
                    it.putExtra("imgPath", imgPath);
                    startActivity(it);
                    ClickAdCount();
                }
            });
        }
        // Decodes the image at 500 by 200 pixels and caches both the source and the resized result
        // on disk. The target's two overrides only pass through to the default behaviour.
        Glide.with(getActivity()).load(imgPath).override(500, 200).diskCacheStrategy(DiskCacheStrategy.ALL).into(new GlideDrawableImageViewTarget(img) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                super.onResourceReady(drawable, anim);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
            }
        });
        return view;
    }

    /**
     * Builds a new controller per tap and reports adid. Only a ResultEntity reply shows a toast;
     * any other reply is ignored.
     */
    private void ClickAdCount() {
        ClickadcountController controller = new ClickadcountController();
        controller.getClickadnumParams(adid, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                }
            }
        });
    }
}
