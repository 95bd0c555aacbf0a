/*
 * Holds one message with its id, text, time, type number and read flag. The full constructor sets
 * all five values; the no-argument one leaves null, 0 and false.
 */
package com.dalbetec.transport.models.datamodels;

public class Message {
    private String id;
    private String message;
    private String time;
    private int type;
    private boolean is_read;

    public Message() {
    }

    public Message(String id, String message, String time, int type, boolean is_read) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isIs_read() {
        return is_read;
    }

    @Override
    public String toString() {
        // Prints every field; a null field shows as the text null, so an empty object gives
        // Message{id='null', ...}.
        return "Message{id='" + id + "', message='" + message + "', time='" + time + "', type=" + type + ", is_read=" + is_read + "}";
    }
}
