/*
 * Checks the interest tag screen: the user's saved tags, the asset tags shown nine at a time,
 * choosing tags and saving the choice. The first test saves one tag for a new user, opens the
 * screen, chooses more, saves, and reads the stored list back from the backend. The second test
 * replies to the user-tags request with a userTag object that has no tag list, and checks that
 * both this screen and the older InterestActivity start with nothing chosen.
 */
package com.selratia.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** Interest tags: the asset's tags page by page, the user's own (USER_TAGS), and saving the choice (USER_TAG_SET). */
@RunWith(RobolectricTestRunner.class)
public class UserTagActivityTest {

    /**
     * Reads the text of one of the screen's TextViews by id.
     */
    private static String text(UserTagActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTagsAndSavesTheChoice() {
        Backend.start();
        String token = Backend.signIn(String.format("1378%07d", System.nanoTime() % 10000000), "abc123");
        // The user already has one saved tag before the screen opens.
        Backend.post("/sys/userTagSet.json", token, "tag", "武侠");
        UserTagActivity screen = Robolectric.buildActivity(UserTagActivity.class).setup().get();
        Backend.await(() -> screen.selectedTags.size() == 1);
        assertEquals("武侠", screen.selectedTags.get(0).tagName);
        // The nine slots tag1 to tag9 show the first set of asset tags.
        assertEquals("科幻", text(screen, R.id.tag1));
        assertEquals("纪录片", text(screen, R.id.tag9));

        screen.findViewById(R.id.tag1).performClick();
        screen.findViewById(R.id.tag5).performClick();
        // After these two clicks the first slot holds a different tag, so tag5's click moved the
        // slots to another set.
        assertEquals("战争", text(screen, R.id.tag1));
        screen.findViewById(R.id.tag2).performClick();
        screen.findViewById(R.id.tag2).performClick(); // a tag is chosen once
        // Three chosen tags, the saved one plus tag1 and tag2, show that tag5's click added none
        // and the second click on tag2 added no duplicate.
        assertEquals(3, screen.tagAdapter.getItemCount());

        shadowOf(screen).clickMenuItem(R.id.txtMenu);
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "保存成功".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        // Tags are saved in the order they were chosen, after the one already saved.
        assertEquals("[\"武侠\",\"科幻\",\"历史\"]",
                Backend.post("/my/userTags.json", token).getJSONObject("userTag").getJSONArray("tag").toJSONString());
    }

    @Test
    public void aUserTagWithoutItsTagListShowsNoneChosen() {
        AtomicInteger asked = new AtomicInteger();
        // The userTag object here holds only a counter and no tag list.
        Backend.start().route("/my/userTags.json", call -> new JSONObject().fluentPut("userTag",
                new JSONObject().fluentPut("n", asked.incrementAndGet())));
        Backend.signIn(String.format("1378%07d", System.nanoTime() % 10000000), "abc123");
        UserTagActivity screen = Robolectric.buildActivity(UserTagActivity.class).setup().get();
        InterestActivity older = Robolectric.buildActivity(InterestActivity.class).setup().get();
        // Two requests mean both screens asked for the user's tags.
        Backend.await(() -> asked.get() == 2);
        Backend.settle();
        assertEquals(0, screen.selectedTags.size());
        assertEquals(0, older.selectedInterests.size());
    }
}
