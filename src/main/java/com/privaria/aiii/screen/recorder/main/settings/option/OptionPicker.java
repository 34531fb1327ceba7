/*
 * Builds a titled dialog listing options. The builder collects the option texts, optional
 * per-option descriptions and icons, the text to mark, a maximum height and a callback; build
 * calls the private constructor. The constructor pairs the lists by index into Option objects,
 * finds the marked index, and adds a ListView, capped at the maximum height, to the layout. A
 * click closes the dialog, then hands the pick to the callback.
 */
package com.privaria.aiii.screen.recorder.main.settings.option;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists options with the current one marked; a pick closes it and is handed to the
 * callback.
 */
public class OptionPicker extends Dialog {

    /** One option: its text, and the description lines and icon shown with it. */
    public static class Option {
        public final String value;
        /**
         * Null when the builder gave no descriptions for this index.
         */
        public final String[] descriptions;
        /**
         * 0 when the builder gave no icon for this index.
         */
        public final int icon;

        Option(String value, String[] descriptions, int icon) {
            this.value = value;
            this.descriptions = descriptions;
            this.icon = icon;
        }
    }

    private OptionPicker(Context context, OptionPickerBuilder builder) {
        super(context);
        // This must come before setContentView; Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.durec_option_picker);
        ((TextView) findViewById(R.id.option_title)).setText(builder.title);
        final List<Option> options = new ArrayList<>();
        // Stays -1 if no option's text equals the selected text, including when none was set, so
        // no row is marked.
        int selected = -1;
        for (int i = 0; i < builder.options.size(); i++) {
            String value = builder.options.get(i);
            // Missing or short description and icon lists leave the remaining options without
            // them; for example, three options with one description give null to options 1 and 2.
            options.add(new Option(value,
                    builder.descriptions != null && i < builder.descriptions.size() ? builder.descriptions.get(i) : null,
                    builder.icons != null && i < builder.icons.size() ? builder.icons.get(i) : 0));
            // Matched by text; if two options share a text, the last of them is marked.
            if (value.equals(builder.selected)) {
                selected = i;
            }
        }
        final int maxHeight = builder.maxHeight;
        ListView list = new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A positive max height becomes an AT_MOST spec, so a long list scrolls within
                // that height; 0 or less keeps the parent's spec.
                super.onMeasure(widthMeasureSpec, maxHeight > 0
                        ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
            }
        };
        list.setId(R.id.option_list_view);
        list.setAdapter(new OptionAdapter(options, selected));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is closed first, whether or not a callback was set.
            dismiss();
            if (builder.callback != null) {
                // The callback gets the built Option, not the builder's string, along with the
                // clicked row.
                builder.callback.onSelected(view, position, options.get(position));
            }
        });
        ((LinearLayout) findViewById(R.id.option_list)).addView(list,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Collects the picker's options, texts and callback. */
    public static class OptionPickerBuilder {
        private OptionAdapter.OptionCallback<Option> callback;
        /**
         * Empty by default, so a picker built without options shows an empty list.
         */
        private List<String> options = new ArrayList<>();
        /**
         * May be null or shorter than options; see the pairing in the constructor.
         */
        private List<String[]> descriptions;
        private List<Integer> icons;
        private String selected;
        /**
         * 0 or less means no cap.
         */
        private int maxHeight;
        private String title;

        public OptionPickerBuilder setCallback(OptionAdapter.OptionCallback<Option> callback) {
            this.callback = callback;
            return this;
        }

        public OptionPickerBuilder setOptions(List<String> options) {
            // The list is stored as given, not copied.
            this.options = options;
            return this;
        }

        /** Entry i holds the description lines of option i. */
        public OptionPickerBuilder setDescriptions(List<String[]> descriptions) {
            this.descriptions = descriptions;
            return this;
        }

        public OptionPickerBuilder setIcons(List<Integer> icons) {
            this.icons = icons;
            return this;
        }

        /** Marks the option with this text. */
        public OptionPickerBuilder setSelected(String selected) {
            this.selected = selected;
            return this;
        }

        public OptionPickerBuilder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public OptionPickerBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OptionPicker build(Context context) {
            return new OptionPicker(context, this);
        }
    }
}
