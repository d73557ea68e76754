/*
 * GameWorld is a full-screen canvas that runs the game in its own thread. It routes key presses,
 * per-tick updates and painting to the screen module that matches the static state code. A screen
 * change starts with beginTransition, and run completes it over 40 ticks: the state is swapped at
 * tick 20, where enterState frees every module's resources and loads only the new screen's.
 * loadGame and saveGame write and read record 1 of the "save" store in one identical field order,
 * through the static progress and PartyMember fields.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The state codes are plain ints shared with the switch statements in keyPressed, paint, run and
 * enterState. The four shop states all route to ShopScreen and differ only in the kind number that
 * enterState passes to it.
 */
public class GameWorld extends FullCanvas implements Runnable {
   static final int STATE_BATTLE = 20;
   static final int STATE_CAVE = 10;
   static final int STATE_INTRO = -1;
   static final int STATE_WORLD_MAP = 30;
   static final int STATE_TITLE = 60;
   static final int STATE_PALACE = 50;
   static final int STATE_TAVERN = 70;
   static final int STATE_ITEM_SHOP = 90;
   static final int STATE_CHURCH = 110;
   static final int STATE_EQUIPMENT_SHOP = 100;
   static final int STATE_BLACKSMITH = 80;
   static final int STATE_VILLAGE = 40;
   /**
    * keyPressed compares incoming key codes against these negative values. Digit keys are matched
    * through the inherited KEY_NUM constants instead.
    */
   static final int KEY_SOFT_RIGHT = -7;
   static final int KEY_DOWN = -2;
   static final int KEY_LEFT = -3;
   static final int KEY_FIRE = -5;
   static final int KEY_SOFT_LEFT = -6;
   static final int KEY_RIGHT = -4;
   static final int KEY_UP = -1;
   static final int STATE_NONE = 0;
   // frames elapsed since the current screen transition started
   private static int transitionTick;
   static int state;
   static GameWorld instance;
   /**
    * While this is set, keyPressed drops every key and run advances the transition counter on each
    * tick.
    */
   private static boolean transitioning = false;
   /**
    * keyPressed sets this after a successful move in the cave. run then forces a synchronous
    * repaint, checks for an encounter once, and clears it.
    */
   static boolean redrawPending = false;
   static final String loadingText = "\u8bfb\u53d6\u6570\u636e\u4e2d...";
   /**
    * This holds the target of a pending transition; run copies it into state when transitionTick
    * reaches 20.
    */
   static int nextState = 0;
   /**
    * loadGame and saveGame share this handle, and each call reopens and closes it.
    */
   static RecordStore recordStore = null;
   static int screenHeight;
   static int screenWidth;
   /**
    * The 7 key toggles this in the cave, and paint then draws the field overlay on top.
    */
   boolean showOverlay = false;
   /**
    * This is written as the first int of the save record and read back first.
    */
   static int progress;
   Thread thread;

   static {
      state = STATE_NONE;
      transitionTick = 0;
      progress = 0;
   }

   /**
    * The constructor is private, so instances come only from create.
    */
   private GameWorld() {
      this.initialize();
   }

   /**
    * Every module is released first, whatever the old state was, so only the new screen's assets
    * stay loaded. Intro and battle fall to the default branch and load nothing here. The battle
    * screen is entered directly from run, not through a transition.
    */
   static void enterState() {
      StageScene.releaseResources();
      MapScreen.releaseTileImages();
      VillageScene.releaseImages();
      Enemy.releaseAssets();
      FieldScreen.releaseResources();
      MenuScreen.clearScreenData();
      ShopScreen.clearKeeperImage();
      switch (state) {
         case STATE_CAVE:
            FieldScreen.init(screenWidth, screenHeight);
            Enemy.loadAssets();
            break;
         case STATE_WORLD_MAP:
            MapScreen.initMap(screenWidth, screenHeight);
            break;
         case STATE_VILLAGE:
            VillageScene.init(screenWidth, screenHeight);
            break;
         case STATE_PALACE:
            StageScene.loadStage(0);
            break;
         case STATE_TITLE:
            PartyMember.initParty(screenWidth, screenHeight);
            MenuScreen.init(screenWidth, screenHeight);
            break;
         case STATE_TAVERN:
            StageScene.loadStage(1);
            break;
         // ShopScreen.init takes a kind number. The blacksmith uses 2, the item shop 0, the
         // equipment shop 1 and the church 3.
         case STATE_BLACKSMITH:
            ShopScreen.init(2, screenWidth, screenHeight);
            break;
         case STATE_ITEM_SHOP:
            ShopScreen.init(0, screenWidth, screenHeight);
            break;
         case STATE_EQUIPMENT_SHOP:
            ShopScreen.init(1, screenWidth, screenHeight);
            break;
         case STATE_CHURCH:
            ShopScreen.init(3, screenWidth, screenHeight);
            break;
         default:
            break;
      }

   }

   /**
    * The state does not change here; run swaps to targetState at tick 20. Resetting transitionTick
    * to 0 makes run start the closing tile effect on its next tick. Calling this again during a
    * transition restarts it from the beginning.
    */
   static void beginTransition(int targetState) {
      transitionTick = 0;
      TextScroller.reset();
      transitioning = true;
      nextState = targetState;
   }

   static GameWorld create() {
      return new GameWorld();
   }

   /**
    * The game starts in the intro state with the menu showing its splash screen. The party and
    * menu are set up here and set up again by enterState whenever the title state is entered.
    */
   private void initialize() {
      state = STATE_INTRO;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      TextScroller.setSize(screenWidth, screenHeight);
      BattleScene.setScreenSize(screenWidth, screenHeight);
      StageScene.setClip(screenWidth, screenHeight);
      ChoiceMenu.init(screenWidth, screenHeight);
      PartyMember.initParty(screenWidth, screenHeight);
      MenuScreen.init(screenWidth, screenHeight);
      MenuScreen.currentScreen = MenuScreen.SCREEN_SPLASH;
      this.showOverlay = false;
   }

   /**
    * Each state turns keys into its own module's codes, and these are not uniform. The field,
    * village and battle screens use 0 up, 1 right, 2 down and 3 left. The shop uses 0 left, 1
    * right, 2 up and 3 down. The stage screen uses 1 left, 2 right, 3 confirm and 4 cancel. The
    * menu uses 1 left, 2 right, 3 up and 4 down. Where used, -1 means confirm and -2 means cancel.
    */
   protected void keyPressed(int keyCode) {
      if (transitioning) {
         return;
      }

      switch (state) {
         case STATE_CAVE: {
            // handleKey returns true only when the move took effect, and only then is a redraw and
            // encounter check requested.
            if (keyCode == KEY_UP && FieldScreen.handleKey(0)) {
               redrawPending = true;
            }

            if (keyCode == KEY_DOWN && FieldScreen.handleKey(2)) {
               redrawPending = true;
            }

            if (keyCode == KEY_LEFT && FieldScreen.handleKey(3)) {
               redrawPending = true;
            }

            if (keyCode == KEY_RIGHT && FieldScreen.handleKey(1)) {
               redrawPending = true;
            }

            // The event is polled after every key in the cave, not only after moves. An event of
            // -1 leaves for the world map, while 1000 and 2000 apply events 1 and 0. Each of these
            // returns early, so the confirm, cancel and overlay keys are ignored for that press.
            // Clearing redrawPending also stops run from rolling an encounter for this step.
            int event = FieldScreen.pollEvent();
            if (event == -1) {
               beginTransition(STATE_WORLD_MAP);
               redrawPending = false;
               return;
            }

            if (event == 1000) {
               FieldScreen.applyEvent(1);
               redrawPending = false;
               return;
            }

            if (event == 2000) {
               FieldScreen.applyEvent(0);
               redrawPending = false;
               return;
            }

            // The '7' key toggles the overlay drawn in paint.
            if (keyCode == KEY_NUM7) {
               this.showOverlay = !this.showOverlay;
            }

            // The '5' key acts like fire and the left soft key as the confirm action (-1). The
            // right soft key maps to cancel (-2).
            if (keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
               FieldScreen.handleKey(-1);
            }

            if (keyCode == KEY_SOFT_RIGHT) {
               FieldScreen.handleKey(-2);
            }
            break;
         }
         // The battle screen sets no redraw flag, because run repaints it on every tick anyway.
         case STATE_BATTLE:
            if (keyCode == KEY_UP) {
               BattleScene.onMenuSelect(0);
            }

            if (keyCode == KEY_DOWN) {
               BattleScene.onMenuSelect(2);
            }

            if (keyCode == KEY_LEFT) {
               BattleScene.onMenuSelect(3);
            }

            if (keyCode == KEY_RIGHT) {
               BattleScene.onMenuSelect(1);
            }

            if (keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
               BattleScene.onMenuSelect(-1);
            }

            if (keyCode == KEY_SOFT_RIGHT) {
               BattleScene.onMenuSelect(-2);
            }
            break;
         // Only left, right, confirm and cancel reach the world map; up and down are ignored.
         case STATE_WORLD_MAP:
            if (keyCode == KEY_LEFT) {
               MapScreen.handleInput(0);
            }

            if (keyCode == KEY_RIGHT) {
               MapScreen.handleInput(1);
            }

            if (keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
               MapScreen.handleInput(-1);
            }

            if (keyCode == KEY_SOFT_RIGHT) {
               MapScreen.handleInput(-2);
            }
            break;
         case STATE_VILLAGE:
            if (keyCode == KEY_UP) {
               VillageScene.handleKey(0);
            }

            if (keyCode == KEY_DOWN) {
               VillageScene.handleKey(2);
            }

            if (keyCode == KEY_LEFT) {
               VillageScene.handleKey(3);
            }

            if (keyCode == KEY_RIGHT) {
               VillageScene.handleKey(1);
            }

            if (keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
               VillageScene.handleKey(-1);
            }

            if (keyCode == KEY_SOFT_RIGHT) {
               VillageScene.handleKey(-2);
            }
            break;
         // The palace and tavern share StageScene, and enterState loads stage 0 or 1 to tell them
         // apart.
         case STATE_PALACE:
         case STATE_TAVERN:
            if (keyCode == KEY_LEFT) {
               StageScene.handleKey(1);
            }

            if (keyCode == KEY_RIGHT) {
               StageScene.handleKey(2);
            }

            if (keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
               StageScene.handleKey(3);
            }

            if (keyCode == KEY_SOFT_RIGHT) {
               StageScene.handleKey(4);
            }
            break;
         case STATE_TITLE:
            if (keyCode == KEY_LEFT) {
               MenuScreen.handleKey(1);
            }

            if (keyCode == KEY_RIGHT) {
               MenuScreen.handleKey(2);
            }

            if (keyCode == KEY_UP) {
               MenuScreen.handleKey(3);
            }

            if (keyCode == KEY_DOWN) {
               MenuScreen.handleKey(4);
            }

            if (keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
               MenuScreen.handleKey(-1);
            }

            if (keyCode == KEY_SOFT_RIGHT) {
               MenuScreen.handleKey(-2);
            }
            break;
         case STATE_BLACKSMITH:
         case STATE_ITEM_SHOP:
         case STATE_EQUIPMENT_SHOP:
         case STATE_CHURCH:
            if (keyCode == KEY_LEFT) {
               ShopScreen.handleKey(0);
            }

            if (keyCode == KEY_RIGHT) {
               ShopScreen.handleKey(1);
            }

            if (keyCode == KEY_UP) {
               ShopScreen.handleKey(2);
            }

            if (keyCode == KEY_DOWN) {
               ShopScreen.handleKey(3);
            }

            if (keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
               ShopScreen.handleKey(-1);
            }

            if (keyCode == KEY_SOFT_RIGHT) {
               ShopScreen.handleKey(-2);
            }
            break;
         default:
            break;
      }

   }

   /**
    * The store is opened without create, so a missing save throws and returns false. If the open
    * itself failed, recordStore may still be null, which is why the nested close swallows its own
    * exception. Fields are then read in exactly saveGame's order. A failure partway through
    * returns false, but the fields already read keep their new values.
    */
   static boolean loadGame() {
      byte[] data = null;
      boolean loaded = true;

      try {
         recordStore = RecordStore.openRecordStore("save", false);
         data = new byte[recordStore.getRecordSize(1)];
         data = recordStore.getRecord(1);
         recordStore.closeRecordStore();
      } catch (Exception e) {
         loaded = false;
         System.out.println("load error");
         try {
            recordStore.closeRecordStore();
         } catch (Exception e2) {
         }
         System.gc();
         return false;
      }

      if (loaded) {
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(bytes);

         try {
            progress = in.readInt();
            PartyMember.gold = in.readInt();
            PartyMember.partySize = in.readInt();

            // All partyCapacity slots are read, not just partySize. Each member takes 14 ints, 4
            // equipped ids, ownedItemCapacity owned ids, 8 bonus ints and 4 strings. That is 26 +
            // ownedItemCapacity ints, or 4 × (26 + ownedItemCapacity) bytes, before the strings.
            // The record starts with a 12-byte header of three ints.
            for (int member = 0; member < PartyMember.partyCapacity; ++member) {
               PartyMember.party[member].maxHp = in.readInt();
               PartyMember.party[member].hp = in.readInt();
               PartyMember.party[member].maxMp = in.readInt();
               PartyMember.party[member].mp = in.readInt();
               PartyMember.party[member].attack = in.readInt();
               PartyMember.party[member].defense = in.readInt();
               PartyMember.party[member].luck = in.readInt();
               PartyMember.party[member].exp = in.readInt();
               PartyMember.party[member].level = in.readInt();
               PartyMember.party[member].intelligence = in.readInt();
               PartyMember.party[member].speed = in.readInt();
               PartyMember.party[member].ownedCount = in.readInt();
               PartyMember.party[member].attackBonus = in.readInt();
               PartyMember.party[member].defenseBonus = in.readInt();

               for (int slot = 0; slot < 4; ++slot) {
                  PartyMember.party[member].equippedItems[slot] = in.readInt();
               }

               for (int slot = 0; slot < PartyMember.ownedItemCapacity; ++slot) {
                  PartyMember.party[member].ownedItems[slot] = in.readInt();
               }

               for (int slot = 0; slot < 4; ++slot) {
                  for (int bonus = 0; bonus < 2; ++bonus) {
                     PartyMember.party[member].equipBonuses[slot][bonus] = in.readInt();
                  }
               }

               for (int slot = 0; slot < 4; ++slot) {
                  // Each string is stored as a 2-byte length followed by modified UTF-8 bytes, as
                  // writeUTF produces it.
                  PartyMember.party[member].slotDisplay[slot] = in.readUTF();
               }
            }

            return true;
         } catch (Exception e) {
            System.out.println("load error2");
            return false;
         }
      }

      return true;
   }

   /**
    * The screen is cleared to black before the active module draws. The transition tiles are then
    * drawn over it, starting from tick 1. At tick 20 the clip is reset and the loading text is
    * drawn in white, with 16|1 anchoring it by TOP and HCENTER at the screen centre.
    */
   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      switch (state) {
         case STATE_INTRO:
         case STATE_TITLE:
            MenuScreen.paint(g);
            break;
         case STATE_CAVE:
            FieldScreen.paint(g, 24, 40);
            if (this.showOverlay) {
               FieldScreen.paintOverlay(g, 0, 16);
            }
            break;
         case STATE_BATTLE:
            BattleScene.drawBattle(g);
            break;
         case STATE_WORLD_MAP:
            MapScreen.drawMap(g);
            break;
         case STATE_VILLAGE:
            VillageScene.paint(g);
            break;
         case STATE_PALACE:
         case STATE_TAVERN:
            StageScene.paint(g, 0, 38);
            break;
         case STATE_BLACKSMITH:
         case STATE_ITEM_SHOP:
         case STATE_EQUIPMENT_SHOP:
         case STATE_CHURCH:
            ShopScreen.paint(g);
            break;
         default:
            break;
      }

      if (transitioning && transitionTick > 0) {
         TileTransition.render(g);
         if (transitionTick == 20) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.drawString("\u8bfb\u53d6\u6570\u636e\u4e2d...", screenWidth / 2, screenHeight / 2, 16 | 1);
         }
      }

   }

   /**
    * The first paint shows the splash screen, which is held for 1.5 seconds. The game then
    * switches straight to the title state without enterState, because initialize already set the
    * menu up. Each loop tick sleeps 80 ms, about 12.5 ticks per second, so a 40-tick transition
    * lasts at least 3.2 seconds.
    */
   public void run() {
      this.repaint();
      this.serviceRepaints();

      try {
         Thread.sleep(1500L);
      } catch (InterruptedException e) {
         System.out.println("GameWorld.run()   thread.sleep() error!");
      }

      MenuScreen.currentScreen = MenuScreen.SCREEN_MENU;
      state = STATE_TITLE;
      MenuScreen.unloadTitleImages();

      while (true) {
         switch (state) {
            case STATE_CAVE:
               FieldScreen.update();
               FieldScreen.animate();
               // Without a pending move, the repaint is only queued. After a move, serviceRepaints
               // flushes the new position to the screen before an encounter may switch the state
               // to battle. That switch has no transition and no enterState.
               if (!redrawPending) {
                  this.repaint();
               }

               if (redrawPending) {
                  this.repaint();
                  this.serviceRepaints();
                  if (BattleScene.tryStartEncounter()) {
                     state = STATE_BATTLE;
                  }

                  redrawPending = false;
               }
               break;
            case STATE_BATTLE:
               BattleScene.updateBattle();
               this.repaint();
               break;
            case STATE_WORLD_MAP:
               this.repaint();
               break;
            case STATE_VILLAGE:
               VillageScene.update();
               this.repaint();
               break;
            case STATE_PALACE:
            case STATE_TAVERN:
               StageScene.tick();
               this.repaint();
               break;
            case STATE_TITLE:
               MenuScreen.update();
               this.repaint();
               break;
            case STATE_BLACKSMITH:
            case STATE_ITEM_SHOP:
            case STATE_EQUIPMENT_SHOP:
            case STATE_CHURCH:
               ShopScreen.tickDialog();
               this.repaint();
               break;
            default:
               break;
         }

         // At tick 0 the tiles start closing, and advance moves them on every tick. At tick 20 the
         // flushed repaint puts the loading text on screen before enterState's blocking load. The
         // tiles then reopen on the new state. At tick 40 the flag clears, but advance and the
         // increment still run, so the counter ends at 41.
         if (transitioning) {
            if (transitionTick == 0) {
               TileTransition.close();
            }

            if (transitionTick == 20) {
               this.serviceRepaints();
               this.repaint();
               this.serviceRepaints();
               TileTransition.open();
               state = nextState;
               enterState();
            }

            if (transitionTick == 40) {
               transitioning = false;
            }

            TileTransition.advance();
            transitionTick++;
         }

         try {
            Thread.sleep(80L);
         } catch (InterruptedException e) {
            System.out.println("GameWorld.run()   thread.sleep() error!");
         }
      }
   }

   /**
    * The record is built fully in memory first, so a serialisation failure leaves the store
    * untouched. writeUTF throws on a null slotDisplay string, which makes this return false.
    */
   static boolean saveGame() {
      byte[] data;
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(progress);
         out.writeInt(PartyMember.gold);
         out.writeInt(PartyMember.partySize);

         for (int member = 0; member < PartyMember.partyCapacity; ++member) {
            out.writeInt(PartyMember.party[member].maxHp);
            out.writeInt(PartyMember.party[member].hp);
            out.writeInt(PartyMember.party[member].maxMp);
            out.writeInt(PartyMember.party[member].mp);
            out.writeInt(PartyMember.party[member].attack);
            out.writeInt(PartyMember.party[member].defense);
            out.writeInt(PartyMember.party[member].luck);
            out.writeInt(PartyMember.party[member].exp);
            out.writeInt(PartyMember.party[member].level);
            out.writeInt(PartyMember.party[member].intelligence);
            out.writeInt(PartyMember.party[member].speed);
            out.writeInt(PartyMember.party[member].ownedCount);
            out.writeInt(PartyMember.party[member].attackBonus);
            out.writeInt(PartyMember.party[member].defenseBonus);

            for (int slot = 0; slot < 4; ++slot) {
               out.writeInt(PartyMember.party[member].equippedItems[slot]);
            }

            for (int slot = 0; slot < PartyMember.ownedItemCapacity; ++slot) {
               out.writeInt(PartyMember.party[member].ownedItems[slot]);
            }

            for (int slot = 0; slot < 4; ++slot) {
               for (int bonus = 0; bonus < 2; ++bonus) {
                  out.writeInt(PartyMember.party[member].equipBonuses[slot][bonus]);
               }
            }

            for (int slot = 0; slot < 4; ++slot) {
               out.writeUTF(PartyMember.party[member].slotDisplay[slot]);
            }
         }

         data = bytes.toByteArray();
      } catch (Exception e) {
         return false;
      }

      try {
         // Passing true creates the store if it does not exist yet.
         recordStore = RecordStore.openRecordStore("save", true);
      } catch (Exception e) {
         System.out.println("save error  1");
         return false;
      }

      try {
         // setRecord throws when record 1 does not exist yet. The fallback addRecord then gives
         // the first record of a new store ID 1, the same ID loadGame reads. The "save error 2"
         // message is printed even when this fallback succeeds.
         recordStore.setRecord(1, data, 0, data.length);
      } catch (Exception e) {
         try {
            recordStore.addRecord(data, 0, data.length);
         } catch (Exception e2) {
            System.out.println("save error  4");
            try {
               recordStore.closeRecordStore();
            } catch (Exception e3) {
            }
            return false;
         }

         System.out.println("save error  2");
      }

      try {
         recordStore.closeRecordStore();
      } catch (Exception e) {
         System.out.println("save error3");
         return false;
      }

      // This only asks the VM to reclaim the temporary buffers; it does not affect the result.
      System.gc();
      return true;
   }

   /**
    * Each call starts another loop over the same static state, so this is meant to run once per
    * canvas.
    */
   void startThread() {
      this.thread = new Thread(this);
      this.thread.start();
   }
}
