/*
 * Provides a search dialog that subclasses complete: they set the title, message, hint and icon
 * resources in initContent and run the actual query in doSearch. show() builds a fresh view and
 * CommonDialog on each call, binds the input, button and result views, and applies any resource
 * ids that were set. A search starts from the button or from the keyboard's search action. It
 * clears old results, switches to the loading state and hands the trimmed keyword to doSearch. The
 * subclass then changes the state through setLoadState and reports picks through the ItemCallback.
 */
package com.privaria.aiii.screen.recorder.main.live.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.ui.CommonDialog;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public abstract class LiveSearchDialog implements View.OnClickListener {
    protected CommonDialog dialog;

    protected EditText searchInput;
    protected View searchButton;
    protected ProgressBar loadingView;
    protected RecyclerView resultList;
    protected View emptyView;
    protected TextView emptyPromptText;

    private ImageView emptyIcon;

    protected Context context;

    protected int titleRes;
    protected int messageRes;
    protected int hintRes;
    protected int iconRes;

    protected ItemCallback callback;

    /**
     * initContent is called from this constructor, so it runs before any field initializers of the
     * subclass. The resource ids it sets are read only later, in show().
     */
    public LiveSearchDialog(Context context) {
        this.context = context;
        initContent(context);
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.durec_live_search_dialog, null);
        bindViews(view);

        dialog = new CommonDialog(context);
        // Resource ids left at 0 count as unset. The title then falls back to durec_add_group, and
        // the message, hint and icon keep what the layout defines.
        dialog.setTitle(titleRes > 0 ? titleRes : R.string.durec_add_group);
        dialog.setCustomView(view);
        dialog.setContentPadding(0, 0, 0, 0);
        dialog.setTitleVisible(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LiveSearchDialog.this.onDismissed(dialog);
            }
        });

        if (messageRes > 0) {
            emptyPromptText.setText(messageRes);
        }
        if (hintRes > 0) {
            searchInput.setHint(hintRes);
        }

        if (iconRes > 0) {
            emptyIcon.setImageResource(iconRes);
        }

        dialog.show();
    }

    protected void onDismissed(DialogInterface dialog) {
        Logger.log("lisedialog", "LiveSearchDialog dismiss...");
    }

    private void bindViews(View view) {
        searchInput = view.findViewById(R.id.add_group_edit_text);
        searchButton = view.findViewById(R.id.add_group_search);
        searchButton.setOnClickListener(this);

        loadingView = view.findViewById(R.id.add_group_loading);

        resultList = view.findViewById(R.id.add_group_recycler_view);
        resultList.setLayoutManager(new LinearLayoutManager(context));

        emptyView = view.findViewById(R.id.add_group_empty_view);
        emptyPromptText = view.findViewById(R.id.search_empty_prompt_text);
        emptyIcon = view.findViewById(R.id.live_search_empty_icon);


        // The listener reads the dialog field only when focus arrives, which is after show() has
        // assigned it, even though bindViews runs first.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text before the edit, so the hook fires when a change
                // starts from an empty field, such as typing the first character.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    LiveSearchDialog.this.onSearchContentChanged();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    protected void onSearchContentChanged() {
        Logger.log("lisedialog", "onSearchContentChanged");
    }

    /**
     * Results are reset before the keyword check, so an empty or blank search clears the list
     * without entering the loading state. Otherwise the loading view stays up until setLoadState
     * is called again.
     */
    private void performSearch() {
        resetResults();
        String keyword = searchInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        setLoadState(LoadState.LOADING);
        resultList.scrollToPosition(0);
        doSearch(keyword);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            performSearch();
        }
    }

    protected abstract void doSearch(String keyword);

    /**
     * Exactly one of the list, loading and empty views is visible for each state; the other two
     * are GONE.
     */
    protected void setLoadState(LoadState loadState) {
        resultList.setVisibility(loadState == LoadState.NORMAL ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(loadState == LoadState.LOADING ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(loadState == LoadState.EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the window token of searchInput, so this works only after show() has bound the views.
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    protected abstract void initContent(Context context);

    protected abstract void resetResults();

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    public interface ItemCallback {
        void onItemChosen(Object item);
    }

    public enum LoadState {
        LOADING,
        NORMAL,
        EMPTY
    }
}
