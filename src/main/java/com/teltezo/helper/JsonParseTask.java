/*
 * Parses JSON text into a JSONObject on a background thread.
 */
package com.teltezo.helper;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseTask extends AsyncTask<String,Object,JSONObject> {

    private String jsonString;

    public JsonParseTask(String jsonString){
        this.jsonString = jsonString;
    }

    /**
     * Ignores its arguments and parses the string given to the constructor; malformed text is
     * printed and yields null.
     */
    protected JSONObject doInBackground(String... jsonStrings) {
        JSONObject responseJSONObject = null;
        try {

            responseJSONObject = new JSONObject(jsonString);

        } catch(JSONException e) {
            e.printStackTrace();
        }
        return responseJSONObject;
    }
}
