/*
 * Shows a song-request form in a custom typeface and posts its three fields to a server with
 * Volley. onCreateView loads the typeface, installs the layout's toolbar as the activity's action
 * bar, then calls initViews, which binds the inputs and wires the send button. A click with a
 * non-empty song name either counts a send and calls submitRequest or, past the limit, only clears
 * the form. submitRequest returns at once, and its listeners run when the reply arrives. getParams
 * reads the inputs when Volley asks for the request body.
 */
package com.teltezo.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestSongFragment extends Fragment {

    private EditText songNameInput;
    private EditText singerNameInput;
    private EditText descriptionInput;
    private Button sendButton;
    private Typeface khmerTypeface;
    /**
     * Only its size is ever used, as a count of sends. Each sent request adds one entry, and
     * nothing here removes entries, so the count lasts for the life of this fragment instance.
     */
    private ArrayList<Long> submittedRequests = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add to the options menu. The toolbar it appears in was made the
        // action bar in onCreateView, which runs before this.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be loaded before initViews runs at the end of this method, because initViews
        // applies it to the three inputs and the button. It is read from assets again each time
        // the view is created.
        khmerTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        // Inflated without a parent, so the root's layout params are not resolved against
        // container. The fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_requestsong, null);

        // The host activity must be an AppCompatActivity; otherwise this cast throws
        // ClassCastException.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Reads back the action bar that wraps the toolbar installed just above, so the settings
        // below apply to that toolbar.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        // The stock title is hidden; header_title, set below, shows the screen name in the custom
        // typeface instead.
        ab.setDisplayShowTitleEnabled(false);

        // Toolbar title initial
        TextView headerTitle = (TextView) v.findViewById(R.id.header_title);
        headerTitle.setTypeface(khmerTypeface);
        headerTitle.setText(R.string.requestsong);

        // Initial Views
        initViews(v);

        return v;
    }

    private void initViews(View v) {
        songNameInput = (EditText) v.findViewById(R.id.song_name);
        singerNameInput = (EditText) v.findViewById(R.id.singer_name);
        descriptionInput = (EditText) v.findViewById(R.id.description);
        sendButton = (Button) v.findViewById(R.id.button_sendrequest);

        // Apply fonts and texts
        singerNameInput.setHint("\u1788\u17d2\u1798\u17c4\u17c7\u17a2\u17d2\u1793\u1780\u1785\u1798\u17d2\u179a\u17c0\u1784");
        songNameInput.setHint("\u1785\u17c6\u178e\u1784\u1787\u17be\u1784\u1794\u1791\u1785\u1798\u17d2\u179a\u17c0\u1784");
        descriptionInput.setHint("\u1796\u178f\u17d0\u1798\u17b6\u1793\u1795\u17d2\u179f\u17c1\u1784\u17d7");

        descriptionInput.setTypeface(khmerTypeface);
        singerNameInput.setTypeface(khmerTypeface);
        songNameInput.setTypeface(khmerTypeface);
        sendButton.setTypeface(khmerTypeface);

        // Submit request button click
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // length() counts every character, so a name made only of spaces still passes this
                // check.
                if (songNameInput.length() > 0) {
                    // Only a few requests are sent per fragment instance; further ones just clear the form
                    if (submittedRequests.size() <= 5) {
                        submittedRequests.add(1L);
                        submitRequest();
                    } else {
                        songNameInput.setText("");
                        singerNameInput.setText("");
                        descriptionInput.setText("");
                    }
                } else {
                    // Nothing is counted or sent here. The singer and description fields are never
                    // checked, so they may be empty.
                    AppUtils.showToast(getContext(), getString(R.string.getsongRequestmessage));
                }
            }
        });
    }

    /**
     * Builds and enqueues one POST. It returns at once; the form is cleared later if Volley calls
     * the success listener.
     */
    private void submitRequest() {
        // A new queue is created on every send rather than reused across clicks, and stopped once
        // its reply is in. The toasts use the app's context, which outlives this screen.
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        final Context context = getContext().getApplicationContext();
        // The path after the base address comes from a string resource.
        String url = "http://music-app.example/web/" + getResources().getString(R.string.abc753554343467583);

        // Success clears the form and confirms it; a failed send keeps the fields and says so.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This queue was made for this one request, so stopping it once the reply
                        // is in ends its dispatcher threads.
                        requestQueue.stop();
                        songNameInput.setText("");
                        singerNameInput.setText("");
                        descriptionInput.setText("");
                        AppUtils.showToast(context, context.getString(R.string.getsongRequest));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        AppUtils.showToast(context, context.getString(R.string.error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                // Song title and singer name are sent with a fixed "android: " prefix; the
                // description is sent as typed.
                params.put("songtitle", "android: " + songNameInput.getText().toString());
                params.put("singername", "android: " + singerNameInput.getText().toString());
                params.put("description", descriptionInput.getText().toString());
                return params;
            }
        };

        // Set Retry Policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1f));
        // With a 30000 ms timeout, 0 retries and multiplier 1, a timed-out POST reaches the error
        // listener once and is never resent.
        requestQueue.add(stringRequest);

    }
}
