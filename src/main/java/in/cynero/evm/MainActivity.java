package in.cynero.evm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import in.cynero.evm.adapter.CustomEventListAdapter;
import in.cynero.evm.data.URLS;
import in.cynero.evm.data.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	String email = "organizer@fest-portal.example";
	private ListView listView;
	private List<Event> eventList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.listEvent);

		new FetchEventTask().execute(email);
	}

	public class FetchEventTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			eventList = new ArrayList<Event>();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Fetching Events...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("email", strings[0]);

			String data_from_web = Util.getStringFromURL(URLS.LOGIN_URL, data);
			if (data_from_web != null) {
				Log.d("GOT FROM HTTP", data_from_web);
				try {
					JSONArray eventArr = new JSONArray(data_from_web);
					for (int i = 0; i < eventArr.length(); i++) {
						JSONObject eventObj = eventArr.getJSONObject(i);
						Event event = new Event();
						event.setId(eventObj.getInt("id"));
						event.setName(eventObj.getString("name"));
						eventList.add(event);
					}
				} catch (JSONException e) {
					data_from_web = null;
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
				Toast.makeText(MainActivity.this, "Fetching Events Failed", Toast.LENGTH_SHORT).show();
			}
			listView.setAdapter(new CustomEventListAdapter(MainActivity.this, eventList));
		}
	}
}
