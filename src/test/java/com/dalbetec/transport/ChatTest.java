/*
 * Drives the trip chat screen under Robolectric against the backend rule. The setup logs a user
 * in, stores a fresh trip id and the provider's names where the chat screen reads them, then
 * builds the screen. One test sends two messages through the input and the send button, then waits
 * for the adapter to hold both. It then writes a read flag and a reply straight into the realtime
 * database under the trip's node, as the other party would, and checks that both show up. A second
 * test checks that whitespace alone leaves the send button disabled.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.adapter.ChatAdapter;
import com.dalbetec.transport.models.datamodels.Message;
import com.dalbetec.transport.models.singleton.CurrentTrip;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * A random suffix gives each run its own database node, so messages from an earlier run can't
     * push the adapter's count above what the tests expect.
     */
    private final String tripId = "trip" + UUID.randomUUID();
    private ChatActivity chat;
    private EditText input;

    @Before
    public void openChatOfTrip() throws Exception {
        // The log in comes first so that the chat screen finds a session when it is built.
        backend.login("634000001", "123456");
        // what the trip screen knows of the trip when its chat button is tapped
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putTripId(tripId);
        CurrentTrip.getInstance().setProviderFirstName("Hodan");
        CurrentTrip.getInstance().setProviderLastName("Ali");
        // setup() takes the activity through create, start and resume, so the screen has read the
        // trip id and the names before any test runs.
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        input = chat.findViewById(R.id.messageEditText);
    }

    /**
     * Reads a text view inside the list row at the given adapter position. The row must already be
     * laid out, or findViewHolderForAdapterPosition gives null and this throws.
     */
    private String shown(int position, int viewId) {
        RecyclerView list = chat.findViewById(R.id.rcvChat);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void sendsAndReceivesMessages() {
        // The title ends with the first and last names joined by one space, as they were set in
        // the setup.
        assertTrue(chat.tvTitle.getText().toString().endsWith("Hodan Ali"));
        ChatAdapter adapter = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.rcvChat)).getAdapter();
        for (String text : new String[]{"Hello", "I am at the gate"}) {
            input.setText(text);
            chat.findViewById(R.id.btnSend).performClick();
            // The field empties after each send, which shows that the click was taken as a send.
            assertEquals("", input.getText().toString());
        }
        // Sends go through the database asynchronously, so the rows are only checked once both
        // have come back to the adapter.
        BackendRule.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals("Hello", shown(0, R.id.tvSentMessage));
        assertEquals("I am at the gate", shown(1, R.id.tvSentMessage));
        // The time is two two-digit fields and a four-digit year, then hour and minute, as in
        // 10-12-2026, 15:55.
        assertTrue(shown(1, R.id.tvSentTime).matches("\\d{2}-\\d{2}-\\d{4}, \\d{2}:\\d{2}"));

        // the driver's app reads the first message and answers
        DatabaseReference driverSide = FirebaseDatabase.getInstance().getReference().child(tripId);
        // The read flag is written under the first message's own key, which is what turns that
        // row's read label on.
        driverSide.child(adapter.getItem(0).getId()).child("is_read").setValue(true);
        // push() gives a fresh key. The message is stored under that same key and also carries it
        // as its id.
        String key = driverSide.push().getKey();
        driverSide.child(key).setValue(new Message(key, "Coming", "2026-12-10T15:55:04.000Z", 11, false));
        // Waits until the reply is the third row and its read flag is set in the adapter.
        BackendRule.waitFor(() -> adapter.getItemCount() == 3 && adapter.getItem(2).isIs_read());
        assertEquals("Coming", shown(2, R.id.tvReceiveMessage));
        assertEquals(chat.getString(R.string.text_read), shown(0, R.id.tvRead));
    }

    @Test
    public void blankMessageCannotBeSent() {
        // The field holds spaces only, and the button's state is checked without any click.
        input.setText("   ");
        assertFalse(chat.findViewById(R.id.btnSend).isEnabled());
    }
}
