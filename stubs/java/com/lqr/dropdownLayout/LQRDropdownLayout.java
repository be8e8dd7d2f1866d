// Stand-in for the LQRDropdownLayout library (com.lqr.dropdownLayout): a bar of dropdown headers.
// Each map in the data list is one dropdown group; its entries are the choices, the key being
// the text shown and the value what it stands for. Tapping a header opens that group's choices
// as a grid of setCols(n) columns below the bar; tapping a choice closes it, shows the choice in
// the header and reports (group index, choice index, key, value). With 0 columns the view hides.
package com.lqr.dropdownLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LQRDropdownLayout extends LinearLayout {

    public interface OnDropdownListListener {
        void onDropdownListOpen();

        void onDropdownListClosed();

        /**
         * @param group    index of the dropdown group (the map in the data list)
         * @param index    index of the choice within the group, in the map's iteration order
         * @param key      the chosen entry's key (its shown text)
         * @param value    the chosen entry's value
         */
        void OnDropdownListSelected(int group, int index, String key, String value);
    }

    private final LinearLayout headerBar;
    private final LinearLayout panel;
    private List<String> titles;
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private final List<Integer> selected = new ArrayList<Integer>();
    private int cols = 3;
    private int openGroup = -1;
    private OnDropdownListListener listener;

    public LQRDropdownLayout(Context context) {
        this(context, null);
    }

    public LQRDropdownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerBar = new LinearLayout(context);
        headerBar.setOrientation(HORIZONTAL);
        headerBar.setBackgroundColor(Color.WHITE);
        addView(headerBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#F2F2F2"));
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param titles fixed header texts, one per group; null shows each group's current choice
     * @param data   one map per group: choice text → choice value (the list is kept, so later
     *               changes show after {@link #notifyDataSetChanged()})
     */
    public void init(List<String> titles, List<Map<String, String>> data) {
        this.titles = titles;
        this.data = data != null ? data : new ArrayList<Map<String, String>>();
        selected.clear();
        notifyDataSetChanged();
    }

    /** Number of columns of the choice grid; 0 hides the whole dropdown. */
    public void setCols(int cols) {
        this.cols = cols;
        setVisibility(cols > 0 ? VISIBLE : GONE);
        if (openGroup >= 0) {
            showPanel(openGroup);
        }
    }

    public void setOnDropdownListListener(OnDropdownListListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the headers (and an open grid) from the data list. */
    public void notifyDataSetChanged() {
        while (selected.size() < data.size()) {
            selected.add(0);
        }
        while (selected.size() > data.size()) {
            selected.remove(selected.size() - 1);
        }
        headerBar.removeAllViews();
        for (int g = 0; g < data.size(); g++) {
            if (selected.get(g) >= data.get(g).size()) {
                selected.set(g, 0);
            }
            final int group = g;
            TextView header = new TextView(getContext());
            header.setGravity(Gravity.CENTER);
            header.setTextColor(Color.DKGRAY);
            header.setSingleLine(true);
            header.setText(headerText(g) + (g == openGroup ? " ▲" : " ▼"));
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openGroup == group) {
                        close();
                    } else {
                        open(group);
                    }
                }
            });
            headerBar.addView(header, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (openGroup >= data.size()) {
            close();
        } else if (openGroup >= 0) {
            showPanel(openGroup);
        }
    }

    private String headerText(int group) {
        if (titles != null && group < titles.size() && titles.get(group) != null) {
            return titles.get(group);
        }
        List<String> keys = new ArrayList<String>(data.get(group).keySet());
        return keys.isEmpty() ? "" : keys.get(selected.get(group));
    }

    private void open(int group) {
        boolean wasClosed = openGroup < 0;
        openGroup = group;
        notifyDataSetChanged();
        if (wasClosed && listener != null) {
            listener.onDropdownListOpen();
        }
    }

    private void close() {
        if (openGroup < 0) {
            return;
        }
        openGroup = -1;
        panel.removeAllViews();
        panel.setVisibility(GONE);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDropdownListClosed();
        }
    }

    private void showPanel(final int group) {
        panel.removeAllViews();
        int columns = Math.max(1, cols);
        final List<Map.Entry<String, String>> entries =
                new ArrayList<Map.Entry<String, String>>(data.get(group).entrySet());
        LinearLayout row = null;
        for (int i = 0; i < entries.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(columns);
                panel.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
            }
            final int index = i;
            TextView choice = new TextView(getContext());
            choice.setGravity(Gravity.CENTER);
            choice.setSingleLine(true);
            choice.setText(entries.get(i).getKey());
            choice.setTextColor(i == selected.get(group) ? Color.parseColor("#FF64B4FF") : Color.DKGRAY);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected.set(group, index);
                    close();
                    if (listener != null) {
                        Map.Entry<String, String> e = entries.get(index);
                        listener.OnDropdownListSelected(group, index, e.getKey(), e.getValue());
                    }
                }
            });
            row.addView(choice, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        panel.setVisibility(VISIBLE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
