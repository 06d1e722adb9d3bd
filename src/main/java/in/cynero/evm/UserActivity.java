/*
 * Shows the users of one event, which arrives as the "name" extra, lets the operator check whether
 * a typed id is among them, and sends back which users are on or off the event. onCreate starts
 * FetchUserTask, which posts the event name and parses the JSON user array into userList off the
 * UI thread. It then binds the list through CustomUserAdapter and fills tzIDList for the search
 * button. The update button calls updateEvents, which turns the onEvent flags into two comma lists
 * and hands them to SendData, which posts them and reports the server's answer in a toast.
 */
package in.cynero.evm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import in.cynero.evm.adapter.CustomUserAdapter;
import in.cynero.evm.data.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity {
	Button update;
	String name;
	private ListView listView;
	private CustomUserAdapter adapter;
	/**
	 * FetchUserTask.onPreExecute replaces this with a new list during execute() in onCreate, so it
	 * is not null once buttons can be pressed.
	 */
	private List<User> userList = null;
	String strOn = "", strOff = "";
	/**
	 * Filled only when FetchUserTask finishes.
	 */
	private ArrayList<String> tzIDList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// get the parsed data
			 name = extras.getString("name");
			Toast.makeText(this, extras.getString("name"), Toast.LENGTH_SHORT)
					.show();
		}

		update = (Button) findViewById(R.id.update);

		listView = (ListView) findViewById(R.id.listUser);

		// Without a "name" extra, name is null, the task returns at once, and the screen ends with
		// an empty list and a failure toast.
		new FetchUserTask().execute(name);

		findViewById(R.id.buttonSearch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tzID = ((EditText) findViewById(R.id.editTextTZID))
								.getText().toString();
						if(tzID == null || tzID.length() == 0){
							Toast.makeText(UserActivity.this, "NOPE :(", Toast.LENGTH_SHORT).show();
						}
						else if(tzIDList.contains(tzID)){
							Toast.makeText(UserActivity.this, "YEAH!!!", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(UserActivity.this, "NOPE :(", Toast.LENGTH_SHORT).show();

						}
					}
				});

		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateEvents();
			}
		});
	}

	public void updateEvents() {

		// ids left from a failed update are not sent again
		strOn = "";
		strOff = "";
		// Builds comma-ended id lists: ids a(1), b(0), c(1) give strOn "a,c," and strOff "b,".
		for (User u : userList) {

			if (u.getOnEvent() == 1) {
				strOn += u.getId();
				strOn += ",";
			}

		}
		for (User u : userList) {

			if (u.getOnEvent() == 0) {
				strOff += u.getId();
				strOff += ",";
			}

		}
		new SendData().execute(strOn, strOff);

	}

	public class SendData extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(UserActivity.this);
			progressDialog.setMessage("Sending users list");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... strings) {
			String data_from_web = null;

			if (strings[0] == null) {
				return data_from_web;
			}
			HashMap<String, String> data = new HashMap<String, String>();
			// The event name comes from the activity field, not from the task arguments.
			data.put("eventname", name);
			data.put("tz_ids_on", strings[0]);
			data.put("tz_ids_off", strings[1]);
			Log.d("tag me one", strings[0]);

			String response_from_http = Util.getStringFromURL(
					"http://events.example/mobile/onevent", data);
			if (response_from_http != null) {
				Log.d("GOT FROM HTTP", response_from_http);
				data_from_web = response_from_http;
			}

			return data_from_web;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			super.onPostExecute(jsonStr);

			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			// no response from the server
			if (jsonStr == null) {
				Toast.makeText(UserActivity.this,
						"Update Failed", Toast.LENGTH_SHORT).show();
				return;
			}

			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonStr);
				// The reply must be a JSON object whose "success" field reads "1", case ignored;
				// any other value, a missing field or non-JSON text all end in "Update Failed".
				String response = jsonObj.getString("success");
				if (response.equalsIgnoreCase("1")) {
					strOn = "";
					strOff = "";
					Toast.makeText(UserActivity.this,
							"Update Success", Toast.LENGTH_SHORT).show();
					strOn = "";
					strOff = "";

				} else {
					Toast.makeText(UserActivity.this,
							"Update Failed", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(UserActivity.this,
						"Update Failed", Toast.LENGTH_SHORT).show();
			}

		}
	}

	public class FetchUserTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each fetch starts from an empty list made on the UI thread, so rows from an earlier
			// fetch never mix with new ones.
			userList = new ArrayList<User>();
			progressDialog = new ProgressDialog(UserActivity.this);
			progressDialog.setMessage("Fetching Event Locations");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... strings) {
			String data_from_web = null;

			if (strings[0] == null) {
				return data_from_web;
			}

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("eventname", strings[0]);
			Log.d("tag me one", strings[0]);

			String response_from_http = Util.getStringFromURL(
					"http://events.example/mobile/getuserslist", data);
			if (response_from_http != null) {
				Log.d("GOT FROM HTTP", response_from_http);
				data_from_web = response_from_http;
				JSONArray userArr;
				try {
					// Expects an array of objects with fields userid, name, phone and onevent,
					// where onevent is text such as "1" or "0" parsed as an integer.
					userArr = new JSONArray(data_from_web);
					for (int i = 0; i < userArr.length(); i++) {
						JSONObject userObj = (JSONObject) userArr.get(i);
						User user = new User();
						user.setId(userObj.getString("userid"));
						user.setName(userObj.getString("name"));
						user.setPhone(userObj.getString("phone"));
						user.setOnEvent(Integer.valueOf(userObj
								.getString("onevent")));
						userList.add(user);

					}
					// Any non-null value tells onPostExecute the parse worked; it does not need
					// the raw text.
					data_from_web = "yeas";
				} catch (JSONException e) {
					data_from_web = null;
					// One bad entry drops the rows already added, so the list holds all users or
					// none.
					userList.clear();
					e.printStackTrace();
				}

			}

			return data_from_web;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			super.onPostExecute(jsonStr);

			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			if (jsonStr == null) {
				Toast.makeText(UserActivity.this,
						"Fetching Users Failed", Toast.LENGTH_SHORT).show();
			}

			// The adapter is bound even after a failure, so the list shows empty and tzIDList ends
			// up empty.
			adapter = new CustomUserAdapter(UserActivity.this, userList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			tzIDList = new ArrayList<String>(userList.size());
			for(User u : userList){
				tzIDList.add(u.getId().trim());
			}
		}
	}

}
