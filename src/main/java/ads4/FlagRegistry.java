/*
 * Builds ordered lists of experiment flag names. Entries in primaryKeys and secondaryKeys are
 * looked up in the value map of the shared ConfigHolder instance, and null or empty results are
 * skipped. Fixed experiment flags are then passed through u0_2.B into a side list, which is
 * appended after the looked-up names. getAllFlagNames extends the result of getFlagNames, so the
 * primary names always come first.
 */
package ads4;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import client.ConfigHolder;

public final class FlagRegistry {
    public final ArrayList flags = new ArrayList();
    public final ArrayList primaryKeys = new ArrayList();
    public final ArrayList secondaryKeys = new ArrayList();

    public final List getFlagNames() {
        String str;
        ArrayList arrayList = new ArrayList();
        // Order follows primaryKeys; a key with no value in flagValues yields null, which
        // TextUtils.isEmpty rejects, so missing keys add nothing.
        Iterator it = this.primaryKeys.iterator();
        while (true) {
            str = "";
            if (!it.hasNext()) {
                break;
            }
            FlagEntry flagEntry = (FlagEntry) it.next();
            String string = (String) ConfigHolder.instance.flagValues.get(flagEntry);
            if (!TextUtils.isEmpty(string)) {
                arrayList.add(string);
            }
        }
        // The fixed flags go through a separate list so they always land after every looked-up
        // name, in the order of these calls.
        ArrayList arrayList2 = new ArrayList();
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, Flag.ofString("gad:dynamite_module:experiment_id", str));
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_1);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_2);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_3);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_4);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_5);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_21);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_6);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_13);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_14);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_15);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_16);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_17);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_18);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_19);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_20);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_7);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_8);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_9);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_10);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_11);
        com.google.android.play.core.assetpacks.u0_2.B(arrayList2, ExperimentFlags.EXPERIMENT_12);
        arrayList.addAll(arrayList2);
        return arrayList;
    }

    /**
     * The result is the list returned by getFlagNames, then secondary values, then the extra
     * experiment flag.
     */
    public final List getAllFlagNames() {
        List flagNames = getFlagNames();
        Iterator it = this.secondaryKeys.iterator();
        while (it.hasNext()) {
            // The same lookup rule as for primary keys applies: null or empty values are skipped.
            String string = (String) ConfigHolder.instance.flagValues.get((FlagEntry) it.next());
            if (!TextUtils.isEmpty(string)) {
                flagNames.add(string);
            }
        }
        ArrayList arrayList = new ArrayList();
        com.google.android.play.core.assetpacks.u0_2.B(arrayList, ExtraExperimentFlags.EXPERIMENT);
        flagNames.addAll(arrayList);
        return flagNames;
    }
}
