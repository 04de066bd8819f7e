// Stand-in for the Android support library's SearchView: an action view holding one EditText
// (id search_src_text of the hosting app); submitting its text sends ACTION_SEARCH with
// SearchManager.QUERY to the searchable activity.
package android.support.v7.widget;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The editor listener is the only path into submit(). Blank text sends nothing. With no Activity
 * behind the context, the intent is started in a new task.
 */
public class SearchView extends LinearLayout {
    private final EditText queryText;
    private SearchableInfo searchable;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryText = new EditText(context);
        int id = context.getResources().getIdentifier("search_src_text", "id", context.getPackageName());
        if (id != 0) {
            queryText.setId(id);
        }
        queryText.setSingleLine(true);
        queryText.setMinEms(6);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Enter calls this on key down and again on key up: submit once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        submit();
                    }
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        addView(queryText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSearchableInfo(SearchableInfo searchable) {
        this.searchable = searchable;
    }

    private void submit() {
        String query = queryText.getText().toString();
        if (query.trim().length() == 0) {
            return;
        }
        Activity activity = findActivity(getContext());
        // Unlike the support SearchView, which launches no search when no SearchableInfo is set,
        // this falls back to the hosting activity's own component.
        ComponentName target = searchable != null ? searchable.getSearchActivity()
                : activity != null ? activity.getComponentName() : null;
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        if (target != null) {
            intent.setComponent(target);
        }
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /** The activity behind the (possibly themed) context the menu inflated this view with. */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
