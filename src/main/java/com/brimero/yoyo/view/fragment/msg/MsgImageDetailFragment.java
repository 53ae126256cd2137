/*
 * Shows one message's image full-screen with pinch and zoom handled by a PhotoViewAttacher on a
 * NetworkImageView. The message comes from the fragment arguments in onCreate. onActivityCreated
 * shows the progress bar and posts what=0 to the handler, which starts loadBitmapFromMsg. That
 * method either decodes a local file on a worker thread and posts the bitmap back as what=1, or
 * loads a URL through the network view. Both paths hide the progress bar, refresh the attacher and
 * notify the single static LoadingComplete listener, which is shared by every instance.
 */
package com.brimero.yoyo.view.fragment.msg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.BitmapUtil;
import com.brimero.yoyo.controller.utils.StringUtil;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.android.volley.VolleyError;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.entity.TMsg;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.io.File;

public class MsgImageDetailFragment extends Fragment {
    private NetworkImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private ProgressBar progressBar;
    private TMsg msg;
    /**
     * Static, so one registration serves all instances and each new registration replaces the
     * last; passing null stops the callbacks.
     */
    private static LoadingComplete loadingComplete;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so both
     * branches run their view updates on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
            int what = message.what;
            // what 0 starts loading; what 1 carries the decoded bitmap in obj, posted by
            // setImageOnUiThread.
            if (what == 0) {
                loadBitmapFromMsg(msg);
            } else if (what == 1){
                Bitmap bitmap = (Bitmap) message.obj;
                mImageView.setImageBitmap(bitmap);
                mImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The attacher must recompute its zoom matrix after the drawable changes size.
                mAttacher.update();
                if(loadingComplete != null) {
                    // On this local-file path the listener receives the file path in its url
                    // argument.
                    loadingComplete.onLoadingComplete(bitmap,msg.attPath);
                }
            }
        }
    };

    public static MsgImageDetailFragment newInstance(TMsg msg) {
        final MsgImageDetailFragment f = new MsgImageDetailFragment();
        final Bundle args = new Bundle();
        // TMsg travels as a Serializable, so it must implement Serializable.
        args.putSerializable("msg", msg);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.msg = getArguments() != null ? (TMsg)getArguments().getSerializable("msg") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.msg_image_detail_fragment, container, false);
        mImageView = (NetworkImageView) v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap anywhere on the photo closes the host activity with a fade.
                getActivity().finish();
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        // Posting instead of calling directly defers the load to a later message, after the views
        // from onCreateView exist.
        handler.sendEmptyMessage(0);
    }

    private void loadImage(final String url){
        mImageView.setImageUrl(url, MainApplication.getImageLoader(), new NetworkImageView.NetworkImageViewLoaded() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                mAttacher.update();
                // Only a non-null bitmap is reported to the listener.
                if(loadingComplete != null && bitmap != null) {
                    loadingComplete.onLoadingComplete(bitmap, url);
                }
            }

            @Override
            public void onBitmapLoadError(VolleyError error) {
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                // An empty or missing message gets the generic text; otherwise the text is swapped
                // when it contains "OutOfMemory" or "UnknownHostException" after its first
                // character, and any other text is shown as it is.
                if (StringUtil.isEmpty(errorMessage)) {
                    errorMessage = "图片载入失败，可能原因：\n1.图片不存在\n2.内存不足\n3.网络异常";
                } else if (errorMessage.indexOf("OutOfMemory") > 0) {
                    errorMessage = "手机内存不足啦，关闭一些其他应用再试试。";
                } else if (errorMessage.indexOf("UnknownHostException") > 0) {
                    errorMessage = "网络异常，请检查手机网络。";
                }
                Dialog dialog = CustomDialog.createCustomDialogCommon(getActivity(), errorMessage
                        , getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog cannot be cancelled, so this button is the only way out, and
                        // it closes the activity.
                        getActivity().finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public interface LoadingComplete{
        void onLoadingComplete(Bitmap bitmap, String url);
    }

    public static void registerLoadingComplete(LoadingComplete loadingComplete) {
        MsgImageDetailFragment.loadingComplete = loadingComplete;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadBitmapFromMsg(TMsg mCurrMsg) {
        // A local attachment that exists on disk wins over the network URL.
        if(!StringUtil.isEmpty(mCurrMsg.attPath)) {
            File file = new File(mCurrMsg.attPath);
            if(file.exists()){
                loadBitmap(mCurrMsg.attPath);
                return;
            }
        }
        // Strip the thumbnail suffix to load the full-size image
        loadImage(mCurrMsg.url.replace(".thumb.jpg", ""));
    }

    private void loadBitmap(final String path) {
        // Decoding a large file happens off the handler's thread; only the result is posted back.
        Thread thread = new Thread() {
            public void run() {
                Bitmap bm = BitmapUtil.readBigBitmapFromFile(path);
                setImageOnUiThread(bm);
            }
        };
        thread.start();
    }

    private void setImageOnUiThread(Bitmap bitmap) {
        // When decoding returns null nothing is posted, so the progress bar stays visible.
        if (bitmap != null) {
            handler.sendMessage(handler.obtainMessage(1, bitmap));
        }
    }
}
