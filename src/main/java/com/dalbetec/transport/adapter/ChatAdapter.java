/*
 * Binds chat messages from a Firebase-backed list into one row layout that holds both a sent and a
 * received bubble, showing one and hiding the other by message type. Each bind fills the visible
 * bubble's text and a reformatted timestamp. For received messages still unread, it asks the
 * owning ChatActivity to mark them read, so simply displaying an incoming message drives the read
 * update.
 */
package com.dalbetec.transport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ResponseHandler;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.dalbetec.transport.ChatActivity;
import com.dalbetec.transport.R;
import com.dalbetec.transport.models.datamodels.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends FirebaseRecyclerAdapter<Message, ChatAdapter.MessageViewHolder> {
    private Context context;
    /**
     * Reads stored times with milliseconds and a literal Z; its zone is set to UTC so the text is
     * taken as UTC rather than device-local time.
     */
    private SimpleDateFormat isoFormat;
    /**
     * No zone is set here, so parsed instants are shown in the device's default zone as
     * day-month-year, then hours and minutes on a 24-hour clock.
     */
    private SimpleDateFormat displayFormat;
    private ResponseHandler responseHandler;
    private ChatActivity chatActivity;

    public ChatAdapter(ChatActivity activity, @NonNull FirebaseRecyclerOptions<Message> options) {
        super(options);
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        displayFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US);
        responseHandler = ResponseHandler.getInstance();
        this.chatActivity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull MessageViewHolder holder, int position, @NonNull Message model) {
        // Type 10 selects the sent bubble; every other value falls through to the received one.
        // Both visibilities are set on every bind because RecyclerView reuses holders, and one
        // last used for the other kind would otherwise show the wrong bubble.
        if (model.getType() == 10) {
            holder.sentLayout.setVisibility(View.VISIBLE);
            holder.receiveLayout.setVisibility(View.GONE);

            holder.sentMessageText.setText(model.getMessage());
            try {
                Date time = isoFormat.parse(model.getTime());
                holder.sentTimeText.setText(displayFormat.format(time));
            } catch (ParseException e) {
                holder.sentTimeText.setText("");
                e.printStackTrace();
            }

            if (model.isIs_read()) {
                holder.readStatusText.setText(R.string.text_read);
            } else {
                // Cleared explicitly for the same reuse reason, so an unread message never
                // inherits a recycled row's read label.
                holder.readStatusText.setText("");
            }

        } else {
            holder.sentLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.VISIBLE);

            holder.receiveMessageText.setText(model.getMessage());
            try {
                // Received times go through the formatter held by ResponseHandler, not this
                // adapter's isoFormat.
                Date time = responseHandler.isoUtcFormat.parse(model.getTime());
                holder.receiveTimeText.setText(displayFormat.format(time));

            } catch (ParseException e) {
                holder.receiveTimeText.setText("");
                e.printStackTrace();
            }

            // Runs on each bind, so an unread message rebound before its model changes calls
            // markMessageRead again.
            if (!model.isIs_read()) {
                chatActivity.markMessageRead(model.getId());
            }

        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false));
    }


    /**
     * Looks up both bubbles' views once per row so later binds only set text and visibility.
     */
    protected class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView receiveMessageText, sentMessageText, readStatusText;
        TextView receiveTimeText, sentTimeText;
        LinearLayout receiveLayout, sentLayout;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            receiveMessageText = itemView.findViewById(R.id.tvReceiveMessage);
            sentMessageText = itemView.findViewById(R.id.tvSentMessage);
            readStatusText = itemView.findViewById(R.id.tvRead);
            receiveTimeText = itemView.findViewById(R.id.tvReceiveTime);
            sentTimeText = itemView.findViewById(R.id.tvSentTime);
            receiveLayout = itemView.findViewById(R.id.llReceive);
            sentLayout = itemView.findViewById(R.id.llSent);
        }
    }

}
