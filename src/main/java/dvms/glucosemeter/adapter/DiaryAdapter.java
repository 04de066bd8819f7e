/*
 * Shows a diary of glucose readings in which each entry's rank picks the row kind: rank 0 is a
 * header with clear and chart controls, rank 1 is a reading row. Header rows are inflated anew on
 * every call and never recycled. Reading rows reuse a holder stored under TAG_HOLD_VIEW. The
 * context must be an ActiDiary, since header clicks cast it to reach its fragment manager and its
 * stored entries.
 */
package dvms.glucosemeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dvms.glucosemeter.ActiDiary;
import dvms.glucosemeter.R;
import dvms.glucosemeter.dialog.ChartDialog;
import dvms.glucosemeter.dialog.DeleteLogDialog;
import dvms.glucosemeter.model.GlycemicEntry;

import java.util.List;

public class DiaryAdapter extends BaseAdapter {
	private List<GlycemicEntry> entries;
	private Context context;

	public DiaryAdapter(Context context, List<GlycemicEntry> entries) {
		super();
		this.entries = entries;
		this.context = context;
	}

	public GlycemicEntry getEntry(int position) {
		return entries.get(position);
	}

	public List<GlycemicEntry> getEntries() {
		return entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an entry's id changes when entries before it are added or
		// removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Ranks must be 0 or 1 to fit the two view types declared below; any other rank makes
		// getView return null.
		return entries.get(position).getRank();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ResultHolder holder;
		int type = getItemViewType(position);
		View view;
		if (type == 0) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_title_nhatki, null);

			Button btnClear = (Button) view.findViewById(R.id.nhatki_btn_clear);
			btnClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This only shows the dialog under the tag "delLog"; any clearing happens
					// inside the dialog.
					new DeleteLogDialog().show(((ActiDiary) context).getSupportFragmentManager(), "delLog");
				}
			});
			TextView btnChart = (TextView) view.findViewById(R.id.nhatki_btn_chart);
			btnChart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling the button blocks a second chart dialog from a quick double tap.
					// It is re-enabled here only on the empty path.
					v.setEnabled(false);
					// The check counts the activity's stored readings, the list the chart is given.
					ActiDiary parent = (ActiDiary) context;
					if (parent.entries.size() > 0) {
						ChartDialog chartDialog = ChartDialog.newInstance();
						chartDialog.setEntries(parent.entries);
						chartDialog.show(parent.getSupportFragmentManager(), "dialogcharts");
					} else {
						v.setEnabled(true);
						Toast.makeText(context, R.string.diary_empty_data, Toast.LENGTH_LONG).show();
					}
				}
			});
			return view;
		} else if (type == 1) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.adaptee_nhatki, null);
				holder = new ResultHolder();
				holder.resultView = (TextView) convertView.findViewById(R.id.tvKetQuaDo);
				holder.timeView = (TextView) convertView.findViewById(R.id.tvThoiGianDo);
				convertView.setTag(R.id.TAG_HOLD_VIEW, holder);
			} else {
				holder = (ResultHolder) convertView.getTag(R.id.TAG_HOLD_VIEW);
			}
			GlycemicEntry entry = entries.get(position);
			// Even positions get the pink background and odd ones black, counted over the whole
			// list including header rows.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.bg_item_pink);
			} else {
				convertView.setBackgroundResource(R.drawable.bg_item_black);
			}
			holder.resultView.setText(entry.getNotice());
			holder.timeView.setText(entry.getFormattedTime());
			// The time text is filled in but hidden, so only the notice is visible.
			holder.timeView.setVisibility(View.GONE);
			return convertView;
		}
		return null;
	}

	private class ResultHolder {
		private TextView resultView;
		private TextView timeView;
	}
}
