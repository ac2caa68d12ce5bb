/*
 * Styles the views of an activity whose content is already in place, using an ExplorerTheme and
 * choosing the views from the layout resource id. For each known layout it builds an array of view
 * ids and an array of KIND values and hands both to theme.setup with the activity as root. The
 * layout-config and profile-edit branches also set themed drawables directly, either before setup
 * runs or as well as it. The viewer layout and any layout not listed return early, so setup is
 * never called for them.
 */
package com.mivavan.explorer.ui.factory;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerTheme.KIND;

public class ActivityFactory {
    /**
     * Nothing is inflated here; layoutResourceId only selects a branch, and every view lookup goes
     * through root, so the activity must already show that layout.
     */
    public static void inflateActivity(ExplorerTheme theme, Activity root, int layoutResourceId) {
        // Each branch that reaches setup fills both arrays with the same length, and setup
        // receives them together. Keep a view id and the KIND it should get at the same index: in
        // the search layout, for example, index 2 is text_title and index 2 of kinds is
        // TEXT_HEADER.
        int[] ids = null;
        KIND[] kinds = null;

        if (layoutResourceId == R.layout.activity_main_explorer) {
            ids = new int[] { //
                    R.id.slider_indic,//
                    R.id.slider_content,//
                    R.id.list_temp_files,//
                    R.id.text_empty_temporary,//
            };
            kinds = new KIND[] { //
                    KIND.DRAWER,//
                    KIND.DIALOG,//
                    KIND.LIST,//
                    KIND.TEXT,//
            };
        } else if (layoutResourceId == R.layout.activity_file_picker) {
            // Nine ids pair with nine kinds. text_path sits at indexes 5 and 6, paired with
            // ACTION_BAR and TEXT, so setup receives that view twice.
            ids = new int[] { //
                    R.id.layout_action_bar,//
                    R.id.layout_filter_holder,//
                    R.id.text_filter,//
                    R.id.btn_config,//
                    R.id.layout_color_strip,//
                    R.id.text_path,//
                    R.id.text_path,//
                    R.id.explorerview,//
                    R.id.text_empty//
            };
            kinds = new KIND[] { //
                    KIND.ACTION_BAR,//
                    KIND.BUTTON,//
                    KIND.TEXT_HEADER,//
                    KIND.BUTTON,//
                    KIND.COLOR_STRIP,//
                    KIND.ACTION_BAR,//
                    KIND.TEXT,//
                    KIND.EXPLORER_VIEW,//
                    KIND.TEXT_SECONDARY,//
             };
        } else if (layoutResourceId == R.layout.activity_layout_config) {
            ids = new int[] { //
                    R.id.layout_action_bar,//
                    R.id.btn_actionbar_icon,//
                    R.id.text_title,//
                    R.id.btn_save_layout,//
                    R.id.btn_help,//
                    R.id.layout_color_strip,//
            };
            kinds = new KIND[] { //
                    KIND.ACTION_BAR,//
                    KIND.BUTTON,//
                    KIND.TEXT_HEADER,//
                    KIND.BUTTON,//
                    KIND.BUTTON,//
                    KIND.COLOR_STRIP,//
            };
            
            // fragment slot buttons and their matching icons, by index
            int[] fragBtns = new int[]{//
                    R.id.btn_overview,//
                    R.id.btn_main,//
                    R.id.btn_bookmark,//
                    R.id.btn_parent,//
                    R.id.btn_temp,//
                    R.id.btn_search,//
            };
            int[] fragDrawbles = new int[]{//
                    R.drawable.frag_ico_overview,//
                    R.drawable.frag_ico_explorer,//
                    R.drawable.frag_ico_bookmark,//
                    R.drawable.frag_ico_hierarchy,//
                    R.drawable.frag_ico_temporary,//
                    R.drawable.frag_ico_search,//
            };
            
            // Walks both arrays with the same index i, so fragBtns and fragDrawbles must keep the
            // same length and order. Each id must resolve to an ImageView in the activity, or the
            // cast or the following calls fail. Every slot gets the same layout_config_slot_bg
            // background plus its own icon, and both come from theme.getLayoutConfigDrawable.
            for (int i = 0; i < fragBtns.length; i++) {
                ImageView img = (ImageView) root.findViewById(fragBtns[i]);
                img.setBackgroundDrawable(theme.getLayoutConfigDrawable(R.drawable.layout_config_slot_bg));
                img.setImageDrawable(theme.getLayoutConfigDrawable(fragDrawbles[i]));
            }
            
            // Only when customActionBarIcon is set do the save, help and orientation buttons get
            // icons through ThemeInflaterUtils; otherwise this method leaves their images as they
            // are.
            if (theme.customActionBarIcon) {
                ThemeInflaterUtils.setActionImageDrawable(theme, root, R.id.btn_save_layout, R.drawable.save_dark);
                ThemeInflaterUtils.setActionImageDrawable(theme, root, R.id.btn_help, R.drawable.help_dark);
                // The orientation icon follows the current configuration: ORIENTATION_PORTRAIT
                // gives phone_port, and any other value, landscape included, gives phone_land.
                if (root.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ThemeInflaterUtils.setActionImageDrawable(theme, root, R.id.btn_layout_orientation, R.drawable.phone_port);
                } else {
                    ThemeInflaterUtils.setActionImageDrawable(theme, root, R.id.btn_layout_orientation, R.drawable.phone_land);
                }
            }
            
        } else if (layoutResourceId == R.layout.activity_profile_edit) {
            ids = new int[] { //
                    R.id.layout_action_bar,//
                    R.id.btn_actionbar_icon,//
                    R.id.text_title,//
                    R.id.btn_help,//
                    R.id.btn_save_profile,//
                    R.id.layout_color_strip,//
            };
            kinds = new KIND[] { //
                    KIND.ACTION_BAR,//
                    KIND.BUTTON,//
                    KIND.TEXT_HEADER,//
                    KIND.BUTTON,//
                    KIND.BUTTON,//
                    KIND.COLOR_STRIP,//
            };
            // Same gate as the layout-config branch, but only the save-profile and help buttons
            // get icons, and there is no orientation button.
            if (theme.customActionBarIcon) {
                ThemeInflaterUtils.setActionImageDrawable(theme, root, R.id.btn_save_profile, R.drawable.save_dark);
                ThemeInflaterUtils.setActionImageDrawable(theme, root, R.id.btn_help, R.drawable.help_dark);
            }
        } else if (layoutResourceId == R.layout.activity_service_info) {
            ids = new int[] { //
                    R.id.layout_action_bar,//
                    R.id.btn_actionbar_icon,//
                    R.id.text_title,//
                    R.id.btn_clear,//
                    R.id.layout_color_strip,//
                    R.id.list_service_info,//
                    R.id.text_empty,//
            };
            kinds = new KIND[] { //
                    KIND.ACTION_BAR,//
                    KIND.BUTTON,//
                    KIND.TEXT_HEADER,//
                    KIND.BUTTON,//
                    KIND.COLOR_STRIP,//
                    KIND.LIST,//
                    KIND.TEXT_SECONDARY,//
            };
        } else if (layoutResourceId == R.layout.activity_search) {
            ids = new int[] { //
                    R.id.layout_action_bar,//
                    R.id.btn_actionbar_icon,//
                    R.id.text_title,//
                    R.id.layout_color_strip,//
            };
            kinds = new KIND[] { //
                    KIND.ACTION_BAR,//
                    KIND.BUTTON,//
                    KIND.TEXT_HEADER,//
                    KIND.COLOR_STRIP,//
            };
        } else if (layoutResourceId == R.layout.activity_viewer) {
            // Returns before setup, so no view of the viewer activity is styled by this method.
            return;
        } else if (layoutResourceId == R.layout.activity_exception) {
            ids = new int[] { //
                    R.id.text_error,//
            };
            kinds = new KIND[] { //
                    KIND.TEXT,//
            };
        } else {
            // A layout id matched by no branch also returns here without any styling.
            return;
        }

        // Reached only from branches that built both arrays. The exception layout, for example,
        // passes a single id, text_error, with TEXT.
        theme.setup(root, ids, kinds);
    }
}
