/*
 * Robolectric tests for the rules the board rests on. They cover ClearHandler's eraser hit tests,
 * MeasureUtil's rectangle and segment checks, DrawDataCacher's upsert-by-id, and the cases
 * clearPpt keeps. They also cover TextInputPresenter's URL candidates, StringUtil parsing,
 * FileUtils save paths and the replaceable id generator. Some tests write static state
 * (WBConfig.WHITEBOARD_PID, the id generator), which stays set for later tests in the same run.
 * Small helpers build lines, toggle visibility and join ids so that assertions can check both
 * membership and order.
 */
package com.zalrerex.whiteboard.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CDrawableGroup;
import com.zalrerex.whiteboard.drawable.CLine;
import com.zalrerex.whiteboard.drawable.CPath;
import com.zalrerex.whiteboard.drawable.CRectangle;
import com.zalrerex.whiteboard.drawable.CText;
import com.zalrerex.whiteboard.model.DrawDataCacher;
import com.zalrerex.whiteboard.presenter.TextInputPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The utilities and the rules the board rests on: the eraser's hit tests, the cache, URL candidates. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Two-point CLine fixture with a known id and setIsClear(true); the id is how the assertions
     * find what ClearHandler returned.
     */
    private static CLine line(String id, float x1, float y1, float x2, float y2) {
        CLine line = new CLine();
        line.setId(id);
        line.setIsClear(true);
        line.setPointList(Arrays.asList(new PointF(x1, y1), new PointF(x2, y2)));
        return line;
    }

    /**
     * Sets visibility and returns the same drawable, so a hidden copy can be built inline; the
     * cache treats a hidden drawable with a known id as a removal.
     */
    private static CDrawable shown(CDrawable drawable, boolean show) {
        drawable.setIsShow(show);
        return drawable;
    }

    /**
     * Joins ids in list order, so a result like "abc" asserts order as well as membership.
     */
    private static String ids(List<CDrawable> drawables) {
        StringBuilder ids = new StringBuilder();
        for (CDrawable drawable : drawables) {
            ids.append(drawable.getId());
        }
        return ids.toString();
    }

    @Test
    public void eraserHitsLinesWithAnEndInsideOrCrossingAnySide() {
        // Box 0..100: "in" has an end at 50,50; topRight crosses the top and right sides;
        // bottomLeft crosses the left and bottom. nearMiss has y = 0 at x = 120 and y = -20 at x =
        // 100, so it passes outside the corner.
        RectF box = new RectF(0, 0, 100, 100);
        List<CDrawable> drawn = Arrays.asList(line("in", 50, 50, 300, 300), line("topRight", 80, -20, 120, 20),
                line("bottomLeft", -20, 80, 20, 120), line("out", 200, 200, 300, 300),
                line("nearMiss", 90, -30, 130, 10));

        // The hit drawables come back wrapped in one group whose isShow is false.
        CDrawableGroup erased = ClearHandler.clear(drawn, box);

        assertFalse(erased.getIsShow());
        assertTrue(ids(erased.getDrawablesList()).contains("topRight"));
        assertTrue(ids(erased.getDrawablesList()).contains("bottomLeft"));
        assertTrue(ids(erased.getDrawablesList()).contains("in"));
        assertFalse(ids(erased.getDrawablesList()).contains("out"));
        assertFalse(ids(erased.getDrawablesList()).contains("nearMiss"));
        // When nothing is hit, clear returns null rather than an empty group.
        assertNull(ClearHandler.clear(Collections.singletonList(line("far", 200, 200, 300, 300)), box));
    }

    @Test
    public void eraserHitsTextRegionsPathPointsAndShapes() {
        // near starts at 90,90 inside the box and far at 400,400 outside it; each gets size 20,
        // transfer and a draw before the eraser runs.
        CText near = new CText("near", 90, 90);
        CText far = new CText("far", 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        for (CText text : new CText[]{near, far}) {
            text.setId(text.getText());
            text.setTextSize(20);
            text.transfer();
            text.draw(canvas);
        }
        CPath path = new CPath();
        path.setId("path");
        path.setIsClear(true);
        // The path runs from 150,150 into the box at 60,60, so one of its points lies inside.
        path.moveTo(150, 150);
        path.lineTo(60, 60);
        CRectangle rectangle = new CRectangle();
        rectangle.setId("rect");
        rectangle.setIsClear(true);
        // The rectangle spans -50..10 on both axes, so it overlaps the box's 0..10 corner.
        rectangle.setRectangleCoords(-50, -50, 10, 10);
        rectangle.transfer();

        CDrawableGroup erased = ClearHandler.clear(Arrays.asList(near, far, path, rectangle),
                new RectF(0, 0, 100, 100));

        String hit = ids(erased.getDrawablesList());
        assertTrue(hit.contains("near"));
        assertFalse(hit.contains("far"));
        assertTrue(hit.contains("path"));
        assertTrue(hit.contains("rect"));
    }

    @Test
    public void rectangleRules() {
        // Partial overlap counts as a collision.
        assertTrue(MeasureUtil.isCollsionWithRect(new RectF(0, 0, 10, 10), new RectF(5, 5, 15, 15)));
        // Sharing only the edge x = 10 does not count.
        assertFalse(MeasureUtil.isCollsionWithRect(new RectF(0, 0, 10, 10), new RectF(10, 0, 20, 10)));
        // A rectangle wholly inside the other is not a collision, so this check means crossing
        // edges, not containment.
        assertFalse(MeasureUtil.isCollsionWithRect(new RectF(0, 0, 100, 100), new RectF(10, 10, 20, 20)));
        // A null rectangle gives false instead of throwing.
        assertFalse(MeasureUtil.isCollsionWithRect(null, new RectF(0, 0, 1, 1)));
        // The PointF, RectF form includes the left and top edges.
        assertTrue(MeasureUtil.isIncludeInRect(new PointF(0, 0), new RectF(0, 0, 10, 10)));
        // The same form excludes the right edge x = 10.
        assertFalse(MeasureUtil.isIncludeInRect(new PointF(10, 5), new RectF(0, 0, 10, 10)));
        // The four-number overload includes that right edge.
        assertTrue(MeasureUtil.isIncludeInRect(new PointF(10, 5), 0, 0, 10, 10));
        // The two diagonals cross at 5,5.
        assertTrue(MeasureUtil.isCollsionWithLine(new PointF(0, 0), new PointF(10, 10),
                new PointF(0, 10), new PointF(10, 0)));
        // The segment ends at 4,4, before the crossing at 5,5, so there is no collision.
        assertFalse(MeasureUtil.isCollsionWithLine(new PointF(0, 0), new PointF(4, 4),
                new PointF(0, 10), new PointF(10, 0)));
    }

    @Test
    public void cacheUpsertsByIdInPlaceAndClearPptKeepsWhiteboards() {
        // With this static at 10000, page 10002 survives clearPpt and page 1 does not, as asserted
        // below.
        WBConfig.WHITEBOARD_PID = 10000;
        DrawDataCacher cacher = new DrawDataCacher();
        for (String id : new String[]{"a", "b", "c"}) {
            cacher.addDrawData(1, line(id, 0, 0, 1, 1));
        }
        // Adding id b again replaces the entry at index 1 instead of appending, so the order stays
        // abc.
        CLine newB = line("b", 5, 5, 6, 6);
        cacher.addDrawData(1, newB);
        assertEquals("abc", ids(cacher.getWhiteboardDrawData(1)));
        assertEquals(newB, cacher.getWhiteboardDrawData(1).get(1));
        // A hidden drawable with id a removes the cached a.
        cacher.addDrawData(1, shown(line("a", 0, 0, 1, 1), false));
        assertEquals("bc", ids(cacher.getWhiteboardDrawData(1)));
        // A group is unpacked member by member: hidden c removes c and visible d is appended,
        // giving bd.
        cacher.addDrawData(1, new CDrawableGroup(Arrays.asList(shown(line("c", 0, 0, 1, 1), false), line("d", 0, 0, 1, 1))));
        assertEquals("bd", ids(cacher.getWhiteboardDrawData(1)));

        cacher.addDrawData(10002, line("w", 0, 0, 1, 1));
        // Undo data on the whiteboard page also survives clearPpt, as one entry.
        cacher.addUndoDrawData(10002, line("w", 0, 0, 1, 1));
        cacher.clearPpt();
        assertFalse(cacher.hasPageDrawData(1));
        assertTrue(cacher.hasPageDrawData(10002));
        assertEquals(1, cacher.getUndoWhiteboardDrawData(10002).size());
    }

    @Test
    public void urlCandidatesSwapJpegKeepTheQueryAndFollowTheHostGroup() {
        // With no host groups and the flag false, a local path comes back alone.
        assertEquals(Collections.singletonList("/sdcard/p.jpg"),
                TextInputPresenter.buildUrlCandidates("/sdcard/p.jpg", null, false));
        // .jpg yields .jpeg first, then .jpg, and the query string stays on both.
        assertEquals(Arrays.asList("http://h.com/a/p.jpeg?x=1", "http://h.com/a/p.jpg?x=1"),
                TextInputPresenter.buildUrlCandidates("http://h.com/a/p.jpg?x=1", null, true));
        // A .jpeg input gives the same pair in the same order.
        assertEquals(Arrays.asList("http://h.net/a/p.jpeg", "http://h.net/a/p.jpg"),
                TextInputPresenter.buildUrlCandidates("http://h.net/a/p.jpeg", null, true));
        List<List<String>> groups = Arrays.asList(Collections.singletonList("x.com"), Arrays.asList("a.com", "b.com"));
        // b.com sits in the second group, so both of that group's hosts appear in group order,
        // with a.com first.
        assertEquals(Arrays.asList("https://a.com/d/p.gif", "https://b.com/d/p.gif"),
                TextInputPresenter.buildUrlCandidates("https://b.com/d/p.gif", groups, true));
        // c.com is in no group, so only the given URL is returned.
        assertEquals(Collections.singletonList("https://c.com/d/p.gif"),
                TextInputPresenter.buildUrlCandidates("https://c.com/d/p.gif", groups, true));
        // A file name with no extension keeps its whole name on every host.
        assertEquals(Arrays.asList("https://a.com/d/p", "https://b.com/d/p"),
                TextInputPresenter.buildUrlCandidates("https://b.com/d/p", groups, true));
    }

    @Test
    public void stringUtilUnescapesAndFindsHosts() {
        // Both %XX and %uXXXX escapes are decoded, and %25 yields a literal percent sign.
        assertEquals("AB c%", StringUtil.unescape("%41%u0042 c%25"));
        assertEquals("img.example.com", StringUtil.getHost("http://img.example.com/a/b.png"));
        // The port is kept as part of the host.
        assertEquals("127.0.0.1:8080", StringUtil.getHost("http://127.0.0.1:8080/a.png"));
        // A URL with no path still yields its host.
        assertEquals("cdn.example.cn", StringUtil.getHost("https://cdn.example.cn"));
        // A path with no scheme gives null.
        assertNull(StringUtil.getHost("/sdcard/a.png"));
        // The extension is lower-cased and keeps its leading dot.
        assertEquals(".png", StringUtil.getExtension("http://h.com/A.PNG"));
        // An empty string returns the given default.
        assertEquals(7, StringUtil.getInt("", 7));
        // A non-numeric string returns 0, not the default.
        assertEquals(0, StringUtil.getInt("x", 7));
    }

    @Test
    public void fileUtilsMirrorsNetworkPathsAndRefusesParentSegments() {
        // Any ".." segment makes getImageSaveFile return null.
        assertNull(FileUtils.getImageSaveFile("http://h.com/a/../../etc/p.png"));
        File saved = FileUtils.getImageSaveFile("http://h.com/a/b/p.png");
        // A network URL's path is mirrored under the apk root path, and the next line shows the
        // parent directory is created.
        assertEquals(new File(FileUtils.getApkRootPath() + "/a/b", "p.png"), saved);
        assertTrue(saved.getParentFile().isDirectory());
        // A local path comes back as the same File.
        assertEquals(new File("/sdcard/p.png"), FileUtils.getImageSaveFile("/sdcard/p.png"));
        File playback = FileUtils.getPlaybackResDirFile("video", "42");
        // Playback directories are save/<type>/<id> under the root, and they are created on
        // request.
        assertEquals(new File(FileUtils.getApkRootPath() + "/save/video/42"), playback);
        assertTrue(playback.isDirectory());
    }

    @Test
    public void idGeneratorCanBeReplacedAndReleased() {
        // The generator is static: replacing it changes every later generateId, and release
        // restores the default, which gives digits only.
        DrawableIDGenerateTool.setIDGenerator(args -> "fixed");
        assertEquals("fixed", DrawableIDGenerateTool.generateId());
        DrawableIDGenerateTool.release();
        assertTrue(DrawableIDGenerateTool.generateId().matches("\\d+"));
    }
}
