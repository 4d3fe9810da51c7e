/*
 * Checks court bookkeeping without starting an activity: Session's per-slot player ids and its
 * split of a team into court and bench, and PlaygroundLayout's numbering as players are added,
 * moved and removed. Each player is named "P" plus its id, and order() reads a layout back as
 * name@position pairs, so a whole numbering can be compared as one string.
 */
package prilatix.com.volleycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CourtRulesTest {

    static Player player(long id) {
        Player player = new Player();
        player.player_ID = id;
        player.name = "P" + id;
        return player;
    }

    static PlayerOnGround onGround(Context context, long id) {
        PlayerOnGround playerOnGround = new PlayerOnGround(context);
        playerOnGround.setPlayer(player(id));
        return playerOnGround;
    }

    /**
     * Example result: "P2@1 P1@2", with each Position read from the view's tag.
     */
    static String order(PlaygroundLayout layout) {
        StringBuilder order = new StringBuilder();
        for (PlayerOnGround playerOnGround : layout.getChildrenSorted()) {
            order.append(playerOnGround.getPlayer().name)
                    .append('@').append(((PlaygroundLayout.PlayerOnGroundTag) playerOnGround.getTag()).Position).append(' ');
        }
        return order.toString().trim();
    }

    @Test
    public void setPlayerAtPositionTellsWhetherTheIdChanged() {
        Session session = new Session();

        // True only when the stored id changes: the equal boxed 1000 gives false, so ids compare
        // by value, and clearing an empty slot also gives false.
        assertTrue(session.setPlayerAtPosition(2, 1000L));
        assertFalse(session.setPlayerAtPosition(2, Long.valueOf(1000L)));
        assertTrue(session.setPlayerAtPosition(2, null));
        assertFalse(session.setPlayerAtPosition(2, null));
        assertNull(session.playgroundPlayer2Id);
        // Position 7 lies outside the six court slots and is expected to raise an Error.
        try {
            session.setPlayerAtPosition(7, 1L);
            fail();
        } catch (Error expected) {
        }
    }

    @Test
    public void splitGroundPlayersKeepsCourtOrderAndBenchesTheRest() {
        ArrayList<Player> team = new ArrayList<Player>(Arrays.asList(player(1), player(2), player(3), player(4)));
        Session session = new Session();
        session.playgroundPlayer1Id = 3L;
        session.playgroundPlayer3Id = 1L;
        session.playgroundPlayer4Id = 99L;

        // Court players come in slot order, skipping empty slots and ids missing from the team:
        // slot 1 gives id 3, slot 3 gives id 1, and 99 matches nobody; the bench keeps team order,
        // ids 2 then 4.
        Session.GroundPlayers split = session.getSplitGroundPlayers(team);

        assertEquals(Arrays.asList(team.get(2), team.get(0)), split.playgroundPlayers);
        assertEquals(Arrays.asList(team.get(1), team.get(3)), split.touchGroundPlayers);
        assertTrue(session.containsAtLeast1PlayerPosition());
        assertFalse(new Session().containsAtLeast1PlayerPosition());
    }

    @Test
    public void playgroundPositionsFollowAddRemoveAndChange() {
        Context context = RuntimeEnvironment.getApplication();
        PlaygroundLayout layout = new PlaygroundLayout(context);
        PlayerOnGround p1 = onGround(context, 1);
        PlayerOnGround p2 = onGround(context, 2);
        PlayerOnGround p3 = onGround(context, 3);

        layout.addPlayer(p1, 1, PlaygroundLayout.RotateDirection.CounterClockwise);
        layout.addPlayer(p2, 1, PlaygroundLayout.RotateDirection.CounterClockwise);
        assertEquals("P2@1 P1@2", order(layout));
        // The counter-clockwise add of P2 at slot 1 pushed P1 up to 2; a clockwise add at 2 shifts
        // the others the other way with wrap-around, P1 from 2 to 1 and P2 from 1 round to the new
        // slot 3.
        layout.addPlayer(p3, 2, PlaygroundLayout.RotateDirection.Clockwise);
        assertEquals("P1@1 P3@2 P2@3", order(layout));

        // Moving P2 to slot 1 counter-clockwise pushes P1 and P3 up one slot each.
        layout.changePlayerPosition(p2, 1, PlaygroundLayout.RotateDirection.CounterClockwise);
        assertEquals("P2@1 P1@2 P3@3", order(layout));

        // a drop between two slots, one of them the player's own, keeps it there
        assertEquals(1, layout.getPreferedPosition(1, 1, 2).position);
        // With the same two slots the result follows the first argument, here 2, not the lower
        // slot.
        assertEquals(2, layout.getPreferedPosition(2, 1, 2).position);

        // Removal renumbers the rest from 1 without gaps and clears the removed view's tag.
        layout.removePlayer(p1);
        assertEquals("P2@1 P3@2", order(layout));
        assertNull(p1.getTag());
        // With two players left, slot 4 is past the next free slot 3, so the add is expected to
        // raise an Error.
        try {
            layout.addPlayer(p1, 4, PlaygroundLayout.RotateDirection.CounterClockwise);
            fail();
        } catch (Error expected) {
        }
    }
}
