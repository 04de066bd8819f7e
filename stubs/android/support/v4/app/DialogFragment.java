// Stand-in for the Android support library's DialogFragment: the framework's
// android.app.DialogFragment, so show(FragmentManager, String) takes the activity's own manager.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
