/*
 * Builds a PresentRequest from the cached name, email and address, turns it into JSON with Gson
 * and posts it through a new Volley queue. Success is read from the "status" field of the reply
 * body. A status of 201 calls showPresentOnWay. Any other value, an unreadable reply, a network
 * error or a failure to build the JSON calls showRequestFailed with the form fields.
 */
package org.selnetix.android.managers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.selnetix.android.catechism.StudyActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the present request and shows its answer on the StudyActivity that sent it.
 */
public class ServerActions {

    // The system property "present.url" points the request at another server, e.g. one on this
    // machine.
    private static final String url = System.getProperty("present.url", "https://www.catechism-app.example/app/catechism/api/v1/present.php");

    /**
     * context must be the StudyActivity that shows the result. res and the five EditTexts are
     * passed only to showRequestFailed.
     */
    public void sendRequest(Context context, Resources res,
                            String cacheName, String cacheEmail, String cacheAddress,
                            EditText nameTxt, EditText emailTxt,
                            EditText addressPart1, EditText addressPart2, EditText addressPart3) {
        // The answer is shown on the screen that sent the request.
        StudyActivity activity = (StudyActivity) context;
        RequestQueue queue = Volley.newRequestQueue(context);
        PresentRequest presentRequest = new PresentRequest(cacheName, cacheEmail, cacheAddress);
        Gson gson = new Gson();
        try {
            // Gson writes the public fields under the keys name, email and address, and by default
            // it leaves out any field that is null.
            JSONObject jsonObject = new JSONObject(gson.toJson(presentRequest));
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    response -> {
                        // The queue serves this one request, so its threads end with the answer.
                        queue.stop();
                        Log.d("Present request", response.toString());
                        try {
                            // getInt throws when status is missing or not a number, and the catch
                            // below treats that as a failure.
                            int status = response.getInt("status");
                            if (status == 201) {
                                activity.showPresentOnWay();
                            } else {
                                activity.showRequestFailed(context, res, nameTxt, emailTxt, addressPart1, addressPart2, addressPart3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.showRequestFailed(context, res, nameTxt, emailTxt, addressPart1, addressPart2, addressPart3);
                        }
                    },
                    error -> {
                        queue.stop();
                        error.printStackTrace();
                        activity.showRequestFailed(context, res, nameTxt, emailTxt, addressPart1, addressPart2, addressPart3);
                    });
            // Server error replies go straight to the error listener instead of being resent.
            request.setShouldRetryServerErrors(false);
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            activity.showRequestFailed(context, res, nameTxt, emailTxt, addressPart1, addressPart2, addressPart3);
        }
    }

    /**
     * Its field names are the JSON keys the server receives, so renaming one changes the request
     * body.
     */
    public static class PresentRequest {
        public final String name;
        public final String email;
        public final String address;

        public PresentRequest(String name, String email, String address) {
            this.name = name;
            this.email = email;
            this.address = address;
        }
    }
}
