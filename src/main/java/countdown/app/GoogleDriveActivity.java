/*
 * Backs up the app's SQLite database and the photos in the public Pictures/CountDown folder to a
 * Drive folder named CountdownBackup, or restores them from it, depending on a boolean extra read
 * in onCreate. Before any Drive call, getResultsFromApi checks Play Services, then a chosen
 * account, then the network. Each missing precondition starts a dialog or picker whose result
 * comes back through onActivityResult and re-enters getResultsFromApi. Once all hold,
 * BackupRestoreAsyncTask runs the Drive work off the UI thread, sharing the activity's isBackup
 * flag and mProgress dialog. A finished run ends in onPostExecute with a toast and finish, while
 * recoverable auth and Play Services errors cancel the task so onCancelled can prompt the user
 * instead.
 */
package countdown.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import countdown.app.database.DataBaseHelper;
import countdown.app.fragments.FragmentDrawer;
import countdown.app.utils.CountDownUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Google Drive Interface for Backup and Restore Data
 */
public class GoogleDriveActivity extends Activity {

    /**
     * Built once in onCreate with the Drive file scope and exponential back-off. Its selected
     * account name, set from saved preferences or the picker, decides whether getResultsFromApi
     * can go on to the network check.
     */
    GoogleAccountCredential mCredential;
    /**
     * Created in onPreExecute and dismissed by whichever of onPostExecute or onCancelled runs for
     * that task.
     */
    ProgressDialog mProgress;

    /**
     * True means backup and false means restore. It is read once from the launching intent and
     * then consulted by the task in each of its phases.
     */
    private boolean isBackup = false;

    /**
     * Request codes that onActivityResult switches on to tell which prompt is returning.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;

    /**
     * Restore picks the folder by this name case-insensitively, and backup deletes the last match
     * after creating a new one.
     */
    private static final String BACKUP_FOLDERNAME = "CountdownBackup";
    /**
     * Restore treats only a Drive file with exactly this name as the database. Every other file in
     * the folder is written to the pictures folder.
     */
    private static final String BACKUP_DBNAME = "event_countdown.db";

    /**
     * Key in this activity's own private preferences, separate from the default preferences the
     * root URL is read from.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * DRIVE_FILE limits the credential to files the app itself creates or opens, so folder
     * listings only see what this app made.
     */
    private static final String[] SCOPES = {DriveScopes.DRIVE_FILE};

    /**
     * The Drive root URL, a string in the app's default preferences read when the client is built;
     * unset means the client library's own (Drive.DEFAULT_ROOT_URL). Runs point it at the
     * replacement server in stubs/ (countdown.drive.DriveServer), e.g. "http://127.0.0.1:8080/".
     */
    static final String PREF_DRIVE_ROOT_URL = "drive_root_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is the only UI until the task shows its progress dialog.
        setContentView(R.layout.activity_google_drive);

        // Initialize credentials
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // Without extras no task starts and the activity just shows its layout. A missing
        // "SelectedAction" key reads as false, which means restore.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            isBackup = extras.getBoolean("SelectedAction");

            if (mCredential != null) {
                getResultsFromApi();
            }
        }
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    private void getResultsFromApi() {
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!isDeviceOnline()) {
            // Being offline is only logged. The activity stays open with no dialog, and nothing
            // retries.
            CountDownUtils.v("No network connection available.");
        } else {
            CountDownUtils.v("Selected Account Name : " + mCredential.getSelectedAccountName());
            // A new task is made on each pass, since an AsyncTask instance can be executed only
            // once.
            new BackupRestoreAsyncTask(mCredential).execute();
        }
    }

    /**
     * Attempts to set the account used with the API credentials. If an account
     * name was previously saved it will use that one; otherwise an account
     * picker dialog will be shown to the user.
     */
    private void chooseAccount() {

        // getPreferences is scoped to this activity, so the name saved by onActivityResult is
        // found here on later launches and the picker appears only the first time.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        String accountName = settings.getString(PREF_ACCOUNT_NAME, null);

        if (accountName != null) {
            mCredential.setSelectedAccountName(accountName);
            // Re-entering now passes the account check and moves on to the network check.
            getResultsFromApi();
        } else {
            // Start a dialog from which the user can choose an account
            startActivityForResult(
                    mCredential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER);
        }
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode  code indicating the result of the incoming
     *                    activity result.
     * @param data        Intent (containing result data) returned by incoming
     *                    activity result.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that comes back cancelled or failed falls through without retrying, leaving
        // the activity open.
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != RESULT_OK) {
                    CountDownUtils.v("This app requires Google Play Services. Please install " +
                            "Google Play Services on your device and relaunch this app.");
                } else {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A picker result without an account name is ignored, the same as a cancelled
                // picker.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        // The name is stored before retrying, so chooseAccount reuses this account
                        // on later launches.
                        editor.apply();
                        // Setting the name on the credential is what lets the retried
                        // getResultsFromApi get past the account check.
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // This result follows the consent screen started by onCancelled. A granted consent
                // reruns the whole backup or restore from the start.
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to
     * date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // Errors the user cannot resolve get no dialog, so the flow simply stops there.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }


    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's outcome arrives in onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES,
        // which retries on RESULT_OK. This method is also reached from onCancelled when the task
        // failed on Play Services.
        Dialog dialog = apiAvailability.getErrorDialog(
                GoogleDriveActivity.this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /*
    Backup data
     */
    private boolean getBackup(Drive mService) {
        // Creates a new folder on every call, even when one already exists, and doInBackground
        // deletes the old folder afterwards. Returns true only once the database upload succeeds.
        // An IOException after the folder is made returns false and leaves a partial folder on
        // Drive. Since UserRecoverableAuthIOException is an IOException, auth errors here are also
        // caught and returned as false instead of reaching onCancelled.
        try {
            File fileMetadata = new File();
            fileMetadata.setName(BACKUP_FOLDERNAME);
            fileMetadata.setMimeType("application/vnd.google-apps.folder");

            // setFields("id") asks Drive to return only the id, which is all the uploads below
            // need as their parent.
            File file = mService.files().create(fileMetadata)
                    .setFields("id")
                    .execute();

            if (file != null) {

                CountDownUtils.v("Folder Id : " + file.getId());

                if (file.getId() != null) {

                    // Each entry of the CountDown pictures folder is uploaded as image/jpeg under
                    // its own name. A missing folder or a null listing skips straight to the
                    // database upload.
                    java.io.File f = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CountDown");
                    if (f.isDirectory()) {
                        java.io.File[] listFile = f.listFiles();
                        if (listFile != null) {
                            for (int i = 0; i < listFile.length; i++) {
                                String filePath = listFile[i].getAbsolutePath();
                                java.io.File filePathName = new java.io.File(filePath);
                                FileContent mediaContent = new FileContent("image/jpeg", filePathName);
                                File fileMetadata2 = new File();
                                fileMetadata2.setName(filePathName.getName());
                                fileMetadata2.setParents(Collections.singletonList(file.getId()));
                                fileMetadata2.setMimeType("image/jpeg");
                                File uploadFile = mService.files().create(fileMetadata2, mediaContent)
                                        .execute();
                                CountDownUtils.v("File ID: " + uploadFile.getId());
                            }
                        }
                    }

                    DataBaseHelper dbHelper = CountDownUtils.getDataBaseHelper();
                    // Uploads the live database file under the helper's database name. Restore
                    // recognises it only if that name equals BACKUP_DBNAME.
                    String filePath = getApplicationContext().getDatabasePath(dbHelper.getDatabaseName()).getPath();
                    java.io.File filePathName = new java.io.File(filePath);
                    FileContent mediaContent = new FileContent("application/x-sqlite3", filePathName);
                    File fileMetadata2 = new File();
                    fileMetadata2.setName(filePathName.getName());
                    fileMetadata2.setParents(Collections.singletonList(file.getId()));
                    fileMetadata2.setMimeType("application/x-sqlite3");
                    File uploadFile = mService.files().create(fileMetadata2, mediaContent)
                            .execute();
                    CountDownUtils.v("DB ID: " + uploadFile.getId());
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            CountDownUtils.v("Backup Exception : " + e.getMessage());
            return false;
        }
    }

    /*
    Restore data
     */
    private boolean getDriveContents(Drive mService) throws UserRecoverableAuthIOException {

        String folderId = null;

        List<File> result = new ArrayList<File>();
        try {

            FileList q = null;
            String pageToken = null;
            // The do-while sends its first request with a null page token and stops once Drive
            // returns no next-page token.
            do {
                Drive.Files.List listRequest = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder'")
                        .setPageToken(pageToken);
                q = listRequest.execute();
                for (File file : q.getFiles()) {
                    // Across all pages, the last folder whose name matches case-insensitively
                    // wins.
                    if (file.getName().equalsIgnoreCase(BACKUP_FOLDERNAME)) {
                        CountDownUtils.v("Folder Name : " + file.getName() + "\nFolder Id : " + file.getId());
                        folderId = file.getId();
                    }
                }
                pageToken = q.getNextPageToken();
            } while (pageToken != null);

            // With no backup folder there is nothing to restore, and the method still returns
            // true.
            if (folderId != null) {
                Drive.Files.List request = mService.files().list();

                // trashed=false keeps files already in the trash out of the restore.
                request.setQ("'" + folderId + "' in parents" + " and trashed=false");
                do {
                    FileList files = request.execute();
                    result.addAll(files.getFiles());
                    // The last page returns a null token, and setting it ends the loop.
                    request.setPageToken(files.getNextPageToken());
                } while (request.getPageToken() != null);

                for (File fileInfo : result) {

                    if (fileInfo != null) {
                        CountDownUtils.v("File Name : " + fileInfo.getName());

                        if (fileInfo.getName().equals(BACKUP_DBNAME)) {
                            try {
                                DataBaseHelper dbHelper = CountDownUtils.getDataBaseHelper();
                                // With no helper, the database entry is skipped without an error.
                                if (dbHelper != null) {
                                    // Overwrites the database file named BACKUP_DBNAME in place.
                                    // FileOutputStream truncates it before the download starts.
                                    String filePath = this.getDatabasePath(BACKUP_DBNAME).getPath();
                                    CountDownUtils.v("Downloaded File : " + filePath);
                                    java.io.File file = new java.io.File(filePath);
                                    try (OutputStream outputStream = new FileOutputStream(file)) {
                                        Drive.Files.Get get = mService.files().get(fileInfo.getId());
                                        MediaHttpDownloader downloader = get.getMediaHttpDownloader();
                                        downloader.setProgressListener(new CustomProgressListener());
                                        // Streams the file body into the open stream, and
                                        // try-with-resources closes it even when the download
                                        // fails.
                                        get.executeMediaAndDownloadTo(outputStream);
                                    }
                                }
                            } catch (FileNotFoundException fnfe) {
                                // A FileNotFoundException is logged and the loop goes on to the
                                // next file. Any other IOException, including an auth error during
                                // a download, ends the restore with false.
                                fnfe.printStackTrace();
                                CountDownUtils.v("FileNotFoundException : " + fnfe.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                CountDownUtils.v("Exception : " + e.getMessage());
                                return false;
                            }
                        } else {
                            try {
                                java.io.File file = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CountDown");
                                String filePath = file.getAbsolutePath() + "/" + fileInfo.getName();
                                String baseDir = file.getCanonicalPath() + java.io.File.separator;
                                // Canonical paths resolve "..", so a Drive file named like
                                // "../x.jpg" would land outside Pictures/CountDown and is skipped.
                                // The trailing separator on baseDir stops a sibling such as
                                // "CountDownOld/x" from passing the prefix test.
                                if (!new java.io.File(filePath).getCanonicalPath().startsWith(baseDir)) {
                                    CountDownUtils.v("Skipped File : " + fileInfo.getName());
                                    continue;
                                }
                                CountDownUtils.v("Downloaded File : " + filePath);
                                // Opening fails with FileNotFoundException when the CountDown
                                // folder is absent. That is logged below without stopping the
                                // loop.
                                try (OutputStream outputStream = new FileOutputStream(filePath)) {
                                    Drive.Files.Get get = mService.files().get(fileInfo.getId());
                                    MediaHttpDownloader downloader = get.getMediaHttpDownloader();
                                    downloader.setProgressListener(new CustomProgressListener());
                                    get.executeMediaAndDownloadTo(outputStream);
                                }
                            } catch (FileNotFoundException fnfe) {
                                fnfe.printStackTrace();
                                CountDownUtils.v("FileNotFoundException : " + fnfe.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                CountDownUtils.v("Exception : " + e.getMessage());
                                return false;
                            }
                        }
                    }
                }
            }
            // Returns true even if some files were skipped or could not be opened.
            return true;
        } catch (UserRecoverableAuthIOException e) {
            // Passed on, so the task asks for consent as backup does.
            throw e;
        } catch (IOException e) {
            CountDownUtils.v("An error occurred: " + e);
            return false;
        }
    }


    /**
     * Logs download progress for each file. States other than in progress and complete are
     * ignored.
     */
    class CustomProgressListener implements MediaHttpDownloaderProgressListener {
        public void progressChanged(MediaHttpDownloader downloader) {

            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:
                    CountDownUtils.v("Download : " + downloader.getProgress());
                    break;
                case MEDIA_COMPLETE:
                    CountDownUtils.v("Download is complete!");
            }
        }
    }

    private class BackupRestoreAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Built in the constructor, which runs on the UI thread, and used only from
         * doInBackground.
         */
        private com.google.api.services.drive.Drive mService = null;
        /**
         * Set just before cancel(true), so onCancelled can tell which prompt, if any, to show.
         */
        private Exception mLastError = null;

        public BackupRestoreAsyncTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The credential supplies an OAuth token for each request, using the account chosen
            // earlier.
            mService = new com.google.api.services.drive.Drive.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(PreferenceManager.getDefaultSharedPreferences(GoogleDriveActivity.this)
                            .getString(PREF_DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL))
                    .build();
        }

        /**
         * Runs on the UI thread before doInBackground, choosing the dialog message by isBackup.
         */
        protected void onPreExecute() {
            if (isBackup) {
                mProgress = new ProgressDialog(GoogleDriveActivity.this);
                mProgress.setMessage(getString(R.string.backup_message));
            } else {
                mProgress = new ProgressDialog(GoogleDriveActivity.this);
                mProgress.setMessage(getString(R.string.restore_message));
            }
            mProgress.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (isBackup) {

                String folderId = null;
                try {

                    FileList q = null;
                    String pageToken = null;
                    // This is the same folder search as restore uses. Only the last
                    // case-insensitive match is deleted after backup, and other matching folders
                    // stay.
                    do {
                        Drive.Files.List listRequest = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder'")
                                .setPageToken(pageToken);
                        q = listRequest.execute();
                        for (File file : q.getFiles()) {
                            if (file.getName().equalsIgnoreCase(BACKUP_FOLDERNAME)) {
                                CountDownUtils.v("Folder Name : " + file.getName() + "\nFolder Id : " + file.getId());
                                folderId = file.getId();
                            }
                        }
                        pageToken = q.getNextPageToken();
                    } while (pageToken != null);

                    // For example, with an existing folder "A", a new folder "B" is filled first
                    // and "A" is deleted only if that succeeds.
                    if (folderId != null) {
                        // The previous backup folder is removed only after getBackup has made a
                        // complete fresh one, so a failed backup keeps it.
                        if (!getBackup(mService)) {
                            return false;
                        }
                        // Deleting the folder also removes its files. An exception here cancels
                        // the task even though the new backup already exists.
                        mService.files().delete(folderId).execute();
                        return true;
                    } else {
                        // On a first backup there is no old folder to remove.
                        return getBackup(mService);
                    }

                } catch (Exception e) {
                    // Errors inside getBackup never arrive here, since it catches its own
                    // IOExceptions. Only failures of the folder listing or the delete reach this
                    // catch.
                    CountDownUtils.v("Exception : " + e);
                    mLastError = e;
                    // Cancelling makes onCancelled run instead of onPostExecute, so recoverable
                    // auth and Play Services errors can be handled there. Restore cancels only
                    // for a recoverable auth error.
                    cancel(true);
                    return false;
                }
            } else {
                try {
                    // Errors other than a recoverable auth error come back as false from
                    // getDriveContents, so they end in onPostExecute with the failure toast.
                    return getDriveContents(mService);
                } catch (UserRecoverableAuthIOException e) {
                    mLastError = e;
                    cancel(true);
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean output) {
            // onPostExecute runs only when the task was not cancelled, so it always closes the
            // activity through finish, whatever the result.
            mProgress.dismiss();
            if (isBackup) {
                if (output)
                    Toast.makeText(GoogleDriveActivity.this, "Backup Successfully", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(GoogleDriveActivity.this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
            } else {
                if (output) {
                    Toast.makeText(getApplicationContext(), "Restore Successfully", Toast.LENGTH_LONG).show();
                    // The restored database and photos are loaded again, and the main screen and
                    // the drawer refresh as after the sort switch.
                    CountDownUtils.loadData(getApplicationContext());
                    MainActivity.isUpdateRequired = true;
                    FragmentDrawer.updateDrawer();
                } else
                    Toast.makeText(GoogleDriveActivity.this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
            }
            finish();
        }

        @Override
        protected void onCancelled() {
            // The activity is not finished here, so after the consent screen onActivityResult can
            // rerun the task.
            mProgress.dismiss();
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            GoogleDriveActivity.REQUEST_AUTHORIZATION);
                } else {
                    // Other errors are only logged. The activity stays open with no toast.
                    CountDownUtils.v("The following error occurred:\n"
                            + mLastError.getMessage());
                }
            } else {
                // Reached when the task is cancelled with no error recorded.
                CountDownUtils.v("Request cancelled.");
            }
        }
    }
}
