/*
 * Creates status records for the current user in three forms: plain text, media from a file path,
 * and a wrapper around an existing TextStatus. Each one takes a new key from the reference for its
 * type number and passes that same number (1 text, 2 media, 3 text-status) to the Status
 * constructor. Each also stamps the current user id and the current time in milliseconds, saves
 * the status through RealmRepository and returns it.
 */
package app.util;

import app.chat.support.ChatRepository;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.utils.MyApp;

import java.util.Date;

import app.status.UserSession;

public class StatusFactory {

    public static Status createImageStatus(String text){
        String uniqueId =   StatusReferences.forType(1).newChild().getKey();
        // Both the encoded text and the raw text go into the status, and the slot between them is
        // left null.
        String textEncrypted  = StatusEncoder.encodeText(text,false);
        Status status = new Status(
                uniqueId
                ,   UserSession.getUid(),
                new Date().getTime(),
                textEncrypted
                ,null
                ,text,
                1);
        ChatRepository.getInstance().saveRealmObject(status);
        return status;
    }

    public static Status createStatusFromTextStatus(TextStatus textStatus){
        String uniqueId =   StatusReferences.forType(3).newChild().getKey();

        Status status = new Status(
                uniqueId
                ,   UserSession.getUid(),
                new Date().getTime()
                ,textStatus
                ,3);

        // Gives the TextStatus the same key as the status that wraps it, before the status is
        // saved.
        textStatus.setStatusId(uniqueId);
        ChatRepository.getInstance().saveRealmObject(status);
        return status;
    }

    public static Status createVideoStatus(String path){
        String uniqueId =   StatusReferences.forType(2).newChild().getKey();
        String pathEncrypted  = StatusEncoder.encodePath(path);
        long videoDuration = VideoUtils.getDuration(MyApp.context(), path);
        Status status = new Status(
                uniqueId
                ,   UserSession.getUid(),
                new Date().getTime(),
                pathEncrypted
                ,null
               ,path, 2,videoDuration);
        ChatRepository.getInstance().saveRealmObject(status);
        return status;
    }
}
