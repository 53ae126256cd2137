/*
 * Keeps one shared helper that reads every image in the external media store and groups them into
 * buckets keyed by bucket id. init must run before any listing call, because the build step uses
 * the stored context and its content resolver. getImagesBucketList clears the map, re-queries and
 * copies the buckets into tmpList. getImages hands back that cached list and rebuilds only when it
 * is missing or empty.
 */
package com.brimero.yoyo.controller.utils.album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AlbumHelper
{

    ContentResolver cr;

    private HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();

    private static AlbumHelper instance;

    Context context;

    private AlbumHelper()
    {
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static AlbumHelper getHelper()
    {
        if (instance == null)
        {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Only the first context is kept; later calls leave context and cr unchanged.
     */
    public void init(Context context)
    {
        if (this.context == null)
        {
            this.context = context;
            cr = context.getContentResolver();
        }
    }


    private void buildImagesBucketList()
    {
        // Sends a media-scan broadcast before querying, then reads whatever the store holds at
        // query time.
        Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        context.sendBroadcast(broadcastIntent);

        String columns[] = new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID, Media.DATE_TAKEN, Media.ORIENTATION };
        // Rows come newest first by DATE_TAKEN, so each bucket's imageList keeps that order as
        // rows are appended in cursor order.
        Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media.DATE_TAKEN + " DESC");

        if (cur.moveToFirst())
        {
            int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
            int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
            int dateTakenIndex = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
            int orientationIndex = cur.getColumnIndexOrThrow(Media.ORIENTATION);

            do
            {
                String _id = cur.getString(photoIDIndex);
                String path = cur.getString(photoPathIndex);

                String bucketName = cur.getString(bucketDisplayNameIndex);
                String bucketId = cur.getString(bucketIdIndex);
                long dateTaken = cur.getLong(dateTakenIndex);
                int orientation = cur.getInt(orientationIndex);

                // Buckets are keyed by BUCKET_ID, not display name, so two folders sharing a name
                // stay separate; a bucket takes the name of its first row.
                ImageBucket bucket = bucketList.get(bucketId);
                if (bucket == null)
                {
                    bucket = new ImageBucket(bucketName, new ArrayList<ImageItem>());
                    bucketList.put(bucketId, bucket);
                }

                // Each row adds exactly one item, so count always equals imageList.size().
                bucket.count++;
                ImageItem imageItem = new ImageItem(_id, path, new Date(dateTaken), orientation);
                bucket.imageList.add(imageItem);

            }
            while (cur.moveToNext());
        }
        cur.close();
    }

    private List<ImageBucket> tmpList;

    /**
     * Each call rebuilds from scratch; the returned list follows HashMap iteration order, not date
     * order.
     */
    public List<ImageBucket> getImagesBucketList()
    {
        if (bucketList != null)
        {
            bucketList.clear();
        }
        else
        {
            bucketList = new HashMap<String, ImageBucket>();
        }

        buildImagesBucketList();

        tmpList = new ArrayList<ImageBucket>();
        Iterator<Entry<String, ImageBucket>> itr = bucketList.entrySet().iterator();
        while (itr.hasNext())
        {
            Map.Entry<String, ImageBucket> entry = itr.next();
            tmpList.add(entry.getValue());
        }

        return tmpList;
    }

    public List<ImageBucket> getImages()
    {
        // A previous result with no buckets does not count as cached, so it triggers a fresh
        // query.
        if (tmpList != null && !tmpList.isEmpty())
        {
            return tmpList;
        }
        return getImagesBucketList();
    }

}
