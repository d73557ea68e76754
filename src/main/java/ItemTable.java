/**
 * Parallel static tables indexed by the same item number: display name, shop price, and a
 * three-int effect row per item. Adding an item means extending all three in step; index 10 has an
 * empty name and price 0.
 */
class ItemTable {
    static final String[] itemNames = {"草药", "治疗药剂", "解毒药剂", "短剑", "长剑", "榔头", "魔杖", "头盔", "盔甲", "盾牌", "", "铁门钥匙"};
    static final int[] itemPrices = {24, 100, 50, 70, 200, 120, 300, 300, 450, 300, 0, 0};
    static final int[][] itemEffects = {
        {-1, 30, 0},
        {-1, 100, 0},
        {-1, 0, 0},
        {0, 5, 0},
        {0, 12, 0},
        {0, 10, 0},
        {0, 8, 0},
        {1, 0, 8},
        {2, 0, 10},
        {3, 0, 15},
        {3, 0, 15},
        {-100, 0, 0}
    };

    ItemTable() {
    }
}
