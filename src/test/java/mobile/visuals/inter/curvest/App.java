package mobile.visuals.inter.curvest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.audio.ExoPlayerHandler;
import mobile.visuals.inter.curvest.audio.MusicHandlerRadio;
import mobile.visuals.inter.curvest.contexts.GLActivity;
import mobile.visuals.inter.curvest.contexts.MainMenuActivity;
import mobile.visuals.inter.curvest.contexts.MyService;
import standin.MediaLibraryProvider;

/**
 * Runs the app under Robolectric the way the device would: the user's answers, the media library,
 * the service the system starts, and the app-wide state that the JVM keeps between tests.
 */
public final class App {

    private App() {
    }

    /** Puts back the app's static state, which outlives an activity (and a test) in this JVM. */
    public static void reset() throws Exception {
        // Released before the singleton is dropped, so its threads do not outlive the test.
        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null)
            ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().release();
        // Cleared by reflection, so the next test does not get this test's handler.
        Field instance = ExoPlayerHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MyService.instance = null;
        MyService.activityChanging = false;
        MainMenuActivity.paid = false;
        MainMenuActivity.adMC = false;
        MainMenuActivity.type = 1;
        MainMenuActivity.g_BaseActivity = null;
        MainMenuActivity.musicHandlerRadio = null;
        MainMenuActivity.mAd = null;
        MainMenuActivity.startOtherActivities = false;
        MainMenuActivity.visualStarted = false;
        MusicHandlerRadio.state = 0;
        GLActivity.imgBtnPlay = null;
        GLActivity.pressedPause = false;
        GLActivity.setPlay = false;
        SettingsHandlerSW.musicAllowed = false;
        SettingsHandlerSW.currentActivity = 0;
        SettingsHandlerSW.radioLink = "http://127.0.0.1:9/";
        // A stored channel outside 0..49 keeps chooseChannel from pointing the link at a station.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsHandlerSW.PREFERENCE_channel, "99").commit();
    }

    /** Stores the full version as bought, where the main menu reads it. */
    public static void storePaid() {
        // Same file and key that MainMenuActivity.onCreate reads. Call this before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsHandlerSW.PREFERENCES, 0).edit()
                .putBoolean("PREFERENCE_PAID", true).commit();
    }

    /** The media library with the two test songs: first.mp3 (First Song, Artist A), second.mp3. */
    public static MediaLibraryProvider mediaLibrary(boolean withSongs) {
        MediaLibraryProvider library = Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        if (withSongs) {
            // Inserted second-first, with ids 7 and 3; tests still expect First Song to play
            // first.
            library.addSong(7, "Second Song", "Artist B", song("second.mp3"));
            library.addSong(3, "First Song", "Artist A", song("first.mp3"));
        }
        return library;
    }

    public static File song(String name) {
        return new File(App.class.getResource("/songs/" + name).getFile());
    }

    /**
     * Opens the launcher activity from the manifest, with the permissions granted when asked,
     * and creates the service it starts, as the system would.
     */
    public static ActivityController<MainMenuActivity> launch(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, since onCreate checks the permissions.
        if (grant)
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        // Uses the manifest's launcher intent, so a changed launcher shows up here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class, launcher).setup();
        // Robolectric only records startService calls. This loop drains every recorded start and
        // builds only MyService, with flags 0 and start id 1.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            if (service.getComponent() != null && MyService.class.getName().equals(service.getComponent().getClassName()))
                Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        // Gives the player's threads real time to start.
        idle(200);
        return menu;
    }

    /** Opens the visualizer with the main menu's button, as a user does. */
    public static GLActivity openVisualizer(MainMenuActivity menu) {
        button(menu, "Visualizer").performClick();
        return follow(menu, GLActivity.class);
    }

    /** Waits until the visualizer shows the song's title and artist. */
    public static boolean showsSong(Activity visualizer, String title, String artist, long millis) {
        return idleUntil(() -> title.contentEquals(text(visualizer, R.id.song_title))
                && artist.contentEquals(text(visualizer, R.id.song_artist)), millis);
    }

    /** Starts the activity that the given one asked for, and returns it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // next is null when the activity started nothing.
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lets real time pass for the player's threads while the main looper runs. */
    public static void idle(long millis) {
        idleUntil(() -> false, millis);
    }

    /**
     * Each pass advances the looper 20 ms and sleeps 20 ms of real time. A condition met on the
     * last pass still counts, through the final check.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs to the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    public static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /** The button that shows the given text. */
    public static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matches case-insensitive substrings and throws when no view shows the text.
        return found.get(0);
    }

    /** The texts that the view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view skips its whole subtree. Empty texts are left out, and the rest come
        // depth-first.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Draws the view tree over the given background (or black) and saves it as a PNG. */
    public static void savePng(View root, Bitmap background, File file) throws IOException {
        // The root must be laid out, since createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null)
            canvas.drawBitmap(background, 0, 0, null);
        else
            canvas.drawColor(0xff000000);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
