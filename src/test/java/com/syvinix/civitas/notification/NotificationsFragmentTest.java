/*
 * Robolectric tests of the news list that MainActivity shows on setup, run against a local
 * CivitasServer. Stored news show at once, and the fetched list then replaces them on screen and
 * in storage. A failed fetch keeps the list and still clears the swipe spinner. Hashtags and
 * mentions in a body become links that open the WebView screen, and findTokens is tested on its
 * own. Each test starts the server with port 0 and points ApiService at it before building the
 * activity. waitFor polls while running the main looper, because replies arrive on another thread.
 */
package com.syvinix.civitas.notification;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.model.PointOfInterest;
import com.syvinix.civitas.utils.DateFormatter;
import com.syvinix.civitas.utils.WebView;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News and links, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    private CivitasServer server;

    @Before
    public void setUp() {
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Tries the condition up to 500 times, 20 ms apart, about ten seconds in all. Queued
     * main-looper tasks run between tries so results posted from the network thread reach the
     * views. The assignment inside the loop condition keeps the last answer, and the test fails if
     * it is still false.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    /**
     * The timestamp is in seconds: 129600 s is a day and a half after the epoch, which gives 02
     * enero, 1970 in the row below.
     */
    private static PointOfInterest cached() {
        PointOfInterest item = new PointOfInterest();
        item.setId(1);
        item.setTitle("Aviso guardado");
        item.setImageUrl("");
        item.setTimestamp(129600);
        item.setDescription("Texto guardado");
        return item;
    }

    /**
     * Measures and lays out the list at 1080 × 20000 before looking up the holder, so every row
     * within that height is bound. Without layout, findViewHolderForAdapterPosition can return
     * null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cachedNewsShownAtOnceThenServerNewsFetchedCachedAndShown() throws Exception {
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        app.getRepository().saveNotifications(Collections.singletonList(cached()));
        MainActivity activity;
        RecyclerView list;
        synchronized (server) {  // holds the server's reply back
            // The activity is built and the stored row is read while the monitor is held, so these
            // checks see only the cached item. Leaving the block lets the fetch complete.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            list = activity.findViewById(R.id.lv_notificaciones);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("Aviso guardado", text(row(list, 0), R.id.txt_notificacion_titulo));
            assertEquals("02 enero, 1970", text(row(list, 0), R.id.txt_notificacion_fecha));
        }

        RecyclerView shown = list;
        // Five rows after the fetch, and the same five are stored.
        waitFor(() -> shown.getAdapter().getItemCount() == 5);
        assertEquals(5, app.getRepository().getNotifications().size());
        // The newest first: with a picture (image layout), then without (text layout).
        View first = row(list, 0);
        assertTrue(list.getChildViewHolder(first) instanceof ImageItemViewHolder);
        assertEquals("Corte de agua en el centro", text(first, R.id.txt_notificacion_titulo));
        PointOfInterest news = app.getRepository().getNotifications().get(0);
        // The expected date comes from DateFormatter itself, in Spanish with pattern dd MMMM,
        // rather than from fixed text, because it depends on the timestamp the server sent.
        assertEquals(DateFormatter.formatTimestamp(new Locale("es"), news.getTimestamp(), "dd MMMM"),
                text(first, R.id.txt_notificacion_fecha));
        assertTrue(list.getChildViewHolder(row(list, 1)) instanceof TextItemViewHolder);
        assertEquals("Abierta la inscripción a los casales", text(row(list, 1), R.id.txt_notificacion_titulo));
    }

    @Test
    public void failedFetchKeepsTheListAndPullToRefreshFetchesAgain() throws Exception {
        // With the server stopped before any activity is built, every fetch in this first half
        // fails.
        server.stop();
        // With nothing cached the first fetch shows the spinner; its failure takes it away.
        View spinner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.progress_notifiaciones);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        ((App) org.robolectric.RuntimeEnvironment.getApplication()).getRepository()
                .saveNotifications(Collections.singletonList(cached()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lv_notificaciones);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        NotificationsFragment fragment = (NotificationsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // A pull is imitated by turning the spinner on and calling onRefresh directly. The failed
        // fetch turns the spinner off and leaves the one stored row.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());

        // A new server with its own URL, so the second pull succeeds and brings the five items.
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void hashtagAndMentionOpenTheWebViewOnTheirAddress() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lv_notificaciones);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        TextView body = row(list, 0).findViewById(R.id.txt_notificacion_cuerpo);
        // The first row's body carries exactly two clickable spans, a hashtag and then a mention,
        // in text order.
        ClickableSpan[] spans = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        assertEquals(2, spans.length);

        String[] expected = {"https://twitter.com/hashtag/obras", "https://twitter.com/ajcanovelles"};
        for (int i = 0; i < 2; i++) {
            // Each click records a start of the WebView activity. Building that activity from the
            // recorded Intent shows the address it loads.
            spans[i].onClick(body);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebView.class.getName(), intent.getComponent().getClassName());
            WebView screen = Robolectric.buildActivity(WebView.class, intent).setup().get();
            android.webkit.WebView page = screen.findViewById(R.id.webview);
            assertEquals(expected[i], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void findTokensGivesTheWordsAfterTheCharacter() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An adapter over an empty list is enough to call findTokens directly.
        NotificationsAdapter adapter = new NotificationsAdapter(activity, new ArrayList<PointOfInterest>());
        // Tokens are start and end-exclusive indices that include the mark. "#bus_stop" is 0 to 9,
        // stopping at the comma. The # at 11 has no word after it and yields nothing. The # inside
        // x#y still starts a token, 14 to 16. @z is ignored because only '#' is searched.
        List<int[]> tokens = adapter.findTokens("#bus_stop, # x#y @z", '#');
        assertEquals(2, tokens.size());
        assertArrayEquals(new int[]{0, 9}, tokens.get(0));
        assertArrayEquals(new int[]{14, 16}, tokens.get(1));
        // A mark in mid-word still starts a token: "a@b" gives 1 to 3.
        assertArrayEquals(new int[]{1, 3}, adapter.findTokens("a@b", '@').get(0));
    }
}
