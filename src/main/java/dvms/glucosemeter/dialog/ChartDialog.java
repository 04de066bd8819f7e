/*
 * Draws diary readings as a line chart in an alert dialog. setEntries must be called before the
 * dialog is shown, because onDraw plots whatever list is held then. The list is sorted by time,
 * and y is scaled to the highest value. When the dialog is dismissed, the hosting ActiDiary is
 * told through its diaryListener.
 */
package dvms.glucosemeter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import dvms.glucosemeter.ActiDiary;
import dvms.glucosemeter.R;
import dvms.glucosemeter.model.GlycemicEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Line chart of the diary readings (mmol/l) in the order they were taken. Closing it tells the
 * diary through its DismissListener.
 */
public class ChartDialog extends DialogFragment {
	public interface DismissListener {
		public void onDismissed();
	}

	private List<GlycemicEntry> entries = new ArrayList<GlycemicEntry>();

	public static ChartDialog newInstance() {
		return new ChartDialog();
	}

	/**
	 * Sorts a copy of the list, oldest reading first, so the caller's list keeps its order.
	 */
	public void setEntries(List<GlycemicEntry> list) {
		entries = new ArrayList<GlycemicEntry>(list);
		Collections.sort(entries, new Comparator<GlycemicEntry>() {
			@Override
			public int compare(GlycemicEntry a, GlycemicEntry b) {
				return Long.compare(a.getTime(), b.getTime());
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ChartView chart = new ChartView(getActivity());
		// Gives the chart at least a third of the screen height, since a plain View inside an
		// AlertDialog could otherwise be measured very short.
		chart.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 3);
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.chart_title).setView(chart)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Hosts other than ActiDiary are not notified.
		if (getActivity() instanceof ActiDiary) {
			((ActiDiary) getActivity()).diaryListener.onDismissed();
		}
	}

	// Draws the axes and one point a reading, joined by lines, scaled to the highest value.
	private class ChartView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ChartView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float pad = 40;
			float width = getWidth() - 2 * pad;
			float height = getHeight() - 2 * pad;
			paint.setColor(Color.DKGRAY);
			paint.setStrokeWidth(2);
			paint.setTextSize(24);
			canvas.drawLine(pad, pad, pad, pad + height, paint);
			canvas.drawLine(pad, pad + height, pad + width, pad + height, paint);
			// Starting at 1 avoids dividing by zero and scales small readings against 1. For
			// example, readings 0.4 and 0.6 plot at 40% and 60% of the height.
			double max = 1;
			for (GlycemicEntry entry : entries) {
				max = Math.max(max, entry.getGlycemicIndex());
			}
			canvas.drawText(String.format("%.1f mmol/l", max), pad, pad - 10, paint);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(4);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < entries.size(); i++) {
				// The first point is at the left and the last at the right, while a single reading
				// is centred. For example, with a width of 600 and 3 readings, x is 40, 340 and
				// 640.
				float x = pad + (entries.size() == 1 ? width / 2 : width * i / (entries.size() - 1));
				// Higher values are drawn higher. For example, with a height of 300, a max of 10
				// and a reading of 5, y = 40 + 300 − 150 = 190.
				float y = pad + height - (float) (height * entries.get(i).getGlycemicIndex() / max);
				canvas.drawCircle(x, y, 6, paint);
				// Each point after the first is joined to the previous one.
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
