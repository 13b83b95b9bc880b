/*
 * Exercises DoudizhuTable's rules directly on its fields, with no server. shape and facing build
 * tables from face lists made by CardsTest.hand; each test sets the fields a step reads, calls
 * that step and checks the fields it writes. Hand shapes and beating plays go through isBetterPlay
 * and hints through computeHints and plans. The remaining tests cover bids, scoring with its
 * multiplier and spring cases, seat mapping with the deal, and playCards with bombs and passes.
 */
package com.valsaren.game.ddz3;

import static com.valsaren.game.ddz3.CardsTest.hand;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import tvgame.core.GameMessage;

/** The rules a round rests on: hand analysis, beating a play, hints, bids, scores, seats. */
public class DoudizhuTableTest {

	/** {comboTable row, length, mainRank} of a hand, or null when it is no play. */
	static int[] shape(int... faces) {
		CardHand r = new CardHand();
		// With no play in seatHands to beat, isBetterPlay here only decides whether the cards form
		// a play at all, and it fills r with the analysis.
		if (!new DoudizhuTable((byte) 0, false).isBetterPlay(hand(faces), r)) {
			return null;
		}
		// r.kind must equal the card count, so every shape check also checks the count.
		assertEquals(faces.length, r.kind);
		return new int[] { r.subRank, r.length, r.mainRank };
	}

	/** A table whose last play to beat is the given one, made by the seat before this player. */
	static DoudizhuTable facing(int[] lead, int... mine) {
		DoudizhuTable t = new DoudizhuTable((byte) 0, false);
		t.seatHands[2].addAll(hand(lead));
		t.myHand.addAll(hand(mine));
		// countRanks is run again after addAll, before computeHints reads the hand.
		t.myHand.countRanks();
		t.computeHints();
		return t;
	}

	@Test
	public void analyzesEachShapeOfPlay() {
		// mainRank is the play-order rank of the top main card, where 3 is 1: a single 5 gives 3,
		// the straight 3 to 7 gives 5 from the 7, and 10 to A gives 12 from the A. A bomb reads
		// subRank 0 with length 1, and the rocket has length 2.
		assertArrayEquals(new int[] { 1, 0, 3 }, shape(5));
		assertArrayEquals(new int[] { 2, 0, 7 }, shape(9, 9));
		assertArrayEquals(new int[] { 4, 0, 5 }, shape(7, 3, 7, 7));
		assertArrayEquals(new int[] { 5, 0, 5 }, shape(7, 7, 7, 3, 3));
		assertArrayEquals(new int[] { 6, 0, 5 }, shape(3, 4, 5, 6, 7));
		assertArrayEquals(new int[] { 6, 0, 12 }, shape(10, 11, 12, 13, 1));
		assertArrayEquals(new int[] { 7, 0, 3 }, shape(3, 3, 4, 4, 5, 5));
		assertArrayEquals(new int[] { 8, 0, 2 }, shape(3, 3, 3, 4, 4, 4));
		assertArrayEquals(new int[] { 9, 0, 2 }, shape(3, 3, 3, 4, 4, 4, 9, 9, 6, 6));
		assertArrayEquals(new int[] { 10, 0, 2 }, shape(3, 3, 3, 4, 4, 4, 9, 6));
		assertArrayEquals(new int[] { 11, 0, 3 }, shape(5, 5, 5, 5, 3, 9));
		assertArrayEquals(new int[] { 12, 0, 3 }, shape(5, 5, 5, 5, 3, 3, 9, 9));
		assertArrayEquals(new int[] { 0, 1, 6 }, shape(8, 8, 8, 8));
		assertEquals(2, shape(14, 15)[1]);
		assertEquals(null, shape(11, 12, 13, 1, 2)); // no 2 in a straight
		assertEquals(null, shape(3, 4));
		assertEquals(null, shape(3, 3, 4, 4));
		assertEquals(null, shape(3, 3, 3, 5, 5, 5)); // triples not in a row
	}

	@Test
	public void beatsOnlyTheSameShapeHigherOrABomb() {
		CardHand r = new CardHand();
		DoudizhuTable t = facing(new int[] { 7 });
		assertTrue(t.isBetterPlay(hand(8), r));
		assertFalse(t.isBetterPlay(hand(7), r));
		assertFalse(t.isBetterPlay(hand(9, 9), r));
		t = facing(new int[] { 3, 4, 5, 6, 7 });
		assertTrue(t.isBetterPlay(hand(4, 5, 6, 7, 8), r));
		// A straight of another length does not beat, but any bomb does, even one of 3s.
		assertFalse(t.isBetterPlay(hand(4, 5, 6, 7, 8, 9), r));
		assertTrue(t.isBetterPlay(hand(3, 3, 3, 3), r));
		t = facing(new int[] { 5, 5, 5, 5 });
		assertTrue(t.isBetterPlay(hand(6, 6, 6, 6), r));
		assertFalse(t.isBetterPlay(hand(4, 4, 4, 4), r));
		assertFalse(t.isBetterPlay(hand(2, 2), r));
		// Against a bomb, a pair of 2s loses and the rocket wins.
		assertTrue(t.isBetterPlay(hand(14, 15), r));
	}

	@Test
	public void hintsListEveryBeatingPlayInOrderThenBombsAndRocket() {
		DoudizhuTable t = facing(new int[] { 5, 5 }, 3, 7, 7, 9, 9, 9, 4, 4, 4, 4, 14, 15);
		assertEquals(4, t.plans.size());
		// Expected in order: the pair of 7s (rank 5), a pair taken from the three 9s (rank 7), the
		// bomb of 4s (kind 4, length 1) and the rocket (two cards, length 2, rank not checked).
		int[][] want = { { 2, 0, 5 }, { 2, 0, 7 }, { 4, 1, 2 }, { 2, 2, -1 } };
		for (int i = 0; i < want.length; i++) {
			CardHand p = (CardHand) t.plans.elementAt(i);
			assertEquals(want[i][0], p.kind);
			assertEquals(want[i][1], p.length);
			if (want[i][2] >= 0) {
				assertEquals(want[i][2], p.mainRank);
			}
			// cards[0] of each plan holds its card count, and the card ids follow from cards[1].
			assertEquals(p.kind, p.cards[0]);
		}
		assertEquals(0, t.selectedPlan);
		assertArrayEquals(new int[] { 2, 1, 2 }, new int[] { t.options[0], t.options[1], t.options[2] });

		// nothing to beat: the first hint is the lowest single, and there is no pass
		t = facing(new int[0], 9, 3, 14);
		CardHand first = (CardHand) t.plans.elementAt(0);
		assertEquals(1, first.kind);
		// The hint holds the 3, the lowest of the 9, the 3 and the small joker.
		assertEquals(3, new Card(first.cards[1]).rank);
		assertFalse(t.hasPrevPlay);
	}

	@Test
	public void biddingOffersNoBidAndEveryHigherScore() {
		DoudizhuTable t = new DoudizhuTable((byte) 0, false);
		t.buildBidOptions();
		// With baseScore 0 the array is a count of 4, then no bid (0) and scores 1 to 3; with
		// baseScore 2 only 0 and 3 remain, after a count of 2.
		assertArrayEquals(new int[] { 4, 0, 1, 2, 3 }, t.bidOptions);
		t.baseScore = 2;
		t.buildBidOptions();
		assertArrayEquals(new int[] { 2, 0, 3 }, new int[] { t.bidOptions[0], t.bidOptions[1], t.bidOptions[2] });
	}

	@Test
	public void scoresLandlordAndPeasantsWithAndWithoutSpring() {
		DoudizhuTable t = new DoudizhuTable((byte) 1, false);
		t.landlord = 0; // this player, hand emptied
		t.baseScore = 3;
		t.peasantPlays = 2;
		t.computeScores(false);
		// The landlord wins: each peasant loses baseScore times the multiplier and the landlord
		// gains both losses, so a base of 3 gives 6, -3, -3.
		assertArrayEquals(new int[] { 6, -3, -3 }, t.scoreDelta);
		t.multiplier = 1;
		t.peasantPlays = 0; // spring: the peasants never played
		t.computeScores(false);
		// Spring doubles every amount: 12, -6, -6.
		assertArrayEquals(new int[] { 12, -6, -6 }, t.scoreDelta);
		int[] bySeat = new int[6];
		// exportScores places the deltas by absolute seat; this table is seat 1, so its own 12
		// goes to index 1.
		t.exportScores(bySeat);
		assertArrayEquals(new int[] { -6, 12, -6, 0, 0, 0 }, bySeat);

		t.multiplier = 2; // a bomb was played
		t.landlord = 2;
		t.opponentHands[1].addAll(hand(3));
		t.landlordPlays = 3;
		t.computeScores(false);
		// A peasant still holds a card, so the peasants win: 3 * 2 = 6 each, and the landlord pays
		// -12.
		assertArrayEquals(new int[] { 6, 6, -12 }, t.scoreDelta);
		// Set again before the call so that this case starts from exactly one bomb's doubling.
		t.multiplier = 2;
		t.landlordPlays = 1; // the landlord played only once
		t.computeScores(false);
		assertArrayEquals(new int[] { 12, 12, -24 }, t.scoreDelta);
		t.computeScores(true);
		// Passing true zeroes every delta, whatever the other fields hold.
		assertArrayEquals(new int[] { 0, 0, 0 }, t.scoreDelta);
	}

	@Test
	public void dealsSeventeenEachAndMapsSeatsBothWays() {
		for (byte me = 0; me < 3; me++) {
			DoudizhuTable t = new DoudizhuTable(me, false);
			for (int s = 0; s < 3; s++) {
				// mapSeat and absoluteSeatOf undo each other for every seat, and mapSeat puts this
				// player at 0.
				assertEquals(s, t.absoluteSeatOf(t.mapSeat(s)));
			}
			assertEquals(0, t.mapSeat(me));
			GameMessage deal = new GameMessage();
			deal.body.value = 2; // the first bidder
			for (int id = 1; id <= 54; id++) {
				// Codes of ids 1 to 54 in order, so seat s gets ids s * 17 + 1 to s * 17 + 17, and
				// the last three, 52 to 54, are the bottom cards.
				deal.body.data.addElement(Integer.valueOf(Card.codeOf(id)));
			}
			t.startRound(deal);
			// currentSeat holds a mapped seat, hence mapSeat(2) for the first bidder.
			assertEquals(t.mapSeat(2), t.currentSeat);
			assertEquals(17, t.myHand.size());
			assertEquals(17, t.handSize(1));
			assertEquals(17, t.handSize(2));
			int next = (me + 1) % 3;
			assertTrue(t.myHand.indexOfCard(me * 17 + 1, false) >= 0);
			assertTrue(t.opponentHands[t.mapSeat(next) - 1].indexOfCard(next * 17 + 17, false) >= 0);
			assertEquals(-1, t.opponentHands[t.mapSeat(next) - 1].indexOfCard(me * 17 + 1, false));
			assertArrayEquals(new byte[] { 54, 53, 52 }, t.bottomCards);
			t.landlord = 0;
			// With this player as landlord, applyBottom adds the three bottom cards: 17 + 3 = 20.
			t.applyBottom();
			assertEquals(20, t.myHand.size());
		}
	}

	@Test
	public void playsRemoveCardsAndBombsDoubleTheMultiplier() {
		DoudizhuTable t = new DoudizhuTable((byte) 0, false);
		t.opponentHands[0].addAll(hand(6, 6, 6, 6, 9));
		t.currentSeat = 1;
		Vector bomb = new Vector();
		for (int i = 0; i < 4; i++) {
			// playCards takes card codes, so each card id goes through Card.codeOf.
			bomb.addElement(Integer.valueOf(Card.codeOf(t.opponentHands[0].cardAt(i).cardId)));
		}
		// currentSeat 1 owns opponentHands[0]; four of a kind doubles the multiplier to 2 and
		// counts as a peasant play.
		t.playCards(bomb);
		assertEquals(2, t.multiplier);
		assertEquals(1, t.opponentHands[0].size());
		assertEquals(9, t.opponentHands[0].cardAt(0).rank);
		assertEquals(1, t.peasantPlays);
		t.currentSeat = 2;
		// null plays a pass; two passes in a row leave passStreak at 2 and turnCount at 0.
		t.playCards(null);
		t.currentSeat = 0;
		t.playCards(null);
		assertEquals(2, t.passStreak);
		assertEquals(0, t.turnCount);
	}
}
