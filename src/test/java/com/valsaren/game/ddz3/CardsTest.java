/*
 * Checks the card model and hand ordering. hand builds a counted CardList from face numbers and
 * faces reads back each card's rank. The two tests use these helpers first for id and code round
 * trips, play-order ranks and sheet cells, then for CardList's arrangement modes and its
 * marked-selection list.
 */
package com.valsaren.game.ddz3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Card ids and codes, and the hand arrangements of CardList. */
public class CardsTest {

	/** Faces 1 (A) to 13 (K), 14 small joker, 15 big joker; equal faces take the next suit. */
	static CardList hand(int... faces) {
		CardList h = new CardList();
		int[] used = new int[16];
		for (int f : faces) {
			// Jokers 14 and 15 become ids 53 and 54; other faces take used[f] * 13 + f, so the
			// first 5 is id 5 and a second 5 is id 18.
			h.addElement(new Card(f >= 14 ? f + 39 : used[f]++ * 13 + f));
		}
		// Called once all cards are in, so the counts cover the whole hand.
		h.countRanks();
		return h;
	}

	static int[] faces(CardList h) {
		int[] f = new int[h.size()];
		for (int i = 0; i < f.length; i++) {
			f[i] = h.cardAt(i).rank;
		}
		return f;
	}

	@Test
	public void cardIdsAndCodesRoundTripAndRankForPlay() {
		for (int id = 1; id <= 54; id++) {
			// Every id from 1 to 54 must come back unchanged after Card.codeOf followed by
			// cardIdOf.
			assertEquals(id, DoudizhuTable.cardIdOf(Card.codeOf(id)));
		}
		assertEquals(114, Card.codeOf(1));
		assertEquals(214, Card.codeOf(14));
		assertEquals(549, Card.codeOf(53));
		assertEquals(550, Card.codeOf(54));
		// play order: 3 lowest, then up to K, A, 2, small joker, big joker
		assertEquals(1, new Card(3).displayRank);
		assertEquals(11, new Card(26).displayRank);
		assertEquals(12, new Card(40).displayRank);
		assertEquals(13, new Card(2).displayRank);
		assertEquals(14, new Card(53).displayRank);
		assertEquals(15, new Card(54).displayRank);
		// the sheet cell: column by face, row by suit; jokers on the second sheet
		Card c = new Card(13 * 2 + 5);
		assertEquals(4, c.rankIndex);
		assertEquals(1, c.suitSortIndex);
		assertEquals(1, new Card(54).jokerFlag);
		// Ids outside 1 to 54 give cardId 0.
		assertEquals(0, new Card(55).cardId);
		assertEquals(0, new Card(0).cardId);
	}

	@Test
	public void arrangesByRankThenGroupsThenBackAndMarksSelection() {
		// Nine cards with both jokers, three 9s and two 5s, so rank order and group order give
		// different results.
		CardList h = hand(3, 5, 9, 14, 9, 5, 9, 15, 2);
		h.resetMode();
		h.arrangeByMode(1);
		assertArrayEquals(new int[] { 15, 14, 2, 9, 9, 9, 5, 5, 3 }, faces(h));
		h.advanceMode(1); // groups: biggest group first, both jokers in front
		assertArrayEquals(new int[] { 15, 14, 9, 9, 9, 5, 5, 2, 3 }, faces(h));
		h.advanceMode(1); // and back to rank order
		assertArrayEquals(new int[] { 15, 14, 2, 9, 9, 9, 5, 5, 3 }, faces(h));

		CardList sel = new CardList();
		Card nine = h.cardAt(3);
		sel.setMarked(nine, true);
		// Marking the same card twice leaves one entry in sel. While the card is marked,
		// indexOfCard with true does not find it in h, and unmarking brings index 3 back.
		sel.setMarked(nine, true);
		assertEquals(1, sel.size());
		assertEquals(true, nine.marked);
		assertEquals(-1, h.indexOfCard(nine.cardId, true));
		sel.setMarked(nine, false);
		assertEquals(0, sel.size());
		assertEquals(3, h.indexOfCard(nine.cardId, true));
	}
}
