/*
 * Runs the shop screen for four locations: shopId 0 to 2 have item lists in shopItems, while
 * shopId 3 (the church) heals, saves and offers only the leave button. init loads the images and
 * queues the greeting, paint draws whatever the current state needs, and handleKey drives a state
 * machine. In that state machine, showMessage queues a TextScroller message and records the state
 * to enter once the message is dismissed. While dialogActive is set, keys only advance the
 * message; other input goes through the switch on state. cursor, selectedIndex and sellerIndex are
 * shared by the buy and sell screens, so transitions reset the ones the next screen reads.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ShopScreen {
    /**
     * Indexes shopItems, dialogues and the image names; value 3 hides the item list and gold
     * display and forces the leave choice.
     */
    static int shopId; // 商店地点编号（0-3）

    // 商店主状态
    private static final int stateLeave = 500; // 离开商店
    private static final int stateGreeting = 20; // 开场对话
    private static final int stateBrowse = 40; // 查看商品信息状态
    private static final int stateBuyAction = 30; // 买进/卖出/离开菜单
    private static final int stateBuyConfirm = 50;
    /**
     * Party picker for who receives a bought item; gold is only deducted once a member is
     * confirmed here.
     */
    private static final int stateBuyReceiver = 60;
    private static final int stateSellPick = 70;//出售品
    private static final int stateSellSeller= 80;//出售者
    private static final int stateSellConfirm = 90;//出售确认
    /**
     * Only showIntro's story dialogue leads here; dismissing it starts the tavern transition
     * instead of returning to the shop.
     */
    private static final int stateDialogDone = 200; // 对话结束的转换

    
    static Image backgroundImage;
    static Image keeperImage;

    
    // 按钮文字
    private static final String[] buttonLabels = {"买进", "卖出", "离开", "确定", "取消"};
    /**
     * One row per shopId: index 0 is queued by init as the greeting and index 1 is shown when
     * leaving from stateBuyAction.
     */
    private static final String[][] dialogues = { // 欢迎与告别文本
		{"老板：欢迎光临！","老板：多准备道具才能更好的在迷宫里冒险。"},//道具店
		{"老板：冒险怎么能少了装备？欢迎光临！","老板：谢谢惠顾！"},//装备店
		{"老板:想要打造什么装备？","老板：谢谢惠顾！"},//铁匠铺
		{"神父：迷途的羔羊啊，这里是你们的归宿。有什么可以为你效劳的吗？#你的生命力和魔法全部恢复了。#游戏记录已经保存成功。","神父：愿天上之父保佑你。"}};//教堂
    /**
     * Shown in the price box when no row is highlighted.
     */
    private static String idleText = "";
    private static final int rowHeight = 14; // 每行14个像素
    private static final int itemsPerPage = 9; // 最大显示行数
    private static final int listWidth = 76;
    private static final int listX = 100;
    private static final int listY = 40;
    private static final int listHeight = 130;
    /**
     * Item ids into ItemTable for each shopId; shops 1 and 2 list the same ids, and the buy-state
     * list draws skip shopId 3.
     */
    private static final int[][] shopItems = { {0, 1, 2},
				       {3, 4, 5, 6, 7, 8, 9},
				       {3, 4, 5, 6, 7, 8, 9},
				       {10} };


    // 地图存放的物品是数组，每个数组元素都是道具（装备）id；
    private static int sellerIndex;
    /**
     * Highlighted button or party member, depending on state; showMessage resets it to 0.
     */
    private static int selectedIndex;
    
    /**
     * Row in whichever list is on screen, the shop's list or the seller's bag, so it must be reset
     * or clamped when switching lists.
     */
    private static int cursor ;
    private static boolean dialogActive = false;
    /**
     * State entered when the current message is dismissed; set by init, showIntro and showMessage.
     */
    private static int nextState;
    private static int state; // 当前商店状态
    private static int screenWidth; // 屏幕宽度
    private static int screenHeight; // 屏幕高度
    /**
     * Price text for the highlighted row, refreshed whenever cursor moves.
     */
    private static String detailText = "";
    private static String priceLabel = "价格：";
    private static String goldText = "";

    /**
     * Runs after init has queued the greeting and replaces it. Shop 0 plays a story scene once,
     * when progress is 20, and then heads to the tavern; shop 2 always shows a refusal and then
     * leaves.
     */
    static void showIntro() {
	if (shopId == 0 && GameWorld.progress == 20) {
	    state = stateGreeting;
	    TextScroller.reset();
	    String msg = "隆道：拜托了老板，这个东西可是我们辛辛苦苦从迷宫里带出来的，好歹开高点价格啦。"
		+ "#道具店老板：100G，不能再高了，我可是看在你是老主顾的份上才给你开这个价格的。"
		+ "#隆道：105G吧，算是你请我喝酒了。"
		+ "#里昂：我请你喝酒，你就别再麻烦老板了"
		+ "#隆道：啊！里昂，你来了。"
		+ "#道具店老板：你可算救了我一命，这个家伙已经在这里和我磨了块一个小时的嘴皮子了……"
		+ "#里昂：有事和你商量，来酒吧。"
		+ "#";
	    TextScroller.appendText(msg);
	    
	    dialogActive = true;
	    nextState = stateDialogDone;
	    
	    // Advancing progress keeps the scene from repeating on the next visit.
	    GameWorld.progress = 30;
	}
        if (shopId == 2) {
            state = stateGreeting;
            TextScroller.reset();
            String msg = "老板：有什么材料需要我来加工？不过现在还不到时候……工具不太够。";
            TextScroller.appendText(msg);
            dialogActive = true;
            nextState = stateLeave;
        }
    }
    // 清除老板形象图片
    static void clearKeeperImage() {
	keeperImage = null;
    }



    // 对话框显示时推进对话
    static void tickDialog(){
        // Text only scrolls while a message is open; otherwise the scroller is left untouched.
        if(dialogActive){
            TextScroller.tick();
        }
    }

    
    // 绘制商店界面
    static void paint(Graphics g) {
		// Undoes any translation left by earlier drawing so the coordinates below are absolute
		// screen positions.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight); 
		ChoiceMenu.drawBackground(g);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Values 32 and 0 are the MIDP constants for a monospace face and plain style.
		g.setFont(Font.getFont(32, 0, Font.SIZE_SMALL));

		// Anchor 20 is TOP|LEFT; anchor 33 below is HCENTER|BOTTOM, so the keeper's feet sit at y
		// 109.
		g.drawImage(backgroundImage, 0, listY, 20);
		g.drawImage(keeperImage, 50, 109, 33);
		if (shopId != 3) ChoiceMenu.drawButton(g, goldText, 3, 2, 90, 16, false);
		if (dialogActive)
			TextScroller.paint(g, 0, 170);//窗口的y轴位置为170
		switch (state) {
		    case stateGreeting: // 开场对话
			if (shopId != 3) drawItemList(g, shopItems[shopId], shopItems[shopId].length, false);
			break;
		    case stateBuyAction: // 买进/卖出/离开
			if (shopId != 3) drawItemList(g, shopItems[shopId], shopItems[shopId].length, false);
			if (!dialogActive) {
				if (shopId != 3) {
				ChoiceMenu.drawButton(g, buttonLabels[0], 42, 179, 30, 16, selectedIndex == 0);
				ChoiceMenu.drawButton(g, buttonLabels[1], 104, 179, 30, 16, selectedIndex == 1);
				}
				// In the church this button is always drawn highlighted, matching handleKey
				// forcing selectedIndex to 2.
				ChoiceMenu.drawButton(g, buttonLabels[2], 72, 179 + 10, 30, 16, shopId == 3 || selectedIndex == 2);
			}
			break;
		    case stateBrowse: // 查看商品信息
			if (shopId != 3) drawItemList(g, shopItems[shopId], shopItems[shopId].length, true);
			break;
		    case stateBuyConfirm: // 购买确认
			if (shopId != 3) drawItemList(g, shopItems[shopId], shopItems[shopId].length, true);
			if (!dialogActive) {
			ChoiceMenu.drawButton(g, buttonLabels[3], 42, 179, 30, 16, selectedIndex == 0);
			ChoiceMenu.drawButton(g, buttonLabels[4], 104, 179, 30, 16, selectedIndex == 1);
			}
			break;
		    case stateBuyReceiver: // 选择购买者
			if (shopId != 3) drawItemList(g, shopItems[shopId], shopItems[shopId].length, true);
			if (!dialogActive) {
			// Buttons are spaced 58 pixels apart, so member 2 sits at x 118.
			for (int i = 0; i < PartyMember.partySize; i++)
				ChoiceMenu.drawButton(g, PartyMember.party[i].name, 2 + i * 58, 179, 42, 16, selectedIndex == i);
			}
			break;
		    case stateSellPick: // 出售物品
			if (shopId != 3) drawItemList(g, PartyMember.party[sellerIndex].ownedItems, PartyMember.party[sellerIndex].ownedCount, true);
			break;
		    case stateSellSeller: // 选择出售者
			// The bag shown follows selectedIndex, so moving the picker previews each member's
			// items before one is chosen.
			if (shopId != 3) drawItemList(g, PartyMember.party[selectedIndex].ownedItems, PartyMember.party[selectedIndex].ownedCount, false);
			if (!dialogActive) {
				for (int i = 0; i < PartyMember.partySize; i++)
					ChoiceMenu.drawButton(g, PartyMember.party[i].name, 2 + i * 58, 179, 42, 16, selectedIndex == i);
			}
			break;
		    case stateSellConfirm: // 出售确认
			drawItemList(g, PartyMember.party[sellerIndex].ownedItems, PartyMember.party[sellerIndex].ownedCount, true);
			if (!dialogActive) {
				ChoiceMenu.drawButton(g, buttonLabels[3], 42, 179, 30, 16, selectedIndex == 0);
				ChoiceMenu.drawButton(g, buttonLabels[4], 104, 179, 30, 16, selectedIndex == 1);
			}
			break;
		}
	}

    
    // 绘制物品列表
    static void drawItemList(Graphics g, int[] items, int count, boolean showDetails) {
	int pageStart;
	int linesToDraw;
	
	g.setColor(0, 0, 255);
	g.fillRoundRect(listX, listY, listWidth, listHeight, 2, 2);//物品背景框
	g.setColor(255, 255, 255);
	g.drawRoundRect(listX, listY, listWidth, listHeight, 2, 2);
	
	// Shows the page that contains cursor. For example, with cursor 11 and count 12, pageStart is
	// 9, linesToDraw is 3, and the highlight is drawn at y 40 + 1 + 2 * 14 = 69.
	pageStart = (cursor / itemsPerPage) * itemsPerPage;
	linesToDraw = count - pageStart;
	if (linesToDraw > itemsPerPage) {
	    linesToDraw = itemsPerPage;
	}
	
	for (int i = 0; i < linesToDraw; i++) {
	    g.drawString(ItemTable.itemNames[items[pageStart + i]], listX + 2,
			 listY + 2 + i * rowHeight, Graphics.LEFT
			 | Graphics.TOP);
	}
	
	// Only the browsing and confirming states pass true, so the highlight and detailText appear
	// only while a row is being chosen.
	if (showDetails) {
	    ChoiceMenu.drawTwoLineButton(g, priceLabel, detailText, 3, 140, 85,
				28, false);
	    g.setColor(255, 255, 0);//光标行高亮
	    g.drawRoundRect(listX + 1,
			    listY + 1 + (cursor - pageStart) * rowHeight,
			    listWidth - 3, rowHeight, 2, 2);
	} else {
	    ChoiceMenu.drawTwoLineButton(g, priceLabel, idleText, 3, 140, 85,
				28, false);
	}
    }
    
  
    // 初始化商店屏幕
    static void init(int storeId, int screenW, int screenH) {
        // Resets the per-visit state, then queues the greeting with stateBuyAction as the next
        // state; showIntro may overwrite both.
        detailText = "";// 物品价格详情
        screenWidth = screenW;
        screenHeight = screenH;
        dialogActive = false;
        selectedIndex = 0; // 光标索引
        cursor = 0; // 物品列表光标

        shopId = storeId;

        // If either image fails to load, the error is printed and loading continues, so an image
        // can stay null or keep its previous value.
        try {
            backgroundImage = Image.createImage("/sb" + shopId + ".png");
            keeperImage = Image.createImage("/h" + shopId + ".png"); // 老板形象图
        } catch (Exception e) {
            System.out.println(("shop.Init()   CreatImage error!  id:" + shopId));
        }

       // The gold text is cached, so it has to be rebuilt wherever PartyMember.gold changes.
       goldText = "金币：" + PartyMember.gold;

        state = stateGreeting; // 初始状态为开场对话

        TextScroller.reset();
        TextScroller.appendText(dialogues[shopId][0]);
        dialogActive = true;
        nextState = stateBuyAction;//卖出和购买
        showIntro();
    }
    
    // 处理按键事件
    static void handleKey(int keyCode) {
   
        int originalCursor;
        // Any key first clears the end mark. The state changes only once the scroller reports
        // idle, so a long message takes several presses.
        if(dialogActive){//系统对话
            TextScroller.dismissEndMark();
            if(TextScroller.isIdle()){
                // The church heals and saves when its greeting is dismissed: every member in the
                // party is revived with full hp and mp before saveGame runs.
                if (shopId==3&& state == stateGreeting) { //如果是在教堂
                for (int i = 0; i < PartyMember.partySize; i++) {
                    PartyMember.party[i].dead = false;
                    PartyMember.party[i].hp = PartyMember.party[i].maxHp;
                    PartyMember.party[i].mp = PartyMember.party[i].maxMp;
                }
		        GameWorld.saveGame();
                }
                state = nextState;
                dialogActive = false;
            }
            // These checks run even if the scroller is not yet idle, but state only reaches these
            // values after a dismissal above.
            if(state == stateLeave){//离开了店铺；
                dialogActive = false;
                GameWorld.beginTransition(GameWorld.STATE_VILLAGE);
            }
            if(state == stateDialogDone) {
                dialogActive = false;
                GameWorld.beginTransition(GameWorld.STATE_TAVERN);
            }
            return;
        }
      
        switch(state){//现在在什么界面管理
            case stateBuyAction:
            if(keyCode == 0){
                    selectedIndex = 0;
                }
            if(keyCode == 1){
                    selectedIndex = 1;
                }
            if(keyCode == 3){
                    selectedIndex = 2;
                }
            // The church has only the leave option, so any key selects it.
            if(shopId == 3) 
                    selectedIndex = 2;
            // Leaving uses this shop's farewell line; cancel leaves from any selection.
            if(keyCode == -1 && selectedIndex == 2 || keyCode == -2) {
                    showMessage(dialogues[shopId][1], stateLeave);            
            }
            if(keyCode == -1 && selectedIndex == 0) {
                    // Buying starts from the item under the current cursor, or from the first
                    // item when a bag's cursor left from selling is past this shop's list. The
                    // string concatenation with "" turns the price into text.
                    if (cursor >= shopItems[shopId].length)
                        cursor = 0;
                    detailText = ItemTable.itemPrices[shopItems[shopId][cursor]] + "";//空字符串实现转字符串
                    state = stateBrowse;
        		 }
            if(keyCode == -1 && selectedIndex == 1){  //出售
                    cursor = 0;
                    detailText = "";
                    showMessage("哪位要卖出物品？", stateSellSeller);
                    sellerIndex = 0;
                    state = stateSellSeller;
            }
            break;
            case stateBrowse: {
                // Key 0 jumps back one page and is undone if that would go below row 0. Key 1
                // jumps forward one page only if the next page exists and then clamps to the last
                // row.
                originalCursor = cursor;
                if (keyCode == 0) {
                    cursor -= itemsPerPage;
                    if (cursor < 0)
                        cursor = originalCursor;
                }
                if (keyCode == 1) {
                    // Example with 12 rows: from cursor 5, (5 + 9) / 9 * 9 = 9 < 12, so cursor
                    // becomes 14 and is clamped to 11. With 7 rows, 9 < 7 fails and cursor stays
                    // on the same page.
                    if ((cursor + itemsPerPage) / itemsPerPage * itemsPerPage < shopItems[shopId].length)
                        cursor += itemsPerPage;
                    if (cursor >= shopItems[shopId].length - 1)
                        cursor = shopItems[shopId].length - 1;
                }
                if (keyCode == 2) {
                    if (cursor % itemsPerPage != 0)
                        cursor--; // 左移
                }
                if (keyCode == 3) {
                    // Keys 2 and 3 move one row but never cross a page edge (row 0 or row 8 of a
                    // page) or pass the last row.
                    if (cursor % itemsPerPage != itemsPerPage - 1 && cursor != shopItems[shopId].length - 1)
                        cursor++; // 右移
                }
                // Refreshed after every key so the price box follows the cursor before a confirm
                // reads it.
                detailText = ItemTable.itemPrices[shopItems[shopId][cursor]] + "";
                if (keyCode == -1) { // 按下确定键
                		showMessage("这个要" + ItemTable.itemPrices[shopItems[shopId][cursor]] + "金币，您要买下来吗？",
                				stateBuyConfirm);
                }
                if (keyCode == -2) 
                    showMessage("还有什么可以帮你的吗？", stateBuyAction);
                break;
            }
            case stateBuyConfirm://是否购买界面
                if(keyCode == 0) 
                    selectedIndex = 0;
                if(keyCode == 1) 
                    selectedIndex = 1;
                if(keyCode == -1 && selectedIndex == 0){
                        // This only checks that the party can afford the item; the deduction
                        // happens after a receiver is picked.
                        if(PartyMember.gold < ItemTable.itemPrices[shopItems[shopId][cursor]]){
                            showMessage("抱歉，您的钱好像不太够。", stateBuyAction);
                        }
                        else{
                            showMessage("给哪位？", stateBuyReceiver);
                        }
		        }
                if(keyCode == -1 && selectedIndex == 1 || keyCode == -2) {
                    showMessage("还有什么可以帮你的吗？", stateBuyAction);
                }
                break;
            case stateBuyReceiver: // 给予物品界面
                if (keyCode == 0)
                    selectedIndex = selectedIndex <= 0 ? 0 : selectedIndex - 1;
                if (keyCode == 1)
                    selectedIndex = selectedIndex >= PartyMember.partySize - 1 ? PartyMember.partySize - 1 : selectedIndex + 1;
                if (keyCode == -1) {
                    // Fails when the bag already holds ownedItemCapacity items; the message
                    // returns to the picker so another member can be chosen.
                    if (PartyMember.party[selectedIndex].ownedCount > PartyMember.ownedItemCapacity - 1) {
                        showMessage("抱歉，" + PartyMember.party[selectedIndex].name + "的背包装不下了。", stateBuyReceiver);
                    } else {
                        // The item is appended at ownedCount, and the cached gold text is rebuilt
                        // right after the deduction.
                        PartyMember.gold -= ItemTable.itemPrices[shopItems[shopId][cursor]];
                        PartyMember.party[selectedIndex].ownedItems[PartyMember.party[selectedIndex].ownedCount] = shopItems[shopId][cursor];
                        PartyMember.party[selectedIndex].ownedCount++;
                        goldText = "金币：" + PartyMember.gold;
                        // cursor is left unchanged, so browsing resumes on the item just bought.
                        showMessage("谢谢惠顾，还要买点别的吗？", stateBrowse);
                    }
                }
                if (keyCode == -2) {
                    showMessage("还有什么可以帮你的吗？", stateBuyAction);
                }
                break;
            case stateSellPick: // 出售物品界面
                // Same paging rules as stateBrowse, but bounded by the seller's ownedCount instead
                // of the shop list.
                originalCursor = cursor;
                if (keyCode == 0) {
                    cursor -= itemsPerPage;
                    if (cursor < 0)
                        cursor = originalCursor;
                }
                if (keyCode == 1) {
                    if ((cursor + itemsPerPage) / itemsPerPage * itemsPerPage < PartyMember.party[sellerIndex].ownedCount)
                        cursor += itemsPerPage;
                    if (cursor >= PartyMember.party[sellerIndex].ownedCount - 1)
                        cursor = PartyMember.party[sellerIndex].ownedCount - 1;
                }
                if (keyCode == 2) {
                    if (cursor % itemsPerPage != 0)
                        cursor--; // 左移
                }
                if (keyCode == 3) {
                    if (cursor % itemsPerPage != itemsPerPage - 1 && cursor != PartyMember.party[sellerIndex].ownedCount - 1)
                        cursor++; // 右移
                }
                // Items sell for half their price by integer division, so a price of 25 gives 12.
                detailText = (ItemTable.itemPrices[PartyMember.party[sellerIndex].ownedItems[cursor]] / 2) + "";
                if (keyCode == -1) {
                    showMessage("这个值" + detailText + "金币，您确定要卖？", stateSellConfirm);
                }
                if (keyCode == -2) {
                    showMessage("还有什么可以帮你的吗？", stateBuyAction);
                }
                break;
            case stateSellSeller: // 选择出售者
                if (keyCode == 0)
                    selectedIndex = selectedIndex <= 0 ? 0 : selectedIndex - 1;
                if (keyCode == 1)
                    selectedIndex = selectedIndex >= PartyMember.partySize - 1 ? PartyMember.partySize - 1 : selectedIndex + 1;
                if (keyCode == -1) {
                    // An empty bag cannot be browsed, so it is refused here. cursor starts at 0
                    // and the price for row 0 is prepared before the list appears.
                    if (PartyMember.party[selectedIndex].ownedCount > 0) {
                        cursor = 0;
                        sellerIndex = selectedIndex;
                        state = stateSellPick;
                        detailText = (ItemTable.itemPrices[PartyMember.party[selectedIndex].ownedItems[cursor]] / 2) + "";
                    } else {
                    		showMessage(PartyMember.party[selectedIndex].name + "的身上没有可以出售的物品。", stateSellSeller);
                    }
                }
                if (keyCode == -2) {
                    showMessage("还有什么可以帮你的吗？", stateBuyAction);
                }
                break;
            case stateSellConfirm: // 出售确认
                if (keyCode == 0)
                    selectedIndex = 0;
                if (keyCode == 1)
                    selectedIndex = 1;
                if (keyCode == -1 && selectedIndex == 0) {
                    // Items whose price is 0 or less are refused.
                    if (ItemTable.itemPrices[PartyMember.party[sellerIndex].ownedItems[cursor]] <= 0) {
                        showMessage("抱歉，这件物品我不收。还有谁要卖东西的吗？", stateSellSeller);
                    } else {
                        PartyMember.gold += ItemTable.itemPrices[PartyMember.party[sellerIndex].ownedItems[cursor]] / 2;
                        // Removes the sold item by moving the last item into its slot. Selling
                        // index 1 from [A, B, C, D] leaves [A, D, C], so bag order is not kept.
                        PartyMember.party[sellerIndex].ownedItems[cursor] = PartyMember.party[sellerIndex].ownedItems[PartyMember.party[sellerIndex].ownedCount - 1];
                        PartyMember.party[sellerIndex].ownedCount--;
                        // Runs after ownedCount drops, so it sees the bag without the sold item.
                        PartyMember.party[sellerIndex].clearUnownedEquips();
                        goldText = "金币：" + PartyMember.gold;
                        showMessage("非常感谢，还有谁要卖东西的吗？", stateSellSeller);
                    }
                }
                if (keyCode == -1 && selectedIndex == 1 || keyCode == -2) {
                    showMessage("还有什么可以帮你的吗？", stateBuyAction);
                }
                break;
        }
        // No case above handles stateLeave, so a key arriving while the state is still stateLeave
        // and no message is open asks for the village transition again.
        if (state == stateLeave) {
		dialogActive = false;
		GameWorld.beginTransition(GameWorld.STATE_VILLAGE);
	    }
    }
   
    
    // 显示消息对话框
    static void showMessage(String message, int nextStateAfterMessage) {
	// Replaces any queued text and hides the current screen's buttons until the message is
	// dismissed.
	TextScroller.reset();
	TextScroller.appendText(message);
	dialogActive = true;
	nextState = nextStateAfterMessage;
	// Every message resets the selection, so Confirm and Cancel menus reopen on the first option
	// and party pickers reopen on member 0.
	selectedIndex = 0;
    }

}
