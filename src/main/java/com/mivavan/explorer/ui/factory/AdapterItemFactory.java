/*
 * Inflates a list or grid item layout and styles its child views with the theme carried by a
 * ThemedContext, then returns the item's root view. The layout id picks which child views go to
 * theme.setup and with which KIND. Layouts not listed are still inflated and returned, but
 * unstyled. Most branches style children by id. The search-rule and grid branches pass only root
 * and a KIND.
 */
package com.mivavan.explorer.ui.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerTheme.KIND;
import com.mivavan.explorer.ui.theme.ThemedContext;

public class AdapterItemFactory {
    public static View inflateItem(ThemedContext themed, int layoutResourceId) {
        // The inflater comes from the themed context's mContext, so inflation uses that context's
        // resources and attributes.
        LayoutInflater li = LayoutInflater.from(themed.mContext);
        // With a null parent, LayoutInflater does not apply the layout parameters of the item's
        // root element at inflation; the caller attaches the returned view itself.
        View root = li.inflate(layoutResourceId, null);
        
        ExplorerTheme theme = themed.mTheme;
        
        if (layoutResourceId == R.layout.list_item_simple) {
            theme.setup(root, R.id.list_item_file_name, KIND.TEXT);
            
        } else if (layoutResourceId == R.layout.list_item_simple_small) {
            theme.setup(root, R.id.list_item_file_name, KIND.TEXT);
            
        } else if (layoutResourceId == R.layout.list_item_single_text) {
            theme.setup(root, R.id.list_item_text, KIND.TEXT);
            
        } else if (layoutResourceId == R.layout.list_item_checkbox) {
            theme.setup(root, R.id.list_item_file_name, KIND.TEXT);
            theme.setup(root, R.id.list_item_file_path, KIND.TEXT_SECONDARY);
            
        } else if (layoutResourceId == R.layout.list_item_collapse) {
            theme.setup(root, R.id.text_collapse_fragment, KIND.TEXT_VERTICAL);
            
        } else if (layoutResourceId == R.layout.list_item_loading) {
            theme.setup(root, R.id.text_loading_label, KIND.TEXT);
            
        } else if (layoutResourceId == R.layout.list_item_overview_group_item) {
            theme.setup(root, R.id.text_list_item_group, KIND.TEXT_HIGHLIGHT);
            
        } else if (layoutResourceId == R.layout.list_item_properties) {
            theme.setup(root, R.id.text_properties_name, KIND.TEXT);
            theme.setup(root, R.id.text_properties_value, KIND.TEXT);
            theme.setup(root, R.id.btn_edit_properties, KIND.BUTTON);
            
            // The next_indic arrow is replaced with the themed drawable only when customUiElement
            // is set. The layout must contain image_interact_indic as an ImageView, or the cast or
            // the call fails.
            if (theme.customUiElement) {
                ImageView imageIndic = (ImageView)root.findViewById(R.id.image_interact_indic);
                imageIndic.setImageDrawable(theme.getUiElementDrawable(R.drawable.next_indic));
            }
            
        } else if (layoutResourceId == R.layout.list_item_properties_lite) {
            theme.setup(root, R.id.text_properties_name, KIND.TEXT);
            theme.setup(root, R.id.text_properties_value, KIND.TEXT);
            
        } else if (layoutResourceId == R.layout.list_item_search_rule) {
            // Only root and TEXT are passed here, with no child id, unlike the branches that name
            // specific views; the grid item below works the same way.
            theme.setup(root, KIND.TEXT);
            
        } else if (layoutResourceId == R.layout.list_item_search_result) {
            theme.setup(root, R.id.list_item_file_name, KIND.TEXT);
            theme.setup(root, R.id.list_item_file_path, KIND.TEXT_SECONDARY);
            
        } else if (layoutResourceId == R.layout.list_item_explorer_simple) {
            theme.setup(root, R.id.list_item_file_name, KIND.TEXT);
            theme.setup(root, R.id.image_list_divider, KIND.LIST_DIVIDER);
            
        } else if (layoutResourceId == R.layout.list_item_explorer_compact) {
            theme.setup(root, R.id.list_item_file_name, KIND.TEXT);
            theme.setup(root, R.id.list_item_size, KIND.TEXT_SECONDARY);
            theme.setup(root, R.id.image_list_divider, KIND.LIST_DIVIDER);
            
        } else if (layoutResourceId == R.layout.list_item_explorer_detail) {
            // The detail row adds permission and last-modified fields to the compact row's name,
            // size and divider, and styles every extra field as TEXT_SECONDARY.
            theme.setup(root, R.id.list_item_file_name, KIND.TEXT);
            theme.setup(root, R.id.list_item_size, KIND.TEXT_SECONDARY);
            theme.setup(root, R.id.list_item_permission, KIND.TEXT_SECONDARY);
            theme.setup(root, R.id.list_item_last_modified, KIND.TEXT_SECONDARY);
            theme.setup(root, R.id.image_list_divider, KIND.LIST_DIVIDER);
            
        } else if (layoutResourceId == R.layout.grid_item_explorer) {
            theme.setup(root, KIND.TEXT);
            
        } else if (layoutResourceId == R.layout.service_info_item) {
            theme.setup(root, R.id.text_local, KIND.TEXT);
            theme.setup(root, R.id.text_remote, KIND.TEXT);
            theme.setup(root, R.id.text_status, KIND.TEXT);
            theme.setup(root, R.id.text_last_modified, KIND.TEXT);
            theme.setup(root, R.id.action_delete, KIND.BUTTON);
            
        } else if (layoutResourceId == R.layout.now_playing_item) {
            theme.setup(root, R.id.tvTitle, KIND.TEXT);
            theme.setup(root, R.id.tvArtist, KIND.TEXT);
        }

        // Returned whether or not a branch matched, so callers always get the inflated view back.
        return root;
    }
}
