/*
 * Runs one side's players during a match. update reads the team's identity, player count, role and
 * player object ids from a resource stream, then registers the team with the match as offSide or
 * defSide. Each frame, onFrame branches on match.phase: it lines players up in formation, hands
 * the ball around, runs each player's scripted play step through updatePlayer, or holds players
 * behind the scrimmage line. Key handlers turn key codes into moves or state changes for the
 * match's selected player. Both teams share the one match object. applyFormation and linkPlays
 * read the formation.steps and plays.slots that loadFormation and loadPlays set.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import unnamed.Formation.FormationStep;

/**
 * One side of the match. It owns a fixed array of players, a formation and a play block, and
 * drives each player once per frame from onFrame.
 */
public class Team extends Component {

    /**
     * Read from the stream in update. It sizes players and bounds every per-player loop in this
     * class.
     */
    public int playerCount;

    /**
     * Set by loadPlays, either from the match's shared play or from a file. Its data array gives
     * receiver keys by index, and its slots feed linkPlays.
     */
    public DataBlock plays;

    /**
     * Set by loadFormation. steps[i] places player i in applyFormation, applyDefaultFormation and
     * applyFormationPositions.
     */
    public Formation formation;

    /**
     * Used as a heading, since players are turned to face it. It is also used as a direction test:
     * side 0 lines up below scrimmageZ in phase 12 and is clamped to z at or below it in phases 5
     * and 7.
     */
    public byte side;

    /**
     * The bit with value 1 is set by a pointer event and asks for one camera refresh while
     * match.flags has 16 set. The bit with value 2 routes score, timeouts and stats to the away
     * counters.
     */
    public byte flags;

    public TableEntry roster;

    /**
     * Passed to each player's loadProfile.
     */
    public Hashtable cache;

    /**
     * Read in update. Role 1 registers as match.offSide and role 2 as match.defSide. Role 2
     * ignores key input. The role is compared with match.activeRole to decide mirroring and,
     * together with match.skill, chooses the boosted profile flag.
     */
    private int role;

    /**
     * Filled in update in stream order, so index i pairs with formation.steps[i] and
     * plays.slots[i].
     */
    private Player2[] players;

    /**
     * Looked up in update only when every player id resolved. While it is null, onFrame does
     * nothing.
     */
    private MatchScreen match;

    /**
     * Scratch result reused each frame by phase 11 for the ball holder's nearest opponent. It is
     * allocated in update.
     */
    private PosState nearestOpponent;

    /**
     * Receiver index for play step 24. It steps 1, 2, 3, 4, 5, then wraps to 0. Its value is
     * copied into match.lastKey when a pass is thrown.
     */
    public int cycleIndex;

    /**
     * Each move key adds one entry to the camera tilt to get the value passed to applyMove. The
     * release handler rebuilds the same sum to compare against the selected player's heading.
     */
    private static final byte[] keyOffsets = {-32, 0, 32, 64, 96, -128, -96, -64};

    /**
     * Reads stateIndex, playerCount, role and then one object id per player. If any id fails to
     * resolve, the loop stops, later entries stay null, and the match lookup and registration are
     * skipped.
     */
    public final void update(ResourceTokenizer stream) throws Exception {
        boolean ok = true;
        dirty = false;
        tickCount = 8;

        ImageLoader.clearCache();

        // stateIndex serves as this team's identity. Every "is this the offence/defence/active
        // side" test in this class compares it with another team's stateIndex.
        stateIndex = stream.readInt();
        playerCount = stream.readInt();
        role = stream.readInt();

        players = new Player2[playerCount];

        for (int i = 0; i < playerCount; i++) {
            int pid = stream.readInt();
            Player2 p = (Player2) GameHost.context.findObject(pid);

            if (null == p) {
                ok = false;
                break;
            }

            players[i] = p;
            // Stored coordinates become 16.16 fixed point at a quarter unit per step. x is centred
            // by subtracting 88, and z runs as 200 - posY. For example, posX 128 gives (40 << 14),
            // which is 10 units, and posY 160 also gives 10 units of z.
            p.position.set(p.posX - 88 << 14, 0, 200 - p.posY << 14);
            // spawnIndex keeps the spawn index; phase 12 spaces the players one unit apart by it.
            p.spawnIndex = (byte) i;
            p.owner = this;

            // stateIndex -6100 clears the flag bit with value 1 on every player, and any other
            // value sets it.
            if (-6100 == stateIndex) {
                p.flags &= ~1;
            } else {
                p.flags |= 1;
            }
        }

        if (ok) {
            match = (MatchScreen) GameHost.context.findObject(-9999);

            if (null != match) {
                // Any role other than 1 or 2 leaves the team unregistered with the match.
                if (1 == role) {
                    match.offSide = this;
                } else if (2 == role) {
                    match.defSide = this;
                }
            }
        }

        // Resetting flags also clears the away bit, so isAway and the score helpers report home
        // until bit value 2 is set again.
        flags = 0;
        nearestOpponent = new PosState();

        GameHost.midlet.collectGarbage();
    }

    public final void onFrame() throws Exception {
        // Match states 0, 1 and 3 skip the frame entirely. While match.flags has 16 set, only a
        // pending camera refresh runs.
        if (null != match && 1 != match.state && 3 != match.state && 0 != match.state) {
            if (0 != (match.flags & 16)) {
                if (0 != (flags & 1)) {
                    flags &= ~1;
                    applyCamera(match.cameraRig);
                }
                return;
            }

            // Tilt and wall-clock time are read once, so every player update in this frame
            // receives the same values.
            byte tilt = match.cameraRig.getTilt();
            long frameTime = System.currentTimeMillis();

            // Phases other than 5, 6, 7, 10, 11 and 12 do no per-player work, but they still reach
            // the camera refresh and the defence-only checks below.
            switch (match.phase) {
                case 6:
                    // Phase 6 first retargets each probe from the formation, then steers toward
                    // it.
                    applyFormationPositions();
                    checkPositions();

                    // Both teams run this same test. Whichever team's onFrame first sees both
                    // sides within a unit of their probes snaps both teams into formation, links
                    // both teams' plays and notifies the match.
                    if (match.offSide.allNearTargets() && match.defSide.allNearTargets()) {
                        match.offSide.applyFormation();
                        match.offSide.linkPlays();

                        match.defSide.applyFormation();
                        match.defSide.linkPlays();

                        match.formationsReady();
                    } else {
                        // Players only step physics while some player is still away from its
                        // probe. On the frame where all have arrived, nobody steps.
                        for (int i = 0; i < playerCount; i++) {
                            Player2 p = players[i];
                            p.stepPhysics();
                            p.update(role, tilt, frameTime);
                        }
                    }
                    break;
                case 10: {
                    Enemy e = match.ballPlay;
                    // assignChaser runs first, so p.contact holds this frame's probe to the ball
                    // for players that pass its eligibility test.
                    assignChaser();

                    Team possession = match.activeSide();

                    // hasBall is true when this team is the one match.activeSide() returns.
                    boolean hasBall = possession.stateIndex == stateIndex;

                    for (int i = 0; i < playerCount; i++) {
                        Player2 p = players[i];
                        PosState ps = p.contact;

                        // A player is eligible when bit p.key of the constant mask is set.
                        boolean eligible = 0 != (1 << p.key & 0xb7ffffc0);

                        int reach = 0;
                        // key is the possessing team's receiver key for match.lastKey. It is -1
                        // when the index is out of range or plays.data is null.
                        int key = possession.getReceiverKey(match.lastKey);

                        // Without the ball, every player gets reach speeds[handsIndex]. With the
                        // ball, only the targeted receiver gets double reach, so speeds 8 becomes
                        // 16, and the rest keep 0. A reach of 0 makes ps.value < reach fail, which
                        // leaves those players on their script.
                        if (!hasBall) {
                            reach = Player2.speeds[p.handsIndex];
                        } else {
                            if (p.key == key) {
                                reach = Player2.speeds[p.handsIndex] << 1;
                            }
                        }

                        // A player with flag value 4 skips all steering here but still gets
                        // physics and update below.
                        if (0 == (p.flags & 4)) {
                            if (0 == (p.flags & 4) && eligible && ps.value < reach && e.canAttackAt(reach)) {
                                // When ball flag 16 is set and toFixedY(reach) exceeds the contact
                                // distance in 16.16, the player faces the contact bearing.
                                // Otherwise it heads for the ball's last position and gets facing
                                // -1 once within brakeSpeeds of it.
                                if (0 != (e.flags & 16) && p.toFixedY(reach) > ps.value << 16) {
                                    p.facing = ps.col;
                                } else if (Player2.distance(e.lastPosition, p.position) > Player2.brakeSpeeds[p.handsIndex]) {
                                    p.facing = Player2.direction(e.lastPosition, p.position);
                                } else {
                                    p.facing = -1;
                                }
                            } else {
                                updatePlayer(p);
                            }
                        }

                        p.stepPhysics();
                        p.update(role, tilt, frameTime);
                    }
                    break;
                }
                case 11: {
                    Enemy e = match.ballPlay;
                    assignChaser();

                    Player2 holder = match.ballHolder;

                    // Phase 11 splits players into three groups: the ball holder, players sharing
                    // the holder's layer, and everyone else, who pursue.
                    for (int i = 0; i < playerCount; i++) {
                        Player2 p = players[i];

                        if (0 != (p.flags & 4)) {
                            p.stepPhysics();
                            p.update(role, tilt, frameTime);
                            continue;
                        }

                        // The holder is matched by stateIndex. It faces side and is forced into
                        // state 1 unless it is already in state 1, 6 or 0.
                        if (null != holder && p.stateIndex == holder.stateIndex) {
                            p.facing = side;

                            if (1 != p.state && 6 != p.state && 0 != p.state) {
                                p.setState((byte) 1);
                            }

                            // Evasion only applies while |x| is under 23 units (1507328 is 23 <<
                            // 16).
                            if (-1507328 < p.position.x && 1507328 > p.position.x) {
                                findNearestOpponent(nearestOpponent, p);

                                if (20 > nearestOpponent.value) {
                                    // bearingGap is |side - col|. The sign test casts to byte, so
                                    // side 0 with col -50 gives 50.
                                    int bearingGap = 0 <= (byte) (side - nearestOpponent.col) ? side - nearestOpponent.col : -(side - nearestOpponent.col);

                                    if (80 > bearingGap) {
                                        // Worked through with an assumed cos result of 65536 and
                                        // an opponent 10 units away: radQ is 20 << 17 = 2621440,
                                        // and (2621440 >> 8) * (65536 >> 8) >> 16 = 40. A closer
                                        // opponent gives a larger turn, and the sign follows which
                                        // side the opponent's bearing falls on.
                                        int angQ = FixedMath.cos(nearestOpponent.col << 16);
                                        int radQ = 30 - nearestOpponent.value << 16 << 1;

                                        int deflect = (radQ >> 8) * (angQ >> 8) >> 16;

                                        if (0 < nearestOpponent.col) {
                                            deflect = -deflect;
                                        }

                                        p.facing = (byte) (side + deflect);
                                    } else {
                                        // Beyond a gap of 80, the holder turns to the bearing
                                        // offset by 128. applyDefaultFormation uses the same
                                        // offset when it mirrors a heading.
                                        p.facing = (byte) (nearestOpponent.col - 128);
                                    }
                                }
                            }
                        } else if (null != holder && holder.getLayer() == p.getLayer()) {
                            // Players whose getLayer() equals the holder's follow their play
                            // script.
                            updatePlayer(p);
                        } else {
                            // Pursuers chase the live ball when its state is non-zero, and
                            // otherwise the holder.
                            Vec3 dest = new Vec3();

                            if (null != e && 0 != e.state) {
                                dest.set(e.position);
                            } else if (null != holder) {
                                dest.set(holder.position);

                                boolean eligible = 0 != (1 << p.key & 0xb7ffffc0);
                                if (eligible) {
                                    int holderDist = Player2.distance(holder.position, p.position);

                                    // Between 5 and 30 toFixedY units from the holder, the aim
                                    // point leads the holder by its velocity scaled by that
                                    // distance. The lead point's z is then clamped to 1..99 units
                                    // (65536 and 6488064).
                                    if (p.toFixedY(5) < holderDist && p.toFixedY(30) > holderDist) {
                                        Vec3 leadDelta = new Vec3();
                                        Vec3.scaleInto(leadDelta, holderDist, holder.velocity);
                                        dest.add(leadDelta);

                                        if (65536 > dest.z) {
                                            dest.z = 65536;
                                        } else if (6488064 < dest.z) {
                                            dest.z = 6488064;
                                        }
                                    }
                                }
                            }

                            int targetDist = p.scanTarget(dest.x, dest.z, p.toFixedY(1));

                            // The distance scanTarget returns decides contact: within toFixedY(5),
                            // a player who canAct enters state 4 when its tier beats
                            // randomInt(150), so a higher tier gives better odds. Every other
                            // pursuer is put in state 1.
                            if (p.canAct() && targetDist < p.toFixedY(5) && p.tier > GameHost.randomInt(150)) {
                                p.setState((byte) 4);
                            } else {
                                p.setState((byte) 1);
                            }
                        }

                        p.stepPhysics();
                        p.update(role, tilt, frameTime);
                    }
                    break;
                }
                case 12: {
                    for (int i = 0; i < playerCount; i++) {
                        Player2 p = players[i];

                        if (0 != (p.flags & 4)) {
                            p.stepPhysics();
                            p.update(role, tilt, frameTime);
                            continue;
                        }

                        // Only players already in state 2, 0, 12, 11 or 13 are moved to state 12
                        // and walked to a lineup spot. Any other player gets facing -1 this frame.
                        boolean readyState = 2 == p.state
                                || 0 == p.state
                                || 12 == p.state
                                || 11 == p.state
                                || 13 == p.state;

                        if (!readyState) {
                            p.facing = -1;
                        } else {
                            p.setState((byte) 12);

                            boolean attacksPlusZ = 0 == side;

                            int goalX;
                            int goalY;

                            // In situation 4 the holder keeps its x and heads for z 110 or -10 units
                            // depending on side, beyond the -9..109 clamp used for formations.
                            if (4 == match.gameState.situation && match.ballHolder.key == p.key) {
                                goalX = p.position.x;
                                goalY = attacksPlusZ ? 110 << 16 : -10 << 16;
                            } else {
                                int offset = 5;
                                int offset2 = 6;
                                int offset3 = 6;

                                // Lineup x is spotX + (spawnIndex - 5) units, so index 0 stands 5
                                // units below spotX and index 10 stands 5 above. Lineup z is 6
                                // units below scrimmageZ for side 0 and 6 above otherwise.
                                goalX = match.gameState.spotX + (p.spawnIndex << 16) - (offset << 16);
                                goalY = match.gameState.scrimmageZ - (attacksPlusZ ? offset2 << 16 : -offset3 << 16);
                            }

                            // The third argument, 131072, is 2 << 16, the same value play step 0
                            // passes.
                            p.scanTarget(goalX, goalY, 131072);
                        }

                        p.stepPhysics();
                        p.update(role, tilt, frameTime);
                    }
                    break;
                }
                case 5:
                case 7:
                    for (int i = 0; i < playerCount; i++) {
                        Player2 p = players[i];
                        // In phases 5 and 7, players on the control layer, and any player without
                        // flag value 4, get facing -1 before stepping.
                        if (p.getLayer() == match.controlLayer || 0 == (p.flags & 4)) {
                            p.facing = -1;
                        }

                        p.stepPhysics();
                        p.update(role, tilt, frameTime);

                        // After physics, players off the control layer are clamped to the line.
                        // Side 0 keeps z at or below scrimmageZ, and the other side at or above
                        // it.
                        if (p.getLayer() != match.controlLayer) {
                            if (0 == side) {
                                if (p.position.z > match.gameState.scrimmageZ) {
                                    p.position.z = match.gameState.scrimmageZ;
                                }
                            } else {
                                if (p.position.z < match.gameState.scrimmageZ) {
                                    p.position.z = match.gameState.scrimmageZ;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Every phase branch, including default, reaches this camera refresh over all players.
            applyCamera(match.cameraRig);

            // Only the defending team runs the match-wide checks. Both teams get onFrame, so this
            // keeps the checks to once per frame.
            if (stateIndex == match.defSide.stateIndex) {
                // In phase 10, the holder crossing scrimmageZ in the possessing side's direction
                // (above it for side 0) moves play to phase 11 with turnFlag 1. For example, with
                // the line at 40 units and side 0, a holder at 41 units has crossed.
                if (10 == match.phase && null != match.ballHolder) {
                    int holderZ = match.ballHolder.position.z;
                    int scrimmageZ = match.gameState.scrimmageZ;

                    boolean holderAttacksPlusZ = 0 == match.activeSide().side ? true : false;
                    boolean crossed = holderAttacksPlusZ ? holderZ > scrimmageZ : holderZ < scrimmageZ;

                    if (crossed) {
                        match.setPhase((byte) 11);
                        match.turnFlag = 1;
                    }
                }

                // The collision and edge checks run after the phase switch, so on the crossing
                // frame they already see phase 11.
                match.checkCollisions();
                match.checkEdges();

                if (null != match.ballPlay) {
                    match.ballPlay.sync(match.cameraRig);
                }
            }
        }
    }

    /**
     * Event type 1000 with subtype 2 queues a camera refresh, which onFrame performs while
     * match.flags has 16 set. This handler returns true for every event.
     */
    public final boolean onPointer(CoreEvent event) throws Exception {
        if (1000 == event.type) {
            switch (event.subtype) {
                case 2:
                    flags |= 1;
                    break;
            }
        }
        return true;
    }

    /**
     * Returns true when the key is left unhandled. That covers match states 1 and 3, role 2, the
     * computer playing both sides, and a match that cannot act.
     */
    public final boolean onKeyPressed(int keyCode) throws Exception {
        if (1 == match.state || 3 == match.state || 2 == role) {
            return true;
        }

        if (match.computerPlaysBoth()) {
            return true;
        }

        if (!match.canAct()) {
            return true;
        }

        boolean unhandled = true;

        // Codes 1, 2, 5 and 6 share moves with 50, 52, 54 and 56. Each move sends the selected
        // player keyOffsets[n] plus the camera tilt.
        switch (keyCode) {
            case 1:
            case 50: {
                match.applyMove(match.selectedTarget, keyOffsets[1] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            case 2:
            case 52: {
                match.applyMove(match.selectedTarget, keyOffsets[7] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            case 5:
            case 54: {
                match.applyMove(match.selectedTarget, keyOffsets[3] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            case 6:
            case 56: {
                match.applyMove(match.selectedTarget, keyOffsets[5] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            // The action key behaves differently depending on whether the selected player on layer
            // 1 holds the ball.
            case 8:
            case 53: {
                if (match.canAct()) {
                    Player2 t = match.selectedTarget;
                    Player2 ballHolder = match.ballHolder;

                    if (null != ballHolder && null != t && t.stateIndex == ballHolder.stateIndex && 1 == t.getLayer()) {
                        // In phase 10, with plays kind 1, the holder uses receiver index 0
                        // (lastKey 0) and enters state 3.
                        if (match.isPhase((byte) 10) && 1 == plays.kind) {
                            match.lastKey = 0;
                            t.setState((byte) 3);
                            unhandled = false;
                            break;
                        }

                        // Otherwise a holder not already in state 8 enters state 14 when its tier
                        // is above 6, and state 9 if not. Already in state 8, it breaks out with
                        // the key still unhandled, skipping the branch for a player without the
                        // ball.
                        if (8 != t.state) {

                            if (6 < t.tier) {
                                t.setState((byte) 14);
                            } else {
                                t.setState((byte) 9);
                            }

                            unhandled = false;
                        }
                        break;
                    }

                    // A selected player without the ball who canAct turns toward the holder,
                    // enters state 4 and has flag value 8 cleared.
                    if (null != t && t.canAct()) {
                        if (null != ballHolder) {
                            t.heading = Player2.direction(ballHolder.position, t.position);
                        }

                        t.setState((byte) 4);
                        t.flags &= ~8;
                        unhandled = false;
                    }
                }
                break;
            }
            // Code 35 requires a positive receiver key at index 0 and records lastKey 3.
            case 35: {
                if (match.canAct()) {
                    Player2 t = match.selectedTarget;
                    Player2 ballHolder = match.ballHolder;

                    if (null != ballHolder && null != t && t.stateIndex == ballHolder.stateIndex && 1 == t.getLayer()
                            && match.isPhase((byte) 10) && 1 == plays.kind && 0 < match.activeSide().getReceiverKey(0)) {
                        match.lastKey = 3;
                        t.setState((byte) 3);
                        unhandled = false;
                    }
                }
                break;
            }
            // Code 42 requires a positive receiver key at index 1 and records lastKey 1.
            case 42: {
                if (match.canAct()) {
                    Player2 t = match.selectedTarget;
                    Player2 ballHolder = match.ballHolder;

                    if (null != t && null != ballHolder && t.stateIndex == ballHolder.stateIndex && 1 == t.getLayer()
                            && match.isPhase((byte) 10) && 1 == plays.kind && 0 < match.activeSide().getReceiverKey(1)) {
                        match.lastKey = 1;
                        t.setState((byte) 3);
                        unhandled = false;
                    }
                }
                break;
            }
            // Code 48 requires a positive receiver key at index 2 and records lastKey 2.
            case 48: {
                if (match.canAct()) {
                    Player2 t = match.selectedTarget;
                    Player2 ballHolder = match.ballHolder;

                    if (null != ballHolder && null != t && t.stateIndex == ballHolder.stateIndex && 1 == t.getLayer()
                            && match.isPhase((byte) 10) && 1 == plays.kind && 0 < match.activeSide().getReceiverKey(2)) {
                        match.lastKey = 2;
                        t.setState((byte) 3);
                        unhandled = false;
                    }
                }
                break;
            }
            // Codes 49, 51, 55 and 57 each map to one move, using keyOffsets 0, 2, 6 and 4.
            case 49: {
                match.applyMove(match.selectedTarget, keyOffsets[0] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            case 51: {
                match.applyMove(match.selectedTarget, keyOffsets[2] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            case 55: {
                match.applyMove(match.selectedTarget, keyOffsets[6] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            case 57: {
                match.applyMove(match.selectedTarget, keyOffsets[4] + match.cameraRig.getTilt());
                unhandled = false;
                break;
            }
            default:
                break;
        }
        return unhandled;
    }

    /**
     * Rebuilds the move a key would have sent and stops the selected player with applyMove(-1)
     * only if its heading still equals that value. If the tilt has changed since the press, the
     * release does nothing.
     */
    public final boolean onKeyReleased(int keyCode) throws Exception {
        if (1 == match.state || 3 == match.state || 2 == role) {
            return true;
        }

        if (!match.canAct()) {
            return true;
        }

        // Unmapped codes, including the action and pass keys, are reported as unhandled.
        boolean unhandled = false;
        byte offset = -1;
        boolean matched = true;

        switch (keyCode) {
            case 1:
            case 50:
                // The cast to byte keeps the sum in byte range before it is compared with heading.
                offset = (byte) (keyOffsets[1] + match.cameraRig.getTilt());
                break;
            case 2:
            case 52:
                offset = (byte) (keyOffsets[7] + match.cameraRig.getTilt());
                break;
            case 5:
            case 54:
                offset = (byte) (keyOffsets[3] + match.cameraRig.getTilt());
                break;
            case 6:
            case 56:
                offset = (byte) (keyOffsets[5] + match.cameraRig.getTilt());
                break;
            case 49:
                offset = (byte) (keyOffsets[0] + match.cameraRig.getTilt());
                break;
            case 51:
                offset = (byte) (keyOffsets[2] + match.cameraRig.getTilt());
                break;
            case 55:
                offset = (byte) (keyOffsets[6] + match.cameraRig.getTilt());
                break;
            case 57:
                offset = (byte) (keyOffsets[4] + match.cameraRig.getTilt());
                break;
            default:
                unhandled = true;
                matched = false;
                break;
        }

        if (matched && offset == match.selectedTarget.heading) {
            match.applyMove(match.selectedTarget, -1);
        }

        return unhandled;
    }

    /**
     * Skips null entries, which a failed update can leave behind.
     */
    public final void applyCamera(Camera camera) {
        for (int i = 0; i < playerCount; i++) {
            Player2 p = players[i];

            if (null != p) {
                p.applyCamera(camera);
            }
        }
    }

    /**
     * Returns plays.data[index] for an index inside the array, and -1 otherwise or when plays.data
     * is null. For example, index 3 on a three-entry array gives -1.
     */
    public final int getReceiverKey(int index) {
        byte result = -1;

        if (null != plays.data) {
            result = 0 <= index && plays.data.length - 1 >= index ? plays.data[index] : -1;
        }

        return result;
    }

    /**
     * Reports the bit with value 2 in flags, the same bit that routes score, timeouts and stats to
     * the away counters.
     */
    public final boolean isAway() {
        if (0 != (flags & 2)) {
            return true;
        }

        return false;
    }

    /**
     * Bit 1 of flags picks the counters. When it is clear, this charges homeScore while
     * useTimeout and getTimeouts use homeTimeouts. When it is set, awayScore and awayTimeouts
     * are used.
     */
    public final void addScore(short delta) {
        if (0 == (flags & 2)) {
            match.gameState.homeScore += delta;
        } else {
            match.gameState.awayScore += delta;
        }
    }

    /**
     * Decrements the counter chosen by the away bit.
     */
    public final void useTimeout() {
        if (0 == (flags & 2)) {
            match.gameState.homeTimeouts--;
        } else {
            match.gameState.awayTimeouts--;
        }
    }

    public final int getTimeouts() {
        if (0 == (flags & 2)) {
            return match.gameState.homeTimeouts;
        }

        return match.gameState.awayTimeouts;
    }

    /**
     * Returns the session stats object chosen by the away bit.
     */
    public final StreamState getStats() {
        if (0 == (flags & 2)) {
            return match.session.homeStats;
        }

        return match.session.awayStats;
    }

    public final void loadFormation(int kind) throws IOException {
        // A computer-controlled offence reuses the shared match formation. Any formation is
        // dropped if its offense flag differs from whether this team possesses, or if its kind
        // differs. It is then read from the file for that side.
        if (match.offSide.stateIndex == stateIndex && !match.computerPlaysBoth()) {
            formation = match.gameState.formation;
        }

        // onSide picks which file is read and must equal formation.offense for a formation to be
        // kept.
        boolean onSide = stateIndex == match.activeSide().stateIndex;

        if (null != formation && (onSide != formation.offense || formation.kind != kind)) {
            formation = null;
        }

        if (null == formation) {
            String name = onSide ? "OffFormations.txt" : "DefFormations.txt";
            String path = GameHost.midlet.getResourcePath(name);
            formation = Formation.loadFormation((byte) kind, path);
        }
    }

    /**
     * Works like loadFormation, but reuse only checks plays.type against kind. A kept block gets
     * updateSlots, while a freshly found one is used as returned.
     */
    public final void loadPlays(int kind) throws IOException {
        if (match.offSide.stateIndex == stateIndex && !match.computerPlaysBoth()) {
            plays = match.gameState.play;
        }

        if (null != plays && plays.type != kind) {
            plays = null;
        }

        if (null == plays) {
            boolean onSide = stateIndex == match.activeSide().stateIndex;

            String name = onSide ? "OffPlays.txt" : "DefPlays.txt";
            String path = GameHost.midlet.getResourcePath(name);
            plays = DataBlock.findRecord((byte) kind, path);
        } else {
            plays.updateSlots();
        }
    }

    /**
     * Places each player at the ball spot plus its formation offset, negated when flipped, with z
     * clamped to -9..109 units. For example, offset (3, -6) with the spot at (0, 40 units) gives x
     * = 65535 and z = 40 units - 131070, about 38 units.
     */
    public final void applyFormation() throws IOException {
        Camera camera = null;

        Vec3 mirror = new Vec3();
        // mirror starts at 20 units of z (1310720) and is replaced by match.ballSpot when match is
        // set.
        mirror.set(0, 0, 1310720);

        if (null != match) {
            mirror.set(match.ballSpot);
            camera = match.cameraRig;
        }

        boolean onSide = stateIndex == match.activeSide().stateIndex;
        // flipped is true when being the active side disagrees with side being 0.
        boolean flipped = onSide != (0 == side ? true : false);
        byte tilt = match.cameraRig.getTilt();

        for (int i = 0; i < playerCount; i++) {
            Player2 p = getPlayer(i);
            FormationStep step = formation.steps[i];

            if (null == p) {
                continue;
            }

            int stepX = step.offsetX;
            int stepY = step.offsetY;
            byte stepKind = step.lane;

            if (flipped) {
                stepX = -stepX;
                stepY = -stepY;
            }

            // formation offsets are given in thirds of a 16.16 unit
            int posX = mirror.x + stepX * 21845;
            int posZ = mirror.z + stepY * 21845;
            posZ = FixedMath.clamp(posZ, -9 << 16, 109 << 16);

            p.position.set(posX, 0, posZ);
            p.reset();
            p.heading = side;
            p.key = step.playerId;

            // Lane 5 gives state 13, any other lane of 3 or more gives state 11, and lower lanes
            // give state 0.
            if (5 == stepKind) {
                p.setState((byte) 13);
            } else if (3 <= stepKind) {
                p.setState((byte) 11);
            } else {
                p.setState((byte) 0);
            }

            // Camera and animation are refreshed right after placement. The lock and flag values 2
            // and 8 are then cleared.
            p.applyCamera(camera);
            p.advanceAnim(tilt);
            p.setLocked(false);
            p.flags &= ~2;
            p.flags &= ~8;

            // A profile is only loaded for a player that has none, so later formations keep the
            // first profile.
            if (null == p.profile) {
                boolean boosted = false;

                // boosted is true for skill 0 with role 1, or skill 2 with role 2.
                if (0 == match.skill && 1 == role) {
                    boosted = true;
                } else if (2 == match.skill && 2 == role) {
                    boosted = true;
                }

                p.loadProfile(cache, onSide, boosted);
            }
        }
    }

    /**
     * Like applyFormation, but it uses startX and startY and the step's own facing, puts every
     * player in state 0, and always reloads the profile. It does nothing without a formation.
     */
    public final void applyDefaultFormation() {
        Vec3 mirror = new Vec3();
        mirror.set(0, 0, 1310720);

        mirror.set(match.ballSpot);
        Camera cam = match.cameraRig;

        boolean onSide = stateIndex == match.activeSide().stateIndex;
        boolean flipped = onSide != (0 == side ? true : false);
        byte tilt = match.cameraRig.getTilt();

        if (null != formation) {
            for (int i = 0; i < playerCount; i++) {
                Player2 p = getPlayer(i);
                FormationStep step = formation.steps[i];

                if (null == p) {
                    continue;
                }

                byte stepX = step.startX;
                byte stepY = step.startY;
                byte stepDir = step.facing;

                if (flipped) {
                    stepX = (byte) -stepX;
                    stepY = (byte) -stepY;
                    // Mirroring adds -128 to the facing within byte range, so 32 becomes -96.
                    stepDir = (byte) (-128 + stepDir);
                }

                int posX = mirror.x + stepX * 21845;
                int posZ = mirror.z + stepY * 21845;
                posZ = FixedMath.clamp(posZ, -9 << 16, 109 << 16);

                p.position.set(posX, 0, posZ);
                p.reset();
                p.heading = stepDir;
                p.key = step.playerId;
                p.setState((byte) 0);
                p.applyCamera(cam);
                p.advanceAnim(tilt);
                p.setLocked(false);
                p.flags &= ~2;
                p.flags &= ~8;

                boolean boosted = false;

                if (0 == match.skill && 1 == role) {
                    boosted = true;
                } else if (2 == match.skill && 2 == role) {
                    boosted = true;
                }

                p.loadProfile(cache, onSide, boosted);
            }
        }
    }

    public final void resetPlayers() {
        for (int i = 0; i < playerCount; i++) {
            Player2 p = getPlayer(i);

            if (null != p) {
                p.reset();
            }
        }
    }

    /**
     * Writes formation targets into each player's probe and sets its key without moving it. Phase
     * 6 then steers toward the probes through checkPositions and allNearTargets.
     */
    public final void applyFormationPositions() throws IOException {
        Vec3 mirror = new Vec3();

        mirror.set(match.ballSpot);

        boolean onSide = stateIndex == match.activeSide().stateIndex;
        boolean flipped = onSide != (0 == side ? true : false);

        for (int i = 0; i < playerCount; i++) {
            Player2 p = getPlayer(i);
            FormationStep step = formation.steps[i];

            if (null == p) {
                continue;
            }

            short stepX = step.offsetX;
            short stepY = step.offsetY;

            if (flipped) {
                stepX = (short) -stepX;
                stepY = (short) -stepY;
            }

            int tX = mirror.x + stepX * 21845;
            int tZ = mirror.z + stepY * 21845;
            tZ = FixedMath.clamp(tZ, -9 << 16, 109 << 16);

            p.probe.set(tX, 0, tZ);
            p.key = step.playerId;
        }
    }

    /**
     * Uses three distance bands to the probe. Below fixedX the player gets facing -1 and, if its
     * speed is 0, faces side. Below fixedY it heads for the probe at speeds2[speedIndex] in state
     * 12. Farther out, only its facing is set.
     */
    private void checkPositions() {
        for (int i = 0; i < playerCount; i++) {
            Player2 p = getPlayer(i);

            if (null == p) {
                continue;
            }

            int dist;
            if ((dist = Player2.distance(p.probe, p.position)) < p.fixedX) {
                p.facing = -1;

                if (0 == p.speed) {
                    p.heading = side;
                }
            } else if (dist < p.fixedY) {
                p.facing = Player2.direction(p.probe, p.position);
                p.speed = Player2.speeds2[p.speedIndex];
                p.setState((byte) 12);
            } else {
                p.facing = Player2.direction(p.probe, p.position);
            }
        }
    }

    /**
     * True when every non-null player is within one unit (65536) of its probe. A team with no
     * players counts as arrived.
     */
    private boolean allNearTargets() {
        for (int i = 0; i < playerCount; i++) {
            Player2 p = getPlayer(i);

            if (null == p) {
                continue;
            }

            int dist = Player2.distance(p.probe, p.position);
            if (1 << 16 < dist) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gives player i slot i of plays and fetches its first step. A null slot leaves the player's
     * step as it was.
     */
    public final void linkPlays() {
        for (int i = 0; i < playerCount; i++) {
            Player2 p = getPlayer(i);

            if (null == p) {
                continue;
            }

            p.slot = plays.slots[i];

            if (null != p.slot) {
                p.step = p.slot.nextStep();
            }
        }
    }

    /**
     * Returns null for an index outside 0..playerCount-1.
     */
    public final Player2 getPlayer(int index) {
        Player2 result = null;

        if (0 <= index && index < playerCount) {
            result = players[index];
        }

        return result;
    }

    /**
     * Returns the first match in array order, so a duplicated key resolves to the lower index.
     */
    public final Player2 findPlayerByKey(int key) {
        for (int i = 0; i < playerCount; i++) {
            Player2 p = players[i];

            if (key == p.key) {
                return p;
            }
        }

        return null;
    }

    /**
     * A team that is not offSide searches offSide.
     */
    public final Player2 findOpponentByKey(int key) {
        if (stateIndex == match.offSide.stateIndex) {
            return match.defSide.findPlayerByKey(key);
        }

        return match.offSide.findPlayerByKey(key);
    }

    /**
     * The opponent team is defSide when this team is offSide, and offSide otherwise. Distance uses
     * approxHypot on x and z, and a tie keeps the earlier player. On success, probeTo fills a
     * fresh PosState that is copied into ref. If no player is found, ref keeps its old contents.
     */
    public final Player2 findNearestOpponent(PosState ref, Player2 p) {
        Player2 nearest = null;
        Team opponentTeam;

        if (stateIndex == match.offSide.stateIndex) {
            opponentTeam = match.defSide;
        } else {
            opponentTeam = match.offSide;
        }

        // 65470464 is 999 << 16, and only a player closer than that is taken.
        int shortestDist = 65470464;

        for (int i = 0; i < playerCount; i++) {
            Player2 p2 = opponentTeam.getPlayer(i);
            int dx = p2.position.x - p.position.x;
            int dz = p2.position.z - p.position.z;
            int dist = FixedMath.approxHypot(dx, dz);

            if (dist < shortestDist) {
                shortestDist = dist;
                nearest = p2;
            }
        }

        if (null != nearest) {
            PosState ps = new PosState();
            p.probeTo(ps, nearest);
            ref.copyFrom(ps);
        }

        return nearest;
    }

    /**
     * The same search within this team, using Player2.distance. It returns null only when no
     * player is closer than 999 units.
     */
    public final Player2 findNearestPlayer(Vec3 pos) {
        Player2 nearest = null;
        int shortestDist = 65470464;

        for (int i = 0; i < playerCount; i++) {
            Player2 p = getPlayer(i);
            int dist;
            if ((dist = Player2.distance(pos, p.position)) < shortestDist) {
                shortestDist = dist;
                nearest = p;
            }
        }

        return nearest;
    }

    /**
     * Looks up a team by stateIndex and sets active on it and on each of its non-null players. An
     * unknown id is ignored.
     */
    public static final void setActive(int stateIndex, boolean active) {
        Team team = (Team) GameHost.context.findObject(stateIndex);

        if (null == team) {
            return;
        }

        team.active = active;

        for (int i = 0; i < team.playerCount; i++) {
            Component p = team.players[i];

            if (null != p) {
                p.active = active;
            }
        }
    }

    /**
     * Runs the current play step for one player. Each case sets facing, state or a target, and
     * advances with slot.nextStep when its end condition holds. Cases that do not advance repeat
     * the same step every frame. Players with flag value 4, or with no step, are left untouched.
     */
    private void updatePlayer(Player2 p) {
        if (0 != (p.flags & 4)) {
            return;
        }

        boolean onOffSide = 0 == side ? true : false;
        // flipped is true when side 0 disagrees with whether this team has the ball. Step
        // offsets, headings and kicks are then mirrored.
        boolean onLocalSide = match.activeRole == role;

        boolean flipped = onOffSide != onLocalSide;

        if (null == p.step) {
            return;
        }

        byte stepOp = p.step.op;
        Enemy ball = match.ballPlay;

        switch (stepOp) {
            case -1: {
                p.facing = -1;
                break;
            }
            case 0: {
                // dist is the absolute z distance from scrimmageZ.
                int dist = 0 <= p.position.z - match.gameState.scrimmageZ ? p.position.z - match.gameState.scrimmageZ : -(p.position.z - match.gameState.scrimmageZ);

                boolean outsideBounds = 104 << 16 < p.position.z || -4 << 16 > p.position.z;

                // Beyond 50 units from the line, or with z outside -4..104, the player is sent
                // back to the spot.
                if (50 << 16 < dist || outsideBounds) {
                    p.scanTarget(match.gameState.spotX, match.gameState.spotZ, 131072);
                    break;
                }

                // Within |x| ≤ 23 units, the player faces its heading, or 0 when its heading is
                // -1. Outside that band it faces side. This step never advances.
                if (23 << 16 >= p.position.x && -23 << 16 <= p.position.x) {
                    if (-1 == p.heading) {
                        p.facing = 0;
                        break;
                    }

                    p.facing = p.heading;
                    break;
                }

                p.facing = side;
                break;
            }
            case 1: {
                if (match.isPhase((byte) 10)) {
                    // plays.type 80 sets turnFlag 5, and any other type sets 4.
                    if (80 == plays.type) {
                        match.turnFlag = 5;
                    } else {
                        match.turnFlag = 4;
                    }

                    if (null != p && null != ball) {
                        // With kickPower 50 and tier 3, t is 10 + 30 + 3 = 43 units ahead, less a
                        // random cut bounded by speeds3[tier]. t2 is (kickAim - 50) >> 1; mirrored
                        // it is (50 - kickAim) >> 1, so kickAim 70 gives 10 or -10.
                        int t = 10 + 60 * match.kickPower / 100 + p.tier;
                        int t2 = match.kickAim - 50 >> 1;

                        Vec3 ball0 = new Vec3();
                        ball0.set(p.position);

                        int t3 = Player2.speeds3[p.tier];
                        t -= GameHost.randomInt(t3);

                        if (flipped) {
                            t = -t;
                            t2 = 100 - match.kickAim - 50 >> 1;
                        }

                        Vec3 ball1 = new Vec3();
                        // Landing x is t2 shifted by a random spread set by t3. The landing point
                        // sits 3 units up and t units along z from the kicker.
                        ball1.set(t2 - (t3 >> 1) + GameHost.randomInt(t3) << 16, 3 << 16, ball0.z + (t << 16));
                        ball.placeKick(ball0, ball1);

                        p.heading = ball.phase;
                        p.setState((byte) 7);

                        match.setBallHolder(null);

                        // When the computer does not play both sides, a kicker on layer 1 is
                        // locked in place.
                        if (1 == p.getLayer() && !match.computerPlaysBoth()) {
                            p.facing = -1;
                            p.setLocked(true);
                        }
                    }
                }

                // The step advances whether or not a kick was made.
                p.step = p.slot.nextStep();
                break;
            }
            case 2: {
                if (match.isPhase((byte) 10) && null != match.ballHolder && p.stateIndex == match.ballHolder.stateIndex && null != p && null != ball) {
                    // Distance here is 10 + kickPower / 2, spread by up to t3 either way.
                    int t = 10 + (match.kickPower >> 1);
                    int t2 = match.kickAim - 50 >> 1;

                    int t3 = Player2.speeds3[p.tier];
                    // The spread here is symmetric around the base, unlike the one-sided cut in
                    // step 1.
                    t = t - t3 + GameHost.randomInt(t3 << 1);

                    if (flipped) {
                        t = -t;
                        t2 = 100 - match.kickAim - 50 >> 1;
                    }

                    Vec3 ball0 = new Vec3();
                    ball0.set(p.position);

                    Vec3 ball1 = new Vec3();
                    ball1.set(t2 - t3 + GameHost.randomInt(t3 << 1) << 16, 3 << 16, ball0.z + (t << 16));

                    ball.punt(ball0, ball1);

                    p.heading = ball.phase;
                    p.setState((byte) 7);

                    match.setBallHolder(null);

                    // A punt sets turnFlag 3, which doubles reach in steps 53 to 55 and lowers the
                    // catch odds in chooseBallAction.
                    match.turnFlag = 3;

                    if (1 == p.getLayer() && !match.computerPlaysBoth()) {
                        match.selectedTarget = p;
                        p.facing = -1;
                        p.setLocked(true);
                    }
                }

                p.step = p.slot.nextStep();
                break;
            }
            case 3: {
                // Faces side for one frame, then advances.
                p.facing = side;
                p.step = p.slot.nextStep();
                break;
            }
            case 4: {
                // In phase 10 the player tracks the ball's last position and gets facing -1 within
                // brakeSpeeds of it. Outside phase 10 the step is skipped.
                if (match.isPhase((byte) 10)) {
                    int dist = Player2.distance(match.ballPlay.lastPosition, p.position);

                    if (Player2.brakeSpeeds[p.handsIndex] > dist) {
                        p.facing = -1;
                    } else {
                        p.facing = Player2.direction(match.ballPlay.lastPosition, p.position);
                    }
                } else {
                    p.step = p.slot.nextStep();
                }
                break;
            }
            case 20: {
                if (0 == p.frame3) {
                    // The wait lasts arg * speed frames. An arg of 0 uses half the speed for
                    // skill 1 and a quarter for skill 2.
                    int t = match.framesPerSecond;
                    p.frame3 = p.step.arg * t;

                    if (0 == p.step.arg) {
                        if (1 == match.skill) {
                            p.frame3 = t >> 1;
                        } else if (2 == match.skill) {
                            p.frame3 = t >> 2;
                        }
                    }
                }

                // frame3 is the same countdown updateTimedPlay uses. It is zeroed on completion so
                // the next timed step starts a fresh countdown.
                p.frame3--;

                // A wait of 0 frames (arg 0 with skill 0) ends at once too.
                if (0 >= p.frame3) {
                    p.frame3 = 0;
                    p.step = p.slot.nextStep();
                } else {
                    p.facing = -1;
                }
                break;
            }
            case 21: {
                // Sets heading from arg, negated when flipped (arg 40 gives -40), and caps speed
                // at 1.
                byte stepHeading = (byte) p.step.arg;

                if (flipped) {
                    stepHeading = (byte) -stepHeading;
                }

                p.heading = stepHeading;

                if (1 < p.speed) {
                    p.speed = 1;
                }

                p.step = p.slot.nextStep();
                break;
            }
            case 22:
            case 23: {
                // Hands the ball to the teammate whose key is arg, resets the ball to state 0 and
                // sets turnFlag 1. The step advances even when no teammate has that key.
                Player2 targetPlayer = findPlayerByKey(p.step.arg);

                if (null != targetPlayer) {
                    match.setBallHolder(targetPlayer);
                    match.ballPlay.setState((byte) 0);

                    match.turnFlag = 1;

                    // A receiver on layer 1 becomes the selected player and is locked, and the
                    // passer is unlocked.
                    if (1 == targetPlayer.getLayer() && !match.computerPlaysBoth()) {
                        match.selectedTarget = targetPlayer;

                        if (!match.computerPlaysBoth()) {
                            targetPlayer.facing = -1;
                            targetPlayer.setLocked(true);
                            p.setLocked(false);
                        }
                    }
                }

                p.step = p.slot.nextStep();
                break;
            }
            case 24: {
                // A passer on layer 1, when the computer does not play both sides, is only locked
                // and keeps this step.
                if (1 == p.getLayer() && !match.computerPlaysBoth()) {
                    p.facing = -1;
                    p.setLocked(true);
                    break;
                }

                p.facing = -1;

                boolean throwNow = false;
                int clearance = 0;

                if (4 < cycleIndex) {
                    cycleIndex = 0;
                } else {
                    cycleIndex++;
                }

                // Each frame tries the next receiver index. A key of -1 leaves clearance at 0.
                int linkId = getReceiverKey(cycleIndex);

                if (-1 < linkId) {
                    Player2 linkPlayer = findPlayerByKey(linkId);

                    if (null != linkPlayer) {
                        int dz = linkPlayer.position.z - p.position.z;

                        if (flipped) {
                            dz = -dz;
                        }

                        // A receiver counts only when ahead after mirroring. clearance is then
                        // the distance from its nearest opponent, in 16.16.
                        if (0 < dz) {
                            PosState ps2 = new PosState();
                            findNearestOpponent(ps2, linkPlayer);

                            clearance = ps2.value << 16;
                        }
                    }
                }

                // A throw follows when the receiver has more than 6 units of clearance.
                if (6 << 16 < clearance) {
                    throwNow = true;
                } else {
                    PosState ps = new PosState();
                    findNearestOpponent(ps, p);

                    // With an opponent within 5 units of the passer, clearance doubles when the
                    // passer is more than 5 units off centre, and a throw follows above 2 units.
                    // For example, 3 units of clearance with the passer at x 8 becomes 6, and the
                    // pass is thrown.
                    if (5 > ps.value) {
                        if (-5 << 16 > p.position.x || 5 << 16 < p.position.x) {
                            clearance = clearance << 1;
                        }

                        if (2 << 16 < clearance) {
                            throwNow = true;
                        } else {
                            int dist = p.position.z - match.gameState.scrimmageZ;
                            int dist2 = 0 <= dist ? dist : -dist;

                            // Otherwise, within 10 units of the line the passer turns away from
                            // the opponent. Farther back, it heads for x ±27 units on its own side
                            // at scrimmage z.
                            if (10 << 16 > dist2) {
                                p.facing = (byte) (-128 + ps.col);
                            } else {
                                p.scanTarget(0 > p.position.x ? -27 << 16 : 27 << 16, match.gameState.scrimmageZ, 65536);
                            }

                        }
                    }
                }

                if (throwNow) {
                    match.lastKey = cycleIndex;
                    match.throwPass(cycleIndex);
                }

                // A stopped player with facing -1 turns its heading to side.
                if (-1 == p.facing && 0 == p.speed) {
                    p.heading = side;
                }
                break;
            }
            case 25: {
                // The player takes the ball itself. The bookkeeping matches steps 22 and 23.
                match.setBallHolder(p);
                match.ballPlay.setState((byte) 0);

                match.turnFlag = 1;

                if (1 == p.getLayer() && !match.computerPlaysBoth()) {
                    match.selectedTarget = p;

                    if (!match.computerPlaysBoth()) {
                        p.facing = -1;
                        p.setLocked(true);
                    }
                }

                p.step = p.slot.nextStep();
                break;
            }
            case 26: {
                Vec3 pos = null;

                // Chases the live ball, or the holder when the ball is idle. The step advances
                // only when neither exists, or when updateTimedPlay times it out.
                if (null != match.ballPlay && 0 != match.ballPlay.state) {
                    pos = match.ballPlay.position;
                } else if (null != match.ballHolder) {
                    pos = match.ballHolder.position;
                }

                if (null != pos) {
                    int dist = p.scanTarget(pos.x, pos.z, p.toFixedY(1));

                    if (dist < p.toFixedY(5) && p.canAct() && p.tier > GameHost.randomInt(150)) {
                        p.setState((byte) 4);
                    }

                    updateTimedPlay(p);
                } else {
                    p.step = p.slot.nextStep();
                }
                break;
            }
            case 27: {
                // When the ball can be attacked at the player's speeds reach, the player runs at
                // it.
                boolean ballInReach = null != match && null != match.ballPlay && match.ballPlay.canAttackAt(Player2.speeds[p.handsIndex]);

                if (ballInReach) {
                    p.facing = Player2.direction(match.ballPlay.position, p.position);
                } else {
                    PosState ps = new PosState();
                    Player2 p2 = findNearestOpponent(ps, p);

                    if (null == p2) {
                        p.step = p.slot.nextStep();
                        break;
                    }

                    // guardRadius is arg thirds of a unit plus fixedY, so arg 3 gives 65535 +
                    // fixedY.
                    int guardRadius = p.step.arg * 21845 + p.fixedY;
                    // For the int 1 << key, this matches the same bits as the 0xb7ffffc0 test used
                    // elsewhere.
                    boolean eligible = 0L != (1 << p2.key & ~0x4800003fL) ? true : false;

                    int dist = ps.value << 16;

                    // The player faces the opponent only while the opponent is eligible and
                    // between fixedX and guardRadius away. Otherwise it gets facing -1.
                    if (eligible && dist < guardRadius && p.fixedX < dist) {
                        p.facing = ps.col;
                    } else {
                        p.facing = -1;
                    }
                }
                break;
            }
            case 51: {
                int x = p.step.arg;
                int y = p.step.argY;

                if (flipped) {
                    x = -x;
                    y = -y;
                }

                // The target is the spot offset by arg and argY in thirds of a unit. z is clamped
                // to -5..105 units, and the step advances within toFixedX(2).
                x = match.gameState.spotX + x * 21845;
                y = match.gameState.scrimmageZ + y * 21845;

                if (105 << 16 < y) {
                    y = 105 << 16;
                } else if (-5 << 16 > y) {
                    y = -5 << 16;
                }

                int dist = p.scanTarget(x, y, p.toFixedX(2));
                if (dist < p.toFixedX(2)) {
                    p.step = p.slot.nextStep();
                }
                break;
            }
            case 52: {
                int x = p.step.arg;
                int y = p.step.argY;

                if (flipped) {
                    x = -x;
                    y = -y;
                }

                x = match.gameState.spotX + x * 21845;
                y = match.gameState.scrimmageZ + y * 21845;

                // z is clamped to 0..100 units. On arrival the step waits until speed drops below
                // speeds2[speedIndex], then faces side and advances.
                if (100 << 16 < y) {
                    y = 100 << 16;
                } else if (0 > y) {
                    y = 0;
                }

                int dist = p.scanTarget(x, y, p.toFixedY(2));
                if (dist < p.toFixedY(2)) {
                    p.facing = -1;

                    if (p.speed < Player2.speeds2[p.speedIndex]) {
                        p.heading = side;
                        p.step = p.slot.nextStep();

                        if (1 == p.getLayer() && !match.computerPlaysBoth()) {
                            p.facing = -1;
                            p.setLocked(true);
                        }
                    }
                }
                break;
            }
            case 53:
            case 54:
            case 55: {
                Player2 target;

                short targetId = p.step.arg;
                // An arg of -1 picks the nearest opponent, and any other arg picks the opponent
                // with that key. With no target, the step advances.
                if (-1 == targetId) {
                    target = findNearestOpponent(new PosState(), p);
                } else {
                    target = findOpponentByKey(targetId);
                }

                if (null == target) {
                    p.step = p.slot.nextStep();
                    break;
                }

                // dz offsets z and dx offsets x. Step 53 stands one unit off on z; 54 and 55 add
                // ±1 unit on x and face 32 steps either side.
                int dz = -1 << 16;
                int dx = 0;

                byte fc = side;

                if (54 == stepOp) {
                    dx = 1 << 16;
                    fc = (byte) (side - 32);
                } else if (55 == stepOp) {
                    dx = -1 << 16;
                    fc = (byte) (side + 32);
                }

                if (flipped) {
                    dz = -dz;
                    dx = -dx;
                }

                int targetX = target.position.x + dx;
                int targetZ = target.position.z + dz;

                // reach doubles when turnFlag is 5 or 3, and fixedY is then added. Within reach
                // the player enters state 2 facing fc, and otherwise state 1. For example, speeds4
                // of 4 gives 4 + fixedY, or 8 + fixedY.
                int reach = Player2.speeds4[p.tier];

                if (5 == match.turnFlag || 3 == match.turnFlag) {
                    reach = Player2.speeds4[p.tier] << 1;
                }

                reach = reach + p.fixedY;

                int dist = p.scanTarget(targetX, targetZ, reach);
                if (dist <= reach) {
                    p.setState((byte) 2);
                    p.facing = fc;
                } else {
                    p.setState((byte) 1);
                }

                updateTimedPlay(p);
                break;
            }
            case 58: {
                Player2 t;

                short targetId = p.step.arg;
                if (-1 == targetId) {
                    t = findNearestOpponent(new PosState(), p);
                } else {
                    t = findOpponentByKey(targetId);
                }

                if (null == t) {
                    p.step = p.slot.nextStep();
                    break;
                }

                // Targets a spot 2 units below the opponent on z, or 2 above when flipped. Contact
                // (state 2) is decided at toFixedY(2).
                int dz = -2 << 16;
                if (flipped) {
                    dz = -dz;
                }

                int targetX = t.position.x;
                int targetZ = t.position.z + dz;

                int dist = p.scanTarget(targetX, targetZ, 0);
                if (dist < p.toFixedY(2)) {
                    p.setState((byte) 2);
                } else {
                    p.setState((byte) 1);
                }

                updateTimedPlay(p);
                break;
            }
            case 59: {
                Player2 t = findOpponentByKey(p.step.arg);

                if (null == t) {
                    p.step = p.slot.nextStep();
                    break;
                }

                // The gap is the speedsB stride plus fixedX while moving, or fixedY while still.
                // Team z is clamped to 0..100 units.
                int dx = Player2.speedsB[p.strideIndex];

                if (0 < p.speed) {
                    dx += p.fixedX;
                } else {
                    dx += p.fixedY;
                }

                int targetX = t.position.x;
                // The gap is added to the opponent's z, or subtracted when flipped.
                int targetZ = t.position.z + (flipped ? -dx : dx);

                if (100 << 16 < targetZ) {
                    targetZ = 100 << 16;
                } else if (0 > targetZ) {
                    targetZ = 0;
                }

                p.scanTarget(targetX, targetZ, p.fixedX);
                updateTimedPlay(p);
                break;
            }
            case 60: {
                // x follows the opponent with key arg, else the live ball, else the holder. z
                // holds at scrimmageZ + 5 units, or - 5 when flipped.
                Vec3 pt = null;
                Player2 t = findOpponentByKey(p.step.arg);

                if (null != t) {
                    pt = t.position;
                } else if (null != match.ballPlay && 0 != match.ballPlay.state) {
                    pt = match.ballPlay.position;
                } else if (null != match.ballHolder) {
                    pt = match.ballHolder.position;
                }

                if (null != pt) {
                    int dz = -5 << 16;

                    if (flipped) {
                        dz = -dz;
                    }

                    p.scanTarget(pt.x, match.gameState.scrimmageZ - dz, p.toFixedX(1));
                }

                updateTimedPlay(p);
                break;
            }
            case 61: {
                Player2 t = findPlayerByKey(p.step.arg);

                // facing is reset first, so a missing teammate leaves facing -1 and keeps the
                // step.
                p.facing = -1;

                if (null != t) {
                    int dx = t.position.x;
                    int dz = t.position.z;

                    p.probe.set(dx, 0, dz);

                    int dist;
                    // The step advances once the player is within argY thirds of a unit of the
                    // teammate.
                    if ((dist = Player2.distance(p.probe, p.position)) < p.step.argY * 21845) {
                        p.facing = -1;
                        p.step = p.slot.nextStep();
                        break;
                    }

                    p.facing = Player2.direction(p.probe, p.position);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs only while the ball can be attacked. Each eligible player, or every player while
     * match.flags has bits from value 128 up, gets its probe to the ball copied into contact. The
     * closest one whose brakeSpeeds + fixedY reach the ball's height becomes the chaser. A chaser
     * within brakeSpeeds + fixedX goes to chooseBallAction. Returns that distance, or 65470464
     * when there is none.
     */
    private int assignChaser() throws Exception {
        int dist = 65470464;

        if (null != match.ballPlay && match.ballPlay.canAttack()) {
            Player2 chaser = null;
            PosState ps = new PosState();

            Vec3 ballPos = new Vec3();
            ballPos.set(match.ballPlay.position);

            for (int i = 0; i < playerCount; i++) {
                Player2 p = getPlayer(i);

                boolean eligible = 0 != (1 << p.key & 0xb7ffffc0);

                // ~0x7f tests bit 7 and above, which chooseBallAction sets with -128 and clears
                // with 127.
                if (eligible || 0 != (match.flags & ~0x7f)) {
                    int ballDist = p.probeTo(ps, ballPos);

                    p.contact.copyFrom(ps);

                    if (ballDist < dist && Player2.brakeSpeeds[p.handsIndex] + p.fixedY >= ballPos.y) {
                        dist = ballDist;
                        chaser = p;
                    }
                }
            }

            if (null != chaser) {
                if (dist < Player2.brakeSpeeds[chaser.handsIndex] + chaser.fixedX) {
                    dist = chooseBallAction(chaser, match.ballPlay, dist);
                }
            }
        }

        return dist;
    }

    private int chooseBallAction(Player2 p, Enemy e, int dist) throws Exception {
        // The chaser enters state 6 when ball flag 16 is clear, and state 4 when it is set.
        if (0 == (match.ballPlay.flags & 16)) {
            p.setState((byte) 6);
        } else {
            p.setState((byte) 4);
        }

        boolean inField = -28 << 16 < p.position.x && 28 << 16 > p.position.x;
        boolean onControlLayer = p.getLayer() == match.controlLayer;

        // Without the high flag bits, the control layer ends the play through changeState(9) under
        // turnFlag 5, 3 or 4, and other layers end it under turnFlag 4.
        if (0 == (match.flags & ~0x7f)) {
            if (onControlLayer && (5 == match.turnFlag || 3 == match.turnFlag || 4 == match.turnFlag)) {
                match.changeState(9);
                return dist;
            }

            if (!onControlLayer && 4 == match.turnFlag) {
                match.changeState(9);
                return dist;
            }
        }

        boolean attacked = false;

        // Odds fall as handsIndex rises. The base is 20 while the high flag bits are set, 12 for
        // the control layer and 40 otherwise, and 10 under turnFlag 5 or 3, each measured against
        // randomInt(50).
        if (0 != (match.flags & ~0x7f)) {
            attacked = 20 - p.handsIndex > GameHost.randomInt(50);
        } else if (5 != match.turnFlag && 3 != match.turnFlag) {
            if (onControlLayer) {
                attacked = 12 - p.handsIndex > GameHost.randomInt(50);
            } else {
                attacked = 40 - p.handsIndex > GameHost.randomInt(50);
            }
        } else {
            attacked = 10 - p.handsIndex > GameHost.randomInt(50);
        }

        boolean actionTaken = false;
        if (attacked) {
            actionTaken = true;

            if (5 == match.turnFlag || 3 == match.turnFlag) {
                // -128 sets every bit from value 128 up. The fumble banner is shown and the
                // commentary banner hidden.
                match.flags |= -128;
                match.fumbleBanner.active = true;
                match.commentaryBanner.active = false;
            }
        } else {
            // If the ball is not taken and its state is not 1, the nearest opponent within its own
            // reach may knock it away, with odds rising with its handsIndex.
            if (1 != e.state) {
                PosState ps = new PosState();
                Player2 p2 = findNearestOpponent(ps, p);

                int recover = 0;

                if (null != p2) {
                    recover = recover + (Player2.brakeSpeeds[p2.handsIndex] + p2.fixedX);
                }

                // ps.value is shifted to 16.16 to compare with the opponent's reach.
                if (ps.value << 16 <= recover) {
                    if (p2.handsIndex + 20 > GameHost.randomInt(50)) {
                        e.flags |= 8;
                        actionTaken = true;
                        p2.setState((byte) 6);
                    }
                }
            }

            if (!actionTaken) {
                // On a catch the high flag bits are cleared. Inside |x| < 28 units and off the
                // control layer, possession moves to the catcher's layer, with a turnover unless
                // turnFlag is 5, and takeoverZ records the catch z.
                match.flags &= 127;

                if (inField && !onControlLayer) {
                    match.setActiveSide(p.getLayer());

                    if (5 != match.turnFlag) {
                        match.turnover();
                    }

                    match.ticker.resetPlay();

                    match.gameState.takeoverZ = p.position.z;
                }

                match.setBallHolder(p);

                if (1 == p.getLayer() && !match.computerPlaysBoth()) {
                    match.selectedTarget = p;
                    p.facing = -1;
                    p.setLocked(true);
                }

                if (null != e) {
                    e.setState((byte) 0);
                }

                // Under turnFlag 2, a catch outside the field band changes the match state to 3.
                // Every other catch moves to phase 11.
                if (2 == match.turnFlag && !inField) {
                    match.changeState(3);
                } else {
                    match.setPhase((byte) 11);
                }
            }
        }

        // A loose ball enters state 3 with x and z velocity quartered plus random noise. At 3
        // units of height (196608) or more, outside turnFlag 5 and 3, vertical velocity is fully
        // random. Otherwise it is halved plus noise. The cooldown is half of framesPerSecond, so
        // 30 gives 15.
        if (actionTaken) {
            e.setState((byte) 3);

            int dx = e.velocity.x;
            int dy = e.velocity.y;
            int dz = e.velocity.z;

            int rx;
            int ry;
            int rz;

            if (196608 <= e.position.y && 5 != match.turnFlag && 3 != match.turnFlag) {
                rx = (dx >> 2) + GameHost.randomInt(10000);
                rz = (dz >> 2) + GameHost.randomInt(10000);
                ry = GameHost.randomInt(65536);

                e.velocity.set(rx, ry, rz);
                e.cooldown = (byte) (match.framesPerSecond >> 1);
            } else {
                rx = (dx >> 2) + GameHost.randomInt(10000);
                rz = (dz >> 2) + GameHost.randomInt(10000);
                ry = (dy >> 1) + GameHost.randomInt(10000);

                e.velocity.set(rx, ry, rz);
                e.cooldown = (byte) (match.framesPerSecond >> 1);
            }

            match.setPhase((byte) 11);
        }

        return dist;
    }

    /**
     * Shared timeout for play steps that otherwise repeat. It uses p.frame3 like step 20, and on
     * expiry sets facing -1 and advances the step.
     */
    private void updateTimedPlay(Player2 p) {
        short arg = p.step.arg;

        // A negative arg means no timeout. Otherwise the step lasts arg * speed frames, so arg 2
        // at speed 15 gives 30, and arg 0 ends at once.
        if (0 <= arg) {
            if (0 == p.frame3) {
                p.frame3 = arg * match.framesPerSecond;
            }

            p.frame3--;

            if (0 >= p.frame3) {
                p.frame3 = 0;
                p.facing = -1;
                p.step = p.slot.nextStep();
            }
        }
    }

}
