/*
 * Robolectric tests that drive a CloudWhiteBoardView, built fresh by BoardHost for each test,
 * through adding whiteboard and slide pages, loading page images from local PNG files or a local
 * HttpServer, navigating, clearing, reset and release, scrolling long pages, and the page, frame
 * and operate listeners. Every test shares the board, an optional server, the log of requests it
 * received and the hold latch. The hold latch keeps the server's answer back until a test counts
 * it down, so a test can leave a page while its image is still in flight. setUp and tearDown reset
 * the static host group so that it never carries over between tests.
 */
package com.zalrerex.whiteboard.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.zalrerex.whiteboard.BoardHost;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.listener.OnWhiteboardOperateListener;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.model.PageDetailsBean;
import com.zalrerex.whiteboard.presenter.draw.IWhiteBoardOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.zalrerex.whiteboard.BoardHost.await;
import static com.zalrerex.whiteboard.BoardHost.drag;
import static com.zalrerex.whiteboard.BoardHost.idle;
import static com.zalrerex.whiteboard.BoardHost.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Pages, images, navigation, clearing, scrolling and the operate feed. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    /**
     * Made anew in setUp for each test, so no page, drawing or listener carries over between
     * tests.
     */
    private CloudWhiteBoardView board;
    /**
     * Only serve assigns this, so it stays null in tests without HTTP and tearDown must check it.
     */
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The server answers once this is let go. */
    private CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void setUp() {
        // hostGroup is static, so a group set by an earlier test would otherwise steer this
        // board's URL candidates.
        WBConfig.hostGroup = null;
        board = new BoardHost().board;
    }

    @After
    public void tearDown() {
        // Clears the transformation and the static host group so whatever one test installed is
        // gone before the next one starts.
        board.setUrlTransformation(null);
        WBConfig.hostGroup = null;
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Each URL becomes one sub-page of a single "slide" page, in order; the list is a mutable
     * ArrayList copy because Arrays.asList gives a fixed-size view.
     */
    private static PageBean slide(String... urls) {
        return new PageBean(new ArrayList<>(Arrays.asList(urls)), null, "slide", Color.WHITE);
    }

    /**
     * Pages are told apart by the width of the image they end up showing, so each test gives its
     * pages distinct widths.
     */
    private static String path(int width, int height) throws IOException {
        return png(width, height, Color.BLUE).getPath();
    }

    /**
     * Polls until the image view holds a bitmap of exactly this width, which identifies which
     * page's image has landed, for example 400 for the first slide and 320 for the second.
     */
    private void awaitImage(int width) {
        await(() -> board.getImageView().getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) board.getImageView().getDrawable()).getBitmap().getWidth() == width);
    }

    /**
     * Counts the drawables the watch view holds, which tells how many strokes are on show for the
     * current page.
     */
    private int watched() {
        return board.getWatchFabricView().getDrawableList().size();
    }

    private void stroke() {
        // Drags through three points, giving one stroke when drawing is on.
        drag(board, 300, 300, 400, 350, 500, 400);
    }

    /** Serves the file at the path for requests whose Host header starts with the host given. */
    private String serve(String host, String path, File file) throws IOException {
        // Port 0 makes the system pick a free port, which is returned below and built into the
        // URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" catches every path, so the log below also records requests that will get
        // a 404.
        server.createContext("/", exchange -> {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            requests.add(hostHeader.replaceAll(":\\d+$", "") + exchange.getRequestURI());
            try {
                // Returns at once with the default latch of count 0; a test that sets a count of 1
                // holds every answer here for up to 5 seconds.
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The path is compared without its query, so "/img/p.jpg?v=2" matches "/img/p.jpg";
            // the Host header only has to start with the host given.
            boolean hit = hostHeader.startsWith(host) && exchange.getRequestURI().getPath().equals(path);
            byte[] body = hit ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 sends no body, so the empty array written below adds nothing to a
            // 404.
            exchange.sendResponseHeaders(hit ? 200 : 404, hit ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return String.valueOf(server.getAddress().getPort());
    }

    @Test
    public void whiteboardPageIsABlankFourByThreePageInItsColour() {
        // A whiteboard page shows its colour as a ColorDrawable laid out 1200 by 900, a 4:3 page.
        board.addWhiteBoard(Color.YELLOW);

        assertEquals(1, board.getTotalPage());
        assertEquals(Color.YELLOW, ((ColorDrawable) board.getImageView().getDrawable()).getColor());
        ViewGroup.LayoutParams page = board.getImageView().getLayoutParams();
        assertEquals(1200, page.width);
        assertEquals(900, page.height);
    }

    @Test
    public void nextBoardGoesBeforeTheFirstSlide() throws IOException {
        // With true, the two slides make up the page list; the whiteboard added with true is then
        // placed ahead of them.
        board.addPageDatas(Arrays.asList(slide(path(400, 300)), slide(path(400, 300))), true);
        board.addWhiteBoard(Color.WHITE, true);

        assertEquals(0, board.getCurrentPage());
        // The inserted page becomes page 0, and its pid is above WHITEBOARD_PID, unlike the
        // slides.
        assertTrue(board.getPageInfo(0).getPid() > WBConfig.WHITEBOARD_PID);
        assertEquals(3, board.getTotalPage());
    }

    @Test
    public void slidePagesGetPidsLoadOverHttpAndTellTheListener() throws IOException {
        // After reset the pid numbering seen below holds: the whiteboard gets 10002, and the
        // slides get 1 and 2 in the order they were added.
        board.reset();
        List<PageDetailsBean> changes = new ArrayList<>();
        board.setOnPageChangeListener(changes::add);
        board.addWhiteBoard(Color.WHITE);
        String port = serve("127.0.0.1", "/a.png", png(400, 300, Color.BLUE));
        PageBean first = slide("http://127.0.0.1:" + port + "/a.png");
        PageBean second = slide(path(320, 240));

        // With false the slides are appended after the whiteboard and the first of them becomes
        // current, so the HTTP image of width 400 shows.
        board.addPageDatas(Arrays.asList(first, second), false);
        awaitImage(400);

        assertEquals(10002, board.getPageInfo(0).getPid());
        assertEquals(1, first.getPid());
        assertEquals(2, second.getPid());
        ViewGroup.LayoutParams page = board.getImageView().getLayoutParams();
        assertEquals(1200, page.width);
        assertEquals(900, page.height);
        // The last change reports page 1 of 3: the whiteboard at 0 and the two slides.
        PageDetailsBean change = changes.get(changes.size() - 1);
        assertEquals(1, change.getCurrentPage());
        assertEquals(3, change.getTotalPage());
    }

    @Test
    public void navigationStepsThroughPagesAndSubPagesAndBringsDrawingsBack() throws IOException {
        board.setIsDraw(true);
        board.addWhiteBoard(Color.WHITE);
        stroke();
        // The first slide has two sub-pages, 400 and 480 wide, and the second has one, 320 wide,
        // so the widths show where navigation lands.
        board.addPageDatas(Arrays.asList(slide(path(400, 300), path(480, 360)), slide(path(320, 240))), false);
        awaitImage(400);
        int pid = board.getCurrentPageInfo().getPid();
        // The stroke made on the whiteboard is not on show while a slide is current.
        assertEquals(0, watched());

        // nextPage steps through the sub-pages of a slide before moving to the next page, so the
        // page index stays 1 here.
        assertTrue(board.nextPage());
        awaitImage(480);
        assertEquals(1, board.getCurrentPage());
        assertTrue(board.nextPage());
        awaitImage(320);
        assertFalse(board.nextPage());
        assertTrue(board.prePage());
        awaitImage(480);

        // Takes the pid, the page index and the sub-page index, so this returns to the first
        // sub-page of slide 1.
        assertTrue(board.gotoPage(pid, 1, 0));
        awaitImage(400);
        assertTrue(board.prePage());
        assertEquals(0, board.getCurrentPage());
        // Coming back to the whiteboard brings its earlier stroke back into the watch view.
        assertEquals(1, watched());
        assertFalse(board.prePage());

        // Replacing the URL list of page 2 and going to it loads the new image; page 3 does not
        // exist in a list of 3.
        board.getPageInfo(2).setDocUrlList(new ArrayList<>(Collections.singletonList(path(360, 270))));
        assertTrue(board.gotoPage(2));
        awaitImage(360);
        assertFalse(board.gotoPage(3));
    }

    @Test
    public void aSlideLeftWhileItLoadsDoesNotLandOnTheNextOne() throws Exception {
        // One count holds the server's answer until countDown below.
        hold = new CountDownLatch(1);
        String port = serve("127.0.0.1", "/late.jpeg", png(500, 250, Color.RED));
        board.addPageDatas(Arrays.asList(slide("http://127.0.0.1:" + port + "/late.jpeg"), slide(path(320, 240))), true);
        // Waiting until the request reaches the server ensures the image is truly in flight when
        // the page is left.
        await(() -> requests.contains("127.0.0.1/late.jpeg"));

        assertTrue(board.nextPage());
        awaitImage(320);
        hold.countDown();
        // Long enough for the late answer to be decoded and reach the main looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle(20);
        }

        // Slide 1 stays current and keeps its own 320-wide image after the late answer for slide 0
        // arrives.
        assertEquals(1, board.getCurrentPage());
        assertEquals(320, ((BitmapDrawable) board.getImageView().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anIllustrationLeftWhileItsImageLoadsGetsItLater() throws Exception {
        hold = new CountDownLatch(1);
        String port = serve("127.0.0.1", "/picture.jpeg", png(300, 300, Color.GREEN));
        board.addWhiteBoard(Color.WHITE);
        // A "picture" page with no document URLs gets its image from the picture list instead.
        PageBean illustration = new PageBean(null, null, "picture", Color.WHITE);
        illustration.addPictureUrlList(Collections.singletonList("http://127.0.0.1:" + port + "/picture.jpeg"));
        board.addPageDatas(Collections.singletonList(illustration), false);
        await(() -> requests.contains("127.0.0.1/picture.jpeg"));

        // Going back to the whiteboard before the held answer comes lets the test check that the
        // image is stored against the picture page's pid.
        assertTrue(board.prePage());
        hold.countDown();
        await(() -> board.hasPageImages(illustration.getPid()));

        // The whiteboard now current has no images, while the picture page shows its image as soon
        // as it becomes current again.
        assertFalse(board.hasPageImages());
        assertTrue(board.nextPage());
        assertTrue(board.hasPageImages());
    }

    @Test
    public void anImageThatWontLoadReachesTheListenerAndShowsTheFailDrawable() {
        List<String> errors = new ArrayList<>();
        board.setOnLoadImageErrorListener((pid, sub, code, message) -> errors.add(pid + "/" + sub));
        Drawable fail = new ColorDrawable(Color.MAGENTA);
        board.setPPTLoadFailDrawable(fail);
        // This file is never created, so loading it fails.
        PageBean missing = slide(new File("missing-page.png").getAbsolutePath());

        board.addPageDatas(Collections.singletonList(missing), true);
        await(() -> !errors.isEmpty());

        // The listener gets the page's pid and sub-page 0, and the view shows the drawable given
        // for failed loads.
        assertEquals(missing.getPid() + "/0", errors.get(0));
        assertSame(fail, board.getImageView().getDrawable());
    }

    @Test
    public void candidateUrlsAreTriedInOrderAcrossTheHostGroup() throws IOException {
        String port = serve("localhost", "/img/p.jpg", png(400, 300, Color.BLUE));
        // One group of two hosts; the server only answers requests whose Host starts with
        // localhost, so only the last candidate succeeds.
        WBConfig.hostGroup = Collections.singletonList(Arrays.asList("127.0.0.1:" + port, "localhost:" + port));

        board.addPageDatas(Collections.singletonList(slide("http://127.0.0.1:" + port + "/img/p.jpg?v=2")), true);
        awaitImage(400);

        // The log, with repeats removed in order, shows each host tried in turn, first with a
        // .jpeg extension and then with the original .jpg, keeping the query each time.
        assertEquals(Arrays.asList("127.0.0.1/img/p.jpeg?v=2", "127.0.0.1/img/p.jpg?v=2",
                "localhost/img/p.jpeg?v=2", "localhost/img/p.jpg?v=2"), new ArrayList<>(new LinkedHashSet<>(requests)));
    }

    @Test
    public void urlTransformationRewritesTheKeyBeforeItLoads() throws IOException {
        String file = path(400, 300);
        // Only the key "slide-one" is mapped to the PNG file; any other URL passes through
        // unchanged.
        board.setUrlTransformation(url -> url.equals("slide-one") ? file : url);

        board.addPageDatas(Collections.singletonList(slide("slide-one")), true);

        awaitImage(400);
    }

    @Test
    public void clearingEmptiesPagesDrawingsAndData() throws IOException {
        board.setIsDraw(true);
        board.addWhiteBoard(Color.WHITE);
        int first = board.getCurrentPageInfo().getPid();
        stroke();
        board.addWhiteBoard(Color.WHITE);
        stroke();

        // Clearing a page that is not current removes its data but leaves the one stroke of the
        // current page on show.
        board.clearPageDraw(first);
        assertFalse(board.hasPageDrawData(first));
        assertEquals(1, watched());
        board.clearPageDraw();
        assertFalse(board.hasPageDrawData());
        assertEquals(0, watched());

        stroke();
        // clearPage empties the view of the current page; clearAll then also leaves no draw data
        // for it.
        board.clearPage();
        assertEquals(0, watched());
        stroke();
        board.clearAll();
        assertFalse(board.hasPageDrawData());
        assertEquals(0, watched());

        board.reset();
        // After reset no page is left, and a new whiteboard can take an image again.
        assertEquals(0, board.getTotalPage());
        board.addWhiteBoard(Color.WHITE);
        board.addImageToCurrentPage(path(200, 100), false);
        await(board::hasPageImages);
    }

    @Test
    public void resetThatKeepsLeadingWhiteboardsKeepsTheirDrawings() throws IOException {
        board.setIsDraw(true);
        board.addWhiteBoard(Color.WHITE);
        int whiteboard = board.getCurrentPageInfo().getPid();
        stroke();
        board.addPageDatas(Collections.singletonList(slide(path(400, 300))), false);
        awaitImage(400);
        stroke();
        int slide = board.getCurrentPageInfo().getPid();

        // A reset with false keeps the leading whiteboard with its drawings and drops the old
        // slide with its drawings, leaving the whiteboard and the new slide.
        board.addPageDatas(Collections.singletonList(slide(path(320, 240))), true, false);
        awaitImage(320);

        assertEquals(2, board.getTotalPage());
        assertEquals(whiteboard, board.getPageInfo(0).getPid());
        assertTrue(board.hasPageDrawData(whiteboard));
        assertFalse(board.hasPageDrawData(slide));
    }

    @Test
    public void releaseLeavesTheGuardedCallsNeutral() {
        board.addWhiteBoard(Color.WHITE);

        // After release the queries below answer -1, false or null, and the following calls,
        // including a second release and a reset, run without throwing.
        board.release();

        assertEquals(-1, board.getCurrentPage());
        assertEquals(-1, board.getTotalPage());
        assertFalse(board.nextPage());
        assertFalse(board.prePage());
        assertFalse(board.gotoPage(0));
        assertNull(board.getPageInfoList());
        assertNull(board.getCurrentPageInfo());
        assertFalse(board.hasPageDrawData());
        assertFalse(board.hasPageImages());
        board.addWhiteBoard(Color.WHITE);
        board.clearPage();
        board.preloadPage("page.png");
        board.release();
        board.reset();
    }

    /** Records what the board tells its operate listener. */
    private static final class Feed implements OnWhiteboardOperateListener {
        /**
         * Records what each callback got; the tests compare pages with pids, so the page argument
         * of clearPage and addDrawData carries the pid.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void gotoPage(PageBean pageBean, int page, boolean isLast, float widthScale, float heightScale) {
            events.add("goto " + pageBean.getPid());
        }

        @Override
        public void clearPage(int page) {
            events.add("clear " + page);
        }

        @Override
        public void clearPPT(int pid, int page) {
            events.add("clearPPT");
        }

        @Override
        public void addWhiteBoard(int pid, int page) {
            events.add("whiteboard " + pid);
        }

        @Override
        public void addDrawData(int page, CDrawable data) {
            events.add("draw " + page);
        }
    }

    @Test
    public void operateFeedSendsThePageItsDrawingsAndChangesWhileListening() {
        board.setIsDraw(true);
        board.addWhiteBoard(Color.WHITE);
        int pid = board.getCurrentPageInfo().getPid();
        stroke();
        Feed feed = new Feed();
        board.setOnOperateListener(feed);

        // Starting the feed first sends a goto for the current page and then its existing stroke,
        // before any new stroke or clear.
        board.startCallOperateListener();
        stroke();
        board.clearPage();
        assertEquals(Arrays.asList("goto " + pid, "draw " + pid, "draw " + pid, "clear " + pid), feed.events);

        board.stopCallOperateListener();
        stroke();
        board.addWhiteBoard(Color.WHITE);
        // Nothing is sent while the feed is stopped, so the list stays at 4 events.
        assertEquals(4, feed.events.size());
        int quiet = board.getCurrentPageInfo().getPid();

        // With false no goto and no replay is sent; only changes made afterwards are reported.
        board.startCallOperateListener(false);
        stroke();
        board.addWhiteBoard(Color.WHITE);
        int added = board.getCurrentPageInfo().getPid();
        assertEquals(Arrays.asList("draw " + quiet, "whiteboard " + added, "goto " + added),
                feed.events.subList(4, feed.events.size()));
    }

    @Test
    public void longPagesScrollWithinTheirEndsAndKeepTheirOffset() throws IOException {
        View scrollView = board.getChildAt(0);
        board.addWhiteBoard(Color.WHITE);
        // The empty URL gives a second slide with no image, used to check that offsets are kept
        // per page.
        board.addPageDatas(Arrays.asList(slide(path(400, 1600)), slide("")), false);
        awaitImage(400);
        // Fitted to the page width less 2.5% of the view: 1200 - 40 = 1160, so the scale is 2.9.
        assertEquals(1160, board.getImageView().getLayoutParams().width);
        // The height scales by the same 2.9: 1600 times 2.9 gives 4640.
        assertEquals(4640, board.getImageView().getLayoutParams().height);

        board.scrollDown();
        // Scrolling is animated, so the looper is run long enough for it to settle.
        idle(150);
        // One scrollDown moves 290 pixels, and two scrollUps stop at 0 rather than going past the
        // top.
        assertEquals(290, scrollView.getScrollY());
        board.scrollUp();
        board.scrollUp();
        idle(150);
        assertEquals(0, scrollView.getScrollY());
        for (int i = 0; i < 20; i++) {
            board.scrollDown();
            idle(150);
        }
        // Scrolling stops at the content height less the 900-pixel view: 4640 - 900 = 3740.
        assertEquals(4640 - 900, scrollView.getScrollY());

        board.doScrollTo(0, 200);
        idle(150);
        // The offset is given in image pixels and scaled by 2.9: 200 times 2.9 gives 580; the
        // scrollDown after it makes 870.
        assertEquals(580, scrollView.getScrollY());
        board.scrollDown();
        idle(150);
        // The blank page after it is laid out at its own offset, 0, and not at this page's one.
        assertTrue(board.nextPage());
        idle(150);
        assertEquals(0, board.getWatchFabricView().getScrollY());
        assertTrue(board.prePage());
        awaitImage(400);
        idle(150);
        // Returning restores the 870 the page had when it was left.
        assertEquals(870, scrollView.getScrollY());

        board.setScroll(true);
        drag(board, 800, 800, 800, 700, 800, 600, 800, 500);
        idle(200);
        int stopped = scrollView.getScrollY();
        assertTrue(board.prePage());
        idle(150);
        assertTrue(board.nextPage());
        awaitImage(400);
        idle(150);
        // An offset reached by dragging is kept across navigation as well, to within 3 pixels.
        assertEquals(stopped, scrollView.getScrollY(), 3);
    }

    @Test
    public void pageFrameListenerGetsThePageRectangleAfterLayout() {
        List<Rect> frames = new ArrayList<>();
        board.setOnPageFrameListener(frames::add);

        board.addWhiteBoard(Color.WHITE);

        // The frame is the 1200 by 900 page, its left edge 200 pixels in from the view's left.
        assertEquals(new Rect(200, 0, 1400, 900), frames.get(frames.size() - 1));
    }

    @Test
    public void recoveredPagesGetTheirPidsWithoutLoading() throws IOException {
        board.addWhiteBoard(Color.WHITE);
        PageBean illustration = new PageBean(null, null, "picture", Color.WHITE);
        illustration.addPictureUrlList(Collections.singletonList(path(400, 300)));
        PageBean whiteboard = new PageBean(null, null, "board", Color.WHITE);
        whiteboard.setPid(10010);
        Map<Integer, Float> offsets = new HashMap<>();
        offsets.put(10010, 50f);

        // The illustration has no pid and gets the next one after 10005, 10006; the whiteboard
        // keeps the 10010 it was given, and 50 is the offset kept for that pid.
        board.recoverPageData(Arrays.asList(illustration, whiteboard), offsets, 10005);

        assertEquals(3, board.getTotalPage());
        assertEquals(10006, illustration.getPid());
        assertEquals(10010, whiteboard.getPid());
        // No image is loaded for the recovered pages, so the current whiteboard still shows its
        // colour.
        assertTrue(board.getImageView().getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void preloadedPageComesFromTheCacheLater() throws IOException {
        String port = serve("127.0.0.1", "/p.png", png(400, 300, Color.BLUE));
        String url = "http://127.0.0.1:" + port + "/p.png";

        board.preloadPage(url);
        await(() -> requests.contains("127.0.0.1/p.png"));
        // Lets the preload finish after the request arrives, so the page below finds the image
        // already cached.
        idle(100);
        board.addPageDatas(Collections.singletonList(slide(url)), true);
        awaitImage(400);

        // The server sees exactly one request for the image, the preload's.
        assertEquals(1, Collections.frequency(requests, "127.0.0.1/p.png"));
    }

    @Test
    public void settingsAndQueriesGoThroughTheOperator() throws IOException {
        IWhiteBoardOperator operator = board;
        operator.setPaintColor(Color.BLUE);
        // With no page yet the colour is not taken up, so it still reads 0.
        assertEquals(0, board.getPaintColor());

        board.setIsDraw(true);
        board.addWhiteBoard(Color.WHITE);
        operator.setPaintColor(Color.BLUE);
        operator.setStrokeWidth(9);
        operator.setTextSize(30);
        operator.setDrawType(2);
        board.setBackgroundColor(Color.GRAY);
        assertEquals(Color.BLUE, board.getPaintColor());
        assertEquals(9f, board.getStrokeWidth(), 0);
        assertEquals(30f, board.getTextSize(), 0);
        assertEquals(2, board.getDrawType());
        // The getter is named gtBackgroundColor on the board.
        assertEquals(Color.GRAY, board.gtBackgroundColor());

        assertFalse(board.hasPageDrawData());
        stroke();
        assertTrue(board.hasPageDrawData());
        assertTrue(board.hasPageDrawData(board.getCurrentPageInfo().getPid()));

        assertFalse(board.hasPageImages());
        // Adding an image to the current whiteboard makes hasPageImages true once it has loaded.
        board.addImageToCurrentPage(path(200, 100), false);
        await(board::hasPageImages);
    }
}
