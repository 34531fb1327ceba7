/*
 * Adapts the option list built by OptionPicker to a ListView, one row per option. The row whose
 * position equals the selected index is marked. The list and the index are fixed at construction,
 * and an index of -1 marks no row. OptionCallback is the type that the picker's builder takes to
 * report a pick.
 */
package com.privaria.aiii.screen.recorder.main.settings.option;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

import java.util.List;

/**
 * The rows of an option picker: a radio mark, an optional icon, the option's text and its
 * description lines.
 */
public class OptionAdapter extends BaseAdapter {

    /** Told which option was picked: its row, its position and the option. */
    public interface OptionCallback<T> {
        void onSelected(View v, int position, T option);
    }

    private final List<OptionPicker.Option> options;
    /**
     * The index of the marked option, or -1 when no option matched.
     */
    private final int selected;

    OptionAdapter(List<OptionPicker.Option> options, int selected) {
        this.options = options;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public OptionPicker.Option getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; the list is never changed after construction.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every view below is set on each call, visibility included;
        // otherwise an old row's check, text or icon could show.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.durec_option_item, parent, false);
        }
        OptionPicker.Option option = options.get(position);
        ((RadioButton) view.findViewById(R.id.option_radio)).setChecked(position == selected);
        ((TextView) view.findViewById(R.id.option_name)).setText(option.value);
        TextView desc = view.findViewById(R.id.option_desc);
        // Description lines are joined one per line, and a null array hides the view.
        desc.setText(option.descriptions == null ? null : TextUtils.join("\n", option.descriptions));
        desc.setVisibility(option.descriptions == null ? View.GONE : View.VISIBLE);
        ImageView icon = view.findViewById(R.id.option_icon);
        // An icon of 0 means none; the view is hidden rather than keeping a recycled row's image.
        icon.setVisibility(option.icon == 0 ? View.GONE : View.VISIBLE);
        if (option.icon != 0) {
            icon.setImageResource(option.icon);
        }
        return view;
    }
}
