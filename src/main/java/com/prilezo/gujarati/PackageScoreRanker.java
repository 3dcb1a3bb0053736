/*
 * Re-scores a list of resolvable activities from a usage history, then sorts that list in place.
 * Weights are reset, each activity is indexed by package name, and the history is walked from its
 * last element back. Each record that matches a package adds its weight times a factor that
 * shrinks by 5% after each match.
 */
package com.prilezo.gujarati;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreRanker implements ListPairCallback
{
    final ActivityResolveHistoryModel resolver;
    private final Map scores;

    private PackageScoreRanker(ActivityResolveHistoryModel model)
    {
        this.resolver = model;
        this.scores = new HashMap();
    }

    PackageScoreRanker(ActivityResolveHistoryModel model, byte unused)
    {
        this(model);
    }

    @Override
    public final void onListsChanged(List activities, List history)
    {
        // If two activities share a package name, the later one replaces the earlier in the map,
        // so only it collects history weight.
        Map map = this.scores;
        map.clear();
        float factor = 1.0F;
        int i = activities.size();
        for (int j = 0; j < i; j++)
        {
            ResolveInfoWeight info = (ResolveInfoWeight)activities.get(j);
            info.weight = 0.0F;
            map.put(info.resolveInfo.activityInfo.packageName, info);
        }
        // newest records weigh most; each older one counts 5% less
        for (int k = -1 + history.size(); k >= 0; k--)
        {
            ComponentTimeWeight record = (ComponentTimeWeight)history.get(k);
            ResolveInfoWeight match = (ResolveInfoWeight)map.get(record.activity.getPackageName());
            if (match != null)
            {
                match.weight += factor * record.weight;
                // The factor shrinks only on matches. For example, three matching records of
                // weight 1 give 1 + 0.95 + 0.9025 = 2.8525.
                factor *= 0.95F;
            }
        }
        // The order comes from ResolveInfoWeight's natural ordering, applied after every weight is
        // final.
        Collections.sort(activities);
    }
}
