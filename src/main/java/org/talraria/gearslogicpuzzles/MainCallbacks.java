/*
 * Serves as one callback type for realtime database reads and transactions and for interstitial
 * and rewarded ad events, with kind choosing each behaviour. Database reads turn '@'-separated
 * gear records into Gear.spareGears. They also merge user and moderator levels into static lists
 * without repeating an id, and collect posted solutions per level. Ad callbacks keep each loaded
 * ad on the activity and replace it after dismissal. Earning a reward grants a hint.
 */
package org.talraria.gearslogicpuzzles;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;


public final class MainCallbacks
        implements Transaction.Handler, ValueEventListener, InterstitialAdEventListener, RewardedAdLoadListener, InterstitialAdLoadListener, RewardedAdEventListener {
    /**
     * Chooses the branch in each callback. onDataChange gives 0, 1, 2 and 4 their own handling,
     * and the ad callbacks treat kind 3 as rewarded and any other kind as interstitial.
     */
    public final int kind;
    public final MainActivity activity;

    public MainCallbacks(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Increments a nullable number counter held in the data: a missing value becomes 1, otherwise
     * the stored value plus one (null -> 1, 4 -> 5). Every kind takes the same path.
     */
    public final Transaction.Result doTransaction(MutableData data) {
        Integer newCount;
        switch (kind) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
            case 16:
                // intValue drops any fraction, so a stored 2.7 becomes 3 after the increment.
                Number storedCount = (Number) data.getValue();
                if (storedCount == null) {
                    newCount = 1;
                } else {
                    newCount = storedCount.intValue() + 1;
                }
                data.setValue(newCount);
                return Transaction.success(data);
            default:
                Number previousCount = (Number) data.getValue();
                if (previousCount == null) {
                    newCount = 1;
                } else {
                    newCount = previousCount.intValue() + 1;
                }
                data.setValue(newCount);
                return Transaction.success(data);
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // Only kind 2 logs a cancelled read; other kinds ignore it.
        switch (kind) {
            case 2:
                Log.d("firebase", "formoderlvl onCancelled:");
        }
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        String tag = "firebase";
        switch (kind) {
            case 0:
                // Uses the first child whose value is non-null; the break after parsing stops
                // there, so later children are ignored.
                if (snapshot.exists() && snapshot.hasChildren()) {
                    Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
                    while (children.hasNext()) {
                        Object value = children.next().getValue();
                        if (value != null) {
                            String[] parts = value.toString().split("@");
                            // Replaced before parsing, so earlier spare gears are discarded even
                            // when no record parses.
                            Gear.spareGears = new CopyOnWriteArrayList<>();
                            for (String part : parts) {
                                // A record needs more than three characters and at least three
                                // comma fields: two doubles and an int for the Gear constructor,
                                // then optional layer, powered and clockwise fields, where only 1
                                // counts as true. For example, 1.5,2,3,1,1,0 gives a gear from
                                // 1.5, 2 and 3 on layer 1, powered and not clockwise.
                                if (part.length() > 3) {
                                    String[] fields = part.split(",");
                                    if (fields.length < 3) {
                                        continue;
                                    }
                                    // A bad number in any field skips the whole record, even after
                                    // the gear was built.
                                    try {
                                        Gear gear = new Gear(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), 0, Integer.parseInt(fields[2]));
                                        if (fields.length > 3) {
                                            gear.layer = Integer.parseInt(fields[3]);
                                        }
                                        if (fields.length > 4) {
                                            boolean powered = Integer.parseInt(fields[4]) == 1;
                                            boolean spinsCw = fields.length > 5 && Integer.parseInt(fields[5]) == 1;
                                            gear.powered = powered;
                                            gear.spinsCw = spinsCw;
                                        }
                                        Gear.spareGears.add(gear);
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                }
                            }
                            // Only this branch sets hintY and marks a hint as available after
                            // parsing.
                            activity.mysurf.renderer.hintY = 2.7f;
                            activity.havehint = true;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 1:
                Log.d(tag, "userlvl onDataChange:");
                // The list is shown only when the snapshot has children; an empty read returns
                // without calling userlevellistshow.
                if (snapshot.hasChildren()) {
                    Log.d(tag, "userlvl has");
                    Iterator<DataSnapshot> userChildren = snapshot.getChildren().iterator();
                    while (userChildren.hasNext()) {
                        DataSnapshot child = userChildren.next();
                        LevelInfo levelInfo = new LevelInfo();
                        // Every field is optional: gravity and isonline are cast to Boolean, the
                        // rest are read as text.
                        if (child.hasChild("gpid")) {
                            levelInfo.authorPlayId = child.child("gpid").getValue().toString();
                        }
                        if (child.hasChild("gears")) {
                            levelInfo.levelData = child.child("gears").getValue().toString();
                        }
                        if (child.hasChild("gravity")) {
                            levelInfo.gravity = (Boolean) child.child("gravity").getValue();
                        }
                        if (child.hasChild("id")) {
                            levelInfo.levelId = child.child("id").getValue().toString();
                        }
                        if (child.hasChild("isonline")) {
                            levelInfo.online = (Boolean) child.child("isonline").getValue();
                        }
                        if (child.hasChild("nick")) {
                            levelInfo.author = child.child("nick").getValue().toString();
                        }
                        Log.d(tag, "userlvl child id:" + levelInfo.levelId);
                        // A child without an id is dropped. One whose id is already in userlvls,
                        // compared with contentEquals, is skipped, so reading the same data twice
                        // adds nothing.
                        if (levelInfo.levelId != null) {
                            CopyOnWriteArrayList<LevelInfo> userLevels = MainActivity.userlvls;
                            boolean found = false;
                            if (userLevels != null) {
                                Iterator<LevelInfo> existingLevels = userLevels.iterator();
                                while (true) {
                                    if (!existingLevels.hasNext()) {
                                        break;
                                    } else if (existingLevels.next().levelId.contentEquals(levelInfo.levelId)) {
                                        Log.d(tag, "userlvl have in userlvls " + levelInfo.levelId);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (!found) {
                                // The static list is created on the first new level.
                                if (MainActivity.userlvls == null) {
                                    MainActivity.userlvls = new CopyOnWriteArrayList<>();
                                }
                                MainActivity.userlvls.add(levelInfo);
                                Log.d(tag, "userlvl add");
                                // In user mode each new level also becomes a list entry, marked
                                // complete when its id is in completeUSERlvlsid.
                                if (activity.mode == LevelMode.user) {
                                    LevelEntry levelEntry = new LevelEntry(levelInfo.levelId, MainActivity.completeUSERlvlsid.contains(levelInfo.levelId), 0);
                                    levelEntry.author = levelInfo.author;
                                    // Missing level data gives an empty scan, so the entry keeps
                                    // hasBonus false.
                                    String[] levelParts = levelInfo.levelData != null ? levelInfo.levelData.split("@") : new String[0];
                                    for (String levelPart : levelParts) {
                                        String[] levelFields = levelPart.split(",");
                                        // Only records with at least seven fields are scanned. A
                                        // seventh field above 1 sets hasBonus. A type-2 record
                                        // whose eighth field exceeds 0.1 ends the scan, so later
                                        // records cannot set hasBonus, and the entry is added
                                        // either way.
                                        if (levelFields.length > 6) {
                                            try {
                                                int gearType = Integer.parseInt(levelFields[2]);
                                                if (Integer.parseInt(levelFields[6]) > 1) {
                                                    levelEntry.hasBonus = true;
                                                }
                                                if (levelFields.length > 7) {
                                                    float gearValue = Float.parseFloat(levelFields[7]);
                                                    if (gearType == 2 && gearValue > 0.1f) {
                                                        break;
                                                    }
                                                }
                                            } catch (NumberFormatException e) {
                                                continue;
                                            }
                                        }
                                    }
                                    LevelEntry.levels.add(levelEntry);
                                }
                            }
                        }
                    }
                    activity.userlevellistshow();
                    return;
                }
                return;
            case 2:
                // Each field has a long key and a one-letter key; the letter key is read second,
                // so it wins when a child has both.
                Log.d(tag, "formoderlvl onDataChange:" + snapshot.getKey());
                Iterator<DataSnapshot> moderChildren = snapshot.getChildren().iterator();
                while (moderChildren.hasNext()) {
                    DataSnapshot moderChild = moderChildren.next();
                    LevelInfo moderLevel = new LevelInfo();
                    if (moderChild.hasChild("id")) {
                        moderLevel.levelId = moderChild.child("id").getValue().toString();
                    }
                    if (moderChild.hasChild("a")) {
                        moderLevel.levelId = moderChild.child("a").getValue().toString();
                    }
                    if (moderChild.hasChild("nick")) {
                        moderLevel.author = moderChild.child("nick").getValue().toString();
                    }
                    if (moderChild.hasChild("b")) {
                        moderLevel.author = moderChild.child("b").getValue().toString();
                    }
                    if (moderChild.hasChild("c")) {
                        moderLevel.levelData = moderChild.child("c").getValue().toString();
                    }
                    if (moderChild.hasChild("gears")) {
                        moderLevel.levelData = moderChild.child("gears").getValue().toString();
                    }
                    if (moderChild.hasChild("gravity")) {
                        moderLevel.gravity = (Boolean) moderChild.child("gravity").getValue();
                    }
                    if (moderChild.hasChild("d")) {
                        moderLevel.gravity = (Boolean) moderChild.child("d").getValue();
                    }
                    if (moderChild.hasChild("gpid")) {
                        moderLevel.authorPlayId = moderChild.child("gpid").getValue().toString();
                    }
                    if (moderChild.hasChild("e")) {
                        moderLevel.authorPlayId = moderChild.child("e").getValue().toString();
                    }
                    if (moderChild.hasChild("isonline")) {
                        moderLevel.online = (Boolean) moderChild.child("isonline").getValue();
                    }
                    if (moderChild.hasChild("f")) {
                        moderLevel.online = (Boolean) moderChild.child("f").getValue();
                    }
                    // The node key, not the id field, decides which branch handles the child.
                    String key = moderChild.getKey();
                    // Keys without '@' are merged into moderlvls as user levels are: no id means
                    // no entry, and an id already listed is skipped.
                    if (key == null || !key.contains("@")) {
                        if (moderLevel.levelId != null) {
                            boolean duplicate = false;
                            if (MainActivity.moderlvls != null) {
                                Iterator<LevelInfo> it = MainActivity.moderlvls.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    } else if (it.next().levelId.contentEquals(moderLevel.levelId)) {
                                        duplicate = true;
                                        break;
                                    }
                                }
                            }
                            if (!duplicate) {
                                if (MainActivity.moderlvls == null) {
                                    MainActivity.moderlvls = new CopyOnWriteArrayList<>();
                                }
                                MainActivity.moderlvls.add(moderLevel);
                            }
                        }
                    } else {
                        // Keys containing '@' are re-stored under a key with '-' instead
                        moderLevel.levelId = key.replace("@", "-");
                        // One write, under the keys read above, so the re-stored level is listed.
                        java.util.HashMap<String, Object> restored = new java.util.HashMap<>();
                        restored.put("id", moderLevel.levelId);
                        restored.put("nick", moderLevel.author);
                        restored.put("gears", moderLevel.levelData);
                        restored.put("gravity", moderLevel.gravity);
                        restored.put("gpid", moderLevel.authorPlayId);
                        restored.put("isonline", moderLevel.online);
                        activity.mDatabase.child("formoderlvl").child(moderLevel.levelId).setValue(restored);
                        // Writing null removes the old '@' key, leaving one copy under the new id.
                        activity.mDatabase.child("formoderlvl").child(key).setValue(null);
                        // Returning here ends the whole read, so children after the first '@' key
                        // are not handled in this call.
                        return;
                    }
                }
                return;
            // Listing default above case 4 does not capture kind 4, since Java matches case labels
            // first; this branch serves kind 3 and every kind without its own case.
            case 3:
            default:
                // havehint becomes whether the snapshot exists, so a missing value clears it
                // before returning.
                if (!(activity.havehint = snapshot.exists())) {
                    return;
                }
                Object value = snapshot.getValue();
                if (value != null) {
                    String[] parts = value.toString().split("@");
                    // Same record format and skipping rules as kind 0, but the value is the
                    // snapshot's own and hintY is left unchanged.
                    Gear.spareGears = new CopyOnWriteArrayList<>();
                    for (String part : parts) {
                        if (part.length() > 3) {
                            String[] fields = part.split(",");
                            if (fields.length < 3) {
                                continue;
                            }
                            try {
                                Gear gear = new Gear(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), 0, Integer.parseInt(fields[2]));
                                if (fields.length > 3) {
                                    gear.layer = Integer.parseInt(fields[3]);
                                }
                                if (fields.length > 4) {
                                    boolean powered = Integer.parseInt(fields[4]) == 1;
                                    boolean spinsCw = fields.length > 5 && Integer.parseInt(fields[5]) == 1;
                                    gear.powered = powered;
                                    gear.spinsCw = spinsCw;
                                }
                                Gear.spareGears.add(gear);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                        }
                    }
                    return;
                }
                return;
            case 4:
                Log.d(tag, "solution onDataChange:");
                // levelCount counts level children, while solutionCount runs across all levels:
                // two levels with 3 and 2 solutions give 5.
                boolean hasChildren = snapshot.hasChildren();
                int levelCount = 0;
                if (hasChildren) {
                    int solutionCount = 0;
                    Iterator<DataSnapshot> levelChildren = snapshot.getChildren().iterator();
                    while (levelChildren.hasNext()) {
                        DataSnapshot levelChild = levelChildren.next();
                        // The child's key is the level id that groups its solutions.
                        String levelId = levelChild.getKey();
                        levelCount++;
                        Log.d(tag, "solution for lvlid " + levelId);
                        if (levelChild.hasChildren()) {
                            Iterator<DataSnapshot> solutionChildren = levelChild.getChildren().iterator();
                            while (solutionChildren.hasNext()) {
                                DataSnapshot solution = solutionChildren.next();
                                solutionCount++;
                                // Rebuilt after every solution, so it holds the running count as
                                // text.
                                activity.solutioncount = String.valueOf(solutionCount).toCharArray();
                                String solutionKey = solution.getKey();
                                String solutionValue = solution.getValue().toString();
                                // Each solution is stored as its key followed by its value, joined
                                // by ';' onto what the map already holds: keys k1 and k2 with
                                // values a and b give k1a;k2b.
                                if (activity.usersolution.containsKey(levelId)) {
                                    String existing = activity.usersolution.get(levelId);
                                    activity.usersolution.put(levelId, existing + ";" + solutionKey + solutionValue);
                                } else {
                                    activity.usersolution.put(levelId, solutionKey + solutionValue);
                                }
                            }
                        }
                    }
                }
                // Cleared when the read finishes, found solutions or not; the toast shows the
                // level count beside fixed zero counts.
                activity.loadusersolution = false;
                Toast.makeText(activity, levelCount + " load!" + " del:" + 0 + " lvlnothave:" + 0, 1).show();
                return;
        }
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdDismissed() {
        // Kind 3 owns the rewarded ad and any other kind the interstitial. The listener is
        // detached and the field cleared before a replacement is requested, so the next show uses
        // a new ad.
        switch (this.kind) {
            case 3:
                if (this.activity.mRewardedAd != null) {
                    this.activity.mRewardedAd.setAdEventListener(null);
                    this.activity.mRewardedAd = null;
                }
                this.activity.loadRewardedAd();
                return;
            default:
                if (this.activity.mInterstitialAd != null) {
                    this.activity.mInterstitialAd.setAdEventListener(null);
                    this.activity.mInterstitialAd = null;
                }
                this.activity.loadInterstitialAd();
                return;
        }
    }

    @Override
    public final void onAdFailedToLoad(AdRequestError adRequestError) {
    }

    @Override
    public final void onAdFailedToShow(AdError adError) {
        // Only kind 3 tells the user, picking one of two string resources by whether the device is
        // online; other kinds stay silent.
        switch (this.kind) {
            case 3:
                if (!this.activity.isOnline()) {
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(2131951858), 0).show();
                    return;
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(2131952277), 0).show();
                    return;
                }
            default:
        }
    }

    @Override
    public final void onAdImpression(ImpressionData impressionData) {
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        // Kept for the activity to show; onAdDismissed clears it and requests another.
        this.activity.mInterstitialAd = interstitialAd;
    }

    @Override
    public final void onAdShown() {
    }

    @Override
    public final void onRewarded(Reward reward) {
        // Restarts the counter that GameTimer advances once a second, and lets the hint be shown.
        this.activity.lastshowadtimer = 0;
        this.activity.showhint = true;
    }

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {
        // Kept on the activity until onAdDismissed under kind 3 clears it and loads another.
        this.activity.mRewardedAd = rewardedAd;
    }
}
