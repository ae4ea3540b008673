/*
 * Runs a gear-linking puzzle game as one Android activity. It loads level layouts from
 * string-array resources or from the Firebase database into the static Gear lists, and a Timer
 * task checks once per second whether the level is solved. Progress lives in static id sets that
 * onCreate fills from SharedPreferences; completeLevel, restoreSave and buildSaveData keep those
 * sets, the preferences and a cloud snapshot in step. Every level loader clears the Gear lists and
 * per-level flags, parses an '@'-separated layout, then calls sortGears, linkGears, updateChains
 * and resetRotation in that order before switching the renderer screen. Database listeners for
 * ratings, new user levels and moderation are held in fields, dropped in onPause and re-created in
 * onResume.
 */
package org.talraria.gearslogicpuzzles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.common.a_2;
import com.google.android.gms.games.d_2;
import com.google.android.gms.games.g.o;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.m;
import com.google.firebase.database.n;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The a(Bundle), a(int) and a(a_2) overrides below are the callbacks of the two implemented
 * interfaces; onCreate registers this activity with mGoogleApiClient's builder for both.
 */
public class GearsActivity extends Activity implements
        com.google.android.gms.common.api.c.b,
        com.google.android.gms.common.api.c.c_2 {

    /**
     * Created in onCreate and set as the content view; its renderer's screen and page fields
     * decide what tickLevel, onBackPressed, the tap handlers and the database listeners do.
     */
    private GameView gameView;

    /**
     * Receives level_up, share_btn and ad-decision events; it is set in onCreate, so completeLevel
     * and maybeShowAd must not run before that.
     */
    public com.google.firebase.a.a analytics;
    /**
     * Stays null until onCreate builds it; requestAd and maybeShowAd both check for null before
     * using it.
     */
    com.google.android.gms.ads.h interstitialAd;

    // LEVEL INFO
    static String[] classicLevels;
    /**
     * In all four arrays each entry is one level: segments split on '@', the first carrying level
     * information and each later one describing a single gear; onCreate loads them from resources
     * and the loaders index them with currentLevelIndex.
     */
    static String[] rpmLevels;
    static String[] bestLevels;
    /**
     * A strong entry starts with the bare id of the layout it extends, which is why
     * loadStrongLevel and strongLevelKeys compare the whole first segment with a level id; the
     * segments after it are locked gears.
     */
    static String[] strongLevels;

    // remember hint levels
    static Set<String> gearsHelp1Ids;
    /**
     * Hint tiers of completed classic levels: tier 1, 2 or 3 means that many hint gears were used;
     * completeLevel moves ids between tiers and computeScore subtracts 1, 2 or 3 points per id.
     */
    static Set<String> gearsHelp2Ids;
    static Set<String> gearsHelp3Ids;

    // remember opened levels
    static Set<String> openLevelIds;
    /**
     * Strong level ids the player may open; onCreate adds every completed strong id and unlocks
     * fixed ids once enough progress exists.
     */
    static Set<String> openStrongIds;
    /**
     * First segment of every strongLevels entry; onCreate compares its size with openStrongIds to
     * decide whether another strong level can still be unlocked.
     */
    static Set<String> strongLevelKeys;

    // remember completed levels
    static Set<String> completedClassicIds;
    /**
     * Completed ids per family, persisted under "completelvlsid", "completeSTRONGlvlsid",
     * "completeRPMlvlsid", "completeTOPlvlsid" and "completeUSERlvlsid"; restoreSave may replace
     * whole sets, so code must read these fields again rather than keep an older reference.
     */
    static Set<String> completedStrongIds;
    static Set<String> completedRpmIds;
    static Set<String> completedTopIds;
    static Set<String> completedUserIds;
    /**
     * Ids of levels this player sent for moderation, persisted as "iMAKElvlsid"; five or more
     * unlock the creator achievement.
     */
    static Set<String> madeLevelIds;

    // REMEMBER USER VOTES
    Set<String> votedLevelIds;

    /**
     * Set only by loadLevel; the classic, best, rpm and strong loaders leave it null, and
     * clearCurrentLevel nulls it again.
     */
    private BaseLvl currentLevel;
    /**
     * Index into whichever list the current mode uses: -1 before any level, -2 in maker mode;
     * completeLevel stores it as "curlvl" only when it is not negative.
     */
    public static int currentLevelIndex = -1;

    /**
     * Mirrors the "noads" preference (1 means ad removal is owned); checkOwnedPurchases and the
     * purchase result in onActivityResult change field and preference together.
     */
    boolean adsRemoved;
    public boolean musicOn;
    public boolean soundOn;
    public boolean vibroOn;

    boolean russianLocale;
    /**
     * signInInProgress blocks a second resolution attempt in a(a_2) until onActivityResult for
     * RC_SIGN_IN clears it.
     */
    private boolean signInInProgress = false;
    private boolean signInClicked = false;
    private boolean signInPending = false;
    /**
     * Either flag stops onStart from calling b() automatically; confirmSignOut sets signedOut.
     */
    boolean signedOut = false;
    boolean autoSignInBlocked = false;
    /**
     * Tell which hint tier the last classic completion recorded; completeLevel clears all three
     * first, so at most one is true afterwards.
     */
    boolean gear1Awarded;
    boolean gear2Awarded;
    boolean gear3Awarded;
    /**
     * Turned on at the end of completeLevel when hint gears carry over to the next level.
     */
    boolean hasHints;
    public boolean hasTip;
    public boolean showGrid;
    public boolean showSpeed;
    public boolean showTips;
    public boolean purchasePending;

    public static boolean demoMode;
    static boolean firstRun;

    public boolean isModerator;
    private boolean timedMode;
    /**
     * Set by startMakerMode and cleared by clearCurrentLevel.
     */
    boolean inMakerMode;
    boolean cloudLoading;
    public boolean hasBonusGears;
    boolean levelSolved;

    /**
     * onPause only stops music while this is false; onResume sets it false again whenever music is
     * on.
     */
    boolean musicPaused = false;

    /**
     * Consecutive one-second ticks on which the driven gears met the win condition; tickLevel ends
     * the level at 2 and resets the count to 0 on any failing tick.
     */
    private int stableFrames;
    /**
     * Seconds since the last interstitial was shown; raised by GameTickTask, zeroed when an ad
     * shows, and an ad needs more than 60.
     */
    int secondsElapsed = 0;

    /**
     * Hint gears still available on the current level: loadClassicLevel gives 3, addHintGear
     * spends one each, and completeLevel reads the rest to choose a hint tier and the hints
     * carried forward.
     */
    public int hintsLeft;

    /**
     * Placeholder values until a(Bundle) reads the player from the games client; playerId also
     * forms the purchase payload and is compared with level gpid values for creatorScore.
     */
    static String playerName="none";
    static String playerId = "7";

    /**
     * Level openings since the last ad; maybeShowAd raises it and compares it with adInterval.
     */
    public int adCounter;

    private static final int RC_SIGN_IN = 9001;
    /**
     * Seconds played on the current level, raised by tickLevel; loaders zero it and completeLevel
     * receives it as the score seconds.
     */
    long elapsedTicks;
    /**
     * Grid index highlighted by highlightLevelAt on touch; selectLevelAt only opens a level whose
     * index matches it and then resets it to -1.
     */
    int hoverIndex = -1;
    /**
     * Sum of ratings of listed online levels whose gpid equals playerId, kept up to date by
     * listenNewUserLevels; posted to the creator leaderboard only when above 0.
     */
    static int creatorScore;

    /**
     * At most one Timer exists: startTimer cancels the old one, onPause cancels and nulls it,
     * onResume starts a new one when null.
     */
    private static Timer timer;
    public static boolean gravity;

    private com.google.firebase.database.e database;
    /**
     * Last serialized progress: buildSaveData writes it before uploading, loadCloudSave fills it
     * from the snapshot before restoreSave parses it.
     */
    protected byte[] mSaveGameData;
    private static com.google.android.gms.games.g.a savedSnapshot;
    /**
     * Once true, tickLevel no longer tests for a solve; loaders clear it and startMakerMode sets
     * it so the editor is never judged.
     */
    boolean levelOver;
    /**
     * Opened first in onCreate; every progress set, flag and counter in this activity is read from
     * and written back to this "gamepref" file.
     */
    static SharedPreferences prefs;
    private FirebaseAuth mAuth;
    private FirebaseAuth.a mAuthListener;
    /**
     * Copy-on-write lists, so database callbacks may add or remove entries while other code
     * iterates them, and removeModerLevel may remove inside its own for-each; userLevels mixes
     * resource levels from loadUserLevels with online ones from listenNewUserLevels.
     */
    public static CopyOnWriteArrayList<BaseLvl> userLevels=new CopyOnWriteArrayList<>();
    public static CopyOnWriteArrayList<BaseLvl> moderLevels=new CopyOnWriteArrayList<>();

    /**
     * Receives the completion fraction (score divided by the reachable maximum) after each solve.
     */
    CompletionBar progressView;
    /**
     * Keeps confirmModerDecision from opening a second dialog; every button handler clears it.
     */
    private boolean dialogShowing;
    /**
     * Chooses the level list, the loader and the scoring branch; changed through setMode and read
     * all over the class.
     */
    static GameMode mode;

    private static final int RC_LEADERBOARD_UI = 100;
    /**
     * Characters prepared for the HUD: hudChars is set to the level index, a rating or the maker
     * gear count; scoreChars holds the score shown after a solve.
     */
    static char[] hudChars;
    static char[] scoreChars;
    /**
     * Limits the rating prompt to once per activity instance.
     */
    private boolean voteShown;
    /**
     * Persisted as "messjoingplaycounter"; the sign-in prompt only appears while it is 0.
     */
    private int joinPromptCount;
    public static String currentLevelNick;
    private n ratingListener;
    public static int currentLevelRating;
    /**
     * Id the rating and moderation listeners were attached under; clearCurrentLevel and loadLevel
     * copy currentLevelId here before it changes, so the old listener can be detached with the old
     * key.
     */
    private String ratingLevelId;
    public static String currentLevelId;
    private n moderLevelsListener;
    private com.google.firebase.database.a moderLevelListener;
    com.google.firebase.database.a newUserListener;
    /**
     * Seconds until a time-based ad is due: GameTickTask lowers it once per second and maybeShowAd
     * resets it to defaultAdTimer (300) whenever an ad is due.
     */
    int adTimer;
    /**
     * Level openings between counter-based ads; onCreate sets it to 3.
     */
    private int adInterval;
    private final int defaultAdTimer=300;
    private int adFrequency = 1;
    /**
     * Level id to tip text, built from resource entries "id#text"; loadStrongLevel looks ids up
     * with an "s" prefix.
     */
    private HashMap<String, String> tipsByLevel;
    SoundPlayer soundManager;

    /**
     * Billing service binding: null until onServiceConnected and again after
     * onServiceDisconnected.
     */
    com.a.a.a.a mService;
    ServiceConnection mServiceConn;

    public static boolean makerActive;

    /**
     * mailto URI built in onCreate, with the encoded app name as subject.
     */
    static String mailAddress;

    // gears of the main menu
    Gear centerGear;
    /**
     * Main-menu gears built by buildGears and kept in Gear.menuGears; each one's speed is derived
     * from the gear that drives it.
     */
    Gear gearRightBottom;
    Gear gearRightTop;
    Gear gearRightExtra;
    Gear gearRightLow;
    Gear mainGear;
    Gear spareGear;
    Gear gearLeftTop;
    Gear gearLeftLow;
    Gear extraMenuGear;

    /**
     * Built in onCreate; leaderboard, achievement and snapshot calls are only made while it is
     * non-null and its d() check is true.
     */
    com.google.android.gms.common.api.c mGoogleApiClient;

    /**
     * Rebuilds adsRemoved from the owned-items bundle. On RESPONSE_CODE 0 it first clears the flag
     * and the "noads" preference, then sets both again if "remove_ads" appears in
     * INAPP_PURCHASE_ITEM_LIST, so an item that is no longer listed turns ads back on. A null
     * service, a null bundle or a non-zero code leave the stored state as it was, and a
     * RemoteException is dropped.
     */
    private void checkOwnedPurchases()
    {
        if (mService != null)
        {
            try {
                Bundle ownedItems = mService.a(3, getPackageName(), "inapp", null);
                if (ownedItems != null)
                {
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        // Value before the reset, so the success toast only shows when ad removal
                        // was not already known.
                        Boolean beforeRemoved=adsRemoved;
                        adsRemoved=false;
                        prefs.edit().putInt("noads", 0).apply();

                        if (ownedSkus!=null) {
                            for (int i = 0; i < ownedSkus.size(); ++i) {
                                String sku = (String) ownedSkus.get(i);
                                if (sku.contentEquals("remove_ads")){
                                    adsRemoved=true;
                                    prefs.edit().putInt("noads", 1).apply();
                                    if (!beforeRemoved)
                                        Toast.makeText(this, getResources().getString(R.string.successnoads), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Field initialisers run before this body, so defaultAdTimer is already 300 and the first
     * time-based ad is 300 ticks away.
     */
    public GearsActivity() {
        adTimer=defaultAdTimer;
    }

    /**
     * Acts on the "formoderlvl" entry for currentLevelId, then drops that id from moderLevels and
     * rebuilds LevelList. Callers must run it before clearCurrentLevel, which resets
     * currentLevelId to "0".
     */
    private void removeModerLevel() {
        database.a("formoderlvl").a(currentLevelId).a();

        //update moderator his levels
        Log.d("firebase", "moder delete lvlid:"+currentLevelId);
        // Removing inside the for-each works because moderLevels is copy-on-write; the break stops
        // after the first match.
        for (BaseLvl moderLvl:moderLevels){
            if (moderLvl.id.contentEquals(currentLevelId)){
                moderLevels.remove(moderLvl);
                LevelList.rebuild(isModerator);
                break;
            }
        }
    }

    /**
     * Keeps a single rating listener. The previous one is detached with ratingLevelId, the key it
     * was attached under, and the new one is attached for currentLevelId. Each update copies the
     * rating into currentLevel and hudChars; when no rating is stored yet, 0 is stored for
     * currentLevelId.
     */
    private void listenRating()
    {
        //if new listener for update on new lvl - clear him
        if (ratingListener!=null) {
            database.a("lvlsrating").a(ratingLevelId).a("rating").b(ratingListener);
        }

        ratingListener = new n() {
            @Override
            public void a(com.google.firebase.database.b dataSnapshot) {
                // A rating that arrives while currentLevel is null is ignored rather than stored.
                Integer rating = dataSnapshot.a(Integer.class);
                if (rating!=null && currentLevel!=null) {
                    currentLevel.rating = rating;
                    hudChars = String.valueOf(rating).toCharArray();
                }else if (rating==null){
                    database.a("lvlsrating").a(currentLevelId).a("rating").a(Integer.valueOf(0));
                }
            }

            @Override
            public void a(com.google.firebase.database.c databaseError) {
            }
        };

        database.a("lvlsrating").a(currentLevelId).a("rating").a(ratingListener);
    }

    /**
     * Watches the "formoderlvl" entry of the level open for moderation. Only the one-argument
     * a(...) override acts: if the moder screen shows the level in the snapshot it returns to the
     * main menu with a toast, then the level with that id leaves moderLevels and LevelList is
     * rebuilt. The other overrides only log.
     */
    private void listenModerLevel(){
        // The HUD starts at 0 while moderating.
        hudChars = "0".toCharArray();

        moderLevelListener = new com.google.firebase.database.a() {
            @Override
            public void a(com.google.firebase.database.b dataSnapshot, String s) {
                Log.d("firebase", "formoderlvl:onChildAdded");
            }

            @Override
            public void b(com.google.firebase.database.b dataSnapshot, String s) {
                Log.d("firebase", "formoderlvl:onChildChanged");
            }

            @Override
            public void a(com.google.firebase.database.b dataSnapshot) {
                if (gameView.renderer.screen==GameRenderer.Screen.moder) {
                    BaseLvl moderLvl = dataSnapshot.a(BaseLvl.class);
                    if (moderLvl!=null && currentLevel.id.contentEquals(moderLvl.id)) {
                        gameView.renderer.setScreen(GameRenderer.Screen.mainmenu);
                        Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.alreadymoder), Toast.LENGTH_SHORT).show();
                    }
                }
                // when child removed from array
                BaseLvl removedLevel = dataSnapshot.a(BaseLvl.class);
                if (removedLevel != null) {
                    // Reading the size once is enough because the loop breaks right after its only
                    // removal.
                    int quantlvls = moderLevels.size();
                    for (int i = 0; i < quantlvls; i++) {
                        BaseLvl moderLvl = moderLevels.get(i);
                        if (moderLvl.id.contentEquals(removedLevel.id)) {
                            moderLevels.remove(moderLvl);
                            break;
                        }
                    }
                }

                LevelList.rebuild(isModerator);
                Log.d("firebase", "formoderlvl:onChildRemoved");
            }

            @Override
            public void c(com.google.firebase.database.b dataSnapshot, String s) {
                Log.d("firebase", "formoderlvl:onChildMoved");
            }

            @Override
            public void a(com.google.firebase.database.c databaseError) {
                Log.d("firebase", "formoderlvl:onCancelled");
            }
        };
        database.a("formoderlvl").a(currentLevelId).a(moderLevelListener);
        Log.d("firebase", "create listener MODERCurlvllistener for curlvlid:"+currentLevelId);
    }

    /**
     * Asks for a fresh interstitial unless ad removal is owned; the ad listener set up in onCreate
     * calls this again from its c() callback so another ad can load for the next maybeShowAd.
     */
    private void requestAd() {

        if (!adsRemoved && interstitialAd!=null) {
            c_2 adRequest=new c_2.a()
                    .b("5203317bb43f93f3").a();

            interstitialAd.a(adRequest);
        }
    }

    /**
     * Score from the completion and hint sets: classic 3 points each, strong 2, rpm 3, best 2,
     * user 1, minus the hint penalty. Example: 10 classic, 2 strong, 1 rpm, 3 best, 4 user and
     * hint tiers 2x1 and 1x2 give 30+4+3+6+4-4 = 43.
     */
    private int computeScore(){
        int totalscore = 0;
        int classicCompSize=completedClassicIds.size();
        int strongCompSize=completedStrongIds.size();

        int lvlBasedScore=classicCompSize*3+strongCompSize*2;
        int speedScore = 0;
        int bestScore = 0;
        int levelPlayerScore = completedUserIds.size();

        //determine score
        bestScore = completedTopIds.size() * 2;
        speedScore = completedRpmIds.size() * 3;

        // Each id costs as many points as its tier, so tier 3 ids cost 3.
        int helpScore = gearsHelp1Ids.size() + gearsHelp2Ids.size() * 2 + gearsHelp3Ids.size() * 3;

        totalscore = lvlBasedScore + bestScore + speedScore+levelPlayerScore - helpScore;

        return totalscore;
    }

    /**
     * Adds each level found under "formoderlvl" to moderLevels, skipping ids already listed, so
     * repeated data changes never add duplicates. Removals come through listenModerLevel and
     * removeModerLevel instead. onCreate and onResume only attach it for moderators.
     */
    private void listenModerLevels()
    {
        moderLevelsListener = new n() {
            @Override
            public void a(com.google.firebase.database.b dataSnapshot) {
                Log.d("firebase", "formoderlvl onDataChange:" + dataSnapshot.b());
                for (com.google.firebase.database.b moderSnapLvl : dataSnapshot.c()) {
                    BaseLvl moderLvl = moderSnapLvl.a(BaseLvl.class);

                    if (moderLvl != null) {
                        boolean alreadyListed = false;

                        for (BaseLvl userLvl : moderLevels) {
                            if ((userLvl.id.contentEquals(moderLvl.id))) {
                                alreadyListed = true;
                                break;
                            }
                        }

                        if (!alreadyListed) {
                            moderLevels.add(moderLvl);
                        }
                    }
                }
            }

            @Override
            public void a(com.google.firebase.database.c databaseError) {
                Log.d("firebase", "formoderlvl onCancelled:");
            }
        };
        database.a("formoderlvl").a(10).a(moderLevelsListener);
        Log.d("firebase", "create listener MODERLVLListener");
    }

    /**
     * Yes/no dialog shown from the main menu back press; only yes finishes the activity.
     */
    private void confirmExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(getResources().getString(R.string.exit)+" "+getResources().getString(R.string.app_name)+"?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // save format: "id,help,type;" per level
    private byte[] buildSaveData() {
        // Serializes progress as "id,help,type;" entries: strong ids as type 1 with help 0,
        // classic ids not also in the strong set as type 0 with their hint tier, rpm as type 2 and
        // user as type 3. Example: strong 700004 and classic 700002 solved with two hint gears
        // give "700004,0,1;700002,2,0;". The bytes are also kept in mSaveGameData.
        StringBuilder sb = new StringBuilder();
        int helpLevel;

        //completed strong levels
        for (String completedId: completedStrongIds) {
            sb.append(completedId).append(",0,1;");
        }
        //classic levels with hints
        for (String curId: completedClassicIds) {
            //if strong not completed - add classic level
            if (!completedStrongIds.contains(curId)) {
                // The checks run from tier 3 down, so an id found in several sets gets the highest
                // tier.
                if (gearsHelp3Ids.contains(curId)) {
                    helpLevel = 3;
                } else if (gearsHelp2Ids.contains(curId)) {
                    helpLevel = 2;
                } else if (gearsHelp1Ids.contains(curId)) {
                    helpLevel = 1;
                } else {
                    helpLevel = 0;
                }
                sb.append(curId).append(",").append(helpLevel).append(",0;");
            }
        }
        //completed speedrun levels
        for (String completedId: completedRpmIds) {
            sb.append(completedId).append(",0,2;");
        }
        //completed user levels
        for (String completedId: completedUserIds) {
            sb.append(completedId).append(",0,3;");
        }

        mSaveGameData = sb.toString().getBytes();
        return mSaveGameData;
    }

    /**
     * Requests the "gearssave1" snapshot, the same name loadCloudSave reads, and on a successful
     * status hands it the bytes from buildSaveData together with a metadata change that carries
     * the description "savelvlprogress" and the completed classic count. Nothing happens unless
     * mGoogleApiClient is present and d() is true.
     */
    private void saveToCloud() {
        if (mGoogleApiClient!=null && mGoogleApiClient.d()) {
            d_2.t.a(mGoogleApiClient, "gearssave1", true).a(new com.google.android.gms.common.api.h<o.c>() {
                @Override
                public void a(o.c result) {
                    if (result.b().e()) {
                        byte[] data = buildSaveData();
                        result.c().c().a(data);

                        com.google.android.gms.games.g.i metadataChange = new com.google.android.gms.games.g.i.a()
                                .a("savelvlprogress")
                                .a(completedClassicIds.size())
                                .a();
                        d_2.t.a(mGoogleApiClient, result.c(), metadataChange);
                    }
                }
            });
        }
    }

    /**
     * Rounds to three decimals by scaling by 1000 and rounding the fraction half up; (int)
     * truncates toward zero, so 0.4567 becomes 456.7, then 457, then 0.457, while -0.4567 gives a
     * fraction of -0.7 and ends at -0.456.
     */
    static double roundThousandths(double val) {
        val=val*1000.0;
        int cut=(int)val;
        double part=val-cut;
        if (part>=0.5) cut++;
        return (double)(cut/1000.0);
    }

    /**
     * Publishes an approved level: a BaseLvl built from the arguments goes under "newuserlvls"
     * keyed by inId, then removeModerLevel takes it off moderation, which still relies on
     * currentLevelId being that same id.
     */
    private void uploadUserLevel(String inId,
                                   String inNick,
                                   String inGears,
                                   boolean isMoving,
                                   String uplGpId) {
        BaseLvl newLevel = new BaseLvl(inId,inNick,inGears,isMoving,uplGpId);

        database.a("newuserlvls").a(inId).a(newLevel);

        removeModerLevel();
    }

    public static void setMode(GameMode inMode){
        mode=inMode;
    }

    /**
     * Turns a billing response code into text such as "7:Item Already Owned"; codes from -1000
     * down use the helper list and 0 to 8 the response list.
     */
    public static String describeIabResponse(int code) {
        String response[] = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
        String iab_helper_error[] = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt".split("/");
        // Helper codes count down from -1000, so -1000-code gives the index: -1007 becomes index
        // 7, "-1007:Missing token", and anything past the end is reported as unknown.
        if (code<=-1000) {
            int errIx=-1000-code;
            if (errIx>=0 && errIx<iab_helper_error.length)
                return iab_helper_error[errIx];
            else
                return String.valueOf(code)+":Unknown IAB Helper Error";
        }
        else {
            // Codes from -999 to -1 and above 8 have no entry and come back as "<code>:Unknown".
            if (code<0 || code >= response.length)
                return String.valueOf(code)+":Unknown";
            else
                return response[code];
        }
    }

    /**
     * Sends a player-made level for moderation under "formoderlvl", records its id in madeLevelIds
     * and "iMAKElvlsid", and unlocks the creator achievement when connected.
     */
    private void uploadModerLevel(String inId,
                                 String inNick,
                                 String inGears,
                                 boolean isMoving,
                                 String localPlayerId) {
        BaseLvl newLevel = new BaseLvl(inId,inNick,inGears,isMoving,localPlayerId);

        database.a("formoderlvl").a(inId).a(newLevel);
        madeLevelIds.add(inId);
        prefs.edit().putStringSet("iMAKElvlsid", madeLevelIds).apply();

        // Greater than 4 means at least five made levels; the unlock call repeats on every later
        // upload.
        if (mGoogleApiClient!=null && mGoogleApiClient.d() && madeLevelIds.size() > 4) {
            d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_creator));
        }
    }

    /**
     * Posts the total score and creator score to leaderboards and unlocks achievements by
     * thresholds; does nothing unless mGoogleApiClient is present and d() is true.
     */
    private void updateAchievements(int totalscore){
        if (mGoogleApiClient!=null && mGoogleApiClient.d()) {
            d_2.k.a(mGoogleApiClient,
                    getResources().getString(R.string.leaderboard_top_score),
                    totalscore);
            // The creator leaderboard only gets positive scores.
            if (creatorScore > 0) {
                d_2.k.a(mGoogleApiClient,
                        getResources().getString(R.string.leaderboard_top_level_creator),
                        creatorScore);
            }

            // Sum over all five completion sets, used for the 100, 500 and 1000 thresholds; those
            // and the per-family thresholds are sent again on every call.
            int completedLevels = completedTopIds.size() + completedRpmIds.size() + completedUserIds.size() + completedStrongIds.size() + completedClassicIds.size();

            if (adsRemoved) {
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_ads_free));
            }
            if (completedStrongIds.size()>19) d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_20_hard));
            if (completedRpmIds.size()>9) d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_10_rpm));
            if (completedTopIds.size()>99) d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_100_best));

            if (completedLevels>999) d_2.h.a(mGoogleApiClient,getResources().getString(R.string.achievement_1000));
            if (completedLevels>499) d_2.h.a(mGoogleApiClient,getResources().getString(R.string.achievement_500));
            if (completedLevels>99) d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_100));

            // Classic-count achievements are sent once each: a preference keyed by the achievement
            // id string records the send. Example: with 45 classic levels the 40, 30, 20, 10, 5
            // and 1 thresholds pass, and any of them not yet flagged are sent now.
            if (completedClassicIds.size()>49 && prefs.getInt(getResources().getString(R.string.achievement_50_lvl),0)==0) {
                prefs.edit().putInt(getResources().getString(R.string.achievement_50_lvl), 1).apply();
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_50_lvl));
            }
            if (completedClassicIds.size()>39 && prefs.getInt(getResources().getString(R.string.achievement_40_lvl),0)==0) {
                prefs.edit().putInt(getResources().getString(R.string.achievement_40_lvl), 1).apply();
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_40_lvl));
            }
            if (completedClassicIds.size()>29 && prefs.getInt(getResources().getString(R.string.achievement_30_lvl),0)==0) {
                prefs.edit().putInt(getResources().getString(R.string.achievement_30_lvl), 1).apply();
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_30_lvl));
            }
            if (completedClassicIds.size()>19 && prefs.getInt(getResources().getString(R.string.achievement_20_lvl),0)==0) {
                prefs.edit().putInt(getResources().getString(R.string.achievement_20_lvl), 1).apply();
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_20_lvl));
            }
            if (completedClassicIds.size()>9 && prefs.getInt(getResources().getString(R.string.achievement_10_lvl),0)==0) {
                prefs.edit().putInt(getResources().getString(R.string.achievement_10_lvl), 1).apply();
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_10_lvl));
            }
            if (completedClassicIds.size()>4 && prefs.getInt(getResources().getString(R.string.achievement_5_lvl),0)==0) {
                prefs.edit().putInt(getResources().getString(R.string.achievement_5_lvl), 1).apply();
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_5_lvl));
            }
            if (completedClassicIds.size()>0 && prefs.getInt(getResources().getString(R.string.achievement_1_lvl),0)==0) {
                prefs.edit().putInt(getResources().getString(R.string.achievement_1_lvl), 1).apply();
                d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_1_lvl));
            }
        }
    }

    /**
     * Leaves the current level: detaches the rating and moderation listeners under the level's id,
     * then resets every per-level flag and the static Gear lists. Afterwards currentLevelId is "0"
     * and currentLevel is null, so anything that needs the old id must run before this.
     */
    public void clearCurrentLevel() {
        // Copied before currentLevelId is reset; it also stays set so a later listenRating
        // detaches with the same key.
        ratingLevelId=currentLevelId;
        if (ratingLevelId!=null) {
            if (ratingListener!=null) {
                database.a("lvlsrating").a(ratingLevelId).a("rating").b(ratingListener);
                ratingListener=null;
            }
            if (moderLevelListener!=null) {
                database.a("formoderlvl").a(ratingLevelId).b(moderLevelListener);
                moderLevelListener=null;
            }
        }

        // Clearing gears, driven gears and the selection together keeps the lists consistent for
        // the next loader.
        Gear.gears.clear();
        Gear.drivenGears.clear();
        Gear.selectedGear = null;
        levelSolved=false;
        GameRenderer.resetView();
        // Classic default of three hint gears; every loader sets its own count afterwards.
        hintsLeft=3;
        hasTip = false;
        levelOver=false;
        inMakerMode=false;
        gravity=false;
        Gear.needAllSpinning = false;
        elapsedTicks = 0;
        currentLevelNick="";
        currentLevelRating=0;
        currentLevelId="0";
        currentLevel=null;
    }

    /**
     * Classic mode only: the first two calls show an explanation dialog, counted in "extrageartip"
     * when shown, and add the hint gear only when OK is pressed; from the third call on the gear
     * is added at once.
     */
    public void showExtraGearTip() {

        if (mode==GameMode.classic) {
            int tipCounter = prefs.getInt("extrageartip",0);
            if (tipCounter<2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.extrageartip)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addHintGear();
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                prefs.edit().putInt("extrageartip", tipCounter + 1).apply();
            } else addHintGear();
        }
    }

    /**
     * Spends a hint only when Gear.createHintGear returns a gear, so a null result leaves
     * hintsLeft unchanged; with no hints left nothing happens.
     */
    void addHintGear(){
        if (hintsLeft>0){
            Gear newGear = Gear.createHintGear(); // add hint gear
            if (newGear!=null) {
                Gear.gears.add(newGear);
                hintsLeft--;
            }
        }
    }

    /**
     * Logs the share and sends a plain-text chooser whose message contains the level index, a
     * download line, the store link resource and hashtags.
     */
    public void shareLevel(){
        Bundle bundle = new Bundle();
        bundle.putInt("level", currentLevelIndex);
        analytics.a("share_btn", bundle);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String message=""+getResources().getString(R.string.sharemess,currentLevelIndex);
        message+=" "+getResources().getString(R.string.getit)+" "+ getResources().getString(R.string.gears_gplay_link)+" "+getResources().getString(R.string.hashtags);
        sendIntent.putExtra(Intent.EXTRA_TEXT,message);

        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * Loads the "gearssave1" snapshot on a background AsyncTask and applies it in onPostExecute,
     * which AsyncTask runs on the UI thread. cloudLoading stays true for the whole run; afterwards
     * restoreSave runs unless the task returned ERROR_OTHER, the flag clears and Gear resumes.
     */
    void loadCloudSave() {
        cloudLoading = true;
        new AsyncTask<Void, Void, Integer>() {
            static final int ERROR_OTHER = -1;

            @Override
            protected Integer doInBackground(Void... arg0) {

                o.c result =null;
                try {
                    result = (o.c) d_2.t.a(mGoogleApiClient, "gearssave1", true).a();

                    // A bad first status goes to resolveSnapshot; if that yields a snapshot the
                    // request is made once more and, on success, its data is read.
                    if (result.b().e()) {
                        savedSnapshot = result.c();

                        Log.d("cloud", "snapshot load");
                        try {
                            mSaveGameData = savedSnapshot.c().d();
                            Log.d("cloud", "mSaveGameData:" + new String(mSaveGameData));
                        } catch (IOException e) {
                            Log.v("cloud", "Error while reading Snapshot.", e);
                        }
                    } else {
                        Log.d("cloud", "Error while loading: " + result.b().f()+" TRY RESOLVE");
                        com.google.android.gms.games.g.a snapshot1 = resolveSnapshot(result, 0);
                        if (snapshot1 != null) {
                            result = (o.c) d_2.t.a(mGoogleApiClient, "gearssave1", true).a();
                            if (result.b().e()) {
                                savedSnapshot = result.c();
                                try {
                                    mSaveGameData = savedSnapshot.c().d();
                                    Log.d("cloud", "mSaveGameData:" + new String(mSaveGameData));
                                } catch (IOException e) {
                                    Log.d("cloud", "Error while reading Snapshot TRY 2.", e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a null result, returns ERROR_OTHER so onPostExecute
                    // skips restoreSave.
                    Log.d("cloud", "Error reading Snapshot" + e.getMessage());
                    return ERROR_OTHER;
                }

                // Every other path returns the status of the last result; onPostExecute only tells
                // ERROR_OTHER apart, and restoreSave does nothing when given null.
                return result.b().f();
            }

            @Override
            protected void onPostExecute(Integer status) {
                if (status != ERROR_OTHER) {
                    restoreSave(mSaveGameData);
                }

                cloudLoading = false;
                Gear.resume();
            }
        }.execute();

    }

    /**
     * Opens a mail chooser for mailAddress after the user confirms.
     */
    public void emailAuthor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mailto)
                .setMessage(R.string.mailtoauthor)
                .setIcon(android.R.drawable.ic_dialog_email)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(mailAddress);
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(uri);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_to)));
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts the ad-removal purchase only when "noads" is 0 and mGoogleApiClient's d() is true.
     * The payload "remove_ads_"+playerId is what onActivityResult checks later, so playerId should
     * already come from a(Bundle). A non-zero response code is shown as text via
     * describeIabResponse; zero launches BUY_INTENT with request code 10001.
     */
    public void buyRemoveAds(){
        if (prefs.getInt("noads",0)==0) {
            if (mGoogleApiClient != null && mGoogleApiClient.d()) {
                String purchasePayload = "remove_ads_" + playerId;
                Bundle buyIntentBundle = null;
                try {
                    buyIntentBundle = mService.a( 3, getPackageName(),"remove_ads", "inapp", purchasePayload);
                    int response = responseCodeFrom(buyIntentBundle);
                    if (response != 0 ) {
                        String errMess=describeIabResponse(response);
                        Toast.makeText(this, errMess, Toast.LENGTH_LONG).show();
                    } else {
                        PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                10001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.needlogin), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.alreadybuy), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads RESPONSE_CODE from a result intent: null data counts as 2, a missing extra as 0, an
     * Integer or a Long is accepted (Long 7 becomes 7), and any other type throws.
     */
    int responseCodeFrom(Intent data) {
        if (data == null) {
            return 2;
        }

        Object codeObj = data.getExtras().get("RESPONSE_CODE");

        if (codeObj == null) {
            return 0;
        } else if (codeObj instanceof Integer) {
            return ((Integer)codeObj).intValue();
        } else if (codeObj instanceof Long) {
            return (int)((Long)codeObj).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: "
                    + codeObj.getClass().getName());
        }
    }

    /**
     * Turns a snapshot result into a snapshot or null. Statuses 0 and 4002 take result.c() as is,
     * 4004 resolves the conflict and checks the new result, and anything else gives null. tries
     * counts calls: the first call makes it 1, a conflict recurses with 2, another with 3, and a
     * third conflict in a row still submits its resolution but returns null.
     */
    com.google.android.gms.games.g.a resolveSnapshot(o.c result, int tries) {
        tries += 1;

        com.google.android.gms.games.g.a snapshot;
        int status = result.b().f();
        Log.i("cloud", "Save Result status: " + status);

        if (status == 0) {
            snapshot = result.c();
        } else if (status == 4002) {
            snapshot = result.c();
        } else if (status == 4004) {
            // conflict: keep the snapshot with the larger metadata value, give up after three tries
            com.google.android.gms.games.g.a mSnapshot = result.c();
            com.google.android.gms.games.g.a mConflictSnapshot = result.e();

            // Keeps the side with the larger j() value from its metadata; on a tie the c() side
            // wins.
            com.google.android.gms.games.g.a chosen =
                    mSnapshot.b().j() >= mConflictSnapshot.b().j() ? mSnapshot : mConflictSnapshot;

            o.c resResult = (o.c) d_2.t.a(
                    mGoogleApiClient,
                    result.d(),
                    chosen).a();

            if (tries < 3) {
                result = resResult;
                snapshot = resolveSnapshot(result, tries);
            } else {
                Log.e("cloud", "Could not resolve snapshot conflicts");
                snapshot = null;
            }
        } else {
            snapshot = null;
        }

        return snapshot;
    }

    /**
     * Shows the author nick of the user level at currentLevelIndex; an index outside the list
     * falls back to entry 0, so userLevels must not be empty.
     */
    public void showAuthor() {
        int index=currentLevelIndex;
        BaseLvl level;
        if (index>-1 && index<userLevels.size()) {
            level = userLevels.get(index);
        } else level = userLevels.get(0);

        Toast.makeText(this, getResources().getString(R.string.author)+" "+level.nick, Toast.LENGTH_LONG).show();
    }

    /**
     * Highlights the grid cell under a touch. Cells are 5 per row and 7 rows (35 per page),
     * centred at x 14, 31, 48, 65, 82 and y 18, 28, ..., 78, and hit within 7 across and 5 down.
     * Example: a tap at (33, 29) misses row 0 and hits the second cell of row 1, level 6, so on
     * page 2 hoverIndex becomes 76 if the list is that long.
     */
    public void highlightLevelAt(float tapx, float tapy) {
        hoverIndex=-1;
        float ymm=18.f;
        float xmm=14.f;
        int count=0;
        int level=0;
        int levelsQuant=0;
        boolean toShow=false;
        // The list length depends on the mode; moder counts only for moderators, and every other
        // mode falls back to the classic array.
        if (mode==GameMode.best) levelsQuant=bestLevels.length;
        else if (mode==GameMode.user) levelsQuant=userLevels.size();
        else if (isModerator && mode==GameMode.moder) levelsQuant=moderLevels.size();
        else if (mode==GameMode.rpm) levelsQuant=rpmLevels.length;
        else if (mode==GameMode.hard) levelsQuant=strongLevels.length;
        else levelsQuant=classicLevels.length;

        // 35 level buttons per page, 5 in a row
        for (level=0;level<35;level++) {
            if (Math.abs(tapx-xmm)<7.f && Math.abs(tapy-ymm)<5.f) {
                toShow=true;
                break;
            }
            count++;
            if (count<5) xmm+=17.f;
            else {
                ymm += 10.0f;
                xmm=14.f;
                count=0;
            }
        }
        // Only indexes inside the current list are highlighted, so a tap on an empty cell of the
        // last page leaves hoverIndex at -1.
        if (toShow && (gameView.renderer.page*35 + level < levelsQuant)) {
            hoverIndex = gameView.renderer.page * 35 + level;
        }
    }

    /**
     * Calls mGoogleApiClient.b() again, the same call signIn makes.
     */
    @Override
    public void a(int i) {
        mGoogleApiClient.b();
    }

    /**
     * Records a solve for the current mode, then updates hint tiers, carried hints, score text,
     * progress bar, achievements, cloud save and listeners. levelWasOpen marks a first completion
     * of the id in this mode; awardedhints then decides the hints carried forward and how far the
     * shown score drops.
     */
    public void completeLevel(long seconds){

        // One editor collects every preference change in the mode branches and is applied once
        // after them.
        SharedPreferences.Editor editor = prefs.edit();

        gameView.renderer.clearEffects();

        Gear.selectedGear = null;

        if (currentLevelIndex>-1) editor.putInt("curlvl", currentLevelIndex);
        // True when the id was not yet completed in this mode, i.e. a first solve.
        boolean levelWasOpen=false;
        // -1 means no hint tier recorded; it is only looked up when the classic level was already
        // completed.
        int helpLevel = -1;

        if (mode==GameMode.rpm) {
            // Rpm completions are stored once; the analytics event fires on every solve with the
            // elapsed seconds.
            if (!completedRpmIds.contains(currentLevelId)) {
                levelWasOpen=true;
                completedRpmIds.add(currentLevelId);
                editor.putStringSet("completeRPMlvlsid", completedRpmIds);
            }

            Bundle bundle = new Bundle();
            bundle.putString("group_id", "rpm");
            bundle.putLong("level", currentLevelIndex);
            bundle.putLong("score", seconds);
            analytics.a("level_up", bundle);

        } else if (mode==GameMode.user) {
            // A user level counts as a first solve only if not yet listed; the set add is repeated
            // on every solve, which leaves it unchanged.
            if (!completedUserIds.contains(currentLevelId)) {
                levelWasOpen=true;
            }
            // only for list purpose do not check is level completed
            completedUserIds.add(currentLevelId);
            editor.putStringSet("completeUSERlvlsid", completedUserIds);

            Bundle bundle = new Bundle();
            bundle.putString("group_id", "user");
            bundle.putLong("level", currentLevelIndex);
            bundle.putLong("score", seconds);
            analytics.a("level_up", bundle);
        }
        else if (mode==GameMode.classic) {
            // A first classic solve marks the level done in LevelList and opens the next id that
            // LevelList returns, if any.
            if (!completedClassicIds.contains(currentLevelId)) {
                completedClassicIds.add(currentLevelId);
                editor.putStringSet("completelvlsid", completedClassicIds);

                LevelList.markCompleted(currentLevelId);

                String newOpenId = LevelList.nextOpenId();
                if (newOpenId!=null) {
                    openLevelIds.add(newOpenId);
                    editor.putStringSet("openlvlsid", openLevelIds);
                }
                levelWasOpen=true;
            }

            Bundle bundle = new Bundle();
            bundle.putString("group_id", "classic");
            bundle.putLong("level", currentLevelIndex);
            bundle.putLong("score", seconds);
            analytics.a("level_up", bundle);

            // Reads the stored tier before any change below; a replay of a level solved earlier
            // without hints also leaves -1.
            if (!levelWasOpen){
                if (gearsHelp3Ids.contains(currentLevelId)) helpLevel=3;
                else if (gearsHelp2Ids.contains(currentLevelId)) helpLevel=2;
                else if (gearsHelp1Ids.contains(currentLevelId)) helpLevel=1;
            }

            // All three flags are cleared so only the tier recorded by this solve can end up true.
            gear1Awarded=false;
            gear2Awarded=false;
            gear3Awarded=false;

            // hintsLeft after the solve picks the tier: 3 left records none, 2 left tier 1, 1 left
            // tier 2, 0 left tier 3. With no tier on record the new one is added; with one on
            // record it is only replaced by a lower tier, so replays can improve the record but
            // never worsen it. Example: a level stored at tier 3 and replayed with two hints left
            // moves to tier 1.
            if (hintsLeft<3) { //if not all hints gears before win left
                if (hintsLeft < 2) {
                    // All three hint gears used: tier 3 is added only when no tier is on record.
                    if (hintsLeft < 1) { //no hint gears left
                        if (helpLevel == -1) {
                            gearsHelp3Ids.add(currentLevelId);
                            gear3Awarded = true;
                            editor.putStringSet("use3helpgear", gearsHelp3Ids);
                        }
                    } else if (helpLevel != -1) { //one hint gear left
                        // One hint gear left on a replay: tier 3 drops to tier 2, while tier 1 or
                        // 2 stays.
                        if (helpLevel > 2) {
                            gearsHelp3Ids.remove(currentLevelId);
                            gear3Awarded = false;
                            editor.putStringSet("use3helpgear", gearsHelp3Ids);
                            gearsHelp2Ids.add(currentLevelId);
                            gear2Awarded = true;
                            editor.putStringSet("use2helpgear", gearsHelp2Ids);
                        }
                    } else {
                        // One hint gear left with no tier on record: tier 2 is added.
                        gearsHelp2Ids.add(currentLevelId);
                        gear2Awarded = true;
                        editor.putStringSet("use2helpgear", gearsHelp2Ids);
                    }
                } else if (helpLevel != -1) { //two hint gears left
                    // Two hint gears left on a replay: tier 3 or tier 2 is replaced by tier 1;
                    // tier 1 stays.
                    if (helpLevel>1) {
                        if (helpLevel == 3 && gearsHelp3Ids.contains(currentLevelId)) {
                            gearsHelp3Ids.remove(currentLevelId);
                            gear3Awarded = false;
                            editor.putStringSet("use3helpgear", gearsHelp3Ids);
                        }
                        if (helpLevel == 2 && gearsHelp2Ids.contains(currentLevelId)) {
                            gearsHelp2Ids.remove(currentLevelId);
                            gear2Awarded = false;
                            editor.putStringSet("use2helpgear", gearsHelp2Ids);
                        }
                        gearsHelp1Ids.add(currentLevelId);
                        gear1Awarded = true;
                        editor.putStringSet("use1helpgear", gearsHelp1Ids);
                    }
                } else {
                    // Two hint gears left with no tier on record: tier 1 is added.
                    gearsHelp1Ids.add(currentLevelId);
                    gear1Awarded = true;
                    editor.putStringSet("use1helpgear", gearsHelp1Ids);
                }
            } else if (helpLevel != -1) { //all hint gears left
                // No hint used on a replay: the recorded tier is removed, so the level no longer
                // costs points.
                if (helpLevel == 3 && gearsHelp3Ids.contains(currentLevelId)) {
                    gearsHelp3Ids.remove(currentLevelId);
                    gear3Awarded = false;
                    editor.putStringSet("use3helpgear", gearsHelp3Ids);
                }
                if (helpLevel == 2 && gearsHelp2Ids.contains(currentLevelId)) {
                    gearsHelp2Ids.remove(currentLevelId);
                    gear2Awarded = false;
                    editor.putStringSet("use2helpgear", gearsHelp2Ids);
                }
                if (helpLevel == 1 && gearsHelp1Ids.contains(currentLevelId)) {
                    gearsHelp1Ids.remove(currentLevelId);
                    gear1Awarded = false;
                    editor.putStringSet("use1helpgear", gearsHelp1Ids);
                }
            }
        }
        else if (mode==GameMode.hard) {
            // On a first strong solve hintsLeft is set to 3 here, then the awardedhints block
            // below sets it to 2.
            if (!completedStrongIds.contains(currentLevelId)) {
                //award hints
                hintsLeft=3;

                completedStrongIds.add(currentLevelId);
                editor.putStringSet("completeSTRONGlvlsid", completedStrongIds);

                LevelList.markStrongCompleted(currentLevelId);

                String newOpenId = LevelList.nextOpenStrongId();
                if (newOpenId!=null) {
                    openStrongIds.add(newOpenId);
                    editor.putStringSet("openSTRONGlvlsid", openStrongIds);
                }
                levelWasOpen=true;
            }

            Bundle bundle = new Bundle();
            bundle.putString("group_id", "hard");
            bundle.putLong("level", currentLevelIndex);
            bundle.putLong("score", seconds);
            analytics.a("level_up", bundle);
        }

        // All changes gathered in the branch are written in one apply.
        editor.apply();

        int totalscore = computeScore();

        // Hints carried forward and subtracted from the shown score. First solves: 2 in hard and 1
        // in user (also set as hintsLeft), 3 in classic with hintsLeft kept; rpm and replays of
        // hard or user give 0. A classic replay with a tier gives hintsLeft minus (3 - tier),
        // floored at 0: tier 2 with 3 left gives 2; a replay without a tier gives 0.
        int awardedhints = 3;
        if (mode == GameMode.hard) {
            if (levelWasOpen) { awardedhints=2; hintsLeft=awardedhints;} else awardedhints=0;
        } else if (mode == GameMode.user) {
            if (levelWasOpen) { awardedhints=1; hintsLeft=awardedhints;} else awardedhints=0;
        } else if (mode == GameMode.rpm) {
            awardedhints = 0;
        } else if (mode == GameMode.classic) {
            if (!levelWasOpen) { //replaying completed level;
                if (helpLevel != -1) {
                    awardedhints =  hintsLeft-(3-helpLevel);
                    if (awardedhints<=0) {awardedhints = 0; hintsLeft=0;}
                    else hintsLeft=awardedhints;
                }
                else {awardedhints =0; hintsLeft=0;}
            }
        }

        // Shown score is the total minus the hints just awarded: a total of 43 after a first
        // classic solve shows 40.
        scoreChars = String.valueOf((totalscore-awardedhints)).toCharArray();

        // Reachable maximum from the level arrays, each counted with one entry fewer, plus one
        // point per completed user level; it is raised to totalscore so the fraction never exceeds
        // 1. Example: 43 out of 600 gives about 0.072.
        int fullstars = (classicLevels.length-1)*3
                +(strongLevels.length-1)*2
                +(rpmLevels.length-1)*3
                +completedUserIds.size();

        if (totalscore>fullstars) fullstars=totalscore;
        float completeness=(float)totalscore/fullstars;
        progressView.setProgress(completeness);

        updateAchievements(totalscore);

        // Campaign families save to the cloud and reload LevelList with their array so completion
        // marks appear; user levels settle voting and stop rating updates; moderator levels drop
        // their listener.
        if (mode!=GameMode.moder && mode!=GameMode.user) {
            saveToCloud();
            if (mode==GameMode.rpm) LevelList.load(rpmLevels);
            else if (mode==GameMode.hard) LevelList.load(strongLevels);
            else LevelList.load(classicLevels);
        }
        // rate users levels
        else if (mode==GameMode.user){
            // Voting is offered only for ids not in votedLevelIds.
            GameRenderer.canVote=!votedLevelIds.contains(currentLevelId);
            //no need listen updates of rating level already completed
            if (ratingListener!=null) {
                database.a("lvlsrating").a(currentLevelId).a("rating").b(ratingListener);
                ratingListener=null;
            }

            LevelList.rebuild(false);
        } else if (isModerator && mode==GameMode.moder && moderLevelListener!=null)
        {
            database.a("formoderlvl").a(currentLevelId).b(moderLevelListener);
            moderLevelListener=null;
        }
        // Any hints carried over make hasHints true.
        if (hintsLeft>0) hasHints = true;
    }

    /**
     * Level families; maker is set by startMakerMode, and moder lists only matter when isModerator
     * is true.
     */
    enum GameMode{
        classic, hard, best, user, rpm, moder, maker
    }

    /**
     * Callback registered with mGoogleApiClient; when d() is true it pulls the cloud save the
     * first time, fills playerId and playerName, and checks owned purchases again.
     */
    @Override
    public void a(Bundle connectionHint) {
        if (mGoogleApiClient != null && mGoogleApiClient.d()) {

            // The flag is written before loading, so the cloud save is pulled only once while the
            // preference persists, even if that load fails.
            if (prefs.getInt("cloudsave",0)==0) {
                prefs.edit().putInt("cloudsave", 1).apply();
                loadCloudSave();
            }

            // Replaces the placeholder ids; buyRemoveAds and the creatorScore checks use them from
            // here on.
            playerId = d_2.p.a(mGoogleApiClient);
            playerName = d_2.p.b(mGoogleApiClient).c();

            checkOwnedPurchases();
        }
    }

    @Override
    public void a(a_2 connectionResult) {
        // A resolution already running ignores further failures.
        if (signInInProgress) {
            return;
        }

        // Failures are only resolved after the user asked to sign in; both request flags are
        // cleared so a later failure is not resolved again.
        if (signInPending || signInClicked) {
            signInClicked = false;
            signInPending = false;
            signInInProgress = true;
            if (!SignInHelper.resolveConnectionFailure(this, mGoogleApiClient,
                    connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
                // When SignInHelper cannot resolve, the in-progress flag is dropped so the next
                // request may try again.
                signInInProgress = false;
            }
        }
    }

    /**
     * Builds a BaseLvl (user, moderation or maker-made) into the Gear lists. Each '@' segment is
     * "x,y,type,model,left,right[,multiplier[,targetRpm[,speed]]]"; type 5 makes an Axle, model 72
     * (unless type 4) a LargeGear, type 2 joins drivenGears with its clutch flags, and type 4 goes
     * to the front of Gear.gears. Example: "0.5,-1.25,2,24,1,0,1,11.0,0" is a driven gear with
     * only the left clutch, multiplier 1 and target rpm 11, which turns on timedMode.
     */
    public void loadLevel(BaseLvl loadLvl) {
        hasBonusGears = false;
        timedMode = false;

        // Opening a level for moderation ends any maker session.
        if (mode == GameMode.moder) {
            makerActive=false;
        }

        currentLevel = loadLvl;

        Gear.gears.clear();
        Gear.selectedGear = null;
        Gear.drivenGears.clear();
        levelSolved=false;
        levelOver = false;
        // User and moderation levels give no hint gears.
        hintsLeft = 0;
        elapsedTicks = 0;
        // Keeps the previous id so a listener still attached under it can be detached later.
        ratingLevelId = currentLevelId;

        gravity = loadLvl.gravity;
        currentLevelId = loadLvl.id;
        currentLevelNick = loadLvl.nick;
        currentLevelRating = loadLvl.rating;
        // Voting starts enabled only in moder mode; for user levels completeLevel decides after
        // the solve.
        GameRenderer.canVote=mode==GameMode.moder;

        // A tip exists when tipsByLevel has this id as a key.
        hasTip = tipsByLevel.containsKey(currentLevelId);

        String[] singleGears=loadLvl.gears.split("@");
        Gear addedGear;
        for (String sunsplitSingleGear: singleGears) {
            String[] splitSingleGear=sunsplitSingleGear.split(",");
            int gtype=Integer.valueOf(splitSingleGear[2]);
            // Fields 4 and 5 are parsed for every segment, so each one needs at least six fields
            // even for an Axle.
            boolean isAwl=Integer.valueOf(splitSingleGear[4])==1;
            boolean isAwc=Integer.valueOf(splitSingleGear[5])==1;
            if (gtype==5) {
                addedGear=new Axle(Float.valueOf(splitSingleGear[0]),Float.valueOf(splitSingleGear[1]));
                Gear.gears.add(addedGear);
            } else {
                int gmodel=Integer.valueOf(splitSingleGear[3]);
                if (gmodel == 72 && gtype != 4)
                    addedGear = new LargeGear(Float.valueOf(splitSingleGear[0]), Float.valueOf(splitSingleGear[1]),gtype);
                else
                    addedGear = new Gear(Float.valueOf(splitSingleGear[0]), Float.valueOf(splitSingleGear[1]),gtype,gmodel);

                // Driven gears are inserted at the front of drivenGears, so that list ends up in
                // reverse file order.
                if (gtype==2) {
                    addedGear.leftClutch =isAwl;
                    addedGear.rightClutch =isAwc;
                    Gear.drivenGears.add(0,addedGear);
                }
                if (addedGear.type == 4) {
                    Gear.gears.add(0, addedGear);
                } else {
                        Gear.gears.add(addedGear);
                }
            }
            // Optional trailing fields: a multiplier above 1 marks bonus gears, a target rpm above
            // 0.1 on a driven gear enables rpm checking and timedMode, and a speed on a type 1
            // gear sets direction, zero or negative meaning clockwise.
            if (splitSingleGear.length>6) {
                addedGear.multiplier = Integer.valueOf(splitSingleGear[6]);
                if (addedGear.multiplier>1) {
                    hasBonusGears=true;
                }
                if (addedGear.type == 2 && splitSingleGear.length > 7) {
                    addedGear.targetRpm = Float.valueOf(splitSingleGear[7]);
                    if (addedGear.targetRpm > 0.1f) {
                        timedMode = true;
                        addedGear.enableRpm();
                    }
                }
                if (addedGear.type == 1 && splitSingleGear.length > 8) {
                    addedGear.speed = Float.valueOf(splitSingleGear[8]);
                    addedGear.clockwise=addedGear.speed <= 0.0;
                }
            }
            // Every gear becomes editable for the moderator, and confirmModerDecision later
            // serializes the edited layout.
            if (mode == GameMode.moder) {
                addedGear.setEditable();
            }
        }

        GameRenderer.resetView();

        // The four Gear passes run after all gears exist and in this order, as in every loader.
        Gear.sortGears();
        Gear.linkGears();
        Gear.updateChains();
        Gear.resetRotation();

        // Moderators get the per-level moderation listener; in user mode the HUD shows the rating
        // and listenRating starts.
        if (mode == GameMode.moder && isModerator) {
            listenModerLevel();
        } else {
            if (mode==GameMode.user) {
                hudChars=String.valueOf(loadLvl.rating).toCharArray();

                listenRating();
            }
        }

        // Any mode other than user switches to the moder screen.
        gameView.renderer.setScreen(mode==GameMode.user?GameRenderer.Screen.userlvl:GameRenderer.Screen.moder);
    }

    /**
     * Parses a save in buildSaveData's format and adopts it only when it lists at least as many
     * completed ids as the current sets, so a smaller cloud save never replaces more local
     * progress. Example: local 30 classic and 2 strong (32) against a save with 31 ids keeps
     * local; a save with 32 or more replaces the classic, strong, rpm and user sets and the three
     * tiers.
     */
    protected void restoreSave(byte[] savedGame) {
        if (savedGame != null) {
            String totalSaved=new String(savedGame);
            // An empty save is only logged.
            if (totalSaved.length() == 0){
                Log.d("cloud", "net save");
            } else {
                Log.d("cloud", "save[" + totalSaved + "]");
                Set<String> tmpClassicIds = new HashSet<>();
                Set<String> tmpUserIds = new HashSet<>();
                Set<String> tmpStrongIds = new HashSet<>();
                Set<String> tmpRpmIds = new HashSet<>();

                Set<String> tmpHelp1Ids = new HashSet<>();
                Set<String> tmpHelp2Ids = new HashSet<>();
                Set<String> tmpHelp3Ids = new HashSet<>();
                try {
                    String[] splitSingleLevels = totalSaved.split(";");
                    String lvlId;
                    int help;
                    int lvlType;

                    for (String singleLvlSplit : splitSingleLevels) {
                        // Each ';' entry is "id,help[,type]"; a missing type means classic.
                        String[] metas = singleLvlSplit.split(",");
                        lvlId = metas[0];
                        help = Integer.valueOf(metas[1]);
                        lvlType = 0;
                        if (metas.length > 2) lvlType = Integer.valueOf(metas[2]);
//0-classic completed of lvlId with awarded help
//1-completed strong lvl of lvlId
//2-completed rpm lvl of lvlId
//3-completed user lvl of lvlId
                        switch (lvlType) {
                            case 0:
                                tmpClassicIds.add(lvlId);
                                // A completed classic level is also opened, since completion
                                // implies access.
                                openLevelIds.add(lvlId);//because completed
                                if (help == 3) tmpHelp3Ids.add(lvlId);
                                else if (help == 2) tmpHelp2Ids.add(lvlId);
                                else if (help == 1) tmpHelp1Ids.add(lvlId);
                                break;
                            case 1:
                                tmpStrongIds.add(lvlId);
                                // A completed strong id opens both its strong level and the
                                // classic level with the same id.
                                openStrongIds.add(lvlId);
                                openLevelIds.add(lvlId);//because completed strong is completed
                                break;
                            case 2:
                                tmpRpmIds.add(lvlId);
                                break;
                            case 3:
                                tmpUserIds.add(lvlId);
                                break;
                        }
                    }

                    // Compares total completed counts across all four families, not per family.
                    int totalOrigSize = completedClassicIds.size() + completedRpmIds.size()
                            + completedStrongIds.size() + completedUserIds.size();
                    int newTotalSize = tmpClassicIds.size() + tmpRpmIds.size()
                            + tmpStrongIds.size() + tmpUserIds.size();

                    // Whole sets are replaced, not merged.
                    if (newTotalSize >= totalOrigSize) {
                        completedRpmIds = tmpRpmIds;
                        completedUserIds = tmpUserIds;
                        completedClassicIds = tmpClassicIds;//move desired set to final
                        completedStrongIds = tmpStrongIds;

                        gearsHelp1Ids = tmpHelp1Ids;
                        gearsHelp2Ids = tmpHelp2Ids;
                        gearsHelp3Ids = tmpHelp3Ids;

                        // Completion and tier sets go back to preferences in one apply.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putStringSet("completelvlsid", completedClassicIds);
                        editor.putStringSet("completeRPMlvlsid", completedRpmIds);
                        editor.putStringSet("completeSTRONGlvlsid", completedStrongIds);

                        editor.putStringSet("use3helpgear", gearsHelp3Ids);
                        editor.putStringSet("use2helpgear", gearsHelp2Ids);
                        editor.putStringSet("use1helpgear", gearsHelp1Ids);

                        editor.apply();

                        //also open levels leaded to completed
                        LevelList.load(classicLevels);
                        // After adoption the first open classic level becomes current and is
                        // itself marked open.
                        int openIndex = LevelList.firstOpenIndex();

                        currentLevelId = LevelList.items.get(openIndex).id;
                        boolean updateStock = false;
                        if (!openLevelIds.contains(currentLevelId)) {
                            updateStock = true;
                            openLevelIds.add(currentLevelId);
                            prefs.edit().putStringSet("openlvlsid", openLevelIds).apply();
                        }
                        // More than 49 classic completions with no strong level open unlocks the
                        // fixed id "700004".
                        if (completedClassicIds.size() > 49 && openStrongIds.size() == 0) {
                            updateStock = true;
                            openStrongIds.add("700004");
                            prefs.edit().putStringSet("openSTRONGlvlsid", openStrongIds).apply();
                        }

                        // LevelList is loaded again only when either open set grew.
                        if (updateStock) LevelList.load(classicLevels);
                        Gear.hint.show(0.0F, 1.0F);
                    }
                } catch (Exception exc) {
                }
            }
        }
    }

    /**
     * Same decoding as the Intent version, for the bundle buyRemoveAds receives: null gives 2, a
     * missing code 0, Integer or Long as is, any other type throws.
     */
    int responseCodeFrom(Bundle bundle) {
        if (bundle == null) {
            return 2;
        }

        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return ((Integer)code).intValue();
        } else if (code instanceof Long) {
            return (int)((Long)code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for bundle response code: "
                    + code.getClass().getName());
        }
    }

    /**
     * Builds the main-menu gear train into a fresh Gear.menuGears, shifted vertically by
     * GameRenderer.baseY. Every meshing gear turns opposite to its driver with speed =
     * -driver.speed * driver.radius / radius, so a gear with half the driver's radius turns twice
     * as fast the other way.
     */
    public void buildGears() {

        Gear.menuGears = new CopyOnWriteArrayList<>();
        double aJoint=GameRenderer.baseY;
        mainGear = new Gear(0.0F, aJoint, 1, 36);
        Gear.menuGears.add(mainGear);

        gearRightTop = new Gear(0.73 + 0.0F, 0.9 + aJoint, 0, 24);
        gearRightTop.clockwise = !mainGear.clockwise;
        gearRightTop.draggable = false;
        gearRightTop.engaged = true;
        // Derived from mainGear, so mainGear's speed, radius and direction must be set before
        // these lines.
        gearRightTop.speed = -1.0 * mainGear.speed * mainGear.radius / gearRightTop.radius;
        Gear.menuGears.add(gearRightTop);

        gearRightBottom = new Gear(0.73 + 0.0F, -0.9 + aJoint, 0, 24);
        gearRightBottom.clockwise = !mainGear.clockwise;
        gearRightBottom.draggable = false;
        gearRightBottom.engaged = true;
        gearRightBottom.speed = -1.0 * mainGear.speed * mainGear.radius / gearRightBottom.radius;
        Gear.menuGears.add(gearRightBottom);

        gearRightLow = new Gear(1.01 + 0.0F, -0.3 + aJoint, 0, 12);
        // gearRightLow and gearRightExtra take their speed from gearRightBottom, so that gear must
        // be set up first.
        gearRightLow.clockwise = !gearRightBottom.clockwise;
        gearRightLow.engaged = true;
        gearRightLow.speed = -1.0 * gearRightBottom.speed * gearRightBottom.radius / gearRightLow.radius;
        Gear.menuGears.add(gearRightLow);

        gearRightExtra = new Gear(0.46 + 0.0F, -1.49 + aJoint, 0, 12);
        gearRightExtra.clockwise = !gearRightBottom.clockwise;
        gearRightExtra.engaged = true;
        gearRightExtra.speed = -1.0 * gearRightBottom.speed * gearRightBottom.radius / gearRightExtra.radius;
        gearRightExtra.layer = 4.0;
        Gear.menuGears.add(gearRightExtra);

        gearLeftTop = new Gear(-0.73 + 0.0F, -0.9 + aJoint, 0, 24);
        gearLeftTop.clockwise = !mainGear.clockwise;
        gearLeftTop.engaged = true;
        gearLeftTop.speed = -1.0 * mainGear.speed * mainGear.radius / gearLeftTop.radius;
        Gear.menuGears.add(gearLeftTop);

        // gearLeftLow, and the spare gear below, are driven by gearLeftTop.
        gearLeftLow = new Gear(-0.57 + 0.0F, -1.52 + aJoint, 2, 12);
        gearLeftLow.clockwise = !gearLeftTop.clockwise;
        gearLeftLow.engaged = true;
        gearLeftLow.speed = -1.0 * gearLeftTop.speed * gearLeftTop.radius / gearLeftLow.radius;
        Gear.menuGears.add(gearLeftLow);

        // The spare gear only appears for moderators, so isModerator must be read before
        // buildGears runs.
        if (isModerator) {
            spareGear = new Gear(-1.11 + 0.0F, -1.42 + aJoint, 2, 12);
            spareGear.clockwise = !gearLeftTop.clockwise;
            spareGear.engaged = true;
            spareGear.speed = -1.0 * gearLeftTop.speed * gearLeftTop.radius / spareGear.radius;
            Gear.menuGears.add(spareGear);
        }

        // centerGear also shows a target of 11 rpm.
        centerGear = new Gear(-0.73 + 0.0F, 0.9 + aJoint, 0, 24);
        centerGear.targetRpm = 11;
        centerGear.draggable = false;
        centerGear.enableRpm();
        centerGear.showRpm();
        centerGear.clockwise = !mainGear.clockwise;
        centerGear.engaged = true;
        centerGear.speed = -1.0 * mainGear.speed * mainGear.radius / centerGear.radius;
        Gear.menuGears.add(centerGear);

    }

    /**
     * Finishes a tap begun in highlightLevelAt: the same grid search finds the cell where the
     * finger lifted, and the level opens only if page*35 + cell equals hoverIndex. Best and user
     * levels need a network connection unless ads are removed. hoverIndex is reset either way.
     */
    public void selectLevelAt(float tapx, float tapy) {
        float ymm=18.f;
        float xmm=14.f;
        int count=0;
        int level;
        int levelsQuant=0;
        if (mode==GameMode.best) levelsQuant=bestLevels.length;
        else if (mode==GameMode.user) levelsQuant=userLevels.size();
        else if (isModerator && mode==GameMode.moder) levelsQuant=moderLevels.size();
        else if (mode==GameMode.rpm) levelsQuant=rpmLevels.length;
        else if (mode==GameMode.hard) levelsQuant=strongLevels.length;
        else levelsQuant=classicLevels.length;

        // A lift outside every cell leaves level at 35, which can never equal a hoverIndex set on
        // the same page, so nothing opens.
        for (level=0;level<35;level++) {
            if (Math.abs(tapx-xmm)<7.f && Math.abs(tapy-ymm)<5.f) {
                break;
            }
            count++;
            if (count<5) xmm+=17.f;
            else {
                ymm += 10.0f;
                xmm=14.f;
                count=0;
            }
        }

        // open the level only when released on the highlighted one
        if (gameView.renderer.page*35 + level==hoverIndex){
            if (mode == GameMode.best) {

                // Without ad removal the online-only families are refused while offline.
                if (!adsRemoved && !isOnline()) {
                    Toast.makeText(this, getResources().getString(R.string.isoffline), Toast.LENGTH_SHORT).show();
                } else {
                    String levid = bestLevels[hoverIndex].split("@")[0].split(",")[0];
                    // Every branch clears the old level before setting the new index, then counts
                    // an opening toward the next ad before loading.
                    clearCurrentLevel();
                    currentLevelIndex = hoverIndex;
                    maybeShowAd();
                    loadBestLevel();
                }
            } else if (mode == GameMode.user) {

                if (!adsRemoved && !isOnline()) {
                    Toast.makeText(this, getResources().getString(R.string.isoffline), Toast.LENGTH_SHORT).show();
                } else {
                    clearCurrentLevel();
                    currentLevelIndex = hoverIndex;
                    maybeShowAd();
                    loadLevel(userLevels.get(currentLevelIndex));
                }
            } else if (isModerator && mode == GameMode.moder) {

                // Moderation levels need no connection check here.
                clearCurrentLevel();
                currentLevelIndex = hoverIndex;
                maybeShowAd();
                loadLevel(moderLevels.get(currentLevelIndex));

            } else if (mode == GameMode.rpm) {

                clearCurrentLevel();
                currentLevelIndex = hoverIndex;
                maybeShowAd();
                loadRpmLevel();
            } else if (mode == GameMode.hard) {

                clearCurrentLevel();
                currentLevelIndex = hoverIndex;

                maybeShowAd();
                loadStrongLevel();
            } else {

                clearCurrentLevel();
                currentLevelIndex = hoverIndex;

                maybeShowAd();
                loadClassicLevel();
            }
        }
        hoverIndex = -1;
    }

    /**
     * Records the vote locally first (votedLevelIds, "votelvlsid", voting off) so the same level
     * cannot be voted on twice, then adjusts the stored rating with plusMinus.
     */
    public void voteLevel(final int plusMinus){
            votedLevelIds.add(currentLevelId);
            GameRenderer.canVote=false;
            prefs.edit().putStringSet("votelvlsid", votedLevelIds).apply();

        com.google.firebase.database.e userRef = database.a("lvlsrating").a(currentLevelId).a("rating").d();
        if (userRef!=null) {
            userRef.a(new m.a() {
                @Override
                public m.b a(com.google.firebase.database.i currentData) {
                    // The transaction reads the current rating and adds plusMinus: a stored 5 with
                    // +1 becomes 6; a missing rating is returned unchanged.
                    Integer current = currentData.a(Integer.class);

                    if (current == null) {
                        return m.a(currentData);
                    }

                    // Set value and report transaction success
                    currentData.a(Integer.valueOf(current + plusMinus));
                    return m.a(currentData);
                }

                @Override
                public void a(com.google.firebase.database.c databaseError, boolean committed,
                                       com.google.firebase.database.b dataSnapshot) {
                }
            });
        } else {
            // With no userRef the rating is set to 1.
            database.a("lvlsrating").a(currentLevelId).a("rating").a(Integer.valueOf(1));
        }
    }

    /**
     * True only when an active network is connected or connecting; any exception counts as
     * offline.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            } else return false;
        } catch(Exception e){}
        return false;
    }


    /**
     * A moderator's verdict on the level under review, behind a yes/no dialog. A positive
     * plusMinus publishes the level with its current, possibly edited, gear layout; zero or
     * negative rejects it, storing accepted false, frommoder true and a timestamp under
     * "formoderresponse", and removes it from moderation.
     */
    public void confirmModerDecision(int plusMinus)
    {
        // While a dialog is open further calls do nothing.
        if (!dialogShowing) {
            if (plusMinus > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.send_to)
                        .setMessage(R.string.moderwarning)
                        .setIcon(R.mipmap.ic_launcher)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogShowing = false;
                                dialog.cancel();
                            }
                        })
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same nine-field format as uploadLevel and loadLevel;
                                    // coordinates, target rpm and type 1 speed are rounded to
                                    // thousandths, and other gear types write 0 as speed.
                                    String levelGears = "";

                                    for (Gear curGear : Gear.gears) {
                                        String curGearTxt = "";

                                        if (levelGears.length() != 0) curGearTxt += "@";
                                        curGearTxt += String.valueOf(roundThousandths((curGear.x)));
                                        curGearTxt += "," + String.valueOf(roundThousandths((curGear.y)));
                                        curGearTxt += "," + String.valueOf(curGear.type);
                                        curGearTxt += "," + String.valueOf(curGear.model);
                                        if (curGear.leftClutch)
                                            if (curGear.rightClutch)
                                                curGearTxt += ",1,1";
                                            else curGearTxt += ",1,0";
                                        else curGearTxt += ",0,0";
                                        curGearTxt += "," + String.valueOf(curGear.multiplier);
                                        curGearTxt += "," + String.valueOf(roundThousandths((curGear.targetRpm)));
                                        if (curGear.type == 1) {
                                            curGearTxt += "," + String.valueOf(roundThousandths((curGear.speed)));
                                        } else curGearTxt += ",0";
                                        levelGears += curGearTxt;
                                    }
                                    gameView.renderer.setScreen(GameRenderer.Screen.mainmenu);

                                    // Runs before clearCurrentLevel because uploadUserLevel's
                                    // removeModerLevel reads currentLevelId, and the gpid comes
                                    // from currentLevel.
                                    uploadUserLevel(currentLevelId, currentLevelNick,
                                            levelGears, gravity,currentLevel.gpid);
                                    clearCurrentLevel();
                                    dialogShowing = false;
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    dialogShowing = true;
                    alert.show();
                } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.moderwarningdelete)
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogShowing = false;
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("firebase", "moder NE odobril: id:" + currentLevelId);
                                        // The rejection record is written before removeModerLevel
                                        // and clearCurrentLevel, while currentLevelId still names
                                        // the level.
                                        database.a("formoderresponse").a(currentLevelId).a("accepted").a(Boolean.valueOf(false));
                                        database.a("formoderresponse").a(currentLevelId).a("frommoder").a(Boolean.valueOf(true));
                                        String currentDateAndTime = new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date());
                                        database.a("formoderresponse").a(currentLevelId).a("datetime").a((Object) currentDateAndTime);

                                        removeModerLevel();
                                        clearCurrentLevel();

                                        gameView.renderer.setScreen(GameRenderer.Screen.mainmenu);
                                        dialogShowing = false;
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        dialogShowing = true;
                        alert.show();
                    }
                }
    }

    /**
     * Serializes the maker's Gear.gears into the '@'-joined layout and sends it for moderation
     * under the id playerName-yyyy-MM-dd-xxxxxx, where xxxxxx is six characters of a random UUID
     * starting at its second character. Example gear: driven at (0.5, -1.25), model 24, left
     * clutch only, multiplier 1, target 11 rpm gives "0.5,-1.25,2,24,1,0,1,11.0,0".
     */
    public void uploadLevel(){

        String levelGears = "";

        for (Gear curGear : Gear.gears) {
            String curGearTxt = "";
            // The separator goes before every gear but the first.
            if (levelGears.length() != 0) curGearTxt+="@";
            curGearTxt+=String.valueOf(roundThousandths((curGear.x)));
            curGearTxt+=","+String.valueOf(roundThousandths((curGear.y)));
            curGearTxt+=","+String.valueOf(curGear.type);
            curGearTxt+=","+String.valueOf(curGear.model);
            if (curGear.leftClutch)
                if (curGear.rightClutch) curGearTxt+=",1,1";
                else curGearTxt+=",1,0";
            else curGearTxt+=",0,0";
            curGearTxt+=","+String.valueOf(curGear.multiplier);
            curGearTxt+=","+String.valueOf(roundThousandths((curGear.targetRpm)));
            if (curGear.type == 1) {
                curGearTxt += "," + String.valueOf(roundThousandths((curGear.speed)));
            }else curGearTxt+=",0";
            levelGears+=curGearTxt;
        }

        String newid = UUID.randomUUID().toString();
        String currentDateAndTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The id is always longer than 10 characters, which onResume relies on when re-attaching
        // rating and moderation listeners.
        uploadModerLevel(playerName+"-"+currentDateAndTime+"-"+(newid.substring(1,7)),
                playerName,levelGears,gravity,playerId);

        Toast.makeText(this, getResources().getString(R.string.sendnewlvlok), Toast.LENGTH_LONG).show();
    }


    /**
     * Steps through userLevels and wraps to entry 0 after the last, so the list must not be empty.
     */
    public void nextLevel() {

        currentLevelIndex++;
        if (currentLevelIndex<userLevels.size())
            loadLevel(userLevels.get(currentLevelIndex));
        else {
            currentLevelIndex=0;
            loadLevel(userLevels.get(0));
        }
    }

    /**
     * Confirmation dialog; only yes starts buyRemoveAds.
     */
    public void confirmRemoveAds(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.removeadstitle)
                .setMessage(R.string.removeads)
                .setIcon(R.mipmap.ic_launcher)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyRemoveAds();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onTick(){
    }

    /**
     * Timer task that startTimer schedules every 30 ms on the Timer's own background thread. Every
     * run advances Gear.update unless the game is paused; once 1000 ms of uptime have passed since
     * lastTickTime it also runs one tickLevel (unless paused), raises secondsElapsed and lowers
     * adTimer.
     */
    private class GameTickTask extends TimerTask {
        GearsActivity owner;

        public GameTickTask(GearsActivity inParent) {

            owner = inParent;
        }

        @Override
        public void run() {
            // once per second
            if (SystemClock.uptimeMillis() >= lastTickTime+1000){
                // lastTickTime starts at 0, so the first run ticks at once.
                lastTickTime=SystemClock.uptimeMillis();
                if (!Gear.isPaused()) {
                    owner.tickLevel();
                }
                // The ad counters advance even while paused.
                secondsElapsed++;

                if (adTimer>0) adTimer--;
            }
            if (!Gear.isPaused()) {
                Gear.update();
            }
        }
    }

    /**
     * Uptime in milliseconds of the last one-second tick.
     */
    private long lastTickTime;
    /**
     * elapsedTicks value at the last solve; tickLevel uses it for the best-score count-up.
     */
    private long solvedAtTicks;

    /**
     * Once-per-second solve check. All driven gears must be engaged with none still settling; rpm
     * levels also need every rpm within 0.9 of its target, and needAllSpinning levels need every
     * driven gear turning. Two passing ticks in a row end the level. Example: a target of 11
     * passes with rpm 10.2 (off by 0.8) but not with 10.0 (off by 1.0).
     */
    void tickLevel() {
        elapsedTicks++;
        if (gameView.renderer.screen == GameRenderer.Screen.best) {
            // On the best screen the two ticks after a solve raise moveCount by one each, from
            // onBestSolved's totalscore-2 to totalscore, so the shown score counts up.
            if ((elapsedTicks - solvedAtTicks)<3) scoreChars=String.valueOf(++moveCount).toCharArray();
        }
        // Skipped while a drag is active, after the level is over, or when the level has no driven
        // gears.
        if (!levelOver && !DragState.active && Gear.drivenGears.size() > 0) {
            boolean allRails = true;
            boolean allRpmReached = true;
            boolean allMoving = true;
            boolean anyRailsAwake = false;

            for (Gear aGear: Gear.drivenGears){
                allRails &= aGear.engaged;

                allRpmReached &= Math.abs(aGear.rpm - aGear.targetRpm) < 0.9f;

                allMoving &= Math.abs(aGear.angularVelocity) > 0;

                // A gear still settling blocks the solve even if every other condition holds.
                anyRailsAwake |=aGear.settling;
            }

            // The rpm screen or rpm mode both switch to the rpm test.
            if (gameView.renderer.screen == GameRenderer.Screen.campaignRPM || mode == GameMode.rpm) {
                if (allRails && allRpmReached && !anyRailsAwake) stableFrames++; else stableFrames=0;
            } else {
                if (Gear.needAllSpinning) {
                    if (allRails && allMoving && !anyRailsAwake) stableFrames++; else stableFrames=0;
                } else {
                    if (allRails && !anyRailsAwake) stableFrames++; else stableFrames=0;
                }
            }
            if (stableFrames>=2) {
                levelOver=true;
                levelSolved =true;
                solvedAtTicks = elapsedTicks;
                // Best levels take their own completion path; every other family goes to
                // completeLevel with the elapsed seconds.
                if (mode==GameMode.best) {
                    onBestSolved();
                } else {
                    completeLevel(elapsedTicks);
                }
            }
        }
    }

    /**
     * Reopens the first open level of the current list (the strong one in hard mode) instead of
     * the same index.
     */
    public void retryLevel() {
        int index=currentLevelIndex;
        if (mode == GameMode.hard) {
            currentLevelIndex=LevelList.firstOpenStrongIndex();
        }
        else {
            currentLevelIndex=LevelList.firstOpenIndex();
        }

        currentLevelId=LevelList.items.get(currentLevelIndex).id;
        clearCurrentLevel();
        if (mode == GameMode.hard) {
            loadStrongLevel();
        } else {
            loadClassicLevel();
        }
    }

    /**
     * Score shown on the best screen; onBestSolved sets it and tickLevel counts it up.
     */
    int moveCount;

    /**
     * Jumps to the first open best level; LevelList must hold the best list for the index to fit.
     */
    public void previousLevel() {
        int index=currentLevelIndex;

        currentLevelIndex=LevelList.firstOpenBestIndex();

        currentLevelId=LevelList.items.get(currentLevelIndex).id;
        loadBestLevel();
    }

    /**
     * Moves to the next rpm level, or from the last one to LevelList.firstOpenIndex(); LevelList
     * must hold rpmLevels here because the id is read from LevelList.items.
     */
    public void advanceRpmLevel() {
        if (currentLevelIndex+1<rpmLevels.length) currentLevelIndex++;
        else currentLevelIndex=LevelList.firstOpenIndex();

        currentLevelId=LevelList.items.get(currentLevelIndex).id;
        loadRpmLevel();

    }

    /**
     * Loads classicLevels[currentLevelIndex] with three hint gears. The header segment is
     * "id,nick,rating,flag": flag 1 turns on gravity, flag 2 requires every driven gear to spin
     * but only in hard mode. Gear segments use loadLevel's field order, except that clutch flags
     * are read only for driven gears.
     */
    public void loadClassicLevel() {

        gameView.renderer.clearEffects();

        hasBonusGears = false;
        timedMode = false;
        Gear.selectedGear = null;
        Gear.gears.clear();
        Gear.drivenGears.clear();
        levelSolved=false;
        levelOver = false;
        hintsLeft = 3;
        gravity = false;
        elapsedTicks = 0;
        currentLevelNick="";
        currentLevelRating=0;
        GameRenderer.resetView();

        //check does level currentLevelIndex present in levels array
        if ((currentLevelIndex>= classicLevels.length) || (currentLevelIndex<0))
        {
            // An out-of-range index falls back to the first open level; if that is still out of
            // range, the next check uses index 0 with the fixed first id.
            currentLevelIndex=LevelList.firstOpenIndex();
            currentLevelId=LevelList.items.get(currentLevelIndex).id;
        }
        if ((currentLevelIndex>= classicLevels.length) || (currentLevelIndex<0))
        {
            currentLevelIndex=0;
            currentLevelId="700001";
        }

        String[] gears=classicLevels[currentLevelIndex].split("@");

        // LevelList is reloaded with the classic array so later index lookups refer to this list.
        LevelList.load(classicLevels);
        // The HUD shows the index, not the id.
        hudChars=String.valueOf(currentLevelIndex).toCharArray();

        for (int a=0; a<gears.length; a++){
            String[] gear=gears[a].split(",");
            // 1-st string is the level information
            if (a==0) {
                currentLevelId = gear[0];
                hasTip = tipsByLevel.containsKey(currentLevelId);

                if (GameRenderer.aspectRatio>0.5f ) {

                }
                currentLevelNick =gear[1];
                currentLevelRating =Integer.valueOf(gear[2]);
                gravity = Integer.valueOf(gear[3]) == 1;
                // The all-spinning rule only applies when the mode is already hard.
                Gear.needAllSpinning = Integer.valueOf(gear[3]) == 2 && mode == GameMode.hard;
            } else {
                Gear addedGear;
                int gtype = Integer.valueOf(gear[2]);
                float gx=Float.valueOf(gear[0]);
                float gy=Float.valueOf(gear[1]);
                if (gtype == 5) {
                    addedGear = new Axle(gx, gy);
                    Gear.gears.add(addedGear);
                } else {
                    int gmodel=Integer.valueOf(gear[3]);
                    if (gmodel==72 && gtype != 4)
                        addedGear = new LargeGear(gx,gy, gtype);
                    else
                        addedGear = new Gear(gx, gy, gtype,gmodel);

                    if (gtype == 2) Gear.drivenGears.add(0,addedGear);

                    if (addedGear.type == 4) {
                        Gear.gears.add(0,addedGear);
                    } else
                        Gear.gears.add(addedGear);
                }
                // Clutch flags are read only for driven gears that carry them.
                if (gear.length>4 && addedGear.type==2){
                    boolean isAwl=Integer.valueOf(gear[4])==1;
                    boolean isAwc=Integer.valueOf(gear[5])==1;
                    addedGear.leftClutch=isAwl;
                    addedGear.rightClutch=isAwc;
                }
                if (gear.length>6) {
                    addedGear.multiplier = Integer.valueOf(gear[6]);
                    if (addedGear.multiplier>1) {
                        hasBonusGears=true;
                    }

                    // A type 1 gear with a multiplier must also carry field 8, its speed.
                    if (addedGear.type == 1) {
                        addedGear.speed = Float.valueOf(gear[8]);
                        addedGear.clockwise=addedGear.speed <= 0.0;
                    }
                }

            }
        }

        Gear.sortGears();
        Gear.linkGears();
        Gear.updateChains();
        Gear.resetRotation();

        gameView.renderer.setScreen(GameRenderer.Screen.campaign);

    }

    /**
     * Same parsing as loadClassicLevel for bestLevels, without hint gears and without reloading
     * LevelList; a header flag of 2 requires every driven gear to spin in any mode.
     */
    public void loadBestLevel() {

        timedMode = false;
        hasBonusGears=false;
        Gear.selectedGear = null;
        Gear.gears.clear();
        Gear.drivenGears.clear();
        levelSolved=false;
        levelOver = false;
        hintsLeft = 0;
        gravity = false;
        elapsedTicks = 0;
        currentLevelNick="";
        currentLevelRating=0;
        GameRenderer.resetView();

        if ((currentLevelIndex>= bestLevels.length) || (currentLevelIndex<0))
        {
            // The fallback reads LevelList.items, so LevelList must hold the best list at this
            // point.
            currentLevelIndex=LevelList.firstOpenBestIndex();
            currentLevelId=LevelList.items.get(currentLevelIndex).id;
        }

        String[] gears=bestLevels[currentLevelIndex].split("@");

        hudChars=String.valueOf(currentLevelIndex).toCharArray();

        for (int gCount=0; gCount<gears.length; gCount++){
            String[] gstr=gears[gCount].split(",");

            if (gCount==0) {
                currentLevelId = gstr[0];
                hasTip = tipsByLevel.containsKey(currentLevelId);
                currentLevelNick =gstr[1];
                currentLevelRating =Integer.valueOf(gstr[2]);
                gravity = Integer.valueOf(gstr[3]) == 1;
                Gear.needAllSpinning = Integer.valueOf(gstr[3]) == 2;
            } else {
                Gear addedGear;
                int gtype = Integer.valueOf(gstr[2]);
                float gx=Float.valueOf(gstr[0]);
                float gy=Float.valueOf(gstr[1]);
                if (gtype == 5) {
                    addedGear = new Axle(gx, gy);
                    Gear.gears.add(addedGear);
                } else {
                    int gmodel=Integer.valueOf(gstr[3]);
                    if (gmodel==72 && gtype != 4)
                        addedGear = new LargeGear(gx,gy, gtype);
                    else
                        addedGear = new Gear(gx, gy, gtype,gmodel);

                    if (gtype == 2) Gear.drivenGears.add(0,addedGear);

                    if (addedGear.type == 4) {
                        Gear.gears.add(0,addedGear);
                    } else
                        Gear.gears.add(addedGear);
                }
                //engage/disengage masks
                if (gstr.length>4 && addedGear.type==2){
                    boolean isAwl=Integer.valueOf(gstr[4])==1;
                    boolean isAwc=Integer.valueOf(gstr[5])==1;
                    addedGear.leftClutch=isAwl;
                    addedGear.rightClutch=isAwc;
                }
                if (gstr.length>6) {
                    addedGear.multiplier = Integer.valueOf(gstr[6]);
                    if (addedGear.multiplier>1) {
                        hasBonusGears=true;
                    }

                    if (addedGear.type == 1) {
                        addedGear.speed = Float.valueOf(gstr[8]);
                        addedGear.clockwise=addedGear.speed <= 0.0;
                    }
                }

            }
        }

        Gear.sortGears();
        Gear.linkGears();
        Gear.updateChains();
        Gear.resetRotation();

        gameView.renderer.setScreen(GameRenderer.Screen.best);

    }

    /**
     * Loads rpmLevels[currentLevelIndex] for the rpm screen. Its header is "id,gravity,spin"
     * rather than the classic layout. A driven gear's field 7 is its target rpm, enabled above
     * 0.1, and tickLevel compares it with the actual rpm. hasBonusGears and timedMode are always
     * on here.
     */
    public void loadRpmLevel() {

        gameView.renderer.clearEffects();

        hasBonusGears=true;
        timedMode = true;
        Gear.selectedGear = null;
        Gear.gears.clear();
        Gear.drivenGears.clear();
        levelSolved=false;
        levelOver = false;
        hintsLeft = 0;
        gravity = false;
        elapsedTicks = 0;
        currentLevelNick="";
        currentLevelRating=0;
        GameRenderer.resetView();

        //check does level currentLevelIndex present in levels array
        if ((currentLevelIndex>= rpmLevels.length) || (currentLevelIndex<0))
        {
            // Falls back to LevelList's first open index, then to 0 with LevelList's first id.
            currentLevelIndex=LevelList.firstOpenIndex();
            currentLevelId=LevelList.items.get(currentLevelIndex).id;
        }
        if ((currentLevelIndex>= rpmLevels.length) || (currentLevelIndex<0))
        {
            currentLevelIndex=0;
            currentLevelId=LevelList.items.get(currentLevelIndex).id;
        }

        String[] gears=rpmLevels[currentLevelIndex].split("@");

        LevelList.load(rpmLevels);
        hudChars=String.valueOf(currentLevelIndex).toCharArray();

        for (int a=0; a<gears.length; a++){
            String[] gear=gears[a].split(",");
            // 1-st string is the level information
            if (a==0) {
                currentLevelId = gear[0];
                hasTip = tipsByLevel.containsKey(currentLevelId);

                // Every rpm level shows the same fixed author nick and rating 0.
                currentLevelNick ="Daniel Brooks";
                currentLevelRating =0;
                gravity = Integer.valueOf(gear[1]) == 1;
                Gear.needAllSpinning = Integer.valueOf(gear[2]) == 2;

            } else {
                Gear addedGear;
                int gtype = Integer.valueOf(gear[2]);
                float gx=Float.valueOf(gear[0]);
                float gy=Float.valueOf(gear[1]);
                if (gtype == 5) {
                    addedGear = new Axle(gx, gy);
                    Gear.gears.add(addedGear);
                } else {
                    int gmodel=Integer.valueOf(gear[3]);
                    if (gmodel==72 && gtype != 4)
                        addedGear = new LargeGear(gx,gy, gtype);
                    else
                        addedGear = new Gear(gx, gy, gtype,gmodel);

                    if (gtype == 2) Gear.drivenGears.add(0,addedGear);

                    if (gtype == 4) {
                        Gear.gears.add(0, addedGear);
                    } else
                        Gear.gears.add(addedGear);
                }
                //engage/disengage masks
                if (gear.length>4 && gtype==2){
                    boolean isAwl=Integer.valueOf(gear[4])==1;
                    boolean isAwc=Integer.valueOf(gear[5])==1;
                    addedGear.leftClutch=isAwl;
                    addedGear.rightClutch=isAwc;
                }
                if (gear.length>6) {
                    addedGear.multiplier = Integer.valueOf(gear[6]);
                    // Target rpm is parsed only for driven gears.
                    if (addedGear.type == 2) {
                        addedGear.targetRpm = Float.valueOf(gear[7]);
                        if (addedGear.targetRpm > 0.1f) {
                            addedGear.enableRpm();
                        }
                    }

                    if (addedGear.type == 1) {
                        addedGear.speed = Float.valueOf(gear[8]);
                        addedGear.clockwise=addedGear.speed <= 0.0;
                    }
                }

            }
        }

        Gear.sortGears();
        Gear.linkGears();
        Gear.updateChains();
        Gear.resetRotation();

        gameView.renderer.setScreen(GameRenderer.Screen.campaignRPM);

    }

    /**
     * Two request codes: RC_SIGN_IN clears the sign-in flags and calls b() again on RESULT_OK;
     * 10001 is the purchase from buyRemoveAds. Ad removal is stored only when result and response
     * codes are OK and the returned JSON holds productId "remove_ads" and developerPayload
     * "remove_ads_"+playerId, the payload buyRemoveAds sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == RC_SIGN_IN) {
            signInPending = false;
            signInInProgress=false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.b();
            }
        }

        if (requestCode == 10001) {
            if (intent == null) {
                try {
                    Toast.makeText(this, "Null data in result.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int responseCode = responseCodeFrom(intent);
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");

                if (resultCode == RESULT_OK) {
                    if (responseCode == 0) {
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                            String payload = jo.getString("developerPayload");

                            // A payload for another playerId, for example from before sign-in, is
                            // not accepted.
                            if (sku.contentEquals("remove_ads") && payload.contentEquals("remove_ads_" + playerId)) {
                                prefs.edit().putInt("noads", 1).apply();
                                adsRemoved = true;
                                try {
                                    Toast.makeText(this, getResources().getString(R.string.successnoads), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {e.printStackTrace();}

                                if (mGoogleApiClient != null && mGoogleApiClient.d()) {
                                    d_2.h.a(mGoogleApiClient, getResources().getString(R.string.achievement_ads_free));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Back handling: first resumes a paused game; otherwise level screens return to the level
     * list, match3 to settings, the main menu asks to exit, and any other screen goes to the main
     * menu.
     */
    @Override
    public void onBackPressed(){
        Gear.touchedGear=null;
        GameRenderer.scroll=0;
        if (Gear.isPaused()) {
            Gear.resume();
        } else {
            if (gameView.renderer.screen==GameRenderer.Screen.campaignRPM || gameView.renderer.screen==GameRenderer.Screen.campaign ||
                    gameView.renderer.screen==GameRenderer.Screen.userlvl || gameView.renderer.screen==GameRenderer.Screen.moder || gameView.renderer.screen==GameRenderer.Screen.best){
                gameView.renderer.setScreen(GameRenderer.Screen.listlvl);
            }
            else if (gameView.renderer.screen==GameRenderer.Screen.match3){
                gameView.renderer.setScreen(GameRenderer.Screen.settings);
            }
            else if (gameView.renderer.screen == GameRenderer.Screen.mainmenu){
                confirmExit();
            }
            else {
                // Going back to the main menu detaches and nulls the new user levels listener, so
                // listenNewUserLevels or onResume can attach a fresh one later.
                if (newUserListener!=null) {
                    Log.d("firebase", "remove listener newuserlvlslistener");
                    database.a("newuserlvls").b(newUserListener);
                    newUserListener = null;
                }
                gameView.renderer.setScreen(GameRenderer.Screen.mainmenu);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before adCounter is derived from it further down.
        adInterval =3;

        // Almost everything below reads this, so it is opened first.
        prefs = getSharedPreferences("gamepref", MODE_PRIVATE);

        com.google.android.gms.ads.i.a(getApplicationContext(), getResources().getString(R.string.app_ad_unit_id));
        com.google.android.gms.ads.i.a(0.5f);

        gameView= new GameView(this);

        progressView = new CompletionBar(gameView.renderer);

        analytics=com.google.firebase.a.a.a(this);

        mailAddress="mailto:support@gears.example?subject="+ Uri.encode(getResources().getString(R.string.app_name));

        voteShown=false;
        russianLocale=getResources().getConfiguration().locale.getCountry().contentEquals("RU");
        adsRemoved=prefs.getInt("noads",0)==1;

        // mService follows the binding: set on connect, nulled on disconnect.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = com.a.a.a.a.a_2.a(service);
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Service intents must be explicit on newer Android versions, hence the package.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        interstitialAd = new com.google.android.gms.ads.h(this);
        interstitialAd.a(getResources().getString(R.string.inter_ad_unit_id));
        // The listener's c() callback loads the next ad, resets the renderer offset and resumes
        // Gear, which maybeShowAd paused before showing.
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                requestAd();
                gameView.renderer.setOffset(0.0F, 0.0F);
                Gear.resume();
            }
        });

        if (!adsRemoved) requestAd();

        setContentView(gameView);
        // setup game variables
        classicLevels = getResources().getStringArray(R.array.lvls);
        rpmLevels = getResources().getStringArray(R.array.lvlsrpm);
        bestLevels = getResources().getStringArray(R.array.bestlvls);
        strongLevels = getResources().getStringArray(R.array.stronglvls);
        strongLevelKeys = new HashSet<>();
        // Keeps the whole first segment of each strong entry, which is its id.
        for (String singleStrongData : strongLevels) {
            strongLevelKeys.add(singleStrongData.split("@")[0]);
        }

        tipsByLevel = new HashMap<>();
        String[] tips = getResources().getStringArray(R.array.tips);
        for (String tipData : tips) {
            // Each tip entry must contain '#', otherwise split[1] throws.
            String[] split = tipData.split("#");
            tipsByLevel.put(split[0],split[1]);
        }

        joinPromptCount=prefs.getInt("messjoingplaycounter", 0);
        if (prefs.contains("openlvlsid")) {
            // Copied into a new HashSet because the set returned by getStringSet must not be
            // modified in place, and later code adds to these sets and writes them back.
            openLevelIds = new HashSet<>(prefs.getStringSet("openlvlsid", null));
        } else {
            // A first run opens only the fixed first classic id.
            openLevelIds = new HashSet<>();
            openLevelIds.add("700001");
        }
        if (prefs.contains("openSTRONGlvlsid")) {
            openStrongIds = new HashSet<>(prefs.getStringSet("openSTRONGlvlsid", null));
        } else {
            openStrongIds = new HashSet<>();
        }

        if (prefs.contains("completelvlsid")) {
            completedClassicIds = new HashSet<>(prefs.getStringSet("completelvlsid", null));
        } else {
            completedClassicIds=new HashSet<>();
        }
        if (prefs.contains("completeTOPlvlsid")) {
            completedTopIds = new HashSet<>(prefs.getStringSet("completeTOPlvlsid", null));
        } else {
            completedTopIds=new HashSet<>();
        }
        if (prefs.contains("completeRPMlvlsid")) {
            completedRpmIds = new HashSet<>(prefs.getStringSet("completeRPMlvlsid", null));
        } else {
            completedRpmIds=new HashSet<>();
        }
        // Players past 10 classic levels start one opening short of a counter ad.
        if (completedClassicIds.size()>10) adCounter=adInterval-1; else adCounter=0;

        if (prefs.contains("completeUSERlvlsid")) {
            completedUserIds = new HashSet<>(prefs.getStringSet("completeUSERlvlsid", null));
        } else {
            completedUserIds=new HashSet<>();
        }
        if (prefs.contains("iMAKElvlsid")) {
            madeLevelIds = new HashSet<>(prefs.getStringSet("iMAKElvlsid", null));
        } else {
            madeLevelIds=new HashSet<>();
        }

        if (prefs.contains("completeSTRONGlvlsid")) {
            completedStrongIds = new HashSet<>(prefs.getStringSet("completeSTRONGlvlsid", null));
        } else {
            completedStrongIds=new HashSet<>();
        }

        // open everything already completed
        for(String completedId:completedClassicIds){
            // Everything already completed is treated as open, in case the stored open sets lag
            // behind.
            openLevelIds.add(completedId);
        }
        for(String completedId: completedStrongIds){
            openStrongIds.add(completedId);
        }
        // More than 14 classic completions with no strong level open unlocks the fixed id
        // "700004".
        if (completedClassicIds.size()>14 ){
            if (openStrongIds.size()==0) {
                openStrongIds.add("700004");
                prefs.edit().putStringSet("openSTRONGlvlsid", openStrongIds).apply();
            }
        }

        // When every open strong level is completed and unopened strong levels remain, the fixed
        // id "700006" is opened; this is not written to preferences here.
        if (completedStrongIds.size()>0) {
            if (openStrongIds.size()==completedStrongIds.size()
                    && strongLevelKeys.size() > openStrongIds.size()) {
                openStrongIds.add("700006");
            }
        }

        if (prefs.contains("use3helpgear")) {
            gearsHelp3Ids = new HashSet<>(prefs.getStringSet("use3helpgear", null));
        } else {
            gearsHelp3Ids=new HashSet<>();
        }
        if (prefs.contains("use2helpgear")) {
            gearsHelp2Ids = new HashSet<>(prefs.getStringSet("use2helpgear", null));
        } else {
            gearsHelp2Ids=new HashSet<>();
        }
        if (prefs.contains("use1helpgear")) {
            gearsHelp1Ids = new HashSet<>(prefs.getStringSet("use1helpgear", null));
        } else {
            gearsHelp1Ids=new HashSet<>();
        }
        if (prefs.contains("votelvlsid")) {
            votedLevelIds = new HashSet<>(prefs.getStringSet("votelvlsid", null));
        } else {
            votedLevelIds=new HashSet<>();
        }

        if (prefs.contains("theme")) {
            GameRenderer.theme =prefs.getInt("theme",0);
        }

        // LevelList starts on the classic list, and the first open level becomes current.
        LevelList.load(classicLevels);
        currentLevelIndex = LevelList.firstOpenIndex();

        database = com.google.firebase.database.g.a().b();
        mAuth = FirebaseAuth.a();

        mAuthListener = new FirebaseAuth.a() {
            @Override
            public void a(FirebaseAuth firebaseAuth) {
                com.google.firebase.auth.h user = firebaseAuth.b();
                if (user != null) {
                    // User is signed in
                    Log.d("Auth", "onAuthStateChanged:signed_in:" + user.d());
                } else {
                    // User is signed out
                    Log.d("Auth", "onAuthStateChanged:signed_out");
                }
            }
        };
        mAuth.c()
                .a(this, new com.google.android.gms.c.a<Object>() {
                    @Override
                    public void a(com.google.android.gms.c.e<Object> task) {
                        if (!task.a()) {
                        }
                    }
                });
        mGoogleApiClient = new com.google.android.gms.common.api.c.a(this)
                        .a((com.google.android.gms.common.api.c.b) this)
                         .a((com.google.android.gms.common.api.c.c_2) this)
        .a(d_2.d)
    .a(d_2.b)
        .a(com.google.android.gms.drive.a_2.f)
        .a(com.google.android.gms.drive.a_2.c)
                .b();

        // The moderator flag comes only from the "ismoder" preference.
        isModerator = prefs.getBoolean("ismoder",false);

        if (isModerator) listenModerLevels();

        // Any non-zero "battery_save" value becomes 1.
        gameView.renderer.batterySave = prefs.getInt("battery_save", 0) != 0 ? 1 : 0;
        musicOn=prefs.getBoolean("music", true);

        if (!musicOn) {
            com.google.android.gms.ads.i.a(true);
        }
        soundOn=prefs.getBoolean("sound", true);

        soundManager = new SoundPlayer();

        // Must follow the isModerator read because the spare menu gear depends on it.
        buildGears();

        gameView.renderer.setScreen(GameRenderer.Screen.mainmenu);

        // Starts the ticks that drive Gear.update and tickLevel.
        startTimer();

    }

    /**
     * Unbinds only while mService is set; any exception is printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null && mServiceConn!=null) {
            try {
                unbindService(mServiceConn);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Pauses the game, stops music unless musicPaused, detaches all four database listeners and
     * nulls them so onResume can re-create them, and cancels the timer.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Gear.pause();

        if (!musicPaused) SoundPlayer.stopMusic();

        Gear.hint.show(0.0F, 8.0F);

        // Each detach uses the same key as its attach, so it must run before currentLevelId
        // changes.
        if (ratingListener!=null) {
            Log.d("firebase", "monitor lvlsrating ("+currentLevelId+") remove");
            database.a("lvlsrating").a(currentLevelId).a("rating").b(ratingListener);
            ratingListener=null;
        }
        if (newUserListener!=null) {
            Log.d("firebase", "monitor newuserlvls remove");
            database.a("newuserlvls").b(newUserListener);
            newUserListener = null;
        }
        if (moderLevelsListener!=null) {
            Log.d("firebase", "formoderlvl MODERLVLListener remove");
            database.a("formoderlvl").b(moderLevelsListener);
            moderLevelsListener=null;
        }
        if (moderLevelListener!=null) {
            Log.d("firebase", "formoderlvl MODERCurlvllistener ("+currentLevelId+") remove");
            database.a("formoderlvl").a(currentLevelId).b(moderLevelListener);
            moderLevelListener=null;
        }

        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restarts music, re-attaches the listeners onPause dropped when their conditions hold, and
     * starts a timer when none is running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (musicOn) {
            musicPaused=false;
            SoundPlayer.startMusic(this,1);
        }

        if (mode == GameMode.user) {
            if (newUserListener==null && mGoogleApiClient.d()) listenNewUserLevels();
            // Only ids longer than 10 characters get a rating listener: resource ids such as
            // "700001" (6 characters) never qualify, while ids made by uploadLevel always do.
            if (currentLevelId!=null && currentLevelId.length()>10) {
                if (ratingListener==null) listenRating();
            }
        }

        if (isModerator && moderLevelsListener==null && mGoogleApiClient.d()) listenModerLevels();
        // The per-level moderation listener returns only on the moder screen, for an online id and
        // with mGoogleApiClient's d() true.
        if (gameView.renderer.screen==GameRenderer.Screen.moder && currentLevelId!=null && currentLevelId.length()>10 && moderLevelListener==null && mGoogleApiClient!=null && mGoogleApiClient.d()) {
            listenModerLevel();
        }

        if (timer==null){
            startTimer();
        }
    }

    /**
     * Calls b() automatically only when "glpayautologin" is set (signIn sets it, confirmSignOut
     * clears it) and neither blocking flag is set, and attaches the auth listener that onStop
     * removes.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (prefs.getBoolean("glpayautologin", false) && !autoSignInBlocked && !signedOut)
            mGoogleApiClient.b();

        mAuth.a(mAuthListener);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.c();
        }
        if (mAuthListener != null) {
            mAuth.b(mAuthListener);
        }
    }

    /**
     * Runs on every level opening. An ad is due when the opening count reaches adInterval or
     * adTimer has run out; adTimer resets whenever one is due, shown or not. It is shown only
     * without ad removal, with an ad ready and more than 60 seconds since the last one. Example:
     * with adInterval 3, adCounter going from 1 to 2 is not due unless adTimer is 0.
     */
    void maybeShowAd()
    {
        boolean needTimerAd=adTimer<=0;
        if (++adCounter>=adInterval || needTimerAd)
        {
            adTimer=defaultAdTimer;
            if (!adsRemoved && interstitialAd!=null && secondsElapsed>60) {
                if (interstitialAd.a()) {
                    // Showing pauses Gear; the ad listener resumes it.
                    Gear.pause();
                    Bundle bundle = new Bundle();
                    if (needTimerAd) analytics.a("ADStimer", bundle);
                    else analytics.a("ADScounter", bundle);
                    // adCounter only resets when an ad actually shows, so it keeps climbing past
                    // adInterval, and the == adInterval checks below log only the first miss.
                    adCounter = 0;
                    secondsElapsed=0;
                    interstitialAd.c();
                } else {
                    // With no ad loading, another is requested and the reason is logged: timer
                    // due, offline, under a minute, or no ad.
                    if (!interstitialAd.b()) {
                        requestAd();

                        Bundle bundle = new Bundle();
                        if (needTimerAd) {
                            analytics.a("ADStimerNOTHAVE", bundle);
                        }
                        else if (!isOnline()) {
                            if (adCounter==adInterval) analytics.a("ADSnothaveINTERNET", bundle);
                        } else if (secondsElapsed<60){
                            analytics.a("ADScounterLESS1MIN", bundle);
                        } else
                        {
                            if (adCounter==adInterval) analytics.a("ADScounterNOTHAVE", bundle);
                        }
                    } else { Bundle bundle = new Bundle();
                        if (needTimerAd) analytics.a("ADStimerLOADING", bundle);
                        else analytics.a("ADScounterLOADING", bundle);
                    }
                }
            } else {
                // Logs when an ad was due but fewer than 60 seconds have passed since the last
                // one.
                if (!adsRemoved&& interstitialAd!=null && secondsElapsed<=60) {
                    Bundle bundle = new Bundle();
                    analytics.a("ADSselftimer60", bundle);
                }
            }
        }
    }

    /**
     * Keeps userLevels in step with "newuserlvls". Each added child not yet listed is marked
     * online, appended to userLevels and, in user mode, to LevelList; the player's own levels add
     * their rating to creatorScore. Only the two-argument a(...) override acts; the others are
     * empty.
     */
    void listenNewUserLevels() {

        //if new listener for update on new lvl - clear him
        if (newUserListener!=null) {
            Log.d("firebase", "remove listener newuserlvlslistener");
            database.a("newuserlvls").b(newUserListener);
            newUserListener=null;
        }

        // Any earlier listener is detached and nulled above, so at most one is attached.
        newUserListener = new com.google.firebase.database.a() {
            @Override
            public void a(com.google.firebase.database.b dataSnapshot) {
            }

            @Override
            public void a(com.google.firebase.database.b dataSnapshot, String s) { // when new level created
                BaseLvl newRatingLvl = dataSnapshot.a(BaseLvl.class);
                // Entries without an id are skipped.
                if (newRatingLvl != null && newRatingLvl.id != null) {
                    boolean alreadyListed = false;
                    for (BaseLvl userLvl : userLevels) {
                        if ((userLvl.id.contentEquals(newRatingLvl.id))) {
                            //check is his lvl update rating
                            if (newRatingLvl.gpid.contentEquals(playerId)) {
                                // For an already listed level of this player, the rating change is
                                // added: an old 4 and a new 6 raise creatorScore by 2.
                                creatorScore = creatorScore - userLvl.rating + newRatingLvl.rating;
                            }
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed) {
                        // Only levels arriving here are marked online; resource levels from
                        // loadUserLevels are not.
                        newRatingLvl.isonline = true;
                        userLevels.add(newRatingLvl);
                        if (mode==GameMode.user) LevelList.add(newRatingLvl);

                        if (newRatingLvl.gpid.contentEquals(playerId)) {
                            creatorScore += newRatingLvl.rating;
                        }
                    }
                }
            }

            @Override
            public void a(com.google.firebase.database.c databaseError) {
            }

            @Override
            public void b(com.google.firebase.database.b dataSnapshot, String s) {
            }

            @Override
            public void c(com.google.firebase.database.b dataSnapshot, String s) {
            }
        };
        database.a("newuserlvls").a(newUserListener);
    }

    /**
     * Marks a user-requested sign-in so a(a_2) may resolve a failure, and turns on automatic
     * sign-in for later starts.
     */
    void signIn() {
        if (mGoogleApiClient != null) {
            signInPending = true;
            prefs.edit().putBoolean("glpayautologin",true).apply();
            mGoogleApiClient.b();
        }
    }

    /**
     * After confirmation it marks the user as signed out, which stops onStart from signing in
     * again; with d() true it also signs out, clears "glpayautologin" and calls c().
     */
    public void confirmSignOut()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.signouttitle)
                .setMessage(R.string.signout)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signInPending = false;
                        signedOut=true;
                        if (mGoogleApiClient != null && mGoogleApiClient.d()) {
                            d_2.b(mGoogleApiClient);
                            prefs.edit().putBoolean("glpayautologin", false).apply();
                            mGoogleApiClient.c();
                        }
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Replaces any running timer; the tick task starts at once and repeats every 30 ms.
     */
    public void startTimer() {
        if (timer!=null) timer.cancel();
        timer = new Timer();
        GameTickTask myTask = new GameTickTask(this);
        timer.schedule(myTask, 0L, 30L);
    }

    /**
     * Builds a strong level from a classic layout plus locked gears. Header fields are read as in
     * loadClassicLevel, but the tip key is "s"+id. The strongLevels entry whose first segment
     * equals that id adds each segment of two floats and three ints through Gear.addLockedGear,
     * driven gears are collected again, and mode becomes hard. Without a matching entry the Gear
     * passes and the screen switch are skipped.
     */
    public void loadStrongLevel()
    {
        hasBonusGears = false;
        timedMode = false;

        Gear.selectedGear = null;
        Gear.gears.clear();
        Gear.drivenGears.clear();
        levelSolved=false;
        levelOver = false;
        hintsLeft = 0;
        gravity = false;
        elapsedTicks = 0;
        currentLevelNick="";
        currentLevelRating=0;
        GameRenderer.resetView();

        String[] gears=classicLevels[currentLevelIndex+3].split("@");

        hudChars=String.valueOf(currentLevelIndex).toCharArray();

        for (int a=0; a<gears.length; a++){
            String[] gear=gears[a].split(",");
            // 1-st string is the level information
            if (a==0) {
                currentLevelId = gear[0];
                // Strong levels keep their tips under an "s" prefix so they do not collide with
                // the classic tip of the same id.
                hasTip= tipsByLevel.containsKey("s"+currentLevelId);
                currentLevelNick =gear[1];
                currentLevelRating =Integer.valueOf(gear[2]);
                gravity = Integer.valueOf(gear[3]) == 1;
                Gear.needAllSpinning = Integer.valueOf(gear[3]) == 2;
            } else {
                Gear addedGear;
                int gtype = Integer.valueOf(gear[2]);
                float gx=Float.valueOf(gear[0]);
                float gy=Float.valueOf(gear[1]);
                if (gtype == 5) {
                    addedGear = new Axle(gx, gy);
                    Gear.gears.add(addedGear);
                } else {
                    int gmodel=Integer.valueOf(gear[3]);
                    if (gmodel==72)
                        addedGear = new LargeGear(gx,gy, gtype);
                    else
                        addedGear = new Gear(gx, gy, gtype,gmodel);

                    if (gtype == 2) Gear.drivenGears.add(0,addedGear);

                    if (addedGear.type == 4) {
                        Gear.gears.add(0,addedGear);
                    } else
                        Gear.gears.add(addedGear);
                }
            }
        }


        // add the locked gears of the matching strong level
        boolean strongFinded=false;
        for (String strongLvl: strongLevels){
            String[] strongLevel=strongLvl.split("@");
            // The match uses the whole first segment, so a strong entry's header must be only the
            // id.
            if (strongLevel[0].contentEquals(currentLevelId)){
                for (int b=1; b<strongLevel.length; b++){
                    String[] khost=strongLevel[b].split(",");
                    Gear.addLockedGear(Float.valueOf(khost[0]), Float.valueOf(khost[1]),Integer.valueOf(khost[2]),Integer.valueOf(khost[3]),Integer.valueOf(khost[4]));
                }
                // Rebuilt from Gear.gears so every type 2 gear in the final list, locked ones
                // included, counts for tickLevel.
                Gear.drivenGears.clear();
                for (Gear aGear: Gear.gears) {
                    if (aGear.type == 2) Gear.drivenGears.add(aGear);
                }
                setMode(GameMode.hard);
                strongFinded=true;
                break;
            }
        }

        if (strongFinded) {
            Gear.sortGears();
            Gear.linkGears();
            Gear.updateChains();
            Gear.resetRotation();
            gameView.renderer.setScreen(GameRenderer.Screen.campaign);
        }
    }

    /**
     * Records a best-level solve once in completedTopIds and its LevelList item, then logs it,
     * posts score and achievements, and sets the progress bar; unlike completeLevel it does not
     * save to the cloud.
     */
    public void onBestSolved(){
        if (!completedTopIds.contains(currentLevelId)) {
            completedTopIds.add(currentLevelId);
            LevelList.items.get(currentLevelIndex).done = true;
            prefs.edit().putStringSet("completeTOPlvlsid", completedTopIds).apply();
        }

        Bundle bundle = new Bundle();
        bundle.putString("group_id", "bestlvls");
        bundle.putInt("level", currentLevelIndex);
        analytics.a("level_up", bundle);

        //determine score
        int totalscore = computeScore();
        updateAchievements(totalscore);

        // Starts two below the total; tickLevel then counts it up to the real score over the next
        // two ticks.
        scoreChars = String.valueOf(totalscore-2).toCharArray();
        moveCount = totalscore - 2;

        // Same maximum as in completeLevel plus the best levels at 2 points each.
        int fullstars = (bestLevels.length-1)*2+(classicLevels.length-1)*3+(strongLevels.length-1)*2+(rpmLevels.length-1)*3+completedUserIds.size();
        if (totalscore>fullstars) fullstars=totalscore;
        float completeness=(float)totalscore/fullstars;
        progressView.setProgress(completeness);
    }

    /**
     * Asks once per session, at 7, 20, 40, 70 or 110 classic completions, until the user accepts
     * either follow-up, which sets "voteapp" to 1. No leads to a feedback email offer, yes to the
     * app's store page.
     */
    public void maybeShowVotePrompt()
    {
        int levelsCompleted=completedClassicIds.size();

        if (!voteShown && (levelsCompleted==7 || levelsCompleted==20 || levelsCompleted==40 || levelsCompleted==70 || levelsCompleted==110)
                && prefs.getInt("voteapp", 0)==0) {
            voteShown=true;
            // Captured for the nested builders, where this would refer to the listener.
            GearsActivity activity=this;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.app_name)
                .setMessage(R.string.likegame)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.votefixit)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.app_name)
                                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which){
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        emailAuthor();
                                        prefs.edit().putInt("voteapp", 1).apply();
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.voteapp)
                                .setMessage(R.string.vote)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.app_name)
                                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which){
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        prefs.edit().putInt("voteapp", 1).apply();
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                        marketIntent.setData(Uri.parse("market://details?id=org.talraria.gearslogicpuzzles"));
                                        startActivity(marketIntent);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    public void maybeShowSignInPrompt()
    {
        // Only offered while not signed in, and only once ever: the counter is saved before the
        // dialog shows.
        if (mGoogleApiClient!=null && !mGoogleApiClient.d()) {
            if (joinPromptCount==0){
                //show prompt
                joinPromptCount++;
                prefs.edit().putInt("messjoingplaycounter", joinPromptCount).apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.signin)
                        .setMessage(R.string.needsignin)
                        .setIcon(R.drawable.games_controller_icon)
                        .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signIn();
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Opens the level editor: clears the level, sets maker mode and screen, gives no hint gears
     * and sets levelOver so tickLevel never judges the layout; index -2 marks the maker.
     */
    public void startMakerMode()
    {
        clearCurrentLevel();
        makerActive = true;
        // The HUD shows the maker gear count.
        hudChars=String.valueOf(Gear.makerGearCount).toCharArray();


        inMakerMode=true;
        setMode(GameMode.maker);
        gameView.renderer.setScreen(GameRenderer.Screen.maker);
        hintsLeft=0;
        levelOver = true;
        currentLevelIndex =-2;

        currentLevelNick = playerName;
        currentLevelRating =0;
        GameRenderer.resetView();
    }


    /**
     * Opens the top score leaderboard with RC_LEADERBOARD_UI, or asks the user to sign in.
     */
    public void showLeaderboard() {
        if (mGoogleApiClient!=null && mGoogleApiClient.d()) {
            Intent intent = d_2.k.a(mGoogleApiClient,
                    getResources().getString(R.string.leaderboard_top_score));
            startActivityForResult(intent, RC_LEADERBOARD_UI);
        } else {
            Toast.makeText(this, getResources().getString(R.string.needsignin), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Fills userLevels from the userlvls resource only while the list is empty. The header
     * "id,nick,?,gravity" gives id, nick and gravity (field 3 equal to 1); field 2 is skipped. The
     * other segments are joined again with '@' as the gears string, and every level gets gpid "0".
     * Example: "u1,nick,0,1@A@B" gives id u1, gravity on and gears "A@B".
     */
    void loadUserLevels() {

        if (userLevels==null || userLevels.size()==0) {
            String[] userlvls = getResources().getStringArray(R.array.userlvls);
            userLevels = new CopyOnWriteArrayList<>();
            for (String sigleLevelSrc : userlvls) {
                String levelId = "";
                String levelNick = "";
                String levelGears = "";
                boolean levelGrav = false;
                String[] splitLvl = sigleLevelSrc.split("@");
                BaseLvl loadedLevel;

                for (int loadCount = 0; loadCount < splitLvl.length; loadCount++) {
                    String[] splitLvlData = splitLvl[loadCount].split(",");
                    if (loadCount == 0) {
                        levelId = splitLvlData[0];
                        levelNick = splitLvlData[1];
                        levelGrav = Integer.valueOf(splitLvlData[3]) == 1;
                    } else {
                        // The first gear segment goes in without a separator so the string matches
                        // the format loadLevel splits.
                        if (loadCount > 1) levelGears += "@" + splitLvl[loadCount];
                        else levelGears += splitLvl[loadCount];
                    }
                }
                loadedLevel = new BaseLvl(levelId, levelNick, levelGears, levelGrav, ("0"));
                userLevels.add(loadedLevel);
            }
        }
    }

}
