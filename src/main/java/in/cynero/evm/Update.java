/*
 * Edits the schedule of one round of an event. onCreate reads the id and name extras and starts
 * FetchTask, which stores the raw reply in globalJson and builds a round spinner numbered from 1.
 * functionRead then fills day, room, duration and the place spinner for the chosen round from that
 * stored JSON, and it runs again whenever the round changes. The update button builds an
 * "HH:mm:00" time and posts all fields through UpdateTask. If the server reports updated "1", the
 * raw reply goes to UpdateTaskMain, which posts it to the notification endpoint.
 */
package in.cynero.evm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import in.cynero.evm.data.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends Activity {

    Button update;
    String email = "organizer@fest-portal.example";
    /**
     * id stays null when the activity starts without extras, and FetchTask then returns without a
     * request; name defaults to "" and is sent as event_name.
     */
    String id, name = "";
    EditText day, duration, room;
    Spinner round, spinner;
    TimePicker time;
    /**
     * Replaced by the length of "eventDetail" once the event has been fetched.
     */
    int numofrounds = 10;


    protected ArrayAdapter<String> adapterInt;
    protected ArrayAdapter<String> adapter;

    /**
     * Holds the raw fetch reply, written on FetchTask's background thread and parsed again by
     * every functionRead call; while it is "" every parse throws and is caught.
     */
    String globalJson = "";

    /**
     * Set only after the round spinner has an adapter; it decides whether a selection at position
     * 0 reloads the fields.
     */
    boolean roundsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);
        update = (Button) findViewById(R.id.update);
        day = (EditText) findViewById(R.id.date);
        round = (Spinner) findViewById(R.id.round);
        room = (EditText) findViewById(R.id.room);
        duration = (EditText) findViewById(R.id.duration);
        time = (TimePicker) findViewById(R.id.time);
        spinner = (Spinner) findViewById(R.id.place_id);

        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            // The id arrives as an int extra and is sent as text; per Bundle.getInt, a missing key
            // gives 0, so "0" is used.
            id = String.valueOf(extras.getInt("id"));
            name = extras.getString("name");
            Toast.makeText(this,id,Toast.LENGTH_SHORT).show();
        }

        // onPostExecute runs on the main thread after onCreate returns, so the listeners below are
        // in place before the rounds are shown.
        new FetchTask().execute(id);

        round.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any non-zero round always reloads the fields; round 0 reloads only once
                // roundsLoaded is true.
                if (position != 0)
                    functionRead(position);
                if(position==0 && roundsLoaded)
                    functionRead(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int hour = time.getCurrentHour();
                int min = time.getCurrentMinute();


                // builds an "HH:mm:00" time string
                String timeString = "";
                // Pads hour and minute to two digits. For example, 9:05 gives "09:05:00" and 14:30
                // gives "14:30:00".
                if (hour <= 9)
                    timeString = timeString + "0";
                timeString = timeString + String.valueOf(hour);
                timeString = timeString + ":";
                if (min <= 9)
                    timeString = timeString + "0";
                timeString = timeString + String.valueOf(min);
                timeString = timeString + ":00";

                // no round to update when the event could not be fetched
                if (round.getSelectedItem() == null) {
                    Toast.makeText(Update.this,"Update Failed", Toast.LENGTH_LONG).show();
                    return;
                }

                // Arguments, in the order UpdateTask reads them: id, day, round label (the 1-based
                // text), time, place index plus one as place_id, room, duration.
                new UpdateTask().execute(id, day.getText().toString(), round.getSelectedItem().toString(), timeString, String.valueOf(spinner.getSelectedItemPosition() + 1), room.getText().toString(), duration.getText().toString());
            }
        });

    }


    /**
     * num is a 0-based index into "eventDetail" that matches the round label minus one. Any
     * missing key or out-of-range index throws JSONException, which is caught, so fields already
     * set stay and the rest keep their old values.
     */
    public void functionRead(int num) {
        try {
            JSONObject nJson = new JSONObject(globalJson);
            JSONArray ndata = nJson.getJSONArray("eventDetail");

            // Uses the same count as the round spinner that FetchTask built.
            numofrounds = ndata.length();

            JSONObject nobj = (JSONObject) ndata.get(num);
            Log.d("tag me", nobj.toString());

            update = (Button) findViewById(R.id.update);

            day.setText(nobj.getString("day"));

            room.setText(nobj.getString("room"));

            duration.setText(nobj.getString("duration"));

            JSONArray nspin = nJson.getJSONArray("places");

            // The place list is rebuilt from "places" on every call, which resets the place
            // spinner to its first item.
            List<String> words = new ArrayList<String>();
            for (int i = 0; i < nspin.length(); i++) {

                JSONObject ndat = (JSONObject) nspin.get(i);
                String placeName = ndat.getString("place_name");
                words.add(placeName);
            }

            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, words);
            adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            for (int i = 0; i < words.size(); i++) {

                // Compares the round's entry in the top-level "place_name" array with each place
                // name, ignoring case, and selects the first match; with no match the spinner
                // stays at index 0.
                if (nJson.getJSONArray("place_name").get(num).toString().equalsIgnoreCase(words.get(i))) {
                    spinner.setSelection(i);
                    break;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the whole update reply as "data" to the notification endpoint; any non-null reply
     * counts as success.
     */
    public class UpdateTaskMain extends AsyncTask<String, Void, String>
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Update.this);
            progressDialog.setMessage("Sending Notifications...");
            // setCancelable(false) also blocks the back key from closing the dialog while the
            // request runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if(params[0]==null)
                return null;

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("data",params[0]);

            // The result is the raw reply text and is not parsed here.
            String jsonstr = Util.getStringFromURL("http://fest.example/events/send_notification", data);

            if(jsonstr!=null)
            {
                Log.d("GOT FROM HTTP",jsonstr);
                return jsonstr;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.d("debug", String.valueOf(s));

            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (s != null)
                Toast.makeText(Update.this,"Sent Notifications success", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(Update.this,"Sending Notifications Failed", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posts the edited round; the server reply must hold a "message" object with "updated".
     */
    public class UpdateTask extends AsyncTask<String, Void, String>
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Update.this);
            progressDialog.setMessage("Updating Events...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if(params[0]==null)
                return null;

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("event_id",params[0]);
            // Uses the "name" extra, or "" when the activity started without extras.
            data.put("event_name",name);
            data.put("day",params[1]);
            data.put("round",params[2]);
            data.put("time",params[3]);
            data.put("place_id",params[4]);
            data.put("room",params[5]);
            data.put("duration",params[6]);

            String jsonstr = Util.getStringFromURL("http://fest-portal.example/fest15/evm/evmmobile/updateeventschedulemobile1", data);
            if(jsonstr!=null)
            {
                Log.d("GOT FROM HTTP",jsonstr);
                return jsonstr;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // njson ends up as the nested "message" object, or null when the reply is absent or
            // has no readable message.
            JSONObject njson = null;
            try {
                if (s != null) {
                    njson = new JSONObject(s);
                    njson = njson.getJSONObject("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if(progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            try {
                // Only "updated" equal to "1" counts as success; a missing "updated" key throws
                // and is also reported as a failure.
                if(njson != null && njson.getString("updated").equalsIgnoreCase("1"))
                {
                    Toast.makeText(Update.this,"Updated success", Toast.LENGTH_LONG).show();

                    // Forwards the full raw reply, not just the message object.
                    new UpdateTaskMain().execute(s);
                }
                else
                {
                    Toast.makeText(Update.this,"Update Failed", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Update.this,"Update Failed", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Fetches one event by id and keeps the raw reply for the main thread to parse.
     */
    public class FetchTask extends AsyncTask<String, Void, String>
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Update.this);
            progressDialog.setMessage("Fetching Events...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if(params[0]==null)
                return null;

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id",params[0]);

            String jsonstr = Util.getStringFromURL("http://fest-portal.example/fest15/evm/evmmobile/getindievent", data);

            if(jsonstr!=null)
            {
                Log.d("GOT FROM HTTP",jsonstr);
                try
                {
                    // Parsing is left to onPostExecute and functionRead; "yes" only signals that a
                    // reply arrived.
                    globalJson = jsonstr;
                    return "yes";
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(progressDialog.isShowing()) {
                progressDialog.cancel();
            }


            try {

                // Parses globalJson whatever s is, so after a failed fetch it still holds "", this
                // throws, and the round spinner keeps no adapter and no selection.
                JSONObject nJson = new JSONObject(globalJson);
                JSONArray ndata = nJson.getJSONArray("eventDetail");

                numofrounds = ndata.length();

                JSONObject nobj = (JSONObject) ndata.get(0);

                ArrayList <String> arr = new ArrayList<>();
                // For example, 3 entries give the labels "1", "2", "3", so the round sent in the
                // update is a 1-based number.
                for(int i=1;i<=numofrounds;i++)
                {
                    arr.add(String.valueOf(i));
                }

                adapterInt = new ArrayAdapter<String>(Update.this,
                        android.R.layout.simple_spinner_item, arr);
                adapterInt
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                round.setAdapter(adapterInt);

                roundsLoaded = true;


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the catch, so it is called even when parsing failed; it then fails the
            // same way and logs the error.
            functionRead(0);

        }
    }
}
