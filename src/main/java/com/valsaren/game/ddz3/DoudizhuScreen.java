/*
 * Runs the client side of a three-seat Doudizhu table on a fixed 1280x720 canvas. It turns
 * GAME-channel commands from the server into changes on a shared DoudizhuTable, draws that table
 * every frame, and turns key presses and touches back into bid, play, pass and ready messages.
 * Control moves through an integer phase: 0 waits for ready, 3 is bidding, 4 is card play and 6 is
 * a finished round, and onCommand, the input handlers and the framework callbacks switch between
 * them. Absolute seats are turned by seatOf into relative ones, where 0 is always the local
 * player, 1 is drawn on the right and 2 on the left. The local player's bids are applied only when
 * the server echoes them, while the local player's plays and passes are applied at once and their
 * echoes are ignored. onReset creates gameState and assigns gameApi, which every other method
 * reads.
 */
package com.valsaren.game.ddz3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import tvgame.net.MessageChannel;
import tvgame.net.ConnectionInfo;
import tvgame.net.RoomRules;
import tvgame.core.GameManager;
import tvgame.core.GameMessage;
import tvgame.core.GameDialogType;
import tvgame.core.RoomItem;
import tvgame.lobby.GameRoom;
import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameRenderBase;
import tvgame.gamebase.GameUtils;

/**
 * Paints and drives the table. As a Runnable, its run loop only counts idleCounter down until
 * exitRequested is set.
 */
@SuppressLint("UseValueOf")
public final class DoudizhuScreen extends GameRenderBase implements Runnable{

    /**
     * Labels for bid values 0 to 3, indexed directly by a bid value in onCommand and in both
     * restore methods, so a bid must stay within 0..3.
     */
    private static final String[] bidTexts = { "不叫", "1分", "2分", "3分" };

	/**边距, 预留屏幕边距*/
	public static int spacingX = 5;
	public static int spacingY = 5;
	public static int bottomMargin = 15;
	public static int topMargin = 18;

	/**
	 * Static, so it is shared by every screen instance. It is a position among the offered bid
	 * buttons, from 0 to bidOptions[0]-1, not a bid value, and onKeyEvent maps it to a value. It
	 * is reset to 0 each time the player sends ready.
	 */
	private static int bidCursor = 0;//中间叫分按钮的选中位置
	/**
	 * Shown as the body of the help dialog opened from bottom button 2.
	 */
	public static String[] helpTexts = {
		"● 左右方向键,移动选择焦点",
		"● 上下方向键,拉起或压回牌",
		"● 确定键出牌",
		"● 上下键切换选牌和功能按钮",
		"● 按钮上数字键可实现相应操作"};
	
	/**
	 * onKeyEvent wraps chatIndex over 0..6 with fixed bounds, so this array must keep seven
	 * entries. Index 6 closes the panel instead of sending a message.
	 */
	public static String[] chatTexts = {
		" 快点吧!我等的花儿都谢了!",
		" 再见了,我会想念大家的!",
		" 大家好,很高兴见到各位!",
		" 不要走,决战到天亮!",
		" 和你合作真是太愉快了!",
		" 你是MM,还是GG?",
		" <-回到游戏->"};

	/**
	 * Set when ready is sent, which hides the start button and blocks a second ready. resetPhase,
	 * onGameStop, onPlayerLeft and onGameOver clear it.
	 */
	boolean startRequested;
	/**
	 * Lets onCommand restore the value-1 snapshot only once, until onReset clears the flag.
	 */
	private boolean stateRestored;
	/**
	 * Set by onGameStart and cleared when the 268 deal arrives; sendState writes it into the
	 * value-2 snapshot.
	 */
	private boolean secondRound;
    /**
     * Created lazily in dealCards, as a SecureRandom, the first time a deal is made.
     */
    private Random random;
	/**
	 * True once a landlord is fixed, either by the bid handler or by a restored snapshot. Both
	 * restore methods use it to choose phase 4 over phase 3.
	 */
	private boolean biddingOver;
	private boolean chatOpen;
	/**
	 * One dialog slot shared by the help text, the connection-lost prompt and the run-away
	 * confirmation. A new dialog replaces whatever was there, and dialogActive or connectionLost
	 * decide how keys and touches reach it.
	 */
	private PromptDialog messageDialog;
	/**
	 * The centre prompt, replaced by every showMessage call.
	 */
	private PromptDialog tipBox;
	/**
	 * Level, score and coin boxes for relative seats 0, 1 and 2, built together in showScoreBoxes.
	 */
	private PromptDialog scoreBoxA;
	private PromptDialog scoreBoxB;
	private PromptDialog scoreBoxC;
	private InfoPanel gameOverBox;
	/**
	 * When true, drawAllPlayers shows discardPiles instead of seatHands.
	 */
	boolean viewingOthers;
	/**
	 * Holds the width of the character 中, used as the unit for trimming nicknames. textHeight
	 * holds measureCharWidth and offsets the card-count labels.
	 */
	private int textAscent;
	private int textHeight;
	/**
	 * Index of the focused card in myHand. applyPlay clamps it after cards leave the hand, and the
	 * left and right keys wrap it.
	 */
	private int selectedIndex;
	/**
	 * True from sending a play or pass until applyPlay finishes its continuing path. Input
	 * handlers check it so that one turn cannot send twice.
	 */
	private boolean waitingResponse;
	boolean autoPlay;//为true时自动出牌
	boolean exitRequested;
	/**
	 * The canvas from the latest drawFrame. showMessage and onGameOver measure text with it, so
	 * they need at least one frame to have been drawn.
	 */
	private CanvasPainter graphics;
	/**
	 * True for any room type above 0. Such players never deal, applyPlay does not set roundOver
	 * for them, and they never report results.
	 */
	boolean observer;
	/**
	 * True for room type 1, in which results and run-away messages are shown in coins rather than
	 * points.
	 */
	boolean betMode;
	long lastTickTime;
    long currentTime;
	/**
	 * The network client from GameManager, assigned in onReset.
	 */
	RoomRules gameApi;
    DoudizhuTable gameState;
	/**
	 * Only element 1 is read; drawFrame draws it centred and 30 px above the middle when it is not
	 * null.
	 */
	private Bitmap[] bitmaps = new Bitmap[2];
	/**
	 * Ticker text drawn in drawFrame. bubbleX moves 8 px left per frame, starting at 640, until
	 * the text leaves the screen; after bubbleDuration[0] minutes it restarts at 640.
	 */
	private String[] bubbleTexts = new String[] {""};
	private int[] bubbleDuration = new int[] {2};
	private int bubbleX = 640;
	private int bubbleY = 520;
	private int spacingLimit = 5;
	/**
	 * Values used are 0, 2, 3, 4 and 6. setTurn treats 2 and 3 alike as bidding.
	 */
	int phase = 0;
	/**
	 * Per relative seat. Offline event 0 sets the flag; event 1, a new sit-down or a player
	 * leaving clears it.
	 */
	private boolean[] passFlags = new boolean[3];
	/**
	 * Records that status (0, 5) was sent when auto-play was switched on, so that switching it off
	 * sends (1, 4) only in that case.
	 */
	boolean allowedFlags = false;
	/**
	 * Bid text per relative seat, drawn only in phase 3. setTurn clears the entry of the seat
	 * whose turn starts.
	 */
	private String[] bidLabels = new String[3];
	/**
	 * Set when a bid of 3 arrives and whenever applyPlay runs; resetRound clears it.
	 */
	public boolean ready = false;
	/**
	 * Set by applyPlay for seated players when a hand runs out, and by the 280 command.
	 * sendSelectedPlay reads it to call releaseGame after its own final play, and drawSideCards
	 * needs it to show the opponents' hands.
	 */
	private boolean roundOver = false;
	/**
	 * Raised when applyPlay sees the multiplier grow; bombTimer is set to 2 at the same moment.
	 * drawFrame draws the bomb image while showBomb holds.
	 */
	public boolean showBomb = false;
	int bombTimer = 0;
	/**
	 * When three players are seated, leaveTimer starts at 5 in room type 5 and readyTimer starts
	 * at 30 otherwise; -1 marks a timer as idle.
	 */
	int leaveTimer = 0;
	int readyTimer = 0;
    /**
     * Filled in onGameOver from the players' id bytes. myIndex becomes the index whose id equals
     * userOid.
     */
    private int[] playerIds = new int[6];
	private int myIndex = 10;
	private Bitmap[] pokerBitmaps = new Bitmap[2];
	/**
	 * Per relative seat, the drawing slot used by drawAllPlayers. Even slots are centred, slot 1
	 * is the right side and other odd slots are the left side; the values are built in onReset.
	 */
	private int seatOrder[] = new int[3];
	/**
	 * Seconds shown on the clock; -1 hides it. drawFrame prints clockValue / 10 and clockValue %
	 * 10 as two digit cells.
	 */
	int clockValue = -1;
	/**
	 * Focus on the five bottom buttons. menuIndex runs 0..4 while focused and is -1 otherwise.
	 */
	private boolean menuFocused = false;
	private int menuIndex = -1;
	private int chatIndex = 0;
	int bubbleSeat = 0;
	private int spareCounter = 0;
	private int[] paddingA = new int[8];
	private int[] paddingB = new int[8];
	private int idleCounter = 40;
	long timerStart = 0L;
	/**
	 * Chat bubble text per relative seat. The empty string means no bubble, and showChat fills
	 * only an empty slot.
	 */
	String[] bubbleMessages = new String[] {"", "", "", ""};
	/**
	 * Top-left corner of the bubble for relative seats 0, 1 and 2.
	 */
	private int[][] bubblePositions = new int[][] {{80, 370}, {970, 70}, {80, 70}};
	int timeoutCount = 0;
	boolean connectionLost = false;
	boolean dialogActive = false;
	/**
	 * For the isServer view, whether the watched player allows their hand to be shown; set by the
	 * 279 reply.
	 */
	boolean watchAllowed = false;
	/**
	 * Toggled between -1 and 0 by bottom button 1 in phase 4.
	 */
	private int selectedMidIndex = -1;
    long lastTimestamp = 0L;

	private GameClientActivity activity;

	/**
	 * Several images are strips of equal cells: playButton has 4 cells, funBar 18, noImage and
	 * clockNoImage 10 digits each, and shoutImage 4. Each poker sheet is a 13 by 4 grid. The
	 * constructor derives the cell sizes from these counts.
	 */
	private Bitmap girlImage, 
				   boyImage, 
				   bgImage, 
				   playButton, 
				   playButtonHi, 
				   funBar, 
				   shoutImage,
				   lxImage,
				   noImage,
				   lordImage,
				   readyImage,
				   clockImage,
				   clockNoImage,
				   selectImage,
				   frameImage,
				   leftTalkImage,
				   rightTalkImage,
				   bombImage,
				   backCard,
				   midFrame;

	private int screenHeight;

	private int screenWidth;

	private int playButtonHeight;

	private int playButtonWidth;

	private int funHeight;

	private int funWidth;

	private int noHeight;

	private int noWidth;

	private int clockNoHeight;

	private int clockNoWidth;

	private int cardHeight;
    private int cardWidth;
	private int shoutWidth;
	private int shoutHeight;

	/**
	 * Loads every image from assets and derives the cell sizes. If any load throws, the exception
	 * is printed, and the remaining images and sizes stay null or 0.
	 */
	public DoudizhuScreen(Context context, GameClientActivity activity) {
		super(context, activity);
		
		this.activity = activity;
		// Filled with empty strings so that drawFrame never passes null to drawText.
		for (int i = 0; i < bidLabels.length; i++) {
			bidLabels[i] = "";
		}
		try {		
			this.girlImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_girl.png");
			this.boyImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_boy.png");
			this.bgImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_bg.png");
			this.playButton = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_play.png");
			this.playButtonHi = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_play1.png");
			this.funBar = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_fun.png");
			this.pokerBitmaps[0] = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_poker1.png");
			this.pokerBitmaps[1] = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_poker2.png");
			this.shoutImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_shout.png");
			this.lxImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_LX.png");
			this.noImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_No.png");
			this.lordImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_lord.png");
			this.readyImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_ready.png");
			this.clockImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_clock.png");
			this.clockNoImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_clock_No.png");
			this.selectImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_sel.png");
			this.frameImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_kuang.png");
			this.leftTalkImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_talk01.png");
			this.rightTalkImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_talk02.png");
			this.bombImage = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_bomb.png");
			this.backCard = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_backCard.png");
			this.midFrame = GameUtils.loadBitmap(context, "DouDiZhu3/DouDiZhu3_midKuang.png");
			
			
			// The layout is computed for a fixed 1280x720 surface, whatever the real display size.
			this.screenHeight = 720;
			this.screenWidth = 1280;
			
			this.playButtonHeight = this.playButton.getHeight();
			// Width of one of the four button cells. Cell 0 is the start button and cells 1 to 3
			// are the play options.
			this.playButtonWidth = this.playButton.getWidth() / 4;
			
			this.funHeight = this.funBar.getHeight();
			// Width of one of 18 cells. Each of the five buttons owns three consecutive cells, of
			// which the first is its normal look and the second its focused look.
			this.funWidth = this.funBar.getWidth() / 18;
			
			this.noHeight = this.noImage.getHeight();
			// Digit strips hold ten cells, indexed by the digit.
			this.noWidth = this.noImage.getWidth() / 10;
			
			this.clockNoHeight = this.clockNoImage.getHeight();
			this.clockNoWidth = this.clockNoImage.getWidth() / 10;
			
			// A card is cut from pokerBitmaps[jokerFlag], at column rankIndex and row
			// suitSortIndex.
			this.cardHeight = this.pokerBitmaps[0].getHeight() / 4;
			this.cardWidth = this.pokerBitmaps[0].getWidth() / 13;
			
			// Four cells, one per bid value.
			this.shoutWidth = this.shoutImage.getWidth() / 4;
			this.shoutHeight = this.shoutImage.getHeight();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 判断我的手牌是否全是3(只剩一张牌时也返回true)
	 */
	private boolean hasOnlyThrees() {
		// Returns true when the hand has exactly one card or every card's cardId % 13 is 3. An
		// empty hand skips the loop and also returns true. Example: cardIds 3 and 16 both give 3,
		// so the result is true; 3 and 17 return false at the second card.
		boolean allAreThrees = false;
		if (gameState.myHand.size() != 1) {
			for (int i = 0; i < gameState.myHand.size(); i++) {
				if (gameState.myHand.cardAt(i).cardId % 13 != 3) {
					return allAreThrees;
				}
			}
		}
		return true;
	}

	/**
	 * Raised cards sit 12 px higher, at 528 against 540. onPointerEvent uses this same function
	 * for its hit boxes, so drawing and touching stay aligned.
	 */
	private static int panelY(boolean raised) {
		int selectedY = 528;
		int normalY = 540;
		return raised ? selectedY : normalY;
	}

    /**
     * Starts a new turn. It clears the clock and hides the bid buttons, lets gameState.advanceTurn
     * choose currentSeat, then sets the clock and prepares input for that seat. A seat outside
     * 0..2, such as the -1 that releaseGame and onCommand pass, only does the clearing.
     */
    private void setTurn(byte seat, boolean bid) {
    	clockValue = -1;
    	gameState.bidOptions[0] = 0;
    	if (seat >= 0 && seat < 3) {
    		gameState.advanceTurn(seat, bid);
    		byte current = gameState.currentSeat;
    		if (current >= 0 && current < 3) {
        		switch (this.phase) {
        		case 2:
        		case 3:
        			// Bidding uses BID_TIME and blanks that seat's old bid label, so only fresh
        			// bids show.
        			this.clockValue = GameRenderBase.BID_TIME;
        			this.bidLabels[current] = "";
        			break;
        		case 4:
        			// In play, the seat's previous play moves from seatHands to discardPiles and
        			// seatHands is emptied. The table then shows only the new play, while the old
        			// one stays viewable through viewingOthers.
        			this.clockValue = GameRenderBase.PLAY_TIME;
        			gameState.discardPiles[current].copyFrom(gameState.seatHands[current]);
        			gameState.seatHands[current].clearCards();
        			break;
        		default:
        			break;
        		}
        		// Only the local seat, and never the isServer view, gets bid options, hints and
        		// auto-play.
        		if (current == 0 && !gameState.isServer) {
        			switch(this.phase) {
        			case 2:
        			case 3:
        				gameState.buildBidOptions();
        				if (autoPlay) {
        					tryAutoPlay();
        				}
        				break;
        			case 4:
        				gameState.computeHints();
        				if (autoPlay) {
        					// In play, auto-play is started from a DelayedAutoPlayThread, unlike
        					// bidding above, which sends at once.
        					new DelayedAutoPlayThread(this).start();
        				}
        				break;
        			default:
        				break;
        			}
        		}        	
        	}	
    	}	
	}

	/**
	 * 在屏幕中间显示提示框
	 */
	private void showMessage(String text, int seconds) {
		tipBox = null;
		// The box is the text width plus 200 px wide, centred horizontally at y 250. graphics
		// comes from drawFrame, so a frame must have been drawn first.
		int boxWidth = graphics.measureTextWidth(text) + 200;
		tipBox = new PromptDialog(activity, boxWidth, 80);
		tipBox.posX = (screenWidth - boxWidth) / 2;
		tipBox.posY = 250;
		tipBox.title = text;
		// With seconds at 0 or below, the box is created but show is not called.
		if (seconds > 0) {
			tipBox.show(seconds);
		}
	}

	 /**
	  * Applies one play to the table for the seat whose turn it is; a null vector means a pass. It
	  * is used for the local player's own plays and passes before they are sent, and for other
	  * seats' 274 and 275 commands.
	  */
	 private void applyPlay(Vector vector) {
	        viewingOthers = false;
	        ready = true;
	        for (int i = 0; i < bidLabels.length; i++) {
	            bidLabels[i] = "";
	        }
	        // A larger multiplier after playCards marks a bomb; otherwise the sound follows the
	        // kind of play.
	        short oldMultiplier = gameState.multiplier;
	        gameState.playCards(vector);
	        if (gameState.multiplier > oldMultiplier) {
	            showBomb = true;
	            bombTimer = 2;
	        } else if (vector != null && gameState.isTripleWithKicker()) {
	            activity.playSound("DouDiZhu3/sound/plane.wav");
	        }else if (vector == null) {
				activity.playSound("DouDiZhu3/sound/pass.mp3");
			} else {
	            activity.playSound("DouDiZhu3/sound/givecard.wav");
	        }
	        // Keeps the cursor inside the smaller hand. With 5 cards and the cursor at 4, playing
	        // 2 cards leaves 3, and the cursor moves to 2; an empty hand puts it at 0.
	        if (selectedIndex >= gameState.myHand.size()) {
	            if (gameState.myHand.isEmpty()) {
	                selectedIndex = 0;
	            } else {
	                selectedIndex = gameState.myHand.size() - 1;
	            }
	        }
	        ++gameState.playCount;
	        // If the seat that just played still holds cards, the turn moves on; otherwise the
	        // round is over.
	        if (gameState.handSize(gameState.currentSeat) > 0) {
	            setTurn((byte) 0, true);
	        } else {
	            if (!this.observer) {
	                // roundOver is set only for seated players; observers just move to phase 6.
	                roundOver = true;
	            }
	            resetPhase();
	            // Scoring runs here only when the seat that went out is not the local one. The
	            // local player's last play reaches releaseGame from sendSelectedPlay, after its
	            // message has been sent.
	            if (gameState.isServer) return;
	            if (gameState.currentSeat == 0) return;
	            if (this.observer) return;

	            // 如果所有的牌都打完了，则调用计分方法
	            releaseGame();
	        }
	        // Reached only on the path where play continues. When the round ends above,
	        // waitingResponse keeps its value until resetRound.
	        waitingResponse = false;
	    }

	/**
	 * 绘制底部功能按钮
	 */
	private void drawActionButtons(CanvasPainter canvas) {
		// Draws five bottom buttons side by side, centred and 32 px above the bottom. Slot 4 uses
		// cell group 5, and slot 3 uses group 3 or 4 depending on autoPlay, so that button shows
		// the auto-play state. Example: slot 3 with auto-play on and focus gives group 4, which is
		// cell 4*3+1 = 13.
		for (int i = 0; i < 5; i++) {
			int btnX = i == 4 ? 5 : i;
			btnX = (btnX == 3) ? btnX + (this.autoPlay ? 1 : 0) : btnX;
			canvas.drawBitmapRegion(this.funBar, ((btnX) * 3 + ((i == this.menuIndex) ? 1 : 0)) * this.funWidth, 0,
					this.funWidth, this.funHeight,
					(this.screenWidth - this.funWidth * 5) / 2 + this.funWidth * i, this.screenHeight - this.funHeight - 32, 20);
		}
	}

	/**
	 * 发送叫分
	 */
	private void sendBid(int bid) {

		// Hides the bid buttons at once so that a second press cannot send another bid. The bid
		// itself is applied only when the server's 271 echo arrives.
		gameState.bidOptions[0] = 0;

		GameMessage message = new GameMessage();

		// The header is prepared before command and value are set; gameApi.send then carries all
		// three.
		sendPacket(message);

		message.body.command = 271;

		message.body.value = bid;

		gameApi.send(message);

		// The sound file name is built from the bid value, 0 to 3.
		activity.playSound("DouDiZhu3/sound/g_" + bid + "score.mp3");
	}

	private void sendPacket(GameMessage message) {
		// Fills the routing fields of an outgoing message for the GAME channel. Every send in this
		// class passes through here first.
		this.gameApi.prepare(message, MessageChannel.GAME);
	}

	/**
	 * 绘制底牌
	 */
	private void drawPlayedCards(CanvasPainter canvas) {
	    // Bottom cards are shown only in phases 4 and 6. They are drawn in a row from x 520 at y
	    // 60 with 5 px gaps, stopping at the first entry whose cardId is 0.
	    if (this.phase != 4 && this.phase != 6) {
			return;
		}
		int i;
		Card card = new Card();
		int fieldPadding = 520;
		for (i = 0; i < gameState.bottomCards.length; i++) {
			card.setCard(gameState.bottomCards[i]);
			if (card.cardId == 0) {
				return;
			}
			canvas.drawBitmapRegion(pokerBitmaps[card.jokerFlag], cardWidth * card.rankIndex, cardHeight * card.suitSortIndex, cardWidth, cardHeight, fieldPadding , 60, 20);
			fieldPadding += cardWidth + 5;
		}
	}

	/**
	 * Converts an absolute seat to a relative one, where 0 is the local player; the offset-0
	 * branch is the same formula with offset 0. Example: with local seat 1, seat 0 gives (3+1-0)%3
	 * = 1 and seat 2 gives 2. With local seat 0, seat 1 gives 2 and seat 2 gives 1.
	 */
	private int seatOf(int seat) {
		int offset = gameApi.seat;
		int newSeat;
		if (offset == 0) {
			newSeat = (3 - seat) % 3;
		} else {
			newSeat = (3 + offset - seat) % 3;
		}
		return newSeat;
	}

	/**
	 * 从服务器恢复游戏进度
	 */
	private void restoreState(GameMessage message) {

		// Starts from a clean round in phase 3, and moves to phase 4 only if the snapshot says
		// bidding is over.
		resetRound();
		phase = 3;
        // The reads follow, field by field, the value-1 layout that the 10824 handler writes. Each
        // bare index++ skips a field that writer fills (placeholders, the last playing seat, the
        // phase code), so any change to one side must be mirrored on the other.
        Vector rsDataVec = message.body.data;
        int index =0 ;
        try {
            index = gameState.loadBottomCards(rsDataVec);
            // Value 1 carries the watch-permission flag right after the bottom cards; value 2 has
            // no such field.
            watchAllowed = (byte) (((Integer) rsDataVec.elementAt(index)).intValue()) > 0;
            index++;
            gameState.baseScore = (byte) ((Integer) rsDataVec.elementAt(index)).intValue();
            index++;
            gameState.bidCount = (byte) ((Integer) rsDataVec.elementAt(index)).intValue();
            index++;
            index++;
            gameState.multiplier = (short) ((Integer) rsDataVec.elementAt(index)).intValue();
            index++;
            index++;
            index++;
            // Absolute seats from the snapshot go through mapSeat before being stored.
            gameState.currentSeat = (byte) gameState.mapSeat(((Integer) rsDataVec.elementAt(index)).intValue());
            index++;
            index++;
            gameState.roundNo = (Integer) rsDataVec.elementAt(index);
            index++;
            index++;
            index = gameState.loadSeatHands(rsDataVec, index);
            gameState.landlordPlays = (Integer) rsDataVec.elementAt(index);
            index++;
            gameState.peasantPlays = (Integer) rsDataVec.elementAt(index);
            index++;
            index = gameState.loadHands(rsDataVec, index);
            gameState.landlord = (byte) gameState.mapSeat(((Integer) rsDataVec.elementAt(index)).intValue());
            index++;
            gameState.turnCount = (Integer) rsDataVec.elementAt(index);
            index++;
            int i;
            for (i = 0; i < 3; i++) {
                // The discard piles are skipped. Each pile is a count followed by that many ranks,
                // so the index jumps count + 1 per seat.
                index += ((Integer) rsDataVec.elementAt(index)).intValue() + 1;
            }
            biddingOver = 1 == ((Integer) rsDataVec.elementAt(index)).intValue();
            if (biddingOver) {
                phase = 4;
            }
            index++;
            clockValue = (Integer) rsDataVec.elementAt(index);
            index++;
            // Skips the six zero placeholders.
            for (i = 0; i < 6; i++) {
                index++;
            }
            // Bids arrive in absolute seat order. Negative values get no label.
            for (i = 0; i < 3; i++) {
            	gameState.seatBids[seatOf(i)] = (Integer) rsDataVec.elementAt(index);
            	if (gameState.seatBids[seatOf(i)]  >= 0) {
                    bidLabels[seatOf(i)] = bidTexts[gameState.seatBids[seatOf(i)] ];
                }
                index++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * 本局结束后亮出另外两家的手牌
	 */
	private void drawSideCards(CanvasPainter canvas) {
		// Draws only once the round is over in phase 6. Relative seat 2's hand (opponentHands[1])
		// is centred near x 320 and seat 1's hand (opponentHands[0]) near x 960, with cards 25 px
		// apart, and a row is pushed back inside the screen if it overflows. Example: if cardWidth
		// were 100, 17 cards would need 16*25+100 = 500 px, and the left row would start at
		// 320-250 = 70.
		int drawWidth;
		int left;
		if (roundOver && phase == 6) {

			// 左边
			drawWidth = (gameState.opponentHands[1].size() - 1) * 25 + cardWidth;
			left = screenWidth / 4 - drawWidth / 2;
			if (left < 0) {
				left = 2;
			}
			gameState.opponentHands[1].arrangeByMode(gameState.deckCopies);

			for (int i = 0; i < gameState.opponentHands[1].size(); i++) {

				Card card = gameState.opponentHands[1].cardAt(i);
				if (card == null)
					continue;

				canvas.drawBitmapRegion(pokerBitmaps[card.jokerFlag],
						cardWidth * card.rankIndex, cardHeight
								* card.suitSortIndex, cardWidth,
						cardHeight, left + i * 25, 180, 20);

			}

			// 右边
			drawWidth = cardWidth + (gameState.opponentHands[0].size() - 1) * 25;
			left = screenWidth * 3 / 4 - drawWidth / 2;
			if (left + drawWidth > screenWidth) {
				left = screenWidth - drawWidth - 2;
			}
			gameState.opponentHands[0].arrangeByMode(gameState.deckCopies);

			for (int i = 0; i < gameState.opponentHands[0].size(); i++) {

				Card card = gameState.opponentHands[0].cardAt(i);
				if (card == null)
					continue;

				canvas.drawBitmapRegion(pokerBitmaps[card.jokerFlag],
						cardWidth * card.rankIndex, cardHeight
								* card.suitSortIndex, cardWidth,
						cardHeight, left + i * 25, 270, 20);

			}
		}

	}
	
	/**
	 * Replaces myHand with data shaped as a count followed by that many card codes. Each code is
	 * converted with cardIdOf, then the hand is sorted again and its ranks recounted.
	 */
	private void updateHand(GameMessage message) { 
		gameState.myHand.removeAllElements();
		Vector respond = message.body.data;
		int size = (Integer) respond.elementAt(0);
		for (int i = 0, j = 1; i < size; i++, j++) {
			int rank = (Integer) respond.elementAt(j);
			gameState.myHand.addElement(new Card(
					DoudizhuTable.cardIdOf(rank)));
		}
		gameState.myHand.arrangeByMode(gameState.deckCopies);
		gameState.myHand.countRanks();
	}

	/**
	 * Draws the chat list inside a frame built from 8x8 tiles of frameImage, 46 columns by 36 rows
	 * from (70, 340). Corner tiles go at the ends, edge tiles on the first and last rows and
	 * columns, and the middle tile inside.
	 */
	private void drawChatPanel(CanvasPainter canvas) {
		if (this.chatOpen) {
			int top = topMargin;
			for (int h = 0; h <= 35; h += 1) {
				if (h == 0) {
					for (int m = 0; m <= 45; m++) {
						if (m == 0) {
							canvas.drawBitmapRegion(frameImage, 0, 0,
									8, 8, m * 8 + 70, h * 8 + 340, 20);
						} else if (m == 45) {
							canvas.drawBitmapRegion(frameImage, 16, 0,
									8, 8, m * 8 + 70, h * 8 + 340, 20);
						} else {
							canvas.drawBitmapRegion(frameImage, 8, 0,
									8, 8, m * 8 + 70, h * 8 + 340, 20);
						}	
					}
				} else if (h == 35) {
					for (int m = 0; m <= 45; m++) {
						if (m == 0) {
							canvas.drawBitmapRegion(frameImage, 0, 16, 8, 8,
									m * 8 + 70, h * 8 + 340, 20);
						} else if (m == 45) {
							canvas.drawBitmapRegion(frameImage, 16, 16, 8, 8,
									m * 8 + 70, h * 8 + 340, 20);
						} else {
							canvas.drawBitmapRegion(frameImage, 8, 16, 8,
									8, m * 8 + 70, h * 8 + 340, 20);
						}
					}
				} else {
					for (int m = 0; m <= 45; m++) {
						if (m == 0) {
							canvas.drawBitmapRegion(frameImage, 0, 8, 8, 8,
									m * 8 + 70, h * 8 + 340, 20);
						} else if (m == 45) {
							canvas.drawBitmapRegion(frameImage, 16, 8, 8, 8,
									m * 8 + 70, h * 8 + 340, 20);
						} else {
							canvas.drawBitmapRegion(frameImage, 8, 8, 8, 8,
									m * 8 + 70, h * 8 + 340, 20);
						}	
					}
				}
			}
			// The title is centred across 450 px. The lines start at y 400 and step 30 px, with
			// the chatIndex line drawn in a different colour.
			canvas.setTextSize(25);
			canvas.setColor(0x10106e);
			canvas.drawText("聊天信息", 70 +(450 - canvas.measureTextWidth("聊天信息")) / 2, 348, 17); 
			for (int i = 0; i < DoudizhuScreen.chatTexts.length; i++) {
				if (i == this.chatIndex) {
					canvas.setColor(0x073503);
					canvas.drawText(chatTexts[this.chatIndex], 75,
							340 + 2 * 30 + this.chatIndex * 30, 20);
					canvas.setColor(0x10106e);
				} else {
					canvas.drawText(chatTexts[i], 75,
							340 + 2 * 30 + i * 30, 20);
				}
			}
		}
	}
	
	/**
	 * Restores the value-2 snapshot written by sendState. It differs from restoreState in three
	 * ways: there is no watch flag, the secondRound field after the seat hands is skipped by the +
	 * 1, and a clock of 0 or less becomes 20 outside phase 0.
	 */
	private void restoreAfterTurn(GameMessage message) {
		resetRound();
		phase = 3;
        Vector dataVec = message.body.data;
        int index = 0;
        try {
            index = gameState.loadBottomCards(dataVec);
            gameState.baseScore = (byte) ((Integer) dataVec.elementAt(index)).intValue();
            index++;
            gameState.bidCount = (byte) ((Integer) dataVec.elementAt(index)).intValue();
            index++;
            index++;
            gameState.multiplier = (short) ((Integer) dataVec.elementAt(index)).intValue();
            index++;
            index++;
            index++;
            gameState.currentSeat = (byte) gameState.mapSeat(((Integer) dataVec.elementAt(index)).intValue());
            index++;
            index++;
            gameState.roundNo = (Integer) dataVec.elementAt(index);
            index++;
            index++;
            index = gameState.loadSeatHands(dataVec, index) + 1;
            gameState.landlordPlays = (Integer) dataVec.elementAt(index);
            index++;
            gameState.peasantPlays = (Integer) dataVec.elementAt(index);
            index++;
            index = gameState.loadHands(dataVec, index);
            gameState.landlord = (byte) gameState.mapSeat(((Integer) dataVec.elementAt(index)).intValue());
            index++;
            gameState.turnCount = (Integer) dataVec.elementAt(index);
            index++;
            int j;
            for (j = 0; j < 3; j++) {
                index += ((Integer) dataVec.elementAt(index)).intValue() + 1;
            }
            biddingOver = 1 == ((Integer) dataVec.elementAt(index)).intValue();
            if (biddingOver) {
                phase = 4;
            }
            index++;
            clockValue = (Integer) dataVec.elementAt(index);
            index++;
            if (clockValue <= 0 && this.phase != 0) {
                clockValue = 20;
            }
            for (j = 0; j < 6; j++) {
                index++;
            }
            for (j = 0; j < 3; j++) {
            	gameState.seatBids[seatOf(j)]  = (Integer) dataVec.elementAt(index);
            	if (gameState.seatBids[seatOf(j)]  >= 0) {
                    bidLabels[seatOf(j)] = bidTexts[gameState.seatBids[seatOf(j)] ];
                }
                index++;
            }
            // When the snapshot shows an empty own hand and bidding is not over, a new deal is
            // requested. dealCards itself returns unless this is seat 0 and a seated, non-isServer
            // player.
            if (gameState.myHand.isEmpty() && !biddingOver) {
				dealCards();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Draws each relative seat's chat bubble. Seats 0 and 2 use the left-tail image and seat 1 the
	 * right one, and the text wraps onto at most two lines.
	 */
	private void drawBubbles(CanvasPainter canvas) {
		for (int i = 0; i < 3; i++) {
			if (bubbleMessages[i] != "") {
				String chatStr = bubbleMessages[i];
				canvas.setColor(0xe0ffcf);
				String subStr = chatStr.substring(0, 1);
				if (i == 0 || i == 2) {
					canvas.drawBitmap(leftTalkImage,
							this.bubblePositions[i][0], this.bubblePositions[i][1], 20);
				} 
				int endI = 1;
				if (i == 1) {
					canvas.drawBitmap(rightTalkImage, this.bubblePositions[i][0], this.bubblePositions[i][1], 20);
				}
				// 第一行最多180像素宽
				while (canvas.measureTextWidth(subStr = chatStr.substring(0, endI)) < 180 && endI < chatStr.length()) {
					endI += 1;
				}
				endI -= 1;
				canvas.drawText(subStr,this.bubblePositions[i][0] + 15, this.bubblePositions[i][1] + 20, 20);
				if (endI < chatStr.length() - 1) {
					canvas.drawText(chatStr.substring(endI + 1), this.bubblePositions[i][0] + 15, this.bubblePositions[i][1] + 55, 20);
				}
			}
		}
	}

	/**
	 * 绘制中间叫分按钮和出牌按钮
	 */
	private void drawMidBar(CanvasPainter g) {
		// Draws the bid buttons. bidOptions[0] is the count and bidOptions[1..] are the values.
		// Each value v uses shout cell (v+3)%4, so 0 takes cell 3 and 1 to 3 take cells 0 to 2.
		// The buttons are centred with 10 px gaps, and midFrame marks the position at bidCursor,
		// 97 px per step.
		int startX;
		if (gameState.bidOptions[0] > 0 && !this.waitingResponse && !gameState.isServer) {
			startX = (this.screenWidth - gameState.bidOptions[0] * this.shoutWidth -  (gameState.bidOptions[0] - 1) * 10) / 2;
			System.out.println("cy22222222222=====:"+gameState.bidOptions[0]);
			System.out.println("cy22222222222==ss===:"+this.phase);
			g.drawBitmap(midFrame, startX - 10 + 4 + bidCursor * 87 + bidCursor * 10, 465, 0);
			for (int i = 1; i <= gameState.bidOptions[0]; i++) {
				g.drawBitmapRegion(shoutImage, ((gameState.bidOptions[i] + 3) % 4) * this.shoutWidth, 
						0, 
						this.shoutWidth, this.shoutHeight, startX, 470, 20);
				startX += this.shoutWidth + 10;
			}
		} 
		// Play buttons appear only on the local player's turn in phase 4, while no reply is
		// awaited. options[0] is the count, and each options[i] picks cell options[i]+1, drawn
		// from the highlighted strip when the selection is playable.
		if (this.phase != 4 || gameState.currentSeat != 0 || gameState.isServer || this.waitingResponse || gameState.options[0] <= 0) {
			return;
		}
		startX = (this.screenWidth - gameState.options[0] * this.playButtonWidth -  (gameState.options[0] - 1) * 10) / 2;
		
		for (int i = 1; i <= gameState.options[0]; i++) {
			if (gameState.selectionPlayable) {
				g.drawBitmapRegion(this.playButtonHi, 
									(gameState.options[i] + 1) * this.playButtonWidth, 
									0, 
									this.playButtonWidth, 
									this.playButtonHeight, 
									startX, 435, 20);
			} else {
				g.drawBitmapRegion(this.playButton, 
						(gameState.options[i] + 1) * this.playButtonWidth, 
						0, 
						this.playButtonWidth, 
						this.playButtonHeight, 
						startX, 435, 20);
			}
			startX += this.playButtonWidth + 10;
		}
	
	}

	/**
	 * Draws every seat's shown cards in phases 4 and 6, from the last seat to the first. Rows
	 * overlap by 25 px, and a row wider than the screen is squeezed to (1280 - cardWidth) / (n -
	 * 1) per card. Slot 0 is centred at y 380 and slot 2 at y 400; slot 1 goes on the right and
	 * other odd slots on the left, both at y 230.
	 */
	private void drawAllPlayers(CanvasPainter canvas) {
		int left, top, delta, drawWidth;
		if (this.phase != 4 && this.phase != 6) 
			return;
		CardList[] hands = viewingOthers ? gameState.discardPiles : gameState.seatHands;
		for (int k = hands.length - 1; k >= 0; k--) {
			if (hands[k].size() != 0) {
				
				drawWidth = cardWidth + (hands[k].size() - 1) * 25;
				if (drawWidth > this.screenWidth) {
					drawWidth = this.screenWidth;
					delta = (this.screenWidth - cardWidth) / (hands[k].size() - 1);
				} else {
					delta = 25;
				}
				if (seatOrder[k] % 2 == 0) {
					left = (screenWidth - drawWidth) / 2;
					if (seatOrder[k] == 0) {
						top = 380;
					} else {
						top = 400;
					}
				} else {
					top = 230;
					if (seatOrder[k] == 1) {  
						left = screenWidth * 3 / 4 - drawWidth / 2 - 20;
						if (left + drawWidth > screenWidth){
							left = screenWidth - drawWidth - 2;
						}					
					} else {
						left = screenWidth / 4 - drawWidth / 2 + 30;
						if (left < 0){
							left = 2;
						}		
					}
				}
				
				for (int i = 0; i < hands[k].size(); i++) {
					Card card = hands[k].cardAt(i);
					canvas.drawBitmapRegion(pokerBitmaps[card.jokerFlag], cardWidth
							* card.rankIndex, cardHeight * card.suitSortIndex,
							cardWidth, cardHeight, left + i * delta, top, 20);
				}
			}
		}
	}

	/**
	 * Without watch permission, the isServer view shows a notice instead of the hand. Otherwise
	 * the hand is centred with the same spacing rule as drawAllPlayers. onPointerEvent repeats
	 * these formulas for hit testing, so both must change together.
	 */
	private void drawOwnHand(CanvasPainter canvas) {
		int step, ownHandX;
		int ownHandY = 0;
		if (gameState.isServer && !watchAllowed) {
			canvas.drawText("该玩家不允许你观战...", (screenWidth - canvas.measureTextWidth("该玩家不允许你观战...")) / 2 , 580, 20);
		} else  if (!gameState.myHand.isEmpty()) {
			if (cardWidth + (gameState.myHand.size() - 1) * 25 > this.screenWidth) {
				step = (this.screenWidth - cardWidth) / (gameState.myHand.size() - 1);
			} else {
				step = 25;
			}
			ownHandX = (screenWidth - ((gameState.myHand.size() - 1) * step + cardWidth)) / 2;
			for (int i = 0; i < gameState.myHand.size(); i++) {
				Card card = gameState.myHand.cardAt(i);
				if (card != null)
					canvas.drawBitmapRegion(pokerBitmaps[card.jokerFlag],
							cardWidth * card.rankIndex, cardHeight
									* card.suitSortIndex, cardWidth, cardHeight,
							i * step + ownHandX, panelY(card.marked),
							20);
			}

			// The selector is centred over the visible part of the focused card, which is one step
			// wide for most cards and the full card width for the last one. It is drawn only in
			// phase 4 and only while the bottom buttons are not focused.
			if (!gameState.isServer && this.phase == 4 && !this.menuFocused) {
				Card card = gameState.myHand.cardAt(selectedIndex);
				int selectX = selectedIndex * step + ownHandX;
				if (card != null) {
					ownHandY = panelY(card.marked);
				}
				if (selectedIndex == gameState.myHand.size() - 1) {
					step = cardWidth;
				}
				if (card != null) {
					canvas.drawBitmap(selectImage, 
							selectX + (step - selectImage.getWidth()) / 2,
							ownHandY,
							36);
				}
			}
		}
	}

	/**
	 * 游戏结束
	 */
	private void releaseGame() {
        // 计算积分
        gameState.computeScores(false);

        // After the round is scored, a seat of -1 only hides the clock and the bid buttons.
        setTurn((byte) -1, false);

        // Six scores are exported. A score above 0 counts as a win; 0 or below counts as a loss.
        int[] scores = new int[6];
        gameState.exportScores(scores);
        // 输赢判定
        int[] wins = new int[6];
        int[] losses = new int[6];
        int[] asts = new int[6];

        for (int i = 0; i < wins.length; i++) {
            if (scores[i] > 0) { // 大于0表示赢了
                wins[i] = 1;
            } else {
                losses[i] = 1;
            }
        }
        // finishRound is always called. Only a seated, non-isServer player reports the result,
        // with asts left at zero.
        gameApi.finishRound();
        if (!this.observer && !gameState.isServer) {
            gameApi.reportResult(scores, losses, asts);
        }
	}

    /**
     * Clears the per-round flags and the table. Phase, clock and roundNo are left to the caller.
     */
    private void resetRound() {
    	timeoutCount = 0;
        viewingOthers = false;
        biddingOver = false;
        showBomb = false;
        waitingResponse = false;
        ready = false;
        autoPlay = false;
        gameState.reset();
        for (int i = 0; i < bidLabels.length; i++) {
            bidLabels[i] = "";
        }
        for (int i = 0; i < 3; i++) {
            passFlags[i] = false;
        }
    }

	/**
	 * Enters phase 6: it removes button focus and the clock and allows the start button again.
	 */
	private void resetPhase() {
		this.menuIndex = -1;
		this.menuFocused = false;
		this.clockValue = -1;
		this.phase = 6;
		this.startRequested = false;
	}

	/**
	 * 不出
	 */
	private void sendPass() {
		// A pass needs an earlier play to answer and no reply pending; the isServer view never
		// passes.
		if (!gameState.hasPrevPlay || waitingResponse || gameState.isServer) {
			return;
		}
		waitingResponse = true;
		gameState.clearHints();
		gameState.options[0] = 0;

		GameMessage message = new GameMessage();

		sendPacket(message);

		message.body.command = 275;
		message.body.flag = 1;
		// Applied locally before sending. onCommand ignores the server's 275 echo from the local
		// seat, so this is the only time the pass is applied.
		applyPlay(null);
		gameApi.send(message);
	}

	/**
	 * 选出下一组提示的牌
	 */
	private void selectNextHint() {
		// Marks the cards of plan selectedPlan in the hand, makes that plan the pending play, and
		// steps the plan index with wrap, so repeated presses cycle through the plans. With 3
		// plans, index 2 moves to 0.
		if (!gameState.hasHints || waitingResponse) {
			return;
		}
		gameState.clearHints();
		CardHand plan = (CardHand) gameState.plans.elementAt(gameState.selectedPlan);
		int index = 0;
		for (int i = 1; i <= plan.cards[0]; i++) {
			// A card that is not found (-1) stops the method here, leaving the earlier marks and
			// the old cursor in place.
			index =  gameState.myHand.indexOfCard(plan.cards[i],
					true);
			if (index == -1) {
				return;
			}
			gameState.selectedCards
					.setMarked(gameState.myHand.cardAt(index), true);
		}
		// The cursor ends on the last card of the plan.
		selectedIndex = index;
		gameState.scratchPlay.copyFrom(plan);
		gameState.selectionPlayable = true;
		gameState.buildOptions();
		gameState.selectedPlan++;
		if (gameState.selectedPlan >= gameState.plans.size()) {
			gameState.selectedPlan = 0;
		}
	}

	/**
	 * 出牌
	 */
	private void sendSelectedPlay() {
		// Plays only a selection judged playable, on the local turn, with no reply pending.
		if (!gameState.selectionPlayable || waitingResponse ||
				gameState.isServer || gameState.currentSeat != 0) {
			return;
		}
		gameState.options[0] = 0;
		waitingResponse = true;

		GameMessage message = new GameMessage();

		sendPacket(message);

		message.body.command = 274;

		// scratchPlay.cards[1..kind] are converted to wire codes with Card.codeOf, and count
		// mirrors the data size.
		for (int i = 1; i <= gameState.scratchPlay.kind; i++) {
			message.body.data.addElement(new Integer(Card
                    .codeOf(gameState.scratchPlay.cards[i])));
		}
		message.body.count = message.body.data.size();
		message.body.flag=1;
		message.body.seat = gameState.mySeat;
		// As with passes, the play is applied locally first and its echo is ignored. If it emptied
		// the hand, applyPlay set roundOver but skipped scoring, and releaseGame runs here after
		// the play has been sent.
		applyPlay(message.body.data);
		gameApi.send(message);
		if (roundOver) {			
			releaseGame();
		}
	}
	
	private void toggleHandView() {
		
		// Switches drawAllPlayers between the current plays and the previous ones.
		this.viewingOthers = !this.viewingOthers;
		if (this.viewingOthers) {
			new TimeoutCheckThread(this);
		}
	}
	
	private void showScoreBoxes() { 
		
		// A second press while the boxes are still counting down hides them. Otherwise new boxes
		// are built for every seated player.
		if (scoreBoxA != null) {
			if (scoreBoxA.countdown > 0) {		
				scoreBoxA = null;
				scoreBoxB = null;
				scoreBoxC = null;
				return;
			}
			scoreBoxA = null;
			scoreBoxB = null;
			scoreBoxC = null;
		}
		GameRoom roomInfo = gameApi.getCurrentRoom();
		GameDialogType user;
		if (roomInfo != null) {
			for (int i = 0; i < roomInfo.players.size(); i++) {
				user = (GameDialogType) roomInfo.players.elementAt(i);
				if (!user.isVacant())  {
					// Each box sits by its player's relative seat. In room type 5, only the local
					// player's box is built.
					switch (seatOf(user.seat)) {
					case 0://当前玩家
						{
						scoreBoxA = new PromptDialog(activity, 300, 160);
						scoreBoxA.posX = 490;
						scoreBoxA.posY = 440;
						String[] scoreLabels = new String[] { "", "", "" };
						scoreLabels[0] = "级别 ： " + user.level;
						scoreLabels[1] = "积分 ： " + user.score;
						scoreLabels[2] = "财富 ： " + GameManager.getInstance().formatCoins(user.coins, false);
						scoreBoxA.lines = scoreLabels;
						scoreBoxA.show(3);
						break;
						}
					case 1:
						if (GameManager.getInstance().client.getRoomType() != 5) {
							scoreBoxB = new PromptDialog(activity, 300, 160);
							scoreBoxB.posX = 800;
							scoreBoxB.posY = 220;
	
							String[] scoreLabels = new String[] { "", "", "" };
							scoreLabels[0] = "级别 ： " + user.level;
							scoreLabels[1] = "积分 ： " + user.score;
							scoreLabels[2] = "财富 ： " + GameManager.getInstance().formatCoins(user.coins, false);
							scoreBoxB.lines = scoreLabels;
							scoreBoxB.show(3);
						}
						break;
					case 2:
						if (GameManager.getInstance().client.getRoomType() != 5) {
							scoreBoxC = new PromptDialog(activity, 300, 160);
							scoreBoxC.posX = 200;
							scoreBoxC.posY = 220;
	
							String[] scoreLabels = new String[] { "", "", "" };
							scoreLabels[0] = "级别 ： " + user.level;
							scoreLabels[1] = "积分 ： " + user.score;
							scoreLabels[2] = "财富 ： " + GameManager.getInstance().formatCoins(user.coins, false);
							scoreBoxC.lines = scoreLabels;
							scoreBoxC.show(3);
						}				
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * 托管时自动叫分或出牌
	 */
	final void tryAutoPlay() {
		// Acts only on the local turn. In bidding it sends the first offered value, bidOptions[1].
		// In play it takes the next hint and sends it if playable; with no usable hint it passes,
		// and sendPass ignores that when there is no earlier play.
		if (gameState.currentSeat != 0) {
			return;
		}
		switch (phase) {
		case 2:
		case 3:
			if (this.gameState.bidOptions[0] > 0) {
				sendBid(this.gameState.bidOptions[1]);
			}			
			break;
		case 4:		
			if (gameState.hasHints && !this.waitingResponse && (this.autoPlay || !gameState.hasLastPlay())) {
				selectNextHint();
				if (gameState.selectionPlayable && !this.waitingResponse) {
					sendSelectedPlay();
				}
				break;
			}
			sendPass();
			break;
        default:
			break;
		}	
	}
    
	/** 开始新的一局  */
	private void dealCards() {
		// Only seat 0, seated and not isServer, deals; the other seats wait for the 268 command.
		if (gameState.mySeat != 0 || gameState.isServer || this.observer) {
			return;
		}
		GameMessage message = new GameMessage();
		sendPacket(message);
		message.body.command = 268;
		Vector handsVec = message.body.data;
        if (this.random == null) {
            this.random = new SecureRandom();
        }
		// A value in 0..2 sent along with the deal.
		message.body.value = Math.abs(this.random.nextInt() % 3);

		Vector tempTD = new Vector(gameState.deckCopies * 54);
		for (int i = 1; i <= 54; i++) {
			int cardVal = Card.codeOf(i);
			for (int k = 0; k < gameState.deckCopies; k++) {
				tempTD.addElement(new Integer(cardVal));
			}
		}

        int[] segmentA = new int[54];// 保存一副牌
        int[] segmentB = new int[54];// 保存一副牌
        for (int i = 1; i <= 54; i++) {
        	int cardVal = Card.codeOf(i);
        	segmentA[i - 1] = cardVal;
        	segmentB[i - 1] = cardVal;
        }
        // 洗牌
        for (int i = 53; i > 0; i--) {
            // Fisher–Yates shuffle: each position from 53 down to 1 swaps with a uniform index in
            // 0..i.
            int randA = i;
            int randB = this.random.nextInt(i + 1);
            int temp = segmentA[randA];
            segmentA[randA] = segmentA[randB];
            segmentA[randB] = temp;
        }
        // 随机换出最后三张底牌
        int swapIndex = Math.abs(this.random.nextInt() % 54);
        int temp = segmentA[53];
        segmentA[53] = segmentA[swapIndex];
        segmentA[swapIndex] = temp;
        swapIndex = Math.abs(this.random.nextInt() % 54);
        temp = segmentA[52];
        segmentA[52] = segmentA[swapIndex];
        segmentA[swapIndex] = temp;
        swapIndex = Math.abs(this.random.nextInt() % 54);
        temp = segmentA[51];
        segmentA[51] = segmentA[swapIndex];
        segmentA[swapIndex] = temp;
        // 轮流分给三家，每家17张
        int i = 0, j = 0;
        // Deals round-robin: card i goes to block i % 3 at position i / 3, and the blocks start at
        // 0, 17 and 34. Example: at i = 4, j is 2, so the card lands at 1 + 17 = 18. Positions 51
        // to 53 keep the bottom cards.
        for (i = 0; i < 51; i++) {
        	if (i % 3 == 0) {
        		j++;
        		segmentB[j - 1] = segmentA[i];
        	} else if (i % 3 == 1) {
        		segmentB[j - 1 + 17] = segmentA[i];
        	} else if (i % 3 == 2) {
        		segmentB[j - 1 + 34] = segmentA[i];
        	}
        }
        segmentB[51] = segmentA[51];
        segmentB[52] = segmentA[52];
        segmentB[53] = segmentA[53];

        for (i = 0; i < 54; i++) {
        	handsVec.addElement(new Integer(segmentB[i]));
        }
        // The 268 handler accepts a deal only when its data size is deckCopies * 54.
        message.body.count = handsVec.size();
		gameApi.send(message);
	}

	/**
	 * True only in phase 4 when some discard pile holds cards. It gates key 5's view switch and
	 * the touch sort area.
	 */
	private boolean hasDiscards() {
		boolean hasCards = false;
		if (phase == 4) {
			for (int i = 0; i < gameState.discardPiles.length; i++) {
				if (!gameState.discardPiles[i].isEmpty())  {
					return true;
				}
			}
			return hasCards;
		}
		return hasCards;
	}


	/**
	 * 发送当前牌局数据
	 */
	private void sendState(GameMessage pkf) {

        // Writes the value-2 snapshot into pkf, reusing the incoming request, and sends it.
        // restoreAfterTurn reads the same order, so the two must change together. Unlike the
        // value-1 writer in onCommand, there is no watch flag after the bottom cards, and
        // secondRound follows the seat hands.
        int i;
        pkf.body.command = 10825;
        sendPacket(pkf);
        pkf.body.value = 2;
        pkf.body.data.removeAllElements();
        gameState.saveBottomCards(pkf.body.data);

        pkf.body.data.addElement(new Integer(gameState.baseScore));
        pkf.body.data.addElement(new Integer(gameState.bidCount));
        pkf.body.data.addElement(new Integer(0));
        pkf.body.data.addElement(new Integer(gameState.multiplier));
        pkf.body.data.addElement(new Integer(0));
        pkf.body.data.addElement(new Integer(gameState.lastPlayingSeat()));
        // Seats are written in absolute form so that the reader can map them back with mapSeat.
        pkf.body.data.addElement(new Integer(gameState.absoluteSeatOf(gameState.currentSeat)));
        pkf.body.data.addElement(new Integer(phase != 4 ? 0 : 2));
        pkf.body.data.addElement(new Integer(gameState.roundNo));
        pkf.body.data.addElement(new Integer(0));
        gameState.saveSeatHands(pkf.body.data);
        pkf.body.data.addElement(new Integer(secondRound ? 1 : 0));
        pkf.body.data.addElement(new Integer(gameState.landlordPlays));
        pkf.body.data.addElement(new Integer(gameState.peasantPlays));
        gameState.saveHands(pkf.body.data);
        pkf.body.data.addElement(new Integer(gameState.absoluteSeatOf(gameState.landlord)));
        pkf.body.data.addElement(new Integer(gameState.turnCount));

        for (i = 0; i < 3; i++) {
        	// For each absolute seat, the pile size is written, then each card's rank.
        	pkf.body.data.addElement(new Integer(gameState.discardPiles[seatOf(i)].size()));
            for (int j = 0; j < gameState.discardPiles[seatOf(i)].size(); j++) {
            	int rank = gameState.discardPiles[seatOf(i)]
                        .cardAt(j).rank;
                pkf.body.data.addElement(new Integer(rank));
            }
        }
        pkf.body.data.addElement(new Integer(biddingOver ? 1 : 0));
        pkf.body.data.addElement(new Integer(clockValue));
        for (i = 0; i < 3; i++) {
            pkf.body.data.addElement(new Integer(0));
        }
        for (i = 0; i < 3; i++) {
            pkf.body.data.addElement(new Integer(0));
        }
        for (i = 0; i < 3; i++) {
            int rank = gameState.seatBids[seatOf(i)];
            pkf.body.data.addElement(new Integer(rank));
        }

        gameApi.send(pkf);
	}

	@Override
	public final void onGameStop() {
		// Returns to phase 0 with no clock. A roundNo of 0 also hides the score and multiplier
		// digits in drawFrame.
		clockValue = -1;
		phase = 0;
		startRequested = false;
		chatOpen = false;
		selectedMidIndex = -1;
		resetRound();
		gameState.roundNo = 0;
	}

    @Override
	public final void onPlayerSat(int seat) {
        // Three occupied seats start the ready countdown, or the leave countdown of 5 in room type
        // 5.
        int idx = seatOf(seat);
        passFlags[idx] = false;
        GameRoom roomInfo = gameApi.getCurrentRoom();
        if (roomInfo != null) {
	        int activeCount = 0;
	        GameDialogType room = null;
	        for (int i = 0; i < roomInfo.players.size(); i++) {
	        	room = (GameDialogType) roomInfo.players.elementAt(i);
	        	if (room == null) {
					continue;
				}
	        	if (!room.isVacant()) {
	        		activeCount++;
				}
			}
	        if (activeCount == 3 && GameManager.getInstance().client.getRoomType() != 5) {
	        	readyTimer = 30;
			}   
	        if (activeCount == 3 && GameManager.getInstance().client.getRoomType() == 5) {
	        	leaveTimer = 5;
			}
		}     
	}

	@Override
	public final void onPlayerOffline(int seat, int eventType) {
        // Event 0 sets the seat's flag and event 1 clears it; other event types change nothing.
        if (eventType == 0) {
            passFlags[seatOf(seat)] = true;
        } else if (eventType == 1) {
            passFlags[seatOf(seat)] = false;
        }
	}

	@Override
	public final void drawScene(int index, int[] offsets) {
		offsets[index] = -100;
	}

	@Override
	public final void onRunAway(int seat, int[] points, byte[][] coins) {
		// Both arrays are indexed by absolute seat: the runaway's seat and the local gameApi.seat.
		// The message stays for 3 seconds.
		if (betMode) {
			String coinsStr = GameManager.getInstance().formatCoins(coins[seat], true);
	        showMessage("玩家逃跑,扣" + coinsStr + "金币; " + "您获得" +
	        		GameManager.getInstance().formatCoins(coins[gameApi.seat], true) + "金币", 3 );
		} else {
			showMessage("玩家逃跑,扣" + points[seat] + "分; " + "您获得" +
		               points[gameApi.seat] + "分", 3);
		}	
	}

	@Override
	public final void onCommand(GameMessage command) {
		int i, seat;
		// Only commands on the GAME channel for this table and room are handled. seat holds the
		// sender's relative seat.
		if (command.channel == MessageChannel.GAME
				&& command.body.tableId == gameApi.tableId
				&& command.roomId == gameApi.roomId) {
			seat = seatOf(command.body.seat);
			switch (command.body.command) {
			/**开始游戏, 发牌*/
			case 268:
				// A deal is accepted only with deckCopies * 54 values. The cursor goes to the last
				// card, and a 45-second wait message shows while bidding starts.
				if (command.body.data.size() == gameState.deckCopies * 54) {
					secondRound = false;
					phase = 3;
					gameState.startRound(command);
					selectedIndex = gameState.myHand.size() - 1;
					seat = gameState.absoluteSeat(gameState.currentSeat);
					setTurn((byte) seat, false);
					showMessage(
							"等待叫分抢地主...", 45);
					
				}
				break;
			/**叫分*/
			case 271:
				activity.playSound("DouDiZhu3/sound/g_" + command.body.value + "score.mp3");
				// Bids are applied only here, the local player's included, since sendBid does not
				// apply them. A positive bid becomes the base score and makes its bidder the
				// landlord.
				gameState.seatBids[seatOf(command.body.seat)] = command.body.value;
				phase = 3;
				gameState.bidCount++;
				if (command.body.value > 0) {
					gameState.baseScore = (byte) command.body.value;
					gameState.landlord = (byte) seat;
					ready = (this.gameState.baseScore == 3);
				}
				bidLabels[seat] = bidTexts[command.body.value];
				// The landlord is fixed on a bid of 3, or after three bids when any of them was
				// positive. When all three seats pass, the seat after the last bidder becomes
				// landlord with base score 1. Example: bids 1, 0, 2 end with base 2 and the seat
				// that bid 2 as landlord.
				boolean finished = (gameState.baseScore == 0) && (gameState.bidCount == 3);
				boolean landlordChosen = (gameState.baseScore == 3) || (gameState.baseScore > 0) && (gameState.bidCount == 3);
				if (landlordChosen) {
					// The bottom cards go to the landlord, play starts, and the landlord's
					// absolute seat gets the turn.
					biddingOver = true;
					gameState.applyBottom();
					phase = 4;
					
					if (!gameState.isServer) {
						menuIndex = -1;
						menuFocused = false;
					}
					seat = gameState.absoluteSeat(gameState.landlord);
					setTurn((byte) seat, false);
					showMessage("开始出牌了...", 2);
					break;
				}
				if (finished) {
					// 都不叫时由下一家当地主
					gameState.baseScore = 1;
					// seat is relative, so (seat + 1) % 3 is the next relative seat.
					i = (seat + 1) % 3;
					gameState.landlord = (byte) i;
					biddingOver = true;
					gameState.applyBottom();
					phase = 4;
					if (!gameState.isServer) {
						menuIndex = -1;
						menuFocused = false;
					}
					seat = gameState.absoluteSeat(gameState.landlord);
					setTurn((byte) seat, false);
					showMessage("开始出牌了...", 2);
					break;
				}
				// Otherwise bidding continues with the next turn.
				setTurn((byte) 0, true);
				break;
			/**出牌*/
			case 274:
				// The echo of the local player's own play is skipped because sendSelectedPlay
				// already applied it. The isServer view applies every seat's play.
				if (seatOf(command.body.seat) == 0 && !gameState.isServer) {
					break;
				}
				applyPlay(command.body.data);
				break;
			/**我不要*/
			case 275:
				if (seatOf(command.body.seat) == 0 && !gameState.isServer) {
					break;
				}
				applyPlay(null);
				break;
			case 278:
				// A request whose seat field is the local player's seat is always answered with
				// 279 and value 1.
				if (!gameState.isServer && command.body.seat == gameState.mySeat){ 
					GameMessage pkf = new GameMessage();
					sendPacket(pkf);
					pkf.body.command = 279;
					pkf.body.value = 1;
					pkf.body.seat = gameState.mySeat;
					gameApi.send(pkf);
				}	
				break;
			case 279:
				// Only the isServer view records the reply; values other than 0 and 1 leave
				// watchAllowed unchanged.
				if (gameState.isServer && command.body.seat == gameState.mySeat ){
					if (command.body.value == 0) {
						this.watchAllowed = false;	
					} else if (command.body.value == 1) {
						this.watchAllowed = true;
					}
				}
				break;
			/**亮出其他玩家的手牌*/
			case 280:
				{
				// The data holds hands in absolute seat order. The local slot is skipped by its
				// myHand size, and each other seat fills opponentHands[relative seat - 1] with as
				// many cards as handSize reports.
				Vector rsDataVec = command.body.data;
				int pokerIndex  = 0;
				for (int j = 0; j < 3; j++) {
					if (j != gameApi.seat) {
						int handSize = gameState.handSize(seatOf(j));
						gameState.opponentHands[seatOf(j) - 1].removeAllElements();
						for (i = 0; i < handSize; i++) {
							int rank = (Integer) rsDataVec.elementAt(pokerIndex);
							gameState.opponentHands[seatOf(j) - 1].addElement(new Card(DoudizhuTable.cardIdOf(rank)));
							++pokerIndex;
						}
						gameState.opponentHands[seatOf(j) - 1].arrangeByMode(gameState.deckCopies);
					} else {
						pokerIndex += gameState.myHand.size();
					}
				}
				roundOver = true;
				break;
				}
			/**请求牌局数据*/
			case 10824:
				// Answers only requests whose seat field maps to relative seat 0, and never from
				// the isServer view.
				if (seat != 0 || gameState.isServer) {
					break;
				}
				if (command.body.value == 1) {
					// Value 1 rewrites the request itself into a full snapshot, with the watch
					// flag after the bottom cards always set to 1 here; restoreState reads this
					// layout.
					command.body.command = 10825;
		            command.body.data.removeAllElements();
		            gameState.saveBottomCards(command.body.data);
		            
		            command.body.data.addElement(new Integer(1));
		            command.body.data.addElement(new Integer(gameState.baseScore));
		            command.body.data.addElement(new Integer(gameState.bidCount));
		            command.body.data.addElement(new Integer(0));
		            command.body.data.addElement(new Integer(gameState.multiplier));
		            command.body.data.addElement(new Integer(0));
		            command.body.data.addElement(new Integer(gameState.lastPlayingSeat()));
		            command.body.data.addElement(new Integer(gameState.absoluteSeatOf(gameState.currentSeat)));
		            command.body.data.addElement(new Integer(phase != 4 ? 0 : 2));
		            command.body.data.addElement(new Integer(gameState.roundNo));
		            command.body.data.addElement(new Integer(0));
		            gameState.saveSeatHands(command.body.data);
		            command.body.data.addElement(new Integer(gameState.landlordPlays));
		            command.body.data.addElement(new Integer(gameState.peasantPlays));
		            gameState.saveHands(command.body.data);
		            command.body.data.addElement(new Integer(gameState.absoluteSeatOf(gameState.landlord)));
		            command.body.data.addElement(new Integer(gameState.turnCount));

		            for (i = 0; i < 3; i++) {
		            	command.body.data.addElement(new Integer(gameState.discardPiles[seatOf(i)].size()));
		                for (int j = 0; j < gameState.discardPiles[seatOf(i)].size(); j++) {
		                	int rank = gameState.discardPiles[seatOf(i)]
		                            .cardAt(j).rank;
		                    command.body.data.addElement(new Integer(rank));
		                }
		            }
		            command.body.data.addElement(new Integer(biddingOver ? 1 : 0));
		            command.body.data.addElement(new Integer(clockValue));
		            for (i = 0; i < 3; i++) {
		            	command.body.data.addElement(new Integer(0));
		            }
		            for (i = 0; i < 3; i++) {
		            	command.body.data.addElement(new Integer(0));
		            }
		            for (i = 0; i < 3; i++) {
		                int rank = gameState.seatBids[seatOf(i)];
		                command.body.data.addElement(new Integer(rank));
		            }
					gameApi.send(command);
				} else if (command.body.value == 2) {
					sendState(command);
				}
				break;
			/**牌局数据*/
			case 10825:
				// The value-1 snapshot is taken only by the isServer view, only when its seat
				// field maps to relative seat 0, and only once. The view then asks for watch
				// permission with 278 and focuses the bottom buttons.
				if (command.body.value == 1) {
					if (seat != 0 || !gameState.isServer) {
						break;
					}
					if (stateRestored) {
						break;
					}
					stateRestored = false;
					restoreState(command);
					GameMessage pkf = new GameMessage();
					sendPacket(pkf);
					pkf.body.command = 278;
					pkf.body.seat = gameState.mySeat;
					gameApi.send(pkf);
					stateRestored = true;
					this.menuIndex = 0;
					this.menuFocused = true;
				} else if (command.body.value == 2) {
					restoreAfterTurn(command);
				} else if (command.body.value == 3) {
					updateHand(command);
				}
				// If a hand is already empty, the restored round is scored and closed. Otherwise
				// the turn is rebuilt, keeping the restored clock, which setTurn would otherwise
				// reset.
				if (gameState.isOneHandEmpty()) {
					gameState.computeScores(true);
					setTurn((byte) -1, false);
					resetPhase();
				} else {
					int savedClock = clockValue;
					setTurn((byte) gameState.absoluteSeat(gameState.currentSeat), false);
					clockValue = savedClock;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void showChat(GameDialogType info, String str) {
		// Room type 5 shows no chat bubbles.
		if (GameManager.getInstance().client.getRoomType() == 5) {
			return;
		}
		if (!info.isVacant()) {
			int seat = seatOf(info.seat);
			// A seat already showing a bubble drops new messages. The text after the first ']' is
			// kept, and a ClearTextThread is started with bubbleSeat set to this seat.
			if (bubbleMessages[seat] == "") {
				int index = str.indexOf(']');
				bubbleMessages[seat] = str.substring(index + 1).trim();
				bubbleSeat = seat;
				new ClearTextThread(this).start();
			}
		} 
	}

	@Override
	protected final void drawFrame(CanvasPainter canvas) {
		try {
			graphics = canvas;
			// Updates the text metrics and keeps the canvas for showMessage and onGameOver.
			this.textHeight = canvas.measureCharWidth();
			this.textAscent = canvas.measureTextWidth("中");
			canvas.drawBitmap(this.bgImage, 0, 0, 20);
			try {
				if (bitmaps[1] != null) {
					canvas.drawBitmap(bitmaps[1],
							(1280 - bitmaps[1].getWidth()) / 2,
							(720 - bitmaps[1].getHeight()) / 2 - 30, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.setColor(0xffff);
			//绘制叫分和倍数
			if(this.phase == 4 || (
					(this.phase == 0 || this.phase == 6) && this.gameState.roundNo > 0
					)
			){
				// baseScore picks a digit cell directly, and the multiplier shown is multiplier /
				// 2; for example, a multiplier of 4 shows 2.
				canvas.drawBitmapRegion(this.noImage, this.noWidth * this.gameState.baseScore, 0, 
						this.noWidth, this.noHeight, 1066, 66, 20);
				
				canvas.drawBitmapRegion(this.noImage, this.noWidth * (this.gameState.multiplier / 2), 0, 
						this.noWidth, this.noHeight, 1133, 66, 20);
			}
			
			canvas.setTextSize(20);
			
			String str;
			int readyX = 0, readyY = 0, labelX = 0, labelY = 0;
			
			GameRoom roomInfo = gameApi.getCurrentRoom();
			if (roomInfo != null) {
				for (int i = 0; i < roomInfo.players.size(); i++) {
					GameDialogType room = (GameDialogType) roomInfo.players.elementAt(i);
					if (room == null) {
						continue;
					}
                    if (room.isVacant()) {
                    	continue;
					}
					// Each seated player is drawn at its relative seat, and the positions of the
					// ready mark and bid label are taken from that seat.
					int idx = seatOf(room.seat);
					canvas.setColor(0xffff);
					
					switch (idx) {
					case 0:
						{
						int top = screenHeight - 80 - girlImage.getHeight();
						if (room.gender == 1) {
							canvas.drawBitmap(boyImage, 100, top, 20);
						} else {
							canvas.drawBitmap(girlImage, 100, top, 20);
						}
						if (!gameState.isServer || GameManager.getInstance().client.getRoomType() != 5) {
							// 名字过长时截短
							for (str = room.nickname; canvas.measureTextWidth(str) > textAscent * (spacingLimit + 1); str = str.substring(0, str.length() - 2)) {
							}
							if (room.nickname != str) {
								str += "..";
							}
							canvas.drawText(str, boyImage.getWidth() + 100, screenHeight - 80 - 20, 20);
						}
						readyX = (screenWidth - readyImage.getWidth()) / 2;
						labelX = (screenWidth - canvas.measureTextWidth("中文")) / 2;
						labelY = screenHeight - 210;
						readyY = labelY;
						break;
						}
					case 1:
						{
						int left = screenWidth - 80 - boyImage.getWidth();
						int top = (screenHeight - boyImage.getHeight()) / 2 - 80;
						if (room.gender == 1) {
							canvas.drawBitmap(boyImage, left, top, 20);
						} else {
							canvas.drawBitmap(girlImage, left, top, 20);
						}
						if (GameManager.getInstance().client.getRoomType() != 5) {
							for (str = room.nickname; canvas.measureTextWidth(str) > textAscent * (spacingLimit + 1); str = str.substring(0, str.length() - 2)) {
							}
							if (room.nickname != str) {
								str += "..";
							}
							canvas.drawText(str, screenWidth - 80 - canvas.measureTextWidth(str), top + boyImage.getHeight(), 20);
						}
						readyX = screenWidth - 250;
						readyY = (screenHeight - readyImage.getHeight()) / 2 - 80;
						// During play, each opponent shows up to three card backs stacked 5 px
						// apart, with their card count above.
						if (this.phase == 4 && gameState.handSize(1) > 0) {
							int cardX = screenWidth - 80 - boyImage.getWidth() - backCard.getWidth();
							int topY = (screenHeight - boyImage.getHeight()) / 2 - 80 + (boyImage.getHeight() - backCard.getHeight()) / 2;
							int size = gameState.handSize(1);
							int stack = size > 3 ? 3 : size;
							
							for (int j = 0; j < stack; j++) {
								canvas.drawBitmap(backCard, cardX, j * 5 + topY, 20);
							}
							if(size > 0){
								String cardSizeStr = "[ "+size + " ]张";
								int textX = (cardWidth - canvas.measureTextWidth(cardSizeStr)) / 2 + cardX;
								int textY = topY - textHeight;
								canvas.setTextSize(20);
								canvas.drawText(cardSizeStr, textX, textY - 30, 20);
							}
						}
						labelY = readyY;
						labelX = readyX;
						break;
						}
					case 2:
						{
						int top = (screenHeight - boyImage.getHeight()) / 2 - 80;
						if (room.gender == 1) {
							canvas.drawBitmap(boyImage, 80, top, 20);
						}else{
							canvas.drawBitmap(girlImage, 80, top, 20);
						}
						if (GameManager.getInstance().client.getRoomType() != 5) {
							for (str = room.nickname; canvas.measureTextWidth(str) > textAscent * (spacingLimit + 1); str = str.substring(0, str.length() - 2)) {
							}
							if (room.nickname != str) {
								str += "..";
							}
							canvas.drawText(str, 80, top + boyImage.getHeight(), 20);
						}
						readyX = 250 - readyImage.getWidth();
						readyY = (screenHeight - readyImage.getHeight()) / 2 - 80;
						if (this.phase == 4 && gameState.handSize(2) > 0) {
							int cardX = boyImage.getWidth() + 80;
							int topY = (screenHeight - boyImage.getHeight()) / 2 - 80 + (boyImage.getHeight() - backCard.getHeight()) / 2;
							int size = gameState.handSize(2);
							int stack = size > 3 ? 3 : size;
							
							for (int j = 0; j < stack; j++) {
								canvas.drawBitmap(backCard, cardX, j * 5 + topY, 20);
							}
							if(size > 0){
								String cardSizeStr = "[ "+size + " ]张";
								int textX = (cardWidth - canvas.measureTextWidth(cardSizeStr)) / 2 + cardX;
								int textY = topY - textHeight;
								canvas.setTextSize(20);
								canvas.drawText(cardSizeStr, textX, textY - 30, 20);
							}
						}
						labelY = readyY;
						labelX = readyX;
						break;
						}
					default:
						break;
					}
					// Ready marks show only in phase 0 and bid labels only in phase 3.
					if (phase == 0 && room.ready) {
						canvas.drawBitmap(readyImage, readyX, readyY, 20);
					}
					if (phase == 3) {
						canvas.drawText(this.bidLabels[idx], labelX, labelY, 20);
					}
					if (room.offline == 1) {
						canvas.setColor(0x8888ff);
						switch (seatOf(room.seat)) {
						case 0:
							canvas.drawText("断线了", 100, screenHeight - 50 - boyImage.getHeight() - 70, 20);
							break;
						case 1:
							canvas.drawText("断线了", screenWidth - 85 -  canvas.measureTextWidth("断线了"), 
									(screenHeight - boyImage.getHeight()) / 2 - 130, 24);
							break;
						case 2:
							canvas.drawText("断线了", 85, (screenHeight - boyImage.getHeight()) / 2 - 130, 20);
							break;
						default:
							break;
						}
					}
				}	
							
				// landlord is a relative seat, so its icon goes beside that seat's avatar.
				if (gameState.landlord >= 0 && this.phase == 4) {
					 //绘制地主图标
					 int lordX, lordY;
					 switch (gameState.landlord) {
					 case 0:  
						 lordX = boyImage.getWidth() + 100 + 20;
						 lordY = screenHeight - 80 - girlImage.getHeight();
						 break;
					 case 1:   
						 {
						 int left = screenWidth - 80 - boyImage.getWidth();
						 lordX = (boyImage.getWidth() - lordImage.getWidth()) / 2 + left;
						 lordY = (screenHeight - boyImage.getHeight()) / 2 - lordImage.getHeight() - 80;
						 break;
						 }
					 case 2:
						 lordX = (boyImage.getWidth() - lordImage.getWidth()) / 2 + 80;
						 lordY = (screenHeight - boyImage.getHeight()) / 2 - lordImage.getHeight() - 80;
						 break;
					 default:
						 lordY = 0;
						 lordX = 0;
						 break;
					 }
					 canvas.drawBitmap(lordImage, lordX, lordY, 20);
				}	
				// currentSeat is relative and picks the clock position. The two digits are tens
				// and units, so 25 shows 2 then 5.
				if(phase != 0 && clockValue >= 0){//绘制游戏时钟图标
					int clockX, clockY;
					switch (gameState.currentSeat) {//显示当前时钟
					case 0:
						clockX = (screenWidth - clockImage.getWidth()) / 2;
						clockY = screenHeight - 370;
						break;
					case 1:
						clockY = (screenHeight - clockImage.getHeight()) / 2 - 80;
						clockX = 960;
						break;
					case 2:
						clockX = screenWidth - 960 - clockImage.getWidth();
						clockY = (screenHeight - clockImage.getHeight()) / 2 - 80;
						break;
					default:
						clockY = 0;
						clockX = 0;
						break;
					}
					canvas.drawBitmap(clockImage, clockX, clockY, 20);
					canvas.drawBitmapRegion(clockNoImage, clockValue / 10 * this.clockNoWidth , 0,
											this.clockNoWidth, this.clockNoHeight, clockX + 12, 
											clockY + 34, 20);
					
					canvas.drawBitmapRegion(clockNoImage, clockValue % 10 * this.clockNoWidth , 0,
											this.clockNoWidth, this.clockNoHeight, this.clockNoWidth + (clockX + 12), 
											clockY + 34, 20);
				}
				canvas.setTextSize(20);
			}

			// The card layers are drawn in this order, so the side hands and the buttons overlap
			// the played cards.
			drawPlayedCards(canvas);
			drawAllPlayers(canvas);
			drawOwnHand(canvas);
			drawSideCards(canvas);
			drawMidBar(canvas);
			
			// The start button appears only in phase 0, before ready is sent, for seated players
			// with a live connection.
			if (this.phase == 0 && !this.startRequested && !gameState.isServer && !gameApi.connectionLost) {
				int startX = (this.screenWidth - this.playButtonWidth) / 2;
				canvas.drawBitmapRegion(this.playButton, 0, 0, this.playButtonWidth, this.playButtonHeight, startX, 500, 20);
			}
			gameState.myHand.isEmpty();
			if (messageDialog != null ) {
				System.out.println("-----------drawBox");
				messageDialog.draw(canvas);
			}
			if (this.tipBox != null) {
				this.tipBox.draw(canvas);
			}	
			/**级别显示*/
			if (scoreBoxA != null) {
				this.scoreBoxA.draw(canvas);
			}
			if (scoreBoxB != null ) {
				this.scoreBoxB.draw(canvas);
			}
			if (scoreBoxC != null ) {
				this.scoreBoxC.draw(canvas);
			}
			if (gameOverBox != null) {
				this.gameOverBox.draw(canvas);
			}
			
			if( showBomb){
				canvas.drawBitmap(this.bombImage, (this.screenWidth - this.bombImage.getWidth()) / 2, 
						220, 0);
            }
            
            drawActionButtons(canvas);
            drawChatPanel(canvas);
            drawBubbles(canvas);
            // Each frame moves the ticker 8 px left. Once it has passed its own width off the left
            // edge, it restarts at 640 when bubbleDuration[0] minutes have passed since it last
            // moved; 2 minutes is 120000 ms.
            if ((this.bubbleTexts[0] != null) && (this.bubbleTexts[0] != "")) {
				if (	this.bubbleX > -canvas.measureTextWidth(this.bubbleTexts[0])) {
					this.bubbleX -= 8;
					canvas.drawText(this.bubbleTexts[0] , this.bubbleX, this.bubbleY, 36);
					lastTimestamp = 0;
					lastTickTime = System.currentTimeMillis();
				} else{
	                currentTime = System.currentTimeMillis();
	                
	                if (currentTime - lastTickTime > this.bubbleDuration[0] * 60 * 1000) {	  
	                	this.bubbleX = 640;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public final void onGameOver(byte[][] players, int[] points,
			int[] results, byte[][] money, int[] ranks) {
		/**游戏结束 */
        this.menuIndex = -1;
        // Ends the round: phase 6, no focus and no clock, and the run-away dialog state is
        // dropped.
        this.menuFocused = false;
        this.clockValue = -1;
        phase = 6;
        dialogActive = false;

		this.startRequested = false;
		
		this.gameOverBox = new InfoPanel(this.activity);
		
		gameOverBox.posX = 490;
		gameOverBox.posY = 160;
		gameOverBox.title = "  游戏结束  ";		
		gameOverBox.lines = new String[] { "", "", "" };
		
		GameRoom roomInfo;
		GameDialogType user;
		for (int i = 0; i < players.length; i++) {

			// Finds the local player's index in the result arrays by comparing each id with
			// userOid.
			this.playerIds[i] = GameUtils.bytesToInt(players[i]);
			if (this.playerIds[i] == Integer
					.parseInt(GameMIDletBase.userOid)) {
				this.myIndex = i;
			}
		}
		
		//如果不是观战者，则上传积分
		if(!this.gameState.isServer) {
			// Only seated players upload their points times scoreMultiplier and add that to the
			// local coin total, which is floored at 0. Example: 100 coins and -30 points with a
			// multiplier of 5 give -50, which is stored as 0.
			String score = Integer.toString(points[this.myIndex] * GameMIDletBase.scoreMultiplier);
			new ScoreUploadThread(this, GameMIDletBase.userOid,
					score, (byte) 0).start();
			int coinTotal = Integer.parseInt(GameMIDletBase.coinAmount) + points[this.myIndex] * GameMIDletBase.scoreMultiplier;
			if (coinTotal < 0) {
				GameMIDletBase.coinAmount = "0";
			}else {
				GameMIDletBase.coinAmount = Integer.toString(coinTotal);
			}
			System.out.println("cy999999====genxinjiefen====="+coinTotal);
		}
		roomInfo = GameManager.getInstance().client.getCurrentRoom();

		int rank = 0;
		// The lines follow the order of players. Each player is matched by id to the room's seat
		// list to get the nickname, and room type 5 shows a numbered name instead.
		for (int i = 0; i < players.length; ++i) {
			for (int j = 0; j < roomInfo.players.size(); j++) {
				user = (GameDialogType) roomInfo.players
						.elementAt(j);
				if (user.isVacant()) {
					continue;
				}
				if (!GameManager.getInstance().idEquals(players[i], user.userId)) {
					continue;
				}
				String str;
				for (str = user.nickname; this.graphics.measureTextWidth(str) > this.gameOverBox.width / 2; str = str.substring(0, str.length() - 2)) {
				}

				if (user.nickname != str) {
					str += "..";
				}
				if (GameManager.getInstance().client.getRoomType() == 5) {
					str = "玩家" + (j + 1);
				}
				if (!betMode) {
					// In point mode, the name is padded with dashes so the lines align: 23 minus
					// its length, less 12 more for a changed name when that count is over 13.
					// Example: an unchanged 5-character name gets 18 dashes.
					int size = 23 - str.length();
					if (user.nickname != str) {
						if (size > 13) {
							size -= 12;
						}
					}
					String empty = " ";
					for (int k = 0; k < size; k++) {
						empty += "-";
					}
					str += empty;
					String levelName = GameManager.getInstance().levelName(ranks[i]);
					this.gameOverBox.lines[rank] = str + "("
							+ (points[i] * GameMIDletBase.scoreMultiplier) + "分 )" + levelName;
				} else {
					String levelName = GameManager.getInstance().levelName(ranks[i]);
					str += "       " + GameManager.getInstance().formatCoins(money[i], true)
							+ "金币 " + levelName;
					this.gameOverBox.lines[rank] = str;
				}
				++rank;
			}
		}
		this.gameOverBox.show();
		// results is indexed by the local absolute seat to choose the win or lose sound.
		if(results[this.gameApi.seat] > 0) {
			this.activity.playSound("DouDiZhu3/sound/win.wav");
		}else{
			this.activity.playSound("DouDiZhu3/sound/lose.wav");
		}
		// The calling thread then loops until four seconds have passed before the table can return
		// to phase 0.
		long time = System.currentTimeMillis();

		// 等待4秒
		for (;;) {
			if (System.currentTimeMillis() >= time + 4 * 1000) {
				break;
			}
		}
		
		// Only if nothing else changed the phase in the meantime does the table return to phase 0
		// and restart the seat countdowns, as onPlayerSat does.
		if (this.phase == 6) {
			this.phase = 0;
			this.resetRound();
			
			roomInfo = this.gameApi.getCurrentRoom();

	        if (roomInfo != null) {
		        int activeCount = 0;
		        GameDialogType room = null;
		        for (int i = 0; i < roomInfo.players.size(); i++) {
		        	room = (GameDialogType) roomInfo.players.elementAt(i);
		        	if (room == null) {
						continue;
					}
		        	if (!room.isVacant()) {
		        		activeCount++;
					}
				}
		        if (activeCount == 3 && GameManager.getInstance().client.getRoomType() != 5) {
		        	readyTimer = 30;
				}
		        if (activeCount == 3 && GameManager.getInstance().client.getRoomType() == 5) {
		        	leaveTimer = 5;
				}
			}         
		}
	}

	@Override
	public final boolean onPointerEvent(int cmd, float x0, float y0) {
		// Only event type 0 is handled, and the method always returns true.
		if (cmd == 0) {
			int pointX = (int) x0;
			int pointY = (int) y0;
			
			// Fixed hit boxes for the open dialog: the left button leaves the room and the right
			// one closes the dialog.
			if(dialogActive && messageDialog != null){//处理提示框事件
				if (contains(x0, y0, 522, 264, 50, 30)) {
					dialogActive = false;
					if (messageDialog != null) {
						messageDialog.hide();
					}
					messageDialog = null;
					GameManager.getInstance().client.leaveRoom();
				} else if (contains(x0, y0, 694, 264, 50, 30)) {
					dialogActive = false;
					if (messageDialog != null) {
						messageDialog.hide();
					}
					messageDialog = null;
				}
			}
			outer:
			switch (this.phase) {
			case 0:
				// In phase 0, the start button sends ready once, and slot 4 of the bottom bar
				// exits.
				if (contains(pointX, pointY,
						(screenWidth - this.playButtonWidth) / 2, 500, this.playButtonWidth, this.playButtonHeight)) {
					if (!gameState.isServer && !this.startRequested) {
						this.roundOver = false;
						this.startRequested = true;
						this.gameApi.sendReady();
					}
					break;
				}
				// Bottom slot k starts at (1280 - 5 * funWidth) / 2 + k * funWidth and is funWidth
				// wide and 29 px high.
				if (contains(pointX, pointY,
						((screenWidth - this.funWidth * 5) / 2) + this.funWidth * 4,
						this.screenHeight - this.funHeight - 32, this.funWidth, 29)) {
					this.gameApi.exitGame();
				}			
				break;
			case 3:
				{
				if (contains(pointX, pointY,
						((screenWidth - this.funWidth * 5) / 2) + this.funWidth * 3,
						this.screenHeight - this.funHeight - 32, this.funWidth, 29)
						&& !gameState.isServer) {
					// Slot 3 toggles auto-play; switching it on during the local turn acts at
					// once.
					this.autoPlay = !this.autoPlay;
					if ((this.autoPlay && gameState.currentSeat == 0)) {
						tryAutoPlay();
					}
					break;
				}
				if (contains(pointX, pointY,
						((screenWidth - this.funWidth * 5) / 2) + this.funWidth * 4,
						this.screenHeight - this.funHeight - 32, this.funWidth, 29)) {
					this.gameApi.exitGame();
					break;
				}
				
				if (gameState.bidOptions[0] <= 0 
						|| waitingResponse
						|| gameState.isServer 
						|| this.autoPlay) {
					break;
				}
				
				int startX, shoutWidth, shoutHeight ;
				startX = (this.screenWidth - gameState.bidOptions[0] * this.shoutWidth -  (gameState.bidOptions[0] - 1) * 10) / 2;
				shoutWidth = this.shoutWidth;
				shoutHeight = this.shoutHeight;
				
				// Button positions mirror drawMidBar, and each count maps to fixed values: four
				// buttons send 0 to 3, three send 0, 2 and 3, and two send 0 and 3.
				if ( gameState.bidOptions[0] == 4) {
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(0);
						break;
					}
					startX = startX + this.shoutWidth + 10;
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(1);
						break;
					}
					startX = startX + this.shoutWidth + 10;
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(2);
						break;
					}
					startX = startX + this.shoutWidth + 10;
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(3);
					}
					break;
				} else if (gameState.bidOptions[0] == 3){
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(0);
						break;
					}
					startX = startX + this.shoutWidth + 10;
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(2);
						break;
					}
					startX = startX + this.shoutWidth + 10;
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(3);
					}
					break;
				} else if (gameState.bidOptions[0] == 2) {
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(0);
						break;
					}
					startX = startX + this.shoutWidth + 10;
					if (contains(pointX, pointY, startX, 470, shoutWidth, shoutHeight)) {
						sendBid(3);
					}
				}			
				break;
				}
			case 4:
				{
				int lxWidth = (this.lxImage.getWidth() / 2);
				int lxHeight  = (this.lxImage.getHeight() );
				// The view-switch area is at (1070, 560). The sort area at (1070, 602) works only
				// while some discard pile has cards.
				if (contains(pointX, pointY, 1070, 560, lxWidth, lxHeight)) {
					toggleHandView();
					break;
				}
				if (contains(pointX, pointY, 1070, 602, lxWidth, lxHeight)
						&&	hasDiscards()) {
					gameState.myHand.advanceMode(gameState.deckCopies);
					break;
				}
				if (contains(pointX, pointY,
						((screenWidth - this.funWidth * 5) / 2) + this.funWidth * 3,
						this.screenHeight - this.funHeight - 32, this.funWidth, 29)
						 && !gameState.isServer) {
					this.autoPlay = !this.autoPlay;
					if ((this.autoPlay && gameState.currentSeat == 0)) {
						tryAutoPlay();
					}
					break;
				}
				if (contains(pointX, pointY,
						((screenWidth - this.funWidth * 5) / 2) + this.funWidth * 1,
						this.screenHeight - this.funHeight - 32, this.funWidth, 29)) {
					if (this.selectedMidIndex >= 0) {
						this.selectedMidIndex = -1;
						break;
					}
					this.selectedMidIndex = 0;
					break;
				}
				if (contains(pointX, pointY,
						((screenWidth - this.funWidth * 5) / 2) + this.funWidth * 4,
						this.screenHeight - this.funHeight - 32, this.funWidth, 29)) {
					this.gameApi.exitGame();
					break;
				}
				if (gameState.currentSeat == 0 && !gameState.isServer && !waitingResponse
						&& gameState.options[0] > 0 && !this.autoPlay) {
					int startX = (this.screenWidth - gameState.options[0] * this.playButtonWidth -  (gameState.options[0] - 1) * 10) / 2;
					// Play buttons: option 0 plays, 1 passes and 2 takes the next hint. break
					// outer leaves the whole switch.
					for (int i = 1; i <= gameState.options[0]; i++) {
						if (contains(pointX, pointY, startX , 435, playButtonWidth, playButtonHeight)) {
							if (gameState.options[i] == 0) {
								sendSelectedPlay(); // 出牌
							} else if (gameState.options[i] == 1) {
								sendPass();
							} else if (gameState.options[i] == 2) {
								selectNextHint();
							}
							break outer;
						}
						startX += this.playButtonWidth + 10;
					}
				}
				
				if (!gameState.isServer && !this.autoPlay && this.phase == 4 && !gameState.myHand.isEmpty()) {
					CardList myCards = gameState.myHand;
					int step;
					// Uses the same spacing and start as drawOwnHand, so the hit box matches the
					// drawn card. Every card but the last is hit only on its visible strip.
					if (cardWidth + (myCards.size() - 1) * 25 > this.screenWidth) {
						step = (this.screenWidth - cardWidth) / (myCards.size() - 1);
					} else {
						step = 25;
					}
					int startLeft = (screenWidth - ((myCards.size() - 1) * step + cardWidth)) / 2;
					for (int i = 0; i < myCards.size(); i++) {
						Card card = myCards.cardAt(i);
						int hitWidth = i == myCards.size() - 1 ? cardWidth : step;
						if (contains(pointX, pointY, i * step + startLeft,
								panelY(card.marked),
								hitWidth, cardHeight)) {		
							// A tap acts as the up key (Android keycode 19) on that card. Result 0
							// does nothing and 1 moves focus to the bottom buttons. Any other
							// result checks the selection again against the pending play and
							// rebuilds the options.
							int result = gameState.applyAction(i, 19);
							if (result == 0) {
								break;
							} else if (result == 1) {
								this.menuIndex = 0;
								this.menuFocused = true;
								break;
							} else if (gameState.currentSeat == 0){
								gameState.selectionPlayable = gameState.isBetterPlay(gameState.selectedCards, gameState.scratchPlay);
								gameState.buildOptions();
							}
							break;
						}
					}
				}
				break;
				}
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public final boolean onKeyEvent(int keycode, KeyEvent keyEvent) {
		
		// Keys are handled in a fixed order of priority: an open dialog, key 0 (exit), the
		// connection-lost prompt, ready, the chat panel, then number keys, the back key, play
		// keys, bottom buttons, the bid cursor and the hand cursor.
		if (dialogActive) {//处理提示框事件
			try {
				if (messageDialog != null) {				
					// Dialog buttons are numbered 1 and 2, and right and left wrap between them.
					// Centre on button 1 leaves the room; on button 2 it closes the dialog.
					if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						messageDialog.selectedIndex++;
						messageDialog.selectedIndex = messageDialog.selectedIndex > 2 ? 1: messageDialog.selectedIndex;
					}
					
					if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
						messageDialog.selectedIndex--;
						messageDialog.selectedIndex = messageDialog.selectedIndex > 0 ? messageDialog.selectedIndex : 2;
					}
					if (keycode == KeyEvent.KEYCODE_DPAD_CENTER) {//按下提示框触发事件
						if (messageDialog.selectedIndex == 1) {
							dialogActive = false;
							if (messageDialog != null) {
								messageDialog.hide();
							}
							messageDialog = null;
							GameManager.getInstance().client.leaveRoom();
						} else {
							dialogActive = false;
							if (messageDialog != null) {
								messageDialog.hide();
							}
							messageDialog = null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (keycode == KeyEvent.KEYCODE_0) {
			this.gameApi.exitGame();
			this.exitRequested = true;
		} else if (this.connectionLost) {
            // If the prompt is gone, the flag is dropped. Otherwise button 1 reconnects, unless a
            // reconnect is already in progress, and button 2 leaves the room.
            if (messageDialog == null) {
                this.connectionLost = false;
            } else {
            	if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					messageDialog.selectedIndex++;
					messageDialog.selectedIndex = messageDialog.selectedIndex > 2 ? 1: messageDialog.selectedIndex;
				}
				
				if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
					messageDialog.selectedIndex--;
					messageDialog.selectedIndex = messageDialog.selectedIndex <= 0 ? 2 : messageDialog.selectedIndex;
				}

                if (keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER) {
                    if (messageDialog.selectedIndex == 1) {
						messageDialog.hide();
                        messageDialog = null;
                        connectionLost = false;
                        showMessage("正在连接中,请稍候...", 3);
                        if (!GameManager.getInstance().client.connection.connected) {
                        	ConnectionInfo info = GameManager.getInstance().client.connectionInfo;
                            if (!info.reconnecting) {
                            	info.reconnecting = true;
                            	GameManager.getInstance().client.connection.connect();
                            }
                        }
                    } else if (messageDialog.selectedIndex == 2) {
	                 	messageDialog.hide();
	                 	messageDialog = null;
	        	        gameApi.leaveRoom();
                    }
                }
                
            }
		} else if ((keycode == KeyEvent.KEYCODE_1 || keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER) && 
				(this.phase == 0 || this.phase == 4) && 
				(!gameState.isServer && !gameApi.connectionLost && !startRequested) && keycode != KeyEvent.KEYCODE_5) {
	           System.out.println("quedingqueding.......");
	           // Ready needs phase 0 or 4, a non-isServer player, a live connection and no ready
	           // already sent. With fewer coins than minRoomCoins, the player is told so and
	           // leaves the game instead.
	           if (Integer.parseInt(GameMIDletBase.coinAmount) < GameMIDletBase.minRoomCoins) {
	        	   GameUtils.showToast(this.activity, "你的金币不够在本房间进行游戏啦，请回大厅签到获得金币或者充值哦！");
			       GameMIDletBase.notEnoughCoins = true;
			       this.gameApi.exitGame();
	           } else {
	        	    this.roundOver = false;
					this.readyTimer = -1;
					bidCursor = 0;
					this.startRequested = true;
					this.gameApi.sendReady();
	           }
		} else if (
				keycode == KeyEvent.KEYCODE_DPAD_DOWN && this.phase == 0 && !gameState.isServer && this.phase == 4 && !gameState.isServer) {
			this.menuIndex = 0;
            this.menuFocused = true;
            System.out.println("downdowndowndown");
		} else if (this.chatOpen) { // 聊天信息面板
			if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// Up and down wrap over 0..6, and back closes the panel.
				this.chatIndex = ++this.chatIndex > 6 ? 0 : this.chatIndex;
			}
			if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
				this.chatIndex = --this.chatIndex < 0 ? 6 : this.chatIndex;
			}
			if (keycode == KeyEvent.KEYCODE_BACK) {
				this.chatOpen = false;
				this.chatIndex = 0;
			}
			if (keycode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keycode == KeyEvent.KEYCODE_ENTER) {
				// Entry 6 only closes the panel. Other entries are sent as chat, prefixed with the
				// colour-tagged nickname, and showChat keeps only the text after the first ']'.
				// The isServer view gets a notice instead.
				if (this.chatIndex == 6) {
					this.chatOpen = false;
					this.chatIndex = 0;
				} else if (!gameState.isServer && GameManager.getInstance().client.getRoomType() != 5) {
					byte[] data = new byte[6];
					this.chatOpen = false;
					String userInfo = "{color:FF0000}[" + GameManager.getInstance().nickname + "]{/color}";
					
					GameManager.getInstance().client.sendChat(data,
							userInfo + chatTexts[this.chatIndex]);
				} else if (gameState.isServer) {
					showMessage("观战者不能发送聊天信息!", 2);
					this.chatOpen = false;
					this.menuIndex++;
				} else {
					this.chatOpen = false;
				}
			}	
		} else {
			// Keys 1 to 3 bid that value and key 7 bids 0, but only for values currently offered;
			// for example, key 2 sends 2 only if 2 is among bidOptions[1..].
			boolean isNumberPressed = ((keycode >= KeyEvent.KEYCODE_1 && keycode <= KeyEvent.KEYCODE_3) || keycode == KeyEvent.KEYCODE_7);
			if (gameState.bidOptions[0] > 0 && isNumberPressed
					&& !gameState.isServer) {// 数字键叫分, 7键为不叫
				int bid = keycode - KeyEvent.KEYCODE_0;
				bid = (bid == 7) ? 0 : bid;
				for (int i = 1; i <= gameState.bidOptions[0]; i++) {
					if (bid == gameState.bidOptions[i]) {
						sendBid(bid);
						return true;
					}
				}
			}
			// Key 4 changes the hand's sort mode, and key 5 switches the played-cards view.
			if (keycode == KeyEvent.KEYCODE_4
					&& !gameState.myHand.isEmpty()) {
				gameState.myHand.advanceMode(gameState.deckCopies);
			}else if (keycode == KeyEvent.KEYCODE_5
					&& hasDiscards()) {
				toggleHandView();
			} else {
				// Back with no button focus passes when a pass is possible. Otherwise it leaves
				// the game in phase 4 when there are no options, in phases 0 and 3, and in the
				// isServer view.
				if (keycode == KeyEvent.KEYCODE_BACK && !this.menuFocused) {
					if (this.phase == 4
							&& gameState.options[0] > 0 
							&& gameState.hasPrevPlay && !this.waitingResponse && !this.autoPlay) {
						sendPass();
						return true;
					}
					if (this.phase == 4
							&& gameState.options[0] <= 0) {
						this.gameApi.exitGame();
						return true;
					}
					if (this.phase == 0
							&& !gameState.isServer) {
						this.tipBox = null;
						this.gameApi.exitGame();
						return true;
					}
					if (gameState.isServer) {
						this.tipBox = null;
						this.gameApi.exitGame();
						return true;
					}
					if(this.phase == 3 && !gameState.isServer){
						this.gameApi.exitGame();
						return true;
					}
					if(gameState.isServer){
						this.gameApi.exitGame();
						return true;
					}	
				}
				// On the local turn: 7 passes, 6 takes the next hint, and centre takes a hint
				// while nothing playable is selected, or plays the playable selection.
				if (this.phase == 4
						&& gameState.currentSeat == 0
						&& !gameState.isServer
						&& gameState.options[0] > 0) {
					if (keycode == KeyEvent.KEYCODE_7 && gameState.hasPrevPlay && !waitingResponse && !autoPlay) {
						sendPass();
						return true;
					}
					if (keycode == KeyEvent.KEYCODE_6 && gameState.hasHints && !waitingResponse) {
						this.menuIndex = -1;
						this.menuFocused = false;
						selectNextHint();
						return true;
					}
					if((keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER) && !this.menuFocused &&gameState.hasHints && !waitingResponse
							&& !gameState.selectionPlayable) {
						this.menuIndex = -1;
						this.menuFocused = false;
						selectNextHint();
						return true;
					}
					if(gameState.selectionPlayable && (keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER) && !waitingResponse && !this.menuFocused && !this.autoPlay){
						sendSelectedPlay();
						return true;
					}
				}
				if (this.menuFocused && keycode == KeyEvent.KEYCODE_BACK && !this.chatOpen) {
					this.menuIndex = -1;
					this.menuFocused = false;
				} else if(this.menuFocused &&(keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER)){//功能按钮触发事件
					// Bottom button actions: 0 opens chat, 1 toggles the score boxes, 2 toggles
					// the help dialog, 3 toggles auto-play during bidding or play, and 4 exits.
					switch (this.menuIndex) {
					case 0:
						this.chatOpen = true;
						this.chatIndex = 0;
						break;
					case 1:
						showScoreBoxes();
						break;
					case 2:
						if (this.messageDialog != null) {
							if (this.messageDialog.countdown > 0) {		
								this.messageDialog = null;
								break;
							}
							this.messageDialog = null;
						}
						this.messageDialog = new PromptDialog(this.activity, 440, 250);
						this.messageDialog.posX = 420;
						this.messageDialog.posY = 180;
						this.messageDialog.title = "帮助信息";
						this.messageDialog.lines = helpTexts;
						this.messageDialog.show(5);
						break;
					case 3:
						if (!gameState.isServer && (this.phase == 4 || this.phase == 3)) {// 托管开关
							this.autoPlay = !this.autoPlay;
							if ((this.autoPlay && gameState.currentSeat == 0)) {
								tryAutoPlay();
							}
							if (this.autoPlay) {
								// Status (0, 5) is sent when auto-play is switched on, unless
								// hasOnlyThrees holds; allowedFlags then makes switching it off
								// send (1, 4).
								if (!hasOnlyThrees()) {
									this.gameApi.sendStatus(0, 5);
									this.allowedFlags = true;
								}
								break;
							}
							if (this.allowedFlags) {
								this.gameApi.sendStatus(1, 4);
								this.allowedFlags = false;
							}
						}
						break;
					case 4:
						this.gameApi.exitGame();
						break;
					default:
						break;
					}	 
				} else{
					// While bid buttons show, left and right move bidCursor with wrap, and centre
					// sends the value at that position, using the same count-to-value table as
					// onPointerEvent.
					if (gameState.bidOptions[0] > 0 && !waitingResponse && !gameState.isServer) {
						this.menuFocused = false;
						
						System.out.println("keyCodekeyCodekeyCodekeyCode" + keycode);
						if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							if (bidCursor < gameState.bidOptions[0] - 1) {
								bidCursor++;
							}else{
								bidCursor = 0;
							}
							System.out.println("keyCodekeyCodekeyCodekeyCode=midBottonI=" + bidCursor);
						}
						if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
							if (bidCursor > 0) {
								bidCursor--;
							}else{
								bidCursor = gameState.bidOptions[0] - 1;
							}
							System.out.println("keyCodekeyCodekeyCodekeyCode=midBottonI=" + bidCursor);
						}
						
						if((keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER) ){
							System.out.println("keyCodekeyCodekeyCodekeyCode=midBottonI=" + bidCursor);
							switch (gameState.bidOptions[0]) {
							case 2:
								switch (bidCursor) {
								case 0:
									sendBid(0);
									break;
								case 1:
									sendBid(3);
									break;
								default:
									break;
								}
								break;
							case 3:
								switch (bidCursor) {
								case 0:
									sendBid(0);
									break;
								case 1:
									sendBid(2);
									break;
								case 2:
									sendBid(3);
									break;
								default:
									break;
								}
								break;
							case 4:
								switch (bidCursor) {
								case 0:
									sendBid(0);
									break;
								case 1:
									sendBid(1);
									break;
								case 2:
									sendBid(2);
									break;
								case 3:
									sendBid(3);
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
						}
					}
					
					// Bottom buttons wrap over 0..4. The isServer view uses up and down to leave
					// button 1 or to focus it.
					if (this.menuFocused && (keycode == KeyEvent.KEYCODE_DPAD_LEFT || keycode == KeyEvent.KEYCODE_DPAD_RIGHT)){//功能按钮左右键切换
						if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
							this.menuIndex--;
							if (this.menuIndex < 0) {
								this.menuIndex = 4;
							}	
						}else {
							this.menuIndex++;
							if (this.menuIndex >= 5) {
								this.menuIndex = 0;
							}	
						}
					} else if (gameState.isServer){
						if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
							this.menuFocused = false;
							this.menuIndex = -1;
						}else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN ){
							this.menuFocused = true;
							this.menuIndex = 1;
						}
					}else if ( this.phase == 4 && !gameState.isServer){
						// In play, up and down act on the focused card through applyAction with
						// the Android keycode, or up leaves the bottom buttons. Left and right
						// move the card cursor with wrap.
						if ( keycode != KeyEvent.KEYCODE_DPAD_LEFT && keycode != KeyEvent.KEYCODE_DPAD_RIGHT){
							if( keycode == KeyEvent.KEYCODE_DPAD_UP || keycode == KeyEvent.KEYCODE_DPAD_DOWN ){
								System.out.println("cy22222======downdown");
								if (!this.waitingResponse && !gameState.isServer && keycode != KeyEvent.KEYCODE_8
										&& selectedIndex >= 0 && selectedIndex < gameState.myHand.size()) {
									if (this.menuFocused) {
										if (keycode != KeyEvent.KEYCODE_DPAD_DOWN ) {
											this.menuIndex = -1;
											this.menuFocused = false;
										}										
									} else {
										// The results mean the same as on the touch path: 1 moves
										// focus to the buttons, and other non-zero values check
										// the selection again on the local turn.
										int result = gameState.applyAction(selectedIndex, keycode);
										System.out.println("cy222222======="+result);
										if (result != 0) {
											if (result == 1) {
												this.menuIndex = 0;
												this.menuFocused = true;
											} else if(gameState.currentSeat == 0){
												gameState.selectionPlayable = gameState.isBetterPlay(gameState.selectedCards, gameState.scratchPlay);
												gameState.buildOptions();
											}
										}
									}
								}
							}
						} else if (!this.waitingResponse && !gameState.isServer) {	     
							if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
								--selectedIndex;
								if (selectedIndex < 0) {
									selectedIndex = gameState.myHand.size() - 1;
								}
							} else {
								++selectedIndex;
								if (selectedIndex >= gameState.myHand.size()) {
									selectedIndex = 0;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}
		
	@Override
	public final void onGameStart() {
		this.resetRound();
		this.roundOver = false;
		// A new round begins from the server: flags and timers are cleared, secondRound is set,
		// and seat 0 deals.
		secondRound = true;
		allowedFlags = false;
		this.leaveTimer = -1;
		this.readyTimer = -1;
		this.dealCards();
		activity.playSound("DouDiZhu3/sound/start.wav");
	}

	@Override
	public final void onPlayerLeft(int seat) {
		// When a player leaves, the table returns to phase 0 with no clock, no round number and no
		// countdowns.
		if (this.phase != 0) {
            this.menuFocused = false;
            this.menuIndex = -1;
            this.phase = 0;
            this.startRequested = false;
        }
        this.clockValue = -1;
        this.resetRound();
        gameState.roundNo = 0;
        this.readyTimer = -1;
        this.leaveTimer = -1;
        passFlags[seatOf(seat)] = false;
	}

	@Override
	public final void onWatchDisconnected() {
		 // Posts message 1000 so that handleMessage exits the game from the handler.
		 this.handler.sendEmptyMessage(1000);
	}

	@Override
	public final void onResume() {
		// Shows the reconnect prompt. In onKeyEvent, button 1 reconnects and button 2 leaves.
		this.connectionLost = true;
	    this.messageDialog = new PromptDialog(this.activity, 180, 110);
	    this.messageDialog.posX = 560;
	    this.messageDialog.posY = 250;
	    this.messageDialog.title = "连接断开";
	    this.messageDialog.setButtons(new String[] { "重连", "返回" });
	}

	@Override
	public final void onInit() {
		
	}

	@Override
	public final void onConnectionLost() {
		this.connectionLost = true;
        this.messageDialog = new PromptDialog(this.activity, 180, 110);
        this.messageDialog.posX = 560;
        this.messageDialog.posY = 250;
        this.messageDialog.title = "连接断开";
        this.messageDialog.setButtons(new String[] { "重连", "返回" });
	}

	@Override
	public final void onShow() {
        for (int i = 0; i < GameManager.getInstance().client.roomList.rooms.size() && 
                ((RoomItem) GameManager.getInstance().client.roomList.rooms
                .elementAt(i)).id != GameManager.getInstance().client.roomId; 
                i++) {
        }
	}

	@Override
	public final void confirmRunAway() {
		// dialogActive routes keys and touches to this dialog, where button 1 confirms leaving the
		// room. In phase 3 the dialog is placed lower, at y 450.
		dialogActive = true;
		messageDialog = new PromptDialog(this.activity, 460, 170);
		messageDialog.posX = 460;
		if (this.phase == 3) {
			messageDialog.posY = 450;
		} else {
			messageDialog.posY = 200;
		}
		messageDialog.title = "逃跑将被扣分,逃跑?";
		messageDialog.setButtons(new String[] { "确定", "取消" });
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Only message 1000 is acted on, and every message is reported as handled.
		if(msg.what == 1000) {
			this.gameApi.exitGame();
		}
		return true;
	}

	@Override
	public final void onReset() {
        GameUtils.log("--------------------------------enterGame()");
        // Any room type above 0 makes this player an observer; type 1 switches to coins.
        observer = (GameManager.getInstance().client.getRoomType() > 0);
        betMode = (GameManager.getInstance().client.getRoomType() == 1); 
        gameApi = GameManager.getInstance().client;
        // The table is created once and afterwards only given the new seat.
        if (gameState == null) {
            gameState = new DoudizhuTable((byte) gameApi.seat, GameManager.getInstance()
                    .session.mode == 2);
        } else {
            gameState.setMySeat((byte) gameApi.seat);
        }
        gameState.bottomRevealed = observer;
        gameState.betMode = betMode;
        
        int index = -1;
		// seatOrder[j] is (i - seatOffset) mod 4, where j is the relative seat of absolute seat i.
		// A slot of 2, if any, is then replaced by 4 minus the first odd slot. Example: slots 0,
		// 1, 2 become 0, 1, 3, so one opponent is drawn on the right and the other on the left.
		for (int i = 0; i < seatOrder.length; i++) {
			int j = gameState.toRelativeSeat(i);
			seatOrder[j] = (i - gameState.seatOffset);
			if (seatOrder[j] < 0) {
				seatOrder[j] = (seatOrder[j] + 4);
			}
			seatOrder[j] = (seatOrder[j] % 4);
			if (seatOrder[j] == 2) {
				index = j;
			}
		}
		if (index != -1) {
			for (int k = 0; k < seatOrder.length; k++) {
				if (seatOrder[k] % 2 == 1) {
					seatOrder[index] = (4 - seatOrder[k]);
					break;
				}	
			}	
		}
        // Starts in phase 0 with everything cleared, then launches GameLoopThread.
        this.resetRound();
        this.readyTimer = -1;
        this.startRequested = false;
        this.phase = 0;
        this.clockValue = -1;
        stateRestored = false;
        for (int i = 0; i < 3; i++) {
            bubbleMessages[i] = "";
            passFlags[i] = false;
        }
        exitRequested = false;
        new GameLoopThread(this, (byte) 0).start();
	}


	@Override
	public final void update() {
	}


	@Override
	public void run() {
        // Counts idleCounter down from 40, resetting it to 40 after it passes 0, until
        // exitRequested becomes true. onReset clears the flag before starting the loop thread, and
        // key 0 sets it.
        for (this.exitRequested = false; !this.exitRequested; ) {
        	idleCounter--;
    		if (idleCounter == -1) {
    			idleCounter = 40;
    		}
        }
	}

}
