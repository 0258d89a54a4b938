/*
 * Turns touch gestures on the whiteboard into text editing. A tap on empty space opens an overlay
 * EditText and an input dialog at that spot. A tap on an existing text lifts it out of the
 * rendered list so it can be edited again, and a long press lets the user drag it. The gesture
 * callbacks share the dragging and editing flags plus textX, textY and currentTextId, and each
 * edit ends in commitEditorText, which hands the overlay's text and position to the draw view. A
 * separate static helper builds alternative image URLs by swapping in hosts from a host group and
 * swapping jpg and jpeg extensions.
 */
package com.zalrerex.whiteboard.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CText;
import com.zalrerex.whiteboard.util.MeasureUtil;
import com.zalrerex.whiteboard.util.StringUtil;
import com.zalrerex.whiteboard.util.TouchGestureDetector;
import com.zalrerex.whiteboard.view.WhiteBoardView;
import com.zalrerex.whiteboard.view.DrawBoardView;
import com.zalrerex.whiteboard.view.WhiteboardView;

import java.util.ArrayList;
import java.util.List;

public class TextInputPresenter {

    private WhiteBoardView whiteBoardView;
    /**
     * Existing texts are searched in, and removed from, this view's drawable list while they are
     * edited; new text is written through drawFabricView instead.
     */
    private WhiteboardView watchFabricView;
    private DrawBoardView drawFabricView;
    /**
     * Overlay field owned by the board; it is moved into the board's FrameLayout to show text in
     * place while it is edited or dragged.
     */
    private EditText editText;

    private Handler handler;
    private InputMethodManager inputMethodManager;
    private TouchGestureDetector gestureDetector;
    private Context context;
    private WhiteboardPresenter host;

    /**
     * Position passed to addText on commit, kept in screen pixels. It comes from the tap point,
     * from the text's board coordinates times the scale, or from the overlay after a drag.
     */
    private int textX, textY;
    /**
     * Created only when showInputDialog runs with an Activity context; its window token is used to
     * hide the keyboard.
     */
    private EditText dialogEditText;
    /**
     * Set by showTextEditor and passed to addText; it is reset to empty only after a non-empty
     * commit.
     */
    private String currentTextId;

    /**
     * Last pointer position, updated on down and on each drag step so dragText moves the overlay
     * in increments.
     */
    private float downX, downY;
    /**
     * dragging is set by a long press on a text and cleared on up or scroll end. editing flips on
     * each tap that is not a drag, so taps alternate between opening an editor and committing it.
     */
    private boolean dragging;
    private boolean editing;

    public TextInputPresenter(WhiteboardPresenter basePresenter) {
        dragging = false;
        editing = false;
        // Message 1 is posted by showInputDialog 100 ms after the dialog is shown, so focus and
        // the keyboard are requested once the dialog window exists.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        focusDialogEditText();
                        break;
                }
                return false;
            }
        });

        host = basePresenter;
        whiteBoardView = host.getBoardView();
        watchFabricView = whiteBoardView.getWatchFabricView();
        drawFabricView = whiteBoardView.getDrawFabricView();
        editText = whiteBoardView.getEditText();
        context = whiteBoardView.getContext();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (gestureDetector == null) {
            gestureDetector = new TouchGestureDetector(context, new TouchGestureDetector.OnTouchGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    downX = event.getX();
                    downY = event.getY();

                    return true;
                }

                @Override
                public void onUpOrCancel(MotionEvent event) {
                    // The overlay is detached on every lift; createTextAt or showTextEditor adds
                    // it again when a new edit starts.
                    hideEditor();
                    // After a long-press drag, the red outline is removed and the text is
                    // committed where dragText last placed it, and editing is left unchanged.
                    if (dragging) {//长按
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            editText.setForeground(null);
                        } else {
                            editText.setBackgroundColor(Color.TRANSPARENT);
                        }

                        commitEditorText();
                        dragging = false;
                        return;
                    }

                    // Here the previous tap opened an editor, so this tap commits it. createTextAt
                    // and editExistingText leave editing false, and the toggle below turns it
                    // true, so the next tap lands in this branch.
                    if (editing) {//编辑状态
                        commitEditorText();
                    } else {
                        CText text;
                        //非编辑状态
                        if ((text = findTextAt(event)) == null) {
                            //给定坐标位置没有找到text,就创建
                            createTextAt((int) event.getX(), (int) event.getY());
                        } else {//找到text了，就修改text
                            editExistingText(text);
                        }
                    }

                    editing = !editing;
                    dragging = false;
                }

                @Override
                public void onScrollBegin(MotionEvent event) {
                    super.onScrollBegin(event);
                }

                @Override
                public boolean onMove(MotionEvent event) {
                    // Moves the overlay only while a long press has set dragging.
                    dragText(event.getX(), event.getY());
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    CText text;
                    // findTextAt also removes the hit text from the rendered list, so only the
                    // overlay shows it while it is dragged.
                    if ((text = findTextAt(event)) != null) {
                        dragging = true;
                        showTextEditor(text);

                        // Starting from the text's scaled screen position means a long press
                        // without movement commits the text where it was.
                        textX = scaleToInt(text.getXcoords());
                        textY = scaleToInt(text.getYcoords());

                        highlightEditor();
                    }

                    super.onLongPress(event);
                }

                @Override
                public void onScrollEnd(MotionEvent event) {
                    // Ends the drag so later moves no longer shift the overlay.
                    dragging = false;
                    super.onScrollEnd(event);
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    return super.onDoubleTap(event);
                }
            });
        }
    }

    /**
     * Entry point for board touches. It dereferences gestureDetector, which release sets to null,
     * so it is meant for use before release.
     */
    public final boolean handleTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void showTextEditor(CText text) {
        if (text != null && editText != null) {
            currentTextId = text.getId();
            // Text size is stored in board pixels. Multiplying by the scale gives screen pixels,
            // which px2sp converts because setTextSize takes sp; for example, size 20 at scale 1.5
            // gives 30 px before conversion.
            editText.setTextSize(DensityUtils.px2sp(context, text.getTextSize() * getScale()));
            editText.setTextColor(text.getPaint().getColor());
            editText.setText(text.getText());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editText.setX((int) (text.getXcoords() * getScale()));
            editText.setY((int) (text.getYcoords() * getScale()));

            // A view can have only one parent, so the overlay is detached before it is added; the
            // cast assumes that parent is a FrameLayout.
            if (editText.getParent() != null) {
                ((FrameLayout) editText.getParent()).removeView(editText);
            }
            whiteBoardView.getFrameLayout().addView(editText, params);
        }
    }

    public final void hideEditor() {
        if (whiteBoardView != null && editText != null) {
            whiteBoardView.getFrameLayout().removeView(editText);

            // The keyboard was opened for the dialog's field, so its window token is used to hide
            // it. If no dialog was ever made, only the overlay is removed.
            if (inputMethodManager != null && dialogEditText != null) {
                inputMethodManager.hideSoftInputFromWindow(dialogEditText.getWindowToken(), 0);
            }
        }
    }

    private float getScale() {
        // Returns -1 once release has cleared host; findTextAt rejects only a scale of 0.
        return host == null ? -1f : host.getScale();
    }

    private void showInputDialog(String text) {
        if (context != null && context instanceof Activity) {
            final Activity activity = (Activity) context;
            boolean isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            //按是否全屏选择对话框主题
            final Dialog inputDialog = isFullScreen ? new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) :
                    new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

            // ADJUST_RESIZE shrinks the dialog window when the keyboard appears, and with bottom
            // gravity this keeps the field just above the keyboard.
            inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final FrameLayout container = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;


            dialogEditText = new EditText(context);
            dialogEditText.setBackgroundColor(Color.parseColor("#F7F8FA"));
            dialogEditText.setMaxLines(1); //最多显示一行
            dialogEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); //防止出现全屏模式的编辑框
            dialogEditText.setText(text);
            // Puts the cursor after the prefilled text.
            dialogEditText.setSelection(text.length());

            container.addView(dialogEditText, params);
            // Tapping the container outside the field closes the dialog. The overlay is removed
            // and editing is forced false, so the next board tap starts a new edit. The mirrored
            // text is committed before dismissal.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setVisibility(View.GONE);
                    hideEditor();
                    editing = false;
                    commitEditorText();
                    inputDialog.dismiss();
                }
            });

            dialogEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (editText != null) {
                        // Each change in the dialog field is copied into the overlay, and
                        // commitEditorText reads the overlay, not the dialog field.
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            inputDialog.setContentView(container);
            inputDialog.show();

            // Delayed so the field is focused after the dialog window is attached; see the handler
            // in the constructor.
            handler.sendEmptyMessageDelayed(1, 100);
        } else {
            // Without an Activity no dialog is shown, so the overlay itself takes focus and the
            // keyboard is forced open.
            editText.setFocusable(true);
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Drops every view and service reference and removes pending handler messages, so the delayed
     * focus message cannot run after teardown. Afterwards hideEditor and commitEditorText do
     * nothing because their null checks fail.
     */
    public final void release() {
        inputMethodManager = null;
        currentTextId = "";
        gestureDetector = null;
        host = null;
        whiteBoardView = null;
        watchFabricView = null;
        drawFabricView = null;
        editText = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void commitEditorText() {
        if (editText != null && drawFabricView != null) {
            String text = editText.getText().toString();

            // Empty text adds nothing and leaves currentTextId set. Clearing the overlay after a
            // commit means the next editor opens blank unless showTextEditor refills it.
            if (!TextUtils.isEmpty(text)) {
                editText.setText("");
                // textX and textY are screen pixels here, not board coordinates.
                drawFabricView.addText(context, text, textX, textY, currentTextId);
                currentTextId = "";
            }
        }
    }

    private CText findTextAt(MotionEvent event) {
        if (watchFabricView != null && watchFabricView.getDrawableList() != null && getScale() != 0) {
            List<CDrawable> drawableList = watchFabricView.getDrawableList();
            // Walks from the end of the list, so when texts overlap, the one drawn last, on top,
            // wins.
            for (int i = drawableList.size() - 1; i >= 0; i--) {
                CDrawable drawable = drawableList.get(i);

                if (drawable.getDrawType() == DrawType.DRAW_TEXT_MODE && drawable.isClear) {
                    // Touch points are screen pixels, and dividing by the scale gives board
                    // coordinates to test against the text region. For example, a tap at (300,
                    // 150) at scale 1.5 tests (200, 100).
                    PointF pointF = new PointF(event.getX() / getScale(), event.getY() / getScale());
                    RectF rectF = drawable == null ? new RectF() : ((CText) drawable).getTextRegion();

                    if (MeasureUtil.isIncludeInRect(pointF, rectF)) {
                        CText text = (CText) drawable;

                        // The hit text is removed and the view redrawn, so while it is edited only
                        // the overlay shows it. It is not drawn again unless a commit adds text.
                        drawableList.remove(text);
                        watchFabricView.invalidate();

                        return text;
                    }
                }
            }
        }

        return null;
    }

    private void createTextAt(int x, int y) {
        if (whiteBoardView != null && editText != null && drawFabricView != null) {
            // A new text takes the draw view's current size and colour, and here the size is not
            // multiplied by the scale.
            editText.setTextSize(DensityUtils.px2sp(context, drawFabricView.getTextSize()));
            editText.setTextColor(drawFabricView.getColor());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The tap point, in screen pixels, becomes both the overlay position and the commit
            // position.
            textX = x;
            textY = y;
            editText.setX(x);
            editText.setY(y);
            whiteBoardView.getFrameLayout().addView(editText, params);

            // Prefills the dialog with whatever the overlay holds; a non-empty commit clears the
            // overlay.
            showInputDialog(editText.getText().toString());
            // Left false because onUpOrCancel toggles editing right after this call, which turns
            // it true.
            editing = false;
        }
    }

    private void editExistingText(CText text) {
        if (text != null) {
            showTextEditor(text);

            // The commit position is the text's board position scaled to screen pixels, matching
            // where showTextEditor placed the overlay.
            textX = (int) (text.getXcoords() * getScale());
            textY = (int) (text.getYcoords() * getScale());

            showInputDialog(editText.getText().toString());
            editing = false;
        }
    }

    private void dragText(float x, float y) {
        if (dragging && editText != null) {
            // Moves by the delta since the previous event, then stores this event as the new
            // reference. For example, down at (100, 100) and a move to (112.7, 95) shift the
            // overlay by (12, -5) after truncation.
            int moveX = (int) (x - downX);
            int moveY = (int) (y - downY);

            downX = x;
            downY = y;

            editText.setX(editText.getX() + moveX);
            editText.setY(editText.getY() + moveY);

            textX = (int) editText.getX();
            textY = (int) editText.getY();
        }
    }

    private int scaleToInt(float value) {
        return (int) (value * getScale());
    }


    private void highlightEditor() {
        if (editText != null) {
            // A padding of 5 px keeps the text off the 2 px red outline. From API 23 the outline
            // is set as a foreground, so the existing background stays. Older versions replace the
            // background, which onUpOrCancel later sets to transparent.
            editText.setPadding(5, 5, 5, 5);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(2, Color.RED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                editText.setForeground(drawable);
            } else {
                editText.setBackground(drawable);
            }
        }
    }

    /**
     * 获取焦点
     */
    private void focusDialogEditText() {
        if (dialogEditText != null && inputMethodManager != null) {
            dialogEditText.setFocusable(true);
            dialogEditText.setFocusableInTouchMode(true);
            dialogEditText.requestFocus();
            inputMethodManager.showSoftInput(dialogEditText, 0);
        }
    }


    /**
     * <p>输入的图片url,返回可能的替换URL列表。
     *
     * @param url
     * @return url为空时返回null；不包含{@code http://}或{@code https://}时，返回只含原url的列表。
     */
    public static List<String> buildUrlCandidates(String url, List<List<String>> hostGroup, boolean jpegCompat) {
        // Returns null for an empty url. It returns a list holding only the url when neither
        // protocol appears in it, and otherwise the candidates built by addPathVariants or
        // addUrlVariants.
        List<String> candidates = new ArrayList<>();
        String query = "";
        if(TextUtils.isEmpty(url))
            return null;

        String protocol = "";
        // The protocol is found by substring search rather than as a prefix, and http wins when
        // both appear.
        if(url.indexOf("http://") >= 0)
            protocol = "http://";
        else if(url.indexOf("https://") >= 0)
            protocol = "https://";
        else
            protocol = "";

        //不是http，https协议就不进行任何处理
        if(protocol != "http://" &&  protocol != "https://"){
            // Reached only when protocol stayed empty.
            candidates.add(url);
            return candidates;
        }

        // The query is split off at the first '?' so that host and extension parsing see only the
        // path; the helpers attach it again.
        if(url.indexOf("?") != -1){
            int index = url.indexOf("?");
            query = url.substring(index+1);
            url = url.substring(0, index);
        }

        String hostname = StringUtil.getHost(url);
        String suffix = StringUtil.getExtension(url);

        //1.获取到图片的host后，在配置中找到包含该host的host列表
        //2.拼接好url后，返回
        if(!TextUtils.isEmpty(hostname) && hostGroup != null && hostGroup.size() > 0)
        {
            boolean replied = false;
            // If the last dot lies before the last slash, the file name has no extension, so the
            // whole name is kept and suffix is cleared.
            int dotIndex = url.lastIndexOf(".");
            int slashIndex = url.lastIndexOf("/");
            if (dotIndex < slashIndex) {   // the file name has no extension
                dotIndex = url.length();
                suffix = "";
            }

            //从hostname在全路径中的位置，一直到/前
            String uri = url.substring(url.indexOf(hostname) + hostname.length(), slashIndex);
            // uri is the path between the host and the last slash, and filename is the part
            // between that slash and the extension. For example, host h1 with path /img/p/cat.jpg
            // gives uri /img/p and filename cat.
            String filename = url.substring(slashIndex+1, dotIndex);

            // Only the first group that lists the hostname is used, and each of its hosts, in list
            // order, gets candidates.
            for(int i=0;i<hostGroup.size();i++){
                List<String> line = hostGroup.get(i);
                if(line != null && line.contains(hostname)){
                    addPathVariants(candidates, protocol, hostGroup.get(i), uri, filename, suffix, query, jpegCompat);
                    replied = true;
                    break;
                }
            }

            if(replied == false){
                //没有匹配的host，按原地址生成候选
                addUrlVariants(candidates, protocol, url, query, jpegCompat);
            }

        }else{
            //无法匹配出对应的preferred Host，就采用原地址，不进行重定向
            addUrlVariants(candidates, protocol, url, query, jpegCompat);
        }

        return candidates;
    }

    private static void addUrlVariants(List<String> candidates, String protocol, String url, String queryString, boolean jpegCompat){
        if(url == null)
            return;

        if (protocol.equals("http://"))
        {
        }
        else if (protocol.equals("https://"))
        {
        }

        String suffix = StringUtil.getExtension(url);
        // The extension is lowercased, so an uppercase .JPG also matches below. The query is
        // attached with '?' only when it is non-empty.
        suffix = suffix.toLowerCase();
        boolean conditionMatch = false;
        if(!TextUtils.isEmpty(queryString))
            conditionMatch = true;

        //把jpeg和jpg格式对调的URL，加入候选列表
        if(jpegCompat && (suffix.equals(".jpg") || suffix.equals(".png")))
        {
            // For .jpg or .png the .jpeg variant comes first, then the original; for .jpeg the
            // original comes first, then .jpg.
            String replacedOfflineUrl = url.substring(0, url.length() - suffix.length()) + ".jpeg";
            candidates.add(replacedOfflineUrl + (conditionMatch ? "?" + queryString : ""));
            candidates.add(url + (conditionMatch ? "?" + queryString : ""));
        }
        else if (jpegCompat && suffix.equals(".jpeg"))
        {
            String replacedOfflineUrl = url.substring(0, url.length() - suffix.length()) + ".jpg";
            candidates.add(url + (conditionMatch ? "?" + queryString : ""));
            candidates.add(replacedOfflineUrl + (conditionMatch ? "?" + queryString : ""));
        }else{
            candidates.add(url+(conditionMatch ? "?" + queryString : ""));
        }

    }
    private static void addPathVariants(List<String> candidates, String protocol, List<String> hosts, String uri,
                                        String wholeFilename, String suffix, String queryString, boolean jpegCompat) {
        for(int i=0; i<hosts.size(); i++){
            String hostname = hosts.get(i);

            // Unlike addUrlVariants, the suffix is compared as given, so an uppercase extension
            // takes the single-candidate branch. queryString must be non-null; buildUrlCandidates
            // passes an empty string when there is no query.
            boolean conditionMatch = !queryString.isEmpty();

            //把jpeg和jpg格式对调的URL，加入候选列表
            if (jpegCompat && (suffix.equals(".jpg") || suffix.equals(".png")))
            {
                // Example with jpegCompat, suffix .jpg and hosts [h1, h2]: h1 gives the .jpeg then
                // the .jpg name, and h2 gives the same pair, four candidates in all.
                String replacedOfflineUrl = protocol + hostname + uri + "/" + wholeFilename + ".jpeg";
                candidates.add(replacedOfflineUrl + (conditionMatch ? "?" + queryString : ""));

                String replacedOnlineUrl = protocol + hostname + uri + "/" + wholeFilename + suffix;
                candidates.add(replacedOnlineUrl + (conditionMatch ? "?" + queryString : ""));
            }
            else if (jpegCompat && suffix.equals(".jpeg"))
            {
                String replacedOfflineUrl = protocol + hostname + uri + "/" + wholeFilename + suffix;
                candidates.add(replacedOfflineUrl + (conditionMatch ? "?" + queryString : ""));

                String replacedOnlineUrl = protocol + hostname + uri + "/" + wholeFilename + ".jpg";
                candidates.add(replacedOnlineUrl + (conditionMatch ? "?" + queryString : ""));
            }else{
                String replacedUrl = protocol + hostname + uri + "/" + wholeFilename + suffix;
                candidates.add(replacedUrl + (conditionMatch ? "?" + queryString : ""));
            }
        }
    }
}
