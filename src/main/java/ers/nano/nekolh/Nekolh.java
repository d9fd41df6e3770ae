/*
 * Runs a Robocode robot that circles the enemy and fires at it every scan. The radar locks on, and
 * each scan steers the body, aims and fires the gun, and may reverse direction. The gun aims by an
 * average of the enemy velocity that followed each pair of past and current velocity buckets. The
 * static fields carry the table, energy and move mode across rounds; dying advances the move mode.
 */
package ers.nano.nekolh;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.DeathEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Nekolh extends AdvancedRobot {
    private static final double V_COEFF = 1.2;
    private static final double ALPHA_EMA = 0.07;
    private static final int B_POWER = 2;
    private static final int B_VELOCITY = 13;
    private static final int ANTIRAM_FACTOR = 103;
    private static final int BIT_SHIFT = 4;
    private static final int V_OFFSET = 6;
    private static final int STATES = 1 << (BIT_SHIFT * 2);
    private static double[] stateStore = new double[STATES];
    private static int prevState;
    private static int fireStateIndex;
    private static final int MV_FACTOR = 3000;
    private static final int T_DIST = 180;
    private static double moveDistance;
    private static double enemyEnergy;
    private static int moveMode;
    private static final char CHAR_ORBIT = '\u2710';
    private static final char CHAR_STPGO = 0;
    private static final char CHAR_OSC_R = '*';
    private static final String MOVE_TABLE = new String(new char[12]).replace("\0", "" + CHAR_ORBIT + CHAR_STPGO + CHAR_OSC_R);

    public void run() {
        setAdjustGunForRobotTurn(true);
        moveDistance = Double.POSITIVE_INFINITY;
        setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
    }

    public void onScannedRobot(ScannedRobotEvent event) {
        double absoluteBearing;
        double bearing = event.getBearingRadians();
        // Bends the perpendicular course toward 180 units of distance: at distance 300 and
        // velocity 8 this gives -120 × 8/3000 = -0.32 radians.
        double requiredTurn = ((T_DIST - event.getDistance())
                * (getVelocity() / MV_FACTOR));
        setTurnRightRadians(Math.cos(bearing + requiredTurn));
        double enemyVelocity = event.getVelocity();
        stateStore[fireStateIndex] +=
            ((enemyVelocity - stateStore[fireStateIndex])
                     * ALPHA_EMA);
        // index combines the previous and the current velocity bucket
        int stateIndex = (prevState << BIT_SHIFT)
                + (prevState = V_OFFSET + (int)(enemyVelocity / V_COEFF));
        absoluteBearing = bearing + getHeadingRadians();
        setTurnGunRightRadians(Utils.normalRelativeAngle(absoluteBearing
            - getGunHeadingRadians()
            + (stateStore[stateIndex] * Math.sin(event.getHeadingRadians()
            - absoluteBearing) / B_VELOCITY)));
        double power = ANTIRAM_FACTOR;
        power /= event.getDistance();
        // Power is 2 beyond 103 units and grows closer in.
        Bullet b = setFireBullet(B_POWER + (int)power);
        if (b != null) {
            fireStateIndex = stateIndex;
        }
        setAhead(moveDistance);
        // reverse direction on a detected enemy energy drop (or randomly, per move mode)
        double energy = event.getEnergy();
        double delta = ((enemyEnergy - 1.0) - energy);
        delta += Math.random() * MOVE_TABLE.charAt(moveMode);
        // The cast maps delta from -1 to 4 onto 0 to 3, so an energy drop of up to 5 reverses
        // direction; no drop gives delta -1, which wraps to 65535 and does not.
        if ((char)delta < 4) {
            onHitWall(null);
        }
        enemyEnergy = energy;
        // Turning back by the remaining radar turn reverses the sweep each scan, keeping the radar
        // on the target.
        setTurnRadarLeft(getRadarTurnRemaining());
    }

    public void onHitWall(HitWallEvent e) {
        moveDistance = -moveDistance;
    }

    public void onDeath(DeathEvent e) {
        moveMode++;
    }

}
