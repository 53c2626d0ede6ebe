/*
 * Gift id, count and name, sent to the game inside ActionSendGift by sendGiftAction.
 */
package com.lorvelix.game.data;

public class GiftInfo{
        public int gift_id;
        public int gift_count;
        public String gift_name;
}
