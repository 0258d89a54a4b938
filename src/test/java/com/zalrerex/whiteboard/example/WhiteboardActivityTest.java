/*
 * Drives WhiteboardActivity end to end under Robolectric native graphics. An intent passes the
 * path of a 400 x 300 blue PNG as the slide, the board is laid out, and the test waits until the
 * slide renders. It then checks two pages with blue at the centre and no red, and checks that a
 * touch drag paints red pixels.
 */
package com.zalrerex.whiteboard.example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalrerex.whiteboard.BoardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardActivityTest {

    @Test
    public void showsTheSlideAndAStrokeDrawnByTouch() throws Exception {
        File slide = BoardHost.png(400, 300, Color.BLUE);
        Intent intent = new Intent().putExtra(WhiteboardActivity.EXTRA_SLIDE, slide.getPath());
        WhiteboardActivity activity = Robolectric.buildActivity(WhiteboardActivity.class, intent).setup().get();
        BoardHost.layout(activity.board);
        // The image loads asynchronously, so await polls until both the drawable is set and blue
        // pixels actually render.
        BoardHost.await(() -> activity.board.getImageView().getDrawable() != null
                && BoardHost.count(BoardHost.render(activity.board), Color.BLUE) > 0);

        assertEquals(2, activity.board.getTotalPage());
        assertEquals(1, activity.board.getCurrentPage());
        Bitmap before = BoardHost.render(activity.board);
        assertEquals(Color.BLUE, before.getPixel(before.getWidth() / 2, before.getHeight() / 2));
        // Zero red before the drag proves the red counted afterwards comes from the stroke.
        assertEquals(0, BoardHost.count(before, Color.RED));

        // The drag runs from 300,300 through 400,350 to 500,400 over the blue slide.
        BoardHost.drag(activity.board, 300, 300, 400, 350, 500, 400);

        assertTrue(BoardHost.count(BoardHost.render(activity.board), Color.RED) > 100);
    }
}
