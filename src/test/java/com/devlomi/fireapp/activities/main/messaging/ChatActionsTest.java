package com.devlomi.fireapp.activities.main.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.activities.ForwardActivity;
import com.devlomi.fireapp.activities.MediaGalleryActivity;
import com.devlomi.fireapp.activities.UserDetailsActivity;
import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmMessageReply;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.services.AudioService;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.android.gms.tasks.Task;
import com.town.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.chat.support.ChatRepository;
import app.status.UserSession;
import app.util.FileGenerator;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.server.ChatServer;
import io.realm.Realm;

/**
 * The chat screen's own actions: leaving it, forwarding, a gallery video, a voice note, stickers, a
 * received photo's download, a received document's row, a playing voice note, a reply's quote and the chat's media.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {
    private ChatServer server;
    private String peer;
    private static Path phoneStorage;
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        // a fresh app process: no permission request of an earlier test's screen is still open in Dexter
        java.lang.reflect.Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString());
        // the phone's storage stays where it is from one app start to the next, as FileProvider keeps it
        if (phoneStorage == null) phoneStorage = Files.createTempDirectory("phone-storage");
        ShadowEnvironment.setExternalStorageDirectory(phoneStorage);
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new UserSession().saveUserId("me");
        Preferences.setLoggedIn(true);
        peer = friend("Bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String friend(String name) {
        User user = new User();
        user.setUid("u" + UUID.randomUUID().toString().replace("-", ""));
        user.setUserName(name);
        user.setFriend(true);
        user.setStoredInContacts(true);
        user.setPhone("+1555" + name.length());
        ChatRepository.getInstance().saveObject(user);
        return user.getUid();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private Message message(String id, String from, String to, int type, String content) {
        Message message = new Message();
        message.assignMessageId(id);
        message.assignChatId(peer);
        message.assignFromId(from);
        message.assignToId(to);
        message.setType(type);
        message.setContent(content);
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return message;
    }

    private ChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", peer);
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible();
        idle();
        return controller.get();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Message lastSent() {
        return ChatRepository.getInstance().getChatMessages(peer).last();
    }

    /** The other phone's entry in this user's inbox, as its sender writes it. */
    private static void arrive(Message message) {
        Map<String, Object> entry = message.toMap();
        entry.put("messageId", message.getMessageIdValue());
        FirebaseDatabase.getInstance().getReference("userMessages/me/" + message.getMessageIdValue()).setValue(entry);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void leavingTheChatPausesIt() {
        ChatActivity chat = open();
        chat.onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void forwardSendsTheSelectedMessageToEachPickedChat() {
        String ann = friend("Ann");
        String cat = friend("Cat");
        ChatRepository.getInstance().saveObject(message("m1", peer, "me", 3, "see you at 5"));
        ChatActivity chat = open();
        row(chat.findViewById(R.id.recycler_chat), 0).performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_forward);

        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, pick.intent).setup().visible().get();
        RecyclerView chats = picker.findViewById(R.id.rv_forward);
        row(chats, 1).findViewById(R.id.container_layout).performClick();
        row(chats, 2).findViewById(R.id.container_layout).performClick();
        picker.findViewById(R.id.fab_send).performClick();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        for (String uid : new String[]{ann, cat}) {
            Message forwarded = ChatRepository.getInstance().getChatMessages(uid).first();
            assertEquals("see you at 5", forwarded.getContent());
            assertEquals(uid, forwarded.getToId());
        }
    }

    /** The document picker's provider of picked videos (their bytes are registered with the resolver). */
    public static class PickedVideos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A document provider of PDFs named report.pdf whose size, in its size column, is their document id. */
    public static class PickedDocuments extends PickedVideos {
        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"report.pdf", Long.parseLong(uri.getLastPathSegment())});
            return cursor;
        }
    }

    /** Picks the Uri through the attachment menu's entry, whose picker the screen starts with this action. */
    private void pick(ChatActivity chat, int attachment, String action, Uri picked) {
        chat.findViewById(R.id.img_attachment).performClick();
        chat.findViewById(attachment).performClick();
        idle();

        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(action, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    @Test
    public void aDocumentOverTheSizeLimitIsNotSent() {
        Robolectric.setupContentProvider(PickedDocuments.class, "picked.docs");
        ChatActivity chat = open();
        for (String size : new String[]{"50000000", "3000000000"}) {
            ShadowToast.reset();
            pick(chat, R.id.attachment_document, Intent.ACTION_OPEN_DOCUMENT, Uri.parse("content://picked.docs/document/" + size));

            assertEquals(chat.getString(R.string.file_is_too_big), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPickedDocumentIsSentUnderTheNameItsProviderGives() {
        Uri picked = Uri.parse("content://picked.docs/document/4");
        Robolectric.setupContentProvider(PickedDocuments.class, "picked.docs");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{'%', 'P', 'D', 'F'}));
        pick(open(), R.id.attachment_document, Intent.ACTION_OPEN_DOCUMENT, picked);

        Message sent = lastSent();
        assertEquals(13, sent.getType());
        assertEquals("report.pdf", sent.getMetadata());
    }

    @Test
    public void aVideoPickedFromTheGalleryIsSentAsAVideo() throws Exception {
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Uri picked = Uri.parse("content://picked.media/video/12");
        Robolectric.setupContentProvider(PickedVideos.class, "picked.media");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(clip));
        pick(open(), R.id.attachment_gallery, Intent.ACTION_GET_CONTENT, picked);

        Message sent = lastSent();
        assertEquals(5, sent.getType());
        assertArrayEquals(clip, Files.readAllBytes(new File(sent.getLocalPath()).toPath()));
    }

    @Test
    public void holdingTheRecordButtonSendsAVoiceNote() {
        // the microphone: twenty buffers of sound, then silence
        int[] buffers = {20};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                return buffers[0]-- > 0 ? size : 0;
            }
        });
        ChatActivity chat = open();
        View record = chat.findViewById(R.id.record_button);
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();

        Message sent = lastSent();
        assertEquals(11, sent.getType());
        assertEquals("00:02", sent.getMediaDuration());
        assertTrue(new File(sent.getLocalPath()).length() > 44);
    }

    @Test
    public void aStickerIsSentAndStaysOffered() {
        ChatActivity chat = open();
        chat.findViewById(R.id.emoji_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup pager = (ViewGroup) popup.getContentView();
        ((ViewGroup) pager.getChildAt(1)).getChildAt(2).performClick(); // the sticker tab
        ViewGroup stickers = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(3, stickers.getChildCount());

        stickers.getChildAt(0).performClick();
        idle();
        stickers.getChildAt(0).performClick();
        idle();

        assertEquals(2, ChatRepository.getInstance().getChatMessages(peer).size());
        Message sent = lastSent();
        assertEquals(33, sent.getType());
        assertTrue(new File(sent.getLocalPath()).length() > 0);
    }

    @Test
    public void aReceivedPhotoIsDownloadedWhenItsButtonIsTapped() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        RecyclerView list = receive(photo, message("p1", peer, "me", 2, "image/" + peer + "/photo.jpg"));

        download(row(list, 0), "p1");

        String local = ChatRepository.getInstance().getMessage("p1", peer).getLocalPath();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(local).toPath()));
    }

    @Test
    public void aReceivedDocumentsRowNamesItAndBrightensItsIconOnceDownloaded() throws Exception {
        File plan = File.createTempFile("plan", ".pdf");
        Files.write(plan.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        Message sent = message("d1", peer, "me", 13, "file/" + peer + "/plan.pdf");
        sent.assignMetadata("plan.pdf");
        sent.assignFileSize("4 B");
        RecyclerView list = receive(plan, sent);

        View shown = row(list, 0);
        assertEquals("plan.pdf", ((TextView) shown.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("PDF", ((TextView) shown.findViewById(R.id.tv_file_extension)).getText().toString());
        assertEquals("4 B", ((TextView) shown.findViewById(R.id.tv_file_size)).getText().toString());
        assertFalse(shown.findViewById(R.id.file_icon).isEnabled());
        download(shown, "d1");
        waitFor(() -> row(list, 0).findViewById(R.id.file_icon).isEnabled());
    }

    /** The other phone uploads the file to the message's content path and sends the message; the opened chat shows its row. */
    private RecyclerView receive(File file, Message sent) throws Exception {
        Task<?> upload = FirebaseStorage.getInstance().getReference(sent.getContent()).putFile(Uri.fromFile(file));
        waitFor(upload::isComplete);
        RecyclerView list = open().findViewById(R.id.recycler_chat);
        sent.assignChatId("me");
        arrive(sent);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    /** Taps the row's download button and runs the job it schedules, as the OS would, until the file is there. */
    private void download(View row, String messageId) throws InterruptedException {
        row.findViewById(R.id.progress_button).performClick();
        JobScheduler scheduler = (JobScheduler) row.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (messageId.equals(job.getExtras().getString("messageId"))) {
                Robolectric.setupService(NetworkJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                        job.getExtras(), null, null, 0, false, false, false, null, null, null));
            }
        }
        waitFor(() -> ChatRepository.getInstance().getMessage(messageId, peer).getDownloadUploadStat() == 2);
    }

    @Test
    public void aPlayingVoiceNotesRowFollowsThePlayer() throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.wav");
        Files.write(note.toPath(), new byte[64]);
        Message voice = message("v1", "me", peer, 11, null);
        voice.setLocalPath(note.getPath());
        voice.assignMediaDuration("00:03");
        voice.assignDownloadUploadStat(2);
        ChatRepository.getInstance().saveObject(voice);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        row(list, 0).findViewById(R.id.voice_play_btn).performClick();

        Intent play;
        do {
            play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!AudioService.class.getName().equals(play.getComponent().getClassName()));
        AudioService player = Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(shadowOf(player).isForegroundStopped());
        View playing = row(list, 0);
        assertEquals(View.VISIBLE, playing.findViewById(R.id.wave_view).getVisibility());
        assertEquals(3000, ((SeekBar) playing.findViewById(R.id.voice_seekbar)).getMax());
        assertEquals("00:01", ((TextView) playing.findViewById(R.id.tv_duration)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        View ended = row(list, 0);
        assertEquals(View.GONE, ended.findViewById(R.id.wave_view).getVisibility());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.img_headset).getVisibility());
    }

    @Test
    public void aConfirmDialogWithoutItsBoxConfirmsWithTrue() {
        boolean[] confirmed = {false};
        dialogs.ConfirmDialogBuilder dialog = new dialogs.ConfirmDialogBuilder(open(), false);
        dialog.setOnConfirmListener(checked -> confirmed[0] = checked);
        dialog.show();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void aTapOnTheirPlayButtonsPlaysStoredAudioFilesAndVoiceNotes() {
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sound.wav");
        int[] types = {9, 10, 11, 12};
        for (int type : types) {
            Message audio = type % 2 == 1 ? message("a" + type, "me", peer, type, null) : message("a" + type, peer, "me", type, null);
            audio.setLocalPath(sound.getPath());
            audio.assignMediaDuration("00:03");
            audio.assignDownloadUploadStat(2);
            ChatRepository.getInstance().saveObject(audio);
        }
        RecyclerView list = open().findViewById(R.id.recycler_chat);

        int played = 0;
        for (int i = 0; i < types.length; i++) {
            View play = row(list, i).findViewById(R.id.voice_play_btn);
            long now = SystemClock.uptimeMillis();
            play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (AudioService.class.getName().equals(started.getComponent().getClassName())) played++;
        }
        assertEquals(types.length, played);
    }

    @Test
    public void aSentFilesIconIsBrightOnceTheFileIsThere() throws Exception {
        ChatActivity chat = openWithSentFile(FileGenerator.getFileForName(13, "notes.pdf"));
        View icon = row(chat.findViewById(R.id.recycler_chat), 0).findViewById(R.id.file_icon);
        assertTrue(icon.isEnabled());
        assertEquals(1f, icon.getAlpha(), 0f);
    }

    @Test
    public void aTappedSentFileOpensThroughALinkTheViewerCanRead() throws Exception {
        File pdf = FileGenerator.getFileForName(13, "notes.pdf");
        ChatActivity chat = openWithSentFile(pdf);
        View row = row(chat.findViewById(R.id.recycler_chat), 0).findViewById(R.id.container);
        row.performClick();

        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the viewer reads it
        try (InputStream in = chat.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), in.readAllBytes());
        }
        // the selected file's Share opens it the same way
        row.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_share);
        assertTrue((shadowOf(chat).getNextStartedActivity().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFilePickedOutsideTheAppsFoldersBeforeAndroidQOpens() throws Exception {
        // a send before Android Q keeps the picked document where it is on external storage
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        pdf.getParentFile().mkdirs();
        ChatActivity chat = openWithSentFile(pdf);
        row(chat.findViewById(R.id.recycler_chat), 0).findViewById(R.id.container).performClick();

        Intent view = shadowOf(chat).getNextStartedActivity();
        try (InputStream in = chat.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), in.readAllBytes());
        }
    }

    /** The chat screen with one sent document, its bytes at this path. */
    private ChatActivity openWithSentFile(File pdf) throws Exception {
        Files.write(pdf.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        Message file = message("f1", "me", peer, 13, null);
        file.setMetadata(pdf.getName());
        file.setLocalPath(pdf.getPath());
        file.assignDownloadUploadStat(2);
        ChatRepository.getInstance().saveObject(file);
        return open();
    }

    @Test
    public void theAiPanelsProceedAsksAQuestionAndShowsTheAnswer() throws Exception {
        // the completion service is the REST replacement's stand-in
        app.network.OpenAiClient.baseUrl = server.baseUrl().replace("/chat/api/", "/openai/v1/");
        ChatActivity chat = open();
        chat.findViewById(R.id.chatBotIcon).performClick();
        ((TextView) chat.findViewById(R.id.txtChatBotqu)).setText("What could I cook for dinner tonight?");
        ((TextView) chat.findViewById(R.id.edtMaxWords)).setText("30");
        assertEquals(View.GONE, chat.findViewById(R.id.progressBar).getVisibility());

        chat.findViewById(R.id.chatBotProceed).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatBotDialog).getVisibility());
        // the answer is the main thread's to show: nothing on the screen changes before its looper runs
        Thread.sleep(500);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> chat.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("What could I cook for dinner tonight?", ((TextView) chat.findViewById(R.id.txtChatBotReply)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatBotOk).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chatBotProceed).getVisibility());
    }

    @Test
    public void aReplyFromTheOtherPhoneShowsItsQuote() throws Exception {
        Message asked = message("q1", "me", peer, 1, "what time?");
        ChatRepository.getInstance().saveObject(asked);
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);

        Message reply = message("r1", peer, "me", 1, "at five");
        reply.assignChatId("me");
        reply.assignQuotedMessage(RealmMessageReply.fromFirebaseMessage(asked));
        arrive(reply);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        View shown = row(list, 1);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.quoted_message_frame).getVisibility());
        assertEquals("what time?", ((TextView) shown.findViewById(R.id.tv_quoted_text)).getText().toString());
    }

    @Test
    public void theChatsDetailsOfferItsMediaAndTheGallery() {
        for (int i = 0; i < 14; i++) {
            Message image = message("i" + i, peer, "me", 4, null);
            image.setLocalPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "i" + i + ".jpg").getPath());
            ChatRepository.getInstance().saveObject(image);
        }
        ChatActivity chat = open();
        shadowOf(chat).clickMenuItem(R.id.view_contact_menu_item);

        Intent details = shadowOf(chat).getNextStartedActivity();
        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class, details).setup().visible().get();
        RecyclerView media = screen.findViewById(R.id.rv_details_media);
        assertEquals(15, media.getAdapter().getItemCount());
        media.scrollToPosition(14);
        row(media, 14).findViewById(R.id.btn_arrow).performClick();

        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertNotNull(gallery);
        assertEquals(MediaGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(peer, gallery.getStringExtra("uid"));
    }
}
