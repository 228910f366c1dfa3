/*
 * On click, cancels HTML export work through a new HtmlExporter bound to the activity's exporter
 * workspace, then closes the activity.
 */
package com.htc.lucy.blog;

import android.view.View;

import com.htc.lucy.exporter.HtmlExporter;

class ExportClickListener implements View.OnClickListener
{
    ExportClickListener(PublishMainActivity activity)
    {
        this.activity=activity;
    }
    final PublishMainActivity activity;

    @Override
    public void onClick(View v)
    {
        
        HtmlExporter exporter = new HtmlExporter(activity, activity.mExporterWorkspace);
        if(exporter != null)
            exporter.cancel();
        activity.finish();
    }

}
