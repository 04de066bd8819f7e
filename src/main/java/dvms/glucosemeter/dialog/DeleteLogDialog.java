package dvms.glucosemeter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.glucosemeter.ActiDiary;
import dvms.glucosemeter.R;
import dvms.glucosemeter.adapter.DiaryAdapter;
import dvms.glucosemeter.database.GlucoseDatabase;

/**
 * Asks before clearing the diary; OK deletes every reading and leaves the list with its header
 * row only, Cancel changes nothing.
 */
public class DeleteLogDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
				.setMessage(R.string.msg_confirm_clear_diary)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The hosting activity must be ActiDiary, or the cast throws.
						clearDiary((ActiDiary) getActivity());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	private void clearDiary(ActiDiary diary) {
		GlucoseDatabase store = diary.getDiaryStore();
		store.openWritable();
		// Dropping and recreating the table leaves it empty with the same layout.
		store.dropDiaryTable();
		store.createDiaryTable();
		store.close();
		// The activity's entries and the adapter's rows are cleared separately.
		diary.entries.clear();
		// The adapter must hold at least the header row; with none, subList(1, 0) would throw.
		DiaryAdapter adapter = (DiaryAdapter) diary.getDiaryList().getAdapter();
		// the header row stays at position 0
		adapter.getEntries().subList(1, adapter.getCount()).clear();
		adapter.notifyDataSetChanged();
	}
}
