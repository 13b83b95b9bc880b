/*
 * Collects layout sizes, suit and rank codes, game states and seat indexes as mutable statics, and
 * derives the card codes and the full deck table from them at class load. A card code is suit
 * times 100 plus rank, the same form Card.codeOf returns.
 */
package com.valsaren.game.ddz3;

public final class GameConstants
{
  /**
   * Several names share values, such as MARGIN_TINY and MARGIN_SMALL at 5, so changing one does
   * not change the other.
   */
  public static int MARGIN_TINY = 5;
  public static int MARGIN_SMALL = 5;
  public static int GAP_MEDIUM = 15;
  public static int GAP_LARGE = 20;
  public static int ITEM_HEIGHT = 40;
  public static int PANEL_HEIGHT = 65;
  public static int INSET = 5;
  public static int ROW_SPACING = 40;
  public static int BUTTON_GAP = 20;
  public static int TEXT_PADDING = 10;
  public static int ICON_GAP = 15;
  public static int TITLE_GAP = 15;
  public static int MARGIN_SMALL_ALT = 10;
  public static int MARGIN_MEDIUM = 10;
  public static int MARGIN_LARGE = 10;
  public static int OFFSET_SMALL = 10;
  public static int OFFSET_NEGATIVE = -10;
  /**
   * Suit codes run 1 to 4 for the four suits and 5 for both jokers; they form the hundreds digit
   * of every card code.
   */
  public static int SUIT_CODE_4 = 4;
  public static int SUIT_CODE_3 = 3;
  public static int SUIT_CODE_2 = 2;
  public static int SUIT_CODE_1 = 1;
  public static int JOKER_SUIT_CODE = 5;
  public static int JOKER_SUIT_CODE_ALT = 5;

  /**
   * Derived fields read earlier ones during class initialisation, which runs top to bottom, so
   * each must stay below the fields it uses; FIRST_SEAT comes to 1.
   */
  public static int FIRST_SEAT = SUIT_CODE_1;
  public static int NO_CARD = -1;
  /**
   * The small joker rank is 50 and the big joker 49, matching the last two digits Card.codeOf
   * gives cards 54 and 53.
   */
  public static int SMALL_JOKER_RANK = 50;
  public static int BIG_JOKER_RANK = 49;
  public static int RANK_TWO = 2;
  public static int RANK_THREE = 3;
  public static int RANK_FOUR = 4;
  public static int RANK_FIVE = 5;
  public static int RANK_SIX = 6;
  public static int RANK_SEVEN = 7;
  public static int RANK_EIGHT = 8;
  public static int RANK_NINE = 9;
  public static int RANK_TEN = 10;
  public static int RANK_JACK = 11;
  public static int RANK_QUEEN = 12;
  public static int RANK_KING = 13;
  /**
   * Aces rank 14 above kings, as in Card.codeOf, so RANK_TWO at 2 is the lowest rank number even
   * though twos sort above aces in Card.sortKey.
   */
  public static int RANK_ACE = 14;

  /**
   * SMALL_JOKER_RANK_ALIAS copies 50 at load, and MIN_RANK copies 2.
   */
  public static int SMALL_JOKER_RANK_ALIAS = SMALL_JOKER_RANK;
  public static int MIN_RANK = RANK_TWO;
  public static int NO_RANK = 0;

  /**
   * A card code is suit * 100 + rank, so these come to 550 and 549. Card.codeOf builds the same
   * scheme. The values are fixed when the class loads, so reassigning a suit or rank later does
   * not update them.
   */
  public static int SMALL_JOKER_CODE = JOKER_SUIT_CODE * 100 + SMALL_JOKER_RANK;
  public static int BIG_JOKER_CODE = JOKER_SUIT_CODE * 100 + BIG_JOKER_RANK;
  /**
   * INVALID_CODE and NO_CARD are both -1.
   */
  public static int INVALID_CODE = -1;

  /**
   * Suit 3 codes run from 302 for the two to 314 for the ace.
   */
  public static int CARD_S3_R2 = SUIT_CODE_3 * 100 + RANK_TWO;
  public static int CARD_S3_R3 = SUIT_CODE_3 * 100 + RANK_THREE;
  public static int CARD_S3_R4 = SUIT_CODE_3 * 100 + RANK_FOUR;
  public static int CARD_S3_R5 = SUIT_CODE_3 * 100 + RANK_FIVE;
  public static int CARD_S3_R6 = SUIT_CODE_3 * 100 + RANK_SIX;
  public static int CARD_S3_R7 = SUIT_CODE_3 * 100 + RANK_SEVEN;
  public static int CARD_S3_R8 = SUIT_CODE_3 * 100 + RANK_EIGHT;
  public static int CARD_S3_R9 = SUIT_CODE_3 * 100 + RANK_NINE;
  public static int CARD_S3_R10 = SUIT_CODE_3 * 100 + RANK_TEN;
  public static int CARD_S3_R11 = SUIT_CODE_3 * 100 + RANK_JACK;
  public static int CARD_S3_R12 = SUIT_CODE_3 * 100 + RANK_QUEEN;
  public static int CARD_S3_R13 = SUIT_CODE_3 * 100 + RANK_KING;
  public static int CARD_S3_R14 = SUIT_CODE_3 * 100 + RANK_ACE;

  /**
   * Suit 4 codes run from 402 to 414.
   */
  public static int CARD_S4_R2 = SUIT_CODE_4 * 100 + RANK_TWO;
  public static int CARD_S4_R3 = SUIT_CODE_4 * 100 + RANK_THREE;
  public static int CARD_S4_R4 = SUIT_CODE_4 * 100 + RANK_FOUR;
  public static int CARD_S4_R5 = SUIT_CODE_4 * 100 + RANK_FIVE;
  public static int CARD_S4_R6 = SUIT_CODE_4 * 100 + RANK_SIX;
  public static int CARD_S4_R7 = SUIT_CODE_4 * 100 + RANK_SEVEN;
  public static int CARD_S4_R8 = SUIT_CODE_4 * 100 + RANK_EIGHT;
  public static int CARD_S4_R9 = SUIT_CODE_4 * 100 + RANK_NINE;
  public static int CARD_S4_R10 = SUIT_CODE_4 * 100 + RANK_TEN;
  public static int CARD_S4_R11 = SUIT_CODE_4 * 100 + RANK_JACK;
  public static int CARD_S4_R12 = SUIT_CODE_4 * 100 + RANK_QUEEN;
  public static int CARD_S4_R13 = SUIT_CODE_4 * 100 + RANK_KING;
  public static int CARD_S4_R14 = SUIT_CODE_4 * 100 + RANK_ACE;

  /**
   * Suit 2 codes run from 202 to 214.
   */
  public static int CARD_S2_R2 = SUIT_CODE_2 * 100 + RANK_TWO;
  public static int CARD_S2_R3 = SUIT_CODE_2 * 100 + RANK_THREE;
  public static int CARD_S2_R4 = SUIT_CODE_2 * 100 + RANK_FOUR;
  public static int CARD_S2_R5 = SUIT_CODE_2 * 100 + RANK_FIVE;
  public static int CARD_S2_R6 = SUIT_CODE_2 * 100 + RANK_SIX;
  public static int CARD_S2_R7 = SUIT_CODE_2 * 100 + RANK_SEVEN;
  public static int CARD_S2_R8 = SUIT_CODE_2 * 100 + RANK_EIGHT;
  public static int CARD_S2_R9 = SUIT_CODE_2 * 100 + RANK_NINE;
  public static int CARD_S2_R10 = SUIT_CODE_2 * 100 + RANK_TEN;
  public static int CARD_S2_R11 = SUIT_CODE_2 * 100 + RANK_JACK;
  public static int CARD_S2_R12 = SUIT_CODE_2 * 100 + RANK_QUEEN;
  public static int CARD_S2_R13 = SUIT_CODE_2 * 100 + RANK_KING;
  public static int CARD_S2_R14 = SUIT_CODE_2 * 100 + RANK_ACE;

  /**
   * Suit 1 codes run from 102 to 114, the codes Card.codeOf gives card numbers 2 to 13 and card 1.
   */
  public static int CARD_S1_R2 = SUIT_CODE_1 * 100 + RANK_TWO;
  public static int CARD_S1_R3 = SUIT_CODE_1 * 100 + RANK_THREE;
  public static int CARD_S1_R4 = SUIT_CODE_1 * 100 + RANK_FOUR;
  public static int CARD_S1_R5 = SUIT_CODE_1 * 100 + RANK_FIVE;
  public static int CARD_S1_R6 = SUIT_CODE_1 * 100 + RANK_SIX;
  public static int CARD_S1_R7 = SUIT_CODE_1 * 100 + RANK_SEVEN;
  public static int CARD_S1_R8 = SUIT_CODE_1 * 100 + RANK_EIGHT;
  public static int CARD_S1_R9 = SUIT_CODE_1 * 100 + RANK_NINE;
  public static int CARD_S1_R10 = SUIT_CODE_1 * 100 + RANK_TEN;
  public static int CARD_S1_R11 = SUIT_CODE_1 * 100 + RANK_JACK;
  public static int CARD_S1_R12 = SUIT_CODE_1 * 100 + RANK_QUEEN;
  public static int CARD_S1_R13 = SUIT_CODE_1 * 100 + RANK_KING;
  public static int CARD_S1_R14 = SUIT_CODE_1 * 100 + RANK_ACE;

  public static int SCREEN_WIDTH = 640;
  public static int SCREEN_HEIGHT = 525;
  public static int CARD_WIDTH = 79;
  public static int CARD_HEIGHT = 60;
  public static int TEXT_HEIGHT_SMALL = 14;
  public static int TEXT_HEIGHT_MEDIUM = 14;
  public static int TEXT_HEIGHT_LARGE = 29;
  public static int LINE_HEIGHT = 14;
  /**
   * DECK_SIZE of 54 equals the length of CARD_CODE_TABLE below.
   */
  public static int DECK_SIZE = 54;

  /**
   * Holds the 54 codes in a fixed order: index 0 is 550, index 1 is 549, then suits 3, 4, 2 and 1,
   * each from two to ace. The entries are copies taken at class load.
   */
  public static int[] CARD_CODE_TABLE = new int[] {
		  
	        SMALL_JOKER_CODE,
	        BIG_JOKER_CODE, 
	        CARD_S3_R2, CARD_S3_R3, CARD_S3_R4, CARD_S3_R5, CARD_S3_R6, 
	        CARD_S3_R7, CARD_S3_R8, CARD_S3_R9, CARD_S3_R10,
	        CARD_S3_R11, CARD_S3_R12, CARD_S3_R13, CARD_S3_R14,
	        CARD_S4_R2, CARD_S4_R3, CARD_S4_R4, CARD_S4_R5, CARD_S4_R6,
	        CARD_S4_R7, CARD_S4_R8, CARD_S4_R9, CARD_S4_R10,
	        CARD_S4_R11, CARD_S4_R12, CARD_S4_R13, CARD_S4_R14,
	        CARD_S2_R2, CARD_S2_R3, CARD_S2_R4, CARD_S2_R5, CARD_S2_R6,
	        CARD_S2_R7, CARD_S2_R8, CARD_S2_R9, CARD_S2_R10,
	        CARD_S2_R11, CARD_S2_R12, CARD_S2_R13, CARD_S2_R14,
	        CARD_S1_R2, CARD_S1_R3, CARD_S1_R4, CARD_S1_R5, CARD_S1_R6,
	    	CARD_S1_R7, CARD_S1_R8, CARD_S1_R9, CARD_S1_R10,
	        CARD_S1_R11, CARD_S1_R12, CARD_S1_R13, CARD_S1_R14

  }; 

  /**
   * Game states run 1 to 5, with -1 for none.
   */
  public static int STATE_IDLE = 1;
  public static int STATE_BIDDING = 2;
  public static int STATE_PLAYING = 3;
  public static int STATE_FINISHED = 4;
  public static int STATE_CLOSED = 5;
  public static int STATE_NONE = -1;

  /**
   * The SEAT_IDX_ and SEAT_ names duplicate the same numbers 0 to 5, with -1 for no seat.
   */
  public static int SEAT_IDX_0 = 0;
  public static int SEAT_IDX_1 = 1;
  public static int SEAT_IDX_2 = 2;
  public static int SEAT_IDX_4 = 4;
  public static int SEAT_IDX_3 = 3;
  public static int SEAT_IDX_5 = 5;
  public static int SEAT_NONE = -1;
  public static int SEAT_ZERO = 0;
  public static int SEAT_TWO = 2;
  public static int SEAT_FOUR = 4;
  public static int SEAT_ONE = 1;
  public static int SEAT_FIVE = 5;
  public static int SEAT_THREE = 3;

  /**
   * SEAT_ORDER_DOWN visits 0, 2, 1, 3 and SEAT_ORDER_UP visits 0, 1, 2, 3, so the two differ only
   * by swapping the middle pair.
   */
  public static int[] SEAT_ORDER_DOWN = new int[] { SEAT_ZERO, SEAT_TWO, SEAT_ONE, SEAT_THREE };
  public static int[] SEAT_ORDER_UP = new int[] { SEAT_IDX_0, SEAT_IDX_1, SEAT_IDX_2, SEAT_IDX_3 };
}
