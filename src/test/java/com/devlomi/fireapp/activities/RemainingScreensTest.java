package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.background.systemjob.SystemJobService;

import app.chat.support.ChatRepository;
import app.network.OpenAiClient;
import app.sections.ContactSection;
import app.status.UserSession;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;
import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.placespicker.PlacesPickerActivity;
import com.sun.net.httpserver.HttpServer;
import com.town.chat.R;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens a chat opens for a result or a job: places picker, scheduled messages, contact numbers, profile photo. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        new UserSession().saveUserId("me");
        Preferences.setLoggedIn(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, waiting for work that goes through the REST replacement, until the condition holds. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void tapPositive() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void placePicker_returnsTheMapCentreOrTheNearbyPlaceTappedAsTheChatsPlaceResult() throws Exception {
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        String shop = "shop-" + UUID.randomUUID();
        api.updatePrivacy(shop, "Public", "Corner Bakery", "bread").execute();
        api.updateLatitude(shop, "0.001", "0.001").execute();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // the chat's location button: startActivityForResult(new Intent(this, PlacesPickerActivity.class), 7125)
        PlacesPickerActivity picker = Robolectric.buildActivity(PlacesPickerActivity.class,
                new Intent(context, PlacesPickerActivity.class)).setup().get();
        picker.findViewById(R.id.tv_select_location).performClick();
        tapPositive();
        Place centre = shadowOf(picker).getResultIntent().getParcelableExtra("place");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(0.0, centre.getLatLng().latitude, 1e-9);

        picker = Robolectric.buildActivity(PlacesPickerActivity.class, new Intent(context, PlacesPickerActivity.class)).setup().get();
        picker.findViewById(R.id.switch_nearby_places).performClick();
        RecyclerView places = picker.findViewById(R.id.rv_places);
        idleUntil(() -> places.getAdapter().getItemCount() > 0);
        laidOut(places).findViewHolderForAdapterPosition(0).itemView.performClick();
        tapPositive();
        Place place = shadowOf(picker).getResultIntent().getParcelableExtra("place");
        assertEquals("Corner Bakery", place.getName());
        assertEquals(0.001, place.getLatLng().latitude, 1e-9);
    }

    /** Schedules text for a new chat two minutes ahead on the scheduled-messages screen, and returns the chat's uid. */
    private String schedule(String text, String relation, boolean reworded) {
        User bob = new User();
        bob.setUid("bob-" + UUID.randomUUID());
        bob.setUserName("Bob");
        ChatRepository.getInstance().saveObject(bob);

        // ChatActivity's menu: new Intent(this, ScheduledActivity.class).putExtra("uid", chatUser.getUid())
        ScheduledActivity screen = Robolectric.buildActivity(ScheduledActivity.class,
                new Intent(context, ScheduledActivity.class).putExtra("uid", bob.getUid())).setup().get();
        ((EditText) screen.findViewById(R.id.etScheduledMessage)).setText(text);
        ((EditText) screen.findViewById(R.id.etRelation)).setText(relation);
        ((android.widget.CheckBox) screen.findViewById(R.id.cbAiEnable)).setChecked(reworded);
        screen.findViewById(R.id.btnSchedule).performClick();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        tapPositive();

        RecyclerView history = laidOut(screen.findViewById(R.id.rvScheduled));
        TextView shown = history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtMessage);
        assertEquals("Message : " + text, shown.getText().toString());
        assertEquals(0, ChatRepository.getInstance().getMessagesSorted(bob.getUid()).size());
        return bob.getUid();
    }

    /** Runs the chat's work, waiting in the platform's job scheduler, as the platform does at its time, and returns what reached the chat. */
    private Message sendAtItsTime(String chat) throws Exception {
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        String workId = Realm.getDefaultInstance().where(com.devlomi.fireapp.model.realms.Contact.class)
                .equalTo("userId", chat).findFirst().getPhone();
        JobInfo[] waiting = new JobInfo[1];
        idleUntil(() -> {
            for (JobInfo job : jobs.getAllPendingJobs()) if (workId.equals(job.getExtras().getString("EXTRA_WORK_SPEC_ID"))) waiting[0] = job;
            return waiting[0] != null;
        });
        JobInfo work = waiting[0];
        assertNotNull("the work waits in the job scheduler", work);
        assertEquals(SystemJobService.class.getName(), work.getService().getClassName());
        assertTrue(work.getMinLatencyMillis() > 60_000 && work.getMinLatencyMillis() <= 120_000);
        Robolectric.buildService(SystemJobService.class).create().get().onStartJob(new JobParameters(null, null, work.getId(),
                work.getExtras(), null, null, 0, false, false, false, null, null, null));
        // the message pipeline takes it on: a network job carries the message out
        idleUntil(() -> networkJobFor(jobs, ChatRepository.getInstance().getMessagesSorted(chat)));
        Message sent = ChatRepository.getInstance().getMessagesSorted(chat).first();
        assertTrue(networkJobFor(jobs, ChatRepository.getInstance().getMessagesSorted(chat)));
        return sent;
    }

    private static boolean networkJobFor(JobScheduler jobs, List<Message> sent) {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (!sent.isEmpty() && job.getService().getClassName().equals(NetworkJobService.class.getName())
                    && sent.get(0).getMessageIdValue().equals(job.getExtras().getString("messageId"))) return true;
        }
        return false;
    }

    @Test
    public void scheduledMessages_areSentAtTheirTime_asWrittenOrRewordedForTheRelation() throws Exception {
        // the completion service is the REST replacement's stand-in
        OpenAiClient.baseUrl = server.baseUrl().replace("/chat/api/", "/openai/v1/");
        String plain = schedule("Happy birthday", "", false);
        String reworded = schedule("Happy birthday", "Mom", true);

        assertEquals("Happy birthday", sendAtItsTime(plain).getContent());
        // the second work still waits after the first message's network job is scheduled, and is sent reworded
        String content = sendAtItsTime(reworded).getContent();
        assertTrue(content, !content.equals("Happy birthday") && content.contains("Mom"));

        // a completion with no choice leaves the message as written
        HttpServer completions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        completions.createContext("/v1/", exchange -> {
            byte[] answer = "{\"object\":\"text_completion\",\"choices\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        completions.start();
        try {
            OpenAiClient.baseUrl = "http://127.0.0.1:" + completions.getAddress().getPort() + "/v1/";
            assertEquals("Happy birthday", sendAtItsTime(schedule("Happy birthday", "Mom", true)).getContent());
        } finally {
            completions.stop(0);
        }
    }

    @Test
    public void selectContactNumbers_returnsOnlyTheCheckedNumbersToTheChat() {
        // the chat hands the picked contacts over as "contactList" (ContactSync.resultsToContacts)
        ArrayList<ContactSection> picked = new ArrayList<>(Arrays.asList(
                new ContactSection("Ann", Arrays.asList("111", "222")),
                new ContactSection("Bob", Arrays.asList("333"))));
        Activity screen = Robolectric.buildActivity(SelectContactNumbersActivity.class,
                new Intent(context, SelectContactNumbersActivity.class).putParcelableArrayListExtra("contactList", picked)).setup().get();

        // every number starts checked; unchecking 222 leaves it out
        RecyclerView list = laidOut(screen.findViewById(R.id.rv_numbers_for_contact_selector));
        CheckedTextView second = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.check_text_view_number);
        assertEquals("222", second.getText().toString());
        assertTrue(second.isChecked());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        screen.findViewById(R.id.fab_send_contact_select).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<ContactSection> chosen = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("contactList");
        assertEquals(2, chosen.size());
        assertEquals("Ann", chosen.get(0).getName());
        assertEquals(Arrays.asList("111"), chosen.get(0).getNumbers());
        assertEquals(Arrays.asList("333"), chosen.get(1).getNumbers());
    }

    @Test
    public void profilePhoto_showsTheUsersPhotoAndThePathItIsGiven() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        User ann = new User();
        ann.setUid("ann-" + UUID.randomUUID());
        ann.setUserName("Ann");
        ann.setUserLocalPhoto(photo.getPath());
        ChatRepository.getInstance().saveObject(ann);

        // ProfilePhotoDialog: intent.putExtra("uid", user.getUid())
        Activity screen = Robolectric.buildActivity(ProfilePhotoActivity.class,
                new Intent(context, ProfilePhotoActivity.class).putExtra("uid", ann.getUid())).setup().get();
        ImageView image = screen.findViewById(R.id.profile_full_screen);
        idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertEquals("Ann", ((androidx.appcompat.app.AppCompatActivity) screen).getSupportActionBar().getTitle());

        // the settings' profile row: intent.putExtra("extra_profile_path", profilePath)
        screen = Robolectric.buildActivity(ProfilePhotoActivity.class,
                new Intent(context, ProfilePhotoActivity.class).putExtra("extra_profile_path", photo.getPath())).setup().get();
        ImageView bare = screen.findViewById(R.id.profile_full_screen);
        idleUntil(() -> bare.getDrawable() != null);
        assertNotNull(bare.getDrawable());
    }
}
