/*
 * Supplies category names to a spinner-style dropdown. The collapsed selection row and each
 * open-list row both go through bindView, which reuses the CategoryViewHolder tagged on a recycled
 * view or inflates the requested layout and tags a new holder. Only the text views present in that
 * layout are filled, and the open-list text also gets a theme-coloured state list.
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
import com.veltavo.discoverygo.models.api.Category;
import com.veltavo.discoverygo.util.ColorHelper;

public final class ShowCategoryDropdownAdapter extends ArrayAdapter<Category> {

    /**
     * Used only to resolve the grey111 colour; it is the same context handed to super.
     */
    public Context mContext;

    public ShowCategoryDropdownAdapter(Context context) {
        super(context, R.layout.row_show_categories_dropdown);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.row_show_dropdown_selected);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.row_show_categories_dropdown);
    }

    /**
     * A recycled convertView must carry the CategoryViewHolder tag set here on first inflation, or
     * the cast fails.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        Category cat = getItem(position);
        CategoryViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        // findViewById leaves a field null when its id is missing from the layout, so each branch
        // runs only for the layout that contains that view.
        if (holder.mShowCategoryNameInDropDownTextView != null) {
            holder.mShowCategoryNameInDropDownTextView.setText(cat.getName());
            // Three slots use the theme colour and the last uses grey111; the state mapping
            // belongs to ColorHelper.createColorStateList.
            holder.mShowCategoryNameInDropDownTextView.setTextColor(
                    ColorHelper.createColorStateList(ColorHelper.getThemeColor(),
                            ColorHelper.getThemeColor(),
                            ColorHelper.getThemeColor(),
                            ContextCompat.getColor(mContext, R.color.grey111)));
        }

        if (holder.mShowCategoryNameTextView != null) {
            holder.mShowCategoryNameTextView.setText(cat.getName());
        }

        return convertView;
    }

    /**
     * Resolves both ids once per inflated view, and either field may be null.
     */
    public final class CategoryViewHolder {
        public TextView mShowCategoryNameTextView;
        public TextView mShowCategoryNameInDropDownTextView;

        public CategoryViewHolder(View view) {
            mShowCategoryNameTextView = (TextView) view.findViewById(R.id.txt_dropdown_selected);
            mShowCategoryNameInDropDownTextView = (TextView) view.findViewById(R.id.txt_category_drop_down);
        }
    }
}
