/*
 * Loads a lesson file on a background thread, checks which action-record and narration files
 * referenced by its action-record activities already exist under the app's private "sandbox" and
 * "voiceRecord" directories, and saves the updated lesson back to the same path. The `lesson` and
 * `narrationList` fields are filled in `doInBackground` and read again in `onPostExecute` on the
 * main thread, which starts a `DownloadAsyncTask` for each file still missing. Every download is
 * registered through `Callback.addRunningTask`, and this task deregisters itself first. The
 * callback also receives each processed activity, the narration list and a final narration-ready
 * flag. Main-thread work is skipped when the task was cancelled, the context was collected or the
 * activity is finishing or destroyed.
 */
package com.lormerex.android.eoncreatoravr;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lormerex.android.eemobileplayer.DownloadAsyncTask;
import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadLessonProcessingTask extends AsyncTask<Object, Void, LoadLessonProcessingTask.LoadLessonResult> {
    private static final String LOGTAG = "LoadLessonProcessingTask";

    /**
     * Built and read in `doInBackground`, then walked again in `onPostExecute`, which `AsyncTask`
     * runs only after `doInBackground` returns.
     */
    private LessonWrapper lesson;
    // All narration items in the Lesson file
    private List<LessonWrapper.NarrationItem> narrationList = new ArrayList<>();

    private WeakReference<Context> mWeakRefContext = null;
    private WeakReference<DownloadAsyncTask.TaskListener> mWeakRefListener = null;

    private String mLessonFilepath;

    /**
     * `setNarrationList` is called from the background thread in `doInBackground` and again from
     * the main thread in `onPostExecute`; the other methods are called only on the main thread.
     */
    public interface Callback {
        public void addRunningTask(AsyncTask task);
        public void removeRunningTask(AsyncTask task);
        public void setNarrationList(List<LessonWrapper.NarrationItem> item);
        public void onPostExecuteActionsRecord(JSONObject activity);
        public void onPostExecuteNarration(boolean bReady);
    }

    private Callback mCallback = null;

    /**
     * Context and listener are held weakly so the task does not keep an Activity alive; once the
     * context is collected, the task does nothing more.
     */
    public LoadLessonProcessingTask(WeakReference<Context> contextRef, WeakReference<DownloadAsyncTask.TaskListener> listenerRef, String filepath, Callback cb) {
        mWeakRefContext = contextRef;
        mWeakRefListener = listenerRef;
        mLessonFilepath = filepath;
        mCallback = cb;
    }

    @Override
    protected LoadLessonResult doInBackground(Object... params) {
        // A null result here meets a null context again in `onPostExecute`, so nothing further
        // runs.
        Context context = mWeakRefContext.get();
        if (context == null) {
            return null;
        }

        // prepare the sandbox for the executed actions
        String path = context.getFilesDir() + File.separator + "sandbox";
        // Downloads started in `onPostExecute` rebuild this same path as their target directory.
        File sandboxDir = new File(path);
        if (!sandboxDir.exists()) {
            sandboxDir.mkdirs();
        }

        // prepare the voiceRecord directory for the narration
        String voiceRecordPath = TextUtils.join(File.separator, new String[] { context.getFilesDir().getAbsolutePath(), "voiceRecord" });
        File voiceRecordDir = new File(voiceRecordPath);
        if (!voiceRecordDir.exists()) {
            voiceRecordDir.mkdirs();
        }

        // Load lesson file
        lesson = new LessonWrapper();
        try {
            lesson.ReadLesson(mLessonFilepath);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            Log.e("EON", "Unable to read lesson file: " + ex.getMessage());
            return null;
        }

        // loop through all the recorded actions and check for corresponding file in local and narration
        List<JSONObject> recordActivityList = lesson.getActivitiesWithType(new ArrayList<Integer>() {{ add(LessonWrapper.ACTIVITY_TYPE_ACTIONS_RECORD); }});
        for (JSONObject activity : recordActivityList) {
            JSONObject actData = activity.optJSONObject("data");
            if (actData == null) continue;

            JSONObject recordInfo = actData.optJSONObject("record");
            if (recordInfo != null) {
                // The null fallback plus `TextUtils.isEmpty` treats a missing key and "" alike.
                String localFile = recordInfo.optString("local", null);
                if (!TextUtils.isEmpty(localFile)) {
                    // Only the name after the last "/" is used; "recs/run1.dat" maps to
                    // sandbox/run1.dat, and a value with no "/" is used whole because
                    // `lastIndexOf` gives -1.
                    String localFilepath = path + File.separator + localFile.substring(localFile.lastIndexOf("/") + 1);

                    try {
                        String relativePath = "";
                        File file = new File(localFilepath);
                        // The original relative value is kept when the file exists; otherwise ""
                        // is stored, which makes `onPostExecute` download the file from "remote".
                        if (file.exists()) relativePath = localFile;
                        recordInfo.put("local", relativePath);
                    } catch (Exception ex) {
                        Log.e(LOGTAG, "An exception was thrown in attempt to update local path of recorded actions file: " + ex.getMessage());
                        Crashlytics.logException(ex);
                        ex.printStackTrace();
                    }
                }
            }

            JSONObject narrationInfo = actData.optJSONObject("narration");
            if(narrationInfo != null) {
                Log.d(LOGTAG, "doInBackground 0");
                String localFile = narrationInfo.optString("local", null);
                if (!TextUtils.isEmpty(localFile)) {
                    Log.d(LOGTAG, "doInBackground 1");
                    String localFilepath = voiceRecordPath + File.separator + localFile.substring(localFile.lastIndexOf("/") + 1);

                    try {
                        Log.d(LOGTAG, "doInBackground 2");
                        String relativePath = "";
                        File file = new File(localFilepath);
                        // Unlike the record branch, narration stores the full absolute path rather
                        // than the original value.
                        if (file.exists()) relativePath = localFilepath;
                        narrationInfo.put("local", relativePath);
                    } catch (Exception ex) {
                        Log.e(LOGTAG, "An exception was thrown in attempt to update local path of recorded actions file: " + ex.getMessage());
                        Crashlytics.logException(ex);
                        ex.printStackTrace();
                    }
                }
            }
        }

        // write the lesson file back to storage
        try {
            // A failed save is only logged; processing continues with the in-memory lesson.
            lesson.WriteLesson(mLessonFilepath);
        } catch (Exception ex) {
            Log.e(LOGTAG, "Unable to save lesson back to storage");
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        Log.d(LOGTAG, "doInBackground 3");
        // Result (true, true) reports that narration media is local, so no narration downloads
        // start and `narrationList` remains empty.
        if (lesson.IsAllNarrationCached()) { // return back to callback
            Log.d(LOGTAG, "doInBackground 4");
            return new LoadLessonResult(true, true);
        }

        Log.d(LOGTAG, "doInBackground 5");
        // Narration local paths are cleared before the list is taken, so each item is later given
        // a path under voiceRecord in `onPostExecute`.
        lesson.RemoveLocalPathFromNarration();
        narrationList = lesson.GetNarrationList();
        mCallback.setNarrationList(narrationList);
        try {
            // Unlike the first save, a failure here returns null, which suppresses
            // `onPostExecuteNarration` while still letting record downloads run.
            lesson.WriteLesson(mLessonFilepath);
        } catch (Exception ex) {
            Log.e("EON", "Unable to save lesson back to storage");
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return null;
        }

        // Result (true, false) means narration media must be fetched.
        return new LoadLessonResult(true, false);
    }

    @Override
    protected void onPostExecute(LoadLessonResult res) {
        // Returns before any callback, including `removeRunningTask`.
        if (isCancelled()) {
            return;
        }

        Context callerContext = mWeakRefContext.get();
        DownloadAsyncTask.TaskListener listener = mWeakRefListener.get();

        // a collected caller is gone like a destroyed activity
        if (callerContext == null) {
            return;
        }
        // check if the parent activity has been finishing or destroying
        if (callerContext instanceof Activity) {
            Activity activity = (Activity)callerContext;
            // if the activity has finished, do not execute any action here
            if (activity.isFinishing()) {
                return;
            }
            // or if the activity is being destroyed
            if (activity.isDestroyed()) {
                return;
            }
        }

        // remove itself from the list as it's finished his job.
        mCallback.removeRunningTask(this);

        // prepare voice record and actuator record
        String voiceRecordPath = TextUtils.join(File.separator, new String[] { callerContext.getFilesDir().getAbsolutePath(), "voiceRecord" });
        List<JSONObject> recordActivityList = lesson.getActivitiesWithType(new ArrayList<Integer>() {{ add(LessonWrapper.ACTIVITY_TYPE_ACTIONS_RECORD); }});
        String path = callerContext.getFilesDir() + File.separator + "sandbox";
        for (JSONObject activity : recordActivityList) {
            JSONObject actData = activity.optJSONObject("data");
            if (actData == null) continue;

            // retrieve the actuator action file
            JSONObject recordInfo = actData.optJSONObject("record");
            if (recordInfo != null) {
                String localFile = recordInfo.optString("local", null);
                // An empty "local" value, including one cleared in `doInBackground` because the
                // file was missing, triggers a download from "remote".
                if (TextUtils.isEmpty(localFile)) {
                    String remoteFile = recordInfo.optString("remote", null);
                    if (TextUtils.isEmpty(remoteFile) == false) {
                        // Named by the last segment of the remote path; a remote ending in
                        // "/run1.dat" lands at sandbox/run1.dat.
                        String localFilepath = path + File.separator + remoteFile.substring(remoteFile.lastIndexOf("/") + 1);
                        DownloadAsyncTask downloadTask = new DownloadAsyncTask(callerContext);
                        downloadTask.addListener(listener);
                        mCallback.addRunningTask(downloadTask);

                        Uri webUri = Uri.parse(remoteFile);
                        // The thread-pool executor lets the downloads run in parallel rather than
                        // queuing on the serial default executor; the activity JSON goes with each
                        // download as its third argument.
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webUri, localFilepath, activity);
                    }
                }
            }

            Log.d(LOGTAG, "onPostExecute 0");

            // Retrieve the narration file
            JSONObject narrationInfo = actData.optJSONObject("narration");
            if(narrationInfo != null) {
                Log.d(LOGTAG, "onPostExecute 1");
                String localFile = narrationInfo.optString("local", null);
                if (TextUtils.isEmpty(localFile)) {
                    Log.d(LOGTAG, "onPostExecute 2");
                    String remoteFile = narrationInfo.optString("remote", null);
                    if (TextUtils.isEmpty(remoteFile) == false) {
                        Log.d(LOGTAG, "onPostExecute 3");
                        String localFilepath = voiceRecordPath + File.separator + remoteFile.substring(remoteFile.lastIndexOf("/") + 1);
                        DownloadAsyncTask downloadTask = new DownloadAsyncTask(callerContext);
                        downloadTask.addListener(listener);
                        mCallback.addRunningTask(downloadTask);

                        Uri webUri = Uri.parse(remoteFile);
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webUri, localFilepath, activity);
                    }
                }
            }

            // Reported for every activity that has a "data" object, after its downloads have been
            // started.
            mCallback.onPostExecuteActionsRecord(activity);
        }

        Log.d(LOGTAG, "onPostExecute 4");

        // Null results, from a failed read or a failed second save, skip the narration-ready
        // callback entirely.
        if (res != null) {
            if (res.IsLessonFileReady) {
                // With no listener, no narration download starts, so missing files leave
                // narration not ready.
                boolean isNarrationReady = res.IsMediaFileExistInLocal || listener != null;
                    // With narration not local and a listener present, readiness starts true and
                    // becomes false as soon as one download starts; if no item has a remote path,
                    // it stays true.
                    if (!res.IsMediaFileExistInLocal && listener != null) {

                        Log.d(LOGTAG, "onPostExecute 5");
                        // start the downloading tasks for the narration
                        String remotePath = "";
                        for (LessonWrapper.NarrationItem item : narrationList) {
                            Log.d(LOGTAG, "onPostExecute 6");
                            remotePath = item.Remotepath;
                            Log.d(LOGTAG, "remotePath: " + remotePath);
                            if (TextUtils.isEmpty(remotePath)) { // no remote file, ignore the item
                                continue;
                            }
                            String localPath = item.Localpath;
                            String msg = "Localpath: " + (TextUtils.isEmpty(localPath)? "empty (OK)" : localPath);
                            Crashlytics.log(msg);
                            Log.d(LOGTAG, msg);
                            if (TextUtils.isEmpty(localPath)) {
                                Log.d(LOGTAG, "onPostExecute 7");
                                // A missing local path becomes voiceRecord plus the remote URI's
                                // last segment and is written back into the item so the callback
                                // sees it.
                                localPath = TextUtils.join(File.separator, new String[]{voiceRecordPath, Uri.parse(remotePath).getLastPathSegment()});
                                item.Localpath = localPath;
                            }

                            Log.d(LOGTAG, "onPostExecute 8");
                            DownloadAsyncTask downloadTask = new DownloadAsyncTask(callerContext);
                            downloadTask.addListener(listener);
                            mCallback.addRunningTask(downloadTask);

                            Uri webUri = Uri.parse(remotePath);
                            // The narration item itself is passed to the download, unlike the
                            // activity JSON used for record files.
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webUri, localPath, item);
                            isNarrationReady = false;
                        }

                        // Hands over the list again, now with each item's filled-in local path.
                        mCallback.setNarrationList(narrationList);
                    }
                mCallback.onPostExecuteNarration(isNarrationReady);
            }
        }
    }

    /**
     * Non-static inner class holding two boxed flags; the shown code creates it only with non-null
     * values, so unboxing at 249 and 252 is sound.
     */
    public class LoadLessonResult {
        public LoadLessonResult(Boolean lessonFileReady, Boolean mediaFileExistInLocal) {
            IsLessonFileReady = lessonFileReady;
            IsMediaFileExistInLocal = mediaFileExistInLocal;
        }

        public Boolean IsLessonFileReady;
        public Boolean IsMediaFileExistInLocal;
    }
}
