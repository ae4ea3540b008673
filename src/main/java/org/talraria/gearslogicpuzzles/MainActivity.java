/*
 * Runs the gear puzzle game from one Android activity. It builds each level into Gear's static
 * lists from '@'- and ','-separated strings, which come from pack resource arrays, the player's
 * own saved levels, or Firebase user and moderation entries, and it scores every completion.
 * Completion state lives in static string sets that are mirrored to the "gamepref"
 * SharedPreferences; the score, the cloud snapshot save and merge, achievements and leaderboards
 * are all derived from those sets. Play Games sign-in enables the Outbox flush, Firebase Realtime
 * Database results arrive through MainCallbacks objects chosen by a kind number, and a Timer
 * drives GameTimer. Level starts read activepack or a LevelInfo, so packlistinit must fill the
 * packs before startlvl runs.
 */
package org.talraria.gearslogicpuzzles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class MainActivity  extends AppCompatActivity {
    static final boolean DEBUG = false;
    static final String TAG = "GEARS"; // Для отладки, чтобы фильтровать вывод журнала
    private static final String FIREBASE = "firebase";
    /**
     * Request code for the Play Games sign-in intent. onActivityResult sends every other request
     * code to its saved-games branch.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request codes for the leaderboard and achievement screens. Their results go through
     * onActivityResult's snapshot branch and do nothing there unless the intent carries snapshot
     * extras.
     */
    private static final int RC_UNUSED = 5001;
    private static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * startlvl and reset set this to 3, while startUSERlvl and startMylevel set it to 0.
     * makeextragear spends one per helper gear, so oncompletelvl reads 3 - extragear as the number
     * of helpers used.
     */
    public int extragear; // кол-во доступных лишних шестеренок
    /**
     * Set by oncompletelvl's scan of idle plain gears, stored per level id when positive, and
     * taken out of the displayed score.
     */
    public int notusegear; //на сколько шестеренок не использовано
    boolean finish;
    boolean haverpm,sloy;
    /**
     * Set while a level loads, when any drive gear has a positive direction field.
     */
    static boolean havemagnet;
    public boolean havesloy,showhint,havehint;
    static boolean canunlock;
    private boolean checksolution;
    public boolean modersenddialog,mylevelsend;

    public PuzzlePack activepack; //текущий пакет уровней - объект
    public ArrayList<PuzzlePack> packlist; //список паков - заполняется 1 раз в packlistinit
    private PuzzlePack packstart,packsquare,packfall,packjam,packrail,packring,packarrow,packsloy,
            packart,packblue;
    /**
     * Level id mapped to its list of hint gear strings. allhintsinit fills it once from a resource
     * array, and checkhint falls back to Firebase for ids that are not in it.
     */
    HashMap<String,CopyOnWriteArrayList<String>> allhints; // общий набор хинтов
    public boolean allcomplete;

    public static boolean btn_arrow;
    public boolean btn_zmeyka;
    public boolean btn_mod3;

    /**
     * Index into the active pack, or into the user, moderation or own-level list, depending on
     * mode. makenewlvl sets -2, and stat_completelvl and oncompletelvl use it only when it is at
     * least 0.
     */
    public static int curlvl = -1; // текущий уровень в паке или в списке уровней
    public static String curlvlauthor = "";
    public static boolean canmoveall,gravity;
    /**
     * Static lists fed by Firebase callbacks. The level list screens index them with the tapped
     * position.
     */
    public static CopyOnWriteArrayList<LevelInfo> userlvls = new CopyOnWriteArrayList<LevelInfo>(); // список уровней из firebase
    public static CopyOnWriteArrayList<LevelInfo> moderlvls = new CopyOnWriteArrayList<LevelInfo>(); // список уровней из firebase
    Set<String> mylevels;
    String activemylevel;

    // списки с решенными уровнями
    static Set<String> completelvlsid,completeUSERlvlsid,use3helpgear,use2helpgear,use1helpgear,iMAKElvlsid;
    /**
     * Ids whose best count of unused gears is stored as an int preference keyed by the level id
     * itself.
     */
    Set<String> notuseset = new HashSet<String>(); //на каких уровнях были не использованы шестеренки

    static SharedPreferences prefs; //настройки в файле на телефоне
    static char[] charnum;  //текущий уровень в паке для показа в игре
    static char[] charscore; //общее кол-во очков
    /**
     * Starts as "none" plus a random number (set in onCreate) until the Play Games player name
     * arrives. Own level ids and moderation submissions embed it.
     */
    static String email,gplayid="7",gplaynick="none";

    /**
     * Static, so a second activity instance cancels the same timer in setMyTimer and onPause.
     */
    private static Timer mTimer;
    GameView mysurf;
    LevelMode mode;
    /**
     * Holds the ';'-separated solutions for curlvlid. setSolution indexes it with solutionindx.
     */
    String[] solutionlist; //тех данные загруженного решения
    int solutionindx; //тех данные загруженного решения
    /**
     * Number of plain (type 0) gears in the loaded level. setSolution compares a solution's gear
     * count against it.
     */
    private int normalcount;
    char[] solutioncount;
    /**
     * showads does nothing until this reaches timeoutad (155) and resets it to 0 when an ad is
     * shown. Starting at 115 leaves a gap of 40 before the first interstitial.
     */
    public int lastshowadtimer=115;
    private final int timeoutad = 155;
    private int score; //текущие очки
    /**
     * Consecutive checkcomplete ticks in the solved state. Any failing tick resets it to 0.
     */
    private int ticktofinish;

    /**
     * onetime blocks checkcomplete from finishing the same level twice. continueMusic, when true,
     * keeps onPause and touchmusic from pausing the player.
     */
    boolean onetime, isRU, isnew, continueMusic=false;
    long oldmsec, sec;

    MusicPlayer musicmanager;
    public boolean music; //флаг музыка вкл/выкл

    DatabaseReference mDatabase;
    private ChildEventListener MODERCurlvllistener;
    ValueEventListener MODERLVLListener;

    GoogleSignInOptions signInOption;
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;

    /**
     * Queue of achievement flags and leaderboard scores. It is filled by checkForAchievements and
     * calcpackscore and drained by pushAccomplishments once the Games clients exist.
     */
    private final Outbox mOutbox = new Outbox();
    boolean islogin;

    private FirebaseAuth mAuth;

    IconTextures progressBar;

    Gear gmodes,gclassic;
    int tmplvl = -1; //вспомогательная для выбора уровня в списке

    /**
     * Snapshot used by the save and load calls. onActivityResult replaces it with the one picked,
     * or newly created, on the saved-games screen.
     */
    private String mCurrentSaveName = "gearssave1";
    private Snapshot mSnapshot;

    private String prevlvlid;

    public String curlvlid="0";

    /**
     * LevelInfo of the level started by startUSERlvl; reset clears it. The moderation publish path
     * reads its author play id.
     */
    private LevelInfo curbaselvl;

    /**
     * Tier flags from the latest classic completion. oncompletelvl clears them first, so at most
     * one is true afterwards.
     */
    boolean use1, use2, use3;

    /**
     * True while a snapshot open, read or write task is running. The completion listeners clear
     * it.
     */
    boolean processloadcloud;
    boolean animextragear,animnotuse;
    public boolean isalertExtra;
    /**
     * Set by onPause and when an interstitial is shown. The first back press after that only
     * clears it and restores brightness.
     */
    boolean gamestop;
    /**
     * Set only by checkcangonextpack. trysetnextpack moves to the next pack only when it is true.
     */
    public boolean cangonextpack;

    /**
     * Guards loadusersolution so the whole "solution" node is requested once per activity
     * instance.
     */
    boolean loadusersolution;
    /**
     * Level id mapped to a ';'-separated list of solutions, filled by the kind 4 callback.
     * setSolution reads it.
     */
    HashMap<String, String> usersolution = new HashMap<String, String>();

    @Nullable
    InterstitialAd mInterstitialAd = null;
    @Nullable
    private InterstitialAdLoader mInterstitialAdLoader = null;
    @Nullable
    RewardedAd mRewardedAd = null;
    @Nullable
    private RewardedAdLoader mRewardedAdLoader = null;

    GoogleSignInAccount mSignedInAccount = null;

    /**
     * Keeps checkvote from starting a second review flow during this activity's lifetime.
     */
    private boolean onecheckvote=false;

    public void showtoastauthor() {
        Toast.makeText(this, curlvlauthor, Toast.LENGTH_SHORT).show();
    }

    // The targets of DialogButtonCallback's cases 0-2
    public static void onEmailCancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public static void onSignOutCancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public static void onCloudDialogCancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Cancel closes the dialog, neutral loads progress from the cloud snapshot, and positive saves
     * progress to it. Both cloud paths check connectivity and sign in first.
     */
    public void cloudsaveloaddialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(2131951851)
                .setMessage(2131952273)
                .setIcon(2131231083)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(2131951876, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        loadFromSnapshot();
                        dialog.cancel();
                    }
                })

                .setPositiveButton(2131952089, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        saveprogress();
                        dialog.cancel();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each dialog in this class calls hideSystemUi when dismissed, which puts the
                // surface back in the state onCreate and onResume set.
                mysurf.hideSystemUi();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Clears per-level state before any level starts or the editor opens. It also remembers the
     * outgoing id in prevlvlid and sets curlvlid to "0". The start methods then set most of these
     * fields again from the level data.
     */
    public void reset()
    {
        prevlvlid=curlvlid;
        havehint=false;
        showhint=false;
        Gear.allGears.clear();
        Gear.removedGears.clear();
        Gear.spareGears=null;
        finish=false;
        mysurf.renderer.resetView();
        extragear=3;
        onetime=false;
        sloy=false;
        gravity=false;
        Gear.autoPlay=false;
        sec=0;
        curlvlauthor="";
        curlvlid="0";
        curbaselvl=null;
    }

    /**
     * Asks for an in-app review only when the count of completed levels is exactly 5, 22, 33, 43
     * or 83 and "voteapp" is still 0. For example, the fifth completion returns true and starts
     * the flow, and the sixth returns false. The result tells the caller whether a review was
     * requested.
     */
    public boolean checkvote() {
        int clvlcount=completelvlsid.size();
        if (!onecheckvote && (clvlcount==5||clvlcount==22||clvlcount==33||clvlcount==43||clvlcount==83))
        {
            if (prefs.getInt("voteapp", 0)==0)
            {
                onecheckvote=true;
                ReviewManager manager = ReviewManagerFactory.create(this);
                // Both steps are asynchronous. "voteapp" becomes 1 only after the launched flow
                // completes, so a failed request leaves it at 0 and a new activity instance, with
                // onecheckvote reset, can ask again at a later milestone.
                manager.requestReviewFlow().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        manager.launchReviewFlow(this, reviewInfo)
                                .addOnCompleteListener(flowTask -> prefs.edit().putInt("voteapp", 1).apply());
                    } else {
                        ((ReviewException) task.getException()).getErrorCode();
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placeholder nick "none0" to "none9998". onAccountChanged replaces it with the Play Games
        // display name.
        gplaynick="none"+new java.util.Random().nextInt(9999);

        // Each loader reports through a MainCallbacks of kind 12 (interstitial) or 13 (rewarded).
        // The first ads are requested right away, so showads and showhint can find one loaded
        // later.
        MobileAds.initialize(this, () -> {});
        mInterstitialAdLoader=new InterstitialAdLoader(this);
        mInterstitialAdLoader.setAdLoadListener(new MainCallbacks(this, 12));
        loadInterstitialAd();
        mRewardedAdLoader = new RewardedAdLoader(this);
        mRewardedAdLoader.setAdLoadListener(new MainCallbacks(this, 13));
        loadRewardedAd();

        email="mailto:support@feedback.example?subject="
                +Uri.encode(getResources().getString(R.string.app_name) + " 234");

        // Gear and LevelEntry reach this activity through these statics, and each onCreate
        // overwrites them with the newest instance.
        Gear.activity=this;
        LevelEntry.activity=this;

        prefs = getSharedPreferences("gamepref", MODE_PRIVATE);
        int theme0=prefs.getInt("theme", 0);

        // Only themes 0 and 1 are built. Any larger stored value falls back to 0.
        if (theme0 > 1) theme0 = 0;
        mysurf = new GameView(this,theme0);
        mysurf.hideSystemUi();

        mysurf.renderer.exiting=false;
        mysurf.renderer.brightness = 1;
        mysurf.renderer.gameState = 1;

        // The set from getStringSet must not be modified, so it is copied into a new HashSet. A
        // missing key or a null result gives an empty set.
        if (completelvlsid == null) {
            if (prefs.contains("completelvlsid")) {
                Set<String> prefSet = prefs.getStringSet("completelvlsid", null);
                if (prefSet != null)
                    completelvlsid = new HashSet<String>(prefSet);
                else completelvlsid = new HashSet<String>();
            }
            else completelvlsid = new HashSet<String>();
        }

        if (completelvlsid.size()<5) lastshowadtimer=115;

        // With nothing completed yet, the player counts as new. oncompletelvl clears the flag.
        if (completelvlsid.size() == 0) isnew=true;
        else isnew = false;

        // Games sign-in with the saved-games scope, the email address and an ID token.
        // firebaseAuthWithGoogle turns that token into the Firebase credential.
        signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOption);

        progressBar = new IconTextures();

        setContentView(mysurf);
        Locale locale = getResources().getConfiguration().locale;
        String lang=locale.getCountry();
        // This uses the device's country code, not its language. A Russian-language device with
        // another region gives false.
        isRU = lang.contentEquals("RU") ? true : false;

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth=FirebaseAuth.getInstance();

        // A non-zero "battery_save" preference selects renderer program 1, and 0 otherwise.
        mysurf.renderer.programIndex = prefs.getInt("battery_save", 0) != 0 ? 1 : 0;

        music=prefs.getBoolean("music",true);
        musicmanager = new MusicPlayer();
        // The menu gears must exist before the timer starts ticking.
        createmenugears();
        setMyTimer();
    }

    @Override
    public void onDestroy() {
        // MusicPlayer.player is static. It is paused, released and set to null so that later code
        // finds no player tied to this activity.
        if (MusicPlayer.player!=null&&MusicPlayer.player.isPlaying()) MusicPlayer.player.pause();
        try {
            if (MusicPlayer.player!=null) {
                MusicPlayer.player.release();
            }
            MusicPlayer.player=null;
        } catch (Exception ignore) {
        }
        super.onDestroy();

        // Detaching the listeners and dropping the loaders stops load results from reaching a
        // destroyed activity. After this, loadInterstitialAd and loadRewardedAd do nothing because
        // of their null checks.
        if (mInterstitialAdLoader != null) {
            mInterstitialAdLoader.setAdLoadListener(null);
            mInterstitialAdLoader = null;
        }
        destroyInterstitialAd();
        if (mRewardedAdLoader != null) {
            mRewardedAdLoader.setAdLoadListener(null);
            mRewardedAdLoader = null;
        }
        destroyRewardedAd();
    }

    /**
     * Detaches the event listener and drops the interstitial, so showads finds nothing to show.
     */
    private void destroyInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdEventListener(null);
            mInterstitialAd = null;
        }
    }

    private void destroyRewardedAd() {
        if (mRewardedAd != null) {
            mRewardedAd.setAdEventListener(null);
            mRewardedAd = null;
        }
    }

    /**
     * Requests one interstitial. The loader's kind 12 callback receives the result.
     */
    public void loadInterstitialAd() {
        if (mInterstitialAdLoader != null) {
            AdRequestConfiguration configuration = new AdRequestConfiguration.Builder("YOUR_INTERSTITIAL_AD_UNIT_ID").build();
            mInterstitialAdLoader.loadAd(configuration);
        }
    }

    public void loadRewardedAd() {
        if (mRewardedAdLoader != null) {
            AdRequestConfiguration configuration = new AdRequestConfiguration.Builder("YOUR_REWARDED_AD_UNIT_ID").build();
            mRewardedAdLoader.loadAd(configuration);
        }
    }

    public void loadallhint() {
    }

    /**
     * Music keeps playing only when continueMusic was set. The timer is cancelled, and onResume
     * starts it again.
     */
    @Override
    public void onPause() {
        gamestop = true;
        if (!continueMusic)
            if (MusicPlayer.player!=null&&MusicPlayer.player.isPlaying()) {
                MusicPlayer.player.pause();
            }
        // The moderation listener is removed through the formoderlvl path, which removes it from
        // every query there, the limited one included. It is then cleared so onPause runs this
        // only once.
        if (MODERLVLListener!=null) {
            Log.d(FIREBASE, "formoderlvl MODERLVLListener remove");
            // The database query is built from the "formoderlvl" reference.
            mDatabase.child("formoderlvl").removeEventListener(MODERLVLListener);

            MODERLVLListener = null;
        }

        if (mTimer!=null) {
            mTimer.cancel();
            mTimer=null;
        }

        mysurf.onPause();
        super.onPause();
    }

    /**
     * The surface resumes first. Then the app tries a silent Play Games sign-in, restarts the
     * music if it is on, and creates a new timer only when onPause removed the old one.
     */
    @Override
    public void onResume() {
        mysurf.onResume();
        mysurf.hideSystemUi();
        super.onResume();

        signInSilently();
        if (music) {
            continueMusic = false;
            MusicPlayer.play(this);
        }

        if (mTimer==null) {
            setMyTimer();
        }
        mysurf.renderer.brightness = 1;
        gamestop = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a Firebase user, anonymous sign-in starts. It may later be linked to the Google
        // account.
        if (mAuth.getCurrentUser() == null) {
            signInfirebase();
        }

        if (completeUSERlvlsid == null) {
            if (prefs.contains("completeUSERlvlsid")) {
                Set<String> prefSet = prefs.getStringSet("completeUSERlvlsid", null);
                if (prefSet != null)
                    completeUSERlvlsid = new HashSet<String>(prefSet);
                else completeUSERlvlsid = new HashSet<String>();
            }
            else completeUSERlvlsid = new HashSet<String>();
        }

        // пройденные пользовательские уровни переносятся в общий список
        boolean needsave = false;
        for (String id : completeUSERlvlsid)
            if (!completelvlsid.contains(id)) {
                completelvlsid.add(id);
                needsave = true;
            }
        if (needsave)
            prefs.edit()
                    .putStringSet("completelvlsid", completelvlsid)
                    .apply();

        if (iMAKElvlsid == null) {
            if (prefs.contains("iMAKElvlsid")) {
                Set<String> prefSet = prefs.getStringSet("iMAKElvlsid", null);
                if (prefSet != null)
                    iMAKElvlsid = new HashSet<String>(prefSet);
                else iMAKElvlsid = new HashSet<String>();
            }
            else iMAKElvlsid = new HashSet<String>();
        }

        if (use3helpgear == null) {
            if (prefs.contains("use3helpgear")) {
                Set<String> prefSet = prefs.getStringSet("use3helpgear", null);
                if (prefSet != null)
                    use3helpgear = new HashSet<String>(prefSet);
                else use3helpgear = new HashSet<String>();
            }
            else use3helpgear = new HashSet<String>();
        }
        if (use2helpgear == null) {
            if (prefs.contains("use2helpgear")) {
                Set<String> prefSet = prefs.getStringSet("use2helpgear", null);
                if (prefSet != null)
                    use2helpgear = new HashSet<String>(prefSet);
                else use2helpgear = new HashSet<String>();
            }
            else use2helpgear = new HashSet<String>();
        }
        if (use1helpgear == null) {
            if (prefs.contains("use1helpgear")) {
                Set<String> prefSet = prefs.getStringSet("use1helpgear", null);
                if (prefSet != null)
                    use1helpgear = new HashSet<String>(prefSet);
                else use1helpgear = new HashSet<String>();
            }
            else use1helpgear = new HashSet<String>();
        }

        // Unlike the static sets, notuseset is an instance field that starts as an empty HashSet.
        // So the size check is what triggers loading, and a set that is still empty is read again
        // on every onStart.
        if (notuseset == null || notuseset.size()==0) {
            if (prefs.contains("notuseset")) {
                Set<String> prefSet = prefs.getStringSet("notuseset", null);
                if (prefSet != null)
                    notuseset = new HashSet<String>(prefSet);
                else notuseset = new HashSet<String>();
            }
            else notuseset = new HashSet<String>();
        }

    }

    /**
     * Records a solved level and updates everything derived from it: the completion and tier sets,
     * the per-level unused-gear count, the displayed score, the progress bar, the achievement
     * queue, the hint flags and the next-pack flag. All preference edits go into one editor that
     * is applied once. Own levels return at once; checkcomplete does not call this for maker or
     * own-level play.
     */
    public void oncompletelvl() {
        if (mode==LevelMode.mylevel) return;

        // -1 means a first completion; a repeat reads the recorded tier, 0 for a clean one.
        int use_flag = -1;

        // Only counts classic completions, because stat_completelvl returns early in other modes.
        stat_completelvl();

        isnew=false;
        SharedPreferences.Editor editorpref = prefs.edit();

        mysurf.renderer.resetEffects();
        Gear.spareGears=null;
        // The last classic index is persisted. Negative values, such as -2 in the editor, are
        // skipped.
        if (MainActivity.curlvl>-1)
            editorpref.putInt("curlvl", MainActivity.curlvl);
        boolean onfiirstcomplete=false;
        if (mode==LevelMode.user) {
            // markCompleted and the first-completion flag fire only once per user level. The set
            // add and save below run every time and are harmless for duplicates.
            if (!completeUSERlvlsid.contains(curlvlid)) {
                LevelEntry.markCompleted(curlvlid);
                onfiirstcomplete=true;
            }
            completeUSERlvlsid.add(curlvlid);
            editorpref.putStringSet("completeUSERlvlsid",completeUSERlvlsid);
        }
        else if (mode==LevelMode.classic) {
            // A repeat completion of a classic level does not bump the pack counter again. This
            // keeps completedCount at or below levelCount.
            if (!completelvlsid.contains(curlvlid)) {
                completelvlsid.add(curlvlid);
                editorpref.putStringSet("completelvlsid", completelvlsid);

                if (activepack!=null) {
                    activepack.completedCount++;
                }
                LevelEntry.markCompleted(curlvlid);
                onfiirstcomplete=true;
            }

            // The flags depend on the completion count. For example, 10 completed in the start
            // pack turns both flags on (10 < 15, and 5 < 10 < 20). With 18 completed in the square
            // pack, extraHint is on because 18 > 15, 18 % 3 == 0, and square is not one of the
            // four excluded packs.
            mysurf.renderer.startHint = completelvlsid.size() < 15 && activepack == packstart;
            mysurf.renderer.extraHint = completelvlsid.size() < 20 && completelvlsid.size() > 5 && activepack == packstart;
            if (mysurf.renderer.extraHint ||
                    (completelvlsid.size() > 15 && completelvlsid.size() % 3 == 0 &&
                            (activepack != null && (activepack != packarrow && activepack != packblue && activepack != packart && activepack != packsloy))))
                mysurf.renderer.extraHint = true;
            else mysurf.renderer.extraHint = false;

            if (onfiirstcomplete==false) {
                if (use3helpgear.contains(curlvlid)) use_flag=3;
                else
                if (use2helpgear.contains(curlvlid)) use_flag=2;
                else
                if (use1helpgear.contains(curlvlid)) use_flag=1;
                else use_flag=0;
            }

            use1 = false;
            use2 = false;
            use3 = false;

            // extragear 0, 1, 2 and 3 mean three, two, one and no helpers used. On a replay a tier
            // can only improve, and a first completion records its tier directly.
            if (extragear < 3) {
                if (extragear < 2) {
                    // All three helpers were used. A tier of 3 is recorded only on a first
                    // completion; an existing lower tier is kept.
                    if (extragear < 1) {
                        if (use_flag==-1) {
                            use3helpgear.add(curlvlid);
                            use3=true;
                            editorpref.putStringSet("use3helpgear", use3helpgear);
                        }
                    } else if (use_flag!=-1) {
                        if (use_flag>2)
                        {
                            use3helpgear.remove(curlvlid);
                            use3=false;
                            editorpref.putStringSet("use3helpgear", use3helpgear);
                            use2helpgear.add(curlvlid);
                            use2 = true;
                            editorpref.putStringSet("use2helpgear", use2helpgear);
                        }
                    } else {
                        use2helpgear.add(curlvlid);
                        use2 = true;
                        editorpref.putStringSet("use2helpgear", use2helpgear);
                    }
                } else {
                    // One helper used on a replay: a recorded tier 2 or 3 is replaced by tier 1,
                    // and tiers 0 and 1 stay.
                    if (use_flag!=-1) {
                        if (use_flag>1) {
                            if (use_flag==3 && use3helpgear.contains(curlvlid))
                            {
                                use3helpgear.remove(curlvlid);
                                use3=false;
                                editorpref.putStringSet("use3helpgear", use3helpgear);
                            }
                            if (use_flag==2 && use2helpgear.contains(curlvlid))
                            {
                                use2helpgear.remove(curlvlid);
                                use2=false;
                                editorpref.putStringSet("use2helpgear", use2helpgear);
                            }

                            use1helpgear.add(curlvlid);
                            use1=true;
                            editorpref.putStringSet("use1helpgear", use1helpgear);
                        }
                    } else {
                        use1helpgear.add(curlvlid);
                        use1=true;
                        editorpref.putStringSet("use1helpgear", use1helpgear);
                    }
                }
            } else {
                // No helper used on a replay: whatever tier was recorded is removed, so the level
                // now counts as clean.
                if (use_flag!=-1) {
                    if (use_flag==3 && use3helpgear.contains(curlvlid))
                    {
                        use3helpgear.remove(curlvlid);
                        use3=false;
                        editorpref.putStringSet("use3helpgear", use3helpgear);
                    }
                    if (use_flag==2 && use2helpgear.contains(curlvlid))
                    {
                        use2helpgear.remove(curlvlid);
                        use2=false;
                        editorpref.putStringSet("use2helpgear", use2helpgear);
                    }
                    if (use_flag==1 && use1helpgear.contains(curlvlid))
                    {
                        use1helpgear.remove(curlvlid);
                        use1=false;
                        editorpref.putStringSet("use1helpgear", use1helpgear);
                    }
                }
            }
        }

        // Idle plain gears (type 0, not driven) are counted. While extragear0 is below 3, each
        // idle 8-tooth gear is taken as a returned helper instead. For example, with extragear 1
        // and, in list order, two idle 8-tooth gears and an idle 12-tooth gear, extragear0 goes to
        // 2 and then 3, and the 12-tooth gear makes notusegear 1.
        notusegear = 0;
        int extragear0 = extragear;
        // The art pack and two particular level ids are never checked, so notusegear stays 0 for
        // them.
        if (activepack!=null && !activepack.name
                .contentEquals("art") && !curlvlid
                .contentEquals("ИгрокПример-2017-03-19-19-11-51-139bf4"
                ) && !curlvlid
                .contentEquals("2019-07-14-SamplePlayer7-3a153cc")
        )
            for (Gear gear : Gear.allGears) {
                if (gear.type==0 && !gear.driven) {
                    if (extragear0==3 || gear.teeth!=8) notusegear++;
                    else extragear0++;
                }
            }

        // Only a higher count replaces a stored one. For example, a stored 1 becomes 2 when this
        // run leaves two gears unused, and stays 1 when this run leaves one.
        if (notusegear>0) {
            if (notuseset.contains(curlvlid)) {
                int tnotuse=prefs.getInt(curlvlid, 0);
                if (notusegear>tnotuse)
                    editorpref.putInt(curlvlid,notusegear);
            }
            else {
                notuseset.add(curlvlid);
                editorpref.putStringSet("notuseset", notuseset);
                editorpref.putInt(curlvlid, notusegear);
            }
        }

        editorpref.apply();

        // The sets were updated above, so this total already includes this completion.
        int c = getScore();
        int u1 = 0;

        // u1 is the gain from this completion. A first user-level completion gives 1 (and sets
        // extragear to 1), any other non-classic mode or a first classic completion gives 3, and a
        // classic replay gives extragear - (3 - use_flag). For example, use_flag 2 with no helper
        // used now gives 3 - 1 = 2.
        if (mode == LevelMode.user) {
            if (onfiirstcomplete) { u1 = 1; extragear = 1; }
        } else if (mode != LevelMode.classic || onfiirstcomplete)
            u1 = 3;
        else if (use_flag != -1) {
            u1 = extragear - (3 - use_flag);
            if (u1 > 0) extragear = u1;
            else {
                extragear = 0;
                u1 = 0;
            }
        }
        else extragear = 0;

        // The displayed score is the total minus this completion's gain. For example, a first
        // clean classic solve with c = 30 and nothing unused shows 27.
        charscore = String.valueOf(c - u1 - notusegear).toCharArray();

        // The ceiling is 3 points per pack level and per completed user level, plus one per notuse
        // id. For example, 500 pack levels, 4 user levels and 6 notuse ids give 1500 + 12 + 6 =
        // 1518.
        if (packlist==null) packlistinit();

        int fulli = 0;
        for (PuzzlePack pack : packlist) fulli += pack.levelCount ;
        int fullq = completeUSERlvlsid.size() * 3;
        int maxscore=fullq + fulli*3 + notuseset.size();

        // A total above the computed ceiling raises the ceiling, so the ratio never passes 1.
        if (c>maxscore) maxscore=c;
        float ko;
        if (mode==LevelMode.classic&&activepack!=null)
            ko = packstatusbar();
        else ko=(float)c/maxscore;

        //от 0.02 до 1
        if (ko > 1) ko = 1;
        if (ko < 0.02f) ko = 0.02f;
        // The bar value is stored doubled and written into the vertex array at indices 5, 10 and
        // 20. The float buffer is then rebuilt from the updated array.
        progressBar.value = ko*2;
        {
            float ww=progressBar.value;
            progressBar.vertices[5]=ww;progressBar.vertices[10]=ww;progressBar.vertices[20]=ww;
        }
        progressBar.buffer = ByteBuffer.allocateDirect(progressBar.vertices.length * 5).order(ByteOrder.nativeOrder()).asFloatBuffer();
        progressBar.buffer.put(progressBar.vertices).position(0);

        // Achievements are queued first and then flushed. When no Games client exists, the flush
        // keeps them queued.
        checkForAchievements(c);
        pushAccomplishments();
        if (extragear > 0) animextragear = true;
        if (notusegear > 0) {
            mysurf.renderer.notUseAnim = 1;
            animnotuse = true;
        }

        if (activepack!=null) {
            PuzzlePack pp = activepack.next;
            // The next pack opens once this pack's completed count reaches that pack's
            // unlockThreshold.
            if (pp!=null && pp.unlockThreshold<=activepack.completedCount) mysurf.renderer.nextPackOpen = true;
        }
    }

    /**
     * Progress within the pack, measured against levelCount. For example, 19 of 20 completed gives
     * 0.95, and all 20 give 1.0.
     */
    private float packstatusbar() {
        if (activepack == null) return 0.01f;
        return (float) activepack.completedCount / activepack.levelCount;
    }

    /**
     * Gives 3 points per completed id, 3 more per completed user level missing from
     * completelvlsid, and each stored notuse count, minus 3, 2 and 1 per id in the tier 3, 2 and 1
     * sets. For example, 10 completed, one at tier 3, two at tier 1 and notuse counts adding to 2
     * give 30 + 2 - 3 - 2 = 27. It also stores the result in score for shareresult.
     */
    private int getScore() {
        int score0 = completelvlsid.size() * 3;

        for (String id : completeUSERlvlsid) {
            if (!completelvlsid.contains(id)) score0+=3;
        }

        if (notuseset != null && notuseset.size() > 0) {
            for (String id : notuseset) {
                score0 += prefs.getInt(id, 0);
            }
        }

        score = score0 - use3helpgear.size() * 3 - use2helpgear.size() * 2
                - use1helpgear.size() ;

        return score;
    }

    /**
     * Turns the resource id into the achievement id string. Without an achievements client it
     * unlocks nothing.
     */
    private void achievement_unlock(int achievement) {
        final String achievementId = getString(achievement);
        if (mAchievementsClient != null) {
            mAchievementsClient.unlock(achievementId);
        }
    }

    // очки по пройденным уровням текущего пака для таблицы рекордов
    private void calcpackscore() {
        if (activepack != null && completelvlsid != null) {
            int packscore = 0;
            for (String level : activepack.levels) {
                String id = level.split("@")[0].split(",")[0];
                if (completelvlsid.contains(id)) {
                    int points;
                    if (use3helpgear != null && use3helpgear.contains(id)) points = 0;
                    else if (use2helpgear != null && use2helpgear.contains(id)) points = 1;
                    else if (use1helpgear != null && use1helpgear.contains(id)) points = 2;
                    else points = 3;
                    packscore += points;
                }
            }
            // Only packs start through layer have a queue slot. Other packs and a score of 0 queue
            // nothing.
            if (packscore > 0) {
                if (activepack.name.contentEquals("start")) mOutbox.startScore = packscore;
                else if (activepack.name.contentEquals("square")) mOutbox.squareScore = packscore;
                else if (activepack.name.contentEquals("fall")) mOutbox.fallScore = packscore;
                else if (activepack.name.contentEquals("jam")) mOutbox.jamScore = packscore;
                else if (activepack.name.contentEquals("rail")) mOutbox.railScore = packscore;
                else if (activepack.name.contentEquals("ring")) mOutbox.ringScore = packscore;
                else if (activepack.name.contentEquals("arrow")) mOutbox.arrowScore = packscore;
                else if (activepack.name.contentEquals("layer")) mOutbox.layerScore = packscore;
            }
        }
    }

    /**
     * Raises queued flags for every threshold that has been reached; it never clears them. Each
     * completion raises them again, so a player who was signed out gets them sent once
     * pushAccomplishments can run.
     */
    private void checkForAchievements(int totalscore) {
        if (completelvlsid.size() >= 1) mOutbox.levels1 = true;
        if (completelvlsid.size() >= 5) mOutbox.levels5 = true;
        if (completelvlsid.size() >= 10) mOutbox.levels10 = true;
        if (completelvlsid.size() >= 20) mOutbox.levels20 = true;
        if (completelvlsid.size() >= 30) mOutbox.levels30 = true;
        if (completelvlsid.size() >= 40) mOutbox.levels40 = true;
        if (completelvlsid.size() >= 50) mOutbox.levels50 = true;
        if (completelvlsid.size() >= 100) mOutbox.levels100 = true;
        if (completelvlsid.size() >= 200) mOutbox.levels200 = true;
        if (completelvlsid.size() >= 500) mOutbox.levels500 = true;
        if (completelvlsid.size() >= 1000) mOutbox.levels1000 = true;
        if (totalscore >= 321) mOutbox.score321 = true;
        if (packstart != null && packstart.completedCount >= 50) mOutbox.startPack50 = true;
        if (packsquare != null && packsquare.completedCount >= 30) mOutbox.squarePack30 = true;
        if (packfall != null && packfall.completedCount >= 50) mOutbox.fallPack50 = true;
        if (packjam != null && packjam.completedCount >= 100) mOutbox.jamPack100 = true;
        if (packrail != null && packrail.completedCount >= 90) mOutbox.railPack90 = true;
        if (packring != null && packring.completedCount >= 200) mOutbox.ringPack200 = true;
        if (packarrow != null && packarrow.completedCount >= 100) mOutbox.arrowPack100 = true;
        if (packsloy != null && packsloy.completedCount >= 200) mOutbox.layerPack200 = true;
        if (packblue != null && packblue.completedCount >= 50) mOutbox.bluePack50 = true;
        if (packart != null && packart.completedCount >= 15) mOutbox.artPack15 = true;
        if (packarrow != null && packarrow.completedCount >= 20) mOutbox.arrowPack20 = true;
        if (packsloy != null && packsloy.completedCount >= 10) mOutbox.layerPack10 = true;
        if (packlist != null) {
            boolean alldone = true;
            // This is true only when every pack has completedCount == levelCount.
            for (PuzzlePack pack : packlist) alldone &= pack.completedCount == pack.levelCount;
            if (alldone) {
                mOutbox.allPacksComplete = true;
                allcomplete = true;
                // With every pack done, the finish panel offers the hard pack again (try hard).
                mysurf.renderer.stampBursts = true;
                // The "allcomplete" preference makes the all-complete counter run once per
                // install. The achievement flag is still queued on every completion.
                if (!prefs.getBoolean("allcomplete", false)) {
                    stat_allcomplete();
                    prefs.edit().putBoolean("allcomplete", true).apply();
                }
            }
        }
        if (iMAKElvlsid != null && iMAKElvlsid.size() >= 5) mOutbox.myLevels5 = true;
        // Queues the total for the main leaderboard. pushAccomplishments submits it and resets it
        // to 0.
        if (totalscore > 0) mOutbox.totalScore = totalscore;
        calcpackscore();
    }

    /**
     * Sends queued achievements and scores, then clears each flag. Signed out (no clients) it sends
     * nothing and keeps the queue; onAccountChanged calls this again after sign-in.
     */
    private void pushAccomplishments() {
        if (mAchievementsClient == null) return;
        if (mOutbox.levels1) {
            achievement_unlock(2131951675);
            mOutbox.levels1 = false;
        }
        if (mOutbox.levels5) {
            achievement_unlock(2131951655);
            mOutbox.levels5 = false;
        }
        if (mOutbox.levels10) {
            achievement_unlock(2131951645);
            mOutbox.levels10 = false;
        }
        if (mOutbox.levels20) {
            achievement_unlock(2131951650);
            mOutbox.levels20 = false;
        }
        if (mOutbox.levels30) {
            achievement_unlock(2131951653);
            mOutbox.levels30 = false;
        }
        if (mOutbox.levels40) {
            achievement_unlock(2131951654);
            mOutbox.levels40 = false;
        }
        if (mOutbox.levels50) {
            achievement_unlock(2131951656);
            mOutbox.levels50 = false;
        }
        if (mOutbox.levels100) {
            achievement_unlock(2131951647);
            mOutbox.levels100 = false;
        }
        if (mOutbox.levels200) {
            achievement_unlock(2131951651);
            mOutbox.levels200 = false;
        }
        if (mOutbox.levels500) {
            achievement_unlock(2131951657);
            mOutbox.levels500 = false;
        }
        if (mOutbox.levels1000) {
            achievement_unlock(2131951646);
            mOutbox.levels1000 = false;
        }
        if (mOutbox.arrowPack20) {
            achievement_unlock(2131951652);
            mOutbox.arrowPack20 = false;
        }
        if (mOutbox.layerPack10) {
            achievement_unlock(2131951648);
            mOutbox.layerPack10 = false;
        }
        if (mOutbox.myLevels5) {
            achievement_unlock(2131951666);
            mOutbox.myLevels5 = false;
        }
        if (mOutbox.score321) {
            achievement_unlock(2131951665);
            mOutbox.score321 = false;
        }
        if (mOutbox.startPack50) {
            achievement_unlock(2131951674);
            mOutbox.startPack50 = false;
        }
        if (mOutbox.squarePack30) {
            achievement_unlock(2131951673);
            mOutbox.squarePack30 = false;
        }
        if (mOutbox.fallPack50) {
            achievement_unlock(2131951667);
            mOutbox.fallPack50 = false;
        }
        if (mOutbox.jamPack100) {
            achievement_unlock(2131951672);
            mOutbox.jamPack100 = false;
        }
        if (mOutbox.railPack90) {
            achievement_unlock(2131951670);
            mOutbox.railPack90 = false;
        }
        if (mOutbox.ringPack200) {
            achievement_unlock(2131951671);
            mOutbox.ringPack200 = false;
        }
        if (mOutbox.arrowPack100) {
            achievement_unlock(2131951661);
            mOutbox.arrowPack100 = false;
        }
        if (mOutbox.layerPack200) {
            achievement_unlock(2131951669);
            mOutbox.layerPack200 = false;
        }
        if (mOutbox.artPack15) {
            achievement_unlock(2131951662);
            mOutbox.artPack15 = false;
        }
        if (mOutbox.bluePack50) {
            achievement_unlock(2131951663);
            mOutbox.bluePack50 = false;
        }
        if (mOutbox.allPacksComplete) {
            achievement_unlock(2131951660);
            mOutbox.allPacksComplete = false;
        }
        // Each score slot is reset after this check even when the leaderboards client is null. The
        // next checkForAchievements queues it again.
        if (mOutbox.totalScore > 0) {
            String leaderboardId = getString(2131951868);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.totalScore);
            }
            mOutbox.totalScore = 0;
        }
        if (mOutbox.startScore > 0) {
            String leaderboardId = getString(2131951873);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.startScore);
            }
            mOutbox.startScore = 0;
        }
        if (mOutbox.squareScore > 0) {
            String leaderboardId = getString(2131951872);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.squareScore);
            }
            mOutbox.squareScore = 0;
        }
        if (mOutbox.fallScore > 0) {
            String leaderboardId = getString(2131951864);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.fallScore);
            }
            mOutbox.fallScore = 0;
        }
        if (mOutbox.jamScore > 0) {
            String leaderboardId = getString(2131951865);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.jamScore);
            }
            mOutbox.jamScore = 0;
        }
        if (mOutbox.railScore > 0) {
            String leaderboardId = getString(2131951870);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.railScore);
            }
            mOutbox.railScore = 0;
        }
        if (mOutbox.ringScore > 0) {
            String leaderboardId = getString(2131951871);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.ringScore);
            }
            mOutbox.ringScore = 0;
        }
        if (mOutbox.arrowScore > 0) {
            String leaderboardId = getString(2131951863);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.arrowScore);
            }
            mOutbox.arrowScore = 0;
        }
        if (mOutbox.layerScore > 0) {
            String leaderboardId = getString(2131951866);
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.submitScore(leaderboardId, mOutbox.layerScore);
            }
            mOutbox.layerScore = 0;
        }
    }

    /**
     * Reports a connection when there is no ConnectivityManager, and reports none if the check
     * throws. Otherwise it tells whether the active network is connected or connecting.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears moderlvls and attaches a lasting listener (kind 2) to the last 15 children of
     * "formoderlvl". onPause removes that listener.
     */
    public void activatemoderlistener() {
        MODERLVLListener = new MainCallbacks(this, 2);

        if (moderlvls ==null) moderlvls=new CopyOnWriteArrayList<LevelInfo>();
        else moderlvls.clear();

        // последние 15 уровней на модерации
        mDatabase.child("formoderlvl").limitToLast(15).addValueEventListener(MODERLVLListener);
        Log.d(FIREBASE, "create listener MODERLVLListener");
    }

    /**
     * Reads "newuserlvls" once. The kind 1 callback handles the snapshot.
     */
    public void loadnewuserlvlfrombase() {
        mDatabase.child("newuserlvls")
                .addListenerForSingleValueEvent(new MainCallbacks(this, 1));
    }

    /**
     * Deletes the level's moderation entry, then removes the matching LevelInfo and reloads the
     * list. Removing while iterating a CopyOnWriteArrayList is allowed, because the loop walks a
     * snapshot; break stops after the first match.
     */
    private void deletemoderLvl() {
        mDatabase
                .child("formoderlvl")
                .child(curlvlid).setValue(null);
        Log.d(FIREBASE, "moder delete lvlid:"+curlvlid);

        for (LevelInfo li:moderlvls)
            if (li.levelId.contentEquals(curlvlid)) {
                moderlvls.remove(li);
                LevelEntry.loadLevelList(true);
                break;
            }
    }

    /**
     * Fetches every stored solution once into usersolution. Later calls return early because of
     * the loadusersolution flag.
     */
    public void loadusersolution() {
        if (loadusersolution) return;
        Toast.makeText(this, " start load", Toast.LENGTH_LONG).show();
        usersolution=new HashMap<String, String>();
        MainCallbacks vel = new MainCallbacks(this, 4);
        loadusersolution=true;

        mDatabase
                .child("solution")
                .addListenerForSingleValueEvent(vel);
    }

    /**
     * Reads solution/<curlvlid> once. The kind 0 callback receives it.
     */
    private void checksolution() {
        mDatabase.child("solution").child(curlvlid).addListenerForSingleValueEvent(new MainCallbacks(this, 0));
    }

    /**
     * Loads the own-level set from prefs on the first call only, copying it so it can be modified.
     */
    private void initmylevels() {
        if (mylevels == null) {
            if (prefs.contains("mylevels")) {
                Set<String> prefSet = prefs.getStringSet("mylevels", null);
                if (prefSet != null)
                    mylevels = new HashSet<String>(prefSet);
                else mylevels = new HashSet<String>();
            }
            else mylevels = new HashSet<String>();
        }
    }

    /**
     * Builds one placeholder LevelEntry per own level and opens the level list (screen state 7) in
     * own-level mode. With no own levels it only shows a toast.
     */
    public void selflevellist() {
        initmylevels();
        if (mylevels.size()==0) Toast.makeText(this, 2131951857, Toast.LENGTH_SHORT).show();
        else {
            Set<String> lev = mylevels;

            LevelEntry.levels=new CopyOnWriteArrayList<LevelEntry>();
            for (String id : lev)
            {
                LevelEntry le = new LevelEntry("mylevel",false,0);
                le.kind = "self";
                LevelEntry.levels.add(le);
            }
            GearsRenderer gw = Gear.game;
            gw.pageIndex=0;
            cangonextpack=false;
            mode = LevelMode.mylevel;
            gw.setScreenState(7);
        }
    }

    /**
     * Does nothing while the user level list is empty. Otherwise it opens page 0 of the list in
     * user mode.
     */
    public void userlevellistshow() {
        if (userlvls != null && userlvls.size() > 0) {
            LevelEntry.loadLevelList(false);
            mysurf.renderer.pageIndex = 0;
            cangonextpack = false;
            mode = LevelMode.user;
            mysurf.renderer.setScreenState(7);
        }
    }

    /**
     * Removes the level loaded by startMylevel and saves the set. It does nothing when none is
     * active.
     */
    public void deletemylevel() {
        if (activemylevel != null) {
            mylevels.remove(activemylevel);
            prefs.edit().putStringSet("mylevels", mylevels).apply();
        }
    }

    /**
     * Hint entries have the form "x,y,size[,layer[,powered[,cw]]]" and become type 0 gears in
     * spareGears. For example, "0.5,-1.2,12,2,1,0" gives a 12-tooth gear at (0.5, -1.2) on layer
     * 2, powered, not clockwise. An id not in allhints is requested from Firebase instead.
     */
    private void checkhint(String id) {
        if (allhints == null) allhintsinit();

        if (allhints.containsKey(id)) {
            Gear.spareGears = new CopyOnWriteArrayList<Gear>();
            CopyOnWriteArrayList<String> sh = allhints.get(id);
            if (sh!=null) {
                for (String s : sh) {
                    String[] w=s.split(",");
                    Gear gx=new Gear(Double.parseDouble(w[0]),Double.parseDouble(w[1]),0,Integer.parseInt(w[2]));
                    if (w.length>3) gx.layer = Integer.parseInt(w[3]);
                    if (w.length>4) {
                        boolean m = Integer.parseInt(w[4])==1 ? true : false;
                        boolean n = w.length>5?(Integer.parseInt(w[5])==1?true:false):false;
                        gx.powered=m;
                        gx.spinsCw=n;
                    }
                    Gear.spareGears.add(gx);
                }
                havehint=true;
            }
        } else firebasegethint(id);
    }


    /**
     * Reads hint/<id> once. The kind 11 callback receives it.
     */
    public void firebasegethint(String id) {
        mDatabase.child("hint")
                .child(id)
                .addListenerForSingleValueEvent(new MainCallbacks(this, 11));
    }

    /**
     * Shows solution number solutionindx of the current level as spare gears. The first '@' field
     * is its title, and the rest are "x,y,size[,layer]" gears. For example, index 2 of four
     * solutions with two gears more than normalcount shows "[2/3] title extragear!".
     */
    public void setSolution() {
        solutionlist = usersolution.get(curlvlid).split(";");
        String[] w = solutionlist[solutionindx].split("@");
        Gear.spareGears = new CopyOnWriteArrayList<Gear>();
        String title = null;
        for (String s : w) {
            if (title == null) {
                StringBuilder builder = new StringBuilder("[");
                builder.append(solutionindx);
                builder.append("/");
                builder.append(solutionlist.length - 1);
                builder.append("] ");
                builder.append(s);
                if (w.length - 1 > normalcount) {
                    builder.append(" extragear!");
                }
                String message = builder.toString();
                runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
                title = s;
            } else {
                String[] data = s.split(",");
                Gear gx = new Gear(Double.parseDouble(data[0]), Double.parseDouble(data[1]), 0, Integer.parseInt(data[2]));
                if (data.length > 3) gx.layer = Integer.parseInt(data[3]);
                Gear.spareGears.add(gx);
            }
        }
    }

    /**
     * The list screen is a 5-column by 7-row grid of 35 cells per page. Without two sides, cells
     * start at (9, 18) and step 21.2 across and 10 down. For example, a press at (30.2, 28) on
     * page 1 hits cell 6, so tmplvl becomes 41. A press on no cell, or on a cell past the list's
     * end, leaves -1.
     */
    public void lvllisttouchDOWN(float a, float b) {
        float kx, hy;
        int q;
        tmplvl = -1;
        if (Gear.game.hasTwoSides) {
            kx = 20;
        } else {
            kx = 9;
        }
        int maxl=mode==LevelMode.user?userlvls.size():
                mode==LevelMode.moder?moderlvls.size():
                mode==LevelMode.mylevel?mylevels.size():
                        activepack.levels.length;
        hy = 18;
        q = 0;
        for (int i = 0; i < 35; i++) {
            if (Math.abs(a - kx) < 6 && Math.abs(b - hy) < 5) {
                tmplvl = mysurf.renderer.pageIndex * 35 + i;
                if (tmplvl>=maxl) tmplvl = -1;
                break;
            }
            q++;
            if (q < 5) {
                if (Gear.game.hasTwoSides) kx += 14;
                else kx += 21.2f;
            } else {
                q = 0;
                hy += 10;
                if (Gear.game.hasTwoSides) kx = 20;
                else kx = 9;
            }
        }
    }

    /**
     * Back first clears a pause or the helper alert. From the classic level list it recounts packs
     * and fades to the pack list. During play (states 2, 4 and 5) it pauses, on other screens it
     * returns to the menu, and on the menu it closes the activity.
     */
    @Override
    public void onBackPressed() {
        Gear selected = Gear.activeGear;
        GearsRenderer.backTicks=0;
        if (gamestop) {
            mysurf.renderer.brightness = 1;
            gamestop = false;
        }
        else if (isalertExtra) {
            isalertExtra=false;
        }
        else if (mysurf.renderer.gameState == 7 && mode==LevelMode.classic) {
            for (PuzzlePack pack : packlist) pack.countCompleted();
            mysurf.renderer.nextStage = 9;
            mysurf.renderer.exiting = true;
            mysurf.renderer.fading = true;
        }
        else if (mysurf.renderer.gameState==2 || mysurf.renderer.gameState ==4 || mysurf.renderer.gameState ==5) gamestop=true;
        else {
        	if (mysurf.renderer.gameState != 1)
               mysurf.renderer.setScreenState(1);
            else finish();
        }
    }

    /**
     * Opens a level only when the release lands on the same cell as the press. A release on no
     * cell leaves i at 35, which can never equal a tmplvl from this page. User levels also need a
     * connection.
     */
    public void lvllisttouchUP(float a, float b) {
        float kx, hy;
        int q;
        if (Gear.game.hasTwoSides) {
            kx = 20;
        } else {
            kx = 9;
        }

        hy = 18;
        q = 0;
        int i;
        for (i = 0; i < 35; i++) {
            if (Math.abs(a - kx) < 6 && Math.abs(b - hy) < 5) {
                break;
            }
            q++;
            if (q < 5) {
                if (Gear.game.hasTwoSides) kx += 14;
                else kx += 21.2f;
            } else {
                q = 0;
                hy += 10;
                if (Gear.game.hasTwoSides) kx = 20;
                else kx = 9;
            }
        }
        if (mysurf.renderer.pageIndex * 35 + i == tmplvl) {
            if (mode==LevelMode.user) {
                if (isOnline()) {
                    reset();
                    MainActivity.curlvl = tmplvl;
                    showads();
                    startUSERlvl(userlvls.get(MainActivity.curlvl));
                    showtoastauthor();
                } else Toast.makeText(this, getResources().getString(2131951858), Toast.LENGTH_SHORT).show();
            }
            else if (mode==LevelMode.moder) {
                reset();
                MainActivity.curlvl = tmplvl;
                startUSERlvl(moderlvls.get(MainActivity.curlvl));
            } else if (mode==LevelMode.mylevel) {
                reset();
                MainActivity.curlvl = tmplvl;
                showads();
                startMylevel();
            }
            else {
                reset();
                MainActivity.curlvl = tmplvl;
                showads();
                startlvl();
                showtoastauthor();
            }
        }
        tmplvl = -1;
    }

    /**
     * Moves to the next pack and starts its first level missing from completelvlsid. If every
     * level is done, it only shows the first page with curlvl 0.
     */
    public void gonewpack() {
        if (activepack==null||activepack.next==null) return;
        activepack=activepack.next;
        reset();
        curlvl=0;
        mysurf.renderer.pageIndex=0;
        LevelEntry.loadFirstPackPage();
        if (activepack.completedCount<activepack.levelCount) {
            int u2=0;
            for (String ss : activepack.levelIds) {
                if (!completelvlsid.contains(ss)) {
                    curlvl=u2;
                    curlvlid=ss;
                    showads();
                    startlvl();
                    showtoastauthor();
                    return;
                }
                u2++;
            }
        }
    }

    /**
     * Called by startNEXTlvl after it wraps past the pack's last level. Without cangonextpack,
     * play restarts at index 0 of the same pack.
     */
    private void trysetnextpack() {
        if (cangonextpack) {
            activepack = activepack.next;
            LevelEntry.loadFirstPackPage();
            curlvl = 0;
            mysurf.renderer.pageIndex = 0;
        }
    }

    /**
     * Opens the arrow pack at the index equal to its completed count, which is the next level if
     * they were solved in order. startlvl falls back to index 0 when that index is out of range.
     */
    public void tryhard() {
        activepack = packarrow;
        reset();
        curlvl = 0;
        for (String id : packarrow.levelIds) {
            if (completelvlsid.contains(id)) curlvl++;
        }
        if (curlvl > packarrow.levelCount) curlvl = 0;
        mysurf.renderer.pageIndex = 0;
        LevelEntry.loadFirstPackPage();
        startlvl();
    }

    /**
     * Shows a loaded interstitial only after the gap has passed. The game is paused while it
     * shows, and a kind 14 callback handles its events.
     */
    public void showads() {
        if (lastshowadtimer<timeoutad) return;
        if (mInterstitialAd!=null) {
            mInterstitialAd.setAdEventListener(new MainCallbacks(this, 14));
            lastshowadtimer=0;
            gamestop=true;
            mInterstitialAd.show(this);
        }
    }

    /**
     * Shows the rewarded ad only when one is loaded. The kind 3 callback handles what follows.
     */
    public void showhint() {
        if (mRewardedAd!=null) {
            mRewardedAd.setAdEventListener(new MainCallbacks(this, 3));
            mRewardedAd.show(this);
        }
    }

    /**
     * Adds one 8-tooth plain gear near the top of the field, with x in [-0.4, -0.3) and y in [1.9,
     * 2.0), and spends one helper. It does nothing when none are left.
     */
    public void makeextragear() {
        isalertExtra = false;
        if (extragear > 0) {
            Gear selected = Gear.activeGear;
            Random random = new Random();
            float x = random.nextFloat() / 10 - 0.4f;
            float y = random.nextFloat() / 10 + 1.9f;
            Gear extra = new Gear(x, y, 0, 8);
            Gear.allGears.add(extra);
            extragear--;
        }
    }

    //создание модели шестеренок для кнопочек
    public void createmenugears() {
        // Builds the three-gear menu chain: a 36-tooth type 1 gear, a 24-tooth driven gear and a
        // second 36-tooth driven gear, each turning opposite to its neighbour.
        Gear.savedGears = new CopyOnWriteArrayList<Gear>();
        gclassic = new Gear(-1.15f, 0.7f, 1, 36);
        Gear.savedGears.add(gclassic);
        gmodes = new Gear(0f, 0.7f, 0, 24);
        gmodes.clockwise=!gclassic.clockwise;
        gmodes.affectedByGravity=false;
        gmodes.driven=true;
        gmodes.angle=7;
        // Meshing gears turn opposite ways at speeds inversely proportional to radius. So speed
        // times radius keeps the same magnitude with the sign flipped, and clockwise alternates
        // along the chain.
        gmodes.angularSpeed=-1*gclassic.angularSpeed*gclassic.radius/gmodes.radius;
        Gear.savedGears.add(gmodes);

        Gear gclassic2 = new Gear(1.1500001f, 0.7f, 2, 36);
        gclassic2.clockwise=!gmodes.clockwise;
        gclassic2.affectedByGravity = false;
        gclassic2.driven=true;
        gclassic2.angle=0;
        gclassic2.angularSpeed=-1*gmodes.angularSpeed*gmodes.radius/gclassic2.radius;

        Gear.savedGears.add(gclassic2);
    }

    /**
     * Called once a second by the game's timer (GameTimer, run every 30 ms by setMyTimer). It
     * starts a solution lookup after 30 seconds without a hint, and finishes the level once the
     * drive gears stay in the solved state for enough consecutive ticks.
     */
    public void checkcomplete() {
        // Starts the solution lookup once per level, after 30 ticks without a hint, and never in
        // own-level mode.
        sec++;
        if (mode != LevelMode.mylevel && sec > 30 && !checksolution && !havehint) {
            checksolution = true;
            checksolution();
        }
        // Nothing is judged while a drag is active. A level with no drive gears in removedGears
        // never finishes.
        if (!onetime && !mysurf.renderer.settings.dragActive) {
            if (Gear.removedGears.size() > 0) {
                boolean allrotating = true;
                boolean rpmok = true;
                boolean jammed = false;
                boolean allmoving = true;
                // Every drive gear must be driven and none locked. Gears with a target rpm must
                // have an estimate within 0.9 of it, or within 1.6 and positive in autoplay. In
                // autoplay without rpm targets, every drive gear must also be turning.
                for (Gear gear : Gear.removedGears) {
                    allrotating &= gear.driven;
                    if (gear.speedRpm > 0) {
                        boolean ok;
                        if (Gear.autoPlay) ok = gear.speedEstimate > 0 && Math.abs(gear.speedEstimate - gear.speedRpm) < 1.6f;
                        else ok = Math.abs(gear.speedEstimate - gear.speedRpm) < 0.9f;
                        rpmok &= ok;
                    }
                    allmoving &= Math.abs(gear.angularSpeed) > 0;
                    jammed |= gear.locked;
                }
                if (haverpm) {
                    if (allrotating && rpmok && !jammed) ticktofinish++;
                    else ticktofinish = 0;
                } else if (Gear.autoPlay) {
                    if (allrotating && allmoving && !jammed) ticktofinish++;
                    else ticktofinish = 0;
                } else if (allrotating && !jammed) {
                    ticktofinish++;
                } else {
                    ticktofinish = 0;
                }
                // The solved state must hold for 2 consecutive ticks, 1 in autoplay, and 2 more
                // for own levels. For example, a non-autoplay own level needs 4.
                int needticks = Gear.autoPlay ? 1 : 2;
                if (mode == LevelMode.mylevel) needticks += 2;
                if (ticktofinish >= needticks) {
                    onetime = true;
                    finish = true;
                    mysurf.renderer.finishVisible = true;
                    if (mode != LevelMode.maker && mode != LevelMode.mylevel) oncompletelvl();
                    else mysurf.renderer.makerDone = true;
                }
            }
        }
    }

    /**
     * Sign-in success goes to onAccountChanged. A failure clears the clients and shows the status
     * message, or a stock message if it is empty. Every other request code is read as a
     * saved-games screen result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                onAccountChanged(result.getSignInAccount());
            } else {
                onDisconnected();
                String message = result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty())
                    message = getString(2131952111);
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        } else {
            // результат экрана сохранений
            if (intent != null) {
                if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    // Load a snapshot.
                    SnapshotMetadata snapshotMetadata =
                            intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                    mCurrentSaveName = snapshotMetadata.getUniqueName();
                    Log.v(TAG, "onactivity loadfromsnapsht");
                    loadFromSnapshot();
                } else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                    // Create a new snapshot named with a unique string
                    mCurrentSaveName = "snapshotTemp-" + (new BigInteger(281, new Random()))
                            .toString(13);
                    Log.v(TAG, "extra_snap_new");
                    saveprogress();
                }
            }
        }
    }

    /**
     * Each button counter is a Firebase transaction on stats/touch/<button>. The MainCallbacks
     * kind handles the update.
     */
    public void stat_tryhardbtntouch() {
        mDatabase.child("stats").child("touch")
                .child("tryhardbtntouch")
                .runTransaction(new MainCallbacks(this, 8));
    }

    public void stat_nextpackbtntouch() {
        mDatabase.child("stats").child("touch")
                .child("nextpackbtntouch")
                .runTransaction(new MainCallbacks(this, 7));
    }

    public void stat_achievebtntouch() {
        mDatabase.child("stats").child("touch")
                .child("achievebtntouch")
                .runTransaction(new MainCallbacks(this, 5));
    }

    public void stat_sharebtntouch() {
        mDatabase.child("stats").child("touch")
                .child("sharebtntouch")
                .runTransaction(new MainCallbacks(this, 6));
    }

    public void stat_leaderboardbtntouch() {
        mDatabase.child("stats").child("touch")
                .child("leaderboardbtntouch")
                .runTransaction(new MainCallbacks(this, 17));
    }

    public void stat_restartbtntouch() {
        mDatabase.child("stats").child("touch")
                .child("restartbtntouch")
                .runTransaction(new MainCallbacks(this, 16));
    }

    /**
     * Counts all-pack completions only in classic mode. checkForAchievements calls it once per
     * install.
     */
    private void stat_allcomplete() {
        if (mode != LevelMode.classic) return;
        mDatabase.child("stats").child("allcomplete").runTransaction(new MainCallbacks(this, 15));
    }

    /**
     * Level numbers are zero-padded to three digits. For example, curlvl 8 gives "009", curlvl 9
     * gives "010" and curlvl 99 gives "100". It also increments the overall completion counter.
     */
    private void stat_completelvl() {
        if (mode != LevelMode.classic) return;
        String levelNumber = String.valueOf(MainActivity.curlvl + 1);
        if (MainActivity.curlvl < 9) levelNumber = "00" + levelNumber;
        else if (MainActivity.curlvl < 99) levelNumber = "0" + levelNumber;

        mDatabase.child("stats").child(activepack.name)
                .child(levelNumber)
                .runTransaction(new MainCallbacks(this, 9));

        mDatabase.child("stats").child("completelvlcounter").runTransaction(new MainCallbacks(this, 10));
    }

    private void showinvation(String s) {
    }

    /**
     * Loads the own level at position curlvl in the set's iteration order. The header is either a
     * single mode field, with the id built from the nick plus curlvl, or "id,0,mode". Mode 1 turns
     * on gravity, 2 autoplay and 3 both. It sets no helpers and opens screen state 4.
     */
    public void startMylevel() {
        mode=LevelMode.mylevel;
        ticktofinish = 0;
        canmoveall=false;
        mylevelsend=false;
        allcomplete = false;
        havemagnet = false;
        checksolution=false;
        mysurf.renderer.resetEffects();
        mysurf.renderer.nextPackOpen = false;
        havesloy=false;
        haverpm = false;
        showhint=false;
        Gear.spareGears=null;
        Gear.allGears.clear();
        Gear.removedGears.clear();
        finish = false;
        onetime = false;
        extragear = 0;
        gravity = false;
        sec=0;
        curlvlauthor = "";
        Gear.autoPlay=false;

        activemylevel=null;
        int pk=0;
        CopyOnWriteArrayList<String> s = new CopyOnWriteArrayList<String>(mylevels);
        for (String as : s)
        {
            if (pk==curlvl) {
                activemylevel = as;
                break;
            }
            pk++;
        }
        if (activemylevel==null) return;
        String[] w = activemylevel.split("@");
        charnum = String.valueOf(MainActivity.curlvl + 1).toCharArray();
        normalcount = 0;

        // Gear fields are x, y, type, size, powered, cw, layer, rpm, angular speed, lock count and
        // direction; the fields after size are optional. This is the order gearstostring writes.
        for (int i = 0; i < w.length; i++) {
            String[] data = w[i].split(",");

            if (i == 0) {
                if (data.length==1) {
                    curlvlid = gplaynick+curlvl;
                    mylevelsend=prefs.getBoolean(curlvlid+"Send",false);
                    gravity = Integer.parseInt(data[0]) == 1 ? true : false;
                    Gear.autoPlay = Integer.parseInt(data[0]) == 2 ? true : false;
                    if (Integer.parseInt(data[0]) == 3) {
                        gravity=true;
                        Gear.autoPlay=true;
                    }
                }
                else {
                    curlvlid = data[0];
                    mylevelsend=prefs.getBoolean(curlvlid+"Send",false);
                    gravity = Integer.parseInt(data[2]) == 1 ? true : false;
                    Gear.autoPlay = Integer.parseInt(data[2]) == 2 ? true : false;
                    if (Integer.parseInt(data[2]) == 3) {
                        gravity=true;
                        Gear.autoPlay=true;
                    }
                }
            }
            else {
                int type = Integer.parseInt(data[2]);
                float x = Float.parseFloat(data[0]);
                float y = Float.parseFloat(data[1]);
                if (type==0) normalcount++;
                Gear cg;
                if (type ==6) {
                    cg = new BonusSprite(x,y,Integer.parseInt(data[3]));
                    Gear.allGears.add(cg);
                }
                else {
                    if (type ==5) {
                        cg = new Rack(x, y, Integer.parseInt(data[3]));
                        Gear.allGears.add(cg);
                    }
                    else {
                        int size = Integer.parseInt(data[3]);
                        // 12- and 8-tooth gears, other than types 4 and 8, are kept within x of
                        // ±1.4 and ±1.3. For example, a 12-tooth gear at x 1.6 moves to 1.4.
                        if (size == 12 && type != 4 && type != 8) {
                            if (x > 1.4f) x = 1.4f;
                            else if (x < -1.4f) x = -1.4f;
                        }
                        else {
                            if (size == 8 && type != 4 && type != 8) {
                                if (x > 1.3f) x = 1.3f;
                                else if (x < -1.3f) x = -1.3f;
                            }
                        }

                        if (size == 72 && type != 4 && type != 8)
                            cg = new FixedGear(x, y, type);
                        else
                            cg = new Gear(x, y, type, size);
                        if (type==2) Gear.removedGears.add(0, cg);
                        if (cg.type==4 || cg.type==8) Gear.allGears.add(0, cg);
                        else Gear.allGears.add(cg);
                    }
                }
                if (data.length>4) {
                    if (cg.type==2||cg.type==0) {
                        boolean m = Integer.parseInt(data[4])==1 ? true : false;
                        boolean n = data.length>5?(Integer.parseInt(data[5])==1?true:false):false;
                        cg.powered=m;
                        cg.spinsCw=n;
                    }
                }
                if (data.length>6) {
                    cg.layer = Integer.parseInt(data[6]);
                    if (cg.layer>1) havesloy = true;
                    if (cg.type==2)
                        if (data.length>7) {
                            cg.speedRpm = Float.parseFloat(data[7]);
                            if (cg.speedRpm>0.1f) {
                                havesloy = true;
                                haverpm = true;
                                cg.updateRingY();
                            }
                        }
                    if (cg.type==1)
                        if (data.length>8) {
                            cg.angularSpeed = Float.parseFloat(data[8]);
                            cg.clockwise = cg.angularSpeed<=0 ? true : false;
                        }

                    if (data.length>9) {
                        if (cg.type==0||cg.type==2) {
                            cg.lockCount = Integer.parseInt(data[9]);
                            if (cg.type==2 && data.length>10) {
                                cg.direction = Integer.parseInt(data[10]);
                                if (cg.direction>0) havemagnet=true;
                            }
                        }
                    }
                }
            }
        }

        // These run in the same order in each start method, once every gear is in place.
        Gear.prepareLevel();
        Gear.refreshAllTeeth();
        Gear.updateDrivers();
        Gear.propagatePower();
        Gear.resolveMeshes();

        mysurf.renderer.setScreenState(4);
        if (music) {
            continueMusic = false;
            MusicPlayer.play(this);
        }
    }

    /**
     * In classic mode it moves to the next index and wraps to 0 at the pack's end, moving packs
     * only when allowed. Then it restarts through reset and startlvl.
     */
    public void startNEXTlvl() {
        if (mode==LevelMode.classic) {
            MainActivity.curlvl++;
            if (MainActivity.curlvl >= activepack.levelCount) {
                MainActivity.curlvl = 0;
                trysetnextpack();
            }
        }
        reset();
        startlvl();
    }

    /**
     * Steps through the user list and wraps to the first level after the last.
     */
    public void startNEXTUSERlvl() {
        reset();
        MainActivity.curlvl++;
        if (MainActivity.curlvl < userlvls.size())
            startUSERlvl(userlvls.get(MainActivity.curlvl));
        else {
            MainActivity.curlvl = 0;
            startUSERlvl(userlvls.get(MainActivity.curlvl));
        }
    }

    /**
     * Uses the same wrap as startNEXTUSERlvl, so the toast names the level that would start next.
     */
    public void showtoastnextuserlvl() {
        if (userlvls == null) return;
        int nextlvl = MainActivity.curlvl + 1;
        if (nextlvl < userlvls.size()) {
            LevelInfo next = userlvls.get(nextlvl);
            Toast.makeText(this, next.author, Toast.LENGTH_SHORT).show();
        } else {
            LevelInfo next = userlvls.get(0);
            Toast.makeText(this, next.author, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the surface with a new GameView for the theme, opens screen state 6 and stores the
     * theme choice.
     */
    public void settheme(int theme0) {
        mysurf = new GameView(this,theme0);
        mysurf.hideSystemUi();

        mysurf.renderer.exiting=false;
        mysurf.renderer.brightness=1;
        mysurf.renderer.gameState = 6;

        setContentView(mysurf);
        prefs.edit().putInt("theme", theme0).apply();
    }

    /**
     * Opens the editor: gears can be moved freely, no helpers are given, and onetime is set so
     * checkcomplete does not run its solve check there.
     */
    public void makenewlvl() {
        reset();
        canmoveall=true;
        charnum = String.valueOf(Gear.toothChoice).toCharArray();
        sloy = true;
        mode = LevelMode.maker;
        mysurf.renderer.setScreenState(3);
        extragear = 0;
        onetime=true;
        curlvl=-2;
        curlvlauthor=gplaynick;
        mysurf.renderer.resetView();
    }

    /**
     * Replaces the active own level with the current board under the same id, with the flags of
     * savetomylevels.
     */
    public void savechangesinmylevel() {
        String gearsdata = gearstostring();
        String id = curlvlid;
        mylevels.remove(activemylevel);
        activemylevel = null;
        // Header "id,0,mode" followed by '@' and the gear data, with the mode coded as in
        // savetomylevels.
        String level = id + ",0," + (Gear.autoPlay && gravity ? "3@" : gravity ? "1@" : Gear.autoPlay ? "2@" : "0@") + gearsdata;
        mylevels.add(level);
        activemylevel = level;
        prefs.edit().putStringSet("mylevels", mylevels).apply();
        Toast.makeText(this, getResources().getString(2131952116), Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the board as a new own level with id "date-nick-xyz", where the last part is the first
     * three characters of a random UUID. Mode 3 means autoplay plus gravity, 1 gravity only, 2
     * autoplay only and 0 neither. It also records the id as one the player made, for the
     * five-levels achievement.
     */
    public void savetomylevels() {
        String gearsdata = gearstostring();
        String uuid = UUID.randomUUID().toString();
        String id = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "-"
                + gplaynick + "-" + uuid.substring(0, 3);
        initmylevels();
        boolean online = Gear.autoPlay;
        String flags = online && gravity ? "3@" : gravity ? "1@" : online ? "2@" : "0@";
        mylevels.add(id + ",0," + flags + gearsdata);
        prefs.edit().putStringSet("mylevels", mylevels).apply();
        if (iMAKElvlsid == null) {
            iMAKElvlsid = new CopyOnWriteArraySet<String>();
        }
        iMAKElvlsid.add(id);
        prefs.edit().putStringSet("iMAKElvlsid", iMAKElvlsid).apply();
        // When signed in, the achievement is unlocked right away and removed from the queue.
        // Otherwise it waits in the Outbox.
        if (iMAKElvlsid.size() >= 5) {
            mOutbox.myLevels5 = true;
            if (isSignedIn()) {
                achievement_unlock(2131951666);
                mOutbox.myLevels5 = false;
            }
        }
        Toast.makeText(this, getResources().getString(2131952116), Toast.LENGTH_SHORT).show();
        reset();
    }

    /**
     * Writes the current board under formoderlvl/<id> one child at a time and marks "<id>Send" in
     * prefs, so startMylevel restores mylevelsend for this level.
     */
    public void sendmyleveltofirebase() {
        mDatabase.child("formoderlvl").child(curlvlid).child("id").setValue(curlvlid);
        mDatabase.child("formoderlvl").child(curlvlid).child("gears").setValue(gearstostring());
        mDatabase.child("formoderlvl").child(curlvlid).child("gpid").setValue(gplayid);
        mDatabase.child("formoderlvl").child(curlvlid).child("nick").setValue(gplaynick);
        mDatabase.child("formoderlvl").child(curlvlid).child("gravity").setValue(gravity);
        mDatabase.child("formoderlvl").child(curlvlid).child("isonline").setValue(Gear.autoPlay);
        mylevelsend = true;
        iMAKElvlsid.add(curlvlid);
        prefs.edit().putBoolean(curlvlid + "Send", true).putStringSet("iMAKElvlsid", iMAKElvlsid).apply();
        Toast.makeText(this, getResources().getString(2131952116), Toast.LENGTH_SHORT).show();
    }

    /**
     * Запуск игры по уровню
     */
    public void startlvl() {
        if (music) {
            continueMusic = false;
            try {
                MusicPlayer.play(this);
            } catch (Exception ignore) {
                Log.d(TAG,ignore.getMessage());
            }
        }

        allcomplete = false;
        havemagnet=false;
        checksolution=false;
        mysurf.renderer.resetEffects();
        mysurf.renderer.nextPackOpen = false;
        havesloy=false;
        haverpm = false;
        showhint=false;
        Gear.spareGears=null;
        Gear.allGears.clear();
        Gear.removedGears.clear();
        finish = false;
        onetime = false;
        extragear = 3;
        gravity = false;
        sec=0;
        curlvlauthor = "";
        // An index outside the pack falls back to the first level.
        if (curlvl >= activepack.levels.length || curlvl<0) {
            curlvl = 0;
            curlvlid = "700001";
        }
        String x = activepack.levels[MainActivity.curlvl];
        String[] w = x.split("@");

        charnum = String.valueOf(MainActivity.curlvl + 1).toCharArray();

        boolean c7 = activepack.name.contentEquals("layer");
        boolean cb = activepack.name.contentEquals("blue");
        boolean ca = activepack.name.contentEquals("art");
        boolean c6 = activepack.name.contentEquals("campaign");
        boolean cm = activepack.name.contentEquals("magnet");
        normalcount = 0;

        for (int i = 0; i < w.length; i++) {
            String[] data = w[i].split(",");


            // The header gives id, author and mode at index 3. checkhint runs after spareGears was
            // cleared above, so the hint gears it loads are kept.
            if (i == 0) {
                curlvlid = data[0];
                checkhint(curlvlid);
                curlvlauthor = data[1];
                gravity = Integer.parseInt(data[3]) == 1 ? true : false;
                Gear.autoPlay = Integer.parseInt(data[3]) == 2 ? true : false;
                if (Integer.parseInt(data[3]) == 3) {
                    gravity=true;
                    Gear.autoPlay=true;
                }
            }
            else {
                int type = Integer.parseInt(data[2]);
                float x0 = Float.parseFloat(data[0]);
                float y = Float.parseFloat(data[1]);
                if (type==0) normalcount++;

                Gear cg;
                if (type ==6) {
                    cg = new BonusSprite(x0,y,Integer.parseInt(data[3]));
                    Gear.allGears.add(cg);
                }
                else {
                    if (type ==5) {
                        cg = new Rack(x0, y, Integer.parseInt(data[3]));
                        Gear.allGears.add(cg);
                    }
                    else {
                        int size = Integer.parseInt(data[3]);
                        if (size == 12 && type != 4 && type != 8) {
                            if (x0 > 1.4f) x0 = 1.4f;
                            else if (x0 < -1.4f) x0 = -1.4f;
                        }
                        else {
                            if (size == 8 && type != 4 && type != 8) {
                                if (x0 > 1.3f) x0 = 1.3f;
                                else if (x0 < -1.3f) x0 = -1.3f;
                            }
                        }

                        if (size == 72 && type != 4 && type != 8)
                            cg = new FixedGear(x0, y, type);
                        else
                            cg = new Gear(x0, y, type, size);
                        // Drive gears are put at the front of removedGears, so the last one in the
                        // string comes first.
                        if (type==2) Gear.removedGears.add(0, cg);
                        // Types 4 and 8 are put at the front of allGears. Because of that they are
                        // handled before other gears.
                        if (cg.type==4 || cg.type==8) Gear.allGears.add(0, cg);
                        else Gear.allGears.add(cg);
                    }
                }
                if (data.length>4) {
                    if (cg.type==2||cg.type==0) {
                        boolean m = Integer.parseInt(data[4])==1 ? true : false;
                        boolean n = data.length>5?(Integer.parseInt(data[5])==1?true:false):false;
                        cg.powered=m;
                        cg.spinsCw=n;
                    }
                }

                // The optional fields after cw are read only in the campaign, magnet, layer, blue
                // and art packs, or for type 1 gears. A type 1, 72-tooth gear without them runs at
                // 0.9 of its speed.
                if (c6||cm||c7||cb||ca ||type==1) {
                    if (data.length>6) {
                        cg.layer = Integer.parseInt(data[6]);
                        if (cg.layer>1) havesloy = true;
                        if (cg.type==2)
                            if (data.length>7) {
                                cg.speedRpm = Float.parseFloat(data[7]);
                                if (cg.speedRpm>0.1f) {
                                    havesloy = true;
                                    haverpm = true;
                                    cg.updateRingY();
                                }

                            }
                        if (cg.type==1)
                            if (data.length>8) {
                                cg.angularSpeed = Float.parseFloat(data[8]);
                                cg.clockwise = cg.angularSpeed<=0 ? true : false;
                            }

                        if (data.length>9) {
                            if (cg.type==0||cg.type==2) {
                                cg.lockCount = Integer.parseInt(data[9]);
                                if (cg.type==2 && data.length>10) {
                                    cg.direction = Integer.parseInt(data[10]);
                                    if (cg.direction>0) havemagnet=true;
                                }
                            }
                        }
                    }
                    else {
                        if (cg.type==1 && cg.teeth==72) cg.angularSpeed*=0.9f;
                    }
                }
            }
        }

        Gear.prepareLevel();
        Gear.refreshAllTeeth();
        Gear.updateDrivers();
        Gear.propagatePower();
        Gear.resolveMeshes();

        // The level screen state for classic play. onBackPressed treats it as playing.
        mysurf.renderer.setScreenState(2);
    }

    /*
    * Запуск уровня из списка пользовательских уровней:
    * лишних шестеренок не добавляет
    */
    public void startUSERlvl(LevelInfo level) {
        allcomplete = false;
        havesloy=false;
        havemagnet=false;
        haverpm=false;
        if (mode==LevelMode.moder) canmoveall=false;

        checksolution=false;
        curbaselvl=level;
        Gear.allGears.clear();
        Gear.spareGears=null;
        Gear.removedGears.clear();
        finish = false;
        onetime = false;
        extragear = 0;
        sec=0;
        prevlvlid = curlvlid;
        gravity = level.gravity;

        curlvlid = level.levelId;
        curlvlauthor = level.author;
        checkhint(curlvlid);
        Gear.autoPlay = level.online;
        normalcount = 0;

		// User level data has no header segment; every '@' part is a gear. powered and cw apply
		// only to types 0 and 2.
		String[] ws = level.levelData.split("@");
            int n;
            int m;
            int type;
            for (String s : ws) {
                boolean m1=false,n1=false;
                String[] data = s.split(",");
                type = Integer.parseInt(data[2]);
                if (type==0) normalcount++;
                if (data.length>4) {
                    m=Integer.parseInt(data[4]);
                    m1 = m==1?true:false;
                    if (data.length>5) {
                        n=Integer.parseInt(data[5]);
                        n1=n==1?true:false;
                    }
                }

                    Gear cg;
                    if (type ==6) {
                        cg = new BonusSprite(Float.parseFloat(data[0]),Float.parseFloat(data[1]),
                                Integer.parseInt(data[3]));
                        Gear.allGears.add(cg);
                    }
                    else {
                        if (type ==5) {
                            cg = new Rack(Float.parseFloat(data[0]), Float.parseFloat(data[1]),
                                    Integer.parseInt(data[3]));
                            Gear.allGears.add(cg);
                        }
                        else {
                            float x = Float.parseFloat(data[0]);
                            float y = Float.parseFloat(data[1]);
                            int size = Integer.parseInt(data[3]);
                            if (size == 12 && type != 4 && type != 8) {
                                if (x > 1.4f) x = 1.4f;
                                else if (x < -1.4f) x = -1.4f;
                            }
                            else {
                                if (size == 8 && type != 4 && type != 8) {
                                    if (x > 1.3f) x = 1.3f;
                                    else if (x < -1.3f) x = -1.3f;
                                }
                            }
                            if (size == 72 && type != 4 && type != 8)
                                cg = new FixedGear(x, y, type);
                            else
                                cg = new Gear(x, y, type, size);
                            if (type==2) {
                                cg.powered=m1;
                                cg.spinsCw=n1;
                                Gear.removedGears.add(0,cg);
                            }
                            if (type==0) {
                                cg.powered=m1;
                                cg.spinsCw=n1;
                            }
                            if (cg.type==4 || cg.type==8) Gear.allGears.add(0, cg);
                            else Gear.allGears.add(cg);
                        }
                    }

                    if (data.length > 6) {
                        cg.layer = Integer.parseInt(data[6]);
                        if (cg.layer > 1) havesloy = true;

                        if (cg.type == 2 && data.length > 7) {
                            cg.speedRpm = Float.parseFloat(data[7]);
                            if (cg.speedRpm > 0.1f) {
                                haverpm = true;
                                cg.updateRingY();
                            }
                        }
                        if (cg.type == 1 && data.length > 8) {
                            cg.angularSpeed = Float.parseFloat(data[8]);
                            cg.clockwise = cg.angularSpeed <= 0 ? true : false;
                        }

                        if (data.length > 9) {
                            if (cg.type == 0 || cg.type == 2) {
                                cg.lockCount = Integer.parseInt(data[9]);
                                if (cg.type == 2 && data.length > 10) {
                                    cg.direction = Integer.parseInt(data[10]);
                                    if (cg.direction > 0) havemagnet = true;
                                }
                            }
                        }
                    } else {
                        if (cg.type == 1 && cg.teeth == 72) {
                            cg.angularSpeed *= 0.9f;
						}
                    }

                    // у модератора шестеренки не выходят за поле
                    if (mode==LevelMode.moder) {
                        if (cg.posX+cg.radius<-1.6f)  cg.posX=-1.6f;
                        if (cg.posX-cg.radius>1.6f)  cg.posX=1.6f;
                        if (cg.posY+cg.radius<-2.5f) cg.posY=-2.5f;
                        if (cg.posY-cg.radius>2.5f)  cg.posY=2.5f;
                    }
                }

                mysurf.renderer.resetView();
                Gear.prepareLevel();
                Gear.refreshAllTeeth();
                Gear.updateDrivers();
                Gear.propagatePower();
                Gear.resolveMeshes();
                charnum = String.valueOf(MainActivity.curlvl + 1).toCharArray();
                // User levels use screen state 4 and moderation levels state 5.
                mysurf.renderer.setScreenState(mode==LevelMode.user?4:5);
            if (music) {
                continueMusic = false;
                MusicPlayer.play(this);
            }
    }

    /**
     * Allows the next pack only in classic mode, and only when a next pack exists and reports
     * itself unlocked.
     */
    public void checkcangonextpack() {
        cangonextpack=false;
        if (mode==LevelMode.classic && activepack!=null) {
            PuzzlePack pack = activepack.next;
            if (pack != null && pack.isUnlocked()) cangonextpack=true;
        }
    }

    /**
     * Builds packs and hints if needed, recounts every pack and fades to the pack list (stage 9)
     * with the first pack active.
     */
    public void gotopacklist() {
        if (packlist == null) packlistinit();
        if (allhints==null) allhintsinit();

        for (PuzzlePack single : packlist) single.countCompleted();

        mode = LevelMode.classic;
        activepack = packlist.get(0);
        mysurf.renderer.nextStage = 9;
        mysurf.renderer.exiting = true;
        mysurf.renderer.fading = true;
    }

    /**
     * Toggles music and stores the choice. Turning it off pauses the player unless continueMusic
     * is set.
     */
    public void touchmusic() {
        music = !music;
        prefs.edit().putBoolean("music", music).apply();
        if (music) {
            continueMusic = false;
            MusicPlayer.play(this);
        } else if (!continueMusic) {
            if (MusicPlayer.player != null && MusicPlayer.player.isPlaying()) {
                MusicPlayer.player.pause();
            }
        }
    }

    /**
     * Needs a connection. When signed out it starts sign-in instead, and the load has to be asked
     * for again afterwards.
     */
    public void loadFromSnapshot() {
        if (!isOnline()) {
            Toast.makeText(this, getString(2131951858), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (!isSignedIn()) {
            startSignInIntent();
        } else {
            processloadcloud=true;
            loadSnapshot();
        }
    }

    /**
     * Merges a saved progress string made of ';'-separated "id,tier,kind[,notuse]" records. Kind 3
     * marks a user level and kind 0 a classic one. A classic level that is already complete keeps
     * the better of the two tiers, so a clean cloud record removes a local tier. A new level takes
     * the cloud tier.
     */
    private void loadsave(byte[] bu) {
        if (bu==null) return;
        String output = new String(bu);
        int kk1;
        if (output.length()==0) {
            Log.w(TAG, "none save");
            return;
        }
        Log.w(TAG, "got save");
        Set<String> comlvl = new HashSet<String>();
        Set<String> comUSERlvl = new HashSet<String>();
        Set<String> savehelp1 = new HashSet<String>();
        Set<String> savehelp2 = new HashSet<String>();
        Set<String> savehelp3 = new HashSet<String>();
        int scr;
        try {
            String[] ws = output.split(";");
            for (String s : ws) {
                String[] data = s.split(",");
                String l = data[0];
                scr=Integer.parseInt(data[1]);
                if (data.length>2) kk1=Integer.parseInt(data[2]);
                else kk1=0;
                if (data.length>3) {
                    int ntu = Integer.parseInt(data[3]);
                    if (ntu>0) {
                        // A positive cloud notuse count overwrites the stored count for that id.
                        notuseset.add(l);
                        prefs.edit().putInt(l,ntu).apply();
                    }
                }

                if (kk1==3) comUSERlvl.add(l);
                else if (kk1==0) {
                    comlvl.add(l);
                    if (scr==3) savehelp3.add(l);
                    else if (scr==2) savehelp2.add(l);
                    else if (scr==1) savehelp1.add(l);
                }
            }

            // The sets are merged only after the whole string parses; a malformed record jumps to
            // the catch before this point.
            for (String s : comUSERlvl) {
                if (!completeUSERlvlsid.contains(s)) {
                    completeUSERlvlsid.add(s);
                }
            }
            for (String s : comlvl) {
                if (completelvlsid.contains(s))
                {
                    if (use1helpgear.contains(s) || use2helpgear.contains(s) || use3helpgear.contains(s))
                        if (use1helpgear.contains(s))
                        {
                            if (!savehelp1.contains(s) && !savehelp2.contains(s) && !savehelp3.contains(s))
                                use1helpgear.remove(s);
                        } else if (use2helpgear.contains(s))
                        {
                            if (!savehelp1.contains(s) && !savehelp2.contains(s) && !savehelp3.contains(s))
                                use2helpgear.remove(s);
                            else {
                                if (savehelp1.contains(s)) {
                                    use1helpgear.add(s);
                                    use2helpgear.remove(s);
                                }
                            }
                        }
                        else
                        if (use3helpgear.contains(s))
                        {
                            if (!savehelp1.contains(s) && !savehelp2.contains(s) && !savehelp3.contains(s))
                                use3helpgear.remove(s);
                            else {
                                if (savehelp1.contains(s)) {
                                    use1helpgear.add(s);
                                    use3helpgear.remove(s);
                                }
                                else if (savehelp2.contains(s)) {
                                    use2helpgear.add(s);
                                    use3helpgear.remove(s);
                                }
                            }
                        }
                }
                else {
                    completelvlsid.add(s);
                    if (savehelp3.contains(s)) use3helpgear.add(s);
                    else {
                        if (savehelp2.contains(s)) use2helpgear.add(s);
                        else {
                            if (savehelp1.contains(s)) use1helpgear.add(s);
                        }
                    }
                }
            }

            prefs.edit()
                    .putStringSet("completelvlsid", completelvlsid)
                    .putStringSet("completeUSERlvlsid", completeUSERlvlsid)
                    .putStringSet("use3helpgear", use3helpgear)
                    .putStringSet("use2helpgear", use2helpgear)
                    .putStringSet("use1helpgear", use1helpgear)
                    .putStringSet("notuseset", notuseset)
                    .apply();

            // Pack completion counters are derived from completelvlsid, so they must be recounted
            // after the merge.
            if (packlist==null) packlistinit();
            for (PuzzlePack pack : packlist) pack.countCompleted();

            Toast.makeText(this, getString(2131952116),Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.d(TAG, "err:" + e.getMessage());
        }

    }

    /**
     * Dropping the clients makes pushAccomplishments keep its queue and the leaderboard screen do
     * nothing.
     */
    private void onDisconnected() {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
        islogin=false;
    }

    /**
     * Opens or creates the current snapshot for the last signed-in account and reads its bytes. A
     * conflict or missing data gives null, which loadsave ignores.
     */
    public void loadSnapshot() {
        mSignedInAccount=GoogleSignIn.getLastSignedInAccount(this);
        if (mSignedInAccount!=null) {
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, mSignedInAccount);
            Task<SnapshotsClient.DataOrConflict<Snapshot>>
                    task = snapshotsClient.open(mCurrentSaveName, /* createIfNotFound */ true, 3);

            task.addOnFailureListener(e -> Log.e(TAG, "Error while opening Snapshot.", e));

            task.continueWith(result -> {
                Snapshot snapshot = result.getResult().getData();
                mSnapshot = snapshot;
                if (snapshot != null) {
                    try {
                        return snapshot.getSnapshotContents().readFully();
                    } catch (IOException e) {
                        Log.e(TAG, "Error while reading Snapshot.", e);
                        return null;
                    }
                }
                return null;
            }).addOnCompleteListener(result -> {
                processloadcloud = false;
                if (result.isSuccessful()) loadsave(result.getResult());
            });
        }
    }

    /**
     * True only when the last account holds every scope in signInOption, the saved-games scope
     * included.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this),
                signInOption.getScopeArray());
    }

    /**
     * Runs only while "glpayautologin" is true; a confirmed sign-out sets it false. It reuses an
     * account that already has the scopes, or tries a silent sign-in.
     */
    private void signInSilently() {
        if (prefs.getBoolean("glpayautologin", true)) {
            if (mGoogleSignInClient == null) {
                mGoogleSignInClient = GoogleSignIn.getClient(this, signInOption);
            }
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
                onAccountChanged(account);
            } else {
                GoogleSignIn.getClient(this, signInOption).silentSignIn().addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) onAccountChanged(task.getResult());
                });
            }
        }
    }

    /**
     * Anonymous Firebase sign-in. When it succeeds and a Google account with the scopes exists,
     * that account is linked to the anonymous user.
     */
    private void signInfirebase() {
        try {
            if (mAuth == null) {
                mAuth = FirebaseAuth.getInstance();
            }
            if (mAuth != null) {
                mAuth.signInAnonymously().addOnCompleteListener(this, authTask -> {
                    if (authTask.isSuccessful()) {
                        Log.d(TAG, "signInAnonymously:onComplete:" + authTask.isSuccessful());
                        if (mAuth.getCurrentUser() != null) {
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                            if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
                                firebaseAuthWithGoogle(account);
                            }
                        }
                    } else {
                        Log.w(TAG, "signInAnonymously", authTask.getException());
                    }
                });
            }
        } catch (Exception e) {}
    }

    private void signOut() {
        if (!isSignedIn()) return;
        mGoogleSignInClient.signOut().addOnCompleteListener(this, task -> onDisconnected());
    }

    /**
     * After confirmation it signs out and turns off silent sign-in until the next explicit
     * sign-in.
     */
    public void signOutclicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(2131231083).setTitle(2131951851).setMessage(2131952112)
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel())
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    if (isSignedIn()) {
                        signOut();
                        prefs.edit().putBoolean("glpayautologin", false).apply();
                    }
                    dialog.cancel();
                })
                .setOnDismissListener(dialog -> mysurf.hideSystemUi());
        builder.create().show();
    }

    /**
     * Creates the Games clients, shows popups at the top centre of the game surface and stores the
     * player's name and id. It also links Firebase and sends anything queued while signed out.
     */
    private void onAccountChanged(GoogleSignInAccount account) {
        if (account != null) {
            mSignedInAccount = account;
            islogin=true;
            prefs.edit().putBoolean("glpayautologin",true).apply();
            GamesClient gg = Games.getGamesClient(this, mSignedInAccount);
            gg.setViewForPopups(mysurf);
            gg.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            mPlayersClient = Games.getPlayersClient(this, account);
            mAchievementsClient = Games.getAchievementsClient(this, account);
            mLeaderboardsClient = Games.getLeaderboardsClient(this, account);

            if (mPlayersClient != null) mPlayersClient.getCurrentPlayer().
                    addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                Player player = task.getResult();
                                gplaynick=player.getDisplayName();
                                gplayid=player.getPlayerId();
                            }
                        }
                        else gplaynick="nemo";
                    });
            firebaseAuthWithGoogle(account);
            pushAccomplishments();
        }
    }

    /**
     * Needs a connection and, like loading, starts sign-in when signed out. It opens the current
     * snapshot, creating it if missing, and writeSnapshot fills it with the saved progress.
     */
    private void saveprogress() {
        if (!isOnline()) {
            Toast.makeText(this, getString(2131951858), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (!isSignedIn()) {
            startSignInIntent();
            return;
        }
        processloadcloud=true;
        try {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
            mSignedInAccount = acc;
            if (acc!=null) {
                SnapshotsClient sn = Games.getSnapshotsClient(this, acc);
                String trudefName = mCurrentSaveName;
                Task<SnapshotsClient.DataOrConflict<Snapshot>>
                        snapshot = sn.open(trudefName, true, 3);

                snapshot.addOnFailureListener(e -> Log.e(TAG, "save Error while opening Snapshot.", e));
                snapshot.continueWith(result -> {
                    try {
                        return mSnapshot = result.getResult().getData();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while reading Snapshot.", e);
                        return null;
                    }
                }).addOnCompleteListener(result -> {
                    processloadcloud = false;
                    if (result.isSuccessful()) writeSnapshot(result.getResult());
                });

            }
        } catch (Exception e) {
            processloadcloud=false;
            Log.e(TAG, e.getMessage());
            Toast.makeText(this, 2131951774, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the progress string, sets the snapshot's progress value to getScore and the
     * description to a label plus the current time, then commits and closes it.
     */
    private void writeSnapshot(Snapshot snapshot) {
        try {
            byte[] b1 = savetosnapshot();
            snapshot.getSnapshotContents().writeBytes(b1);

            SnapshotMetadataChange metadataChange;

            metadataChange = new SnapshotMetadataChange.Builder()
                    .setProgressValue(getScore())
                    .setDescription(getString(2131951947) + " "
                            + Calendar.getInstance().getTime())
                    .build();

            Log.v(TAG, "snapshot no img.");

            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
            mSignedInAccount = acc;
            if (acc!=null) {
                SnapshotsClient sn = Games.getSnapshotsClient(this, acc);
                sn.commitAndClose(snapshot, metadataChange);
                Toast.makeText(this, getString(2131952116), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.v(TAG, "Error writesnapshot." + e.getMessage());
        }
    }

    /**
     * Writes each gear in allGears as "x,y,type,teeth,powered,cw,layer,rpm,speed,lock" plus
     * direction for type 2, joined by '@'. For example, a powered, clockwise 12-tooth plain gear
     * at (0.1236, -1) on layer 1 gives "0.124,-1.0,0,12,1,1,1,0.0,0,0".
     */
    private String gearstostring() {
        StringBuilder s = new StringBuilder();
        for (Gear g:Gear.allGears) {
            if (s.length()!=0) s.append("@");
            s.append(round(g.posX)).append(",").append(round(g.posY)).append(",")
                    .append(g.type).append(",").append(g.teeth);

            if (g.powered) s.append(",1,").append(g.spinsCw?"1":"0");
            else s.append(",0,0");

            s.append(",").
                    append(g.layer)
                    .append(",")
                    .append(round(g.speedRpm));

            if (g.type==1) s.append(",").append(round(g.angularSpeed));
            else s.append(",0");

            s.append(",").
                    append(g.lockCount);
            if (g.type==2)  s.append(",").append(g.direction);
        }
        return s.toString();
    }

    /**
     * Rounds half away from zero to 3 decimals. For example, 0.1236 becomes 123.6, which goes up
     * to 124 and gives 0.124, while 0.12345 gives 0.123; -0.1236 gives -0.124. The value times
     * 1000 has to fit in an int.
     */
    public static double round(double value) { //округление до 3 знаков
        value=value*1000;
        int k = (int)value;
        double w = value-k >= 0.5?value+1:value-k <= -0.5?value-1:value;
        int v = (int)w ;
        return v/1000.0;
    }

    /**
     * Writes one record per completed id, classic first and then user levels, in the format
     * loadsave reads. For example, a level with tier 2 gives "L1,2,0;" and a user level with 1
     * unused gear gives "U7,0,3,1;".
     */
    private byte[] savetosnapshot() {
        StringBuilder result = new StringBuilder("");
        for (String s:completelvlsid) {
            int ok;
            if (use3helpgear.contains(s)) ok=3;
            else if (use2helpgear.contains(s)) ok=2;
            else if (use1helpgear.contains(s)) ok=1;
            else ok=0;
            result.append(s).append(",").append(ok).append(",0");
            if (notuseset.contains(s)) {
                int ntu = prefs.getInt(s,0);
                if (ntu>0) result.append(",").append(ntu);
                result.append(";");
            }
            else result.append(";");
        }
        for (String s : completeUSERlvlsid) {
            result.append(s).append(",0,3");
            if (notuseset.contains(s)) {
                int ntu = prefs.getInt(s,0);
                if (ntu>0) result.append(",").append(ntu);
                result.append(";");
            }
            else result.append(";");
        }
        String src=result.toString();
        return src.getBytes();
    }

    /**
     * A positive n asks whether to publish the level under review, and any other value asks
     * whether to delete it. modersenddialog blocks a second dialog while one is open.
     */
    public void modersendlvl(int n) {
		if (modersenddialog) return;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		AlertDialog alertDialog;
        if (n>0) {
            alertDialogBuilder.setTitle(2131952100).setMessage("Отправляем? Надо раскидать обычные шестеренки!")
                    .setIcon(2131755009)
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int brt) {
                                    modersenddialog = false;
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int brt) {
                                    mysurf.renderer.setScreenState(7);
                                    // The published entry reuses curbaselvl's authorPlayId. So this path
                                    // needs a level opened through startUSERlvl.
                                    writeMODERLvl(curlvlid, curlvlauthor, gearstostring(), gravity, curbaselvl.authorPlayId);
                                    reset();
                                    modersenddialog = false;
                                    dialog.cancel();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mysurf.hideSystemUi();
                }
            });
            alertDialog = alertDialogBuilder.create();
            modersenddialog = true;
            alertDialog.show();
        }
        else {
			alertDialogBuilder.setMessage("Удаляем?")
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int brt) {
									modersenddialog = false;
									dialog.cancel();
								}
							})
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int brt) {
                                    deletemoderLvl();
                                    reset();
                                    mysurf.renderer.setScreenState(7);
                                    modersenddialog = false;
                                    dialog.cancel();
                                }
							}).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
                    mysurf.hideSystemUi();
				}
			});
			alertDialog = alertDialogBuilder.create();
            modersenddialog = true;
			alertDialog.show();
        }
    }

    /**
     * Publishes the moderated level under newuserlvls/<id>, then removes its moderation entry and
     * its local list row.
     */
    private void writeMODERLvl(String currentKey,String curlvlauthor,String lvlcontent,boolean gravity,String authorPlayId) {
        DatabaseReference level = mDatabase
                .child("newuserlvls")
                .child(currentKey);
        // Child by child, under the keys MainCallbacks reads back (kind 1).
        level.child("id").setValue(currentKey);
        level.child("nick").setValue(curlvlauthor);
        level.child("gears").setValue(lvlcontent);
        level.child("gravity").setValue(gravity);
        level.child("gpid").setValue(authorPlayId);
        level.child("isonline").setValue(Gear.autoPlay);
        deletemoderLvl();
    }

    /**
     * Links the signed-in Firebase user with the Google ID token. It needs an account and a
     * current Firebase user.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        if (acct==null) return;
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        final String tokenId = acct.getIdToken();
        final AuthCredential credential = GoogleAuthProvider.getCredential(tokenId, null);
        if (mAuth != null) {
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            if (firebaseUser != null) {
                firebaseUser.linkWithCredential(credential).addOnCompleteListener(MainActivity.this, task -> {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "linkWithCredential:success");
                            } else {
                                Log.w(TAG, "linkWithCredential:failure", task.getException());
                            }
                        });
            }
        }
    }

    /**
     * Replaces any running timer with one that runs GameTimer at once and then every 30 ms.
     */
    public void setMyTimer() {
        if (mTimer!=null) mTimer.cancel();
        mTimer = new Timer();
        GameTimer mMyTimerTask = new GameTimer(this);
        mTimer.schedule(mMyTimerTask, 0, 30);
    }

    /**
     * Each resource entry is "levelId@gear@gear...". The first field is the key, and the rest are
     * gear strings in checkhint's format.
     */
    public void allhintsinit() {
        if (allhints == null) {
            CopyOnWriteArrayList<String> ladd;
            String[] temphints = getResources().getStringArray(2130903042);
            allhints = new HashMap<String,CopyOnWriteArrayList<String>>();
            for (String temphint : temphints) {
                String[] w = temphint.split("@");
                ladd = new CopyOnWriteArrayList<String>();
                String key = null;
                for (String value : w) {
                    if (key == null) key = value;
                    else ladd.add(value);
                }
                allhints.put(key, ladd);
            }
        }
    }

    /**
     * Builds the eleven packs in play order, start first and magnet last. Each pack after the
     * first gets the one before it as its last argument.
     */
    private void packlistinit() {
        if (packlist == null) {
            packlist = new ArrayList<PuzzlePack>();
            packstart = new PuzzlePack(0, "start", 0, getResources().getStringArray(2130903054), null);
            packlist.add(packstart);

            packsquare = new PuzzlePack(1, "square", 5, getResources().getStringArray(2130903053), packstart);
            packlist.add(packsquare);

            packfall = new PuzzlePack(2, "fall", 5, getResources().getStringArray(2130903047), packsquare);
            packlist.add(packfall);

            packjam = new PuzzlePack(3, "jam", 5, getResources().getStringArray(2130903048), packfall);
            packlist.add(packjam);

            packrail = new PuzzlePack(4, "rail", 5, getResources().getStringArray(2130903051), packjam);
            packlist.add(packrail);

            packring = new PuzzlePack(5, "ring", 5, getResources().getStringArray(2130903052), packrail);
            packlist.add(packring);

            packarrow = new PuzzlePack(6, "arrow", 5, getResources().getStringArray(2130903044), packring);
            packlist.add(packarrow);

            packsloy = new PuzzlePack(7, "layer", 5, getResources().getStringArray(2130903049), packarrow);
            packlist.add(packsloy);

            packart = new PuzzlePack(8, "art", 5, getResources().getStringArray(2130903045), packsloy);
            packlist.add(packart);

            packblue = new PuzzlePack(9, "blue", 5, getResources().getStringArray(2130903046), packart);
            packlist.add(packblue);
			
			PuzzlePack packmagnet = new PuzzlePack(10, "magnet", 5, getResources().getStringArray(2130903050), packblue);
			packlist.add(packmagnet);
        }
    }

    /**
     * Starts the first level of the first pack, building packs and hints if they are missing.
     */
    public void startfirstlevel() {
        if (packlist == null) packlistinit();
        if (allhints==null) allhintsinit();
        mode = LevelMode.classic;
        activepack = packlist.get(0);
        LevelEntry.loadFirstPackPage();
        curlvl = 0;
        curlvlid = activepack.levelIds.get(0);
        startlvl();
    }

    /**
     * An explicit sign-in turns silent sign-in back on before the Google sign-in screen opens.
     */
    public void startSignInIntent() {
        prefs.edit().putBoolean("glpayautologin",true).apply();
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOption);
        Intent intent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * On confirmation it opens a mail app. The subject gets the place in the game: level number
     * plus "_user" or the pack name, for example " 5_jam", replaced by a screen name on the menu,
     * pack list, options or editor screens.
     */
    public void sendemail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(2131755009).setTitle(R.string.app_name).setOnDismissListener(dialog -> mysurf.hideSystemUi())
                .setMessage(2131951822).setNegativeButton(android.R.string.no, (dialog, id) -> dialog.cancel())
                .setPositiveButton(android.R.string.yes, (dialog, id) -> {
                    // в тему письма добавляется место в игре
                    String place = " " + String.valueOf(curlvl + 1);
                    if (mode == LevelMode.user) {
                        place = place + "_user";
                    } else if (activepack != null) {
                        place = place + "_" + activepack.name;
                    }
                    int screen = mysurf.renderer.gameState;
                    if (screen == 1) {
                        place = " menu";
                    } else if (screen == 9) {
                        place = " packlist";
                    } else if (screen == 6) {
                        place = " options";
                    } else if (screen == 3) {
                        place = " maker";
                    }
                    Uri uri = Uri.parse(email + place);
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(uri);
                    startActivity(Intent.createChooser(intent, getResources().getString(2131952100)));
                });
        builder.create().show();
    }

    /**
     * Shares a formatted line with the level number and the score last computed by getScore.
     */
    public void shareresult() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT",
                String.format(getResources().getString(2131952104), curlvl + 1, score)
                        + " " + getResources().getString(2131951845));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getText(2131952100)));
    }

    /**
     * Opens the achievements screen for the last account, or starts sign-in when there is none.
     */
    public void showAchievements() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        mSignedInAccount = account;
        if (account != null) {
            Games.getAchievementsClient(this, account).getAchievementsIntent()
                    .addOnSuccessListener(intent -> startActivityForResult(intent, RC_ACHIEVEMENT_UI));
        } else {
            startSignInIntent();
        }
    }

    /**
     * Opens all leaderboards when signed in and a client exists; otherwise it starts sign-in.
     */
    public void showLeaderboard() {
        if (isSignedIn()) {
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.getAllLeaderboardsIntent()
                        .addOnSuccessListener(intent -> startActivityForResult(intent, RC_UNUSED))
                        .addOnFailureListener(e -> {});
            }
        } else {
            startSignInIntent();
        }
    }
}
