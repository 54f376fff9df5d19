/*
 * Downloads one pack's zip archive over HTTP and unpacks it into the app's .pip folder on external
 * storage, off the main thread. doInBackground first checks that the pack name stays inside that
 * folder. It then calls downloadFile, calls unzip only if the whole stream arrived, and deletes
 * the pack's folder unless extraction finished. The two steps report through the isDownload and
 * isUnzip flags. onPostExecute copies isUnzip into the RowItem before passing it to
 * DownloadCallback, and download percentages reach the same callback on the main thread.
 */
package com.renlara.candycamera.pip.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renlara.candycamera.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadAynscTask extends AsyncTask<Void, Integer, Void> {
    RowItem rowItem;
    Context context;
    DownloadCallback downloadCallback;
    /**
     * Both flags start false for each instance and are only ever set to true, by downloadFile and
     * unzip; onPostExecute reads isUnzip as the task's result.
     */
    boolean isDownload = false, isUnzip = false;
    String downloadPath = null;

    public DownloadAynscTask(RowItem rowItem, Context context, DownloadCallback downloadCallback) {
        this.context = context;
        this.rowItem = rowItem;
        this.downloadCallback = downloadCallback;
        // The base folder is <external storage>/<app_name>/.pip; it is created with any missing
        // parents. A folder that cannot be made shows up later as a failed download, when the
        // output file cannot be opened.
        downloadPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/.pip";

        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdirs();

        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Names whose folder or zip would resolve outside .pip are refused; for example "../x"
        // resolves to <app_name>/x. The task then ends with isUnzip false, so the item is reported
        // as not downloaded and nothing is deleted.
        if (!isInsideFolder(downloadPath, rowItem.getName())) {
            return null;
        }
        File file = new File(downloadPath + "/" + rowItem.getName());
        if (!file.exists()) {
            file.mkdirs();
        }
        // Runs synchronously on this background thread, so the flag checked below is final.
        downloadFile(rowItem.getSourcePath(), downloadPath);
        // isDownload is set only once the byte count has reached the reported length, or once the
        // stream has ended when no length is reported, so a partly read stream is never unzipped.
        if (isDownload) {
            // The zip sits inside the item's own folder but is extracted into .pip itself, so the
            // entry paths in the archive decide where files land; an entry "n/a.png" becomes
            // .pip/n/a.png.
            unzip(downloadPath + "/" + rowItem.getName() + "/" + rowItem.getName() + ".zip",
                    downloadPath + "/");

        }
        // A failed download or unzip leaves no item folder, so the catalogue does not count it as
        // downloaded.
        if (!isUnzip) {
            // Removes the item folder and everything under it, including a partly written zip.
            deleteFolder(file);
        }

        return null;
    }

    /**
     * Streams pathUrl into <downloadPath>/<name>/<name>.zip in 4 KB chunks. Any exception,
     * including the read failure after cancellation, is logged and leaves isDownload false. The
     * finally block closes both streams and disconnects on every path, including the early return
     * on a non-200 status.
     */
    public void downloadFile(String pathUrl, String downloadPath) {
        int count;

        if (!isInsideFolder(downloadPath, rowItem.getName())) {
            return;
        }


        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(pathUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Any status other than 200 ends the download with isDownload false.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            File file = new File(downloadPath + "/" + rowItem.getName());
            if (!file.exists()) {
                file.mkdirs();
            }

            // Opening the stream truncates any zip left by an earlier attempt.
            output = new FileOutputStream(downloadPath + "/" + rowItem.getName() + "/" + rowItem.getName() + ".zip");

            byte data[] = new byte[4096];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                // on cancel the stream is closed, so the next read fails
                if (isCancelled()) {
                    input.close();
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
                // Only an exact match counts, so a stream that ends short of the reported length
                // leaves isDownload false.
                if (total == fileLength) {
                    isDownload = true;
                }
            }
            // Reached only when the loop ended without an exception, so with an unknown length a
            // normal end of stream counts as complete.
            if (fileLength < 0) {
                isDownload = true;
            }
        } catch (Exception e) {
            Log.d("Tag", "Exp" + e.getMessage());
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                Log.d("Tag", "Exp" + e.getMessage());
            }

            if (connection != null)
                connection.disconnect();
        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        rowItem.setDownloaded(isUnzip);
        downloadCallback.downloadCallback(rowItem);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        downloadCallback.progressCallback(progress[0]);
    }

    /**
     * Each entry is checked against the canonical target folder before it is written. Any
     * exception is logged and ends extraction, and isUnzip stays false.
     */
    public void unzip(String _zipFile, String _location) {
        ZipInputStream zin = null;
        BufferedOutputStream out = null;
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            BufferedInputStream in = new BufferedInputStream(zin);
            // The trailing separator keeps a sibling such as .pip2 from passing the prefix test
            // against .pip, and getCanonicalPath resolves "..", so an entry like "../x" fails the
            // test.
            String locationPath = new File(_location).getCanonicalPath() + File.separator;


            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // skip entries that would land outside the target folder
                if (!new File(_location + ze.getName()).getCanonicalPath().startsWith(locationPath)) {
                    zin.closeEntry();
                    continue;
                }

                if (ze.isDirectory()) {
                    _dirChecker(ze.getName(), _location);
                } else {
                    FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                    out = new BufferedOutputStream(fout);
                    byte b[] = new byte[1024];
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry through the buffered wrapper.
                    while ((n = in.read(b, 0, 1024)) >= 0) {
                        out.write(b, 0, n);
                    }

                    out.close();
                    zin.closeEntry();
                    fout.close();
                }

            }
            zin.close();
            // Set only after the last entry, so an exception on any entry leaves the result false;
            // skipped entries do not count as failures.
            isUnzip = true;
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        } finally {
            try {
                if (out != null)
                    out.close();
                if (zin != null)
                    zin.close();
            } catch (IOException e) {
                Log.d("Tag", "Exp" + e.getMessage());
            }
        }

    }

    /**
     * Returns true only when both <folder>/<name> and its zip resolve under folder's canonical
     * path; an IOException while resolving counts as outside.
     */
    private boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            String dir = new File(folder + "/" + name).getCanonicalPath();
            String zip = new File(folder + "/" + name + "/" + name + ".zip").getCanonicalPath();
            return dir.startsWith(base) && zip.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file, which is then deleted directly.
     */
    private void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }

    /**
     * Creates the entry's directory and any missing parents under _location; an existing directory
     * is left as it is.
     */
    private void _dirChecker(String dir, String _location) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
