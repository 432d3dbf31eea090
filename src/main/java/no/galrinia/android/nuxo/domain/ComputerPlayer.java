/*
 * Defines three fixed computer opponents, recognises them by id, and gives each a random thinking
 * delay. A new Player is built on every call, so all comparisons go by id, not identity. The
 * player passed in must be non-null.
 */
package no.galrinia.android.nuxo.domain;

import java.util.Random;

import no.galrinia.android.nuxo.service.dto.Player;

public class ComputerPlayer {

    public static Player rookie() {
        return new Player("rookie", "Rookie", null);
    }

    public static Player intermediate() {
        return new Player("intermediate", "Intermediate", null);
    }

    public static Player superGenius() {
        return new Player("superGenius", "Super Genius", null);
    }

    public static boolean isArtificialIntelligence(Player player) {
        return rookie().getId().equals(player.getId())
                || intermediate().getId().equals(player.getId())
                || superGenius().getId().equals(player.getId());
    }

    /**
     * The result is in milliseconds, e.g. 1000 or 2000 for rookie. Any
     * other player gets 0.
     */
    public static int getDelayForPlayerInMillis(Player player) {
        if (isArtificialIntelligence(player)) {
            if (player.getId().equals(rookie().getId())) {
                // Harder levels wait longer: intermediate 2000 or 3000, super genius 3000 or 4000.
                return randomBetween(1, 2);
            } else if (player.getId().equals(intermediate().getId())) {
                return randomBetween(2, 3);
            } else if (player.getId().equals(superGenius().getId())) {
                return randomBetween(3, 4);
            }
        }
        return 0;
    }

    private static int randomBetween(int min, int max) {
        Random random = new Random();
        // nextInt(max - min + 1) yields 0 up to max - min, so (1, 2) gives 1 or 2 seconds,
        // returned as milliseconds.
        return (random.nextInt(max - min + 1) + min) * 1000;
    }
}
