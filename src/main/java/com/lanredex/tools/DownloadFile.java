/*
 * Downloads one URL into the app's external files directory on a background thread while driving a
 * progress dialog, then passes the file back. doInBackground writes the response to a file named
 * after the URL's last path segment and publishes a percentage after each chunk. onPostExecute
 * runs on the UI thread, dismisses the dialog and calls DownloadResult.onEnd with the file, or
 * with null if an IOException occurred. The outcome travels in the file field, not in the task's
 * String result.
 */
package com.lanredex.tools;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<String,Integer,String> {
    /**
     * Callback that receives the downloaded file, or null when the download failed.
     */
    public interface DownloadResult {
        void onEnd(File file);
    }
    ProgressDialog progressDialog;
    DownloadResult dwResult;
    public DownloadFile(ProgressDialog dialog,DownloadResult result){
        progressDialog = dialog; //下载对话框
        dwResult = result;//下载结束的话，就会执行
    }
    /**
     * Set in doInBackground and read in onPostExecute; the task's own String result is always
     * null.
     */
    File file;
    @Override
    protected String doInBackground(String... sUrl) {
        BufferedInputStream input = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            // The name is everything after the last slash, so a URL ending in /pay.apk yields
            // pay.apk; with no slash, lastIndexOf gives -1 and the whole URL becomes the name.
            String urlString = url.toString(); //获取下载网址
            //获取文件名
            String FileName = urlString.substring(urlString.lastIndexOf("/")+1, urlString.length());
            //获取文件大小
            int fileLenth = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream());
            file = new File(progressDialog.getContext().getExternalFilesDir(null), FileName);
            // An existing file is reused, and the FileOutputStream created below truncates it, so
            // old content is overwritten.
            if(!file.exists()){
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            byte[] data = new byte[4096];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // getContentLength gives -1 when the size is unknown, in which case no progress is
                // published. total is a long so total*100 cannot overflow an int; for example,
                // 2048 of 8192 bytes gives 25.
                if (fileLenth > 0) publishProgress((int) (total * 100 / fileLenth));
                fileOutputStream.write(data, 0, count);
                fileOutputStream.flush();
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the field tells onEnd that the download failed.
            file = null;
        } finally {
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
        Log.i("DownloadAPK", "GMLog:  下载中...进度..." + progresses[0] + "%");
        progressDialog.setProgress(progresses[0]);
        super.onProgressUpdate(progresses[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is dismissed whether the download succeeded or not, and only then does the
        // callback run.
        progressDialog.dismiss();
        dwResult.onEnd(this.file);
    }
}
