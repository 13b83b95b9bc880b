/*
 * Turns a card number from 1 to 54 into suit, rank and ordering keys; 1 to 52 run thirteen per
 * suit starting with the ace, and 53 and 54 are jokers.
 */
package com.valsaren.game.ddz3;

final class Card
{
  int sortKey;
  int suit;
  int rank;
  int displayRank;
  int rankIndex;
  int jokerFlag;
  int suitSortIndex;
  int cardId;
  boolean marked;

  public Card()
  {
  }

  public Card(int cardId)
  {
    setCard(cardId);
  }

  /**
   * Card 1 gives 114, card 14 gives 214, card 53 gives 549 and card 54 gives 550.
   */
  static int codeOf(int cardId)
  {
    int j = (cardId - 1) / 13;
    int k;
    if (cardId < 53)
      k = (cardId - 1) % 13 + 1;
    else {
      k = cardId - 52 + 13;
    }
    if (j < 4)
    {
      if (k == 1) {
        k = 14;
      }
    }
    else {
      k += 49;
      k -= 14;
    }
    int l = j + 1;
    return k + l * 100;
  }

  public final void setCard(int cardId)
  {
    this.cardId = 0;
    if ((cardId <= 0) || (cardId > 54))
    {
      return;
    }

    this.cardId = cardId;
    suit = ((cardId - 1) / 13);

    if (this.cardId < 53)
      rank = ((cardId - 1) % 13 + 1);
    else {
      rank = (cardId - 52 + 13);
    }
    marked = false;

    if (rank > 13) {
      displayRank = rank;
    }
    else {
      // Threes become 1, aces 12 and twos 13, so sortKey puts card 3 at 0, card 2 at 48 and card
      // 54 at 60.
      displayRank = (rank - 2);
      if (displayRank <= 0) {
        displayRank += 13;
      }
    }
    sortKey = ((displayRank - 1) * 4 + suit);

    if (rank > 13)
    {
      rankIndex = (rank - 14);
      suitSortIndex = 0;
      jokerFlag = 1;
    }
    else {
      jokerFlag = 0;
      rankIndex = (rank - 1);
      suitSortIndex = (3 - suit);
    }
  }
}
