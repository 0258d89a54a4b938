/*
 * Robolectric native-graphics tests that drive a CloudWhiteBoardView in BoardHost's 1600 x 900
 * Activity with synthetic touches, then check rendered pixels and drawable lists. setUp builds a
 * fresh board per test with drawing on, red paint and one white page, and keeps that page's pid
 * for remote commands. The tests cover images on the image layer, CBitmap placement modes, each
 * draw type with its undo and operate-listener callbacks, touch slop, rescaling, the eraser box,
 * text entry through a dialog, undo and redo listener order, and remote drawings cached per page.
 * Image loads finish asynchronously, so those tests poll with await.
 */
package com.zalrerex.whiteboard.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrerex.whiteboard.BoardHost;
import com.zalrerex.whiteboard.drawable.CArrow;
import com.zalrerex.whiteboard.drawable.CBitmap;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CLine;
import com.zalrerex.whiteboard.drawable.CText;
import com.zalrerex.whiteboard.listener.OnWhiteboardOperateListener;
import com.zalrerex.whiteboard.model.PageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zalrerex.whiteboard.BoardHost.await;
import static com.zalrerex.whiteboard.BoardHost.count;
import static com.zalrerex.whiteboard.BoardHost.drag;
import static com.zalrerex.whiteboard.BoardHost.idle;
import static com.zalrerex.whiteboard.BoardHost.png;
import static com.zalrerex.whiteboard.BoardHost.render;
import static com.zalrerex.whiteboard.BoardHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Images on a page, drawing by touch, the eraser, text, undo and remote drawings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawJobsTest {
    private CloudWhiteBoardView board;
    /**
     * Pid of the white page added in setUp; the remote commands below target it.
     */
    private int pid;

    @Before
    public void setUp() {
        board = new BoardHost().board;
        board.setIsDraw(true);
        board.setPaintColor(Color.RED);
        board.addWhiteBoard(Color.WHITE);
        pid = board.getCurrentPageInfo().getPid();
    }

    /**
     * The watch layer holds the committed drawings, so most assertions count this list.
     */
    private List<CDrawable> watched() {
        return board.getWatchFabricView().getDrawableList();
    }

    /**
     * Decodes a command into the drawable and returns it, so remote drawings can be built inline.
     */
    private static CDrawable command(CDrawable drawable, String command) {
        drawable.decode(command);
        return drawable;
    }

    @Test
    public void imagesAreAddedToThePageAndToIllustrationPages() throws IOException {
        board.addImageToCurrentPage(png(400, 200, Color.GREEN).getPath(), false);
        // The image loads off the main thread; one entry on the image layer means it has arrived.
        await(() -> board.getImageFabricView().getDrawDataSize() == 1);
        // Fitted into the 800 x 600 board: 800 x 400 units, 100 from the top; at scale 1.5 that is
        // 1200 x 600 pixels from 150 down, and the page starts 200 from the left of the view.
        Bitmap shown = render(board);
        // 800,450 lies inside the image band, which runs from x 200 to 1400 and y 150 to 750.
        assertEquals(Color.GREEN, shown.getPixel(800, 450));
        // y 100 is above the band that starts at 150, so the page shows white there.
        assertEquals(Color.WHITE, shown.getPixel(800, 100));

        // From a reset the pids start again at 10002.
        board.reset();
        board.addWhiteBoard(Color.WHITE);
        // No slide URL and one picture URL form an illustration page whose image goes to the image
        // layer.
        PageBean illustration = new PageBean(null, null, "picture", Color.WHITE);
        illustration.addPictureUrlList(Collections.singletonList(png(300, 300, Color.GREEN).getPath()));
        board.addPageDatas(Collections.singletonList(illustration), false);
        await(() -> board.getImageFabricView().getDrawDataSize() == 1);
        // Going back and forth must leave exactly one image, not a reloaded duplicate.
        assertTrue(board.prePage());
        assertTrue(board.nextPage());
        idle(100);
        assertEquals(1, board.getImageFabricView().getDrawDataSize());

        // Again from a reset: the illustration gets the same pid, and its image once more.
        board.reset();
        board.addWhiteBoard(Color.WHITE);
        board.addPageDatas(Collections.singletonList(illustration), false);
        await(() -> board.getImageFabricView().getDrawDataSize() == 1);
    }

    @Test
    public void bitmapCommandsCentreFitPlaceOrHide() throws IOException {
        String file = png(400, 300, Color.GREEN).getPath();
        Loaded listener = new Loaded();
        List<CBitmap> loaded = listener.bitmaps;

        // With the show flag 0, complete runs synchronously with a hidden bitmap, so get(0) needs
        // no await.
        CBitmap.create(board.getContext(), "b0|" + file + "|0|1|1,0,0,1,0,0", listener);
        assertFalse(loaded.get(0).getIsShow());
        // Translation -1,-1 centres the image: 400 x 300 in the 800 x 600 board sits at
        // (800-400)/2 = 200 and (600-300)/2 = 150.
        CBitmap.create(board.getContext(), "b1|" + file + "|1|1|1,0,0,1,-1,-1", listener);
        await(() -> loaded.size() == 2);
        // Translation -2,-2 fills the board: an identity matrix with the bitmap itself sized 800 x
        // 600.
        CBitmap.create(board.getContext(), "b2|" + file + "|1|1|1,0,0,1,-2,-2", listener);
        await(() -> loaded.size() == 3);
        // Any other translation and scale are used as given.
        CBitmap.create(board.getContext(), "b3|" + file + "|1|1|0.5,0,0,0.5,10,20", listener);
        await(() -> loaded.size() == 4);
        CBitmap.create(board.getContext(), "b4|" + png(1000, 900, Color.GREEN).getPath() + "|1|1|1,0,0,1,-2,-2", listener);
        await(() -> loaded.size() == 5);

        assertEquals("[1.0, 0.0, 200.0, 0.0, 1.0, 150.0]", Arrays.toString(loaded.get(1).getMatrixValue()));
        assertEquals("[1.0, 0.0, 0.0, 0.0, 1.0, 0.0]", Arrays.toString(loaded.get(2).getMatrixValue()));
        assertEquals(800, loaded.get(2).getWidth());
        assertEquals(600, loaded.get(2).getHeight());
        assertEquals("[0.5, 0.0, 10.0, 0.0, 0.5, 20.0]", Arrays.toString(loaded.get(3).getMatrixValue()));
        // Encoding prefixes the id with p; the filled bitmap writes the effective scale 800 / 400
        // = 2.0 with zero translation.
        assertEquals("pb2|" + file + "|1|1|2.0,0,0,2.0,0.0,0.0", loaded.get(2).encode());
        assertEquals("pb1|" + file + "|1|1|1.0,0,0,1.0,200.0,150.0", loaded.get(1).encode());
        assertEquals("pb3|" + file + "|1|1|0.5,0,0,0.5,10.0,20.0", loaded.get(3).encode());
        // A landscape image narrower than 4:3 is fitted by its height: 1000 x 900 gives 666 x 600.
        assertEquals(666, loaded.get(4).getWidth());
        assertEquals(600, loaded.get(4).getHeight());
    }

    @Test
    public void eachDrawTypeShowsCachesEnablesUndoAndReachesTheOperateListener() {
        // Records each undoable change reported to the listener.
        List<Boolean> undoable = new ArrayList<>();
        board.setOnUndoableEditListener(undoable::add);
        List<CDrawable> sent = new ArrayList<>();
        board.setOnOperateListener(new SentDrawings(sent));
        // The operate listener is enabled before drawing so that every commit reaches
        // SentDrawings.
        board.startCallOperateListener();
        board.setStrokeWidth(6);

        int red = 0;
        // Types 0 to 4 and 6 are drawn by drag; text (5) and the eraser (15) are tested
        // separately.
        int[] types = {0, 1, 2, 3, 4, 6};
        for (int i = 0; i < types.length; i++) {
            board.setDrawType(types[i]);
            // Each stroke sits 100 pixels lower than the one before, so strokes never overlap and
            // the red count must grow each time.
            drag(board, 300, 200 + 100 * i, 400, 250 + 100 * i, 500, 280 + 100 * i);
            assertEquals(i + 1, watched().size());
            assertEquals(types[i], watched().get(i).getDrawType());
            int nowRed = count(render(board), Color.RED);
            assertTrue("type " + types[i] + " shows", nowRed > red);
            red = nowRed;
        }

        assertTrue(board.hasPageDrawData());
        // Six strokes yield one event, because the listener reports only changes and undoable
        // stays true after the first stroke.
        assertEquals(Collections.singletonList(true), undoable);
        // Every committed drawable also reached the operate listener, in the same order.
        assertEquals(watched(), sent);
    }

    @Test
    public void aTapInsideTheTouchSlopDrawsNothing() {
        // Moves stay within half the touch slop, so no type, the eraser included, commits
        // anything.
        float slop = ViewConfiguration.get(board.getContext()).getScaledTouchSlop();
        for (int type : new int[]{0, 1, 2, 3, 4, 6, 15}) {
            board.setDrawType(type);
            drag(board, 300, 300, 300 + slop / 2, 300 + slop / 2, 300 + slop / 2, 300 + slop / 2);
        }

        assertEquals(0, watched().size());
        assertFalse(board.hasPageDrawData());
    }

    @Test
    public void aDrawnLineFollowsANewScale() {
        board.setDrawType(1);
        drag(board, 300, 300, 400, 300, 500, 300);

        // From 1600 x 900 (scale 1.5, page from x 200) to 800 x 600 (scale 1, page from x 0).
        board.getLayoutParams().width = 800;
        board.getLayoutParams().height = 600;
        BoardHost.layout(board, 800, 600);

        Bitmap shown = render(board);
        // The stroke was at units x 66.7..200 and y 200 ((300-200)/1.5 and 300/1.5); at scale 1
        // from x 0, pixel 133,200 lies on it.
        assertEquals(Color.RED, shown.getPixel(133, 200));
        // The draw layer holds no red, so the redrawn stroke comes from the watch layer.
        assertEquals(0, count(render(board.getDrawFabricView()), Color.RED));
    }

    @Test
    public void eraserBoxErasesWhatItHitsAsOneUndoStep() {
        // Type 0 runs from 300,300 to 500,400, type 1 lies along y 600 from x 300 to 700, and type
        // 2 starts at 900,300.
        board.setDrawType(0);
        drag(board, 300, 300, 400, 350, 500, 400);
        board.setDrawType(1);
        drag(board, 300, 600, 400, 600, 700, 600);
        board.setDrawType(2);
        drag(board, 900, 300, 950, 350, 1000, 400);

        board.setDrawType(15);
        // The box 250,250 to 800,700 covers the first two strokes; the type 2 stroke starts at x
        // 900, outside it.
        drag(board, 250, 250, 500, 500, 800, 700);

        assertEquals(1, watched().size());
        assertEquals(2, watched().get(0).getDrawType());
        assertEquals(0, board.getDrawFabricView().getDrawDataSize());
        // One undo restores both erased strokes, and one redo erases them again.
        board.undoDrawable();
        assertEquals(3, watched().size());
        board.redoDrawable();
        assertEquals(1, watched().size());
    }

    /**
     * Takes the EditText as the first child of the content's first child, so it depends on the
     * layout the input dialog builds.
     */
    private static EditText dialogField() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (EditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Types the text into the input dialog and closes it by tapping outside the field. */
    private static void type(String text) {
        EditText field = dialogField();
        field.setText(text);
        ((View) field.getParent()).performClick();
    }

    /**
     * A down and an up at one point, with no move between them.
     */
    private void tap(float x, float y) {
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        touch(board, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void textIsTypedEditedInPlaceAndMovedByLongPress() {
        board.setDrawType(5);
        // Type 5 opens the input dialog on a tap; typing and then tapping outside the field
        // commits the text.
        tap(500, 300);
        type("hello");
        assertEquals(1, watched().size());
        CText text = (CText) watched().get(0);
        String id = text.getId();
        assertEquals("hello", text.getText());
        render(board);

        // A tap 10 pixels from the text reopens the dialog with its text, and the edit keeps the
        // same id instead of adding a drawable.
        tap(510, 310);
        assertEquals("hello", dialogField().getText().toString());
        type("hello world");
        assertEquals(1, watched().size());
        text = (CText) watched().get(0);
        assertEquals(id, text.getId());
        assertEquals("hello world", text.getText());
        render(board);

        float x = text.getXcoords();
        touch(board, MotionEvent.ACTION_DOWN, 510, 310);
        // Idling past the long-press timeout turns the press into a long press, so the moves that
        // follow drag the text.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(board, MotionEvent.ACTION_MOVE, 560, 330);
        touch(board, MotionEvent.ACTION_MOVE, 660, 360);
        touch(board, MotionEvent.ACTION_UP, 660, 360);
        assertEquals(1, watched().size());
        text = (CText) watched().get(0);
        assertEquals(id, text.getId());
        // The finger moved 150 view pixels right, which at scale 1.5 is 100 page units, within 1.
        assertEquals(x + 150 / 1.5f, text.getXcoords(), 1);
    }

    @Test
    public void textLeftByTheBackKeyIsCommittedByTheNextTap() {
        board.setDrawType(5);
        tap(500, 300);
        dialogField().setText("kept");
        // Back closes the dialog without committing; the pending text is committed by the next
        // tap.
        ShadowDialog.getLatestDialog().onBackPressed();

        tap(900, 600);

        assertEquals(1, watched().size());
        assertEquals("kept", ((CText) watched().get(0)).getText());
    }

    @Test
    public void emptyTextIsNeverCommitted() {
        board.setDrawType(5);
        tap(500, 300);
        // Empty text adds no drawable and leaves no page data.
        type("");

        assertEquals(0, watched().size());
        assertFalse(board.hasPageDrawData());
    }

    @Test
    public void undoAndRedoWalkTheStepsAndTellTheirListeners() {
        List<String> changes = new ArrayList<>();
        board.setOnUndoableEditListener(state -> changes.add("undo " + state));
        board.setOnRedoableEditListener(state -> changes.add("redo " + state));
        // Two strokes give "undo true" once; the undos then give "redo true" and "undo false", and
        // the third finds nothing. The redo gives "undo true" while redo stays available.
        drag(board, 300, 300, 400, 350, 500, 400);
        drag(board, 300, 500, 400, 550, 500, 600);

        board.undoDrawable();
        board.undoDrawable();
        board.undoDrawable();
        assertEquals(0, watched().size());
        board.redoDrawable();
        assertEquals(1, watched().size());
        assertTrue(board.hasPageDrawData());

        assertEquals(Arrays.asList("undo true", "redo true", "undo false", "undo true"), changes);
    }

    @Test
    public void remoteDrawingsShowAreReplacedRemovedAndCachedForOtherPages() throws IOException {
        // Pixel 500,150 is page unit 200,100, on this line from x 10 to 700 at y 100.
        board.addDrawData(pid, command(new CLine(), "l1|1|10|100|700|100|6|16711680|1"));
        assertEquals(Color.RED, render(board).getPixel(200 + 300, 150));

        // The same id with another colour replaces the line instead of adding one.
        board.addDrawData(pid, command(new CLine(), "l1|1|10|100|700|100|6|255|1"));
        assertEquals(1, watched().size());
        assertEquals(Color.BLUE, render(board).getPixel(200 + 300, 150));

        // Show flag 0 on the same id removes it.
        board.addDrawData(pid, command(new CLine(), "l1|0|10|100|700|100|6|255|1"));
        assertEquals(0, watched().size());

        // An arrow that starts where it ends draws no barbs out to the page's corner.
        board.addDrawData(pid, command(new CArrow(), "a1|1|400|300|400|300|6|255|1"));
        // Pixel 500,225 is page 200,150, which lies on the segment from the page origin to
        // 400,300, and must stay white.
        assertEquals(Color.WHITE, render(board).getPixel(500, 225));
        // Hiding a1 clears it before the page step.
        board.addDrawData(pid, command(new CArrow(), "a1|0|400|300|400|300|6|255|1"));

        board.addPageDatas(Collections.singletonList(new PageBean(
                Collections.singletonList(png(400, 300, Color.WHITE).getPath()), null, "slide", Color.WHITE)), false);
        // addPageDatas makes the new slide page current, so this pid is the slide's.
        int slide = board.getCurrentPageInfo().getPid();
        board.addDrawData(slide, command(new CLine(), "l2|1|10|100|700|100|6|255|1"));
        board.addDrawData(pid, command(new CLine(), "l3|1|10|100|700|100|6|255|1"));
        // Nothing shows until the slide's image loads; then only l2 appears, while l3 stays cached
        // for the white page.
        assertEquals(0, watched().size());
        await(() -> board.getImageView().getDrawable() != null && watched().size() == 1);
        assertEquals("l2", watched().get(0).getId());

        // Back on the white page, the cached l3 is shown.
        assertTrue(board.prePage());
        assertEquals("l3", watched().get(0).getId());
    }

    @Test
    public void remoteImagesGoToTheImageLayer() throws IOException {
        Loaded listener = new Loaded();
        List<CBitmap> loaded = listener.bitmaps;
        // -1,-1 centres the image, so its middle, page 400,300, renders at view 200 + 400 x 1.5 =
        // 800 and 300 x 1.5 = 450.
        CBitmap.create(board.getContext(), "i1|" + png(400, 300, Color.GREEN).getPath() + "|1|1|1,0,0,1,-1,-1",
                listener);
        await(() -> loaded.size() == 1);

        board.addImage(pid, loaded.get(0));

        assertEquals(1, board.getImageFabricView().getDrawDataSize());
        assertTrue(board.hasPageImages());
        // Image presence is tracked per pid, so the next pid has none.
        assertTrue(board.hasPageImages(pid));
        assertFalse(board.hasPageImages(pid + 1));
        assertEquals(Color.GREEN, render(board).getPixel(800, 450));
    }

    /** Collects the bitmaps that CBitmap.create completes. */
    private static final class Loaded implements CBitmap.OnBitmapLoadListener {
        /**
         * Bitmaps in the order complete was called.
         */
        final List<CBitmap> bitmaps = new ArrayList<>();

        @Override
        public void complete(CBitmap bitmap) {
            bitmaps.add(bitmap);
        }

        /**
         * Failures are dropped, so a failed load shows only as an await timeout.
         */
        @Override
        public void failure(String url, String msg) {
        }
    }

    /** Collects the drawings sent to the operate listener. */
    private static final class SentDrawings implements OnWhiteboardOperateListener {
        private final List<CDrawable> sent;

        SentDrawings(List<CDrawable> sent) {
            this.sent = sent;
        }

        @Override
        public void gotoPage(PageBean pageBean, int page, boolean isLast, float widthScale, float heightScale) {
        }

        @Override
        public void clearPage(int page) {
        }

        @Override
        public void clearPPT(int pid, int page) {
        }

        @Override
        public void addWhiteBoard(int pid, int page) {
        }

        /**
         * Only drawings are recorded, in arrival order, for comparison with the watch layer.
         */
        @Override
        public void addDrawData(int page, CDrawable data) {
            sent.add(data);
        }
    }
}
