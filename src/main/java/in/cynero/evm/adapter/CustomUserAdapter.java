package in.cynero.evm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.cynero.evm.R;
import in.cynero.evm.User;

import java.util.List;

public class CustomUserAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<User> userItems;

	public CustomUserAdapter(Activity activity, List<User> userItems) {
		this.activity = activity;
		this.userItems = userItems;
	}

	@Override
	public int getCount() {
		return userItems.size();
	}

	@Override
	public Object getItem(int location) {
		return userItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_user, null);
		final User u = userItems.get(position);
		((TextView) convertView.findViewById(R.id.userName)).setText(u.getName());
		((TextView) convertView.findViewById(R.id.userId)).setText(u.getId());
		((TextView) convertView.findViewById(R.id.userPhone)).setText(u.getPhone());
		CheckBox checkBoxOnEvent = (CheckBox) convertView.findViewById(R.id.checkBoxOnEvent);
		// a recycled row still holds the listener of the user it showed before
		checkBoxOnEvent.setOnCheckedChangeListener(null);
		checkBoxOnEvent.setChecked(u.getOnEvent() == 1);
		checkBoxOnEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				u.setOnEvent(isChecked ? 1 : 0);
			}
		});
		return convertView;
	}

}
