package com.htc.lucy.publisher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One share destination of a publish: the app package, the text to share, the credentials read
 * for it, and the link and page filled in once the article is up. key/value, when set, are stored
 * on the post's properties.
 */
public class PublishShareItem implements Parcelable {
    public String destination;
    public String title;
    public String content;
    public String description;
    public String credentials;
    public String imagePath;
    public String link;
    public String pageUrl;
    public String key;
    public String value;

    public static final Creator<PublishShareItem> CREATOR = new Creator<PublishShareItem>() {
        @Override
        public PublishShareItem createFromParcel(Parcel p) {
            PublishShareItem item = new PublishShareItem();
            item.destination = p.readString();
            item.title = p.readString();
            item.content = p.readString();
            item.description = p.readString();
            item.credentials = p.readString();
            item.imagePath = p.readString();
            item.link = p.readString();
            item.pageUrl = p.readString();
            item.key = p.readString();
            item.value = p.readString();
            return item;
        }

        @Override
        public PublishShareItem[] newArray(int size) {
            return new PublishShareItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(destination);
        p.writeString(title);
        p.writeString(content);
        p.writeString(description);
        p.writeString(credentials);
        p.writeString(imagePath);
        p.writeString(link);
        p.writeString(pageUrl);
        p.writeString(key);
        p.writeString(value);
    }
}
