/*
 * Checks that robots are recognised by their id, not by their name. Each robot gets its own range
 * of thinking delays, and a human gets no delay. Delays are sampled many times to see every value
 * a player can get.
 */
package no.galrinia.android.nuxo.domain;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import no.galrinia.android.nuxo.service.dto.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The robots are known by id, as the server sends them, and each thinks for its own time. */
public class ComputerPlayerTest {

    /**
     * Draws 100 delays into a set, so the set holds every value seen. For example, rookie should
     * give {1000, 2000}.
     */
    private static Set<Integer> delays(String id) {
        Set<Integer> delays = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            delays.add(ComputerPlayer.getDelayForPlayerInMillis(new Player(id, "Any")));
        }
        return delays;
    }

    @Test
    public void robotsByIdWithTheirThinkingTimes() {
        for (String robot : Arrays.asList("rookie", "intermediate", "superGenius")) {
            assertTrue(ComputerPlayer.isArtificialIntelligence(new Player(robot)));
        }
        // An ordinary id with a robot-like name is not a robot, so only the id decides.
        assertFalse(ComputerPlayer.isArtificialIntelligence(new Player("p1", "Rookie")));
        assertEquals(new HashSet<>(Arrays.asList(1000, 2000)), delays("rookie"));
        assertEquals(new HashSet<>(Arrays.asList(2000, 3000)), delays("intermediate"));
        assertEquals(new HashSet<>(Arrays.asList(3000, 4000)), delays("superGenius"));
        // A human player gets a delay of 0 on every draw.
        assertEquals(new HashSet<>(Arrays.asList(0)), delays("p1"));
    }
}
