/*
 * Runs a turn-based battle. It rolls random encounters from a per-map, per-tile table and plays an
 * intro. It then collects one action per living party member through a sliding four-button menu
 * and a target cursor. Next it plays every living actor's turn in speed order, then slides the
 * menu back in for another round. updateBattle advances this state machine one frame per call and
 * drawBattle renders the matching state; both share the static fields battleState, menuState,
 * phase, frame and the offsets. Each action queues text with phase set to phaseShowText and the
 * real step in nextPhase, so nothing happens until TextScroller goes idle. startBattle must set
 * the enemy array and tables before the first update.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so only one battle exists at a time. battleState uses 10 for the intro, 20
 * for menus and turns, and 30 for the exit slide. While battleState is 20, menuState uses 10 for
 * the menu sliding in, 20 for picking an action, 30 for picking a monster target, 90 for the menu
 * sliding out and 70 for running the turn order.
 */
class BattleScene {
  private static final int battleIntro = 10;

  private static final int battleRunning = 20;

  /**
   * Several codes share values with others: phaseShowText, menuPickAction and battleRunning are
   * all 20. A code is only meaningful next to the field it is compared with.
   */
  private static final int stateAttackCode = 50;

  private static final int phaseMonsterAttack = 60;

  private static final int menuRunTurns = 70;

  private static final int stateMagicCode = 80;

  private static final int stateVictoryCode = 40;

  private static final int stateDefeatCode = 100;

  private static final int battleExit = 30;

  private static final int phaseNextActor = 90;

  private static final int phaseShowText = 20;

  private static final int stateEndCode = 110;

  private static final int cellSize = 16;

  /**
   * Indexed by the action code stored in actionTable[..][0], in the same order as menuLabels: 0
   * attack, 1 item, 2 flee, 3 magic. onMenuSelect relies on that order.
   */
  private static final int[][] menuPositions = {
          { 73, 171 }, // 攻击
          { 104, 179 }, // 物品
          { 73, 188 }, // 逃跑
          { 42, 179 } // 魔法
  };

  private static final String[] menuLabels = { "攻击", "物品", "逃跑", "魔法" };

  private static final int menuSlideIn = 10;

  private static final int menuPickAction = 20;

  private static final int menuPickTarget = 30;

  private static final int menuSlideOut = 90;

  /**
   * Each row belongs to one enemy slot, so the slot index in enemies is also its draw position.
   * Every y value is shifted by offsetY when drawn, and five rows cap an encounter at five
   * enemies.
   */
  private static final int[][] monsterPositions = {
          { 87, 126 }, // Enemy positions
          { 44, 126 },
          { 130, 126 },
          { 64, 120 },
          { 110, 120 }
  };

  private static final int actionDelayCode = 40;

  private static final int phaseMagic = 30;

  private static final int targetCodeB = 10;

  private static final int targetCodeC = 20;

  private static final int phaseItem = 40;

  private static final int turnLimit = 5;

  private static final int zeroCode = 0;

  /**
   * Y position of the message box that TextScroller paints while turns are played.
   */
  private static final int messageBoxY = 170;

  private static final int spriteCode = 20;

  private static final int spriteWidthCode = 30;

  private static final int damageCode = 40;

  private static final int healCode = 50;

  private static final int itemCode = 60;

  private static final int magicCode = 90;

  private static final int fleeCode = 70;

  private static final int phaseAttack = 10;

  private static final int sweepCode = 80;

  private static int phase = 0;// 当前战斗阶段

  /**
   * Reset to 0 at most state changes and wrapped after 10000 while the battle runs. This keeps the
   * blink tests on frame % 2 and frame % 4 cycling.
   */
  private static int frame = 0;// 共用动画帧计数器

  /**
   * Passed only to FieldScreen.drawBackground; every enemy y is drawn relative to offsetY instead.
   */
  private static int offsetX;// 背景绘制的横向偏移

  private static int offsetY;// 背景绘制的纵向偏移

  /**
   * Filled and sorted by buildTurnOrder. Column 0 is 0 for a party member and 1 for an enemy, and
   * that decides whether column 1 indexes PartyMember.party or enemies.
   */
  private static int[][] eventTable = new int[8][2];// 行动序列表，[][0]表示动作者是谁，[][1]表示动作者的ID

  private static int eventCount;// 行动序列表中已填入的项目数目

  private static int[] monsterAliveSlots = new int[5];// 存储所有存活怪物的id

  private static int monsterAliveCount;// 存储存活怪物数目

  /**
   * The target cursor in actionTable[..][2] and in slotUsage[2] is a position in this list, not an
   * enemy slot. Looking it up here turns the position back into the slot index used by enemies and
   * monsterPositions.
   */
  private static int[] monsterIndexMap = new int[5];// 存储所有存活怪物的id，与monsterAliveSlots[]同步变动，便于寻找

  private static int monsterIndexCount;// 存储存活怪物数目，用于索引，与monsterAliveCount同步变动

  private static int[] partyIndexMap = new int[PartyMember.partyCapacity];// 存储所有存活队员的id，与partyAliveSlots[]同步变动

  private static int partyIndexCount;// 存储存活队员数目，用于索引,与partyAliveCount同步变动

  /**
   * selectedIndex indexes this array to find the party index of the member currently choosing an
   * action.
   */
  private static int[] partyAliveSlots = new int[PartyMember.partyCapacity];// 存储所有存活队员的id

  private static int partyAliveCount;// 存储存活队员数目

  /**
   * Column 1 is each button's slide offset: startBattle sets it to 30, menuSlideIn steps it down
   * to 0 and menuSlideOut steps it up to 40. Column 0 is only ever reset to 0 here.
   */
  private static int[][] menuCursorTable = new int[4][2];// 四个菜单按钮的位移，[i][1]用于滑入滑出动画

  private static int enemyCount;// 敌人数量

  private static Enemy[] enemies;// 当前敌人的情况

  private static int battleState = 0;// 当前的战斗状态

  private static boolean battleFinished = false;// 是否完成了战斗

  static boolean gameOver = false;// 击败魔王后游戏结束

  static boolean endState = false;

  private static boolean menuOpen = false;// 是否打开了选择框

  static int turn = 0;

  static String deadEndText = "你还不会使用魔法。";// 尚未学会魔法时显示的信息

  /**
   * When the text phase ends this value becomes phase. stateEndCode and stateDefeatCode also start
   * the exit slide, and phaseNextActor moves the turn order on.
   */
  private static int nextPhase;// 计划进入的战斗阶段

  private static int unusedCounter;// 未使用的计数器

  private static int eventIndex;// 当前执行到的行动序列表项

  /**
   * Indexes PartyMember.party when eventTable[eventIndex][0] is 0, and enemies when it is 1.
   */
  private static int actorIndex;// 动作者的ID

  /**
   * An enemy slot for attacks and fire spells, and a party index for monster attacks, items and
   * healing spells.
   */
  private static int targetIndex;// 动作目标的ID

  /**
   * A position in partyAliveSlots, not a party index.
   */
  private static int selectedIndex = 0;// 标记由哪个队员选定目标

  private static int unusedFlag;// 未使用的标记

  /**
   * Horizontal shift passed to drawPartyTabsAt. The intro raises it by 10 per frame from -35 up to
   * 0, and the exit lowers it again.
   */
  private static int cameraOffset = -35;// 用于启动战斗之前绘制动画

  /**
   * Rows are party indices. Column 0 also picks the highlighted button, and column 2 is the cursor
   * position looked up in monsterIndexMap.
   */
  private static int[][] actionTable = new int[3][3];// 队员行动表(共三列{选定哪个ChoiceMenu菜单（攻击、逃跑等），选定哪一个道具或魔法，选中某怪物做为目标})

  private static int menuState = 0; // 当前菜单状态

  /**
   * Every roll in this class takes Math.abs(random.nextInt()) modulo a range.
   */
  static Random random = new Random();

  private static int screenHeight;

  private static int screenWidth;

  // [地图][图块][行]：第0行为遇敌概率区间，第1~3行为怪物数量及其概率区间，第4~6行为怪物种类及其概率区间
  private static byte[][][][] monsterEncounterTable = { { // 第零地图
          { { -1, -1, -1 }, { 1, 0, 40 }, { 2, 40, 80 }, { 3, 80, 100 }, { 0, 0, 50 }, { 1, 50, 90 },
                  { 2, 90, 100 } },
          { { 3, 0, 20 }, { 4, 0, 40 }, { 5, 40, 80 }, { 3, 80, 100 }, { 1, 0, 40 }, { 2, 40, 80 },
                  { 3, 80, 100 } },
          { { 0, 0, 18 }, { 2, 0, 40 }, { 3, 40, 80 }, { 4, 80, 100 }, { 0, 0, 40 }, { 1, 40, 90 },
                  { 2, 90, 100 } },
          { { 0, 0, 15 }, { 1, 0, 40 }, { 2, 40, 80 }, { 3, 80, 100 }, { 0, 0, 50 }, { 1, 50, 100 },
                  { 2, 110, 110 } },
          { { -1, -1, -1 }, { 1, 0, 20 }, { 2, 40, 80 }, { 3, 80, 100 }, { 0, 0, 50 }, { 1, 50, 90 },
                  { 2, 90, 100 } } },
          { // 第一地图
                  { { -1, -1, -1 }, { 1, 0, 40 }, { 2, 40, 80 }, { 3, 80, 100 }, { 0, 0, 50 }, { 1, 50, 90 },
                          { 2, 90, 100 } },
                  { { 3, 0, 30 }, { 4, 0, 40 }, { 5, 40, 80 }, { 3, 80, 100 }, { 7, 0, 40 }, { 8, 40, 80 },
                          { 9, 80, 100 } },
                  { { 0, 0, 25 }, { 2, 0, 40 }, { 3, 40, 80 }, { 4, 80, 100 }, { 6, 0, 40 }, { 7, 40, 90 },
                          { 8, 90, 100 } },
                  { { 0, 0, 20 }, { 1, 0, 40 }, { 2, 40, 80 }, { 3, 80, 100 }, { 4, 0, 50 }, { 5, 50, 100 },
                          { 6, 110, 110 } },
                  { { -1, -1, -1 }, { 1, 0, 20 }, { 2, 40, 80 }, { 3, 80, 100 }, { 0, 0, 50 }, { 1, 50, 90 },
                          { 2, 90, 100 } },
                  { { 0, 0, 100 }, { 1, 0, 100 }, { 1, 0, 100 }, { 1, 0, 100 }, { 10, 0, 100 }, { 10, 0, 100 },
                          { 10, 0, 110 } } } };

  // 统计存活的队员与怪物，并重置队员选中的目标
  private static void initBattleState() {
    // Called when the intro ends and whenever a round's turn list runs out. The alive lists and
    // counts are therefore rebuilt from the dead and defeated flags left by the previous round.
    targetIndex = 0;
    partyAliveCount = 0;
    partyIndexCount = 0;
    for (int i = 0; i < PartyMember.partySize; i++) {
      if (PartyMember.party[i].dead == false) {
        partyAliveSlots[partyAliveCount] = i;
        partyIndexMap[partyIndexCount] = i;
        partyAliveCount++;
        partyIndexCount++;
      }
      // Every member's target cursor restarts at position 0 of the rebuilt monster list, so it
      // cannot refer to a position that existed only before monsters fell.
      actionTable[i][2] = 0;
    }
    monsterAliveCount = 0;
    monsterIndexCount = 0;
    for (int i = 0; i < enemyCount; i++) {
      if (enemies[i].defeated == false) {
        monsterAliveSlots[monsterAliveCount] = i;
        monsterIndexMap[monsterIndexCount] = i;
        monsterAliveCount++;
        monsterIndexCount++;
      }
    }
  }

  /**
   * 判定战斗是否结束，处理结束时需要完成的操作，包括结束战斗逻辑、验证游戏结束逻辑
   */
  static boolean checkBattleEnd() {// 全部敌人或全部成员被击败时返回true
    // The party is checked before the enemies, so a wiped party always ends in defeat.
    boolean flag = true;
    for (int member = 0; member < PartyMember.partySize; member++) {
      if (PartyMember.party[member].dead == false) {
        flag = false;
        break;
      }
    }
    if (flag) {// 队员全部被击败
      TextScroller.appendText("全部队员死亡，战斗失败。");
      phase = phaseShowText;// 玩家按下特定按键前一直到state部分等待
      nextPhase = stateDefeatCode;
      return true;
    }
    flag = true;
    for (int i = 0; i < enemyCount; i++) {
      if (enemies[i].defeated == false) {
        flag = false;
        break;
      }
    }
    if (flag) {// 怪物全部被击败,战斗胜利
      TextScroller.appendText("战斗胜利！^");
      // Rewards sum every enemy in the encounter. Reaching this point means all of them are
      // defeated; for example, enemies worth 5 and 7 gold give 12.
      int gold = 0;
      int exp = 0;
      for (int i = 0; i < enemyCount; i++) {
        gold += enemies[i].gold;
        exp += enemies[i].exp;
      }
      TextScroller.appendText("获得经验值" + exp);
      TextScroller.appendText("获得金币" + gold + "^");
      // When the enemy in slot 0 has type 10, gameOver is set, the ending text is queued and
      // levelUpAll is skipped below.
      if (enemies[0].type == 10) {
        gameOver = true;
        TextScroller.appendText(
            "#魔王：你们这些卑微的人类以为这样就能够打到我？！太天真了，哈哈哈哈，再过不久我将统治世界！#游戏结束，感谢您的参与，请期待续作！#");
      }
      // Each surviving member receives the whole exp sum; it is not divided among them.
      for (int member = 0; member < PartyMember.partySize; member++) {
        if (PartyMember.party[member].dead == false) {
          PartyMember.party[member].exp += exp;
        }
      }
      PartyMember.gold += gold;
      if (gameOver == false) {
        PartyMember.levelUpAll();
      }
      phase = phaseShowText;// 玩家按下特定按键前一直到state部分等待
      // Once the text is read, updateBattle sees stateEndCode and switches battleState to the exit
      // slide.
      nextPhase = stateEndCode;
      return true;
    }
    // Returns without touching phase or nextPhase, so the caller goes on to the next actor.
    return false;
  }// End of checkBattleEnd()

  // 按当前图块的遇敌表随机决定是否遇敌，遇敌时开始战斗
  static boolean tryStartEncounter() {

    Enemy[] encounteredEnemies = null;// 所有敌人的数组

    int tile = FieldScreen.currentTileIndex();// 角色所在的图块

    // A -1 in row 0 marks a tile where no encounter can start.
    if (monsterEncounterTable[FieldScreen.stageIndex][tile][0][0] == -1) {
      return false;
    }

    // chance is 0 to 99, and a fight starts when it lies in the range from row 0 column 1 up to,
    // but not including, row 0 column 2. A tile row {3, 0, 20} therefore triggers on 20 of 100
    // values.
    int chance = Math.abs(random.nextInt()) % 100;
    System.out.println("checkIfTiggerMapFight()ran:" + chance);

    if (chance >= monsterEncounterTable[FieldScreen.stageIndex][tile][0][1]
            && chance < monsterEncounterTable[FieldScreen.stageIndex][tile][0][2]) {

      // 根据怪物组的概率大小选取遇到的怪物数量
      int rand = Math.abs(random.nextInt()) % 100;
      // Rows 1 to 3 are tried in order, and the first half-open range holding rand gives the enemy
      // count. If none matches, num stays 0.
      byte num = 0;
      for (int i = 1; i < 4; i++) {
        if (rand >= monsterEncounterTable[FieldScreen.stageIndex][tile][i][1]
                && rand < monsterEncounterTable[FieldScreen.stageIndex][tile][i][2]) {
          num = monsterEncounterTable[FieldScreen.stageIndex][tile][i][0];
          break;
        }
      }

      encounteredEnemies = new Enemy[num];

      // 根据每只怪物的概率大小选取遇到的怪物种类
      for (int i = 0; i < num; i++) {

        rand = Math.abs(random.nextInt()) % 100;
        // Rows 4 to 6 choose each enemy's type the same way: with row {1, 50, 100}, a roll of 73
        // creates an Enemy of type 1. A roll that matches no row leaves that slot null, and only a
        // message is printed.
        for (int j = 4; j < 7; j++) {
          if (rand >= monsterEncounterTable[FieldScreen.stageIndex][tile][j][1]
                  && rand < monsterEncounterTable[FieldScreen.stageIndex][tile][j][2]) {
            encounteredEnemies[i] = new Enemy(monsterEncounterTable[FieldScreen.stageIndex][tile][j][0]);
            break;
          }
        }
        if (encounteredEnemies[i] == null) {
          System.out.println("error at  checkIfTiggerMapFight()");
        }

      }

      startBattle(encounteredEnemies);
      encounteredEnemies = null;
      offsetX = 24;
      offsetY = 40;
      return true;
    }
    return false;
  }

  // 恒返回0
  static int getBonus() {
    // updateBattle starts the menu slide only when this returns 0.
    return 0;
  }

  /**
   * 绘制战斗画面，包括怪物、背景和用户界面
   */
  static void drawBattle(Graphics g) {

    // The background is drawn at the current offsets first. The translation is then cleared, so
    // everything after it uses plain screen coordinates.
    FieldScreen.drawBackground(g, offsetX, offsetY);
    // Reset clip/translate to ensure drawing spans the full screen
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    // MIDP constants for a proportional, plain, small font, used for enemy names.
    g.setFont(Font.getFont(32, 0, 8));
    switch (battleState) {
      case battleIntro:// 开场动画
        // Name brightness rises over the first four intro frames. Frame 2 gives 255 * 2 / 4 = 127,
        // and frame 4 or later is held at 255.
        int maskComplete = 255 * frame / 4;
        if (maskComplete > 255) {
          maskComplete = 255;
        }
        // 从右往左绘制怪物图像
        for (int i = enemyCount - 1; i >= 0; i--) {
          if (enemies[i].defeated == false) {
            if (frame <= 7) {
              // For frames 0 to 7, the clip reveals the sprite upward from its base line, frame *
              // height / 3 pixels tall. With height 48, frame 1 shows the bottom 16 pixels, and
              // from frame 3 on the whole sprite shows.
              g.setClip(0, offsetY + monsterPositions[i][1] - frame * enemies[i].height / 3, screenWidth,
                      frame * enemies[i].height / 3);
            }
            enemies[i].draw(g, monsterPositions[i][0], (monsterPositions[i][1] + offsetY));
            if (frame <= 7) {
              // The full-screen clip is restored before the name is drawn, so the label is not cut
              // by the reveal clip.
              g.setClip(0, 0, screenWidth, screenHeight);
              g.setColor(0, 0, 0);
              // 描边
              g.drawString(enemies[i].name, monsterPositions[i][0] + 1, (monsterPositions[i][1] + offsetY) + 1,
                      Graphics.BOTTOM | Graphics.HCENTER);
              g.drawString(enemies[i].name, monsterPositions[i][0] + 1, (monsterPositions[i][1] + offsetY) - 1,
                      Graphics.BOTTOM | Graphics.HCENTER);
              g.drawString(enemies[i].name, monsterPositions[i][0] - 1, (monsterPositions[i][1] + offsetY) + 1,
                      Graphics.BOTTOM | Graphics.HCENTER);
              g.drawString(enemies[i].name, monsterPositions[i][0] - 1, (monsterPositions[i][1] + offsetY) - 1,
                      Graphics.BOTTOM | Graphics.HCENTER);
              // Four black copies offset by one pixel diagonally form the outline; the fading grey
              // name is drawn last on top.
              g.setColor(maskComplete, maskComplete, maskComplete);

              g.drawString(enemies[i].name, monsterPositions[i][0], (monsterPositions[i][1] + offsetY),
                      Graphics.BOTTOM | Graphics.HCENTER);
            }

          }
        }

        // Party panels appear only after frame 7, the same point at which updateBattle starts
        // sliding cameraOffset.
        if (frame > 7) {
          PartyMember.drawPartyTabsAt(g, 0, cameraOffset, -1);
          g.translate(-g.getTranslateX(), -g.getTranslateY());
        }
        break;
      case battleExit:// 退场
        PartyMember.drawPartyTabsAt(g, 0, cameraOffset, -1);
        break;
      case battleRunning:
        // Skipped while a target is picked and during the attack, magic and monster-attack phases.
        // In those states the code below draws the enemies itself so that one of them can flash or
        // move.
        if ((menuState != menuPickTarget) && ((menuState != menuRunTurns)
                || ((phase != phaseAttack) && (phase != phaseMonsterAttack) && (phase != phaseMagic) && (phase != fleeCode)))) {
          for (int i = enemyCount - 1; i >= 0; i--) {
            if (enemies[i].defeated == false) {
              enemies[i].draw(g, monsterPositions[i][0], (monsterPositions[i][1] + offsetY));
            }
          }
        }

        // While choosing an action or a target, the choosing member's party index is passed; every
        // other state passes -1.
        if ((menuState == menuPickAction) || (menuState == menuPickTarget)) {

          PartyMember.drawPartyTabsAt(g, 0, cameraOffset, partyAliveSlots[selectedIndex]);
        } else {
          PartyMember.drawPartyTabsAt(g, 0, cameraOffset, -1);
        }

        switch (menuState) {
          case menuSlideIn:
            // Slide states pass -1 instead of the member's action code.
            ChoiceMenu.drawButtons(g, menuPositions, menuCursorTable, 30, 16, -1);
            break;
          case menuPickAction:
            ChoiceMenu.drawButtons(g, menuPositions, menuCursorTable, 30, 16,
                    actionTable[partyAliveSlots[selectedIndex]][0]);
            break;
          case menuPickTarget:

            ChoiceMenu.drawButtons(g, menuPositions, menuCursorTable, 30, 16,
                    actionTable[partyAliveSlots[selectedIndex]][0]);
            // The cursor position is mapped through monsterIndexMap, so it can only land on
            // monsters that were alive at the last initBattleState.
            int monsterID = monsterIndexMap[actionTable[partyAliveSlots[selectedIndex]][2]];
            for (int i = enemyCount - 1; i >= 0; i--) {
              // 闪烁显示选取的敌人
              if ((enemies[i].defeated == false) && (i != monsterID)) {
                enemies[i].draw(g, monsterPositions[i][0], (monsterPositions[i][1] + offsetY));
              }
            }
            // frame % 4 > 1 shows the chosen enemy on two frames of every four: frame 6 gives 2
            // and is shown, while frame 5 gives 1 and is hidden.
            if ((frame % 4) > 1) {
              enemies[monsterID].draw(g, monsterPositions[monsterID][0],
                      (monsterPositions[monsterID][1] + offsetY));
            }

            // 描边
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0, 0, 0);
            g.drawString(enemies[monsterID].name, monsterPositions[monsterID][0] + 1,
                    (monsterPositions[monsterID][1] + offsetY), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(enemies[monsterID].name, monsterPositions[monsterID][0],
                    (monsterPositions[monsterID][1] + offsetY) - 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(enemies[monsterID].name, monsterPositions[monsterID][0] - 1,
                    (monsterPositions[monsterID][1] + offsetY), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(enemies[monsterID].name, monsterPositions[monsterID][0],
                    (monsterPositions[monsterID][1] + offsetY) + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            g.drawString(enemies[monsterID].name, monsterPositions[monsterID][0],
                    (monsterPositions[monsterID][1] + offsetY), Graphics.BOTTOM | Graphics.HCENTER);
            break;
          case menuSlideOut:
            ChoiceMenu.drawButtons(g, menuPositions, menuCursorTable, 30, 16, -1);

            break;

          case menuRunTurns:
            // The message box is painted and the translation is cleared again before enemies are
            // drawn below it.
            TextScroller.paint(g, 0, messageBoxY);
            g.translate(-g.getTranslateX(), -g.getTranslateY());

            switch (phase) {
              case phaseAttack:// 角色攻击怪物时
                // 目标怪物快速闪烁
                g.setClip(0, 0, screenWidth, screenHeight);
                for (int i = enemyCount - 1; i >= 0; i--) {
                  if ((enemies[i].defeated == false) && (i != targetIndex)) {
                    enemies[i].draw(g, monsterPositions[i][0], (monsterPositions[i][1] + offsetY));
                  }
                }
                // Drawn on odd frames only, so the attacked enemy blinks every other frame.
                if ((frame % 2) > 0) {
                  enemies[targetIndex].draw(g, monsterPositions[targetIndex][0],
                          (monsterPositions[targetIndex][1] + offsetY));
                }
                break;
              case phaseMagic:// 角色施展魔法时
                // 目标怪物快速闪烁
                // A healing spell's targetIndex is a member, so no monster flashes.
                int flashIndex = SkillData.recoveryTable[PartyMember.party[actorIndex].slotUsage[1]][4] == 1 ? targetIndex : -1;
                g.setClip(0, 0, screenWidth, screenHeight);
                for (int i = enemyCount - 1; i >= 0; i--) {
                  if ((enemies[i].defeated == false) && (i != flashIndex)) {
                    enemies[i].draw(g, monsterPositions[i][0], (monsterPositions[i][1] + offsetY));
                  }
                }
                // flashIndex only decides whether a blink happens; the enemy drawn is still the
                // one at targetIndex.
                if ((frame % 2) > 0 && flashIndex >= 0) {
                  enemies[targetIndex].draw(g, monsterPositions[targetIndex][0],
                          (monsterPositions[targetIndex][1] + offsetY));
                }
                break;
              case phaseMonsterAttack:// 怪物攻击时
                g.setClip(0, 0, screenWidth, screenHeight);
                // For frames up to 5, the acting monster is left out of this pass and drawn
                // separately below; from frame 6 on, it is drawn in place with the rest.
                if (frame <= 5) {
                  for (int i = enemyCount - 1; i >= 0; i--) {
                    if ((enemies[i].defeated == false) && (i != actorIndex)) {
                      enemies[i].draw(g, monsterPositions[i][0], (monsterPositions[i][1] + offsetY));
                    }
                  }
                } else {
                  for (int i = enemyCount - 1; i >= 0; i--) {
                    if ((enemies[i].defeated == false)) {
                      enemies[i].draw(g, monsterPositions[i][0], (monsterPositions[i][1] + offsetY));
                    }
                  }
                }
                // The attacker rises 6 pixels per frame and then drops back. Frame 2 is 12 pixels
                // up, frame 3 is 6 up and frame 4 is back at 0.
                if (frame < 5) {
                  // 怪物上抬（动画）
                  if (frame < 3) {
                    enemies[actorIndex].draw(g, monsterPositions[actorIndex][0],
                            ((monsterPositions[actorIndex][1] + offsetY) - (frame * 6)));
                  }
                  if (frame >= 3) {
                    enemies[actorIndex].draw(g, monsterPositions[actorIndex][0],
                            ((monsterPositions[actorIndex][1] + offsetY) - (6 * 2) + ((frame - 2) * 6)));
                  }
                } else {
                  // 抖动
                  if ((frame % 2) > 0) {
                    // Party panels shift 5 pixels right on odd frames and 5 left on even frames
                    // until monsterAttack runs at frame 8.
                    PartyMember.drawPartyTabsAt(g, 5, cameraOffset, -1);
                  } else {
                    PartyMember.drawPartyTabsAt(g, -5, cameraOffset, -1);
                  }
                }
                break;
            }
          default:
        }
        break;
    }

    g.translate(-g.getTranslateX(), -g.getTranslateY());
    // The clip is set to a fixed 176 by 208 area rather than screenWidth by screenHeight before
    // the choice menu is painted.
    g.setClip(0, 0, 176, 208);

    // The choice menu is painted last, so it covers the whole battle scene.
    if (menuOpen) {
      ChoiceMenu.paint(g);
    }

  }

  static void monsterAttack() {

    // For example, attack 30 against defense plus bonus 10 gives 10, and a final roll of 0..10
    // makes 10..20.
    int damage = (enemies[actorIndex].attack
            - (PartyMember.party[targetIndex].defense + PartyMember.party[targetIndex].defenseBonus)) / 2;
    // A zero or negative base becomes 1, so every hit does at least 1 damage.
    if (damage <= 0) {
      damage = 1;
    }
    // Small bases add a roll of 0 up to the base itself, at most doubling it: a base of 4 becomes
    // 4 to 8. Bases of 10 or more add 0 to 10.
    if (damage < 10) {
      damage += Math.abs(random.nextInt()) % (damage + 1);
    } else {
      damage += Math.abs(random.nextInt()) % 11;
    }

    TextScroller.appendText(enemies[actorIndex].name + "对" + PartyMember.party[targetIndex].name + "造成了"
            + damage + "点伤害。");
    PartyMember.party[targetIndex].hp -= damage;
    // HP is clamped at 0 and the member is flagged dead. checkBattleEnd and the turn-order skip
    // both read that flag.
    if (PartyMember.party[targetIndex].hp <= 0) {
      PartyMember.party[targetIndex].hp = 0;
      PartyMember.party[targetIndex].dead = true;
      TextScroller.appendText(PartyMember.party[targetIndex].name + "倒下了。");
    }

    // Every action ends like this: its text is queued, and the next-actor step runs only once
    // TextScroller is idle.
    nextPhase = phaseNextActor;
    phase = phaseShowText;
  }

  static void updateBattle() {
    // While the ChoiceMenu is open, all animation and turn logic pause; handleEvent closes the
    // menu through its callbacks.
    if (menuOpen) {
      return;
    }
    switch (battleState) {
      case battleIntro:
        // 开场动画结束后进入战斗
        if (frame > 7) {
          // cameraOffset rises from -35 to 0 in four frames (-25, -15, -5, then 5 clamped to 0).
          // The intro ends when both it and offsetY have reached their resting values.
          cameraOffset += 10;
          if (cameraOffset > 0) {
            cameraOffset = 0;
          }
          offsetY -= 10;
          if (offsetY < 40) {
            offsetY = 40;
          }
          if ((offsetY <= 40) && (cameraOffset >= 0)) {
            offsetY = 40;
            frame = 0;
            battleState = battleRunning;
            // The alive lists are first built here, just before the menu slides in for the first
            // time.
            initBattleState();
            if (getBonus() == 0) {
              menuState = menuSlideIn;
            }
            break;
          }
        }
        frame++;
        break;

      case battleRunning:
        frame++;
        if (frame > 10000) {
          frame = 0;
        }
        switch (menuState) {
          case menuSlideIn:
            // With nobody alive, the menu is skipped and the turn order is built straight away.
            if (partyAliveCount <= 0) {
              buildTurnOrder();
              menuState = menuRunTurns;
              break;
            }
            // Buttons 1 to 3 are pushed back by 4, 8 and 4 before all drop by 20, so they land at
            // different times. Starting from 30, button 0 and button 1 need two frames and button
            // 2 needs three.
            menuCursorTable[1][1] += 4;
            menuCursorTable[2][1] += 8;
            menuCursorTable[3][1] += 4;
            for (int i = 0; i < 4; i++) {
              menuCursorTable[i][1] -= 20;
              if (menuCursorTable[i][1] <= 0) {
                menuCursorTable[i][1] = 0;
              }
            }

            // Button 2 lands last, so its offset reaching 0 ends the slide-in.
            if (menuCursorTable[2][1] <= 0) {
              frame = 0;
              selectedIndex = 0;
              menuState = menuPickAction;
            }
            break;
          case menuRunTurns:// 执行行动序列
            switch (phase) {
              case phaseAttack:
                // The hit resolves once frame passes 4, giving the target a few blinks. frame was
                // reset to 0 when the text phase handed over.
                if (frame > 4) {// 角色攻击怪物时
                  playerAttack();
                }
                break;
              case phaseShowText:
                // The scroller is advanced twice per frame.
                TextScroller.tick();
                TextScroller.tick();

                // When the ending text has been fully shown, Light.exit is called and the method
                // returns before any phase change.
                if (gameOver && TextScroller.isIdle()) {
                  Light.exit();
                  return;
                }
                if (!TextScroller.isIdle()) {
                  break;
                }
                // The planned phase takes over here. For the two end codes, battleState also
                // switches to the exit slide.
                phase = nextPhase;
                if ((nextPhase == stateEndCode) || (nextPhase == stateDefeatCode)) {// 战斗结束
                  battleState = battleExit;
                  if (nextPhase == stateDefeatCode) {// 战斗失败
                    GameWorld.beginTransition(GameWorld.STATE_CHURCH);
                  }
                }
                if (nextPhase == phaseNextActor) {
                  // If the battle has ended, checkBattleEnd has already queued the result text and
                  // re-entered the text phase, so only frame is reset.
                  if (checkBattleEnd()) {
                    frame = 0;
                    return;
                  } else {
                    // Skips every later entry whose actor died or was defeated after the order was
                    // built. Column 0 selects whether the party's dead flag or the enemy's
                    // defeated flag is checked.
                    do {
                      eventIndex++;
                      if (eventIndex >= eventCount) {
                        break;
                      }
                      actorIndex = eventTable[eventIndex][1];
                      System.out.println(eventIndex);
                    } while (eventTable[eventIndex][0] == 0 ? PartyMember.party[actorIndex].dead
                            : enemies[actorIndex].defeated);
                    // When the list runs out, eventIndex is parked on the last row, the alive
                    // lists are rebuilt and the menu slides in for a new round.
                    if (eventIndex >= eventCount) {
                      eventIndex = eventCount - 1;
                      initBattleState();
                      menuState = menuSlideIn;
                      break;
                    }
                    startNextTurn();
                  }
                  frame = 0;
                  break;
                } else {
                  frame = 0;
                }
                break;
              case phaseMagic:// 角色施展魔法时

                // Same delay as the attack phase, so the magic target blinks for a few frames
                // first.
                if (frame > 4) {
                  useMagic();
                }
                break;
              case phaseItem:// 角色使用道具时
                // Items apply on the first frame, with no delay.
                useItem();
                break;
              case phaseMonsterAttack:// 怪物攻击某名角色时

                // The monster's hit lands at frame 8, after the lift animation (frames 0 to 4) and
                // a few frames of panel shaking.
                if (frame >= 8) {
                  monsterAttack();
                }
                break;
            }
            break;
          case menuSlideOut:
            // This reverses the slide-in: buttons 1, 0 and 3 are held back by 4, 8 and 4 before
            // all rise by 20. From 0, button 2 reaches 40 in two frames and button 0 in four, and
            // button 0 ends the slide.
            menuCursorTable[1][1] -= 4;
            menuCursorTable[0][1] -= 8;
            menuCursorTable[3][1] -= 4;
            for (int i = 0; i < 4; i++) {
              menuCursorTable[i][1] += 20;
              if (menuCursorTable[i][1] >= 40) {
                menuCursorTable[i][1] = 40;
              }
            }

            if (menuCursorTable[0][1] >= 40) {
              frame = 0;
              selectedIndex = 0;
              menuState = menuRunTurns;
              // The message box is cleared, the order is sorted and the first actor's turn is
              // prepared, all in the same frame.
              TextScroller.reset();
              buildTurnOrder();
              eventIndex = 0;
              startNextTurn();
            }

            break;
        }

        break;
      case battleExit:// 退场
        // Each exit frame moves cameraOffset down by 10 and offsetY toward 40. GameWorld.state
        // becomes STATE_CAVE once offsetY is at 40.
        cameraOffset -= 10;
        offsetY += 10;
        if (offsetY > 40) {
          offsetY = 40;
        }
        if (offsetY >= 40) {
          GameWorld.state = GameWorld.STATE_CAVE;
        }
        break;

    }
  }

  /**
   * Needed before startBattle, which passes the size to ChoiceMenu.initChoices, and before
   * drawing, which clips to it.
   */
  static void setScreenSize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
  }

  static boolean isBattleFinished() {
    return battleFinished;
  }

  static void onMenuSelect(int key) {
    // While the ending text is still showing, any key only dismisses the current end mark.
    if (gameOver && !TextScroller.isIdle()) {
      TextScroller.dismissEndMark();
      return;
    }
    // An open ChoiceMenu receives every key.
    if (menuOpen) {
      ChoiceMenu.handleKey(key);
      return;
    }
    if (menuState == menuPickAction) {
      // A non-negative key is stored directly as the action code, which the menu also uses as a
      // button index from 0 to 3.
      if (key >= 0) {// 方向键等
        actionTable[partyAliveSlots[selectedIndex]][0] = key;
      }
      if (key == -1) {
        // For an attack, slotUsage[0] = 0 records the choice and the same member moves on to
        // picking a target.
        if (actionTable[partyAliveSlots[selectedIndex]][0] == 0) {
          PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[0] = 0;
          menuState = menuPickTarget;
        }
        if (actionTable[partyAliveSlots[selectedIndex]][0] == 2) {// 逃跑
          PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[0] = actionTable[partyAliveSlots[selectedIndex]][0];

          // Rolls 0 to 60 (61 of 100) set slotUsage[0] to -1 for the whole party and play the
          // round; startNextTurn prints a failed retreat for each member. Rolls 61 to 99 queue the
          // retreat text and end the battle through stateEndCode.
          if ((Math.abs(random.nextInt()) % 100) <= 60) {
            for (int i = 0; i < PartyMember.partyCapacity; i++) {
              PartyMember.party[i].slotUsage[0] = -1;
            }
            menuState = menuSlideOut;
          } else {
            menuState = menuRunTurns;
            TextScroller.appendText("队伍撤退！");
            phase = phaseShowText;
            nextPhase = stateEndCode;
          }

        }

        // The item menu opens only when the member holds at least one item; otherwise the key does
        // nothing.
        if ((actionTable[partyAliveSlots[selectedIndex]][0] == 1)
                && (PartyMember.party[partyAliveSlots[selectedIndex]].ownedCount > 0)) {
          menuOpen = true;
          ChoiceMenu.setState(3, 20, 2, 2);
          ChoiceMenu.selectedIndex = partyAliveSlots[selectedIndex];
          ChoiceMenu.cursor = 0;
        }
        if (actionTable[partyAliveSlots[selectedIndex]][0] == 3) {// 魔法
          // skillIndex is refreshed first. If it is zero or less, no magic menu opens and the
          // member stays on action choice.
          PartyMember.updateSkillIndex(1);
          if (PartyMember.party[partyAliveSlots[selectedIndex]].skillIndex <= 0) {
            return;
          }
          ChoiceMenu.setState(5, 20, 1, 2);
          ChoiceMenu.selectedIndex = partyAliveSlots[selectedIndex];
          ChoiceMenu.cursor = 0;
          menuOpen = true;
        }
      }
      // Backing up stops at the first living member, and the earlier member's stored choices are
      // kept.
      if (key == -2) {
        selectedIndex--;
        if (selectedIndex < 0) {
          selectedIndex = 0;
        }
      }
      return;
    }
    if (menuState == menuPickTarget) {// 正常移动光标功能
      // Keys 3 and 1 move the cursor down and up through living monster positions, wrapping at
      // both ends. With three monsters, 0 minus one gives 2 and 2 plus one gives 0.
      if (key == 3) {

        actionTable[partyAliveSlots[selectedIndex]][2]--;
        if (actionTable[partyAliveSlots[selectedIndex]][2] < 0) {
          actionTable[partyAliveSlots[selectedIndex]][2] = monsterIndexCount - 1;
        }
      }
      if (key == 1) {

        actionTable[partyAliveSlots[selectedIndex]][2]++;
        if (actionTable[partyAliveSlots[selectedIndex]][2] >= monsterIndexCount) {
          actionTable[partyAliveSlots[selectedIndex]][2] = 0;
        }
      }
      if (key == -1) {
        // The cursor position is stored, not the enemy slot; startNextTurn maps it through
        // monsterIndexMap. Fire spells chosen through event -110 also finish here, keeping the
        // slotUsage[0] and [1] set in handleEvent.
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[2] = actionTable[partyAliveSlots[selectedIndex]][2];
        advanceSelection();
      }
      if (key == -2) {
        // Back returns the same member to action choice.
        menuState = menuPickAction;
      }
      return;
    }

    return;

  }

  // 计算所有行动者的速度，按速度重排eventTable
  private static void buildTurnOrder() {
    eventIndex = 0;
    eventCount = 0;
    // Living members are listed first, then living enemies; dead actors get no row.
    for (int i = 0; i < PartyMember.partySize; i++) {
      if (PartyMember.party[i].dead == false) {
        eventTable[eventCount][0] = 0;
        eventTable[eventCount][1] = i;
        eventCount++;
      }
    }

    for (int i = 0; i < enemyCount; i++) {
      if (enemies[i].defeated == false) {
        eventTable[eventCount][0] = 1;
        eventTable[eventCount][1] = i;
        eventCount++;
      }
    }

    int velocity1 = 0;
    int velocity2 = 0;
    // Sorts in descending order by swapping. Party members and enemies rank by speed.
    // Equal values are not swapped. The table holds 8 rows, enough for 3 members plus 5 enemies.
    for (int i = 0; i < eventCount - 1; i++) {
      // velocity1 tracks the speed currently in row i and is updated after each swap. For example,
      // speeds 5, 9, 7 become 9, 5, 7 on the first pass and 9, 7, 5 on the second.
      if (eventTable[i][0] == 0) {
        velocity1 = PartyMember.party[eventTable[i][1]].speed;
      }
      if (eventTable[i][0] == 1) {
        velocity1 = enemies[eventTable[i][1]].speed;
      }

      for (int i2 = i + 1; i2 < eventCount; i2++) {
        if (eventTable[i2][0] == 0) {
          velocity2 = PartyMember.party[eventTable[i2][1]].speed;
        }
        if (eventTable[i2][0] == 1) {
          velocity2 = enemies[eventTable[i2][1]].speed;
        }
        if (velocity2 > velocity1) {
          int type = eventTable[i][0];
          int index = eventTable[i][1];

          eventTable[i][0] = eventTable[i2][0];
          eventTable[i][1] = eventTable[i2][1];

          eventTable[i2][0] = type;
          eventTable[i2][1] = index;
          velocity1 = velocity2;
        }
      }
    }
  }

  /**
   * Moves to the next living member's choice. After the last member, it starts the slide-out that
   * leads into the turns.
   */
  static void advanceSelection() {
    selectedIndex++;
    if (selectedIndex >= partyAliveCount) {
      // selectedIndex is held on the last member, and both columns of menuCursorTable are zeroed
      // so the slide-out starts from 0.
      selectedIndex = partyAliveCount - 1;
      menuState = menuSlideOut;
      for (int i = 0; i < 4; i++) {
        menuCursorTable[i][0] = 0;
        menuCursorTable[i][1] = 0;
      }
      frame = 0;
    } else {
      menuState = menuPickAction;
    }
  }

  static void playerAttack() {

    // actorIndex holds the acting member's party index here. For example, attack 20 plus
    // bonus 4 against defense 8 gives 8, and the roll then makes 8..16.
    int damage = (PartyMember.party[actorIndex].attack
            + PartyMember.party[actorIndex].attackBonus - enemies[targetIndex].defense) / 2;
    // Uses the same floor of 1 and the same roll as monsterAttack.
    if (damage <= 0) {
      damage = 1;
    }
    if (damage < 10) {
      damage += Math.abs(random.nextInt()) % (damage + 1);
    } else {
      damage += Math.abs(random.nextInt()) % 11;
    }

    TextScroller.appendText(
            PartyMember.party[actorIndex].name + "对" + enemies[targetIndex].name + "造成了" + damage + "点伤害。");
    // Enemy hp is not clamped; only the defeated flag is read afterwards.
    enemies[targetIndex].hp -= damage;
    if (enemies[targetIndex].hp <= 0) {
      // Defeated enemies are only marked, not removed, so enemy slot indices stay stable for
      // positions and targets.
      enemies[targetIndex].defeated = true;
      TextScroller.appendText(enemies[targetIndex].name + "倒下了。");

    }

    nextPhase = phaseNextActor;
    phase = phaseShowText;
  }

  static void useItem() {

    // slotUsage[1] is the chosen item's position in ownedItems. Code 0 restores 30 hp and code 1
    // restores 100, both capped at maxHp: hp 80 of 100 plus 30 gives 100. Any other code is still
    // used up, with no effect.
    int item = PartyMember.party[actorIndex].ownedItems[PartyMember.party[actorIndex].slotUsage[1]];

    if (item == 0) {
      PartyMember.party[targetIndex].hp += 30;
      if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
        PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
      }
      TextScroller.appendText(PartyMember.party[actorIndex].name + "使用草药，" + PartyMember.party[targetIndex].name
              + "生命值恢复了");
    }
    if (item == 1) {
      PartyMember.party[targetIndex].hp += 100;
      if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
        PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
      }
      TextScroller.appendText(
              PartyMember.party[actorIndex].name + "恢复药，" + PartyMember.party[targetIndex].name + "生命值恢复了");
    }
    // The used entry is replaced by the last owned item and ownedCount shrinks, so order can
    // change: using position 0 of [0, 0, 1] leaves [1, 0].
    PartyMember.party[actorIndex].ownedItems[PartyMember.party[actorIndex].slotUsage[1]] = PartyMember.party[actorIndex].ownedItems[PartyMember.party[actorIndex].ownedCount
            - 1];
    PartyMember.party[actorIndex].ownedCount--;
    nextPhase = phaseNextActor;
    phase = phaseShowText;
  }

  static void useMagic() {
    // Column 0 of the spell's recoveryTable row is its MP cost. If the cost exceeds current mp,
    // the turn only shows the message and spends nothing.
    if (SkillData.recoveryTable[PartyMember.party[actorIndex].slotUsage[1]][0] > PartyMember.party[actorIndex].mp) {
      TextScroller.appendText("MP不够。");
      nextPhase = phaseNextActor;
      phase = phaseShowText;
      return;
    }
    PartyMember.party[actorIndex].mp -= SkillData.recoveryTable[PartyMember.party[actorIndex].slotUsage[1]][0];

    // Only spell indices 0, 1 and 4 have an effect here; any other index spends the MP and queues
    // no text.
    switch (PartyMember.party[actorIndex].slotUsage[1]) {
      case 0:

        TextScroller.appendText(
                PartyMember.party[actorIndex].name + "使用魔法恢复，" + PartyMember.party[targetIndex].name + "生命值恢复了");

        // Healing adds column 2 plus a roll from 0 to column 3 minus 1, then caps the result at
        // maxHp.
        PartyMember.party[targetIndex].hp += (SkillData.recoveryTable[0][2]
                + (Math.abs(random.nextInt()) % SkillData.recoveryTable[0][3]));

        if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
          PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
        }
        break;
      case 1:
        // The fire spell ignores defence and always does 10 or 11 damage.
        int damage = 10 + (Math.abs(random.nextInt()) % 2);
        TextScroller.appendText(PartyMember.party[actorIndex].name + "使用火球魔法，对" + enemies[targetIndex].name
                + "造成了" + damage + "点伤害。");
        enemies[targetIndex].hp -= damage;
        if (enemies[targetIndex].hp <= 0) {
          enemies[targetIndex].defeated = true;
          TextScroller.appendText(enemies[targetIndex].name + "倒下了。");

        }
        break;
      case 4:

        TextScroller.appendText(
                PartyMember.party[actorIndex].name + "使用魔法恢复，" + PartyMember.party[targetIndex].name + "生命值恢复了");

        PartyMember.party[targetIndex].hp += (SkillData.recoveryTable[4][2]
                + (Math.abs(random.nextInt()) % SkillData.recoveryTable[4][3]));

        if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
          PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
        }
        break;
    }
    nextPhase = phaseNextActor;
    phase = phaseShowText;
  }

  // 选择框回调函数
  static void handleEvent(int menuIndex, int subState, int event, int extra1, int extra2) {
    System.out.println(event);
    // Menu 3 is the item menu and menu 5 the magic menu, as opened through setState in
    // onMenuSelect.
    if (menuIndex == 3) {
      // Closing without a choice leaves the member on action selection.
      if (event == -500) {
        menuOpen = false;
      }
      if (event == -510) {
        // In slotUsage[0], startNextTurn reads 2 as an item use, 1 as magic and 0 as an attack.
        // Here extra1 and extra2 become the item position and the target member.
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[0] = 2;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[1] = extra1;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[2] = extra2;
        menuOpen = false;
        advanceSelection();
      }
    }
    if (menuIndex == 5) {
      // Events -100 and -130 record a spell whose target is already chosen, then move to the next
      // member.
      if (event == -100) {
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[0] = 1;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[1] = extra1;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[2] = extra2;
        menuOpen = false;
        advanceSelection();
      }
      if (event == -110) {
        // Event -110 records the spell but sends the member to monster target picking. The confirm
        // key there stores the cursor into slotUsage[2] and advances.
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[0] = 1;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[1] = extra1;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[2] = extra2;
        menuState = menuPickTarget;
        menuOpen = false;
      }

      // Event -120 closes the menu without recording a spell.
      if (event == -120) {
        menuOpen = false;
      }
      if (event == -130) {
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[0] = 1;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[1] = extra1;
        PartyMember.party[partyAliveSlots[selectedIndex]].slotUsage[2] = extra2;
        menuOpen = false;
        advanceSelection();
      }
    }
  }

  static void startNextTurn() {
    // Prepares the actor at eventIndex: it queues an announcement and sets nextPhase, so the
    // actual action runs only after that text.
    actorIndex = eventTable[eventIndex][1];
    if (eventTable[eventIndex][0] == 0) {

      // -1 is set for the whole party by the flee roll in onMenuSelect. The turn only prints the
      // retreat message and passes to the next actor.
      if (PartyMember.party[actorIndex].slotUsage[0] == -1) {
        TextScroller.appendText(PartyMember.party[actorIndex].name + "撤退失败.");
        nextPhase = phaseNextActor;
        phase = phaseShowText;
      }
      if (PartyMember.party[actorIndex].slotUsage[0] == 0) {
        TextScroller.appendText(PartyMember.party[actorIndex].name + "发起了进攻");
        phase = phaseShowText;
        nextPhase = phaseAttack;

        // If the chosen monster fell earlier this round, the first living enemy slot becomes the
        // target.
        targetIndex = monsterIndexMap[PartyMember.party[actorIndex].slotUsage[2]];
        if (enemies[targetIndex].defeated) {
          for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].defeated == false) {
              targetIndex = i;
              break;
            }
          }
        }
      }
      if (PartyMember.party[actorIndex].slotUsage[0] == 1) {
        TextScroller.appendText(PartyMember.party[actorIndex].name + "念起咒语。");
        phase = phaseShowText;
        nextPhase = phaseMagic;
        targetIndex = PartyMember.party[actorIndex].slotUsage[2];
        // A fire spell (recoveryTable column 4 is 1) targets a monster position, as an attack
        // does; a healing spell's slotUsage[2] is the member chosen in ChoiceMenu.
        if (SkillData.recoveryTable[PartyMember.party[actorIndex].slotUsage[1]][4] == 1) {
          targetIndex = monsterIndexMap[PartyMember.party[actorIndex].slotUsage[2]];
          if (enemies[targetIndex].defeated) {
            for (int i = 0; i < enemyCount; i++) {
              if (enemies[i].defeated == false) {
                targetIndex = i;
                break;
              }
            }
          }
        }
      }
      if (PartyMember.party[actorIndex].slotUsage[0] == 2) {
        TextScroller.appendText(PartyMember.party[actorIndex].name + "打开行囊。");
        phase = phaseShowText;
        nextPhase = phaseItem;
        // An item's slotUsage[2] is the member chosen in ChoiceMenu.
        targetIndex = PartyMember.party[actorIndex].slotUsage[2];
      }
    } else {
      TextScroller.appendText(enemies[actorIndex].name + "发起了进攻");
      nextPhase = phaseMonsterAttack;
      phase = phaseShowText;
      // Monsters target party slot 0 on rolls 0 to 49, slot 1 on 50 to 79 and slot 2 on 80 to 99.
      // If that member is dead or past partySize, the first living member is targeted instead.
      int rand = Math.abs(random.nextInt()) % 100;

      if (rand < 50) {
        targetIndex = 0;
      } else if (rand < 80) {

        targetIndex = 1;
      } else {

        targetIndex = 2;
      }

      if ((PartyMember.party[targetIndex].dead) || (targetIndex >= PartyMember.partySize)) {
        for (int i = 0; i < PartyMember.partySize; i++) {
          if (PartyMember.party[i].dead == false) {
            targetIndex = i;
            break;
          }

        }

      }

    }
  }

  /**
   * Resets the scene for a new fight against es. es.length becomes enemyCount and must not exceed
   * the five slots in the position and alive arrays.
   */
  static void startBattle(Enemy[] es) {
    menuOpen = false;
    TextScroller.reset();
    enemies = es;
    enemyCount = enemies.length;
    battleFinished = false;

    battleState = battleIntro;
    frame = 0;
    menuState = 0;
    // Party panels start 35 pixels off and buttons 30 pixels out, the starting points of the intro
    // and slide-in animations.
    cameraOffset = -35;

    offsetX = 24;
    offsetY = 40;
    ChoiceMenu.initChoices(menuLabels, screenWidth, screenHeight);

    for (int i = 0; i < 4; i++) {
      menuCursorTable[i][0] = 0;
      menuCursorTable[i][1] = 30;
    }

    selectedIndex = 0;

    // Every choice and target cursor is cleared, so each member starts on attack with cursor
    // position 0.
    for (int i = 0; i < PartyMember.partySize; i++) {
      for (int i2 = 0; i2 < 3; i2++) {
        actionTable[i][i2] = 0;
      }
    }
  }
}
