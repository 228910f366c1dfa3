// Stand-in for HTC's library class com.htc.lib1.cc.app.HtcShareActivity: a share chooser that lists the targets of the given intents
// and returns RESULT_OK with the picked target's Intent.
package com.htc.lib1.cc.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.htc.lib1.cc.widget.ResolveInfoAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HtcShareActivity extends Activity implements AdapterView.OnItemClickListener {
    ResolveInfoAdapter adapter;

    public static void startForResult(Intent intent, int requestCode, Activity activity) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Intent> intents = new ArrayList<Intent>();
        Parcelable[] list = getIntent().getParcelableArrayExtra("EXTRA_INTENT_LIST");
        if (list != null) {
            for (Parcelable p : list) {
                intents.add((Intent) p);
            }
        }
        Set<String> blocked = new HashSet<String>();
        String[] blockedList = getIntent().getStringArrayExtra("EXTRA_BLOCKED_PACKAGE_LIST");
        if (blockedList != null) {
            blocked.addAll(Arrays.asList(blockedList));
        }
        setResult(RESULT_CANCELED);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) * 2);
        adapter = new ResolveInfoAdapter(intents, blocked, null, this, android.R.style.TextAppearance_Small, false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo ri = adapter.getResolveInfo(position);
        if (ri == null) {
            return;
        }
        List<Intent> intents = adapter.getIntentsFor(ri);
        if (intents.isEmpty()) {
            return;
        }
        Intent picked = new Intent(intents.get(0));
        picked.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        setResult(RESULT_OK, picked);
        finish();
    }
}
