/*
 * Tracks one three-seat card table from the local player's side: the deal, turns, plays, bids,
 * bottom cards, scores and play hints. Seats are kept relative to the local player, who is always
 * 0, and are converted to and from wire seats through seatOffset, mirrorSeat, mapSeat and
 * absoluteSeatOf. Incoming Vectors of integer codes become card ids through cardIdOf, and matching
 * load/save pairs write them back with Card.codeOf in the same layout. playCards records each turn
 * and classifies it with analyzeHand against comboTable. computeHints then reads the piles to find
 * the play to beat, tests the selection with isBetterPlay and collects every stronger play from
 * myHand into plans. rankCounts must be current (countRanks) before any classifier runs.
 */
package com.valsaren.game.ddz3;

import java.util.Vector;
import tvgame.core.GameManager;
import tvgame.core.GameMessage;

final class DoudizhuTable {
    boolean selectionPlayable;
    boolean hasPrevPlay;
    boolean hasHints;
    /**
     * Incremented by every playCards call that has a current seat, and zeroed by the second pass
     * in a row.
     */
    int turnCount;
    /**
     * Relative seat whose turn it is. reset sets it to -1, which makes playCards do nothing until
     * startRound or advanceTurn sets a seat.
     */
    byte currentSeat;
    short playCount;
    int roundNo;
    byte passStreak;
    byte bidCount;
    byte baseScore;
    byte leadSeat;
    /**
     * mirrorSeat of the local absolute seat. toRelativeSeat subtracts it and absoluteSeat adds it
     * back, both modulo 3.
     */
    byte seatOffset;
    /**
     * Relative seat of the landlord, or -1 when unset. startRound presets it to the first seat to
     * act.
     */
    byte landlord;
    /**
     * Starts at 1. It doubles for each bomb or rocket played (length above 0), and computeScores
     * may double it again for a one-sided round.
     */
    short multiplier;
    /**
     * Holds three card ids. A 0 in slot 0 marks them as unknown, and saveBottomCards then writes a
     * count of 0.
     */
    byte[] bottomCards;
    /**
     * Cards left for relative seats 1 and 2. Slot 0 is only ever zeroed by reset.
     */
    int[] handCounts;
    /**
     * Slot 0 holds the entry count and slots 1 to 4 hold the offered bids.
     */
    int[] bidOptions;
    int[] options;
    /**
     * Non-pass plays by the landlord and by the other two seats. computeScores reads them to
     * decide whether the multiplier doubles.
     */
    int landlordPlays;
    int peasantPlays;
    boolean bottomRevealed;
    boolean betMode;
    CardList[] discardPiles;
    /**
     * Number of copies of each card. It sizes the rocket and bomb searches and decides how many
     * comboTable rows analyzeHand tries.
     */
    int deckCopies;
    int cardsPerSeat;
    /**
     * Classification of the pile to beat, filled by computeHints. Kind 0 means the table is open.
     */
    private CardHand lastPlay;
    /**
     * Moving search position for computeHints. Each play found overwrites it, so the next search
     * starts above that play.
     */
    private CardHand candidatePlay;
    private CardHand playResult;
    private CardList leadCards;

    int selectedPlan;

    CardList selectedCards;

    /**
     * Classification of selectedCards from the last isBetterPlay call. isTripleWithKicker reads
     * its subRank.
     */
    CardHand scratchPlay;

    /**
     * CardHand copies in search order, each one beating the plan before it.
     */
    Vector plans;
    CardList myHand;
    /**
     * The latest play of each relative seat. playCards empties the current seat's list before
     * refilling it, so an empty list means that seat passed or has not played.
     */
    CardList[] seatHands;
    /**
     * Cards of relative seats 1 and 2, indexed by seat minus 1.
     */
    CardList[] opponentHands;
    /**
     * Score change for each relative seat, set by computeScores. exportScores maps it to absolute
     * seats.
     */
    int[] scoreDelta;
    int[] seatBids;

    boolean isServer;
    byte mySeat;

    /**
     * Each row: group size, group count (negative means a chain of at least that many groups),
     * kicker size, kicker count (0 means one kicker per group).
     */
    private static final int[][] comboTable;

    static {
        // The row index is the combo type stored in CardHand.subRank. For example, row 6
        // {1,-5,0,0} is a run of at least five single cards, and row 11 {4,1,1,2} is one four-card
        // group plus two single kickers.
        comboTable = new int[][]{{0, 0, 0, 0}, {1, 1, 0, 0}, {2, 1, 0, 0}, {3, 1, 0, 0},
                {3, 1, 1, 1}, {3, 1, 2, 1}, {1, -5, 0, 0}, {2, -3, 0, 0},
                {3, -2, 0, 0}, {3, -2, 2, 0}, {3, -2, 1, 0},
                {4, 1, 1, 2}, {4, 1, 2, 2},};
    }

    /**
     * Sets one-deck defaults with 17 cards per seat and derives seatOffset from mySeat, so seat
     * conversions work before setMySeat is called. The per-seat lists are created only here and
     * afterwards are only cleared.
     */
    public DoudizhuTable(byte mySeat, boolean isServer) {
        this.lastPlay = new CardHand();
        this.candidatePlay = new CardHand();
        this.playResult = new CardHand();
        this.leadCards = new CardList();
        this.selectedPlan = -1;
        this.selectedCards = new CardList();
        this.scratchPlay = new CardHand();
        this.plans = new Vector();
        this.myHand = new CardList();
        this.seatHands = new CardList[3];
        this.opponentHands = new CardList[2];
        this.scoreDelta = new int[3];
        this.bidOptions = new int[5];
        this.landlord = -1;
        this.multiplier = 1;
        this.bottomCards = new byte[3];
        this.seatBids = new int[]{-1, -1, -1};
        this.handCounts = new int[3];
        this.options = new int[4];
        this.landlordPlays = 0;
        this.peasantPlays = 0;
        this.bottomRevealed = false;
        this.betMode = false;
        this.discardPiles = new CardList[3];
        this.deckCopies = 1;
        this.cardsPerSeat = 17;
        this.isServer = isServer;

        this.mySeat = mySeat;
        this.seatOffset = (byte) mirrorSeat(mySeat);
        this.myHand.resetMode();
        int i;
        for (i = 0; i < this.seatHands.length; i++) {
            this.seatHands[i] = new CardList();
        }
        for (i = 0; i < this.opponentHands.length; i++) {
            this.opponentHands[i] = new CardList();
        }
        for (i = 0; i < this.discardPiles.length; i++) {
            this.discardPiles[i] = new CardList();
        }
    }

    /**
     * Matches ranks 14 and 15 when each holds exactly deckCopies cards. With exactMatch the hand
     * must hold nothing else, so its size must be deckCopies*2. On success both ranks go through
     * extractRanks into extracted, whose slot 0 is zeroed first, and result gets length 2 and kind
     * deckCopies*2. That is the highest length isBetterPlay compares. mainRank and subRank are
     * left untouched.
     */
    private boolean takeRocket(CardList hand,
                               CardHand result,
                               int[] extracted,
                               boolean exactMatch) {
        boolean bo = false;
        extracted[0] = 0;
        if ((!exactMatch
                || hand.size() == this.deckCopies * 2)
                && hand.rankCounts[14] == this.deckCopies && hand.rankCounts[15] == this.deckCopies) {
            hand.extractRanks(15, this.deckCopies, 1, extracted, false);
            hand.extractRanks(14, this.deckCopies, 1, extracted,
                    false);
            result.length = 2;
            result.kind = (this.deckCopies * 2);
            bo = true;
        }
        return bo;
    }

    /**
     * Finds a main run above result[0], then subCount kicker groups of subSize cards, each
     * searched from kickerRank 0. With exactMatch the hand size must equal the main cards plus the
     * kicker cards; for row 10 with two groups that is 3*2 + 1*2 = 8. The searches use extractAll
     * true on newHand, a copy, so whatever extraction changes lands on the copy. A failed kicker
     * zeroes extracted[0] and returns false, but result[0] still holds the main run's top rank.
     */
    private static boolean takeChain(CardList hand,
                                     int[] result,
                                     int groupSize,
                                     int groupCount,
                                     int[] extracted,
                                     int subSize, int subCount,
                                     boolean exactMatch) {
        boolean bo = true;
        if (exactMatch
                && hand.size() != groupSize * groupCount
                + subSize * subCount) {
            bo = false;
        } else {
            extracted[0] = 0;
            CardList newHand = new CardList();
            newHand.copyFrom(hand);
            bo = takeGroup(newHand, result, groupSize, groupCount, extracted, true, false, false);
            if (bo) {
                int[] kickerRank = new int[1];
                for (int i = 1; i <= subCount; i++) {
                    kickerRank[0] = 0;
                    bo = takeGroup(newHand, kickerRank, subSize, 1, extracted, true, false, true);
                    if (!bo) {
                        extracted[0] = 0;
                        break;
                    }
                }
            }
        }
        return bo;
    }

    /**
     * Looks for groupCount consecutive ranks, each with at least groupSize cards, whose top rank
     * is above result[0]. On success result[0] becomes that top rank and the run is passed to
     * extractRanks. Runs of more than one group stop at rank 12, while a single group may reach
     * rank 15. exactSize rejects any hand whose size is not groupSize*groupCount.
     */
    private static boolean takeGroup(CardList hand,
                                     int[] result,
                                     int groupSize,
                                     int groupCount,
                                     int[] extracted,
                                     boolean extractAll,
                                     boolean exactSize,
                                     boolean exactMatch) {
        boolean bo = false;
        if (exactSize
                && hand.size() != groupSize * groupCount) {
        } else {
            int lastRank;
            if (groupCount > 1) {
                lastRank = 12;
            } else {
                lastRank = 15;
            }
            int startRank = result[0] + 1;
            // Raising the start to groupCount keeps the lowest rank of the run at 1 or above. With
            // groupCount 5 and result[0] 0, the first check covers ranks 5 down to 1.
            if (startRank < groupCount) {
                startRank = groupCount;
            }
            // With exactMatch, ranks holding exactly groupSize cards are tried across the whole
            // range first. If none fits, the at-least search below runs from the same start, so
            // exactMatch only sets a preference.
            if (exactMatch) {
                bo = false;
                for (int topRank = startRank; topRank <= lastRank; topRank++) {
                    bo = false;
                    for (int rank = topRank; rank >= topRank - groupCount + 1; rank--) {
                        if (hand.rankCounts[rank] == groupSize) {
                            bo = true;
                        } else {
                            bo = false;
                        }
                        if (!bo) {
                            break;
                        }
                    }
                    if (bo) {
                        result[0] = topRank;
                        hand.extractRanks(result[0], groupSize, groupCount, extracted,
                                extractAll);
                        return bo;
                    }
                }
            } else {
                bo = false;
            }
            for (; startRank <= lastRank; startRank++) {
                bo = false;
                for (int rank = startRank; rank >= startRank - groupCount + 1; rank--) {
                    if (hand.rankCounts[rank] >= groupSize) {
                        bo = true;
                    } else {
                        bo = false;
                    }
                    if (!bo) {
                        break;
                    }
                }
                if (bo) {
                    result[0] = startRank;
                    hand.extractRanks(result[0], groupSize, groupCount, extracted,
                            extractAll);
                    break;
                }
            }
        }
        return bo;
    }

    /**
     * Classifies a whole card list into result, and its rankCounts must be current. When something
     * fits, kind is the card count: length 2 is a rocket, length 1 is one rank of four or more
     * cards, and length 0 is an ordinary combo with its row in subRank and top rank in mainRank.
     * When nothing fits, kind stays 0.
     */
    private void analyzeHand(CardList hand, CardHand result) {
        int i;
        result.kind = 0;
        result.mainRank = 0;
        result.subRank = 0;
        if (hand.size() != 0) {
            // exactMatch lets the rocket match only a hand made of those cards alone.
            if (!takeRocket(hand, result, result.cards, true)) {
                int[] resultRank = new int[1];
                // A hand of four or more cards of a single rank. groupSize is the whole hand size
                // with exactSize, so five cards of rank 9 give kind 5 and mainRank 9.
                if (hand.size() >= 4) {
                    resultRank[0] = result.mainRank;
                    boolean bo = takeGroup(hand, resultRank, hand.size(), 1, result.cards,
                            false, true, false);
                    if (bo) {
                        result.mainRank = resultRank[0];
                        result.length = 1;
                        result.kind = hand.size();
                        result.subRank = 0;
                        return;
                    }
                }
                // Special shapes holding one card each of ranks 14 and 15. Four cards need any two
                // others; six cards need exactly two pairs among ranks 1 to 13. Both shapes store
                // length 0 and mainRank 14, with subRank still 0.
                if ((hand.size() == 4 || hand.size() == 6)
                        && hand.rankCounts[14] == 1 && hand.rankCounts[15] == 1) {
                    if (hand.size() == 4) {
                        hand.extractRanks(15, deckCopies, 1, result.cards, false);
                        hand.extractRanks(14, deckCopies, 1, result.cards, false);
                        for (i = 13; i > 0; i--) {
                            if (hand.rankCounts[i] == 2) {
                                hand.extractRanks(i, deckCopies, 1, result.cards, false);
                                hand.extractRanks(i, deckCopies, 1, result.cards, false);
                                break;
                            }
                            if (hand.rankCounts[i] == 1) {
                                hand.extractRanks(i, deckCopies, 1, result.cards, false);
                            }
                        }
                        result.length = 0;
                        result.kind = hand.size();
                        result.mainRank = 14;
                        return;
                    }
                    int p = 0;
                    for (i = 1; i < 14; i++) {
                        if (hand.rankCounts[i] == 2) {
                            p++;
                        }
                    }
                    if (p == 2) {
                        result.length = 0;
                        result.kind = hand.size();
                        result.mainRank = 14;
                        hand.extractRanks(15, deckCopies, 1, result.cards, false);
                        hand.extractRanks(14, deckCopies, 1, result.cards, false);
                        for (i = 13; i > 0; i--) {
                            if (hand.rankCounts[i] == 2) {
                                hand.extractRanks(i, deckCopies, 1, result.cards, false);
                                hand.extractRanks(i, deckCopies, 1, result.cards, false);
                            }
                        }
                        return;
                    }
                }
                // Otherwise each row is tried in order and the first fit wins, leaving its row
                // index in subRank; with two decks rows 11 and 12 are not tried. A chain row takes
                // its group count from the size: 9 cards on row 6 give 9 / (1 + 0) = 9 groups, and
                // 8 cards on row 10 give 8 / (3 + 1) = 2, which meets the minimum of 2.
                for (int k = 1, nKinds = deckCopies == 2 ? 10 : 12; k <= nKinds; k++) {
                    result.subRank = k;
                    int count = comboTable[result.subRank][1];
                    int groupCount = comboTable[result.subRank][1];
                    boolean bo = false;
                    if (count < 0) {
                        groupCount = hand.size()
                                / (comboTable[result.subRank][0] + comboTable[result.subRank][2]);
                        if (groupCount < -count) {
                            continue;
                        }
                    }
                    int[] startRank = new int[1];
                    // Rows without kickers use exactSize, so every card must belong to the run.
                    // Rows with kickers go through takeChain with exactMatch, where a kicker count
                    // of 0 means one kicker per group.
                    if (comboTable[result.subRank][2] == 0) {
                        startRank[0] = result.mainRank;
                        bo = takeGroup(hand, startRank, comboTable[result.subRank][0], groupCount,
                                result.cards, false, true, false);
                        result.mainRank = startRank[0];
                    } else {
                        int kickerCount = comboTable[result.subRank][3];
                        if (kickerCount == 0) {
                            kickerCount = groupCount;
                        }
                        startRank[0] = result.mainRank;
                        bo = takeChain(hand, startRank, comboTable[result.subRank][0], groupCount,
                                result.cards, comboTable[result.subRank][2], kickerCount, true);
                        result.mainRank = startRank[0];
                    }
                    if (bo) {
                        result.length = 0;
                        result.kind = hand.size();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns a wire code into a card id. The hundreds digit minus 1 picks a block. For blocks 0 to
     * 3, the last two digits, with 14 folded to 1, are offset by 13 per block; higher blocks add
     * 4. So 214 gives 14, and 312 gives 12 + 26 = 38.
     */
    public static int cardIdOf(int id) {
        int val = id / 100 - 1;
        id %= 100;
        if (val < 4) {
            if (id == 14) {
                id = 1;
            }
            id += val * 13;
        } else {
            id += 4;
        }
        return id;
    }

    /**
     * Swaps 1 and 2 and leaves every other value unchanged, so applying it twice returns the
     * input.
     */
    private static int mirrorSeat(int seat) {
        if (seat > 0 && seat <= 2) {
            seat = 3 - seat;
        }
        return seat;
    }

    /**
     * Inverse of toRelativeSeat: with seatOffset 2, relative seat 2 gives (2 + 2) % 3 = 1.
     */
    final int absoluteSeat(int relativeSeat) {
        return (this.seatOffset + relativeSeat) % 3;
    }

    /**
     * Toggles the mark on a card of myHand. An index past the end is clamped to the last card; a
     * negative index or a null card returns 0. Action 19 on a marked card returns 3 and action 20
     * on an unmarked card returns 1, both without any change. Every other case flips the mark
     * through selectedCards.setMarked and returns 2.
     */
    final int applyAction(int cardIndex, int action) {
        int ret = 0;
        if (cardIndex >= 0) {
            if (cardIndex >= this.myHand.size()) {
                cardIndex = this.myHand.size() - 1;
            }
            Card card = this.myHand.cardAt(cardIndex);
            if (card != null) {
                if (card.marked && action == 19) {
                    ret = 3;
                } else if (!card.marked && action == 20) {
                    ret = 1;
                } else {
                    this.selectedCards.setMarked(card, !card.marked);
                    ret = 2;
                }
            }
        }
        return ret;
    }

    /**
     * Reads one block per wire seat 0 to 3 starting at startIndex, except wire seat 3, which has
     * no block. Each block is a count followed by that many codes, appended to the matching
     * seatHands list, and every non-empty pile is counted and grouped. Returns the index after the
     * last value read so the caller can keep parsing. saveSeatHands writes the same layout.
     */
    final int loadSeatHands(Vector cards, int startIndex) {
        int idx = startIndex;
        for (int seat = 0; seat < 4; seat++) {
            int mappedSeat = this.mapSeat(seat);
            if (mappedSeat != 3) {
                int count = ((Integer) cards.elementAt(idx++)).intValue();
                for (int i = 0; i < count; i++) {
                    this.seatHands[mappedSeat].addElement(
                            new Card(
                                    DoudizhuTable.cardIdOf(
                                            ((Integer) cards.elementAt(idx++)).intValue())));
                }
                if (count > 0) {
                    this.seatHands[mappedSeat].countRanks();
                    this.seatHands[mappedSeat].arrangeGroups(this.deckCopies);
                }
            }
        }
        return idx;
    }

    /**
     * Rebuilds options as a counted list in fixed order: code 1 for a previous play, 0 for a
     * playable selection, 2 for hints. With all three flags true it becomes {3, 1, 0, 2}. The
     * flags must be set first, as computeHints does.
     */
    final void buildOptions() {
        this.options[0] = 0;
        if (this.hasPrevPlay) {
            this.options[0]++;
            this.options[this.options[0]] = 1;
        }
        if (this.selectionPlayable) {
            this.options[0]++;
            this.options[this.options[0]] = 0;
        }
        if (this.hasHints) {
            this.options[0]++;
            this.options[this.options[0]] = 2;
        }
    }

    /**
     * Changes the local seat and recomputes seatOffset. Relative data stored before the call is
     * not remapped.
     */
    final void setMySeat(byte seat) {
        this.isServer = GameManager.getInstance().session.mode == 2;
        this.mySeat = seat;
        this.seatOffset = (byte) mirrorSeat(seat);
    }

    /**
     * With one human the turn moves to the next relative seat, for example (2 + 1) % 3 = 0; from
     * -1 it moves to 0. Otherwise the given absolute seat is converted to a relative seat.
     */
    final void advanceTurn(int seat, boolean isSingleHuman) {
        if (isSingleHuman) {
            this.currentSeat = (byte) ((this.currentSeat + 1) % 3);
        } else {
            this.currentSeat = (byte) this.toRelativeSeat(seat);
        }
    }

    /**
     * The current seat's pile is emptied first, so a null cards Vector (a pass) leaves it empty.
     * computeHints and lastPlayingSeat read that empty pile as a pass. A real play is classified
     * into playResult, doubles the multiplier if it is a bomb or rocket, and is removed from the
     * seat's hand.
     */
    final void playCards(Vector cards) {
        int i;
        if (this.currentSeat >= 0) {
            this.seatHands[this.currentSeat].clearCards();
            this.turnCount++;
            if (cards != null) {
                if (this.currentSeat == this.landlord) {
                    this.landlordPlays++;
                } else {
                    this.peasantPlays++;
                }
                for (i = 0; i < cards.size(); i++) {
                    this.seatHands[this.currentSeat].addElement(
                            new Card(
                                    cardIdOf(
                                            ((Integer) cards.elementAt(i)).intValue())));
                }
                this.seatHands[this.currentSeat].countRanks();
                this.analyzeHand(this.seatHands[this.currentSeat], this.playResult);
                this.multiplier = (short) (this.multiplier * (this.playResult.length > 0 ? 2 : 1));
                this.seatHands[this.currentSeat].arrangeGroups(this.deckCopies);
                this.passStreak = 0;
                if (this.currentSeat == 0) {
                    this.selectedCards.removeAllElements();
                    for (i = 0; i < this.seatHands[this.currentSeat].size(); i++) {
                        this.myHand.removeCard(
                                this.seatHands[this.currentSeat].cardAt(i).cardId);
                    }
                    this.myHand.countRanks();
                } else {
                    this.handCounts[this.currentSeat]
                            -= this.seatHands[this.currentSeat].size();
                    for (i = 0; i < this.seatHands[this.currentSeat].size(); i++) {
                        // Without bottomRevealed each played card is removed by id. With it set,
                        // one card is dropped from the front for each card played, whatever its
                        // id.
                        if (!this.bottomRevealed) {
                            this.opponentHands[this.currentSeat - 1]
                                    .removeCard(
                                            this.seatHands[this.currentSeat]
                                                    .cardAt(i).cardId);
                        } else {
                            this.opponentHands[this.currentSeat - 1].removeElementAt(0);
                        }
                    }
                    this.opponentHands[this.currentSeat - 1].countRanks();
                }
            } else {
                // Only the second consecutive pass zeroes turnCount; passStreak itself is cleared
                // only by a real play.
                this.passStreak++;
                if (this.passStreak == 2) {
                    this.turnCount = 0;
                }
            }
        }
    }

    /**
     * body.value is the absolute seat that acts first, and that seat also becomes the provisional
     * landlord. body.data holds cardsPerSeat codes for each absolute seat in seat order, and its
     * last three entries are the bottom cards.
     */
    final void startRound(GameMessage msg) {
        this.bidCount = 0;
        this.roundNo++;
        this.currentSeat = (byte) this.toRelativeSeat(mirrorSeat(msg.body.value));
        this.landlord = this.currentSeat;
        Vector cards = msg.body.data;
        // The bottom cards are read backwards: with 54 entries, indices 53, 52 and 51 fill
        // bottomCards slots 0, 1 and 2.
        for (int i = cards.size() - 1; i >= cards.size() - 3; i--) {
            this.bottomCards[cards.size() - 1 - i] =
                    (byte) cardIdOf(((Integer) cards.elementAt(i)).intValue());
        }
        for (int seat = 0; seat < 3; seat++) {
            CardList hand;
            if (seat == this.mySeat) {
                hand = this.myHand;
            } else {
                hand = this.opponentHands[this.toRelativeSeat(mirrorSeat(seat)) - 1];
            }
            hand.clearCards();
            // With 17 cards per seat, absolute seat 1 takes entries 17 to 33.
            for (int i = this.cardsPerSeat * seat;
                 i < (seat + 1) * this.cardsPerSeat; i++) {
                hand.addElement(
                        new Card(cardIdOf(((Integer) cards.elementAt(i)).intValue())));
            }
        }
        for (int idx = 1; idx < this.handCounts.length; idx++) {
            this.handCounts[idx] = this.cardsPerSeat;
        }
        // Only myHand is sorted and counted here; opponent lists are left uncounted.
        this.myHand.arrangeByMode(this.deckCopies);
        this.myHand.countRanks();
    }

    /**
     * Fills scoreDelta by relative seat; with termFlag every delta stays 0. The landlord's hand is
     * myHand when landlord is 0 or below, and otherwise that opponent's list; if it is empty the
     * landlord won. A landlord win with peasantPlays at 0, or a loss with landlordPlays at most 1,
     * doubles the multiplier. With baseScore 3 and multiplier 2, a landlord win gives the landlord
     * +12 and each other seat -6. Each call can double the multiplier again.
     */
    final void computeScores(boolean termFlag) {
        int i;
        for (i = 0; i < this.scoreDelta.length; i++) {
            this.scoreDelta[i] = 0;
        }
        CardList hand = this.myHand;
        if (this.landlord > 0) {
            hand = this.opponentHands[this.landlord - 1];
        }
        if (!termFlag) {
            if (hand.isEmpty()) {
                if (this.peasantPlays <= 0) {
                    this.multiplier = (short) (this.multiplier * 2);
                }
                for (i = 0; i < 3; i++) {
                    if (this.landlord == i) {
                        this.scoreDelta[i] = (this.baseScore * 2 * this.multiplier);
                    } else {
                        this.scoreDelta[i] = (-this.baseScore * this.multiplier);
                    }
                }
            } else {
                if (this.landlordPlays <= 1) {
                    this.multiplier = (short) (this.multiplier * 2);
                }
                for (i = 0; i < 3; i++) {
                    if (this.landlord == i) {
                        this.scoreDelta[i] = (-2 * this.baseScore * this.multiplier);
                    } else {
                        this.scoreDelta[i] = (this.baseScore * this.multiplier);
                    }
                }
            }
        }
    }

    /**
     * dest is indexed by absolute seat, so it needs at least three slots.
     */
    final void exportScores(int[] dest) {
        for (int i = 0; i < this.scoreDelta.length; i++) {
            dest[this.absoluteSeatOf(i)] = this.scoreDelta[i];
        }
    }

    /**
     * Recounts and classifies hand into result, then compares it with lastPlay. Any valid play
     * beats an open table, and a higher length wins outright. Two length-1 plays compare by kind
     * and then mainRank. Otherwise both must share kind and subRank and the new one needs a higher
     * mainRank. A hand that does not classify (kind 0) never counts as better.
     */
    final boolean isBetterPlay(CardList hand, CardHand result) {
        boolean improved = false;
        hand.countRanks();
        this.analyzeHand(hand, result);
        if (result.kind != 0) {
            if (this.lastPlay.kind == 0) {
                improved = true;
            } else if (result.length > this.lastPlay.length) {
                improved = true;
            } else if (result.length >= this.lastPlay.length) {
                if (result.length == 1) {
                    if (result.kind > this.lastPlay.kind) {
                        return true;
                    }
                    if (result.kind == this.lastPlay.kind
                            && result.mainRank > this.lastPlay.mainRank) {
                        return true;
                    }
                }
                if (result.kind == this.lastPlay.kind
                        && result.subRank == this.lastPlay.subRank
                        && result.mainRank > this.lastPlay.mainRank) {
                    improved = true;
                }
            }
        }
        return improved;
    }

    /**
     * Wraps seat minus seatOffset into 0..2: with seatOffset 2, seat 1 gives -1 + 3 = 2.
     */
    final int toRelativeSeat(int seat) {
        int delta = seat - this.seatOffset;
        if (delta < 0) {
            delta += 3;
        }
        delta %= 3;
        return delta;
    }

    /**
     * A nonzero leading value means three codes follow it. Returns the number of entries consumed,
     * 1 or 4; when the lead is 0, bottomCards is left untouched.
     */
    final int loadBottomCards(Vector bottom) {
        int size = 1;
        if (((Integer) bottom.elementAt(0)).intValue() != 0) {
            for (int i = 0; i < this.bottomCards.length; i++) {
                this.bottomCards[i] = (byte) DoudizhuTable.cardIdOf(
                        ((Integer) bottom.elementAt(i + 1)).intValue());
            }
            size = this.bottomCards.length + 1;
        }
        return size;
    }

    /**
     * Same wire layout as loadSeatHands, but appends to myHand and opponentHands and stores
     * opponent sizes in handCounts. saveHands writes this layout.
     */
    final int loadHands(Vector cards, int startIndex) {
        int idx = startIndex;
        for (int seat = 0; seat < 4; seat++) {
            int mappedSeat = this.mapSeat(seat);
            if (mappedSeat != 3) {
                CardList hand;
                if (mappedSeat == 0) {
                    hand = this.myHand;
                } else {
                    hand = this.opponentHands[mappedSeat - 1];
                }
                int size = ((Integer) cards.elementAt(idx++)).intValue();
                if (mappedSeat > 0) {
                    this.handCounts[mappedSeat] = size;
                }
                for (int i = 0; i < size; i++) {
                    hand.addElement(
                            new Card(
                                    DoudizhuTable.cardIdOf(
                                            ((Integer) cards.elementAt(idx++)).intValue())));
                }
            }
        }
        this.myHand.arrangeByMode(this.deckCopies);
        this.myHand.countRanks();
        return idx;
    }

    /**
     * Seats are scanned 2 and then 1, so the nearest earlier seat with a non-empty pile is the one
     * to beat. If both piles are empty the table is open.
     */
    final void computeHints() {
        int i;

        this.leadCards.removeAllElements();
        this.leadSeat = 0;
        for (i = 2; i > 0; i--) {
            if (this.seatHands[i].size() > 0) {
                this.leadSeat = (byte) i;
                for (int j = 0; j < this.seatHands[i].size(); j++) {
                    this.leadCards.addElement(this.seatHands[i].cardAt(j));
                }
                break;
            }
        }
        if (this.leadSeat == 0) {
            this.lastPlay.kind = 0;
            this.lastPlay.subRank = 0;
        } else {
            this.leadCards.countRanks();
            this.analyzeHand(this.leadCards, this.lastPlay);
        }
        // selectionPlayable holds whether the selection beats lastPlay. hasPrevPlay holds whether a
        // play to beat exists.
        this.selectionPlayable = this.isBetterPlay(this.selectedCards, this.scratchPlay);
        this.hasPrevPlay = this.hasLastPlay();

        for (i = 0; i < this.plans.size(); i++) {
            this.plans.setElementAt(null, i);
        }
        this.plans.removeAllElements();

        // On an open table the search starts from row 1, a single card above rank 0.
        this.candidatePlay.copyFrom(this.lastPlay);
        if (this.candidatePlay.kind == 0) {
            this.candidatePlay.kind = 1;
            this.candidatePlay.length = 0;
            this.candidatePlay.mainRank = 0;
            this.candidatePlay.subRank = 1;
        }
        // Collect every play in the hand that beats the previous one, each step searching past the last found
        while (true) {
            CardList hand = this.myHand;
            CardHand play = this.candidatePlay;
            boolean bo = false;
            int[] groupCards = play.cards;
            groupCards[0] = 0;
            int[] startRank = new int[1];
            // Bombs are searched at their own size above mainRank, then at larger sizes from rank
            // 0, and finally the rocket; nothing follows a rocket. An ordinary play searches its
            // own row above mainRank, then any four-card group, then the rocket. Trace: against a
            // pair of 5s the loop finds each higher pair, then a four-card group, then higher
            // bombs, then the rocket.
            switch (play.length) {
                case 1:
                    int kind = play.kind;
                    while (kind <= this.deckCopies * 4) {
                        if (kind == play.kind) {
                            startRank[0] = play.mainRank;
                        } else {
                            startRank[0] = 0;
                        }
                        if (bo = takeGroup(hand, startRank, kind, 1,
                                groupCards, false, false, false)) {
                            play.mainRank = startRank[0];
                            play.kind = kind;
                            play.subRank = 0;
                            break;
                        }
                        kind++;
                    }
                    if (!bo) {
                        bo = this.takeRocket(hand, play, groupCards, false);
                    }
                    break;
                case 2:
                    bo = false;
                    break;
                default:
                    int count = comboTable[play.subRank][1];
                    int groupCount = comboTable[play.subRank][1];
                    int enoughGroups = 1;
                    if ((count < 0)
                            && (groupCount = play.kind
                            / (comboTable[play.subRank][0] + comboTable[play.subRank][2])) < -count) {
                        enoughGroups = 0;
                    }
                    if (enoughGroups != 0) {
                        if (comboTable[play.subRank][2] == 0) {
                            startRank[0] = play.mainRank;
                            bo = DoudizhuTable.takeGroup(hand, startRank,
                                    comboTable[play.subRank][0], groupCount, groupCards, false, false, false);
                            play.mainRank = startRank[0];
                        } else {
                            int kickerCount = comboTable[play.subRank][3];
                            if (kickerCount == 0) {
                                kickerCount = groupCount;
                            }
                            startRank[0] = play.mainRank;
                            bo = DoudizhuTable.takeChain(hand, startRank,
                                    comboTable[play.subRank][0], groupCount, groupCards,
                                    comboTable[play.subRank][2], kickerCount, false);
                            if (bo) {
                                play.mainRank = startRank[0];
                            }
                        }
                    }
                    if (!bo) {
                        startRank[0] = 0;
                        if (bo = takeGroup(hand, startRank, 4, 1, groupCards,
                                false, false, false)) {
                            play.kind = 4;
                            play.mainRank = startRank[0];
                            play.length = 1;
                            play.subRank = 0;
                        } else {
                            bo = this.takeRocket(hand, play, groupCards, false);
                        }
                    }
                    break;
            }

            // The first failed search ends the loop. The first plan becomes the selection and
            // options are rebuilt.
            if (!bo) {
                if (this.plans.isEmpty()) {
                    this.selectedPlan = -1;
                } else {
                    this.selectedPlan = 0;
                }
                this.hasHints = (this.plans.size() > 0);
                this.buildOptions();
                return;
            }
            // A copy is stored because candidatePlay keeps moving.
            CardHand saved = new CardHand();
            saved.copyFrom(this.candidatePlay);
            this.plans.addElement(saved);
        }
    }

    /**
     * bidOptions[0] counts the entries. Entry 0 is dropped only on the first turn with two decks,
     * when the hand holds two each of ranks 15 and 14, or at least three four-card sets. Then
     * every value from baseScore + 1 to 3 follows, so baseScore 1 adds 2 and 3.
     */
    final void buildBidOptions() {
        boolean mayPass = true;
        this.bidOptions[0] = 0;
        if (this.bidCount == 0) {
            if (this.deckCopies == 2) {
                mayPass = this.myHand.rankCounts[15] != 2
                        || this.myHand.rankCounts[14] != 2;
                if (mayPass) {
                    int bombCount = 0;
                    // Dividing by 4 counts every full set, so eight cards of one rank count as
                    // two.
                    for (int i = 1; i <= 13; i++) {
                        bombCount += this.myHand.rankCounts[i] / 4;
                        if (bombCount >= 3) {
                            break;
                        }
                    }
                    if (bombCount >= 3) {
                        mayPass = false;
                    }
                }
            }
        }
        if (mayPass) {
            this.bidOptions[0]++;
            this.bidOptions[this.bidOptions[0]] = 0;
        }
        // With baseScore 0 and passing allowed, bidOptions becomes {4, 0, 1, 2, 3}, which fills
        // all five slots.
        for (int bid = this.baseScore + 1; bid <= 3; bid++) {
            this.bidOptions[0]++;
            this.bidOptions[this.bidOptions[0]] = bid;
        }
    }

    /**
     * Writes the count that loadBottomCards reads: 3 when slot 0 is positive and 0 otherwise.
     */
    final void saveBottomCards(Vector dest) {
        int size = 0;
        if (this.bottomCards[0] > 0) {
            size = this.bottomCards.length;
        }
        dest.addElement(new Integer(size));
        if (this.bottomCards[0] != 0) {
            for (int i = 0; i < this.bottomCards.length; i++) {
                dest.addElement(new Integer(Card.codeOf(this.bottomCards[i])));
            }
        }
    }

    /**
     * Reads the list size itself, not handCounts.
     */
    final int handSize(int relSeat) {
        return relSeat == 0 ? this.myHand.size() : this.opponentHands[relSeat - 1].size();
    }

    /**
     * Clears per-round state: hands, piles, bids, bottom cards, selection, play counters and the
     * multiplier. roundNo, the seat setup, deckCopies, cardsPerSeat, plans, bottomRevealed and
     * betMode are kept.
     */
    final void reset() {
        this.turnCount = 0;
        int idx = 0;
        this.landlordPlays = 0;
        this.peasantPlays = 0;
        this.bidOptions[0] = 0;
        this.options[0] = 0;
        this.leadSeat = -1;
        this.multiplier = 1;
        this.baseScore = 0;
        this.currentSeat = -1;
        this.bidCount = 0;
        this.playCount = 0;
        this.selectedCards.removeAllElements();
        this.lastPlay.kind = 0;
        this.lastPlay.subRank = 0;
        this.scratchPlay.kind = 0;
        this.scratchPlay.subRank = 0;
        this.passStreak = 0;
        this.myHand.clearCards();
        this.leadCards.removeAllElements();
        for (int i = 0; i < this.seatHands.length; i++) {
            this.seatHands[i].clearCards();
            this.handCounts[i] = 0;
        }
        this.landlord = -1;
        for (int i = 0; i < this.bottomCards.length; i++) {
            this.bottomCards[i] = 0;
        }
        for (int i = 0; i < this.opponentHands.length; i++) {
            this.opponentHands[i].clearCards();
        }
        for (int i = 0; i < this.discardPiles.length; i++) {
            this.discardPiles[i].clearCards();
        }
        while (idx < 3) {
            this.seatBids[idx] = -1;
            ++idx;
        }
    }

    /**
     * Writes a count plus codes for each wire seat 0 to 2, in the order loadSeatHands reads them.
     */
    final void saveSeatHands(Vector dest) {
        for (int seat = 0; seat < 4; seat++) {
            int mappedSeat = this.mapSeat(seat);
            if (mappedSeat != 3) {
                dest.addElement(new Integer(this.seatHands[mappedSeat].size()));
                for (int i = 0; i < this.seatHands[mappedSeat].size(); i++) {
                    dest.addElement(
                            new Integer(
                                    Card.codeOf(
                                            this.seatHands[mappedSeat].cardAt(i).cardId)));
                }
            }
        }
    }

    /**
     * Relative seat 0 always gives mySeat, because seatOffset is mirrorSeat(mySeat) and mirrorSeat
     * undoes itself.
     */
    final int absoluteSeatOf(int relativeSeat) {
        return DoudizhuTable.mirrorSeat(this.absoluteSeat(relativeSeat));
    }

    /**
     * Does nothing on the server.
     */
    final void clearHints() {
        if (!this.isServer) {
            this.selectedCards.removeAllElements();
            for (int i = 0; i < this.myHand.size(); i++) {
                this.myHand.cardAt(i).marked = false;
            }
        }
    }

    /**
     * Writes the layout loadHands reads, including the full contents of both opponent lists.
     */
    final void saveHands(Vector data) {
        for (int seat = 0; seat < 4; seat++) {
            int mappedSeat = this.mapSeat(seat);
            if (mappedSeat != 3) {
                CardList hand;
                if (mappedSeat == 0) {
                    hand = this.myHand;
                } else {
                    hand = this.opponentHands[mappedSeat - 1];
                }
                data.addElement(new Integer(hand.size()));
                for (int i = 0; i < hand.size(); i++) {
                    data.addElement(new Integer(Card.codeOf(hand.cardAt(i).cardId)));
                }
            }
        }
    }


    /**
     * Turns a wire seat into a relative seat, and 3 passes through for the loops to skip. For
     * example, mySeat 1 gives seatOffset 2, and mirrorSeat(1) = 2, minus 2, gives 0.
     */
    final int mapSeat(int seat) {
        if (seat != 3) {
            seat = this.toRelativeSeat(mirrorSeat(seat));
        }
        return seat;
    }


    /**
     * Gives the bottom cards to the landlord.
     */
    final void applyBottom() {
        if (this.landlord >= 0) {
            // An opponent landlord gains 3 in handCounts. myHand is re-sorted only when it
            // received the cards, but it is recounted either way.
            if (this.landlord > 0) {
                this.handCounts[this.landlord] += 3;
                for (int i = 0; i < this.bottomCards.length; i++) {
                    this.opponentHands[this.landlord - 1].addElement(new Card(this.bottomCards[i]));
                }
            } else {
                for (int i = 0; i < this.bottomCards.length; i++) {
                    this.myHand.addElement(new Card(this.bottomCards[i]));
                }
                this.myHand.arrangeByMode(this.deckCopies);
            }
            this.myHand.countRanks();
        }
    }

    /**
     * True only for comboTable rows 9 and 10, judged from scratchPlay. Rows 4 and 5 are excluded
     * because their group count is not negative.
     */
    protected final boolean isTripleWithKicker() {
        return comboTable[this.scratchPlay.subRank][0] == 3
                && comboTable[this.scratchPlay.subRank][1] < 0
                && comboTable[this.scratchPlay.subRank][2] > 0;
    }

    final boolean hasLastPlay() {
        return this.lastPlay.kind > 0;
    }

    /**
     * Steps back from currentSeat at most two seats and stops at the first non-empty pile. If both
     * seats passed, it ends two seats back: from currentSeat 0 it checks seat 2, then seat 1, and
     * returns seat 1. The result is an absolute seat.
     */
    final int lastPlayingSeat() {
        int seat = this.currentSeat;
        for (int i = 0; i < 2; i++) {
            if (--seat < 0) {
                seat = 2;
            }
            if (this.seatHands[seat].size() > 0) break;
        }
        return this.absoluteSeatOf(seat);
    }

    /**
     * True when exactly one of the three lists is empty.
     */
    final boolean isOneHandEmpty() {
        int empties = this.myHand.isEmpty() ? 1 : 0;
        for (int i = 0; i < this.opponentHands.length; i++) {
            empties += this.opponentHands[i].isEmpty() ? 1 : 0;
        }
        return 1 == empties;
    }
}
