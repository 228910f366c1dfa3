// Stand-in for HTC's library interface com.htc.lib1.cc.widget.ActivityRanker (orders share targets).
package com.htc.lib1.cc.widget;

import android.content.Intent;

import java.util.List;

interface ActivityRanker {
    void sort(List<Intent> intents, List<ScoredTarget> targets, List<ComponentWeight> weights);
}
