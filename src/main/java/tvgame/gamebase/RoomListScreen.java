/*
 * Shows the lobby screen where a player picks a room group, then a room inside that group, and
 * then enters it. There are two modes, switched by inRoomList. Group mode pages over rooms through
 * pageStart, pageEnd and selectedGroup. Room mode pages over the selected group's items through
 * roomPageStart, roomPageEnd and selectedRoom. onKeyEvent and onPointerEvent move the selection,
 * turn pages or enter a room through the server manager, then repaint; drawFrame reads the same
 * fields to draw the rows. Each room page ends with two action rows that open WebView dialogs
 * loaded from server pages. rooms must be set before reloadRooms is called.
 */
package tvgame.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Vector;

import com.tvgame.lobby.res.Layouts;
import com.tvgame.lobby.res.ViewIds;

import tvgame.core.GameManager;
import tvgame.core.RoomGroup;
import tvgame.core.RoomItem;

public final class RoomListScreen extends GameSurfaceView
{

	/**
	 * Static, so the name of the last room entered by touch stays visible to all instances.
	 */
	public static String currentRoomName = "";

	/**
	 * Holds RoomGroup elements and stays null until it is assigned from outside; reloadRooms reads
	 * its size, so it must be set first.
	 */
	public Vector rooms;

	/**
	 * Hint or progress text, rewritten on login, navigation, auto-join and room entry.
	 */
	public String statusMessage;

	/**
	 * While null the clock bar is not drawn at all.
	 */
	public String[] clockLines;

	public int clockIndex;

	/**
	 * Toggled by key 4 and by the help touch area; while it is true, onKeyEvent swallows every key
	 * except center and enter.
	 */
	private boolean helpVisible;

	/**
	 * Number of action rows after each room page: the first opens the coin menu and the second
	 * opens the info dialog. Drawing, hit tests and up/down wrapping all count these rows.
	 */
	private int extraSlots;

	/**
	 * pageStart and pageEnd form a half-open window over rooms that holds at most pageSize groups.
	 */
	private int pageStart;

	private int pageEnd;

	/**
	 * Set by a long press of back or 0 and cleared when the key is released.
	 */
	private boolean backKeyHeld;

	/**
	 * Absolute index into the group's items, not relative to the page. The values roomPageEnd and
	 * roomPageEnd + 1 mean the two action rows, and -1 means the group is empty.
	 */
	public int selectedRoom;
	/**
	 * -1 means no group is selected yet; drawFrame changes it to 0 once rooms has entries.
	 */
	public int selectedGroup;
	/**
	 * roomPageStart and roomPageEnd form a half-open window over the selected group's items.
	 */
	private int roomPageStart;
	private int roomPageEnd;
	public boolean inRoomList;
	/**
	 * Last result of keyEntryView.handleKey: 1 means the text was accepted and -1 that entry was
	 * refused.
	 */
	private int keyResult;

	/**
	 * Each dialog is kept in a field so that the listeners created with this screen, and onClose,
	 * can reach it after it is shown.
	 */
	AlertDialog gameMenuDialog ;
	
	WebView infoWebView;

	AlertDialog infoDialog;
	
	AlertDialog scoreDialog;

	AlertDialog moreDialog ;

	private WebView moreWebView;

	/**
	 * Starts in group mode with nothing selected. roomPageEnd starts at pageSize and is clamped to
	 * the item count only when a group is entered or drawn.
	 */
	protected RoomListScreen(Context context, GameMIDletBase midlet) {
		super(context, midlet);

		this.statusMessage =  "正在登陆，请稍候......";
		this.clockLines = null;
		this.clockIndex = -1;
		this.helpVisible = false;
		this.extraSlots = 2;

		this.selectedRoom = 0;
		this.selectedGroup = -1;
		this.roomPageStart = 0;
		this.roomPageEnd = GameConfig.pageSize ;
		this.inRoomList = false;
		this.selectedRoom = 0;
		this.keyResult = 0;

	}

	/**
	 * Draws pageSize row backgrounds at x 181, starting at y 157 with a step of 99 (157, 256, 355,
	 * and so on). selectedIndex is a page-relative row; rows of the page that hold a room, an extra
	 * slot or a group get list2, empty rows list3.
	 */
	private void drawRoomButtons(CanvasPainter painter,
			boolean inRooms, int selectedIndex) {
		// i is the row on the page and j is its y position.
		int i = 0;
		int j = 157;
		while (true) {
			if (i >= GameConfig.pageSize)
				return;
			// With 2 rooms on the page, rows 0 to 3 count as filled (2 rooms + 2 extra slots), so
			// a pageSize of 5 leaves row 4 drawn with list3.
			if (i == selectedIndex)
				painter.drawBitmap(midlet.list1Bitmap, 181, j, 0);
			else if (((i < this.roomPageEnd - this.roomPageStart + this.extraSlots) && (inRooms))
					|| ((i < this.pageEnd - this.pageStart) && (!inRooms)))
				painter.drawBitmap(midlet.list2Bitmap, 181, j, 0);
			else {
				painter.drawBitmap(midlet.list3Bitmap, 181, j, 0);
			}
			// The 99 px step matches the text rows in drawFrame, so each label lands on its own
			// background.
			j += 99;
			i++;
		}

	}

	/**
	 * Only indexes 0 to 2 set scoreMultiplier, minRoomCoins and the text. Any other index leaves the
	 * text empty and keeps the previous scoreMultiplier and minRoomCoins.
	 */
	private void applyRoomStake(int roomIndex) {
		GameMIDletBase.unusedText = "";
		GameMIDletBase.exiting = false;
		midlet.getGameId();
		midlet.getGameId();
		midlet.getGameId();
		// For example, index 1 gives multiplier 50 and a 2000-coin minimum, the same minimum the
		// key and touch handlers check before entering room 1.
		switch (roomIndex) {
		case 0:
			GameMIDletBase.scoreMultiplier = 10;
			GameMIDletBase.unusedText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。本场最低输赢20金币。";
			GameMIDletBase.minRoomCoins = 1000;
			break;
		case 1:
			GameMIDletBase.scoreMultiplier = 50;
			GameMIDletBase.unusedText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。本场最低输赢100金币。";
			GameMIDletBase.minRoomCoins = 2000;
			break;
		case 2:
			GameMIDletBase.scoreMultiplier =  100;
			GameMIDletBase.unusedText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。本场最低输赢200金币。";
			GameMIDletBase.minRoomCoins = 3000;
			break;
		}
	}
	
	/**
	 * Builds the coin menu dialog at 80% opacity, shows it, then stretches it to the display.
	 */
	void showGameMenu(){
		System.out.println("xxxxxxxxxxxx");
		View view = LayoutInflater.from(midlet).inflate(Layouts.coinMenuDialog, null);
		Button giftButton = (Button) view
				.findViewById(ViewIds.giftButton);
		Button option1Button = (Button) view
				.findViewById(ViewIds.option1Button);
		Button option2Button = (Button) view
				.findViewById(ViewIds.option2Button);
		Button option5Button = (Button) view
				.findViewById(ViewIds.option5Button);
		Button option10Button = (Button) view
				.findViewById(ViewIds.option10Button);
		Button cancelButton = (Button) view
				.findViewById(ViewIds.cancelButton);
	
		gameMenuDialog = new AlertDialog.Builder(midlet).setView(view).create();				
		Window window = gameMenuDialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.alpha = 0.8f;
		window.setAttributes(attributes);
		
		// The size is set after show(), once the dialog window has its own layout attributes.
		gameMenuDialog.show();

		Window dialogWindow = gameMenuDialog.getWindow();

        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        int  densityDpi=getContext().getResources().getDisplayMetrics().densityDpi;

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // the dialog fills almost the whole screen
        p.height = (int) (display.getHeight() * 0.99);
        System.out.println("cy99999=========="+p.height);
        p.width = (int) (display.getWidth() * 0.99);
        System.out.println("cy99999=========="+p.width);
        dialogWindow.setAttributes(p);
	
		
		// Each listener receives this screen, so it can act on gameMenuDialog after a click.
		giftButton.setOnClickListener(new MoneyGiftClickListener(this));
		option1Button.setOnClickListener(new BuyOption1Listener(this));
		option2Button.setOnClickListener(new BuyOption2Listener(this));
		option5Button.setOnClickListener(new BuyOption5Listener(this));
		option10Button.setOnClickListener(new BuyOption10Listener(this));
		cancelButton.setOnClickListener(new CancelToastListener(this));
	}
	
	/**
	 * Opens the info centre dialog. Its WebView loads the server's myinfo page for the current
	 * user and game id, with JavaScript enabled.
	 */
	private void showInfoDialog(){
		System.out.println("xxxxxxxxxxxx");
		View view = LayoutInflater.from(midlet).inflate(Layouts.infoCenterDialog, null);
		Button fanhuiButton = (Button) view
				.findViewById(ViewIds.infoBackButton);
		Button gengduoButton = (Button) view
				.findViewById(ViewIds.infoMoreButton);
		Button huoquButton = (Button) view
				.findViewById(ViewIds.infoGetButton);
		Button lijichanghuiButton = (Button) view
				.findViewById(ViewIds.infoRechargeButton);
		
		// Focus goes to the back button so a D-pad user can dismiss the dialog at once.
		fanhuiButton.setFocusable(true);
		fanhuiButton.setFocusableInTouchMode(true);
		fanhuiButton.requestFocus();
		fanhuiButton.requestFocusFromTouch();
		infoWebView = (WebView) view.findViewById(ViewIds.infoWebView);
		WebSettings set = infoWebView.getSettings();
		set.setJavaScriptEnabled(true);
		infoWebView.setVerticalScrollBarEnabled(false);
		infoWebView.setHorizontalScrollBarEnabled(false);
		String url=GameMIDletBase.baseUrl +"/gameapi/myinfo.php?oid=" +GameMIDletBase.userOid+"&gemetype="+midlet.getGameId();
		infoWebView.loadUrl(url);
		infoDialog = new AlertDialog.Builder(midlet).setTitle("信息中心").setView(view).create();
		infoDialog.show();
		
		fanhuiButton.setOnClickListener(new InfoBackClickListener(this));
		huoquButton.setOnClickListener(new ConfirmExitListener(this));
		lijichanghuiButton.setOnClickListener(new ReloadListener(this));
		gengduoButton.setOnClickListener(new LogoutClickListener(this));
		
	}

	/**
	 * Reuses the infoWebView field for the score list, so after this call the field no longer
	 * points at the info dialog's WebView.
	 */
	void showScoreDialog(){
		System.out.println("xxxxxxxxxxxx");
		View view = LayoutInflater.from(midlet).inflate(Layouts.scoreListDialog, null);
		infoWebView = (WebView) view.findViewById(ViewIds.scoreWebView);
		Button backButton = (Button) view.findViewById(ViewIds.scoreBackButton);
		infoWebView.getSettings().setJavaScriptEnabled(true);
		infoWebView.setVerticalScrollBarEnabled(false);
		infoWebView.setHorizontalScrollBarEnabled(false);
		String url=GameMIDletBase.baseUrl +"/gameapi/scorelist.php?oid=" +GameMIDletBase.userOid+"&gemetype="+midlet.getGameId();
		infoWebView.loadUrl(url);
		scoreDialog = new AlertDialog.Builder(midlet).setView(view).create();
		scoreDialog.show();
		// Focus is requested after show(), once the dialog's view is attached.
		backButton.setFocusable(true);
		backButton.setFocusableInTouchMode(true);
		backButton.requestFocus();
		backButton.requestFocusFromTouch();
		backButton.setOnClickListener(new ScoreBackClickListener(this));
	}

	/**
	 * Picks a room in the selected group for the player and returns true once enterRoom succeeds.
	 * Only rooms whose client status is 0 are considered. The first free room with a stake from
	 * 100 to 250 is entered at once; if that entry fails, the scan goes on. Otherwise the scan
	 * remembers the highest stake below 100 (low) and the lowest stake above 250 and below 400
	 * (high).
	 */
	private boolean autoJoinRoom() {
		// Requires selectedGroup to be a valid index, so callers use this only in room mode.
		Vector items = ((RoomGroup) rooms.elementAt(selectedGroup)).items;
		if (items != null) {
			int highIndex = -1;
			int highStake = 400;
			int lowIndex = -1;
			int lowStake = -1;
			int index = 0;
			while (index < items.size()) {
				RoomItem item = (RoomItem) items.elementAt(index);
				if (GameManager.getInstance().client.statusOf(item) == 0) {
					if ((item.stake >= 100) && (item.stake <= 250)) {
						if(GameMIDletBase.getServerManager().enterRoom((RoomGroup) rooms.elementAt(selectedGroup), index)){
							selectedRoom = index ;
							statusMessage = "上下键选择,左右键翻页。菜单键其他功能。";
							repaint() ;
							return true;
						}
					} else if ((item.stake < 100) && (item.stake > lowStake)) {
						lowStake = item.stake;
						lowIndex = index;
					} else if ((item.stake > 250) && (item.stake < highStake)) {
						highStake = item.stake;
						highIndex = index;
					}
				}
				index++;
			}

			// Fallback: if only one side was found, that room is entered. If both were found, high
			// is entered when its stake is below 350, else low is entered when its stake is above
			// 0. For example, free stakes 80 and 300 enter 300; stakes 80 and 360 enter 80. With
			// neither found, highStake stays 400 and lowStake -1, so the method returns false.
			if ((lowIndex == -1) && (highIndex != -1)) {
				if (GameMIDletBase.getServerManager().enterRoom((RoomGroup) rooms.elementAt(selectedGroup), highIndex)) {
					selectedRoom = highIndex ;
					statusMessage = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
					repaint();
					return true;
				}
			} else if ((lowIndex != -1) && (highIndex == -1)) {
				if (GameMIDletBase.getServerManager().enterRoom((RoomGroup) rooms.elementAt(selectedGroup), lowIndex)) {
					selectedRoom = lowIndex ;
					statusMessage = "正在进入房间3...";
					repaint();
					return true;

				}

			} else {
				if (highStake < 350) {
					if (GameMIDletBase.getServerManager().enterRoom((RoomGroup) rooms.elementAt(selectedGroup), highIndex)) {
						selectedRoom = highIndex ;
						statusMessage = "正在进入房间4...";
						repaint();
						return true;

					}
				} else if (lowStake > 0) {
					if (GameMIDletBase.getServerManager().enterRoom((RoomGroup) rooms.elementAt(selectedGroup), lowIndex)) {
						selectedRoom = lowIndex ;
						statusMessage = "正在进入房间5...";
						repaint();
						return true;

					}

				}

			}

		}

		return false;
	}

	/**
	 * Exit needs two presses within 4500 ms. A first press, or any press after the window, shows a
	 * toast and restarts the timer held in lastBackPressTime.
	 */
	private void handleBackPress() {
		if (System.currentTimeMillis()
				- GameMIDletBase.lastBackPressTime > 4500L) {
			GameUtils.showToast(this.midlet, "再按一次退出程序");
			GameMIDletBase.lastBackPressTime = System.currentTimeMillis();
		} else
			midlet.releaseResources();

	}

	/**
	 * Shows the first page of groups; with a pageSize of 4 and 6 groups, pageEnd becomes 4.
	 */
	public final void reloadRooms() {
		this.pageStart = 0;
		this.pageEnd = this.rooms.size();
		if (this.pageEnd > GameConfig.pageSize)
			this.pageEnd = GameConfig.pageSize;
		if (this.rooms.size() > 0) {
			this.statusMessage = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";

			repaint();
		}
		// Runs only from group mode, so a reload while a room list is shown keeps that list.
		if ((this.rooms.size() == 1) && (!this.inRoomList)) {
			this.selectedGroup = 0;
			// A lone group is entered directly, as by DPAD_CENTER. A null event is accepted only
			// because the DPAD_CENTER path of onKeyEvent never reads the event.
			onKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
	}

	/**
	 * Acts only when hallLoop is running and not in a game. Mode 2 sets entryMode 2, any other mode
	 * sets 1, and then the loop is stopped.
	 */
	public final void requestGameAction(int mode) {
		// Both flags come from the server manager's hallLoop.
		if ((GameMIDletBase.getServerManager().hallLoop.running) && (!GameMIDletBase.getServerManager().hallLoop.atTable)){
			if (mode == 2)
				GameMIDletBase.getServerManager().entryMode = 2;
			else
				GameMIDletBase.getServerManager().entryMode = 1;
			GameMIDletBase.getServerManager().hallLoop.stopRunning();
		}
	}

	/**
	 * Draws in order: background, user name, row backgrounds, row labels, notice and coin count,
	 * help box, then the clock. Any exception is swallowed, so a frame can stop partly drawn.
	 */
	@Override
	protected final void drawFrame(CanvasPainter painter) {
		try {
			if (midlet.hallBgBitmap != null)
				painter.drawBitmap(midlet.hallBgBitmap , 0, 0, 20) ;
				
			// Selects the first group on the first frame after groups arrive.
			if ((this.selectedGroup == -1) && (this.rooms != null)
					&& (this.rooms.size() > 0))
				this.selectedGroup = 0;
			painter.setColor(0);
			String name = GameMIDletBase.userName;
			System.out.println("cy22222==="+name);
			int nameWidth = painter.measureTextWidth(name);
			// A name wider than 210 px loses one char at a time until it is at most 200 px, and
			// then gets "..." appended.
			if(nameWidth>210){
				while(nameWidth > 200){
					name = name.substring(0,name.length()-1);
					nameWidth = painter.measureTextWidth(name);
				}
				name = name+"...";
			}
			painter.setTextSize(30);
			painter.setColor(0x9CFBB9);
			painter.drawText("您好:" + name, 230, 24,
					0);
			painter.setColor(0xffffff) ;
			painter.setTextSize(40);
			// drawRoomButtons takes a page-relative row, so the page start is subtracted from the
			// absolute selection.
			if (this.inRoomList)
				drawRoomButtons(painter, this.inRoomList,
						this.selectedRoom - this.roomPageStart);
			else
				drawRoomButtons(painter, this.inRoomList,
						this.selectedGroup - this.pageStart);
			painter.setTextSize(30);
			painter.setColor(0x9CFBB9);
			
			if ((this.rooms != null) && (this.rooms.size() > 0)){
				if (this.inRoomList) {
					Vector items = ((RoomGroup) this.rooms.elementAt(selectedGroup)).items; // 取得当前房间的所有房间
					if (this.roomPageEnd > items.size()) // 检测上限
						this.roomPageEnd = items.size();
					painter.setTextSize(45);
					// Runs extraSlots rows past the page end: row roomPageEnd gets the coin label
					// and the next row the info label. Text y is (j - roomPageStart) * 99 + 182,
					// so the third row on a page lands at 380.
					for (int j = this.roomPageStart; j < this.roomPageEnd + this.extraSlots; j++) {
						// The highlight colour is set before the row and restored after it, so
						// only the selected row is drawn in it.
						if (this.selectedRoom == j)
							painter.setColor(0xFFC705) ;
						if (j < this.roomPageEnd) {
							RoomItem item = (RoomItem) items
									.elementAt(j);
								painter.drawText(item.name,
										260,
										(j - this.roomPageStart) * 99 + 157 + 25,
										0);
						} else if (j == this.roomPageEnd) {
							painter.drawText("获取金币", 240,
									(j - this.roomPageStart) * 99 + 157 + 25,
									0);
						} else if (j == this.roomPageEnd + 1) {
							painter.drawText("信息中心", 240,
									(j - this.roomPageStart) * 99 + 157 + 25,
									0);								
						}
						painter
								.drawText(
										"",
										 685 - painter.measureTextWidth(""),
										(j - this.roomPageStart) * 99 + 157
												+ 25, 0);
						if (this.selectedRoom == j)
							painter.setColor(0x9CFBB9);
					}
					// The key entry overlay is drawn only in room mode, on top of the room rows.
					if (this.midlet.keyEntryView.isActive())
						this.midlet.keyEntryView.draw(painter);
				} else {
					// Group labels use a 94 px step from y 167, while their backgrounds use 99 px.
					for (int index = this.pageStart; index < this.pageEnd; index++) {
						if (this.selectedGroup == index)
							painter.setColor(0xF9FE02);
						painter.drawText(
								((RoomGroup) this.rooms.elementAt(index)).title,
								220,
								(index - this.pageStart) * 94 + 157 + 10, 0);
						if (this.selectedGroup == index)
							painter.setColor(0x9CFBB9);
					}
				}
				}
			painter.setTextSize(30);
			painter.setColor(0x9CFBB9);
			painter.drawText(GameMIDletBase.noticeText, 540, 684, 0);
			painter.setColor(0x9CFBB9);
			painter.drawText(GameMIDletBase.coinAmount + " 金币", 930, 24, 0);

			painter.setColor(0);
			// The box is as wide as helpLine1 plus 10 and five line heights plus 10 tall; with 30
			// px lines that is 160. The three fills, each 1 px larger, frame it, and the box is
			// centred then raised by 70.
			if (this.helpVisible) {
				int boxWidth = painter.measureTextWidth(GameConfig.helpLine1)+10;
				int charHeight = painter.measureCharWidth(); // line height
				int boxX = (this.getWidth() - boxWidth) / 2;
				int boxY = (getHeight() - charHeight) / 2 - 70;
				painter.setColor(0x000000);
				painter.fillRoundRect(boxX-1, boxY-1, boxWidth+1, charHeight+charHeight*4+10+1);
				painter.fillRoundRect(boxX-2, boxY-2, boxWidth+3, charHeight+charHeight*4+10+3);
				painter.fillRoundRect(boxX-3, boxY-3, boxWidth+5, charHeight+charHeight*4+10+5);
				painter.setColor(0x5CBFFF);
				painter.drawRoundRect(boxX, boxY, boxWidth, charHeight+charHeight*4+10);
				painter.setColor(0xffffff);
				String title = "帮  助";					
				painter.drawText(title, (getWidth() - painter.measureTextWidth(title))/2, boxY+10, 0);
				painter.drawText(GameConfig.helpLine1, boxX+5 , boxY+charHeight+25, 0);
				painter.drawText(GameConfig.helpLine2, boxX+5 , boxY+charHeight*2+25, 0);
				painter.drawText(GameConfig.helpLine3, boxX+5 , boxY+charHeight*3+25, 0);
			}
			// Drawn last, so the clock bar stays on top of everything else.
			drawClock(painter);

		} catch (Exception e) {
		
		}
	}

	/**
	 * Only action 0 (ACTION_DOWN) with non-negative coordinates is handled, and nothing is handled
	 * while GameManager is busy. Every path returns true, so touches never pass to other handlers.
	 */
	@Override
	public final boolean onPointerEvent(int action, float x, float y) {
		if ((action != 0)
				|| (GameManager.busy) ||
				(x < 0) ||
				(y < 0))
			return true;

		// Quick-join area: it acts only in room mode. pendingRoomEntry is raised before
		// autoJoinRoom and lowered again if no room was found.
		if(contains(x,y,770, 650, 166, 40)){
			if (this.inRoomList){
				midlet.pendingRoomEntry = true;
				if(!autoJoinRoom()){
					statusMessage = "没有合适的房间！";
					midlet.pendingRoomEntry = false;
					repaint();	
									
				}
			}
			return true;
		}else if(contains(x,y,960, 650, 110, 40)){
			this.helpVisible = !this.helpVisible;
		}else if(contains(x,y,1085, 650, 110, 40)){
			if(this.inRoomList){
				this.inRoomList = false;
				if(this.rooms.size() != 1)
					return true;
			}
			midlet.releaseResources();
			return true;
		}else{
			// This reads the selected group's items even in group mode: nothing to do before the
			// groups are loaded and one is selected.
			if (this.rooms == null || this.selectedGroup < 0)
				return true;
			Vector items = ((RoomGroup) rooms.elementAt(selectedGroup)).items; 
			// Previous page wraps from the first page to the last. With a pageSize of 4 and 10
			// items, selection 3 becomes 3 + 8 = 11, which is clamped to 9.
			if(contains(x, y, 500, 288, 37, 49)){		//上页
				if (this.inRoomList) {
					if (this.roomPageStart > 0) {
						this.roomPageEnd = this.roomPageStart;
						this.roomPageStart -= GameConfig.pageSize;
						this.selectedRoom -= GameConfig.pageSize;
					} else if (items.size() > 0) {
						this.roomPageStart = (items.size() - 1) / GameConfig.pageSize
								* GameConfig.pageSize;
						this.roomPageEnd = items.size();
						this.selectedRoom += this.roomPageStart;
						if (this.selectedRoom >= this.roomPageEnd)
							this.selectedRoom = (this.roomPageEnd - 1);
					}
				} else if (this.pageStart > 0) {
					this.pageEnd = this.pageStart;
					this.pageStart -= GameConfig.pageSize;
					this.selectedGroup -= GameConfig.pageSize;
				} else if (this.rooms.size() > 0) {
					this.pageStart = ((this.rooms.size() - 1) / GameConfig.pageSize * GameConfig.pageSize);
					this.pageEnd = this.rooms.size();
					this.selectedGroup += this.pageStart;
					if (this.selectedGroup >= this.pageEnd)
						this.selectedGroup = (this.pageEnd - 1);
				}
				repaint();
				return true;
			}else if(contains(x, y, 692, 288, 37, 49)){	 //下页
				if (this.inRoomList) {
					if (this.roomPageEnd < items.size()) {
						this.roomPageStart = this.roomPageEnd;
						this.roomPageEnd += GameConfig.pageSize;
						this.selectedRoom += GameConfig.pageSize;
						if (this.roomPageEnd > items.size())
							this.roomPageEnd = items.size();
						if (this.selectedRoom >= this.roomPageEnd)
							this.selectedRoom = (this.roomPageEnd - 1);
					} else if (items.size() > 0) {
						this.roomPageStart = 0;
						this.roomPageEnd = (items.size() > GameConfig.pageSize ? GameConfig.pageSize
								: items.size());
						this.selectedRoom -= (items.size() - 1)
								/ GameConfig.pageSize * GameConfig.pageSize;
					}
				} else if (this.pageEnd < this.rooms.size()) {
					this.pageStart = this.pageEnd;
					this.pageEnd += GameConfig.pageSize;
					this.selectedGroup += GameConfig.pageSize;
					if (this.pageEnd > this.rooms.size())
						this.pageEnd = this.rooms.size();
					if (this.selectedGroup >= this.pageEnd)
						this.selectedGroup = (this.pageEnd - 1);
				} else if (this.rooms.size() > 0) {
					this.pageStart = 0;
					this.pageEnd = (this.rooms.size() > GameConfig.pageSize ? GameConfig.pageSize
							: this.rooms.size());
					this.selectedGroup -= (this.rooms.size()
							- 1) / GameConfig.pageSize * GameConfig.pageSize;
				}
				repaint();
				return true;
			}
			int j;
			if (this.inRoomList) {
				j = this.roomPageStart;
				int k = 166;
				// Tests each row of the page plus the extraSlots rows and stops at the first hit,
				// or after the last row.
				while(true) {
					if(j < this.roomPageEnd + this.extraSlots){
					if(contains(x, y, 181, k - 1,544, 93)){ 
						this.selectedRoom = j;
                        if (items != null) {
                            if (j < this.roomPageEnd) {
                            		// Rooms 0 to 2 need at least 1000, 2000 or 3000 coins;
                            		// coinAmount must parse as an int. These limits match
                            		// applyRoomStake.
                            		if(j==0 && Integer.parseInt(GameMIDletBase.coinAmount) < 1000){
                            			GameUtils.showToast(midlet, "对不起，你的金币不足1000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                            			break;
                            		}else if(j == 1 && Integer.parseInt(GameMIDletBase.coinAmount) < 2000){
                            			GameUtils.showToast(midlet, "对不起，你的金币不足2000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                            			break;
                            		}else if(j==2 && Integer.parseInt(GameMIDletBase.coinAmount) < 3000){
                            			GameUtils.showToast(midlet, "对不起，你的金币不足3000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                            			break;
                            		}
                            		// selectedRoom was just set to j, so the tapped room is
                            		// entered.
                            		if(GameMIDletBase.getServerManager().enterRoom((RoomGroup) rooms.elementAt(selectedGroup), selectedRoom)){
                      		
                            	applyRoomStake(j);
                            	System.out.println("cy9999999======"+j);
                            	RoomItem ri = (RoomItem) items.elementAt(j);   
                            	System.out.println(ri.name);
                        		// After a successful entry the room name is saved under "nowRoom"
                        		// in the private "user_record" preferences; commit() writes it
                        		// synchronously.
                        		SharedPreferences prefs = midlet.getSharedPreferences(
                        				"user_record", Context.MODE_PRIVATE);
                        		
                        		SharedPreferences.Editor editor = prefs.edit();                        		
                        		editor.putString("nowRoom",ri.name);
                        		editor.commit();		
                        		statusMessage = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
                        				currentRoomName = ri.name;
                        				GameMIDletBase.enteredRoomName = ri.name;
                        				repaint();                                	
                                	}
                                  break;
                            	
                            } else if (j == this.roomPageEnd) {
                    			showGameMenu();
                    			System.out.println("cy9999999===iiii==="+j);
                    			System.out.println("cy9999999===iiii=gametype=="+midlet.getGameId());
                    			repaint();

                    			break;
                    		}else if(j == this.roomPageEnd +1){
								showInfoDialog();
								System.out.println("cy9999999===iiii==="+j);
								repaint(); 
								break;
							}
                        }
                        // A hit on any row ends the loop, whether or not the row did anything.
                        break;
					} else {
						j++;
						k += 101;
					}
					}else {
						break ;
					}
				}
			}else{  //不在房间里
				// Group rows are the room rows: from y 166, step 101, 93 high.
				for (int m = pageStart, i3 = 166; m < pageEnd; m++, i3 += 101) {
					if (contains(x, y, 181, i3 - 1,544, 93)) {
						this.selectedGroup = m;
						GameManager.getInstance().client.currentGroup = ((RoomGroup) this.rooms
								.elementAt(selectedGroup));
						this.inRoomList = true;
						
						// Entering a group opens its first page, clamped to its item count. An
						// empty group leaves selectedRoom at -1.
						this.roomPageStart = 0;
						this.roomPageEnd = GameConfig.pageSize;
						if (this.roomPageEnd > ((RoomGroup) rooms
								.elementAt(selectedGroup)).items.size())
							this.roomPageEnd = ((RoomGroup) rooms
								.elementAt(selectedGroup)).items.size();
						if (this.roomPageEnd == 0)
							this.selectedRoom = -1;
						else
							this.selectedRoom = 0;
						break;
					}
				}		
			} 	
		}
		repaint() ;
		return true;
	}
	
	@Override
	public final boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back is handled before the busy check, and only on the first ACTION_DOWN, so key repeats
		// do not count as a second press for handleBackPress.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				handleBackPress() ;
			}
			return true ;
		}else if (GameManager.busy)
			return true;

		// While key entry is active it takes every key. On acceptance the encoded text must be at
		// least 16 bytes, or arraycopy throws before keyReady is set.
		if (midlet.keyEntryView.isActive()) {
			keyResult = midlet.keyEntryView.handleKey(keyCode);
			if (keyResult == 1) {
				 byte[] keyBytes = GameMIDletBase.getServerManager().crypto.encode(midlet.keyEntryView.getText());        				
				 System.arraycopy(keyBytes, 0,GameMIDletBase.getServerManager().key , 0, 16);
				 GameMIDletBase.getServerManager().keyReady = true;
				 GameManager.getInstance().client.refresh();
			} else if (this.keyResult == -1) {
				GameMIDletBase.getServerManager().keyGranted = false;
			}
		}else if (keyCode == KeyEvent.KEYCODE_6) {
			requestGameAction(2);
		}else if(keyCode == KeyEvent.KEYCODE_4){
			helpVisible = !helpVisible;
			repaint();
			// Returns before the status reset and repaint at the end, which this branch has
			// already done itself.
			return true;
		}else if (this.helpVisible) {
			// While help is shown, only center and enter close it. Every other
			// key is swallowed.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
				this.helpVisible = false;
				repaint();
			}
			return true;
		} else {
			// Any other key resets the hint to the basic navigation text.
			this.statusMessage = "上下键选择,左右键翻页,确定键进入。";

			if (!this.inRoomList) {
				// no group to move to or enter before the groups are loaded
				if (this.rooms == null)
					return true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_0:
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getRepeatCount() == 0) {
							handleBackPress() ;
						}
						return true ;
					}
					break;
				// Left and right page through groups in the same way as the touch arrows, wrapping
				// at both ends.
				case KeyEvent.KEYCODE_DPAD_LEFT: //21
					if (this.pageStart > 0) {
						this.pageEnd = this.pageStart;
						this.pageStart -= GameConfig.pageSize;
					
						this.selectedGroup -= GameConfig.pageSize;
					
					} else if (this.rooms.size() > 0) {

						this.pageStart = ((this.rooms.size() - 1) / GameConfig.pageSize * GameConfig.pageSize);
						this.pageEnd = this.rooms.size();
					
						this.selectedGroup += this.pageStart;
					
						if (this.selectedGroup >= this.pageEnd)
							this.selectedGroup = (this.pageEnd - 1);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (this.pageEnd < this.rooms.size()) {
						this.pageStart = this.pageEnd;
						this.pageEnd += GameConfig.pageSize;
						this.selectedGroup += GameConfig.pageSize;
						if (this.pageEnd > this.rooms.size())
							this.pageEnd = this.rooms.size();
						if (this.selectedGroup >= this.pageEnd)
							this.selectedGroup = (this.pageEnd - 1);
					} else if (this.rooms.size() > 0) {
						this.pageStart = 0;
						this.pageEnd = ((this.rooms.size() > GameConfig.pageSize) ? GameConfig.pageSize
								: this.rooms.size());
						this.selectedGroup -= (this.rooms.size() - 1)
								/ GameConfig.pageSize * GameConfig.pageSize;
					}
					break;
				// Up also resets the room window to the first page, so the group entered next
				// opens on page one. From the top row of a page it wraps to pageEnd - 1.
				case KeyEvent.KEYCODE_DPAD_UP: //19
					this.roomPageStart = 0;
					this.roomPageEnd = GameConfig.pageSize;
					if (this.selectedGroup <= this.pageStart)
						this.selectedGroup = (this.pageEnd - 1);
					else {
						this.selectedGroup -= 1;
					}
					break;
				// Returns without moving when the room window is empty, that is start equals end,
				// as left by entering an empty group. Otherwise down wraps from the last row to
				// pageStart.
				case KeyEvent.KEYCODE_DPAD_DOWN: //20
					if ((this.roomPageStart == this.roomPageEnd)
							|| (this.rooms == null) || (this.rooms.size() <= 0))
						return true;
					this.roomPageStart = 0;
					this.roomPageEnd = GameConfig.pageSize;
					this.selectedGroup += 1;
					if (this.selectedGroup >= this.pageEnd)
						this.selectedGroup = this.pageStart;
					break;
				// roomPageEnd is only clamped here; roomPageStart keeps its earlier value, which
				// up and down reset to 0. An empty group gives selectedRoom -1.
				case KeyEvent.KEYCODE_DPAD_CENTER: //23
				case KeyEvent.KEYCODE_ENTER:
					if (this.selectedGroup >= 0) {
						GameManager.getInstance().client.currentGroup = ((RoomGroup) this.rooms
								.elementAt(selectedGroup));
						requestGameAction(1);
						this.inRoomList = true;
					
						if (this.roomPageEnd > ((RoomGroup) this.rooms
								.elementAt(this.selectedGroup)).items.size())
							this.roomPageEnd = ((RoomGroup) this.rooms
									.elementAt(this.selectedGroup)).items.size();
						if (this.roomPageEnd == 0)
							this.selectedRoom = -1;
						else
							this.selectedRoom = 0;
					}
					break;
				}
			} else {
				// Key 9 runs the same quick join as the touch area.
				if(keyCode == KeyEvent.KEYCODE_9){
					midlet.pendingRoomEntry = true;
	
					if(!autoJoinRoom()){
						statusMessage = "没有合适的房间！";						
						midlet.pendingRoomEntry = false;
						repaint();					
					}
				  return true;
				}
				Vector roomList = ((RoomGroup) this.rooms.elementAt(this.selectedGroup)).items;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				// In room mode, key 0 acts as back.
				case KeyEvent.KEYCODE_0:
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getRepeatCount() == 0) {
						handleBackPress() ;
					}
					break;
				// Left and right page through rooms as the touch arrows do, wrapping at both ends.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (this.roomPageStart > 0) {
						this.roomPageEnd = this.roomPageStart;
						this.roomPageStart -= GameConfig.pageSize;
						this.selectedRoom -= GameConfig.pageSize;
					} else if (roomList.size() > 0) {
						this.roomPageStart = ((roomList.size() - 1) / GameConfig.pageSize
								* GameConfig.pageSize);
						this.roomPageEnd = roomList.size();
						this.selectedRoom += this.roomPageStart;
						if (this.selectedRoom >= this.roomPageEnd)
							this.selectedRoom = (this.roomPageEnd - 1);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (this.roomPageEnd < roomList.size()) {
						this.roomPageStart = this.roomPageEnd;
						this.roomPageEnd += GameConfig.pageSize;
						this.selectedRoom += GameConfig.pageSize;
						if (this.roomPageEnd > roomList.size())
							this.roomPageEnd = roomList.size();
						if (this.selectedRoom >= this.roomPageEnd)
							this.selectedRoom = (this.roomPageEnd - 1);
					} else if (roomList.size() > 0) {
						this.roomPageStart = 0;
						this.roomPageEnd = (roomList.size() > GameConfig.pageSize ? GameConfig.pageSize
								: roomList.size());
						this.selectedRoom -= (roomList.size() - 1)
								/ GameConfig.pageSize * GameConfig.pageSize;
					}
					break;
				// From the page's first room, up wraps to the last action row: on a page from 4 to
				// 8 it goes from 4 to 9.
				case KeyEvent.KEYCODE_DPAD_UP:
					if (this.selectedRoom == this.roomPageStart) {
						this.selectedRoom = (this.roomPageEnd + this.extraSlots - 1);
					} else {
						this.selectedRoom -= 1;
					}break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					this.selectedRoom += 1;
					// Past the last action row, the selection returns to the page's first room.
					if (this.selectedRoom == this.roomPageEnd + this.extraSlots) {
						this.selectedRoom = this.roomPageStart;
					}
					break;
				// The action rows are checked first, then the coin limits for rooms 0 to 2, and
				// enterRoom is called only when every check passes.
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (roomList != null) {
						if (this.selectedRoom == this.roomPageEnd) {
							showGameMenu();
							System.out.println("cy9999999..."+selectedRoom+"roomEnd=="+roomPageEnd);
							break;
						}else  if (this.selectedRoom == this.roomPageEnd + 1) {
							showInfoDialog();
							System.out.println("cy9999999..."+selectedRoom+"roomEnd=="+roomPageEnd);
						break;
					}else if ((this.selectedRoom == 0) && (Integer.parseInt(GameMIDletBase.coinAmount) < 1000)) {
						GameUtils.showToast(midlet, "对不起，你的金币不足1000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
						break;
					}else if ((this.selectedRoom == 1) && (Integer.parseInt(GameMIDletBase.coinAmount) < 2000)) {
						GameUtils.showToast(midlet, "对不起，你的金币不足2000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
						break;
					}else if ((this.selectedRoom == 2) && (Integer.parseInt(GameMIDletBase.coinAmount) < 3000)) {
						GameUtils.showToast(midlet, "对不起，你的金币不足3000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
						break;
					}else if ((GameMIDletBase.getServerManager().enterRoom( (RoomGroup) this.rooms.elementAt(this.selectedGroup), this.selectedRoom) )) {
						applyRoomStake(this.selectedRoom);
						this.statusMessage = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
						GameMIDletBase.enteredRoomName = ((RoomItem) roomList
								.elementAt(this.selectedRoom)).name;
						repaint();
						
					}
				}
				break;
				// Menu opens a dialog whose WebView loads the moreinfo page; here only horizontal
				// scrolling is turned on.
				case KeyEvent.KEYCODE_MENU:{
						System.out.println("xxxxxxxxxxxx");
						View view = LayoutInflater.from(midlet).inflate(Layouts.moreInfoDialog, null);
						moreWebView = (WebView) view.findViewById(ViewIds.moreWebView);
						Button fanhui = (Button) view.findViewById(ViewIds.moreBackButton);
						WebSettings set = moreWebView.getSettings();
						set.setJavaScriptEnabled(true);
						moreWebView.setVerticalScrollBarEnabled(false);
						moreWebView.setHorizontalScrollBarEnabled(true);
						String url=GameMIDletBase.baseUrl +"/gameapi/moreinfo.php?oid=" +GameMIDletBase.userOid+"&gemetype="+midlet.getGameId();
						moreWebView.loadUrl(url);
						
						moreDialog = new AlertDialog.Builder(midlet).setView(view).create();
						moreDialog.show();
						fanhui.setFocusable(true);
						fanhui.setFocusableInTouchMode(true);
						fanhui.requestFocus();
						fanhui.requestFocusFromTouch();
						
						fanhui.setOnClickListener(new MoreBackClickListener(this));

					}
					break;
				}
				
				}
			// Every key that reaches this point repaints, even one that changed nothing.
			repaint();

		}
		return true;
	}

	/**
	 * When key entry is idle, it is prepared and reset; once it is active, drawFrame and
	 * onKeyEvent route to it.
	 */
	public final void update() {
		
		if (!this.midlet.keyEntryView.isActive()){
			midlet.keyEntryView.init(null, 12, true);
			midlet.keyEntryView.reset();
			repaint();
		}
	}

	/**
	 * Only infoDialog is cancelled here; the other dialogs are left as they are.
	 */
	public final void onClose() {
		if (infoDialog != null) infoDialog.cancel();
	}


	/**
	 * Whenever clockLines is non-null, clockIndex must be a valid index; it starts at -1. The text
	 * is centred across 640 px.
	 */
	public final void drawClock(CanvasPainter g) {
		if (this.clockLines != null) {
			g.setRgbColor(51, 51, 51);
			g.fillRect(100, 0, 440, 24);
			g.setRgbColor(255, 255, 255);
			g.drawLine(99, 0, 99, 24);
			g.drawLine(100, 24, 539, 24);
		g.drawLine(540, 0, 540, 24);
		g.drawText(
				this.clockLines[this.clockIndex],
				(640 - g.measureTextWidth(this.clockLines[clockIndex])) / 2,
				5, 0);
		}
	}

	/**
	 * Returns false for every message, so no message is handled here.
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		return false;
	}

  
	/**
	 * Long presses of 0 and back are consumed and mark backKeyHeld; other keys return false.
	 */
	@Override
	public final boolean onKeyLongPress(int keyCode, KeyEvent event){
		boolean result = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_0:{
			this.backKeyHeld = true;
			result = true;
			break;
		}
		case KeyEvent.KEYCODE_BACK: {
			this.backKeyHeld = true;
			result = true;
			break;
		}
		}
		
		return result;
	}

	/**
	 * Releasing 0 or back clears the flag, shows a toast and returns false; every other key goes
	 * to the superclass.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event){
		boolean result = false;
		
		switch(keyCode){

		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_BACK:{
			backKeyHeld = false;
			GameUtils.showToast(midlet, "anananananaanananaanana...");
			break;
		}
					
		default:
			result = super.onKeyUp(keyCode, event);
			break; 
		}
		
		
		return result;
	}
	
}
