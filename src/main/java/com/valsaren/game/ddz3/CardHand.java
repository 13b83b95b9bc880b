/*
 * Holds one card combination (its kind, ranks and length) with a count-prefixed card list;
 * copyFrom overwrites all of it from a non-null hand.
 */
package com.valsaren.game.ddz3;

final class CardHand
{
  int kind;
  int mainRank;
  int subRank;
  int length;
  int[] cards = new int[30];// cards[0] holds the number of entries that follow

  final void copyFrom(CardHand other) {
    if (other != null)
    {
      kind = other.kind;
      mainRank = other.mainRank;
      subRank = other.subRank;
      length = other.length;
      cards[0] = other.cards[0];

      for (int j = 0; j <= other.cards[0]; j++) {
        cards[j] = other.cards[j];
      }
    }
  }
}
