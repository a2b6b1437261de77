/*
 * One test of the feedback thread against the backend. An advice posted through the API must show
 * as a thread of three rows. A whitespace-only message is refused without a new row, and a real
 * message adds two rows, a thank-you dialog and a second advice on the server.
 */
package com.selratia.ui.activity.user;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Feedback: the thread (ADVICE_LIST, left and right rows), sending (ADVICE), and an empty message refused. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

    @Test
    public void showsTheThreadAndSends() {
        Backend.start();
        // A phone number "1379" plus the last seven digits of `nanoTime`, e.g. a value ending
        // 4567890 gives "13794567890", so repeated runs mostly use a fresh account.
        String token = Backend.signIn(String.format("1379%07d", System.nanoTime() % 10000000), "abc123");
        Backend.post("/my/advice.json", token, "content", "希望增加更多影院");
        UserFeedbackActivity screen = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // the greeting, the user's message, the answer to it
        Backend.await(() -> screen.adapter != null && screen.adapter.getItemCount() == 3);
        // The row view types show the greeting as type 0 and the user's message as type 1.
        assertEquals(0, screen.adapter.getItemViewType(0));
        assertEquals(1, screen.adapter.getItemViewType(1));

        EditText input = (EditText) screen.findViewById(R.id.edtFeedBack);
        // Three spaces count as empty: after the tap and settling, the thread still has 3 rows.
        input.setText("   ");
        screen.findViewById(R.id.txtViewEnter).performClick();
        Backend.settle();
        assertEquals(3, screen.adapter.getItemCount());

        input.setText("购票页面很好用");
        screen.findViewById(R.id.txtViewEnter).performClick();
        // A real message adds two rows, from 3 to 5, and clears the input.
        Backend.await(() -> screen.adapter.getItemCount() == 5);
        assertEquals("提交成功，感谢您的意见",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals("", input.getText().toString());
        // The server now holds both advices: the one posted by the API and the one sent from the
        // screen.
        assertEquals(2, Backend.post("/my/adviceList.json", token).getJSONArray("adviceList").size());
    }
}
