/*
 * Pulls incremental changes from the server and writes them into BackupStore. startSync checks the
 * network and calls requestSync, which posts the six stored update markers with device headers.
 * JsonParseTask turns the response text into a JSONObject, and handleResult walks its sections.
 * Deletions are applied first, directly. Each non-empty table payload then goes through its own
 * BytesDecodeTask, whose decoded bytes are parsed into a JSON array and passed to the matching
 * BackupStore save method. A table's marker advances only when its own write succeeds, so a failed
 * table is requested again on the next sync.
 */
package com.teltezo.database;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teltezo.ApplicationPlayer;
import com.teltezo.helper.BytesDecodeTask;
import com.teltezo.helper.JsonParseTask;
import com.teltezo.manager.SortPreferences;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.SyncStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
	private SyncStatus syncStatus = new SyncStatus();
	/**
	 * Used for the network check, for BackupStore.newInstance and for reading the markers in
	 * getParams. requestSync's own context argument is used only for the queue and the string
	 * resource.
	 */
	private final Context context;

	public SyncManager(Context context) {
        // CONSTRUCTOR
        this.context = context;
    }

	/**
	 * Builds a new object on every call, unlike BackupStore.newInstance, so nothing is shared
	 * between SyncManager objects.
	 */
	public static SyncManager newInstance(Context context) {
		return new SyncManager(context);
	}

	public void startSync() {
        // With no network the method returns without a request, and no callback or log happens.
        if (AppUtils.isNetworkAvailable(context)) {
            requestSync(context, new SyncCallback() {

                @Override
                public void onSuccess(String json) {
                    try{
                        new JsonParseTask(json) {
                            @Override
                            protected void onPostExecute(JSONObject jsonObject) {
                                handleResult(jsonObject);
                            }

                            protected void handleResult(JSONObject jsonObject) {
                                super.onPostExecute(jsonObject);
                                try {
                                    // Every section is optional, but once its result key is
                                    // present the matching status key must be too. A missing
                                    // status key makes getString throw, which jumps to the catch
                                    // at the end and skips every later section of this response.
                                    // Deletions run first and synchronously, before any save task
                                    // is started.
                                    if(jsonObject.has("resultDeleteAll")){
                                        String json = jsonObject.getString("resultDeleteAll");
                                        final String statusValue = jsonObject.getString("status_update_delete");

                                        // An empty payload leaves both the table and its marker
                                        // unchanged.
                                        if (!TextUtils.isEmpty(json)) {
                                            try{
                                                // The delete payload is plain JSON text; the other
                                                // tables go through BytesDecodeTask first.
                                                JSONArray jsonArray = new JSONArray(json);
                                                BackupStore.newInstance(context).applyDeletions(jsonArray, statusValue);
                                            }catch(JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    } // end result delete

                                    if (jsonObject.has("resultAlbums")) {
                                        String json = jsonObject.getString("resultAlbums");
                                        final String statusValue = jsonObject.getString("status_update_albums");
                                        if (!TextUtils.isEmpty(json)) {
                                            // The decode runs as its own task, so the albums save
                                            // starts only after it finishes. Its order against the
                                            // other tables' saves is not set by this code.
                                            new BytesDecodeTask(json) {
                                                @Override
                                                protected void onPostExecute(byte[] bytes) {
                                                    handleBytes(bytes);
                                                }

                                                protected void handleBytes(byte[] bytes) {
                                                    super.onPostExecute(bytes);
                                                    // new String(bytes) uses the platform default
                                                    // charset, which is UTF-8 on Android.
                                                    String jsonStr = new String(bytes);
                                                    try{
                                                        JSONArray jsonArray = new JSONArray(jsonStr);
                                                        // newInstance reduces the context to its application
                                                        // context, so every table writes through the one
                                                        // shared store.
                                                        BackupStore.newInstance(context).saveAlbums(jsonArray, statusValue);
                                                    }catch(JSONException e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.execute();
                                            // ----- the end of albums
                                        }
                                    }

                                    // The music payload follows the album path and lands in
                                    // SongDetail through saveMusic.
                                    if(jsonObject.has("resultMusic")) {
                                        String json = jsonObject.getString("resultMusic");
                                        final String statusValue = jsonObject.getString("status_update_music");
                                        if (!TextUtils.isEmpty(json)) {
                                            // Only the music section wraps the task start in a
                                            // catch for any Exception, so a failure while starting
                                            // it is logged and the sections after it still run.
                                            try{
                                                new BytesDecodeTask(json) {
                                                    @Override
                                                    protected void onPostExecute(byte[] bytes) {
                                                        handleBytes(bytes);
                                                    }

                                                    protected void handleBytes(byte[] bytes) {
                                                        super.onPostExecute(bytes);
                                                        String jsonStr = new String(bytes);
                                                        try{
                                                            JSONArray jsonArray = new JSONArray(jsonStr);
                                                            BackupStore.newInstance(context).saveMusic(jsonArray, statusValue);
                                                        }catch(JSONException e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }.execute();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            // --------- the end of music
                                        }
                                    }

                                    if(jsonObject.has("resultProduction")) {
                                        String json = jsonObject.getString("resultProduction");
                                        final String statusValue = jsonObject.getString("status_update_production");

                                        if (!TextUtils.isEmpty(json)) {
                                            new BytesDecodeTask(json) {
                                                @Override
                                                protected void onPostExecute(byte[] bytes) {
                                                    handleBytes(bytes);
                                                }

                                                protected void handleBytes(byte[] bytes) {
                                                    super.onPostExecute(bytes);
                                                    String jsonStr = new String(bytes);
                                                    try{
                                                        JSONArray jsonArray = new JSONArray(jsonStr);
                                                        // saveProductions writes asynchronously, so this
                                                        // call returns before the commit.
                                                        BackupStore.newInstance(context).saveProductions(jsonArray, statusValue);
                                                    }catch(JSONException e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.execute();
                                            // -------- the end of production
                                        }
                                    }

                                    // The resultKhmerRadio section feeds saveRadios and the
                                    // status_update_radio marker.
                                    if(jsonObject.has("resultKhmerRadio")) {
                                        String json = jsonObject.getString("resultKhmerRadio");
                                        final String statusValue = jsonObject.getString("status_update_radio");

                                        if (!TextUtils.isEmpty(json)) {
                                            new BytesDecodeTask(json) {
                                                @Override
                                                protected void onPostExecute(byte[] bytes) {
                                                    handleBytes(bytes);
                                                }

                                                protected void handleBytes(byte[] bytes) {
                                                    super.onPostExecute(bytes);
                                                    String jsonStr = new String(bytes);
                                                    try{
                                                        JSONArray jsonArray = new JSONArray(jsonStr);
                                                        // saveRadios and saveSingers write synchronously on
                                                        // the thread that runs handleBytes, blocking it
                                                        // until the commit.
                                                        BackupStore.newInstance(context).saveRadios(jsonArray, statusValue);
                                                    }catch(JSONException e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.execute();
                                            // -------- the end of radio
                                        }
                                    }

                                    // Singer rows go to SongCategory through saveSingers, with the
                                    // marker status_update_singer.
                                    if(jsonObject.has("resultSinger")) {
                                        String json = jsonObject.getString("resultSinger");
                                        final String statusValue = jsonObject.getString("status_update_singer");
                                        if (!TextUtils.isEmpty(json)) {
                                            new BytesDecodeTask(json) {
                                                @Override
                                                protected void onPostExecute(byte[] bytes) {
                                                    handleBytes(bytes);
                                                }

                                                protected void handleBytes(byte[] bytes) {
                                                    super.onPostExecute(bytes);
                                                    String jsonStr = new String(bytes);
                                                    try{
                                                        JSONArray jsonArray = new JSONArray(jsonStr);
                                                        BackupStore.newInstance(context).saveSingers(jsonArray, statusValue);
                                                    }catch(JSONException e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.execute();
                                            // -------- the end of singer
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }.execute();
                    }catch(Exception e){
                        // Failures while creating or starting the parse task are only logged. No
                        // marker changes, so the next startSync requests the same changes.
                        Log.d("Log", String.valueOf(e));
                    }
                }


                @Override
                public void onError(VolleyError error) {
                    // A failed request is only logged. The stored markers stay as they were, so
                    // the next startSync asks for the same changes again.
                    Log.d("Log", String.valueOf(error));
                }
            });

        }
	}


	/**
	 * Posts one form request and reports its outcome through syncCallback. Nothing is stored here;
	 * storing is left to the callback.
	 */
	public void requestSync(final Context context, final SyncCallback syncCallback){
        // A new request queue is made for each call, not shared, and stopped once it has answered.
        final RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest jsObjectRequest =
                new StringRequest(Request.Method.POST, "https://media-sync.example/api/" + context.getResources().getString(R.string.syn893459358), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        // The queue is stopped before the callback runs; the response is already
                        // in hand, and the queue serves only this one request.
                        queue.stop();
                        syncCallback.onSuccess(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        syncCallback.onError(error);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Headers sent with every sync. device-model and ud-id describe the
                        // device, and the token header carries cachedState and deviceId in encoded
                        // form.
                        Map<String, String> params = new HashMap<>();
                        params.put("User-Agent", "Android");
                        params.put("Accept-Language", "En");
                        // The token is the Base64 of cachedState and deviceId joined with ":"; for
                        // example "s" and "d1" encode "s:d1". Base64.DEFAULT ends its lines with
                        // "\n", which a header value cannot carry, so the breaks are dropped.
                        params.put("token-access", AppUtils.encodeBase64(ApplicationPlayer.cachedState + ":" + ApplicationPlayer.deviceId).replace("\n", ""));
                        params.put("plat-form","Android");
                        params.put("device-name","Android_Teltezo");
                        params.put("device-model", AppUtils.getDeviceName());
                        params.put("app-type","Android_Client");
                        params.put("ud-id",ApplicationPlayer.deviceId);
                        return params;
                    }


                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The form field name is the value of ApplicationPlayer.authToken. Its
                        // value is the Base64 of cachedState, "Android" and deviceId joined with
                        // ":", for example "s:Android:d1" for "s" and "d1". Line breaks are not
                        // stripped here, since Volley URL-encodes form values.
                        params.put(ApplicationPlayer.authToken, AppUtils.encodeBase64(ApplicationPlayer.cachedState + ":Android:"+ApplicationPlayer.deviceId));
                        // last stored update marker of each table
                        params.put("status_update_albums", SortPreferences.getString(SyncManager.this.context, "status_update_albums"));
                        params.put("status_update_music", SortPreferences.getString(SyncManager.this.context, "status_update_music"));
                        params.put("status_update_production", SortPreferences.getString(SyncManager.this.context, "status_update_production"));
                        params.put("status_update_singer", SortPreferences.getString(SyncManager.this.context, "status_update_singer"));
                        // status_update_delete advances only through applyDeletions, and only when
                        // every delete entry parsed.
                        params.put("status_update_delete", SortPreferences.getString(SyncManager.this.context, "status_update_delete"));
                        params.put("status_update_radio", SortPreferences.getString(SyncManager.this.context, "status_update_radio"));

                        return params;
                    }
                };

        // One attempt only: a 30000 ms timeout, 0 retries and a backoff multiplier of 1, so a slow
        // server yields onError after about 30 seconds with no second try.
        int socketTimeout = 30000;// 30 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsObjectRequest.setRetryPolicy(policy);
        queue.add(jsObjectRequest);
    }

	/**
	 * One of the two methods is called per request, after the queue has been stopped; onSuccess
	 * receives the raw body before any parsing.
	 */
	public interface SyncCallback {
		void onSuccess(String response);

		void onError(VolleyError error);
	}
}
