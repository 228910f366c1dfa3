/*
 * Builds the image file path for a post: the index directory, a separator, then the post id plus
 * ".jpg"; a null entry yields null.
 */
package com.htc.lucy.browsing;

import android.text.TextUtils;

import com.htc.lucy.publisher.ArticleIndex;
import com.htc.lucy.publisher.PostEntry;

import java.io.File;

public class ImagePaths
{

	public static String getImagePath(PostEntry entry)
	{
		String imagePath = null;

		if (null != entry)
		{
			String postId = entry.postId;

			if (TextUtils.isEmpty(postId))
			{
				// Without a post id the last URL segment is used, e.g. "a/b/42" gives "42"; a URL
				// with no slash is used whole.
				postId = entry.url.substring(entry.url.lastIndexOf('/') + 1);
			}

			String directory = ArticleIndex.getIndexDir();
			imagePath = directory + File.separator + postId + ".jpg";
		}
		return imagePath;
	}

}
