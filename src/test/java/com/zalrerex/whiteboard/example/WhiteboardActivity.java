package com.zalrerex.whiteboard.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;

import java.util.Collections;

/**
 * The app's part: an Activity whose content is the board, with a white page, a slide page from
 * the image path or URL given as {@link #EXTRA_SLIDE}, and a red pen.
 */
public class WhiteboardActivity extends Activity {
    public static final String EXTRA_SLIDE = "slide";

    CloudWhiteBoardView board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        board = new CloudWhiteBoardView(this);
        setContentView(board);

        board.addWhiteBoard(Color.WHITE);
        String slide = getIntent().getStringExtra(EXTRA_SLIDE);
        if (slide != null) {
            board.addPageDatas(Collections.singletonList(
                    new PageBean(Collections.singletonList(slide), null, "slide", Color.WHITE)), false);
        }

        board.setIsDraw(true);
        board.setPaintColor(Color.RED);
        board.setStrokeWidth(6);
    }
}
