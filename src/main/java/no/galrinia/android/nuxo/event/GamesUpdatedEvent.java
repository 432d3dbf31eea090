/*
 * Event with no fields whose type alone is the signal; it is posted when a game finishes.
 */
package no.galrinia.android.nuxo.event;

public class GamesUpdatedEvent {
}
