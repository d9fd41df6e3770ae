/*
 * Runs two headless Robocode battles once, when the class loads: Nekolh against sample.Walls for
 * 10 rounds, and Nekolh against itself for 35 rounds. Each battle records every turn snapshot, all
 * battle messages and the winner. The tests then compute statistics over those recorded turns,
 * treating robot index 0 as Nekolh.
 */
package ers.nano.nekolh;

import static org.junit.Assert.*;

import java.io.File;
import java.util.*;
import org.junit.Test;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

public class NekolhTest {
    /**
     * Both battles run during static initialization, so every test reads the same recorded results
     * and none starts a battle of its own.
     */
    static final Battle WALLS = new Battle("ers.nano.nekolh.Nekolh*,sample.Walls", 10);
    static final Battle SELF = new Battle("ers.nano.nekolh.Nekolh*,ers.nano.nekolh.Nekolh*", 35);

    // a real battle, headless
    static class Battle extends BattleAdaptor {
        List<ITurnSnapshot> turns = new ArrayList<>();
        String messages = "", winner;

        Battle(String robots, int rounds) {
            RobocodeEngine engine = new RobocodeEngine(new File("target"));
            engine.addBattleListener(this);
            // Passing true makes runBattle wait until the battle is over, so turns, messages and
            // winner are filled before the constructor returns.
            engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(),
                    engine.getLocalRepository(robots)), true);
            engine.close();
        }

        public void onTurnEnded(TurnEndedEvent e) {
            turns.add(e.getTurnSnapshot());
        }

        public void onBattleMessage(BattleMessageEvent e) {
            messages += e.getMessage();
        }

        public void onBattleCompleted(BattleCompletedEvent e) {
            // The sorted results put the highest-ranked entry first.
            winner = e.getSortedResults()[0].getTeamLeaderName();
        }
    }

    static IRobotSnapshot robot(int turn, int index) {
        return SELF.turns.get(turn).getRobots()[index];
    }

    @Test
    public void beatsWalls() {
        assertTrue(WALLS.winner.startsWith("ers.nano.nekolh.Nekolh"));
    }

    @Test
    public void reportsNoException() {
        assertFalse(WALLS.messages.contains("Exception") || SELF.messages.contains("Exception"));
    }

    @Test
    public void radarStaysOnEnemy() {
        int locked = 0;
        for (ITurnSnapshot t : WALLS.turns) {
            IRobotSnapshot me = t.getRobots()[0], enemy = t.getRobots()[1];
            // atan2(dx, dy) gives an angle measured clockwise from north, the same convention as
            // the radar heading.
            double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
            // A turn counts as locked when the radar points within 45 degrees of the enemy.
            locked += Math.abs(Utils.normalRelativeAngle(bearing - me.getRadarHeading())) < Math.PI / 4 ? 1 : 0;
        }
        assertTrue(locked > WALLS.turns.size() / 2);
    }

    @Test
    public void reversesOnEnemyShotAndWallHit() {
        int shots = 0, slowed = 0, hits = 0, reversed = 0;
        for (int i = 1; i + 3 < SELF.turns.size(); i++) {
            double drop = robot(i - 1, 1).getEnergy() - robot(i, 1).getEnergy(),
                    before = robot(i - 1, 0).getVelocity(), after = robot(i + 3, 0).getVelocity();
            // An energy drop between 0.1 and 3 matches the bullet power range and is counted as an
            // enemy shot, e.g. a drop of 2.
            if (drop >= 0.1 && drop <= 3) {
                shots++;
                slowed += Math.abs(robot(i, 0).getVelocity()) == 8 && Math.abs(after) < 8 ? 1 : 0;
            }
            if (robot(i, 0).getState() == RobotState.HIT_WALL && before != 0) {
                hits++;
                // A negative product means the velocity changed sign, e.g. 5 * -2 = -10.
                reversed += before * after < 0 ? 1 : 0;
            }
        }
        assertTrue(slowed > shots * 0.15);
        assertTrue(reversed > hits * 0.4);
    }

    @Test
    public void gunHitsWithPowerByDistance() {
        Set<Integer> fired = new HashSet<>(), hit = new HashSet<>();
        for (ITurnSnapshot t : WALLS.turns) {
            for (IBulletSnapshot b : t.getBullets()) {
                // Set.add returns false for a bullet ID already seen, so each bullet's power is
                // checked only once.
                if (b.getOwnerIndex() == 0 && fired.add(b.getBulletId())) {
                    assertTrue(b.getPower() == 2 || b.getPower() == 3 || t.getRobots()[0].getEnergy() < 1);
                }
                if (b.getOwnerIndex() == 0 && b.getState() == BulletState.HIT_VICTIM) {
                    hit.add(b.getBulletId());
                }
            }
        }
        // Integer division: with 10 bullets fired, more than 2 must hit.
        assertTrue(hit.size() > fired.size() / 4);
    }
}
