/*
 * Wraps the Android DownloadManager so that each URL is enqueued at most once, saving the download
 * id in the default SharedPreferences with the URL as the key. A later download() call for the
 * same URL, or any completion broadcast, queries that id's status and reports start, success or
 * failure to the listener. The broadcast path only works between registerDownloadReceiver and
 * unregisterDownloadReceiver. downloadUrl holds the most recent URL, and the receiver and
 * getUriForDownloadedFile both use it.
 */
package com.bellador.authentication.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

public class NGCDownloadManager {

    private Context context;
    private DownloadManager manager;
    private DownloadCompleteReceiver receiver;
    private NGCDownloadManager.DownloadCompleteListener listener;
    /**
     * Only the last URL passed to download() is tracked per instance. Starting a second download
     * moves both the receiver's status check and getUriForDownloadedFile over to the new URL.
     */
    private String downloadUrl;
    private SharedPreferences prefs;


    private NGCDownloadManager(Context context,NGCDownloadManager.DownloadCompleteListener listener){
        this.context=context;
        this.listener=listener;
        manager= (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        receiver=new DownloadCompleteReceiver();
        prefs= PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns a fresh instance on every call, so each caller gets its own receiver and its own
     * last-URL state.
     */
    public static NGCDownloadManager getInstance(Context context,NGCDownloadManager.DownloadCompleteListener listener){
        return new NGCDownloadManager(context,listener);
    }

    public void download(String url){
        downloadUrl=url;
        // A present key means the URL was already enqueued, so its status is checked instead of
        // starting a duplicate download.
        if(!prefs.contains(url)){
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            if (listener !=null){
                listener.onDownloadStart();
            }

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);

            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // The extension is taken from the URL, so a URL ending in photo.png gives png and then
            // image/png. An unknown extension leaves the mime type null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = myMime.getMimeTypeFromExtension(extension);
            request.setMimeType(mimeType);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                    uri.getLastPathSegment());

            request.setTitle("下载中~");

            long id=manager.enqueue(request);

            // commit() writes synchronously, so the id is already stored when a completion
            // broadcast makes queryDownloadStatus look it up.
            prefs.edit().putLong(url, id).commit();
        }else{
            queryDownloadStatus(url);
        }
    }

    private void queryDownloadStatus(String url){
        DownloadManager.Query query = new DownloadManager.Query();
        // 0 is the fallback id when no entry exists for the URL.
        query.setFilterById(prefs.getLong(url, 0));
        Cursor c = manager.query(query);
        if(c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Paused, pending and running states report nothing. Only success and failure reach
            // the listener.
            switch(status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (listener !=null){
                        listener.onDownloadComplete();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    // Only this URL's entry is removed, so the next download() call enqueues
                    // afresh.
                    manager.remove(prefs.getLong(url,0));
                    prefs.edit().remove(url).commit();
                    if (listener !=null){
                        listener.onDownloadFail();
                    }
                    break;
                default:
                    break;
            }
        }
        c.close();
    }

    public Uri getUriForDownloadedFile(){
        // Looks up the id stored for the last URL. DownloadManager returns null here unless that
        // download has finished successfully.
        return manager.getUriForDownloadedFile(prefs.getLong(downloadUrl,0));
    }

    public void registerDownloadReceiver(){
        // Register this before the download finishes, or completion will not reach the listener.
        // Each registration needs a matching unregisterDownloadReceiver on the same context.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterDownloadReceiver(){
        if (receiver!=null){
            context.unregisterReceiver(receiver);
        }
    }


    class DownloadCompleteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every completion broadcast re-checks the last URL, whichever download id the intent
            // actually carries.
            queryDownloadStatus(downloadUrl);
        }
    }

    public interface DownloadCompleteListener {
        void onDownloadStart();
        void onDownloadComplete();
        void onDownloadFail();
    }
}
