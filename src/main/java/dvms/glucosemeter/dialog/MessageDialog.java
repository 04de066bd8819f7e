/*
 * Shows a dialog with a title and a message, both string resources, and an OK button that only
 * closes it.
 */
package dvms.glucosemeter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with a title and an OK button that closes it.
 */
public class MessageDialog extends DialogFragment {

	/**
	 * The resource ids are stored in the fragment arguments, which are kept when the fragment is
	 * recreated, so onCreateDialog can always read them back.
	 */
	public static MessageDialog newInstance(int titleRes, int messageRes) {
		MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putInt("title", titleRes);
		args.putInt("message", messageRes);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity()).setTitle(args.getInt("title"))
				.setMessage(args.getInt("message"))
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
