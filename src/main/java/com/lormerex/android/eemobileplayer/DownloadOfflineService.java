/*
 * Downloads a lesson and the files it needs for offline use, driven by the query parameters of the
 * URI that starts the service. onStartCommand parses those parameters into mQueryParameters and
 * starts several DownloadAsyncTask jobs in parallel: prototype, scene, simulation, two fonts and a
 * thumbnail. Each job reports to onTaskProgressUpdate and onTaskCompleted, which tell jobs apart
 * by comparing the sender with the task fields. Progress is combined into a weighted percentage
 * and posted on EventBus. Once it reaches 80, saveOffline runs once: it posts the lesson record
 * and starts a lesson-processing task whose sub-tasks are tracked until they all finish and a
 * FinishEvent is posted.
 */
package com.lormerex.android.eemobileplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lormerex.android.Room.OfflineLesson;
import com.lormerex.android.eoncreatoravr.LessonWrapper;
import com.lormerex.android.eoncreatoravr.LoadLessonProcessingTask;
import com.lormerex.android.eoncreatoravr.api.ServiceGenerator;
import com.lormerex.android.eoncreatoravr.api.data.LessonAssetVersionData;
import com.lormerex.android.eoncreatoravr.api.params.AdminMaintainLessonAssetVersion;
import com.lormerex.android.eoncreatoravr.api.params.ApiCallInterface;
import com.lormerex.android.eonutils.Util;
import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;
import com.lormerex.creatoravr.R;
import com.lormerex.flavor.ConstantCommons;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each download job registers this service as its listener, so every progress and completion
 * callback arrives here and is routed by identity against the task fields below.
 */
public class DownloadOfflineService extends Service implements DownloadAsyncTask.TaskListener {
	private static final String LOGTAG = DownloadOfflineService.class.getSimpleName();
	public static final int NOTI_ID = 9999;
	private float mDownloadLessonProgress = 0;
	private float mDownloadPrototypeProgress = 0;
	private float mDownloadSimulationProgress = 0;
	/**
	 * Lesson-processing task and its sub-tasks mapped to their percent done (0 to 100); a value of
	 * exactly 100f marks a task as finished, both for the all-done check and for cancellation in
	 * onDestroy.
	 */
	public HashMap<AsyncTask, Float> mDownloadLessonSupportFilesTasks = new HashMap<>();
	private Uri mUriData = null;
	/**
	 * Parameter name to its values; the getters read only the first value, and setQueryParameter
	 * replaces all values with one.
	 */
	private Map<String, List<String>> mQueryParameters = null;

	/**
	 * Set only after the scene file downloads; saveOffline treats null as "no lesson to save".
	 */
	private String mCacheLessonPath = null;
	/**
	 * Original prototype URIs, serialised by Gson into a JSON array for the saved record.
	 */
	private final ArrayList<String> mDownloadedContent = new ArrayList<>();
	/**
	 * Each task field is set to null once its job completes, so a finished task is neither matched
	 * again nor cancelled in onDestroy.
	 */
	private DownloadAsyncTask mDownloadLessonTask = null;
	private DownloadAsyncTask mDownloadPrototypeTask = null;
	private DownloadAsyncTask mDownloadSimulationTask = null;
	private DownloadAsyncTask mDownloadFont400Task = null;
	private DownloadAsyncTask mDownloadFont500Task = null;
	private DownloadAsyncTask mDownloadPicTask = null;
	private static final int INITIAL_HIDE_DELAY = 300;
	String localFont400;
	String localFont500;
	String localPic;
	private String title;
	private String description;
	/**
	 * Last rounded weighted total from updateProgress, 0 to 100; also stored in the saved record.
	 */
	int progressValue;
	/**
	 * Guards saveOffline so it runs once, although every later completion re-checks the 80
	 * threshold.
	 */
	boolean processed = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Extras are optional; missing title, description or thumbnail leave the fields null and
		// skip the thumbnail download.
		Bundle bundle = intent != null ? intent.getExtras() : null;
		title = bundle != null ? bundle.getString("title") : null ;
		description = bundle != null ?  bundle.getString("description") : null;
		String thumbnailUrl = bundle != null ?  bundle.getString("thumbnailUrl") : null;
		mUriData = intent.getData();
		try {
			// If the shared parser throws, the fallback below rebuilds the map from the URI's own
			// query, storing one value per name (the first one the URI returns).
			mQueryParameters = BrowserActivity.getUrlParameters(mUriData.toString());
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
			try {
				mQueryParameters = new HashMap<>();
				for (String name : mUriData.getQueryParameterNames()) {
					List<String> values = mQueryParameters.get(name);
					if (values == null) {
						values = new ArrayList<>();
						mQueryParameters.put(name, values);
					}
					values.add(mUriData.getQueryParameter(name));
				}
			} catch (Exception e1) {
				Crashlytics.logException(e1);
				e1.printStackTrace();
			}
		}

		String userGuid = getQueryParameter("UserGUID");

		// ContentURL is the fallback source when PrototypeURL is absent or empty.
		String prototypeUrl = getQueryParameter("PrototypeURL");
		if (TextUtils.isEmpty(prototypeUrl)) {
			prototypeUrl = getQueryParameter("ContentURL");
		}
		// With a direct prototype URL, the lesson share (5 of 100) is counted as done up front.
		// The file goes under cacheDir/host/path segments, and ensureInside rejects a URL whose
		// segments would resolve outside the cache; that aborts the service with a toast.
		if (!(TextUtils.isEmpty(prototypeUrl))) {
			//change this. initial value is 0 for lesson progress
			mDownloadLessonProgress = 100;
			updateProgress();
			mDownloadPrototypeTask = new DownloadAsyncTask(this);
			mDownloadPrototypeTask.addListener(this);
			final Uri uri = Uri.parse(validatePrototypeURL(prototypeUrl));
			ArrayList<String> pathSegments = new ArrayList<>(uri.getPathSegments());
			pathSegments.add(0, getCacheDir().getAbsolutePath());
			pathSegments.add(1, uri.getHost());
			try {
				mDownloadPrototypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri, ensureInside(getCacheDir(), TextUtils.join(File.separator, pathSegments)));
			} catch (IOException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				CommonHelper.makeToast(getApplicationContext(), R.string.message_download_failed);
				stopSelf();
			}
		}

		String sceneUrl = getQueryParameter("SceneURL");
		// The scene file is saved where getLessonPath says; if that path cannot be built it is
		// null and the task gets a null target.
		if (!(TextUtils.isEmpty(sceneUrl))) {
			mDownloadLessonTask = new DownloadAsyncTask(this);
			mDownloadLessonTask.addListener(this);
			final Uri uri = Uri.parse(sceneUrl);
			final String cacheFullPath = getLessonPath();
			mDownloadLessonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri, cacheFullPath);
		}
		// simulation
		mDownloadSimulationTask = new DownloadAsyncTask(this);
		// The simulation is always fetched from the service's own data URI, whatever other
		// parameters are present.
		mDownloadSimulationTask.addListener(this);
		final String simulationFullPath = getSimulationPath();
		mDownloadSimulationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUriData, simulationFullPath);
		downloadFont400();
		downloadFont500();
		localPic = downloadPic(thumbnailUrl);

		// The service is not restarted after being killed, so an interrupted download is simply
		// lost.
		return START_NOT_STICKY; // dont recreate
	}

	@Override
	public void onTaskProgressUpdate(Object sender, Object ...params) {
		// params[0] must be a Float percent; the caller's cast fails otherwise.
		float progress = (float)params[0];
		if (sender == mDownloadLessonTask) {
			mDownloadLessonProgress = progress;
		}
		if (sender == mDownloadPrototypeTask) {
			mDownloadPrototypeProgress = progress;
		}
		if (sender == mDownloadSimulationTask) {
			mDownloadSimulationProgress = progress;
		}
		// Only tasks already registered in the map are updated, so unknown senders never add
		// entries.
		if (mDownloadLessonSupportFilesTasks.containsKey(sender)) {
			mDownloadLessonSupportFilesTasks.put(
					((AsyncTask) sender), 
					progress
			);
		}
		updateProgress();
	}

	@Override
	public void onTaskCompleted(Object sender, Object ...params) {
		// A null URI in params[0] means the job failed. Any failure shows a toast and stops the
		// service, and onDestroy then cancels the other running jobs.
		URI uri = (URI)params[0];
		if (uri == null) {
			if (sender == mDownloadLessonTask) {
				Log.d(LOGTAG, "onTaskCompleted - Lesson download FAILED!");
			}
			else if (sender == mDownloadPrototypeTask) {
				Log.d(LOGTAG, "onTaskCompleted - Prototype (Asset) download FAILED!");
			}
			else if (sender == mDownloadSimulationTask) {
				Log.d(LOGTAG, "onTaskCompleted - Simulation (Template) download FAILED!");
			}
			else {
				Log.d(LOGTAG, "onTaskCompleted - Download FAILED!");
			}
			
			CommonHelper.makeToast(getApplicationContext(), R.string.message_download_failed);
			//1/3 ended here
			stopSelf();
		}
		else {
			if (sender == mDownloadLessonTask) {
				Log.d(LOGTAG, "onTaskCompleted - Downloaded Lesson");
				mDownloadLessonTask = null;
				// The downloaded scene stays in the cache path (kept for saveOffline), while a
				// working copy goes to the sandbox path. SceneURL is rewritten to that copy, so
				// later reads of SceneURL, including in saveOffline, get the local file.
				final File cacheLessonFile = new File(uri);
				final File sandboxLessonFile = new File(Util.getSandboxLessonPath(this));
				DownloadAsyncTask.copy(cacheLessonFile, sandboxLessonFile, this, false);
				mUriData = setQueryParameter("SceneURL", sandboxLessonFile.getAbsolutePath());
				LessonWrapper lesson = new LessonWrapper();
				try {
					lesson.ReadLesson(sandboxLessonFile.getAbsolutePath());
					// Narration references are pointed at the local voiceRecord folder and written
					// back before assets are read from the same file.
					lesson.UpdateNarrationLocalDirectory(getVoiceRecordDirectory());
					lesson.WriteLesson(sandboxLessonFile.getAbsolutePath());
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
					CommonHelper.makeToast(getApplicationContext(), R.string.label_lesson_file_error);
					//2/3 ended here
					stopSelf();
				}
				mCacheLessonPath = cacheLessonFile.getAbsolutePath();
				// Prototype assets are resolved from the rewritten sandbox lesson, which starts a
				// second prototype download (see downloadAssets).
				downloadAssets(sandboxLessonFile.getAbsolutePath());
			}

			if (sender == mDownloadPrototypeTask) {
				Log.d(LOGTAG, "onTaskCompleted - Downloaded Prototype (Asset)");
				mDownloadPrototypeTask = null;
				// params[1] is the task's parameter table; its URI entry is the source URL,
				// recorded here instead of the local file URI.
				final Hashtable taskParams = (Hashtable)params[1];
				mDownloadedContent.add(((Uri)taskParams.get(DownloadAsyncTask.TASK_PARAMETER_URI_DATA)).toString());
				final boolean designMode = getBooleanQueryParameter("IsDesignMode", false);
				final int createMode = getIntegerQueryParameter("CreateMode", -1);
				final File cacheFile = new File(uri);
				// With a LessonID, the sandbox lesson's prototype list is replaced by the single
				// local cache path. Without one, the URL parameter that was used (PrototypeURL, or
				// ContentURL as fallback) is rewritten to the local file URI instead.
				if (!TextUtils.isEmpty(getQueryParameter("LessonID"))) {
					final String sandboxLessonPath = Util.getSandboxLessonPath(this);
					LessonWrapper lesson = new LessonWrapper();
					try {
						lesson.ReadLesson(sandboxLessonPath);
						JSONArray prototypeNames = lesson.getPrototypeNames();
						String url = cacheFile.getAbsolutePath();
						List<String> list = new ArrayList<>();
						list.add(url);
						lesson.updatePrototypeNames(list);
						lesson.WriteLesson(sandboxLessonPath);
					} catch (Exception e) {
						Crashlytics.logException(e);
						e.printStackTrace();
						CommonHelper.makeToast(getApplicationContext(), R.string.label_lesson_file_error);
						//3/3 ended here
						stopSelf();
					}
				}
				else {
					String parameter = TextUtils.isEmpty(getQueryParameter("PrototypeURL")) ? "ContentURL" : "PrototypeURL";
					mUriData = setQueryParameter(parameter, uri.toString());
				}
			}

			if (sender == mDownloadSimulationTask) {
				Log.d(LOGTAG, "onTaskCompleted - Downloaded Simulation (Template)");
				mDownloadSimulationTask = null;
			}

			if (sender == mDownloadFont400Task) {
				mDownloadFont400Task = null;
				localFont400 = new File(uri).getAbsolutePath();
			}

			if (sender == mDownloadFont500Task) {
				mDownloadFont500Task = null;
				localFont500 = new File(uri).getAbsolutePath();
			}

			if (sender == mDownloadPicTask) {
				mDownloadPicTask = null;
			}

			// A tracked sub-task is marked 100 on completion. When every entry is 100, the map is
			// cleared, the lesson and institution IDs (0 if missing) are posted in a FinishEvent,
			// and the service stops.
			if (mDownloadLessonSupportFilesTasks.containsKey(sender)) {
				mDownloadLessonSupportFilesTasks.put((AsyncTask) sender, 100f);
				boolean completed = mDownloadLessonSupportFilesTasks
						.values()
						.stream()
						.allMatch(value -> value == 100f);
				if (completed) {
					mDownloadLessonSupportFilesTasks.clear();
					CommonHelper.makeToast(this, R.string.label_offline_download);

					EventBus.getDefault().post(new FinishEvent(true,
							String.valueOf((getIntegerQueryParameter("LessonID", 0))),
							String.valueOf((getIntegerQueryParameter("InstitutionID", 0)))));
					stopForeground(true);
					stopSelf(); //4/4 ended here
				}
			}
		}

		// For example, without standalone mode: lesson 100, prototype 100, simulation 100 and no
		// support tasks give 5 + 65 + 10 = 80, which meets the threshold. In standalone mode the
		// simulation alone gives 100.
		if (isDownloadCompleted() && !processed) {
			processed = true;

			Log.d(LOGTAG, "onTaskCompleted - Download COMPLETED.");
			saveOffline();
		}

		else  {
			Log.d(LOGTAG, "onTaskCompleted - Download NOT completed.");
		}

	}

	@Override
	public void onTaskCancelled(Object sender, Object ...params) {

	}

	/**
	 * Plain average of the tracked percentages, or 0 with none tracked; for example, entries 100
	 * and 50 give 75, which contributes 15 to the total.
	 */
	private float calcDownloadLessonSupportFilesProgress() {
		return (float) (
				mDownloadLessonSupportFilesTasks.size() > 0
						? mDownloadLessonSupportFilesTasks
						.values()
						.stream()
						.mapToDouble(value -> value)
						.average()
						.getAsDouble()
						: 0
		);
	}

	private void updateProgress() {
		// Weights are 20% support files, 5% lesson, 65% prototype, and 10% simulation, or 100% in
		// standalone mode. Standalone totals can therefore exceed 100 before rounding.
		progressValue =
				Math.round(
						(calcDownloadLessonSupportFilesProgress() * 0.2f)
								+ (mDownloadLessonProgress * 0.05f)
								+ (mDownloadPrototypeProgress * 0.65f)
								+ (mDownloadSimulationProgress * (((isStandalone()) ? 1.0f : 0.1f)))
				);

		EventBus.getDefault().post(new ProgressUpdateEvent(progressValue));
	}

	private void saveOffline() {
		// Without a scene URL no lesson file was downloaded, so there is no lesson to save.
		if (mCacheLessonPath == null) {
			CommonHelper.makeToast(getApplicationContext(), R.string.label_lesson_file_error);
			stopSelf();
			return;
		}

		// The edited sandbox lesson is copied back over the cached file, and the cached file's
		// original modification time is restored. A failed copy is only logged, and the timestamp
		// is still reset.
		long oldTimestamp = new File(mCacheLessonPath).lastModified();
		Log.d(LOGTAG, "~~~EON10UP launchEonViewer");
		try {
			Util.copyFile(Util.getSandboxLessonPath(this), mCacheLessonPath);
		} catch (IOException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		new File(mCacheLessonPath).setLastModified(oldTimestamp);
		String userName = getQueryParameter("UserName");
		if (TextUtils.isEmpty(userName)) {
			userName = "Anonymous";
		}
		// Any of AR, Stereo or VROrbit forces orientation 1; otherwise RotationLock is used,
		// defaulting to 0.
		boolean ar = getBooleanQueryParameter("AR", false);
		boolean stereo = getBooleanQueryParameter("Stereo", false);
		boolean vrorbit = getBooleanQueryParameter("VROrbit", false);
		int rotationLock = getIntegerQueryParameter("RotationLock", 0);
		int orientation = ar || stereo || vrorbit ? 1 : rotationLock;
		String lessonID = Integer.toString(getIntegerQueryParameter("LessonID", -1));
		File injectionTemplate = new File(TextUtils.join(File.separator, new String[]{
				getFilesDir().getAbsolutePath(),
				"InjectionTemplate.emz"
		}));

		final String dataContentURL = new Gson().toJson(mDownloadedContent);

		OfflineLesson offlineLesson = new OfflineLesson();
		offlineLesson.setPic(localPic);
		offlineLesson.setLessonId(getIntegerQueryParameter("LessonID", -1));
		offlineLesson.setDataProgress(progressValue);
		offlineLesson.setCacheLessonPath(mCacheLessonPath);
		offlineLesson.setDataContentUrl(dataContentURL);
		offlineLesson.setSimulationFile(getSimulationPath());
		offlineLesson.setStandAlone(isStandalone());
		offlineLesson.setDesignMode(getBooleanQueryParameter("IsDesignMode", false));
		offlineLesson.setTutorial(getBooleanQueryParameter("IsTutorialMode", false));
		offlineLesson.setPrototypeUrl(getQueryParameter("PrototypeURL"));
		offlineLesson.setContentUrl(getQueryParameter("ContentURL"));
		offlineLesson.setContentId(getIntegerQueryParameter("ContentID", -1));
		offlineLesson.setContentName(getQueryParameter("ContentName"));
		offlineLesson.setContentCategoryId(getIntegerQueryParameter("ContentCategoryID", -1));
		offlineLesson.setCreateMode(getIntegerQueryParameter("CreateMode", -1));
		offlineLesson.setSceneUrl(getQueryParameter("SceneURL"));
		offlineLesson.setCourseId(getIntegerQueryParameter("CourseID", -1));
		offlineLesson.setLessonName(getQueryParameter("LessonName"));
		offlineLesson.setLessonCategoryId(getIntegerQueryParameter("LessonCategoryID", -1));
		offlineLesson.setAuthorName(getQueryParameter("AuthorName"));
		offlineLesson.setInstitutionId(getIntegerQueryParameter("InstitutionID", -1));
		offlineLesson.setUserId(getIntegerQueryParameter("UserID", -1));
		offlineLesson.setUserGuid(getQueryParameter("UserGUID"));
		offlineLesson.setRoomCode(getQueryParameter("RoomCode"));
		offlineLesson.setOrganizer(getBooleanQueryParameter("IsOrganizer", false));
		offlineLesson.setColorCode(getQueryParameter("ColorCode"));
		offlineLesson.setUserName(userName);
		offlineLesson.setLevel(getIntegerQueryParameter("Level", 2));
		offlineLesson.setCurriculumId(getIntegerQueryParameter("CurriculumID", 0));
		// Injection stays disabled unless DisableInjection is present and parses as false.
		offlineLesson.setInjectionEnabled(!getBooleanQueryParameter("DisableInjection", true));
		offlineLesson.setArEnabled(ar);
		offlineLesson.setStereoEnabled(stereo);
		offlineLesson.setVrorbitEnabled(vrorbit);
		offlineLesson.setOrbitEnabled(getBooleanQueryParameter("Orbit", false));
		offlineLesson.setOrientation(orientation);
		if (injectionTemplate.exists()) {
			offlineLesson.setInjectionFile("InjectionTemplate.emz");
		}
		offlineLesson.setTitle(title);
		offlineLesson.setDescription(description);
		offlineLesson.setLocalFont400(localFont400);
		offlineLesson.setLocalFont500(localFont500);

		// The record is posted before lesson processing starts, so it carries the progress value
		// at the moment the threshold was crossed.
		EventBus.getDefault().post(new SaveOfflineEvent(offlineLesson));
		// SceneURL now holds the sandbox lesson's absolute path, so Uri.parse(...).getPath()
		// yields that path. The processing task reports its own sub-tasks through addRunningTask
		// and removeRunningTask, which feed the support-files map.
		AsyncTask<Object, Void, LoadLessonProcessingTask.LoadLessonResult> task = new LoadLessonProcessingTask(new WeakReference<>(this), new WeakReference<>(this), Uri.parse(getQueryParameter("SceneURL")).getPath(), new LoadLessonProcessingTask.Callback() {
			@Override
			public void onPostExecuteActionsRecord(JSONObject jFile) {

			}

			@Override
			public void onPostExecuteNarration(boolean isSuccessful) {
				// A successful narration step forces progress to 90 and finishes the service the
				// same way the support-files completion does.
				if (isSuccessful) {
					//TODO need further improvement because of this static code.
					progressValue = 90;
					EventBus.getDefault().post(new ProgressUpdateEvent(90));
					CommonHelper.makeToast(DownloadOfflineService.this, R.string.label_offline_download);
					EventBus.getDefault().post(new FinishEvent(true,
							String.valueOf((getIntegerQueryParameter("LessonID", 0))),
							String.valueOf((getIntegerQueryParameter("InstitutionID", 0)))));
					stopForeground(true);
					stopSelf();
				}
			}

			@Override
			public void setNarrationList(List<LessonWrapper.NarrationItem> teacherNarrationList) {

			}

			@Override
			public void addRunningTask(AsyncTask task) {
				mDownloadLessonSupportFilesTasks.put(task, 0f);
			}

			@Override
			public void removeRunningTask(AsyncTask task) {
				mDownloadLessonSupportFilesTasks.remove(task);
			}
		});
		// The processing task is registered at 0 before it starts, so the support-files average
		// includes it from the first update.
		mDownloadLessonSupportFilesTasks.put(task, 0f);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private boolean isDownloadCompleted() {
		Log.d(LOGTAG, "isDownloadCompleted - progress = " + progressValue);
		if (progressValue >= 80){
			return true;
		}
		return false;
	}

	private Uri setQueryParameter(String name, String value) {
		// Replaces every value of the parameter with the single new value, then rebuilds the URI
		// from scheme, encoded authority, path and the whole map. Query order follows HashMap
		// iteration, and the fragment is not carried over.
		List<String> list = mQueryParameters.get(name);
		if (list == null) {
			list = new ArrayList<>();
			mQueryParameters.put(name, list);
		}
		list.clear();
		list.add(value);
		Uri.Builder builder = new Uri.Builder()
				.scheme(mUriData.getScheme())
				.encodedAuthority(mUriData.getEncodedAuthority())
				.path(mUriData.getPath());
		for (Map.Entry<String, List<String>> entry : mQueryParameters.entrySet()) {
			for (String entryValue : entry.getValue()) {
				builder.appendQueryParameter(entry.getKey(), entryValue);
			}
		}
		return builder.build();
	}

	private String getQueryParameter(String name) {
		String value = null;
		// Returns null for an absent name or an empty value list; otherwise only the first value.
		if (mQueryParameters.containsKey(name)) {
			List<String> list = mQueryParameters.get(name);
			if (!list.isEmpty()) {
				value = list.get(0);
			}
		}
		return value;
	}

	private boolean getBooleanQueryParameter(String name, boolean def) {
		boolean value = def;
		String parameterValue = getQueryParameter(name);
		if (!TextUtils.isEmpty(parameterValue)) {
			// Boolean.parseBoolean is true only for "true" in any letter case; any other non-empty
			// text gives false rather than the default.
			value = Boolean.parseBoolean(parameterValue);
		}
		return value;
	}

	private int getIntegerQueryParameter(String name, int def) {
		int value = def;
		try {
			// A missing parameter reaches parseInt as null and throws; the exception is logged and
			// the default is returned. For example, no LessonID gives -1 where -1 is passed.
			value = Integer.parseInt(getQueryParameter(name));
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return value;
	}

	private String getLessonPath() {
		String filePath = null;
		try {
			String sceneUrl = getQueryParameter("SceneURL");
			if (!TextUtils.isEmpty(sceneUrl)) {
				final Uri uri = Uri.parse(sceneUrl);

				// A file: scene URL is used in place. Otherwise the path is
				// filesDir/host/segments, with the last segment replaced by the lesson ID. For
				// example, host h, path /x/scene.json and LessonID 42 give filesDir/h/x/42.json.
				if (TextUtils.equals("file", uri.getScheme())) {
					filePath = uri.getPath();
				}
				else {
					ArrayList<String> pathSegments = new ArrayList<>(uri.getPathSegments());
					pathSegments.add(0, getFilesDir().getAbsolutePath());
					pathSegments.add(1, uri.getHost());
					// replace the filename with the lessonid.json
					final String lessonId = getQueryParameter("LessonID");
					if (!TextUtils.isEmpty(lessonId)) {
						pathSegments.remove(pathSegments.size() - 1);
						pathSegments.add(TextUtils.join(".", new String[]{ lessonId, "json" }));
					}
					filePath = ensureInside(getFilesDir(), TextUtils.join(File.separator, pathSegments));
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		// Null when SceneURL is empty or the path fails the containment check.
		return filePath;
	}

	private String getVoiceRecordDirectory() {
		return TextUtils.join(File.separator, new String[]{ getFilesDir().getAbsolutePath(), "voiceRecord" });
	}

	private String getSimulationPath() {
		String filePath = null;
		try {
			// Built from the service's data URI host and path only, so a later query rewrite by
			// setQueryParameter yields the same path in saveOffline.
			File baseDir = isStandalone() ? getCacheDir() : getFilesDir();
			ArrayList<String> pathSegments = new ArrayList<>(mUriData.getPathSegments());
			pathSegments.add(0, baseDir.getAbsolutePath());
			pathSegments.add(1, mUriData.getHost());
			filePath = ensureInside(baseDir, TextUtils.join(File.separator, pathSegments));
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return filePath;
	}

	private boolean isStandalone() {
		// Standalone means lessonType parses to exactly 2; a missing or non-numeric value counts
		// as not standalone.
		return getIntegerQueryParameter("lessonType", 0) == 2;
	}

	private static String ensureInside(File baseDir, String filePath) throws IOException {
		// Both paths are canonicalised so ".." segments and symlinks are resolved before
		// comparing. The trailing separator rejects the base directory itself and sibling names
		// that merely share its prefix. The original, uncanonicalised string is what gets
		// returned.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = new File(filePath).getCanonicalPath();
		if (!targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Path outside of " + basePath + ": " + filePath);
		}
		return filePath;
	}

	private String validatePrototypeURL(String validationURL) {
		if (!TextUtils.isEmpty(validationURL)) {
			// The two rewrites run in order: "a_iOS.eop" first becomes "a_iOS.emp" and then
			// "a.emp".
			if (validationURL.endsWith(".eop")) {
				validationURL = validationURL.substring(0, validationURL.lastIndexOf(".eop")) + ".emp";
			}
			if (validationURL.endsWith("_iOS.emp")) {
				validationURL = validationURL.substring(0, validationURL.lastIndexOf("_iOS.emp")) + ".emp";
			}
		}
		return validationURL;
	}

	private void downloadFont400() {
		// Font URLs come from the flavour constants plus "en/400.ttf"; a file: URL is used in
		// place, others go under filesDir/host/segments.
		String localeFontEn400 = ConstantCommons.getLOCALE_FONT_URL() + "en/400.ttf";
		final String cacheFullPath;
		final Uri uri = Uri.parse(localeFontEn400);

		if (TextUtils.equals("file", uri.getScheme())) {
			cacheFullPath = uri.getPath();
		}
		else {
			ArrayList<String> pathSegments = new ArrayList<>(uri.getPathSegments());
			pathSegments.add(0, getFilesDir().getAbsolutePath());
			pathSegments.add(1, uri.getHost());
			cacheFullPath = TextUtils.join(File.separator, pathSegments);
		}

		mDownloadFont400Task = new DownloadAsyncTask(this);
		mDownloadFont400Task.addListener(this);
		// The service is passed as a third task parameter here and in the other font and picture
		// downloads, but not in the prototype, scene or simulation downloads.
		mDownloadFont400Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri, cacheFullPath, this);
	}

	private void downloadFont500() {
		// Same layout as the 400-weight font, for "en/500.ttf".
		String localeFontEn500 = ConstantCommons.getLOCALE_FONT_URL() + "en/500.ttf";
		final String cacheFullPath;
		final Uri uri = Uri.parse(localeFontEn500);

		if (TextUtils.equals("file", uri.getScheme())) {
			cacheFullPath = uri.getPath();
		}
		else {
			ArrayList<String> pathSegments = new ArrayList<>(uri.getPathSegments());
			pathSegments.add(0, getFilesDir().getAbsolutePath());
			pathSegments.add(1, uri.getHost());
			cacheFullPath = TextUtils.join(File.separator, pathSegments);
		}

		mDownloadFont500Task = new DownloadAsyncTask(this);
		mDownloadFont500Task.addListener(this);
		mDownloadFont500Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri, cacheFullPath, this);
	}

	private String downloadPic(String picUrl) {
		// Returns the planned local path right away, before the download finishes, and that path
		// is stored in the saved record. It returns null for an empty URL or a path outside
		// filesDir.
		if (TextUtils.isEmpty(picUrl))
			return null;
		final String cacheFullPath;
		final Uri uri = Uri.parse(picUrl);

		if (TextUtils.equals("file", uri.getScheme())) {
			cacheFullPath = uri.getPath();
		}
		else {
			ArrayList<String> pathSegments = new ArrayList<>(uri.getPathSegments());
			pathSegments.add(0, getFilesDir().getAbsolutePath());
			pathSegments.add(1, uri.getHost());
			try {
				cacheFullPath = ensureInside(getFilesDir(), TextUtils.join(File.separator, pathSegments));
			} catch (IOException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				return null;
			}
		}

		mDownloadPicTask = new DownloadAsyncTask(this);
		mDownloadPicTask.addListener(this);
		mDownloadPicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri, cacheFullPath, this);

		return cacheFullPath;
	}

	/**
	 * Reads the lesson and, if it lists prototypes, asks the lesson asset version API for current
	 * URLs before downloading. With no prototypes, the prototype share is marked complete instead.
	 */
	private void downloadAssets(String lessonFilename) {
		LessonWrapper lesson = new LessonWrapper();
		try {
			lesson.ReadLesson(lessonFilename);

			// prototypes
			if (lesson.getPrototypeNames().length() > 0) {
				// A fresh task replaces any earlier prototype task field; it is executed only
				// later, in onAssetVersionCallCompleted.
				mDownloadPrototypeTask = new DownloadAsyncTask(DownloadOfflineService.this);
				mDownloadPrototypeTask.addListener(DownloadOfflineService.this);
				// remote assets url list
				ApiCallInterface aci = ServiceGenerator.createService(ApiCallInterface.class);
				AdminMaintainLessonAssetVersion alAssetVer = new AdminMaintainLessonAssetVersion();
				alAssetVer.Process = "GETCURRENTVERSION";
				alAssetVer.LessonId = getIntegerQueryParameter("LessonID", -1);
				final int HOST = 9;
				alAssetVer.PlatformId = HOST;
				// The request body asks for the current version for this lesson and platform. Both
				// a response (successful or not) and a network failure continue to
				// onAssetVersionCallCompleted.
				aci.getLessonAssetVersion(alAssetVer).enqueue(new Callback<List<LessonAssetVersionData>>() {
					@Override
					public void onResponse(Call<List<LessonAssetVersionData>> call, Response<List<LessonAssetVersionData>> response) {
						if (response.isSuccessful()) {
							try {
								List<String> list = new ArrayList<>();
								if (response.body() != null) {
									for (LessonAssetVersionData data: response.body()) {
										list.add(data.URL);
									}
								}
								// An empty answer keeps the lesson's own prototypes, as a failed call does.
								if (!list.isEmpty()) {
									// The server's URL list replaces the lesson's prototype names
									// and is written to the same file the follow-up call reads.
									lesson.updatePrototypeNames(list);
									lesson.WriteLesson(lessonFilename);
								}
							} catch (Exception e) {
								Crashlytics.logException(e);
								e.printStackTrace();
							}
						}
						onAssetVersionCallCompleted(lessonFilename);
					}

					@Override
					public void onFailure(Call<List<LessonAssetVersionData>> call, Throwable t) {
						onAssetVersionCallCompleted(lessonFilename);
					}
				});
			}
			else {
				Log.d(LOGTAG, "downloadAssets - No prototype to download.");
				mDownloadPrototypeProgress = 100;
				updateProgress();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
			CommonHelper.makeToast(getApplicationContext(), R.string.label_lesson_file_error);
			//3.5/3 ended here
			stopSelf();
		}
	}

	/**
	 * Downloads only the first prototype entry. An entry may be a JSON object with a "url" field.
	 * If it is not, the JSON parse throws and url keeps the validated plain string.
	 */
	void onAssetVersionCallCompleted(String lessonFilename) {
		LessonWrapper lesson = new LessonWrapper();
		try {
			lesson.ReadLesson(lessonFilename);
			JSONArray prototypeNames = lesson.getPrototypeNames();
			if (prototypeNames.length() > 0) {
				// get the asset
				String url = null;

				try {
					url = validatePrototypeURL(prototypeNames.getString(0));
					JSONObject jsonObj = new JSONObject(url);
					url = jsonObj.getString("url");
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				}

				Uri uri = Uri.parse(url);
				// A URL without a scheme is treated as a local path. File URIs are joined from
				// their own segments, with no base directory and no containment check.
				if (uri.getScheme() == null) { // if null then local file
					uri = Uri.fromFile(new File(url));
				}
				ArrayList<String> pathSegments = new ArrayList<>(uri.getPathSegments());
				if (!TextUtils.equals("file", uri.getScheme())) {
					pathSegments.add(0, getCacheDir().getAbsolutePath());
					pathSegments.add(1, uri.getHost());
				}
				String targetPath = TextUtils.join(File.separator, pathSegments);
				if (!TextUtils.equals("file", uri.getScheme())) {
					targetPath = ensureInside(getCacheDir(), targetPath);
				}
				// Any failure before this line, including ensureInside, is only logged, so the
				// prototype task never runs and its progress stays at its last value.
				mDownloadPrototypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri, targetPath);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels every job still referenced; completed jobs were already set to null in
		// onTaskCompleted.
		if (mDownloadLessonTask != null) {
			mDownloadLessonTask.cancel(true);
			mDownloadLessonTask = null;
		}
		if (mDownloadPrototypeTask != null) {
			mDownloadPrototypeTask.cancel(true);
			mDownloadPrototypeTask = null;
		}
		if (mDownloadSimulationTask != null) {
			mDownloadSimulationTask.cancel(true);
			mDownloadSimulationTask = null;
		}
		if (mDownloadFont400Task != null) {
			mDownloadFont400Task.cancel(true);
			mDownloadFont400Task = null;
		}
		if (mDownloadFont500Task != null) {
			mDownloadFont500Task.cancel(true);
			mDownloadFont500Task = null;
		}
		if (mDownloadPicTask != null) {
			mDownloadPicTask.cancel(true);
			mDownloadPicTask = null;
		}

		// Only support tasks that have not reached 100f are cancelled.
		mDownloadLessonSupportFilesTasks.forEach((key, value) -> {
			if (value != 100f) {
				key.cancel(true);
			}
		});

		mDownloadLessonSupportFilesTasks.clear();
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null; // required to implement however for now blank
	}

	private void startForeground() {
		Intent notificationIntent = new Intent();
		PendingIntent pendingIntent =
				PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// On Android O and later the channel ID is given to the builder; older versions set it on
		// the builder and also post the notification directly through NotificationManager under
		// the same ID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification notification = new NotificationCompat.Builder(this,"CtrlWorks_Foreground_Service")
					.setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(getString(io.agora.rtc.R.string.app_name))
					.setContentText("Downloading lesson in background")
					.setContentIntent(pendingIntent)
					.build();
			startForeground(NOTI_ID, notification);
		} else {
			Notification notification = new NotificationCompat.Builder(this)
					.setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(getString(io.agora.rtc.R.string.app_name))
					.setContentText("Downloading lesson in background")
					.setContentIntent(pendingIntent)
					.setChannelId("CtrlWorks_Foreground_Service")
					.build();
			startForeground(NOTI_ID, notification);
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTI_ID, notification);
		}
	}

}
