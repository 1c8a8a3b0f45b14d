/*
 * Reads and writes a named saved-game snapshot through Google Play Games, using the Google API
 * client held by the login library. Read and sign-in results go to a static NwUtilityLibDelegate.
 * initCloud() must set the app activity and delegate before onCreate() builds the Google client
 * and before any callback is expected. readData() opens the snapshot on a background task and
 * hands its bytes or an error to the delegate. WriteFile() opens it on a task, then writes from a
 * separate thread through processSnapshotOpenResult(), which resolves conflicts by keeping the
 * newer snapshot and retrying a bounded number of times.
 */
package com.norvitra.nwutilitylib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.norvitra.Utils.NwUtilityLibConstants;
import com.norvitra.Utils.NwUtilityLibError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwloginlib.NwLoginLibDelegate;

import java.io.IOException;
import java.util.Calendar;

public class NwGoogleCloud extends Activity implements NwLoginLibDelegate {

    // request code used to identify sign in destination
    private static final int RC_REQUEST_SIGN_IN = 9001;

    // Max number of retries for snapshot resolution
    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    // Log Tag
    private static final String TAG = "NwUtilityLib: GoogleCloud";

    /**
     * Both fields are static and set only by initCloud(). onCreate() passes mAppActivity to the
     * login library, and every callback path checks mUtilityDelegate for null.
     */
    private static Activity mAppActivity;
    static NwUtilityLibDelegate mUtilityDelegate;

    // Singleton instance
    private static NwGoogleCloud sharedInstance;

    /**
     * Call this before onCreate() and before any read or sign-in; otherwise onCreate() passes a
     * null activity and results go only to the log.
     */
    public static void initCloud(Activity appActivity, NwUtilityLibDelegate delegate)
    {
        mAppActivity = appActivity;
        mUtilityDelegate = delegate;
    }

    // Singleton accessor
    public static NwGoogleCloud sharedInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new NwGoogleCloud();
        }

        return  sharedInstance;
    }

    public boolean isLoggedInToGoogle()
    {
        // Asks the login library; this class keeps no login state of its own.
        return NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
    }

    public void readData(final String filename)
    {
        // Without a client the method returns silently, with no delegate callback.
        if(getApiClient() == null)
        {
            Log.e(TAG, "readData: null google api client");
            return;
        }

        new AsyncTask<Void, Void, Integer>()
        {
            @Override
            protected Integer doInBackground(Void... voids)
            {
                Log.i(TAG, "Opening snapshot " + filename);
                // Passing true to open() creates the snapshot when it does not exist yet. await()
                // blocks this background thread until the result arrives.
                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(getApiClient(), filename, true).await();
                int status = result.getStatus().getStatusCode();

                // 0: status OK
                if(status == 0)
                {
                    Snapshot snapshot = result.getSnapshot();
                    byte[] data = null;
                    NwUtilityLibError readError = null;
                    // If readFully() throws, data stays null and readError carries the message.
                    // The finally block discards and closes the snapshot in both cases, since
                    // nothing in it was changed.
                    try {
                        data = snapshot.getSnapshotContents().readFully();
                    }
                    catch (IOException e) {
                        Log.e(TAG, "readData: could not read snapshot contents", e);
                        readError = new NwUtilityLibError("Reading data failed: " + e.getMessage(), NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_UNKNOWN_ERROR);
                    }
                    finally {
                        Games.Snapshots.discardAndClose(getApiClient(), snapshot);
                    }

                    if(mUtilityDelegate == null)
                    {
                        Log.e(TAG, "delegate is null. You will not receive any callback");
                    }
                    else
                    {
                        // This callback runs on the AsyncTask worker thread, not on the main
                        // thread.
                        mUtilityDelegate.ReadDataFromCloudCallback(data, readError);
                    }
                }
                else
                {
                    Log.e(TAG, "Error while loading: " + status);
                    if(mUtilityDelegate == null)
                    {
                        Log.e(TAG, "delegate is null. You will not receive any callback");
                    }
                    else
                    {
                        // The error text embeds the raw status code; for example, a status of 4000
                        // yields "Reading data returned with code 4000".
                        NwUtilityLibError error = new NwUtilityLibError("Reading data returned with code " + status, NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_UNKNOWN_ERROR);
                        mUtilityDelegate.ReadDataFromCloudCallback(null, error);
                    }
                }

                // The status is returned so that onPostExecute can log it on the main thread.
                return status;
            }

            @Override
            protected void onPostExecute(Integer status)
            {
                Log.i(TAG, "Snapshot loaded: " + status);

                // Only these three codes get an extra log line; the delegate was already told the
                // outcome in doInBackground.
                if (status == 4000) {
                    Log.i(TAG, "Error: Snapshot not found");
                }
                else if (status == 4002) {
                    Log.i(TAG, "Error: Snapshot contents unavailable");
                }
                else if (status == 4005) {
                    Log.i(TAG, "Error: Snapshot folder unavailable");
                }

                publishProgress();
            }
        }.execute();
    }

    public void WriteFile(final String filename, final byte[] data)
    {
        if(getApiClient() == null)
        {
            Log.e(TAG, "WriteFile: null google api client. File will not be written");
            return;
        }

        // The open runs on the AsyncTask worker thread, and its result comes back to onPostExecute
        // on the main thread.
        new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>()
        {
            @Override
            protected Snapshots.OpenSnapshotResult doInBackground(Void... voids)
            {
                Snapshots.OpenSnapshotResult snapshotOpen = Games.Snapshots.open(getApiClient(), filename, true).await();

                return snapshotOpen;
            }

            @Override
            protected void onPostExecute(final Snapshots.OpenSnapshotResult result)
            {
                // processSnapshotOpenResult() can block on resolveConflict().await(), so it runs
                // on a fresh thread instead of the main thread; the write itself also happens
                // there.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Starts the retry count at zero; the same data array is carried unchanged
                        // through every retry.
                        processSnapshotOpenResult(result, 0, data);
                    }
                }).start();
            }
        }.execute();
    }

    /**
     * Writes data into the opened snapshot for status 0 or 4002, or resolves a 4004 conflict and
     * processes the resolved result recursively; any other status is only logged. No branch
     * reports a result to the delegate.
     */
    void processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount, byte[] data)
    {
        if(result == null)
        {
            Log.e(TAG, "processSnapshotOpenResult: null result");
            return;
        }

        // The count is incremented before the check. Starting from 0, the first call makes it 1;
        // the checks 1 < 3 and 2 < 3 recurse, while 3 < 3 stops. So at most three resolveConflict
        // calls happen, and the third result is never processed.
        retryCount++;
        int status = result.getStatus().getStatusCode();
        Log.i(TAG, "Save Result status: " + status);

        // 0: status OK
        if (status == 0)
        {
            writeSnapshot(result.getSnapshot(), data);
        }
        // 4002: snapshot contents unavailable
        else if (status == 4002)
        {
            writeSnapshot(result.getSnapshot(), data);
        }
        // 4004: snapshot conflict
        else if (status == 4004)
        {
            // Each null check below ends the attempt without writing or retrying.
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            if(conflictSnapshot == null)
            {
                Log.i(TAG, "processSnapshotOpenResult: null conflicting snapshot");
                return;
            }

            // These metadata checks guard the timestamp comparison below. That comparison uses >=,
            // so a tie keeps the snapshot from the result; for example, timestamps 1000 and 1000
            // pick snapshot, not conflictSnapshot.
            if(snapshot.getMetadata() == null)
            {
                Log.i(TAG, "processSnapshotOpenResult: null snapshot metadata.");
                return;
            }

            if(conflictSnapshot.getMetadata() == null)
            {
                Log.i(TAG, "processSnapshotOpenResult: null conflicting snapshot metadata.");
                return;
            }

            // resolve with the most recently modified snapshot
            Snapshot resolvedSnapshot = snapshot.getMetadata().getLastModifiedTimestamp()
                    >= conflictSnapshot.getMetadata().getLastModifiedTimestamp()
                    ? snapshot : conflictSnapshot;

            if(getApiClient() == null)
            {
                Log.e(TAG, "processSnapshotOpenResult: Null google api client;");
                return;
            }

            if(result.getConflictId() == null)
            {
                Log.e(TAG, "processSnapshotOpenResult: null conflict id");
                return;
            }

            // This call blocks until Play Games answers. Its result is fed back through this
            // method, so a fresh conflict is handled the same way and a successful open is
            // written.
            Snapshots.OpenSnapshotResult openResult = Games.Snapshots.resolveConflict(getApiClient(),
                                                                                      result.getConflictId(),
                                                                                      resolvedSnapshot).await();

            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES)
            {
                // Recursively attempt again
                processSnapshotOpenResult(openResult, retryCount, data);
            }
            else
            {
                // Failed, log error
                Log.e(TAG, "Could not resolve snapshot conflicts");
            }
        }
    }

    /**
     * Only non-empty data is written: a null or zero-length array stops here before the snapshot
     * contents are touched.
     */
    private void writeSnapshot(Snapshot snapshot, byte[] data) {
        if(snapshot == null)
        {
            Log.e(TAG, "writeSnapshot: null snapshot; writing stopped");
            return;
        }

        if(data == null || data.length <= 0)
        {
            Log.e(TAG, "writeSnapshot: null data; writing stopped");
            return;
        }

        // The description records the device's current time, so each commit changes the metadata
        // as well as the contents.
        try {

            // Create the change operation
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                    .build();

            Log.d(TAG, snapshot.toString());

            // writeBytes replaces the contents before commitAndClose sends both contents and
            // metadata. An IllegalStateException or NullPointerException from either call is only
            // printed.
            snapshot.getSnapshotContents().writeBytes(data);
            // Commit the operation
            Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }


    // ===========================================
    // GOOGLE API CLIENT
    // ===========================================

    public GoogleApiClient getApiClient()
    {
        // The client is read from the login library on every call rather than cached, so each null
        // check here reflects the login library's current client.
        return NwLoginLib.getGoogleApiClient();
    }


    // ===========================================
    // ACTIVITY CALLBACKS
    // ===========================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the Google client inside the login library for the activity stored by
        // initCloud(), not for this activity.
        NwLoginLib.sharedInstance().onCreateGoogleClient(mAppActivity, true);
    }

    // ===========================================
    // SIGN IN LOGIC
    // ===========================================

    public void signIn()
    {
        // Registers this object as the login delegate, so the outcome arrives in
        // nwLogInFinishedCallback() below.
        NwLoginLib.sharedInstance().requestLoginForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE, this, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Forwards every request code and result to the login library without filtering.
        NwLoginLib.sharedInstance().onActivityResult(requestCode, resultCode, intent);
    }


    // ===========================================
    // NwLoginLibDelegate CALLBACKS
    // ===========================================

    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type type, boolean logInSuccessful)
    {
        // The type argument is ignored. A failed login sends a server-failure error, a successful
        // one sends null as the error, and without a delegate the outcome is only logged.
        if(mUtilityDelegate != null)
        {
            if(!logInSuccessful)
            {
                NwUtilityLibError error = new NwUtilityLibError("Sign in failed with code " + logInSuccessful,
                                                                NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST);

                mUtilityDelegate.SignInToGoogleCallback(error);
            }
            else
            {
                mUtilityDelegate.SignInToGoogleCallback(null);
            }
        }
        else
        {
            Log.e(TAG, "utilityLib delegate is not set");
        }
    }

}
