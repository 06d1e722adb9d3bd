/*
 * Shows the names returned by the preview step and, on confirm, resends the stored entry array
 * with confirm "1". It reads the event name, the serialized array and the names from the intent
 * that the leaderboard fragment builds. When the server reports success "1", it returns to
 * MainActivity and clears the activities above it.
 */
package in.cynero.evm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import in.cynero.evm.data.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardConfirmationActivityFragment extends Fragment {

    /**
     * Both come from intent extras and stay fixed for the life of the fragment.
     */
    private String eventname, postdata;

    public LeaderboardConfirmationActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard_confirmation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventname = getActivity().getIntent().getStringExtra("name");
        postdata = getActivity().getIntent().getStringExtra("postdata");
        // These are the names from the preview reply, listed read-only for review.
        String[] names = getActivity().getIntent().getStringArrayExtra("names");

        ((ListView) getActivity().findViewById(R.id.listViewLeaderboard)).setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        getActivity().findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap starts a new task; it takes no arguments and posts the fields read
                // from the intent.
                new UpdateLeaderboardConfirmTask().execute();
            }
        });
    }

    public class UpdateLeaderboardConfirmTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> hashMapPostData = new HashMap<>();
            hashMapPostData.put("eventname", eventname);
            // Sends "1" with the same eventarray as the preview, so the server receives exactly
            // the rows that were reviewed.
            hashMapPostData.put("confirm", "1");
            hashMapPostData.put("eventarray", postdata);
            Log.d("hawa manche", postdata);
            String jsonstr = Util.getStringFromURL("http://fest.example/mobile/updateleaderboard", hashMapPostData);
            JSONObject njson;
            // success starts as the raw reply, so a reply that is not JSON or has no "success" key
            // is passed on as its raw text; a null reply stays null.
            String success = jsonstr;
            if (jsonstr != null) {
                try {
                    njson = new JSONObject(jsonstr);
                    success = njson.getString("success");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if(success != null) {
                // Only a success value of "1" navigates; any other value closes the dialog and
                // leaves this screen open.
                if(success.equalsIgnoreCase("1")) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                    // MainActivity in the task, so back does not return to the leaderboard
                    // screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }
}
