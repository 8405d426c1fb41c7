/*
 * Hands out unused message templates. getAndUseMessage runs as one Room transaction and reads up
 * to 100 of the newest unused templates of the given types. It picks one at random, offers it to
 * the caller's MessageConsumer and marks it used only if the consumer accepts it.
 */
package com.dravatix.lovebird.api.harem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Dao
public abstract class MessageTemplateDao {

    /**
     * Receives the picked template; returning true marks it used, and returning false leaves it
     * available to later calls.
     */
    public interface MessageConsumer{
        public boolean gotMessage(MessageTemplate messageTemplate);
    }

    public class MessageUseResult {
        public boolean usedMessage = false;
        public boolean failedToFindMessage = false;
    }


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMessageTemplates(MessageTemplate... messageTemplates);

    @Query("SELECT * FROM message_templates WHERE id = :ID")
    public abstract MessageTemplate getTemplateByID(String ID);


    /**
     * Room expands `in (:ofTypes)` into one placeholder per array element, so ofTypes lists the
     * accepted `_t` values.
     */
    @Query("SELECT * FROM message_templates WHERE `is_used` = 0  and `_t` in (:ofTypes) ORDER BY `cached_at` DESC LIMIT :limit;")
    public abstract MessageTemplate[] getXUnusedMessagesOfType(int limit, String[] ofTypes);

    @Query("UPDATE message_templates SET `is_used` = 1 WHERE `id` = :ID")
    public abstract void markMessageUsed(String ID);

    @Transaction
    public MessageUseResult getAndUseMessage(String[] ofTypes, MessageConsumer messageConsumer){
        MessageUseResult messageUseResult = new MessageUseResult();
        MessageTemplate[] unusedMessages = getXUnusedMessagesOfType(100, ofTypes);
        // Fewer than two unused templates counts as not found. With exactly one match, the
        // consumer is not called and failedToFindMessage is true.
        if(unusedMessages != null && unusedMessages.length >= 2){
            // Arrays.asList is backed by the array, so the shuffle reorders unusedMessages in
            // place, and element 0 afterwards is a random pick among up to 100.
            List<MessageTemplate> messageList = Arrays.asList(unusedMessages);
            Collections.shuffle(messageList);
            MessageTemplate pickedMessage = messageList.toArray(new MessageTemplate[0])[0];

            // The consumer runs inside the transaction, so the read, the consumer's work and the
            // mark below all belong to that one transaction.
            boolean usedMessage = messageConsumer.gotMessage(pickedMessage);

            if(usedMessage){
                markMessageUsed(pickedMessage._id);
            }
            messageUseResult.failedToFindMessage = false;
            messageUseResult.usedMessage = usedMessage;
        } else{
            messageUseResult.failedToFindMessage = true;
            messageUseResult.usedMessage = false;
        }
        return  messageUseResult;
    }
}
