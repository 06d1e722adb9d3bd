/*
 * Lets an organizer enter an event's winners and sends them as the first of a two-step leaderboard
 * update. On start it reads the event name from the host activity's intent and sets up a count
 * spinner (1 to 5) whose selection adds or removes input rows in linearLayoutWinners. It then runs
 * LoadLeaderboardTask to refill those rows from the server's current leaderboard. The update
 * button collects each row's id and rank into a map for UpdateLeaderboardTask, which posts them
 * with confirm "0" and keeps the serialized array in postdata. On a usable reply it opens the
 * confirmation screen with the returned names, the event name and postdata.
 */
package in.cynero.evm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import in.cynero.evm.data.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardActivityFragment extends Fragment {

    private Spinner spinnerNumberOfWinners;
    private LinearLayout linearLayoutWinners;
    /**
     * eventname is set in onActivityCreated before either task starts; postdata is written only by
     * UpdateLeaderboardTask's background step and read in its onPostExecute.
     */
    private String eventname, postdata;

    public LeaderboardActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "name" extra is used as the lookup key for loading and is passed on under the same
        // key to the confirmation screen; when it is null or empty, LoadLeaderboardTask sends no
        // request.
        eventname = getActivity().getIntent().getStringExtra("name");
        linearLayoutWinners = (LinearLayout) getActivity().findViewById(R.id.linearLayoutWinners);
        getActivity().findViewById(R.id.buttonUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is keyed by the typed id, so two rows with the same id become one entry
                // and the later row's rank wins; an empty id is still sent as a key.
                HashMap<String, String> hashMapNameRank = new HashMap<>();
                int len = linearLayoutWinners.getChildCount();
                for(int i=0; i<len; i++) {
                    String name = ((EditText) linearLayoutWinners.getChildAt(i).findViewById(R.id.editTextTzId)).getText().toString();
                    // The stored rank is the spinner index plus one, so the three choices at index
                    // 0, 1, 2 become "1", "2", "3".
                    String rank = (((Spinner) linearLayoutWinners.getChildAt(i).findViewById(R.id.spinnerPosition)).getSelectedItemPosition()+1) + "";
                    hashMapNameRank.put(name, rank);
                }
                // With no rows the map is empty, so doInBackground returns null without posting
                // and the screen stays as it is.
                new UpdateLeaderboardTask().execute(hashMapNameRank);
            }
        });
        spinnerNumberOfWinners = (Spinner) getActivity().findViewById(R.id.spinnerNumberOfWinners);
        // Picking the item at position p asks for p+1 winner rows.
        spinnerNumberOfWinners.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"1", "2", "3", "4", "5"}));
        spinnerNumberOfWinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reconciles the row count with position+1. For example, with 2 rows and "4"
                // picked (position 3), 2 rows are added; with 4 rows and "2" picked (position 1),
                // the last 2 are removed.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int len = linearLayoutWinners.getChildCount();
                if(len < position+1) {
                    for(int i=0; i<position+1-len; i++) {
                        View v = inflater.inflate(R.layout.edit_text, null);
                        Spinner spinnerPosition = (Spinner) v.findViewById(R.id.spinnerPosition);
                        // Each new row gets rank choices 1 to 3, which the update click turns back
                        // into ranks with +1.
                        spinnerPosition.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"1", "2", "3"}));
                        linearLayoutWinners.addView(v);
                    }
                }
                else if(len > position+1) {
                    for(int i=0; i<len-position-1; i++) {
                        // Rows are removed from the end, so the ids already typed into the upper
                        // rows are kept.
                        linearLayoutWinners.removeViewAt(linearLayoutWinners.getChildCount()-1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Adds a single row without looking at how many rows already exist.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.edit_text, null);
                Spinner spinnerPosition = (Spinner) v.findViewById(R.id.spinnerPosition);
                spinnerPosition.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"1", "2", "3"}));
                linearLayoutWinners.addView(v);
            }
        });

        // Runs only after both listeners are set, so the loaded entries replace whatever rows the
        // count spinner has created.
        new LoadLeaderboardTask().execute(eventname);
    }

    /**
     * First update step: posts the rows as a preview and, on success, expects a "usernames" array
     * to show for confirmation.
     */
    public class UpdateLeaderboardTask extends AsyncTask<HashMap<String, String>, Void, ArrayList<String>> {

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
        protected ArrayList<String> doInBackground(HashMap<String, String>... params) {
            ArrayList<String> names = null;
            // A null or empty map skips the request and returns null, which onPostExecute treats
            // as nothing to show.
            if(params != null && params.length >= 1 && params[0] != null && params[0].size() != 0) {
                HashMap<String, String> hashMapPostData = new HashMap<>();
                Log.d("email in log", params[0].toString());
                hashMapPostData.put("eventname", eventname);
                // "0" marks this request as the preview; the confirmation screen later resends the
                // same array with "1".
                hashMapPostData.put("confirm", "0");

                JSONArray jsonArrayData = new JSONArray();
                for(String name : params[0].keySet()) {
                    JSONObject jsonObjectData = new JSONObject();
                    try {
                        // Each entry becomes an object such as {"tzid":"A","rank":"1"}, with the
                        // rank kept as text. Array order follows HashMap iteration, not row order.
                        jsonObjectData.put("tzid", name);
                        jsonObjectData.put("rank", params[0].get(name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayData.put(jsonObjectData);
                }
                hashMapPostData.put("eventarray", jsonArrayData.toString());
                // The exact string is kept so the confirmation step can resend the same array
                // without rebuilding it.
                postdata = jsonArrayData.toString();
                Log.d("hawa manche", jsonArrayData.toString());
                String jsonstr = Util.getStringFromURL("http://fest.example/mobile/updateleaderboard", hashMapPostData);
                // A null reply leaves names null, so the screen stays without a message.
                if(jsonstr != null) {
                    Log.d("GOT FROM HTTP", jsonstr);
                    JSONObject njson;
                    try {
                        njson = new JSONObject(jsonstr);
                        // A reply without a "usernames" array throws here, and the catch below
                        // resets names.
                        JSONArray jsonArrayNames = njson.getJSONArray("usernames");
                        names = new ArrayList<>();
                        int len = jsonArrayNames.length();
                        for(int i=0; i<len; i++) {
                            names.add(jsonArrayNames.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any partly filled list is dropped so that onPostExecute sees null and
                        // does not navigate.
                        names = null;
                    }
                }
            }
            return names;
        }

        @Override
        protected void onPostExecute(ArrayList<String> names) {
            super.onPostExecute(names);
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // A null result closes the dialog and stays on this screen; an empty list still opens
            // the confirmation screen.
            if(names != null) {
                String[] namesArray = names.toArray(new String[names.size()]);
                Intent intent = new Intent(getActivity(), LeaderboardConfirmationActivity.class);
                // The extra keys "names", "name" and "postdata" are the ones the confirmation
                // fragment reads.
                intent.putExtra("names", namesArray);
                intent.putExtra("name", eventname);
                intent.putExtra("postdata", postdata);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches the saved leaderboard for the event name and maps each id to its integer rank.
     */
    public class LoadLeaderboardTask extends AsyncTask<String, Void, HashMap<String, Integer>> {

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
        protected HashMap<String, Integer> doInBackground(String... params) {
            HashMap<String, Integer> leaderboard = null;
            // An absent or empty event name skips the request, so the rows keep their default
            // state.
            if(params != null && params.length >= 1 && params[0] != null && params[0].length() != 0) {
                HashMap<String, String> hashMapPostData = new HashMap<>();
                Log.d("email in log", params[0]);
                hashMapPostData.put("eventname", params[0]);
                String jsonstr = Util.getStringFromURL("http://fest.example/mobile/getleaderboard", hashMapPostData);
                if(jsonstr != null) {
                    Log.d("GOT FROM HTTP", jsonstr);
                    JSONObject njson;
                    try {
                        njson = new JSONObject(jsonstr);
                        JSONArray jsonArrayLeaderboard = njson.getJSONArray("leaderboard");
                        leaderboard = new HashMap<>();
                        int len = jsonArrayLeaderboard.length();
                        for(int i=0; i<len; i++) {
                            JSONObject jsonObject = jsonArrayLeaderboard.getJSONObject(i);
                            // A repeated id keeps the rank of its last entry; a rank that cannot
                            // be read as an int throws and discards the whole map.
                            leaderboard.put(jsonObject.getString("tzid"), jsonObject.getInt("rank"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        leaderboard = null;
                    }
                }
            }
            return leaderboard;
        }

        @Override
        protected void onPostExecute(HashMap<String, Integer> leaderboard) {
            super.onPostExecute(leaderboard);
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // an empty leaderboard keeps the spinner's one input row
            if(leaderboard != null && leaderboard.size() != 0) {
                int len = leaderboard.size();
                // Keeps the count spinner in step with the loaded data. For example, 3 entries
                // select index 2, which shows "3".
                spinnerNumberOfWinners.setSelection(len-1);
                // Clears the rows created by the count spinner so that each loaded entry gets
                // exactly one row.
                linearLayoutWinners.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(String name : leaderboard.keySet()) {
                    View v = inflater.inflate(R.layout.edit_text, null);
                    EditText editTextTzId = (EditText) v.findViewById(R.id.editTextTzId);
                    editTextTzId.setText(name);
                    Spinner spinnerPosition = (Spinner) v.findViewById(R.id.spinnerPosition);
                    spinnerPosition.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"1", "2", "3"}));
                    // Reverses the +1 from the update click. For example, rank 2 selects index 1.
                    spinnerPosition.setSelection(leaderboard.get(name)-1);
                    linearLayoutWinners.addView(v);
                }
            }
        }
    }
}
