/*
 * Scans two received-file folders named by FilePathManager on a background thread and collects
 * their .txt and .pdf files as FileItem entries. onPreExecute reports the start, doInBackground
 * joins the first folder's results with the second's, and onPostExecute or onCancelled hands a
 * list to onFinishTencentLoad. The listener must be set before execute to receive the start
 * callback.
 */
package com.solmedex.omsdk.utils.io;

import android.content.Context;
import android.os.AsyncTask;

import com.solmedex.omsdk.models.file.DocInfo;
import com.solmedex.omsdk.models.file.FileItem;
import com.solmedex.omsdk.utils.FilePathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TencentDataLoadTask extends AsyncTask<Void, Void, List<FileItem> > {

    private Context mContext;

    public TencentDataLoadTask(Context context) {
        this.mContext = context;
    }

    private OnTencentDataLoadListener onTencentDataLoadListener;

    public OnTencentDataLoadListener getOnTencentDataLoadListener() {
        return onTencentDataLoadListener;
    }

    public void setOnTencentDataLoadListener(OnTencentDataLoadListener onTencentDataLoadListener) {
        this.onTencentDataLoadListener = onTencentDataLoadListener;
    }

    public interface OnTencentDataLoadListener {
        void onStartTencentLoad();
        void onFinishTencentLoad(List<FileItem> localFileList);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (onTencentDataLoadListener != null) {
            onTencentDataLoadListener.onStartTencentLoad();
        }
    }

    @Override
    protected List<FileItem> doInBackground(Void... params) {
        String qqFilesPath = FilePathManager.QQ_RECEIVED_PATH;
        String wxFilesPath = FilePathManager.WX_RECEIVED_PATH;

        List<FileItem> docFileArr = new ArrayList<>();
        docFileArr.addAll(getAllFile(qqFilesPath));
        docFileArr.addAll(getAllFile(wxFilesPath));

        return docFileArr;
    }

    private List<FileItem> getAllFile(String path) {
        List<FileItem> fileList = new ArrayList<>();
        File fileFolder = new File(path);

        // A missing path or a plain file yields an empty list rather than an error.
        if (fileFolder.isFile() || !fileFolder.exists()) {
            return fileList;
        }

        File[] files = fileFolder.listFiles();
        // listFiles() returns null when the folder cannot be read
        if (files == null) {
            return fileList;
        }

        // Only direct children are examined; subfolders are skipped, not searched.
        for (File file: files) {
            if (!file.isDirectory()) {
                // A new random id is made for each file on every scan, so the same file gets a
                // different id each run.
                String id = UUID.randomUUID().toString();
                String filePath = file.getAbsolutePath();
                // The extension is the text after the last dot: "/x/Report.PDF" gives "PDF", which
                // passes the case-insensitive test, while a path with no dot yields the whole path
                // and is dropped.
                String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                if (extension.equalsIgnoreCase("txt")
                        || extension.equalsIgnoreCase("pdf")) {

                    String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                    long size = file.length();
                    // Modification time is converted from milliseconds to seconds.
                    long time = file.lastModified() / 1000;

                    DocInfo docInfo = new DocInfo(time, size);
                    FileItem fileItem = new FileItem(id, filePath, name, docInfo);
                    fileList.add(fileItem);
                }
            }
        }

        return fileList;
    }

    @Override
    protected void onPostExecute(List<FileItem> fileList) {
        super.onPostExecute(fileList);

        if (onTencentDataLoadListener != null) {
            onTencentDataLoadListener.onFinishTencentLoad(fileList);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (onTencentDataLoadListener != null) {
            // Cancelling still delivers an empty list, so onFinishTencentLoad is called whether
            // the task completes or is cancelled.
            onTencentDataLoadListener.onFinishTencentLoad(new ArrayList<FileItem>());
        }
    }
}
