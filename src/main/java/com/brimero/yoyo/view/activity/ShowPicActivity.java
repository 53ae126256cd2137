/*
 * Shows one image from the path or URL passed as the imgPath extra, loaded with Glide; tapping the
 * image closes the screen.
 */
package com.brimero.yoyo.view.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brimero.yoyo.R;

public class ShowPicActivity extends Activity {


    private ImageView showImg;
    private String    imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);


        showImg = (ImageView) findViewById(R.id.showImg);
        showImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgPath = getIntent().getStringExtra("imgPath");
        Log.e("aaa", "imgPath--:" + imgPath);

        load_view_image(imgPath, showImg);

    }


    private void load_view_image(String imgPath, ImageView showImg) {

        // override asks Glide for a 500 by 200 result, and DiskCacheStrategy.ALL keeps both the
        // source and the resized image on disk, so a repeat view can skip the fetch.
        Glide.with(this)
                .load(imgPath).override(500, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new GlideDrawableImageViewTarget(showImg) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                        // Both overrides only call super, so display and failure handling are
                        // those of GlideDrawableImageViewTarget.
                        super.onResourceReady(drawable, anim);

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);

                    }
                });
    }
}
