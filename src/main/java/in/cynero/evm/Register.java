package in.cynero.evm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.cynero.evm.data.URLS;
import in.cynero.evm.data.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		name = getIntent().getStringExtra("name");

		findViewById(R.id.buttonRegister).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tzID = ((EditText) findViewById(R.id.editTextTZID))
								.getText().toString().trim();
						if (tzID.length() == 0) {
							Toast.makeText(Register.this, "Enter a TZ ID", Toast.LENGTH_SHORT).show();
						} else {
							new RegisterTask().execute(tzID);
						}
					}
				});
	}

	public class RegisterTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Register.this);
			progressDialog.setMessage("Registering...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("eventname", name);
			data.put("tzid", strings[0]);

			String response_from_http = Util.getStringFromURL(URLS.EVENT_REGISTER_URL, data);
			if (response_from_http != null) {
				Log.d("GOT FROM HTTP", response_from_http);
			}
			return response_from_http;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			super.onPostExecute(jsonStr);

			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String response = null;
			if (jsonStr != null) {
				try {
					response = new JSONObject(jsonStr).getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if ("1".equals(response)) {
				Toast.makeText(Register.this, "Registered", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Register.this, "Register Failed", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
