/*
 * Supplies season rows to a spinner-style dropdown. getView inflates the collapsed selection
 * layout and getDropDownView the open-list layout, and both call bindView. bindView reuses a
 * recycled view's tagged SeasonViewHolder or inflates a new view and tags it, then fills whichever
 * of the holder's two text views the inflated layout contains. The label is the season's name, or
 * the season string followed by the number when the name is blank.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.models.api.Season;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.StringUtils;

public final class SeasonDropdownAdapter extends ArrayAdapter<Season> {

    /**
     * Used to resolve the season string and the grey111 colour while binding; it is the same
     * context handed to super.
     */
    public Context mContext;

    public SeasonDropdownAdapter(Context context) {
        // The layout given to super is never inflated by this class, because both overrides pass
        // their own layout id to bindView.
        super(context, R.layout.row_show_season_episodes_dropdown);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.row_show_dropdown_selected);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.row_show_season_episodes_dropdown);
    }

    /**
     * A recycled convertView is expected to carry the SeasonViewHolder tag that this method set
     * when it first inflated the view; anything else fails the cast.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        Season season = getItem(position);
        SeasonViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new SeasonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SeasonViewHolder) convertView.getTag();
        }

        // Each holder field is null when its id is absent from the inflated layout, so these
        // checks fill only the views that exist. Example: a season with a blank name and number 3
        // shows the season string, a space, then 3.
        if (holder.mSeasonNumberDropDownTextView != null) {
            // If the season name is blank, use the season number; otherwise, use the name
            String seasonNumberString = StringUtils.isBlank(season.getName())
                    ? String.format("%s %s", mContext.getString(R.string.season), String.valueOf(season.getNumber())) : season.getName();
            holder.mSeasonNumberDropDownTextView.setText(seasonNumberString);
            // The first three colour slots get the theme colour and the fourth gets grey111; which
            // view states they match is decided by ColorHelper.createColorStateList.
            holder.mSeasonNumberDropDownTextView.setTextColor(
                    ColorHelper.createColorStateList(ColorHelper.getThemeColor(),
                            ColorHelper.getThemeColor(),
                            ColorHelper.getThemeColor(),
                            ContextCompat.getColor(mContext, R.color.grey111)));
        }

        if (holder.mSeasonNumberTextView != null) {
            String seasonNumberString = StringUtils.isBlank(season.getName())
                    ? String.format("%s %s", mContext.getString(R.string.season), String.valueOf(season.getNumber())) : season.getName();
            holder.mSeasonNumberTextView.setText(seasonNumberString);
        }

        return convertView;
    }

    /**
     * Both ids are looked up once per inflated view and either field may stay null.
     */
    public final class SeasonViewHolder {
        public TextView mSeasonNumberTextView;
        public TextView mSeasonNumberDropDownTextView;

        public SeasonViewHolder(View view) {
            mSeasonNumberTextView = (TextView) view.findViewById(R.id.txt_dropdown_selected);
            mSeasonNumberDropDownTextView = (TextView) view.findViewById(R.id.txt_season_dropdown_number);
        }
    }
}
