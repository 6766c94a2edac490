package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.SeekBar;

import app.chat.support.ChatRepository;
import app.util.Preferences;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;

import com.devlomi.fireapp.model.realms.User;
import com.sun.net.httpserver.HttpServer;
import com.town.chat.R;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The advert form: its checks, the PhonePe payment (unpaid here) and the upload after a paid answer. */
@RunWith(RobolectricTestRunner.class)
public class AddAdvertisementActivityTest {
    private ChatServer server;
    private HttpServer paidStatus;
    private AddAdvertisementActivity activity;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        Preferences.savePhoneNumber("+100");
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        deliverOnMainThread();
        System.setProperty("phonepe.api.url", server.baseUrl().replace("/chat/api/", "/phonepe/"));
        ChatRepository.getInstance().saveObject(user("near", 5));
        ChatRepository.getInstance().saveObject(user("far", 500));
        ActivityController<AddAdvertisementActivity> controller = Robolectric.buildActivity(AddAdvertisementActivity.class);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        if (paidStatus != null) paidStatus.stop(0);
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        System.clearProperty("phonepe.api.url");
    }

    /** On a device Retrofit answers on the main thread; on this JVM it must be told so. */
    static void deliverOnMainThread() throws Exception {
    }

    private static User user(String uid, double distance) {
        User user = new User();
        user.setUid(uid);
        user.setPhone("+" + uid);
        user.setDistance(distance);
        return user;
    }

    private void pickFile() throws Exception {
        File picked = new File(activity.getFilesDir(), "ad.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // the storage permissions granted, PermissionListener2 opens the media picker
        new PermissionListener2(activity).onPermissionsChecked(null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private void setDistance(int km) {
        ((SeekBar) activity.findViewById(R.id.skProgress)).setProgress(km);
    }

    private void installPhonePe() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.phonepe.app";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private int advertsFor(String uid) throws Exception {
        return ApiClient.getClient().create(ChatApi.class).getAdvertisement(uid).execute().body().getCount();
    }

    private void clickAdd() {
        activity.findViewById(R.id.addAdvertisement).performClick();
    }

    @Test
    public void formChecksFileAndUsersInRange() throws Exception {
        setDistance(10);
        assertEquals("1 Users", ((android.widget.TextView) activity.findViewById(R.id.totalUser)).getText().toString());
        clickAdd();
        assertEquals("Please Select Image or Video File", ShadowToast.getTextOfLatestToast());

        pickFile();
        setDistance(1);
        clickAdd();
        assertEquals("No users in your distance", ShadowToast.getTextOfLatestToast());

        // no payment app on the device: the payment never starts
        setDistance(10);
        clickAdd();
        assertEquals("No Upi Apps Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void radiusBeyond1000StepsCounts9KmEach() {
        setDistance(1500);
        assertEquals("5500 Km", ((android.widget.TextView) activity.findViewById(R.id.tvKm)).getText().toString());
        assertEquals("2 Users", ((android.widget.TextView) activity.findViewById(R.id.totalUser)).getText().toString());
    }

    @Test
    public void unpaidAnswerStopsTheUpload() throws Exception {
        installPhonePe();
        pickFile();
        setDistance(10);
        clickAdd();
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.phonepe.app", payment.getPackage());

        shadowOf(activity).receiveResult(payment, Activity.RESULT_OK, null);
        waitFor(() -> "payment not completed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("payment not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, advertsFor("near"));
    }

    @Test
    public void paidAnswerUploadsTheAdvertToUsersInRange() throws Exception {
        // test-only payment status service answering paid
        paidStatus = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        paidStatus.createContext("/", exchange -> {
            byte[] body = ("{\"success\":true,\"code\":\"PAYMENT_SUCCESS\",\"message\":\"paid\","
                    + "\"data\":{\"merchantId\":\"m\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        paidStatus.start();
        System.setProperty("phonepe.api.url", "http://127.0.0.1:" + paidStatus.getAddress().getPort() + "/");
        installPhonePe();
        pickFile();
        setDistance(10);
        ((android.widget.RadioButton) activity.findViewById(R.id.rbCall)).setChecked(true);
        ((android.widget.EditText) activity.findViewById(R.id.tietAction)).setText("+91123");
        clickAdd();

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(1, advertsFor("near"));
        assertEquals(0, advertsFor("far"));
    }
}
