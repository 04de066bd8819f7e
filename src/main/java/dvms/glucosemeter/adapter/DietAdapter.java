/*
 * Lists foods with their glycemic index, where each food's portion value picks the row kind: 1 is
 * a header, 0 is a food row. The header offers a help screen and a control that loads food
 * categories from the network. Food rows reuse a holder under TAG_HOLD_VIEW and show a read-only
 * favorite mark, the name and the index.
 */
package dvms.glucosemeter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import dvms.glucosemeter.HelpKhauPhan;
import dvms.glucosemeter.R;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.model.Food;
import dvms.glucosemeter.task.FoodCategoryLoadTask;

import java.util.List;

public class DietAdapter extends BaseAdapter {
	private List<Food> items;
	private Context context;

	public DietAdapter(Context context, List<Food> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public int getItemViewType(int position) {
		// Portion must be 0 or 1 to match the two declared view types; any other value makes
		// getView return null.
		return items.get(position).getPortion();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DietHolder holder;
		int type = getItemViewType(position);
		View view;
		// Header rows are inflated on every call and are not recycled.
		if (type == 1) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.item_title_kpa, null);

			Button bntHelp = (Button) view.findViewById(R.id.btnHelpKhauPhan);
			bntHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HelpKhauPhan.class);
					context.startActivity(intent);
				}
			});

			TextView tvPlace = (TextView) view.findViewById(R.id.kpa_tv_place);
			tvPlace.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a connection the load task is never started, and a short toast is
					// shown instead.
					if (AppUtils.isNetworkAvailable(context)) {
						new FoodCategoryLoadTask(context).execute();
					} else {
						Toast.makeText(context, context.getString(R.string.msg_network_faile), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			return view;
		} else if (type == 0) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.adaptee_khauphanan, null);
				holder = new DietHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.nameView = (TextView) convertView.findViewById(R.id.TenMonAn);
				holder.valueView = (TextView) convertView.findViewById(R.id.ChiSoDuong);
				convertView.setTag(R.id.TAG_HOLD_VIEW, holder);
			} else {
				holder = (DietHolder) convertView.getTag(R.id.TAG_HOLD_VIEW);
			}
			Food entry = items.get(position);
			holder.checkBox.setChecked(entry.isFavorite());
			// Disabled so the mark only reflects isFavorite and cannot be toggled from the list.
			holder.checkBox.setEnabled(false);
			holder.nameView.setText(entry.getName());
			// Concatenating with an empty string turns the index into text. If getGi returns an
			// int, passing it to setText directly would be taken as a string resource id.
			holder.valueView.setText(entry.getGi() + "");
			return convertView;
		}
		return null;
	}

	private class DietHolder {
		private TextView nameView;
		private TextView valueView;
		private CheckBox checkBox;
	}
}
