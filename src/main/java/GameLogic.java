/** 游戏循环逻辑 */
public final class GameLogic {

    /** 逐帧更新：镜头跟随、事件触发、怪物状态机与各类计时器 */
    final void updatePlay() {
        // Each frame runs in a fixed order: the camera follow (only while battle.waitTimer is 0),
        // then the event scan, which returns at once when it starts a script, then actor and
        // monster updates, shots, timers, levelling, regeneration and the player-death check.
        // Because an event start returns early, none of the timers further down are decremented on
        // that frame.
        GameWorld world = Engine.world;
        // speedCap is the per-axis step limit in the state 7 follow branch and the middle speed
        // tier in the other branch, so changing it alters both camera behaviours.
        int maxStepPerFrame = world.battle.speedCap;

        // The whole camera block is skipped while waitTimer is above 0. The countdown near the end
        // of this method brings it back to 0, after which the camera follows again.
        if (world.battle.waitTimer == 0) {
            // In player state 7 the focus point targets the player's exact position and closes in
            // by at most speedCap per axis per frame. Example with speedCap 6, curX 100 and
            // targetX 115: dx 15 moves curX to 106, then to 112, then dx 3 is within the cap, so
            // curX lands exactly on 115.
            if (world.game.player.state == 7) {
                world.level.targetX = world.game.player.posX;
                world.level.targetY = world.game.player.posY;

                // Stepping by dx when dx fits under the cap, and by the cap otherwise, keeps curX
                // from passing the target. At dx 0 neither branch runs and curX stays put.
                int dx = Engine.abs(world.level.targetX - world.level.curX);
                if (world.level.curX < world.level.targetX) {
                    if (dx <= maxStepPerFrame) {
                        world.level.curX += dx;
                    } else {
                        world.level.curX += maxStepPerFrame;
                    }
                } else if (world.level.curX > world.level.targetX) {
                    if (dx <= maxStepPerFrame) {
                        world.level.curX -= dx;
                    } else {
                        world.level.curX -= maxStepPerFrame;
                    }
                }

                // The vertical axis follows the same capped rule on its own, so during a diagonal
                // move one axis can finish before the other.
                int dy = Engine.abs(world.level.targetY - world.level.curY);
                if (world.level.curY < world.level.targetY) {
                    if (dy <= maxStepPerFrame) {
                        world.level.curY += dy;
                    } else {
                        world.level.curY += maxStepPerFrame;
                    }
                } else if (world.level.curY > world.level.targetY) {
                    if (dy <= maxStepPerFrame) {
                        world.level.curY -= dy;
                    } else {
                        world.level.curY -= maxStepPerFrame;
                    }
                }
            } else {
                // Outside state 7 the target leads the player: facing 0 adds 10 to X, facing 4
                // subtracts 10 from X, facing 2 subtracts 20 from Y, and any other facing uses the
                // player's position unchanged.
                world.level.targetX = world.game.player.posX;
                world.level.targetY = world.game.player.posY;
                if (world.game.player.facing == 0) {
                    world.level.targetX += 10;
                } else if (world.game.player.facing == 4) {
                    world.level.targetX -= 10;
                } else if (world.game.player.facing == 2) {
                    world.level.targetY -= 20;
                }

                // Speed tiers by distance: over 28 moves 28, 9 to 28 moves speedCap, 5 to 8 moves
                // 2, and 1 to 4 moves 1. Example with speedCap 6 and dx 40: steps of 28, 6, 2, 1,
                // 1, 1 and 1 reach the target over seven frames, slowing as it nears.
                int dx = Engine.abs(world.level.targetX - world.level.curX);
                if (world.level.curX < world.level.targetX) {
                    if (dx > 28) {
                        world.level.curX += 28;
                    } else if (dx <= 8 && dx > 4) {
                        world.level.curX += 2;
                    } else if (dx <= 4) {
                        world.level.curX += 1;
                    } else {
                        world.level.curX += maxStepPerFrame;
                    }
                } else if (world.level.curX > world.level.targetX) {
                    if (dx > 28) {
                        world.level.curX -= 28;
                    } else if (dx <= 8 && dx > 4) {
                        world.level.curX -= 2;
                    } else if (dx <= 4) {
                        world.level.curX -= 1;
                    } else {
                        world.level.curX -= maxStepPerFrame;
                    }
                }

                // Y uses the same four tiers as X. With the facing 2 lead of 20, the focus point
                // of a standing player comes to rest 20 above the player.
                int dy = Engine.abs(world.level.targetY - world.level.curY);
                if (world.level.curY < world.level.targetY) {
                    if (dy > 28) {
                        world.level.curY += 28;
                    } else if (dy <= 8 && dy > 4) {
                        world.level.curY += 2;
                    } else if (dy <= 4) {
                        world.level.curY += 1;
                    } else {
                        world.level.curY += maxStepPerFrame;
                    }
                } else if (world.level.curY > world.level.targetY) {
                    if (dy > 28) {
                        world.level.curY -= 28;
                    } else if (dy <= 8 && dy > 4) {
                        world.level.curY -= 2;
                    } else if (dy <= 4) {
                        world.level.curY -= 1;
                    } else {
                        world.level.curY -= maxStepPerFrame;
                    }
                }
            }

            // The screen origin is the focus point minus the screen's centerX/centerY. runScript and
            // the transition code repeat this subtraction after they move the focus.
            world.cameraX = world.level.curX - Engine.screen.centerX;
            world.cameraY = world.level.curY - Engine.screen.centerY;
        }
        // 查找当前地图上可触发的事件（直接触发或区域触发）
        int eventFound = 0;
        // The scan starts at index 1, so event 0 is not started from here. An event qualifies when
        // it is not done, its kind is not 3, its map is the current map, its prerequisite is met,
        // and it is not the case that right is 2 while player mode is 0. A requires value from 1
        // to 100 points at eventDone[requires - 1], so requires 5 needs event 4 finished; 0,
        // negatives and values above 100 mean no prerequisite.
        for (int i = 1; i < world.counts.eventCount; i++) {
            if (!world.game.player.eventDone[i] && world.events[i].kind != 3
                    && (world.events[i].requires <= 0 || world.events[i].requires > 100
                            || world.game.player.eventDone[world.events[i].requires - 1])
                    && world.events[i].mapId == world.level.mapId
                    && (world.events[i].right <= 0 || world.game.player.mode != 0 || world.events[i].right != 2)) {
                // Kind 0 fires as soon as the filters pass, wherever the player stands; kind 1
                // fires only when the player is inside the left..right by top..bottom box, edges
                // included. The first qualifying event in index order wins because of the break.
                if (world.events[i].kind == 0) {
                    world.eventIndex = i;
                    eventFound = 1;
                    break;
                }
                if (world.events[i].kind == 1 && world.level.mapId == world.events[i].mapId
                        && world.game.player.posX >= world.events[i].left && world.game.player.posX <= world.events[i].right
                        && world.game.player.posY >= world.events[i].top && world.game.player.posY <= world.events[i].bottom) {
                    world.eventIndex = i;
                    eventFound = 1;
                    break;
                }
            }
        }
        // Starting an event clears every transient battle and HUD value so the script starts from
        // a known state. stepIndex 0 with paused false makes runScript run from the first step.
        if (eventFound != 0) {
            // A player state above 3 is forced back to 3 with animFrame 0, so an action animation
            // in progress stops before the script takes over.
            if (world.game.player.state > 3) {
                world.game.player.state = 3;
                world.game.player.animFrame = 0;
            }
            world.stepIndex = 0;
            world.paused = false;
            world.talking = false;
            world.battle.hudMode = 0;
            // The level-up animation is released only while it is playing (levelUpEnd > 0). The
            // player-death block does the same.
            if (world.battle.levelUpEnd > 0) {
                world.battle.levelUpFrame = 0;
                world.battle.levelUpEnd = 0;
                Engine.releaseSprite(world.levelUpSprite);
            }
            world.battle.waitTimer = 0;
            world.battle.waitParam = 0;
            world.battle.shakeTimer = 0;
            world.battle.waitFrames = 0;
            world.battle.subStep = 0;
            world.battle.curX = 0;
            world.battle.curY = 0;
            // Only the first three entries of frames and frameEnds are cleared here; a type 8 step
            // later refills count + 1 of them.
            Engine.fillArray(world.battle.frames, 0, 3);
            Engine.fillArray(world.battle.frameEnds, 0, 3);

            // Only the item timers are cleared; itemIcons, itemLabels and itemCount keep their
            // values.
            for (int i = 0; i < 3; i++) {
                world.battle.itemTimers[i] = 0;
            }
            // Kind 0 events open behind overlay 1, which runStep paints as a full black loading
            // screen until a wipe step changes it.
            if (world.events[world.eventIndex].kind == 0) {
                world.battle.overlay = 1;
            }
            // All 32 ground item timers are zeroed, the same 32 entries the countdown loop near
            // the end of this method walks.
            for (int i = 0; i < 32; i++) {
                world.groundItems[i].timer = 0;
            }

            // 从脚本表载入本事件的脚本步骤
            for (int i = 0; i < world.events[world.eventIndex].length; i++) {
                // Each of the event's length rows, starting at row scriptStart of
                // ScriptData.table, is copied column by column: 0 type, 1 arg1, 2 arg2, 3 arg3, 4
                // flag, 5 targetKind, 6 flag2, 7 count, 8 index. Entries at and past length are
                // not written, so they keep whatever an earlier event loaded into them.
                world.scriptSteps[i].type = ScriptData.table[world.events[world.eventIndex].scriptStart + i][0];
                world.scriptSteps[i].arg1 = ScriptData.table[world.events[world.eventIndex].scriptStart + i][1];
                world.scriptSteps[i].arg2 = ScriptData.table[world.events[world.eventIndex].scriptStart + i][2];
                world.scriptSteps[i].arg3 = ScriptData.table[world.events[world.eventIndex].scriptStart + i][3];
                world.scriptSteps[i].flag = ScriptData.table[world.events[world.eventIndex].scriptStart + i][4];
                world.scriptSteps[i].targetKind = ScriptData.table[world.events[world.eventIndex].scriptStart + i][5];
                world.scriptSteps[i].flag2 = ScriptData.table[world.events[world.eventIndex].scriptStart + i][6];
                world.scriptSteps[i].count = ScriptData.table[world.events[world.eventIndex].scriptStart + i][7];
                world.scriptSteps[i].index = ScriptData.table[world.events[world.eventIndex].scriptStart + i][8];
            }
            // The dialog sprite is loaded from sprite 13 at each event start; a type 5 step with
            // arg1 1 releases it when its animation ends.
            Engine.loadSprite(13, world.dialogSprite);
            // With useStart the focus point jumps straight to the event's left and top corner, so
            // the script opens there with no pan. Without it only the target is set to the player
            // and curX/curY stay where they are.
            if (world.level.useStart) {
                world.level.targetX = world.events[world.eventIndex].left;
                world.level.targetY = world.events[world.eventIndex].top;
                world.level.curX = world.level.targetX;
                world.level.curY = world.level.targetY;
            } else {
                world.level.targetX = world.game.player.posX;
                world.level.targetY = world.game.player.posY;
            }
            // Scene 28 is the scene in which setCooldown sets nothing and drawGameMenu skips
            // redrawing the view under the menu. actionBar.mapId is synced to the current map;
            // mapChangeTick and transitionFinish copy actionBar.mapId into level.mapId.
            world.battle.viewDelay = 8;
            world.game.scene = 28;
            world.actionBar.mapId = world.level.mapId;
            return;
        }
        // actorLogic.update is called only in player mode 0.
        if (world.game.player.mode == 0) {
            Engine.actorLogic.update();
        }
        MonsterLogic monsterLogic = Engine.monsterLogic;
        // The target lock is dropped when the locked monster is 80 or more away or its state is 0.
        // The pick below accepts monsters under 90 away, so one between 80 and 89 away is dropped
        // here and can be chosen again in the same frame.
        if (world.level.targetMob >= 0
                && (Engine.distance(world.game.player.posX, world.game.player.posY,
                        world.monsters[world.level.targetMob].x, world.monsters[world.level.targetMob].y) >= 80
                        || world.monsters[world.level.targetMob].state == 0)) {
            world.level.targetMob = -1;
        }
        // Each of the two effects goes inactive once its frame index reaches frameEnd; this loop
        // does not advance their frames.
        for (int i = 0; i < 2; i++) {
            if (Engine.frameIndex(world.effects[i].frame) >= world.effects[i].frameEnd) {
                world.effects[i].active = false;
            }
        }
        // Each monster slot below mobCount goes through target choice, the behaviour for its type,
        // poison, the shared timer, then the death check, in that order.
        for (int i = 0; i < world.counts.mobCount; i++) {
            // 锁定最近且血量最低的怪物
            if (world.monsters[0].type >= 65 && world.monsters[0].type <= 71) {
                // This test reads monsters[0], not monsters[i]: while slot 0 holds a type from 65
                // to 71 the lock is set to 0 on every iteration and no other monster is chosen.
                world.level.targetMob = 0;
            } else if (world.monsters[i].state >= 2 && world.monsters[i].flag != 31
                    && Engine.distance(world.game.player.posX, world.game.player.posY,
                            world.monsters[i].x, world.monsters[i].y) < 90
                    && world.monsters[i].type != 72 && world.monsters[i].type != 73 && world.monsters[i].type != 74
                    && world.monsters[i].type != 76 && world.monsters[i].type != 75 && world.monsters[i].type != 77
                    && world.monsters[i].type != 78 && world.monsters[i].type != 82 && world.monsters[i].type != 79
                    && world.monsters[i].type != 80 && world.monsters[i].type != 83) {
                // A candidate must be in state 2 or above, have a flag other than 31, be under 90
                // from the player and not be one of the listed types. The lowest hp wins and ties
                // keep the earlier pick: with hp 50 at slot 2 and hp 30 at slot 5 the lock ends on
                // 5. The lock carries over between frames, so a new candidate must have less hp
                // than the kept one.
                if (world.level.targetMob < 0) {
                    world.level.targetMob = i;
                } else if (world.monsters[i].hp < world.monsters[world.level.targetMob].hp) {
                    world.level.targetMob = i;
                }
            }
            // Types 0 to 6 and 59 use monsterLogic.update; 7, 8, 13, 14 and 60 run the state
            // machine inline; 65 and 68 run the block for slot 0; 73 runs its own block; every
            // other type falls to monsterLogic.update.
            switch (world.monsters[i].type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 59:
                    monsterLogic.update(i);
                    break;
                case 7:
                case 8:
                case 13:
                case 14:
                case 60: {
                    // frame is a packed counter read through frameIndex and frameTick. States 9
                    // and 15 act only when the frame number matches and the tick is 0, which
                    // narrows their move or shot to that one tick of the frame.
                    int animFrame = Engine.frameIndex(world.monsters[i].frame);
                    int animTick = Engine.frameTick(world.monsters[i].frame);
                    switch (world.monsters[i].state) {
                        case 0:
                            MonsterLogic.idle(i);
                            break;
                        case 1:
                            monsterLogic.patrol(i);
                            break;
                        case 2:
                            monsterLogic.chase(i, 120);
                            break;
                        case 3:
                            // State 3 turns to face the player every frame. When timer reaches 0,
                            // wander picks a new destination; if wander changed the state the case
                            // stops there, and a destination under 30 away sends the monster to
                            // state 8 with delay 10.
                            world.monsters[i].angle = Engine.angleTo(world.monsters[i].x, world.monsters[i].y,
                                    world.game.player.posX, world.game.player.posY);
                            world.monsters[i].facing = Engine.facingFor(world.monsters[i].angle, world.monsters[i].type);
                            if (world.monsters[i].timer == 0) {
                                world.wander(i);
                                if (world.monsters[i].state != 3) {
                                    break;
                                }
                                if (Engine.distance(world.monsters[i].x, world.monsters[i].y,
                                        world.monsters[i].destX, world.monsters[i].destY) < 30) {
                                    world.monsters[i].delay = 10;
                                    world.monsters[i].state = 8;
                                    break;
                                }
                            }
                            // A destination 30 or more away starts state 4 with a 15-frame timer,
                            // aimed at that destination; this test runs whether or not wander was
                            // just called.
                            if (Engine.distance(world.monsters[i].x, world.monsters[i].y,
                                    world.monsters[i].destX, world.monsters[i].destY) >= 30) {
                                world.monsters[i].state = 4;
                                world.monsters[i].timer = 15;
                                world.monsters[i].angle = Engine.angleTo(world.monsters[i].x, world.monsters[i].y,
                                        world.monsters[i].destX, world.monsters[i].destY);
                                world.monsters[i].facing = Engine.facingFor(world.monsters[i].angle, world.monsters[i].type);
                            }
                            break;
                        case 4: {
                            // State 4 moves by speed while more than 25 from the destination. Each
                            // time timer reaches 0 it re-runs wander, re-aims and sets timer 4.
                            // Within 25 it drops back to state 3 facing the player with timer 4.
                            int dist = Engine.distance(world.monsters[i].x, world.monsters[i].y,
                                    world.monsters[i].destX, world.monsters[i].destY);
                            int speed = world.monsters[i].speed;
                            if (dist > 25) {
                                world.moveMob(i, speed);
                                if (world.monsters[i].timer == 0) {
                                    world.wander(i);
                                    world.monsters[i].angle = Engine.angleTo(world.monsters[i].x, world.monsters[i].y,
                                            world.monsters[i].destX, world.monsters[i].destY);
                                    world.monsters[i].facing = Engine.facingFor(world.monsters[i].angle, world.monsters[i].type);
                                    world.monsters[i].timer = 4;
                                    break;
                                }
                                // Once attackTimer passes 30 it starts a path walk to its
                                // destination and restarts the count.
                                if (world.monsters[i].attackTimer > 30) {
                                    world.startPath(world.monsters[i].x, world.monsters[i].y,
                                            world.monsters[i].destX, world.monsters[i].destY, 2, i);
                                    world.monsters[i].attackTimer = 0;
                                }
                                break;
                            }
                            world.monsters[i].state = 3;
                            world.monsters[i].angle = Engine.angleTo(world.monsters[i].x, world.monsters[i].y,
                                    world.game.player.posX, world.game.player.posY);
                            world.monsters[i].facing = Engine.facingFor(world.monsters[i].angle, world.monsters[i].type);
                            world.monsters[i].timer = 4;
                            break;
                        }
                        case 5:
                            monsterLogic.retreat(i);
                            break;
                        case 7:
                            MonsterLogic.walkMobPath(i, 8);
                            break;
                        case 8:
                            monsterLogic.attackNear(i, 30);
                            break;
                        case 9:
                            // State 9: on tick 0 of frame 3, fireShot(i, 40, 20) runs and moveMob
                            // is called four times with 6. When the frame reaches frameEnd the
                            // monster goes to state 22, faces its destination, gets timer 20, a
                            // delay from randomRange(20, 30), and frame 0 so the next animation
                            // starts fresh.
                            if (animFrame == 3 && animTick == 0) {
                                world.fireShot(i, 40, 20);
                                world.moveMob(i, 6);
                                world.moveMob(i, 6);
                                world.moveMob(i, 6);
                                world.moveMob(i, 6);
                            }
                            if (animFrame == world.monsters[i].frameEnd) {
                                world.monsters[i].state = 22;
                                world.monsters[i].angle = Engine.angleTo(world.monsters[i].x, world.monsters[i].y,
                                        world.monsters[i].destX, world.monsters[i].destY);
                                world.monsters[i].facing = Engine.facingFor(world.monsters[i].angle, world.monsters[i].type);
                                world.monsters[i].timer = 20;
                                world.monsters[i].delay = Engine.randomRange(20, 30);
                                world.monsters[i].frame = 0;
                            }
                            break;
                        case 15:
                            // State 15 progresses only in player mode 0. On tick 0 of frame 1,
                            // moveMob runs with -6 five times when the player's step is 4 and once
                            // otherwise; at frameEnd the monster returns to state 3 with frame,
                            // step and action cleared and timer 20.
                            if (world.game.player.mode == 0) {
                                if (animFrame == 1 && animTick == 0) {
                                    if (world.game.player.step == 4) {
                                        world.moveMob(i, -6);
                                        world.moveMob(i, -6);
                                        world.moveMob(i, -6);
                                        world.moveMob(i, -6);
                                        world.moveMob(i, -6);
                                    } else {
                                        world.moveMob(i, -6);
                                    }
                                } else if (animFrame == world.monsters[i].frameEnd) {
                                    world.monsters[i].state = 3;
                                    world.monsters[i].frame = 0;
                                    world.monsters[i].step = 0;
                                    world.monsters[i].action = 0;
                                    world.monsters[i].timer = 20;
                                }
                            }
                            break;
                        case 16:
                            monsterLogic.knockback(i);
                            break;
                        case 17:
                        case 18:
                            // States 17 and 18 share a stun countdown that switches to state 2 on
                            // the frame the timer reaches exactly 0.
                            world.monsters[i].stunTimer--;
                            if (world.monsters[i].stunTimer == 0) {
                                world.monsters[i].state = 2;
                            }
                            break;
                        case 19:
                            MonsterLogic.fall(i);
                            break;
                        case 21:
                            monsterLogic.flee(i, 120);
                            break;
                        case 22:
                            MonsterLogic.recover(i);
                            break;
                        case 29:
                            // 被击飞后落地
                            world.monsters[i].height += world.monsters[i].liftSpeed;
                            // State 29 runs a simple arc: height gains liftSpeed and liftSpeed
                            // loses 3 each frame. Starting at height 0 with liftSpeed 9 the
                            // heights run 9, 15, 18, 18, 15, 9, 0, so it lands on the seventh
                            // frame.
                            world.monsters[i].liftSpeed -= 3;
                            if (world.monsters[i].height <= 0) {
                                // hitMode is set to 4 only around damageMob and put back to 0, so
                                // damageMob sees the landing hit while other damage calls see mode
                                // 0.
                                world.actionBar.hitMode = 4;
                                world.damageMob(i);
                                world.actionBar.hitMode = 0;
                                world.monsters[i].frame = 0;
                                world.monsters[i].step = 0;
                                world.monsters[i].action = 0;
                                // With skill [0][11] learned, the landed monster is stunned in
                                // state 18 for (2 + level) * 15 frames, so level 3 gives 75 frames
                                // for the state 17/18 countdown; otherwise it enters state 15 with
                                // timer 6. frameEnd comes from action 26 of the type's sprite.
                                if (world.game.player.skills[0][11].level > 0) {
                                    world.monsters[i].state = 18;
                                    world.monsters[i].stunTimer = (2 + world.game.player.skills[0][11].level) * 15;
                                } else {
                                    world.monsters[i].state = 15;
                                    world.monsters[i].timer = 6;
                                }
                                world.monsters[i].frameEnd = Engine.actionLength(world.mobSprites[world.monsters[i].type], 26, 4);
                                world.onMobLanded(i, 1);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 65:
                case 68: {
                    // 首领
                    int animFrame = Engine.frameIndex(world.monsters[0].frame);
                    // This block works on slot 0 whatever i is, so it runs once for each loop slot
                    // whose type is 65 or 68.
                    switch (world.monsters[0].state) {
                        // State 0 keeps hudMode 2 while the boss timer is above 0 and sets 0 once
                        // it runs out.
                        case 0:
                            if (world.monsters[0].timer > 0) {
                                world.battle.hudMode = 2;
                                break;
                            }
                            world.battle.hudMode = 0;
                            break;
                        case 1:
                            // State 1 sets hudMode 2 and, on its first frame with zoomMode not 1,
                            // resets every other monster slot with reset(-1) and sets the angle
                            // from the player toward the boss. Each frame it moves 3 and grows
                            // scale by 5 until 130, so from 100 that takes 6 frames; then loot,
                            // exp and gold are granted and the boss goes to state 0 with timer 5.
                            // zoomMode 0 lets the scale shrink again later in this method.
                            world.battle.hudMode = 2;
                            if (world.battle.zoomMode != 1) {
                                world.battle.zoomMode = 1;
                                for (int j = 0; j < world.counts.mobCount - 1; j++) {
                                    world.monsters[j + 1].reset(-1);
                                }
                                world.monsters[0].angle = Engine.angleTo(world.game.player.posX,
                                        world.game.player.posY, world.monsters[0].x, world.monsters[0].y);
                            }
                            world.moveMob(0, 3);
                            if (Engine.screen.scale < 130) {
                                Engine.screen.scale += 5;
                                break;
                            }
                            if (world.monsters[0].loot > 0) {
                                world.dropLoot(0);
                            }
                            world.game.player.exp += world.monsters[0].expReward;
                            world.game.player.gold += world.monsters[0].goldReward;
                            world.monsters[0].state = 0;
                            world.battle.zoomMode = 0;
                            world.monsters[0].frame = 0;
                            world.monsters[0].timer = 5;
                            world.monsters[0].hitTimer = 0;
                            break;
                        case 2:
                            // State 2 turns left or right toward the player and counts delay down.
                            // At 0 it attacks (state 9, frameEnd from action 3) when the player is
                            // within 120 horizontally and between 30 above and 40 below the boss,
                            // else it switches to state 4.
                            if (world.monsters[0].x > world.game.player.posX) {
                                world.monsters[0].facing = 4;
                            } else {
                                world.monsters[0].facing = 0;
                            }
                            if (--world.monsters[0].delay <= 0) {
                                if (world.game.player.posX >= world.monsters[0].x - 120
                                        && world.game.player.posX <= world.monsters[0].x + 120
                                        && world.game.player.posY >= world.monsters[0].y - 30
                                        && world.game.player.posY <= world.monsters[0].y + 40) {
                                    world.monsters[0].state = 9;
                                    world.monsters[0].frame = 0;
                                    world.monsters[0].step = 0;
                                    world.monsters[0].action = 0;
                                    world.monsters[0].frameEnd = Engine.actionLength(world.mobSprites[world.monsters[0].type], 3, 4);
                                    break;
                                }
                                world.monsters[0].state = 4;
                            }
                            break;
                        case 4:
                            if (world.monsters[0].x > world.game.player.posX) {
                                world.monsters[0].facing = 4;
                            } else {
                                world.monsters[0].facing = 0;
                            }
                            // State 4 aims at the player from a point 30 above the boss, attacks
                            // with the same box test as state 2, and otherwise moves 6 per frame.
                            world.monsters[0].angle = Engine.angleTo(world.monsters[0].x, world.monsters[0].y - 30,
                                    world.game.player.posX, world.game.player.posY);
                            if (world.game.player.posX >= world.monsters[0].x - 120
                                    && world.game.player.posX <= world.monsters[0].x + 120
                                    && world.game.player.posY >= world.monsters[0].y - 30
                                    && world.game.player.posY <= world.monsters[0].y + 40) {
                                world.monsters[0].state = 9;
                                world.monsters[0].frame = 0;
                                world.monsters[0].step = 0;
                                world.monsters[0].action = 0;
                                world.monsters[0].frameEnd = Engine.actionLength(world.mobSprites[world.monsters[0].type], 3, 4);
                                break;
                            }
                            world.moveMob(0, 6);
                            break;
                        case 9:
                            System.out.println("78888888888888888888888888888888888888");
                            // On frame 5 the attack hits a box on the facing side, 140 wide and 80
                            // tall: facing 4 covers x - 130 to x + 10, facing 0 covers x - 10 to x
                            // + 130, both from y - 40 to y + 40. It runs on each update where the
                            // frame index is 5.
                            if (animFrame == 5) {
                                if (world.monsters[0].facing == 4) {
                                    world.areaAttack(0, world.monsters[0].x - 130, world.monsters[0].y - 40,
                                            world.monsters[0].x + 10, world.monsters[0].y + 40);
                                } else if (world.monsters[0].facing == 0) {
                                    world.areaAttack(0, world.monsters[0].x - 10, world.monsters[0].y - 40,
                                            world.monsters[0].x + 130, world.monsters[0].y + 40);
                                }
                            }
                            // At the end the boss returns to state 2 with delay 30, so 30 frames
                            // pass before it checks the range again.
                            if (animFrame == world.monsters[0].frameEnd) {
                                world.monsters[0].state = 2;
                                world.monsters[0].frame = 0;
                                world.monsters[0].step = 0;
                                world.monsters[0].action = 0;
                                world.monsters[0].frameEnd = 0;
                                world.monsters[0].delay = 30;
                            }
                            break;
                        case 17:
                        case 18:
                            world.monsters[0].stunTimer--;
                            if (world.monsters[0].stunTimer == 0) {
                                world.monsters[0].state = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    // hitTimer counts down by one, and when the decrement lands on 95 it jumps to
                    // 0. A value of 96 or more therefore runs down to 95 and then clears, while 95
                    // or less counts down to 0 normally.
                    if (world.monsters[0].hitTimer > 0) {
                        world.monsters[0].hitTimer--;
                        if (world.monsters[0].hitTimer == 95) {
                            world.monsters[0].hitTimer = 0;
                        }
                    }
                    break;
                }
                case 73: {
                    int animFrame = Engine.frameIndex(world.monsters[i].frame);
                    // Type 73 uses hp as a countdown while its state is above 0: one per frame,
                    // and on reaching 0 it moves to a random spot between the camera edges and
                    // enters state 4. With hp already 0 it fires fireShot(i, 40, 0) on frame 10
                    // and resets itself at frameEnd.
                    if (world.monsters[i].state > 0) {
                        if (world.monsters[i].hp > 0) {
                            world.monsters[i].hp--;
                            if (world.monsters[i].hp == 0) {
                                world.monsters[i].x = Engine.randomRange(world.cameraX, world.cameraRight);
                                world.monsters[i].y = Engine.randomRange(world.cameraY, world.cameraBottom);
                                world.monsters[i].state = 4;
                            }
                            break;
                        }
                        if (animFrame == 10) {
                            world.fireShot(i, 40, 0);
                            break;
                        }
                        if (animFrame == world.monsters[i].frameEnd) {
                            world.monsters[i].reset(-1);
                        }
                    }
                    break;
                }
                default:
                    monsterLogic.update(i);
                    break;
            }
            // 持续伤害
            if (world.monsters[i].poisonTimer > 0) {
                // Poison hits when the remaining timer is a multiple of 15. A timer of 45 with
                // damage 10 hits at 45, 30 and 15, 30 in all, and ends after 45 frames. Poison may
                // push hp below 0; the death check below clamps it.
                if (world.monsters[i].poisonTimer % 15 == 0) {
                    world.monsters[i].hp -= world.monsters[i].poisonDamage;
                }
                world.monsters[i].poisonTimer--;
            }
            // The shared timer is decremented after the behaviour, so a value set during this
            // frame is already one lower when the next frame reads it.
            if (world.monsters[i].timer > 0) {
                world.monsters[i].timer--;
            }
            // 怪物死亡
            if (world.monsters[i].state >= 2 && world.monsters[i].state != 33 && world.monsters[i].hp <= 0
                    && world.monsters[i].state != 32 && world.monsters[i].type >= 0
                    && world.monsters[i].type != 72 && world.monsters[i].type != 73 && world.monsters[i].type != 74
                    && world.monsters[i].type != 76 && world.monsters[i].type != 75 && world.monsters[i].type != 77
                    && world.monsters[i].type != 78 && world.monsters[i].type != 82 && world.monsters[i].type != 79
                    && world.monsters[i].type != 80 && world.monsters[i].type != 81 && world.monsters[i].type != 83) {
                // A monster dies when its state is 2 or above but not 32 or 33, hp is 0 or below,
                // its type is not negative and not an excluded type; this list also excludes 81,
                // which the targeting list does not. hp is clamped to 0 and state becomes 1, which
                // is below 2, so the check does not fire again.
                world.monsters[i].hp = 0;
                world.monsters[i].state = 1;
                world.monsters[i].frame = 0;
                world.monsters[i].angle = Engine.angleTo(world.monsters[i].x, world.monsters[i].y,
                        world.game.player.posX, world.game.player.posY);
                world.monsters[i].timer = 6;
                world.monsters[i].stunTimer = 0;
                // A monster with buffFlag 100 takes one from bonusSet.buffCount; when the count
                // reaches 0 or less the first buff id and its icon are cleared. buffFlag is zeroed
                // afterwards.
                if (world.monsters[i].buffFlag == 100) {
                    if (--world.bonusSet.buffCount <= 0) {
                        world.bonusSet.buffCount = 0;
                        world.bonusSet.buffIds[0] = 0;
                        Engine.releaseSprite(world.buffIcon);
                    }
                    world.monsters[i].buffFlag = 0;
                }
                // The death animation length comes from action 26 when the monster type's kind is
                // 0 and from action 27 otherwise.
                if (world.mobTypes[world.monsters[i].type].kind == 0) {
                    world.monsters[i].frameEnd = Engine.actionLength(world.mobSprites[world.monsters[i].type], 26, 4);
                } else {
                    world.monsters[i].frameEnd = Engine.actionLength(world.mobSprites[world.monsters[i].type], 27, 4);
                }
            }
        }
        // After the monster loop shots are updated, and the camera only in scene 25; the
        // event-start path above has already returned before these lines.
        world.updateShots();
        if (world.game.scene == 25) {
            world.updateCamera();
        }
        if (world.game.flashTimer > 0) {
            world.game.flashTimer--;
        }
        // waitTimer is counted down here and also by runStep(13); while it is above 0 the camera
        // block at the top stays off.
        if (world.battle.waitTimer > 0) {
            world.battle.waitTimer--;
        }
        // cooldownB, actionBar.timer, the 32 ground item timers and hurtTimer each count down by
        // one and stop at 0.
        if (world.battle.cooldownB > 0) {
            world.battle.cooldownB--;
        }
        if (world.actionBar.timer > 0) {
            world.actionBar.timer--;
        }
        for (int i = 0; i < 32; i++) {
            if (world.groundItems[i].timer > 0) {
                world.groundItems[i].timer--;
            }
        }
        if (world.game.player.hurtTimer > 0) {
            world.game.player.hurtTimer--;
        }
        // The eight slot cooldowns and twelve player cooldowns are the values setCooldown writes;
        // each drops by one per frame, so a 60 from setCooldown clears in 60 frames.
        for (int i = 0; i < 8; i++) {
            if (world.bonusSet.cooldowns[i] > 0) {
                world.bonusSet.cooldowns[i]--;
            }
        }
        for (int i = 0; i < 12; i++) {
            if (world.game.player.cooldowns[i] > 0) {
                world.game.player.cooldowns[i]--;
            }
        }
        // addItemMessage gives each new entry a timer of 80, so an item line stays up for about 80
        // frames before this loop clears its icon and label.
        for (int i = 0; i < world.battle.itemCount; i++) {
            if (world.battle.itemTimers[i] > 0) {
                world.battle.itemTimers[i]--;
            }
            if (world.battle.itemTimers[i] == 0) {
                world.battle.itemIcons[i] = 0;
                world.battle.itemLabels[i] = "";
                world.battle.itemCount--;
            }
        }
        // A message clears its text and icon on the frame its timer reaches 0; a timer already at
        // 0 leaves the message alone.
        if (world.battle.messageTimer > 0) {
            world.battle.messageTimer--;
            if (world.battle.messageTimer == 0) {
                world.battle.message = "";
                world.battle.messageIcon = null;
            }
        }
        if (world.battle.blinkTimer > 0) {
            world.battle.blinkTimer--;
        }
        // At most one level is gained per frame and surplus exp carries over, so a large gain
        // levels up again on following frames. At level 99 exp is capped at nextExp.
        if (world.game.player.exp >= world.game.player.nextExp && world.game.player.level < 99) {
            levelUp();
        }
        if (world.game.player.level == 99) {
            world.game.player.exp = Engine.minOf(world.game.player.nextExp, world.game.player.exp);
        }
        // 自然回复
        if (world.level.regenTimer > 5000) {
            // When regenTimer passes 5000 it is reset and the player regains 1% of max hp and mp,
            // at least 1 each, clamped to the maximum. maxHp 250 gives 2; maxHp 50 gives 1 because
            // 50 / 100 is 0.
            world.level.regenTimer = 0;
            world.game.player.hp += Engine.maxOf(1, world.game.player.maxHp / 100);
            world.game.player.hp = Engine.minOf(world.game.player.hp, world.game.player.maxHp);
            world.game.player.mp += Engine.maxOf(1, world.game.player.maxMp / 100);
            world.game.player.mp = Engine.minOf(world.game.player.mp, world.game.player.maxMp);
        }
        world.updateEffects();
        // With zoomMode 0 the scale eases back by 10 per frame, so 130 returns to 100 in three
        // frames.
        if (Engine.screen.scale > 100 && world.battle.zoomMode == 0) {
            Engine.screen.scale -= 10;
        }
        // 玩家死亡
        if (world.game.scene == 25 && world.game.player.state > 1 && world.game.player.hp <= 0) {
            // Death is checked only in scene 25 with player state above 1; setting state 1 makes
            // the check fail on later frames. In mode 0 frameEnd comes from hero action 27, and
            // facing is rebuilt from moveDir.
            world.game.player.hp = 0;
            world.game.player.facing = Engine.toFacing(world.game.player.moveDir);
            world.game.player.state = 1;
            world.game.player.animFrame = 0;
            if (world.game.player.mode == 0) {
                world.game.player.frameEnd = Engine.actionLength(world.heroSprite, 27, 4);
            }
            if (world.battle.levelUpEnd > 0) {
                world.battle.levelUpFrame = 0;
                world.battle.levelUpEnd = 0;
                Engine.releaseSprite(world.levelUpSprite);
            }
        }
    }

    /** 推进事件脚本，直到遇到需要等待的步骤 */
    static void runScript() {
        // runScript runs each frame while a script plays: it redraws the world from the focus
        // point, runs every step that finishes at once until one needs frames, then hands the
        // current step's type to runStep for its per-frame work.
        GameWorld world = Engine.world;
        world.cameraX = world.level.curX - Engine.screen.centerX;
        world.cameraY = world.level.curY - Engine.screen.centerY;
        // A viewMode other than 0 draws through GameWorld.drawView; 0 uses updateCamera as the
        // play loop does.
        if (world.battle.viewMode != 0) {
            GameWorld.drawView();
        } else {
            world.updateCamera();
        }
        // talking is cleared every frame and set again only by a type 1 step here or by
        // runStep(1).
        world.talking = false;
        // Steps that finish at once continue the loop. A step that needs frames sets paused, and
        // runStep polls it each frame, clearing paused and advancing stepIndex when it is done.
        // Types 0, 2, 3, 4 and 13 end at the paused = true at the bottom of the loop.
        while (!world.paused) {
            // Running off the end pauses the loop; runStep then sees stepIndex at length and ends
            // the event.
            if (world.stepIndex >= world.events[world.eventIndex].length) {
                world.paused = true;
                break;
            }
            // A type 0 step opens its dialog and pauses at the bottom of the loop; runStep(0),
            // called at the end of this same pass, unpauses and advances, so the next step runs on
            // the next call.
            if (world.scriptSteps[world.stepIndex].type == 0) {
                world.openDialog(world.scriptSteps[world.stepIndex].index);
            } else {
                // Type 12 does nothing and moves on within the same pass.
                if (world.scriptSteps[world.stepIndex].type == 12) {
                    world.paused = false;
                    world.stepIndex++;
                    continue;
                }
                // 对话
                if (world.scriptSteps[world.stepIndex].type == 1) {
                    world.talking = true;
                    // The condition reduces to flag 2 with player mode 0, and such a line is
                    // skipped entirely, so flag 2 marks lines that are not shown in mode 0.
                    if (world.scriptSteps[world.stepIndex].flag != 1 && world.scriptSteps[world.stepIndex].flag == 2
                            && world.game.player.mode == 0) {
                        world.stepIndex++;
                        world.paused = false;
                        continue;
                    }
                    // openDialog prepares the page that runStep(1) types out; curY is reset to 0
                    // here, and runStep(1) sets it to 20 when arg2 is below 5.
                    world.openDialog(world.scriptSteps[world.stepIndex].index);
                    world.battle.curY = 0;
                    // A line by the same speaker as the line before keeps curX at 0. A new speaker
                    // starts curX at 100, which runStep slides down by 35 per frame: 100, 65, 30,
                    // 0.
                    if (world.stepIndex != 0 && world.scriptSteps[world.stepIndex - 1].type == 1
                            && world.scriptSteps[world.stepIndex - 1].arg1 == world.scriptSteps[world.stepIndex].arg1) {
                        world.battle.curX = 0;
                    } else {
                        world.battle.curX = 100;
                    }
                    world.paused = true;
                    continue;
                }
                // For a group step, each slot's arg2/arg3 is the destination, and startPath gets
                // walker kind 0 for the player, 1 for an NPC and 2 for a monster, with its index.
                // curX and curY end up holding the last slot's destination. The step then pauses
                // at the bottom and runStep(2) waits for every walker.
                if (world.scriptSteps[world.stepIndex].type == 2) {
                    // A group step uses this slot plus the next count slots, count + 1 in all, so
                    // the script must hold that many rows from stepIndex.
                    for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                        world.battle.curX = world.scriptSteps[world.stepIndex + i].arg2;
                        world.battle.curY = world.scriptSteps[world.stepIndex + i].arg3;
                        // 997 always starts the walk from the player's position, 999 does so only in
                        // mode 0, and 998 only in mode 1. Other ids look up an NPC (targetKind 0) or a
                        // monster (targetKind 1) by arg1.
                        if (world.scriptSteps[world.stepIndex + i].arg1 == 997) {
                            world.startPath(world.game.player.posX, world.game.player.posY, world.battle.curX, world.battle.curY, 0, 0);
                        } else if (world.scriptSteps[world.stepIndex + i].arg1 == 999) {
                            if (world.game.player.mode == 0) {
                                world.startPath(world.game.player.posX, world.game.player.posY, world.battle.curX, world.battle.curY, 0, 0);
                            }
                        } else if (world.scriptSteps[world.stepIndex + i].arg1 == 998) {
                            if (world.game.player.mode == 1) {
                                world.startPath(world.game.player.posX, world.game.player.posY, world.battle.curX, world.battle.curY, 0, 0);
                            }
                        } else if (world.scriptSteps[world.stepIndex + i].targetKind == 0) {
                            short npc = GameWorld.findNpcIndex(world.scriptSteps[world.stepIndex + i].arg1);
                            world.startPath(world.npcs[npc].x, world.npcs[npc].y, world.battle.curX, world.battle.curY, 1, npc);
                        } else if (world.scriptSteps[world.stepIndex + i].targetKind == 1) {
                            short mob = world.findMobIndex(world.scriptSteps[world.stepIndex + i].arg1, 1);
                            world.startPath(world.monsters[mob].x, world.monsters[mob].y, world.battle.curX, world.battle.curY, 2, mob);
                        }
                    }
                } else if (world.scriptSteps[world.stepIndex].type == 3) {
                    // Type 3 sets the point that runStep(3) pans the camera to.
                    world.battle.curX = world.scriptSteps[world.stepIndex].arg2;
                    world.battle.curY = world.scriptSteps[world.stepIndex].arg3;
                } else if (world.scriptSteps[world.stepIndex].type == 4) {
                    // Type 4 starts an 18-frame wipe timed by runStep(4).
                    world.battle.overlay = 0;
                    // overlay 0 removes the black loading cover set at event start, so runStep's
                    // final overlay branches draw nothing over the wipe.
                    world.battle.waitFrames = 18;
                    world.battle.subStep = 0;
                } else {
                    if (world.scriptSteps[world.stepIndex].type == 5) {
                        // Type 5 stores its animation's end frame in curY. runStep(5) plays the
                        // animation from curX until the frame index matches.
                        if (world.scriptSteps[world.stepIndex].arg1 == 1) {
                            // With arg1 1 subStep is also reset; runStep(5) with arg1 1 ends the
                            // scene when this animation finishes, while other values advance to
                            // the next step.
                            world.battle.subStep = 0;
                            world.battle.curY = Engine.actionLength(world.dialogSprite, 1, 1);
                        } else {
                            world.battle.curY = Engine.actionLength(world.dialogSprite, 1, 0);
                        }
                        world.paused = true;
                        continue;
                    }
                    // 角色登场
                    if (world.scriptSteps[world.stepIndex].type == 7) {
                        // One actor is spawned per slot in the group. 997 places the player; 999
                        // places the player in mode 0 and the companion otherwise; 998 places the companion.
                        // Other ids are appended at the end of the NPC or monster list, so those
                        // arrays need spare room.
                        for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                            // kind records what a slot places: 0 for an NPC, a monster or no one,
                            // 1 for the player, 2 for the companion; the player and companion
                            // setup runs after the branches.
                            int kind = 0;
                            if (world.scriptSteps[world.stepIndex + i].arg1 == 999) {
                                kind = 2;
                                if (world.game.player.mode == 0) {
                                    world.reloadHeroSprite(0);
                                    kind = 1;
                                }
                            } else if (world.scriptSteps[world.stepIndex + i].arg1 == 998) {
                                kind = 2;
                            } else if (world.scriptSteps[world.stepIndex + i].arg1 == 997) {
                                // 997 reloads the hero sprite for the current mode, while 999 in
                                // mode 0 reloads the one for mode 0.
                                world.reloadHeroSprite(world.game.player.mode);
                                kind = 1;
                            } else if (world.scriptSteps[world.stepIndex + i].targetKind == 0) {
                                // A new NPC gets its id and position from the slot, an entrance
                                // state from flag2 (3 for 0, 19 otherwise), frame 0 and frameEnd
                                // 6, and npcCount grows by one.
                                world.npcs[world.counts.npcCount].id = world.scriptSteps[world.stepIndex + i].arg1;
                                world.npcs[world.counts.npcCount].x = world.scriptSteps[world.stepIndex + i].arg2;
                                world.npcs[world.counts.npcCount].y = world.scriptSteps[world.stepIndex + i].arg3;
                                if (world.scriptSteps[world.stepIndex + i].flag2 == 0) {
                                    world.npcs[world.counts.npcCount].state = 3;
                                } else {
                                    world.npcs[world.counts.npcCount].state = 19;
                                }
                                world.npcs[world.counts.npcCount].frame = 0;
                                world.npcs[world.counts.npcCount].frameEnd = 6;
                                world.counts.npcCount++;
                            } else if (world.scriptSteps[world.stepIndex + i].targetKind == 1) {
                                // The monster's sprite set is loaded only when that type's set has
                                // no images yet, so monsters of one type share the set in
                                // mobSprites.
                                world.monsters[world.counts.mobCount].type = world.scriptSteps[world.stepIndex + i].arg1;
                                world.monsters[world.counts.mobCount].sprite = world.mobTypes[world.monsters[world.counts.mobCount].type].spriteId;
                                if (world.mobSprites[world.monsters[world.counts.mobCount].type].imageCount == 0) {
                                    Engine.loadSprite(world.monsters[world.counts.mobCount].sprite,
                                            world.mobSprites[world.monsters[world.counts.mobCount].type]);
                                }
                                world.monsters[world.counts.mobCount].homeX = world.scriptSteps[world.stepIndex + i].arg2;
                                world.monsters[world.counts.mobCount].homeY = world.scriptSteps[world.stepIndex + i].arg3;
                                world.monsters[world.counts.mobCount].x = world.monsters[world.counts.mobCount].homeX;
                                world.monsters[world.counts.mobCount].y = world.monsters[world.counts.mobCount].homeY;
                                // flag 0 faces 4 and any other value faces 0. The same rule is
                                // used for the player and in runStep.
                                world.monsters[world.counts.mobCount].facing = world.scriptSteps[world.stepIndex + i].flag == 0 ? 4 : 0;
                                System.out.println("g_count.mob===================================" + world.counts.mobCount);
                                // addMob runs before and after attack and defense are cut to a
                                // third with integer division: attack 90 becomes 30 and defense 10
                                // becomes 3.
                                world.addMob(world.counts.mobCount);
                                world.monsters[world.counts.mobCount].attack = world.monsters[world.counts.mobCount].attack / 3;
                                world.monsters[world.counts.mobCount].defense = world.monsters[world.counts.mobCount].defense / 3;
                                if (world.scriptSteps[world.stepIndex + i].flag2 == 0) {
                                    world.monsters[world.counts.mobCount].state = 3;
                                } else {
                                    world.monsters[world.counts.mobCount].state = 19;
                                }
                                world.monsters[world.counts.mobCount].frameEnd = 6;
                                System.out.println("g_count.mob22222===================================" + world.counts.mobCount);
                                world.addMob(world.counts.mobCount);
                                world.counts.mobCount++;
                            }
                            // The player takes spawn and position from the slot; frameEnd 6 and
                            // state 3 or 19 by flag2 set up the entrance that runStep(7) waits
                            // for.
                            if (kind == 1) {
                                world.game.player.spawnX = world.scriptSteps[world.stepIndex + i].arg2;
                                world.game.player.spawnY = world.scriptSteps[world.stepIndex + i].arg3;
                                world.game.player.facing = world.scriptSteps[world.stepIndex + i].flag == 0 ? 4 : 0;
                                world.game.player.posX = world.game.player.spawnX;
                                world.game.player.posY = world.game.player.spawnY;
                                world.game.player.animFrame = 0;
                                world.game.player.frameEnd = 6;
                                if (world.scriptSteps[world.stepIndex + i].flag2 == 0) {
                                    world.game.player.state = 3;
                                } else {
                                    world.game.player.state = 19;
                                }
                            } else if (kind == 2) {
                                world.companion.homeX = world.scriptSteps[world.stepIndex + i].arg2;
                                world.companion.homeY = world.scriptSteps[world.stepIndex + i].arg3;
                                world.companion.x = world.companion.homeX;
                                world.companion.y = world.companion.homeY;
                                world.companion.frame = 0;
                                world.companion.frameEnd = 6;
                                if (world.scriptSteps[world.stepIndex + i].flag2 == 0) {
                                    world.companion.state = 3;
                                } else {
                                    world.companion.state = 19;
                                }
                            }
                        }
                        // With flag2 0 on the first slot, the whole group is passed over at once.
                        // Otherwise the script waits for runStep(7) to see every entrance
                        // animation finish.
                        if (world.scriptSteps[world.stepIndex].flag2 == 0) {
                            world.paused = false;
                            world.stepIndex += world.scriptSteps[world.stepIndex].count + 1;
                            continue;
                        }
                        world.paused = true;
                        continue;
                    }
                    if (world.scriptSteps[world.stepIndex].type == 8) {
                        // Type 8 arms count + 1 timers with frame 0 and end 20 and pauses;
                        // runStep(8) then checks them.
                        for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                            world.battle.frames[i] = 0;
                            world.battle.frameEnds[i] = 20;
                            world.paused = true;
                        }
                        continue;
                    }
                    // 播放动作
                    if (world.scriptSteps[world.stepIndex].type == 9) {
                        // For 999 the hero action arg3 sets frameEnd, and arg3 2 to 5 puts the
                        // player in state 9 with step arg3 - 1, so arg3 3 gives step 2. runStep(9)
                        // then counts completed passes until subStep matches flag.
                        if (world.scriptSteps[world.stepIndex].arg1 == 999) {
                            world.game.player.animFrame = 0;
                            world.battle.subStep = 0;
                            world.game.player.frameEnd = Engine.actionLength(world.heroSprite, world.scriptSteps[world.stepIndex].arg3, 4);
                            if (world.scriptSteps[world.stepIndex].arg3 >= 2 && world.scriptSteps[world.stepIndex].arg3 <= 5) {
                                world.game.player.state = 9;
                                world.game.player.step = world.scriptSteps[world.stepIndex].arg3 - 1;
                            }
                        } else if (world.scriptSteps[world.stepIndex].arg1 == 998) {
                            // For 998 arg3 2 to 4 gives state 9, and 11 or more gives state 10
                            // with step arg3 - 10 and zoomLock 1, which stops the scale shrink at
                            // the end of runScript. Step 1 also gets a cooldown of 18 per flag, so
                            // flag 2 gives 36.
                            world.game.player.animFrame = 0;
                            world.battle.subStep = 0;
                            if (world.scriptSteps[world.stepIndex].arg3 >= 2 && world.scriptSteps[world.stepIndex].arg3 <= 4) {
                                world.game.player.state = 9;
                                world.game.player.step = world.scriptSteps[world.stepIndex].arg3 - 1;
                            } else if (world.scriptSteps[world.stepIndex].arg3 >= 11) {
                                world.game.player.state = 10;
                                world.battle.zoomLock = 1;
                                world.game.player.step = world.scriptSteps[world.stepIndex].arg3 - 10;
                                if (world.game.player.step == 1) {
                                    world.game.player.cooldown = 18 * world.scriptSteps[world.stepIndex].flag;
                                }
                            }
                        } else if (world.scriptSteps[world.stepIndex].arg1 == 997) {
                            // The same mode 0 skip as for flag 2 dialog lines, tested on flag2
                            // here. For 997 frameEnd is taken from the hero sprite only in mode 0.
                            if (world.scriptSteps[world.stepIndex].flag2 != 1 && world.scriptSteps[world.stepIndex].flag2 == 2
                                    && world.game.player.mode == 0) {
                                world.stepIndex++;
                                world.paused = false;
                                continue;
                            }
                            world.game.player.animFrame = 0;
                            world.battle.subStep = 0;
                            if (world.game.player.mode == 0) {
                                world.game.player.frameEnd = Engine.actionLength(world.heroSprite, world.scriptSteps[world.stepIndex].arg3, 4);
                            }
                            if (world.scriptSteps[world.stepIndex].arg3 >= 2 && world.scriptSteps[world.stepIndex].arg3 <= 4) {
                                world.game.player.state = 9;
                                world.game.player.step = world.scriptSteps[world.stepIndex].arg3 - 1;
                            } else if (world.scriptSteps[world.stepIndex].arg3 >= 11) {
                                world.game.player.state = 10;
                                world.battle.zoomLock = 1;
                                world.game.player.step = world.scriptSteps[world.stepIndex].arg3 - 10;
                            }
                        } else if (world.scriptSteps[world.stepIndex].targetKind == 1) {
                            // For a monster, arg3 sets frameEnd from its type's sprite, arg3 2 to
                            // 6 puts it in state 9, and action keeps arg3.
                            short mob = world.findMobIndex(world.scriptSteps[world.stepIndex].arg1, 1);
                            world.monsters[mob].frameEnd = Engine.actionLength(world.mobSprites[world.monsters[mob].type],
                                    world.scriptSteps[world.stepIndex].arg3, 4);
                            if (world.scriptSteps[world.stepIndex].arg3 >= 2 && world.scriptSteps[world.stepIndex].arg3 <= 6) {
                                world.monsters[mob].state = 9;
                            }
                            world.monsters[mob].action = world.scriptSteps[world.stepIndex].arg3;
                        }
                        world.paused = true;
                        continue;
                    }
                    // 角色退场
                    if (world.scriptSteps[world.stepIndex].type == 10) {
                        // handled counts slots that matched a branch. When all count + 1 matched,
                        // a first-slot flag 0 skips the whole group at once, and any other flag
                        // pauses for runStep(10) to wait for the exit animations.
                        int handled = 0;
                        for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                            if (world.scriptSteps[world.stepIndex + i].arg1 == 997) {
                                // flag 0 removes the actor at once. Any other flag starts the exit
                                // animation in state 30 and waits for runStep(10).
                                if (world.scriptSteps[world.stepIndex + i].flag == 0) {
                                    // With flag 0 the hero sprite is released only in mode 0; in
                                    // other modes nothing is freed for this slot.
                                    if (world.game.player.mode == 0) {
                                        Engine.releaseSprite(world.heroSprite);
                                    }
                                } else {
                                    world.game.player.animFrame = 0;
                                    world.game.player.frameEnd = 6;
                                    world.game.player.state = 30;
                                }
                                handled++;
                            } else if (world.scriptSteps[world.stepIndex + i].arg1 == 999) {
                                if (world.scriptSteps[world.stepIndex + i].flag == 0) {
                                    if (world.game.player.mode == 0) {
                                        Engine.releaseSprite(world.heroSprite);
                                    }
                                } else if (world.game.player.mode == 0) {
                                    world.game.player.animFrame = 0;
                                    world.game.player.frameEnd = 6;
                                    world.game.player.state = 30;
                                }
                                handled++;
                            } else if (world.scriptSteps[world.stepIndex + i].arg1 == 998) {
                                // For 998 an exit animation starts only with a nonzero flag and a
                                // player mode other than 1; with flag 0 nothing changes for this
                                // slot.
                                if (world.scriptSteps[world.stepIndex + i].flag != 0 && world.game.player.mode != 1) {
                                    world.companion.frame = 0;
                                    world.companion.frameEnd = 6;
                                    world.companion.state = 30;
                                }
                                handled++;
                            } else if (world.scriptSteps[world.stepIndex + i].targetKind == 0) {
                                short npc = GameWorld.findNpcIndex(world.scriptSteps[world.stepIndex + i].arg1);
                                if (world.scriptSteps[world.stepIndex + i].flag == 0) {
                                    world.npcs[npc].state = 0;
                                } else {
                                    world.npcs[npc].frame = 0;
                                    world.npcs[npc].frameEnd = 6;
                                    world.npcs[npc].state = 30;
                                }
                                handled++;
                            } else if (world.scriptSteps[world.stepIndex + i].targetKind == 1) {
                                short mob = world.findMobIndex(world.scriptSteps[world.stepIndex + i].arg1, 1);
                                if (world.scriptSteps[world.stepIndex + i].flag == 0) {
                                    // Flag 0 releases mobSprites for the monster's type and sets
                                    // state 0 and frameEnd 0 at once, with no animation.
                                    Engine.releaseSprite(world.mobSprites[world.monsters[mob].type]);
                                    world.monsters[mob].state = 0;
                                    world.monsters[mob].frameEnd = 0;
                                } else {
                                    world.monsters[mob].frame = 0;
                                    world.monsters[mob].frameEnd = 6;
                                    world.monsters[mob].state = 30;
                                }
                                handled++;
                            }
                        }
                        if (handled == world.scriptSteps[world.stepIndex].count + 1) {
                            if (world.scriptSteps[world.stepIndex].flag == 0) {
                                world.paused = false;
                                world.stepIndex += world.scriptSteps[world.stepIndex].count + 1;
                                continue;
                            }
                            world.paused = true;
                        }
                        continue;
                    }
                    // 切换地图
                    if (world.scriptSteps[world.stepIndex].type == 6) {
                        // Type 6 changes map inside the loop: arg1 997 goes back to returnMap at
                        // the player's current position, and other ids go to map arg1 at
                        // arg2/arg3. The focus point and its target jump there together.
                        world.actionBar.mapId = world.scriptSteps[world.stepIndex].arg1;
                        if (world.actionBar.mapId == 997) {
                            world.actionBar.mapId = world.game.player.returnMap;
                            world.game.player.returnX = world.game.player.posX;
                            world.game.player.returnY = world.game.player.posY;
                        } else {
                            world.game.player.returnX = world.scriptSteps[world.stepIndex].arg2;
                            world.game.player.returnY = world.scriptSteps[world.stepIndex].arg3;
                        }
                        world.level.targetX = world.level.curX = world.game.player.returnX;
                        world.level.targetY = world.level.curY = world.game.player.returnY;
                        world.level.mapId = world.actionBar.mapId;
                        // resetMap with useStart runs only when at least one step follows; either
                        // way the loop continues straight to the next step on the same pass.
                        if (world.stepIndex + 1 < world.events[world.eventIndex].length) {
                            world.level.useStart = true;
                            world.resetMap();
                        }
                        world.paused = false;
                        world.stepIndex++;
                        continue;
                    }
                    if (world.scriptSteps[world.stepIndex].type == 13) {
                        // Type 13 waits arg2 frames, which runStep(13) counts down.
                        world.battle.waitTimer = world.scriptSteps[world.stepIndex].arg2;
                        // runStep(13) counts waitTimer down and advances when it reaches 0;
                        // waitParam keeps arg3 alongside it.
                        world.battle.waitParam = world.scriptSteps[world.stepIndex].arg3;
                    } else if (world.scriptSteps[world.stepIndex].type == 11) {
                        // Type 11 with arg1 0 shows notice index with viewDelay 8 and subStep 4
                        // and pauses; arg2 1 also grants arg3 exp.
                        world.battle.eventFlag = 0;
                        if (world.scriptSteps[world.stepIndex].arg1 == 0) {
                            world.showNotice(world.scriptSteps[world.stepIndex].index);
                            world.battle.viewDelay = 8;
                            world.battle.subStep = 4;
                            world.paused = true;
                            if (world.scriptSteps[world.stepIndex].arg2 == 1) {
                                world.game.player.exp += world.scriptSteps[world.stepIndex].arg3;
                            }
                            continue;
                        }
                        // With arg1 1, waitFrames is set by arg2: 75 for 1, and 0 for 2 to 4 and 6
                        // to 8. arg2 6 also teaches skill [0][1] and sets gameMenu.unlocked. arg2 5
                        // leaves waitFrames unchanged.
                        if (world.scriptSteps[world.stepIndex].arg1 == 1) {
                            world.showNotice(world.scriptSteps[world.stepIndex].index);
                            world.battle.viewDelay = 4;
                            world.battle.subStep = 4;
                            if (world.scriptSteps[world.stepIndex].arg2 == 1) {
                                world.battle.waitFrames = 75;
                            } else if (world.scriptSteps[world.stepIndex].arg2 == 2) {
                                world.battle.waitFrames = 0;
                            } else if (world.scriptSteps[world.stepIndex].arg2 == 3) {
                                world.battle.waitFrames = 0;
                                world.battle.cooldownB = 0;
                            } else if (world.scriptSteps[world.stepIndex].arg2 == 4) {
                                world.battle.waitFrames = 0;
                            } else if (world.scriptSteps[world.stepIndex].arg2 != 5) {
                                if (world.scriptSteps[world.stepIndex].arg2 == 6) {
                                    world.game.player.skills[0][1].level = 1;
                                    world.battle.waitFrames = 0;
                                    world.gameMenu.unlocked = 1;
                                } else if (world.scriptSteps[world.stepIndex].arg2 == 7) {
                                    world.battle.waitFrames = 0;
                                } else if (world.scriptSteps[world.stepIndex].arg2 == 8) {
                                    world.game.player.animFrame = 0;
                                    world.battle.waitFrames = 0;
                                    world.battle.curX = 0;
                                }
                            }
                            world.paused = true;
                        }
                        continue;
                    }
                }
            }
            world.paused = true;
        }
        // After the loop stepIndex may equal the event length, and scriptSteps[stepIndex] is then
        // the entry after the last step. scriptSteps must hold at least length + 1 entries for this
        // lookup, and runStep checks stepIndex against the length before using the type.
        Engine.gameLogic.runStep(world.scriptSteps[world.stepIndex].type);
        // zoomLock 1 from a type 9 step holds the scale; otherwise it eases back by 10 per frame
        // toward 100.
        if (Engine.screen.scale > 100 && Engine.world.battle.zoomLock != 1) {
            Engine.screen.scale -= 10;
        }
    }

    /** 提示信息界面 */
    static void drawMessage() {
        // The current message box is drawn each frame with its optional softkey icons;
        // messageTimer counts down, and at 0 or below the scene returns through popStack(true).
        GameWorld world = Engine.world;
        world.drawTextBox(world.messages[world.messageId]);
        if (world.messageConfirm) {
            // The confirm icon sits at x 2 and the back icon at screenWidth - 37, both 15 above
            // the bottom, the same spot drawGameMenu uses for its back icon.
            Engine.drawImage(world.confirmSoftkey, 2, Engine.screenHeight - 15, Engine.screen.graphics);
        }
        if (world.messageBack) {
            Engine.drawImage(world.backSoftkey, Engine.screenWidth - 37, Engine.screenHeight - 15, Engine.screen.graphics);
        }
        // The message stays 25 frames, then the scene it opened over comes back.
        if (--world.messageTimer <= 0) {
            world.game.scene = world.game.popStack(true);
        }
    }

    /** 菜单界面的绘制与切换 */
    static void drawGameMenu() {
        // Mode -2 plays the menu's opening animation and switches to mode -1 when it ends; mode -1
        // draws one of three pages; the back icon is drawn in every mode.
        GameWorld world = Engine.world;
        if (world.gameMenu.mode == -2) {
            // Outside scene 28 the game view is drawn first so the menu opens over it; in scene 28
            // it is not redrawn here.
            if (world.game.scene != 28) {
                GameWorld.drawView();
            }
            // frame is raised to at least 6 before drawing, so the opening starts from that value.
            if (world.gameMenu.frame < 6) {
                world.gameMenu.frame = 6;
            }
            Engine.drawSprite(world.menuFrameSprite, Engine.screen.centerX, Engine.screen.centerY, 1, 0, 0, Engine.screen.graphics);
            Engine.drawSprite(world.menuFrameSprite, Engine.screen.centerX, Engine.screen.centerY, 1, 0, 1, Engine.screen.graphics);
            Engine.drawSprite(world.menuFrameSprite, Engine.screen.centerX, Engine.screen.centerY, 2, 0, 0, Engine.screen.graphics);
            Engine.drawSprite(world.menuFrameSprite, Engine.screen.centerX, Engine.screen.centerY, 3, 0, 0, Engine.screen.graphics);
            Engine.drawSprite(world.menuFrameSprite, Engine.screen.centerX, Engine.screen.centerY, 4, 0, 0, Engine.screen.graphics);
            Engine.drawSprite(world.menuFrameSprite, Engine.screen.centerX, Engine.screen.centerY, 5, 0, 0, Engine.screen.graphics);
            Engine.drawSprite(world.menuFrameSprite, Engine.screen.centerX, Engine.screen.centerY, 6, 0, 0, Engine.screen.graphics);
            // When the frame index reaches frameEnd, sprite 10 is loaded into menuWidgetSprite,
            // mode becomes -1 and frame resets, so the pages below draw from the next call.
            if (Engine.frameIndex(world.gameMenu.frame) == world.gameMenu.frameEnd) {
                Engine.loadSprite(10, world.menuWidgetSprite);
                world.gameMenu.mode = -1;
                world.gameMenu.frame = 0;
            }
        } else if (world.gameMenu.mode == -1) {
            // Page 0 draws stats, 1 the task panel and 2 the main menu; any other page draws only
            // the back icon.
            switch (world.gameMenu.page) {
                case 0:
                    world.drawStats();
                    break;
                case 1:
                    // Pages 1 and 2 load their button sprite only while its imageCount is 0.
                    if (world.taskPanelSprite.imageCount == 0) {
                        Engine.loadSprite(7, world.taskPanelSprite);
                    }
                    world.drawTaskPanel();
                    break;
                case 2:
                    if (world.menuPanelSprite.imageCount == 0) {
                        Engine.loadSprite(8, world.menuPanelSprite);
                    }
                    world.drawMainMenu();
                    break;
                default:
                    break;
            }
        }
        // 右下角返回图标
        Engine.drawImage(Engine.world.backIcon, Engine.screenWidth - 37, Engine.screenHeight - 15, Engine.screen.graphics);
    }

    /** 执行并绘制当前脚本步骤（按步骤类型） */
    final void runStep(int index) {
        // runStep does the per-frame part of the current step, picked by the index runScript
        // passes, which is the step's type: it draws, polls the actors, and when the step is done
        // clears paused and moves stepIndex on, so runScript's loop resumes on its next call. A
        // full-screen overlay is drawn last.
        GameWorld world = Engine.world;
        // Once stepIndex passes the last step the event is marked done, so the scan in
        // updatePlay never starts it again.
        if (world.stepIndex >= world.events[world.eventIndex].length) {
            // 脚本结束：标记事件已完成
            world.game.player.eventDone[world.eventIndex] = true;
            // endEvent is given the current scene.
            world.endEvent(world.game.scene);
        } else if (index == 14) {
            // Index 14 draws the loading screen: the text once in grey one pixel down and right,
            // then in white, which gives it a shadow. waitFrames counts down first, and the block
            // below runs when it reaches 0.
            Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
            Engine.setColor(80, 80, 80);
            Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
            Engine.setColor(255, 255, 255);
            Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
            if (world.battle.waitFrames > 0) {
                world.battle.waitFrames--;
            }

            if (world.battle.waitFrames == 0) {
                // This reads the step before stepIndex, so stepIndex must be at least 1 when the
                // loading screen finishes.
                if (world.scriptSteps[world.stepIndex - 1].type == 6) {
                    world.actionBar.mapId = world.scriptSteps[world.stepIndex - 1].arg1;
                    if (world.actionBar.mapId == 997) {
                        world.actionBar.mapId = world.game.player.returnMap;
                        world.game.player.returnX = world.game.player.posX;
                        world.game.player.returnY = world.game.player.posY;
                    } else {
                        world.game.player.returnX = world.scriptSteps[world.stepIndex - 1].arg2;
                        world.game.player.returnY = world.scriptSteps[world.stepIndex - 1].arg3 + 100;
                    }
                } else if (world.game.player.mode == 0 && world.heroSprite.imageCount == 0) {
                    world.reloadHeroSprite(world.game.player.mode);
                }

                // Events 0 and 2 give the first skill slot skill 1 at level 1 and mark skill
                // [0][1] learned at level 1.
                if (world.eventIndex == 0 || world.eventIndex == 2) {
                    // 给予初始技能
                    world.game.player.skillSlots[0].skillId = 1;
                    world.game.player.skillSlots[0].kind = 0;
                    world.game.player.skillSlots[0].exp = 0;
                    world.game.player.skillSlots[0].level = 1;
                    world.game.player.skillSlots[0].enabled = 1;
                    world.game.player.skills[0][1].level = 1;
                    world.game.player.skills[0][1].learned = 1;
                }
                // The event's length drops by one and stepIndex is set to it. The recursive
                // runStep(14) therefore lands in the first branch (stepIndex >= length), which
                // marks the event done and starts the transition, so the recursion goes only one
                // level deep.
                world.events[world.eventIndex].length--;
                world.stepIndex = world.events[world.eventIndex].length;
                world.game.player.eventDone[world.eventIndex] = true;
                runStep(14);
            }
        } else if (index == 0) {
            // Index 0 ends a type 0 step on the same pass that opened its dialog.
            world.paused = false;
            world.stepIndex++;
        } else if (index == 1) {
            // 对话框
            world.talking = true;
            // Index 1 draws the dialog box, the typed text and the speaker name, focuses the
            // camera on the speaker, and advances the typewriter. This branch does not change
            // stepIndex or paused.
            if (world.scriptSteps[world.stepIndex].arg2 < 5) {
                if (world.scriptSteps[world.stepIndex].arg1 == 997) {
                    world.battle.curY = 20;
                } else if (world.scriptSteps[world.stepIndex].arg1 == 999) {
                    if (world.game.player.mode == 0) {
                        world.battle.curY = 20;
                    } else {
                        world.battle.curY = 20;
                    }
                } else if (world.scriptSteps[world.stepIndex].arg1 == 998) {
                    world.battle.curY = 20;
                } else if (world.scriptSteps[world.stepIndex].targetKind == 0) {
                    world.battle.curY = 20;
                } else if (world.scriptSteps[world.stepIndex].targetKind == 1) {
                    world.battle.curY = 20;
                }
            }

            // Text starts 8 pixels from the left edge at y1 + 7, and the second line is 16 below
            // it.
            final int x = 8;

            int y1;
            // Ids 997 and above, NPC ids 0 and 38, and monster id 71 draw the box at centerY + 70.
            // Other speakers draw it at y 20.
            if (world.scriptSteps[world.stepIndex].arg1 >= 997) {
                y1 = Engine.screen.centerY + 70;
                Engine.drawSprite(world.dialogSprite, Engine.screen.centerX, y1, 0, 0, 0, Engine.screen.graphics);
                Engine.drawSprite(world.dialogSprite, Engine.screen.centerX + 48, y1 - 17, 0, 0, 1, Engine.screen.graphics);
            } else if (world.scriptSteps[world.stepIndex].targetKind == 0
                    && (world.scriptSteps[world.stepIndex].arg1 == 0 || world.scriptSteps[world.stepIndex].arg1 == 38)) {
                y1 = Engine.screen.centerY + 70;
                Engine.drawSprite(world.dialogSprite, Engine.screen.centerX, y1, 0, 0, 0, Engine.screen.graphics);
                Engine.drawSprite(world.dialogSprite, 2, y1 - 17, 0, 0, 1, Engine.screen.graphics);
            } else if (world.scriptSteps[world.stepIndex].targetKind == 1 && world.scriptSteps[world.stepIndex].arg1 == 71) {
                y1 = Engine.screen.centerY + 70;
                Engine.drawSprite(world.dialogSprite, Engine.screen.centerX, y1, 0, 0, 0, Engine.screen.graphics);
                Engine.drawSprite(world.dialogSprite, 2, y1 - 17, 0, 0, 1, Engine.screen.graphics);
            } else {
                y1 = 20;
                Engine.drawSprite(world.dialogSprite, Engine.screen.centerX, 20, 0, 0, 0, Engine.screen.graphics);
                Engine.drawSprite(world.dialogSprite, 2, 60, 0, 0, 1, Engine.screen.graphics);
            }

            // 每行偏移 16 像素
            int lineHeight = 16;
            final DialoguePageState page = world.dialogPage;

            // The text is drawn only while stepIndex is inside the script.
            if (world.stepIndex < world.events[world.eventIndex].length) {
                // 文本内容
                Engine.setColor(255, 255, 255);
                int textY = y1 + 7;
                // phase 0 types the current line; phase 1 shows it whole and types the next; phase
                // 2 shows both in full. chars is how many characters of the line being typed are
                // shown.
                if (page.phase == 0) {
                    Engine.drawString(page.lines[page.line].substring(0, page.chars), x, textY, 1, Engine.screen.graphics);
                } else if (page.phase == 1) {
                    Engine.drawString(page.lines[page.line], x, textY, 1, Engine.screen.graphics);
                    if (page.line + 1 < page.lineCount) {
                        Engine.drawString(page.lines[page.line + 1].substring(0, page.chars), x, textY + lineHeight, 1, Engine.screen.graphics);
                    }
                } else {
                    Engine.drawString(page.lines[page.line], x, textY, 1, Engine.screen.graphics);
                    if (page.line + 1 < page.lineCount) {
                        Engine.drawString(page.lines[page.line + 1], x, textY + lineHeight, 1, Engine.screen.graphics);
                    }
                }
            }

            // 说话者名字与镜头聚焦
            if (world.scriptSteps[world.stepIndex].arg1 == 997) {
                if (world.game.player.mode == 0) {
                    Engine.drawString("罗特", Engine.screen.centerX + 83, y1 - 14, 2, Engine.screen.graphics);
                }
                if (world.scriptSteps[world.stepIndex].arg3 == 0) {
                    world.setFocus(world.game.player.posX, world.game.player.posY, 14);
                }
            } else if (world.scriptSteps[world.stepIndex].arg1 == 999) {
                Engine.drawString("罗特", Engine.screen.centerX + 83, y1 - 14, 2, Engine.screen.graphics);
                if (world.game.player.mode == 0) {
                    if (world.scriptSteps[world.stepIndex].arg3 == 0) {
                        world.setFocus(world.game.player.posX, world.game.player.posY, 14);
                    }
                } else if (world.scriptSteps[world.stepIndex].arg3 == 0) {
                    world.setFocus(world.companion.x, world.companion.y, 14);
                }
            } else if (world.scriptSteps[world.stepIndex].targetKind == 0) {
                short npc = GameWorld.findNpcIndex(world.scriptSteps[world.stepIndex].arg1);
                // NPC ids 0 and 38 use the lower box, so their name goes above it at y1 - 14;
                // other NPCs use the box at y 20 and put the name below at y1 + 43. Monster 71
                // follows the same rule below.
                if (world.scriptSteps[world.stepIndex].arg1 != 0 && world.scriptSteps[world.stepIndex].arg1 != 38) {
                    Engine.drawString(world.npcNames[world.scriptSteps[world.stepIndex].arg1], 37, y1 + 43, 2, Engine.screen.graphics);
                } else {
                    Engine.drawString(world.npcNames[world.scriptSteps[world.stepIndex].arg1], 37, y1 - 14, 2, Engine.screen.graphics);
                }
                if (world.scriptSteps[world.stepIndex].arg3 == 0) {
                    world.setFocus(world.npcs[npc].x, world.npcs[npc].y, 14);
                }
            } else if (world.scriptSteps[world.stepIndex].targetKind == 1) {
                short mob = world.findMobIndex(world.scriptSteps[world.stepIndex].arg1, 1);
                if (world.scriptSteps[world.stepIndex].arg1 == 71) {
                    Engine.drawString(world.monsters[mob].name, 37, y1 - 14, 2, Engine.screen.graphics);
                } else {
                    Engine.drawString(world.monsters[mob].name, 37, y1 + 43, 2, Engine.screen.graphics);
                }
                if (world.scriptSteps[world.stepIndex].arg3 == 0) {
                    world.setFocus(world.monsters[mob].x, world.monsters[mob].y, 14);
                }
            }

            // 打字效果：每帧最多吐两个字
            if (world.dialogPage.chars < world.dialogPage.lines[world.dialogPage.line + world.dialogPage.phase].length()) {
                world.dialogPage.chars += 1;
            }
            if (world.dialogPage.chars < world.dialogPage.lines[world.dialogPage.line + world.dialogPage.phase].length()) {
                world.dialogPage.chars += 1;
            }

            if (world.dialogPage.chars >= world.dialogPage.lines[world.dialogPage.line + world.dialogPage.phase].length()) {
                world.dialogPage.chars = 0;
                // phase stops at 2. When phase becomes 1 and line + 1 equals lineCount, there is
                // no next line, so phase goes straight to 2 on the same frame.
                if (world.dialogPage.phase < 2) {
                    world.dialogPage.phase += 1;
                }
                if (world.dialogPage.phase == 1 && world.dialogPage.line + 1 == world.dialogPage.lineCount) {
                    world.dialogPage.phase += 1;
                }
            }
            if (world.battle.curX > 0) {
                world.battle.curX -= 35;
                if (world.battle.curX < 0) {
                    world.battle.curX = 0;
                }
            }
        } else if (index == 2) {
            // 角色移动到位
            int doneCount = 0;
            // Index 2 walks every slot in the group each frame. flag2 sets the walking speed: 0
            // gives 6, 1 gives 10 and anything else 14, and the same value is the camera speed.
            for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                int timer;
                if (world.scriptSteps[world.stepIndex + i].flag2 == 0) {
                    timer = 6;
                } else if (world.scriptSteps[world.stepIndex + i].flag2 == 1) {
                    timer = 10;
                } else {
                    timer = 14;
                }

                int type = 0;
                if (world.scriptSteps[world.stepIndex + i].arg1 == 999) {
                    type = 2;
                    if (world.game.player.mode == 0) {
                        type = 1;
                    }
                } else if (world.scriptSteps[world.stepIndex + i].arg1 == 997) {
                    type = 1;
                } else if (world.scriptSteps[world.stepIndex + i].targetKind == 0) {
                    short npc = GameWorld.findNpcIndex(world.scriptSteps[world.stepIndex + i].arg1);
                    // A walker still in state 7 takes another step; any other state counts as
                    // arrived, and an arrived NPC is set to state 3.
                    if (world.npcs[npc].state == 7) {
                        walkNpcPath(1, npc, timer);
                    } else {
                        world.npcs[npc].state = 3;
                        doneCount += 1;
                    }
                    // The camera follows the group's first slot, which is looked up again on every
                    // pass.
                    short first = GameWorld.findNpcIndex(world.scriptSteps[world.stepIndex].arg1);
                    if (i == 0) {
                        world.setFocus(world.npcs[first].x, world.npcs[first].y, timer);
                    }
                } else if (world.scriptSteps[world.stepIndex + i].targetKind == 1) {
                    short mob = world.findMobIndex(world.scriptSteps[world.stepIndex + i].arg1, 1);
                    if (world.monsters[mob].state == 7) {
                        MonsterLogic.walkMobPath(mob, timer);
                    } else {
                        // An arrived monster turns by flag: 0 faces 4, anything else faces 0.
                        world.monsters[mob].facing = world.scriptSteps[world.stepIndex + i].flag == 0 ? 4 : 0;
                        doneCount += 1;
                    }
                    short first = world.findMobIndex(world.scriptSteps[world.stepIndex].arg1, 1);
                    if (i == 0) {
                        world.setFocus(world.monsters[first].x, world.monsters[first].y, timer);
                    }
                }
                if (type == 1) {
                    if (world.game.player.state == 7) {
                        Engine.monsterLogic.walkHeroPath(timer);
                    } else {
                        world.game.player.facing = world.scriptSteps[world.stepIndex + i].flag == 0 ? 4 : 0;
                        doneCount += 1;
                    }
                    if (i == 0) {
                        world.setFocus(world.game.player.posX, world.game.player.posY, timer);
                    }
                } else if (type == 2) {
                    if (world.companion.state == 7) {
                        walkNpcPath(0, 0, timer);
                    } else {
                        doneCount += 1;
                    }
                    if (i == 0) {
                        world.setFocus(world.companion.x, world.companion.y, timer);
                    }
                }
                // The finish test sits inside the loop, but doneCount can only reach count + 1
                // after the last slot, so the group advances as one once every walker has arrived.
                if (doneCount == world.scriptSteps[world.stepIndex].count + 1) {
                    world.stepIndex += world.scriptSteps[world.stepIndex].count + 1;
                    world.paused = false;
                }
            }
        } else if (index == 3) {
            // Index 3 pans to the point a type 3 step stored in curX/curY at speed 8 and advances
            // once the focus point equals its target on both axes.
            world.setFocus(world.battle.curX, world.battle.curY, 8);
            if (world.level.targetX == world.level.curX && world.level.targetY == world.level.curY) {
                world.paused = false;
                world.stepIndex += 1;
            }
        } else if (index == 13) {
            // The zero test runs before the decrement, so a wait of N takes N + 1 calls: arg2 2
            // reads 2, then 1, then 0, and advances on the third.
            if (world.battle.waitTimer == 0) {
                world.paused = false;
                world.stepIndex++;
            }
            if (world.battle.waitTimer > 0) {
                world.battle.waitTimer--;
            }
        } else if (index == 4) {
            // 遮罩过渡
            if (world.scriptSteps[world.stepIndex].arg1 == 0) {
                // arg1 0 runs drawWipeIn with progress 24 - waitFrames. From the 18 frames a type
                // 4 step sets, progress runs 6, 7 and on up to 23, after which waitFrames reaches
                // 0.
                if (world.battle.waitFrames <= 24) {
                    Engine.drawWipeIn(24 - world.battle.waitFrames, Engine.screen.graphics);
                } else {
                    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
                }
            } else if (world.scriptSteps[world.stepIndex].arg1 == 1) {
                // arg1 1 shows the loading screen both at and above 8 frames and below 8.
                if (world.battle.waitFrames >= 8) {
                    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
                    Engine.setColor(80, 80, 80);
                    Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
                    Engine.setColor(255, 255, 255);
                    Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
                } else {
                    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
                    Engine.setColor(80, 80, 80);
                    Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
                    Engine.setColor(255, 255, 255);
                    Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
                }
            } else if (world.scriptSteps[world.stepIndex].arg1 == 2) {
                // arg1 2 with subStep 0 shows the loading screen; once subStep is 1 it fills the
                // screen black for 24 frames or fewer.
                if (world.battle.subStep == 0) {
                    if (world.battle.waitFrames >= 8) {
                        Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
                        Engine.setColor(80, 80, 80);
                        Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
                        Engine.setColor(255, 255, 255);
                        Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
                    } else {
                        Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
                        Engine.setColor(80, 80, 80);
                        Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
                        Engine.setColor(255, 255, 255);
                        Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
                    }
                } else if (world.battle.waitFrames <= 24) {
                    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
                } else {
                    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
                    Engine.setColor(80, 80, 80);
                    Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
                    Engine.setColor(255, 255, 255);
                    Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
                }
            } else if (world.scriptSteps[world.stepIndex].arg1 == 3) {
                // arg1 3 runs drawWipe with progress 24 - waitFrames; above 24 waiting frames it
                // fills with 0xFFFF and shows the loading text.
                if (world.battle.waitFrames <= 24) {
                    Engine.drawWipe(24 - world.battle.waitFrames, Engine.screen.graphics);
                } else {
                    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0xFFFF, Engine.screen.graphics);
                    Engine.setColor(80, 80, 80);
                    Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
                    Engine.setColor(255, 255, 255);
                    Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
                }
            } else if (world.scriptSteps[world.stepIndex].arg1 == 4) {
                // arg1 4 runs drawWipe with waitFrames - 8, so from 18 the value goes 10 down to 0
                // and stays at 0 for the last frames.
                if (world.battle.waitFrames >= 8) {
                    Engine.drawWipe(world.battle.waitFrames - 8, Engine.screen.graphics);
                } else {
                    Engine.drawWipe(0, Engine.screen.graphics);
                }
            }

            if (world.battle.waitFrames > 0) {
                world.battle.waitFrames--;
            }
            // At 0, arg1 2 runs two passes: the first sets subStep 1 and refills 18 frames, the
            // second advances, so it lasts 36 frames. Other values advance after one pass; arg1 1
            // leaves overlay 1, the loading cover, and arg1 4 leaves overlay 2.
            if (world.battle.waitFrames == 0) {
                if (world.scriptSteps[world.stepIndex].arg1 > 1 && world.scriptSteps[world.stepIndex].arg1 <= 2) {
                    if (world.scriptSteps[world.stepIndex].arg1 == 2) {
                        if (world.battle.subStep == 1) {
                            world.paused = false;
                            world.stepIndex += 1;
                            world.battle.subStep = 0;
                        } else {
                            world.battle.subStep = 1;
                            world.battle.waitFrames = 18;
                        }
                    }
                } else {
                    if (world.scriptSteps[world.stepIndex].arg1 == 1) {
                        world.battle.overlay = 1;
                    } else if (world.scriptSteps[world.stepIndex].arg1 == 4) {
                        world.battle.overlay = 2;
                    }
                    world.paused = false;
                    world.stepIndex += 1;
                    world.battle.subStep = 0;
                }
            }
        } else if (index == 7) {
            // 等待登场动画结束
            int doneCount = 0;
            // Index 7 waits for entrance animations: a slot whose frame index equals its frameEnd
            // returns to state 3 with frame and frameEnd cleared, and the player and monsters also
            // turn by flag.
            for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                int type = 0;
                if (world.scriptSteps[world.stepIndex + i].arg1 == 999) {
                    type = 2;
                    if (world.game.player.mode == 0) {
                        type = 1;
                    }
                } else if (world.scriptSteps[world.stepIndex + i].arg1 == 997) {
                    type = 1;
                } else if (world.scriptSteps[world.stepIndex + i].targetKind == 0) {
                    short npc = GameWorld.findNpcIndex(world.scriptSteps[world.stepIndex + i].arg1);
                    if (Engine.frameIndex(world.npcs[npc].frame) == world.npcs[npc].frameEnd) {
                        world.npcs[npc].state = 3;
                        world.npcs[npc].frame = 0;
                        world.npcs[npc].frameEnd = 0;
                        doneCount += 1;
                    }
                } else if (world.scriptSteps[world.stepIndex + i].targetKind == 1) {
                    short mob = world.findMobIndex(world.scriptSteps[world.stepIndex + i].arg1, 0);
                    if (Engine.frameIndex(world.monsters[mob].frame) == world.monsters[mob].frameEnd) {
                        world.monsters[mob].state = 3;
                        world.monsters[mob].frame = 0;
                        world.monsters[mob].frameEnd = 0;
                        world.monsters[mob].facing = world.scriptSteps[world.stepIndex + i].flag == 0 ? 4 : 0;
                        doneCount += 1;
                    }
                }
                if (type == 1) {
                    if (Engine.frameIndex(world.game.player.animFrame) == world.game.player.frameEnd) {
                        world.game.player.state = 3;
                        world.game.player.animFrame = 0;
                        world.game.player.frameEnd = 0;
                        world.game.player.facing = world.scriptSteps[world.stepIndex + i].flag == 0 ? 4 : 0;
                        doneCount += 1;
                    }
                } else if (type == 2) {
                    if (Engine.frameIndex(world.companion.frame) == world.companion.frameEnd) {
                        world.companion.state = 3;
                        world.companion.frame = 0;
                        world.companion.frameEnd = 0;
                        doneCount += 1;
                    }
                }
                if (doneCount == world.scriptSteps[world.stepIndex].count + 1) {
                    world.stepIndex += world.scriptSteps[world.stepIndex].count + 1;
                    world.paused = false;
                }
            }
        } else if (index == 8) {
            int doneCount = 0;
            // Index 8 sets each slot's frame to 20 and counts a slot when frameIndex of that value
            // equals the frameEnd of 20 set by the type 8 step.
            for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                world.battle.frames[i] = 20;
                if (Engine.frameIndex(world.battle.frames[i]) == world.battle.frameEnds[i]) {
                    doneCount += 1;
                }
                if (doneCount == world.scriptSteps[world.stepIndex].count + 1) {
                    world.paused = false;
                    world.stepIndex += world.scriptSteps[world.stepIndex].count + 1;
                }
            }
        } else if (index == 5) {
            // Index 5 plays the dialog sprite's action 1 from curX and stores the advanced frame
            // back in curX until its index reaches the end kept in curY. With arg1 1 it then
            // returns to scene 25, releases the sprite and empties the monster and NPC lists,
            // returning before the overlay drawing.
            if (world.scriptSteps[world.stepIndex].arg1 == 1) {
                world.battle.curX = Engine.animateFrame(world.dialogSprite, Engine.screen.centerX, Engine.screen.centerY, 1, 1,
                        world.battle.curX, Engine.screen.graphics);
                if (Engine.frameIndex(world.battle.curX) == world.battle.curY) {
                    world.battle.subStep = 0;
                    world.game.scene = 25;
                    Engine.releaseSprite(world.dialogSprite);
                    world.counts.mobCount = 0;
                    world.counts.npcCount = 0;
                    return;
                }
            } else {
                world.battle.curX = Engine.animateFrame(world.dialogSprite, Engine.screen.centerX, Engine.screen.centerY, 1, 0,
                        world.battle.curX, Engine.screen.graphics);
                // Other arg1 values advance to the next step with subStep 1.
                if (Engine.frameIndex(world.battle.curX) == world.battle.curY) {
                    world.stepIndex = world.stepIndex + 1;
                    world.paused = false;
                    world.battle.subStep = 1;
                }
            }
        } else if (index == 6) {
            // Index 6 only draws the loading screen and leaves stepIndex and paused unchanged.
            Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
            Engine.setColor(80, 80, 80);
            Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
            Engine.setColor(255, 255, 255);
            Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
        } else if (index == 9) {
            // 等待动作播放指定次数
            if (world.scriptSteps[world.stepIndex].arg1 == 997) {
                // Index 9 counts completed passes of the action in subStep; when subStep equals
                // flag the actor returns to state 3 with frame data cleared and the script
                // advances, so flag 2 means two passes. For 997 nothing happens outside mode 0,
                // and the actor update runs even on the finishing frame.
                if (world.game.player.mode == 0) {
                    if (Engine.frameIndex(world.game.player.animFrame) == world.game.player.frameEnd) {
                        world.battle.subStep = world.battle.subStep + 1;
                    }
                    if (world.battle.subStep == world.scriptSteps[world.stepIndex].flag) {
                        world.battle.subStep = 0;
                        world.stepIndex = world.stepIndex + 1;
                        world.paused = false;
                        world.game.player.frameEnd = 0;
                        world.game.player.animFrame = 0;
                        world.game.player.state = 3;
                    }
                    Engine.actorLogic.update();
                    world.setFocus(world.game.player.posX, world.game.player.posY, 18);
                }
            } else if (world.scriptSteps[world.stepIndex].arg1 == 999) {
                if (Engine.frameIndex(world.game.player.animFrame) == world.game.player.frameEnd) {
                    world.battle.subStep = world.battle.subStep + 1;
                }
                if (world.battle.subStep == world.scriptSteps[world.stepIndex].flag) {
                    world.battle.subStep = 0;
                    world.stepIndex = world.stepIndex + 1;
                    world.paused = false;
                    world.game.player.frameEnd = 0;
                    world.game.player.animFrame = 0;
                    world.game.player.state = 3;
                } else {
                    // For 999 actorLogic.update runs only on frames that do not finish the step.
                    Engine.actorLogic.update();
                }
                world.setFocus(world.game.player.posX, world.game.player.posY, 18);
            } else if (world.scriptSteps[world.stepIndex].targetKind == 1) {
                short mob = world.findMobIndex(world.scriptSteps[world.stepIndex].arg1, 1);
                if (Engine.frameIndex(world.monsters[mob].frame) == world.monsters[mob].frameEnd) {
                    world.battle.subStep = world.battle.subStep + 1;
                }
                if (world.battle.subStep == world.scriptSteps[world.stepIndex].flag) {
                    world.battle.subStep = 0;
                    world.stepIndex = world.stepIndex + 1;
                    world.paused = false;
                    world.monsters[mob].frameEnd = 0;
                    world.monsters[mob].frame = 0;
                    world.monsters[mob].state = 3;
                }
                // The camera follows the acting monster at speed 18.
                world.setFocus(world.monsters[mob].x, world.monsters[mob].y, 18);
            }
        } else if (index == 10) {
            // 等待退场动画结束
            int doneCount = 0;
            // Index 10 waits for exit animations: at the end an NPC or monster goes to state 0,
            // the monster's type sprite set is released, and the player or companion goes to state
            // 0 with frame data cleared.
            for (int i = 0; i < world.scriptSteps[world.stepIndex].count + 1; i++) {
                int type = 0;
                if (world.scriptSteps[world.stepIndex + i].arg1 == 999) {
                    type = 2;
                    if (world.game.player.mode == 0) {
                        type = 1;
                    }
                } else if (world.scriptSteps[world.stepIndex + i].arg1 == 997) {
                    type = 1;
                } else if (world.scriptSteps[world.stepIndex + i].targetKind == 0) {
                    short npc = GameWorld.findNpcIndex(world.scriptSteps[world.stepIndex + i].arg1);
                    if (Engine.frameIndex(world.npcs[npc].frame) == world.npcs[npc].frameEnd) {
                        world.npcs[npc].state = 0;
                        doneCount += 1;
                    }
                } else if (world.scriptSteps[world.stepIndex + i].targetKind == 1) {
                    short mob = world.findMobIndex(world.scriptSteps[world.stepIndex + i].arg1, 0);
                    if (Engine.frameIndex(world.monsters[mob].frame) == world.monsters[mob].frameEnd) {
                        world.monsters[mob].state = 0;
                        Engine.releaseSprite(world.mobSprites[world.monsters[mob].type]);
                        doneCount += 1;
                    }
                }
                if (type == 1) {
                    if (Engine.frameIndex(world.game.player.animFrame) == world.game.player.frameEnd) {
                        world.game.player.state = 0;
                        world.game.player.animFrame = 0;
                        world.game.player.frameEnd = 0;
                        doneCount += 1;
                    }
                } else if (type == 2 && Engine.frameIndex(world.companion.frame) == world.companion.frameEnd) {
                    world.companion.state = 0;
                    world.companion.frame = 0;
                    world.companion.frameEnd = 0;
                    doneCount += 1;
                }
                if (doneCount == world.scriptSteps[world.stepIndex].count + 1) {
                    world.stepIndex = world.stepIndex + (world.scriptSteps[world.stepIndex].count + 1);
                    world.paused = false;
                }
            }
        }
        // overlay 1 paints the full loading cover over whatever the step drew and returns; overlay
        // 4 fills with 0xFFFF; overlays 0 and 2 add nothing here.
        if (world.battle.overlay == 1) {
            Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
            Engine.setColor(80, 80, 80);
            Engine.drawString("加载中", Engine.screen.centerX + 1, Engine.screen.centerY - 23, 2, Engine.screen.graphics);
            Engine.setColor(255, 255, 255);
            Engine.drawString("加载中", Engine.screen.centerX, Engine.screen.centerY - 24, 2, Engine.screen.graphics);
            return;
        }
        if (world.battle.overlay == 4) {
            Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0xFFFF, Engine.screen.graphics);
        }
    }

    /** 保存怪物列表：0=收集到记录表，1=写入存档文件 */
    static void saveMobs(int kind) {
        // kind 0 copies the live monster list into savedMobs and sets counts.savedMobs and
        // recordSize; kind 1 writes those to the record mobinfo.sav. kind 1 reads only what kind 0
        // stored, so kind 0 must run first for the record to match the current map.
        GameWorld world = Engine.world;
        int skipped = 0;
        int saved = 0;

        if (kind == 0) {
            // 检查是否超过保存容量上限
            if (world.counts.mobCount > 30) {
                // More than 30 monsters switches to scene 69 and saves nothing, since savedMobs
                // holds 30 entries.
                world.game.scene = 69;
                return;
            }

            // 清空保存列表
            for (int i = 0; i < 30; i++) {
                // All 30 entries are cleared first, so a shorter list leaves no entries from an
                // earlier save.
                SavedMob door = world.savedMobs[i];
                door.typeId = 0;
                door.state = 0;
                door.sprite = 0;
                door.homeX = 0;
                door.homeY = 0;
                door.x = 0;
                door.y = 0;
                door.facing = 0;
                door.attackTimer = 0;
                door.extra = 0;
            }

            // Flag 31 monsters are skipped and saved counts only kept ones, so the list stays
            // packed: five monsters with slot 2 flagged give entries 0 to 3.
            for (int i = 0; i < world.counts.mobCount; i++) {
                // 跳过 flag == 31 的怪物
                if (world.monsters[i].flag == 31) {
                    skipped++;
                    continue;
                }

                // State 1 is stored as 0, and the live monster's state is changed too.
                if (world.monsters[i].state == 1) {
                    world.monsters[i].state = 0;
                }

                world.savedMobs[saved].typeId = world.monsters[i].type;
                world.savedMobs[saved].state = world.monsters[i].state;
                world.savedMobs[saved].sprite = world.monsters[i].sprite;
                world.savedMobs[saved].homeX = world.monsters[i].homeX;
                world.savedMobs[saved].homeY = world.monsters[i].homeY;
                world.savedMobs[saved].x = world.monsters[i].x;
                world.savedMobs[saved].y = world.monsters[i].y;
                world.savedMobs[saved].facing = world.monsters[i].facing;
                world.savedMobs[saved].attackTimer = world.monsters[i].attackTimer;
                world.savedMobs[saved].extra = world.monsters[i].extra;

                saved++;
            }

            // The stored count equals saved, mobCount minus the skipped monsters.
            world.counts.savedMobs = world.counts.mobCount - skipped;
            // recordSize 30 matches the bytes per monster that kind 1 writes: three 2-byte shorts
            // and six 4-byte ints, 6 + 24. extra is not in the body; only slot 0's extra goes in
            // the header.
            world.counts.recordSize = 30;
            return;
        }
        if (kind == 1) {
            int pos = 0;

            // 如果存档已存在，先删除
            if (ConfirmDialog.recordExists("mobinfo.sav")) {
                // An existing record is deleted before the new one is written.
                ConfirmDialog.delete("mobinfo.sav");
            }

            // 头部：附加值 + 数量 + 数据长度
            byte[] header = new byte[1024];
            // Layout: bytes 0 to 3 hold slot 0's extra, 4 to 7 the count, 8 to 11 the body length,
            // and the body starts at 12. The largest body, 30 monsters at 30 bytes, is 900, so 912
            // bytes fit in the 1024-byte buffer.
            Engine.writeInt(header, 0, world.savedMobs[0].extra);
            Engine.writeInt(header, 4, world.counts.savedMobs);

            if (world.counts.savedMobs > 0) {
                byte[] body = new byte[world.counts.recordSize * world.counts.savedMobs];

                for (int i = 0; i < world.counts.savedMobs; i++) {
                    Engine.writeShort(body, pos, world.savedMobs[i].typeId); pos += 2;
                    Engine.writeShort(body, pos, world.savedMobs[i].state); pos += 2;
                    Engine.writeShort(body, pos, world.savedMobs[i].sprite); pos += 2;
                    Engine.writeInt(body, pos, world.savedMobs[i].homeX); pos += 4;
                    Engine.writeInt(body, pos, world.savedMobs[i].homeY); pos += 4;
                    Engine.writeInt(body, pos, world.savedMobs[i].x); pos += 4;
                    Engine.writeInt(body, pos, world.savedMobs[i].y); pos += 4;
                    Engine.writeInt(body, pos, world.savedMobs[i].facing); pos += 4;
                    Engine.writeInt(body, pos, world.savedMobs[i].attackTimer); pos += 4;
                }

                // pos is the body length: four monsters give 120 and a record of 132 bytes.
                Engine.writeInt(header, 8, pos);
                System.arraycopy(body, 0, header, 12, pos);

                ConfirmDialog.writeRecord("mobinfo.sav", header, pos + 12);
                return;
            }
            // 没有可保存的怪物
            Engine.writeInt(header, 8, 0);
            // With no monsters the record is the 12-byte header with a body length of 0.
            ConfirmDialog.writeRecord("mobinfo.sav", header, 12);
        }
    }

    /** 地图过渡帧步进（含三秒内回跳检查） */
    static void mapChangeTick() {
        // Called once per frame during a map change: transitionFrames counts down, the map swap
        // happens when it reaches 7, the camera follows the player every call, and scene 25
        // resumes at 0. A set startTime holds the countdown and blanks the screen.
        GameWorld world = Engine.world;
        // Arriving on a map in this list sets unlocked at the same index, so 1901 sets entry 0 and
        // 4911 sets entry 7.
        int[] regionMaps = {1901, 1905, 1906, 1907, 2908, 2910, 3093, 4911};

        world.battle.transitionFrames--;
        if (world.battle.transitionFrames == 7) {
            // 切换到新地图
            world.level.mapId = world.actionBar.mapId;
            for (int i = 0; i < 8; i++) {
                if (regionMaps[i] == world.level.mapId) {
                    world.game.player.unlocked[i] = true;
                }
            }
            // Sprite sets of the old map's monsters are released before resetMap; negative types
            // and sets with no images are skipped.
            for (int i = 0; i < world.counts.mobCount; i++) {
                if (world.monsters[i].type >= 0 && world.mobSprites[world.monsters[i].type].imageCount != 0) {
                    Engine.releaseSprite(world.mobSprites[world.monsters[i].type]);
                }
            }
            world.resetMap();
            // prevMap takes the old returnMap and returnMap becomes the new map: going from A to B
            // gives prevMap A and returnMap B.
            world.game.player.prevMap = world.game.player.returnMap;
            world.game.player.returnMap = world.level.mapId;
            // Without useStart the player is placed at returnX/returnY and the focus point
            // follows; with it shots and effects are cleared and the focus point goes to the
            // event's left/top corner.
            if (!world.level.useStart) {
                world.transitionFinish();
                world.game.player.posX = world.game.player.returnX;
                world.game.player.posY = world.game.player.returnY;
                world.level.targetX = world.game.player.posX;
                world.level.targetY = world.game.player.posY;
            } else {
                world.clearShotsAndEffects();
                world.level.targetX = world.events[world.eventIndex].left;
                world.level.targetY = world.events[world.eventIndex].top;
                world.level.curX = world.level.targetX;
                world.level.curY = world.level.targetY;
            }
            // The buff count is zeroed and the first buff id set to -1 on each map change.
            world.bonusSet.buffCount = 0;
            world.bonusSet.buffIds[0] = -1;
            world.level.curX = world.level.targetX;
            world.level.curY = world.level.targetY;
            world.game.player.state = 3;
        }

        world.cameraX = world.game.player.posX - Engine.screen.centerX;
        world.cameraY = world.game.player.posY - Engine.screen.centerY;
        world.updateCamera();

        // 三秒内回跳
        if (world.startTime > 0L && world.battle.transitionFrames == 6) {
            // When startTime is set, frame 6 compares the elapsed milliseconds with 3000. Under
            // 3000 transitionFrames goes back to 7, so the next call decrements to 6 again without
            // redoing the swap, holding the transition at 6; once 3000 ms pass both times are
            // cleared and the countdown goes on.
            world.endTime = Engine.now();
            if (world.endTime - world.startTime < 3000L) {
                world.battle.transitionFrames = 7;
            } else {
                world.startTime = 0L;
                world.endTime = 0L;
            }
        }

        // overlay 0 blacks out the screen; hudMode and eventFlag are cleared on every call.
        if (world.battle.overlay == 0) {
            Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
        }
        world.battle.hudMode = 0;
        world.battle.eventFlag = 0;

        if (world.battle.transitionFrames == 0) {
            world.game.scene = 25;
        }

        // While startTime is set the screen is blacked and flushed on each call, covering the held
        // frames.
        if (world.startTime > 0L) {
            Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
            ScreenStack.flush();
        }
    }

    /** 普通地图过渡帧步进 */
    static void transitionFinish() {
        // The screen is blacked and flushed on every call. Starting at 10, the map swap runs on
        // the second call, when the pre-decrement gives 8, and play resumes in scene 25 on the
        // tenth.
        GameWorld world = Engine.world;
        Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
        ScreenStack.flush();

        if (--world.battle.transitionFrames == 8) {
            // 切换到新地图
            world.level.mapId = world.actionBar.mapId;
            world.resetMap();
            world.game.player.prevMap = world.game.player.returnMap;
            world.game.player.returnMap = world.level.mapId;
            // world.transitionFinish is GameWorld's method, not this one; it runs after resetMap
            // and before the player is placed at returnX/returnY.
            world.transitionFinish();
            world.game.player.posX = world.game.player.returnX;
            world.game.player.posY = world.game.player.returnY;
            world.level.targetX = world.game.player.posX;
            world.level.targetY = world.game.player.posY;
            world.level.curX = world.level.targetX;
            world.level.curY = world.level.targetY;
            world.game.player.state = 3;
        }
        if (world.battle.transitionFrames == 0) {
            world.game.scene = 25;
        }

        // The camera origin is rebuilt from the player's position on every call, including frames
        // before the swap.
        world.cameraX = world.game.player.posX - Engine.screen.centerX;
        world.cameraY = world.game.player.posY - Engine.screen.centerY;
    }

    /** 添加道具获得提示（最多 3 条） */
    static void addItemMessage(int itemId, int amount) {
        // Up to three item lines are kept, newest at index 0, each with an 80-frame timer.
        // Existing lines shift down one place, and with three shown the one at index 2 is
        // overwritten. Example itemCount 3: last is 2, so entry 1 moves to 2 and 0 to 1; with
        // itemCount 0 nothing moves.
        GameWorld world = Engine.world;
        int last = Engine.minOf(2, world.battle.itemCount);
        for (int i = last; i > 0; i--) {
            world.battle.itemIcons[i] = world.battle.itemIcons[i - 1];
            world.battle.itemTimers[i] = world.battle.itemTimers[i - 1];
            world.battle.itemLabels[i] = world.battle.itemLabels[i - 1];
        }
        world.battle.itemIcons[0] = (short) itemId;
        world.battle.itemTimers[0] = 80;
        // An amount of 1 or less is labelled x1.
        if (amount > 1) {
            world.battle.itemLabels[0] = world.items[itemId].name + " x" + amount;
        } else {
            world.battle.itemLabels[0] = world.items[itemId].name + " x1";
        }

        // itemCount stops growing at 3.
        if (world.battle.itemCount < 3) {
            world.battle.itemCount += 1;
        }
    }

    /** 向背包添加道具，背包满时返回 false */
    static boolean addItem(int idx, int count) {
        // Ids 0xD8, 0xDA, 0xDC and 0xDE go to the player's ref list and return true. Other ids
        // first try to stack, then take the first empty bag slot and roll a grade, an enchant and
        // four bonuses for it; false means no empty slot was found.
        GameWorld world = Engine.world;
        short freeSlot = 0;
        short lastRef = 0;
        int[] equipInfo = new int[4];
        int flag = 0;

        // lastRef ends as the last entry of itemIds, or 0 when itemCount is 0, and is stored with
        // a ref entry.
        for (short j = 0; j < world.game.player.itemCount; j++) {
            lastRef = world.game.player.itemIds[j];
        }

        if (idx != 0xD8 && idx != 0xDA && idx != 0xDC && idx != 0xDE) {
            // 可堆叠道具先尝试叠加
            if (world.items[idx].category >= 6) {
                // Category 6 and above stack onto the first slot with the same id whose amount
                // plus count stays at most 20: 15 plus 4 gives 19, while 15 plus 6 finds no slot.
                for (short k = 0; k < world.game.player.bagCount; k++) {
                    for (short l = 0; l < 24; l++) {
                        short amount = world.game.player.bags[k].amounts[l];
                        short itemId = world.game.player.bags[k].itemIds[l];
                        if (amount != 0 && amount > 0 && itemId == idx && amount < 20 && amount + count <= 20) {
                            world.game.player.bags[k].amounts[l] = (short) (amount + count);
                            return true;
                        }
                    }
                }
            }
            // 999 becomes randomRange(70, 79) only after the stack test, so the stack test reads
            // items[999].
            if (idx == 999) {
                idx = Engine.randomRange(70, 79);
            }
            short k;
            // Bags are scanned in order, 24 slots each, for an amount of 0; k and freeSlot hold
            // the first one found.
            for (k = 0; k < world.game.player.bagCount; k++) {
                for (short l = 0; l < 24; l++) {
                    if (world.game.player.bags[k].amounts[l] == 0) {
                        freeSlot = l;
                        flag = 1;
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag == 0) {
                return false;
            }
            // Every field of the slot is reset before rolling, and valid stays false until the
            // end.
            world.game.player.bags[k].itemIds[freeSlot] = (short) idx;
            world.game.player.bags[k].amounts[freeSlot] = (short) count;
            world.game.player.bags[k].locked[freeSlot] = false;
            world.game.player.bags[k].gems[freeSlot][0] = 0;
            world.game.player.bags[k].gems[freeSlot][1] = 0;
            world.game.player.bags[k].gems[freeSlot][2] = 0;
            world.game.player.bags[k].sockets[freeSlot] = 0;
            world.game.player.bags[k].gemLevels[freeSlot][0] = 0;
            world.game.player.bags[k].gemLevels[freeSlot][1] = 0;
            world.game.player.bags[k].gemLevels[freeSlot][2] = 0;
            world.game.player.bags[k].valid[freeSlot] = false;
            world.game.player.bags[k].bonus3[freeSlot] = 0;
            world.game.player.bags[k].bonus1[freeSlot] = 0;
            world.game.player.bags[k].names[freeSlot] = world.items[idx].name;
            world.game.player.bags[k].used++;
            // 决定品质
            if (world.items[idx].grade == 4) {
                // Grade 4 items keep grade 4. Ids 0, 1, 20, 21, 50 and 60 picked up at player
                // level 1 get grade 0. Otherwise randomGrade 0 copies the item's grade, and any
                // other value rolls one.
                world.game.player.bags[k].grades[freeSlot] = 4;
            } else if (idx != 0 && idx != 1 && idx != 20 && idx != 21 && idx != 50 && idx != 60
                    || world.game.player.level != 1) {
                if (world.items[idx].randomGrade == 0) {
                    world.game.player.bags[k].grades[freeSlot] = world.items[idx].grade;
                } else {
                    short r = (short) Engine.randomRange(0, 99);
                    // Scene 23 with gameMenu.step 0 forces the lowest roll, which gives grade 0.
                    if (world.game.scene == 23 && world.gameMenu.step == 0) {
                        r = 0;
                    }
                    // The roll r gives grade 0 for 0 to 64, 1 for 65 to 84, 2 for 85 to 96 and 3
                    // for 97 and above.
                    if (r >= 0 && r < 65) {
                        world.game.player.bags[k].grades[freeSlot] = 0;
                    } else if (r >= 65 && r < 85) {
                        world.game.player.bags[k].grades[freeSlot] = 1;
                    } else if (r >= 85 && r < 97) {
                        world.game.player.bags[k].grades[freeSlot] = 2;
                    } else {
                        world.game.player.bags[k].grades[freeSlot] = 3;
                    }
                }
            } else {
                world.game.player.bags[k].grades[freeSlot] = 0;
            }
            Engine.fillArray(equipInfo, 0, 4);
            // 按品质生成附加属性
            if (world.game.player.bags[k].grades[freeSlot] == 0) {
                // Grade 0 has no bonuses; only subType 4 gets an enchant, from randomBelow(100):
                // under 45 gives 1, 45 to 74 gives 2, 75 and up gives 3.
                world.game.player.bags[k].enchants[freeSlot] = 0;
                if (world.items[world.game.player.bags[k].itemIds[freeSlot]].subType == 4) {
                    short r = (short) Engine.randomBelow(100);
                    if (r >= 0 && r < 45) {
                        world.game.player.bags[k].enchants[freeSlot] = 1;
                    } else if (r >= 45 && r < 75) {
                        world.game.player.bags[k].enchants[freeSlot] = 2;
                    } else {
                        world.game.player.bags[k].enchants[freeSlot] = 3;
                    }
                }
            } else if (world.game.player.bags[k].grades[freeSlot] == 1) {
                // Grade 1 gets one bonus, or two when randomBelow(100) is 60 or more; each goes
                // into an unused stat index with value 1 + randomBelow(4), and the loop retries
                // picks until it finds an unused index.
                int added = 0;
                int wanted = 1;
                if (Engine.randomBelow(100) >= 60) {
                    wanted = 2;
                }
                while (added < wanted) {
                    int pick = Engine.randomBelow(4);
                    if (equipInfo[pick] <= 0) {
                        equipInfo[pick] = 1 + Engine.randomBelow(4);
                        added++;
                    }
                }
            } else if (world.game.player.bags[k].grades[freeSlot] == 2) {
                // Grade 2 fills three distinct indexes with 5 + randomBelow(9).
                world.game.player.bags[k].grades[freeSlot] = 2;
                int added = 0;
                while (added < 3) {
                    int pick = Engine.randomBelow(4);
                    if (equipInfo[pick] <= 0) {
                        equipInfo[pick] = 5 + Engine.randomBelow(9);
                        added++;
                    }
                }
                world.game.player.bags[k].enchants[freeSlot] = 0;
            } else {
                // Grades 3 and 4 fill all four indexes with 14 + randomBelow(7).
                equipInfo[0] = 14 + Engine.randomBelow(7);
                equipInfo[1] = 14 + Engine.randomBelow(7);
                equipInfo[2] = 14 + Engine.randomBelow(7);
                equipInfo[3] = 14 + Engine.randomBelow(7);
                world.game.player.bags[k].enchants[freeSlot] = 0;
            }
            // Graded items roll the enchant from randomBelow(99): under 70 gives 0, 70 to 84 gives
            // 1, 85 to 94 gives 2, else 3. This replaces the value set above.
            if (world.game.player.bags[k].grades[freeSlot] > 0) {
                int r = Engine.randomBelow(99);
                if (r >= 0 && r < 70) {
                    world.game.player.bags[k].enchants[freeSlot] = 0;
                } else if (r >= 70 && r < 85) {
                    world.game.player.bags[k].enchants[freeSlot] = 1;
                } else if (r >= 85 && r < 95) {
                    world.game.player.bags[k].enchants[freeSlot] = 2;
                } else {
                    world.game.player.bags[k].enchants[freeSlot] = 3;
                }
            }
            world.game.player.bags[k].bonus1[freeSlot] = (short) equipInfo[0];
            world.game.player.bags[k].bonus2[freeSlot] = (short) equipInfo[1];
            world.game.player.bags[k].bonus3[freeSlot] = (short) equipInfo[2];
            world.game.player.bags[k].bonus4[freeSlot] = (short) equipInfo[3];
            world.game.player.bags[k].valid[freeSlot] = true;
            return true;
        }
        // 特殊道具另行记录
        world.game.player.refIds[world.game.player.refCount] = (short) idx;
        // Ref entries are appended at refCount with the count and lastRef; they do not stack.
        world.game.player.refCounts[world.game.player.refCount] = (short) count;
        world.game.player.refValues[world.game.player.refCount] = lastRef;
        world.game.player.refCount++;
        return true;
    }

    /** 玩家升级（等级提升） */
    static void levelUp() {
        GameWorld world = Engine.world;
        // Surplus exp carries over. next uses pre-increment values: 30 + nextExp + 2 * level +
        // expAcc / (2 * (level + 1)). From level 1 with nextExp 100 and expAcc 0 it is 30 + 100 +
        // 2 = 132 and expAcc becomes 100; from level 2 it is 30 + 132 + 4 + 100 / 6 = 182.
        world.game.player.exp -= world.game.player.nextExp;
        int next = 30 + world.game.player.nextExp + (world.game.player.level << 1)
                + world.game.player.expAcc / ((world.game.player.level + 1) << 1);
        world.game.player.expAcc += world.game.player.nextExp;
        world.game.player.nextExp = next;
        world.game.player.level += 1;
        // Each level gives four stat points and one skill point; refreshStats runs before the
        // copies, so hp and mp refill to the new maxima.
        world.game.player.statPoints += 4;
        world.game.player.skillPoints += 1;
        world.refreshStats();
        world.game.player.savedHp = world.game.player.maxHp;
        world.game.player.savedMp = world.game.player.maxMp;
        world.game.player.hp = world.game.player.maxHp;
        world.game.player.mp = world.game.player.maxMp;

        world.game.player.levelUps += 1;
        // Sprite 901 is loaded into levelUpSprite and its frame starts at 0.
        Engine.loadSprite(901, world.levelUpSprite);
        world.battle.levelUpFrame = 0;
        // levelUpEnd is set from actionLength. While it is above 0, starting an event or the player
        // dying releases the level-up sprite.
        world.battle.levelUpEnd = Engine.actionLength(world.levelUpSprite, 0, 4);
    }

    /** 沿寻路节点移动 NPC（kind==1）或同伴 */
    private static void walkNpcPath(int kind, int idx, int step) {
        // kind 1 moves NPC idx and any other kind moves the companion. It walks toward a node near
        // the end of pathNodes, shortens the path on arrival, and moves at most step per call.
        GameWorld world = Engine.world;
        short pathId;
        if (kind == 1) {
            pathId = world.npcs[idx].pathId;
        } else {
            pathId = world.companion.pathId;
        }
        // Nodes are tile indexes: col and row come from tilesPerRow, and a node's point is col *
        // 16 + 8, row * 16 + 14. With tilesPerRow 20, node 45 is col 5, row 2, point (88, 46).
        int nodeCount = world.walkPaths.pathLength[pathId];
        // With more than one node the walker aims at pathNodes[length - 2], otherwise at
        // pathNodes[0].
        int back = 1;
        if (world.walkPaths.pathLength[pathId] > 1) {
            back = 2;
        }
        int col = world.walkPaths.pathNodes[pathId][nodeCount - back] % world.level.tilesPerRow;
        int row = world.walkPaths.pathNodes[pathId][nodeCount - back] / world.level.tilesPerRow;
        int dist;
        if (kind == 1) {
            dist = Engine.distance(world.npcs[idx].x, world.npcs[idx].y, (col << 4) + 8, (row << 4) + 14);
        } else {
            dist = Engine.distance(world.companion.x, world.companion.y, (col << 4) + 8, (row << 4) + 14);
        }
        // Within 2 units the node counts as reached, and the path shortens by the same 2 or 1. An
        // empty path ends the walk: an NPC goes to state 2, and the companion goes to state 3 unless it
        // is in state 8.
        if (dist < 2) {
            // 到达节点，取下一个节点
            world.walkPaths.pathLength[pathId] -= back;
            int remaining = world.walkPaths.pathLength[pathId];
            if (remaining <= 0) {
                if (kind == 1) {
                    world.npcs[idx].state = 2;
                } else if (world.companion.state != 8) {
                    world.companion.state = 3;
                }
                world.walkPaths.pathActive[pathId] = false;
                return;
            }
            // After an arrival the next node uses the same rule on the shortened length, and dist
            // is recomputed so this call already moves toward it.
            int nextBack = 1;
            if (remaining > 1) {
                nextBack = 2;
            }
            col = world.walkPaths.pathNodes[pathId][remaining - nextBack] % world.level.tilesPerRow;
            row = world.walkPaths.pathNodes[pathId][remaining - nextBack] / world.level.tilesPerRow;
            if (kind == 1) {
                dist = Engine.distance(world.npcs[idx].x, world.npcs[idx].y, (col << 4) + 8, (row << 4) + 14);
            } else {
                dist = Engine.distance(world.companion.x, world.companion.y, (col << 4) + 8, (row << 4) + 14);
            }
        }
        if (kind == 1) {
            world.npcs[idx].angle = Engine.angleTo(world.npcs[idx].x, world.npcs[idx].y, (col << 4) + 8, (row << 4) + 14);
            // The step is capped by the distance left: dist 5 with step 6 moves 5.
            int stepLen = dist > step ? step : dist;
            world.npcs[idx].x += Engine.stepX(world.npcs[idx].angle, stepLen);
            world.npcs[idx].y += Engine.stepY(world.npcs[idx].angle, stepLen);
            return;
        }
        world.companion.angle = Engine.angleTo(world.companion.x, world.companion.y, (col << 4) + 8, (row << 4) + 14);
        // A companion walking angle of 45 or 225 sets the player's facing to 0 or 4.
        if (world.companion.angle == 45) {
            world.game.player.facing = 0;
        } else if (world.companion.angle == 225) {
            world.game.player.facing = 4;
        }
        int stepLen = dist > step ? step : dist;
        world.companion.x += Engine.stepX(world.companion.angle, stepLen);
        world.companion.y += Engine.stepY(world.companion.angle, stepLen);
    }

    /** 设置技能冷却，并同步到同组技能 */
    static void setCooldown(int slot, int time) {
        // In scene 28 no cooldown is set at all.
        GameWorld world = Engine.world;
        if (world.game.scene == 28) {
            return;
        }
        // time is multiplied by 15 and reduced by cooldownCut percent: time 4 gives 60, and a cut
        // of 20 removes 12 for 48. The result is kept at 0 or above.
        world.bonusSet.cooldowns[slot] = time * 15;
        if (world.bonusRates.cooldownCut > 0) {
            world.bonusSet.cooldowns[slot] -= world.bonusSet.cooldowns[slot] * world.bonusRates.cooldownCut / 100;
        }
        world.bonusSet.cooldowns[slot] = Engine.maxOf(0, world.bonusSet.cooldowns[slot]);
        // Slots of kind under 2 also write the player's cooldown entry skillId / 3: skillId 7
        // writes entry 2.
        if (world.game.player.skillSlots[slot].kind < 2) {
            world.game.player.cooldowns[world.game.player.skillSlots[slot].skillId / 3] = (short) world.bonusSet.cooldowns[slot];
        }
        // flash is set to 12 on this slot and on each slot synced below.
        world.bonusSet.flash[slot] = 12;
        for (int i = 0; i < 8; i++) {
            if (i == slot) {
                continue;
            }
            // In mode 0, state 10 with step 12, slots of kind under 2 are not synced.
            if (world.game.player.mode == 0 && world.game.player.state == 10 && world.game.player.step == 12) {
                if (world.game.player.skillSlots[i].kind < 2) {
                    continue;
                }
            }
            // A kind under 2 syncs other kind under 2 slots with the same skillId. Kind 2 syncs by
            // id range: 185 to 188 reaches 185 to 188 and 193 to 196; 189 to 192 reaches 189 to
            // 196; 193 to 196 reaches 185 to 196.
            if (world.game.player.skillSlots[slot].kind < 2 && world.game.player.skillSlots[i].kind < 2) {
                if (world.game.player.skillSlots[slot].skillId == world.game.player.skillSlots[i].skillId) {
                    world.bonusSet.cooldowns[i] = world.bonusSet.cooldowns[slot];
                    world.bonusSet.flash[i] = 12;
                }
            } else if (world.game.player.skillSlots[slot].kind == 2 && world.game.player.skillSlots[i].kind == 2) {
                if (world.game.player.skillSlots[slot].skillId >= 185 && world.game.player.skillSlots[slot].skillId <= 188) {
                    if (world.game.player.skillSlots[i].skillId >= 185 && world.game.player.skillSlots[i].skillId <= 188) {
                        world.bonusSet.cooldowns[i] = world.bonusSet.cooldowns[slot];
                        world.bonusSet.flash[i] = 12;
                    } else if (world.game.player.skillSlots[i].skillId >= 193 && world.game.player.skillSlots[i].skillId <= 196) {
                        world.bonusSet.cooldowns[i] = world.bonusSet.cooldowns[slot];
                        world.bonusSet.flash[i] = 12;
                    }
                } else if (world.game.player.skillSlots[slot].skillId >= 189 && world.game.player.skillSlots[slot].skillId <= 192) {
                    if (world.game.player.skillSlots[i].skillId >= 189 && world.game.player.skillSlots[i].skillId <= 196) {
                        world.bonusSet.cooldowns[i] = world.bonusSet.cooldowns[slot];
                        world.bonusSet.flash[i] = 12;
                    }
                } else if (world.game.player.skillSlots[slot].skillId >= 193 && world.game.player.skillSlots[slot].skillId <= 196) {
                    if (world.game.player.skillSlots[i].skillId >= 185 && world.game.player.skillSlots[i].skillId <= 196) {
                        world.bonusSet.cooldowns[i] = world.bonusSet.cooldowns[slot];
                        world.bonusSet.flash[i] = 12;
                    }
                }
            }
        }
    }
}
