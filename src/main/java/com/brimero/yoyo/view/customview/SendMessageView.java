/*
 * A chat-style input bar that sends typed text, a picked photo or a camera photo, and can toggle
 * an extra panel of buttons below the text box. The host activity must call an initView overload
 * after the children are inflated. It must also forward onActivityResult and onBackPressed to this
 * view. All button clicks go through one listener that updates the shared states field, and
 * checkSendView then syncs focus and panel visibility from it. Sending branches on type: messages
 * go to MsgController with gid, circle replies to CircleController with tid and the pid held in
 * the text box's tag, and repair replies to RepairController with repairid; results reach the
 * registered callback.
 */
package com.brimero.yoyo.view.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CircleController;
import com.brimero.yoyo.controller.custom.MsgController;
import com.brimero.yoyo.controller.custom.RepairController;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.PictureTools;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.UserEntity;
import com.brimero.yoyo.view.activity.ImageFolderActivity;
import com.brimero.yoyo.view.activity.MsgActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendMessageView extends LinearLayout
{
    /**
     * Chooses which controller sendTextMessage uses; only TYPE_MESSAGE also sends images.
     */
    public static final int TYPE_CIRCLE_REPLY = 0;
    public  static final int TYPE_MESSAGE = 1;
    public static final int TYPE_REPAIR_REPLY = 2;

    /**
     * STATES_TEXT keeps the extra panel ll_other hidden and focuses the text box, while
     * STATES_OTHER shows the panel.
     */
    private static final int STATES_TEXT = 0;
    private static final int STATES_OTHER = 1;

    private int type;
    private EditText et_reply;
    private String picPath;
    private SimpleCallback callback;
    private int states;
    private long gid;
    private Dialog loadingDialog;
    /**
     * choosePhoto starts the picker with this code, and onActivityResult matches it to read the
     * chosen image.
     */
    private final int REQUEST_IMAGE = 205;
    private long repairid;
    private CircleController circleController;
    private Activity activity;
    private long tid;

    public SendMessageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    @SuppressLint("NewApi")
    public SendMessageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Looks up et_reply with findViewById, so it must run after inflation. Without it the touch
     * and click listeners are never attached and activity stays null. This overload leaves gid at
     * its default of 0.
     */
    public void initView(Activity activity, Dialog loadingDialog, int type)
    {
        this.type = type;
        this.loadingDialog = loadingDialog;
        this.activity = activity;
        et_reply = (EditText) findViewById(R.id.et_reply);
        setEditText(et_reply);
        initBtnListeners();
    }

    /**
     * Same setup, but also stores gid, which the MsgController calls use for text, image and
     * open-request messages.
     */
    public void initView(Activity activity, Dialog loadingDialog, long gid, int type)
    {
        this.type = type;
        this.gid = gid;
        this.loadingDialog = loadingDialog;
        this.activity = activity;
        et_reply = (EditText) findViewById(R.id.et_reply);
        setEditText(et_reply);
        initBtnListeners();
    }

    private void setEditText(final EditText editText)
    {
        editText.setOnTouchListener(onTouchListener);
    }

    /**
     * Hides the panel toggle, so the extra panel cannot be opened from btn_other.
     */
    public void setIconForCircle()
    {
        findViewById(R.id.btn_other).setVisibility(View.GONE);
    }
    private Context mContext;
    /**
     * Taps on one's own uid are ignored. For uid 42, name "Li" and pid 7, the hint becomes "回复 Li"
     * and the tag becomes "7", which reply later reads back as the parent id. A negative uid
     * clears both the hint and the tag. The keyboard is then shown after a 100 ms delay.
     */
    public void onCircleReplyItemClick( long uid, String name, long pid)
    {
        long myUid = ConfigDao.getInstance().getUID();
        if(myUid != uid)
        {
            if(uid>=0)
            {
                String hint = "回复"+" "+name;
                et_reply.setHint(hint);
                et_reply.setTag(""+pid);
            }else{
                et_reply.setHint("");
                et_reply.setTag("");
            }

            et_reply.setText("");
            et_reply.setFocusable(true);
            et_reply.setFocusableInTouchMode(true);
            et_reply.requestFocus();
            showSoftKeyBoardDelay();
        }
    }

    
    /**
     * All five buttons share one listener, which branches on the view id.
     */
    private void initBtnListeners()
    {
        findViewById(R.id.btn_send).setOnClickListener(iconOnClickListener);
        findViewById(R.id.btn_other).setOnClickListener(iconOnClickListener);
        findViewById(R.id.btn_photo).setOnClickListener(iconOnClickListener);
        findViewById(R.id.btn_camera).setOnClickListener(iconOnClickListener);
        findViewById(R.id.btn_request).setOnClickListener(iconOnClickListener);
    }

    private void hideSoftKeyBoard(Activity activity){
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null && im.isActive()) {
            im.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
        }
    }

    private void showSoftKeyBoard()
    {
        handler.sendMessage(handler.obtainMessage(0, et_reply));
    }

    /**
     * Posts the same keyboard message 100 ms later, so it runs after the caller's focus calls have
     * returned to the main loop.
     */
    private void showSoftKeyBoardDelay()
    {
        handler.sendMessageDelayed(handler.obtainMessage(0, et_reply),100);
    }

    /**
     * Every message shows the keyboard for the View in msg.obj, and both senders pass et_reply. It
     * reads activity, so initView must have run first.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {

        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            View v = (View) msg.obj;
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null)
            {
                im.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    /**
     * Touching the text box closes the panel if it is open and shows the keyboard. Returning false
     * lets the EditText still handle the touch itself.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            hideDownView();
            showSoftKeyBoard();
            return false;
        }
    };

    /**
     * Removes all whitespace: "\\s*" matches whitespace runs, including empty matches. For
     * example, "  a b\n" becomes "ab" and null becomes "". sendTextMessage uses it only to reject
     * blank input; the unstripped text is what gets sent.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private View.OnClickListener iconOnClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // btn_other flips between the two states, and only it updates the keyboard and calls
            // the callback with null. The other buttons force STATES_TEXT before acting, so
            // checkSendView closes the panel.
            int id = v.getId();
            if (id == R.id.btn_other)
            {
                if (states != STATES_OTHER)
                {
                    states = STATES_OTHER;
                } else
                {
                    states = STATES_TEXT;
                }
                checkSendView();
                checkSoftKeyBoard();
                executeCallback();

            } else if (id == R.id.btn_send)
            {
                states = STATES_TEXT;
                sendTextMessage();
                checkSendView();

            } else if (id == R.id.btn_photo)
            {
                states = STATES_TEXT;
                choosePhoto();
                checkSendView();

            } else if (id == R.id.btn_camera)
            {
                states = STATES_TEXT;
                chooseCamera();
                checkSendView();

            } else if (id == R.id.btn_request)
            {
                states = STATES_TEXT;
                requestOpen();
                checkSendView();
            }
        }
    };

    /**
     * A visitor blocked from circle replies returns early, so the typed text stays in the box.
     * Every other path clears the box after dispatching, even when type matches no branch.
     */
    private void sendTextMessage()
    {
        String reply = et_reply.getText().toString();
        if (StringUtil.isEmpty(replaceBlank(reply)))
        {
            ToastUtil.showShortToast("请输入内容");
        } else
        {
            if (type == TYPE_MESSAGE)
            {
                sendTxtMsg(reply);
            } else if (type == TYPE_CIRCLE_REPLY)
            {
                if(UserEntity.isVisitor())
                {
                    ToastUtil.showShortToast("此功能仅对业主开放");
                    return;
                }
                reply(reply);
            }
            else if(type==TYPE_REPAIR_REPLY)
            {
                replyRepair(reply);
            }
            et_reply.setText("");
        }
    }

    public void setRepairid(long repairid) {
        this.repairid = repairid;
    }

    /**
     * Shows the loading dialog if one was given, hides the keyboard, and forwards the controller's
     * result to callback.
     */
    private void replyRepair( String reply)
    {
        if (loadingDialog != null)
        {
            loadingDialog.show();
        }
        hideSoftKeyBoard(activity);
        RepairController repairController = new RepairController();
        repairController.replyRepair(repairid,reply,new SimpleCallback() {
            @Override
            public void onCallback(Object obj) {
                if(callback!=null)
                {
                    callback.onCallback(obj);
                }
            }
        });
    }

    /**
     * The controller is created on first use and then reused. pid is the tag string set by
     * onCircleReplyItemClick: "" after a negative uid, and null if that method never ran.
     */
    private void reply(  String reply)
    {
        if (circleController == null)
        {
            circleController = new CircleController();
        }
        String pid = (String) (et_reply.getTag());
        if (loadingDialog != null)
        {
            loadingDialog.show();
        }
        if (tid == 0)
        {
            ToastUtil.showShortToast("请设置tid");
        }
        hideSoftKeyBoard(activity);
        circleController.sendClassCircleReply(tid, pid, reply, new SimpleCallback()
        {
            @Override
            public void onCallback(Object obj)
            {
                if (callback != null)
                {
                    callback.onCallback(obj);
                }

            }
        });
    }

    /**
     * Needs a non-empty path to an existing file, otherwise it shows a toast. For types other than
     * TYPE_MESSAGE, a valid image does nothing.
     */
    private void sendImageMessage()
    {
        if (!StringUtil.isEmpty(picPath) && FileUtil.hasFile(picPath))
        {
            if (type == TYPE_MESSAGE)
            {
                sendImageMsg();
            }
        } else
        {
            ToastUtil.showShortToast("图片不存在了");
        }
    }

    /**
     * The recipient name and avatar come from static fields of MsgActivity, so those must already
     * be set.
     */
    private void sendTxtMsg(String content)
    {
        MsgController.getInstance().sendTxtMsg(MsgController.S_SENDING, content, gid, MsgActivity.mToName,MsgActivity.mUserAvatar);
    }

    private void sendImageMsg()
    {
        MsgController.getInstance().sendAttMsg(MsgController.S_SENDING, gid, MsgController.T_IMAGE, picPath, MsgActivity.mToName,MsgActivity.mUserAvatar);
    }

    /**
     * Both steps read states, so callers set states before calling this.
     */
    private void checkSendView()
    {
        setEditTextFocus();

        checkDownView();
    }

    /**
     * Only the panel toggle calls this; STATES_OTHER hides the keyboard so the panel can be seen.
     */
    private void checkSoftKeyBoard()
    {
        if (states == STATES_TEXT)
        {
            showSoftKeyBoard();
        } else
        {
            hideSoftKeyBoard(activity);
        }
    }
    public void setCallBack(SimpleCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Signals the panel toggle with a null argument, unlike the send paths, which pass the
     * controller's result.
     */
    private void executeCallback()
    {
        if (callback != null)
        {
            callback.onCallback(null);
        }
    }

    /**
     * In STATES_OTHER focus is left as it is.
     */
    private void setEditTextFocus()
    {
        if (states == STATES_TEXT)
        {
            et_reply.setFocusable(true);
            et_reply.setFocusableInTouchMode(true);
            et_reply.requestFocus();
        }
    }

    /**
     * Returns true only when the panel was open and has now been closed, so the caller can treat
     * that as consumed.
     */
    public boolean hideDownView()
    {
        boolean result = false;
        if (states == STATES_OTHER)
        {
            states = STATES_TEXT;
            checkSendView();
            result = true;
        }
        return result;
    }


    private void checkDownView()
    {
        if (states == STATES_OTHER) 
        {
            findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
        } else
        {
            findViewById(R.id.ll_other).setVisibility(View.GONE);
        }
    }

    /**
     * resultCode is not checked for the picker. choosePhoto cleared the selection, so a cancelled
     * pick leaves it empty and nothing is sent. get(0) is the single image that single-select mode
     * allows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (requestCode == REQUEST_IMAGE)
        {
            if (!SendImageUtil.isEmpty())
            {
                picPath = SendImageUtil.getItems().get(0).imagePath;
                sendImageMessage();
            }

        }
        else if (requestCode == 1001)
        {
            // picPath was set by chooseCamera before the camera opened. The ExifInterface
            // constructor throws if that file can't be read, and the photo is then dropped with
            // the same message as a missing file.
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    ExifInterface exif = new ExifInterface(picPath);
                    if (exif != null)
                    {
                        sendImageMessage();
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToast("图片不存在了");
                }
            }
        }
    }

    /**
     * The returned file path is stored before the camera runs, and the 1001 branch of
     * onActivityResult reads it.
     */
    private void chooseCamera()
    {
        picPath = PictureTools.taskCameraPhotoForCircle(activity, 12);
    }

    /**
     * Clearing the selection stops an image picked earlier from being sent again, and
     * single-select keeps the result to one item.
     */
    private void choosePhoto()
    {
        SendImageUtil.setIsSingleSelect(true);
        SendImageUtil.clear();
        Intent intent = new Intent(activity, ImageFolderActivity.class);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Sends through MsgController with the same gid and MsgActivity recipient fields as text
     * messages.
     */
    private void requestOpen()
    {
        MsgController.getInstance().requestOpen(MsgController.S_SENDING, gid, MsgActivity.mToName,MsgActivity.mUserAvatar);
    }

    /**
     * Returns true when back only closed the panel, so the host should not handle the press
     * further.
     */
    public boolean onBackPressed()
    {
        return hideDownView();
    }

    /**
     * reply passes this value on; while it is 0, reply shows a toast.
     */
    public void setTid(long tid)
    {
        this.tid = tid;
    }
}
