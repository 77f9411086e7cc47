/**
 * Advances and draws the hero each frame according to game.player.state, using shared fields on
 * game.player, Engine.world and Engine.screen. update moves the player, fires monster hits at
 * chosen animation frames, chains combo steps and returns finished actions to state 3. After the
 * state switch, update counts down bonus durations and timers, clears expired bonuses and their
 * icons, and moves icons through their phases. draw renders the pose for the same state and writes
 * the frame returned by the Engine draw calls back into animFrame, so update reads the frame
 * counter that draw advanced. draw also shows the bonus icons and head marker, and drawSkillCharge
 * draws the charge pose with its overlay.
 */
public final class ActorLogic
{
  private GameCanvas game;
  /**
   * Rows are picked by facing >> 1, so facings 0, 2, 4 and 6 use rows 0 to 3, and each row gives
   * the x and y offsets passed to tryHitMonsters. For example, facing 4 uses row 2, which gives
   * (-35, -20). The signs match the facings of the skill hits in case 10.
   */
  private int[][] offsets = {{35, -20}, {0, -45}, {-35, -20}, {0, 15}};
  public ActorLogic(GameCanvas game) {
    this.game = game;
  }

  final void update()
  {
    // index and tick are both taken from animFrame, and the tests below pair an index with tick 0
    // so that an event fires on one tick of that index and not on every tick it lasts.
    int index = Engine.frameIndex(game.player.animFrame);
    int tick = Engine.frameTick(game.player.animFrame);
    switch (game.player.state)
    {
    case 3: 
      break;
    case 1: 
      // effectLevel rises by 3 per update while it is under 124, so from 0 it takes 42 updates to
      // reach 126 and stop, with actions locked all the while.
      if (Engine.screen.effectLevel < 124) {
        Engine.world.battleInfo.actionLock = 1;
        Engine.world.battleInfo.dying = 1;
        Engine.screen.effectLevel += 3;
      }
      // During indexes 1 to 4 the player is pushed by -4 on each update.
      if ((index > 0) && (index <= 4)) {
        Engine.world.movePlayer(-4, false);
      }
      // The fall ends when index reaches frameEnd. actionLock set above is left at 1 here; only
      // dying is cleared.
      if (index == game.player.frameEnd) {
        Engine.world.resetMovement();
        Engine.world.game.player.animFrame = 0;
        Engine.world.game.player.frameEnd = 0;
        Engine.world.game.menu.scrollX = 0;
        Engine.world.game.menu.scrollY = 0;
        Engine.world.game.menu.cursor = 0;
        // Before the switch to scene 33, sprite 8 is loaded into gameOverSprite and the menu
        // scroll and cursor start from zero.
        Engine.loadSprite(8, Engine.world.gameOverSprite);
        Engine.world.battleInfo.dying = 0;
        Engine.world.actionBar.selection = 0;
        Engine.world.game.scene = 33;
      }
      break;
    case 4: 
      // If the world reports a halt after the move, update returns at once and skips the bonus
      // timers and marker handling below.
      Engine.world.movePlayer(game.player.action, true);
      if (Engine.world.isHalted()) {
        return;
      }
      break;
    case 7: 
      // Path walking is handed to keyHandler with the stored action.
      Engine.keyHandler.walkPath(game.player.action);
      break;
    case 6: 
      // counter counts down one per update. At 1, six moves of 12 happen in that single update; on
      // the update that finds it at 0, the state goes back to 3. For example, from 2 the updates
      // go 2 to 1, then 1 to 0 with the moves, then 0 ends the dash.
      if (game.player.counter == 1) {
        Engine.world.movePlayer(12, false);
        Engine.world.movePlayer(12, false);
        Engine.world.movePlayer(12, false);
        Engine.world.movePlayer(12, false);
        Engine.world.movePlayer(12, false);
        Engine.world.movePlayer(12, false);
      } else if (game.player.counter == 0) {
        game.player.state = 3;
        game.savedScene = 0;
      }
      if (game.player.counter > 0) {
        game.player.counter -= 1;
      }
      break;
    case 9: 
      // swordEffect is false only in scene 28 while the current script step has kind 9.
      boolean swordEffect = !((game.scene == 28) && (Engine.world.scriptSteps[Engine.world.stepIndex].kind == 9));
      // Combo steps 1 to 4 each hit at a single index on tick 0, with strength 50, or 55 for step
      // 4.
      switch (game.player.step) {
      case 1: 
        // With swordEffect set, index 1 on tick 0 does nothing and the hit comes at index 2.
        if ((index == 1) && (tick == 0) && (swordEffect)) break;
        if ((index != 2) || (tick != 0)) break;
        Engine.world.tryHitMonsters(50, offsets[(game.player.facing >> 1)][0], offsets[(game.player.facing >> 1)][1]); 
        break;
      // Step 2 lunges by 2 and hits at index 1 only while swordEffect holds.
      case 2: 
        if ((index == 1) && (tick == 0) && (swordEffect)) {
          Engine.world.movePlayer(2, false);
          if (tick == 0) {
            Engine.world.tryHitMonsters(50, offsets[(game.player.facing >> 1)][0], offsets[(game.player.facing >> 1)][1]);
          }
        }
        break;
      case 3: 
        if ((index == 3) && (tick == 0) && (swordEffect)) break;
        if ((index != 4) || (tick != 0)) break;
        // Knockback 8 is set only when tryHitMonsters reports a hit.
        if (!Engine.world.tryHitMonsters(50, offsets[(game.player.facing >> 1)][0], offsets[(game.player.facing >> 1)][1])) break;
        Engine.world.battleInfo.knockback = 8;
        break;
      case 4: 
        if ((index == 2) && (tick == 0) && (swordEffect)) break;
        if ((index != 3) || (tick != 0)) break;
        // Step 4 moves 12 before its stronger hit.
        Engine.world.movePlayer(12, false);
        Engine.world.tryHitMonsters(55, offsets[(game.player.facing >> 1)][0], offsets[(game.player.facing >> 1)][1]);
      }
      // When the step's animation ends, a further step is queued while step is below maxStep.
      // frameEnd comes from action step + 1 of heroSprite, which is the action that draw shows for
      // case 9. For example, going from step 1 to 2 reads actionLength(heroSprite, 3, 4).
      if (index == game.player.frameEnd) {
        if (game.scene == 28) {
          // Scene 28 counts each completed combo step.
          Engine.world.battleInfo.comboCount++;
        }
        if (game.player.step < game.player.maxStep) {
          game.player.animFrame = 0;
          game.player.step++;
          game.player.frameEnd = Engine.actionLength(Engine.world.heroSprite, game.player.step + 1, 4);
        } else {
          // After the last step the hero returns to state 3 and step and maxStep are both cleared.
          game.player.state = 3;
          game.player.animFrame = 0;
          game.player.step = (game.player.maxStep = 0);
        }
      }
      break;
    case 10: 
      // Only step 1 does anything. While chargeState is 1 the charge animation plays out, then
      // skillSlashSprite is loaded with sprite 107 and becomes the attack overlay.
      if (game.player.step == 1) {
        if (Engine.world.battleInfo.chargeState == 1) {
          if (index == game.player.frameEnd) {
            game.player.animFrame = 0;
            Engine.world.battleInfo.chargeState = 0;
            Engine.world.battleInfo.actionLock = 0;
            Engine.releaseSprite(Engine.world.skillChargeSprite);
            Engine.loadSprite(107, Engine.world.skillSlashSprite);
            game.player.frameEnd = Engine.actionLength(Engine.world.skillSlashSprite, 0, 4);
          }
        } else {
          // Fires on every index value of the form 4k + 2 on its tick 0, so a long animation hits
          // several times. Facing 6, or any facing other than 0, 2 and 4, hits below the player.
          if ((index % 4 == 2) && (tick == 0)) {
            if (game.player.facing == 0) {
              Engine.world.tryHitMonsters(100, 50, -10);
            } else if (game.player.facing == 2) {
              Engine.world.tryHitMonsters(100, 0, -50);
            } else if (game.player.facing == 4) {
              Engine.world.tryHitMonsters(100, -50, -10);
            } else {
              Engine.world.tryHitMonsters(100, 0, 50);
            }
          }
          if (index == game.player.frameEnd) {
            Engine.releaseSprite(Engine.world.skillSlashSprite);
            game.player.state = 3;
            game.player.animFrame = 0;
            game.player.step = 0;
            game.player.maxStep = 0;
          }
        }
      }
      break;
    case 2: 
      break;
    case 8: 
      break;
    case 12: 
      break;
    case 11: 
      break;
    case 5: 
      break;
    case 13: 
      break;
    case 14: 
      break;
    case 15: 
      // animFrame is advanced by the head marker animation in draw, and the wait ends when it
      // equals counter.
      if (game.player.animFrame == game.player.counter) {
        game.player.state = 3;
      }
      break;
    case 16: 
      break;
    case 17: 
      break;
    case 18: 
      break;
    case 19: 
      break;
    case 20: 
      break;
    case 21: 
      break;
    case 22: 
      break;
    case 23: 
      break;
    case 24: 
      break;
    case 26: 
      break;
    case 25: 
      break;
    case 27: 
      break;
    case 28: 
      // The wait ends when counter steps from 1 to 0. A counter already at 0 or below moves
      // further from 0 and does not end the wait here.
      game.player.counter--;
      if (game.player.counter == 0) {
        game.player.state = 3;
      }
      break;
    case 29: 
      break;
    case 30: 
      break;
    default: }
    // The duration counts down only in scene 25 while no charge is in progress, and onBonusExpired
    // is called once, on the step from 1 to 0.
    if (Engine.world.bonusSet.duration > 0) {
      if (Engine.world.battleInfo.chargeState == 0) {
        if (game.scene == 25) {
          if (Engine.world.bonusSet.duration == 1) {
            Engine.world.bonusSet.duration--;
            Engine.world.onBonusExpired();
          } else {
            Engine.world.bonusSet.duration--;
          }
        }
      }
    }
    // Six timers tick only in scene 25, and reaching 0 clears that timer's bonus group: 0 power
    // and guard, 1 speed and range, 2 heal, 3 mana, 4 exp, 5 superMode.
    for (short i = 0; i < 6; i++)
    {
      if (Engine.world.bonusSet.timers[i] > 0) {
        if (game.scene == 25) {
          Engine.world.bonusSet.timers[i]--;
          if (Engine.world.bonusSet.timers[i] == 0) {
            if (i == 0) {
              Engine.world.bonusSet.powerBonus = 0;
              Engine.world.bonusSet.powerBonusExtra = 0;
              Engine.world.bonusSet.guardBonus = 0;
              Engine.world.bonusSet.guardBonusExtra = 0;
            } else if (i == 1) {
              Engine.world.bonusSet.speedBonus = 0;
              Engine.world.bonusSet.speedBonusExtra = 0;
              Engine.world.bonusSet.rangeBonus = 0;
              Engine.world.bonusSet.rangeBonusExtra = 0;
            } else if (i == 2) {
              Engine.world.bonusSet.healBonus = 0;
              Engine.world.bonusSet.healBonusExtra = 0;
            } else if (i == 3) {
              Engine.world.bonusSet.manaBonus = 0;
              Engine.world.bonusSet.manaBonusExtra = 0;
            } else if (i == 4) {
              Engine.world.bonusSet.expBonus = 0;
              Engine.world.bonusSet.expBonusExtra = 0;
            } else if (i == 5) {
              Engine.world.bonusSet.superMode = false;
            }
            // Icons store their timer index plus one as iconTypes, so timer i clears the first
            // slot of type i + 1 and stops there, while timer 5 clears all five slots.
            for (short j = 0; j < 5; j++)
            {
              if (i == 5) {
                Engine.world.bonusSet.iconTypes[j] = 0;
                Engine.world.bonusSet.iconStates[j] = 0;
                Engine.world.bonusSet.iconPhases[j] = 0;
              } else if (Engine.world.bonusSet.iconTypes[j] - 1 == i) {
                Engine.world.bonusSet.iconTypes[j] = 0;
                Engine.world.bonusSet.iconStates[j] = 0;
                Engine.world.bonusSet.iconPhases[j] = 0;
                break;
              }
            }
          }
        }
      }
    }
    // Phase 0 plays the intro until its frame index passes 4, then phase 1 holds. Phase 2 starts
    // when the icon's timer reads exactly 5; an icon of type 3, for example, watches timers[2].
    for (short i = 0; i < 5; i++)
    {
      if (Engine.world.bonusSet.iconTypes[i] > 0)
      {
        if (Engine.world.bonusSet.iconPhases[i] == 0) {
          if (Engine.frameIndex(Engine.world.bonusSet.iconStates[i]) > 4) {
            Engine.world.bonusSet.iconPhases[i] = 1;
            Engine.world.bonusSet.iconStates[i] = 0;
          }
        } else if (Engine.world.bonusSet.iconPhases[i] == 1) {
          if (Engine.world.bonusSet.timers[Engine.world.bonusSet.iconTypes[i] - 1] == 5) Engine.world.bonusSet.iconPhases[i] = 2;
        }
      }
    }
    // draw advances markerState, and the marker is cleared once its frame index reaches
    // markerFrames.
    if (Engine.world.battleInfo.markerFrames > 0) {
      if (Engine.frameIndex(Engine.world.battleInfo.markerState) == Engine.world.battleInfo.markerFrames) {
        Engine.world.battleInfo.markerState = 0;
        Engine.world.battleInfo.markerFrames = 0;
      }
    }
  }

  /**
   * Draws the hero in the action of his state, with the weapon layer and the bonus icons around
   * him; the screen position is the world position minus the camera position.
   */
  final void draw() {
    int xPos = game.player.posX - Engine.world.cameraX;
    int yPos = game.player.posY - Engine.world.cameraY;
    int direction = Engine.frameIndex(game.player.animFrame);
    int rows = 0;
    // These are the screen offsets of the five icon slots around the hero, with slot 0 straight
    // above at (0, -54).
    int[] bonusRightX = { 0, -30, 30, -26, 26 };
    int[] bonusRightY = { -54, -28, -28, 0, 0 };

    int attackImage = 0;
    // This picks the weapon layer: none at weaponLevel 0, 11 for type 0, 16 for type 1 or level 1,
    // and 11 otherwise. For example, type 2 at level 1 gives 16 and at level 3 gives 11.
    if (Engine.world.battleInfo.weaponLevel > 0) {
      if (Engine.world.battleInfo.weaponType == 0) {
        attackImage = 11;
      }
      else if ((Engine.world.battleInfo.weaponType == 1) || (Engine.world.battleInfo.weaponLevel <= 1))
        attackImage = 16;
      else {
        attackImage = 11;
      }
    }
    switch (game.player.state)
    {
    case 3: 
      Engine.drawActorPose(Engine.world.heroSprite, xPos, yPos, 0, game.player.facing, true, attackImage, Engine.screen.graphics);
      break;
    case 1: 
      // The frame returned here is stored back into animFrame, and the fall logic in update reads
      // it.
      game.player.animFrame = Engine.drawActorFrame(Engine.world.heroSprite, xPos, yPos, 27, game.player.facing, game.player.animFrame, attackImage, Engine.screen.graphics);
      break;
    case 4: 
    case 7: 
      Engine.drawActorPose(Engine.world.heroSprite, xPos, yPos, 1, game.player.facing, true, attackImage, Engine.screen.graphics);
      break;
    case 6: 
      rows = 0;
      if (game.player.facing == 0) {
        // rows is the distance from the trail start divided by 18, and that many poses are drawn
        // 14 px apart, the last at the hero. For example, 40 px at facing 0 gives 2 poses, at xPos
        // - 14 and at xPos.
        rows = (game.player.posX - Engine.world.battleInfo.trailStartX) / 18;
        for (int j = 0; j < rows; j++) {
          Engine.drawPose(Engine.world.heroSprite, xPos - (rows - 1 - j) * 14, yPos, 1, game.player.facing, true, Engine.screen.graphics);
        }
      } else if (game.player.facing == 4) {
        rows = (Engine.world.battleInfo.trailStartX - game.player.posX) / 18;
        for (int j = 0; j < rows; j++) {
          Engine.drawPose(Engine.world.heroSprite, xPos + (rows - 1 - j) * 14, yPos, 1, game.player.facing, true, Engine.screen.graphics);
        }
      } else if (game.player.facing == 2) {
        rows = (Engine.world.battleInfo.trailStartY - game.player.posY) / 18;
        for (int j = 0; j < rows; j++) {
          Engine.drawPose(Engine.world.heroSprite, xPos, yPos + (rows - 1 - j) * 14, 1, game.player.facing, true, Engine.screen.graphics);
        }
      } else if (game.player.facing == 6) {
        rows = (game.player.posY - Engine.world.battleInfo.trailStartY) / 18;
        for (int j = 0; j < rows; j++) {
          Engine.drawPose(Engine.world.heroSprite, xPos, yPos - (rows - 1 - j) * 14, 1, game.player.facing, true, Engine.screen.graphics);
        }
      }
      // Under 18 px of travel, or at any other facing, only the single pose is drawn.
      if (rows == 0) {
        Engine.drawPose(Engine.world.heroSprite, xPos, yPos, 1, game.player.facing, true, Engine.screen.graphics);
      }
      break;
    case 2: 
      break;
    case 8: 
      break;
    case 12: 
      break;
    case 11: 
      break;
    case 5: 
      break;
    case 13: 
      break;
    case 14: 
      break;
    case 15: 
      Engine.drawActorFrame(Engine.world.heroSprite, xPos, yPos, 0, game.player.facing, 0, attackImage, Engine.screen.graphics);
      // This marker animation advances animFrame until update ends state 15.
      game.player.animFrame = Engine.animateFrame(Engine.world.headMarker, xPos, yPos - 20, 4, 4, game.player.animFrame, Engine.screen.graphics);
      break;
    case 16: 
      break;
    case 17: 
      break;
    case 18: 
      break;
    case 19: 
      // The pose shows only from frame index 4 on, and animFrame is then pinned at 6.
      if (direction >= 4) Engine.drawActorPose(Engine.world.heroSprite, xPos, yPos, 0, 4, true, 18, Engine.screen.graphics);
      game.player.animFrame = 6;
      break;
    case 30: 
      game.player.animFrame = 6;
      break;
    case 20: 
      break;
    case 21: 
      break;
    case 22: 
      break;
    case 23: 
      break;
    case 24: 
      break;
    case 26: 
      break;
    case 25: 
      break;
    case 27: 
      break;
    case 29: 
      break;
    case 0: 
      break;
    case 9: 
      game.player.animFrame = Engine.drawActorFrame(Engine.world.heroSprite, xPos, yPos, 1 + game.player.step, game.player.facing, 
        game.player.animFrame, attackImage, Engine.screen.graphics);
      break;
    case 10: 
      if ((game.player.step == 1) && (Engine.world.battleInfo.chargeState != 1)) {
        // From frame index 23 on, the body holds frame 2 of action 15.
        if (direction >= 23) Engine.drawSprite(Engine.world.heroSprite, xPos, yPos, 15, game.player.facing, 2, Engine.screen.graphics); else {
          Engine.drawPose(Engine.world.heroSprite, xPos, yPos, 15, game.player.facing, true, Engine.screen.graphics);
        }
        // Each facing places the slash overlay differently. Any other facing draws no overlay and
        // leaves animFrame unchanged.
        if (game.player.facing == 2)
          game.player.animFrame = Engine.animateFrame(Engine.world.skillSlashSprite, xPos + 6, yPos - 10, 0, game.player.facing, game.player.animFrame, Engine.screen.graphics);
        else if (game.player.facing == 6)
          game.player.animFrame = Engine.animateFrame(Engine.world.skillSlashSprite, xPos + 6, yPos - 15, 0, game.player.facing, game.player.animFrame, Engine.screen.graphics);
        else if (game.player.facing == 4)
          game.player.animFrame = Engine.animateFrame(Engine.world.skillSlashSprite, xPos - 20, yPos - 30, 0, game.player.facing, game.player.animFrame, Engine.screen.graphics);
        else if (game.player.facing == 0)
          game.player.animFrame = Engine.animateFrame(Engine.world.skillSlashSprite, xPos + 20, yPos - 30, 0, game.player.facing, game.player.animFrame, Engine.screen.graphics);
      }
      break;
    case 28: 
      // Layer 16 is drawn here whatever the weapon.
      Engine.drawActorFrame(Engine.world.heroSprite, xPos, yPos, 0, game.player.facing, 0, 16, Engine.screen.graphics);

      break;
    }

    // Icons are hidden in scene 28, while idle is nonzero, and in states 0 and 1. Phase 0 animates
    // action 1 + type, phase 1 shows pose 10 + type, and phase 2 shows pose 15 + type.
    if ((game.scene != 28) && (game.player.idle == 0))
    {
      if (game.player.state > 1) {
        for (int i = 0; i < 5; i++) {
          if (Engine.world.bonusSet.iconTypes[i] > 0) {
            if (Engine.world.bonusSet.iconPhases[i] == 0) {
              Engine.world.bonusSet.iconStates[i] = Engine.animateFrame(Engine.world.bonusIconSprite, xPos + bonusRightX[i], yPos + bonusRightY[i], 1 + Engine.world.bonusSet.iconTypes[i], 4, Engine.world.bonusSet.iconStates[i], Engine.screen.graphics);
            }
            else if (Engine.world.bonusSet.iconPhases[i] == 1) {
              Engine.drawPose(Engine.world.bonusIconSprite, xPos + bonusRightX[i], yPos + bonusRightY[i], 10 + Engine.world.bonusSet.iconTypes[i], 4, true, Engine.screen.graphics);
            } else if (Engine.world.bonusSet.iconPhases[i] == 2) {
              Engine.drawPose(Engine.world.bonusIconSprite, xPos + bonusRightX[i], yPos + bonusRightY[i], 15 + Engine.world.bonusSet.iconTypes[i], 4, false, Engine.screen.graphics);
            }
          }
        }
      }
    }
    // The marker is drawn while markerFrames is positive, and update clears it at the end.
    if (Engine.world.battleInfo.markerFrames > 0)
      Engine.world.battleInfo.markerState = Engine.animateFrame(Engine.world.headMarker, xPos, yPos - 20, 4, 4, Engine.world.battleInfo.markerState, Engine.screen.graphics);
  }

  /**
   * Sets actionLock on every call except at step 2. The body stays on frame 2 once direction is
   * past 2, while the skillChargeSprite overlay drives animFrame.
   */
  final void drawSkillCharge()
  {
    int direction = Engine.frameIndex(game.player.animFrame);
    int xPos = game.player.posX - Engine.world.cameraX;
    int yPos = game.player.posY - Engine.world.cameraY;

    if (game.player.step != 2) {

      Engine.world.battleInfo.actionLock = 1;
      if (direction <= 2)
        Engine.drawSprite(Engine.world.heroSprite, xPos, yPos, 8, game.player.facing, game.player.animFrame, Engine.screen.graphics);
      else {
        Engine.drawSprite(Engine.world.heroSprite, xPos, yPos, 8, game.player.facing, 2, Engine.screen.graphics);
      }
      // The charge overlay uses action 11, with direction 0 for facing 0 and 4 for all other
      // facings.
      game.player.animFrame = Engine.animateFrame(Engine.world.skillChargeSprite, xPos, yPos, 11, game.player.facing == 0 ? 0 : 4, game.player.animFrame, Engine.screen.graphics);

    }
  }
}
