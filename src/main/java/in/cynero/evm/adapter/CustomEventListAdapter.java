/*
 * Feeds a list of events to a ListView, one list_row per event, showing the event's name and four
 * controls that each open another activity for that event. getView inflates a row only when no
 * recycled view is passed in. It then rebinds the name, tags and click listeners every time, so a
 * recycled row acts for its new position. At click time each listener reads the position from
 * buttonUpdate's tag and looks the event up in eventItems, the caller's list.
 */
package in.cynero.evm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.cynero.evm.Event;
import in.cynero.evm.LeaderboardActivity;
import in.cynero.evm.R;
import in.cynero.evm.Register;
import in.cynero.evm.Update;
import in.cynero.evm.UserActivity;

import java.util.List;

public class CustomEventListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<Event> eventItems;

	public CustomEventListAdapter(Activity activity, List<Event> eventItems) {
		this.activity = activity;
		// Only the reference is stored, so the adapter always reads the caller's current list.
		this.eventItems = eventItems;
	}

	@Override
	public int getCount() {
		return eventItems.size();
	}

	@Override
	public Object getItem(int location) {
		return eventItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up on first use and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row, null);
		Log.d("position", String.valueOf(position));
		TextView eventName = (TextView) convertView
				.findViewById(R.id.eventName);
		final Button buttonUpdate = (Button) convertView.findViewById(R.id.buttonUpdate);
		// use the tag to use the position in the eventlist for fetching data 
		buttonUpdate.setTag(position);
		final Button buttonUser = (Button) convertView.findViewById(R.id.buttonUser);
		buttonUser.setTag(position);
		Button buttonRegister = (Button) convertView.findViewById(R.id.buttonRegister);
		// Leaderboard button
		 
		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageViewLederBoard);
		// The listeners below read buttonUpdate's tag instead, which holds the same position.
		imageView.setTag(position);
		
		
		buttonUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The Update screen gets both id and name; the other screens get only the name.
				Event e = eventItems.get((Integer)buttonUpdate.getTag());
				Intent intent = new Intent(activity, Update.class);
				Log.d("tag", e.getName());
				// get name and id
				intent.putExtra("id", e.getId());
				intent.putExtra("name", e.getName());
				// switch to the next activity with name
				activity.startActivity(intent);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Event e = eventItems.get((Integer)buttonUpdate.getTag());
				Intent intent = new Intent(activity, LeaderboardActivity.class);
				 
				intent.putExtra("name", e.getName());
				// switch to the next activity with name
				activity.startActivity(intent);
			}
		});
		// Add OnClick Listener to Button to send name
		buttonUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Event e = eventItems.get((Integer)buttonUpdate.getTag());
				Intent intent = new Intent(activity, UserActivity.class);
				
				intent.putExtra("name", e.getName());
				// switch to the next activity with name
				activity.startActivity(intent);
			}
		});
		
		// Add OnClick Listener to Button to send name
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Event e = eventItems.get((Integer)buttonUpdate.getTag());
				Intent intent = new Intent(activity, Register.class);
				
				intent.putExtra("name", e.getName());
				// switch to the next activity with name
				activity.startActivity(intent);
			}
		});
		// The name is read directly by position, while the listeners resolve their event only when
		// clicked.
		final Event e = eventItems.get(position);
		eventName.setText(e.getName());
		return convertView;
	}

}
