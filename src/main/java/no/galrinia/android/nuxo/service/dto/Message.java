/*
 * Chat message with text, sender and a time string. Ordering parses the time, and equality
 * compares time, senderId and text.
 */
package no.galrinia.android.nuxo.service.dto;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class Message implements Comparable<Message> {

    private String id;

    private String text;

    private Player sender;

    private String senderId;

    private String time;
    
    public Message(String text) {
		this.text = text;
	}

    /**
     * senderId is read from sender, so sender must not be null here.
     */
    public Message(String text, Player sender, String time) {
        this.text = text;
        this.sender = sender;
        this.senderId = sender.getId();
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public Player getSender() {
        return sender;
    }

    /**
     * Parses both time strings with the UTC pattern shown and compares the instants; a time in any
     * other format throws.
     */
    @Override
    public int compareTo(Message another) {
        DateTime msg1 = DateTime.parse(this.time, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC());
        DateTime msg2 = DateTime.parse(another.time, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC());
        return msg1.compareTo(msg2);
    }

    /**
     * Equality needs all three fields set on the other message and equal to this one's;
     * non-Message arguments fall back to Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        if( o instanceof Message) {
            return (((Message) o).time != null && ((Message) o).time.equals(time)) &&
                    (((Message) o).senderId != null && ((Message) o).senderId.equals(senderId)) &&
                    (((Message) o).text != null && ((Message) o).text.equals(text));
        } else {
            return super.equals(o);
        }
    }
}
