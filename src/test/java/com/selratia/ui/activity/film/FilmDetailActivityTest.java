/*
 * Tests the film detail screen opened with the same CODE, TITLE and STATUS extras the film lists
 * send. Before each test the backend is started and the user is signed out, so each test signs in
 * only when it needs to. open() waits for the adapter, which exists only after the detail has
 * loaded. user() reads the server's record for the stored user id, so the tests can check writes
 * on the server as well as on screen. The tests cover the header and comments, writing a comment
 * through CommentActivity, rating, following, paging and a non-numeric score.
 */
package com.selratia.ui.activity.film;

import static com.selratia.ui.CinemaScreens.dialogText;
import static com.selratia.ui.CinemaScreens.layout;
import static com.selratia.ui.CinemaScreens.next;
import static com.selratia.ui.CinemaScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.data.entity.Comment;
import com.selratia.ui.activity.common.CommentActivity;
import com.selratia.ui.holder.film.FilmDetailHeaderHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A film's detail, comments, rating and follow, opened as the film lists open it (CODE, TITLE, STATUS). */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailActivityTest {

    @Before
    public void start() {
        Backend.start();
        DiskUser.setLoggedIn(Backend.context(), false);
    }

    /**
     * Returns only after the adapter is set, so callers can read its header and items at once.
     */
    static FilmDetailActivity open(String code, String title, String status) {
        Intent intent = new Intent(Backend.context(), FilmDetailActivity.class)
                .putExtra("CODE", code).putExtra("TITLE", title).putExtra("STATUS", status);
        FilmDetailActivity detail = Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
        Backend.await(() -> detail.adapter != null);
        return detail;
    }

    static JSONObject user() {
        return Backend.start().users.get(DiskUser.getString(Backend.context(), "userId"));
    }

    @Test
    public void showsTheFilmAndWritesACommentThatShowsOnReturn() {
        // A different account posts a comment first, so the second account's new comment must
        // appear above an existing one.
        String other = Backend.signIn("13700000101", "abc123");
        Backend.post("/my/movieCommentAdd.json", other, "code", "f1001", "comment", "画面很震撼");
        Backend.signIn("13700000102", "abc123");
        FilmDetailActivity detail = open("f1001", "星际归途", "shown");
        layout(detail);
        View header = detail.adapter.getHeaderHolder().getView();
        assertEquals("星际归途", text(header, R.id.filmTitle));
        assertEquals("导演: 林远", text(header, R.id.filmDirector));
        // The item count before the new comment lets the test wait for exactly one more item once
        // the comment screen closes.
        int before = detail.adapter.getItems().size();
        assertEquals("画面很震撼", detail.adapter.getItems().get(0).comment);

        detail.findViewById(R.id.btnComment).performClick();
        CommentActivity comment = next(detail, CommentActivity.class);
        ((EditText) comment.findViewById(R.id.editComment)).setText("  值得二刷  ");
        shadowOf(comment).clickMenuItem(R.id.txtMenu);
        Backend.await(comment::isFinishing);
        // The detail screen reloads its comments after the comment screen finishes, and the newest
        // comment comes first.
        Backend.await(() -> detail.adapter.getItems().size() == before + 1);
        Comment first = detail.adapter.getItems().get(0);
        assertEquals("值得二刷", first.comment);
        assertEquals("用户0102", first.nickName);
        // The server holds exactly one comment for this account, so the comment was sent once.
        assertEquals(1, user().getJSONArray("comments").size());
    }

    @Test
    public void anEmptyCommentIsRefusedOnTheScreenAndSignedOutTheServerAsksToSignIn() {
        Intent intent = new Intent(Backend.context(), CommentActivity.class)
                .putExtra("TYPE", 0).putExtra("CODE", "f1001").putExtra("NAME", "星际归途");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) comment.findViewById(R.id.editComment)).setText("   ");
        shadowOf(comment).clickMenuItem(R.id.txtMenu);
        // Settling first means any request or dialog the empty submit might have started would
        // already show, so the checks that follow prove none did.
        Backend.settle();
        assertEquals("评论内容不能为空", ((EditText) comment.findViewById(R.id.editComment)).getError().toString());
        assertFalse(comment.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((EditText) comment.findViewById(R.id.editComment)).setText("好看");
        shadowOf(comment).clickMenuItem(R.id.txtMenu);
        // Text that is not blank passes the screen's own check, but while signed out the server's
        // answer becomes a sign-in prompt and the screen stays open.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialogText().equals("您还没有登录，请先登录"));
        assertFalse(comment.isFinishing());
    }

    @Test
    public void ratesAndFollowsTheFilm() {
        Backend.signIn("13700000104", "abc123");
        FilmDetailActivity detail = open("f1003", "海上花火", "shown");
        detail.findViewById(R.id.btnScore).performClick();
        MaterialDialog score = (MaterialDialog) ShadowDialog.getLatestDialog();
        View ticks = score.getCustomView().findViewById(R.id.ratingBarClick);
        ((android.view.ViewGroup) ticks).getChildAt(3).performClick();
        assertEquals("4", text(score.getCustomView(), R.id.txtScore));
        score.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for a dialog other than the rating one whose text starts with the success message,
        // so the answer came back from the server.
        Backend.await(() -> ShadowDialog.getLatestDialog() != score && dialogText().startsWith("评分成功"));
        assertEquals(4.0, user().getJSONObject("movieRatings").getDoubleValue("f1003"), 0);

        // The same menu item toggles following. Each tap is checked on the screen's isCollected
        // and on the server's movies list.
        shadowOf(detail).clickMenuItem(R.id.txtMenu);
        Backend.await(() -> detail.isCollected);
        assertTrue(user().getJSONArray("movies").contains("f1003"));
        shadowOf(detail).clickMenuItem(R.id.txtMenu);
        Backend.await(() -> !detail.isCollected);
        assertFalse(user().getJSONArray("movies").contains("f1003"));
    }

    @Test
    public void aComingFilmCannotBeRatedAndFollowingAsksToSignIn() {
        // A film with status not can't be rated, so the score button is gone.
        FilmDetailActivity detail = open("f2001", "山河故梦", "not");
        assertEquals(View.GONE, detail.findViewById(R.id.btnScore).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.txtMenu);
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialogText().equals("您还没有登录，请先登录"));
        assertFalse(detail.isCollected);
    }

    @Test
    public void commentsComeInPages() {
        String token = Backend.signIn("13700000105", "abc123");
        // Eleven comments are posted in order, so the newest is number 11 and the oldest is number
        // 1.
        for (int i = 1; i <= 11; i++) Backend.post("/my/movieCommentAdd.json", token, "code", "f1002", "comment", "第" + i + "条");
        FilmDetailActivity detail = open("f1002", "长安夜话", "shown");
        // The first page holds ten comments, newest first, and the oldest one is left for the next
        // page.
        assertEquals(10, detail.adapter.getItems().size());
        assertEquals("第11条", detail.adapter.getItems().get(0).comment);
        // scrolling down to the end of the list shows its footer, which asks for the next page
        ((RecyclerView) detail.findViewById(R.id.recyclerView)).scrollToPosition(detail.adapter.getItemCount() - 1);
        layout(detail);
        Backend.await(() -> detail.adapter.getItems().size() == 11);
        // The second page appends the remaining comment at the end, after the ten already shown.
        assertEquals("第1条", detail.adapter.getItems().get(10).comment);
    }

    /** A score the server sends as text (no rating yet) shows as 0, as a blank one does. */
    @Test
    public void aScoreThatIsNotANumberShowsZero() {
        FilmDetailActivity detail = open("f1001", "星际归途", "shown");
        FilmDetailHeaderHolder header = (FilmDetailHeaderHolder) detail.adapter.getHeaderHolder();
        // The score is changed on the loaded film object itself. Setting the holder to need a load
        // before setTag makes it bind that film again, which reads the new score.
        detail.film.score = "暂无评分";
        header.setNeedsLoad(true);
        header.setTag(detail.film);
        assertEquals("0.0", text(header.getView(), R.id.filmTextscore));
    }
}
