/*
 * Turns a tap on a template cell into a RESULT_OK result and closes BackgroundActivity.
 */
package com.htc.lucy.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.htc.lucy.util.Logger2;

class GridItemClickListener implements AdapterView.OnItemClickListener {
  private final BackgroundActivity activity;
  private final Intent intent;

  GridItemClickListener(BackgroundActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
    Logger2.logDebug("Lucy", "click background pos = " + position);
    Intent result = new Intent();
    Bundle extras = new Bundle();
    // The id equals the cell's position in the adapter's filtered list, since
    // TemplateAdapter.getItemId returns the position.
    extras.putInt("Templete Id", (int) id);
    // The filter and change flag are echoed from the launching intent, defaulting to "*" and false
    // when there is none.
    extras.putString("filter",
        this.intent == null ? "*" : this.intent.getStringExtra("filter"));
    extras.putBoolean("change",
        this.intent == null ? false : this.intent.getBooleanExtra("change",
            false));
    result.putExtras(extras);
    activity.setResult(Activity.RESULT_OK, result);
    activity.finish();
  }
}
