/*
 * Builds battle enemies from a static table of eleven types and draws their sprites. loadAssets
 * fills the shared sprite, name and stats arrays, which every constructor and draw call reads, so
 * it must run before any Enemy is made; releaseAssets drops them again. Each Enemy copies its row
 * of stats into its own fields and rolls a random starting hp, so a fight changes the copy and not
 * the table.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Enemy
{
    int attack;
    int hp;
    int delay;
    int defense;
    int gold;
    int exp;
    int dropItem;
    private static int stats[][];
    private static String enemyNames[];
    private static final int ENEMY_TYPE_COUNT = 11;
    private static Image sprites[];
    int height;
    int type;
    boolean defeated;
    int startHp;
    int startDelay;
    String name;
    private static Random random = new Random();
    int speed;

    public Enemy(int idx)
    {
        height = 0;
        defeated = false;
        name = enemyNames[idx];
        type = stats[idx][0];
        // Hp is the base plus a roll from 0 to spread minus one: for type 0, 6 + (0..2) gives 6 to
        // 8. A spread of zero would divide by zero, and every row uses at least 3.
        startHp = stats[idx][1] + Math.abs(random.nextInt()) % stats[idx][2];
        hp = startHp;
        startDelay = stats[idx][3];
        delay = startDelay;
        speed = stats[idx][4];
        attack = stats[idx][5];
        defense = stats[idx][6];
        gold = stats[idx][7];
        exp = stats[idx][8];
        dropItem = stats[idx][9];
        // Height comes from the sprite chosen by the type column, not by the constructor index, so
        // it needs the image that loadAssets created for that type.
        height = sprites[type].getHeight();
    }

    static void releaseAssets()
    {
        stats = null;
        sprites = null;
        enemyNames = null;
    }

    void draw(Graphics g, int x, int y)
    {
        // Anchor 33 is HCENTER|BOTTOM, so x, y is the bottom middle of the sprite.
        g.drawImage(sprites[type], x, y, 33);
    }

    static void loadAssets()
    {
        sprites = new Image[ENEMY_TYPE_COUNT];
        int i = 0;
        try
        {
            for(; i < ENEMY_TYPE_COUNT; i++)
                sprites[i] = Image.createImage((new StringBuffer()).append("/e").append(i).append(".png").toString());

        }
        catch(Exception e)
        {
            System.out.println("enemy.Init()   CreatImage error!");
        }
        enemyNames = (new String[] {
            "\u6811\u4EBA", "\u9EC4\u8702", "\u6CD5\u5E08", "\u77F3\u5934\u4EBA", "\u96EA\u602A", "\u5927\u773C\u602A", "\u50F5\u5C38", "\u5996\u7CBE", "\u9AB7\u9AC5", "\u624B\u5996", "\u9B54\u738B"
        });
        // per type: sprite, base hp, hp spread, start delay, speed, attack, defense, gold, exp, drop item
        stats = (new int[][] {
            new int[] {
                0, 6, 3, 0, 8, 14, 14, 2, 4, -1
            }, new int[] {
                1, 7, 3, 0, 8, 13, 15, 4, 8, -1
            }, new int[] {
                2, 14, 4, 0, 8, 25, 12, 8, 15, -1
            }, new int[] {
                3, 20, 4, 0, 9, 31, 8, 12, 20, -1
            }, new int[] {
                4, 30, 4, 0, 12, 34, 20, 20, 28, -1
            }, new int[] {
                5, 45, 4, 0, 15, 40, 25, 30, 35, -1
            }, new int[] {
                6, 58, 5, 0, 17, 45, 26, 45, 42, -1
            }, new int[] {
                7, 62, 5, 0, 19, 50, 28, 62, 55, -1
            }, new int[] {
                8, 75, 6, 0, 20, 56, 30, 80, 65, -1
            }, new int[] {
                9, 88, 6, 0, 22, 68, 32, 100, 80, -1
            }, new int[] {
                10, 200, 4, 0, 30, 100, 35, 300, 200, -1
            }
        });
    }

}
