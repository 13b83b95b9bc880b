/*
 * Holds a hand of Card objects and keeps it ordered for display: arrangeByMode applies the current
 * mode, and advanceMode steps the mode and rearranges at once. rankCounts is a separate per-rank
 * tally that countRanks rebuilds and extractRanks lowers, so it follows the cards only when those
 * calls are made. extractRanks pulls cards of a run of ranks into a caller's id array, and
 * setMarked lets a second list track marked cards. The sorts work on Vector's elementData and
 * elementCount directly, with no bounds checks.
 */
package com.valsaren.game.ddz3;

import java.util.Vector;

/**
 * A Vector of Card objects whose order follows mode: 0 sorts by rank, 1 by suit, 2 by groups.
 */
final class CardList extends Vector {
   /**
    * Read by arrangeByMode; starts at 0 and resetMode puts it back to 0.
    */
   private int mode;
   /**
    * Created on the first arrangeGroups call; within one call it holds CardList groups and then
    * Card jokers, so its element type changes.
    */
   private CardList groups = null;
   /**
    * One counter per index 0..15: countRanks fills it by displayRank, copyFrom copies it, and
    * extractRanks lowers it when removing; package-visible, so other classes read it directly.
    */
   int[] rankCounts = new int[16];

   /**
    * Starts in mode 0 with zeroed rankCounts; groups is left null until needed.
    */
   public CardList() {
   }

   /**
    * Exchange sort, highest displayRank first and higher suit first on ties; O(n²), meant for
    * hand-sized lists.
    */
   private void sortByRank() {
      // Each pass i swaps any later card that ranks higher into slot i, so slot i ends with the
      // highest remaining card. Example: displayRanks 3, 9, 5 become 9, 3, 5 after i = 0 and 9, 5,
      // 3 after i = 1.
      if (!this.isEmpty()) {
         for(int i = 0; i < this.elementCount - 1; ++i) {
            for(int j = i + 1; j < this.elementCount; ++j) {
               Card cardI = (Card)this.elementData[i];
               Card cardJ = (Card)this.elementData[j];
               if (cardI.displayRank < cardJ.displayRank || cardI.displayRank == cardJ.displayRank && cardI.suit < cardJ.suit) {
                  Object temp = this.elementData[i];
                  this.elementData[i] = this.elementData[j];
                  this.elementData[j] = temp;
               }
            }
         }
      }

   }

   /**
    * Same exchange sort as sortByRank with the keys swapped: higher suit first, higher displayRank
    * within a suit; arrangeGroups uses it to order each rank group.
    */
   private void sortBySuit() {
      if (!this.isEmpty()) {
         for(int i = 0; i < this.elementCount - 1; ++i) {
            for(int j = i + 1; j < this.elementCount; ++j) {
               Card cardI = (Card)this.elementData[i];
               Card cardJ = (Card)this.elementData[j];
               if (cardI.suit < cardJ.suit || cardI.suit == cardJ.suit && cardI.displayRank < cardJ.displayRank) {
                  Object temp = this.elementData[i];
                  this.elementData[i] = this.elementData[j];
                  this.elementData[j] = temp;
               }
            }
         }
      }

   }

   /**
    * Matches the argument against cardId; with excludeMarked set, marked cards are skipped.
    * Returns -1 when none match.
    */
   final int indexOfCard(int cardId, boolean excludeMarked) {
      // Linear scan from index 0, so with several cards of the same id the lowest index wins.
      for(int i = 0; i < this.elementCount; ++i) {
         Card card = (Card)this.elementData[i];
         if (card.cardId == cardId && (!excludeMarked || excludeMarked && !card.marked)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Empties the list only; rankCounts and mode keep their values, so countRanks or resetMode must
    * be called separately if those should follow.
    */
   final void clearCards() {
      for(int i = 0; i < this.size(); ++i) {
         this.elementData[i] = null;
      }

      this.removeAllElements();
   }

   /**
    * Cycles 0 -> 2 -> 0, then rearranges at once.
    */
   final void advanceMode(int jokerPairs) {
      // Worked cycle: 0 becomes 1 and is bumped to 2; 2 becomes 3 and wraps to 0. jokerPairs is
      // only passed on to arrangeByMode.
      ++this.mode;
      // mode 1 (suit order) is skipped when cycling
      if (this.mode == 1) {
         ++this.mode;
      }

      if (this.mode > 2) {
         this.mode = 0;
      }

      this.arrangeByMode(jokerPairs);
   }

   /**
    * Walks rangeLen ranks down from startRank and takes up to count cards of each. out[0] holds
    * the running total and card ids go to out[1..], so out must have room for every card taken.
    */
   final void extractRanks(int startRank, int count, int rangeLen, int[] out, boolean remove) {
      // out[0] is never reset here, so a second call appends after the ids already there. Example:
      // startRank 5, rangeLen 3 visits ranks 5, 4, 3; with count 2 up to six ids follow out[0].
      // rangeLen 0 visits nothing.
      for(int rank = startRank; rank >= startRank - rangeLen + 1; --rank) {
         // map play order (3..K, A, 2) back to the card's face value
         int mappedRank;
         // For example, 1 -> 3, 11 -> 13 (K), 12 -> 1 (A), 13 -> 2.
         if (rank <= 13) {
            mappedRank = rank + 2;
            if (mappedRank > 13) {
               mappedRank -= 13;
            }
         } else {
            // Ranks above 13 are compared with card.rank unmapped.
            mappedRank = rank;
         }

         if (remove) {
            // Drops by the full count even if fewer cards of that rank are in the hand.
            this.rankCounts[rank] -= count;
         }

         // Each rank restarts the scan from the current end of the list, which may be shorter
         // after earlier removals.
         int idx = this.size() - 1;

         int found;
         Card card;
         // Scans from the end so removeElementAt leaves the unvisited lower indices in place.
         for(found = 0; idx >= 0; --idx) {
            card = (Card)this.elementAt(idx);
            // Matches on card.rank, the face value, while rankCounts is indexed by the unmapped
            // play-order rank.
            if (card.rank == mappedRank) {
               ++found;
               ++out[0];
               out[out[0]] = card.cardId;
               if (remove) {
                  this.removeElementAt(idx);
               }

               // Stops after count cards; with fewer of that rank in hand the scan runs to index 0
               // and found stays below count.
               if (found == count) {
                  break;
               }
            }
         }
      }

   }

   /**
    * Keeps membership in step with the flag: a marked card is added if absent, and an unmarked one
    * is removed.
    */
   final void setMarked(Card card, boolean marked) {
      // A null card is ignored. Marking a card already present adds nothing, so this method never
      // puts a card in twice.
      if (card != null) {
         card.marked = marked;
         int indexOf = this.indexOf(card);
         if (indexOf == -1 && marked) {
            this.addElement(card);
         }

         if (indexOf >= 0 && !marked) {
            this.removeElementAt(indexOf);
         }
      }

   }

   /**
    * The same Card objects end up in both hands, so marking a card shows in both.
    */
   final void copyFrom(CardList other) {
      // A null source leaves this list as it was; mode and groups are not copied, only the cards
      // and all 16 counters.
      if (other != null) {
         this.removeAllElements();

         int i;
         for(i = 0; i < other.size(); ++i) {
            this.addElement(other.elementAt(i));
         }

         for(i = 0; i < other.rankCounts.length; ++i) {
            this.rankCounts[i] = other.rankCounts[i];
         }
      }

   }

   final Card cardAt(int index) {
      // An out-of-range index gives null, not an exception; arrangeGroups calls cardAt(0) only on
      // groups that always hold at least their seed card.
      return index >= 0 && index < this.size() ? (Card)this.elementData[index] : null;
   }

   /**
    * Does not rearrange; the new mode shows on the next arrangeByMode or advanceMode.
    */
   final void resetMode() {
      this.mode = 0;
   }

   /**
    * Every displayRank must be below 16, the length of rankCounts.
    */
   final void countRanks() {
      // Zeroes every counter first, so the tally is rebuilt from scratch. Example: displayRanks 3,
      // 3, 15 leave rankCounts[3] = 2 and rankCounts[15] = 1.
      int i;
      for(i = 0; i < this.rankCounts.length; ++i) {
         this.rankCounts[i] = 0;
      }

      for(i = 0; i < this.size(); ++i) {
         ++this.rankCounts[((Card)this.elementAt(i)).displayRank];
      }

   }

   /**
    * Removes only the first card with that id, marked or not, and leaves rankCounts unchanged.
    */
   final boolean removeCard(int cardId) {
      boolean removed = false;
      int index = this.indexOfCard(cardId, false);
      if (index != -1) {
         this.removeElementAt(index);
         removed = true;
      }

      return removed;
   }

   /**
    * Builds groups of equal rank, orders them, and moves the cards back in that order. The groups
    * field is only a scratch list and is emptied before returning.
    */
   final void arrangeGroups(int jokerPairs) {
      // An empty list returns at once, before groups is created.
      if (!this.isEmpty()) {
         if (this.groups == null) {
            this.groups = new CardList();
         }

         int k;
         // Each pass seeds a group with the last card and pulls out every card of the same rank,
         // so the loop ends once every card sits in some group.
         while(!this.isEmpty()) {
            CardList group = new CardList();
            Card first = (Card)this.elementData[this.elementCount - 1];
            group.addElement(first);
            this.removeElementAt(this.elementCount - 1);

            // Walks backward so removing at k does not skip a card.
            for(k = this.elementCount - 1; k >= 0; --k) {
               Card other = (Card)this.elementData[k];
               if (other.rank == first.rank) {
                  group.addElement(other);
                  this.removeElementAt(k);
               }
            }

            group.sortBySuit();
            this.groups.addElement(group);
         }

         // larger groups first, then by higher rank
         int a;
         int b;
         // Example: a pair of 9s, three 5s and a single K end as three 5s, the 9s, then the K,
         // since size is compared before displayRank.
         for(a = 0; a < this.groups.elementCount - 1; ++a) {
            for(b = a + 1; b < this.groups.elementCount; ++b) {
               CardList groupA = (CardList)this.groups.elementData[a];
               CardList groupB = (CardList)this.groups.elementData[b];
               if (groupA.elementCount < groupB.elementCount || groupA.elementCount == groupB.elementCount && groupA.cardAt(0).displayRank < groupB.cardAt(0).displayRank) {
                  Object temp = this.groups.elementData[a];
                  this.groups.elementData[a] = this.groups.elementData[b];
                  this.groups.elementData[b] = temp;
               }
            }
         }

         // Refills the emptied list group by group, then empties each group so the cards remain
         // only in this list.
         for(a = 0; a < this.groups.elementCount; ++a) {
            CardList g = (CardList)this.groups.elementData[a];

            for(b = 0; b < g.elementCount; ++b) {
               this.addElement(g.elementData[b]);
            }

            g.removeAllElements();
         }

         this.groups.removeAllElements();
         // Counts jokers in the new order; their positions are fixed below.
         int jokerCount = 0;

         for(k = 0; k < this.size(); ++k) {
            // Cards with id 53 or above count as jokers.
            if (this.cardAt(k).cardId >= 53) {
               ++jokerCount;
            }
         }

         // with all jokers in hand, move them to the front
         if (jokerCount == jokerPairs * 2) {
            // Example: jokerPairs 1 moves jokers only when exactly two are present; with
            // jokerPairs 0 and no jokers the test passes but nothing is moved.
            for(k = this.size() - 1; k >= 0; --k) {
               Card card = this.cardAt(k);
               if (card.cardId >= 53) {
                  this.groups.addElement(card);
                  this.removeElementAt(k);
               }
            }

            // Puts the joker with the higher displayRank first in the scratch list.
            this.groups.sortByRank();

            // Inserts at 0 from the back so the jokers keep their rank order at the front.
            for(k = this.groups.size() - 1; k >= 0; --k) {
               this.insertElementAt(this.groups.cardAt(k), 0);
            }

            // Leaves the scratch list empty for the next call.
            this.groups.removeAllElements();
         }

      }
   }

   /**
    * The single place the order is applied; an empty list is left alone and jokerPairs matters
    * only in mode 2.
    */
   final void arrangeByMode(int jokerPairs) {
      if (!this.isEmpty()) {
         switch(this.mode) {
         case 0:
            this.sortByRank();
            break;
         case 1:
            this.sortBySuit();
            break;
         case 2:
            this.arrangeGroups(jokerPairs);
         }

      }
   }
}
