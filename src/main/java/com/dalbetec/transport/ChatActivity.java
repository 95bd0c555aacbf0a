/*
 * Shows a live chat for the current trip, backed by Firebase Realtime Database. onCreate sets the
 * toolbar title from the CurrentTrip provider name and runs setupFirebase, which sets chatRef and
 * chatNode from the stored trip id. It then wires the views and runs setupMessageList, which
 * queries root/chatNode, so that call must come after setupFirebase. The adapter listens for
 * database changes only between onResume and onPause. Sending a message pushes a new key under the
 * trip node and writes a Message stamped with UTC time.
 */
package com.dalbetec.transport;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.LocationHelper;
import utils.UiUtils;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dalbetec.transport.adapter.ChatAdapter;
import com.dalbetec.transport.models.datamodels.Message;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import base.BaseActivity;

public class ChatActivity extends BaseActivity implements LocationHelper.LocationCallback {

    private RecyclerView messageList;
    private Button sendButton;
    private EditText messageInput;

    private DatabaseReference chatRef;
    private ChatAdapter chatAdapter;
    private SimpleDateFormat timeFormat;

    /**
     * Placeholder key that setupFirebase replaces with the trip id, so each trip's messages sit
     * under their own child of the database root.
     */
    private String chatNode = "Demo";

    /**
     * Reads chatRef and chatNode, so it only works after setupFirebase has run; with chatRef still
     * null, the child call would throw.
     */
    private void setupMessageList() {

      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      // Stacking from the end keeps the newest messages at the bottom, next to the input field.
      layoutManager.setStackFromEnd(true);

      // Turns each child snapshot under the trip node into a Message through Firebase's object
      // mapping.
      SnapshotParser<Message> parser = new SnapshotParser<Message>() {
          @Override
          public Message parseSnapshot(DataSnapshot snapshot) {
              return snapshot.getValue(Message.class);
          }
      };

      DatabaseReference messagesRef = chatRef.child(chatNode);
      FirebaseRecyclerOptions<Message> options = new FirebaseRecyclerOptions.Builder<Message>().setQuery(messagesRef, parser).build();

      chatAdapter = new ChatAdapter(this, options);
      chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
          @Override
          public void onItemRangeInserted(int positionStart, int itemCount) {
              super.onItemRangeInserted(positionStart, itemCount);

              int friendlyMessageCount = chatAdapter.getItemCount();
              // Returns -1 when no item is fully visible, which is the case while the list first
              // fills.
              int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

              // If the recycler view is initially being loaded or the
              // user is at the bottom of the list, scroll to the bottom
              if (lastVisiblePosition == -1 || (positionStart >= (friendlyMessageCount-1) && lastVisiblePosition == (positionStart - 1))) {
                  // Example: with 5 items after one is inserted at position 4 and item 3 the last
                  // fully visible, the list scrolls to the new item 4.
                  messageList.scrollToPosition(positionStart);
              }
              else {
                  // Any other insert also jumps to the last item; with 10 items that is position
                  // 9.
                  messageList.scrollToPosition(friendlyMessageCount-1);
              }

          }
      });

      messageList.setLayoutManager(layoutManager);
      messageList.setAdapter(chatAdapter);

    }

    private void setupFirebase() {

        // Initialize time format
        timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // UTC is needed so that the literal 'Z' suffix in the pattern is true; times format like
        // ...T14:05:09.250Z.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Initialize chat reference
        chatRef = FirebaseDatabase.getInstance().getReference();
        // The trip id becomes the node key read by setupMessageList and written by sendMessage.
        chatNode = preferenceHelper.getTripId();
    }

     /**
      * push() only creates a unique child key on the client; the Message is then written under
      * that key, so its id field matches its node name.
      */
     private void sendMessage() {

         if (chatRef!=null) {

             DatabaseReference messagesRef = chatRef.child(chatNode);
             String messageKey = messagesRef.push().getKey();

             // Skips sending when no key came back, so nothing is written under an empty child
             // name.
             if (!TextUtils.isEmpty(messageKey)) {

                 Message message = new Message(messageKey, messageInput.getText().toString().trim(), timeFormat.format(new Date()), 10, false);

                 AppLogger.logD(ChatActivity.class.getSimpleName(), "" + message);

                 // Send message
                 chatRef.child(chatNode)
                         .child(messageKey)
                         .setValue(message);
                 // Clearing the field fires the TextWatcher, which disables the send button again.
                 messageInput.setText("");
             }
         }
     }

    /**
     * Routes the toolbar arrow through onBackPressed, so the keyboard is hidden and the slide
     * animation runs here too.
     */
    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    /**
     * These connectivity, admin-decision and location callbacks do nothing on this screen.
     */
    @Override
    public void onGpsConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onAdminDeclined() {

    }

    /**
     * Sets only the is_read child of one message and needs chatRef and chatNode to be set already.
     */
    public void markMessageRead(String messageKey) {
        chatRef.child(chatNode).child(messageKey).child("is_read").setValue(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        UiUtils.hideSoftInput(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the send button is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.btnSend:
                sendMessage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_chat_to_driver) + " " + CurrentTrip.getInstance().getProviderFirstName() + " " + CurrentTrip.getInstance().getProviderLastName());

        setupFirebase();

        messageList = (RecyclerView) findViewById(R.id.rcvChat);
        sendButton = (Button) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // The button starts disabled because the input starts empty.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.5f);

        messageInput = (EditText) findViewById(R.id.messageEditText);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only for text that is non-blank after trimming; "   "
                // keeps it disabled.
                if (charSequence.toString().trim().length()>0) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);
                }
                else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // getting message list
        setupMessageList();
    }

    @Override
    public void onPause() {
        // Stops live updates while the screen is hidden; onResume starts them again.
        if (chatAdapter != null) {
            chatAdapter.stopListening();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            chatAdapter.startListening();
        }
    }

}
