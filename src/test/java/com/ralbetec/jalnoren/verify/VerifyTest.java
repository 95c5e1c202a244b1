/*
 * Drives the parental verify screens under Robolectric. It covers launching through
 * VerifyFormModule or VerifyPao, solving or failing the image and multiplication puzzles, the lock
 * after too many errors, and the gates that refuse a second screen or skip one after a recent
 * pass. It also covers titles, voice prompts, analytics and puzzle building. setUp starts
 * MainActivity as the host every launch starts from and gives every media file a length so sounds
 * can play. Puzzles are solved by reading the drawable resource names of the icons shown, so the
 * tap helpers depend on the ic_verify_ and number_ naming.
 */
package com.ralbetec.jalnoren.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.plugins.pao.VerifyPao;
import com.ralbetec.jalnoren.baseservice.impl.VerifyFormManager;
import com.ralbetec.jalnoren.baseservice.module.IVerifyForm;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.verify.activity.image.ImageVerifyActivity;
import com.ralbetec.jalnoren.verify.activity.multi.MultiVerifyActivity;
import com.ralbetec.jalnoren.verify.activity.multi.inland.InLandMultiVerifyActivity;
import com.ralbetec.jalnoren.verify.base.config.VerifyConfig;
import com.ralbetec.jalnoren.verify.bean.VerifyItem;
import com.ralbetec.jalnoren.verify.bean.VerifyResult;
import com.ralbetec.jalnoren.verify.bean.VerifyTitle;
import com.ralbetec.jalnoren.verify.config.VerifyStrings;
import com.ralbetec.jalnoren.verify.core.VerifyFormModule;
import com.ralbetec.jalnoren.verify.repository.VerifyRepositoryImpl;
import com.ralbetec.jalnoren.verify.utils.SoundPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    /**
     * View ids of the six puzzle icons, in layout order.
     */
    private static final int[] ITEMS = {R.id.verify_item_0, R.id.verify_item_1, R.id.verify_item_2,
            R.id.verify_item_3, R.id.verify_item_4, R.id.verify_item_5};
    /**
     * View ids of the eight answer buttons on the arithmetic screens.
     */
    private static final int[] CHOICES = {R.id.verify_choice_0, R.id.verify_choice_1, R.id.verify_choice_2,
            R.id.verify_choice_3, R.id.verify_choice_4, R.id.verify_choice_5, R.id.verify_choice_6, R.id.verify_choice_7};

    private Activity host;
    private final List<Integer> results = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    /**
     * Collects the result codes the module reports; the tests expect 1 for a pass, 0 for a refusal
     * or failure and -1 for a close.
     */
    private final IVerifyForm.OnVerifyResult record = (requestCode, resultCode, data) -> results.add(resultCode);
    /**
     * Records each outcome a VerifyPao caller hears, with the locked flag on failure.
     */
    private final VerifyListener listener = new VerifyListener() {
        public void verifySuccessful() { heard.add("success"); }
        public void verifyFailure(boolean locked) { heard.add("failure locked=" + locked); }
        public void verifyCancel() { heard.add("cancel"); }
    };

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(MainActivity.class);
        // Every data source gets a 250 ms length and no prepare delay, so the sound player can
        // start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    /** Launches through the module App registered; returns the intent of the screen it opens, or null. */
    private Intent launch(int verifyType, boolean forceShow) {
        // Request code 9 and place test are read back from the intent by the launch test. Idling
        // lets a posted launch happen before the started intent is read.
        VerifyFormModule.getInstance().showVerify(host, verifyType, 0, 9, "test", forceShow, false, record);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int verifyType) {
        // Forced so that the screen opens even after a recent pass. The started intent goes to
        // buildActivity so the screen sees its extras.
        Intent intent = launch(verifyType, true);
        return (T) Robolectric.buildActivity((Class<T>) classOf(intent), intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private static String entry(Activity a, ImageView v) {
        // The name of the drawable the ImageView was created from, such as ic_verify_15.
        return a.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    /** Taps the image puzzle's targets (right) or one other icon (wrong). */
    private static void tapImage(ImageVerifyActivity a, boolean right) {
        String hint = ((TextView) a.findViewById(R.id.verify_hint)).getText().toString();
        for (int id : ITEMS) {
            ImageView v = a.findViewById(id);
            // Icons come in groups of seven: the number after ic_verify_ divided by 7 gives the
            // group, so ic_verify_15 is group 2. The hint shows that group's entry in
            // VerifyStrings.names when the group is a target.
            int group = Integer.parseInt(entry(a, v).substring("ic_verify_".length())) / 7;
            // A right answer taps every icon whose group the hint names. A wrong one taps the
            // first other icon and stops, since one wrong tap already rebuilds the puzzle.
            if (hint.contains(VerifyStrings.names[group]) == right) {
                v.performClick();
                if (!right) return;
            }
        }
    }

    /** Taps the product of the digits shown (right) or another answer (wrong). */
    private static void tapMulti(MultiVerifyActivity a, boolean right) {
        // substring(7) strips number_, so number_3 and number_4 give 12. A right answer taps the
        // button whose text equals the product; a wrong one taps the first other button.
        int product = Integer.parseInt(entry(a, a.findViewById(R.id.verify_first)).substring(7))
                * Integer.parseInt(entry(a, a.findViewById(R.id.verify_second)).substring(7));
        for (int id : CHOICES) {
            Button b = a.findViewById(id);
            if ((Integer.parseInt(b.getText().toString()) == product) == right) {
                b.performClick();
                return;
            }
        }
    }

    @Test
    public void launchOpensTheScreenOfEachTypeWithItsExtras() {
        assertTrue(VerifyFormManager.getVerifyForm() instanceof VerifyFormModule);
        // Types 0 and 3 open the image screen, 1 the arithmetic screen and 2 the inland arithmetic
        // screen. Each intent carries the request code, type, place and voice flag.
        Class<?>[] screens = {ImageVerifyActivity.class, MultiVerifyActivity.class, InLandMultiVerifyActivity.class, ImageVerifyActivity.class};
        for (int type = 0; type <= 3; type++) {
            Intent intent = launch(type, false);
            assertEquals(screens[type], classOf(intent));
            assertEquals(9, intent.getIntExtra("REQUEST_CODE", -1));
            assertEquals(type, intent.getIntExtra("VERIFY_TYPE", -1));
            assertEquals("test", intent.getStringExtra("PLACE"));
            assertTrue(intent.getBooleanExtra("REQUEST_VOICE", false));
        }
        // VerifyPao starts its screen for a result; title kind 4 leads to the inland screen with
        // request code 8122.
        VerifyPao.showVerify(4, 8122, "video", 2, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(InLandMultiVerifyActivity.class, classOf(intent));
        assertEquals(4, intent.getIntExtra("TITLE_KIND", -1));
        assertEquals(8122, intent.getIntExtra("REQUEST_CODE", -1));
    }

    @Test
    public void imageScreenPassesWhenEveryTargetIsTapped() {
        // Type 3 shows the limit title. Tapping every target reports 1 both to the callback and as
        // the activity result, and the screen finishes.
        ImageVerifyActivity a = open(3);
        assertEquals(a.getString(R.string.verify_title_limit), ((TextView) a.findViewById(R.id.verify_title)).getText().toString());
        tapImage(a, true);
        assertEquals(List.of(1), results);
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongImageTapCountsAnErrorAndBuildsANewPuzzle() {
        ImageVerifyActivity a = open(3);
        TextView hint = a.findViewById(R.id.verify_hint);
        String before = hint.getText().toString();
        tapImage(a, false);
        // One wrong tap counts one error and changes the hint, which shows a new puzzle was built;
        // the screen stays open and reports nothing.
        assertEquals(1, VerifyConfig.get().getErrorTimes());
        assertFalse(before.equals(hint.getText().toString()));
        assertFalse(a.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void arithmeticScreensPassOnTheProductOnly() {
        // Each arithmetic type is failed once and then passed; both passes reach the callback,
        // giving results 1 and 1.
        for (int type = 1; type <= 2; type++) {
            MultiVerifyActivity a = open(type);
            tapMulti(a, false);
            assertFalse(a.isFinishing());
            assertEquals(1, VerifyConfig.get().getErrorTimes());      // a pass clears the count
            tapMulti(a, true);
            assertTrue(a.isFinishing());
            assertEquals(1, shadowOf(a).getResultCode());
        }
        assertEquals(List.of(1, 1), results);
    }

    @Test
    public void closeReportsCancelAndListenerHearsEachOutcome() {
        ImageVerifyActivity a = open(3);
        // The close button reports -1 both to the callback and as the activity result.
        a.findViewById(R.id.verify_close).performClick();
        assertEquals(List.of(-1), results);
        assertEquals(-1, shadowOf(a).getResultCode());

        VerifyPao.showVerify(0, 1, "", 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Back on the image screen reaches the VerifyPao listener as cancel; the following screen,
        // once solved, reaches it as success.
        Robolectric.buildActivity(ImageVerifyActivity.class, intent).setup().get().onBackPressed();
        VerifyPao.showVerify(0, 1, "", 3, listener);      // no module screen left open: the gates pass
        shadowOf(Looper.getMainLooper()).idle();
        intent = shadowOf(host).getNextStartedActivityForResult().intent;
        tapImage(Robolectric.buildActivity(ImageVerifyActivity.class, intent).setup().get(), true);
        assertEquals(List.of("cancel", "success"), heard);
    }

    @Test
    public void aSecondVerifyWhileAScreenIsOpenLeavesTheFirstCallerItsAnswer() {
        VerifyPao.showVerify(0, 1, "", 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageVerifyActivity a = Robolectric.buildActivity(ImageVerifyActivity.class, intent).setup().get();
        // The first caller still hears only its own success after this refused call.
        VerifyPao.showVerify(0, 8122, "");                // refused: a verify screen is on top
        tapImage(a, true);
        assertEquals(List.of("success"), heard);
    }

    @Test
    public void tooManyErrorsLockWithToastAndLaunchesAreRefused() {
        MultiVerifyActivity a = open(1);
        // MAX_ERRORS wrong answers end the screen with result 0 and a toast, and lock
        // verification.
        for (int i = 0; i < VerifyConfig.MAX_ERRORS; i++) tapMulti(a, false);
        assertEquals(List.of(0), results);
        assertEquals(0, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        String tooMany = a.getString(R.string.verify_google_check_error_2_much);
        assertEquals(tooMany, ShadowToast.getTextOfLatestToast());
        assertTrue(VerifyFormHelper.get().isLocked());

        ShadowToast.reset();
        // While locked, a VerifyPao call starts no screen, tells the listener failure with locked
        // true and shows the same toast again.
        VerifyPao.showVerify(0, 1, "", 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(List.of("failure locked=true"), heard);
        assertEquals(tooMany, ShadowToast.getTextOfLatestToast());
        assertNull(launch(3, true));                     // forcing does not open a lock

        // Moving the saved lock time back by LOCK_MILLIS plus 1 ms ends the lock, and the error
        // count reads 0 again.
        RuntimeEnvironment.getApplication().getSharedPreferences(VerifyConfig.PREFS, 0).edit()
                .putLong(VerifyConfig.KEY_LOCK_TIME, System.currentTimeMillis() - VerifyConfig.LOCK_MILLIS - 1).commit();
        assertFalse(VerifyConfig.get().isLock());
        assertEquals(0, VerifyConfig.get().getErrorTimes());
    }

    @Test
    public void gatesOneScreenAtOnceAndSkipAfterARecentPassUnlessForced() {
        ImageVerifyActivity a = open(3);
        assertNull(launch(3, false));                    // a verify screen is on top
        // The refused launch reports 0. After a pass, with a plain screen on top, a launch that is
        // not forced reports 1 at once with no screen; forcing opens the screen again.
        assertEquals(List.of(0), results);
        tapImage(a, true);
        Robolectric.buildActivity(MainActivity.class).setup();   // back to a plain screen
        results.clear();
        assertNull(launch(3, false));                    // passed a moment ago
        assertEquals(List.of(1), results);
        assertEquals(ImageVerifyActivity.class, classOf(launch(3, true)));
    }

    @Test
    public void titlesByKindWithLimitTitlesWhileTrafficIsLimited() {
        VerifyRepositoryImpl repo = new VerifyRepositoryImpl(RuntimeEnvironment.getApplication());
        // The expected title for each kind from 0 to 8; kinds 3 to 6 share the wifi title.
        int[] titles = {R.string.verify_title_limit, R.string.verify_title_parent_verify, R.string.verify_title_parent_center,
                R.string.verify_title_wifi, R.string.verify_title_wifi, R.string.verify_title_wifi, R.string.verify_title_wifi,
                R.string.verify_title_parent_center, R.string.verify_title_limit};
        for (int kind = 0; kind < titles.length; kind++) {
            VerifyTitle t = repo.buildTitle(kind);
            assertEquals(titles[kind], t.title);
            assertEquals(titles[kind], repo.getTitleRes(kind));
        }
        assertEquals(R.string.verify_title_wifi_v2, repo.buildTitle(4).subtitle);
        // With traffic limited, kind 4 builds the limit title and subtitle, while getTitleRes is
        // expected to keep giving the wifi title.
        VerifyConfig.get().setLimitTraffic(true);
        assertEquals(R.string.verify_title_limit, repo.buildTitle(4).title);
        assertEquals(R.string.verify_title_limit_v2, repo.buildTitle(4).subtitle);
        assertEquals(R.string.verify_title_wifi, repo.getTitleRes(4));
    }

    @Test
    public void voicePromptPlaysWhileTheScreenShowsWhenRequested() {
        // The arithmetic screen plays its voice prompt while shown and stops it on pause. When
        // REQUEST_VOICE is false in the intent, the image screen plays nothing, so currentResId
        // stays at the 0 set just before.
        ActivityController<MultiVerifyActivity> c = Robolectric.buildActivity(MultiVerifyActivity.class, launch(1, false)).setup();
        assertEquals(R.raw.verify_voice_multi, SoundPlayer.getInstance().currentResId);
        assertTrue(SoundPlayer.getInstance().isPlaying());
        c.pause();
        assertFalse(SoundPlayer.getInstance().isPlaying());
        c.destroy();

        SoundPlayer.getInstance().currentResId = 0;
        Robolectric.buildActivity(ImageVerifyActivity.class, launch(3, false).putExtra("REQUEST_VOICE", false)).setup();
        assertEquals(0, SoundPlayer.getInstance().currentResId);
    }

    @Test
    public void playWithoutAContextPlaysTheSound() {
        // Called with a resource id and no context, play still starts the sound.
        SoundPlayer.getInstance().play(R.raw.verify_voice_multi);
        assertTrue(SoundPlayer.getInstance().isPlaying());
    }

    @Test
    public void stopSoundAndStopAndResetStopAndReleaseThePlayingSound() {
        SoundPlayer player = SoundPlayer.getInstance();
        // Both stopSound and stopAndReset are expected to leave the player that was playing in the
        // END state, which a MediaPlayer reaches on release.
        for (Consumer<Context> stop : List.<Consumer<Context>>of(player::stopSound, player::stopAndReset)) {
            player.playResource(R.raw.verify_voice_multi, host);
            MediaPlayer playing = player.mediaPlayer;
            stop.accept(host);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        }
    }

    @Test
    public void launchWithoutACallbackIsSkippedAfterAPassAndAnswersNoOtherCaller() {
        ImageVerifyActivity a = open(3);
        // results holds only the pass of the open screen, so neither call without a callback
        // answered another caller.
        assertFalse(VerifyFormModule.getInstance().showVerify(host, 3, 0, 9, "test"));   // a verify screen is on top
        tapImage(a, true);
        assertEquals(List.of(1), results);
        assertTrue(VerifyFormModule.getInstance().showVerify(host, 3, 0, 9, "test"));    // passed a moment ago
    }

    @Test
    public void screenEventsReachAnalyticsOncePerEvent() {
        // The first launch registers the screen listener, and opening again registers it a second
        // time; the ImageVerifyActivity shown event is still logged only once.
        launch(3, false);
        ShadowLog.clear();
        open(3);                                         // the listener is registered a second time
        long shown = ShadowLog.getLogsForTag("AiolosAnalytics").stream()
                .filter(l -> l.msg.startsWith("event ImageVerifyActivity")).count();
        assertEquals(1, shown);
    }

    @Test
    public void choicesHoldProductSumAndDistinctNearbyDistractors() {
        VerifyRepositoryImpl repo = new VerifyRepositoryImpl(RuntimeEnvironment.getApplication());
        for (int a = 2; a <= 9; a++) {
            for (int b = 2; b <= 9; b++) {
                // For every pair of digits from 2 to 9, createChoices gives CHOICE_COUNT answers:
                // the product, the sum, and distinct others from 1 to 99 within 10 of the product.
                // For 2 and 2 the product and sum are both 4, so the product is counted twice and
                // no separate sum.
                int[] c = repo.createChoices(new int[]{a, b});
                assertEquals(VerifyRepositoryImpl.CHOICE_COUNT, c.length);
                Set<Integer> others = new HashSet<>();
                int products = 0, sums = 0;
                for (int v : c) {
                    if (v == a * b) products++;
                    else if (v == a + b) sums++;
                    else {
                        assertTrue(others.add(v));
                        assertTrue(v >= 1 && v <= 99 && Math.abs(v - a * b) <= 10);
                    }
                }
                assertEquals(a * b == a + b ? 2 : 1, products);
                assertEquals(a * b == a + b ? 0 : 1, sums);
            }
        }
        // getNumberIcons maps digit d to drawable number_d, which tapMulti relies on.
        int[] icons = repo.getNumberIcons();
        for (int d = 0; d < 10; d++) {
            assertEquals("number_" + d, host.getResources().getResourceEntryName(icons[d]));
        }
    }

    @Test
    public void puzzleHasSixIconsTargetsFromTheTwoNamedGroupsAndANewPairEachTime() {
        // Seven group names match the division by 7 that finds an icon's group.
        assertEquals(7, VerifyStrings.names.length);
        VerifyRepositoryImpl repo = new VerifyRepositoryImpl(RuntimeEnvironment.getApplication());
        int first = -1, second = -1;
        // Twenty rounds check several things: neither group of a new pair was used the round
        // before, six icons come back with two or three targets matching getTotal, each icon names
        // an existing drawable, and the hint names both target groups.
        for (int round = 0; round < 20; round++) {
            VerifyResult r = repo.buildResult();
            assertFalse(r.getFirstIndex() == first || r.getFirstIndex() == second
                    || r.getSecondIndex() == first || r.getSecondIndex() == second);
            first = r.getFirstIndex();
            second = r.getSecondIndex();
            assertEquals(6, r.getItems().size());
            int targets = 0;
            for (VerifyItem item : r.getItems()) {
                int group = item.index / 7;
                assertEquals(item.target, group == first || group == second);
                assertTrue(host.getResources().getIdentifier(item.icon, "drawable", host.getPackageName()) != 0);
                if (item.target) targets++;
            }
            assertEquals(r.getTotal(), targets);
            assertTrue(targets == 2 || targets == 3);
            String hint = r.getHint().toString();
            assertTrue(hint.contains(VerifyStrings.names[first]) && hint.contains(VerifyStrings.names[second]));
        }
    }
}
