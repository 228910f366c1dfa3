/*
 * Resolves list item types for the publish screen: position 0 gets type 0 and every later position
 * gets type 1.
 */
package com.htc.lucy.blog;

import com.htc.lib1.cc.widget.ItemTypeResolver;

class ActivityResourceProvider implements ItemTypeResolver
{
    ActivityResourceProvider(PublishMainActivity activity)
    {
        this.activity=activity;
    }
    final PublishMainActivity activity;

    @Override
    public int getItemType(int position)
    {
        return position == 0?0:1;
    }
}
