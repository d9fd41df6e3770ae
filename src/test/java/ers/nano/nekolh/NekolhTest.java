package ers.nano.nekolh;

import static org.junit.Assert.*;

import java.io.File;
import java.util.*;
import org.junit.Test;
import robocode.BattleResults;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;

public class NekolhTest {
    static final Battle WALLS = new Battle("ers.nano.nekolh.Nekolh*,sample.Walls", 10);

    // a real battle, run headless as Robocode loads the robot, and what it showed
    static class Battle extends BattleAdaptor {
        List<ITurnSnapshot> turns = new ArrayList<>();
        String messages = "";
        BattleResults[] results;

        Battle(String robots, int rounds) {
            System.setProperty("ROBOTPATH", "target/classes");
            RobocodeEngine engine = new RobocodeEngine(new File("target"));
            engine.addBattleListener(this);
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

        public void onBattleError(BattleErrorEvent e) {
            messages += e.getError();
        }

        public void onBattleCompleted(BattleCompletedEvent e) {
            results = e.getSortedResults();
        }
    }

    @Test
    public void beatsWalls() {
        assertTrue(WALLS.results[0].getTeamLeaderName().startsWith("ers.nano.nekolh.Nekolh"));
    }
}
